/*
 * Shows one episode from the shared playlist and controls its playback and download. onStart gets
 * the playlist from Podcast3939_PlaylistManager, shows the chosen track, binds AudioService and
 * AudioCacheService, and registers three broadcast receivers. onStop saves the cache, unbinds both
 * services and unregisters the receivers. Broadcasts come back through the receivers into
 * package-visible methods such as showStatus, updateMenuItems and onTrackChanged. currentTrack is
 * the index on screen, and the URL of that item keys both the cached download state and the saved
 * playback position. Buttons and menus lead to playTrack, pausePlayback or cache calls, with
 * intents used when the cache service is unbound.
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

/**
 * An activity to show a podcast episode and control its playback
 */
public class Podcast3939_Episode extends SherlockActivity {
	// -------------------------------------------------------
	int themeIndex = -1;
	
	// -------------------------------------------------------
	int currentTrack = -1;
	/**
	 * While this is false, onCreateOptionsMenu removes the share item instead of building a share
	 * intent.
	 */
	private boolean shareEnabled = false;
	/**
	 * These menu items are set in onCreateOptionsMenu and stay null until the options menu exists.
	 * Every method that shows or hides them checks for null first.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	// -------------------------------------------------------
	Playlist playlist;
	/**
	 * Checked before binding in onStart and before unbinding in onStop. onStop clears it together
	 * with audioServiceBinding and audioService.
	 */
	boolean audioServiceBound;
	/**
	 * Set as each bind request is sent, so onStart does not send a second request while the first
	 * is still pending.
	 */
	private boolean audioServiceBinding;
	/**
	 * onStop sets this back to null after unbinding. Code paths that can run unbound test it
	 * before use.
	 */
	AudioService audioService;
	/**
	 * onStart replaces this with the user's default play mode. The Play entry passes it to
	 * playTrack, where it decides between streaming and downloading an item that is not cached.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	// -------------------------------------------------------
	boolean cacheServiceBound;
	/**
	 * Same role for the cache service as audioServiceBinding has for the audio service. It blocks
	 * a second bind from onStart.
	 */
	private boolean cacheServiceBinding;
	AudioCacheService cacheService;
	boolean cacheReady;
	
	// -------------------------------------------------------
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Package-visible because the audio receiver moves it directly. onStop sets it to null, so
	 * other code reaches it through getSeekBar or its own lookup.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	/**
	 * Looked up on first use by updateDownloadProgress and hideDownloadProgress.
	 */
	ProgressBar downloadProgress;
	
	// -------------------------------------------------------
	final Handler handler = new Handler();
	
