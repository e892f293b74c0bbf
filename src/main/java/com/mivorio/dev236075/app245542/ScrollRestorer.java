/*
 * Scrolls the given view to x 0 and the saved track-info offset trackInfoScrollY when run.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollRestorer implements Runnable {
    ScrollRestorer(Podcast3903 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }

    final Podcast3903 podcast;

    final ScrollView scrollView;
}
