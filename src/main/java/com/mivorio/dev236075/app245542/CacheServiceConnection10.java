/*
 * Connects a Podcast3936 screen to the audio cache service and disconnects it again. On connect,
 * it stores the service, requests the named cache, gives the cache to the list adapter and starts
 * a cache scan. On disconnect, it clears the connected flag, the cache source and the adapter's
 * cache.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection
{
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		podcast.audioCacheConnected = true;
		podcast.audioCacheService.requestCache("Podcast3936_cache.dat");
		Podcast3936.isDownloadOptionsShown();
		if (podcast.audioService != null && podcast.playlist != null) {
			// Caching on the audio service is enabled only when that service holds this same
			// playlist. Otherwise its setting is left as it was.
			if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
				podcast.audioService.setCacheEnabled(true);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		// A screen without a list adapter yet simply skips this step.
		if (adapter != null)
			adapter.setCache(podcast.audioCacheService);
		Podcast3936.startCacheScan(podcast);
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.audioCacheConnected = false;
		Podcast3936.clearCacheSource(podcast);
		Podcast3936.isDownloadOptionsShown();
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCache((CacheProvider) null);
		}
	}

	CacheServiceConnection10(Podcast3936 podcast3936)
	{
		podcast = podcast3936;
	}

	final Podcast3936 podcast;
}
