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
                this.receiver.episode.setCacheStatus(CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setCacheStatus(CacheStatus.PAUSED);
            } else {
                if (this.receiver.episode.audioCacheService != null) {
                    final CacheStatus status = this.receiver.episode.audioCacheService.getState(this.receiver.episode.getEpisodeKey());
                    this.receiver.episode.setCacheStatus(status);
                }
            }
        } else {
            if (this.receiver.episode.audioCacheService != null) {
                final CacheStatus status = this.receiver.episode.audioCacheService.getState(this.receiver.episode.getEpisodeKey());
                this.receiver.episode.setCacheStatus(status);
            }
        }
        this.receiver.episode.updateCacheViews();
    }
}
