/*
 * Binds the Podcast3938 screen to the audio cache service. It loads Podcast3938_cache.dat, enables
 * caching on the player when it holds this screen's playlist, hands the cache to the list adapter,
 * and starts a cache scan. Disconnect detaches the cache again.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection5 implements ServiceConnection {
    private final Podcast3938 podcast;

    PodcastCacheServiceConnection5(Podcast3938 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheBound = true;
        // Unlike the episode screen, there is no null check here before the cache is used.
        podcast.audioCacheService.loadCache("Podcast3938_cache.dat");
        Podcast3938.isCacheMenuEnabled();
        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.isSameAs(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheEnabled(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(podcast.audioCacheService);
        }
        Podcast3938.startCacheScan(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.cacheBound = false;
        // The cache source is cleared before the adapter is detached. The cast to AudioCache
        // selects the setCache overload for null.
        Podcast3938.clearCacheSource(podcast);
        Podcast3938.isCacheMenuEnabled();
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache((AudioCache) null);
        }
    }
}
