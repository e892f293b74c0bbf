/*
 * Connects a Podcast3914 activity to the audio cache service. On connect it stores the service,
 * marks it bound, requests the named cache file, turns caching on in the audio service when both
 * share one playlist, gives the cache to the list adapter and refreshes the views. On disconnect
 * it clears the bound flag and the cache references, and detaches the adapter's cache.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26 implements ServiceConnection
{
	final Podcast3914 podcast;

	CacheServiceConnection26(Podcast3914 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
    public final void onServiceConnected(ComponentName className, IBinder binder)
    {
    	podcast.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    	podcast.cacheServiceBound = true;
    	podcast.audioCacheService.requestCache("Podcast3914_cache.dat");
    	
    	Podcast3914.isCacheEnabled();
    	
    	// Caching is enabled only when the audio service is on this screen's playlist; a null
    	// audio service or playlist skips it.
    	if (podcast.audioService != null &&
    		podcast.playlist != null &&
    		podcast.playlist.isSameAs(podcast.audioService.getPlaylist()))
    	{
    		podcast.audioService.setCacheEnabled(true);
    	}    	

    	PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
    	
    	if (adapter != null)
    	{
    		adapter.setCache(podcast.audioCacheService);
    	}
    	
		Podcast3914.refreshViews(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0)
    {
    	podcast.cacheServiceBound = false;
    	Podcast3914.clearCacheReferences(podcast);
    	
    	Podcast3914.isCacheEnabled();    	
    	
    	PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
    	
    	if (adapter != null)
    	{
    		adapter.setCache((AudioCache)null);
    	}
    }
};
