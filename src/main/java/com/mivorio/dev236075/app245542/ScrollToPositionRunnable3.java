/*
 * Scrolls the given ScrollView to x 0 and the podcast screen's infoScrollY, which is read at run
 * time rather than when the runnable is built.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable
{
	final Podcast3930 podcast;
	final ScrollView scroll;
	
	ScrollToPositionRunnable3(final Podcast3930 podcast, final ScrollView scroll)
	{
		this.podcast = podcast;
		this.scroll = scroll;
	}
	
	public final void run()
	{
		this.scroll.scrollTo(0, this.podcast.infoScrollY);
	}
}
