/*
 * Handles user drags on Podcast3916_Episode's seek bar; programmatic progress changes are ignored,
 * and nothing happens before the playback service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final com.mivorio.dev236075.app245542.Podcast3916_Episode episode;

    SeekBarListener(com.mivorio.dev236075.app245542.Podcast3916_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && episode.audioService != null) {
            boolean localChange = true;
            // The player seeks only when it holds this playlist instance on the episode's track;
            // otherwise the drag just moves the displayed time.
            boolean remotePlaying = (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist())) && episode.audioService.getTrackIndex() == episode.currentTrackIndex;
            if (!remotePlaying) {
                localChange = false;
            }
            if (localChange) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTimeText(TimeFormatter.format(progress));
            if (episode.audioCache != null) {
                // The new position is stored in the cache under the current URI whenever the cache
                // is bound, even when the player did not seek.
                episode.audioCache.putInt(episode.getCurrentUri(), progress);
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        //Nothing to do when tracking stops
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        //Nothing to do when tracking starts
    }
}
