/*
 * Scrolls the track info scroll view back to the saved vertical offset trackInfoScrollY, with the
 * horizontal position at zero.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class PodcastScrollTask implements Runnable {

    PodcastScrollTask(Podcast3940 podcast3940, ScrollView scrollview)
    {
        podcast = podcast3940;
        scrollView = scrollview;
    }
	
    public final void run()
    {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
	
    final Podcast3940 podcast;
    final ScrollView scrollView;
}
