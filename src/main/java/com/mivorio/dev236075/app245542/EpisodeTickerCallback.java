/*
 * Blink step for Podcast3901_Episode's timeCurrent view. Each run applies VISIBLE or INVISIBLE
 * according to cacheReady, then inverts cacheReady.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeTickerCallback implements Runnable {
    final Podcast3901_Episode episode;

    EpisodeTickerCallback(final Podcast3901_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.timeCurrent != null) {
            if (this.episode.cacheReady) {
                this.episode.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.episode.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // cacheReady doubles as the blink phase and is flipped only when timeCurrent exists.
            this.episode.cacheReady = !this.episode.cacheReady;
        }
    }
}
