/*
 * Each run acts only while the service is playing or paused. It checks that the service's playlist
 * is the same as this episode screen's and that its track index equals currentTrackIndex, and only
 * then copies the position to the seek bar and time label.
 */
package com.mivorio.dev236075.app245542;

/**
 * Moves the seek bar and the current time to the service's position while the service plays the
 * displayed track. Reposts itself every second while playing.
 */
final class PositionUpdater implements Runnable {

    final Podcast3915_Episode episode;

    PositionUpdater(final Podcast3915_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null) {
            if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                // A null screen playlist counts as a different track, so the bar is left
                // unchanged.
                boolean playingThisTrack = episode.playlist != null
                        && episode.playlist.isSameAs(episode.audioService.getPlaylist())
                        && episode.audioService.getTrackIndex() == episode.currentTrackIndex;
                if (playingThisTrack) {
                    final int position = episode.audioService.getPosition();
                    // Positions of 0 or below, such as -1, show as 0 on the bar and "0:00" on the
                    // label.
                    if (position > 0) {
                        episode.seekBar.setProgress(position);
                        episode.setTimeCurrent(TimeFormatter.formatPosition(position));
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setTimeCurrent("0:00");
                    }
                }
                // The repost happens even while another track plays, so polling continues and
                // updates the bar again once this track is the one playing.
                if (episode.audioService.isPlaying()) {
                    episode.seekBar.postDelayed(episode.positionUpdater, 1000L);
                }
            }
        }
    }
}
