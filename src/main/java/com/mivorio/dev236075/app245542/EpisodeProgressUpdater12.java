/*
 * Copies the player position into the episode screen's seek bar and current-time text. While
 * playback continues, it reposts the episode's positionUpdater every 1000 ms, which forms a
 * polling loop on the seek bar's handler.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdater12 implements Runnable {
    EpisodeProgressUpdater12(final Podcast3907_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Only updates while the track is playing or paused
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean playlistActive = false, activePlaylist = false;

            if (this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist())) {
                playlistActive = true;
            }

            // The UI follows the player only when the player holds this playlist and is at
            // currentTrackIndex. Otherwise the bar is left alone, but a playing player still
            // triggers the repost below.
            if (playlistActive && this.episode.audioService.getCurrentIndex() == this.episode.currentTrackIndex) {
                activePlaylist = true;
            }

            if (activePlaylist) {
                final int position = this.episode.audioService.getPosition();

                // A position of 0 or less shows 0 and 0:00. For example, -1 resets the bar rather
                // than being formatted.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);

                    final String line1 = TimeFormatter.format(position);

                    this.episode.setTimeCurrent(line1);
                } else {
                    this.episode.seekBar.setProgress(0);

                    final String line1 = "0:00";

                    this.episode.setTimeCurrent(line1);
                }
            }

            // A paused player gets this one update and no repost, so the loop stops until
            // positionUpdater is posted again.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.positionUpdater, 1000);
            }
        }
    }

    final Podcast3907_Episode episode;
}
