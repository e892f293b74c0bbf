/*
 * Seek bar listener for Podcast3901_Episode that acts only on user drags. It seeks the player if
 * the player is on this episode, updates the time label and writes the position into the cache.
 * Touch start and stop do nothing.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekBarListener14 implements SeekBar.OnSeekBarChangeListener {
    final Podcast3901_Episode episode;

    EpisodeSeekBarListener14(final Podcast3901_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Programmatic setProgress calls, such as those from the seek updater, arrive with
        // fromUser false and are ignored here.
        if (fromUser) {
            // While the audio service is unbound, nothing is updated, not even the time label.
            if (this.episode.audioService != null) {
                // Needs a non-null activity playlist that matches the service's, and then an index
                // equal to currentTrack.
                final boolean audioServiceUsesOneItemPlaylist = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
                final boolean audioServiceCurrentEpisodeIsThisEpisode = audioServiceUsesOneItemPlaylist && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack;
                // The player seeks only when it is on this episode of this playlist. The position
                // is saved to the cache under the episode key either way.
                if (audioServiceCurrentEpisodeIsThisEpisode) {
                    this.episode.audioService.seekTo(progress);
                }
                // progress is passed unchanged to seekTo, formatTime and the cache, so all three
                // work in the seek bar's units.
                final String currentTime = TimeFormatter.formatTime(progress);
                this.episode.setCurrentTime(currentTime);
                if (this.episode.audioCache != null) {
                    // Example: a drag to 30000 while another episode plays leaves the player where
                    // it is but stores 30000 under this episode's URI.
                    this.episode.audioCache.putInt(this.episode.getCurrentUri(), progress);
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
