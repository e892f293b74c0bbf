/*
 * Scrolls the given view to x 0 and the podcast's trackInfoScrollY, which is read when the
 * runnable runs, not when it is built.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPosition2
implements Runnable {
    final Podcast3912 podcast;
    final ScrollView scrollView;

    ScrollToPosition2(Podcast3912 podcast3912, ScrollView scrollView) {
        this.podcast = podcast3912;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
