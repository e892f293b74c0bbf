/*
 * Each run shows the episode's current-time text when cacheReady is true and hides it when false,
 * then inverts cacheReady, so repeated runs blink the text. Nothing happens while the view is
 * null.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeBlinkRunnable7 implements Runnable {
	final Podcast3895_Episode episode;

	EpisodeBlinkRunnable7(final Podcast3895_Episode obj) {
		episode = obj;
	}

	@Override
	public final void run() {
		boolean flag;
		if (episode.currentTimeText == null) {
			return;
		}
		if (episode.cacheReady) {
			episode.currentTimeText.setVisibility(0);
		} else {
			episode.currentTimeText.setVisibility(4);
		}
		if (episode.cacheReady) {
			flag = false;
		} else {
			flag = true;
		}
		episode.cacheReady = flag;
	}
}
