package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Toggles the visibility of the current time view to provide the classic
 * blinking effect.
 */
final class EpisodeBlinkTask implements Runnable {
    private final Podcast3922_Episode episode;

    EpisodeBlinkTask(Podcast3922_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.timeCurrent != null) {
            // cacheBound acts as the blink phase here. True shows the time view, false hides it,
            // and each run flips it.
            if (episode.cacheBound) {
                episode.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                episode.timeCurrent.setVisibility(View.INVISIBLE);
            }

            episode.cacheBound = !episode.cacheBound;
        }
    }
}
