/*
 * Copies the player position into the podcast seek bar and time text, posting
 * podcast.pendingRunnable again after 1000 ms while the player is playing.
 */
package com.mivorio.dev236075.app245542;

//Task for updating progress bar
final class ProgressUpdateTask2 implements Runnable
{
    private final Podcast3910 podcast;

    ProgressUpdateTask2(Podcast3910 p)
    {
        podcast = p;
    }
    
    public void run()
    {
        if (podcast.audioService != null)
        {
            if (podcast.seekBar != null)
            {
                int pos = podcast.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the text shows "0:00"
                // instead of a formatted -1.
                if (pos != -1)
                {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTimeText(Podcast3910.formatTime(pos));
                }
                else
                {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTimeText("0:00");
                }
                
                // Once playback is no longer active, no repost happens and the updates end.
                if (podcast.audioService.isPlaying())
                    podcast.seekBar.postDelayed(podcast.pendingRunnable, 1000);
            }
            else
            {
                Podcast3910.isSeekBarEnabled();
            }
        }
    }
}
