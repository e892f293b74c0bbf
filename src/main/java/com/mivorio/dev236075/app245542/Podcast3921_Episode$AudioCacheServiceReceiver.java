/*
 * Reacts to broadcasts from the audio cache service on behalf of one episode screen. Except for
 * the LOADED case, each branch acts only when the broadcast's URI equals the screen's current URI,
 * so events for other episodes are ignored. The LOADED case instead compares the file name with
 * the cache file that onStop saves. Matching events update the status text, download progress bar
 * and download menu through the screen's package-level accessors. A finished download flagged for
 * autoplay also marks the track PLAYING and starts AudioService on the shown track.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3921_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Screen that receives every UI update; it is fixed for the receiver's lifetime, and the
	 * screen creates a new receiver in each onStart.
	 */
	final Podcast3921_Episode episode;

	public Podcast3921_Episode$AudioCacheServiceReceiver(Podcast3921_Episode parent) {
		episode = parent;
	}

	/**
	 * Listen for AudioCacheService messages and update the appropriate UI if the 
	 * message applies to the current podcast 
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
        // Get extra data included in the Intent
    	String action = intent.getAction();
    	if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
    		String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
    		// Matches the same file name the screen passes to saveCache in onStop, so only a load
    		// of this podcast's cache refreshes the menu.
    		if (filename != null && filename.equals("Podcast3921_cache.dat")) {
    			episode.updateDownloadMenu();
    		}
    	}
    	else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
    		String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
    		// The length check matters because getCurrentUri returns an empty string when no item
    		// is shown; without it, a broadcast with an empty URI would match.
    		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
    			episode.updateDownloadMenu();
    		}
    	}
    	else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
    			|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
    		String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
    		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
    			// The progress bar is hidden before the menu refresh, which now shows Delete
    			// instead of Download once the cache reports the file ready.
    			Podcast3921_Episode.hideDownloadProgress(episode);
	            episode.updateDownloadMenu();

    			// A missing AUTOPLAY extra reads as false, so such broadcasts take the branch that
    			// only records DOWNLOADED.
    			if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
	                Intent play = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
            		//--- Update cache AND show as playing
                    Podcast3921_Episode.displayStatus(episode, CacheStatus.PLAYING);
                    // Status is shown and saved before the service starts. saveCacheState also
                    // stores the player position when AudioService is bound, and only the state
                    // otherwise.
                    Podcast3921_Episode.saveCacheState(episode, fromUri, CacheStatus.PLAYING);
            		play.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrack);
        			// Player type 2 is the value AudioServiceReceiver requires before it applies a
        			// STATE_CHANGED broadcast to this screen.
        			play.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
        			Podcast3921_Episode.launchAudioService(episode, play);
    			}
    			else {
            		//--- Just update cache, but don't show as playing
                    Podcast3921_Episode.displayStatus(episode, CacheStatus.DOWNLOADED);
                    Podcast3921_Episode.saveCacheState(episode, fromUri, CacheStatus.DOWNLOADED);
    			}
    		}
    	}
    	else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
    		String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
    		if (fromUri != null && fromUri.length() > 0) {
    			if (fromUri.equals(episode.getCurrentUri())) {
    				episode.setStatusText(context.getString(R.string.status_deleted));
                    if (episode.handler != null) {
                    	// ClearStatusTask gets this receiver and runs 4500 ms later on the
                    	// screen's handler, after the deleted message has been shown.
                    	episode.handler.postDelayed(new ClearStatusTask(this), 4500);
                    }
                	// The toast uses the screen as its context, so it is tied to the activity
                	// rather than to the broadcast context.
                	Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
    			}
    		}
    	}
    	else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
    		String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
    		if (fromUri != null && fromUri.length() > 0) {
    			if (fromUri.equals(episode.getCurrentUri())) {
    				Podcast3921_Episode.displayStatus(episode, CacheStatus.CANCELLED);
	            	episode.updateDownloadMenu();	        			
        		}
    		}	    		
    	}
    	else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
    		String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
    		if (fromUri != null && fromUri.length() > 0) {
            	if (fromUri.equals(episode.getCurrentUri())) {
	    			String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
	    			// A non-empty service message is formatted into the error_message string; a
	    			// null or empty one falls back to the generic ERROR status text.
	    			if (message != null && message.length() > 0) {
	    				episode.setStatusText(context.getString(R.string.error_message, message));
	    			}
	    			else {
	    				Podcast3921_Episode.displayStatus(episode, CacheStatus.ERROR);
	    			}
	            	episode.updateDownloadMenu();
	        	}
    		}
    	}
    	else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    		// Unlike the other branches, this one reads the URL from the FILE extra rather than
    		// FROM_URI.
    		String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
    		if (url != null && url.length() > 0) {
	    		if (url.equals(episode.getCurrentUri())) {
	    			String enumString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
	    			if (enumString != null) {
	    				// The STATUS extra must be the exact name of a CacheStatus constant for
	    				// valueOf to map it back to the enum.
	    				CacheStatus status = CacheStatus.valueOf(enumString);
	    				Podcast3921_Episode.displayStatus(episode, status);
		            	episode.updateDownloadMenu();
	    			}
	    		}
    		}
    	}
	}
}
