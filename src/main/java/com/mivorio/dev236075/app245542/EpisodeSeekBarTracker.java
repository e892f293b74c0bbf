/*
 * Seek bar listener for the Podcast3915_Episode screen. On a user drag it seeks the service only
 * when the service is on this screen's track, and it updates the time text and stores the position
 * in the cache service under the current file. Progress set by code, or any change while no
 * service is bound, is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

/**
 * SeekBar tracker.
 * Seeks playback on user changes and saves the position in the cache.
 */
final class EpisodeSeekBarTracker implements SeekBar.OnSeekBarChangeListener {

    final Podcast3915_Episode episode;

    /**
     * @param episode owning episode screen
     */
    EpisodeSeekBarTracker(final Podcast3915_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress,
                                        final boolean fromUser) {
        // A bound service is required even for the text and cache updates, so without one a drag
        // changes nothing.
        if (fromUser && episode.audioService != null) {
            boolean isCurrentTrack = false;
            if (episode.playlist != null) {
                final Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (episode.playlist.isSameSource(servicePlaylist)) {
                    final int serviceTrackIndex = episode.audioService.getCurrentIndex();
                    if (serviceTrackIndex == episode.currentTrackIndex) {
                        isCurrentTrack = true;
                    }
                }
            }

            // When the service is on another track, e.g. index 1 while currentTrackIndex is 4, no
            // seek happens, but the text and cache still take the value.
            if (isCurrentTrack) {
                episode.audioService.seekTo(progress);
            }

            final String time = TimeFormatter.format(progress);
            episode.setTimeCurrent(time);
            if (episode.cacheService != null) {
                // The stored value is the raw progress, the same number passed to seekTo and
                // TimeFormatter.
                episode.cacheService.putInt(episode.getCurrentFile(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        // Not handled
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        // Not handled
    }
}
