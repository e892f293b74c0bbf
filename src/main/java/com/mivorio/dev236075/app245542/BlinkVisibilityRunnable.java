package com.mivorio.dev236075.app245542;

/**
 * Each run flips the time text between VISIBLE and INVISIBLE using cacheServiceConnected as the toggle.
 * INVISIBLE keeps its layout space.
 */
final class BlinkVisibilityRunnable
implements Runnable {
    final Podcast3912_Episode episode;

    BlinkVisibilityRunnable(Podcast3912_Episode podcast3912_Episode) {
        this.episode = podcast3912_Episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.cacheServiceConnected) {
                this.episode.currentTimeText.setVisibility(0);
            } else {
                this.episode.currentTimeText.setVisibility(4);
            }
            // The toggle flips only while the text view exists.
            this.episode.cacheServiceConnected = !this.episode.cacheServiceConnected;
        }
    }
}
