/*
 * When the dialog is cancelled, cancels the running track-info task with interruption allowed,
 * resets the podcast's track-info view and state, and removes dialog 3. With no task set,
 * cancelling does nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskOnCancel2
implements DialogInterface.OnCancelListener {
    final Podcast3912 podcast;

    CancelTaskOnCancel2(Podcast3912 podcast3912) {
        this.podcast = podcast3912;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            Podcast3912.refreshTrackInfoView(this.podcast);
            Podcast3912.resetTrackInfoState(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
