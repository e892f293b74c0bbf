/*
 * Dialog button listener that resets the same showingTrackInfo flag as the cancel handler, so both
 * ways of closing the dialog leave it false.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogClickHandler implements DialogInterface.OnClickListener {

    final Podcast3906 podcast;

    DialogClickHandler(Podcast3906 ref) {
        podcast = ref;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears showingTrackInfo, whichever was pressed.
        podcast.showingTrackInfo = false;
    }

}
