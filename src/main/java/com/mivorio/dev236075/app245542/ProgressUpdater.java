package com.mivorio.dev236075.app245542;

/**
 * Periodic seek-bar and time refresh for Podcast3916 that does nothing until the playback service
 * is bound.
 */
final class ProgressUpdater implements Runnable {
    final com.mivorio.dev236075.app245542.Podcast3916 podcast;

    ProgressUpdater(com.mivorio.dev236075.app245542.Podcast3916 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int pos = this.podcast.audioService.getPosition();
                // A -1 from getPosition goes to the bar unchanged and shows as 0:00; any other
                // value is formatted with formatTime.
                if (pos != -1) {
                    this.podcast.seekBar.setProgress(pos);
                    this.podcast.setStatusText(com.mivorio.dev236075.app245542.Podcast3916.formatTime(pos));
                } else {
                    this.podcast.seekBar.setProgress(pos);
                    this.podcast.setStatusText("0:00");
                }
                // Schedules updateRunnable a second later only while playing, so the ticks stop
                // when playback does.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000);
                }
            } else {
                // Without a seek bar the work goes to updateProgress and nothing is rescheduled
                // here.
                this.podcast.updateProgress();
            }
        }
    }
}
