/*
 * Moves the episode's seek bar and time text to the playback position once per run, then reposts
 * progressUpdater after 1000 ms while the service is playing. Positions are shown only when the
 * service has this episode's current track from the same playlist. A paused service gets one
 * update and no repost.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdateRunnable5 implements Runnable {
    final Podcast3936_Episode episode;

    ProgressUpdateRunnable5(Podcast3936_Episode podcast3936_Episode) {
        this.episode = podcast3936_Episode;
    }

    @Override
    public final void run() {
        // Without a seek bar or a service the run does nothing and is not reposted.
        if (this.episode.seekBar != null && this.episode.audioService != null) {
            if (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused()) {
                boolean ownPlaylist;
                if (this.episode.playlist == null || !this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist())) {
                    ownPlaylist = false;
                } else {
                    ownPlaylist = true;
                }
                boolean isCurrentTrack;
                if (!ownPlaylist || this.episode.audioService.getCurrentIndex() != this.episode.currentTrack) {
                    isCurrentTrack = false;
                } else {
                    isCurrentTrack = true;
                }
                if (isCurrentTrack) {
                    int position = this.episode.audioService.getPosition();
                    // A position of zero or below, such as -1, resets the bar and shows 0:00.
                    if (position > 0) {
                        this.episode.seekBar.setProgress(position);
                        this.episode.setCurrentTimeText(TimeFormatter.formatTime(position));
                    } else {
                        this.episode.seekBar.setProgress(0);
                        this.episode.setCurrentTimeText("0:00");
                    }
                }
                // The repost happens even while another track or playlist is playing, so the loop
                // keeps going and starts showing positions as soon as the tracks match.
                if (this.episode.audioService.isPlaying()) {
                    this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
                }
            }
        }
    }
}
