/*
 * Handles seek-bar changes on the episode screen. For user changes with a player service present,
 * it seeks the player only when the player is on this playlist and track. It always updates the
 * time text and stores the position in the audio cache under the current URI.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    SeekListener(final Podcast3907_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress,
                                        final boolean fromUser) {
        // Programmatic setProgress calls, such as those from the progress updater, arrive with
        // fromUser false and are ignored, so they never seek. Without a player service, user drags
        // are ignored too.
        if (fromUser && this.episode.audioService != null) {
            final boolean playlistActive, activePlaylist;
            if (this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist())) {
                playlistActive = true;
            } else {
                playlistActive = false;
            }

            if (playlistActive && this.episode.audioService.getCurrentIndex() == this.episode.currentTrackIndex) {
                activePlaylist = true;
            } else {
                activePlaylist = false;
            }

            // Only the player seek depends on the track check. The time text and the cache value
            // are written even when the player is on another track.
            if (activePlaylist) {
                this.episode.audioService.seekTo(progress);
            }

            this.episode.setTimeCurrent(TimeFormatter.format(progress));

            // The dragged progress is stored under getCurrentUri only while a cache service is
            // bound.
            if (this.episode.audioCache != null) {
                this.episode.audioCache.putInt(
                        this.episode.getCurrentUri(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar arg0) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar arg0) {
    }

    final Podcast3907_Episode episode;
}
