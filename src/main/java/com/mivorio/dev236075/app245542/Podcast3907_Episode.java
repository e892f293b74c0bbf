/*
 * Episode screen that shows one item of a playlist and lets the user play, pause, stop, rewind,
 * stream, download, cancel and delete it. onStart takes the playlist from
 * Podcast3907_PlaylistManager, shows the saved or requested track, binds the player and cache
 * services and registers three broadcast receivers. onStop saves the cache file, unbinds whatever
 * is bound and unregisters the receivers. In between, the receivers and service connections write
 * back into the package-private fields. loadTrack, showPlaybackProgress and
 * updateDownloadMenuItems then rebuild the UI from playlist, currentTrackIndex, audioService and
 * audioCache.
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

/**
 * This activity lets the user play/pause audio items from a playlist.
 */

public class Podcast3907_Episode extends SherlockActivity
{
	/**
	 * Main-thread handler on which the cache receiver posts its delayed runnable after a deletion.
	 */
	final Handler handler = new Handler();
	Playlist playlist;
	/**
	 * -1 means no track is shown. The value is saved under "Track" in onSaveInstanceState and
	 * restored in onCreate.
	 */
	int currentTrackIndex = -1;
	private boolean showShareAction = false;

	/**
	 * Default mode, replaced in every onStart by the preference value and used by context item 15.
	 */
	PlayMode playMode = PlayMode.STREAM;
	int themeId = -1;
	/**
	 * Gates the download entries of the context menu and the download, cancel and delete options
	 * items in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;

	AudioService audioService;
	/**
	 * Set when a bind is issued and cleared in onStop, so onStart does not issue a second bind
	 * while one is pending.
	 */
	private boolean serviceBindRequested;
	boolean serviceBound;
	private ServiceConnection audioServiceConnection = new EpisodePlayerConnection3(this);
	private Podcast3907_Episode$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Cache service reference that onStop sets to null. Callers either check it for null or send
	 * the matching AudioCache intent through startService instead.
	 */
	AudioCacheService audioCache;
	boolean cacheBound;
	boolean cacheFlag;
	private boolean cacheBindRequested;
	private ServiceConnection audioCacheConnection = new EpisodeCacheConnection11(this);
	private Podcast3907_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * The play listener sits on the play button and the pause listener on the pause button.
	 * updatePlayPauseButtons swaps which of the two handles taps on the shared buttons view.
	 */
	private ActionClickListener9 playClickListener = new ActionClickListener9(this, (byte) 0);
	private PlayClickListener17 pauseClickListener = new PlayClickListener17(this, (byte) 0);

	/**
	 * Options-menu items captured in onCreateOptionsMenu; they stay null until the menu exists,
	 * and every updater checks for that.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	/**
	 * Shared with the receivers, which look the bar up themselves while it is still null.
	 */
	ProgressBar downloadProgress;
	private TextView statusText;

	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	private Podcast3907_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	private static ThemeHelper styleHelper = new ThemeHelper();

	/**
	 * Animates the status display through a runnable bound to this activity; it is stopped in
	 * onDestroy.
	 */
	private Blinker statusBlinker = new Blinker(new EpisodeBlinkRunnable10(this));

	/**
	 * Caches the seek bar on first use; onStop clears the field, so the next call looks it up
	 * again.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}

	/**
	 * The cache state wins over the caller's fallback. For example, a stored DOWNLOADED with
	 * fallback PLAYING returns DOWNLOADED, while NONE or an unbound cache returns the fallback.
	 */
	final CacheStatus resolveStatus(String uri, final CacheStatus currentStatus)
	{
		CacheStatus status = CacheStatus.NONE;
		if (audioCache != null)
		{
			status = audioCache.getState(uri);
		}
		
		if (status == CacheStatus.NONE)
		{
			status = currentStatus;
		}
		
		return status;
	}

