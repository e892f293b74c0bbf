/*
 * When its dialog is cancelled, stops the stored track info task, runs two Podcast3899 helpers and
 * removes dialog 3; with no task stored, nothing happens here.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskListener8 implements DialogInterface.OnCancelListener {
    final Podcast3899 podcast;

    CancelTaskListener8(Podcast3899 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            Podcast3899.access$4900(this.podcast);
            Podcast3899.access$4200(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
