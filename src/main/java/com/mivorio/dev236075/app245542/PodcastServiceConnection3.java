/*
 * Binds a Podcast3894 screen to the audio service and tracks whether the binding is live. On
 * connect it stores the service. It then hands the screen's playlist to an empty service, or, when
 * the service already holds a matching playlist, switches the screen and its list adapter to the
 * service's copy. Next it starts the cache load and, if a sync is pending, plays item 0 and shows
 * loading. Last, it rebuilds the options menu.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Podcast3894 to the audio service and reconciles the activity's playlist with the service's
 * one.
 */
final class PodcastServiceConnection3 implements ServiceConnection {
   private final Podcast3894 podcast;
   
   PodcastServiceConnection3(final Podcast3894 podcast) {
      this.podcast = podcast;
   }
   
	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// A binder that is not a ServiceBinder would throw ClassCastException here.
		this.podcast.audioService = (AudioService) ((ServiceBinder)service).getService();
		this.podcast.audioServiceBound = true;
		Podcast3894.logDebug();

		if (this.podcast.playlist != null && this.podcast.audioService != null) {
			final Playlist playlist = this.podcast.audioService.getPlaylist();
			
			// An empty service takes over this activity's playlist.
			if (playlist == null || playlist.size() == 0) {
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.refresh();
				this.podcast.audioService.setCacheAvailable(Podcast3894.isCacheAvailable());
			} else {
				// A matching playlist already in the service is kept. The activity adopts the
				// service's instance and repoints the adapter at it. A non-matching one is left
				// untouched.
				if (this.podcast.playlist.matches(playlist)) {
					this.podcast.playlist = playlist;
					this.podcast.audioService.refresh();
					this.podcast.audioService.setCacheAvailable(Podcast3894.isCacheAvailable());
					Podcast3894.isCacheAvailable();
					final PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
					if (adapter != null) adapter.setPlaylist(playlist);
				}
			}

			Podcast3894.isCacheAvailable();
			this.podcast.startCacheLoad();
			// Playback starts only after the playlists are reconciled.
			if (this.podcast.pendingPlaylistSync) {
				this.podcast.playItem(0);
				this.podcast.showLoading();
			}
		}
		// The options menu is rebuilt even when there is no playlist.
		this.podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// audioService is not cleared here, so it still references the disconnected service; only
		// audioServiceBound tells whether the binding is live.
		this.podcast.audioServiceBound = false;
	}
}
