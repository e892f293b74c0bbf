/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stop, rewind,
 * stream, download or delete it. onStart binds the audio service and the audio cache service and
 * registers three broadcast receivers; onStop saves the cache file, unbinds both services and
 * unregisters the receivers, so the service fields are null outside that span. showTrack is the
 * central refresh: it fills the text views, seek bar, status line and menu items for currentTrack,
 * reading saved resume positions and cache states from the cache service. Playback requests go out
 * as intents to the audio service, and the receivers feed its state back through the static
 * helpers.
 */
package com.mivorio.dev236075.app245542;

import android.app.Dialog;
import android.content.Context;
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

public class Podcast3909_Episode extends SherlockActivity {
	/**
	 * Null until the audio service connection delivers it and again after onStop; most uses check
	 * it or go through isCurrentPlaying or isCurrentTrackActive.
	 */
	AudioService audioService;
	/**
	 * Source of per-URL cache states and saved positions; null while unbound, so callers fall back
	 * to intents or do nothing.
	 */
	AudioCacheService cacheService;
	
	/**
	 * -1 until onCreate looks it up; a negative result makes the action bar show the app name.
	 */
	int titleResId = -1;
	
	/**
	 * Playlist index of the shown episode, -1 for none; showTrack sets it only when that index has
	 * an item, and onCreate restores it from the "Track" key.
	 */
	int currentTrack = -1;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;
	
	/**
	 * When false, the context menu omits download entries and onPrepareOptionsMenu hides the three
	 * download items.
	 */
	private static boolean downloadsEnabled = true;
	
	private static ThemeHelper themeResolver = new ThemeHelper();
	
	/**
	 * Each ...Binding flag is raised before bindService so onStart does not bind twice; onStop
	 * resets both flags of a pair when it unbinds.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	boolean cacheBound;
	private boolean cacheBinding;
	boolean seeking;
	boolean cacheBoundFlag;
	
	/**
	 * Mode used by the Play action; onStart replaces it with the saved preference each time.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	Playlist playlist;
	
	// the total episode time
	private TextView totalTimeText;
	
	// the current playtime
	TextView currentTimeText;
	
	// the progress bar
	SeekBar seekBar;
	
	// text field for status messages
	private TextView statusText;
	
	// progress bar for downloads
	ProgressBar downloadProgress;
	
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	// image view whose drawables are released in onDestroy
	private ImageView backgroundFrosting;
		
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection14(this);
	
	private ServiceConnection cacheServiceConnection = new EpisodeCacheConnection12(this);
	
	private Podcast3909_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3909_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast3909_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	// handler for runnable rescheduling...
	final Handler handler = new Handler();
	
	// posted to the seek bar while audio is playing
	Runnable progressUpdater = new EpisodeProgressUpdater14(this);
	
	/**
	 * Started by startProgressTimer, stopped on pause and in onDestroy.
	 */
	private ProgressTicker2 progressTimer = new ProgressTicker2(new EpisodeBlinkTask5(this));
	
	/**
	 * updatePlayPauseButtons points the buttons area at one of these by playing state; the play
	 * and pause buttons keep the listeners set in onCreate.
	 */
	private SkipButtonListener playClickListener = new SkipButtonListener(this, (byte) 0);
	private PlayButtonListener2 pauseClickListener = new PlayButtonListener2(this, (byte) 0);
	
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Finds the view on first use; onStop drops the field, so the next call looks it up again.
	 * Callers use the field directly after a non-null result.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	static void showTrackStatic(Podcast3909_Episode episode, int track) {
		episode.showTrack(track);
	}
	
