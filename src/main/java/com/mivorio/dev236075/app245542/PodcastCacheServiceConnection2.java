/*
 * Binds Podcast3925 to the audio cache service. On connect it opens the screen's cache file, turns
 * caching on when the audio service plays this same playlist, gives the cache to the list adapter
 * and starts cache sync. On disconnect it clears the bound flag and the list source, then detaches
 * the cache from the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection2 implements ServiceConnection {
    final Podcast3925 podcast;

    PodcastCacheServiceConnection2(Podcast3925 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        final ServiceBinder binder = (ServiceBinder) service;

        podcast.audioCacheService = (AudioCacheService) binder.getService();
        podcast.audioCacheBound = true;
        // The service's result is used directly here, so it must be non-null for this call.
        podcast.audioCacheService.requestCache("Podcast3925_cache.dat");
        Podcast3925.isUserAction();
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSameAs(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCaching(true);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache(podcast.audioCacheService);
        }

        Podcast3925.startCacheSync(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        Podcast3925.clearListSource(podcast);
        Podcast3925.isUserAction();
        final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // null is cast so that the call resolves to the AudioCache parameter type.
            adapter.setAudioCache((AudioCache) null);
        }
    }
}
