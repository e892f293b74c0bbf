/*
 * Refreshes the status display of the receiver's episode. Player state comes first: playing shows
 * PLAYING and paused shows PAUSED. Otherwise the cache's state for the current URL is shown.
 * Download menu items are refreshed on every run.
 */
package com.mivorio.dev236075.app245542;

final class PlaybackStateUpdater2 implements Runnable {
	final Podcast3932_Episode$AudioCacheServiceReceiver	receiver;
	
	PlaybackStateUpdater2(final Podcast3932_Episode$AudioCacheServiceReceiver inReceiver) {
		receiver = inReceiver;
	}
	
	@Override
	public void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.showStatus(CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.showStatus(CacheStatus.PAUSED);
			} else if (receiver.episode.audioCache != null){
				receiver.episode.showStatus(receiver.episode.audioCache.getState(receiver.episode.getCurrentUrl()));
			}
		} else if (receiver.episode.audioCache != null) {
			receiver.episode.showStatus(receiver.episode.audioCache.getState(receiver.episode.getCurrentUrl()));
		}
		receiver.episode.updateDownloadItems();
	}
}
