/*
 * Seek-bar listener for Podcast3923_Episode. A user drag seeks the audio service only when the
 * service holds this episode's playlist at its track. The elapsed-time label and the cached
 * position are updated on every drag. Changes made in code, and drags while no service is bound,
 * do nothing.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

// Podcast3923_Episode's own SeekBarChangeListener2, written on Podcast3917_Episode's SeekBarChangeListener.
/**
 * Applies user drags of the seek bar to the episode.
 */
final class SeekBarChangeListener2 implements SeekBar.OnSeekBarChangeListener {
    final Podcast3923_Episode episode;

    SeekBarChangeListener2(Podcast3923_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is false for setProgress calls made in code, so bar updates driven by playback
        // never turn into seeks.
        if (fromUser && episode.audioService != null) {
            // The service seeks only when its playlist matches and its index is this episode's
            // track.
            boolean samePlaylist = (episode.playlist != null
                    && episode.playlist.matches(episode.audioService.getPlaylist()))
                            && episode.audioService.getPlaylistIndex() == episode.trackIndex;
            if (samePlaylist) {
                // progress is handed to seekTo unchanged.
                episode.audioService.seekTo(progress);
            }
            // The label and the position saved under the current file URL update even when the
            // service is on another track.
            episode.setCurrentTimeText(TimeFormatter.format(progress));
            if (episode.audioCache != null) {
                // Keyed by the current file URI, so each file keeps its own last position.
                episode.audioCache.putInt(episode.getCurrentFileUri(), progress);
            }
        }
    }

    /**
     * Touch start and stop need no handling; all work happens per progress change.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
