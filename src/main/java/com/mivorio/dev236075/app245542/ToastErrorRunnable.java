/*
 * Removes dialog 3 and shows a long toast (duration 1) saying the track info could not be loaded.
 * Toast needs a Looper thread.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    final Podcast3937 podcast;

    ToastErrorRunnable(Podcast3937 podcast3937) {
        this.podcast = podcast3937;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
