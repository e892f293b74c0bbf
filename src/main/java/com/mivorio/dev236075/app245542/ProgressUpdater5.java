/*
 * Moves the Podcast3934 seek bar and time text to the audio service's current position. It reposts
 * refreshRunnable every 1000 ms while playing, so updates stop once playback stops or pauses.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdater5 implements Runnable {
	final Podcast3934 podcast;

	ProgressUpdater5(Podcast3934 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				final
				int currentPosition = podcast.audioService.getCurrentPosition();
				// A position of -1 is still passed to the seek bar, but the time text reads "0:00"
				// instead of a formatted value.
				if (currentPosition != -1) {
					podcast.seekBar.setProgress(currentPosition);
					podcast.setCurrentTimeText(Podcast3934.formatTime(currentPosition));
				} else {
					podcast.seekBar.setProgress(currentPosition);
					podcast.setCurrentTimeText("0:00");
				}

				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
				}
			}
		}
	}
}
