/*
 * Pushes the audio service's position into the podcast's seek bar and time label once. It then
 * reposts progressUpdater one second later while the service is playing, so the loop ends once
 * playback stops. A position of -1 is still written to the bar, but the label shows 0:00. With no
 * service bound it does nothing.
 */
package com.mivorio.dev236075.app245542;

final class PlaybackProgressRunnable3
implements Runnable {
    final Podcast3913 podcast;

    PlaybackProgressRunnable3(Podcast3913 podcast3913) {
        this.podcast = podcast3913;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService == null) {
            return;
        }
        if (this.podcast.seekBar != null) {
            int position = this.podcast.audioService.getPosition();
            if (position != -1) {
                this.podcast.seekBar.setProgress(position);
                Podcast3913.setCurrentTimeText(this.podcast, Podcast3913.formatTime(position));
            } else {
                this.podcast.seekBar.setProgress(position);
                Podcast3913.setCurrentTimeText(this.podcast, "0:00");
            }
            if (this.podcast.audioService.isPlaying()) {
                this.podcast.seekBar.postDelayed(this.podcast.progressUpdater, 1000L);
            }
        } else {
            Podcast3913.isSeekBarEnabled();
        }
    }
}
