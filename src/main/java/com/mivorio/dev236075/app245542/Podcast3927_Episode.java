/*
 * Drives the single-episode screen: it shows one track from the shared playlist and lets the user
 * play, stream, download, delete or rewind it. onStart loads the track, binds AudioService and
 * AudioCacheService, and registers three broadcast receivers. onStop saves the cache, unbinds both
 * services and unregisters the receivers. The fields playlist, currentTrack, audioService and
 * audioCache are shared with those receivers and with the listener objects; the two service fields
 * are null whenever a service is not bound, and methods check them before use. Menu actions call
 * the bound cache service directly when it is available and otherwise send an equivalent
 * startService intent.
 */
package com.mivorio.dev236075.app245542;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast3927_Episode extends SherlockActivity {
	/**
	 * Shared by all instances; it supplies the action-bar drawable in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Static and never changed here; it gates the download entries in onPrepareOptionsMenu and in
	 * the context menu.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * -1 means the theme has not been looked up; onCreate fetches it once.
	 */
	int themeId = -1;
	Playlist playlist;
	/**
	 * -1 means no track is loaded. It is saved under "Track" in onSaveInstanceState and read back
	 * in onCreate.
	 */
	int currentTrack = -1;
	/**
	 * While false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;

	/**
	 * Replaced in onStart by the user's preferred mode; the context-menu play entry uses it, while
	 * the stream entry always forces STREAM.
	 */
	PlayMode playerMode = PlayMode.STREAM;
	
	/**
	 * Posts the delayed update scheduled by the cache receiver after a delete.
	 */
	final Handler handler = new Handler();

	/**
	 * These four items are cached in onCreateOptionsMenu and stay null until the menu exists,
	 * which is why the update methods check them.
	 */
	private MenuItem gotoTrackItem;

	private MenuItem downloadItem;

	private MenuItem cancelDownloadItem;

	private MenuItem deleteItem;

	private ImageView backgroundImage;
	/**
	 * The three receivers are non-null only between onStart and onStop.
	 */
	private Podcast3927_Episode$AudioServiceReceiver audioServiceReceiver;
	TextView currentTimeText;
	private TextView totalTimeText;
	SeekBar seekBar;
	private TextView statusText;
	ProgressBar downloadProgress;
	private Podcast3927_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast3927_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * playListener is attached to the play button and to the buttons container while not playing;
	 * pauseListener is attached to the pause button and to the container while playing.
	 */
	private EpisodeStopClickListener playListener = new EpisodeStopClickListener(this, (byte) 0);
	private EpisodePlayClickListener pauseListener = new EpisodePlayClickListener(this, (byte) 0);

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * Looks the seek bar up lazily. onStop clears the field, so the next call fetches it again
	 * from the current layout.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Prefers the cache's own status for the file. With no cache service, or when the cache
	 * reports NONE, the passed fallback is returned. For example, PLAYING is passed in, but a
	 * cache status of DOWNLOADED is returned instead.
	 */
	final CacheStatus resolveState(String file, CacheStatus state) {
		CacheStatus curState = CacheStatus.NONE;
		if (audioCache != null) {
			curState = audioCache.getStatus(file);
		}
		if (curState == CacheStatus.NONE) {
			return state;
		}
		return curState;
	}

	/**
	 * onStart binds a service only when neither its bound flag nor its binding flag is set, which
	 * prevents a second bind while one is pending; onStop clears both flags.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	private ServiceConnection audioConnection = new EpisodeAudioServiceConnection3(this);
	AudioService audioService;
	
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	boolean cacheReady;
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection3(this);
	AudioCacheService audioCache;

	/**
	 * pauseTimer starts the blink and resumeTimer stops it.
	 */
	private ProgressTicker progressTimer = new ProgressTicker(new EpisodeControlsBlinker(this));
	
	/**
	 * Makes track the current one and redraws the title, position, date, description and artist.
	 * It then syncs the status, seek bar, menus and play buttons with whichever services are
	 * bound. When the playlist has no item at track, nothing changes, including currentTrack.
	 */
	void loadTrack(int track) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(track);
			if (item != null) {
				currentTrack = track;
				String title = item.getTitle();
				String newTime = item.getDescription();
	
				String date = "";
				if ((item.getDate() != null) && (item.getDate().length() > 0)) {
					Date dateTime = DateParser.parse(item.getDate());
					Date now = new Date();
					if (dateTime != null) {
						// Shown relative to now at minute resolution with abbreviations; a date
						// DateParser cannot read is shown as the raw string.
						date = DateUtils.getRelativeTimeSpanString(dateTime.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getDate();
					}
				}
				
				TextView textView = (TextView) findViewById(R.id.title_text);
				if (textView != null) {
					textView.setText(title);
				}
		
				textView = (TextView) findViewById(R.id.track_text);
				if ((currentTrack != -1) && (playlist != null)) {
					// The index is zero-based, so index 2 in a 10-item playlist fills the format
					// with 3 and 10.
					String trackString = getString(R.string.x_of_y, currentTrack + 1, playlist.getCount());
					if (textView != null) {
						textView.setText(trackString);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
		
				textView = (TextView) findViewById(R.id.date_text);
	
				if ((date != null) && (date.length() > 0)) {
					if (textView != null) {
						textView.setText(date);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
	
				textView = (TextView) findViewById(R.id.description_text);
				if (textView != null) {
					if (newTime != null) {
						textView.setText(newTime);
					} else {
						textView.setText(getString(R.string.no_description));
					}
				}
				
	
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) findViewById(R.id.artist_text);
				String artist = item.getArtist();
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(artist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				
				// Shows the cache status first; the player-state branch below may overwrite it.
				updateStatus(item.getUrl());
				
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null) {
						// Durations are in seconds, while positions elsewhere are milliseconds, so
						// 95 s gives a maximum of 95000.
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// Runs after setMax because ProgressBar.setProgress clamps to the current maximum,
				// so a saved position beyond an older maximum would be cut.
				restoreSavedPosition(item.getUrl());
				
				updateGotoMenu();
				updateMenuItems();
				
				// Same per-state handling as onPlayerStateChanged, applied here because no state
				// broadcast arrives for a newly loaded track.
				if (audioService != null) {
					updatePlayButtons(audioService.isPlaying());
					PlayerState state = audioService.getState();
					if (state == PlayerState.Playing) {
						startProgressUpdates();
						resumeTimer();
						showStatus(resolveState(getCurrentFile(), CacheStatus.PLAYING));
					} else if (state == PlayerState.Paused) {
						pauseTimer();
						showStatus(CacheStatus.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						resumeTimer();
						showStatus(resolveState(getCurrentFile(), CacheStatus.STOPPED));
					} else if (state == PlayerState.Preparing) {
						resumeTimer();
						if (playlist != null) {
							item = playlist.getItem(currentTrack);
							if (item != null) {
								if (item.isRemote()) {
									// Check to see if it's cached
									if ((audioCache == null) || (!audioCache.isReady(item.getUrl()))) {
										setStatusText(getString(R.string.buffering));
									}
								}
							}
						}
					}
				}
				
				String bgImageName = "Podcast (" + UiHelper.getThemeName(this, themeId) + ")";
			}
		}
	}

	/**
	 * Does nothing until the cache service is bound.
	 */
	final void updateStatus(String file) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(file);
			showStatus(status);
		}		
	}

	final void pauseTimer() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}
	
	/**
	 * Also makes the current-time text visible again after blinking stops.
	 */
	final void resumeTimer() {
		if ((progressTimer != null) && (currentTimeText != null)) {
			progressTimer.stopBlinking();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * startService keeps the service running on its own terms. The bind happens only when not
	 * already bound; when already bound, the seek-bar updates are restarted here instead.
	 */
	void startServiceAndBind(Intent serviceIntent) {
		startService(serviceIntent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		} else {
			startProgressUpdates();
		}
		
	}

	/**
	 * The bar is shown only while progress is below max. For example, 400 of 1000 shows it, 1000
	 * of 1000 hides it, and 0 of 0 also hides it.
	 */
	final void setDownloadProgress(int progress, int max) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	final void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	final void onPlayerStateChanged(PlayerState state) {
		// Only Playing shows the pause button; every other state shows play.
		updatePlayButtons(state == PlayerState.Playing);
		if (state == PlayerState.Playing) {
			startProgressUpdates();
			resumeTimer();
			// resolveState lets a cache status such as STREAMING or DOWNLOADED replace the plain
			// PLAYING label.
			showStatus(resolveState(getCurrentFile(), CacheStatus.PLAYING));
		} else if (state == PlayerState.Paused) {
			pauseTimer();
			showStatus(CacheStatus.PAUSED);
		} else if (state == PlayerState.Stopped) {
			resetProgress();
			resumeTimer();
			showStatus(resolveState(getCurrentFile(), CacheStatus.STOPPED));
		} else if (state == PlayerState.Preparing) {
			resumeTimer();
			if (playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null) {
					if (item.isRemote()) {
						// Check to see if it's cached
						if ((audioCache == null) || (!audioCache.isReady(item.getUrl()))) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	// Stores the new state in the cache, at the player's current position when one is known
	final void saveCacheState(String file, CacheStatus state) {
		// Needs a file, the cache service and a playlist; with none of them the state is not
		// recorded.
		if ((file != null) && (audioCache != null) && (playlist != null)) {
			int pos = -1;
			if (audioService != null) {
				pos = audioService.getCurrentPosition();
			}
			if (pos != -1) {
				audioCache.setStateAt(file, pos, state);
			} else {
				audioCache.setState(file, state);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast3927);
		
		TextView textView = (TextView) findViewById(R.id.status_text);
		if (textView != null) {
			try {
				// A colour the parser rejects is ignored, and the layout's own colour stays.
				textView.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException ex) {}
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		View view = null;

		if (themeId == -1) {
			// Looked up only once per instance, since the field starts at -1.
			themeId = UiHelper.getThemeId(this, "com.mivorio.dev236075.app245542.Podcast3927");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeHelper.getDrawable(this, "button_grid"));
			if (themeId >= 0) {
				UiHelper.setTitle(actionBar, UiHelper.getThemeName(this, themeId));
			} else {
				UiHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		view = findViewById(R.id.background_frosting);
		if (view != null) {
			// ARGB with alpha 0x7F, so a roughly half-transparent dark grey over the background.
			view.setBackgroundColor(0x7F333333);
		}
		
		// See if there's a saved instance. If so, we'll use the info from that, otherwise we'll use the trackId
		// contained in the extras
		if (savedInstanceState != null) {
			// The key is written by onSaveInstanceState, so the saved track survives recreation.
			currentTrack = savedInstanceState.getInt("Track");
			if ((playlist != null) && (currentTrack != -1)) {
				loadTrack(currentTrack);
			}
		}

		// Runs only when a playlist is already set and no track came from the saved state.
		if ((playlist != null) && (currentTrack == -1)) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackId = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast3927_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackId);
			}
		}		

		AdManager.showAd(this);
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the play-button context menu. Nothing is added until both a cache service and a
		// playlist are available.
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if ((audioCache != null) && (playlist != null)) {
				AudioItem item = playlist.getItem(currentTrack);
				// The item counts as directly playable when it is missing, local, or already ready
				// in the cache; otherwise download and stream entries are offered.
				if ((item == null) || (!item.isRemote()) || (audioCache.isReady(getCurrentFile()))) {
					if (audioService != null) {
						if (!(isServicePlayingCurrent() && audioService.isPlaying())) {
							addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
						}
						if (isServicePlayingCurrent() && audioService.isPlaying()) {
							addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
						}
						if (isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
						}
					} else {
						// audioService is null in this branch, so isServicePlayingCurrent() is
						// false and play is always added.
						if (!(isServicePlayingCurrent() && audioService.isPlaying())) {
							addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
						}
					}
				} else {
					if (downloadsEnabled) {
						if (canDownload(getCurrentFile())) {
							addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
							addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
						}
					}
					if (isQueuedOrDownloading(getCurrentFile())) {
						addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}
					boolean canStream = false;
					String file = getCurrentFile();
			    	CacheStatus state = CacheStatus.NONE;
			    	if (audioCache != null) {
			    		state = audioCache.getStatus(file);
			    		// Streaming is offered unless the file is already streaming, downloading,
			    		// downloaded, playing or paused.
			    		if ((state != CacheStatus.STREAMING)
			    				&& (state != CacheStatus.DOWNLOADING)
			    				&& (state != CacheStatus.DOWNLOADED)
			    				&& (state != CacheStatus.PLAYING)
			    				&& (state != CacheStatus.PAUSED)
			    				) {
			    			canStream = true;
			    		}
			    	}
					if (canStream) {
						addMenuItem(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
					}
					if (isServicePlayingCurrent() && audioService.isPlaying()) {
						addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
					}
				}
				
				// Rewind is offered only when the seek bar exists and shows a position past 0.
				if (seekBar != null) {
					if (seekBar.getProgress() > 0) {
						addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
					}
				}
				
				if (audioCache.isReady(getCurrentFile())) {
					addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// Kept so onPrepareOptionsMenu and the update methods can toggle visibility without
		// searching the menu.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					// The provider records share history in this file.
					actionProvider.setShareHistoryFileName("share_history.xml");
					String message = "";
					String title = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrack);
						if (item != null) {
							String podcastTitle = item.getTitle();
							String podcastArtist = item.getArtist();
							String podcastGenre = item.getGenre();
							String podcastDate = item.getDate();
							boolean haveArtist = false;
							boolean haveGenre = false;
							boolean haveDate = false;
							if ((podcastArtist != null) && (podcastArtist.length() > 0)) {
								haveArtist = true;
							}
							if ((podcastGenre != null) && (podcastGenre.length() > 0)) {
								haveGenre = true;
							}
							if ((podcastDate != null) && (podcastDate.length() > 0)) {
								haveDate = true;
							}
							// Parentheses are added only when there is an artist, genre or date;
							// for example, an artist and a genre with no date give "Title (Artist,
							// Genre)".
							if (haveArtist || haveGenre || haveDate) {
								podcastTitle += " (";
								if (haveArtist) {
									podcastTitle += podcastArtist;
									if (haveGenre) {
										podcastTitle += ", " + podcastGenre;
									}
									if (haveDate) {
										Date pubDate = DateParser.parse(podcastDate);
										if (pubDate != null) {
											podcastTitle += ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (haveGenre) {
									podcastTitle += podcastGenre;
									if (haveDate) {
										Date pubDate = DateParser.parse(podcastDate);
										if (pubDate != null) {
											podcastTitle += ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								if (haveDate) {
									Date pubDate = DateParser.parse(podcastDate);
									if (pubDate != null) {
										podcastTitle += DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								podcastTitle += ")";
							}
							// The share text is the decorated title followed by the episode URL;
							// with no playlist the activity title is used.
							message = podcastTitle + " " + item.getUrl();
						}
					} else {
						message = title;
					}
					
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, message));
					actionProvider.setShareIntent(intent);
				}
			}
			
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Common items are appended after this screen's own items.
		UiHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if ((playlist != null) && (audioService != null)) {
				// Go-to-track appears only when the service is using this playlist, has a current
				// index, and that index differs from the shown track.
				boolean correctPlaylist = playlist.matches(audioService.getPlaylist());
				int playingTrack = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(correctPlaylist && (playingTrack != -1) && (playingTrack != currentTrack));
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
	
		if (downloadsEnabled && (audioCache != null) && (playlist != null)) {
			String file = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			// True only for a remote item that is not yet ready in the cache; download and cancel
			// additionally require the matching cache state.
			boolean canDownload = (item != null) && (item.isRemote()) && (!audioCache.isReady(file));
	
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && canDownload(file));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(file));
			}
			if (deleteItem != null) {
				deleteItem.setVisible((item != null) && item.isRemote() && audioCache.isReady(file));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
	
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	AudioCacheService curService;
    	Intent intent;
    	int menuItem = item.getItemId();
		switch (menuItem) {
		case R.id.stop:
			// STOP is sent only when the service is using this screen's playlist.
			if (isServicePlayingItem()) {
				startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
			
		case R.id.download:
	    	curService = audioCache;
	    	// Calls the bound cache service directly; when it is not bound, an intent with the
	    	// same URI asks the service to start the download.
	    	if (curService != null) {
	    		curService.startDownload(getCurrentFile(), false, false);
	    	} else {
		        intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
		        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
		        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
		        startService(intent);
	    	}
			break;
			
		case R.id.cancel_download:
	    	curService = audioCache;
	    	if (curService != null) {
	    		// Cancel has no intent fallback, so it does nothing while the cache service is
	    		// unbound.
	    		curService.cancelDownload(getCurrentFile());
	    	}
			break;
			
		case R.id.delete:
	    	curService = audioCache;
	    	if (curService != null) {
	    		curService.deleteFromCache(getCurrentFile());
	    	} else {
		        intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
		        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
		        startService(intent);
	    	}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				int track = playlist.getCurrentIndex();
				if (track != -1) {
					loadTrack(track);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();				
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
			}
			break;
			
		case R.id.rewind:
			if (isServicePlayingItem()) {
				// Seeks the service and stores 0 for the playlist's current item, which can differ
				// from the shown track. The seek bar is reset only when the service is playing the
				// shown track.
				audioService.seekTo(0);
				if (audioCache != null) {
					if (playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCache.putInt(currentItem.getUrl(), 0);
						}
					}
				}
				if ((getSeekBar() != null) && isServicePlayingCurrent()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}				
			}
			break;
			
		case R.id.preferences:
			Intent i = new Intent(this, PodcastPreferences.class);
			startActivity(i);
			break;
			
		default:
			// Returns false only when neither UiHelper nor the superclass handles the item.
			if (!(UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item))) {
				return false;
			}
		}
			
		return true;
	}
	
	/**
	 * Context-menu ids 11 to 19 are distinct, so addMenuItem can use them to detect duplicates.
	 */
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_STREAM = 14;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DELETE = 19;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_REWIND = 18;
	
	/**
	 * False when the cache service is unbound; true only for QUEUED or DOWNLOADING.
	 */
	private boolean isQueuedOrDownloading(String file) {
	    boolean queuedOrDownloading = false;
    	if (audioCache != null) {
    		CacheStatus state = audioCache.getStatus(file);
    		if ((state == CacheStatus.QUEUED) || (state == CacheStatus.DOWNLOADING)) {
    			queuedOrDownloading = true;
    		}
    	}
    	return queuedOrDownloading;
	}

	/**
	 * False when the cache service is unbound. Any state other than QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING allows a download, including PAUSED and STREAMING.
	 */
	private boolean canDownload(String file) {
	    boolean can = false;
    	if (audioCache != null) {
    		CacheStatus state = audioCache.getStatus(file);
    		if ((state != CacheStatus.QUEUED)
    				&& (state != CacheStatus.DOWNLOADING)
    				&& (state != CacheStatus.DOWNLOADED)
    				&& (state != CacheStatus.PLAYING)
    				) {
    			can = true;
    		}
    	}
    	return can;
	}

	/**
	 * Adds an entry only when its id is not already present, so the same entry never appears
	 * twice.
	 */
	private static void addMenuItem(ContextMenu menu, int menuId, int nameId) {
		if (menu.findItem(menuId) == null) {
			menu.add(0, menuId, 0, nameId);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent;
    	AudioCacheService curService;
		boolean handled = true;
		switch (item.getItemId()) {
			case CONTEXT_MENU_PLAY:
				// Play uses the preferred mode from onStart; stream always forces STREAM.
				startPlayback(playerMode);
				break;
			case CONTEXT_MENU_STREAM:
				startPlayback(PlayMode.STREAM);
				break;
			case CONTEXT_MENU_STOP:
				if (isServicePlayingItem()) {
					startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				break;
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
		    	curService = audioCache;
		    	if (curService != null) {
		    		// The third argument here differs from plain download, matching the AUTOPLAY
		    		// true sent in the intent fallback.
		    		curService.startDownload(getCurrentFile(), false, true);
		    	} else {
			        intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
			        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
			        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
			        startService(intent);
		    	}
				break;
			case CONTEXT_MENU_DOWNLOAD:
		    	curService = audioCache;
		    	if (curService != null) {
		    		curService.startDownload(getCurrentFile(), false, false);
		    	} else {
			        intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
			        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
			        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
			        startService(intent);
		    	}
				break;
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
		    	curService = audioCache;
		    	if (curService != null) {
		    		curService.cancelDownload(getCurrentFile());
		    	}
				break;
			case CONTEXT_MENU_DELETE:
		    	curService = audioCache;
		    	if (curService != null) {
		    		curService.deleteFromCache(getCurrentFile());
		    	} else {
			        intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
			        startService(intent);
		    	}
				break;
			case CONTEXT_MENU_PAUSE:
	        	// Pause requires the service to be playing the shown track, not only the same
	        	// playlist.
	        	if (isServicePlayingCurrent()) {
	        		pausePlayback();
	        	}
				break;
			case CONTEXT_MENU_REWIND:
	        	if (isServicePlayingItem()) {
	    			audioService.seekTo(0);
					if (audioCache != null) {
						if (playlist != null) {
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null) {
								audioCache.putInt(currentItem.getUrl(), 0);
							}
						}
					}
					if ((getSeekBar() != null) && isServicePlayingCurrent()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
	        	}
				break;
			default:
	        	handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Recomputes the download, cancel and delete visibility after cache or downloader events. A
	 * visibility is changed only when it differs, and the menu is invalidated only if something
	 * changed, so repeated broadcasts do not rebuild it.
	 */
	final void updateMenuItems() {
		boolean updated = false;
		if ((audioCache != null) && (playlist != null)) {
			String file = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			boolean canDownload = (item != null) && (item.isRemote()) && (!audioCache.isReady(file));
			if (downloadItem != null) {
				if (downloadItem.isVisible() != (canDownload && canDownload(file))) {
					downloadItem.setVisible((canDownload && canDownload(file)));
					updated = true;
				}
			}
			if (cancelDownloadItem != null) {
				// Unlike onPrepareOptionsMenu, this counts only DOWNLOADING, not QUEUED.
				boolean cancelVisible = (audioCache != null) && (audioCache.getStatus(file) == CacheStatus.DOWNLOADING);
				if (cancelDownloadItem.isVisible() != (canDownload && cancelVisible)) {
					cancelDownloadItem.setVisible((canDownload && cancelVisible));
					updated = true;
				}
			}
			if (deleteItem != null) {
				boolean deleteVisible = deleteItem.isVisible();
				boolean canDelete = (item != null) && item.isRemote() && audioCache.isReady(file);
				if (deleteVisible != canDelete) {
					deleteItem.setVisible(canDelete);
					updated = true;
				}
			}
		} else {
			if ((downloadItem != null) && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				updated = true;
			}
			if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				updated = true;
			}
			if ((deleteItem != null) && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				updated = true;
			}
		}
		if (updated) {
			// Invalidating makes the framework call onPrepareOptionsMenu, which recomputes the
			// same items.
			invalidateOptionsMenu();
		}
	}
	
	final void updateGotoMenu() {
		boolean oldItemVisible = false;
		boolean newItemVisible = false;
		if (gotoTrackItem != null) {
			oldItemVisible = gotoTrackItem.isVisible();
			// Visible only while the service uses this playlist and its current index differs from
			// the shown track.
			newItemVisible = (audioService != null) && (currentTrack != -1) && isServicePlayingItem() && ((playlist == null) || (playlist.getCurrentIndex() != currentTrack));
			if (oldItemVisible != newItemVisible) {
				gotoTrackItem.setVisible(newItemVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	final boolean isCurrentFile(String file) {
		if (file != null) {
			// null and "" never match, even though getCurrentFile returns "" when no track is
			// loaded.
			if ((file.length() > 0) && file.equals(getCurrentFile())) {
				return true;
			}
		}
		return false;
	}

	private boolean isServicePlayingItem() {
		// Checks for the same playlist only; isServicePlayingCurrent additionally requires the
		// same track index.
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

	private boolean isServicePlayingCurrent() {
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()) && (audioService.getTrackIndex() == currentTrack);
	}

	/**
	 * Returns "" with no playlist or no item at currentTrack.
	 */
	final String getCurrentFile() {
		String file = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				file = item.getUrl();
			}
		}
		return file;
	}

	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	void showStatus(CacheStatus downloadStatus) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY leave the status line blank; every other state shows its label.
			if ((downloadStatus == CacheStatus.STOPPED) || (downloadStatus == CacheStatus.READY)) {
				statusText.setText("");
			} else {
				statusText.setText(downloadStatus.getLabel(this));
			}
		}
	}

	final void setCurrentTime(String newTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(newTime);
		}				
	}

	private void setTotalTime(String newTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(newTime);
		}				
	}

	Runnable progressUpdater = new EpisodeProgressUpdater2(this);

	/**
	 * Starts the current track according to its kind and the cache state. Local files and
	 * resources play at once. A remote, non-live item plays when already cached, streams in STREAM
	 * mode, or otherwise starts a download with autoplay when canDownload allows it.
	 */
	void startPlayback(PlayMode playMode) {
		Intent intent;
    	if ((playlist != null) && playlist.isValidIndex(currentTrack)) {
    		if (audioService != null) {
    			// The playlist is handed over before the play intent, whose TRACK_INDEX is an
    			// index into it.
    			audioService.setPlaylist(playlist);
        		audioService.updatePlaylist();
        		audioService.setActive(true);
    		}
			
    		AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				if (item.isLocalFile() || item.isResource()) {
		        	intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
		        	intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
		        	intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
		        	// The seek-bar position in milliseconds becomes the start point and is also
		        	// stored in the cache for the file.
		        	int seekPos = getSeekProgress();
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
					if (audioCache != null) {
						audioCache.putInt(item.getUrl(), seekPos);
					}
					showStatus(CacheStatus.PLAYING);
					startServiceAndBind(intent);
				} else if (!item.isLiveStream() && item.isRemote()) {
					if (audioCache != null) {
						if (audioCache.isReady(item.getUrl())) {
				        	intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				        	intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
				        	intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				        	int seekPos = getSeekProgress();
							intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
							audioCache.putInt(item.getUrl(), seekPos);
							// If the service is already streaming this file, the label stays
							// STREAMING rather than PLAYING.
							if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
								showStatus(CacheStatus.STREAMING);
							} else {
								showStatus(CacheStatus.PLAYING);
							}
							startServiceAndBind(intent);
						} else if (playMode == PlayMode.STREAM) {
				        	intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				        	intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
				        	intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
							int seekPos = getSeekProgress();
							intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
							audioCache.putInt(item.getUrl(), seekPos);
							// The reverse case: a stream request for a file the service already
							// plays from cache shows PLAYING.
							if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isPlayingFromCache()) {
								showStatus(CacheStatus.PLAYING);
							} else {
								showStatus(CacheStatus.STREAMING);
							}
							startServiceAndBind(intent);
						} else if (canDownload(item.getUrl())) {
					        String file = item.getUrl();
					        if ((file != null) && (file.length() > 0)) {
					        	if (StorageChecker.isExternalStorageAvailable()) {
									// The current position is stored before the download starts; a
									// false return from startDownload shows an error toast.
									audioCache.putInt(item.getUrl(), getSeekProgress());
									if (!audioCache.startDownload(file, false, true)) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
					        	} else {
					        		Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();				        		
					        	}
					        }
						}
					} else {
			        	Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
	        }
		}
	}

	final void pausePlayback() {
		// PAUSED is recorded in the cache before the PAUSE intent, and only when the service plays
		// the shown track of this playlist.
		if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()) && (audioService.getTrackIndex() == currentTrack))) {
	    	if (audioCache != null) {
    			audioCache.setState(getCurrentFile(), CacheStatus.PAUSED);
	    	}
    		startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
    	}
	}

	/**
	 * Returns 0 when there is no seek bar, so playback then starts at the beginning.
	 */
	private int getSeekProgress() {
		int seekPos = 0;
		if (getSeekBar() != null) {
			seekPos = seekBar.getProgress();
		}
		return seekPos;
	}

	/**
	 * Exactly one of play and pause is visible, and the container's click listener follows the
	 * same state.
	 */
	final void updatePlayButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * A saved position of 0 or less resets the seek bar.
	 */
	final void restoreSavedPosition(String file) {
		if (audioCache != null) {
			int savedPos = audioCache.getSavedPosition(file);
			if (savedPos > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(savedPos);
					setCurrentTime(TimeFormatter.formatMillis(savedPos));
				}
			} else {
				resetProgress();
			}
		}
	}

	final void startProgressUpdates() {
		// Always looks the seek bar up again, since onStop clears the field. Nothing happens until
		// the audio service is bound.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
			boolean isProperPlaylist = false;
			if (playlist != null) {
				isProperPlaylist = playlist.matches(audioService.getPlaylist());
			}
			boolean correctTrack = isProperPlaylist && (audioService.getTrackIndex() == currentTrack);
			// Positions are read from the service only when it is prepared on this playlist and
			// track; otherwise the cache's saved position for the item is shown.
			if (audioService.isPrepared() && correctTrack) {
				// The service duration in milliseconds replaces the seconds-based maximum set in
				// loadTrack.
				seekBar.setMax(audioService.getDuration());
				int curPos = audioService.getCurrentPosition();
				if (curPos > 0) {
					seekBar.setProgress(curPos);
					setCurrentTime(TimeFormatter.formatMillis(curPos));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					// Schedules progressUpdater one second later, and only while playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}
				if ((audioCache != null) && (item != null)) {
		    		int curPos = audioCache.getSavedPosition(item.getUrl());
        			if (curPos > 0) {
        				seekBar.setProgress(curPos);
        				setCurrentTime(TimeFormatter.formatMillis(curPos));
        			} else {
            			seekBar.setProgress(0);
            			setCurrentTime("0:00");
        			}
				} else {
        			seekBar.setProgress(0);
				}
			}
			// A fresh listener is attached on each call.
			seekBar.setOnSeekBarChangeListener(new PodcastEpisodeSeekListener(this));
			updatePlayButtons((audioService.isPlaying() && correctTrack));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			// The playlist is replaced only when the manager has one, and an index of -1 leaves
			// the shown track unchanged.
			Playlist newList = Podcast3927_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				playlist = newList;
			}
			int trackId = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackId != -1) {
				loadTrack(trackId);
			}
		}
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.onActivityResumed(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (audioCache != null) {
			// The cache is saved under the same filename the cache receiver watches for; without a
			// bound service the save is requested by intent.
			audioCache.saveCache("Podcast3927_cache.dat");
		} else {
	        Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
	        cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3927_cache.dat");
	        startService(cacheIntent);
		}
		
		// After unbinding, both service fields are null, so later callbacks and receivers see an
		// unbound state.
		if (audioServiceBound) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
		}
		if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCache = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// The cached views are dropped so they are looked up again after the next onStart.
		statusText = null;
		seekBar = null;

		AdManager.onActivityStopped(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Track", currentTrack);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);

		// onStart order: playlist, then track, preference, service binds, receivers, and finally
		// progress updates.
		if (playlist == null) {
			playlist = Podcast3927_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast3927_PlaylistManager.getCurrentPlaylist();
		}
		
		if ((playlist != null)) {
			// A track already chosen is redrawn; otherwise the launching intent's TRACK_INDEX is
			// used, with -1 ignored.
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackId = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackId != -1) {
						loadTrack(trackId);
					}
				}
			}
		}

		playerMode = PodcastPreferences.getDefaultPlayMode(this);

        // The binding flag is set before bindService, so a second onStart during a pending bind
        // does not bind again.
        if (!audioServiceBound && !audioServiceBinding) {
        	audioServiceBinding = true;
        	Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
        	intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
        	bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceBinding) {
        	cacheServiceBinding = true;
        	Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
        	bindService(intent, cacheConnection, BIND_AUTO_CREATE);
        }
		
        if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        audioServiceReceiver = new Podcast3927_Episode$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
        }

        if (downloaderReceiver == null) {
	        // The cache filter registers neither LOADED nor DOWNLOADING, so those receiver
	        // branches run only if the filter changes.
	        IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
	        downloadFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
	        downloadFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
	        downloadFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
	        downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        downloaderReceiver = new Podcast3927_Episode$FileDownloaderReceiver(this);
	        if (downloaderReceiver != null) {
	        	registerReceiver(downloaderReceiver, downloadFilter);
	        }
        }

        if (cacheReceiver == null) {
        	IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
        	cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
        	cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
        	cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
        	cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
        	cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
        	cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	cacheReceiver = new Podcast3927_Episode$AudioCacheServiceReceiver(this);
        	if (cacheReceiver != null) {
        		registerReceiver(cacheReceiver, cacheFilter);
        	}
        }
		
        // Usually does nothing here because the services are only just binding; it works when
        // audioService is already set.
        startProgressUpdates();
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);

		super.onDestroy();
		// The ticker posts to the main thread until stopped, so it is stopped with the screen.
		if (progressTimer != null) {
			// progressTimer is stopped after super.onDestroy.
			progressTimer.stop();
		}
		if (backgroundImage != null) {
			// Clears both drawables so the view stops referencing its images.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// Dialog id 0 is the about dialog; other ids go to the superclass.
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

    @Override
    public void onBackPressed() {
    	// Back notifies AdManager and then finishes the activity.
    	AdManager.onActivitySaved(this);
		finish();
    }
}
