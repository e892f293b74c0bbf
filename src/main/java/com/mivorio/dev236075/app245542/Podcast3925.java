/*
 * Runs the podcast episode list screen. It shows the playlist in a list and drives the playback
 * service through intents and direct calls. It asks the cache service for downloads, deletions and
 * saved positions, and passes items to the single-episode activity or the ringtone service. The
 * playlist comes from a manager service: onCreate either asks it to load the saved JSON or builds
 * the playlist from resource arrays, and later results arrive through the playlist receiver, which
 * swaps the playlist and calls refreshListAdapter. onStart binds both services and registers the
 * four receivers; onStop saves, unbinds and unregisters, so receivers are registered only between
 * those two calls.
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

/**
 * The activity is also the click listener for the transport buttons and the shuffle and repeat
 * indicators, all handled in onClick.
 */
public class Podcast3925 extends SherlockListActivity implements View.OnClickListener {

    /** Theme resource helper used for the action bar background */
    private static ThemeHelper styleResources = new ThemeHelper();
	
    /** application-specific flag for whether downloading to the cache is enabled (if false, only streaming is allowed) */
    private static boolean downloadEnabled = true;
    /** Theme index used for the action bar and the app name */
    int themeIndex = -1;

    /** The service that handles the audio caching/download */
    AudioCacheService audioCacheService;
    /** Indicator of whether the activity is currently bound to the audio cache service */
    boolean audioCacheBound;
    /** Indicator of whether the activity is in the process of binding to the audio cache service */
    private boolean audioCacheBinding;
    /** The service that handles the audio playback */
    AudioService audioService;
	/** The type of player to use */
    private PlayerType playerType = PlayerType.STREAM;
	/** The current status text, if any */
	private String statusText;
	/** Toast to use to show status to the user. */
	private Toast toast = null;
	
    /** Indicator of whether the activity is currently bound to the playback service */
    boolean serviceBound = false;
    /** Indicator of whether the activity is in the process of binding to the playback service */
    private boolean serviceBinding = false;

    /** connection to the caching service */
	private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection2(this);
	/** connection to the playback/audio service */
	private ServiceConnection audioServiceConnection = new PodcastAudioServiceConnection(this);

	/** Reference to the receiver for notifications broadcast by the playback service */
	private Podcast3925$AudioServiceReceiver audioServiceReceiver;
    /** Reference to the receiver for notifications broadcast by the caching service */
	private Podcast3925$AudioCacheServiceReceiver audioCacheReceiver;
    /** Reference to the receiver to get the results of setting an item as ringtone/notification/alarm sound */
	private Podcast3925$SetRingtoneReceiver ringtoneReceiver;
    /** Reference to the receiver to get the results of playlist loading/expansion */
	private Podcast3925$PlaylistManagerReceiver playlistReceiver;
	/** Handler to use for post calls */
    private final Handler handler = new Handler();

	boolean hidden = false;
	
    private ProgressTicker2 stateTracker = new ProgressTicker2(new PodcastBlinkRunnable(this));
    
	Runnable postRunnable = new PodcastProgressRunnable(this);
	/** the seek bar to which to write the progress updates */
	SeekBar seekBar;
	/** View that shows position in minutes/seconds on the seekbar */
	TextView currentTimeView;
    /** Display name for the currently-selected track */
    private TextView trackTitleView;
	/** Object containing the information about the state of the playback */
    Playlist playlist;
    AudioCache listSource;
    /** Display icon for the currently-selected track */
    private ImageView albumArtView;
    /** The active task to load information about an item for display */
	TrackInfoTask currentLoader;
	/**
	 * Cache sync task started when the cache data file loads; onStop cancels it and drops the
	 * reference.
	 */
	Podcast3925CacheSyncTask loadTask;
	/** The list-view state saved when the activity was previously active */ 
	private Parcelable listState;
	/** control variable indicating that when the playlist load is complete, playback should be started from the top */
	boolean needsPlaylistLoad;
	
	/** flag used to indicate that the activity was shut down for a configuration change (rotation, etc) */
	private boolean retainingConfig;
    /**
     * Item whose details the track-info dialogs show; it is saved under GettingTrackInfo so a
     * recreated activity can resume the lookup.
     */
    AudioItem trackInfoItem;
	/** flag indicating whether the dialog is currently being displayed */
    boolean showingTrackInfo;
	/** flag indicating whether the ringtone menu group is currently enabled */
	private boolean localMenuEnabled = false;
	/** flag indicating whether the notification menu group is currently enabled */
	private boolean menuGroup2Enabled = false;
	/** flag indicating whether the alarm menu group is currently enabled */
	private boolean menuGroup3Enabled = false;
	/** flag indicating whether the share menu item is enabled */
	private boolean shareEnabled = true;
	/** flag indicating whether the share action is visible */
	private boolean shareMenuVisible = false;
	/** view containing the dialog display of the track title/artist/album/shoutcast info/description */
    private View trackInfoView;
	/**
	 * These track-info texts are copied into dialog 2 by onPrepareDialog. Each one is saved and
	 * restored with the instance state, so the dialog survives recreation.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String trackInfoTitle;
	/**
	 * Vertical scroll of the track-info dialog, captured in onSaveInstanceState while the dialog
	 * shows and restored in onCreate.
	 */
	int trackInfoScrollY;
    /** flag indicating whether the playlist can be expanded */
    private boolean playlistExpandable;
	
	/** offset from 0 of the first item in the array to load into the list adapter */
	private int listOffset;
	/** display rotation when the activity was created */
	private int displayRotation = -1;
	
	/**
	 * Set only when the options menu keeps the refresh item; while it is null, showRefreshProgress
	 * has to defer the spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner was requested before the refresh item existed; onCreateOptionsMenu shows
	 * it once the item is there.
	 */
	private boolean refreshInProgress;
	/**
	 * Keeps the refresh item in the options menu; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;

    /**
     * Formats a playback position for other classes by delegating to TimeFormatter.
     */
    static String formatTime(int position) {
        return TimeFormatter.formatPosition(position);
    }

    /**
     * Build the "listening to" text for a track
     */
    private String describeTrack(AudioItem track) {
    	
    	// Starts empty, so a null track, or one with neither title nor URI, yields listening_to
    	// with an empty argument.
    	String title = "";
    	
    	if (track != null) {
    		String trackName = track.getTitle();
    		if (trackName != null && trackName.length() > 0) {
            	String album = track.getAlbum();
            	String artist = track.getArtist();
            	String year = track.getYear();
            	boolean hasAlbum = album != null && album.length() > 0;
            	boolean hasArtist = artist != null && artist.length() > 0;
            	boolean hasYear = year != null && year.length() > 0;
            	title = trackName;
            	// Details go in brackets in the order album, artist, date, separated by commas.
            	// Example: title Ep1, album A, artist B and no year gives "Ep1 (A, B)", then a
            	// space and the URI.
            	if (hasAlbum || hasArtist || hasYear) {
            		title += " (";
            		if (hasAlbum) {
            			title += album;
            			if (hasArtist) {
                			title += ", " + artist;            				
            			}
    					if (hasYear) {
                			// The year string is parsed by DateParser and shown as an abbreviated
                			// date through DateUtils.
                			title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    					}
                	} else if (hasArtist) {
            			title += artist;            				
    					if (hasYear) {
                			title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    					}
                	} else if (hasYear) {
            			title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                	}
            		title += ")";
            	}
                // title holds at least the non-empty track name here, so the URI always follows a
                // space.
                if (title.length() > 0) {
                	title += " ";
                }
            	title += track.getUri();
            } else {
            	// Without a title, the URI alone describes the track.
            	String trackDesc = track.getUri();
        		if (trackDesc != null && trackDesc.length() > 0) {
        			title = track.getUri();
        		}
            }
    	}

    	// The built text is the format argument of the listening_to string.
    	return getString(R.string.listening_to, title);
    }

