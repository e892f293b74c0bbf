/*
 * Self-reposting runnable that the episode keeps as progressTick. Each run copies the service's
 * position to the seek bar and time text.
 */
package com.mivorio.dev236075.app245542;

/**
 * Podcast3940_Episode's progress tick: shows the player's position for the shown track and posts
 * itself again a second later while playing.
 */
final class EpisodeProgressUpdater16 implements Runnable {
    final Podcast3940_Episode episode;

    EpisodeProgressUpdater16(Podcast3940_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Returns without reposting when there is no bar or service, or the player is neither
        // playing nor paused.
        if (this.episode.seekBar == null || this.episode.service == null || (!this.episode.service.isPlaying() && !this.episode.service.isPaused())) {
            return;
        }
        // Both the same playlist and the same track index are needed. Otherwise the bar is left
        // alone, but the tick still reposts while playing, so it resumes once the player returns
        // to this track.
        boolean sameTrack = this.episode.playlist != null && this.episode.playlist.isSame(this.episode.service.getPlaylist())
                && this.episode.service.getTrackIndex() == this.episode.trackIndex;
        if (sameTrack) {
            // Example: a position of exactly 0 also takes the else branch and shows "0:00" without
            // calling the formatter.
            int position = this.episode.service.getPosition();
            // Zero and negative positions both show an empty bar and 0:00.
            if (position > 0) {
                this.episode.seekBar.setProgress(position);
                this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
            } else {
                this.episode.seekBar.setProgress(0);
                this.episode.setCurrentTime("0:00");
            }
        }
        if (this.episode.service.isPlaying()) {
            // Posts progressTick, not this, so the runnable the episode holds there runs next. A
            // paused player ends the chain until something posts it again.
            this.episode.seekBar.postDelayed(this.episode.progressTick, 1000);
        }
    }
}
