/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY, always at x 0, reading the value
 * when run rather than when created.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
    final Podcast3899 podcast;
    final ScrollView view;

    ScrollToRunnable2(Podcast3899 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
