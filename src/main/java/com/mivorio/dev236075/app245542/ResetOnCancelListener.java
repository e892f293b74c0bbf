/*
 * Dialog cancel handler that lowers the Podcast3938 showingTrackInfo flag, so the info dialog no
 * longer counts as open.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class ResetOnCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast3938 podcast;

    ResetOnCancelListener(Podcast3938 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
