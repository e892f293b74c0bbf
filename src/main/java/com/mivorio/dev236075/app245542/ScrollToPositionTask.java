package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position on the supplied {@link ScrollView}.
 */
final class ScrollToPositionTask implements Runnable {
    private final Podcast3922 podcast;
    private final ScrollView scrollView;

    ScrollToPositionTask(Podcast3922 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    /**
     * Only the vertical position is restored. The horizontal offset is always 0.
     */
    @Override
    public void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
