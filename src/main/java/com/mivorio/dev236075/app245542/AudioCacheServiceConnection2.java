/*
 * Bridges Podcast3924 and the shared cache service while the binding lasts. On connect it stores
 * the service and asks it to load the screen's own cache file. It enables player caching only when
 * isSamePlaylist matches the player's playlist, hands the adapter the cache, and starts a new
 * CacheStatusRefreshTask kept in cacheLoadTask. On disconnect it clears the bound flag and the
 * adapter's cache. The service field itself keeps its last value.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast3924's connection to the cache service, as its siblings' (CacheConnection for Podcast3917):
 * the list adapter gets the service here and null on disconnect.
 */
final class AudioCacheServiceConnection2 implements ServiceConnection {
    final Podcast3924 podcast;

    AudioCacheServiceConnection2(Podcast3924 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        // Both casts assume the binder is a ServiceBinder wrapping an AudioCacheService; any other
        // binder throws ClassCastException here.
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCacheService.requestCache("Podcast3924_cache.dat");
        // The player uses the cache only when it is playing this same playlist.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.setUseCache(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(this.podcast.audioCacheService);
        }
        // A fresh task per connection; cacheLoadTask always points at the latest one.
        this.podcast.cacheLoadTask = new CacheStatusRefreshTask(this.podcast);
        this.podcast.cacheLoadTask.execute(new Void[0]);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheBound = false;
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache((AudioCache) null);
        }
    }
}
