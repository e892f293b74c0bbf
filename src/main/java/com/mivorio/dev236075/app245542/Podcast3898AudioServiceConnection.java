/*
 * Service connection that, once bound, stores the AudioService on the activity and reconciles the
 * two playlists. An empty service playlist is replaced with the activity's. Otherwise the activity
 * adopts the service's playlist when both hold the same items, and points the adapter at it.
 * Controls are then updated and a pending reload runs, and the options menu is invalidated on
 * every connect.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3898AudioServiceConnection implements ServiceConnection {

	final Podcast3898 podcast;

	Podcast3898AudioServiceConnection(Podcast3898 p) {
		podcast = p;
	}

	@Override
	public void onServiceConnected(final ComponentName name,
			final IBinder service) {
		// We've bound to AudioService, cast the IBinder and get AudioService
		// instance
		podcast.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		podcast.serviceBound = true;

		Podcast3898.logState();

		if (podcast.playlist != null && podcast.audioService != null) {
			final Playlist activePlaylist = podcast.audioService
					.getPlaylist();

			// A null or empty service playlist means the service takes the activity's playlist,
			// along with the cache setting.
			if (activePlaylist == null || activePlaylist.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refresh();
				podcast.audioService.setCacheEnabled(Podcast3898.isCacheEnabled());
			} else {
				// If the items differ, neither playlist is changed and the service keeps its own.
				boolean resetPlaylist = podcast.playlist
						.hasSameItems(activePlaylist);

				if (resetPlaylist) {
					// Adopting the service's instance leaves the activity and the service sharing
					// one playlist object.
					podcast.playlist = activePlaylist;
					podcast.audioService.refresh();
					podcast.audioService.setCacheEnabled(Podcast3898.isCacheEnabled());

					Podcast3898.isCacheEnabled();

					PlaylistAdapter adapter = (PlaylistAdapter) podcast
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(activePlaylist);
					}
				}
			}

			Podcast3898.isCacheEnabled();

			podcast.updateControls();

			if (podcast.playlistNeedsReload) {
				podcast.reloadPlaylist();
				podcast.refreshPlayerViews();
			}
		}

		podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Only the flag is cleared; audioService keeps its last reference.
		podcast.serviceBound = false;
	}
}
