/*
 * Runs for Podcast3921_Episode's cache receiver and sets the status through the episode class's
 * static displayStatus helper.
 */
package com.mivorio.dev236075.app245542;

// Podcast3921_Episode's own ClearStatusTask, written on Podcast3917_Episode's PlaybackStateUpdater.
/**
 * Pushes the current playback state into the episode's status, then refreshes the download items.
 */
final class ClearStatusTask implements Runnable {
    final Podcast3921_Episode$AudioCacheServiceReceiver receiver;

    ClearStatusTask(Podcast3921_Episode$AudioCacheServiceReceiver receiver2) {
        this.receiver = receiver2;
    }

    @Override
    public final void run() {
        // Order of precedence: playing, then paused, then the cache's stored state for the current
        // URI. A player that is neither playing nor paused, with no cache bound, leaves the status
        // unchanged.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast3921_Episode.displayStatus(receiver.episode, CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast3921_Episode.displayStatus(receiver.episode, CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                CacheStatus cachedState = receiver.episode.audioCache.getState(receiver.episode.getCurrentUri());
                Podcast3921_Episode.displayStatus(receiver.episode, cachedState);
            }
        } else if (receiver.episode.audioCache != null) {
            CacheStatus cachedState = receiver.episode.audioCache.getState(receiver.episode.getCurrentUri());
            Podcast3921_Episode.displayStatus(receiver.episode, cachedState);
        }
        // Runs on every path, including the one that sets no status.
        receiver.episode.updateDownloadMenu();
    }
}
