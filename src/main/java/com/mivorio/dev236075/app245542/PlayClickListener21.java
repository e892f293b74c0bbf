/*
 * Holds only the Podcast3894_Episode; each click passes that episode's own playMode back into its
 * playWithMode method.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener21 implements View.OnClickListener {
   private final Podcast3894_Episode episode;
   
   PlayClickListener21(final Podcast3894_Episode episode) {
      this.episode = episode;
   }
   
	@Override
	public void onClick(View v) {
		// playSource is read at click time, not at construction.
		episode.playWithMode(episode.playMode);
	}
}
