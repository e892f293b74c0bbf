/*
 * Removes dialog 3 and shows a long toast that track info could not be fetched, with the podcast
 * activity as the Toast context.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class TrackInfoErrorTask3 implements Runnable {
	final Podcast3932 podcast;
	
	TrackInfoErrorTask3(Podcast3932 inPodcast) {
		podcast = inPodcast;
	}
	
	@Override
	public void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
