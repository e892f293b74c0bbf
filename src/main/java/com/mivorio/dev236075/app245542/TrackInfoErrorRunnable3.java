/*
 * Removes the loading dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
	final Podcast3934 podcast;

	TrackInfoErrorRunnable3(Podcast3934 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
