/*
 * Binds the activity to the audio cache service. On connect it stores the service on Podcast3906,
 * requests the cache index, marks the player's cache active when both share a playlist, hands the
 * service to the list adapter and starts a cache sync. On disconnect it clears the bound flag,
 * cancels the sync and detaches the adapter, in that order.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19 implements ServiceConnection {

    final Podcast3906 podcast;

    CacheServiceConnection19(Podcast3906 ref) {
        podcast = ref;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast directly to ServiceBinder, so any other binder type throws
        // ClassCastException here.
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioCacheService = (AudioCacheService) binder.getService();
        podcast.audioCacheBound = true;

        // Request the cache index
        podcast.audioCacheService.requestCache("Podcast3906_cache.dat");

        // Tell the media player service about the cache
        if (podcast.audioService != null && podcast.playlist != null) {
            Playlist serviceList = podcast.audioService.getPlaylist();
            // Cache activation is pushed only when the player holds this screen's own playlist, so
            // playback of another list is left as it is.
            if (podcast.playlist.isSameAs(serviceList)) {
                podcast.audioService.setCacheActive(true);
            }
        }

        // Tell the list views about the cache
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.audioCacheService);
        }

        // Sync with service
        podcast.startCacheSync();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService keeps its reference here; only the bound flag and the adapter mark the
        // connection as gone.
        podcast.audioCacheBound = false;
        podcast.cancelCacheSync();

        // Tell the list views to drop the cache
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(null);
        }
    }

}
