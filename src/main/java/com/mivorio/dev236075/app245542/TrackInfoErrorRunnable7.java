/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast (duration 1 is
 * Toast.LENGTH_LONG).
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class TrackInfoErrorRunnable7 implements Runnable {
    final Podcast3905 podcast;

    TrackInfoErrorRunnable7(Podcast3905 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
