/*
 * Each run shows or hides the episode's current-time view according to blinkVisible and then
 * inverts the flag, so repeated runs make the time blink; a null view ends the run without
 * flipping it.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeBlinkTask22 implements Runnable {
    final Podcast3929_Episode episode;

    EpisodeBlinkTask22(Podcast3929_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeView == null) {
            return;
        }
        if (episode.blinkVisible) {
            episode.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            episode.currentTimeView.setVisibility(View.INVISIBLE);
        }
        episode.blinkVisible = episode.blinkVisible ? false : true;
    }
}
