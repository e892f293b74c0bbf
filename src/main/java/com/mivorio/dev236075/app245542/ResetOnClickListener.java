/*
 * Dialog button handler that lowers showingTrackInfo on Podcast3938, whichever button id is
 * pressed.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class ResetOnClickListener implements DialogInterface.OnClickListener {
    private final Podcast3938 podcast;

    ResetOnClickListener(Podcast3938 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        podcast.showingTrackInfo = false;
    }
}
