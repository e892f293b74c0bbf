/*
 * Scrolls the given ScrollView to the podcast screen's trackInfoScrollY, reading the value when
 * the runnable runs rather than when it is created.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class PodcastScrollRunnable implements Runnable {
    final Podcast3928 podcast;
    final ScrollView scrollView;

    PodcastScrollRunnable(Podcast3928 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
