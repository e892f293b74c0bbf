/*
 * Handles user drags on the episode seek bar. It seeks the player only when the player is on this
 * screen's playlist and track, always updates the time label, and stores the position in the cache
 * under the current file URL.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekBarListener9 implements SeekBar.OnSeekBarChangeListener {

    final Podcast3906_Episode episode;

    SeekBarListener9(Podcast3906_Episode ref) {
        episode = ref;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from the progress updater arrive with fromUser false and are
        // ignored, so they never trigger a seek.
        if (fromUser && episode.audioService != null) {
            boolean samePlaylist;
            if (episode.playlist != null
                && episode.playlist.isSameAs(episode.audioService.getPlaylist())) {
                samePlaylist = true;
            } else {
                samePlaylist = false;
            }
            boolean sameFile;
            if (samePlaylist
                && episode.audioService.getCurrentIndex() == episode.currentTrackIndex) {
                sameFile = true;
            } else {
                sameFile = false;
            }
            if (sameFile) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.format(progress));
            if (episode.cacheService != null) {
                String currentFile = episode.getCurrentFileUrl();
                // Stored even when the player is on another track, so the chosen position is kept
                // for this file.
                episode.cacheService.putInt(currentFile, progress);
            }
        }
    }

    /**
     * Touch start and stop need no action, since each change is handled as it arrives.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
