/*
 * Clears the podcast screen's showingTrackInfo flag when its dialog is cancelled; the track-info
 * callbacks set that flag before showing dialog 2.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final Podcast3930 podcast;
	
	DialogCancelListener2(final Podcast3930 podcast)
	{
		this.podcast = podcast;
	}
	
	public final void onCancel(DialogInterface paramDialogInterface)
	{
		this.podcast.showingTrackInfo = false;
	}
}
