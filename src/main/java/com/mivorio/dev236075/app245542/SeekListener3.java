/*
 * Seek-bar listener for Podcast3921_Episode. A user drag seeks the audio service only if it holds
 * this playlist at currentTrack. It then sets the time text and stores the position in the audio
 * cache.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

// Podcast3921_Episode's own SeekListener3, written on Podcast3917_Episode's SeekBarChangeListener.
/**
 * Applies user drags of the seek bar to the episode.
 */
final class SeekListener3 implements SeekBar.OnSeekBarChangeListener {
    final Podcast3921_Episode episode;

    SeekListener3(Podcast3921_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is false for progress set in code, so updates made during playback do not loop
        // back into seekTo.
        if (fromUser && episode.audioService != null) {
            // The service seeks only when its playlist matches and its index is this episode's
            // track.
            boolean samePlaylist = (episode.playlist != null
                    && episode.playlist.matches(episode.audioService.getPlaylist()))
                            && episode.audioService.getPlaylistIndex() == episode.currentTrack;
            if (samePlaylist) {
                // progress is passed to the service unchanged.
                episode.audioService.seekTo(progress);
            }
            // The label and the position saved under the current file URL update even when the
            // service is on another track.
            episode.setCurrentTime(TimeFormatter.format(progress));
            if (episode.audioCache != null) {
                // Stored per URI, so each file remembers its own position. Nothing is stored while
                // audioCache is null.
                episode.audioCache.putInt(episode.getCurrentUri(), progress);
            }
        }
    }

    /**
     * Touch start and stop need no handling; every change is handled in onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
