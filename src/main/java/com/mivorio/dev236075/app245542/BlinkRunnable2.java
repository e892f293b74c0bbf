/*
 * Each run flips the episode's current-time text between visible and invisible, so posting it
 * repeatedly makes the text blink; the phase is kept in the episode's playbackReady flag.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkRunnable2 implements Runnable {

    /** Parent episode. */
    final Podcast3926_Episode episode;

    /**
     * Constructor.
     *
     * @param episode    Podcast3926_Episode activity.
     */
    BlinkRunnable2(final Podcast3926_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        // Validate blink view.
        if (episode.currentTimeText != null) {
            // Toggle "visible" visibility state.
            if (episode.playbackReady) {
                // playbackReady serves as the blink phase: true shows the text, then the flag is
                // inverted so the next run hides it.
                episode.currentTimeText.setVisibility(View.VISIBLE);
            }
            else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            // Toggle blinkVisible for next call.
            episode.playbackReady = !episode.playbackReady;
        }
    }
}
