/*
 * Updates an episode screen's cache status from the receiver's episode. A service that is playing
 * or paused decides the status; otherwise the state the audio cache holds for the current URI is
 * shown. Download menu items are updated in every case, even when neither the service nor the
 * cache is bound.
 */
package com.mivorio.dev236075.app245542;

final class CacheStateSyncRunnable implements Runnable {
    final Podcast3919_Episode$AudioCacheServiceReceiver receiver;

    CacheStateSyncRunnable(final Podcast3919_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.showCacheStatus(CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.showCacheStatus(CacheStatus.PAUSED);
            } else {
                // A bound service that is neither playing nor paused falls back to the cache, the
                // same as having no service.
                if (this.receiver.episode.audioCache != null) {
                    final CacheStatus status = this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentUri());
                    this.receiver.episode.showCacheStatus(status);
                }
            }
        } else {
            if (this.receiver.episode.audioCache != null) {
                final CacheStatus status = this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentUri());
                this.receiver.episode.showCacheStatus(status);
            }
        }
        this.receiver.episode.updateDownloadMenuItems();
    }
}
