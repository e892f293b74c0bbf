/*
 * Binds the Podcast3935 playlist screen to the audio cache service. On connect it stores the
 * service, loads "Podcast3935_cache.dat", turns on autoplay if the audio service holds this
 * playlist, gives the cache to the list adapter and reloads cache status. On disconnect it clears
 * the flag, calls clearCacheSource and detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheConnection implements ServiceConnection {
	final Podcast3935 podcast;

	PlaylistCacheConnection(Podcast3935 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName arg0, IBinder binder) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder)
				.getService();
		podcast.cacheServiceBound = true;
		podcast.audioCacheService.requestCache("Podcast3935_cache.dat");

		if (podcast.audioService != null) {
			if (podcast.playlist != null) {
				// Autoplay is turned on only when the audio service's playlist is this screen's
				// playlist; it is never turned off here.
				if (podcast.playlist.isCurrentPlaylist(podcast.audioService.getPlaylist())) {
					podcast.audioService.setAutoPlay(true);
				}
			}
		}

		final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			// The adapter gets the cache before loadCacheStatus runs, so rows drawn afterwards can
			// read cache states.
			adapter.setAudioCache(podcast.audioCacheService);
		}

		podcast.loadCacheStatus();
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		podcast.cacheServiceBound = false;

		Podcast3935.clearCacheSource(podcast);

		final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.setAudioCache(null);
		}
	}
}
