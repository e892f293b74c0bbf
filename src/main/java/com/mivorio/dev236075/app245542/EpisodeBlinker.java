/*
 * Each run flips the episode's current time text between visible and hidden, using cacheFlag as
 * the phase. For example, true shows it and sets false. It does nothing while the text view is
 * null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeBlinker implements Runnable {

    EpisodeBlinker(Podcast3893_Episode parent) {
        this.episode = parent;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.cacheFlag) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.cacheFlag = !episode.cacheFlag;
        }
    }

    final Podcast3893_Episode episode;

}
