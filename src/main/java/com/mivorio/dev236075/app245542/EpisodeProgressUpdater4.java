package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdater4 implements
        Runnable {
    /** The parent activity. */
    final Podcast3931_Episode episode;

    /**
     * Instantiates a new progress updater.
     * 
     * @param parent
     *            the parent
     */
    EpisodeProgressUpdater4(final Podcast3931_Episode
            parent) {
        episode = parent;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run() */
    @Override
    public final void run() {
        // Runs only while the player plays or pauses. Otherwise nothing updates and nothing is
        // reposted.
        if (episode.seekBar
            != null
                && episode.audioService != null
                && (episode.audioService.isPlaying()
                || episode.audioService.isPaused())) {
            // Only update while playing or paused
            // Do not update when not playing the same file
            boolean isCurrent = false;
            if (episode.playlist
                != null) {
                isCurrent =
                        episode.playlist
                                .isSameAs(episode.audioService
                                        .getPlaylist());
            }

            // Another playlist or track leaves the seek bar alone, but the repost below still
            // happens.
            if (!isCurrent
                    || episode.audioService
                            .getCurrentIndex() != episode.currentTrack) {
                // Nothing to do
            } else {
                final int position = episode.audioService
                        .getPosition();
                // Zero and negative positions both show as 0 and "0:00".
                if (position > 0) {
                    episode.seekBar
                    .setProgress(position);
                    episode.setCurrentTimeText(TimeFormatter
                            .format(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }

            // Reposts every 1000 ms only while playing. When paused, it updates once and then
            // stops.
            if (episode.audioService.isPlaying()) {
                // If still playing, update every second
                episode.seekBar.postDelayed(episode.progressUpdater,
                        1000L);
            }
        }
    }
}
