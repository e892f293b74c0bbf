package com.mivorio.dev236075.app245542;

import android.widget.Toast;

/**
 * Shows a toast when track info cannot be retrieved.
 */
final class PodcastTrackInfoToast implements Runnable {

    final Podcast3915 podcast;

    /**
     * @param podcast owning podcast screen
     */
    PodcastTrackInfoToast(final Podcast3915 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first, so it does not stay open behind the toast.
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
