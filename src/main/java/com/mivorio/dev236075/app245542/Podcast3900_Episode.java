/*
 * Screen for one podcast episode from the shared current playlist: it shows the title, "x of y"
 * position, relative date, description, artist, status line, seek bar and play/pause controls.
 * onStart fetches the playlist, loads the track and binds the audio service and the audio cache
 * service through connection objects built with this activity. It also registers three broadcast
 * receivers that call back into the package-visible fields and methods here. The cache service
 * supplies each URI's CacheStatus and stored seek position through getState and getInt/putInt, and
 * the audio service supplies live playback state. startPlayback chooses between direct play,
 * streaming and downloading. onStop saves the cache, unbinds both services, clears both service
 * references and unregisters the receivers.
 */
package com.mivorio.dev236075.app245542;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast3900_Episode extends SherlockActivity {
	
	/**
	 * One shared instance, used in onCreate to resolve the home-button drawable by name.
	 */
	private static ThemeHelper s_resources = new ThemeHelper( );
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the activity; the cache receiver uses it for a delayed runnable.
	 */
	final Handler m_handler = new Handler( );
	
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of building its share intent.
	 */
	private boolean m_sharingEnabled = false;
	
	/**
	 * -1 means the title index has not been resolved; onCreate looks it up, and a negative result
	 * makes the action bar fall back to app_name.
	 */
	int m_titleResId = -1;
	
	// Context menu IDs
	private final static int CONTEXT_MENU_PLAY_AND_DOWNLOAD_ITEM = 11;
	/**
	 * Context menu ids are matched both when building the menu and in onContextItemSelected, so
	 * each must stay unique.
	 */
	private final static int CONTEXT_MENU_DOWNLOAD_ITEM = 12;
	private final static int CONTEXT_MENU_CANCEL_DOWNLOAD_ITEM = 13;
	private final static int CONTEXT_MENU_STREAM_ITEM = 14;
	private final static int CONTEXT_MENU_PLAY_ITEM = 15;
	private final static int CONTEXT_MENU_PAUSE_ITEM = 16;
	private final static int CONTEXT_MENU_STOP_ITEM = 17;
	private final static int CONTEXT_MENU_REWIND_ITEM = 18;
	private final static int CONTEXT_MENU_DELETE_ITEM = 19;
	
	// Menu items
	private MenuItem m_goToCurrentItem;
	/**
	 * These options menu items are null until onCreateOptionsMenu runs, which is why every update
	 * method tests them first.
	 */
	private MenuItem m_downloadItem;
	private MenuItem m_cancelDownloadItem;
	private MenuItem m_deleteItem;
	
	// UI elements
	private ImageButton m_playButton;
	/**
	 * View references are looked up on first use and kept; onStop drops the status text and seek
	 * bar so they are found again after a restart.
	 */
	private ImageButton m_pauseButton;
	private View m_buttonsView;
	TextView m_currentTimeText;
	SeekBar m_seekBar;
	ProgressBar m_downloadProgress;
	private TextView m_totalTimeText;
	private TextView m_statusText;
	
	// Image views
	private ImageView m_artworkView;
	
	// Track information
	int m_currentTrack = -1;
	/**
	 * Set from Podcast3900_PlaylistManager in onStart and onNewIntent; every index read is
	 * relative to it.
	 */
	Playlist m_playlist;
	PlayMode m_playMode = PlayMode.STREAM;
	
	// Services and receivers
	AudioService m_audioService;
	/**
	 * Receivers exist only between onStart and onStop; onStop sets them back to null so the next
	 * onStart registers fresh ones.
	 */
	private Podcast3900_Episode$AudioServiceReceiver m_audioServiceReceiver;
	AudioCacheService m_cacheService;
	private boolean m_cacheBinding;
	private Podcast3900_Episode$FileDownloaderReceiver m_downloaderReceiver;
	private Podcast3900_Episode$AudioCacheServiceReceiver m_cacheReceiver;
	/**
	 * Binding flags stop onStart from calling bindService again while a connection request is
	 * still pending.
	 */
	private boolean m_serviceBinding;
	
	// Connection states
	
	boolean m_serviceBound;
	boolean m_cacheBound;
	boolean cacheReady;

	/**
	 * Play and pause click handlers, set on their own buttons in onCreate; updatePlayPauseButtons
	 * also swaps them on the shared buttons container.
	 */
	private EpisodeActionClickListener5 m_playClickListener = new EpisodeActionClickListener5( this, (byte) 0 );
	private EpisodePlayClickListener5 m_pauseClickListener = new EpisodePlayClickListener5( this, (byte) 0 );
	private ServiceConnection m_audioConnection = new EpisodePlayerConnection2( this );
	private ServiceConnection m_cacheConnection = new EpisodeCacheConnection9( this );
	/**
	 * Started and stopped by the start/stop ticker methods; onDestroy stops it.
	 */
	private ProgressTicker2 m_progressTicker = new ProgressTicker2( new EpisodeIconBlinkRunnable( this ) );
	/**
	 * refreshProgress posts this runnable 1000 ms later while the service is playing.
	 */
	Runnable m_seekUpdater = new EpisodeProgressUpdater9( this );

	/**
	 * When true, download items are offered in the context menu and onPrepareOptionsMenu computes
	 * download item visibility instead of hiding them.
	 */
	static private boolean s_DEBUG_ENABLED = true;
	
	/**
	 * Looks the seek bar up only when m_seekBar is null, then returns the stored reference, which
	 * may be null if the layout lacks it.
	 */
	final SeekBar getSeekBar( )
	{
		if ( m_seekBar == null )
			m_seekBar = (SeekBar) findViewById( R.id.seekbar );
		
		return m_seekBar;
	}
	
	/**
	 * Example: a cache state of DOWNLOADED wins over the PLAYING argument; NONE, or no bound cache
	 * service, returns the argument unchanged.
	 */
	final CacheStatus resolveStatus( String filename, CacheStatus playingStatus )
	{
		CacheStatus status = CacheStatus.NONE;
		// If the item is not in the cache yet, use the default status
		if ( m_cacheService != null )
			status = m_cacheService.getState( filename );
		if ( status == CacheStatus.NONE )
			status = playingStatus;
		
		return status;
	}
	
	/**
	 * Does nothing when there is no playlist or getItem returns null, so m_currentTrack changes
	 * only for an item that exists.
	 */
	void loadTrack( int trackNum )
	{
		if ( m_playlist != null )
		{
			AudioItem item = m_playlist.getItem( trackNum );
			if ( item != null )
			{
				m_currentTrack = trackNum;
				
				String trackTitle = item.getTitle( );
				String description = item.getDescription( );
				String dateString = "";
				// A date DateParser can read becomes a relative phrase with minute resolution and
				// abbreviated month; an unreadable date is shown as the raw string.
				if ( item.getDate( ) != null && item.getDate( ).length( ) > 0 )
				{
					// Format the date if we can
					Date oldDate = DateParser.parse( item.getDate( ) );
					Date newDate = new Date( );
					if ( oldDate != null )
						dateString = DateUtils.getRelativeTimeSpanString( oldDate.getTime( ), newDate.getTime( ), 60000, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE ).toString( );
					else
						dateString = item.getDate( );
				}
				String artist = item.getArtist( );
				TextView tv = (TextView) findViewById( R.id.title_text );
				if ( tv != null )
					tv.setText( trackTitle );
					
				tv = (TextView) findViewById( R.id.track_text );
				
				// Example: m_currentTrack 0 in a 12-item playlist formats x_of_y with 1 and 12.
				if ( m_currentTrack != -1 && m_playlist != null )
				{
					String trackText = getString( R.string.x_of_y, m_currentTrack + 1, m_playlist.getCount( ) );
					if ( tv != null )
					{
						tv.setText( trackText );
						tv.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( tv != null )
						tv.setVisibility( View.GONE );
				}
				
				tv = (TextView) findViewById( R.id.date_text );
				
				if ( dateString != null && dateString.length( ) > 0 )
				{
					if ( tv != null )
					{
						tv.setText( dateString );
						tv.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( tv != null )
						tv.setVisibility( View.GONE );
				}
				
				tv = (TextView) findViewById( R.id.description_text );
				if ( tv != null )
				{
					// A null description shows the no_description string instead of leaving stale
					// text from the previous track.
					if ( description != null )
						tv.setText( description );
					else
						tv.setText( getString( R.string.no_description ) );
				}
				
				TextView artistLabel = (TextView) findViewById( R.id.artist_heading );
				View artistLabelUnderline = findViewById( R.id.artist_line );
				TextView artistNameText = (TextView) findViewById( R.id.artist_text );
				// The artist heading, underline and name are shown or hidden together, depending
				// only on a non-empty artist.
				if ( artist != null && artist.length( ) > 0 )
				{
					if ( artistLabel != null )
					{
						artistLabel.setVisibility( View.VISIBLE );
					}
					
					if ( artistLabelUnderline != null )
						artistLabelUnderline.setVisibility( View.VISIBLE );
					
					if ( artistNameText != null )
					{
						artistNameText.setText( artist );
						artistNameText.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( artistLabel != null )
					{
						artistLabel.setVisibility( View.GONE );
					}
					
					if ( artistLabelUnderline != null )
						artistLabelUnderline.setVisibility( View.GONE );
					
					if ( artistNameText != null )
						artistNameText.setVisibility( View.GONE );
				}
				
				// Show the proper state for this track
				updateStatusForFile( item.getUri( ) );
				
				// Duration is in seconds while the seek bar works in milliseconds: an 1800 s
				// episode gives a maximum of 1,800,000.
				if ( item.getDuration( ) > 0 )
				{
					setTotalTimeText( TimeFormatter.formatSeconds( item.getDuration( ) ) );
					if ( getSeekBar( ) != null )
						m_seekBar.setMax( item.getDuration( ) * 1000 );	// Duration is in seconds
				}
				
				// Show the proper progress for this track
				updateProgressForFile( item.getUri( ) );
				
				updateGotoCurrentItem( );
				updateDownloadMenuItems( );
		
				// Show the correct play/pause state
				if ( m_audioService != null )
				{
					updatePlayPauseButtons( m_audioService.isPlaying( ) );
					PlayerState state = m_audioService.getState( );
					if ( state == PlayerState.Playing )
					{
						// The state is playing, so refresh the progress
						refreshProgress( );
						
						// Make sure progress ticker animation is running
						startProgressTicker( );
						
						setStatus( resolveStatus( getCurrentFile( ), CacheStatus.PLAYING ) );
					}
					else if ( state == PlayerState.Paused )
					{
						// Make sure progress ticker animation isn't running
						stopProgressTicker( );
						
						setStatus( CacheStatus.PAUSED );
					}
					else if ( state == PlayerState.Stopped )
					{
						resetProgress( );
						
						// Make sure progress ticker animation is running
						startProgressTicker( );
						
						setStatus( resolveStatus( getCurrentFile( ), CacheStatus.STOPPED ) );
					}
					else if ( state == PlayerState.Preparing )
					{
						startProgressTicker( );
						
						if ( m_playlist != null )
						{
							AudioItem currentItem = m_playlist.getItem( m_currentTrack );
							if ( currentItem != null && currentItem.isRemote( ) && ( m_cacheService == null || !m_cacheService.isReady( currentItem.getUri( ) ) ) )
								setStatusText( getString( R.string.buffering ) );
						}
					}
				}
				
				String pageTitle = UiHelper.getActivityTitle( this, this.m_titleResId );
				String path = "Podcast (" + pageTitle + ")";
			}
		}
	}
	
	/**
	 * When the service is already bound, only the display is refreshed; otherwise a bind is
	 * requested and m_serviceBinding marks it pending.
	 */
	void startAudioService( Intent intent )
	{
		// Start service first, then bind to it. We want the service to keep running after our activity is destroyed.
		startService( intent );
	
		if ( !m_serviceBound )
		{
			m_serviceBinding = true;
			bindService( intent, m_audioConnection, Context.BIND_AUTO_CREATE );
		}
		else
		{
			refreshProgress( );
		}
	}
	
	/**
	 * Skips an id already in the menu, so each item appears once even if added from more than one
	 * place.
	 */
	private static void addMenuItem( ContextMenu menu, int id, int titleStringId )
	{
		if ( menu.findItem( id ) == null )
			menu.add( 0, id, 0, titleStringId );
	}
	
	/**
	 * STOPPED and READY clear the status line; every other state shows its label.
	 */
	void setStatus( CacheStatus status )
	{
		if ( m_statusText == null )
		{
			m_statusText = (TextView) findViewById( R.id.status_text );
		}
		if ( m_statusText != null )
		{
			if ( status == CacheStatus.STOPPED || status == CacheStatus.READY )
				m_statusText.setText( "" );
			else
				m_statusText.setText( status.getLabel( this ) );
		}
	}
	
	/**
	 * Plays the current track: bundled or content-URI items go straight to the audio service. A
	 * remote file already cached plays from the cache, a remote file in STREAM mode streams, and
	 * otherwise the download is started with play-after-download. An invalid index or missing
	 * playlist does nothing, and remote items need the cache service.
	 */
	void startPlayback( PlayMode mode )
	{
		if ( m_playlist != null && m_playlist.isValidIndex( m_currentTrack ) )
		{
			if ( m_audioService != null )
			{
				// Update the audio service with the latest playlist
				m_audioService.setPlaylist( m_playlist );
				
				// Current playback is stopped and marked user-requested before the PLAY intent is
				// sent, after the service gets the latest playlist.
				m_audioService.stop( );
				
				m_audioService.setUserRequested( true );
			}
			
			AudioItem item = m_playlist.getItem( m_currentTrack );
			if ( item != null )
			{
				if ( item.hasResourceId( ) || item.hasContentUri( ) )
				{
					// Start playback immediately at proper track
					
					Intent intent = new Intent( "com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext( ), AudioService.class );
					intent.putExtra( "com.mivorio.dev236075.app245542.extra.TRACK_INDEX", m_currentTrack );
					
					intent.putExtra( "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2 );
					
					// See if we need to seek to a particular position
					int seekPosition = getSeekPosition( );
					intent.putExtra( "com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition );
					if ( m_cacheService != null )
					{
						m_cacheService.putInt( item.getUri( ), seekPosition );
					}
					
					setStatus( CacheStatus.PLAYING );
					
					startAudioService( intent );
				}
				else if ( !item.isLocalFile( ) && item.isRemote( ) )
				{
					// We have a remote file
					
					if ( m_cacheService != null )
					{
						// isReady means the cache holds the complete file, so it plays without a
						// download.
						if ( m_cacheService.isReady( item.getUri( ) ) )
						{
							// The audio file has finished caching
							
							Intent intent = new Intent( "com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext( ), AudioService.class );
							intent.putExtra( "com.mivorio.dev236075.app245542.extra.TRACK_INDEX", m_currentTrack );
							intent.putExtra( "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2 );
							
							// See if we need to seek to a particular position
							int seekPosition = getSeekPosition( );
							intent.putExtra( "com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition );
							m_cacheService.putInt( item.getUri( ), seekPosition );
							
							if ( m_audioService != null && isCurrentFile( m_audioService.getCurrentItem( ).getUri( ) ) && m_audioService.isStreaming( ) )
								setStatus( CacheStatus.STREAMING );
							else
								setStatus( CacheStatus.PLAYING );
							
							startAudioService( intent );
						}
						else if ( mode == PlayMode.STREAM )
						{
							// We are streaming, and the file has not been cached yet
							
							Intent intent = new Intent( "com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext( ), AudioService.class );
							intent.putExtra( "com.mivorio.dev236075.app245542.extra.TRACK_INDEX", m_currentTrack );
							intent.putExtra( "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2 );
							
							// See if we need to seek to a particular position
							int seekPosition = getSeekPosition( );
							intent.putExtra( "com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition );
							m_cacheService.putInt( item.getUri( ), seekPosition );
							
							// If we already downloaded the item, we can just play it now
							if ( m_audioService != null && isCurrentFile( m_audioService.getCurrentItem( ).getUri( ) ) && m_audioService.isPlayingLocal( ) )
								setStatus( CacheStatus.PLAYING );
							else
								setStatus( CacheStatus.STREAMING );
							
							startAudioService( intent );
						}
						else if ( canDownload( item.getUri( ) ) )
						{
							// We are downloading, so go ahead and start the download
							
							String filename = item.getUri( );	// URI
							if ( filename != null && filename.length( ) > 0 )
							{
								if ( StorageChecker.isExternalStorageAvailable( ) )
								{
									// Request the download from the audio cache service
									m_cacheService.putInt( item.getUri( ), getSeekPosition( ) );
									// The flags match the context menu's download-and-play item,
									// and the cache receiver later starts playback when it sees
									// the AUTOPLAY extra. A false return is reported with a toast.
									boolean success = m_cacheService.download( filename, false, true );
									if ( !success )
									{
										Toast.makeText( this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG ).show( );
									}								
								}
								else
								{
									Toast.makeText( this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG ).show( );									
								}
							}
						}					
					}
					else
					{
						Toast.makeText( this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG ).show( );
					}
				}
			}
		}
	}
		
	/**
	 * Exactly one of play and pause is visible, and the buttons container gets the click listener
	 * for the opposite action, so tapping it while playing pauses.
	 */
	void updatePlayPauseButtons( boolean isPlaying )
	{
		if ( m_playButton == null )
			m_playButton = (ImageButton) findViewById( R.id.play );
		if ( m_pauseButton == null )
			m_pauseButton = (ImageButton) findViewById( R.id.pause );
		if ( m_buttonsView == null )
			m_buttonsView = findViewById( R.id.buttons );
		if ( m_buttonsView != null )
			m_buttonsView.setOnClickListener( isPlaying ? m_pauseClickListener : m_playClickListener );

		if ( m_playButton != null )
			m_playButton.setVisibility( isPlaying ? View.GONE : View.VISIBLE );
		if ( m_pauseButton != null )
			m_pauseButton.setVisibility( isPlaying ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * Returns false without a cache service; otherwise true for every state except QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING, including NONE.
	 */
	private boolean canDownload( String filename )
	{
		boolean result = false;
		if ( m_cacheService != null )
		{
			CacheStatus state = m_cacheService.getState( filename );
			if ( state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING )
				result = true;
		}
		
		return result;
	}
	
	/**
	 * True when the audio service holds this playlist, whichever track it is on.
	 */
	private boolean isCurrentTrackActive( )
	{
		return m_audioService != null && m_playlist != null && m_playlist.isSamePlaylist( m_audioService.getPlaylist( ) );
	}
	
	private boolean isQueuedOrDownloading( String filename )
	{
		boolean result = false;
		if ( m_cacheService != null )
		{
			CacheStatus state = m_cacheService.getState( filename );
			if ( state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING )
				result = true;
		}
		return result;
	}
	
	/**
	 * Requires the same playlist and the same track index; it does not check whether audio is
	 * actually playing.
	 */
	private boolean isCurrentTrackPlaying( )
	{
		return m_audioService != null && m_playlist != null && m_playlist.isSamePlaylist( m_audioService.getPlaylist( ) ) && m_audioService.getTrackIndex( ) == m_currentTrack;		
	}
	
	/**
	 * An empty or null file never matches, so the "" returned when nothing is shown cannot compare
	 * equal.
	 */
	final boolean isCurrentFile( String file )
	{
		return file != null && file.length( ) > 0 && file.equals( getCurrentFile( ) );
	}
	
	/**
	 * Applies the same test as isCurrentTrackPlaying; the cache records PAUSED before the PAUSE
	 * intent is sent.
	 */
	final void pausePlayback( )
	{
		boolean currentTrackPlaying = (  m_audioService != null && m_playlist != null && ( m_playlist.isSamePlaylist( m_audioService.getPlaylist( ) ) && m_audioService.getTrackIndex( ) == m_currentTrack  ) );
		if ( currentTrackPlaying )
		{
			if ( m_cacheService != null )
				m_cacheService.setState( getCurrentFile( ), CacheStatus.PAUSED );
			
			startService( new Intent( "com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext( ), AudioService.class ) );
		}
	}
	
	final void setStatusText( String text )
	{
		if ( m_statusText == null )
			m_statusText = (TextView) findViewById( R.id.status_text );
		if ( m_statusText != null )
			m_statusText.setText( text );		
	}
	
	/**
	 * Returns 0 when the seek bar cannot be found.
	 */
	private int getSeekPosition( )
	{
		int seekPosition = 0;
		
		// Default seek to the seek bar position if the user moved it
		if ( getSeekBar( ) != null )
			seekPosition = m_seekBar.getProgress( );
		
		return seekPosition;
	}
	
	/**
	 * Does nothing without a bound cache service, leaving the previous status text.
	 */
	final void updateStatusForFile( String filename )
	{
		if ( m_cacheService != null )
		{
			CacheStatus status = m_cacheService.getState( filename );
			setStatus( status );
		}
	}
	
	/**
	 * Returns "" without a playlist or when m_currentTrack does not index an existing item.
	 */
	final String getCurrentFile( )
	{
		AudioItem item = ( m_playlist != null ? m_playlist.getItem( m_currentTrack ) : null );
		return ( item != null ? item.getUri( ) : "" );
	}
	
	/**
	 * Restores the position stored for this URI, for example 61500 ms shown as about 1:01. A
	 * stored value of 0 or none resets the seek bar.
	 */
	final void updateProgressForFile( String filename )
	{
		if ( m_cacheService != null )
		{
			// Request current progress for this file from audio cache
			int progress = m_cacheService.getInt( filename );
			if ( progress > 0 )
			{
				if ( getSeekBar( ) != null )
				{
					m_seekBar.setProgress( progress );
					setCurrentTimeText( TimeFormatter.formatMillis( progress ) );
				}
			}
			else
				resetProgress( );
		}
	}
	
	/**
	 * The Go-to item is wanted only while a track is shown, the audio service holds this playlist,
	 * and the playlist's current index differs from the shown track. The menu is invalidated only
	 * when visibility actually changes.
	 */
	final void updateGotoCurrentItem( )
	{
		if ( m_goToCurrentItem != null )
		{
			boolean isCurrentlyVisible = m_goToCurrentItem.isVisible( );
			boolean shouldBeVisible = ( m_audioService != null && m_currentTrack != -1 && isCurrentTrackActive( ) && ( m_playlist == null || m_playlist.getCurrentIndex( ) != m_currentTrack ) );
			
			// Now update the menu if necessary
			if ( isCurrentlyVisible != shouldBeVisible )
			{
				m_goToCurrentItem.setVisible( shouldBeVisible );
				invalidateOptionsMenu( );
			}
		}
	}
	
	private void setTotalTimeText( String timeText )
	{
		if ( m_totalTimeText == null )
			m_totalTimeText = (TextView) findViewById( R.id.time_total );
		if ( m_totalTimeText != null )
			m_totalTimeText.setText( timeText );
	}
	
	/**
	 * Compares each item's current visibility with the wanted one and invalidates the options menu
	 * at most once, only when something changed. Without a cache service or playlist, all three
	 * items are hidden.
	 */
	final void updateDownloadMenuItems( )
	{
		boolean isInvalidationRequired = false;
		if ( m_cacheService != null && m_playlist != null )
		{
			String currentFile = getCurrentFile( );
			AudioItem currentItem = m_playlist.getItem( m_currentTrack );
			
			// "Remote" here means a remote item whose complete file is not yet in the cache.
			boolean isRemoteFile = ( currentItem != null && currentItem.isRemote( ) && !m_cacheService.isReady( currentFile ) );
			
			// Verify state of "Download" menu item
			if ( m_downloadItem != null )
			{
				boolean downloadMenuItemVisible = m_downloadItem.isVisible( );
				boolean shouldDownloadMenuItemBeVisible = isRemoteFile && canDownload( currentFile );
				if ( downloadMenuItemVisible != shouldDownloadMenuItemBeVisible )
				{
					m_downloadItem.setVisible( shouldDownloadMenuItemBeVisible );
					isInvalidationRequired = true;
				}
			}
			
			// Verify state of "Cancel Download" menu item
			if ( m_cancelDownloadItem != null )
			{
				boolean cancelDownloadMenuItemVisible = m_cancelDownloadItem.isVisible( );
				// Cancel is visible here only while the cache reports DOWNLOADING.
				boolean shouldCancelDownloadMenuItemBeVisible = isRemoteFile && ( m_cacheService != null && m_cacheService.getState( currentFile ) == CacheStatus.DOWNLOADING );
				if ( cancelDownloadMenuItemVisible != shouldCancelDownloadMenuItemBeVisible )
				{
					m_cancelDownloadItem.setVisible( shouldCancelDownloadMenuItemBeVisible );
					isInvalidationRequired = true;
				}
			}
			
			// Verify state of "Delete" menu item
			if ( m_deleteItem != null )
			{
				boolean deleteMenuItemVisible = m_deleteItem.isVisible( );
				// Delete applies only to remote items whose file is fully cached.
				boolean shouldDeleteMenuItemBeVisible = currentItem != null && currentItem.isRemote( ) && m_cacheService.isReady( currentFile );
				if ( deleteMenuItemVisible != shouldDeleteMenuItemBeVisible )
				{
					m_deleteItem.setVisible( shouldDeleteMenuItemBeVisible );
					isInvalidationRequired = true;
				}
			}
		}
		else
		{
			// Turn off menu items otherwise
			if ( m_downloadItem != null && m_downloadItem.isVisible( ) )
			{
				m_downloadItem.setVisible( false );
				isInvalidationRequired = true;
			}
			if ( m_cancelDownloadItem != null && m_cancelDownloadItem.isVisible( ) )
			{
				m_cancelDownloadItem.setVisible( false );
				isInvalidationRequired = true;
			}
			if ( m_deleteItem != null && m_deleteItem.isVisible( ) )
			{
				m_deleteItem.setVisible( false );
				isInvalidationRequired = true;
			}
		}
		
		if ( isInvalidationRequired )
			invalidateOptionsMenu( );
	}
	
	final void setCurrentTimeText( String timeText )
	{
		if ( m_currentTimeText == null )
		{
			m_currentTimeText = (TextView) findViewById( R.id.time_current );
		}
		if ( m_currentTimeText != null )
			m_currentTimeText.setText( timeText );
	}
	
	final void resetProgress( )
	{
		if ( m_seekBar == null )
			m_seekBar = (SeekBar) findViewById( R.id.seekbar );
		
		if ( m_seekBar != null )
			m_seekBar.setProgress( 0 );
		
		// Keeps the seek bar and time text in step at the start position.
		setCurrentTimeText( "0:00" );
	}
	
	/**
	 * The seek bar is re-fetched every call. When the shown track is not the prepared one in the
	 * service, it displays the position stored in the cache. Otherwise it displays the service's
	 * live duration and position and, while playing, posts m_seekUpdater. It does nothing until
	 * the audio service is bound.
	 */
	final void refreshProgress( )
	{
		m_seekBar = (SeekBar) findViewById( R.id.seekbar );
		
		if ( m_seekBar != null && m_audioService != null )
		{
			boolean isPagePlaying = ( m_playlist != null && m_playlist.isSamePlaylist( m_audioService.getPlaylist( ) ) && m_audioService.getTrackIndex( ) == m_currentTrack );
			if ( !m_audioService.isPrepared( ) || !isPagePlaying )
			{
				// The current track is not playing
				
				AudioItem currentItem = ( m_playlist != null ? m_playlist.getItem( m_currentTrack ) : null );
				if ( m_cacheService != null && currentItem != null )
				{
					int progress = m_cacheService.getInt( currentItem.getUri( ) );
					if ( progress > 0 )
					{
						m_seekBar.setProgress( progress );
						setCurrentTimeText( TimeFormatter.formatMillis( progress ) );
					}
					else
					{
						m_seekBar.setProgress( 0 );
						setCurrentTimeText( "0:00" );
					}				
				}
				else
				{
					// With no cache service or no item, only the bar is zeroed; the time text is
					// left unchanged.
					m_seekBar.setProgress( 0 );
				}
			}
			else
			{
				// Change max value
				m_seekBar.setMax( m_audioService.getDuration( ) );
						
				// Change position
				int currentPosition = m_audioService.getCurrentPosition( );
				if ( currentPosition > 0 )
				{
					m_seekBar.setProgress( currentPosition );
					setCurrentTimeText( TimeFormatter.formatMillis( currentPosition ) );
				}
				else
				{
					m_seekBar.setProgress( 0 );
					setCurrentTimeText( "0:00" );
				}
				
				int duration = m_audioService.getDuration( );
				if ( duration > 0 )
					setTotalTimeText( TimeFormatter.formatMillis( duration ) );
				else
					setTotalTimeText( "0:00" );
						
				if ( m_audioService.isPlaying( ) )
				{
					// Update progress periodically
					m_seekBar.postDelayed( m_seekUpdater, 1000 );
				}
			}
			
			// Set seek bar listener
			SeekBar.OnSeekBarChangeListener seekListener = new EpisodeSeekBarListener10( this );
			// A new listener is installed on each refresh, replacing the previous one.
			m_seekBar.setOnSeekBarChangeListener( seekListener );
			
			updatePlayPauseButtons( m_audioService.isPlaying( ) && isPagePlaying );
		}
	}
	
	final void stopProgressTicker( )
	{
		if ( m_progressTicker != null )
			m_progressTicker.stop( );
	}
	
	final void startProgressTicker( )
	{
		// The ticker starts only after m_currentTimeText exists, and only setCurrentTimeText
		// assigns it, so calls before any time text was set do nothing.
		if ( m_progressTicker != null && m_currentTimeText != null )
		{
			m_progressTicker.start( );
			m_currentTimeText.setVisibility( View.VISIBLE );
		}
	}
	
	@Override
	public void onBackPressed( )
	{
		// The ad manager is notified before finish(), which ends the activity.
		AdManager.onActivitySaved( this );
		
		finish( );
	}
	
	@Override
	public boolean onContextItemSelected( android.view.MenuItem item )
	{
		boolean result = true;
		
		switch ( item.getItemId( ) )
		{
			// Cancel has no fallback intent, so it does nothing while the cache service is
			// unbound.
			case CONTEXT_MENU_CANCEL_DOWNLOAD_ITEM:
				// Cancel the current download
				if ( m_cacheService != null )
				{
					m_cacheService.cancelDownload( getCurrentFile( ) );
				}
				break;
				
			case CONTEXT_MENU_DOWNLOAD_ITEM:
				if ( m_cacheService != null )
				{
					m_cacheService.download( getCurrentFile( ), false, false );
				}
				else
				{
					// Without a bound cache service, the download is requested by starting the
					// service with the URI and AUTOPLAY extras.
					Intent intent = new Intent( "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext( ), AudioCacheService.class );
					intent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile( ) );
					intent.putExtra( "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false );				
					startService( intent );
				}
				break;
				
			case CONTEXT_MENU_PLAY_AND_DOWNLOAD_ITEM:
				if ( m_cacheService != null )
				{
					m_cacheService.download( getCurrentFile( ), false, true );
				}
				else
				{
					Intent intent = new Intent( "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext( ), AudioCacheService.class );
					intent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile( ) );
					intent.putExtra( "com.mivorio.dev236075.app245542.extra.AUTOPLAY", true );				
					startService( intent );
				}
				break;
				
			case CONTEXT_MENU_DELETE_ITEM:
				if ( m_cacheService != null )
				{
					m_cacheService.deleteItem( getCurrentFile( ) );
				}
				else
				{
					Intent intent = new Intent( "com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext( ), AudioCacheService.class );
					intent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile( ) );
					startService( intent );
				}
				break;
			
			case CONTEXT_MENU_PAUSE_ITEM:
				if ( isCurrentTrackPlaying( ) )
				{
					pausePlayback( );
				}
				break;	
				
			case CONTEXT_MENU_PLAY_ITEM:
				startPlayback( m_playMode );
				break;
				
			case CONTEXT_MENU_STOP_ITEM:
				if ( isCurrentTrackActive( ) )
					startService( new Intent( "com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext( ), AudioService.class ) );
				break;
				
			// Rewind seeks the service to 0 and clears the stored position of the playlist's
			// current item, the one playing. The shown seek bar resets only if the shown track is
			// the one in the service.
			case CONTEXT_MENU_REWIND_ITEM:
				if ( isCurrentTrackActive( ) )
				{
					m_audioService.seekTo( 0 );
					if ( m_cacheService != null && m_playlist != null )
					{
						AudioItem currentItem = m_playlist.getCurrentItem( );
						if ( currentItem != null )
							m_cacheService.putInt( currentItem.getUri( ), 0 );
					}
					if ( getSeekBar( ) != null && isCurrentTrackPlaying( ) )
					{
						m_seekBar.setProgress( 0 );
						setCurrentTimeText( "0:00" );
					}
				}
				break;
				
			case CONTEXT_MENU_STREAM_ITEM:
				startPlayback( PlayMode.STREAM );
				break;
			
			default:
				result = super.onContextItemSelected( item );
				break;
		}
		
		return result;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// Sets up the layout, status colour, context menus on the play, pause and buttons views,
		// action bar title and background tint. The playlist is not loaded here; onStart loads it.
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.podcast_episode_podcast3900 );
		
		// Create UI references, etc.
		TextView statusText = (TextView) findViewById( R.id.status_text );
		if ( statusText != null )
		{
			try
			{
				// If the colour string cannot be parsed, the IllegalArgumentException is ignored
				// and the default text colour stays.
				statusText.setTextColor( ColorParser.parseColor( "#bebebe" ) );
			}
			catch ( IllegalArgumentException e )
			{
			}
		}
		
		if ( m_playButton == null )
			m_playButton = (ImageButton) findViewById( R.id.play );
		if ( m_playButton != null )
		{
			m_playButton.setOnClickListener( m_playClickListener );
			registerForContextMenu( m_playButton );
		}
		
		if ( m_pauseButton == null )
			m_pauseButton = (ImageButton) findViewById( R.id.pause );
		if ( m_pauseButton != null )
		{
			m_pauseButton.setOnClickListener( m_pauseClickListener );
			registerForContextMenu( m_pauseButton );
		}		
		
		if ( m_buttonsView == null )
			m_buttonsView = findViewById( R.id.buttons );
		if ( m_buttonsView != null )
		{
			registerForContextMenu( m_buttonsView );
		}
		
		if ( m_titleResId == -1 )
			m_titleResId = UiHelper.getActivityIndex( this, "com.mivorio.dev236075.app245542.Podcast3900" );
		
		final ActionBar actionBar = getSupportActionBar( );
		if ( actionBar != null )
		{
			UiHelper.setupHomeButton( actionBar, true, s_resources.getDrawableId( this, "button_grid" ) );
			if ( m_titleResId >= 0 )
				UiHelper.setTitle( actionBar, UiHelper.getActivityTitle( this, m_titleResId ) );
			else
				UiHelper.setTitle( actionBar, getString( R.string.app_name ) );
		}
		
		View frostingView = findViewById( R.id.background_frosting );
		// Alpha 127 of 255 gives a roughly half-transparent dark grey overlay.
		if ( frostingView != null )
			frostingView.setBackgroundColor( Color.argb( 127, 51, 51, 51 ) );
		
		if ( savedInstanceState != null )
		{
			// Get previously active track
			m_currentTrack = savedInstanceState.getInt( "Track" );
			// The restored index stays in m_currentTrack, and onStart loads it once the playlist
			// is fetched.
			if ( m_playlist != null && m_currentTrack != -1 )
				loadTrack( m_currentTrack );
		}
		
		// Get playlist for this activity
		if ( m_playlist != null && m_currentTrack == -1 )
		{
			Intent activityIntent = getIntent( );
			if ( activityIntent != null )
			{
				// See if we're looking at a particular track
				int trackIndex = activityIntent.getIntExtra( "TRACK_INDEX", -1 );
				
				m_playlist = Podcast3900_PlaylistManager.getCurrentPlaylist( );
				loadTrack( trackIndex );
			}
		}
		
		// Initialize ads
		AdManager.showAd( this );
		
		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream( AudioManager.STREAM_MUSIC );
	}	
	
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
	{
		// Without a bound cache service and playlist, only the header title is set.
		super.onCreateContextMenu( menu, v, menuInfo );
		
		if ( menu != null )
		{
			menu.setHeaderTitle( R.string.audio_context_menu_title );
			
			if ( m_cacheService != null && m_playlist != null )
			{
				AudioItem currentItem = m_playlist.getItem( m_currentTrack );
				
				// Remote files not yet fully cached offer download, cancel and stream choices;
				// local or fully cached files offer play instead.
				boolean isRemoteFile = ( currentItem != null && currentItem.isRemote( ) && !m_cacheService.isReady( getCurrentFile( ) ) );
				if ( isRemoteFile )
				{
					// Ensure the current track is not already downloading or downloaded
					if ( s_DEBUG_ENABLED && canDownload( getCurrentFile( ) ) )
					{
						addMenuItem( menu, CONTEXT_MENU_PLAY_AND_DOWNLOAD_ITEM, R.string.audio_context_menu_download_and_play );
						addMenuItem( menu, CONTEXT_MENU_DOWNLOAD_ITEM, R.string.audio_context_menu_download );
					}
					if ( isQueuedOrDownloading( getCurrentFile( ) ) )
						addMenuItem( menu, CONTEXT_MENU_CANCEL_DOWNLOAD_ITEM, R.string.audio_context_menu_cancel_download );
					
					String filename = getCurrentFile( );
					
					// Ensure that the file is not already playing or downloading
					boolean isQueuedOrDownloaded = true;
					if ( m_cacheService != null )
					{
						CacheStatus state = m_cacheService.getState( filename );
						// Stream is offered only when the cache state is none of STREAMING,
						// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
						if ( state != CacheStatus.STREAMING && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED
								&& state != CacheStatus.PLAYING && state != CacheStatus.PAUSED )
							isQueuedOrDownloaded = false;
					}
					if ( !isQueuedOrDownloaded )
					{
						addMenuItem( menu, CONTEXT_MENU_STREAM_ITEM, R.string.audio_context_menu_stream );
					}
					
					if ( isCurrentTrackPlaying( ) && m_audioService.isPlaying( ) )
					{
						addMenuItem( menu, CONTEXT_MENU_PAUSE_ITEM, R.string.audio_context_menu_pause );
					}
					if ( isCurrentTrackPlaying( ) && ( m_audioService.isPlaying( ) || m_audioService.isPaused( ) ) )
					{
						addMenuItem( menu, CONTEXT_MENU_STOP_ITEM, R.string.audio_context_menu_stop );
					}
				}
				else
				{
					if ( m_audioService != null )
					{
						// Play is offered unless this track is the one in the service and is
						// playing.
						if ( !isCurrentTrackPlaying( ) || !m_audioService.isPlaying( ) )
						{
							addMenuItem( menu, CONTEXT_MENU_PLAY_ITEM, R.string.audio_context_menu_play );
						}
						if ( isCurrentTrackPlaying( ) && m_audioService.isPlaying( ) )
						{
							addMenuItem( menu, CONTEXT_MENU_PAUSE_ITEM, R.string.audio_context_menu_pause );
						}
						if ( isCurrentTrackPlaying( ) && ( m_audioService.isPlaying( ) || m_audioService.isPaused( ) ) )
						{
							addMenuItem( menu, CONTEXT_MENU_STOP_ITEM, R.string.audio_context_menu_stop );
						}
					}
					else if ( !isCurrentTrackPlaying( ) || !m_audioService.isPlaying( ) )
					{
						addMenuItem( menu, CONTEXT_MENU_PLAY_ITEM, R.string.audio_context_menu_play );
					}					
				}
				
				// Rewind appears whenever the shown seek bar is past 0, in both branches.
				if ( m_seekBar != null && m_seekBar.getProgress( ) > 0 )
				{
					addMenuItem( menu, CONTEXT_MENU_REWIND_ITEM, R.string.audio_context_menu_rewind );					
				}
				
				// Always add the delete item if the file exists in storage
				if ( m_cacheService.isReady( getCurrentFile( ) ) )
				{
					addMenuItem( menu, CONTEXT_MENU_DELETE_ITEM, R.string.audio_context_menu_delete );
				}				
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog( int id )
	{
		Dialog dialog;
		
		// Dialog id 0 builds the about dialog; other ids go to the superclass.
		switch( id )
		{
			case 0:
				dialog = AboutDialogFactory.createAboutDialog( this );
				break;
				
			default:
				dialog = super.onCreateDialog( id );
				break;
		}
		
		return dialog;
	}
	
	/** Called to initialize the options menu */
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Keeps references to the Go-to, Download, Cancel and Delete items so the update methods
		// can change their visibility later.
		MenuInflater inflater = getSupportMenuInflater( );
		inflater.inflate( R.menu.podcast_episode_options_menu, menu );
		
		// Locate the "Go to current item" menu item
		m_goToCurrentItem = menu.findItem( R.id.goto_current_track );
		
		// Locate the "Download" menu item
		m_downloadItem = menu.findItem( R.id.download );
		
		// Locate the "Cancel download" menu item
		m_cancelDownloadItem = menu.findItem( R.id.cancel_download );
		
		// Locate the "Delete" menu item
		m_deleteItem = menu.findItem( R.id.delete );
		
		// Hook up share button
		if ( m_sharingEnabled )
		{
			MenuItem shareItem = menu.findItem( R.id.share );
			if ( shareItem != null )
			{
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider( );
				if ( provider != null )
				{
					provider.setShareHistoryFileName( "share_history.xml" );
					
					String message = "";
					String title = getTitle( ).toString( );
					if ( m_playlist != null )
					{
						AudioItem item = m_playlist.getItem( m_currentTrack );
						if ( item != null )
						{
							title = item.getTitle( );
							String author = item.getAuthor( );
							String category = item.getCategory( );
							String date = item.getDate( );
							boolean hasAuthor = author != null && author.length( ) > 0;
							boolean hasCategory = category != null && category.length( ) > 0;
							boolean hasDate = date != null && date.length( ) > 0;
							// Metadata is appended in parentheses, comma-separated, in author,
							// category, date order. Example: title "T", author "A", category
							// "News" gives "T (A, News)".
							if ( hasAuthor || hasCategory || hasDate )
							{
								title = title + " (";
								if ( hasAuthor )
								{
									title = title + author;
									if ( hasCategory )
										title = title + ", " + category;
									if ( hasDate )
									{
										Date rssDate = DateParser.parse( date );
										if ( rssDate != null )
											title = title + ", " + DateUtils.formatDateTime( this, rssDate.getTime( ), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
									}
								}
								else if ( hasCategory )
								{
									title = title + category;
									if ( hasDate )
									{
										Date rssDate = DateParser.parse( date );
										if ( rssDate != null )
											title = title + ", " + DateUtils.formatDateTime( this, rssDate.getTime( ), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
									}
								}
								else if ( hasDate )
								{
									Date rssDate = DateParser.parse( date );
									if ( rssDate != null )
										title = title + DateUtils.formatDateTime( this, rssDate.getTime( ), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
								}
								
								title = title + ")";
							}
							message = title + " ";
							// The shared text is the decorated title, a space and the item's URI;
							// with no playlist it is just the activity title.
							message = message + item.getUri( );
						}
					}
					else
					{
						message = title;
					}
					
					Intent shareIntent = new Intent( Intent.ACTION_SEND );
					shareIntent.setType( "text/plain" );
					shareIntent.putExtra( Intent.EXTRA_TEXT, getString( R.string.listening_to, message ) );
					provider.setShareIntent( shareIntent );
				}
			}
		}
		else
			menu.removeItem( R.id.share );
		
		// Common menu items come after this screen's items, and handleCommonMenuItem answers them
		// in onOptionsItemSelected.
		UiHelper.inflateCommonMenu( inflater, menu, true );
		
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	protected void onDestroy( )
	{
		AdManager.onActivityDestroyed( this );
		// The ticker is stopped before the superclass tears down the activity.
		stopProgressTicker( );
		super.onDestroy( );
		
		if ( m_artworkView != null )
		{
			// Clearing the artwork drawables releases the images held by the view.
			m_artworkView.setImageDrawable( null );
			m_artworkView.setBackgroundDrawable( null );
			m_artworkView = null;
		}
	}
	
	@Override
	protected void onNewIntent( Intent intent )
	{
		if ( intent != null )
		{
			// Use this intent
			setIntent( intent );
			
			// Switch to a new playlist
			Playlist playlist = Podcast3900_PlaylistManager.getCurrentPlaylist( );
			// A null playlist from the manager keeps the current one, and an intent without
			// TRACK_INDEX keeps the shown track.
			if ( playlist != null )
				m_playlist = playlist;
			
			// See if we're looking at a particular track
			int trackIndex = intent.getIntExtra( "TRACK_INDEX", -1 );
			if ( trackIndex != -1 )
				loadTrack( trackIndex );
		}
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean result = true;
		
		// Options mirror the context menu, except that Cancel Download needs a bound cache service
		// and there is no stream option.
		switch ( item.getItemId( ) )
		{
			case R.id.preferences:
				startActivity( new Intent( this, PodcastPreferences.class ) );
				break; 
			
			case R.id.download:
				if ( m_cacheService != null )
				{
					m_cacheService.download( getCurrentFile( ), false, false );
				}
				else
				{
					Intent intent = new Intent( "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext( ), AudioCacheService.class );
					intent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile( ) );
					intent.putExtra( "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false );				
					startService( intent );
				}
				break;
				
			case R.id.cancel_download:
				if ( m_cacheService != null )
					m_cacheService.cancelDownload( getCurrentFile( ) );
				break;
				
			case R.id.goto_current_track:
				if ( m_playlist != null )
				{
					int currentIndex = m_playlist.getCurrentIndex( );
					// -1 means the playlist has no current track, which is reported with a toast.
					if ( currentIndex != -1 )
						loadTrack( currentIndex );
					else
						Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show( );
				}
				else
				{
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show( );
				}
				break;
				
			case R.id.rewind:
				if ( isCurrentTrackActive( ) )
				{
					m_audioService.seekTo( 0 );
					if ( m_cacheService != null && m_playlist != null )
					{
						AudioItem currentItem = m_playlist.getCurrentItem( );
						if ( currentItem != null )
							m_cacheService.putInt( currentItem.getUri( ), 0 );
					}
					if ( getSeekBar( ) != null && isCurrentTrackPlaying( ) )
					{
						m_seekBar.setProgress( 0 );
						setCurrentTimeText( "0:00" );
					}
				}
				break;
				
			case R.id.delete:
				if ( m_cacheService != null )
				{
					m_cacheService.deleteItem( getCurrentFile( ) );
				}
				else
				{
					Intent intent = new Intent( "com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext( ), AudioCacheService.class );
					intent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile( ) );
					startService( intent );
				}
				break;
				
			case R.id.stop:
				if ( isCurrentTrackActive( ) )
					startService( new Intent( "com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext( ), AudioService.class ) );
				break;
				
			default:
				if ( !UiHelper.handleCommonMenuItem( this, item ) )
				{
					result = super.onOptionsItemSelected( item );
				}
				else
				{
					result = true;
				}
				break;
		}
		
		return result;
	}
	
	@Override
	protected void onPause( )
	{
		AdManager.onActivityPaused( this );
		
		super.onPause( );
	}
	
	@Override
	protected void onPrepareDialog( int id, Dialog dialog )
	{
		super.onPrepareDialog( id, dialog );
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		boolean shouldGoToCurrentItemBeVisible = false;

		// Update visibility of "Go to current item" menu item
		if ( m_goToCurrentItem != null )
		{
			if ( m_playlist != null && m_audioService != null )
			{
				boolean isCurrentTrackActive = m_playlist.isSamePlaylist( m_audioService.getPlaylist( ) );
				int currentIndex = m_playlist.getCurrentIndex( );
				// Unlike updateGotoCurrentItem, this checks only the playlist match and the
				// current index, not whether a track is shown.
				shouldGoToCurrentItemBeVisible = isCurrentTrackActive && currentIndex != -1 && currentIndex != m_currentTrack;
			}
			
			m_goToCurrentItem.setVisible( shouldGoToCurrentItemBeVisible );
		}
		
		if ( s_DEBUG_ENABLED && m_cacheService != null && m_playlist != null )
		{
			String currentFile = getCurrentFile( );
			AudioItem currentItem = m_playlist.getItem( m_currentTrack );
			
			boolean isRemoteFile = ( currentItem != null && currentItem.isRemote( ) && !m_cacheService.isReady( currentFile ) );
			
			if ( m_downloadItem != null )
				m_downloadItem.setVisible( isRemoteFile && canDownload( currentFile ) );
			if ( m_cancelDownloadItem != null )
				m_cancelDownloadItem.setVisible( isRemoteFile && isQueuedOrDownloading( currentFile ) );
			if ( m_deleteItem != null )
				m_deleteItem.setVisible( currentItem != null && currentItem.isRemote( ) && m_cacheService.isReady( currentFile ) );
		}
		else
		{
			if ( m_downloadItem != null )
				m_downloadItem.setVisible( false );
			if ( m_cancelDownloadItem != null )
				m_cancelDownloadItem.setVisible( false );
			if ( m_deleteItem != null )
				m_deleteItem.setVisible( false );
		}
		
		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
	}

	@Override
	protected void onResume( )
	{
		super.onResume( );
		
		AdManager.onActivityResumed( this );
	}

	@Override
	public Object onRetainNonConfigurationInstance( )
	{
		return super.onRetainNonConfigurationInstance( );
	}

	@Override
	public void onSaveInstanceState( Bundle savedState )
	{
		super.onSaveInstanceState( savedState );
		
		// Save current track position in playlist
		savedState.putInt( "Track", m_currentTrack );
	}
	
	@Override
	protected void onStart( )
	{
		super.onStart( );

		AdManager.onActivityStarted( this );
		
		// Get playlist for this activity
		if ( m_playlist == null )
		{
			// The playlist is fetched only when none is held, so a playlist set by onNewIntent is
			// kept.
			m_playlist = Podcast3900_PlaylistManager.getCurrentPlaylist( );
			m_playlist = Podcast3900_PlaylistManager.getCurrentPlaylist( );
			Playlist playlist = m_playlist;
		}

		if ( m_playlist != null )
		{	
			// loadTrack runs before the services are bound, so parts needing them are skipped here
			// and filled in later by the receivers and the connections.
			if ( m_currentTrack != -1 )
			{
				// Load the last track we checked out
				loadTrack( m_currentTrack );
			}
			else
			{
				Intent activityIntent = getIntent( );
				if ( activityIntent != null )
				{
					// See if we're looking at a particular track
					int trackIndex = activityIntent.getIntExtra( "TRACK_INDEX", -1 );
					if ( trackIndex != -1 )
						loadTrack( trackIndex );
				}
			}
		}
		
		// Get preferred default play mode
		m_playMode = PodcastPreferences.getDefaultPlayMode( this );
		
		// Create audio service
		if ( !m_serviceBound && !m_serviceBinding )
		{
			m_serviceBinding = true;
			
			Intent serviceIntent = new Intent( "com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext( ), AudioService.class );
			serviceIntent.putExtra( "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2 );
			bindService( serviceIntent, m_audioConnection, Context.BIND_AUTO_CREATE );
		}
		
		// Create audio cache service
		if ( !m_cacheBound && !m_cacheBinding )
		{
			m_cacheBinding = true;
			
			Intent serviceIntent = new Intent( "com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext( ), AudioCacheService.class );
			bindService( serviceIntent, m_cacheConnection, Context.BIND_AUTO_CREATE );
		}
		
		// Create intent filter and receiver
		if ( m_audioServiceReceiver == null )
		{
			// Each receiver is created and registered only when its field is null, so it is
			// registered once per start.
			IntentFilter filter = new IntentFilter( "com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED" );
			filter.addAction( "com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			filter.addAction( "com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED" );
			filter.addAction( "com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED" );
			filter.addAction( "com.mivorio.dev236075.app245542.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			m_audioServiceReceiver = new Podcast3900_Episode$AudioServiceReceiver( this );
			if ( m_audioServiceReceiver != null )
				registerReceiver( m_audioServiceReceiver, filter );
		}
		
		// Create file downloader receiver to get updates about file downloads
		if ( m_downloaderReceiver == null )
		{
			IntentFilter filter = new IntentFilter( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED" );
			filter.addAction( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS" );
			filter.addAction( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED" );
			filter.addAction( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			m_downloaderReceiver = new Podcast3900_Episode$FileDownloaderReceiver( this );
			if ( m_downloaderReceiver != null )
				registerReceiver( m_downloaderReceiver, filter );			
		}
		
		// Create audio cache receiver to get updates about audio cache usage
		if ( m_cacheReceiver == null )
		{
			IntentFilter filter = new IntentFilter( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED" );
			filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE" );
			filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE" );
			filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED" );
			filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED" );
			filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			m_cacheReceiver = new Podcast3900_Episode$AudioCacheServiceReceiver( this );
			if ( m_cacheReceiver != null )
				registerReceiver( m_cacheReceiver, filter );			
		}
		
		// m_audioService is usually still null here because bindService connects asynchronously,
		// in which case this call does nothing.
		refreshProgress( );
	}

	@Override
	protected void onStop( )
	{
		// The cache is saved under the same file name the cache receiver's LOADED branch matches.
		// Without a bound service, a SAVE_CACHE intent asks it to save when it starts.
		super.onStop( );
		
		if ( m_cacheService != null )
		{
			// Tell service to save current cache data
			m_cacheService.saveCache( "Podcast3900_cache.dat" );
		}
		else
		{
			// Queue command to save cache data when cache service is loaded
			Intent intent = new Intent( "com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext( ), AudioCacheService.class );
			intent.putExtra( "com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3900_cache.dat" );
			startService( intent );			
		}
		
		// Release audio service connection
		if ( m_serviceBound )
		{
			// Clearing the flags and references lets the next onStart bind again; the audio
			// service keeps running if startService started it.
			unbindService( m_audioConnection );
			m_serviceBound = false;
			m_serviceBinding = false;
			m_audioService = null;
		}
		
		// Release audio cache service connection
		if ( m_cacheBound )
		{
			unbindService( m_cacheConnection );
			m_cacheBound = false;
			m_cacheBinding = false;
			m_cacheService = null;
		}		
	
		// Unregister audio service receiver
		if ( m_audioServiceReceiver != null )
		{
			unregisterReceiver( m_audioServiceReceiver );
			m_audioServiceReceiver = null;
		}
		
		// Unregister file downloader receiver
		if ( m_downloaderReceiver != null )
		{
			unregisterReceiver( m_downloaderReceiver );
			m_downloaderReceiver = null;
		}
		
		// Unregister audio cache receiver
		if ( m_cacheReceiver != null )
		{
			unregisterReceiver( m_cacheReceiver );
			m_cacheReceiver = null;
		}

		// Dropping these views makes the lazy lookups find them again after a restart.
		m_statusText = null;
		m_seekBar = null;
		
		AdManager.onActivityStopped( this );
	}
}
