/*
 * Cancelling the attached dialog clears showingTrackInfo, the same effect that a button click has
 * through DialogClickListener4.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3905 podcast;

    DismissFlagCancelListener(Podcast3905 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
