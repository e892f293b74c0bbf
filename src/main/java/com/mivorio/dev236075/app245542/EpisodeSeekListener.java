/*
 * Handles seek bar changes on the episode screen. A user drag seeks the audio service only when
 * that service is playing this episode's track. With a bound service, a user drag always updates
 * the time text and stores the position under the current URI.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {

    /** Parent episode. */
    final Podcast3926_Episode episode;

    /**
     * Constructor.
     *
     * @param episode    Podcast3926_Episode activity.
     */
    EpisodeSeekListener(final Podcast3926_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar,
                                  final int progress,
                                  final boolean fromUser) {
        // Programmatic updates, such as setProgress from the position timer, arrive with fromUser
        // false and are ignored, so they neither seek nor store positions.
        if (fromUser) {
            // Check for valid audio service.
            if (episode.audioService != null) {
                boolean playlistMatches = false;
                if (episode.playlist != null) {
                    playlistMatches = episode.playlist
                        .isSameAs(episode.audioService.getPlaylist());
                }
                // For example, the same playlist with playing index 2 and currentTrack 2 seeks;
                // playing index 4 does not seek, but the time text and stored position still
                // change.
                boolean indexMatches = playlistMatches
                    && episode.audioService.getPlayingIndex() == episode.currentTrack;

                if (indexMatches) {
                    episode.audioService.seekTo(progress);
                }

                episode.setCurrentTime(TimeFormatter.format(progress));

                // Store seek position.
                if (episode.cacheService != null) {
                    // The position is stored under the current URI, using the same progress value
                    // passed to seekTo.
                    episode.cacheService.putInt(
                        episode.getCurrentUri(),
                        progress);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Do nothing.
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Do nothing.
    }
}
