/*
 * Cancel handler: when a task is pending, it cancels it with true, resets the track info state,
 * clears the task and removes dialog 3. With no pending task, cancelling does nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PendingTaskCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3919 podcast;

    PendingTaskCancelListener(final Podcast3919 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.podcast.pendingTask != null) {
            this.podcast.pendingTask.cancel(true);
            Podcast3919.resetTrackInfoState(this.podcast);
            Podcast3919.clearPendingTask(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
