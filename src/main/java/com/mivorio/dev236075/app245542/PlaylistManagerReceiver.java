/*
 * Handles results from the playlist manager service that Podcast3893 starts for load, expand and
 * save requests. The manager hands the playlist over through its static getCurrentPlaylist holder
 * rather than in the intent. Handling a loaded or expanded playlist makes it the activity's
 * playlist, resets repeat, keeps shuffle, syncs it to the audio service and rebuilds the list. A
 * failed load leads to an expand, and an expand error ends the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	
	public PlaylistManagerReceiver(Podcast3893 owner) {
		this.owner = owner;
	}
	
	final Podcast3893 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before owner.playlist is replaced, so the comparison uses the previous
			// playlist. It is true when the service has no playlist yet or is still on the one
			// being replaced.
			boolean restartPlaylist = owner.audioService != null
					&& (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			// A loaded playlist always starts with repeat off, while the shuffle mode carries over
			// from the current playlist or service.
			RepeatMode newRepeatMode = RepeatMode.OFF;
	    	ShuffleMode newShuffleMode = owner.getShuffleMode();
			Playlist source = Podcast3893_PlaylistManager.getCurrentPlaylist();
			if (source != null) {
				owner.playlist = source;
				owner.playlist.setRepeatMode(newRepeatMode);
				owner.playlist.setShuffleMode(newShuffleMode);
				
				// Passes the new playlist to the service while keeping its current track; see
				// syncServicePlaylist.
				owner.syncServicePlaylist(owner.playlist);
				
				owner.setupListAdapter(owner.getListView());
				// Loaded playlists are saved straight back. Expanded ones are not saved here,
				// because expandPlaylist already asks the manager to save after expanding.
				owner.savePlaylist();
				if (restartPlaylist) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.updatePlaylist();
				}
				
				// Makes the menu rebuild, so items such as "go to current track" reflect the new
				// playlist.
				owner.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved playlist, the activity rebuilds it from resources; the result
			// comes back as PLAYLIST_EXPANDED or ERROR.
			owner.expandPlaylist();
		} else if ("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean restartPlaylist = owner.audioService != null
					&& (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			RepeatMode newRepeatMode = RepeatMode.OFF;
	    	ShuffleMode newShuffleMode = owner.getShuffleMode();
			Playlist source = Podcast3893_PlaylistManager.getCurrentPlaylist();
			if (source != null) {
				owner.playlist = source;
				owner.playlist.setRepeatMode(newRepeatMode);
				owner.playlist.setShuffleMode(newShuffleMode);
				
				owner.syncServicePlaylist(owner.playlist);
				
				owner.setupListAdapter(owner.getListView());
				if (restartPlaylist) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.updatePlaylist();
				}

				owner.invalidateOptionsMenu();
			}
			// Runs even when no playlist was handed over, so the spinner never stays on after an
			// expansion finishes.
			owner.hideRefreshProgress();
		} else if ("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if (statusString != null) {
		    	// valueOf throws IllegalArgumentException if the status string is not a
		    	// PlaylistStatus name.
		    	PlaylistStatus status = PlaylistStatus.valueOf(statusString);
		    	switch (status) {
		    	// Only an expansion failure needs UI cleanup; other error statuses are ignored
		    	// here.
		    	case ERROR_EXPANDING:
		    		owner.hideRefreshProgress();
		    		break;
		    	default:
		    		break;
		    	}
			}
		}
	}
}
