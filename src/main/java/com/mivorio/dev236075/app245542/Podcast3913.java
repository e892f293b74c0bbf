/*
 * Shows a podcast's episodes as a list and lets the user play, stream, download, delete, rewind,
 * share and inspect them. In onStart the activity binds to the playback AudioService and to
 * AudioCacheService and registers four broadcast receivers; onStop undoes all of this. Those
 * receivers, and static helpers that give outside classes access to its fields, feed service
 * events back into the playlist, the list adapter and the UI. The playlist is either built at once
 * from resource arrays or loaded and expanded through the Podcast3913_PlaylistManager service,
 * whose broadcasts replace it later. The context menu's entries depend on each row's cache status
 * and player state. Track info goes through a progress dialog (id 3) that starts a metadata task,
 * then a details dialog (id 2).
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

public class Podcast3913 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Global switch for the download entries of the context menu.
	 */
	private static boolean downloadsEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means the theme has not been resolved yet; onCreate replaces it on the first creation.
	 */
	int themeId = -1;
	
	/**
	 * Shared with the receivers, which replace it when the playlist manager reports a loaded or
	 * expanded playlist.
	 */
	Playlist playlist;
	private PlayMode playerType = PlayMode.STREAM;
	SeekBar seekBar;
	TextView currentTimeView;
	private Toast toast = null;
	private TextView trackTitleView;
	private ImageView backgroundView;
	/**
	 * The bound flag and the binding flag together keep bindAudioService and playTrack from
	 * binding twice; onStop clears both when it unbinds.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	AudioService audioService;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;

	boolean pendingFlag = false;

	private final Handler handler = new Handler();
	/**
	 * The list's scroll state, carried from onRestoreInstanceState to onResume, which applies it
	 * once and clears it.
	 */
	private Parcelable listState;
	private int rotation = -1;
	EpisodeCacheSyncTask2 loadTask;
	AudioCache playbackCallback;

	private Podcast3913$AudioServiceReceiver audioServiceReceiver;
	
	private ServiceConnection audioConnection = new PlaylistServiceConnection12(this);
	/**
	 * Records a request to show the refresh spinner that came before the refresh menu item
	 * existed; onCreateOptionsMenu honours it.
	 */
	private boolean progressWhenReady;
	private String statusText;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when a stored playlist
	 * exists and is kept across recreation.
	 */
	private boolean refreshActionNeeded;
	/**
	 * True when a stored playlist exists, so the playlist comes through the manager service
	 * instead of being built in onCreate.
	 */
	private boolean playlistExpandable;
	boolean restorePending;
	/**
	 * Set when the activity hands over a non-configuration instance and cleared in onPause.
	 */
	private boolean retainingConfig;

	AudioCacheService audioCacheService;
	/**
	 * Flag pair matching the audio service pair: onStart sets the binding flag before bindService,
	 * and onStop clears both when it unbinds.
	 */
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	private ServiceConnection cacheConnection = new CacheServiceConnection25(this);
	private MenuItem refreshMenuItem;
	private Podcast3913$AudioCacheServiceReceiver cacheReceiver;
	private Podcast3913$SetRingtoneReceiver ringtoneReceiver;
	private Podcast3913$PlaylistManagerReceiver playlistReceiver;

	/**
	 * The progress runnable receives this activity.
	 */
	Runnable progressUpdater = new PlaybackProgressRunnable3(this);

	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Scroll offset of the track info dialog, saved and restored with the instance state.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	AudioItem trackInfoItem;
	TrackInfoTask playbackTask;
	/**
	 * True while the track info dialog is showing; onCreate uses it to load the stored playlist
	 * regardless of its age.
	 */
	boolean showingTrackInfo;
	private ProgressTicker progressTicker = new ProgressTicker(new PlaybackBlinkRunnable(this));
	/**
	 * Added to adapter positions to form playlist indexes; nothing in this class assigns it, so it
	 * stays 0 and positions equal indexes.
	 */
	private int listOffset;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told about the back press before the default handling finishes the
		// activity.
		AdManager.onActivitySaved(this);
		
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play first pushes the activity's playlist into the service, so the TRACK_INDEX extra
			// refers to this list. The index is the playlist's current index, or 0 when there is
			// no playlist. Nothing happens while the service is unbound.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

					// The service must be started with an intent to begin playing.
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null)
						trackIndex = playlist.getCurrentIndex();
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
							trackIndex);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
			} else if (id == R.id.stop) {
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
			} else if (id == R.id.prev) {
				// When the service holds this playlist, the move goes through the service;
				// otherwise only the local cursor moves and the rows redraw. With no playlist, a
				// toast explains why nothing happened.
				if (isCurrentPlaylistActive()) {
					startService(new Intent(audioService.getPrevAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.next) {
				// Mirrors the previous-track branch, moving forward with AdvanceMode.MANUAL when
				// the service is not playing this playlist.
				if (isCurrentPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any shuffle mode other than SEQUENTIAL switches to SEQUENTIAL, so the box
				// toggles between the two modes.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat mode lives in the SoundBoardActivity preferences under REPEAT_MODE,
				// with OFF as the default; setPlaybackMode writes it from the enum name. Each tap
				// moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
					setPlaybackMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setPlaybackMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setPlaybackMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		// onCreateContextMenu stores each entry's list position as the item id, and -1 goes to the
		// default handling; listOffset then turns the position into a playlist index.
		int trackIndex = item.getItemId();
		if (trackIndex == -1) {
			return super.onContextItemSelected(item);
		}
		trackIndex += listOffset;
		// The group id selects the action; the groups match those added in onCreateContextMenu,
		// and unknown groups go to the default handling.
		switch (item.getGroupId()) {
		// The ringtone, notification and alarm groups act only when their enable flag is set;
		// setAsRingtone does the checks.
		case 1:
			if (ringtoneEnabled)
				setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			if (notificationEnabled)
				setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			if (alarmEnabled)
				setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
			break;
		case 4:
			// Share sends plain text describing the item, falling back to a phrase built from the
			// theme name when the description is empty.
			if (shareEnabled) {
				Intent i = null;
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(trackIndex);
					if (item2 != null) {
						String subject = describeTrack(item2);
						if (subject.length() == 0) {
							String themeName = UiHelper.getThemeName(this, themeId);
							subject = getString(R.string.listening_to, themeName);
						}
						i = new Intent("android.intent.action.SEND");
						i.setType("text/plain");
						i.putExtra("android.intent.extra.TEXT", subject);
					} else {
						Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}

				if (i != null) {
					startActivity(i);
				}
			}
			break;
		// Track info stores the item and opens progress dialog 3, whose onPrepareDialog starts the
		// metadata task for trackInfoItem.
		case 6:
			if (playlist != null) {
				AudioItem playlistItem = playlist.getItem(trackIndex);
				if (playlistItem != null) {
					playlistItem.getStreamInfo().isLive();
					trackInfoItem = playlistItem;
					showDialog(3);
				}
			}
			break;
		// Download and play skips live streams and items that cannot be downloaded. A bound cache
		// service downloads directly; otherwise a DOWNLOAD start intent with AUTOPLAY true is
		// sent. Either way, the cache receiver later starts playback on DOWNLOADED or
		// ALREADY_IN_CACHE, and the call's last argument carries the same choice as the AUTOPLAY
		// extra.
		case 11:
			if (playlist != null) {
				AudioItem playlistItem = playlist.getItem(trackIndex);
				if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.getStreamInfo().isLive()) {
					if (audioCacheService != null) {
						audioCacheService.download(playlistItem.getUrl(), false, true);
					} else {
						Intent cacheIntent = new Intent(
								"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
								AudioCacheService.class);
						cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
								playlistItem.getUrl());
						cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
						startService(cacheIntent);
					}
				}
			}
			break;
		// Plain download follows the same path with autoplay false, so the finished download does
		// not start playback.
		case 12:
			if (playlist != null) {
				AudioItem playlistItem = playlist.getItem(trackIndex);
				if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.getStreamInfo().isLive()) {
					if (audioCacheService != null) {
						audioCacheService.download(playlistItem.getUrl(), false, false);
					} else {
						Intent cacheIntent = new Intent(
								"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
								AudioCacheService.class);
						cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
								playlistItem.getUrl());
						cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
						startService(cacheIntent);
					}
				}
			}
			break;
		// Cancelling needs the bound cache service; there is no fallback intent.
		case 13:
			if (playlist != null && audioCacheService != null) {
				AudioItem playlistItem = playlist.getItem(trackIndex);
				if (playlistItem != null) {
					audioCacheService.cancelDownload(playlistItem.getUrl());
				}
			}
			break;
		// Streaming falls through to play, so both start the track through playTrack.
		case 14:
			// streaming
		case 15:
			// play
			playTrack(trackIndex);
			break;
		// Pause and stop act only when the service holds this playlist and the row is its current
		// track, so they never stop a different track.
		case 16:
			// pause
			if (audioService != null && 
					(playlist != null) && playlist.matches(audioService.getPlaylist()) && 
					playlist.isCurrentIndex(trackIndex)) {
				audioService.updatePlaylist();
				audioService.setPlayWhenReady(true);
				startService(new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass()));
			}
			break;
		case 17:
			// stop
			if (audioService != null && 
				(playlist != null) && playlist.matches(audioService.getPlaylist()) && 
					playlist.isCurrentIndex(trackIndex)) {
				audioService.updatePlaylist();
				audioService.setPlayWhenReady(true);
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			break;
		// Rewind on the track the service is playing seeks to 0 and clears the saved position. On
		// any other track it only clears the saved position, which needs the cache service. The
		// rows redraw only when something changed.
		case 18:
			// rewind
			boolean refresh = false;
			if (audioService != null && playlist != null) {
				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.updatePlaylist();
					audioService.setPlayWhenReady(true);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getUri(trackIndex), 0);
					}
					refresh = true;
				}
				else if (audioCacheService != null) {
					audioCacheService.putInt(playlist.getUri(trackIndex), 0);
					refresh = true;
				}
				if (refresh) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		// Delete removes the cached file through the bound cache service, or sends a DELETE start
		// intent when it is not bound; the DELETED broadcast then produces the toast.
		case 19:
			if (playlist != null) {
				AudioItem playlistItem = playlist.getItem(trackIndex);
				if (playlistItem != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteItem(playlistItem.getUrl());
					} else {
						Intent cacheIntent = new Intent(
								"com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(),
								AudioCacheService.class);
						cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
								playlistItem.getUrl());
						startService(cacheIntent);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// themeId is -1 only on a fresh instance, so the theme is looked up once per activity
		// object.
		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this);
		}
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.styleActionBar(actionBar, false, themeHelper.getButtonDrawable(this, "button_grid"));
			UiHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// 0x7F in the alpha byte makes the grey overlay about half transparent.
			frosting.setBackgroundColor(0x7F333333);
		}

		// Track info counts as pending when a fetch was in progress (its item was saved) or the
		// details dialog was showing.
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;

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
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		restorePending = false;

		// When the manager is not already working, a stored playlist is loaded with a 24-hour
		// limit (24 × 60 × 60 × 1000 = 86,400,000 ms). With no stored playlist, one is built here
		// from the resource arrays and bound at once.
		if (!Podcast3913_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.hasStoredPlaylist(this, R.array.Podcast3913_track_types, R.array.Podcast3913_track_files);
			if (playlistExpandable) {
				refreshActionNeeded = true;
				// While track info is shown, load the stored playlist regardless of its age.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24L * 60L * 60L * 1000L : 0L);
			}
			else {
				playlist = new PlaylistExpander(this)
				.setPath("Podcast3913/podcast_playlist_245542_236075_3913")
				.setSource(this, R.array.Podcast3913_track_files, 
					R.array.Podcast3913_track_titles, 
					R.array.Podcast3913_track_descriptions, 
					R.array.Podcast3913_track_types)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setItemClass("com.mivorio.dev236075.app245542.Podcast3913_Episode")
				.build();

				bindListAdapter(listView);
			}
		}
		else {
			// The manager is already busy, so its broadcast will deliver the playlist. A fresh
			// start re-checks for a stored playlist, while a recreation keeps the saved flags, and
			// a running expansion shows the spinner, deferred until the menu exists.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.hasStoredPlaylist(this, R.array.Podcast3913_track_types, R.array.Podcast3913_track_files);
				refreshActionNeeded = playlistExpandable;
			}
			if (Podcast3913_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, layout);
		
		ThemeApplier.apply(this);
		
		// The display rotation seen at creation is recorded.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries keep i.position as their id, not the track index, because onContextItemSelected
		// adds listOffset again.
		int trackIndex = listOffset + i.position;
		if (playlist != null && playlist.hasItem(trackIndex)) {

			AudioItem playlistItem = playlist.getItem(trackIndex);
			if (playlistItem != null) {
				menu.setHeaderTitle(playlistItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Cache and playback entries need the bound cache service; share and track info need
			// only shareEnabled.
			if (audioCacheService != null) {
				// This branch covers downloadable remote items whose cached copy is not ready; the
				// else branch covers local, already cached or non-downloadable items.
				if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.isLocal() && !audioCacheService.isReady(playlistItem.getUrl())) {
					if (downloadsEnabled) {
						CacheStatus status = null;
						String url = playlistItem.getUrl();
						boolean showDownload = false;
						// Download is offered unless the item is queued, downloading, downloaded
						// or playing. Download-and-play is also hidden while the item streams; for
						// example, a STREAMING status leaves only the plain download entry (group
						// 12).
						if (audioCacheService != null && (status = audioCacheService.getState(url)) != CacheStatus.QUEUED
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING) {
							showDownload = true;
						}
						if (showDownload) {
							if (audioCacheService.getState(playlistItem.getUrl()) != CacheStatus.STREAMING) {
								menu.add(11, i.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, i.position, 0,
									R.string.audio_context_menu_download);
						}
					}
					boolean showCancelDownload = false;
					if (audioCacheService != null) {
						String url = playlistItem.getUrl();
						showCancelDownload = audioCacheService.getState(url) == CacheStatus.DOWNLOADING;
					}
					if (showCancelDownload) {
						menu.add(13, i.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					boolean showStream = false;
					CacheStatus status = null;
					String url = playlistItem.getUrl();
					if (audioCacheService != null && (status = audioCacheService.getState(url)) != CacheStatus.STREAMING
							&& status != CacheStatus.DOWNLOADING
							&& status != CacheStatus.DOWNLOADED
							&& status != CacheStatus.PLAYING) {
						showStream = true;
					}
					if (showStream) {
						menu.add(14, i.position, 0,
								R.string.audio_context_menu_stream);
					}
					// playable requires that the service holds this playlist and that the row is
					// its current track; pause, stop and rewind depend on it.
					boolean matches = audioService != null && playlist.matches(audioService.getPlaylist());
					boolean playable = matches && playlist.isCurrentIndex(trackIndex);
					if (playable && audioService.isPlaying()) {
						menu.add(16, i.position, 0,
								R.string.audio_context_menu_pause);
					}
					// Stop appears while the track is playing or paused, and rewind appears only
					// once the service position has moved past 0.
					if (playable && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, i.position, 0,
								R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPlaybackPosition() > 0) {
							menu.add(18, i.position, 0,
									R.string.audio_context_menu_rewind);
						}
					}
					else {
						// Offer rewind when a saved position exists for this item.
						int lastPosition = audioCacheService.getInt(playlistItem.getUrl());
						if (lastPosition > 0) {
							menu.add(18, i.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					// For ready items the state comes from the playlist's player state rather than
					// the service. Play is offered unless this exact row is already playing.
					boolean matches = audioService != null && playlist.matches(audioService.getPlaylist());
					boolean playable = matches && playlist.isCurrentIndex(trackIndex);
					PlayerState playerState = playlist.getPlayerState();
					if (!playable || playerState != PlayerState.Playing) {
						menu.add(15, i.position, 0,
								R.string.audio_context_menu_play);
					}
					if (playable) {
						if (playerState == PlayerState.Playing
								|| playerState == PlayerState.Preparing) {
							menu.add(16, i.position, 0,
									R.string.audio_context_menu_pause);
						}
						// Stop is offered in every state except Stopped; pause is offered while
						// Playing or Preparing.
						if (playerState != PlayerState.Stopped) {
							menu.add(17, i.position, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPlaybackPosition() > 0) {
							menu.add(18, i.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						// For a row that is not current, rewind depends on a positive saved
						// position for its URL.
						int lastPosition = audioCacheService.getInt(playlistItem.getUrl());
						if (lastPosition > 0) {
							menu.add(18, i.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					// Delete appears only for items whose cached copy is ready.
					if (playlistItem != null && audioCacheService.isReady(playlistItem.getUrl())) {
						menu.add(19, i.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(4, i.position, 0, R.string.audio_context_menu_share);
				menu.add(6, i.position, 0, R.string.audio_context_menu_track_info);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog 2 keeps its inflated view in trackInfoView so that onPrepareDialog can fill the
		// fields each time it opens; dialog 3 is the indeterminate wait while track info is
		// fetched.
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Podcast3913.this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new StopFlagOnClickDialog(this))
				.setOnCancelListener(new StopFlagOnCancelDialog(this))
				.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this
					.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelDialog(this));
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
		// The share action provider is used only when shareActionEnabled is set; otherwise the
		// share item is removed.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		UiHelper.styleMenu(inflater, menu, true);
		// The refresh item stays only when a refresh is possible, and a spinner requested before
		// the menu existed is shown now.
		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		
		super.onDestroy();
		AudioService service = audioService;

		// Any running track-info task is cancelled, and the references to the item, the service
		// and the background image are dropped.
		if (playbackTask != null) {
			playbackTask.cancel(true);
			playbackTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Opening an episode hands the whole playlist over through the manager's static holder,
		// since the intent carries only the index; AdManager gets the launch as a task holding the
		// intent.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {

			Intent intent = new Intent(this, Podcast3913_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			Podcast3913_PlaylistManager.setPlaylist(playlist);
			AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			result = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			result = true;
			break;
		// The scroll position and player state are saved before the manager rebuilds the playlist.
		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent i = createShareIntent();
			startActivity(i);
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			result = true;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			result = true;
			break;
		case R.id.repeat_mode_off:
			// Repeat menu items count as handled only when a playlist exists; otherwise they fall
			// through to UiHelper and the default handling.
			if (playlist != null) {
				setPlaybackMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setPlaybackMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setPlaybackMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		// Same test as onPrepareOptionsMenu: the service must hold this playlist and a current
		// index must exist.
		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean matchesNow = playlist.matches(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				if (matchesNow && index != -1) {
					Intent intent = new Intent(this, Podcast3913_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", index);
					Podcast3913_PlaylistManager.setPlaylist(playlist);
					startActivity(intent);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			result = true;
			break;
		}
		// Items not handled above go to UiHelper first, then to the default handling.
		if (!result) {
			result = UiHelper.handleMenuItem(this, item);
			if (!result) {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		
		super.onPause();
		// Saves the list scroll position and player state on every pause, so bindListAdapter can
		// restore them later.
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills each optional field only when its value is non-empty; otherwise its
		// heading, divider and text are set to GONE. A missing title shows track_has_no_title
		// instead.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView text = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (text != null) {
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							text.setText(getString(R.string.track_has_no_title));
						}
						else {
							text.setText(trackInfoTitle);
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					text = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					text = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							// The reset is posted so it runs after the new description has been
							// laid out.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToTopRunnable(this, scrollView));
							}
						}
					}
					else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}					
				}
			}
		}
		else if (id == 3) {
			// Dialog 3 picks the fetch by item type: live streams query the stream URL, bundled
			// assets open a file descriptor, and anything else loads from its URL. The started
			// task is kept in playbackTask.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getStreamInfo().isLive()) {
					trackInfoItem = item;
					MetadataLoadedCallback2 metadataCallback = new MetadataLoadedCallback2(this, item);
					LiveStreamInfoTask liveTask = new LiveStreamInfoTask(metadataCallback);
					playbackTask = liveTask;
					liveTask.execute(new String[]{item.getUrl()});
				}
				else {
					trackInfoItem = item;
					PlaylistLoadedCallback callback = new PlaylistLoadedCallback(this, item);

					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback);
						playbackTask = metadataTask;
						try {
							String fileName = item.getUrl();
							String folderPath = playlist.getFolder();
							// An asset path is prefixed with the playlist folder when one is set;
							// for example, folder "audio" and URL "ep1.mp3" open "audio/ep1.mp3".
							if (folderPath != null && !"".equals(folderPath)) {
								fileName = folderPath + "/" + fileName;
							}
							AssetFileDescriptor afd  = getAssets().openFd(fileName);
							metadataTask.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are cleared and a
							// reset is posted to the handler instead of being run during dialog
							// preparation.
							e.printStackTrace();
							playbackTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new MetadataResetRunnable(this, item));
							}
						}
					}
					else {
						FileLoadTask fileTask = new FileLoadTask(callback);
						playbackTask = fileTask;
						fileTask.execute(new String[]{item.getUrl()});
					}
				}
			} 
			else {
				// With no item to fetch, an error runnable is posted to the handler.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable9(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrack != null) {
			if (playlist != null && audioService != null) {
				boolean matchesNow = playlist.matches(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				// Go to current track is visible only when the service holds this playlist and the
				// playlist has a current index other than -1.
				gotoCurrentTrack.setVisible(matchesNow && index != -1);
			}
			else {
				gotoCurrentTrack.setVisible(false);
			}
		}
		result = super.onPrepareOptionsMenu(menu);
		return result;
	}	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// On return, the playlist is expanded again if the manager reports EXPANDED, or loaded
		// with the 24-hour limit if it reports SAVED; other statuses leave it as is.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Podcast3913_PlaylistManager.getStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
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

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The scroll state is written both to the field and to the bundle under the key
		// onRestoreInstanceState reads.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		// The item is stored only when a fetch is in progress, so onCreate reads null and sees
		// nothing pending otherwise.
		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll offset is captured only while the details dialog is showing; otherwise
		// the last stored value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		state.putBoolean("NeedRefreshAction", refreshActionNeeded);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);
		
		UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		// The play mode is read from the preferences on each start, so a change made in
		// PodcastPreferences takes effect on return.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		bindAudioService();
		
		// The binding flag is set before bindService, so another onStart before the connection
		// arrives does not bind again.
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent intent2 = new Intent(
					"com.mivorio.dev236075.app245542.AudioCache.action.START", null, this,
					AudioCacheService.class);
			bindService(intent2, cacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and nulls the field, so the two calls pair up.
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
			cacheReceiver = new Podcast3913$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3913$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast3913$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			// These five playlist-manager actions are the ones PlaylistManagerReceiver tests.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast3913$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable && !Podcast3913_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		
		// The adapter's cache callback is cleared before the cache service is unbound.
		PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
		if (listAdapter != null) {
			listAdapter.setCallback((AudioCache) null);
		}
		
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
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

		// The cached views are dropped, and setTrackTitle looks its view up again when next
		// needed.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	private void setAsRingtone(int trackIndex, int ringtoneType) {
		// A ringtone file needs mounted external storage, and live streams are refused. The
		// ringtone type is also refused on devices without a phone radio (PHONE_TYPE_NONE), while
		// notification and alarm sounds are still allowed. Otherwise SetRingtoneService receives
		// the item, the playlist folder and the type.
		if (!Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			String typeName = getRingtoneTypeName(ringtoneType);
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							typeName), Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = null;
		if (playlist != null) {
			if (playlist.hasItem(trackIndex)) {
				item = playlist.getItem(trackIndex);
			}
			if (item != null) {
				if (item.getStreamInfo().isLive()) {
					String typeName = getRingtoneTypeName(ringtoneType);
					Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream,
									typeName), Toast.LENGTH_LONG).show();
				} else {
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					boolean showPhoneError = tm != null
							&& (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
					if (showPhoneError && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent service = new Intent(this,
								SetRingtoneService.class);
						service.putExtra(
								"com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM",
								item);
						service.putExtra(
								"com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						service.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(service);
					}
				}
			} else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		// Callers pass only the three RingtoneManager types; any other value throws.
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: "
					+ ringtoneType);
		}
		return name;
	}

	private void loadPlaylist(long maxAge) {
		// Asks the manager to load the saved playlist JSON. A max age of 0 lifts the age limit,
		// and the answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
		Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.action.LOAD", null, this,
				Podcast3913_PlaylistManager.class);
		serviceIntent.putExtra(
				"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
				"Podcast3913_playlist.json");
		serviceIntent.putExtra(
				"com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(serviceIntent);
	}

	private void bindListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter with the playlist and the cache service, which
			// may still be null. Later calls reuse it, swapping in the playlist and setting the
			// cache only when it is bound.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3913));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setAudioCache(audioCacheService);
					}
				}
			}
			// Restores the scroll saved by savePlaybackPosition; with nothing saved, both values
			// default to 0 and the list starts at the top.
			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			if (sp != null) {
				int trackIndex = sp.getInt("listIndex", 0);
				int yOffset = sp.getInt("listTop", 0);
				getListView().setSelectionFromTop(trackIndex, yOffset);
			}
			
			if (restorePending && playlist != null && audioService != null) {
				boolean restore = playlist.matches(audioService.getPlaylist());
				if (audioService.isActive() || (audioService.isPaused() && !restore)) {
					playTrack(0);
				}
				restorePending = false;
			}
		}
	}

	/**
	 * Resolves the shuffle mode from the playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Applies the mode to the service and the playlist and persists its name, which onClick reads
	 * when cycling. A null or empty message shows nothing; otherwise one toast is reused, so quick
	 * changes replace its text instead of stacking.
	 */
	private void setPlaybackMode(RepeatMode playbackMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(playbackMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(playbackMode);
		}
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", playbackMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "",
							Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Unlike the repeat mode, the shuffle mode is not persisted; it lives only in the service and
	 * the playlist.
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
				toast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	private void setTrackTitle(String trackTitle) {

		// The text goes into statusText, which is saved and restored in onCreate. The view is
		// looked up lazily because onStop and playTrack clear the cached reference.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * The playlist cursor moves first. The item comes from the list adapter at the same index, so
	 * the adapter must already be set. The service receives the playlist and a PLAY intent. A
	 * stored position of 0 or more is sent as SEEK_TO; a negative one sends none. If the service
	 * is not bound, the same intent is used to bind.
	 */
	final void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		// Without a bound service nothing plays; only the cursor has moved.
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setPlayWhenReady(true);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());

			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
			if (audioCacheService != null) {
				// Resume from the position saved for this item.
				int lastPosition = audioCacheService.getInt(item.getUrl());
				if (lastPosition >= 0) {
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", lastPosition);
				}
			}
			startService(intent);

			trackTitleView = null;

			if (!audioServiceBound) {
				audioServiceBinding = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
		}
	}
	
	private void savePlaybackPosition() {
		ListView listView = getListView();
		// Stores the first visible row and its top offset; for example, row 5 scrolled up 30 px
		// saves listIndex 5 and listTop -30, which setSelectionFromTop restores exactly.
		int index = listView.getFirstVisiblePosition();
		View topView = listView.getChildAt(0);
		int offset = topView == null ? 0 : topView.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					// With a playlist, its player state name and current index are saved next to
					// the scroll data.
					PlayerState oldPlayerState = playlist.getPlayerState();
					editor.putString("playerState", oldPlayerState.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isCurrentPlaylistActive() {
		return audioService != null &&
				playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Builds "title (album, artist, date) url", including only the parts that are present. Dates
	 * are parsed and shown abbreviated. An item without a title yields its URL, or an empty
	 * subject. The result is wrapped in the listening_to string.
	 */
	private String describeTrack(AudioItem playlistItem) {
		String subject = "";
		if (playlistItem != null) {
			String title = playlistItem.getTitle();
			if (title == null || title.length() <= 0) {
				title = playlistItem.getUrl();
				if (title != null && title.length() > 0) {
					title = playlistItem.getUrl();
				} else
					title = "";
			} else {
				String album = playlistItem.getAlbum();
				String artist = playlistItem.getArtist();
				String date = playlistItem.getDate();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				// For example, title "Ep 1" with an artist "Host", a date and no album becomes "Ep
				// 1 (Host, <formatted date>) " followed by the URL.
				if (hasAlbum || hasArtist || hasDate) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasDate) {
							long dateTime = DateParser.parse(date).getTime();
							title += ", " +
									DateUtils.formatDateTime(this, dateTime,
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasDate) {
							long dateTime = DateParser.parse(date).getTime();
							title += ", " +
									DateUtils.formatDateTime(this, dateTime,
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						long dateTime = DateParser.parse(date).getTime();
						title += DateUtils.formatDateTime(this, dateTime,
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				if (title.length() > 0) {
					title += " ";
				}
				title += playlistItem.getUrl();
			}
			subject = title;

		}
		return getString(R.string.listening_to, subject);
	}

	final void expandPlaylist() {
		// The expander builds a playlist from the path and modes; it goes to the manager's static
		// holder while the resource array ids go in the intent. The manager expands it, saves it
		// because of SAVE_AFTER_EXPANDING, and answers with PLAYLIST_EXPANDED or ERROR.
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Podcast3913_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander
		.setPath("Podcast3913/podcast_playlist_245542_236075_3913")
		.setExpandMode(ExpandMode.MANUAL)
		.setShuffleMode(getShuffleMode())
		.setRepeatMode(RepeatMode.OFF)
		.setItemClass("com.mivorio.dev236075.app245542.Podcast3913_Episode")
		.build();

		if (newPlaylist != null) {
			Podcast3913_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast3913_track_files);
			intent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast3913_track_titles);
			intent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast3913_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast3913_track_types);
			intent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
					"Podcast3913_playlist.json");
			intent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// If no playlist can be built, a toast is shown and the list is rebound to the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	private Intent createShareIntent() {
		String subject = "";
		// While the player is active, the share text uses the service's current title and URL,
		// ignoring the no_track placeholder. Otherwise it describes the playlist's current item,
		// and it falls back to the theme name when empty.
		if (audioService != null && audioService.isPlayerActive()) {

			String title = audioService.getCurrentTitle();
			if (title != null && title.length() > 0 && 
					!title.equals(getString(R.string.no_track))) {
				subject = getString(R.string.listening_to,
						title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (subject.length() > 0) {
					subject += " ";
				}
				subject += item.getUrl();
			}
		} else if (playlist != null &&
				playlist.getCurrentIndex() != -1) {
			subject = describeTrack(playlist.getCurrentItem());
		}
		if (subject.length() == 0) {
			String themeName = UiHelper.getThemeName(this, themeId);
			subject = getString(R.string.listening_to, themeName);
		}
		Intent i = new Intent("android.intent.action.SEND");
		i.setType("text/plain");
		i.putExtra("android.intent.extra.TEXT", subject);
		return i;
	}

	private void showRefreshProgress() {
		// Without the menu item yet, the request is remembered in progressWhenReady and
		// onCreateOptionsMenu applies it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	final void savePlaylist() {
		// The manager saves the playlist held in its static slot, so the playlist is stored there
		// just before the SAVE intent starts.
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.action.SAVE", null, this,
				Podcast3913_PlaylistManager.class);

		intent.putExtra(
				"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
				"Podcast3913_playlist.json");

		Podcast3913_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	final void bindAudioService() {
		// Binds with a START intent and player type 2, and sets the binding flag first so
		// concurrent callers do not bind twice.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent intent2 = new Intent(
					"com.mivorio.dev236075.app245542.audio.action.START", null, this,
					AudioService.class);						
			intent2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent2, audioConnection, BIND_AUTO_CREATE);
		}
	}

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void rebindListAdapter(Podcast3913 podcast, ListView listView) {
		podcast.bindListAdapter(listView);
	}

	static boolean isSeekBarEnabled() {
		return false;
	}

	static boolean isCached(Podcast3913 podcast, String url) {
		// True only with a bound cache service, a non-empty URL and an existing file at the cache
		// path for that URL.
		return podcast.audioCacheService != null && url != null && url.length() > 0
				&& new File(podcast.audioCacheService.getCacheFilePath(url)).exists();
	}

	// Carries the current track and position of the service's playlist over to a newly loaded playlist.
	static void syncServicePlaylist(Podcast3913 podcast, Playlist playlist) {
		// Needs a bound service and a playlist. When the service has no playlist, the new one is
		// simply handed over.
		if (podcast.audioService != null && playlist != null) {
			Playlist audioServicePlaylist = podcast.audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.clearState();
				// When the service's playlist does not contain the activity's playlist object, the
				// new playlist must match it; otherwise the method returns without handing
				// anything to the service.
				if (!audioServicePlaylist.contains((Object) podcast.playlist)) {
					if (!audioServicePlaylist.matches(playlist)) {
						return;
					}
					// The service playlist's current index is trusted only when its item is the
					// same track the service reports as current. Otherwise that item is looked up
					// in the new playlist by object, then by URL. For example, a service index of
					// 4 whose item now sits at 2 gives 2.
					int index = audioServicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(audioServicePlaylist.getItem(index),
							podcast.audioService.getCurrentItem())) {
						AudioItem current = podcast.audioService.getCurrentItem();
						if (current != null) {
							index = playlist.indexOf(current);
							if (index == -1) {
								index = playlist.indexOf(current.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// hasItem rejects -1 and out-of-range indexes, so a track that cannot be found
					// leaves the new playlist's cursor unchanged.
					if (playlist.hasItem(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setPosition(podcast.audioService.getPlaybackIndex());
			}
			podcast.audioService.setPlaylist(playlist);
			podcast.audioService.updatePlaylist();
		}
	}

	static boolean isNowPlayingTextEnabled() {
		return false;
	}

	static boolean isAutoPlayEnabled() {
		return true;
	}

	static AudioItem clearTrackInfoItem(Podcast3913 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static int resetTrackInfoScrollY(Podcast3913 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	static boolean isRestoreOnLoadEnabled() {
		return false;
	}

	static TrackInfoTask clearTrackInfoTask(Podcast3913 podcast) {
		podcast.playbackTask = null;
		return null;
	}

	static void setCurrentTimeText(Podcast3913 podcast, String text) {
		if (podcast.currentTimeView == null) {
			podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
		}
		if (podcast.currentTimeView != null) {
			podcast.currentTimeView.setText(text);
		}
	}

	static void showStatusText(Podcast3913 podcast, String text) {
		podcast.setTrackTitle(text);
	}

	static void startCacheSyncTask(Podcast3913 podcast) {
		// Each call creates a new sync task and keeps it in loadTask, so onStop can cancel the
		// latest one.
		podcast.loadTask = new EpisodeCacheSyncTask2(podcast);
		if (podcast.loadTask != null) {
			podcast.loadTask.execute(new Void[0]);
		}
	}

	static void playFirstTrack(Podcast3913 podcast) {
		podcast.playTrack(0);
	}

	static boolean clearRestorePending(Podcast3913 podcast) {
		podcast.restorePending = false;
		return false;
	}

	static AudioCache clearPlaybackCallback(Podcast3913 podcast) {
		podcast.playbackCallback = null;
		return null;
	}

	/**
	 * Brings the rows' cache marks in line with the files and the player once a service is connected.
	 */
	static void refreshListView(Podcast3913 podcast) {
		startCacheSyncTask(podcast);
	}
}
