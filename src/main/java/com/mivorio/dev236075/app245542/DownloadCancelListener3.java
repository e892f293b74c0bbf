/*
 * On dialog cancel, stops a running trackInfoTask with interruption, clears the pending item and
 * task references and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DownloadCancelListener3 implements DialogInterface.OnCancelListener
{
	final Podcast3914 podcast;
	
	DownloadCancelListener3(Podcast3914 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (podcast.trackInfoTask != null)
		{
			podcast.trackInfoTask.cancel(true);
			
			Podcast3914.clearTrackInfoItem(podcast);
			Podcast3914.clearTrackInfoTask(podcast);
			
			podcast.removeDialog(3);
		}
	}
}
