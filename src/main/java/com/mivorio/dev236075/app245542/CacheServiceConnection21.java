/*
 * Links the podcast screen to the audio cache service. On connect it stores the service, requests
 * the cache file, enables caching on the player when the player holds this playlist, gives the
 * cache to the list adapter and starts a cache refresh. On disconnect it clears the bound flag,
 * cancels the refresh and detaches the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection21
	implements ServiceConnection
{
	final Podcast3908 podcast;

	CacheServiceConnection21(Podcast3908 podcast)
	{
		super();
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		ServiceBinder serviceBinder = (ServiceBinder) binder;
		podcast.audioCacheService = (AudioCacheService) serviceBinder.getService();
		podcast.audioCacheBound = true;
		// The cache file is requested before the player, adapter and refresh start using the
		// service.
		podcast.audioCacheService.requestCache("Podcast3908_cache.dat");
		
		Podcast3908.useAudioCache();
		PlaylistAdapter playlistAdapter;
		if(podcast.audioService != null &&
		   podcast.playlist != null &&
		   podcast.playlist.sameAs(podcast.audioService.getPlaylist()))
		{
			podcast.audioService.setUseCache(true);
		}
		playlistAdapter = ((PlaylistAdapter) podcast.getListAdapter());
		if (playlistAdapter != null)
		{
			playlistAdapter.setAudioCache(podcast.audioCacheService);
		}
		Podcast3908.refreshCacheStates(podcast);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.audioCacheBound = false;
		// Cancelling the pending refresh keeps it from working against a lost connection; the
		// audioCacheService field itself is not cleared here.
		Podcast3908.cancelCacheRefresh(podcast);
		Podcast3908.useAudioCache();
		PlaylistAdapter playlistAdapter = ((PlaylistAdapter) podcast.getListAdapter());
		if (playlistAdapter != null)
		{
			playlistAdapter.setAudioCache((AudioCache) null);
		}
	}
}
