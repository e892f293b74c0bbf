/*
 * When the dialog is cancelled, this clears the screen's showingTrackInfo flag, so track info no
 * longer counts as shown.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {
	final Podcast3895 podcast;

	DismissCancelListener3(final Podcast3895 obj) {
		podcast = obj;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
