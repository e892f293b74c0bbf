/*
 * Shows one podcast episode from the current playlist and controls its playback and download. The
 * shown item is chosen by currentTrack, which showTrack sets and which getCurrentUri reads for
 * every URI comparison. onStart binds AudioService and AudioCacheService and registers three
 * broadcast receivers. The services arrive through the connection objects, so uses of audioService
 * and audioCache are null-checked, and onStop saves the cache, unbinds and unregisters. Play
 * requests go to AudioService as intents carrying the track index, player type 2 and a seek
 * position, while the receivers feed state back into the status text, seek bar and menus.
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

public class Podcast3901_Episode extends SherlockActivity {
	
	/**
	 * A switch checked before download entries are offered in the context and options menus;
	 * nothing in this class changes it.
	 */
	private static boolean downloadEnabled = true;
	
	
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Stays -1 until onCreate resolves it. A negative id makes onCreate fall back to the app name
	 * as the action bar title.
	 */
	int themeId = -1;

	/**
	 * Index of the shown item in playlist; -1 means no track is shown yet. It is saved under
	 * "Track" in onSaveInstanceState.
	 */
	int currentTrack = -1; 

	/**
	 * Nothing here sets this to true, so onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;
	
	Playlist playlist;


	/**
	 * Created while the activity is constructed, so runnables posted to it run on that thread's
	 * looper.
	 */
	final Handler handler = new Handler();
	
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	
	/**
	 * Finds the seek bar on first use and caches it in seekBar. onStop clears the field, so after
	 * a restart the bar is looked up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Shared with the receivers, which look it up on first use.
	 */
	ProgressBar downloadProgress;
	SeekBar seekBar;
	
	private TextView statusText;

	/**
	 * Replaced in onStart by the user's default play mode; until then it is STREAM.
	 */
	PlayMode playMode = PlayMode.STREAM;
	boolean audioCacheBound;
	boolean cacheReady;
	/**
	 * Null until the cache service is bound, and reset in onStop. While it is null, several
	 * actions send intents to AudioCacheService instead.
	 */
	AudioCacheService audioCache;
	private ServiceConnection audioCacheConnection = new EpisodeAudioCacheConnection(this);
	TextView timeCurrent;
	private TextView timeTotal;
	private ImageView backgroundFrosting;
	/**
	 * Together with audioCacheBound, prevents onStart from calling bindService again while a bind
	 * is pending.
	 */
	private boolean audioCacheBinding;

	boolean audioServiceBound;
	private boolean audioServiceBinding;
	private ServiceConnection audioServiceConnection = new EpisodeAudioServiceConnection8(this);
	/**
	 * Null until bound, and again after onStop. Status, menu and seek-bar code checks it before
	 * each use.
	 */
	AudioService audioService;
	
	/**
	 * Starts playback in the current play mode, treating a null mode as STREAM.
	 */
	private class PlayClickListener implements View.OnClickListener {

		public void onClick(View view) {
			PlayMode playMode = Podcast3901_Episode.this.playMode;
			if (playMode == null) {
				playMode = PlayMode.STREAM;
			}
			startPlayback(playMode);
		}
		
	}
	
	/**
	 * Pause is sent only when the service is on this playlist and track; see pausePlayback.
	 */
	private class PauseClickListener implements View.OnClickListener {

		public void onClick(View view) {
			pausePlayback();
		}
		
	}


	/**
	 * Returns the cache's state for the URI, or defaultState when no cache is bound or the cache
	 * reports NONE. For example, a cached DOWNLOADED returns DOWNLOADED, and no cache returns
	 * defaultState.
	 */
	final CacheStatus getCacheStateOr(String fromUri, CacheStatus defaultState) {
		CacheStatus cacheState = CacheStatus.NONE;
		
		if (audioCache != null) {
			cacheState = audioCache.getState(fromUri);
		}
		if (cacheState == CacheStatus.NONE) {
			cacheState = defaultState;
		}
		return cacheState;
	}
	
	/**
	 * Updates the UI to display the details of the specified track.
	 * 
	 * @param track
	 *            The zero-based index of the specified track within the
	 *            playlist.
	 */
	void showTrack(int track) {
		// Nothing changes, not even currentTrack, when the playlist or item is missing, so an
		// invalid index leaves the previous track on screen.
		if (playlist == null) 
			return;
		
		AudioItem item = playlist.getItem(track);
		if (item == null)
			return;
		
		currentTrack = track;

		String title = item.getTitle();
		String description = item.getDescription();
		String artistText = item.getArtist(); 
		String dateText = "";
		
		// Parseable dates are shown relative to now at minute resolution with abbreviated units.
		// Unparseable dates are shown as the raw string.
		if (item.getDate() != null && item.getDate().length() > 0) {
			Date date = DateParser.parse(item.getDate());
			Date now = new Date();
			if (date != null) {
				dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 
						DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				dateText = item.getDate();
			}
		}
		
		// Set title
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
		
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (currentTrack != -1 && playlist != null) {
			// The position is shown one-based: index 0 of a 12-item playlist passes 1 and 12 to
			// the x_of_y string.
			String trackStr = getString(R.string.x_of_y, 
					currentTrack + 1,
					playlist.getCount());
			if (trackText != null) {
				trackText.setText(trackStr);
				trackText.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackText != null) {
				trackText.setVisibility(View.GONE);
			}
		}
		
		TextView dateTextView = (TextView) findViewById(R.id.date_text);
		if (dateText != null && dateText.length() > 0) {
			if (dateTextView != null) {
				dateTextView.setText(dateText);
				dateTextView.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateTextView != null) {
				dateTextView.setVisibility(View.GONE);
			}
		}
	
		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null) {
			if (description != null) {
				descriptionText.setText(description);
			} else {
				descriptionText.setText(getString(R.string.no_description));
			}
		}
		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistTextView = (TextView) findViewById(R.id.artist_text);
		// When the artist is empty, the heading, divider and text are hidden together.
		if (artistText.length() > 0) {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE); 
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE); 
			}
			if (artistTextView != null) {
				artistTextView.setText(artistText);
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
		// The status comes from the cache first; the player-state block below may overwrite it.
		refreshStatus(item.getUri());
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
			if (getSeekBar() != null) {
				// Item durations are in seconds and the seek bar in milliseconds, so a 90 s item
				// gives a max of 90000.
				seekBar.setMax(item.getDuration() * 1000);
			}
		}
		// Restores the last stored position for this URI, or zeroes the bar when none is stored.
		setProgressFromCache(item.getUri());
		updateGotoMenuItem();
		updateMenuItems();
		
		// Update UI to reflect actual player state
		if (audioService != null) {
			// Repeats the AudioService receiver's state handling, so the newly shown track matches
			// the player without waiting for a broadcast.
			setPlayButtonsVisible(audioService.isPlaying());
			
			PlayerState state = audioService.getState(); 
			if (state == PlayerState.Playing) {
				updateSeekBar();
				startTimer();
				setStatusText(getCacheStateOr(getCurrentUri(), CacheStatus.PLAYING));
			} else if (state == PlayerState.Paused) {
				stopTimer();
				setStatusText(CacheStatus.PAUSED);
			} else if (state == PlayerState.Stopped) {
				resetProgress();
				startTimer();
				setStatusText(getCacheStateOr(getCurrentUri(), CacheStatus.STOPPED));
			} else if (state == PlayerState.Preparing) {
				startTimer();
				if (playlist != null) {
					AudioItem ai = playlist.getItem(currentTrack);
					if (ai != null && ai.isDownloadable()) {
						if (audioCache == null || !audioCache.isReady(ai.getUri())) {
							setStatus(getString(R.string.buffering));
						}
					}
				}
			}
		}
		
		String str = "Podcast (" + UiHelper.getTitle(this, themeId) + ")";
	}

	/**
	 * Starting the service before binding keeps it running after the activity unbinds. It binds
	 * only when not already bound; when already bound, the seek bar is refreshed immediately
	 * instead.
	 */
	void startAudioService(Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			updateSeekBar();
		}
	}
	

	/**
	 * Adds an item only when no item with that id exists, so repeated calls for one id leave a
	 * single entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resId) {
		if (menu.findItem(id) == null) {
			menu.add(android.view.Menu.NONE, id, android.view.Menu.NONE, resId);
		}
	}

	/**
	 * STOPPED and READY clear the status text; every other state shows its own text from
	 * CacheStatus.getText.
	 */
	void setStatusText(CacheStatus state) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (state == CacheStatus.STOPPED || state == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(state.getText(this));
			}
		}
	}

	/**
	 * Does nothing unless currentTrack is a valid playlist index. Local files and live streams
	 * play at once, and unavailable items are skipped. A downloadable item plays from the cache
	 * when ready, streams in STREAM mode, and otherwise starts a download after its seek position
	 * is stored. Items matching none of these cases do nothing.
	 */
	private void startPlayback(PlayMode playMode) {
		if (playlist == null || !playlist.isValidIndex(currentTrack)) {
			return;
		}
		// The service is pointed at this playlist before any play intent, so the track index in
		// the intent refers to it.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setActive(true);
		}
		AudioItem item = playlist.getItem(currentTrack);
		
		if (item == null) 
			return;

		if (item.isLocalFile() || item.isLiveStream()) {
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", 
					null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			// The seek bar position is sent with the request and also stored in the cache for this
			// URI.
			int seekTo = getSeekProgress();
			intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
			if (audioCache != null) {
				audioCache.putInt(item.getUri(), seekTo);
			}
			setStatusText(CacheStatus.PLAYING);
			startAudioService(intent);
			return;
		} else if (item.isUnavailable()) {
			return;
		}
		if (item.isDownloadable()) {
			if (audioCache != null) {
				if (audioCache.isReady(item.getUri())) {
					Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", 
							null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					
					int seekTo = getSeekProgress();
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
					audioCache.putInt(item.getUri(), seekTo);
					if (audioService != null) {
						// When the service is already on this URI, the status follows its actual
						// source, for example STREAMING while a cached file is still being
						// streamed.
						if (isCurrentTrack(audioService.getCurrentItem().getUri())) {
							if (audioService.isStreaming()) {
								setStatusText(CacheStatus.STREAMING);
							} else {
								setStatusText(CacheStatus.PLAYING);
							}
						} else {
							setStatusText(CacheStatus.PLAYING);
						}
					} else {
						setStatusText(CacheStatus.PLAYING);
					}
					
					startAudioService(intent);
					return;
				} else {
					// The file is not cached: STREAM mode plays it from the network, and any other
					// mode downloads it first.
					if (playMode == PlayMode.STREAM) {
						Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", 
								null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
						intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						
						int seekTo = getSeekProgress();
						intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
						audioCache.putInt(item.getUri(), seekTo);
						if (audioService != null) {
							if (isCurrentTrack(audioService.getCurrentItem().getUri())) {
								if (audioService.isPlayingFromCache()) {
									setStatusText(CacheStatus.PLAYING);
								} else {
									setStatusText(CacheStatus.STREAMING);
								}
							} else {
								setStatusText(CacheStatus.STREAMING);
							}
						} else {
							setStatusText(CacheStatus.STREAMING);
						}
						startAudioService(intent);
					} else {
						// canDownload refuses URIs that are already queued, downloading,
						// downloaded or playing, so repeated taps do not start duplicate
						// downloads.
						if (canDownload(item.getUri())) {
							String uri = item.getUri();
							if (uri != null && uri.length() > 0) {
								if (StorageChecker.isExternalStorageAvailable()) {
									audioCache.putInt(item.getUri(), getSeekProgress());
									// These arguments match context item 11, download and play. A
									// false return means the download could not start, and the
									// user is told.
									if (!audioCache.download(uri, false, true)) {
										Toast.makeText(this, R.string.error_unable_to_start_download,
												Toast.LENGTH_LONG).show();
									} 
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
			} else {
				// Downloadable items need the bound cache; without it the user gets only an error
				// toast.
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Swaps the play and pause buttons and retargets the click listener of the shared buttons
	 * container, so a tap on it pauses while playing and plays otherwise.
	 */
	void setPlayButtonsVisible(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttons == null) {
			buttons = findViewById(R.id.buttons);
		}
		if (buttons != null) {
			if (isPlaying) {
				buttons.setOnClickListener(pauseClickListener);
			} else {
				buttons.setOnClickListener(playClickListener);
			}
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private View buttons;

	private ImageButton pauseButton;

	private ImageButton playButton;
	
	/**
	 * Returns false without a cache. Otherwise it returns true unless the URI is queued,
	 * downloading, downloaded or playing; for example, PAUSED and NONE allow a download.
	 */
	private boolean canDownload(String url) {
		if (audioCache != null) {
			CacheStatus state = audioCache.getState(url);
			if (state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING ||
					state == CacheStatus.DOWNLOADED || state == CacheStatus.PLAYING) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * True when the service holds a playlist matching this one, whichever track it plays.
	 */
	private boolean isServicePlayingTrack() {
		return audioService != null &&
					playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean isQueuedOrDownloading(String url) {
		if (audioCache != null) {
			CacheStatus state = audioCache.getState(url);
			if (state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stricter than isServicePlayingTrack: the service's track index must also equal the shown
	 * track.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null &&
					playlist != null && playlist.matches(audioService.getPlaylist()) &&
					audioService.getTrackIndex() == currentTrack;
	}

	final boolean isCurrentTrack(String filename) {
		return filename != null && filename.length() > 0 && filename.equals(getCurrentUri());
	}

	/**
	 * Marks the cache entry PAUSED before sending PAUSE. Nothing happens when the service is on
	 * another playlist or track.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
				&& audioService.getTrackIndex() == currentTrack) {
			if (audioCache != null) {
				audioCache.setState(getCurrentUri(), CacheStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", 
					null, getApplicationContext(), AudioService.class));
		}
	}

	final void setStatus(String status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(status);
		}
	}

	/**
	 * Falls back to 0 when the layout has no seek bar.
	 */
	private int getSeekProgress() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Without a cache the status text is left unchanged.
	 */
	final void refreshStatus(String uri) {
		if (audioCache != null) {
			setStatusText(audioCache.getState(uri));
		}
	}

	/**
	 * Returns "" without a playlist or when currentTrack does not resolve to an item.
	 */
	final String getCurrentUri() {
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUri() : "";
	}
	
	/**
	 * Only a positive stored position is applied; 0 resets the seek bar.
	 */
	final void setProgressFromCache(String uri) {
		// Without a bound cache nothing is touched, not even a reset.
		if (audioCache != null) {
			int seekPosition = audioCache.getInt(uri);
			if (seekPosition > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
			} else {
				resetProgress();
			}
		}
	}


	final void updateGotoMenuItem() {
		if (gotoTrackItem == null) 
			return;
		
		boolean isVisible = gotoTrackItem.isVisible();
		// Shown only while the service plays this playlist and the playlist's current index
		// differs from the shown track. The menu is invalidated only when the visibility actually
		// flips.
		boolean showGotoTrackItem = audioService != null &&
								currentTrack != -1 && isServicePlayingTrack() &&
								!(playlist != null && playlist.getCurrentIndex() == currentTrack);
		
		if (isVisible != showGotoTrackItem) {
			gotoTrackItem.setVisible(showGotoTrackItem);
			invalidateOptionsMenu();
		}
	}
	
	private void setTotalTime(String time) {
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}

	/**
	 * Recomputes the visibility of the download, cancel and delete items for the shown track, and
	 * invalidates the options menu once, only if any item changed. For example, a downloadable
	 * item that is not ready and in state NONE shows download and hides cancel and delete.
	 */
	final void updateMenuItems() {
		boolean invalidated = false;
		if (audioCache != null && playlist != null) {
			String cacheFile = getCurrentUri();
			
			AudioItem item = playlist.getItem(currentTrack);
			boolean canDownload = item != null && item.isDownloadable() && !audioCache.isReady(cacheFile);
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean showDownloadItem = canDownload && canDownload(cacheFile);
				if (isVisible != showDownloadItem) {
					invalidated = true;
					downloadItem.setVisible(showDownloadItem);
				}
			}
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				// Unlike onPrepareOptionsMenu, only DOWNLOADING shows cancel here, not QUEUED.
				boolean showCancelDownloadItem = canDownload && audioCache != null && audioCache.getState(cacheFile) == CacheStatus.DOWNLOADING;
				if (isVisible != showCancelDownloadItem) {
					invalidated = true;
					cancelDownloadItem.setVisible(showCancelDownloadItem);
				}
			}
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean showDeleteItem = item != null && item.isDownloadable() && audioCache.isReady(getCurrentUri());
				if (isVisible != showDeleteItem) {
					invalidated = true;
					deleteItem.setVisible(showDeleteItem);
				}
			}
		} else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					invalidated = true;
					downloadItem.setVisible(false);
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					invalidated = true;
					cancelDownloadItem.setVisible(false);
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					invalidated = true;
					deleteItem.setVisible(false);
				}
			}
		}
		if (invalidated) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}

	/**
	 * Zeroes the seek bar and writes "0:00" even when the bar is missing.
	 */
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
	 * Posted on the seek bar one second after each updateSeekBar call made while the service is
	 * playing.
	 */
	Runnable seekUpdater = new EpisodeSeekUpdater(this);
	
	/**
	 * Always looks the seek bar up again, unlike getSeekBar, and returns early without a bar or a
	 * service. When the service is prepared on this playlist and track, max, position and total
	 * time come from the service. Otherwise the position stored in the cache for the shown item is
	 * used.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null) 
			return;
		
		boolean isPlayingCurrentTrack =
					(playlist != null) && playlist.matches(audioService.getPlaylist()) &&
					(audioService.getTrackIndex() == currentTrack);
		if (audioService.isPrepared() && isPlayingCurrentTrack) {
			seekBar.setMax(audioService.getDuration());
			int currentPosition = audioService.getPosition();
			if (currentPosition > 0) {
				seekBar.setProgress(currentPosition);
				setCurrentTime(TimeFormatter.formatMillis(currentPosition));
			}
			else {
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
				// Schedules seekUpdater only while the service reports playing.
				seekBar.postDelayed(seekUpdater, 1000);
			}
		} else {
			AudioItem item = null;
			if (playlist != null) {
				item = playlist.getItem(currentTrack);
			}
			if (audioCache != null && item != null) {
				int seekPosition = audioCache.getInt(item.getUri());
				if (seekPosition > 0) {
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		}
		
		// A new listener is attached on every call and replaces the previous one.
		seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener14(this));
		
		// The pause button shows only when the service is playing this exact track.
		boolean showPlayButtons = audioService.isPlaying() && isPlayingCurrentTrack;
		setPlayButtonsVisible(showPlayButtons);
	}
	
	/**
	 * The ticker's callback is given this activity. It is started and stopped according to the
	 * player state.
	 */
	private ProgressTicker progressTicker = new ProgressTicker(new EpisodeTickerCallback(this));

	final void stopTimer() {
		if (progressTicker != null) {
			progressTicker.stop();
		}
	}

	/**
	 * timeCurrent is assigned in setCurrentTime; until that has run, startTimer does nothing.
	 */
	final void startTimer() {
		if (progressTicker != null) {
			if (timeCurrent != null) {
				progressTicker.start();
				timeCurrent.setVisibility(View.VISIBLE); 
			}
		}
	}

	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean selected = true;
		
		// These ids match those added in onCreateContextMenu: 11 download and play, 12 download,
		// 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
		switch (item.getItemId()) {
			case 15:
				startPlayback(playMode);
				break;
			case 14:
				startPlayback(PlayMode.STREAM);
				break;
			case 12:
				if (audioCache != null) {
					audioCache.download(getCurrentUri(), false, false);
				} else {
					// Without a bound cache, the request goes to AudioCacheService as an intent,
					// which also starts that service.
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
							getCurrentUri());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case 11:
				if (audioCache != null) {
					audioCache.download(getCurrentUri(), false, true);
				} else {
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
							getCurrentUri());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
					startService(intent);
				}
				break;
			case 13:
				if (audioCache != null) {
					// Cancelling needs the bound cache; otherwise the choice is ignored.
					audioCache.cancelDownload(getCurrentUri());
				}
				break;
			case 16:
				if (isPlayingCurrentTrack()) {
					pausePlayback();  
				}
				break;
			case 17:
				if (isServicePlayingTrack()) {
					startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", 
								null, getApplicationContext(), AudioService.class));
				}
				break;
			case 18:
				if (isServicePlayingTrack()) { 
					// Rewind stores 0 for the playlist's current item and moves the visible bar
					// only if that item is the shown track.
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCache.putInt(currentItem.getUri(), 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case 19:
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentUri());
				} else {
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
							getCurrentUri());
					startService(intent);
				}
				break;
			default:
				selected = super.onContextItemSelected(item);
				break;
		}
		return selected;
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.podcast_episode_podcast3901);
		
		TextView text = (TextView) findViewById(R.id.status_text);
		if (text != null) {
			// If parsing fails, the exception is swallowed and the layout's own text colour stays.
			try {
				text.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException ex) {}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Play, pause and the container all get the context menu, so a long press anywhere on
			// the controls opens it.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttons == null) {
			buttons = findViewById(R.id.buttons);
		}
		if (buttons != null) {
			registerForContextMenu(buttons);
		}
		
		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this, "com.mivorio.dev236075.app245542.Podcast3901");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeHelper.getDrawableId(this, "button_grid"));
			if (themeId >= 0) {
				final String title = UiHelper.getTitle(this, themeId);
				UiHelper.setTitle(actionBar, title);
			} else {
				UiHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// After recreation, the track saved under "Track" is restored, so onStart shows it again.
		if (bundle != null) {
			Bundle extras = bundle;
			
			currentTrack = extras.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}

		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast3901_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}
		AdManager.onCreate(this);
		
		// The hardware volume keys adjust media volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null) 
			return;
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		// Without a cache or playlist, only the header title is set.
		if (audioCache == null || playlist == null)
			return;
				
		AudioItem item = playlist.getItem(currentTrack);
		// Items that are not both downloadable and uncached get play, pause, stop, rewind and
		// delete entries and return early. Downloadable uncached items continue below to get
		// download, cancel and stream choices.
		if (!(item != null && item.isDownloadable() && !audioCache.isReady(getCurrentUri()))) {
			if (audioService != null) {
				if (!isPlayingCurrentTrack() || (isPlayingCurrentTrack() && !audioService.isPlaying())) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				// With no service, isPlayingCurrentTrack is false, so play is always offered here
				// and the right-hand side is never evaluated.
				if (!isPlayingCurrentTrack() || (isPlayingCurrentTrack() && !audioService.isPlaying())) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			}
			
			// Rewind is offered only past the start. It reads the seekBar field directly, which is
			// null after onStop until it is looked up again.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			
			if (audioCache.isReady(getCurrentUri())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
			
			return;
		}
		
		if (downloadEnabled && canDownload(getCurrentUri())) {
			addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
			addMenuItem(menu, 12, R.string.audio_context_menu_download);
		}
		
		if (isQueuedOrDownloading(getCurrentUri())) {
			addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
		}
		
		// Streaming is offered unless the URI is already streaming, downloading, downloaded,
		// playing or paused; QUEUED and NONE still allow it.
		boolean canStream = true;
		String url = getCurrentUri();
		if (audioCache != null) {
			CacheStatus state = audioCache.getState(url);
			if (state == CacheStatus.STREAMING ||
				state == CacheStatus.DOWNLOADING ||
				state == CacheStatus.DOWNLOADED ||
				state == CacheStatus.PLAYING ||
				state == CacheStatus.PAUSED) {
				canStream = false;
			}
		}
		if (canStream) 
			addMenuItem(menu, 14, R.string.audio_context_menu_stream);
		
		// isPlayingCurrentTrack is false without a service, so audioService is non-null whenever
		// the right-hand side runs.
		if (isPlayingCurrentTrack() && audioService.isPlaying()) {
			addMenuItem(menu, 16, R.string.audio_context_menu_pause);
		}
		if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
			addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		}

		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
		
		if (audioCache.isReady(getCurrentUri())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			// Dialog id 0 is the about dialog.
			case 0:
				return AboutDialogFactory.createAboutDialog(this);
			
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// These items are kept in fields so updateMenuItems and updateGotoMenuItem can toggle them
		// later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider sap = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (sap != null) {
					String historyFilename = "share_history.xml";
					sap.setShareHistoryFileName(historyFilename);

					String subject = ""; 
					
					String defaultSubject = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrack);
						if (item != null) {
							String title = item.getTitle();
							String artist = item.getArtist();
							String genre = item.getGenre();
							String date = item.getDate();
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasGenre = genre != null && genre.length() > 0;
							boolean hasDate = date != null && date.length() > 0;
							// Places the artist, genre and formatted date that are present in
							// parentheses after the title, then appends a space and the URI. When
							// none of them is present, the subject is just the title and the URI.
							if (hasArtist || hasGenre || hasDate) {
								subject = title + " (";
								if (hasArtist) {
									subject += artist;
									if (hasGenre) {
										subject += ", " + genre;
									}
									if (hasDate) {
										Date dt = DateParser.parse(date);
										if (dt != null) {
											subject += ", " + DateUtils.formatDateTime(this, dt.getTime(), 
												DateUtils.FORMAT_ABBREV_ALL | 
												DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (hasGenre) {
									subject += genre;
									if (hasDate) {
										Date dt = DateParser.parse(date);
										if (dt != null) {
											subject += ", " + DateUtils.formatDateTime(this, dt.getTime(), 
												DateUtils.FORMAT_ABBREV_ALL | 
												DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								if (hasDate) {
									Date dt = DateParser.parse(date);
									if (dt != null) {
										subject += DateUtils.formatDateTime(this, dt.getTime(), 
											DateUtils.FORMAT_ABBREV_ALL | 
											DateUtils.FORMAT_SHOW_DATE);
									}
								}
								subject += ")";
							} else {
								subject = title;
							}
							subject += " ";
							subject += item.getUri();
						}
					} else {
						// Without a playlist, the subject falls back to the activity title.
						subject = defaultSubject;
					}
					
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
					sap.setShareIntent(sendIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		UiHelper.inflateCommonMenu(menuInflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		stopTimer();
		super.onDestroy();
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent == null) 
			return;
		
		// setIntent makes later getIntent calls, such as in onStart, see the new extras.
		setIntent(intent);
		
		Playlist localPlaylist = Podcast3901_PlaylistManager.getCurrentPlaylist();
		// A null playlist from the manager keeps the one already held.
		if (localPlaylist != null) {
			playlist = localPlaylist;
		}
		
		int nextTrack = intent.getIntExtra("TRACK_INDEX", -1);
		// A missing TRACK_INDEX extra keeps the current track.
		if (nextTrack != -1) {
			showTrack(nextTrack);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = true;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (isServicePlayingTrack()) {
					startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", 
							null, getApplicationContext(), AudioService.class));
				}
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			case R.id.download:
				if (audioCache != null) {
					audioCache.download(getCurrentUri(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
							getCurrentUri());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentUri());
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					int track = playlist.getCurrentIndex();
					// -1 means the playlist has no current track, and the user is told so.
					if (track != -1) {
						showTrack(track);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rewind:
				if (isServicePlayingTrack()) {
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem ai = playlist.getCurrentItem();
						if (ai != null) {
							audioCache.putInt(ai.getUri(), 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case R.id.delete:
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentUri());
				} else {
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
							getCurrentUri());
					startService(intent);
				}
				break;
			default:
				// Unhandled ids go to the shared UiHelper handler first, then to the superclass.
				selected = UiHelper.handleMenuItem(this, item) ||
								super.onOptionsItemSelected(item);
				break;
		}
		return selected;
	}

	@Override
	protected void onPause() {
		AdManager.onPause(this);
		
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only show the 'goto track' item if it's relevant (i.e. something is
		// actually playing).
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.matches(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				// Requires a current index that exists and differs from the shown one, for example
				// current 3 while showing 1.
				boolean isOnWrongTrack = trackIndex != -1 && trackIndex != currentTrack;

				gotoTrackItem.setVisible(isPlaying && isOnWrongTrack);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		
		// Applies the same rules as updateMenuItems, except that cancel also appears while QUEUED,
		// and all three items are hidden when downloadEnabled is false.
		if (downloadEnabled && audioCache != null && playlist != null) {
			String cacheFile = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			boolean canDownload = item != null && item.isDownloadable() && !audioCache.isReady(cacheFile);
			if (downloadItem != null) {
				boolean showDownloadItem = canDownload && this.canDownload(cacheFile);
				downloadItem.setVisible(showDownloadItem); 
			}
			if (cancelDownloadItem != null) {
				boolean showCancelDownloadItem = canDownload && isQueuedOrDownloading(cacheFile);
				cancelDownloadItem.setVisible(showCancelDownloadItem);
			}
			if (deleteItem != null) {
				boolean showDeleteItem = item != null && item.isDownloadable() && audioCache.isReady(getCurrentUri());
				deleteItem.setVisible(showDeleteItem);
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
		AdManager.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written so that onCreate can restore the shown track after recreation.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onStart(this);
		
		// Initialize/retrieve the latest playlist
		if (playlist == null) {
			playlist = Podcast3901_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast3901_PlaylistManager.getCurrentPlaylist();
			Playlist localPlaylist = playlist; 
		}
		
		// Update UI to show current item
		if (playlist != null) {
			// A track that was restored or shown earlier takes precedence. Otherwise the launching
			// intent's TRACK_INDEX is used, and -1 shows nothing.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}
		
		// Reread on every start, so preference changes made elsewhere take effect when the screen
		// returns.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// The binding flag prevents a second bind while one is pending; onStop resets both flags.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			// Bind AudioService
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", 
						null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", 
						null, getApplicationContext(), AudioCacheService.class), 
					audioCacheConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered once per start. onStop unregisters it and clears
		// the field, so the next onStart registers a fresh one.
		if (audioServiceReceiver == null) {
			IntentFilter filter = 
					new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3901_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (fileDownloaderReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast3901_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		
		if (audioCacheReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast3901_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
		updateSeekBar();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The cache is saved under the same file name that the audio-cache receiver matches.
		// Without a bound cache, a SAVE_CACHE intent asks the service to save it.
		if (audioCache != null) {
			audioCache.saveCache("Podcast3901_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE",
								null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3901_cache.dat");
			startService(intent);
		}
		// Services are unbound and their fields set to null, so code that runs after stop sees no
		// service or cache and takes the null-guarded paths.
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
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
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		// Cached views are dropped and looked up again on next use.
		statusText = null;
		seekBar = null;
		AdManager.onStop(this);
	}
	
	private Podcast3901_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3901_Episode$FileDownloaderReceiver fileDownloaderReceiver; 
	private Podcast3901_Episode$AudioCacheServiceReceiver audioCacheReceiver;
}
