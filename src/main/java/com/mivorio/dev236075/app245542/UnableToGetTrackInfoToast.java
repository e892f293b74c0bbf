/*
 * Removes dialog 3 on the Podcast3924 screen and shows a long toast saying that track info could
 * not be fetched.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class UnableToGetTrackInfoToast implements Runnable {
    final Podcast3924 podcast;

    UnableToGetTrackInfoToast(Podcast3924 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
