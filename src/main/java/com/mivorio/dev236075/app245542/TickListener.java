/*
 * Blinks Podcast3923_Episode's currentTimeText one step per run, with pendingLoad as the phase. It
 * never reposts itself, so repeated blinking needs outside scheduling.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

// Podcast3923_Episode's own TickListener, written on Podcast3917_Episode's BlinkRunnable.
/**
 * One blink step for the current time label. pendingLoad holds the visibility to apply next and
 * flips after each run.
 */
final class TickListener implements Runnable {
    final Podcast3923_Episode episode;

    TickListener(Podcast3923_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Alternate the label's visibility on each run so it blinks.
        if (episode.currentTimeText != null) {
            if (episode.pendingLoad) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // Inverted only when the label exists, so a missing label leaves the phase where it
            // was.
            episode.pendingLoad = !episode.pendingLoad;
        }
    }
}
