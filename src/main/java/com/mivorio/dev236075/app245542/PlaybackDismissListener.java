/*
 * On any dialog button click, clears the Podcast3924 screen's showingTrackInfo flag, so track info
 * is no longer marked as shown.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PlaybackDismissListener implements DialogInterface.OnClickListener {
    final Podcast3924 podcast;

    PlaybackDismissListener(Podcast3924 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
