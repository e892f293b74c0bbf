package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for configuring the cache service.
 */
final class CacheServiceConnection17 implements ServiceConnection
{
    final Podcast3901 podcast;

    CacheServiceConnection17(Podcast3901 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Acquire a reference to the cache service
        ServiceBinder serviceBinder = (ServiceBinder)service;
        podcast.audioCacheService = (AudioCacheService)serviceBinder.getService();
        podcast.audioCacheBound = true;

        // Request access to the cache
        podcast.audioCacheService.requestCache("Podcast3901_cache.dat");

        Podcast3901.getPlaybackOrder();

        // Notify the player service if it is playing our playlist
        if (podcast.audioService != null && podcast.playlist != null
                && podcast.playlist.matches(podcast.audioService.getPlaylist())) {
            // The player is notified only when it holds a playlist matching ours.
            podcast.audioService.setUserRequested(true);
        }

        // Update list adapter reference
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)podcast.getListAdapter();
        if (playlistAdapter != null) {
            // The adapter receives the cache service here and null on disconnect.
            playlistAdapter.setCache(podcast.audioCacheService);
        }

        // Update menu items
        Podcast3901.updateDownloadMenuItems(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // On disconnect the adapter is handed null, so it no longer reads from this cache service.
        podcast.audioCacheBound = false;

        // Clear adapter's cache reference
        Podcast3901.clearCacheReference(podcast);

        Podcast3901.getPlaybackOrder();

        // Update list adapter reference
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCache((AudioCache)null);
        }
    }
}
