package com.mivorio.dev236075.app245542;

import android.widget.TextView;

/**
 * Toggles the visibility of the current time view so that it blinks.
 */
final class EpisodeBlinkTask7 implements Runnable {

    final Podcast3914_Episode episode;

    /**
     * @param episode owning episode screen
     */
    EpisodeBlinkTask7(final Podcast3914_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // cacheReady is used as the blink phase. Each run shows the time if it is true and hides
        // it if it is false, then flips it.
        if (episode.currentTimeText != null) {
            if (episode.cacheReady) {
                episode.currentTimeText.setVisibility(TextView.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(TextView.INVISIBLE);
            }
            episode.cacheReady = !episode.cacheReady;
        }
    }
}
