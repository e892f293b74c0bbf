package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Clears the {@link Podcast3922#showingTrackInfo} flag whenever the dialog is
 * cancelled.
 */
final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast3922 podcast;

    DismissOnCancelListener(Podcast3922 podcast) {
        this.podcast = podcast;
    }

    /**
     * Clears the flag so it never stays set after the dialog is cancelled without a button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
