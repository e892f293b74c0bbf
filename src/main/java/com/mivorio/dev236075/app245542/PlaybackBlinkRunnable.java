/*
 * Each run toggles the podcast's current-time view between visible (0) and invisible (4) and flips
 * pendingFlag. Posting it repeatedly makes the time blink, and nothing happens while the view is
 * null.
 */
package com.mivorio.dev236075.app245542;

final class PlaybackBlinkRunnable
implements Runnable {
    final Podcast3913 podcast;

    PlaybackBlinkRunnable(Podcast3913 podcast3913) {
        this.podcast = podcast3913;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.pendingFlag) {
                this.podcast.currentTimeView.setVisibility(0);
            } else {
                this.podcast.currentTimeView.setVisibility(4);
            }
            this.podcast.pendingFlag = !this.podcast.pendingFlag;
        }
    }
}
