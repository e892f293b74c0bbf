/*
 * Clears the podcast's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class Podcast3897TrackInfoCancelListener implements android.content.DialogInterface.OnCancelListener {

	final Podcast3897 podcast;

	Podcast3897TrackInfoCancelListener(Podcast3897 p) {
		podcast = p;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}

}
