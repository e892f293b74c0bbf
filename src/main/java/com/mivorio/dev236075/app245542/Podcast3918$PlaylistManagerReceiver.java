/*
 * Handles the playlist manager's broadcasts for the activity, replacing its playlist with the
 * manager's shared current playlist after a load or an expansion. Both of those paths force repeat
 * off, keep the activity's shuffle order, and pass the list to the audio service through
 * syncPlaylistToService. They then rebuild the adapter and redraw the options menu; the load path
 * also saves the list straight away. When no saved list was loaded, it asks the activity to expand
 * the playlist. Expansion success, or an error with status ERROR_EXPANDING, hides the refresh
 * progress.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Handles broadcasts sent from the playlist manager service
 */
public class Podcast3918$PlaylistManagerReceiver extends
		BroadcastReceiver {
	final Podcast3918 activity;

	public Podcast3918$PlaylistManagerReceiver(
			Podcast3918 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist field is replaced, so the service is compared with the
			// old list. A bound service with no playlist also counts as playing this one; with
			// that null playlist the flag is true and the new list is set on the service below.
			boolean isPlaylistPlaying = (this.activity.audioService != null
					&& (this.activity.audioService
							.getPlaylist() == null || this.activity.audioService
					.getPlaylist()
					.isSameAs(this.activity.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;

			// getPlayOrder still reads the old playlist here, so the user's shuffle choice carries
			// over to the new list.
			ShuffleMode shuffleMode = this.activity.getPlayOrder();

			Playlist list = Podcast3918_PlaylistManager.getCurrentPlaylist();
			// A null shared playlist leaves the activity's playlist, adapter and menu unchanged.
			if (list != null) {
				this.activity.playlist = list;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(shuffleMode);
				Podcast3918.syncPlaylistToService(this.activity, this.activity.playlist);

				ListView listView = this.activity.getListView();
				this.activity.setupAdapter(listView);

				// Automatically save it out now &
				// whenever we leave

				this.activity.savePlaylist();

				// The service is handed the new list and refreshed again only when it was on the
				// old list or had none.
				if (isPlaylistPlaying) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}

				this.activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Falls back to expandPlaylist, which shows progress until PLAYLIST_EXPANDED or an
			// ERROR broadcast arrives.
			this.activity.expandPlaylist();
		} else if ("com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {

			boolean isPlaylistPlaying = (this.activity.audioService != null
					&& (this.activity.audioService
							.getPlaylist() == null || this.activity.audioService
					.getPlaylist()
					.isSameAs(this.activity.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;

			ShuffleMode shuffleMode = this.activity.getPlayOrder();

			Playlist list = Podcast3918_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				this.activity.playlist = list;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(shuffleMode);

				Podcast3918.syncPlaylistToService(this.activity, this.activity.playlist);

				ListView listView = this.activity.getListView();
				this.activity.setupAdapter(listView);

				if (isPlaylistPlaying) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}

				this.activity.invalidateOptionsMenu();
			}
			// Hidden even when no list came back, so the spinner never stays after an expansion
			// reply.
			this.activity.hideProgress();
		} else if ("com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {

		} else if ("com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent
					.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for a string that is not a
				// PlaylistStatus name. Only ERROR_EXPANDING has an effect; other statuses are
				// ignored.
				PlaylistStatus playlistStatus = PlaylistStatus
						.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					this.activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
