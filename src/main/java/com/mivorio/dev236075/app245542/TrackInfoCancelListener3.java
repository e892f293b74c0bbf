/*
 * Podcast3921's counterpart of TrackInfoCancelListener2; only the flag changes, while the filled
 * fields, the task and the item reference stay as they were.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

// Podcast3921's own TrackInfoCancelListener3, written on Podcast3917's DismissFlagListener2.
/**
 * Cancelling the dialog clears showingTrackInfo, which the track info callbacks set before showing
 * it.
 */
final class TrackInfoCancelListener3 implements DialogInterface.OnCancelListener {
    final Podcast3921 podcast;

    TrackInfoCancelListener3(Podcast3921 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
