package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Handles cancellation of the track info remote fetch task.
 */
final class PodcastTaskCancelListener2 implements DialogInterface.OnCancelListener {

    final Podcast3915 podcast;

    /**
     * @param podcast owning podcast screen
     */
    PodcastTaskCancelListener2(final Podcast3915 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no task, nothing happens. cancel(true) may interrupt the task's background thread.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            Podcast3915.clearTrackInfoItem(podcast);
            Podcast3915.clearTrackInfoTask(podcast);
            podcast.removeDialog(3);
        }
    }
}
