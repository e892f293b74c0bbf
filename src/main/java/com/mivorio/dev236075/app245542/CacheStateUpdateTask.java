/*
 * Chooses which cache status to show for the episode's current file and then refreshes its menu
 * items. A bound audio service that is playing yields PLAYING and one that is paused yields
 * PAUSED; otherwise the cache service's stored state for getCurrentFileUrl() is shown. With
 * neither service available no status is shown, but updateMenuItems still runs.
 */
package com.mivorio.dev236075.app245542;

/**
 * Updates the cache status and menu visibility according to the latest
 * information from the {@link AudioService}.
 */
final class CacheStateUpdateTask implements Runnable {
    private final Podcast3922_Episode$AudioCacheServiceReceiver receiver;

    CacheStateUpdateTask(Podcast3922_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                // The service is bound but neither playing nor paused, so the stored cache state
                // decides.
                receiver.episode.showStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentFileUrl()));
            }
        } else if (receiver.episode.cacheService != null) {
            receiver.episode.showStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentFileUrl()));
        }
        // Runs on every path, including when no status was shown.
        receiver.episode.updateMenuItems();
    }
}
