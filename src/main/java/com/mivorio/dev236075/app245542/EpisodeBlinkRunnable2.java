/*
 * Blink step for the episode's current time label. Each run shows the label when audioCacheReady
 * is set and hides it otherwise, then flips the flag, so repeated runs alternate. Nothing happens
 * while the label is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeBlinkRunnable2 implements Runnable {
    final Podcast3919_Episode episode;

    EpisodeBlinkRunnable2(final Podcast3919_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.timeCurrentView != null) {
            if (this.episode.audioCacheReady) {
                this.episode.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.episode.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.episode.audioCacheReady = !this.episode.audioCacheReady;
        }
    }
}
