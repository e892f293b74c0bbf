package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

//Runnable task that scrolls a ScrollView to the saved position
final class ScrollToPositionTask6 implements Runnable
{
    private final ScrollView view;
    private final Podcast3910 podcast;

    ScrollToPositionTask6(Podcast3910 p, ScrollView scrollView)
    {
    	podcast = p;
        view = scrollView;
    }
    
    /**
     * Restores the saved vertical offset of the info view. The horizontal position is always 0.
     */
    public void run()
    {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
