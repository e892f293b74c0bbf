/*
 * Updates the seek bar and the time text from the audio service while it is playing or paused.
 * While playing, it posts progressUpdater again after 1000 ms.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressRunnable7 implements Runnable {
    final Podcast3905_Episode episode;

    EpisodeProgressRunnable7(Podcast3905_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            // Only the track this screen shows is reflected; on another track or playlist, the bar
            // keeps its value but the reposting still happens.
            boolean z = this.episode.playlist != null && this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex;
            if (z) {
                int pos = this.episode.audioService.getPosition();
                // A position of 0 or below is shown as 0 and "0:00".
                if (pos > 0) {
                    this.episode.seekBar.setProgress(pos);
                    this.episode.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTimeText("0:00");
                }
            }
            // A paused service gets a single refresh and no repost, so updates stop until
            // something posts the runnable again.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000);
            }
        }
    }
}
