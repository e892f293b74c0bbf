/*
 * Drives a podcast episode list. It shows the playlist and mirrors playback and cache status. Its
 * context menu lets the user play, download, rewind or share tracks, or set them as ringtones. The
 * playlist is either built straight from resource arrays or obtained from the
 * Podcast3931_PlaylistManager service, whose LOAD, EXPAND and SAVE replies come back through the
 * playlist receiver into the playlist field. onStart binds AudioService and AudioCacheService and
 * registers four receivers, and onStop undoes that, so most code null-checks audioService and
 * audioCacheService. Package-visible fields are shared with the receivers and helper classes,
 * which read and write them directly.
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
import java.util.Date;

public class Podcast3931 
	extends SherlockListActivity 
	implements View.OnClickListener {
	
	/**
	 * Name given to the built playlist. The JSON file it is stored in is a separate name, passed
	 * in the load, expand and save intents.
	 */
	private static final String	PLAYLIST_NAME				= "Podcast3931/podcast_playlist_245542_236075_3931";
	
	// Dialog ids
	private static final int		ABOUT_POPUP					= 0;
	/**
	 * GET_TRACK_INFO_POPUP shows the fetched metadata. FETCHING_TRACK_INFO_POPUP is the progress
	 * dialog whose onPrepareDialog starts the fetch.
	 */
	private static final int		GET_TRACK_INFO_POPUP		= 2;
	private static final int		FETCHING_TRACK_INFO_POPUP	= 3;
	
	// Context menu groups
	private static final int		MENU_ITEM_SET_RINGTONE		= 1;
	/**
	 * Context menu entries use these values as the group id and the list row as the item id.
	 * onContextItemSelected switches on the group and converts the item id back to a track index.
	 */
	private static final int		MENU_ITEM_SET_NOTIFICATION	= 2;
	private static final int		MENU_ITEM_SET_ALARM			= 3;
	private static final int		MENU_ITEM_SHARE				= 4;
	private static final int		MENU_ITEM_TRACK_INFO		= 6;
	private static final int		MENU_ITEM_DOWNLOAD_AND_PLAY	= 11;
	private static final int		MENU_ITEM_DOWNLOAD			= 12;
	private static final int		MENU_ITEM_CANCEL_DOWNLOAD	= 13;
	private static final int		MENU_ITEM_STREAM			= 14;
	private static final int		MENU_ITEM_PLAY				= 15;
	private static final int		MENU_ITEM_PAUSE				= 16;
	private static final int		MENU_ITEM_STOP				= 17;
	private static final int		MENU_ITEM_REWIND			= 18;
	private static final int		MENU_ITEM_UNDOWNLOAD		= 19;
	
	/**
	 * Static helper shared by all instances; onCreate uses it to look up the action bar background
	 * resource.
	 */
	private static ThemeHelper	styleHelper			= new ThemeHelper();
	/**
	 * Static, so it is shared by all instances. It gates the download entries of the context menu
	 * and is what getPlaybackMode returns.
	 */
	private static boolean		showTrackDownloadOptions	= true;
	
	private View					trackInfoView;
	TextView						timeCurrentView;
	SeekBar							seekBar;
	
	private ImageView				backgroundImage;
	
	/**
	 * -1 means not yet resolved; onCreate asks UiHelper for the theme only in that case.
	 */
	int								themeId						= -1;
	
	// Fields to hold the track information while it's being retrieved
	AudioItem							trackInfoItem;

	/**
	 * Metadata filled in by the track-info tasks and shown by onPrepareDialog. Each value is saved
	 * in onSaveInstanceState and restored in onCreate, so the dialog survives recreation.
	 */
	String							trackInfoTitle;
	String							trackInfoAlbum;
	String							trackInfoArtist;
	String							trackInfoYear;
	String							trackInfoShoutcast;
	String							trackInfoDescription;
	/**
	 * Scroll offset of the track-info dialog. It is written to the saved state only while the
	 * dialog is showing, and is otherwise read back as 0.
	 */
	int								trackInfoScrollY;
	
	/**
	 * The running metadata or live-stream task; onDestroy cancels it and clearTrackInfoTask drops
	 * it.
	 */
	TrackInfoTask					pendingTask;
	
	/**
	 * True when a refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu shows the spinner later.
	 */
	private boolean					refreshProgressVisible;
	/**
	 * Whether the options menu keeps its refresh item. onCreate sets it only for playlists with
	 * resource tracks to expand.
	 */
	private boolean					needRefreshAction;
	
	/**
	 * Replaced in every onStart with the default play mode from PodcastPreferences.
	 */
	private PlayMode				playbackMode				= PlayMode.STREAM;
	
	Playlist							playlist;
	/**
	 * True when the resource arrays contain tracks to expand. It decides between loading through
	 * the manager and building the list directly, and whether onRestart and onStop talk to the
	 * manager.
	 */
	private boolean					playlistExpandable;
	
	AudioCache						audioCache;
	
	/**
	 * Task started by the cache LOADED broadcast or by refreshTrackList; onStop cancels and clears
	 * it.
	 */
	CacheRefreshTask5 					fetchTask;
	
	/**
	 * List scroll state carried from onSaveInstanceState or onRestoreInstanceState to onResume,
	 * where it is applied once and then cleared.
	 */
	private Parcelable				savedListState;
	
	/**
	 * One toast reused for shuffle and repeat messages, so repeated taps replace the text instead
	 * of queueing new toasts.
	 */
	private Toast					statusToast					= null;
	
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and is
	 * unregistered and nulled in onStop, so at most one of each is registered.
	 */
	private Podcast3931$AudioServiceReceiver	audioServiceReceiver;
	
	AudioCacheService				audioCacheService;
	private Podcast3931$AudioCacheServiceReceiver audioCacheReceiver;

	private Podcast3931$SetRingtoneReceiver		ringtoneReceiver;
	
	private Podcast3931$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Refresh item from the last onCreateOptionsMenu, or null when the menu was built without a
	 * refresh item.
	 */
	private MenuItem				refreshMenuItem;
	
	/**
	 * serviceBindStarted blocks a second bindService until onStop unbinds and resets both flags.
	 */
	boolean 						serviceBound 				= false;
	private boolean					serviceBindStarted			= false;
	/**
	 * The cache bind uses the same bound/pending pair as the audio service, reset together in
	 * onStop.
	 */
	boolean							audioCacheBound;
	private boolean					audioCacheBindPending;
	boolean							showingTrackInfo;
	/**
	 * When true, refreshListView may start track 0 once both the playlist and the service exist,
	 * and then clears it. onCreate sets it to false.
	 */
	boolean 						startupPending;
	
	/**
	 * Set true in onRetainNonConfigurationInstance and false in onPause.
	 */
	private boolean					retainingConfiguration;
	
	private TextView				trackTitleView;
	
	/**
	 * Last text passed to setTrackTitle, saved as StatusText so onCreate can put it back.
	 */
	private String					statusText;
	
	/**
	 * Only share is on by default. Ringtone, notification and alarm choices are ignored in
	 * onContextItemSelected while their flag is false.
	 */
	private boolean					ringtoneMenuEnabled			= false;
	private boolean					notificationMenuEnabled		= false;
	private boolean					alarmMenuEnabled			= false;
	private boolean					shareMenuEnabled			= true;
	/**
	 * When false, onCreateOptionsMenu removes the share action item.
	 */
	private boolean					shareActionEnabled			= false;
	
	boolean							trackInfoEnabled			= false;
	
	/**
	 * Added to a list row to get the playlist index. It is never assigned here, so it stays 0 and
	 * rows map one to one to tracks.
	 */
	private int						indexOffset;
	
	/**
	 * Used by onPrepareDialog to post the track-info dialog and error tasks.
	 */
	private final Handler			handler						= new Handler();
	
	/**
	 * Screen rotation read in onCreate; it stays -1 if no default display is returned.
	 */
	private int						displayRotation				= -1;
	
	/**
	 * Asks SetRingtoneService to install the track at index as the sound for type, a
	 * RingtoneManager TYPE_ constant. The checks run in order: external storage is mounted, a
	 * playlist exists, the index has an item, the item is not a live stream, and, for ringtones
	 * only, the device has a phone. Each failed check shows a toast instead. The service's result
	 * is broadcast to the ringtone receiver.
	 */
	private void setAsSound(int index, int type) {
		Playlist playlistToUse = this.playlist;
		AudioItem item = null;
		
        // Verify that we have an SD card or other external storage
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        // Make sure we have a playlist
			if (playlistToUse != null) {
				// Get the item the user asked about by this offset
				if (playlistToUse.hasItem(index)) {
					// An index out of range leaves item null, which leads to the error toast
					// below.
					item = playlistToUse.getItem(index);
				}

				if (item != null) {
					if (item.getStream().isLive() == true) {
						String text = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
						
					} else {
						// Check to see if this is someone with a phone (tablet or WiFi-only device doesn't have one)
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						// Defaults to true when no telephony service is returned, so only a
						// reported PHONE_TYPE_NONE blocks a ringtone.
						boolean hasPhone = true;
						
						if (telephonyManager != null) {
							hasPhone = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						}
						
						// If this is not a phone and we're trying to set it as a ringtone, display a toast
						// explaining the problem. Otherwise let the service do it's job.
						if (hasPhone == false && type == RingtoneManager.TYPE_RINGTONE) {
							String text = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, text, Toast.LENGTH_LONG).show();
							
						} else {
							// The item goes as a Parcelable extra, together with the playlist's
							// folder and the sound type.
							Intent intent = new Intent(this, SetRingtoneService.class);
							
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlistToUse.getFolder());
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
							
							startService(intent);
						}
					}

				} else {
					String text = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String text = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException, so callers must pass TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getSoundTypeName(int type) {
    	String text;
    	
        switch (type) {
	    	case RingtoneManager.TYPE_RINGTONE:
	    		text = getString(R.string.ringtone);
	        	break;
	    		
	    	case RingtoneManager.TYPE_NOTIFICATION:
	    		text = getString(R.string.notification_sound);
	        	break;
	    		
	    	case RingtoneManager.TYPE_ALARM:
	    		text = getString(R.string.alarm_sound);
	        	break;
	        	
	    	default:
	    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	
    	return text;
    }
    
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing ttlMillisecs as its
	 * maximum age. For example, 24*60*60*1000 = 86400000 ms is one day, and onCreate passes 0
	 * while restoring track info. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long ttlMillisecs) {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.action.LOAD", null, this, Podcast3931_PlaylistManager.class);
		
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3931_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", ttlMillisecs);
		
		startService(intent);
	}
	
	/**
	 * Builds the "listening to" share text for an item. With a title, the text is the title, then
	 * a parenthesised list of artist, album and date for whichever are present, then a space and
	 * the URL. For example, title T, artist A, no album and a year gives "T (A, <date>) url".
	 * Without a title only the URL is used. A null item leaves an empty description inside the
	 * string resource.
	 */
	private String describeTrack(AudioItem item) {
    	String description = "";
    	
    	if (item != null) {
    		String t = item.getTitle();
    		
    		if (t != null && t.length() > 0) {
        		String artist = item.getArtist();
        		String album = item.getAlbum();
        		String year = item.getYear();
    			
        		boolean hasArtist = ((artist != null) && (artist.length() > 0));
        		boolean hasAlbum = ((album != null) && (album.length() > 0));
        		boolean hasYear = ((year != null) && (year.length() > 0));
        		
        		if (hasArtist || hasAlbum || hasYear) {
		        	String info = "";
		        	
		        	if (hasArtist) {
		        		info += artist;
		        		
		        		if (hasAlbum) {
		        			info += ", " + album;
		        		}
		        		
		        		if (hasYear) {
		        			// The year string is parsed into a Date and shown with DateUtils in an
		        			// abbreviated date format, not as the raw text.
		        			long millisecs = Long.MIN_VALUE;
		        			Date d = DateParser.parse(year);

		        			millisecs = d.getTime();
		        			
		        			info += ", " + DateUtils.formatDateTime(this, millisecs, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		        		}

		        	} else if (hasAlbum) {
		        		info += album;
		        		
		        		if (hasYear) {
		        			long millisecs = Long.MIN_VALUE;
		        			Date d = DateParser.parse(year);

		        			millisecs = d.getTime();
		        			
		        			info += ", " + DateUtils.formatDateTime(this, millisecs, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		        		}
		        		
		        	} else if (hasYear) {
	        			long millisecs = Long.MIN_VALUE;
	        			Date d = DateParser.parse(year);

	        			millisecs = d.getTime();
	        			
	        			info += DateUtils.formatDateTime(this, millisecs, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	        		}
		        	
		        	t += " (" + info + ")";
        		}
        	
        		if (t.length() > 0) {
        			t += " ";
        		}

        		description = t + item.getUrl();
        		
        	} else {
        		String url = item.getUrl();
        		
        		if (url != null && url.length() > 0) {
        			description = item.getUrl();
        		}
        	}
    	}
    	
    	return getString(R.string.listening_to, description);
    }
    
    /**
     * Creates the PlaylistAdapter on the first call. Later calls swap the playlist, and the cache
     * when it is bound, into the existing adapter. It then restores the saved scroll position. If
     * startupPending is set and both the playlist and the service exist, it starts track 0 when
     * the service is loading or is paused on a different playlist, then clears the flag so this
     * runs at most once.
     */
    void refreshListView(ListView listView) {
    	if (listView != null) {
	    	if (getListAdapter() == null) {
	    		PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3931);
	    		
	    		setListAdapter(adapter);

	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	    		if (adapter != null) {
	    			adapter.setPlaylist(playlist);
	    			
	    			if (audioCacheService != null) {
	    				adapter.setAudioCache(audioCacheService);
	    			}
	    		}
	    	}
	    		
	    	// listIndex and listTop are written by saveListPosition; missing keys default to the
	    	// top of the list.
	    	SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
	    	if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				
	    		getListView().setSelectionFromTop(listIndex, listTop);
	    	}
	    	
	    	if (startupPending == true && playlist != null && audioService != null) {
	    		Playlist servicePlaylist = audioService.getPlaylist();
				boolean match = playlist.matches(servicePlaylist);
				
	    		if (audioService.isLoading() == true || (audioService.isPaused() == true && match == false)) {
		    		// Play this track automatically
		    		playTrack(0);
	    		}
	    		
	    		startupPending = false;
	    	}
    	}
    }
    
    /**
     * Applies the repeat mode to the service and the playlist. It stores the mode's name under
     * REPEAT_MODE, where the repeat button reads it to pick the next mode. It shows message in the
     * reused toast only when message is non-empty, so null or empty is silent.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	if (audioService != null) {
			// Update the audio service with the new mode
			audioService.setRepeatMode(mode);
    	}
		
		if (playlist != null) {
			// Update the playlist with the new mode
			playlist.setRepeatMode(mode);
		}
		
    	// Remember this setting so we can re-apply it the next time the user plays
    	SharedPreferences settings = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
    	// This preferences file is separate from the activity's own preferences that hold the list
    	// position.
    	if (settings != null) {
	    	SharedPreferences.Editor editor = settings.edit();
	    	if (editor != null) {
	    		editor.putString("REPEAT_MODE", mode.name());
	    		editor.commit();
	    	}
    	}
    	
		if (message != null) {
			if (message.length() > 0) {
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				
				if (statusToast != null) {
					statusToast.setText(message);
					statusToast.show();
				}
			}
		}
    }

    /**
     * Same as setRepeatMode except that shuffle is not persisted; getShuffleMode reads it back
     * from the playlist or the service.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
    	if (audioService != null) {
			audioService.setShuffleMode(mode);
    	}
		
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			statusToast.setText(message);
			statusToast.show();
		}
    }
    
    /**
     * audioService is null until the connection provides it, and onDestroy sets it back to null.
     */
    private ServiceConnection audioServiceConnection = new PodcastServiceConnection(this);
	AudioService 				audioService;
	
	Runnable refreshRunnable = new ProgressUpdater2(this);
    private ProgressTicker2 progressUpdater = new ProgressTicker2(new BlinkTask2(this));

	private ServiceConnection audioCacheConnection = new PodcastCacheConnection8(this);
    
    /**
     * Remembers the text for onSaveInstanceState and caches the title view lookup. playTrack nulls
     * the cached view, so the next call looks it up again.
     */
    void setTrackTitle(String text) {
    	statusText = text;
    	
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}

    	if (trackTitleView != null) {
    		trackTitleView.setText(text);
    	}
    }
    
    // True if the given track has already been downloaded to the cache
    boolean isFileCached(String url) {
    	// False when the cache service is unbound or the url is null or empty. Otherwise it checks
    	// that the file the cache names for this url exists on disk.
    	return audioCacheService != null && url != null && url.length() > 0 && new File(audioCacheService.getCacheFilename(url)).exists();
    }
    
    /**
     * Starts playback of trackIndex. It marks the track current in the playlist; then, only if the
     * service is bound, it pushes and resets the playlist, sets play-on-load and sends the
     * service's play action with the index. A stored cache position of 0 or more is added as
     * SEEK_TO, so playback resumes there; a negative value adds nothing. While the service is
     * unbound nothing is sent, but the playlist position still changes.
     */
    final void playTrack(int trackIndex) {
    	// Update the playlist's current track
    	if (playlist != null) {
    		playlist.setPosition(trackIndex);
    	}
    	
    	// Reads the item through the list adapter, so the adapter must already be set.
    	AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
    	if (item != null) {
	    	// Set the playlist to the requested service
	    	if (audioService != null) {
	        	// Give the service the latest copy of the playlist
	    		audioService.setPlaylist(playlist);
	    		
	    		// Reset current position and state
	    		audioService.updatePlaylist();
				audioService.setPlayOnLoad(true);
				
				// Play the file
				Intent intent2 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent2.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
				
				if (audioCacheService != null) {
					int position = audioCacheService.getInt(item.getUrl());
					
					if (position >= 0) {
						intent2.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
					}
				}
				
				startService(intent2);
				
				// Show the new track name when the state is updated
				trackTitleView = null;
				
				// Rebinds when the service reference is still held but serviceBound is false, as
				// it is after onStop has unbound.
				if (serviceBound == false) {
					serviceBindStarted = true;
					bindService(intent2, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
	    	}
    	}
    }
    
    // Hands a freshly loaded playlist to the audio service, keeping the current track where possible
    void syncServicePlaylist(Playlist newPlaylist) {
    	if (audioService != null && newPlaylist != null) {
    		// See if this is a duplicate of the new one
    		Playlist p = audioService.getPlaylist();
    		
    		if (p != null) {
    			Playlist.ensureLoaded();
    			
    			// If this is not already the current list
    			if (p.isSameAs(playlist) == false) {
    				// Only continue if it matches the new list
    				if (p.matches(newPlaylist) == false) {
    					return;
    				}
    				
    				int index = p.getCurrentIndex();
    				
    				// The stored index is kept only if it still points at the item the service
    				// reports as current; otherwise the item is searched for.
    				if (index == -1 || AudioItem.isSameItem(p.getItem(index), audioService.getCurrentItem()) == false) {
    					AudioItem item = audioService.getCurrentItem();
    					if (item != null) {
    						index = newPlaylist.indexOf(item);
    						
    						if (index == -1) {
    							index = newPlaylist.indexOf(item.getUrl());
    						}
    					} else {
    						index = -1;
    					}
    				}
    				
    				// hasItem rejects -1 and out-of-range results, leaving the new list's position
    				// unchanged.
    				if (newPlaylist.hasItem(index) == true) {
    					newPlaylist.setPosition(index);
    				}
    			}
    			
    			newPlaylist.setRepeatMode(audioService.getRepeatMode());
    		}
    		
    		audioService.setPlaylist(newPlaylist);
    		audioService.updatePlaylist();
    	}
    }
	
	/**
	 * Binds to AudioService with the START action. The serviceBindStarted flag blocks repeat binds
	 * until onStop resets it, so calls from onStart and the cache receiver do not stack bindings.
	 */
	final void startPlayerService() {
		// If we're not already bound to, or binding to, the track player service then bind now
		if (serviceBound == false && serviceBindStarted == false) {
			serviceBindStarted = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
			
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * If the refresh item exists, the spinner is shown at once. Otherwise refreshProgressVisible
	 * records the request, and onCreateOptionsMenu shows it when the item appears.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	        refreshProgressVisible = false;
		} else {
			refreshProgressVisible = true;
		}
	}
	
	/**
	 * Always clears the pending flag as well, so the next menu creation does not show a stale
	 * spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(null);
		}
		
        refreshProgressVisible = false;
	}
	
	/**
	 * Prefers the playlist's shuffle mode, then the service's, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = null;
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();

			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
				
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	/**
	 * Share text priority: the service's current title and URL when it has a track, leaving out a
	 * title equal to the no_track string. Next comes describeTrack of the playlist's current item.
	 * Last is "listening to" with the theme name.
	 */
	private Intent createShareIntent() {
		String description = "";
		
		if (audioService != null && audioService.hasTrack() == true) {
			String t = audioService.getCurrentTitle();
			boolean hasDescription = (t != null) && (t.length() > 0);
			
			if (hasDescription == true && t.equals(getString(R.string.no_track)) == false) {
				description = getString(R.string.listening_to, t);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (description.length() > 0) {
					description += " ";
				}
				
				description += item.getUrl();
			}
			
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			description = describeTrack(playlist.getCurrentItem());
		}
		
		if (description.length() == 0) {
			description = getString(R.string.listening_to, UiHelper.getThemeName(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, description);	
		
		return intent;
	}
	
	/**
	 * Maps a list row to a playlist index by adding indexOffset; for example, row 3 with offset 0
	 * is track 3.
	 */
	private int rowToResourceIndex(int row) {
		return row + indexOffset;
	}
	
	/**
	 * Builds an empty expandable playlist, parks it in the manager's static current playlist and
	 * sends EXPAND with the resource array ids and the file name. The manager answers with
	 * PLAYLIST_EXPANDED or ERROR, whose handlers hide the spinner started here. If the builder
	 * returns null, a toast is shown and the list is redrawn from the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3931_PlaylistManager.class);
		
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist temp = expander
				.setName(PLAYLIST_NAME)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setItemClass("com.mivorio.dev236075.app245542.Podcast3931_Episode")
				.build();
		
		if (temp != null) {
			Podcast3931_PlaylistManager.setCurrentPlaylist(temp);
			
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3931_track_files);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3931_track_titles);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3931_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3931_track_types);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3931_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		} else {
			String text = getString(R.string.unable_to_expand_playlist);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}
	
	/**
	 * Saves the first visible row and its pixel offset, plus the playlist's state and current
	 * index, to this activity's private preferences. refreshListView reads listIndex and listTop
	 * back.
	 */
	private void saveListPosition() {
		int lastFirstVisibleItem = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// With no first child, as in an empty list, 0 is stored for the offset.
		int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", lastFirstVisibleItem);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				// Commit changes
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when the service and the playlist both exist and the service's list matches this
	 * one. The playback receiver and the prev and next buttons depend on it.
	 */
	final boolean isCurrentPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}
	
    /**
     * Publishes the playlist through the manager's static holder before sending SAVE, because the
     * intent carries only the file name.
     */
    final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.action.SAVE", null, this, Podcast3931_PlaylistManager.class);
    	
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3931_playlist.json");
		Podcast3931_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override 
	public void onBackPressed() {
		AdManager.onActivitySaved(this);
		
		super.onBackPressed();
	}
	
    /**
     * Handles the transport and mode buttons. Play pushes the playlist to the service and plays
     * its current index, or 0 with no playlist. Prev and next go through the service only when it
     * is playing this playlist; otherwise they just move the local playlist position and redraw
     * the list. The shuffle box toggles between SEQUENTIAL and SHUFFLE. The repeat box cycles OFF,
     * ONE_TRACK, ALL_TRACKS from the mode stored in preferences.
     */
    @Override
    public void onClick(View v) {
    	if (v != null) {
    		switch (v.getId()) {
				case R.id.play:
		    		if (audioService != null) {
		    			audioService.setPlaylist(playlist);
		    			
		    			// Reset current position and state
		    			audioService.updatePlaylist();
		    			
		    			Intent intent2 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    			intent2.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
		    			intent2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
		    			startService(intent2);
		    		}
		    		
    				break;

    			case R.id.pause:
		    		if (audioService != null) {
		    			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		    			startService(intent);
		    		}
		    		
    				break;

    			case R.id.stop:
		    		if (audioService != null) {
		    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    			startService(intent);
		    		}
		    		
    				break;

    			case R.id.prev:
    				if (isCurrentPlaylist() == true) {
			    		Intent intent2 = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
		    			startService(intent2);
		    			
		    		} else if (playlist != null) {
		    			playlist.previous();
		    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    			if (adapter != null) {
		    				adapter.notifyDataSetChanged();
		    			}
		    			
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    				
    				break;

    			case R.id.next:
    				if (isCurrentPlaylist() == true) {
			    		Intent intent2 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
		    			startService(intent2);
		    			
		    		} else if (playlist != null) {
	    				playlist.advance(AdvanceMode.MANUAL);
	        			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	        			if (adapter != null) {
	        				adapter.notifyDataSetChanged();
	        			}
    				
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    				
    				break;

    			case R.id.indicator_shuffle_box:
    	    		if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
    	    			ShuffleMode newMode = ShuffleMode.SHUFFLE;
    	    			setShuffleMode(newMode, getString(R.string.audio_shuffle_is_on));
    	    		} else {
    	    			ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
    	    			setShuffleMode(newMode, getString(R.string.audio_shuffle_is_off));
    	    		}

    	    		break;

    			case R.id.indicator_repeat_box:
    				// With no stored value this starts from OFF, so the first tap selects
    				// ONE_TRACK. A stored name that is not a RepeatMode constant makes valueOf
    				// throw.
    				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE)
    						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    				
    				switch (mode) {
			    		case OFF:
			    			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
			    			break;
			    			
			    		case ONE_TRACK:
			    			setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
			    			break;
			    			
			    		case ALL_TRACKS:
			    			setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
			    			break;
			    			
			    		default:
			    			break;
    				}
    				
    	    		break;
    		}
    	}
    }

	/**
	 * Menu items carry the action in their group id and the list row in their item id, as built by
	 * onCreateContextMenu. An item id of -1 gets the default handling, and unknown groups go to
	 * the superclass. consumed stays true for every known group, even when a flag or null check
	 * skipped the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean consumed = true;
		AudioItem item = null;
		int index;
		final int trackIndex = menuItem.getItemId();
		
		switch (trackIndex) {
			case -1:
				// If the item has no ID, leave the default context menu behavior alone
				consumed = super.onContextItemSelected(menuItem);
				break;
				
			default:
				String text;
				
				// Convert the row to an actual resource index
				index = rowToResourceIndex(trackIndex);
				
				switch (menuItem.getGroupId()) {
		        	case MENU_ITEM_SET_RINGTONE:
		    			if (ringtoneMenuEnabled == true) {
		    				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
		    			}
		    			
		    			break;
		        		
		        	case MENU_ITEM_SET_NOTIFICATION:
		    			if (notificationMenuEnabled == true) {
		    				setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
		    			}
		        		
		        		break;
		        		
		        	case MENU_ITEM_SET_ALARM:
		    			if (alarmMenuEnabled == true) {
		    				setAsSound(index, RingtoneManager.TYPE_ALARM);
		    			}
		        		
		        		break;
		        		
		        	case MENU_ITEM_SHARE:
		    			if (shareMenuEnabled == true) {
			        		// Make sure we have a playlist
		    				if (playlist != null) {
		    					// Get the item the user asked about by this offset
		    					item = playlist.getItem(index);
		    					
		    					// If we found one in the list
		    					if (item != null) {
		    						String description = describeTrack(item);
		    						
		    						if (description.length() == 0) {
		    							description = getString(R.string.listening_to, UiHelper.getThemeName(this, themeId));
		    						}
		    						
		    						Intent intent = new Intent(Intent.ACTION_SEND);
		    						intent.setType("text/plain");
		    						intent.putExtra(Intent.EXTRA_TEXT, description);
		    						
		    						startActivity(intent);
		    					
		    					// Else it wasn't found
		    					} else {
		    						text = getString(R.string.error_could_not_get_selected_item);
		    						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		    					}
		    					
		    				} else {
		    					text = getString(R.string.error_no_playlist);
		    					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		    				}
		    			}
		        		
		        		break;
		        		
		    		case MENU_ITEM_TRACK_INFO:
		        		// Make sure we have a playlist
		    			if (playlist != null) {
		    				// Get the item the user asked about by this offset
		    				item = playlist.getItem(index);
		    				
		    				if (item != null) {
		    					item.getStream().isLive();
		    					
		    					trackInfoItem = item;
		    					// The item is stored before showDialog because onPrepareDialog for
		    					// this id reads trackInfoItem to start the fetch.
		    					showDialog(FETCHING_TRACK_INFO_POPUP);
		    				}
		    			}
		        		
		        		break;
	        		
	        		case MENU_ITEM_DOWNLOAD_AND_PLAY:
	        			// Attempt to get the track info
			    		if (playlist != null) {
			    			item = playlist.getItem(index);
			    			
			    			// If the item is downloadable
			    			if (item != null && item.isDownloadable() == true && item.getStream().isLive() == false) {
			    				// With the cache bound, the download is requested directly.
			    				// Otherwise an intent starts the cache service with the URL and
			    				// AUTOPLAY true, which the cache receiver uses to start playback
			    				// once the file is downloaded or already cached.
			    				if (audioCacheService != null) {
			    					audioCacheService.download(item.getUrl(), false, true);
			    					
			    				} else {
									Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			
									intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item.getUrl());
									intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
									
									startService(intent);
			    				}
			    			}
			    		}
		        		
		        		break;
	        		
	        		case MENU_ITEM_DOWNLOAD:
	        			// Attempt to get the track info
			    		if (playlist != null) {
			    			item = playlist.getItem(index);
			    			
			    			// If the item is downloadable
			    			if (item != null && item.isDownloadable() == true && item.getStream().isLive() == false) {
			    				if (audioCacheService != null) {
			    					audioCacheService.download(item.getUrl(), false, false);
			    					
			    				} else {
									Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			
									intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item.getUrl());
									intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
									
									startService(intent);
			    				}
			    			}
			    		}
		        		
		        		break;
	        		
	        		case MENU_ITEM_CANCEL_DOWNLOAD:
			    		// Cancelling needs the bound cache; there is no intent fallback.
			    		if (playlist != null && audioCacheService != null) {
			    			item = playlist.getItem(index);
			    			
			    			if (item != null) {
			    				audioCacheService.cancelDownload(item.getUrl());
			    			}
			    		}
		        		
		        		break;
	        		
	        		case MENU_ITEM_STREAM:
	        			// Pass this to the audio service and let it sort it out
	        			playTrack(index);
		        		
			    		break;
		    		
		    		case MENU_ITEM_UNDOWNLOAD:
		    			if (playlist != null) {
		    				item = playlist.getItem(index);
			    			
			    			if (item != null) {
			    				// Deletes through the bound cache, or else sends a DELETE intent
			    				// to the cache service; the DELETED broadcast then shows a toast
			    				// for tracks in this playlist.
			    				if (audioCacheService != null) {
			    					audioCacheService.deleteItem(item.getUrl());
			    					
			    				} else {
									Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		
									intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item.getUrl());
									
									startService(intent);
			    				}
		    				}
		    			}
		    			
		    			break;
		    			
		        	case MENU_ITEM_PLAY:
		        		// Pass this to the audio service and let it sort it out
		        		playTrack(index);
		        		
		        		break;
		        		
		        	case MENU_ITEM_PAUSE:
		        		// Pause acts only when the chosen row is the current track of the playlist
		        		// the service is playing; for any other row it does nothing.
		        		if (audioService != null && playlist != null
		        				&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
		        			audioService.updatePlaylist();
		        			audioService.setPlayOnLoad(true);
		        			
		    				Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		    				startService(intent2);
		        		}
		        		
		        		break;
		        		
		        	case MENU_ITEM_STOP:
		        		if (audioService != null && playlist != null
		        				&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
		        			audioService.updatePlaylist();
		        			audioService.setPlayOnLoad(true);
		        			
		    				Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    				startService(intent2);
		        		}
		        		
		        		break;
		        		
		        	case MENU_ITEM_REWIND:
		        		if (audioService != null && playlist != null) {
	        				// Rewinding the current track seeks the player to 0 and zeroes the
	        				// stored position. For another track only the stored position is
	        				// zeroed, and playTrack later sends that 0 as SEEK_TO, so the track
	        				// starts from the beginning.
	        				boolean state = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	        				boolean changed;
		        			
		        			// If this item is currently playing then stop and rewind it but if not then 
		        			// just update it's 'seeked to' position.
		        			if (state != false) {
		        				audioService.updatePlaylist();
		        				audioService.setPlayOnLoad(true);
		        				audioService.seekTo(0);
		        				
		        				if (audioCacheService != null) {
		        					audioCacheService.putInt(playlist.getTrackUrl(index), 0);
		        				}
		        				
		        				changed = true;
		        				
		        			} else if (audioCacheService != null) {
    			    			audioCacheService.putInt(playlist.getTrackUrl(index), 0);
    			    			changed = true;
    			    			
		        			} else {
		        				// Without a cache there is nothing to reset for a track that is
		        				// not current, so the list is not redrawn.
		        				changed = false;
		        			}
		        			
		        			// Refresh the list to show the changes
		        			if (changed == true) {
			        			BaseAdapter adapter = (BaseAdapter)getListAdapter();
			        			if (adapter != null) {
			        				adapter.notifyDataSetChanged();
			        			}
		        			}
		        		}
		        		
		        		break;
		        		
		        	default:
		        		consumed = super.onContextItemSelected(menuItem);
				}
		}
		
		return consumed;
	}

	/**
	 * Sets up the list screen and chooses how the playlist is obtained. If the manager is idle, an
	 * expandable playlist is loaded from its saved file with a one-day maximum age. Otherwise the
	 * playlist is built directly from the resource arrays and shown at once. If the manager is
	 * already loading or expanding, its broadcast will supply the list, and only the refresh flags
	 * and spinner are restored. Saved instance state restores the track-info fields, the status
	 * text and the refresh flags before this choice.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// Load the preferred theme
		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this);
		}
		
    	ActionBar actionBar = getSupportActionBar();
    	
        if (actionBar != null) {
        	int backgroundId = styleHelper.getResourceId(this, "button_grid");
        	
        	UiHelper.styleActionBar(actionBar, false, backgroundId);
        	
			// Style the action bar with the current theme
			UiHelper.applyTheme(this, actionBar, themeId);
        }
        
		ListView listView = getListView();
		
		// Add a context menu for this list
		registerForContextMenu(listView);

		// Apply a translucent background
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// Half-transparent dark gray
			frostingView.setBackgroundColor(0x7F333333);
		}
		
		boolean haveTrackInfo = false;
		
		// Restore the track info and status text if they were saved
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				haveTrackInfo = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			refreshProgressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Cleared here, so refreshListView's auto-play check stays off until startupPending is set
		// true again.
		startupPending = false;
		
		if (Podcast3931_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.hasResourceTracks(this, R.array.Podcast3931_track_types, R.array.Podcast3931_track_files);
			if (playlistExpandable == true) {
				needRefreshAction = true;
				
				// One day in milliseconds: 24*60*60*1000 = 86400000. It drops to 0 while the
				// track-info dialog is being restored.
				long ttlMillisecs = 24L * 60L * 60L * 1000L;
				if (showingTrackInfo == true || haveTrackInfo == true) {
					ttlMillisecs = 0;
				}
				
				loadPlaylist(ttlMillisecs);
				
			} else {
				playlist = new PlaylistExpander(this)
						.setName(PLAYLIST_NAME)
						.setResources(this, R.array.Podcast3931_track_files, R.array.Podcast3931_track_titles, R.array.Podcast3931_track_descriptions, R.array.Podcast3931_track_types)
						.setExpandMode(ExpandMode.MANUAL)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setItemClass("com.mivorio.dev236075.app245542.Podcast3931_Episode")
						.build();
				
				refreshListView(listView);
			}
			
		} else {
			// After recreation the saved flags are kept; only a fresh start recomputes them from
			// the resource arrays.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.hasResourceTracks(this, R.array.Podcast3931_track_types, R.array.Podcast3931_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// An expansion already running gets its spinner back; its PLAYLIST_EXPANDED or ERROR
			// reply hides it.
			if (Podcast3931_PlaylistManager.isExpanding(this) == true) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, contentLayout);
		
		ThemeApplier.apply(this);
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    if (display != null) {
	    	displayRotation = display.getRotation();
	    }
	}
	
	/**
	 * Builds the per-row menu; each entry uses a MENU_ITEM_ constant as its group and the row
	 * position as its id. Downloadable remote tracks that the cache does not report ready get
	 * download, cancel, stream, pause, stop and rewind entries, chosen by CacheStatus and whether
	 * the track is current. Other tracks get play, pause, stop, rewind and delete, chosen by the
	 * playlist's PlayerState. Without the cache only Share and Track info can appear.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AudioItem item = null;
		
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// Rows outside the playlist get no entries at all, not even Share.
		int index = rowToResourceIndex(mi.position);
		
		// Attempt to get the track info
		if (playlist != null && playlist.hasItem(index) == true) {
			item = playlist.getItem(index);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
    		// Menu entries depend on the cache service. Without it, only Share and Track info are offered.
    		if (audioCacheService != null) {
    			// If this track can still be downloaded
    			if (item != null && item.isDownloadable() == true && item.isLocal() == false && audioCacheService.isReady(item.getUrl()) == false) {
					// If user specified to allow downloads
					if (showTrackDownloadOptions == true) {
				    	String fromUri = item.getUrl();
				    	boolean queue = false;
				    	
				    	if (audioCacheService != null) {
					    	CacheStatus m = audioCacheService.getState(fromUri);
					    	
					    	// Download entries appear only when the track is not queued,
					    	// downloading, downloaded or playing. Download and play is also hidden
					    	// while the track is streaming.
					    	if (m != CacheStatus.QUEUED && m != CacheStatus.DOWNLOADING && m != CacheStatus.DOWNLOADED && m != CacheStatus.PLAYING) {
					    		queue = true;
					    	}
						}
				    	
			    		// If the track can be downloaded
			    		if (queue == true) {
				    		// Display an option for downloading and playing only if it's not already streaming
				    		if (audioCacheService.getState(item.getUrl()) != CacheStatus.STREAMING) {
				    			menu.add(MENU_ITEM_DOWNLOAD_AND_PLAY, mi.position, Menu.NONE, R.string.audio_context_menu_download_and_play);
				    		}
				    		
				    		// Display an option for downloading the file only
				    		menu.add(MENU_ITEM_DOWNLOAD, mi.position, Menu.NONE, R.string.audio_context_menu_download);
				    	}
					}
					
			    	boolean cancel = false;
			    	String fromUri = item.getUrl();
			    	
			    	if (audioCacheService != null) {
				    	cancel = (audioCacheService.getState(fromUri) == CacheStatus.DOWNLOADING);
					}
				    
			    	if (cancel == true) {
			    		menu.add(MENU_ITEM_CANCEL_DOWNLOAD, mi.position, Menu.NONE, R.string.audio_context_menu_cancel_download);
			    	}
			    	
			    	boolean showStreamOption = false;
			    	fromUri = item.getUrl();
			    	
			    	if (audioCacheService != null) {
				    	CacheStatus m = audioCacheService.getState(fromUri);
				    	
						// Streaming is offered only when the track is not already streaming,
						// downloading, downloaded or playing.
						if (m != CacheStatus.STREAMING && m != CacheStatus.DOWNLOADING && m != CacheStatus.DOWNLOADED && m != CacheStatus.PLAYING) {
							showStreamOption = true;
						}
					}
			    	
					if (showStreamOption == true) {
						menu.add(MENU_ITEM_STREAM, mi.position, Menu.NONE, R.string.audio_context_menu_stream);
					}
					
					// isCurrent requires the service to hold a matching playlist whose current
					// index is this row's track.
					boolean isCurrent = (audioService != null && playlist.matches(audioService.getPlaylist()) == true && playlist.isCurrentIndex(index) == true);
					
					if (isCurrent == true && audioService.isPlaying() == true) {
						menu.add(MENU_ITEM_PAUSE, mi.position, Menu.NONE, R.string.audio_context_menu_pause);
					}
					
					if (isCurrent == true && (audioService.isPlaying() == true || audioService.isPaused() == true)) {
						menu.add(MENU_ITEM_STOP, mi.position, Menu.NONE, R.string.audio_context_menu_stop);
						
						if (audioService != null && audioService.getSeekPosition() > 0) {
							menu.add(MENU_ITEM_REWIND, mi.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
						
					} else if (audioCacheService.getInt(item.getUrl()) > 0) {
						menu.add(MENU_ITEM_REWIND, mi.position, Menu.NONE, R.string.audio_context_menu_rewind);
					}
	    			
    			// Either this isn't downloadable or the download is already complete
    			} else {
    				boolean isCurrent = (audioService != null && playlist.matches(audioService.getPlaylist()) == true && playlist.isCurrentIndex(index) == true);
    				
		    		PlayerState playerState = playlist.getState();
		    		
		    		// Play shows unless this is the current track and the playlist's state is
		    		// Playing.
		    		if (isCurrent == false || playerState != PlayerState.Playing) {
		    			menu.add(MENU_ITEM_PLAY, mi.position, Menu.NONE, R.string.audio_context_menu_play);
		    		}
		    		
		    		if (isCurrent == true) {
			    		if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
			    			menu.add(MENU_ITEM_PAUSE, mi.position, Menu.NONE, R.string.audio_context_menu_pause);
			    		}
			    		
			    		if (playerState != PlayerState.Stopped) {
			    			menu.add(MENU_ITEM_STOP, mi.position, Menu.NONE, R.string.audio_context_menu_stop);
			    		}
			    		
			    		if (audioService != null && audioService.getSeekPosition() > 0) {
			    			menu.add(MENU_ITEM_REWIND, mi.position, Menu.NONE, R.string.audio_context_menu_rewind);
			    		}
			    		
		    		} else if (audioCacheService.getInt(item.getUrl()) > 0) {
		    			menu.add(MENU_ITEM_REWIND, mi.position, Menu.NONE, R.string.audio_context_menu_rewind);
		    		}
	
	            	// Delete is offered only for tracks the cache reports as ready.
	            	if (item != null && audioCacheService.isReady(item.getUrl()) == true) {
						menu.add(MENU_ITEM_UNDOWNLOAD, mi.position, Menu.NONE, R.string.audio_context_menu_delete);
		            }
		    	}
    		}
    		
			// Share and Track info are added together under the one shareMenuEnabled flag.
			if (shareMenuEnabled == true) {
				menu.add(MENU_ITEM_SHARE, mi.position, Menu.NONE, R.string.audio_context_menu_share);
				menu.add(MENU_ITEM_TRACK_INFO, mi.position, Menu.NONE, R.string.audio_context_menu_track_info);
			}
		}
	}
	
	/**
	 * Creates each dialog on its first showDialog. The track-info content and the fetch itself are
	 * set in onPrepareDialog.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
    	
        switch(id) {
	    	case ABOUT_POPUP:
	    		dialog = AboutDialogFactory.createAboutDialog(this);
	    		
				break;

	    	case GET_TRACK_INFO_POPUP:
	    		// trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
	    		// its fields and its scroll view.
	    		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	    		
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this) 
			    	.setTitle(R.string.track_info_dialog_title)
			    	.setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok, new DismissListener2(this))
		            .setOnCancelListener(new CancelListener2(this));
	    		
	    		dialog = builder.create();
	    		
	    		break;

	    	case FETCHING_TRACK_INFO_POPUP:
	        	ProgressDialog progress = new ProgressDialog(this);
	        	dialog = progress;
	        	
	        	progress.setMessage(getString(R.string.getting_track_info));
	        	progress.setIndeterminate(true);
	        	progress.setOnCancelListener(new CancelTaskListener4(this));
	            
	            break;

    		default:
				dialog = super.onCreateDialog(id);
				break;
        }
        
        return dialog;
    }

	/**
	 * Inflates the options menu, wires up or removes the share action, and keeps the refresh item
	 * only when needRefreshAction is true. A spinner requested before the menu existed is shown
	 * now that refreshMenuItem is known.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.podcast_list_options_menu, menu);
    	
    	if (shareActionEnabled == true) {
	    	MenuItem item = menu.findItem(R.id.share);
	    	if (item != null) {
		    	ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
		    	if (provider != null) {
		    		provider.setShareHistoryFileName("share_history.xml");
		    		provider.setShareIntent(createShareIntent());
		    	}
	    	}
    	} else {
    		menu.removeItem(R.id.share);
    	}
    	
    	UiHelper.applyMenuTheme(inflater, menu, true);
    	
    	// refreshMenuItem is kept so that showRefreshProgress and hideRefreshProgress can swap its
    	// action view.
    	if (needRefreshAction == true) {
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		if (refreshProgressVisible == true) {
    			showRefreshProgress();
    		}
    		
    	} else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    	
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata task, forgets the pending track-info item and the service reference,
	 * and releases the background image's drawables. Unbinding and unregistering happen in onStop.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		
		super.onDestroy();
		
		AudioService service = audioService;
		
		// Cancel any remote task in progress
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		// Clear any track info request
		trackInfoItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Opens the episode screen for the tapped track. The playlist goes through the manager's
	 * static holder and the index goes as TRACK_INDEX. The launch is passed to AdManager as a
	 * StartActivityTask. Negative indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int trackIndex = rowToResourceIndex(position);
		
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, Podcast3931_Episode.class);
			
			// If an episode screen is already in the task, CLEAR_TOP closes the screens above it
			// and delivers the intent to it instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			intent.putExtra("TRACK_INDEX", trackIndex);
			
			Podcast3931_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
		}
		
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Handles options menu actions. An unmatched id, or a repeat item while there is no playlist,
	 * is offered to UiHelper and then to the superclass. Refresh saves the list position before
	 * expanding again. The shuffle and repeat items change the mode without a toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		
		switch (item.getItemId()) {
    		case R.id.stop:
	    		if (audioService != null) {
	    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    			startService(intent);
	    		}
	    		
    			break;
			
    		case R.id.preferences:
    			startActivity(new Intent(this, PodcastPreferences.class));
    			break;
    			
    		case R.id.refresh:
    			saveListPosition();
    			expandPlaylist();
    			break;
    			
    		case R.id.share:
    			startActivity(createShareIntent());
    			break;
    		
    		case R.id.shuffle_mode_on: {
    			ShuffleMode mode = ShuffleMode.SHUFFLE;
    			setShuffleMode(mode, null);
	    		break;
    		}
    			
    		case R.id.shuffle_mode_off: {
    			ShuffleMode mode = ShuffleMode.SEQUENTIAL;
    			setShuffleMode(mode, null);
	    		break;
    		}
    			
    		case R.id.repeat_mode_off:
    			if (playlist != null) {
	    			setRepeatMode(RepeatMode.OFF, null);
    			} else {
    				consumed = false;
    			}
	    		
	    		break;
    			
    		case R.id.repeat_mode_single:
    			if (playlist != null) {
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
    			} else {
    				consumed = false;
    			}
	    		
	    		break;

    		case R.id.repeat_mode_all:
    			if (playlist != null) {
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			} else {
    				consumed = false;
    			}
	    		
	    		break;
    			
    		case R.id.goto_current_track:
    			// If a playlist with a current track is available then go to that track
    			if (playlist != null && audioService != null) {
    				boolean match = playlist.matches(audioService.getPlaylist());
    				int trackIndex = playlist.getCurrentIndex();
    				
    				if (match == true && trackIndex != -1) {
    					Intent intent = new Intent(this, Podcast3931_Episode.class);
    					
    					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					
    					intent.putExtra("TRACK_INDEX", trackIndex);
    					
    					Podcast3931_PlaylistManager.setCurrentPlaylist(playlist);
	        			startActivity(intent);
	        			
    				} else {
    					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    				}
    			
    			// Else tell the user there is none
    			} else {
    				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    			}
    			
    			break;
    			
    		default:
    			consumed = false;
    			break;
		}
		
		if (consumed == false) {
			consumed = UiHelper.handleMenuItem(this, item);
			if (consumed == false) {
				consumed = super.onOptionsItemSelected(item);
			}
		}
		
		return consumed;
	}

	/**
	 * Saves the scroll position whenever the screen leaves the foreground, so refreshListView can
	 * restore it.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		
		super.onPause();
		
		saveListPosition();
		
		retainingConfiguration = false;
	}
	
	/**
	 * For GET_TRACK_INFO_POPUP, fills the inflated view from the trackInfo fields, hiding the
	 * heading, divider and text of any field that is null or empty. For FETCHING_TRACK_INFO_POPUP,
	 * starts the fetch for trackInfoItem: a live-stream task for live items, a metadata task on an
	 * asset file descriptor for assets, or a file load task otherwise. The task is kept in
	 * pendingTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(final int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
        switch (id) {
    		case GET_TRACK_INFO_POPUP:
    			// Nothing is filled unless showingTrackInfo is set and the view was inflated.
    			if (showingTrackInfo == true && trackInfoView != null) {
    				// Set the title element
    				TextView view;
    				
    				view = (TextView)trackInfoView.findViewById(R.id.title_text);
    				if (view != null) {
			        	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
			        		view.setText(trackInfoTitle);
			            	
			        	} else {
			        		view.setText(getString(R.string.track_has_no_title));
			        	}
    				}
		        	
		        	// Set the artist element
    				View heading = trackInfoView.findViewById(R.id.artist_heading);
		        	View line = trackInfoView.findViewById(R.id.artist_line);
		        	view = (TextView)trackInfoView.findViewById(R.id.artist_text);
			        
			        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		            	if (heading != null) {
		            		heading.setVisibility(View.VISIBLE);
		            	}
		            	
		            	if (line != null) {
		            		line.setVisibility(View.VISIBLE);
		            	}
		            	
		            	if (view != null) {
		            		view.setText(trackInfoArtist);
		            		view.setVisibility(View.VISIBLE);
		            	}
		            	
			        } else {
		            	if (heading != null) {
		            		heading.setVisibility(View.GONE);
		            	}
		            	
		            	if (line != null) {
		            		line.setVisibility(View.GONE);
		            	}
		            	
		            	if (view != null) {
		            		view.setVisibility(View.GONE);
		            	}
		            }
		        	
		        	// Set the album element
		        	heading = trackInfoView.findViewById(R.id.album_heading);
		        	line = trackInfoView.findViewById(R.id.album_line);
		        	view = (TextView)trackInfoView.findViewById(R.id.album_text);
			        
			        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		            	if (heading != null) {
		            		heading.setVisibility(View.VISIBLE);
		            	}
		            	
		            	if (line != null) {
		            		line.setVisibility(View.VISIBLE);
		            	}
		            	
		            	if (view != null) {
		            		view.setText(trackInfoAlbum);
		            		view.setVisibility(View.VISIBLE);
		            	}
		            	
			        } else {
		            	if (heading != null) {
		            		heading.setVisibility(View.GONE);
		            	}
		            	
		            	if (line != null) {
		            		line.setVisibility(View.GONE);
		            	}
		            	
		            	if (view != null) {
		            		view.setVisibility(View.GONE);
		            	}
		            }
			        
			        // Set the year element
			        heading = trackInfoView.findViewById(R.id.year_heading);
		        	line = trackInfoView.findViewById(R.id.year_line);
		        	view = (TextView)trackInfoView.findViewById(R.id.year_text);
			        
			        if (trackInfoYear != null && trackInfoYear.length() > 0) {
		            	if (heading != null) {
		            		heading.setVisibility(View.VISIBLE);
		            	}
		            	
		            	if (line != null) {
		            		line.setVisibility(View.VISIBLE);
		            	}
		            	
		            	if (view != null) {
		            		view.setText(trackInfoYear);
		            		view.setVisibility(View.VISIBLE);
		            	}
		            	
			        } else {
		            	if (heading != null) {
		            		heading.setVisibility(View.GONE);
		            	}
		            	
		            	if (line != null) {
		            		line.setVisibility(View.GONE);
		            	}
		            	
		            	if (view != null) {
		            		view.setVisibility(View.GONE);
		            	}
		            }
			        
			        // Set the shoutcast element
			        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
		        	line = trackInfoView.findViewById(R.id.shoutcast_line);
		        	view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			        
			        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		            	if (heading != null) {
		            		heading.setVisibility(View.VISIBLE);
		            	}
		            	
		            	if (line != null) {
		            		line.setVisibility(View.VISIBLE);
		            	}
		            	
		            	if (view != null) {
		            		view.setText(trackInfoShoutcast);
		            		view.setVisibility(View.VISIBLE);
		            	}
			        	
		            } else {
		            	if (heading != null) {
		            		heading.setVisibility(View.GONE);
		            	}
		            	
		            	if (line != null) {
		            		line.setVisibility(View.GONE);
		            	}
		            	
		            	if (view != null) {
		            		view.setVisibility(View.GONE);
		            	}
		            }
			        
			        // Set the description element
			        heading = trackInfoView.findViewById(R.id.description_heading);
		        	line = trackInfoView.findViewById(R.id.description_line);
		        	view = (TextView)trackInfoView.findViewById(R.id.description_text);
			        
			        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		            	if (heading != null) {
		            		heading.setVisibility(View.VISIBLE);
		            	}
		            	
		            	if (line != null) {
		            		line.setVisibility(View.VISIBLE);
		            	}
		            	
		            	if (view != null) {
		            		view.setText(trackInfoDescription);
		            		view.setVisibility(View.VISIBLE);
		            		
		            		// The scroll is posted to the view's queue, so it runs after the new
		            		// text has been laid out.
		            		final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview); 
		            		if (scrollView != null) {
		            			scrollView.post(new ScrollToTask(this, scrollView));
		            		}
		            	}
		            	
			        } else {
		            	if (heading != null) {
		            		heading.setVisibility(View.GONE);
		            	}
		            	
		            	if (line != null) {
		            		line.setVisibility(View.GONE);
		            	}
		            	
		            	if (view != null) {
		            		view.setVisibility(View.GONE);
		            	}
		            }
    			}
    			
    			break;
    			
    		case FETCHING_TRACK_INFO_POPUP:
    			// Runs on every showing of the progress dialog, so each display starts a new fetch
    			// for the stored item.
    			AudioItem item = trackInfoItem;
    			if (item != null) {
					// If this is a live stream
					if (item.getStream().isLive() == true) {
		    			trackInfoItem = item;
			    		
			    		StreamInfoListener listener = new StreamInfoListener(this, item);
			    		LiveStreamInfoTask task = new LiveStreamInfoTask(listener);
		    			pendingTask = task;
			    		
		    			task.execute(item.getUrl());
		    			
		    		// Else read the track's metadata
					} else {
		    			trackInfoItem = item;
		    			
		    			MetadataCallback4 callback = new MetadataCallback4(this, item);
		    			if (item.isAsset() == true) {
		    				MetadataTask task = new MetadataTask(callback);
			    			pendingTask = task;
		    				
		    				try {
								String filename = item.getUrl();
								String folder = (playlist != null) ? playlist.getFolder() : null;
								
								// Asset items are opened relative to the playlist's folder when it
								// is non-empty; for example, folder a and url b.mp3 open a/b.mp3.
								if (folder != null && "".equals(folder) == false) {
									filename = folder + "/" + filename;
								}
								
        	    				AssetFileDescriptor afd = getAssets().openFd(filename);
        	    				
		    					task.execute(afd);

							} catch (IOException e) {
								e.printStackTrace();
								
								pendingTask = null;
								
				    			trackInfoItem = null;
								
								if (handler != null) {
			            			handler.post(new TrackInfoDialogTask(this, item));
								}
							}
		    				
		    			} else {
		    				FileLoadTask task = new FileLoadTask(callback);
			    			pendingTask = task;
		    				
			    			task.execute(item.getUrl());
		    			}
					}
					
    			} else {
					// With no item to fetch, TrackInfoErrorTask2 is posted instead.
					if (handler != null) {
            			handler.post(new TrackInfoErrorTask2(this));
					}
    			}
    			
    			break;
    			
    		default:
    			break;
        }
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Go to current track is shown only when the service holds this playlist and it has a
        // current index; onOptionsItemSelected repeats the same test.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        
		if (item != null) {
			// Only show the option when a playlist with a current track is available
			if (playlist != null && audioService != null) {
				boolean match = playlist.matches(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				
				if (match == true && trackIndex != -1) {
		        	item.setVisible(true);
				
				} else {
					item.setVisible(false);
				}
			} else {
				item.setVisible(false);
			}
        }
        
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * When returning to an expandable playlist, the last manager status picks the next step.
	 * EXPANDED runs the expansion again, SAVED reloads the file with a one-day maximum age, and
	 * any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable == true) {
			AdManager.isAdsEnabled();
			
			PlaylistStatus playlistStatus = Podcast3931_PlaylistManager.readStatus(this);
			
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
		// Only stashes the list state; onResume applies it to the list view and clears it.
		savedListState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		AdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		
		return super.onRetainNonConfigurationInstance();
	}	
	
	/**
	 * Saves the list scroll state, the track-info item and fields, the refresh flags and the
	 * status text; onCreate and onRestoreInstanceState read the same keys back.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		savedListState = getListView().onSaveInstanceState();
		state.putParcelable("listState", savedListState);
		
		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo == true && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// TrackInfoScrollY is written only while the dialog is showing; otherwise onCreate
				// reads it back as 0.
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		// Save track info if we were retrieving for any
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		
		state.putBoolean("StartProgressWhenActionReady", refreshProgressVisible);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		state.putString("StatusText", statusText);
	}

	/**
	 * Reapplies the theme, reads the default play mode, starts the audio service bind and binds
	 * the cache service unless it is already bound or pending. It then registers the four
	 * receivers with CATEGORY_DEFAULT filters. Each step is guarded by a flag or a null field, so
	 * a second onStart without an onStop does not bind or register twice.
	 */
	@Override
    protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
    	ActionBar actionBar = getSupportActionBar();
		UiHelper.applyTheme(actionBar, themeId);
		
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// Ensure the audio service is running and try to bind to it
		startPlayerService();
		
		if (audioCacheBound == false && audioCacheBindPending == false) {
			audioCacheBindPending = true;
	
			// Bind to the audio cache service
			bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
        // Listen for audio cache broadcasts
		if (audioCacheReceiver == null) {
			// These actions must match the ones the cache receiver compares against; an action
			// left out of the filter is never delivered.
			IntentFilter filter;
			
			filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
	        filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
	        
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        audioCacheReceiver = new Podcast3931$AudioCacheServiceReceiver(this);
	        if (audioCacheReceiver != null) {
	        	// Register the receiver.
	        	registerReceiver(audioCacheReceiver, filter);
	        }
		}
		
        // Listen for audio service broadcasts
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
	        
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        audioServiceReceiver = new Podcast3931$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	// Register the receiver.
	        	registerReceiver(audioServiceReceiver, filter);
	        }
		}
		
        // Listen for ringtone service broadcasts
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
	        
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        ringtoneReceiver = new Podcast3931$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	        	// Register the receiver.
	        	registerReceiver(ringtoneReceiver, filter);
	        }
		}
		
        // Listen for playlist manager broadcasts
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev236075.app245542.Podcast3931.PlaylistManager.broadcast.ERROR");
	        
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        playlistReceiver = new Podcast3931$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) {
	        	// Register the receiver.
	        	registerReceiver(playlistReceiver, filter);
	        }
		}		
    }
    
    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache refresh task, unbinds both services and resets their flags,
     * detaches the cache from the adapter and unregisters every receiver. The audioService and
     * audioCacheService fields are left as they are.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	
		if (playlistExpandable == true) {
			if (Podcast3931_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylist();
			}
		}
    	
    	if (fetchTask != null) {
	         fetchTask.cancel(true);
	         fetchTask = null;
    	}
    	
    	if (serviceBound == true) {
            // Clear anything set up in onServiceConnected().
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindStarted = false;
    	}
    	
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null) {
			// The null is cast so the call resolves to the AudioCache parameter type.
			adapter.setAudioCache((AudioCache)null);
		}
		
		if (audioCacheBound == true) {
            // Clear anything set up in onServiceConnected().
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBindPending = false;
    	}
		
		if (audioCacheReceiver != null) {
	        unregisterReceiver(audioCacheReceiver);
	        audioCacheReceiver = null;
		}
		
        // Unregister the receiver and discard the reference.
		if (audioServiceReceiver != null) {
	        unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
	        unregisterReceiver(ringtoneReceiver);
	        ringtoneReceiver = null;
		}
		
        // Unregister the receiver and discard the reference.
		if (playlistReceiver != null) {
	        unregisterReceiver(playlistReceiver);
	        playlistReceiver = null;
		}
		
		// Drop view references
		trackTitleView = null;
		// With seekBar null, the playback receiver ignores position updates.
		seekBar = null;
		
		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    	AudioService service = audioService;
    }

	//  Static accessors the helper classes call.
	static String formatTime(int position) {
		return TimeFormatter.formatTime(position);
	}

	static boolean isDebugEnabled() {
		return false;
	}

	/**
	 * Returns showTrackDownloadOptions, the flag that gates the download entries in the context
	 * menu.
	 */
	static boolean getPlaybackMode() {
		return showTrackDownloadOptions;
	}

	/**
	 * With trackInfoItem null, onSaveInstanceState no longer stores GettingTrackInfo, and
	 * onPrepareDialog posts the error task.
	 */
	static void resetTrackInfo(Podcast3931 podcast) {
		podcast.trackInfoItem = null;
	}

	static void resetTrackInfoScroll(Podcast3931 podcast) {
		podcast.trackInfoScrollY = 0;
	}

	/**
	 * With pendingTask null, onDestroy has no task to cancel.
	 */
	static void clearTrackInfoTask(Podcast3931 podcast) {
		podcast.pendingTask = null;
	}

	/**
	 * Uses the same lazy lookup and caching of the time label as the playback receiver.
	 */
	static void setCurrentTimeText(Podcast3931 podcast, String time) {
		if (podcast.timeCurrentView == null)
			podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
		if (podcast.timeCurrentView != null)
			podcast.timeCurrentView.setText(time);
	}

	//  Rescans the cache state of the list rows; onStop cancels the task held in fetchTask.
	static void refreshTrackList(Podcast3931 podcast) {
		// The new task is stored in fetchTask so onStop can cancel it; execute is given an empty
		// Void array.
		podcast.fetchTask = new CacheRefreshTask5(podcast);
		podcast.fetchTask.execute(new Void[0]);
	}

	static void stopCacheTicker(Podcast3931 podcast) {
		podcast.audioCache = null;
	}
}
