/*
 * Self-rescheduling tick that copies the audio service's position into the episode screen's seek
 * bar and time label, once a second while playback runs.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdater2 implements Runnable {
    final Podcast3927_Episode episode;

    EpisodeProgressUpdater2(Podcast3927_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Without a seek bar, a service, or a player that is playing or paused, nothing updates
        // and nothing is reposted, which ends the loop.
        if(this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            // The bar moves only while the service holds this screen's playlist and track, so
            // progress from another episode is not shown.
            if(this.episode.playlist != null && this.episode.playlist.isSame(this.episode.audioService.getPlaylist())
                    && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack) {
                int position = this.episode.audioService.getPosition();
                // Positions of 0 or below reset the bar to 0 and the label to 0:00.
                if(position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }

            if(this.episode.audioService.isPlaying()) {
                // Reposting only while playing means a paused player gets one last update and then
                // the ticks stop.
                this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
            }
        }
    }
}
