/*
 * Toggles the podcast screen's timeCurrentView between visible and invisible on each run, so
 * reposting it makes the time blink.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkRunnable9 implements Runnable {
    BlinkRunnable9(final Podcast3907 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.blinkVisible) {
                this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // The flag flips only when the view exists, so with a null view it keeps its value.
            this.podcast.blinkVisible = !this.podcast.blinkVisible;
        }
    }

    final Podcast3907 podcast;
}
