package com.mivorio.dev236075.app245542;

/**
 * Pushes the current playback state into the episode's status, then refreshes the download items.
 */
final class PlaybackStateUpdater implements Runnable {
    final Podcast3917_Episode$AudioCacheServiceReceiver receiver;

    PlaybackStateUpdater(Podcast3917_Episode$AudioCacheServiceReceiver receiver2) {
        this.receiver = receiver2;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast3917_Episode.applyCacheStatus(receiver.episode, CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast3917_Episode.applyCacheStatus(receiver.episode, CacheStatus.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                CacheStatus cachedState = receiver.episode.cacheService.getState(receiver.episode.getCurrentFileUrl());
                Podcast3917_Episode.applyCacheStatus(receiver.episode, cachedState);
            }
        } else if (receiver.episode.cacheService != null) {
            CacheStatus cachedState = receiver.episode.cacheService.getState(receiver.episode.getCurrentFileUrl());
            Podcast3917_Episode.applyCacheStatus(receiver.episode, cachedState);
        }
        receiver.episode.updateDownloadItems();
    }
}
