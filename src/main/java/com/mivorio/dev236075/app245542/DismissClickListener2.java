/*
 * Clears podcast.showingTrackInfo when a dialog button is pressed, so the screen no longer counts
 * the track-info dialog as shown.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
	final Podcast3934 podcast;

	DismissClickListener2(Podcast3934 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
