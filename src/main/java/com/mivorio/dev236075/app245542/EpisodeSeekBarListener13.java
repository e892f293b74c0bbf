package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

/**
 * Listener for user seek actions.
 * Forwards seek position when playing this track.
 */
final class EpisodeSeekBarListener13 implements SeekBar.OnSeekBarChangeListener {

    final Podcast3914_Episode episode;

    /**
     * @param episode owning episode screen
     */
    EpisodeSeekBarListener13(final Podcast3914_Episode episode) {
        this.episode = episode;
    }

    /**
     * User changed progress.
     *
     * @param seekBar SeekBar
     * @param progress current value
     * @param fromUser whether the user made the change
     */
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress,
                                        final boolean fromUser) {
        // With no bound player nothing happens: no seek, no time label and no cache write.
        if (fromUser && episode.audioService != null) {
            boolean currentlyPlayingTrack = false;

            if (episode.playlist != null) {
                final Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (episode.playlist.isSameSource(servicePlaylist)) {
                    final int serviceTrackIndex = episode.audioService.getCurrentIndex();
                    if (serviceTrackIndex == episode.trackIndex) {
                        currentlyPlayingTrack = true;
                    }
                }
            }

            // The player is sought only when it is playing this screen's track from the same
            // source. Otherwise the position is only shown and stored.
            if (currentlyPlayingTrack) {
                episode.audioService.seekTo(progress);
            }

            final String time = TimeFormatter.format(progress);
            episode.setCurrentTime(time);

            // The position is saved under the current file name even when the service is playing
            // another track.
            if (episode.audioCacheService != null) {
                episode.audioCacheService.putInt(episode.getCurrentFile(), progress);
            }
        }
    }

    /**
     * User began tracking.
     *
     * @param seekBar SeekBar
     */
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        // Not implemented
    }

    /**
     * User stopped tracking.
     *
     * @param seekBar SeekBar
     */
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        // Not implemented
    }
}
