/*
 * Connects the podcast list screen to the audio cache service. On connect, it opens the screen's
 * cache file, passes the cache to the list adapter and starts a cache scan. On disconnect, it
 * clears the bound flag, the screen's cache source and the adapter's cache.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection6 implements ServiceConnection {

    PodcastCacheServiceConnection6(Podcast3940 podcast3940)
    {
        podcast = podcast3940;
    }
	
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        podcast.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        // The flag is set before any use of the service, so it is true even if later steps throw.
        podcast.cacheServiceBound = true;
        podcast.audioCacheService.requestCache("Podcast3940_cache.dat");
        Podcast3940.isCacheActionsShown();
        // setUserRequested(true) goes to the service only when it holds this screen's playlist.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSameAs(podcast.audioService.getPlaylist()))
            podcast.audioService.setUserRequested(true);
        // getListAdapter() may return null; when it does not, the adapter is given this cache to
        // read item states from.
        PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        if (playlistadapter != null)
            playlistadapter.setCache(podcast.audioCacheService);
        Podcast3940.startCacheScan(podcast);
    }
	
    public final void onServiceDisconnected(ComponentName componentname)
    {
        podcast.cacheServiceBound = false;
        Podcast3940.clearCacheSource(podcast);
        Podcast3940.isCacheActionsShown();
        PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        // Undoes the connect-time setCache so the adapter holds no reference to the disconnected
        // service.
        if (playlistadapter != null)
            playlistadapter.setCache((AudioCacheProvider) null);
    }
	
    final Podcast3940 podcast;
}
