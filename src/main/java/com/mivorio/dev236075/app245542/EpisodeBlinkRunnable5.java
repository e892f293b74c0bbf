/*
 * Flips the episode's current-time text between visible (0) and invisible (4) on each run, using
 * needsRefresh as the toggle.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeBlinkRunnable5 implements Runnable
{
	public final void run()
    {
        if(episode.currentTimeText != null)
        {
            if(episode.needsRefresh)
                episode.currentTimeText.setVisibility(0);
            else
                episode.currentTimeText.setVisibility(4);
            // Inverting the flag makes the next run do the opposite, so repeated posting blinks
            // the text.
            episode.needsRefresh = !episode.needsRefresh;
        }
    }

    EpisodeBlinkRunnable5(Podcast3935_Episode p3935_episode)
    {
        episode = p3935_episode;
    }

    final Podcast3935_Episode episode;
}
