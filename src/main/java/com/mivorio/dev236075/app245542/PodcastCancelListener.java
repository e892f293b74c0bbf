/*
 * Cancelling the dialog clears showingTrackInfo on the podcast screen, the same reset the OK
 * listener performs.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3928 podcast;

    PodcastCancelListener(Podcast3928 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
