/*
 * Applies the playlist manager service's results to the list activity. A loaded or expanded
 * playlist is fetched from the manager's static current playlist and replaces the activity's
 * playlist. It is given the repeat and shuffle modes, handed to the playback service and redrawn;
 * a loaded one is also saved again. A failed load falls back to expanding the playlist from
 * resources, and the end of an expansion, successful or failed, hides the refresh spinner. Whether
 * the service was following the old playlist is worked out before the swap, because afterwards the
 * comparison would be made against the new one.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for the results of the playlist manager
 * <p>
 * Sets a loaded or expanded playlist as the activity playlist.
 */
public class Podcast3925$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast3925 podcast;

    public Podcast3925$PlaylistManagerReceiver(Podcast3925 activity) {
        this.podcast = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        final Podcast3925 activity = this.podcast;
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            boolean isSameAsService;
        	// True when the service is bound and either has no playlist yet or holds the same
        	// content as the activity's playlist before it is replaced; a null service gives
        	// false.
        	boolean audioServiceMatches = activity.audioService != null
        			&& (activity.audioService.getPlaylist() == null
        			|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
            if (audioServiceMatches) {
            	isSameAsService = true;
            } else {
            	isSameAsService = false;
            }

    	    // Podcast3925.getRepeatMode returns OFF, so a loaded playlist starts with repeat off.
    	    RepeatMode repeatMode = Podcast3925.getRepeatMode();
    	    // Read before the swap, because getShuffleMode prefers the activity's current
    	    // playlist, then the service's mode, then SEQUENTIAL.
    	    ShuffleMode shuffleMode = activity.getShuffleMode();

			// The manager hands the result over through a static field rather than the intent;
			// null leaves the activity's old playlist in place.
			Playlist unexpandedPlaylist = Podcast3925_PlaylistManager.getCurrentPlaylist();
			if (unexpandedPlaylist != null) {

	            activity.playlist = unexpandedPlaylist;
	            // make sure the repeat and shuffle modes are set
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setShuffleMode(shuffleMode);
	            
	            // Keeps the service's current track if it is found in the new list, then gives
	            // that list to the service.
	            Podcast3925.syncServicePlaylist(activity, activity.playlist);
	            Podcast3925.refreshList(activity, activity.getListView());

				// Writes the same playlist back through the manager's SAVE action, which answers
				// with PLAYLIST_SAVED; that broadcast is ignored below.
				activity.savePlaylist();
				// If the service was following the old playlist, it adopts the new one here, even
				// where syncServicePlaylist returned early because the new content differs from
				// the service's.
				if (isSameAsService) {
		        	activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.syncPlaylist();
				}
				Podcast3925.refreshControls();
				Podcast3925.refreshSeekBar();
				Podcast3925.isUserAction();
				activity.invalidateOptionsMenu();
			}
			
        } else if ("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        // No saved playlist could be used, so the playlist is rebuilt from resources; the
	        // answer comes back as PLAYLIST_EXPANDED.
	        activity.expandPlaylist();
	        
        } else if ("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isSameAsService;
        	boolean audioServiceMatches = activity.audioService != null
        			&& (activity.audioService.getPlaylist() == null
        			|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
            if (audioServiceMatches) {
            	isSameAsService = true;
            } else {
            	isSameAsService = false;
            }

    	    RepeatMode repeatMode = Podcast3925.getRepeatMode();
	        ShuffleMode shuffleMode = activity.getShuffleMode();
	        Playlist newPlaylist = Podcast3925_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null) {
				// Set the new playlist instance
	            activity.playlist = newPlaylist;
	            // make sure the repeat and shuffle modes are set
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setShuffleMode(shuffleMode);
	            Podcast3925.syncServicePlaylist(activity, activity.playlist);
	            Podcast3925.refreshList(activity, activity.getListView());
				if (isSameAsService) {
		        	activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.syncPlaylist();
				}
				Podcast3925.isUserAction();
				activity.invalidateOptionsMenu();
        	}

    		// Runs whether or not a playlist came back, so the spinner started by expandPlaylist
    		// stops.
    		activity.hideRefreshProgress();
        	
        } else if ("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// nothing to do
        } else if ("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.ERROR".equals(action)) {
        	
        	String statusStr = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
        	if (statusStr != null) {
	        	// valueOf throws IllegalArgumentException for a status name that is not in
	        	// PlaylistStatus.
	        	PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
	        	switch (status) {
	        	// Only an expansion error ends the refresh spinner; other error statuses change
	        	// nothing here.
	        	case ERROR_EXPANDING:
	        		activity.hideRefreshProgress();
	        		break;
	        	default:
	        		break;
	        	}
        	}
        }
    }
}
