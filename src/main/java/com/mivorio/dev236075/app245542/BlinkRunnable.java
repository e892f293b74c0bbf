/*
 * Toggles the episode's current-time label between visible and invisible once per run, using
 * cacheActive as the phase flag. A null label leaves the flag unchanged.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Podcast3917_Episode episode;

    BlinkRunnable(Podcast3917_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Alternate the label's visibility on each run so it blinks.
        if (episode.currentTimeText != null) {
            if (episode.cacheActive) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.cacheActive = !episode.cacheActive;
        }
    }
}
