/*
 * Updates the episode screen's status and menu from the freshest source: a live PLAYING or PAUSED
 * state from the player wins, otherwise the cache service's recorded state for the current URL is
 * shown.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeCacheStateRunnable implements Runnable
{
	final Podcast3930_Episode$AudioCacheServiceReceiver receiver;
	
	EpisodeCacheStateRunnable(final Podcast3930_Episode$AudioCacheServiceReceiver paramAudioCacheServiceReceiver)
	{
		this.receiver = paramAudioCacheServiceReceiver;
	}
	
	public final void run()
	{
		// The cache state is used when the player is bound but idle, or not bound at all; with
		// neither service bound, the status stays as it was.
		if (this.receiver.activity.audioService != null) {
			if (this.receiver.activity.audioService.isPlaying()) {
				this.receiver.activity.updateStatus(CacheStatus.PLAYING);
			} else if (this.receiver.activity.audioService.isPaused()) {
				this.receiver.activity.updateStatus(CacheStatus.PAUSED);
			} else if (this.receiver.activity.cacheService != null) {
				this.receiver.activity.updateStatus(this.receiver.activity.cacheService.getState(this.receiver.activity.getCurrentUrl()));
			}
		} else if (this.receiver.activity.cacheService != null) {
			this.receiver.activity.updateStatus(this.receiver.activity.cacheService.getState(this.receiver.activity.getCurrentUrl()));
		}
		// Menu items are refreshed on every run.
		this.receiver.activity.updateMenuItems();
	}
}
