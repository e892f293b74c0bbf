/*
 * Makes the podcast screen's current time view blink by alternating its visibility on successive
 * runs.
 */
package com.mivorio.dev236075.app245542;

final class PodcastBlinkTask3 implements Runnable {

    PodcastBlinkTask3(Podcast3940 podcast3940)
    {
        podcast = podcast3940;
    }
	
    // Toggles the visibility of the current time view on each run.
    public final void run()
    {
        if (podcast.timeCurrentView != null)
        {
            // autoPlayEnabled is used as the blink phase: true shows the view (VISIBLE, 0) and
            // false hides it but keeps its layout (INVISIBLE, 4).
            if (podcast.autoPlayEnabled)
                podcast.timeCurrentView.setVisibility(0);
            else
                podcast.timeCurrentView.setVisibility(4);
            podcast.autoPlayEnabled = !podcast.autoPlayEnabled;
        }
    }
	
    final Podcast3940 podcast;
}
