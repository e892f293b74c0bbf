package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Each run flips the current-time view once. trackInfoEnabled serves as the blink phase: the view
 * is visible when it is true, and then it is flipped.
 */
final class BlinkTask2 implements Runnable {
    /** The parent. */
    final Podcast3931 podcast;

    /**
     * Instantiates a new blink task.
     * 
     * @param parent
     *            the parent
     */
    BlinkTask2(final Podcast3931 parent) {
        podcast = parent;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run() */
    @Override
    public final void run() {
        // Toggle visibility
        if (podcast.timeCurrentView
            != null) {
            if (podcast.trackInfoEnabled) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            podcast.trackInfoEnabled = !podcast.trackInfoEnabled;
        }
    }
}
