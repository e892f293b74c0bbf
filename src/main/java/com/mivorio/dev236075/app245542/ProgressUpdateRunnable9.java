/*
 * Copies the audio service position into the podcast's seek bar and time text, reposting
 * updateRunnable after 1000 ms while playing; without a service or a seek bar, no update is made.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdateRunnable9 implements Runnable {
    final Podcast3905 podcast;

    ProgressUpdateRunnable9(Podcast3905 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int pos = this.podcast.audioService.getPosition();
                // -1 means no position: the bar receives pos unchanged and the text reads "0:00".
                if (pos != -1) {
                    this.podcast.seekBar.setProgress(pos);
                    Podcast3905.setCurrentTimeText(this.podcast, Podcast3905.formatTime(pos));
                } else {
                    this.podcast.seekBar.setProgress(pos);
                    Podcast3905.setCurrentTimeText(this.podcast, "0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000);
                }
                return;
            }
            Podcast3905.isSeekBarEnabled();
        }
    }
}
