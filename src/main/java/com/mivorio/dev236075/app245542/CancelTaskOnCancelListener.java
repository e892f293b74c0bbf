package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Resets state and cancels the in-flight metadata load when the progress dialog
 * is cancelled by the user.
 */
final class CancelTaskOnCancelListener
        implements DialogInterface.OnCancelListener {
    private final Podcast3922 podcast;

    CancelTaskOnCancelListener(Podcast3922 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Nothing happens without a load task, and in that case dialog 3 is not removed here.
        if (podcast.currentLoadTask != null) {
            // The load is cancelled first, then the view and state are reset and the dialog
            // removed.
            podcast.currentLoadTask.cancel(true);
            Podcast3922.updateTrackInfoView(podcast);
            Podcast3922.resetTrackInfoState(podcast);
            podcast.removeDialog(3);
        }
    }
}
