/*
 * Runs one status refresh for a Podcast3915_Episode screen through its AudioCacheServiceReceiver.
 * It picks a CacheStatus for showStatus from the audio and cache services bound when it runs, not
 * when it was posted, then refreshes the download menu items.
 */
package com.mivorio.dev236075.app245542;

/**
 * Replaces the "deleted" notice with the current status: playing, then paused, then whatever the
 * cache reports for the current file. Posted by the cache receiver 4.5 seconds after a delete.
 */
final class StatusResetTask implements Runnable {

    final Podcast3915_Episode$AudioCacheServiceReceiver receiver;

    StatusResetTask(final Podcast3915_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                // If the player is idle and no cacheService is bound, showStatus is never called
                // and the deleted notice stays on screen.
                receiver.episode.showStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentFile()));
            }
        } else if (receiver.episode.cacheService != null) {
            receiver.episode.showStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentFile()));
        }
        receiver.episode.updateDownloadMenuItems();
    }
}
