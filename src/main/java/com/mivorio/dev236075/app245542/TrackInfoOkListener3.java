/*
 * Podcast3921's click counterpart of TrackInfoCancelListener3, so a button press and a cancel both
 * end with showingTrackInfo false and the track info fields unchanged.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

// Podcast3921's own TrackInfoOkListener3, written on Podcast3917's ClearFlagClickListener.
/**
 * Every button click clears showingTrackInfo, whichever button the which argument names.
 */
final class TrackInfoOkListener3 implements DialogInterface.OnClickListener {
    final Podcast3921 podcast;

    TrackInfoOkListener3(Podcast3921 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
