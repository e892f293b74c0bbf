/*
 * Handles results from the playlist manager service for the Podcast3915 activity. A loaded or
 * expanded playlist replaces the activity's playlist, with repeat forced off and the current
 * shuffle mode carried over. It is then synced with the audio service and shown in the list. A
 * failed load falls back to expanding the playlist from resources, and an expand error just stops
 * the refresh spinner. The playlist object itself arrives through Podcast3915_PlaylistManager's
 * static getter, not in the intent.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3915$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Podcast3915 podcast;
	
	
	public Podcast3915$PlaylistManagerReceiver(final Podcast3915 podcast) {
		super();
		
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Hand the new playlist back to the service only if it has no playlist
			// or is already using ours.
			boolean restartWhenLoaded = true;
			
			// By operator precedence this reads: no service, or a service holding a playlist that
			// differs from ours. It is decided before the playlist field is replaced, so the
			// comparison is against the old playlist.
			if (podcast.audioService == null || podcast.audioService.getPlaylist() != null 
					&& !podcast.audioService.getPlaylist().matches(podcast.playlist)) {
				restartWhenLoaded = false;
			}
			
			RepeatMode mode = RepeatMode.OFF;
			// Read before the swap, so the shuffle mode of the previous playlist (or of the
			// service, or SEQUENTIAL) carries over to the new one.
			ShuffleMode shuffle = podcast.getShuffleMode();
			
			Playlist playlist = Podcast3915_PlaylistManager.getPlaylist();
			// A null playlist from the manager leaves the old playlist, list and menu untouched.
			if (playlist != null) {
				podcast.playlist = playlist;
				podcast.playlist.setRepeatMode(mode);
				podcast.playlist.setShuffleMode(shuffle);
				
				podcast.syncServicePlaylist(podcast.playlist);
				
				podcast.updateListAdapter(podcast.getListView());
				
				// Persists the freshly loaded playlist. The expanded branch below does not save,
				// because expandPlaylist already asks the manager to save after expanding.
				podcast.savePlaylist();
				
				if (restartWhenLoaded) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.updatePlaylist();
				}
				
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing usable was stored, so the playlist is rebuilt from the track resources;
			// expandPlaylist also shows the refresh spinner.
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Hand the new playlist back to the service only if it has no playlist
			// or is already using ours.
			boolean restartWhenLoaded = true;
			
			if (podcast.audioService == null || podcast.audioService.getPlaylist() != null 
					&& !podcast.audioService.getPlaylist().matches(podcast.playlist)) {
				restartWhenLoaded = false;
			}
			
			RepeatMode mode = RepeatMode.OFF;
			ShuffleMode shuffle = podcast.getShuffleMode();
			
			Playlist playlist = Podcast3915_PlaylistManager.getPlaylist();
			if (playlist != null) {
				podcast.playlist = playlist;
				podcast.playlist.setRepeatMode(mode);
				podcast.playlist.setShuffleMode(shuffle);
				
				podcast.syncServicePlaylist(podcast.playlist);
				
				podcast.updateListAdapter(podcast.getListView());
				
				if (restartWhenLoaded) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.updatePlaylist();
				}
				
				podcast.invalidateOptionsMenu();
			}
			
			// Runs even when the manager returned no playlist, so the spinner never stays on after
			// an expand finishes.
			podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				// Only expansion failures need handling here, because they are the only ones that
				// left a spinner running.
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
