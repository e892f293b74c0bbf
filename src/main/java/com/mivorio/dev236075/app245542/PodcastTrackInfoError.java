/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message over the
 * podcast screen.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class PodcastTrackInfoError implements Runnable {
    final Podcast3928 podcast;

    PodcastTrackInfoError(Podcast3928 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
