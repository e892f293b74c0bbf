/*
 * Turns the audio service's playback broadcasts into updates of the episode screen. STATE_CHANGED
 * sets the play/pause buttons, progress ticker, seek bar and status, but only when the broadcast
 * concerns player type 2 and the playlist item this activity is showing; otherwise the screen is
 * reset to a not-playing look. POSITION_CHANGED moves the seek bar and stores the position in the
 * cache service under the file's URI. TRACK_CHANGED loads the new track, and ERROR shows the error
 * status while the audio service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3900_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast3900_Episode episode;
	
	public Podcast3900_Episode$AudioServiceReceiver( Podcast3900_Episode episode )
	{
		super( );
		this.episode = episode;
	}
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction( );
		
		if ( "com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals( action ) )
		{
			String state = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.STATE" );
			int playerType = intent.getIntExtra( "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0 );
			// getParcelableExtra returns null when the extra is absent, and the guard below then
			// routes the broadcast to the reset branch.
			AudioItem audioItem = (AudioItem) intent.getParcelableExtra( "com.mivorio.dev236075.app245542.extra.CURRENT_ITEM" );
			
			// Verify that the correct file is being updated
			if ( playerType == 2 &&
				 episode.m_playlist != null &&
				 audioItem != null &&
				 episode.m_playlist.getCurrentIndex( ) == episode.m_currentTrack &&
				 audioItem.isSameItem( episode.m_playlist.getCurrentItem( ) ) )
			{
				// valueOf throws when the STATE extra is missing or is not an exact PlayerState
				// name, so the service must send enum names.
				PlayerState playerState = PlayerState.valueOf( state );
				// Show the correct play/pause state
				episode.updatePlayPauseButtons( playerState == PlayerState.Playing );
				
				if ( playerState == PlayerState.Playing )
				{
					// The state is playing, so refresh the progress
					episode.refreshProgress( );
					
					// Make sure progress ticker animation is running
					episode.startProgressTicker( );
					
					// resolveStatus prefers the state stored in the cache, such as DOWNLOADED or
					// STREAMING, and falls back to PLAYING only when the cache reports NONE or is
					// not bound.
					episode.setStatus( episode.resolveStatus( episode.getCurrentFile( ), CacheStatus.PLAYING ) );					
				}
				else if ( playerState == PlayerState.Paused )
				{
					// Make sure progress ticker animation isn't running
					episode.stopProgressTicker( );
					
					episode.setStatus( CacheStatus.PAUSED );
				}
				else if ( playerState == PlayerState.Stopped )
				{
					// A stopped player rewinds the display to 0:00 but keeps the ticker running,
					// the same handling loadTrack applies to a stopped service.
					episode.resetProgress( );
					
					// Make sure progress ticker animation is running
					episode.startProgressTicker( );
					
					episode.setStatus( episode.resolveStatus( episode.getCurrentFile( ), CacheStatus.STOPPED ) );
				}
				else if ( playerState == PlayerState.Preparing )
				{
					episode.startProgressTicker( );
					
					if ( episode.m_playlist != null )
					{
						AudioItem currentItem = episode.m_playlist.getItem( episode.m_currentTrack );
						// Buffering is shown only for a remote item whose file is not fully
						// cached, or when the cache service cannot be asked.
						if ( currentItem != null && currentItem.isRemote( ) && ( episode.m_cacheService == null || !episode.m_cacheService.isReady( currentItem.getUri( ) ) ) )
							episode.setStatusText( episode.getString( R.string.buffering ) );
					}
				}
				
				// Parses the state a second time; the Go-to-current-item menu entry is refreshed
				// only while playing.
				if ( PlayerState.valueOf( state ) == PlayerState.Playing )
				{
					// Update "current item" menu item
					episode.updateGotoCurrentItem( );
				}
			}
			else
			{
				// The broadcast is for another player type or another item, so this screen's track
				// is not playing: progress goes to 0:00 and the play button is shown.
				episode.resetProgress( );
				episode.updatePlayPauseButtons( false );
				episode.startProgressTicker( );
			}
		}
		else if ( "com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals( action ) )
		{
			String file = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FILE" );
			if ( episode.isCurrentFile( file ) )
			{
				// The position is in milliseconds and defaults to 0 when the extra is missing.
				int seekPosition = intent.getIntExtra( "com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0 );
				// getSeekBar() looks the view up when needed and stores it in m_seekBar, which the
				// next line uses.
				if ( episode.getSeekBar( ) != null )
				{
					episode.m_seekBar.setProgress( seekPosition );
					episode.setCurrentTimeText( TimeFormatter.formatMillis( seekPosition ) );
				}
				if ( episode.m_cacheService != null )
				{
					// Storing the position keyed by URI lets updateProgressForFile and
					// refreshProgress restore it when the episode is shown again.
					episode.m_cacheService.putInt( file, seekPosition );
				}
			}
		}
		else if ( "com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
		{
		}
		else if ( "com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals( action ) )
		{
			int track = intent.getIntExtra( "com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1 );
			// The track is reloaded only when it differs from the one shown, so repeated
			// broadcasts for the same track do not rebuild the screen.
			if ( track != episode.m_currentTrack )
				episode.loadTrack( track );
		}
		else if ( "com.mivorio.dev236075.app245542.broadcast.ERROR".equals( action ) )
		{
			// The error is shown only while the audio service is bound; after onStop clears the
			// reference, such broadcasts are ignored.
			if ( episode.m_audioService != null )
			{
				episode.setStatus( CacheStatus.ERROR );
			}
		}
	}
}
