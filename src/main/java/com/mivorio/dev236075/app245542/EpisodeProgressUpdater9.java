package com.mivorio.dev236075.app245542;

/**
 * Runnable that keeps the UI in sync with playback.
 */
final class EpisodeProgressUpdater9 implements Runnable
{
    final Podcast3900_Episode episode;

    EpisodeProgressUpdater9(Podcast3900_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void run()
    {
        // Unless the service is playing or paused, nothing is updated and no repost is scheduled.
        if (episode.seekBar != null && episode.audioService != null
                && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            boolean matchingPlaylist = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
            boolean matchingTrack = matchingPlaylist && (episode.audioService.getCurrentIndex() == episode.currentTrack);
            if (matchingTrack) {
                int seekPosition = episode.audioService.getPosition();
                // Positions of zero or below show 0:00.
                if (seekPosition > 0) {
                    // Update progress counter
                    episode.seekBar.setProgress(seekPosition);
                    episode.setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }
            // It reposts itself only while playing. A paused player gets a single refresh, and
            // then the loop stops.
            if (episode.audioService.isPlaying()) {
                // Call again in one second
                episode.seekBar.postDelayed(episode.seekUpdater, 1000);
            }
        }
    }
}
