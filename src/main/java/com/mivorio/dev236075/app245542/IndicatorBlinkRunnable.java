/*
 * Flips the current time view between visible and invisible on each run, using trackInfoRequested
 * as the phase, so posting it repeatedly makes the view blink.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class IndicatorBlinkRunnable implements Runnable {
        
        final Podcast3919 podcast;
        
        IndicatorBlinkRunnable(Podcast3919 activity) {
            podcast = activity;
        }
        
        @Override
        public void run() {
            if (podcast.timeCurrentView != null) {
                if (podcast.trackInfoRequested) {
                    podcast.timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    podcast.timeCurrentView.setVisibility(View.INVISIBLE);
                }
                // The flag is inverted after use, so the next run shows the opposite state.
                podcast.trackInfoRequested = !podcast.trackInfoRequested;
            }
        }
    }
