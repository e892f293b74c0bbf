/*
 * When the dialog is cancelled, stops a running track-info task with interruption allowed, clears
 * the task and item the screen holds, and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Podcast3917 podcast;

    CancelLoadListener(Podcast3917 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            Podcast3917.clearTrackInfoItem(podcast);
            Podcast3917.clearTrackInfoTask(podcast);
            podcast.removeDialog(3);
        }
    }
}
