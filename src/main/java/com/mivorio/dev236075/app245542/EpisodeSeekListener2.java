/*
 * Handles seek-bar changes on a Podcast3928_Episode screen. A user drag seeks the player if it is
 * on this episode, updates the time label, and stores the position in the cache under the current
 * file.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Podcast3928_Episode episode;

    EpisodeSeekListener2(Podcast3928_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes with fromUser false, such as setProgress calls from code, neither seek nor save.
        if(fromUser && this.episode.audioService != null) {
            // Only move the player when it is playing this episode
            if(this.episode.playlist != null && this.episode.playlist.isSame(this.episode.audioService.getPlaylist())
                    && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex) {
                this.episode.audioService.seekTo(progress);
            }

            // The label and the cached position follow the drag even when the player is on another
            // track.
            this.episode.setCurrentTimeText(TimeFormatter.formatTime(progress));
            if(this.episode.audioCache != null) {
                this.episode.audioCache.putInt(this.episode.getCurrentFile(), progress);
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
