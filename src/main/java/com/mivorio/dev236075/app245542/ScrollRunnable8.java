/*
 * Scrolls a ScrollView back to the trackInfoScrollY value stored on a Podcast3902 instance.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

/**
 * Runnable that restores the saved scroll position of a ScrollView.
 */
final class ScrollRunnable8 implements Runnable {

    /**
     * Owner of the saved offset. The constructor calls it context, but only its trackInfoScrollY
     * field is used.
     */
    final Podcast3902 podcast;
    final ScrollView view;

    ScrollRunnable8(Podcast3902 context, ScrollView scrollView) {
        this.podcast = context;
        this.view = scrollView;
    }

    @Override
    public void run() {
        // Only the vertical offset is restored, and trackInfoScrollY is read when run, not when
        // constructed.
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
