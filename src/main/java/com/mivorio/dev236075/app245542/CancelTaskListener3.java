/*
 * When the dialog is cancelled, cancels any running load task with interruption allowed, clears
 * the task reference and the track info, and removes dialog 3; with no task, nothing happens.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Podcast3929 podcast;

    CancelTaskListener3(Podcast3929 podcast3929) {
        this.podcast = podcast3929;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (podcast.loadTask != null) {
            podcast.loadTask.cancel(true);
            Podcast3929.clearTrackInfoTask(podcast);
            Podcast3929.resetTrackInfo(podcast);
            podcast.removeDialog(3);
        }
    }
}
