/*
 * Service connection for the audio cache service. On connect it stores the service and requests
 * the cache file. It enables caching in the audio service only when that service holds this
 * activity's playlist, then hands the cache to the list adapter and updates the controls. On
 * disconnect it clears the bound flag and cache state, and detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3898CacheServiceConnection implements ServiceConnection {

	final Podcast3898 podcast;

	Podcast3898CacheServiceConnection(Podcast3898 p) {
		podcast = p;
	}

	@Override
	public void onServiceConnected(final ComponentName name,
			final IBinder service) {
		// We've bound to AudioCacheService, cast the IBinder and get
		// AudioCacheService instance
		podcast.audioCache = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		podcast.audioCacheBound = true;

		podcast.audioCache
				.requestCache("Podcast3898_cache.dat");

		Podcast3898.isCacheEnabled();

		if (podcast.audioService != null) {
			if (podcast.playlist != null
					&& podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
				podcast.audioService.setCacheEnabled(true);
			}
		}

		PlaylistAdapter adapter = (PlaylistAdapter) podcast
				.getListAdapter();
		if (adapter != null) {
			adapter.setAudioCache(podcast.audioCache);
		}

		podcast.updateControls();
	}

	@Override
	public void onServiceDisconnected(final ComponentName arg0) {
		podcast.audioCacheBound = false;

		podcast.clearCacheState();

		Podcast3898.isCacheEnabled();

		PlaylistAdapter adapter = (PlaylistAdapter) podcast
				.getListAdapter();
		if (adapter != null) {
			// The cast gives the null argument the type AudioCache, which selects that overload of
			// setAudioCache.
			adapter.setAudioCache((AudioCache) null);
		}
	}

}
