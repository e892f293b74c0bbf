package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Blinks the current time text; each run shows or hides it once.
 */
final class CacheIndicatorBlinkRunnable implements Runnable {

    final Podcast3938_Episode episode; // Instance of parent (outer) class

    CacheIndicatorBlinkRunnable( Podcast3938_Episode episode ) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if( episode.currentTimeText != null ) { // Text field is active
            if( episode.cacheFlag ) { // Blink on flag set
                episode.currentTimeText.setVisibility( View.VISIBLE );
            }
            else { // Blink off
                episode.currentTimeText.setVisibility( View.INVISIBLE );
            }
            // The flag flips on every run, so repeated posts alternate between visible and
            // invisible.
            episode.cacheFlag = !episode.cacheFlag; // Toggle flag
        }
    }
}
