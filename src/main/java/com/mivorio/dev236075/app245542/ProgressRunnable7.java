/*
 * Seek bar ticker for a Podcast3898_Episode screen, run through the seek bar's post queue. A run
 * changes the display only when the service's playlist is the same as this screen's and its
 * current index equals trackIndex. It then reposts the screen's progressUpdater field, which must
 * hold this runnable.
 */
package com.mivorio.dev236075.app245542;

final class ProgressRunnable7 implements Runnable {

	final Podcast3898_Episode episode;

	ProgressRunnable7(Podcast3898_Episode e) {
		episode = e;
	}

	@Override
	public void run() {
		// Runs only while the player is playing or paused.
		if (episode.seekBar != null && episode.audioService != null
				&& (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			// correctStream covers only the playlist; the track index is checked separately below.
			boolean correctStream = false;

			if (episode.playlist != null
					&& episode.playlist
							.isSamePlaylist(episode.audioService.getPlaylist())) {
				correctStream = true;
			} else {
				correctStream = false;
			}

			if (correctStream && episode.audioService.getCurrentIndex() == episode.trackIndex) {
				int playerProgress = episode.audioService
						.getPosition();

				// Positions of zero or below show as 0:00.
				if (playerProgress > 0) {
					episode.seekBar.setProgress(playerProgress);
					episode.setCurrentTimeText(TimeFormatter
							.format(playerProgress));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTimeText("0:00");
				}
			}

			// Reschedules itself every second only while playing; once paused, the loop stops
			// until it is started again.
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.progressUpdater, 1000);
			}
		}
	}

}
