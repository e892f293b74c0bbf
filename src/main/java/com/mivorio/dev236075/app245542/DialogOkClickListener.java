/*
 * OK handler for a dialog: it only clears the podcast's showingTrackInfo flag and does not dismiss
 * anything itself.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogOkClickListener implements DialogInterface.OnClickListener {
    final Podcast3919 podcast;

    DialogOkClickListener(final Podcast3919 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        this.podcast.showingTrackInfo = false;
    }
}
