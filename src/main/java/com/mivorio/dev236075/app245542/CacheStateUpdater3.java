/*
 * Refreshes the episode screen's status display, then its options menu. The audio service's live
 * state comes first: playing or paused is shown directly. Otherwise, or when no audio service is
 * bound, the state that the cache service stored for the current URI is shown. With neither
 * service bound, no status is displayed.
 */
package com.mivorio.dev236075.app245542;

final class CacheStateUpdater3 implements Runnable {
    CacheStateUpdater3(Podcast3902_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                Podcast3902_Episode.displayStatus(this.receiver.episode, CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                Podcast3902_Episode.displayStatus(this.receiver.episode, CacheStatus.PAUSED);
            } else if (this.receiver.episode.audioCacheService != null) {
                Podcast3902_Episode.displayStatus(this.receiver.episode, this.receiver.episode.audioCacheService.getState(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.audioCacheService != null) {
            Podcast3902_Episode.displayStatus(this.receiver.episode, this.receiver.episode.audioCacheService.getState(this.receiver.episode.getCurrentUri()));
        }
        // The menu is updated in every case, even when no status was shown.
        this.receiver.episode.updateOptionsMenu();
    }

    final Podcast3902_Episode$AudioCacheServiceReceiver receiver;
}
