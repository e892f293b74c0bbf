package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

/**
 * Scrolls the track info ScrollView to the saved position.
 */
final class PodcastScrollRunnable4 implements Runnable {

    final Podcast3915 podcast;
    final ScrollView sv;

    /**
     * @param podcast owning podcast screen
     * @param sv      the ScrollView to scroll
     */
    PodcastScrollRunnable4(final Podcast3915 podcast, final ScrollView sv) {
        this.podcast = podcast;
        this.sv = sv;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when this runs, not when it is posted; horizontal scroll is
        // always 0.
        sv.scrollTo(0, podcast.trackInfoScrollY);
    }
}
