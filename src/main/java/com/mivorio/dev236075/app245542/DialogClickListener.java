/*
 * Clears showingTrackInfo on the podcast screen when any button of its dialog is clicked, whatever
 * button index is passed in.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
	final Podcast3930 podcast;
	
	DialogClickListener(final Podcast3930 podcast)
	{
		this.podcast = podcast;
	}
	
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		this.podcast.showingTrackInfo = false;
	}
}
