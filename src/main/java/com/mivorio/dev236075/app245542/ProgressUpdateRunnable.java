package com.mivorio.dev236075.app245542;

/**
 * Runnable for updating playback progress in the seek bar and time display.
 * Posts itself to the seek bar for periodic updates every second.
 */
	final class ProgressUpdateRunnable implements Runnable {
		
		final Podcast3918_Episode episode;
		
		ProgressUpdateRunnable(Podcast3918_Episode episode) {
			this.episode = episode;
		}
		
		@Override
		public void run() {
			// While neither playing nor paused nothing is updated and the loop ends.
			if (episode.seekBar != null && episode.audioService != null &&
					(episode.audioService.isPlaying() || episode.audioService.isPaused())) {
				
				boolean isSamePlaylist = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
				boolean isCurrentItem = isSamePlaylist && episode.audioService.getCurrentIndex() == episode.currentIndex;
				
				if (isCurrentItem) {
					int position =episode. audioService.getPosition();
					// Zero or negative positions reset the bar and show 0:00.
					if (position > 0) {
						// Update seekbar progress
						episode.seekBar.setProgress(position);
						
						// Update time label
						episode.setCurrentTime(TimeFormatter.format(position));
					} else {
						// No position yet
						episode.seekBar.setProgress(0);
						episode.setCurrentTime("0:00");
					}
					
				} 
				
				// Reposts even when another item is current; when paused the loop stops and must
				// be posted again.
				if (episode.audioService.isPlaying()) {
					// Only post next update if still playing
					episode.seekBar.postDelayed(episode.progressUpdateRunnable, 1000);
				}
			}
		}
	}
