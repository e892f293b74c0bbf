/*
 * Scrolls the given view to the vertical offset held in the screen's trackInfoScrollY, with a
 * horizontal offset of zero.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {
    final Podcast3917 podcast;
    final ScrollView scrollView;

    ScrollRestoreRunnable(Podcast3917 podcast, ScrollView view) {
        this.podcast = podcast;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
