/*
 * Runnable that scrolls the given ScrollView to the podcast's trackInfoScrollY, read when it runs,
 * with a horizontal offset of zero.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class Podcast3897TrackInfoScroller implements Runnable {

	final Podcast3897 podcast;

	final ScrollView view;

	Podcast3897TrackInfoScroller(Podcast3897 p, ScrollView v) {
		podcast = p;
		view = v;
	}

	@Override
	public void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}

}
