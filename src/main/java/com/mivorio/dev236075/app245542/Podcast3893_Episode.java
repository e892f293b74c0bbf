/*
 * Shows one podcast episode from the shared playlist and controls its playback and offline
 * caching. onStart fetches the playlist, shows the track, binds to the audio and cache services
 * and registers three receivers. Those receivers call back into the package-private methods here,
 * such as setStatus, updateMenuItems, showTrack and syncPlayback, as broadcasts arrive; onStop
 * saves the cache, unbinds and unregisters them. currentTrack, playlist, audioService and
 * cacheService are state shared by most methods, and either service reference may be null. Methods
 * therefore test for null and either skip the work or send an equivalent service intent. Views are
 * looked up on first use and kept in fields.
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

public class Podcast3893_Episode extends SherlockActivity {
	/**
	 * Gates the download entries of the context menu; onPrepareOptionsMenu hides all three cache
	 * items when it is false.
	 */
	private static boolean downloadsEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Name under which onStop saves the cache state; the cache receiver also compares LOADED
	 * broadcasts with it.
	 */
	static final String cacheFilename = "Podcast3893_cache.dat";

	// activity lifecycle: saved instance state
	private static final String BUNDLE_TRACK_NUMBER = "Track";

	int themeId = -1;
	/**
	 * Index of the shown track in playlist, or -1 while none is shown. showTrack sets it only
	 * after finding an item, and onSaveInstanceState stores it.
	 */
	int currentTrack = -1;
	private boolean showShare = false; 
	/**
	 * Mode used by the MI_PLAY context item; onStart reloads it from the preferences each time.
	 */
	PlayMode playMode = PlayMode.STREAM;
	final Handler handler = new Handler();

	Playlist playlist;

	// service binding
	AudioService audioService;
	AudioCacheService cacheService;
	private ServiceConnection audioConnection = new EpisodeServiceConnection9(this);
	private ServiceConnection cacheConnection = new EpisodeCacheConnection6(this);
	private Podcast3893_Episode$AudioServiceReceiver audioReceiver;
	private Podcast3893_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast3893_Episode$AudioCacheServiceReceiver cacheReceiver;
	boolean audioBound;
	/**
	 * Set while a bindService call is outstanding, so onStart does not bind a second time. onStop
	 * clears it together with the bound flag.
	 */
	private boolean audioBindPending;
	boolean cacheBound;
	private boolean cacheBindPending;
	private ImageView frostingImage;
	private View buttonsView;
	private ImageButton playButton, pauseButton;
	private PlayClickListener10 pauseClickListener = 
		new PlayClickListener10(this, (byte) 0);
	private ActionClickListener5 playClickListener =
		new ActionClickListener5(this, (byte) 0);
	boolean cacheFlag;

	// context menu item enumerations
	private static final int MI_DOWNLOAD_AND_PLAY = 11;
	/**
	 * The MI ids identify context-menu entries. addMenuItem uses them to avoid duplicates, and
	 * onContextItemSelected switches on them.
	 */
	private static final int MI_DOWNLOAD = 12;
	private static final int MI_CANCEL_DOWNLOAD = 13;
	private static final int MI_STREAM = 14;
	private static final int MI_PLAY = 15;
	private static final int MI_PAUSE = 16;
	private static final int MI_STOP = 17;
	private static final int MI_REWIND = 18;
	private static final int MI_DELETE = 19;

	// options menu items
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem, cancelDownloadItem, deleteItem;

	// progress-related members
	ProgressBar downloadProgress;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	/**
	 * Started and stopped with the player state. startProgressTimer runs it only after the
	 * current-time view has been found.
	 */
	private ProgressTicker progressTimer =
		new ProgressTicker(new EpisodeBlinker(this));
	/**
	 * syncPlayback posts this on the seek bar one second later when the shown track is playing.
	 */
	Runnable progressUpdater = new EpisodeProgressUpdater8(this);

	/**
	 * Returns the cached seek bar, finding it on first use. The result is null when the layout has
	 * none, so callers test it before touching seekBar directly.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * Returns the cache service's state for uri, unless that state is NONE or the cache service is
	 * unbound; then defaultStatus is returned. For example, a track with no cache entry that is
	 * playing shows PLAYING, while a DOWNLOADED track keeps DOWNLOADED.
	 */
	final CacheStatus statusOrDefault(String uri, CacheStatus defaultStatus) {
		CacheStatus state = (cacheService != null) ?
				cacheService.getState(uri) : CacheStatus.NONE;
				return (state != CacheStatus.NONE) ? state : defaultStatus;
	}

	/**
	 * Fills the screen from the playlist item at track: title, position, date, description and
	 * artist, then status, duration, saved position, menus and controls. Nothing changes if the
	 * playlist is null or returns no item at that index. currentTrack is updated only when an item
	 * is found, so an index with no item leaves the previous track on screen.
	 */
	final void showTrack(int track) {
		String title = null, description = null;
		String createdDate = null;
		String artist = null;

		if (playlist != null) {
			AudioItem item = playlist.getItem(track);

			if (item != null) {
				currentTrack = track;
				title = item.getTitle();
				description = item.getDescription();
				createdDate = item.getDate();
				artist = item.getArtist();

				String relativeDate = "";
				// When DateParser cannot read the date, the raw string is shown instead of a
				// relative span. A null or empty date hides the date view.
				if (createdDate != null && createdDate.length() > 0) {
					Date d = DateParser.parse(createdDate);
					Date now = new Date();

					if (d != null) {
						// show the relative date: today, yesterday, 2 days
						// ago, and so on.
						relativeDate = DateUtils.getRelativeTimeSpanString(
								d.getTime(),
								now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE |
								DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						relativeDate = item.getDate();
					}

					createdDate = relativeDate;
				}

				TextView tv = (TextView)findViewById(R.id.title_text);

				if (tv != null) {
					tv.setText(title);
				}

				tv = (TextView)findViewById(R.id.track_text);

				// The position is shown one-based: track 0 of a five-item playlist passes 1 and 5
				// to the x_of_y string.
				if (currentTrack != -1 && playlist != null) {
					String trackText = getString(R.string.x_of_y,
							currentTrack + 1, playlist.size());

					if (tv != null) {
						tv.setText(trackText);
						tv.setVisibility(View.VISIBLE);
					}
				} else if (tv != null) {
					tv.setVisibility(View.GONE);
				}

				tv = (TextView)findViewById(R.id.date_text);

				if (createdDate != null && createdDate.length() > 0) {
					if (tv != null) {
						tv.setText(createdDate);
						tv.setVisibility(View.VISIBLE);
					}
				} else if (tv != null) {
					tv.setVisibility(View.GONE);
				}

				tv = (TextView)findViewById(R.id.description_text);

				if (tv != null) {
					if (description != null) {
						tv.setText(description);
					} else {
						tv.setText(getString(R.string.no_description));
					}
				}

				TextView headingText = (TextView)findViewById(R.id.artist_heading);
				View headingLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);

				// The artist heading, divider and text are shown or hidden together. They are
				// hidden when the artist is null or empty.
				if (artist != null && artist.length() > 0) {
					if (headingText != null) {
						headingText.setVisibility(View.VISIBLE);
					}
					if (headingLine != null) {
						headingLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingText != null) {
						headingText.setVisibility(View.GONE);
					}
					if (headingLine != null) {
						headingLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				updateStatusFor(item.getUri());

				// The seek bar's max is the duration times 1000, while the total-time text formats
				// the same value with formatSeconds. For a duration of 90, the max becomes 90000.
				// A duration of 0 or less leaves both unchanged.
				if (item.getDuration() > 0) {
					setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));

					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				updateProgressFor(item.getUri());

				updateGotoItem();
				updateMenuItems();

				// The rest picks the controls and status from the audio service's player state,
				// using the same mapping as the audio receiver's setControlsFor. It is skipped
				// while the audio service is unbound.
				if (audioService != null) {
					setControlsVisible(audioService.isPlaying());

					PlayerState state = audioService.getState();

					if (state == PlayerState.Playing) {
						syncPlayback();
						startProgressTimer();
						setStatus(statusOrDefault(getCurrentFile(), CacheStatus.PLAYING));
					} else if (state == PlayerState.Paused) {
						stopProgressTimer();
						setStatus(CacheStatus.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						startProgressTimer();
						setStatus(statusOrDefault(getCurrentFile(), CacheStatus.STOPPED));
					} else if (state == PlayerState.Preparing) {
						startProgressTimer();

						if (playlist != null) {
							AudioItem activeItem = playlist.getItem(currentTrack);

							if ((activeItem != null) && activeItem.isRemote() &&
									((cacheService == null) || !cacheService.isReady(activeItem.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}

				String theme = UiHelper.getThemeName(this, themeId);

				String s = "Podcast (" + theme + ")";
			}
		}
	}

	/**
	 * Starts the audio service with intent. If the service is not yet bound, it binds with the
	 * same intent and marks the bind pending. If already bound, it only resyncs the seek bar and
	 * controls with the service.
	 */
	void startAndBind(Intent intent) {
		startService(intent);

		if (!audioBound) {
			audioBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			syncPlayback();
		}
	}

	/**
	 * Adds the item only if the menu lacks that id, so repeated calls while building one menu do
	 * not duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int resourceId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, resourceId);
		}
	}

	/**
	 * Chooses how to play the shown track. Local or bundled items are played directly. A remote,
	 * non-live item plays from the cache if it is ready there, streams in STREAM mode, and
	 * otherwise is queued for download. Each play path sends PLAY with the track index, player
	 * type 2 and the seek bar position, stores that position in the cache service, sets the status
	 * and calls startAndBind. Live items fall through without action, and so does an invalid
	 * currentTrack.
	 */
	void startPlayback(PlayMode mode) {
		if ((playlist != null) && playlist.isValidIndex(currentTrack)) {
			// A bound service is given this playlist before the PLAY intent goes out. When the
			// service is unbound, only the intent is sent.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoAdvance(true);
			}

			AudioItem item = playlist.getItem(currentTrack);

			if (item != null) {
				if (item.isLocal() || item.isBundled()) {
					Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
					if (cacheService != null) {
						cacheService.putInt(item.getUri(), seekTo);
					}
					setStatus(CacheStatus.PLAYING);
					startAndBind(intent);
				} else if (!item.isLive() && item.isRemote()) {
					if (cacheService != null) {
						if (cacheService.isReady(item.getUri())) {
							// play local
							Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
							intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

							int seekTo = getSeekPosition();
							intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
							cacheService.putInt(item.getUri(), seekTo);

							// PLAYING is shown unless the service is already streaming this same
							// file; in that case STREAMING is shown.
							if ((audioService == null) ||
									!isCurrentFile(audioService.getCurrentItem().getUri()) ||
									!audioService.isStreaming()) {
								setStatus(CacheStatus.PLAYING);
							} else {
								setStatus(CacheStatus.STREAMING);
							}

							startAndBind(intent);
						} else {
							if (mode == PlayMode.STREAM) {
								// stream
								Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
										getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

								int seekTo = getSeekPosition();
								intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
								cacheService.putInt(item.getUri(), seekTo);

								// Mirrors the cached case: STREAMING is shown unless the service
								// is already playing a local copy of this file.
								if ((audioService == null) ||
										!isCurrentFile(audioService.getCurrentItem().getUri()) ||
										!audioService.isPlayingLocalFile()) {
									setStatus(CacheStatus.STREAMING);
								} else {
									setStatus(CacheStatus.PLAYING);
								}

								startAndBind(intent);
							} else {
								// cache and play
								if (canDownload(item.getUri())) {
									// This branch is reached only when canDownload allows a new
									// download; a track already queued, downloading, downloaded or
									// playing is left alone.
									String uri = item.getUri();

									if ((uri != null) && (uri.length() > 0)) {
										// Playback is not started here. The cache receiver starts
										// it when a DOWNLOADED or ALREADY_IN_CACHE broadcast for
										// this file carries the AUTOPLAY extra.
										if (StorageChecker.isAvailable()) {
											cacheService.putInt(item.getUri(), getSeekPosition());

											// A false result from download means the request did
											// not start, and the user gets a toast.
											if (!cacheService.download(uri, false, true)) {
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
						Toast.makeText(this, R.string.error_unable_to_access_cache,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * true means playback is active: the pause button shows, the play button hides, and a tap on
	 * the buttons area goes to pauseClickListener. false reverses all three. Each view is found
	 * once and kept.
	 */
	final void setControlsVisible(boolean visible) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			buttonsView.setOnClickListener(
					visible ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(
					visible ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(
					visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns false while the cache service is unbound. Otherwise it is true for every state
	 * except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so NONE, ERROR or CANCELLED allow a new
	 * download.
	 */
	private boolean canDownload(String uri) {
		boolean canDownload = false;

		if (cacheService != null) {
			CacheStatus state = cacheService.getState(uri);

			canDownload = (state != CacheStatus.QUEUED) &&
			(state != CacheStatus.DOWNLOADING) &&
			(state != CacheStatus.DOWNLOADED) &&
			(state != CacheStatus.PLAYING);
		}

		return canDownload;
	}

	/**
	 * Checks only that the bound audio service holds a playlist matching this one, without
	 * comparing track indexes; isCurrentPlaying adds that check.
	 */
	private boolean isCurrentTrackPlaying() {
		return (audioService != null) && (playlist != null) &&
		playlist.matches(audioService.getPlaylist());
	}

	/**
	 * True for QUEUED or DOWNLOADING, and false when the cache service is unbound.
	 */
	private boolean isPending(String uri) {
		boolean isPending = false;

		if (cacheService != null) {
			CacheStatus state = cacheService.getState(uri);

			isPending = (state == CacheStatus.QUEUED) ||
			(state == CacheStatus.DOWNLOADING);
		}

		return isPending;
	}

	private boolean isCurrentPlaying() {
		return (audioService != null) && (playlist != null) &&
		playlist.matches(audioService.getPlaylist()) &&
		(audioService.getCurrentTrackIndex() == currentTrack);
	}

	/**
	 * Null or empty names never match. This matters because getCurrentFile returns an empty string
	 * when no item is found.
	 */
	final boolean isCurrentFile(String filename) {
		return (filename != null) && (filename.length() > 0) && filename.equals(getCurrentFile());
	}

	/**
	 * Acts only when the service is on this playlist and on the shown track. The cache entry is
	 * marked PAUSED before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		boolean isCurrentTrackPlaying = (audioService != null) &&
		(playlist != null) &&
		playlist.matches(audioService.getPlaylist()) &&
		(audioService.getCurrentTrackIndex() == currentTrack);

		if (isCurrentTrackPlaying) {
			if (cacheService != null) {
				cacheService.setState(getCurrentFile(), CacheStatus.PAUSED);
			}

			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/**
	 * Writes free text into the same view that setStatus uses, so whichever of the two is called
	 * last wins.
	 */
	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Returns the current seek bar value, or 0 when the layout has no seek bar, so SEEK_TO is then
	 * 0.
	 */
	private int getSeekPosition() {
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}

	/**
	 * With the cache service unbound, the status text is left as it was.
	 */
	final void updateStatusFor(String uri) {
		if (cacheService != null) {
			CacheStatus state = cacheService.getState(uri);
			setStatus(state);
		}
	}

	/**
	 * Returns the URI of the shown track, or an empty string when the playlist is missing or
	 * returns no item at currentTrack.
	 */
	final String getCurrentFile() {
		AudioItem item = (playlist != null) ? playlist.getItem(currentTrack) : null;
		return (item != null) ? item.getUri() :
			"";
	}

	/**
	 * Only a stored position above 0 moves the seek bar and time text; 0 resets them.
	 */
	final void updateProgressFor(String uri) {
		if (cacheService != null) {
			// Reads the position stored under uri by the position receiver and startPlayback. An
			// unbound cache service leaves the display alone.
			int progress = cacheService.getInt(uri);

			if ((progress > 0) && (getSeekBar() != null)) {
				seekBar.setProgress(progress);
				setCurrentTimeText(TimeFormatter.formatTime(progress));
			} else if (progress <= 0) {
				resetProgress();
			}
		}
	}

	/**
	 * Shows the go-to-current-track item only when the service plays this playlist and its current
	 * index differs from the shown track, so the item is hidden while the playing track is on
	 * screen. The menu is invalidated only when visibility actually changes.
	 */
	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			boolean enable = (audioService != null) &&
			(currentTrack != -1) &&
			isCurrentTrackPlaying() &&
			((playlist != null) && (playlist.getCurrentIndex() != currentTrack));

			if (visible != enable) {
				gotoTrackItem.setVisible(enable);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String totalTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility for the shown track. Download and cancel
	 * apply only to a remote track not yet ready in the cache; delete applies only to a remote
	 * track that is ready. Cancel here requires DOWNLOADING, while onPrepareOptionsMenu also shows
	 * it for QUEUED. Items are touched only when their visibility differs, and
	 * invalidateOptionsMenu is called at most once.
	 */
	final void updateMenuItems() {
		boolean menuChanged = false;

		if ((cacheService != null) && (playlist != null)) {
			String uri = getCurrentFile();
			boolean cacheVisible =
				(playlist.getItem(currentTrack) != null) &&
				playlist.getItem(currentTrack).isRemote() &&
				!cacheService.isReady(uri);

			if (downloadItem != null) {
				boolean zDownload = downloadItem.isVisible();
				boolean canDownload = cacheVisible && canDownload(uri);

				if (zDownload != canDownload) {
					downloadItem.setVisible(canDownload);
					menuChanged = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean zCancelDownload = cancelDownloadItem.isVisible();
				boolean isDownloading = cacheVisible &&
				(cacheService != null) &&
				(cacheService.getState(uri) ==  CacheStatus.DOWNLOADING);

				if (zCancelDownload != isDownloading) {
					cancelDownloadItem.setVisible(isDownloading);
					menuChanged = true;
				}
			}

			if (deleteItem != null) {
				boolean zDelete = deleteItem.isVisible();
				boolean canDelete = (playlist.getItem(currentTrack) != null) &&
				playlist.getItem(currentTrack).isRemote() &&
				cacheService.isReady(uri);

				if (zDelete != canDelete) {
					deleteItem.setVisible(canDelete);
					menuChanged = true;
				}
			}
		} else {
			// Without a cache service or a playlist, all three items are hidden.
			if ((downloadItem != null) && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				menuChanged = true;
			}

			if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				menuChanged = true;
			}

			if ((deleteItem != null) && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				menuChanged = true;
			}
		}

		if (menuChanged) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(String totalTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(totalTime);
		}
	}

	/**
	 * Zeroes the seek bar and shows 0:00. A missing seek bar still gets the time text reset.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTimeText("0:00");
	}



	/**
	 * Aligns the seek bar, time texts and play controls with the audio service, looking the seek
	 * bar up again on every call. If the service is prepared on this playlist and track, its
	 * duration and position are used, and the updater is posted a second later while it plays.
	 * Otherwise the position stored in the cache for the shown track is shown, or 0. Nothing
	 * happens while the seek bar or the audio service is missing.
	 */
	final void syncPlayback() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if ((seekBar != null) && (audioService != null)) {
			boolean currentTrackPlaying = (playlist != null) &&
			playlist.matches(audioService.getPlaylist()) &&
			(audioService.getCurrentTrackIndex() == currentTrack);

			if (audioService.isPrepared() && currentTrackPlaying) {
				// audio is active; sync with it.
				seekBar.setMax(audioService.getDuration());
				int currentPosition = audioService.getCurrentPosition();

				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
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
				AudioItem item = (playlist != null) ?
						playlist.getItem(currentTrack) : null;

				if ((cacheService != null) && (item != null)) {
					int itemProgress = cacheService.getInt(item.getUri());

					if (itemProgress > 0) {
						seekBar.setProgress(itemProgress);
						setCurrentTimeText(TimeFormatter.formatTime(itemProgress));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			// A new change listener is set on every sync. The pause button shows only when the
			// service is playing this very track.
			seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener3(this));
			setControlsVisible(audioService.isPlaying() && currentTrackPlaying);
		}
	}

	final void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.stop();
		}
	}

	/**
	 * Runs the timer only after setCurrentTimeText has found currentTimeText, so earlier calls do
	 * nothing.
	 */
	final void startProgressTimer() {
		if ((progressTimer != null) && (currentTimeText != null)) {
			progressTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Notifies AdManager and finishes, in place of the default back handling.
	 */
	@Override
	public void onBackPressed() {
		AdManager.onActivitySaved(this);
		finish();
	}

	/**
	 * Handles the ids added in onCreateContextMenu. Delete and download call a bound cache service
	 * directly. Otherwise they send the matching action intent with the current file, so they also
	 * work before the binding completes; cancel download has no such fallback.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case MI_DELETE:
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentFile());
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}

			break;

		case MI_DOWNLOAD:
			if (cacheService != null) {
				cacheService.download(getCurrentFile(), false, false);
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(intent);
			}

			break;

		case MI_CANCEL_DOWNLOAD:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}

			break;

		case MI_DOWNLOAD_AND_PLAY:
			if (cacheService != null) {
				cacheService.download(getCurrentFile(), false, true);
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
				startService(intent);
			}

			break;

		case MI_STREAM:
			startPlayback(PlayMode.STREAM);
			break;

		case MI_PLAY:
			startPlayback(playMode);
			break;

		case MI_STOP:
			// Stop requires only that the service holds this playlist, not that it is on the shown
			// track.
			if (isCurrentTrackPlaying()) {
				Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}

			break;

		case MI_PAUSE:
			if (isCurrentPlaying()) {
				pausePlayback();
			}

			break;

		case MI_REWIND:
			// Seeks the service to 0 and clears the stored position of the playlist's current
			// item, which may differ from the shown track. The seek bar is reset only when the
			// shown track is the one playing.
			if (isCurrentTrackPlaying()) {
				audioService.seekTo(0);

				if (cacheService != null) {
					if (playlist != null) {
						AudioItem current = playlist.getCurrentItem();

						if (current != null) {
							cacheService.putInt(current.getUri(), 0);
						}
					}
				}

				if (getSeekBar() != null) {
					if (isCurrentPlaying()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}

			break;

		default:
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Inflates the layout and wires the play and pause buttons and their container to click
	 * listeners and the context menu. It then applies the theme to the action bar and restores
	 * currentTrack from the saved state. Service binding and the receivers are set up in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast3893);

		// status text color
		TextView tv = (TextView)findViewById(R.id.status_text);

		if (tv != null) {
			try {
				// If the colour string cannot be parsed, the exception is swallowed and the
				// layout's colour stays.
				tv.setTextColor(ColorParser.parse("#bebebe"));
			} catch (IllegalArgumentException e) {
			}
		}

		// register context menu with player buttons
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton =(ImageButton)findViewById(R.id.pause);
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

		// apply themes
		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this,
					"com.mivorio.dev236075.app245542.Podcast3893");
		}

		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			UiHelper.setActionBarBackground(ab, true,
					themeHelper.getThemeDrawable(this, "button_grid"));

			// A negative theme id means no theme was found, so the app name becomes the title.
			if (themeId >= 0) {
				UiHelper.setActionBarTitle(ab,
						UiHelper.getThemeName(this, themeId));
			} else {
				UiHelper.setActionBarTitle(
						ab, getString(R.string.app_name));
			}
		}

		View background = findViewById(R.id.background_frosting);

		if (background != null) {
			int backgroundColor = 0x7F333333;
			background.setBackgroundColor(backgroundColor);
		}

		// Only currentTrack comes from the bundle; the playlist comes from the playlist manager.
		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt(BUNDLE_TRACK_NUMBER);

			if ((playlist != null) && (currentTrack != -1)) {
				showTrack(currentTrack);
			}
		}

		if ((playlist != null) && (currentTrack == -1)) {
			Intent intent = getIntent();

			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast3893_PlaylistManager.getCurrentPlaylist();

				showTrack(track);
			}
		}

		AdManager.showAd(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the player context menu from the shown track's state. Nothing beyond the header is
	 * added while the cache service or the playlist is missing. A remote track not yet cached
	 * offers download, cancel, stream, pause and stop as its state allows; any other track offers
	 * play, pause and stop. Rewind is added once the seek bar has moved past 0, and delete once
	 * the file is ready in the cache.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			// context menu for audio and video
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if ((cacheService != null) && (playlist != null)) {
				AudioItem item = playlist.getItem(currentTrack);
				boolean cacheVisible = (item != null) && item.isRemote() &&
				!cacheService.isReady(getCurrentFile());

				if (cacheVisible) {
					if (downloadsEnabled && canDownload(getCurrentFile())) {
						addMenuItem(menu, MI_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, MI_DOWNLOAD, R.string.audio_context_menu_download);
					}

					if (isPending(getCurrentFile())) {
						addMenuItem(menu, MI_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}

					boolean canStream;
					String uri = getCurrentFile();

					if (cacheService != null) {
						CacheStatus state = cacheService.getState(uri);
						// Streaming is offered only when the track is not already streaming,
						// downloading, downloaded, playing or paused.
						canStream =
							(state != CacheStatus.STREAMING) &&
							(state != CacheStatus.DOWNLOADING) &&
							(state != CacheStatus.DOWNLOADED) &&
							(state != CacheStatus.PLAYING) &&
							(state != CacheStatus.PAUSED);
					} else {
						canStream = false;
					}

					if (canStream) {
						addMenuItem(menu, MI_STREAM, R.string.audio_context_menu_stream);
					}

					if (isCurrentPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, MI_PAUSE, R.string.audio_context_menu_pause);
					}

					// Stop is offered while this track is playing or paused, and pause only while
					// it is playing.
					if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MI_STOP, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isCurrentPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, MI_PLAY, R.string.audio_context_menu_play);
					}

					if (isCurrentPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, MI_PAUSE, R.string.audio_context_menu_pause);
					}

					if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MI_STOP, R.string.audio_context_menu_stop);
					}
				} else if (!isCurrentPlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, MI_PLAY, R.string.audio_context_menu_play);
				}

				if ((seekBar != null) && (seekBar.getProgress() > 0)) {
					addMenuItem(menu, MI_REWIND, R.string.audio_context_menu_rewind);
				}

				if (cacheService.isReady(getCurrentFile())) {
					addMenuItem(menu, MI_DELETE, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;

		switch (dialogId) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}

		return dialog;
	}

	/**
	 * Inflates the options menu and keeps the go-to, download, cancel and delete items for
	 * updateGotoItem, updateMenuItems and onPrepareOptionsMenu. With showShare set, the share item
	 * gets an intent whose text is built from the shown track. Otherwise the share item is
	 * removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShare) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				ShareActionProvider shareProvider =
					(ShareActionProvider)item.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");

					String subject = "";
					String message = getTitle().toString();

					if (playlist != null) {
						AudioItem ai = playlist.getItem(currentTrack);

						if (ai != null) {
							String title = ai.getTitle();
							String artist = ai.getArtist();
							String album = ai.getAlbum();
							String publicationDate = ai.getDate();
							boolean hasArtist = (artist != null) && (artist.length() > 0);
							boolean hasAlbum = (album != null) && (album.length() > 0);
							boolean hasDate = (publicationDate != null) && (publicationDate.length() > 0);

							// The share subject is the title, then an optional parenthesised list
							// of artist, album and formatted date, then the URI. For title Ep,
							// artist Ann and album Live it reads Ep (Ann, Live), a space and the
							// URI. A date that cannot be parsed is left out.
							if (hasArtist || hasAlbum || hasDate) {
								title += " (";

								if (hasArtist) {
									title += artist;

									if (hasAlbum) {
										title += ", " + album;
									}

									if (hasDate) {
										Date d = DateParser.parse(publicationDate);

										if (d != null) {
											title += ", " +
											DateUtils.formatDateTime(this, d.getTime(),
													DateUtils.FORMAT_ABBREV_ALL |
													DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (hasAlbum) {
									title += album;

									if (hasDate) {
										Date d = DateParser.parse(publicationDate);

										if (d != null) {
											title += ", " +
											DateUtils.formatDateTime(this, d.getTime(),
													DateUtils.FORMAT_ABBREV_ALL |
													DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (hasDate) {
									Date d = DateParser.parse(publicationDate);

									if (d != null) {
										title += DateUtils.formatDateTime(this, d.getTime(),
												DateUtils.FORMAT_ABBREV_ALL |
												DateUtils.FORMAT_SHOW_DATE);
									}
								}

								title += ")";
							}

							subject = title + " ";
							subject += ai.getUri();
						}
					} else {
						// Without a playlist, the activity title is shared instead.
						subject = message;
					}

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		UiHelper.applyMenuTheme(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the progress timer and drops the frosting image's drawables so the view no longer
	 * holds them.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		stopProgressTimer();
		super.onDestroy();

		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

	/**
	 * Reuses this activity for a new track. The playlist is replaced only when the manager returns
	 * one, and the screen changes only when the intent carries a TRACK_INDEX other than -1.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist p = Podcast3893_PlaylistManager.getCurrentPlaylist();

			if (p != null) {
				playlist = p;
			}

			int track = intent.getIntExtra("TRACK_INDEX", -1);

			if (track != -1) {
				showTrack(track);
			}
		}
	}

	/**
	 * Options-menu counterpart of onContextItemSelected, with the same cache-service fallbacks for
	 * download and delete and the same rewind behaviour. goto_current_track shows the playlist's
	 * current index, or a toast when there is no current index or no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.stop:
			if (isCurrentTrackPlaying()) {
				Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}

			break;

		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;

		case R.id.download:
			if (cacheService != null) {
				cacheService.download(getCurrentFile(), false, false);
			} else {
				intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(intent);
			}

			break;

		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}

			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				// This local shadows the field; showTrack then updates the field.
				int currentTrack = playlist.getCurrentIndex();

				if (currentTrack != -1) {
					showTrack(currentTrack);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.rewind:
			if (isCurrentTrackPlaying()) {
				audioService.seekTo(0);

				if (cacheService != null) {
					if (playlist != null) {
						AudioItem current = playlist.getCurrentItem();

						if (current != null) {
							cacheService.putInt(current.getUri(), 0);
						}
					}
				}

				if (getSeekBar() != null) {
					if (isCurrentPlaying()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}

			break;

		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentFile());
			} else {
				intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}

			break;

		default:
			// pass the event to the default handler
			if (!UiHelper.handleOptionsItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
	}

	/**
	 * Recomputes every item's visibility whenever the menu is shown. The go-to rule here checks
	 * that the playlist's current index is set, rather than checking the shown track. Cancel is
	 * shown for QUEUED as well as DOWNLOADING, and all three cache items are hidden when
	 * downloadsEnabled is false.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean isCurrentTrackPlaying = playlist.matches(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(isCurrentTrackPlaying && (currentTrack != -1) &&
						(currentTrack != this.currentTrack));
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadsEnabled && (cacheService != null) && (playlist != null)) {
			String uri = getCurrentFile();
			boolean cacheVisible = (playlist.getItem(currentTrack) != null) &&
			playlist.getItem(currentTrack).isRemote() &&
			!cacheService.isReady(uri);

			if (downloadItem != null) {
				downloadItem.setVisible(cacheVisible && canDownload(uri));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(cacheVisible && isPending(uri));
			}

			if (deleteItem != null) {
				deleteItem.setVisible((playlist.getItem(currentTrack) != null) &&
				playlist.getItem(currentTrack).isRemote() &&
				cacheService.isReady(uri));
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

	/**
	 * Only the track index is saved, and onCreate reads it back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(BUNDLE_TRACK_NUMBER, currentTrack);
	}

	/**
	 * Fetches the playlist if needed, shows the track, reloads the play mode, then binds both
	 * services and registers the three receivers unless that is already done. The pending flags
	 * and the null receiver fields keep a repeated onStart without onStop from binding or
	 * registering twice. syncPlayback runs last, after the track has been chosen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		if (playlist == null) {
			playlist = Podcast3893_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast3893_PlaylistManager.getCurrentPlaylist();
			Playlist p = playlist;
		}

		if (playlist != null) {
			// A track already shown takes precedence over the intent's index, so returning to the
			// activity stays on the track last viewed.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				Intent intent = getIntent();

				if (intent != null) {
					int track = intent.getIntExtra(
							"TRACK_INDEX", -1);

					if (track != -1) {
						showTrack(track);
					}
				}
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binding with the START action and player type 2 creates the audio service if needed; the
		// connection result is delivered to audioConnection.
		if (!audioBound && !audioBindPending) {
			audioBindPending = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindPending) {
			cacheBindPending = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast3893_Episode$AudioServiceReceiver(this);

			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast3893_Episode$FileDownloaderReceiver(this);

			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast3893_Episode$AudioCacheServiceReceiver(this);

			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		syncPlayback();
	}

	/**
	 * Saves the cache under cacheFilename, directly or through a SAVE_CACHE intent when the cache
	 * service is unbound. It then unbinds both services and unregisters the receivers, nulling
	 * each so onStart recreates them. statusText and seekBar are cleared so they are looked up
	 * again; the other cached views are kept.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (cacheService != null) {
			cacheService.saveCache(cacheFilename);
		} else {
			Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			i.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", cacheFilename);
			startService(i);
		}

		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindPending = false;
			audioService = null;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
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

	/**
	 * Shows the state's label in the status text, except that STOPPED and READY clear it instead.
	 */
	final void setStatus(CacheStatus state) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
			if ((state == CacheStatus.STOPPED) ||
					(state == CacheStatus.READY)) {
				statusText.setText("");
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}
}
