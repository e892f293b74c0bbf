package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

/**
 * Runnable that restores the saved vertical scroll position of a scroll view.
 */
final class ScrollToPositionRunnable8 implements Runnable
{
    final ScrollView scrollView;
    final Podcast3900 podcast;

    ScrollToPositionRunnable8(Podcast3900 podcast, ScrollView scrollView)
    {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // The offset is read when the runnable runs, not when it is built. Only the vertical
        // position is restored, with x fixed at 0.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
