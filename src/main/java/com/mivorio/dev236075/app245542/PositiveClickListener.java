/*
 * Handles a button on a Podcast3902 dialog by marking track info as no longer shown; it neither
 * dismisses nor removes the dialog itself.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Every button click clears showingTrackInfo, whichever button the which argument names.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {
    final Podcast3902 podcast;

    PositiveClickListener(Podcast3902 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
