/*
 * Drives the podcast list screen: it shows a playlist, lets the user play, download, share and
 * inspect tracks, and forwards playback commands to AudioService as start intents. The playlist
 * comes from the Podcast3939_PlaylistManager service, loaded from a saved file or expanded from
 * resource arrays. Results return as broadcasts, which the nested receivers apply to this
 * activity's package-visible fields. onStart binds the audio and cache services and registers four
 * receivers, and onStop saves, unbinds and unregisters them, so these fields are live only between
 * the two calls.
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

public class Podcast3939
extends
	SherlockListActivity
implements
	View.OnClickListener
{
	/**
	 * Ids passed to showDialog; onCreateDialog builds the dialog for each id and onPrepareDialog
	 * fills it before every showing.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu group ids
	private static final int MENU_RINGTONE_BASE_ID = 1;
	/**
	 * Each menu.add call in onCreateContextMenu passes one of these as the group id and the row
	 * position as the item id. onContextItemSelected switches on the group id, so every value in
	 * this block must differ from the others.
	 */
	private static final int MENU_NOTIFICATION_BASE_ID = 2;
	private static final int MENU_ALARM_BASE_ID = 3;
	private static final int MENU_SHARE_BASE_ID = 4;

	private static final int MENU_SHOW_TRACK_INFO_ID = 6;

	private static final int MENU_PLAY_ID = 15;
	private static final int MENU_PAUSE_ID = 16;
	private static final int MENU_STOP_ID = 17;
	private static final int MENU_REWIND_ID = 18;
	
	private static final int MENU_CACHE_AND_STREAM_ID = 11;
	private static final int MENU_CACHE_ID = 12;
	private static final int MENU_CANCEL_CACHE_ID = 13;
	private static final int MENU_STREAM_ID = 14;

	private static final int MENU_DELETE_CACHED_ID = 19;

	/**
	 * The playlist on screen. The receivers replace it on load or expansion, and onCreate builds
	 * it directly only for a non-expandable list, so most methods null-check it.
	 */
	Playlist playlist;
	
	/**
	 * Cache-state rescan started by the cache receiver or by startCacheScan; onStop cancels it and
	 * clears the field.
	 */
	PlaylistCacheSyncTask cacheLoadTask;
	/**
	 * Updated by the audio receiver on POSITION_CHANGED; onStop sets it to null, which stops those
	 * updates.
	 */
	SeekBar progressSeekBar;
	/**
	 * Found lazily by the audio receiver and by setCurrentTimeText, then cached here.
	 */
	TextView currentTimeView;

	// Dialog fields
	private View trackInfoView;

	/**
	 * Null-checked at each use; onDestroy clears it.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Set to null by clearCacheSource.
	 */
	AudioCache adapterCallback;

	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop.
	 */
	private Podcast3939$PlaylistManagerReceiver playlistManagerReceiver;
	private Podcast3939$SetRingtoneReceiver ringtoneReceiver;
	private Podcast3939$AudioServiceReceiver audioServiceReceiver;
	private Podcast3939$AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * When set, updateListAdapter plays track 0 if the service is stopped, or is paused on another
	 * playlist, and then clears the flag; onCreate starts it false.
	 */
	boolean pendingListRestore;

	/**
	 * Added to a list row position to get the playlist index in the context menu and click
	 * handlers.
	 */
	private int listOffset;

	/**
	 * serviceBinding marks a bind request already made, so startAudioService does not bind twice;
	 * onStop clears both flags when it unbinds.
	 */
	boolean serviceBound = false;
	boolean audioCacheBound;
	private boolean serviceBinding = false;
	/**
	 * Guards the cache service bind in onStart the same way serviceBinding guards the audio one.
	 */
	private boolean audioCacheBindPending;

	/**
	 * Static so that isDownloadMenuEnabled can return it; it gates the download entries in
	 * onCreateContextMenu.
	 */
	private static boolean downloadMenuEnabled = true;
	/**
	 * These flags gate the matching cases in onContextItemSelected; a case whose flag is false
	 * does nothing.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;

	/**
	 * Chooses between attaching a share action provider and removing the share item in
	 * onCreateOptionsMenu.
	 */
	private boolean shareProviderEnabled = false;

	/**
	 * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Replaced from PodcastPreferences on every onStart.
	 */
	private PlayMode streamMode = PlayMode.STREAM;
	private TextView trackTitleView;
	/**
	 * One reused toast, so repeated mode taps replace its text instead of queueing new toasts.
	 */
	private Toast statusToast = null;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, applied once there and
	 * then cleared.
	 */
	private Parcelable savedListState;

	boolean dirty = false;
	
	// Theming fields
	int themeId = -1;
	/**
	 * onDestroy clears its drawables and drops this reference.
	 */
	private ImageView backgroundImage;

	private static ThemeHelper uiHelper = new ThemeHelper();

	/**
	 * Kept so that onSaveInstanceState can save the title line and onCreate can restore it.
	 */
	private String statusText;

	// Track info fields
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched. onPrepareDialog starts a lookup for it, and
	 * onSaveInstanceState keeps it so the lookup is restarted after recreation.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The running lookup; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * True when the resource arrays describe a playlist that goes through the manager instead of
	 * being built in place. It decides loading in onCreate, reloading in onRestart and saving in
	 * onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * Preferences file that holds REPEAT_MODE; the list position goes to getPreferences instead.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev236075.app245542.SoundBoardActivity";

	/**
	 * Main-thread handler used to post follow-up actions out of onPrepareDialog.
	 */
	private final Handler mainHandler = new Handler();
	
	// Display rotation
	private int displayRotation = -1;
	
	// Static strings used in intents, file names and such
	private static final String AUDIO_DIR_NAME = "Podcast3939/podcast_playlist_245542_236075_3939";
	/**
	 * File name the manager loads from and saves to; LOAD, EXPAND and SAVE requests all carry this
	 * same name.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast3939_playlist.json";
	private static final String EPISODE_ACTIVITY_NAME = "com.mivorio.dev236075.app245542.Podcast3939_Episode";

	/**
	 * Builds share text for an item: the title, then album, artist and date in parentheses, then
	 * the URI, all wrapped in the listening_to string. Example: title T with artist A and no album
	 * or date gives "T (A) " followed by the URI. With no title only the URI is used, and a null
	 * item gives an empty description.
	 */
	private String formatTrackDescription(AudioItem audioItem)
	{
		String description = "";
		
		if (audioItem != null)
		{
			String title = audioItem.getTitle();
			if ((title != null) && (title.length() > 0))
			{
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String date = audioItem.getDate();

				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveDate = (date != null) && (date.length() > 0);

				// Parentheses appear only when album, artist or date is present, and the parts
				// inside are joined by ", " in album, artist, date order.
				if (haveAlbum || haveArtist || haveDate)
				{
					StringBuilder s = new StringBuilder(title);
					s.append(" (");

					if (haveAlbum)
					{
						s.append(album);

						if (haveArtist)
						{
							s.append(", ").append(artist);
						}

						if (haveDate)
						{
							// The stored date string is parsed and then reformatted by DateUtils
							// as an abbreviated date.
							s.append(", ").append(
									DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
						}
					}
					else if (haveArtist)
					{
						s.append(artist);
						
						if (haveDate)
						{
							s.append(", ").append(
									DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
						}
					}
					else if (haveDate)
					{
						s.append(DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
					}

					s.append(")");
					title = s.toString();
				}

				// title is non-empty on this path, so exactly one space always separates it from
				// the URI.
				description = ((title.length() > 0) ? title + " " : title) + audioItem.getUri();
			}
			else
			{
				// Without a title, a non-empty URI alone becomes the description; otherwise the
				// description stays empty.
				String uri = audioItem.getUri();
				if ((uri != null) && (uri.length() > 0))
				{
					description = audioItem.getUri();
				}
			}
		}

		return getString(R.string.listening_to, description);
	}
	
	/**
	 * Hands a track to SetRingtoneService after a series of checks, each ending in a toast on
	 * failure: storage mounted, playlist present, index valid, and track not a live stream. type
	 * must be one of the three RingtoneManager types, because getSoundTypeLabel throws on anything
	 * else. The outcome returns as a broadcast to the ringtone receiver.
	 */
	private void setAsRingtoneOrSound(final int position, final int type)
	{
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
					{
						Toast.makeText(
							Podcast3939.this, 
							getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), 
							Toast.LENGTH_LONG).show();
					}
					else
					{
						// A device reporting PHONE_TYPE_NONE has no phone radio, and only a
						// ringtone request is refused there; notification and alarm sounds still
						// proceed. When no TelephonyManager is available, the device is treated as
						// a phone.
						boolean onGsm = true;
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						if (telephonyManager != null)
						{
							int phoneType = telephonyManager.getPhoneType();
							onGsm = phoneType != TelephonyManager.PHONE_TYPE_NONE;
						}
						if (!onGsm && type == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(
								Podcast3939.this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();							
						}
						else
						{
							// The service receives the item, the playlist folder and the sound
							// type.
							Intent ringtoneServiceIntent = new Intent(Podcast3939.this, SetRingtoneService.class);
							ringtoneServiceIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneServiceIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							ringtoneServiceIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
							startService(ringtoneServiceIntent);
						}
					}
				}
				else
				{
					Toast.makeText(Podcast3939.this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(Podcast3939.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
			}
		}
		else
		{
			String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type));
			
			Toast.makeText(
				Podcast3939.this, 
				message, 
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved playlist file; the reply arrives at
	 * playlistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. maxAgeMsec travels as the
	 * MAX_AGE_MILLISECS extra; callers pass 86,400,000 (24*60*60*1000) or 0.
	 */
	private void loadPlaylist(long maxAgeMsec)
	{
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.action.LOAD", null, Podcast3939.this, Podcast3939_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMsec);
		startService(intent);
	}
	
	/**
	 * Shows the current playlist. The first call creates the PlaylistAdapter, and later calls swap
	 * its playlist and cache service in place, so the list keeps one adapter. It then restores the
	 * scroll position saved by saveListPosition and may start playback when pendingListRestore is
	 * set. Nothing happens when listView is null.
	 */
	void updateListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				int itemResId = R.layout.podcast_list_row_podcast3939;
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, itemResId));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
					if (audioCacheService != null)
					{
						// A null cache service is not passed on, so the adapter keeps the one it
						// already had.
						adapter.setAudioCacheService(audioCacheService);
					}
				}
			}
			
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null)
			{
				// listIndex is the first visible row and listTop is its pixel offset; both default
				// to 0, the top of the list.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (pendingListRestore && (playlist != null) && (audioService != null))
			{
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Playback starts at track 0 only when the service is stopped, or is paused on a
				// different playlist; a paused session of this playlist is left for the user to
				// resume.
				if (audioService.isStopped() || 
					(audioService.isPaused() && (!playingPlaylist)))
				{
					playTrackAt(0);
				}
				// Cleared only when both the playlist and the service exist; otherwise the restore
				// waits for a later call.
				pendingListRestore = false;
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist, and stores its name under REPEAT_MODE so
	 * the repeat button in onClick cycles on from it. Shows message in the shared status toast
	 * when it is non-empty. commit writes synchronously, so the next tap already reads the new
	 * value.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, 0);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{
			if ((message != null) && (message.length() > 0))
			{
				if (statusToast == null)
				{
					statusToast = Toast.makeText(Podcast3939.this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null)
				{
					statusToast.setText(message);
					statusToast.show();
				}
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist without persisting it; getShuffleMode reads
	 * it back from those two.
	 */
	private void setShuffleMode(ShuffleMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setShuffleMode(mode);
		}
		
		if (playlist != null)
		{
			playlist.setShuffleMode(mode);
		}

		if ((message != null) && (message.length() > 0))
		{
			if (statusToast == null)
			{
				statusToast = Toast.makeText(Podcast3939.this, "", Toast.LENGTH_SHORT);
			}
			statusToast.setText(message);
			statusToast.show();
		}
	}

	/**
	 * Stores the text for onSaveInstanceState and shows it in the track title view. The view is
	 * looked up again whenever playTrackAt or onStop has cleared the cached reference.
	 */
	void setStatusText(String text)
	{
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}		
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the cache service gives for that URI.
	 */
	final boolean isFileCached(String uri)
	{
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && 
			new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Plays one track: it marks the track current in the playlist, hands the playlist to the
	 * service as a user action, and sends a play intent with the index and any saved resume
	 * position. The list adapter must be set, because the item is read from it. Nothing is sent
	 * while the service is unbound.
	 */
	final void playTrackAt(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem trackToPlay = (AudioItem)getListAdapter().getItem(trackIndex);
		if ((trackToPlay != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setUserInitiated(true);
			
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
			// The cache service keeps a per-URI position that rewind resets to 0. A negative
			// value, or -1 when there is no cache service, sends no SEEK_TO, while a stored 0
			// still sends SEEK_TO 0.
			int seekTo = (audioCacheService != null) ? audioCacheService.getInt(trackToPlay.getUri()) : -1;
			if (seekTo >= 0)
			{
				intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
			}

			startService(intent);

			// The title view is looked up again when it is next needed
			trackTitleView = null;
			
			// Binds with the same intent when not yet bound; setting serviceBinding keeps
			// startAudioService from binding a second time.
			if (!serviceBound)
			{
				serviceBinding = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	// Hands the new playlist to the audio service, keeping its current track where possible
	void updateServicePlaylist(Playlist newPlaylist)
	{
		// Acts only when a service is bound and the new playlist is non-null. When the service has
		// no playlist, the new one is handed over as is. When the service's playlist is unrelated
		// to the new one, nothing changes.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null)
			{
				Playlist.checkConsistency();
				if (!audioServicePlaylist.isEqualTo((Object)playlist))
				{
					// An unrelated playlist means the service is playing something else, so it is
					// left untouched and the method returns early.
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					int currentTrackIndex = audioServicePlaylist.getCurrentIndex();
					// The service's stored index is trusted only while it still points at the item
					// the service is playing. Otherwise that item is searched for in newPlaylist,
					// first as an item and then by URI. Example: index -1 with a current item
					// whose URI sits at position 5 of newPlaylist gives newPlaylist index 5.
					if ((currentTrackIndex == -1) || 
						(!AudioItem.isSameItem(audioServicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())))
					{
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null)
						{
							currentTrackIndex = newPlaylist.indexOf(currentTrack);
							if (currentTrackIndex == -1)
							{
								currentTrackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						}
						else
						{
							currentTrackIndex = -1;
						}
					}
					// When the item is not found, the index stays -1 and newPlaylist keeps
					// whatever current index it had.
					if (newPlaylist.isValidIndex(currentTrackIndex))
					{
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// Copies the service's player state, so the new playlist reports the same state
				// the service is in.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display label; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeLabel(int type)
	{
		String result = null;

		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}

	/**
	 * Requests a new expansion. It builds a playlist through PlaylistExpander without the track
	 * arrays, using this directory, manual expand mode, the current shuffle mode and repeat off.
	 * It publishes that playlist as the manager's current one and sends EXPAND with the resource
	 * arrays that list the tracks. The manager saves after expanding and replies with
	 * PLAYLIST_EXPANDED or ERROR, both of which stop the spinner started here.
	 */
	final void expandPlaylist()
	{
		Intent playlistIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3939_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
			.directory(AUDIO_DIR_NAME)
			.expandMode(ExpandMode.MANUAL)
			.shuffleMode(getShuffleMode())
			.repeatMode(RepeatMode.OFF)
			.episodeActivity(EPISODE_ACTIVITY_NAME)
			.build();
		// When the builder returns null, no request is sent and the list is redrawn from the
		// existing playlist.
		if (playlist != null)
		{
			Podcast3939_PlaylistManager.setCurrentPlaylist(playlist);
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3939_track_files);
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3939_track_titles);
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3939_track_descriptions);
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3939_track_types);
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Returns the playlist's mode when a playlist exists, otherwise the bound service's mode,
	 * otherwise SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode shuffleMode = null;
		
		if (shuffleMode == null)
		{
			shuffleMode = ShuffleMode.SEQUENTIAL;
			if (playlist != null)
			{
				shuffleMode = playlist.getShuffleMode();
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
		}
		
		return shuffleMode;
	}

	/**
	 * Records the first visible row and its top offset, plus the playlist's player state and
	 * current index, in the activity's private preferences; updateListAdapter reads the first two
	 * back. A row scrolled partly out of view has a negative top, which setSelectionFromTop
	 * reproduces.
	 */
	private void saveListPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null ? 0 : v.getTop());
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both exist and the service holds the same playlist as the screen; the
	 * receivers and the prev and next buttons use it to decide whether commands go to the service.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. While the service is active, the text is the
	 * now-playing title (unless it is the no_track placeholder) followed by the playing item's
	 * URI. Otherwise it is the description of the playlist's current item, and when both sources
	 * give nothing, the text names the app.
	 */
	private Intent createShareIntent()
	{
		String shareText = "";

		if ((audioService != null) && audioService.isActive())
		{
			String trackName = audioService.getNowPlayingText();
			if ((trackName != null) && 
				(trackName.length() > 0) &&
				(!trackName.equals(getString(R.string.no_track))))
			{
				shareText = getString(R.string.listening_to, trackName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null)
			{
				if (shareText.length() > 0)
				{
					shareText = shareText + " ";
				}
				shareText = shareText + audioItem.getUri();
			}
		}
		else if (playlist != null)
		{
			int trackIndex = playlist.getCurrentIndex();
			if (trackIndex != -1)
			{
				AudioItem item = playlist.getCurrentItem();
				shareText = formatTrackDescription(item);
			}
		}

		if (shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, UiHelper.getAppName(this, themeId)); 
		}

		Intent intent = new Intent(Intent.ACTION_SEND); 
		intent.setType("text/plain"); 
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Set by onCreateOptionsMenu when the refresh item is kept; null before the menu exists or
	 * after the item is removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * A spinner request that arrived before the menu item existed; onCreateOptionsMenu replays it
	 * and onSaveInstanceState keeps it across recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the refresh item stays in the options menu; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Replaces the refresh item with a spinner right away when the item exists; otherwise defers
	 * the request through refreshInProgress until the menu is built.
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
	 * Clears the spinner and any deferred request, so a menu built later does not show one.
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
	 * The intent carries only the file name, so the playlist is published to the manager first,
	 * and the SAVE request then writes that playlist.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.action.SAVE", null, Podcast3939.this, Podcast3939_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast3939_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Binds to the audio service with a START intent; the two flags keep repeated calls from
	 * onStart and the cache receiver from binding twice.
	 */
	final void startAudioService()
	{
		if ((!serviceBound) && (!serviceBinding))
		{
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The ad manager is told first, then the default handling finishes the activity.
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport and mode buttons. Play, pause and stop reach the service only while it
	 * is bound. Prev and next reach the service only while it plays this playlist; otherwise they
	 * just move the current index of the local playlist and redraw the rows.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int viewId = v.getId();
			if (viewId == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, Podcast3939.this, audioService.getClass());
					// Plays from the playlist's current index, or from 0 when there is no
					// playlist.
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					
					startService(intent);
				}
			}
			else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, Podcast3939.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, Podcast3939.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.prev)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, Podcast3939.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.movePrevious();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(Podcast3939.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, Podcast3939.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.moveNext(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(Podcast3939.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				ShuffleMode mode = getShuffleMode();
				String message = "";
				// Toggles the mode: SEQUENTIAL becomes SHUFFLE and any other mode becomes
				// SEQUENTIAL, with a toast saying which.
				if (mode == ShuffleMode.SEQUENTIAL)
				{
					mode = ShuffleMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				}
				else
				{
					mode = ShuffleMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
				setShuffleMode(mode, message);
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				// Cycles from the stored mode, not the playlist's: OFF, then ONE_TRACK, then
				// ALL_TRACKS, then OFF again, so with nothing stored the first tap gives
				// ONE_TRACK. valueOf throws if the stored name is not a RepeatMode constant.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode)
				{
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
	 * Runs the context action chosen for a row. The group id selects the action, and the item id,
	 * which onCreateContextMenu set to the row position, plus listOffset gives the playlist index.
	 * Items with id -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;

		Intent shareIntent = null;
		// Read once, so every case works against the same cache service reference.
		AudioCacheService cacheService = audioCacheService; 

		int itemId = item.getItemId();
		if (itemId != -1)
		{
			int trackIndex = itemId + listOffset;
			switch (item.getGroupId())
			{	
				case MENU_SHOW_TRACK_INFO_ID:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null)
						{
							if (audioItem.getTrackType().isLiveStream())
							{
								trackInfoItem = audioItem;
								// Only records the item here; onPrepareDialog starts the lookup
								// when the progress dialog is shown.
								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
							else
							{
								trackInfoItem = audioItem;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
						}
					}
					break;

				case MENU_RINGTONE_BASE_ID:
					if (ringtoneMenuEnabled)
					{
						setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				case MENU_NOTIFICATION_BASE_ID:
					if (notificationMenuEnabled)
					{
						setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				case MENU_ALARM_BASE_ID:
					if (alarmMenuEnabled)
					{
						setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
					
				case MENU_SHARE_BASE_ID:
					if (shareMenuEnabled)
					{
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null)
							{
								String shareText = formatTrackDescription(audioItem);
								// Falls back to text naming the app when the description is empty.
								if (shareText.length() == 0)
								{
									shareText = getString(R.string.listening_to, UiHelper.getAppName(this, themeId)); 
								}
								shareIntent = new Intent(Intent.ACTION_SEND); 
								shareIntent.setType("text/plain"); 
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								Toast.makeText(Podcast3939.this, R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(Podcast3939.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
					
				case MENU_CACHE_AND_STREAM_ID:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackIndex);
						// Only downloadable tracks that are not live streams are cached.
						if ((audioItem != null) && 
							audioItem.isDownloadable() &&
							(!audioItem.getTrackType().isLiveStream()))
						{
							// A bound cache service is called directly. Otherwise the request goes
							// out as a DOWNLOAD intent whose AUTOPLAY extra matches the
							// playWhenCached argument; the cache receiver reads that extra to
							// start playback once the file is ready.
							if (cacheService != null)
							{
								cacheService.download(audioItem.getUri(), false, /* playWhenCached */ true);
							}
							else
							{
								Intent cacheService2 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
								cacheService2.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
								cacheService2.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
								startService(cacheService2);
							}
						}
					}
					break;
					
				case MENU_CACHE_ID:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackIndex);
						if ((audioItem != null) && 
							audioItem.isDownloadable() &&
							(!audioItem.getTrackType().isLiveStream()))
						{
							if (cacheService != null)
							{
								cacheService.download(audioItem.getUri(), false, /* playWhenCached */ false);
							}
							else
							{
								Intent cacheService2 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
								cacheService2.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
								cacheService2.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
								startService(cacheService2);
							}
						}
					}
					break;
					
				case MENU_CANCEL_CACHE_ID:
					// Cancelling needs the bound cache service; without it this choice does
					// nothing.
					if ((playlist != null) && (cacheService != null))
					{
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
					
				case MENU_STREAM_ID:
					playTrackAt(trackIndex);
					break;
					
				case MENU_DELETE_CACHED_ID:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null)
						{
							// Deletion falls back to a DELETE intent in the same way, and the
							// resulting DELETED broadcast shows a toast when the URI is in this
							// playlist.
							if (cacheService != null)
							{
								cacheService.deleteItem(audioItem.getUri());
							}
							else
							{
								Intent cacheService2 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
								cacheService2.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
								startService(cacheService2);
							}
						}
					}
					break;
					
				case MENU_PLAY_ID:
					playTrackAt(trackIndex);
					break;
					
				case MENU_PAUSE_ID:
					// Pause and stop act only when the row is the service's current track within
					// this same playlist.
					if ((audioService != null) && (playlist != null))
					{
						boolean isSelectedTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(trackIndex);
						if (isSelectedTrack)
						{
							audioService.updatePlaylist();
							audioService.setUserInitiated(true);
							Intent intent = new Intent(audioService.getPauseAction(), null, Podcast3939.this, audioService.getClass());
							startService(intent);
						}
					}
					break;
					
				case MENU_STOP_ID:
					if ((audioService != null) && (playlist != null))
					{
						boolean isSelectedTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(trackIndex);
						if (isSelectedTrack)
						{
							audioService.updatePlaylist();
							audioService.setUserInitiated(true);
							Intent intent = new Intent(audioService.getStopAction(), null, Podcast3939.this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				case MENU_REWIND_ID:
					if ((audioService != null) && (playlist != null))
					{
						boolean isSelectedTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(trackIndex);
						// foundData records whether a position was reset, which decides whether
						// the rows are redrawn. On the playing track the service seeks to 0. On
						// any other track only the stored resume position is reset, and that needs
						// the cache service.
						boolean foundData = false;
						if (isSelectedTrack)
						{
							audioService.updatePlaylist();
							audioService.setUserInitiated(true);
							audioService.seekTo(0);
							if (cacheService != null)
							{
								cacheService.putInt(playlist.getUriAt(trackIndex), 0);
							}
							foundData = true;
						}
						else
						{
							if (cacheService != null)
							{
								cacheService.putInt(playlist.getUriAt(trackIndex), 0);
								foundData = true;
							}
						}
						if (foundData)
						{
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null)
							{
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
					
				default:
					handled = super.onContextItemSelected(item);
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// themeId starts at -1 and is resolved once here.
		if (themeId == -1)
		{
			themeId = UiHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			UiHelper.setupActionBar(actionBar, false, uiHelper.getResourceId(this, "button_grid"));
			UiHelper.applyActionBarTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// The list is the only view registered, so onCreateContextMenu can cast its menu info to
		// AdapterContextMenuInfo.
		registerForContextMenu(listView);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved item or an open info dialog means track info is being restored; that later
			// makes loadPlaylist pass 0.
			restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;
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
				setStatusText(statusText);
			}
			// The deferred spinner and refresh-item flags carry over, so the rebuilt options menu
			// matches the old one.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingListRestore = false;
		// When the manager is not already loading, this screen picks the source. An expandable
		// playlist is loaded from the saved file, and any other playlist is built directly from
		// the resource arrays and shown at once. While the manager is busy, the result arrives
		// through playlistManagerReceiver instead.
		if (!Podcast3939_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3939_track_types, R.array.Podcast3939_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// The limit is 24*60*60*1000 = 86,400,000 ms, or 0 while track info is being
				// restored.
				loadPlaylist((!showingTrackInfo && !restoringTrackInfo) ? 24 * 60 * 60 * 1000L : 0L);
			}
			else
			{
				// playlist is still unset here, so getShuffleMode returns a bound service's mode,
				// or else SEQUENTIAL.
				playlist = new PlaylistExpander(this)
					.directory(AUDIO_DIR_NAME)
					.tracks(this, R.array.Podcast3939_track_files, R.array.Podcast3939_track_titles, 
						R.array.Podcast3939_track_descriptions, R.array.Podcast3939_track_types)
					.expandMode(ExpandMode.MANUAL)
					.shuffleMode(getShuffleMode())
					.repeatMode(RepeatMode.OFF)
					.episodeActivity(EPISODE_ACTIVITY_NAME)
					.build();

				updateListAdapter(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// On a fresh start the expandable flag is recomputed; after recreation the value
				// restored from the bundle stands.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3939_track_types, R.array.Podcast3939_track_files);
			}
			// An expansion already in flight gets its spinner back.
			if (Podcast3939_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout l = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, l);

		ThemeApplier.apply(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			// Records the rotation the display reports when the activity is created.
			displayRotation = display.getRotation();
		}
	}

	// Context menu setup
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Row position plus listOffset gives the playlist index; the menu is built only for a
		// valid index.
		int position = info.position;
		int trackIndex = position + listOffset;
		if ((playlist != null) && (playlist.isValidIndex(trackIndex)))
		{
			AudioItem trackToPlay = playlist.getItem(trackIndex);
			if (trackToPlay != null)
			{
				menu.setHeaderTitle(trackToPlay.getTitle());
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Play and cache entries need the bound cache service; without it only share and track
			// info can appear.
			if (audioCacheService != null)
			{
				// This branch covers a remote, downloadable track that is not yet ready in the
				// cache. The else branch covers local, non-downloadable or already cached tracks.
				if ((trackToPlay != null) && 
					trackToPlay.isDownloadable() && 
					(!trackToPlay.isLocalFile()) &&
					(!audioCacheService.isReady(trackToPlay.getUri())))
				{
					if (downloadMenuEnabled)
					{
						boolean enableCacheOption = false;
						if (audioCacheService != null)
						{
							CacheStatus cacheStatus = audioCacheService.getState(trackToPlay.getUri());
							// Download entries are offered unless the track is queued,
							// downloading, downloaded or playing, and download-and-play is also
							// hidden while the track streams.
							enableCacheOption = (cacheStatus != CacheStatus.QUEUED) &&
								(cacheStatus != CacheStatus.DOWNLOADING) &&
								(cacheStatus != CacheStatus.DOWNLOADED) &&
								(cacheStatus != CacheStatus.PLAYING);
						}
						if (enableCacheOption)
						{
							if (audioCacheService.getState(trackToPlay.getUri()) != CacheStatus.STREAMING)
							{
								menu.add(MENU_CACHE_AND_STREAM_ID, info.position, 0, 
									R.string.audio_context_menu_download_and_play);
							}
							menu.add(MENU_CACHE_ID, info.position, 0, 
								R.string.audio_context_menu_download);
						}
					}
					
					boolean enableCancelOption = (audioCacheService != null) ? 
						(audioCacheService.getState(trackToPlay.getUri()) == CacheStatus.DOWNLOADING) : false;
					if (enableCancelOption)
					{
						menu.add(MENU_CANCEL_CACHE_ID, info.position, 0, 
							R.string.audio_context_menu_cancel_download);
					}
	
					boolean enableStreamOption = false;
					if (audioCacheService != null)
					{
						CacheStatus cacheStatus = audioCacheService.getState(trackToPlay.getUri());
						// Stream appears unless the track is streaming, downloading, downloaded or
						// playing.
						enableStreamOption = (cacheStatus != CacheStatus.STREAMING) &&
							(cacheStatus != CacheStatus.DOWNLOADING) &&
							(cacheStatus != CacheStatus.DOWNLOADED) &&
							(cacheStatus != CacheStatus.PLAYING);
					}
					if (enableStreamOption)
					{
						menu.add(MENU_STREAM_ID, info.position, 0, 
							R.string.audio_context_menu_stream);
					}
	
					// isSelectedTrack means the service holds this playlist and this row is its
					// current track; playlist is non-null here because of the outer check.
					boolean isSelectedTrack = (audioService != null) && 
						playlist.isSamePlaylist(audioService.getPlaylist()) && 
						playlist.isCurrentIndex(trackIndex);
					
					if (isSelectedTrack && audioService.isPlaying())
					{
						menu.add(MENU_PAUSE_ID, info.position, 0, 
							R.string.audio_context_menu_pause);
					}
					if (isSelectedTrack && (audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(MENU_STOP_ID, info.position, 0, 
							R.string.audio_context_menu_stop);
						// Rewind needs a service playback position past 0.
						if ((audioService != null) && (audioService.getPosition() > 0))
						{
							menu.add(MENU_REWIND_ID, info.position, 0, 
								R.string.audio_context_menu_rewind);
						}
					}
					else
					{
						// For other rows, rewind appears when the cache service holds a stored
						// position above 0 for the URI.
						int track = audioCacheService.getInt(trackToPlay.getUri());
						if (track > 0)
						{
							menu.add(MENU_REWIND_ID, info.position, 0, 
								R.string.audio_context_menu_rewind);
						}
					}
				}
				else
				{
					boolean isSelectedTrack = (audioService != null) && 
						playlist.isSamePlaylist(audioService.getPlaylist()) && 
						playlist.isCurrentIndex(trackIndex);
					// This branch takes the state from the playlist, which updateServicePlaylist
					// keeps in step with the service.
					PlayerState state = playlist.getPlayerState();
	
					// Play is offered on every row except the current track while it is playing.
					if ((!isSelectedTrack) ||
						(state != PlayerState.Playing))
					{
						menu.add(MENU_PLAY_ID, info.position, 0, 
							R.string.audio_context_menu_play);
					}
					if (isSelectedTrack)
					{
						if ((state == PlayerState.Playing) ||
							(state == PlayerState.Preparing))
						{
							menu.add(MENU_PAUSE_ID, info.position, 0, 
								R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) 
						{
							menu.add(MENU_STOP_ID, info.position, 0, 
								R.string.audio_context_menu_stop);
						}
						if ((audioService != null) && (audioService.getPosition() > 0))
						{
							menu.add(MENU_REWIND_ID, info.position, 0, 
								R.string.audio_context_menu_rewind);
						}
					}
					else
					{
						int track = audioCacheService.getInt(trackToPlay.getUri());
						if (track > 0)
						{
							menu.add(MENU_REWIND_ID, info.position, 0, 
								R.string.audio_context_menu_rewind);
						}
					}
					
					// Delete appears only when the cache reports the file ready.
					if ((trackToPlay != null) && audioCacheService.isReady(trackToPlay.getUri()))
					{
						int menuId = MENU_DELETE_CACHED_ID;
						menu.add(menuId, info.position, 0, 
							R.string.audio_context_menu_delete);
					}
				}
			}
			
			// Share and track info are added together under the same flag.
			if (shareMenuEnabled)
			{
				int menuId = MENU_SHARE_BASE_ID;
				menu.add(menuId, info.position, 0, 
					R.string.audio_context_menu_share);
				menu.add(MENU_SHOW_TRACK_INFO_ID, info.position, 0,
					R.string.audio_context_menu_track_info);
			}
		}
	}
	
	/**
	 * Superclass method override, used to create dialogs for this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case DIALOG_ABOUT_ID:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
				
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = (new AlertDialog.Builder(this))
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
					.setOnCancelListener(new DialogCancelListener5(this))
					.create();
				break;
				
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog is handled by DownloadCancelListener.
				progressDialog.setOnCancelListener(new DownloadCancelListener(this));
				break;
				
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		int resId = R.menu.podcast_list_options_menu;
		menuInflater.inflate(resId, menu);

		if (shareProviderEnabled)
		{
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)menuItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once, when the menu is created.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share); 
		}
		
		UiHelper.addMenuItems(menuInflater, menu, true);

		// With the refresh item kept, a spinner requested before the menu existed is shown now.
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

	@Override
	protected void onDestroy() 
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		final AudioService audioService = this.audioService;
		if (trackInfoTask != null)
		{
			// The running info lookup is cancelled, and the references to it, its item and the
			// service are dropped.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Opens the episode screen for the tapped row. Only the index travels in the intent, so
		// the playlist is published to the manager first. The launch goes through the ad manager,
		// which is handed a task that starts it.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0)
		{
			Intent selectionIntent = new Intent(this, Podcast3939_Episode.class);
			selectionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			selectionIntent.putExtra("TRACK_INDEX", trackIndex);
			Podcast3939_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.showInterstitialAd(this, new StartActivityTask(Podcast3939.this, selectionIntent));
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;

		switch (item.getItemId()) 
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, Podcast3939.this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
				
			case R.id.preferences:
				startActivity(new Intent(Podcast3939.this, PodcastPreferences.class));
				handled = true;
				break;

			case R.id.refresh:
				// The list position is saved before expanding, so the refreshed list reopens at
				// the same row.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
				
			case R.id.shuffle_mode_on:
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				handled = true;
				break;
				
			case R.id.shuffle_mode_off:
				shuffleMode = ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				handled = true;
				break;
				
			// Repeat items count as handled only when a playlist exists; otherwise they fall
			// through to UiHelper and the superclass.
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
				
			case R.id.goto_current_track:
				if ((playlist != null) && (audioService != null))
				{
					boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
		
					// The same test onPrepareOptionsMenu uses to decide whether this item is
					// visible.
					if (playingPlaylist && (currentIndex != -1))
					{
						Intent selectionIntent = new Intent(this, Podcast3939_Episode.class);
						selectionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						selectionIntent.putExtra("TRACK_INDEX", currentIndex);
						Podcast3939_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(selectionIntent);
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
				break;
		}

		if (!handled)
		{
			// Items not matched above go to UiHelper first, then to the superclass.
			handled = UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	protected void onPause() 
	{
		AdManager.onActivityPaused(this);
		super.onPause();

		// Saved on every pause, so updateListAdapter can restore the row after the screen returns.
		saveListPosition();

		// Cleared here so it stays true only between onRetainNonConfigurationInstance and the next
		// pause.
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			case DIALOG_TRACK_INFO:
				// Each optional field shows its heading, divider and text only when non-empty, and
				// hides all three otherwise; the title always shows, falling back to a no-title
				// text.
				if (showingTrackInfo && (trackInfoView != null))
				{
					TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null)
					{
						if ((trackInfoTitle != null) &&
							(trackInfoTitle.length() > 0))
						{
							titleTextView.setText(trackInfoTitle);
						}
						else
						{
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && 
						(trackInfoArtist.length() > 0))
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(LinearLayout.VISIBLE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(LinearLayout.VISIBLE);
						}
						if (artistTextView != null)
						{
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(TextView.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(LinearLayout.GONE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(LinearLayout.GONE);
						}
						if (artistTextView != null)
						{
							artistTextView.setVisibility(TextView.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && 
						(trackInfoAlbum.length() > 0))
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(LinearLayout.VISIBLE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(LinearLayout.VISIBLE);
						}
						if (albumTextView != null)
						{
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(TextView.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(LinearLayout.GONE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(LinearLayout.GONE);
						}
						if (albumTextView != null)
						{
							albumTextView.setVisibility(TextView.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && 
						(trackInfoYear.length() > 0))
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(LinearLayout.VISIBLE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(LinearLayout.VISIBLE);
						}
						if (yearTextView != null)
						{
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(TextView.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(LinearLayout.GONE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(LinearLayout.GONE);
						}
						if (yearTextView != null)
						{
							yearTextView.setVisibility(TextView.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && 
						(trackInfoShoutcast.length() > 0))
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(LinearLayout.VISIBLE);
						}
						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(LinearLayout.VISIBLE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(TextView.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(LinearLayout.GONE);
						}
						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(LinearLayout.GONE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setVisibility(TextView.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && 
						(trackInfoDescription.length() > 0))
					{
						if (descriptionHeading != null)
						{
							descriptionHeading.setVisibility(LinearLayout.VISIBLE);
						}
						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(LinearLayout.VISIBLE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(TextView.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posted, so it runs after the view has laid out the new text.
								scrollView.post(
									new ScrollToPositionRunnable6(this, scrollView));
							}
						}
					}
					else
					{
						if (descriptionHeading != null)
						{
							descriptionHeading.setVisibility(LinearLayout.GONE);
						}
						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(LinearLayout.GONE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setVisibility(TextView.GONE);
						}
					}
				}
				break;
				
			case DIALOG_GETTING_TRACK_INFO:
				// Chooses the lookup by source: live streams by URI, packaged assets through a
				// file descriptor, and anything else through FileLoadTask on the URI.
				final AudioItem audioItem = trackInfoItem;
				if (audioItem != null)
				{
					if (audioItem.getTrackType().isLiveStream())
					{
						trackInfoItem = audioItem;
						MetadataDialogCallback callback = new MetadataDialogCallback(this, audioItem);
						LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
					else
					{
						trackInfoItem = audioItem;
						StreamInfoCallback5 callback = new StreamInfoCallback5(this, audioItem);
						if (audioItem.isAsset())
						{
							MetadataTask task = new MetadataTask(callback);
							trackInfoTask = task;
							try
							{
								String trackName = audioItem.getUri();
								String folderName = (playlist != null) ? playlist.getFolder() : null;
								// Asset paths get the playlist folder as a prefix; folder f with
								// URI a.mp3 opens f/a.mp3.
								if ((folderName != null) && !"".equals(folderName))
								{
									trackName = folderName + "/" + trackName;
								}
								AssetFileDescriptor afd = getAssets().openFd(trackName);
								task.execute(afd);
							}
							catch (IOException e)
							{
								// On failure the task and item are cleared, and the cleanup is
								// posted to run after this call returns.
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (mainHandler != null)
								{
									mainHandler.post(new ClearTrackInfoRunnable(this, audioItem));
								}
							}
						}
						else
						{
							FileLoadTask task = new FileLoadTask(callback);
							trackInfoTask = task;
							task.execute(audioItem.getUri());
						}
					}
				}
				else
				{
					// With no item, the failure notice is posted instead of being run during
					// dialog preparation.
					if (mainHandler != null)
					{
						mainHandler.post(new UnableToGetTrackInfoRunnable(this));
					}
				}
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem trackItem = menu.findItem(R.id.goto_current_track);
		if (trackItem != null)
		{
			// Go-to-current-track is shown only while the service plays this playlist and the
			// playlist has a current index.
			if ((playlist != null) && (audioService != null))
			{
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				trackItem.setVisible(playingPlaylist && (currentIndex != -1));
			}
			else
			{
				trackItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();

		// On return from the background, an expandable playlist is refreshed. A last status of
		// EXPANDED triggers a new expansion, and SAVED triggers a reload with the one-day limit;
		// other statuses leave the list as it is.
		if (playlistExpandable)
		{
			AdManager.isAdsEnabled();
			PlaylistStatus results = Podcast3939_PlaylistManager.getStatus(this);
			if (results == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (results == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Stored rather than applied; onResume applies it to the list.
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		if (savedListState != null)
		{
		    getListView().onRestoreInstanceState(savedListState);
		    savedListState = null;
		}
		
	    AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the info dialog is showing; otherwise none is
		// saved and onCreate falls back to 0.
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

		// The deferred spinner flag is saved under the key StartProgressWhenActionReady, which
		// onCreate reads back.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();

		AdManager.onActivityStarted(this);

		UiHelper.updateActionBar(getSupportActionBar(), themeId);

		// The default play mode is read again every time the screen starts.
		streamMode = PodcastPreferences.getDefaultPlayMode(this);

		startAudioService();

		// The cache bind is guarded like the audio bind, so two starts without a stop bind only
		// once.
		if (!audioCacheBound && !audioCacheBindPending)
		{
			audioCacheBindPending = true;
			bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null, and onStop unregisters and
		// nulls it; broadcasts sent while the screen is stopped are not received.
		if (audioCacheReceiver == null)
		{
			IntentFilter filter = 
				new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");							
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");							
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");							
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");							
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");							
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");							
			// Each filter adds CATEGORY_DEFAULT, so a broadcast matches only if it carries no
			// category or only that one.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			audioCacheReceiver = new Podcast3939$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
			{
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter filter = 
				new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");							
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");							
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");							
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");							
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			audioServiceReceiver = new Podcast3939$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = 
				new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");							
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			ringtoneReceiver = new Podcast3939$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = 
				new IntentFilter("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");							
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.PLAYLIST_SAVED");							
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.PLAYLIST_EXPANDED");							
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.ERROR");							
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			playlistManagerReceiver = new Podcast3939$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	@Override
	protected void onStop() 
	{
		super.onStop();

		// An expandable playlist is saved on every stop unless a save is already running.
		if (playlistExpandable)
		{
			if (!Podcast3939_PlaylistManager.isSaving(this))
			{
				savePlaylist();
			}
		}

		if (cacheLoadTask != null)
		{
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Unbinding resets both flags, so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null)
		{
			// The adapter drops its cache reference before the cache service is unbound.
			adapter.setAudioCache((AudioCache)null);
		}
		
		if (audioCacheBound)
		{
			unbindService(cacheServiceConnection);
			audioCacheBound = false;
			audioCacheBindPending = false;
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

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so they are looked up again; clearing progressSeekBar also
		// stops position updates from the audio receiver.
		trackTitleView = null;
		progressSeekBar = null;
		// Also clears any deferred spinner request.
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() 
	{
		final AudioService audioService = this.audioService;
	}

	/**
	 * Used for every audio service bind and for the unbind in onStop.
	 */
	private ServiceConnection serviceConnection = 
		new PlayerServiceConnection2(this);

	/**
	 * Used for the cache service bind in onStart and for its unbind in onStop.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection12(this);
	
	private ProgressTicker mediaCacheHelper = new ProgressTicker(new TitleBlinkRunnable(this));

	Runnable pendingRunnable = new PlaybackProgressRunnable2(this);

	//  Static accessors the helper classes call.
	static String formatTime(int position) {
		return TimeFormatter.formatTime(position);
	}

	static boolean isDebugEnabled() {
		return false;
	}

	static boolean isDownloadMenuEnabled() {
		return downloadMenuEnabled;
	}

	static void clearTrackInfoItem(Podcast3939 podcast) {
		podcast.trackInfoItem = null;
	}

	static void resetTrackInfoScroll(Podcast3939 podcast) {
		podcast.trackInfoScrollY = 0;
	}

	static void clearTrackInfoTask(Podcast3939 podcast) {
		podcast.trackInfoTask = null;
	}

	static void setCurrentTimeText(Podcast3939 podcast, String time) {
		if (podcast.currentTimeView == null)
			podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
		// The label is found once and cached on the activity; a missing view leaves the time
		// unshown.
		if (podcast.currentTimeView != null)
			podcast.currentTimeView.setText(time);
	}

	//  Rescans the cache state of the list rows; onStop cancels the task held in cacheLoadTask.
	static void startCacheScan(Podcast3939 podcast) {
		podcast.cacheLoadTask = new PlaylistCacheSyncTask(podcast);
		podcast.cacheLoadTask.execute(new Void[0]);
	}

	static void playFirstTrack(Podcast3939 podcast) {
		// Requires the list adapter to be set, because playTrackAt reads the item from it.
		podcast.playTrackAt(0);
	}

	static void clearListRestore(Podcast3939 podcast) {
		podcast.pendingListRestore = false;
	}

	static void clearCacheSource(Podcast3939 podcast) {
		podcast.adapterCallback = null;
	}
}
