/*
 * On any button click in the dialog it is attached to, clears showingTrackInfo; the which argument
 * is not checked.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class StopFlagOnClick
implements DialogInterface.OnClickListener {
    final Podcast3912 podcast;

    StopFlagOnClick(Podcast3912 podcast3912) {
        this.podcast = podcast3912;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
