/*
 * Shows one podcast's episode list and drives playback, downloads, sharing, track info and
 * ringtone setting for its items. For an expandable podcast, the playlist comes asynchronously
 * from Podcast3901_PlaylistManager, which either loads the saved file or expands from resource
 * arrays. PlaylistManagerReceiver then replaces the playlist field and calls back into
 * setupListAdapter, syncServicePlaylist and savePlaylist. Otherwise the playlist is built in
 * onCreate. Playback and cache commands go out as intents to AudioService and AudioCacheService,
 * while the bound service objects are also queried directly for state. The receivers and service
 * connections share this activity's package-private fields, so every use checks audioService,
 * audioCacheService and playlist for null.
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
 * List screen for one podcast's episodes. It binds AudioService and AudioCacheService and
 * registers four broadcast receivers in onStart. It releases all of them in onStop, so service
 * fields may be null at any other time.
 */
public class Podcast3901 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Shared by every instance. When false, onCreateContextMenu leaves out the download entries.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * One helper for all instances. onCreate uses it to look up the button_grid theme resource for
	 * the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means the theme is not resolved yet. onCreate fills it in from ThemeUtils.
	 */
	int themeId = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * Null for an expandable podcast until the manager's broadcast delivers a list, which is why
	 * nearly every method checks it. PlaylistManagerReceiver replaces it on each LOADED or
	 * EXPANDED broadcast.
	 */
	Playlist playlist;
	/**
	 * Created lazily by setRepeatMode or setShuffleMode and then reused by both.
	 */
	private Toast statusToast = null;
	/**
	 * Set back to null in onDestroy. Every caller checks it, because commands fall back to doing
	 * nothing, or to moving only the local cursor, when it is missing.
	 */
	AudioService audioService = null;
	/**
	 * Together with audioServiceBinding, keeps startAudioService and playTrack from issuing a
	 * second bind. onStop unbinds only when this is true.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	private Podcast3901$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Given to the list adapter and queried for cache state and resume offsets. When it is null,
	 * download and delete requests go out as intents instead of direct calls.
	 */
	AudioCacheService audioCacheService = null;
	boolean audioCacheBound = false;
	private boolean audioCacheBinding = false;
	private Podcast3901$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast3901$SetRingtoneReceiver ringtoneReceiver;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	TextView currentTimeView;
	SeekBar seekBar;
	/**
	 * The cache sync task last started by startCacheRefresh or updateDownloadMenuItems. Each start
	 * replaces the reference, and onStop cancels whichever one is held.
	 */
	Podcast3901CacheSyncTask loadTask;
	/**
	 * When set, the first setupListAdapter call that has both a playlist and a service starts
	 * track 0 and then clears the flag.
	 */
	boolean pendingResume;
	boolean trackInfoRequested = false;
	private TextView trackTitleView;
	private String statusText;
	/**
	 * Created on the thread that constructs the activity, the main thread, so runnables posted to
	 * it run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private Podcast3901$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Decides whether onStop saves the playlist and whether onRestart refreshes it. It is restored
	 * from saved state while the manager is still busy.
	 */
	private boolean playlistExpandable;
	private int displayRotation = -1;
	/**
	 * True when a refresh spinner was requested before the refresh menu item existed.
	 * onCreateOptionsMenu replays it, and it survives rotation through onSaveInstanceState.
	 */
	private boolean refreshInProgress;
	/**
	 * Null whenever the menu has no refresh item, so showRefreshProgress falls back to remembering
	 * the request in refreshInProgress.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item. It is set for expandable playlists and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	private ImageView backgroundImage;
	/**
	 * The same connection object is passed to bindService and later to unbindService, which
	 * requires the instance used for binding.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection9(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection17(this);
	private ProgressTicker progressTicker = new ProgressTicker(new PodcastIconBlinkRunnable(this));
	Runnable refreshRunnable = new PodcastProgressUpdater4(this);

	// Accessors used by the receivers and helper classes
	static String formatTime(int position) {
		return TimeFormatter.formatTime(position);
	}

	static boolean getPlaybackOrder() {
		return true;
	}

	static boolean updateState() {
		return false;
	}

	/**
	 * Starts a new Podcast3901CacheSyncTask on the given activity, the same work as
	 * startCacheRefresh. It keeps the task in loadTask so onStop can cancel it.
	 */
	static void updateDownloadMenuItems(Podcast3901 podcast) {
		podcast.loadTask = new Podcast3901CacheSyncTask(podcast);
		if (podcast.loadTask != null) podcast.loadTask.execute(new Void[0]);
	}

	/**
	 * Clears the activity's audioCache field and always returns null.
	 */
	static AudioCache clearCacheReference(Podcast3901 podcast) {
		podcast.audioCache = null;
		return null;
	}

	/**
	 * Plays playlist index 0 through playTrack, so the list adapter must already be set.
	 */
	static void applyPendingResume(Podcast3901 podcast) {
		podcast.playTrack(0);
	}

	/**
	 * Clears pendingResume so setupListAdapter will not start playback, and always returns false.
	 */
	static boolean clearPendingResume(Podcast3901 podcast) {
		podcast.pendingResume = false;
		return false;
	}

	/**
	 * True only when the cache service is bound and the URI's cached file exists on disk, as
	 * isCached decides.
	 */
	static boolean isPlayingFile(Podcast3901 podcast, String uri) {
		return podcast.isCached(uri);
	}

	/**
	 * Clears the item whose track info was pending and always returns null.
	 */
	static AudioItem resetTrackInfo(Podcast3901 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}

	/**
	 * Resets the info dialog's saved scroll offset to 0 and always returns 0.
	 */
	static int updateTrackInfoViews(Podcast3901 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	static void hideRefreshProgress(Podcast3901 podcast) {
		podcast.hideRefreshProgress();
	}

	static void setCurrentTimeText(Podcast3901 podcast, String time) {
		// Same lazy lookup of R.id.time_current as setCurrentTime. Nothing happens when the layout
		// lacks that view.
		if (podcast.currentTimeView == null) podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
		if (podcast.currentTimeView != null) podcast.currentTimeView.setText(time);
	}
	private static final String LIST_STATE = "listState";
    private static final String APP_MARKET_NAME = "com.mivorio.dev236075.app245542";
    /**
     * One file name is shared by load, save and expand requests, so all three work on the same
     * saved playlist.
     */
    private static final String PLAYLIST_FILENAME = "Podcast3901_playlist.json";
    private static final String GET_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOW_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Bundle key under which refreshInProgress is saved.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Dialog ids for showDialog. onCreateDialog and onPrepareDialog switch on them.
     */
    private static final int DLG_ABOUT = 0;
	private static final int DLG_TRACK_INFO = 2;
	private static final int DLG_GETTING_TRACK_INFO = 3;
	/**
	 * Context menu group ids. onContextItemSelected switches on the group, while each item's own
	 * id carries the adapter position.
	 */
	private static final int CTX_MENU_SET_RINGTONE = 1;
	private static final int CTX_MENU_SET_NOTIFICATION = 2;
	private static final int CTX_MENU_SET_ALARM = 3;
	private static final int CTX_MENU_SHARE_TRACK = 4;
	private static final int CTX_MENU_TRACK_INFO = 6;
	private static final int CTX_MENU_PLAY = 14;
	private static final int CTX_MENU_DOWNLOAD = 12;
	private static final int CTX_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CTX_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CTX_MENU_DELETE = 19;
	private static final int CTX_MENU_PLAYLIST_PLAY = 15;
	private static final int CTX_MENU_PLAYLIST_PAUSE = 16;
	private static final int CTX_MENU_PLAYLIST_STOP = 17;
	private static final int CTX_MENU_PLAYLIST_REWIND = 18;
	/**
	 * Added to every adapter position to get a playlist index. Context menu items carry the raw
	 * position, so the offset is added again when an item is chosen.
	 */
	private int listOffset;
	/**
	 * Cleared by clearCacheReference.
	 */
	AudioCache audioCache;
	/**
	 * Saved across recreation. onPrepareDialog refills the info dialog's rows only while this is
	 * true.
	 */
	boolean showingTrackInfo;
	/**
	 * Metadata last shown in the track info dialog, saved and restored with the instance state.
	 * Null or empty values hide their rows.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. The DLG_GETTING_TRACK_INFO branch of onPrepareDialog
	 * reads it, and a non-null value after recreation counts as restoring track info.
	 */
	AudioItem trackInfoItem;
	/**
	 * The lookup task last started by onPrepareDialog. onDestroy cancels it.
	 */
	TrackInfoTask currentTask;
	int trackInfoScrollY;
	private View trackInfoView;
	private boolean retainingInstance;

    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	/**
	 * List view state kept for onResume, which applies it once and clears it.
	 */
	private Parcelable listState;

	/**
	 * Builds the share label as "title (album, artist, date) uri" inside the listening_to string.
	 * Parts that are missing are dropped along with their comma. For example, title "Ep 1", artist
	 * "Host", no album and no date gives "Ep 1 (Host) uri".
	 */
	private String buildItemLabel(AudioItem item) {
		// Stays empty for a null item, which still produces the listening_to string formatted with
		// empty text.
		String text = "";
		if (item != null) {
			String title = item.getTitle();
			// With no title, only the URI is used. With no URI either, listening_to is formatted
			// with an empty string.
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String releaseDate = item.getReleaseDate();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasReleaseDate = releaseDate != null && releaseDate.length() > 0;
				// For example, title "T" with album "A" and a date gives "T (A, date) uri", while
				// a title alone gives "T uri".
				text = title;
				if (hasAlbum || hasArtist || hasReleaseDate) {
					text = title + " (";
					if (hasAlbum) {
						text = text + album;
						if (hasArtist) {
							text = text + ", " + artist;
						}
						if (hasReleaseDate) {
							// The release date is shown abbreviated, date only, in the device
							// locale.
							text = text + ", " + DateUtils.formatDateTime(this,
								DateParser.parse(releaseDate).getTime(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
							);
						}
					} else if (hasArtist) {
						text = text + artist;
						if (hasReleaseDate) {
							text = text + ", " + DateUtils.formatDateTime(this,
								DateParser.parse(releaseDate).getTime(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
							);
						}
					} else if (hasReleaseDate) {
						// With only a date, the parentheses hold the date alone, as in "T (date)
						// uri".
						text += DateUtils.formatDateTime(this,
							DateParser.parse(releaseDate).getTime(),
							DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
						);
					}
					text += ")";
				}
				// text holds at least the non-empty title here, so the separating space is always
				// added before the URI.
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

    @Override
    public void onBackPressed() {
        AdManager.onBackPressed(this);
		super.onBackPressed();
    }


    /**
     * Asks SetRingtoneService to install a playlist item as ringtone, notification or alarm sound.
     * Every failure path shows a toast instead of throwing. The outcome comes back later as a
     * broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type) {
		// Equal to Environment.MEDIA_MOUNTED. Without mounted external storage nothing is sent to
		// the service.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An invalid position leaves item null, which leads to the could-not-get-item
				// toast rather than an exception.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams have no finite file, so they are refused for all three types.
					if (item.getStreamInfo().isLive()) {
						// ringtoneTypeName throws for any value other than the three
						// RingtoneManager types, so every caller must pass one of them.
						String typeName = ringtoneTypeName(type);
						String message = getString(R.string.unable_to_set_live_stream, typeName);
				        Toast.makeText(
						        this,
						        message,
						        Toast.LENGTH_LONG
				        	).show();
					} else {
						// Assumes a phone radio when TelephonyManager is unavailable. Only a
						// device reporting PHONE_TYPE_NONE is refused, and only for the ringtone
						// type.
						boolean isGSM = true;
						// getSystemService may return null, for example on a build without
						// telephony, and the default of true then applies.
						TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						if (manager != null) {
							isGSM = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}
						if (!isGSM && type == RingtoneManager.TYPE_RINGTONE) {
					        Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG
							).show();
						} else {
				            // The service gets the item, the playlist folder (needed to locate
				            // asset files) and the RingtoneManager type.
				            Intent intent = new Intent(this, SetRingtoneService.class);
				            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
				            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
				            // Nothing is returned here. The outcome arrives later as a
				            // RINGTONE_SET or ERROR broadcast.
				            startService(intent);
				        }
					}
		        } else {
			        Toast.makeText(
					        this,
					        R.string.error_could_not_get_selected_item,
					        Toast.LENGTH_LONG
			        	).show();
		        }
           	} else {
		        Toast.makeText(
				        this,
				        R.string.error_no_playlist,
				        Toast.LENGTH_LONG
		        	).show();
	        }
        } else {
			// Reached whenever external storage is not in the mounted state, which includes
			// read-only mounts.
			String typeName = ringtoneTypeName(type);
			String message = getString(R.string.unable_to_set_no_external_storage, typeName);
	        Toast.makeText(
			        this,
			        message,
			        Toast.LENGTH_LONG
	        	).show();
        }
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file. The reply is a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. maxAgeMillis is passed as
	 * MAX_AGE_MILLISECS: onCreate passes 0 while track info is being restored, and one day
	 * (86,400,000 ms) otherwise.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The target class is named explicitly, so only Podcast3901_PlaylistManager receives the
		// LOAD action.
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3901.PlaylistManager.action.LOAD", null,
				this, Podcast3901_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

    /**
     * Creates the adapter the first time and afterwards only swaps in the current playlist and
     * cache service, so the list view keeps its adapter.
     */
    void setupListAdapter(ListView listView) {
		// A null list view skips everything, including the pending resume.
		if (listView != null) {
			if (getListAdapter() == null) {
				// audioCacheService may still be null on this first call. Later calls hand it over
				// once it is set, but never clear it.
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService,
						R.layout.podcast_list_row_podcast3901);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}
			// Restores the scroll position that savePlaybackState stored, both the row index and
			// that row's pixel offset. Both default to 0.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// listIndex and listTop are written by savePlaybackState on every pause and before
				// a manual refresh.
				int selectionIndex = preferences.getInt("listIndex", 0);
				int selectionTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(selectionIndex, selectionTop);
			}
			// Pending playback is used up once. It starts track 0 only when the service is
			// stopped, or paused on a different playlist, so a track already playing here is not
			// restarted.
			if (pendingResume && playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
				// For example, a service paused on this playlist leaves things alone. A service
				// that is stopped, or paused on another playlist, gets track 0.
				if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistPlaying)) {
					playTrack(0);
				}
				// Cleared even when nothing was played, so a later adapter setup cannot start
				// playback unexpectedly.
				pendingResume = false;
			}
		}
    }

    /**
     * Applies the repeat mode to the service and the local playlist and persists it. toastText may
     * be null or empty to stay silent.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		// The service and the playlist are each updated only when present. The preference is
		// written either way, and the repeat box in onClick cycles from that stored value.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
        // Stored in a shared preferences file named after the app plus ".SoundBoardActivity", not
        // in this activity's own preferences. commit writes synchronously.
        SharedPreferences preferences = getSharedPreferences(
				APP_MARKET_NAME + ".SoundBoardActivity",
			    Context.MODE_PRIVATE
        	);
        if (preferences != null) {
	        SharedPreferences.Editor editor = preferences.edit();
	        if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, repeatMode.name());
				editor.commit();
	        }
        }
        if (toastText != null && toastText.length() > 0) {
			if (toastText != null && toastText.length() > 0) {
				// One toast is reused, so quick repeated changes replace its text instead of
				// queueing several toasts.
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(toastText);
					statusToast.show();
				}
			}
        }
	}

	/**
	 * Unlike setRepeatMode, the shuffle mode is not written to preferences. currentShuffleMode
	 * later reads it back from the playlist or the service.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toastText) {
		if (audioService != null) {
			audioService.setShuffleMode(shuffleMode);
		}
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}
        if (toastText != null && toastText.length() > 0) {
			// Shares statusToast with setRepeatMode, so a shuffle message replaces a repeat
			// message still on screen.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			statusToast.setText(toastText);
			statusToast.show();
        }
	}

	void setTrackTitle(String text) {
		// Kept so onSaveInstanceState can restore the text. The view is looked up lazily because
		// playTrack and onStop drop the cached reference.
		statusText = text;
		if (trackTitleView == null) {
		    trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
		    trackTitleView.setText(text);
		}
	}

	/**
	 * False whenever the cache service is not bound, even if the file exists on disk.
	 */
	boolean isCached(String uri) {
		// The cache service maps the URI to a file path, and existence is checked on disk on every
		// call. Empty or null URIs are always false.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedFilePath(uri)).exists();
	}

	/**
	 * index is a playlist index. The list adapter must already be set, because the item is read
	 * through it.
	 */
	final void playTrack(int index) {
		// The playlist cursor moves even when the service is not bound and nothing is played.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			// The service is given this playlist and reset before the play intent, so TRACK_INDEX
			// refers to this playlist.
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setPlayOnStart(true);
			// Both the action and the target class come from the bound service, so the intent
			// reaches the same service class that is bound.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				// Resumes from the offset stored by the cache service. A negative value means
				// there is none, and SEEK_TO is omitted.
				int offset = audioCacheService.getInt(item.getUri());
				// For example, a stored offset of 125000 adds SEEK_TO 125000, while -1 adds no
				// SEEK_TO.
				if (offset >= 0) {
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", offset);
				}
			}
			startService(intent);
			// Forces setTrackTitle to look the view up again after the track changes.
			trackTitleView = null;

			// Binds as well as starts, so this activity gets a service reference for later
			// controls.
			if (!audioServiceBound) {
				// Marked as binding before bindService, so startAudioService does not issue a
				// second bind while this one is pending.
				audioServiceBinding = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	// Carries the service's current track over to a newly loaded playlist
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing until the service is bound and a new list is given.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepare();
				// The stored index is only carried over when the service's playlist matches the
				// new one. Otherwise the method returns here and the service keeps its own list.
				if (!serviceList.isSameAs(playlist)) {
					if (!serviceList.matches(newPlaylist)) {
						return;
					}
					int currentIndex = serviceList.getCurrentIndex();
					// The stored index may be missing or point to a different item after a reload.
					// In that case the playing item is searched for first by identity, then by
					// URI.
					if (currentIndex == -1 ||
						!AudioItem.isSameItem(serviceList.getItem(currentIndex),
							  audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							// For example, if the playing item moved from index 2 to 4 in the
							// reloaded list, the item lookup finds 4. The URI lookup finds it when
							// the item objects differ.
							currentIndex = newPlaylist.indexOf(item);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOf(item.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// Only a valid index is applied. When nothing is found the new playlist keeps
					// its own current index.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				newPlaylist.indexOf(audioService.getCurrentUrl());
			}
			// Runs for a null service playlist as well, so an idle service adopts the new list.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted. Any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String typeName = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Rebuilds the playlist from the resource arrays through the playlist manager service. The
	 * reply is PLAYLIST_EXPANDED or an ERROR broadcast, and both hide the refresh spinner.
	 */
	final void expandPlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3901.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast3901_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		// Unlike the synchronous build in onCreate, no resources are set on the builder. The four
		// resource array ids travel in the intent instead.
		Playlist result = expander.setName("Podcast3901/podcast_playlist_245542_236075_3901")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(currentShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setItemClassName("com.mivorio.dev236075.app245542.Podcast3901_Episode")
			.build();
		if (result != null) {
			// The built playlist is handed over through a static slot. It must be set before
			// startService because the service reads it from there.
			Podcast3901_PlaylistManager.setCurrentPlaylist(result);
		    playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
		   		R.array.Podcast3901_track_files
		   	);
		    playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
		   		R.array.Podcast3901_track_titles
		   	);
		    playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		   		R.array.Podcast3901_track_descriptions
		   	);
		    playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		   		R.array.Podcast3901_track_types
		   	);
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// The manager saves after expanding, so the PLAYLIST_EXPANDED handler does not save
			// again.
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			// Hidden again by the EXPANDED broadcast, an ERROR_EXPANDING status, or onStop.
			showRefreshProgress();
	    } else {
	        Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG
			).show();
	        // On failure the list falls back to whatever playlist is already held.
	        setupListAdapter(getListView());
	    }
	}

	/**
	 * Priority is the playlist, then the service, then SEQUENTIAL. Called before the playlist
	 * field is replaced, it reports the old list's mode.
	 */
	final ShuffleMode currentShuffleMode() {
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
	 * Stores the first visible row and its top edge so setupListAdapter can restore the exact
	 * scroll. The top is 0 when the list has no children. Player state and current index are
	 * stored only when a playlist exists.
	 */
	private void savePlaybackState() {
		// getFirstVisiblePosition is an adapter position, so it matches the index
		// setSelectionFromTop expects when restoring.
		int firstVisibleIndex = getListView().getFirstVisiblePosition();
		int firstVisibleTop = 0;
		View firstVisibleView = getListView().getChildAt(0);
		if (firstVisibleView != null) {
			firstVisibleTop = firstVisibleView.getTop();
		}
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
	        SharedPreferences.Editor editor = preferences.edit();
	        if (editor != null) {
				editor.putInt("listIndex", firstVisibleIndex);
				editor.putInt("listTop", firstVisibleTop);
				// playerState is stored by enum name, and currentTrack as the raw index, which may
				// be -1 when there is no current item.
				if (playlist != null) {
					editor.putString("playerState",
						playlist.getPlayerState().name()
					);
					editor.putInt("currentTrack",
						playlist.getCurrentIndex()
					);
				}
				// commit writes synchronously, so the values are on disk before onPause returns.
				editor.commit();
	        }
        }
	}

	/**
	 * Same lazy lookup as setTrackTitle. Nothing happens when the layout lacks R.id.time_current.
	 */
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
		    currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
		    currentTimeView.setText(text);
		}
	}

	/**
	 * True when the service's playlist matches this one, whether the service is playing, paused or
	 * stopped. It is false if either side is null.
	 */
	final boolean isPlaylistPlaying() {
		boolean isPlaylistPlaying = false;
		if (audioService != null && playlist != null) {
			isPlaylistPlaying = playlist.matches(
				audioService.getPlaylist()
			);
		}
		return isPlaylistPlaying;
	}

	/**
	 * Share text is chosen in priority order. First the service's current title and URI while it
	 * is active, then the label of the playlist's current item, then the theme name.
	 */
	private Intent buildShareIntent() {
		String text = "";
		// With an active service but neither a usable title nor a current item, text stays empty
		// and the theme-name fallback below is used.
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getCurrentTitle();
			// The no_track placeholder is not shared as a title.
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, title);
			}
		    AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			text = buildItemLabel(item);
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeId));
		}
		
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * The action view can only be set once the menu exists. Until then the request is remembered
	 * in refreshInProgress.
	 */
	private void showRefreshProgress() {
		// A non-null menu item means the menu exists, so the spinner can be shown at once and no
		// replay is needed.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears the spinner and the pending request together, so a later onCreateOptionsMenu does not
	 * replay a finished refresh.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * The task is cancelled and dropped in onStop.
	 */
	void startCacheRefresh() {
		// Called when this podcast's cache file has loaded. The new task replaces whatever
		// loadTask held.
		loadTask = new Podcast3901CacheSyncTask(this);
		if (loadTask != null) {
			loadTask.execute(new Void[0]);
		}
	}

	final void savePlaylist() {
		// The manager's reply is a PLAYLIST_SAVED broadcast, which the playlist receiver matches
		// without acting on it.
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3901.PlaylistManager.action.SAVE", null,
				this, Podcast3901_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The playlist must be placed in the static slot before the SAVE intent is sent.
		Podcast3901_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final void startAudioService() {
		// The binding flag stops a second bind from onStart or the cache receiver while the first
		// is still pending. onStop clears both flags after unbinding.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			// Only binds. The START action carries PLAYER_TYPE, but playback itself is requested
			// separately through PLAY intents.
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here. Results pass straight to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Handles the transport buttons.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			Context context = this;
			// Play hands the whole playlist to the service first, so TRACK_INDEX refers to this
			// list.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, context, audioService.getClass());
					// Play uses the playlist's current index, or 0 with no playlist.
					int currentTrack = 0;
					if (playlist != null) {
						// getCurrentIndex may be -1, and that value is passed on unchanged.
						currentTrack = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				// Pause and stop go to the service whichever playlist it is playing.
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, context, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, context, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// A true result here guarantees audioService is non-null. When this playlist is
				// not the one playing, only the local cursor moves and the rows are redrawn.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, context, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previousTrack();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
				        Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG
							).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, context, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
				        Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG
							).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode shuffleMode = currentShuffleMode();
				String toastText = null;
				// Toggles between the two modes. Any mode other than SEQUENTIAL counts as on, so
				// the next click turns it off.
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					toastText = getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					toastText = getString(R.string.audio_shuffle_is_off);
				}
				setShuffleMode(shuffleMode, toastText);
			} else if (id == R.id.indicator_repeat_box) {
				// The current mode comes from the stored preference, not from the playlist or
				// service. The cycle runs OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				// valueOf throws if the stored name is not a RepeatMode constant.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(APP_MARKET_NAME + ".SoundBoardActivity",
						Context.MODE_PRIVATE).getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song)
					);
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs)
					);
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
						getString(R.string.repeat_is_off)
					);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id holds the adapter position and the group id holds the CTX_MENU action. An id of
	 * -1 and unknown groups go to the superclass.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled;
    	// Items are added with the raw adapter position as their id. Adding listOffset turns it
    	// into a playlist index, so position 3 with offset 0 is index 3.
    	int position = item.getItemId();
    	if (position != -1) {
			handled = true;
			int groupId = item.getGroupId();
			switch (groupId) {
			case CTX_MENU_SET_RINGTONE:
				// Ringtone, notification and alarm actions are also gated by their enable flags,
				// which start as false.
				if (ringtoneEnabled) {
					setRingtone(position + listOffset,
							RingtoneManager.TYPE_RINGTONE
					);
				}
				break;
			case CTX_MENU_SET_NOTIFICATION:
				if (notificationEnabled) {
					setRingtone(position + listOffset,
							RingtoneManager.TYPE_NOTIFICATION
					);
				}
				break;
			case CTX_MENU_SET_ALARM:
				if (alarmEnabled) {
					setRingtone(position + listOffset,
							RingtoneManager.TYPE_ALARM
					);
				}
				break;
			case CTX_MENU_SHARE_TRACK:
				// shareEnabled starts true, so sharing is offered by default.
				if (shareEnabled) { 
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position + listOffset);
						if (audioItem != null) {
							String text = buildItemLabel(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ThemeUtils.getThemeName(this, themeId));
							}
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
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
			case CTX_MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position + listOffset);
					if (audioItem != null) {
						audioItem.getStreamInfo().isLive();
						// Only records the item and shows the progress dialog. onPrepareDialog for
						// that dialog starts the actual lookup.
						trackInfoItem = audioItem;
						showDialog(DLG_GETTING_TRACK_INFO);
					}
				}
				break;
			case CTX_MENU_PLAY:
				// Stream and playlist play both end in playTrack with the mapped index.
				playTrack(position + listOffset);
	            break;
			case CTX_MENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position + listOffset);
					if (audioItem != null) {
						// Only downloadable, non-live items are fetched. A bound cache service is
						// called directly; otherwise the same request is sent as an intent.
						if (audioItem.isDownloadable() && !audioItem.getStreamInfo().isLive()) {
							if (audioCacheService != null) {
								// Differs from the plain download only in the last argument. It is
								// true here and false there, matching the AUTOPLAY extra used on
								// the intent path.
								audioCacheService.download(
									audioItem.getUri(), false, true
								);
							} else {
								Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
						        // With AUTOPLAY set, AudioCacheServiceReceiver starts playback
						        // when the DOWNLOADED or ALREADY_IN_CACHE broadcast arrives.
						        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
						        startService(intent);
							}
				        }
					}
				}
	            break;
			case CTX_MENU_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position + listOffset);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getStreamInfo().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(
									audioItem.getUri(), false, false
								);
							} else {
								Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
						        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
						        startService(intent);
							}
				        }
					}
				}
	            break;
			case CTX_MENU_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position + listOffset);
					if (audioItem != null) {
						// Cancel needs the bound service, and there is no intent fallback.
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
	            break;
			case CTX_MENU_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position + listOffset);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
					        startService(intent);
						}
			    	}
			    }
	            break;
			case CTX_MENU_PLAYLIST_PLAY:
				playTrack(position + listOffset);
	            break;
			case CTX_MENU_PLAYLIST_PAUSE:
				// Pause and stop act only on the current track of the playlist the service is
				// playing. Otherwise they do nothing.
				if (audioService != null && playlist != null &&
					(playlist.matches(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(
						position + listOffset
					)))
				{
					// updatePlaylist and setPlayOnStart run before the pause intent, as they do
					// before a play in playTrack.
					audioService.updatePlaylist();
					audioService.setPlayOnStart(true);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
	            break;
			case CTX_MENU_PLAYLIST_STOP:
				if (audioService != null && playlist != null &&
					(playlist.matches(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(
						position + listOffset
					)))
				{
					audioService.updatePlaylist();
					audioService.setPlayOnStart(true);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
	            break;
			case CTX_MENU_PLAYLIST_REWIND:
				if (audioService != null && playlist != null) {
					boolean rewinded = false;
					// For the playing track, rewind seeks the service to 0 and clears the stored
					// resume offset. For any other track only the offset is cleared, which needs
					// the cache service.
					if ((playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position + listOffset)))
					{
						audioService.updatePlaylist();
						audioService.setPlayOnStart(true);
						// For example, if track 2 is playing and row 2 is rewound, the service
						// seeks to 0 and the stored offset becomes 0. Rewinding row 5 only zeroes
						// row 5's offset, so the next playTrack sends SEEK_TO 0.
						audioService.seekTo(0);
						if (audioCacheService != null) {
							String url = playlist.getUrl(
									position + listOffset
								);
							audioCacheService.putInt(
									url, 0
								);
						}
						rewinded = true;
					} else if (audioCacheService != null) {
						String url = playlist.getUrl(position + listOffset);
						audioCacheService.putInt(url, 0);
						rewinded = true;
					}
					if (rewinded) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
	            break;
			default:
	            handled = super.onContextItemSelected(item);
	            break;
			}
    	} else {
    		handled = super.onContextItemSelected(item);
    	}
        return handled;
    }

    /**
     * Order matters here. The layout must be set before findViewById and getListView, and saved
     * state is read before deciding whether to load or expand.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before getListView and findViewById, which look up views in
        // it.
        setContentView(R.layout.audio_list);
        // Always true on a new instance, because the field starts at -1.
        if (themeId == -1) {
    		themeId = ThemeUtils.getThemeId(this);
    	}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeUtils.styleActionBar(actionBar, false, themeHelper.getThemeResource(this, "button_grid"));
			ThemeUtils.applyActionBarTheme(this, actionBar, themeId);
		}
        ListView listView = getListView();
        // Registration is what makes a long-press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
        
	    View frostingView = findViewById(R.id.background_frosting);
	    if (frostingView != null) {
			// ARGB colour with alpha 0x7F, a roughly half-transparent dark grey over the
			// background image.
			frostingView.setBackgroundColor(0x7F333333);
		}
        
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOW_TRACK_INFO);
            trackInfoItem = savedInstanceState.getParcelable(GET_TRACK_INFO);
            // Restoring track info also counts when only the pending item was saved, meaning the
            // dialog was still loading.
            restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
	        trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
	        trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
	        trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
	        trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
	        trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
	        trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
	        trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
				setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
		// Cleared on every create, so setupListAdapter will not start playback unless something
		// sets it again first.
		pendingResume = false;
		// When the manager is already loading or expanding, no new request is sent. Its broadcast
		// will deliver the playlist.
		if (!Podcast3901_PlaylistManager.isLoadingOrExpanding(this)) {
            // An expandable playlist is loaded asynchronously through the manager. The adapter is
            // then set up by PlaylistManagerReceiver when the reply arrives.
            playlistExpandable = Playlist.isExpandable(this,
		            	R.array.Podcast3901_track_types,
		            	R.array.Podcast3901_track_files
		            );
            if (playlistExpandable) {
                needRefreshAction = true;
	    		// 1000 × 60 × 60 × 24 = 86,400,000 ms, one day. 0 is passed while track info is
	    		// being restored.
	    		long fileAgeMillis = !showingTrackInfo && !restoringTrackInfo ?
	    			 1000L * 60 * 60 * 24 : 0L;
		    	loadPlaylist(fileAgeMillis);
            } else {
		        // A playlist that cannot be expanded is built synchronously from the resource
		        // arrays, so the adapter can be set right away.
		        playlist = new PlaylistExpander(this)
		        	.setName("Podcast3901/podcast_playlist_245542_236075_3901")
		        	.setResources(this,
		        		R.array.Podcast3901_track_files,
		        		R.array.Podcast3901_track_titles,
		        		R.array.Podcast3901_track_descriptions,
		        		R.array.Podcast3901_track_types
		        	)
		        	.setExpandMode(ExpandMode.MANUAL)
		        	.setShuffleMode(currentShuffleMode())
		        	.setRepeatMode(RepeatMode.OFF)
		        	.setItemClassName("com.mivorio.dev236075.app245542.Podcast3901_Episode")
		        	.build();
				setupListAdapter(listView);
			}
		} else {
			// After recreation these values come from saved state, so they are recomputed only on
			// a fresh start.
			if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
		            		R.array.Podcast3901_track_types,
		            		R.array.Podcast3901_track_files
		            	);
		        needRefreshAction = playlistExpandable;
			}
            // Restores the spinner for an expansion that is still running. That expansion's reply
            // hides it again.
            if (Podcast3901_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
		}
		// Hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBannerAd(this, layout);

		ThemeApplier.apply(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Entries depend on the item and on the cache and service state. The item id is the raw
	 * adapter position; listOffset is added here and again when the item is chosen.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because only the list view was registered for context menus in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		// An invalid position gets no header and no entries.
		if (playlist != null &&	playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Apart from the header, share and track info, no entries are offered until the cache
			// service is bound.
			if (audioCacheService != null) {
				// This branch covers remote, downloadable items that are not yet fully cached. The
				// else branch covers local or ready items.
				if (audioItem != null && audioItem.isDownloadable() &&
					!audioItem.isLocal() && !audioCacheService.isReady(audioItem.getUri()))
				{
					if (downloadEnabled) {
						String url = audioItem.getUri();
						boolean isDownloadable = true;
						if (audioCacheService != null) {
							CacheStatus cacheStatus = audioCacheService.getState(url);
							// Download is offered only when the item is not queued, downloading,
							// downloaded or playing. Download-and-play is also hidden while the
							// item is streaming.
							if (cacheStatus == CacheStatus.QUEUED ||
								cacheStatus == CacheStatus.DOWNLOADING ||
								cacheStatus == CacheStatus.DOWNLOADED ||
								cacheStatus == CacheStatus.PLAYING)
							{
								isDownloadable = false;
							}
						}
						if (isDownloadable) {
							if (audioCacheService.getState(audioItem.getUri()) != CacheStatus.STREAMING) {
								menu.add(CTX_MENU_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(CTX_MENU_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					// Cancel is offered even when downloadEnabled is false.
					String url = audioItem.getUri();
					boolean canCancel = false;
					if (audioCacheService != null) {
						if (audioCacheService.getState(url) == CacheStatus.DOWNLOADING) {
							canCancel = true;
						}
					}
					if (canCancel) {
						menu.add(CTX_MENU_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					String streamUrl = audioItem.getUri();
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean isStreamable = true;
					if (audioCacheService != null) {
						CacheStatus cacheStatus = audioCacheService.getState(streamUrl);
						if (cacheStatus == CacheStatus.STREAMING ||
							cacheStatus == CacheStatus.DOWNLOADING ||
							cacheStatus == CacheStatus.DOWNLOADED ||
							cacheStatus == CacheStatus.PLAYING)
						{
							isStreamable = false;
						}
					}
					if (isStreamable) {
						menu.add(CTX_MENU_PLAY, info.position, 0, R.string.audio_context_menu_stream);
					}
					boolean isPlaylistPlay = false;
					if (audioService != null &&
						playlist.matches(audioService.getPlaylist())) {
						isPlaylistPlay = true;
					}
					boolean isCurrentSong = isPlaylistPlay && playlist.isCurrentIndex(position);
					// isCurrentSong can only be true when audioService is non-null, so these calls
					// do not reach a null service.
					if (isCurrentSong && audioService.isPlaying()) {
						menu.add(CTX_MENU_PLAYLIST_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
					}
					// For the current track, rewind depends on the live player position. For other
					// tracks it depends on the stored resume offset.
					if (isCurrentSong && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(CTX_MENU_PLAYLIST_STOP, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(CTX_MENU_PLAYLIST_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						// getInt returns the stored resume offset, negative when there is none.
						// Only a positive offset offers rewind.
						int trackPosition = audioCacheService.getInt(audioItem.getUri());
						if (trackPosition > 0) {
							menu.add(CTX_MENU_PLAYLIST_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					boolean isPlaylistPlay = false;
					if (audioService != null &&
						playlist.matches(audioService.getPlaylist())) {
						isPlaylistPlay = true;
					}
					boolean isCurrentSong = isPlaylistPlay && playlist.isCurrentIndex(position);
					// The player state comes from the playlist, which savePlaybackState also
					// persists.
					PlayerState state = playlist.getPlayerState();
					// Play is offered on every row except the current one while the playlist's
					// state is Playing.
					if (!isCurrentSong || state != PlayerState.Playing) {
						menu.add(CTX_MENU_PLAYLIST_PLAY, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentSong) {
						if (state == PlayerState.Playing ||
							state == PlayerState.Preparing)
						{
							menu.add(CTX_MENU_PLAYLIST_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(CTX_MENU_PLAYLIST_STOP, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(CTX_MENU_PLAYLIST_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						int trackPosition = audioCacheService.getInt(audioItem.getUri());
						if (trackPosition > 0) {
							menu.add(CTX_MENU_PLAYLIST_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					// Delete is offered only for items whose cached file is ready.
					if (audioItem != null && audioCacheService.isReady(audioItem.getUri())) {
						menu.add(CTX_MENU_DELETE, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(CTX_MENU_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
				menu.add(CTX_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
		}
	}

	/**
	 * Dialogs are created once and reused. onPrepareDialog fills them in each time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DLG_ABOUT:
			// Built once by showDialog and cached, like the other dialogs.
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DLG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept so onPrepareDialog can fill it in and onSaveInstanceState can read its scroll
			// offset.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new PodcastDismissListener3(this))
				.setOnCancelListener(new PodcastCancelListener3(this))
				.create();
			break;
		case DLG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog is handled by PodcastDownloadCancelListener2.
			progressDialog.setOnCancelListener(new PodcastDownloadCancelListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Stays true, so the superclass result is always what is returned.
    	boolean callSuper = true;
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
	    // The share action provider is used only when shareActionEnabled is set; otherwise the
	    // share item is removed.
	    if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shp = (ShareActionProvider)shareItem.getActionProvider();
				if (shp != null) {
					shp.setShareHistoryFileName("share_history.xml");
					// The share intent is built once, when the menu is created, so it reflects the
					// track at that moment.
					shp.setShareIntent(buildShareIntent());
				}
			}
	    } else {
	    	menu.removeItem(R.id.share);
	    }
    	ThemeUtils.applyMenuTheme(inflater, menu, true);
	    // The refresh item exists only for expandable playlists. Keeping a reference lets show and
	    // hide swap its action view.
	    if (needRefreshAction) {
			// Kept so showRefreshProgress and hideRefreshProgress can swap the item's action view
			// later.
			refreshMenuItem = menu.findItem(R.id.refresh);
	        // Replays a spinner requested before the menu existed.
	        if (refreshInProgress) {
	            showRefreshProgress();
	        }
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
    	if (callSuper) callSuper = super.onCreateOptionsMenu(menu);
    	return callSuper;
    }

	@Override
    protected void onDestroy() {
        // Only the service reference is dropped here. Unbinding and receiver removal already
        // happened in onStop.
        AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// The background image's drawables are dropped so the view holds no reference to them
		// after this activity is destroyed.
		AudioService service = audioService;
		if (currentTask != null) {
			// Cancels the info lookup started by onPrepareDialog and drops the reference.
			currentTask.cancel(true);
			currentTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View view, int position, long id) {
	    // The playlist index is passed to the episode screen, and the playlist is shared through
	    // the manager's static slot. The launch waits until the interstitial ad finishes.
	    final int selection = listOffset + position;
	    // position from a list click is never negative, so only a negative listOffset could fail
	    // this test.
	    if (selection >= 0) {
	    	Intent intent = new Intent(this, Podcast3901_Episode.class);
		    // If an episode screen is already in the task, the activities above it are cleared
		    // instead of a second copy being stacked.
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.putExtra("TRACK_INDEX", selection);
			Podcast3901_PlaylistManager.setCurrentPlaylist(playlist);
			// The intent is launched by StartActivityTask, which AdManager runs after the
			// interstitial.
			AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
	    }
        super.onListItemClick(lv, view, position, id);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            handled = true;
            break;
        case R.id.refresh:
	        // The scroll position is saved before expanding, so setupListAdapter can restore it
	        // when the new playlist arrives.
	        savePlaybackState();
			expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
			// Menu shuffle choices change the mode without a toast, unlike the shuffle box in
			// onClick.
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			setShuffleMode(shuffleMode, null);
			handled = true;
			break;
        case R.id.shuffle_mode_off:
			shuffleMode = ShuffleMode.SEQUENTIAL;
			setShuffleMode(shuffleMode, null);
			handled = true;
			break;
        case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists. Otherwise they fall
			// through to theme selection and then the superclass.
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
        	// Same condition as onPrepareOptionsMenu uses to show this item.
        	if (playlist != null && audioService != null) {
				boolean matches = playlist.matches(audioService.getPlaylist());
				int songIndex = playlist.getCurrentIndex();
				if (matches && songIndex != -1) {
			    	// Opens the episode screen directly, without the interstitial ad used for row
			    	// clicks.
			    	Intent intent = new Intent(this, Podcast3901_Episode.class);
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    intent.putExtra("TRACK_INDEX", songIndex);
					Podcast3901_PlaylistManager.setCurrentPlaylist(playlist);
				    startActivity(intent);
				} else {
			        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
        	} else {
		        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	}
            handled = true;
            break;
        }
        if (!handled) {
            handled = ThemeUtils.handleThemeSelection(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
		AdManager.onActivityPaused(this);
        super.onPause();
        // Saved on every pause so the scroll and player state survive process death.
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each metadata row is hidden, with its heading and divider, when its value is null or
        // empty.
        if (id == DLG_TRACK_INFO) {
            // When showingTrackInfo is false, the dialog keeps whatever it was last filled with.
            if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
		        textView = (TextView) trackInfoView.findViewById(R.id.title_text);
		        if (textView != null) {
		            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
		                textView.setText(trackInfoTitle);
		            } else {
		                // A missing title still shows, with the no-title string, while the other
		                // rows are hidden.
		                textView.setText(getString(R.string.track_has_no_title));
		            }
		        }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
		        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
		        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                    	artistHeading.setVisibility(View.VISIBLE);
                    }
		            if (artistLine != null) {
		            	artistLine.setVisibility(View.VISIBLE);
		            }
		            if (textView != null) {
		                textView.setText(trackInfoArtist);
		                textView.setVisibility(View.VISIBLE);
		            }
		        } else {
                    if (artistHeading != null) {
                    	artistHeading.setVisibility(View.GONE);
                    }
		            if (artistLine != null) {
		            	artistLine.setVisibility(View.GONE);
		            }
		            if (textView != null) {
		                textView.setVisibility(View.GONE);
		            }
		        }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
		        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
		        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                    	albumHeading.setVisibility(View.VISIBLE);
                    }
		            if (albumLine != null) {
		            	albumLine.setVisibility(View.VISIBLE);
		            }
		            if (textView != null) {
		                textView.setText(trackInfoAlbum);
		                textView.setVisibility(View.VISIBLE);
		            }
		        } else {
                    if (albumHeading != null) {
                    	albumHeading.setVisibility(View.GONE);
                    }
		            if (albumLine != null) {
		            	albumLine.setVisibility(View.GONE);
		            }
		            if (textView != null) {
		                textView.setVisibility(View.GONE);
		            }
		        }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
		        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
		        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                    	yearHeading.setVisibility(View.VISIBLE);
                    }
		            if (yearLine != null) {
		            	yearLine.setVisibility(View.VISIBLE);
		            }
		            if (textView != null) {
		                textView.setText(trackInfoYear);
		                textView.setVisibility(View.VISIBLE);
		            }
		        } else {
                    if (yearHeading != null) {
                    	yearHeading.setVisibility(View.GONE);
                    }
		            if (yearLine != null) {
		            	yearLine.setVisibility(View.GONE);
		            }
		            if (textView != null) {
		                textView.setVisibility(View.GONE);
		            }
		        }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
		        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                    	shoutcastHeading.setVisibility(View.VISIBLE);
                    }
		            if (shoutcastLine != null) {
		            	shoutcastLine.setVisibility(View.VISIBLE);
		            }
		            if (textView != null) {
		                textView.setText(trackInfoShoutcast);
		                textView.setVisibility(View.VISIBLE);
		            }
		        } else {
                    if (shoutcastHeading != null) {
                    	shoutcastHeading.setVisibility(View.GONE);
                    }
		            if (shoutcastLine != null) {
		            	shoutcastLine.setVisibility(View.GONE);
		            }
		            if (textView != null) {
		                textView.setVisibility(View.GONE);
		            }
		        }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                boolean foundDescription = false;
		        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
		        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                    	descriptionHeading.setVisibility(View.VISIBLE);
                    }
		            if (descriptionLine != null) {
		                descriptionLine.setVisibility(View.VISIBLE);
		            }
		            if (textView != null) {
		                textView.setText(trackInfoDescription);
		                textView.setVisibility(View.VISIBLE);
		                foundDescription = true;
		            }
		        } else {
                    if (descriptionHeading != null) {
                    	descriptionHeading.setVisibility(View.GONE);
                    }
		            if (descriptionLine != null) {
		                descriptionLine.setVisibility(View.GONE);
		            }
		            if (textView != null) {
		                textView.setVisibility(View.GONE);
		            }
		        }
                if (foundDescription) {
        			ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
        			if (scroll != null) {
                    	// Posted so the saved scroll offset is applied after the dialog has laid
                    	// out. Scrolling before layout has no effect.
                    	scroll.post(new PodcastScrollRunnable3(this, scroll));
        			}
                }
            }
        } else if (id == DLG_GETTING_TRACK_INFO) {
        	AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
            	// Live streams, bundled assets and other URIs each use their own loader task.
            	// currentTask is stored so onDestroy can cancel it.
            	if (audioItem.getStreamInfo().isLive()) {
					trackInfoItem = audioItem;
					PodcastMetadataCallback2 callback = new PodcastMetadataCallback2(this, audioItem);
					LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
					currentTask = task;
					String url = audioItem.getUri();
	                task.execute(url);
            	} else {
					trackInfoItem = audioItem;
					PodcastTrackInfoCallback2 callback = new PodcastTrackInfoCallback2 (this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						currentTask = task;
						try {
							String filename = audioItem.getUri();
		                    // For example, folder "audio" and URI "ep1.mp3" open the asset
		                    // "audio/ep1.mp3". A null folder opens the URI as given.
		                    String folder = playlist != null ? playlist.getFolder() : null;
		                    // Asset paths are relative to the playlist folder when one is set.
		                    if (folder != null && !"".equals(folder)) {
		                    	filename = folder + "/" + filename;
		                    }
							AssetFileDescriptor fd = getAssets().openFd(filename);
							task.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							// On failure both references are cleared, so neither onDestroy nor a
							// recreation picks up this item, and PodcastDialogRunnable is posted
							// to the main thread with it.
							currentTask = null;
							trackInfoItem = null;
	            			if (handler != null) {
	            				Runnable task1 = new PodcastDialogRunnable(this, audioItem);
	            				handler.post(task1);
	            			}
						}
					} else {
			            FileLoadTask task = new FileLoadTask(callback);
			            currentTask = task;
			            String url = audioItem.getUri();
			            task.execute(url);
					}
				}
			} else {
	            // With no pending item the toast is posted as well.
	            if (handler != null) {
	    			Runnable task = new PodcastToastRunnable(this);
					handler.post(task);
	    		}
	        }
        }
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = false;
	    MenuItem item = menu.findItem(R.id.goto_current_track);
	    if (item != null) {
	        // Shown only when this playlist is the service's playlist and has a current index. The
	        // same test guards the item's handler.
	        if (playlist != null && audioService != null) {
				boolean matches = playlist.matches(audioService.getPlaylist());
				int songIndex = playlist.getCurrentIndex();
				if (matches && songIndex != -1) {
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return to the screen an expandable playlist is refreshed. An expanded status expands
        // again; a saved status reloads with a one-day age.
        if (playlistExpandable) {
            boolean isAdsEnabled = AdManager.isAdsEnabled();
            // Any status other than EXPANDED or SAVED leaves the current playlist as it is.
            PlaylistStatus status = Podcast3901_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
	            expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
        		long fileAgeMillis = 1000L * 60 * 60 * 24;
            	loadPlaylist(fileAgeMillis);
            }
        }
    }

	@Override
    protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Applied in onResume and then cleared, so it is restored only once.
		listState = state.getParcelable(LIST_STATE);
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
		// Called when the activity is recreated for a configuration change. onPause resets the
		// flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView listView = getListView();
		// Keeping it in listState as well means a later onResume of this same instance reapplies
		// it.
		listState = listView.onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
        // Text fields are written even when null. The scroll offset is read live only while the
        // info dialog is showing.
        if (trackInfoItem != null) {
            // Written only when an info lookup is pending or shown. onCreate treats its presence
            // as a reason to restore track info.
            outState.putParcelable(GET_TRACK_INFO, trackInfoItem);
        }
        outState.putBoolean(SHOW_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
            	trackInfoScrollY = scrollView.getScrollY();
            	outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
	}

	@Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);

		ThemeUtils.setActionBarTheme(
			getSupportActionBar(),
			themeId
		);

		// Read on every start so a preference change takes effect when the user comes back.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		startAudioService();
		// Each bind and registration is guarded, so a repeated onStart cannot bind or register
		// twice. onStop undoes each of them.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			// Bound with BIND_AUTO_CREATE, so the cache service is created if it is not already
			// running.
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			// The filter lists CATEGORY_DEFAULT. Broadcasts sent without categories still match,
			// since a filter may hold categories the intent lacks.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast3901$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3901$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast3901$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3901.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.mivorio.dev236075.app245542.Podcast3901.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.mivorio.dev236075.app245542.Podcast3901.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.mivorio.dev236075.app245542.Podcast3901.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.mivorio.dev236075.app245542.Podcast3901.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast3901$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
			    registerReceiver(playlistReceiver, filter);
			}
		}
	}

	@Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
	        // A save is skipped while the manager is already saving or expanding.
	        if (!Podcast3901_PlaylistManager.isSavingOrExpanding(this)) {
	        	savePlaylist();
	        }
        }
        // The sync task is cancelled and dropped because the adapter loses its cache just below.
        if (loadTask != null) {
        	loadTask.cancel(true);
        	loadTask = null;
        }
        // The flags are cleared along with the unbind, so the next onStart binds again.
        if (audioServiceBound) {
        	unbindService(audioServiceConnection);
        	audioServiceBound = false;
        	audioServiceBinding = false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
			// The adapter stops using the cache, whose service connection is released just below.
			adapter.setAudioCache((AudioCache)null);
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
        if (ringtoneReceiver != null) {
	    	unregisterReceiver(ringtoneReceiver);
	    	ringtoneReceiver = null;
        }
		if (playlistReceiver != null) {
		    unregisterReceiver(playlistReceiver);
		    playlistReceiver = null;
		}
		trackTitleView = null;
        // Dropped so position broadcasts cannot reach a stopped view. AudioServiceReceiver checks
        // seekBar for null.
        seekBar = null;
	    // Spinner state is cleared so the next menu creation does not replay a stale request.
	    hideRefreshProgress();
	    AdManager.onActivityStopped(this);
    }

	@Override
    protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
