/*
 * Performs one blink step for the episode's current time text, driven by its shared cacheBound
 * flag.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkRunnable12 implements Runnable {
	final Podcast3915_Episode episode;

	BlinkRunnable12(Podcast3915_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {

		if (episode.currentTimeText != null) {

			// Toggle the visibility so the time text blinks
			if (episode.cacheBound)
				episode.currentTimeText.setVisibility(View.VISIBLE);
			else
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			// Flipping after use alternates the text: a run with true shows it, the next run hides
			// it.
			episode.cacheBound = !episode.cacheBound;
		}
	}
}
