/*
 * Applies user drags on the episode seek bar and ignores progress changes made by code.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
    private final Podcast3937_Episode episode;

    EpisodeSeekBarListener7(Podcast3937_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && episode.audioService != null) {
            boolean isCurrentTrack = episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist());
            // Seeks the player only when it is on this playlist at the shown index. Otherwise only
            // the displayed time and the stored value change.
            if (isCurrentTrack && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTimeText(TimeFormatter.formatTime(progress));
            if (episode.audioCache != null) {
                // Stores the dragged position under the current file URI, even when no seek was
                // made.
                episode.audioCache.putInt(episode.getCurrentFileUri(), progress);
            }
        }
    }
}
