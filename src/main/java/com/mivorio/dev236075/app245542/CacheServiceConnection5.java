/*
 * Connects the episode screen to the cache service and restores episode state from it. After
 * storing the service, it requests the episode cache file and updates the cache status for the
 * current track. It restores saved progress for that track unless the audio service is already
 * playing this very track. It then refreshes the download menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

    /** Parent episode. */
    final Podcast3926_Episode episode;

    /**
     * Constructor.
     *
     * @param episode    Podcast3926_Episode activity.
     */
    CacheServiceConnection5(final Podcast3926_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
                                   final IBinder service) {
        // Get cache service from binder.
        AudioServiceBinder binder = (AudioServiceBinder) service;
        episode.cacheService = (AudioCacheService) binder.getService();
        episode.cacheServiceBound = true;

        if (episode.cacheService != null) {
            // Everything below runs only with a non-null service, since each step reads from it.
            episode.cacheService.requestCache("Podcast3926_cache.dat");

            // Restore the saved position if not currently playing.
            if (episode.playlist != null) {
                AudioItem item =
                    episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.updateCacheStatus(item.getKey());
                    // episodePlaying stays false when no audio service is bound, so saved progress
                    // is restored in that case.
                    boolean episodePlaying = false;
                    if (episode.audioService != null) {
                        boolean playlistMatches =
                            episode.playlist.isSameAs(episode.audioService.getPlaylist());
                        // Both checks are needed: with the same playlist but playing index 3 while
                        // currentTrack is 1, track 1's saved progress is still restored.
                        episodePlaying = playlistMatches
                            && episode.audioService.getPlayingIndex() == episode.currentTrack;
                    }
                    if (! episodePlaying) {
                        // Skipping the restore while this track plays leaves the live playback
                        // position in place.
                        episode.restoreProgress(item.getKey());
                    }
                }

                // Refresh cache state.
                episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        episode.cacheServiceBound = false;
        episode.cacheService = null;
    }
}
