/*
 * Handles cancelling Podcast3923's loading dialog. cancel(true) stops the task with interruption
 * allowed, then the static helpers update the track info view and reset its state. Removing dialog
 * 3 makes the next showDialog(3) build it afresh.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

// Podcast3923's own ProgressCancelListener3, written on Podcast3917's CancelLoadListener.
/**
 * Cancelling dialog 3 cancels the running track info task and clears its loading state.
 */
final class ProgressCancelListener3 implements DialogInterface.OnCancelListener {
    final Podcast3923 podcast;

    ProgressCancelListener3(Podcast3923 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task in flight, cancelling does nothing here.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            Podcast3923.updateTrackInfoView(podcast);
            Podcast3923.resetTrackInfoState(podcast);
            podcast.removeDialog(3);
        }
    }
}
