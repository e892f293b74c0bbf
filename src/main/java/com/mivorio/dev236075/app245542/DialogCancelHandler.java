/*
 * Cancel listener whose only effect is writing false to the shared showingTrackInfo field that the
 * metadata handlers set to true before showDialog(2).
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogCancelHandler implements DialogInterface.OnCancelListener {

    final Podcast3906 podcast;

    DialogCancelHandler(Podcast3906 ref) {
        podcast = ref;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the info dialog clears showingTrackInfo.
        podcast.showingTrackInfo = false;
    }

}
