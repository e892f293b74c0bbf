/*
 * A dialog button click clears showingTrackInfo, which the Podcast3899 track info callbacks set
 * right before showing dialog 2.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastClickListener implements DialogInterface.OnClickListener {
    final Podcast3899 podcast;

    PodcastClickListener(Podcast3899 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.podcast.showingTrackInfo = false;
    }
}
