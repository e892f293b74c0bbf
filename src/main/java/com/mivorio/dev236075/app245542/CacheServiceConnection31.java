/*
 * Connects Podcast3916's list screen to AudioCacheService. On connect it stores the service and
 * the bound flag and loads the cache file. It switches the player to use the cache when the player
 * plays this playlist, gives the cache to the list adapter, and then starts the screen's cache
 * refresh. On disconnect it clears the bound flag and removes the cache from the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Podcast3916's list to the cache service and hands the cache to the list adapter, so rows
 * can show cache state.
 */
final class CacheServiceConnection31 implements ServiceConnection {
    final Podcast3916 podcast;

    CacheServiceConnection31(Podcast3916 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        this.podcast.cacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
        this.podcast.cacheBound = true;
        // Same cache file name as the episode screen, so both read the same records.
        this.podcast.cacheService.requestCache("Podcast3916_cache.dat");
        // The player uses the cache only when it is playing this same playlist.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.setUseCache(true);
        }
        // With no adapter the cache is not handed over, but the refresh still starts.
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(this.podcast.cacheService);
        }
        // Started last, after the adapter already holds the cache.
        this.podcast.startCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.cacheBound = false;
        this.podcast.audioCache = null;
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache((AudioCache) null);
        }
    }
}
