/*
 * Flips the Podcast3925 screen's time view between visible and invisible on each run; nothing
 * happens while the view is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PodcastBlinkRunnable implements Runnable {
    final Podcast3925 podcast;

    PodcastBlinkRunnable(Podcast3925 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            // hidden is true when the last run hid the view, so this run shows it.
            if (podcast.hidden) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flips hidden on each run; repeated posts blink the time view.
            podcast.hidden = !podcast.hidden;
        }
    }
}
