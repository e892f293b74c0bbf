/*
 * Runnable that flips the time view between visible and invisible on each run, using pendingReload
 * as the blink phase and inverting it afterwards. Nothing happens while the view is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class Podcast3898TimeBlinker implements Runnable {

	final Podcast3898 podcast;

	Podcast3898TimeBlinker(Podcast3898 p) {
		podcast = p;
	}

	@Override
	public void run() {
		if (podcast.timeCurrentView != null) {
			if (podcast.pendingReload) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			podcast.pendingReload = !podcast.pendingReload;
		}
	}

}
