/*
 * Applies user drags on the episode seek bar: it seeks the player when the player is on this
 * track, updates the time label, and saves the position in the cache under the current URL.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekBarListener8 implements SeekBar.OnSeekBarChangeListener {
    final Podcast3899_Episode episode;

    SeekBarListener8(Podcast3899_Episode podcast3899_Episode) {
        this.episode = podcast3899_Episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // fromUser is false for setProgress calls such as those from ProgressUpdateRunnable8, so
        // updating the bar never seeks back; with no audio service even user drags do nothing.
        if (fromUser && this.episode.audioService != null) {
            boolean isCurrentTrack = (this.episode.playlist != null && this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex) ? true : false;
            if (isCurrentTrack) {
                this.episode.audioService.seekTo(i);
            }
            this.episode.setCurrentTimeText(TimeFormatter.format(i));
            if (this.episode.cacheService != null) {
                this.episode.cacheService.putInt(this.episode.getCurrentUrl(), i);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
