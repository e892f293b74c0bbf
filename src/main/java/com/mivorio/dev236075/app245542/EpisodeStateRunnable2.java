/*
 * Runs on behalf of the cache service receiver and sets the episode screen's playback status. Live
 * player state comes first: playing or paused come from the audio service, and otherwise the cache
 * service's state for the current file is used. Menu items are refreshed on every run.
 */
package com.mivorio.dev236075.app245542;

/**
 * Updates the playback UI when cache status changes.
 */
final class EpisodeStateRunnable2 implements Runnable {

    final Podcast3914_Episode$AudioCacheServiceReceiver receiver;

    /**
     * @param receiver the cache service receiver
     */
    EpisodeStateRunnable2(final Podcast3914_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setPlaybackStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setPlaybackStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                receiver.episode.setPlaybackStatus(
                    receiver.episode.audioCacheService.getState(
                    receiver.episode.getCurrentFile())
                );
            }
        } else if (receiver.episode.audioCacheService != null) {
            // Without a player, the cached state is the only source of status.
            receiver.episode.setPlaybackStatus(receiver.episode.audioCacheService.getState(
            receiver.episode.getCurrentFile()));
        }

        receiver.episode.updateMenuItems();
    }
}
