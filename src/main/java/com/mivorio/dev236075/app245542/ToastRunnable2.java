/*
 * Error path of a track info request on Podcast3902, held as a Runnable so the caller picks when
 * it runs; the single field is both the dialog owner and the toast's Context.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports in a long toast that track info could not be fetched.
 */
final class ToastRunnable2 implements Runnable {
    final Podcast3902 podcast;

    ToastRunnable2(Podcast3902 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
