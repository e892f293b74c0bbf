/*
 * Connects the playlist screen to the cache service. On connect it stores the service and requests
 * the screen's cache file. It turns on auto-play when the audio service already holds this same
 * playlist, hands the cache to the list adapter and starts a cache refresh. On disconnect it
 * clears the bound flag and the data listener and detaches the cache from the adapter, while
 * cacheService keeps its last value.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {

    /** Parent podcast. */
    final Podcast3927 podcast;

    /**
     * Constructor.
     *
     * @param podcast    Podcast3927 playlist.
     */
    CacheServiceConnection22(final Podcast3927 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
                                   final IBinder service) {
        // Get cache service from binder.
        AudioServiceBinder binder = (AudioServiceBinder) service;
        // The cast requires the binder's service to be an AudioCacheService.
        podcast.cacheService = (AudioCacheService) binder.getService();
        podcast.cacheBound = true;

        // Request preference cache.
        podcast.cacheService.requestCache("Podcast3927_cache.dat");

        // Enable auto-play when service plays this playlist.
        Podcast3927.userInitiated();
        // Auto-play needs a bound audio service, a playlist, and the same playlist in both; if
        // either reference is null nothing is changed.
        boolean autoPlay =  podcast.audioService != null
            && podcast.playlist != null
            && podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
        if (autoPlay) {
            podcast.audioService.setAutoPlay(true);
        }

        // Synchronize adapter display.
        PlaylistAdapter adapter =
            (PlaylistAdapter) podcast.getListAdapter();
        // The cache is handed over only when an adapter is already attached.
        if (adapter != null) {
            adapter.setCache(podcast.cacheService);
        }

        // Update controls.
        Podcast3927.startCacheRefresh(podcast);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        podcast.cacheBound = false;
        Podcast3927.clearDataListener(podcast);
        Podcast3927.userInitiated();
        PlaylistAdapter adapter =
            (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // Passing null keeps the adapter from holding the disconnected service.
            adapter.setCache(null);
        }
    }
}
