/*
 * Applies the playlist manager service's results to Podcast3940. A loaded or freshly expanded
 * playlist is taken from the manager's static current playlist. It gets repeat OFF and the
 * screen's shuffle mode, is handed to the audio service and is bound to the list. When no load
 * succeeds, the activity expands the playlist instead. An expansion error only stops the refresh
 * spinner. Only the LOADED branch writes the playlist back through savePlaylist.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3940$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast3940 activity;

	public Podcast3940$PlaylistManagerReceiver(Podcast3940 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the old one. It is true when the service has no playlist yet and false while
			// the service is unbound.
			boolean isCurrentPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the swap, so the new list keeps the old playlist's shuffle mode, else
			// the service's, else SEQUENTIAL.
			ShuffleMode shuffleMode = activity.getShuffleMode();
			
			Playlist playlist = Podcast3940_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				// updateServicePlaylist can return without touching the service. The
				// isCurrentPlaylist step below still hands the new list to a service that held the
				// old one.
				activity.updateServicePlaylist(activity.playlist);

				activity.restoreListState(activity.getListView());
				// Also republishes this list as the manager's current playlist before the SAVE
				// request.
				activity.savePlaylist();
				if (isCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.invalidateOptionsMenu();
			}
		}
		else if("com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable cached file: the list is rebuilt from the track resources, and the answer
			// comes back as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		}
		else if("com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isCurrentPlaylist = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Podcast3940_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				activity.updateServicePlaylist(activity.playlist);

				activity.restoreListState(activity.getListView());
				if (isCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.invalidateOptionsMenu();
			}
			// Runs even when getCurrentPlaylist returned null, so a finished expansion always
			// clears the spinner.
			activity.hideRefreshProgress();
		}
		else if("com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing specific to do for now
		}
		else if("com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a name outside PlaylistStatus. Only
				// ERROR_EXPANDING changes the screen; other statuses are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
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
