/*
 * Lists the podcast's episodes and drives playback, caching, sharing, track info and ringtone
 * setting for them. onStart binds AudioService and AudioCacheService and registers four broadcast
 * receivers, and onStop undoes all of it, so the service fields can become null between those
 * calls. The playlist is either built at once from resource arrays or, when it is expandable,
 * requested from Podcast3894_PlaylistManager. In that case PlaylistManagerReceiver later installs
 * the result, merges the service's current track into it and rebinds the list adapter. Commands
 * reach the audio service mostly as intents sent with startService. List position, repeat mode and
 * track-info dialog state are kept in preferences and in the saved-instance bundle.
 */
package com.mivorio.dev236075.app245542;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Podcast3894 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids given to showDialog and matched in onCreateDialog and onPrepareDialog; a new
	 * dialog needs a case in both methods.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * File name sent with every load and save request to the playlist manager, so those requests
	 * all use the same stored playlist.
	 */
	static final String PLAYLIST_FILENAME = "Podcast3894_playlist.json";
	
	/**
	 * Static, so its value is shared by every instance of this activity; when false, the context
	 * menu leaves out the download and download-and-play items.
	 */
	private static boolean downloadOptionsEnabled = true;

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means not resolved yet; onCreate fills it from UiHelper, and the share text later uses it
	 * to look up the app name.
	 */
	int themeStyle = -1;
	
	/**
	 * Null until the resource-built playlist exists or PlaylistManagerReceiver installs one from
	 * the manager, so each use checks it first; package-private so the receivers can replace it.
	 */
	Playlist playlist;

	/**
	 * Refreshed from the preferences in every onStart, so a change made on the preferences screen
	 * applies once this activity is shown again.
	 */
	private PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created lazily on the first repeat or shuffle message and then reused; setText on the same
	 * Toast replaces its text instead of stacking a new toast for each tap.
	 */
	private Toast toast = null;

	/**
	 * Context menu items use these group ids to say which action they are, and the adapter
	 * position as their item id; onContextItemSelected switches on the group and adds listOffset
	 * back to the item id.
	 */
	private static final int RINGTONE_CONTEXT_MENU_GROUP_ID = 1;
	private static final int NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID = 2;
	private static final int ALARM_SOUND_CONTEXT_MENU_GROUP_ID = 3;
	private static final int SHARE_CONTEXT_MENU_GROUP_ID = 4;
	private static final int INFO_CONTEXT_MENU_GROUP_ID = 6;
	
	/**
	 * Cache and transport actions, kept in a range apart from the ids above so the groups in one
	 * switch never collide.
	 */
	private static final int DOWNLOAD_AND_PLAY_GROUP_ID = 11;
	private static final int DOWNLOAD_GROUP_ID = 12;
	private static final int CANCEL_DOWNLOAD_GROUP_ID = 13;
	private static final int STREAM_GROUP_ID = 14;
	private static final int CONTEXT_MENU_PLAY_GROUP_ID = 15;
	private static final int CONTEXT_MENU_PAUSE_GROUP_ID = 16;
	private static final int CONTEXT_MENU_STOP_GROUP_ID = 17;
	private static final int CONTEXT_MENU_REWIND_GROUP_ID = 18;
	private static final int DELETE_GROUP_ID = 19;
	
	/**
	 * Keys in the activity's private preferences for the first visible row and that row's top
	 * pixel offset; savePosition writes them and bindList reads them back.
	 */
	private static final String SETTING_LISTINDEX = "listIndex";
	private static final String SETTING_LISTTOP = "listTop";

	private ImageView backgroundImage;
	
	/**
	 * audioServiceBinding is set just before bindService, and each flag is checked before a new
	 * bind, so a second bindService is not sent while a bind is pending or in place; onStop clears
	 * both after unbinding.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;

	/**
	 * Same pair of flags for the cache service connection, checked in onStart and cleared in
	 * onStop.
	 */
	boolean cacheServiceBound = false;
	private boolean cacheServiceBinding = false;
	
	/**
	 * The same connection objects have to be passed to unbindService in onStop, so they are
	 * created once per activity instance.
	 */
	private ServiceConnection audioServiceConnection = new PodcastServiceConnection3(this);
	private ServiceConnection cacheServiceConnection = new PodcastCacheConnection7(this);
	private ProgressTicker2 progressTicker = new ProgressTicker2(new PodcastBlinkRunnable4(this));
	Runnable progressUpdater = new PodcastProgressRunnable3(this);
	
	/**
	 * Present only while the audio service is connected, so code here null-checks it, directly or
	 * through isPlayingFromPlaylist, before calling it; onDestroy drops the reference.
	 */
	AudioService audioService;
	AudioCache audioCache;
	AudioCacheService audioCacheService;
	/**
	 * Started by startCacheLoad when the cache file has loaded, and cancelled with interruption in
	 * onStop so it stops working for an activity that is no longer started.
	 */
	CacheLoadTask5 cacheLoadTask;
	
	/**
	 * Each receiver is created and registered in onStart and unregistered and set to null in
	 * onStop; null therefore means "not registered", which keeps a repeated onStart from
	 * registering twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Feature switches: the ringtone, notification and alarm flags gate those context menu groups,
	 * shareEnabled adds the share and info items, and shareActionEnabled decides whether the
	 * action bar keeps its share provider.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;

	/**
	 * Track-info dialog state, written in onSaveInstanceState and read back in onCreate so an open
	 * dialog and its scroll position come back after a configuration change.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; when it is non-null in the saved bundle, onCreate treats
	 * the dialog as being restored.
	 */
	AudioItem trackInfoItem;
	private View trackInfoView;
	
	/**
	 * Running metadata fetch, kept so onDestroy can cancel it with interruption.
	 */
	TrackInfoTask trackInfoTask;
	
	/**
	 * Set when a configuration change retains state and cleared again on every onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Scroll state of the list, taken in onSaveInstanceState or onRestoreInstanceState and applied
	 * only once, in onResume, after which it is cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to get playlist indices in the click and context-menu handlers;
	 * with an offset of 0, row position 3 is playlist index 3.
	 */
	private int listOffset;
	
	/**
	 * Set only when the options menu is built with a refresh action; while it is null,
	 * showRefreshProgress can only record the request.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	/**
	 * True when progress was asked for before refreshMenuItem existed; onCreateOptionsMenu then
	 * shows the spinner. It is saved under the key StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	private boolean playlistExpandable;
	/**
	 * When true, the next bindList starts track 0 if the service is stopped or paused on another
	 * playlist, and then clears the flag.
	 */
	boolean pendingPlaylistSync;
	
	private int lastRotation = -1;
	
	/**
	 * Last text given to setTrackTitle, saved in the bundle so the title line comes back after
	 * recreation.
	 */
	private String statusText;
	
	boolean blinkVisible = false;

	// Accessors used by the receivers and helper classes
	static boolean isCacheAvailable() {
		// Caching is reported as always available to the receivers and helper classes that ask.
		return true;
	}

	static boolean logDebug() {
		// Debug logging is switched off for every caller.
		return false;
	}

	static String formatTime(int position) {
		// Time formatting is delegated to TimeFormatter.formatTime; position is passed through
		// unchanged.
		return TimeFormatter.formatTime(position);
	}

	final void dismissMenus() {
		// Only clears trackInfoItem; after this, preparing the progress dialog posts a failure
		// instead of starting a fetch, and onSaveInstanceState stores no pending item.
		trackInfoItem = null;
	}

	final void configureProducts() {
		// Only resets the saved track-info scroll offset, so the next description is shown from
		// its top.
		trackInfoScrollY = 0;
	}

	final void finishTrackInfoTask() {
		// Called when a fetch finishes so that onDestroy does not cancel a task that has already
		// completed.
		trackInfoTask = null;
	}

	final void resetCacheState() {
		audioCache = null;
	}

	final void showLoading() {
		pendingPlaylistSync = false;
	}
	
	/**
	 * Created while the activity is constructed, so it posts to the main thread; onPrepareDialog
	 * uses it to run fallback and failure handling after dialog preparation has returned.
	 */
	private final Handler mainHandler = new Handler();
	
	/**
	 * Handles the transport buttons and the shuffle and repeat indicators by view id. Play, pause
	 * and stop go to the audio service as intents. Previous and next ask the service to move only
	 * when it is playing this playlist; otherwise they just move the local playlist cursor and
	 * refresh the rows so the highlight follows.
	 */
	@Override
	public void onClick(View v) {
		int id;
		
		if (v != null) {
			id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist and refreshes it before the intent, so
					// TRACK_INDEX is read against this list; the index falls back to 0 when there
					// is no playlist.
					audioService.setPlaylist(playlist);
					
					audioService.refreshPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService(i);				
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.prev) {
				// If the service is on another playlist, pressing previous must not move that
				// other list, so only the local cursor changes here.
				if (isPlayingFromPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingFromPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Two-state toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL; setShuffleMode applies the mode and shows the status text.
				ShuffleMode shuffle = getShuffleMode();
				String shuffleStatus;
				if (shuffle == ShuffleMode.SEQUENTIAL) {
					shuffle = ShuffleMode.SHUFFLE;
					shuffleStatus = getString(R.string.audio_shuffle_is_on);
				}
				else {
					shuffle = ShuffleMode.SEQUENTIAL;
					shuffleStatus = getString(R.string.audio_shuffle_is_off);
				}
				setShuffleMode(shuffle, shuffleStatus);
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
				// value stored in preferences, e.g. stored "ONE_TRACK" becomes ALL_TRACKS, which
				// setRepeatMode then saves. valueOf throws if the stored string is not a
				// RepeatMode name.
				RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				String repeatStatus = "";
				switch (repeat) {
					case OFF:
						repeat = RepeatMode.ONE_TRACK;
						repeatStatus = getString(R.string.repeating_current_song);
						break;
						
					case ONE_TRACK:
						repeat = RepeatMode.ALL_TRACKS;
						repeatStatus = getString(R.string.repeating_all_songs);
						break;
						
					case ALL_TRACKS:
						repeat = RepeatMode.OFF;
						repeatStatus = getString(R.string.repeat_is_off);
						break;
				}
				
				setRepeatMode(repeat, repeatStatus);
			}
		}
	}
	
	/**
	 * Builds the list screen, restores the track-info and refresh state from the bundle, then gets
	 * the playlist. A resource-built playlist is bound at once; an expandable one is requested
	 * from the manager and bound when its broadcast arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.audio_list);
	    
	    // Resolved only while the field still holds -1, so the style is looked up once per
	    // activity instance.
	    if (themeStyle == -1) {
	    	themeStyle = UiHelper.getThemeStyle(this);
	    }
	    
	    ActionBar bar = getSupportActionBar();
	    if (bar != null) {
	    	UiHelper.setupActionBar(bar, false, themeHelper.getDrawable(this, "button_grid"));
	    	UiHelper.applyTheme(this, bar, themeStyle);
	    }
	    
	    ListView list = getListView();
	    registerForContextMenu(list);
	    
	    View v;
		v = findViewById(R.id.background_frosting);
	    if (v != null) {
	    	v.setBackgroundColor(0x7f333333);
	    }
	    
		// Restoring means a fetch was pending (an item was saved) or the info dialog was open when
		// the state was saved.
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The status line is set again from the saved text before any service broadcast can
			// overwrite it.
			if (statusText != null)
				setTrackTitle(statusText);
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Cleared before the playlist is requested, so a stale request cannot start playback when
		// the list is bound.
		pendingPlaylistSync = false;
		// When the manager is not already loading, the playlist is either requested (expandable)
		// or built here; when it is loading, its broadcast will deliver the result and nothing is
		// requested again.
		if (!Podcast3894_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3894_track_types, R.array.Podcast3894_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000; while track info is
				// being restored, 0 is passed instead.
				long maxAge = 24L * 60L * 60L * 1000L;
				if (showingTrackInfo || restoringTrackInfo)
					maxAge = 0L;
				
				requestPlaylist(maxAge);
			}
			else {
				// Non-expandable playlists come straight from the bundled resource arrays, with
				// manual expansion, the current shuffle mode and repeat switched off.
				playlist = new PlaylistBuilder(this).setPath("Podcast3894/podcast_playlist_245542_236075_3894").setTrackResources(
								this, 
								R.array.Podcast3894_track_files,
								R.array.Podcast3894_track_titles,
								R.array.Podcast3894_track_descriptions,
								R.array.Podcast3894_track_types).
						setExpandMode(ExpandMode.MANUAL).
						setShuffleMode(getShuffleMode()).
						setRepeatMode(RepeatMode.OFF).
						setDetailActivity("com.mivorio.dev236075.app245542.Podcast3894_Episode").build();
		
				bindList(list);
			}
		}
		else {
			// A restored bundle already holds playlistExpandable and needRefreshAction, so they
			// are only worked out again on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3894_track_types, R.array.Podcast3894_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Podcast3894_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		
		// Hardware volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBannerAd(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		WindowHelper.setup(this);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The current rotation is stored once the window exists; without a display the field keeps
		// -1.
		if (display != null)
			lastRotation = display.getRotation();
	}
	
	/**
	 * Builds the context menu for one row. Item ids are adapter positions, not playlist indices,
	 * and the items offered depend on the cache service's status for the track's URI and on
	 * whether the service is on this track. Without a cache service, only delete (never set
	 * there), share and info can appear.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int itemId = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(itemId)) {
			AudioItem item = null;
			item = playlist.getItem(itemId);
			
			if (item != null)
				menu.setHeaderTitle(item.getTitle());
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			boolean needDelete = false;
	
			// The first branch covers remote, downloadable tracks that are not yet ready in the
			// cache; the else branch covers local, stream-only or already cached tracks.
			if (audioCacheService != null) {
				if (item != null && item.isRemote() && !item.isStreamOnly() && !audioCacheService.isReady(item.getUri())) {
					if (downloadOptionsEnabled) {
						String url = item.getUri();
						CacheStatus status;
						// Downloadable unless the track is QUEUED, DOWNLOADING, DOWNLOADED or
						// PLAYING. A track that is STREAMING gets plain download only, because it
						// is already playing.
						boolean downloadable = (audioCacheService != null) && 
									(((status = audioCacheService.getStatus(url)) != CacheStatus.QUEUED) &&
									(status != CacheStatus.DOWNLOADING) && 
									(status != CacheStatus.DOWNLOADED) && 
									(status != CacheStatus.PLAYING));
						if (downloadable) {
							if (audioCacheService.getStatus(item.getUri()) == CacheStatus.STREAMING)
								;
							else
								menu.add(DOWNLOAD_AND_PLAY_GROUP_ID, info.position, 0, R.string.audio_context_menu_download_and_play);
							menu.add(DOWNLOAD_GROUP_ID, info.position, 0, R.string.audio_context_menu_download);
						}
					}

					String url = item.getUri();
					// Cancel is offered only while the status is exactly DOWNLOADING.
					boolean downloading = (audioCacheService != null) &&
									(audioCacheService.getStatus(url) == CacheStatus.DOWNLOADING);
					if (downloading)
						menu.add(CANCEL_DOWNLOAD_GROUP_ID, info.position, 0, R.string.audio_context_menu_cancel_download);
							
					String url2 = item.getUri();
					CacheStatus status;
					// Streamable unless it is STREAMING, DOWNLOADING, DOWNLOADED or PLAYING; a
					// QUEUED track can therefore be streamed but is not offered for download
					// again.
					boolean streamable = (audioCacheService != null) && 
								(((status = audioCacheService.getStatus(url2)) != CacheStatus.STREAMING) &&
								(status != CacheStatus.DOWNLOADING) && 
								(status != CacheStatus.DOWNLOADED) && 
								(status != CacheStatus.PLAYING));
					if (streamable)
						menu.add(STREAM_GROUP_ID, info.position, 0, R.string.audio_context_menu_stream);
					
					// Current means the service holds this same playlist and this index is its
					// cursor. Pause needs the service to be playing, stop needs playing or paused,
					// and rewind needs a position above 0. A track that is not current gets rewind
					// when the cache holds a saved position for it.
					boolean isCurrentItem = (audioService != null) &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(itemId);
					if (isCurrentItem && audioService.isPlaying())
						menu.add(CONTEXT_MENU_PAUSE_GROUP_ID, info.position, 0, R.string.audio_context_menu_pause);
					if (isCurrentItem && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(CONTEXT_MENU_STOP_GROUP_ID, info.position, 0, R.string.audio_context_menu_stop);
						if ((audioService != null) && (audioService.getPosition() > 0))
							menu.add(CONTEXT_MENU_REWIND_GROUP_ID, info.position, 0, R.string.audio_context_menu_rewind);
					}
					else if (audioCacheService.getSavedPosition(item.getUri()) > 0)
						menu.add(CONTEXT_MENU_REWIND_GROUP_ID, info.position, 0, R.string.audio_context_menu_rewind);
				}
				else {
					// Here the player state comes from the playlist rather than from the service,
					// so Preparing also counts for pause, and stop is offered in any state except
					// Stopped.
					boolean isCurrentItem = (audioService != null) &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(itemId);
					
					PlayerState state = playlist.getPlayerState();
					// Play is left out only when this row is current and already Playing.
					if (!isCurrentItem || state != PlayerState.Playing)
						menu.add(CONTEXT_MENU_PLAY_GROUP_ID, info.position, 0, R.string.audio_context_menu_play);
					if (isCurrentItem) {
						if (state == PlayerState.Playing || state == PlayerState.Preparing)
							menu.add(CONTEXT_MENU_PAUSE_GROUP_ID, info.position, 0, R.string.audio_context_menu_pause);
						if (state != PlayerState.Stopped)
							menu.add(CONTEXT_MENU_STOP_GROUP_ID, info.position, 0, R.string.audio_context_menu_stop);
						if ((audioService != null) && (audioService.getPosition() > 0))
							menu.add(CONTEXT_MENU_REWIND_GROUP_ID, info.position, 0, R.string.audio_context_menu_rewind);
					}
					else if (audioCacheService.getSavedPosition(item.getUri()) > 0)
						menu.add(CONTEXT_MENU_REWIND_GROUP_ID, info.position, 0, R.string.audio_context_menu_rewind);
					
					// Delete is offered only in this branch and only when the cache reports the
					// file ready.
					if (item != null && audioCacheService.isReady(item.getUri()))
						needDelete = true;
					
				}
			}
			
			if (needDelete)
				menu.add(DELETE_GROUP_ID, info.position, 0, R.string.audio_context_menu_delete);
			
			// Share and info are both gated by shareEnabled, so turning it off also removes track
			// info from the menu.
			if (shareEnabled) {
				menu.add(SHARE_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
				menu.add(INFO_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
			}
		}
	}
	
	/**
	 * The share provider gets an intent built at the time the menu is created, so its text
	 * reflects the playback state at that moment. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner that was asked for earlier is shown as soon as the
	 * item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					// History file name used by the share action provider for its ranking of
					// targets.
					provider.setShareHistoryFileName("share_history.xml");
					Intent intent = buildShareIntent();
					provider.setShareIntent(intent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addMenuItems(menuInflater, menu, true);

		// Keeping a reference lets showRefreshProgress and hideRefreshProgress swap its action
		// view later; when the item is removed the reference is cleared so those calls only update
		// the flag.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showRefreshProgress();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any running track-info fetch with interruption and drops the service reference and
	 * the background image's drawables so none of them is kept beyond the activity.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService svc = audioService;
		if (trackInfoTask != null) {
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
	 * Opens the episode screen for the tapped row. Only the index travels in the intent; the
	 * playlist itself is handed over through the manager's static current-playlist slot. CLEAR_TOP
	 * brings back an episode screen that is already on the stack, and the launch waits for the
	 * interstitial through StartActivityTask.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int itemIndex = position + listOffset;
		if (itemIndex >= 0) {
			Intent intent = new Intent(this, Podcast3894_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", itemIndex);
			Podcast3894_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.showInterstitial(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Maps the item id back to a playlist index with listOffset and acts on the group. An id of -1
	 * is not one of this menu's row items, so it goes to the superclass. Download and delete call
	 * the cache service directly when it is bound, and otherwise send an intent that starts it.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		
		int itemId = item.getItemId();
		if (itemId != -1) {
			itemId += listOffset;
			
			switch (item.getGroupId()) {
				case RINGTONE_CONTEXT_MENU_GROUP_ID:
					if (ringtoneEnabled)
						setRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
					break;
				case NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID:
					if (notificationEnabled)
						setRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case ALARM_SOUND_CONTEXT_MENU_GROUP_ID:
					if (alarmEnabled)
						setRingtone(itemId, RingtoneManager.TYPE_ALARM);
					break;
				case SHARE_CONTEXT_MENU_GROUP_ID:
					if (shareEnabled){
						Intent intent = null;
						if (playlist != null) {
							AudioItem playlistItem = playlist.getItem(itemId);
							if (playlistItem != null) {
								// The fallback names the app when the built text is empty.
								String nowPlayingText = nowPlayingText(playlistItem);
								if (nowPlayingText.length() == 0)
									nowPlayingText = getString(R.string.listening_to, UiHelper.getAppName(this, themeStyle));
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null)
							startActivity(intent);
					}
					break;
				case DOWNLOAD_GROUP_ID:
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(itemId);
						// Live streams cannot be cached, so download is skipped for them even if
						// the menu offered it.
						if (playlistItem != null && playlistItem.isRemote() && !playlistItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								// The third argument plays the role of the AUTOPLAY extra in the
								// intent fallback below: false here, true for download-and-play.
								audioCacheService.download(playlistItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", playlistItem.getUri());
								intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case CANCEL_DOWNLOAD_GROUP_ID:
					if (playlist != null && audioCacheService != null) {
						AudioItem playlistItem = playlist.getItem(itemId);
						if (playlistItem != null)
							audioCacheService.cancelDownload(playlistItem.getUri());
					}
					break;
				case DELETE_GROUP_ID:
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(itemId);
						if (playlistItem != null) {
							if (audioCacheService != null) {
								audioCacheService.removeFromCache(playlistItem.getUri());
							}
							else {
								Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", playlistItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				case DOWNLOAD_AND_PLAY_GROUP_ID:
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(itemId);
						if (playlistItem != null && playlistItem.isRemote() && !playlistItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(playlistItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", playlistItem.getUri());
								intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
					
				case CONTEXT_MENU_PLAY_GROUP_ID:
					// Play and stream share one path: playItem sends the track to the audio
					// service, which decides between a cached file and streaming.
					playItem(itemId);
					break;

				case STREAM_GROUP_ID:
					playItem(itemId);
					break;

				case CONTEXT_MENU_PAUSE_GROUP_ID:
					{
						// The menu may be stale by the time an item is picked, so pause and stop
						// act only if this row is still the service's current track.
						boolean isCurrentItem = (audioService != null) &&
								(playlist != null) &&
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(itemId);
					if (audioService != null && playlist != null && isCurrentItem) {
						audioService.refreshPlaylist();
						audioService.setStartedByUser(true);
						Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(i);
					}
					}
					break;
					
				case CONTEXT_MENU_STOP_GROUP_ID:
					{
						boolean isCurrentItem = (audioService != null) &&
								(playlist != null) &&
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(itemId);
					if (audioService != null && playlist != null && isCurrentItem) {
						audioService.refreshPlaylist();
						audioService.setStartedByUser(true);
						Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(i);
					}
					}
					break;
					
				case CONTEXT_MENU_REWIND_GROUP_ID:
					{
						// For the current track, rewinding seeks the service to 0 and clears the
						// saved position. For any other track, only the saved position is cleared,
						// which needs the cache service. The rows are refreshed only when
						// something actually changed.
						boolean isCurrentItem = (audioService != null) &&
								(playlist != null) &&
								playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(itemId);
					boolean needUpdate = false;
					if (audioService != null && playlist != null) {
						if (isCurrentItem) {
							audioService.refreshPlaylist();
							audioService.setStartedByUser(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setSavedPosition(playlist.getUriAt(itemId), 0);
							}
							needUpdate = true;
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.setSavedPosition(playlist.getUriAt(itemId), 0);
								needUpdate = true;
							}
						}
						
						if (needUpdate) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					}
					break;
					
				case INFO_CONTEXT_MENU_GROUP_ID:
					// Both branches store the item and show the progress dialog; onPrepareDialog
					// picks the fetch task to run from the item's track type.
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(itemId);
						if (playlistItem != null) {
							if (playlistItem.getTrackType().isLiveStream()) {
								trackInfoItem = playlistItem;
								trackInfoItem = playlistItem;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
							else {
								trackInfoItem = playlistItem;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
						}
					}
					break;

				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		AdManager.onActivitySaved(this);
		super.onBackPressed();
	}
	
	/**
	 * The track-info layout is inflated once, when the dialog is first created, and kept in
	 * trackInfoView so that onPrepareDialog and onSaveInstanceState can reach its fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new PodcastDismissListener(this)).
				setOnCancelListener(new PodcastDownloadCancelListener(this)).
				create();
			break;
			
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new PodcastCancelListener5(this));
			break;
			
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * The list position is saved on every pause, so bindList can return to the same row even if
	 * the process is later killed.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}
	
	/**
	 * For the info dialog, fills each field and hides an optional field's heading, divider and
	 * text when its value is empty. For the progress dialog, starts the fetch that suits the item.
	 * Failures are posted to mainHandler so they run after preparation has returned.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv;
				tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					// A missing title still shows a placeholder, while the other fields disappear
					// entirely when empty.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						tv.setText(trackInfoTitle);
					else
						tv.setText(getString(R.string.track_has_no_title));
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

					    ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					    // Restoring trackInfoScrollY is posted to run after layout, because a
					    // ScrollView cannot scroll to an offset before its content has been
					    // measured.
					    if (sv != null)
					    	sv.post(new ScrollRunnable6(this, sv));
					}
				}
				else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams are queried by URI through LiveStreamInfoTask; bundled assets are
				// read through an asset file descriptor with MetadataTask; all other tracks are
				// passed by URI to FileLoadTask.
				if (item.getTrackType().isLiveStream()) {
					PodcastStreamListener callback = new PodcastStreamListener(this, item);
					LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				}
				else {
					PodcastMetadataListener3 callback = new PodcastMetadataListener3(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder is prefixed, e.g. folder "audio" and URI
							// "ep1.mp3" open the asset "audio/ep1.mp3".
							if (folder != null && !"".equals(folder))
								path = folder + "/" + path;
							task.execute(getAssets().openFd(path));
						}
						catch (IOException e) {
							// When the asset cannot be opened, the task and item are cleared so no
							// later code waits on them, and the fallback is posted instead.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (mainHandler != null)
								mainHandler.post(new PodcastInfoFallback(this, item));
						}
					}
					else {
						FileLoadTask task = new FileLoadTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else if (mainHandler != null) {
				mainHandler.post(new PodcastTrackInfoFailure(this));
			}
		}
	}
	
	/**
	 * "Go to current track" is shown only when the service holds this playlist and the playlist
	 * has a current index other than -1.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				item.setVisible(isCurrentItem && (trackIndex != -1));
			}
			else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * On return to a stopped activity, an expandable playlist is refreshed according to the
	 * manager's status: EXPANDED starts a new expansion, and SAVED reloads the saved file with a
	 * one-day age limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			
			PlaylistStatus status = Podcast3894_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long maxAge = 24L * 60L * 60L * 1000L;
				requestPlaylist(maxAge);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list state is kept here and applied in onResume rather than restored immediately.
		listState = state.getParcelable("listState");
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Uses the same keys that onCreate reads, so a key renamed on one side must be renamed on the
	 * other. The scroll offset is read from the live dialog only while it is showing; otherwise
	 * the last known value is saved.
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
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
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
	 * Reloads the play mode, binds both services and registers the cache, audio, ringtone and
	 * playlist-manager receivers. Every step is guarded by its bound, binding or null state, so a
	 * repeated onStart does not bind or register twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);
		UiHelper.updateActionBar(getSupportActionBar(), themeStyle);

		playMode = PodcastPreferences.getDefaultPlayMode(this);
			
		bindAudioService();

		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}
		
		if (audioCacheReceiver == null) {
			// Cache service broadcasts: download results, status changes, deletions, loading of
			// the cache file, cancellations and errors.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, filter);
		}

		if (audioServiceReceiver == null) {
			// Audio service broadcasts about player state, now-playing text, position, track
			// changes and errors.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null) {
			// Playlist manager results for load, save and expand requests, including the failure
			// cases.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3894.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3894.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3894.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3894.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving it, cancels the cache
	 * load, unbinds the services, unregisters the receivers and clears cached views. The adapter
	 * is detached from the cache before the cache service is unbound, so the rows do not keep
	 * using it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Podcast3894_PlaylistManager.isSaving(this)) 
			savePlaylist();
		
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null)
			adapter.setAudioCache((AudioCache)null);
		
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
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
		
		// These views are looked up again on the next use; clearing seekBar also makes position
		// broadcasts skip the seek bar.
		trackTitleView = null;
		seekBar = null;
		// The spinner is hidden because the refresh result will not arrive at a stopped activity.
		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}
	
	/**
	 * Returns true when a case here handles the item; otherwise UiHelper and then the superclass
	 * get a chance. The repeat choices return false when there is no playlist, which passes them
	 * on.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
				
			case R.id.stop:
				{
					if (audioService != null) {
						Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(i);
					}
				}
				break;

			case R.id.refresh:
				// The position is saved first because expansion rebinds the list, and bindList
				// restores the saved row.
				savePosition();
				expandPlaylist();
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				break;
				
			case R.id.shuffle_mode_on:
				{
					ShuffleMode shuffle = ShuffleMode.SHUFFLE;
					setShuffleMode(shuffle, null);
				}
				break;
				
			case R.id.shuffle_mode_off:
				{
					ShuffleMode shuffle = ShuffleMode.SEQUENTIAL;
					setShuffleMode(shuffle, null);
				}
				break;
				
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				else {
					result = false;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else {
					result = false;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else {
					result = false;
				}
				break;
				
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist());
					int trackIndex = playlist.getCurrentIndex();
					if (isCurrentItem && (trackIndex != -1)) {
						Intent intent = new Intent(this, Podcast3894_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", trackIndex);
						Podcast3894_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					}
					else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				break;
				
			
			default:
				result = false;
				break;
		}		
		
		return result || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * True only when both the service and a playlist exist and the service holds this same
	 * playlist; the audio receiver ignores every broadcast while this is false.
	 */
	final boolean isPlayingFromPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Creates the adapter the first time and afterwards only swaps in the new playlist and cache,
	 * so the list view keeps its adapter. It then restores the saved row, which defaults to index
	 * 0 with offset 0, i.e. the top.
	 */
	private void bindList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3894);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null)
						adapter.setAudioCache(audioCacheService);
				}
			}
			int index = 0;
			int top = 0; 
			
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				index = prefs.getInt(SETTING_LISTINDEX, 0);
				top = prefs.getInt(SETTING_LISTTOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// A pending sync starts track 0 only when the service is stopped, or paused on another
			// playlist; the flag is cleared only when the playlist and service both exist.
			if (pendingPlaylistSync && playlist != null && audioService != null) {
				boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentItem)) {
					playItem(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}

	/**
	 * Prefers the playlist's mode, then the service's, and falls back to SEQUENTIAL when neither
	 * exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = null;
		
		if (mode == null) {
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
	 * Applies the mode to the service and the playlist and commits it to preferences
	 * synchronously, because onClick reads the stored value to pick the next mode. Menu choices
	 * pass null, so they change the mode without a toast.
	 */
	private void setRepeatMode(RepeatMode repeat, String toastString) {
		if (audioService != null)
			audioService.setRepeatMode(repeat);
		if (playlist != null)
			playlist.setRepeatMode(repeat);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}
		
		if (toastString != null && toastString.length() > 0) {
			if (toastString != null && toastString.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				
				if (toast != null) {
					toast.setText(toastString);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Unlike repeat, shuffle is not written to preferences; getShuffleMode reads it back from the
	 * playlist or the service.
	 */
	private void setShuffleMode(ShuffleMode shuffle, String toastString) {
		if (audioService != null)
			audioService.setShuffleMode(shuffle);
		if (playlist != null)
			playlist.setShuffleMode(shuffle);
		
		if (toastString != null && toastString.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(toastString);
			toast.show();
		}
	}
	
	/**
	 * statusText is recorded even when the view cannot be found, so the saved state still keeps
	 * the title. The view lookup is cached and cleared in onStop and playItem, so it is looked up
	 * again later.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Looks the view up on first use and caches it; when the layout has no such view, the call
	 * does nothing.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * False for a null or empty URI or when no cache service is bound; otherwise true only if the
	 * file exists at the cache path the service gives.
	 */
	boolean isDownloaded(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 &&
				new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * Runs the cache load task and keeps it in cacheLoadTask so onStop can cancel it.
	 */
	void startCacheLoad() {
		cacheLoadTask = new CacheLoadTask5(this);
		if (cacheLoadTask != null)
			cacheLoadTask.execute();
	}

	// Carries the service's current track and player state over to a newly loaded playlist.
	private void mergeWithServicePlaylist(Playlist newPlaylist) {
		// At both call sites the field playlist already equals newPlaylist. When the service's
		// playlist is not identical to it but is the same playlist, the cursor is carried over:
		// the service's index is kept if it still points to the service's current item, and
		// otherwise the item is searched by identity and then by URI. A service playlist that is a
		// different list ends the method without handing the new one over.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.beginMerge();
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					// Example: the service's index is 2 but its current item is no longer at 2, so
					// the item is looked up; if neither search finds it, the index stays -1 and
					// isValidIndex leaves the cursor alone.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOfItem(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The player state is copied even when the index search was skipped, so row
				// indicators match the service.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Reached even when the service had no playlist, so the service then adopts the new
			// one.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Setting a sound needs mounted external storage and a track that is not a live stream. The
	 * ringtone type is refused on a device whose phone type is NONE; a missing TelephonyManager
	 * counts as a phone, and notification and alarm sounds are allowed either way. The work itself
	 * runs in SetRingtoneService.
	 */
	private void setRingtone(int itemId, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem playlistItem = null;
				if (playlist.isValidIndex(itemId))
					playlistItem = playlist.getItem(itemId);
				if (playlistItem != null) {
					if (!playlistItem.getTrackType().isLiveStream()) {
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						boolean isPhone = (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						if (isPhone || (type != RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", playlistItem);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
					else {
						String typeString = ringtoneTypeName(type);
						String message = getString(R.string.unable_to_set_live_stream, typeString);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String typeString = ringtoneTypeName(type);
			String message = getString(R.string.unable_to_set_no_external_storage, typeString);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Moves the playlist cursor, hands the playlist to the service and sends a play intent with
	 * the index and, when the cache knows one (0 included), the position to seek to. The list
	 * adapter must be set, because the item is read from it. When the service is not yet bound,
	 * the same intent is also used to bind it.
	 */
	final void playItem(int itemId) {

		AudioItem item = null;
		if (playlist != null)
			playlist.setCurrentIndex(itemId);
		item = (AudioItem)getListAdapter().getItem(itemId);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			
			audioService.refreshPlaylist();
			
			audioService.setStartedByUser(true);
			Intent intent;
			intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", itemId);

			if (audioCacheService != null) {
				int seekTo = audioCacheService.getSavedPosition(item.getUri());
				if (seekTo >= 0)
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
			}
			startService(intent);
			
			trackTitleView = null;
			if (!audioServiceBound) {
				audioServiceBinding = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Only the three RingtoneManager types used by the context menu are accepted; any other value
	 * throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String typeString;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeString = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeString = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeString = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeString;
	}

	/**
	 * Stores the first visible row and its child's top offset (0 when the list has no children)
	 * and, with a playlist, its player state and current index. commit writes synchronously, so
	 * the values are stored before the method returns.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		
		int top = (firstChild == null) ? 0 : firstChild.getTop();
		
		SharedPreferences prefs = getPreferences(0);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(SETTING_LISTINDEX, index);
				editor.putInt(SETTING_LISTTOP, top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}
	
	/**
	 * Builds a fresh playlist shell with the same path and modes, puts it in the manager's static
	 * slot and sends EXPAND with the resource ids and a request to save afterwards. The result
	 * comes back as PLAYLIST_EXPANDED or ERROR, and the spinner stays on until then.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3894.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3894_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setPath("Podcast3894/podcast_playlist_245542_236075_3894").
				setExpandMode(ExpandMode.MANUAL).
				setShuffleMode(getShuffleMode()).
				setRepeatMode(RepeatMode.OFF).
				setDetailActivity("com.mivorio.dev236075.app245542.Podcast3894_Episode").build();
		
		if (newPlaylist != null) {
			Podcast3894_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3894_track_files);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3894_track_titles);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3894_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3894_track_types);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// When no playlist can be built, the current list is bound again so the screen still
			// shows something.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindList(getListView());
		}
	}

	/**
	 * Picks the share text in order: from an active service, its now-playing text (unless empty or
	 * equal to the no-track string) followed by the current item's URI; otherwise the playlist's
	 * current item; otherwise the app name. Example: playing text "Episode 5" and URI "ep5.mp3"
	 * give getString(listening_to, "Episode 5") + " ep5.mp3".
	 */
	private Intent buildShareIntent() {
		String nowPlayingText = "";

		if (audioService != null && audioService.isActive()) {
			String playingText = audioService.getNowPlayingText();
			if (playingText != null && playingText.length() > 0 && !playingText.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, playingText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (nowPlayingText.length() > 0)
					nowPlayingText += " ";
				nowPlayingText += item.getUri();
			}
		}
		else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				nowPlayingText = nowPlayingText(playlist.getCurrentItem());
			}
		}
		if (nowPlayingText.length() == 0)
			nowPlayingText = getString(R.string.listening_to, UiHelper.getAppName(this, themeStyle));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}
		
	/**
	 * With a title, builds "title (artist, album, date) uri", leaving out missing parts, e.g.
	 * title "Intro", artist "Artist" and no album or year give "Intro (Artist) uri". Without a
	 * title, only the URI, or an empty string, is used. The result is always wrapped in the
	 * listening_to string.
	 */
	private String nowPlayingText(AudioItem item) {
		String text;
		String title = "";
		if ((item != null) && ((title = item.getTitle()) != null) && (title.length() > 0)) {
			String artist = item.getArtist();
			String album = item.getAlbum();
			String year = item.getDate();
			boolean haveArtist = artist != null && artist.length() > 0;
			boolean haveAlbum = album != null && album.length() > 0;
			boolean haveYear = year != null && year.length() > 0;
			if (haveArtist || haveAlbum || haveYear) {
				title += " (";
				if (haveArtist) {
					title += artist;
					if (haveAlbum)
						title += ", " + album;
					if (haveYear)
						title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				}
				else if (haveAlbum) {
					title += album;
					if (haveYear)
						title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				}
				else {
					title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				}
				title += ")";
			}
			if (title.length() > 0)
				title += " ";
			title += item.getUri();
			text = title;
		}
		else {
			if ((item != null) && ((title = item.getUri()) != null) && (title.length() > 0))
				title = item.getUri();
			else
				title = "";
			
			text = title;
		}
		
		return getString(R.string.listening_to, text);
	}
	
	/**
	 * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
	 * receiver start an expansion instead.
	 */
	private void requestPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3894.PlaylistManager.action.LOAD", null, this, Podcast3894_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Without the menu item the request is remembered in refreshInProgress; once the spinner has
	 * been set, the flag is cleared so onCreateOptionsMenu does not apply it twice.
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
	
	/**
	 * Clears the flag even without a menu item, so a spinner that was still pending is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * The SAVE intent carries only the file name; the playlist itself travels through the
	 * manager's static slot, which therefore has to be set before startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3894.PlaylistManager.action.SAVE", null, this, Podcast3894_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast3894_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Binding with BIND_AUTO_CREATE creates the service if it is not running; player type 2 is the
	 * same value the play intents send.
	 */
	final void bindAudioService() {
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Handles cache broadcasts: refreshes rows on status changes, starts playback when a download
	 * that asked for autoplay finishes, reports deletions and errors, and starts the cache load
	 * when this activity's cache file has loaded.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		/**
		 * The activity this receiver acts on; it only gets broadcasts between onStart and onStop,
		 * when the activity registers and unregisters it.
		 */
		final Podcast3894 podcast;
		
		public AudioCacheServiceReceiver(Podcast3894 podcast) {
			super();
			
			this.podcast = podcast;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String toUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
				// Autoplay needs the URI to be in the current playlist; the play intent uses the
				// index found there and then binds the service so its reference is set again.
				if (toUri != null && toUri.length() > 0) {
					int index = -1;
					if (podcast.playlist != null)
						index = podcast.playlist.indexOfUri(toUri);
					if (index != -1) {
						if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
							if (podcast.audioService != null) {
								podcast.audioService.setPlaylist(podcast.playlist);
								podcast.audioService.refreshPlaylist();
								podcast.audioService.setStartedByUser(true);
							}

							Intent i = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, podcast, AudioService.class);
							i.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
							i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
							podcast.startService(i);
							podcast.bindAudioService();
						}
					}
				}
			}
			else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
				String toUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
				if (toUri != null && toUri.length() > 0) {
					// Only deletions of this playlist's tracks are reported to the user.
					if (podcast.playlist != null && podcast.playlist.indexOfUri(toUri) != -1) {
						Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
				// Other activities' cache files are ignored; only this file name triggers the load
				// task and a refresh.
				if (filename != null && filename.equals("Podcast3894_cache.dat")) {
					podcast.startCacheLoad();
					
					BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0)
					Toast.makeText(podcast, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Reacts only while the service is playing this activity's playlist. State changes refresh the
	 * rows, position changes move the seek bar and time label, and errors replace the title line.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Podcast3894 podcast;
		
		public AudioServiceReceiver(Podcast3894 podcast) {
			super();
			
			this.podcast = podcast;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (podcast.isPlayingFromPlaylist()) {
				if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
					intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
					intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
					
					BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					
				}
				else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
					// seekBar is null after onStop, and then position updates are dropped.
					if (podcast.seekBar != null) {
						int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
						podcast.seekBar.setProgress(seekPosition);
						podcast.setCurrentTimeText(TimeFormatter.format(seekPosition));
					}	
				}
				else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
					if (message != null)
						podcast.setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Installs playlists delivered by the manager. LOADED and EXPANDED both adopt the manager's
	 * playlist with repeat set to OFF and the current shuffle mode, merge the service's cursor
	 * into it, rebind the list and rebuild the menu. NOT_LOADED starts an expansion, and an
	 * ERROR_EXPANDING status hides the spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Podcast3894 podcast;
		
		public PlaylistManagerReceiver(Podcast3894 podcast) {
			super();
			
			this.podcast = podcast;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean wasPlayingFromPlaylist;
			RepeatMode repeatMode;
			ShuffleMode shuffleMode;

			Playlist playlist;
			
			String action = intent.getAction();
			
			if ("com.mivorio.dev236075.app245542.Podcast3894.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before the field is replaced: true when the service has no playlist
				// or holds the same playlist as the old one, so the new list is handed to the
				// service afterwards.
				wasPlayingFromPlaylist = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
				repeatMode = RepeatMode.OFF;
				// Read before the field is replaced, so the user's shuffle choice carries over to
				// the new list.
				shuffleMode = podcast.getShuffleMode();
				
				playlist = Podcast3894_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					podcast.playlist = playlist;
					podcast.playlist.setRepeatMode(repeatMode);
					podcast.playlist.setShuffleMode(shuffleMode);
					podcast.mergeWithServicePlaylist(podcast.playlist);
					
					podcast.bindList(podcast.getListView());

					// A loaded playlist is saved straight away; the expanded branch does not save,
					// because the EXPAND request already asked the manager to save after
					// expanding.
					podcast.savePlaylist();
					if (wasPlayingFromPlaylist) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refreshPlaylist();
					}
					podcast.invalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev236075.app245542.Podcast3894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				podcast.expandPlaylist();
			}
			else if ("com.mivorio.dev236075.app245542.Podcast3894.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				wasPlayingFromPlaylist = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
				repeatMode = RepeatMode.OFF;
				shuffleMode = podcast.getShuffleMode();

				playlist = Podcast3894_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					podcast.playlist = playlist;
					podcast.playlist.setRepeatMode(repeatMode);
					podcast.playlist.setShuffleMode(shuffleMode);
					podcast.mergeWithServicePlaylist(podcast.playlist);

					podcast.bindList(podcast.getListView());

					if (wasPlayingFromPlaylist) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refreshPlaylist();
					}

					podcast.invalidateOptionsMenu();
				}
				// Hidden even when the manager returned no playlist, so the spinner never stays on
				// after an expansion finishes.
				podcast.hideRefreshProgress();
			}
			else if ("com.mivorio.dev236075.app245542.Podcast3894.PlaylistManager.broadcast.ERROR".equals(action)) {
				String data = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
				if (data != null) {
					// valueOf throws if the status extra is not a PlaylistStatus name; statuses
					// other than ERROR_EXPANDING change nothing.
					PlaylistStatus status = PlaylistStatus.valueOf(data);
					switch (status) {
						case ERROR_EXPANDING:
							podcast.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
	 * started; its handler only compares the action and changes no state.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Podcast3894 podcast;
		
		public SetRingtoneReceiver(Podcast3894 podcast) {
			super();
			
			this.podcast = podcast;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}
