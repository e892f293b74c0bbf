/*
 * On cancelling the track info dialog, clears showingTrackInfo so the screen stops treating the
 * dialog as open.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class Podcast3926ResumeCancelListener implements DialogInterface.OnCancelListener {

	final Podcast3926 podcast;
		
	Podcast3926ResumeCancelListener(Podcast3926 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.podcast.showingTrackInfo = false;
	}

}
