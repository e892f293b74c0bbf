/*
 * Applies the playlist manager service's results to the list activity. A loaded or freshly
 * expanded playlist becomes the activity's playlist with repeat off and the current shuffle order.
 * It is then synced into the audio service, bound to the list adapter, and the options menu is
 * rebuilt; only the loaded case also saves it. A not-loaded result starts an expansion. Both a
 * finished expansion and an expansion error stop the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3907$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast3907 activity;
	public Podcast3907$PlaylistManagerReceiver(Podcast3907 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent i) {
		boolean updateService = true;
		String action = i.getAction();
	    if ("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    	// This is checked against the old playlist before it is replaced. The flag becomes
	    	// false when no audio service is bound, or when the service holds a playlist that is
	    	// not the same as the one shown. A service with no playlist keeps it true.
	    	if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSame(activity.playlist)) {
	    		updateService = false;
	    	}
			// Repeat is reset to OFF on every load. The shuffle order is read before the field is
			// replaced, so it carries over from the previous playlist or from the service.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlaybackOrder();
			// The manager hands the result over through a static slot rather than the intent. A
			// null result leaves the current playlist and list untouched.
			Playlist newPlaylist = Podcast3907_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				// Syncing comes before setupList so that the index of the service's current track
				// is carried into the new playlist before the rows are bound.
				activity.syncServicePlaylist(activity.playlist);
				activity.setupList(activity.getListView());
				activity.savePlaylist();
				
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
				
				// Rebuild the menu
				activity.invalidateOptionsMenu();
			}
	    }
	    else if ("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    	// Nothing usable was loaded, so a fresh expansion is requested. Its outcome is handled
	    	// by the EXPANDED and ERROR branches below.
	    	activity.expandPlaylist();
	    }
	    else if ("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    	if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSame(activity.playlist)) {
	    		updateService = false;
	    	}
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlaybackOrder();
			Playlist newPlaylist = Podcast3907_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.setupList(activity.getListView());
				
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
				
				// Rebuild the menu
				activity.invalidateOptionsMenu();
			}
			// This runs even when no playlist came back, so the spinner started by expandPlaylist
			// is cleared either way.
			activity.hideRefreshProgress();
	    }
	    else if ("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	    }
	    else if ("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.ERROR".equals(action)) {
	    	String status = i.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
	    	if (status != null) {
	    		// valueOf throws IllegalArgumentException for a status string that names no
	    		// PlaylistStatus constant.
	    		PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
	    		switch (playlistStatus) {
		    		// Only an expansion failure clears the spinner; every other status is left
		    		// alone.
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
