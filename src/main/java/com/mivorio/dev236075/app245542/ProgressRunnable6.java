/*
 * Refreshes the activity's progress bar and time text from the audio service's position, and posts
 * refreshRunnable again after 1000 ms while the service is playing.
 */
package com.mivorio.dev236075.app245542;

final class ProgressRunnable6 implements Runnable
{
	final Podcast3914 podcast;
	
	ProgressRunnable6(Podcast3914 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
    public final void run()
	{
		// With no audio service nothing is updated and nothing is reposted, so the refresh cycle
		// stops.
		if (podcast.audioService == null)
		{
			return;
		}

        if (podcast.progressBar != null)
        {
    		int current = podcast.audioService.getPosition();

			// A position of -1 is still written to the bar, but the text shows 0:00 instead of a
			// formatted time.
			if (current != -1)
            {
            	podcast.progressBar.setProgress(current);
            	Podcast3914.setCurrentTimeText(podcast, Podcast3914.formatTime(current));
            }
            else
            {
            	podcast.progressBar.setProgress(current);
            	Podcast3914.setCurrentTimeText(podcast, "0:00");
            }
            
            if (podcast.audioService.isPlaying())
            {
            	podcast.progressBar.postDelayed(podcast.refreshRunnable, 1000);
            }
        }
        else
        {
    		Podcast3914.isSeekBarEnabled();
        }
    }		
}
