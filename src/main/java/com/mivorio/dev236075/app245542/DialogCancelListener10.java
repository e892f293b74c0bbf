/*
 * Resets Podcast3920's showingTrackInfo when its dialog is cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

// Podcast3920's own DialogCancelListener10, written on Podcast3917's DismissFlagListener2.
/**
 * Cancelling the dialog clears showingTrackInfo, which the track info callbacks set before showing
 * it.
 */
final class DialogCancelListener10 implements DialogInterface.OnCancelListener {
    final Podcast3920 podcast;

    DialogCancelListener10(Podcast3920 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // onCancel fires for back presses and outside touches; a dialog dismissed by a button does
        // not reach this listener.
        podcast.showingTrackInfo = false;
    }
}
