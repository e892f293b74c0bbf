/*
 * Relays the audio cache service's broadcasts to the episode activity it was built with, acting on
 * each action only when the broadcast names that activity's current file. A match makes it update
 * the status line, hide the download progress bar and refresh the Download, Cancel and Delete menu
 * items through the activity's methods. When a download has finished or the file was already
 * cached, it records the new state in the cache service, at the audio service's current position
 * when the audio service is bound. If the broadcast's autoplay extra is set, it then sends a PLAY
 * intent to the audio service for the activity's current track.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3900_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views and package-visible fields this receiver reads and writes directly,
	 * including its playlist, track index, service references and cached progress bar.
	 */
	final Podcast3900_Episode episode;
	
	public Podcast3900_Episode$AudioCacheServiceReceiver( Podcast3900_Episode episode )
	{
		super( );
		this.episode = episode;
	}
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction( );
		
		// LOADED is matched by the FILENAME extra against the fixed cache file name, the same name
		// onStop asks the cache service to save under, rather than by an episode URI.
		if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals( action ) )
		{
			// Check filename
			String filename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FILENAME" );
			if ( filename != null && filename.equals( "Podcast3900_cache.dat" ) )
			{
				// Make sure menu is consistent with all currently downloading items right now
				episode.updateDownloadMenuItems( );
			}
		}
		else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals( action ) )
		{
			String filename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			// Each per-file branch below applies the same guard: a non-empty URI equal to
			// getCurrentFile(). That method returns "" when no item is shown, so broadcasts for
			// other episodes, or arriving before a track is loaded, change nothing.
			if ( filename != null && filename.length( ) > 0 && filename.equals( episode.getCurrentFile( ) ) )
			{
				episode.updateDownloadMenuItems( );
			}
		}
		else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals( action ) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals( action ) )
		{
			String filename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			if ( filename != null && filename.length( ) > 0 && filename.equals( episode.getCurrentFile( ) ) )
			{
				// The progress bar is looked up once and kept in the activity's field; if the
				// layout has no such view the field stays null and hiding is skipped.
				if ( episode.m_downloadProgress == null )
				{
					episode.m_downloadProgress = (ProgressBar) episode.findViewById( R.id.download_progress );
				}
				if ( episode.m_downloadProgress != null )
					episode.m_downloadProgress.setVisibility( View.GONE );
				
				episode.updateDownloadMenuItems( );
				
				// See if we need to start playing or not
				if ( intent.getBooleanExtra( "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false ) )
				{
					// Build intent to play current item
					Intent playIntent = new Intent( "com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext( ), AudioService.class );
					// The status line shows PLAYING before the service is started, so it does not
					// wait for the first STATE_CHANGED broadcast.
					episode.setStatus( CacheStatus.PLAYING );

					// Recording the state needs a bound cache service; without one only the status
					// line and the play request happen.
					if ( episode.m_cacheService != null && episode.m_playlist != null )
					{
						// See if the audio service has the current file active
						int seekPosition = -1;
						// -1 marks "no position known". With a bound audio service reporting
						// 30000, the call becomes setStateAt(filename, 30000, PLAYING); with no
						// audio service, setState keeps whatever position the cache already holds.
						if ( episode.m_audioService != null )
							seekPosition = episode.m_audioService.getCurrentPosition( );
						if ( seekPosition != -1 )
							episode.m_cacheService.setStateAt( filename, seekPosition, CacheStatus.PLAYING );
						else
							episode.m_cacheService.setState( filename, CacheStatus.PLAYING );
					}

					playIntent.putExtra( "com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.m_currentTrack );
					// Player type 2 is the value the audio-service receiver requires before it
					// applies STATE_CHANGED broadcasts to this screen, so later state updates for
					// this playback reach the buttons and status.
					playIntent.putExtra( "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2 );
					
					episode.startAudioService( playIntent );
				}
				else
				{
					// Without autoplay the download only marks the episode DOWNLOADED, both on
					// screen and in the cache, and playback is left as it is.
					episode.setStatus( CacheStatus.DOWNLOADED );
					if ( episode.m_cacheService != null && episode.m_playlist != null )
					{
						// See if the audio service has the current file active
						int seekPosition = -1;
						if ( episode.m_audioService != null )
							seekPosition = episode.m_audioService.getCurrentPosition( );
						if ( seekPosition != -1 )
							episode.m_cacheService.setStateAt( filename, seekPosition, CacheStatus.DOWNLOADED );
						else
							episode.m_cacheService.setState( filename, CacheStatus.DOWNLOADED );
					}
				}
			}
		}
		else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals( action ) )
		{
			String filename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			if ( filename != null && filename.length( ) > 0 && filename.equals( episode.getCurrentFile( ) ) )
			{
				episode.setStatusText( context.getString( R.string.status_deleted ) );
				if ( episode.m_handler != null )
					episode.m_handler.postDelayed( new EpisodeCacheStateRunnable3( this ), 4500 );
				// The toast uses the activity as its context, while the strings come from the
				// context passed to the receiver.
				Toast.makeText( episode, context.getString( R.string.downloaded_file_deleted ), Toast.LENGTH_LONG ).show( );				
			}
		}
		else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals( action ) )
		{
			String filename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			if ( filename != null && filename.length( ) > 0 && filename.equals( episode.getCurrentFile( ) ) )
			{
				episode.setStatus( CacheStatus.CANCELLED );
				episode.updateDownloadMenuItems( );				
			}
		}
		else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals( action ) )
		{
			String filename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			if ( filename != null && filename.length( ) > 0 && filename.equals( episode.getCurrentFile( ) ) )
			{
				String message = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE" );
				// A non-empty error message is shown through the error_message format string;
				// otherwise the generic ERROR label from CacheStatus is used.
				if ( message != null && message.length( ) > 0 )
					episode.setStatusText( context.getString( R.string.error_message, message ) );
				else
					episode.setStatus( CacheStatus.ERROR );
				
				episode.updateDownloadMenuItems( );				
			}			
		}
		else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals( action ) )
		{
			String filename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FILE" );
			if ( filename != null && filename.length( ) > 0 && filename.equals( episode.getCurrentFile( ) ) )
			{
				String responseState = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.STATUS" );
				if ( responseState != null )
				{
					// valueOf needs the exact enum constant name; an unknown name throws
					// IllegalArgumentException, which this method does not catch.
					CacheStatus state = CacheStatus.valueOf( responseState );
					episode.setStatus( state );
					episode.updateDownloadMenuItems( );
				}
			}
		}
	}
}
