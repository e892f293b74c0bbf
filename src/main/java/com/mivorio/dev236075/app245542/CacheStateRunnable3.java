package com.mivorio.dev236075.app245542;

/**
 * Recomputes the episode's displayed status, giving the player's state priority over the cache
 * status.
 */
final class CacheStateRunnable3 implements Runnable {
    final Podcast3899_Episode$AudioCacheServiceReceiver receiver;

    CacheStateRunnable3(Podcast3899_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            // A playing or paused player is shown as is; the cache status is used only when the
            // player is idle or absent.
            if (this.receiver.episode.audioService.isPlaying()) {
                Podcast3899_Episode.applyStatus(this.receiver.episode, CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                Podcast3899_Episode.applyStatus(this.receiver.episode, CacheStatus.PAUSED);
            } else if (this.receiver.episode.cacheService != null) {
                Podcast3899_Episode.applyStatus(this.receiver.episode, this.receiver.episode.cacheService.getStatus(this.receiver.episode.getItemUrl()));
            }
        } else if (this.receiver.episode.cacheService != null) {
            Podcast3899_Episode.applyStatus(this.receiver.episode, this.receiver.episode.cacheService.getStatus(this.receiver.episode.getItemUrl()));
        }
        // Menu items refresh in every case, even with no service bound.
        this.receiver.episode.updateMenuItems();
    }
}
