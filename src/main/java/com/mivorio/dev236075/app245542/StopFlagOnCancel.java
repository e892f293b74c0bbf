/*
 * When the dialog it is attached to is cancelled, clears the podcast's showingTrackInfo flag;
 * nothing else changes.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class StopFlagOnCancel
implements DialogInterface.OnCancelListener {
    final Podcast3912 podcast;

    StopFlagOnCancel(Podcast3912 podcast3912) {
        this.podcast = podcast3912;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
