/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast. The loading
 * state is not cleared here.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class UnableToLoadToast implements Runnable {
    final Podcast3909 podcast;
    
    UnableToLoadToast(Podcast3909 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
