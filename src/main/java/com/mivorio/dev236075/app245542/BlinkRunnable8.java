/*
 * Blinks the podcast's current-time view, using hasPendingStart as the blink phase.
 */
package com.mivorio.dev236075.app245542;

final class BlinkRunnable8 implements Runnable {
    final Podcast3905 podcast;

    BlinkRunnable8(Podcast3905 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        boolean z = false;
        // With no view, nothing changes, not even the flag.
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.hasPendingStart) {
                this.podcast.timeCurrentView.setVisibility(0);
            } else {
                this.podcast.timeCurrentView.setVisibility(4);
            }
            Podcast3905 target = this.podcast;
            // The flag is inverted after each use, so runs alternate: true shows the view (0 is
            // View.VISIBLE), false hides it (4 is View.INVISIBLE).
            if (!this.podcast.hasPendingStart) {
                z = true;
            }
            target.hasPendingStart = z;
        }
    }
}
