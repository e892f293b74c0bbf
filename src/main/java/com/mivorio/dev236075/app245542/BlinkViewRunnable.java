/*
 * Each run flips the episode's current-time text between visible and invisible, and flips
 * cacheFlag to pick the next state, so repeated runs blink it.
 */
package com.mivorio.dev236075.app245542;

final class BlinkViewRunnable implements Runnable {
    final Podcast3936_Episode episode;

    BlinkViewRunnable(Podcast3936_Episode podcast3936_Episode) {
        this.episode = podcast3936_Episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.cacheFlag) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE. The hidden state still holds its
                // space, so the layout stays still.
                this.episode.currentTimeText.setVisibility(0);
            } else {
                this.episode.currentTimeText.setVisibility(4);
            }
            this.episode.cacheFlag = !this.episode.cacheFlag;
        }
    }
}
