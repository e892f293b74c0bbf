/*
 * Position timer tick for the episode screen. It runs only with a seek bar and a service that is
 * playing or paused. It moves the bar and time text only when the service is on this episode's
 * track. It posts positionRunnable again after 1000 ms while playing, so pausing ends the chain
 * after one final update.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdateRunnable3 implements Runnable {

    /** Parent episode. */
    final Podcast3926_Episode episode;

    /**
     * Constructor.
     *
     * @param episode    Podcast3926_Episode activity.
     */
    ProgressUpdateRunnable3(final Podcast3926_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        // Validate required services and player controls.
        if (episode.seekBar != null
            && episode.audioService != null
            && (episode.audioService.isPlaying()
            || episode.audioService.isPaused())) {
            // Check whether service playlist matches currently displayed
            // list position and item.
            boolean playlistMatches = false;
            if (episode.playlist != null) {
                playlistMatches =
                    episode.playlist.isSameAs(episode.audioService.getPlaylist());
            }

            // For example, currentTrack 1 while the service plays index 3 leaves the bar untouched
            // but still schedules the next tick if playing.
            boolean indexMatches = playlistMatches
                && episode.audioService.getPlayingIndex() == episode.currentTrack;
            if (indexMatches) {
                // Get current playback position.
                int playbackPosition =
                    episode.audioService.getPosition();
                // Zero or negative positions, including -1, show as progress 0 and "0:00".
                if (playbackPosition > 0) {
                    // setProgress from here reaches the seek listener with fromUser false, so it
                    // does not seek back or store the position.
                    episode.seekBar.setProgress(playbackPosition);
                    episode.setCurrentTime(TimeFormatter.format(playbackPosition));
                }
                else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }

            // Schedule next update if player is currently playing.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(
                    episode.positionRunnable,
                    1000);
            }
        }
    }
}
