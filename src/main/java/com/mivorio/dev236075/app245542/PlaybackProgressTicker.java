/*
 * Mirrors the audio service position on the playlist screen's progress bar and time text,
 * reposting refreshRunnable every 1000 ms while the service plays. Nothing happens without a
 * service or a progress bar.
 */
package com.mivorio.dev236075.app245542;

final class PlaybackProgressTicker implements Runnable {
    PlaybackProgressTicker(Podcast3903 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.progressBar != null) {
                int ms = this.podcast.audioService.getPosition();
                // A position of -1 shows "0:00"; any other value is formatted with formatTime.
                if (ms != -1) {
                    this.podcast.progressBar.setProgress(ms);
                    this.podcast.setCurrentTimeText(Podcast3903.formatTime(ms));
                } else {
                    this.podcast.progressBar.setProgress(ms);
                    this.podcast.setCurrentTimeText("0:00");
                }
                // A paused or stopped service ends the repost chain after this update.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.progressBar.postDelayed(this.podcast.refreshRunnable, 1000);
                }
            }
        }
    }

    final Podcast3903 podcast;
}
