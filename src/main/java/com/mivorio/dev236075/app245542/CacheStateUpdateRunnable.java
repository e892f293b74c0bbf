package com.mivorio.dev236075.app245542;

/**
 * Updates the cache status display to reflect the current playback state of the episode.
 * Posted from the audio cache service receiver.
 */
final class CacheStateUpdateRunnable implements Runnable {
	
	final Podcast3918_Episode$AudioCacheServiceReceiver receiver;
			
	CacheStateUpdateRunnable(Podcast3918_Episode$AudioCacheServiceReceiver outer) {
		receiver = outer;
	}

	@Override
	public void run() {
	  if (receiver.episode.audioService != null) {
        // Play state updates for current item
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.setStatus(CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.setStatus(CacheStatus.PAUSED);
			} else {
						// Neither playing nor paused: use the state from the cache
						if (receiver.episode.audioCache != null) {
							receiver.episode.setStatus(receiver.episode.audioCache.getState(receiver.episode.getCurrentFile()));
						}
					}
        } else if (receiver.episode.audioCache != null) {
            receiver.episode.setStatus(receiver.episode.audioCache.getState(receiver.episode.getCurrentFile()));
        }
        
	  // The UI is refreshed even when neither service is available and no status was set.
	  receiver.episode.updateDownloadItems();
	}
}
