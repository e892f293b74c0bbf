/*
 * When the dialog is cancelled, cancels any running track info task, resets dismiss handling,
 * restores the player and removes dialog 3.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3924 podcast;

    TrackInfoCancelListener(Podcast3924 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, cancelling leaves everything as it is.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.resetDialogDismiss();
            podcast.restorePlayer();
            podcast.removeDialog(3);
        }
    }
}
