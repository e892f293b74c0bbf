/*
 * Clears the podcast's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example with Back.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class ResetCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3937 podcast;

    ResetCancelListener(Podcast3937 podcast3937) {
        this.podcast = podcast3937;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
