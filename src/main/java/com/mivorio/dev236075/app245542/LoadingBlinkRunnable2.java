package com.mivorio.dev236075.app245542;

/**
 * One blink step: currentTimeView is visible when blinkOn is set and invisible otherwise, then blinkOn
 * flips.
 */
final class LoadingBlinkRunnable2 implements Runnable {
    final Podcast3900 podcast;

    LoadingBlinkRunnable2(Podcast3900 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.blinkOn) {
                this.podcast.currentTimeView.setVisibility(0);
            } else {
                this.podcast.currentTimeView.setVisibility(4);
            }
            Podcast3900 podcast3900 = this.podcast;
            if (!this.podcast.blinkOn) {
                z = true;
            }
            podcast3900.blinkOn = z;
        }
    }
}
