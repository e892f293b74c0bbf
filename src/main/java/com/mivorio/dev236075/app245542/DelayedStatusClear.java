/*
 * Runs for Podcast3920_Episode's cache receiver and reads its state through receiver.episode.
 */
package com.mivorio.dev236075.app245542;

// Podcast3920_Episode's own DelayedStatusClear, written on Podcast3917_Episode's PlaybackStateUpdater.
/**
 * Pushes the current playback state into the episode's status, then refreshes the download items.
 */
final class DelayedStatusClear implements Runnable {
    final Podcast3920_Episode$AudioCacheServiceReceiver receiver;

    DelayedStatusClear(Podcast3920_Episode$AudioCacheServiceReceiver receiver2) {
        this.receiver = receiver2;
    }

    @Override
    public final void run() {
        // Order of precedence: playing, then paused, then the cache service's stored state for the
        // current file URL. A player that is neither playing nor paused, with no cache service,
        // leaves the text unchanged.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.updateStatusText(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.updateStatusText(CacheStatus.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                CacheStatus cachedState = receiver.episode.cacheService.getState(receiver.episode.getCurrentFileUrl());
                receiver.episode.updateStatusText(cachedState);
            }
        } else if (receiver.episode.cacheService != null) {
            CacheStatus cachedState = receiver.episode.cacheService.getState(receiver.episode.getCurrentFileUrl());
            receiver.episode.updateStatusText(cachedState);
        }
        // Runs on every path, including the one that sets no text.
        receiver.episode.updateDownloadMenuItems();
    }
}
