/*
 * Links a Podcast3922_Episode to the AudioCacheService. On connect it asks the service to load
 * "Podcast3922_cache.dat", refreshes the cache status of the episode's current track and restores
 * that track's saved position, then updates the menu. A disconnect clears the reference and
 * cacheBound.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection callbacks for the {@link AudioCacheService}.
 */
final class EpisodeCacheConnection2 implements ServiceConnection {
    private final Podcast3922_Episode episode;

    EpisodeCacheConnection2(Podcast3922_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // This is set before the null check; EpisodeBlinkTask also flips cacheBound on each blink.
        episode.cacheBound = true;

        if (episode.cacheService != null) {
            episode.cacheService.requestCache("Podcast3922_cache.dat");

            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null) {
                    episode.refreshCacheStatus(item.getFileName());

                    if (episode.audioService != null) {
                        boolean samePlaylist = episode.playlist.isSameAs(episode.audioService.getPlaylist());
                        // The saved position is restored only when the audio service is not
                        // already on this playlist and track; otherwise the live service position
                        // applies.
                        if (!samePlaylist || episode.audioService.getTrackIndex() != episode.trackIndex) {
                            episode.restoreSavedPosition(item.getFileName());
                        }
                    } else {
                        episode.restoreSavedPosition(item.getFileName());
                    }
                }

                // The menu is updated only when a playlist exists, even if the track item was
                // null.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
