/*
 * Cancel handler for dialog 3 on Podcast3938. When a track-info task exists, it interrupts the
 * task, clears the task and item, and removes the dialog.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastCancelLoadListener implements DialogInterface.OnCancelListener {
    private final Podcast3938 podcast;

    PodcastCancelLoadListener(Podcast3938 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            Podcast3938.clearTrackInfoTask(podcast);
            Podcast3938.clearTrackInfoItem(podcast);
            podcast.removeDialog(3);
        }
    }
}
