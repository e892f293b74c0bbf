/*
 * Mirrors audio-cache broadcasts onto the episode screen it was built with. Every branch except
 * LOADED reads a URI extra and ignores the broadcast unless that URI equals
 * episode.getCurrentUri(). A matching broadcast updates the status text, menu items or download
 * progress bar. When a download finishes or the item is already cached, the new cache state is
 * also recorded, and if the AUTOPLAY extra is true a PLAY intent is sent to AudioService. Fields
 * of the episode are read and written directly, so the receiver is only useful while onStart has
 * registered it and onStop has not yet unregistered it.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3933_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and service references every branch reads and changes; set once in the
	 * constructor.
	 */
	final Podcast3933_Episode episode;

	public Podcast3933_Episode$AudioCacheServiceReceiver(Podcast3933_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// LOADED is matched by file name, not by URI: only "Podcast3933_cache.dat", the name
		// onStop saves the cache under, refreshes the menu.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
        	String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
        	if ((filename != null) && (filename.equals("Podcast3933_cache.dat")))
        	{
        		episode.updateMenuItems();
        	}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// Null or empty URIs are dropped before the comparison, so a broadcast without the
			// extra never touches the screen.
			if ((fromUri != null) && (fromUri.length() > 0)) {
				String currentUri = episode.getCurrentUri(); 
				if (fromUri.equals(currentUri)) {
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0)) {
				String currentUri = episode.getCurrentUri(); 
				if (fromUri.equals(currentUri)) {
		            // The progress bar is looked up on first need and kept in the episode's field,
		            // so later broadcasts and the downloader receiver reuse it.
		            if (episode.downloadProgress == null)
		                episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) {
							episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
					
					// AUTOPLAY defaults to false, so a broadcast without the extra only marks the
					// track downloaded.
					if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
					    Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

					    episode.updateStatusText(CacheStatus.PLAYING);							
						// State is stored under fromUri, and only while both the cache service and
						// a playlist are present; without them the status text still changes but
						// nothing is recorded.
						if ((fromUri != null) && (episode.cacheService != null) && (episode.playlist != null))
						{
							// -1 means no known position: with no bound audio service, or a
							// service that reports -1, only the state is saved via setState;
							// otherwise setStateAt stores the position with it.
							int seekTo = -1;
							if (episode.audioService != null)
							    seekTo = episode.audioService.getCurrentPosition();
							if (seekTo != -1)
							    episode.cacheService.setStateAt(fromUri, seekTo, CacheStatus.PLAYING);
							else
								episode.cacheService.setState(fromUri, CacheStatus.PLAYING);
						}
	                    // The shown track index tells AudioService which playlist entry to play;
	                    // player type 2 is the same value AudioServiceReceiver requires before it
	                    // reacts to state changes.
	                    startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex);
						startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						
						// startAudioService starts the service and binds it when not yet bound; if
						// already bound it refreshes the progress UI instead.
						episode.startAudioService(startIntent);
					} else {
						// Same bookkeeping as the autoplay branch, but with DOWNLOADED as the
						// recorded state and label.
						episode.updateStatusText(CacheStatus.DOWNLOADED);						
						if ((fromUri != null) && (episode.cacheService != null) && (episode.playlist != null))
						{
							int seekTo = -1;
							if (episode.audioService != null)
							    seekTo = episode.audioService.getCurrentPosition();
							if (seekTo != -1)
							    episode.cacheService.setStateAt(fromUri, seekTo, CacheStatus.DOWNLOADED);
							else
								episode.cacheService.setState(fromUri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0)) {
				String currentUri = episode.getCurrentUri(); 
				if (fromUri.equals(currentUri)) {
					episode.setStatusText(context.getString(R.string.status_deleted));
				
					if (episode.uiHandler != null) {
						// The deleted text is shown at once; a runnable built from this receiver
						// is posted to run 4500 ms later on the episode's UI handler.
						episode.uiHandler.postDelayed(new EpisodeCacheStateRunnable2(this), 4500);
					}
					
			    	Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0)) {
				String currentUri = episode.getCurrentUri(); 
				if (fromUri.equals(currentUri)) {
					episode.updateStatusText(CacheStatus.CANCELLED);
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0)) {
				String currentUri = episode.getCurrentUri(); 
				if (fromUri.equals(currentUri)) {
	                // A non-empty message is shown through the error_message format string; a
	                // missing or empty one falls back to the generic ERROR label.
	                String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
	                if ((message != null) && (message.length() > 0))
	                	episode.setStatusText(context.getString(R.string.error_message, message));
	                else
	                	episode.updateStatusText(CacheStatus.ERROR);
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries its URI in the FILE extra rather than FROM_URI, but is matched
			// against the current URI the same way.
			String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if ((file != null) && (file.length() > 0)) {
				String currentUri = episode.getCurrentUri(); 
				
				if (file.equals(currentUri)) {
				    String status = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				    if (status != null) {
				    	// The STATUS extra must be the exact name of a CacheStatus constant, as
				    	// Enum.valueOf requires.
				    	CacheStatus cacheStatus = CacheStatus.valueOf(status);
				    	episode.updateStatusText(cacheStatus);
				    	episode.updateMenuItems();
				    }
				}
			}
		}
	}
}
