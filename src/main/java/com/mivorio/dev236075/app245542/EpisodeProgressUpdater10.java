/*
 * Polls the audio service about once a second while it plays and mirrors its position on the
 * episode screen's seek bar and time text. It does nothing without a seek bar, a bound service, or
 * a playing or paused state.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdater10 implements Runnable {
    EpisodeProgressUpdater10(Podcast3902_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null) {
            if (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused()) {
                boolean valid;
                boolean isSame;
                if (this.episode.playlist == null || !this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist())) {
                    valid = false;
                } else {
                    valid = true;
                }
                // The bar is written only when the service holds this playlist and is on
                // currentTrackIndex, so another track's position never shows here.
                if (!valid || this.episode.audioService.getCurrentIndex() != this.episode.currentTrackIndex) {
                    isSame = false;
                } else {
                    isSame = true;
                }
                if (isSame) {
                    int position = this.episode.audioService.getPosition();
                    // A position of zero or below shows as 0 and "0:00"; for example, 65000 is
                    // passed to TimeFormatter.format.
                    if (position > 0) {
                        this.episode.seekBar.setProgress(position);
                        this.episode.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        this.episode.seekBar.setProgress(0);
                        this.episode.setCurrentTimeText("0:00");
                    }
                }
                // Only a playing service reposts progressRunnable. A paused service gets this one
                // update and the chain ends until something posts it again.
                if (this.episode.audioService.isPlaying()) {
                    this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000);
                }
            }
        }
    }

    final Podcast3902_Episode episode;
}
