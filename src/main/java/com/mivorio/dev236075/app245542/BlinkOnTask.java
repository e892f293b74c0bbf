package com.mivorio.dev236075.app245542;

/**
 * Toggles the visibility of Podcast3916's current-time view on each run, using startPlayback as
 * the phase and flipping it afterwards; a null view leaves the flag unchanged.
 */
final class BlinkOnTask implements Runnable {
    final Podcast3916 podcast;

    BlinkOnTask(Podcast3916 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Alternates the current time view between visible and invisible
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.startPlayback) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE.
                this.podcast.timeCurrentView.setVisibility(0);
            } else {
                this.podcast.timeCurrentView.setVisibility(4);
            }
            this.podcast.startPlayback = !this.podcast.startPlayback;
        }
    }
}
