/*
 * Updates the episode's seek bar and time label from the audio service, and re-posts
 * positionRunnable every second while playback continues.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressRunnable implements Runnable {
    final Podcast3924_Episode episode;

    EpisodeProgressRunnable(Podcast3924_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if ((episode.seekBar != null) && (episode.audioService != null)) {
            // Nothing happens when the player is stopped; a paused player gets one update and no
            // reschedule.
            if (episode.audioService.isPlaying() || episode.audioService.isPaused() ) {
                // Show progress relative to this particular episode if the current audio
                // file belongs to this episode, else show nothing
                final boolean belongsToPlaylist = (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist()));
                final boolean singlePlayerEpisode = (belongsToPlaylist && (episode.audioService.getCurrentIndex() == episode.currentTrackIndex));
                // When another episode's track is playing, the bar and label are left as they
                // were.
                if (singlePlayerEpisode) {
                    final int position = episode.audioService.getPosition();
                    // A position of 0 or less shows as progress 0 and "0:00".
                    if (position > 0) {
                        episode.seekBar.setProgress(position);
                        episode.setCurrentTime(TimeFormatter.formatTime(position));
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setCurrentTime("0:00");
                    }
                }
                if (episode.audioService.isPlaying()) {
                    // Schedules positionRunnable on the seek bar one second later, even when
                    // another episode is playing; the chain ends once the player stops playing.
                    episode.seekBar.postDelayed(episode.positionRunnable, 1000);
                }
            }
        }
    }
}
