/*
 * Reacts to the playlist manager service's replies for the activity it was built with. A loaded or
 * expanded playlist is taken from the manager's static current playlist and replaces the
 * activity's playlist, with repeat set to OFF and the activity's current shuffle mode. It is then
 * passed to the audio service and shown in the list. A failed load starts an expansion, and that
 * expansion's success or ERROR reply hides the refresh spinner. Only the loaded path saves the
 * playlist; expandPlaylist asks the manager to save after expanding.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// A receiver to be notified when a playlist has been loaded, expanded or saved.

public class Podcast3931$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast3931 podcast;
	
	public Podcast3931$PlaylistManagerReceiver(Podcast3931 podcast) {
		super();
		
		this.podcast = podcast;
	}
	
	// Process broadcasted Intents.
  
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
      
		if ("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// oldMatch is computed before podcast.playlist is replaced. It is true when the
        	// service had no playlist or one matching the old list, and only then is the service
        	// re-pointed at the new list below.
        	boolean oldMatch = false;
	    	AudioService playbackService = podcast.audioService;
	    	if (playbackService != null) {
	    		Playlist playlist = playbackService.getPlaylist();
	    		
	    		if (playlist == null || playlist.matches(podcast.playlist) == true) {
	    			oldMatch = true;
	    		}
	    	}
	    	
			// Repeat is set to OFF on every load; the REPEAT_MODE stored by the repeat button is
			// not applied here.
			RepeatMode repeatMode = RepeatMode.OFF;

			ShuffleMode shuffleMode = podcast.getShuffleMode();
			
			// The manager hands its result over through a static holder, not through the intent. A
			// null there leaves the activity's playlist untouched and skips all the updates.
			Playlist tempPlaylist = Podcast3931_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				podcast.playlist = tempPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);

				// Give the service the new playlist
				podcast.syncServicePlaylist(podcast.playlist);
		    	
		    	// Set up the list adapter
		    	podcast.refreshListView(podcast.getListView());

	        	// Writes the freshly loaded list back to the playlist file through the manager's
	        	// SAVE action.
	        	podcast.savePlaylist();

		    	// If the service needs updating
		    	if (oldMatch == true) {
		    		// oldMatch can only be true when audioService was non-null at the top of this
		    		// branch. The playlist is set and reset again here using the match taken
		    		// against the old list.
		    		podcast.audioService.setPlaylist(podcast.playlist);
		    		podcast.audioService.updatePlaylist();
		    	}
		    	
	    		// Make sure the top options menu refreshes as well
		        podcast.invalidateOptionsMenu();
			}
			
		} else if ("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so it is rebuilt from the bundled resource
			// arrays. The PLAYLIST_EXPANDED or ERROR reply arrives later on this receiver.
			podcast.expandPlaylist();
	    	
		} else if ("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same replacement steps as the loaded branch, except that nothing is saved here.
			boolean oldMatch = false;
	    	AudioService playbackService = podcast.audioService;
	    	if (playbackService != null) {
	    		Playlist playlist = playbackService.getPlaylist();
	    		
	    		if (playlist == null || playlist.matches(podcast.playlist) == true) {
	    			oldMatch = true;
	    		}
	    	}
	    	
			RepeatMode repeatMode = RepeatMode.OFF;
			
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			
			Playlist tempPlaylist = Podcast3931_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				podcast.playlist = tempPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);

				// Give the service the new playlist
				podcast.syncServicePlaylist(podcast.playlist);
		    	
		    	// Set up the list adapter
		    	podcast.refreshListView(podcast.getListView());

		    	// If the service needs updating
		    	if (oldMatch == true) {
		    		podcast.audioService.setPlaylist(podcast.playlist);
		    		podcast.audioService.updatePlaylist();
		    	}

	    		// Make sure the top options menu refreshes as well
		        podcast.invalidateOptionsMenu();
			}

	        // Called whether or not a playlist was found, so the spinner started by expandPlaylist
	        // stops on this reply.
	        podcast.hideRefreshProgress();
	        
	    } else if ("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	    	
		} else if ("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.broadcast.ERROR".equals(action)) {
	    	// The STATUS extra holds a PlaylistStatus constant name. valueOf throws
	    	// IllegalArgumentException for any other non-null string.
	    	String status = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus s = PlaylistStatus.valueOf(status);
				
				switch (s) {
					// Only an expansion failure changes the UI; other error statuses are ignored.
					case ERROR_EXPANDING:
		        		podcast.hideRefreshProgress();
		        		break;
		        		
					default:
						break;
				}
			}
		}
	}
}
