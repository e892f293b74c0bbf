/*
 * Polls the player position into the stream seek bar and time text, posting podcast.updateRunnable
 * again after 1000 ms while playback continues.
 */
package com.mivorio.dev236075.app245542;

final class StreamProgressUpdateTask implements Runnable 
{
	private final Podcast3911 podcast;
	
	StreamProgressUpdateTask( Podcast3911 podcast )
	{
		super();
		this.podcast = podcast;
	}
	
     public void run()
    {
        if (podcast.audioService != null) 
        {
            if (podcast.seekBar != null)
            {
                int pos = podcast.audioService.getPosition();
                // A position of -1 still reaches setProgress, while the text shows "0:00" rather
                // than a formatted -1.
                if (pos != -1) {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTimeText(Podcast3911.formatTime(pos));
                } else {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTimeText("0:00");
                }
                
                // Paused or stopped playback gets no repost, which ends the polling.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            }
            else
            {
                Podcast3911.isSeekBarEnabled();
            }
        }
    }
}
