/*
 * Clears the podcast screen's showingTrackInfo flag when the dialog it is attached to is
 * cancelled, so the screen stops treating the info as shown.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
    final Podcast3929 podcast;

    CancelDismissListener(Podcast3929 podcast3929) {
        podcast = podcast3929;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        podcast.showingTrackInfo = false;
    }
}
