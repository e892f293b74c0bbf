/*
 * On binding to the cache service, stores it, loads the Podcast3905_cache.dat cache, turns on
 * caching in the audio service when it holds this same playlist, gives the list adapter the cache
 * and refreshes views. On disconnect, the bound flag drops, the podcast's cache is cleared and the
 * adapter loses its cache.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection7 implements ServiceConnection {
    final Podcast3905 podcast;

    PodcastCacheServiceConnection7(Podcast3905 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName n, IBinder s) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) s).getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCacheService.requestCache("Podcast3905_cache.dat");
        Podcast3905.isAutoPlayEnabled();
        // Caching is enabled only when the service and the playlist both exist and the service
        // holds this playlist.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.setCachingEnabled(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(this.podcast.audioCacheService);
        }
        Podcast3905.refreshViews(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName n) {
        this.podcast.audioCacheBound = false;
        Podcast3905.clearCache(this.podcast);
        Podcast3905.isAutoPlayEnabled();
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            // The null is cast to AudioCacheProvider to choose which setCache applies.
            adapter.setCache((AudioCacheProvider) null);
        }
    }
}
