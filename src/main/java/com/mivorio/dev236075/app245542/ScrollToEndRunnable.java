/*
 * Scrolls a ScrollView to the vertical offset saved on Podcast3923, not to the end of its content.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

// Podcast3923's own ScrollToEndRunnable, written on Podcast3917's ScrollRestoreRunnable.
/**
 * Scrolls back to the saved vertical offset trackInfoScrollY, with the horizontal offset held at
 * zero.
 */
final class ScrollToEndRunnable implements Runnable {
    final Podcast3923 podcast;
    final ScrollView scrollView;

    ScrollToEndRunnable(Podcast3923 podcast, ScrollView view) {
        this.podcast = podcast;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        // The saved offset is read here, at run time, not captured when the task was built.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
