/*
 * Binds the podcast screen to the audio cache service. On connect it stores the service, marks it
 * bound, requests the cache file Podcast3895_cache.dat and hands the service to the list adapter.
 * On disconnect it clears the bound flag and detaches the adapter's cache.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {
	final Podcast3895 podcast;

	CacheServiceConnection14(final Podcast3895 obj) {
		podcast = obj;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		podcast.audioCacheBound = true;
		podcast.audioCacheService.requestCache("Podcast3895_cache.dat");
		Podcast3895.access$4000();
		// Play-on-load is set only when the audio service already holds this screen's playlist.
		if (podcast.audioService != null && podcast.playlist != null	&& podcast.playlist.matches(podcast.audioService.getPlaylist())) {
			podcast.audioService.setPlayOnLoad(true);
		}
		final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) adapter.setCache(podcast.audioCacheService);
		Podcast3895.access$5900(podcast);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		podcast.audioCacheBound = false;
		Podcast3895.access$6700(podcast);
		Podcast3895.access$4000();
		final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) adapter.setCache(null);
	}
}
