/*
 * Shows a podcast's episode list and drives playback, downloads, ringtone setting, sharing and a
 * track info dialog from list clicks, a context menu, the options menu and on-screen buttons. It
 * binds to an audio playback service and an audio cache service, and loads, expands and saves its
 * playlist through a playlist manager service. Results come back as broadcasts handled by four
 * receivers, which write straight into this activity's package-visible fields such as playlist,
 * audioService and seekBar. onStart binds both services and registers the receivers, while onStop
 * saves state, unbinds and unregisters, so any code reading audioService or audioCacheService must
 * allow for null. List positions become playlist indexes by adding listOffset.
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

/**
 * Serves as the click listener for the transport buttons and the shuffle and repeat indicators,
 * all handled in onClick.
 */
public class Podcast3912 extends SherlockListActivity implements View.OnClickListener
{
//
// Local constants.
//

	// if true, show "Download" and "Download and play" options.
	private static boolean downloadEnabled = true;

//
// Theme handling.
//
	private static ThemeHelper buttonGridHelper = new ThemeHelper();

	// The theme ID; looked up in onCreate() if it hasn't been set yet.
	int themeId = -1;

//
// Module-level variables that are written in a bundle on configuration change.
//

	// Holds the saved state of the list view.
	private Parcelable listState;

	// Set when the action bar Refresh button should be shown.
	private boolean needRefreshAction;

	// Set when the refresh progress should be shown as soon as the Refresh action exists.
	private boolean refreshInProgress;

	// The Refresh action, if it has been created.
	private MenuItem refreshMenuItem;

	// Indicates whether the activity should allow refreshing the track list.
	private boolean playlistExpandable;

	// Added to list positions to get playlist indexes.
	private int listOffset;

//
// Fields passed to ourself on configuration changed.
//

	// When set, updateListView() may start playing the first track.
	boolean pendingResume;
	// True if the activity instance is being retained across a configuration change.
	private boolean retainingInstance;


//
// Fields that are written to in onCreate().
//

	// Used to show short lived messages (such as when the repeat mode changes).
	private Toast statusToast = null;

	// A broadcast receiver that listens to notifications from the playlist manager.
	private Podcast3912$PlaylistManagerReceiver playlistManagerReceiver;

	
//
// Fields that are written to in onStart().
//

	// True if the activity is currently connected to the audio service.
	boolean audioServiceBound = false;

	// True if a request to bind to the audio service has been made.
	private boolean bindingInProgress = false;

	// A broadcast receiver that listens to notifications from the service.
	private Podcast3912$AudioServiceReceiver audioServiceReceiver;

	// A broadcast receiver that listens to notifications from the Set Ringtone service.
	private Podcast3912$SetRingtoneReceiver ringtoneReceiver;

	// A broadcast receiver that listens to notifications from the Audio Cache service.
	private Podcast3912$AudioCacheServiceReceiver audioCacheReceiver;

	// Connection to the audio service.
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection5(this);

	// Connection to the audio cache service.
	private ServiceConnection audioCacheConnection = new CacheServiceConnection24(this);

	// True if the activity is currently connected to the audio cache service.
	boolean audioCacheBound;

	// True if a request to bind to the audio cache service has been made.
	private boolean audioCacheBinding;

	// The bound audio service, or null.
	AudioService audioService;

	// The bound audio cache service, or null.
	AudioCacheService audioCacheService;

	// The play mode read from the preferences.
	private PlayMode playerMode = PlayMode.STREAM;

	// Task started when the audio cache has been loaded.
	CacheRefreshTask15 cacheLoadTask;

	/**
	 * Created with the activity on its thread, so runnables posted here from onPrepareDialog run
	 * on the UI thread after the current call returns.
	 */
	private final Handler mainHandler = new Handler();

	// Display rotation at creation time.
	private int displayRotation = -1;

	private CallbackHandler playerCallbackHandler = new CallbackHandler(new BlinkProgressRunnable(this));

	Runnable updateRunnable = new SeekProgressRunnable(this);

//
// Fields used for handling context menu requests.
//
	
	// True if the "Set Ringtone" item should be enabled.
	private boolean ringtoneItemEnabled = false;

	// True if the "Set Notification Sound" item should be enabled.
	private boolean notificationItemEnabled = false;

	// True if the "Set Alarm Sound" item should be enabled.
	private boolean alarmItemEnabled = false;

	// True if the context menu share item should be enabled.
	private boolean shareItemEnabled = true;

	// True if the options menu share item should be shown.
	private boolean shareMenuEnabled = false;

	boolean hasPendingLoad = false;

	// Holds the list of tracks in the playlist.
	Playlist playlist;

	/**
	 * clearAudioCacheState sets this back to null.
	 */
	AudioCache adapterListener;

//
// Fields connected to the UI.
//

	private ImageView backgroundImage;

	// Time into the currently playing song.
	TextView timeCurrentView;

	// Allows the user to select a different position in the track.
	SeekBar seekBar;

	// The text shown in the track title view; saved across configuration changes.
	private String statusText;

	// Displays the track title or status.
	private TextView trackTitleView;

	// The view used to display track info.
	private View trackInfoView;
	
	// Set to true if we should be displaying the track info dialog, on screen rotation.
	boolean showingTrackInfo;

	// Used by track info UI.
	int trackInfoScrollY;

	// The item we're in the process of querying track info, or the one we're displaying.
	AudioItem trackInfoItem;

	// The task that is querying track info.
	TrackInfoTask trackInfoTask;
	
//	
// Description fields.
//
	
	String trackInfoDescription;
	
//
// Track info fields.
//

