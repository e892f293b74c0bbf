/*
 * Removes dialog 3 from the podcast screen and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class UnableToLoadTrackRunnable implements Runnable {
    UnableToLoadTrackRunnable(final Podcast3907 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Podcast3907 podcast;
}
