/*
 * Listens for broadcasts from the audio cache service and shows their effect on the episode screen
 * it was built with. Each branch first checks that the broadcast is about the episode now on
 * screen, by comparing its FROM_URI or FILE extra with getCurrentFileUrl(). It then updates the
 * status text, the download progress bar and the options menu through the activity's
 * package-private fields and methods. A finished or already-cached download can also start
 * playback when the broadcast carries the AUTOPLAY flag. For that it records the PLAYING state in
 * the cache service and sends a play intent through startAudioService.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3922_Episode$AudioCacheServiceReceiver extends
		BroadcastReceiver {

	/**
	 * The activity whose views, flags and service references every branch reads and writes. The
	 * activity registers this receiver in onStart and unregisters it in onStop, so it only runs
	 * while that screen is started.
	 */
	final Podcast3922_Episode episode;

	/**
	 * Constructor.
	 */
	public Podcast3922_Episode$AudioCacheServiceReceiver(Podcast3922_Episode episode) {
	    super();
	    this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only a load of this screen's own cache file refreshes the menu, and the name matches
			// the file that onStop saves the cache to. Loads of other cache files are ignored.
			if (filename != null && filename.equals("Podcast3922_cache.dat")) {
		        episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
		    String fileUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
		    // An empty URL is rejected as well. getCurrentFileUrl() returns "" when no item is
		    // shown, so an empty extra would otherwise match that case.
		    if (fileUrl != null
		    && fileUrl.length() > 0
		    && fileUrl.equals(episode.getCurrentFileUrl())) {
		        episode.updateMenuItems();
		    }
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
		|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String currentFileUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (currentFileUrl != null
					&& currentFileUrl.length() > 0
					&& currentFileUrl.equals(episode.getCurrentFileUrl())) {
                // The progress bar is looked up lazily and kept in the activity's field for later
                // calls. The layout may lack it, so the null check after the lookup guards the
                // hide.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
		        episode.updateMenuItems();
			        
		        // With AUTOPLAY set, PLAYING is shown and recorded in the cache before the play
		        // intent is sent. Without it, DOWNLOADED is shown and recorded instead, and
		        // nothing is started.
		        if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
		            final Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
				    episode.showStatus(CacheStatus.PLAYING);
		            if (currentFileUrl != null && episode.cacheService != null && episode.playlist != null) {
		                // -1 means no player position is known. It stays -1 when the audio service
		                // is not bound, and then the position-less setState is used instead of
		                // setStateAt.
		                int currentPosition = -1;
		                if (episode.audioService != null) {
		                    currentPosition = episode.audioService.getCurrentPosition();
		                }
		                if (currentPosition != -1) {
		                    episode.cacheService.setStateAt(currentFileUrl, currentPosition, CacheStatus.PLAYING);
		                } else {
		                    episode.cacheService.setState(currentFileUrl, CacheStatus.PLAYING);
		                }
		            }
		            // The play request names the track by index and uses player type 2. That is
		            // the type the audio receiver accepts state changes from and the one onStart
		            // binds with.
		            startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex);
		            startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
		            episode.startAudioService(startIntent);
		        } else {
		            episode.showStatus(CacheStatus.DOWNLOADED);
                    if (currentFileUrl != null && episode.cacheService != null && episode.playlist != null) {
                        int currentPosition = -1;
                        if (episode.audioService != null) {
                            currentPosition = episode.audioService.getCurrentPosition();
                        }
                        if (currentPosition != -1) {
                            episode.cacheService.setStateAt(currentFileUrl, currentPosition, CacheStatus.DOWNLOADED);
                        } else {
                            episode.cacheService.setState(currentFileUrl, CacheStatus.DOWNLOADED);
                        }
                    }
		        }
		    }
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String currentFileUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (currentFileUrl != null
					&& currentFileUrl.length() > 0
					&& currentFileUrl.equals(episode.getCurrentFileUrl())) {
				episode.setStatusMessage(context.getString(R.string.status_deleted));
		        if (episode.handler != null) {
		            // A CacheStateUpdateTask built with this receiver runs on the activity's
		            // main-thread handler after 4500 ms. The deleted message stays on screen at
		            // least that long before the task runs.
		            episode.handler.postDelayed(new CacheStateUpdateTask(this), 4500L);
		        }
		        Toast.makeText(episode,
		                context.getString(R.string.downloaded_file_deleted),
		                Toast.LENGTH_LONG) .show();
			}
	    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
		    String fileUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
		    if (fileUrl != null
		    && fileUrl.length() > 0
		    && fileUrl.equals(episode.getCurrentFileUrl())) {
		        episode.showStatus(CacheStatus.CANCELLED);
		        episode.updateMenuItems();
		    }
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
		    String fileUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
		    if (fileUrl != null
		    && fileUrl.length() > 0
		    && fileUrl.equals(episode.getCurrentFileUrl())) {
		    	String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
		    	// A non-empty error text from the service is shown inside the error_message
		    	// string. A missing or empty text falls back to the generic ERROR label.
		    	if (errorMessage != null && errorMessage.length() > 0) {
		    		episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
		    	} else {
			    	episode.showStatus(CacheStatus.ERROR);		    		
		    	}
		        episode.updateMenuItems();
		    }
		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
		    String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
		    // This branch matches on the FILE extra rather than FROM_URI, but still compares it
		    // with the current URL, including the same empty-string check.
		    if (fileName != null 
		    && fileName.length() > 0 
		    && fileName.equals(episode.getCurrentFileUrl())) {
		        String statusName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
		        if (statusName != null) {
		            // The STATUS extra must be the exact name of a CacheStatus constant, because
		            // Enum.valueOf throws IllegalArgumentException for any other text. A missing
		            // extra is skipped by the null check above.
		            CacheStatus status = CacheStatus.valueOf(statusName);
		            episode.showStatus(status);
		            episode.updateMenuItems();
		        }
		    }
		}
	}

}
