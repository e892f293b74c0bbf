/*
 * Polls the audio service about once a second to move the Podcast3935 seek bar and current time
 * text. It reposts itself only while playing.
 */
package com.mivorio.dev236075.app245542;

final class PlayerProgressRunnable implements Runnable
{
	PlayerProgressRunnable(Podcast3935 podcast)
	{
		this.podcast = podcast;
	}

	public final void run()
	{
		if (podcast.audioService == null)
			return;
		
		// A missing seek bar ends the polling without reposting.
		if (podcast.seekBar == null) {
			Podcast3935.isDebugEnabled();
			return;
		}

		// Update the seek bar and time info
		int pos = podcast.audioService.getCurrentPosition();
		// A position of -1 is still passed to the bar but shown as 0:00. Any other value is
		// formatted with formatTime.
		if (pos != -1) {
			podcast.seekBar.setProgress(pos);
			Podcast3935.setCurrentTimeText(podcast, Podcast3935.formatTime(pos));
		} else {
			podcast.seekBar.setProgress(pos);
			Podcast3935.setCurrentTimeText(podcast, "0:00");
		}
		
		// Continue polling while playing
		if (podcast.audioService.isPlaying()) {
			podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
		}
	}
	
	private final Podcast3935 podcast;
}
