package com.mivorio.dev236075.app245542;

import android.widget.Toast;

/**
 * Removes Podcast3916's dialog 3 and shows the unable_to_get_track_info message as a toast.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final com.mivorio.dev236075.app245542.Podcast3916 podcast;

    TrackInfoErrorRunnable(com.mivorio.dev236075.app245542.Podcast3916 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
