/*
 * Refreshes the episode's status display from the services. A playing or paused audio service
 * takes precedence; otherwise the cache's stored state for the current track URI is shown.
 */
package com.mivorio.dev236075.app245542;

final class Podcast3925_EpisodeCacheUpdateRunnable implements Runnable {

	final Podcast3925_Episode$AudioCacheServiceReceiver receiver;
	
	Podcast3925_EpisodeCacheUpdateRunnable(Podcast3925_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public final void run() {
		if (null != this.receiver.activity.audioService) {
			if (this.receiver.activity.audioService.isPlaying()) {
				this.receiver.activity.showStatus(CacheStatus.PLAYING);
			} else if (this.receiver.activity.audioService.isPaused()) {
				this.receiver.activity.showStatus(CacheStatus.PAUSED);
			} else if (null != this.receiver.activity.audioCache) {
				this.receiver.activity.showStatus(this.receiver.activity.audioCache.getState(
					this.receiver.activity.getTrackUri()));
			}
		} else if (null != this.receiver.activity.audioCache) {
			this.receiver.activity.showStatus(this.receiver.activity.audioCache.getState(
				this.receiver.activity.getTrackUri()));
		}
		// Menu items are refreshed even when neither service is bound.
		this.receiver.activity.updateMenuItems();
	}

}
