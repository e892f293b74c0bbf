/*
 * Clears showingTrackInfo on the Podcast3935 screen when any dialog button is clicked, whatever
 * the button value.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener
{
	public final void onClick(DialogInterface dialog, int button)
	{
		podcast.showingTrackInfo = false;
	}

	DialogClickListener3(Podcast3935 podcast)
	{
		super();
		this.podcast = podcast;
	}

	final Podcast3935 podcast;
}
