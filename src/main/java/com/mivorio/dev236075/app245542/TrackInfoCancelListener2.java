/*
 * Podcast3923's cancel listener for the track info dialog; the trackInfo fields and any task are
 * left untouched, so the last values stay in place after cancelling.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

// Podcast3923's own TrackInfoCancelListener2, written on Podcast3917's DismissFlagListener2.
/**
 * Cancelling the dialog clears showingTrackInfo, which the track info callbacks set before showing
 * it.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Podcast3923 podcast;

    TrackInfoCancelListener2(Podcast3923 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
