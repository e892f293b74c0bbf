/*
 * Sets a Podcast3928 episode's displayed status, reaching the episode through its receiver, and
 * then updates the menu items. It uses PLAYING or PAUSED from the playback service when that is
 * the service's state, and otherwise the cache service's state for the current file. With neither
 * service available the status is left unchanged, but the menu is still updated.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeStateRefresher implements Runnable {
    final Podcast3928_Episode$AudioCacheServiceReceiver receiver;

    EpisodeStateRefresher(Podcast3928_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.updateStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.updateStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                receiver.episode.updateStatus(receiver.episode.audioCache.getState(receiver.episode.getCurrentFile()));
            }
        } else if (receiver.episode.audioCache != null) {
            receiver.episode.updateStatus(receiver.episode.audioCache.getState(receiver.episode.getCurrentFile()));
        }
        receiver.episode.updateMenuItems();
    }
}
