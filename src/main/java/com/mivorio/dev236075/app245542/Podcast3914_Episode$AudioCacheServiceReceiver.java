/*
 * Turns broadcasts from the audio cache service into updates on the owning Podcast3914_Episode
 * screen. Each branch first checks that the broadcast concerns the episode's current file, so news
 * about other files is ignored. It then refreshes the status text, menu items, download progress
 * bar or the cache's recorded playback state. When a download finishes with the AUTOPLAY extra, it
 * marks the file PLAYING and starts AudioService on the current track; without that extra, it
 * marks the file DOWNLOADED. The episode registers this receiver in onStart and unregisters it in
 * onStop, and the receiver writes the activity's package-private fields directly.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3914_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, fields and service references every branch reads or changes; set once
	 * in the constructor.
	 */
	final Podcast3914_Episode episode;
	
	public Podcast3914_Episode$AudioCacheServiceReceiver(Podcast3914_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Handle intents broadcast by the audio cache service.
		final String action = intent.getAction();
		
		// Matches only the cache file name that the episode's onStop saves, so loads of any other
		// cache file leave the menus alone.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String cacheFile = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if (cacheFile != null && cacheFile.equals("Podcast3914_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// getCurrentFile returns "" when no track is loaded, and the length check keeps an
			// empty URI from counting as a match in that case.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				// This file has just been downloaded and is becoming available for playback...
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
				// A missing AUTOPLAY extra counts as false and takes the download-only branch.
				if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
					Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.setPlaybackStatus(CacheStatus.PLAYING);
					if (episode.audioCacheService != null && episode.playlist != null) {
						// The player position is used when an audio service is attached, so the
						// cached state keeps where playback was; with no service, -1 selects the
						// plain setState call.
						int seekPos = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (seekPos != -1) {
							episode.audioCacheService.setStateAt(fromUri, seekPos, CacheStatus.PLAYING);
						} else {
							episode.audioCacheService.setState(fromUri, CacheStatus.PLAYING);
						}
					}
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex);
					// Player type 2 is the value the episode's other PLAY intents send and the
					// only type its audio receiver reacts to.
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					episode.startAudioService(playIntent);
				} else {
					episode.setPlaybackStatus(CacheStatus.DOWNLOADED);
					if (episode.audioCacheService != null && episode.playlist != null) {
						int seekPos = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (seekPos != -1) {
							episode.audioCacheService.setStateAt(fromUri, seekPos, CacheStatus.DOWNLOADED);
						} else {
							episode.audioCacheService.setState(fromUri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				episode.setStatusText(context.getString(R.string.status_deleted));

				if (episode.handler != null) {
					// The deleted notice is shown at once; the runnable built from this receiver
					// runs 4.5 seconds later on the episode's handler.
					episode.handler.postDelayed(new EpisodeStateRunnable2(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				episode.setPlaybackStatus(CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				// Update the status with the error message, if there is one.
				String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A null or empty message falls back to the generic ERROR label from
				// setPlaybackStatus.
				if (error != null && error.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, error));
				} else {
					episode.setPlaybackStatus(CacheStatus.ERROR);
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Update this activity according to the request status changing (i.e. from downloading to
			// downloaded).
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			// This action names the file in the FILE extra, not FROM_URI like the other branches.
			if (fileUri != null && fileUri.length() > 0 && fileUri.equals(episode.getCurrentFile())) {
				final String stateText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if (stateText != null) {
					// The STATUS extra must be the exact name of a CacheStatus constant;
					// Enum.valueOf throws IllegalArgumentException for any other non-null string.
					CacheStatus state = CacheStatus.valueOf(stateText);
					episode.setPlaybackStatus(state);
					episode.updateMenuItems();
				}
			}
		}
	}
}
