/*
 * Handles cancelling Podcast3920's loading dialog. It stops trackInfoTask with interruption
 * allowed, dismisses the progress display and clears the pending task. Removing dialog 3 makes the
 * next show recreate it.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

// Podcast3920's own ProgressCancelListener2, written on Podcast3917's CancelLoadListener.
/**
 * Cancelling dialog 3 cancels the running track info task and clears its loading state.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
    final Podcast3920 podcast;

    ProgressCancelListener2(Podcast3920 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task in flight, cancelling does nothing here.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.dismissProgress();
            podcast.clearPendingTask();
            podcast.removeDialog(3);
        }
    }
}
