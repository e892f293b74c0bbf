/*
 * Clears podcast.showingTrackInfo when the track-info dialog is cancelled, so the screen no longer
 * counts it as shown.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelDismissListener2 implements DialogInterface.OnCancelListener {
	final Podcast3934 podcast;

	CancelDismissListener2(Podcast3934 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
