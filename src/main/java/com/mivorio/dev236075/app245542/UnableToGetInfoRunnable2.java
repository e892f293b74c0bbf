/*
 * Removes dialog 3 and shows a long toast (duration 1) saying the track info could not be loaded.
 * Toast requires a thread with a Looper.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {
    final Podcast3936 podcast;

    UnableToGetInfoRunnable2(Podcast3936 podcast3936) {
        this.podcast = podcast3936;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
