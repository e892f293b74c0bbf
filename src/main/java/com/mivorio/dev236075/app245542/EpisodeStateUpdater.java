/*
 * Refreshes the episode status display through the receiver's episode. A playing or paused player
 * takes precedence; otherwise the cache's recorded state for the current file is shown. The menu
 * is updated in every case.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeStateUpdater implements Runnable {
    final Podcast3927_Episode$AudioCacheServiceReceiver receiver;

    EpisodeStateUpdater(Podcast3927_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if(this.receiver.episode.audioService != null) {
            if(this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if(this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if(this.receiver.episode.audioCache != null) {
                this.receiver.episode.showStatus(this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentFile()));
            }
        } else if(this.receiver.episode.audioCache != null) {
            this.receiver.episode.showStatus(this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentFile()));
        }

        this.receiver.episode.updateMenuItems();
    }
}
