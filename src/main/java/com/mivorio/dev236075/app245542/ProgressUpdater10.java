/*
 * Copies the audio service position into the podcast seek bar and time text, and re-posts itself
 * every second while audio plays.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdater10
	implements Runnable
{
	final Podcast3908 podcast;

	ProgressUpdater10(Podcast3908 podcast1)
	{
		super();
		podcast = podcast1;
	}

	@Override
	public final void run()
	{
		if(podcast.audioService != null)
		{
			if(podcast.seekBar != null)
			{
				int currentPosition = podcast.audioService.getCurrentPosition();
				// A position of -1 is still passed to the seek bar as it is, while the text shows
				// 0:00.
				if(currentPosition != -1)
				{
					podcast.seekBar.setProgress(currentPosition);
					Podcast3908.setCurrentTimeText(podcast, Podcast3908.formatTime(currentPosition));					
				} 
				else 
				{
					podcast.seekBar.setProgress(currentPosition);
					Podcast3908.setCurrentTimeText(podcast, "0:00");
				}
				// Once playback stops or pauses nothing re-posts the task, so the loop ends.
				if(podcast.audioService.isPlaying())
				{
					podcast.seekBar.postDelayed(podcast.progressUpdater, 1000L);
				}
			}
			else
			{
				Podcast3908.isSeekBarEnabled();
			}
		}
	}
}
