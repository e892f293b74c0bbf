/*
 * Runs a list screen of audio tracks. It builds or loads the playlist, shows it through a
 * PlaylistAdapter, and drives playback, downloads, ringtones, sharing and track info from list
 * clicks, context menus and the action bar. Playback and caching live in two bound services,
 * AudioService and AudioCacheService. onStart binds both services and registers four broadcast
 * receivers that work on this screen's package-visible fields; onStop saves, unbinds and
 * unregisters in turn. Playlist loading, expansion and saving go to Podcast3926_PlaylistManager as
 * intents, with the list itself passed through that class's static current playlist. Commands
 * reach the audio service either as direct calls on the bound instance or as startService intents
 * built from action strings the service supplies.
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
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast3926 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so every instance shares it. It gates the download entries of the context menu and
	 * is the value getPlaybackMode returns.
	 */
	static private boolean downloadEnabled = true;
	/**
	 * Each flag gates one context-menu action group: 1 ringtone, 2 notification, 3 alarm, 4 share.
	 * shareEnabled also decides whether the share and track-info entries are added at all.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * When false, the share action is removed from the options menu and only the per-row share
	 * entry remains.
	 */
	private boolean shareMenuEnabled = false;

	/**
	 * Ids for the showDialog mechanism; onCreateDialog builds and onPrepareDialog fills the dialog
	 * for each id.
	 */
	private static final int DIALOG_ABOUT_ID = 0;

	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * The track-info strings, flag and scroll offset are written in onSaveInstanceState and read
	 * back in onCreate, so the dialog's content survives recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched. A restored non-null value makes onCreate request a reload
	 * with max age 0.
	 */
	AudioItem infoItem;

	/**
	 * Set when a spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
	 * shows the spinner once it finds the item.
	 */
	private boolean startProgressWhenReady = false;
	private MenuItem refreshItem;
	/**
	 * Keeps the refresh action in the options menu; it is set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;		
	private String statusText;	

	/**
	 * The running metadata task, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;

	PlaylistCacheTask2 playlistCacheTask;
	private ProgressTicker2 progressTicker = new ProgressTicker2(new Podcast3926BlinkRunnable(this));
	/**
	 * The screen's playlist, null until it is built or loaded. The receivers replace it directly.
	 */
	Playlist playlist;
	private PlayMode playMode = PlayMode.STREAM;       
	private Toast toast = null;            

	AudioService audioService;
	/**
	 * startAudioService and playTrack only bind when neither flag is set, which prevents duplicate
	 * binds; onStop clears both after unbinding.
	 */
	boolean audioBound = false;
	private boolean audioBinding = false;
	private Podcast3926$AudioServiceReceiver audioServiceReceiver;

	AudioCacheService cacheService;
	AudioCache audioCache;
	/**
	 * The same guard for the cache service: onStart binds only when both are false, and onStop
	 * clears both after unbinding.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	private Podcast3926$AudioCacheServiceReceiver cacheReceiver;

	private Podcast3926$PlaylistManagerReceiver playlistReceiver;
	
	private Podcast3926$SetRingtoneReceiver ringtoneReceiver;

	TextView timeCurrentView;
	SeekBar progressBar;
	private TextView trackTitleView;
	private ImageView coverView;
	/**
	 * When true, the next updateListAdapter call with a playlist and a bound service may start
	 * track 0 and then clears the flag. onCreate resets it to false.
	 */
	boolean pendingSync;
	/**
	 * Added to a list row position to get the playlist index. At its default of 0, row 3 is item
	 * 3.
	 */
	private int positionOffset;
	/**
	 * List scroll state captured in onSaveInstanceState or onRestoreInstanceState, and applied
	 * once in onResume.
	 */
	private Parcelable listState;

	/**
	 * -1 marks the theme as unresolved; onCreate asks UiHelper for it the first time.
	 */
	int themeStyle = -1;

	/**
	 * Set when the activity retains state across a configuration change; onPause resets it.
	 */
	private boolean retainingConfig;
	private final Handler handler = new Handler();

	private int lastRotation = -1;
	boolean flag = false;        

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The ad manager is told before the normal back handling runs.
	 */
	public void onBackPressed() {
		AdManager.onActivitySaved(this);
		super.onBackPressed();  
	}                        

	/**
	 * Routes the player buttons and the shuffle and repeat indicators by view id. Play, pause and
	 * stop need a bound service. Prev and next use the service only when it holds this playlist;
	 * otherwise they move the playlist's own cursor and redraw the rows, without playback.
	 */
	public void onClick(View v) {
		if(v != null) {
			int buttonViewID = v.getId();
			if(buttonViewID == R.id.play) {
				if(audioService != null) {
					// The service is given this playlist before play so that TRACK_INDEX refers to
					// it. With no playlist the index sent is 0.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackNum = (playlist != null) ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackNum);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService(playIntent);  
				}            
			} else if(buttonViewID == R.id.pause) {
				if(audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent); 
				}            
			} else if(buttonViewID == R.id.stop) {
				if(audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent); 
				}            
			} else if(buttonViewID == R.id.prev) {
				if(isCurrentPlaylistPlaying()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);  
				} else if(playlist != null) {
					playlist.previous();
			     	BaseAdapter adapter = (BaseAdapter)getListAdapter();
			     	if(adapter != null) {
			     		adapter.notifyDataSetChanged();
			     	}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(buttonViewID == R.id.next) {
				if(isCurrentPlaylistPlaying()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);  
				} else if(playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
			     	BaseAdapter adapter = (BaseAdapter)getListAdapter();
			     	if(adapter != null) {
			     		adapter.notifyDataSetChanged();
			     	}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (buttonViewID == R.id.indicator_shuffle_box) {
				// Shuffle toggles between two states. Any mode other than SEQUENTIAL becomes
				// SEQUENTIAL.
				ShuffleMode mode = getShuffleMode();
				ShuffleMode newShuffleMode;
				String shuffleMsg;
				if(mode == ShuffleMode.SEQUENTIAL) {
					newShuffleMode = ShuffleMode.SHUFFLE;
					shuffleMsg = getString(R.string.audio_shuffle_is_on);
				} else {
					newShuffleMode = ShuffleMode.SEQUENTIAL;
					shuffleMsg = getString(R.string.audio_shuffle_is_off);
				}                       
				setShuffleMode(newShuffleMode, shuffleMsg);
			} else if (buttonViewID == R.id.indicator_repeat_box) {
				// Repeat mode is read from shared preferences, not from the service or the
				// playlist. It cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, and
				// setRepeatMode writes the new name back. A stored name that is not a RepeatMode
				// constant makes valueOf throw.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity",
					Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				String repeatMsg = "";
				switch(mode) {
				case OFF:
					repeatMsg = getString(R.string.repeating_current_song);
					mode = RepeatMode.ONE_TRACK;
					break;
				case ONE_TRACK:
					repeatMsg = getString(R.string.repeating_all_songs);
					mode = RepeatMode.ALL_TRACKS;
					break;
				case ALL_TRACKS:
					repeatMsg = getString(R.string.repeat_is_off);
					mode = RepeatMode.OFF;
					break;
				}

				setRepeatMode(mode, repeatMsg);
			}
		}
	}              

	/**
	 * Handles context-menu picks. The item id carries the row position set in onCreateContextMenu,
	 * and the group id carries the action. Each known group counts as handled even when a feature
	 * flag or a missing service stops it from acting, so only unknown groups reach the superclass.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		int menuPosition = item.getItemId();
		if(menuPosition != -1) {                
			// Row position plus offset gives the playlist index; for example, row 2 with offset 0
			// is item 2.
			int index = menuPosition + positionOffset;                

			switch (item.getGroupId()) {
				case 1: {
					if(ringtoneEnabled) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);  
					}
					handled = true;
					break;
				}          
				case 2: {
					if(notificationEnabled) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);  
					}
					handled = true;
					break;
				}
				case 3: {
					if(alarmEnabled) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);          
					}
					handled = true;
					break;
				}
				case 4: { 
					if(shareEnabled) {
						Intent intent = null;
						// The share text is built from the selected row's item rather than the
						// playing track, and an empty result falls back to the themed app name.
						if(playlist != null) {
							AudioItem item2 = playlist.getItem(index);
							if(item2 != null) {                                
								String listeningText = getListeningText(item2);
								if(listeningText.length() == 0) {
									listeningText = getString(R.string.listening_to, UiHelper.getThemeName(this, themeStyle));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, listeningText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}                         
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if(intent != null) {
							startActivity(intent);
						}
					}
					handled = true;
					break;
				}
				// Group 11 downloads and then plays; group 12 only downloads. Both skip live
				// streams and items that are not downloadable. With the cache service bound the
				// call is direct. Otherwise a DOWNLOAD intent starts the service, and its
				// DOWNLOADED or ALREADY_IN_CACHE broadcast later starts playback in the cache
				// receiver when AUTOPLAY is true.
				case 11: {
					if(playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if(item2 != null && item2.isDownloadable() && !item2.getStreamInfo().isLive()) {                                
							if(cacheService != null) {
								cacheService.download(item2.getUrl(), false, true);
							} else {
								//Ask the cache service to download and then play the item
								Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item2.getUrl());
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
								startService(downloadIntent);  
							}
						}
					}
					handled = true;
					break;
				}                            
				case 12: {
					if(playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if(item2 != null && item2.isDownloadable() && !item2.getStreamInfo().isLive()) {                                
							if(cacheService != null) {
								cacheService.download(item2.getUrl(), false, false);
							} else {
								//Ask the cache service to download the item
								Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item2.getUrl());
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
								startService(downloadIntent);  
							}
						}
					}
					handled = true;
					break;
				}
				// Cancelling needs the bound cache service; there is no intent fallback.
				case 13: {
					if(cacheService != null && playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if(item2 != null) {
							cacheService.cancelDownload(item2.getUrl());
						}
					}
					handled = true;
					break;
				}
				// Stream (14) and play (15) both hand the playlist index to playTrack.
				case 14: {
					playTrack(index);
					handled = true;
					break;
				}
				case 15: {
					playTrack(index);
					handled = true;
					break;
				}
				// Deletes the downloaded copy, either through the bound service or with a DELETE
				// intent. The cache receiver shows a toast when the DELETED broadcast names a URI
				// in this playlist.
				case 19: {
					if(playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if(item2 != null) {
							if(cacheService != null) {
								cacheService.deleteItem(item2.getUrl());
							} else {
								//Ask the cache service to delete the downloaded file
								Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item2.getUrl());
								startService(deleteIntent); 
							}
						}
					}
					handled = true;
					break;
				}
				// Pause (16) and stop (17) act only when the row is the current item of the list
				// the service holds; updatePlaylist and autoStart are applied before the intent is
				// sent.
				case 16: {
					if(audioService != null && playlist != null) {
						boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) &&
						playlist.isCurrent(index);
						if(isCurrent) {
							audioService.updatePlaylist();
							audioService.setAutoStart(true);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);    
						}
					}
					handled = true;
					break;
				}
				case 17: {
					if(audioService != null && playlist != null) {
						boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) &&
						playlist.isCurrent(index);
						if(isCurrent) {
							audioService.updatePlaylist();
							audioService.setAutoStart(true);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);    
						}
					}
					handled = true;
					break;
				}
				// Rewind: if this row is playing, the service seeks to 0. Either way the position
				// saved under the item's URL in the cache service is set to 0 when the service is
				// bound, so playTrack later starts from 0. Rows are redrawn only when something
				// changed.
				case 18: {
					if(audioService != null && playlist != null) {
						boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrent(index);
						boolean progressChanged = false;
						if(isCurrent) {
							audioService.updatePlaylist();
							audioService.setAutoStart(true);
							audioService.seekTo(0);
							if(cacheService != null) {
								cacheService.putInt(playlist.getUrl(index), 0);
							}
							progressChanged = true;
						} else if (cacheService != null) {
							cacheService.putInt(playlist.getUrl(index), 0);
							progressChanged = true;
						}
						if(progressChanged) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				}
				// Remembers the item and shows the progress dialog; onPrepareDialog then starts
				// the fetch for infoItem.
				case 6: {
					if(playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if(item2 != null) {
							boolean isLive = item2.getStreamInfo().isLive();                                    
							infoItem = item2;
							showDialog(DIALOG_GETTING_TRACK_INFO_ID);
						}
					}
					handled = true;
					break;
				}
			}
		}
		if(!handled) {
			handled = super.onContextItemSelected(item);
		}              
		return handled;
	}                        

	/**
	 * Builds the screen in this order: theme, list with context menu, restored track-info state,
	 * then the playlist. An expandable playlist is requested from the playlist manager, with a
	 * one-day max age unless track info is showing or being fetched, in which case 0 is passed. A
	 * non-expandable playlist is built at once from resources. If the manager is already loading
	 * or expanding, the receivers will deliver the playlist instead.
	 */
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.audio_list);

		// Resolved once per instance.
		if(themeStyle == -1) {
			themeStyle = UiHelper.getThemeStyle(this);
		}    	               

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			UiHelper.styleActionBar(actionBar, false, themeHelper.getGridDrawable(this, "button_grid"));
			UiHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView mListView = getListView();
		registerForContextMenu(mListView);

		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if(backgroundFrostingView != null) {
			backgroundFrostingView.setBackgroundColor(0x7F333333);
		}

		boolean forceReload = false;
		if(icicle != null) {                                                
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");                                
			infoItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");                                
			//Reload right away while track info is shown or being fetched
			forceReload = infoItem != null || showingTrackInfo;
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			// Restored status text is pushed to the title view straight away.
			if(statusText != null) {
				setStatusText(statusText);
			}
			startProgressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");										
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");			
		}                

		pendingSync = false;                
		if(!Podcast3926_PlaylistManager.isLoadingOrExpanding(this)) {
			// Asks the resources whether the playlist needs expanding; the answer also decides
			// whether the refresh action is shown.
			playlistExpandable = Playlist.loadFromResources(this,
				R.array.Podcast3926_track_types, R.array.Podcast3926_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours. It is passed as MAX_AGE_MILLISECS, and 0 is passed
				// instead while track info is involved.
				long maxAge = (!showingTrackInfo && !forceReload) ? 86400000L : 0L;
				requestPlaylistLoad(maxAge);
			} else {       			
				// The list is built in one step and shown straight away, with no manager round
				// trip.
				playlist = new PlaylistExpander(this)
					.setStorageKey("Podcast3926/podcast_playlist_245542_236075_3926")
					.setResources(this, R.array.Podcast3926_track_files, R.array.Podcast3926_track_titles, 
						R.array.Podcast3926_track_descriptions, R.array.Podcast3926_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
		       		.setItemClass("com.mivorio.dev236075.app245542.Podcast3926_Episode")
					.build();
				updateListAdapter(mListView);
			}
		} else {
			//Playlist is being expanded or loaded
			if(icicle == null) {
				// Only a fresh start recomputes these flags; after recreation they came from the
				// bundle above.
				playlistExpandable = Playlist.loadFromResources(this, R.array.Podcast3926_track_types,
				R.array.Podcast3926_track_files);
				needRefreshAction = playlistExpandable;				
			}
			// The spinner is shown for expansion only, not for a plain load. Before the menu
			// exists, the request is deferred.
			if(Podcast3926_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBannerAd(this, (LinearLayout)findViewById(R.id.contentLayout));

		ThemeApplier.apply(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds the per-row menu. Each entry's group id is the action that onContextItemSelected
	 * switches on, and its item id is the row position. Without a bound cache service, only share
	 * and track info can appear. Items that are neither cached nor local get download, cancel,
	 * stream, pause, stop and rewind entries chosen from their CacheStatus and the service. Other
	 * items get play, pause, stop, rewind and delete chosen from the playlist's player state.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + positionOffset;

		if(playlist != null && playlist.hasItem(index)) {        	
			AudioItem item = playlist.getItem(index);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(cacheService != null) {
				// Not ready in the cache and not a local file, so the item can still be streamed
				// or downloaded.
				if(item != null && item.isDownloadable() && !item.isLocal() && !cacheService.isReady(item.getUrl())) {
					//Not downloaded yet: show cache options
					if(downloadEnabled) {
						if(showStreamMenuItem(item)) {                    
							// Download-and-play is hidden while the item is already streaming;
							// plain download is still offered.
							if(cacheService.getState(item.getUrl()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					boolean cancelEnabled = (cacheService != null) && (cacheService.getState(item.getUrl()) == CacheStatus.DOWNLOADING);
					if(cancelEnabled) {                      
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheStatus state;
					// Stream is offered only when the item is not streaming, downloading,
					// downloaded or playing.
					boolean streamEnabled = cacheService != null &&
						(state = cacheService.getState(item.getUrl())) != CacheStatus.STREAMING &&
						state != CacheStatus.DOWNLOADING &&
						state != CacheStatus.DOWNLOADED &&
						state != CacheStatus.PLAYING;
					if(streamEnabled) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					boolean isCurrent = (audioService != null) && playlist.isSameAs(audioService.getPlaylist()) &&
					playlist.isCurrent(index);
					// In this branch pause and stop follow the service's own playing and paused
					// state; the other branch uses the playlist's player state.
					if(isCurrent && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if(isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						// Rewind appears when the current item's service position is past 0, or,
						// for a non-current item, when a saved cache position above 0 exists.
						if(audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if(cacheService.getInt(item.getUrl()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					boolean isCurrent = (audioService != null) && playlist.isSameAs(audioService.getPlaylist()) &&
					playlist.isCurrent(index);
					PlayerState mPlayerState = playlist.getPlayerState();
					//No play when already playing
					if(!isCurrent || mPlayerState != PlayerState.Playing) {        	               	
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					// Pause is offered while playing or preparing, and stop for any state but
					// Stopped.
					if(isCurrent) {
						if(mPlayerState == PlayerState.Playing ||
							mPlayerState == PlayerState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if(mPlayerState != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}                      
						if(audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if(cacheService.getInt(item.getUrl()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					} 

					// Delete appears only when the cache reports the file ready.
					if(item != null && cacheService.isReady(item.getUrl())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}                  
				}
			} 

			// Share and track info depend on the same flag.
			if(shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
		}
	}  
	
    /**
     * Creates each dialog once per id; onPrepareDialog fills in its content every time it is
     * shown. The inflated track-info view is kept in a field so that onPrepareDialog and
     * onSaveInstanceState can reach its children.
     */
    @SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {                                                   
        Dialog dialog;                                                

        switch(id) {
        case DIALOG_ABOUT_ID:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO_ID:                
                trackInfoView = LayoutInflater
                    .from(this).inflate(R.layout.audio_track_info, null);  
                                            
                dialog = new AlertDialog.Builder(this)                        
                    .setTitle(R.string.track_info_dialog_title) 
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, 
                        new Podcast3926DismissListener(this))
                    .setOnCancelListener(
                        new Podcast3926ResumeCancelListener(this))                                
                    .create();                                        
            break;
        case DIALOG_GETTING_TRACK_INFO_ID:                                
                // An indeterminate spinner; cancelling it goes to a listener that holds this
                // screen.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                    new Podcast3926CancelTaskListener(this));                                                
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

	/**
	 * Inflates the menu and removes share and refresh when they are not wanted. The refresh item
	 * is kept in a field, and a spinner requested before the menu existed (startProgressWhenReady)
	 * is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {                            
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		if(shareMenuEnabled) {
			com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if(provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {  
			menu.removeItem(R.id.share);
		}

		UiHelper.addMenuItems(inflater, menu, true);

		if(needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);   
			if(startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}                            

	/**
	 * Cancels any metadata fetch and drops references. Unbinding and unregistering already
	 * happened in onStop.
	 */
	@SuppressWarnings("deprecation")
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		infoItem = null;
		audioService = null;

		//Free up resources to make reattachment as fast as possible
		if(coverView != null) {
			// Clearing both drawables releases the images before the view reference is dropped.
			coverView.setImageDrawable(null);
			coverView.setBackgroundDrawable(null);
			coverView = null;
		}
	} 

	/**
	 * Opens the episode screen for the clicked row. The playlist goes over through the manager's
	 * static current playlist, not the intent. The activity is started by StartActivityTask, which
	 * is passed to the interstitial ad call. FLAG_ACTIVITY_CLEAR_TOP reuses an episode screen
	 * already on the stack and closes the screens above it.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + positionOffset;
		if(index >= 0) {
			Intent intent = new Intent(this, Podcast3926_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast3926_PlaylistManager.setCurrentPlaylist(playlist);
			StartActivityTask task = new StartActivityTask(this, intent);
			AdManager.showInterstitialAd(this, task);
		}
		super.onListItemClick(l, v, position, id);		
	}	

	/**
	 * Handles action-bar items. Anything this switch leaves unhandled goes to UiHelper, then to
	 * the superclass. The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {            
		boolean handled = false;

		switch(item.getItemId()) {
		case R.id.stop: {
				if(audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);  
				}                
				handled = true;
				break;
		}
		case R.id.preferences: {
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;                
		}
		case R.id.refresh: {
				// The scroll position is saved first, so updateListAdapter can restore it when the
				// expanded list arrives.
				saveListState();
				expandPlaylist();
				handled = true;
				break;
		}
		case R.id.share: {
				Intent intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;
		}
		case R.id.shuffle_mode_on:{ 
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				handled = true;
				break;
		}
		case R.id.shuffle_mode_off:{ 
				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				handled = true;
				break;
		}
		case R.id.repeat_mode_off:{ 
				if(playlist != null) { 
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				} 
				break;
		}
		case R.id.repeat_mode_single:{ 
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
		}
		case R.id.repeat_mode_all:{ 
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
                }
		case R.id.goto_current_track:{                        
				if(playlist != null && audioService != null) {                            
					boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
					// Opens the current track only when the service holds this list and the list
					// has a current index; otherwise a toast appears. This matches the visibility
					// rule in onPrepareOptionsMenu.
					int mTrackIndex = playlist.getCurrentIndex();
					if(isCurrent && mTrackIndex != -1) { 
						Intent intent = new Intent(this, Podcast3926_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", mTrackIndex);
						Podcast3926_PlaylistManager.setCurrentPlaylist(playlist);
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
		}
		if(!handled) {
			handled = UiHelper.handleMenuItem(this, item);
		}
		if(!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Every pause stores the scroll position, player state and current track in this activity's
	 * preferences.
	 */
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();                              

		saveListState();

		retainingConfig = false;        
	} 

	/**
	 * For the track-info dialog, fills each section from the saved strings. For the fetching
	 * dialog, starts the task that will produce those strings.
	 */
	@SuppressWarnings("deprecation")
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if(id == DIALOG_TRACK_INFO_ID) {            
			// Fills only when the result is meant to be shown and the inflated view exists.
			if(showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(title != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {                                    
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistSectionHeadingView = trackInfoView
					.findViewById(R.id.artist_heading);
				View artistSectionLineView = trackInfoView
					.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView
					.findViewById(R.id.artist_text);

				// Artist, album, year, shoutcast and description follow one pattern: heading,
				// divider and text are visible when the value is non-empty, and GONE otherwise, so
				// no empty section is left behind.
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(artistSectionHeadingView != null) {
						artistSectionHeadingView.setVisibility(View.VISIBLE);
					}
					if(artistSectionLineView != null) {
						artistSectionLineView.setVisibility(View.VISIBLE);
					}
					if(artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(artistSectionHeadingView != null) {
						artistSectionHeadingView.setVisibility(View.GONE);
					}
					if(artistSectionLineView != null) {
						artistSectionLineView.setVisibility(View.GONE);
					}
					if(artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}				
				}

				View albumSectionHeadingView = trackInfoView
					.findViewById(R.id.album_heading);
				View albumSectionLineView = trackInfoView
					.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView
					.findViewById(R.id.album_text);

				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {                                                
					if(albumSectionHeadingView != null) {
						albumSectionHeadingView.setVisibility(View.VISIBLE);
					}
					if(albumSectionLineView != null) {
						albumSectionLineView.setVisibility(View.VISIBLE);
					}
					if(albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(albumSectionHeadingView != null) {
						albumSectionHeadingView.setVisibility(View.GONE);
					}
					if(albumSectionLineView != null) {
						albumSectionLineView.setVisibility(View.GONE);
					}
					if(albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}				
				}

				View yearSectionHeadingView = trackInfoView
					.findViewById(R.id.year_heading);
				View yearSectionLineView = trackInfoView
					.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView
					.findViewById(R.id.year_text);

				if(trackInfoYear != null && trackInfoYear.length() > 0) {                
					if(yearSectionHeadingView != null) {
						yearSectionHeadingView.setVisibility(View.VISIBLE);
					}
					if(yearSectionLineView != null) {
						yearSectionLineView.setVisibility(View.VISIBLE);
					}
					if(yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(yearSectionHeadingView != null) {
						yearSectionHeadingView.setVisibility(View.GONE);
					}
					if(yearSectionLineView != null) {
						yearSectionLineView.setVisibility(View.GONE);
					}
					if(yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}				
				}       

				View shoutcastSectionHeadingView = trackInfoView
					.findViewById(R.id.shoutcast_heading);
				View shoutcastSectionLineView = trackInfoView
					.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView
					.findViewById(R.id.shoutcast_text);

				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {                                            

					if(shoutcastSectionHeadingView != null) {
						shoutcastSectionHeadingView.setVisibility(View.VISIBLE);
					}
					if(shoutcastSectionLineView != null) {
						shoutcastSectionLineView.setVisibility(View.VISIBLE);
					}
					if(shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);                                                    
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(shoutcastSectionHeadingView != null) {
						shoutcastSectionHeadingView.setVisibility(View.GONE);
					}
					if(shoutcastSectionLineView != null) {
						shoutcastSectionLineView.setVisibility(View.GONE);
					}
					if(shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}				
				}

				View descriptionSectionHeadingView = trackInfoView
					.findViewById(R.id.description_heading);
				View descriptionSectionLineView = trackInfoView
					.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView
					.findViewById(R.id.description_text);

				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(descriptionSectionHeadingView != null) {
						descriptionSectionHeadingView.setVisibility(View.VISIBLE);
					}
					if(descriptionSectionLineView != null) {
						descriptionSectionLineView.setVisibility(View.VISIBLE);
					}
					if(descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);                                                    
						descriptionTextView.setVisibility(View.VISIBLE);
						// The saved offset is applied by posting to the scroll view, so it runs
						// after the new text has been laid out.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {                                    									
							scrollView.post(new Podcast3926ScrollRunnable(this, scrollView));							
						}
					}
				} else {
					if(descriptionSectionHeadingView != null) {
						descriptionSectionHeadingView.setVisibility(View.GONE);
					}
					if(descriptionSectionLineView != null) {
						descriptionSectionLineView.setVisibility(View.GONE);
					}
					if(descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}  
		} else if(id == DIALOG_GETTING_TRACK_INFO_ID) {
			// Live streams use LiveStreamInfoTask. Assets are read through an AssetFileDescriptor
			// under the playlist folder, and other items go to FileLoadTask with their URL. Each
			// task reports to a callback that holds this screen and the item, and the task is kept
			// in trackInfoTask so onDestroy can cancel it.
			if(infoItem != null) {
				AudioItem info = infoItem;

				boolean isLiveStream = info.getStreamInfo().isLive();          
				if(isLiveStream) {
					infoItem = info;   
					Podcast3926MetadataCallback listener = new Podcast3926MetadataCallback(this, info);                    
					LiveStreamInfoTask liveTask = new LiveStreamInfoTask(listener);                                    
					trackInfoTask = liveTask;      
					liveTask.execute(info.getUrl());
				} else {                                                                             
					infoItem = info;
					Podcast3926StationCallback callback = new Podcast3926StationCallback(this, info);    

					if(info.isAsset()) {  
						MetadataTask metaTask = new MetadataTask(callback);                 
						trackInfoTask = metaTask;
						try {                                
							// For example, folder "audio" with URL "a.mp3" opens "audio/a.mp3"; a
							// null or empty folder leaves the URL unchanged.
							String folderName = info.getUrl();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if(folder != null && !("".equals(folder))) {
								folderName = folder + "/" +  folderName;
							}
							AssetFileDescriptor descriptor = getAssets().openFd(folderName);
							metaTask.execute(descriptor);
						} catch(IOException ex) {
							// If the asset cannot be opened, the task and item are cleared, and a
							// reset runnable is posted to the handler instead of running inline.
							ex.printStackTrace();
							trackInfoTask = null;
							infoItem = null;
							if(handler != null) {
								handler.post(new Podcast3926ResetRunnable(this, info));
							}		               
						}
					} else {                                   
						FileLoadTask task = new FileLoadTask(callback);                 
						trackInfoTask = task;
						task.execute(info.getUrl());
					}                                                       
				}
			} else {
				//No item to get info for
				if(handler != null) {
					// With no item to fetch, a toast runnable is posted.
					handler.post(new Podcast3926ToastRunnable(this));					
				}
			}
		}
	}

	/**
	 * Shows goto-current-track only when the service holds this playlist and the playlist has a
	 * current index.
	 */
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		boolean visible = false;

		com.actionbarsherlock.view.MenuItem currentItem = menu.findItem(R.id.goto_current_track);
		if(currentItem != null) {
			if(playlist != null && audioService != null) {                        
				boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
				int mTrackIndex = playlist.getCurrentIndex();
				currentItem.setVisible(isCurrent && mTrackIndex != -1);
			} else {            	   
				currentItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}                            

	/**
	 * When a stopped screen returns, an expandable playlist is refreshed according to the
	 * manager's saved status. EXPANDED starts a new expansion, SAVED a load with a one-day max
	 * age, and any other status does nothing.
	 */
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Podcast3926_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {                                
				requestPlaylistLoad(86400000L);
			}
		}
	}                            

	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume applies it to the list view.
		listState = state.getParcelable("listState");
	}                                                            

	protected void onResume() {
		super.onResume();

		if(listState != null) {
			// Applied once and cleared, so later resumes keep whatever scroll position the user
			// has.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change restart; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll and every track-info field. The dialog's scroll offset is only written
	 * while the dialog is showing and its scroll view exists.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Saved only when set. A restored value makes onCreate request a playlist load with max
		// age 0.
		if(infoItem != null) {
			outState.putParcelable("GettingTrackInfo", infoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if(view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds both services and registers the four receivers. Each step is guarded by its flag or
	 * null field, so a second onStart without an onStop does not bind or register twice. The
	 * default play mode preference is read again on every start.
	 */
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);

		UiHelper.styleActionBar(getSupportActionBar(), themeStyle);
		playMode = PodcastPreferences.getDefaultPlayMode(this);             

		startAudioService();

		if(!cacheBound && !cacheBinding) {
			// Set before bindService, so another start before the connection completes skips a
			// second bind.
			cacheBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE); 
		}

		if(cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");                        
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");      
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");      
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");      

			filter.addCategory(Intent.CATEGORY_DEFAULT);            

			cacheReceiver = new Podcast3926$AudioCacheServiceReceiver(this);  
			if(cacheReceiver != null) {              
				registerReceiver(cacheReceiver, filter);
			}                    
		}

		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");         
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");                                
			filter.addCategory(Intent.CATEGORY_DEFAULT);                                                

			audioServiceReceiver = new Podcast3926$AudioServiceReceiver(this);  
			if(audioServiceReceiver != null) {              
				registerReceiver(audioServiceReceiver, filter);
			}                         
		}

		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");                                
			filter.addCategory(Intent.CATEGORY_DEFAULT);                     

			ringtoneReceiver = new Podcast3926$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {              
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if(playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); 
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.broadcast.PLAYLIST_SAVED"); 
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); 
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.broadcast.ERROR");                                
			filter.addCategory(Intent.CATEGORY_DEFAULT);                                                

			playlistReceiver = new Podcast3926$PlaylistManagerReceiver(this);  
			if(playlistReceiver != null) {              
				registerReceiver(playlistReceiver, filter);
			}                              
		}
	}                                                            

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache task, and unbinds the audio service. The cache is detached from
	 * the adapter before the cache service is unbound. Finally it unregisters all four receivers
	 * and drops view references so they are looked up again.
	 */
	protected void onStop() {
		super.onStop();
		if(playlistExpandable && 
		!Podcast3926_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if(playlistCacheTask != null) {
			playlistCacheTask.cancel(true);
			playlistCacheTask = null;
		}
		if(audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}                
		// The cast expects the PlaylistAdapter that updateListAdapter installs; when no adapter is
		// set, this step is skipped.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if(adapter != null) {
			adapter.setAudioCache(null);
		}
		if(cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
		}                                

		if(cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}        
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}    
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}   
		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}   

		// With progressBar null, the audio receiver ignores position broadcasts until a new bar is
		// set.
		progressBar = null;
		trackTitleView = null;        

		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}                                                            

	/**
	 * Stores the text so onSaveInstanceState can keep it, and shows it in the track title view,
	 * looked up lazily.
	 */
	void setStatusText(String text) {
		statusText = text;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}        
		if(trackTitleView != null) {
			trackTitleView.setText(text);
		}        
	}                              

	protected void onUserLeaveHint() {
		AudioService service = audioService;		
	}                                                            

	/**
	 * Moves the playlist cursor to position and hands the playlist to the service with autoStart
	 * on. It then sends a play intent with the track index and, when the cache service is bound,
	 * the saved position as SEEK_TO. The item comes from the adapter, so position is used as both
	 * adapter position and playlist index. If the service is not bound, the same intent also binds
	 * it.
	 */
	@SuppressWarnings("deprecation")
    final void playTrack(int position) {    	   	
		if(playlist != null) {
			playlist.setCurrentIndex(position);   
		}        
		// Needs an adapter to be set. With a null item or no bound service nothing is sent,
		// although the cursor has already moved.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);                    
		if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);    
			audioService.updatePlaylist();
			audioService.setAutoStart(true);                    
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);   

			//Set playback position (from cache)
			if(cacheService != null) {
				int cachedPosition = cacheService.getInt(item.getUrl());
				// Any saved value of 0 or more is sent, so an item rewound by the context menu
				// starts at 0.
				if(cachedPosition >= 0) {
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", cachedPosition);
				}
			}

			startService(playIntent); 
			// Cleared so setStatusText looks the title view up again.
			trackTitleView = null;
			if(!(audioBound)) {
				audioBinding = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE); 
			}
		}                    
	}

	/**
	 * Hands the item to SetRingtoneService only after several checks, each of which ends with a
	 * toast on failure: external storage is mounted, a playlist exists, an item exists at the
	 * index, it is not a live stream, and, for ringtones only, the device has telephony.
	 */
	private void setAsSound(int index, int ringtoneType) {
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(playlist != null) {
				AudioItem item = null;
				if(playlist.hasItem(index)) {
					item = playlist.getItem(index);
				}
				if(item != null) {
					if(item.getStreamInfo().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as having telephony; only
						// PHONE_TYPE_NONE rules it out.
						boolean hasTelephony = !(telephony != null &&
							telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
						if(!hasTelephony && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							ringtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(ringtoneIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * Localized name for the three RingtoneManager types used in the toasts. Any other type throws
     * IllegalArgumentException, so setAsSound must only be given those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
    	String retVal;
    	switch(ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		retVal = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		retVal = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		retVal = getString(R.string.alarm_sound);
    		break;
    	default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);    		    	    		    	    		
    	}
    	return retVal;
    }

	/**
	 * Asks the playlist manager for a full expansion. An unfilled list built with the storage key,
	 * modes and item class becomes the manager's current playlist. The intent names the resource
	 * arrays and the file to save to afterwards. The result arrives as a PLAYLIST_EXPANDED or
	 * ERROR broadcast, and the spinner starts at once.
	 */
	final void expandPlaylist() {
    	Intent expandIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3926_PlaylistManager.class);        

    	Playlist mPlaylist = new PlaylistExpander(this)
			.setStorageKey("Podcast3926/podcast_playlist_245542_236075_3926")
	        .setExpandMode(ExpandMode.MANUAL)
	        .setShuffleMode(getShuffleMode())
	        .setRepeatMode(RepeatMode.OFF)
	       	.setItemClass("com.mivorio.dev236075.app245542.Podcast3926_Episode")
	        .build();
	        
        if(mPlaylist != null) {
	        Podcast3926_PlaylistManager.setCurrentPlaylist(mPlaylist);
	        expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3926_track_files);
	        expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3926_track_titles);
	        expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3926_track_descriptions);
	        expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3926_track_types);
	        expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3926_playlist.json");
	        expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(expandIntent);    		
	        showRefreshProgress();
        } else {
    		// If build returns null, the list is only rebound to the existing playlist.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateListAdapter(getListView());                               	
        }        
    }

	/**
	 * Builds the share text: the title, then artist, album and formatted date in parentheses, then
	 * the URL, all wrapped in the listening_to string. An item with no title uses its URL alone.
	 * For example, title T with artist A and no album or date gives "T (A) " followed by the URL.
	 */
	@SuppressWarnings("deprecation")
    private String getListeningText(AudioItem item) {
		String title = "";
		if(item != null) {
	      	title = item.getTitle();
	      	if(title == null || title.length() <= 0) {
				String url  = item.getUrl();
				if(url != null && url.length() > 0) {
					title = item.getUrl();
				} else {
					title = "";
				}
	      	} else {
	         	//Normal title
	         	String artist = item.getArtist();
	         	String album = item.getAlbum();
	         	String date = item.getDate();
	         	boolean hasArtist = artist != null && artist.length() > 0;
	         	boolean hasAlbum = album != null && album.length() > 0;
	         	boolean hasDate = date != null && date.length() > 0;
	         	if(hasArtist || hasAlbum || hasDate) {
	         		title = title + " (";
		         	if(hasArtist) {
		         		title = title + artist;
		         		if(hasAlbum) {
		         			title = title + ", " + album;
		         		}
		         		if(hasDate) {
		         			String formattedDate = DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
		         				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		         			title = title + ", " + formattedDate;
		         		}
		         	} else if(hasAlbum) {
		         		title = title + album;
		         		if(hasDate) {
		         			String formattedDate = DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
		         				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		         			title = title + ", " + formattedDate;
		         		}	         		
		         	} else if(hasDate) {
	         			String formattedDate = DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
	         				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	         			title = title + formattedDate;
		         	}	         	
		         	title = title + ")";
	         	}
         		// title is non-empty in this branch, so a space always separates it from the URL.
         		if(title.length() > 0) {
    	      		title += " ";
    	      	}    		
	         	title += item.getUrl();
	        }
		}		
        	
        return getString(R.string.listening_to, title);
    }

    /**
     * Looks in this order: the screen's playlist, then the service, then SEQUENTIAL. retVal starts
     * null, so the first test always passes.
     */
    final ShuffleMode getShuffleMode() {
    	ShuffleMode retVal = null;
    	boolean noFlags = retVal == null;
    	if(noFlags) {
    		if(playlist != null) {
    			retVal = playlist.getShuffleMode();
    		} else if(audioService != null){
    			retVal = audioService.getShuffleMode();
    		} else {
				retVal = ShuffleMode.SEQUENTIAL;    		
    		}
    	} 
    	return retVal;
    }

	/**
	 * Checks only that the service's list matches this screen's list, not that audio is actually
	 * playing.
	 */
	final boolean isCurrentPlaylistPlaying() {
        return (audioService != null) && (playlist != null) && 
        playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Prefers the service's current track title and URL, then the playlist's current item, then
	 * the themed app name. A title equal to the no_track string counts as no title.
	 */
	private Intent createShareIntent() {
		String listeningText = "";
		if(audioService != null && audioService.hasTrack()) {
			String title = audioService.getTitle();
			if(title != null && title.length() > 0 && 
			!(title.equals(getString(R.string.no_track)))) {
				listeningText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if(item != null) {
				if(listeningText.length() > 0) {
					listeningText += " ";
				}
				listeningText += item.getUrl();
			}
		} else if(playlist != null && playlist.getCurrentIndex() != -1) {
			listeningText = getListeningText(playlist.getCurrentItem());
		}

		if(listeningText.length() == 0) {
			listeningText = getString(R.string.listening_to, UiHelper.getThemeName(this, themeStyle));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningText);
		return intent;
	}

	/**
	 * The shuffle mode goes to the service and the playlist. A null or empty msg shows no toast.
	 */
	private void setShuffleMode(ShuffleMode newMode, String msg) {
		if(audioService != null) {
			audioService.setShuffleMode(newMode);
		}
		if(playlist != null) {
			playlist.setShuffleMode(newMode);
		}
		if(msg != null && msg.length() > 0) {
			// One toast instance is reused, so repeated taps update the shown message instead of
			// queuing new ones.
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(msg);
			toast.show();
		}
	}

	/**
	 * Applies the mode to the service and the playlist, and stores its name under REPEAT_MODE in
	 * the preferences that onClick reads for the next cycle. A null or empty msg shows no toast;
	 * otherwise the shared toast is reused.
	 */
	private void setRepeatMode(RepeatMode newMode, String msg) {
		if(audioService != null) {
			audioService.setRepeatMode(newMode);               
		}
		if(playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity",
			Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null) {
				edit.putString("REPEAT_MODE", newMode.name());
				edit.commit();
			}
		}
		if(msg != null && msg.length() > 0) {
			if(msg != null && msg.length() > 0) {
				if(toast == null) {                                   
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}                    
				if(toast != null) {
					toast.setText(msg);
					toast.show();         
				}
			}
		}
	}

    /**
     * Stores the first visible row and its top offset, plus the playlist's player state and
     * current index, in this activity's private preferences; updateListAdapter reads the scroll
     * values back. An empty list records a top of 0.
     */
    private void saveListState() {
    	int currentIndex = getListView().getFirstVisiblePosition();
    	int top = 0;
    	View view = getListView().getChildAt(0);
    	if(view != null) {
    		top = view.getTop();
    	}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null) {
				edit.putInt("listIndex", currentIndex);
				edit.putInt("listTop", top);
				if(playlist != null) {
					edit.putString("playerState", 
						playlist.getPlayerState().name());
					edit.putInt("currentTrack",
						playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}    
    }

	/**
	 * True when a bound cache service reports the item in a state other than queued, downloading,
	 * downloaded or playing; the context menu offers downloads only then. A null item or an
	 * unbound service gives false.
	 */
	private boolean showStreamMenuItem(AudioItem item) {
		boolean retVal = false;
		CacheStatus state;
		if(item != null) {
			String url = item.getUrl();
			retVal = cacheService != null &&
			(state = cacheService.getState(url)) != CacheStatus.QUEUED &&
			state != CacheStatus.DOWNLOADING &&
			state != CacheStatus.DOWNLOADED &&
			state != CacheStatus.PLAYING;
		}
		return retVal;
	}                              

	/**
	 * True only for a non-empty URL whose cached file path exists on disk, with the cache service
	 * bound.
	 */
	boolean isFileCached(String url) {
		return cacheService != null && url != null && url.length() > 0 &&
			new File(cacheService.getCachedFilePath(url)).exists();
	}

	// Accessors the helper classes call
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * The same lazy lookup and caching of the elapsed-time label as the position receiver uses.
	 */
	static void setTimeText(Podcast3926 podcast, String time) {
		if (podcast.timeCurrentView == null) {
			podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
		}
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setText(time);
		}
	}

	static boolean syncPlayback() {
		return false;
	}

	static boolean getPlaybackMode() {
		return downloadEnabled;
	}

	/**
	 * Replaces the cache task with a new one and starts it, as the cache receiver does on LOADED.
	 */
	static void refreshViews(Podcast3926 podcast) {
		podcast.playlistCacheTask = new PlaylistCacheTask2(podcast);
		if (podcast.playlistCacheTask != null) {
			podcast.playlistCacheTask.execute(new Void[0]);
		}
	}

	static void resumePlayback(Podcast3926 podcast) {
		podcast.playTrack(0);
	}

	/**
	 * This and the next four helpers each reset one field of the given screen and return false,
	 * null or 0.
	 */
	static boolean updateTrackInfo(Podcast3926 podcast) {
		podcast.pendingSync = false;
		return false;
	}

	static AudioCache clearCacheState(Podcast3926 podcast) {
		podcast.audioCache = null;
		return null;
	}

	static AudioItem resetLoadingView(Podcast3926 podcast) {
		podcast.infoItem = null;
		return null;
	}

	static TrackInfoTask clearLoadingState(Podcast3926 podcast) {
		podcast.trackInfoTask = null;
		return null;
	}

	static int refreshDetails(Podcast3926 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Creates the PlaylistAdapter on the first call; later calls only swap in the playlist and,
	 * when bound, the cache service. It then restores the scroll saved by saveListState, with row
	 * 0 and offset 0 when nothing was saved. If a sync is pending and the service is loading, or
	 * is paused on another list, it starts track 0. pendingSync is cleared once this check runs
	 * with both a playlist and a service.
	 */
	@SuppressWarnings("deprecation")
    void updateListAdapter(ListView listView) {
		if(listView != null) {        	        	    
	        if(getListAdapter() == null) {        			        	   	
				// cacheService may still be null here; a later call passes it in through
				// setCacheService.
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, cacheService,
					R.layout.podcast_list_row_podcast3926);
				setListAdapter(adapter);        
	        } else {                  
	        	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	        	if(adapter != null) {
	            	adapter.setPlaylist(playlist);
				 	if(cacheService != null) {
						adapter.setCacheService(cacheService);
					}	        		
	        	}
	        }

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if(prefs != null) {
        		int savedIndex = prefs.getInt("listIndex", 0);
        		int savedTop = prefs.getInt("listTop", 0);

        		getListView().setSelectionFromTop(savedIndex, savedTop);
	        }

	        if(pendingSync && playlist != null && audioService != null) {
	            boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());                        	
	        	if(audioService.isLoading() || 
	        		(audioService.isPaused() && !isCurrent)) {
		        	playTrack(0);
	        	}
	        	pendingSync = false;
	        }
		}
	}

	/**
	 * Asks the manager to load the saved playlist file, passing the maximum age in milliseconds.
	 * The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestPlaylistLoad(long time) {
    	Intent loadIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.action.LOAD", null, this, Podcast3926_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3926_playlist.json");    
        loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", time);
        startService(loadIntent);
	}

	/**
	 * Shows the action-bar spinner, or, before the menu has created the refresh item, records the
	 * request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if(refreshItem != null) {   
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if(refreshItem != null) {       	        	        	
			refreshItem.setActionView(null);
		}
		// The pending request is cleared as well, so a later menu creation does not show a spinner
		// nobody asked for.
		startProgressWhenReady = false;
	}

	/**
	 * The playlist travels through the manager's static current playlist; the intent carries only
	 * the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.action.SAVE",
			null, this, Podcast3926_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3926_playlist.json");
		Podcast3926_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);                                                  
	}

	/**
	 * Binds the audio service, creating it if needed, at most once; calls made while a bind is
	 * pending or already done do nothing.
	 */
	final void startAudioService() {
		if(!audioBound && !audioBinding) {
			audioBinding = true;
			Intent audioIntent = new Intent(
				"com.mivorio.dev236075.app245542.audio.action.START",
				null, this, AudioService.class);
			audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}                                                            
    
    /**
     * Field initializers run before onCreate, so these connection objects exist before onStart
     * first binds.
     */
    Runnable progressRunnable = new Podcast3926ProgressRunnable(this);
    private ServiceConnection audioConnection = new Podcast3926AudioConnection(this);
	
	private ServiceConnection cacheConnection = new Podcast3926CacheConnection(this);
}
