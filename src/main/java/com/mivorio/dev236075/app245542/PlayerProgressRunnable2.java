/*
 * Updates the podcast's progress bar and time label from the playback service once. While the
 * service is still playing, it posts refreshRunnable on the bar to run again after 1000 ms.
 */
package com.mivorio.dev236075.app245542;

final class PlayerProgressRunnable2 implements Runnable {
    final Podcast3937 podcast;

    PlayerProgressRunnable2(Podcast3937 podcast3937) {
        this.podcast = podcast3937;
    }

    @Override
    public final void run() {
        // With no service bound nothing is updated and nothing is rescheduled.
        if (this.podcast.audioService == null) {
            return;
        }
        if (this.podcast.progressBar != null) {
            int position = this.podcast.audioService.getPosition();
            // A position of -1 is passed to the bar unchanged, while the label shows 0:00 instead
            // of a formatted -1.
            if (position != -1) {
                this.podcast.progressBar.setProgress(position);
                Podcast3937.showCurrentTime(this.podcast, Podcast3937.formatTime(position));
            } else {
                this.podcast.progressBar.setProgress(position);
                Podcast3937.showCurrentTime(this.podcast, "0:00");
            }
            if (this.podcast.audioService.isPlaying()) {
                this.podcast.progressBar.postDelayed(this.podcast.refreshRunnable, 1000L);
                return;
            }
            return;
        }
        Podcast3937.isDebugEnabled();
    }
}
