/*
 * Each run swaps timeCurrentView between visible and invisible, using podcast.trackInfoRequested
 * as the toggle, so repeated posting makes the time text blink; nothing happens while the view is
 * null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PodcastBlinkRunnable2 implements Runnable {
	final Podcast3935 podcast;

	PodcastBlinkRunnable2(Podcast3935 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			if (podcast.trackInfoRequested) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			podcast.trackInfoRequested = !podcast.trackInfoRequested;
		}
	}
}
