package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset. x is always 0, and trackInfoScrollY is read when the
 * task runs, not when it is built.
 */
final class ScrollToTask implements Runnable {
    /** The parent. */
    final Podcast3931 podcast;

    /** The scroll view. */
    final ScrollView scrollView;

    /**
     * Instantiates a new scroll to task.
     * 
     * @param parent
     *            the parent
     * @param view
     *            the view
     */
    ScrollToTask(final Podcast3931 parent,
                            final ScrollView view) {
        podcast = parent;
        scrollView = view;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run() */
    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
