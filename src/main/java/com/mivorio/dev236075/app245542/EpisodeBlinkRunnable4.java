/*
 * Each run swaps the episode's currentTimeText between visible and invisible, using
 * episode.cacheReady as the toggle, so repeated posting makes the time text blink; nothing happens
 * while the view is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeBlinkRunnable4 implements Runnable {
	final Podcast3934_Episode episode;

	EpisodeBlinkRunnable4(Podcast3934_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			if (episode.cacheReady) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

            episode.cacheReady = !episode.cacheReady;
		}
	}
}
