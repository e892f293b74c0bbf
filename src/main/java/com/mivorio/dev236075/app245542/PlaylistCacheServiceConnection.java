/*
 * Connects a playlist screen to the audio cache service and loads the Podcast3920 cache file. It
 * turns on caching in the audio service when that service plays this same playlist, gives the
 * cache to the list adapter and refreshes the cache state. On disconnect, it clears the bound
 * flag, lets the podcast handle the loss and detaches the cache from the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheServiceConnection implements ServiceConnection {
    final Podcast3920 podcast;

    PlaylistCacheServiceConnection(final Podcast3920 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.podcast.cacheServiceBound = true;

        this.podcast.audioCacheService.requestCache("Podcast3920_cache.dat");

        this.podcast.isCachingEnabled();

        if (this.podcast.audioService != null && this.podcast.playlist != null
                && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCachingEnabled(true);
        }

        final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache(this.podcast.audioCacheService);
        }

        this.podcast.refreshCacheState();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.podcast.cacheServiceBound = false;
        this.podcast.handleCacheServiceDisconnected();

        this.podcast.isCachingEnabled();

        final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache((AudioCache) null);
        }
    }
}
