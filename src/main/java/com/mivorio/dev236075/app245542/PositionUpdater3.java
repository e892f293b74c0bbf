/*
 * Keeps Podcast3920_Episode's seek bar and current time label in step with the audio service. A
 * run does nothing unless the service is playing or paused. The display changes only when the
 * service's playlist matches this screen's and its playlist index equals currentTrackIndex. The
 * screen's positionUpdater field is what gets reposted, so it must hold this runnable.
 */
package com.mivorio.dev236075.app245542;

// Podcast3920_Episode's own PositionUpdater3, written on Podcast3917_Episode's ProgressRunnable.
/**
 * Updates the seek bar and time label from the service, once per second while it plays.
 */
final class PositionUpdater3 implements Runnable {
    final Podcast3920_Episode episode;

    PositionUpdater3(Podcast3920_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null
                && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            // A null screen playlist, a different playlist or another index leaves the display
            // alone, while the loop still reposts during playback.
            boolean samePlaylist = (episode.playlist != null
                    && episode.playlist.matches(episode.audioService.getPlaylist()))
                            && episode.audioService.getPlaylistIndex() == episode.currentTrackIndex;
            if (samePlaylist) {
                int position = episode.audioService.getPosition();
                // A zero or negative position shows as 0 and "0:00".
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }
            // Reposts only while playing, so a paused service gets one update and the loop ends.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.positionUpdater, 1000);
            }
        }
    }
}
