/*
 * Scrolls the held ScrollView to x 0 and to the podcast screen's saved trackInfoScrollY offset
 * when run.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
	final Podcast3895 podcast;
	final ScrollView view;

	ScrollRunnable4(final Podcast3895 obj, final ScrollView view_) {
		podcast = obj;
		view = view_;
	}

	@Override
	public final void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
