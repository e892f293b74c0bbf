/*
 * Scrolls the view to the podcast's trackInfoScrollY, reading the value when the runnable runs,
 * not when it was created.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
    final ScrollView scrollView;
    final Podcast3919 podcast;

    ScrollToBottomRunnable(final Podcast3919 podcast, final ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
