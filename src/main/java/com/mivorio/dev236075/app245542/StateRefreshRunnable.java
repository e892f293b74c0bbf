/*
 * Sets the episode's shown status from live playback when possible and from the cache otherwise,
 * then refreshes the menu items.
 */
package com.mivorio.dev236075.app245542;

final class StateRefreshRunnable implements Runnable {

    StateRefreshRunnable(Podcast3893_Episode$AudioCacheServiceReceiver parent) {
        this.receiver = parent;
    }

    @Override
    public final void run() {
        // Live state wins: playing gives PLAYING and paused gives PAUSED. The cache state for the
        // current file is used only when the service is neither.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                CacheStatus status = receiver.episode.cacheService.getState(receiver.episode.getCurrentFile());
                receiver.episode.setStatus(status);
            }
        } else if (receiver.episode.cacheService != null) {
            CacheStatus status = receiver.episode.cacheService.getState(receiver.episode.getCurrentFile());
            receiver.episode.setStatus(status);
        }
        receiver.episode.updateMenuItems();
    }

    final Podcast3893_Episode$AudioCacheServiceReceiver receiver;
}
