/*
 * Runnable that removes dialog 3 from the Podcast3921 activity and shows the
 * unable_to_get_track_info string in a long toast.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

// Podcast3921's own DismissTrackInfoRunnable, written on Podcast3917's TrackInfoErrorToast.
/**
 * Removes dialog 3 and reports in a long toast that track info could not be fetched.
 */
final class DismissTrackInfoRunnable implements Runnable {
    final Podcast3921 podcast;

    DismissTrackInfoRunnable(Podcast3921 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // removeDialog also drops the dialog's saved state, so the next showDialog(3) builds it
        // anew.
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
