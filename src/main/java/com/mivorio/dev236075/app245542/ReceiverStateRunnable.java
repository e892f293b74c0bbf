/*
 * Sets the episode's status text from the episode the receiver holds. It shows PLAYING or PAUSED
 * from the playback service, otherwise the cache's state for the current URI, and then refreshes
 * the menu items.
 */
package com.mivorio.dev236075.app245542;

final class ReceiverStateRunnable implements Runnable {
    final Podcast3936_Episode$AudioCacheServiceReceiver receiver;

    ReceiverStateRunnable(Podcast3936_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setStatusText(CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setStatusText(CacheStatus.PAUSED);
            } else if (this.receiver.episode.audioCache != null) {
                this.receiver.episode.setStatusText(this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            this.receiver.episode.setStatusText(this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentUri()));
        }
        // Runs on every call, even when no status was set.
        this.receiver.episode.updateMenuItems();
    }
}
