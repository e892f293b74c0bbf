/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {

    final Podcast3906 podcast;

    TrackInfoErrorNotifier(Podcast3906 ref) {
        podcast = ref;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
