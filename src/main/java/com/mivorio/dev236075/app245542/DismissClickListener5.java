/*
 * A dialog button click clears showingTrackInfo, the flag the track info callbacks set just before
 * showing dialog 2.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissClickListener5 implements DialogInterface.OnClickListener {
    final Podcast3900 podcast;

    DismissClickListener5(Podcast3900 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.podcast.showingTrackInfo = false;
    }
}
