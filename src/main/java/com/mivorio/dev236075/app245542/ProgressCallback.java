/*
 * Blinks Podcast3921_Episode's current time label; it holds no timer, so something else must run
 * it repeatedly.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

// Podcast3921_Episode's own ProgressCallback, written on Podcast3917_Episode's BlinkRunnable.
/**
 * One blink step for the current time label. cacheFlag holds the visibility to apply next and
 * flips after each run.
 */
final class ProgressCallback implements Runnable {
    final Podcast3921_Episode episode;

    ProgressCallback(Podcast3921_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Alternate the label's visibility on each run so it blinks.
        if (episode.timeCurrent != null) {
            if (episode.cacheFlag) {
                episode.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                episode.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // With cacheFlag true the label shows and the flag turns false, so the next run hides
            // it. A null label leaves the flag as it is.
            episode.cacheFlag = !episode.cacheFlag;
        }
    }
}
