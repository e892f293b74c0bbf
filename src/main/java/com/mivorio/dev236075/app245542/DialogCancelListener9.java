/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogCancelListener9 implements DialogInterface.OnCancelListener
{
	final Podcast3914 podcast;
	
	DialogCancelListener9(Podcast3914 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		podcast.showingTrackInfo = false;
	}
}
