package com.mivorio.dev236075.app245542;

// Catches changes in the cache state
final class CacheStateUpdater2 implements Runnable {
    /** The receiver. */
    final Podcast3931_Episode$AudioCacheServiceReceiver
            receiver;

    /**
     * Instantiates a new cache state updater.
     * 
     * @param parent
     *            the parent
     */
    CacheStateUpdater2(final Podcast3931_Episode$AudioCacheServiceReceiver
            parent) {
        receiver = parent;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run() */
    @Override
    public final void run() {
        // Playing takes precedence, then paused, then the cache's own status for the current URI.
        // Without a player only the cache status counts. With neither service, the status stays
        // unchanged.
        if (receiver.episode.audioService != null) {
            // Check current playback state
            if (receiver.episode.audioService.isPlaying()) {
                // Playback state takes precedence over the cache status
                receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                // Check status of cached item
                receiver.episode.showStatus(receiver.episode.cacheService
                        .getStatus(receiver.episode.getCurrentUri()));
            }
        } else if (receiver.episode.cacheService != null) {
            // Check status of cached item
            receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode
                            .getCurrentUri()));
        }

        // The menu updates in every case.
        receiver.episode.updateMenuItems();
    }
}
