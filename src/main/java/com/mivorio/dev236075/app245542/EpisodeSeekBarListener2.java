/*
 * Reacts to user drags of the episode seek bar while the audio service is bound. It seeks the
 * player only when the player is on this episode's track, and in every such drag it updates the
 * time label and stores the position under the current URL in the cache service.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Podcast3924_Episode episode;

    EpisodeSeekBarListener2(Podcast3924_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // setProgress calls made by code arrive with fromTouch false and are ignored, so progress
        // updates do not turn into seeks.
        if (fromTouch) {
            if ((episode.audioService != null)) {
                final boolean belongsToPlaylist = (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist()));
                final boolean singlePlayerEpisode = (belongsToPlaylist && (episode.audioService.getCurrentIndex() == episode.currentTrackIndex));
                if (singlePlayerEpisode) {
                    episode.audioService.seekTo(progress);
                }
                episode.setCurrentTime(TimeFormatter.formatTime(progress));
                if (episode.audioCacheService != null) {
                    // Stored even when no seek happened, so a drag on an episode that is not
                    // playing still records a position.
                    episode.audioCacheService.putInt(episode.getCurrentUrl(), progress);
                }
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
