/*
 * When the attached dialog is cancelled, cancels any running track-info task, clears it and the
 * collected track info, then removes dialog 3; with no task running, cancelling does nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CacheDialogCancelListener implements DialogInterface.OnCancelListener {
	final Podcast3932	podcast;
	
	CacheDialogCancelListener(Podcast3932 inPodcast) {
		podcast = inPodcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			Podcast3932.clearTrackInfoTask(podcast);
			Podcast3932.resetTrackInfo(podcast);
			podcast.removeDialog(3);
		}
	}
}
