/*
 * Shows the podcast episode list and acts as a remote control for the audio playback service and
 * the audio cache service. onStart binds both services and registers the four receivers; onStop
 * saves an expandable playlist, unbinds both services and unregisters the receivers. The playlist
 * is either built straight from resource arrays or, when expandable, comes from the playlist
 * manager service, which loads a saved JSON copy or expands and saves the list. The manager's
 * broadcasts then install that playlist and the adapter. List taps, context menu entries, option
 * items and on-screen buttons become intents to the services or direct calls on the bound
 * audioService and audioCache. Shuffle and repeat are applied to both the playlist and the
 * service, and repeat is also kept in shared preferences.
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

public class Podcast3918 extends SherlockListActivity implements View.OnClickListener {

	// Dialog ids
	private static final int ABOUT_DIALOG = 0;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	// Context menu group ids
	private static final int AUDIO_CONTEXT_MENU_SET_AS_RINGTONE = 1;
	/**
	 * Context menu entries use these values as group ids and the row's adapter position as item
	 * id; onContextItemSelected switches on the group and adds playlistOffset to the item id.
	 */
	private static final int AUDIO_CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND = 2;
	private static final int AUDIO_CONTEXT_MENU_SET_AS_ALARM_SOUND = 3;
	private static final int AUDIO_CONTEXT_MENU_SHARE = 4;
	private static final int AUDIO_CONTEXT_MENU_TRACK_INFO = 6;
	private static final int AUDIO_CONTEXT_MENU_STREAM_AND_CACHE = 11;
	private static final int AUDIO_CONTEXT_MENU_DOWNLOAD = 12;
	private static final int AUDIO_CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int AUDIO_CONTEXT_MENU_STREAM = 14;
	private static final int AUDIO_CONTEXT_MENU_PLAY = 15;
	private static final int AUDIO_CONTEXT_MENU_PAUSE = 16;
	private static final int AUDIO_CONTEXT_MENU_STOP = 17;
	private static final int AUDIO_CONTEXT_MENU_RESTART = 18;
	private static final int AUDIO_CONTEXT_MENU_DELETE = 19;

	/**
	 * Gates the download and download-and-play context entries; currentRepeatMode returns this
	 * flag.
	 */
	private static boolean downloadsEnabled = true;

	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private StreamingMode streamMode = StreamingMode.STREAM;
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle; saved in instance state and reapplied in onCreate.
	 */
	private String statusText;
	/**
	 * currentTimeView is looked up lazily by the audio receiver and setCurrentTimeText; onStop
	 * nulls seekBar, which stops position updates.
	 */
	TextView currentTimeView;
	SeekBar seekBar;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * needsRefreshAction decides whether the options menu keeps the refresh item. progressVisible
	 * records a request to show progress that arrived before the refresh item existed;
	 * onCreateOptionsMenu applies it.
	 */
	private boolean needsRefreshAction;
	private boolean progressVisible;
	private MenuItem refreshMenuItem;
	/**
	 * When true, setupAdapter may start track 0 once a playlist and the service are both present;
	 * onCreate clears it, and setupAdapter clears it after checking.
	 */
	boolean needsResume;
	/**
	 * -1 means not resolved yet; onCreate fills it from UiHelper.
	 */
	int themeStyle = -1;
	/**
	 * True when the track resources describe a list that must be expanded by the playlist manager;
	 * it drives loading in onCreate, onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * The three set-as context cases call setAsRingtone only when the matching flag is true.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	/**
	 * Adds the Share and Track info entries to the context menu and allows the Share action.
	 */
	private boolean canShare = true;
	/**
	 * When false, the share item is removed from the options menu.
	 */
	private boolean showShareAction = false;

	/**
	 * Shared with the receivers, which replace it; may be null until a load or expansion finishes.
	 */
	Playlist playlist;
	/**
	 * Added to adapter positions in the list and context menu handlers to turn them into playlist
	 * indexes.
	 */
	private int playlistOffset;

	/**
	 * Track info dialog state: the item being looked up, the running loader, the fetched fields
	 * and the scroll offset, saved and restored across recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	TrackInfoTask trackLoader;
	int trackInfoScrollY;

	/**
	 * cacheBinding stops onStart from calling bindService again while a cache bind is pending;
	 * onStop clears both flags after unbinding.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	AudioCacheService audioCache;
	/**
	 * Each receiver is non-null exactly while registered; onStart creates and registers it only
	 * when null, and onStop unregisters and nulls it, so repeated starts never register twice.
	 */
	private Podcast3918$AudioServiceReceiver audioServiceReceiver;
	private Podcast3918$AudioCacheServiceReceiver cacheReceiver;
	private Podcast3918$SetRingtoneReceiver ringtoneReceiver;
	private Podcast3918$PlaylistManagerReceiver playlistReceiver;
	AudioCache playbackListener;
	CacheSyncTask2 cacheLoadTask;

	/**
	 * A single reused Toast, so quick mode toggles replace the message instead of queueing several
	 * toasts.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and bindingPending guard the audio service bind the same way the cache flags
	 * guard the cache bind.
	 */
	boolean serviceBound = false;
	private boolean bindingPending = false;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume.
	 */
	private Parcelable listState;
	private boolean configRetained;
	AudioService audioService;

	boolean pendingSave = false;
	/**
	 * Posts track info error runnables to the main thread.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;
	/**
	 * Connections that receive the bound audio and cache services; each gets this activity.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection(
			this);
	private ServiceConnection cacheConnection = new PodcastCacheServiceConnection(
			this);

	private ProgressTicker2 playerLoader = new ProgressTicker2(
			new LoadingBlinkRunnable(this));

	private ImageView albumArtView;
	Runnable updateTask = new SeekProgressUpdater(this);

	/**
	 * Builds share text: the title, then the artist, album and date that are present, in
	 * parentheses and joined by commas, then a space and the URI. A title "Ep 5" with artist
	 * "Host" and a date gives "Ep 5 (Host, <short date>) <uri>". With no title only the URI is
	 * used, and the result is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		boolean hasArtist, hasAlbum, hasYear;

		if (item != null) {
			String title_text = item.getTitle();
			if (title_text != null && title_text.length() > 0) {
				String artist_text = item.getArtist();
				String album_text = item.getAlbum();
				String year_text = item.getDate();
				hasArtist = (artist_text != null && artist_text.length() > 0);
				hasAlbum = (album_text != null && album_text.length() > 0);
				hasYear = (year_text != null && year_text.length() > 0);
				nowPlaying = title_text;
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist_text;
						if (hasAlbum) {
							nowPlaying += ", " + album_text;
						}
						if (hasYear) {
							// The date text is parsed by DateParser and rendered in the device
							// locale as an abbreviated date without a time.
							long timestamp = DateParser.parse(year_text).getTime();
							nowPlaying += ", "
									+ DateUtils.formatDateTime(this, timestamp,
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						nowPlaying += album_text;
						if (hasYear) {
							long timestamp = DateParser.parse(year_text).getTime();
							nowPlaying += ", "
									+ DateUtils.formatDateTime(this, timestamp,
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						long timestamp = DateParser.parse(year_text).getTime();
						nowPlaying += DateUtils.formatDateTime(this, timestamp,
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					nowPlaying += ")";
				}
				// A space separates the descriptive part from the URI.
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			} else {
				String title = item.getUri();
				if (title != null && title.length() > 0) {
					nowPlaying = item.getUri();
				}
			}
		}
		// Because of this wrapping, the result is never empty, even for a null item.
		nowPlaying = getString(R.string.listening_to, nowPlaying);
		return nowPlaying;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index holds an
	 * item, the item is not a live stream, and, for TYPE_RINGTONE only, that the device has
	 * telephony; each failure shows a toast. On success it starts SetRingtoneService with the
	 * item, the playlist folder and the type; notification and alarm sounds skip the telephony
	 * check.
	 */
	private void setAsRingtone(int indexInFullList, int ringtoneType) {
		boolean externalStorageAvailable = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		boolean canSet = false;
		AudioItem selectedItem = null;

		if (externalStorageAvailable) {
			if (playlist != null) {
				if (playlist.isValidIndex(indexInFullList)) {
					// Get item at the desired position
					selectedItem = playlist.getItem(indexInFullList);
				}

				if (selectedItem != null) {
					// Make sure it is not a stream
					PlayMode trackMode = selectedItem.getPlayMode();
					if (trackMode.isLiveStream()) {
						String typeStr = getTypeName(ringtoneType);
						String msg = getString(R.string.unable_to_set_live_stream,
								typeStr);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else {
						// Ringtones can't be set on devices without telephony
						TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						boolean hasTelephony = false;
						if (tm != null) {
							int phoneType = tm.getPhoneType();
							// A missing TelephonyManager or PHONE_TYPE_NONE counts as no
							// telephony.
							if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
								hasTelephony = true;
							}
						}

						// Issue warning if we don't have telephony and are
						// trying to set ringtone
						if (!hasTelephony
								&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							canSet = true;
						}
					}

					if (canSet) {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM",
								selectedItem);
						intent.putExtra(
								"com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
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
			String typeStr = getTypeName(ringtoneType);
			String msg = getString(R.string.unable_to_set_no_external_storage,
					typeStr);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException, so callers must pass one of those three.
	 */
	private String getTypeName(int ringtoneType) {
		String typeStr = null;
		switch (ringtoneType) {
		case (RingtoneManager.TYPE_RINGTONE):
			typeStr = getString(R.string.ringtone);
			break;
		case (RingtoneManager.TYPE_NOTIFICATION):
			typeStr = getString(R.string.notification_sound);
			break;
		case (RingtoneManager.TYPE_ALARM):
			typeStr = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeStr;
	}

	/**
	 * Asks the playlist manager service to load the saved JSON file with the given age limit; the
	 * answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. onCreate passes 0
	 * while track info is shown or pending and one day otherwise; onRestart passes one day.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent(
				"com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.action.LOAD",
				null, this, Podcast3918_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
				"Podcast3918_playlist.json");
		intent.putExtra(
				"com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Applies the shuffle mode to the bound service and the in-memory playlist. A null or empty
	 * toastText shows nothing.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toastText) {
		// Either target may be absent, and the mode is applied only where one exists; unlike
		// setRepeatMode, nothing is written to preferences.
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
	 * Applies the repeat mode to the service and the playlist, and also stores it under
	 * REPEAT_MODE in the shared preferences file; the repeat button reads that file to choose the
	 * next mode in its cycle. commit writes the change before returning.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences appState = getSharedPreferences(
				"com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
		if (appState != null) {
			SharedPreferences.Editor editor = appState.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			if (toastText != null && toastText.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastText);
					toast.show();
				}
			}
		}
	}

	/**
	 * A null list view does nothing. On the first call it creates the adapter; later calls hand
	 * the current playlist and any bound cache to the existing adapter. It then restores the
	 * scroll position that saveListPosition stored, and if needsResume is set, it may start
	 * playback.
	 */
	void setupAdapter(ListView listView) {
		if (listView != null) {
			// The first adapter gets the playlist and cache as they are now, and either may still
			// be null.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						audioCache,
						R.layout.podcast_list_row_podcast3918));
			} else {
				// update the existing adapter
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCache != null) {
						adapter.setCacheService(audioCache);
					}
				}
			}

			// Missing keys default to 0, which shows the top of the list.
			SharedPreferences p = getPreferences(0);
			if (p != null) {
				int listIndex = p.getInt("listIndex", 0);
				int listTop = p.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(listIndex, listTop);
			}

			// Runs once per request, because needsResume is cleared whether or not playback
			// starts. isPlaying holds isStopped(): a stopped service, or one paused on a different
			// playlist, starts track 0.
			if (needsResume && playlist != null && audioService != null) {
				boolean isPlayingThis = playlist.isSameAs(audioService.getPlaylist());
				boolean isPlaying = audioService.isStopped();
				boolean isWaiting = (audioService.isPaused() && !isPlayingThis);
				if (isPlaying || isWaiting) {
					playTrack(0);
				}
				needsResume = false;
			}
		}
	}

	/**
	 * Builds a playlist with the fixed id, manual expand mode, the current play order and repeat
	 * off, and places it in the playlist manager's shared slot. It then starts EXPAND with the
	 * four resource array ids and the JSON filename, asks for a save afterwards, and shows
	 * progress until the manager broadcasts a reply.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast3918_PlaylistManager.class);
		Playlist expandedList = new PlaylistExpander(this)
				.setId("Podcast3918/podcast_playlist_245542_236075_3918")
				.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivityName("com.mivorio.dev236075.app245542.Podcast3918_Episode")
				.build();
		if (expandedList != null) {
			Podcast3918_PlaylistManager.setCurrentPlaylist(expandedList);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast3918_track_files);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast3918_track_titles);
			intent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast3918_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast3918_track_types);
			intent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
					"Podcast3918_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			setupAdapter(getListView());
		}
	}

	/**
	 * Takes the shuffle mode from the activity's playlist first, then from the bound service, and
	 * falls back to SEQUENTIAL when neither exists.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode playOrder = null;

		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getShuffleMode();
			} else if (audioService != null) {
				playOrder = audioService.getShuffleMode();
			} else {
				playOrder = ShuffleMode.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long rowId) {
		// Turns the adapter position into a playlist index.
		int playlistPos = playlistOffset + position;
		if (playlistPos >= 0) {
			// Opens the episode screen for the tapped row; CLEAR_TOP brings an existing instance
			// of that screen forward instead of stacking another. The intent goes through
			// AdManager.showInterstitial wrapped in a StartActivityTask.
			Intent intent = new Intent(this, Podcast3918_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", playlistPos);
			// Persist the current playlist so Podcast3918_Episode can load it
			// instead of reloading it from the original source
			Podcast3918_PlaylistManager.setCurrentPlaylist(playlist);

			AdManager.showInterstitial(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(listView, view, position, rowId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
	}

	/**
	 * Stores the first visible position and the pixel offset of its top child, so setupAdapter can
	 * restore both with setSelectionFromTop. It also stores the playlist's player state and
	 * current index. getPreferences(0) is this activity's private preferences file.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();

		View listTopView = getListView().getChildAt(0);
		// With no visible child, as in an empty list, the offset is stored as 0.
		int listTop = (listTopView == null) ? 0 : listTopView.getTop();

		SharedPreferences p = getPreferences(0);
		if (p != null) {
			SharedPreferences.Editor ed = p.edit();
			if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", listTop);
				if (playlist != null) {
					// Save play state and position
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * Sets up the layout, theme, action bar and context menu, restores saved dialog and progress
	 * state, and then obtains the playlist. If the playlist manager is already loading or
	 * expanding, no new request is started; the activity waits for the manager's broadcasts and
	 * shows progress only when an expansion is running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		if (themeStyle == -1) {
			themeStyle = UiHelper.getThemeStyle(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			boolean titleBelowIcon = themeHelper.getFlag(this, "button_grid");
			UiHelper.setupActionBar(ab, false, titleBelowIcon);
			UiHelper.applyTheme(this, ab, themeStyle);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB colour with alpha 0x7F, a roughly half-transparent dark grey over the
			// background.
			frostingView.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressVisible = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Cleared so that creating the adapter does not start playback on its own.
		needsResume = false;

		if (!Podcast3918_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast3918_track_types, R.array.Podcast3918_track_files);
			if (playlistExpandable) {
				// Expandable lists keep the refresh item in the options menu.
				needsRefreshAction = true;
				// Load saved playlist so we can show that while we refresh
				boolean bShowingOrGettingTrackInfo = (showingTrackInfo || trackInfoItem != null);
				// Saved playlists up to one day old are used
				long maxAge = (bShowingOrGettingTrackInfo ? 0
						: 86400000L);
				// maxAge is 0 while the track info dialog is shown or pending, and 86400000 ms, 24
				// hours, otherwise.
				loadPlaylist(maxAge);
			} else {
				// A non-expandable list is built synchronously from the four resource arrays and
				// the adapter is set at once, with no manager broadcast involved.
				playlist = new PlaylistExpander(this)
						.setId("Podcast3918/podcast_playlist_245542_236075_3918")
						.loadFromResources(this, R.array.Podcast3918_track_files,
								R.array.Podcast3918_track_titles,
								R.array.Podcast3918_track_descriptions,
								R.array.Podcast3918_track_types)
						.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getPlayOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivityName("com.mivorio.dev236075.app245542.Podcast3918_Episode").build();
				setupAdapter(lv);
			}
		} else {
			// On recreation the restored flags are kept; on a fresh start they are recomputed from
			// the resources.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast3918_track_types, R.array.Podcast3918_track_files);
				needsRefreshAction = playlistExpandable;
			}

			if (Podcast3918_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout rl = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.setupAds(this, rl);

		WindowHelper.setup(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The current rotation is recorded when a display is available.
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for a row. A remote item that is not local and not ready in the
	 * cache gets download, cancel, stream and transport entries, chosen by its cache status. Any
	 * other item gets play, pause, stop, rewind and delete, chosen from the playlist's player
	 * state. For example, a remote item whose status is none of QUEUED, DOWNLOADING, DOWNLOADED,
	 * PLAYING or STREAMING gets Download and play, Download and Stream.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		int itemIndex = playlistOffset + position;

		if (playlist != null && playlist.isValidIndex(itemIndex)) {
			AudioItem item = playlist.getItem(itemIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Without a bound cache, only the Share and Track info entries can appear.
			if (audioCache != null) {
				if (item != null && item.isRemote() && !item.isLocal()
						&& !audioCache.isReady(item.getUri())) {
					if (downloadsEnabled) {
						boolean canDownload = false;

						if (audioCache != null) {
							CacheStatus trackStatus = audioCache
									.getStatus(item.getUri());
							// Download is offered only when the track is not queued, downloading,
							// downloaded or playing; download-and-play also needs it not to be
							// streaming.
							canDownload = (trackStatus != CacheStatus.QUEUED
									&& trackStatus != CacheStatus.DOWNLOADING
									&& trackStatus != CacheStatus.DOWNLOADED && trackStatus != CacheStatus.PLAYING);
						}

						if (canDownload) {
							boolean canStreamAndCache = true;

							if (audioCache != null) {
								CacheStatus trackStatus = audioCache
										.getStatus(item.getUri());
								canStreamAndCache = (trackStatus != CacheStatus.STREAMING);
							}

							if (canStreamAndCache) {
								menu.add(AUDIO_CONTEXT_MENU_STREAM_AND_CACHE,
										info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(AUDIO_CONTEXT_MENU_DOWNLOAD, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}

					boolean isDownloading = false;
					if (audioCache != null) {
						CacheStatus trackStatus = audioCache.getStatus(item.getUri());
						if (trackStatus == CacheStatus.DOWNLOADING) {
							isDownloading = true;
						}
					}
					if (isDownloading) {
						menu.add(AUDIO_CONTEXT_MENU_CANCEL_DOWNLOAD,
								info.position, 0, R.string.audio_context_menu_cancel_download);
					}

					// Streaming is offered only while the track is idle in the
					// cache
					boolean canStream = true;
					// Stream is offered only while the track is in none of the busy cache states.
					if (audioCache != null) {
						CacheStatus trackStatus = audioCache.getStatus(item.getUri());
						canStream = (trackStatus != CacheStatus.STREAMING
								&& trackStatus != CacheStatus.DOWNLOADING
								&& trackStatus != CacheStatus.DOWNLOADED && trackStatus != CacheStatus.PLAYING);
					}

					if (canStream) {
						menu.add(AUDIO_CONTEXT_MENU_STREAM, info.position, 0,
								R.string.audio_context_menu_stream);
					}

					// Pause, stop and rewind apply only to the row that is the current index of
					// the list the service is playing.
					boolean isPlayingThis = false;
					if (audioService != null
							&& playlist.isSameAs(audioService.getPlaylist())) {
						isPlayingThis = true;
					}

					boolean selectedIsCurrent = isPlayingThis
							&& playlist.isCurrentIndex(itemIndex);
					if (selectedIsCurrent && audioService.isPlaying()) {
						menu.add(AUDIO_CONTEXT_MENU_PAUSE,
								info.position, 0, R.string.audio_context_menu_pause);
					}
					if (selectedIsCurrent
							&& (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(AUDIO_CONTEXT_MENU_STOP,
								info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(AUDIO_CONTEXT_MENU_RESTART,
									info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCache.getSavedPosition(item.getUri()) > 0) {
						menu.add(AUDIO_CONTEXT_MENU_RESTART,
								info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					// Local or cached items take their play, pause and stop entries from the
					// playlist's player state instead of the cache status.
					boolean isPlayingThis = false;
					if (audioService != null
							&& playlist.isSameAs(audioService.getPlaylist())) {
						isPlayingThis = true;
					}

					boolean selectedIsCurrent = isPlayingThis
							&& playlist.isCurrentIndex(itemIndex);
					PlayerState state = playlist.getPlayerState();
					// Play is shown unless this row is the current track and is already Playing.
					if (!selectedIsCurrent || state != PlayerState.Playing) {
						menu.add(AUDIO_CONTEXT_MENU_PLAY,
								info.position, 0, R.string.audio_context_menu_play);
					}
					if (selectedIsCurrent) {
						if (state == PlayerState.Playing
								|| state == PlayerState.Preparing) {
							menu.add(AUDIO_CONTEXT_MENU_PAUSE,
									info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(AUDIO_CONTEXT_MENU_STOP,
									info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(AUDIO_CONTEXT_MENU_RESTART,
									info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCache.getSavedPosition(item.getUri()) > 0) {
						menu.add(AUDIO_CONTEXT_MENU_RESTART,
								info.position, 0, R.string.audio_context_menu_rewind);
					}

					// Show "Delete" menu option
					if (item != null && audioCache.isReady(item.getUri())) {
						menu.add(AUDIO_CONTEXT_MENU_DELETE,
								info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			if (canShare) {
				menu.add(AUDIO_CONTEXT_MENU_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
				menu.add(AUDIO_CONTEXT_MENU_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The share action provider gets a history file and the same text createShareIntent builds
		// for the Share option item.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		UiHelper.addCommonMenuItems(inflater, menu, true);

		// The refresh item is kept only when needsRefreshAction is set. If showProgress ran before
		// the menu existed, the spinner is applied now, because progressVisible is still true.
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showProgress();
			}
		} else { // remove button
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * With a refresh item present, it shows the spinner and clears the pending flag; otherwise it
	 * sets the flag so onCreateOptionsMenu shows the spinner later. The flag is also kept across
	 * recreation.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

	/**
	 * Clears both the spinner and the pending request, so a menu created later does not show
	 * progress.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so setupAdapter can restore it when the expanded
			// list arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;
		// The shuffle option items pass null text, so they show no toast.
		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			handled = true;
			break;
		// The repeat items need a playlist; without one they fall through to the common items and
		// super.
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
		case R.id.goto_current_track:
			boolean showingCurrentTrack = false;
			// Uses the same test as onPrepareOptionsMenu, which hides this item when it would
			// fail.
			if (playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (isPlaylistPlaying && currentTrack != -1) {
					showingCurrentTrack = true;
					intent = new Intent(this, Podcast3918_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrack);
					// Persist the current playlist so Podcast3918_Episode can
					// load it instead of reloading it from the original
					// source
					Podcast3918_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				}
			}
			if (showingCurrentTrack) {
				// do nothing
			} else {
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		default:
			break;
		}

		// Ids not handled here go to UiHelper's common items, then to super.
		if (handled) {
			return true; // item was handled
		} else if (UiHelper.handleCommonMenuItem(this, item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Prefers the active service's now-playing text, wrapped in listening_to, followed by a space
	 * and the current item's URI. Text equal to the no_track string is skipped. Without an active
	 * service it uses buildNowPlayingText on the playlist's current item. If both give nothing, it
	 * falls back to the app title wrapped in listening_to.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";

		if (audioService != null && audioService.isActive()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else if (playlist != null) {
			int currentTrackIndex = playlist.getCurrentIndex();
			if (currentTrackIndex != -1) {
				AudioItem item = playlist.getCurrentItem();
				nowPlaying = buildNowPlayingText(item);
			}
		}

		if (nowPlaying.length() == 0) {
			nowPlaying = UiHelper.getAppTitle(Podcast3918.this, themeStyle);
			nowPlaying = getString(R.string.listening_to, nowPlaying);
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return sendIntent;
	}
	
	
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
			boolean handled = false;
			int itemPosition = item.getItemId();

			// An item id of -1 does not come from this activity's row menu and is left to super.
			if (itemPosition == -1) {
				return super.onContextItemSelected(item);
			}

			int playlistPosition = itemPosition + playlistOffset;

			switch (item.getGroupId()) {
			// Acts only when the row is the current track of the list the service is playing.
			// refreshPlaylist and setManualControl(true) run before the stop intent, just as they
			// do for pause and restart.
			case AUDIO_CONTEXT_MENU_STOP:
				if (audioService != null && playlist != null) {
					boolean bStop = false;
					if (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistPosition)) {
						bStop = true;
					}
					if (bStop) {
						audioService.refreshPlaylist();
						audioService.setManualControl(true);
						startService(new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
				}
				handled = true;
				break;
			case AUDIO_CONTEXT_MENU_PLAY:
				playTrack(playlistPosition);
				handled = true;
				break;
			// Stream uses the same path as Play; playTrack sends the PLAY intent to the service.
			case AUDIO_CONTEXT_MENU_STREAM:
				playTrack(playlistPosition);
				handled = true;
				break;
			case AUDIO_CONTEXT_MENU_PAUSE:
				if (audioService != null && playlist != null) {
					boolean bPause = false;
					if (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistPosition)) {
						bPause = true;
					}
					if (bPause) {
						audioService.refreshPlaylist();
						audioService.setManualControl(true);
						startService(new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
				}
				handled = true;
				break;
			// For the current track, the service seeks to 0. In both cases the cache's saved
			// position for the row is reset to 0, so the next playTrack starts from the beginning,
			// and the list is redrawn.
			case AUDIO_CONTEXT_MENU_RESTART:
				if (audioService != null && playlist != null) {
					boolean bRestart = false;
					if (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistPosition)) {
						bRestart = true;
					}
					if (bRestart) {
						audioService.refreshPlaylist();
						audioService.setManualControl(true);
						audioService.seekTo(0);
						if (audioCache != null) {
							audioCache.setSavedPosition(
									playlist.getUriAt(playlistPosition), 0);
						}
						bRestart = true;
					} else {
						if (audioCache != null) {
							audioCache.setSavedPosition(
									playlist.getUriAt(playlistPosition), 0);
							bRestart = true;
						}
					}

					if (bRestart) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// Live streams and non-remote items are ignored. With a bound cache the download
			// starts directly; otherwise a DOWNLOAD intent starts the cache service, and AUTOPLAY
			// mirrors the third download argument.
			case AUDIO_CONTEXT_MENU_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(playlistPosition);
					if (audioItem != null && audioItem.isRemote()) {
						PlayMode playMode = audioItem.getPlayMode();
						if (!playMode.isLiveStream()) {
							if (audioCache != null) {
								audioCache.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			// With AUTOPLAY true, the cache receiver's DOWNLOADED or ALREADY_IN_CACHE handling
			// starts playback of this track.
			case AUDIO_CONTEXT_MENU_STREAM_AND_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(playlistPosition);
					if (audioItem != null && audioItem.isRemote()) {
						PlayMode playMode = audioItem.getPlayMode();
						if (!playMode.isLiveStream()) {
							if (audioCache != null) {
								audioCache.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			// Cancelling needs a bound cache; without one nothing happens.
			case AUDIO_CONTEXT_MENU_CANCEL_DOWNLOAD:
				if (playlist != null && audioCache != null) {
					AudioItem audioItem = playlist
							.getItem(playlistPosition);
					if (audioItem != null) {
						audioCache.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			// Deletes directly through a bound cache, or sends a DELETE intent to the cache
			// service; the cache receiver shows a toast for DELETED broadcasts about tracks in
			// this list.
			case AUDIO_CONTEXT_MENU_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(playlistPosition);
					if (audioItem != null) {
						if (audioCache != null) {
							audioCache.deleteCachedFile(audioItem.getUri());
						} else {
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
				handled = true;
				break;
			case AUDIO_CONTEXT_MENU_SET_AS_RINGTONE:
				if (canSetRingtone) {
					setAsRingtone(playlistPosition, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case AUDIO_CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND:
				if (canSetNotification) {
					setAsRingtone(playlistPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case AUDIO_CONTEXT_MENU_SET_AS_ALARM_SOUND:
				if (canSetAlarm) {
					setAsRingtone(playlistPosition, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case AUDIO_CONTEXT_MENU_SHARE:
				if (canShare) {
					Intent s = null;
					if (playlist != null) {
						AudioItem audioItem = playlist
								.getItem(playlistPosition);
						if (audioItem != null) {
							String nowPlaying = buildNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to,
										UiHelper.getAppTitle(Podcast3918.this,
												themeStyle));
							}

							s = new Intent(android.content.Intent.ACTION_SEND);
							s.setType("text/plain");
							s.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (s != null) {
						startActivity(s);
					}
				}
				handled = true;
				break;
			// Remembers the item and shows the progress dialog; onPrepareDialog for that dialog
			// starts the matching metadata loader.
			case AUDIO_CONTEXT_MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(playlistPosition);
					if (audioItem != null) {
						PlayMode playMode = audioItem.getPlayMode();
						boolean isLive = playMode.isLiveStream();
						trackInfoItem = audioItem;
						showDialog(TRACK_INFO_PROGRESS_DIALOG);
					}
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
			return handled;
		}
		
	
	

	@Override
	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();
		// The scroll position is saved every time the activity leaves the foreground.
		saveListPosition();
		configRetained = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go to current track is visible only while the service plays this list and the list has a
		// current index.
		MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		if (gotoItem != null) {
			boolean currentTrackHasToast = false;
			if (playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (isPlaylistPlaying && currentTrack != -1) {
					currentTrackHasToast = true;
				}
			}
			if (currentTrackHasToast) {
				gotoItem.setVisible(true);
			} else {
				gotoItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable lists react. A manager status of EXPANDED expands again, SAVED reloads
		// with a one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			AdManager.onRestart();
			PlaylistStatus status = Podcast3918_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume, which applies it after the list has been built.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys match the ones onCreate reads back; the scroll offset is written only while the
		// track info dialog is showing.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needsRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onResume(Podcast3918.this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onStart(this);
		ActionBar ab = getSupportActionBar();
		UiHelper.updateActionBar(ab, themeStyle);

		streamMode = PodcastPreferences.getStreamingMode(this);

		// bindPlayerService and the cache flags stop a second bind while one is bound or pending.
		bindPlayerService();

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent cacheIntent = new Intent(
					"com.mivorio.dev236075.app245542.AudioCache.action.START",
					null, this, AudioCacheService.class);
			bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if none is registered already; onStop undoes this.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast3918$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3918$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast3918$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast3918$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
	}

	/**
	 * bindingPending stays true until onStop unbinds, so later calls do nothing until then.
	 * PLAYER_TYPE 2 matches the play intents.
	 */
	final void bindPlayerService() {
		if (!serviceBound && !bindingPending) {
			bindingPending = true;
			Intent intent = new Intent(
					"com.mivorio.dev236075.app245542.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra(
					"com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
					2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

	}

	@Override
	protected void onStop() {
		// Saves an expandable list unless the manager is still saving or expanding, then cancels
		// the cache sync, unbinds both services, unregisters all receivers and clears views that
		// are looked up lazily.
		super.onStop();
		// No save starts while the manager is still saving or expanding.
		if (playlistExpandable && !Podcast3918_PlaylistManager.isSavingOrExpanding(this)) {
			// Only save the list if it hasn't already been saved
			savePlaylist();
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingPending = false;
		}

		// The adapter drops its cache reference before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setAudioCache((AudioCache) null);
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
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

		// Nulled so the next setTrackTitle looks the view up again; a null seek bar stops position
		// updates.
		trackTitleView = null;
		seekBar = null;

		hideProgress();
		AdManager.onStop(this);
	}

	/**
	 * Places the current playlist in the manager's shared slot, then starts SAVE with the JSON
	 * filename used by loadPlaylist and expandPlaylist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.action.SAVE",
				null, this, Podcast3918_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
				"Podcast3918_playlist.json");
		Podcast3918_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;

		// A running track info loader is cancelled and the service and album art references are
		// dropped.
		if (trackLoader != null) {
			trackLoader.cancel(true);
			trackLoader = null;
		}
		trackInfoItem = null;

		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The status is stored even when the view is missing, so onSaveInstanceState still keeps it.
	 */
	void setTrackTitle(String status) {
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	/**
	 * Marks the position as current and reads the item from the adapter at the same position. Only
	 * with a bound service does it hand over the playlist, take manual control and send PLAY with
	 * TRACK_INDEX, plus SEEK_TO from the cache's saved position. It then binds if not yet bound.
	 */
	final void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(
				position);

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setManualControl(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra(
						"com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
						position);
				if (audioCache != null) {
					int trackPosition = audioCache.getSavedPosition(item
							.getUri());
					// A saved position of 0 is still sent; a negative one sends no SEEK_TO.
					if (trackPosition >= 0) {
						intent.putExtra(
								"com.mivorio.dev236075.app245542.extra.SEEK_TO",
								trackPosition);
					}
				}
				startService(intent);
				// Cleared so the title view is looked up again on the next setTrackTitle.
				trackTitleView = null;

				if (!serviceBound) {
					bindingPending = true;
					bindService(intent, audioConnection,
							Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	// Hands the given playlist to the audio service, keeping the track the
	// service is currently on selected
	static void syncPlaylistToService(Podcast3918 activity, Playlist playlist) {
		// Does nothing without a service or a list. If the service's list does not match the
		// activity's list and is not the same as the given one, it returns without handing
		// anything over. Otherwise the service's current track is selected in the given list. The
		// service's playback state is copied into the list, which is then set on the service and
		// refreshed.
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.isDebugEnabled();
				if (!servicePlaylist.matches((Object) activity.playlist)) {
					if (!servicePlaylist.isSameAs(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// Keeps the service list's index when its item is the service's current item;
					// for example, index 3 holding that item stays 3. Otherwise the current item
					// is searched in the new list by item, then by URI, giving -1 when not found
					// or when the service has no current item.
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOfItem(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or any other invalid index, leaves the list's current index
					// unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setPlaybackState(activity.audioService.getPlaybackState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refreshPlaylist();
		}
	}

	/**
	 * True only with a bound cache, a non-empty URI and an existing file at the cache's path for
	 * it.
	 */
	static boolean cachedFileExists(Podcast3918 activity, String uri) {
		return activity.audioCache != null && uri != null && uri.length() > 0
				&& new File(activity.audioCache.getCachedFilePath(uri)).exists();
	}

	// Accessors the helper classes call
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Looks the time view up once and caches it on the activity, like the audio receiver does.
	 */
	static void setCurrentTimeText(Podcast3918 podcast, String text) {
		if (podcast.currentTimeView == null) {
			podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
		}
		if (podcast.currentTimeView != null) {
			podcast.currentTimeView.setText(text);
		}
	}

	/**
	 * Returns false and has no side effects.
	 */
	static boolean refreshPlaybackViews() {
		return false;
	}

	/**
	 * Returns the downloadsEnabled flag, not a repeat mode.
	 */
	static boolean currentRepeatMode() {
		return downloadsEnabled;
	}

	/**
	 * Starts a new CacheSyncTask2, replacing the one held in cacheLoadTask; onStop cancels it.
	 */
	static void updateControls(Podcast3918 podcast) {
		podcast.cacheLoadTask = new CacheSyncTask2(podcast);
		if (podcast.cacheLoadTask != null) {
			podcast.cacheLoadTask.execute(new Void[0]);
		}
	}

	/**
	 * Plays the first track through playTrack.
	 */
	static void resumeStreaming(Podcast3918 podcast) {
		podcast.playTrack(0);
	}

	/**
	 * Each of these helpers clears or resets one activity field and returns false, null or 0.
	 */
	static boolean resumePlayback(Podcast3918 podcast) {
		podcast.needsResume = false;
		return false;
	}

	static AudioCache releaseCache(Podcast3918 podcast) {
		podcast.playbackListener = null;
		return null;
	}

	static TrackInfoTask stopTrackInfoLoading(Podcast3918 podcast) {
		podcast.trackLoader = null;
		return null;
	}

	static AudioItem releaseTrackInfoRequest(Podcast3918 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}

	static int prepareTrackInfoDialog(Podcast3918 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * False unless both the service and the playlist exist and the service's playlist is the same
	 * as this one.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isPlaylistPlaying = false;
		if (audioService != null
				&& playlist != null) {
			isPlaylistPlaying = playlist
					.isSameAs(audioService.getPlaylist());
		}
		return isPlaylistPlaying;
	}

	/**
	 * The track info dialog inflates a view kept in trackInfoView, which onPrepareDialog fills and
	 * onSaveInstanceState reads for the scroll offset. The progress dialog is indeterminate and
	 * handles cancelling through CancelDialogListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater factory = LayoutInflater.from(this);

			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new PodcastClearFlagClickListener(this))
					.setOnCancelListener(new PodcastDismissFlagListener(this)).create();
			break;
		case TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelDialogListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * For the info dialog, each optional field hides its heading, divider line and text when it is
	 * empty; a missing title shows track_has_no_title. For the progress dialog, it starts the
	 * loader that fits the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				// Set title
				TextView text = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				// Set artist
				View artistHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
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

				// Set album
				View albumHeadingView = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView
						.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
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

				// Set year
				View yearHeadingView = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView
						.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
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

				// Set shoutcast
				View shoutcastHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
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

				// Set description
				View descriptionHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset is applied after the pending
							// layout of the description.
							scrollView.post(new ScrollRunnable(this, scrollView));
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
		} else if (id == TRACK_INFO_PROGRESS_DIALOG) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				PlayMode playMode = item.getPlayMode();
				boolean isLive = playMode.isLiveStream();
				// Live streams are read from their URI by LiveStreamInfoTask. Assets are opened as
				// file descriptors for MetadataTask, and other items are loaded from their URI by
				// FileLoadTask.
				if (isLive) {
					trackInfoItem = item;
					MetadataResultCallback callback = new MetadataResultCallback(this, item);
					LiveStreamInfoTask liveTask = new LiveStreamInfoTask(callback);
					trackLoader = liveTask;
					String uriString = item.getUri();
					liveTask.execute(new String[] { uriString });
				} else {
					trackInfoItem = item;
					PodcastTrackInfoCallback callback = new PodcastTrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback);
						trackLoader = metadataTask;

						try {
							String filename = item.getUri();
							String subfolder = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths are prefixed with the playlist folder; folder "ep" and
							// URI "a.mp3" give "ep/a.mp3".
							if (subfolder != null && !"".equals(subfolder)) {
								filename = subfolder + "/" + filename;
							}
							AssetFileDescriptor fd = getAssets().openFd(
									filename);
							metadataTask.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							e.printStackTrace();
							trackLoader = null;
							trackInfoItem = null;
							if (handler != null) {
								PodcastTrackInfoUpdater errorToast = new PodcastTrackInfoUpdater(this, item);
								handler.post(errorToast);
							}
						}
					} else {
						FileLoadTask fileTask = new FileLoadTask(callback);
						trackLoader = fileTask;

						String uriString = item.getUri();
						fileTask.execute(new String[] { uriString });
					}
				}
			} else {
				// With no item to look up, only an error toast runnable is posted.
				if (handler != null) {
					PodcastTrackInfoErrorToast errorToast = new PodcastTrackInfoErrorToast(this);
					handler.post(errorToast);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands the list to the service and starts at the playlist's current index, or at
			// 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int currentTrack = 0;
					if (playlist != null) {
						currentTrack = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
							currentTrack);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
							2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is on this list, prev and next go to the service. Otherwise
				// only the playlist's cursor moves and the list is redrawn.
				boolean isPlaylistPlaying = isPlayingThisPlaylist();
				if (isPlaylistPlaying) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.movePrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				boolean isPlaylistPlaying = isPlayingThisPlaylist();
				if (isPlaylistPlaying) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE and shows a toast for the new mode.
				ShuffleMode currentShuffleMode = getPlayOrder();
				ShuffleMode newShuffleMode;
				String toastText;
				if (currentShuffleMode == ShuffleMode.SEQUENTIAL) {
					newShuffleMode = ShuffleMode.SHUFFLE;
					toastText = getString(R.string.audio_shuffle_is_on);
				} else {
					newShuffleMode = ShuffleMode.SEQUENTIAL;
					toastText = getString(R.string.audio_shuffle_is_off);
				}
				setShuffleMode(newShuffleMode, toastText);
			} else if (id == R.id.indicator_repeat_box) {
				// The current repeat mode is read from preferences, not from the playlist, and
				// cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. valueOf throws for a stored
				// name that is not a RepeatMode.
				RepeatMode currentRepeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (currentRepeatMode) {
				case OFF:
					RepeatMode repeatOneTrack = RepeatMode.ONE_TRACK;
					setRepeatMode(repeatOneTrack,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					RepeatMode repeatAllTracks = RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatAllTracks,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					RepeatMode repeatOffMode = RepeatMode.OFF;
					setRepeatMode(repeatOffMode, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
}
