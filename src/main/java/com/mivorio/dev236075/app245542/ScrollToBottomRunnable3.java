/*
 * Scrolls a ScrollView to Podcast3898's saved trackInfoScrollY, not to the end of its content.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

/**
 * Restores the vertical scroll offset trackInfoScrollY; the horizontal offset is always reset to
 * 0.
 */
final class ScrollToBottomRunnable3 implements Runnable {

	/**
	 * Read on each run, so later changes to its offset take effect.
	 */
	final Podcast3898 podcast;

	final ScrollView view;

	ScrollToBottomRunnable3(Podcast3898 p, ScrollView v) {
		podcast = p;
		view = v;
	}

	@Override
	public void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}

}
