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
        // Live player state wins: playing or paused is taken from the service whatever it is
        // playing. Otherwise the cache's stored status for the current file is used.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast3900_Episode.setCacheStatus(receiver.episode, CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast3900_Episode.setCacheStatus(receiver.episode, CacheStatus.PAUSED);
            } else {
                // With no cache service the status is left unchanged, but the menu items are still
                // updated.
                if (receiver.episode.cacheService != null) {
                    Podcast3900_Episode.setCacheStatus(receiver.episode, receiver.episode.cacheService.getStatus(receiver.episode.getCurrentFile()));
                }
            }
        } else {
            if (receiver.episode.cacheService != null) {
                Podcast3900_Episode.setCacheStatus(receiver.episode, receiver.episode.cacheService.getStatus(receiver.episode.getCurrentFile()));
            }
        }

        // Need to update the menu items
        receiver.episode.updateDownloadMenuItems();
    }
}
