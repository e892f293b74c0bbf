/*
 * Runnable for Podcast3898_Episode that blinks currentTimeText one step per run.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Each run flips the time text between visible and invisible, using cacheBound as the toggle.
 */
final class EpisodeTimeBlinker2 implements Runnable {

	final Podcast3898_Episode episode;

	EpisodeTimeBlinker2(Podcast3898_Episode e) {
		episode = e;
	}

	@Override
	public void run() {
		if (episode.currentTimeText != null) {
			if (episode.cacheBound) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			// Example: cacheBound true shows the text and becomes false. With no text view, the
			// flag keeps its value.
			episode.cacheBound = !episode.cacheBound;
		}
	}

}
