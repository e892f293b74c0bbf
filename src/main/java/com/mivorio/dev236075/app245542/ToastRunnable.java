/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message on the
 * playlist screen.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

    /** Parent podcast. */
    final Podcast3927 podcast;

    /**
     * Constructor.
     *
     * @param podcast    Podcast3927 playlist.
     */
    ToastRunnable(final Podcast3927 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);

        Toast.makeText(
            podcast,
            R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }
}
