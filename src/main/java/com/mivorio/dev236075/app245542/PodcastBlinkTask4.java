package com.mivorio.dev236075.app245542;

import android.widget.TextView;

/**
 * Toggles the visibility of the current time view so that it blinks.
 */
final class PodcastBlinkTask4 implements Runnable {

    final Podcast3915 podcast;

    /**
     * @param podcast owning podcast screen
     */
    PodcastBlinkTask4(final Podcast3915 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // pendingReload is used as the blink phase. Each run shows the time if it is true and
        // hides it if it is false, then flips it.
        if (podcast.currentTimeView != null) {
            if (podcast.pendingReload) {
                podcast.currentTimeView.setVisibility(TextView.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(TextView.INVISIBLE);
            }
            podcast.pendingReload = !podcast.pendingReload;
        }
    }
}
