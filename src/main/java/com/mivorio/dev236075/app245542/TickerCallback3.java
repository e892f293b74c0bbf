/*
 * Runnable that flips the episode's current time view between visible and invisible on each run,
 * making it blink. It does nothing while that view is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class TickerCallback3 implements Runnable {
   private final Podcast3894_Episode episode;
   
   TickerCallback3(final Podcast3894_Episode episode) {
      this.episode = episode;
   }
   
	@Override
	public void run() {
		if (episode.currentTimeText != null) {
			if (episode.blinkVisible) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			episode.blinkVisible = !episode.blinkVisible;
		}
	}

}
