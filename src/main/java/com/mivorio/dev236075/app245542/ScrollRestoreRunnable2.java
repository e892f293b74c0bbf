/*
 * trackInfoScrollY is read when run executes, not when the runnable is built, so a later change to
 * it still takes effect.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

// Podcast3921's own ScrollRestoreRunnable2, written on Podcast3917's ScrollRestoreRunnable.
/**
 * Scrolls back to the saved vertical offset trackInfoScrollY, with the horizontal offset held at
 * zero.
 */
final class ScrollRestoreRunnable2 implements Runnable {
    final Podcast3921 podcast;
    final ScrollView scrollView;

    ScrollRestoreRunnable2(Podcast3921 podcast, ScrollView view) {
        this.podcast = podcast;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        // ScrollView clamps the offset to its content, so a value past the end stops at the
        // bottom.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
