/*
 * Runnable that moves the seek bar to the service's position and updates the elapsed time. It
 * reposts itself through progressRunnable every 1000 ms while playing, so the loop ends once
 * playback stops.
 */
package com.mivorio.dev236075.app245542;

final class Podcast3898ProgressUpdater implements Runnable {

	final Podcast3898 podcast;

	Podcast3898ProgressUpdater(Podcast3898 p) {
		podcast = p;
	}

	@Override
	public void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int playerProgress = podcast.audioService.getPosition();

				// A position of -1 is still passed to the seek bar, but the elapsed time shows
				// 0:00.
				if (playerProgress != -1) {
					podcast.seekBar.setProgress(playerProgress);
					podcast.updateTimeElapsed(Podcast3898.formatTime(playerProgress));
				} else {
					podcast.seekBar.setProgress(playerProgress);
					podcast.updateTimeElapsed("0:00");
				}

				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.progressRunnable, 1000);
				}
			} else {
				Podcast3898.logState();
			}
		}
	}

}
