/*
 * Activity that lists podcast episodes from a Playlist and drives playback through a bound
 * AudioService and downloads through a bound AudioCacheService. onCreate either builds the
 * playlist from resource arrays or asks Podcast3938_PlaylistManager to load a saved copy; results
 * come back as broadcasts whose receivers write into this activity's package-visible fields.
 * onStart binds both services and registers four receivers, and onStop unbinds them, unregisters
 * the receivers and saves. Playback commands push the playlist into the service with setPlaylist
 * and then syncPlaylist before an action intent is sent. In context menus, the group id selects
 * the action and the item id carries the row position.
 */
package com.mivorio.dev236075.app245542;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast3938 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Dialog ids for showDialog; the track info dialog uses the literal id 2 in onCreateDialog and
	 * onPrepareDialog.
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Created with the activity, so runnables posted from onPrepareDialog run on the main thread
	 * after the current call returns.
	 */
	private final Handler handler = new Handler();
	
	static private ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Stays -1 until onCreate resolves the theme style; the style is then used for the action bar
	 * and the share fallback text.
	 */
	int styleId = -1;
	
	/**
	 * Package-visible because the playlist receiver replaces it when the manager delivers a
	 * playlist.
	 */
	Playlist playlist;
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * Added to a list position to get the playlist index in the context menu and in list clicks.
	 */
	private int positionOffset;
	
	private String statusText;
	/**
	 * Display rotation captured in onCreate; it stays -1 if no display is returned.
	 */
	private int rotation = -1;
	
	private View trackInfoView;
	/**
	 * Saved across recreation. While it is true, onCreate loads the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Static, so it is shared by every instance and exposed through isCacheMenuEnabled; it gates
	 * the download entries of the context menu.
	 */
	private static boolean cacheMenuEnabled = true;
	
	/**
	 * One Toast reused by the repeat and shuffle setters, so rapid taps replace the text instead
	 * of queuing new toasts.
	 */
	private Toast toast = null;
	
	TextView currentTimeText;
	SeekBar seekBar;
	private ImageView backgroundImage;
	private TextView titleText;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * List scroll state, saved in onSaveInstanceState and applied in onResume once the list
	 * exists.
	 */
	private Parcelable listState;
	
	AudioCacheService audioCacheService;

	/**
	 * Bound and binding flags stop onStart from issuing a second bindService while one is pending;
	 * onStop clears both.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	
	/**
	 * Null until the audio connection delivers the service; onDestroy clears it. Every use checks
	 * for null.
	 */
	AudioService audioService;
	
	boolean audioBound = false;
	private boolean audioBinding = false;
	
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	
	/**
	 * While false, onCreateOptionsMenu removes the share action and sharing goes through the share
	 * menu item or the context menu.
	 */
	private boolean shareMenuEnabled = false;
	
	private MenuItem refreshItem;
	/**
	 * Records that a spinner was requested before the refresh menu item existed; it is saved as
	 * StartProgressWhenActionReady.
	 */
	private boolean refreshing;
	
	/**
	 * Decides whether the refresh menu item is kept; it is set when the playlist is expandable.
	 */
	private boolean needsRefreshAction;
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshList with a bound service and a playlist starts track 0 if
	 * playback is stopped or paused on another playlist.
	 */
	boolean syncPending;
	
	boolean blinkVisible = false;
	
	AudioItem currentItem;
	
	PlaylistAdapterListener adapterListener;
	
	TrackInfoTask trackInfoTask;
	EpisodeCacheSyncTask cacheSyncTask;
	
	/**
	 * Metadata shown in the track info dialog, saved and restored through the instance state so
	 * the dialog survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	Runnable progressUpdater = new PodcastProgressRunnable2(this);
	private ProgressTicker2 progressTicker = new ProgressTicker2(new PodcastBlinkRunnable3(this));
    
	private Podcast3938$AudioCacheServiceReceiver cacheReceiver;
	
	private Podcast3938$AudioServiceReceiver audioReceiver;
	
	private Podcast3938$SetRingtoneReceiver ringtoneReceiver;
	
	private Podcast3938$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Binds to the audio service at most once at a time: the binding flag blocks repeat calls
	 * until onStop resets it. BIND_AUTO_CREATE creates the service if it is not running, and the
	 * START intent carries player type 2 like the other intents sent to the service.
	 */
	final void startAudioService()
	{
		if ( !audioBound && !audioBinding )
		{
			audioBinding = true;

			Intent startIntent = new Intent( "com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class );
			startIntent.putExtra( "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2 );
			
			bindService( startIntent, this.audioConnection, BIND_AUTO_CREATE );
		}
	}
	
    private ServiceConnection audioConnection = new PodcastAudioServiceConnection3(this);

    private ServiceConnection cacheConnection = new PodcastCacheServiceConnection5(this);
    
	/**
	 * Builds the "listening to" text for sharing: the title, then in parentheses the artist, album
	 * and date joined by ", ", then the URI. For example, title "Ep 1", artist "A", album "B" and
	 * no year give "Ep 1 (A, B) " followed by the URI. Without a title only the URI is used, and a
	 * null item or an item with neither title nor URI formats the string with "".
	 */
	private String describeItem( AudioItem item )
    {
		String name;
		if ( item != null )
		{
			String friendlyName = item.getTitle();
			if ( friendlyName != null && friendlyName.length() > 0 )
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				if ( hasArtist || hasAlbum || hasYear )
				{
					name = friendlyName + " (";
					
					if ( hasArtist )
					{
						name += artist;
						if ( hasAlbum )
						{
							name += ", " + album;
						}
						
						if ( hasYear )
						{
							// The year string is parsed by DateParser and shown as an abbreviated
							// date, for example a full date rather than a bare year number.
							name += ", " + DateUtils.formatDateTime( this, DateParser.parse( year ).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
						}
					}
					else if ( hasAlbum )
					{
						name += album;

						if ( hasYear )
						{
							name += ", " + DateUtils.formatDateTime( this, DateParser.parse( year ).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
						}
					}
					else if ( hasYear )
					{
						name += DateUtils.formatDateTime( this, DateParser.parse( year ).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
					}
					name += ")"; 
				}
				else
				{
					name = friendlyName;
				}
				name += " " + item.getUri();
			}
			else
			{
				String filename = item.getUri();
				if ( filename != null && filename.length() > 0 )
				{
					name = item.getUri();
				}
				else
				{
					name = "";
				}
			}
		}
		else
		{
			name = "";
		}

		return getString( R.string.listening_to, name );
    }
	
	/**
	 * Starts SetRingtoneService for the item at index. Every refusal shows a toast instead: no
	 * mounted external storage, no playlist, an invalid index, a live stream, or a ringtone
	 * request on a device without a phone. The type must be one of the three RingtoneManager
	 * types, because getTypeLabel throws for any other value.
	 */
	private void setAsRingtone( int index, int type )
	{
		String volState = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals( volState ) )
		{
			if ( playlist != null )
			{
				AudioItem item = playlist.isValidIndex( index ) ? playlist.getItem( index ) : null;
				if ( item != null )
				{
					if ( item.getType().isLiveStream() )
					{
						Toast.makeText( this, getString( R.string.unable_to_set_live_stream, getTypeLabel( type ) ), Toast.LENGTH_LONG ).show();
						return;
					}
					
					TelephonyManager phone = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
					// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE blocks,
					// and only for TYPE_RINGTONE, so notification and alarm sounds pass on any
					// device.
					boolean phoneAlive = ( phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE );
					
					if ( phoneAlive || type != RingtoneManager.TYPE_RINGTONE )
					{
						
						Intent intent = new Intent( this, SetRingtoneService.class );
						intent.putExtra( "com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra( "com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
						intent.putExtra( "com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type );
						
						startService( intent );
					}
					else
					{
						Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
					}
				}
				else
				{
					Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
				}
			}
			else
			{
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
			}
		}
		else
		{
			Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, getTypeLabel( type ) ), Toast.LENGTH_LONG ).show();
		}
	}
    
	/**
	 * Asks the manager to load the saved playlist JSON, passing maxAge in milliseconds; callers
	 * pass 24*60*60*1000 = 86,400,000 (one day) or 0. The answer arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist( long maxAge )
	{
		Intent intent = new Intent( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.action.LOAD", null, this, Podcast3938_PlaylistManager.class );
		
		intent.putExtra( "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3938_playlist.json" );
		intent.putExtra( "com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
		
		startService( intent );
	}
	
	/**
	 * Creates the PlaylistAdapter on the first call and afterwards points the existing one at the
	 * current playlist and cache service. The parameter is only null-checked; the activity's own
	 * list view is used throughout.
	 */
	void refreshList( ListView view )
	{
		if ( view != null )
		{
			if ( getListAdapter() == null )
			{
				PlaylistAdapter adapter = new PlaylistAdapter( this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3938 );
				setListAdapter( adapter );
			}
			else
			{
				// Reuse the existing adapter with the current playlist and cache service.
				PlaylistAdapter listAdapter = ((PlaylistAdapter)getListAdapter());
				if ( listAdapter != null )
				{
					listAdapter.setPlaylist( playlist );
					// A null cache service is not passed on, so the adapter keeps the service it
					// already had.
					if ( audioCacheService != null )
					{
						listAdapter.setCacheService( audioCacheService );
					}
				}
			}
			
			// Restores the scroll position written by savePreferences on every refresh; with no
			// saved values the list goes to row 0, offset 0.
			SharedPreferences prefs = getPreferences( MODE_PRIVATE );
			if ( prefs != null )
			{
				int listIndex = prefs.getInt( "listIndex", 0 );
				int listTop = prefs.getInt( "listTop", 0 );
				getListView().setSelectionFromTop( listIndex, listTop );
			}
			
			if ( syncPending && playlist != null && audioService != null )
			{
				boolean same = playlist.isSamePlaylist( audioService.getPlaylist() );
				
				// For example, a service paused on this same playlist is left alone, while one
				// paused on another playlist, or one that is stopped, restarts at track 0.
				if ( audioService.isStopped() || ( audioService.isPaused() && !same ) )
				{
					playTrack( 0 );
				}
				
				// Cleared only once the playlist and the service are both present; otherwise the
				// request waits for a later refresh.
				syncPending = false;
			}
		}
	}

	/**
	 * Precedence: the activity's playlist, then the bound service, then SEQUENTIAL. This lets
	 * callers read a mode before any playlist exists.
	 */
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode shuffleMode = null;
		if ( shuffleMode == null )
		{
			if ( playlist != null )
			{
				shuffleMode = playlist.getShuffleMode();
			}
			else if ( audioService != null )
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	 /**
	  * Applies the mode to the service and the playlist, and persists it as REPEAT_MODE in the
	  * shared preferences file that the repeat button reads to pick the next mode. A null or empty
	  * toast text shows nothing, which is how the menu paths stay silent.
	  */
	 private void setRepeatMode( RepeatMode mode, String toast )
	 {
		 if ( audioService != null )
		 {
			 audioService.setRepeatMode( mode );
		 }
		 if ( playlist != null )
		 {
			 playlist.setRepeatMode( mode );
		 }
		 SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE );
		 if ( prefs != null )
		 {
			 SharedPreferences.Editor editor = prefs.edit();
			 if ( editor != null )
			 {
				 editor.putString( "REPEAT_MODE", mode.name() );
				 editor.commit();
			 }
		 }
		 
		 if ( toast != null && toast.length() > 0 )
		 {
			 if ( toast != null && toast.length() > 0 )
			 {
				 if ( this.toast == null )
				 {
					 this.toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
				 }
				 if ( this.toast != null )
				 {
					 this.toast.setText( toast );
					 this.toast.show();
				 }
			 }
		 }
	 }

	 /**
	  * Unlike the repeat mode, the shuffle mode is not persisted; it lives only in the service and
	  * the playlist.
	  */
	 private void setShuffleMode( ShuffleMode mode, String toast )
	 {
		 if ( audioService != null )
		 {
			 audioService.setShuffleMode( mode );
		 }
		 if ( playlist != null )
		 {
			 playlist.setShuffleMode( mode );
		 }
		 
		 if ( toast != null && toast.length() > 0 )
		 {
			 if ( this.toast == null )
			 {
				 this.toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			 }
			 this.toast.setText( toast );
			 this.toast.show();
		 }
	 }
	 
	 /**
	  * Keeps the text in statusText for onSaveInstanceState. The view is looked up again whenever
	  * the cached reference is null, because onStop and playTrack clear it.
	  */
	 void setTitleText( String text )
	 {
		 statusText = text;
		 if ( titleText == null )
		 {
			 titleText = (TextView)findViewById( R.id.track_title );
		 }
		 if ( titleText != null )
		 {
			 titleText.setText( text );
		 }
	 }
	 
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	 {
		super.onActivityResult( requestCode, resultCode, data );
	 }
	 
	@Override
	public void onBackPressed()
	 {
		 // The ad hook runs before the default back handling finishes the activity.
		 AdManager.onActivitySaved( this );
	    	super.onBackPressed();
	 }

	@Override
	public void onClick( View view )
	{
		if ( view != null )
		{
			int id = view.getId();
			if ( id == R.id.play )
			{
				// Play pushes the playlist into the service and sends the service's play action
				// for the playlist's current index, or 0 without a playlist. Nothing happens while
				// the service is unbound.
				if ( audioService != null )
				{
					audioService.setPlaylist( playlist );
					audioService.syncPlaylist();
					
					Intent startIntent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
					int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
					startIntent.putExtra( "com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack );
					startIntent.putExtra( "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2 );
					
					startService( startIntent );
				}
			}
			else if ( id == R.id.pause )
			{
				if ( audioService != null )
				{
					Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
					startService( intent );
				}
			}
			else if ( id == R.id.stop )
			{
				if ( audioService != null )
				{
					Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
					startService( intent );
				}
			}
			else if ( id == R.id.prev )
			{
				// When the service plays this playlist, the request is forwarded to it; otherwise
				// only the playlist's cursor moves and the rows are redrawn to show the new
				// current item.
				if ( isPlaylistTrackPlaying() )
				{
					Intent intent = new Intent( audioService.getPrevAction(), null, this, audioService.getClass() );
					startService( intent );
				}
				else if ( playlist != null )
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if ( adapter != null )
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
			}
			else if ( id == R.id.next )
			{
				if ( isPlaylistTrackPlaying() )
				{
					Intent intent = new Intent( audioService.getNextAction(), null, this, audioService.getClass() );
					startService( intent );
				}
				else if ( playlist != null )
				{
					playlist.advance( AdvanceMode.MANUAL );
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if ( adapter != null )
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
				}
			}
			else if ( id == R.id.indicator_shuffle_box )
			{
				ShuffleMode shuffleMode = getShuffleMode();
				String message;
				// Any mode other than SEQUENTIAL toggles to SEQUENTIAL.
				if ( shuffleMode == ShuffleMode.SEQUENTIAL )
				{
					shuffleMode = ShuffleMode.SHUFFLE;
					message = getString( R.string.audio_shuffle_is_on );
				}
				else
				{
					shuffleMode = ShuffleMode.SEQUENTIAL;
					message = getString( R.string.audio_shuffle_is_off );
				}
				setShuffleMode( shuffleMode, message );
			}
			else if ( id == R.id.indicator_repeat_box )
			{
				// The cycle OFF to ONE_TRACK to ALL_TRACKS to OFF starts from the stored
				// preference, not from the playlist. valueOf throws if the stored string is not a
				// RepeatMode name.
				RepeatMode repeatMode = RepeatMode.valueOf( getSharedPreferences( "com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE ).getString( "REPEAT_MODE", RepeatMode.OFF.name() ) );
		        switch ( repeatMode )
		        {
		        case OFF:
		        	setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
		        	break;
		        case ONE_TRACK:
		        	setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
		        	break;
		        case ALL_TRACKS:
		        	setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
		        	break;
		        default:
		        	break;
		        }
			}
		}
	}
	
	/**
	 * Plays the track at index. The item is read through the list adapter, so a call is only valid
	 * after refreshList has set one; getListAdapter() is dereferenced without a null check. The
	 * service gets the playlist and autoplay before the play intent. The intent also carries any
	 * seek position stored by the cache service, and it is reused to bind when the activity is not
	 * bound.
	 */
	final void playTrack( int index )
	{
		if ( playlist != null )
		{
			playlist.setCurrentIndex( index );
		}

		AudioItem item = (AudioItem)getListAdapter().getItem( index );
		if ( item != null && audioService != null )
		{
			audioService.setPlaylist( playlist );
			audioService.syncPlaylist();
			audioService.setAutoPlay( true );
			
			Intent startIntent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );

			startIntent.putExtra( "com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index );
			
			if ( audioCacheService != null )
			{
				String uri = item.getUri();
				int seekPosition = audioCacheService.getSeekPosition( uri );
				
				// A negative value means no stored position and sends no SEEK_TO; 0 is still sent.
				if ( seekPosition >= 0 )
				{
					startIntent.putExtra( "com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition );
				}
			}
			
			startService( startIntent );
			
			// Force the title view to be looked up again
			titleText = null;
			
			// Binding reuses the play intent, so the activity receives the service once it has
			// started for this track.
			if ( !audioBound )
			{
				audioBinding = true;
				bindService( startIntent, this.audioConnection, BIND_AUTO_CREATE );
			}
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
	 * any other value.
	 */
	private String getTypeLabel( int type )
	{
		String typeName;
		switch ( type )
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString( R.string.ringtone );
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString( R.string.notification_sound );
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString( R.string.alarm_sound );
			break;
		default:
			throw new IllegalArgumentException( "Invalid type: " + type );
		}
		return typeName;
	}

	/**
	 * The item id is the list position stored by onCreateContextMenu. Adding positionOffset gives
	 * the playlist index, and the group id selects the action. An id of -1 or an unknown group
	 * goes to the default handling.
	 */
	@Override
	public boolean onContextItemSelected( android.view.MenuItem item )
	{
		boolean handled = false;
		
		int menuItemIndex = item.getItemId();
		if ( menuItemIndex != -1 )
		{
			Intent intent = null;
			int index = menuItemIndex + positionOffset;
			
			handled = true;
			switch ( item.getGroupId() )
			{
			case 1:
				// The ringtone, notification and alarm groups act only when their flags are set;
				// each flag starts as false.
				if ( ringtoneEnabled )
				{
					setAsRingtone( index, RingtoneManager.TYPE_RINGTONE );
				}
				break;

			case 2:
				if ( notificationEnabled )
				{
					setAsRingtone( index, RingtoneManager.TYPE_NOTIFICATION );
				}
				break;

			case 3:
				if ( alarmEnabled )
				{
					setAsRingtone( index, RingtoneManager.TYPE_ALARM );
				}
				break;

			case 4:
				if ( shareEnabled )
				{
					if ( playlist != null )
					{
						AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null )
						{
							String text = describeItem( audioItem );
							
							// Falls back to a text naming the app when the item description comes
							// out empty.
							if ( text.length() == 0 )
							{
								text = getString( R.string.listening_to, UiHelper.getAppName( this, styleId ) );
							}
							
							intent = new Intent( android.content.Intent.ACTION_SEND );
							
							intent.setType( "text/plain" );
							
							intent.putExtra( android.content.Intent.EXTRA_TEXT, text );
						}
						else
						{
							Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
						}
					}
					else
					{
						Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
					}
					
					if ( intent != null )
					{
						startActivity( intent );
					}
				}
				break;

			case 6:
				if ( playlist != null )
				{
					AudioItem item2 = playlist.getItem( index );
					if ( item2 != null )
					{
						item2.getType().isLiveStream();
						currentItem = item2;
						// currentItem is what onPrepareDialog reads for id 3 to start the metadata
						// task behind the progress dialog.
						showDialog( DIALOG_GETTING_TRACK_INFO );
					}
				}
				break;
				
			case 11:
				if ( playlist != null )
				{
					AudioItem item2 = playlist.getItem( index );
					// Only remote items that are not live streams can be downloaded.
					if ( item2 != null && item2.isRemote() && !item2.getType().isLiveStream() )
					{
						// With a bound cache service, the download is requested directly;
						// otherwise a DOWNLOAD intent with AUTOPLAY true is sent. The cache
						// receiver turns the resulting DOWNLOADED broadcast into playback.
						if ( audioCacheService != null )
						{
							audioCacheService.download(item2.getUri(), false, true);
						}
						else
						{
							Intent downloadAndPlayIntent = new Intent( "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
							downloadAndPlayIntent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", item2.getUri() );
							downloadAndPlayIntent.putExtra( "com.mivorio.dev236075.app245542.extra.AUTOPLAY", true );
							startService( downloadAndPlayIntent );
						}
					}
				}
				break;
				
			case 12:
				if ( playlist != null )
				{
					AudioItem item2 = playlist.getItem( index );
					if ( item2 != null && item2.isRemote() && !item2.getType().isLiveStream() )
					{
						// Same as the download-and-play path, but without autoplay, so the
						// finished download only updates the list.
						if ( audioCacheService != null )
						{
							audioCacheService.download( item2.getUri(), false, false );
						}
						else
						{
							Intent downloadIntent = new Intent( "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
							downloadIntent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", item2.getUri() );
							downloadIntent.putExtra( "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false );
							startService( downloadIntent );
						}
					}
				}
				break;
				
			case 13:
				// Cancelling needs a bound cache service; without one the selection does nothing.
				if ( playlist != null && audioCacheService != null )
				{
					AudioItem item2 = playlist.getItem( index );
					if ( item2 != null )
					{
						String uri = item2.getUri();
						audioCacheService.cancelDownload( uri );
					}
				}
				break;
				
			case 14:
				// Group 14 is the stream entry and group 15 the play entry; both start the track
				// through playTrack.
				playTrack( index );
				break;
				
			case 15:
				playTrack( index );
				break;
				
			case 16:
				// Pause acts only when the service holds this playlist and the row is its current
				// track.
				if ( audioService != null && playlist != null )
				{
					boolean currentTrackSame = playlist.isSamePlaylist( audioService.getPlaylist() );
					boolean isCurrent = currentTrackSame && playlist.isCurrentIndex( index );
					if ( isCurrent )
					{
						audioService.syncPlaylist();
						audioService.setAutoPlay( true );
						intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
						
						startService( intent );
					}
				}
				break;
				
			case 17:
				if ( audioService != null && playlist != null )
				{
					boolean currentTrackSame = playlist.isSamePlaylist( audioService.getPlaylist() );
					boolean isCurrent = currentTrackSame && playlist.isCurrentIndex( index );
					if ( isCurrent )
					{
						audioService.syncPlaylist();
						audioService.setAutoPlay( true );
						intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
						
						startService( intent );
					}
				}
				break;
				
			// Rewind on the service's current track seeks the service to 0 and clears the stored
			// seek position. On any other track it only clears the stored position, which needs
			// the cache service. The list is redrawn only when something changed.
			case 18:
				boolean flush = false;
				
				if ( audioService != null && playlist != null )
				{
					boolean currentTrackSame = playlist.isSamePlaylist( audioService.getPlaylist() );
					
					if ( currentTrackSame && playlist.isCurrentIndex( index ) )
					{
						flush = true;
						
						audioService.syncPlaylist();
						audioService.setAutoPlay( true );
						audioService.seekTo( 0 );
						if ( audioCacheService != null )
						{
							audioCacheService.setSeekPosition( playlist.getUri( index ), 0 );
						}
					}
					else if ( audioCacheService != null )
					{
						audioCacheService.setSeekPosition( playlist.getUri( index ), 0 );
						flush = true;
					}
				}
				
				if ( flush )
				{
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if ( adapter != null )
					{
						adapter.notifyDataSetChanged();
					}
				}
				break;
				
			case 19:
				if ( playlist != null )
				{
					AudioItem item2 = playlist.getItem( index );
					if ( item2 != null )
					{
						if ( audioCacheService != null )
						{
							String uri = item2.getUri();
							audioCacheService.delete( uri );
						}
						else
						{
							Intent deleteIntent = new Intent( "com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
							deleteIntent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", item2.getUri() );
							startService( deleteIntent );
						}
					}
				}
				break;
				
			default:
				handled = super.onContextItemSelected( item );
				break;
			}
		}
		else
		{
			handled = super.onContextItemSelected( item );
		}
		
		return handled;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.audio_list );

		// The style is resolved once per instance and then reused for the action bar and the share
		// text.
		if ( styleId == -1 )
		{
			styleId = UiHelper.getStyleId( this );
		}
		
		ActionBar ab = getSupportActionBar();
		
		if ( ab != null )
		{
			UiHelper.configureActionBar( ab, false, themeHelper.getResourceId( this, "button_grid" ) );
			UiHelper.applyActionBarStyle( this, ab, styleId );
		}

		{
			ListView listView = getListView();
			registerForContextMenu( listView );
			View backgroundPadding = findViewById( R.id.background_frosting );
	    	if ( backgroundPadding != null )
	    	{
	    		// setBackgroundColor takes an ARGB value: alpha 0x7F (127 of 255, about half
	    		// opaque) over the gray 0x333333.
	    		backgroundPadding.setBackgroundColor( 0x7F333333 );
	    	}
	    	
	    	// Restores the fields written by onSaveInstanceState under the same keys; the keys
	    	// must stay in step between the two methods.
	    	if ( savedInstanceState != null )
	    	{
	    		showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );

	    		currentItem = (AudioItem)savedInstanceState.getParcelable( "GettingTrackInfo" );
	    		
	    		trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
	    		trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
	    		trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
	    		trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
	    		trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
	    		trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
	    		trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
	    		
	    		statusText = savedInstanceState.getString( "StatusText" );
	    		if ( statusText != null )
	    		{
	    			setTitleText( statusText );
	    		}
	    		
	    		refreshing = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
	    		needsRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
	    		playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
	    	}
	    	
	    	syncPending = false;
	    	
        	// When the manager is not already loading, the playlist source is decided here. When
        	// it is loading, the pending broadcast will deliver the playlist.
        	if ( !Podcast3938_PlaylistManager.isLoading( this ) )
			{
				playlistExpandable = Playlist.isExpandable( this, R.array.Podcast3938_track_types, R.array.Podcast3938_track_files );
				if ( playlistExpandable )
				{
					needsRefreshAction = true;
					// A max age of 0 is used while track info is showing or being fetched, and one
					// day (86,400,000 ms) otherwise.
					loadPlaylist( showingTrackInfo || currentItem != null ? 0 : 24 * 60 * 60 * 1000 );
				}
				else
				{
					// A playlist that is not expandable is built synchronously from the resource
					// arrays and listed at once, without a round trip through the manager.
					playlist = new PlaylistExpander( this ).setPath( "Podcast3938/podcast_playlist_245542_236075_3938" ).setTracks( this, R.array.Podcast3938_track_files, R.array.Podcast3938_track_titles, R.array.Podcast3938_track_descriptions, R.array.Podcast3938_track_types ).setExpandMode(ExpandMode.MANUAL).setShuffleMode( getShuffleMode() ).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app245542.Podcast3938_Episode").build();
					refreshList( listView );
				}
			}
        	else
        	{
        		// On a fresh start the flags are recomputed; after recreation the restored values
        		// are kept. The spinner is shown while an expansion runs.
        		if ( savedInstanceState == null )
        		{
        			playlistExpandable = Playlist.isExpandable( this, R.array.Podcast3938_track_types, R.array.Podcast3938_track_files );
        			needsRefreshAction = playlistExpandable;
        		}
        		if ( Podcast3938_PlaylistManager.isExpanding( this ) )
    			{
        			showRefreshProgress();
    			}
        	}
	    	
	        // Hardware volume keys adjust the music stream while this activity is in front.
	        setVolumeControlStream( AudioManager.STREAM_MUSIC );
	        
	        AdManager.showBannerAd( this, (LinearLayout)findViewById( R.id.contentLayout ) );
		}
		
		ThemeApplier.apply( this );
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if ( display != null )
		{
			rotation = display.getRotation();
		}
	}
	
	/**
	 * Adds entries only for a valid playlist index. Each entry uses the list position as its item
	 * id and the action as its group, matching onContextItemSelected. Remote items that are not
	 * local and not yet cached get download, stream and cancel entries; other items get play,
	 * pause, stop, rewind and delete entries based on the player state. Every cache entry needs a
	 * bound cache service.
	 */
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu( menu, v, menuInfo );

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + positionOffset;

		if ( playlist != null && playlist.isValidIndex( index ) )
		{
			AudioItem item = playlist.getItem( index );
			if ( item != null )
			{	
				menu.setHeaderTitle( item.getTitle() );
			}
			else
			{
				menu.setHeaderTitle( R.string.audio_context_menu_title );
			}
			
			if ( audioCacheService != null )
			{
				if ( item != null && item.isRemote() && !item.isLocal() && !audioCacheService.isReady( item.getUri() ) )
				{
					if ( cacheMenuEnabled )
					{
						String uri = item.getUri();
						CacheStatus status = audioCacheService.getStatus( uri );
						// The download entries are hidden while the item is queued, downloading,
						// downloaded or playing.
						boolean showCacheActions = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
						
						if ( showCacheActions )
						{
							// Download-and-play is also hidden while the item is streaming; a
							// plain download stays available.
							if ( audioCacheService.getStatus( item.getUri() ) != CacheStatus.STREAMING )
							{
								menu.add( 11, info.position, 0, R.string.audio_context_menu_download_and_play );
							}
							menu.add( 12, info.position, 0, R.string.audio_context_menu_download );
						}
					}
					
					String uri = item.getUri();
					if ( audioCacheService.getStatus( uri ) == CacheStatus.DOWNLOADING )
					{
						menu.add( 13, info.position, 0, R.string.audio_context_menu_cancel_download );
					}
					uri = item.getUri();
					CacheStatus status = audioCacheService.getStatus( uri );
					// The stream entry is hidden while the item is streaming, downloading,
					// downloaded or playing.
					if ( status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING )
					{
						menu.add( 14, info.position, 0, R.string.audio_context_menu_stream );
					}
					
					// True only when the service holds this playlist and this row is its current
					// track.
					boolean isCurrent = audioService != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( index );
					
					if ( isCurrent && audioService.isPlaying() )
					{
						menu.add( 16, info.position, 0, R.string.audio_context_menu_pause );
					}

					// Stop is offered while playing or paused, and rewind only past position 0.
					// For other tracks, rewind appears when the cache holds a seek position above
					// 0.
					if ( isCurrent && ( audioService.isPlaying() || audioService.isPaused() ) )
					{
						menu.add( 17, info.position, 0, R.string.audio_context_menu_stop );

						if ( audioService != null && audioService.getPosition() > 0 )
						{
							menu.add( 18, info.position, 0, R.string.audio_context_menu_rewind );
						}
					}
					else if ( audioCacheService.getSeekPosition( item.getUri() ) > 0 )
					{
						menu.add( 18, info.position, 0, R.string.audio_context_menu_rewind );
					}
				}
				else
				{
					boolean isCurrent = audioService != null && playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( index );
					PlayerState playerState = playlist.getPlayerState();
					
					// Play is offered unless this row is the current track and the playlist
					// reports it as Playing.
					if ( !isCurrent || playerState != PlayerState.Playing )
					{
						menu.add( 15, info.position, 0, R.string.audio_context_menu_play );
					}
					
					if ( isCurrent )
					{
						if ( playerState == PlayerState.Playing || playerState == PlayerState.Preparing )
						{
							menu.add( 16, info.position, 0, R.string.audio_context_menu_pause );
						}
						if ( playerState != PlayerState.Stopped )
						{
							menu.add( 17, info.position, 0, R.string.audio_context_menu_stop );
						}
						
						if ( audioService != null && audioService.getPosition() > 0 )
						{
							menu.add( 18, info.position, 0, R.string.audio_context_menu_rewind );
						}
					}
					else if ( audioCacheService.getSeekPosition( item.getUri() ) > 0 )
					{
						menu.add( 18, info.position, 0, R.string.audio_context_menu_rewind );
					}
					
					// Delete is offered only for items the cache reports as ready.
					if ( item != null && audioCacheService.isReady( item.getUri() ) )
					{
						menu.add( 19, info.position, 0, R.string.audio_context_menu_delete );
					}
				}
			}
			
			if ( shareEnabled )
			{
				menu.add( 4, info.position, 0, R.string.audio_context_menu_share );
				menu.add( 6, info.position, 0, R.string.audio_context_menu_track_info );
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog( int id )
	{
		Dialog dialog;
		AlertDialog.Builder builder;

		switch (id)
		{
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case 2:
			// The inflated view is kept in trackInfoView, because onPrepareDialog fills it and
			// onSaveInstanceState reads its scroll offset.
			trackInfoView = LayoutInflater.from( this ).inflate( R.layout.audio_track_info, null );

			builder = new AlertDialog.Builder( this )
			.setTitle( R.string.track_info_dialog_title )
			.setView( trackInfoView )
			.setPositiveButton( android.R.string.ok, new ResetOnClickListener( this ) )
			.setOnCancelListener( new ResetOnCancelListener( this ) );
			dialog = builder.create();
			break;
			
		case DIALOG_GETTING_TRACK_INFO:
			// Indeterminate progress dialog shown while metadata loads; its cancel listener
			// handles an abandoned load.
			ProgressDialog progress = new ProgressDialog( this );
			progress.setMessage( getString( R.string.getting_track_info ) );
			progress.setIndeterminate( true );
			progress.setOnCancelListener( new PodcastCancelLoadListener( this ) );
			
			dialog = progress;
			break;
			
		default:
			dialog = super.onCreateDialog( id );
			break;
		}
		return dialog;
	}
	
	/**
	 * Builds an empty base playlist, makes it the manager's current playlist, and sends the
	 * resource array ids so the manager can fill in the tracks. The manager is also asked to save
	 * the result. The result arrives as PLAYLIST_EXPANDED. If no playlist can be built, a toast is
	 * shown and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3938_PlaylistManager.class );
		
		PlaylistExpander expander = new PlaylistExpander( this );
		Playlist playlist = expander.setPath( "Podcast3938/podcast_playlist_245542_236075_3938" ).setExpandMode( ExpandMode.MANUAL ).setShuffleMode( getShuffleMode() ).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app245542.Podcast3938_Episode").build();
		if ( playlist != null )
		{
			Podcast3938_PlaylistManager.setCurrentPlaylist( playlist );
			
			intent.putExtra( "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3938_track_files );
			intent.putExtra( "com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3938_track_titles );
			intent.putExtra( "com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3938_track_descriptions );
			intent.putExtra( "com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3938_track_types );
					
			intent.putExtra( "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3938_playlist.json" );
			intent.putExtra( "com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			
			startService(intent);
			
			showRefreshProgress();
		}
		else
		{
			Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
			refreshList( getListView() );
		}
	}
	
	/**
	 * The playlist is set as the manager's current playlist before the SAVE intent is sent, so the
	 * manager saves the playlist this activity holds.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.action.SAVE", null, this, Podcast3938_PlaylistManager.class );
		intent.putExtra( "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3938_playlist.json" );
		Podcast3938_PlaylistManager.setCurrentPlaylist( playlist );
		
		startService( intent );
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate( R.menu.podcast_list_options_menu, menu );

		// Unless shareMenuEnabled is set, the share action is removed from the menu.
		if ( shareMenuEnabled )
		{
			MenuItem shareItem = menu.findItem( R.id.share );
			if ( shareItem != null )
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) 
				{
					provider.setShareHistoryFileName( "share_history.xml" );  
					Intent intent = createShareIntent();
					provider.setShareIntent( intent );  
				}
			}
		}
		else
		{
			menu.removeItem( R.id.share );
		}

		UiHelper.addMenuItems( inflater, menu, true );

		// The spinner is shown here when it was requested before this menu item existed, as
		// recorded in refreshing.
		if ( needsRefreshAction )
		{
			this.refreshItem = menu.findItem( R.id.refresh );
			if ( refreshing )
			{
				showRefreshProgress();
			}
		}
		else
		{
			this.refreshItem = null;
			menu.removeItem( R.id.refresh );
		}
		
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed( this );
		super.onDestroy();
		
		// Cancels a pending metadata task and drops references to the current item, the service
		// and the background drawables after the default teardown.
		AudioService audioService = this.audioService;
		
		if ( trackInfoTask != null )
		{
			trackInfoTask.cancel( true  );
			trackInfoTask = null;
		}
		this.currentItem = null;
		this.audioService = null;
		
		if ( backgroundImage != null )
		{
			backgroundImage.setImageDrawable( null );
			backgroundImage.setBackgroundDrawable( null );
			backgroundImage = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped playlist index. The playlist is handed over through
	 * the manager's static current playlist, and the activity starts only after the interstitial
	 * ad, through StartActivityTask.
	 */
	@Override
	protected void onListItemClick( ListView l, View v, int position, long id )
	{
		int index = position + this.positionOffset;
		if ( index >= 0 )
		{
			Intent i = new Intent( this, Podcast3938_Episode.class );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra( "TRACK_INDEX", index );
			Podcast3938_PlaylistManager.setCurrentPlaylist( playlist );
	    	AdManager.showInterstitialAd( this, new StartActivityTask( this, i ) );
		}
		super.onListItemClick( l, v, position, id );
	}

	/**
	 * Prefers the service's now-playing text and the URI of its current item. Otherwise it uses
	 * describeItem on the playlist's current item, and as a last resort a text naming the app.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		if ( audioService != null && audioService.hasCurrentTrack() )
		{
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is not shared as a title.
			if ( title != null && title.length() > 0 && !title.equals( getString( R.string.no_track ) ) )
			{
				text = getString( R.string.listening_to, title );
			}
			AudioItem item = audioService.getCurrentItem();
			if ( item != null )
			{
				if ( text.length() > 0 )
				{
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if ( playlist != null && playlist.getCurrentIndex() != -1 )
		{
			AudioItem item = playlist.getCurrentItem();
			text = describeItem( item );
		}
		
		if ( text.length() == 0 )
		{
			text = getString( R.string.listening_to, UiHelper.getAppName( this, styleId ) );
		}
		
		Intent intent = new Intent( android.content.Intent.ACTION_SEND );
		
		intent.setType( "text/plain" );
		
		intent.putExtra( android.content.Intent.EXTRA_TEXT, text );
		
		return intent;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean handled;
		
		switch ( item.getItemId() )
		{
		case R.id.preferences:
			startActivity( new Intent( this, PodcastPreferences.class ) );
			handled = true;
			break;
			
    	case R.id.stop:
    		if ( audioService != null )
    		{
	    		Intent stopIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
	   			startService( stopIntent );
    		}
   			handled = true;
			break;
			
    	case R.id.refresh:
			// The scroll position is saved first, because refreshList restores it from preferences
			// after the expanded playlist arrives.
			savePreferences();
    		expandPlaylist();
			handled = true;
			break;
	    	
    	case R.id.share:
    		startActivity( createShareIntent() );
			handled = true;
			break;
			
		case R.id.shuffle_mode_on:
		{
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			setShuffleMode( shuffleMode, null );
			handled = true;
			break;
		}
			
		case R.id.shuffle_mode_off:
		{
			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			setShuffleMode( shuffleMode, null );
			handled = true;
			break;
		}
			
		// Without a playlist the repeat entries report unhandled, so they fall through to UiHelper
		// and the default handling.
		case R.id.repeat_mode_off:
			if ( playlist != null )
			{
				setRepeatMode( RepeatMode.OFF, null );
				handled = true;
			}
			else
			{
				handled = false;
			}
			break;
			
		case R.id.repeat_mode_single:
			if ( playlist != null )
			{
				setRepeatMode( RepeatMode.ONE_TRACK, null );
				handled = true;
			}
			else
			{
				handled = false;
			}
			break;
			
		case R.id.repeat_mode_all:
			if ( playlist != null )
			{
				setRepeatMode( RepeatMode.ALL_TRACKS, null );
				handled = true;
			}
			else
			{
				handled = false;
			}
			break;
			
		case R.id.goto_current_track:
			// Uses the same test as onPrepareOptionsMenu: the service must hold this playlist and
			// the playlist must have a current index other than -1.
			if ( playlist != null && audioService != null )
			{
				boolean isTrackLoaded = playlist.isSamePlaylist( audioService.getPlaylist() );
				int trackIndex = playlist.getCurrentIndex();
				
				if ( isTrackLoaded && trackIndex != -1 )
				{
					Intent i = new Intent( this, Podcast3938_Episode.class );
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra( "TRACK_INDEX", trackIndex );
					Podcast3938_PlaylistManager.setCurrentPlaylist( playlist );
					startActivity( i );
				}
				else
				{
					Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
				}
			}
			else
			{
				Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
			}
			handled = true;
			break;

		default:
			handled = false;
			break;
		}
		
		// Items this method did not handle are offered to UiHelper and then to the default
		// handling.
		return handled || UiHelper.handleMenuItem( this, item ) || super.onOptionsItemSelected( item );
	}
	
	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused( this );
		super.onPause();
		
		// Stores the scroll position and the player state on every pause, so refreshList can
		// restore the position later.
		savePreferences();
		this.retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog( int id, Dialog dialog )
	{
		super.onPrepareDialog( id, dialog );
		
		// Dialog 2 is filled from the trackInfo fields. Each optional section hides its heading,
		// its divider line and its text when the value is null or empty.
		if ( id == 2 )
		{
			if ( showingTrackInfo && trackInfoView != null )
			{
				TextView titleText = (TextView)trackInfoView.findViewById( R.id.title_text );
				if ( titleText != null )
				{
					if ( trackInfoTitle != null && trackInfoTitle.length() > 0 )
					{
						titleText.setText( trackInfoTitle );
					}
					else
					{
						titleText.setText( getString( R.string.track_has_no_title ) );
					}
				}

				View artistHeading = trackInfoView.findViewById( R.id.artist_heading );
				View artistLine = trackInfoView.findViewById( R.id.artist_line );
				TextView artistText = (TextView)trackInfoView.findViewById( R.id.artist_text );
				if ( trackInfoArtist != null && trackInfoArtist.length() > 0 )
				{
					if ( artistHeading != null )
					{
						artistHeading.setVisibility( View.VISIBLE );
					}
					if ( artistLine != null )
					{
						artistLine.setVisibility( View.VISIBLE );
					}
					if ( artistText != null )
					{
						artistText.setText( trackInfoArtist );
						artistText.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( artistHeading != null )
					{
						artistHeading.setVisibility( View.GONE );
					}
					if ( artistLine != null )
					{
						artistLine.setVisibility( View.GONE );
					}
					if ( artistText != null )
					{
						artistText.setVisibility( View.GONE );
					}
				}

				View albumHeading = trackInfoView.findViewById( R.id.album_heading );
				View albumLine = trackInfoView.findViewById( R.id.album_line );
				TextView albumText = (TextView)trackInfoView.findViewById( R.id.album_text );
				if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 )
				{
					if ( albumHeading != null )
					{
						albumHeading.setVisibility( View.VISIBLE );
					}
					if ( albumLine != null )
					{
						albumLine.setVisibility( View.VISIBLE );
					}
					if ( albumText != null )
					{
						albumText.setText( trackInfoAlbum );
						albumText.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( albumHeading != null )
					{
						albumHeading.setVisibility( View.GONE );
					}
					if ( albumLine != null )
					{
						albumLine.setVisibility( View.GONE );
					}
					if ( albumText != null )
					{
						albumText.setVisibility( View.GONE );
					}
				}

				View yearHeading = trackInfoView.findViewById( R.id.year_heading );
				View yearLine = trackInfoView.findViewById( R.id.year_line );
				TextView yearText = (TextView)trackInfoView.findViewById( R.id.year_text );
				if ( trackInfoYear != null && trackInfoYear.length() > 0 )
				{
					if ( yearHeading != null )
					{
						yearHeading.setVisibility( View.VISIBLE );
					}
					if ( yearLine != null )
					{
						yearLine.setVisibility( View.VISIBLE );
					}
					if ( yearText != null )
					{
						yearText.setText( trackInfoYear );
						yearText.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( yearHeading != null )
					{
						yearHeading.setVisibility( View.GONE );
					}
					if ( yearLine != null )
					{
						yearLine.setVisibility( View.GONE );
					}
					if ( yearText != null )
					{
						yearText.setVisibility( View.GONE );
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById( R.id.shoutcast_heading );
				View shoutcastLine = trackInfoView.findViewById( R.id.shoutcast_line );
				TextView shoutcastText = (TextView)trackInfoView.findViewById( R.id.shoutcast_text );
				if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 )
				{
					if ( shoutcastHeading != null )
					{
						shoutcastHeading.setVisibility( View.VISIBLE );
					}
					if ( shoutcastLine != null )
					{
						shoutcastLine.setVisibility( View.VISIBLE );
					}
					if ( shoutcastText != null )
					{
						shoutcastText.setText( trackInfoShoutcast );
						shoutcastText.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( shoutcastHeading != null )
					{
						shoutcastHeading.setVisibility( View.GONE );
					}
					if ( shoutcastLine != null )
					{
						shoutcastLine.setVisibility( View.GONE );
					}
					if ( shoutcastText != null )
					{
						shoutcastText.setVisibility( View.GONE );
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById( R.id.description_heading );
				View descriptionLine = trackInfoView.findViewById( R.id.description_line );
				TextView descriptionText = (TextView)trackInfoView.findViewById( R.id.description_text );
				if ( trackInfoDescription != null && trackInfoDescription.length() > 0 )
				{
					if ( descriptionHeading != null )
					{
						descriptionHeading.setVisibility( View.VISIBLE );
					}
					if ( descriptionLine != null )
					{
						descriptionLine.setVisibility( View.VISIBLE );
					}
					if ( descriptionText != null )
					{
						descriptionText.setText( trackInfoDescription );
						descriptionText.setVisibility( View.VISIBLE );
						
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById( R.id.scrollview );
						if ( scrollView != null )
						{
							// The scroll is applied in a posted runnable, after the dialog has
							// laid out its text.
							scrollView.post( new PodcastDetailScrollRunnable( this, scrollView ) );
						}
					}
				}
				else
				{
					if ( descriptionHeading != null )
					{
						descriptionHeading.setVisibility( View.GONE );
					}
					if ( descriptionLine != null )
					{
						descriptionLine.setVisibility( View.GONE );
					}
					if ( descriptionText != null )
					{
						descriptionText.setVisibility( View.GONE );
					}
				}
			}
		}
		else if ( id == 3 )
		{
			// Dialog 3 starts loading metadata for currentItem: a live stream is read from its
			// URI, an asset from an asset descriptor, and any other item from its URI. The task is
			// kept in trackInfoTask so onDestroy can cancel it.
			AudioItem item = currentItem;
			if ( item != null )
			{
				if ( item.getType().isLiveStream() )
				{
					LiveStreamInfoTask liveStreamInfoTask = new LiveStreamInfoTask(new MetadataLoadedListener2(this, item) );
					trackInfoTask = liveStreamInfoTask;
					liveStreamInfoTask.execute( item.getUri() );
				}
				else
				{
					MetadataResultListener listener = new MetadataResultListener( this, item );
					if ( item.isAsset() )
					{
						MetadataTask task = new MetadataTask( listener );
						trackInfoTask = task;
						try
						{
							String filename = item.getUri();
							String path = ( playlist != null ) ? playlist.getFolder() : null;
							// A non-empty playlist folder is prefixed: folder "f" and URI "x.mp3"
							// open "f/x.mp3", while a null or empty folder opens the URI as is.
							if ( path != null && !"".equals( path ) )
							{
								filename = path + "/" + filename;
							}
							AssetFileDescriptor asset = getAssets().openFd( filename );
							task.execute( asset );
						}
						catch ( IOException e )
						{
							e.printStackTrace();
							
							// When the asset cannot be opened, the load state is cleared and the
							// reset is posted, so it runs after this callback returns.
							trackInfoTask = null;
							currentItem = null;
							
							if ( handler != null )
							{
								handler.post( new ResetTrackRunnable( this, item ) );
							}
						}
					}
					else
					{
						FileLoadTask task = new FileLoadTask( listener );
						trackInfoTask = task;
						task.execute( item.getUri() );
					}
				}
			}
			else
			{
				// Without a current item, the failure runnable is posted instead of starting a
				// task.
				if ( handler != null )
				{
					handler.post( new UnableToGetInfoRunnable3( this ) );
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		// The entry is visible only when the service holds this playlist and the playlist has a
		// current index other than -1.
		MenuItem gotoItem = menu.findItem( R.id.goto_current_track );
		if ( gotoItem != null )
		{
			if ( playlist != null && audioService != null )
			{
				boolean isTrackLoaded = playlist.isSamePlaylist( audioService.getPlaylist() );
				int trackIndex = playlist.getCurrentIndex();
				
				boolean enabled = isTrackLoaded && trackIndex != -1;
				gotoItem.setVisible( enabled );
			}
			else
			{
				gotoItem.setVisible( false );
			}
		}
		
		return super.onPrepareOptionsMenu( menu );
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();

		// For an expandable playlist the manager's stored status is checked again: EXPANDED
		// expands once more, SAVED reloads with a one-day max age, and any other status does
		// nothing.
		if ( playlistExpandable )
		{
			boolean isOnAdNetwork = AdManager.isAdsEnabled();
			
			PlaylistStatus status = Podcast3938_PlaylistManager.readStatus( this );
			if ( status == PlaylistStatus.EXPANDED )
			{
				expandPlaylist();
			}
			else if ( status == PlaylistStatus.SAVED )
			{
				loadPlaylist( 24 * 60 * 60 * 1000 );
			}
		}
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		
		// Only stored here; onResume applies it once the list view is ready.
		listState = savedInstanceState.getParcelable( "listState" );
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if ( listState != null )
		{
			// Applied once and then cleared, so later resumes keep the user's own scroll position.
			getListView().onRestoreInstanceState( listState );
			listState = null;
		}

		AdManager.onActivityResumed( this );
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Flags a configuration change; onPause clears the flag.
		this.retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		
		// The list state is both stored and cached, so onResume can reapply it if the activity is
		// not recreated.
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable( "listState", listState );

		if ( currentItem != null )
		{
			outState.putParcelable( "GettingTrackInfo", currentItem );
		}
		outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
		// The dialog's scroll offset is captured only while it is showing; otherwise the previous
		// value is kept in trackInfoScrollY.
		if ( showingTrackInfo )
		{
			if ( trackInfoView != null )
			{
				View scrollView = trackInfoView.findViewById( R.id.scrollview );
				if ( scrollView != null )
				{
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
				}
			}
		}
		outState.putString( "TrackInfoTitle", trackInfoTitle );
		outState.putString( "TrackInfoAlbum", trackInfoAlbum );
		outState.putString( "TrackInfoArtist", trackInfoArtist );
		outState.putString( "TrackInfoYear", trackInfoYear );
		outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
		outState.putString( "TrackInfoDescription", trackInfoDescription );
		outState.putBoolean( "StartProgressWhenActionReady", refreshing );
		outState.putBoolean( "NeedRefreshAction", needsRefreshAction );
		outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
		outState.putString( "StatusText", statusText );
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		AdManager.onActivityStarted( this );
		UiHelper.updateActionBar( getSupportActionBar(), styleId );
		
		// The default play mode is reread on every start, so preference changes take effect when
		// the user returns.
		playMode = PodcastPreferences.getDefaultPlayMode( this );
		
		startAudioService();
		
    	// The cache service is bound at most once; the flags block a second bind until onStop
    	// resets them.
    	if ( !cacheBound && !cacheBinding )
		{
    		cacheBinding = true;
			bindService( new Intent( "com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class ), cacheConnection, Context.BIND_AUTO_CREATE );
		}

		// Each receiver is registered only when its field is null. onStop unregisters it and
		// clears the field, so a start following a stop registers it again.
		if ( cacheReceiver == null )
		{
			IntentFilter filter = new IntentFilter( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED" );
			
			filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE" );
			filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE" );
			filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED" );
			filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED" );
			filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED" );
			filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR" );
			
			filter.addCategory( Intent.CATEGORY_DEFAULT );

			cacheReceiver = new Podcast3938$AudioCacheServiceReceiver( this );
			if ( cacheReceiver != null )
			{
				registerReceiver( cacheReceiver, filter );
			}
		}

		if ( audioReceiver == null )
		{
			IntentFilter filter = new IntentFilter( "com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED" );
			filter.addAction( "com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			filter.addAction( "com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED" );
			filter.addAction( "com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED" );
			filter.addAction( "com.mivorio.dev236075.app245542.broadcast.ERROR" );
			
			filter.addCategory( Intent.CATEGORY_DEFAULT );

			audioReceiver = new Podcast3938$AudioServiceReceiver( this );
			if ( audioReceiver != null )
			{
				registerReceiver( audioReceiver, filter );
			}
		}
		
		if ( ringtoneReceiver == null )
		{
			IntentFilter filter = new IntentFilter( "com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET" );
			
			filter.addAction( "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR" );
			
			filter.addCategory( Intent.CATEGORY_DEFAULT );

			ringtoneReceiver = new Podcast3938$SetRingtoneReceiver( this );
			if ( ringtoneReceiver != null )
			{
				registerReceiver( ringtoneReceiver, filter );
			}
		}
		
		if ( playlistReceiver == null )
		{
			IntentFilter filter = new IntentFilter( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			
			filter.addAction( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			filter.addAction( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			filter.addAction( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			filter.addAction( "com.mivorio.dev236075.app245542.Podcast3938.PlaylistManager.broadcast.ERROR" );
			
			filter.addCategory( Intent.CATEGORY_DEFAULT );

			playlistReceiver = new Podcast3938$PlaylistManagerReceiver( this );
			if ( playlistReceiver != null )
			{
				registerReceiver( playlistReceiver, filter );
			}
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving one.
		if ( playlistExpandable && !Podcast3938_PlaylistManager.isSaving( this ) )
		{
			savePlaylist();
		}
		
		// The cache scan is cancelled, since its results would reach a stopped activity.
		if ( cacheSyncTask != null )
		{
			cacheSyncTask.cancel( true );
			cacheSyncTask = null;
		}
		
		if ( audioBound )
		{
			unbindService( audioConnection );
			audioBound = false;
			audioBinding = false;
		}
		
		PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
		if ( listAdapter != null )
		{
			// The adapter's listener is detached so the adapter holds no callback into the stopped
			// activity.
			listAdapter.setListener( (PlaylistAdapterListener)null );
		}

		if ( cacheBound )
		{
			unbindService( cacheConnection );
			cacheBound = false;
			cacheBinding = false;
		}
		
		if ( cacheReceiver != null )
		{
			unregisterReceiver( cacheReceiver );
			cacheReceiver = null;
		}

		if ( audioReceiver != null )
		{
			unregisterReceiver( audioReceiver );
			audioReceiver = null;
		}
		
		if ( ringtoneReceiver != null )
		{
			unregisterReceiver( ringtoneReceiver );
			ringtoneReceiver = null;
		}
		
		if ( playlistReceiver != null )
		{
			unregisterReceiver( playlistReceiver );
			playlistReceiver = null;
		}
		
		// The cached views are dropped; setTitleText and the position handler look them up again
		// when needed.
		this.titleText = null;

		this.seekBar = null;
	
		hideRefreshProgress();
		
		AdManager.onActivityStopped( this );
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}

	/**
	 * True when the service holds the same playlist as the activity, whether it is playing, paused
	 * or stopped.
	 */
	final boolean isPlaylistTrackPlaying()
	{
		return audioService != null && this.playlist != null && this.playlist.isSamePlaylist( audioService.getPlaylist() );
	}
	
	// Hands the given playlist to the audio service, keeping its current track where possible.
	final void updateServicePlaylist( Playlist playlist )
	{
		// When the service already has a playlist that is not the same list as the given one (and
		// that does not match the activity's playlist field), the method returns and the service
		// is left untouched. When the service's playlist is the same list, its current track is
		// carried over: the player's index is kept if it points at the item the service is on, and
		// otherwise the item is searched for by identity and then by URI. The player state is
		// copied before the service takes the playlist.
		if ( audioService != null && playlist != null )
		{
			Playlist playerPlaylist = audioService.getPlaylist();
			if ( playerPlaylist != null )
			{
				Playlist.prepare();
				if ( !playerPlaylist.matches( this.playlist ) )
				{
					if ( !playerPlaylist.isSamePlaylist( playlist ) )
					{
						return;
					}
					
					int index = playerPlaylist.getCurrentIndex();
					// For example, if the player's index 3 does not hold the service's item and
					// that item's URI sits at index 5 of the new playlist, the new current index
					// becomes 5.
					if ( index == -1 || !AudioItem.isSame( playerPlaylist.getItem( index ), audioService.getCurrentItem() ) )
					{
						AudioItem serviceItem = audioService.getCurrentItem();
						if ( serviceItem != null )
						{
							index = playlist.indexOf( serviceItem );
							if ( index == -1 )
							{
								index = playlist.indexOfUri( serviceItem.getUri() );
							}
						}
						else
						{
							index = -1;
						}
					}
					
					// An index of -1 or one out of range leaves the playlist's current index
					// unchanged.
					if ( playlist.isValidIndex( index ) )
					{
						playlist.setCurrentIndex( index );
					}
				}
				playlist.setPlayerState( audioService.getPlayerState() );
			}
			audioService.setPlaylist( playlist );
			audioService.syncPlaylist();
		}
	}
	
	final boolean isFileCached( String uri )
	{
		// Checks for the file at the path the cache service reports. It is false without a bound
		// cache service or for a null or empty URI.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File( audioCacheService.getFilePath( uri ) ).exists();
	}
	
	private void savePreferences() 
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt( 0 );
		// The top of the first visible row is negative when that row is partly scrolled off. For
		// example, first position 4 at top -20 is restored by refreshList as
		// setSelectionFromTop(4, -20).
		int listTop = firstChild == null ? 0 : firstChild.getTop();
		
		SharedPreferences prefs = getPreferences( MODE_PRIVATE );
		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null )
			{
				editor.putInt( "listIndex", listIndex );
				editor.putInt( "listTop", listTop );
				// The player state name and the current index are stored only when a playlist
				// exists.
				if ( playlist != null )
				{
					editor.putString( "playerState", playlist.getPlayerState().name() );
					editor.putInt( "currentTrack", playlist.getCurrentIndex() );
				}
				editor.commit();
			}
		}
	}

	/**
	 * Removes the spinner view and clears the pending request, so onCreateOptionsMenu will not
	 * show it again.
	 */
	final void hideRefreshProgress() 
	{
		if ( refreshItem != null )
			refreshItem.setActionView(null);

		refreshing = false;

	}

	/**
	 * Shows the spinner on the refresh item if it exists; otherwise refreshing records the request
	 * for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() 
	{
		if ( refreshItem != null )
		{
			refreshItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		}
		else
		{
			refreshing = true;
		}
	}

	//  Static accessors the helper classes call.
	static String formatTime(int position) {
		return TimeFormatter.formatTime(position);
	}

	static boolean isDebugEnabled() {
		return false;
	}

	static boolean isCacheMenuEnabled() {
		return cacheMenuEnabled;
	}

	/**
	 * Forgets the item whose track info was being fetched.
	 */
	static void clearTrackInfoItem(Podcast3938 podcast) {
		podcast.currentItem = null;
	}

	/**
	 * Resets the saved scroll offset of the track info dialog to the top.
	 */
	static void resetTrackInfoScroll(Podcast3938 podcast) {
		podcast.trackInfoScrollY = 0;
	}

	static void clearTrackInfoTask(Podcast3938 podcast) {
		podcast.trackInfoTask = null;
	}

	/**
	 * Updates the current-time label, looking it up first if the cached reference is null.
	 */
	static void setCurrentTimeText(Podcast3938 podcast, String time) {
		if (podcast.currentTimeText == null)
			podcast.currentTimeText = (TextView) podcast.findViewById(R.id.time_current);
		if (podcast.currentTimeText != null)
			podcast.currentTimeText.setText(time);
	}

	//  Rescans the cache state of the list rows; onStop cancels the task held in cacheSyncTask.
	static void startCacheScan(Podcast3938 podcast) {
		podcast.cacheSyncTask = new EpisodeCacheSyncTask(podcast);
		podcast.cacheSyncTask.execute(new Void[0]);
	}

	/**
	 * Delegates to playTrack(0), so a list adapter must already be set.
	 */
	static void playFirstTrack(Podcast3938 podcast) {
		podcast.playTrack(0);
	}

	/**
	 * Stops refreshList from starting track 0 on its next call.
	 */
	static void clearSyncPending(Podcast3938 podcast) {
		podcast.syncPending = false;
	}

	/**
	 * Drops the stored adapter listener reference.
	 */
	static void clearCacheSource(Podcast3938 podcast) {
		podcast.adapterListener = null;
	}
}
