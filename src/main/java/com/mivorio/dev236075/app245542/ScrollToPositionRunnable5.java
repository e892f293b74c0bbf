/*
 * Scrolls the given ScrollView to the Podcast3935 trackInfoScrollY. The value is read when run,
 * not when created.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable
{
	public final void run()
	{
		view.scrollTo(0, podcast.trackInfoScrollY);
	}

	ScrollToPositionRunnable5(Podcast3935 podcast, ScrollView scrollview)
	{
		this.podcast = podcast;
		view = scrollview;
	}

	final Podcast3935 podcast;
    final ScrollView view;
}
