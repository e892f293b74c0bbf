/*
 * Refreshes the episode's seek bar and time label from the audio service, but only while it is
 * playing or paused and on this screen's track in the same playlist; otherwise the bar keeps its
 * value. Positions of zero or less show as 0 and 0:00. It reposts progressUpdater after one second
 * whenever the service is playing, even on another track. It does nothing when the seek bar or the
 * service is missing.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdateRunnable11
implements Runnable {
    final Podcast3912_Episode episode;

    ProgressUpdateRunnable11(Podcast3912_Episode podcast3912_Episode) {
        this.episode = podcast3912_Episode;
    }

    @Override
    public final void run() {
        if (this.episode.seekBar == null || this.episode.audioService == null) {
            return;
        }
        if (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused()) {
            boolean samePlaylist = this.episode.playlist != null ? this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) : false;
            boolean isCurrentTrack = false;
            if (samePlaylist) {
                isCurrentTrack = false;
                if (this.episode.audioService.getCurrentIndex() == this.episode.trackIndex) {
                    isCurrentTrack = true;
                }
            }
            if (isCurrentTrack) {
                int position = this.episode.audioService.getPosition();
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
        }
        if (this.episode.audioService.isPlaying()) {
            this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
        }
    }
}
