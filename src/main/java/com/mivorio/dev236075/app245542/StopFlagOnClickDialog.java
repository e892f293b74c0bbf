/*
 * On any button click in the dialog it is attached to, clears showingTrackInfo; the which argument
 * is not checked at all.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class StopFlagOnClickDialog
implements DialogInterface.OnClickListener {
    final Podcast3913 podcast;

    StopFlagOnClickDialog(Podcast3913 podcast3913) {
        this.podcast = podcast3913;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
