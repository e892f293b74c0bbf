/*
 * Shows a podcast playlist as a list screen and drives playback and downloads through two bound
 * services, an audio service and an audio cache service. The playlist is either built directly
 * from track resource arrays or, when those arrays are expandable, loaded, expanded and saved by a
 * playlist manager service that answers by broadcast. The four receiver classes registered in
 * onStart carry those answers and service events back into the fields here. Context-menu and
 * button handlers command the services with intents, testing the playlist and audioService fields
 * for null first. onStart binds and registers; onStop saves, unbinds and unregisters.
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
 * Acts as the click listener for the transport and mode buttons handled in onClick.
 */
public class Podcast3927 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Static and only read here, so whether the context menu offers download entries depends on
	 * the cache status checks.
	 */
	static private boolean cacheEnabled = true;
	/**
	 * The action-bar refresh item. It is null when the menu has not been built yet or has no
	 * refresh action. showProgress and hideProgress swap its action view.
	 */
	private MenuItem refreshItem;
	/**
	 * True when progress was requested before refreshItem existed. onCreateOptionsMenu replays
	 * showProgress when it sees the flag, and the flag is kept across recreation.
	 */
	private boolean progressVisible;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * The text last given to setTrackTitle. It is saved in instance state so onCreate can put it
	 * back on the title view.
	 */
	private String statusText;
	private boolean retainingConfig;
	/**
	 * When true, the next populateList call that finds both a playlist and a service may start
	 * track 0. That call clears the flag, as does clearNeedsListRestore.
	 */
	boolean needsListRestore;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar positionBar;
	/**
	 * The playlist shown and acted on. It is null until one is built or loaded, and the
	 * playlist-manager receiver replaces it after each load or expansion.
	 */
	Playlist playlist;
	private PlayMode playerType = PlayMode.STREAM;
	private Toast toast = null;
	boolean audioBound = false;
	/**
	 * Set when a bind to the audio service is issued, so startAudioService and playTrack do not
	 * bind a second time while it is pending. onStop resets it together with audioBound.
	 */
	private boolean audioServiceRequested = false;
	/**
	 * Null whenever no service reference is held, including after onDestroy. Callers test it
	 * before every use.
	 */
	AudioService audioService;

	AudioCache dataListener;
	AudioCacheService cacheService;

	boolean cacheBound;
	/**
	 * Plays the same role for the cache service bind that audioServiceRequested plays for the
	 * audio service. onStop resets it together with cacheBound.
	 */
	private boolean cacheBindRequested;

	/**
	 * These flags gate the ringtone, notification and alarm context actions. setAsSound is only
	 * called when the matching flag is true.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a share provider to
	 * it.
	 */
	private boolean shareActionEnabled = false;

	/**
	 * True when the playlist comes from the playlist manager (load, expand, save) rather than
	 * being built from resource arrays. It is decided in onCreate and kept in instance state.
	 */
	private boolean playlistExpandable = false;
	/**
	 * List scroll state held from onRestoreInstanceState until onResume applies and clears it.
	 */
	private Parcelable listState;

	private View trackInfoView;
	/**
	 * Text for the track-info dialog (id 2). Each field is saved and restored with instance state,
	 * and a section is shown only when its field is non-empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	TrackInfoTask trackInfoTask;
	/**
	 * Scroll offset of the track-info description. It is captured in onSaveInstanceState while the
	 * dialog shows, and clearTrackInfoScrollY resets it to 0.
	 */
	int trackInfoScrollY;

	Runnable pendingRunnable = new ProgressUpdateRunnable22(this);

	CacheStateRefreshTask loadCacheTask;
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched. Dialog 3 reads it and onSaveInstanceState stores it.
	 * If it is restored in onCreate, the playlist load gets a max age of 0.
	 */
	AudioItem trackInfoItem;
	static private ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Created on the thread that builds the activity, so posted runnables run there after the
	 * current callback returns.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;
	private ProgressTicker2 playlistLoader = new ProgressTicker2(
			new BlinkRunnable22(this));
	int themeIndex = -1;

	private Podcast3927$AudioServiceReceiver audioReceiver;
	private Podcast3927$SetRingtoneReceiver ringtoneReceiver;
	private Podcast3927$AudioCacheServiceReceiver cacheReceiver;
	private Podcast3927$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Added to list positions to get playlist indexes in onListItemClick and both context-menu
	 * methods. With its default of 0, the two are equal.
	 */
	private int playlistOffset;
	private ImageView backgroundImage;
	boolean playbackPending = false;

	private static final String PLAYLIST_ASSET_FOLDER = "Podcast3927/podcast_playlist_245542_236075_3927";

	/**
	 * Preference keys that saveListState writes alongside the scroll position.
	 */
	private static final String PLAYER_STATE_PREF = "playerState";
	private static final String CURRENT_TRACK_PREF = "currentTrack";

	/**
	 * The file the playlist manager loads and saves. CACHE_FILENAME is the file whose LOADED
	 * broadcast makes the cache receiver start a refresh.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast3927_playlist.json";
	static final String CACHE_FILENAME = "Podcast3927_cache.dat";

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate. A value only comes back when both
	 * sides use the same constant; otherwise it reads as null, false or 0.
	 */
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_POSITION_KEY = "TrackInfoScrollY";
	private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";
	/**
	 * The same connection instance must be passed to bindService and to unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new PlaylistServiceConnection2(
			this);
	private ServiceConnection cacheConnection = new CacheServiceConnection22(
			this);

	/**
	 * The audio receiver formats SEEK_POSITION through this before writing the time text.
	 */
	static String formatTime(int position) {
		return TimeFormatter.formatTime(position);
	}

	/**
	 * Builds share text: the title, then a parenthesised part with album, artist and date, listing
	 * only those present, then the URI. For example, title T and artist A with no album or year
	 * give "T (A) uri". With no title only the URI is used, and a null item gives an empty name.
	 * The name is always passed through the listening_to string resource.
	 */
	private String describeItem(AudioItem item) {
		String name = "";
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
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							// The year text is parsed by DateParser and shown as an abbreviated
							// date, not as written.
							title += ", "
									+ DateUtils.formatDateTime(this, DateParser
											.parse(year).getTime(),
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", "
									+ DateUtils.formatDateTime(this, DateParser
											.parse(year).getTime(),
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						title += DateUtils.formatDateTime(this, DateParser.parse(
								year).getTime(),
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				// The title is non-empty in this branch, so a space always separates it from the
				// URI.
				if (title.length() > 0) {
					name += title + " ";
				}
				name += item.getUri();
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					name = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, name);
	}

	/**
	 * Sends the item to SetRingtoneService unless a check fails, each failure giving a long toast.
	 * The checks are: external storage not mounted, no playlist, an invalid index, a live stream,
	 * or a ringtone request on a device whose phone type is NONE. Notification and alarm sounds
	 * are allowed without telephony.
	 */
	private void setAsSound(int trackIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist
						.getItem(trackIndex) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Audio file. Determine whether the device has a phone radio.
						boolean onGsmNetwork = true;
						// A missing TelephonyManager leaves onGsmNetwork true, so the request goes
						// ahead.
						TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (manager != null) {
							onGsmNetwork = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}
						if (!onGsmNetwork && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
							// Asset items name files relative to this folder, as dialog 3's asset
							// lookup shows, so the service is given the folder too.
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
									playlist.getAssetFolder());
							intent.putExtra(
									"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load PLAYLIST_FILENAME, with the age limit passed in
	 * milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver
	 * expands the playlist on the latter. Callers pass 86400000 (one day) or 0.
	 */
	private void loadPlaylist(long maxAgeMS) {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.action.LOAD",
				null, this, Podcast3927_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
		startService(intent);
	}

	/**
	 * On the first call it creates the adapter; on later calls it swaps in the current playlist
	 * and cache service. It then restores the saved scroll position. If needsListRestore is set
	 * and both playlist and service exist, it may start track 0. A null ListView makes the whole
	 * method do nothing.
	 */
	private void populateList(ListView l) {
		if (l != null) {
			// Update the list.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						cacheService, R.layout.podcast_list_row_podcast3927));
			} else {
				// The only adapter this class sets is a PlaylistAdapter, so the cast holds.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// A null cache service leaves the adapter's earlier cache reference in place.
					if (cacheService != null) {
						adapter.setAudioCache(cacheService);
					}
				}
			}

			// Restore current position and selection if needed.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// If saveListState has never run, the defaults of 0 and 0 put the list at the top.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsListRestore && playlist != null && audioService != null) {
				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService
						.getPlaylist());

				// Playback starts when the service is idle, or when it is paused on a different
				// playlist. If it is paused on this playlist, or playing, nothing starts.
				boolean play = false;
				if (audioService.isIdle()) {
					play = true;
				} else if (audioService.isPaused()
						&& !playlistIsCurrent) {
					play = true;
				}
				if (play) {
					playTrack(0);
				}
				// The flag is cleared whether or not playback started, so the restore runs at most
				// once each time it is set.
				needsListRestore = false;
			}
		}
	}

	/**
	 * Static route for the playlist receiver to reach the private populateList.
	 */
	static void refreshList(Podcast3927 podcast, ListView view) {
		podcast.populateList(view);
	}

	/**
	 * Applies the shuffle mode to whichever of the service and the playlist exist. A null or
	 * empty message shows no toast.
	 */
	private void setShuffleMode(ShuffleMode mode, String message) {
		if (audioService != null) {
			audioService.setShuffleMode(mode);
		}
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		if (message != null && message.length() > 0) {
			if (toast == null) {
				// A single Toast is reused, so quick toggles replace its text instead of queueing
				// more toasts.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Applies the mode to the service and the playlist. It then stores the mode name under
	 * REPEAT_MODE in the preferences file that onClick's repeat button reads, so the button cycles
	 * from the saved value rather than from the playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Save the repeat mode.
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						mode.name());
				// commit writes synchronously, so the next repeat-button press reads the new
				// value.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * statusText is recorded even when the view is missing, so the text still reaches instance
	 * state. The view lookup stays cached until playTrack or onStop clears it.
	 */
	private void setTrackTitle(String name) {
		statusText = name;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(name);
		}
	}

	static boolean hasSeekBar() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at its
	 * cache path.
	 */
	static boolean hasCachedFile(Podcast3927 podcast, String uri) {
		return podcast.cacheService != null && uri != null && uri.length() > 0
				&& new File(podcast.cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Marks the index as current, gives the service this playlist, and sends its play action with
	 * TRACK_INDEX. When the cache holds a saved position of 0 or more, SEEK_TO is added. Nothing
	 * is sent if the service is null or the adapter has no item at that index. The same intent is
	 * used to bind when the activity is not bound.
	 */
	final void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// Start an instance of the audio service to start playback.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);
			Intent intent = new Intent(audioService
					.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
					trackIndex);

			// If the track is cached, resume from the saved position.
			if (cacheService != null) {
				int position = cacheService.getSavedPosition(audioItem.getUri());
				// A negative value means nothing is saved. A saved 0 is still sent and seeks to
				// the start.
				if (position >= 0) {
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
				}
			}
			startService(intent);

			// Forget the cached track title view.
			trackTitleView = null;

			// Re-bind the Audio Service so we can receive updates.
			if (!audioBound) {
				// Setting this stops startAudioService from issuing a second bind before the
				// connection reports back.
				audioServiceRequested = true;
				bindService(intent, audioConnection,
						BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Moves the service onto newPlaylist while keeping its place. If the service's playlist
	 * matches the activity's playlist field, only the player state is copied. If it does not match
	 * and is not the same playlist as newPlaylist, the method returns without touching the
	 * service. Otherwise the current index is carried over. When that index no longer points at
	 * the playing item, the item is found in newPlaylist by identity, then by URI. For example, if
	 * old index 3 holds another item and the playing item sits at 5, index 5 becomes current.
	 */
	static void syncAudioService(Podcast3927 podcast, Playlist newPlaylist) {
		if (podcast.audioService != null && newPlaylist != null) {
			// Get the playlist the audio service is currently using (if any).
			Playlist currentPlaylist = podcast.audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.initialize();
				if (!currentPlaylist.matches((Object) podcast.playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Try to restore the current track in the new playlist.
					int index = currentPlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSameItem(currentPlaylist.getItem(index),
									podcast.audioService.getCurrentItem())) {
						AudioItem currentItem = podcast.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Both cases that reach this line copy the service's player state, so the list
				// shows the right playing or paused marks.
				newPlaylist.setPlayerState(podcast.audioService.getPlayerState());
			}

			// Update the audio service.
			podcast.audioService.setPlaylist(newPlaylist);
			podcast.audioService.syncPlaylist();
		}
	}

	static boolean showsNowPlaying() {
		return false;
	}

	/**
	 * Any type other than the three RingtoneManager constants throws. The context handlers only
	 * pass those three.
	 */
	private String ringtoneTypeName(int type) {
		String name = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Always true, so playback that the cache receiver starts after a download is marked
	 * user-initiated.
	 */
	static boolean userInitiated() {
		return true;
	}

	/**
	 * These static helpers reset a field and return the value they stored (null, 0 or false).
	 */
	static AudioItem clearTrackInfoItem(Podcast3927 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}

	/**
	 * Loaded and expanded playlists always start with repeat OFF here, whatever REPEAT_MODE holds
	 * in preferences.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static int clearTrackInfoScrollY(Podcast3927 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	static boolean showsStatusBar() {
		return false;
	}

	static MetadataTask clearTrackInfoTask(Podcast3927 podcast) {
		podcast.trackInfoTask = null;
		return null;
	}

	/**
	 * Builds a manual-expand playlist without track resources and publishes it as the manager's
	 * current playlist. It then starts EXPAND with the four track resource arrays and asks the
	 * manager to save afterwards. Progress shows until PLAYLIST_EXPANDED, or an ERROR_EXPANDING
	 * status, hides it. If the builder returns null, a toast appears and the list is redrawn with
	 * the existing playlist.
	 */
	final void expandPlaylist() {
		// Retrieve next set of items.
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast3927_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
				.setAssetFolder(PLAYLIST_ASSET_FOLDER)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivityName("com.mivorio.dev236075.app245542.Podcast3927_Episode")
				.build();
		if (playlist != null) {
			// Published before the intent goes out. The receiver later reads the expanded result
			// back through getCurrentPlaylist.
			Podcast3927_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast3927_track_files);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast3927_track_titles);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast3927_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast3927_track_types);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	/**
	 * Takes the playlist's shuffle mode first, then the service's, then SEQUENTIAL. In onCreate a
	 * new instance has neither a playlist nor a service yet, so a static playlist is built with
	 * SEQUENTIAL.
	 */
	final ShuffleMode getPlaybackOrder() {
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
	 * Saves the first visible row and its pixel offset, which populateList passes to
	 * setSelectionFromTop. When a playlist exists it also saves the player state name and current
	 * index. For example, row 7 scrolled 40 px above the top is stored as listIndex 7 and listTop
	 * -40.
	 */
	private void saveListState() {
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		View view = getListView().getChildAt(0);
		if (view != null) {
			listTop = view.getTop();
		}

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString(PLAYER_STATE_PREF, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_PREF, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	static void setTimeText(Podcast3927 podcast, String text) {
		if (podcast.timeCurrentView == null) {
			podcast.timeCurrentView = (TextView) podcast
					.findViewById(R.id.time_current);
		}
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setText(text);
		}
	}

	static void showStatusText(Podcast3927 podcast, String text) {
		podcast.setTrackTitle(text);
	}

	/**
	 * True only while a service reference is held and its playlist is the same as this one. The
	 * audio receiver and the prev/next buttons use it to decide between commanding the service and
	 * moving through the list locally.
	 */
	final boolean isCurrentPlaylistActive() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * While the service is active, the text is its now-playing text, unless that equals the
	 * no_track string, followed by the current item's URI. Otherwise the playlist's current item
	 * is described. An empty result falls back to listening to the app title.
	 */
	private Intent buildShareIntent() {
		String trackName = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (trackName.length() > 0) {
					trackName += " ";
				}
				trackName += item.getUri();
			}
		} else {
			// Get the episode title.
			if (playlist != null
					&& playlist.getCurrentIndex() != -1) {
				trackName = describeItem(playlist.getCurrentItem());
			}
		}
		if (trackName.length() == 0) {
			trackName = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackName);
		return intent;
	}

	/**
	 * When the refresh item exists, its action view becomes the spinner and the pending flag is
	 * cleared. Otherwise progressVisible records the request so onCreateOptionsMenu can apply it
	 * once the item exists.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

	/**
	 * Clears both the spinner and any pending request, so a menu built later shows no progress.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * The task is kept in loadCacheTask so onStop can cancel it.
	 */
	static void startCacheRefresh(Podcast3927 podcast) {
		podcast.loadCacheTask = new CacheStateRefreshTask(podcast);
		if (podcast.loadCacheTask != null) {
			podcast.loadCacheTask.execute();
		}
	}

	/**
	 * Publishes the playlist through the manager's static current playlist, then starts SAVE for
	 * PLAYLIST_FILENAME. The receiver ignores the resulting PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.action.SAVE", null,
				this, Podcast3927_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast3927_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Binds with BIND_AUTO_CREATE, which creates the service if needed. It skips the bind when the
	 * activity is already bound or a bind is pending. onStop clears both flags, so the next
	 * onStart binds again.
	 */
	final void startAudioService() {
		// Start the audio service if it's not already running.
		if (!audioBound && !audioServiceRequested) {
			audioServiceRequested = true;
			Intent intent = new Intent(
					"com.mivorio.dev236075.app245542.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	static void playFirstTrack(Podcast3927 podcast) {
		podcast.playTrack(0);
	}

	static boolean clearNeedsListRestore(Podcast3927 podcast) {
		podcast.needsListRestore = false;
		return false;
	}

	static AudioCache clearDataListener(Podcast3927 podcast) {
		podcast.dataListener = null;
		return null;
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

	/**
	 * Play sends the playlist's current index, or 0 without a playlist, with player type 2. Pause
	 * and stop only need a service. Prev and next command the service while it plays this
	 * playlist. Otherwise they move the playlist's current item and redraw the list without
	 * starting playback.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService
							.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService
							.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService
							.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isCurrentPlaylistActive()) {
					startService(new Intent(audioService
							.getPrevAction(), null, this,
							audioService.getClass()));
				} else {
					// Move to the previous item in the current playlist.
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistActive()) {
					startService(new Intent(audioService
							.getNextAction(), null, this,
							audioService.getClass()));
				} else {
					// Move to the next item in the current playlist.
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a press turns it off.
				ShuffleMode mode = getPlaybackOrder();
				String message = "";
				if (mode == ShuffleMode.SEQUENTIAL) {
					mode = ShuffleMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				} else {
					mode = ShuffleMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
				setShuffleMode(mode, message);
			} else if (id == R.id.indicator_repeat_box) {
				// The cycle starts from the saved REPEAT_MODE, not the playlist: OFF, then
				// ONE_TRACK, then ALL_TRACKS, then OFF again. It starts from OFF when nothing is
				// saved. A saved name that RepeatMode does not know makes valueOf throw
				// IllegalArgumentException.
				RepeatMode mode = RepeatMode.OFF;
				SharedPreferences settings = getSharedPreferences(
						"com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
				if (settings != null) {
					String modeName = settings.getString("REPEAT_MODE", null);
					if (modeName != null) {
						mode = RepeatMode.valueOf(modeName);
					}
				}
				switch (mode) {
				case OFF:
					// Set to repeat the current track.
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					// Set to repeat all tracks.
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					// Turn off repeat.
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;

		int id = item.getItemId();
		if (id != -1) {
			// The item id is the list position. Adding playlistOffset gives the playlist index,
			// and the group id picks the action added in onCreateContextMenu.
			int index = id + playlistOffset;
			switch (item.getGroupId()) {
			// Download and play applies only to remote items that are not live streams. Without
			// the bound cache service, the DOWNLOAD intent carries AUTOPLAY true, and the cache
			// receiver starts the track once DOWNLOADED or ALREADY_IN_CACHE arrives.
			case 11:
				// Download and play.
				if (playlist != null) {
					final AudioItem audioItem = playlist
							.getItem(index);
					if (audioItem != null) {
						if (audioItem.isRemote()
								&& !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(),
										false, true);
							} else {
								// Fall back to starting the cache service.
								Intent intent = new Intent(
										"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
				break;
			// Same as group 11, except that the fallback intent carries AUTOPLAY false, so the
			// download never starts playback.
			case 12:
				// Download only.
				if (playlist != null) {
					final AudioItem audioItem = playlist
							.getItem(index);
					if (audioItem != null) {
						if (audioItem.isRemote()
								&& !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(),
										false, false);
							} else {
								// Fall back to starting the cache service.
								Intent intent = new Intent(
										"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; there is no intent fallback.
			case 13:
				// Cancel download.
				if (playlist != null && cacheService != null) {
					final AudioItem audioItem = playlist
							.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// The cache receiver shows a toast on DELETED for URIs in this playlist.
			case 19:
				// Delete the downloaded file.
				if (playlist != null) {
					final AudioItem audioItem = playlist
							.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.delete(audioItem.getUri());
						} else {
							// Fall back to starting the cache service.
							Intent intent = new Intent(
									"com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Play (15) and stream (14) both go through playTrack; nothing here treats them
			// differently.
			case 15:
				playTrack(index);
				break;
			case 14:
				playTrack(index);
				break;
			// Pause is sent only while the service plays this playlist and this index is its
			// current track.
			case 16:
				// Pause.
				if (audioService != null
						&& playlist != null
						&& playlist.isSamePlaylist(audioService
								.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.syncPlaylist();
					audioService.setUserInitiated(true);
					startService(new Intent(audioService
							.getPauseAction(), null, this,
							audioService.getClass()));
				}
				break;
			case 17:
				// Stop.
				if (audioService != null
						&& playlist != null
						&& playlist.isSamePlaylist(audioService
								.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.syncPlaylist();
					audioService.setUserInitiated(true);
					startService(new Intent(audioService
							.getStopAction(), null, this,
							audioService.getClass()));
				}
				break;
			// For the current track, the service seeks to 0 and the cached saved position is
			// zeroed. For any other track only the saved position is zeroed, which needs the cache
			// service. In both cases the list is redrawn.
			case 18: {
				// Rewind.
				boolean refresh = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						// Current track.
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setSavedPosition(playlist.getItemUri(index),
									0);
						}
						refresh = true;
					} else if (cacheService != null) {
						// Other track.
						cacheService.setSavedPosition(playlist.getItemUri(index),
								0);
						refresh = true;
					}

					if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
				break;
			case 1:
				if (canSetRingtone) {
					setAsSound(index,
							RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (canSetNotification) {
					setAsSound(index,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (canSetAlarm) {
					setAsSound(index,
							RingtoneManager.TYPE_ALARM);
				}
				break;
			// The share text comes from describeItem for the chosen item, not the playing one.
			case 4:
				if (shareEnabled) {
					Intent intent = null;

					// Get the name of the selected track.
					if (playlist != null) {
						AudioItem selectedItem = playlist
								.getItem(index);
						if (selectedItem != null) {
							String trackName = describeItem(selectedItem);
							if (trackName.length() == 0) {
								trackName = getString(R.string.listening_to, UiHelper
										.getAppTitle(this, themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackName);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					// Launch the selected application.
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Stores the item and shows progress dialog 3. onPrepareDialog for id 3 starts the
			// fetch from trackInfoItem.
			case 6:
				// Show the track info.
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up the layout, theme and context menu, then restores track-info and progress state.
	 * Next it picks the playlist source. If the manager is busy, the activity waits for its
	 * broadcasts. If the track resources are expandable, it asks the manager to load. Otherwise it
	 * builds a static playlist and fills the list at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Apply the theme.
		if (themeIndex == -1) {
			themeIndex = UiHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, themeHelper.hasOption(this, "button_grid"));
			UiHelper.applyTheme(this, actionBar, themeIndex);
		}

		// Register the list for context menus.
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Set up the background frosting.
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting
					.setBackgroundColor(2134061875);
		}

		boolean needDownload = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean(SHOWING_TRACK_INFO_KEY);
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable(GETTING_TRACK_INFO_KEY);
			// Restored track-info work makes loadPlaylist receive a max age of 0 instead of one
			// day.
			needDownload = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState
					.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState
					.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState
					.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState
					.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState
					.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState
					.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState
					.getInt(TRACK_INFO_SCROLL_POSITION_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressVisible = savedInstanceState
					.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
			needRefreshAction = savedInstanceState
					.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState
					.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}

		// Retrieve the playlist.
		needsListRestore = false;
		// While the manager is loading or expanding, no new request is sent. The result arrives
		// through the playlist receiver registered in onStart.
		if (!Podcast3927_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast3927_track_types,
					R.array.Podcast3927_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Try to load saved playlist (if any).
				loadPlaylist(!showingTrackInfo && !needDownload ? 86400000L
						: 0L);
			} else {
				// This is a static playlist. Create it here.
				playlist = new PlaylistExpander(this)
						.setAssetFolder(PLAYLIST_ASSET_FOLDER)
						.setTrackResources(this, R.array.Podcast3927_track_files,
								R.array.Podcast3927_track_titles,
								R.array.Podcast3927_track_descriptions,
								R.array.Podcast3927_track_types)
						.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivityName("com.mivorio.dev236075.app245542.Podcast3927_Episode")
						.build();
				populateList(listView);
			}
		} else {
			// Only a fresh start recomputes expandability here. A recreation keeps the value
			// restored from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast3927_track_types,
						R.array.Podcast3927_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast3927_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Ensure volume control is set to only affect music and nothing else.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Set up the advertising banner.
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, layout);

		// Apply the appropriate theme items.
		ThemeApplier.apply(this);

		// Remember the display rotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Every item added here carries the list position as its id. onContextItemSelected adds
	 * playlistOffset again. An invalid index produces an empty menu. Without the cache service
	 * only Share and Track info can appear. Remote tracks that are not downloaded get entries by
	 * CacheStatus, and local or downloaded tracks get entries by PlayerState.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = playlistOffset + info.position;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (cacheService != null) {
				if (audioItem != null && audioItem.isRemote()
						&& !audioItem.isStreamOnly()
						&& !cacheService.isReady(audioItem.getUri())) {
					// Remote track that has not been downloaded.
					if (cacheEnabled) {
						String uri = audioItem.getUri();
						boolean canDownload = false;
						if (cacheService != null) {
							CacheStatus status = cacheService.getStatus(uri);
							// A status other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING
							// offers Download, and also Download and play unless the status is
							// STREAMING.
							canDownload = status != CacheStatus.QUEUED
									&& status != CacheStatus.DOWNLOADING
									&& status != CacheStatus.DOWNLOADED
									&& status != CacheStatus.PLAYING;
						}
						if (canDownload) {
							if (cacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}

					String uri = audioItem.getUri();
					if (cacheService != null
							&& cacheService.getStatus(uri) == CacheStatus.DOWNLOADING) {
						menu.add(13, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}

					uri = audioItem.getUri();
					boolean canStream = false;
					if (cacheService != null) {
						CacheStatus status = cacheService.getStatus(uri);
						// Streaming is offered unless the track is already streaming, downloading,
						// downloaded or playing.
						canStream = status != CacheStatus.STREAMING
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING;
					}
					if (canStream) {
						menu.add(14, info.position, 0,
								R.string.audio_context_menu_stream);
					}

					// For the current track, Pause appears while playing, and Stop while playing
					// or paused. Rewind appears when the service position is above 0. For other
					// tracks, Rewind depends on a saved position above 0.
					boolean playlistIsCurrent = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (playlistIsCurrent && audioService.isPlaying()) {
						menu.add(16, info.position, 0,
								R.string.audio_context_menu_pause);
					}
					if (playlistIsCurrent
							&& (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0,
								R.string.audio_context_menu_stop);
						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getSavedPosition(audioItem.getUri()) > 0) {
						menu.add(18, info.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					// Menu items for local or downloaded tracks.
					boolean playlistIsCurrent = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					// Here the playlist's stored player state decides. Play is offered unless this
					// track is current and Playing. Pause is offered while Playing or Preparing,
					// and Stop unless Stopped.
					PlayerState state = playlist.getPlayerState();
					if (!playlistIsCurrent || state != PlayerState.Playing) {
						menu.add(15, info.position, 0,
								R.string.audio_context_menu_play);
					}
					if (playlistIsCurrent) {
						if (state == PlayerState.Playing
								|| state == PlayerState.Preparing) {
							menu.add(16, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(17, info.position, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getSavedPosition(audioItem.getUri()) > 0) {
						menu.add(18, info.position, 0,
								R.string.audio_context_menu_rewind);
					}

					// Delete is offered only when the cache reports the file as ready.
					if (audioItem != null
							&& cacheService.isReady(audioItem.getUri())) {
						menu.add(19, info.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			// Share and track info are both gated by shareEnabled.
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			}
		}
	}

	/**
	 * Id 0 is the about dialog. Id 2 is the track-info view, kept in trackInfoView for
	 * onPrepareDialog and onSaveInstanceState. Id 3 is the indeterminate progress dialog, whose
	 * cancel listener lets the user abort the fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			// Build the dialog to show the track info.
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater
					.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DismissListener(this))
					.setOnCancelListener(new CancelListener(this)).create();
			break;
		case 3:
			// The progress dialog for getting track info. Set a cancel handler
			// so the user can abort the operation.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener2(
					this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * A share provider is wired up only when shareActionEnabled is true. The refresh item is kept
	 * only when needRefreshAction is true, and a progress request made before the menu existed is
	 * applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					// Share menu action.
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		UiHelper.addCommonMenuItems(inflater, menu, true);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Unbinding already happened in onStop, so only the track-info task, the service reference and
	 * the background drawables are released here.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		AudioService service = audioService;

		if (trackInfoTask != null) {
			// Passing true lets the running metadata task be interrupted.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped index behind an interstitial ad. Only the index
	 * travels in the intent; the playlist itself goes through the manager's static field.
	 * CLEAR_TOP brings an existing episode screen forward instead of stacking another one.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + playlistOffset;
		// Show the episode page for the selected item.
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, Podcast3927_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			Podcast3927_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.showInterstitialAd(this,
					new StartActivityTask(this, intent));
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService
						.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.refresh:
			// The scroll position is saved first, so populateList can restore it after the
			// expansion comes back.
			saveListState();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			break;
		case R.id.shuffle_mode_on:
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			// Menu changes pass no message, so no toast appears.
			setShuffleMode(shuffleMode, null);
			break;
		case R.id.shuffle_mode_off:
			shuffleMode = ShuffleMode.SEQUENTIAL;
			setShuffleMode(shuffleMode, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				// Without a playlist the repeat items count as unhandled and fall through to
				// UiHelper and then the superclass.
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track: {
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService
						.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				// Same test as the item's visibility in onPrepareOptionsMenu. The toast covers a
				// menu that has gone stale since then.
				if (isCurrentPlaylist && currentTrackIndex != -1) {
					Intent intent = new Intent(this, Podcast3927_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrackIndex);
					Podcast3927_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		default:
			handled = false;
			break;
		}

		if (!handled) {
			handled = UiHelper.handleMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		// Runs on every pause, so populateList and onRestart always find a recent scroll position.
		saveListState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For id 2, each section is filled in, and its heading, line and text are hidden when the
		// field is empty. For id 3, the metadata task matching the item starts: live-stream info
		// for streams, an asset file descriptor for assets, and a file load otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				// Show dialog.
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View headingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView
						.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll is applied after the dialog has been laid out.
							scrollView.post(new ScrollRunnable3(
									this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// Get the data.
				if (audioItem.getTrackType().isLiveStream()) {
					trackInfoItem = audioItem;
					MetadataCallback2 callback = new MetadataCallback2(
							this, audioItem);
					LiveStreamInfoTask liveStreamTask = new LiveStreamInfoTask(callback);
					trackInfoTask = liveStreamTask;
					liveStreamTask.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallback3 callback = new TrackInfoCallback3(
							this, audioItem);
					if (audioItem.isAsset()) {
						AssetMetadataTask mediaLoadTask = new AssetMetadataTask(
								callback);
						trackInfoTask = mediaLoadTask;
						try {
							String fileName = audioItem.getUri();
							String assetFolder = (playlist != null) ? playlist.getAssetFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								// For example, folder F and URI ep1.mp3 open F/ep1.mp3. With no
								// folder, the URI is used as it is.
								fileName = assetFolder + "/" + fileName;
							}
							AssetFileDescriptor fd = getAssets().openFd(
									fileName);
							mediaLoadTask.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new DialogResetRunnable(
										this, audioItem));
							}
						}
					} else {
						FileLoadTask fileLoadTask = new FileLoadTask(callback);
						trackInfoTask = fileLoadTask;
						fileLoadTask.execute(audioItem.getUri());
					}
				}
			} else {
				// Indicate that the data could not be loaded.
				if (handler != null) {
					// With no item to fetch, the failure toast is posted rather than shown inside
					// the dialog callback.
					handler.post(new ToastRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-current is visible only while the service plays this playlist and a current index
		// exists.
		MenuItem gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService
						.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				if (isCurrentPlaylist && currentTrackIndex != -1) {
					gotoCurrentItem.setVisible(true);
				} else {
					gotoCurrentItem.setVisible(false);
				}
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only manager-backed playlists react here. After an expansion, the playlist is expanded
		// again to pick up new items. After a save, it is reloaded with a one-day age limit. Other
		// statuses do nothing.
		if (playlistExpandable) {
			AdManager.startAds();

			PlaylistStatus status = Podcast3927_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// Check whether new episodes are available.
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState
				.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so a later resume does not reset the scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Remember that the configuration is being retained.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list state for later use.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		// The dialog's scroll offset is written only while it shows. Otherwise onCreate reads the
		// default of 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_POSITION_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, progressVisible);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Binds the audio and cache services and registers the four receivers. Each step is guarded so
	 * repeated starts do not duplicate it, and onStop undoes all of it. Binding completes later,
	 * which is why the receivers and handlers test the service fields for null.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		// Apply the theme to the action bar.
		UiHelper.applyActionBarTheme(
				getSupportActionBar(), themeIndex);

		// Get the default player type.
		playerType = PodcastPreferences
				.getDefaultPlayMode(this);

		startAudioService();

		// Set up the cache service.
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,
					this, AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (cacheReceiver == null) {
			// Register a receiver to update the UI after cache updates.
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast3927$AudioCacheServiceReceiver(
					this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		if (audioReceiver == null) {
			// Register a receiver to update the UI after audio service
			// broadcasts are sent.
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast3927$AudioServiceReceiver(
					this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast3927$SetRingtoneReceiver(
					this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast3927$PlaylistManagerReceiver(
					this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves an expandable playlist unless the manager is already saving or expanding.
		if (playlistExpandable
				&& !Podcast3927_PlaylistManager
						.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadCacheTask != null) {
			loadCacheTask.cancel(true);
			loadCacheTask = null;
		}

		// audioService itself stays set until onDestroy; only the binding and its flags are
		// released here.
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioServiceRequested = false;
		}

		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			// The adapter drops its cache reference before the cache service is unbound.
			adapter.setAudioCache((AudioCache) null);
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are forgotten, so the next lookups find fresh ones.
		trackTitleView = null;
		positionBar = null;

		hideProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
}