    /**
     * Use the selected track as a new ringtone/notification/alarm sound
     * @param position The position from 0 of an item in the list
     */
    private void setAsSound(int position, int ringtoneType) {
    	// Make sure the media is available
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	// Get the item at this position
	    	if (playlist != null) {
	    		AudioItem item = null;
	    		// An out-of-range position leaves item null and leads to the could-not-get-item
	    		// toast.
	    		if (playlist.isValidIndex(position)) {
	    			item = playlist.getItem(position);
	    		}
		        if (item != null) {
		        	// Live streams are refused, with a message naming the requested sound type.
		        	if (item.getTrackType().isLiveStream()) {
		        		String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
   		        		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		        	} else {
	        			boolean isEnabled = true;
	        			
	        			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	        			if (tm != null) {
		        			// A device reporting PHONE_TYPE_NONE refuses only the ringtone type;
		        			// notification and alarm sounds still go ahead.
		        			if (tm.getPhoneType() ==  TelephonyManager.PHONE_TYPE_NONE) {
		        				isEnabled = false;
		        			}
	        			}

		        		if (!isEnabled && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
		        			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		        		} else {
		        			// SetRingtoneService does the work from the item, the playlist folder
		        			// and the RingtoneManager type; its result broadcasts go to
		        			// SetRingtoneReceiver.
		        			Intent bgservice = new Intent(this, SetRingtoneService.class);
		        			bgservice.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
                            bgservice.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		        			bgservice.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		        			startService(bgservice);
		        		}
		        	}
	        	} else {
		        	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	        	}
	    	} else {
	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
    	} else {
    		// getSoundTypeName throws for anything other than ringtone, notification or alarm, so
    		// callers must pass one of those.
    		String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
        	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Load the saved playlist JSON file into the in-memory Playlist
     * @param ifNewerThanMillis The maximum age of a playlist file to load
     */
    private void loadPlaylist(long ifNewerThanMillis) {
		// Asynchronous: the manager reads the JSON file and answers with PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED to the playlist receiver, so no playlist is set when this returns.
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.action.LOAD", null, this, Podcast3925_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3925_playlist.json");
		// The age limit is passed on unchanged; onCreate and onRestart use one day, 24*60*60*1000
		// = 86,400,000 ms.
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", ifNewerThanMillis);
		startService(intent);
    }

    /**
     * Attaches the current playlist to the list adapter and restores the saved list position.
     */
    private void refreshListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls reuse it and swap in the current
			// playlist, so the list always shows the playlist field.
			if (getListAdapter() == null) {
	        	setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3925));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
					// A null cache service is not passed on, so the adapter keeps its last cache
					// until onStop clears it.
					if (audioCacheService != null)
						listAdapter.setAudioCache(audioCacheService);
				}
			}
			
			// Get any previously-saved list position and scroll to it
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
			    // idxTop is the first visible position saved under listIndex and idxIndex the
			    // pixel offset saved under listTop, matching savePlaybackState; with nothing
			    // saved, the list starts at the top.
			    int idxTop = prefs.getInt("listIndex", 0);
			    int idxIndex = prefs.getInt("listTop", 0);
			    getListView().setSelectionFromTop(idxTop, idxIndex);
			}

			// needsPlaylistLoad asks for playback from track 0 once the playlist arrives. It plays
			// only when the service is stopped, or paused on some other playlist, so a paused
			// track of this playlist is not restarted. The flag is cleared either way.
			if (needsPlaylistLoad && playlist != null && audioService != null) {
				boolean isAudioItemInPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isAudioItemInPlaylist)) {
					playTrack(0);
				}
				needsPlaylistLoad = false;
			}
		}
    }

    /**
     * Package-level entry to the private refreshListAdapter, used by the playlist receiver.
     */
    static void refreshList(Podcast3925 podcast, ListView listView) {
        podcast.refreshListAdapter(listView);
    }
	
    /** Apply the shuffle mode to the service and the playlist and optionally show a status toast */
    private void setShuffleMode(ShuffleMode shuffleMode, String status) {
    	// Both the service and the playlist are updated, because getShuffleMode reads the playlist
    	// first and falls back to the service only when there is none.
    	if (audioService != null) {
    		audioService.setShuffleMode(shuffleMode);
    	}
    	if (playlist != null) {
    		playlist.setShuffleMode(shuffleMode);
    	}
    	if (status != null && status.length() > 0) {
    		// A single toast is reused, so quick toggles replace its text instead of queueing
    		// several toasts.
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		toast.setText(status);
    		toast.show();
    	}
    }

    /** Apply the repeat mode to the service and the playlist, remember it in the shared preferences and optionally show a status toast */
    private void setRepeatMode(RepeatMode repeatMode, String status) {
    	
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
	   		playlist.setRepeatMode(repeatMode);
    	}
		// The mode is stored under REPEAT_MODE in this preferences file; the repeat button in
		// onClick reads it back to choose the next mode.
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
    	if (status != null && status.length() > 0) {
        	if (status != null && status.length() > 0) {
        		if (toast == null) {
        			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        		}
   			
	   			if (toast != null) {
	   		        toast.setText(status);
	   		        toast.show();
	   			}
	        }
    	}
    }
    
    /**
     * Remembers the text for onSaveInstanceState and shows it in the track-title view. The view is
     * looked up lazily because playTrack and onStop drop the cached reference.
     */
    private void setStatusText(String text) {
    	statusText = text;
    	if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
    	if (trackTitleView != null)
    		trackTitleView.setText(text);
    }

    static boolean refreshSeekBar() {
        return false;
    }

    /** Whether the given URI has a downloaded file in the cache */
    static boolean isFileCached(Podcast3925 podcast, String uri) {
        // True only when the cache service is bound, the URI is non-empty and a file exists at the
        // service's cached path; short-circuiting keeps getCachedPath from being called otherwise.
        return podcast.audioCacheService != null && uri != null && uri.length() > 0
                && new File(podcast.audioCacheService.getCachedPath(uri)).exists();
    }
    
    /**
     * Starts playback of the item at an adapter position. The playlist is moved there first, the
     * service gets the playlist, and the PLAY intent carries the index plus any saved resume
     * position.
     */
    final void playTrack(int position) {

		if (playlist != null)
			playlist.setCurrentIndex(position);
		// The item is read through the list adapter, which must already be set, so position is
		// treated as an adapter position.
		AudioItem track = (AudioItem) getListAdapter().getItem(position);
        if (track != null) {
        	if (audioService != null) {
        		audioService.setPlaylist(playlist);
        		audioService.syncPlaylist();
        		audioService.setUserAction(true);
        		Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        		playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
        		if (audioCacheService != null) {
	            	// Get the seek position
    				int seekTo = audioCacheService.getSavedPosition(track.getUri());
    		        // A negative saved position adds no SEEK_TO extra.
    		        if (seekTo >= 0) {
    		            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
    		        }
        		}
		        startService(playIntent);
        		// Cleared so the next setStatusText looks the view up again.
        		trackTitleView = null;

		        // The play intent also serves as the bind intent when the activity is not yet
		        // bound or binding.
		        if (!serviceBound) {
    	            serviceBinding = true;
    		        bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
        	}
        }
    }

    /** Hand the loaded playlist to the playback service, keeping the service's current track if it is in the new playlist */
    static void syncServicePlaylist(Podcast3925 podcast, Playlist playlist) {
        // Does nothing without a bound service or a playlist.
        if (podcast.audioService != null && playlist != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service already holds this very playlist instance, no re-positioning is
                // needed; only the player state is copied below.
                if (!servicePlaylist.isSameInstance(podcast.playlist)) {
                    // A service holding a playlist with different content is left as it is and
                    // does not receive the new one.
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // The position starts from the service playlist's own current index. If that
                    // is -1, or no longer matches the service's current item, the item is searched
                    // in the new playlist, first as an item and then by URI. Example: a service on
                    // index 3 whose current item sits at index 5 in the new list yields 5.
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(position), podcast.audioService.getCurrentItem())) {
                        AudioItem lastAudioItem = podcast.audioService.getCurrentItem();
                        if (lastAudioItem != null) {
                            position = playlist.indexOfItem(lastAudioItem);
                            if (position == -1) {
                                position = playlist.indexOfUri(lastAudioItem.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's current index
                    // untouched.
                    if (playlist.isValidIndex(position)) {
                        playlist.setCurrentIndex(position);
                    }
                }
                // The service's player state is copied, so list rows and context menus reflect
                // what the service is doing.
                playlist.setPlayerState(podcast.audioService.getPlayerState());
            }
            // Also reached when the service had no playlist; then the new one is simply handed
            // over.
            podcast.audioService.setPlaylist(playlist);
            podcast.audioService.syncPlaylist();
        }
    }

    static boolean refreshNowPlaying() {
        return false;
    }
	
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return soundTypeName;
	}

    static boolean isUserAction() {
        return true;
    }

    /**
     * This helper and the similar ones below clear one activity field and return the cleared
     * value, so helper classes can reset state within an expression.
     */
    static AudioItem clearTrackInfoItem(Podcast3925 podcast) {
        podcast.trackInfoItem = null;
        return null;
    }

    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    static int resetTrackInfoScroll(Podcast3925 podcast) {
        podcast.trackInfoScrollY = 0;
        return 0;
    }

    static boolean refreshControls() {
        return false;
    }

    static TrackInfoTask clearCurrentLoader(Podcast3925 podcast) {
        podcast.currentLoader = null;
        return null;
    }
	
    /**
     * Rebuilds the playlist from the track resource arrays through the manager service. The
     * expander's result is published as the manager's current playlist before the EXPAND intent is
     * sent. The answer comes back as PLAYLIST_EXPANDED, or as an ERROR with ERROR_EXPANDING; both
     * hide the spinner shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3925_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expandedPlaylist = expander
        	.setFolder("Podcast3925/podcast_playlist_245542_236075_3925")
        	.setExpandMode(ExpandMode.MANUAL)
        	.setShuffleMode(getShuffleMode())
        	.setRepeatMode(RepeatMode.OFF)
        	.setDetailActivity("com.mivorio.dev236075.app245542.Podcast3925_Episode")
        	.build();
        // If the expander builds nothing, the user is told and the list is redrawn with the
        // playlist already held.
        if (expandedPlaylist != null) {
            Podcast3925_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3925_track_files);
    		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3925_track_titles);
    		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3925_track_descriptions);
    		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3925_track_types);
        	intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3925_playlist.json");
            // Asks the manager to write the expanded playlist to the same file name that
            // loadPlaylist reads.
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
            
        } else {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	refreshListAdapter(getListView());
        }
    }
    
    /** Shuffle mode to use; falls back to the playlist's or the service's mode when none is set */
    final ShuffleMode getShuffleMode() {

    	// Starts as null, so the mode comes from the playlist if there is one, else from the bound
    	// service, else SEQUENTIAL.
    	ShuffleMode shuffleMode = null;
    	if (shuffleMode == null) {
        	if (playlist != null) {
        		shuffleMode = playlist.getShuffleMode();
        	} else {
        		if (audioService != null) {
        			shuffleMode = audioService.getShuffleMode();
        		} else {
        			shuffleMode = ShuffleMode.SEQUENTIAL;
        		}
        	}
    	}
    	return shuffleMode;
    }
    
    private void savePlaybackState() {
	    // Saves the first visible position and its row's top offset, 0 when no row is laid out, so
	    // refreshListAdapter can scroll back to the same place.
	    int idxTop = getListView().getFirstVisiblePosition();
	    View view = getListView().getChildAt(0);
	    int idxIndex = view == null ? 0 : view.getTop();
	    // Save the current list position
    	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
		        editor.putInt("listIndex", idxTop);
		        editor.putInt("listTop", idxIndex);
		        if (playlist != null) {
		        	// Player state and current index are stored only when a playlist exists.
		        	editor.putString("playerState", playlist.getPlayerState().name());
		        	editor.putInt("currentTrack", playlist.getCurrentIndex());
		        }
				editor.commit();
			}
		}
	}

    /**
     * Same lazy lookup of the elapsed-time view that the audio receiver uses; a layout without
     * time_current leaves the text unset.
     */
    static void setCurrentTimeText(Podcast3925 podcast, String text) {
        if (podcast.currentTimeView == null) {
            podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
        }
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setText(text);
        }
    }

    static void showStatusText(Podcast3925 podcast, String text) {
        podcast.setStatusText(text);
    }
    
    final boolean isPlaylistPlaying() {
    	// True when the bound service holds a playlist with the same content as the activity's.
    	// The audio receiver and the previous and next buttons use it to decide whether the
    	// service is involved.
    	return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }
    
    /**
     * Get the intent to set a new "share" activity
     */
    private Intent buildShareIntent() {
    	
		String playerStatus = "";
		// Preference order: first the service's now-playing text followed by its current item's
		// URI, then a description of the playlist's current item, then just the app name.
		if (audioService != null && audioService.hasNowPlaying()) {
   			String nowPlaying = audioService.getNowPlayingText();
   			// The no_track placeholder is skipped rather than shared.
   			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
   				playerStatus = getString(R.string.listening_to, nowPlaying);
   			}
   			AudioItem trackDetails = audioService.getCurrentItem();
			if (trackDetails != null) {
				if (playerStatus.length() > 0) {
					playerStatus += " ";
				}
				playerStatus += trackDetails.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			playerStatus = describeTrack(playlist.getCurrentItem());
		}
		if (playerStatus.length() == 0) {
			String app_name = UiHelper.getAppName(this, themeIndex);
			playerStatus = getString(R.string.listening_to, app_name);
		}
	   	// A plain-text ACTION_SEND, used both by the share action provider and by the share menu
	   	// item.
	   	Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, playerStatus);
		return shareIntent;
    }

    private void showRefreshProgress() {
    	// When the refresh item exists, the spinner replaces it at once and nothing stays pending;
    	// otherwise refreshInProgress makes onCreateOptionsMenu show it later.
    	if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	} else {
    		refreshInProgress = true;
    	}
    }
    
    /**
     * Clears both the visible spinner and any pending request.
     */
    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
    	}
    	refreshInProgress = false;
    }

    /**
     * Same sync start as the cache receiver's LOADED branch, for callers outside this class.
     */
    static void startCacheSync(Podcast3925 podcast) {
        podcast.loadTask = new Podcast3925CacheSyncTask(podcast);
        if (podcast.loadTask != null) {
            podcast.loadTask.execute();
        }
    }
    
    /** Save the full playlist details (from the in-memory Playlist) into a JSON file */
    final void savePlaylist() {        
        // The playlist reaches the manager through its static current playlist, not the intent, so
        // it must be set before startService; the manager answers with PLAYLIST_SAVED.
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.action.SAVE", null, this, Podcast3925_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3925_playlist.json");
        Podcast3925_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /** Bind to the audio playback service (unless already bound or binding) */
    final void startAudioService() {
        // serviceBinding is raised before bindService, so calls made while a bind is pending, for
        // example from onStart and the cache receiver, do not bind twice; onStop resets both
        // flags.
        if (!(serviceBound || serviceBinding)) {
            serviceBinding = true;
        	Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
        	startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    static void playFirstTrack(Podcast3925 podcast) {
        podcast.playTrack(0);
    }

    static boolean clearPlaylistLoadFlag(Podcast3925 podcast) {
        podcast.needsPlaylistLoad = false;
        return false;
    }

    static AudioCache clearListSource(Podcast3925 podcast) {
        podcast.listSource = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

		// The ad manager is told before the default back handling runs.
		AdManager.onActivitySaved(this);
    	super.onBackPressed();
    }

    /**
     * Process presses of the play/pause/stop/next/previous buttons
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
	        if (viewId == R.id.play) {
	        	// Play the current playlist from its current track
	        	if (audioService != null) {
	        		// The service gets the activity's playlist before PLAY, so the index sent
	        		// refers to it; without a playlist, index 0 is sent.
	        		audioService.setPlaylist(playlist);
	        		audioService.syncPlaylist();
	        		Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        		playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
	        		playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			        startService(playIntent);
	        	}

	        } else if (viewId == R.id.pause) {
	        	// Pause or Resume the playlist
	        	if (audioService != null) {
        			// Pause and stop use the service's own action strings and need no playlist.
        			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        	        startService(intent);
	        	}

	        } else if (viewId == R.id.stop) {
	        	// Stop the current playlist
	        	if (audioService != null) {
        			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        	        startService(intent);
	        	}

	        } else if (viewId == R.id.prev) {
	        	// Jump to the previous track in the playing playlist, or move the selection in the list
	        	if (isPlaylistPlaying()) {
        	        // When the service plays this playlist, previous and next are sent to the
        	        // service; otherwise only the playlist's current index moves and the rows are
        	        // redrawn.
        	        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        	        startService(intent);
	        	} else {
	        		if (playlist != null) {
		        		playlist.moveToPrevious();
		        	    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		        	    if (listAdapter != null) {
		        	    	listAdapter.notifyDataSetChanged();
		        	    }
	        		} else {
			        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        		}
	        	}

	        } else if (viewId == R.id.next) {
	        	// Jump to the next track in the playing playlist, or move the selection in the list
	        	if (isPlaylistPlaying()) {
        	        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        	        startService(intent);
	        	} else {
	        		if (playlist != null) {
	        			AdvanceMode advanceMode = AdvanceMode.MANUAL;
		        		// The MANUAL advance mode is passed for a button press.
		        		playlist.moveToNext(advanceMode);
		        	    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		        	    if (listAdapter != null) {
		        	    	listAdapter.notifyDataSetChanged();
		        	    }
	        		} else {
			        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        		}
	        	}
	        	
	        } else if (viewId == R.id.indicator_shuffle_box) {
	        	// Toggle the shuffle mode
	        	String toastMessage;
	        	// SEQUENTIAL switches to SHUFFLE; any other mode counts as on and switches to
	        	// SEQUENTIAL.
	        	if (getShuffleMode() ==  ShuffleMode.SEQUENTIAL) {
	        		ShuffleMode shuffleMode = ShuffleMode.SHUFFLE; 
	        		toastMessage = getString(R.string.audio_shuffle_is_on);
	        		setShuffleMode(shuffleMode, toastMessage);
	        	} else {
	        		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL; 
	        		toastMessage = getString(R.string.audio_shuffle_is_off);
	        		setShuffleMode(shuffleMode, toastMessage);
	        	}
	        	
	        } else if (viewId == R.id.indicator_repeat_box) {
	        	// Cycle the repeat mode
	        	RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE)
	        			.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	        	String toastMessage;
	        	
	        	// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
	        	// the value setRepeatMode stored, or OFF when none is saved.
	        	switch (repeatMode) {
	        	case OFF:
	        		toastMessage = getString(R.string.repeating_current_song);
	        		setRepeatMode(RepeatMode.ONE_TRACK, toastMessage);
	        		break;
	        	case ONE_TRACK:
	        		toastMessage = getString(R.string.repeating_all_songs);
	        		setRepeatMode(RepeatMode.ALL_TRACKS, toastMessage);
	        		break;
	        	case ALL_TRACKS:
	        		toastMessage = getString(R.string.repeat_is_off);
	        		setRepeatMode(RepeatMode.OFF, toastMessage);
	        		break;
	        	default:
	        		break;
	        	}
	        }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	
        int itemId = item.getItemId();
        // Items with id -1 are left to the superclass.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        // Menu items carry the adapter position as their id, so listOffset is added back to get
        // the playlist index, matching onCreateContextMenu.
        int position = itemId + listOffset;
        // The group id selects the action; the numbers are the ones onCreateContextMenu passes to
        // menu.add.
        switch (item.getGroupId()) {
            // Groups 1 to 3 act only while their flags are set, and all three flags start false.
            case 1: {
            	// Set as ringtone
        		if (localMenuEnabled) {
	                setAsSound(position, RingtoneManager.TYPE_RINGTONE);
        		}
		        break;
            }
            case 2: {
            	// Set as notification sound
        		if (menuGroup2Enabled) {
		            setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
        		}
		        break;
            }
            case 3: {
            	// Set as alarm sound
        		if (menuGroup3Enabled) {
		            setAsSound(position, RingtoneManager.TYPE_ALARM);
        		}
		        break;
            }
            case 4: {
            	// Share the track details
            	if (shareEnabled) {
            		Intent shareIntent = null;
                	if (playlist != null) {
    	        		AudioItem audioItem = playlist.getItem(position);
    	        		if (audioItem != null) {
    		    			// Shares the listening_to text that describeTrack builds for the
    		    			// selected item, falling back to the app name if it is empty.
    		    			String playerStatus = describeTrack(audioItem);
    		    			if (playerStatus.length() == 0) {
    		    				String app_name = UiHelper.getAppName(this, themeIndex);
    		    				playerStatus = getString(R.string.listening_to, app_name);
    		    			}
    		    		   	shareIntent = new Intent(Intent.ACTION_SEND);
    		    			shareIntent.setType("text/plain");
    		    			shareIntent.putExtra(Intent.EXTRA_TEXT, playerStatus);
    	        		} else {
    			        	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    	        		}
                	}  else {
			        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                	}
                	if (shareIntent != null) {
                		startActivity(shareIntent);
                	}
            	}
		        break;
            }
            case 6: {
            	// Show the track info
            	if (playlist != null) {
	        		AudioItem audioItem = playlist.getItem(position);
	        		if (audioItem != null) {
	        			audioItem.getTrackType().isLiveStream();
	    	        	trackInfoItem = audioItem;
		        		// Dialog 3 is the progress dialog; onPrepareDialog then starts the
		        		// metadata loader for trackInfoItem.
		        		showDialog(3);
	    			}
            	}
		        break;
            }
            case 11: {
        		// Download and immediately play the track
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(position);
	        		// Only remote, non-live items are downloaded. With a bound cache service,
	        		// download is called directly; otherwise a DOWNLOAD intent with AUTOPLAY true
	        		// starts the service.
	        		if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
	            		if (audioCacheService != null) {
	            			// playback is started when the download broadcast arrives
	            			audioCacheService.download(audioItem.getUri(), false, true);
	            		} else {
	    		        	Intent downloadAndPlayIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    		        	downloadAndPlayIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
	    		        	downloadAndPlayIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
	    		        	startService(downloadAndPlayIntent);
	            		}
	        		}
            	}
		        break;
            }
            case 12: {
        		// Download track only (don't auto-play)
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(position);
	        		if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
	            		if (audioCacheService != null) {
	            			audioCacheService.download(audioItem.getUri(), false, false);
	            		} else {
	    		        	Intent downloadAndPlayIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    		        	downloadAndPlayIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
	    		        	// AUTOPLAY is false here, so the cache receiver does not start
	    		        	// playback when the file arrives.
	    		        	downloadAndPlayIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
	    		        	startService(downloadAndPlayIntent);
	            		}
	        		}
            	}
		        break;
            }
            case 13: {
        		// Cancel the download
            	if (playlist != null && audioCacheService != null) {
            		AudioItem audioItem = playlist.getItem(position);
	        		if (audioItem != null) {
	            		// Cancelling needs the bound cache service; without it, this choice does
	            		// nothing.
	            		audioCacheService.cancelDownload(audioItem.getUri());
	        		}
            	}
		        break;
            }
            case 14: {
            	// Stream
            	playTrack(position);
		        break;
            }
            case 15: {
            	// Play
            	playTrack(position);
		        break;
            }
            case 16: {
            	// Pause
            	if (audioService != null) {
	            	// Pause and stop act only when the service plays this playlist and the chosen
	            	// row is its current track.
	            	if (playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	            		audioService.syncPlaylist();
	            		audioService.setUserAction(true);
	            		startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	            	}
            	}
		        break;
            }
            case 17: {
            	// Stop
            	if (audioService != null) {
	            	if (playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	            		audioService.syncPlaylist();
	            		audioService.setUserAction(true);
	            		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	            	}
            	}
		        break;
            }
            case 18: {
            	// Rewind to the start of the track
            	if (audioService != null && playlist != null) {
            		boolean positionReset;
	            	// For the playing track, the service seeks to 0 and the stored position is
	            	// reset. For any other track, only the saved position that playTrack sends as
	            	// SEEK_TO is reset to 0.
	            	if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	            		audioService.syncPlaylist();
	            		audioService.setUserAction(true);
	            		audioService.seekTo(0);
		            	// Save the position
		        		if (audioCacheService != null) {
		            		String fromUri = playlist.getUri(position);
		            		audioCacheService.savePosition(fromUri, 0);
		            	}
		        		positionReset = true;
            		} else if (audioCacheService != null) {
	            		String fromUri = playlist.getUri(position);
	            		audioCacheService.savePosition(fromUri, 0);
	            		positionReset = true;
	            	} else {
	            		positionReset = false;
	            	}
            		// Rows are redrawn only when something was reset, so the rewind entries
            		// reflect the new position.
            		if (positionReset) {
	            		BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
	            		if (listAdapter != null) {
	            		    listAdapter.notifyDataSetChanged();
	            		}
            		}
            	}
		        break;
            }
            case 19: {
            	// User asked to delete the file from the cache
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(position);
	        		if (audioItem != null) {
	            		if (audioCacheService != null) {
	            			// The cache service deletes the file, either directly when bound or
	            			// through a DELETE intent; its DELETED broadcast then shows a toast if
	            			// the URI is in the playlist.
	            			audioCacheService.delete(audioItem.getUri());
	            		} else {
	    		        	Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	    		        	deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
	    		        	startService(deleteIntent);
	            		}
	        		}
            	}
		        break;
            }
            default:
            	return super.onContextItemSelected(item);
        }
        
        // Every handled group reports true, even when its guard made it do nothing.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // -1 means the theme index has not been looked up yet.
        if (themeIndex == -1) {
            themeIndex = UiHelper.getThemeIndex(this);    		
        }
        
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
        	boolean showHomeButton = false;
        	UiHelper.setupActionBar(bar, showHomeButton, styleResources.getDrawable(this, "button_grid"));
        	UiHelper.applyTheme(this, bar, themeIndex);
        }
        
        ListView listView = getListView();
        // The list's long-press menu is built by onCreateContextMenu.
        registerForContextMenu(listView);
        
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
        	// ARGB colour with alpha 0x7F (127 of 255): a roughly half-transparent dark grey
        	// overlay.
        	int overlayColor = 0x7F333333; 
        	frostingView.setBackgroundColor(overlayColor);
        }
        
        // Restore the activity's state from the previous instance
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending item lookup counts as restoring the track-info dialog, even if the dialog
            // was not yet showing.
            restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	// Puts the saved status text back into the title view.
            	setStatusText(statusText);
            }
            // A spinner that was pending before recreation is shown again once the menu item
            // exists.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // Reset on every creation; refreshListAdapter starts playback only when this flag is set.
        needsPlaylistLoad = false;
        // While the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so no new request is made.
        if (!Podcast3925_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3925_track_types, R.array.Podcast3925_track_files);
            if (playlistExpandable) {
            	needRefreshAction = true;
                // Passes a one-day age limit, or 0 while the track-info dialog is being restored;
                // the answer arrives at the playlist receiver.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 24 * 60 * 60 * 1000L : 0L); // 24 hours
            } else {
				PlaylistExpander expander = new PlaylistExpander(this);
				// Non-expandable playlists are built directly from the resource arrays, with no
				// manager round trip, and shown at once.
				playlist = expander
					.setFolder("Podcast3925/podcast_playlist_245542_236075_3925")
					.setTrackResources(this, R.array.Podcast3925_track_files, R.array.Podcast3925_track_titles, R.array.Podcast3925_track_descriptions, R.array.Podcast3925_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev236075.app245542.Podcast3925_Episode")
					.build();
				refreshListAdapter(listView);
            }
        } else {
            // After recreation these flags were restored from the saved state, so they are
            // computed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3925_track_types, R.array.Podcast3925_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Restores the spinner for an expansion that is still running.
            if (Podcast3925_PlaylistManager.isExpanding(this)) {
            	showRefreshProgress();
            }
        }
        // Make sure the volume control buttons are managing the media player volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);
        
        // Remember the current display rotation
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}        
    }

    /**
	 * Build the context menu for a long-pressed item in the list.
	 */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // info.position is the adapter position; listOffset turns it into the playlist index,
        // while the menu items keep the adapter position as their id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
    	if (playlist != null) {
	        if (playlist.isValidIndex(position)) {
	            AudioItem item = playlist.getItem(position);
	            if (item != null) {
	                menu.setHeaderTitle(item.getTitle());
	            } else {
	                menu.setHeaderTitle(R.string.audio_context_menu_title);    		
	            }
	
	    		// Without a bound cache service, only the share and track-info entries can be
	    		// added.
	    		if (audioCacheService != null) {
	
	    			// Remote items not yet ready in the cache get the download and stream set; all
	    			// other items, cached or local, get the play set.
	    			if (item != null
	    					&& item.isRemote()
	    					&& !item.isLocal()
	    					&& !audioCacheService.isReady(item.getUri()))
	    			{
	    				// Not in the cache: offer download and streaming
		            	if (downloadEnabled) {
		            		CacheStatus status = audioCacheService.getCacheStatus(item.getUri());
		            		// Download entries are hidden while the item is queued, downloading,
		            		// downloaded or playing; download-and-play is also hidden while it
		            		// streams.
		            		if (status != CacheStatus.QUEUED 
		            				&& status != CacheStatus.DOWNLOADING
		            				&& status != CacheStatus.DOWNLOADED
		            				&& status != CacheStatus.PLAYING)
		            		{
        		        		if (audioCacheService.getCacheStatus(item.getUri()) != CacheStatus.STREAMING) {
	    		        			menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
        		        		}
    		        			menu.add(12, info.position, 0, R.string.audio_context_menu_download);
		            		}
		            	}
		            	
		            	// Cancel appears only during an active download.
		            	if (audioCacheService.getCacheStatus(item.getUri()) == CacheStatus.DOWNLOADING) {
	    		        	menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
		            	}

		            	CacheStatus streamStatus = audioCacheService.getCacheStatus(item.getUri());
		            	// Streaming is offered unless the item is already streaming, downloading,
		            	// downloaded or playing.
		            	if (streamStatus != CacheStatus.STREAMING
		            			&& streamStatus != CacheStatus.DOWNLOADING
		            			&& streamStatus != CacheStatus.DOWNLOADED
		            			&& streamStatus != CacheStatus.PLAYING) {
        		        	menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
		            	}

		            	// The current track is one where the service holds this playlist's content
		            	// and the row is its current index.
		            	boolean isCurrentTrack = audioService != null
		            			&& playlist.isSameAs(audioService.getPlaylist())
		            			&& playlist.isCurrentIndex(position);
		            	if (isCurrentTrack && audioService.isPlaying()) {
        	    			menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
		            	}
		            	// Stop shows while the track plays or is paused, and rewind then needs a
		            	// service position past 0; for other tracks, rewind needs a saved position
		            	// past 0.
		            	if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
        	    			menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
        	            	if (audioService.getCurrentPosition() > 0) {
        	        			menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
        	            	}
		            	} else if (audioCacheService.getSavedPosition(item.getUri()) > 0) {
        	            	menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		            	}
					} else {
						boolean isCurrentTrack = audioService != null 
								&& playlist.isSameAs(audioService.getPlaylist()) 
								&& playlist.isCurrentIndex(position);
						// The state comes from the playlist, which syncServicePlaylist copies from
						// the service.
						PlayerState currentPlayerState = playlist.getPlayerState();
						// Play is hidden only for the current track while it is already playing.
						if (!isCurrentTrack || currentPlayerState != PlayerState.Playing) {
		    	        	menu.add(15, info.position, 0, R.string.audio_context_menu_play);
						}
						if (isCurrentTrack) {
							if (currentPlayerState == PlayerState.Playing
			    	        		|| currentPlayerState == PlayerState.Preparing) {
			    	        	menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
							}
			            	if (currentPlayerState != PlayerState.Stopped) {
		    		        	menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
			            	}
			            	if (audioService.getCurrentPosition() > 0) {
			        			menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
			            	}
				        } else if (audioCacheService.getSavedPosition(item.getUri()) > 0) {
        	            	menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	    		    	}
	
		        		// Delete appears only when the file is ready in the cache.
		        		if (item != null && audioCacheService.isReady(item.getUri())) {
	    	            	menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
						}
					}
	    		}
        	
		    	// Share and track info are both controlled by shareEnabled.
		    	if (shareEnabled) {
		    		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		    		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		    	}
	        }
       	}
    }

	@Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        switch(id) {
        	// Dialog 3 is the indeterminate wait shown while track metadata loads; cancelling it
        	// goes to Podcast3925CancelListener.
        	case 3: {
        		ProgressDialog fileDialog = new ProgressDialog(this);
        		dialog = fileDialog;
        		fileDialog.setMessage(getString(R.string.getting_track_info));
        		fileDialog.setIndeterminate(true);
        		fileDialog.setOnCancelListener(new Podcast3925CancelListener(this));
        		break;
        	}
        	case 2: {
           	 	LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept, so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	            AlertDialog metaDialog = new AlertDialog.Builder(this)
         		   .setTitle(R.string.track_info_dialog_title)
         		   .setView(trackInfoView)
	         		   .setPositiveButton(android.R.string.ok, new Podcast3925PlaybackDismissListener(this))
	         	   .setOnCancelListener(new Podcast3925PlaybackCancelListener(this))
	         	   .create();
	            dialog = metaDialog;
        		break;
        	}
        	
        	// Dialog 0 is the about dialog from AboutDialogFactory.
        	case 0: {
        		dialog = AboutDialogFactory.createDialog(this);
            	break;
        	}
        	default:
        		dialog = super.onCreateDialog(id);
        }
        
    	return dialog;
    }
    
    /** Create the options menu from the podcast list menu resource */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// The share action item stays only while shareMenuVisible is true, and that flag starts
		// false.
		if (shareMenuVisible) {
            // Locate MenuItem with ShareActionProvider
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
            	ShareActionProvider mShareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (mShareActionProvider != null) {
		            // The provider keeps its share history in this file and offers the text from
		            // buildShareIntent.
		            mShareActionProvider.setShareHistoryFileName("share_history.xml");
	            	Intent sharePlaylistDetailsIntent = buildShareIntent();
		            mShareActionProvider.setShareIntent(sharePlaylistDetailsIntent);
                }
            }
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		
		// The refresh item is kept only when needRefreshAction is set; holding the item lets
		// showRefreshProgress swap in the spinner.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
	        if (refreshInProgress) {
	        	// A spinner requested before the menu existed is shown now.
	        	showRefreshProgress();
	        }
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
    	
		AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService audioService = this.audioService;
        
       	// Cancels any metadata loader and drops the references to the item, the service and the
       	// album art view.
       	if (currentLoader != null) {
       		currentLoader.cancel(true);
       		currentLoader = null;
       	}
       	trackInfoItem = null;
       	this.audioService = null;
       	
       	if (albumArtView != null) {
        	albumArtView.setImageDrawable(null);
        	albumArtView.setBackgroundDrawable(null);
        	albumArtView = null;
       	}
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Adds listOffset to turn the row into a playlist index; negative results are ignored.
    	int trackIndex = position + listOffset;
        if (trackIndex >= 0) {

        	Intent intent = new Intent(this, Podcast3925_Episode.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.putExtra("TRACK_INDEX", trackIndex);
        	// Hand the playlist over to the single-track activity
    		Podcast3925_PlaylistManager.setCurrentPlaylist(playlist);
    		
        	// The episode activity starts only after the interstitial ad step, through
        	// StartActivityTask; the playlist reaches it through the manager's static current
        	// playlist.
        	AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        boolean handled = false;
    	switch (item.getItemId()) {
	    	// Repeat choices need a playlist and show no toast; unhandled items fall through to
	    	// UiHelper and then the superclass.
	    	case R.id.repeat_mode_off:
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.OFF, null);
	        		handled = true;
	        	}
	    		break;
	    	case R.id.repeat_mode_single:
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.ONE_TRACK, null);
	        		handled = true;
	        	}
	    		break;

	    	case R.id.repeat_mode_all:
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        		handled = true;
	        	}
	    		break;

	    	// Shuffle choices work without a playlist, since setShuffleMode checks both the
	    	// service and the playlist for null.
	    	case R.id.shuffle_mode_on: {
	    		ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
	    		setShuffleMode(shuffleMode, null);
	    		handled = true;
	    		break;
	    	}
	    	case R.id.shuffle_mode_off: {
	    		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	    		setShuffleMode(shuffleMode, null);
	    		handled = true;
	    		break;
	    	}
	    	case R.id.stop:
	        	if (audioService != null) {
	        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	        	}
	    		handled = true;
	    		break;
	    	case R.id.goto_current_track: {
	    		// Opens the episode screen for the current track only when the service plays this
	    		// playlist's content and an index is set; otherwise a toast says there is no
	    		// current track.
	    		boolean trackFound = false;
	    		int itemTrackIndex = -1;
	    		if (playlist != null && audioService != null) {
		        	boolean isAudioItemInPlaylist = playlist.isSameAs(audioService.getPlaylist());
		        	int currentTrackIndex = playlist.getCurrentIndex();
		        	if (isAudioItemInPlaylist && currentTrackIndex != -1) {
		        		itemTrackIndex = currentTrackIndex;
		        		Intent intent = new Intent(this, Podcast3925_Episode.class);
		        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		intent.putExtra("TRACK_INDEX", itemTrackIndex);
		        		// Hand the playlist over to the single-track activity
		        		Podcast3925_PlaylistManager.setCurrentPlaylist(playlist);
		        		startActivity(intent);
		        		trackFound = true;
		        	}
	    		}
	    		if (!trackFound) {
		        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    		}
	    		handled = true;
	    		break;
	    	}
	    	case R.id.refresh:
	    		// The list position is saved first, so refreshListAdapter can return to it after
	    		// the expanded playlist arrives.
	    		savePlaybackState();
	    		expandPlaylist();
	    		handled = true;
	    		break;
	    		
	    	case R.id.preferences:
	    		Intent intent = new Intent(this, PodcastPreferences.class);
	    		startActivity(intent);
	    		handled = true;
	    		break;
	    		
	    	case R.id.share: {
	    		Intent nowPlayingIntent = buildShareIntent();
	    		startActivity(nowPlayingIntent);
	    		handled = true;
	    		break;
	    	}
	    	default:
	    		break;
        }
    	return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
		AdManager.onActivityPaused(this);
        super.onPause();
    	// Saving on every pause keeps the list position and playback state for refreshListAdapter
    	// on the next start.
    	savePlaybackState();
    	// Cleared here; onRetainNonConfigurationInstance sets it during a configuration change.
    	retainingConfig = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	
    	super.onPrepareDialog(id, dialog);
    	// Dialog 2 is filled from the trackInfo fields. Each field's heading, divider and text are
    	// shown together when it has text and hidden together when it is null or empty.
    	if (id == 2) {
	    	
			if (showingTrackInfo && trackInfoView != null) {
	    		TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
	    		if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
				        titleTextView.setText(trackInfoTitle);
					} else {
				        // A missing title shows a placeholder instead of hiding the line.
				        titleTextView.setText(getString(R.string.track_has_no_title));
					}
	    		}
	    		
	    		View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
	    		View artistLineView = trackInfoView.findViewById(R.id.artist_line);
	    		TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
		    		if (artistTextView != null) {
	        			artistTextView.setText(trackInfoArtist);
	        			artistTextView.setVisibility(View.VISIBLE);
		    		}
	    		} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
		    		if (artistTextView != null) {
		    			artistTextView.setVisibility(View.GONE);
		    		}
	    		}

	    		View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
	    		View albumLineView = trackInfoView.findViewById(R.id.album_line);
	    		TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
		    		if (albumTextView != null) {
	    				albumTextView.setText(trackInfoAlbum);
	    				albumTextView.setVisibility(View.VISIBLE);
		    		}
	    		} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
		    		if (albumTextView != null) {
		    			albumTextView.setVisibility(View.GONE);
		    		}
	    		}

	    		View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
	    		View yearLineView = trackInfoView.findViewById(R.id.year_line);
	    		TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
		    		if (yearTextView != null) {
			        	yearTextView.setText(trackInfoYear);
			        	yearTextView.setVisibility(View.VISIBLE);
		    		}
	    		} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
		    		if (yearTextView != null) {
		    			yearTextView.setVisibility(View.GONE);
		    		}
	    		}

	    		View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
	    		View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
	    		TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
		    		if (shoutcastTextView != null) {
		        		shoutcastTextView.setText(trackInfoShoutcast);
		    			shoutcastTextView.setVisibility(View.VISIBLE);
		    		}
	    		} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
		    		if (shoutcastTextView != null) {
		    			shoutcastTextView.setVisibility(View.GONE);
		    		}
	    		}

	    		View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
	    		View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
	    		TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
		    		if (descriptionTextView != null) {
		    			descriptionTextView.setText(trackInfoDescription);
		    			descriptionTextView.setVisibility(View.VISIBLE);
		    			ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		    	        if (scroller != null) {
		    	        	// Posted to the scroll view, so it runs in a later pass of the UI
		    	        	// thread after the description text is set.
		    	        	scroller.post(new Podcast3925ScrollRunnable(this, scroller));
		    	        }
		    		}
	    		} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
		    		if (descriptionTextView != null) {
		    			descriptionTextView.setVisibility(View.GONE);
		    		}
	    		}
			}
			
    	} else if (id == 3) {
    		
    		// Dialog 3 starts the lookup for trackInfoItem: live streams read stream metadata,
    		// assets are opened from the app's assets, and other items are loaded as files. Each
    		// loader becomes currentLoader, so onDestroy can cancel it.
    		AudioItem item = trackInfoItem;
    		if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// It's a live stream: read the stream's meta-data
					trackInfoItem = item;

	   			    PodcastMetadataListener listener = new PodcastMetadataListener(this, item);
					LiveStreamInfoTask loader = new LiveStreamInfoTask(listener);
	       			currentLoader = loader;
	       	        loader.execute(item.getUri());
				} else {
					trackInfoItem = item;
					Podcast3925TrackInfoListener listener = new Podcast3925TrackInfoListener(this, item);
					if (item.isAsset()) {
						MetadataTask loader = new MetadataTask(listener);
						currentLoader = loader;
				        try {
				    		String assetFilePath = item.getUri();
				    		String rootFolder = (playlist != null) ? playlist.getFolder() : null;
				    		if (rootFolder != null && !"".equals(rootFolder)) {
				    			// Example: folder F and URI a.mp3 give the asset path F/a.mp3; a
				    			// null or empty folder uses the URI as it is.
				    			assetFilePath = rootFolder + '/' + assetFilePath;
				    		}
					    	loader.execute(getAssets().openFd(assetFilePath));
	            		} catch (IOException e) {
	            			// If the asset cannot be opened, the loader and item are dropped and
	            			// Podcast3925TrackInfoUpdater is posted to the handler instead.
	            			e.printStackTrace();
	       					currentLoader = null;
	       					trackInfoItem = null;
	       					if (handler != null) {
	       						handler.post(new Podcast3925TrackInfoUpdater(this, item));
	       					}
	            		}
			    	} else {
				       	FileLoadTask loader = new FileLoadTask(listener);
			       		currentLoader = loader;
			       		loader.execute(item.getUri());
			    	}
				}
    		} else {
   				// With no item to look up, nothing is loaded and a toast runnable is posted.
   				if (handler != null) {
   					handler.post(new Podcast3925UnableToGetTrackInfoToast(this));
   				}
    		}
    	}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
    	if (gotoCurrentTrack != null) {
	    	if (playlist != null && audioService != null) {
	        	// Uses the same test as the goto_current_track handler, so the item is visible
	        	// only when that handler can open a track.
	        	boolean isAudioItemInPlaylist = playlist.isSameAs(audioService.getPlaylist());
	        	int currentTrackIndex = playlist.getCurrentIndex();
	        	gotoCurrentTrack.setVisible(isAudioItemInPlaylist && currentTrackIndex != -1);
	    	} else {
	    		gotoCurrentTrack.setVisible(false);
	    	}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            // Continues from the status the manager stored: EXPANDED runs the expansion again,
            // SAVED reloads with a one-day age limit, and other statuses do nothing.
            PlaylistStatus playlistStatus = Podcast3925_PlaylistManager.readStatus(this);
	        if (playlistStatus == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        } else if (playlistStatus == PlaylistStatus.SAVED) {
	            loadPlaylist(24 * 60 * 60 * 1000L);
	        }
	    }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which restores the list view and drops the reference, so later
        // resumes do not jump back.
        listState = savedInstanceState.getParcelable("listState");
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
		}
		
		AdManager.onActivityResumed(this);
	}
    
    /** Remember that the activity is being recreated for a configuration change */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Marks a configuration change; onPause resets the flag.
    	retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Also kept in listState for onResume.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the track-info dialog shows; otherwise onCreate
        // reads the default of 0.
        if (showingTrackInfo && trackInfoView != null) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null)  {
        		trackInfoScrollY = scrollView.getScrollY();
	            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	        }
        }
        
        String tempString = trackInfoTitle;
        outState.putString("TrackInfoTitle", tempString);
        tempString = trackInfoAlbum;
        outState.putString("TrackInfoAlbum", tempString);
        tempString = trackInfoArtist;
        outState.putString("TrackInfoArtist", tempString);
        tempString = trackInfoYear;
        outState.putString("TrackInfoYear", tempString);
        tempString = trackInfoShoutcast;
        outState.putString("TrackInfoShoutcast", tempString);
        tempString = trackInfoDescription;
        outState.putString("TrackInfoDescription", tempString);
        
        // These keys mirror the ones onCreate reads back.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }

    /** Bind to the services and register the broadcast receivers */
    @Override
    protected void onStart() {
    	
		super.onStart();
		AdManager.onActivityStarted(this);

	    UiHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);   
        // The player type preference is read again on every start.
        this.playerType = PodcastPreferences.getPlayerType(this);
        
        // Binds the playback service unless it is already bound or binding.
        startAudioService();
        
        // now start the download cache service
        if (!(audioCacheBound || audioCacheBinding)) {
        	// Same guard as startAudioService: the binding flag prevents a second bind before the
        	// connection reports back.
        	audioCacheBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(serviceIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Create the cache service receiver if needed
        if (audioCacheReceiver == null) {
	        // Each receiver is created and registered only if absent; onStop unregisters it and
	        // sets it to null, so each start registers it once.
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
	        // CATEGORY_DEFAULT is added, so broadcasts sent with that category still match the
	        // filter.
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);   
	        audioCacheReceiver = new Podcast3925$AudioCacheServiceReceiver(this);
	        if (audioCacheReceiver != null) {
	        	registerReceiver(audioCacheReceiver, intentFilter);
	        }
        }

        // Create the audio/playback service receiver if needed
		if (audioServiceReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);   
	        audioServiceReceiver = new Podcast3925$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, intentFilter);
	        }
		}
        
        // Create the ringtone changed receiver if needed
		if (ringtoneReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Podcast3925$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	        	registerReceiver(ringtoneReceiver, intentFilter);
	        }
		}

		// Create the playlist change receiver if needed
		if (playlistReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new Podcast3925$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) {
	        	registerReceiver(playlistReceiver, intentFilter);
	        }
		}
    }

	/** Save the playlist if needed, unbind from the services and unregister the receivers */
    @Override
    protected void onStop() {
        super.onStop();
        
        // For expandable playlists the playlist is saved, except while the manager is saving or
        // expanding.
        if (playlistExpandable) {
	        if (!Podcast3925_PlaylistManager.isSavingOrExpanding(this)) {
	            savePlaylist();
	        }
        }

        // Cancelled and dropped, so a later LOADED broadcast starts a new task.
        if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
        
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        
        PlaylistAdapter adapter = ((PlaylistAdapter)getListAdapter());
        if (adapter != null) {
            // The adapter loses its cache reference before the cache service is unbound.
            adapter.setAudioCache((AudioCache)null);
        }
        
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }
        
        // While stopped, the activity receives none of these broadcasts; onStart registers new
        // receivers.
        if (audioCacheReceiver != null) {
        	unregisterReceiver(audioCacheReceiver);
        	audioCacheReceiver = null;
        }
        
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        
        if (ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
        
		// The cached views are dropped, so setStatusText looks the title view up again.
		trackTitleView = null;
		seekBar = null;
		
		// Clears any visible or pending spinner.
		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    	AudioService audioService = this.audioService;
    }
}
