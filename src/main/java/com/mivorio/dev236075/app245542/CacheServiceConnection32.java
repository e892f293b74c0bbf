/*
 * Connects the list screen Podcast3902 to AudioCacheService. On connect it stores the service and
 * the bound flag and loads the screen's cache file. It switches auto-play on when the player holds
 * this playlist, gives the cache to the adapter, and then starts the expand task. On disconnect it
 * clears the bound flag and the adapter's cache.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio cache, loads this screen's cache file and gives the cache to the list adapter.
 */
final class CacheServiceConnection32 implements ServiceConnection {
    final Podcast3902 podcast;

    CacheServiceConnection32(Podcast3902 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioCacheBound = true;
        podcast.audioCache.requestCache("Podcast3902_cache.dat");
        // Auto-play is switched on only when the player service holds this screen's playlist.
        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.matches(podcast.audioService.getPlaylist())) {
            podcast.audioService.setAutoPlay(true);
        }
        // A missing adapter skips the handover but not the expand task.
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(podcast.audioCache);
        }
        // Started only after the adapter has its cache.
        podcast.startExpandTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        podcast.playbackListener = null;
        // On disconnect the adapter's cache is set to null.
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache((AudioCache) null);
        }
    }
}
