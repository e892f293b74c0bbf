/*
 * Any button click on the dialog clears the screen's showingTrackInfo flag, whatever the which
 * value is.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissClickListener4 implements DialogInterface.OnClickListener {
	final Podcast3895 podcast;

	DismissClickListener4(final Podcast3895 obj) {
		podcast = obj;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		podcast.showingTrackInfo = false;
	}
}
