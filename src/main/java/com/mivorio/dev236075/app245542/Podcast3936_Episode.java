/*
 * Activity that shows one podcast episode from the current playlist and lets the user play, pause,
 * stop, rewind, download, cancel and delete it. onStart loads the playlist, draws the track, binds
 * the audio and cache services and registers three broadcast receivers; onStop saves the cache,
 * unbinds and unregisters, so the service fields are null outside that period. showTrack is the
 * central redraw: it sets currentTrack, fills the text views, restores the stored seek position
 * and matches the buttons and status to the audio service. The receivers and connection objects
 * call back into the package-visible members here.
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
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

@SuppressWarnings("unused")
public class Podcast3936_Episode extends SherlockActivity {

	/**
	 * When false, onCreateContextMenu leaves out the two download items and onPrepareOptionsMenu
	 * hides download, cancel and delete.
	 */
	private static boolean debugEnabled = true;

	/**
	 * Shared helper used in onCreate to load the action bar icon drawable.
	 */
	private static ThemeHelper uiHelper = new ThemeHelper();

	/**
	 * -1 until onCreate looks it up; a value of 0 or more selects the action bar title from that
	 * resource.
	 */
	int iconResId = -1;

	// Controls
	private ImageView frostingImage;

	private View buttonsView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Looked up lazily by the download and cache receivers, which show, fill and hide it.
	 */
	ProgressBar downloadProgress;

	// Playlist
	Playlist playlist;

	/**
	 * Index of the shown track in playlist; -1 means none shown. Saved under the Track key in
	 * onSaveInstanceState.
	 */
	int currentTrack = -1;

	/**
	 * Only ever set by its initializer, so onCreateOptionsMenu takes the branch that removes the
	 * share item.
	 */
	private boolean shareEnabled = false;

	// Settings
	PlayMode playMode = PlayMode.STREAM;

	// Menu items
	private MenuItem gotoTrackItem;

	private MenuItem downloadItem;

	private MenuItem cancelDownloadItem;

	private MenuItem deleteItem;

	// Text fields
	private TextView statusText;

	private TextView totalTimeText;

	TextView currentTimeText;

	boolean cacheFlag;

	// Progress timer
	final Handler handler = new Handler();

	/**
	 * Started and stopped only through startProgressTimer and stopProgressTimer.
	 */
	private ProgressTicker playbackIndicator = new ProgressTicker(
			new BlinkViewRunnable(this));

	/**
	 * Cached seek bar filled by getSeekBar, resetProgress and refreshSeekBar, and cleared in
	 * onStop so a new view is looked up after a restart.
	 */
	SeekBar seekBar;

	// Button click listeners
	private ModeClickListener playClickListener = new ModeClickListener(this);

	/**
	 * Set on the buttons container while playing, and playClickListener otherwise; see
	 * showPlayButton.
	 */
	private PlayClickListener8 pauseClickListener = new PlayClickListener8(
			this);

	// AudioService bindings
	boolean serviceBound;

	/**
	 * Marks a bind request as already sent so onStart does not bind twice before the connection
	 * reports back; onStop resets it together with serviceBound.
	 */
	private boolean serviceBinding;

	/**
	 * Non-null only while bound; nearly every method checks it before use.
	 */
	AudioService audioService;

	/**
	 * Passed to every bind and unbind of the audio service.
	 */
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection17(
			this);

	// AudioCacheService bindings
	boolean cacheBound;

	/**
	 * Same already-sent flag as serviceBinding, for the cache service.
	 */
	private boolean cacheBinding;

	/**
	 * Cache service that keeps a CacheStatus and an int resume position per track URL, read and
	 * written through getState/setState and getInt/putInt.
	 */
	AudioCacheService audioCache;

	private ServiceConnection audioCacheConnection = new CacheServiceConnection11(
			this);

	// Local and Cache service receivers
	private Podcast3936_Episode$AudioServiceReceiver audioServiceReceiver;

	private Podcast3936_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	private Podcast3936_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Posted on the seek bar by refreshSeekBar while audio is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable5(this);

	/**
	 * Name the cache is saved under in onStop; the cache receiver's load branch reacts only to
	 * this name.
	 */
	private static final String DEFAULT_FILENAME = "Podcast3936_cache.dat";

	/**
	 * Delay in milliseconds before progressUpdater runs after refreshSeekBar posts it.
	 */
	private static final long PROGRESS_UPDATE_INTERVAL = 1000;

	/**
	 * Returns the cached seek bar, looking it up when the field is null; a failed lookup returns
	 * null and is retried on the next call.
	 */
	final SeekBar getSeekBar() {
		SeekBar seekBar = null;
		if (this.seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
			if (seekBar != null) {
				this.seekBar = seekBar;
			}
		} else {
			seekBar = this.seekBar;
		}

		return seekBar;
	}

	/**
	 * Prefers the cache's state for the track and falls back to defaultState when the state is
	 * NONE or no cache is bound, e.g. a DOWNLOADED track resolves to DOWNLOADED even when PLAYING
	 * is passed.
	 */
	final CacheStatus resolveStatus(String trackUri, CacheStatus defaultState) {
		CacheStatus state = CacheStatus.NONE;
		if (audioCache != null) {
			state = audioCache.getState(trackUri);
		}

		if (state == CacheStatus.NONE) {
			state = defaultState;
		}

		return state;
	}

	@Override
	public void onBackPressed() {
		// The ad manager sees the back press before the activity finishes.
		AdManager.onActivityBackPressed(this);
		finish();
	}

	/**
	 * Adds an item only if its id is not present yet, so repeated calls never duplicate an entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int textId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, textId);
		}
	}

	/**
	 * Looks up and caches the status view the same way getSeekBar does, then shows the status's
	 * label.
	 */
	void setStatusText(CacheStatus status) {
		TextView statusText = null;
		if (this.statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
			if (statusText != null) {
				this.statusText = statusText;
			}
		} else {
			statusText = this.statusText;
		}

		if (statusText != null) {
			// STOPPED and READY clear the status line instead of showing a label.
			if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY)) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Plays the shown track, choosing a path by item kind: local or remote-only items play
	 * directly, stream-only items do nothing, and downloadable items play from the cache when
	 * ready, stream when mode is STREAM, or otherwise start a download. Does nothing when the
	 * playlist is missing or currentTrack is not a valid index.
	 */
	void startPlayback(PlayMode mode) {
		// Check playlist is okay
		if ((playlist != null) && (playlist.isValidIndex(currentTrack))) {
			if (audioService != null) {
				// Only done when bound; when unbound, the PLAY intent below still starts the
				// service and startAudioService binds to it.
				audioService.setPlaylist(playlist);

				// Start the audio service
				audioService.refreshQueue();

				// Set keep playing mode
				audioService.setKeepAlive(true);
			}

			// 1) If file ready then play normally.
			// 2) If stream mode then play file. (STREAMING)
			// 3) If download mode then download with autoplay

			// Get the URL
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				// Each play path below sends the seek bar position as SEEK_TO and also stores it
				// in the cache as the item's resume position.
				if (item.isLocal() || item.isRemoteOnly()) {
					// Just play it
					Intent playIntent = new Intent(
							"com.mivorio.dev236075.app245542.audio.action.PLAY",
							null, getApplicationContext(), AudioService.class);
					playIntent
							.putExtra(
									"com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
									currentTrack);
					playIntent.putExtra(
							"com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
							2);

					int seekTo = getSeekPosition();
					playIntent.putExtra(
							"com.mivorio.dev236075.app245542.extra.SEEK_TO",
							seekTo);

					if (audioCache != null) {
						audioCache.putInt(item.getUrl(), seekTo);
					}

					setStatusText(CacheStatus.PLAYING);
					startAudioService(playIntent);
				} else if (item.isStreamOnly()) {
					// Don't do anything
				} else if (item.isDownloadable()) {
					if (audioCache != null) {
						if (audioCache.isReady(item.getUrl())) {
							// File is in cache already - just play it
							Intent playIntent = new Intent(
									"com.mivorio.dev236075.app245542.audio.action.PLAY",
									null, getApplicationContext(),
									AudioService.class);
							playIntent.putExtra(
									"com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
									currentTrack);
							playIntent
									.putExtra(
											"com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
											2);

							int seekTo = getSeekPosition();
							playIntent.putExtra(
									"com.mivorio.dev236075.app245542.extra.SEEK_TO",
									seekTo);

							audioCache.putInt(item.getUrl(), seekTo);

							// If the service is already streaming this same track, the label reads
							// STREAMING rather than PLAYING.
							if ((audioService != null)
									&& (isCurrentTrack(audioService
											.getPlayingItem().getUrl()))
									&& (audioService.isStreamingPlayback())) {
								setStatusText(CacheStatus.STREAMING);
							} else {
								setStatusText(CacheStatus.PLAYING);
							}

							startAudioService(playIntent);
						} else {
							// Check mode
							if (mode == PlayMode.STREAM) {
								Intent playIntent = new Intent(
										"com.mivorio.dev236075.app245542.audio.action.PLAY",
										null, getApplicationContext(),
										AudioService.class);
								playIntent
										.putExtra(
												"com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
												currentTrack);
								playIntent
										.putExtra(
												"com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
												2);

								int seekTo = getSeekPosition();
								playIntent.putExtra(
										"com.mivorio.dev236075.app245542.extra.SEEK_TO",
										seekTo);

								audioCache.putInt(item.getUrl(), seekTo);

								// The reverse of the cached case: the label reads PLAYING only
								// when the service already plays this track from a local file.
								if ((audioService != null)
										&& (isCurrentTrack(audioService
												.getPlayingItem().getUrl()))
										&& (audioService.isLocalPlayback())) {
									setStatusText(CacheStatus.PLAYING);
								} else {
									setStatusText(CacheStatus.STREAMING);
								}

								startAudioService(playIntent);
							} else if (isDownloadable(item.getUrl())) {
								String fromUri = item.getUrl();
								if ((fromUri != null) && (fromUri.length() > 0)) {
									// Start download
									if (StorageChecker.isAvailable()) {
										// The resume position is stored before the download is
										// requested.
										audioCache.putInt(item.getUrl(),
												getSeekPosition());
										// Same arguments as the download-and-play context item 11;
										// a false return shows a toast that the download could not
										// start.
										if (!audioCache.download(fromUri,
												false, true)) {
											Toast.makeText(
													this,
													R.string.error_unable_to_start_download,
													Toast.LENGTH_LONG)
													.show();
										}
									} else {
										Toast.makeText(
												this,
												R.string.error_external_storage_not_available,
												Toast.LENGTH_LONG).show();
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
	 * Starts the service with the intent, then binds with that same intent unless already bound;
	 * when already bound it refreshes the seek bar straight away.
	 */
	void startAudioService(Intent intent) {
		startService(intent);

		if (!serviceBound) {
			serviceBinding = true;
			this.bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			refreshSeekBar();
		}
	}

	/**
	 * pressed means playing: the pause button is shown, the play button hidden, and a click on the
	 * container pauses.
	 */
	void showPlayButton(boolean pressed) {
		// Get a reference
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
			buttonsView
					.setOnClickListener(pressed ? pauseClickListener
							: playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(pressed ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(pressed ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only when a cache is bound and the URL's state is none of QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING; with no cache it returns false.
	 */
	private boolean isDownloadable(String uri) {
		boolean result = false;
		if (audioCache != null) {
			CacheStatus state = audioCache.getState(uri);
			result = ((state != CacheStatus.QUEUED)
					&& (state != CacheStatus.DOWNLOADING)
					&& (state != CacheStatus.DOWNLOADED) && (state != CacheStatus.PLAYING));
		}
		return result;
	}

	/**
	 * True when the service's current item is in the shown playlist, whatever its track index.
	 */
	private boolean isServicePlaying() {
		return (audioService != null)
				&& (playlist != null)
				&& (playlist.contains(audioService.getCurrentItem()));
	}

	private boolean isQueuedOrDownloading(String uri) {
		boolean result = false;
		if (audioCache != null) {
			CacheStatus state = audioCache.getState(uri);
			result = ((state == CacheStatus.QUEUED) || (state == CacheStatus.DOWNLOADING));
		}
		return result;
	}

	/**
	 * Stricter than isServicePlaying: the service's track index must also equal the shown track.
	 */
	private boolean isCurrentTrackPlaying() {
		return (audioService != null) && (playlist != null)
				&& (playlist.contains(audioService.getCurrentItem()))
				&& (audioService.getCurrentTrackIndex() == currentTrack);
	}

	/**
	 * Null or empty URIs never match, so a blank URI cannot equal the empty string getCurrentUri
	 * returns when no track is shown.
	 */
	final boolean isCurrentTrack(String trackUri) {
		return ((trackUri != null) && (trackUri.length() > 0))
				&& (trackUri.equals(getCurrentUri()));
	}

	/**
	 * Same condition as isCurrentTrackPlaying; the cache records PAUSED before the PAUSE intent is
	 * sent.
	 */
	final void pausePlayback() {
		if ((audioService != null) && (playlist != null)
				&& (playlist.contains(audioService.getCurrentItem()))
				&& (audioService.getCurrentTrackIndex() == currentTrack)) {
			if (audioCache != null) {
				audioCache.setState(getCurrentUri(), CacheStatus.PAUSED);
			}

			startService(new Intent(
					"com.mivorio.dev236075.app245542.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class));
		}
	}

	/**
	 * Shows free text; unlike setStatusText it does not blank the line for STOPPED or READY.
	 */
	final void setStatusMessage(String text) {
		// Get a reference
		if (this.statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Returns 0 when there is no seek bar.
	 */
	private int getSeekPosition() {
		int seekPosition = 0;

		// Get seek bar
		SeekBar seekBar = getSeekBar();
		if (seekBar != null) {
			// Set by default to current position
			seekPosition = seekBar.getProgress();
		}

		return seekPosition;
	}

	/**
	 * Shows the cache's state for the URL; does nothing when no cache is bound.
	 */
	final void updateStatusFor(String fromUri) {
		if (audioCache != null) {
			CacheStatus state = audioCache.getState(fromUri);
			setStatusText(state);
		}
	}

	/**
	 * Returns the shown track's URL, or an empty string when there is no playlist or no item at
	 * currentTrack.
	 */
	final String getCurrentUri() {
		String trackUri = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				trackUri = item.getUrl();
			}
		}
		return trackUri;
	}

	/**
	 * Restores the last stored position. A stored value of 0 or below resets the seek bar.
	 */
	final void updateProgressFor(String uri) {
		// With no cache bound neither the seek bar nor the time text is touched.
		if (audioCache != null) {
			int progressPos = audioCache.getInt(uri);
			if (progressPos > 0) {
				SeekBar seekBar = getSeekBar();
				if (seekBar != null) {
					seekBar.setProgress(progressPos);
					setCurrentTimeText(TimeFormatter
							.formatTime(progressPos));
				}
			} else {
				resetProgress();
			}
		}
	}

	/**
	 * Redraws the screen for track; an index with no playlist item leaves everything, including
	 * currentTrack, unchanged. currentTrack is set first because getCurrentUri and the helpers
	 * below read it.
	 */
	void showTrack(int track) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(track);
			if (item != null) {
				currentTrack = track;

				String titleText = item.getTitle();
				String descriptionText = item.getDescription();

				String dateText = "";
				if ((item.getPubDate() != null)
						&& (item.getPubDate().length() > 0)) {
					// A parsable date is shown relative to now in minute steps; an unparsable one
					// is shown as its raw text.
					Date date = DateParser.parse(item.getPubDate());
					Date now = new Date();

					if (date != null) {
						dateText = DateUtils.getRelativeTimeSpanString(
								date.getTime(), now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								327680).toString();
					} else {
						dateText = item.getPubDate();
					}
				}

				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(titleText);
				}

				TextView currentTrackText = (TextView) findViewById(R.id.track_text);
				String currentTrackDisplay = "";

				// Shown one-based, e.g. index 2 in a playlist of 10 formats x_of_y with 3 and 10.
				if ((currentTrack != -1) && (playlist != null)) {
					currentTrackDisplay = getString(R.string.x_of_y,
							currentTrack + 1, playlist.size());

					if (currentTrackText != null) {
						currentTrackText.setText(currentTrackDisplay);
						currentTrackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (currentTrackText != null) {
						currentTrackText.setVisibility(View.GONE);
					}
				}

				TextView dateTextView = (TextView) findViewById(R.id.date_text);
				if ((dateText != null) && (dateText.length() > 0)) {
					if (dateTextView != null) {
						dateTextView.setText(dateText);
						dateTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateTextView != null) {
						dateTextView.setVisibility(View.GONE);
					}
				}

				TextView descriptionTextView = (TextView) findViewById(R.id.description_text);
				if (descriptionTextView != null) {
					if (descriptionText != null) {
						descriptionTextView.setText(descriptionText);
					} else {
						descriptionTextView
								.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);

				TextView artistText = (TextView) findViewById(R.id.artist_text);
				String artistStringText = item.getAuthor();
				// An empty author hides the heading, divider line and text together.
				if (artistStringText.length() > 0) {
					// Show
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistText != null) {
						artistText.setText(artistStringText);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					// Hide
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

				// The status starts from the cache state for the new URL, and the live service
				// state below may replace it.
				updateStatusFor(item.getUrl());

				// Check for duration
				if (item.getDurationSeconds() > 0) {
					setTotalTimeText(TimeFormatter.formatDuration(item
							.getDurationSeconds()));
					SeekBar seekBar = getSeekBar();
					if (seekBar != null) {
						seekBar.setMax(item.getDurationSeconds() * 1000);
					}
				}
				// The resume position is restored after the max is set, since a seek bar clamps
				// progress to its current max.
				updateProgressFor(item.getUrl());

				// The menu items stay null until the options menu is created, and both calls do
				// nothing before that.
				updateGotoMenuItem();
				updateMenuItems();

				// The buttons and status follow the service's live state with the same per-state
				// handling the audio receiver uses.
				if (audioService != null) {
					showPlayButton(audioService.isPlaying());

					PlayerState state = audioService.getState();
					if (state == PlayerState.Playing) {
						refreshSeekBar();
						startProgressTimer();
						setStatusText(resolveStatus(getCurrentUri(),
								CacheStatus.PLAYING));
					} else if (state == PlayerState.Paused) {
						stopProgressTimer();
						setStatusText(CacheStatus.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						startProgressTimer();
						setStatusText(resolveStatus(getCurrentUri(),
								CacheStatus.STOPPED));
					} else if (state == PlayerState.Preparing) {
						startProgressTimer();

						// Check if downloading
						if (playlist != null) {
							AudioItem playItem = playlist
									.getItem(currentTrack);
							if ((playItem != null)
									&& (playItem.isDownloadable())
									&& ((audioCache == null) || (!audioCache
											.isReady(playItem.getUrl())))) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}

				String extraText = "Podcast ("
						+ UiHelper.getStringFromId(this, iconResId) + ")";
			}
		}
	}

	/**
	 * The goto item shows only while the service plays something from this playlist and the
	 * playlist's current index differs from the shown track; the menu is invalidated only when
	 * visibility actually changes.
	 */
	final void updateGotoMenuItem() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();

			boolean newVisible = ((audioService != null)
					&& (currentTrack != -1)
					&& (isServicePlaying()) && ((playlist == null) || (playlist
					.getCurrentIndex() != currentTrack)));

			if (visible != newVisible) {
				gotoTrackItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String formattedDuration) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(formattedDuration);
		}
	}

	final void setCurrentTimeText(String formattedTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(formattedTime);
		}
	}

	/**
	 * Also fills the seekBar field if it was null.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTimeText("0:00");
	}

	/**
	 * Recomputes download, cancel and delete visibility from the cache state and invalidates the
	 * menu once if any of them changed; with no cache or no playlist all three are hidden.
	 */
	final void updateMenuItems() {
		boolean changed = false;

		if ((audioCache != null) && (playlist != null)) {
			String fromUri = getCurrentUri();

			AudioItem trackItem = playlist.getItem(currentTrack);
			// downloadable means a downloadable item the cache does not yet report as ready;
			// download also needs isDownloadable's state check, and cancel needs the state
			// DOWNLOADING.
			boolean downloadable = (trackItem != null)
					&& (trackItem.isDownloadable())
					&& !(audioCache.isReady(fromUri));

			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newVisible = downloadable && isDownloadable(fromUri);
				if (visible != newVisible) {
					downloadItem.setVisible(newVisible);
					changed = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean newVisible = downloadable
						&& (audioCache.getState(fromUri) == CacheStatus.DOWNLOADING);
				if (visible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					changed = true;
				}
			}

			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean newVisible = (trackItem != null)
						&& (trackItem.isDownloadable())
						&& audioCache.isReady(getCurrentUri());
				if (visible != newVisible) {
					deleteItem.setVisible(newVisible);
					changed = true;
				}
			}
		} else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					changed = true;
				}
			}

			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					changed = true;
				}
			}

			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					changed = true;
				}
			}
		}

		if (changed) {
			invalidateOptionsMenu();
		}
	}

	/**
	 * Always looks the seek bar up again. With the service bound, it shows the live position and
	 * duration when the service is prepared on the shown track, or else the stored resume
	 * position, then reattaches the seek listener and sets the buttons.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null) {
			boolean matchesPlaylist = (playlist != null)
					&& (playlist.contains(audioService.getCurrentItem()));
			boolean matchesPosition = (matchesPlaylist)
					&& (audioService.getCurrentTrackIndex() == currentTrack);
			// Live values are used only when the service is prepared on this very track; playing
			// track 3 while track 5 is shown falls to the stored-position branch.
			if (audioService.isPrepared() && matchesPosition) {
				seekBar.setMax(audioService.getDuration());
				int seekPos = audioService.getPosition();
				if (seekPos > 0) {
					seekBar.setProgress(seekPos);
					setCurrentTimeText(TimeFormatter.formatTime(seekPos));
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
					// Posted once, PROGRESS_UPDATE_INTERVAL later, and only while playing.
					seekBar.postDelayed(progressUpdater,
							PROGRESS_UPDATE_INTERVAL);
				}
			} else {
				AudioItem updateItem = null;
				if (playlist != null) {
					updateItem = playlist.getItem(currentTrack);
				}
				if ((audioCache != null) && (updateItem != null)) {
					int progressPos = audioCache.getInt(updateItem.getUrl());
					if (progressPos > 0) {

						seekBar.setProgress(progressPos);
						setCurrentTimeText(TimeFormatter
								.formatTime(progressPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					// With no cache or no item the bar goes to zero but the time text is left as
					// it was.
					seekBar.setProgress(0);
				}
			}

			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener6(this));

			// audioService is non-null here because of the outer check.
			showPlayButton(((audioService.isPlaying()) && (matchesPosition)));
		}
	}

	final void stopProgressTimer() {
		if (this.playbackIndicator != null) {
			this.playbackIndicator.stop();
		}
	}

	final void startProgressTimer() {
		// Needs currentTimeText to be looked up already, which only setCurrentTimeText does; until
		// then the timer does not start.
		if ((this.playbackIndicator != null) && (currentTimeText != null)) {
			// Start it
			this.playbackIndicator.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	// #region Activity lifecycle

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		// Ids 11 to 19 are the ones onCreateContextMenu adds through addMenuItem.
		switch (item.getItemId()) {
		case 11: {
			// Download and play: with the cache bound the call is direct, otherwise the cache
			// service is started with a DOWNLOAD intent carrying the same URI and autoplay flag.
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, true);
			} else {
				// Start service
				Intent downloadIntent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra(
						"com.mivorio.dev236075.app245542.extra.FROM_URI",
						getCurrentUri());
				downloadIntent.putExtra(
						"com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}
			break;
		}
		// Download without autoplay, otherwise the same as 11.
		case 12: {
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				// Start service
				Intent downloadIntent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra(
						"com.mivorio.dev236075.app245542.extra.FROM_URI",
						getCurrentUri());
				downloadIntent.putExtra(
						"com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		}
		case 13:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
			break;
		case 14:
			// 14 always streams; 15 uses the preferred mode read in onStart.
			startPlayback(PlayMode.STREAM);
			break;
		case 15:
			startPlayback(playMode);
			break;
		case 16:
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			break;
		case 17:
			if (isServicePlaying()) {
				startService(new Intent(
						"com.mivorio.dev236075.app245542.audio.action.STOP",
						null, getApplicationContext(), AudioService.class));
			}
			break;
		case 18:
			// The stored position reset here is for the playlist's current item, not for
			// currentTrack.
			if (isServicePlaying()) {
				audioService.seekTo(0);
				if ((audioCache != null) && (playlist != null)) {
					AudioItem firstItem = playlist.getCurrentItem();
					if (firstItem != null) {
						audioCache.putInt(firstItem.getUrl(), 0);
					}
				}

				// The seek bar is zeroed only when the shown track is the one being played.
				if ((getSeekBar() != null) && (isCurrentTrackPlaying())) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		// Delete goes to the bound service directly, or else through a DELETE intent; the cache
		// receiver's DELETED branch then updates the screen.
		case 19: {
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentUri());
			} else {
				// Start service
				Intent deleteIntent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
						null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra(
						"com.mivorio.dev236075.app245542.extra.FROM_URI",
						getCurrentUri());
				startService(deleteIntent);
			}
			break;
		}
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast3936);

		// Initialize status text color
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// A color parse failure keeps the layout's color instead of failing onCreate.
				statusText.setTextColor(ColorParser
						.parse("#bebebe"));
			} catch (IllegalArgumentException iae) {
				// Keep the default color
			}
		}

		// Set control references
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Both buttons and their container open the same context menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Config
		if (iconResId == -1) {
			// The resource is resolved by name, and the result selects the action bar title below.
			iconResId = UiHelper.getResourceId(Podcast3936_Episode.this,
					"com.mivorio.dev236075.app245542.Podcast3936");
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			UiHelper.setActionBarIcon(ab, true,
					uiHelper.getDrawable(Podcast3936_Episode.this, "button_grid"));

			if (iconResId >= 0) {
				// Set title from the config
				UiHelper.setActionBarTitle(ab, UiHelper.getStringFromId(this,
						iconResId));
			} else {
				// Set title from the application name
				UiHelper.setActionBarTitle(ab, getString(R.string.app_name));
			}
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		// Check for state to restore from
		if (savedInstanceState != null) {

			currentTrack = savedInstanceState.getInt("Track");
			// The restored index is kept even when nothing can be drawn yet; onStart calls
			// showTrack with it once the playlist is loaded.
			if ((playlist != null) && (currentTrack != -1)) {
				showTrack(currentTrack);
			}
		}

		if (playlist != null && currentTrack == -1) {
			// Get intent
			Intent intent = getIntent();
			if (intent != null) {
				// Figure out what to display for this intent
				int trackNum = intent.getIntExtra("TRACK_INDEX", -1);

				playlist = Podcast3936_PlaylistManager.getCurrentPlaylist();

				showTrack(trackNum);
			}
		}

		AdManager.onActivityCreated(this);

		// The hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Without both a cache and a playlist the menu has only its header.
			if ((audioCache != null) && (playlist != null)) {
				AudioItem trackItem = playlist.getItem(currentTrack);

				boolean downloadable = (trackItem != null)
						&& (trackItem.isDownloadable())
						&& !(audioCache.isReady(getCurrentUri()));

				// Items that still need downloading get download, cancel and stream choices; items
				// already local or not downloadable get play instead.
				if (downloadable) {

					if (debugEnabled && (isDownloadable(getCurrentUri()))) {
						addMenuItem(menu, 11,
								R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13,
								R.string.audio_context_menu_cancel_download);
					}

					String fromUri = getCurrentUri();

					boolean isStreamable = false;
					if (audioCache != null) {
						CacheStatus state = audioCache.getState(fromUri);

						// Stream is offered only when the track is not already streaming,
						// downloading, downloaded, playing or paused.
						isStreamable = ((state != CacheStatus.STREAMING)
								&& (state != CacheStatus.DOWNLOADING)
								&& (state != CacheStatus.DOWNLOADED)
								&& (state != CacheStatus.PLAYING) && (state != CacheStatus.PAUSED));
					}

					if (isStreamable) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					// Check playing state
					if (isCurrentTrackPlaying() && (audioService.isPlaying())) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					// Check paused state
					if (isCurrentTrackPlaying()
							&& ((audioService.isPlaying()) || (audioService
									.isPaused()))) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}

				} else {

					if (audioService != null) {
						if (!((isCurrentTrackPlaying()) && (audioService
								.isPlaying()))) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}

						// Check playing state
						if (isCurrentTrackPlaying() && (audioService.isPlaying())) {
							addMenuItem(menu, 16,
									R.string.audio_context_menu_pause);
						}

						// Check paused state
						if (isCurrentTrackPlaying()
								&& ((audioService.isPlaying()) || (audioService
										.isPaused()))) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					} else {
						// isCurrentTrackPlaying is false when audioService is null, so the &&
						// stops before audioService.isPlaying is called and play is added.
						if (!((isCurrentTrackPlaying()) && (audioService
								.isPlaying()))) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}

				// Rewind appears only after the seek bar has moved past 0; this reads the cached
				// field, which can still be null here.
				if ((seekBar != null) && (seekBar.getProgress() > 0)) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				// Delete is offered whenever the file is ready in the cache, in either branch
				// above.
				if (audioCache.isReady(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;

		switch (id) {
		case 0:
			// Dialog id 0 builds the about dialog.
			result = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Hook up menu items
		gotoTrackItem = menu.findItem(R.id.goto_current_track);

		// These references let updateMenuItems and updateGotoMenuItem toggle the items later; they
		// stay null until this method runs.
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			com.actionbarsherlock.view.MenuItem sharedItem = menu
					.findItem(R.id.share);
			if (sharedItem != null) {
				ShareActionProvider share = (ShareActionProvider) sharedItem
						.getActionProvider();

				if (share != null) {
					share.setShareHistoryFileName("share_history.xml");

					String shareText = "";
					String titleText = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrack);
						if (item != null) {
							shareText = item.getTitle();

							boolean hasAuthor = ((item.getAuthor() != null) && (item
									.getAuthor().length() > 0));
							boolean hasGenre = ((item.getGenre() != null) && (item
									.getGenre().length() > 0));
							boolean hasDate = ((item.getPubDate() != null) && (item
									.getPubDate().length() > 0));

							// The bracketed part joins author, genre and a parsable date with
							// commas and skips missing ones, e.g. author and date only give Title
							// (Author, date) url.
							if (hasAuthor || hasGenre || hasDate) {
								shareText += " (";
								if (hasAuthor) {
									shareText += item.getAuthor();
									if (hasGenre) {
										shareText += ", " + item.getGenre();
									}
									if (hasDate) {
										Date pubDate = DateParser
												.parse(item.getPubDate());
										if (pubDate != null) {
											shareText += ", "
													+ DateUtils.formatDateTime(
															this,
															pubDate.getTime(),
															524304);
										}
									}
								} else if (hasGenre) {
									shareText += item.getGenre();
									if (hasDate) {
										Date pubDate = DateParser
												.parse(item.getPubDate());
										if (pubDate != null) {
											shareText += ", "
													+ DateUtils.formatDateTime(
															this,
															pubDate.getTime(),
															524304);
										}
									}
								} else if (hasDate) {
									Date pubDate = DateParser.parse(item
											.getPubDate());
									if (pubDate != null) {
										shareText += DateUtils.formatDateTime(
												this, pubDate.getTime(), 524304);
									}
								}

								shareText += ")";
							}

							shareText += " ";

							shareText += item.getUrl();
						}
					} else {
						shareText = titleText;
					}

					// The share intent is plain text wrapped in the listening_to string.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.listening_to, shareText));
					share.setShareIntent(intent);
				}
			}
		} else {
			// With sharing off, the share item is removed from the inflated menu.
			menu.removeItem(R.id.share);
		}

		UiHelper.applyMenuStyle(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// Stops the ticker after the superclass teardown, then drops the image view's drawables
		// and reference.
		stopProgressTimer();
		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// The new intent replaces the old one, so later getIntent calls see it; the playlist
			// is replaced only when the manager returns one.
			setIntent(intent);

			Playlist refreshedPlaylist = Podcast3936_PlaylistManager
					.getCurrentPlaylist();
			if (refreshedPlaylist != null) {
				playlist = refreshedPlaylist;
			}
		}

		if (intent != null) {
			// Figure out what to display for this intent
			int trackNum = intent.getIntExtra("TRACK_INDEX", -1);

			// Without a TRACK_INDEX extra the shown track stays as it is.
			if (trackNum != -1) {
				showTrack(trackNum);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.preferences:
			// Show the preferences
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		case R.id.stop:
			if (isServicePlaying()) {
				startService(new Intent(
						"com.mivorio.dev236075.app245542.audio.action.STOP",
						null, getApplicationContext(), AudioService.class));
			}
			break;
		case R.id.download:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				// Start service
				Intent downloadIntent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra(
						"com.mivorio.dev236075.app245542.extra.FROM_URI",
						getCurrentUri());
				downloadIntent.putExtra(
						"com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case R.id.cancel_download:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
			break;
		// Moves the display to the track the playlist reports as current, with a toast when there
		// is none or no playlist.
		case R.id.goto_current_track:
			if (playlist != null) {
				int playingTrack = playlist.getCurrentIndex();
				if (playingTrack != -1) {
					showTrack(playingTrack);
				} else {
					// Warn no track playing
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Warn no playlist
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			if (isServicePlaying()) {
				// Same handling as context item 18, including which item's stored position is
				// reset.
				audioService.seekTo(0);
				if ((audioCache != null) && (playlist != null)) {
					// Note: the playlist's current item
					AudioItem firstItem = playlist.getCurrentItem();
					if (firstItem != null) {
						audioCache.putInt(firstItem.getUrl(), 0);
					}
				}

				if ((getSeekBar() != null) && (isCurrentTrackPlaying())) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case R.id.delete:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentUri());
			} else {
				// Start service
				Intent deleteIntent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
						null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra(
						"com.mivorio.dev236075.app245542.extra.FROM_URI",
						getCurrentUri());
				startService(deleteIntent);
			}
			break;
		default:
			if (UiHelper.handleMenuItem(this, item)) {
				result = true;
			} else {
				result = super.onOptionsItemSelected(item);
			}
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			// Enable or disable the goto button
			if ((playlist != null) && (audioService != null)) {
				// Goto is shown only when the service's item is in this playlist and the
				// playlist's current index is set and differs from the shown track.
				boolean matching = ((playlist
						.contains(audioService.getCurrentItem()))
						&& (playlist.getCurrentIndex() != -1) && (playlist
						.getCurrentIndex() != currentTrack));
				gotoTrackItem.setVisible(matching);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		// Unlike updateMenuItems, visibility is set every time the menu is prepared, and cancel
		// here covers QUEUED as well as DOWNLOADING.
		if (debugEnabled && (audioCache != null) && (playlist != null)) {
			String fromUri = getCurrentUri();

			AudioItem trackItem = playlist.getItem(currentTrack);
			boolean downloadable = (trackItem != null)
					&& (trackItem.isDownloadable())
					&& !(audioCache.isReady(fromUri));

			if (downloadItem != null) {
				boolean visible = downloadable && isDownloadable(fromUri);
				downloadItem.setVisible(visible);
			}

			if (cancelDownloadItem != null) {
				boolean visible = downloadable && isQueuedOrDownloading(fromUri);
				cancelDownloadItem.setVisible(visible);
			}

			if (deleteItem != null) {
				boolean visible = (trackItem != null)
						&& (trackItem.isDownloadable())
						&& (audioCache.isReady(getCurrentUri()));
				deleteItem.setVisible(visible);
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved index lets onCreate restore the shown track after recreation.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		// The playlist is fetched only when missing, so one set by onNewIntent is kept.
		if (playlist == null) {
			playlist = Podcast3936_PlaylistManager
					.getCurrentPlaylist();
			playlist = Podcast3936_PlaylistManager
					.getCurrentPlaylist();

			Playlist currentPlaylist = playlist;
		}

		if (playlist != null) {
			// Configure the UI
			if (currentTrack != -1) {
				// A track already shown, e.g. restored from saved state, wins over the launching
				// intent's TRACK_INDEX.
				showTrack(currentTrack);
			} else {
				// Get intent
				Intent intent = getIntent();
				if (intent != null) {
					// Figure out what to display for this intent
					int trackNum = intent.getIntExtra("TRACK_INDEX", -1);

					if (trackNum != -1) {
						showTrack(trackNum);
					}
				}
			}
		}

		// The preferred play mode is read again on each start, so changes made in the preferences
		// screen apply when this screen starts again.
		playMode = PodcastPreferences
				.getDefaultPlayMode(this);

		// A bind is requested at most once per start; serviceBinding blocks a second request until
		// onStop resets it.
		if (!serviceBound) {
			if (!serviceBinding) {
				serviceBinding = true;

				// Binds with a START intent carrying player type 2, the same type the PLAY intents
				// send and the audio receiver checks.
				Intent intent = new Intent(
						"com.mivorio.dev236075.app245542.audio.action.START",
						null, getApplicationContext(), AudioService.class);
				intent.putExtra(
						"com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				this.bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}

		if (!cacheBound) {
			if (!cacheBinding) {
				cacheBinding = true;
				this.bindService(
						new Intent(
								"com.mivorio.dev236075.app245542.AudioCache.action.START",
								null, getApplicationContext(),
								AudioCacheService.class),
						audioCacheConnection, Context.BIND_AUTO_CREATE);
			}
		}

		// Receivers are registered on start and unregistered and nulled in onStop, so the null
		// checks keep each one from being registered twice.
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioServiceReceiver = new Podcast3936_Episode$AudioServiceReceiver(
					this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if (this.fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.fileDownloaderReceiver = new Podcast3936_Episode$FileDownloaderReceiver(
					this);
			if (this.fileDownloaderReceiver != null) {
				this.registerReceiver(this.fileDownloaderReceiver, filter);
			}
		}

		if (this.audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheServiceReceiver = new Podcast3936_Episode$AudioCacheServiceReceiver(
					this);
			if (this.audioCacheServiceReceiver != null) {
				this.registerReceiver(this.audioCacheServiceReceiver, filter);
			}
		}

		// The services may not be bound yet at this point, in which case refreshSeekBar only looks
		// the view up again.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved under DEFAULT_FILENAME before unbinding; with no bound cache a
		// SAVE_CACHE intent asks the service to do it.
		if (audioCache != null) {
			audioCache.saveCache(DEFAULT_FILENAME);
		} else {
			Intent intent = new Intent(
					"com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE",
					null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME",
					DEFAULT_FILENAME);
			startService(intent);
		}

		// The flags and reference are reset together so the next onStart binds again.
		if (serviceBound) {
			// Unbind from the service
			unbindService(audioServiceConnection);

			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}

		if (cacheBound) {
			// Unbind from the service
			unbindService(audioCacheConnection);

			cacheBound = false;
			cacheBinding = false;
			audioCache = null;
		}

		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.fileDownloaderReceiver != null) {
			unregisterReceiver(this.fileDownloaderReceiver);
			this.fileDownloaderReceiver = null;
		}

		if (this.audioCacheServiceReceiver != null) {
			unregisterReceiver(this.audioCacheServiceReceiver);
			this.audioCacheServiceReceiver = null;
		}

		// View references are dropped, and the lazy getters look them up again after a restart.
		statusText = null;
		seekBar = null;

		AdManager.onActivityStopped(this);
	}

	// #endregion Activity lifecycle
}
