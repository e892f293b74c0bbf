/*
 * Each run toggles the time display once, so posting it repeatedly makes the view blink. When
 * timeCurrentView is null nothing changes, including the flag.
 */
package com.mivorio.dev236075.app245542;

/**
 * One blink step: timeCurrentView is visible when hideTrackInfo is set and invisible otherwise, then hideTrackInfo
 * flips.
 */
final class LoadingBlinkRunnable3 implements Runnable {
    final Podcast3899 podcast;

    LoadingBlinkRunnable3(Podcast3899 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.hideTrackInfo) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the view's layout space
                // while it is hidden.
                this.podcast.timeCurrentView.setVisibility(0);
            } else {
                this.podcast.timeCurrentView.setVisibility(4);
            }
            Podcast3899 podcast3899 = this.podcast;
            if (!this.podcast.hideTrackInfo) {
                z = true;
            }
            podcast3899.hideTrackInfo = z;
        }
    }
}
