/*
 * Refreshes the episode's status text and download menu items. Live playback state wins when the
 * audio service is playing or paused; otherwise the cache service's stored status for the current
 * file URL is shown.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeCacheStateUpdater implements Runnable {
    final Podcast3909_Episode$AudioCacheServiceReceiver receiver;
    
    EpisodeCacheStateUpdater(Podcast3909_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast3909_Episode.setStatusTextStatic(receiver.episode, CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast3909_Episode.setStatusTextStatic(receiver.episode, CacheStatus.PAUSED);
            } else {
                // Any case other than playing or paused, including having no audio service, falls
                // back to the cache status. With no cache service the text is left unchanged, but
                // the menu items are still updated.
                if (receiver.episode.cacheService != null) {
                    String url = receiver.episode.getCurrentFileUrl();
                    CacheStatus cache = receiver.episode.cacheService.getStatus(
                            url);
                    Podcast3909_Episode.setStatusTextStatic(receiver.episode, cache);
                }
            }
        } else {
            if (receiver.episode.cacheService != null) {
                String url = receiver.episode.getCurrentFileUrl();
                CacheStatus cache = receiver.episode.cacheService.getStatus(url);
                Podcast3909_Episode.setStatusTextStatic(receiver.episode, cache);
            }
        }

        receiver.episode.updateDownloadMenuItems();
    }
}
