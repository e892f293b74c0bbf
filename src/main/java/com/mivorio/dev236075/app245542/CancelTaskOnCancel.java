/*
 * When the dialog is cancelled, it cancels a running loadTask with interruption, hides the track
 * info view, clears the loading state and removes dialog 3. With no loadTask it does nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Podcast3909 podcast;
    
    CancelTaskOnCancel(Podcast3909 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.loadTask != null) {
            podcast.loadTask.cancel(true);
            Podcast3909.hideTrackInfoView(podcast);
            podcast.clearLoadingState();
            podcast.removeDialog(3);
        }
    }
}
