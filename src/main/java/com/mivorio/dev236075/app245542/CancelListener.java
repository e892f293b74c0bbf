/*
 * When the dialog it is attached to is cancelled, clears the playlist screen's showingTrackInfo
 * flag so that dialog is no longer treated as showing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

    /** Parent podcast. */
    final Podcast3927 podcast;

    /**
     * Constructor.
     *
     * @param podcast    Podcast3927 playlist.
     */
    CancelListener(final Podcast3927 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
