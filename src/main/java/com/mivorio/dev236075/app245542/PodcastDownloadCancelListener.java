/*
 * Cancel listener that, if a track info task exists, cancels it with interruption, finishes it
 * through the podcast, dismisses menus and removes dialog 3; otherwise it does nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastDownloadCancelListener implements DialogInterface.OnCancelListener {
   
   private final Podcast3894 podcast;
   PodcastDownloadCancelListener(final Podcast3894 podcast) {
      this.podcast = podcast;
   }
   
	@Override
	public void onCancel(DialogInterface i) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.finishTrackInfoTask();
			podcast.dismissMenus();
			podcast.removeDialog(3);
		}
	}
}
