/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched, using the podcast
 * activity as the context.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class UnableToGetInfoRunnable4
	implements Runnable
{
	final Podcast3908 podcast;

	UnableToGetInfoRunnable4(Podcast3908 podcast1)
	{
		super();
		podcast = podcast1;
	}

	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
