/*
 * Runnable that toggles Podcast3902's currentTimeView between visible and invisible, one step per
 * run.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * One blink step for the current time view. unusedFlag holds the visibility to apply next and
 * flips after each run.
 */
final class EventCallback implements Runnable {
    final Podcast3902 podcast;

    EventCallback(Podcast3902 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Alternate the label's visibility on each run so it blinks.
        if (podcast.currentTimeView != null) {
            if (podcast.unusedFlag) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Example: unusedFlag false hides the view and becomes true, so the next run shows it.
            // With no view, the flag is not flipped.
            podcast.unusedFlag = !podcast.unusedFlag;
        }
    }
}
