/*
 * Activity showing one podcast episode from the current playlist. It offers play/pause controls, a
 * seek bar, cache and download status, and download menu items. onStart loads the playlist, shows
 * the track, binds AudioService and AudioCacheService and registers three broadcast receivers.
 * onStop saves the cache, unbinds, unregisters and clears those references, so the service fields
 * are null whenever the screen is stopped. Requests go out as direct calls on the bound services
 * or as intents; results come back asynchronously through the receivers, which call
 * showCacheStatus, updateDownloadMenuItems, updateSeekBar and the other package-visible helpers.
 * currentTrack, the shown index, survives recreation under the key "Track".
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

/*
 * Activity showing a podcast episode.
 */
public class Podcast3919_Episode extends SherlockActivity  {

	// Theme resource lookup
	private static ThemeResources themeHelper = new ThemeResources();
	
	// Whether download options are offered
	private static boolean downloadEnabled = true;
	
	/**
	 * Page index found in onCreate; a negative value makes the action bar show the app name
	 * instead of the page name.
	 */
	private int themeId = -1;

	/**
	 * Index of the shown track in playlist, -1 while none is shown; showTrack sets it only when
	 * the playlist has an item at that index.
	 */
	int currentTrack = -1;
	/**
	 * Shared with the receivers; null until onStart or onNewIntent gets it from
	 * Podcast3919_PlaylistManager.
	 */
	Playlist playlist;

	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean shareEnabled = false;

	/**
	 * Each receiver is non-null only between onStart and onStop; the null checks in onStart double
	 * as "not yet registered" flags.
	 */
	private Podcast3919_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast3919_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3919_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Replaced in onStart by the user's default play mode; the context menu's Play item passes it
	 * to startPlayback.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created with the activity, so runnables posted by the cache receiver run on the UI thread.
	 */
	final Handler handler = new Handler();

	// Button click listeners
	private PlayClickListener4 skipClickListener = new PlayClickListener4(this);
	/**
	 * onCreate sets skipClickListener on the play button and playClickListener on the pause
	 * button; setPlayPauseVisible puts one of the two on the buttons container.
	 */
	private SkipClickListener playClickListener = new SkipClickListener(this);

	/**
	 * Bound cache service; null before the connection is made and after onStop, so every use is
	 * guarded.
	 */
	AudioCacheService audioCache;
	boolean audioCacheReady;

	AudioService audioService;
	/**
	 * Set before bindService so a second onStart or startAudioService does not bind again while
	 * the connection is pending; cleared in onStop.
	 */
	private boolean audioServiceBindRequested;
	boolean audioServiceBound;

	// Cached UI controls for frequently accessed widgets
	private ImageButton playButton;
	/**
	 * Views are looked up on first use and kept; statusView and seekBar are cleared in onStop so
	 * they are looked up again.
	 */
	private ImageButton pauseButton;
	private ImageView frostingImage;

	private TextView statusView;

	ProgressBar downloadProgress;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;

	private View buttonsView;

	// Cached menu items
	private MenuItem gotoTrackItem;
	/**
	 * Menu item references are null until onCreateOptionsMenu runs, which is why every toggle
	 * checks them first.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	private ServiceConnection audioServiceConnection = new EpisodeAudioServiceConnection(this);

	private ServiceConnection audioCacheConnection = new EpisodeCacheServiceConnection(this);

	/**
	 * Runs only while playback is paused; stopped on other states and in onDestroy.
	 */
	private RepeatingTimer progressTicker = new RepeatingTimer(new EpisodeBlinkRunnable2(this));
	boolean audioCacheBound;


	private boolean audioCacheBindRequested;

	/**
	 * Lazily finds the seek bar; null when the layout has no seekbar view.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Looks up the cache status and substitutes the default when it is NONE or the cache is
	 * unbound. For example, DOWNLOADED is returned as is, while NONE with default PLAYING yields
	 * PLAYING.
	 */
	final CacheStatus getCacheStatus(String audioUri, CacheStatus defaultStatus) {
		CacheStatus result = CacheStatus.NONE;
		if (audioCache != null) {
			result = audioCache.getStatus(audioUri);
		}
		if (result == CacheStatus.NONE) {
			result = defaultStatus;
		}
		return result;
	}
	
	
	/**
	 * Draws the track at trackIndex and makes it current. A null playlist or an index without an
	 * item leaves both the screen and currentTrack unchanged. It fills the text views, then
	 * restores status, duration, saved position and menu items from the cache. If the service is
	 * bound, it also applies the same per-state handling as AudioServiceReceiver.
	 */
	void showTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				
				currentTrack = trackIndex;
				
				String itemTitle = item.getTitle();
				String itemDescription = item.getDescription();
				String itemPostDate = item.getPubDate();
				
