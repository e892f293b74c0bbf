/*
 * Shows one podcast episode from a shared cached playlist and lets the user play, stream,
 * download, cancel, rewind or delete it. On start the screen takes the playlist and track index,
 * binds to the audio service and the cache service, and registers three broadcast receivers. On
 * stop it saves the cache file, unbinds, clears the service fields and unregisters the receivers.
 * Methods here check audioService and audioCache for null and, where the cache is unbound, send
 * start-service intents instead. The receivers call back into the package-private fields and
 * methods to update the seek bar, status text, buttons and menu items.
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

public class Podcast3934_Episode
extends SherlockActivity
{
	static private ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Shared by all instances; gates the download entries in both the context menu and the options
	 * menu.
	 */
	static private boolean downloadEnabled = true;

	Playlist playlist;
	/**
	 * Index into playlist of the episode on screen; -1 means none chosen yet. It is saved under
	 * "Track" across recreation.
	 */
	int trackIndex = -1;
	/**
	 * Activity index looked up in onCreate; a negative result makes the action bar show the app
	 * name instead.
	 */
	int iconResId = -1;

	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	private EpisodeClickListener pauseClickListener = new EpisodeClickListener(this, (byte) 0);
	private EpisodeActionClickListener2 playClickListener = new EpisodeActionClickListener2(this, (byte) 0);

	/**
	 * Main-thread handler; the cache receiver also posts delayed work on it.
	 */
	final Handler handler = new Handler();
	/**
	 * Posted on the seek bar one second later by updateSeekBar while the service plays.
	 */
	Runnable progressTicker = new EpisodeProgressUpdater6(this);

	private boolean shareEnabled = false;
	/**
	 * Default play mode, reloaded from preferences on every onStart.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Cleared in onStop. The pending flag is set before bindService and cleared in onStop;
	 * together with audioBound it keeps onStart from binding again while a bind is still in
	 * flight.
	 */
	AudioService audioService;
	boolean audioBound;
	private boolean audioBindPending;
	/**
	 * Cache service and its bind flags follow the same rules as the audio service fields above.
	 */
	AudioCacheService audioCache;
	boolean cacheBound;
	private boolean cacheBindPending;
	// Blink phase of the current time text while the ticker runs
	boolean cacheReady;
	boolean connected;

	SeekBar seekBar;
	TextView currentTimeText;
	ProgressBar downloadProgress;

	private TextView totalTimeText;
	private TextView statusText;
	private ImageView albumArt;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private View buttonsView;

	private ServiceConnection audioConnection = new EpisodeServiceConnection5(this);
	private ServiceConnection cacheConnection = new EpisodeCacheConnection5(this);
	private Podcast3934_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast3934_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3934_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	private ProgressTicker2 playbackTimer;
	
	public Podcast3934_Episode()
	{
		// The ticker runs EpisodeBlinkRunnable4 and is built here because that runnable needs this
		// instance.
		this.playbackTimer = new ProgressTicker2(new EpisodeBlinkRunnable4(this));
	}

	/**
	 * Looks the seek bar up once and keeps it; onStop clears the field, so the lookup repeats
	 * after a restart.
	 */
	final SeekBar getSeekBar()
	{
		if(seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Returns the cache's state for file, or defaultStatus when the cache is unbound or reports
	 * NONE. With a cached DOWNLOADED and a default of PLAYING, the result is DOWNLOADED.
	 */
	final CacheStatus resolveStatus(String file, CacheStatus defaultStatus)
	{
		CacheStatus result = CacheStatus.NONE;
		if(audioCache != null)
			result = audioCache.getState(file);

		if(result == CacheStatus.NONE)
			result = defaultStatus;

		return result;
	}

	/**
	 * Fills the text views for the item at trackIndex and restores its status and seek position.
	 * If the audio service is bound, it then applies the player state the same way the audio
	 * receiver does. With no playlist or no item at the index it returns at once and trackIndex
	 * keeps its old value.
	 */
	void showTrack(int trackIndex)
	{
		if(playlist == null)
		{
			return;
		}

		AudioItem item = playlist.getItem(trackIndex);
		if(item == null)
			return;

		this.trackIndex = trackIndex;

		String title = item.getEpisodeTitle();
		String description = item.getDescription();
		String artist = item.getArtist();
		String pubDate = null;

		if(item.getPubDate() != null && item.getPubDate().length() > 0)
		{
			Date date = DateParser.parse(item.getPubDate());
			Date now = new Date();
			if(date != null)
			{
				// Relative date with minute resolution and abbreviated units; a date DateParser
				// cannot read is shown as the raw feed text.
				CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
				pubDate = relativeDate.toString();
			}
			else
			{
				pubDate = item.getPubDate();
			}
		}

		TextView tv = (TextView)findViewById(R.id.title_text);
		if(tv != null)
			tv.setText(title);

		tv = (TextView)findViewById(R.id.track_text);
		if(this.trackIndex != -1 && playlist != null)
		{
			// Shown one-based: index 0 in a 12-item playlist reads as 1 of 12.
			String trackText = getString(R.string.x_of_y, this.trackIndex + 1,  playlist.size());
			if(tv != null)
			{
				tv.setText(trackText);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(tv != null)
				tv.setVisibility(View.GONE);
		}
		tv = (TextView)findViewById(R.id.date_text);
		if(pubDate != null && pubDate.length() > 0)
		{
			if(tv != null)
			{
				tv.setText(pubDate);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(tv != null)
				tv.setVisibility(View.GONE);
		}

		tv = (TextView)findViewById(R.id.description_text);
		if(tv != null)
		{
			if(description != null)
				tv.setText(description);
			else
				tv.setText(getString(R.string.no_description));
		}

		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		tv = (TextView)findViewById(R.id.artist_text);
		// An empty artist hides the heading, the divider line and the text together.
		if(artist.length() > 0)
		{
			if(artistHeading != null)
				artistHeading.setVisibility(View.VISIBLE);
			if(artistLine != null)
				artistLine.setVisibility(View.VISIBLE);

			if(tv != null)
			{
				tv.setText(artist);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(artistHeading != null)
				artistHeading.setVisibility(View.GONE);
			if(artistLine != null)
				artistLine.setVisibility(View.GONE);
			if(tv != null)
				tv.setVisibility(View.GONE);
		}

		updateStatusFor(item.getUri());

		// The seek bar max is in milliseconds, so a 1800-second episode gives 1,800,000. A zero
		// duration keeps the previous max and total text.
		if(item.getDurationSeconds() > 0)
		{
			String totalTime = TimeFormatter.formatSeconds(item.getDurationSeconds());
			setTotalTimeText(totalTime);
			if(getSeekBar() != null)
				seekBar.setMax(item.getDurationSeconds() * 1000);
		}
		// Runs after the max is set, because ProgressBar clamps progress to the current max.
		updateProgressFor(item.getUri());

		updateGotoMenuItem();
		updateMenuItems();

		if(audioService != null)
		{
			// Show the play or pause button according to the service state
			updatePlayPauseButtons(audioService.isPlaying());

			// Mirrors the audio receiver's STATE_CHANGED handling, so reopening a track shows the
			// player's state without waiting for a broadcast.
			PlayerState state = audioService.getPlayerState();
			if(state == PlayerState.Playing)
			{
				updateSeekBar();
				startTicker();
				applyPlaybackStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
			}
			else if(state == PlayerState.Paused)
			{
				stopTicker();
				applyPlaybackStatus(CacheStatus.PAUSED);
			}
			else if(state == PlayerState.Stopped)
			{
				resetSeekBar();
				startTicker();
				applyPlaybackStatus(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
			}
			else if(state == PlayerState.Preparing)
			{
				startTicker();
				if(playlist != null)
				{
					AudioItem currentItem = playlist.getItem(trackIndex);
					if(currentItem != null && currentItem.isRemoteFile())
					{
						if(audioCache == null || !audioCache.isReady(currentItem.getUri()))
							showStatus(getString(R.string.buffering));
					}
				}
			}
		}

		String label = "Podcast (" + UiHelper.getActivityTitle(this, this.iconResId) + ")";
	}

	/**
	 * Starts the service so it keeps running after unbind, then binds if no binding exists yet;
	 * when already bound, only the seek bar is refreshed.
	 */
	void startAudioService(Intent intent)
	{
		startService(intent);
		if(!audioBound)
		{
			audioBindPending = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		else
		{
			updateSeekBar();
		}
	}

	/**
	 * Adds the entry only when the menu has no item with that id, so repeated calls do not
	 * duplicate it.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int stringResId)
	{
		android.view.MenuItem item = menu.findItem(itemId);
		if(item == null)
			menu.add(0, itemId, 0, stringResId);
	}

	/**
	 * STOPPED and READY clear the status line; every other status shows its display text. Nothing
	 * happens if the layout has no status view.
	 */
	void applyPlaybackStatus(CacheStatus status)
	{
		if(statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);

		if(statusText == null)
			return;

		if(status == CacheStatus.STOPPED || status == CacheStatus.READY)
			statusText.setText("");
		else
			statusText.setText(status.getDisplayText(this));
	}

	/**
	 * Local or bundled items play at once. Remote, non-live items play from the cache if ready,
	 * stream in STREAM mode, or otherwise are downloaded with autoplay. A live stream matches
	 * neither branch, so nothing is started for it.
	 */
	void playTrack(PlayMode playMode)
	{
		if(this.playlist == null || !this.playlist.hasItem(this.trackIndex))
			return;

		// The bound service is given this screen's playlist before the PLAY intent, which carries
		// only a track index.
		if(audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setPlaybackEnabled(true);
		}
		
		AudioItem item = this.playlist.getItem(this.trackIndex);
		if(item == null)
			return;

		Intent intent;
		int seekTo;
		if(item.isLocalFile() || item.isBundledAsset())
		{
			intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.trackIndex);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			// Playback resumes at the seek bar position in ms, and the same value is stored as the
			// file's resume point.
			seekTo = getSeekPosition();
			intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
			if(audioCache != null)
				audioCache.putInt(item.getUri(), seekTo);
			applyPlaybackStatus(CacheStatus.PLAYING);
			startAudioService(intent);
		}
		else if(!item.isLiveStream() && item.isRemoteFile())
		{
			if(audioCache != null)
			{
				String fromUri;
				if(audioCache.isReady(item.getUri()))
				{
					intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.trackIndex);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
					audioCache.putInt(item.getUri(), seekTo);

					// If the service is already streaming this same file, the status reads
					// STREAMING even though the cache is ready.
					if(audioService != null && isCurrentFile(audioService.getPlayingItem().getUri()) && audioService.isStreaming())
						applyPlaybackStatus(CacheStatus.STREAMING);
					else
						applyPlaybackStatus(CacheStatus.PLAYING);
					
					startAudioService(intent);
				}
				else if(playMode == PlayMode.STREAM)
				{
					intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.trackIndex);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
					audioCache.putInt(item.getUri(), seekTo);
					
					// The reverse case: if the service already plays this file from local storage,
					// the status reads PLAYING rather than STREAMING.
					if(audioService != null && isCurrentFile(audioService.getPlayingItem().getUri()) && audioService.isPlayingLocalFile())
						applyPlaybackStatus(CacheStatus.PLAYING);
					else
						applyPlaybackStatus(CacheStatus.STREAMING);

					startAudioService(intent);
				}
				else
				{
					// Download mode: a download starts only if canDownload allows it and external
					// storage is available. The third argument asks for autoplay, as the Download
					// and play entry does.
					if(canDownload(item.getUri()))
					{
						fromUri = item.getUri();
						if(fromUri != null && fromUri.length() > 0)
						{
							if(StorageChecker.isExternalStorageAvailable())
							{
								// Saves the current seek position as the resume point before the
								// download request.
								audioCache.putInt(item.getUri(), getSeekPosition());
								if(!audioCache.download(fromUri, false, true))
								{
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							}
							else
							{
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows pause and hides play when showPause is true, and the reverse otherwise. The buttons
	 * container gets the listener of the visible button, so tapping the container matches it.
	 */
	void updatePlayPauseButtons(boolean showPause)
	{
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		if(buttonsView != null)
			buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);

		if(playButton != null)
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		if(pauseButton != null)
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
	}

	/**
	 * False when the cache is unbound or the file is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING;
	 * any other state, NONE included, allows a download.
	 */
	private boolean canDownload(String file)
	{
		boolean result = false;
		
		if(audioCache != null)
		{
			CacheStatus state = audioCache.getState(file);
			if(state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING)
				result = true;
		}

		return result;
	}

	/**
	 * True when the bound service holds a playlist matching this one; the track index is not
	 * compared, so any track of the list counts.
	 */
	private boolean isCurrentTrackPlaying()
	{
		if(audioService == null || playlist == null || !playlist.matches(audioService.getPlaylist()))
			return false;

		return true;
	}

	/**
	 * True only for QUEUED or DOWNLOADING; an unbound cache gives false.
	 */
	private boolean isQueuedOrDownloading(String file)
	{
		boolean result = false;

		if(audioCache != null)
		{
			CacheStatus state = audioCache.getState(file);
			if(state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING)
				result = true;
		}

		return result;
	}

	/**
	 * Like isCurrentTrackPlaying, but also requires the service's track index to equal the shown
	 * track; play state is not checked.
	 */
	private boolean isCurrentTrackActive()
	{
		if(audioService == null || playlist == null || !playlist.matches(audioService.getPlaylist()))
			return false;

		if(audioService.getTrackIndex() != trackIndex)
			return false;

		return true;
	}

	/**
	 * Null and empty names never match, even though getCurrentFile returns an empty string when no
	 * item is shown.
	 */
	final boolean isCurrentFile(String file)
	{
		boolean result = false;
		if(file != null && file.length() > 0)
			result = file.equals(getCurrentFile());

		return result;
	}

	/**
	 * Acts only when the service is on this exact track. The cache state is set to PAUSED before
	 * the PAUSE intent is sent.
	 */
	final void pausePlayback()
	{
		if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex)
		{
			if(audioCache != null)
				audioCache.setState(getCurrentFile(), CacheStatus.PAUSED);
			startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	final void showStatus(String text)
	{
		if(statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);

		if(statusText != null)
			statusText.setText(text);
	}

	/**
	 * Seek bar progress in ms, or 0 when the layout has no seek bar.
	 */
	private int getSeekPosition()
	{
		return getSeekBar() != null ?  seekBar.getProgress() : 0;
	}

	/**
	 * Does nothing while the cache is unbound, so the status line keeps its old text.
	 */
	final void updateStatusFor(String file)
	{
		if(audioCache != null)
			applyPlaybackStatus(audioCache.getState(file));
	}

	/**
	 * Empty string when there is no playlist or no item at trackIndex.
	 */
	final String getCurrentFile()
	{
		AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
		return item != null ? item.getUri() : "";
	}

	/**
	 * Restores the saved resume point in ms. A value of 0 or less resets the seek bar and time
	 * text.
	 */
	final void updateProgressFor(String file)
	{
		if(audioCache != null)
		{
			int position = audioCache.getInt(file);
			if(position > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(position);
				setCurrentTimeText(TimeFormatter.formatMillis(position));
			}
			else
				resetSeekBar();
		}
	}

	/**
	 * Shows the jump-to-current entry when the service plays this playlist but the playlist's
	 * current index differs from the shown track. The menu is invalidated only when visibility
	 * changes.
	 */
	final void updateGotoMenuItem()
	{
		if(gotoCurrentItem != null)
		{
			boolean visible = gotoCurrentItem.isVisible();
			boolean visibleTarget = audioService != null && trackIndex != -1 && isCurrentTrackPlaying() && !(playlist != null && playlist.getCurrentIndex() == trackIndex);
			if(visible != visibleTarget)
			{
				gotoCurrentItem.setVisible(visibleTarget);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String text)
	{
		if(totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);

		if(totalTimeText != null)
			totalTimeText.setText(text);
	}

	/**
	 * Recomputes the visibility of download, cancel and delete, and invalidates the options menu
	 * once, only if any of them changed. Download needs a remote, not-yet-cached file that
	 * canDownload allows; cancel needs that file in DOWNLOADING; delete needs a remote file the
	 * cache reports ready.
	 */
	final void updateMenuItems()
	{
		boolean invalidate = false;
		// Without a bound cache or a playlist, all three entries are hidden.
		if(audioCache == null || playlist == null)
		{
			if(downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				invalidate = true;
			}
			if(cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			if(deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		else
		{
			String file = getCurrentFile();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean show = currentItem != null && currentItem.isRemoteFile() && !audioCache.isReady(file);
			boolean visible, visibleTarget;
			if(downloadItem != null)
			{
				visible = downloadItem.isVisible();
				visibleTarget = show && canDownload(file);
				if(visible != visibleTarget)
				{
					downloadItem.setVisible(visibleTarget);
					invalidate = true;
				}
			}
			if(cancelDownloadItem != null)
			{
				visible = cancelDownloadItem.isVisible();
				visibleTarget = show && audioCache != null && audioCache.getState(file) == CacheStatus.DOWNLOADING;
				if(visible != visibleTarget)
				{
					cancelDownloadItem.setVisible(visibleTarget);
					invalidate = true;
				}
			}
			if(deleteItem != null)
			{
				visible = deleteItem.isVisible();
				visibleTarget = currentItem != null && currentItem.isRemoteFile() && audioCache.isReady(getCurrentFile());
				if(visible != visibleTarget)
				{
					deleteItem.setVisible(visibleTarget);
					invalidate = true;
				}
			}
		}

		if(invalidate)
			invalidateOptionsMenu();
	}

	final void setCurrentTimeText(String text)
	{
		if(currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);

		if(currentTimeText != null)
			currentTimeText.setText(text);
	}

	/**
	 * Sets the bar to 0 and the time text to 0:00; the text is reset even when the layout has no
	 * seek bar.
	 */
	final void resetSeekBar()
	{
		if(seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null)
			seekBar.setProgress(0);

		setCurrentTimeText("0:00");
	}

	/**
	 * Does nothing until the audio service is bound. With a prepared service on this track, it
	 * shows the live position and duration; otherwise it shows the cache's saved resume point. The
	 * seek bar is looked up again on each call.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null && audioService != null)
		{
			int duration;
			int position;
			// Same test as isCurrentTrackActive, computed once for the branch and for the buttons
			// below.
			boolean playingThisTrack = playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
			
			if(audioService.isPrepared() && playingThisTrack)
			{
				seekBar.setMax(audioService.getDurationMillis());
				position = audioService.getPosition();
				if(position > 0)
				{
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				duration = audioService.getDurationMillis();
				if(duration > 0)
					setTotalTimeText(TimeFormatter.formatMillis(duration));
				else
					setTotalTimeText("0:00");

				if(audioService.isPlaying())
				{
					// Schedules the ticker one second later on the seek bar's queue, only while
					// the service reports playing.
					seekBar.postDelayed(progressTicker, 1000);
				}
			}
			else
			{
				AudioItem item = null;
				if(playlist != null)
					item = playlist.getItem(trackIndex);

				if(audioCache != null && item != null)
				{
					int savedPosition = audioCache.getInt(item.getUri());
					if(savedPosition > 0)
					{
						seekBar.setProgress(savedPosition);
						setCurrentTimeText(TimeFormatter.formatMillis(savedPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
			}

			// A new listener is attached on every call.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));
			// Pause is shown only when the service plays and it is on this track.
			updatePlayPauseButtons(audioService.isPlaying() && playingThisTrack);
		}
	}

	final void stopTicker()
	{
		if(playbackTimer != null)
			playbackTimer.stop();
	}

	/**
	 * Needs the time view to be looked up already; until setCurrentTimeText has run once, the
	 * field is null and the ticker is not started.
	 */
	final void startTicker()
	{
		if(playbackTimer != null  && currentTimeText != null)
		{
			playbackTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed()
	{
		AdManager.onActivitySaved(this);
        finish();
	}

	/**
	 * Ids 11 to 19 are the entries added by onCreateContextMenu. Download and delete go through
	 * the bound cache or, when it is unbound, through a start-service intent carrying the same
	 * URI.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		Intent intent;
		switch(item.getItemId())
		{
			case 12: // Download
				if(audioCache != null)
				{
					audioCache.download(getCurrentFile(), false, false);
				}
				else
				{
					intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
				
			case 11: // Download and play
				if(audioCache != null)
					audioCache.download(getCurrentFile(), false, true);
				else
				{
					intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
					startService(intent);
				}
				break;

			// Streaming ignores the preferred play mode; entry 15 uses it.
			case 14: // Play streaming
				playTrack(PlayMode.STREAM);
				break;

			case 15: // Play
				playTrack(playMode);
				break;

			case 13: // Cancel download
				if(audioCache != null)
					audioCache.cancelDownload(getCurrentFile());
				break;

			case 16: // Pause
				if(isCurrentTrackActive())
				{
					pausePlayback();
				}
				break;

			case 17: // Stop
				// Stop is sent whenever the service plays this playlist, whatever track it is on.
				if(isCurrentTrackPlaying())
				{
					startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				break;

			case 18: // Rewind
				if(isCurrentTrackPlaying())
				{
					// Seeks the service to 0 and clears the resume point of the playlist's current
					// item, which may differ from the track on screen. The seek bar is reset only
					// when the service is on the shown track.
					audioService.seekTo(0);
					if(audioCache != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if(currentItem != null)
							audioCache.putInt(currentItem.getUri(), 0);
					}
					if(getSeekBar() != null && isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;

			case 19: // Delete
				if(audioCache != null)
				{
					audioCache.deleteItem(getCurrentFile());
				}
				else
				{
					intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Sets up the layout, button listeners and context menu registration, the action bar title
	 * from the activity index, and the track from saved state or the launch intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast3934);

		TextView statusView = (TextView)findViewById(R.id.status_text);
		if(statusView != null)
		{
			try
			{
				// A parse failure leaves the layout's default color.
				statusView.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch(IllegalArgumentException e)
			{
			}
		}

		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// Long-pressing play, pause or the buttons container opens the context menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if(buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if(buttonsView != null)
			registerForContextMenu(buttonsView);

		if(this.iconResId == -1)
		{
			this.iconResId = UiHelper.findActivityIndex(this, "com.mivorio.dev236075.app245542.Podcast3934");
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			UiHelper.setupActionBar(actionBar, true, themeHelper.lookupDrawable(this, "button_grid"));
			if(this.iconResId >= 0)
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, this.iconResId));
			else
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
		}

		View frosting = findViewById(R.id.background_frosting);
		if(frosting != null)
			frosting.setBackgroundColor(0x7F333333);

		if(savedInstanceState != null)
		{
			// The track is shown here only if a playlist is already set; otherwise onStart shows
			// the restored index after loading the playlist.
			trackIndex = savedInstanceState.getInt("Track");
			if(playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}

		if(playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
			if(intent != null)
			{
				// When a playlist exists but no index was restored, the index comes from the
				// TRACK_INDEX extra and the playlist is reloaded from the manager's cache.
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast3934_PlaylistManager.getCachedPlaylist();
				showTrack(trackIndex);
			}
		}
		
		AdManager.showAd(this);

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Nothing is added while the cache is unbound or there is no playlist. A remote file not yet
	 * cached gets download, cancel and stream choices; any other file gets play, pause and stop
	 * choices. Rewind and delete depend on the seek position and on cache readiness.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		super.onCreateContextMenu(menu, v, contextMenuInfo);
		if(menu != null)
		{
			String file;
			AudioItem currentItem;
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if(audioCache != null && playlist != null)
			{
				currentItem = playlist.getItem(trackIndex);
				if(currentItem != null && currentItem.isRemoteFile() && !audioCache.isReady(getCurrentFile()))
				{
					if(downloadEnabled && canDownload(getCurrentFile()))
					{
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					
					if(isQueuedOrDownloading(getCurrentFile()))
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

					file = getCurrentFile();
					boolean showStream = false;
					if(audioCache != null)
					{
						CacheStatus state = audioCache.getState(file);
						// Stream is offered only when the file is in none of these states, for
						// example NONE, CANCELLED or ERROR.
						if(state == CacheStatus.STREAMING
							|| state == CacheStatus.DOWNLOADING
							|| state == CacheStatus.DOWNLOADED
							|| state == CacheStatus.PLAYING
							|| state == CacheStatus.PAUSED)
						{
							showStream = false;
						}
						else
						{
							showStream = true;
						}
					}
					if(showStream)
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					// isCurrentTrackActive is checked first, so audioService is non-null before
					// isPlaying is called.
					if(isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
				else if(audioService != null)
				{
					if(!isCurrentTrackActive() || !audioService.isPlaying())
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					if(isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
				else if(!isCurrentTrackActive() || !audioService.isPlaying())
				{
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}

				// Rewind appears only when the kept seek bar shows a position past 0.
				if(seekBar != null && seekBar.getProgress() > 0)
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

				if(audioCache.isReady(getCurrentFile()))
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		// Dialog id 0 is the about dialog; other ids go to the superclass.
		switch(id)
		{
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// References to these items are kept so updateMenuItems and onPrepareOptionsMenu can
		// toggle them later.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);

		deleteItem = menu.findItem(R.id.delete);

		// The share item is filled in only when shareEnabled is set; otherwise it is removed from
		// the menu.
		if(shareEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if(item != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				if(shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");

					String shareWhat = "";
					String whatListening = getTitle().toString();

					if(playlist != null)
					{
						AudioItem currentItem = playlist.getItem(trackIndex);
						if(currentItem != null)
						{
							String title =  currentItem.getEpisodeTitle();
							String artist = currentItem.getArtist();
							String album = currentItem.getAlbum();
							String pubDate = currentItem.getPubDate();
							shareWhat = title;

							boolean haveArtist = artist != null && artist.length() > 0;
							boolean haveAlbum = album != null && album.length() > 0;
							boolean havePubDate = pubDate != null && pubDate.length() > 0;

							// Share text is the title, then in parentheses whichever of artist,
							// album and formatted date exist, then the URI. With no playlist it is
							// the activity title.
							if(haveArtist || haveAlbum || havePubDate)
							{
								shareWhat += " (";
								if(haveArtist)
								{
									shareWhat += artist;
									if(haveAlbum)
										shareWhat += ", " + album;
									if(havePubDate)
									{
										Date date = DateParser.parse(pubDate);
										if(date != null)
										{
											CharSequence dateString = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
											shareWhat += ", " + dateString;
										}
									}
								}
								else if(haveAlbum)
								{
									shareWhat += album;
									if(havePubDate)
									{
										Date date = DateParser.parse(pubDate);
										if(date != null)
										{
											CharSequence dateString = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
											shareWhat += ", " + dateString;
										}
									}
								}

								if(havePubDate)
								{
									Date date = DateParser.parse(pubDate);
									if(date != null)
									{
										CharSequence dateString = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										shareWhat += dateString;
									}
								}
								shareWhat += ")";
							}
							shareWhat += " " + currentItem.getUri();
						}
					}
					else
						shareWhat = whatListening;

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareWhat));
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		UiHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// Stops the ticker and drops the album art drawables so the image view holds none after
		// destruction.
		stopTicker();

		if(albumArt != null)
		{
			albumArt.setImageDrawable(null);
			albumArt.setBackgroundDrawable(null);
			albumArt = null;
		}
	}

	/**
	 * Handles a new launch in this instance. The cached playlist replaces the current one only
	 * when it is non-null, and a TRACK_INDEX extra other than -1 is shown at once.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		if(intent != null)
		{
			setIntent(intent);
			
			Playlist newPlaylist = Podcast3934_PlaylistManager.getCachedPlaylist();
			if(newPlaylist != null)
				playlist = newPlaylist;

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if(trackIndex != -1)
				showTrack(trackIndex);
		}
	}

	/**
	 * Repeats the context-menu actions for download, cancel, stop, rewind and delete, and adds
	 * preferences and a jump to the playlist's current track.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		boolean handled = true;

		switch(item.getItemId())
		{
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.goto_current_track:
			if(playlist != null)
			{
				// -1 means the playlist has no current track, which a toast reports.
				int currentTrack = playlist.getCurrentIndex();
				if(currentTrack != -1)
					showTrack(currentTrack);
				else
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			break;
		case R.id.download:
			if(audioCache != null)
			{
				audioCache.download(getCurrentFile(), false, false);
			}
			else
			{
				intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case R.id.cancel_download:
			if(audioCache != null)
				audioCache.cancelDownload(getCurrentFile());
			break;
		case R.id.stop:
			if(isCurrentTrackPlaying())
			{
				startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		case R.id.rewind:
			if(isCurrentTrackPlaying())
			{
				audioService.seekTo(0);
				if(audioCache != null && playlist != null)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					if(currentItem != null)
						audioCache.putInt(currentItem.getUri(), 0);
				}
				if(getSeekBar() != null && isCurrentTrackActive())
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case R.id.delete:
			if(audioCache != null)
			{
				audioCache.deleteItem(getCurrentFile());
			}
			else
			{
				intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			break;
		default:
			if(UiHelper.handleCommonMenuItem(this, item))
				handled = true;
			else
				handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Sets visibility directly each time the menu is prepared. The rules are those of
	 * updateMenuItems, except that cancel also shows for QUEUED files and all three entries are
	 * hidden when downloads are disabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if(gotoCurrentItem != null)
		{
			if(playlist != null && audioService != null)
			{
				boolean playingList = playlist.matches(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				// Goto shows when the service plays this playlist and its current track is not the
				// one on screen.
				gotoCurrentItem.setVisible(playingList && currentTrack != -1 && currentTrack != trackIndex);
			}
			else
				gotoCurrentItem.setVisible(false);
		}

		if(downloadEnabled && audioCache != null && playlist != null)
		{
			String file = getCurrentFile();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean show = currentItem != null && currentItem.isRemoteFile() && !audioCache.isReady(file);
			if(downloadItem != null)
				downloadItem.setVisible(show && canDownload(file));
			if(cancelDownloadItem != null)
				cancelDownloadItem.setVisible(show && isQueuedOrDownloading(file));
			if(deleteItem != null)
				deleteItem.setVisible(currentItem != null && currentItem.isRemoteFile() && audioCache.isReady(getCurrentFile()));
		}
		else
		{
			if(downloadItem != null)
				downloadItem.setVisible(false);
			if(cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if(deleteItem != null)
				deleteItem.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved under Track, which onCreate reads back.
		outState.putInt("Track", trackIndex);
	}

	/**
	 * Loads the playlist and shows the track, reloads the play mode, and binds both services
	 * unless they are bound or a bind is pending. It then registers the three receivers; each
	 * receiver field is non-null only while registered, so onStop unregisters only what was
	 * registered.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		AdManager.onActivityStarted(this);

		if(playlist == null)
		{
			playlist = Podcast3934_PlaylistManager.getCachedPlaylist();

			playlist = Podcast3934_PlaylistManager.getCachedPlaylist();
		}

		if(playlist != null)
		{
			if(trackIndex != -1)
			{
				showTrack(trackIndex);
			}
			else
			{
				Intent intent = getIntent();
				if(intent != null)
				{
					// A restored or earlier index takes precedence over the launch intent's
					// TRACK_INDEX.
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if(trackIndex != -1)
						showTrack(trackIndex);
				}
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binds without starting, so the service is created for the binding; startAudioService
		// starts it when playback begins.
		if(!audioBound && !audioBindPending)
		{
			audioBindPending = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		if(!cacheBound && !cacheBindPending)
		{
			cacheBindPending = true;

			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, BIND_AUTO_CREATE);
		}

		if(audioServiceReceiver == null)
		{
			// Registers the actions the audio receiver handles.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3934_Episode$AudioServiceReceiver(this);
			if(audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if(fileDownloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast3934_Episode$FileDownloaderReceiver(this);
			if(fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, filter);
		}

		if(audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast3934_Episode$AudioCacheServiceReceiver(this);
			if(audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, filter);
		}

		// Shows the live position if the audio service is already bound; otherwise it returns
		// without changes.
		updateSeekBar();
	}

	/**
	 * Saves the cache file first, through the bound service or through a SAVE_CACHE intent, then
	 * unbinds, clears the service fields and flags, and unregisters the receivers. The seek bar
	 * and status text references are dropped, so the next start looks them up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if(audioCache != null)
		{
			// This is the file name the cache receiver matches in its LOADED branch.
			audioCache.saveCache("Podcast3934_cache.dat");
		}
		else
		{
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3934_cache.dat");
			startService(intent);
		}

		if(audioBound)
		{
			unbindService(audioConnection);
			audioBound = false;
			// Clearing the pending flag lets the next onStart bind again.
			audioBindPending = false;
			audioService = null;
		}
		if(cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			audioCache = null;
		}
		if(audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(fileDownloaderReceiver != null)
		{
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if(audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		seekBar = null;
		statusText = null;
		
		AdManager.onActivityStopped(this);
	}
}
