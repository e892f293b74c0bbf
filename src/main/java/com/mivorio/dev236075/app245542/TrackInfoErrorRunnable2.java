/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Podcast3919 podcast;

    TrackInfoErrorRunnable2(Podcast3919 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
