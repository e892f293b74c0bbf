/*
 * Clears showingTrackInfo on a click of the dialog it is attached to, whatever button index is
 * passed.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogOkListener5 implements DialogInterface.OnClickListener
{
	final Podcast3914 podcast;
	
	DialogOkListener5(Podcast3914 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which)
	{
		podcast.showingTrackInfo = false;
	}
}
