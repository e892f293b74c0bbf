/*
 * Keeps the episode screen's seek bar and time label in step with the player, reposting itself
 * every 1000 ms while the player plays. The loop stops once the player pauses or stops, or when
 * the seek bar or service is gone.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdateRunnable8 implements Runnable {
    final Podcast3899_Episode episode;

    ProgressUpdateRunnable8(Podcast3899_Episode podcast3899_Episode) {
        this.episode = podcast3899_Episode;
    }

    @Override
    public final void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean isCurrentTrack = (this.episode.playlist != null && this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex) ? true : false;
            // Only the track the player is on updates the bar, so another episode's screen keeps
            // its own position; a position of 0 or below shows 0:00.
            if (isCurrentTrack) {
                int position = this.episode.audioService.getPosition();
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTimeText("0:00");
                }
            }
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000);
            }
        }
    }
}
