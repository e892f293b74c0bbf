/*
 * Cancel listener that, when a load task exists, interrupts it, restores the podcast's remaining
 * state, caches track info and removes dialog 3.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class Podcast3897LoadCancelListener implements android.content.DialogInterface.OnCancelListener {

	final Podcast3897 podcast;

	Podcast3897LoadCancelListener(Podcast3897 p) {
		podcast = p;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		if (podcast.currentLoadTask != null) {
			podcast.currentLoadTask.cancel(true);
			podcast.restoreRemaining();
			podcast.cacheTrackInfo();
			podcast.removeDialog(3);
		}
	}

}
