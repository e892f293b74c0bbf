/*
 * When the dialog is cancelled and a track info task exists, cancels it with interruption, clears
 * the loading state and loading view, and removes dialog 3.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class Podcast3926CancelTaskListener implements DialogInterface.OnCancelListener {

	final Podcast3926 podcast;
	
	Podcast3926CancelTaskListener(Podcast3926 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (this.podcast.trackInfoTask != null) {
			this.podcast.trackInfoTask.cancel(true);
			Podcast3926.clearLoadingState(this.podcast);
			Podcast3926.resetLoadingView(this.podcast);
			this.podcast.removeDialog(3);
		}
	}

}
