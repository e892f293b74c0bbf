/*
 * Closes dialog 3 and shows a long toast with the unable-to-get-track-info message, wrapped as a
 * Runnable for posting to the UI thread.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class Podcast3926ToastRunnable implements Runnable {

	final Podcast3926 podcast;
	
	Podcast3926ToastRunnable(Podcast3926 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
