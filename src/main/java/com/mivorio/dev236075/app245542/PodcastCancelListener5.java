/*
 * Only cancellation is handled; a dialog closed by other means needs its own listener to reset
 * showingTrackInfo on the shared Podcast3894.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog this is attached to is cancelled.
 */
final class PodcastCancelListener5 implements DialogInterface.OnCancelListener {
   private final Podcast3894 podcast;
   
   PodcastCancelListener5(final Podcast3894 podcast) {
      this.podcast = podcast;
   }
   
	@Override
	public void onCancel(DialogInterface i) {
		podcast.showingTrackInfo = false;
	}
}
