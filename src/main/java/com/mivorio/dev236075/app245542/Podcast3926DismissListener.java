/*
 * Dialog button handler that, for any button, clears showingTrackInfo so the track info dialog is
 * no longer flagged as open.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class Podcast3926DismissListener implements DialogInterface.OnClickListener {

	final Podcast3926 podcast;
	
	Podcast3926DismissListener(Podcast3926 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int buttonId) {
		this.podcast.showingTrackInfo = false;
	}

}
