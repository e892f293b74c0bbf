/*
 * Sets the episode screen's status text, reached through the receiver's episode field. The
 * player's playing or paused state wins first; otherwise the cache service's stored state for the
 * current file URL is used. The download items are refreshed on every run, even when neither
 * service is bound.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeStateUpdater4 implements Runnable {

    final Podcast3906_Episode$AudioCacheServiceReceiver receiver;

    EpisodeStateUpdater4(
        Podcast3906_Episode$AudioCacheServiceReceiver ref) {
        receiver = ref;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode
                .updateStatusText(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode
                .updateStatusText(CacheStatus.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                // A bound but idle player falls through to the cache state, just as when no player
                // is bound.
                receiver.episode.updateStatusText(
                    receiver.episode.cacheService
                    .getState(receiver.episode
                              .getCurrentFileUrl()));
            }
        } else if (receiver.episode.cacheService != null) {
            receiver.episode.updateStatusText(
                receiver.episode.cacheService
                .getState(receiver.episode
                          .getCurrentFileUrl()));
        }
        receiver.episode.updateDownloadItems();
    }

}
