/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {
	final Podcast3895 podcast;

	TrackInfoErrorRunnable6(final Podcast3895 obj) {
		podcast = obj;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast,	R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
