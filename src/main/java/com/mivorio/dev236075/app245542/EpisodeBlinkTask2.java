/*
 * Each run shows or hides the episode's current-time text according to cacheReady and then inverts
 * cacheReady, so repeated runs make the time blink. A null text view ends the run before the flag
 * changes.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeBlinkTask2 implements Runnable {
    EpisodeBlinkTask2(Podcast3928_Episode podcast3928_episode) {
        episode = podcast3928_episode;
    }

    @Override
    public final void run() {
        boolean flag = true;
        if (episode.currentTimeText == null) {
            return;
        }
        if (episode.cacheReady) {
            episode.currentTimeText.setVisibility(View.VISIBLE);
        } else {
            episode.currentTimeText.setVisibility(View.INVISIBLE);
        }
        if (episode.cacheReady) {
            flag = false;
        }
        episode.cacheReady = flag;
    }

    final Podcast3928_Episode episode;
}
