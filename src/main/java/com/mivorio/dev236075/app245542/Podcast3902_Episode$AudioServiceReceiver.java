/*
 * Keeps the episode's playback controls in step with AudioService broadcasts. A state change is
 * applied only when it concerns player type 2 and the track shown on screen; any other state
 * change resets the controls to their not-playing look. Position updates move the seek bar and
 * store the position in the cache service under the file name, and a track change reloads the
 * screen through showTrack.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive broadcast from AudioService when playback state changes.
 *
 */
public class Podcast3902_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast3902_Episode episode;
	
	public Podcast3902_Episode$AudioServiceReceiver(Podcast3902_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if ( "com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals( action ) ) {
			String state = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.STATE" );
			int playerType = intent.getIntExtra( "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0 );
			AudioItem itemBeingPlayed = (AudioItem)intent.getParcelableExtra( "com.mivorio.dev236075.app245542.extra.CURRENT_ITEM" );
			
			// All five checks must hold. For example, if the playlist's current index is 3 while
			// the screen shows index 5, the else branch resets progress and shows the play button
			// even though the service is playing.
			if ( playerType == 2 && episode.playlist != null && itemBeingPlayed != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex && itemBeingPlayed.isSameItem( episode.playlist.getCurrentItem() ) ) {
				// valueOf requires STATE to be non-null and the exact name of a PlayerState
				// constant, otherwise it throws.
				Podcast3902_Episode.applyPlayerState( episode, PlayerState.valueOf( state ) );
				
				if ( PlayerState.valueOf( state ) == PlayerState.Playing ) {
					episode.updateGotoMenuItem();
				}
			} else {
				// Ensure controls for this track aren't enabled
				episode.resetProgress();
				Podcast3902_Episode.resetPlayPauseButtons( episode );
				// The ticker is restarted after the reset so the time label stays visible;
				// startProgressTicker does nothing until currentTimeText has been looked up.
				episode.startProgressTicker();
			}

		} else if ( "com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals( action ) ) {
			String fileName = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FILE" );
            if ( episode.isCurrentTrack( fileName ) ) {
				// The position is on the same scale as the seek bar max, which loadTrack sets to
				// durationSeconds * 1000.
				int position = intent.getIntExtra( "com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0 );
				if ( episode.getSeekBar() != null ) {
					episode.seekBar.setProgress( position );
					episode.setCurrentTimeText( TimeFormatter.formatPosition( position ) );
				}
                // Each position is also stored per file, so reopening the track restores it
                // through updateProgressFromCache.
                if ( episode.audioCacheService != null )
                    episode.audioCacheService.putInt( fileName, position );
			}
		} else if ( "com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
			// Nothing to update on this screen
		} else if ( "com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals( action ) ) {
            int index = intent.getIntExtra( "com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1 );
            // A missing TRACK_INDEX gives -1, which still reloads unless the screen already shows
            // -1; loadTrack leaves the screen unchanged when the playlist has no item at that
            // index.
            if ( index != episode.currentTrackIndex ) {
                Podcast3902_Episode.showTrack( episode, index );
            }
		} else if ( "com.mivorio.dev236075.app245542.broadcast.ERROR".equals( action ) ) {
			// The error label is shown only while an audio service is bound.
			if ( episode.audioService != null )
				Podcast3902_Episode.displayStatus( episode, CacheStatus.ERROR );
		}
	}
}
