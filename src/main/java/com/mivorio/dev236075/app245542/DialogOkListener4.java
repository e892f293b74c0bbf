/*
 * Sets the podcast screen's showingTrackInfo flag to false when any button of the attached dialog
 * is pressed. whichButton is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogOkListener4 implements DialogInterface.OnClickListener {
    DialogOkListener4(final Podcast3907 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        this.podcast.showingTrackInfo = false;
    }

    final Podcast3907 podcast;
}
