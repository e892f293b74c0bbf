/*
 * Shares its blink phase through Podcast3924's pendingFlag field. True makes currentTimeView
 * VISIBLE and false makes it INVISIBLE, and the flag is inverted after each change.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Podcast3924's blink step, as its siblings' (PodcastBlinkRunnable for Podcast3925): each run flips
 * the time view between visible and invisible.
 */
final class TickerCallback4 implements Runnable {
    final Podcast3924 podcast;

    TickerCallback4(Podcast3924 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // With no time view nothing happens and pendingFlag keeps its value. Nothing here reposts
        // the runnable.
        if (podcast.currentTimeView != null) {
            if (podcast.pendingFlag) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.pendingFlag = !podcast.pendingFlag;
        }
    }
}
