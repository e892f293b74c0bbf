/*
 * Runs a cache-state notification on the episode screen. It picks the status to display and then
 * refreshes the download menu items.
 */
package com.mivorio.dev236075.app245542;

/**
 * Runnable that updates the UI when a cache state notification is received.
 */
final class EpisodeCacheStateRunnable3 implements Runnable
{
    final Podcast3900_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateRunnable3(Podcast3900_Episode$AudioCacheServiceReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public final void run()
    {
        // The player's live state comes first: playing shows PLAYING and paused shows PAUSED.
        // Otherwise the status stored in the cache service for the current file is used.
        if (receiver.episode.m_audioService != null) {
            if (receiver.episode.m_audioService.isPlaying()) {
                receiver.episode.setStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.m_audioService.isPaused()) {
                receiver.episode.setStatus(CacheStatus.PAUSED);
            } else {
                if (receiver.episode.m_cacheService != null) {
                    receiver.episode.setStatus(receiver.episode.m_cacheService.getStatus(receiver.episode.getCurrentFile()));
                }
            }
        } else {
            // With neither service bound, the status is left unchanged, but the menu is still
            // refreshed below.
            if (receiver.episode.m_cacheService != null) {
                receiver.episode.setStatus(receiver.episode.m_cacheService.getStatus(receiver.episode.getCurrentFile()));
            }
        }

        // Need to update the menu items
        receiver.episode.updateDownloadMenuItems();
    }
}
