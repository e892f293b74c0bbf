package com.mivorio.dev236075.app245542;

final class CacheStateRunnable implements Runnable {

    /** Parent receiver. */
    final Podcast3926_Episode$AudioCacheServiceReceiver receiver;

    /**
     * Constructor.
     *
     * @param receiver    AudioCacheServiceReceiver server receiver.
     */
    CacheStateRunnable(final Podcast3926_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Check for currently-playing status.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast3926_Episode.setCacheStatus(receiver.episode, CacheStatus.PLAYING);
            }
            else if (receiver.episode.audioService.isPaused()) {
                Podcast3926_Episode.setCacheStatus(receiver.episode, CacheStatus.PAUSED);
            }
            else {
                // Update cached item state.
                if (receiver.episode.cacheService != null) {
                    Podcast3926_Episode.setCacheStatus(receiver.episode, receiver.episode.cacheService
                        .getState(receiver.episode.getEpisodeKey()));
                }
            }
        }
        else {
            if (receiver.episode.cacheService != null) {
                Podcast3926_Episode.setCacheStatus(receiver.episode, receiver.episode.cacheService
                    .getState(receiver.episode.getEpisodeKey()));
            }
        }
        receiver.episode.refreshCacheState();
    }
}
