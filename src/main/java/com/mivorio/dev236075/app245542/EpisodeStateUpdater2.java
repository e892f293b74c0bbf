package com.mivorio.dev236075.app245542;

/**
 * Refreshes the episode screen's status from live playback first, and falls back to the cache
 * service's stored state for the current URL.
 */
final class EpisodeStateUpdater2 implements Runnable
{
	final Podcast3929_Episode$AudioCacheServiceReceiver receiver;
	
	EpisodeStateUpdater2(final Podcast3929_Episode$AudioCacheServiceReceiver paramAudioCacheServiceReceiver)
	{
		this.receiver = paramAudioCacheServiceReceiver;
	}
	
	public final void run()
	{
		// Playing or paused wins over the stored state. With no usable state the status stays as
		// it is, but the menu is still refreshed.
		if (this.receiver.activity.audioService != null) {
			if (this.receiver.activity.audioService.isPlaying()) {
				Podcast3929_Episode.updateStatus(this.receiver.activity, CacheStatus.PLAYING);
			} else if (this.receiver.activity.audioService.isPaused()) {
				Podcast3929_Episode.updateStatus(this.receiver.activity, CacheStatus.PAUSED);
			} else if (this.receiver.activity.cacheService != null) {
				Podcast3929_Episode.updateStatus(this.receiver.activity, this.receiver.activity.cacheService.getState(this.receiver.activity.getCurrentUrl()));
			}
		} else if (this.receiver.activity.cacheService != null) {
			Podcast3929_Episode.updateStatus(this.receiver.activity, this.receiver.activity.cacheService.getState(this.receiver.activity.getCurrentUrl()));
		}
		this.receiver.activity.updateMenuItems();
	}
}
