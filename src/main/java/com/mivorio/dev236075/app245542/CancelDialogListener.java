package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Listener that cancels background loading when the user dismisses the dialog
 * via the back button or by tapping outside the dialog.
 */
final class CancelDialogListener implements DialogInterface.OnCancelListener {

    final Podcast3918 podcast;

    CancelDialogListener(Podcast3918 context) {
        this.podcast = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only acts while a loader exists; cancelling with no loader leaves the state and the
        // dialog untouched.
        if (podcast.trackLoader != null) {
            podcast.trackLoader.cancel(true);
            Podcast3918.releaseTrackInfoRequest(podcast);
            Podcast3918.stopTrackInfoLoading(podcast);
            podcast.removeDialog(3);
        }
    }
}
