/*
 * Refreshes the episode's status label and menu items: a playing or paused audio service decides
 * the status, and otherwise the cache's stored status for the current URI is shown.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeStateUpdater3 implements Runnable {
    final Podcast3905_Episode$AudioCacheServiceReceiver receiver;

    EpisodeStateUpdater3(Podcast3905_Episode$AudioCacheServiceReceiver r) {
        this.receiver = r;
    }

    @Override
    public final void run() {
        // Live player state takes precedence over the cached status; if the status cannot be
        // determined, only the menu items are refreshed.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast3905_Episode.showStatus(this.receiver.episode, CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast3905_Episode.showStatus(this.receiver.episode, CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                Podcast3905_Episode.showStatus(this.receiver.episode, receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            Podcast3905_Episode.showStatus(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
        }
        this.receiver.episode.updateMenuItems();
    }
}
