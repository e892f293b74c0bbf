/*
 * Refreshes the episode screen's status display and download menu items through the receiver's
 * activity. The player's live state wins: PLAYING while it plays, PAUSED while it is paused, and
 * otherwise the cache's state for the current URI. Without a player, only the cache state is used.
 * If no state applies, the status stays as it was.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeCacheReceiverRunnable implements Runnable {
    EpisodeCacheReceiverRunnable(final Podcast3907_Episode$AudioCacheServiceReceiver cache_receiver) {
        this.receiver = cache_receiver;
    }

    @Override
    public final void run() {
        if (this.receiver.activity.audioService != null) {
            if (this.receiver.activity.audioService.isPlaying()) {
                this.receiver.activity.showStatus(CacheStatus.PLAYING);
            } else {
                if (this.receiver.activity.audioService.isPaused()) {
                    this.receiver.activity.showStatus(CacheStatus.PAUSED);
                } else {
                    if (this.receiver.activity.audioCache != null) {
                        this.receiver.activity.showStatus(this.receiver.activity.audioCache.getState(this.receiver.activity.getCurrentUri()));
                    }
                }
            }
        } else {
            if (this.receiver.activity.audioCache != null) {
                this.receiver.activity.showStatus(this.receiver.activity.audioCache.getState(this.receiver.activity.getCurrentUri()));
            }
        }

        // Runs on every path, even when no status was shown.
        this.receiver.activity.updateDownloadMenuItems();
    }

    final Podcast3907_Episode$AudioCacheServiceReceiver receiver;
}
