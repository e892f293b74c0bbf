/*
 * Copies the player position into the podcast screen's seek bar and current-time text. While the
 * player is playing, it reposts the podcast's positionUpdater every 1000 ms. Without a player
 * service it does nothing.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdater9 implements Runnable {
    ProgressUpdater9(final Podcast3907 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                final int position = this.podcast.audioService.getPosition();
                final String line1;

                // A position of -1 sets the bar to -1 and shows 0:00. Every other value, including
                // 0, is formatted by Podcast3907.formatTime.
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);

                    line1 = Podcast3907.formatTime(position);

                    Podcast3907.setTimeCurrent(this.podcast, line1);
                } else {
                    this.podcast.seekBar.setProgress(position);

                    line1 = "0:00";

                    Podcast3907.setTimeCurrent(this.podcast, line1);
                }

                // A player that is not playing ends the chain after this update.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.positionUpdater, 1000);
                }
            } else {
                Podcast3907.isSeekBarEnabled();
            }
        }
    }

    final Podcast3907 podcast;
}
