/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked; which button was
 * pressed is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
	final Podcast3932 podcast;

	DialogClickListener2(final Podcast3932 inPodcast) {
		podcast = inPodcast;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		podcast.showingTrackInfo = false;
	}
}
