/*
 * Blink step for Podcast3921's current time view. Each run shows the view when playlistLoaded is
 * true and hides it otherwise, then inverts playlistLoaded, so repeated runs toggle the view
 * between visible and invisible. It holds no timer; something else must run it repeatedly.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

// Podcast3921's own RelayCallback, written on Podcast3917's BlinkTask.
final class RelayCallback implements Runnable {
    final com.mivorio.dev236075.app245542.Podcast3921 podcast;

    RelayCallback(com.mivorio.dev236075.app245542.Podcast3921 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // A null view leaves playlistLoaded unchanged, so blinking resumes in the same phase.
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.playlistLoaded) {
                this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping after the visibility change makes each run show the opposite state.
            this.podcast.playlistLoaded = !this.podcast.playlistLoaded;
        }
    }
}
