package com.mivorio.dev236075.app245542;

/**
 * Posted by the episode's cache-service receiver to set the episode's playback status from the
 * live player or, failing that, from the cache. The status comes from the audio service while it
 * plays or pauses, and otherwise from the cached state of the current file. If neither source is
 * available, the status is left alone. Menu items are refreshed in every case.
 */
final class EpisodeStateRunnable implements Runnable {
	final Podcast3934_Episode$AudioCacheServiceReceiver receiver;

	EpisodeStateRunnable(Podcast3934_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.applyPlaybackStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.applyPlaybackStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                // With the service idle, the cache's stored state for the current file decides the
                // status; no cache service means no change.
                receiver.episode.applyPlaybackStatus(receiver.episode.audioCache.getState(receiver.episode.getCurrentFile()));
            }
        } else if (receiver.episode.audioCache != null) {
            receiver.episode.applyPlaybackStatus(receiver.episode.audioCache.getState(receiver.episode.getCurrentFile()));
        }

        receiver.episode.updateMenuItems();
	}
}
