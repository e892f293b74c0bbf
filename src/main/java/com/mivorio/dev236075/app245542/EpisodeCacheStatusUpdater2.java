/*
 * Runnable for Podcast3898_Episode's cache receiver. It recomputes the status text and menu
 * visibility from the bound services, reading everything through the receiver's episode.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeCacheStatusUpdater2 implements Runnable {

	/**
	 * Only the receiver's episode field is used; nothing else of the receiver is read.
	 */
	final Podcast3898_Episode$AudioCacheServiceReceiver receiver;

	EpisodeCacheStatusUpdater2(Podcast3898_Episode$AudioCacheServiceReceiver r) {
		receiver = r;
	}

	@Override
	public void run() {
		// Live player state wins: PLAYING or PAUSED come from the player; otherwise the stored
		// cache state for the current URI is used.
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.updateStatusText(CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.updateStatusText(CacheStatus.PAUSED);
			} else if (receiver.episode.audioCache != null) {
				// With the service bound but neither playing nor paused, the cache's state for
				// getCurrentUri is shown. If the cache is also unbound, the text stays as it is.
				receiver.episode
						.updateStatusText(receiver.episode.audioCache
								.getState(receiver.episode.getCurrentUri()));
			}
		} else if (receiver.episode.audioCache != null) {
			receiver.episode
					.updateStatusText(receiver.episode.audioCache
							.getState(receiver.episode.getCurrentUri()));
		}

		// Menu visibility is refreshed even when neither service is bound.
		receiver.episode.updateMenuItemVisibility();
	}

}
