package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Each run flips the current-time text once. cacheReady serves as the blink phase: the text is
 * visible when it is true, and then it is flipped.
 */
final class EpisodeBlinkTask3 implements Runnable {
    /** The parent. */
    final Podcast3931_Episode episode;

    /**
     * Instantiates a new blink task.
     * 
     * @param parent
     *            the parent
     */
    EpisodeBlinkTask3(final Podcast3931_Episode parent) {
        episode = parent;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run() */
    @Override
    public final void run() {
        // Toggle visibility
        if (episode.currentTimeText
            != null) {
            if (episode.cacheReady) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            episode.cacheReady = !episode.cacheReady;
        }
    }
}
