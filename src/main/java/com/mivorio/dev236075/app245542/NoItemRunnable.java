/*
 * Removes dialog 3 first, then shows a long toast from the string resource, with the Podcast3898
 * instance as the toast's context.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class NoItemRunnable implements Runnable {

	final Podcast3898 podcast;

	NoItemRunnable(Podcast3898 p) {
		podcast = p;
	}

	@Override
	public void run() {
		podcast.removeDialog(3);

		Toast.makeText(podcast, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
