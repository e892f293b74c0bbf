/*
 * Button listener for Podcast3898's track info dialog; which is ignored, so every button has the
 * same single effect.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when any button of its dialog is clicked.
 */
final class TrackInfoOkListener implements android.content.DialogInterface.OnClickListener {

	final Podcast3898 podcast;

	TrackInfoOkListener(Podcast3898 p) {
		podcast = p;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		podcast.showingTrackInfo = false;
	}

}
