/*
 * Toggles the playlist screen's current-time view once per run: it shows the view when
 * headerEnabled is true and hides it otherwise, then flips headerEnabled so the next run does the
 * opposite. A null view leaves the flag as it is.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkIndicatorTaskTwo implements Runnable {
    BlinkIndicatorTaskTwo(Podcast3903 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        boolean newState = false;
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.headerEnabled) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Podcast3903 podcast3903 = this.podcast;
            if (!this.podcast.headerEnabled) {
                newState = true;
            }
            podcast3903.headerEnabled = newState;
        }
    }

    final Podcast3903 podcast;
}
