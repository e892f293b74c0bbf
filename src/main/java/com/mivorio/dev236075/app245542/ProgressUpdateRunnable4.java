/*
 * Progress tick for the podcast screen: it copies the audio service position into the seek bar and
 * time text, and reposts tickRunnable every 1000 ms while the player is playing.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdateRunnable4 implements Runnable
{
	final Podcast3930 podcast;
	
	ProgressUpdateRunnable4(final Podcast3930 podcast)
	{
		this.podcast = podcast;
	}
	
	public final void run()
	{
		if (this.podcast.audioService != null)
		{
			if (this.podcast.seekBar != null)
			{
				int i = this.podcast.audioService.getCurrentPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if (i != -1)
				{
					this.podcast.seekBar.setProgress(i);
					Podcast3930.setCurrentTimeText(this.podcast, Podcast3930.formatTime(i));
				}
				else
				{
					this.podcast.seekBar.setProgress(i);
					Podcast3930.setCurrentTimeText(this.podcast, "0:00");
				}
				if (this.podcast.audioService.isPlaying()) {
					this.podcast.seekBar.postDelayed(this.podcast.tickRunnable, 1000L);
				}
			}
			else {
				// A missing seek bar skips the update and also stops the reposting.
				Podcast3930.isDebugEnabled();
			}
		}
	}
}
