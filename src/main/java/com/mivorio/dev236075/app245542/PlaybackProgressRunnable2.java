package com.mivorio.dev236075.app245542;

final class PlaybackProgressRunnable2 implements Runnable {

    final Podcast3939 podcast; // Instance of parent (outer) class

    PlaybackProgressRunnable2( Podcast3939 podcast ) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if( podcast.audioService != null ) { // Audio service is active
            if( podcast.progressSeekBar != null ) { // Seek bar is active
                // Update the progress bar
                int pos = podcast.audioService.getPosition();
                // -1 means no valid position. The time text then shows "0:00".
                if( pos != -1 ) { // Got valid response
                    podcast.progressSeekBar.setProgress( pos );
                    // The position is formatted by access$2800, and the result is passed to
                    // access$5400.
                    Podcast3939.setCurrentTimeText( podcast, Podcast3939.formatTime( pos ) );
                }
                else { // Error
                    podcast.progressSeekBar.setProgress( pos );
                    Podcast3939.setCurrentTimeText( podcast, "0:00" );
                }
                // Posts itself again every 1000 ms only while playing; any other state ends the
                // loop.
                if( podcast.audioService.isPlaying() ) { 
                    // playing
                    // check again in a bit
                    podcast.progressSeekBar.postDelayed( podcast.pendingRunnable, 1000 ); 
                }
                else {
                    // paused, stopped or other
                    // do nothing...
                }
            }
            else { // Seek bar is not active
                // With no seek bar, nothing is posted again, so the loop stops.
                Podcast3939.isDebugEnabled();
            }
        }
    }
}
