/*
 * Shows one podcast's episode list and drives playback through the audio service and the audio
 * cache service. onCreate either builds the playlist from bundled resource arrays or, when the
 * playlist is expandable, asks the playlist manager service to load a saved copy. Results arrive
 * through receivers registered in onStart, which call back into setupList, syncServicePlaylist and
 * savePlaylist. onStart binds both services and onStop unbinds them, unregisters every receiver
 * and saves an expandable playlist. List taps open the episode screen, the context menu turns row
 * actions into service calls, and the options menu handles refresh, sharing, shuffle and repeat.
 */
package com.mivorio.dev236075.app245542;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Podcast3907 extends SherlockListActivity implements View.OnClickListener {

	// Constants
	private static final int DIALOG_ABOUT = 0;
	/**
	 * These dialog ids are passed to showDialog. onCreateDialog builds each dialog once, and
	 * onPrepareDialog fills it every time it is shown.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Bundle key under which statusText, the last text given to setTrackTitle, survives
	 * recreation.
	 */
	private static final String KEY_NOW_PLAYING = "StatusText";
	/**
	 * File name handed to the playlist manager for load, save and expand alike.
	 */
	private static final String FILENAME_PLAYLIST = "Podcast3907_playlist.json";
	/**
	 * Package-visible so that the cache receiver can tell a load of this activity's cache file
	 * from loads of other files.
	 */
	static final String FILENAME_CACHE = "Podcast3907_cache.dat";

	// App settings
	private static boolean downloadEnabled = true;

	/**
	 * Shared by all instances. onCreate asks it for the grid button resource by name.
	 */
	private static ThemeHelper gridHelper = new ThemeHelper();
	
	/**
	 * Builds the share text for one item. It takes the title, then in parentheses whichever of
	 * album, artist and date are non-empty, joined by commas, then a space and the URI, and wraps
	 * the result in listening_to. For example, title Ep 1 with only an artist Host gives Ep 1
	 * (Host) followed by the URI. An item without a title contributes just its URI. A null item,
	 * or one with an empty URI, gives an empty description, yet the wrapper text is still
	 * returned.
	 */
	private String describeItem(AudioItem item) {
		String desc;
		if (item != null) {
			String titleText = item.getTitle();
    		if (titleText != null && titleText.length() > 0) {
    			String album = item.getAlbum();
    			String artist = item.getArtist();
    			String year = item.getYear();
    			boolean hasAlbum = album != null && album.length() > 0;
    			boolean hasArtist = artist != null && artist.length() > 0;
    			boolean hasYear = year != null && year.length() > 0;
    			if (hasAlbum || hasArtist || hasYear) {
    				titleText += " (";
    				if (hasAlbum) {
    					titleText += album;
    					if (hasArtist) {
    						titleText += ", " + artist;
    					}
    					if (hasYear) {
    						// The year string is parsed into a date and formatted as an
    						// abbreviated month and date for the user's locale. The same call
    						// repeats in each branch.
    						titleText += ", " + DateUtils.formatDateTime(Podcast3907.this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
    					}
    				}
    				else if (hasArtist) {
    					titleText += artist;
    					if (hasYear) {
    						titleText += ", " + DateUtils.formatDateTime(Podcast3907.this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
    					}
    				}
    				else if (hasYear) {
    					titleText += DateUtils.formatDateTime(Podcast3907.this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
    				}
    				titleText += ")";
    			}
    			// titleText is non-empty here because the title was, so a space always separates
    			// it from the URI.
    			desc = titleText.length() > 0 ? titleText + " " : "";
    			desc += item.getUri();
    		}
    		else {
    			String filename = item.getUri(); 
    			if (filename != null && filename.length() > 0) {
    				desc = item.getUri();
    			}
    			else {
    				desc = "";
    			}
    		}
		}
		else {
			desc = "";
		}
		return getString(R.string.listening_to, desc);
	}	

	/**
	 * Maps a RingtoneManager type to its display name for toasts. Any other value throws
	 * IllegalArgumentException, so callers must pass one of the three types.
	 */
	private String ringtoneTypeName(int which) {
		String whichName;
		switch (which) {
			case RingtoneManager.TYPE_RINGTONE:
				whichName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				whichName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				whichName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + which);
		}
		return whichName;
	}
	
	/**
	 * Validates before handing the work to SetRingtoneService. External storage must be mounted,
	 * the position must be valid, the item must not be a live stream, and a plain ringtone needs a
	 * phone radio. Each failure shows a toast naming the sound type and returns. Success only
	 * starts the service, whose outcome is broadcast to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int listPos, int which) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(which)), Toast.LENGTH_LONG).show();
			return;
		}
		
		final Playlist playlist = this.playlist;
		if (playlist != null) {
			AudioItem item = playlist.isValidIndex(listPos) ? playlist.getItem(listPos) : null;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(which)), Toast.LENGTH_LONG).show();
					return;
				}

				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// A missing TelephonyManager counts as cellular. So only a device reporting
				// PHONE_TYPE_NONE is refused, and only for the ringtone type; notification and
				// alarm sounds still go through.
				boolean cellular = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
				if (!cellular && which == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				
				Intent intent = new Intent (this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", which);
				startService(intent);
			}
			else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}
	
	// Instance members	
	int themeId = -1;
	/**
	 * Reread from preferences in every onStart.
	 */
	private PlayMode playerMode = PlayMode.STREAM;
	/**
	 * One Toast is shared by the shuffle and repeat setters, so repeated taps update the same
	 * toast instead of making a new one each time.
	 */
	private Toast lastToast = null;
	/**
	 * Set by startCacheRefreshTask, then cancelled and cleared in onStop.
	 */
	CacheRefreshTask12 trackInfoTask;
	/**
	 * The fetch started from onPrepareDialog for the track info dialog. It is cancelled when the
	 * progress dialog is cancelled or the activity is destroyed.
	 */
	TrackInfoTask pendingTrackInfoTask;
	/**
	 * The item whose details are being fetched. If it is non-null after recreation, onCreate
	 * forces the playlist load to use a max age of 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Fields shown by the track info dialog. They are saved in onSaveInstanceState so the dialog
	 * can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's scroll view. It is captured on save and reapplied after layout
	 * in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * True while the track info dialog is open; its OK and cancel handlers clear it.
	 */
	boolean showingTrackInfo;
	/**
	 * True when the playlist goes through the playlist manager rather than being built directly.
	 * It controls saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Remembers a refresh that started before the menu item existed. onCreateOptionsMenu shows the
	 * spinner when it finds this set.
	 */
	private boolean refreshInProgress;
	private boolean configChanging;
	/**
	 * Null until the menu is built, and null when the refresh action was removed. The spinner
	 * methods check it before use.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set for expandable playlists and restored across recreation. When it is false,
	 * onCreateOptionsMenu removes the refresh item.
	 */
	private boolean needRefreshAction;
	
	/**
	 * The playlist on screen. It stays null until a build or a manager result supplies one, so
	 * most callers check it.
	 */
	Playlist playlist;
	/**
	 * When true, setupList starts the first track once both the playlist and the service are
	 * present, then clears it. onCreate resets it to false.
	 */
	boolean startupPending;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean playlistRequested = false;
	/**
	 * Added to every adapter position before that position is used as a playlist index in the
	 * click and context menu handlers.
	 */
	private int playlistOffset;
	/**
	 * Posts the fallback runnables used when track info cannot be loaded.
	 */
	private final Handler mainHandler = new Handler();
	private int displayRotation = -1;
	/**
	 * The same connection object is used for every bind and unbind of the audio service.
	 */
	private ServiceConnection audioServiceConnection = new PodcastPlayerConnection(this);
	
	// Services
	boolean serviceBound = false;
	/**
	 * Marks a bind already requested but not yet connected, so that startAudioService and
	 * playTrack do not bind twice. onStop resets it along with serviceBound.
	 */
	private boolean serviceStarted = false;
	AudioService audioService;
	private Podcast3907$AudioServiceReceiver audioServiceReceiver;
	
	AudioCache audioCacheItem;
	boolean audioCacheBound;
	/**
	 * Keeps onStart from issuing a second bind while the cache service connection is still
	 * pending.
	 */
	private boolean audioCacheBinding;
	AudioCacheService audioCacheService;
	private ServiceConnection audioCacheConnection = new CacheServiceConnection20(this);
		
	SeekBar seekBar;
	private ProgressTicker statusBlinker = new ProgressTicker(new BlinkRunnable9(this));
	Runnable positionUpdater = new ProgressUpdater9(this);
	
	/**
	 * Looked up on first use by the audio receiver or by setTimeCurrent, then cached.
	 */
	TextView timeCurrentView;
	boolean blinkVisible;
	/**
	 * Cached view for setTrackTitle. playTrack and onStop clear it so that it is looked up again.
	 */
	private TextView trackTitleView;
	private ImageView artworkView;
	private Podcast3907$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private Podcast3907$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast3907$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * List scroll state from onRestoreInstanceState. It is applied and cleared in the next
	 * onResume.
	 */
	private Parcelable savedListState;
	/**
	 * Last text given to setTrackTitle, saved under KEY_NOW_PLAYING.
	 */
	private String statusText;
	
	/**
	 * Applies the mode to whichever of the service and the playlist exist. It stores the enum name
	 * under REPEAT_MODE in a separately named preferences file, and shows msg in the shared toast
	 * when msg is non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		final Playlist pl = playlist;
		final AudioService as = audioService;
		if (as != null) {
			as.setRepeatMode(repeatMode);
		}
		if (pl != null) {
			pl.setRepeatMode(repeatMode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously, on the calling thread.
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0)
		{
			if (lastToast == null)
			{
				lastToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (lastToast != null)
			{
				lastToast.setText(msg);
				lastToast.show();
			}					
		}
	}

	/**
	 * Works like setRepeatMode for shuffle order, except that the choice is not written to
	 * preferences. After recreation, getPlaybackOrder takes the order from whatever playlist or
	 * service is present.
	 */
	private void setShuffleMode(ShuffleMode order, String msg) {
		if (audioService != null) {
			audioService.setShuffleMode(order);
		}
		if (playlist != null) {
			playlist.setShuffleMode(order);
		}
		if (msg != null && msg.length() > 0)
		{
			if (lastToast == null)
			{
				lastToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			lastToast.setText(msg);
			lastToast.show();
		}
	}

	/**
	 * Picks the shuffle order from the playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	final ShuffleMode getPlaybackOrder() {
		ShuffleMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}	
	
	/**
	 * Saves the first visible row and its pixel offset from the top, so setupList can restore the
	 * same scroll with setSelectionFromTop. When a playlist exists it also records the player
	 * state and the current track. A list with no child views saves offset 0.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstRowView = getListView().getChildAt(0);
		int listOffset = firstRowView == null ? 0 : firstRowView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listOffset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Creates the adapter on the first call and otherwise swaps the playlist into the existing
	 * one, so the receivers can call it after every load or expansion. It then restores the scroll
	 * saved by saveListPosition. If startupPending is set and both playlist and service exist, it
	 * starts track 0 when the service is idle, or when it is paused on a different playlist.
	 */
	void setupList(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3907);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
					// A null cache service leaves the adapter's current one in place, since the
					// cache connection may arrive after the playlist.
					if (audioCacheService != null) {
						listAdapter.setAudioCacheService(audioCacheService);
					}
				}
			}		
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listOffset = prefs.getInt("listTop", 0);
				// Uses getListView rather than the argument; every caller passes getListView, so
				// both refer to the same list.
				getListView().setSelectionFromTop(listIndex, listOffset);
			}
			
			if (startupPending && playlist != null && audioService != null) {
				boolean playlistPlaying = playlist.isSame(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !playlistPlaying)) {
					playTrack(0);
				}
				// Cleared after the first check that had both a playlist and a service, so startup
				// playback is attempted only once.
				startupPending = false;
			}
		}
	}

	// Checks whether the given track has been downloaded to the audio cache
	boolean isDownloaded(String uri) {
		// Only the presence of a file at the cache's path counts. A null or empty URI returns
		// false without asking the service.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Hands a newly loaded playlist to the audio service, keeping the track it is currently on
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.checkState();
				// Callers assign the new playlist to the field before calling, so an identical
				// playlist skips the index carry-over. A service holding a different list returns
				// at once, leaving the service's playlist untouched.
				if (!currentPlaylist.isIdentical(playlist)) {
					if (!currentPlaylist.isSame(newPlaylist)) {
						return;
					}
					int index = currentPlaylist.getCurrentIndex();
					// Example: the service's playlist reports index 3, but item 3 is not the item
					// the service is on. The index is then looked up in the new playlist, first by
					// item and then by URI, and ends as -1 if neither matches.
					if (index == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1, or one past the end, leaves the new playlist's own current
					// index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Whenever the service has a playlist, its repeat mode is copied in, replacing the
				// OFF that the receivers set just before calling.
				newPlaylist.setRepeatMode(audioService.getRepeatMode());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
	}

	/**
	 * Each call starts a new task and holds only the latest in trackInfoTask, which is the one
	 * onStop cancels.
	 */
	void startCacheRefreshTask() {
		trackInfoTask = new CacheRefreshTask12(this);
		if (trackInfoTask != null) {
			trackInfoTask.execute(new Void[0]);
		}
	}

	/**
	 * The playlist travels to the manager through its static current-playlist slot, which is set
	 * before the SAVE intent is started. The file name rides in the intent.
	 */
	void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.action.SAVE", null, Podcast3907.this, Podcast3907_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", FILENAME_PLAYLIST);
		Podcast3907_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Marks the index current, then reads the item through the list adapter, so setupList must
	 * have installed the adapter first. With a service present, it pushes the playlist, enables
	 * autoplay and starts the play action. It adds SEEK_TO when the cache holds a non-negative
	 * value under the item's URI: a stored 120 is sent as SEEK_TO 120, and a negative value sends
	 * no SEEK_TO.
	 */
	final void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoPlay(true);
	    	Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
			
			if (audioCacheService != null) {
				int seconds = audioCacheService.getInt(audioItem.getUri());
				if (seconds >= 0) {
				    	serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seconds);
				}
			}
			
			startService(serviceIntent);
			// Forces setTrackTitle to look up the title view again.
			trackTitleView = null;
			// When not yet bound, the play intent itself is used for the bind. serviceStarted
			// keeps startAudioService from binding a second time.
			if (!serviceBound) {
				serviceStarted = true;
				bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	void setTrackTitle(String msg) {
		// The text is stored first so that it is saved even when the view is not inflated yet.
		statusText = msg;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(msg);
		}
	}
	
	/**
	 * Binds with the START action and player type 2 unless a bind is already in place or
	 * requested. BIND_AUTO_CREATE creates the service if needed. onStop resets both flags, so each
	 * onStart binds again.
	 */
	final void startAudioService() {
		if (!serviceBound && !serviceStarted) {
            serviceStarted = true;
            Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, Podcast3907.this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Restores dialog and refresh state from the bundle, then decides how to obtain the playlist.
	 * If the playlist manager is already loading or expanding, it waits for that result. If the
	 * resource arrays describe an expandable playlist, it requests a load of the saved copy.
	 * Otherwise it builds the playlist from the arrays at once and fills the list.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this);
		}
		
		// Set up Actionbar
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			UiHelper.setupActionBar(ab, false, gridHelper.getResource(this, "button_grid"));
			UiHelper.applyTheme(this, ab, themeId);
		}		
		
		ListView listView = getListView();
		registerForContextMenu(listView);

        // Set the background frosting
        View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7f333333);
		}		

		// Initialize instance members
		boolean playlistOpenInProgress = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				// A pending track info fetch marks a playlist open as in progress, which forces
				// the load below to use a max age of 0.
				playlistOpenInProgress = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString(KEY_NOW_PLAYING);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// Restores refreshInProgress so that onCreateOptionsMenu can restart the spinner once
			// the menu exists.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}		
		startupPending = false;
		
		// Open the playlist
		boolean serializedPlaylistExists = Podcast3907_PlaylistManager.isLoadingOrExpanding(this);
		// The name is misleading: it is true when the manager reports a load or expansion already
		// under way, whose result will arrive by broadcast.
		if (!serializedPlaylistExists) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3907_track_types, R.array.Podcast3907_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 0 when recreating with the info dialog open or a fetch pending,
				// and one day otherwise: 24*60*60*1000 = 86,400,000 ms. The manager receives the
				// value unchanged.
				long maxAgeMilliSec = showingTrackInfo || playlistOpenInProgress ?
						0 :
							24 * 60 * 60 * 1000;
				loadPlaylist(maxAgeMilliSec);
			}
			else {
				// A non-expandable playlist is built synchronously from the resource arrays, with
				// manual expansion, repeat off and the current shuffle order.
				playlist = 
						new PlaylistExpander(this)
						.setName("Podcast3907/podcast_playlist_245542_236075_3907")
						.setTracks(this, R.array.Podcast3907_track_files, R.array.Podcast3907_track_titles, R.array.Podcast3907_track_descriptions, R.array.Podcast3907_track_types)
						.setExpandMode(ExpandMode.MANUAL)
						.setShuffleMode(getPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev236075.app245542.Podcast3907_Episode")
						.build();
				setupList(listView);
			}
		}
		else if (savedInstanceState == null) {
			// A load or expansion that outlived the previous instance will deliver its own result,
			// so only the refresh flags are recomputed here, and only on a fresh start.
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3907_track_types, R.array.Podcast3907_track_files);
			needRefreshAction = playlistExpandable;
		}
		
		if (serializedPlaylistExists) {
			// Restores the spinner for an expansion still running. If the menu item does not exist
			// yet, refreshInProgress is set instead.
			if (Podcast3907_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
        // Set default volume control stream so volume keys control music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	// Set up advertising
    	AdManager.showBannerAd(
    		this,
			(LinearLayout) findViewById(R.id.contentLayout)					
    	);
    	ThemeApplier.apply(this);
    	
    	// Initialize displayRotation
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			displayRotation = d.getRotation();
		}
    }
    
    /**
     * Asks the manager to load the saved playlist file under the given max age. The playlist
     * receiver handles the LOADED and NOT_LOADED outcomes.
     */
    private void loadPlaylist(long maxAgeMilliSec) {
        Intent loadIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.action.LOAD", null, this, Podcast3907_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", FILENAME_PLAYLIST);
        loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSec);
        startService(loadIntent);
    }

    /**
     * Binds both services and registers the four receivers. Each step is guarded by a flag or a
     * null check, so a second onStart without an onStop does not bind or register twice.
     */
    @Override
    protected void onStart() {
        super.onStart();

		AdManager.onActivityStarted(this);
		UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		
		playerMode = PodcastPreferences.getDefaultPlayMode(this);
         
        startAudioService();

        if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(serviceIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Hook up broadcast receivers
		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Podcast3907$AudioCacheServiceReceiver(this);
			if (audioCacheServiceReceiver != null) {
				registerReceiver(audioCacheServiceReceiver, intentFilter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3907$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}		
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast3907$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
        if (playlistManagerReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistManagerReceiver = new Podcast3907$PlaylistManagerReceiver(this); 
		    if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);			
			}
        }
    }
	
	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache refresh task, unbinds both services, and detaches the cache
	 * from the adapter. It then unregisters every receiver and nulls each field, so onStart
	 * recreates them.
	 */
	@Override
    protected void onStop(){
        super.onStop();
        // Save playing track
        if (playlistExpandable && !Podcast3907_PlaylistManager.isSavingOrExpanding(this)) {
    		savePlaylist();
        }

        if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			// Resetting serviceStarted lets startAudioService bind again on the next onStart.
			serviceStarted = false;
		}
        PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
        if (listAdapter != null) {
        	// The adapter drops its cache reference before the cache service is unbound below.
        	listAdapter.setAudioCache(null);
        }
        if (audioCacheBound) {
        	unbindService(audioCacheConnection);
        	audioCacheBound = false;
        	audioCacheBinding = false;
        }
        if (audioCacheServiceReceiver != null) {
        	unregisterReceiver(audioCacheServiceReceiver);
        	audioCacheServiceReceiver = null;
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
        // Also resets refreshInProgress along with the spinner.
        hideRefreshProgress();
		AdManager.onActivityStopped(this);
    }
	
	/**
	 * Cancels a pending track info fetch and drops the references to the service, the fetch item
	 * and the artwork drawables.
	 */
	@Override
    protected void onDestroy(){
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService as = audioService;
        if (pendingTrackInfoTask != null)
        {
        	pendingTrackInfoTask.cancel(true);
        	pendingTrackInfoTask = null;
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
	public void onBackPressed() {
    	AdManager.onActivitySaved(this);
		super.onBackPressed();
	}

	/**
	 * Opens the episode screen for the tapped row. The playlist is handed over through the
	 * manager's static slot, and the launch is passed to AdManager.showInterstitialAd wrapped in a
	 * StartActivityTask.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int pos = position + playlistOffset;
		// pos is negative only if playlistOffset is. The episode screen receives the playlist
		// index, not the row index.
		if (pos >= 0) {
			Intent intent = new Intent(this, Podcast3907_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", pos);
			// Store the playlist
			Podcast3907_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));			
		}
		
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * The platform calls this once per id. The info dialog keeps its inflated view in
	 * trackInfoView so that onPrepareDialog can fill it on every showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO: {
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						showingTrackInfo = false;						
					}
				})
				.create();
			} break;
		case DIALOG_GETTING_TRACK_INFO: {
			ProgressDialog prg = new ProgressDialog(this);
			dialog = prg;
			prg.setMessage(getString(R.string.getting_track_info));
			prg.setIndeterminate(true);
			// Cancelling the progress dialog abandons the fetch: the item is cleared so it is not
			// saved into the bundle, and the task is cancelled.
			prg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					trackInfoItem = null;
					if (pendingTrackInfoTask != null) {
						pendingTrackInfoTask.cancel(true);
						pendingTrackInfoTask = null;
					}
				}
			});
			} break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private View trackInfoView;	
	/**
	 * For the info dialog, fills each section from the trackInfo fields. For the progress dialog,
	 * starts the fetch for trackInfoItem: live streams use LiveStreamInfoTask, asset files use
	 * MetadataTask on an asset descriptor, and everything else uses FileLoadTask on the URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Nothing is filled once OK or cancel has cleared showingTrackInfo.
			if (showingTrackInfo && trackInfoView != null) {
				// Set up the title
	        	TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
	        	if (title != null) {
		        	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
		        		title.setText(trackInfoTitle);
		        	}
		        	else {
		        		title.setText(getString(R.string.track_has_no_title));   
		        	}
	        	}
	        	
	        	// Artist
	        	View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	        	View artistLine = trackInfoView.findViewById(R.id.artist_line);
	        	TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
	        	// Every section follows this pattern. The heading, divider and text are all shown
	        	// when the field is non-empty and all set to GONE otherwise, so an absent field
	        	// leaves no gap.
	        	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	        		if (artistHeading != null) {
	        			artistHeading.setVisibility(View.VISIBLE);
	        		}
	        		if (artistLine != null) {
	        			artistLine.setVisibility(View.VISIBLE);
	        		}
	        		if (artist != null) {
	        			artist.setText(trackInfoArtist);
	        			artist.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if (artistHeading != null) {
	        			artistHeading.setVisibility(View.GONE);
	        		}
	        		if (artistLine != null) {
	        			artistLine.setVisibility(View.GONE);
	        		}
	        		if (artist != null) {
	        			artist.setVisibility(View.GONE);
	        		}	        		
	        	}				

	        	// Album
	        	View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	        	View albumLine = trackInfoView.findViewById(R.id.album_line);
	        	TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
	        	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	        		if (albumHeading != null) {
	        			albumHeading.setVisibility(View.VISIBLE);
	        		}
	        		if (albumLine != null) {
	        			albumLine.setVisibility(View.VISIBLE);
	        		}
	        		if (album != null) {
	        			album.setText(trackInfoAlbum);
	        			album.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if (albumHeading != null) {
	        			albumHeading.setVisibility(View.GONE);
	        		}
	        		if (albumLine != null) {
	        			albumLine.setVisibility(View.GONE);
	        		}
	        		if (album != null) {
	        			album.setVisibility(View.GONE);
	        		}	        		
	        	}				

	        	// Year
	        	View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	        	View yearLine = trackInfoView.findViewById(R.id.year_line);
	        	TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
	        	if (trackInfoYear != null && trackInfoYear.length() > 0) {
	        		if (yearHeading != null) {
	        			yearHeading.setVisibility(View.VISIBLE);
	        		}
	        		if (yearLine != null) {
	        			yearLine.setVisibility(View.VISIBLE);
	        		}
	        		if (year != null) {
	        			year.setText(trackInfoYear);
	        			year.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if (yearHeading != null) {
	        			yearHeading.setVisibility(View.GONE);
	        		}
	        		if (yearLine != null) {
	        			yearLine.setVisibility(View.GONE);
	        		}
	        		if (year != null) {
	        			year.setVisibility(View.GONE);
	        		}	        		
	        	}	        	
	        	
	        	// Shoutcast
	        	View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	        	View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	        	TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	        	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	        		if (shoutcastHeading != null) {
	        			shoutcastHeading.setVisibility(View.VISIBLE);
	        		}
	        		if (shoutcastLine != null) {
	        			shoutcastLine.setVisibility(View.VISIBLE);
	        		}
	        		if (shoutcast != null) {
	        			shoutcast.setText(trackInfoShoutcast);
	        			shoutcast.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	else {
	        		if (shoutcastHeading != null) {
	        			shoutcastHeading.setVisibility(View.GONE);
	        		}
	        		if (shoutcastLine != null) {
	        			shoutcastLine.setVisibility(View.GONE);
	        		}
	        		if (shoutcast != null) {
	        			shoutcast.setVisibility(View.GONE);
	        		}	        		
	        	}	        	

	        	// Description
	        	View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	        	View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	        	TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
	        	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	        		if (descriptionHeading != null) {
	        			descriptionHeading.setVisibility(View.VISIBLE);
	        		}
	        		if (descriptionLine != null) {
	        			descriptionLine.setVisibility(View.VISIBLE);
	        		}
	        		if (description != null) {
	        			description.setText(trackInfoDescription);
	        			description.setVisibility(View.VISIBLE);
	        			
	        			final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	        			if (scrollView != null) {
		        			// scrollTo is posted so that it runs after the new description text
		        			// has been laid out.
		        			scrollView.post(new Runnable() {
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
	        			}
	        		}
	        	}
	        	else {
	        		if (descriptionHeading != null) {
	        			descriptionHeading.setVisibility(View.GONE);
	        		}
	        		if (descriptionLine != null) {
	        			descriptionLine.setVisibility(View.GONE);
	        		}
	        		if (description != null) {
	        			description.setVisibility(View.GONE);
	        		}	        		
	        	}	        	
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The item was set either by the context menu's track info action or by onCreate from
			// the bundle.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					PodcastMetadataHandler mh = new PodcastMetadataHandler(this, item);
					LiveStreamInfoTask task = new LiveStreamInfoTask(mh);
					pendingTrackInfoTask = task; 
					task.execute(item.getUri());
				}
				else {
					trackInfoItem = item;
					PlaylistLoadCallback2 callback = new PlaylistLoadCallback2(this, item);
					if (item.isAssetFile()) {
						MetadataTask task = new MetadataTask(callback); 
						pendingTrackInfoTask = task; 
						try {
							String trackFile = item.getUri();
							String folder = playlist.getFolder();
							// Asset paths are relative to the playlist's folder when there is one:
							// folder audio with URI ep1.mp3 opens audio/ep1.mp3.
							if (folder != null && !"".equals(folder)) {
								trackFile = folder + "/" + trackFile;
							}
							AssetFileDescriptor fd = getAssets().openFd(trackFile);
							task.execute(fd);
						} catch (IOException e) {
							// For an unreadable asset, the fetch state is cleared and
							// PlaylistLoadRunnable is posted to run after this callback returns.
							e.printStackTrace();
							pendingTrackInfoTask = null;
							trackInfoItem = null;						
							
							if (mainHandler != null) {
								mainHandler.post(new PlaylistLoadRunnable(this, item));
							}
						}
					}
					else {
						FileLoadTask task = new FileLoadTask(callback); 
						pendingTrackInfoTask = task; 
						task.execute(item.getUri());
					}						
				}
			}
			else {
				if (mainHandler != null) {
					// With no item to fetch, UnableToLoadTrackRunnable is posted rather than run
					// inside onPrepareDialog.
					mainHandler.post(new UnableToLoadTrackRunnable(this));
				}
			}			
		}			
	}

	/**
	 * The share item gets an action provider only when shareMenuEnabled is set; otherwise it is
	 * removed. The refresh item is kept only when needRefreshAction is set, and a refresh that
	 * started before the menu existed has its spinner shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	     MenuInflater inflater = getSupportMenuInflater();
	     inflater.inflate(R.menu.podcast_list_options_menu, menu);
	     if (shareMenuEnabled) {
		     MenuItem share = menu.findItem(R.id.share);
		     if (share != null) {
		    	 ShareActionProvider actionProvider = (ShareActionProvider) share.getActionProvider();
		    	 if (actionProvider != null) {
		    		 actionProvider.setShareHistoryFileName("share_history.xml");
		    		 Intent intent = buildShareIntent();
		    		 actionProvider.setShareIntent(intent);
		    	 }
		     }
	     }
	     else {
	    	 menu.removeItem(R.id.share);
	     }
	     UiHelper.addMenuItems(inflater, menu, true);
	     
	     if (needRefreshAction) {
		     refreshMenuItem = menu.findItem(R.id.refresh);
		     if (refreshInProgress) {
		    	 showRefreshProgress();
		     }
	     }
	     else {
	    	 refreshMenuItem = null;
	    	 menu.removeItem(R.id.refresh);
	     }
	     	     
	     return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Prefers the service's now-playing text, ignoring the no_track placeholder, and appends the
	 * current item's URI. Without a now-playing track, it describes the playlist's current item.
	 * If the text is still empty, it falls back to the app name. Example: now playing Ep 2 with
	 * URI x.mp3 gives the listening_to text for Ep 2, a space, then x.mp3.
	 */
	private Intent buildShareIntent()
	{
		String shareText = "";
		if (audioService != null && audioService.hasNowPlaying()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = describeItem(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Handles this screen's items. Anything left unhandled goes to UiHelper and then to the
	 * superclass. The repeat items report unhandled when there is no playlist, so they fall
	 * through as well.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean rc;
        switch (item.getItemId()) {
	        case R.id.stop:
	        	if (audioService != null) {
					startService(
							new Intent(audioService.getStopAction(), null, this, audioService.getClass())
					);        	
				}
	        	rc = true;
				break;
	        case R.id.preferences:
	            Intent intent = new Intent(this, PodcastPreferences.class);
	            startActivity(intent);
		        rc = true;
				break;
	        case R.id.refresh:
				// The scroll position is saved before expanding, so setupList can restore it when
				// the expanded playlist arrives.
				saveListPosition();
	        	expandPlaylist();
		        rc = true;
		        break;
	        case R.id.share:
	        	startActivity(buildShareIntent());
	        	rc = true;
				break;
	        case R.id.shuffle_mode_on: {
	        	ShuffleMode order = ShuffleMode.SHUFFLE;
	        	setShuffleMode(order, null);
	        	rc = true;
	        	} break;
	        case R.id.shuffle_mode_off: {
	        	ShuffleMode order = ShuffleMode.SEQUENTIAL;
	        	setShuffleMode(order, null);
	        	rc = true;
	        	} break; 
	        case R.id.repeat_mode_off:
	        	if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);			        	
		        	rc = true;
	        	}
	        	else {
	        		rc = false;
	        	}
				break; 
	        case R.id.repeat_mode_single:
	        	if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);			        	
					rc = true;
	        	}
	        	else {
	        		rc = false;
	        	}
				break; 
	        case R.id.repeat_mode_all:
	        	if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);			        	
					rc = true;
	        	}
	        	else {
	        		rc = false;
	        	}
				break; 	            
	        case R.id.goto_current_track:
	        	// Uses the same test as onPrepareOptionsMenu, which decides whether this item is
	        	// visible.
	        	boolean playlistPlaying = playlist != null && audioService != null && playlist.isSame(audioService.getPlaylist());
	        	int currentTrack = playlist != null ? playlist.getCurrentIndex() : -1;
	        	if (!playlistPlaying || currentTrack == -1) {
	        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	}
	        	else {
	    	        Intent intent2 = new Intent(this, Podcast3907_Episode.class);
	    	        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	        intent2.putExtra("TRACK_INDEX", currentTrack);
	    	        // Store the playlist
	    	        Podcast3907_PlaylistManager.setCurrentPlaylist(playlist);
	    	        startActivity(intent2);
	        	}
	        	rc = true;
				break; 
			default:
				rc = false;
				break;	            
		}
        
        if (!rc) {
        	if (UiHelper.onMenuItemSelected(this, item)) {
        		rc = true;
        	}
        	else {
  	            rc = super.onOptionsItemSelected(item);
        	}
        }

        return rc;
	}

	/**
	 * Handles the transport and mode buttons. Play pushes this playlist into the service and plays
	 * its current index. Previous and next go through the service only while it plays this
	 * playlist; otherwise they just move the playlist's current index and redraw the rows.
	 */
	@Override
	public void onClick(View button) {
		if (button != null) {
			int id = button.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepare();
			    	Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// With no playlist, the index sent is 0.
					serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService(serviceIntent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(
							new Intent(audioService.getPauseAction(), null, this, audioService.getClass())
					);        	
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(
							new Intent(audioService.getStopAction(), null, this, audioService.getClass())
					);        	
				}
			}
			else if (id == R.id.prev) {
				boolean playlistPlaying = isPlayingCurrentPlaylist();
				if (playlistPlaying) {
					startService(
							new Intent(audioService.getPreviousAction(), null, this, audioService.getClass())
					);					
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();						
					}
				}
			}
			else if (id == R.id.next) {
				boolean playlistPlaying = isPlayingCurrentPlaylist();
				if (playlistPlaying) {
					startService(
							new Intent(audioService.getNextAction(), null, this, audioService.getClass())
					);					
				}
				else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();						
					}
				}
			}			
			else if (id == R.id.indicator_shuffle_box) {
				// shuffle names the order to switch to. A sequential order turns shuffle on, and
				// anything else turns it off.
				boolean shuffle = getPlaybackOrder() == ShuffleMode.SEQUENTIAL;
				if (shuffle) {
					ShuffleMode order = ShuffleMode.SHUFFLE;
					setShuffleMode(order, getString(R.string.audio_shuffle_is_on));
				}
				else {
					ShuffleMode order = ShuffleMode.SEQUENTIAL;
					setShuffleMode(order, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// The cycle is OFF to ONE_TRACK to ALL_TRACKS and back to OFF, read from the
				// service. With no service the current mode counts as OFF, so the first tap
				// selects ONE_TRACK.
				RepeatMode repeatMode = audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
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
	 * True only when a service is bound and reports the same playlist as this screen. The audio
	 * receiver drops broadcasts whenever this is false.
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean playlistPlaying = false;
		if (audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist())) {
			playlistPlaying = true;
		}
		return playlistPlaying;
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * With the menu item present, the spinner shows at once. Otherwise refreshInProgress is set so
	 * that onCreateOptionsMenu shows the spinner when the item is created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else {
			refreshInProgress = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list state captured by onRestoreInstanceState is applied once, then dropped.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		AdManager.onActivityResumed(this);		
	}	
		
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
    	// The scroll position is saved on every pause, which is what setupList later restores.
    	saveListPosition();
    	configChanging = false;
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService as = audioService;
	}
	
	/**
	 * When coming back from stopped, an expandable playlist is refreshed by the manager's last
	 * status. EXPANDED starts a new expansion, SAVED reloads the file with a one-day limit, and
	 * any other status leaves it alone.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			
			// Check how to handle the playlist
			PlaylistStatus status = Podcast3907_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long maxAgeMilliSec = 24 * 60 * 60 * 1000;
				loadPlaylist(maxAgeMilliSec);
			}
		}		
	}

	/**
	 * Saves the list state, the dialog contents and scroll, the refresh flags and the title text.
	 * Each key written here is read back in onCreate or in onRestoreInstanceState.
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
		// The scroll offset is written only while the info dialog is open; otherwise no offset is
		// stored and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString(KEY_NOW_PLAYING, statusText);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		savedListState = state.getParcelable("listState");
	}
	
	/**
	 * The menu item id carries the row position and the group id carries the action;
	 * onContextItemSelected adds playlistOffset back. A remote item that is not yet cached gets
	 * download and stream actions; otherwise it gets play, pause, stop, rewind and delete. Without
	 * a bound cache service only share and track info are offered.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listPos = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(listPos)) {
			AudioItem item = playlist.getItem(listPos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);				
			}
			if (audioCacheService != null) {
				// Remote, downloadable items that the cache does not yet report ready get the
				// download-side actions. Local files, non-downloadable items and items the cache
				// reports ready get the player actions below.
				if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isReady(item.getUri())) {
					if (downloadEnabled) {
						String filename = item.getUri();
						boolean downloadAvailable = false;
						if (audioCacheService != null) {
							CacheStatus cacheState = audioCacheService.getState(filename);
							// A download is offered only when the item is not queued, downloading,
							// downloaded or playing. Download-and-play is further withheld while
							// the item is streaming.
							downloadAvailable = cacheState != CacheStatus.QUEUED && cacheState != CacheStatus.DOWNLOADING
									&& cacheState != CacheStatus.DOWNLOADED && cacheState != CacheStatus.PLAYING;
						}
						if (downloadAvailable) {
							if (audioCacheService.getState(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(ADD_TO_PLAYLIST_AND_DOWNLOAD_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(ADD_TO_PLAYLIST_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					
					boolean cancelDownloadAvailable = audioCacheService != null && audioCacheService.getState(item.getUri()) == CacheStatus.DOWNLOADING;
					if (cancelDownloadAvailable) {
						menu.add(CANCEL_DOWNLOAD_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					
					boolean streamAvailable = false;
					if (audioCacheService != null) {
						CacheStatus cacheState = audioCacheService.getState(item.getUri());
						// Example: a STREAMING item gets neither stream nor download-and-play, but
						// it can still get a plain download.
						streamAvailable = cacheState != CacheStatus.STREAMING && cacheState != CacheStatus.DOWNLOADING
								&& cacheState != CacheStatus.DOWNLOADED && cacheState != CacheStatus.PLAYING;
					}
					if (streamAvailable) {
						menu.add(STREAM_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_stream);
					}
					
					boolean pausable;
					// pausable means the service is playing this playlist and this row is its
					// current track.
					pausable = audioService != null && playlist.isSame(audioService.getPlaylist());
					pausable = pausable && playlist.isCurrentIndex(listPos);
					
					if (pausable && audioService.isPlaying()) {
						menu.add(PAUSE_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (pausable && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(STOP_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(REWIND_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getInt(item.getUri()) > 0) {
						menu.add(REWIND_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else {
					boolean playable;
					boolean rewindable;
					boolean deletable;
					playable = audioService != null && playlist.isSame(audioService.getPlaylist());
					playable = playable && playlist.isCurrentIndex(listPos);
					// Rewind is offered when a non-current row has a stored resume point, or when
					// the current row's player position is past 0.
					rewindable = (!playable && audioCacheService.getInt(item.getUri()) > 0) || (playable && audioService != null && audioService.getPosition() > 0);
					deletable = item != null ? audioCacheService.isReady(item.getUri()) : false;
					PlayerState state = playlist.getPlayerState();
					
					// Play is offered for every row except the current track while the player
					// state is Playing.
					if (!playable || state != PlayerState.Playing) {
						menu.add(PLAY_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_play);
					}
					if (playable) {
						if (state == PlayerState.Playing || state == PlayerState.Preparing) {
							menu.add(PAUSE_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_pause);						
						}
						if (state != PlayerState.Stopped) {
							menu.add(STOP_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_stop);														
						}
					}
					if (rewindable) {
						menu.add(REWIND_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_rewind);							
					}
					if (deletable) {
						menu.add(DELETE_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_delete);							
					}
				}
			}
			// Share and track info are added whether or not the cache service is bound.
			if (shareEnabled) {
		        menu.add(SHARE_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_share);
		        menu.add(VIEW_DETAILS_CONTEXT_ITEM_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
			}
		}
	}
	
	/**
	 * These group ids identify the chosen action in onContextItemSelected, so each value must stay
	 * distinct.
	 */
	private static final int SET_AS_RINGTONE_CONTEXT_ITEM_GROUP									= 1;
	private static final int SET_AS_NOTIFICATION_CONTEXT_ITEM_GROUP								= 2;
	private static final int SET_AS_ALARM_CONTEXT_ITEM_GROUP									= 3;
	private static final int SHARE_CONTEXT_ITEM_GROUP											= 4;
	private static final int VIEW_DETAILS_CONTEXT_ITEM_GROUP									= 6;
	private static final int ADD_TO_PLAYLIST_AND_DOWNLOAD_CONTEXT_ITEM_GROUP					= 11;
	private static final int ADD_TO_PLAYLIST_CONTEXT_ITEM_GROUP									= 12;
	private static final int CANCEL_DOWNLOAD_CONTEXT_ITEM_GROUP									= 13;
	private static final int STREAM_CONTEXT_ITEM_GROUP											= 14;
	private static final int PLAY_CONTEXT_ITEM_GROUP											= 15;
	private static final int PAUSE_CONTEXT_ITEM_GROUP											= 16;
	private static final int STOP_CONTEXT_ITEM_GROUP											= 17;
	private static final int REWIND_CONTEXT_ITEM_GROUP											= 18;
	private static final int DELETE_CONTEXT_ITEM_GROUP											= 19;
	
	/**
	 * Rebuilds the playlist index from the item id plus playlistOffset and dispatches on the group
	 * id. Every group here reports handled even when its guard fails, so such a selection never
	 * reaches the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean handled;
	    int index = item.getItemId();
	    if (index != -1) {
	    	index += playlistOffset;
	    	switch (item.getGroupId()) {
		    	case SET_AS_RINGTONE_CONTEXT_ITEM_GROUP:
		    		// The three set-as groups act only when their enable flags are true.
		    		if (ringtoneEnabled) {
		    			setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
		    		}
		    		handled = true;
		    		break;
		    	case SET_AS_NOTIFICATION_CONTEXT_ITEM_GROUP:
		    		if (notificationEnabled) {
		    			setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
		    		}
		    		handled = true;
		    		break;
		    	case SET_AS_ALARM_CONTEXT_ITEM_GROUP:
		    		if (alarmEnabled) {
		    			setAsRingtone(index, RingtoneManager.TYPE_ALARM);
		    		}
		    		handled = true;
		    		break;
		    	case VIEW_DETAILS_CONTEXT_ITEM_GROUP: {
		    	    final Playlist pl = playlist;
		    	    if (pl != null)
		    	    {
		    	    	AudioItem audioItem = pl.getItem(index);
		    	        if (audioItem != null) {
		    	        	audioItem.getType().isLiveStream();
		    	        	trackInfoItem = audioItem;
		    	        	// The fetch itself starts in onPrepareDialog, which reads the
		    	        	// trackInfoItem set just above.
		    	        	showDialog(DIALOG_GETTING_TRACK_INFO);
		    	        }
		    	    }
		    		} handled = true;
		    		break;
		    	case SHARE_CONTEXT_ITEM_GROUP:
		    		if (shareEnabled) {
		    			Intent shareIntent = null;
		    			if (playlist != null) {
		    				AudioItem audioItem = playlist.getItem(index);
		    				if (audioItem != null) {
		    					String shareText = describeItem(audioItem);
		    					if (shareText.length() == 0) {
		    						shareText = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
		    					}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		    				}
		    				else {
		    					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    				}
		    			}
		    			else {
		    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    			}
		    			if (shareIntent != null) {
		    				startActivity(shareIntent);
		    			}
		    		}
		    		handled = true;
		    		break;
		    	case PLAY_CONTEXT_ITEM_GROUP:
		    		playTrack(index);
		    		handled = true;
		    		break;
		    	case PAUSE_CONTEXT_ITEM_GROUP: {
		    			// Pause and stop act only when the service is on this playlist and this
		    			// row is its current track. Both prepare the service and set autoplay
		    			// before sending the action.
		    			boolean playing = audioService != null && playlist != null;
		    			if (playing) {
		    				playing = playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
		    			}
		    			if (playing) {
		    				audioService.prepare();
		    				audioService.setAutoPlay(true);
				        	startService(
				        			new Intent(audioService.getPauseAction(), null, this, audioService.getClass())
				        	);        	
		    			}
		    		}
		    		handled = true;
		    		break;
		    	case STOP_CONTEXT_ITEM_GROUP: {
		    			boolean playing = audioService != null && playlist != null;
		    			if (playing) {
		    				playing = playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
		    			}
		    			if (playing) {
		    				audioService.prepare();
		    				audioService.setAutoPlay(true);
				        	startService(
				        			new Intent(audioService.getStopAction(), null, this, audioService.getClass())
				        	);        	
		    			}
		    		}		    		
		    		handled = true;
		    		break;
		    	case REWIND_CONTEXT_ITEM_GROUP:{
		    		boolean handledFlag = false;
		    		if (audioService != null && playlist != null) {
		    			boolean isPlayingCurrentTrack = playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
		    			if (isPlayingCurrentTrack) {
		    				audioService.prepare();
		    				audioService.setAutoPlay(true);
		    				// Rewinding the current track also zeroes the stored resume point, so
		    				// a later playTrack sends SEEK_TO 0.
		    				audioService.seekTo(0);
		    				if (audioCacheService != null) {
		    					audioCacheService.putInt(playlist.getUri(index), 0);
		    				}
		    				handledFlag = true;
		    			}
		    			else if (audioCacheService != null) {
	    					audioCacheService.putInt(playlist.getUri(index), 0);
		    				handledFlag = true;
		    			}
		    			if (handledFlag) {
		    		    	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		    				if (listAdapter != null) {
		    					listAdapter.notifyDataSetChanged();
		    				}
		    			}
		    		}
		    		handled = true;
		    		} break;
		    	case DELETE_CONTEXT_ITEM_GROUP: {
		    		final Playlist pl = playlist;
		    	    if (pl != null)
		    	    {
		    	        AudioItem audioItem = pl.getItem(index);
		    	        if (audioItem != null) {
		    	        	if (audioCacheService != null) {
		    	        		// With the cache bound the call is direct. Otherwise a DELETE
		    	        		// intent starts the cache service with the URI.
		    	        		audioCacheService.deleteItem(audioItem.getUri());
		    	        	}
		    	        	else {
				                Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				                serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
				                startService(serviceIntent);
		    	        	}
		    	        }
		    	    }
		    		} handled = true;
		    		break;
		    	case ADD_TO_PLAYLIST_AND_DOWNLOAD_CONTEXT_ITEM_GROUP:
		    		if (playlist != null) {
			    		AudioItem item2 = playlist.getItem(index);
			    		if (item2 != null && item2.isDownloadable() && !item2.getType().isLiveStream()) {
				    		if (audioCacheService != null) {
				    			// The third argument matches the AUTOPLAY extra of the intent
				    			// fallback: true here and false for a plain download.
				    			audioCacheService.download(item2.getUri(), false, true);
				    		}
				    		else {
				    			Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					            serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item2.getUri());
					            serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
					            startService(serviceIntent);
				    		}
			    		}
		    		}
		    		handled = true;
		    		break;
		    	case ADD_TO_PLAYLIST_CONTEXT_ITEM_GROUP:
		    		if (playlist != null) {
			    		AudioItem item2 = playlist.getItem(index);
			    		if (item2 != null && item2.isDownloadable() && !item2.getType().isLiveStream()) {
				    		if (audioCacheService != null) {
				    			audioCacheService.download(item2.getUri(), false, false);
				    		}
				    		else {
				    			Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					            serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item2.getUri());
					            serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					            startService(serviceIntent);
				    		}
			    		}
		    		}
		    		handled = true;
		    		break;
		    	case CANCEL_DOWNLOAD_CONTEXT_ITEM_GROUP:
		    		if (playlist != null) {
			    		if (audioCacheService != null) {
			    			AudioItem audioItem = playlist.getItem(index);
			    			if (audioItem != null) {
			    				audioCacheService.cancelDownload(audioItem.getUri());
			    			}
			    		}
		    		}
		    		handled = true;
		    		break;
		    	case STREAM_CONTEXT_ITEM_GROUP:
		    		// Streaming uses the same path as the Play action.
		    		playTrack(index);
		    		handled = true;
		    		break;
		    	default:
		    		handled = super.onContextItemSelected(item);
		    		break;
	    	}
	    }
	    else {
	        handled = super.onContextItemSelected(item);
	    }
	    return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Builds a playlist with the name, manual expand mode, current shuffle order and repeat off,
	 * but without tracks set. It stores that playlist in the manager's static slot and starts
	 * EXPAND with the resource array ids, so the manager fills it and saves it. The outcome comes
	 * back to the playlist receiver. If the builder returns null, a toast is shown and the list is
	 * set up with the playlist already present.
	 */
	final void expandPlaylist() {
		ExpandMode expandMode;
		expandMode = ExpandMode.MANUAL;
		
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3907_PlaylistManager.class);
		// This local shadows the field, which is replaced only when the receiver takes the
		// expanded result.
		Playlist playlist = (new PlaylistExpander(this))
			.setName("Podcast3907/podcast_playlist_245542_236075_3907")
			.setExpandMode(expandMode)
			.setShuffleMode(getPlaybackOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev236075.app245542.Podcast3907_Episode")
			.build();

		if (playlist != null) {
			// Make the playlist available to the expansion service
			Podcast3907_PlaylistManager.setCurrentPlaylist(playlist);

			// Start the playlist expander
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3907_track_files);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3907_track_titles);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3907_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3907_track_types);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", FILENAME_PLAYLIST);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupList(getListView());
		}				
	}
	
	/**
	 * Go to current track is visible only while the service plays this playlist and the playlist
	 * has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrack != null) {
			boolean playlistPlaying = playlist != null && audioService != null &&
					playlist.isSame(audioService.getPlaylist());
			int currentTrack = playlist != null ? playlist.getCurrentIndex() : -1;
			gotoCurrentTrack.setVisible(playlistPlaying && currentTrack != -1);
		}		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Static accessors for the helper classes. The setters return the value they stored so they can
	 * be used as expressions.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * The same lazy lookup and caching of the time label that the audio receiver performs.
	 */
	static void setTimeCurrent(Podcast3907 podcast, String text) {
		if (podcast.timeCurrentView == null) {
			podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
		}
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setText(text);
		}
	}

	/**
	 * Fixed answers for the helpers: the seek bar is reported as disabled and autoplay as enabled.
	 */
	static boolean isSeekBarEnabled() {
		return false;
	}

	static boolean isAutoPlayEnabled() {
		return true;
	}

	/**
	 * Brings the rows' cache marks in line with the files and the player once a service is connected.
	 */
	static void updateControls(Podcast3907 podcast) {
		podcast.startCacheRefreshTask();
	}

	static void playFirstTrack(Podcast3907 podcast) {
		podcast.playTrack(0);
	}

	/**
	 * Clears startupPending so setupList will not start track 0, and returns the new value, false.
	 */
	static boolean clearStartupPending(Podcast3907 podcast) {
		podcast.startupPending = false;
		return false;
	}

	/**
	 * Each reset below clears one field and returns the value it stored, null or 0.
	 */
	static AudioCache clearCacheState(Podcast3907 podcast) {
		podcast.audioCacheItem = null;
		return null;
	}

	static TrackInfoTask clearDialogState(Podcast3907 podcast) {
		podcast.pendingTrackInfoTask = null;
		return null;
	}

	static int updateTrackInfoViews(Podcast3907 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem resetTrackInfoFields(Podcast3907 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}
}
