/*
 * Refreshes the episode screen's status from the bound services when run: the player's playing or
 * paused state wins over the cache record, and the menu is updated afterward.
 */
package com.mivorio.dev236075.app245542;

final class AudioCacheStateRunnable implements Runnable {
    final Podcast3924_Episode$AudioCacheServiceReceiver receiver;

    AudioCacheStateRunnable(Podcast3924_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // The cache service reports the state for the current URL only when the player is neither
        // playing nor paused, or is unbound. With neither service bound, no status is set, but the
        // menu still updates.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                receiver.episode.showStatus(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentUrl()));
            }
        } else if (receiver.episode.audioCacheService != null) {
            receiver.episode.showStatus(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentUrl()));
        }
        receiver.episode.updateMenuItems();
    }
}
