/*
 * Scrolls the track-info view back to the owner's saved vertical offset trackInfoScrollY, with x
 * fixed at zero.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7 implements Runnable {

    ScrollToPositionRunnable7(Podcast3893 parent, ScrollView view) {
        this.owner = parent;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }

    final Podcast3893 owner;
    final ScrollView scrollView;

}
