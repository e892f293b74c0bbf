/*
 * Clears the podcast's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
	final Podcast3932 podcast;
	
	DialogCancelListener3(final Podcast3932 inPodcast) {
		podcast = inPodcast;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
