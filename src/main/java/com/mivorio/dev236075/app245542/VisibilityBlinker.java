/*
 * Each run flips the owner's current time view between visible and hidden, using
 * trackInfoRequested as the phase. For example, true shows it and sets false. It does nothing
 * while the view is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class VisibilityBlinker implements Runnable {

    VisibilityBlinker(Podcast3893 parent) {
        this.owner = parent;
    }

    @Override
    public final void run() {
        if (owner.currentTimeView != null) {
            if (owner.trackInfoRequested) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            owner.trackInfoRequested = !owner.trackInfoRequested;
        }
    }

    final Podcast3893 owner;

}