	/**
	 * Makes index the displayed track and refreshes every view from its AudioItem. With no
	 * playlist or no item at that index nothing changes, not even currentTrackIndex.
	 */
	void loadTrack(int index)
	{
		if (playlist != null)
		{
			final AudioItem currentItem = playlist.getItem(index);
			if (currentItem != null)
			{
				currentTrackIndex = index;

				String title = currentItem.getTitle();
				String description = currentItem.getDescription();
				String date = "";
				if (currentItem.getPubDate() != null && currentItem.getPubDate().length() > 0)
				{
					// A parsed date becomes relative text measured against now, at minute
					// resolution. An unparseable date is shown as the raw string, and an empty one
					// hides the date row.
					final Date pubDate = DateParser.parse(currentItem.getPubDate());
					final Date currentDate = new Date();
					if (pubDate != null)
					{
						final CharSequence relDate = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, 327680);
						date = relDate.toString();
					}
					else
					{
						date = currentItem.getPubDate();
					}
				}
				else
				{
					date = "";
				}
				final String artist = currentItem.getArtist();

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null)
				{
					titleText.setText(title);
				}

				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null)
				{
					// The track number is 1-based for display; e.g. index 0 in a 12-item playlist
					// passes 1 and 12 to the x_of_y string.
					final String trackNumber = this.getString(R.string.x_of_y, (currentTrackIndex + 1), playlist.size());
					if (trackText != null)
					{
						trackText.setText(trackNumber);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackText != null)
					{
						trackText.setVisibility(View.GONE);
					}
				}

				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0)
				{
					if (dateText != null)
					{
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (dateText != null)
					{
						dateText.setVisibility(View.GONE);
					}
				}

				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null)
				{
					if (description != null)
					{
						descriptionText.setText(description);
					}
					else
					{
						descriptionText.setText(this.getString(R.string.no_description));
					}
				}

				TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				if (artist != null && artist.length() > 0)
				{
					if (artistLabel != null)
					{
						artistLabel.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistLabel != null)
					{
						artistLabel.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}

				// Status and saved position are read from the cache by URL before the duration is
				// applied, so a track shows its last position even with no player bound.
				updateStatusFor(currentItem.getUrl());
				updateProgressFor(currentItem.getUrl());

				if (currentItem.getDurationSeconds() > 0)
				{
					String totalString = TimeFormatter.formatDuration(currentItem.getDurationSeconds());
					setTimeTotal(totalString);

					if (this.getSeekBar() != null)
					{
						// The duration in seconds becomes a bar maximum in milliseconds, e.g. 90 s
						// gives 90000. Without a positive duration the previous maximum stays.
						int totalMs = currentItem.getDurationSeconds() * 1000;
						seekBar.setMax(totalMs);
					}
				}

				updateGotoItem();
				updateDownloadMenuItems();

				// With a bound player, buttons and status follow its current state by the same
				// rules the service receiver applies to STATE_CHANGED.
				if (audioService != null)
				{
					this.updatePlayPauseButtons(audioService.isPlaying());
					PlayerState state = audioService.getState();
					if (state == PlayerState.Playing)
					{
						this.showPlaybackProgress();
						this.startStatusAnimation();
						this.showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
					}
					else if (state == PlayerState.Paused)
					{
						this.pauseStatusAnimation();
						this.showStatus(CacheStatus.PAUSED);
					}
					else if (state == PlayerState.Stopped)
					{
						this.resetProgress();
						this.startStatusAnimation();
						this.showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
					}
					else if (state == PlayerState.Preparing)
					{
						this.startStatusAnimation();
						if (playlist != null)
						{
							AudioItem item = playlist.getItem(currentTrackIndex);
							if (item != null && item.isDownloadable() && (audioCache == null || !audioCache.isReady(item.getUrl())))
							{
								this.setStatusText(getString(R.string.buffering));
							}
						}
					}
				}

				String themeTitle = UiHelper.getThemeTitle(this, themeId);
				String eventName = "Podcast (" + themeTitle + ")";
			}
		}
	}

	/**
	 * The service is always started, so the command in the intent is delivered. It is bound only
	 * when not yet bound; otherwise the progress is refreshed at once from the bound player.
	 */
	void startAndBindService(Intent intent)
	{
		this.startService(intent);
		if (!serviceBound)
		{
			serviceBindRequested = true;
			this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			this.showPlaybackProgress();
		}
	}

	/**
	 * Keeps ids unique when more than one branch offers the same entry.
	 */
	private static void addMenuItemIfMissing(final ContextMenu menu, final int id, final int labelResId)
	{
		if (menu.findItem(id) == null)
		{
			menu.add(0, id, 0, labelResId);
		}
	}

	void showStatus(CacheStatus status)
	{
		if (statusText == null)
		{
			statusText = (TextView) this.findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			// STOPPED and READY clear the status line instead of showing a label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
			{
				statusText.setText("");
			}
			else
			{
				String label = status.getLabel(this);
				statusText.setText(label);
			}
		}
	}

	/**
	 * Decides how to play the displayed track. Live and local items go straight to the player, and
	 * downloadable items that the cache holds ready are played as well. For other downloadable
	 * items, explicitPlayMode chooses between streaming and a download with autoplay. Nothing
	 * happens without a valid index, and file-only or non-downloadable items that are neither live
	 * nor local are ignored.
	 */
	void play(PlayMode explicitPlayMode)
	{
		if (playlist != null && playlist.isValidIndex(currentTrackIndex))
		{
			if (audioService != null)
			{
				// The bound player gets this playlist before any PLAY intent, so TRACK_INDEX
				// refers to the same list.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setPlayWhenReady(true);
			}

			final AudioItem currentItem = playlist.getItem(currentTrackIndex);
			if (currentItem != null)
			{
				if (currentItem.isLive() || currentItem.isLocal())
				{
					/* Just play or stream -- these items can't be downloaded */
					Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

					int seekPosition = this.getSeekPosition();
					// The start position comes from the seek bar and is also stored in the cache
					// for the URL, so a later loadTrack restores it.
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
					if (audioCache != null)
					{
						audioCache.putInt(currentItem.getUrl(), seekPosition);
					}

					this.showStatus(CacheStatus.PLAYING);
					this.startAndBindService(intent);
				}
				else
				{
					if (!currentItem.isFileOnly() && currentItem.isDownloadable())
					{
						if (audioCache != null)
						{
							if (audioCache.isReady(currentItem.getUrl()))
							{
								Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

								int seekPosition = this.getSeekPosition();
								intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
								audioCache.putInt(currentItem.getUrl(), seekPosition);

								if (audioService == null || !isCurrentTrack(audioService.getCurrentItem().getUrl()) || !audioService.isLocalPlayback())
								{
									this.showStatus(CacheStatus.PLAYING);
								}
								else
								{
									this.showStatus(CacheStatus.STREAMING);
								}

								this.startAndBindService(intent);
							}
							else
							{
								PlayMode playMode = explicitPlayMode;
								if (playMode == PlayMode.STREAM)
								{
									Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
									intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
									intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

									int seekPosition = this.getSeekPosition();
									intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
									audioCache.putInt(currentItem.getUrl(), seekPosition);

									if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isStreamingPlayback())
									{
										this.showStatus(CacheStatus.PLAYING);
									}
									else
									{
										this.showStatus(CacheStatus.STREAMING);
									}

									this.startAndBindService(intent);
								}
								else
								{
									if (this.isDownloadable(currentItem.getUrl()))
									{
										String url = currentItem.getUrl();

										if (url != null && url.length() > 0)
										{
											if (StorageChecker.isAvailable())
											{
												audioCache.putInt(currentItem.getUrl(), this.getSeekPosition());

												// download returns false when the request could not
												// be started, which a toast reports; a successful
												// download is reported later through cache
												// broadcasts.
												if (!audioCache.download(url, false, true))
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
						}
						else
						{
							// A downloadable item cannot be played or fetched without the cache
							// service.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible, and taps on the buttons view go to the pause
	 * listener while playing and to the play listener otherwise.
	 */
	void updatePlayPauseButtons(final boolean isPlaying)
	{
		if (playButton == null)
		{
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (buttonsView == null)
		{
			buttonsView = this.findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null)
		{
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False when the cache is unbound or the URL is already queued, downloading, downloaded or
	 * playing.
	 */
	private boolean isDownloadable(final String uri)
	{
		boolean downloadable = false;
		if (audioCache != null)
		{
			CacheStatus status = audioCache.getState(uri);
			downloadable = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
		}
		return downloadable;
	}

	/**
	 * True whenever the bound player holds this screen's playlist, on any track;
	 * isCurrentTrackActive below also requires the player's track index to equal the displayed
	 * one.
	 */
	private boolean isCurrentTrackPlaying()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isQueuedOrDownloading(final String uri)
	{
		boolean queued = false;
		if (audioCache != null)
		{
			CacheStatus status = audioCache.getState(uri);
			queued = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		}
		return queued;
	}

	private boolean isCurrentTrackActive()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
	}

	/**
	 * Empty values never match, so an empty getCurrentUri result cannot be taken for a match.
	 */
	final boolean isCurrentTrack(final String uri)
	{
		return uri != null && uri.length() > 0 && uri.equals(this.getCurrentUri());
	}

	/**
	 * Pauses only when the player is on this playlist and this track; the cache is marked PAUSED
	 * before the PAUSE command is sent.
	 */
	final void pausePlayback()
	{
		boolean isCurrentPlayingTrack = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.getTrackIndex() == currentTrackIndex;
		if (isCurrentPlayingTrack)
		{
			if (audioCache != null)
			{
				audioCache.setState(getCurrentUri(), CacheStatus.PAUSED);
			}
			this.startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
		}
	}

	final void setStatusText(final String message)
	{
		if (statusText == null)
		{
			statusText = (TextView) this.findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			statusText.setText(message);
		}
	}

	/**
	 * Returns 0 when the seek bar is missing.
	 */
	private int getSeekPosition()
	{
		int seekPosition = 0;
		if (this.getSeekBar() != null)
		{
			seekPosition = seekBar.getProgress();
		}
		return seekPosition;
	}

	final void updateStatusFor(final String uri)
	{
		if (audioCache != null)
		{
			CacheStatus status = audioCache.getState(uri);
			this.showStatus(status);
		}
	}

	/**
	 * Returns an empty string rather than null when nothing is shown, and the URL checks
	 * throughout treat that as no match.
	 */
	final String getCurrentUri()
	{
		final AudioItem item = playlist != null ? playlist.getItem(currentTrackIndex) : null;
		return item != null ? item.getUrl() : "";
	}

	/**
	 * Only a stored position greater than 0 is applied. A missing or zero position resets the bar.
	 */
	final void updateProgressFor(final String uri)
	{
		if (audioCache != null)
		{
			final int pos = audioCache.getInt(uri);
			if (pos > 0)
			{
				if (this.getSeekBar() != null)
				{
					seekBar.setProgress(pos);

					String time = TimeFormatter.formatPosition(pos);
					this.setTimeCurrent(time);
				}
			}
			else
			{
				this.resetProgress();
			}
		}
	}

	/**
	 * The goto item is visible when a player is bound, a track is displayed, the player holds this
	 * playlist and the playlist's current index differs from the displayed one. The menu is
	 * invalidated only on an actual change.
	 */
	final void updateGotoItem()
	{
		if (gotoCurrentTrackItem != null)
		{
			boolean isVisible = gotoCurrentTrackItem.isVisible();
			boolean shouldBeVisible = audioService != null && currentTrackIndex != -1 && this.isCurrentTrackPlaying()
					&& (playlist == null || playlist.getCurrentIndex() != currentTrackIndex);

			Playlist playlist = this.playlist;
			AudioService audioService = this.audioService;
			if (isVisible != shouldBeVisible)
			{
				gotoCurrentTrackItem.setVisible(shouldBeVisible);
				this.invalidateOptionsMenu();
			}
		}
	}

	private void setTimeTotal(final String totalString)
	{
		if (timeTotal == null)
		{
			timeTotal = (TextView) this.findViewById(R.id.time_total);
		}
		if (timeTotal != null)
		{
			timeTotal.setText(totalString);
		}
	}

	/**
	 * Download is offered for a downloadable item that is not ready and not already busy, cancel
	 * only while DOWNLOADING, and delete only when ready. Without a cache or playlist all three
	 * are hidden. invalidateOptionsMenu runs once, and only if some visibility flipped.
	 */
	final void updateDownloadMenuItems()
	{
		boolean requiresOptionsMenuInvalidate = false;

		if (audioCache != null && playlist != null)
		{
			/* Update the download item */
			final String currentUri = getCurrentUri();
			final AudioItem currentItem = playlist.getItem(currentTrackIndex);
			final boolean isDownloadableTrack = currentItem != null && currentItem.isDownloadable() && !audioCache.isReady(currentUri);
			if (downloadItem != null)
			{
				final boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = isDownloadableTrack && this.isDownloadable(currentUri);
				if (isVisible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					requiresOptionsMenuInvalidate = true;
				}
			}

			/* Update the cancel item */
			if (cancelDownloadItem != null)
			{
				final boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = isDownloadableTrack && audioCache != null && audioCache.getState(currentUri) == CacheStatus.DOWNLOADING;
				if (isVisible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
					requiresOptionsMenuInvalidate = true;
				}
			}

			if (deleteItem != null)
			{
				final boolean isVisible = deleteItem.isVisible();
				final boolean shouldBeVisible = currentItem != null && currentItem.isDownloadable() && audioCache != null && audioCache.isReady(getCurrentUri());
				if (isVisible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
					requiresOptionsMenuInvalidate = true;
				}
			}
		}
		else
		{
			if (downloadItem != null)
			{
				if (downloadItem.isVisible())
				{
					downloadItem.setVisible(false);
					requiresOptionsMenuInvalidate = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				if (cancelDownloadItem.isVisible())
				{
					cancelDownloadItem.setVisible(false);
					requiresOptionsMenuInvalidate = true;
				}
			}
			if (deleteItem != null)
			{
				if (deleteItem.isVisible())
				{
					deleteItem.setVisible(false);
					requiresOptionsMenuInvalidate = true;
				}
			}
		}

		if (requiresOptionsMenuInvalidate)
		{
			this.invalidateOptionsMenu();
		}
	}

	final void setTimeCurrent(final String message)
	{
		if (timeCurrent == null)
		{
			timeCurrent = (TextView) this.findViewById(R.id.time_current);
		}
		if (timeCurrent != null)
		{
			timeCurrent.setText(message);
		}
	}

	/**
	 * Puts both the bar and the label back to the start.
	 */
	final void resetProgress()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		this.setTimeCurrent("0:00");
	}

	/**
	 * Always looks the seek bar up again. With a player session on this track, position and
	 * duration come from the player; otherwise the position stored in the cache is used. Polling
	 * through positionUpdater is scheduled only while playing, and the seek listener is reattached
	 * on every call.
	 */
	final void showPlaybackProgress()
	{
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			boolean isCurrentPlayingTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean isThisTrackLoaded = isCurrentPlayingTrack && audioService.getTrackIndex() == currentTrackIndex;

			if (audioService.hasCurrentSession() && isThisTrackLoaded)
			{
				seekBar.setMax(audioService.getDuration());

				int pos = audioService.getPosition();
				if (pos > 0)
				{
					seekBar.setProgress(pos);

					String time = TimeFormatter.formatPosition(pos);
					this.setTimeCurrent(time);
				}
				else
				{
					seekBar.setProgress(0);
					this.setTimeCurrent("0:00");
				}

				int totalSeconds = audioService.getDuration();
				if (totalSeconds > 0)
				{
					String totalString = TimeFormatter.formatPosition(totalSeconds);
					this.setTimeTotal(totalString);
				}
				else
				{
					this.setTimeTotal("0:00");
				}

				if (audioService.isPlaying())
				{
					// positionUpdater runs after 1000 ms on the seek bar's message queue.
					seekBar.postDelayed(positionUpdater, 1000);
				}
			}
			else
			{
				AudioItem currentItem = null;
				if (playlist != null)
				{
					currentItem = playlist.getItem(currentTrackIndex);
				}

				if (audioCache != null && currentItem != null)
				{
					final int pos = audioCache.getInt(currentItem.getUrl());
					if (pos > 0)
					{
						seekBar.setProgress(pos);

						String time = TimeFormatter.formatPosition(pos);
						this.setTimeCurrent(time);
					}
					else
					{
						seekBar.setProgress(0);
						this.setTimeCurrent("0:00");
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
			}

			seekBar.setOnSeekBarChangeListener(new SeekListener(this));
			final boolean playing = audioService != null && audioService.isPlaying();
			// isThisTrackLoaded is false for any other track, so the pause button shows only while
			// this very track plays.
			this.updatePlayPauseButtons(playing && isThisTrackLoaded);
		}
	}
	
	final void pauseStatusAnimation()
	{
		if (statusBlinker != null)
		{
			statusBlinker.start();
		}
	}

	final void startStatusAnimation()
	{
		if (statusBlinker != null && timeCurrent != null)
		{
			statusBlinker.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Built from this activity and posted by showPlaybackProgress while the player is playing.
	 */
	Runnable positionUpdater = new EpisodeProgressUpdater12(this);

	@Override
	public void onBackPressed()
	{
		AdManager.onActivityFinishing(this);
		// Back finishes the activity directly after the ad hook.
		super.finish();
	}

	/**
	 * Ids 11 to 19 are the entries added in onCreateContextMenu. They are 11 download and play, 12
	 * download, 13 cancel, 14 stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind
	 * and 19 delete. Other ids go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean overridden = true;
		switch (item.getItemId())
		{
			default:
			{
				overridden = false;
				break;
			}
			case 11:
			{
				if (audioCache != null)
				{
					audioCache.download(this.getCurrentUri(), false, true);
				}
				else
				{
					// Without a bound cache, the same request goes to the cache service as a
					// DOWNLOAD intent; AUTOPLAY true matches the third argument of download above.
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentUri());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
					this.startService(intent);
				}
				break;
			}
			case 12:
			{
				if (audioCache != null)
				{
					audioCache.download(this.getCurrentUri(), false, false);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentUri());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					this.startService(intent);
				}
				break;
			}
			case 13:
			{
				if (audioCache != null)
				{
					audioCache.cancelDownload(this.getCurrentUri());
				}
				break;
			}
			case 14:
			{
				this.play(PlayMode.STREAM);
				break;
			}
			case 15:
			{
				this.play(playMode);
				break;
			}
			case 16:
			{
				if (this.isCurrentTrackActive())
				{
					this.pausePlayback();
				}
				break;
			}
			case 17:
			{
				if (this.isCurrentTrackPlaying())
				{
					this.startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
				}
				break;
			}
			case 18:
			{
				if (this.isCurrentTrackPlaying())
				{
					// Rewind seeks the player to 0 and stores 0 for the playlist's current item;
					// the bar is reset only when that item is also the displayed one.
					audioService.seekTo(0);
					if (audioCache != null && playlist != null)
					{
						AudioItem firstItem = playlist.getCurrentItem();
						if (firstItem != null)
						{
							audioCache.putInt(firstItem.getUrl(), 0);
						}
					}

					if (this.getSeekBar() != null && this.isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						final String time = "0:00";
						this.setTimeCurrent(time);
					}
				}
				break;
			}
			case 19:
			{
				if (audioCache != null)
				{
					audioCache.deleteItem(this.getCurrentUri());
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentUri());
					this.startService(intent);
				}
				break;
			}
		}

		return overridden ? overridden : super.onContextItemSelected(item);
	}

	/**
	 * Builds the layout, wires the play and pause buttons and the buttons view as click and
	 * context-menu anchors, resolves the theme id once and titles the action bar from it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast3907);

		TextView statusText = (TextView) this.findViewById(R.id.status_text);
		if (statusText != null)
		{
			// A color that ColorParser rejects leaves the default text color.
			try
			{
				int statusTextColor = ColorParser.parse("#bebebe");
				statusText.setTextColor(statusTextColor);
			}
			catch (IllegalArgumentException e)
			{
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			this.registerForContextMenu(playButton);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			this.registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
		{
			buttonsView = this.findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			this.registerForContextMenu(buttonsView);
		}

		if (themeId == -1)
		{
			themeId = UiHelper.getThemeId(this, "com.mivorio.dev236075.app245542.Podcast3907");
		}

		final ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null)
		{
			UiHelper.setupActionBar(actionBar, true, styleHelper.getThemeResource(this, "button_grid"));

			// A negative theme id falls back to the app name as the title.
			if (themeId >= 0)
			{
				String themeTitle = UiHelper.getThemeTitle(this, themeId);
				UiHelper.setActionBarTitle(actionBar, themeTitle);
			}
			else
			{
				UiHelper.setActionBarTitle(actionBar, this.getString(R.string.app_name));
			}
		}

		View frost = this.findViewById(R.id.background_frosting);
		if (frost != null)
		{
			frost.setBackgroundColor(2134061875);
		}

		if (savedInstanceState != null)
		{
			// getInt returns 0 when the key is absent; the track itself is shown again by onStart.
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1)
			{
				this.loadTrack(currentTrackIndex);
			}
		}

		if (playlist != null && currentTrackIndex == -1)
		{
			final Intent intent = this.getIntent();
			if (intent != null)
			{
				final int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast3907_PlaylistManager.getCurrentPlaylist();
				this.loadTrack(intentTrackIndex);
			}
		}

		AdManager.showAd(this);

		/* Set the correct volume control stream */
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Rebuilt each time the menu opens. A downloadable track not yet cached gets download, cancel,
	 * stream, pause and stop entries; any other track gets play, pause and stop. Rewind and delete
	 * can follow in both cases. Nothing is added without a bound cache and a playlist.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCache != null && playlist != null)
			{
				final AudioItem currentItem = playlist.getItem(currentTrackIndex);
				final boolean isDownloadableTrack = currentItem != null && currentItem.isDownloadable() && !audioCache.isReady(this.getCurrentUri());
				if (isDownloadableTrack)
				{
					if (downloadEnabled && this.isDownloadable(this.getCurrentUri()))
					{
						addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading((this.getCurrentUri())))
					{
						addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					final String currentUri = this.getCurrentUri();
					final CacheStatus status = audioCache != null ? audioCache.getState(currentUri) : null;

					// Streaming is offered only when the cache reports none of the streaming,
					// downloading, downloaded, playing or paused states.
					final boolean isStreamable = audioCache != null && status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
							&& status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
					if (isStreamable)
					{
						addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
					}

					if (this.isCurrentTrackActive() && audioService.isPlaying())
					{
						addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
					}
					if (this.isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else
				{
					if (audioService != null)
					{
						if (!this.isCurrentTrackActive() || !audioService.isPlaying())
						{
							addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
						}
						if (this.isCurrentTrackActive() && audioService.isPlaying())
						{
							addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
						}
						if (this.isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
						{
							addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
						}
					}
					else
					{
						// With no player bound, isCurrentTrackActive is false. The condition is
						// therefore true without calling isPlaying, and play is always offered.
						if (!this.isCurrentTrackActive() || !audioService.isPlaying())
						{
							addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}

				// Rewind appears only after the bar has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0)
				{
					addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
				}

				// Delete is offered only when the cache holds the file ready.
				if (audioCache.isReady(this.getCurrentUri()))
				{
					addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Dialog id 0 is the about dialog; other ids get the default handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog retDialog = null;
		switch (id)
		{
			case 0:
			{
				retDialog = AboutDialogFactory.createAboutDialog(this);
				break;
			}
			default:
			{
				retDialog = super.onCreateDialog(id);
				break;
			}
		}
		return retDialog;
	}

	/**
	 * Captures the four items the updaters toggle. When the share action is enabled, it wires a
	 * "listening to" text built from the title, details in parentheses and the item URL; otherwise
	 * the share item is removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareAction)
		{
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");

					String trackTitle = "";
					final String appTitle = this.getTitle().toString();

					if (playlist != null)
					{
						final AudioItem currentItem = playlist.getItem(currentTrackIndex);
						if (currentItem != null)
						{
							String title = currentItem.getTitle();
							final String artist = currentItem.getArtist();
							final String genre = currentItem.getGenre();
							final String pubDate = currentItem.getPubDate();

							final boolean hasArtist = artist != null && artist.length() > 0;
							final boolean hasGenre = genre != null && genre.length() > 0;
							final boolean hasDate = pubDate != null && pubDate.length() > 0;

							// For example, title "Ep" with artist "A" and genre "G" but no date
							// becomes "Ep (A, G)", followed by a space and the URL.
							boolean hasDetails = hasArtist || hasGenre || hasDate;
							if (hasDetails)
							{
								title += " (";
								if (hasArtist)
								{
									title += artist;
									if (hasGenre)
									{
										title += ", " + genre;
									}
									if (hasDate)
									{
										final Date date = DateParser.parse(pubDate);
										if (date != null)
										{
											title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if (hasGenre)
								{
									title += genre;
									if (hasDate)
									{
										final Date date = DateParser.parse(pubDate);
										if (date != null)
										{
											title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								if (hasDate)
								{
									final Date date = DateParser.parse(pubDate);
									if (date != null)
									{
										title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								title += ")";
							}

							trackTitle = title + " ";
							trackTitle += currentItem.getUrl();
						}
					}
					else
					{
						// With no playlist, the share text uses the activity title instead of a
						// track.
						trackTitle = appTitle;
					}

					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					final String content = this.getString(R.string.listening_to, trackTitle);
					intent.putExtra(Intent.EXTRA_TEXT, content);
					shareActionProvider.setShareIntent(intent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		UiHelper.applyMenuTheme(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the blinker and drops the frosting drawables so the view no longer holds them.
	 */
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		statusBlinker.stop();
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Reuses this instance for a new request. The intent replaces the current one so later
	 * getIntent calls see it, the playlist is refreshed when the manager has one, and any index
	 * other than -1 is shown at once.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			this.setIntent(intent);

			final Playlist currentPlaylist = Podcast3907_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null)
			{
				playlist = currentPlaylist;
			}

			final int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (intentTrackIndex != -1)
			{
				this.loadTrack(intentTrackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean overridden = true;
		switch (item.getItemId())
		{
			case R.id.stop:
			{
				if (this.isCurrentTrackPlaying())
				{
					Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					this.startService(intent);
				}
				break;
			}
			case R.id.preferences:
			{
				Intent intent = new Intent(this, PodcastPreferences.class);
				this.startActivity(intent);
				break;
			}
			case R.id.download:
			{
				if (audioCache != null)
				{
					audioCache.download(this.getCurrentUri(), false, false);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentUri());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					this.startService(intent);
				}
				break;
			}
			case R.id.cancel_download:
			{
				if (audioCache != null)
				{
					audioCache.cancelDownload(this.getCurrentUri());
				}
				break;
			}
			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
					// Jumps to the playlist's current index; -1 means nothing is current, and a
					// toast says so.
					int currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackIndex != -1)
					{
						this.loadTrack(currentTrackIndex);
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
				break;
			}
			case R.id.rewind:
			{
				if (this.isCurrentTrackPlaying())
				{
					audioService.seekTo(0);
					if (audioCache != null && playlist != null)
					{
						AudioItem firstItem = playlist.getCurrentItem();
						if (firstItem != null)
						{
							audioCache.putInt(firstItem.getUrl(), 0);
						}
					}

					if (this.getSeekBar() != null && this.isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						final String time = "0:00";
						this.setTimeCurrent(time);
					}
				}
				break;
			}
			case R.id.delete:
			{
				if (audioCache != null)
				{
					audioCache.deleteItem(this.getCurrentUri());
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentUri());
					this.startService(intent);
				}
				break;
			}
			default:
			{
				// Unhandled ids go first to UiHelper and then to the superclass; false is returned
				// only if both decline.
				if (!UiHelper.handleOptionsItem(this, item))
				{
					if (!super.onOptionsItemSelected(item))
					{
						overridden = false;
					}
				}
				break;
			}
		}
		return overridden;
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
	 * Recomputes visibility on every menu preparation, like updateDownloadMenuItems. Here cancel
	 * is also shown while QUEUED, and downloadEnabled false hides all three download items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		/* The "Go to current track" menu item is only visible if the audio service is active
		 * and there is a current track in the currently loaded list, excluding the currently
		 * displayed track */
		if (gotoCurrentTrackItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean hasCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(hasCurrentTrack && currentTrackIndex != -1 && currentTrackIndex != this.currentTrackIndex);
			}
			else
			{
				gotoCurrentTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && audioCache != null && playlist != null)
		{
			/* Update the download item */
			final String currentUri = getCurrentUri();
			final AudioItem currentItem = playlist.getItem(currentTrackIndex);
			final boolean isDownloadableTrack = currentItem != null && currentItem.isDownloadable() && !audioCache.isReady(currentUri);
			if (downloadItem != null)
			{
				downloadItem.setVisible(isDownloadableTrack && this.isDownloadable(currentUri));
			}

			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(isDownloadableTrack && this.isQueuedOrDownloading(currentUri));
			}

			if (deleteItem != null)
			{
				deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCache != null && audioCache.isReady(getCurrentUri()));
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

		// Only the index is saved; the playlist is fetched again from the playlist manager in
		// onStart.
		outState.putInt("Track", currentTrackIndex);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		AdManager.onActivityStarted(this);

		// The playlist is fetched only when none is held, so a playlist set in onNewIntent is
		// kept.
		if (playlist == null)
		{
			playlist = Podcast3907_PlaylistManager.getCurrentPlaylist();

			playlist = Podcast3907_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null)
		{
			// A known index wins over the TRACK_INDEX extra, which is used only while the index is
			// still -1.
			if (currentTrackIndex != -1)
			{
				this.loadTrack(currentTrackIndex);
			}
			else
			{
				final Intent intent = this.getIntent();
				if (intent != null)
				{
					final int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (intentTrackIndex != -1)
					{
						this.loadTrack(intentTrackIndex);
					}
				}
			}
		}

		// Read on every start, so changes made in the preferences screen apply on return.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Bound with a START intent and player type 2 but not started; BIND_AUTO_CREATE creates
		// the service if needed.
		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			this.bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters it and
		// clears the field, so each start registers one of each.
		if (audioServiceReceiver == null)
		{
			IntentFilter stationFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			stationFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			stationFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			stationFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			stationFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			stationFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3907_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				this.registerReceiver(audioServiceReceiver, stationFilter);
			}
		}

		if (fileDownloaderReceiver == null)
		{
			IntentFilter stationFilter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			stationFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			stationFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			stationFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			stationFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast3907_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
			{
				this.registerReceiver(fileDownloaderReceiver, stationFilter);
			}
		}

		if (audioCacheReceiver == null)
		{
			IntentFilter stationFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			stationFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			stationFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			stationFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			stationFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			stationFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			stationFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast3907_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
			{
				this.registerReceiver(audioCacheReceiver, stationFilter);
			}
		}

		// Runs last, so the bar reflects whatever player or cache reference is already present.
		this.showPlaybackProgress();
	}

	/**
	 * Saves the cache to Podcast3907_cache.dat, through the bound cache or a SAVE_CACHE intent. It
	 * then unbinds, resets the request flags so onStart can bind again, unregisters the receivers
	 * and drops the cached status and seek views.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (audioCache != null)
		{
			audioCache.saveCache("Podcast3907_cache.dat");
		}
		else
		{
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3907_cache.dat");
			this.startService(intent);
		}

		if (serviceBound)
		{
			this.unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}
		if (cacheBound)
		{
			this.unbindService(audioCacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCache = null;
		}

		if (audioServiceReceiver != null)
		{
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null)
		{
			this.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null)
		{
			this.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Cleared so the lazy lookups find fresh views after the next start.
		statusText = null;
		seekBar = null;

		AdManager.onActivityStopped(this);
	}
}
