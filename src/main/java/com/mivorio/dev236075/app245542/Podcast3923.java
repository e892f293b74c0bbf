/*
 * Shows a podcast playlist as a list and coordinates three services: AudioService for playback,
 * AudioCacheService for downloads and stored resume positions, and Podcast3923_PlaylistManager for
 * loading, expanding and saving the playlist file. onStart binds both audio services and registers
 * four broadcast receivers, which call back into this activity's package-visible fields; onStop
 * saves the playlist, unbinds and unregisters them. onCreate either builds the playlist directly
 * from resource arrays or asks the manager for a saved copy, whose result arrives later through a
 * receiver. Button clicks, the options menu and the per-row context menu become service intents,
 * and background tasks fill a track-info dialog.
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

public class Podcast3923 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by all instances; it gates the download entries in onCreateContextMenu.
	 */
	private static boolean autoPlayEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Index passed to UiHelper for action-bar theming and the share fallback text; it is -1 until
	 * onCreate fills it.
	 */
	int currentTrackIndex = -1;
	/**
	 * The list currently shown; the playlist-manager receiver replaces it, and it is handed to
	 * AudioService through setPlaylist.
	 */
	Playlist playlist;
	AudioCache audioCache;
	private PlayMode playerMode = PlayMode.STREAM;
	private Toast toast = null;

	private ImageView backgroundImage;
	/**
	 * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
	 * then shows it.
	 */
	private boolean progressShowing;
	/**
	 * Whether the options menu keeps its refresh item; it is set for playlists that must be
	 * expanded by the manager.
	 */
	private boolean needRefreshAction;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared.
	 */
	private Parcelable savedListState;
	private MenuItem refreshMenuItem;
	private boolean retainingConfig;
	/**
	 * bound and binding are cleared together in onStop; binding is set before each bindService
	 * call so a second bind is not issued while a connection is pending.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	AudioService audioService;
	
	private ServiceConnection audioServiceConnection = new PodcastAudioConnection(this);
	private Podcast3923$AudioServiceReceiver audioServiceReceiver;

	boolean audioCacheServiceBound;
	private boolean audioCacheServiceBinding;
	AudioCacheService audioCacheService;
	private ServiceConnection audioCacheServiceConnection = new PodcastCacheConnection(this);
	private Podcast3923$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	/**
	 * Added to a list position to get a playlist index; it stays 0 in this class, so row 3 is
	 * track 3.
	 */
	private int listOffset;
	private Podcast3923$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast3923$PlaylistManagerReceiver playlistManagerReceiver;
	
    /**
     * Feature switches read by the context menu and options menu; nothing in this class changes
     * them.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
	
	/**
	 * Ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog refreshes it
	 * every time it is shown.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_TRACK_INFO_LOAD_ID = 3;
	private View trackInfoView;
	
	boolean trackInfoLoadedFlag = false;
    /**
     * True while the track-info dialog is up; it is saved in onSaveInstanceState together with
     * trackInfoItem, the item being looked up.
     */
    boolean showingTrackInfo;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	CacheLoadTask cacheLoadTask;
	/**
	 * Scroll offset of the track-info text, kept across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Used by onPrepareDialog to post error displays instead of running them inline.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;

	/**
	 * True when Playlist.loadFromResources says the playlist must be expanded through the manager
	 * rather than built locally.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, refreshList starts track 0 if the service is preparing, or paused on another
	 * playlist, and then clears the flag.
	 */
	boolean playlistNeedsLoad;

	private String statusText;
	private TextView trackTitleView;

	SeekBar progressSeekBar;
	TextView timeCurrentView;

	private MessageHandler messageHandler = new MessageHandler(new PodcastBlinkTask(this));
	Runnable progressRunnable = new PodcastProgressTask(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before the base class finishes the activity.
		AdManager.onActivitySaved(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int v_id = v.getId();
			// Play gives the service this playlist first, so TRACK_INDEX (the playlist's current
			// index, or 0 without a playlist) refers to the same list.
			if (v_id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
			        Intent intent = new Intent(audioService.getPlayContext(), null, this, audioService.getClass());
			        intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
			        intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			        startService(intent);
				}
			} else if (v_id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseContext(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (v_id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopContext(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (v_id == R.id.prev) {
				// While the service holds this playlist, prev and next go through the service;
				// otherwise they only move the playlist's cursor and redraw the list.
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPrevContext(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
        			playlist.moveToPrevious();
        			BaseAdapter bas = (BaseAdapter)getListAdapter();
        			if (bas != null)
        				bas.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (v_id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextContext(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter bas = (BaseAdapter)getListAdapter();
					if (bas != null)
						bas.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (v_id == R.id.indicator_shuffle_box) {
				ShuffleMode mode = currentShuffleMode();
				// Toggles between the two modes; the message names the new state, e.g. SEQUENTIAL
				// becomes SHUFFLE with the "shuffle is on" text.
				ShuffleMode newMode = (mode == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL);
				String message = (mode == ShuffleMode.SEQUENTIAL ? getString(R.string.audio_shuffle_is_on) : getString(R.string.audio_shuffle_is_off));
				setShuffleMode(newMode, message);
			} else if (v_id == R.id.indicator_repeat_box) {
				// The current mode is read from shared preferences, not the playlist, and cycles
				// OFF to ONE_TRACK to ALL_TRACKS to OFF; setRepeatMode writes the new value back
				// so the next tap continues the cycle, and valueOf throws if the stored text is
				// not a RepeatMode name.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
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
	 * Runs the row context menu built in onCreateContextMenu: the item id is the row position and
	 * the group id selects the action, so both methods must agree on group numbers. An id of -1 or
	 * an unknown group goes to the base class, while a handled group returns true even when its
	 * guard skips the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		
		int listId = item.getItemId();
		if (listId != -1) {
			int id = listId + listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneMenuEnabled)
					setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationMenuEnabled)
					setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmMenuEnabled)
					setAsRingtone(id, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(id);
						if (item1 != null) {
							String text = listeningToText(item1);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, UiHelper.getThemeName(this, currentTrackIndex));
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
					if (intent != null)
						startActivity(intent);
				}
				break;
			case 6:
				AudioItem audioItem = null;
				if (playlist != null)
					audioItem = playlist.getItem(id);
				if (audioItem != null) {
					audioItem.getType().isLiveStream();
					// onPrepareDialog reads trackInfoItem to choose the loader task, so it must be
					// set before showDialog.
					trackInfoItem = audioItem;
					showDialog(DIALOG_TRACK_INFO_LOAD_ID);
				}
				break;
			// Stream (14) and play (15) both go through playTrack, which resumes from the cache
			// service's stored position.
			case 14:
				playTrack(id);
				break;
			case 15:
				playTrack(id);
				break;
			// Pause (16) and stop (17) act only when this row is the current track of the playlist
			// the service holds; otherwise nothing is sent.
			case 16:
				if (audioService != null) {
					boolean playingNow = (audioService != null &&
							playlist != null &&
							playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(id));
					if (playingNow) {
						audioService.updatePlaylist();
						audioService.setNeedsPlay(true);
						Intent intent = new Intent(audioService.getPauseContext(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null) {
					boolean playingNow = (audioService != null &&
							playlist != null &&
							playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(id));
					if (playingNow) {
						audioService.updatePlaylist();
						audioService.setNeedsPlay(true);
						Intent intent = new Intent(audioService.getStopContext(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Rewind: for the playing track the player seeks to 0; in either case the value stored
			// under the row's file name is reset to 0, and the list is redrawn only if something
			// was reset.
			case 18:
				if (audioService != null) {
					if (playlist != null) {
						boolean playingNow = (audioService != null &&
								playlist.matches(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(id));
						boolean updated = false;
						if (playingNow) {
							audioService.updatePlaylist();
							audioService.setNeedsPlay(true);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.putInt(playlist.getFileName(id), 0);
							updated = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getFileName(id), 0);
								updated = true;
							}
						}
						
						if (updated) {
							BaseAdapter bas = (BaseAdapter)getListAdapter();
							if (bas != null)
								bas.notifyDataSetChanged();
						}
					}
				}
				break;
			// Download and play (11) and plain download (12) skip live streams and non-remote
			// items; without a bound cache service a DOWNLOAD intent is sent instead, and the
			// cache receiver reads its AUTOPLAY extra when the download finishes.
			case 11:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(id);
					if (item1 != null && item1.isRemote()) {
				        if (!item1.getType().isLiveStream()) {
						    if (audioCacheService != null) {
						    	audioCacheService.download(item1.getUrl(), false, true);
				    		} else {
				                Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item1.getUrl());
				                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
				                startService(intent);
				    		}
				        }
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(id);
					if (item1 != null && item1.isRemote()) {
				        if (!item1.getType().isLiveStream()) {
						    if (audioCacheService != null) {
						    	audioCacheService.download(item1.getUrl(), false, false);
						    } else {
				                Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item1.getUrl());
				                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				                startService(intent);
				    		}
				        }
					}
				}
				break;
			// Cancelling needs the bound cache service; there is no intent fallback.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem item1 = playlist.getItem(id);
					if (item1 != null) {
						audioCacheService.cancelDownload(item1.getUrl());
					}
				}
				break;
			// Delete goes through the bound service, or a DELETE intent when it is not bound; the
			// resulting DELETED broadcast shows a notice.
			case 19:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(id);
					if (item1 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item1.getUrl());
						} else {
			                Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item1.getUrl());
			                startService(intent);
						}
					}			
				}
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	/**
	 * Sets up the theme and action bar, the context menu on the list, and the restored track-info
	 * and status state, then the playlist. An expandable playlist is requested from the manager
	 * and arrives later through the receiver; any other playlist is built synchronously and shown
	 * at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// The field starts at -1, so a new instance always reads the theme index here.
		if (currentTrackIndex == -1) {
			currentTrackIndex = UiHelper.getThemeIndex((Context)this);
		}
        
        final ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			UiHelper.applyActionBarStyle(ab, false, themeHelper.getThemeResId(this, "button_grid"));
			UiHelper.applyActionBar(this, ab, currentTrackIndex);
		} 
		
		ListView lv = getListView();
		registerForContextMenu(lv);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// a track info request that was still loading counts as showing track info
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setStatusText(statusText);

			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		playlistNeedsLoad = false;
		// A load or expand still running from an earlier instance will broadcast its result, so no
		// new request is started; the resource check is repeated only on a cold start because a
		// saved state already holds the flags.
		if (Podcast3923_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.loadFromResources(this, R.array.Podcast3923_track_types, R.array.Podcast3923_track_files);
			}

			if (Podcast3923_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.loadFromResources(this, R.array.Podcast3923_track_types, R.array.Podcast3923_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A saved playlist may be up to 24*60*60*1000 = 86,400,000 ms (one day) old; while
				// track info is shown or being restored, a maximum age of 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 24 * 60 * 60 * 1000 : 0L);
			} else {
				// A non-expandable playlist is built here from the resource arrays, with manual
				// expansion, the current shuffle mode and repeat off.
				playlist = new PlaylistExpander(this).
						withFileName("Podcast3923/podcast_playlist_245542_236075_3923").
						withSource(this, R.array.Podcast3923_track_files, R.array.Podcast3923_track_titles,
								R.array.Podcast3923_track_descriptions, R.array.Podcast3923_track_types).
					    withExpandMode(ExpandMode.MANUAL).
					    withShuffleMode(currentShuffleMode()).
					    withRepeatMode(RepeatMode.OFF).
					    withItemClass("com.mivorio.dev236075.app245542.Podcast3923_Episode").
					    build();
				refreshList(lv);
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// show banner ad
		AdManager.showBannerAd(this, (LinearLayout)findViewById(R.id.contentLayout));

		// apply normal or fullscreen window state
		WindowHelper.apply(this);

    	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
    		displayRotation = display.getRotation();
    	}
	}

	/**
	 * Builds the row menu whose group ids onContextItemSelected dispatches on, using the row
	 * position as each item's id. Download, stream and cancel entries depend on the cache state of
	 * the row's URL. Play, pause, stop and rewind depend on whether the row is the current track
	 * of the playlist the service holds. Share and track info are added for any valid row while
	 * sharing is enabled.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int id = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(id)) {
        	AudioItem item = playlist.getItem(id);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
	        if (audioCacheService != null) {
	        	// Remote items that are not local get the cache-aware entries; every other item
	        	// gets only playback entries.
	        	if (item != null && item.isRemote() && !item.isLocal()) {
		        	if (!audioCacheService.isReady(item.getUrl())) {
			        	if (Podcast3923.autoPlayEnabled) {
				        	String url = item.getUrl();
							// Downloading is offered only when the URL is not queued, downloading,
							// downloaded or playing, and "download and play" is also hidden while
							// streaming; e.g. a STREAMING URL gets only the plain download entry.
							boolean downloadEnabled = (audioCacheService != null && (
									audioCacheService.getState(url) != CacheStatus.QUEUED &&
									audioCacheService.getState(url) != CacheStatus.DOWNLOADING &&
									audioCacheService.getState(url) != CacheStatus.DOWNLOADED && 
									audioCacheService.getState(url) != CacheStatus.PLAYING));
				            if (downloadEnabled) {
				            	if (audioCacheService.getState(item.getUrl()) != CacheStatus.STREAMING) {
						            menu.add(11, info.position, 0, getString(R.string.audio_context_menu_download_and_play));
				            	}
					            menu.add(12, info.position, 0, getString(R.string.audio_context_menu_download));
				            }
			        	}
			            String url1 = item.getUrl();
			            boolean cancelEnabled = (audioCacheService != null && audioCacheService.getState(url1) == CacheStatus.DOWNLOADING);
			            if (cancelEnabled) {
				            menu.add(13, info.position, 0, getString(R.string.audio_context_menu_cancel_download));
			            }
			            String url2 = item.getUrl();
			            // Stream is hidden for streaming, downloading, downloaded or playing URLs,
			            // but is still offered while queued.
			            boolean streamEnabled = (audioCacheService != null && (
			            		audioCacheService.getState(url2) != CacheStatus.STREAMING &&
			            		audioCacheService.getState(url2) != CacheStatus.DOWNLOADING &&
			            		audioCacheService.getState(url2) != CacheStatus.DOWNLOADED &&
			            		audioCacheService.getState(url2) != CacheStatus.PLAYING));
			            if (streamEnabled) {
				            menu.add(14, info.position, 0, getString(R.string.audio_context_menu_stream));
			            }
			            boolean playingNow = (audioService != null &&
								playlist.matches(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(id));
			            // Pause appears only while the service plays this row; stop also appears
			            // while paused, and rewind when the player position is above 0. For a row
			            // that is not current, rewind depends on a stored value above 0.
			            if (playingNow && audioService.isPlaying()) {
			 	           menu.add(16, info.position, 0, getString(R.string.audio_context_menu_pause));
			            }
			            if (playingNow && (audioService.isPlaying() || audioService.isPaused())) {
			 	           menu.add(17, info.position, 0, getString(R.string.audio_context_menu_stop));
			 	           if (audioService != null && audioService.getPosition() > 0) {
			 	        	  menu.add(18, info.position, 0, getString(R.string.audio_context_menu_rewind));
			 	           }
			 	        } else {
			 	        	if (audioCacheService.getInt(item.getUrl()) > 0) {
			 	        		menu.add(18, info.position, 0, getString(R.string.audio_context_menu_rewind));
			 	        	}
			 	        }
		        	} else {
			            boolean playingNow = (audioService != null &&
								playlist.matches(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(id));
			            // In this branch the player state comes from the playlist: play is offered
			            // unless the row is current and Playing, pause while Playing or Preparing,
			            // and stop unless Stopped.
			            PlayerState playerState = playlist.getPlayerState();
			            if (!playingNow || playerState != PlayerState.Playing) {
				            menu.add(15, info.position, 0, getString(R.string.audio_context_menu_play));
			            }
			            if (playingNow) {
			            	if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing)
			            		menu.add(16, info.position, 0, getString(R.string.audio_context_menu_pause));
			            	if (playerState != PlayerState.Stopped)
			            		menu.add(17, info.position, 0, getString(R.string.audio_context_menu_stop));
			 	           if (audioService != null && audioService.getPosition() > 0) {
			 	        	  menu.add(18, info.position, 0, getString(R.string.audio_context_menu_rewind));
			 	           }
			            } else {
				 	        if (audioCacheService.getInt(item.getUrl()) > 0) {
	 	        				menu.add(18, info.position, 0, getString(R.string.audio_context_menu_rewind));
	 	        			}
				 	    }
			 	        
			 	        // Delete is offered only for items the cache reports as ready.
			 	        if (item != null && audioCacheService.isReady(item.getUrl())) {
			            	menu.add(19, info.position, 0, getString(R.string.audio_context_menu_delete));
			            }
		        	}
	        	} else {
	 	            boolean playingNow = (audioService != null && 
		 					playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(id));
		            PlayerState playerState = playlist.getPlayerState();
	            	if (!playingNow || playerState != PlayerState.Playing) {
	            		menu.add(15, info.position, 0, getString(R.string.audio_context_menu_play));
	            	}
	            	if (playingNow) {
	            		if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing)
	            			menu.add(16, info.position, 0, getString(R.string.audio_context_menu_pause));
	            		if (playerState != PlayerState.Stopped)
	            			menu.add(17, info.position, 0, getString(R.string.audio_context_menu_stop));
	            		if (audioService != null && audioService.getPosition() > 0) {
	            			menu.add(18, info.position, 0, getString(R.string.audio_context_menu_rewind));
	            		}
	                } else {
	            		if (audioCacheService.getInt(item.getUrl()) > 0) {
	            			menu.add(18, info.position, 0, getString(R.string.audio_context_menu_rewind));
	            		}
	            	}
	 	        
	 	        	if (item != null && audioCacheService.isReady(item.getUrl())) {
	         			menu.add(19, info.position, 0, getString(R.string.audio_context_menu_delete));
	         		}
	        	}
            }
	        if (shareMenuEnabled) {
 	        	menu.add(4, info.position, 0, getString(R.string.audio_context_menu_share));
 	        	menu.add(6, info.position, 0, getString(R.string.audio_context_menu_track_info));
 	       }
        }
    }
	
	/**
	 * Creates each managed dialog once; its content is filled in onPrepareDialog, which is why the
	 * inflated track-info view is kept in trackInfoView.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT_ID:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
			
		case DIALOG_TRACK_INFO_ID:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new TrackInfoOkListener2(this)).
				setOnCancelListener(new TrackInfoCancelListener2(this));
			dialog = builder.create();
			break;
			
		case DIALOG_TRACK_INFO_LOAD_ID:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage( getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new ProgressCancelListener3(this));
			dialog = pd;
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Removes the share or refresh item when it is disabled. refreshMenuItem is kept so
	 * showRefreshProgress can swap in a spinner, and a spinner requested before the menu existed
	 * is applied here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareActionEnabled)
        {
        	MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
        } else {
			menu.removeItem(R.id.share);
        }
		UiHelper.addCommonMenuItems(mi, menu, true);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing)
				showRefreshProgress();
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
		
		AudioService as = audioService;
		
		// A pending track-info lookup is cancelled so it does not report into a destroyed
		// activity's dialog.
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
	 * Opens the episode screen for the tapped row. Only the index travels in the intent, so the
	 * playlist is published through Podcast3923_PlaylistManager's current playlist first. The
	 * start itself is handed to AdManager.showInterstitialAd as a StartActivityTask.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {

			Intent intent = new Intent(this, Podcast3923_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			
			Podcast3923_PlaylistManager.setCurrentPlaylist(playlist);
			
			AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
		}
		
		super.onListItemClick(l, v, position, id);
	}


	/**
	 * An item not handled by the switch leaves result false and is offered to UiHelper, then to
	 * the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case R.id.preferences:
			Intent prefs = new Intent(this, PodcastPreferences.class);
			startActivity(prefs);
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			break;
		case R.id.refresh:
			// The scroll position is saved first because the expanded playlist is rebound through
			// refreshList, which restores it from preferences.
			savePlaylistState();
			expandPlaylist();
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopContext(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.shuffle_mode_on: {
			ShuffleMode mode = ShuffleMode.SHUFFLE;
			setShuffleMode(mode, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			ShuffleMode mode = ShuffleMode.SEQUENTIAL;
			setShuffleMode(mode, null);
			break;
		}
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
			break;
		case R.id.goto_current_track:
			int currentTrack = -1;
			boolean playingNow = false;
			// The current track opens only when the shown playlist matches the service's and has a
			// current index; onPrepareOptionsMenu hides the item under the same test.
			if (playlist != null && audioService != null) {
				playingNow = playlist.matches(audioService.getPlaylist());
				currentTrack = playlist.getCurrentIndex();
			}
			if (playingNow && currentTrack != -1) {
	    		Intent intent = new Intent(this, Podcast3923_Episode.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TRACK_INDEX", currentTrack);
				
				Podcast3923_PlaylistManager.setCurrentPlaylist(playlist);
				
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			break;
			
		default:
			result = false;
		}
		return result || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The scroll position that refreshList reads back is saved on every pause.
		savePlaylistState();
		retainingConfig = false;
	}

	/**
	 * For the track-info dialog, fills it from the trackInfo fields each time it is shown; for the
	 * loading dialog, starts the matching background task. Each metadata row (artist, album, year,
	 * shoutcast, description) shows its heading, divider and text only when the text is non-empty,
	 * and is set to GONE otherwise so it takes no space.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO_ID:
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty title gets the placeholder text instead of a blank line.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				boolean visible = (trackInfoArtist != null && trackInfoArtist.length() > 0);
				if (visible) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
				}
				
				if (text != null) {
					if (visible) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					} else {
						text.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				visible = (trackInfoAlbum != null && trackInfoAlbum.length() > 0);
				if (visible) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
				}
				
				if (text != null) {
					if (visible) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					} else {
						text.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				visible = (trackInfoYear != null && trackInfoYear.length() > 0);
				if (visible) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
				}

				if (text != null) {
					if (visible) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					} else {
						text.setVisibility(View.GONE);
					}
				}
				
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				visible = (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0);
				if (visible) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
				}

				if (text != null) {
					if (visible) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					} else {
						text.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				visible = (trackInfoDescription != null && trackInfoDescription.length() > 0);
				if (visible) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
				}

				if (text != null) {
					if (visible) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						// The runnable is posted to the scroll view rather than run inline while
						// the dialog is being prepared.
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
							sv.post(new ScrollToEndRunnable(this, sv));
					} else {
						text.setVisibility(View.GONE);
					}
				}
			}
			break;
			
		case DIALOG_TRACK_INFO_LOAD_ID:
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams are queried by URL with LiveStreamInfoTask; other items use
				// MetadataTask for bundled assets or FileLoadTask by URL.
				if (item.getType().isLiveStream()) {

					// stream
					trackInfoItem = item;
					StreamInfoLoadListener l = new StreamInfoLoadListener(this, item); 
					LiveStreamInfoTask streamTask = new LiveStreamInfoTask(l);
					trackInfoTask = streamTask;
					streamTask.execute(item.getUrl());
					
				} else {
					trackInfoItem = item;
				
					TrackInfoCallbacks c = new TrackInfoCallbacks(this, item);
					if (item.isAsset()) {
						
						// asset file
						MetadataTask metadataTask = new MetadataTask(c);
						trackInfoTask = metadataTask;
						
						try {
							String file = item.getUrl();
							// Asset paths are relative to the playlist folder: URL "a.mp3" in
							// folder "x" opens "x/a.mp3".
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
								file = folder + '/' + file;
							
							metadataTask.execute(getAssets().openFd(file));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
	
							if (uiHandler != null) {
								uiHandler.post(new ShowPrepareErrorRunnable(this, item));
							}
						}
					} else {
						
						// file load
						FileLoadTask fileTask = new FileLoadTask(c);
						trackInfoTask = fileTask;
						fileTask.execute(item.getUrl());
					}
				}
			} else {
				// With no item to look up, the notice is posted through the handler.
				if (uiHandler != null) {
					uiHandler.post(new ShowNoItemRunnable(this));
				}
			}
			break;
		}
	}

	/**
	 * The go-to-current-track item is shown under the same test that onOptionsItemSelected uses.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			int currentTrack = -1;
			boolean playingNow = false;
			if (playlist != null && audioService != null) {
				playingNow = playlist.matches(audioService.getPlaylist());
				currentTrack = playlist.getCurrentIndex();
				item.setVisible(playingNow && currentTrack != -1);
			} else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Coming back to a stopped screen re-syncs an expandable playlist: an EXPANDED status reruns
	 * the expand, and a SAVED status reloads the file if it is at most one day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
	        AdManager.isAdsEnabled();
			PlaylistStatus status = Podcast3923_PlaylistManager.getStatus(this); 
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Applied in onResume and then cleared.
		savedListState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
        	getListView().onRestoreInstanceState(savedListState);
        	savedListState = null;
        }
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves list scroll, the pending track-info lookup and dialog contents, the refresh flags and
	 * the status text so onCreate can rebuild the same screen. The dialog's scroll offset is
	 * written only while the dialog shows and its scroll view exists; otherwise onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (trackInfoItem != null)
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
        	View view = trackInfoView.findViewById(R.id.scrollview);
        	if (view != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds AudioService and AudioCacheService and registers the four receivers, each only if not
	 * already done, so repeated starts do not bind or register twice; onStop releases the same
	 * set. The default play mode preference is reread on every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		UiHelper.updateActionBar(this.getSupportActionBar(), currentTrackIndex);
		playerMode = PodcastPreferences.getDefaultPlayMode(this);
		
		startAudioService();
		
		// The binding flag stops a second bind while the first connection is still pending.
		if (!audioCacheServiceBound && !audioCacheServiceBinding) {
			audioCacheServiceBinding = true;
			Intent contentServiceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(contentServiceIntent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Podcast3923$AudioCacheServiceReceiver(this);
			if (audioCacheServiceReceiver != null)
				registerReceiver(audioCacheServiceReceiver, filter);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3923$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast3923$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast3923$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache load, unbinds both services and unregisters every receiver. Each receiver reference is
	 * nulled so onStart creates and registers it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Podcast3923_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		
		if (audioServiceBound)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}

		PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
		if (playlistAdapter != null)
		{
			playlistAdapter.setAudioCache((AudioCache)null);
		}

		if (audioCacheServiceBound) {
			unbindService(audioCacheServiceConnection);
			audioCacheServiceBound = false;
			audioCacheServiceBinding = false;
		}

		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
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

		// Dropped view references; setStatusText looks the title view up again when needed.
		trackTitleView = null;
		progressSeekBar = null;
		
		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	// carries the service's current track and player state over to a newly loaded playlist
	void mergePlaylistState(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.checkState();
				// When the service holds another playlist object, continue only if it matches the
				// new one, then locate the service's current item in the new list, by item first
				// and by URL second.
				if (!current.isSameInstance(playlist)) {
					if (!current.matches(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The service's current index is used only if it still points at the item the
					// service is playing; e.g. if index 2 now holds another item, the new list is
					// searched instead.
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUrl(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// -1 or any out-of-range result leaves the new playlist's index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Player state is copied whenever the service has a playlist, including when it is
				// the same instance.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Unless the early return fired, the service ends up holding the new playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URL and an existing file at the cache's
	 * path for that URL.
	 */
	boolean isFileCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	// Accessors the helper classes call
	static boolean isAutoPlayEnabled() {
		return autoPlayEnabled;
	}

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * The label is looked up lazily and kept; if it is not in the layout the call does nothing.
	 */
	static void setCurrentTime(Podcast3923 podcast, String text) {
		if (podcast.timeCurrentView == null) {
			podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
		}
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setText(text);
		}
	}

	static boolean refreshCurrentTrackState() {
		return false;
	}

	/**
	 * Starts a fresh CacheLoadTask and stores it where onStop can cancel it.
	 */
	static void updatePlaylistUi(Podcast3923 podcast) {
		podcast.cacheLoadTask = new CacheLoadTask(podcast);
		if (podcast.cacheLoadTask != null) {
			podcast.cacheLoadTask.execute(new Void[0]);
		}
	}

	static AudioCache clearCacheState(Podcast3923 podcast) {
		podcast.audioCache = null;
		return null;
	}

	static void applyPendingPlaylist(Podcast3923 podcast) {
		podcast.playTrack(0);
	}

	static boolean reloadPlaylistIfNeeded(Podcast3923 podcast) {
		podcast.playlistNeedsLoad = false;
		return false;
	}

	static TrackInfoTask resetTrackInfoState(Podcast3923 podcast) {
		podcast.trackInfoTask = null;
		return null;
	}

	static int loadTrackInfoFields(Podcast3923 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem updateTrackInfoView(Podcast3923 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}
	
	/**
	 * The mode comes from the shown playlist, else from the service, else it defaults to
	 * SEQUENTIAL.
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
	 * Asks the playlist manager to expand the playlist in the background: a skeleton playlist is
	 * published as the manager's current playlist, the resource array ids travel in the intent,
	 * and saving after expansion is requested. The result arrives as PLAYLIST_EXPANDED or ERROR,
	 * either of which hides the spinner started here. If no playlist could be built, a toast is
	 * shown and the list is refreshed as it is.
	 */
	final void expandPlaylist() {
		boolean succeeded = false;
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3923_PlaylistManager.class);
		
		// This local shadows the field, which stays unchanged until the receiver installs the
		// expanded playlist.
		Playlist playlist = new PlaylistExpander(this).
				withFileName("Podcast3923/podcast_playlist_245542_236075_3923").
				withExpandMode(ExpandMode.MANUAL).
				withShuffleMode(currentShuffleMode()).
				withRepeatMode(RepeatMode.OFF).
				withItemClass("com.mivorio.dev236075.app245542.Podcast3923_Episode").
				build();
		if (playlist != null) {
			Podcast3923_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3923_track_files);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3923_track_titles);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3923_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3923_track_types);	
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3923_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			succeeded = true;
			showRefreshProgress();
		}
		if (!succeeded) {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Builds share text as "title (album, artist, date) URL" wrapped in the listening_to string,
	 * including only the parts that are present; without a title it uses the URL alone. For
	 * example, title "Ep 1" with artist "X" and no album or year gives "Ep 1 (X) " followed by the
	 * URL. The year text is parsed to a date and shown in abbreviated date form.
	 */
	private String listeningToText(AudioItem item) {
		String text = "";
		if (item != null) {
			String listeningTo = item.getTitle();
			if (listeningTo != null && listeningTo.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					listeningTo += " (";
					if (hasAlbum) {
						listeningTo += album; 
						if (hasArtist)
							listeningTo += ", " + artist;
						if (hasYear) {
							java.util.Date date = DateParser.parse(year);
							String formattedYear = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							listeningTo += ", " + formattedYear;
						}
					} else if (hasArtist) {
						listeningTo += artist;
						if (hasYear) {
							java.util.Date date = DateParser.parse(year);
							String formattedYear = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							listeningTo += ", " + formattedYear;
						}
					} else if (hasYear) {
						java.util.Date date = DateParser.parse(year);
						String formattedYear = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						listeningTo += formattedYear;
					}
					listeningTo += ")";
				}
				if (listeningTo.length() > 0)
					listeningTo += " ";
				text = listeningTo + item.getUrl();
			} else if (item.getUrl() != null && item.getUrl().length() > 0) {
				text = item.getUrl();
			}
		}
		text = getString(R.string.listening_to, text);
		return text;
	}

	/**
	 * Asks the manager to load the saved playlist file if it is no older than maxAgeMilliseconds;
	 * the outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
	    Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.action.LOAD", null, this, Podcast3923_PlaylistManager.class);
	    intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3923_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
	    startService(intent);
	}


	/**
	 * Binds the current playlist to the list, creating the PlaylistAdapter once and later swapping
	 * its playlist, then restores the scroll position stored by savePlaylistState.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			final int rowId = R.layout.podcast_list_row_podcast3923;
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, rowId));
			} else {
				PlaylistAdapter adapter1 = (PlaylistAdapter)getListAdapter();
				if (adapter1 != null) {
					adapter1.setPlaylist(playlist);
					// The cache service is attached here only when bound, so a null service never
					// replaces one already set.
					if (audioCacheService != null)
						adapter1.setAudioCacheService(audioCacheService);
				}
			}
			
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// A pending load starts track 0 when the service is preparing, or paused on a
			// different playlist; the flag is cleared either way.
			if (playlistNeedsLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isPreparing() || (audioService.isPaused() && !samePlaylist))
					playTrack(0);
				
				playlistNeedsLoad = false;					
			}
		}

	}

	/**
	 * Starts SetRingtoneService for the chosen item only after these checks pass: external storage
	 * is mounted, the index is valid, the item is not a live stream, and, for the ringtone type,
	 * the device has telephony. Each failed check shows its own toast.
	 */
	private void setAsRingtone(int id, int type) {
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(id)) {
					item = playlist.getItem(id);
				}
				if (item != null) {
					boolean isLive = item.getType().isLiveStream();
					if (isLive) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						boolean isPhone = true;
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// PHONE_TYPE_NONE marks a device without telephony; only TYPE_RINGTONE is
						// refused on such devices.
						if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							isPhone = false;
						}
						if (!isPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Publishes the current playlist in the manager's static slot before asking the manager to
	 * write it to the JSON file, because the intent itself carries only the file name.
	 */
	final void savePlaylist() {
	    Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.action.SAVE", null, this, Podcast3923_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3923_playlist.json");
		Podcast3923_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(intent);
	}

	/**
	 * Records the first visible row and its pixel offset so refreshList can restore the exact
	 * scroll; e.g. row 5 scrolled 12 px up stores listIndex 5 and listTop -12. The player state
	 * name and current index are stored as well.
	 */
	private void savePlaylistState() {
		int index = getListView().getFirstVisiblePosition();
		View row = getListView().getChildAt(0);
		int top = (row == null ? 0 : row.getTop());
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Applies the mode to both the service and the shown playlist so they agree, and shows the
	 * message in one reused toast whose text is replaced on each call.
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
	 * Works like setShuffleMode, but also stores the mode under REPEAT_MODE, which the repeat
	 * button reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0)
			{
				if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				
				if (toast != null)
				{
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * The text is kept so onSaveInstanceState can restore it, and it is shown in the lazily found
	 * title view.
	 */
	void setStatusText(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Makes index current and asks the service to play it, adding the cache service's stored value
	 * for the item's URL as SEEK_TO when it is 0 or more. If the service is not bound, the same
	 * intent is also used to bind it. The item is read from the list adapter, so the adapter must
	 * be set and index must be one of its positions.
	 */
	final void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setNeedsPlay(true);

			Intent intent = new Intent(audioService.getPlayContext(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				int seekPosition = audioCacheService.getInt(item.getUrl());
				if (seekPosition >= 0) {
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
				}
			}
	        startService(intent);  
	        
	        trackTitleView = null;
    		if (!audioServiceBound) {
    			audioServiceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    		}
		}
	}

	/**
	 * True when the service holds a playlist matching the shown one; it does not check whether
	 * audio is actually playing.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Prefers what the service is playing: its title, unless it is the no-track placeholder,
	 * followed by the current item's URL. Otherwise it uses the shown playlist's current item, and
	 * with nothing found it falls back to the theme name.
	 */
	private Intent buildShareIntent() {
		String text = "";
		
		if (audioService != null && audioService.isActive()) {
			String content = audioService.getTrackTitle();
			if (content != null && content.length() > 0 && !content.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, content);
			} 
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (text.length() > 0)
					text += " ";
				text += currentItem.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = listeningToText(playlist.getCurrentItem());
		}
		
		if (text.length() == 0) {
			text = getString(R.string.listening_to, UiHelper.getThemeName(this, currentTrackIndex));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * Puts an indeterminate spinner in the refresh item; if the menu is not built yet,
	 * progressShowing records the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		    progressShowing = false;
		} else {
		    progressShowing = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// A pending spinner request is cleared too, so onCreateOptionsMenu does not show it later.
		progressShowing = false;
	}

	/**
	 * Only the three RingtoneManager types the context menu uses are accepted; any other value
	 * throws.
	 */
	private String ringtoneTypeName(int type) {
		String name = null;
		switch(type) {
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
	 * The binding flag stops repeat calls, such as those from onStart and the cache receiver, from
	 * binding again before the connection arrives.
	 */
	final void startAudioService() {
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent contentServiceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
			contentServiceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(contentServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
}
