/*
 * Clears showingTrackInfo on the Podcast3935 screen when its dialog is cancelled rather than
 * dismissed with a button.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogCancelListener4
	implements DialogInterface.OnCancelListener
{

	DialogCancelListener4(Podcast3935 podcast)
	{
		this.podcast = podcast;
	}

	public final void onCancel(DialogInterface dialog)
	{
		podcast.showingTrackInfo = false;
	}

	final Podcast3935 podcast;
}
