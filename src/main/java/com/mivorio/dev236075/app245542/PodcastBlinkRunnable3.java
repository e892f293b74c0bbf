package com.mivorio.dev236075.app245542;

/**
 * Blink step for blinkView: each run flips between VISIBLE (0) and INVISIBLE (4).
 */
final class PodcastBlinkRunnable3 implements Runnable {
    private final Podcast3938 podcast;

    PodcastBlinkRunnable3(Podcast3938 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.currentTimeText != null) {
            if (podcast.blinkVisible) {
                podcast.currentTimeText.setVisibility(0);
            } else {
                podcast.currentTimeText.setVisibility(4);
            }
            // blinkVisible holds the phase, and each run inverts it.
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
