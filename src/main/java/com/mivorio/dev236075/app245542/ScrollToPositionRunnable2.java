/*
 * Scrolls the given view to x 0 and the y offset in trackInfoScrollY, read when run rather than
 * when constructed.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Podcast3924 podcast;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Podcast3924 podcast, ScrollView view) {
        this.podcast = podcast;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
