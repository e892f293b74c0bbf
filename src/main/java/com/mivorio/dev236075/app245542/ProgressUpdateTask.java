/*
 * Copies the audio service's position into Podcast3922's seek bar and time text once a second
 * while playing. The repost goes through the pendingRunnable field, so the loop continues only
 * while that field holds a runnable and the service keeps playing.
 */
package com.mivorio.dev236075.app245542;

/**
 * Periodically updates the seek bar and elapsed time text while playback is
 * active.
 */
final class ProgressUpdateTask implements Runnable {
    private final Podcast3922 podcast;

    ProgressUpdateTask(Podcast3922 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService != null) {
            if (podcast.progressSeekBar != null) {
                int position = podcast.audioService.getPosition();

                // -1 means no position; the bar receives -1 unchanged while the text reads "0:00".
                if (position != -1) {
                    podcast.progressSeekBar.setProgress(position);
                    podcast.setCurrentTime(Podcast3922.formatTime(
                            position));
                } else {
                    podcast.progressSeekBar.setProgress(position);
                    podcast.setCurrentTime("0:00");
                }

                // Paused playback gets this single update and no repost.
                if (podcast.audioService.isPlaying()) {
                    podcast.progressSeekBar.postDelayed(
                            podcast.pendingRunnable,
                            1000L);
                }
            } else {
                // With no seek bar there is nothing to update.
                podcast.refreshCurrentTrackState();
            }
        }
    }
}
