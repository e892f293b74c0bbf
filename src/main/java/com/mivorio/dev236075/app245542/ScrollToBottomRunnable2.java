/*
 * Scrolls the given ScrollView to x 0 and the vertical offset saved in podcast.trackInfoScrollY.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToBottomRunnable2 implements Runnable {
	final Podcast3934 podcast;
	final ScrollView scrollView;

	ScrollToBottomRunnable2(Podcast3934 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
