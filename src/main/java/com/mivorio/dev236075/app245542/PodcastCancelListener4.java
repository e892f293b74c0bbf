package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Cancel listener for the track info dialog.
 * Clears the showingTrackInfo flag when the dialog is cancelled.
 */
final class PodcastCancelListener4 implements DialogInterface.OnCancelListener {

    final Podcast3915 podcast;

    /**
     * @param podcast owning podcast screen
     */
    PodcastCancelListener4(final Podcast3915 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Only the flag is cleared; closing the dialog is left to the cancel itself.
        podcast.showingTrackInfo = false;
    }
}
