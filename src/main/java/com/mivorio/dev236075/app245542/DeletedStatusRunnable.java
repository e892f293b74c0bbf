/*
 * Refreshes the Podcast3901_Episode status from the player state or, failing that, from the cache,
 * then updates the menu items.
 */
package com.mivorio.dev236075.app245542;

final class DeletedStatusRunnable implements Runnable {
    final Podcast3901_Episode$AudioCacheServiceReceiver receiver;

    DeletedStatusRunnable(final Podcast3901_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Order of precedence: playing, then paused, then the cache's stored state for the current
        // URI. A player that is neither playing nor paused, with no cache bound, leaves the status
        // unchanged.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setStatusText(CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setStatusText(CacheStatus.PAUSED);
            } else {
                if (this.receiver.episode.audioCache != null) {
                    final CacheStatus status = this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentUri());
                    this.receiver.episode.setStatusText(status);
                }
            }
        } else {
            // With no player, the cache state is the only source.
            if (this.receiver.episode.audioCache != null) {
                final CacheStatus status = this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentUri());
                this.receiver.episode.setStatusText(status);
            }
        }
        // Runs on every path, including the one that sets no status.
        this.receiver.episode.updateMenuItems();
    }
}
