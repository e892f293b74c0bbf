package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Handles dismiss of the track info dialog.
 * Clears the showingTrackInfo flag when the dialog is closed.
 */
final class PodcastDismissListener2 implements DialogInterface.OnClickListener {

    final Podcast3915 podcast;

    /**
     * @param podcast owning podcast screen
     */
    PodcastDismissListener2(final Podcast3915 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Any button clears the flag; which is ignored.
        podcast.showingTrackInfo = false;
    }
}
