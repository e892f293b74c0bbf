/*
 * Applies the user's drags of the episode seek bar. It seeks the audio service when the service is
 * on this playlist and track, updates the time text, and saves the position under the current file
 * URL in the cache service.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekListener4 implements SeekBar.OnSeekBarChangeListener {
    final Podcast3909_Episode episode;
    
    EpisodeSeekListener4(Podcast3909_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Calls to setProgress from code, such as those from the progress updater, arrive with
        // fromUser false and are ignored, so they never loop back into seekTo.
        if (fromUser && episode.audioService != null) {
            boolean ours = false;
            if (episode.playlist != null && episode.playlist.isSameAs(
                    episode.audioService.getPlaylist())) {
                ours = true;
            }

            if (ours &&
                    episode.audioService.getCurrentIndex() == episode.currentTrack) {
                episode.audioService.seekTo(progress);
            }

            episode.setCurrentTimeText(TimeFormatter.formatTime(progress));
            if (episode.cacheService != null) {
                episode.cacheService.putInt(episode.getCurrentFileUrl(),
                        progress);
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
