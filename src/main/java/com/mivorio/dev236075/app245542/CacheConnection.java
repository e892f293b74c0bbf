/*
 * Connects Podcast3917 to the audio cache service. On connect it stores the service, requests this
 * screen's cache file and turns on cache use in the playback service if both hold the same
 * playlist. It then hands the cache to the list adapter and starts loading. On disconnect it
 * clears the bound flag and the cache, and detaches the adapter's cache; getShuffleMode runs in
 * both paths before the adapter is touched.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final com.mivorio.dev236075.app245542.Podcast3917 podcast;

    CacheConnection(com.mivorio.dev236075.app245542.Podcast3917 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        this.podcast.cacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
        this.podcast.cacheServiceBound = true;
        this.podcast.cacheService.requestCache("Podcast3917_cache.dat");
        this.podcast.getShuffleMode();
        // Cache use is switched on only when the playback service exists and holds this very
        // playlist instance.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.setUseCache(true);
        }
        com.mivorio.dev236075.app245542.PlaylistAdapter adapter = (com.mivorio.dev236075.app245542.PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(this.podcast.cacheService);
        }
        Podcast3917.startCacheLoad(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.cacheServiceBound = false;
        Podcast3917.clearCache(this.podcast);
        this.podcast.getShuffleMode();
        com.mivorio.dev236075.app245542.PlaylistAdapter adapter = (com.mivorio.dev236075.app245542.PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache((AudioCache) null);
        }
    }
}
