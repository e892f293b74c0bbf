/*
 * Handles user drags on the episode screen's seek bar. It seeks the playback service when the
 * service is on this track, updates the time label, and saves the new position in the cache
 * service under the current URL. Touch start and stop do nothing.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Podcast3929_Episode episode;

    EpisodeSeekBarListener3(Podcast3929_Episode podcast3929_episode) {
        this.episode = podcast3929_episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        boolean flag1 = false;
        // Changes with fromUser false, such as setProgress from the progress ticker, are ignored
        // so they don't turn into seeks; with no playback service bound, even the label is left
        // alone.
        if (!flag || episode.audioService == null) {
            return;
        }
        if (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack) {
            flag1 = true;
        }
        if (flag1) {
            episode.audioService.seekTo(i);
        }
        // The label and the stored position are updated even when the service is on another track,
        // so the chosen position is kept for this URL.
        episode.setCurrentTime(TimeFormatter.format(i));
        if (episode.audioCacheService != null) {
            episode.audioCacheService.putInt(episode.getCurrentUrl(), i);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
