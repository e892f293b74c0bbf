package com.mivorio.dev236075.app245542;

/**
 * Refreshes the episode's displayed cache status. Live player state takes precedence over the
 * stored cache state.
 */
final class ReceiverStateRunnable2 implements Runnable {
	final Podcast3895_Episode$AudioCacheServiceReceiver receiver;

	ReceiverStateRunnable2(final Podcast3895_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				Podcast3895_Episode.applyCacheStatus(receiver.episode, CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				Podcast3895_Episode.applyCacheStatus(receiver.episode, CacheStatus.PAUSED);
			} else if (receiver.episode.cacheService != null) {
				Podcast3895_Episode.applyCacheStatus(receiver.episode, receiver.episode.cacheService.getState(receiver.episode.getCurrentUri()));
			}
		} else if (receiver.episode.cacheService != null) {
			Podcast3895_Episode.applyCacheStatus(receiver.episode, receiver.episode.cacheService.getState(receiver.episode.getCurrentUri()));
		}
		receiver.episode.updateMenuVisibility();
	}
}
