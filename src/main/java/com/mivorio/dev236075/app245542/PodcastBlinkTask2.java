/*
 * Each run shows the podcast screen's current-time view when pendingRefresh is true and hides it
 * otherwise, then inverts pendingRefresh, so repeated runs make the time blink; a null view ends
 * the run before the flag changes.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PodcastBlinkTask2 implements Runnable {
    final Podcast3929 podcast;

    PodcastBlinkTask2(Podcast3929 podcast3929) {
        podcast = podcast3929;
    }

    @Override
    public final void run() {
        boolean flag = true;
        if (podcast.currentTimeView == null) {
            return;
        }
        if (podcast.pendingRefresh) {
            podcast.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            podcast.currentTimeView.setVisibility(View.INVISIBLE);
        }
        if (podcast.pendingRefresh) {
            flag = false;
        }
        podcast.pendingRefresh = flag;
    }
}
