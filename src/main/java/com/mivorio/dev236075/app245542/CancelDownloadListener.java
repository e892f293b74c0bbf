/*
 * Cancel handler for dialog 3 on the Podcast3937 screen. When an infoTask exists, it interrupts
 * the task, calls the clearTrackInfoTask and finishTrackInfoRequest helpers, and removes the
 * dialog.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnCancelListener {
    private final Podcast3937 podcast;

    CancelDownloadListener(Podcast3937 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.infoTask != null) {
            podcast.infoTask.cancel(true);
            Podcast3937.clearTrackInfoTask(podcast);
            Podcast3937.finishTrackInfoRequest(podcast);
            podcast.removeDialog(3);
        }
    }
}
