/*
 * Updates the episode's seek bar and time text from the player service while a track is playing or
 * paused. It posts itself again every second while playback continues.
 */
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
        // Runs only with a seek bar, a bound player service and active or paused playback. If any
        // of these fails, the loop ends without a repost.
        if (episode.m_seekBar != null && episode.m_audioService != null
                && (episode.m_audioService.isPlaying() || episode.m_audioService.isPaused())) {
            boolean matchingPlaylist = episode.m_playlist != null && episode.m_playlist.matches(episode.m_audioService.getPlaylist());
            // The bar is moved only when the service plays this screen's playlist and is on this
            // track, so another track's position never shows here.
            boolean matchingTrack = matchingPlaylist && (episode.m_audioService.getCurrentIndex() == episode.m_currentTrack);
            if (matchingTrack) {
                int seekPosition = episode.m_audioService.getPosition();
                // A position of zero or below is shown as the start. For example, -1 gives
                // progress 0 and the text "0:00".
                if (seekPosition > 0) {
                    // Update progress counter
                    episode.m_seekBar.setProgress(seekPosition);
                    episode.setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    episode.m_seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }
            // When paused, one last update runs and then the loop stops, because nothing is
            // reposted.
            if (episode.m_audioService.isPlaying()) {
                // Call again in one second
                episode.m_seekBar.postDelayed(episode.m_seekUpdater, 1000);
            }
        }
    }
}