	String trackInfoTitle;
	/**
	 * These track info strings fill the dialog rows in onPrepareDialog and are saved under the
	 * TrackInfo keys in onSaveInstanceState; a null or empty value hides its row.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;

//
// Local helpers for getting information out of the view.
//

	// Returns the name of the kind of ringtone that this type represents.
	private String getRingtoneTypeName (int ringtone_type) {
		String typeName = null;
		switch (ringtone_type) {
			case RingtoneManager.TYPE_RINGTONE :
				typeName = getString (R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				typeName = getString (R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM :
				typeName = getString (R.string.alarm_sound);
				break;
			default :
				// Only the three RingtoneManager types have names here; any other value throws,
				// and the calls in onContextItemSelected pass only these three.
				throw new IllegalArgumentException ("Invalid type: " + ringtone_type);
		}
		return typeName;
	}

	// Returns a string representation of the given item.
	private String describeItem (AudioItem item) {
		// Example: title "Ep", album "Show", artist "Host", no date and URI "u" give "Ep (Show,
		// Host) u", which is then wrapped in the listening_to text.
		String fullTitle = "";
		if (item != null) {
			String itemTitle = item.getTitle ();
			if (itemTitle != null && itemTitle.length () > 0) {
				String albumName = item.getAlbum ();
				String artistName = item.getArtist ();
				String yearName = item.getDate ();
				boolean hasAlbum = (albumName != null && albumName.length () > 0);
				boolean hasArtist = (artistName != null && artistName.length () > 0);
				boolean hasYear = (yearName != null && yearName.length () > 0);
				fullTitle = itemTitle;
				// A date, when present, is parsed with DateParser and formatted as an abbreviated
				// date after whichever of album and artist exist.
				if (hasAlbum || hasArtist || hasYear) {
					fullTitle = itemTitle + " (";
					if (hasAlbum) {
						fullTitle += albumName;
						if (hasArtist) {
							fullTitle += ", " + artistName;
						}
						if (hasYear) {
							fullTitle += ", " + DateUtils.formatDateTime (this, DateParser.parse (yearName).getTime (), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						fullTitle += artistName;
						if (hasYear) {
							fullTitle += ", " + DateUtils.formatDateTime (this, DateParser.parse (yearName).getTime (), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						fullTitle += DateUtils.formatDateTime (this, DateParser.parse (yearName).getTime (), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					fullTitle += ")";
				}
				// fullTitle holds at least the non-empty title here, so a space always separates
				// it from the URI.
				if (fullTitle.length () > 0) {
					fullTitle += " ";
				}
				fullTitle += item.getUri ();
			} else {
				// Without a title only the URI is used; a null or empty URI leaves an empty
				// string.
				String inputSrc = item.getUri ();
				if (inputSrc != null && inputSrc.length () > 0) {
					fullTitle = item.getUri ();
				}
			}
		}
		// A null item still reaches this line and yields the listening_to text with an empty
		// argument.
		fullTitle = getString (R.string.listening_to, fullTitle);
		return fullTitle;
	}

	/**
	 * Checks run in order: external storage mounted, a playlist present, a valid index, an item
	 * that is not a live stream, and a phone device for the ringtone type. Each failure shows a
	 * long toast, and success starts SetRingtoneService with the item, the playlist folder and the
	 * type.
	 */
	private void setAsRingtone (int position, int ringtone_type) {
		String state = Environment.getExternalStorageState ();
		Intent intent;
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		boolean externalStorageAccessible = ("mounted".equals (state));
		if (externalStorageAccessible) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex (position)) {
					item = playlist.getItem (position);
				}
				if (item != null) {
					if (item.getType ().isLiveStream ()) {
						String message = getString (R.string.unable_to_set_live_stream, getRingtoneTypeName (ringtone_type));
						Toast.makeText (this, message, Toast.LENGTH_LONG).show ();
					} else {
						// Devices without a phone can't have a ringtone set.
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService (TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone, so only a device reporting
						// PHONE_TYPE_NONE is refused, and only for ringtones; notification and
						// alarm sounds still go ahead.
						boolean isPhone = (telephonyManager == null || telephonyManager.getPhoneType () != TelephonyManager.PHONE_TYPE_NONE);
						boolean wantRingtone = ((isPhone) || (ringtone_type != RingtoneManager.TYPE_RINGTONE));
						if (wantRingtone) {
							intent = new Intent (this, SetRingtoneService.class);
							intent.putExtra ("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra ("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder ());
							intent.putExtra ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", ringtone_type);
							startService (intent);
						} else {
							String message = getString (R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText (this, message, Toast.LENGTH_LONG).show ();
						}
					}
				} else {
					String message = getString (R.string.error_could_not_get_selected_item);
					Toast.makeText (this, message, Toast.LENGTH_LONG).show ();
				}
			} else {
				String message = getString (R.string.error_no_playlist);
				Toast.makeText (this, message, Toast.LENGTH_LONG).show ();
			}
		} else {
			String message = getString (R.string.unable_to_set_no_external_storage, getRingtoneTypeName (ringtone_type));
			Toast.makeText (this, message, Toast.LENGTH_LONG).show ();
		}
	}

	// Issues a request to load the playlist. The result arrives as a broadcast.
	private void loadPlaylist (long maxAge) {
		// The same file name is used by savePlaylist and expandPlaylist, so loads, saves and
		// expansions all work on one file.
		String filename = "Podcast3912_playlist.json";
		Intent intent = new Intent ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.action.LOAD", null, this, Podcast3912_PlaylistManager.class);
		intent.putExtra ("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra ("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		// The answer arrives at the playlist manager receiver as PLAYLIST_LOADED, or as
		// PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
		startService (intent);
	}

	// Sets up or updates the list and list adapter.
	void updateListView (ListView list) {
		if (list != null) {
			if (getListAdapter () == null) {
				PlaylistAdapter adapter = new PlaylistAdapter (this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3912);
				setListAdapter (adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter ();
				if (adapter != null) {
					adapter.setPlaylist (playlist);
					if (audioCacheService != null) {
						adapter.setAudioCache (audioCacheService);
					}
				}
			}

			// Use saved position to scroll the list.
			SharedPreferences prefs = getPreferences (MODE_PRIVATE);
			if (prefs != null) {
				// Reads the values saveListState wrote; with none saved both default to 0 and the
				// list shows its top.
				int pos = prefs.getInt ("listIndex", 0);
				int top = prefs.getInt ("listTop", 0);
				ListView listView = getListView ();
				listView.setSelectionFromTop (pos, top);
			}

			// The pending resume is used once. Track 0 plays when the service is stopped, or when
			// it is paused on a different playlist, while a paused matching playlist stays paused.
			// The flag is cleared even if nothing plays.
			if (pendingResume && playlist != null && audioService != null) {
				boolean playerPlaylist = playlist.matches (audioService.getPlaylist ());
				if (audioService.isStopped () || (audioService.isPaused () && !playerPlaylist)) {
					playTrack (0);
				}
				pendingResume = false;
			}
		}

		return;
	}

	// Applies a repeat mode change and optionally shows a message about it.
	private void setRepeatMode (RepeatMode repeatMode, String label) {
		// The mode goes to the service, to this playlist and to the REPEAT_MODE preference that
		// onClick reads to cycle the mode.
		if (audioService != null) {
			audioService.setRepeatMode (repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode (repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences ("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit ();
			if (editor != null) {
				editor.putString ("REPEAT_MODE", repeatMode.name ());
				// commit writes the preference before returning.
				editor.commit ();
			}
		}
		if (label != null && label.length () > 0) {
			if (label != null && label.length () > 0) {
				// Reuse the same toast so that its text gets replaced.
				if (statusToast == null) {
					statusToast = Toast.makeText (this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText (label);
					statusToast.show ();
				}
			}
		}
	}

	// Applies a shuffle mode change and optionally shows a message about it.
	private void setShuffleMode (ShuffleMode shuffleMode, String label) {
		// Unlike the repeat mode this is not stored in preferences; getShuffleMode reads it back
		// from the playlist or the service.
		if (audioService != null) {
			audioService.setShuffleMode (shuffleMode);
		}
		if (playlist != null) {
			playlist.setShuffleMode (shuffleMode);
		}
		if (label != null && label.length () > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText (this, "", Toast.LENGTH_SHORT);
			}
			statusToast.setText (label);
			statusToast.show ();
		}
	}

	// Updates the track title view.
	void setTrackTitle (String s) {
		// statusText is saved in onSaveInstanceState and given back through here in onCreate.
		statusText = s;
		// The view is looked up lazily because playTrack and onStop set trackTitleView to null.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById (R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText (s);
		}
	}

	// Updates the current time view.
	void setTimeCurrentText (String s) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById (R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText (s);
		}
	}

	// Returns true if the cached file for the given URI exists.
	boolean isCachedFileAvailable (String uri) {
		// An unbound cache or a null or empty URI returns false without touching the file system;
		// otherwise the file at the cache path must exist.
		return audioCacheService != null && uri != null && uri.length () > 0 && new File (audioCacheService.getCacheFilePath (uri)).exists ();
	}

	// Plays the given track in the list.
	final void playTrack (int trackIndex) {
		// Set the current track before issuing the play command.
		if (playlist != null) {
			playlist.setCurrentIndex (trackIndex);
		}

		Intent intent = null;
		// getListAdapter must be non-null here, and the adapter is indexed with the same
		// trackIndex given to the playlist.
		AudioItem item = (AudioItem) getListAdapter ().getItem (trackIndex);
		// Without a bound service only the playlist's current index changes and nothing plays.
		if (item != null && audioService != null) {
			audioService.setPlaylist (playlist);
			audioService.refresh ();

			// Play a given track.
			audioService.setStartedByUser (true);
			// The play action and class come from the bound service rather than being fixed names.
			intent = new Intent (audioService.getPlayAction (), null, this, audioService.getClass ());
			intent.putExtra ("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);

			// Pass in the last position recorded by the audio cache.
			if (audioCacheService != null) {
				int seekTo = audioCacheService.getSavedPosition (item.getUri ());
				// A negative saved position means none was recorded, so SEEK_TO is added only for
				// 0 or more.
				if (seekTo >= 0) {
					intent.putExtra ("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
				}
			}
			startService (intent);
	
			// Connect to the audio service.
			trackTitleView = null;
			// When not yet bound, the same play intent is used to bind, and bindingInProgress
			// stops startAudioService from binding a second time.
			if (!audioServiceBound) {
				bindingInProgress = true;
				bindService (intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}

		return;
	}

	/**
	 * Builds an empty named playlist and hands the track resource ids to the manager, which fills
	 * it. The list goes into the manager's static slot before the request starts, and the receiver
	 * later reads it back from there on PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist () {
		Intent intent = new Intent ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.action.EXPAND", null, getApplicationContext (), Podcast3912_PlaylistManager.class);
		Playlist newList = (new PlaylistExpander (this))
		.setName ("Podcast3912/podcast_playlist_245542_236075_3912")
		.setExpandMode (ExpandMode.MANUAL)
		.setShuffleMode (getShuffleMode ())
		.setRepeatMode (RepeatMode.OFF)
		.setDetailActivity ("com.mivorio.dev236075.app245542.Podcast3912_Episode")
		.build ();
		// If the builder returns null, the old list is shown again and no request goes out.
		if (newList != null) {
			Podcast3912_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra ("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3912_track_files);
			intent.putExtra ("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3912_track_titles);
			intent.putExtra ("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3912_track_descriptions);
			intent.putExtra ("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3912_track_types);
			intent.putExtra ("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3912_playlist.json");
			intent.putExtra ("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService (intent);
			// Shows the spinner now, or saves the wish until the Refresh action exists.
			showRefreshProgress ();
		} else {
			Toast.makeText (this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show ();
			updateListView (getListView ());
		}
		return;
	}

	// Returns the shuffle mode to use.
	final ShuffleMode getShuffleMode () {
		ShuffleMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode ();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode ();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	// Saves the list position and the player state in the preferences.
	private void saveListState () {
		int firstVisiblePosition = getListView ().getFirstVisiblePosition ();
		View firstChild = getListView ().getChildAt (0);
		int top = (firstChild == null) ? 0 : firstChild.getTop ();
		SharedPreferences prefs = getPreferences (MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit ();
			if (editor != null) {
				editor.putInt ("listIndex", firstVisiblePosition);
				editor.putInt ("listTop", top);
				if (playlist != null) {
					editor.putString ("playerState", playlist.getPlayerState ().name ());
					editor.putInt ("currentTrack", playlist.getCurrentIndex ());
				}
				editor.commit ();
			}
		}
	}

	// Returns true if the audio service is using this activity's playlist.
	final boolean isPlayingThisPlaylist () {
		// Uses Playlist.matches, so an equal list loaded into a new object still counts.
		return audioService != null && playlist != null && playlist.matches (audioService.getPlaylist ());
	}

	// Builds the intent used to share what is being listened to.
	private Intent buildShareIntent () {
		String shareText = "";
		if (audioService != null && audioService.isActive ()) {
			String nowPlaying = audioService.getNowPlayingText ();
			if (nowPlaying != null && nowPlaying.length () > 0 && !nowPlaying.equals (getString (R.string.no_track))) {
				shareText = getString (R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem ();
			if (item != null) {
				if (shareText.length () > 0) {
					shareText = shareText + " ";
				}
				shareText = shareText + item.getUri ();
			}
		} else if (playlist != null && playlist.getCurrentIndex () != -1) {
			shareText = describeItem (playlist.getCurrentItem ());
		}
		String text = (shareText.length () == 0) ? getString (R.string.listening_to, UiHelper.getActivityTitle (this, themeId)) : shareText;
		Intent intent = new Intent (Intent.ACTION_SEND);
		intent.setType ("text/plain");
		intent.putExtra (Intent.EXTRA_TEXT, text);
		return intent;
	}

	// Hands the loaded playlist to the audio service, keeping the current track if it is the same list.
	void syncPlaylistWithService (Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist ();
			if (current != null) {
				Playlist.getLock ();
				if (!current.isSameInstance ((Object) playlist)) {
					if (!current.matches (newPlaylist)) {
						return;
					}
					int trackIndex = current.getCurrentIndex ();
					// An index of -1, or an index whose item differs from what the service is
					// playing, forces the search below.
					if (trackIndex == -1 || !AudioItem.isSame (current.getItem (trackIndex), audioService.getCurrentItem ())) {
						AudioItem item = audioService.getCurrentItem ();
						if (item != null) {
							trackIndex = newPlaylist.indexOfItem (item);
							if (trackIndex == -1) {
								// Search by URI.
								trackIndex = newPlaylist.indexOfUri (item.getUri ());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index that is still -1 after the search leaves the new list's current
					// index as it was.
					if (newPlaylist.isValidIndex (trackIndex)) {
						newPlaylist.setCurrentIndex (trackIndex);
					}
				}
				newPlaylist.setPlayerState (audioService.getPlayerState ());
			}
			audioService.setPlaylist (newPlaylist);
			audioService.refresh ();
		}
	}

	// Starts the task run after the audio cache has been loaded.
	void startCacheRefreshTask () {
		// Stored so that onStop can cancel it.
		cacheLoadTask = new CacheRefreshTask15(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute (new Void[0]);
		}
	}

//
// Handlers.
//

	// Shows the progress spinner on the Refresh action, or remembers to do so once the action exists.
	private void showRefreshProgress () {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView (R.layout.actionbar_indeterminate_progress);
			// The spinner is now showing, so the pending flag is cleared; onCreateOptionsMenu
			// calls back here while the flag is still set.
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
		return;
	}

	/**
	 * Clears the pending flag even when the Refresh action doesn't exist, so a later menu build
	 * won't start the spinner.
	 */
	final void hideRefreshProgress () {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView (null);
		}
		refreshInProgress = false;
		return;
	}

	// Saves the playlist.
	final void savePlaylist () {
		Intent intent = new Intent ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.action.SAVE", null, this, Podcast3912_PlaylistManager.class);
		intent.putExtra ("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3912_playlist.json");
		// The intent carries only the file name; the list to save goes through the manager's
		// static slot, which must be set before the service starts.
		Podcast3912_PlaylistManager.setCurrentPlaylist(playlist);
		startService (intent);
	}

	// Binds to the audio service.
	final void startAudioService () {
		// Both flags are checked so that repeated onStart calls or cache receiver autoplay don't
		// bind twice.
		if (!audioServiceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent intent = new Intent ("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
			intent.putExtra ("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService (intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		return;
	}

	// Callback for activities started with startActivityForResult().
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
	}

	/**
	 * AdManager is told about the back press before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed () {
		AdManager.onActivityBackPressed (this);
		super.onBackPressed ();
		return;
	}

	@Override
	public void onClick (View view) {
		if (view != null) {
			int viewId = view.getId ();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist (playlist);
					audioService.refresh ();
					Intent intent = new Intent (audioService.getPlayAction (), null, this, audioService.getClass ());
					// Plays the playlist's current index, or 0 when there is no playlist.
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex () : 0;
					intent.putExtra ("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
					intent.putExtra ("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService (intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent (audioService.getPauseAction (), null, this, audioService.getClass ());
					startService (intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent (audioService.getStopAction (), null, this, audioService.getClass ());
					startService (intent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingThisPlaylist ()) {
					Intent intent = new Intent (audioService.getPrevAction (), null, this, audioService.getClass ());
					startService (intent);
				} else if (playlist != null) {
					playlist.previous ();
					BaseAdapter adapter = (BaseAdapter) getListAdapter ();
					if (adapter != null) {
						adapter.notifyDataSetChanged ();
					}
				} else {
					String message = getString (R.string.error_no_playlist);
					Toast.makeText (this, message, Toast.LENGTH_LONG).show ();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist ()) {
					Intent intent = new Intent (audioService.getNextAction (), null, this, audioService.getClass ());
					startService (intent);
				} else if (playlist != null) {
					playlist.next (AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter ();
					if (adapter != null) {
						adapter.notifyDataSetChanged ();
					}
				} else {
					String message = getString (R.string.error_no_playlist);
					Toast.makeText (this, message, Toast.LENGTH_LONG).show ();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				ShuffleMode oldMode = getShuffleMode ();
				ShuffleMode newMode;
				String message;
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (oldMode == ShuffleMode.SEQUENTIAL) {
					newMode = ShuffleMode.SHUFFLE;
					message = (getString (R.string.audio_shuffle_is_on));
				} else {
					newMode = ShuffleMode.SEQUENTIAL;
					message = (getString (R.string.audio_shuffle_is_off));
				}
				setShuffleMode (newMode, message);
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles the stored mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with OFF as
				// the default; valueOf throws if the stored text is not a RepeatMode name.
				RepeatMode oldMode = RepeatMode.valueOf (getSharedPreferences ("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE).getString ("REPEAT_MODE", RepeatMode.OFF.name ()));
				RepeatMode newMode;
				String message;
				switch (oldMode) {
					case OFF : {
						newMode = RepeatMode.ONE_TRACK;
						message = getString (R.string.repeating_current_song);
						setRepeatMode(newMode, message);
						break;
					}
					case ONE_TRACK : {
						newMode = RepeatMode.ALL_TRACKS;
						message = getString (R.string.repeating_all_songs);
						setRepeatMode(newMode, message);
						break;
					}
					case ALL_TRACKS : {
						newMode = RepeatMode.OFF;
						message = getString (R.string.repeat_is_off);
						setRepeatMode(newMode, message);
						break;
					}
					default :
						break;
				}
			}
		}

		return;
	}

	// Called when the user selects an item in the context menu.
	@Override
	public boolean onContextItemSelected (android.view.MenuItem menuItem) {
		boolean handled = false;
		int	id = menuItem.getItemId ();
		// Menu items with id -1 are not rows and go straight to the superclass.
		if (id != -1) {
			// Get the list index of the item.
			id += listOffset;
			// Group ids 4 and 6 and 11 to 19 match the groups added in onCreateContextMenu. Each
			// known group sets handled even when its enabling flag is off, so the item is not
			// passed up.
			int groupId = menuItem.getGroupId ();
			switch (groupId) {
				case 1 :
					if (ringtoneItemEnabled) {
						setAsRingtone (id, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case 2 :
					if (notificationItemEnabled) {
						setAsRingtone (id, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case 3 :
					if (alarmItemEnabled) {
						setAsRingtone (id, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case 4 :
					if (shareItemEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem item = playlist.getItem (id);
							if (item != null) {
								String fullTitle = describeItem (item);
								if (fullTitle.length () == 0) {
									fullTitle = getString (R.string.listening_to, UiHelper.getActivityTitle (this, themeId));
								}
								intent = new Intent (Intent.ACTION_SEND);
								intent.setType ("text/plain");
								intent.putExtra (Intent.EXTRA_TEXT, fullTitle);
							} else {
								String message = getString (R.string.error_could_not_get_selected_item);
								Toast.makeText (this, message, Toast.LENGTH_LONG).show ();
							}
						} else {
							String message = getString (R.string.error_no_playlist);
							Toast.makeText (this, message, Toast.LENGTH_LONG).show ();
						}
						if (intent != null) {
							startActivity (intent);
						}
					}
					handled = true;
					break;
				case 6 :
					if (playlist != null) {
						AudioItem item = playlist.getItem (id);
						if (item != null) {
							item.getType ().isLiveStream ();

							// Remember which item we're querying.
							trackInfoItem = item;
							// trackInfoItem must be set first because onPrepareDialog for dialog 3
							// starts the info task for that item, or posts a failure runnable when
							// it is null.
							showDialog (3);
						}
					}
					handled = true;
					break;
				case 11 :
					if (playlist != null) {
						AudioItem item = playlist.getItem (id);
						// Queue the item up for download and play.
						if (item != null && item.isDownloadable () && !item.getType ().isLiveStream ()) {
							if (audioCacheService != null) {
								// The fallback intent below sends AUTOPLAY true, which makes the
								// cache receiver start playback on DOWNLOADED or ALREADY_IN_CACHE.
								audioCacheService.download (item.getUri (), false, true);
							} else {
								Intent intent = new Intent ("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext (), AudioCacheService.class);
								String fromUri = item.getUri ();
								intent.putExtra ("com.mivorio.dev236075.app245542.extra.FROM_URI", fromUri);
								intent.putExtra ("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
								startService (intent);
							}
						}
					}
					handled = true;
					break;
				case 12 :
					if (playlist != null) {
						AudioItem item = playlist.getItem (id);
						// Queue the item up for download.
						if (item != null && item.isDownloadable () && !item.getType ().isLiveStream ()) {
							if (audioCacheService != null) {
								// The fallback intent below sends AUTOPLAY false, so finishing the
								// download only updates the rows.
								audioCacheService.download (item.getUri (), false, false);
							} else {
								Intent intent = new Intent ("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext (), AudioCacheService.class);
								String fromUri = item.getUri ();
								intent.putExtra ("com.mivorio.dev236075.app245542.extra.FROM_URI", fromUri);
								intent.putExtra ("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
								startService (intent);
							}
						}
					}
					handled = true;
					break;
				case 13 :
					// Cancel Download.
					if (playlist != null && audioCacheService != null) {
						AudioItem item = playlist.getItem (id);
						if (item != null) {
							audioCacheService.cancelDownload (item.getUri ());
						}
					}
					handled = true;
					break;
				case 14 :
					// Stream and Play both go through playTrack; in the stream case the item is
					// not in the cache yet.
					playTrack (id);
					handled = true;
					break;
				case 15 :
					playTrack (id);
					handled = true;
					break;
				case 16 :
					if (audioService != null && playlist != null) {
						boolean playerPlaylist = playlist.matches (audioService.getPlaylist ());
						// Pause and stop act only when this row is the current track of the list
						// the service is playing.
						if (playerPlaylist && playlist.isCurrent (id)) {
							audioService.refresh ();
							audioService.setStartedByUser (true);
							Intent intent = new Intent (audioService.getPauseAction (), null, this, audioService.getClass ());
							startService (intent);
						}
					}
					handled = true;
					break;
				case 17 :
					if (audioService != null && playlist != null) {
						boolean playerPlaylist = playlist.matches (audioService.getPlaylist ());
						if (playerPlaylist && playlist.isCurrent (id)) {
							audioService.refresh ();
							audioService.setStartedByUser (true);
							Intent intent = new Intent (audioService.getStopAction (), null, this, audioService.getClass ());
							startService (intent);
						}
					}
					handled = true;
					break;
				case 18 :
					if (audioService != null && playlist != null) {
						boolean playerPlaylist = playlist.matches (audioService.getPlaylist ());
						boolean rewound = false;
						// For the row now playing the player seeks to 0 and the saved position is
						// cleared; for any other row only the saved position is cleared, which
						// needs the cache service.
						if (playerPlaylist && playlist.isCurrent (id)) {
							audioService.refresh ();
							audioService.setStartedByUser (true);
							audioService.seekTo (0);
							if (audioCacheService != null) {
								audioCacheService.setSavedPosition (playlist.getUriAt (id), 0);
							}
							rewound = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setSavedPosition (playlist.getUriAt (id), 0);
								rewound = true;
							}
						}

						if (rewound) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter ();
							if (adapter != null) {
								adapter.notifyDataSetChanged ();
							}
						}
					}
					handled = true;
					break;
				case 19 :
					// Delete Downloaded Item.
					if (playlist != null) {
						AudioItem item = playlist.getItem (id);
						if (item != null) {
							if (audioCacheService != null) {
								// Either way the cache reports DELETED, and the cache receiver
								// shows a toast when the URI is in this playlist.
								audioCacheService.delete (item.getUri ());
							} else {
								Intent intent = new Intent ("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext (), AudioCacheService.class);
								String fromUri = item.getUri ();
								intent.putExtra ("com.mivorio.dev236075.app245542.extra.FROM_URI", fromUri);
								startService (intent);
							}
						}
					}
					handled = true;
					break;
			}

			// Pass the item up if we don't handle it.
			if (!handled) {
				handled = super.onContextItemSelected (menuItem);
			}
		} else {
			// Pass it up the activity hierarchy.
			handled = super.onContextItemSelected (menuItem);
		}
		return handled;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.audio_list);

		// If the theme hasn't been selected, use the default.
		if (themeId == -1) {
			// The theme is resolved before the action bar is themed; a value carried over from
			// elsewhere is kept.
			themeId = UiHelper.getThemeId (this);
		}
		ActionBar actionBar = getSupportActionBar ();
		if (actionBar != null) {
			UiHelper.setupActionBar (actionBar, false, buttonGridHelper.isEnabled (this, "button_grid"));
			UiHelper.applyTheme (this, actionBar, themeId);
		}

		ListView list = getListView ();
		registerForContextMenu (list);

		View backgroundFrosting = findViewById (R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor (0x7F333333);
		}

		boolean restoredTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean ("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable ("GettingTrackInfo");
			// Track info counts as restored when an item was being queried or the dialog was
			// showing; this decides the load age below.
			restoredTrackInfo = (trackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString ("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString ("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString ("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString ("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString ("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString ("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt ("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString ("StatusText");
			if (statusText != null) {
				setTrackTitle (statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean ("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean ("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean ("PlaylistIsExpandable");
		} else {
			restoredTrackInfo = false;
		}

		pendingResume = false;

		// When the manager is not already loading, an expandable list is loaded from its saved
		// file and any other list is built straight from resources. When a load is running, its
		// broadcast fills the list later, and a fresh start only works out whether the list is
		// expandable.
		if (!Podcast3912_PlaylistManager.isLoading (this)) {
			playlistExpandable = Playlist.isExpandable (this, R.array.Podcast3912_track_types, R.array.Podcast3912_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Reload immediately when restoring track info, otherwise accept a playlist up to a day old.
				loadPlaylist ((!showingTrackInfo && !restoredTrackInfo) ? 86400000L : 0L);
			} else {
				playlist = (new PlaylistExpander (this))
				.setName ("Podcast3912/podcast_playlist_245542_236075_3912")
				.setTrackResources (this, R.array.Podcast3912_track_files, R.array.Podcast3912_track_titles, R.array.Podcast3912_track_descriptions, R.array.Podcast3912_track_types)
				.setExpandMode (ExpandMode.MANUAL)
				.setShuffleMode (getShuffleMode ())
				.setRepeatMode (RepeatMode.OFF)
				.setDetailActivity ("com.mivorio.dev236075.app245542.Podcast3912_Episode")
				.build ();
				updateListView (list);
			}
		} else {
			if (savedInstanceState == null) {
				// Sets both needRefreshAction and playlistExpandable to the same value.
				needRefreshAction = playlistExpandable = Playlist.isExpandable (this, R.array.Podcast3912_track_types, R.array.Podcast3912_track_files);
			}
			if (Podcast3912_PlaylistManager.isExpanding (this)) {
				// Shows the spinner, or saves the wish until the Refresh action exists.
				showRefreshProgress ();
			}
		}

		// The volume keys change the music stream while this screen is showing.
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
		AdManager.showBannerAd (this, (LinearLayout) findViewById (R.id.contentLayout));

		ThemeApplier.apply (this);

		// Remember the display rotation.
		WindowManager wm = (WindowManager) getSystemService (WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay ();
		if (display != null) {
			displayRotation = display.getRotation ();
		}
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Items use the adapter position as their id, and onContextItemSelected adds listOffset
		// back. Without a bound cache service, only Share and Track info can appear.
		super.onCreateContextMenu (menu, v, menuInfo);

		// The cast relies on the menu coming from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int localVisibleIndex = info.position;
		// Example: with listOffset 0 a long press on row 3 gives playlist index 3; items are added
		// with info.position, and onContextItemSelected adds listOffset again.
		int listIndex = listOffset + localVisibleIndex;
		if (playlist != null && playlist.isValidIndex (listIndex)) {
			AudioItem item = playlist.getItem (listIndex);
			if (item != null) {
				menu.setHeaderTitle (item.getTitle ());
			} else {
				menu.setHeaderTitle (R.string.audio_context_menu_title);
			}

			if (audioCacheService != null) {
				// A downloadable item that isn't local and isn't in the cache yet.
				if (item != null && item.isDownloadable () && !item.isLocal () && !audioCacheService.isReady (item.getUri ())) {
					if (downloadEnabled) {
						CacheStatus status = audioCacheService.getStatus (item.getUri ());
						// Download is offered unless the item is queued, downloading, downloaded
						// or playing; download-and-play is also hidden while it streams.
						boolean canDownload = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
						if (canDownload) {
							if (audioCacheService.getStatus (item.getUri ()) != CacheStatus.STREAMING) {
								menu.add (11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add (12, info.position, 0, R.string.audio_context_menu_download);
						}
					}

					boolean downloading = audioCacheService.getStatus (item.getUri ()) == CacheStatus.DOWNLOADING;
					if (downloading) {
						menu.add (13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheStatus streamStatus = audioCacheService.getStatus (item.getUri ());
					boolean canStream = streamStatus != CacheStatus.STREAMING && streamStatus != CacheStatus.DOWNLOADING
							&& streamStatus != CacheStatus.DOWNLOADED && streamStatus != CacheStatus.PLAYING;
					if (canStream) {
						menu.add (14, info.position, 0, R.string.audio_context_menu_stream);
					}

					// isCurrent runs only when the service plays this list, and in that case
					// audioService is not null for the checks that follow.
					boolean current = isPlayingThisPlaylist () && playlist.isCurrent (listIndex);
					if (current && audioService.isPlaying ()) {
						menu.add (16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (current && (audioService.isPlaying () || audioService.isPaused ())) {
						menu.add (17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition () > 0) {
							menu.add (18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getSavedPosition (item.getUri ()) > 0) {
						menu.add (18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					// In this branch play, pause and stop depend on the playlist's recorded player
					// state rather than on queries to the service.
					boolean current = isPlayingThisPlaylist () && playlist.isCurrent (listIndex);
					PlayerState play = playlist.getPlayerState ();
					if (!current || play != PlayerState.Playing) {
						menu.add (15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (current) {
						if (play == PlayerState.Playing || play == PlayerState.Preparing) {
							menu.add (16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (play != PlayerState.Stopped) {
							menu.add (17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition () > 0) {
							menu.add (18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getSavedPosition (item.getUri ()) > 0) {
						menu.add (18, info.position, 0, R.string.audio_context_menu_rewind);
					}
					if (item != null && audioCacheService.isReady (item.getUri ())) {
						menu.add (19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			// Share and Track info share one flag.
			if (shareItemEnabled) {
				menu.add (4, info.position, 0, R.string.audio_context_menu_share);
				menu.add (6, info.position, 0, R.string.audio_context_menu_track_info);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog (int id) {
		Dialog dialog = null;
		switch (id) {
			// Dialog 0 is the About box, 2 the track info view and 3 the progress shown while the
			// info is fetched.
			case 0 :
				dialog = AboutDialogFactory.createAboutDialog (this);
				break;
			case 2 :
				LayoutInflater trackInfoInflater = LayoutInflater.from (this);
				// The inflated view is kept so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = trackInfoInflater.inflate (R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder (this);
				builder.setTitle (R.string.track_info_dialog_title)
							 .setView (trackInfoView)
							 .setPositiveButton (android.R.string.ok, new StopFlagOnClick (this))
							 .setOnCancelListener (new StopFlagOnCancel (this));
				dialog = builder.create ();
				break;
			case 3 :
				ProgressDialog progress = new ProgressDialog (this);
				dialog = progress;
				progress.setMessage (getString (R.string.getting_track_info));
				progress.setIndeterminate (true);
				progress.setOnCancelListener (new CancelTaskOnCancel2(this));
				break;
			default :
				dialog = super.onCreateDialog (id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getSupportMenuInflater ();
		inflater.inflate (R.menu.podcast_list_options_menu, menu);

		// shareMenuEnabled starts false, so by default the share action is removed from the menu.
		if (shareMenuEnabled) {
			MenuItem item =	menu.findItem (R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider ();
				if (provider != null) {
					provider.setShareHistoryFileName ("share_history.xml");
					Intent shareIntent = buildShareIntent ();
					provider.setShareIntent (shareIntent);
				}
			}
		} else {
			menu.removeItem (R.id.share);
		}

		UiHelper.addMenuItems (inflater, menu, true);

		// Set the refresh button.
		if (needRefreshAction) {
			// Keeping the item lets showRefreshProgress and hideRefreshProgress swap its action
			// view; a spinner that was waiting is applied now.
			refreshMenuItem = menu.findItem (R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress ();
			}
		} else {
			// Without the Refresh action the field is null, so progress requests are only
			// recorded.
			refreshMenuItem = null;
			menu.removeItem (R.id.refresh);
		}

		return super.onCreateOptionsMenu (menu);
	}

	@Override
	protected void onDestroy () {
		AdManager.onActivityDestroyed (this);
		super.onDestroy ();
		AudioService service = audioService;

		// Cancel the pending track info task.
		if (trackInfoTask != null) {
			// The info task is cancelled so it doesn't report into a destroyed activity.
			trackInfoTask.cancel (true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;

		// Release the image.
		if (backgroundImage != null) {
			// Clearing both drawables lets the image be freed with the activity.
			backgroundImage.setImageDrawable (null);
			backgroundImage.setBackgroundDrawable (null);
			backgroundImage = null;
		}
	}

	// Callback called when a list item gets clicked.
	@Override
	protected void onListItemClick (ListView list, View view, int position, long id) {
		// Example: row 2 with listOffset 0 opens episode index 2; a negative index opens nothing.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			Intent intent = new Intent (this, Podcast3912_Episode.class);
			intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra ("TRACK_INDEX", trackIndex);

			// The episode screen reads the playlist from the manager's slot, so it is set before
			// the start is deferred behind the interstitial ad.
			Podcast3912_PlaylistManager.setCurrentPlaylist(this.playlist);
			StartActivityTask startTask = new StartActivityTask (this, intent);
			AdManager.showInterstitialAd (this, startTask);
		}
		super.onListItemClick (list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem menuItem) {
		boolean handled = true;
		switch (menuItem.getItemId ()) {
			case R.id.stop : {
				if (audioService != null) {
					Intent intent = new Intent (audioService.getStopAction (), null, this, audioService.getClass ());
					startService (intent);
				}
				break;
			}
			case R.id.preferences :
				Intent preferencesActivity = new Intent (this, PodcastPreferences.class);
				startActivity (preferencesActivity);
				break;
			case R.id.refresh :
				// The list position is saved first so updateListView can restore it when
				// PLAYLIST_EXPANDED arrives.
				saveListState ();
				expandPlaylist ();
				break;
			case R.id.share :
				startActivity (buildShareIntent ());
				break;
			case R.id.shuffle_mode_on : {
				ShuffleMode mode = ShuffleMode.SHUFFLE;
				// Menu changes pass a null label, so no toast is shown.
				setShuffleMode (mode, null);
				break;
			}
			case R.id.shuffle_mode_off : {
				ShuffleMode mode = ShuffleMode.SEQUENTIAL;
				setShuffleMode (mode, null);
				break;
			}
			case R.id.repeat_mode_off :
				if (playlist != null) {
					// Set the repeat mode silently.
					setRepeatMode (RepeatMode.OFF, null);
				} else {
					// With no playlist the repeat items count as unhandled and go on to the shared
					// handlers.
					handled = false;
				}
				break;
			case R.id.repeat_mode_single : {
				if (playlist != null) {
					// Set the repeat mode silently.
					setRepeatMode (RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_all :
				if (playlist != null) {
					// Set the repeat mode silently.
					setRepeatMode (RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}
				break;
			case R.id.goto_current_track : {
				if (playlist != null && audioService != null) {
					boolean playerPlaylist = playlist.matches (audioService.getPlaylist ());
					int currentTrack = playlist.getCurrentIndex ();
					// The episode screen opens only when the service plays a matching list with a
					// current track; otherwise a toast says there is none.
					if (playerPlaylist && currentTrack != -1) {
						Intent intent = new Intent (this, Podcast3912_Episode.class);
						intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra ("TRACK_INDEX", currentTrack);
						// Store the playlist in the playlist manager while we launch the episode screen.
						Podcast3912_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity (intent);
					} else {
						Toast.makeText (this, R.string.no_current_track, Toast.LENGTH_LONG).show ();
					}
				} else {
					Toast.makeText (this, R.string.no_current_track, Toast.LENGTH_LONG).show ();
				}
				break;
			}
			default :
				handled = false;
				break;
		}
		if (!handled) {
			// Pass the click to the shared menu items, then to the superclass.
			handled = UiHelper.onMenuItemSelected (this, menuItem) || super.onOptionsItemSelected (menuItem);
		}
		return handled;
	}

	@Override
	protected void onPause () {
		AdManager.onActivityPaused (this);
		super.onPause ();
		// Saves the scroll position and player state each time the screen is paused.
		saveListState ();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
		super.onPrepareDialog (id, dialog);
		// Each row follows one rule: a non-empty value shows its heading, line and text, and an
		// empty or null value hides all three with GONE; an empty title shows the
		// track_has_no_title text instead.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById (R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length () > 0) {
						textView.setText (trackInfoTitle);
					} else {
						textView.setText (getString (R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById (R.id.artist_heading);
				View artistLine = trackInfoView.findViewById (R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById (R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length () > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility (View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility (View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText (trackInfoArtist);
						artistText.setVisibility (View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility (View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility (View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility (View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById (R.id.album_heading);
				View albumLine = trackInfoView.findViewById (R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById (R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length () > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility (View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility (View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText (trackInfoAlbum);
						albumText.setVisibility (View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility (View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility (View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility (View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById (R.id.year_heading);
				View yearLine = trackInfoView.findViewById (R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById (R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length () > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility (View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility (View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText (trackInfoYear);
						yearText.setVisibility (View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility (View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility (View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility (View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById (R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById (R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById (R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length () > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility (View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility (View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText (trackInfoShoutcast);
						shoutcastText.setVisibility (View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility (View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility (View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility (View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById (R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById (R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById (R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length () > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility (View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility (View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText (trackInfoDescription);
						descriptionText.setVisibility (View.VISIBLE);

						// Post an action that restores the scroll position.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById (R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now, so the scroll happens on the UI thread
							// after this method has returned.
							scrollView.post (new ScrollToPosition2(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility (View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility (View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility (View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams, assets and other files each use their own loader task, and each
				// task is stored in trackInfoTask so onDestroy can cancel it.
				if (item.getType ().isLiveStream ()) {
					trackInfoItem = item;
					StreamStatsCallback callback = new StreamStatsCallback (this, item);
					LiveStreamInfoTask liveTask = new LiveStreamInfoTask (callback);
					trackInfoTask = liveTask;
					liveTask.execute (new String[] {item.getUri ()});
				} else {
					trackInfoItem = item;
					StreamInfoCallback7 callback = new StreamInfoCallback7(this, item);
					// Assets are read through an asset file descriptor.
					if (item.isAsset ()) {
						MetadataTask metadataTask = new MetadataTask (callback);
						trackInfoTask = metadataTask;
						try {
							String filename = item.getUri ();
							String folder = playlist.getFolder ();
							// Example: folder "audio" and URI "a.mp3" open the asset
							// "audio/a.mp3"; an empty or null folder uses the URI alone.
							String fileUri = (folder != null && !"".equals (folder)) ? (folder + "/" + filename) : filename;
							metadataTask.execute (new AssetFileDescriptor[] {getAssets ().openFd (fileUri)});
						} catch (IOException e) {
							// On failure the task and item are cleared and a runnable is posted
							// with the item instead.
							e.printStackTrace ();
							trackInfoTask = null;
							trackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post (new LoadTrackInfoRunnable (this, item));
							}
						}
					} else {
						FileLoadTask fileTask = new FileLoadTask (callback);
						trackInfoTask = fileTask;
						fileTask.execute (new String[] {item.getUri ()});
					}
				}
			} else {
				if (mainHandler != null) {
					// A null item means nothing to query, so a failure runnable is posted.
					mainHandler.post (new TrackInfoFailureRunnable (this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		boolean result = true;

		MenuItem currentTrack = menu.findItem (R.id.goto_current_track);
		if (currentTrack != null) {
			if (playlist != null && audioService != null) {
				boolean playerPlaylist = playlist.matches (audioService.getPlaylist ());
				int currentTrackIndex = playlist.getCurrentIndex ();
				// Visible only when the service plays a matching list that has a current track,
				// the same test the go-to-current-track handler uses.
				currentTrack.setVisible ((playerPlaylist && currentTrackIndex != -1) ? true : false);
			} else {
				currentTrack.setVisible (false);
			}
		}
		result = super.onPrepareOptionsMenu (menu);

		return result;
	}

	@Override
	protected void onRestart () {
		super.onRestart ();
		// Only expandable lists are refreshed here: an EXPANDED status expands again, SAVED
		// reloads a saved list up to the same age as onCreate, and other statuses do nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled ();
			PlaylistStatus playlistStatus = Podcast3912_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist ();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist (86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState (savedInstanceState);
		// The list state is applied in onResume, which runs after this method.
		listState = savedInstanceState.getParcelable ("listState");
	}

	@Override
	protected void onResume () {
		super.onResume ();
		if (listState != null) {
			getListView ().onRestoreInstanceState (listState);
			listState = null;
		}

		AdManager.onActivityResumed (this);
	}

	@Override
	public Object onRetainNonConfigurationInstance () {
		// Called after onStop when the configuration changes, so the flag stays true until the
		// next onPause clears it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance ();
	}

	@Override
	public void onSaveInstanceState (Bundle savedInstanceState) {
		super.onSaveInstanceState (savedInstanceState);
		// Stored in the field as well, so onResume can also apply it when the activity is kept.
		listState = getListView ().onSaveInstanceState ();
		savedInstanceState.putParcelable ("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable ("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean ("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is saved only while the dialog shows; otherwise onCreate reads the
		// default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById (R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY ();
				savedInstanceState.putInt ("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString ("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString ("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString ("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString ("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString ("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString ("TrackInfoDescription", trackInfoDescription);
		// These keys match the ones onCreate reads back.
		savedInstanceState.putBoolean ("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean ("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean ("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString ("StatusText", statusText);
	}

	@Override
	protected void onStart () {
		super.onStart ();

		AdManager.onActivityStarted (this);
		
		UiHelper.updateActionBar (getSupportActionBar (), themeId);

		// The play mode is read again on each start, so preference changes take effect on return.
		playerMode = PodcastPreferences.getDefaultPlayMode (this);
		startAudioService ();

		// Bind to the audio cache service.
		if (!audioCacheBound && !audioCacheBinding) {
			// Set before binding so that a second onStart before the connection arrives doesn't
			// bind again.
			audioCacheBinding = true;
			Intent intent = new Intent ("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService (intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register the broadcast receivers.
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory (Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast3912$AudioCacheServiceReceiver (this);
			if (audioCacheReceiver != null) {
				registerReceiver (audioCacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction ("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory (Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3912$AudioServiceReceiver (this);
			if (audioServiceReceiver != null) {
				registerReceiver (audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory (Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast3912$SetRingtoneReceiver (this);
			if (ringtoneReceiver != null) {
				registerReceiver (ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.ERROR");
			filter.addCategory (Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast3912$PlaylistManagerReceiver (this);
			if (playlistManagerReceiver != null) {
				registerReceiver (playlistManagerReceiver, filter);
			}
		}

	}

	@Override
	protected void onStop () {
		super.onStop ();

		// Saves the playlist unless the manager is already saving.
		if (playlistExpandable && !Podcast3912_PlaylistManager.isSaving (this)) {
			savePlaylist ();
		}

		// Cancel pending tasks.
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel (true);
			cacheLoadTask = null;
		}

		if (audioServiceBound) {
			unbindService (audioServiceConnection);
			audioServiceBound = false;
			bindingInProgress = false;
		}

		// Tell the list adapter not to use the audio cache.
		PlaylistAdapter arrayAdapter = (PlaylistAdapter) getListAdapter ();
		if (arrayAdapter != null) {
			arrayAdapter.setAudioCache ((AudioCache) null);
		}

		// Unbind from the audio cache service.
		if (audioCacheBound) {
			unbindService (audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		// Unregister the broadcast receivers.
		if (audioCacheReceiver != null) {
			unregisterReceiver (audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver (audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver (ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Drop the view references.
		trackTitleView = null;
		seekBar = null;

		// Also clears the pending spinner flag, so a later menu build won't restart it.
		hideRefreshProgress ();
		AdManager.onActivityStopped (this);
	}

	@Override
	protected void onUserLeaveHint () {
		AudioService p = audioService;
	}

	/**
	 * Static accessors for the helper classes. The setters return the value they stored so they can
	 * be used as expressions.
	 */
	static String formatTime(int position) {
		// Delegates to TimeFormatter.format, not the formatTime the audio service receiver uses.
		return TimeFormatter.format(position);
	}

	static boolean isCacheAvailable() {
		// Returns true whether or not a cache service is bound.
		return true;
	}

	/**
	 * Brings the rows' cache marks in line with the files and the player once a service is connected.
	 */
	static void refreshPlaybackState(Podcast3912 podcast) {
		// Starts a new cache refresh task and stores it in the instance's cacheLoadTask.
		podcast.startCacheRefreshTask();
	}

	static void playFirstTrack(Podcast3912 podcast) {
		podcast.playTrack(0);
	}

	static boolean clearPendingResume(Podcast3912 podcast) {
		// With the flag cleared, updateListView won't start track 0 on its next call.
		podcast.pendingResume = false;
		return false;
	}

	static AudioCache clearAudioCacheState(Podcast3912 podcast) {
		podcast.adapterListener = null;
		return null;
	}

	static TrackInfoTask resetTrackInfoState(Podcast3912 podcast) {
		// Only the reference is dropped; a running task is not cancelled.
		podcast.trackInfoTask = null;
		return null;
	}

	static int populateTrackInfo(Podcast3912 podcast) {
		// A later dialog restore then starts at scroll position 0.
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem refreshTrackInfoView(Podcast3912 podcast) {
		// With no item, the next prepare of dialog 3 posts the failure runnable instead of
		// starting a task.
		podcast.trackInfoItem = null;
		return null;
	}
}
