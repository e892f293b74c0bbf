/*
 * Each run shows or hides the podcast screen's current-time view according to shareEnabled and
 * then flips shareEnabled, so repeated runs make the view blink.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PodcastControlsBlinker implements Runnable {
    final Podcast3928 podcast;

    PodcastControlsBlinker(Podcast3928 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // With no view present, the flag is left unchanged.
        if(this.podcast.currentTimeView != null) {
            if(this.podcast.shareEnabled) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.podcast.shareEnabled = !this.podcast.shareEnabled;
        }
    }
}
