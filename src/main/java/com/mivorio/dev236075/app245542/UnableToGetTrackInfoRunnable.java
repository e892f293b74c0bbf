/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the
 * podcast as context.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {

    final Podcast3939 podcast; // Instance of parent (outer) class

    UnableToGetTrackInfoRunnable( Podcast3939 podcast ) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog( 3 );
        Toast.makeText( podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}
