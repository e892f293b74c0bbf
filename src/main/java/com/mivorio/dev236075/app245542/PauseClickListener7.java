/*
 * Click listener that pauses the episode screen's playback by calling pausePlayback on each tap.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PauseClickListener7 implements View.OnClickListener {
   private final Podcast3894_Episode episode;
   
   PauseClickListener7(final Podcast3894_Episode episode) {
      this.episode = episode;
   }
   
	@Override
	public void onClick(View v) {
		episode.pausePlayback();
	}
}
