/*
 * Stops the pending track info load on Podcast3902 when its dialog is cancelled, and discards both
 * the task and the dialog.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Listener that cancels background loading when the user dismisses the dialog
 * via the back button or by tapping outside the dialog.
 */
final class DialogCancelListener11 implements DialogInterface.OnCancelListener {

    final Podcast3902 podcast;

    DialogCancelListener11(Podcast3902 context) {
        this.podcast = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only acts while a loader exists; cancelling with no loader leaves the state and the
        // dialog untouched.
        if (podcast.trackInfoTask != null) {
            // The task is cancelled while the reference is still set, and only then are the item
            // and the task cleared, so a later cancel finds nothing to stop.
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoItem = null;
            podcast.trackInfoTask = null;
            // removeDialog drops the managed dialog, so the next showDialog with this id builds it
            // afresh.
            podcast.removeDialog(3);
        }
    }
}
