package com.mivorio.dev236075.app245542;

import android.view.View;

final class Podcast3926BlinkRunnable implements Runnable {

	final Podcast3926 podcast;
	
	Podcast3926BlinkRunnable(Podcast3926 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void run() {
		// Each run toggles blinkVisible and the view's visibility, so repeated posts make it
		// blink.
		if (null != this.podcast.blinkView) {
			if (this.podcast.blinkVisible) {
				this.podcast.blinkView.setVisibility(View.VISIBLE);
			} else {
				this.podcast.blinkView.setVisibility(View.INVISIBLE);
			}
			this.podcast.blinkVisible = !this.podcast.blinkVisible;
		}
	}

}
