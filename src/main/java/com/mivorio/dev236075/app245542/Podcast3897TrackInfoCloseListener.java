/*
 * Dialog button listener that clears showingTrackInfo for any button, whatever the which value,
 * matching the cancel listener.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class Podcast3897TrackInfoCloseListener implements android.content.DialogInterface.OnClickListener {

	final Podcast3897 podcast;

	Podcast3897TrackInfoCloseListener(Podcast3897 p) {
		podcast = p;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		podcast.showingTrackInfo = false;
	}

}
