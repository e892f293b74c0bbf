package com.mivorio.dev236075.app245542;

/**
 * Recomputes the episode's displayed cache status. A live playing or paused state takes precedence
 * over the cache's stored state. Menu items are always refreshed.
 */
final class StateRefreshRunnable implements Runnable {

    StateRefreshRunnable(Podcast3893_Episode$AudioCacheServiceReceiver parent) {
        this.receiver = parent;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast3893_Episode.access$3200(receiver.episode, CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast3893_Episode.access$3200(receiver.episode, CacheStatus.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                CacheStatus status = receiver.episode.cacheService.getState(receiver.episode.getCurrentFile());
                Podcast3893_Episode.access$3200(receiver.episode, status);
            }
        } else if (receiver.episode.cacheService != null) {
            CacheStatus status = receiver.episode.cacheService.getState(receiver.episode.getCurrentFile());
            Podcast3893_Episode.access$3200(receiver.episode, status);
        }
        receiver.episode.updateMenuItems();
    }

    final Podcast3893_Episode$AudioCacheServiceReceiver receiver;
}
