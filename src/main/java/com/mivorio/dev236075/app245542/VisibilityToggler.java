/*
 * Blinks the podcast screen's current-time view: each run applies hasLoaded as visible or
 * invisible, then flips it; while the view is null nothing runs and the flag keeps its value.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class VisibilityToggler implements Runnable {
	final Podcast3932	podcast;
	
	VisibilityToggler(final Podcast3932 inPodcast) {
		podcast = inPodcast;
	}
	
	@Override
	public void run() {
		if (podcast.currentTimeView != null) {
			if (podcast.hasLoaded) {
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			podcast.hasLoaded = !podcast.hasLoaded;
		}
	}
}
