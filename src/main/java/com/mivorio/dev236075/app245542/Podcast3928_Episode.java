/*
 * Shows one episode of a podcast playlist and lets the user play, pause, stream, download, cancel
 * or delete it. A track index selects an item from the shared playlist, and loadTrack fills the
 * text views, seek bar and status from that item and from the bound audio and cache services.
 * onStart binds both services and registers three broadcast receivers, which call back into the
 * package-visible methods here to keep the status line, progress bar and menus current. onStop
 * saves the cache, unbinds and unregisters them. Menu and button actions end in service intents or
 * direct calls on the bound services.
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

public class Podcast3928_Episode extends SherlockActivity {
	/**
	 * When false, onCreateOptionsMenu removes the share entry instead of building a share intent.
	 */
	private boolean shareEnabled = false;

	/**
	 * Gates the context menu's download entries; when false, onPrepareOptionsMenu also hides
	 * download, cancel and delete.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Preferred mode for the context menu's play entry; onStart rereads it from the preferences on
	 * every start.
	 */
	PlayMode playMode = PlayMode.STREAM;

	private ImageView backgroundImage;
	private View buttonsView;
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * Activity index resolved in onCreate while still -1; a negative result makes the action bar
	 * fall back to the app name.
	 */
	int iconId = -1;
	/**
	 * Binding flags are set before bindService and cleared in onStop once bound, so onStart does
	 * not bind again while a bind is pending or held.
	 */
	private boolean cacheBinding;
	boolean cacheBound;
	/**
	 * Bound cache service, null until connected and again after onStop; several actions fall back
	 * to service intents, or hide cache entries, while it is null.
	 */
	AudioCacheService audioCache;
	boolean cacheReady;
	AudioService audioService;
	Playlist playlist;
	boolean serviceBound;
	private boolean serviceBinding;
	/**
	 * Index of the displayed item in playlist; -1 means none is loaded, and getCurrentFile then
	 * returns an empty string.
	 */
	int trackIndex = -1;
	ProgressBar downloadProgress;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	SeekBar seekBar;
	private Podcast3928_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3928_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast3928_Episode$AudioCacheServiceReceiver cacheReceiver;
	private static ThemeHelper styleHelper = new ThemeHelper();
	private MenuItem goToCurrentMenuItem;
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;
	/**
	 * Used by AudioCacheServiceReceiver to post a delayed refresh after a deletion.
	 */
	final Handler handler = new Handler();
	private EpisodeSecondClickListener playClickListener = new EpisodeSecondClickListener(this, (byte) 0);
	private EpisodePlayClickListener2 pauseClickListener = new EpisodePlayClickListener2(this, (byte) 0);
	private ServiceConnection audioConnection = new EpisodeServiceConnection(this);
	private ServiceConnection cacheConnection = new EpisodeCacheConnection3(this);
	/**
	 * Started and paused as the player state changes, and stopped in onDestroy.
	 */
	private ProgressTicker progressTimer = new ProgressTicker(new EpisodeBlinkTask2(this));
	Runnable progressRunnable = new EpisodeProgressUpdater3(this);

	/**
	 * Looks the seek bar up again when onStop has cleared it; returns null if the layout lacks it.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Falls back to the given status only when the cache is unbound or reports NONE for the URI; a
	 * cached state of DOWNLOADED wins over an intermediate PLAYING.
	 */
	final CacheStatus resolveStatus(String uri, CacheStatus intermediate) {
		CacheStatus state = (audioCache != null) ? audioCache.getState(uri) : CacheStatus.NONE;
		if (state == CacheStatus.NONE)
			state = intermediate;
		return state;
	}

	/**
	 * Makes index the displayed track and fills the title, position, date, description and artist
	 * views from the playlist item, then restores status and saved position and syncs the menus.
	 * If the audio service is bound it mirrors the player state the same way AudioServiceReceiver
	 * does. With no playlist or no item at index nothing changes, trackIndex included.
	 */
	void loadTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				String title;
				String description;
				String date;

				trackIndex = index;
				title = item.getTitle();
				description = item.getDescription();
				date = "";
				if (item.getDate() != null && item.getDate().length() > 0) {
					// A date that parses is shown as a span relative to now, with minute
					// resolution and abbreviated units; an unparsable date is shown as the raw
					// feed string.
					Date fromFeed = DateParser.parse(item.getDate());
					Date currentDate = new Date();
					
					if (fromFeed != null) {
						date = DateUtils.getRelativeTimeSpanString(fromFeed.getTime(), currentDate.getTime(), 60000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getDate();
					}
				}
				// The artist rows below are hidden when the item has no artist.
				String artist = item.getArtist();

				TextView titleText = (TextView)findViewById(R.id.title_text);
				if (titleText != null)
					titleText.setText(title);
				TextView trackText = (TextView)findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// Positions are shown one-based: trackIndex 2 in a 10-item playlist formats
					// x_of_y with 3 and 10.
					String msg = this.getString(R.string.x_of_y, trackIndex + 1, playlist.getItemCount());

					if (trackText != null) {
						trackText.setText(msg);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null)
						trackText.setVisibility(View.GONE);
				}
				TextView dateText = (TextView)findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null)
						dateText.setVisibility(View.GONE);
				}
				TextView descText = (TextView)findViewById(R.id.description_text);
				if (descText != null) {
					if (description != null)
						descText.setText(description);
					else
						descText.setText(getString(R.string.no_description));
				}
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				// Status comes only from the cache; with no cache bound the status line keeps its
				// previous text.
				updateStatusFor(item.getUri());
				if (item.getDuration() > 0) {
					setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
					// Item durations are in seconds and the seek bar works in milliseconds, so 125
					// s gives a max of 125000; items without a positive duration keep the previous
					// max.
					if (getSeekBar() != null)
						seekBar.setMax(item.getDuration() * 1000);
				}
				updateProgressFor(item.getUri());
				updateGotoMenuItem();
				updateMenuItems();
				// Without a bound service the play/pause buttons keep whatever state they had.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlayerState state = audioService.getState();
					if (state == PlayerState.Playing) {
						updateSeekBar();
						startProgressTimer();
						updateStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
					} else if (state == PlayerState.Paused) {
						pauseProgressTimer();
						updateStatus(CacheStatus.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						startProgressTimer();
						updateStatus(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
					} else if (state == PlayerState.Preparing) {
						startProgressTimer();
						if (playlist != null) {
							AudioItem curItem = playlist.getItem(trackIndex);
							if (curItem != null && curItem.isRemote()) {
								if (audioCache == null || !audioCache.isReady(curItem.getUri())) {
									setStatusMessage(this.getString(R.string.buffering));
								}
							}
						}
					}
				}
				String label = "Podcast (" + UiHelper.getActivityTitle(this, iconId) + ")";
			}
		}
	}

	/**
	 * Starting the service before binding keeps it running on its own after the screen unbinds.
	 * The bind is made once; when already bound, the seek bar is refreshed at once because no new
	 * connection will trigger it.
	 */
	void startAudioService(Intent service) {
		this.startService(service);
		if (!serviceBound) {
			serviceBinding = true;
			this.bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * findItem prevents duplicate entries when several conditions in onCreateContextMenu would add
	 * the same id.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, titleId);
	}

	/**
	 * Shows one of the play and pause buttons and points the shared buttons area at the listener
	 * for the visible action; views are looked up lazily and skipped if missing.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);

		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True when the cache is bound and the URI is not queued, downloading, downloaded or playing;
	 * false whenever the cache is unbound.
	 */
	private boolean isDownloadable(String uri) {
		if (audioCache != null) {
			CacheStatus state = audioCache.getState(uri);
			return (state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING);
		}
		return false;
	}

	/**
	 * Checks only that the service holds this screen's playlist, not that it is on the displayed
	 * track; isPlayingCurrentTrack checks both.
	 */
	private boolean isCurrentTrackPlaying() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * True for QUEUED or DOWNLOADING; false when the cache is unbound.
	 */
	private boolean isDownloading(String uri) {
		if (audioCache != null) {
			CacheStatus state = audioCache.getState(uri);
			return (state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING);
		}
		return false;
	}

	private boolean isPlayingCurrentTrack() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex);
	}

	final boolean isCurrentFile(String uri) {
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentFile()));
	}

	/**
	 * Sends a pause only when the service is on this exact track, marking the cache state PAUSED
	 * first.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			if (isPlayingCurrentTrack()) {
				if (audioCache != null)
					audioCache.setState(getCurrentFile(), CacheStatus.PAUSED);
				Intent pause = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);

				this.startService(pause);
			}
		}
	}

	final void setStatusMessage(String message) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * Current seek bar position in milliseconds, or 0 without a seek bar; startPlayback sends it
	 * as the start offset.
	 */
	private int getSeekProgress() {
		int position = 0;
		if (getSeekBar() != null)
			position = seekBar.getProgress();
		return position;
	}

	final void updateStatusFor(String uri) {
		if (audioCache != null) {
			updateStatus(audioCache.getState(uri));
		}
	}

	/**
	 * Returns the empty string, never null, when no playlist or item is available; callers check
	 * for non-empty URIs, so an empty one never matches.
	 */
	final String getCurrentFile() {
		AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
		return (item != null) ? item.getUri() : "";
	}

	/**
	 * Restores the position saved in the cache for uri, in milliseconds. A saved value of 0 or
	 * less resets the bar.
	 */
	final void updateProgressFor(String uri) {
		if (audioCache != null) {
			int seekTo = audioCache.getInt(uri);
			if (seekTo > 0 && getSeekBar() != null) {
				seekBar.setProgress(seekTo);
				setCurrentTimeText(TimeFormatter.formatMillis(seekTo));
			} else {
				resetProgress();
			}
		}
	}

	final void updateGotoMenuItem() {
		boolean oldVisible, newVisible;

		// Menu items stay null until onCreateOptionsMenu has run, so nothing changes before then.
		if (goToCurrentMenuItem != null) {
			oldVisible = goToCurrentMenuItem.isVisible();
			// Visible when the service holds this playlist and the playlist's current track
			// differs from the displayed one, offering a jump back to it.
			newVisible = (audioService != null && trackIndex != -1 && isCurrentTrackPlaying() && (playlist == null || playlist.getCurrentIndex() != trackIndex));
			if (oldVisible != newVisible) {
				goToCurrentMenuItem.setVisible(newVisible);
				// The menu is rebuilt only on a real change, which keeps the frequent receiver
				// calls cheap.
				this.invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String timeText) {
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(timeText);
	}

	/**
	 * Shows download only for an uncached remote item the cache would accept, cancel only while it
	 * is DOWNLOADING, and delete only for a remote item the cache holds. With no cache or playlist
	 * all three are hidden. The menu is invalidated once, and only if some visibility changed.
	 */
	final void updateMenuItems() {
		boolean oldEnabled, newEnabled;
		boolean invalidate = false;
		
		if (audioCache != null && playlist != null) {
			String curUri = getCurrentFile();
			boolean streaming = false;
			AudioItem item = playlist.getItem(trackIndex);
			// streaming stays false for local items, which hides download and cancel for them.
			if (item != null && item.isRemote()) {
				streaming = (!audioCache.isReady(curUri));
			}

			if (downloadMenuItem != null) {
				oldEnabled = downloadMenuItem.isVisible();
				newEnabled = (streaming && isDownloadable(curUri));
				if (oldEnabled != newEnabled) {
					downloadMenuItem.setVisible(newEnabled);
					invalidate = true;
				}
			}
			if (cancelDownloadMenuItem != null) {
				oldEnabled = cancelDownloadMenuItem.isVisible();
				newEnabled = (streaming && audioCache != null && audioCache.getState(curUri) == CacheStatus.DOWNLOADING);
				if (oldEnabled != newEnabled) {
					cancelDownloadMenuItem.setVisible(newEnabled);
					invalidate = true;
				}
			}
			if (deleteMenuItem != null) {
				oldEnabled = deleteMenuItem.isVisible();
				newEnabled = (item != null && item.isRemote() && audioCache.isReady(curUri));
				if (oldEnabled != newEnabled) {
					deleteMenuItem.setVisible(newEnabled);
					invalidate = true;
				}
			}
		} else {
			if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
				downloadMenuItem.setVisible(false);
				invalidate = true;
			}
			if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
				cancelDownloadMenuItem.setVisible(false);
				invalidate = true;
			}
			if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
				deleteMenuItem.setVisible(false);
				invalidate = true;
			}
		}

		if (invalidate)
			this.invalidateOptionsMenu();
	}

	final void setCurrentTimeText(String timeText) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(timeText);
	}

	/**
	 * Puts the bar and current time at zero; used when another track owns the player, on Stopped,
	 * and when no position is saved.
	 */
	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Re-fetches the seek bar on every call and does nothing while audioService is null. When the
	 * service is prepared on this track, it takes max and position from the service; otherwise it
	 * restores the position saved in the cache. In both cases it reinstalls the seek listener and
	 * syncs the buttons.
	 */
	final void updateSeekBar() {
		boolean isCurrentTrack = false;

		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			isCurrentTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex);
			if (audioService.isPrepared() && isCurrentTrack) {
				int total = audioService.getDuration();
				seekBar.setMax(total);
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				total = audioService.getDuration();
				if (total > 0)
					setTotalTimeText(TimeFormatter.formatMillis(total));
				else
					setTotalTimeText("0:00");
				// Schedules one progress update a second later while playing.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressRunnable, 1000);
			} else {
				// Another track or an unprepared player, so the position stored in the cache is
				// shown instead.
				AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
				if (audioCache != null && item != null) {
					int seekTo = audioCache.getInt(item.getUri());
					if (seekTo > 0) {
						seekBar.setProgress(seekTo);
						setCurrentTimeText(TimeFormatter.formatMillis(seekTo));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener2(this));
			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}

	final void pauseProgressTimer() {
		if (progressTimer != null)
			progressTimer.pause();
	}

	final void startProgressTimer() {
		// The ticker starts only once setCurrentTimeText has fetched currentTimeText; until then
		// this call does nothing.
		if (progressTimer != null && currentTimeText != null) {
			progressTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onActivitySaved(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		switch(item.getItemId()) {
		// Ids 11 to 19 are those added in onCreateContextMenu; 19 deletes the cached file,
		// directly through the bound cache or with a DELETE intent when unbound.
		case 19:
			handled = true;
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentFile());
			} else {
				Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				this.startService(download);
			}
			break;

		// Rewind seeks the service to 0 and clears the saved position of the playlist's current
		// item; the displayed bar is reset only if that is also the displayed track.
		case 18:
			handled = true;
			if (isCurrentTrackPlaying()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem item2 = playlist.getCurrentItem();
					if (item2 != null)
						audioCache.putInt(item2.getUri(), 0);
				}
				if (getSeekBar() != null) {
					if (isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}
			break;

		case 17:
			handled = true;
			if (isCurrentTrackPlaying()) {
				Intent stop = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);

				this.startService(stop);
			}
			break;

		case 16:
			handled = true;
			if (isPlayingCurrentTrack()) {
				this.pausePlayback();
			}
			break;

		// 15 plays in the preferred mode and 14 forces streaming.
		case 15:
			handled = true;
			this.startPlayback(playMode);
			break;

		case 14:
			handled = true;
			this.startPlayback(PlayMode.STREAM);
			break;

		case 13:
			handled = true;
			if (audioCache != null)
				audioCache.cancelDownload(this.getCurrentFile());
			break;

		case 12:
		case 11:
			handled = true;
			if (audioCache != null) {
				// The third argument is the autoplay flag, true only for id 11, matching the
				// AUTOPLAY extra the fallback intent carries.
				audioCache.download(getCurrentFile(), false, (item.getItemId() == 11));
			} else {
				Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				download.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", (item.getItemId() == 11));
				this.startService(download);
			}
			break;
		}
		
		if (!handled)
			handled = super.onContextItemSelected(item);
		return handled;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.podcast_episode_podcast3928);

        TextView status = (TextView)findViewById(R.id.status_text);
        if (status != null) {
        	// A parse failure leaves the layout's own color.
        	try {
        		status.setTextColor(ColorParser.parseColor("#bebebe"));
        	} catch (IllegalArgumentException e) {
        	}
        }
        if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			this.registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			this.registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			this.registerForContextMenu(buttonsView);
		}
        if (iconId == -1)
			iconId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app245542.Podcast3928");
		final ActionBar lActionBar = getSupportActionBar();
		if (lActionBar != null) {
			UiHelper.setupActionBar(lActionBar, true, styleHelper.getDrawable(this, "button_grid"));
			if (iconId >= 0)
				UiHelper.setActionBarTitle(lActionBar, UiHelper.getActivityTitle(this, iconId));
			else
				UiHelper.setActionBarTitle(lActionBar, this.getString(R.string.app_name));
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7f333333);
		}
		// Restores the index that onSaveInstanceState stored under "Track".
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				this.loadTrack(trackIndex);
			}
		}
		// Without saved state the index comes from the TRACK_INDEX extra, -1 when absent.
		if (playlist != null && trackIndex == -1) {
			Intent intent = this.getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast3928_PlaylistManager.getCurrentPlaylist();
				this.loadTrack(index);
			}
		}
		ActivityTracker.showAd(this);
		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Entries are added only when both cache and playlist are present; streaming is true
			// for a remote item the cache cannot yet serve.
			if (audioCache != null && playlist != null) {
				boolean streaming = false;
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote()) {
					streaming = (!audioCache.isReady(getCurrentFile()));
				}
				if (streaming) {
					if (downloadEnabled) {
						if (isDownloadable(getCurrentFile())) {
							addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
							addMenuItem(menu, 12, R.string.audio_context_menu_download);
						}
					}
					if (isDownloading(getCurrentFile())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					String uri = getCurrentFile();
					if (audioCache != null) {
						CacheStatus state = audioCache.getState(uri);
						// Stream is offered only when the item is in none of these active or
						// stored states.
						if (state != CacheStatus.STREAMING && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING && state != CacheStatus.PAUSED)
							addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				} else {
					// For local or cached items, play is offered unless this track is already
					// playing; pause and stop follow the service's state.
					if (audioService != null) {
						if (!isPlayingCurrentTrack() || !audioService.isPlaying())
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						if (isPlayingCurrentTrack() && audioService.isPlaying())
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					} else if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				// Rewind appears only once the bar has moved past 0.
				if (seekBar != null) {
					if (seekBar.getProgress() > 0)
						addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				if (audioCache.isReady(getCurrentFile()))
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case 0:
            dialog = DialogFactory.createDialog(this);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// References are kept so updateMenuItems, updateGotoMenuItem and onPrepareOptionsMenu can
		// toggle visibility without inflating again.
		goToCurrentMenuItem = menu.findItem(R.id.goto_current_track);
		downloadMenuItem = menu.findItem(R.id.download);
		cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
		deleteMenuItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();

				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					String shareTitle = "";
					String appTitle = getTitle().toString();
					if (playlist != null) {
						AudioItem current = playlist.getItem(trackIndex);
						if (current != null) {
							String title = current.getTitle();
							String artist = current.getArtist();
							String album = current.getAlbum();
							String date = current.getDate();
							boolean hasArtist, hasAlbum, hasDate;

							hasArtist = (artist != null && artist.length() > 0);
							hasAlbum = (album != null && album.length() > 0);
							hasDate = (date != null && date.length() > 0);
							// Builds for example "Title (Artist, Album, date)" or, with only a
							// date, "Title (date)"; a date that fails to parse is not added. The
							// item URI follows after a space.
							if (hasArtist || hasAlbum || hasDate) {
								title += " (";
								if (hasArtist) {
									title += artist;
									if (hasAlbum)
										title += ", " + album;
									if (hasDate) {
										Date releaseDate = DateParser.parse(date);

										if (releaseDate != null)
											title += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
									}
								} else if (hasAlbum) {
									title += album;
									if (hasDate) {
										Date releaseDate = DateParser.parse(date);

										if (releaseDate != null)
											title += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
									}
								} else if (hasDate) {
									Date releaseDate = DateParser.parse(date);
	
									if (releaseDate != null)
										title += DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
								}
								title += ")";
							}
							shareTitle = title + " " + current.getUri();
						}
					} else {
						// With no playlist only the activity title is shared.
						shareTitle = appTitle;
					}
					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareTitle));
					provider.setShareIntent(share);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.inflateCommonMenu(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		// The ticker posts to the main thread until stopped, so it is stopped with the screen.
		if (progressTimer != null) {
			progressTimer.stop();
		}
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent can switch the displayed track without recreating the screen; the playlist
		// is replaced only when the manager has one, and a missing TRACK_INDEX keeps the current
		// track.
		if (intent != null) {
			this.setIntent(intent);
			Playlist podcastPlaylist = Podcast3928_PlaylistManager.getCurrentPlaylist();
			if (podcastPlaylist != null)
				playlist = podcastPlaylist;
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				this.loadTrack(index);
			}
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;

        switch (item.getItemId()) {
        case R.id.stop:
			handled = true;
			// Options entries repeat the context actions under view ids; stop is sent only when
			// the service holds this playlist.
			if (isCurrentTrackPlaying()) {
				Intent stop = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);

				this.startService(stop);
			}
			break;

        case R.id.preferences:
			handled = true;
			Intent preferences = new Intent(this, PodcastPreferences.class);
			this.startActivity(preferences);
			break;

        case R.id.download:
			handled = true;
			if (audioCache != null) {
				// Downloads started from the options menu never autoplay.
				audioCache.download(getCurrentFile(), false, false);
			} else {
				Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				download.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				this.startService(download);
			}
			break;

        case R.id.cancel_download:
			handled = true;
			if (audioCache != null)
				audioCache.cancelDownload(this.getCurrentFile());
			break;

        case R.id.goto_current_track:
			handled = true;
			if (playlist != null) {
				int curTrack = playlist.getCurrentIndex();
				// -1 means the playlist has no current track, which is reported in a toast.
				if (curTrack != -1) {
					this.loadTrack(curTrack);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;

        case R.id.rewind:
			handled = true;
			if (isCurrentTrackPlaying()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem item2 = playlist.getCurrentItem();
					if (item2 != null)
						audioCache.putInt(item2.getUri(), 0);
				}
				if (getSeekBar() != null) {
					if (isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}
        	break;

        case R.id.delete:
			handled = true;
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentFile());
			} else {
				Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				this.startService(download);
			}
        	break;

        default:
			handled = UiHelper.handleCommonMenuItem(this, item);
			if (!handled)
				handled = super.onOptionsItemSelected(item);
        	break;
        }
        return handled;
    }

	@Override
    protected void onPause() {
		ActivityTracker.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Visibility is recomputed on every menu preparation, whatever updateMenuItems last set.
		if (goToCurrentMenuItem != null) {
			if (playlist != null && audioService != null) {
				boolean isCurTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				int curTrack = playlist.getCurrentIndex();

				// Go-to is shown when the service holds this playlist and its current track exists
				// and differs from the displayed one.
				goToCurrentMenuItem.setVisible(isCurTrack && curTrack != -1 && curTrack != trackIndex);
			} else {
				goToCurrentMenuItem.setVisible(false);
			}
		}
		if (downloadEnabled && audioCache != null && playlist != null) {
			String curUri = getCurrentFile();
			boolean streaming = false;
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null && item.isRemote()) {
				streaming = (!audioCache.isReady(curUri));
			}
			if (downloadMenuItem != null)
				downloadMenuItem.setVisible((streaming) && isDownloadable(curUri));
			if (cancelDownloadMenuItem != null)
				cancelDownloadMenuItem.setVisible((streaming) && isDownloading(curUri));
			if (deleteMenuItem != null)
				deleteMenuItem.setVisible(item != null && item.isRemote() && audioCache.isReady(curUri));
		} else {
			if (downloadMenuItem != null)
				downloadMenuItem.setVisible(false);
			if (cancelDownloadMenuItem != null)
				cancelDownloadMenuItem.setVisible(false);
			if (deleteMenuItem != null)
				deleteMenuItem.setVisible(false);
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
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Read back in onCreate to show the same track after recreation.
        outState.putInt("Track", trackIndex);
    }

	@Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        // The playlist comes from the shared manager on the first start; the saved index or the
        // intent's index then selects the track.
        if (playlist == null) {
			playlist = Podcast3928_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast3928_PlaylistManager.getCurrentPlaylist();
			Playlist ps = playlist;
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				this.loadTrack(trackIndex);
			} else {
				Intent intent = this.getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
						this.loadTrack(index);
				}
			}
		}
		// Reread on every start so changes made in the preferences screen apply on return.
		this.playMode = PodcastPreferences.getPlayMode(this);
		// Binds with player type 2 and BIND_AUTO_CREATE, which creates the service if it is not
		// running.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent start = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			start.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			this.bindService(start, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent start = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			this.bindService(start, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Receivers are created and registered only when absent; onStop unregisters and clears
		// them, so the next start registers them again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");

			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3928_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");

			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast3928_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, filter);
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");

			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast3928_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, filter);
		}
		// Does nothing while audioService is still null, as it is after onStop clears it.
		updateSeekBar();
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Saves under the same file name AudioCacheServiceReceiver checks on LOADED; when the
		// cache is unbound, a SAVE_CACHE intent asks the service to save.
		if (audioCache != null) {
			audioCache.saveCache("Podcast3928_cache.dat");
		} else {
			Intent save = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
			save.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3928_cache.dat");
			this.startService(save);
		}
		// Unbinding clears both flags and the service reference so the next onStart binds again.
		if (serviceBound) {
			this.unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheBound) {
			this.unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCache = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Dropping the views forces a fresh lookup after the screen restarts.
		statusText = null;
		seekBar = null;
		ActivityTracker.onActivityStopped(this);
	}

	/**
	 * STOPPED and READY clear the line; every other status shows its label.
	 */
	void updateStatus(CacheStatus status) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Plays the displayed track after selecting it in the playlist; a null playlist or a failed
	 * selectTrack does nothing. Local items play at once. Remote items play from the cache when it
	 * holds them, stream in STREAM mode, or else are downloaded with autoplay when the cache
	 * accepts them. Each play request carries the seek bar position as SEEK_TO and stores it in
	 * the cache.
	 */
	void startPlayback(PlayMode mode) {
		if (playlist != null && playlist.selectTrack(trackIndex)) {
			if (audioService != null) {
				// Hands the playlist to the bound service and activates it before the play intent
				// arrives.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocalFile() || item.isLocalContent()) {
					Intent play = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);

					play.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
					play.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					int seekTo = this.getSeekProgress();
					play.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
					if (audioCache != null)
						audioCache.putInt(item.getUri(), seekTo);
					updateStatus(CacheStatus.PLAYING);
					startAudioService(play);
				} else {
					if (!item.isLiveStream()) {
						if (item.isRemote()) {
							if (audioCache != null) {
								if (audioCache.isReady(item.getUri())) {
									Intent play = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
									int seekTo;
									
									play.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
									play.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
									seekTo = this.getSeekProgress();
									play.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
									audioCache.putInt(item.getUri(), seekTo);
									// The label shows STREAMING while the service is still
									// streaming this same file; otherwise the cached copy is
									// labelled PLAYING.
									if (audioService != null &&
											isCurrentFile(audioService.getCurrentItem().getUri()) &&
											audioService.isStreaming()) {
										updateStatus(CacheStatus.STREAMING);
									} else {
										updateStatus(CacheStatus.PLAYING);
									}
									startAudioService(play);
								} else {
									if (mode == PlayMode.STREAM) {
										Intent play = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
										int seekTo;
										
										play.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
										play.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
										seekTo = this.getSeekProgress();
										play.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
										audioCache.putInt(item.getUri(), seekTo);
										if (audioService != null &&
												isCurrentFile(audioService.getCurrentItem().getUri()) &&
												audioService.isPlayingCachedFile()) {
											updateStatus(CacheStatus.PLAYING);
										} else {
											updateStatus(CacheStatus.STREAMING);
										}
										startAudioService(play);
									} else if (isDownloadable(item.getUri())){
										String uri = item.getUri();
										if (uri != null && uri.length() > 0) {
											if (StorageChecker.isStorageAvailable()) {
												audioCache.putInt(item.getUri(), this.getSeekProgress());
												if (!audioCache.download(uri, false, true))
													Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							} else {
								// Remote items can be neither played nor downloaded here while the
								// cache is unbound.
								Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		}
	}

}
