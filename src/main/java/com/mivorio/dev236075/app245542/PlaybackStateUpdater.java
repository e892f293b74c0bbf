/*
 * Sets the episode's status text from the most specific source available, then updates its
 * download items. A playing or paused audio service wins. Otherwise the state the cache service
 * holds for the current file is shown, including when the audio service is bound but idle. With
 * neither service, only the download items are updated.
 */
package com.mivorio.dev236075.app245542;

final class PlaybackStateUpdater implements Runnable {
    final Podcast3917_Episode$AudioCacheServiceReceiver receiver;

    PlaybackStateUpdater(Podcast3917_Episode$AudioCacheServiceReceiver receiver2) {
        this.receiver = receiver2;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatusText(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatusText(CacheStatus.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                CacheStatus cachedState = receiver.episode.cacheService.getState(receiver.episode.getCurrentFileUrl());
                receiver.episode.setStatusText(cachedState);
            }
        } else if (receiver.episode.cacheService != null) {
            CacheStatus cachedState = receiver.episode.cacheService.getState(receiver.episode.getCurrentFileUrl());
            receiver.episode.setStatusText(cachedState);
        }
        receiver.episode.updateDownloadItems();
    }
}
