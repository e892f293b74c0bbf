/*
 * Copies the player's position into the podcast screen's seek bar and time text, and reposts
 * itself on the seek bar once a second while playing.
 */
package com.mivorio.dev236075.app245542;

final class PodcastProgressUpdater3 implements Runnable {

    PodcastProgressUpdater3(Podcast3940 podcast3940)
    {
        podcast = podcast3940;
    }
	
    public final void run()
    {
        // Without a bound player nothing happens; with a player but no seek bar, only
        // isDebugEnabled() runs, and in both cases the loop ends.
        if (podcast.audioService != null)
            if (podcast.seekBar != null)
            {
                int i = podcast.audioService.getPosition();
                // -1 from getPosition() shows "0:00".
                if (i != -1)
                {
                    podcast.seekBar.setProgress(i);
                    Podcast3940.setCurrentTimeText(podcast, Podcast3940.formatTime(i));
                } else
                {
                    // Here the bar receives -1 as it is; only the text is replaced.
                    podcast.seekBar.setProgress(i);
                    Podcast3940.setCurrentTimeText(podcast, "0:00");
                }
                // Reposts every second while isPlaying() holds; otherwise this was the last update.
                if (podcast.audioService.isPlaying())
                    podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000L);
            } else
            {
                Podcast3940.isDebugEnabled();
            }
    }
	
    final Podcast3940 podcast;
}
