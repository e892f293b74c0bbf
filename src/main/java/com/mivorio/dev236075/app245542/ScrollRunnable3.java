/*
 * Scrolls the given scroll view vertically to the playlist screen's saved trackInfoScrollY offset,
 * keeping x at 0.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {

    /** Parent podcast. */
    final Podcast3927 podcast;

    /** Target scroll view. */
    final ScrollView scrollView;

    /**
     * Constructor.
     *
     * @param podcast       Podcast3927 playlist.
     * @param scrollView    Target scroll view.
     */
    ScrollRunnable3(final Podcast3927 podcast,
                           final ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // The offset is read when run executes, not at construction, so a later change to
        // trackInfoScrollY is used.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
