/*
 * Receives Podcast3903_PlaylistManager's broadcasts and installs the playlist that manager holds
 * into Podcast3903. A load or expand result replaces the activity's playlist, syncs it with the
 * audio service, rebinds the list and refreshes the options menu. A failed load falls back to
 * expanding, and the expand paths end by hiding the refresh progress.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3903$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast3903 activity;

	public Podcast3903$PlaylistManagerReceiver(final Podcast3903 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the playlist field is replaced, because isSameAs() compares the
			// service's list with the old one. It is also true when the service has no playlist,
			// and false when there is no service.
			boolean isPlaying = (activity.audioService != null ? (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)) : false);
			// Repeat is reset to OFF on each load, while the shuffle order is carried over from
			// getPlayOrder().
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlayOrder();
			Playlist loadedPlaylist = Podcast3903_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListView(activity.getListView());
				// Only the load path saves here; the expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load leads to a fresh expand, whose result arrives as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaying = (activity.audioService != null ? (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)) : false);
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlayOrder();
			Playlist loadedPlaylist = Podcast3903_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListView(activity.getListView());
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			// The progress is hidden even when the manager had no playlist to install.
			activity.hideRefreshProgress();
		}
		else if (!"com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches this branch. valueOf throws for a status name that is not a
			// PlaylistStatus constant.
			String statusValue = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if (statusValue != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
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
