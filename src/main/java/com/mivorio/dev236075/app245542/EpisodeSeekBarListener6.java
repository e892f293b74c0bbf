/*
 * Applies the user's drags of the episode seek bar. It seeks the playback service only when that
 * service plays this episode's current track from the same playlist. It still updates the shown
 * time and, with a cache bound, saves the position. Touch start and stop do nothing.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
    final Podcast3936_Episode episode;

    EpisodeSeekBarListener6(Podcast3936_Episode podcast3936_Episode) {
        this.episode = podcast3936_Episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean isCurrentTrack = true;
        // fromUser is false for setProgress calls made in code, such as the once-a-second update,
        // so those are never written back. With no playback service bound, a drag only moves the
        // bar.
        if (fromUser && this.episode.audioService != null) {
            boolean ownPlaylist;
            if (this.episode.playlist == null || !this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist())) {
                ownPlaylist = false;
            } else {
                ownPlaylist = true;
            }
            if (!ownPlaylist || this.episode.audioService.getCurrentIndex() != this.episode.currentTrack) {
                isCurrentTrack = false;
            }
            if (isCurrentTrack) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTimeText(TimeFormatter.formatTime(progress));
            if (this.episode.audioCache != null) {
                // Saved per URI of the current item, even when no seek happened because another
                // track is playing.
                this.episode.audioCache.putInt(this.episode.getCurrentUri(), progress);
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
