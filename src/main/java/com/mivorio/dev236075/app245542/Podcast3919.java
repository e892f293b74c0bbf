/*
 * Shows one podcast playlist as a list and drives playback, caching, sharing, ringtones and track
 * metadata for its rows. Playback goes through a bound AudioService and downloads through a bound
 * AudioCacheService. Both are bound in onStart and released in onStop, together with four
 * broadcast receivers whose handlers redraw rows or update the title and seek bar. The playlist is
 * either built directly from resource arrays or, when the resources mark it expandable, loaded,
 * expanded and saved by Podcast3919_PlaylistManager, which hands lists back through its static
 * current playlist. syncPlaylist keeps the service's playlist and track index in step with each
 * new list.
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
import android.widget.ListAdapter;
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
 * Acts as the click listener for the transport buttons and the shuffle and repeat indicator boxes.
 * List rows get a per-row context menu built in onCreateContextMenu, and a tap on a row opens the
 * episode screen.
 */
public class Podcast3919 extends SherlockListActivity
implements View.OnClickListener {
	// Context menu group ids
	private static final int MENU_GROUP_RINGTONE = 1;
	/**
	 * Each context entry's item id is its adapter position, and its group id alone chooses the
	 * action in onContextItemSelected, so these ids must stay distinct from one another.
	 */
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_STREAM = 14;
	private static final int MENU_GROUP_PLAY = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_REWIND = 18;
	private static final int MENU_GROUP_DELETE = 19;
	
	// Dialog ids
	private static final int DIALOG_ABOUT = 0;
	/**
	 * DIALOG_GETTING_TRACK_INFO is shown first, and its onPrepareDialog starts the metadata load.
	 * DIALOG_TRACK_INFO is filled from the trackInfo strings in onPrepareDialog, but only while
	 * showingTrackInfo is true.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * -1 marks the theme as not yet resolved; onCreate replaces it with UiHelper.getThemeId.
	 */
	int themeId = -1;
	
	/**
	 * Null while the cache service is not connected. The download, download-and-play and delete
	 * actions then fall back to intents sent to AudioCacheService.
	 */
	AudioCacheService audioCache;
	boolean audioCacheBound;
	/**
	 * Set when onStart issues the cache bind, so a later onStart does not bind again before
	 * audioCacheBound turns true. onStop clears it together with the unbind.
	 */
	private boolean audioCacheStarted;
	/**
	 * Refreshed from PodcastPreferences.getDefaultPlayMode on every onStart.
	 */
	private PlayMode playbackMode = PlayMode.STREAM;
	
	Playlist playlist;
	CacheSource cacheSource;
	private Toast toast = null;
	/**
	 * Result of Playlist.readFromResources. When true, the list goes through
	 * Podcast3919_PlaylistManager (load, expand, save), onRestart re-checks its status and onStop
	 * saves it. The flag is carried across recreation in the saved state.
	 */
	private boolean playlistExpandable;
	
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	// Set this to false to disable the Download and Download and Play items in the context menu
	private static boolean downloadEnabled = true;
	
	/**
	 * These three gate the ringtone, notification and alarm groups in onContextItemSelected. While
	 * one is false, a selected item of its group is consumed with no effect.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	
	private boolean shareEnabled = true;
	
	/**
	 * Most playback paths test this for null and do nothing without it; onDestroy sets it to null.
	 */
	AudioService audioService;
	boolean audioServiceBound = false;
	/**
	 * bindRequested stops startAudioService from issuing a second bindService while a bind is
	 * pending. onStop clears it together with audioServiceBound after unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * While false, onCreateOptionsMenu removes the share action instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean shareMenuEnabled = false;
	
	boolean trackInfoRequested = false;
	boolean showingTrackInfo;
	/**
	 * Item whose metadata is being fetched or shown. It is saved under GettingTrackInfo so a
	 * recreated activity can resume the fetch, and it is cleared when an asset cannot be opened
	 * and in onDestroy.
	 */
	AudioItem trackInfoItem;
	/**
	 * Metadata texts for the track info dialog. All six are written to and read back from the
	 * saved state, and a null or empty value hides its whole section.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, 
		trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog's scroll view, captured in onSaveInstanceState only
	 * while the dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * View inflated in onCreateDialog; kept so that onPrepareDialog and onSaveInstanceState can
	 * reach its children.
	 */
	private View trackInfoView;
	
	/**
	 * Created on the thread that constructs the activity, so runnables posted from onPrepareDialog
	 * run later on that thread rather than inside the prepare call.
	 */
	private final Handler handler = new Handler();
	
	private AudioServiceReceiver audioServiceReceiver;
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection14(this);
	
	private AudioCacheServiceReceiver audioCacheReceiver;
	private ServiceConnection audioCacheConnection = new CacheServiceConnection3(this);
	
	private CallbackWrapper callbackWrapper = new CallbackWrapper(new IndicatorBlinkRunnable(this));
	
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfiguration;
	/**
	 * List scroll state from onSaveInstanceState or onRestoreInstanceState; onResume applies it
	 * once and then clears it.
	 */
	private Parcelable savedListState;
	
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when needRefreshAction
	 * is false and the item is removed. showRefreshProgress falls back to refreshInProgress while
	 * this is null.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	/**
	 * refreshInProgress records a spinner request that arrived before the menu existed, so
	 * onCreateOptionsMenu can show it later. needRefreshAction decides whether the refresh item
	 * stays in the menu at all.
	 */
	private boolean refreshInProgress;
	
	/**
	 * When set, the next refreshListView may start track 0 and then clear the flag; onCreate
	 * resets it to false.
	 */
	boolean needsListRefresh;
	
	/**
	 * Added to every adapter position before that position is used as a playlist index, for both
	 * list taps and context menu entries.
	 */
	private int listOffset;
	
	/**
	 * Only the most recent refresh task is kept here; onStop cancels it.
	 */
	AudioCacheRefreshTask loadCacheTask;
	
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle, saved as StatusText and shown again after recreation.
	 */
	private String statusText;
	/**
	 * Metadata task started by onPrepareDialog; onDestroy cancels it.
	 */
	TaskCallbacks pendingTask;
	
	
	private ImageView frostingImage;
	/**
	 * Display rotation read once in onCreate; stays -1 if the default display is unavailable.
	 */
	private int displayRotation = -1;
	
	/**
	 * Every broadcast is ignored unless isPlaylistActive holds, that is, unless the bound service
	 * plays the same playlist as this list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if (isPlaylistActive()) {
	        	// A state change is handled only by redrawing all rows through the adapter.
	        	if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
	        		String stateText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
	        		int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
	        		BaseAdapter adapter = (BaseAdapter) getListAdapter();
	        		if (adapter != null) {
	        			adapter.notifyDataSetChanged();
	        		}
	        	} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
	        		// seekBar is null after onStop, so position updates arriving then are dropped.
	        		// Otherwise the bar and the time label both take the SEEK_POSITION extra,
	        		// which defaults to 0.
	        		if (seekBar != null) {
	        			int seekPosition = intent.getIntExtra(
	        					"com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
	        			seekBar.setProgress(seekPosition);
	        			setTimeCurrent(TimeFormatter.format(seekPosition));
	        		}
	        	} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
	        		String errorMessage = intent.getStringExtra(
	        				"com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
	        		if (errorMessage != null) {
	        			// Errors replace the track title and are saved with it as statusText.
	        			setTrackTitle(errorMessage);
	        		}
	        	}
    		}
    	}
	}
	
	/**
	 * Handles cache service broadcasts whichever playlist the service plays. Registered actions
	 * without a branch here, such as CANCELLED, have no effect.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
    		
    		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    			ListAdapter adapter = getListAdapter();
    			if (adapter != null) {
    				((BaseAdapter) adapter).notifyDataSetChanged();
    			}
    		} else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
    				|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
    			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
    			if (fromUri != null && fromUri.length() > 0) {
    				// The finished download is matched to a row by URL. A URL not in the current
    				// list, or a missing list, gives -1 and nothing happens.
    				int index = (playlist != null) ? playlist.indexOfUrl(fromUri) : -1;
        			if(index != -1) {
        				// Only a download started with AUTOPLAY true, as the download-and-play
        				// fallback intent sets it, starts playback of the matched row.
        				if(intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
        					if(audioService != null) {
        						audioService.setPlaylist(playlist);
        						audioService.updatePlaylist();
        						audioService.setAutoStart(true);
        					}
        						// The play intent is sent even when the service is not bound yet,
        						// with the matched index and player type 2. startAudioService then
        						// binds the service if no bind is pending.
        						Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
        								Podcast3919.this, AudioService.class);
        						serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
        						serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
        						startService(serviceIntent);
        						startAudioService();
        				}
        			}
    			}
    		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
    			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
    			if (fromUri != null && fromUri.length() > 0) {
    				if (playlist != null && playlist.indexOfUrl(fromUri) != -1) {
    					Toast.makeText(Podcast3919.this, R.string.downloaded_file_deleted,
    							Toast.LENGTH_LONG).show();
    				}
    			}
    		} else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
    			String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
    			// Only the load of Podcast3919_cache.dat starts a cache refresh task and a redraw;
    			// loads of other files are ignored.
    			if (fileName != null && fileName.equals("Podcast3919_cache.dat")) {
    				startCacheRefresh();
    				ListAdapter adapter = getListAdapter();
        			if (adapter != null) {
        				((BaseAdapter) adapter).notifyDataSetChanged();
        			}
    			}
    		} else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
    			String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
        		if (errorMessage != null && errorMessage.length() > 0) {
        			Toast.makeText(Podcast3919.this, errorMessage, Toast.LENGTH_LONG).show();
        		}
    		}
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Neither result needs any handling here
			if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
	
	/**
	 * Applies the playlists that Podcast3919_PlaylistManager publishes through getCurrentPlaylist
	 * after a load or an expansion, and stops the refresh spinner when expansion ends.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Evaluated before the playlist field is replaced below, so it compares against the
			// old list. It is true when the service has no playlist or plays the old one, and in
			// that case the service is switched to the new list too. Without a bound service it is
			// false.
			boolean isSamePosition = (audioService != null)
					? (audioService.getPlaylist() == null
							|| audioService.getPlaylist().isSameAs(playlist))
					: false;
			if ("com.mivorio.dev236075.app245542.Podcast3919.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Repeat is reset to OFF on every loaded list. Shuffle comes from getShuffleMode,
				// which at this point still sees the old playlist.
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist savedPlaylist = Podcast3919_PlaylistManager.getCurrentPlaylist();
				if (savedPlaylist != null) {
					playlist = savedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
        			// syncPlaylist runs before the redraw, so the new list already carries the
        			// service's current track. Only this loaded branch saves the list back.
        			syncPlaylist(playlist);
        			refreshListView(getListView());
	        		savePlaylist();
        			if (isSamePosition) {
        				audioService.setPlaylist(playlist);
        				audioService.updatePlaylist();
        			}
	    			invalidateOptionsMenu();
        		}
			} else if ("com.mivorio.dev236075.app245542.Podcast3919.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A failed load falls back to a fresh expansion from the resource arrays.
				expandPlaylist();
			} else if ("com.mivorio.dev236075.app245542.Podcast3919.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getShuffleMode();
	    		Playlist expandedPlaylist = Podcast3919_PlaylistManager
	    				.getCurrentPlaylist();
    			if (expandedPlaylist != null) {
    				playlist = expandedPlaylist;
    				playlist.setRepeatMode(repeatMode);
    				playlist.setShuffleMode(shuffleMode);
        			syncPlaylist(playlist);
        			refreshListView(getListView());
        			if (isSamePosition) {
        				audioService.setPlaylist(playlist);
        				audioService.updatePlaylist();
        			}
	    			invalidateOptionsMenu();
    			}
    			// The spinner is stopped even when the manager returned no playlist.
    			hideRefreshProgress();
			} else if ("com.mivorio.dev236075.app245542.Podcast3919.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra(
						"com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// Enum.valueOf throws IllegalArgumentException for a string that is not a
					// PlaylistStatus name. Only ERROR_EXPANDING has an effect here, which is to
					// stop the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	Runnable refreshRunnable = new PlaybackProgressRunnable(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {		
		// The ad manager is told before the activity handles the back press.
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Play, pause and stop need a bound service and otherwise do nothing. Prev and next also
		// work without the service by moving the local playlist cursor.
		if (view == null) {
			return;
		}
		
		int id = view.getId();
		
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				// Play hands the current list to the service first, so that TRACK_INDEX refers to
				// that list. With no playlist, the index falls back to 0.
				int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// When the service plays this list, the step is delegated to it. Otherwise only the
			// local current index moves and the rows are redrawn; without a playlist a toast is
			// shown instead.
			if (isPlaylistActive()) {
				startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
			} else if (playlist != null){
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlaylistActive()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.advance(AdvanceMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Shuffle toggles between the two modes; any mode other than SEQUENTIAL switches to
			// SEQUENTIAL.
			ShuffleMode shuffleMode = getShuffleMode();
			String message = "";
			if (shuffleMode == ShuffleMode.SEQUENTIAL) {
				shuffleMode = ShuffleMode.SHUFFLE;
				message = getString(R.string.audio_shuffle_is_on);
				
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
				message = getString(R.string.audio_shuffle_is_off);
			}
			setShuffleMode(shuffleMode, message);
		} else if (id == R.id.indicator_repeat_box) {
			// Repeat state is read back from the same preferences key that setRepeatMode writes,
			// defaulting to OFF, and cycles OFF to ONE_TRACK to ALL_TRACKS to OFF. A stored string
			// that is not a RepeatMode name makes valueOf throw.
			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
					"com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE)
					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Uses android.view.MenuItem because this callback receives framework menu items. An item
		// id of -1 does not match any entry added by onCreateContextMenu, so it goes to super.
		int itemId = item.getItemId();
		if (itemId != -1) {
			// Example: with listOffset 0, the entry added for adapter position 4 acts on playlist
			// index 4.
			int itemPos = itemId + listOffset;
			switch(item.getGroupId()) {
			// Stream and play share playTrack, which also sends any resume position stored in the
			// cache.
			case MENU_GROUP_STREAM:
			case MENU_GROUP_PLAY:
				playTrack(itemPos);
				break;
			case MENU_GROUP_PAUSE:
				// Pause and stop act only on the row that is the current track of the list the
				// service plays; other rows are consumed silently. The playlist is pushed to the
				// service before the action is sent.
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist())) {
					if (playlist.isCurrentTrack(itemPos)) {
						audioService.updatePlaylist();
						audioService.setAutoStart(true);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist())) {
					if (playlist.isCurrentTrack(itemPos)) {
						audioService.updatePlaylist();
						audioService.setAutoStart(true);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case MENU_GROUP_REWIND:
				if (audioService != null && playlist != null) {
					// Rows are redrawn only when handleRewind actually reset something.
					if (handleRewind(itemPos)) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Live sources and non-downloadable items are skipped. With the cache bound, the
			// download is requested directly. Otherwise a DOWNLOAD intent with AUTOPLAY true
			// starts the service, and AudioCacheServiceReceiver starts playback when DOWNLOADED or
			// ALREADY_IN_CACHE arrives for that URL.
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
	    			AudioItem item0 = playlist.getItem(itemPos);
	    			if (item0 != null && item0.isDownloadable()
	    					&& !item0.getSourceType().isLive()) {
	    				if (audioCache != null) {
	    					audioCache.download(item0.getUri(), false, true);
	    				} else {
	    					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
	    							getApplicationContext(), AudioCacheService.class);
	    					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item0.getUri());
	    					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
	    					startService(intent);
	    				}
	    			}
				}
				break;
			// Same as download-and-play, but the fallback intent sets AUTOPLAY to false, so the
			// finished download is not played.
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
	    			AudioItem item0 = playlist.getItem(itemPos);
	    			if (item0 != null && item0.isDownloadable()
	    					&& !item0.getSourceType().isLive()) {
	    				if (audioCache != null) {
	    					audioCache.download(item0.getUri(), false, false);
	    				} else {
	    					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
	    							getApplicationContext(), AudioCacheService.class);
	    					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item0.getUri());
	    					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
	    					startService(intent);
	    				}
	    			}
				}
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache; there is no fallback intent for it.
				if (playlist != null && audioCache != null) {
					AudioItem item0 = playlist.getItem(itemPos);
    				if (item0 != null) {
    					audioCache.cancelDownload(item0.getUri());
    				}
				}
				break;
			case MENU_GROUP_DELETE:
				// No cache state is checked here. The menu offers Delete only for items the cache
				// reports ready, and a DELETED broadcast for a URL in this list shows a toast.
				if (playlist != null) {
	    			AudioItem item0 = playlist.getItem(itemPos);
	    			if (item0 != null) {
	    				if (audioCache != null) {
	    					audioCache.deleteItem(item0.getUri());
	    				} else {
	    					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
	    							getApplicationContext(), AudioCacheService.class);
	    					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item0.getUri());
	    					startService(intent);
	    				}
	    			}
				}
				break;
			// Each ringtone group maps to its RingtoneManager type. setAsRingtone runs the
			// storage, live-stream and phone checks.
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(itemPos, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_NOTIFICATION_SOUND:
				if (notificationSoundEnabled) {
					setAsRingtone(itemPos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_ALARM_SOUND:
				if (alarmSoundEnabled) {
					setAsRingtone(itemPos, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_GROUP_SHARE:
				// Shares a plain-text ACTION_SEND built by buildTrackLabel, with the theme name as
				// fallback text. A missing item or playlist only shows a toast.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
		    			AudioItem item_s = playlist.getItem(itemPos);
		    			if (item_s != null) {
		    				String trackLabel = buildTrackLabel(item_s);
		    				
		    				String body = trackLabel;
		    				if (body.length() == 0) {
		    					body = getString(R.string.listening_to, UiHelper
		    							.getThemeName(this, themeId));
		    				}
		    				intent = new Intent(Intent.ACTION_SEND);
		    				intent.setType("text/plain");
		    				intent.putExtra(Intent.EXTRA_TEXT, body);
		    			} else {
		    				Toast.makeText(this, R.string.error_could_not_get_selected_item,
		    						Toast.LENGTH_LONG).show();
		    			}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case MENU_GROUP_TRACK_INFO:
    			// Stores the item and shows the progress dialog. The metadata load itself starts
    			// in onPrepareDialog for that dialog.
    			if (playlist != null) {
	    			boolean autoPlay = false;
	    			AudioItem item1 = playlist.getItem(itemPos);
	    			if (item1 != null) {
	    				boolean isLive = item1.getSourceType().isLive();
	    				autoPlay = isLive;
	    				trackInfoItem = item1;
	    				showDialog(DIALOG_GETTING_TRACK_INFO);
	    			}
    			}
    			break;
			default:
				// Unknown groups return super's result instead of true.
				return super.onContextItemSelected(item);
			}
			return true;
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The theme is resolved only once per instance.
		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false,
					themeHelper.getResourceId(this, "button_grid"));
			UiHelper.applyActionBarTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		// Enables long-press context menus on rows, which are built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		// 0x7F333333 is ARGB: dark gray at about half opacity.
		View background = findViewById(R.id.background_frosting);
		if (background != null) background.setBackgroundColor(0x7F333333);
		
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// trackInfoPending is true when a metadata fetch or the info dialog was in progress
			// before recreation. It changes the maximum age passed to the playlist load below.
			trackInfoPending = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// Restores a spinner request that was still pending when state was saved.
			refreshInProgress =
				savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
				savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable =
				savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsListRefresh = false;
		
		// A load is requested only when the manager is not already loading or expanding. Otherwise
		// no request is sent, and only the flags and spinner are restored.
		if (!Podcast3919_PlaylistManager.isLoadingOrExpanding(this)) {
			// readFromResources decides, from the track types and files arrays, whether the list
			// is expandable.
			playlistExpandable = Playlist.readFromResources(this,
					R.array.Podcast3919_track_types, R.array.Podcast3919_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Normally allows a saved list up to 24 hours old (24 × 60 × 60 × 1000 =
				// 86,400,000 ms). With track info pending, it passes 0 instead.
				long maxAgeMillis = (!showingTrackInfo && !trackInfoPending)
						? 24 * 60 * 60 * 1000L : 0L;
				loadPlaylist(maxAgeMillis);
			} else {
				// A non-expandable list is built synchronously from the resource arrays with
				// repeat OFF and shown at once, without the manager.
				playlist = new PlaylistExpander(this)
					.setFilename("Podcast3919/podcast_playlist_245542_236075_3919")
					.setResources(this, R.array.Podcast3919_track_files,
							R.array.Podcast3919_track_titles,
							R.array.Podcast3919_track_descriptions,
							R.array.Podcast3919_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setEpisodeClassName("com.mivorio.dev236075.app245542.Podcast3919_Episode")
					.build();
				refreshListView(listView);
    		}
		} else {
			// On a fresh start the expandable flag is read again. A recreated activity keeps the
			// value restored from the saved state.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.readFromResources(this,
						R.array.Podcast3919_track_types, R.array.Podcast3919_track_files);
				needRefreshAction = playlistExpandable;
			}
			// If the menu does not exist yet, showRefreshProgress only records the request for
			// onCreateOptionsMenu.
			if (Podcast3919_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, contentLayout);
		
		WindowHelper.applyFlags(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header and the checks use the offset playlist index. Each entry's item id keeps the
		// raw adapter position, which onContextItemSelected offsets again.
		int itemPos = adapterMenuInfo.position + listOffset;
		// Rows outside the playlist get no entries from this method.
		if (playlist != null && playlist.isValidIndex(itemPos)) {
			AudioItem item = playlist.getItem(itemPos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Without a bound cache service, only Share and Track info are offered.
			if (audioCache != null) {
				// This branch covers downloadable, non-asset items that the cache does not yet
				// hold. The else branch covers assets, non-downloadable items and items already
				// cached.
				if (item != null
						&& item.isDownloadable()
						&& !item.isAsset()
						&& !audioCache.isReady(item.getUri())) {
					// Download entries need downloadEnabled and a cache state other than QUEUED,
					// DOWNLOADING, DOWNLOADED or PLAYING. Download-and-play is also hidden while
					// the item is STREAMING.
					if (downloadEnabled) {
						boolean isMenuEnabled1 = isPlayMenuEnabled(item);
						boolean isMenuEnabled2 = isMenuEnabled1;
						if (isMenuEnabled2) {
							if (audioCache.getState(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, adapterMenuInfo.position,
										0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(MENU_GROUP_DOWNLOAD, adapterMenuInfo.position,
									0, R.string.audio_context_menu_download);
						}
					}
					
					if (isDownloadActive(item)) {
    					menu.add(MENU_GROUP_CANCEL_DOWNLOAD, adapterMenuInfo.position,
    							0, R.string.audio_context_menu_cancel_download);
					}
					
					// Stream is offered unless the item is already STREAMING, DOWNLOADING,
					// DOWNLOADED or PLAYING.
					if (isStreamMenuEnabled(item)) {
						menu.add(MENU_GROUP_STREAM, adapterMenuInfo.position, 0,
								R.string.audio_context_menu_stream);
					}
					
					// True only when the service plays this list and the row is its current track.
					boolean isPlaylistActive = isPlaylistActive()
							&& playlist.isCurrentTrack(itemPos);
					
					if (isPlaylistActive && audioService.isPlaying()) {
						menu.add(MENU_GROUP_PAUSE, adapterMenuInfo.position, 0,
								R.string.audio_context_menu_pause);
					}
					
					// Stop appears while the track is playing or paused. Rewind then also needs a
					// service position above 0.
					if (isPlaylistActive && (audioService.isPlaying()
							|| audioService.isPaused())) {
						menu.add(MENU_GROUP_STOP, adapterMenuInfo.position, 0,
								R.string.audio_context_menu_stop);
						
						if (audioService != null && audioService.getCurrentPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, adapterMenuInfo.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCache.getInt(item.getUri()) > 0) {
						// For other rows, rewind appears when the cache holds a positive per-URL
						// value. This is the value that playTrack sends as SEEK_TO and that
						// handleRewind resets to 0.
						menu.add(MENU_GROUP_REWIND, adapterMenuInfo.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					boolean isPlaylistActive = isPlaylistActive()
								&& playlist.isCurrentTrack(itemPos);
					
					// In this branch the playlist's own player state decides the entries, instead
					// of the service's queries.
					PlayerState state = playlist.getPlayerState();
					
					// Play is hidden only for the current track while it is Playing. Pause shows
					// for Playing or Preparing, and Stop for any state except Stopped.
					if (!isPlaylistActive || state != PlayerState.Playing) {
						menu.add(MENU_GROUP_PLAY, adapterMenuInfo.position, 0,
								R.string.audio_context_menu_play);
					}
					if (isPlaylistActive) {
						boolean isPlaying = state == PlayerState.Playing
								|| state == PlayerState.Preparing;
						if (isPlaying) {
							menu.add(MENU_GROUP_PAUSE, adapterMenuInfo.position, 0,
									R.string.audio_context_menu_pause);
						}
						
						if (state != PlayerState.Stopped) {
							menu.add(MENU_GROUP_STOP, adapterMenuInfo.position, 0,
									R.string.audio_context_menu_stop);
						}
						
						if (audioService != null && audioService.getCurrentPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, adapterMenuInfo.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (audioCache.getInt(item.getUri()) > 0) {
						menu.add(MENU_GROUP_REWIND, adapterMenuInfo.position, 0,
								R.string.audio_context_menu_rewind);
					}
					// Delete is offered only for items the cache reports ready.
					if (item != null && audioCache.isReady(item.getUri())) {
						menu.add(MENU_GROUP_DELETE, adapterMenuInfo.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			
			// Share and track info are added together, both under shareEnabled.
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
				menu.add(MENU_GROUP_TRACK_INFO, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		// With the managed dialog API, each id is created once and then reused, while
		// onPrepareDialog runs before every showing. Content is therefore filled there, not here.
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// Inflated with no parent and kept in trackInfoView for onPrepareDialog and
			// onSaveInstanceState.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkClickListener(this))
				.setOnCancelListener(new ProgressCancelListener(this))
				.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Indeterminate spinner; cancelling it goes to PendingTaskCancelListener.
			ProgressDialog dialog1 = new ProgressDialog(this);
			dialog = dialog1;
			dialog1.setMessage(getString(R.string.getting_track_info));
			dialog1.setIndeterminate(true);
			dialog1.setOnCancelListener(new PendingTaskCancelListener(this));
			break;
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
		// The share intent is built once, from the track state at the moment the menu is created.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.applyMenuTheme(inflater, menu, true);
		// The refresh item is kept only when needRefreshAction is set. A spinner request made
		// before the menu existed is shown now.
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
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		
		// The metadata task is cancelled, and the item, service and image references are dropped.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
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
	protected void onListItemClick(ListView list, View listItem, int position, long id) {
		// A negative index opens nothing, but super is still called.
		int itemPos = position + listOffset;
		if (itemPos >= 0) {
			Intent intent = new Intent(this, Podcast3919_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", itemPos);
			// The Playlist itself is not put in the intent. It is handed over through
			// Podcast3919_PlaylistManager.setCurrentPlaylist before the start.
			Podcast3919_PlaylistManager.setCurrentPlaylist(playlist);
			// The start is passed to AdManager.showInterstitialAd as a StartActivityTask rather
			// than run directly.
			AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(list, listItem, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		switch(id) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so refreshListView can restore it when the
			// expanded list is applied.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on: {
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			// Changes made from the menu pass no message, so no toast is shown.
			setShuffleMode(shuffleMode, null);
			handled = true;
			break;
		}
		case R.id.shuffle_mode_off: {
			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			setShuffleMode(shuffleMode, null);
			handled = true;
			break;
		}
		case R.id.repeat_mode_off:
			// Repeat entries are handled only when there is a playlist; otherwise they fall
			// through to UiHelper and super.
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
			// Uses the same rule as the item's visibility in onPrepareOptionsMenu: the service
			// must play this list, and the list must have a current index other than -1.
			if (playlist != null && audioService != null) {
					boolean isSameAs = playlist.isSameAs(audioService.getPlaylist());
					int trackIndex = playlist.getCurrentIndex();
					if (isSameAs && trackIndex != -1) {
						Intent intent = new Intent(this, Podcast3919_Episode.class);
		    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			intent.putExtra("TRACK_INDEX", trackIndex);
		    			Podcast3919_PlaylistManager.setCurrentPlaylist(playlist);
		    			startActivity(intent);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
							.show();
					}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			}
			handled = true;
			break;
		}
		
		// Items not handled here go to UiHelper.handleMenuItem, then to super.
		return handled || UiHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		
		// Persists the scroll offset, player state and current track in the activity's preferences
		// on every pause.
		saveListPosition();
		
		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
	        	TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
	        	if (text != null) {
	        		// The title falls back to track_has_no_title when empty. Each later section
	        		// (artist, album, year, shoutcast, description) shows heading, divider and
	        		// text only when its value is non-empty, and hides all three otherwise.
	        		String title = trackInfoTitle;
	        		if (title == null || title.length() == 0) {
	        			title = getString(R.string.track_has_no_title);
	        		}
	        		text.setText(title);
	        	}
	        	View heading = trackInfoView.findViewById(R.id.artist_heading);
	        	View line = trackInfoView.findViewById(R.id.artist_line);
	        	text = (TextView) trackInfoView.findViewById(R.id.artist_text);
	        	String artist = trackInfoArtist;
	        	if (artist != null && artist.length() > 0) {
		        	if (heading != null) {
		        		heading.setVisibility(View.VISIBLE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.VISIBLE);
		        	}
		        	if (text != null) {
		        		text.setText(artist);
		        		text.setVisibility(View.VISIBLE);
		        	}
	        	} else {
	        		if (heading != null) {
		        		heading.setVisibility(View.GONE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.GONE);
		        	}
		        	if (text != null) {
		        		text.setVisibility(View.GONE);
		        	}
	        	}
	        	heading = trackInfoView.findViewById(R.id.album_heading);
	        	line = trackInfoView.findViewById(R.id.album_line);
	        	text = (TextView) trackInfoView.findViewById(R.id.album_text);
	        	String album = trackInfoAlbum;
	        	if (album != null && album.length() > 0) {
		        	if (heading != null) {
		        		heading.setVisibility(View.VISIBLE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.VISIBLE);
		        	}
		        	if (text != null) {
		        		text.setText(album);
		        		text.setVisibility(View.VISIBLE);
		        	}
	        	} else {
	        		if (heading != null) {
		        		heading.setVisibility(View.GONE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.GONE);
		        	}
		        	if (text != null) {
		        		text.setVisibility(View.GONE);
		        	}
	        	}
	        	heading = trackInfoView.findViewById(R.id.year_heading);
	        	line = trackInfoView.findViewById(R.id.year_line);
	        	text = (TextView) trackInfoView.findViewById(R.id.year_text);
	        	String year = trackInfoYear;
	        	if (year != null && year.length() > 0) {
		        	if (heading != null) {
		        		heading.setVisibility(View.VISIBLE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.VISIBLE);
		        	}
		        	if (text != null) {
		        		text.setText(year);
		        		text.setVisibility(View.VISIBLE);
		        	}
	        	} else {
	        		if (heading != null) {
		        		heading.setVisibility(View.GONE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.GONE);
		        	}
		        	if (text != null) {
		        		text.setVisibility(View.GONE);
		        	}
	        	}
	        	
	        	heading = trackInfoView.findViewById(R.id.shoutcast_heading);
	        	line = trackInfoView.findViewById(R.id.shoutcast_line);
	        	text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	        	String shoutCast = trackInfoShoutcast;
	        	if (shoutCast != null && shoutCast.length() > 0) {
		        	if (heading != null) {
		        		heading.setVisibility(View.VISIBLE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.VISIBLE);
		        	}
		        	if (text != null) {
		        		text.setText(shoutCast);
		        		text.setVisibility(View.VISIBLE);
		        	}
	        	} else {
	        		if (heading != null) {
		        		heading.setVisibility(View.GONE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.GONE);
		        	}
		        	if (text != null) {
		        		text.setVisibility(View.GONE);
		        	}
	        	}
	        	heading = trackInfoView.findViewById(R.id.description_heading);
	        	line = trackInfoView.findViewById(R.id.description_line);
	        	text = (TextView) trackInfoView.findViewById(R.id.description_text);
	        	String description = trackInfoDescription;
	        	if (description != null && description.length() > 0) {
		        	if (heading != null) {
		        		heading.setVisibility(View.VISIBLE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.VISIBLE);
		        	}
		        	if (text != null) {
		        		text.setText(description);
		        		text.setVisibility(View.VISIBLE);
		        		// The scroll runnable is posted so it runs after the scroll view lays out
		        		// the new description text.
		        		ScrollView scrollView =
		        				(ScrollView) trackInfoView.findViewById(R.id.scrollview);
		        		if (scrollView != null) {
		        			scrollView.post(new ScrollToBottomRunnable(this, scrollView));
		        		}
		        	}
	        	} else {
	        		if (heading != null) {
		        		heading.setVisibility(View.GONE);
		        	}
		        	if (line != null) {
		        		line.setVisibility(View.GONE);
		        	}
		        	if (text != null) {
		        		text.setVisibility(View.GONE);
		        	}
	        	}
	        }
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// A load is started each time the dialog is prepared. Items with isAsset() set are read from
			// the APK assets, other files go through FileLoadTask, and live items go through
			// LiveStreamInfoTask. The task is kept in pendingTask so onDestroy can cancel it.
			AudioItem item = trackInfoItem;
			if (item != null) {
				boolean isLive = item.getSourceType().isLive();
				if (!isLive) {
					trackInfoItem = item;
					TrackInfoCallback2 callbacks = new TrackInfoCallback2(this, item);
					
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callbacks);
						pendingTask = task;
						try {
							// Asset path, prefixed with the playlist folder if there is one
				        	String filename = item.getUri();
				        	String folder = (playlist != null) ? playlist.getFolderName() : null;
				        	if (folder != null && !"".equals(folder)) {
				        		filename = folder + "/" + filename;
				        	}
				            AssetFileDescriptor afd = getAssets().openFd(filename);
				            task.execute(afd);
				        } catch (IOException e) {
				        	// If the asset cannot be opened, the task and item are dropped, and
				        	// ShowMetadataRunnable is posted to the handler with the item instead
				        	// of running a task.
				        	e.printStackTrace();
				        	pendingTask = null;
				        	trackInfoItem = null;
			 	    		if (handler != null) {
			 	    			handler.post(new ShowMetadataRunnable(this, item));
			 	    		}
				        }
					} else {
						FileLoadTask task = new FileLoadTask(callbacks);
						pendingTask = task;
						String filename = item.getUri();
						task.execute(filename);
					}
				} else {
					trackInfoItem = item;
					MetadataCallback callback = new MetadataCallback(this, item);
					LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
					pendingTask = task;
					task.execute(item.getUri());
				}
			} else {
				// With no item to load, TrackInfoErrorRunnable2 is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-current is visible only when the service plays this list and the list has a
		// current index other than -1.
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			if (playlist != null && audioService != null) {
				boolean isSameAs = playlist.isSameAs(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				menuItem.setVisible(isSameAs && trackIndex != -1);
			} else {
				menuItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable lists are refreshed on return. An EXPANDED status triggers a new
		// expansion, and SAVED triggers a reload that allows a list 24 hours old; other statuses
		// do nothing.
		if (playlistExpandable) {
			AdManager.startAds();
			
			PlaylistStatus status = Podcast3919_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list state is only stashed here; onResume applies it.
		savedListState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so a later resume does not jump back.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		AdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The state is also kept in the field, so a resume without recreation reapplies it.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog's scroll offset is read and written only while the dialog is showing.
		if (showingTrackInfo) {
			View dialogView = trackInfoView;
        	if (dialogView != null) {
	        	View scrollView = dialogView.findViewById(R.id.scrollview);
	        	if (scrollView != null) {
	            	trackInfoScrollY = scrollView.getScrollY();
	            	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	        	}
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

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		UiHelper.setActionBarTheme(getSupportActionBar(), themeId);
		
		// Re-read on each start, so preference changes take effect when the user returns.
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// Binds the audio service first, then the cache service, then registers the receivers;
		// onStop undoes all of these.
		startAudioService();

		// The START intent is used here only for binding. audioCacheStarted blocks a repeat bind
		// while this one is pending.
		if ((!audioCacheBound && !audioCacheStarted)) {
			audioCacheStarted = true;
			Intent startCacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,
					this, AudioCacheService.class);
			bindService(startCacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created only when its field is null, so it is registered once per
		// start-stop cycle. onStop unregisters it and sets the field back to null.
		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
	    	intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
	    	intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
	    	intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
	    	intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
	    	intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
	    	intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, intentFilter);
			}
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = 
				new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
	    	intentFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev236075.app245542.Podcast3919.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	intentFilter.addAction(
	    			"com.mivorio.dev236075.app245542.Podcast3919.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	intentFilter.addAction(
	    			"com.mivorio.dev236075.app245542.Podcast3919.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	intentFilter.addAction(
	    			"com.mivorio.dev236075.app245542.Podcast3919.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	intentFilter.addAction(
	    			"com.mivorio.dev236075.app245542.Podcast3919.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves the expandable list unless the manager is already saving or expanding it.
		if (playlistExpandable && !Podcast3919_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadCacheTask != null) {
			loadCacheTask.cancel(true);
			loadCacheTask = null;
		}
		
		// Unbinding resets bindRequested, so the next onStart binds again.
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			bindRequested = false;
		}
		
		// The adapter drops its cache reference before the cache service is unbound, so rows drawn
		// after this point do not use it.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setAudioCache(null);
		}
		
		// audioCacheStarted is reset with the unbind, so the next onStart binds the cache again.
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheStarted = false;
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
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Clearing the cached views makes setTrackTitle look the title view up again and makes
		// POSITION_CHANGED handling skip the seek bar.
		trackTitleView = null;
		seekBar = null;
		
		// Removes the spinner from the action view and clears the pending spinner flag.
		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
	
	/**
	 * Only when getTitle() is non-empty are album, artist and date added in parentheses, skipping empty
	 * parts, followed by a space and getUri(). Example: getTitle() "Ep 1" with album "A" and no artist or year
	 * gives "Ep 1 (A) " plus getUri(). The result is always wrapped in listening_to.
	 */
	private String buildTrackLabel(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// Parts are joined with ", " in the order album, artist, date. Each date is the
				// year string parsed by DateParser and formatted as an abbreviated date.
				if (hasAlbum || hasArtist || hasYear) {
					text += " (";
					
					if (hasAlbum) {
						text += album;
						if (hasArtist) {
							text += ", " + artist;
						}
						if (hasYear) {
							text += ", " + DateUtils.formatDateTime(this,
									DateParser.parse(year).getTime(),
									DateUtils.FORMAT_ABBREV_ALL
											| DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasArtist) {
						text += artist;
						if (hasYear) {
							text += ", " + DateUtils.formatDateTime(this,
									DateParser.parse(year).getTime(),
									DateUtils.FORMAT_ABBREV_ALL
											| DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasYear) {
						text += DateUtils.formatDateTime(this,
								DateParser.parse(year).getTime(),
								DateUtils.FORMAT_ABBREV_ALL
										| DateUtils.FORMAT_SHOW_DATE);
					}
					
					text += ")";
				}
				// The title is non-empty on this path, so a space always separates the label from
				// the URL.
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			} else {
				// When getTitle() is empty, only getUri() is used, or "" when getUri() is empty too.
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		}
		
		return getString(R.string.listening_to, text);
	}
	
	/**
	 * Prefers the service's now-playing text and current item URL when the service has a track;
	 * the no_track placeholder counts as no text. Without a service track, it uses the local
	 * current item through buildTrackLabel, and an empty label falls back to listening_to with the
	 * theme name. Example: now-playing text "Ep 5" and URL u give listening_to("Ep 5"), then a
	 * space, then u.
	 */
	private Intent createShareIntent() {
		String trackLabel = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlayingTrimText = audioService.getNowPlayingText();
			if (nowPlayingTrimText != null && nowPlayingTrimText.length() > 0
					&& !nowPlayingTrimText.equals(getString(R.string.no_track))) {
				trackLabel = getString(R.string.listening_to, nowPlayingTrimText);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (trackLabel.length() > 0) {
					trackLabel += " ";
				}
				trackLabel += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				trackLabel = buildTrackLabel(playlist.getCurrentItem());
			}
		}
		
		String body = trackLabel;
		if (body.length() == 0) {
			body = getString(R.string.listening_to, 
					UiHelper.getThemeName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, body);
		
		return shareIntent;
	}
	
	/**
	 * Checks run in order: external storage mounted, playlist present, index valid, source not
	 * live and, for TYPE_RINGTONE only, a phone radio present. Each failure shows a toast. Items
	 * that pass go to SetRingtoneService with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int itemPos, int type) {
		String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
        	String typeName = getRingtoneTypeName(type);
        	Toast.makeText(this,
	    			getString(R.string.unable_to_set_no_external_storage, typeName),
	    			Toast.LENGTH_LONG).show();
        } else {
	    	if (playlist != null) {
	    		// An out-of-range index is treated the same as a missing item.
	    		AudioItem item = playlist.isValidIndex(itemPos)
	    				? playlist.getItem(itemPos) : null;
	    		if (item != null) {
	    			boolean isLive = item.getSourceType().isLive();
	    			String typeName;
	    			if (isLive) {
	    				typeName = getRingtoneTypeName(type);
	    				Toast.makeText(this,
	        	    			getString(R.string.unable_to_set_live_stream, typeName),
	        	    			Toast.LENGTH_LONG).show();
	    			} else {
	    				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    				// PHONE_TYPE_NONE means the device has no telephony radio. A ringtone is
	    				// refused there, while notification and alarm sounds are still allowed.
	    				boolean onPhone = tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	    				if (!onPhone && type == RingtoneManager.TYPE_RINGTONE) {
	    	    			Toast.makeText(this,
	    	    					R.string.unable_to_set_ringtone_on_wifi,
	    							Toast.LENGTH_LONG).show();
	    				} else {
		    				Intent intent = new Intent(this, SetRingtoneService.class);
		    				intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
		    				intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
		    						playlist.getFolderName());
		    				intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
		    				startService(intent);
	    				}
	    			}
	    		} else {
	    			Toast.makeText(this, R.string.error_could_not_get_selected_item,
	    					Toast.LENGTH_LONG).show();
	    		}
	    	} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
        }
	}
	
	/**
	 * Only the three RingtoneManager types used by the context menu have names; any other value
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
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
	 * Asks Podcast3919_PlaylistManager to expand a freshly built playlist from the resource arrays
	 * and save the result as Podcast3919_playlist.json. No setResources call is made here; the
	 * arrays travel only as ids in the intent. The spinner starts here, and
	 * PlaylistManagerReceiver stops it on PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3919.PlaylistManager.action.EXPAND",
	    		null, getApplicationContext(), Podcast3919_PlaylistManager.class);
		Playlist myPlaylist = new PlaylistExpander(this)
			.setFilename("Podcast3919/podcast_playlist_245542_236075_3919")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setEpisodeClassName("com.mivorio.dev236075.app245542.Podcast3919_Episode")
			.build();
		if (myPlaylist != null) {
			// Set before the EXPAND intent is sent, because the intent carries only resource ids,
			// the file name and the save flag.
			Podcast3919_PlaylistManager.setCurrentPlaylist(myPlaylist);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast3919_track_files);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast3919_track_titles);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast3919_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast3919_track_types);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
					"Podcast3919_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the expander builds nothing, a toast is shown and the current list is redrawn
			// unchanged.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
				.show();
			refreshListView(getListView());
		}
	}
	
	/**
	 * Requests an asynchronous load of Podcast3919_playlist.json, passing maxAgeMillis through
	 * unchanged. PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
	 * actions.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3919.PlaylistManager.action.LOAD",
				null, this, Podcast3919_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
				"Podcast3919_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * The playlist is passed through setCurrentPlaylist before the SAVE intent, because the intent
	 * carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3919.PlaylistManager.action.SAVE",
				null, this, Podcast3919_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
				"Podcast3919_playlist.json");
		Podcast3919_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Source order: the local playlist, then the service, then SEQUENTIAL when neither exists.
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
	
	private void saveListPosition() {
		int firstPosition = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		// Stores the first visible row and its top pixel offset, so that setSelectionFromTop in
		// refreshListView can restore a partly scrolled row; an empty list stores 0. Example: row
		// 7 scrolled up by 20 px stores listIndex 7 and listTop -20.
		int listTop = firstView == null ? 0 : firstView.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstPosition);
				editor.putInt("listTop", listTop);
				
				if (playlist != null) {
	    			editor.putString("playerState", playlist.getPlayerState().name());
	    			editor.putInt("currentTrack", playlist.getCurrentIndex());
    			}
				
				// commit writes synchronously, before onPause returns.
				editor.commit();
			}
		}
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		// Persisted under REPEAT_MODE in the preferences that onClick reads to cycle the mode.
		// Shuffle, by contrast, is not persisted in preferences.
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
    			// One Toast is reused, so quick repeated taps replace its text instead of queuing
    			// new toasts.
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
	 * Applied to the service and the playlist only; getShuffleMode reads the mode back from them.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String message) {
		if (audioService != null) {
			audioService.setShuffleMode(shuffleMode);
		}
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}
	
	/**
	 * Stores the text even when the view cannot be found, so it is still saved and reapplied after
	 * recreation. The view lookup is cached until onStop or playTrack resets it.
	 */
	private void setTrackTitle(String status) {
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}
	
	TextView timeCurrentView;
	SeekBar seekBar;
	
	/**
	 * Looks up the time label once and keeps it; if there is no label, the text is dropped.
	 */
	private void setTimeCurrent(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}
	
	/**
	 * Checks for the file on disk at the cache's path for the URL. Returns false without a bound
	 * cache or with a null or empty URL.
	 */
	boolean isDownloadedFile(String url) {
		return audioCache != null && url != null && url.length() > 0
				&& new File(audioCache.getCacheFilePath(url)).exists();
	}

	// Accessors the helper classes call
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void setCurrentTimeText(Podcast3919 podcast, String time) {
		podcast.setTimeCurrent(time);
	}

	static boolean ensureAudioService() {
		return false;
	}

	static boolean getDefaultPlayOrder() {
		return downloadEnabled;
	}

	static void restoreListPosition(Podcast3919 podcast) {
		podcast.startCacheRefresh();
	}

	static void applyPendingRefresh(Podcast3919 podcast) {
		podcast.playTrack(0);
	}

	static boolean clearPendingRefresh(Podcast3919 podcast) {
		podcast.needsListRefresh = false;
		return false;
	}

	static CacheSource releaseCacheBinding(Podcast3919 podcast) {
		podcast.cacheSource = null;
		return null;
	}

	static TaskCallbacks clearPendingTask(Podcast3919 podcast) {
		podcast.pendingTask = null;
		return null;
	}

	static AudioItem resetTrackInfoState(Podcast3919 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}

	static int applyTrackInfo(Podcast3919 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}
	
	/**
	 * Moves the local cursor, hands the list to the service with auto start, and sends PLAY with
	 * the index. Any stored resume position of 0 or more goes along as SEEK_TO. Without a bound
	 * service, only the local index changes.
	 */
	final void playTrack(int itemPos) {
		if (playlist != null) {
			playlist.setCurrentIndex(itemPos);
		}
		
		// The row is read from the adapter at itemPos, the same number the local index was just
		// set to.
		AudioItem playlistItem = (AudioItem) getListAdapter().getItem(itemPos);
		
		if (playlistItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoStart(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", itemPos);
			if (audioCache != null) {
				int seekTo = audioCache.getInt(playlistItem.getUri());
				// A negative stored value sends no SEEK_TO extra.
				if (seekTo >= 0) {
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);
			// Forces setTrackTitle to look up the title view again.
			trackTitleView = null;
			
			// If the service is not bound yet, the PLAY intent itself is also used to bind it.
			if (!audioServiceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Hands otherPlaylist to the service, carrying over the current track when the service was
	 * playing an equivalent list. If the service plays neither the field playlist nor
	 * otherPlaylist, it returns without touching the service. PlaylistManagerReceiver passes the
	 * field after replacing it, so both checks then compare against the new list.
	 */
	private void syncPlaylist(Playlist otherPlaylist) {
		if (audioService != null && otherPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			
			if (currentPlaylist != null) {
				int trackIndex = -1;
				
				Playlist.initialize();
				if (!currentPlaylist.isSameAs(playlist)) {
					if (!currentPlaylist.isSameAs(otherPlaylist)) {
						return;
					}
					trackIndex = currentPlaylist.getCurrentIndex();
					// The service list's index is trusted only when it points at the service's
					// current item. Otherwise that item is searched for in the new list, first by
					// identity and then by URL. Example: service index -1, with its current item
					// at URL u found at index 4 of the new list, makes 4 the new current index.
					if (trackIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(trackIndex),
							audioService.getCurrentItem())) {
						AudioItem audioServiceItem = audioService.getCurrentItem();
						if (audioServiceItem != null) {
							trackIndex = otherPlaylist.indexOf(audioServiceItem);
			    			if (trackIndex == -1) {
			    				trackIndex = otherPlaylist.indexOfUrl(
			    						audioServiceItem.getUri());
			    			}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index
					// unchanged.
					if (otherPlaylist.isValidIndex(trackIndex)) {
		    			otherPlaylist.setCurrentIndex(trackIndex);
					}
	    		}
				// The service's own current index is copied as the new list's position in either
				// case.
				int servicePosition = audioService.getCurrentIndex();
	    		
	    		otherPlaylist.setPosition(servicePosition);
			}
			
			audioService.setPlaylist(otherPlaylist);
			audioService.updatePlaylist();
		}
	}
	
	private void refreshListView(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				// The first call creates the PlaylistAdapter with this screen's row layout. Later
				// calls swap the playlist, and the cache when it is bound, into the existing
				// adapter.
				setListAdapter(new PlaylistAdapter(this, playlist,
						audioCache, R.layout.podcast_list_row_podcast3919));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
					if (audioCache != null) {
						playlistAdapter.setAudioCache(audioCache);
					}
				}
			}
			// Restores the scroll saved by saveListPosition; with nothing saved, the list goes to
			// row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// A pending refresh starts track 0 when the service is preparing, or when it is paused
			// on a different list. The flag is cleared only when both a playlist and a service
			// exist.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean isSamePosition = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isPreparing()
						|| (audioService.isPaused() && !isSamePosition)) {
					playTrack(0);
				}
				
				needsListRefresh = false;
			}
    	}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * With the menu item present, the spinner replaces its action view. Otherwise the request is
	 * remembered in refreshInProgress for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * True only when a service is bound and plays a list that isSameAs this one; most service-side
	 * controls depend on this check.
	 */
	final boolean isPlaylistActive() {
		return audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * Each call replaces the field with a new task, so onStop cancels only the latest one.
	 */
	private void startCacheRefresh() {
		loadCacheTask = new AudioCacheRefreshTask(this);
		if (loadCacheTask != null) {
			loadCacheTask.execute(new Void[0]);
		}
	}
	
	/**
	 * For the service's current track, seeks to 0 and resets the stored position. For other rows,
	 * only the stored per-URL position is reset, which needs the bound cache. Returns whether
	 * anything was reset.
	 */
	private boolean handleRewind(int itemPos) {
		boolean handled = false;
		
		boolean isPlaylistActive = isPlaylistActive() && playlist.isCurrentTrack(itemPos);
		if (isPlaylistActive) {
			audioService.updatePlaylist();
			audioService.setAutoStart(true);
			audioService.seekTo(0);
			if (audioCache != null) {
				audioCache.putInt(playlist.getItemUrl(itemPos), 0);
			}
			handled = true;
		} else {
			if (audioCache != null
					&& playlist != null) {
				audioCache.putInt(playlist.getItemUrl(itemPos), 0);
				handled = true;
			}
		}
		
		return handled;
	}
	
	/**
	 * Binds with a START intent and player type 2 at most once per bind cycle; bindRequested stays
	 * set until onStop.
	 */
	final void startAudioService() {
		if (!audioServiceBound) {
			if (!bindRequested) {
				bindRequested = true;
				Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START",
						null, this, AudioService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * False without a bound cache.
	 */
	private boolean isDownloadActive(AudioItem item) {
		String fromUrl = item.getUri();
		
		return audioCache != null
				&& audioCache.getState(fromUrl) == CacheStatus.DOWNLOADING;
	}
	
	/**
	 * Disabled without a bound cache, or while the item is QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING.
	 */
	private boolean isPlayMenuEnabled(AudioItem item) {
		boolean enabled;
		String fromUrl = item.getUri();
		CacheStatus status;
		
		enabled = audioCache != null
				&& (status = audioCache.getState(fromUrl)) != CacheStatus.QUEUED
				&& status != CacheStatus.DOWNLOADING
				&& status != CacheStatus.DOWNLOADED
				&& status != CacheStatus.PLAYING;
		
		return enabled;
	}
	
	/**
	 * Differs from isPlayMenuEnabled only in excluding STREAMING instead of QUEUED.
	 */
	private boolean isStreamMenuEnabled(AudioItem item) {
		boolean enabled;
		String fromUrl = item.getUri();
		CacheStatus status;
		
		enabled = audioCache != null
				&& (status = audioCache.getState(fromUrl)) != CacheStatus.STREAMING
				&& status != CacheStatus.DOWNLOADING
				&& status != CacheStatus.DOWNLOADED
				&& status != CacheStatus.PLAYING;
		
		return enabled;
	}
}
