/*
 * Podcast3898's version of the track info cancel listener; the dialog argument is ignored and no
 * other owner state changes.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog it is attached to is cancelled.
 */
final class TrackInfoCancelListener4 implements android.content.DialogInterface.OnCancelListener {

	final Podcast3898 podcast;

	TrackInfoCancelListener4(Podcast3898 p) {
		podcast = p;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}

}
