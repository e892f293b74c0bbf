/*
 * Scrolls the given ScrollView to trackInfoScrollY with x fixed at 0; the field is read when the
 * runnable runs, not when it is created.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionRunnable9 implements Runnable {
    final Podcast3905 podcast;
    final ScrollView view;

    ScrollToPositionRunnable9(Podcast3905 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
