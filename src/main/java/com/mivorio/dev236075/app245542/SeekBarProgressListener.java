/*
 * Applies user seeks on the episode's seek bar. When the audio service is on this playlist and
 * track, it seeks the service. In every case with a bound service, it updates the time text and
 * stores the position in the cache service under the current file URL.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

/**
 * Listens for seek bar changes made by the user.
 */
final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    private final Podcast3922_Episode episode;

    SeekBarProgressListener(Podcast3922_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // fromUser filters out setProgress calls from the progress task, so they do not seek or
        // store anything; with no audio service, nothing is done.
        if (fromUser && episode.audioService != null) {
            boolean samePlaylist = episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist());
            if (samePlaylist && episode.audioService.getTrackIndex() == episode.trackIndex) {
                episode.audioService.seekTo(progress);
            }
            // Runs even for another track, so the bar can set a position for a track that is not
            // playing.
            episode.setCurrentTime(TimeFormatter.format(progress));
            if (episode.cacheService != null) {
                episode.cacheService.putInt(episode.getCurrentFileUrl(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // do nothing
    }
}
