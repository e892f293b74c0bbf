/*
 * Screen for one podcast episode. It shows the selected playlist item's details, plays it through
 * AudioService, downloads it through AudioCacheService, and mirrors their state in a status line,
 * a seek bar and two menus. onStart picks the playlist and track, binds both services and
 * registers the three broadcast receivers; onStop saves the cache, unbinds the services and
 * unregisters the receivers. Because of this, every service or cache call must allow audioService
 * and audioCache to be null. The receivers call back into package-private members such as
 * showTrack, showStatus, updateDownloadMenu and the progress methods, which share
 * currentTrackIndex and the views that are looked up lazily.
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

public class Podcast3916_Episode extends SherlockActivity
{
	/**
	 * Dialog id for which onCreateDialog builds the about dialog.
	 */
	private static final int DIALOG_ABOUT = 0;

	// Context menu item ids
	private static final int DOWNLOAD_PLAY_ITEM = 11;
	private static final int DOWNLOAD_ITEM = 12;
	private static final int CANCEL_DOWNLOAD_ITEM = 13;
	private static final int STREAM_ITEM = 14;
	private static final int PLAY_ITEM = 15;
	private static final int PAUSE_ITEM = 16;
	private static final int STOP_ITEM = 17;
	private static final int REWIND_ITEM = 18;
	private static final int DELETE_ITEM = 19;

	/**
	 * Download progress bar, looked up lazily by this class and by the receivers, which share it
	 * through this field.
	 */
	ProgressBar downloadProgress;
	/**
	 * Bound playback service; null before its connection delivers it and again after onStop
	 * unbinds it.
	 */
	AudioService audioService;
	
	/**
	 * Bound cache service; null when not connected, in which case several actions fall back to
	 * sending intents to AudioCacheService.
	 */
	AudioCacheService audioCache;
	
	/**
	 * Playlist from Podcast3916_PlaylistManager; the shown item is always
	 * playlist.getItem(currentTrackIndex).
	 */
	Playlist playlist;
	
	/**
	 * -1 means no track is shown; showTrack changes it only when the playlist has an item at the
	 * requested index.
	 */
	int currentTrackIndex = -1;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of setting up its share
	 * intent.
	 */
	private boolean shareEnabled = false;

	/**
	 * Mode used by the plain Play menu action; onStart reloads it from the preferences.
	 */
	PlayMode streamMode = PlayMode.STREAM;

	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Static switch that gates the download entries in both the context menu and the options menu.
	 */
	private static boolean downloadEnabled = true;
	private static ThemeHelper styleHelper = new ThemeHelper();
	
	/**
	 * The pending flags keep a bind that has already been requested from being requested again
	 * before it connects; onStop clears them together with the bound flags.
	 */
	private boolean cacheBindPending;
	private boolean serviceBindPending;
	
	SeekBar seekBar;
	
	private TextView timeTotal;
	
	/**
	 * Main-thread handler on which the cache receiver posts its delayed status refresh.
	 */
	final Handler handler = new Handler();
	
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * updateControls puts one of these two listeners on the buttons area, depending on whether
	 * playback is running.
	 */
	private ToggleClickListener playClickListener = new ToggleClickListener(this, (byte) 0);
	private PlayClickListener2 pauseClickListener = new PlayClickListener2(this, (byte) 0);
	
	/**
	 * serviceBound and cacheConnected tell onStop which connections it has to unbind.
	 */
	boolean serviceBound;
	boolean cacheConnected;
	boolean blinkOn;
	
	private ServiceConnection audioConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	
	private Podcast3916_Episode$AudioServiceReceiver audioServiceReceiver;
	
	private Podcast3916_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	TextView timeCurrent;

	private Podcast3916_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Ticker that stopProgressUpdates pauses and startProgressUpdates resumes; it drives an
	 * EpisodeBlinkRunnable for this activity.
	 */
	private ProgressTicker2 progressTimer = new ProgressTicker2(new EpisodeBlinkRunnable(this));
	
	/**
	 * -1 until onCreate looks the theme up; a negative id makes the action bar show the app name.
	 */
	int themeId = -1;
	
	/**
	 * Posted on the seek bar one second after updateProgress whenever playback is running.
	 */
	Runnable progressRunnable = new EpisodeProgressUpdater(this);
	private ImageView frostingImage;

	/**
	 * Looks the seek bar up once and keeps it; onStop clears the field so the next call looks it
	 * up again.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Returns the cache's state for uri unless the cache is unbound or reports NONE, in which case
	 * defaultStatus is used. For example, a PLAYING default with a cached state of DOWNLOADED
	 * gives DOWNLOADED.
	 */
	final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus)
	{
		CacheStatus status = CacheStatus.NONE;
		
		if (audioCache != null)
			status = audioCache.getState(uri);

		if (status == CacheStatus.NONE)
			status = defaultStatus;
		
		return status;
	}
	
	/**
	 * Shows the playlist item at trackIndex. An index with no item leaves both the screen and
	 * currentTrackIndex unchanged.
	 */
	void showTrack(int trackIndex)
	{
		String title = "";
		String description = "";
		String artist = "";
		String dateText = "";

		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			
			if (item != null)
			{
				currentTrackIndex = trackIndex;

				title = item.getTitle();
				description = item.getDescription();
				artist = item.getArtist();
				
				// A date that DateParser can read is shown relative to now, rounded to the minute.
				// Text it cannot parse is shown as it is.
				if (item.getDateText() != null && item.getDateText().length() > 0)
				{
				    Date dateAdded = DateParser.parse(item.getDateText());
                    Date currentDate = new Date();
                    
                    if (dateAdded != null)
                    {
                        dateText = DateUtils.getRelativeTimeSpanString(dateAdded.getTime(), currentDate.getTime(),
                            60 * 1000L, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    }
                    else
                    {
                        dateText = item.getDateText();
                    }
				}

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null)
					titleText.setText(title);
				
				TextView trackText = (TextView) findViewById(R.id.track_text);

				// The track position is shown counting from one; for example index 2 in a 10-item
				// playlist passes 3 and 10 to x_of_y.
				if (currentTrackIndex != -1 && playlist != null)
				{
					String trackDesc = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.getCount());

					if (trackText != null)
					{
						trackText.setText(trackDesc);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackText != null)
						trackText.setVisibility(View.GONE);
				}

				TextView dateView = (TextView) findViewById(R.id.date_text);

				if (dateText == null || dateText.length() <= 0)
				{
					if (dateView != null)
						dateView.setVisibility(View.GONE);
				}
				else
				{
					if (dateView != null)
					{
						dateView.setText(dateText);
						dateView.setVisibility(View.VISIBLE);
					}
				}

				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null)
				{
                    if (description != null)
                        descriptionText.setText(description);
                    else
                        descriptionText.setText(getString(R.string.no_description));
                }

				TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
				View artistLineView = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				// An empty artist hides the heading, the divider line and the text together.
				if (artist.length() > 0)
				{
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.VISIBLE);

					if (artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);

					if (artistText != null)
					{
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.GONE);

					if (artistLineView != null)
						artistLineView.setVisibility(View.GONE);

					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				// The status and saved position for the new URI are loaded from the cache first,
				// so a bound service's player state below can override them.
				updateCacheStatus(item.getUri());
				updateSavedPosition(item.getUri());

				// Durations are in seconds and the seek bar max is in milliseconds, so 90 seconds
				// gives a max of 90000.
				if (item.getDurationSeconds() > 0)
				{
				    setTotalTimeText(TimeFormatter.formatDuration(item.getDurationSeconds()));
					if (getSeekBar() != null)
					    seekBar.setMax(item.getDurationSeconds() * 1000);
				}

				updateGotoMenu();
				updateDownloadMenu();
				
				// Applies the same per-state handling as the audio service receiver, so the screen
				// is right as soon as the track changes, without waiting for the next broadcast.
				if (audioService != null)
				{
					boolean isPlaying = audioService.isPlaying();
					updateControls(isPlaying);
					
					PlayerState state = audioService.getPlayerState();
					
					if (state == PlayerState.Playing)
					{
						updateProgress();
						startProgressUpdates();
					
						CacheStatus cacheStatus = resolveStatus(getCurrentUri(), CacheStatus.PLAYING);
						
						showStatus(cacheStatus);
					}
					else if (state == PlayerState.Paused)
					{
						stopProgressUpdates();

						showStatus(CacheStatus.PAUSED);
					}
					else if (state == PlayerState.Stopped)
					{
						resetProgress();
						startProgressUpdates();

						CacheStatus cacheStatus = resolveStatus(getCurrentUri(), CacheStatus.STOPPED);
						
						showStatus(cacheStatus);
					}
					else if (state == PlayerState.Preparing)
					{
						startProgressUpdates();
						
						if (playlist != null)
						{
							AudioItem cur = playlist.getItem(currentTrackIndex);
							
							if (cur != null && cur.isStreamable())
							{
								if (audioCache == null || !audioCache.isReady(cur.getUri()))
								{
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}

				String title2 = UiHelper.getThemeTitle(this, themeId);

				String podcastTitle = "Podcast" + " (" + title2 + ")";
			}
		}
	}
	
	/**
	 * Starts the service so that it keeps running without this screen, then binds it if it is not
	 * bound yet. When it is already bound, only the seek bar is refreshed.
	 */
	void startAudioService(Intent intent)
	{
		startService(intent);
		
		if (!serviceBound)
		{
			serviceBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			updateProgress();
		}
	}
	
	/**
	 * Adds the entry only if the menu has no item with that id yet, so repeated calls do not
	 * create duplicates.
	 */
	private static void addMenuItem(ContextMenu contextMenu, int itemId, int textId)
	{
		android.view.MenuItem item = contextMenu.findItem(itemId);
		if (item == null)
			contextMenu.add(0, itemId, 0, textId);  
	}

	void showStatus(CacheStatus cacheStatus)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		
		if (statusText != null)
		{
			// STOPPED and READY show no text; every other state shows its own label.
			if (cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(cacheStatus.getLabel(this));
			}
		}
	}

	/**
	 * Decides how to play the current track. Local or pending items and items already in the cache
	 * are played directly. Uncached streamable items are streamed in STREAM mode and are otherwise
	 * queued for download with autoplay. Unavailable items do nothing.
	 */
	void playTrack(PlayMode playMode)
	{
		if (playlist != null)
		{
			if (playlist.isValidIndex(currentTrackIndex))
			{
				// A bound service is given this playlist and marked as having a play pending
				// before the PLAY intent reaches it.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					audioService.setPendingPlay(true);
				}

				AudioItem item = playlist.getItem(currentTrackIndex);
				
				if (item != null)
				{
					if (item.isLocal() || item.isPending())
					{
						Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
							this.getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
						intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						// The seek bar position is sent as SEEK_TO and also saved in the cache, so
						// playback starts where the bar stands.
						int seekTo = getSeekProgress();
						intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
						if (audioCache != null)
							audioCache.putInt(item.getUri(), seekTo);
						showStatus(CacheStatus.PLAYING);
						startAudioService(intent);
					}
					else
					{
						if (item.isUnavailable())
						{
							// Nothing to play for an unavailable item
						}
						else
						{
							if (item.isStreamable())
							{
								if (audioCache != null)
								{
									if (audioCache.isReady(item.getUri()))
									{
										// Item is cached, so play it
										Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
											this.getApplicationContext(), AudioService.class);
										intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
										intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

										int seekTo = getSeekProgress();
										intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
										
										audioCache.putInt(item.getUri(), seekTo);

										if (audioService != null)
										{
											// If the service is already playing this URI locally,
											// the label is STREAMING; in every other case it is
											// PLAYING.
											if (isCurrentUri(audioService.getPlayingItem().getUri())
												&& audioService.isPlayingLocally())
											{
												showStatus(CacheStatus.STREAMING);
											}
											else
											{
												showStatus(CacheStatus.PLAYING);
											}
										}
										else
										{
											showStatus(CacheStatus.PLAYING);
										}
										
										startAudioService(intent);
									}
									else
									{
										// Item is not cached
										if (playMode == PlayMode.STREAM)
										{
											// Play mode dictates that we stream items that aren't yet downloaded
											Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
												this.getApplicationContext(), AudioService.class);
											intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
											intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

											int seekTo = getSeekProgress();
											intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);

											audioCache.putInt(item.getUri(), seekTo);
											
											if (audioService != null)
											{
												// The labels are the other way round from the cached
												// case: PLAYING when the service is already
												// streaming this URI, STREAMING otherwise.
												if (isCurrentUri(audioService.getPlayingItem().getUri())
													&& audioService.isStreaming())
												{
													showStatus(CacheStatus.PLAYING);
												}
												else
												{
													showStatus(CacheStatus.STREAMING);
												}
											}
											else
											{
												showStatus(CacheStatus.STREAMING);
											}
											
											startAudioService(intent);
										}
										else
										{
											// Outside STREAM mode an uncached item is downloaded
											// with autoplay, unless it is already queued,
											// downloading, downloaded or playing.
											if (isDownloadable(item.getUri()))
											{
												String fromUri = item.getUri();

												if (fromUri != null && fromUri.length() > 0)
												{
													if (StorageChecker.isExternalStorageAvailable())
													{
														audioCache.putInt(item.getUri(), getSeekProgress());
														// download returns false when the cache could not
														// start the download; the user is told with a toast.
														if (audioCache.download(fromUri, false, true) == false)
														{
															Toast
																.makeText(this, R.string.error_unable_to_start_download,
																	Toast.LENGTH_LONG).show();
														}
													}
													else
													{
														Toast.makeText(this, R.string.error_external_storage_not_available,
															Toast.LENGTH_LONG).show();
													}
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
					}
				}
			}
		}
	}
	
	/**
	 * Only one of the play and pause buttons is visible at a time. The buttons area gets the
	 * listener that matches the visible button.
	 */
	void updateControls(boolean isPlaying)
	{
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		
		if (buttonsView != null)
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * True only for states other than QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, and always
	 * false while the cache service is unbound.
	 */
	private boolean isDownloadable(String uri)
	{
		boolean result = false;
		
		if (audioCache != null)
		{
			CacheStatus status = audioCache.getState(uri);
			
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
				&& status != CacheStatus.PLAYING)
			{
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * True when the bound service uses a playlist that matches this screen's playlist.
	 */
	private boolean isPlaylistActive()
	{
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * True only while the item is QUEUED or DOWNLOADING; false when the cache is unbound.
	 */
	private boolean isDownloading(String uri)
	{
		boolean result = false;
		
		if (audioCache != null)
		{
			CacheStatus status = audioCache.getState(uri);
			
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING)
				result = true;
		}
		
		return result;
	}

	/**
	 * Like isPlaylistActive, but also requires the service's current track to be the one shown
	 * here.
	 */
	private boolean isCurrentTrackActive()
	{
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
			&& audioService.getCurrentTrackIndex() == currentTrackIndex;
	}

	@Override
	public void onBackPressed()
	{
		AdManager.onActivitySaved(this);

		super.finish();
	}

	/**
	 * Null and empty URIs never match, even though getCurrentUri returns an empty string when no
	 * item is shown.
	 */
	final boolean isCurrentUri(String uri)
	{
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}
	
	/**
	 * Pauses only when this screen's track is the service's current one. The cache state is set to
	 * PAUSED before the PAUSE intent is sent.
	 */
	final void pausePlayback()
	{
		if (audioService != null && playlist != null
			&& playlist.matches(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == currentTrackIndex)
		{
			if (audioCache != null)
				audioCache.setState(getCurrentUri(), CacheStatus.PAUSED);
			
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null,
				this.getApplicationContext(), AudioService.class);
			
			startService(intent);
		}
	}

	final void setStatusText(String text)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);

		if (statusText != null)
			statusText.setText(text);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = true;
		
		// Download and delete fall back to explicit AudioCacheService intents when the cache is
		// not bound, so they still work before the connection arrives. Cancel does nothing in that
		// case.
		switch (item.getItemId())
		{
			case STREAM_ITEM:
				playTrack(PlayMode.STREAM);
				break;

			case DOWNLOAD_ITEM:
				if (audioCache != null)
				{
					audioCache.download(getCurrentUri(), false, false);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
						this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
				
			case DOWNLOAD_PLAY_ITEM:
				if (audioCache != null)
				{
					audioCache.download(getCurrentUri(), false, true);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
						this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
					startService(intent);
				}
				break;

			case DELETE_ITEM:
				if (audioCache != null)
				{
					audioCache.deleteItem(getCurrentUri());
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
						this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
				
			case CANCEL_DOWNLOAD_ITEM:
				if (audioCache != null)
				{
					audioCache.cancelDownload(getCurrentUri());
				}
				break;

			case PLAY_ITEM:
				playTrack(streamMode);
				break;

			case PAUSE_ITEM:
				if (isCurrentTrackActive())
					pausePlayback();
				break;
			case STOP_ITEM:
				if (isPlaylistActive())
				{
					Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
						this.getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;

			// Rewind seeks the service to 0 and clears the saved position of the playlist's
			// current item. The seek bar is reset only if that item is the track shown here.
			case REWIND_ITEM:
				if (isPlaylistActive())
				{
					audioService.seekTo(0);

					if (audioCache != null && playlist != null)
					{
						AudioItem first = playlist.getCurrentItem();

						if (first != null)
							audioCache.putInt(first.getUri(), 0);
					}

					if (getSeekBar() != null && isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
		}
		
		return result;
	}

	/**
	 * Seek bar progress in the bar's units, or 0 when the bar cannot be found.
	 */
	private int getSeekProgress()
	{
		int seekTo = 0;
		
		if (getSeekBar() != null)
			seekTo = seekBar.getProgress();
		
		return seekTo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast3916);

		TextView statusView = (TextView) findViewById(R.id.status_text);
		if (statusView != null)
		{
			try
			{
				// If the color cannot be parsed, the layout's default text color stays.
				statusView.setTextColor(ColorParser.parse("#bebebe"));
			}
			catch (IllegalArgumentException e)
			{
				// Keep the default color if the value can't be parsed
			}
		}
		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// The play, pause and buttons views open the playback context menu on a long press.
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
		
		// The theme id is looked up only once per instance; it selects the action bar title below.
		if (themeId == -1)
		{
			themeId = UiHelper.getThemeId(this, "com.mivorio.dev236075.app245542.Podcast3916");
		}
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null)
		{						
			UiHelper.setActionBarBackground(actionBar, true, styleHelper.getThemeDrawable(this, "button_grid"));

				if (themeId >= 0)
					UiHelper.setActionBarTitle(actionBar, UiHelper.getThemeTitle(this, themeId));
				else
					UiHelper.setActionBarTitle(actionBar, this.getString(R.string.app_name));
		}
		
		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null)
		{
			backgroundFrostingView.setBackgroundColor(0x7f333333);
		}
		

		// Restores the track index that onSaveInstanceState saved. It is shown here only if a
		// playlist is already set; otherwise onStart shows it.
		if (savedInstanceState != null)
		{
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1)
			{
				showTrack(currentTrackIndex);
			}
		}

		if (playlist != null && currentTrackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast3916_PlaylistManager.getPlaylist();
				showTrack(trackIndex);
			}
		}

		AdManager.onActivityCreated(this);

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the playback menu from the current item's cache and player state. Nothing beyond the
	 * header is added unless the cache service is bound and a playlist is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCache != null && playlist != null)
			{
				AudioItem cur = playlist.getItem(currentTrackIndex);

				// An uncached streamable item gets download, cancel and stream choices; a cached
				// or non-streamable item gets play instead.
				if (cur != null && cur.isStreamable() && !audioCache.isReady(getCurrentUri()))
				{
					// Offer to download or stream the item

					if (downloadEnabled)
					{
						if (isDownloadable(getCurrentUri()))
						{
							addMenuItem(menu, DOWNLOAD_PLAY_ITEM, R.string.audio_context_menu_download_and_play);
							addMenuItem(menu, DOWNLOAD_ITEM, R.string.audio_context_menu_download);
						}
					}

					if (isDownloading(getCurrentUri()))
						addMenuItem(menu, CANCEL_DOWNLOAD_ITEM, R.string.audio_context_menu_cancel_download);

					boolean canStream = false;

					String fromUri = getCurrentUri();

					CacheStatus status = null;

					if (audioCache != null)
						status = audioCache.getState(fromUri);

					// Stream is offered unless the item is already streaming, downloading,
					// downloaded, playing or paused.
					if (audioCache != null && status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
						&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED)
					{
						canStream = true;
					}

					if (canStream)
					{
						addMenuItem(menu, STREAM_ITEM, R.string.audio_context_menu_stream);
					}

					if (isCurrentTrackActive() && audioService.isPlaying())
					{
						addMenuItem(menu, PAUSE_ITEM, R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, STOP_ITEM, R.string.audio_context_menu_stop);
					}
				}
				else
				{
					// Already cached or not streamable
					if (audioService != null)
					{
						// Play is offered unless this track is the service's current one and is
						// playing.
						if (!isCurrentTrackActive() || audioService.isPlaying() != true)
						{
							addMenuItem(menu, PLAY_ITEM, R.string.audio_context_menu_play);
						}

						if (isCurrentTrackActive() && audioService.isPlaying())
						{
							addMenuItem(menu, PAUSE_ITEM, R.string.audio_context_menu_pause);
						}

						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
						{
							addMenuItem(menu, STOP_ITEM, R.string.audio_context_menu_stop);
						}
					}
					else if (!isCurrentTrackActive() || audioService.isPlaying() != true)
					{
						addMenuItem(menu, PLAY_ITEM, R.string.audio_context_menu_play);
					}
				}

				// Rewind appears only after the seek bar has moved past zero.
				if (seekBar != null && seekBar.getProgress() > 0)
				{
					addMenuItem(menu, REWIND_ITEM, R.string.audio_context_menu_rewind);
				}

				// Delete is offered whenever the cache holds the current URI, whichever branch ran
				// above.
				if (audioCache.isReady(getCurrentUri()))
				{
					addMenuItem(menu, DELETE_ITEM, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(Podcast3916_Episode.this);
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

		// These references let updateGotoMenu and updateDownloadMenu toggle the items later
		// without inflating the menu again.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null)
			{
				ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
				if (sap != null)
				{
					sap.setShareHistoryFileName("share_history.xml");

					String subject = "";

					String activityTitle = this.getTitle().toString();

					String currentTitle = "";

					if (playlist != null)
					{
						AudioItem currrentItem = playlist.getItem(currentTrackIndex);

						if (currrentItem != null)
						{
							currentTitle = currrentItem.getTitle();
							String currentArtist = currrentItem.getArtist();
							String currentAlbum = currrentItem.getAlbum();
							String currentDate = currrentItem.getDateText();

							boolean hasArtist = currentArtist != null && currentArtist.length() > 0;
							boolean hasAlbum = currentAlbum != null && currentAlbum.length() > 0;
							boolean hasDate = currentDate != null && currentDate.length() > 0;
							
							// Builds the share subject from the title, optional details and the
							// URI. For example, title T with artist A and album B gives "T (A, B)
							// uri". A date is appended only when DateParser can read it.
							if (hasArtist || hasAlbum || hasDate)
							{
								currentTitle = currentTitle + " (";
								
								if (hasArtist)
								{
									currentTitle = currentTitle + currentArtist;

									if (hasAlbum)
									{
										currentTitle = currentTitle + ", " + currentAlbum;
									}

									if (hasDate)
									{
										Date dateAdded = DateParser.parse(currentDate);
										if (dateAdded != null)
										{
											currentTitle = currentTitle + ", "
												+ DateUtils.formatDateTime(this, dateAdded.getTime(),
													DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								else if (hasAlbum)
								{
									currentTitle = currentTitle + currentAlbum;

									if (hasDate)
									{
										Date dateAdded = DateParser.parse(currentDate);
										if (dateAdded != null)
										{
											currentTitle = currentTitle + ", "
												+ DateUtils.formatDateTime(this, dateAdded.getTime(),
													DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								else if (hasDate)
								{
									Date dateAdded = DateParser.parse(currentDate);
									if (dateAdded != null)
									{
										currentTitle = currentTitle
											+ DateUtils.formatDateTime(this, dateAdded.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}

								currentTitle = currentTitle + ")";
							}

							currentTitle = currentTitle + " ";
							currentTitle = currentTitle + currrentItem.getUri();
							
							subject = currentTitle;
						}
					}
					else
					{
						subject = activityTitle;
					}

					// Shares a plain-text line built from the listening_to string and the subject.
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
					sap.setShareIntent(shareIntent);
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

	@Override
	protected void onDestroy()
	{
		// Stops the ticker and drops the frosting image's drawables so the view no longer holds
		// them.
		AdManager.onActivityDestroyed(this);

		super.onDestroy();
		stopProgressUpdates();
		
		if (frostingImage != null)
		{
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// A new intent reloads the playlist, keeping the old one if the manager has none, and
		// shows the requested track when an index is given.
		if (intent != null)
		{
			setIntent(intent);

			Playlist newPlaylist = Podcast3916_PlaylistManager.getPlaylist();

			if (newPlaylist != null)
			{
				playlist = newPlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean result = true;
		
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				if (playlist != null)
				{
					int currentIndex = playlist.getCurrentIndex();

					if (currentIndex != -1)
					{
						showTrack(currentIndex);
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

			// Options-menu actions mirror the context menu, including the intent fallbacks used
			// while the cache service is unbound.
			case R.id.download:
				if (audioCache != null)
				{
					audioCache.download(getCurrentUri(), false, false);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
						this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;

			case R.id.delete:
				if (audioCache != null)
				{
					audioCache.deleteItem(getCurrentUri());
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
						this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;

			case R.id.cancel_download:
				if (audioCache != null)
				{
					audioCache.cancelDownload(getCurrentUri());
				}
				break;

			case R.id.preferences:
				Intent i = new Intent(this, PodcastPreferences.class);
				startActivity(i);
				break;

			case R.id.stop:
				if (isPlaylistActive())
				{
					Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
						this.getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;

			case R.id.rewind:
				if (isPlaylistActive())
				{
					audioService.seekTo(0);

					if (audioCache != null && playlist != null)
					{
						AudioItem first = playlist.getCurrentItem();

						if (first != null)
							audioCache.putInt(first.getUri(), 0);
					}

					if (getSeekBar() != null && isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;

			default:
				// Unhandled items go first to UiHelper and then to the superclass; false is
				// returned only if neither handles the item.
				if (!UiHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item))
				{
					result = false;
				}
				break;
		}
		
		return result;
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
	 * Visibility is recomputed each time the menu is prepared. Go-to-current is shown only when
	 * the service plays this playlist and its current index is a different, valid track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean showGotoCurrent = playlist.matches(audioService.getPlaylist());

				if (showGotoCurrent == true)
				{
					int currentIndex = playlist.getCurrentIndex();

					if (currentIndex == -1 || currentIndex == currentTrackIndex)
					{
						showGotoCurrent = false;
					}
				}
				
				gotoCurrentItem.setVisible(showGotoCurrent);
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}

		if (downloadEnabled && audioCache != null && playlist != null)
		{
			String fromUri = getCurrentUri();
			
			AudioItem cur = playlist.getItem(currentTrackIndex);
			// Here isStreamable means streamable and not yet in the cache; it gates both download
			// and cancel.
			boolean isStreamable = cur != null && cur.isStreamable() && !audioCache.isReady(fromUri);
			
			if (downloadItem != null)
				downloadItem.setVisible(isStreamable && isDownloadable(fromUri));

			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(isStreamable && isDownloading(fromUri));

			if (deleteItem != null)
				deleteItem.setVisible(cur != null && cur.isStreamable() && audioCache.isReady(getCurrentUri()));
		}
		else
		{
			if (downloadItem != null)
				downloadItem.setVisible(false);
			
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);

			if (deleteItem != null)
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
		// Save current track
		outState.putInt("Track", currentTrackIndex);
	}

	/**
	 * Picks the playlist and shown track, reloads the play mode, then binds both services and
	 * registers the receivers. Each step is guarded, so a repeated onStart does not bind or
	 * register twice.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		AdManager.onActivityStarted(this);

		if (playlist == null)
		{
			playlist = Podcast3916_PlaylistManager.getPlaylist();

			playlist = Podcast3916_PlaylistManager.getPlaylist();
		}

		if (playlist != null)
		{
			if (currentTrackIndex != -1)
			{
				showTrack(currentTrackIndex);
			}
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
					{
						showTrack(trackIndex);
					}
				}
			}
		}

		streamMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binding with a START intent and BIND_AUTO_CREATE creates the service if needed; the
		// pending flag blocks a second bind until the connection is reported.
		if (serviceBound == false && serviceBindPending == false)
		{
			serviceBindPending = true;
			Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null,
				this.getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (cacheConnected == false && cacheBindPending == false)
		{
			cacheBindPending = true;
			bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,
				this.getApplicationContext(), AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast3916_Episode$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// The file-downloader filter includes DOWNLOADED, and the cache filter lists its own set
		// of actions; each receiver acts only on the actions it checks.
		if (fileDownloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast3916_Episode$FileDownloaderReceiver(this);

			if (fileDownloaderReceiver != null)
			{
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast3916_Episode$AudioCacheServiceReceiver(this);

			if (cacheReceiver != null)
			{
				registerReceiver(cacheReceiver, filter);
			}
		}

		updateProgress();
	}

	/**
	 * Saves the cache to Podcast3916_cache.dat, directly or through a SAVE_CACHE intent when the
	 * cache is unbound. It then unbinds and unregisters everything, nulling the fields so that
	 * onStart sets them up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (audioCache != null)
		{
			audioCache.saveCache("Podcast3916_cache.dat");
		}
		else
		{
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null,
				this.getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3916_cache.dat");
			startService(intent);
		}

		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindPending = false;
			audioService = null;
		}

		if (cacheConnected)
		{
			unbindService(cacheConnection);
			cacheConnected = false;
			cacheBindPending = false;
			audioCache = null;
		}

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

		// Clearing the kept views forces fresh lookups after the screen is restarted.
		statusText = null;
		seekBar = null;
		
		AdManager.onActivityStopped(this);
	}

	final void stopProgressUpdates()
	{
		if (progressTimer != null)
		{
			progressTimer.pause();
		}
	}

	/**
	 * The ticker is resumed only once the current-time view has been looked up, because that view
	 * is made visible here.
	 */
	final void startProgressUpdates()
	{
		if (progressTimer != null)
		{
			if (timeCurrent != null)
			{
				progressTimer.resume();
				timeCurrent.setVisibility(View.VISIBLE);
			}
		}
	}

	
	/**
	 * Shows the cache's state for the URI; nothing changes while the cache is unbound.
	 */
	final void updateCacheStatus(String fromUri)
	{
		if (audioCache != null)
		{
			CacheStatus status = audioCache.getState(fromUri);
			
			showStatus(status);
		}
	}

	/**
	 * Returns "" when there is no playlist or no item at the current index.
	 */
	final String getCurrentUri()
	{
		return playlist != null && playlist.getItem(currentTrackIndex) != null
			? playlist.getItem(currentTrackIndex).getUri() : "";
	}

	/**
	 * Saved positions are in milliseconds. Zero or less resets the seek bar.
	 */
	final void updateSavedPosition(String fromUri)
	{
		if (audioCache != null)
		{
			int pos = audioCache.getInt(fromUri);
			if (pos > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(pos);
					setCurrentTimeText(TimeFormatter.formatTime(pos));
				}
			}
			else
				resetProgress();
		}
	}
	
	/**
	 * Shows go-to-current when the service plays this playlist and its current index is a
	 * different track. The item is changed, and the menu rebuilt, only when the computed
	 * visibility differs from the current one.
	 */
	final void updateGotoMenu()
	{
		if (gotoCurrentItem != null)
		{
			boolean isVisible = gotoCurrentItem.isVisible();
		
			boolean showGotoCurrent = audioService != null && currentTrackIndex != -1 && isPlaylistActive();
			
			if (showGotoCurrent == true)
			{
				if (playlist != null && playlist.getCurrentIndex() == currentTrackIndex)
				{
					showGotoCurrent = false;
				}
			}
	
			if (isVisible != showGotoCurrent)
			{
				gotoCurrentItem.setVisible(showGotoCurrent);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String timeText)
	{
		if (timeTotal == null)
			timeTotal = (TextView) findViewById(R.id.time_total);

		if (timeTotal != null)
			timeTotal.setText(timeText);
	}
	
	/**
	 * Computes the same visibility as onPrepareOptionsMenu, except that cancel appears only during
	 * DOWNLOADING and not while QUEUED. The menu is invalidated once, and only if an item actually
	 * changed.
	 */
	final void updateDownloadMenu()
	{
		boolean needsInvalidate = false;
		
		if (audioCache != null && playlist != null)
		{
			String fromUri = getCurrentUri();
			
			boolean isStreamable = false;

			AudioItem cur = playlist.getItem(currentTrackIndex);
			isStreamable = cur != null && cur.isStreamable() && !audioCache.isReady(fromUri);

			if (downloadItem != null)
			{
				boolean isVisible = downloadItem.isVisible();
				
				boolean shouldBeVisible = isStreamable && isDownloadable(fromUri);
				
				if (isVisible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					needsInvalidate = true;
				}
			}
			
			if (cancelDownloadItem != null)
			{
				boolean isVisible = cancelDownloadItem.isVisible();

				boolean shouldBeVisible = isStreamable && audioCache != null && audioCache.getState(fromUri) == CacheStatus.DOWNLOADING;

				if (isVisible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
					needsInvalidate = true;
				}
			}

			if (deleteItem != null)
			{
				boolean isVisible = deleteItem.isVisible();

				boolean shouldBeVisible = cur != null && cur.isStreamable() && audioCache.isReady(getCurrentUri());

				if (isVisible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
					needsInvalidate = true;
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				needsInvalidate = true;
			}
			
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				needsInvalidate = true;
			}

			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				needsInvalidate = true;
			}
		}
		
		if (needsInvalidate)
			invalidateOptionsMenu();
	}

	final void setCurrentTimeText(String timeText)
	{
		if (timeCurrent == null)
			timeCurrent = (TextView) findViewById(R.id.time_current);

		if (timeCurrent != null)
			timeCurrent.setText(timeText);
	}

	/**
	 * Puts the seek bar and the current-time text back to zero.
	 */
	final void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null)
			seekBar.setProgress(0);

		setCurrentTimeText("0:00");
	}
	
	/**
	 * Always looks the seek bar up again. When the bound service has this track prepared, it shows
	 * the live position and duration and, while playing, schedules progressRunnable one second
	 * later. Otherwise it shows the position saved in the cache. Nothing happens while the service
	 * is unbound.
	 */
	final void updateProgress()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null)
		{
			if (audioService != null)
			{
				boolean isThisTrackCurrent = false;
				
				if (playlist != null && playlist.matches(audioService.getPlaylist()))
				{
					isThisTrackCurrent = audioService.getCurrentTrackIndex() == currentTrackIndex;
				}
				
				if (audioService.isPrepared() && isThisTrackCurrent)
				{
					// The bar's max now comes from the service duration, replacing the value
					// showTrack derived from the item's seconds.
					seekBar.setMax(audioService.getDuration());
					int currentPosition = audioService.getPosition();


					if (currentPosition > 0)
					{
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();

					if (duration > 0)
					{
						setTotalTimeText(TimeFormatter.formatTime(duration));
					}
					else
					{
						String zero = "0:00";
						setTotalTimeText(zero);
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else
				{
					AudioItem item = null;

					if (playlist != null)
						item = playlist.getItem(currentTrackIndex);

					if (audioCache != null && item != null)
					{
						int seekedTo = audioCache.getInt(item.getUri());

						// A saved position of 0 or less shows 0:00, the same rule
						// updateSavedPosition follows.
						if (seekedTo > 0)
						{
							seekBar.setProgress(seekedTo);
							setCurrentTimeText(TimeFormatter.formatTime(seekedTo));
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

				// A new SeekBarListener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				
				// The pause button shows only when the service is playing and this track is its
				// current one.
				boolean isActive = audioService.isPlaying() && isThisTrackCurrent;
				
				updateControls(isActive);
			}
		}
	}
}
