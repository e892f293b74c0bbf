/*
 * Toggles the episode's current-time view between visible and invisible on each run, giving a
 * blink when posted repeatedly; blinkVisible holds the state the next run applies, and nothing
 * happens while the view is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkTask3 implements Runnable {
	final Podcast3932_Episode	episode;
	
	BlinkTask3(final Podcast3932_Episode inEpisode) {
		episode = inEpisode;
	}
	
	@Override
	public void run() {
		if (episode.currentTimeView != null) {
			if (episode.blinkVisible) {
				episode.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeView.setVisibility(View.INVISIBLE);
			}
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