				// Compute display date
				String postDateText = "";
				// A parsable date becomes relative time at minute resolution, such as a few hours
				// ago; unparsable text is shown unchanged, and an empty date hides the date view.
				if (itemPostDate != null && itemPostDate.length() > 0) {

					Date pubDate = DateParser.parse(itemPostDate);
					Date now = new Date();

					if (pubDate != null) {
						postDateText = DateUtils.getRelativeTimeSpanString(
							pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						postDateText = itemPostDate;
					}
				}

				// Assign values to UI elements

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(itemTitle);
				}
				// Track number
				TextView trackText = (TextView) findViewById(R.id.track_text);
				if ((currentTrack != -1) && (playlist != null)) {
					// Shown 1-based: index 4 in a 10-item playlist gives 5 and 10.
					String trackTextValue = getString(R.string.x_of_y, Integer.valueOf(currentTrack + 1), Integer.valueOf(playlist.getCount()));
					if (trackText != null) {
						trackText.setText(trackTextValue);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				// Set date
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if ((postDateText != null) && (postDateText.length() > 0)) {
					if (dateText != null) {
						dateText.setText(postDateText);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				
				// Set description
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (itemDescription != null) {
						descriptionText.setText(itemDescription);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				
				// Show artist name & line (optional field)
				TextView artistLabelText = (TextView)findViewById(R.id.artist_heading);
				View artistLabelLine = findViewById(R.id.artist_line); 
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				String artistNameText = item.getArtist();
				// Heading, divider and artist text are shown or hidden together, so an empty
				// artist leaves no stray label.
				if ((artistNameText != null) && (artistNameText.length() > 0)) {
					if (artistLabelText != null) {
						artistLabelText.setVisibility(View.VISIBLE);
					}
					if (artistLabelLine != null) {
						artistLabelLine.setVisibility(View.VISIBLE);
					}						
					if (artistText != null) {
						artistText.setText(artistNameText);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistLabelText != null) {
						artistLabelText.setVisibility(View.GONE);
					}
					if (artistLabelLine != null) {
						artistLabelLine.setVisibility(View.GONE);
					}						
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				updateCacheStatus(item.getUri());
				
				// Show duration
				if (item.getDuration() > 0) {
					// Duration is in seconds while the seek bar works in milliseconds: 95 s gives
					// a max of 95000.
					setTotalTime(FormatUtils.formatSeconds(item.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// Runs after setMax so a saved position is not clamped to the previous track's
				// max.
				restoreCachedPosition(item.getUri());

				// Update visibility of the menu items:
				//  Goto current track
				//  Download
				//  Cancel download
				//  Delete download
				
				updateGotoTrackItem();
				updateDownloadMenuItems();
				
				// Synchronize play/pause button state with
				// state of audio service.
				if (audioService != null) {
					// Brings the buttons in line with the service for a newly shown track without
					// waiting for a state broadcast.
					setPlayPauseVisible(audioService.isPlaying());
					
					PlayerState playerState = audioService.getState();
					if (playerState == PlayerState.Playing) {
						
						updateSeekBar();
						
						stopProgressTicker();
						
						showCacheStatus(getCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
						
					} else if (playerState == PlayerState.Paused) {
						
						startProgressTicker();
						
						showCacheStatus(CacheStatus.PAUSED);
						
					} else if (playerState == PlayerState.Stopped) {
						
						resetSeekBar();
						
						stopProgressTicker();
						
						showCacheStatus(getCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
						
					} else if (playerState == PlayerState.Preparing) {
						
						stopProgressTicker();
						
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(currentTrack);
							if ((audioItem != null) && (audioItem.isCacheable())) {
								boolean fromCache = false;
								if (audioCache != null) {
									fromCache = audioCache.isReady(audioItem.getUri());
								}
								if (!fromCache) {
									// We're playing from the internet, and the
									// audio track isn't cached. Display "buffering"
									// status.
									setStatusText(getString(R.string.buffering));
								}
							}
						}
						
					}
					
				}
				
				String themeName = "Podcast (" + ActivityHelper.getPageName(this, themeId) + ")";
				
			}
		}
	}

	
	/**
	 * Always sends the intent with startService; binds with the same intent only when not yet
	 * bound. When already bound, the seek bar is refreshed right away.
	 */
	void startAudioService(Intent intent) {
		
		// Send intent to start audio service
		startService(intent);
		
		// Bind to audio service
		if (!audioServiceBound) {
			audioServiceBindRequested = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
		
	}
	
	// For Context Menu
	private static void addMenuItem(ContextMenu menu, int itemId, int itemString) {
		if (menu.findItem(itemId) == null) {
			menu.add(Menu.NONE, itemId, Menu.NONE, itemString);
		}
	}
	
	/**
	 * STOPPED and READY clear the status line; every other status shows its display text.
	 */
	void showCacheStatus(CacheStatus cacheStatus) {
		
		// Update status display
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}                                    	
		if (statusView != null) {
			if ((cacheStatus == CacheStatus.STOPPED) || (cacheStatus == CacheStatus.READY)) {
				statusView.setText("");
			} else {
				statusView.setText(cacheStatus.getDisplayText(this));
			}
		}
		
	}
	
	
	/**
	 * Handing the playlist to the service comes first, so the TRACK_INDEX in the PLAY intent
	 * refers to this playlist. Local or embedded items play directly. Cacheable items play from
	 * the cache when ready, stream in STREAM mode, or else start a download with autoplay.
	 * Unsupported remote items do nothing.
	 */
	void startPlayback(PlayMode mode) {
		
		// Get the item to be played
		if ((playlist != null) && (playlist.isValidIndex(currentTrack))) {
			
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.preparePlaylist();
				audioService.setAutoResume(true);
			}
			
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				
				if (item.isLocalFile() || item.isEmbedded()) {
					
					// Play directly
					
					// Send intent to audio service
					Intent audioIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
					audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					
					// The seek bar position, in milliseconds, becomes the start point and is also
					// written to the cache so it survives leaving the screen.
					int seekPosition = getSeekPosition();
					audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
					
					if (audioCache != null) {
						audioCache.setPosition(item.getUri(), seekPosition);
					}
					
					showCacheStatus(CacheStatus.PLAYING);
					
					startAudioService(audioIntent);
					
				} else if (!item.isUnsupported() && item.isCacheable()) {
					
					if (audioCache != null) {
						
						if (audioCache.isReady(item.getUri())) {
							
							// Play from cache
							
							// Send intent to audio service
							Intent audioIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
							audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
							
							int seekPosition = getSeekPosition();
							audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
							
							audioCache.setPosition(item.getUri(), seekPosition);
							
							// Shows STREAMING if the service is already streaming this same URI,
							// since playback then continues from the stream.
							if ((audioService != null) && (isCurrentUri(audioService.getCurrentItem().getUri())) && (audioService.isStreaming())) {
								showCacheStatus(CacheStatus.STREAMING);
							} else {
								showCacheStatus(CacheStatus.PLAYING);
							}
							
							startAudioService(audioIntent);
							
						} else if (mode == PlayMode.STREAM) {
							
							// Stream

							// Send intent to audio service
							Intent audioIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
							audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

							int seekPosition = getSeekPosition();
							audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
							
							audioCache.setPosition(item.getUri(), seekPosition);
							
							// Shows PLAYING only if the service is already playing this URI from a
							// local file; otherwise STREAMING.
							if ((audioService != null) && (isCurrentUri(audioService.getCurrentItem().getUri())) && (audioService.isPlayingLocalFile())) {
								showCacheStatus(CacheStatus.PLAYING);
							} else {
								showCacheStatus(CacheStatus.STREAMING);
							}
							
							startAudioService(audioIntent);
							
						} else if (canDownload(item.getUri())) {

							// Download and play

							String uri = item.getUri();
							if ((uri != null) && (uri.length() > 0)) {

								if (StorageChecker.isExternalStorageAvailable()) {

									// Stores the seek position before downloading; the third
									// argument is true here and for Download and Play, matching
									// AUTOPLAY, so playback follows the download.
									audioCache.setPosition(item.getUri(), getSeekPosition());
									boolean downloadStarted = audioCache.download(uri, false, true);
									if (!downloadStarted) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}

								} else {

									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();

								}

							}

						}
						
					} else {
						
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						
					}
					
				}
				
			}
			
		}
		
		
	}
	
	/**
	 * True means audio is playing: the pause button is shown, play is hidden and container clicks
	 * go to playClickListener; false does the opposite.
	 */
	void setPlayPauseVisible(boolean playVisible) {

		// Toggle play/pause button visibility
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}                                    	
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		// Set button click listeners
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playVisible ? playClickListener : skipClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(playVisible ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playVisible ? View.VISIBLE : View.GONE);
		}
		
	}

	
	/**
	 * False while the cache is unbound or the status is QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING; for example, NONE, PAUSED, CANCELLED and ERROR all allow a download.
	 */
	private boolean canDownload(String uri) {

		// Returns true if file has not been downloaded at specified URI
		boolean result = false;

		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(uri);
			if ((status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING)) {
				result = true;
			}
		}

		return result;

	}

	/**
	 * Whatever the name suggests, this only checks that the service holds this playlist, for any
	 * track and whether or not it is playing.
	 */
	private boolean isCurrentTrackPlaying() {
		// Returns true if the audio service is using this playlist
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
	}

	private boolean isQueuedOrDownloading(String uri) {
		// Returns true if file at specified URI is queued or downloading
		boolean result = false;

		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(uri);
			if ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING)) {
				result = true;
			}
		}

		return result;

	}
	
	
	/**
	 * Stricter than isCurrentTrackPlaying: the service's track index must also equal the shown
	 * track.
	 */
	private boolean isCurrentTrackActive() {
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.getTrackIndex() == currentTrack));
	}
	
	final boolean isCurrentUri(String uri) {
		// Returns true if uri specified matches the current track URI
		return ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri())));
	}
	
	/**
	 * Marks the URI PAUSED in the cache before sending PAUSE, and does nothing unless the
	 * service's current track is the shown one.
	 */
	final void pausePlayback() {
		if ((audioService != null) && (playlist != null) && (isCurrentTrackPlaying()) && (isCurrentTrackActive())) {
			
			if (audioCache != null) {
				audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}

			Intent audioIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(audioIntent);
		}
	}
	

	// Show status text
	final void setStatusText(String string) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}
		if (statusView != null) {
			statusView.setText(string);
		}
	}


	/**
	 * Milliseconds from the seek bar, or 0 when there is no seek bar.
	 */
	private int getSeekPosition() {
		int seekPosition = 0;
		if (getSeekBar() != null) {
			seekPosition = seekBar.getProgress();
		}
		return seekPosition;
	}

	
	/**
	 * Leaves the status line untouched while the cache is unbound.
	 */
	final void updateCacheStatus(String audioUri) {
		if (audioCache != null) {
			showCacheStatus(audioCache.getStatus(audioUri));
		}
	}
	
	// Returns URI of the current track
	final String getCurrentUri() {
		
		// Stays "" when there is no playlist or no item at currentTrack; callers test for
		// emptiness before comparing.
		String currentUri = "";
		
		if (playlist != null) {
			AudioItem currentItem = playlist.getItem(currentTrack);
			if (currentItem != null) {
				currentUri = currentItem.getUri();
			}
		}
		
		return currentUri;
		
	}

	/**
	 * Only a positive saved position is applied. Zero resets the seek bar.
	 */
	final void restoreCachedPosition(String audioUri) {

		if (audioCache != null) {

			// Nothing changes while the cache is unbound, so the seek bar keeps whatever it last
			// showed.
			int currentPosition = audioCache.getPosition(audioUri);
			if (currentPosition > 0) {

				if (getSeekBar() != null) {
					seekBar.setProgress(currentPosition);
					setCurrentTime(FormatUtils.formatMillis(currentPosition));
				}

			} else {
				resetSeekBar();
			}

		}

	}
	
	/**
	 * The goto item is shown when the service is bound, a track is shown, the service holds this
	 * playlist and that playlist's current index differs from the shown track. The menu is
	 * invalidated only when visibility flips.
	 */
	final void updateGotoTrackItem() {
		
		// Toggle goto-current-track menu item
		if (gotoTrackItem != null) {
			boolean gotoTrackVisible = gotoTrackItem.isVisible();
			boolean showGotoTrack = ((audioService != null) &&
				(currentTrack != -1) && 
				(isCurrentTrackPlaying()) && 
				(((playlist != null) && (playlist.getCurrentIndex() != currentTrack)) || (playlist == null)));
			if (gotoTrackVisible != showGotoTrack) {
				gotoTrackItem.setVisible(showGotoTrack);
				invalidateOptionsMenu();
			}
		}

	}
	

	private void setTotalTime(String duration) {
		// Show duration
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}                                    	
		if (timeTotalView != null) {
			timeTotalView.setText(duration);
		}
	}
	
	/**
	 * Recomputes the three download items from the cache. Download shows for cacheable, uncached
	 * items that canDownload allows. Cancel shows only while DOWNLOADING, and Delete once the file
	 * is ready. Without a bound cache or a playlist all three are hidden. The menu is invalidated
	 * only if something changed, which keeps per-progress broadcasts cheap.
	 */
	final void updateDownloadMenuItems() {

		boolean invalidate = false;

		if ((audioCache != null) && (playlist != null)) {
			
			String audioUri = getCurrentUri();
			AudioItem currentItem = playlist.getItem(currentTrack);
			// hasAudio is true only for a cacheable item that is not yet ready in the cache, which
			// is the only case where download or cancel makes sense.
			boolean hasAudio = ((currentItem != null) && (currentItem.isCacheable()) && (!audioCache.isReady(audioUri)));

			// Toggle download menu items
			if (downloadItem != null) {
				boolean isDownloadVisible = downloadItem.isVisible();
				boolean canDownload = canDownload(audioUri);
				boolean downloadVisible = (hasAudio && canDownload);
				if (isDownloadVisible != downloadVisible) {
					downloadItem.setVisible(downloadVisible);
					invalidate = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean isCancelVisible = cancelDownloadItem.isVisible();
				boolean cancelVisible = (hasAudio && ((audioCache != null) && (audioCache.getStatus(audioUri) == CacheStatus.DOWNLOADING)));
				if (isCancelVisible != cancelVisible) {
					cancelDownloadItem.setVisible(cancelVisible);
					invalidate = true;
				}
			}

			if (deleteItem != null) {
				boolean isDeleteVisible = deleteItem.isVisible();
				boolean deleteVisible = ((currentItem != null) && (currentItem.isCacheable()) && (audioCache.isReady(audioUri)));
				if (isDeleteVisible != deleteVisible) {
					deleteItem.setVisible(deleteVisible);
					invalidate = true;
				}
			}

		} else {
			
			if ((downloadItem != null) && (downloadItem.isVisible())) {
				downloadItem.setVisible(false);
				invalidate = true;
			}

			if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible())) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}

			if ((deleteItem != null) && (deleteItem.isVisible())) {
				deleteItem.setVisible(false);
				invalidate = true;
			}

		}
		
		if (invalidate) {
			invalidateOptionsMenu();
		}

	}

	
	final void setCurrentTime(String timeText) {
		// Show current time
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}                                    	
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	
	/**
	 * Always looks up the seek bar afresh, then does nothing further while audioService is null.
	 * When the service has this track prepared, max, position and total time come from the
	 * service. Otherwise the position comes from the cache, or 0.
	 */
	final void updateSeekBar() {
		// Synchronize seek bar and play/pause buttons with the audio service
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
			boolean hasTrack = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
			boolean isCurrentTrack = (hasTrack && (audioService.getTrackIndex() == currentTrack));
			boolean isPlaying = (audioService.isPrepared() && isCurrentTrack);
			if (isPlaying) {
				// The max comes from the service in milliseconds, replacing the estimate showTrack
				// set from the item's duration.
				seekBar.setMax(audioService.getDuration());
				int currentPosition = audioService.getCurrentPosition();
				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					setCurrentTime(FormatUtils.formatMillis(currentPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int totalDuration = audioService.getDuration();
				if (totalDuration > 0) {
					setTotalTime(FormatUtils.formatMillis(totalDuration));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					// While playing, the progressUpdater runnable is scheduled to run on the seek
					// bar one second later.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {

				AudioItem audioItem = (playlist != null) ? playlist.getItem(currentTrack) : null;
				if ((audioCache != null) && (audioItem != null)) {
					int currentPosition = audioCache.getPosition(audioItem.getUri());
					if (currentPosition > 0) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(FormatUtils.formatMillis(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}

			}
			// A new listener is attached on every call, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));
			setPlayPauseVisible(audioService.isPlaying() && isCurrentTrack);
		}

	}

	
	final void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}
	

	
	/**
	 * Does nothing until timeCurrentView has been looked up by setCurrentTime, since it is only
	 * assigned there.
	 */
	final void stopProgressTicker() {
		// Stop the ticker and make sure the current time is shown
		if ((progressTicker != null) && (timeCurrentView != null)) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	Runnable progressUpdater = new ProgressUpdateRunnable2(this);
	
	@Override
	public void onBackPressed() {
		ActivityLifecycle.onBackPressed(this);
		finish();
	}

	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Ids 11 to 19 match those added by onCreateContextMenu.
        switch (item.getItemId()) {
	        case 11: { // Download and Play
	        	
	    		if (audioCache != null) {
		        	audioCache.download(getCurrentUri(), false, true);
	    		} else {
	    			// Without a bound cache the download is requested through an intent, with
	    			// AUTOPLAY carrying the same choice as the third download argument.
	    			Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    	downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
			    	downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
			    	startService(downloadIntent);
	    		}

	        	return true;
	        }
	        case 12: { // Download
	        	
	    		if (audioCache != null) {
		        	audioCache.download(getCurrentUri(), false, false);
	    		} else {
	    			Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    	downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
			    	downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
			    	startService(downloadIntent);
	    		}

	        	return true;
	        }
    		
	        case 13: { // Cancel Download
	        	
	    		// Cancel has no intent fallback, so nothing happens while the cache is unbound.
	    		if (audioCache != null) {
	    			audioCache.cancelDownload(getCurrentUri());
	    		}

	        	return true;
	        }
	        	
	        case 16: { // Pause
        		pausePlayback();
	            return true;
	        }
	        case 17: { // Stop
	        	if (isCurrentTrackPlaying()) {
	    			Intent stopIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	    			startService(stopIntent);
		    	}
	        	return true;
	        }

	        case 18: { // Rewind
	        	// isCurrentTrackPlaying is true only when audioService is non-null, which makes
	        	// the seekTo call below valid. The cached position is reset for the playlist's
	        	// current item, while the seek bar is reset only if that item is the shown track.
	        	if (isCurrentTrackPlaying()) {
	        		
	        		audioService.seekTo(0);
	        		
	        		if ((audioCache != null) && (playlist != null)) {
	        			AudioItem currentItem = playlist.getCurrentItem();
		        		if (currentItem != null) {
		        			audioCache.setPosition(currentItem.getUri(), 0);
		        		}
	        		}
	        		
	        		if (getSeekBar() != null) {
	        			if (isCurrentTrackActive()) {
	        				seekBar.setProgress(0);
	        				setCurrentTime("0:00");
	        			}
	        		}
	        		
	        	}
	        	return true;
	        }

	        case 19: { // Delete Download
	        	
	    		if (audioCache != null) {
	    			audioCache.deleteDownload(getCurrentUri());
	    		} else {
		    		Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			    	deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
		        	startService(deleteIntent);
	    		}

	        	return true;
	        }
	        
	        // Stream forces streaming; Play below uses the preferred mode from onStart.
	        case 14: { // Stream
	        	startPlayback(PlayMode.STREAM);
	            return true;
	        }
	        
	        case 15: { // Play
	        	startPlayback(playMode);
	            return true;
	        }
	        
	        default: {
	            return super.onContextItemSelected(item);
	        }
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Everything below looks views up in this layout, so it must be set first.
		setContentView(R.layout.podcast_episode_podcast3919);

		// Set color for status text
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// If parsing throws, the status text keeps the layout's color.
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException ex) {
				// Fall back to default color.
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}                                    	
		if (playButton != null) {
			playButton.setOnClickListener(skipClickListener);
			// Long-pressing the buttons opens the menu built in onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}                                    	
		if (pauseButton != null) {
			pauseButton.setOnClickListener(playClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}                                    	
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// Look up the page index for this activity
		if (themeId == -1) {
			themeId = ActivityHelper.getPageIndex(this, "com.mivorio.dev236075.app245542.Podcast3919");
		}

		
	    ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) { 

			ActivityHelper.setupActionBar(actionBar, true, themeHelper.getResourceId(this, "button_grid"));
			
			if (themeId >= 0) {
				ActivityHelper.setTitle(actionBar, ActivityHelper.getPageName(this, themeId));
		    } else {
				ActivityHelper.setTitle(actionBar, getString(R.string.app_name));
			}
			
        }

		View frostingImage = findViewById(R.id.background_frosting);
		if (frostingImage != null) {
			frostingImage.setBackgroundColor(0x7F333333);
		}

	    // Restore current track if previously set
	    if (savedInstanceState != null) {
	    	
	    	// The index saved in onSaveInstanceState.
	    	currentTrack = savedInstanceState.getInt("Track");
	    	
	    	// Restore state of UI, just the controls which relate
	    	// to fields restored just now.
			if ((playlist != null) && (currentTrack != -1)) {
	    		showTrack(currentTrack);
	    	}
	    	
	    }
			
		// Synchronize UI to show information about item being played.
		if ((playlist != null) && (currentTrack == -1)) {
			
			Intent intent = getIntent();
			if (intent != null) {
				// Fetch intent fields we care about
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast3919_PlaylistManager.getCurrentPlaylist();
				
				// Update the UI
				showTrack(trackIndex);
			}
			
		}

		// Sets the hardware volume keys to control the music stream while this screen is in front.
		ActivityLifecycle.onCreate(this);
		
		//Make the hardware volume buttons adjust this stream's volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	}

	/**
	 * Items are added only when the cache is bound and a playlist is loaded; otherwise the menu
	 * has just a header. For an uncached cacheable item it offers download, cancel, stream, pause
	 * and stop; otherwise play, pause and stop. Rewind and Delete depend on seek position and
	 * cache state.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
	        menu.setHeaderTitle(R.string.audio_context_menu_title);

			if ((audioCache != null) && (playlist != null)) {

				AudioItem currentItem = playlist.getItem(currentTrack);
				boolean hasAudio = ((currentItem != null) && (currentItem.isCacheable()) && (!audioCache.isReady(getCurrentUri())));
				
				if (hasAudio) {
	
					// Show download options if not queued, downloading, downloaded or playing
					if (downloadEnabled && canDownload(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					
					// Show cancel download if queued or downloading
					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					// Show stream option as long as the item is not
					// in any of these states, indicating audio is 
					// currently being provided through streaming or
					// it's already been downloaded:
					//   -	 streaming
					//   -   downloading
					//   -   downloaded
					//   -   playing
					//   -   paused
					boolean canStream = false;
					if (audioCache != null) {
						CacheStatus status = audioCache.getStatus(getCurrentUri());
						// Streaming is offered only when no status shows the audio is already
						// streaming, downloading, downloaded, playing or paused.
						canStream = ((status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING)
							&& (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING)
							&& (status != CacheStatus.PAUSED));
					}
					if (canStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					
					// isCurrentTrackActive is evaluated first and is false when audioService is
					// null, so isPlaying is never called on a null service.
					if (isCurrentTrackActive() && audioService.isPlaying()) {
	
						// Show "pause" whenever audio is playing
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						
					}
					
					
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
	
						// Show "stop" whenever audio is playing or paused
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						
					}
	
				} else {
	
					if (audioService != null) {
						
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
	
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
							
						}
						
						if (isCurrentTrackActive() && audioService.isPlaying()) {
	
							// Show "pause" whenever audio is playing
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
							
						}
						
						
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
	
							// Show "stop" whenever audio is playing or paused
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
							
						}
						
					} else {
						// audioService is null in this branch, so isCurrentTrackActive is false
						// and Play is always offered.
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
					
				}
	
				// Show rewind option
				if ((seekBar != null) && (seekBar.getProgress() > 0)) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
	
				// Show delete download option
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
			// Dialog id 0 is built by DialogFactory; any other id goes to the superclass.
			case 0: {
				result = DialogFactory.createDialog(this);
				break;
			}
			default: {
				result = super.onCreateDialog(id);
				break;
			}
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Cache references to common menu items
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					
					String shareText = "";
					String titleText = getTitle().toString();
					
					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrack);
						if (item != null) {
							String itemTitle = item.getTitle();
							String itemSpeaker = item.getSpeaker();
							String itemAlbum = item.getAlbum();
							String itemPubDate = item.getPubDate();
							
							boolean hasSpeaker = ((itemSpeaker != null) && (itemSpeaker.length() > 0));
							boolean hasAlbumName = ((itemAlbum != null) && (itemAlbum.length() > 0));
							boolean hasPostDate = ((itemPubDate != null) && (itemPubDate.length() > 0));
							
							// Builds "title (speaker, album, date)" from whatever parts exist:
							// title "Ep 5" with speaker "Host" and album "Show" gives "Ep 5 (Host,
							// Show)", album alone gives "Ep 5 (Show)". An unparsable date is left
							// out.
							if ((hasSpeaker) || (hasAlbumName) || (hasPostDate)) {

								// Display title followed by speaker, album, date
								itemTitle = itemTitle + " (";
								if (hasSpeaker) {
									// Speaker
									itemTitle = itemTitle + itemSpeaker;
									if (hasAlbumName) {
										itemTitle = itemTitle + ", " + itemAlbum;
									}
									if (hasPostDate) {
										Date parsedDate = DateParser.parse(itemPubDate);
										if (parsedDate != null) {
											itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasAlbumName) {
									itemTitle = itemTitle + itemAlbum;
									if (hasPostDate) {
										Date parsedDate = DateParser.parse(itemPubDate);
										if (parsedDate != null) {
											itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasPostDate) {
									Date parsedDate = DateParser.parse(itemPubDate);
									if (parsedDate != null) {
										itemTitle = itemTitle + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								itemTitle = itemTitle + ")";
							}
							// Append file link
							shareText = itemTitle + " " + item.getUri();
						}
					} else {
						// There's no playlist. Use the page title as the share text.
						shareText = titleText;
					}
					
					Intent intent = new Intent(Intent.ACTION_SEND);  
					intent.setType("text/plain");  
					// The composed text, title details plus the file URI, is placed into the
					// listening_to string and handed to the share provider.
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
					shareProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

        // Common items are added after the episode items, with the same inflater.
        ActivityHelper.inflateCommonMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycle.onDestroy(this);
		super.onDestroy();
		// The ticker posts to the main thread until stopped, so it is stopped with the screen.
		if (progressTicker != null) {
			progressTicker.stop();
		}
		
		// Release reference to frosting image
		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		// The playlist is replaced only when the manager returns one, and the track only when the
		// intent carries TRACK_INDEX.
		if (intent != null) {
			setIntent(intent);
	
			Playlist currentPlaylist = Podcast3919_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
			
		}
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every recognized item; false only when neither the common handler nor the
		// superclass handles it.
		boolean handled = true;
    	switch (item.getItemId()) {
		    case R.id.stop: { // Menu option was Stop
		    	if (isCurrentTrackPlaying()) {
					Intent stopIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
		    	}
		        break;
		    }

		    case R.id.preferences: { // Menu option was Preferences
		    	Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
		    	startActivity(preferencesIntent);
		    	break;
		    }
		    
		    case R.id.download: { // Download
		    	
	    		if (audioCache != null) {
		        	audioCache.download(getCurrentUri(), false, false);
	    		} else {
	    			Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    	downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
			    	downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
			    	startService(downloadIntent);
	    		}
		    	
		    	break;
		    	
		    }
	        
		    case R.id.cancel_download: { // Cancel Download
		    	
	    		if (audioCache != null) {
	    			audioCache.cancelDownload(getCurrentUri());
	    		}

		    	break;

		    }

		    // Jumps to the playlist's current index; -1 means nothing is current and shows a toast
		    // instead.
		    case R.id.goto_current_track: {
		    	if (playlist != null) {
		    		int index = playlist.getCurrentIndex();
		    		if (index != -1) {
		    			showTrack(index);
		    			break;
		    		} else {

		    			// Display a toast
		    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    			break;

		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
		    	break;
		    }

		    case R.id.rewind: {
		    	// As in the context menu, isCurrentTrackPlaying implies audioService is non-null.
		    	if (isCurrentTrackPlaying()) {
		    		
		    		audioService.seekTo(0);
		    		
	        		if ((audioCache != null) && (playlist != null)) {
	        			AudioItem currentItem = playlist.getCurrentItem();
		        		if (currentItem != null) {
		        			audioCache.setPosition(currentItem.getUri(), 0);
		        		}
	        		}

	        		if (getSeekBar() != null) {
	        			if (isCurrentTrackActive()) {
	        				seekBar.setProgress(0);
	        				setCurrentTime("0:00");
	        			}
	        		}
	        		
		    	}
		    	break;
		    }
		    
		    case R.id.delete: {
		    	
	    		if (audioCache != null) {
	    			audioCache.deleteDownload(getCurrentUri());
	    		} else {
		    		Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			    	deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
		        	startService(deleteIntent);
	    		}

		        break;
		        
		    }
		    
		    default: {
		    	if (!ActivityHelper.handleCommonMenuItem(this, item)) {
			    	// If we got here, the user's action was not recognized.
			        // Invoke the superclass to handle it.
			        if (!super.onOptionsItemSelected(item)) {
						handled = false;
					}
		    	}
		        break;
		    }
		    
	    }
    	
    	return handled;
    	
   }
	
	@Override
	protected void onPause() {
		ActivityLifecycle.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Recomputes visibility each time the menu is prepared. Unlike updateDownloadMenuItems, it
	 * also honours downloadEnabled, and it shows Cancel for QUEUED as well as DOWNLOADING.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
		// Toggle state of menu items 
		
		// Goto current track menu item
		if (gotoTrackItem != null) {
			
			if ((playlist != null) && (audioService != null)) {
				boolean hasTrack = (playlist.isSamePlaylist(audioService.getPlaylist()));
				int currentIndex = playlist.getCurrentIndex();
				// Visible only when the service holds this playlist and its current index is set
				// and differs: current 3 while showing 1 shows it; -1 or 1 hides it.
				gotoTrackItem.setVisible(hasTrack && ((currentIndex != -1) && (currentIndex != currentTrack)));
			} else {
				gotoTrackItem.setVisible(false);
			}
			
		}
		
		// Download menu items
		if (downloadEnabled && (audioCache != null) && (playlist != null)) {
			
			String audioUri = getCurrentUri();
			
			AudioItem currentItem = playlist.getItem(currentTrack);
			boolean hasAudio = ((currentItem != null) && (currentItem.isCacheable()) && (!audioCache.isReady(audioUri)));
			
			// Toggle download menu items
			if (downloadItem != null) {
				downloadItem.setVisible(hasAudio && canDownload(audioUri));
			}
			
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(hasAudio && isQueuedOrDownloading(audioUri));
			}
			
			if (deleteItem != null) {
				deleteItem.setVisible((currentItem != null) && (currentItem.isCacheable()) && (audioCache.isReady(audioUri)));
			}
			
		} else {
			
			// Hide download menu items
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
		ActivityLifecycle.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Written on every save so onCreate can restore the shown track.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("Track", currentTrack);
	}

	/**
	 * Loads the playlist and shows the retained or requested track, then reads the play mode and
	 * binds both services. The request flags stop a second bind while a connection is pending.
	 * Receivers are registered only if not already registered, and the seek bar is synced last.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycle.onStart(this);
		
		// Load the current playlist if it isn't loaded yet.
		if (playlist == null) {
			this.playlist = Podcast3919_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast3919_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// Update UI to show the current track
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				
				// Don't select a current track index, but show information
				// about the intended track.

				Intent intent = getIntent();
				if (intent != null) {
					// Fetch intent fields we care about
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						// Update the UI
						showTrack(trackIndex);
					}
				}
				
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// Connect to service
		if ((!audioServiceBound) && (!audioServiceBindRequested)) {
			audioServiceBindRequested = true;
			Intent audioIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
			// Player type 2 is the type the state receiver checks for, so the service's broadcasts
			// are recognized as belonging to this screen.
			audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if ((!audioCacheBound) && (!audioCacheBindRequested)) {
			audioCacheBindRequested = true;
			Intent audioCacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(audioCacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register broadcast receivers
		if (audioServiceReceiver == null) {
            
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Podcast3919_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, filter);
            }
            
        }

		if (fileDownloaderReceiver == null) {
			
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			fileDownloaderReceiver = new Podcast3919_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
            	registerReceiver(fileDownloaderReceiver, filter);
            }

		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast3919_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
            	registerReceiver(audioCacheReceiver, filter);
            }
		}

		// Has no effect while audioService is null, as it is after onStop until the connection is
		// made again.
		updateSeekBar();

	}

	/**
	 * Saves the cache to the file name the cache receiver checks for LOADED, directly or via an
	 * intent if unbound. It then unbinds both services and clears their flags so the next onStart
	 * binds again. Receivers are unregistered and nulled so onStart re-registers them, and
	 * statusView and seekBar are dropped for a fresh lookup.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (audioCache != null) {
			audioCache.saveCache("Podcast3919_cache.dat");
		} else {
			Intent saveCacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveCacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3919_cache.dat");
			startService(saveCacheIntent);
		}
		
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBindRequested = false;
			audioService = null;
		}

		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBindRequested = false;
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

		statusView = null;
		seekBar = null;
		
		ActivityLifecycle.onStop(this);

	}

}
