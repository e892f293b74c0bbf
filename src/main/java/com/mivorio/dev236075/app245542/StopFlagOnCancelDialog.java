/*
 * When the dialog it is attached to is cancelled, clears the podcast's showingTrackInfo flag;
 * nothing else changes.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class StopFlagOnCancelDialog
implements DialogInterface.OnCancelListener {
    final Podcast3913 podcast;

    StopFlagOnCancelDialog(Podcast3913 podcast3913) {
        this.podcast = podcast3913;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
