/*
 * Updates the podcast screen's seek bar and time text from the service position. While the service
 * is playing, it reposts refreshRunnable every second.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdateRunnable7 implements Runnable {
	final Podcast3895 podcast;

	ProgressUpdateRunnable7(final Podcast3895 obj) {
		podcast = obj;
	}
	
	@Override
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				final int pos = podcast.audioService.getPosition();
				// A position of -1 is still passed to setProgress, and the time text shows 0:00
				// for it.
				if (pos != -1) {
					podcast.seekBar.setProgress(pos);
					Podcast3895.access$5400(podcast,	Podcast3895.access$2800(pos));
				} else {
					podcast.seekBar.setProgress(pos);
					Podcast3895.access$5400(podcast,	"0:00");
				}
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000L);
				}
			} else {
				Podcast3895.access$3000();
			}
		}
	}
}
