/*
 * Binds the podcast list screen to the audio cache service. On connect it loads the list's cache
 * file and, when the playback service plays this playlist, marks cache as available there. It then
 * hands the cache to the list adapter and refreshes the controls. On disconnect it releases the
 * cache state and detaches the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called when AudioCacheService connects.
 * Binds to the cache service and hands it to the list adapter.
 */
final class PodcastCacheConnection6 implements ServiceConnection {

    final Podcast3915 podcast;

    /**
     * @param podcast owning podcast screen
     */
    PodcastCacheConnection6(final Podcast3915 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        final ServiceBinder binder = (ServiceBinder) service;
        podcast.audioCacheService = (AudioCacheService) binder.getService();
        podcast.cacheServiceBound = true;

        // The cache file is loaded before the adapter is given the service to read from.
        podcast.audioCacheService.requestCache("Podcast3915_cache.dat");
        Podcast3915.getRepeatModeValue();

        if (podcast.audioService != null && podcast.playlist != null) {
            final Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // The flag is set only for a matching playlist source; a service playing another list
            // is left untouched.
            if (podcast.playlist.isSameSource(servicePlaylist)) {
                podcast.audioService.setCacheAvailable(true);
            }
        }

        // Let the list adapter read the cache state
        final PodcastAdapter listAdapter = (PodcastAdapter) podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheSource(podcast.audioCacheService);
        }

        // Controls are refreshed last, after the adapter has its cache source.
        Podcast3915.updateControls(podcast);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        podcast.cacheServiceBound = false;
        Podcast3915.releaseCacheState(podcast);
        Podcast3915.getRepeatModeValue();

        final PodcastAdapter listAdapter = (PodcastAdapter) podcast.getListAdapter();
        if (listAdapter != null) {
            // Passing null detaches the adapter from the disconnected cache.
            listAdapter.setCacheSource((AudioCache) null);
        }
    }
}
