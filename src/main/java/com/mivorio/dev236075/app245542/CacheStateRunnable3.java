/*
 * Picks one status to display for the episode's current track and then refreshes the menu items,
 * reading the audio and cache services through the receiver's episode and tolerating either being
 * unbound.
 */
package com.mivorio.dev236075.app245542;

final class CacheStateRunnable3 implements Runnable {
    final Podcast3899_Episode$AudioCacheServiceReceiver receiver;

    CacheStateRunnable3(Podcast3899_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        // Player state wins over the cache: playing shows PLAYING, paused shows PAUSED, and only
        // an idle player falls back to the cache's stored status for the current URL; an idle
        // player with no cache service shows nothing.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (this.receiver.episode.cacheService != null) {
                this.receiver.episode.showStatus(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUrl()));
            }
        } else if (this.receiver.episode.cacheService != null) {
            this.receiver.episode.showStatus(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUrl()));
        }
        // Runs in every branch, including when neither service is bound.
        this.receiver.episode.updateMenuItems();
    }
}
