/*
 * Cancelling the dialog, by back key or outside touch, clears showingTrackInfo just as a button
 * click does in PodcastClickListener.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastCancelListener2 implements DialogInterface.OnCancelListener {
    final Podcast3899 podcast;

    PodcastCancelListener2(Podcast3899 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
