/*
 * Runs on the seek bar's queue while the player is playing or paused. It moves the bar and time
 * text to the player position only when the player holds this playlist and track, and reposts
 * itself every second while playing.
 */
package com.mivorio.dev236075.app245542;

// Updates the episode progress and related UI based on the player state
final class ProgressUpdateRunnable6 implements Runnable {

    final Podcast3938_Episode episode; // Instance of parent (outer) class

    ProgressUpdateRunnable6( Podcast3938_Episode episode ) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if( (episode.seekBar != null) && (episode.audioService != null) && 
            (episode.audioService.isPlaying() || episode.audioService.isPaused() ) ) {
            boolean contains = (episode.playlist != null) && episode.playlist.isSameAs( episode.audioService.getPlaylist() );
            boolean isSameTrack;
            if( contains ) {
                isSameTrack = episode.audioService.getCurrentIndex() == episode.currentTrack;
            }
            else {
                isSameTrack = false;
            }
            if( contains && isSameTrack ) {
                int position = episode.audioService.getPosition();
                // Zero or negative positions are shown as 0:00 with the bar at the start.
                if( position > 0 ) {
                    episode.seekBar.setProgress( position );
                    episode.setCurrentTime( TimeFormatter.formatTime( position ) );
                }
                else {
                    episode.seekBar.setProgress( 0 );
                    episode.setCurrentTime( "0:00" );
                }
            }
            // Rescheduling happens even when the player is on another track; a paused player ends
            // the loop.
            if( episode.audioService.isPlaying() ) { // playing
                episode.seekBar.postDelayed( episode.progressUpdater, 1000L );
            }
        }
    }
}
