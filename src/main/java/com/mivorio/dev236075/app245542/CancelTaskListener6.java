/*
 * Cancels a running track-info load when its progress dialog is cancelled, then clears the pending
 * task and partial track info and removes dialog 3; if loadTask is null nothing happens.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {
	final Podcast3934 podcast;

	CancelTaskListener6(Podcast3934 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.loadTask != null) {
			// cancel(true) allows the running load to be interrupted.
			podcast.loadTask.cancel(true);
			Podcast3934.clearTrackInfoTask(podcast);
			Podcast3934.clearTrackInfo(podcast);
			podcast.removeDialog(3);
		}
	}
}
