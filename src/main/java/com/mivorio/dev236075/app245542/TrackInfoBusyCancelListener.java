/*
 * Undoes a pending track info request on Podcast3921; the task, item and dialog are all reached
 * through the owner, and this class holds no state but that reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

// Podcast3921's own TrackInfoBusyCancelListener, written on Podcast3917's CancelLoadListener.
/**
 * Cancelling dialog 3 cancels the running track info task and clears its loading state.
 */
final class TrackInfoBusyCancelListener implements DialogInterface.OnCancelListener {
    final Podcast3921 podcast;

    TrackInfoBusyCancelListener(Podcast3921 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task in flight, cancelling does nothing here.
        if (podcast.trackInfoTask != null) {
            // The task is cancelled, with interruption allowed, while the field still holds it;
            // the clearing helpers run only afterwards.
            podcast.trackInfoTask.cancel(true);
            Podcast3921.clearTrackInfoItem(podcast);
            Podcast3921.clearTrackInfoTask(podcast);
            podcast.removeDialog(3);
        }
    }
}