	// -------------------------------------------------------
	final SeekBar getSeekBar() {
		// Found on first use. onStop clears the reference, so the next call looks it up again.
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	// -------------------------------------------------------
	private static boolean downloadEnabled = true;
    /**
     * Shared by all instances. onCreate resolves the home-button icon through it.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    
	// -------------------------------------------------------
	private EpisodeRepeatClickListener playListener = new EpisodeRepeatClickListener(this, (byte) 0);
    /**
     * The play and pause listeners are set on their buttons in onCreate. setPlayButtonsVisible
     * swaps them on the buttons area to match the playing state.
     */
    private EpisodeControlClickListener3 pauseListener = new EpisodeControlClickListener3(this, (byte) 0);
	/**
	 * All three receivers are created and registered in onStart, then unregistered and set to null
	 * in onStop. So onStart's null checks register each receiver once per start.
	 */
	private Podcast3939_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3939_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast3939_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	// -------------------------------------------------------
	private ServiceConnection audioConnection = new EpisodeAudioServiceConnection5(this);
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection9(this);
	
	/**
	 * Started and stopped by startProgressTicker and pauseProgressTicker. onDestroy stops it.
	 */
	private ProgressTicker progressTicker = new ProgressTicker(new EpisodeBlinkTask4(this));
	
	// -------------------------------------------------------
	final CacheStatus resolveStatus(String uri, CacheStatus defaultValue) {
		CacheStatus result;
		
		// A cache state other than NONE wins. With a default of PLAYING, a cached DOWNLOADED gives
		// DOWNLOADED, while NONE or an unbound cache service gives PLAYING.
		if(cacheService != null) {
			result = cacheService.getState(uri);
		} else {
			result = CacheStatus.NONE;
		}
		
		if(result == CacheStatus.NONE) {
			result = defaultValue;
		}
		
		return result;
	}
	
	// -------------------------------------------------------
	void showTrack(int track) {
		// Nothing happens without a playlist or when the playlist returns no item for track.
		// currentTrack changes only once an item is found.
		if(playlist != null) {
			AudioItem item = playlist.getItem(track);
			if(item != null) {
				currentTrack = track;
				String title = item.getTitle();
				String description = item.getDescription();
				
				String dateStr = null;
				if(item.getPubDate() != null && item.getPubDate().length() > 0) {
					// A date that DateParser cannot read is shown as the raw pubDate string.
					Date date = DateParser.parse(item.getPubDate());
					Date currentDate = new Date();
					if(date != null) {
						// The date is shown relative to now. 60000 ms (one minute) is the smallest
						// unit, so differences under a minute are not shown in seconds.
						CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(date.getTime(), currentDate.getTime(), 60000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
						dateStr = relativeDate.toString();
					} else {
						dateStr = item.getPubDate();
					}
				}
				
				// Update title
				TextView titleText = (TextView)findViewById(R.id.title_text);
				if(titleText != null) {
					titleText.setText(title);
				}
				
				// Update track
				TextView trackText = (TextView)findViewById(R.id.track_text);
				if(currentTrack != -1 && playlist != null) {
					// The index is shown 1-based: index 0 in a 12-item playlist fills x_of_y with
					// 1 and 12.
					String trackText2 = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					
					if(trackText != null) {
						trackText.setText(trackText2);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if(trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				
				// Update date
				TextView dateText = (TextView)findViewById(R.id.date_text);
				if(dateStr != null && dateStr.length() > 0) {
					if(dateText != null) {
						dateText.setText(dateStr);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if(dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				
				// Update description
				TextView descriptionText = (TextView)findViewById(R.id.description_text);
				if(descriptionText != null) {
					// A null description shows the no_description string instead.
					if(description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				
				// Update artist
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				String author = item.getAuthor();
				// A non-empty author shows the heading, line and text together. An empty author
				// hides all three.
				if(author.length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistText != null) {
						artistText.setText(author);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if(artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				// Update cache state
				refreshStatus(item.getUrl());
				
				// Set total duration
				if(item.getDuration() > 0) {
					// The duration is in seconds, and the seek bar works in milliseconds, so 1800
					// s gives a maximum of 1,800,000. Without a positive duration, the previous
					// total and maximum stay on screen.
					String totalDuration = TimeFormatter.formatSeconds(item.getDuration());
					setTotalTime(totalDuration);
					
					if(getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				
				// Update position
				refreshPosition(item.getUrl());
				
				// Update Goto option and download/stream options in menu
				updateGotoItem();
				// The status text set by refreshStatus above is overwritten below by the
				// player-state branch whenever the audio service is bound.
				updateMenuItems();
				
				// Without a bound audio service, the buttons and ticker stay as they were. Once
				// bound, the service's state drives the display the same way onPlayerStateChanged
				// does for a broadcast.
				if(audioService != null) {
					setPlayButtonsVisible(audioService.isPlaying());
					
					// Start progress ticker if needed
					PlayerState state = audioService.getPlayerState();
					if(state == PlayerState.Playing) {
						updateProgressDisplay();
						startProgressTicker();
						
						CacheStatus defaultStatus = CacheStatus.PLAYING;
						String uri = getCurrentUrl();
						CacheStatus finalStatus = resolveStatus(uri, defaultStatus);
						setStatusText(finalStatus);
					} else if(state == PlayerState.Paused) {
						pauseProgressTicker();
						setStatusText(CacheStatus.PAUSED);
					} else if(state == PlayerState.Stopped) {
						resetProgress();
						startProgressTicker();
						
						CacheStatus defaultStatus = CacheStatus.STOPPED;
						String uri = getCurrentUrl();
						CacheStatus finalStatus = resolveStatus(uri, defaultStatus);
						setStatusText(finalStatus);
					} else if(state == PlayerState.Preparing) {
						startProgressTicker();
						
						// Show "Buffering" status message if not cached
						if(playlist != null) {
							AudioItem currentItem = playlist.getItem(currentTrack);
							if(currentItem != null && currentItem.isCacheable()) {
								// Buffering is shown only for a cacheable item whose file is not
								// ready in the cache, or when the cache service is not bound.
								boolean buffering = cacheService == null || !cacheService.isReady(currentItem.getUrl());
								if(buffering) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				String trackAnalyticsTitle = "Podcast (" + UiHelper.getThemeTitle(this, themeIndex) + ")";
				
			}
		}
	}

	// -------------------------------------------------------
	private void startAudioService(Intent intent) {
		// Start the service, then bind to it if not already bound
		startService(intent);
		
		// The service is started before binding, so it gets the intent even before a connection
		// exists. When already bound, the display is refreshed from the running service at once.
		if(!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			// Update seek bar
			updateProgressDisplay();
		}
	}
	
	// -------------------------------------------------------
	private static void addMenuItem(ContextMenu menu, int id, int title) {
		// An id already in the menu is skipped, so no entry appears twice when the menu is built
		// again.
		if(menu.findItem(id) == null) {
			menu.add(0, id, 0, title);
		}
	}
	
	// -------------------------------------------------------
	void onTrackChanged(int track) {
		showTrack(track);
	}
	
	// -------------------------------------------------------
	void updateDownloadProgress(final int progress, final int max) {
		if(downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		
		if(downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			
			// The bar disappears once progress reaches max. 100 of 100 hides it, 40 of 100 shows
			// it, and 0 of 0 hides it.
			int visibility = (progress < max) ? ProgressBar.VISIBLE : ProgressBar.GONE;
			downloadProgress.setVisibility(visibility);
		}
	}
	
	// -------------------------------------------------------
	void startAudio(Intent intent) {
		startAudioService(intent);
	}
	
	// -------------------------------------------------------
	void onPlayerStateChanged(final PlayerState playerState) {
		// The pause button shows only in the Playing state. Every other state shows Play.
		setPlayButtonsVisible(playerState == PlayerState.Playing);
		
		if(playerState == PlayerState.Playing) {
			updateProgressDisplay();
			startProgressTicker();
			
			// Update status text
			CacheStatus defaultStatus = CacheStatus.PLAYING;
			String uri = getCurrentUrl();
			CacheStatus finalStatus = resolveStatus(uri, defaultStatus);
			setStatusText(finalStatus);
		} else if(playerState == PlayerState.Paused) {
			// Paused shows PAUSED whatever the cache state is, without going through
			// resolveStatus.
			pauseProgressTicker();
			
			// Update status text
			setStatusText(CacheStatus.PAUSED);
		} else if(playerState == PlayerState.Stopped) {
			// Stopped resets the shown position to zero before the ticker is restarted.
			resetProgress();
			startProgressTicker();
			
			// Update status text
			CacheStatus defaultStatus = CacheStatus.STOPPED;
			String uri = getCurrentUrl();
			CacheStatus finalStatus = resolveStatus(uri, defaultStatus);
			setStatusText(finalStatus);
		} else if(playerState == PlayerState.Preparing) {
			startProgressTicker();
			
			// Show "Buffering" status message if not cached
			if(playlist != null) {
				AudioItem currentItem = playlist.getItem(currentTrack);
				if(currentItem != null && currentItem.isCacheable()) {
					boolean buffering = cacheService == null || !cacheService.isReady(currentItem.getUrl());
					if(buffering) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}
	
	// -------------------------------------------------------
	void showStatus(CacheStatus state) {
		setStatusText(state);
	}
	
	// -------------------------------------------------------
	void play(PlayMode playMode) {
		playTrack(playMode);
	}
	
	// -------------------------------------------------------
	void updateCacheState(String uri, CacheStatus state) {
		// Nothing is recorded unless the URL, the cache service and the playlist are all present.
		if(uri != null && cacheService != null && playlist != null) {
			int position;
			if(audioService != null) {
				position = audioService.getCurrentPosition();
			} else {
				position = -1;
			}
			
			// With AudioService bound, the state is stored with the service's current position.
			// Unbound, the position stays -1 and only the state is stored.
			if(position != -1) {
				cacheService.setStateAtPosition(uri, position, state);
			} else {
				cacheService.setState(uri, state);
			}
		}
	}
	
	// -------------------------------------------------------
	private void setStatusText(CacheStatus state) {
		if(statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if(statusText != null) {
			// STOPPED and READY clear the text instead of showing a label.
			if(state == CacheStatus.STOPPED || state == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}

	// -------------------------------------------------------
	private void playTrack(PlayMode playMode) {
		// A shown, valid index in the playlist is required. Otherwise nothing happens.
		boolean canPlay = playlist != null && playlist.isValidIndex(currentTrack);
		if(canPlay) {
			// Hand the playlist over to the audio service
			if(audioService != null) {
				// When bound, the service gets this playlist, prepares its track and is told to
				// keep playing in the background, all before any play intent below is sent.
				audioService.setPlaylist(playlist);
				audioService.prepareTrack();
				audioService.setPlayInBackground(true);
			}
			
			AudioItem currentItem = playlist.getItem(currentTrack);
			if(currentItem != null) {
				// Local and bundled files play directly. Other items go through the cache, unless
				// they are web links or not cacheable, in which case nothing starts.
				if(currentItem.isLocalFile() || currentItem.isBundled()) {
					// Play directly
					Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					
					// Set seek initial position
					int seekTo = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
					if(cacheService != null) {
						cacheService.putInt(currentItem.getUrl(), seekTo);
					}
					
					// Update status text
					setStatusText(CacheStatus.PLAYING);
					
					startAudioService(playIntent);
				} else if(!currentItem.isWebLink() && currentItem.isCacheable()) {
					// Play from cache if available, otherwise
					// stream or download depending on playMode
					if(cacheService != null) {
						// A file already in the cache is played. Otherwise playMode chooses
						// between streaming and downloading.
						if(cacheService.isReady(currentItem.getUrl())) {
							// Play cached item
							Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
							playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
							
							// Set seek initial position
							int seekTo = getSeekPosition();
							playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
							cacheService.putInt(currentItem.getUrl(), seekTo);
							
							// Check if needs to set to "Streaming"
							boolean isStreaming = audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isStreaming();
							
							if(isStreaming) {
								// Update status text
								setStatusText(CacheStatus.STREAMING);
							} else {
								// Update status text
								setStatusText(CacheStatus.PLAYING);
							}
							
							startAudioService(playIntent);
						} else if(playMode == PlayMode.STREAM) {
							// Stream the item
							Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
							playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

							// Set seek initial position
							int seekTo = getSeekPosition();
							playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
							cacheService.putInt(currentItem.getUrl(), seekTo);
							
							// Check if needs to set to "Playing"
							boolean isPlaying = audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isPlayingFromCache();
							
							if(isPlaying) {
								// Update status text
								setStatusText(CacheStatus.PLAYING);
							} else {
								// Update status text
								setStatusText(CacheStatus.STREAMING);
							}
							
							startAudioService(playIntent);
						} else if(canDownload(currentItem.getUrl())) {
							String uri = currentItem.getUrl();
							if(uri != null && uri.length() > 0) {
								if(StorageChecker.isExternalStorageAvailable()) {
									
									// Set seek initial position
									int seekTo = getSeekPosition();
									cacheService.putInt(currentItem.getUrl(), seekTo);

									// Uses the same arguments as the "Download and play" context
									// entry. A false return shows the unable_to_start_download
									// toast.
									if(!cacheService.download(uri, false, true)) {
										Toast.makeText(Podcast3939_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(Podcast3939_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						// Without a bound cache service, a cacheable item cannot be played or
						// downloaded from here.
						Toast.makeText(Podcast3939_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	// -------------------------------------------------------
	private void setPlayButtonsVisible(boolean playing) {
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		if(buttonsView != null) {
			// The whole buttons area works as a toggle. While playing, a tap goes to the pause
			// listener, otherwise to the play listener.
			buttonsView.setOnClickListener(playing ? pauseListener : playListener);
		}
		
		if(playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		
		if(pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	// -------------------------------------------------------
	private boolean canDownload(String uri) {
		// False when there is no cache service. Otherwise true unless the state is QUEUED,
		// DOWNLOADING, DOWNLOADED or PLAYING. NONE or PAUSED, for example, allow a download.
		boolean download = false;
		if(cacheService != null) {
			CacheStatus state = cacheService.getState(uri);
			boolean isQueuedOrDownloading = state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING;
			boolean isDownloadedOrPlaying = state == CacheStatus.DOWNLOADED || state == CacheStatus.PLAYING;
			if(!isQueuedOrDownloading && !isDownloadedOrPlaying) {
				download = true;
			}
		}
		
		return download;
	}

	// -------------------------------------------------------
	private boolean isPlaylistTrackActive() {
		boolean result = false;
		
		if(audioService != null && playlist != null) {
			// True when the service holds the same playlist, whatever track it is on.
			result = playlist.isSameAs(audioService.getPlaylist());
		}

		return result;
	}

	// -------------------------------------------------------
	private boolean isQueuedOrDownloading(String uri) {
		boolean download = false;
		if(cacheService != null) {
			CacheStatus state = cacheService.getState(uri);
			boolean isQueuedOrDownloading = state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING;
			if(isQueuedOrDownloading) {
				download = true;
			}
		}
		
		return download;
	}
	
	// -------------------------------------------------------
	void hideDownloadProgress() {
		if(downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}

		if(downloadProgress != null) {
			downloadProgress.setVisibility(ProgressBar.GONE);
		}
	}
	
	// -------------------------------------------------------
	private boolean isCurrentTrackPlaying() {
		boolean playing = false;
		
		// Checks only that the service holds this playlist at the shown index. It does not look at
		// the play state, so paused playback also counts.
		if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
			playing = true;
		}
		
		return playing;
	}

	// -------------------------------------------------------
	final boolean isCurrentTrack(String uri) {
		// Null or empty never matches. With no item shown, getCurrentUrl returns an empty string
		// and the result is false.
		boolean result = uri != null;
		
		if(result) {
			result = uri.length() > 0;
		}
		
		if(result) {
			result = uri.equals(getCurrentUrl());
		}
		
		return result;
	}
	
	// -------------------------------------------------------
	final void pausePlayback() {
		// Pausing applies only when the service is on this playlist and on the shown track.
		boolean canPause = audioService != null && playlist != null && (playlist.isSameAs(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack);
		if(canPause) {
			if(cacheService != null) {
				String uri = getCurrentUrl();
				// The cache state becomes PAUSED before the PAUSE intent reaches the service.
				cacheService.setState(uri, CacheStatus.PAUSED);
			}

			Intent pauseIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}

	// -------------------------------------------------------
	final void setStatusMessage(String message) {
		if(statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if(statusText != null) {
			statusText.setText(message);
		}
	}
	
	// -------------------------------------------------------
	private int getSeekPosition() {
		// Returns 0 when the seek bar cannot be found. Positions are in milliseconds.
		int result = 0;
		
		if(getSeekBar() != null) {
			result = seekBar.getProgress();
		}
		
		return result;
	}
	
	// -------------------------------------------------------
	final void refreshStatus(String uri) {
		if(cacheService != null) {
			// Without a bound cache service, the status text is left unchanged.
			CacheStatus cacheState = cacheService.getState(uri);
			setStatusText(cacheState);
		}
	}
	
	// -------------------------------------------------------
	final String getCurrentUrl() {
		// Returns an empty string without a playlist, or when currentTrack names no item in it.
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUrl() : "";
	}
	
	// -------------------------------------------------------
	final void refreshPosition(String uri) {
		// Query cache service for saved position
		if(cacheService != null) {
			// The saved value is in milliseconds. It is written by position broadcasts, by
			// playTrack's start position and by rewind.
			int position = cacheService.getInt(uri);

			// Only a positive saved position is shown. Zero or no stored value resets the seek
			// bar.
			if(position > 0) {
				// Show saved position
				if(getSeekBar() != null) {
					seekBar.setProgress(position);
					String prgStr = TimeFormatter.formatMillis(position);
					setCurrentTime(prgStr);
				}
			}
			else {
				resetProgress();
			}
		}
	}
	
	// -------------------------------------------------------
	final void updateGotoItem() {
		if(gotoCurrentTrackItem != null) {
			boolean visibility = gotoCurrentTrackItem.isVisible();
			// Visible when the service is bound, a track is shown, the service holds this
			// playlist, and the playlist's current index differs from the shown one. Example: the
			// service is on index 3 while the screen shows 5.
			boolean visible = audioService != null && currentTrack != -1 && isPlaylistTrackActive() && !(playlist != null && playlist.getCurrentIndex() == currentTrack);
			
			Playlist list = playlist;
			AudioService service = audioService;
			
			// The menu is invalidated only when the visibility actually flips, so repeated calls
			// with the same result leave it alone.
			if(visibility != visible) {
				gotoCurrentTrackItem.setVisible(visible);
				invalidateOptionsMenu();
			}
		}
	}
	
	// -------------------------------------------------------
	private void setTotalTime(String text) {
		if(totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		
		if(totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}
	
	// -------------------------------------------------------
	final void updateMenuItems() {
		boolean optionsMenuChanged = false;
		
		// Each item is changed only when its visibility differs. The menu is invalidated once at
		// the end if anything changed.
		if(cacheService != null && playlist != null) {
			// Show/hide "Download" option
			String uri = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrack);
			// "Download capable" means a cacheable item whose file is not yet ready in the cache.
			boolean downloadCapable = item != null && item.isCacheable() && !cacheService.isReady(uri);
			if(downloadItem != null) {
				boolean downloadItemVisibility = downloadItem.isVisible();
				boolean downloadItemVisible = downloadCapable && canDownload(uri);
				if(downloadItemVisibility != downloadItemVisible) {
					downloadItem.setVisible(downloadItemVisible);
					optionsMenuChanged = true;
				}
			}

			// Show/hide "Cancel download" option
			if(cancelDownloadItem != null) {
				boolean cancelDownloadItemVisibility = cancelDownloadItem.isVisible();
				// Cancel shows only while the cache state is DOWNLOADING.
				boolean cancelDownloadItemVisible = downloadCapable && (cacheService != null && (cacheService.getState(uri) == CacheStatus.DOWNLOADING));
				if(cancelDownloadItemVisibility != cancelDownloadItemVisible) {
					cancelDownloadItem.setVisible(cancelDownloadItemVisible);
					optionsMenuChanged = true;
				}
			}

			// Show/hide "Delete" option
			if(deleteItem != null) {
				boolean deleteItemVisibility = deleteItem.isVisible();
				// Delete shows for a cacheable item whose file is ready.
				boolean deleteItemVisible = item != null && item.isCacheable() && cacheService.isReady(getCurrentUrl());
				if(deleteItemVisibility != deleteItemVisible) {
					deleteItem.setVisible(deleteItemVisible);
					optionsMenuChanged = true;
				}
			}
		}
		else {
			// Hide download, cancel download and delete options
			
			if(downloadItem != null && downloadItem.isVisible()) {
				// Without the cache service or a playlist, all three cache items are hidden.
				downloadItem.setVisible(false);
				optionsMenuChanged = true;
			}

			if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				optionsMenuChanged = true;
			}

			if(deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				optionsMenuChanged = true;
			}
		}
		
		if(optionsMenuChanged) {
			invalidateOptionsMenu();
		}
	}
	
	// -------------------------------------------------------
	final void setCurrentTime(String text) {
		if(currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		
		if(currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}
	
	// -------------------------------------------------------
	final void resetProgress() {
		// Looks up the seek bar if needed, then zeroes it and sets the current time text to 0:00.
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		
		setCurrentTime("0:00");
	}
	
	// -------------------------------------------------------
	final void updateProgressDisplay() {
		// Always looks up the seek bar again, replacing any earlier reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		// Nothing happens until both the seek bar and a bound audio service exist.
		if(seekBar != null && audioService != null) {
			boolean isPlaylistTrackActive = playlist != null && playlist.isSameAs(audioService.getPlaylist());
			boolean isCurrentTrackPlaying = isPlaylistTrackActive && (audioService.getTrackIndex() == currentTrack);
			
			// Live values are used only when the service is prepared and on this playlist and
			// track. Otherwise the position saved in the cache is shown.
			if(audioService.isPrepared() && isCurrentTrackPlaying) {
				// Show current progress
				seekBar.setMax(audioService.getDuration());
				
				// Position and duration come from the service in milliseconds, the same unit as
				// the seek bar maximum set just above.
				int currentPosition = audioService.getCurrentPosition();
				if(currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					setCurrentTime(TimeFormatter.formatMillis(currentPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				int totalDuration = audioService.getDuration();
				if(totalDuration > 0) {
					setTotalTime(TimeFormatter.formatMillis(totalDuration));
				 } else {
					 setTotalTime("0:00");
				 }
				
				// If currently playing, update progress after one second
				if(audioService.isPlaying()) {
					// progressUpdater is posted once, one second later, and only while the service
					// is playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// If not playing, use stored progress
				
				AudioItem currentTrackItem = null;
				if(playlist != null) {
					currentTrackItem = playlist.getItem(currentTrack);
				}
				
				if(cacheService != null && currentTrackItem != null) {
					int position = cacheService.getInt(currentTrackItem.getUrl());
					if(position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					// Without a cache service or item, the bar is zeroed but the time text is left
					// as it was.
					seekBar.setProgress(0);
				}
			}
			
			// A new seek listener is attached on every call.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener3(this));
			
			// The pause button shows only while the service is playing this exact track.
			setPlayButtonsVisible(audioService.isPlaying() && isCurrentTrackPlaying);
		}
	}
	
	// -------------------------------------------------------
	Runnable progressUpdater = new EpisodeProgressUpdater7(this);
	
	// -------------------------------------------------------
	final void pauseProgressTicker() {
		if(progressTicker != null) {
			progressTicker.stop();
		}
	}
	
	// -------------------------------------------------------
	final void startProgressTicker() {
		// Needs currentTimeText, which setCurrentTime looks up on first use. Until then the ticker
		// is not started.
		if(progressTicker != null && currentTimeText != null) {
			progressTicker.start();

			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	// -------------------------------------------------------
	void setPlayButtonsVisibleFalse() {
		setPlayButtonsVisible(false);
	}
	
	// -------------------------------------------------------
	@Override
	public void onBackPressed() {
		// Ad handling runs before the activity finishes.
		AdManager.onBackPressed(this);
		finish();
	}
	
	// -------------------------------------------------------
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		
		// The numeric ids are the ones onCreateContextMenu passes to addMenuItem.
		switch (item.getItemId()) {
		case 15: // Play
			// Play uses the preferred playMode, while entry 14 forces PlayMode.STREAM.
			playTrack(playMode);
			
			result = true;
			break;
			
		case 16: // Pause
			if(isCurrentTrackPlaying()) {
				pausePlayback();
			}
			
			result = true;
			break;
			
		case 17: // Stop
			// Stop goes to the service only when it holds this playlist.
			if(isPlaylistTrackActive()) {
				Intent stopIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}

			result = true;
			break;
			
		case 18: // Rewind
			if(isPlaylistTrackActive()) {
				// The service is moved to 0, and 0 is saved for the playlist's current item, which
				// may not be the shown track. The seek bar is zeroed only when the service is on
				// the shown track.
				audioService.seekTo(0);
				
				if(cacheService != null && playlist != null) {
					AudioItem currentTrackItem = playlist.getCurrentItem();
					if(currentTrackItem != null) {
						cacheService.putInt(currentTrackItem.getUrl(), 0);
					}
				}
				
				// Update seek bar display
				if(getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}

			result = true;
			break;
			
		case 14: // Stream
			playTrack(PlayMode.STREAM);
			
			result = true;
			break;
			
		case 11: // Download and play
			if(cacheService != null) {
				// The third argument is true here and false for plain Download. The fallback
				// intent carries the same choice in its AUTOPLAY extra.
				cacheService.download(getCurrentUrl(), false, true);
			} else {
				// Start download explicitly in case
				// cache service has not been loaded
				Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}

			result = true;
			break;
			
		case 12: // Download
			if(cacheService != null) {
				cacheService.download(getCurrentUrl(), false, false);
			} else {
				// Start download explicitly in case
				// cache service has not been loaded
				Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			
			result = true;
			break;
			
		case 13: // Cancel download
			if(cacheService != null) {
		    	// Cancel has no intent fallback. Without a bound cache service it does nothing.
		    	cacheService.cancelDownload(getCurrentUrl());
		    }
			
			result = true;
			break;
			
		case 19: // Delete
			if(cacheService != null) {
		    	cacheService.deleteItem(getCurrentUrl());
			} else {
				// Start delete explicitly in case
				// cache service has not been loaded
				Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
				startService(deleteIntent);
			}
			
			result = true;
			break;
			
		default:
			// Ids not handled here go to the framework.
			result = super.onContextItemSelected(item);
			break;
		}
		
		return result; 
	}

	// -------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views looked up below come from this layout, so it must be set first.
		setContentView(R.layout.podcast_episode_podcast3939);
		
		// Set status text color
		TextView statusText = (TextView)findViewById(R.id.status_text);
		if(statusText != null) {
			try {
				// An IllegalArgumentException from the parser is ignored, and the layout's color
				// stays.
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch(IllegalArgumentException ex) {
				// ignore
			}
		}
		
	    if(playButton == null) {
	    	playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(playListener);
			
			// Registering a view for a context menu makes a long press open the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			
			registerForContextMenu(pauseButton);
		}
		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if(buttonsView != null) {
	        registerForContextMenu(buttonsView);
		}
		
		// -1 means no theme has been resolved yet. A negative result makes the action bar fall
		// back to app_name below.
		if(themeIndex == -1) {
			themeIndex = UiHelper.getThemeIndex(this, "com.mivorio.dev236075.app245542.Podcast3939");
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
	        UiHelper.setupHomeButton(actionBar, true, themeHelper.resolve(this, "button_grid"));
	        
	        // Set title based on theme selection
	        if(themeIndex >= 0) {
	        	// Theme available, set title from theme
				UiHelper.setTitle(actionBar, UiHelper.getThemeTitle(this, themeIndex));
	        } else {
	        	// Theme not available, set title from app name
	        	UiHelper.setTitle(actionBar, getString(R.string.app_name));
	        }
		}
		
    	View frostingView = findViewById(R.id.background_frosting);
    	if(frostingView != null) {
    		// 0x7f333333 is an ARGB value: a dark grey at about half opacity.
    		frostingView.setBackgroundColor(0x7f333333);
    	}
    	
    	if(savedInstanceState != null) {
	    	// The saved index comes from onSaveInstanceState. Because currentTrack is then no
	    	// longer -1, onStart shows that track.
	    	currentTrack = savedInstanceState.getInt("Track");
	    	if(playlist != null && currentTrack != -1) {
	    		showTrack(currentTrack);
	    	}
    	}
    	
        if(playlist != null && currentTrack == -1) {
            Intent intent = getIntent();
            if(intent != null) {
                // TRACK_INDEX reads as -1 when the intent has no such extra.
                int track = intent.getIntExtra("TRACK_INDEX", -1);
                
                playlist = Podcast3939_PlaylistManager.getCurrentPlaylist();
                showTrack(track);
            }
    	}
        
        AdManager.onCreate(this);
        
        // Make volume buttons only affect music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	// -------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if(menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// Entries are added only with a bound cache service and a playlist. Otherwise the menu
			// shows just its header.
			if((cacheService != null) && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				// A cacheable item not yet in the cache gets download, cancel and stream choices.
				// Any other item gets play instead.
				boolean uriAddress = item != null && item.isCacheable() && !cacheService.isReady(getCurrentUrl());
				if(uriAddress) {
					if(downloadEnabled) {
						// The download entries need downloadEnabled and a state that canDownload
						// accepts.
						boolean downloadable = canDownload(getCurrentUrl());
						if(downloadable) {
							addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
							addMenuItem(menu, 12, R.string.audio_context_menu_download);
						}
					}
										
					// Cancel is offered while the state is QUEUED or DOWNLOADING.
					if(isQueuedOrDownloading(getCurrentUrl())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					boolean streamable = false;
					String uri = getCurrentUrl();
					if(cacheService != null) {
						CacheStatus state = cacheService.getState(uri);
						boolean isStreaming = (state == CacheStatus.STREAMING);
						boolean isDownloading = (state == CacheStatus.DOWNLOADING);
						boolean isDownloaded = (state == CacheStatus.DOWNLOADED);
						boolean isPlaying = (state == CacheStatus.PLAYING);
						boolean isPaused = (state == CacheStatus.PAUSED);
						// Streaming stays available for states such as NONE or QUEUED.
						if(!isStreaming && !isDownloading && !isDownloaded && !isPlaying && !isPaused) {
							streamable = true;
						}
					}
					if(streamable) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					
					// Pause needs the service on this track and playing. Stop also accepts a
					// paused service.
					if(isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if(isCurrentTrackPlaying() && 
					   (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if(audioService != null) {
						// Play is shown unless this track is already playing.
						if(!(isCurrentTrackPlaying() && audioService.isPlaying())) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						
						if(isCurrentTrackPlaying() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}

						if(isCurrentTrackPlaying() && 
						   (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					} else {
						// With no audio service, isCurrentTrackPlaying is false and the && stops
						// there, so audioService is not read and Play is added.
						if(!(isCurrentTrackPlaying() && audioService.isPlaying())) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}
				
				// Rewind appears once the seek bar is past 0.
				if(seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				// Delete appears in either branch whenever the file is ready in the cache.
				if(cacheService.isReady(getCurrentUrl())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	// -------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;

		switch(id) {
		// Dialog id 0 is the about dialog. Other ids go to the framework.
		case 0:
			result = AboutDialogFactory.createAboutDialog(this);
			break;
			
		default:
			result = super.onCreateDialog(id);
			break;
		}

		return result;
	}

	// -------------------------------------------------------
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // updateMenuItems, updateGotoItem and onPrepareOptionsMenu later show and hide these
        // items.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
 
        if(shareEnabled) {
            // Setup share and history
            MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
                if(actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    
                    // The share text is the title, then in parentheses whichever of author, album
                    // and formatted date exist, then a space and the item URL. Without a playlist
                    // the activity title is used. With a playlist but no item, the text stays
                    // empty.
                    String str = "";
                    String appName = getTitle().toString();
                    
                    if(playlist != null) {
                        AudioItem item2 = playlist.getItem(currentTrack);
                        if(item2 != null) {
                            String title = item2.getTitle();
                            String author = item2.getAuthor();
                            String album = item2.getAlbum();
                            String pubdate = item2.getPubDate();

                            boolean hasAuthor = false;
                            boolean hasAlbum = false;
                            boolean hasDate = false;

                            if(author != null && author.length() > 0) {
                            		hasAuthor = true;
                            }
                            
                            if(album != null && album.length() > 0) {
                            		hasAlbum = true;
                            }
                            
                            if(pubdate != null && pubdate.length() > 0) {
                            		hasDate = true;
                            }
                            
                            if(hasAuthor || hasAlbum || hasDate) {
                                title += " (";                  
                                if(hasAuthor) {
                                		title += author;
                                		
                                        if(hasAlbum) {
                                        		title += ", " + album;
                                        }
                                        
                                        if(hasDate) {
                                        		Date date = DateParser.parse(pubdate);
                                        		if(date != null) {
                                        			title += ", " + DateUtils.formatDateTime(this, date.getTime(), 
                                                            DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                                        		}
                                        }
                                } else if(hasAlbum) {
                            			title += album;
                        
                                        if(hasDate) {
                                        		Date date = DateParser.parse(pubdate);
                                        		if(date != null) {
                                        			title += ", " + DateUtils.formatDateTime(this, date.getTime(), 
                                        					DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                                        		}
                                        }
                                }
                                
                                if(hasDate) {
                                		Date date = DateParser.parse(pubdate);
                                		if(date != null) {
                                			title += DateUtils.formatDateTime(this, date.getTime(), 
                                            		DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                                		}
                                }
                                
                                title += ")";
                            }

                            title += " ";
                            title += item2.getUrl();

                            str = title;
                        }
                    } else {
                        str = appName;
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The text is placed into the listening_to string before being attached as
                    // EXTRA_TEXT.
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, str));
                    actionProvider.setShareIntent(intent);
                }
            }
        } else {
            // Remove share and history
            menu.removeItem(R.id.share);
        }
			        
		// The common items are added after this screen's own items.
		UiHelper.addCommonMenuItems(inflater, menu, true);
			
		// Call super so provided option is added to menu
		return super.onCreateOptionsMenu(menu); 
    }
    
	// -------------------------------------------------------
	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		
		super.onDestroy();
		
		// The ticker is stopped so it does not keep running for a destroyed activity.
		pauseProgressTicker();
		
		// Release the image view's drawables
    	if(frostingView != null) {
    		// The drawables are cleared and the reference dropped, so the view no longer holds its
    		// images.
    		frostingView.setImageDrawable(null);
    		frostingView.setBackgroundDrawable(null);
    		frostingView = null;
		}
	}
	
	// -------------------------------------------------------
	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null) {
			// setIntent makes later getIntent calls, such as the one in onStart, see this intent.
			setIntent(intent);

		    // Refresh the current playlist
			Playlist p = Podcast3939_PlaylistManager.getCurrentPlaylist();
		    // A null playlist from the manager keeps the current one.
		    if(p != null) {
		    	playlist = p;
		    }
		    
		    int track = intent.getIntExtra("TRACK_INDEX", -1);
		    // Without TRACK_INDEX, the shown track stays as it is.
		    if(track != -1) {
		    	showTrack(track);
		    }
		}
	}

	// -------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		boolean result = false;
		
        switch (item.getItemId()) {
        case R.id.preferences:
        	startActivity(new Intent(this, PodcastPreferences.class));
        	
        	result = true;
		break;
		
        case R.id.stop:
        	if(isPlaylistTrackActive()) {
				Intent stopIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			
        	result = true;
		break;
		
        case R.id.rewind:
        	if(isPlaylistTrackActive()) {
				// The same rewind steps as context entry 18.
				audioService.seekTo(0);
				
				if(cacheService != null && playlist != null) {
					AudioItem currentTrackItem = playlist.getCurrentItem();
					if(currentTrackItem != null) {
						cacheService.putInt(currentTrackItem.getUrl(), 0);
					}
				}
				
				// Update seek bar display
				if(getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
        	
        	result = true;
		break;
		
        case R.id.delete:
        	if(cacheService != null) {
		    	cacheService.deleteItem(getCurrentUrl());
			} else {
				// Start delete explicitly in case
				// cache service has not been loaded
				Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
				startService(deleteIntent);
			}
			
			result = true;
		break;
		
        case R.id.goto_current_track:
        	if(playlist != null) {
        		// Jumps to the track the playlist marks as current. -1 means there is none, and a
        		// toast says so.
        		int track = playlist.getCurrentIndex();
        		if(track != -1) {
        			showTrack(track);
        		} else {
        			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		}
        	} else {
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        	
        	result = true;
		break;
		
        case R.id.download:
        	if(cacheService != null) {
				cacheService.download(getCurrentUrl(), false, false);
			} else {
				// Start download explicitly in case
				// cache service has not been loaded
				Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
            
        	result = true;
		break;
		
        case R.id.cancel_download:
        	if(cacheService != null) {
		    	cacheService.cancelDownload(getCurrentUrl());
		    }
			
			result = true;
		break;
        }
        
	    // Items not handled here go to UiHelper, then to the framework.
	    if(!result) {
	        // Handle item selection
	        if(UiHelper.handleMenuItem(this, item)) {
	        	// Menu item handled in the utility class
				result = true;
	        }
	    }
		
	    if(!result) {
	        result = super.onOptionsItemSelected(item);
	    }

	    return result;
	}
	
	// -------------------------------------------------------
	@Override
	protected void onPause() {
		AdManager.onPause(this);
		
		super.onPause();
		
	}
   
	// -------------------------------------------------------
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    super.onPrepareDialog(id, dialog);
	}
	
	// -------------------------------------------------------
	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(gotoCurrentTrackItem != null) {
		   // Goto shows when the service holds this playlist, the playlist has a current index,
		   // and that index differs from the shown track.
		   if(playlist != null && audioService != null) {
			   boolean isCurrentTrackActive = playlist.isSameAs(audioService.getPlaylist());
			   // This local hides the field, so this.currentTrack below is the shown index.
			   int currentTrack = playlist.getCurrentIndex();
			   gotoCurrentTrackItem.setVisible(isCurrentTrackActive && (currentTrack != -1) && (currentTrack != this.currentTrack));
		   } else {
			   gotoCurrentTrackItem.setVisible(false);
		   }
		}
		
		// Rebuilt each time the menu is prepared. Here the download items also depend on
		// downloadEnabled.
		if(downloadEnabled && cacheService != null && playlist != null) {
			// Show/hide "Download" option
			String uri = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrack);
			boolean downloadCapable = item != null && item.isCacheable() && !cacheService.isReady(uri);
			if(downloadItem != null) {
				downloadItem.setVisible(downloadCapable && canDownload(uri));
			}

			// Show/hide "Cancel download" option
			if(cancelDownloadItem != null) {
				// Cancel here covers QUEUED as well as DOWNLOADING.
				cancelDownloadItem.setVisible(downloadCapable && isQueuedOrDownloading(uri));
			}

			// Show/hide "Delete" option
			if(deleteItem != null) {
				deleteItem.setVisible(item != null && item.isCacheable() && cacheService.isReady(getCurrentUrl()));
			}
		}
		else {
			// Hide download, cancel download and delete options
			
			if(downloadItem != null) {
				downloadItem.setVisible(false);
			}

			if(cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			
			if(deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		
		// Call super so all items get updated
		return super.onPrepareOptionsMenu(menu); 
	}
    
	// -------------------------------------------------------
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);		
	}
	
	// -------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		
		AdManager.onResume(this);
	}

	// -------------------------------------------------------
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	// -------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Call super so things like view hierarchy get saved
		super.onSaveInstanceState(outState);
		// Read back under the key "Track" in onCreate.
		outState.putInt("Track", this.currentTrack);
	}

	// -------------------------------------------------------
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onStart(this);

		// Retrieve shared playlist
		if(playlist == null) {
			// The playlist is fetched only if none is held yet, so a playlist set by onNewIntent
			// survives a restart.
			playlist = Podcast3939_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast3939_PlaylistManager.getCurrentPlaylist();
			
			Playlist p = playlist;
		}
		
		if(playlist != null) {
			// A restored or earlier index is shown first. Only when there is none does the
			// intent's TRACK_INDEX apply.
			if(currentTrack != -1) {
				showTrack(currentTrack);
			} else {
	            Intent intent = getIntent();
	            
	            if(intent != null) {
	                int track = intent.getIntExtra("TRACK_INDEX", -1);
	                if(track != -1) {
	                	showTrack(track);
	                }
	            }
			}
		}

		// Read again on every start, so preference changes take effect when the screen comes back.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// Bind to audio service if not already bound
		if(!audioServiceBound && !audioServiceBinding) {
        	// Marked as binding before the request, so a second onStart does not bind again while
        	// this one is pending.
        	audioServiceBinding = true;
        	Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
        	// Player type 2 is the type the audio receiver requires before it applies state
        	// changes.
        	startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
	        bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}
		
		// Bind to cache service if not already bound
		if(!cacheServiceBound && !cacheServiceBinding) {
        	cacheServiceBinding = true;
        	Intent startIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
	        bindService(startIntent, cacheConnection, BIND_AUTO_CREATE);
		}
		
		// Register audio service receiver if not already
		// registered
		if(audioServiceReceiver == null) {
			// These are the actions that Podcast3939_Episode$AudioServiceReceiver handles.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3939_Episode$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		// Register FileDownloader broadcast receiver if not already
		// registered
		if(fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast3939_Episode$FileDownloaderReceiver(this);
			if(fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		
		// Register AudioCacheService broadcast receiver if not
		// already registered
		if(cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast3939_Episode$AudioCacheServiceReceiver(this);
			if(cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}
		
		// Refreshes the display from a bound service. It has no effect until audioService is set.
		updateProgressDisplay();
	}
	
	// -------------------------------------------------------
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save cache
		if(cacheService != null) {
			// The cache is saved under the file name the cache receiver's LOADED branch compares
			// against. When the cache service is unbound, the save is requested by intent.
			cacheService.saveCache("Podcast3939_cache.dat");
		} else {
			Intent saveIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3939_cache.dat");
			startService(saveIntent);
		}
		
		if(audioServiceBound) {
			// Unbinding clears both flags and the service reference, so the next onStart binds
			// again.
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		
		if(cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			cacheService = null;
		}
		
		if(audioServiceReceiver != null) {
			// The receivers are unregistered and set to null, so onStart registers new ones.
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if(fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		
		if(cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// The view references are dropped. The lookups on first use find the views again next
		// time.
		statusText = null;
		seekBar = null;
		
		AdManager.onStop(this);
	}
}