	/**
	 * Caches the download bar on first lookup. Example: 40 of 100 shows the bar at 40%, while 100
	 * of 100 hides it, as does any progress at or above total.
	 */
	static void setDownloadProgress(Podcast3909_Episode episode, final int progress, final int total) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(total);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < total ?
				View.VISIBLE : View.GONE);
		}
	}
	
	static void startAndBindAudioServiceStatic(Podcast3909_Episode episode, Intent intent) {
		episode.startAndBindAudioService(intent);
	}
	
	/**
	 * Maps a broadcast player state onto the screen the same way showTrack does for the bound
	 * service's state. Playing refreshes bar and timer and shows the cache state, falling back to
	 * PLAYING only when the cache holds NONE; Paused stops the timer; Stopped resets the bar;
	 * Preparing shows buffering for a remote item not ready in the cache. Any other state only
	 * sets the buttons.
	 */
	static void applyPlayerState(Podcast3909_Episode episode, final PlayerState state) {
		episode.updatePlayPauseButtons(state == PlayerState.Playing);
		if (state == PlayerState.Playing) {
			episode.updatePlaybackUi();
			episode.startProgressTimer();
			episode.setStatusText(episode.getStatusOrDefault(episode.getCurrentFileUrl(), CacheStatus.PLAYING));
		} else if (state == PlayerState.Paused) {
			episode.stopProgressTimer();
			episode.setStatusText(CacheStatus.PAUSED);
		} else if (state == PlayerState.Stopped) {
			episode.resetSeekBar();
			episode.startProgressTimer();
			episode.setStatusText(episode.getStatusOrDefault(episode.getCurrentFileUrl(), CacheStatus.STOPPED));
		} else if (state == PlayerState.Preparing) {
			episode.startProgressTimer();
			if (episode.playlist != null) {
				AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);
				if (currentItem != null && currentItem.isRemote() &&
					(episode.cacheService == null || !episode.cacheService.isReady(currentItem.getUrl()))) {
					episode.setStatusMessage(episode.getString(R.string.buffering));
				}
			}
		}
	}
	
	static void setStatusTextStatic(Podcast3909_Episode episode, CacheStatus state) {
		episode.setStatusText(state);
	}
	
	static void playItemStatic(Podcast3909_Episode episode, PlayMode playMode) {
		episode.playItem(playMode);
	}
	
	/**
	 * Nothing happens without a URL, cache service or playlist. With a bound audio service its
	 * position is stored with the state; without one the position is -1 and only the state is
	 * written.
	 */
	static void setCacheState(Podcast3909_Episode episode, final String fileUrl, final CacheStatus state) {
		if (fileUrl != null && episode.cacheService != null && episode.playlist != null) {
			int position;
			if (episode.audioService != null) {
				position = episode.audioService.getPosition();
			} else {
				position = -1;
			}
			if (position != -1) {
				episode.cacheService.setStateAndPosition(fileUrl, position, state);
			} else {
				episode.cacheService.setState(fileUrl, state);
			}
		}
	}
	
	/**
	 * A layout without the bar makes this a no-op.
	 */
	static void hideDownloadProgressStatic(Podcast3909_Episode episode) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}
	
	static void showPlayButton(Podcast3909_Episode episode) {
		episode.updatePlayPauseButtons(false);
	}
	
	/**
	 * Restores the resume position saved in the cache. A value of 0 or less resets the bar.
	 */
	final void updateProgressFor(String filename) {
		if (cacheService != null) {
			int position = cacheService.getInt(filename);
			// A positive position with no seek bar changes nothing; only a position of 0 or less
			// resets the bar and time.
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTimeText(TimeFormatter.formatTime(position));
			} else if (position <= 0) {
				resetSeekBar();
			}
		}
	}
	
	/**
	 * Shows the cache's raw state, so NONE shows its own label rather than a default; while
	 * unbound, the line is left unchanged.
	 */
	final void  updateStatusFor(String filename) {
		if (cacheService != null) {
			setStatusText(cacheService.getState(filename));
		}
	}
	
	/**
	 * Example: cache state DOWNLOADED is returned as is, while NONE or an unbound cache gives
	 * default_status such as PLAYING.
	 */
	final CacheStatus getStatusOrDefault(String filename, CacheStatus default_status) {
		CacheStatus status = CacheStatus.NONE;
		if (cacheService != null) {
			status = cacheService.getState(filename);
		}
		if (status == CacheStatus.NONE) {
			status = default_status;
		}
		return status;
	}
	
	/**
	 * The intent is started each time so the service receives the command; binding happens only
	 * when not yet bound, otherwise the playback UI is refreshed at once.
	 */
	private void startAndBindAudioService(final Intent intent) {		
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updatePlaybackUi();
		}
	}
	
	/**
	 * Does nothing when the playlist has no item at newtrack, leaving currentTrack as it was.
	 * Otherwise it refills title, position text, date, description and artist, then status,
	 * duration and resume position from the cache, then the menu items, and, when the audio
	 * service is bound, the buttons, timer and status from its state.
	 */
	private void showTrack(final int newtrack) {
		if (playlist != null) {
			AudioItem ci = playlist.getItem(newtrack);
			if (ci != null) {
				currentTrack = newtrack;
				
				String title = ci.getTitle();
				String description =	ci.getDescription();
				
				String date = "";
				// A parsable date is shown relative to now in minute steps with abbreviated forms;
				// one that fails to parse is shown as stored.
				if (ci.getDate() != null && ci.getDate().length() > 0) {
					Date dtm = DateParser.parse(ci.getDate());
					Date now = new Date();
					if (dtm != null) {
						date = DateUtils.getRelativeTimeSpanString(dtm.getTime(),
								now.getTime(), DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = ci.getDate();
					}
				}
				// apply to UI
				
				// update the episode title
				TextView tv = (TextView) findViewById(R.id.title_text);
				if (tv != null) {
					tv.setText(title);
				}
				
				tv = (TextView) findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// Shown one-based: currentTrack 2 in a list of 10 fills x_of_y with 3 and 10.
					String trackText = getString(R.string.x_of_y, currentTrack + 1,
							playlist.getSize());
					if (tv != null) {
						tv.setText(trackText);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				tv = (TextView) findViewById(R.id.date_text);
				if (date == null || date.length() <= 0) {
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (tv != null) {
						tv.setText(date);
						tv.setVisibility(View.VISIBLE);
					}
				}
				
				// update the list item description
				tv = (TextView) findViewById(R.id.description_text);
				if (tv != null) {
					if (description != null) {
						tv.setText(description);
					} else {
						tv.setText(getString(R.string.no_description));
					}
				}
				
				// update the artist text
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				String artists = ci.getArtist();
				// An empty artist hides heading, divider line and text together.
				if (artists.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artists);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				updateStatusFor(ci.getUrl());
				
				// The item duration is multiplied by 1000 for the bar, e.g. 90 gives a max of
				// 90000; a duration of 0 or less leaves the previous max and total text.
				if (ci.getDuration() > 0) {
					String totalTime = TimeFormatter.formatDuration(ci.getDuration());
					setTotalTimeText(totalTime);
					if (getSeekBar() != null) {
						seekBar.setMax(ci.getDuration() * 1000);
					}
				}
				
				// After the max, so the saved position is not cut to the previous max.
				updateProgressFor(ci.getUrl());
				
				updateGotoItemVisibility();
				
				updateDownloadMenuItems();

				// These branches match applyPlayerState, with the state read from the bound
				// service instead of a broadcast.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					final PlayerState state = audioService.getPlayerState();
					if (state == PlayerState.Playing) {
						updatePlaybackUi();
						startProgressTimer();
						setStatusText (getStatusOrDefault(getCurrentFileUrl(), CacheStatus.PLAYING));
					} else if (state == PlayerState.Paused) {
						stopProgressTimer();
						setStatusText(CacheStatus.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetSeekBar();
						startProgressTimer();
						setStatusText (getStatusOrDefault(getCurrentFileUrl(), CacheStatus.STOPPED));
					} else if (state == PlayerState.Preparing) {
						startProgressTimer();
						if (playlist != null) {
							AudioItem currentItem =
								playlist.getItem(currentTrack);
							if (currentItem != null) {
								if (currentItem.isRemote()) {
									if (cacheService == null ||
										! cacheService.isReady(currentItem.getUrl())) {
										setStatusMessage(
											getString(R.string.buffering));
									}
								}
							}
						}
					}
				}
				String title_text = UiHelper.getTitleText(this, titleResId);
				String analyticsTitle = "Podcast" + " (" + title_text + ")";
			}
		}
	}

	private void setTotalTimeText(final String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	/**
	 * The view is kept once found and, unlike seekBar and statusText, survives onStop;
	 * startProgressTimer waits for this field to be set.
	 */
	final void setCurrentTimeText(final String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	/**
	 * Does nothing until the audio service is bound, and always finds the seek bar view again.
	 * When the service is ready on this playlist and track, the bar takes its duration and live
	 * position, and while playing progressUpdater is posted one second later. Otherwise the bar
	 * shows the position saved in the cache for the shown item, or 0.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null) {
				boolean isCurrent = false;
				if (playlist != null) {
					isCurrent =
						playlist.isSameAs(audioService.getPlaylist()) &&
						audioService.getTrackIndex() == currentTrack;
				}
				if (audioService.isReady() && isCurrent) {
					seekBar.setMax(audioService.getDuration());

					int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.formatTime(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					if (duration > 0) {
						setTotalTimeText(TimeFormatter.formatTime(duration));
					} else {
						setTotalTimeText("0:00");
					}
					
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					AudioItem item = null;
					if (playlist != null) {
						item = playlist.getItem(currentTrack);
					}
					if (cacheService != null && item != null) {
						int offset = cacheService.getInt(item.getUrl());
						if (offset > 0) {
							seekBar.setProgress(offset);
							setCurrentTimeText(TimeFormatter.formatTime(offset));
						} else {
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
					} else {
						seekBar.setProgress(0);
					}
				}
				seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener4 (this));
				// The pause look is used only when the service plays this very track.
				updatePlayPauseButtons (audioService.isPlaying() && isCurrent);
			}
		}
	}

	/**
	 * Shows one of play and pause and points the buttons area at pauseClickListener while playing
	 * and at playClickListener otherwise; views are looked up once and cached.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById (R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Sets up layout, status color, button listeners, context menus and the action bar title, and
	 * restores the track index; the playlist is loaded in onStart.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast3909);
		
		// An invalid color string throws IllegalArgumentException, which is ignored so the layout
		// color stays.
		String colorStr = "#bebebe";

		TextView statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null) {
			try {
				statusTextView.setTextColor(ColorParser.parse(colorStr));
			} catch (IllegalArgumentException ex) {}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
			if (playButton != null) {
				playButton.setOnClickListener(playClickListener);
				registerForContextMenu(playButton);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
			if (pauseButton != null) {
				pauseButton.setOnClickListener(pauseClickListener);
				registerForContextMenu(pauseButton);
			}
		}
		
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
			if (buttonsView != null) {
				registerForContextMenu(buttonsView);
			}
		}
		
		// Looked up once under the screen's key; the field starts at -1.
		if (titleResId == -1) {
			titleResId = UiHelper.getTitleResId(this, "com.mivorio.dev236075.app245542.Podcast3909");
		}

		final ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			UiHelper.configureActionBar(actionBar, true, themeResolver.resolveDrawable(this, "button_grid"));
			if (titleResId >= 0) {
				UiHelper.setActionBarTitle(actionBar, UiHelper.getTitleText(this, titleResId));
			} else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			// The restored index is kept even without a playlist, so onStart shows that track once
			// the playlist is loaded.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null) {
				if (currentTrack != -1) {
					showTrack(currentTrack);
				}
			}
		}

		
		if (playlist != null) {
			if (currentTrack == -1) {
				final Intent intent = getIntent();
				if (intent != null) {
					final int position = intent.getIntExtra("TRACK_INDEX", -1);
					playlist = Podcast3909_PlaylistManager.getPlaylist();
					showTrack(position);
				}
			}
		}

		
		AdManager.showAd(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Loads the playlist and shows the track, reads the play mode, binds both services once and
	 * registers the three receivers, then refreshes the playback UI.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);

		// The shared playlist is fetched only when none is held yet; a restarted screen keeps its
		// list, which onNewIntent may have replaced.
		if (playlist == null) {
			playlist = Podcast3909_PlaylistManager.getPlaylist();
			playlist = Podcast3909_PlaylistManager.getPlaylist();
		}

		// A restored or earlier track wins; the intent's TRACK_INDEX is used only while
		// currentTrack is -1, and -1 there shows nothing.
		if (playlist != null) {
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				final Intent intent = getIntent();
				if (intent != null) {
					final int position = intent.getIntExtra("TRACK_INDEX", -1);
					if (position != -1) {
						showTrack(position);
					}
				}
			}
		}
		
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// BIND_AUTO_CREATE creates the service for the binding without a start command; the START
		// intent carries player type 2 like the play requests.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			final Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			final Intent startIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(startIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered once per start and set back to null in onStop,
		// so a null field marks an unregistered receiver.
		if (audioServiceReceiver == null) {
			IntentFilter filter =
				new IntentFilter ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			// A filter category does not block broadcasts without categories, since matching only
			// needs every category of the intent to be in the filter.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3909_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (downloaderReceiver == null) {
			IntentFilter filter =
				new IntentFilter ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast3909_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter =
				new IntentFilter ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast3909_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}
		// Does nothing while audioService is still null, as right after a first bind request.
		updatePlaybackUi();		
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the index is saved; the playlist itself comes from the shared manager again.
		outState.putInt("Track", currentTrack);
	}
	
	/**
	 * Adopts the new intent and the manager's playlist, keeping the old list if the manager
	 * returns null, and shows TRACK_INDEX when present.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		if (intent != null) {
			setIntent(intent);
					
			Playlist newList = Podcast3909_PlaylistManager.getPlaylist();
			if (newList != null)
				playlist = newList;
						
			int position = intent.getIntExtra("TRACK_INDEX", -1);
			if (position != -1) {
				showTrack(position);
			}
		}
	}
	
	/**
	 * Builds entries from the current file's cache and playback state. A non-remote item or a
	 * cached file gets play, pause and stop by playback state; an uncached remote file can get
	 * download, cancel, stream, pause and stop. Rewind follows when the bar is past 0 and delete
	 * when the file is ready. Without cache service or playlist only the header title is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (cacheService == null || playlist == null) {
				return;
			}
			AudioItem item = playlist.getItem(currentTrack);
			if (item == null || !item.isRemote() || cacheService.isReady(getCurrentFileUrl())) {
				if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addContextItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addContextItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addContextItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
					}
				} else {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addContextItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
					}
				}
			} else {
				if (downloadsEnabled) {
					if (isDownloadable(getCurrentFileUrl())) {
						addContextItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY,
								R.string.audio_context_menu_download_and_play);
						addContextItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
					}
				}
				if (isQueuedOrDownloading(getCurrentFileUrl())) {
					addContextItem(menu,
						CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				CacheStatus state = CacheStatus.NONE;
				boolean streamEnabled = false;
				if (cacheService != null) {
					state = cacheService.getState(getCurrentFileUrl());
					// Stream is offered unless the file is already streaming, downloading,
					// downloaded, playing or paused.
					if (state != CacheStatus.STREAMING && state != CacheStatus.DOWNLOADING &&
						state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING &&
						state != CacheStatus.PAUSED) {
						 streamEnabled = true;
					}
				}
				
				if (streamEnabled) {
					addContextItem(menu,
						CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
				}
				
				if (isCurrentTrackActive() && audioService.isPlaying()) {
					addContextItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
					addContextItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
				}
			}
			if (seekBar != null && seekBar.getProgress() > 0) {
				addContextItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
			}
			if (cacheService.isReady(getCurrentFileUrl())) {
				addContextItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}
	
	/**
	 * Context menu ids shared by addContextItem calls and onContextItemSelected.
	 */
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_STREAM = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;

	/**
	 * An id already in the menu is not added again, so no action is listed twice.
	 */
	private static void addContextItem(ContextMenu menu, int menuId, int titleId) {
		if (menu.findItem(menuId) == null) {
			menu.add(0, menuId, 0, titleId);
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {

		case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
			{
				// While unbound, the same request goes out as a DOWNLOAD intent whose AUTOPLAY
				// extra matches the last download argument; the cache receiver starts playback
				// when a finished download's broadcast carries AUTOPLAY true.
				if (cacheService != null) {
					cacheService.download(getCurrentFileUrl(), false, true);
				} else {
					final Intent intent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(),
						AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
									getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY",
									true);
					startService(intent);
				}
			}
			return true;
					
		case CONTEXT_MENU_DOWNLOAD:
			{
				if (cacheService != null) {
					cacheService.download(getCurrentFileUrl(), false, false);
				} else {
					final Intent intent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
									getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY",
									false);
					startService(intent);
				}
			}
			return true;
				
		// Cancel has no intent fallback and does nothing while the cache service is unbound.
		case CONTEXT_MENU_CANCEL_DOWNLOAD:
			{
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentFileUrl());
				}
			}
			return true;
					
		case CONTEXT_MENU_STREAM:
			playItem(PlayMode.STREAM);
			return true;
			
		case CONTEXT_MENU_PLAY:
			playItem(playMode);
			return true;
			
		case CONTEXT_MENU_PAUSE:
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			return true;
			
		// Stop is sent whenever the service holds this playlist, even if another of its tracks is
		// playing.
		case CONTEXT_MENU_STOP:
			if (isCurrentPlaying()) {
				final Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intent); 
			}
			return true;

		case CONTEXT_MENU_REWIND:
			if (isCurrentPlaying()) {
				// Zeroes the saved position of the playlist's current item, which may differ from
				// the shown track; the bar resets only when the shown track is the active one.
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem firstItem = playlist.getCurrentItem();
					if (firstItem != null) {
						cacheService.putInt(firstItem.getUrl(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			return true;
			
		case CONTEXT_MENU_DELETE:
			{
				if (cacheService != null) {
					cacheService.deleteItem(getCurrentFileUrl());
				} else {
					final Intent intent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
									getCurrentFileUrl());
					startService(intent);
				}
			}
			return true;
			
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Plays currentTrack by its kind: local files and assets directly, remote files ready in the
	 * cache from there, and uncached remote files streamed in STREAM mode or else downloaded with
	 * autoplay. Each play request sends the seek bar's position as SEEK_TO and stores it as the
	 * file's resume point. Unavailable or non-remote items do nothing, an available remote item
	 * without a cache service gets an error toast, and an invalid index or missing playlist does
	 * nothing.
	 */
	private void playItem(final PlayMode playMode)
	{
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				// The bound service is given this playlist before the PLAY intent, so its
				// TRACK_INDEX refers to this list.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setPlayWhenReady(true);
			}
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				// Local files and assets skip the cache checks and play at once from the bar's
				// position.
				if (item.isLocalFile() || item.isLocalAsset()) {
					final Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
						getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
					if (cacheService != null) {
						cacheService.putInt(item.getUrl(), seekPosition);
					}
					setStatusText(CacheStatus.PLAYING);
					startAndBindAudioService(intent);
				} else if (item.isUnavailable() || ! item.isRemote()){
					// nothing is played for this item
				} else {
					if (cacheService != null) {
						if (cacheService.isReady(item.getUrl())) {
							final Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
							intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
							cacheService.putInt(item.getUrl(), seekPosition);
							// STREAMING is shown if the service already streams this file, PLAYING
							// otherwise.
							if (audioService != null &&
								isCurrentFile(audioService.getCurrentItem().getUrl()) &&
								audioService.isStreamed()) {
								setStatusText(CacheStatus.STREAMING);
							} else {
								setStatusText(CacheStatus.PLAYING);
							}
							startAndBindAudioService(intent);
						} else {
							// STREAM mode plays an uncached remote file directly; the status reads
							// PLAYING only if the service already plays this file locally.
							if (playMode == PlayMode.STREAM) {
								final Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
										getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
								cacheService.putInt(item.getUrl(),seekPosition);
								if (audioService != null &&
									isCurrentFile(audioService.getCurrentItem().getUrl()) &&
									audioService.isLocal()) {
									setStatusText(CacheStatus.PLAYING);								
								} else {
									setStatusText(CacheStatus.STREAMING);
								}
								startAndBindAudioService(intent);
							} else {
								// The download starts only when isDownloadable allows it, the URL
								// is non-empty and storage is writable; the seek position is
								// stored first, and a refused request or unwritable storage shows
								// a toast.
								if (isDownloadable(item.getUrl())) {
									String fromUri = item.getUrl();
									if (fromUri != null && fromUri.length() > 0) {
										if (StorageChecker.isWritable()) {
											cacheService.putInt(item.getUrl(), getSeekPosition());
											
											if (!cacheService.download(fromUri, false, true)) {
												Toast.makeText(this,
													R.string.error_unable_to_start_download,
															Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(this,
												R.string.error_external_storage_not_available,
														Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					} else {
						Toast.makeText(this,
								R.string.error_unable_to_access_cache,
										Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Stops the ticker and releases the frosting view's drawables; services and receivers are
	 * released in onStop.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		stopProgressTimer();

		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);			
			backgroundFrosting = null;
		}
	}

	/**
	 * True when the service holds this playlist, whatever its track or state; isCurrentTrackActive
	 * also needs the service's track index to equal currentTrack.
	 */
	private boolean isCurrentPlaying() {
		return audioService != null && playlist != null &&
			playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null &&
			playlist.isSameAs(audioService.getPlaylist()) &&
			audioService.getTrackIndex() == currentTrack;
	}

	/**
	 * False while the cache is unbound; otherwise every state but QUEUED, DOWNLOADING, DOWNLOADED
	 * and PLAYING allows a download, e.g. NONE, CANCELLED or ERROR.
	 */
	private boolean isDownloadable(String fileUrl) {
		boolean result = false;
		if (cacheService != null) {
			CacheStatus state = cacheService.getState(fileUrl);
			if (state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING &&
				state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * True only for QUEUED or DOWNLOADING; an unbound cache gives false.
	 */
	private boolean isQueuedOrDownloading(String fileUrl) {
		boolean result = false;
		if (cacheService != null) {
			CacheStatus state = cacheService.getState(fileUrl);
			if (state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * The length check keeps an empty URL from matching the empty string getCurrentFileUrl gives
	 * when no item is shown.
	 */
	final boolean isCurrentFile(String fileUrl) {
		return fileUrl != null && fileUrl.length() > 0 &&
			fileUrl.equals(getCurrentFileUrl());
	}

	/**
	 * Empty string when there is no playlist or no item at currentTrack, e.g. while currentTrack
	 * is -1.
	 */
	final String getCurrentFileUrl() {
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUrl() : "";	
	}
	
	/**
	 * Without a seek bar the position is 0, so SEEK_TO is 0.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		AdManager.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
	}

	/**
	 * Saves the cache under the screen's file name, directly or through a SAVE_CACHE intent,
	 * before unbinding the cache service. Then both services are unbound with their flags reset so
	 * onStart binds again, the receivers are unregistered, and the status and seek bar fields are
	 * dropped so they are looked up afresh.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (cacheService != null) {
			cacheService.saveCache("Podcast3909_cache.dat");
		} else {
			final Intent intent = new Intent(
				"com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE",
								null, getApplicationContext(),
								AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME",
							"Podcast3909_cache.dat");
			startService(intent);
		}
		
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}

		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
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

		statusText = null;
		seekBar = null;
		
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Dialog id 0 builds the about dialog; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {

		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
				
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Keeps the four items whose visibility later methods toggle. With sharing on, builds a
	 * text/plain share intent from the shown item's title, details and URL wrapped in
	 * listening_to.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider sap =
					(ShareActionProvider) shareItem.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					
					String share_string = "";
					String activityTitle = getTitle().toString();
					if (playlist != null) {
						AudioItem current = playlist.getItem(currentTrack);
						if (current != null) {
							String title	= current.getTitle();
							String artist	= current.getArtist();
							String genre	= current.getGenre();
							String date		= current.getDate();

							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasGenre = genre != null && genre.length() > 0;
							boolean hasDate = date != null && date.length() > 0;
							
							// Example: artist A and genre G with no date give the title, then (A,
							// G), a space and the URL.
							if (hasArtist || hasGenre || hasDate) { 
								title += " (";
								if (hasArtist) {
									title += artist;
									if (hasGenre) {
										title += ", " + genre;
									}
									if (hasDate) {
										Date dtm = DateParser.parse(date);
										if (dtm != null) {
											title += ", " + DateUtils.formatDateTime(
													 this,
													 dtm.getTime(),
													 DateUtils.FORMAT_SHOW_DATE |
													 DateUtils.FORMAT_ABBREV_ALL);							
										}
									}
								} else if(hasGenre) {
									title += genre;
									if (hasDate) {
										Date dtm = DateParser.parse(date);
										if (dtm != null) {
											title += ", " + DateUtils.formatDateTime(
													 this,
													 dtm.getTime(),
													 DateUtils.FORMAT_SHOW_DATE |
													 DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}						
								if (hasDate) {
									Date dtm = DateParser.parse(date);
									if (dtm != null) {
										title += DateUtils.formatDateTime(
												 this,
												 dtm.getTime(),
												 DateUtils.FORMAT_SHOW_DATE |
												 DateUtils.FORMAT_ABBREV_ALL);							
									}
								}
								title += ")";
							}
							
							title += " ";
							title += current.getUrl();

							share_string = title;							
						}
					} else {
						// Only a missing playlist shares the activity title; with a playlist but
						// no current item the text stays empty.
						share_string = activityTitle;
					}
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, share_string));
					sap.setShareIntent(sendIntent);
				}
			}
		} else {
			// With sharing off the share item is removed rather than hidden.
			menu.removeItem(R.id.share);
		}
		
		UiHelper.setupMenu(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Stop, download, cancel, rewind and delete repeat the context menu actions; goto shows the
	 * playlist's current track.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.stop:
			if (isCurrentPlaying()) {
				final Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case R.id.preferences:
			this.startActivity(new Intent(this, PodcastPreferences.class));
		
			return true;	// dispose of the event
		case R.id.download:
			{
				if (cacheService != null) {
					cacheService.download(getCurrentFileUrl(), false, false);
				} else {
					final Intent intent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
									getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY",
									false);
					startService(intent);
				}
			}
			return true;
				
		case R.id.cancel_download:
			{
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentFileUrl());
				}
			}
			return true;
					
		case R.id.goto_current_track:
			if (playlist != null) {
				// Jumps to the playlist's current index; -1 means nothing is current and shows a
				// toast.
				int position = playlist.getCurrentIndex();
				if (position != -1) {
					showTrack(position);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			return true;
					
		case R.id.rewind:
			if (isCurrentPlaying()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem firstItem = playlist.getCurrentItem();
					if (firstItem != null) {
						cacheService.putInt(firstItem.getUrl(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			return true;
			
		case R.id.delete:
			{
				if (cacheService != null) {
					cacheService.deleteItem(getCurrentFileUrl());
				} else {
					final Intent intent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
									getCurrentFileUrl());
					startService(intent);
				}
			}
			return true;

		default:
			// Items not handled here go to the shared helper first, then the superclass.
			if (UiHelper.handleCommonItem(this, item)) {
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Back notifies the ad manager and finishes the screen without calling the default handler.
	 */
	@Override
	public void onBackPressed()
	{
		AdManager.onActivitySaved(this);
		finish();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			boolean gotoTrackVisible = false;
			if (playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				int position = playlist.getCurrentIndex();
				// goto appears only when the service holds this playlist and its current index is
				// another track.
				if (samePlaylist && position != -1 && position != currentTrack) {
					gotoTrackVisible = true;
				}
			}
			gotoTrackItem.setVisible(gotoTrackVisible);
		}
		
		// Download and cancel are shown only for a remote item not yet ready in the cache, delete
		// only for a remote item that is ready. Otherwise all three are hidden.
		if (downloadsEnabled && cacheService != null &&
			playlist != null) {
			String currentFileUrl = getCurrentFileUrl();
			AudioItem currentItem = playlist.getItem(currentTrack);
			boolean current_is_downloadable =
				(currentItem != null && currentItem.isRemote() &&
				!cacheService.isReady(currentFileUrl));

			if (downloadItem != null) {
				downloadItem.setVisible(current_is_downloadable && isDownloadable(currentFileUrl));
			}
			if (cancelDownloadItem != null) {
				// Here cancel shows for QUEUED as well as DOWNLOADING; updateDownloadMenuItems
				// checks DOWNLOADING only.
				cancelDownloadItem.setVisible(current_is_downloadable && isQueuedOrDownloading(currentFileUrl));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(currentItem != null && currentItem.isRemote() && cacheService.isReady(getCurrentFileUrl()));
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

	/**
	 * Free text for the status line, such as progress, errors or buffering; shares the lazily
	 * found view with setStatusText.
	 */
	final void setStatusMessage (final String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}		
	}
	
	/**
	 * STOPPED and READY clear the line; every other state shows its label.
	 */
	private void setStatusText(final CacheStatus state) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (state == CacheStatus.STOPPED || state == CacheStatus.READY) {
				statusText.setText("");	
			} else {
				statusText.setText (state.getLabel(this));
			}
		}
	}
	
	/**
	 * Applies the download, cancel and delete visibility rules and calls invalidateOptionsMenu
	 * once, only if some item changed. Example: a remote file in state ERROR that is not ready
	 * shows download and hides cancel and delete. With no cache service or playlist all three are
	 * hidden.
	 */
	final void updateDownloadMenuItems() {
		boolean invalidate = false;
		if (cacheService != null && playlist != null) {
			String currentFileUrl = getCurrentFileUrl();
			AudioItem currentItem = playlist.getItem(currentTrack);
			boolean current_is_downloadable =
				(currentItem != null && currentItem.isRemote() &&
				!cacheService.isReady(currentFileUrl));

			if (downloadItem != null) {
				boolean downloadItemVisible =
					current_is_downloadable && isDownloadable(currentFileUrl);
				if (downloadItemVisible != downloadItem.isVisible()) {
					downloadItem.setVisible(downloadItemVisible);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean cancelVisible = current_is_downloadable && cacheService != null &&
					cacheService.getState(currentFileUrl) == CacheStatus.DOWNLOADING;
				if (cancelVisible != cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(cancelVisible);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean deleteVisible = currentItem != null && currentItem.isRemote() && cacheService.isReady(getCurrentFileUrl());
				if (deleteVisible != deleteItem.isVisible()) {
					deleteItem.setVisible(deleteVisible);
					invalidate = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		if (invalidate) {
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Starts only once the current-time view has been found, which setCurrentTimeText does, and
	 * makes that view visible.
	 */
	final void startProgressTimer () {
		if (progressTimer != null && currentTimeText != null) {
			progressTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	final void stopProgressTimer () {
		if (progressTimer != null) {
			progressTimer.stop();
		}
	}
		
	/**
	 * The time text is reset even when the layout has no bar.
	 */
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Changes the item and invalidates the menu only on a change. Example: the service on this
	 * playlist at index 4 while track 2 is shown makes goto visible.
	 */
	final void updateGotoItemVisibility() {
		if (gotoTrackItem != null) {
			final boolean visible = gotoTrackItem.isVisible();
			boolean gotoTrackVisible = false;
			// visible only when another track of this playlist is the current one
			if (audioService != null && currentTrack != -1 && isCurrentPlaying()) {
				int position = -1;
				if (playlist != null) {
					position = playlist.getCurrentIndex();
				}
				if (position != currentTrack) {
					gotoTrackVisible = true;
				}
			}
			if (visible != gotoTrackVisible) {
				gotoTrackItem.setVisible(gotoTrackVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Acts only when the service plays this playlist at the shown track; the cache records PAUSED
	 * before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null &&
			playlist.isSameAs(audioService.getPlaylist()) &&
			audioService.getTrackIndex() == currentTrack) {
			
			if (cacheService != null) {
				cacheService.setState(getCurrentFileUrl(), CacheStatus.PAUSED);
			}
			final Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}
}
