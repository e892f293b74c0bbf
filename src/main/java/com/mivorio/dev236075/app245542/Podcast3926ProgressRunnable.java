/*
 * Updates the playlist screen's progress bar and time label from the audio service, reposting
 * itself every second while playing; with no progress bar it resyncs playback instead.
 */
package com.mivorio.dev236075.app245542;

final class Podcast3926ProgressRunnable implements Runnable {

	final Podcast3926 podcast;
	
	Podcast3926ProgressRunnable(Podcast3926 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void run() {
		if (null != this.podcast.audioService) {
			if (null != this.podcast.progressBar) {
				int position = this.podcast.audioService.getPosition();
				// -1 means no position: the bar still receives -1 and the label shows 0:00.
				if (position != -1) {
					this.podcast.progressBar.setProgress(position);
					String time = Podcast3926.formatTime(position);
					Podcast3926.setTimeText(this.podcast, time);
				} else {
					this.podcast.progressBar.setProgress(position);
					Podcast3926.setTimeText(this.podcast, "0:00");
				}
				if (this.podcast.audioService.isPlaying()) {
					this.podcast.progressBar.postDelayed(this.podcast.progressRunnable, 1000);
				}
			} else {
				Podcast3926.syncPlayback();
			}
		}
	}
	
}
