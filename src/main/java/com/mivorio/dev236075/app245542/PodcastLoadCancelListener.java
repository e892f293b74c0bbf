/*
 * Handles cancelling a loading dialog. If a track info task exists, it cancels that task, clears
 * the task and its item, and removes dialog 3.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastLoadCancelListener implements
        android.content.DialogInterface.OnCancelListener {

    PodcastLoadCancelListener(Podcast3940 podcast3940)
    {
        podcast = podcast3940;
    }
	
    public final void onCancel(DialogInterface dialoginterface)
    {
        // When no task is pending, cancelling does nothing here and dialog 3 is not removed by
        // this listener.
        if (podcast.trackInfoTask != null)
        {
            // cancel(true) allows interrupting the worker thread; clearing the task right after
            // lets a later request start fresh.
            podcast.trackInfoTask.cancel(true);
            Podcast3940.clearTrackInfoTask(podcast);
            Podcast3940.clearTrackInfoItem(podcast);
            podcast.removeDialog(3);
        }
    }
	
    final Podcast3940 podcast;
}
