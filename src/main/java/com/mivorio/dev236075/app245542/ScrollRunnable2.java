/*
 * A posted task that puts a ScrollView back at the vertical offset Podcast3920 saved in
 * trackInfoScrollY.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

// Podcast3920's own ScrollRunnable2, written on Podcast3917's ScrollRestoreRunnable.
/**
 * Scrolls back to the saved vertical offset trackInfoScrollY, with the horizontal offset held at
 * zero.
 */
final class ScrollRunnable2 implements Runnable {
    final Podcast3920 podcast;
    final ScrollView scrollView;

    ScrollRunnable2(Podcast3920 podcast, ScrollView view) {
        this.podcast = podcast;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        // The field is read only when the task runs. A value saved after posting but before
        // running is the one used.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
