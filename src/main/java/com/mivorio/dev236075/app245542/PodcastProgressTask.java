/*
 * Copies the audio service's position into Podcast3923's seek bar and time text and reposts
 * progressRunnable one second later while playing. Without a seek bar it refreshes the current
 * track state and does not repost, which ends the loop.
 */
package com.mivorio.dev236075.app245542;

/**
 * Periodically refreshes the seek bar and elapsed time ticker while playback is
 * active.
 */
final class PodcastProgressTask implements Runnable {
    private final Podcast3923 podcast;

    PodcastProgressTask(Podcast3923 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService != null) {
            if (podcast.progressSeekBar != null) {
                int position = podcast.audioService.getPosition();
                // -1 means the service has no position; the bar still receives -1 as is while the
                // text shows "0:00".
                if (position != -1) {
                    podcast.progressSeekBar.setProgress(position);
                    Podcast3923.setCurrentTime(podcast, Podcast3923.formatTime(position));
                } else {
                    podcast.progressSeekBar.setProgress(position);
                    Podcast3923.setCurrentTime(podcast, "0:00");
                }
                // Paused or stopped playback gets this one update but no repost.
                if (podcast.audioService.isPlaying()) {
                    podcast.progressSeekBar.postDelayed(podcast.progressRunnable, 1000L);
                }
            } else {
                // No repost happens on this path, so the loop ends.
                Podcast3923.refreshCurrentTrackState();
            }
        }
    }
}
