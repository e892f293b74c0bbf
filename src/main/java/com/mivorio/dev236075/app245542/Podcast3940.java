/*
 * Shows a podcast episode list and drives playback, downloads, ringtone setting and track info for
 * it. The list is built straight from string-array resources, or, when those are expandable, from
 * the playlist manager service, which loads a cached JSON file or expands afresh and answers
 * through Podcast3940$PlaylistManagerReceiver. onStart binds the audio and cache services and
 * registers four receivers; onStop saves, unbinds and unregisters, so service fields can be null
 * at any time and each use checks them. Package-visible fields and the static accessors at the end
 * are the state shared with receivers, dialog listeners and tasks.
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

public class Podcast3940 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * True when the track resources need expanding through the playlist manager. It decides
	 * whether onCreate loads through the service, whether onRestart reloads, and whether onStop
	 * saves.
	 */
	private boolean playlistExpandable;
	/**
	 * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
	 * replays it, and it survives recreation through the bundle.
	 */
	private boolean refreshInProgress;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and it stays null when
	 * needRefreshAction is false.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * ListView state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * When true, the next restoreListState call that has both a playlist and a bound service
	 * starts track 0 if the player is stopped, or paused on another playlist. onCreate resets it
	 * to false.
	 */
	boolean pendingListRestore;
	/**
	 * Posts the reset and error tasks from onPrepareDialog, so they run after the dialog
	 * preparation returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * The list on screen; null until building, loading or expansion finishes. The playlist
	 * receiver replaces it directly.
	 */
	Playlist playlist;
	AudioCache audioCache;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private static ThemeHelper styleHelper = new ThemeHelper();
	/**
	 * -1 means not resolved yet; onCreate then asks UiHelper once.
	 */
	int themeIndex = -1;
	private static boolean showCacheActions = true;
	/**
	 * One toast is reused for shuffle and repeat messages, so quick taps replace the text instead
	 * of queueing new toasts.
	 */
	private Toast toast = null;
	boolean autoPlayEnabled = false;
	/**
	 * Gate the context menu actions. Ringtone, notification and alarm run only when their flag is
	 * true. Share and info are added only with shareMenuEnabled. The share action provider is used
	 * only with shareOptionEnabled, otherwise the share item is removed.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareOptionEnabled = false;
	/**
	 * Display rotation taken at the end of onCreate; stays -1 if no display is returned.
	 */
	private int lastRotation = -1;

	/**
	 * Keys written in onSaveInstanceState and read in onCreate, except BUNDLE_LIST_STATE, which
	 * onRestoreInstanceState reads.
	 */
	private static final String BUNDLE_LIST_STATE = "listState";
	private static final String BUNDLE_TRACK_INFO_ITEM = "GettingTrackInfo";
    private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String BUNDLE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String BUNDLE_STATUS_TEXT = "StatusText";
	private static final String BUNDLE_REFRESH_IN_PROGRESS = "StartProgressWhenActionReady";
	private static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String BUNDLE_IS_EXPANDABLE = "PlaylistIsExpandable";
    
    /**
     * Used as context menu group IDs. The item ID holds the list position, which
     * onContextItemSelected turns into a playlist index by adding playlistOffset.
     */
    private static final int MENU_ITEM_SET_RINGTONE = 1;
    private static final int MENU_ITEM_SET_NOTIFICATION = 2;
    private static final int MENU_ITEM_SET_ALARM = 3;
    private static final int MENU_ITEM_SHARE_TRACK = 4;
    private static final int MENU_ITEM_GET_INFO = 6;
	private static final int MENU_ITEM_DOWNLOAD_AND_STREAM = 11;
	private static final int MENU_ITEM_DOWNLOAD = 12;
	private static final int MENU_ITEM_CANCEL = 13;
	private static final int MENU_ITEM_STREAM = 14;
	private static final int MENU_ITEM_PLAY = 15;
	private static final int MENU_ITEM_PAUSE = 16;
	private static final int MENU_ITEM_STOP = 17;
	private static final int MENU_ITEM_REWIND = 18;
	private static final int MENU_ITEM_DELETE = 19;

	/**
	 * showDialog IDs. Showing DIALOG_LOADING_TRACK_INFO starts the metadata task in
	 * onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING_TRACK_INFO = 3;
	
	/**
	 * Last text given to showTrackTitle. It is saved in the bundle and shown again by onCreate.
	 */
	private String statusText;
	private View trackInfoView;
	/**
	 * The running metadata task, cancelled in onDestroy. The trackInfo strings below are what
	 * onPrepareDialog shows, and they are kept across recreation.
	 */
	PodcastMetadataTask2 trackInfoTask;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/**
	 * True when the refresh action is wanted, which is whenever the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Private and never assigned in this class, so it stays 0 and list positions equal playlist
	 * indexes.
	 */
	private int playlistOffset;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Each bound flag pairs with a binding flag. The binding flag marks a bindService call whose
	 * connection has not reported yet, so start calls do not bind twice.
	 */
	boolean serviceBound = false;
	boolean cacheServiceBound;
	PodcastCacheSyncTask loadCacheTask;
	private boolean cacheServiceBinding;
	private boolean serviceBinding = false;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;

	private ImageView backgroundFrosting;
	
	/**
	 * Each receiver is created and registered in onStart, then unregistered and nulled in onStop;
	 * null means not registered.
	 */
	private Podcast3940$AudioServiceReceiver audioReceiver;
	private Podcast3940$AudioCacheServiceReceiver cacheReceiver;
	private Podcast3940$SetRingtoneReceiver ringtoneReceiver;
	private Podcast3940$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Refreshed from preferences in every onStart.
	 */
	private PlayMode playbackSource = PlayMode.STREAM;

    /**
     * Connection to the {@link AudioService} that plays the playlist.
     */
    private ServiceConnection playerConnection = new PodcastAudioServiceConnection4(this);

    /**
     * Connection to the {@link AudioCacheService} that downloads audio and reports its cached status.
     */
    private ServiceConnection cacheConnection = new PodcastCacheServiceConnection6(this);

    private ProgressTicker2 progressTicker = new ProgressTicker2(new PodcastBlinkTask3(this));
    Runnable refreshRunnable = new PodcastProgressUpdater3(this);

    /**
     * Build a "listening to" description of the track.
     * 
     * @param item The {@link AudioItem}
     * @return A description in a format like... Trackname (Album, Artist, Date) Location
     */
    private String buildTrackDescription(AudioItem item) {
    	// Stays empty for a null item, giving the listening_to text with an empty argument.
    	String status = "";
    	if (item != null) {
    		String itemTitle = item.getTitle();
    		// Without a title, the URI alone is used; if the URI is empty too, status stays empty.
    		if(itemTitle == null || itemTitle.length() <= 0) {
    			itemTitle = item.getUri();
    			if (itemTitle != null && itemTitle.length() > 0) {
    				status = item.getUri();
    			}
    		}
    		else {
    			String album = item.getAlbum();
    			String artist = item.getArtist();
    			String year = item.getYear();
    			
    			boolean hasAlbum = album != null && album.length() > 0;
    			boolean hasArtist = artist != null && artist.length() > 0;
    			boolean hasYear = year != null && year.length() > 0;
    			
    			// The bracket holds album, artist and date in that order, each only when
    			// non-empty. Example: title Ep 1, artist A, no album, and a year gives "Ep 1 (A,
    			// <date>) " followed by the URI.
    			if(hasAlbum || hasArtist || hasYear) {
    				itemTitle += " (";
    				
    				if (hasAlbum) {
    					itemTitle += album;
    					if (hasArtist) {
        					itemTitle += ", " + artist;    						
    					}
    					if (hasYear) {
    						// The year text goes through DateParser and is shown as an abbreviated
    						// date, not as the raw string.
    						Date date = DateParser.parse(year);
    						itemTitle += ", " + DateUtils.formatDateTime(this,
    		    					date.getTime(),
    		    					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);    						
    					}
    				} else if (hasArtist) {
    					itemTitle += artist;
    					if (hasYear) {
    						Date date = DateParser.parse(year);
    						itemTitle += ", " + DateUtils.formatDateTime(this,
    		    					date.getTime(),
    		    					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);    						
    					}
    				} else if (hasYear) {
    					Date date = DateParser.parse(year);
    					itemTitle += DateUtils.formatDateTime(this,
    	    					date.getTime(),
    	    					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    				}
    				
    				itemTitle += ")";
    			}
    			
    			// The title is non-empty on this path, so a space always separates it from the
    			// URI.
    			if(itemTitle.length() > 0) {
    				itemTitle += " ";
    			}
    			status += itemTitle + item.getUri();
    		}
    	}
    	
    	status = getString(R.string.listening_to, status);
    	return status;
    }
    
    /**
     * Set a track as a ringtone, notification or alarm sound for the device.
     * 
     * @param index The track index from the context menu.
     */
    private void setAsRingtone(int index, int ringtoneType) {
		// The ringtone service needs external storage. Without a mounted volume nothing is sent,
		// and the toast names the requested type.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(
					this, 
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), 
					Toast.LENGTH_LONG)
				.show();
		} else if (playlist != null) {
			AudioItem ringtone = null;
			// Out-of-range indexes leave ringtone null and end in the could-not-get-item toast.
			if (playlist.isValidIndex(index)) {
				ringtone = playlist.getItem(index);
			}

			if (ringtone != null) {
				if (ringtone.getTrackType().isLiveStream()) {
					Toast.makeText(
							this, 
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), 
							Toast.LENGTH_LONG)
						.show();
				} else {
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// Stays true when no TelephonyManager is returned. So only a device reporting
					// PHONE_TYPE_NONE is refused, and only for TYPE_RINGTONE; notification and
					// alarm sounds still go through.
					boolean canMakePhoneCalls = true;
					if (telephonyManager != null) {
						canMakePhoneCalls = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
					}
					if (!canMakePhoneCalls && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
					    // The work goes to SetRingtoneService with the item, the playlist folder
					    // and the type. Its outcome comes back as broadcasts to
					    // SetRingtoneReceiver.
					    Intent intent = new Intent(this, SetRingtoneService.class);
					    intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", ringtone);
					    intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					    intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					    
					    startService(intent);
					}
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
    }

    /**
     * Load the playlist from a local cache.
     * @param millisInPast Ignore the cache if it is older than millisInPast.
     */
    private void loadPlaylist(long millisInPast) {
		// The manager answers asynchronously with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
		// the playlist receiver handles. Save and expand use the same file name.
		Intent loadIntent = new Intent(
				"com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.action.LOAD",
				null,
				this,
				Podcast3940_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3940_playlist.json");
		loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", millisInPast);
		startService(loadIntent);
    }

    /**
     * Attach the playlist to the list adapter and restore the saved scroll position.
     * @param listView Podcast3940's {@link ListView} instance.
     */
    void restoreListState(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter around the playlist and cache service. Later
			// calls swap in the current playlist, keeping the old cache service when none is
			// bound.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3940);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}
			
			// Scroll position written by saveListState under listIndex and listTop; both default
			// to 0, the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				ListView list = getListView();
				list.setSelectionFromTop(index, top);
			}

			// Auto-play fires once: a stopped player, or one paused on another playlist, starts
			// track 0. The flag is cleared only inside this branch, so it waits until both a
			// playlist and a bound service exist.
			if (pendingListRestore && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(0);
				}
				pendingListRestore = false;
			}
		}
    }

    /**
     * Set the current repeat mode.
     * @param repeatMode The new {@link RepeatMode}.
     * @param toastText An optional {@link Toast} to display to the user.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		// Applied to the service and the playlist separately, because either may be missing.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Stored as REPEAT_MODE in the SoundBoardActivity preference file. The repeat indicator
		// click reads it there to pick the next mode.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0 && toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
    }

    /**
     * Unlike repeat mode, shuffle mode is not written to preferences. getShuffleMode reads it back
     * from the playlist or service instead.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String toastText) {
		if (audioService != null) {
			audioService.setShuffleMode(shuffleMode);
		}
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}

		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(toastText);
			toast.show();
		}
    }

    /**
     * Show the status text in the track title view.
     * @param status The new status text.
     */
    void showTrackTitle(String status) {
    	// Kept even when the view is missing, so onSaveInstanceState can store it.
    	statusText = status;
    	// Looked up lazily, because playTrack and onStop drop the cached view.
    	if(trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	
    	if (trackTitleView != null) {
    		trackTitleView.setText(status);
    	}
    }

    boolean isFileCached(String uri) {
    	// False when the cache service is unbound or the URI is null or empty; otherwise checks
    	// whether the service's cache path exists on disk.
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getCachePath(uri)).exists();
    }
    
    /**
     * Start playing the given track through the {@link AudioService}.
     * @param index The index in the current playlist.
     */
    final void playTrack(int index) {
		// The index goes on the playlist first, so the adapter and the service see the new current
		// track.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// Reads the item through the adapter, so the list adapter must already be set;
		// restoreListState creates it.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
    	// Without a bound service nothing plays, but the playlist index change above stays.
    	if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);
    		audioService.refresh();
    		audioService.setActive(true);
    		
    		// The play action and service class come from the bound service itself.
    		Intent msgIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		msgIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);

			// If there is a cached copy of the file, try to resume from the right position
			if(audioCacheService != null) {
				int savedPosition = audioCacheService.getSavedPosition(item.getUri());
				// A negative saved position means none is stored, so SEEK_TO is added only for 0
				// and up.
				if(savedPosition >= 0) {
					msgIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", savedPosition);
				}
			}

    		startService(msgIntent);
    		
			// Dropped so the next showTrackTitle looks the view up again.
			trackTitleView = null;
    		// Binding after startService, with serviceBinding set, keeps startAudioService from
    		// binding again while this connection is pending.
    		if(!serviceBound) {
    			serviceBinding = true;
    			bindService(msgIntent, playerConnection, BIND_AUTO_CREATE);	
    		}
    	}
    }

    /**
     * Hand a newly loaded playlist to the {@link AudioService}, keeping the current track where possible.
     */
    void updateServicePlaylist(Playlist candidate) {
		// Hands a new playlist object to the service while keeping playback continuity. If the
		// service has no playlist, the candidate is simply set and refreshed.
		if (audioService != null && candidate != null) {
			Playlist previous = audioService.getPlaylist();
			if (previous != null) {
				Playlist.getDefault();
				// When the service already holds the activity's playlist, only the player state is
				// copied. Otherwise the candidate must match the service's list, or the service is
				// left unchanged.
				if (!previous.sameAs(playlist)) {
					if (!previous.matches(candidate)) {
						return;
					}
					// The old index is reused when it still names the service's current item.
					// Otherwise the item is looked up in the candidate by object, then by URI.
					// Example: old index -1 while the service plays item X, and X sits at 5 in the
					// candidate, so 5 is used.
					int candidateIndex = previous.getCurrentIndex();
					if (candidateIndex == -1 || !AudioItem.isSameTrack(
							previous.getItem(candidateIndex),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							candidateIndex = candidate.indexOf(currentItem);
							if (candidateIndex == -1) {
								candidateIndex = candidate.indexOf(currentItem.getUri());
							}
						} else {
							candidateIndex = -1;
						}
					}

					// A -1 or out-of-range result leaves the candidate's own current index.
					if (candidate.isValidIndex(candidateIndex)) {
						candidate.setCurrentIndex(candidateIndex);
					}
				}
				// The candidate takes the service's player state, so rows show playing or paused
				// to match the service.
				candidate.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(candidate);
			audioService.refresh();
		}
    }
    
    /**
     * Maps the three RingtoneManager types to display strings. Any other value throws
     * IllegalArgumentException, so callers pass only those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
    	String ringtoneTypeName;
    	switch(ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		ringtoneTypeName = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		ringtoneTypeName = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		ringtoneTypeName = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return ringtoneTypeName;
    }

    /**
     * Builds the playlist with the expander but without track resources, publishes it as the
     * manager's current playlist, and sends the four array resource IDs so the manager fills it
     * and saves it to the JSON file. The answer arrives as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Podcast3940_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
			.setName("Podcast3940/podcast_playlist_245542_236075_3940")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev236075.app245542.Podcast3940_Episode")
			.build();
		
		// If build returns null, the current playlist stays and is rebound through
		// restoreListState.
		if(playlist != null) {
			Podcast3940_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast3940_track_files);
			expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast3940_track_titles);
			expandIntent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast3940_track_descriptions);
			expandIntent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast3940_track_types);
			expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3940_playlist.json");
			expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner shows now, or is deferred until the refresh item exists.
			// hideRefreshProgress clears it on PLAYLIST_EXPANDED or ERROR_EXPANDING.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
    }

    /**
     * Order of precedence: the activity's playlist, then the bound service, then SEQUENTIAL when
     * neither exists.
     */
    final ShuffleMode getShuffleMode() {
    	ShuffleMode shuffleMode = null;
    	if (shuffleMode == null) {
    		if (playlist != null) {
    			shuffleMode = playlist.getShuffleMode();
    		} else if (audioService != null) {
    			shuffleMode = audioService.getShuffleMode();
    		} else {
    			shuffleMode = ShuffleMode.SEQUENTIAL;
    		}
    	}
    	return shuffleMode;
    }

    /**
     * Stores the first visible row and its pixel offset so restoreListState can scroll back.
     * Example: row 7 scrolled 40px under the top gives listIndex 7 and listTop -40.
     */
    private void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// With no child rows, as in an empty list, the offset saved is 0.
		int top = view == null ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);
				// The player state name and current track are stored too whenever a playlist
				// exists.
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
    }

    /**
     * True only when the service is bound and its playlist matches the shown one. The receivers
     * and the prev and next buttons use it to choose between driving the service and moving the
     * local index.
     */
    final boolean isPlayingPlaylist() {
    	boolean isPlayingPlaylist = false;
    	if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
    		isPlayingPlaylist = true;
    	}
    	return isPlayingPlaylist;
    }

    /**
     * Prefers the service's now-playing text and current URI, then the playlist's current item,
     * then the app title. The result is a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
    	String statusMessage = "";
		if(audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title, leaving only the URI.
			if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				statusMessage = getString(R.string.listening_to, title);
			}
			
			AudioItem nowPlaying = audioService.getCurrentItem();
			if(nowPlaying != null) {
				if(statusMessage.length() > 0) {
					statusMessage += " ";
				}
				statusMessage += nowPlaying.getUri();
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem nowPlaying = playlist.getCurrentItem();
			statusMessage = buildTrackDescription(nowPlaying);
		}
		
		if(statusMessage.length() == 0) {
			statusMessage = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeIndex));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, statusMessage);
		return intent;
    }

    /**
     * refreshInProgress only records a request that could not be shown yet; it is cleared once the
     * action view is set.
     */
    private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else {
			// Don't show progress until the menu item is ready
			refreshInProgress = true;
		}
    }

    /**
     * Also clears the pending flag, so a menu created later shows no spinner.
     */
    final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

    final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.action.SAVE",
				null,
				this,
				Podcast3940_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3940_playlist.json");
		// The manager takes the playlist from its static current playlist, so this is set before
		// the SAVE intent goes out.
		Podcast3940_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
    }

    final void startAudioService() {
    	// Guarded by both flags, so repeated calls from onStart and the cache receiver do not
    	// stack bindings.
    	if(!serviceBound && !serviceBinding) {
    		serviceBinding = true;
    		Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
    		serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
    		bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);			
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed()
    {
    	// AdManager is told before the back press finishes the activity.
    	AdManager.onActivitySaved(this);
    	super.onBackPressed();
    }
	
	@Override
	public void onClick(View view) {
		if(view != null) {
			int viewId = view.getId();
			// Plays the playlist's current index, or 0 without a playlist, after handing the
			// service this playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
		    		audioService.refresh();
					Intent msgIntent = new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
					msgIntent.putExtra(
							"com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					msgIntent.putExtra(
							"com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
							2);
					startService(msgIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent msgIntent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
					startService(msgIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent msgIntent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(msgIntent);
				}
			} else if (viewId == R.id.prev) {
				// Goes to the service only when it plays this playlist. Otherwise only the local
				// current index moves and the rows redraw, with no playback started.
				if(isPlayingPlaylist()) {
					Intent msgIntent = new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass());
					startService(msgIntent);
				} else if(playlist != null) {
					// Move to the previous track in the list
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if(isPlayingPlaylist()) {
					Intent msgIntent = new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass());
					startService(msgIntent);
				} else if(playlist != null) {
					// Move to the next track in the list
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				String statusText = null;
				
				// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL counts as
				// on and turns shuffle off.
				ShuffleMode shuffleMode = getShuffleMode();
				if(shuffleMode == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					statusText = getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					statusText = getString(R.string.audio_shuffle_is_off);
				}
				setShuffleMode(shuffleMode, statusText);
			} else if (viewId == R.id.indicator_repeat_box) {
				// The next mode comes from preferences, not from the playlist, and cycles OFF,
				// ONE_TRACK, ALL_TRACKS, OFF. A missing value counts as OFF; an unknown stored
				// name makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The group ID picks the action and the item ID is the list position. Example: a
		// long-press on row 4 with offset 0 acts on playlist index 4.
		boolean processed = false;
		int menuIndex = item.getItemId();
		if (menuIndex != -1) {
			menuIndex += playlistOffset;
			switch (item.getGroupId()) {
			case MENU_ITEM_SET_RINGTONE:
				// Gated actions still count as processed when their flag is off, so the click is
				// consumed without any effect.
				processed = true;
				if(ringtoneMenuEnabled) {
					setAsRingtone(menuIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_ITEM_SET_NOTIFICATION:
				processed = true;
				if(notificationMenuEnabled) {
					setAsRingtone(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_ITEM_SET_ALARM:
				processed = true;
				if(alarmMenuEnabled) {
					setAsRingtone(menuIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_ITEM_SHARE_TRACK:
				processed = true;
				if(shareMenuEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem share = playlist.getItem(menuIndex);
						if (share != null) {
							String statusMessage = buildTrackDescription(share);
							if(statusMessage.length() == 0) {
								statusMessage = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeIndex));
							}
							
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, statusMessage);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case MENU_ITEM_GET_INFO:
				processed = true;
				
				// Display track information
				if (playlist != null) {
					AudioItem info = playlist.getItem(menuIndex);
					if (info != null) {
						info.getTrackType().isLiveStream();
						trackInfoItem = info;
						// The loading dialog's onPrepareDialog starts the metadata task for
						// trackInfoItem.
						showDialog(DIALOG_LOADING_TRACK_INFO);
					}
				}
				break;
			case MENU_ITEM_DOWNLOAD_AND_STREAM:
				processed = true;
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(menuIndex);
					if(audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
						if(audioCacheService != null) {
							// With a bound cache service the call goes direct. Otherwise the same
							// request goes as a DOWNLOAD intent with AUTOPLAY true, and the cache
							// receiver starts playback only when the finished broadcast carries
							// AUTOPLAY true. Plain download sends false.
							audioCacheService.download(audioItem.getUri(), false, true);
						}
						else {
							Intent downloadIntent = new Intent(
									"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.mivorio.dev236075.app245542.extra.FROM_URI",
									audioItem.getUri());
							downloadIntent.putExtra(
									"com.mivorio.dev236075.app245542.extra.AUTOPLAY",
									true);

							startService(downloadIntent);
						}
					}
				}
				break;
			case MENU_ITEM_DOWNLOAD:
				processed = true;
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(menuIndex);
					if(audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
						if(audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						}
						else {
							Intent downloadIntent = new Intent(
									"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.mivorio.dev236075.app245542.extra.FROM_URI",
									audioItem.getUri());
							downloadIntent.putExtra(
									"com.mivorio.dev236075.app245542.extra.AUTOPLAY",
									false);

							startService(downloadIntent);
						}
					}
				}
				break;
			case MENU_ITEM_CANCEL:
				processed = true;
				// Cancelling needs the bound service; there is no intent fallback.
				if(playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(menuIndex);
					if(audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case MENU_ITEM_STREAM:
				processed = true;
				// Stream and play both go through playTrack, which resumes from a saved cache
				// position when there is one.
				playTrack(menuIndex);
				break;
			case MENU_ITEM_PLAY:
				processed = true;
				playTrack(menuIndex);
				break;
			case MENU_ITEM_PAUSE:
				processed = true;
				// Check to make sure that the service is connected, and that we're playing the selected track
				if (audioService != null && playlist != null
						&& (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex))) {
					// Pause the service
		    		audioService.refresh();
		    		audioService.setActive(true);
					Intent msgIntent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
					startService(msgIntent);
				}
				break;
			case MENU_ITEM_STOP:
				processed = true;
				// Check to make sure that the service is connected, and that we're playing the selected track
				if (audioService != null && playlist != null
						&& (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex))) {
					// Stop the service
		    		audioService.refresh();
		    		audioService.setActive(true);
					Intent msgIntent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(msgIntent);
				}
				break;
			case MENU_ITEM_REWIND:
				processed = true;
				if (audioService != null && playlist != null) {
					boolean redisplay = false;
					// Rewinding the playing track seeks the service to 0 and clears its saved
					// position. Any other row only clears the saved position, which needs the
					// cache service.
					if (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(menuIndex)) {
						// The selected track is the current one, so rewind it in the service
			    		audioService.refresh();
			    		audioService.setActive(true);
			    		audioService.seekTo(0);

						if(audioCacheService != null) {
							audioCacheService.setSavedPosition(playlist.getUri(menuIndex), 0);
						}
						redisplay = true;
					}
					else if(audioCacheService != null) {
						audioCacheService.setSavedPosition(playlist.getUri(menuIndex), 0);
						redisplay = true;
					}
					
					if(redisplay) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_ITEM_DELETE:
				processed = true;
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(menuIndex);
					if(audioItem != null) {
						// Needs no bound service: the DELETE intent reaches AudioCacheService
						// directly, and the cache receiver handles the DELETED broadcast.
						if (audioCacheService != null) {
							audioCacheService.delete(audioItem.getUri());
						} else {
							// Delete it directly
							Intent deleteIntent = new Intent(
									"com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.mivorio.dev236075.app245542.extra.FROM_URI",
									audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			}
		}
		
		// Unmatched groups fall through to the framework.
		if(!processed)
		{
			processed = super.onContextItemSelected(item);
		}
		
		return processed;
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

		// themeIndex starts at -1, so the theme index is resolved once per instance.
		if (themeIndex == -1) {
			themeIndex = UiHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(
					actionBar,
					false,
					styleHelper.getValue(this, "button_grid"));
			UiHelper.applyActionBarTheme(this, actionBar, themeIndex);
		}

        ListView listView = getListView();
        registerForContextMenu(listView);
        
        View frosting = findViewById(R.id.background_frosting);
        if(frosting != null) {
        	frosting.setBackgroundColor(0x7F333333);
        }
        
        // Restores the track info dialog data, status text and refresh flags kept by
        // onSaveInstanceState.
        if(savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
        	trackInfoItem = savedInstanceState.getParcelable(BUNDLE_TRACK_INFO_ITEM);
        	trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
        	trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
        	trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
        	trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
        	trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
        	trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
        	trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLL_Y, 0);
        	
        	statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
        	if(statusText != null) {
        		showTrackTitle(statusText);
        	}
        	refreshInProgress = savedInstanceState.getBoolean(BUNDLE_REFRESH_IN_PROGRESS);
        	needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
        	playlistExpandable = savedInstanceState.getBoolean(BUNDLE_IS_EXPANDABLE);
        }
        
        pendingListRestore = false;

		// With no load running, expandable resources go through the manager and others are built
		// at once from the four arrays. With a load running, its broadcast will deliver the
		// playlist, so only the flags and spinner are set here.
		if (!Podcast3940_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Podcast3940_track_types,
					R.array.Podcast3940_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
    			boolean reuseCache = showingTrackInfo || trackInfoItem != null;
				// The maximum age is 0 instead of DAY_IN_MILLIS while track info was being shown
				// or fetched.
				loadPlaylist(reuseCache ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = 
					expander
					.setName("Podcast3940/podcast_playlist_245542_236075_3940")
					.setTrackResources(this, R.array.Podcast3940_track_files, R.array.Podcast3940_track_titles, R.array.Podcast3940_track_descriptions, R.array.Podcast3940_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev236075.app245542.Podcast3940_Episode")
					.build();
				// Non-expandable lists are ready at once, so the adapter is set now.
				restoreListState(listView);
			}
		} else {
			// After recreation these flags already came from the bundle.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Podcast3940_track_types,
						R.array.Podcast3940_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Podcast3940_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
        
		// Hardware volume keys adjust music volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 
        
		AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ThemeApplier.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The playlist index of the pressed row; the same item ID is stored on every added entry.
		int menuIndex = contextMenuInfo.position + playlistOffset;
		// Rows outside the playlist, or no playlist at all, get no entries.
		if (playlist != null && playlist.isValidIndex(menuIndex)) {
			AudioItem item = playlist.getItem(menuIndex);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Without a bound cache service, only share and info are offered.
			if (audioCacheService != null) {
				// Remote, non-local items not yet ready in the cache get download, cancel and
				// stream actions. All other items get play, pause, stop, rewind and delete, based
				// on the playlist's player state.
				if(item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isReady(item.getUri())) {
					if(showCacheActions) {
						String fileUri = item.getUri();
						boolean isDownloadable = false;
						if (audioCacheService != null) {
							CacheStatus fileStatus = audioCacheService.getStatus(fileUri);
							// Download is offered unless the file is queued, downloading,
							// downloaded or playing. Download-and-play is also hidden while it
							// streams.
							if (fileStatus != CacheStatus.QUEUED
									&& fileStatus != CacheStatus.DOWNLOADING
									&& fileStatus != CacheStatus.DOWNLOADED
									&& fileStatus != CacheStatus.PLAYING) {
								isDownloadable = true;
							}
						}
		
						if (isDownloadable) {
							if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(MENU_ITEM_DOWNLOAD_AND_STREAM, contextMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(MENU_ITEM_DOWNLOAD, contextMenuInfo.position, 0, R.string.audio_context_menu_download);
						}
					}
					
			    	String fileUri = item.getUri();
			    	boolean isDownloading = false;
			    	if (audioCacheService != null) {
			    		CacheStatus fileStatus = audioCacheService.getStatus(fileUri);
			    		if (fileStatus == CacheStatus.DOWNLOADING) {
			    			isDownloading = true;
			    		}
			    	}
			    	
					if(isDownloading) {
						menu.add(MENU_ITEM_CANCEL, contextMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
					}
					
			    	fileUri = item.getUri();
			    	boolean isStreamable = false;
			    	if (audioCacheService != null) {
			    		CacheStatus fileStatus = audioCacheService.getStatus(fileUri);
			    		// Stream is offered unless the file is streaming, downloading, downloaded
			    		// or playing.
			    		if (fileStatus != CacheStatus.STREAMING
								&& fileStatus != CacheStatus.DOWNLOADING
								&& fileStatus != CacheStatus.DOWNLOADED
								&& fileStatus != CacheStatus.PLAYING) {
			    			isStreamable = true;
			    		}
			    	}
			    	
					if(isStreamable) {
						menu.add(MENU_ITEM_STREAM, contextMenuInfo.position, 0, R.string.audio_context_menu_stream);
					}

					boolean isCurrentTrack = audioService != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex);

					// For the current track, pause needs isPlaying and stop needs playing or
					// paused. Rewind needs a service position above 0, or, for other rows, a saved
					// cache position above 0.
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(MENU_ITEM_PAUSE, contextMenuInfo.position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(MENU_ITEM_STOP, contextMenuInfo.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_ITEM_REWIND, contextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getSavedPosition(item.getUri()) > 0) {
						menu.add(MENU_ITEM_REWIND, contextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					boolean isHighlighted = audioService != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex);
					// Uses the playlist's stored player state, which updateServicePlaylist copies
					// from the service.
					PlayerState playerState = playlist.getPlayerState();

					// Play is hidden only for the highlighted row while it is Playing.
					if (!isHighlighted || playerState != PlayerState.Playing) {
						menu.add(MENU_ITEM_PLAY, contextMenuInfo.position, 0, R.string.audio_context_menu_play);
					}
					
					if (isHighlighted) {
						if (playerState == PlayerState.Playing
								|| playerState == PlayerState.Preparing) {
							menu.add(MENU_ITEM_PAUSE, contextMenuInfo.position, 0, R.string.audio_context_menu_pause);
						}
						if (playerState != PlayerState.Stopped) {
							menu.add(MENU_ITEM_STOP, contextMenuInfo.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(MENU_ITEM_REWIND, contextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getSavedPosition(item.getUri()) > 0) {
						menu.add(MENU_ITEM_REWIND, contextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
					}
					
					// Delete is offered only for files the cache reports ready.
					if(item != null && audioCacheService.isReady(item.getUri())) {
						menu.add(MENU_ITEM_DELETE, contextMenuInfo.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			
	        if(shareMenuEnabled) {
				menu.add(MENU_ITEM_SHARE_TRACK, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
				menu.add(MENU_ITEM_GET_INFO, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
	        }
		}
	}

	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // The framework creates each dialog ID once; its contents are filled in onPrepareDialog
        // every time it is shown.
        switch (id) {
        default:
        	dialog = super.onCreateDialog(id);
        	break;
        case DIALOG_ABOUT:
        	dialog = AboutDialogFactory.createAboutDialog(this);
        	break;
        case DIALOG_TRACK_INFO:
        	LayoutInflater inflater = LayoutInflater.from(this);
        	// Kept so onPrepareDialog and onSaveInstanceState can reach its child views.
        	trackInfoView = inflater.inflate(
        			R.layout.audio_track_info,
        			null);
        	
        	dialog = new AlertDialog.Builder(this)
        	.setTitle(R.string.track_info_dialog_title)
        	.setView(trackInfoView)
        	.setPositiveButton(android.R.string.ok, new PodcastDialogClickListener(this))
        	.setOnCancelListener(new PodcastDialogCancelListener(this))
        	.create();
        	break;
        case DIALOG_LOADING_TRACK_INFO:
        	ProgressDialog progressDialog = new ProgressDialog(this);
        	dialog = progressDialog;
        	progressDialog.setMessage(getString(R.string.getting_track_info));
        	progressDialog.setIndeterminate(true);

        	progressDialog.setOnCancelListener(new PodcastLoadCancelListener(this));
        	break;
        }
        return dialog;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The share intent reflects the track at menu creation time, and share history goes to
		// share_history.xml.
		if (shareOptionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		UiHelper.inflateCommonMenu(menuInflater, menu, true);
		
		// refreshMenuItem is kept only when the refresh action is wanted, and a spinner requested
		// earlier is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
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

		final AudioService audioService = this.audioService;
		// A running metadata task is cancelled with interruption and its reference dropped.
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		
		// The service reference is dropped here; unbinding already happened in onStop.
		this.audioService = null;
		
		if(backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Opens the episode screen through the interstitial ad helper, with the index in
		// TRACK_INDEX and this playlist published as the manager's current playlist.
		int index = position + playlistOffset;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast3940_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast3940_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		
		switch (item.getItemId()) {
        case R.id.preferences:
        	Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
        	startActivity(preferencesIntent);
    		processed = true;
        	break;
        case R.id.share:
    		processed = true;
    		
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			break;
        case R.id.refresh:
        	processed = true;
        	
			// The scroll position is saved before expanding, so restoreListState returns to it
			// after PLAYLIST_EXPANDED.
			saveListState();
			expandPlaylist();
        	break;
		case R.id.shuffle_mode_on:
			{
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				processed = true;
			}
			break;
		case R.id.shuffle_mode_off:
			{
				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_off:
			// Repeat items are consumed only when a playlist exists; otherwise they fall through
			// to UiHelper and the framework.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent msgIntent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
				startService(msgIntent);
			}
			processed = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// Needs this playlist to be the one playing and a current index;
				// onPrepareOptionsMenu hides the item under the same test.
				if (!isPlaylistPlaying || currentTrack == -1) {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, Podcast3940_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrack);
					Podcast3940_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			processed = true;
			break;
		}
		
		// Items unhandled here go to UiHelper's common menu first, then to the framework.
		if(!processed) {
			processed = UiHelper.handleOptionsItem(this, item);
		}
		
		if(!processed) {
			processed = super.onOptionsItemSelected(item);
		}
		
		return processed;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);

		super.onPause();
		
		// The scroll position is written on every pause.
		saveListState();
		
		configChanging = false;
	}

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_TRACK_INFO:
        	// Each field shows its heading, divider and text only when non-empty and hides all
        	// three otherwise; only the title falls back to track_has_no_title.
        	if(showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
                if(view != null) {
                	if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                		view.setText(trackInfoTitle);
                	}
                	else {
                		view.setText(getString(R.string.track_has_no_title));
                	}
                }
                
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                view = (TextView) trackInfoView.findViewById(R.id.artist_text);
                boolean visible = trackInfoArtist != null && trackInfoArtist.length() > 0;
                if(visible) {
                	if(headingView != null) {
                		headingView.setVisibility(View.VISIBLE);
                	}
                	if(lineView != null) {
                		lineView.setVisibility(View.VISIBLE);
                	}
                	if(view != null) {
                		view.setText(trackInfoArtist);
                		view.setVisibility(View.VISIBLE);
                	}
                }
                else {
                	if(headingView != null) {
                		headingView.setVisibility(View.GONE);
                	}
                	if(lineView != null) {
                		lineView.setVisibility(View.GONE);
                	}
                	if(view != null) {
                		view.setVisibility(View.GONE);
                	}
                }
                
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                view = (TextView) trackInfoView.findViewById(R.id.album_text);
                visible = trackInfoAlbum != null && trackInfoAlbum.length() > 0;
                if(visible) {
                	if(headingView != null) {
                		headingView.setVisibility(View.VISIBLE);
                	}
                	if(lineView != null) {
                		lineView.setVisibility(View.VISIBLE);
                	}
                	if(view != null) {
                		view.setText(trackInfoAlbum);
                		view.setVisibility(View.VISIBLE);
                	}
                }
                else {
                	if(headingView != null) {
                		headingView.setVisibility(View.GONE);
                	}
                	if(lineView != null) {
                		lineView.setVisibility(View.GONE);
                	}
                	if(view != null) {
                		view.setVisibility(View.GONE);
                	}
                }
                
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                view = (TextView) trackInfoView.findViewById(R.id.year_text);
                visible = trackInfoYear != null && trackInfoYear.length() > 0;
                if(visible) {
                	if(headingView != null) {
                		headingView.setVisibility(View.VISIBLE);
                	}
                	if(lineView != null) {
                		lineView.setVisibility(View.VISIBLE);
                	}
                	if(view != null) {
                		view.setText(trackInfoYear);
                		view.setVisibility(View.VISIBLE);
                	}
                }
                else {
                	if(headingView != null) {
                		headingView.setVisibility(View.GONE);
                	}
                	if(lineView != null) {
                		lineView.setVisibility(View.GONE);
                	}
                	if(view != null) {
                		view.setVisibility(View.GONE);
                	}
                }
                
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                visible = trackInfoShoutcast != null && trackInfoShoutcast.length() > 0;
                if(visible) {
                	if(headingView != null) {
                		headingView.setVisibility(View.VISIBLE);
                	}
                	if(lineView != null) {
                		lineView.setVisibility(View.VISIBLE);
                	}
                	if(view != null) {
                		view.setText(trackInfoShoutcast);
                		view.setVisibility(View.VISIBLE);
                	}
                }
                else {
                	if(headingView != null) {
                		headingView.setVisibility(View.GONE);
                	}
                	if(lineView != null) {
                		lineView.setVisibility(View.GONE);
                	}
                	if(view != null) {
                		view.setVisibility(View.GONE);
                	}
                }
                
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                view = (TextView) trackInfoView.findViewById(R.id.description_text);
                visible = trackInfoDescription != null && trackInfoDescription.length() > 0;
                if(visible) {
                	if(headingView != null) {
                		headingView.setVisibility(View.VISIBLE);
                	}
                	if(lineView != null) {
                		lineView.setVisibility(View.VISIBLE);
                	}
                	if(view != null) {
                		view.setText(trackInfoDescription);
                		view.setVisibility(View.VISIBLE);
                		
                		ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                		if (scroller != null) {
                    		// Posted to the scroller's queue rather than run now, so it runs after
                    		// this layout change.
                    		scroller.post(new PodcastScrollTask(this, scroller));
                		}
                	}
                }
                else {
                	if(headingView != null) {
                		headingView.setVisibility(View.GONE);
                	}
                	if(lineView != null) {
                		lineView.setVisibility(View.GONE);
                	}
                	if(view != null) {
                		view.setVisibility(View.GONE);
                	}
                }
        	}
        	break;
        case DIALOG_LOADING_TRACK_INFO:
        	AudioItem item = trackInfoItem;
        	if(item != null)
        	{
        		// Live streams get metadata from LiveStreamInfoTask. Assets are read through a
        		// file descriptor, and other items are loaded by URI.
        		if(item.getTrackType().isLiveStream())
        		{
        			trackInfoItem = item;
        			
        			PodcastMetadataListener2 onMetadataAvailableListener
        				= new PodcastMetadataListener2(this, item);
        				       	
        			LiveStreamInfoTask task = new LiveStreamInfoTask(onMetadataAvailableListener);
        			trackInfoTask = task;
        			
        			task.execute(item.getUri());
        		}
        		else
        		{
        			trackInfoItem = item;
        			
        			PodcastStreamInfoListener onFileLoadedListener
        				= new PodcastStreamInfoListener(this, item);
        				       	
					if(item.isAsset()) {
						MetadataTask task = new MetadataTask(onFileLoadedListener);
						trackInfoTask = task;
						
						try {
							String fileName = item.getUri();
							String basePath = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths get the playlist folder prefix when it is non-empty;
							// e.g. folder a and file b.mp3 open a/b.mp3.
							if (basePath != null && !"".equals(basePath)) {
								fileName = basePath + "/" + fileName;
							}
							AssetFileDescriptor descriptor = getAssets().openFd(fileName);
							task.execute(descriptor);
						} catch (IOException e) {
							// On failure, the task and item are cleared and PodcastResetTask is
							// posted for the item.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new PodcastResetTask(this, item));
							}
						}
					}
					else
					{
						FileLoadTask task = new FileLoadTask(onFileLoadedListener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
        		}
        	}
        	else if (handler != null) {
				// No item to load, so an error task is posted instead.
				handler.post(new PodcastTrackInfoErrorTask(this));
        	}
        	break;
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrack != null) {
			boolean enabled = false;
			// Shown under the same test goto_current_track uses when selected.
			if (playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (isPlaylistPlaying && currentTrack != -1) {
					enabled = true;
				}
			}
			gotoCurrentTrack.setVisible(enabled);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// On return to a stopped screen, an EXPANDED status expands again and a SAVED one reloads
		// the file. Other statuses do nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus playlistStatus = Podcast3940_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// 24 * HOUR_IN_MILLIS = 86,400,000 ms, the same age onCreate passes as
				// DAY_IN_MILLIS.
				long millisInPast = 24 * DateUtils.HOUR_IN_MILLIS;
				loadPlaylist(millisInPast);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
        Parcelable parcel = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
        // Held until onResume, when the list view exists with its adapter.
        listState = parcel;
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// The list view's own state is saved for onResume, separate from the preferences
		// saveListState writes.
		listState = getListView().onSaveInstanceState();
    	savedInstanceState.putParcelable(BUNDLE_LIST_STATE, listState);

    	if(trackInfoItem != null)
    	{
    		savedInstanceState.putParcelable(BUNDLE_TRACK_INFO_ITEM, trackInfoItem);
    	}
    	savedInstanceState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);
    	// The scroll offset is read only while the dialog is showing; otherwise the key is absent
    	// and onCreate reads 0.
    	if(showingTrackInfo && trackInfoView != null) {
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		if(scrollView != null) {
    			trackInfoScrollY = scrollView.getScrollY();
        		savedInstanceState.putInt(BUNDLE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
    		}
    	}
    	savedInstanceState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
    	savedInstanceState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
    	savedInstanceState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
    	savedInstanceState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
    	savedInstanceState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    	savedInstanceState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    	
		savedInstanceState.putBoolean(BUNDLE_REFRESH_IN_PROGRESS, refreshInProgress);
    	savedInstanceState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needRefreshAction);
    	savedInstanceState.putBoolean(BUNDLE_IS_EXPANDABLE, playlistExpandable);
    	
    	savedInstanceState.putString(BUNDLE_STATUS_TEXT, statusText);
	}

	@Override
    protected void onStart() {
        super.onStart();
        
		AdManager.onActivityStarted(this);
        
        UiHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);
		// Binds the player once; later calls are no-ops while bound or binding.
		startAudioService();

		// The cache service is bound at most once; cacheServiceBinding stops overlapping onStart
		// calls from binding twice.
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);	
		}
        
		// Connect / create the service broadcast listeners
		if (cacheReceiver == null) {
			// Each receiver is created and registered only when its field is null, and onStop
			// unregisters and nulls it, so registrations stay paired.
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast3940$AudioCacheServiceReceiver(this);
			
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, intentFilter);
			}
		}

		if (audioReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Podcast3940$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Podcast3940$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3940.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Podcast3940$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless a save is already running.
		if (playlistExpandable && !Podcast3940_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		// The cache scan task is cancelled so it no longer runs after the screen stops.
		if (loadCacheTask != null) {
			loadCacheTask.cancel(true);
			loadCacheTask = null;
		}
    	if(serviceBound) {
    		unbindService(playerConnection);
    		serviceBound = false;
    		serviceBinding = false;
    	}
    	
    	// The adapter stops using the cache before the cache service is unbound.
    	PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
		if(playlistAdapter != null)
		{
			playlistAdapter.setAudioCache((AudioCache) null);
		}
    	if(cacheServiceBound)
    	{
    		unbindService(cacheConnection);
    		cacheServiceBound = false;
    		cacheServiceBinding = false;
    	}
    	if (cacheReceiver != null) {
    		unregisterReceiver(cacheReceiver);
    		cacheReceiver = null;
        }
		if(audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
    	if(playlistReceiver != null) {
    		unregisterReceiver(playlistReceiver);
    		playlistReceiver = null;
    	}
    	
    	// Cached views are dropped, so they are looked up again after a restart.
    	trackTitleView = null;
    	seekBar = null;
    	
		// The spinner and any pending request are cleared, since the playlist receiver is no
		// longer registered.
		hideRefreshProgress();
    	
		AdManager.onActivityStopped(this);
    }

	@Override
    protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}

	//  Static accessors the helper classes call.
	static String formatTime(int position) {
		// Static helpers give the separate listener, task and connection classes access to package
		// fields; they do no null checks on the activity passed in.
		return TimeFormatter.formatTime(position);
	}

	static boolean isDebugEnabled() {
		return false;
	}

	static boolean isCacheActionsShown() {
		return showCacheActions;
	}

	static void clearTrackInfoItem(Podcast3940 podcast) {
		podcast.trackInfoItem = null;
	}

	static void resetTrackInfoScroll(Podcast3940 podcast) {
		podcast.trackInfoScrollY = 0;
	}

	static void clearTrackInfoTask(Podcast3940 podcast) {
		podcast.trackInfoTask = null;
	}

	static void setCurrentTimeText(Podcast3940 podcast, String time) {
		// Looks the time label up once and reuses it, as the audio receiver does.
		if (podcast.timeCurrentView == null)
			podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
		if (podcast.timeCurrentView != null)
			podcast.timeCurrentView.setText(time);
	}

	//  Rescans the cache state of the list rows; onStop cancels the task held in loadCacheTask.
	static void startCacheScan(Podcast3940 podcast) {
		podcast.loadCacheTask = new PodcastCacheSyncTask(podcast);
		podcast.loadCacheTask.execute(new Void[0]);
	}

	static void playFirstTrack(Podcast3940 podcast) {
		// Starts track 0 through playTrack, which needs the list adapter already set.
		podcast.playTrack(0);
	}

	static void clearListRestore(Podcast3940 podcast) {
		podcast.pendingListRestore = false;
	}

	static void clearCacheSource(Podcast3940 podcast) {
		podcast.audioCache = null;
	}
}
