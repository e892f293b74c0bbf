package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view so that it
 * blinks.
 */
final class PodcastBlinkTask implements Runnable {
    private final Podcast3923 podcast;

    PodcastBlinkTask(Podcast3923 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.timeCurrentView != null) {
            // trackInfoLoaded acts as the blink phase here. True shows the time view, false hides
            // it, and each run flips it.
            if (podcast.trackInfoLoadedFlag) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.trackInfoLoadedFlag = !podcast.trackInfoLoadedFlag;
        }
    }
}
