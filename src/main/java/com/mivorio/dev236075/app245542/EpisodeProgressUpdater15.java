/*
 * Copies the playback service's position into the episode screen's seek bar and time text while
 * the service is playing or paused on this screen's track. It reposts itself on the seek bar every
 * second only while playing, so a pause gives one last update and then ends the loop.
 */
package com.mivorio.dev236075.app245542;

/**
 * Updates playback progress periodically when audio service is playing the same track.
 * Re-schedules itself every 1 second while the track remains active.
 */
final class EpisodeProgressUpdater15 implements Runnable {

    final Podcast3914_Episode episode;

    /**
     * @param episode owning episode screen
     */
    EpisodeProgressUpdater15(final Podcast3914_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null) {
            if (episode.audioService != null) {
                // A stopped or idle service updates nothing and does not reschedule.
                if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                    boolean playingThisTrack = false;
                    if (episode.playlist != null && episode.playlist.isSameSource(
                    episode.audioService.getPlaylist())) {
                        final int serviceTrackIndex = episode.audioService.getCurrentIndex();
                        if (serviceTrackIndex == episode.trackIndex) {
                            playingThisTrack = true;
                        }
                    }

                    if (playingThisTrack) {
                        final int position = episode.audioService.getPosition();
                        // Non-positive positions reset the display; a position of 0 or -1 both
                        // show 0:00 with the bar at 0.
                        if (position > 0) {
                            episode.seekBar.setProgress(position);
                            episode.setCurrentTime(TimeFormatter.format(position));
                        } else {
                            episode.seekBar.setProgress(0);
                            episode.setCurrentTime("0:00");
                        }
                    }

                    if (episode.audioService.isPlaying()) {
                        // It reposts the screen's progressUpdater field. While the service keeps
                        // playing, the loop continues even when the service is on another track,
                        // but the display stays untouched.
                        episode.seekBar.postDelayed(episode.progressUpdater, 1000);
                    }
                }
            }
        }
    }
}
