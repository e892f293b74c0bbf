/*
 * When its dialog is cancelled, cancels the running info task with interruption, clears the task
 * and item, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast3930 podcast;
	
	TaskCancelListener(final Podcast3930 podcast)
	{
		this.podcast = podcast;
	}
	
	public final void onCancel(DialogInterface paramDialogInterface)
	{
		if (this.podcast.infoTask != null)
		{
			this.podcast.infoTask.cancel(true);
			Podcast3930.clearTrackInfoTask(this.podcast);
			Podcast3930.clearTrackInfoItem(this.podcast);
			this.podcast.removeDialog(3);
		}
	}
}
