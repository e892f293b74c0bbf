/*
 * Scrolls the given view vertically to trackInfoScrollY, reading the value when run rather than
 * when created, and keeps x at zero.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable
{
	final Podcast3914 podcast;
	final ScrollView scrollView;
	
	ScrollRunnable5(Podcast3914 podcast, ScrollView scrollView)
	{
		this.podcast = podcast;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
