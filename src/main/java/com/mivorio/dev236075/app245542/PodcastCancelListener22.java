/*
 * Cancelling the dialog, by back key or outside touch, clears showingTrackInfo just as a button
 * click does in DismissClickListener5.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastCancelListener22 implements DialogInterface.OnCancelListener {
    final Podcast3900 podcast;

    PodcastCancelListener22(Podcast3900 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
