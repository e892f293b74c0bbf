/*
 * Blinks the podcast screen's current-time view by flipping its visibility each run, using
 * pendingSave as the phase flag. A null view leaves the flag unchanged.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class LoadingBlinkRunnable implements Runnable {
    final Podcast3918 podcast;

    LoadingBlinkRunnable(Podcast3918 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Alternate the label's visibility on each run so it blinks.
        if (podcast.currentTimeView != null) {
            if (podcast.pendingSave) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.pendingSave = !podcast.pendingSave;
        }
    }
}
