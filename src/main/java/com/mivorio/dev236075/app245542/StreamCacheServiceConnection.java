/*
 * Binds the Podcast3896 screen to the audio cache service. On connect it stores the service, marks
 * it bound, requests Podcast3896_cache.dat, passes the service to the list adapter and updates the
 * buttons. On disconnect it clears the bound flag and the cache state, then detaches the adapter's
 * cache.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamCacheServiceConnection implements ServiceConnection {
	final Podcast3896 podcast;

	StreamCacheServiceConnection(final Podcast3896 obj) {
		podcast = obj;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		podcast.audioCacheBound = true;
		podcast.audioCacheService.requestCache("Podcast3896_cache.dat");
		Podcast3896.getPlaylistIndex();
		// Play-on-load is enabled only when the audio service already holds this screen's
		// playlist.
		if (podcast.audioService != null && podcast.playlist != null	&& podcast.playlist.matches(podcast.audioService.getPlaylist())) {
			podcast.audioService.setPlayOnLoad(true);
		}
		final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) adapter.setCache(podcast.audioCacheService);
		Podcast3896.updateButtons(podcast);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		podcast.audioCacheBound = false;
		Podcast3896.clearCacheState(podcast);
		Podcast3896.getPlaylistIndex();
		final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) adapter.setCache(null);
	}
}
