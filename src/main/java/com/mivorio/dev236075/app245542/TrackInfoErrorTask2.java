package com.mivorio.dev236075.app245542;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and shows a long toast. showingTrackInfo is left unchanged.
 */
final class TrackInfoErrorTask2 implements Runnable {
    /** The parent. */
    final Podcast3931 podcast;

    /**
     * Instantiates a new track info error task.
     * 
     * @param parent
     *            the parent
     */
    TrackInfoErrorTask2(final Podcast3931
            parent) {
        podcast = parent;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run() */
    @Override
    public final void run() {
        // Dismiss the progress
        podcast.removeDialog(3);

        Toast.makeText(podcast,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
