/*
 * Blink step for Podcast3940_Episode's current time text. Each run applies the visibility chosen
 * by serviceReady and then inverts that field.
 */
package com.mivorio.dev236075.app245542;

/**
 * Run by Podcast3940_Episode's pulse ticker: toggles the visibility of the current time text on
 * each run.
 */
final class EpisodePulseListener implements Runnable {
    final Podcast3940_Episode episode;

    EpisodePulseListener(Podcast3940_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            // serviceReady serves as the blink phase, and every run flips it.
            if (this.episode.serviceReady)
                this.episode.currentTimeText.setVisibility(android.view.View.VISIBLE);
            else
                this.episode.currentTimeText.setVisibility(android.view.View.INVISIBLE);
            // Example: serviceReady true shows the text and becomes false, so the next run hides
            // it. With no text view, the field is not flipped.
            this.episode.serviceReady = !this.episode.serviceReady;
        }
    }
}
