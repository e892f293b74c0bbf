/*
 * Scrolls the given ScrollView to the podcast's trackInfoScrollY with x at 0, reading the field
 * when the task runs rather than when it is built.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
	final Podcast3932 podcast;
	final ScrollView scrollView;
	
	ScrollToPositionTask3(Podcast3932 inPodcast, ScrollView inScrollView) {
		podcast = inPodcast;
		scrollView = inScrollView;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
