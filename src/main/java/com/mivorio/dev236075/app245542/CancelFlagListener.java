/*
 * Clears the podcast's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelFlagListener
	implements DialogInterface.OnCancelListener
{
	final Podcast3908 podcast;

	CancelFlagListener(Podcast3908 podcast1)
	{
		super();
		podcast = podcast1;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		podcast.showingTrackInfo = false;
	}
}
