/*
 * Scrolls the given ScrollView to the podcast's trackInfoScrollY with a horizontal offset of zero.
 * The value is read when the task runs, not when it is built.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionTask5 implements Runnable {
    final Podcast3909 podcast;
    final ScrollView scrollView;
    
    ScrollToPositionTask5(Podcast3909 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
