/*
 * Scrolls the given view to x 0 and the podcast's trackInfoScrollY, which is read when the
 * runnable runs, not when it is built.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToTopRunnable
implements Runnable {
    final Podcast3913 podcast;
    final ScrollView scrollView;

    ScrollToTopRunnable(Podcast3913 podcast3913, ScrollView scrollView) {
        this.podcast = podcast3913;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
