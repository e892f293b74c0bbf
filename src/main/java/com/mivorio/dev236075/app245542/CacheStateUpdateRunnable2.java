/*
 * Recomputes the episode screen's status and menu items from the bound services, with playback
 * taking priority: PLAYING or PAUSED comes from the audio service when it reports either.
 * Otherwise the cache service's stored status for the current file is used. If neither service is
 * bound the status is left as it was, and updateMenuItems runs in every case.
 */
package com.mivorio.dev236075.app245542;

final class CacheStateUpdateRunnable2
implements Runnable {
    final Podcast3912_Episode$AudioCacheServiceReceiver receiver;

    CacheStateUpdateRunnable2(Podcast3912_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setStatusState(CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setStatusState(CacheStatus.PAUSED);
            } else if (this.receiver.episode.cacheService != null) {
                this.receiver.episode.setStatusState(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentFile()));
            }
        } else if (this.receiver.episode.cacheService != null) {
            this.receiver.episode.setStatusState(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentFile()));
        }
        this.receiver.episode.updateMenuItems();
    }
}
