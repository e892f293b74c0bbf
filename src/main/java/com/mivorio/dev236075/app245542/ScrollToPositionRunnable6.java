/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset held in the podcast's
 * trackInfoScrollY.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {

    final Podcast3939 podcast; // Instance of parent (outer) class

    final ScrollView view; // Supports anonymous inner class

    ScrollToPositionRunnable6( Podcast3939 podcast, ScrollView view ) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo( 0, podcast.trackInfoScrollY );
    }
}
