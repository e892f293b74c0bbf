/*
 * Blinks Podcast3920_Episode's currentTimeText one step per run, keeping its phase in the
 * episode's userSeeking field. It never posts itself again, so repeated blinking depends on the
 * caller scheduling each run.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

// Podcast3920_Episode's own TickerCallback5, written on Podcast3917_Episode's BlinkRunnable.
/**
 * One blink step for the current time label. userSeeking holds the visibility to apply next and
 * flips after each run.
 */
final class TickerCallback5 implements Runnable {
    final Podcast3920_Episode episode;

    TickerCallback5(Podcast3920_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Alternate the label's visibility on each run so it blinks.
        if (episode.currentTimeText != null) {
            if (episode.userSeeking) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // Flipped only when the label exists, so a missing label freezes the phase.
            episode.userSeeking = !episode.userSeeking;
        }
    }
}
