/*
 * Once-a-second tick that mirrors the audio service position into the podcast screen's seek bar
 * and time text, reposting updateRunnable while the player is playing.
 */
package com.mivorio.dev236075.app245542;

final class PodcastProgressUpdater implements Runnable {
    final Podcast3928 podcast;

    PodcastProgressUpdater(Podcast3928 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if(this.podcast.audioService != null) {
            if(this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // -1 means no position: the bar receives -1 as given and the text shows 0:00.
                if(position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime(Podcast3928.formatTime(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime("0:00");
                }

                if(this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000L);
                }
            } else {
                // With no seek bar, updateProgressState is called instead and no repost happens.
                Podcast3928.updateProgressState();
            }
        }
    }
}
