/*
 * Dialog button listener that clears the podcast's showingTrackInfo flag for whichever button was
 * pressed.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastDismissListener implements DialogInterface.OnClickListener {
   private final Podcast3894 podcast;
   
   PodcastDismissListener(final Podcast3894 podcast) {
      this.podcast = podcast;
   }
   
	@Override
	public void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
