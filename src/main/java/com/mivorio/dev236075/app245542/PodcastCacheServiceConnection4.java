/*
 * Links the podcast list screen to the audio cache service. On connect it loads a named cache
 * file, turns on cached playback when the playback service holds this screen's playlist, gives the
 * list adapter the cache as its provider and starts status updates. On disconnect it stops the
 * updates and detaches the provider.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection4 implements ServiceConnection {
    final Podcast3937 podcast;

    PodcastCacheServiceConnection4(Podcast3937 podcast3937) {
        this.podcast = podcast3937;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCacheService.requestCache("Podcast3937_cache.dat");
        Podcast3937.useCacheForPlayback();
        // setUseCache is only switched on here. A service holding a different playlist keeps its
        // own setting.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setUseCache(true);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheProvider(this.podcast.audioCacheService);
        }
        Podcast3937.startCacheStatusUpdate(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.podcast.audioCacheBound = false;
        // Status updates stop before the adapter loses its provider.
        Podcast3937.stopCacheStatusUpdate(this.podcast);
        Podcast3937.useCacheForPlayback();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            // The cast picks which setCacheProvider overload receives the null.
            playlistAdapter.setCacheProvider((CacheProvider) null);
        }
    }
}
