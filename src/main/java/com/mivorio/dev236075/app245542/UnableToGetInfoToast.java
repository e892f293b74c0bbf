/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast; duration value 1 is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {
    final Podcast3929 podcast;

    UnableToGetInfoToast(Podcast3929 podcast3929) {
        podcast = podcast3929;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
