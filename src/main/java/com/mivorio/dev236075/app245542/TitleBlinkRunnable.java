package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Blinks the title text; each run shows or hides it once.
 */
final class TitleBlinkRunnable implements Runnable {

    final Podcast3939 podcast; // Instance of parent (outer) class

    TitleBlinkRunnable( Podcast3939 podcast ) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if( podcast.currentTimeView != null ) { // Text field is active
            if( podcast.dirty ) { // Blink on flag set
                podcast.currentTimeView.setVisibility( View.VISIBLE );
            }
            else { // Blink off
                podcast.currentTimeView.setVisibility( View.INVISIBLE );
            }
            // The flag flips on every run, so repeated posts alternate between visible and
            // invisible.
            podcast.dirty = !podcast.dirty; // Toggle flag
        }
    }
}
