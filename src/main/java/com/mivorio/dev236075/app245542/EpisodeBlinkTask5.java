/*
 * Each run toggles the episode's currentTimeText between visible and invisible, so repeated runs
 * make it blink. cacheBoundFlag stores the phase between runs and is left alone while the view is
 * null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeBlinkTask5 implements Runnable {
    final Podcast3909_Episode episode;
    
    EpisodeBlinkTask5(Podcast3909_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.cacheBoundFlag) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            episode.cacheBoundFlag = !episode.cacheBoundFlag;
        }
    }
}
