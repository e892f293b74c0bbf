/*
 * Blinks Podcast3917's current-time view: each run shows or hides it according to pendingFlag and
 * then inverts the flag, so consecutive runs alternate; nothing happens while the view is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkTask implements Runnable {
    final com.mivorio.dev236075.app245542.Podcast3917 podcast;

    BlinkTask(com.mivorio.dev236075.app245542.Podcast3917 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.pendingFlag) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.podcast.pendingFlag = !this.podcast.pendingFlag;
        }
    }
}
