package com.mivorio.dev236075.app245542;

/**
 * Periodic seek-bar refresh for Podcast3916_Episode. It acts only while the player is playing or
 * paused. It moves the bar only when the service plays this playlist instance at the episode's
 * track index. It reposts progressRunnable after 1000 ms only while playing, so a pause ends the
 * cycle after one update.
 */
final class EpisodeProgressUpdater implements Runnable {
    final com.mivorio.dev236075.app245542.Podcast3916_Episode episode;

    EpisodeProgressUpdater(com.mivorio.dev236075.app245542.Podcast3916_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.seekBar == null || this.episode.audioService == null || (!this.episode.audioService.isPlaying() && !this.episode.audioService.isPaused())) {
            return;
        }
        boolean remotePlaying = true;
        if ((this.episode.playlist == null || !this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist())) || this.episode.audioService.getTrackIndex() != this.episode.currentTrackIndex) {
            remotePlaying = false;
        }
        if (remotePlaying) {
            int pos = this.episode.audioService.getPosition();
            // A position of zero or less shows as 0:00 with the bar at the start.
            if (pos > 0) {
                this.episode.seekBar.setProgress(pos);
                this.episode.setCurrentTimeText(TimeFormatter.format(pos));
            } else {
                this.episode.seekBar.setProgress(0);
                this.episode.setCurrentTimeText("0:00");
            }
        }
        if (this.episode.audioService.isPlaying()) {
            this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000);
        }
    }
}
