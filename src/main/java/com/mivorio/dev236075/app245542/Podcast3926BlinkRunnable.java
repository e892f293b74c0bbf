/*
 * Each run flips timeCurrentView between visible and invisible according to the podcast's flag,
 * then inverts the flag so that repeated calls blink; a null view does nothing.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class Podcast3926BlinkRunnable implements Runnable {

	final Podcast3926 podcast;
	
	Podcast3926BlinkRunnable(Podcast3926 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void run() {
		if (null != this.podcast.timeCurrentView) {
			if (this.podcast.flag) {
				this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			this.podcast.flag = !this.podcast.flag;
		}
	}

}
