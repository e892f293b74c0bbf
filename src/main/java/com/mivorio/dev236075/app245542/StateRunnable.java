/*
 * Keeps Podcast3920's seek bar and current-time label in step with the audio service's position,
 * and reposts itself once a second while audio plays. With no service bound it does nothing. With
 * no seek bar it falls back to Podcast3920.updateButtonState instead.
 */
package com.mivorio.dev236075.app245542;

// Podcast3920's own StateRunnable, written on Podcast3925's PodcastProgressRunnable.
final class StateRunnable implements Runnable {
    /**
     * Read on every tick for audioService, seekBar and stateRunnable; the runnable keeps no state
     * of its own.
     */
    final Podcast3920 podcast;

    StateRunnable(Podcast3920 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                final int position = podcast.audioService.getPosition();
                // A position of -1 shows the label as 0:00.
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    Podcast3920.setCurrentTimeText(podcast, Podcast3920.formatTime(position));
                } else {
                    podcast.seekBar.setProgress(position);
                    Podcast3920.setCurrentTimeText(podcast, "0:00");
                }
                // Reposts every 1000 ms only while playing. Without a seek bar it only logs status
                // and does not repost.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.stateRunnable, 1000);
                }
            } else {
                Podcast3920.updateButtonState();
            }
        }
    }
}
