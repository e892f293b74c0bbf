/*
 * Scrolls the given ScrollView to the podcast's trackInfoScrollY, with x fixed at 0. The value is
 * read when the runnable runs, not when it is built.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionRunnable10 implements Runnable {
    ScrollToPositionRunnable10(final Podcast3907 podcast, final ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }

    final Podcast3907 podcast;
    final ScrollView scrollView;
}
