package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Clears the {@link Podcast3922#showingTrackInfo} flag when a dialog button
 * is clicked.
 */
final class DismissOnClickListener implements DialogInterface.OnClickListener {
    private final Podcast3922 podcast;

    DismissOnClickListener(Podcast3922 podcast) {
        this.podcast = podcast;
    }

    /**
     * Any button clears the flag, whatever its which value.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
