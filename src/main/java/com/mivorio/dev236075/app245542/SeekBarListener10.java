/*
 * Seek-bar listener for Podcast3920_Episode. A user drag seeks the audio service when its playlist
 * matches and its index equals currentTrackIndex. The label and the position in cacheService are
 * updated whenever a user drags with a service bound.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

// Podcast3920_Episode's own SeekBarListener10, written on Podcast3917_Episode's SeekBarChangeListener.
/**
 * Applies user drags of the seek bar to the episode.
 */
final class SeekBarListener10 implements SeekBar.OnSeekBarChangeListener {
    final Podcast3920_Episode episode;

    SeekBarListener10(Podcast3920_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls made in code arrive with fromUser false, so playback-driven bar moves
        // never trigger a seek.
        if (fromUser && episode.audioService != null) {
            // The service seeks only when its playlist matches and its index is this episode's
            // track.
            boolean samePlaylist = (episode.playlist != null
                    && episode.playlist.matches(episode.audioService.getPlaylist()))
                            && episode.audioService.getPlaylistIndex() == episode.currentTrackIndex;
            if (samePlaylist) {
                // progress is passed through unchanged.
                episode.audioService.seekTo(progress);
            }
            // The label and the position saved under the current file URL update even when the
            // service is on another track.
            episode.setCurrentTimeText(TimeFormatter.format(progress));
            if (episode.cacheService != null) {
                // Saved under the current file URL, so every file has its own last position.
                // Skipped when no cache service is connected.
                episode.cacheService.putInt(episode.getCurrentFileUrl(), progress);
            }
        }
    }

    /**
     * Touch start and stop need no work here.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
