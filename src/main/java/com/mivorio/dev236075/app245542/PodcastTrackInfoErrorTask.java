/*
 * Removes dialog 3 and shows a long toast (LENGTH_LONG, 1) saying that track info could not be
 * fetched.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class PodcastTrackInfoErrorTask implements Runnable {

    PodcastTrackInfoErrorTask(Podcast3940 podcast3940)
    {
        podcast = podcast3940;
    }
	
    public final void run()
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, 1).show();
    }
	
    final Podcast3940 podcast;
}
