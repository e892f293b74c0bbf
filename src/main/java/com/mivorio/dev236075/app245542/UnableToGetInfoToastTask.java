/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast, with the screen
 * as context.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class UnableToGetInfoToastTask implements Runnable {
    UnableToGetInfoToastTask(Podcast3903 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }

    final Podcast3903 podcast;
}
