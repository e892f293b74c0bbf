/*
 * Cancel handler that only clears the podcast's showingTrackInfo flag and does not touch any
 * pending task.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3919 podcast;

    ProgressCancelListener(final Podcast3919 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
