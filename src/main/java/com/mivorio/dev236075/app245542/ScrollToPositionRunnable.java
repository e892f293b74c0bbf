package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView back to Podcast3916's trackInfoScrollY with x at 0; the offset is
 * read when run, not when the task is built.
 */
final class ScrollToPositionRunnable implements Runnable {
    final ScrollView scrollView;
    final com.mivorio.dev236075.app245542.Podcast3916 podcast;

    ScrollToPositionRunnable(com.mivorio.dev236075.app245542.Podcast3916 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
