/*
 * Scrolls the given view to the podcast's saved trackInfoScrollY with a horizontal offset of zero,
 * wrapped as a Runnable so it can be posted.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class Podcast3925ScrollRunnable implements Runnable {

	final Podcast3925 podcast;
	final ScrollView scrollView;
	
	Podcast3925ScrollRunnable(Podcast3925 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}

}
