/*
 * Removes dialog 3 from the Podcast3935 screen and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable
{
	public final void run()
	{
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	TrackInfoErrorRunnable4(Podcast3935 podcast1)
	{
		podcast = podcast1;
	}

	final Podcast3935 podcast;
}
