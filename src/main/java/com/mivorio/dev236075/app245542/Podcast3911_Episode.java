/*
 * Screen for one playlist episode. It shows the title, date, description, artist and play
 * position, and offers play, pause, stop, rewind, stream, download, cancel and delete from
 * buttons, a context menu and the options menu. onStart fetches the playlist, loads the shown
 * track, binds the audio and cache services and registers three broadcast receivers; onStop saves
 * the cache, unbinds and unregisters them, and that is why nearly every method checks the service
 * fields for null. currentTrackIndex is the shared key: getCurrentFileUrl turns it into the URL
 * that receivers compare broadcasts against and that the cache service keys states and seek
 * positions by. Playback is driven by PLAY, PAUSE and STOP intents sent to the audio service.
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

public class Podcast3911_Episode extends SherlockActivity
{
	/**
	 * onStop sets this back to null, so every use checks it first.
	 */
	AudioCacheService cacheService;
	boolean cacheBound;
	/**
	 * Set before bindService so that onStart does not start a second bind while one is pending;
	 * onStop clears it together with cacheBound.
	 */
	private boolean cacheServiceBinding;
	boolean cacheServiceReady;

	AudioService audioService;
	boolean audioServiceBound;
	/**
	 * Same guard as cacheServiceBinding, for the audio service; startAudioService also sets it
	 * when it binds.
	 */
	private boolean audioServiceBinding;
	private Podcast3911_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3911_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast3911_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * -1 means not yet resolved. onCreate resolves it from the theme id, and it feeds the action
	 * bar title and loadTrack's page name.
	 */
	int styleIndex = -1;
	
	/**
	 * -1 means no track is shown. The index is saved under "Track" across recreation and selects
	 * the item that getCurrentFileUrl returns.
	 */
	int currentTrackIndex = -1;

	private static ThemeHelper themeManager = new ThemeHelper();
	private ImageView frostingView;
	private boolean shareEnabled = false;
	/**
	 * Static switch that gates the download entries in the context menu and all three cache items
	 * in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	private MenuItem gotoItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Replaced from preferences in each onStart and used by the Play context entry; the Stream
	 * entry always passes STREAM.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	Playlist playlist;
	/**
	 * Created with the activity; the cache receiver posts delayed refreshes on it.
	 */
	final Handler handler = new Handler();
	/**
	 * Found lazily by whichever receiver needs it first, then kept.
	 */
	ProgressBar downloadProgress;
	
	private ActionClickListener10 playClickListener = new ActionClickListener10(this, (byte) 0);
	private PlayClickListener19 pauseClickListener = new PlayClickListener19(this, (byte) 0);

	/**
	 * startPulse and stopPulse start and stop this ticker around BlinkIndicatorRunnable2.
	 */
	private ProgressTicker pulseAnimator = new ProgressTicker(
			new BlinkIndicatorRunnable2(this));
	
	/**
	 * refreshSeekBar posts this 1000 ms later while the player is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable10(this);
	
	/**
	 * Looks the bar up once and caches it; onStop clears the field, so the next call looks it up
	 * again.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		return seekBar;
	}
	
	/**
	 * The cache state wins unless it is NONE. For example, DOWNLOADED with fallback PLAYING stays
	 * DOWNLOADED, while NONE with fallback PLAYING becomes PLAYING. Without a cache service the
	 * result is always the fallback.
	 */
	final CacheStatus resolveStatus(final String url, final CacheStatus fallbackStatus)
	{
		CacheStatus status;
		
		if (cacheService != null)
			status = cacheService.getState(url);
		else
			status = CacheStatus.NONE;
		
		if (status == CacheStatus.NONE)
			status = fallbackStatus;
		
		return status;
	}

	private ServiceConnection audioServiceConnection = new EpisodePlayerConnection4(
			this);

	private ServiceConnection cacheServiceConnection =
			new EpisodeCacheConnection14(this);
	
	/**
	 * Fills every episode view from the item at trackIndex, then syncs status, time, menus and
	 * buttons with the cache and the player. It returns before touching currentTrackIndex when
	 * there is no playlist or no item, so an invalid index leaves the previous track on screen.
	 */
	final void loadTrack(final int trackIndex)
	{
		if (playlist == null)
			return;
		
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null)
			return;
		
		currentTrackIndex = trackIndex;
		
		String title = item.getTitle();
		String description = item.getDescription();
		
		String date = "";
		String dateString = item.getDate();
		// A parsable date becomes relative text with one-minute resolution (60000 ms); an
		// unparsable one is shown as the raw string.
		if (dateString != null && dateString.length() > 0)
		{
			final Date parsedDate = DateParser.parseDate(dateString);
			final Date currentDate = new Date();
			if (parsedDate != null)
				date = DateUtils
						.getRelativeTimeSpanString(
								parsedDate.getTime(),
								currentDate.getTime(),
								60000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
						.toString();
			else
				date = item.getDate();
		}
		
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null)
			titleText.setText(title);

		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (currentTrackIndex != -1 && playlist != null)
		{
			// Shown one-based: index 2 in a playlist of 10 formats x_of_y with 3 and 10.
			final String trackString = getString(R.string.x_of_y,
					currentTrackIndex + 1,
					playlist.getSize());
			if (trackText != null)
			{
				trackText.setText(trackString);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else if (trackText != null)
			trackText.setVisibility(View.GONE);

		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (date != null && date.length() > 0)
		{
			if (dateText != null)
			{
				dateText.setText(date);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		else if (dateText != null)
			dateText.setVisibility(View.GONE);

		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null)
		{
			if (description != null)
				descriptionText.setText(description);
			else
				descriptionText.setText(getString(R.string.no_description));
		}
		
		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		final String artist = item.getArtist();
		// An empty artist hides the heading, the divider line and the text together.
		if (artist.length() > 0)
		{
			if (artistHeading != null)
				artistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (artistText != null)
			{
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (artistHeading != null)
				artistHeading.setVisibility(View.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artistText != null)
				artistText.setVisibility(View.GONE);
		}

		// Status and saved position come from the cache first, so the screen is filled even when
		// no player state applies below.
		updateStatusFor(item.getUrl());
		updateTimeFor(item.getUrl());
		
		final int duration = item.getDuration();
		if (duration > 0)
		{
			setTotalTime(TimeFormatter.formatDuration(duration));

			// The item duration is multiplied by 1000 for the bar's max; for example, 90 becomes
			// 90000.
			if (getSeekBar() != null)
				getSeekBar().setMax(duration * 1000);
		}
		
		updateGotoItem();
		updateMenuItems();
		
		// Repeats the per-state handling of the audio receiver, so a freshly loaded track reflects
		// the live player state at once.
		if (audioService != null)
		{
			updatePlayPauseButtons(audioService.isPlaying());

			PlayerState playerState = audioService.getPlayerState();
			if (playerState == PlayerState.Playing)
			{
				refreshSeekBar();
				startPulse();
				setStatusText(resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
			}
			else if (playerState == PlayerState.Paused)
			{
				stopPulse();
				setStatusText(CacheStatus.PAUSED);
			}
			else if (playerState == PlayerState.Stopped)
			{
				resetProgress();
				startPulse();
				setStatusText(resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
			}
			else if (playerState == PlayerState.Preparing)
			{
				startPulse();
				if (playlist != null)
				{
					final AudioItem currentItem = playlist.getItem(currentTrackIndex);
					if (currentItem != null && currentItem.isDownloadable())
					{
						boolean isReady = false;
						if (cacheService != null)
							isReady = cacheService.isReady(currentItem.getUrl());
						if (!isReady)
							setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
		
		final String analyticsPageName = "Podcast (" + UiHelper.resolveTitle(this, styleIndex) + ")";
	}
	
	/**
	 * startService runs first so the service keeps running after unbinding. A bind happens only
	 * when not already bound; otherwise the seek bar is refreshed straight from the bound service.
	 */
	void startAudioService(final Intent intent)
	{
		// Start service
		startService(intent);

		// Bind to service
		if (audioServiceBound == false)
		{
			audioServiceBinding = true;
			bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		else
		{
			refreshSeekBar();
		}
	}

	/**
	 * Skips ids already present, so rebuilding the menu never adds the same entry twice.
	 */
	private static void addMenuItem(final ContextMenu menu, final int id,
			final int resourceId)
	{
		if (menu.findItem(id) == null)
			menu.add(Menu.NONE, id, Menu.NONE, resourceId);
	}

	/**
	 * STOPPED and READY clear the status line instead of showing a label.
	 */
	void setStatusText(CacheStatus status)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
		{
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}
	
	/**
	 * Chooses a path by item kind. Local or live items play at once; stream-unavailable items do
	 * nothing. A downloadable item plays from the cache when ready, streams when playerType is
	 * STREAM, and otherwise queues a download. Every path first needs a playlist and a valid
	 * currentTrackIndex.
	 */
	final void startPlayback(final PlayMode playerType)
	{
		if (playlist == null)
			return;
		
		if (!playlist.isValidIndex(currentTrackIndex))
			return;
		
		if (audioService != null)
		{
			// The bound service receives this playlist before any PLAY intent, so TRACK_INDEX
			// refers to the same list.
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setPlaylistActive(true);
		}
		
		final AudioItem item = playlist.getItem(currentTrackIndex);
		if (item == null)
			return;
		
		if (item.isLocal() || item.isLive())
		{
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			// The seek bar position goes into the intent as SEEK_TO and is also stored in the
			// cache, so a later visit restores the same spot.
			final int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);

			if (cacheService != null)
				cacheService.putInt(item.getUrl(), seekPosition);

			setStatusText(CacheStatus.PLAYING);
			startAudioService(intent);
		}
		else if (item.isStreamUnavailable())
		{
		}
		else if (item.isDownloadable())
		{
			// This branch only shows a toast, which lets the branches below call cacheService
			// without another check.
			if (cacheService == null)
			{
				Toast.makeText(this,
						R.string.error_unable_to_access_cache,
						Toast.LENGTH_LONG).show();
			}
			else if (cacheService.isReady(item.getUrl()))
			{
				Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
						getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				final int seekPosition = getSeekPosition();
				intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);

				cacheService.putInt(item.getUrl(), seekPosition);

				// The label becomes STREAMING when the service is still streaming this same file,
				// even though a cached copy is ready.
				if (audioService != null
						&& isCurrentFile(audioService.getCurrentItem().getUrl())
						&& audioService.isStreamActive())
				{
					setStatusText(CacheStatus.STREAMING);
				}
				else
					setStatusText(CacheStatus.PLAYING);
				startAudioService(intent);
			}
			else if (playerType == PlayMode.STREAM)
			{
				Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
						getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				final int seekPosition = getSeekPosition();
				intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);

				cacheService.putInt(item.getUrl(), seekPosition);

				// The reverse of the cached case: PLAYING is shown if the service already plays
				// this file locally, and STREAMING otherwise.
				if (audioService != null
						&& isCurrentFile(audioService.getCurrentItem().getUrl())
						&& audioService.isLocalActive())
				{
					setStatusText(CacheStatus.PLAYING);
				}
				else
					setStatusText(CacheStatus.STREAMING);
				startAudioService(intent);
			}
			else
			{
				// Not ready, download
				if (isDownloadable(item.getUrl()))
				{
					final String uri = item.getUrl();
					if (uri != null && uri.length() > 0)
					{
						if (StorageChecker.isExternalStorageAvailable())
						{
							cacheService.putInt(item.getUrl(), getSeekPosition());
						
							// Uses the same arguments as the Download and Play entry, whose
							// fallback intent sets AUTOPLAY to true.
							if (!cacheService.download(uri, false, true))
							{
								Toast.makeText(this,
										R.string.error_unable_to_start_download,
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(
									this,
									R.string.error_external_storage_not_available,
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}	

	/**
	 * Exactly one of play and pause is visible. The surrounding buttons view gets the opposite
	 * action as its click listener, so tapping it toggles playback.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		
		if (buttonsView != null)
		{
			if (playing)
				buttonsView.setOnClickListener(pauseClickListener);
			else
				buttonsView.setOnClickListener(playClickListener);
		}
				
		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * False without a cache service. With one, a NONE state gives true and DOWNLOADING gives
	 * false.
	 */
	private boolean isDownloadable(final String url)
	{
		boolean isDownloadable = false;
		
		if (cacheService != null)
		{
			final CacheStatus state = cacheService.getState(url);
			
			if (state != CacheStatus.QUEUED
					&& state != CacheStatus.DOWNLOADING
					&& state != CacheStatus.DOWNLOADED
					&& state != CacheStatus.PLAYING)
			{
				isDownloadable = true;
			}
		}
		
		return isDownloadable;
	}
	
	/**
	 * True when the service's playing index belongs to this playlist, whichever track it is;
	 * isCurrentPlaying adds the check that the service's track is the one shown.
	 */
	private boolean isCurrentTrackPlaying()
	{
		return (audioService != null
				&& playlist != null
				&& playlist.containsIndex(audioService.getPlayingIndex()));
	}
	
	private boolean isQueuedOrDownloading(final String url)
	{
		boolean isQueuedOrDownloading = false;
		
		if (cacheService != null)
		{
			final CacheStatus state = cacheService.getState(url);
			
			if (state == CacheStatus.QUEUED
					|| state == CacheStatus.DOWNLOADING)
			{
				isQueuedOrDownloading = true;
			}
		}
		
		return isQueuedOrDownloading;
	}

	private boolean isCurrentPlaying()
	{
		return (audioService != null
				&& playlist != null
				&& playlist.containsIndex(audioService.getPlayingIndex())
				&& audioService.getTrackIndex() == currentTrackIndex);
	}

	/**
	 * Null and empty names never match, even when getCurrentFileUrl itself is empty.
	 */
	final boolean isCurrentFile(final String filename)
	{
		return (filename != null && filename.length() > 0 && filename
				.equals(getCurrentFileUrl()));
	}

	/**
	 * Records PAUSED in the cache before the PAUSE intent, so the stored state is already changed
	 * when broadcasts arrive.
	 */
	final void pausePlayback()
	{
		if (audioService != null && playlist != null
				&& isCurrentPlaying())
		{
			if (cacheService != null)
				cacheService.setState(getCurrentFileUrl(), CacheStatus.PAUSED);
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	final void setStatusMessage(String message)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(message);
	}

	/**
	 * Returns 0 when the layout has no seek bar.
	 */
	private int getSeekPosition()
	{
		return (getSeekBar() != null ? getSeekBar().getProgress() : 0);
	}

	final void updateStatusFor(final String file)
	{
		if (cacheService != null)
			setStatusText(cacheService.getState(file));
	}

	/**
	 * Returns an empty string when there is no playlist or no item at currentTrackIndex.
	 */
	final String getCurrentFileUrl()
	{
		final AudioItem item =
				(playlist != null ? playlist.getItem(currentTrackIndex) : null);
		return (item != null ? item.getUrl() : "");
	}

	/**
	 * Reads the position stored for url and shows it on the bar and the time label.
	 */
	final void updateTimeFor(final String url)
	{
		if (cacheService != null)
		{
			int seekPos = cacheService.getInt(url);
			// A stored position of zero or less resets the seek bar.
			if (seekPos > 0)
			{
				if (getSeekBar() != null)
				{
					getSeekBar().setProgress(seekPos);
					setCurrentTime(TimeFormatter.formatTime(seekPos));
				}
			}
			else
				resetProgress();
		}
	}

	/**
	 * The item is shown when the service plays a track of this playlist and that track is not the
	 * one on screen. The menu is invalidated only when visibility actually changes.
	 */
	final void updateGotoItem()
	{
		if (gotoItem != null)
		{
			final boolean isVisible = gotoItem.isVisible();
		
			boolean shouldShow = (audioService != null
					&& (currentTrackIndex != -1) && isCurrentTrackPlaying()
					&& (playlist == null || playlist.getCurrentIndex() != currentTrackIndex));
			if (isVisible != shouldShow)
			{
				gotoItem.setVisible(shouldShow);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(final String timeStr)
	{
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(timeStr);
	}

	/**
	 * Applies the visibility rules of onPrepareOptionsMenu incrementally and calls
	 * invalidateOptionsMenu once, and only when some item changed. Cancel here needs the
	 * DOWNLOADING state; onPrepareOptionsMenu also accepts QUEUED.
	 */
	final void updateMenuItems()
	{
		if (cacheService != null && playlist != null)
		{
			boolean itemsChanged = false;
			
			final String uri = getCurrentFileUrl();
			final AudioItem currentItem = playlist.getItem(currentTrackIndex);
			// True only for a downloadable item that is not yet cached; the download and cancel
			// items depend on it.
			final boolean shouldBeDownloadable =
					(currentItem != null && currentItem.isDownloadable() && !cacheService.isReady(uri));
			
			if (downloadItem != null)
			{
				final boolean isDownloadItemVisible = downloadItem.isVisible();
				final boolean newVisibility = (shouldBeDownloadable && isDownloadable(uri));
				if (isDownloadItemVisible != newVisibility)
				{
					downloadItem.setVisible(newVisibility);
					itemsChanged = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				final boolean isCancelDownloadVisible = cancelDownloadItem.isVisible();
				final boolean newVisibility = (shouldBeDownloadable && (cacheService != null && cacheService.getState(uri) == CacheStatus.DOWNLOADING));
				if (isCancelDownloadVisible != newVisibility)
				{
					cancelDownloadItem.setVisible(newVisibility);
					itemsChanged = true;
				}
			}
			if (deleteItem != null)
			{
				final boolean isDeleteItemVisible = deleteItem.isVisible();
				final boolean newVisibility = (currentItem != null && currentItem.isDownloadable() && cacheService.isReady(getCurrentFileUrl()));
				if (isDeleteItemVisible != newVisibility)
				{
					deleteItem.setVisible(newVisibility);
					itemsChanged = true;
				}
			}
			
			if (itemsChanged)
				invalidateOptionsMenu();
		}
		else
		{
			// Without a cache service or a playlist, all three cache items are hidden.
			boolean itemsChanged = false;
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				itemsChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				itemsChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				itemsChanged = true;
			}
			if (itemsChanged)
				invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(final String timeStr)
	{
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(timeStr);
	}

	/**
	 * Uses the field lookup directly, like getSeekBar, and also resets the time label to "0:00".
	 */
	final void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Looks the bar up again on every call. The live player supplies duration and position when it
	 * is prepared and playing this track; otherwise the position stored in the cache is used. It
	 * does nothing without a bound audio service.
	 */
	final void refreshSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			final boolean playingThisAlbum =
					(playlist != null && playlist.containsIndex(audioService.getPlayingIndex()));
			final boolean playingThisTrack =
					(playingThisAlbum && audioService.getTrackIndex() == currentTrackIndex);
			
			if (audioService.isPrepared() && playingThisTrack)
			{
				seekBar.setMax(audioService.getDuration());

				int seekPos = audioService.getPosition();
				if (seekPos > 0)
				{
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.formatTime(seekPos));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();
				if (duration > 0)
					setTotalTime(TimeFormatter.formatTime(duration));
				else
					setTotalTime("0:00");

				// Schedules progressUpdater one second later only while playing.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
			else
			{
				AudioItem currentItem =
						(playlist != null ? playlist.getItem(currentTrackIndex)
								: null);
				if (cacheService != null && currentItem != null)
				{
					int seekPos = cacheService.getInt(currentItem.getUrl());
					if (seekPos > 0)
					{
						seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.formatTime(seekPos));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
					seekBar.setProgress(0);
			}
			// A new listener is attached on each refresh.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener5(this));

			updatePlayPauseButtons(audioService.isPlaying() && playingThisTrack);
		}
	}

	final void stopPulse()
	{
		if (pulseAnimator != null)
			pulseAnimator.stop();
	}

	final void startPulse()
	{
		// currentTimeText is set only by setCurrentTime, so the pulse starts only after some time
		// text has been written.
		if (pulseAnimator != null && currentTimeText != null)
		{
			pulseAnimator.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.activityBackPressed(this);
		
		this.finish();
	}

	/**
	 * Ids 11 to 19 match those added in onCreateContextMenu; other ids go to the superclass and
	 * return its result.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		switch (item.getItemId())
		{
		case 14:
			// Stream
			startPlayback(PlayMode.STREAM);
			break;

		case 15:
			// Play
			startPlayback(playMode);
			break;

		case 16:
			// Pause
			if (isCurrentPlaying())
				pausePlayback();
			break;

		case 17:
			// Stop
			if (isCurrentTrackPlaying())
			{
				Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;

		case 18:
			// Rewind
			if (isCurrentTrackPlaying())
			{
				// The zero position is stored under the playlist's current item, which may differ
				// from the shown track. The bar resets only when the shown track is the one
				// playing.
				audioService.seekTo(0);
				if (cacheService != null && playlist != null)
				{
					final AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
						cacheService.putInt(currentItem.getUrl(), 0);
				}
				if (getSeekBar() != null && isCurrentPlaying())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;

		case 11:
			// Download and Play
			if (cacheService != null)
				cacheService.download(getCurrentFileUrl(), false, true);
			else
			{
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
				startService(intent);
			}
			break;

		case 12:
			// Download
			if (cacheService != null)
				cacheService.download(getCurrentFileUrl(), false, false);
			else
			{
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;

		case 13:
			// Cancel download
			if (cacheService != null)
				cacheService.cancelDownload(getCurrentFileUrl());
			break;

		case 19:
			// Delete
			if (cacheService != null)
				cacheService.deleteItem(getCurrentFileUrl());
			else
			{
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				startService(intent);
			}
			break;

		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Every later lookup needs this layout to be set first.
		setContentView(R.layout.podcast_episode_podcast3911);

		TextView statusView = (TextView) findViewById(R.id.status_text);
		if (statusView != null)
		{
			try
			{
				// A parse failure is ignored, leaving the layout's text colour.
				statusView.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException e) {}
		}
		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// Registering the buttons makes a long press open the audio context menu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			registerForContextMenu(buttonsView);
		
		// Resolve the index used for the action bar title
		if (styleIndex == -1)
			styleIndex = UiHelper.resolveThemeId(this, "com.mivorio.dev236075.app245542.Podcast3911");
		
		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			UiHelper.setHomeIcon(ab, true,
					themeManager.getStyledDrawable(this, "button_grid"));
			if (styleIndex >= 0)
				UiHelper.setActionBarTitle(ab, UiHelper.resolveTitle(this, styleIndex));
			else
				UiHelper.setActionBarTitle(ab, getString(R.string.app_name));
		}

		View frosting = findViewById(R.id.background_frosting);
		// ARGB colour with alpha 0x7f, about half opaque.
		if (frosting != null)
			frosting.setBackgroundColor(0x7f333333);
		
		// Try to get the current track index
		if (savedInstanceState != null)
		{
			// Bundle.getInt returns 0 for a missing key, so only a saved "Track" value restores
			// the index.
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1)
				loadTrack(currentTrackIndex);
		}

		// Handle newly created activity
		if (playlist != null && currentTrackIndex == -1)
		{
			final Intent intent = getIntent();
			if (intent != null)
			{
				// TRACK_INDEX defaults to -1, which loadTrack treats as having no item unless the
				// playlist holds one there.
				final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast3911_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}

		ActivityTracker.activityCreated(this);
		
		// Volume keys then adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Entries are added only when both the cache service and the playlist exist. A downloadable
	 * item not yet cached gets download, cancel and stream choices; other items get play, pause
	 * and stop based on the player state.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Audio menu items
			if (cacheService != null && playlist != null)
			{
				final AudioItem item = playlist.getItem(currentTrackIndex);
				if (item != null && item.isDownloadable() && !cacheService.isReady(getCurrentFileUrl()))
				{
					if (downloadEnabled && isDownloadable(getCurrentFileUrl()))
					{
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFileUrl()))
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					
					String url = getCurrentFileUrl();
					
					CacheStatus state = cacheService != null ? cacheService.getState(url) : CacheStatus.NONE;
					boolean isStreamable = false;
					// Stream is offered unless the URL is already streaming, downloading,
					// downloaded, playing or paused.
					if (state != CacheStatus.STREAMING
							&& state != CacheStatus.DOWNLOADING
							&& state != CacheStatus.DOWNLOADED
							&& state != CacheStatus.PLAYING
							&& state != CacheStatus.PAUSED)
					{
						isStreamable = true;
					}
					if (isStreamable)
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					
					if (isCurrentPlaying() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if (isCurrentPlaying()
							&& (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
				else if (audioService != null)
				{
					if (!isCurrentPlaying() || !audioService.isPlaying())
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					if (isCurrentPlaying() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if (isCurrentPlaying()
							&& (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
				else
				{
					// In this branch audioService is null, so isCurrentPlaying is false and the
					// short-circuit adds Play without touching the service.
					if (!isCurrentPlaying() || !audioService.isPlaying())
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				// Rewind is offered only when the bar has moved past zero.
				if ((seekBar != null && seekBar.getProgress() > 0))
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

				if (cacheService.isReady(getCurrentFileUrl()))
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch (id)
		{
		// Id 0 is the about dialog; any other id goes to the superclass.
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
	 * Keeps the four menu items in fields for later visibility updates and builds the share text
	 * when sharing is enabled. Title "T" with artist "A", album "B" and an unparsable date gives
	 * "T (A, B) " followed by the item URL.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		gotoItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider mActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (mActionProvider != null)
				{
					mActionProvider.setShareHistoryFileName("share_history.xml");
					
					String shareString = "";
					String title = getTitle().toString();
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(currentTrackIndex);
						if (item != null)
						{
							title = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String date = item.getDate();
							boolean hasArtist = (artist != null && artist.length() > 0);
							boolean hasAlbum = (album != null && album.length() > 0);
							boolean hasDate = (date != null && date.length() > 0);
							if (hasArtist || hasAlbum || hasDate)
							{
								title += " (";
								if (hasArtist)
								{
									title += artist;
									if (hasAlbum)
									{
										title += ", " + album;
									}
									if (hasDate)
									{
										Date parsedDate = DateParser.parseDate(date);
										if (parsedDate != null)
										{
											title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								else if (hasAlbum)
								{
									title += album;
									if (hasDate)
									{
										Date parsedDate = DateParser.parseDate(date);
										if (parsedDate != null)
										{
											title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								else if (hasDate)
								{
									Date parsedDate = DateParser.parseDate(date);
									if (parsedDate != null)
									{
										title += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								
								title += ")";
							}
							title += " ";
							shareString = title + item.getUrl();
						}
					}
					else
						shareString = title;
					
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareString));
					mActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		
		UiHelper.applyMenuStyle(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityTracker.activityDestroyed(this);
		
		super.onDestroy();
		// The pulse is stopped so the ticker does not keep running after the screen is gone.
		stopPulse();
		
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			
			frostingView = null;
		}
	}

	/**
	 * The playlist is replaced only if the manager has one; a TRACK_INDEX of -1 keeps the track
	 * already shown.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);

			Playlist current = Podcast3911_PlaylistManager.getCurrentPlaylist();
			if (current != null)
				playlist = current;
			
			final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
				loadTrack(trackIndex);
		}
	}

	/**
	 * Offers the same actions as the context menu from the action bar; unknown ids go first to
	 * UiHelper, then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		switch (item.getItemId())
		{
		case R.id.preferences:
		{
			Intent i = new Intent(this, PodcastPreferences.class);
			startActivity(i);
			handled = true;
			break;
		}

		case R.id.goto_current_track:
		{
			if (playlist != null)
			{
				final int currentIndex = playlist.getCurrentIndex();
				// -1 means the playlist has no current track, so a toast is shown instead.
				if (currentIndex != -1)
				{
					loadTrack(currentIndex);
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}

		case R.id.stop:
		{
			if (isCurrentTrackPlaying())
			{
				Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}
			handled = true;
			break;
		}

		case R.id.rewind:
		{
			if (isCurrentTrackPlaying())
			{
				audioService.seekTo(0);
				if (cacheService != null && playlist != null)
				{
					final AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
						cacheService.putInt(currentItem.getUrl(), 0);
				}
				if (getSeekBar() != null && isCurrentPlaying())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		}

		case R.id.download:
		{
			if (cacheService != null)
				cacheService.download(getCurrentFileUrl(), false, false);
			else
			{
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(intent);
			}
			handled = true;
			break;
		}

		case R.id.cancel_download:
		{
			if (cacheService != null)
			{
				cacheService.cancelDownload(getCurrentFileUrl());
			}
			handled = true;
			break;
		}

		case R.id.delete:
		{
			if (cacheService != null)
				cacheService.deleteItem(getCurrentFileUrl());
			else
			{
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
						null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				startService(intent);
			}
			handled = true;
			break;
		}

		default:
		{
			handled = UiHelper.handleMenuItem(this, item);
			if (!handled)
				handled = super.onOptionsItemSelected(item);
		}
		}
		
		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.activityPaused(this);
		
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Goto is visible when the service plays this playlist, the playlist has a current index, and
	 * that index is not the shown track. The cache items follow updateMenuItems, and
	 * downloadEnabled can hide all three.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoItem != null)
		{
			if (playlist != null && audioService != null)
			{
				final boolean playingThisAlbum = playlist.containsIndex(audioService.getPlayingIndex());
				final int currentIndex = playlist.getCurrentIndex();
				final boolean canGoto = playingThisAlbum && currentIndex != -1 && currentIndex != currentTrackIndex;
				gotoItem.setVisible(canGoto);
			}
			else
				gotoItem.setVisible(false);
		}
		if (downloadEnabled && cacheService != null && playlist != null)
		{
			final String uri = getCurrentFileUrl();
			final AudioItem currentItem = playlist.getItem(currentTrackIndex);
			final boolean shouldBeDownloadable =
					(currentItem != null && currentItem.isDownloadable() && !cacheService.isReady(uri));
			
			if (downloadItem != null)
			{
				downloadItem.setVisible(shouldBeDownloadable && isDownloadable(uri));
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(shouldBeDownloadable && isQueuedOrDownloading(uri));
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && cacheService.isReady(getCurrentFileUrl()));
			}
		}
		else
		{
			if (downloadItem != null)
			{
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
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

		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// onCreate reads this back as "Track" when the activity is recreated.
		savedInstanceState.putInt("Track", currentTrackIndex);
	}

	/**
	 * Order matters: the playlist comes first so loadTrack can fill views, then the services are
	 * bound and the receivers registered, and refreshSeekBar runs last.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.activityStarted(this);
		
		// Make sure we have a valid playlist
		if (playlist == null)
		{
			playlist = Podcast3911_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast3911_PlaylistManager.getCurrentPlaylist();
		}

		// Make sure we are displaying the correct track
		if (playlist != null)
		{
			if (currentTrackIndex != -1)
			{
				loadTrack(currentTrackIndex);
			}
			else
			{
				final Intent intent = getIntent();
				if (intent != null)
				{
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
						loadTrack(trackIndex);
				}
			}
		}
		
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// Start and bind to audio service
		if (audioServiceBound == false && audioServiceBinding == false)
		{
			// The flag is set before bindService so a repeated onStart cannot start a second bind
			// while this one is pending.
			audioServiceBinding = true;
			
			Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			
			bindService(serviceIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		
		// Start and bind to cache service
		if (cacheBound == false && cacheServiceBinding == false)
		{
			cacheServiceBinding = true;
			
			Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START",
					null, getApplicationContext(), AudioCacheService.class);
			bindService(serviceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register audio service receiver
		if (audioServiceReceiver == null)
		{
			// The receiver is registered only if the field is null; onStop nulls it, so each start
			// registers exactly one.
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Podcast3911_Episode$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}

		// Register downloading receiver
		if (fileDownloaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			fileDownloaderReceiver = new Podcast3911_Episode$FileDownloaderReceiver(this);

			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, intentFilter);
		}

		// Register audio cache service receiver
		if (cacheReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			cacheReceiver = new Podcast3911_Episode$AudioCacheServiceReceiver(this);

			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, intentFilter);
		}
		
		// Before the services connect, this only looks up the bar.
		refreshSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Save the cache
		if (cacheService != null)
			cacheService.saveCache("Podcast3911_cache.dat");
		else
		{
			Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			i.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3911_cache.dat");
			startService(i);
		}
		
		// Unbind and destroy
		if (audioServiceBound == true)
		{
			 // The service fields are nulled after unbinding, so the code above treats them as
			 // unavailable until the next bind.
			 unbindService(audioServiceConnection);

			 audioServiceBound = false;
			 audioServiceBinding = false;
			 
			 audioService = null;
		}
		
		if (cacheBound == true)
		{
			unbindService(cacheServiceConnection);
			
			cacheBound = false;
			cacheServiceBinding = false;
			
			cacheService = null;
		}
		
		// Unregister receivers
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null)
		{
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// The cached views are dropped so they are looked up again after the next start.
		statusText = null;
		seekBar = null;
		
		ActivityTracker.activityStopped(this);
	}
}
