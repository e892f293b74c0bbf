/*
 * Runnable that scrolls the given ScrollView to the podcast's trackInfoScrollY, read when it runs,
 * with x fixed at 0.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final ScrollView scrollView;
    final Podcast3929 podcast;

    ScrollToPositionTask2(Podcast3929 podcast3929, ScrollView scrollview) {
        podcast = podcast3929;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
