/*
 * Lists a podcast's episodes and lets the user play, stream, download, delete, share or inspect
 * them. When the track arrays hold no folder entry, the playlist is built directly from them;
 * otherwise it is loaded from storage or expanded by the playlist manager service, whose replies
 * arrive through PlaylistManagerReceiver. Playback goes through a bound AudioService and downloads
 * through a bound AudioCacheService. Both are bound in onStart and unbound in onStop, together
 * with four broadcast receivers that push state back into package-visible fields. The list
 * position, the repeat mode and the track-info dialog state are kept across pauses and recreation.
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

public class Podcast3924 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance. It gates the download entries of the context
	 * menu.
	 */
	private static boolean downloadEnabled = true;
	
	private static ThemeHelper actionBarStyler = new ThemeHelper();
	
	/**
	 * List scroll state, captured in onSaveInstanceState or onRestoreInstanceState and applied
	 * once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item. It stays null until onCreateOptionsMenu finds it, and it is null
	 * whenever that action is removed; showRefreshProgress behaves differently in each case.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * -1 means the theme is not yet resolved; onCreate fills it from UiHelper once.
	 */
	int themeId = -1;
	
    /**
     * Playlist shown in the list. PlaylistManagerReceiver replaces it, and every receiver reads
     * it.
     */
    Playlist playlist;
    private PlayMode streamMode = PlayMode.STREAM;
    
    private Toast toast = null;
    
    /**
     * Audio service in use. It is null when unavailable and is cleared in onDestroy, so every use
     * checks it first.
     */
    AudioService audioService;
    /**
     * serviceBound and serviceBinding together keep startAudioService from binding twice. onStop
     * resets both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    
    /**
     * The ringtone, notification and alarm flags gate the context-menu handlers for groups 1 to 3.
     * shareEnabled gates the share and details entries.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    
    /**
     * True when the track arrays contain a folder entry, so the playlist is loaded or expanded by
     * the manager instead of being built directly. It is saved across recreation.
     */
    private boolean playlistExpandable;
    
	boolean pendingFlag = false;
	private final Handler handler = new Handler();
	/**
	 * Set false in onCreate. When true, updateListAdapter may start track 0, then clears the flag.
	 */
	boolean pendingSelectionSync;
	private boolean retainingConfig;
	
    private boolean refreshInProgress;
    
    private int displayRotation = -1;
    
	private String statusText;
	private TextView trackTitleView;
	private ImageView artworkView;
	
	/**
	 * Added to list row positions to turn them into playlist indices in the click and context-menu
	 * handlers.
	 */
	private int playlistOffset;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection16(this);
	private Podcast3924$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Bound cache service. It is passed to the PlaylistAdapter, and onStop detaches it from the
	 * adapter.
	 */
	AudioCacheService audioCacheService;
	AudioCache playbackListener;
	/**
	 * Most recent cache status refresh, started by the LOADED broadcast and cancelled in onStop.
	 */
	CacheStatusRefreshTask cacheLoadTask;
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection2(this);
	/**
	 * Same bound and binding guard pair as the audio service uses, here for the cache service
	 * binding made in onStart.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	/**
	 * Receivers are created and registered in onStart only while null, and unregistered and nulled
	 * in onStop, so each is registered at most once per start.
	 */
	private Podcast3924$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast3924$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast3924$PlaylistManagerReceiver playlistManagerReceiver;
	
	private ProgressTicker2 updateTicker = new ProgressTicker2(new TickerCallback4(this));
	Runnable listRunnable = new PodcastListRunnable(this);
	TextView currentTimeView;
	SeekBar seekBar;
	
	private View trackInfoView;
	/**
	 * Track-info dialog state: the item being looked up, whether the result dialog is showing, its
	 * scroll offset and the looked-up text fields. onSaveInstanceState saves all of it.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	int trackInfoScrollY;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	TrackInfoTask trackInfoTask;
	/**
	 * Whether the options menu keeps the refresh action; onCreate sets it for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Builds share text as the listening_to string wrapped around a label. With a title, the label
	 * is the title, then the album, artist and formatted year in parentheses, comma-separated and
	 * skipping empty parts, then a space and the URI. For example, title Ep1, album A, artist B,
	 * no year and URI u.mp3 give Ep1 (A, B) u.mp3. Without a title the label is just the URI, and
	 * with no item it is empty, but the listening_to wording is still returned.
	 */
	private String buildTrackLabel(final AudioItem item) {
		String trackLabel = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					title = title + " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							// The year string is parsed by DateParser and rendered as an
							// abbreviated date in the device's format.
							title += ", " + DateUtils.formatDateTime(this, (DateParser.parse(year)).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + DateUtils.formatDateTime(this, (DateParser.parse(year)).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						title += DateUtils.formatDateTime(this, (DateParser.parse(year)).getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
				trackLabel = title;
			} else {
				String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0) {
					trackLabel = item.getUri(); 
				}
			}
		}
		return getString(R.string.listening_to, trackLabel);
	}

	
	/**
	 * Asks SetRingtoneService to use a playlist entry as a ringtone, notification or alarm sound;
	 * the outcome comes back as a broadcast to SetRingtoneReceiver. Each failed precondition shows
	 * a toast instead: external storage must be mounted, a playlist and a valid index must exist,
	 * and the entry must not be a live stream.
	 */
	private void setAsRingtone(final int selectionIndex, final int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(selectionIndex)) {
					selectedItem = playlist.getItem(selectionIndex);
				}
				if (selectedItem != null) {
					if (selectedItem.getPlayMode().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, (getRingtoneTypeName(ringtoneType))), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						boolean isPhoneMode = (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);  //  If telephonyManager cannot be found, assume there is phone capability
						// A plain ringtone needs a phone radio. Notification and alarm sounds are
						// allowed on devices without one.
						if (isPhoneMode || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", selectedItem);
							setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as the age
	 * limit. For example, 86400000 ms is 24 hours, and onCreate passes 0 while track info is
	 * pending. The reply arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		Intent loadPlaylistIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.action.LOAD", null, this, Podcast3924_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3924_playlist.json");
		loadPlaylistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadPlaylistIntent);
	}
	
	
	/**
	 * Creates the PlaylistAdapter on the first call; later calls swap in the current playlist and,
	 * when bound, the cache service. It then restores the scroll position saved by
	 * saveListPosition. A null listView makes it do nothing.
	 */
	final void updateListAdapter(final ListView listView) {
		if (listView != null) {
        	if (getListAdapter() == null) {
        		setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3924));
        	} else {
        		PlaylistAdapter adapter = ((PlaylistAdapter) getListAdapter());
        		if (adapter != null) {
        			adapter.setPlaylist(playlist);
        			if (audioCacheService != null) {
        				adapter.setAudioCache(audioCacheService);
        			}
        		}
        	}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int firstVisibleIndex = preferences.getInt("listIndex", 0);
				int firstVisibleTop = preferences.getInt("listTop", 0);
				// The saved index and top pixel offset restore the exact first visible row. Both
				// default to 0, which is the top of the list.
				getListView().setSelectionFromTop(firstVisibleIndex, firstVisibleTop);
			}
			if (pendingSelectionSync) {
				//	The flag is turned off after the sync has taken place, so there is no repeat.
				if (playlist != null && audioService != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// With a sync pending, track 0 starts when the service is still preparing, or
					// when it is paused on a different playlist.
					if ((audioService.isPreparing())
							|| (audioService.isPaused() && !isCurrentPlaylist)) {
						playTrack(0);
					}
					// The flag is cleared only when both the playlist and the service exist;
					// otherwise the sync waits for a later call.
					pendingSelectionSync = false;
				}
			}
		}
	}

	
	/**
	 * Applies the repeat mode to the service and the playlist and stores it under REPEAT_MODE in
	 * the shared preferences file that the repeat button reads back. The button therefore cycles
	 * from the stored value, not from the service's. A single reused Toast shows the message, so
	 * quick repeated taps replace it instead of queuing; a null or empty message shows nothing.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toastMessage != null && toastMessage.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastMessage);
					toast.show();
				}
			}
		}
	}
	
	
	/**
	 * Works like setRepeatMode for shuffle, except nothing is persisted. getShuffleMode later
	 * reads the mode back from the playlist or the service.
	 */
	private void setShuffleMode(final ShuffleMode shuffleMode, final String toastMessage) {
		if (audioService != null) {
			audioService.setShuffleMode(shuffleMode);
		}
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(toastMessage);
			toast.show();
		}
	}
	
	
	/**
	 * Keeps the text in statusText so it survives recreation, and sets it on the title view, which
	 * is found on first use. playTrack and onStop drop the cached view, so it is looked up again
	 * afterwards.
	 */
	final void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	
	//  True when the given item has a downloaded file in the audio cache.
	final boolean isCachedFileAvailable(final String uri) {
		// Returns false before getCachedFilePath is reached when the cache is unbound or the URI
		// is null or empty.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedFilePath(uri)).exists();
	}

	//  Accessors the helper classes call.
	static boolean isDownloadEnabled() {
		return downloadEnabled;
	}

	static String formatTime(final int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Static so that helper classes can update a given activity's time label. The view is found
	 * once and cached on that activity.
	 */
	static void setCurrentTimeText(final Podcast3924 podcast, final String text) {
		if (podcast.currentTimeView == null) {
			podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
		}
		if (podcast.currentTimeView != null) {
			podcast.currentTimeView.setText(text);
		}
	}

	/**
	 * Drops the reference to the running track-info task without cancelling it.
	 */
	final void restorePlayer() {
		trackInfoTask = null;
	}

	/**
	 * Resets the saved scroll offset of the track-info dialog to the top.
	 */
	final void saveTrackInfo() {
		trackInfoScrollY = 0;
	}

	/**
	 * Forgets which item track info was requested for, so onSaveInstanceState no longer saves it.
	 */
	final void resetDialogDismiss() {
		trackInfoItem = null;
	}
	
	
	/**
	 * Marks the track current in the playlist, hands the playlist to the service under manual
	 * control, and sends the service's play action with the index. A resume position from
	 * AudioCacheService is added when it is 0 or more. The item comes from the list adapter, so
	 * the adapter must already exist. Without a service only the playlist's current index changes.
	 */
	final void playTrack(final int selectionIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(selectionIndex);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(selectionIndex);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setManualControl(true);
			Intent playIntent =
					new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", selectionIndex);
			if (audioCacheService != null) {
				int seekPosition = audioCacheService.getSavedPosition(selectedItem.getUri());
				if (seekPosition >= 0) {
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
				}
			}
			startService(playIntent);
			// Drops the cached title view so setTrackTitle looks it up again.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				// The same play intent is used to bind, so the binding targets the service class
				// the play action went to.
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}		
	}
	
	
	//  Hands a newly loaded or expanded playlist to the audio service, keeping the service's current track selected.
	final void syncServicePlaylist(final Playlist loadedPlaylist) {
		// Nothing happens without a service or a playlist. If the service holds a playlist other
		// than this activity's current one, the loaded playlist is handed over only when it is the
		// same playlist. In that case the service's current track is carried across: by index when
		// that index still matches the service's current item, otherwise by finding the item in
		// the loaded list, and failing that, its URI.
		if (audioService != null && loadedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.isFullyExpanded();
				if (!servicePlaylist.sameAs(playlist)) {
					if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						//  The service's track index does not match its current track, so find
						//  the current track in the loaded playlist.
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							trackIndex = loadedPlaylist.indexOf(currentTrack);
							if (trackIndex == -1) {
								trackIndex = loadedPlaylist.indexOf(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or past the end leaves the loaded playlist's current index
					// unchanged.
					if (loadedPlaylist.isValidIndex(trackIndex)) {
						loadedPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Whenever the service already had a playlist, the repeat mode follows the
				// service, overriding the OFF that the receivers set.
				loadedPlaylist.setRepeatMode(audioService.getRepeatMode());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	
	/**
	 * Maps a RingtoneManager type to its display name for toasts. Any other value throws
	 * IllegalArgumentException, so callers pass only the three types.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}
	
	
	/**
	 * Builds a named playlist with manual expansion, the current shuffle mode and repeat off,
	 * without adding tracks, and publishes it as the manager's current playlist. It then asks the
	 * manager to fill it from the track resource arrays and save it as JSON. The refresh spinner
	 * stays up until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it. If the builder
	 * returns null, a toast appears and the list is rebound to the existing playlist.
	 */
	final void expandPlaylist() {
		Playlist newPlaylist = null;
		Intent loadPlaylistIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3924_PlaylistManager.class);
		PlaylistExpander creator = new PlaylistExpander(this);
		newPlaylist = creator.setName("Podcast3924/podcast_playlist_245542_236075_3924")
		.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setItemActivityClassName("com.mivorio.dev236075.app245542.Podcast3924_Episode").build();
		if (newPlaylist != null) {
			Podcast3924_PlaylistManager.setCurrentPlaylist(newPlaylist);
			loadPlaylistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3924_track_files);
			loadPlaylistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3924_track_titles);
			loadPlaylistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3924_track_descriptions);
			loadPlaylistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3924_track_types);
			loadPlaylistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3924_playlist.json");
			loadPlaylistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(loadPlaylistIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	
	/**
	 * Takes the shuffle mode from the playlist first, then from the service, and uses SEQUENTIAL
	 * when neither exists.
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
	 * Stores the first visible row index and its top pixel offset in the activity's private
	 * preferences, which updateListAdapter reads back. It also stores the player state and current
	 * index when there is a playlist. A list with no child rows stores a top of 0.
	 */
	private void saveListPosition() {
		//  Save position of list contents
		int firstVisibleIndex = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		int firstVisibleTop;
		if (firstRow == null) {
			firstVisibleTop = 0;
		} else {
			firstVisibleTop = firstRow.getTop();
		}
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisibleIndex);
				editor.putInt("listTop", firstVisibleTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	
	/**
	 * True only while a service exists and its playlist is this playlist. The receivers use it to
	 * ignore playback of other playlists.
	 */
	final boolean isCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    
    @Override
    public void onBackPressed() {
    	// AdManager is notified before the default back handling finishes the activity.
    	AdManager.onActivitySaved(this);
    	super.onBackPressed();
    }


    /**
     * Dispatches the player buttons. Play, pause and stop go to the service as start intents
     * carrying the service's own action strings. Previous and next go through the service only
     * when it is playing this playlist; otherwise they just move the playlist's current index and
     * redraw the list. The play, pause and stop buttons do nothing without a service.
     */
    @Override
    public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) { // play tracks
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent startIntent =
							new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play starts from the playlist's current index, or from 0 when there is no
					// playlist.
					startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService(startIntent);
				}
			} else if (id == R.id.pause) { // pause audio
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) { // stop audio
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) { // prev playlist entry
				if (isCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.movePrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) { // next playlist entry
				if (isCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) { // toggle shuffle
				// Shuffle toggles between SEQUENTIAL and SHUFFLE. Any mode other than SEQUENTIAL
				// switches to SEQUENTIAL.
				ShuffleMode newShuffleMode = getShuffleMode() == ShuffleMode.SEQUENTIAL ?
						ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
				String shuffleToastMessage = newShuffleMode == ShuffleMode.SHUFFLE ?
						getString(R.string.audio_shuffle_is_on) :
							getString(R.string.audio_shuffle_is_off);
				setShuffleMode(newShuffleMode, shuffleToastMessage);
			} else if (id == R.id.indicator_repeat_box) { // toggle repeat
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
				// stored preference, which defaults to OFF; for example, a stored ONE_TRACK
				// becomes ALL_TRACKS. A stored name that is not a RepeatMode constant makes
				// valueOf throw.
				switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
			}
		}
	}

    
    /**
     * Handles the entries added in onCreateContextMenu, where the group id names the action and
     * the item id is the row position, so the playlist index is playlistOffset plus the item id.
     * Every known group counts as handled even when its guard skips the action. Unknown groups and
     * items with id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean consumed = false; //  Flag indicating whether 'item' was handled by this method
    	if (item.getItemId() != -1) {
    		// Context menu is for an item in the list.
    		int selectionIndex = playlistOffset + item.getItemId();
			switch (item.getGroupId()) {
			case 1:  //  Set for use as ringtone
				if (ringtoneEnabled) {
					setAsRingtone(selectionIndex, RingtoneManager.TYPE_RINGTONE);
				}
				consumed = true;
				break;
			case 2:  //  Set for use as notification sound
				if (notificationEnabled) {
					setAsRingtone(selectionIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				consumed = true;
				break;
			case 3:  //  Set for use as alarm sound
				if (alarmEnabled) {
					setAsRingtone(selectionIndex, RingtoneManager.TYPE_ALARM);
				}
				consumed = true;
				break;
			case 4:  //  Share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(selectionIndex);
						if (selectedItem != null) {
							String trackLabel = buildTrackLabel(selectedItem);
							if (trackLabel.length() == 0) {
								trackLabel = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackLabel);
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
				consumed = true;
				break;
			case 6:  //  Show details
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(selectionIndex);
					if (selectedItem != null) {
						selectedItem.getPlayMode().isLiveStream();
						trackInfoItem = selectedItem;
						// The lookup itself starts in onPrepareDialog for the progress dialog,
						// which reads trackInfoItem.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				consumed = true;
				break;
			case 11:  //  Download and play
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(selectionIndex);
					if (selectedItem != null && selectedItem.isRemote() && !selectedItem.getPlayMode().isLiveStream()) {
						// With a bound cache service the download is requested directly. Otherwise
						// an intent starts the service with the URI and the AUTOPLAY flag, and the
						// outcome comes back through AudioCacheServiceReceiver.
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				consumed = true;
				break;
			case 12:  //  Download
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(selectionIndex);
					if (selectedItem != null && selectedItem.isRemote() && !selectedItem.getPlayMode().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				consumed = true;
				break;
			case 13:  //  Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(selectionIndex);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				consumed = true;
				break;
			case 14:  //  Stream
				playTrack(selectionIndex);
				consumed = true;
				break;
			case 15:  //  Play
				playTrack(selectionIndex);
				consumed = true;
				break;
			case 16:  //  Pause
				// Pause and stop apply only to the row that is the service's current track in this
				// playlist.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectionIndex)) {
					audioService.syncPlaylist();
					audioService.setManualControl(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				consumed = true;
				break;
			case 17:  //  Stop
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectionIndex)) {
					audioService.syncPlaylist();
					audioService.setManualControl(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				consumed = true;
				break;
			case 18:  //  Rewind
				if (audioService != null && playlist != null) {
					// For the service's current track, playback seeks to 0. The saved resume
					// position is reset whenever a cache service is bound, so a later playTrack
					// starts from the beginning.
					boolean isCurrentSelection = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectionIndex);
					boolean listAdapterDataChanged = false;
					if (isCurrentSelection) {
						audioService.syncPlaylist();
						audioService.setManualControl(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setSavedPosition(playlist.getItemUri(selectionIndex), 0);
						}
						listAdapterDataChanged = true;
					} else if (audioCacheService != null) {
						audioCacheService.setSavedPosition(playlist.getItemUri(selectionIndex), 0);
						listAdapterDataChanged = true;
					}
					if (listAdapterDataChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				consumed = true;
				break;
			case 19:  //  Delete
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(selectionIndex);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.delete(selectedItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				consumed = true;
				break;
			default:
				break;
			}
    	}
        if (!consumed) {
        	consumed = super.onContextItemSelected(item);
        }
        return consumed;
    }


	/**
	 * Sets up the list and the action bar, restores track-info and refresh state from a saved
	 * bundle, then obtains the playlist. Unless the manager is already loading or expanding, an
	 * expandable playlist is loaded from storage and a plain one is built from the resource arrays
	 * at once. While the manager is busy, its reply broadcast supplies the playlist later.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
		if (themeId == -1) {
			themeId = UiHelper.getThemeId((Context) this);
		}
        
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, actionBarStyler.getResourceId(this, "button_grid"));
        	UiHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        //  Fade the background pattern
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);    
        }

        boolean isWaitingForTrackInfo = false;
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
            	isWaitingForTrackInfo = true;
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
		pendingSelectionSync = false;
        
		if (!Podcast3924_PlaylistManager.isLoadingOrExpanding(this)) {  //  Do NOT create a new playlist if one is loading or expanding.
			//  Does the playlist contain a folder item?
			playlistExpandable = Playlist.containsFolder(this, R.array.Podcast3924_track_types, R.array.Podcast3924_track_files);
			if (playlistExpandable) {
				//  Start loading a previously-saved playlist.
				needRefreshAction = true;
				// A pending or visible track-info dialog passes a maximum age of 0 instead of 24
				// hours (86400000 ms).
				loadPlaylist((showingTrackInfo || isWaitingForTrackInfo) ? (long) 0 : 86400000L);
			} else {
				PlaylistExpander creator = new PlaylistExpander(this);
				Playlist newPlaylist = creator.setName("Podcast3924/podcast_playlist_245542_236075_3924")
				.addTracks(this, R.array.Podcast3924_track_files, R.array.Podcast3924_track_titles, R.array.Podcast3924_track_descriptions, R.array.Podcast3924_track_types)
				.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setItemActivityClassName("com.mivorio.dev236075.app245542.Podcast3924_Episode").build();
				playlist = newPlaylist;
				updateListAdapter(listView);
			}
		} else {
			// Without saved state the expandable flags are recomputed; otherwise they were
			// restored above.
			if (savedInstanceState == null) {
	        	//  Does the playlist contain a folder item?
	        	needRefreshAction = playlistExpandable = Playlist.containsFolder(this, R.array.Podcast3924_track_types, R.array.Podcast3924_track_files);
			}
			// An expansion that is already running shows the spinner, deferred until the menu
			// exists if needed.
			if (Podcast3924_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }        
    }


	/**
	 * Builds the per-row menu. Group ids name the action and item ids carry the row position for
	 * onContextItemSelected. Rows for remote, non-local items that are not yet ready get download,
	 * cancel and stream choices based on cache status. Ready or local rows get play and delete
	 * choices based on the playlist's player state. Pause, stop and rewind depend on whether the
	 * row is the service's current track or has a saved resume position. Without a cache service
	 * only share and details can appear.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because the menu is registered only for this activity's list view in
        // onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selectionIndex = playlistOffset + info.position;    
        if (playlist != null && playlist.isValidIndex(selectionIndex)) {
        	AudioItem item = playlist.getItem(selectionIndex);
        	if (item != null) {
        		menu.setHeaderTitle(item.getTitle());
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
			if (audioCacheService != null) {
				if (item != null && item.isRemote() && !item.isLocal() && !audioCacheService.isReady(item.getUri())) {
					if (downloadEnabled) {
						if (audioCacheService != null) {
							CacheStatus status = audioCacheService.getStatus(item.getUri());
							// Download choices appear only when the item is not queued,
							// downloading, downloaded or playing. Download-and-play is also hidden
							// while the item is streaming.
							if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
								if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
									menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);  //  Download and Play
								}
								menu.add(12, info.position, 0, R.string.audio_context_menu_download);  //  Download Only
							}
						}
					}
					if (audioCacheService != null) {
						CacheStatus status = audioCacheService.getStatus(item.getUri());
						if (status == CacheStatus.DOWNLOADING) {
							menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);  //  Cancel Download
						}
					}
					if (audioCacheService != null) {
						CacheStatus status = audioCacheService.getStatus(item.getUri());
						if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED  && status != CacheStatus.PLAYING) {
							menu.add(14, info.position, 0, R.string.audio_context_menu_stream);  //  Stream
						}
					}
					// playlist is non-null here because of the outer check.
					boolean isCurrentSelection = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectionIndex));
					if (isCurrentSelection && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);  //  Pause
					}
					if (isCurrentSelection && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);  //  Stop
						if (audioService != null && audioService.getCurrentPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);  //  Rewind
						}
					} else {
						if (audioCacheService.getSavedPosition(item.getUri()) > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);  //  Rewind
						}
					}
				} else {
					boolean isCurrentSelection = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectionIndex));
					PlayerState playerState = playlist.getPlayerState();
					// Play is offered unless this row is the current track and the playlist state
					// is Playing.
					if (!(isCurrentSelection && (playerState == PlayerState.Playing))) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);  //  Play
					}
					if (isCurrentSelection) {
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);  //  Pause
						}
						if (playerState != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);  //  Stop
						}
						if (audioService != null && audioService.getCurrentPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);  //  Rewind
						}
					} else {
						if (audioCacheService.getSavedPosition(item.getUri()) > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);  //  Rewind
						}
					}
					if (item != null && audioCacheService.isReady(item.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);  //  Delete
					}
				}
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);  //  Share
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
        }
	}
	
	
	/**
	 * Creates each dialog once per id: the about box, an indeterminate progress dialog shown while
	 * track info loads, and the track-info dialog. The track-info dialog's inflated view is kept
	 * in trackInfoView so onPrepareDialog and onSaveInstanceState can fill and read it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
			break;
       case DIALOG_GETTING_TRACK_INFO: {
    	   ProgressDialog progressDialog = new ProgressDialog(this);
    	   dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
    		progressDialog.setOnCancelListener(new TrackInfoCancelListener(this));
    	   }
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new PlaybackDismissListener(this))
	    		.setOnCancelListener(new PlaybackCancelListener(this))		
	            .create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}


	/**
	 * Inflates the list menu. The share item gets a ShareActionProvider only when shareMenuEnabled
	 * is set, and is removed otherwise. The refresh item is kept only when needRefreshAction is
	 * set, and a refresh requested before the menu existed, recorded in refreshInProgress, is
	 * shown now.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {                
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }            
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(menuInflater, menu, true);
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

    
    /**
     * Cancels a running track-info task, forgets the service and releases the artwork drawables.
     * Unbinding has already happened in onStop.
     */
    @Override
	protected void onDestroy() {
    	AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService localAudioService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
        if (artworkView != null) {
            artworkView.setImageDrawable(null);
            artworkView.setBackgroundDrawable(null);
            artworkView = null;
        }
	}


	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {		
        // A row tap opens the episode screen for that index after an interstitial ad, and first
        // publishes this playlist as the manager's current playlist.
        int selectionIndex = playlistOffset + position;
        if (selectionIndex >= 0) {
			Intent intent = new Intent(this, Podcast3924_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", selectionIndex);
			Podcast3924_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }
    
    
	/**
	 * Menu handling falls through three levels: this activity's own items, then UiHelper's common
	 * items, then the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean consumed = false; //  Flag indicating whether this method handled 'item'
        switch (item.getItemId()) {
        case R.id.preferences:
        	startActivity(new Intent(this, PodcastPreferences.class));
        	consumed = true;
        	break;
        case R.id.share:
        	startActivity(buildShareIntent());
        	consumed = true;
        	break;
        case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
        	consumed = true;
        	break;
        case R.id.refresh:
    		// The scroll position is saved before expanding, so updateListAdapter restores it once
    		// the expanded list arrives.
    		saveListPosition();
        	expandPlaylist();
        	consumed = true;
        	break;
        case R.id.shuffle_mode_on: {
			ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
			setShuffleMode(newShuffleMode, null);
			consumed = true;
			break;
        }
        case R.id.shuffle_mode_off: {
			ShuffleMode newShuffleMode = ShuffleMode.SEQUENTIAL;
			setShuffleMode(newShuffleMode, null);
			consumed = true;
			break;
        }
        case R.id.repeat_mode_off:
        	// Repeat items count as handled only with a playlist; without one they fall through to
        	// UiHelper and the superclass.
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
        		consumed = true;
        	}
        	break;
        case R.id.repeat_mode_single:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
        		consumed = true;
        	}
        	break;
        case R.id.repeat_mode_all:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
        		consumed = true;
        	}
        	break;
        case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
        		boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        		int trackIndex = playlist.getCurrentIndex();
        		if (isCurrentPlaylist && trackIndex != -1) {
        			Intent intent = new Intent(this, Podcast3924_Episode.class);
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			intent.putExtra("TRACK_INDEX", trackIndex);
        			Podcast3924_PlaylistManager.setCurrentPlaylist(playlist);
        			startActivity(intent);
        		}
        		else
        			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	}
            else
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            consumed = true;
            break;
        }
        if (!consumed) {  //  audio player events were not handled
			consumed = UiHelper.onCommonMenuItemSelected(this, item);
		}    
        if (!consumed) {  //  if the flag was not set by this class or its helper, then perform the default action.
        	consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }


    @Override
    protected void onPause() {
    	AdManager.onActivityPaused(this);
        super.onPause();
		// The list position is saved on every pause, so updateListAdapter can restore it.
		saveListPosition();
		// Reset here; onRetainNonConfigurationInstance sets it to true during a configuration
		// change.
		retainingConfig = false;
    }

    
	/**
	 * Fills dialogs just before they show. In the track-info dialog, artist, album, year,
	 * shoutcast and description each show their heading, divider and text only when non-empty, and
	 * all three are hidden otherwise; the title falls back to a no-title string. For the progress
	 * dialog it starts the lookup for trackInfoItem: LiveStreamInfoTask for live streams,
	 * MetadataTask on an asset file descriptor for assets, and FileLoadTask for anything else. The
	 * task is kept in trackInfoTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
		            TextView trackTitleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (trackTitleTextView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							trackTitleTextView.setText(trackInfoTitle);
						} else {
				            trackTitleTextView.setText(getString(R.string.track_has_no_title));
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
				            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				            if (scrollView != null) {
				                // Posted to the scroll view's queue, so it runs after the current
				                // layout work instead of inline.
				                scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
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
			} 
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getPlayMode().isLiveStream()) {
					trackInfoItem = item;
					LiveStreamCallback2 callback = new LiveStreamCallback2(this, item);
					LiveStreamInfoTask liveStreamTask = new LiveStreamInfoTask(callback);
	                trackInfoTask = liveStreamTask;
	                liveStreamTask.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					PodcastTrackInfoListener listener = new PodcastTrackInfoListener(this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(listener);
						trackInfoTask = metadataTask;
						//  Retrieve a file descriptor for the asset whose info is to be loaded.
						try {
							String filename = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								// Assets are opened relative to the playlist's folder when there
								// is one; for example, folder audio and file a.mp3 give
								// audio/a.mp3.
								filename = folder + "/" + filename;
							}
							metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
			                if (handler != null) {
			                	handler.post(new PodcastTrackInfoUpdater2(this, item));
			                }
						}
					} else {
						FileLoadTask fileLoadTask = new FileLoadTask(listener);
						trackInfoTask = fileLoadTask;
						fileLoadTask.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null) {
                // With no item to look up, a toast runnable is posted instead.
                handler.post(new UnableToGetTrackInfoToast(this));
			}
		}
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean consumed = false;
		MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrackItem != null) {
			//	Show the "go to current track" item only when the service has a current track from this playlist.
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex =  playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(isCurrentPlaylist && trackIndex != -1);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		if (!consumed) {
			consumed = super.onPrepareOptionsMenu(menu);
		}
		return consumed;
	}


    /**
     * When returning to an expandable playlist, asks the manager again. An EXPANDED status
     * triggers a fresh expansion and a SAVED status a load limited to 24 hours; any other status
     * changes nothing.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus playlistStatus = Podcast3924_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
            	expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
            	loadPlaylist(86400000L);
            }
    	}
    }
    

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The list scroll state captured at save time is applied once and then dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
    
    
	/**
	 * Saves the list scroll state, the track-info dialog state (its scroll offset only while the
	 * dialog shows), the refresh flags and the status text. onCreate restores all of these except
	 * listState, which onRestoreInstanceState takes.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (trackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
        	if (trackInfoView != null) {
            	View scrollView = trackInfoView.findViewById(R.id.scrollview);
            	if (scrollView != null) {
                	trackInfoScrollY = scrollView.getScrollY();
                	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            	}
        	}
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }


    /**
     * Reads the default play mode, binds the audio and cache services unless each is already bound
     * or binding, and registers the four receivers if they are not yet registered. onStop undoes
     * each of these steps.
     */
    @Override
    protected void onStart() {
    	super.onStart();

    	AdManager.onActivityStarted(this);

    	UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);

        streamMode = PodcastPreferences.getDefaultPlayMode(this);
        
        startAudioService();
        if (!audioCacheBound && !audioCacheBinding) {
        	audioCacheBinding = true;
        	Intent startCacheServiceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
        	bindService(startCacheServiceIntent, audioCacheConnection, BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null) {
            //  Listen for audio cache events.
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast3924$AudioCacheServiceReceiver(this);
        	if (audioCacheReceiver != null) {
        		registerReceiver(audioCacheReceiver, filter);
        	}
        }
        if (audioServiceReceiver == null) {
            //  Listen for audio events.
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3924$AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, filter);
        	}
        }
        if (setRingtoneReceiver == null) {
            //  Listen for ringtone events.
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast3924$SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
        		registerReceiver(setRingtoneReceiver, filter);
        	}
        }
        if (playlistManagerReceiver == null) {
            //  Listen for playlist management events
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast3924$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
        		registerReceiver(playlistManagerReceiver, filter);
        	}
        }
    }


    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * the cache refresh. It then unbinds both services, detaches the cache from the adapter,
     * unregisters every receiver and drops cached views. The bound and binding flags are reset so
     * the next onStart binds again.
     */
    @Override
    protected void onStop() {
    	super.onStop();
		if (playlistExpandable) {
			if (!Podcast3924_PlaylistManager.isSavingOrExpanding(this)) {  //  Do NOT save the file if a save or expansion is in progress.
				savePlaylist();
			}
		}
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			// The adapter stops referring to the cache service once that service is unbound.
			adapter.setAudioCache((AudioCache) null);
		}
    	if (audioCacheBound) {
    		unbindService(audioCacheConnection);
    		audioCacheBound = false;
    		audioCacheBinding = false;
    	}
        if (audioCacheReceiver != null) {
    		unregisterReceiver(audioCacheReceiver);
    		audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
    		unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
    		unregisterReceiver(setRingtoneReceiver);
    		setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
    		unregisterReceiver(playlistManagerReceiver);
    		playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        
        AdManager.onActivityStopped(this);
    }


	@Override
    protected void onUserLeaveHint() {
		AudioService localAudioService = audioService;
    }

    
	/**
	 * The manager reads the playlist to save from its static current playlist, so the playlist is
	 * published before the intent starts the service.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.action.SAVE", null, this, Podcast3924_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3924_playlist.json");
		Podcast3924_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	
	/**
	 * Binds with BIND_AUTO_CREATE, which creates the service when needed, and only when it is
	 * neither bound nor already binding.
	 */
	final void startAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent startAudioServiceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START",
					null, this, AudioService.class);
			startAudioServiceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(startAudioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	
	/**
	 * Builds plain-text share text. While the service is active, it is the listening_to string
	 * around the now-playing text (unless that equals no_track), followed by the current item's
	 * URI. Otherwise it is the label of the playlist's current item. If both yield nothing, it is
	 * listening_to with the app name.
	 */
	private Intent buildShareIntent() {
        String trackLabelString = "";
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				trackLabelString = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (trackLabelString.length() > 0) {
					trackLabelString = trackLabelString + " ";
				}
				trackLabelString = trackLabelString + currentItem.getUri(); 
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackLabelString = buildTrackLabel(playlist.getCurrentItem());
		}
		if (trackLabelString.length() == 0) {
			trackLabelString = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackLabelString);
        return shareIntent;
	}
	
	
	/**
	 * If the refresh item exists, the spinner shows now. Otherwise refreshInProgress records the
	 * request, and onCreateOptionsMenu shows the spinner once it finds the item.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}


	/**
	 * Clears the spinner and any deferred request for it.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
}
