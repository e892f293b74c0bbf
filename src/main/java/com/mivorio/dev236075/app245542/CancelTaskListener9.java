/*
 * Cancelling the attached dialog cancels the pending track-info task with interruption, clears the
 * stored item and task, and removes dialog 3; with no pending task, nothing happens.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskListener9 implements DialogInterface.OnCancelListener {
    final Podcast3905 podcast;

    CancelTaskListener9(Podcast3905 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.podcast.currentTask != null) {
            this.podcast.currentTask.cancel(true);
            Podcast3905.clearTrackInfoItem(this.podcast);
            Podcast3905.clearTrackInfoTask(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
