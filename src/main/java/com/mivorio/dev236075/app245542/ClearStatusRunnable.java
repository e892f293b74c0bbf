/*
 * Runs for Podcast3923_Episode's cache receiver and reads everything through receiver.episode.
 */
package com.mivorio.dev236075.app245542;

// Podcast3923_Episode's own ClearStatusRunnable, written on Podcast3917_Episode's PlaybackStateUpdater.
/**
 * Pushes the current playback state into the episode's status, then refreshes the download items.
 */
final class ClearStatusRunnable implements Runnable {
    final Podcast3923_Episode$AudioCacheServiceReceiver receiver;

    ClearStatusRunnable(Podcast3923_Episode$AudioCacheServiceReceiver receiver2) {
        this.receiver = receiver2;
    }

    @Override
    public final void run() {
        // Order of precedence: playing, then paused, then the cache's stored state for the current
        // file. A player that is neither playing nor paused, with no cache bound, leaves the
        // status unchanged.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                CacheStatus cachedState = receiver.episode.audioCache.getState(receiver.episode.getCurrentFileUri());
                receiver.episode.setStatus(cachedState);
            }
        } else if (receiver.episode.audioCache != null) {
            CacheStatus cachedState = receiver.episode.audioCache.getState(receiver.episode.getCurrentFileUri());
            receiver.episode.setStatus(cachedState);
        }
        // Runs on every path, including the one that sets no status.
        receiver.episode.updateMenuVisibility();
    }
}
