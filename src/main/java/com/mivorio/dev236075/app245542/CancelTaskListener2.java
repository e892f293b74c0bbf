/*
 * When the dialog is cancelled, stops an in-progress track info task and releases the state tied
 * to it.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {

    /** Parent podcast. */
    final Podcast3927 podcast;

    /**
     * Constructor.
     *
     * @param podcast    Podcast3927 playlist.
     */
    CancelTaskListener2(final Podcast3927 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancel in-progress track info retrieval.
        if (podcast.trackInfoTask != null) {
            // cancel(true) allows the running task to be interrupted. The item and task references
            // are then cleared and dialog 3 removed, all only when a task exists.
            podcast.trackInfoTask.cancel(true);
            Podcast3927.clearTrackInfoItem(podcast);
            Podcast3927.clearTrackInfoTask(podcast);
            podcast.removeDialog(3);
        }
    }
}
