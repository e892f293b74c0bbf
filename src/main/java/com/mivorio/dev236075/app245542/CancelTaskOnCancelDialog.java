/*
 * When the dialog is cancelled, cancels the podcast's playbackTask with interruption allowed,
 * clears the pending track-info item and task, and removes dialog 3. With no task set, nothing
 * happens.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskOnCancelDialog
implements DialogInterface.OnCancelListener {
    final Podcast3913 podcast;

    CancelTaskOnCancelDialog(Podcast3913 podcast3913) {
        this.podcast = podcast3913;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.podcast.playbackTask != null) {
            this.podcast.playbackTask.cancel(true);
            Podcast3913.clearTrackInfoItem(this.podcast);
            Podcast3913.clearTrackInfoTask(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
