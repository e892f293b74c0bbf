/*
 * When a button on the dialog is clicked, clears the playlist screen's showingTrackInfo flag,
 * whichever button it was.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    /** Parent podcast. */
    final Podcast3927 podcast;

    /**
     * Constructor.
     *
     * @param podcast    Podcast3927 playlist.
     */
    DismissListener(final Podcast3927 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        podcast.showingTrackInfo = false;
    }
}
