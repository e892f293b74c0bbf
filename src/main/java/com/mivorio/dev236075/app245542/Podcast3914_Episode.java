/*
 * Runs the podcast episode screen: it shows one track of the shared playlist (title, position in
 * list, date, description, artist, seek position) and lets the user play, pause, stop, rewind,
 * stream, download, cancel or delete it. onStart fetches the playlist from
 * Podcast3914_PlaylistManager, loads the track, binds AudioService and AudioCacheService, and
 * registers three broadcast receivers that call back into this activity's package-private fields
 * and methods. onStop saves the cache file, unbinds both services, unregisters the receivers and
 * drops cached views. The service fields are null whenever no service is attached, so methods
 * check them before use. Playback always starts with a PLAY intent to AudioService that carries
 * the track index, player type 2 and, from startPlayback, a seek position.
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

public class Podcast3914_Episode extends SherlockActivity{
	/**
	 * Activity index used for the action bar title; stays -1 until onCreate looks it up, and a
	 * negative value falls back to the app name.
	 */
	int titleId = -1;
	/**
	 * Playlist index of the shown track, or -1 for none; saved under "Track" in
	 * onSaveInstanceState.
	 */
	int trackIndex = -1;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of filling in its share
	 * intent.
	 */
	private boolean shareEnabled = false;
	Playlist playlist;
	private TextView statusText;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private MenuItem gotoCurrentMenuItem;
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;
	private ImageView frostingImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Looked up by the receivers on first use and then kept.
	 */
	ProgressBar downloadProgress;
	
	// AudioService housekeeping fields.
	AudioService audioService;
	/**
	 * Set before bindService so onStart does not bind again while a connection is pending; cleared
	 * in onStop together with audioServiceBound.
	 */
	private boolean audioBindRequested;
	boolean audioServiceBound;
	private Podcast3914_Episode$AudioServiceReceiver audioReceiver;
	
	// Audio cache service housekeeping fields.
	AudioCacheService audioCacheService;
	private boolean cacheBindRequested;
	boolean cacheBound;
	boolean cacheReady;
	private Podcast3914_Episode$AudioCacheServiceReceiver cacheReceiver;
	private Podcast3914_Episode$FileDownloaderReceiver downloaderReceiver;
	
	// Default player mode.
	PlayMode playerMode = PlayMode.STREAM;
	
	/**
	 * Gates the download entries in the context menu and all three cache entries in
	 * onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Created with the constructing thread's looper; the cache receiver posts its delayed status
	 * reset here.
	 */
	final Handler handler = new Handler();
	/**
	 * updatePlayPauseButtons swaps which of these two listeners is on the buttons view, depending
	 * on whether playback is running.
	 */
	private EpisodeActionClickListener8 playClickListener = new EpisodeActionClickListener8(this, (byte) 0);
	private EpisodePlayClickListener8 pauseClickListener = new EpisodePlayClickListener8(this, (byte) 0);
	
	private ServiceConnection audioConnection = new EpisodePlaybackConnection(this);
	private ServiceConnection cacheConnection = new EpisodeCacheConnection17(this);

	/**
	 * Started while paused and stopped in the other player states.
	 */
	private ProgressTicker progressPulse = new ProgressTicker(new EpisodeBlinkTask7(this));
	
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Looks up the seek bar on first use; callers check the result for null and then use the
	 * seekBar field directly.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * updateSeekBar posts this on the seek bar one second ahead while the player is playing this
	 * track.
	 */
	Runnable progressUpdater = new EpisodeProgressUpdater15(this);

	// Helper methods.
	final CacheStatus resolveCacheStatus(String file, CacheStatus altStatus) {
		CacheStatus status = CacheStatus.NONE;
		if (audioCacheService != null) {
			status = audioCacheService.getState(file);
		}
		return status == CacheStatus.NONE ? altStatus : status;
	}
	
	/**
	 * Returns without changing anything when there is no playlist or no item at index; otherwise
	 * it sets trackIndex before any call that uses getCurrentFile, so those calls see the new
	 * track.
	 */
	void loadTrack(int index) {
		if (playlist == null) {
			return;
		} else {
			AudioItem item = playlist.getItem(index);
			if (item == null) {
				return;
			}
			trackIndex = index;
			String title = item.getTitle();
			final String description = item.getDescription();
			String publishDate = "";
			// A date that cannot be parsed is shown as the raw string; an empty or missing date
			// hides the date view.
			if (item.getPubDate() != null && item.getPubDate().length() > 0) {
				Date date = DateParser.parse(item.getPubDate());
				final Date now = new Date();
				if (date != null) {
					publishDate = DateUtils.getRelativeTimeSpanString(date.getTime(),
							now.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS,
							DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
				} else {
					publishDate = item.getPubDate();
				}
			}
			
			TextView titleText = (TextView)findViewById(R.id.title_text);
			if (titleText != null) {
				titleText.setText(title);
			}
			
			TextView trackText = (TextView)findViewById(R.id.track_text);
			if (trackIndex != -1 && playlist != null) {
				// The display is 1-based: trackIndex 0 in a 12-item playlist passes 1 and 12 to
				// the x_of_y string.
				String trackOfTotal = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
				if (trackText != null) {
					trackText.setText(trackOfTotal);
					trackText.setVisibility(View.VISIBLE);
				}
			} else {
				if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}
			}
			
			TextView dateText = (TextView)findViewById(R.id.date_text);
			if (publishDate != null && publishDate.length() > 0) {
				if (dateText != null) {
					dateText.setText(publishDate);
					dateText.setVisibility(View.VISIBLE);
				}
			} else {
				if (dateText != null) {
					dateText.setVisibility(View.GONE);
				}
			}
			
			TextView descText = (TextView)findViewById(R.id.description_text);
			if (descText != null) {
				if (description != null) {
					descText.setText(description);
				} else {
					descText.setText(getString(R.string.no_description));
				}
			}
			
			String artist = item.getArtist();
			TextView artistLabel = (TextView)findViewById(R.id.artist_heading);
			View artistDivider = findViewById(R.id.artist_line);
			TextView artistText = (TextView)findViewById(R.id.artist_text);
			// An empty artist hides the heading, divider and text together.
			if (artist.length() > 0) {
				if (artistLabel != null) {
					artistLabel.setVisibility(View.VISIBLE);
				}
				if (artistDivider != null) {
					artistDivider.setVisibility(View.VISIBLE);
				}
				if (artistText != null) {
					artistText.setText(artist);
					artistText.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistLabel != null) {
					artistLabel.setVisibility(View.GONE);
				}
				if (artistDivider != null) {
					artistDivider.setVisibility(View.GONE);
				}
				if (artistText != null) {
					artistText.setVisibility(View.GONE);
				}
			}
			
			updateStatus(item.getUrl());
			updateProgressFromCache(item.getUrl());
			
			// Item duration is in seconds, while the seek bar works in milliseconds: 90 s gives a
			// max of 90000, matching the millisecond positions from POSITION_CHANGED.
			if (item.getDuration() > 0) {
				setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
				if (getSeekBar() != null) {
					seekBar.setMax(item.getDuration() * 1000);
				}
			}
			updateGotoMenu();
			updateMenuItems();
			// Applies the same per-state handling as the audio receiver's STATE_CHANGED branch,
			// but using the service's current state and without checking which item is playing.
			if (audioService != null) {
				updatePlayPauseButtons(audioService.isPlaying());
				PlayerState state = audioService.getState();
				if (state == PlayerState.Playing) {
					updateSeekBar();
					stopProgressPulse();
					setPlaybackStatus(resolveCacheStatus(this.getCurrentFile(), CacheStatus.PLAYING));
				} else if (state == PlayerState.Paused) {
					startProgressPulse();
					setPlaybackStatus(CacheStatus.PAUSED);
				} else if (state == PlayerState.Stopped) {
					resetProgress();
					stopProgressPulse();
					setPlaybackStatus(resolveCacheStatus(this.getCurrentFile(), CacheStatus.STOPPED));
				} else if (state == PlayerState.Preparing) {
					stopProgressPulse();
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(trackIndex);
						if (trackItem != null && trackItem.isRemote() && (audioCacheService == null || !audioCacheService.isReady(trackItem.getUrl()))) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
            final String s = "Podcast (" + UiHelper.getActivityTitle(this, titleId) + ")";
		}
	}
	
	/**
	 * startService keeps the service running on its own; binding happens only when not already
	 * bound. An existing binding refreshes the seek bar at once, because the connection callback
	 * will not run again.
	 */
	void startAudioService(Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
	
	/**
	 * Adds an item only when its ID is not already in the menu.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int stringId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, stringId);
		}
	}
	
	/**
	 * READY and STOPPED clear the text; every other state shows its label.
	 */
	void setPlaybackStatus(CacheStatus state) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			// For a default state ignore the status update and simply clear that text area.
			if (state == CacheStatus.READY || state == CacheStatus.STOPPED) {
				statusText.setText("");
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}
	
	/**
	 * Picks a route from the track type. Local files and resources play at once. Unplayable items
	 * do nothing. Remote items need the cache service: a cached copy plays, STREAM mode streams,
	 * and any other mode starts a download only when isDownloadable allows it. An invalid index or
	 * missing item returns before any intent is sent.
	 */
	void startPlayback(PlayMode mode) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		} else {
			if (audioService != null) {
				// The service gets this playlist and auto-advance before the PLAY intent, so its
				// track index refers to this playlist.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();

				audioService.setAutoAdvance(true);
			}
			AudioItem trackItem = playlist.getItem(trackIndex);
			if (trackItem == null) {
				return;
			} else if (trackItem.isLocalFile() || trackItem.isResource()) {
				Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				// The seek bar progress in milliseconds is both sent as SEEK_TO and stored in the
				// cache, so this file resumes there later.
				final int seekPos = getSeekPosition();
				intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
				if (audioCacheService != null) {
					audioCacheService.putInt(trackItem.getUrl(), seekPos);
				}
				setPlaybackStatus(CacheStatus.PLAYING);
				startAudioService(intent);
			} else if (trackItem.isUnplayable()) {
				return;
			} else if (trackItem.isRemote()) {
				if (audioCacheService != null) {
					if (audioCacheService.isReady(trackItem.getUrl())) {
						Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						final int seekPos = getSeekPosition();
						intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
						audioCacheService.putInt(trackItem.getUrl(), seekPos);
						// STREAMING is shown only when the service is already streaming this same
						// file; otherwise PLAYING is shown.
						if (audioService == null || !isCurrentFile(audioService.getCurrentItem().getUrl()) || !audioService.isStreaming()) {
							setPlaybackStatus(CacheStatus.PLAYING);
						} else {
							setPlaybackStatus(CacheStatus.STREAMING);
						}
						startAudioService(intent);
					} else {
						if (mode == PlayMode.STREAM) {
							Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
							final int seekPos = getSeekPosition();
							intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
							audioCacheService.putInt(trackItem.getUrl(), seekPos);
							// The reverse check: PLAYING is shown only when the service is already
							// playing a cached copy of this file.
							if (audioService == null || !isCurrentFile(audioService.getCurrentItem().getUrl()) || !audioService.isPlayingCachedFile()) {
								setPlaybackStatus(CacheStatus.STREAMING);
							} else {
								setPlaybackStatus(CacheStatus.PLAYING);
							}
							startAudioService(intent);
						} else if (isDownloadable(trackItem.getUrl())) {
							final String fileUri = trackItem.getUrl();
							if (fileUri == null || fileUri.length() <= 0) {
								return;
							} else {
								if (StorageChecker.isExternalStorageAvailable()) {
									audioCacheService.putInt(trackItem.getUrl(), getSeekPosition());
									// The same download arguments as the "download and play"
									// context entry; a false return only shows a toast.
									if (!audioCacheService.download(fileUri, false, true)) {
										Toast.makeText(this,  R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				} else {
					Toast.makeText(this,  R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Looks up the views on first use; with playing true the pause button shows and a tap on the
	 * buttons view triggers the pause listener.
	 */
	void updatePlayPauseButtons(final boolean playing) {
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
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Example: PAUSED or NONE gives true; QUEUED, DOWNLOADING, DOWNLOADED or PLAYING gives false,
	 * as does having no cache service.
	 */
	private boolean isDownloadable(String file) {
		if (audioCacheService == null) {
			return false;
		} else {
			CacheStatus state = audioCacheService.getState(file);
			return state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING;
		}
	}

	private boolean isPlayingFromPlaylist() {
		// True when the service's playlist is the same as this screen's, whatever track it is on.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
	
	private boolean isQueuedOrDownloading(String file) {
		return audioCacheService != null && (audioCacheService.getState(file) == CacheStatus.QUEUED || audioCacheService.getState(file) == CacheStatus.DOWNLOADING);
	}
	
	private boolean isCurrentTrackActive() {
		// Adds to isPlayingFromPlaylist the rule that the service's track index equals the shown
		// track.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex; 
	}
	
	final boolean isCurrentFile(String fileUri) {
		// An empty or null URI never matches, so with no track loaded (current file "") nothing
		// counts as current.
		return fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentFile());
	}
	
	final void pausePlayback() {
		// Acts only when the service is on this exact track; the cache records PAUSED before the
		// PAUSE intent is sent.
		if (audioService != null && playlist != null && (playlist.isSameAs(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex)) {
			if (audioCacheService != null) {
				audioCacheService.setState(getCurrentFile(), CacheStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}
	
	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	private int getSeekPosition() {
		// Milliseconds from the seek bar, or 0 when there is no seek bar.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	final void updateStatus(String file) {
		if (audioCacheService != null) {
			setPlaybackStatus(audioCacheService.getState(file));
		}
	}
	
	final String getCurrentFile() {
		// Returns "" when there is no playlist or no item at trackIndex.
		AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
		return item != null ? item.getUrl() : "";
	}
	
	/**
	 * Only a positive stored position moves the seek bar; 0 resets it.
	 */
	final void updateProgressFromCache(String file) {
		if (audioCacheService != null) {
			final int seekPos = audioCacheService.getInt(file);
			if (seekPos > 0 && getSeekBar() != null) {
				seekBar.setProgress(seekPos);
				setCurrentTime(TimeFormatter.formatMillis(seekPos));
			} else if (seekPos <= 0) {
				resetProgress();
			}
		}
	}
	
	final void updateGotoMenu() {
		// Visible only while the service plays this playlist at a different index; the menu is
		// invalidated only when visibility actually changes.
		if (gotoCurrentMenuItem != null) {
			final boolean disp = gotoCurrentMenuItem.isVisible();
			final boolean sense = audioService != null && trackIndex != -1 && isPlayingFromPlaylist() && playlist != null && playlist.getCurrentIndex() != trackIndex;
			if (disp != sense) {
				gotoCurrentMenuItem.setVisible(sense);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}
	
	final void updateMenuItems() {
		// Compares each item's current visibility with the computed one and invalidates the menu
		// once, and only if something changed. Without a cache service or playlist, all three
		// items are hidden.
		boolean invalidate = false;
		if (audioCacheService != null && playlist != null) {
        	final String file = getCurrentFile();
    		AudioItem item = playlist.getItem(trackIndex);
        	// dlable: a remote item whose file the cache cannot yet serve.
        	final boolean dlable = item != null && item.isRemote() && !audioCacheService.isReady(file);
        	
        	if (downloadMenuItem != null) {
        		final boolean dispDL = downloadMenuItem.isVisible();
        		final boolean actualDl = dlable && isDownloadable(file);
    			if (dispDL != actualDl) {
    				downloadMenuItem.setVisible(actualDl);
    				invalidate = true;
    			}
        	}
        	
        	if (cancelDownloadMenuItem != null) {
        		final boolean disp = cancelDownloadMenuItem.isVisible();
        		// Here cancel requires DOWNLOADING; onPrepareOptionsMenu also shows it for QUEUED.
        		final boolean actual = dlable && audioCacheService != null && audioCacheService.getState(file) == CacheStatus.DOWNLOADING;
        		if (disp != actual) {
        			cancelDownloadMenuItem.setVisible(actual);
        			invalidate = true;
        		}
        	}
        	
        	if (deleteMenuItem != null) {
        		final boolean disp = deleteMenuItem.isVisible();
        		// Delete appears only for a remote item whose file is ready in the cache.
        		final boolean sense = item != null && item.isRemote() && audioCacheService.isReady(getCurrentFile());
        		if (disp != sense) {
        			deleteMenuItem.setVisible(sense);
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
		if (invalidate) {
			this.invalidateOptionsMenu();
		}
	}
	
	final void setCurrentTime(String timeText) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeText);
		}
	}
	/**
	 * Looks up the seek bar if needed, sets it to 0 and shows 0:00.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	final void updateSeekBar() {
		// The seek bar is looked up again on every call and stored, so views that were dropped in
		// onStop are picked up after a restart.
		SeekBar actualSeekBar = (SeekBar)findViewById(R.id.seekbar);
		seekBar = actualSeekBar;
		if (actualSeekBar != null && audioService != null) {
			final boolean samePlaylist = playlist != null && playlist.isSameAs(audioService.getPlaylist());
			final boolean sameTrack = samePlaylist && audioService.getTrackIndex() == trackIndex;
			// Live sync happens only when the player is prepared and on this playlist and track;
			// otherwise the cached position for the shown track is restored.
			if (audioService.isPrepared() && sameTrack) {
				// Synchronize the seek bar with the audio player state if it's playing this track.
				actualSeekBar.setMax(audioService.getDuration());
				int currentPos = audioService.getPosition();
				if (currentPos > 0) {
					actualSeekBar.setProgress(currentPos);
					this.setCurrentTime(TimeFormatter.formatMillis(currentPos));
				} else {
					actualSeekBar.setProgress(0);
					this.setCurrentTime("0:00");
				}
				// Duration is in milliseconds; zero or less shows 0:00.
				final int total = audioService.getDuration();
				if (total > 0) {
					this.setTotalTime(TimeFormatter.formatMillis(total));
				} else {
					this.setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					actualSeekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// Restore a cached seek position if the player is not playing this track.
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && item != null) {
					int seekPos = audioCacheService.getInt(item.getUrl());
					if (seekPos > 0) {
						actualSeekBar.setProgress(seekPos);
						this.setCurrentTime(TimeFormatter.formatMillis(seekPos));
					} else {
						actualSeekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
				} else {
					actualSeekBar.setProgress(0);
				}
			}
			
			// The listener is attached again and the buttons refreshed on every call with a
			// service, whichever branch ran.
			actualSeekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener13(this));
			updatePlayPauseButtons(audioService.isPlaying() && sameTrack);
		}
	}
	
	final void startProgressPulse() {
		if (progressPulse != null) {
			progressPulse.start();
		}
	}
	
	final void stopProgressPulse() {
		if (progressPulse != null) {
			// Does nothing until the current time view has been looked up; when it runs, it leaves
			// the time visible.
			if (currentTimeText != null) {
				progressPulse.stop();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Public overrides.
	@Override
	public void onBackPressed() {
		AdManager.onActivityBackPressed(this);
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		Intent intent;
		// The IDs match onCreateContextMenu: 11 download and play, 12 download, 13 cancel, 14
		// stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
		switch(item.getItemId()) {
			case 15:
				handled = true;
				// Play uses the preferred mode read in onStart; stream forces STREAM.
				startPlayback(playerMode);
				break;
			case 14:
				handled = true;
				startPlayback(PlayMode.STREAM);
				break;
			case 16:
				handled = true;
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
			case 17:
				handled = true;
				if (isPlayingFromPlaylist()) {
					startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				break;
			case 18:
				handled = true;
				if (isPlayingFromPlaylist()) {
					// Seeks the service to 0 and stores 0 for the playlist's current item. The
					// visible bar resets only if the shown track is the one playing.
					audioService.seekTo(0);
					if (audioCacheService!= null && playlist != null) {
						AudioItem trackItem = playlist.getCurrentItem();
						if (trackItem != null) {
							audioCacheService.putInt(trackItem.getUrl(), 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case 11:
				handled = true;
				// With a bound cache service the download starts directly; otherwise a DOWNLOAD
				// intent with AUTOPLAY true starts the service to do it.
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFile(), false, true);
				} else {
					intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
					startService(intent);
				}
				break;
			case 12:
				handled = true;
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFile(), false, false);
				} else {
					intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case 13:
				handled = true;
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFile());
				}
				break;
			case 19:
				handled = true;
				if (audioCacheService != null) {
					audioCacheService.deleteItem(getCurrentFile());
				} else {
					intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast3914);
		TextView tv = (TextView)findViewById(R.id.status_text);
		if (tv != null) {
			try {
				// An invalid color string leaves the default text color.
				tv.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch(IllegalArgumentException e) {
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
				
		final String componentName = "com.mivorio.dev236075.app245542.Podcast3914";
		if (titleId == -1) {
			// A negative index later selects the app name as title.
			titleId = UiHelper.getActivityIndex(this, componentName);
		}
		
		// Set up the action bar's home button and title.
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			UiHelper.setHomeButton(actionBar, true, themeHelper.lookupDrawable(this, "button_grid"));
			if (titleId >= 0) {
				UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, titleId));
			} else {
				UiHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			v.setBackgroundColor(0x7f333333);
		}
		
		
		// Restore any existing state.
		if (savedInstanceState != null) {
			// With no playlist yet, this only stores the saved index, and onStart's
			// loadTrack(trackIndex) uses it. A bundle without "Track" gives 0.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}

		// Restore the track from the intent that launched this activity.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast3914_PlaylistManager.getPlaylist();
				loadTrack(index);
			}
		}		
		AdManager.onActivityCreated(this);
		// Let the volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
    		menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote() && !audioCacheService.isReady(getCurrentFile())) {
					if (downloadEnabled && isDownloadable(getCurrentFile())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFile())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					CacheStatus status = CacheStatus.NONE;
					boolean streamable = false;
					String file = getCurrentFile();
					if (audioCacheService != null) {
						status = audioCacheService.getState(file);
						// QUEUED still counts as streamable, while STREAMING, DOWNLOADING,
						// DOWNLOADED, PLAYING and PAUSED do not.
						streamable = (status != CacheStatus.STREAMING &&
								status != CacheStatus.DOWNLOADING &&
								status != CacheStatus.DOWNLOADED &&
								status != CacheStatus.PLAYING &&
								status != CacheStatus.PAUSED);
					}
					if (streamable) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						
						if (isCurrentTrackActive() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					} else {
						// With no service, isCurrentTrackActive is false, so play is always added
						// and isPlaying is never reached.
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}
				
				// Uses the seekBar field as it stands, so rewind is offered only after the bar has
				// been looked up and is past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				
				if (audioCacheService.isReady(getCurrentFile())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ID 0 is the about dialog; other IDs go to the superclass.
		Dialog dlg = null;
		switch(id) {
		case 0:
			dlg = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dlg = super.onCreateDialog(id);
		}
		return dlg;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// These references are kept so updateMenuItems, updateGotoMenu and onPrepareOptionsMenu
		// can toggle the items later.
		gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
		downloadMenuItem = menu.findItem(R.id.download);
		cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
		deleteMenuItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					String shareSubject = getTitle().toString();
					String itemData = "";
					if (playlist != null) {
						final AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							String segment = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String pubDate = item.getPubDate();
							final boolean hasArtist = artist != null && artist.length() > 0;
							final boolean hasAlbum = album != null && album.length() > 0;
							final boolean hasPubDate = pubDate != null && pubDate.length() > 0;
							// Example: title T with artist A, album B and a parseable date gives
							// "T (A, B, date) url". With only album B it gives "T (B) url", and
							// with no metadata it gives "T url".
							if (hasArtist || hasAlbum || hasPubDate) {
								segment += " (";
								if (hasArtist) {
									segment += artist;
									if (hasAlbum) {
										segment += ", " + album;
									}
									if (hasPubDate) {
										final Date dateParsed = DateParser.parse(pubDate);
										if (dateParsed != null) {
											segment += ", " + DateUtils.formatDateTime(this, dateParsed.getTime(),
													DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasAlbum) {
									segment += album;
									if (hasPubDate) {
										final Date dateParsed = DateParser.parse(pubDate);
										if (dateParsed != null) {
											segment += ", " + DateUtils.formatDateTime(this, dateParsed.getTime(),
													DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasPubDate) {
									final Date dateParsed = DateParser.parse(pubDate);
									if (dateParsed != null) {
										segment += DateUtils.formatDateTime(this, dateParsed.getTime(), DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								segment += ")";
							}
							segment += " ";
							segment += item.getUrl();
							itemData = segment;
						}
					} else {
						// With no playlist, the share text is the activity title.
						itemData = shareSubject;
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, itemData));
					actionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Stops the pulse and releases the frosting image's drawables.
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		progressPulse.stop();
		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// Switch to the track requested by the new intent.
			setIntent(intent);
			// The playlist is replaced only when the manager returns one; the track is reloaded
			// only when the intent carries an index.
			Playlist newPlaylist = Podcast3914_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrackIndex != -1) {
				loadTrack(newTrackIndex);
			}
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
		case R.id.preferences:
			handled = true;
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.download:
			handled = true;
			if (audioCacheService != null) {
				// The options-menu download passes false, the same arguments as the download-only
				// context entry, so it does not autoplay.
				audioCacheService.download(getCurrentFile(), false, false);
			} else {
				final Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case R.id.cancel_download:
			handled = true;
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentFile());
			}
			break;
		case R.id.rewind:
			handled = true;
			if (isPlayingFromPlaylist()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem trackItem = playlist.getCurrentItem();
					if (trackItem != null) {
						audioCacheService.putInt(trackItem.getUrl(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case R.id.delete:
			handled = true;
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentFile());
			} else {
				final Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			break;
		case R.id.goto_current_track:
			handled = true;
			if (playlist != null) {
				final int playingIndex = playlist.getCurrentIndex();
				// -1 means the playlist has no current track, so a toast is shown instead.
				if (playingIndex != -1) {
					loadTrack(playingIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.stop:
			handled = true;
			if (isPlayingFromPlaylist()) {
				startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		default:
			// Shared menu items are tried first; anything they don't handle goes to the
			// superclass.
			if (!UiHelper.handleCommonMenuItem(this, item)) {
				handled = handled || super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}
		return handled;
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
		if (gotoCurrentMenuItem != null) {
			if (playlist != null && audioService != null) {
				final boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
				final int playingIndex = playlist.getCurrentIndex();
				gotoCurrentMenuItem.setVisible(playingThisPlaylist && playingIndex != -1 && playingIndex != trackIndex);
			} else {
				gotoCurrentMenuItem.setVisible(false);
			}
		}
		if (downloadEnabled && audioCacheService != null && playlist != null) {
        	final String file = getCurrentFile();
    		AudioItem item = playlist.getItem(trackIndex);
        	final boolean dlable = item != null && item.isRemote() && !audioCacheService.isReady(file);
        	if (downloadMenuItem != null) {
        		downloadMenuItem.setVisible(dlable && isDownloadable(file));
        	}
        	
        	if (cancelDownloadMenuItem != null) {
        		cancelDownloadMenuItem.setVisible(dlable && isQueuedOrDownloading(file));
        	}
        	
        	if (deleteMenuItem != null) {
        		deleteMenuItem.setVisible(item != null && item.isRemote() && audioCacheService.isReady(getCurrentFile()));
        	}
		} else {
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(false);
			}
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(false);
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(false);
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
		// Read back as trackIndex in onCreate.
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		if (playlist == null) {
			playlist = Podcast3914_PlaylistManager.getPlaylist();
			playlist = Podcast3914_PlaylistManager.getPlaylist();
		}

		if (playlist != null) {
			if (trackIndex != -1) {
				// A track kept from an earlier start or restored from saved state wins over the
				// launching intent's TRACK_INDEX.
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						loadTrack(index);
					}
				}
			}
		}
		// Read on every start, so a preference change applies when the user returns.
		playerMode = PodcastPreferences.getDefaultPlayMode(this);
		// Checking both flags keeps a pending bind from being requested twice.
		if (!audioServiceBound && !audioBindRequested) {
			audioBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, BIND_AUTO_CREATE);
		}
		
		// Create a receiver to monitor for intents broadcast by the audio service.
		if (audioReceiver == null) {
			// Each receiver is created only if missing; onStop nulls them, so every start
			// registers them again.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast3914_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		
		// Create a receiver to monitor for intents broadcast by the file downloader service.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast3914_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, filter);
			}
		}
		
		// Create a receiver to monitor for intents broadcast by the audio cache service.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast3914_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast3914_cache.dat");
		} else {
			final Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3914_cache.dat");
			startService(intent);
		}
		if (audioServiceBound) {
			// Clearing both flags and the reference lets the next onStart bind again; anything
			// that uses the service checks for null.
			unbindService(audioConnection);
			audioServiceBound = false;
			audioBindRequested = false;
			audioService = null;
		}
		
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}
		
		if(audioReceiver != null){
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
		
		// Cached views are dropped so they are looked up again after a restart.
		statusText = null;
		seekBar = null;
		
		AdManager.onActivityStopped(this);
	}
}
