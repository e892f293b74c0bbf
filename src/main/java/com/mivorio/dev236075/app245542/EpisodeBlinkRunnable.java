package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Makes Podcast3916_Episode's current-time view blink: each run shows it when blinkOn is set and
 * hides it otherwise, then inverts blinkOn; a null view leaves the flag unchanged.
 */
final class EpisodeBlinkRunnable implements Runnable {
    final com.mivorio.dev236075.app245542.Podcast3916_Episode episode;

    EpisodeBlinkRunnable(com.mivorio.dev236075.app245542.Podcast3916_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.timeCurrent != null) {
            if (this.episode.blinkOn) {
                this.episode.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.episode.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.episode.blinkOn = !this.episode.blinkOn;
        }
    }
}
