package com.mivorio.dev236075.app245542;

import android.view.ViewGroup;

/**
 * Each run flips timeCurrentView between visible and invisible. pendingUpdate holds the state
 * applied on the next run.
 */
final class VisibilityToggler2 implements Runnable {

    final Podcast3906 podcast;

    VisibilityToggler2(Podcast3906 ref) {
        podcast = ref;
    }

    @Override
    public final void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.pendingUpdate) {
                podcast.timeCurrentView.setVisibility(ViewGroup.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(ViewGroup.INVISIBLE);
            }
            // Nothing flips while the view is null.
            podcast.pendingUpdate = !podcast.pendingUpdate;
        }
    }

}
