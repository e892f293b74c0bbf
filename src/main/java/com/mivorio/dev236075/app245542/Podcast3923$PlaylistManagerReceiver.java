/*
 * Reacts to Podcast3923_PlaylistManager broadcasts for the Podcast3923 screen. When a playlist has
 * been loaded or expanded, it takes the manager's current playlist, forces repeat off and keeps
 * the screen's shuffle mode. It then merges the audio service's playback position into it, rebinds
 * the list and rebuilds the options menu; only a load also saves the playlist. A failed load
 * triggers an expand, and an expand that finishes or fails hides the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3923$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast3923 podcast;

	public Podcast3923$PlaylistManagerReceiver(Podcast3923 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the screen's playlist is replaced: the service is handed the new
			// list only if it had none or was holding one matching the old list.
			boolean needsPlay = (podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().matches(podcast.playlist)));				
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the swap, so the shuffle mode of the previous playlist, or of the
			// service, carries over.
			ShuffleMode shuffleMode = podcast.currentShuffleMode();

			Playlist _playlist = Podcast3923_PlaylistManager.getCurrentPlaylist();
			if (_playlist != null) {
				podcast.playlist = _playlist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.mergePlaylistState(podcast.playlist);
				podcast.refreshList(podcast.getListView());
				// Only the load path saves here; the expand request sent by expandPlaylist already
				// asks the manager to save after expanding.
				podcast.savePlaylist();
					
				// ensure new playlist is refreshed in AudioService
				if (needsPlay) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.updatePlaylist();
				}
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing usable was loaded, so fall back to expanding the playlist from the resource
			// arrays.
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			
			boolean needsPlay = (podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().matches(podcast.playlist)));				
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.currentShuffleMode();
			
			Playlist _playlist = Podcast3923_PlaylistManager.getCurrentPlaylist();
			if (_playlist != null) {
				podcast.playlist = _playlist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.mergePlaylistState(podcast.playlist);
				podcast.refreshList(podcast.getListView());
				
				// ensure new playlist is refreshed in AudioService
				if (needsPlay) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.updatePlaylist();
				}
				podcast.invalidateOptionsMenu();
			}
			podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorStatus = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if (errorStatus != null) {
				// valueOf throws IllegalArgumentException if the extra is not a PlaylistStatus
				// name.
				PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
				switch (status) {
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
