/*
 * Shows a podcast playlist as a list and lets the user play, download, share and inspect its
 * tracks, mirroring two bound services: one that plays audio and one that caches files. onCreate
 * either builds the playlist straight from resource arrays or asks the playlist manager service to
 * load or expand it; in that case the result arrives later through a receiver, which installs it
 * and its adapter. onStart binds both services and registers four receivers, and onStop saves the
 * playlist, unbinds the services and unregisters the receivers, so updates from the services only
 * arrive between those calls. Playback requests go to the audio service as intents, with each list
 * position shifted by playlistOffset to get a playlist index.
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

public class Podcast3928 extends SherlockListActivity implements View.OnClickListener
	{
	//  Objects provided by the audio service.
	AudioService audioService;

	//  Offset added to a list position to get the playlist index.
	private int playlistOffset;

	//  Current playlist.
	Playlist playlist;

	/**
	 * Set by the cache connection once it is bound. Several menu actions fall back to sending a
	 * start-service intent while it is null.
	 */
	AudioCacheService audioCacheService;
	/**
	 * audioCacheBinding prevents a second bindService while the bind started in onStart is still
	 * pending; onStop clears both flags after unbinding.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	/**
	 * Reloaded from PodcastPreferences on each onStart.
	 */
	private PlayMode preferredMode = PlayMode.STREAM;
	/**
	 * Cache refresh task; it is replaced by refreshPlaybackState and by the cache receiver, and
	 * cancelled in onStop.
	 */
	PodcastCacheRefreshTask loadTask;
	/**
	 * A single toast is reused for shuffle and repeat messages, so quick taps replace its text
	 * instead of stacking toasts.
	 */
	private Toast statusToast = null;

	//  Status and progress displays.
	private TextView trackTitleView;
	/**
	 * Package-visible so that the receivers can update them; onStop sets seekBar to null.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private ImageView albumArtView;

	//  Broadcast receivers.
	private Podcast3928$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast3928$AudioServiceReceiver audioServiceReceiver;
	private Podcast3928$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private Podcast3928$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * audioServiceBinding blocks a second bind while one is pending; onStop clears both after
	 * unbindService.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;

	//  Context menu and share options.
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean contextShareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean shareEnabled = false;

	/**
	 * Read through isDownloadMenuEnabled; it gates the download entries of the context menu.
	 */
	private static boolean downloadMenuEnabled = true;

	//  Handler for posting runnables to UI thread.
	private final Handler handler = new Handler();
	/**
	 * Runnables that take this activity and are handed its state.
	 */
	Runnable updateRunnable = new PodcastProgressUpdater(this);
	private ProgressTicker progressTicker = new ProgressTicker(new PodcastControlsBlinker(this));

	/**
	 * -1 means the value has not been fetched yet; onCreate fills it from UiHelper.getActivityId,
	 * and it then selects the action bar style and the activity name used in share text.
	 */
	int currentRingtoneSetting = -1;

	//  Track information being retrieved by background task.
	AudioItem trackInfoItem;
	/**
	 * Pending details lookup; onDestroy cancels it, and resetTrackInfo and the error path drop it.
	 */
	TrackInfoTask trackTask;
	private View trackInfoView;

	PlaylistItemListener itemListener;

	//  Refresh menu item.
	private MenuItem refreshMenuItem;
	/**
	 * Set when showRefreshProgress runs before the menu exists, so that onCreateOptionsMenu shows
	 * the spinner later; saved across recreation.
	 */
	private boolean progressWhenReady;
	/**
	 * True only for expandable playlists; it decides whether the refresh item stays in the options
	 * menu.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;

	//  Saved information regarding metadata dialog.
	boolean showingTrackInfo;
	/**
	 * Details shown by dialog 2; kept in the state bundle so that a recreated activity can show
	 * the dialog again.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	private int lastRotation = -1;
	private String statusText;

	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState and applied, then cleared,
	 * in onResume.
	 */
	private Parcelable listState;

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * When true, the next setupListAdapter with a connected service may start track 0 and then
	 * resets it to false.
	 */
	boolean playlistLoaded;

	//  Indicator for whether the activity is changing configurations.
	private boolean configChanging;

	private ServiceConnection audioServiceConnection = new PodcastAudioServiceConnection2(this);

	private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection3(this);

	private String buildNowPlayingText(AudioItem item)
		{
		String s = "";
		if (item != null)
			{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
				{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String date = item.getDate();

				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveDate = date != null && date.length() > 0;
				s = title;
				if (haveAlbum || haveArtist || haveDate)
					{
					// Album comes first, then artist, then date, joined by ", "; each one appears
					// only when it is non-empty.
					String detail = title + " (";
					if (haveAlbum)
						{
						detail += album;
						if (haveArtist)
							detail += ", " + artist;
						// The date is parsed by DateParser and shown as a date only, with
						// abbreviated month and weekday names.
						if (haveDate)
							detail += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					else if (haveArtist)
						{
						detail += artist;
						if (haveDate)
							detail += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					else if (haveDate)
						{
						detail += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					detail += ")";
					s = detail;
					}
				// s holds at least the title here, so the file name always follows after one
				// space.
				if (s.length() > 0)
					s += " ";
				s += item.getFileName();
				}
			else
				{
				String f = item.getFileName();
				if (f != null && f.length() > 0)
					s = item.getFileName();
				}
			}

		s = getString(R.string.listening_to, s);
		return s;
		}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
		{
		super.onActivityResult(requestCode, resultCode, data);
		}

	@Override
	public void onBackPressed()
		{
		// The ad manager is told first, then normal back handling finishes or pops the activity.
		AdManager.onBackPressed(this);
		super.onBackPressed();
		}
	@Override
	public void onClick(final View v)
		{
		if (v != null)
			{
			final int id = v.getId();

			if (id == R.id.play)
				{
				// Play hands this playlist to the service first, then asks it to start at the
				// playlist's current index, or at 0 when there is no playlist.
				if (audioService != null)
					{
					audioService.setPlaylist(playlist);
					audioService.updateState();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
				// When the service holds this playlist the service skips the track. Otherwise only
				// the playlist's current index moves and the rows redraw to show the new
				// selection; no audio starts.
				if (isCurrentPlaylistPlaying())
					{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
					}
				else if (playlist != null)
					{
					playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					}
				else
					{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			else if (id == R.id.next)
				{
				if (isCurrentPlaylistPlaying())
					{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
					}
				else if (playlist != null)
					{
					// MANUAL tells the playlist that the user asked for the move, as opposed to
					// advancing on its own.
					playlist.moveToNext(AdvanceMode.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					}
				else
					{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			else if (id == R.id.indicator_shuffle_box)
				{
				// Toggles between the two shuffle modes; setShuffleMode updates both the service
				// and the playlist and shows the toast.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
					{
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
				else
					{
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
				}
			else if (id == R.id.indicator_repeat_box)
				{
				// Each tap steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
				// mode setRepeatMode last saved, or the mode retrieveRepeatMode returns if none.
				SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
				// This reads the same preferences file and key that setRepeatMode writes. valueOf
				// throws IllegalArgumentException if the stored text is not a RepeatMode name.
				RepeatMode mode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", retrieveRepeatMode().name()));
				switch (mode)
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
	 * Each context item carries the list position as its item id and the action as its group id,
	 * both set in onCreateContextMenu. The position plus playlistOffset gives the playlist index
	 * used by every action.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
		{
		boolean processed = false;
		int index = item.getItemId();
		// An id of -1 skips all actions and goes straight to the superclass.
		if (index != -1)
			{
			index += playlistOffset;

			final int groupId = item.getGroupId();
			switch (groupId)
				{
				// Groups 1 to 3 request the three ringtone types, each gated by its own flag;
				// setAsRingtone checks storage, item and phone support.
				case 1:
					if (ringtoneEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (notificationSoundEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if (alarmSoundEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
				// Share sends plain text built from the chosen item, not from whatever is
				// currently playing.
				case 4:
					if (contextShareEnabled)
						{
						Intent shareIntent = null;
						if (playlist != null)
							{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
								{
								String s = buildNowPlayingText(audioItem);
								if (s.length() == 0)
									{
									s = getString(R.string.listening_to,  UiHelper.getActivityName(this, currentRingtoneSetting));
									}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, s);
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
						if (shareIntent != null)
							startActivity(shareIntent);
						}
					break;
				// Stores the item and opens progress dialog 3; onPrepareDialog then starts the
				// lookup for trackInfoItem.
				case 6:
					if (playlist != null)
						{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
							{
							audioItem.getPlayMode().isLiveStream();
							trackInfoItem = audioItem;
							showDialog(3);
							}
						}
					break;
				// Group 11 is download and play, group 12 is download only. With the cache service
				// bound, the two calls differ only in their last argument; without it, a DOWNLOAD
				// intent carries AUTOPLAY, which the cache receiver reads when the download is
				// done.
				case 11:
					if (playlist != null)
						{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getPlayMode().isLiveStream())
							{
							if (audioCacheService != null)
								{
								audioCacheService.download(audioItem.getFileName(), false, true);
								}
							else
								{
								final Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getFileName());
								i.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
								startService(i);
								}
							}
						}
					break;
				case 12:
					if (playlist != null)
						{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getPlayMode().isLiveStream())
							{
							if (audioCacheService != null)
								{
								audioCacheService.download(audioItem.getFileName(), false, false);
								}
							else
								{
								final Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getFileName());
								i.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
								startService(i);
								}
							}
						}
					break;
				// Cancel needs the bound service; without one the item is still counted as
				// handled.
				case 13:
					if (playlist != null && audioCacheService != null)
						{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getFileName());
						}
					break;
				// Groups 14 (stream) and 15 (play) both go through playTrack; whether the file is
				// streamed depends on the cache state there.
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				// Pause and stop act only when the service holds this playlist and the chosen row
				// is its current track; otherwise the tap does nothing.
				case 16:
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()))
						{
						if (playlist.isCurrentIndex(index))
							{
							audioService.updateState();
							audioService.setActive(true);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass()); 
							startService(intent);
							}
						}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()))
						{
						if (playlist.isCurrentIndex(index))
							{
							audioService.updateState();
							audioService.setActive(true);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass()); 
							startService(intent);
							}
						}
					break;
				// Rewind sets the position stored for the file in the cache service to 0;
				// playTrack later sends that value as SEEK_TO. If the row is the track the service
				// is on, the service also seeks to 0 at once.
				case 18:
					if (audioService != null && playlist != null)
						{
						boolean status = false;
						boolean canControl = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (canControl)
							{
							audioService.updateState();
							audioService.setActive(true);
							audioService.seekTo(0);
							if (audioCacheService != null)
								{
								audioCacheService.putInt(playlist.getFileName(index), 0);
								}
							status = true;
							}
						else if (audioCacheService != null)
							{
							audioCacheService.putInt(playlist.getFileName(index), 0);
							status = true;
							}
						// The rows redraw only when a stored position was reset.
						if (status)
							{
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
							}
						}
					break;
				// Deletes the cached copy, directly through the bound service or through a DELETE
				// intent; the cache receiver toasts when the DELETED broadcast arrives.
				case 19:
					if (playlist != null)
						{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
							{
							if (audioCacheService != null)
								{
								audioCacheService.deleteItem(audioItem.getFileName());
								}
							else
								{
								final Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getFileName());
								startService(i);
								}
							}
						}
					break;
				default:
					// Unknown groups return the superclass result right away, bypassing the
					// processed flag.
					return super.onContextItemSelected(item);
				}
			processed = true;
			}
		// Reached only for an item id of -1.
		if (!processed)
			processed = super.onContextItemSelected(item);

		return processed;
		}

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Only the first creation looks the value up; -1 is the unset marker.
		if (currentRingtoneSetting == -1)
			currentRingtoneSetting = UiHelper.getActivityId(this);

		ActionBar ab = getSupportActionBar();
		if (ab != null)
			{
			UiHelper.setupActionBar(ab, false, themeHelper.lookup(this, "button_grid"));
			UiHelper.applyActionBarStyle(this, ab, currentRingtoneSetting);
			}

		final ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View v2 = findViewById(R.id.background_frosting);
		if (v2 != null)
			v2.setBackgroundColor(0x7F333333);

		//  Recreate class members from state bundle.
		boolean gettingTrack = false;
		if (savedInstanceState != null)
			{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// gettingTrack is true when a details lookup was under way or the dialog was open; it
			// makes the load below accept a saved playlist of any age.
			gettingTrack = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restores the last title or error text shown before recreation.
			if (statusText != null)
				setTrackTitle(statusText);
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			}

		playlistLoaded = false;

		// If the manager service is already loading or expanding, no new request is sent; the
		// receiver gets the playlist from its broadcast.
		boolean expansionOrSaveInProgress = Podcast3928_PlaylistManager.isLoadingOrExpanding(this);

		if (!expansionOrSaveInProgress)
			{
			// Expandable playlists are loaded through the manager service in the background; all
			// others are built here at once from the resource arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3928_track_types, R.array.Podcast3928_track_files);
			if (playlistExpandable)
				{
				needRefreshAction = true;
				// Sent as MAX_AGE_MILLISECS: 0 while the details dialog is involved, otherwise
				// 86400000 ms, which is one day.
				long maxAge = showingTrackInfo || gettingTrack ? 0L : 86400000L;
				loadPlaylist(maxAge);
				}
			else
				{
				playlist = new PlaylistBuilder(this)
						.setName("Podcast3928/podcast_playlist_245542_236075_3928")
						.setResources(this, R.array.Podcast3928_track_files, R.array.Podcast3928_track_titles, R.array.Podcast3928_track_descriptions, R.array.Podcast3928_track_types)
						.setSortMode(SortMode.MANUAL)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(retrieveRepeatMode())
						.setDetailActivityClass(Podcast3928_Episode.class.getName())
						.build();
				// Only the synchronous path sets the adapter here; the loaded path waits for the
				// PLAYLIST_LOADED broadcast.
				setupListAdapter(listView);
				}
			}
		else
			{
			// After recreation the flags restored from the bundle are kept; only a fresh start
			// computes them again.
			if (savedInstanceState == null)
				{
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3928_track_types, R.array.Podcast3928_track_files);
				needRefreshAction = playlistExpandable;
				}

			// The spinner is shown only while expanding; if the menu is not built yet,
			// showRefreshProgress defers it through progressWhenReady.
			if (Podcast3928_PlaylistManager.isExpanding(this))
				showRefreshProgress();
			}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout adParentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, adParentLayout);

		ThemeApplier.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			{
			// Recorded for comparison on later rotations.
			lastRotation = display.getRotation();
			}
		}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
		{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Menus registered on the list view always get AdapterContextMenuInfo, so this cast holds.
		final AdapterView.AdapterContextMenuInfo info  = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int itemIndex = info.position;
		final int index = playlistOffset + itemIndex;
		if (playlist != null && playlist.isValidIndex(index))
			{
			AudioItem item = playlist.getItem(index);
			if (item != null)
				menu.setHeaderTitle(item.getTitle());
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Download, stream, transport and delete entries are offered only while the cache
			// service is bound; share and info follow whatever the cache state.
			if (audioCacheService != null)
				{
				// First branch: a remote downloadable file that is not ready in the cache. The
				// else branch covers local or already cached items and uses the playlist's player
				// state.
				if (item != null && item.isDownloadable() && !item.isLocal() && !audioCacheService.isReady(item.getFileName()))
					{
					if (downloadMenuEnabled)
						{
						String fileName = item.getFileName();
						boolean showMenu = false;
						if (audioCacheService != null)
							{
							CacheStatus status = audioCacheService.getState(fileName);
							// Download entries are hidden while the file is queued, downloading,
							// downloaded or playing; "download and play" is also hidden while
							// streaming.
							showMenu = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
							}

						if (showMenu)
							{
							if (audioCacheService.getState(item.getFileName()) != CacheStatus.STREAMING)
								menu.add(11, info.position, Menu.NONE, R.string.audio_context_menu_download_and_play);
							menu.add(12, info.position, Menu.NONE, R.string.audio_context_menu_download);
							}
						}

					String fileName = item.getFileName();
					boolean showCancel = false;
					if (audioCacheService != null && audioCacheService.getState(fileName) == CacheStatus.DOWNLOADING)
						showCancel = true;
					if (showCancel)
						menu.add(13, info.position, Menu.NONE, R.string.audio_context_menu_cancel_download);

					String fileName2 = item.getFileName();
					boolean showMenu2 = false;
					if (audioCacheService != null)
						{
						CacheStatus status = audioCacheService.getState(fileName2);
						// Stream is offered unless the file is already streaming, downloading,
						// downloaded or playing.
						if (status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING)
							showMenu2 = false;
						else
							showMenu2 = true;
						}

					if (showMenu2)
						menu.add(14, info.position, Menu.NONE, R.string.audio_context_menu_stream);

					// Transport entries need the service to hold this playlist and the row to be
					// its current track.
					boolean canControl = audioService != null && playlist.isSameAs(audioService.getPlaylist());
					if (canControl)
						canControl = playlist.isCurrentIndex(index);

					if (canControl && audioService.isPlaying())
						menu.add(16, info.position, Menu.NONE, R.string.audio_context_menu_pause);
					// Rewind appears when the service position is past 0. When stop is not
					// offered, it appears if the cache holds a saved position above 0.
					if (canControl && (audioService.isPlaying() || audioService.isPaused()))
						{
						menu.add(17, info.position, Menu.NONE, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					else
						{
						int position = audioCacheService.getInt(item.getFileName());
						if (position > 0)
							menu.add(18, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}
				else
					{
					boolean canControl = audioService != null && playlist.isSameAs(audioService.getPlaylist());
					if (canControl)
						canControl = playlist.isCurrentIndex(index);

					// Play shows unless this row is the one playing; pause shows while playing or
					// preparing; stop shows unless stopped.
					PlayerState playerState = playlist.getPlayerState();
					if (!canControl || (playerState != PlayerState.Playing))
						menu.add(15, info.position, Menu.NONE, R.string.audio_context_menu_play);
					if (canControl)
						{
						if ((playerState == PlayerState.Playing) || (playerState == PlayerState.Preparing))
							menu.add(16, info.position, Menu.NONE, R.string.audio_context_menu_pause);
						if (playerState != PlayerState.Stopped)
							menu.add(17, info.position, Menu.NONE, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					else
						{
						int position = audioCacheService.getInt(item.getFileName());
						if (position > 0)
							menu.add(18, info.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					// Only files ready in the cache can be deleted.
					if (item  != null && audioCacheService.isReady(item.getFileName()))
						menu.add(19, info.position, Menu.NONE, R.string.audio_context_menu_delete);
					}
				}

			// Share (group 4) and track info (group 6) share one flag.
			if (contextShareEnabled)
				{
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
				menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
				}
			}
		}

	@Override
	protected Dialog onCreateDialog(final int id)
		{
		Dialog dialog;
		// Ids: 0 is the about box, 2 shows the details, 3 is the progress dialog that starts the
		// lookup.
		switch (id)
			{
			case 0:
				//  'About...' box
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				//  Track info dialog; populated in onPrepareDialog.
				LayoutInflater inflater = LayoutInflater.from(this);
				// trackInfoView is kept, because onPrepareDialog fills it and onSaveInstanceState
				// reads its scroll offset.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,  new PodcastDialogOkListener(this))
						.setOnCancelListener(new PodcastCancelListener(this));
				dialog = builder.create();
				break;
			case 3:
				//  Metadata requested => create progress dialog.
				final ProgressDialog progressDlg = new ProgressDialog(this);
				dialog = progressDlg;
				progressDlg.setMessage(getString(R.string.getting_track_info));
				progressDlg.setIndeterminate(true);
				progressDlg.setOnCancelListener(new PodcastTaskCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
			}
		return dialog;
		}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
		{
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.podcast_list_options_menu, menu);


		// When the share menu is off, the inflated share item is removed; otherwise its provider
		// gets the share intent as it is now.
		if (shareMenuEnabled)
			{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
				{
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				if (actionProvider != null)
					{
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
					}
				}
			}
		else
			menu.removeItem(R.id.share);

		UiHelper.addCommonMenuItems(inflater, menu, true);

		// refreshMenuItem is kept only for expandable playlists; a spinner asked for before the
		// menu existed is shown now.
		if (needRefreshAction)
			{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
				showRefreshProgress();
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

		final AudioService service = audioService;
		// cancel(true) may interrupt the running lookup; the item reference is dropped together
		// with the task.
		if (trackTask != null)
			{
			trackTask.cancel(true);
			trackTask = null;
			}
		trackInfoItem = null;

		audioService = null;

		// Clears both drawables so the view no longer holds the images.
		if (albumArtView != null)
			{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);

			albumArtView = null;
			}
		}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
		{
		// A negative index opens nothing. The manager's static current playlist is how this list
		// gets to the episode screen; the intent is wrapped in a StartActivityTask and given to
		// AdManager.showInterstitialAd.
		final int index = playlistOffset + position;
		if (index >= 0)
			{
			Intent intent = new Intent(this, Podcast3928_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast3928_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
			}
		super.onListItemClick(l, v, position, id);
		}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
		{
		boolean processed = false;
		int id = item.getItemId();
		switch (id)
			{
			case R.id.stop:
				if (audioService != null)
					{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass()); 
					startService(intent);
					}
				processed = true;
				break;
			case R.id.preferences:
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				processed = true;
				break;
			// The scroll position is saved first, so the rebuilt list can return to the same
			// place.
			case R.id.refresh:
				{
				saveListPosition();
				expandPlaylist();
				processed = true;
				break;
				}
			case R.id.share:
				{
				startActivity(buildShareIntent());
				processed = true;
				break;
				}
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				processed = true;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				processed = true;
				break;
			// The repeat entries count as handled only when a playlist exists; otherwise they fall
			// through to the common handlers.
			case R.id.repeat_mode_off:
				{
				if (playlist != null)
					{
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
					}
				break;
				}
			case R.id.repeat_mode_single:
				{
				if (playlist != null)
					{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
					}
				break;
				}
			case R.id.repeat_mode_all:
				{
				if (playlist != null)
					{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
					}
				break;
				}
			// The same test decides the item's visibility in onPrepareOptionsMenu: the service
			// holds this playlist and there is a current index.
			case R.id.goto_current_track:
				{
				boolean ok = false;
				int index = -1;
				if (playlist != null && audioService != null)
					{
					ok = playlist.isSameAs(audioService.getPlaylist());

					index = playlist.getCurrentIndex();
					}
				if (ok && index != -1)
					{
						Intent current = new Intent(this, Podcast3928_Episode.class);
						current.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						current.putExtra("TRACK_INDEX", index);
						Podcast3928_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(current);
					}
				else
					Toast.makeText(Podcast3928.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
				}
			default:
				break;
			}
		// Fallback order: this screen's items, the common items from UiHelper, then the
		// superclass.
		if (!processed)
			processed = UiHelper.handleCommonMenuItem(this, item);
		if (!processed)
			processed =  super.onOptionsItemSelected(item);
		return processed;
		}

	@Override
	protected void onPause()
		{
		AdManager.onActivityPaused(this);
		super.onPause();

		// Saves the scroll offset and player state for the next setupListAdapter.
		saveListPosition();

		configChanging = false;
		}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
		{
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled from the trackInfo fields, which the lookup callback or the restored
		// bundle provides.
		if (id == 2)
			{
			//  Populate the track info dialog from the saved metadata.
			if (showingTrackInfo && trackInfoView != null)
				{
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null)
					{
					// A missing or empty title shows the track_has_no_title text.
					String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
					if (title != null && title.length() > 0)
						tv.setText(title);
					else
						tv.setText(getString(R.string.track_has_no_title));
					}
				final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each optional field shows its heading, divider and text only when the text is
				// non-empty; otherwise all three are GONE and no blank section is left. The same
				// pattern repeats for album, year, shoutcast and description.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
					if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
					if (tv != null)
						{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null) artistLineView.setVisibility(View.GONE);
					if (tv != null)
						{
						tv.setVisibility(View.GONE);
						}
					}
				final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				final View albumLineView = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
					if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
					if (tv != null)
						{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null) albumLineView.setVisibility(View.GONE);
					if (tv != null)
						{
						tv.setVisibility(View.GONE);
						}
					}
				final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				final View yearLineView = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
					if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
					if (tv != null)
						{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null) yearLineView.setVisibility(View.GONE);
					if (tv != null)
						{
						tv.setVisibility(View.GONE);
						}
					}
				final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
					if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
					if (tv != null)
						{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
					if (tv != null)
						{
						tv.setVisibility(View.GONE);
						}
					}
				final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
					if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
					if (tv != null)
						{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						// The scroll is posted, so it runs after this preparation finishes, with
						// the ScrollView passed to PodcastScrollRunnable.
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
							sv.post(new PodcastScrollRunnable(this, sv));
						}
					}
				else
					{
					if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
					if (tv != null)
						{
						tv.setVisibility(View.GONE);
						}
					}
				}
			}
		else if (id == 3)
			{
			//  Metadata requested => fetch information.
			final AudioItem item = trackInfoItem;
			if (item != null)
				{
				// Stored files are read by MetadataTask or FileLoadTask; live streams are queried
				// by LiveStreamInfoTask. Each task keeps its reference in trackTask so onDestroy
				// can cancel it.
				if (!item.getPlayMode().isLiveStream())
					{
					trackInfoItem = item;
					PodcastDetailsCallback callback = new PodcastDetailsCallback(this, item);

					if (item.isInAssets())
						{
						MetadataTask metadataTask = new MetadataTask(callback);
						trackTask = metadataTask;
						try
							{
							String fileName = item.getFileName();
							// Asset files sit under the playlist folder when one is set, so the
							// path becomes "folder/file".
							final String folderPath = (playlist != null) ? playlist.getFolder() : null;
							if (folderPath != null && !"".equals(folderPath))
								fileName = folderPath + "/" + fileName;
							final AssetFileDescriptor afd = getAssets().openFd(fileName);
							metadataTask.execute(afd);
							}
						catch (final IOException e)
							{
							e.printStackTrace();
							trackTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new PodcastItemUpdater(this, item));
							}
						}
					else
						{
						FileLoadTask fileLoadTask = new FileLoadTask(callback);
						trackTask = fileLoadTask;
						fileLoadTask.execute(item.getFileName());
						}
					}
				else
					{
					trackInfoItem = item;
					PodcastMetadataCallback callback = new PodcastMetadataCallback(this, item);

					LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
					trackTask = task;
	
					task.execute(item.getFileName());
					}
				}
			else if (handler != null)
				handler.post(new PodcastTrackInfoError(this));
			}
		}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
		{
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null)
			{
			boolean ok = false;
			int index = -1;
			if (playlist != null && audioService != null)
				{
				ok = playlist.isSameAs(audioService.getPlaylist());
				index = playlist.getCurrentIndex();
				}

			// Visible only when the service holds this playlist and it has a current index.
			if (ok && index != -1)
				item.setVisible(true);
			else
				item.setVisible(false);
			}
		return super.onPrepareOptionsMenu(menu);
		}

	@Override
	protected void onRestart()
		{
		super.onRestart();
		// Coming back from stopped: an expanded playlist is expanded again, and a saved one is
		// reloaded if it is at most one day old.
		if (playlistExpandable)
			{
			AdManager.isAdsEnabled();
			PlaylistStatus status = Podcast3928_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				{
				expandPlaylist();
				}
			else if (status == PlaylistStatus.SAVED)
				{
				loadPlaylist(86400000L);
				}
			}
		}

	@Override
	protected void onRestoreInstanceState(final Bundle state)
		{
		//  Called after onStart().
		super.onRestoreInstanceState(state);
		// Applied in onResume, after the list exists again.
		listState = state.getParcelable("listState");
		}

	@Override
	protected void onResume()
		{
		super.onResume();
		if (listState != null)
			{
			getListView().onRestoreInstanceState(listState);
			listState = null;
			}
		AdManager.onActivityResumed(this);
		}

	@Override
	public Object onRetainNonConfigurationInstance()
		{
		// Marks a configuration change; onPause clears the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
		}

	@Override
	public void onSaveInstanceState(Bundle bundle)
		{
		super.onSaveInstanceState(bundle);

		// Kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);

		if (trackInfoItem != null)
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);

		//  Show metadata state.
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The details dialog's scroll offset is saved only while it is showing.
		if (showingTrackInfo && trackInfoView != null)
			{
			final View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null)
				{
				trackInfoScrollY = v.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);

		//  Refresh menu item state.
		bundle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

		bundle.putString("StatusText", statusText);
		}

	@Override
	protected void onStart()
		{
		super.onStart();

		AdManager.onActivityStarted(this);

		UiHelper.refreshActionBar(getSupportActionBar(), currentRingtoneSetting);

		preferredMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binds to the audio service unless a bind is already done or pending.
		startAudioService();

		// Binds the cache service once; the connection sets audioCacheService and audioCacheBound.
		if (!audioCacheBound && !audioCacheBinding)
			{
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
			}

		// Each receiver is created and registered only while its field is null, and onStop
		// unregisters it and sets the field to null, so registrations stay paired over repeated
		// start and stop cycles.
		if (audioCacheServiceReceiver == null)
			{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			// Broadcasts of these actions match only if the filter accepts CATEGORY_DEFAULT.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Podcast3928$AudioCacheServiceReceiver(this);
			if (audioCacheServiceReceiver != null)
				registerReceiver(audioCacheServiceReceiver, filter);
			}

		if (audioServiceReceiver == null)
			{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3928$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
			}

		if (setRingtoneReceiver == null)
			{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast3928$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
			}

		if (playlistManagerReceiver == null)
			{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast3928$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

	@Override
	protected void onStop()
		{
		super.onStop();

		// A save is skipped while the manager is already saving or expanding.
		if (playlistExpandable)
			{
			if (!Podcast3928_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
			}

		if (loadTask != null)
			{
			loadTask.cancel(true);
			loadTask = null;
			}

		if (audioServiceBound)
			{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			}

		// The adapter's item listener is cleared before the services are released.
		final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null)
			adapter.setItemListener((PlaylistItemListener) null);

		if (audioCacheBound)
			{
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			}

		if (audioCacheServiceReceiver != null)
			{
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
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

		// These view references are dropped and looked up again on next use.
		trackTitleView = null;
		seekBar = null;

		// Also clears progressWhenReady, so a spinner is not restored on the next menu build.
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
		}

	@Override
	protected void onUserLeaveHint()
		{
		final AudioService service = audioService;
		}

	/**
	 * True when the service holds a playlist the same as this one, whether audio is playing or
	 * not.
	 */
	final boolean isCurrentPlaylistPlaying()
		{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
		}

	//  Repeat mode is always off for this playlist.
	static RepeatMode retrieveRepeatMode()
		{
		return RepeatMode.OFF;
		}

	//  True if the cache holds a file for the given name.
	boolean isCachedFile(final String fileName)
		{
		// False with no bound cache service or an empty name; otherwise it checks that the cache
		// path for the file exists on disk.
		return audioCacheService != null && fileName != null && fileName.length() > 0 && new File(audioCacheService.getCachePath(fileName)).exists();
		}

	//  Accessors the helper classes call.
	static String formatTime(final int position)
		{
		return TimeFormatter.format(position);
		}

	void setCurrentTime(final String time)
		{
		// The label is found on first use and kept.
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
		}

	static boolean updateProgressState()
		{
		return false;
		}

	static boolean isDownloadMenuEnabled()
		{
		return downloadMenuEnabled;
		}

	void refreshPlaybackState()
		{
		// Each call starts a new refresh task and replaces the previous reference.
		loadTask = new PodcastCacheRefreshTask(this);
		if (loadTask != null)
			loadTask.execute(new Void[0]);
		}

	void restoreListPosition()
		{
		// Starts the first track through playTrack.
		playTrack(0);
		}

	void applyPendingAction()
		{
		playlistLoaded = false;
		}

	void clearCacheState()
		{
		itemListener = null;
		}

	//  The track info load is over: its task and item are dropped.
	void resetTrackInfo()
		{
		trackTask = null;
		trackInfoItem = null;
		}

	void updateTrackInfoFields()
		{
		trackInfoScrollY = 0;
		}

	//  Hands a newly loaded playlist to the audio service, carrying over the track it is on.
	void syncServicePlaylist(final Playlist newPlaylist)
		{
		// Does nothing unless both the service and the new playlist exist.
		if (audioService != null && newPlaylist != null)
			{
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null)
				{
				Playlist.debugLog();
				// When the service's list is not identical to the activity's current playlist, a
				// list that is not the same as the new one is left untouched. Otherwise the
				// service's current track is carried over to the new list.
				if (!serviceList.isIdentical(playlist))
					{
					if (!serviceList.isSameAs(newPlaylist))
						return;
					int index = serviceList.getCurrentIndex();
					// The service's index is used only if it points at the item the service is
					// really on. Otherwise that item is looked up in the new list, first as an
					// item and then by file name, giving -1 if it is missing.
					if (index == -1 || !AudioItem.isSameItem(serviceList.getItem(index), audioService.getCurrentItem()))
						{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
							{
							index = newPlaylist.indexOfItem(item);
							if (index == -1)
								index = newPlaylist.indexOfFile(item.getFileName());
							}
						else
							{
							index = -1;
							}
						}
					// An index of -1, or one out of range, leaves the new list's own current index
					// as it was.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
					}
				// The repeat mode is taken from the service whenever the service already had a
				// list.
				newPlaylist.setRepeatMode(audioService.getRepeatMode());
				}
			// Reached when the service had no list, or its list matched; the new playlist then
			// replaces it.
			audioService.setPlaylist(newPlaylist);
			audioService.updateState();
			}
		}

	private Intent buildShareIntent()
		{
		String s = "";
		// Text comes from the service's now-playing text plus the file name, else from the
		// playlist's current item, else "listening to" plus the activity name.
		if (audioService != null && audioService.hasNowPlaying())
			{
			String title = audioService.getNowPlayingText();
			// The service's no_track placeholder is not used as a title.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				s = getString(R.string.listening_to, title);
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
				{
				if (s.length() > 0)
					s += " ";
				s += item.getFileName();
				}
			}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
			{
			AudioItem item = playlist.getCurrentItem();
			s = buildNowPlayingText(item);
			}

		if (s.length() == 0)
			{
			String activity = UiHelper.getActivityName(this, currentRingtoneSetting);
			s = getString(R.string.listening_to, activity);
			}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, s);
		return intent;
		}

	private void loadPlaylist(long loadIntervalMillisecs)
		{
		// The manager loads the named playlist file if it is no older than the given age;
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED comes back to the receiver.
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.action.LOAD", null, this, Podcast3928_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3928_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", loadIntervalMillisecs);
		startService(intent);
		}

	void setupListAdapter(final ListView listView)
		{
		if (listView != null)
			{
			// The first call creates the adapter; later calls give the existing adapter the new
			// playlist and, once bound, the cache service.
			if (getListAdapter() == null)
				{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3928);
				setListAdapter(adapter);
				}
			else
				{
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					{
					adapter.setPlaylist(playlist);
					if (audioCacheService != null)
						adapter.setAudioCacheService(audioCacheService);
					}
				}

			// Restores the first visible row and its top offset that saveListPosition stored.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
				{
				int index = prefs.getInt("listIndex", 0);
				int scrollTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, scrollTop);
				}

			if (playlistLoaded && playlist != null && audioService != null)
				{
				boolean canControl = playlist.isSameAs(audioService.getPlaylist());
				// This reads as isStopped() || (isPaused() && !canControl): track 0 starts when
				// the service is stopped, or paused on another list. Paused on this list leaves
				// playback as it is.
				if (audioService.isStopped() || audioService.isPaused() && !canControl)
					playTrack(0);
				playlistLoaded = false;
				}
			}
		}

	/**
	 * The playlist's shuffle mode, else the service's, else SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode()
		{
		ShuffleMode mode = null;
		if (mode == null)
			{
			if (playlist != null)
				mode = playlist.getShuffleMode();
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = ShuffleMode.SEQUENTIAL;
			}
		return mode;
		}

	/**
	 * Applies the shuffle mode to the service and the playlist. A null message skips the toast.
	 */
	private void setShuffleMode(final ShuffleMode shuffleMode, String message)
		{
		// A null or empty message skips the toast but still applies the mode.
		if (audioService != null)
			audioService.setShuffleMode(shuffleMode);
		if (playlist != null)
			playlist.setShuffleMode(shuffleMode);

		if (message != null && message.length() > 0)
			{
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			statusToast.setText(message);
			statusToast.show();
			}
		}

	private void setRepeatMode(final RepeatMode repeatMode, String message)
		{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);

		// The same preferences file and key that the repeat indicator reads in onClick, so taps
		// cycle on from the last choice; commit writes before returning.
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
				{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
				}
			}
		if (message != null && message.length() > 0)
			{
			if (message != null && message.length() > 0)
				{
				if (statusToast == null)
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				if (statusToast != null)
					{
					statusToast.setText(message);
					statusToast.show();
					}
				}
			}
		}

	void setTrackTitle(final String title)
		{
		// The text is kept in statusText for onSaveInstanceState.
		statusText = title;

		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
		}

	final void playTrack(final int index)
		{
		// The index sets the playlist's current track and is also used as an adapter position. The
		// list adapter must already be set, or getListAdapter().getItem throws
		// NullPointerException.
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null)
			{
			audioService.setPlaylist(playlist);
			audioService.updateState();
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
			if (audioCacheService != null)
				{
				// The position stored per file (0 after a rewind) is sent as SEEK_TO when it is
				// not negative.
				int seekTo = audioCacheService.getInt(item.getFileName());
				if (seekTo >= 0)
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
				}
			startService(intent);
			// Dropped so that the next setTrackTitle looks the view up again.
			trackTitleView = null;
			// When not yet bound, the play intent also serves as the bind intent;
			// audioServiceBinding is set before binding.
			if (!audioServiceBound)
				{
				audioServiceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	final void startAudioService()
		{
		// The bound and binding flags together prevent duplicate binds from onStart, the cache
		// receiver and playTrack.
		if (!audioServiceBound && !audioServiceBinding)
			{
			audioServiceBinding = true;
			Intent i = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}

	/**
	 * Checks in order: external storage mounted, playlist present, valid item, not a live stream,
	 * and, for call ringtones only, a phone radio. Each failure shows its own toast.
	 */
	private void setAsRingtone(int index, int ringtoneType)
		{
		final String mediaState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(mediaState))
			{
			if (playlist != null)
				{
				AudioItem item = null;
				if (playlist.isValidIndex(index))
					item = playlist.getItem(index);
				if (item != null)
					{
					if (item.getPlayMode().isLiveStream())
						{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
						}
					else
						{
						// A device reporting PHONE_TYPE_NONE cannot take a call ringtone;
						// notification and alarm sounds are still allowed.
						boolean mobile = true;
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
							mobile = false;
						boolean isPhoneCall = ringtoneType == RingtoneManager.TYPE_RINGTONE;
						if (!mobile && isPhoneCall)
							{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							}
						else
							{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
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
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}

	private String getRingtoneTypeName(int ringtoneType)
		{
		String s;
		// Only the three RingtoneManager types used by the context menu are accepted; anything
		// else throws IllegalArgumentException.
		switch (ringtoneType)
			{
			case RingtoneManager.TYPE_ALARM:
				s = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				s = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				s = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		return s;
		}

	private void showRefreshProgress()
		{
		// Without a menu item yet, the request is remembered in progressWhenReady for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null)
			{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
			}
		else
			progressWhenReady = true;
		}

	final void expandPlaylist()
		{
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3928_PlaylistManager.class);

		// Builds a named playlist without resources, publishes it as the manager's current list,
		// and asks the manager to fill it from the four resource arrays and save it to the
		// playlist file. The PLAYLIST_EXPANDED or ERROR broadcast stops the spinner.
		Playlist newList = new PlaylistBuilder(this)
			.setName("Podcast3928/podcast_playlist_245542_236075_3928")
			.setSortMode(SortMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(retrieveRepeatMode())
			.setDetailActivityClass(Podcast3928_Episode.class.getName())
			.build();
		if (newList != null)
			{
			Podcast3928_PlaylistManager.setCurrentPlaylist(newList);

			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3928_track_files);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3928_track_titles);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3928_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3928_track_types);

			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3928_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
			}
		else
			{
			// If the build fails, the existing playlist is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
			}
		}

	final void hideRefreshProgress()
		{
		// Also clears a deferred request, so a later menu build shows no spinner.
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressWhenReady = false;
		}

	final void savePlaylist()
		{
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.action.SAVE", null, this, Podcast3928_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3928_playlist.json");
		// The intent carries only the file name; the playlist itself is published through
		// setCurrentPlaylist right before the service starts.
		Podcast3928_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
		}

	private void saveListPosition()
		{
		// Stores the first visible row and its top offset in pixels, which is negative when that
		// row is partly scrolled off, so setupListAdapter can restore the exact scroll.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int scrollTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
			{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
				{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", scrollTop);
				if (playlist != null)
					{
					// The player state and current track are stored along with the scroll position
					// whenever a playlist exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
				editor.commit();
				}
			}
		}
	}
