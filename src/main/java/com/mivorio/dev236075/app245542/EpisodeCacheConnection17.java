/*
 * Binds the episode screen to the audio cache service. Once bound, it loads the cache file, shows
 * the cache status of the screen's track and restores that track's saved position, unless the
 * playback service is already on that track. The service reference and the bound flag live in
 * shared fields of the episode screen, which other listeners read; disconnecting clears both.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles binding to the audio cache service.
 * 
 * Shows the cache status and saved progress of the episode once connected.
 */
final class EpisodeCacheConnection17 implements ServiceConnection {

    final Podcast3914_Episode episode;

    /**
     * @param episode owning episode screen
     */
    EpisodeCacheConnection17(final Podcast3914_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(final ComponentName cn, final IBinder service) {
        final ServiceBinder binder = (ServiceBinder) service;
        // The cast assumes the binder hands out the cache service; any other service type would
        // throw ClassCastException here.
        episode.audioCacheService = (AudioCacheService) binder.getService();
        episode.cacheBound = true;

        if (episode.audioCacheService != null) {
            // Cache data is requested first, so the status and progress lookups below read a
            // loaded cache.
            episode.audioCacheService.requestCache("Podcast3914_cache.dat");

            if (episode.playlist != null) {
                final AudioItem trackItem = episode.playlist.getItem(episode.trackIndex);
                if (trackItem != null) {
                    episode.updateStatus(trackItem.getFileName());

                    boolean playingTrack = false;
                    if (episode.audioService != null) {
                        // The track counts as playing only when both the playlist source and the
                        // service's current index match. For example, with the same source but the
                        // service on index 2 and trackIndex 0, the saved position from the cache
                        // is shown.
                        if (episode.playlist.isSameSource(episode.audioService.getPlaylist())
                        && (episode.audioService.getCurrentIndex() == episode.trackIndex)) {
                            playingTrack = true;
                        }
                    }

                    if (playingTrack) {
                        // Player handles progress updates
                    } else {
                        episode.updateProgressFromCache(trackItem.getFileName());
                    }
                }

                // Menu items are refreshed whenever a playlist exists, even when the track item
                // was null.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName cn) {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
