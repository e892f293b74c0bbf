/*
 * Binds the Podcast3935 playlist screen to the audio service and decides which playlist the
 * service uses. After that it reloads cache status, starts the first track if a sync was pending,
 * and refreshes the options menu. On disconnect only the bound flag is cleared; the service
 * reference is kept.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection5 implements ServiceConnection {
	final Podcast3935 podcast;

	PlaylistServiceConnection5(Podcast3935 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName arg0, IBinder binder) {
		podcast.audioService = (AudioService) ((ServiceBinder) binder)
				.getService();
		podcast.audioServiceBound = true;

		if (podcast.playlist != null) {
			if (podcast.audioService != null) {
				final Playlist current = podcast.audioService.getPlaylist();
				// An empty service gets this playlist. A matching playlist is
				// adopted. A different nonempty one is left as it is.
				if (current == null ||
						current.size() == 0) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.updatePlaylist();
					// Autoplay follows isDownloadEnabled in both the empty and the matching case;
					// for a different playlist it is left unchanged.
					podcast.audioService.setAutoPlay(Podcast3935.isDownloadEnabled());
				} else if (podcast.playlist.isSamePlaylist(current)) {
					podcast.playlist = current;
					podcast.audioService.updatePlaylist();
					podcast.audioService.setAutoPlay(Podcast3935.isDownloadEnabled());

					final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
					if (adapter != null) {
                        // The adapter is pointed at the service's instance so the list shows the
                        // same object the service updates.
                        adapter.setPlaylist(current);
                    }
				}

				// Cache status is reloaded in all three cases, including when the service keeps a
				// different playlist.
				podcast.loadCacheStatus();

				if (podcast.pendingSync) {
					// The first track plays before pendingSync is cleared, and only once a service
					// and a playlist are both present.
					Podcast3935.playFirstTrack(podcast);
					Podcast3935.clearPendingSync(podcast);
				}
			}
		}

		// The menu is refreshed even when there is no playlist or service.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		podcast.audioServiceBound = false;
	}
}
