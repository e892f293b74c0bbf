/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message on the podcast
 * screen.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class TrackInfoErrorRunnable9
implements Runnable {
    final Podcast3913 podcast;

    TrackInfoErrorRunnable9(Podcast3913 podcast3913) {
        this.podcast = podcast3913;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
