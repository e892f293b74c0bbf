/*
 * Resets a flag on Podcast3902 when its dialog is cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo, which the callbacks set before showing it.
 */
final class CancelListener3 implements DialogInterface.OnCancelListener {
    final Podcast3902 podcast;

    CancelListener3(Podcast3902 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Android calls onCancel for back presses and outside touches, not for button dismissals.
        podcast.showingTrackInfo = false;
    }
}
