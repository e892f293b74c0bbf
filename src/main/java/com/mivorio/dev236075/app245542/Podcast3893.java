/*
 * Shows a podcast's playlist as a list and drives playback through a bound AudioService and
 * downloads through a bound AudioCacheService. onStart binds both services and registers four
 * receivers, and onStop saves, unbinds and unregisters them. The playlist reaches this activity
 * either by being built directly in onCreate, or by loading and expansion in
 * Podcast3893_PlaylistManager. In the second case, the PLAYLIST_* broadcasts handled by
 * PlaylistManagerReceiver install it. Per-track actions are offered through a context menu whose
 * group ids onContextItemSelected dispatches on. Track info is fetched by a background task
 * started when the lookup progress dialog is prepared, and shown in a second dialog.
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
import android.content.res.AssetManager;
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
 * Fields without private access are read and written directly by the receivers and helper classes
 * that take this activity as owner.
 */
public class Podcast3893 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static switch for the download entries in the context menu; it is always true in this class.
	 */
	private static boolean showDownloadOptions = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * -1 means no theme chosen yet; onCreate replaces it with the default theme index from
	 * ActivityHelper.
	 */
	int themeIndex = -1;
	private PlayMode playerType = PlayMode.STREAM;
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar progressSeekBar;
	private ImageView frostingImage;
	private Toast statusToast = null;
	private MenuItem refreshMenuItem;
	/**
	 * The playlist on screen. It is replaced by PlaylistManagerReceiver after a load or expand,
	 * and compared with the service's playlist to decide whether controls act on the service or
	 * only on the list.
	 */
	Playlist playlist;
	AudioCache playlistListener;
	private Parcelable savedListState;
	private boolean playlistIsExpandable;
	/**
	 * When set, setupListAdapter starts track 0 once the adapter exists, then clears the flag.
	 */
	boolean playlistNeedsStart;
	private PlaylistManagerReceiver playlistReceiver;
	private String statusText;
	/**
	 * Records a refresh-progress request made before the refresh menu item existed;
	 * onCreateOptionsMenu shows the spinner when it creates the item.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps its refresh item; set when the playlist can be expanded.
	 */
	private boolean needRefreshAction;
	private boolean showShareMenu = false;
	private boolean showShareOption = true;
	private boolean showRingtoneOption = false;
	private boolean showNotificationOption = false;
	private boolean showAlarmOption = false;
	/**
	 * Added to a list position to get the playlist index. Context menu items store the raw
	 * position as their id, and onContextItemSelected adds the offset back.
	 */
	private int listOffset;
	
	private final Handler uiHandler = new Handler();
	
	/**
	 * serviceBound and serviceStarting together stop a second bindService call while a connection
	 * to AudioService exists or is pending; onStop resets both.
	 */
	boolean serviceBound = false;
	private boolean serviceStarting = false;
	AudioService audioService;
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection3(this);
	private AudioServiceReceiver audioServiceReceiver;
	private ProgressTicker2 actionHandler = new ProgressTicker2(new VisibilityBlinker(this));
	Runnable refreshRunnable = new ProgressUpdater6(this);
	private int displayRotation = -1;
	private boolean retainingConfig;
	CacheRefreshTask8 playlistLoadTask;
	/**
	 * Same guard as above for the cache service connection.
	 */
	private boolean cacheServiceBinding;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection13(this);
	private AudioCacheServiceReceiver cacheServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	boolean trackInfoRequested;

	// Accessors used by the receivers and helper classes
	static String access$2800(int position) {
		return TimeFormatter.formatTime(position);
	}

	static boolean access$3000() {
		return false;
	}

	static boolean access$3100(Podcast3893 podcast, String fileName) {
		return podcast.isDownloaded(fileName);
	}

	static boolean access$4000() {
		return true;
	}

	static AudioItem access$4200(Podcast3893 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}

	static int access$4600(Podcast3893 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	static CacheTrackInfoTask access$4900(Podcast3893 podcast) {
		podcast.currentMediaTask = null;
		return null;
	}

	static void access$5400(Podcast3893 podcast, String time) {
		if (podcast.currentTimeView == null) podcast.currentTimeView = (TextView)podcast.findViewById(R.id.time_current);
		if (podcast.currentTimeView != null) podcast.currentTimeView.setText(time);
	}

	static void access$5900(Podcast3893 podcast) {
		podcast.playlistLoadTask = new CacheRefreshTask8(podcast);
		if (podcast.playlistLoadTask != null) podcast.playlistLoadTask.execute(new Void[0]);
	}

	static void access$6500(Podcast3893 podcast) {
		podcast.playTrack(0);
	}

	static boolean access$6600(Podcast3893 podcast) {
		podcast.playlistNeedsStart = false;
		return false;
	}

	static AudioCache access$6700(Podcast3893 podcast) {
		podcast.playlistListener = null;
		return null;
	}
	
	/**
	 * Builds the share text for one track. For title "T", album "A", artist "R" and a year, the
	 * result is "T (A, R, <abbreviated date>) <uri>", wrapped in the listening_to string. Missing
	 * metadata parts are left out, along with the parentheses when all are missing. With no title,
	 * only the URI is used, and a null item gives an empty label inside the same string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";
    	if (item != null) {
    		String title = item.getTitle();
    		if (title != null && title.length() > 0) {
    			String album = item.getAlbum();
    			String artist = item.getArtist();
    			String year = item.getYear();
    			boolean haveAlbum = album != null && album.length() > 0;
    			boolean haveArtist = artist != null && artist.length() > 0;
    			boolean haveYear = year != null && year.length() > 0;
    			if (haveAlbum || haveArtist || haveYear) {
    				title += " (";
    				if (haveAlbum) {
    					title += album;
    					if (haveArtist) {
    						title += ", " + artist;
    					}
    					if (haveYear) {
    						// The year string is parsed by DateParser into a date and shown as an
    						// abbreviated date, not as a bare year.
    						title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL
    	        						| DateUtils.FORMAT_SHOW_DATE);
    					}
    				} else if (haveArtist) {
    					title += artist;
    					if (haveYear) {
    						title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL
    	        						| DateUtils.FORMAT_SHOW_DATE);
    					}
    				} else if (haveYear) {
    					title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL
	        						| DateUtils.FORMAT_SHOW_DATE);
    				}
    				title += ")";
    			}
        		// The title is never empty here, so a space always separates the label from the
        		// URI.
        		if (title.length() > 0) {
        			title += " ";
        		}
        		label = title + item.getUri();
    		} else {
				String trackName = item.getUri();
				if (trackName != null && trackName.length() > 0) {
					label = item.getUri();
				}
        	}
    	}
    	return getString(R.string.listening_to, label);
	}
	
	/**
	 * Checks run in a fixed order: external storage must be mounted, a playlist must exist, the
	 * index must be valid, the track must not be a live stream, and a device without phone radio
	 * cannot take a ringtone. Only then is SetRingtoneService started; its result comes back as a
	 * broadcast to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int index, int type) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
						    			Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						// If no TelephonyManager is available, the device is treated as a phone,
						// so the ringtone attempt is allowed.
						boolean isCellPhone = manager == null ? true : manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						if (!isCellPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
						    			Toast.LENGTH_LONG).show();
						} else {
						
							// The item, the playlist's audio folder and the RingtoneManager type
							// travel as intent extras.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
	    			Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved playlist file, accepting it only if it
	 * is no older than maxAgeMilliSecs. The outcome arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.action.LOAD",
			    					null,
			    					this,
			    					Podcast3893_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3893_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}
	
	/**
	 * Creates the PlaylistAdapter on first use, and otherwise points the existing adapter at the
	 * current playlist and cache service. It then restores the scroll position that
	 * saveListPosition stored, and finally handles a pending autostart. A null list view skips all
	 * of this.
	 */
	void setupListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
	        	setListAdapter(new PlaylistAdapter(
		                this, 
		                playlist,
		                audioCacheService,
		                R.layout.podcast_list_row_podcast3893));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setAudioCache(audioCacheService);
					}
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
	        	int listTop = prefs.getInt("listTop", 0);
	        	// listIndex is the first visible row and listTop is that row's pixel offset, so
	        	// the list returns to the exact scroll position it had.
	        	getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Autostart plays track 0 if the service is stopped, or if it is paused on a different
			// playlist. For example, when the service is paused on this playlist, nothing starts,
			// but the flag is still cleared.
			if (playlistNeedsStart && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				playlistNeedsStart = false;
			}
		}
	}
	
	/**
	 * Also keeps the text in statusText, so onSaveInstanceState can restore it. The title view is
	 * looked up lazily because playTrack and onStop clear the cached reference.
	 */
	void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist, and stores its name under REPEAT_MODE in
	 * the shared preferences file. The repeat indicator click reads the value back from there. A
	 * null or empty message suppresses the toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editPrefs = prefs.edit();
			if (editPrefs != null) {
				editPrefs.putString(REPEAT_MODE_PREF, repeatMode.name());
				editPrefs.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				// One toast instance is reused, so quick repeated toggles replace its text instead
				// of stacking toasts.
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
	 * Unlike setRepeatMode, the shuffle mode is not stored in preferences; getShuffleMode reads it
	 * back from the playlist or the service.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String message) {
		if (audioService != null) {
			audioService.setShuffleMode(shuffleMode);
		}
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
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
	 * True only when the cache service is bound, the URI is non-empty, and the file at the cache
	 * path exists on disk.
	 */
	boolean isDownloaded(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedFilePath(uri)).exists();
	}
	
	/**
	 * Selects the track in the playlist, pushes the playlist to the service, and sends the
	 * service's PLAY action with the index. The list adapter must already be set, because the item
	 * is read from it. Nothing is sent when the audio service is not bound yet.
	 */
	final void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setUserRequested(true);
		    	Intent intent = new Intent(
		    			audioService.getPlayAction(),
		    			null,
		    			this,
		    			audioService.getClass());
		    	intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
		    	if (audioCacheService != null) {
			    	// The cache service stores a resume position per URI; a value of 0 or more is
			    	// passed as SEEK_TO, so playback resumes where it stopped. Context action 18
			    	// resets this value to 0.
			    	int seekPosition = audioCacheService.getInt(item.getUri());
		    	    if (seekPosition >= 0) {
				    	intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
		    	    }
		    	}
		    	startService(intent);
		    	// Cleared so the next setStatusText looks up the title view again.
		    	trackTitleView = null;
		    	// Binds in addition to starting the service, unless a connection already exists;
		    	// serviceStarting blocks a second bind from startAudioService.
		    	if (!serviceBound) {
			        serviceStarting = true;
		    		bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		    	}
			}
		}
	}
	
	// Hands a loaded playlist to the audio service while keeping its current track.
	void syncServicePlaylist(Playlist source) {
		if (audioService != null && source != null) {
			Playlist destination = audioService.getPlaylist();
	    	if (destination != null) {
	    		Playlist.prepareComparison();
	    		// When the service already holds the activity's own playlist object, no index
	    		// matching is needed. Otherwise a different playlist leaves the service untouched.
	    		if (!destination.isSameInstance(playlist)) {
	    			if (!destination.isSamePlaylist(source)) {
	    				return;
	    			}
	    			// Keeps the service on the track it is playing. If the old index is -1 or no
	    			// longer matches the playing item, the item is looked up in the new playlist,
	    			// first as an item and then by URI. For example, a playing item now at
	    			// position 4 sets source to index 4, while an item that is not found leaves
	    			// the index unchanged.
	    			int currentTrackIndex = destination.getCurrentIndex();
	    			if (currentTrackIndex == -1
	    					|| !AudioItem.isSameItem(destination.getItem(currentTrackIndex), audioService.getCurrentItem())) {
    					AudioItem currentTrack = audioService.getCurrentItem();
    	    			if (currentTrack != null) {
    	    				currentTrackIndex = source.indexOfItem(currentTrack);
    	    				if (currentTrackIndex == -1) {
    	    					currentTrackIndex = source.indexOfUri(currentTrack.getUri());
    	    				}
    	    			} else {
    	    				currentTrackIndex = -1;
    	    			}
    	    		}
	    			if (source.isValidIndex(currentTrackIndex)) {
	    				source.setCurrentIndex(currentTrackIndex);
	    			}
		    	}
	    	    // The new playlist takes over the service's playback state, so the list shows the
	    	    // right play or pause indicators.
	    	    source.setPlaybackState(audioService.getPlaybackState());
	    	}
			// Reached both after matching and when the service had no playlist; a source that is a
			// different playlist returned earlier.
			audioService.setPlaylist(source);
			audioService.updatePlaylist();
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = null;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}
	
	/**
	 * Builds a fresh playlist from the asset folder and hands it to the manager through its static
	 * holder. It then starts the EXPAND action with the resource arrays that describe the tracks,
	 * asking the manager to save the result, and shows the refresh spinner. The result arrives as
	 * PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Podcast3893_PlaylistManager.class);

		Playlist source = new PlaylistExpander(this)
		.setAssetFolder("Podcast3893/podcast_playlist_245542_236075_3893")
		.setExpandMode(ExpandMode.MANUAL)
		.setShuffleMode(getShuffleMode())
		.setRepeatMode(RepeatMode.OFF)
		.setEpisodeActivity("com.mivorio.dev236075.app245542.Podcast3893_Episode")
		.build();
		if (source != null) {
			Podcast3893_PlaylistManager.setCurrentPlaylist(source);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3893_track_files);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3893_track_titles);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3893_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3893_track_types);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3893_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		
			startService(intent);
			showRefreshProgress();
		} else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
    	}
	}
	
	/**
	 * The playlist's mode comes first, then the service's, then SEQUENTIAL when neither exists.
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
	 * Stores the first visible row and its top pixel offset, which setupListAdapter reads back,
	 * plus the player state and current track index. With no child view the offset is 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
    	View v = getListView().getChildAt(0);
    	int top = (v == null) ? 0 : v.getTop();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putInt("listIndex", index);
        		editor.putInt("listTop", top);
        		if (playlist != null) {
        			editor.putString("playerState", playlist.getPlayerState().name());
        			editor.putInt("currentTrack", playlist.getCurrentIndex());
        		}
        		editor.commit();
        	}
    	}
	}
	
	/**
	 * True only when both the service and the playlist exist and hold the same playlist.
	 * AudioServiceReceiver and the prev and next buttons depend on this check.
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean playingCurrentPlaylist = false;
		if (audioService != null && playlist != null) {
			playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return playingCurrentPlaylist;
	}
	
	/**
	 * Picks the share text in this order: the service's now-playing text and the current item's
	 * URI while the service is active, then the playlist's current track label, then a generic
	 * text with the app name.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.isActive()) {
			String playingText = audioService.getNowPlayingText();
	        if (playingText != null && playingText.length() > 0) {
	        	// The "no track" placeholder is not shared as if it were a title.
	        	if (!playingText.equals(getString(R.string.no_track))) {
	        		shareText = getString(R.string.listening_to, playingText);
	        	}
	        }
	        AudioItem playingItem = audioService.getCurrentItem();
	        if (playingItem != null) {
	        	if (shareText.length() > 0) {
	        		shareText += " ";
	        	}
	        	shareText += playingItem.getUri();
	        }
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
        	shareText = buildTrackLabel(item);
		}
		if (shareText.length() == 0) {
    		shareText = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeIndex));
    	}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_TEXT, shareText);
    	return intent;
	}
	
	/**
	 * If the refresh item exists, the spinner is shown now. Otherwise the request is remembered in
	 * refreshInProgress until onCreateOptionsMenu creates the item.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * The playlist is handed over through the manager's static holder before the SAVE intent is
	 * sent; the manager writes it to the JSON file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.action.SAVE",
				null,
				this,
				Podcast3893_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3893_playlist.json");
		Podcast3893_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Binds without calling startService; serviceStarting stays true until onStop, so later calls
	 * do nothing in between.
	 */
	final void startAudioService() {
        if (!serviceBound && !serviceStarting) {
        	serviceStarting = true;
        	Intent intent = new Intent(
    				"com.mivorio.dev236075.app245542.audio.action.START",
    				null,
    				this,
    				AudioService.class);
        	intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
    		int viewId = view.getId();
    		if (viewId == R.id.play) {
    			if (audioService != null) {
    				audioService.setPlaylist(playlist);
    				audioService.updatePlaylist();
    				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                	intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
        			startService(intent);
    			}
    		} else if (viewId == R.id.pause) {
    			if (audioService != null) {
    				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    			}
    		} else if (viewId == R.id.stop) {
    			if (audioService != null) {
    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    			}
    		} else if (viewId == R.id.prev) {
    			// Prev and next go to the service only when it plays this playlist. Otherwise they
    			// move the playlist's own current index and redraw the list without starting
    			// playback.
    			if (isPlayingCurrentPlaylist()) {
    				startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
    			} else {
    				if (playlist != null) {
    					playlist.moveToPrevious();
    					BaseAdapter adapter = (BaseAdapter)getListAdapter();
    					if (adapter != null) {
    						adapter.notifyDataSetChanged();
    					}
    				} else {
    		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		    	}
    			}
    		} else if (viewId == R.id.next) {
    			if (isPlayingCurrentPlaylist()) {
    				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
    			} else {
    				if (playlist != null) {
    					playlist.moveToNext(AdvanceMode.MANUAL);
    					BaseAdapter adapter = (BaseAdapter)getListAdapter();
    					if (adapter != null) {
    						adapter.notifyDataSetChanged();
    					}
    				} else {
    		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		    	}
    			}
    		} else if (viewId == R.id.indicator_shuffle_box) {
    			String shuffleLabel = null;
    			if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
					shuffleLabel = getString(R.string.audio_shuffle_is_on);
					setShuffleMode(shuffleMode, shuffleLabel);
    			} else {
    				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
					shuffleLabel = getString(R.string.audio_shuffle_is_off);
					setShuffleMode(shuffleMode, shuffleLabel);
    			}
    		} else if (viewId == R.id.indicator_repeat_box) {
    			// The stored repeat mode (OFF if unset) moves one step in the cycle OFF,
    			// ONE_TRACK, ALL_TRACKS, OFF; the value is read from preferences, not from the
    			// playlist.
    			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE).getString(REPEAT_MODE_PREF, RepeatMode.OFF.name()));
    			switch (repeatMode) {
    			case ALL_TRACKS:
    				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    				break;
    			case ONE_TRACK:
    				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
    				break;
    			case OFF:
    				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
    				break;
    			}
			}
    	}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean selected = false;
		int menuItemIndex = item.getItemId();
		if (menuItemIndex != -1) {
			int index = menuItemIndex + listOffset;
			Intent intent = null;
			switch (item.getGroupId()) {
				case 1:
	        		// Groups 1 to 3 only act when their option flag is on; all three flags are
	        		// fixed false in this class.
	        		if (showRingtoneOption) {
	        			setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
			    	}
	        		break;
				case 2:
	        		if (showNotificationOption) {
	        			setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
			    	}
	        		break;
				case 3:
	        		if (showAlarmOption) {
	        			setAsRingtone(index, RingtoneManager.TYPE_ALARM);
			    	}
	        		break;
				case 4:
	        		if (showShareOption) {
		        		if (playlist != null) {
		        	    	AudioItem item2 = playlist.getItem(index);
		        	    	if (item2 != null) {
		        	    		String shareText = buildTrackLabel(item2);
		        	    	    if (shareText.length() == 0) {
		        	        		shareText = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeIndex));
		        	        	}
		        	    	    intent = new Intent(Intent.ACTION_SEND);
		        	        	intent.setType("text/plain");
		        	        	intent.putExtra(Intent.EXTRA_TEXT, shareText);
		        	    	} else {
		        				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        			}
		        	    } else {
		        	    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        	    }
				    	if (intent != null) {
				    		startActivity(intent);
				    	}
	        		}
	        		break;
				case 6:
	        		if (playlist != null) {
	        			AudioItem item2 = playlist.getItem(index);
		        	    if (item2 != null) {
		        	    	// Live streams and other tracks take the same path here.
		        	    	// onPrepareDialog picks the right lookup task for the track stored in
		        	    	// trackInfoItem.
		        	    	if (item2.getTrackType().isLiveStream()) {
		        	    		trackInfoItem = item2;
		        	    		showDialog(LOOKUP_PROGRESS_DIALOG);
		        	    	} else {
		        	    		trackInfoItem = item2;
		        	    		showDialog(LOOKUP_PROGRESS_DIALOG);
		        	    	}
		        	    }
			    	}
					break;
				case 11:
	        		if (playlist != null) {
	        			AudioItem item2 = playlist.getItem(index);
		        	    if (item2 != null) {
		        	    	// Group 11 downloads with autoplay. Without a bound cache service, a
		        	    	// DOWNLOAD intent starts it instead; the later DOWNLOADED broadcast
		        	    	// then starts playback through AudioCacheServiceReceiver.
		        	    	if (item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
					    		if (audioCacheService != null) {
					    			audioCacheService.download(item2.getUri(), false, true);
					    		} else {
						    		Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						    		downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item2.getUri());
						    		downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
						    		startService(downloadIntent);
					    		}
		        	    	}
		        	    }
	        		}
					break;
				case 12:
	        		if (playlist != null) {
	        			AudioItem item2 = playlist.getItem(index);
		        	    if (item2 != null) {
		        	    	if (item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
					    		if (audioCacheService != null) {
					    			audioCacheService.download(item2.getUri(), false, false);
					    		} else {
						    		Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						    		downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item2.getUri());
						    		downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
						    		startService(downloadIntent);
					    		}
		        	    	}
		        	    }
	        		}
					break;
				case 13:
	        		// Cancelling needs a bound cache service; otherwise nothing happens.
	        		if (playlist != null && audioCacheService != null) {
	        			AudioItem item2 = playlist.getItem(index);
		        	    if (item2 != null) {
		        	    	audioCacheService.cancelDownload(item2.getUri());
		        	    }
	        		}
					break;
				// Groups 14 (stream) and 15 (play) both call playTrack with the same index.
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
	            	// Pause and stop are only sent when the selected row is the current track of
	            	// the playlist the service is playing.
	            	if (audioService != null && playlist != null) {
	            		boolean doUpdate = playlist.isSamePlaylist(audioService.getPlaylist())
	            			&& playlist.isCurrentIndex(index);
	            		if (doUpdate) {
	            			audioService.updatePlaylist();
		            		audioService.setUserRequested(true);
		        	    	intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		        	    	startService(intent);
	            		}
	            	}
					break;
				case 17:
	            	if (audioService != null && playlist != null) {
	            		boolean doUpdate = playlist.isSamePlaylist(audioService.getPlaylist())
	            			&& playlist.isCurrentIndex(index);
	            		if (doUpdate) {
	            			audioService.updatePlaylist();
		            		audioService.setUserRequested(true);
		        	    	intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		        	    	startService(intent);
	            		}
	            	}
					break;
				// Rewind: for the track now playing, the service seeks to 0. In every case with a
				// bound cache service, the stored resume position becomes 0 so a later playTrack
				// starts from the beginning. The list is redrawn only if something changed.
				case 18:
	            	if (audioService != null && playlist != null) {
	            		boolean doUpdate = false;
	            		if (playlist.isSamePlaylist(audioService.getPlaylist())
	            			&& playlist.isCurrentIndex(index)) {
	            			audioService.updatePlaylist();
		            		audioService.setUserRequested(true);
	        				audioService.seekTo(0);
	        				if (audioCacheService != null) {
	        					audioCacheService.putInt(playlist.getItemUri(index), 0);
	        				}
	        				doUpdate = true;
	            		} else if (audioCacheService != null) {
	            			audioCacheService.putInt(playlist.getItemUri(index), 0);
	            			doUpdate = true;
	            		}
	            		if (doUpdate) {
	            			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    					if (adapter != null) {
	    						adapter.notifyDataSetChanged();
	    					}
	    				}
	            	}
					break;
				case 19:
	        		// Deletes the cached file, directly or by starting the cache service with
	        		// DELETE; the DELETED broadcast then shows a toast.
	        		if (playlist != null) {
	        			AudioItem item2 = playlist.getItem(index);
		        	    if (item2 != null) {
		        	    	if (audioCacheService != null) {
		        	    		audioCacheService.deleteItem(item2.getUri());
		        	    	} else {
			        	    	Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			    	    		deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item2.getUri());
			    	    		startService(deleteIntent);
		        	    	}
		        	    }
	        		}
					break;
				default:
					return super.onContextItemSelected(item);
			}
        	selected = true;
		} else {
			selected = super.onContextItemSelected(item);
		}
		return selected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
    	
    	if (themeIndex == -1) {
    		themeIndex = ActivityHelper.getDefaultThemeIndex(this);
    	}
    	ActionBar actionBar = this.getSupportActionBar();
    	if (actionBar != null) {
    		ActivityHelper.setupHomeButton(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
    		ActivityHelper.applyTheme(this, actionBar, themeIndex);
    	}
    	
    	ListView lv = getListView();
    	
    	registerForContextMenu(lv);
    	
    	View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
        	frostingView.setBackgroundColor(0x7F333333);
        }
        
        boolean haveTrackInfoItem = false;
        // These keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	if (trackInfoItem != null) {
        		haveTrackInfoItem = true;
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
        		setStatusText(statusText);
        	}
        	refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Always cleared here, so a recreated activity does not autostart playback.
        playlistNeedsStart = false;
        
        if (!Podcast3893_PlaylistManager.isLoading(this)) {
        	playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast3893_track_types, R.array.Podcast3893_track_files);
        	if (playlistIsExpandable) {
        		needRefreshAction = true;
        		// The maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms (one day), or 0 when a
        		// track-info dialog was showing or pending.
        		loadPlaylist(showingTrackInfo || haveTrackInfoItem ? 0L : (24L * 60L * 60L * 1000L));
        	} else {
	        	playlist = new PlaylistExpander(this)
	        	.setAssetFolder("Podcast3893/podcast_playlist_245542_236075_3893")
	        	.setTrackResources(this, R.array.Podcast3893_track_files, R.array.Podcast3893_track_titles, R.array.Podcast3893_track_descriptions, R.array.Podcast3893_track_types)
	        	.setExpandMode(ExpandMode.MANUAL)
	        	.setShuffleMode(getShuffleMode())
	        	.setRepeatMode(RepeatMode.OFF)
	        	.setEpisodeActivity("com.mivorio.dev236075.app245542.Podcast3893_Episode")
	        	.build();
        		setupListAdapter(lv);
        	}
        } else {
        	// On a recreate while the manager is busy, the saved flags are kept; only a fresh
        	// start computes expandability again.
        	if (savedInstanceState == null) {
        		playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast3893_track_types, R.array.Podcast3893_track_files);
        		needRefreshAction = playlistIsExpandable;
        	}
            if (Podcast3893_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
            }
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.setupAds(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);
    	Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
    		displayRotation = display.getRotation();
    	}
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	int index = info.position + listOffset;
    	if (playlist != null && playlist.isValidIndex(index)) {
        	AudioItem selectedTrack = playlist.getItem(index);
        	if (selectedTrack != null) {
        		menu.setHeaderTitle(selectedTrack.getTitle());
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	
        	if (audioCacheService != null) {
            	if (selectedTrack != null && selectedTrack.isDownloadable()
            			&& !selectedTrack.isLocalFile() && !audioCacheService.isReady(selectedTrack.getUri())) {
            		if (showDownloadOptions) {
        		        boolean canDownload = false;
        		        CacheStatus downloadStatus;
        		    	// Downloading is offered unless the track is queued, downloading,
        		    	// downloaded or playing; "download and play" is also hidden while the
        		    	// track is streaming.
        		    	canDownload = audioCacheService != null
        		    			&& (downloadStatus = audioCacheService.getStatus(selectedTrack.getUri())) != CacheStatus.QUEUED
        		    			&& downloadStatus != CacheStatus.DOWNLOADING
        		    			&& downloadStatus != CacheStatus.DOWNLOADED
        		    			&& downloadStatus != CacheStatus.PLAYING;
        		    	if (canDownload) {
        		    		if (audioCacheService.getStatus(selectedTrack.getUri()) != CacheStatus.STREAMING) {
		        				menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
        		    		}
	        				menu.add(12, info.position, 0, R.string.audio_context_menu_download);
        		    	}
            		}
        	        boolean canStop = false;
        	    	canStop = (audioCacheService != null
        	    			&& audioCacheService.getStatus(selectedTrack.getUri()) == CacheStatus.DOWNLOADING);
        	        if (canStop) {
        				menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
        	        }
        	        boolean canPlay = false;
        	        CacheStatus playStatus;
        	    	// Streaming is offered only when the track is not streaming, downloading,
        	    	// downloaded or playing.
        	    	canPlay = audioCacheService != null
        	    			&& (playStatus = audioCacheService.getStatus(selectedTrack.getUri())) != CacheStatus.STREAMING
        	    			&& playStatus != CacheStatus.DOWNLOADING
        	    			&& playStatus != CacheStatus.DOWNLOADED
        		    		&& playStatus != CacheStatus.PLAYING;
        	    	if (canPlay) {
        				menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
        	    	}
					boolean canControl = false;
					if (audioService != null && playlist != null) {
						canControl = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					}
					if (canControl && audioService.isPlaying()) {
	    	    		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					// Stop is offered while the service plays or pauses this track, and rewind
					// only past position 0. For any other track, rewind appears when the cache
					// holds a resume position above 0.
					if (canControl && (audioService.isPlaying() || audioService.isPaused())) {
	    	    		menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
	    	    		    menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
	    	    	} else if (audioCacheService.getInt(selectedTrack.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
            	} else {
        			boolean canControl = false;
					if (audioService != null && playlist != null) {
						canControl = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					}
					// This branch reads the playlist's player state rather than asking the
					// service; Preparing counts as playing for the pause choice.
					PlayerState state = playlist.getPlayerState();
					if (!canControl || state != PlayerState.Playing) {
	    	    		menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (canControl) {
    	    			if (state == PlayerState.Playing 
    	    					|| state == PlayerState.Preparing) {
    	    	    		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
    	    			}
    	    			if (state != PlayerState.Stopped) {
    	    	    		menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
    	    			}
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
    	    		} else if (audioCacheService.getInt(selectedTrack.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                	if (selectedTrack != null && audioCacheService.isReady(selectedTrack.getUri())) {
        				menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
            		}
            	}
        	}
        	if (showShareOption) {
        		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        	}
    	}
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG: 
			trackInfoView = LayoutInflater.from(this)
				.inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
				.setOnCancelListener(new DialogCancelListener6(this))
				.create();
			break;
		// The progress dialog only shows a message. The lookup itself starts in onPrepareDialog,
		// and cancelling it goes to CancelLookupListener.
		case LOOKUP_PROGRESS_DIALOG: {
        	ProgressDialog progressDialog = new ProgressDialog(this);
        	progressDialog.setMessage(getString(R.string.getting_track_info));
        	progressDialog.setIndeterminate(true);
        	progressDialog.setOnCancelListener(new CancelLookupListener(this));
            dialog = progressDialog;
		}	break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
            	ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
            	if (shareProvider != null) {
            		shareProvider.setShareHistoryFileName("share_history.xml");
            		shareProvider.setShareIntent(buildShareIntent());
            	}
            }
        } else {
        	menu.removeItem(R.id.share);
        }
		ActivityHelper.addMenuItems(inflater, menu, true);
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
		AdManager.onDestroy(this);
		super.onDestroy();
        AudioService audioService = this.audioService;
        if (currentMediaTask != null) {
        	currentMediaTask.cancel(true);
        	currentMediaTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        if (frostingImage != null) {
        	frostingImage.setImageDrawable(null);
        	frostingImage.setBackgroundDrawable(null);
        	frostingImage = null;
        }
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast3893_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast3893_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.runAfterAd(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;
        switch (item.getItemId()) {
        case R.id.stop:
        	if (audioService != null) {
            	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        	selected = true;
            break;
        case R.id.preferences:
        	startActivity(new Intent(this, PodcastPreferences.class));
        	selected = true;
        	break;
        case R.id.refresh:
        	// The scroll position is saved first, so setupListAdapter can restore it once the
        	// expanded playlist arrives.
        	saveListPosition();
        	expandPlaylist();
        	selected = true;
        	break;
        case R.id.share:
        	Intent intent = buildShareIntent();
        	startActivity(intent);
        	selected = true;
    		break;
        case R.id.shuffle_mode_on: {
        	ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
        	setShuffleMode(shuffleMode, null);
        	selected = true;
        }	break;
        case R.id.shuffle_mode_off: {
        	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        	setShuffleMode(shuffleMode, null);
        	selected = true;
        }	break;
        // The repeat options only take effect when a playlist exists; otherwise they fall through
        // to the other handlers.
        case R.id.repeat_mode_off:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
        		selected = true;
        	}
        	break;
        case R.id.repeat_mode_single:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
        		selected = true;
        	}
        	break;
        case R.id.repeat_mode_all:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
        		selected = true;
        	}
        	break;
        case R.id.goto_current_track:
        	// Opens the episode screen only when the service plays this playlist and it has a
        	// current track.
        	if (playlist != null && audioService != null) {
	    		boolean canControl = playlist.isSamePlaylist(audioService.getPlaylist());
		    	int index = playlist.getCurrentIndex();
		    	if (canControl && index != -1) {
		        	Intent intent2 = new Intent(this, Podcast3893_Episode.class);
		    		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent2.putExtra("TRACK_INDEX", index);
					Podcast3893_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent2);
		    	} else {
		    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    	}
        	} else {
        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	}
        	selected = true;
        	break;
        }
        return selected || ActivityHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }
	
	@Override
    protected void onPause() {
    	AdManager.onPause(this);
    	super.onPause();
    	// Saving here lets setupListAdapter restore the scroll position on the next load.
    	saveListPosition();
    	retainingConfig = false;
    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after layout, when the restored
							// trackInfoScrollY can take effect.
							scrollView.post(new ScrollToPositionRunnable7(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
			}
		} else if (id == LOOKUP_PROGRESS_DIALOG) {
			// Live streams use LiveStreamInfoTask; bundled assets are read through an
			// AssetFileDescriptor by MetadataTask; other tracks use FileLoadTask. currentMediaTask
			// is kept so onDestroy can cancel it.
			final AudioItem selectedTrack = trackInfoItem;
    		if (selectedTrack != null) {
    			if (selectedTrack.getTrackType().isLiveStream()) {
    				trackInfoItem = selectedTrack; 
    				LiveStreamCallback3 callback = new LiveStreamCallback3(this, selectedTrack);
	    			LiveStreamInfoTask liveStreamInfoTask = new LiveStreamInfoTask(callback);
	    			currentMediaTask = liveStreamInfoTask;
	    			liveStreamInfoTask.execute(selectedTrack.getUri());
    			} else {
    				trackInfoItem = selectedTrack; 
    				LookupCallback callback = new LookupCallback(this, selectedTrack);
    				if (selectedTrack.isAsset()) {
	    				MetadataTask metadataTask = new MetadataTask(callback);
	    				currentMediaTask = metadataTask;
			    	    AssetFileDescriptor fd = null;
			    	    try {
			    	        String assetName = selectedTrack.getUri();
				    	    // The playlist's audio folder is put before the asset name: folder "f"
				    	    // and URI "t.mp3" give "f/t.mp3". A null or empty folder leaves the
				    	    // name unchanged.
				    	    String folder = playlist != null ? playlist.getAudioFolder() : null;
				    	    if (folder != null && !"".equals(folder)) {
				    	    	assetName = folder + "/" + assetName;
				    	    }
			    	        AssetManager am = getAssets();
			    	        fd = am.openFd(assetName);
			    	        metadataTask.execute(fd);
			    	    } catch (IOException e) {
			    	        e.printStackTrace();
			    	        currentMediaTask = null;
			    	        trackInfoItem = null;
			                if (uiHandler != null) {
			                	uiHandler.post(new ShowInfoDialogRunnable(this, selectedTrack));
			                }
			    	    }
	    			} else {
	    	    		FileLoadTask fileLoadTask = new FileLoadTask(callback);
	    	    		currentMediaTask = fileLoadTask;
	    	    	    fileLoadTask.execute(selectedTrack.getUri());
	    	    	}
    			}
    		} else if (uiHandler != null) {
            	uiHandler.post(new TrackInfoErrorRunnable5(this));
            }
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// "Go to current track" is visible only when the service plays this playlist and the
		// playlist has a current index.
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
    		if (playlist != null && audioService != null) {
    	    	boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
    	    	int currentIndex = playlist.getCurrentIndex();
    	    	menuItem.setVisible(isCurrentPlaylist && currentIndex != -1);
    		} else {
    			menuItem.setVisible(false);
    		}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			AdManager.onRestart();
			PlaylistStatus status = Podcast3893_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume, when the list view restores it.
		savedListState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		AdManager.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set when the activity is being recreated for a configuration change, and reset in
		// onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the list state, the track-info lookup and dialog contents, including the dialog's
		// scroll offset while it is showing, and the refresh and status flags that onCreate reads
		// back.
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
    	if (trackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", trackInfoItem);
    	}
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if (showingTrackInfo && trackInfoView != null) {
	    	View v = trackInfoView.findViewById(R.id.scrollview);
	    	if (v != null) {
	    		trackInfoScrollY = v.getScrollY(); 
	    		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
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
    	outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    	outState.putString("StatusText", statusText);
	}

	@Override
    protected void onStart() {
        super.onStart();
        
        AdManager.onStart(this);
        
    	ActivityHelper.updateActionBar(getSupportActionBar(), themeIndex);
        // playerType takes the default play mode from the preferences each time the activity
        // starts.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        startAudioService();
        
        if (!cacheServiceBound && !cacheServiceBinding) {
        	cacheServiceBinding = true;
        	bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class),
            		cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (cacheServiceReceiver == null) {
    		IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
    		receiverFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
    		receiverFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
    		receiverFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
    		receiverFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
    		receiverFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
    		receiverFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
    		receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		cacheServiceReceiver = new AudioCacheServiceReceiver(this);
    		if (cacheServiceReceiver != null) {
    			registerReceiver(cacheServiceReceiver, receiverFilter);
    		}
    	}
        
        if (audioServiceReceiver == null) {
        	IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
        	receiverFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	receiverFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
        	receiverFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
    		receiverFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
    		receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, receiverFilter);
    		}
        }
        
        if (ringtoneReceiver == null) {
        	IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
    		receiverFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
    		receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, receiverFilter);
    		}
        }
        
        if (playlistReceiver == null) {
        	IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		receiverFilter.addAction("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		receiverFilter.addAction("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		receiverFilter.addAction("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		receiverFilter.addAction("com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.ERROR");
    		receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistReceiver = new PlaylistManagerReceiver(this);
    		if (playlistReceiver != null) {
    			registerReceiver(playlistReceiver, receiverFilter);
    		}
        }
    }
	
	@Override
    protected void onStop() {
    	super.onStop();
    	
    	if (playlistIsExpandable && !Podcast3893_PlaylistManager.isSaving(this)) {
        	savePlaylist();
    	}

    	if (playlistLoadTask != null) {
    		playlistLoadTask.cancel(true);
    		playlistLoadTask = null;
    	}
    	if (serviceBound) {
	    	unbindService(audioServiceConnection);
	    	serviceBound = false;
	        serviceStarting = false;
    	}
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    	if (adapter != null) {
    		adapter.setAudioCache((AudioCache)null);
    	}
    	if (cacheServiceBound) {
	    	unbindService(cacheServiceConnection);
	    	cacheServiceBound = false;
	    	cacheServiceBinding = false;
    	}
    	if (cacheServiceReceiver != null) {
    		unregisterReceiver(cacheServiceReceiver);
    		cacheServiceReceiver = null;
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
    	trackTitleView = null;
    	progressSeekBar = null;
    	hideRefreshProgress();
    	AdManager.onStop(this);
    }

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
	
	/**
	 * Preference key shared by setRepeatMode and the repeat indicator click.
	 */
	private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
	
	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int LOOKUP_PROGRESS_DIALOG = 3;
	
	boolean retainingScreenSaverSetting = false;
	
	/**
	 * Track-info state survives recreation through onSaveInstanceState. trackInfoItem is the track
	 * being looked up, currentMediaTask is the running lookup, and the string fields fill the info
	 * dialog.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	CacheTrackInfoTask currentMediaTask;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
}
