/*
 * Handles user drags on the episode seek bar while a playback service is bound. It seeks the
 * service only when this screen's track is the loaded one, but it always updates the time text and
 * stores the position in the cache for the current file.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekBarChangeListener3 implements SeekBar.OnSeekBarChangeListener {

    SeekBarChangeListener3(Podcast3893_Episode parent) {
        this.episode = parent;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // setProgress calls from the progress updaters arrive with fromUser false and are ignored,
        // so they never trigger a seek.
        if (fromUser) {
            // Nothing is shown or stored while no playback service is bound.
            if (episode.audioService != null) {
                // Only change the progress if this is the current track
                boolean currentPlaylist = false;
                if (episode.playlist != null) {
                    currentPlaylist = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                }
                boolean currentTrack = currentPlaylist && (episode.audioService.getCurrentIndex() == episode.currentTrack);
                
                if (currentPlaylist && currentTrack) {
                    episode.audioService.seekTo(progress);
                } 

                // Show progress in the TextView
                episode.setCurrentTimeText(TimeFormatter.formatTime(progress));

                // Store the position for the current file
                if (episode.cacheService != null) {
                    episode.cacheService.putInt(episode.getCurrentFile(), progress);
                }
            }
        }
    }
 
    @Override
    public final void onStartTrackingTouch(SeekBar arg0) {
        // Ignored
    }
 
    @Override
    public final void onStopTrackingTouch(SeekBar arg0) {
        // Ignored
    }
    
    final Podcast3893_Episode episode;
}
