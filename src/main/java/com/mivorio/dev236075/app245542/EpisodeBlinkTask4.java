/*
 * Makes the episode screen's current time text blink by switching it between shown and hidden on
 * each run.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeBlinkTask4 implements Runnable {

    EpisodeBlinkTask4(Podcast3939_Episode podcast3939episode)
    {
        episode = podcast3939episode;
    }
	
    // Toggles the visibility of the current time text on each run.
    public final void run()
    {
        if (episode.currentTimeText != null)
        {
            // cacheReady serves as the blink phase here: true shows the text (VISIBLE, 0) and
            // false hides it while keeping its space (INVISIBLE, 4).
            if (episode.cacheReady)
                episode.currentTimeText.setVisibility(0);
            else
                episode.currentTimeText.setVisibility(4);
            episode.cacheReady = !episode.cacheReady;
        }
    }
	
    final Podcast3939_Episode episode;
}
