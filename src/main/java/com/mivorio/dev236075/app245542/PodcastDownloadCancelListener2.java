/*
 * Cancels a Podcast3901 track info request when the user cancels its progress dialog: it stops the
 * running task, resets the track info state and hides the refresh progress.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Cancel listener that stops the pending track info request.
 */
final class PodcastDownloadCancelListener2 implements DialogInterface.OnCancelListener
{
    final Podcast3901 podcast;

    PodcastDownloadCancelListener2(Podcast3901 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no running task, cancelling leaves the track info state and the progress indicators
        // untouched.
        if (podcast.currentTask != null) {
            // cancel(true) allows AsyncTask to interrupt the worker thread.
            podcast.currentTask.cancel(true);

            // Hide progress dialog
            Podcast3901.resetTrackInfo(podcast);
            Podcast3901.hideRefreshProgress(podcast);
            // removeDialog drops the managed dialog, so the next showDialog(3) builds it again.
            podcast.removeDialog(3);
        }
    }
}
