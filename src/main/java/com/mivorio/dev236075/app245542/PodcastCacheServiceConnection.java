/*
 * Wires the cache service into the podcast screen: it stores the service, marks it bound and
 * requests this screen's cache file. It turns on auto-play when the audio service holds the same
 * playlist, hands the cache to the list adapter and updates controls. Unbinding releases the cache
 * and detaches it from the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection implements ServiceConnection {
    final Podcast3918 podcast;

    PodcastCacheServiceConnection(Podcast3918 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheBound = true;
        podcast.audioCache.requestCache("Podcast3918_cache.dat");
        Podcast3918.currentRepeatMode();
        // Auto-play is set only when the service's playlist matches the screen's; another screen's
        // playlist is left unchanged.
        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.matches(podcast.audioService.getPlaylist())) {
            podcast.audioService.setAutoPlay(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(podcast.audioCache);
        }
        Podcast3918.updateControls(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.cacheBound = false;
        Podcast3918.releaseCache(podcast);
        Podcast3918.currentRepeatMode();
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache((AudioCache) null);
        }
    }
}
