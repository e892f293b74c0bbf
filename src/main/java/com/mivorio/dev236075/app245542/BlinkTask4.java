/*
 * Each run toggles the podcast's timeCurrentView between visible and invisible, so repeated runs
 * make it blink. pendingRequest holds the phase between runs, and nothing changes while the view
 * is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkTask4 implements Runnable {
    final Podcast3909 podcast;
    
    BlinkTask4(Podcast3909 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.pendingRequest) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            podcast.pendingRequest = !podcast.pendingRequest;
        }
    }
}
