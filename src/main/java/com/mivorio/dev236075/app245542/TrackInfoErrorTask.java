package com.mivorio.dev236075.app245542;

import android.widget.Toast;

/**
 * Runs on the UI thread to clean up the progress dialog and toast an error.
 */
final class TrackInfoErrorTask implements Runnable {
    private final Podcast3922 podcast;

    TrackInfoErrorTask(Podcast3922 podcast) {
        this.podcast = podcast;
    }

    /**
     * Removes dialog 3 and shows a long toast. The track info dialog is not opened.
     */
    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
