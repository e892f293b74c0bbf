package com.mivorio.dev236075.app245542;

/**
 * Refreshes the episode screen's status indicator and download menu. Playback state wins: a
 * playing or paused player is shown directly; otherwise the cache's state for the current URI is
 * shown if the cache service is bound. When neither applies nothing is shown, but the menu is
 * still updated.
 */
final class CacheStateUpdater implements Runnable {
    final com.mivorio.dev236075.app245542.Podcast3916_Episode$AudioCacheServiceReceiver receiver;

    CacheStateUpdater(com.mivorio.dev236075.app245542.Podcast3916_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (this.receiver.episode.audioCache != null) {
                this.receiver.episode.showStatus(this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            this.receiver.episode.showStatus(this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentUri()));
        }
        this.receiver.episode.updateDownloadMenu();
    }
}
