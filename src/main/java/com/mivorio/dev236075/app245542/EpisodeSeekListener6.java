/*
 * Handles user drags on the episode's seek bar. It seeks the audio service only when that service
 * is on this screen's track in the same playlist, but it always updates the time label. If the
 * cache service is bound, it also saves the new position for the current file. Changes not made by
 * the user, or made while no audio service is bound, are ignored.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekListener6
implements SeekBar.OnSeekBarChangeListener {
    final Podcast3912_Episode episode;

    EpisodeSeekListener6(Podcast3912_Episode podcast3912_Episode) {
        this.episode = podcast3912_Episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || this.episode.audioService == null) {
            return;
        }
        boolean samePlaylist = this.episode.playlist != null ? this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) : false;
        boolean isCurrentTrack = samePlaylist && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex;
        if (isCurrentTrack) {
            this.episode.audioService.seekTo(progress);
        }
        this.episode.setCurrentTime(TimeFormatter.formatTime(progress));
        if (this.episode.cacheService != null) {
            this.episode.cacheService.savePosition(this.episode.getCurrentFile(), progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
