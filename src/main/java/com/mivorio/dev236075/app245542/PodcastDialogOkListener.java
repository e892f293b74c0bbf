/*
 * Pressing any dialog button clears showingTrackInfo on the podcast screen; which is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastDialogOkListener implements DialogInterface.OnClickListener {
    final Podcast3928 podcast;

    PodcastDialogOkListener(Podcast3928 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
