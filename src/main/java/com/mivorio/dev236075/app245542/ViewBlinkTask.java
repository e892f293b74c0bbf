package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Simple {@link Runnable} that toggles the visibility of the podcast image
 * view so that it blinks.
 */
final class ViewBlinkTask implements Runnable {
    /**
     * The flag is the blink phase. When it is true the image is shown, when false it is hidden,
     * and each run flips it.
     */
    private final Podcast3922 podcast;

    ViewBlinkTask(Podcast3922 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // While the view is null, nothing changes, including the flag.
        if (podcast.timeCurrentView != null) {
            if (podcast.pendingAction) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.pendingAction = !podcast.pendingAction;
        }
    }
}
