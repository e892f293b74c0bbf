/*
 * Scrolls the given view to the podcast's trackInfoScrollY with x at 0. The field is read when the
 * runnable runs, so its latest value is used.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Podcast3936 podcast;
    final ScrollView scrollView;

    ScrollToRunnable(Podcast3936 podcast3936, ScrollView view) {
        this.podcast = podcast3936;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
