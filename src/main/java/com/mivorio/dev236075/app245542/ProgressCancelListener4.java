/*
 * Cancels a Podcast3898 loading task with interruption allowed, then calls restoreRemaining and
 * cacheTrackInfo, the reverse of PostPlayRunnable's order.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class ProgressCancelListener4 implements android.content.DialogInterface.OnCancelListener {

	final Podcast3898 podcast;

	ProgressCancelListener4(Podcast3898 p) {
		podcast = p;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// With no load task set, cancelling does nothing; otherwise the task is cancelled and
		// dialog 3 is removed.
		if (podcast.pendingTask != null) {
			podcast.pendingTask.cancel(true);
			podcast.restoreRemaining();
			podcast.cacheTrackInfo();
			podcast.removeDialog(3);
		}
	}

}
