/*
 * Each run shows or hides the episode screen's current-time text according to cacheReady and then
 * flips cacheReady, so repeated runs make the text blink.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeControlsBlinker implements Runnable {
    final Podcast3927_Episode episode;

    EpisodeControlsBlinker(Podcast3927_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // While the view is absent nothing happens, and the flag is not flipped either.
        if(this.episode.currentTimeText != null) {
            if(this.episode.cacheReady) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            this.episode.cacheReady = !this.episode.cacheReady;
        }
    }
}
