package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

/**
 * Runnable that restores the saved vertical scroll position of a scroll view.
 */
final class PodcastScrollRunnable3 implements Runnable
{
    final ScrollView scrollView;
    final Podcast3901 podcast;

    PodcastScrollRunnable3(Podcast3901 podcast, ScrollView scrollView)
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
