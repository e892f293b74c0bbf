/*
 * Dialog button handler that only clears showingTrackInfo, whichever button index it receives.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class ClickDismissListener2
	implements DialogInterface.OnClickListener
{
	final Podcast3908 podcast;

	ClickDismissListener2(Podcast3908 podcast1)
	{
		super();
		podcast = podcast1;
	}

	@Override
	public final void onClick(DialogInterface d, int i)
	{
		podcast.showingTrackInfo = false;
	}
}
