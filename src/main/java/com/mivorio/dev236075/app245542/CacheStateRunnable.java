/*
 * Updates the episode's status display and download menu items from the audio and cache services.
 * A playing or paused audio service takes precedence. Otherwise the status comes from the cache
 * service's state for the current URI. With neither service, no status is shown, but the menu
 * items are still refreshed.
 */
package com.mivorio.dev236075.app245542;

final class CacheStateRunnable implements Runnable {

    /** Parent receiver. */
    final Podcast3926_Episode$AudioCacheServiceReceiver receiver;

    /**
     * Constructor.
     *
     * @param receiver    AudioCacheServiceReceiver server receiver.
     */
    CacheStateRunnable(final Podcast3926_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Check for currently-playing status.
        if (receiver.episode.audioService != null) {
            // Playing is checked before paused, so a service that reports both shows PLAYING.
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheStatus.PLAYING);
            }
            else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheStatus.PAUSED);
            }
            else {
                // Update cached item state.
                if (receiver.episode.cacheService != null) {
                    receiver.episode.showStatus(receiver.episode.cacheService
                        .getState(receiver.episode.getCurrentUri()));
                }
            }
        }
        else {
            // Same cache lookup as above, used when no audio service is bound.
            if (receiver.episode.cacheService != null) {
                receiver.episode.showStatus(receiver.episode.cacheService
                    .getState(receiver.episode.getCurrentUri()));
            }
        }
        // Runs in every branch, so the menu items refresh even when no status could be shown.
        receiver.episode.updateDownloadMenuItems();
    }
}
