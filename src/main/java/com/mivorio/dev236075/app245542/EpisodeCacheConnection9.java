/*
 * Handles binding to the cache service for the episode screen. When the connection comes up, it
 * stores the service on the episode and opens the named cache file. It then refreshes the current
 * track's status and, unless the player is already on that track, its saved progress. After that
 * it updates the download menu. Disconnection clears both the flag and the reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for configuring the cache service.
 */
final class EpisodeCacheConnection9 implements ServiceConnection
{
    final Podcast3900_Episode episode;

    EpisodeCacheConnection9(Podcast3900_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Get a reference to the cache service
        ServiceBinder serviceBinder = (ServiceBinder)service;
        episode.m_cacheService = (AudioCacheService)serviceBinder.getService();
        // The bound flag is set before the null check, so when the binder yields no service, the
        // early return skips all cache work.
        episode.m_cacheBound = true;
        if (episode.m_cacheService == null) {
            return;
        }

        // Request access to the cache
        episode.m_cacheService.requestCache("Podcast3900_cache.dat");

        if (episode.m_playlist != null) {
            AudioItem audioItem = episode.m_playlist.getItem(episode.m_currentTrack);
            if (audioItem != null) {
                episode.updateStatusForFile(audioItem.getFileName());

                // True only when the player service holds this playlist and is on this track. In
                // that case the shown progress is not reloaded from the cache.
                boolean matchingPlaylist = false;
                if (episode.m_audioService != null) {
                    matchingPlaylist = (episode.m_playlist.matches(episode.m_audioService.getPlaylist()))
                            && (episode.m_audioService.getCurrentIndex() == episode.m_currentTrack);
                }

                if (!matchingPlaylist) {
                    episode.updateProgressForFile(audioItem.getFileName());
                }
            }

            // Need to update the menu items
            episode.updateDownloadMenuItems();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        episode.m_cacheBound = false;
        // Clearing the reference makes the episode's null checks skip cache calls until the
        // service is bound again.
        episode.m_cacheService = null;
    }
}
