/*
 * Toggles the episode screen's current-time text once per run: it shows the text when
 * cacheConnected is true and hides it otherwise, then inverts that flag so the next run does the
 * opposite. When the text view is null, the flag is left unchanged.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkIndicatorTask implements Runnable {
    BlinkIndicatorTask(Podcast3902_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        boolean newState = false;
        if (this.episode.currentTimeText != null) {
            if (this.episode.cacheConnected) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            Podcast3902_Episode podcast3902_Episode = this.episode;
            if (!this.episode.cacheConnected) {
                newState = true;
            }
            // newState is the inverse of the flag read above, so a true flag becomes false and a
            // false flag becomes true.
            podcast3902_Episode.cacheConnected = newState;
        }
    }

    final Podcast3902_Episode episode;
}
