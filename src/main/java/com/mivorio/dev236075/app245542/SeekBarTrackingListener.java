/*
 * Applies user drags of the Podcast3903 episode seek bar. It seeks only when the service holds
 * this playlist and is on currentTrackIndex, updates the time text, and stores the position in the
 * cache service under the current URI.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekBarTrackingListener implements SeekBar.OnSeekBarChangeListener {
    SeekBarTrackingListener(Podcast3903_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress updates arrive with fromUser false and are ignored, so redrawing
        // the bar never triggers a seek.
        if (fromUser) {
            // With no audio service bound, a drag updates neither the text nor the cache.
            if (this.episode.audioService != null) {
                boolean valid;
                boolean isSame;
                if (this.episode.playlist == null || !this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist())) {
                    valid = false;
                } else {
                    valid = true;
                }
                if (!valid || this.episode.audioService.getCurrentIndex() != this.episode.currentTrackIndex) {
                    isSame = false;
                } else {
                    isSame = true;
                }
                if (isSame) {
                    this.episode.audioService.seekTo(progress);
                }
                // The text and cache follow the drag even when the player is on another track;
                // only the seek depends on isSame.
                this.episode.setCurrentTimeText(TimeFormatter.format(progress));
                if (this.episode.audioCacheService != null) {
                    this.episode.audioCacheService.putInt(this.episode.getCurrentUri(), progress);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    final Podcast3903_Episode episode;
}
