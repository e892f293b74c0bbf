/*
 * Podcast list screen that shows a playlist in a ListView, drives playback through a bound
 * AudioService and handles downloads through a bound AudioCacheService. The playlist comes either
 * straight from resource arrays or, when expandable, from Podcast3920_PlaylistManager, which
 * loads, expands and saves it and reports back by broadcast to
 * Podcast3920$PlaylistManagerReceiver; three other receivers relay player, cache and ringtone
 * events. Services and receivers are bound and registered in onStart and released in onStop, so
 * every use of audioService or audioCacheService checks for null. Row context menus, the options
 * menu and on-screen buttons all become service intents or direct service calls, and scroll
 * position and playback state are written to preferences on each pause.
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

public class Podcast3920 extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 * Gates the download entries of the row context menu and is what isCachingEnabled reports.
	 */
	private static boolean showDownloadActions = true;


	/**
	 * Shared by all instances; onCreate reads its "button_grid" value when setting up the action
	 * bar.
	 */
	private static ThemeHelper styleHelper = new ThemeHelper();

	/**
	 * -1 means not yet resolved; onCreate fills it from UiHelper, and it is then used for theming
	 * and for the fallback share title.
	 */
	int themeIndex = -1;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayMode streamMode = PlayMode.STREAM;

	/**
	 * One Toast is reused so that rapid shuffle or repeat toggles replace the visible text instead
	 * of queueing new toasts.
	 */
	private Toast toast = null;
	/**
	 * Playlist shown in the list. It is null until onCreate builds it from resources or
	 * PlaylistManagerReceiver installs a loaded or expanded one.
	 */
	Playlist playlist;
	AudioCache audioCache;
	/**
	 * Null while the player service is not connected, and cleared again in onDestroy; callers must
	 * check it before each use.
	 */
	AudioService audioService;
	/**
	 * playerBinding is true between a bindService call and the end of the binding, and playerBound
	 * once connected; together they stop bindPlayerService from binding twice. onStop resets both
	 * after unbinding.
	 */
	private boolean playerBinding = false;
	boolean playerBound = false;
	/**
	 * These three flags gate context-menu groups 1, 2 and 3 (ringtone, notification, alarm) in
	 * onContextItemSelected.
	 */
	private boolean ringtoneActionsEnabled = false;
	private boolean notificationActionsEnabled = false;
	private boolean alarmActionsEnabled = false;
	/**
	 * Controls the Share and Track info rows of the context menu and the handling of group 4.
	 */
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action entirely.
	 */
	private boolean shareMenuEnabled = false;
	/**
	 * A pending request to show the refresh spinner once the refresh menu item exists; it is saved
	 * across recreation as StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	/**
	 * Null until the options menu is created with the refresh action, and null again when that
	 * action is removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Only the latest PlaylistCacheTask is kept here, so onStop cancels that one.
	 */
	PlaylistCacheTask cacheLoadTask;
	/**
	 * When true, the next refreshListView with a bound service may start track 0, then clears it;
	 * onCreate starts it as false.
	 */
	boolean needsSelectionRestore;

	boolean playbackPending = false;


	/**
	 * Updated by AudioServiceReceiver on POSITION_CHANGED and set to null in onStop.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by id and cached for the receivers and setCurrentTimeText.
	 */
	TextView currentTimeView;

	/**
	 * Used to post the failure and empty runnables from onPrepareDialog, so they run after dialog
	 * preparation has returned.
	 */
	private final Handler handler = new Handler();

	/**
	 * Each receiver is created and registered in onStart only while null, and unregistered and
	 * nulled in onStop, so each start registers it exactly once.
	 */
	private Podcast3920$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast3920$AudioServiceReceiver audioServiceReceiver;
	private Podcast3920$PlaylistManagerReceiver playlistManagerReceiver;
	private Podcast3920$SetRingtoneReceiver setRingtoneReceiver;

	
	/**
	 * Bound cache service. It is null while unbound, and much of the context menu is built only
	 * when it is present.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Same binding guard pair as for the player, used for the cache connection in onStart and
	 * onStop.
	 */
	private boolean cacheServiceBinding;
	boolean cacheServiceBound;
	/**
	 * True when the track resources need expansion. It decides between load or expand and a direct
	 * build in onCreate, and controls saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh action; it is saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to adapter positions to form playlist indices in the context menus and item clicks.
	 */
	private int listOffset;

	
	// state specific to the full player view
	private View trackInfoView;
	/**
	 * Its drawables are released and the reference dropped in onDestroy.
	 */
	private ImageView backgroundView;
	/**
	 * Display rotation captured at the end of onCreate; -1 until then.
	 */
	private int displayRotationValue = -1;
	/**
	 * Last text passed to setTrackTitle; it is saved and restored so the title, such as an error
	 * message, survives recreation.
	 */
	private String statusText;
	/**
	 * Cached lookup that playTrackAt and onStop reset to null, so the next setTrackTitle finds the
	 * view again.
	 */
	private TextView trackTitleView;
	/**
	 * True while the track info dialog is shown; with trackInfoItem it tells onCreate that track
	 * info is being restored.
	 */
	boolean showingTrackInfo;
	/**
	 * Track info values shown by dialog 2. An empty or null value hides that section, and all of
	 * them are saved across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose metadata is being fetched; it is set before showDialog(3) and saved as
	 * GettingTrackInfo.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata task; onDestroy cancels it with interruption.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configChanging;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and cleared.
	 */
	private Parcelable listState;
	/**
	 * Scroll offset of the track info dialog; it is saved only while the dialog shows, and reset
	 * by populateTrackInfoDialog.
	 */
	int trackInfoScrollY;

	/**
	 * Both connections and both runnables receive this activity so they can update its fields.
	 */
	private ServiceConnection playerConnection = new PlaylistAudioServiceConnection(this);
	private ServiceConnection cacheConnection = new PlaylistCacheServiceConnection(this);
	private ProgressTicker2 mediaObserver = new ProgressTicker2(new PlaylistBlinkRunnable(this));
	Runnable stateRunnable = new StateRunnable(this);


	/**
	 * Builds "title (album, artist, date) filename" and wraps it in the listening_to string; parts
	 * that are missing are left out along with their commas. Example: title T, no album, artist A
	 * and date D give "T (A, formatted D) file.mp3". Without a title only the file name is used,
	 * and a null track wraps an empty string.
	 */
	private String getTrackLabel(AudioItem track)
	{
		String trackText = "";
		if (track != null)
		{
			String title = track.getTitle();
			if ((title != null) && (title.length() > 0))
			{
				String album = track.getAlbum();
				String artist = track.getArtist();
				String date = track.getDate();
				boolean haveAlbum = ((album != null) && (album.length() > 0));
				boolean haveArtist = ((artist != null) && (artist.length() > 0));
				boolean haveDate = ((date != null) && (date.length() > 0));
				if (haveAlbum || haveArtist || haveDate)
				{
					trackText = title + " (";
					if (haveAlbum)
					{
						trackText += album;
						if (haveArtist)
						{
							trackText += ", " + artist;
						}
						if (haveDate)
						{
							// The date string is parsed to a Date and shown by DateUtils as an
							// abbreviated date for the current locale.
							trackText += ", " + DateUtils.formatDateTime(this, (DateParser.parse(date).getTime()), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (haveArtist)
					{
						trackText += artist;
						if (haveDate)
						{
							trackText += ", " + DateUtils.formatDateTime(this, (DateParser.parse(date).getTime()), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (haveDate)
					{
						trackText += DateUtils.formatDateTime(this, (DateParser.parse(date).getTime()), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					trackText += ")";
				}
				else
				{
					trackText = title;
				}
				if (trackText.length() > 0)
				{
					trackText += " ";
				}
				trackText += track.getFileName();
			}
			else
			{
				// No title: the label is just the file name, or empty when that is missing too.
				String filename = track.getFileName();
				if ((filename != null) && (filename.length() > 0))
				{
					trackText = track.getFileName();
				}
			}
		}
		return getString(R.string.listening_to, trackText);
	}

	/**
	 * Maps a RingtoneManager type to its display name; any type other than ringtone, notification
	 * or alarm throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType)
	{
		String typeName;
		switch (ringtoneType)
		{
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Asks SetRingtoneService to install a playlist track as ringtone, notification or alarm
	 * sound, and the outcome comes back to SetRingtoneReceiver. It refuses with a toast when
	 * external storage is not mounted, there is no playlist, the index is invalid or the track is
	 * a live stream.
	 */
	private void setItemAsSound(int trackIndex, int ringtoneType)
	{
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status))
		{
			AudioItem track = null;
			if (playlist != null)
			{
				if (playlist.isValidIndex(trackIndex))
				{
					track = playlist.getTrack(trackIndex);
				}
				if (track != null)
				{
					PlayMode playMode = track.getPlayMode();
					if (playMode.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						boolean ok = true;
						TelephonyManager service = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A device whose phone type is NONE cannot take a ringtone, but
						// notification and alarm sounds are still allowed. Example: TYPE_ALARM on
						// such a device sets ok to false, yet the type test below still starts the
						// service. A null TelephonyManager leaves ok true.
						if ((service != null) && (service.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE))
						{
							// no telephony available so a ringtone would not be useful
							ok = false;
						}
						if (ok || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", track);
							String audioFolder = playlist.getAudioFolder();
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", audioFolder);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}

					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Podcast3920_PlaylistManager to load Podcast3920_playlist.json, passing maxAgeMillis as
	 * MAX_AGE_MILLISECS. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
	 * PlaylistManagerReceiver, and the second starts an expansion.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent loadIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.action.LOAD", null, this, Podcast3920_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3920_playlist.json");
		loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Creates the PlaylistAdapter the first time and afterwards only swaps its playlist and, when
	 * bound, its cache service. A null listView does nothing.
	 */
	void refreshListView(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3920);
				setListAdapter(listAdapter);
			}
			else
			{
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.setPlaylist(playlist);
					if (audioCacheService != null)
					{
						listAdapter.setAudioCache(audioCacheService);
					}
				}
			}

			// restore the saved scroll position
			SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
			if (sharedPreferences != null)
			{
				int listIndex = sharedPreferences.getInt("listIndex", 0);
				int listTop = sharedPreferences.getInt("listTop", 0);
				// Uses the values savePlaybackState wrote, so the list reopens at the same row and
				// pixel offset; without saved values it starts at the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsSelectionRestore && (playlist != null) && (audioService != null))
			{
				// The flag is true when this playlist matches the service's. Track 0 is started
				// when the service is idle, or when it is paused on a matching playlist, and the
				// flag is then cleared so this happens once.
				boolean playlistChanged = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !playlistChanged))
				{
					playTrackAt(0);
				}
				needsSelectionRestore = false;
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist. A toast is shown only for a non-empty
	 * message, so the options-menu callers that pass null change the mode silently.
	 */
	private void setShuffleMode(ShuffleMode mode, String msg)
	{
		if (audioService != null)
		{
			audioService.setShuffleMode(mode);
		}
		if (playlist != null)
		{
			playlist.setShuffleMode(mode);
		}
		if ((msg != null) && (msg.length() > 0))
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(msg);
			toast.show();
		}
	}

	/**
	 * Besides applying the mode, it stores its name under REPEAT_MODE in the SoundBoardActivity
	 * preferences, which the repeat toggle in onClick reads to choose the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String msg)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((msg != null) && (msg.length() > 0))
		{
			if ((msg != null) && (msg.length() > 0))
			{
				if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null)
				{
					toast.setText(msg);
					toast.show();
				}
			}
		}
	}

	/**
	 * statusText is kept even when the view is not found, so onSaveInstanceState still has the
	 * text.
	 */
	void setTrackTitle(String text)
	{
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	/**
	 * True only with a bound cache service, a non-empty file name, and an existing file at the
	 * path the service reports for that name.
	 */
	final boolean isFileCached(String fileName)
	{
		return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
			&& new File(audioCacheService.getCachedFilePath(fileName)).exists();
	}

	// Accessors the helper classes call
	static boolean updateButtonState()
	{
		return false;
	}

	/**
	 * Static accessor for the download-actions switch.
	 */
	static boolean isCachingEnabled()
	{
		return showDownloadActions;
	}

	static String formatTime(int position)
	{
		return TimeFormatter.format(position);
	}

	/**
	 * Static so code holding only an activity reference can set the label; the view is looked up
	 * once and cached on that activity.
	 */
	static void setCurrentTimeText(Podcast3920 podcast, String text)
	{
		if (podcast.currentTimeView == null)
			podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
		if (podcast.currentTimeView != null)
			podcast.currentTimeView.setText(text);
	}

	/**
	 * Starts a new cache scan; any earlier task is replaced in the field without being cancelled
	 * here.
	 */
	final void refreshCacheState()
	{
		cacheLoadTask = new PlaylistCacheTask(this);
		if (cacheLoadTask != null)
			cacheLoadTask.execute(new Void[0]);
	}

	/**
	 * Clears only the audioCache field.
	 */
	final void handleCacheServiceDisconnected()
	{
		audioCache = null;
	}

	final void clearPendingTask()
	{
		trackInfoTask = null;
	}

	/**
	 * Only resets the stored scroll offset to 0.
	 */
	final void populateTrackInfoDialog()
	{
		trackInfoScrollY = 0;
	}

	/**
	 * Only clears the track whose info was being fetched.
	 */
	final void dismissProgress()
	{
		trackInfoItem = null;
	}

	/**
	 * Makes trackIndex current and asks the service to play it. The list adapter must already be
	 * set, because the track is read from it. Nothing is sent without a bound service or a track
	 * at that index.
	 */
	final void playTrackAt(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem track = (AudioItem) getListAdapter().getItem(trackIndex);
		if ((track != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setUserInitiated(true);

			// The service is given this playlist first so that TRACK_INDEX refers to it. A saved
			// cache seek position of 0 or more is sent as SEEK_TO so playback resumes there; a
			// negative value is not sent.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
			if (audioCacheService != null)
			{
				int seekTo = audioCacheService.getSeekPosition(track.getFileName());
				if (seekTo >= 0)
				{
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);
			
			// Forces the next setTrackTitle to look the view up again.
			trackTitleView = null;
			
			// The same intent is used to bind, so a started but unbound service also gets
			// connected.
			if (!playerBound)
			{
				playerBinding = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Hands newPlaylist to the service and keeps the service on its current track where it can.
	 * When the service's old playlist differs from this screen's playlist and does not match
	 * newPlaylist, the method returns and the service keeps its old playlist. For a matching
	 * playlist the current index is moved to the service's current item; the service's play mode
	 * is always copied onto newPlaylist.
	 */
	final void updateServicePlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				Playlist.nextId();
				if (!oldPlaylist.isSamePlaylist(playlist))
				{
					if (!oldPlaylist.matches(newPlaylist))
					{
						return;
					}
					// update track index to match the track the service is on
					int currentTrackIndex = oldPlaylist.getCurrentIndex();
					// Re-locates the service's current item when the old index is -1 or no longer
					// holds that item: first by item, then by file name. Example: the old index is
					// -1, indexOf returns -1 and indexOfFileName finds the file at 5, so
					// newPlaylist's current index becomes 5; with no current item it stays -1 and
					// is not applied.
					if ((currentTrackIndex == -1) || !AudioItem.isSameTrack(oldPlaylist.getTrack(currentTrackIndex), audioService.getCurrentItem()))
					{
						AudioItem track = audioService.getCurrentItem();
						if (track != null)
						{
							currentTrackIndex = newPlaylist.indexOf(track);
							if (currentTrackIndex == -1)
							{
								currentTrackIndex = newPlaylist.indexOfFileName(track.getFileName());
							}
						}
						else
						{
							currentTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackIndex))
					{
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				newPlaylist.setPlayMode(audioService.getPlayMode());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	private String getSoundTypeNameUnused()
	{
		return null;
	}

	/**
	 * Requests a rebuild of the playlist from the track resource arrays. An empty skeleton with
	 * this screen's name, shuffle mode and repeat OFF is published with setCurrentPlaylist before
	 * the EXPAND intent starts. The resource ids, the json file name and SAVE_AFTER_EXPANDING
	 * travel as extras, and the spinner shown here is hidden on PLAYLIST_EXPANDED or on ERROR with
	 * ERROR_EXPANDING.
	 */
	final void expandPlaylist()
	{
		Intent runIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3920_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Podcast3920/podcast_playlist_245542_236075_3920")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setEpisodeActivity("com.mivorio.dev236075.app245542.Podcast3920_Episode")
			.build();
		if (playlist != null)
		{
			Podcast3920_PlaylistManager.setCurrentPlaylist(playlist);
			runIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3920_track_files);
			runIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3920_track_titles);
			runIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3920_track_descriptions);
			runIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3920_track_types);
			runIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3920_playlist.json");
			runIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(runIntent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * Takes the shuffle mode from the playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode shuffleMode = null;
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.getShuffleMode();
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Records the first visible row and its top pixel offset, 0 with no rows, for refreshListView.
	 * Example: row 7 scrolled 40 px up is stored as listIndex 7 and listTop -40. The playback
	 * status name and current index are stored only when a playlist exists.
	 */
	private void savePlaybackState()
	{
		int firstViewVisible = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
			if (preferencesEditor != null)
			{
				preferencesEditor.putInt("listIndex", firstViewVisible);
				preferencesEditor.putInt("listTop", top);
				if (playlist != null)
				{
					preferencesEditor.putString("playerState", playlist.getPlaybackStatus().name());
					preferencesEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				preferencesEditor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a playlist exists and it matches the service's
	 * playlist; receivers and the prev and next buttons use it to decide who controls playback.
	 */
	final boolean isPlaylistActive()
	{
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Prefers the service's now-playing text plus the current file name, skipping the no_track
	 * placeholder. Otherwise it uses the label of the playlist's current track, and with no text
	 * at all it falls back to the themed share title.
	 */
	private Intent createShareIntent()
	{
		String shareText = "";
		
		if ((audioService != null) && audioService.isActive())
		{
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null)
			{
				if (shareText.length() > 0)
				{
					shareText += " ";
				}
				shareText += track.getFileName();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			shareText = getTrackLabel(playlist.getCurrentTrack());
		}
		if (shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, UiHelper.getShareTitle(this, themeIndex));
		}
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return sendIntent;
	}

	/**
	 * Shows the spinner when the menu item exists and clears the pending flag. Otherwise it only
	 * sets the flag, so onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null) 
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} 
		else 
		{
			refreshInProgress = true;
		}
	}

	/**
	 * Also clears a pending request, so a spinner asked for before the menu existed does not
	 * appear later.
	 */
	final void hideRefreshProgress() 
	{
		if (refreshMenuItem != null) 
		{
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Publishes the current playlist to the manager before starting SAVE, so the save request is
	 * tied to the playlist held at that moment.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.action.SAVE", null, this, Podcast3920_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3920_playlist.json");
		Podcast3920_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Skipped while bound or while a bind is in progress. It uses the START action with
	 * PLAYER_TYPE 2, the same type the play paths send.
	 */
	final void bindPlayerService()
	{
		if (!playerBound && !playerBinding)
		{
			playerBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The ad manager is notified before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles the transport, shuffle and repeat buttons; a null view or an unknown id does
	 * nothing.
	 */
	@Override
	public void onClick(View view)
	{
		if (view == null)
		{
			return;
		}
		int id = view.getId();
		if (id == R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);

				audioService.updatePlaylist();

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				// Without a playlist, index 0 is sent.
				int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

				startService(intent);
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.prev)
		{
			// When the service plays this playlist the service moves to the previous track;
			// otherwise only the local current index moves and the list is redrawn so the
			// highlighted row changes.
			if (isPlaylistActive())
			{
				Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null)
			{
				playlist.movePrevious();

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next)
		{
			if (isPlaylistActive())
			{
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null)
			{
				playlist.moveNext(AdvanceMode.MANUAL);

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box)
		{
			ShuffleMode mode = getShuffleMode();
			String msg = "";
			// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL becomes
			// SEQUENTIAL.
			if (mode == ShuffleMode.SEQUENTIAL)
			{
				mode = ShuffleMode.SHUFFLE;
				msg = getString(R.string.audio_shuffle_is_on);
			}
			else
			{
				mode = ShuffleMode.SEQUENTIAL;
				msg = getString(R.string.audio_shuffle_is_off);
			}
			setShuffleMode(mode, msg);
		}
		else if (id == R.id.indicator_repeat_box)
		{
			RepeatMode mode = RepeatMode.OFF;
			SharedPreferences repeatPref = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
			if (repeatPref != null)
			{
				// The next repeat mode is derived from the persisted value, not from the playlist,
				// cycling OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with nothing stored the
				// value starts from OFF.
				mode = RepeatMode.valueOf(repeatPref.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			}
			String msg = "";
			switch (mode)
			{
				case OFF:
					// turn repeat on for current song
					mode = RepeatMode.ONE_TRACK;
					msg = getString(R.string.repeating_current_song);
					setRepeatMode(mode, msg);
					break;
				case ONE_TRACK:
					// turn repeat on for all songs
					mode = RepeatMode.ALL_TRACKS;
					msg = getString(R.string.repeating_all_songs);
					setRepeatMode(mode, msg);
					break;
				case ALL_TRACKS:
					// turn repeat off
					mode = RepeatMode.OFF;
					msg = getString(R.string.repeat_is_off);
					setRepeatMode(mode, msg);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Runs a row context-menu action. Item ids are the raw list positions set in
	 * onCreateContextMenu, and group ids select the action. Recognised groups return true even
	 * when their feature flag skipped the action, while id -1 and unknown groups go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		Intent intent = null;
		
		int id = item.getItemId();
		if (id == -1)
		{
			return super.onContextItemSelected(item);
		}

		// The playlist index is the list position plus listOffset, the same sum
		// onCreateContextMenu used when deciding which items to offer.
		int position = id + listOffset;
		switch (item.getGroupId())
		{
			case 1:
			{
				if (ringtoneActionsEnabled)
				{
					setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2:
			{
				if (notificationActionsEnabled)
				{
					setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3:
			{
				if (alarmActionsEnabled)
				{
					setItemAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case 4:
			{
				if (shareEnabled)
				{
					if (playlist != null)
					{
						AudioItem track = playlist.getTrack(position);
						if (track != null)
						{
							String shareText = getTrackLabel(track);
							if (shareText.length() == 0)
							{
								shareText = getString(R.string.listening_to, UiHelper.getShareTitle(this, themeIndex));
							}
							
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;
			}
			case 6:
			{
				if (playlist != null)
				{
					AudioItem track = playlist.getTrack(position);
					if (track != null)
					{
						track.getPlayMode().isLiveStream();
						trackInfoItem = track;
						// Dialog 3 is the progress dialog, and its onPrepareDialog branch starts
						// the metadata fetch for trackInfoItem.
						showDialog(3);
					}
				}
				break;
			}
			case 11:
			{
				if (playlist != null)
				{
					AudioItem track = playlist.getTrack(position);
					if ((track != null) && track.isDownloadable() && !track.getPlayMode().isLiveStream())
					{
						// With a bound cache service the download is requested directly and break
						// skips the intent. Unbound, a DOWNLOAD intent with AUTOPLAY true is sent,
						// and its DOWNLOADED broadcast later starts playback through
						// AudioCacheServiceReceiver.
						if (audioCacheService != null)
						{
							audioCacheService.download(track.getFileName(), false, true);
							break;
						}
						Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", track.getFileName());
						downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
						startService(downloadIntent);
					}
				}
				break;
			}
			case 12:
			{
				if (playlist != null)
				{
					AudioItem track = playlist.getTrack(position);
					if ((track != null) && track.isDownloadable() && !track.getPlayMode().isLiveStream())
					{
						// Plain download: same two routes as group 11, but AUTOPLAY false means
						// the finished download does not start playback.
						if (audioCacheService != null)
						{
							audioCacheService.download(track.getFileName(), false, false);
							break;
						}
						Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", track.getFileName());
						downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
				}
				break;
			}
			case 13:
			{
				// Cancel needs a bound cache service; without one the selection does nothing.
				if ((playlist != null) && (audioCacheService != null))
				{
					AudioItem track = playlist.getTrack(position);
					if (track != null)
					{
						audioCacheService.cancelDownload(track.getFileName());
					}
				}
				break;
			}
			case 14:
			{
				// Streaming and plain playing both go through playTrackAt, which resumes from any
				// saved seek position.
				playTrackAt(position);
				break;
			}
			case 15:
			{
				playTrackAt(position);
				break;
			}
			case 16:
			{
				if ((audioService != null) && (playlist != null))
				{
					// The flag is true when this playlist matches the service's; the pause is sent
					// only when the chosen row is the service's current track.
					boolean playlistChanged = playlist.matches(audioService.getPlaylist());
					if (playlistChanged && playlist.isCurrentIndex(position))
					{
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);

						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			}
			case 17:
			{
				if ((audioService != null) && (playlist != null))
				{
					boolean playlistChanged = playlist.matches(audioService.getPlaylist());
					if (playlistChanged && playlist.isCurrentIndex(position))
					{
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);

						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			}
			case 18:
			{
				// For the track the service is on, playback seeks to 0 and the cached seek
				// position is cleared. For any other track only the cached position is cleared,
				// and that needs a bound cache service. The list is redrawn only when something
				// was reset.
				if ((audioService != null) && (playlist != null))
				{
					boolean playlistChanged = playlist.matches(audioService.getPlaylist());
					boolean rewound;
					if (playlistChanged && playlist.isCurrentIndex(position))
					{
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);

						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							audioCacheService.setSeekPosition(playlist.getTrackKey(position), 0);
						}
						rewound = true;
					}
					else
					{
						if (audioCacheService != null)
						{
							audioCacheService.setSeekPosition(playlist.getTrackKey(position), 0);
							rewound = true;
						}
						else
						{
							rewound = false;
						}
					}
					if (rewound)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 19:
			{
				if (playlist != null)
				{
					AudioItem track = playlist.getTrack(position);
					if (track != null)
					{
						if (audioCacheService != null)
						{
							// Bound: delete directly. Unbound: a DELETE intent is sent, and its
							// DELETED broadcast shows a toast through AudioCacheServiceReceiver.
							audioCacheService.delete(track.getFileName());
							break;
						}
						Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", track.getFileName());
						startService(deleteIntent);
					}
				}
				break;
			}
			default:
			{
				return super.onContextItemSelected(item);
			}
		}
		return true;
	}

	/**
	 * Sets up theming, the action bar and the list's context menu, and restores track info and
	 * refresh state after recreation. It then picks the playlist source. While the manager is
	 * idle, an expandable playlist is requested with loadPlaylist and any other playlist is built
	 * from resources and shown at once. While the manager is already busy only the flags are set
	 * and the result is awaited.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		if (themeIndex == -1)
		{
			themeIndex = UiHelper.getThemeIndex((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			UiHelper.setupActionBar(actionBar, false, styleHelper.getValue(this, "button_grid"));
			UiHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			frostingView.setBackgroundColor(0x7F333333);
		}
		boolean restoringTrackInfo;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as being restored when a fetch was in progress or the dialog was
			// showing.
			restoringTrackInfo = (trackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			// A spinner that was pending before recreation is shown again once the options menu
			// exists.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}
		needsSelectionRestore = false;
		if (!Podcast3920_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3920_track_types, R.array.Podcast3920_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// a saved playlist up to a day old is reused unless track info is being restored
				loadPlaylist((!showingTrackInfo && !restoringTrackInfo) ? 24 * 60 * 60 * 1000L : 0L);
			}
			else
			{
				playlist = new PlaylistBuilder(this)
					.setName("Podcast3920/podcast_playlist_245542_236075_3920")
					.setResources(this, R.array.Podcast3920_track_files, R.array.Podcast3920_track_titles,
						R.array.Podcast3920_track_descriptions, R.array.Podcast3920_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setEpisodeActivity("com.mivorio.dev236075.app245542.Podcast3920_Episode")
					.build();
				refreshListView(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// Computed only on a fresh start, because a restored state already carries both
				// flags.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3920_track_types, R.array.Podcast3920_track_files);
			}
			// Only an expansion shows the spinner, not a load in progress.
			if (Podcast3920_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.setupAds(this, (LinearLayout) findViewById(R.id.contentLayout));
		AppStartHelper.onActivityCreated(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotationValue = display.getRotation();
		}
	}

	/**
	 * Builds the row menu for the valid playlist index listOffset plus position; invalid indices
	 * get no menu. Each item's id is the raw list position, which onContextItemSelected maps back.
	 * Download, playback and delete items depend on the cache service being bound, while Share and
	 * Track info depend only on shareEnabled.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo menuInfo2 = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = listOffset + menuInfo2.position;
		
		boolean playableTrack = ((playlist != null) && playlist.isValidIndex(trackIndex));
		if (playableTrack)
		{
			AudioItem track = playlist.getTrack(trackIndex);
			if (track != null)
			{
				menu.setHeaderTitle(track.getTitle());
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null)
			{
				// This branch covers a remote downloadable track whose cached copy is not ready.
				// Example: status DOWNLOADING offers no download items and no stream item but does
				// offer Cancel download.
				if ((track != null) && track.isDownloadable() && !track.isLocal() && !audioCacheService.isReady(track.getFileName()))
				{
					if (showDownloadActions)
					{
						String musicFile = track.getFileName();
						CacheStatus status = (audioCacheService != null) ? audioCacheService.getCacheStatus(musicFile) : null;
						boolean enableDownloadMenuItem = (audioCacheService != null) && (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED)
								&& (status != CacheStatus.PLAYING);
						if (enableDownloadMenuItem)
						{
							// Download-and-play is left out while the track is STREAMING, while
							// plain download is still offered.
							if (audioCacheService.getCacheStatus(track.getFileName()) != CacheStatus.STREAMING)
							{
								menu.add(11, menuInfo2.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, menuInfo2.position, 0, R.string.audio_context_menu_download);
						}
					}
					String musicFile2 = track.getFileName();
					boolean cacheInProgress2 = (audioCacheService != null) && (audioCacheService.getCacheStatus(musicFile2) == CacheStatus.DOWNLOADING);
					if (cacheInProgress2)
					{
						menu.add(13, menuInfo2.position, 0, R.string.audio_context_menu_cancel_download);
					}
					String musicFile3 = track.getFileName();
					CacheStatus status2 = (audioCacheService != null) ? audioCacheService.getCacheStatus(musicFile3) : null;
					boolean enablePlayMenuItem = (audioCacheService != null)
								&& (status2 != CacheStatus.STREAMING) 
								&& (status2 != CacheStatus.DOWNLOADING) 
								&& (status2 != CacheStatus.DOWNLOADED)
								&& (status2 != CacheStatus.PLAYING);
					if (enablePlayMenuItem)
					{
						menu.add(14, menuInfo2.position, 0, R.string.audio_context_menu_stream);
					}
					// Pause, stop and rewind apply only to the service's current track of this
					// same playlist. For other tracks, rewind appears when a cached seek position
					// above 0 is stored.
					boolean isCurrentTrack = (audioService != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
					if (isCurrentTrack && audioService.isPlaying())
					{
						menu.add(16, menuInfo2.position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(17, menuInfo2.position, 0, R.string.audio_context_menu_stop);
						if ((audioService != null) && (audioService.getPosition() > 0))
						{
							menu.add(18, menuInfo2.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getSeekPosition(track.getFileName()) > 0)
					{
						menu.add(18, menuInfo2.position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else
				{
					// This branch covers local, non-downloadable or already cached tracks. Here
					// the playlist's playback status decides: Play unless the track is current and
					// Playing, Pause when Playing or Preparing, and Stop unless Stopped.
					boolean isCurrentTrack = (audioService != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
					PlaybackStatus playlistStatus = playlist.getPlaybackStatus();

					if (!isCurrentTrack || (playlistStatus != PlaybackStatus.Playing))
					{
						menu.add(15, menuInfo2.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack)
					{
						if ((playlistStatus == PlaybackStatus.Playing) || (playlistStatus == PlaybackStatus.Preparing))
						{
							menu.add(16, menuInfo2.position, 0, R.string.audio_context_menu_pause);
						}
						if (playlistStatus != PlaybackStatus.Stopped)
						{
							menu.add(17, menuInfo2.position, 0, R.string.audio_context_menu_stop);
						}
						if ((audioService != null) && (audioService.getPosition() > 0))
						{
							menu.add(18, menuInfo2.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getSeekPosition(track.getFileName()) > 0)
					{
						menu.add(18, menuInfo2.position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete is offered only when the cache service reports a ready copy.
					if ((track != null) && audioCacheService.isReady(track.getFileName()))
					{
						menu.add(19, menuInfo2.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled)
			{
				menu.add(4, menuInfo2.position, 0, R.string.audio_context_menu_share);
				menu.add(6, menuInfo2.position, 0, R.string.audio_context_menu_track_info);
			}
		}
	}

	/**
	 * Dialogs are created once and then reused, and onPrepareDialog refreshes them on each
	 * showing. Dialog 0 is About, dialog 2 is the track info alert whose view is kept in
	 * trackInfoView, and dialog 3 is the indeterminate progress shown during a metadata fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		Dialog dialog;
		switch (dialogId)
		{
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new OkListener(this))
					.setOnCancelListener(new DialogCancelListener10(this))
					.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener2(this));
				break;
			default:
				dialog = super.onCreateDialog(dialogId);
				break;
		}
		return dialog;
	}

	/**
	 * The share intent is built here once, so its text reflects the state when the menu was
	 * created; invalidateOptionsMenu rebuilds it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuEnabled)
		{
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		UiHelper.addMenuItems(inflater, menu, true);
		// The refresh action is kept only when needRefreshAction is set, and a spinner requested
		// before the menu existed is applied now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshProgress(); 
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the metadata task with interruption and drops the references to the fetched item,
	 * the service and the background image.
	 */
	@Override
	protected void onDestroy()
	{
		AdManager.onDestroy(this);
		
		super.onDestroy();
		
		AudioService localAudioService = audioService;

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;

		audioService = null;
		
		if (backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * Opens the episode screen for playlist index listOffset plus position, publishing the
	 * playlist through the manager first. The launch goes through AdManager.showInterstitial,
	 * which receives a StartActivityTask for the intent. A negative index opens nothing.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		int i = listOffset + position;
		if (i >= 0)
		{
			Class<?> clazz = Podcast3920_Episode.class;
			Intent intent = new Intent(this, clazz);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", i);
			
			Podcast3920_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.showInterstitial(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Tries this screen's items first, then UiHelper, then the superclass. The repeat items count
	 * as handled only when a playlist exists, so without one they fall through.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId == R.id.stop)
		{
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
		}
		else if (itemId == R.id.preferences)
		{
			Class<?> clazz = PodcastPreferences.class;
			Intent intent = new Intent(this, clazz);
			startActivity(intent);
			handled = true;
		}
		else if (itemId == R.id.refresh)
		{
			// Scroll and playback state are saved before expanding, so the rebuilt list can reopen
			// at the same place.
			savePlaybackState();
			expandPlaylist();
			handled = true;
		}
		else if (itemId == R.id.share)
		{
			startActivity(createShareIntent());
			handled = true;
		}
		else if (itemId == R.id.shuffle_mode_on)
		{
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			handled = true;
		}
		else if (itemId == R.id.shuffle_mode_off)
		{
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			handled = true;
		}
		else if (itemId == R.id.repeat_mode_off)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		}
		else if (itemId == R.id.repeat_mode_single)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		}
		else if (itemId == R.id.repeat_mode_all)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		}
		else if (itemId == R.id.goto_current_track)
		{
			if ((playlist != null) && (audioService != null))
			{
				boolean playlistChanged = playlist.matches(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				// Requires the service to be on this playlist and a current index other than -1,
				// the same rule that onPrepareOptionsMenu uses to show this item.
				if (playlistChanged && (trackIndex != -1))
				{
					Class<?> clazz = Podcast3920_Episode.class;
					Intent intent = new Intent(this, clazz);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);
					Podcast3920_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
		}
		if (!handled)
		{
			handled = UiHelper.handleMenuItem(this, item);
		}
		if (!handled)
		{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves scroll and playback state on every pause for refreshListView to restore later, and
	 * ends the configuration-change window.
	 */
	@Override
	protected void onPause()
	{
		AdManager.onPause(this);
		
		super.onPause();
		
		savePlaybackState();

		configChanging = false;
	}

	/**
	 * Fills dialogs just before they show. For dialog 2, each of the artist, album, year,
	 * shoutcast and description sections has a heading, a line and a text view, and all three are
	 * set to GONE when the value is null or empty. For dialog 3 it starts the metadata fetch for
	 * trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		TextView textView1;
		TextView textView2;
		View view1;
		View view2;
		if (id == 2)
		{
			if (showingTrackInfo && (trackInfoView != null))
			{
				textView1 = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView1 != null)
				{
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
					{
						textView1.setText(trackInfoTitle);
					}
					else
					{
						textView1.setText(getString(R.string.track_has_no_title));
					}
				}
				view1 = trackInfoView.findViewById(R.id.artist_heading);
				view2 = trackInfoView.findViewById(R.id.artist_line);
				textView2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (view1 != null)
					{
						view1.setVisibility(View.VISIBLE);
					}
					if (view2 != null)
					{
						view2.setVisibility(View.VISIBLE);
					}
					if (textView2 != null)
					{
						textView2.setText(trackInfoArtist);
						textView2.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (view1 != null)
					{
						view1.setVisibility(View.GONE);
					}
					if (view2 != null)
					{
						view2.setVisibility(View.GONE);
					}
					if (textView2 != null)
					{
						textView2.setVisibility(View.GONE);
					}
				}
				view1 = trackInfoView.findViewById(R.id.album_heading);
				view2 = trackInfoView.findViewById(R.id.album_line);
				textView2 = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (view1 != null)
					{
						view1.setVisibility(View.VISIBLE);
					}
					if (view2 != null)
					{
						view2.setVisibility(View.VISIBLE);
					}
					if (textView2 != null)
					{
						textView2.setText(trackInfoAlbum);
						textView2.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (view1 != null)
					{
						view1.setVisibility(View.GONE);
					}
					if (view2 != null)
					{
						view2.setVisibility(View.GONE);
					}
					if (textView2 != null)
					{
						textView2.setVisibility(View.GONE);
					}
				}
				view1 = trackInfoView.findViewById(R.id.year_heading);
				view2 = trackInfoView.findViewById(R.id.year_line);
				textView2 = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (view1 != null)
					{
						view1.setVisibility(View.VISIBLE);
					}
					if (view2 != null)
					{
						view2.setVisibility(View.VISIBLE);
					}
					if (textView2 != null)
					{
						textView2.setText(trackInfoYear);
						textView2.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (view1 != null)
					{
						view1.setVisibility(View.GONE);
					}
					if (view2 != null)
					{
						view2.setVisibility(View.GONE);
					}
					if (textView2 != null)
					{
						textView2.setVisibility(View.GONE);
					}
				}
				view1 = trackInfoView.findViewById(R.id.shoutcast_heading);
				view2 = trackInfoView.findViewById(R.id.shoutcast_line);
				textView2 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (view1 != null)
					{
						view1.setVisibility(View.VISIBLE);
					}
					if (view2 != null)
					{
						view2.setVisibility(View.VISIBLE);
					}
					if (textView2 != null)
					{
						textView2.setText(trackInfoShoutcast);
						textView2.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (view1 != null)
					{
						view1.setVisibility(View.GONE);
					}
					if (view2 != null)
					{
						view2.setVisibility(View.GONE);
					}
					if (textView2 != null)
					{
						textView2.setVisibility(View.GONE);
					}
				}
				view1 = trackInfoView.findViewById(R.id.description_heading);
				view2 = trackInfoView.findViewById(R.id.description_line);
				textView2 = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (view1 != null)
					{
						view1.setVisibility(View.VISIBLE);
					}
					if (view2 != null)
					{
						view2.setVisibility(View.VISIBLE);
					}
					if (textView2 != null)
					{
						textView2.setText(trackInfoDescription);
						textView2.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the saved trackInfoScrollY is applied after the new text
							// has been laid out.
							scrollView.post(new ScrollRunnable2(this, scrollView));
						}
					}
				}
				else
				{
					if (view1 != null)
					{
						view1.setVisibility(View.GONE);
					}
					if (view2 != null)
					{
						view2.setVisibility(View.GONE);
					}
					if (textView2 != null)
					{
						textView2.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			// Live streams are queried through LiveStreamInfoTask by URL, assets through
			// MetadataTask on an opened asset descriptor, and other tracks through FileLoadTask by
			// file name. The task is stored in trackInfoTask so onDestroy can cancel it.
			final AudioItem track = trackInfoItem;
			if (track != null)
			{
				PlayMode playMode = track.getPlayMode();
				if (playMode.isLiveStream())
				{
					trackInfoItem = track;
					LiveStreamInfoTask liveStreamInfoTask = new LiveStreamInfoTask(new MetadataLoadedListener(this, track));
					trackInfoTask = liveStreamInfoTask;
					liveStreamInfoTask.execute(new String[] { track.getFileName() });
				}
				else
				{
					// read metadata from the audio file
					trackInfoItem = track;
					DownloadCallback callback = new DownloadCallback(this, track);
					if (track.isAsset())
					{
						MetadataTask metadataTask = new MetadataTask(callback);
						trackInfoTask = metadataTask;
						try
						{
							String fileName = track.getFileName();
							String audioFolder = (playlist != null) ? playlist.getAudioFolder() : null;
							// Example: folder "audio" and file "a.mp3" open "audio/a.mp3"; a null
							// or empty folder opens "a.mp3" directly.
							String path = fileName;
							if ((audioFolder != null) && !"".equals(audioFolder))
							{
								path = audioFolder + "/" + fileName;
							}
							metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (IOException e1)
						{
							// When the asset cannot be opened, the pending state is cleared and
							// FailureRunnable is posted instead of running inside dialog
							// preparation.
							e1.printStackTrace();

							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new FailureRunnable(this, track));
							}
						}
					}
					else
					{
						FileLoadTask fileLoadTask = new FileLoadTask(callback);
						trackInfoTask = fileLoadTask;
						fileLoadTask.execute(new String[] { track.getFileName() });
					}
				}
			}
			else if (handler != null)
			{
				// No track to fetch: EmptyRunnable is posted through the handler.
				handler.post(new EmptyRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The goto-current item is visible only when the service is on this playlist and a current
		// index other than -1 exists.
		boolean flag = false;
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null)
		{
			if ((playlist != null) && (audioService != null))
			{
				boolean playlistChanged = playlist.matches(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				flag = playlistChanged && (trackIndex != -1);
			}
			item.setVisible(flag);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed on restart. Status EXPANDED leads to a new expansion
	 * and SAVED leads to a load accepting a copy up to 86,400,000 ms (one day) old; other statuses
	 * leave the playlist as it is.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			AdManager.refresh();

			PlaylistStatus status = Podcast3920_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	/**
	 * The list state is only held here, and onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState"); 
	}

	/**
	 * Applies the list scroll state saved during recreation once, then drops it so later resumes
	 * keep the current scroll.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// restore the scroll position
		if (listState != null) 
		{
			getListView().onRestoreInstanceState(listState); 
			listState = null;
		}
		
		AdManager.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being torn down for a configuration change; onPause clears
		// the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys mirror the ones onCreate reads; listState goes under its own key for
	 * onRestoreInstanceState. The dialog scroll offset is captured only while the track info
	 * dialog shows, otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState(); 
		outState.putParcelable("listState", listState); 
		
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player and cache services, each guarded by its binding flags, and registers the
	 * four receivers with explicit action lists and CATEGORY_DEFAULT. The cache receiver therefore
	 * only sees the seven AudioCache actions its branches cover.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		AdManager.onStart(this);
		
		// refresh the theme
		UiHelper.refreshTheme(getSupportActionBar(), themeIndex);

		streamMode = PodcastPreferences.getDefaultPlayMode(this);

		bindPlayerService();

		if (!cacheServiceBound && !cacheServiceBinding)
		{
			cacheServiceBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast3920$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
			{
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3920$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast3920$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast3920$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache scan, and unbinds both services. The adapter's cache reference is cleared, the
	 * receivers are unregistered and nulled so onStart can register them again, cached views are
	 * dropped and the spinner is hidden.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (playlistExpandable && !Podcast3920_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		if (cacheLoadTask != null)
		{
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		
		if (playerBound)
		{
			unbindService(playerConnection);

			playerBound = false;
			playerBinding = false;
		}
		
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
		if (playlistAdapter != null)
		{
			playlistAdapter.setAudioCache((AudioCache) null);
		}
		
		if (cacheServiceBound)
		{      
			unbindService(cacheConnection);      
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		
		if (audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		AdManager.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService localAudioService = audioService;
	}
}
