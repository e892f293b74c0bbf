package com.mivorio.dev236075.app245542;

import android.widget.Toast;

/**
 * Runnable that displays a toast when track info cannot be retrieved.
 */
final class PodcastToastRunnable implements Runnable
{
    final Podcast3901 podcast;

    PodcastToastRunnable(Podcast3901 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Progress dialog 3 is removed before the toast appears.
        Toast t = Toast.makeText(podcast, R.string.unable_to_get_track_info, 1);
        t.show();
    }
}
