/*
 * Each run flips the playlist screen's current-time view between visible and invisible, making it
 * blink when posted repeatedly; the phase lives in the screen's playbackPending flag.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkRunnable22 implements Runnable {

    /** Parent podcast. */
    final Podcast3927 podcast;

    /**
     * Constructor.
     *
     * @param podcast    Podcast3927 playlist.
     */
    BlinkRunnable22(final Podcast3927 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // With no view, the toggle is skipped entirely and playbackPending keeps its value until a
        // view exists.
        if (podcast.timeCurrentView != null) {
            // Toggle visibility state.
            if (podcast.playbackPending) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Toggle visibility for next request.
            podcast.playbackPending = !podcast.playbackPending;
        }
    }
}
