/*
 * Updates the episode screen when the audio cache service broadcasts a change to a cached file.
 * onReceive dispatches on the intent action. LOADED is matched by cache file name and
 * STATUS_CHANGE by its FILE extra. Every other branch acts only when the FROM_URI extra equals the
 * episode's current track URI, so broadcasts about other tracks are ignored. The receiver holds
 * the owning activity and works directly on its package-visible fields (downloadProgress,
 * audioCache, audioService, playlist, handler, currentTrack) and on its UI helpers, mainly
 * showCacheStatus and updateDownloadMenuItems.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3919_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and cache state every branch updates; assigned once in the constructor
	 * and never replaced.
	 */
	final Podcast3919_Episode episode;

	public Podcast3919_Episode$AudioCacheServiceReceiver(Podcast3919_Episode episodeActivity) {
		super();
		episode = episodeActivity;
	}
	
	
	@Override
    public void onReceive(Context context, Intent intent) {
		
		String intentAction = intent.getAction();
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(intentAction)) {
			
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only a load of the cache file that the episode screen saves in onStop refreshes the
			// menu; loads of any other cache file are ignored.
			if ((filename != null) && (filename.equals("Podcast3919_cache.dat"))) {
				episode.updateDownloadMenuItems();
			}
			
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(intentAction)) {

			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			// The non-empty test matters because getCurrentUri returns "" when no track is shown,
			// and an empty FROM_URI would otherwise match it.
			if ((fromUri != null) && (fromUri.length() > 0) 
			&& (fromUri.equals(episode.getCurrentUri()))) {
				episode.updateDownloadMenuItems();
			}

		} else if (("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(intentAction))
		|| ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction))) {

			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if ((fromUri != null) && (fromUri.length() > 0) 
			&& (fromUri.equals(episode.getCurrentUri()))) {
				
				// Hide download progress bar
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}                                    		
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				episode.updateDownloadMenuItems();

				// A missing AUTOPLAY extra counts as false, so the file is only marked as
				// downloaded.
				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				if (autoPlay) {
					
					// Send intent to play the item which has just been
					// downloaded.
					
					Intent audioIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
	
					episode.showCacheStatus(CacheStatus.PLAYING);
					
					// -1 means no position was read; it stays -1 while audioService is null, and
					// then only the status is written and the stored position is kept.
					int currentPosition = -1;
					
					// The cache record is only touched when the cache service is bound and a
					// playlist is loaded; otherwise only the status text changes.
					if ((fromUri != null) && (episode.audioCache != null) && (episode.playlist != null)) {
						if (episode.audioService != null) {
							currentPosition = episode.audioService.getCurrentPosition();
						}
						if (currentPosition != -1) {
							episode.audioCache.setPositionAndStatus(fromUri, currentPosition, CacheStatus.PLAYING);
						} else {
							episode.audioCache.setStatus(fromUri, CacheStatus.PLAYING);
						}
					} 
					// Plays the track currently shown; player type 2 is the value
					// AudioServiceReceiver requires before it treats a state broadcast as
					// belonging to this screen.
					audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrack);
					audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					// startAudioService also binds to the service if it is not bound yet, so later
					// state broadcasts can be matched against audioService.
					episode.startAudioService(audioIntent);
					
				} else {

					// Same position handling as the autoplay branch, but the record and display
					// end up as DOWNLOADED instead of PLAYING.
					episode.showCacheStatus(CacheStatus.DOWNLOADED);

					int currentPosition = -1;
					if ((fromUri != null) && (episode.audioCache != null) && (episode.playlist != null)) {
						if (episode.audioService != null) {
							currentPosition = episode.audioService.getCurrentPosition();
						}
						if (currentPosition != -1) {
							episode.audioCache.setPositionAndStatus(fromUri, currentPosition, CacheStatus.DOWNLOADED);
						} else {
							episode.audioCache.setStatus(fromUri, CacheStatus.DOWNLOADED);
						}
					} 

				}
				
			}
			
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(intentAction)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if ((fromUri != null) && (fromUri.length() > 0) 
			&& (fromUri.equals(episode.getCurrentUri()))) {

				// The deleted text stays visible until the delayed CacheStateSyncRunnable, built
				// from this receiver, runs on the activity's handler 4500 ms later.
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					episode.handler.postDelayed(new CacheStateSyncRunnable(this), 4500);
				}

				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				
			}
			
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if ((fromUri != null) && (fromUri.length() > 0) 
			&& (fromUri.equals(episode.getCurrentUri()))) {

				episode.showCacheStatus(CacheStatus.CANCELLED);
				episode.updateDownloadMenuItems();
				
			}

		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(intentAction)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if ((fromUri != null) && (fromUri.length() > 0) 
			&& (fromUri.equals(episode.getCurrentUri()))) {

				// A non-empty message is inserted into the error_message string; a null or empty
				// one falls back to the generic ERROR status text.
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.showCacheStatus(CacheStatus.ERROR);
				}
				episode.updateDownloadMenuItems();
				
			}
			
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
			
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");

			if ((fileUri != null) && (fileUri.length() > 0) 
			&& (fileUri.equals(episode.getCurrentUri()))) {

				String statusText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if (statusText != null) {
					// The STATUS extra must be the exact name of a CacheStatus constant, because
					// valueOf throws IllegalArgumentException for any other text.
					CacheStatus pausedStatus = CacheStatus.valueOf(statusText);
					
					episode.showCacheStatus(pausedStatus);
					episode.updateDownloadMenuItems();
				}
				
			}

		}
    }
	
}
