/*
 * Refreshes the Podcast3929 episode screen's status and download menu; a live PLAYING or PAUSED
 * state from the player takes priority over the cache service's recorded state for the current
 * URL.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeStateUpdater2 implements Runnable
{
	final Podcast3929_Episode$AudioCacheServiceReceiver receiver;
	
	EpisodeStateUpdater2(final Podcast3929_Episode$AudioCacheServiceReceiver paramAudioCacheServiceReceiver)
	{
		this.receiver = paramAudioCacheServiceReceiver;
	}
	
	public final void run()
	{
		// Cache state is used when the player is idle or unbound; with neither service bound, only
		// the menu is updated.
		if (this.receiver.episode.audioService != null) {
			if (this.receiver.episode.audioService.isPlaying()) {
				this.receiver.episode.showCacheStatus(CacheStatus.PLAYING);
			} else if (this.receiver.episode.audioService.isPaused()) {
				this.receiver.episode.showCacheStatus(CacheStatus.PAUSED);
			} else if (this.receiver.episode.audioCacheService != null) {
				this.receiver.episode.showCacheStatus(this.receiver.episode.audioCacheService.getState(this.receiver.episode.getCurrentUrl()));
			}
		} else if (this.receiver.episode.audioCacheService != null) {
			this.receiver.episode.showCacheStatus(this.receiver.episode.audioCacheService.getState(this.receiver.episode.getCurrentUrl()));
		}
		this.receiver.episode.updateDownloadMenu();
	}
}
