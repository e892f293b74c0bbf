/*
 * Each run flips the podcast's current-time view between visible and invisible, and flips
 * unusedFlag to choose the next state, so repeated runs make it blink.
 */
package com.mivorio.dev236075.app245542;

final class BlinkIndicatorRunnable implements Runnable {
    final Podcast3937 podcast;

    BlinkIndicatorRunnable(Podcast3937 podcast3937) {
        this.podcast = podcast3937;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.unusedFlag) {
                // 0 and 4 are View.VISIBLE and View.INVISIBLE. INVISIBLE keeps the view's layout
                // space, so nothing shifts while blinking.
                this.podcast.currentTimeView.setVisibility(0);
            } else {
                this.podcast.currentTimeView.setVisibility(4);
            }
            this.podcast.unusedFlag = !this.podcast.unusedFlag;
        }
    }
}
