/*
 * Listens for audio-cache broadcasts and mirrors them onto the episode screen it was built with.
 * onReceive dispatches on the intent action. Most branches first check that the broadcast's URI
 * extra equals episode.getCurrentUri(), so events for other tracks are ignored. They then update
 * the status text, the download progress bar and the options menu through the episode's
 * package-visible members. When a download finishes, or the file is already cached, and the
 * autoplay extra is set, it records the cache state and asks AudioService to play the current
 * track. The episode registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3901_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose fields and methods every branch reads and changes; it is fixed at
	 * construction.
	 */
	final Podcast3901_Episode episode;

	public Podcast3901_Episode$AudioCacheServiceReceiver(
			Podcast3901_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A cache load is matched by file name rather than by URI, so only the file that the
		// episode saves in onStop refreshes the menu.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String cacheFile = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if (cacheFile != null && cacheFile.equals("Podcast3901_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// Empty URIs are rejected before comparing because getCurrentUri returns "" when no
			// track resolves, and an empty extra would otherwise match it.
			if (url != null && url.length() > 0 && url.equals(episode.getCurrentUri())) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String downloadUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUri())) {
				// The progress bar is looked up on first use and cached on the episode. It stays
				// null if the layout lacks it, so every use is null-guarded.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
				// Autoplay defaults to false, so only requests that asked for it start playback
				// here, for example the DOWNLOAD intent sent for context item 11.
				if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
					Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", 
							null, episode.getApplicationContext(), AudioService.class);
					episode.setStatusText(CacheStatus.PLAYING);
					// -1 means no known position. The cache entry is then updated through setState
					// without a position instead of through setStateAt.
					int seekPosition = -1;
					if (downloadUrl != null && episode.audioCache != null) { 
						if (episode.playlist != null) {
							if (episode.audioService != null) {
								seekPosition = episode.audioService.getPosition();
							}
							if (seekPosition != -1) {
								episode.audioCache.setStateAt(downloadUrl, seekPosition, CacheStatus.PLAYING);
							}
							else {
								episode.audioCache.setState(downloadUrl, CacheStatus.PLAYING);
							}
						}
					}
					// The play request carries the episode's shown track index, so the service is
					// told which playlist entry to play.
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrack);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					episode.startAudioService(playIntent);
				} else {
					// Without autoplay the status text and the cache entry move to DOWNLOADED,
					// following the same position rules as the autoplay branch.
					episode.setStatusText(CacheStatus.DOWNLOADED);
					int seekPosition = -1;
					if (downloadUrl != null && episode.audioCache != null) { 
						if (episode.playlist != null) {
							if (episode.audioService != null) {
								seekPosition = episode.audioService.getPosition();
							}
							if (seekPosition != -1) {
								episode.audioCache.setStateAt(downloadUrl, seekPosition, CacheStatus.DOWNLOADED);
							}
							else {
								episode.audioCache.setState(downloadUrl, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String downloadUrl =
						intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUri())) {
				episode.setStatus(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// The follow-up runnable is posted to the episode's handler, which was created
					// with the activity, and runs 4500 ms later on that handler's thread.
					episode.handler.postDelayed(new DeletedStatusRunnable(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
			String downloadUrl =
						intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUri())) {
				episode.setStatusText(CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String downloadUrl =
						intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUri())) {
				String errorMessage =
							intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty message from the service is shown through the error_message format
				// string. A null or empty one falls back to the generic ERROR text.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatus(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.setStatusText(CacheStatus.ERROR);
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Status changes identify the track with the FILE extra rather than FROM_URI, but they
			// are matched against the same current URI.
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				String stateStr = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if (stateStr != null) {
					CacheStatus state;
					// An unknown status name makes valueOf throw, and the broadcast is then
					// dropped without touching the UI. For example, "DOWNLOADING" becomes
					// CacheStatus.DOWNLOADING, while a misspelled name returns early.
					try {
						state = CacheStatus.valueOf(stateStr);
					} catch (IllegalArgumentException ex) {
						return;
					}
					episode.setStatusText(state);
					episode.updateMenuItems();
				}
			}
		}
	}
	
}
