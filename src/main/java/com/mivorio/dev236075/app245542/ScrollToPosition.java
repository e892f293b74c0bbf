/*
 * Runnable that scrolls the given ScrollView to trackInfoScrollY, read at run time, with x fixed
 * at 0.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable {

    final Podcast3906 podcast;
    final ScrollView scrollView;

    ScrollToPosition(Podcast3906 ref, final ScrollView view) {
        podcast = ref;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }

}
