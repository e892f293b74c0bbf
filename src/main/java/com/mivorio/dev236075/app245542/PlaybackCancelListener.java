/*
 * When the dialog is cancelled, clears the Podcast3924 screen's showingTrackInfo flag, so track
 * info is no longer marked as shown.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3924 podcast;

    PlaybackCancelListener(Podcast3924 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
