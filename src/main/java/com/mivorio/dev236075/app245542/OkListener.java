/*
 * Implements DialogInterface.OnClickListener for Podcast3920; a click only writes false into that
 * podcast's showingTrackInfo field and does nothing else.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

// Podcast3920's own OkListener, written on Podcast3917's ClearFlagClickListener.
/**
 * Every button click clears showingTrackInfo, whichever button the which argument names.
 */
final class OkListener implements DialogInterface.OnClickListener {
    final Podcast3920 podcast;

    OkListener(Podcast3920 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Neither the dialog nor the which argument is read.
        podcast.showingTrackInfo = false;
    }
}
