/*
 * If a track-info task is pending when the attached dialog is cancelled, cancels that task with
 * interruption. It then resets the track-info fields and dialog state and removes dialog 3. With
 * no pending task, nothing happens.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener {
    LoadTaskCancelListener(final Podcast3907 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(final DialogInterface dlgInterface) {
        if (this.podcast.pendingTrackInfoTask != null) {
            this.podcast.pendingTrackInfoTask.cancel(true);
            Podcast3907.resetTrackInfoFields(this.podcast);
            Podcast3907.clearDialogState(this.podcast);
            this.podcast.removeDialog(3);
        }
    }

    final Podcast3907 podcast;
}
