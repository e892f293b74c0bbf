/*
 * Wrapped as a Runnable for posting, scrolls the given view back to the podcast's stored
 * trackInfoScrollY with a horizontal offset of zero.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class Podcast3926ScrollRunnable implements Runnable {

	final Podcast3926 podcast;
	final ScrollView scrollView;
	
	Podcast3926ScrollRunnable(Podcast3926 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}

}
