/*
 * When the dialog is cancelled while a track-info task exists, this cancels the task with
 * interruption allowed, runs two screen helpers and removes dialog id 3.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskListener7 implements DialogInterface.OnCancelListener {
	final Podcast3895 podcast;

	CancelTaskListener7(final Podcast3895 obj) {
		podcast = obj;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			Podcast3895.access$4900(podcast);
			Podcast3895.access$4200(podcast);
			podcast.removeDialog(3);
		}
	}
}
