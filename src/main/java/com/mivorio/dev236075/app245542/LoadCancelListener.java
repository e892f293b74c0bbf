/*
 * On cancel, stops the Podcast3935 screen's running track info task with interruption allowed. It
 * then clears the task and item and removes dialog 3.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class LoadCancelListener
	implements DialogInterface.OnCancelListener
{

	LoadCancelListener(Podcast3935 podcast)
	{
		this.podcast = podcast;
	}

	public final void onCancel(DialogInterface dialog)
	{
		// With no task running, nothing is cleared and dialog 3 is not removed here.
		if (podcast.trackInfoTask != null)
		{
			podcast.trackInfoTask.cancel(true);
			Podcast3935.clearTrackInfoTask(podcast);
			Podcast3935.clearTrackInfoItem(podcast);
			podcast.removeDialog(3);
		}
	}

	final Podcast3935 podcast;
}
