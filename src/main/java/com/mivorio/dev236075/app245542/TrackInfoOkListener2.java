/*
 * Podcast3923's click counterpart of TrackInfoCancelListener2, so closing by button or by cancel
 * leaves the same flag false; the dialog argument is unused and nothing else changes.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

// Podcast3923's own TrackInfoOkListener2, written on Podcast3917's ClearFlagClickListener.
/**
 * Every button click clears showingTrackInfo, whichever button the which argument names.
 */
final class TrackInfoOkListener2 implements DialogInterface.OnClickListener {
    final Podcast3923 podcast;

    TrackInfoOkListener2(Podcast3923 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
