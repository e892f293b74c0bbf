/*
 * Hides or shows the episode's current-time label once per run, so posting it repeatedly makes the
 * label blink; the label and blinkOn are shared with the episode screen.
 */
package com.mivorio.dev236075.app245542;

/**
 * One blink step: shows or hides currentTimeText, then flips blinkOn for the next run.
 */
final class BlinkRunnable7 implements Runnable {
    final Podcast3899_Episode episode;

    BlinkRunnable7(Podcast3899_Episode podcast3899_Episode) {
        this.episode = podcast3899_Episode;
    }

    @Override
    public final void run() {
        // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE, which hides the label but keeps
        // its layout space. With no label, blinkOn is left unchanged.
        boolean z = false;
        if (this.episode.currentTimeText != null) {
            if (this.episode.blinkOn) {
                this.episode.currentTimeText.setVisibility(0);
            } else {
                this.episode.currentTimeText.setVisibility(4);
            }
            Podcast3899_Episode podcast3899_Episode = this.episode;
            if (!this.episode.blinkOn) {
                z = true;
            }
            podcast3899_Episode.blinkOn = z;
        }
    }
}
