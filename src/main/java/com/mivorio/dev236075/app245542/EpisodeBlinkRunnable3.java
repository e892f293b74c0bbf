/*
 * Flips the episode's current-time text between visible and invisible on each run, using
 * userSeeking as the toggle; nothing happens while the text view is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeBlinkRunnable3 implements Runnable {
    final Podcast3924_Episode episode;

    EpisodeBlinkRunnable3(Podcast3924_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.userSeeking) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // The next run shows the opposite state, so repeated posts make the time blink.
            episode.userSeeking = !episode.userSeeking;
        }
    }
}
