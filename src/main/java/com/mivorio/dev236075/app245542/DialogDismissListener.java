/*
 * Cancelling a dialog clears the screen's showingTrackInfo flag, so the screen no longer treats
 * track info as shown.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
    DialogDismissListener(Podcast3903 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }

    final Podcast3903 podcast;
}
