/*
 * Responds to user drags of the episode seek bar: it seeks the audio service when the service is
 * on this track, updates the time text and stores the position in the cache under the current URI.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekBarChangeListener5 implements SeekBar.OnSeekBarChangeListener {
    final Podcast3905_Episode episode;

    SeekBarChangeListener5(Podcast3905_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Only user-initiated changes act here; progress set by code, as in
        // EpisodeProgressRunnable7, arrives with the flag false.
        if (b && this.episode.audioService != null) {
            boolean match = this.episode.playlist != null && this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex;
            if (match) {
                // Seeking happens only on the service's current track, but the text and the stored
                // position update regardless, so a position dragged on another track is saved for
                // later.
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTimeText(TimeFormatter.format(progress));
            if (this.episode.audioCache != null) {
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
