/*
 * Cancels the Podcast3931 pending task when its dialog is cancelled, then clears that task, resets
 * the track info and removes dialog 3.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
    /** The parent. */
    final Podcast3931 podcast;

    /**
     * Instantiates a new cancel task listener.
     * 
     * @param parent
     *            the parent
     */
    CancelTaskListener4(final Podcast3931 parent) {
        podcast = parent;
    }

    /* (non-Javadoc)
     * @see
     * android.content.DialogInterface.OnCancelListener#onCancel(android.content
     * .DialogInterface) */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no pending task, cancelling the dialog changes nothing.
        if (podcast.pendingTask
            != null) {
            // The true argument asks for the task to be interrupted if it is running.
            podcast.pendingTask.cancel(true);

            Podcast3931.clearTrackInfoTask(podcast);
            Podcast3931.resetTrackInfo(podcast);

            podcast.removeDialog(3);
        }
    }
}
