/*
 * Applies the playlist manager service's results to a Podcast3922 activity. On LOADED or EXPANDED,
 * the manager's static current playlist replaces the activity's. Repeat is forced to OFF and the
 * shuffle mode is carried over. The new playlist is then synced into the audio service, bound to
 * the list, and the options menu is rebuilt. A failed load starts an expansion, whose result comes
 * back here as EXPANDED or ERROR, and both outcomes end the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Podcast3922$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist, service and list this receiver replaces or refreshes.
	 */
	final Podcast3922 podcast;

	public Podcast3922$PlaylistManagerReceiver(Podcast3922 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the playlist is replaced, so it compares the service's playlist
			// with the old one; it is true when the service holds no playlist and false when no
			// service is bound.
			boolean sameSource = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSameSource(podcast.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the replacement, so the old playlist's shuffle mode (or the service's,
			// or SEQUENTIAL) carries over to the new one.
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			boolean needsPlaylistUpdate = false;
			// The manager hands playlists over through this static getter; null leaves the
			// activity untouched and skips every UI update below.
			Playlist newPlaylist = Podcast3922_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				needsPlaylistUpdate = true;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				// This may copy the service's current index and player state into the new playlist
				// before the service gets it.
				podcast.syncServicePlaylist(podcast.playlist);
			}
			if (needsPlaylistUpdate) {
				ListView listView = podcast.getListView();
				podcast.updateListAdapter(listView);
				
				// Only the loaded path saves here; savePlaylist also publishes this playlist as
				// the manager's current one.
				podcast.savePlaylist();
				// When the service was on the old playlist's source, or had none, it is pointed at
				// the new object and prepared again.
				if (sameSource) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.prepare();
				}
				
				// This makes onPrepareOptionsMenu run again, so the go-to-current-track item
				// reflects the new playlist.
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A load that finds no usable saved file falls back to rebuilding from the bundled
			// resources.
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean sameSource = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSameSource(podcast.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			boolean needsPlaylistUpdate = false;
			Playlist newPlaylist = Podcast3922_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				needsPlaylistUpdate = true;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
			}
			if (needsPlaylistUpdate) {
				ListView listView = podcast.getListView();
				podcast.updateListAdapter(listView);
				// No save here: expandPlaylist's intent already asks the manager to save after
				// expanding.
				if (sameSource) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.prepare();
				}
				
				podcast.invalidateOptionsMenu();
			}
			// Hidden even when no playlist arrived, so the spinner started by expandPlaylist
			// always ends on this broadcast.
			podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for a status string that names no
				// PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					// Only a failed expansion has a spinner to stop; other error statuses are left
					// alone.
					case ERROR_EXPANDING :
						podcast.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}

}
