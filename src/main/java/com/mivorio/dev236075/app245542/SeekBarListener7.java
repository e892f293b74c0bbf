/*
 * Only user drags act: the player seeks when it holds this playlist and track, while the time
 * label and the cached position for the current file update whenever a player service exists.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

// Adjusts the episode progress and related UI when user moves the SeekBar
final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {

    final Podcast3938_Episode episode; // Instance of parent (outer) class

    SeekBarListener7( Podcast3938_Episode episode ) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
        if( fromUser ) { // Move was user-initiated
            // Without a player service nothing changes, not even the label or the cached position.
            if( episode.audioService != null ) {
                boolean contains = (episode.playlist != null) && episode.playlist.isSameAs( episode.audioService.getPlaylist() );
                boolean isSameTrack;
                if( contains ) {
                    isSameTrack = episode.audioService.getCurrentIndex() == episode.currentTrack;
                }
                else {
                    isSameTrack = false;
                }
                // Example: dragging to 90000 while the player is on another track leaves playback
                // alone but still shows and stores 90000 for this file.
                if( contains && isSameTrack ) {
                    episode.audioService.seekTo( progress );
                }
                episode.setCurrentTime( TimeFormatter.formatTime( progress ) );
                if( episode.audioCacheService != null ) {
                    episode.audioCacheService.putInt( episode.getCurrentFile(), progress );
                }
            }
        }
    }
    @Override
    public final void onStartTrackingTouch( SeekBar seekBar ) {
        // Nothing required here...
    }
    @Override
    public final void onStopTrackingTouch( SeekBar seekBar ) {
        // Nothing required here...
    }
}
