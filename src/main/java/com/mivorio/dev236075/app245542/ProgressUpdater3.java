/*
 * A per-second seek bar ticker for the podcast list screen: with no service or no seek bar it
 * returns without reposting. Otherwise it shows the player position and reposts updateRunnable
 * while playing.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdater3 implements Runnable {
	final Podcast3932	podcast;
	
	ProgressUpdater3(final Podcast3932 inPodcast) {
		podcast = inPodcast;
	}

	@Override
	public void run() {
		if (podcast.audioService == null) {
			return;
		}

		// With no seek bar there is nothing to move, and no repost happens.
		if (podcast.seekBar == null) {
			Podcast3932.isDebugEnabled();
			return;
		}
		
		int pos = podcast.audioService.getPosition();
		// Only -1 is special-cased: it is passed to setProgress unchanged and the label shows
		// "0:00", while any other value, including 0, is formatted.
		if (pos != -1) {
			podcast.seekBar.setProgress(pos);
			Podcast3932.setCurrentTimeText(podcast, Podcast3932.formatTime(pos));
		} else {
			podcast.seekBar.setProgress(pos);
			Podcast3932.setCurrentTimeText(podcast, "0:00");
		}

		if (podcast.audioService.isPlaying()) {
			podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
		}
	}
}
