/*
 * Applies the playlist manager service's results to the podcast list activity. A loaded or
 * expanded playlist replaces the activity's playlist, gets repeat off and the current shuffle
 * mode, is synchronised with the audio service and is pushed into the list adapter. A failed load
 * falls back to expanding, and an expansion error stops the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3896$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast3896 podcast;
	
	public Podcast3896$PlaylistManagerReceiver(Podcast3896 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3896.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before the playlist is replaced, because it compares the service's playlist
			// against the old one. It stays true when the service is bound but holds no playlist
			// yet, and is false when no service is bound.
			boolean isPlaylistPlaying = true;
			if (podcast.audioService == null || (podcast.audioService
					.getPlaylist() != null &&
					!podcast.audioService.getPlaylist().matches(podcast.playlist)))
			{
				isPlaylistPlaying = false;
			}
	        RepeatMode repeatMode = RepeatMode.OFF;
	        // Read while the old playlist is still in place, so the user's shuffle choice carries
	        // over to the new one.
	        ShuffleMode shuffleMode = podcast.currentShuffleMode();
        	Playlist newPlaylist = Podcast3896_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
				podcast.setupListAdapter(podcast.getListView());
				// Only this branch saves. The expand request is sent with SAVE_AFTER_EXPANDING, so
				// the expanded branch below does not save again.
				podcast.savePlaylist();
				if (isPlaylistPlaying) {
	                podcast.audioService.setPlaylist(podcast.playlist);
	                podcast.audioService.updatePlaylist();
				}
        		podcast.invalidateOptionsMenu();
        	}
        } else if ("com.mivorio.dev236075.app245542.Podcast3896.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	podcast.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3896.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaylistPlaying = true;
			if (podcast.audioService == null || (podcast.audioService
					.getPlaylist() != null &&
					!podcast.audioService.getPlaylist().matches(podcast.playlist)))
			{
				isPlaylistPlaying = false;
			}
	        RepeatMode repeatMode = RepeatMode.OFF;
	        ShuffleMode shuffleMode = podcast.currentShuffleMode();
        	Playlist newPlaylist = Podcast3896_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null) {
        		podcast.playlist = newPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
        		podcast.setupListAdapter(podcast.getListView());
				if (isPlaylistPlaying) {
	                podcast.audioService.setPlaylist(podcast.playlist);
	                podcast.audioService.updatePlaylist();
				}
        		podcast.invalidateOptionsMenu();
	        }
        	// Runs even when no playlist came back, so the spinner started by expandPlaylist
        	// always stops on this broadcast.
        	podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app245542.Podcast3896.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev236075.app245542.Podcast3896.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String status = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
        	if (status != null) {
        		// valueOf throws IllegalArgumentException for a status name that is not a
        		// PlaylistStatus constant.
        		PlaylistStatus ps = PlaylistStatus.valueOf(status);
        		switch (ps) {
        		default:
        			break;
        		case ERROR_EXPANDING:
        			podcast.hideRefreshProgress();
        			break;
        		}
        	}
        }
	}
	
}
