/*
 * Scrolls a ScrollView to the Podcast3937 screen's trackInfoScrollY, read at run time.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class PodcastScrollRunnable2 implements Runnable {
    private final Podcast3937 podcast;
    private final ScrollView scrollView;

    PodcastScrollRunnable2(Podcast3937 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
