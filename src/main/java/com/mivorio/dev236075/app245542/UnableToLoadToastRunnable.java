/*
 * Removes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class UnableToLoadToastRunnable implements Runnable
{
	final Podcast3930 podcast;
	
	UnableToLoadToastRunnable(final Podcast3930 podcast)
	{
		this.podcast = podcast;
	}
	
	public final void run()
	{
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
	}
}
