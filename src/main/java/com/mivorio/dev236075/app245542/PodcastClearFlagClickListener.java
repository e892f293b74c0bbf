/*
 * Clears the podcast screen's showingTrackInfo flag on any button press in the dialog; it doesn't
 * check which button was pressed.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastClearFlagClickListener implements DialogInterface.OnClickListener {
    final Podcast3918 podcast;

    PodcastClearFlagClickListener(Podcast3918 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
