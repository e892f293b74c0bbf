/*
 * Updates Podcast3899's seek bar from the audio service and passes the formatted time, or "0:00",
 * to access$5400. It reposts the screen's positionUpdater field, so that field must hold this
 * runnable for the ticker to continue.
 */
package com.mivorio.dev236075.app245542;

/**
 * Playlist-screen ticker: updates the bar and time text, reposting every 1000 ms while playing.
 */
final class ProgressRunnable8 implements Runnable {
    final Podcast3899 podcast;

    ProgressRunnable8(Podcast3899 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // A null service ends the ticker with nothing updated and nothing reposted.
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 shows as 0:00 in the time text.
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    Podcast3899.access$5400(this.podcast, Podcast3899.formatTime(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    Podcast3899.access$5400(this.podcast, "0:00");
                }
                // No repost once paused or stopped, so the ticker ends until it is restarted.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar, access$3000 is called and nothing is reposted.
                Podcast3899.access$3000();
            }
        }
    }
}
