/*
 * Links the Podcast3931 list activity to the cache service through shared fields:
 * audioCacheService, audioCacheBound, audioService, playlist and the list adapter. On connect it
 * stores and flags the service, requests this activity's cache file, may switch on cache mode,
 * hands the service to the adapter and then refreshes the track list. On disconnect it clears the
 * flag, stops the cache ticker and detaches the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list activity to the cache service, passes the service to the list adapter and
 * refreshes the rows.
 */
final class PodcastCacheConnection8 implements ServiceConnection {
    /** The parent activity. */
    final Podcast3931 podcast;

    /**
     * Instantiates a new audio cache service connection.
     * 
     * @param parent
     *            the parent
     */
    PodcastCacheConnection8(final Podcast3931 parent) {
        podcast = parent;
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected
     *  (android.content.ComponentName , android.os.IBinder) */
    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder binder) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService, so a binder of
        // any other kind throws ClassCastException here.
        podcast.audioCacheService =
                (AudioCacheService) ((ServiceBinder) binder).getService();
        podcast.audioCacheBound = true;

        // The episode screen requests the same file name.
        podcast.audioCacheService.requestCache("Podcast3931_cache.dat");

        Podcast3931.getPlaybackMode();
        // Cache mode is switched on only while the player holds this activity's playlist.
        if (podcast.audioService != null && podcast.playlist
            != null
            && podcast.playlist.isSameAs(podcast.audioService.getPlaylist())) {
            // The service plays this playlist: switch on its cache mode
            podcast.audioService.setCacheMode(true);
        }
        // Give the cache service to the adapter
        final PlaylistAdapter adapter =
                (PlaylistAdapter) podcast.getListAdapter();
        // If the adapter does not exist yet, it gets no cache here.
        if (adapter != null) {
            adapter.setCache(podcast.audioCacheService);
        }
        
        // The refresh runs last, once the service, cache mode and adapter are all set.
        Podcast3931.refreshTrackList(podcast);
    }

    /* (non-Javadoc)
     * @see
     * android.content.ServiceConnection#onServiceDisconnected(android.content
     * .ComponentName) */
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag, the ticker and the adapter are reset. audioCacheService keeps its last
        // reference.
        podcast.audioCacheBound = false;
        // The ticker stops before the adapter loses its cache.
        Podcast3931.stopCacheTicker(podcast);

        Podcast3931.getPlaybackMode();
        // Take the cache service away from the adapter
        final PlaylistAdapter adapter =
                (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // The cast gives null the static type AudioCache, which fixes which setCache overload
            // this call binds to at compile time.
            adapter.setCache((AudioCache) null);
        }
    }
}
