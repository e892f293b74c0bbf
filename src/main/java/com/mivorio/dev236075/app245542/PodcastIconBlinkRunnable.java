/*
 * Toggles the playlist screen's current-time view between visible and invisible on each run,
 * giving a blink when posted repeatedly.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view.
 */
final class PodcastIconBlinkRunnable implements Runnable
{
    final Podcast3901 podcast;

    PodcastIconBlinkRunnable(Podcast3901 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        if (podcast.currentTimeView != null) {
            if (podcast.trackInfoRequested) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists. The next run then does the opposite, and
            // whoever posts this runnable must keep doing so.
            podcast.trackInfoRequested = !podcast.trackInfoRequested;
        }
    }
}
