package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Hook up to cache service as it connects
final class EpisodeCacheConnection4 implements ServiceConnection {
    /** The episode. */
    final Podcast3931_Episode episode;

    /**
     * Instantiates a new episode audio cache service connection.
     * 
     * @param parent
     *            the parent
     */
    EpisodeCacheConnection4(final Podcast3931_Episode
            parent) {
        episode = parent;
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected
     *  (android.content.ComponentName , android.os.IBinder) */
    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder service) {
        // Cast the IBinder to get the service instance
        episode.cacheService =
                (AudioCacheService) ((ServiceBinder) service)
                        .getService();
        episode.cacheBound = true;

        // Requests the same cache file as the list screen, then checks the shown track.
        if (episode.cacheService
            != null) {
            // Set up cache service stuff after we are bound
            episode.cacheService
            .requestCache("Podcast3931_cache.dat");
            if (episode.playlist != null) {
                // Check current status of the currently displayed
                // item
                final AudioItem refItem =
                        episode.playlist
                                .getItem(episode.currentTrack);

                // A null item skips the status and progress steps. The menu still updates.
                if (refItem != null) {
                    final String currentUri = refItem.getUri();
                    episode.refreshStatus(currentUri);

                    if (episode.audioService
                        != null) {
                        // If we are currently playing, don't do
                        // this
                        // stuff
                        boolean isCurrent = false;
                        if (episode.playlist
                            != null) {
                            isCurrent =
                                    episode.playlist
                                            .isSameAs(episode.audioService
                                                    .getPlaylist());
                        }

                        // The saved position is restored only when the player is not on this
                        // track. For the playing track, the updater shows the live position.
                        if (!isCurrent
                                || episode.audioService
                                        .getCurrentIndex() != episode.currentTrack) {
                            // Get the previous progress
                            episode.restoreProgress(currentUri);
                        }
                    } else {
                        // Without the player, the saved position always applies.
                        episode.restoreProgress(currentUri);
                    }
                }

                episode.updateMenuItems();
            }
        }
    }

    /* (non-Javadoc)
     * @see
     * android.content.ServiceConnection#onServiceDisconnected(android.content
     * .ComponentName) */
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        episode.cacheBound = false;
        // The reference is dropped so later null checks see no cache.
        episode.cacheService = null;
    }
}
