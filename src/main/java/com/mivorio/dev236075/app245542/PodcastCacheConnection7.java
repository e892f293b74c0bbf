/*
 * Keeps the cache fields of Podcast3894 in step with the cache service binding. On connect it
 * stores the service, sets cacheServiceBound, requests this activity's own cache file, gives the
 * service to the list adapter and, last, starts the cache load. On disconnect it clears the flag,
 * resets the cache state and unlinks the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, loads the cache file and hands the service to the playlist adapter.
 */
final class PodcastCacheConnection7 implements ServiceConnection {
   private final Podcast3894 podcast;
   
   PodcastCacheConnection7(final Podcast3894 podcast) {
      this.podcast = podcast;
   }

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
		// throw ClassCastException.
		this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		this.podcast.cacheServiceBound = true;
		this.podcast.audioCacheService.requestCache("Podcast3894_cache.dat");
		Podcast3894.isCacheAvailable();
		
      // The audio service is told a cache exists only when it holds this same playlist.
      if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist())) {
         this.podcast.audioService.setCacheAvailable(true);
      }
      final PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
      if (adapter != null) adapter.setCache(this.podcast.audioCacheService);
		// The load starts only after the adapter already holds the service.
		this.podcast.startCacheLoad();
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// Cache state is reset and the adapter's cache is set to null.
		this.podcast.cacheServiceBound = false;
		this.podcast.resetCacheState();
		Podcast3894.isCacheAvailable();
		final PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
		if (adapter != null) adapter.setCache(null);
	}
}
