/*
 * Restores the track-info scroll position by scrolling the given ScrollView to the podcast's saved
 * trackInfoScrollY, with x kept at 0.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToRunnable3
	implements Runnable
{
	final Podcast3908 podcast;
	final ScrollView view;

	ScrollToRunnable3(Podcast3908 podcast1, final ScrollView view1)
	{
		super();
		podcast = podcast1;
		view = view1;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
