/*
 * Sets the status display for the receiver's episode. Live PLAYING or PAUSED states from the audio
 * service take priority; otherwise the cache service's stored state for the current URI is shown.
 * Menu visibility is then refreshed.
 */
package com.mivorio.dev236075.app245542;

final class ReceiverStateRunnable2 implements Runnable {
	final Podcast3895_Episode$AudioCacheServiceReceiver receiver;

	ReceiverStateRunnable2(final Podcast3895_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.showStatus(CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.showStatus(CacheStatus.PAUSED);
			} else if (receiver.episode.cacheService != null) {
				receiver.episode.showStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentUri()));
			}
		} else if (receiver.episode.cacheService != null) {
			receiver.episode.showStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentUri()));
		}
		// This refresh runs even when neither service is bound.
		receiver.episode.updateMenuVisibility();
	}
}
