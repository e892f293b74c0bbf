/*
 * When its dialog is cancelled while a track-info task exists, this cancels that task with
 * interruption, finishes the request, clears the task and removes dialog 3.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Podcast3936 podcast;

    CancelLoadingListener(Podcast3936 podcast3936) {
        this.podcast = podcast3936;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task a cancel does nothing, so a repeated cancel has no effect.
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            Podcast3936.finishTrackInfoRequest(this.podcast);
            Podcast3936.clearTrackInfoTask(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
