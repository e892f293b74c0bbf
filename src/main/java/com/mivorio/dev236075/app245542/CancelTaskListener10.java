/*
 * When the dialog is cancelled, stops a running cover task and then clears its timeout, its task
 * reference and dialog 3.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskListener10
	implements DialogInterface.OnCancelListener
{
	final Podcast3908 podcast;

	CancelTaskListener10(Podcast3908 podcast1)
	{
		super();
		podcast = podcast1;
	}

	@Override
	public final void onCancel(DialogInterface d)
	{
		if(podcast.coverTask != null)
		{
			// cancel(true) allows the worker thread to be interrupted; nothing happens when no
			// task is set.
			podcast.coverTask.cancel(true);
			Podcast3908.removeInfoTimeout(podcast);
			Podcast3908.clearInfoTask(podcast);
			podcast.removeDialog(3);
		}
	}
}
