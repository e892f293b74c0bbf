/*
 * Refreshes the episode screen's status display and download menu through the receiver's episode
 * reference.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeStateSyncRunnable implements Runnable {
    private final Podcast3937_Episode$AudioCacheServiceReceiver receiver;

    EpisodeStateSyncRunnable(Podcast3937_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Live player state wins: PLAYING or PAUSED comes from the service. Otherwise the cache's
        // stored status for the current file is used. With neither source, the status is
        // unchanged, but the menu still updates.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                receiver.episode.showStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFileUri()));
            }
        } else if (receiver.episode.audioCache != null) {
            receiver.episode.showStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFileUri()));
        }
        receiver.episode.updateDownloadMenuItems();
    }
}
