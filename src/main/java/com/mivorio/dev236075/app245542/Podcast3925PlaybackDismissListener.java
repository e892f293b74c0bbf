/*
 * On any dialog button click, clears the Podcast3925 screen's showingTrackInfo flag, so track info
 * is no longer marked as shown.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class Podcast3925PlaybackDismissListener implements DialogInterface.OnClickListener {
    final Podcast3925 podcast;

    Podcast3925PlaybackDismissListener(Podcast3925 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
