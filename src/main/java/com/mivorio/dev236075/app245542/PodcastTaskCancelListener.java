/*
 * On dialog cancel, interrupts trackTask with cancel(true), then resets track info, hides the
 * refresh progress and removes dialog 3. With no task, nothing happens.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastTaskCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3928 podcast;

    PodcastTaskCancelListener(Podcast3928 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.podcast.trackTask != null) {
            this.podcast.trackTask.cancel(true);
            this.podcast.resetTrackInfo();
            this.podcast.hideRefreshProgress();
            this.podcast.removeDialog(3);
        }
    }
}
