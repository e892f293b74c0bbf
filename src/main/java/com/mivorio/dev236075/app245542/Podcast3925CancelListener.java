/*
 * When the loading dialog is cancelled and a loader is running, cancels it with interruption,
 * clears the pending track info and the loader reference, then removes dialog 3.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class Podcast3925CancelListener implements DialogInterface.OnCancelListener {

	final Podcast3925 podcast;
	
	Podcast3925CancelListener(Podcast3925 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (this.podcast.currentLoader != null) {
			this.podcast.currentLoader.cancel(true);
			Podcast3925.clearTrackInfoItem(this.podcast);
			Podcast3925.clearCurrentLoader(this.podcast);
			this.podcast.removeDialog(3);
		}
	}

}
