/*
 * Clears the podcast's showingTrackInfo flag when the dialog button it is attached to is clicked.
 * The which value is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {
    final Podcast3937 podcast;

    ResetClickListener(Podcast3937 podcast3937) {
        this.podcast = podcast3937;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
