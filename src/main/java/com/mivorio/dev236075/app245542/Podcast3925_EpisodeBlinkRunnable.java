/*
 * Each run flips the current-time view between visible and invisible, using the episode's
 * cacheBound field as the blink phase, so repeated calls make the time blink; a null view does
 * nothing.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class Podcast3925_EpisodeBlinkRunnable implements Runnable {

	final Podcast3925_Episode episode;
	
	Podcast3925_EpisodeBlinkRunnable(Podcast3925_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public final void run() {
		if (null != this.episode.timeCurrent) {
			if (this.episode.cacheBound) {
				this.episode.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				this.episode.timeCurrent.setVisibility(View.INVISIBLE);
			}
			this.episode.cacheBound = !this.episode.cacheBound;
		}
	}

}
