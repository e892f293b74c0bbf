/*
 * Drives Podcast3936's seek bar and time label from the audio service's current position, and
 * reschedules itself through the screen's pendingTask field.
 */
package com.mivorio.dev236075.app245542;

final class PodcastProgressRunnable4 implements Runnable
{
	PodcastProgressRunnable4(Podcast3936 podcast)
	{
		this.podcast = podcast;
	}

	/**
	 * Polls the audio service to move the seek bar and time label, then posts pendingTask after
	 * 1000 ms only while playing, so polling ends on pause or stop.
	 */
	public final void run()
	{
		if (podcast.audioService == null)
			return;
		
		// A missing seek bar only calls isDebugEnabled and ends polling, since nothing is posted.
		if (podcast.seekBar == null) {
			Podcast3936.isDebugEnabled();
			return;
		}

		// Update the seek bar and time info
		int pos = podcast.audioService.getCurrentPosition();
		if (pos != -1) {
			podcast.seekBar.setProgress(pos);
			Podcast3936.setCurrentTimeText(podcast, Podcast3936.formatTime(pos));
		} else {
			podcast.seekBar.setProgress(pos);
			Podcast3936.setCurrentTimeText(podcast, "0:00");
		}
		
		// Continue polling while playing
		if (podcast.audioService.isPlaying()) {
			podcast.seekBar.postDelayed(podcast.pendingTask, 1000);
		}
	}
	
	private final Podcast3936 podcast;
}
