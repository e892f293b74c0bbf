/*
 * Shows one podcast episode from the current playlist and drives its playback and offline caching.
 * In onStart the activity binds to AudioService and AudioCacheService and registers three
 * broadcast receivers that call back into its package-visible fields and methods. onStop undoes
 * all of this after asking the cache to save itself. loadTrack fills the text views, seek bar and
 * status line for a track index. playTrack chooses between playing a local or cached file,
 * streaming, or starting a download. The options menu, the context menu and the receivers all
 * derive menu visibility from the cache state of the current track's URL.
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

public class Podcast3929_Episode extends SherlockActivity
{
    /**
     * Read by onPrepareOptionsMenu and the context menu before download entries are offered;
     * nothing in this class changes it.
     */
    private static boolean downloadEnabled = true;

    private static ThemeHelper themeHelper = new ThemeHelper();

	// Position in attached Playlist
	int currentTrack = -1;

	/**
	 * Filled from Podcast3929_PlaylistManager.getCurrentPlaylist() in onStart or onNewIntent;
	 * nearly every method checks it for null.
	 */
	Playlist playlist;

	private TextView statusText;

	/**
	 * Package-visible so the receivers can look it up lazily and show or hide it.
	 */
	ProgressBar downloadProgress;

	TextView currentTimeView;

	private TextView totalTimeView;

	private View buttonsView;

    private MenuItem gotoTrackItem;

    private ImageView artworkView;
    private MenuItem downloadItem;

    private MenuItem cancelDownloadItem;

    private MenuItem deleteItem;

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * Set to null in onStop, and checked for null at each use. Several menu actions fall back to
     * sending an intent to AudioCacheService when it is null.
     */
    AudioCacheService audioCacheService;

	boolean audioCacheBound;

	/**
	 * Stops onStart from calling bindService again while a cache bind is pending; cleared together
	 * with audioCacheBound in onStop.
	 */
	private boolean audioCacheBinding;

    private ServiceConnection audioCacheConnection = new EpisodeCacheConnection22(this);

	private Podcast3929_Episode$AudioCacheServiceReceiver audioCacheReceiver;

    private ProgressTicker2 progressTicker = new ProgressTicker2(new EpisodeBlinkTask22(this));

	private Podcast3929_Episode$FileDownloaderReceiver fileDownloaderReceiver;

    private boolean shareMenuEnabled = false;

    /**
     * The two listeners are swapped on the buttons area by updatePlayPauseButtons. onCreate gives
     * the play button cacheClickListener and the pause button playClickListener.
     */
    private EpisodeCacheClickListener cacheClickListener = new EpisodeCacheClickListener(this, (byte) 0);

    private EpisodePlayClickListener3 playClickListener = new EpisodePlayClickListener3(this, (byte) 0);
	
	boolean blinkVisible;
	
	AudioService audioService;

	boolean audioServiceBound;

	/**
	 * Set before each bindService call to the audio service, in onStart and startAudioService, and
	 * cleared in onStop.
	 */
	private boolean audioServiceBinding;

    private ServiceConnection audioServiceConnection = new EpisodeServiceConnection2(this);

	private Podcast3929_Episode$AudioServiceReceiver audioServiceReceiver;

	/**
	 * -1 means not yet resolved. onCreate looks it up once, and a value of 0 or more puts the
	 * theme name in the action bar title.
	 */
	int themeId = -1;
	
	SeekBar seekBar;

    /**
     * Overwritten in onStart by the preference default; only the plain play context item uses it.
     */
    PlayMode playMode = PlayMode.STREAM;

    /**
     * Created with the activity, so runnables posted to it run on the UI thread.
     */
    final Handler uiHandler = new Handler();

    /**
     * Posted on the seek bar 1000 ms after refreshPlaybackUi finds the service playing this track.
     */
    Runnable progressUpdater = new EpisodeProgressUpdater22(this);
	
	// Retrieve and cache the SeekBar widget
	final SeekBar getSeekBar() {
		// Returns null when the layout has no seek bar. onStop clears the field, so the next use
		// after a restart looks it up again.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	/**
	 * Falls back to playingStatus when the cache is unbound or reports NONE. For example, NONE
	 * with STOPPED yields STOPPED, while a stored DOWNLOADED is returned as is.
	 */
	final CacheStatus resolveCacheState(String fromUri, CacheStatus playingStatus) {
		CacheStatus updateState = audioCacheService != null ? audioCacheService.getState(fromUri) : CacheStatus.NONE;
		if (updateState == CacheStatus.NONE) {
			updateState = playingStatus;
		}
		
		return updateState;
	}
	
	// Load the given track into the UI
	void loadTrack(int trackIndex)
	{
		// Without a playlist, or with no item at the index, nothing changes and currentTrack keeps
		// its old value.
		if (playlist == null) return;

		AudioItem item = playlist.getItem(trackIndex);
		if (item == null)
			return;
		
		// Set before the views are filled because getCurrentUrl, resolveCacheState and both menu
		// updates below read it.
		currentTrack = trackIndex;
		
		String trackTitle = item.getTitle();
		String trackDescription = item.getDescription();
		String trackDate = "";

		// Format the track date, relative to now when it can be parsed
		if (item.getDate() != null && item.getDate().length() > 0) {
			// A parsed date becomes abbreviated text relative to now, to minute resolution; a date
			// string that does not parse is shown unchanged.
			Date date = DateParser.parseDate(item.getDate());
			Date now = new Date();
			
			if (date != null) {
				trackDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
				
			}
			else {
				trackDate = item.getDate();
			}
			
		}

		// If the track has title text, set the TextView Text
		TextView tv = (TextView)findViewById(R.id.title_text);
		if (tv != null) {
			tv.setText(trackTitle);
		}

        // Set the track text
        tv = (TextView)findViewById(R.id.track_text);

        if (currentTrack != -1 && playlist != null)
        {
            // The position is shown one-based: currentTrack 0 in a playlist of 12 passes 1 and 12
            // to x_of_y.
            final String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.getCount());

            if (tv != null) {
                tv.setText(trackText);
                tv.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
		
		// If the track has a date, set the textview and make sure it's visible
		tv = (TextView)findViewById(R.id.date_text);
		if (trackDate != null && trackDate.length() > 0) {
			if (tv != null) {
				tv.setText(trackDate);
				tv.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (tv != null) {
				tv.setVisibility(View.GONE);
			}
		}
		
		// If the track has a description, set the textview, otherwise, show a no description text
		tv = (TextView)findViewById(R.id.description_text);
		if (tv != null) {
			if (trackDescription != null) {
				tv.setText(trackDescription);
			}
			else {
				tv.setText(getString(R.string.no_description));
			}
		}
		
		// Show the artist section only when there is artist text
        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View noArtistLine = findViewById(R.id.artist_line);
        TextView artistView = (TextView)findViewById(R.id.artist_text);
        String trackAuthor = item.getAuthor();
        // getAuthor is dereferenced directly, so it must not return null. An empty author hides
        // the heading, the line and the text.
        if (trackAuthor.length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (noArtistLine != null) {
                noArtistLine.setVisibility(View.VISIBLE);
            }
            if (artistView != null) {
                artistView.setText(trackAuthor);
                artistView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
            }
            if (noArtistLine != null) {
                noArtistLine.setVisibility(View.GONE);
            }
            if (artistView != null) {
                artistView.setVisibility(View.GONE);
            }
        }

		// The cache status is shown first; the player-state block below may replace it.
		refreshCacheStatus(item.getUrl());

		// The item duration is multiplied by 1000 for the seek bar range, e.g. 1800 gives max
		// 1800000. A duration of 0 leaves the previous total text and max in place.
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatDuration(item.getDuration()));
			if (getSeekBar() != null) {
				seekBar.setMax(item.getDuration() * 1000);
			}
		}

		// Refresh the seek position
		refreshSeekPosition(item.getUrl());

		updateGotoMenuItem();
		updateDownloadMenu();
		
		// With a bound service, the buttons, ticker and status follow its state the same way the
		// service receiver's STATE_CHANGED branch does.
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
            PlayerState playerState = audioService.getState();

			if (playerState == PlayerState.Playing) {
				refreshPlaybackUi();
				startProgressTicker();
				
				CacheStatus updateState = resolveCacheState(getCurrentUrl(), CacheStatus.PLAYING);
				showCacheStatus(updateState);
			}
			else if (playerState == PlayerState.Paused) {
				pauseProgressTicker();
				showCacheStatus(CacheStatus.PAUSED);
			}
			else if (playerState == PlayerState.Stopped) {
				resetSeekBar();
				startProgressTicker();
				CacheStatus updateState = resolveCacheState(getCurrentUrl(), CacheStatus.STOPPED);
				showCacheStatus(updateState);
			}
			else if (playerState == PlayerState.Preparing) {
				startProgressTicker();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(currentTrack);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (audioCacheService == null || !audioCacheService.isReady(audioItem.getUrl())) {
							showStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}

        String playlistLabel = "Podcast (" + UiHelper.getThemeName(this, themeId) + ")";
	}
	
	/**
	 * Needs a playlist and a valid currentTrack. Local and asset files play directly. A
	 * downloadable, playable item plays from the cache when ready, streams when targetPlayMode is
	 * STREAM, or starts a download when its cache state allows. Every play path stores the seek
	 * bar position in the cache and sends it as SEEK_TO.
	 */
	void playTrack(PlayMode targetPlayMode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
            if (audioService != null) {
				// The bound service receives this playlist before the PLAY intent carries
				// currentTrack as its index.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setActive(true);
            }
	        Intent intentPlay;
			AudioItem item = playlist.getItem(currentTrack);
			
			if (item != null) {
				if (item.isLocalFile() || item.isAssetFile()) {
					intentPlay = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(),
							AudioService.class);

					intentPlay.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
					intentPlay.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					
			    	int seekPos = getSeekPosition();
					intentPlay.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
					if (audioCacheService != null) {
						audioCacheService.putInt(item.getUrl(), seekPos);
					}
					
					showCacheStatus(CacheStatus.PLAYING);
					
					startAudioService(intentPlay);
				}
				else if (!item.isUnplayable() && item.isDownloadable()) {
					if (audioCacheService != null) {
						if (audioCacheService.isReady(item.getUrl())) {
							intentPlay = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(),
									AudioService.class);

							intentPlay.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
							intentPlay.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
							
					    	int seekPos = getSeekPosition();
							intentPlay.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
							audioCacheService.putInt(item.getUrl(), seekPos);
							
							// STREAMING is shown only when the service is already on this URL and
							// streaming it; otherwise PLAYING.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
								showCacheStatus(CacheStatus.STREAMING);
							}
							else {
								showCacheStatus(CacheStatus.PLAYING);
							}
							
							startAudioService(intentPlay);
						}
						else {
							if (targetPlayMode == PlayMode.STREAM) {
								intentPlay = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(),
										AudioService.class);

								intentPlay.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
								intentPlay.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
								
						    	int seekPos = getSeekPosition();
								intentPlay.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
								audioCacheService.putInt(item.getUrl(), seekPos);
								
								// The reverse test: if the current track is already playing
								// locally, PLAYING is shown; anything else shows STREAMING.
								if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isPlayingLocal()) {
									showCacheStatus(CacheStatus.PLAYING);
								}
								else {
									showCacheStatus(CacheStatus.STREAMING);
								}
								
								startAudioService(intentPlay);
							}
							else {
								// canStartDownload refuses items that are queued, downloading,
								// downloaded or playing, so a repeated tap starts no second
								// download.
								if (canStartDownload(item.getUrl())) {
									String fromUri = item.getUrl();
									if (fromUri != null && fromUri.length() > 0 ) {
										if (StorageChecker.isAvailable()) {
									    	int seekPos = getSeekPosition();
											audioCacheService.putInt(item.getUrl(), seekPos);
											// The seek position is stored before the download
											// starts. A false return from download only produces a
											// toast.
											boolean started = audioCacheService.download(fromUri, false, true);
											if (!started) {
												Toast.makeText(Podcast3929_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										}
										else {
											Toast.makeText(Podcast3929_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					}
					else {
						// Non-local items need the cache service, so an unbound cache leads to an
						// error toast and nothing else.
						Toast.makeText(Podcast3929_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}			
		}
	}
	
	/**
	 * true shows pause, hides play and routes taps on the buttons area to playClickListener; false
	 * does the reverse with cacheClickListener. Each view is looked up lazily, and a missing one
	 * is skipped.
	 */
	void updatePlayPauseButtons(boolean playVisible) {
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
			buttonsView.setOnClickListener(playVisible ? playClickListener : cacheClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(playVisible ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Allowed for any cache state except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, NONE
	 * included. Always false without a cache service.
	 */
	private boolean canStartDownload(String fromUri) {
		boolean startDownload = false;

		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getState(fromUri);
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
				startDownload = true;
			}
		}
		
		return startDownload;
	}
	
	/**
	 * startService runs before the bind so the service keeps running after unbinding in onStop.
	 * When already bound, the playback UI is refreshed at once instead of binding.
	 */
	void startAudioService(Intent intent) {
		startService(intent);

		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			refreshPlaybackUi();
		}
	}

	/**
	 * Compares the service's playlist with this one through isSamePlaylist; false when either side
	 * is missing.
	 */
	boolean isServicePlayingPlaylist() {
		boolean inPlaylist = false;
		
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			inPlaylist = playlist.isSamePlaylist(servicePlaylist);
		}
		
		return inPlaylist;
	}
	
	/**
	 * Skips ids already in the menu, so an entry is never listed twice.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int textId) {
		Object menuItem = menu.findItem(id);
		if (menuItem == null) {
			menu.add(0, id, 0, textId);
		}
	}
	
	/**
	 * Counts QUEUED as well as DOWNLOADING, while updateDownloadMenu's cancel check accepts
	 * DOWNLOADING alone.
	 */
	private boolean isDownloading(String fromUri) {
		boolean downloading = false;
		
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getState(fromUri);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				downloading = true;
			}
		}
		
		return downloading;
	}
	
	/**
	 * Needs the same playlist and a service track index equal to currentTrack; whether the service
	 * is actually playing is not checked.
	 */
	boolean isPlayingCurrentTrack() {
		boolean currentTrackIsPlaying = false;
		
		if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
				currentTrackIsPlaying = true;
			}
		}
		
		return currentTrackIsPlaying;
	}

	/**
	 * Null or empty URLs never match; any other URL is compared with getCurrentUrl.
	 */
	final boolean isCurrentTrack(String fromUrl) {
		boolean currentTrack = false;
		
		if (fromUrl != null && fromUrl.length() > 0) {
			String currentUrl = getCurrentUrl();
			
			currentTrack = fromUrl.equals(currentUrl);
		}
		
		return currentTrack;
	}
	
	/**
	 * Pauses only when the service is on this episode's track. The cache state is set to PAUSED
	 * before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean currentTrackIsPlaying = isPlayingCurrentTrack();					

			if (currentTrackIsPlaying) {
				if (audioCacheService != null) {
					audioCacheService.setState(getCurrentUrl(), CacheStatus.PAUSED);
				}
				startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
			}
		}
	}

	final void showStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	/**
	 * STOPPED and READY clear the status line; every other status shows its label.
	 */
	void showCacheStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
	        if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
	        	statusText.setText(status.getLabel(this));
	        }
	        else {
	        	statusText.setText("");
	        }
		}
    }

	/**
	 * 0 when the layout has no seek bar.
	 */
	private int getSeekPosition() {
	    int seekPos = 0;
	    SeekBar seekBar = getSeekBar();
	    if (seekBar != null) {
	    	seekPos = seekBar.getProgress();
	    }
	    
		return seekPos;
	}
	
	final void refreshCacheStatus(String fromUri) {
		if (audioCacheService != null) {
			CacheStatus state = audioCacheService.getState(fromUri);
			showCacheStatus(state);
		}
	}
	
	/**
	 * Returns an empty string when there is no playlist or no item at currentTrack. Callers that
	 * match broadcast URIs require a non-empty URI first, so such URIs never match this empty
	 * value.
	 */
	final String getCurrentUrl() {
		String fromUri = "";
		
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		if (item != null) {
			fromUri = item.getUrl();
		}
		
		return fromUri;
	}
	
	/**
	 * Only positive saved positions are applied. Zero or a missing value resets the bar and time
	 * text.
	 */
	final void refreshSeekPosition(String fromUri) {
		// Does nothing while the cache service is unbound.
		if (audioCacheService != null) {
			int seekPos = audioCacheService.getInt(fromUri);
			
			if (seekPos > 0 && getSeekBar() != null) {
				seekBar.setProgress(seekPos);
				setCurrentTime(TimeFormatter.formatTime(seekPos));
			}
			else {
				resetSeekBar();
			}
		}
	}
	
	// Update the Goto Menu Item
	final void updateGotoMenuItem() {
		boolean previousState = false;
		
		if (gotoTrackItem != null) {
			previousState = gotoTrackItem.isVisible();
			
			// Visible only when a bound service plays this playlist, a track is loaded, and the
			// playlist's current index differs from currentTrack, e.g. index 4 while viewing 2.
			boolean newState = audioService != null && currentTrack != -1 && isServicePlayingPlaylist() && (playlist != null && playlist.getCurrentIndex() != currentTrack);
	
			// Update the menu item
			if (previousState != newState) {
				gotoTrackItem.setVisible(newState);
				// The menu is invalidated only on an actual change, which keeps repeated calls
				// from rebuilding it.
				invalidateOptionsMenu();
			}
		}
	}
	
	final void updateDownloadMenu() {
		boolean changed = false;

		// Without the cache or the playlist, all three cache items are hidden.
		if (audioCacheService == null || playlist == null) {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		}
		else {
			String fromUri = getCurrentUrl();
			
			boolean newState = false;
			
			AudioItem item = playlist.getItem(currentTrack);
			// Download and cancel are possible only for downloadable items not yet ready; delete
			// is possible only for ready ones. Download and delete are therefore never visible
			// together.
			boolean isVisible = item != null && item.isDownloadable() && !audioCacheService.isReady(fromUri);

			if (downloadItem != null) {
				boolean previousState = downloadItem.isVisible();
				
				newState = isVisible && canStartDownload(fromUri);
				if (previousState != newState) {
					downloadItem.setVisible(newState);
					changed = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean previousState = cancelDownloadItem.isVisible();
				
				// Only DOWNLOADING shows cancel, so a QUEUED item shows neither download nor
				// cancel through this method.
				newState = isVisible && audioCacheService != null && audioCacheService.getState(fromUri) == CacheStatus.DOWNLOADING;
				if (previousState != newState) {
					cancelDownloadItem.setVisible(newState);
					changed = true;
				}
			}

			if (deleteItem != null) {
				boolean previousState = deleteItem.isVisible();
				
				newState = item != null && item.isDownloadable() && audioCacheService.isReady(getCurrentUrl());
				if (previousState != newState) {
					deleteItem.setVisible(newState);
					changed = true;
				}
			}
		}
		
		if (changed) {
			invalidateOptionsMenu();
		}
	}
	
	final void setCurrentTime(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	private void setTotalTime(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}
	
	/**
	 * Puts the bar at 0 and the time text at "0:00".
	 */
	final void resetSeekBar() {
		if (getSeekBar() != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}
	
	/**
	 * Always looks the seek bar up again, replacing the cached field.
	 */
	final void refreshPlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean currentTrackIsServiceTrack = false;

			if (playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
					currentTrackIsServiceTrack = true;
				}
			}
			
			// Live values are used only when the service is prepared and on this track. Otherwise
			// the position saved in the cache under the item's URL is shown.
			if (audioService.isPrepared() && currentTrackIsServiceTrack) {					    				
				seekBar.setMax(audioService.getDuration());
				
				int currentTrackPos = audioService.getPosition();
				if (currentTrackPos > 0) {
					seekBar.setProgress(currentTrackPos);
					setCurrentTime(TimeFormatter.formatTime(currentTrackPos));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatTime(duration));
				}
				else {
					setTotalTime("0:00");
				}
				
				if (audioService.isPlaying()) {
					// progressUpdater is posted once, 1000 ms later, and only while the service is
					// playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else {					    			
				AudioItem item = null;

				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}

				if (audioCacheService != null && item != null) {
					int currentTrackPos = audioCacheService.getInt(item.getUrl());
					if (currentTrackPos > 0) {
						seekBar.setProgress(currentTrackPos);
						setCurrentTime(TimeFormatter.formatTime(currentTrackPos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else {
					// Without cache or item the bar goes to 0 and the time text keeps its previous
					// value.
					seekBar.setProgress(0);
				}
			}
			
			// A new listener is attached on every refresh.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener3(this));
			
			// Pause shows only when the service is playing this very track.
			updatePlayPauseButtons(audioService.isPlaying() && currentTrackIsServiceTrack);
		}
	}
	
	final void pauseProgressTicker() {
		if (progressTicker != null) {
			progressTicker.stop();
		}
	}
	
	/**
	 * Starts only after setCurrentTime has looked up currentTimeView; before that the call does
	 * nothing.
	 */
	final void startProgressTicker() {
		if (progressTicker != null) {
			if (currentTimeView != null) {
				progressTicker.start();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Update the visibility of the goto and download items in options menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Goto is shown when the service plays this playlist and the playlist's current index is
		// set and differs from the viewed track, e.g. index 3 while viewing 5.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean serviceTrackIsOnPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int serviceTrackIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(serviceTrackIsOnPlaylist && serviceTrackIndex != -1 && serviceTrackIndex != currentTrack);
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}			
		
		// Rebuilt from the cache each time the menu is prepared. Unlike updateDownloadMenu, cancel
		// here also covers QUEUED, and downloadEnabled is checked.
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String fromUri = getCurrentUrl();
			
			AudioItem item = playlist.getItem(currentTrack);
			boolean isVisible = item != null && item.isDownloadable() && !audioCacheService.isReady(fromUri);
			if (downloadItem != null) {
				downloadItem.setVisible(isVisible && canStartDownload(fromUri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isVisible && isDownloading(fromUri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isReady(getCurrentUrl()));
			}
		}
		else {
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

	/**
	 * Sets up the layout, button listeners, context-menu registration and action bar, and restores
	 * currentTrack from the saved state. onStart then loads the playlist and reloads that track.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast3929);

        TextView statusText = (TextView)findViewById(R.id.status_text);

        if (statusText != null)
        {
            try
            {
                // If parsing throws IllegalArgumentException, the status text keeps its default
                // color.
                int color = ColorParser.parseColor("#bebebe");
                statusText.setTextColor(color);
            }
            catch (IllegalArgumentException e)
            {

            }
        }
		
		// Obtain handles to UI objects
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			// Long presses on the play, pause and buttons views open the menu built in
			// onCreateContextMenu.
			playButton.setOnClickListener(cacheClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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

		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this, "com.mivorio.dev236075.app245542.Podcast3929");
		}
		
		// Initialize the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setActionBarDisplay(actionBar, true, themeHelper.getThemeValue(this, "button_grid"));
			
			if (themeId >= 0) {
				UiHelper.setActionBarTitle(actionBar, UiHelper.getThemeName(this, themeId));
			}
			else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}
		
		if (savedInstanceState != null) {
			// Read the vars from the saved instance
			currentTrack = savedInstanceState.getInt("Track");

			if (playlist != null && currentTrack != -1) {
				loadTrack(currentTrack);
			}
		}
		
		if (playlist != null && currentTrack == -1) {
	        // Get the intent that start this activity
	        Intent intent = getIntent();
	        
	        // Get the track index from the intent
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast3929_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}
		
        AdManager.showAd(this);
        
        // Hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Entries depend on the current track's cache and service state. Download entries appear only
	 * for downloadable items not yet ready. Play, pause and stop follow isPlayingCurrentTrack.
	 * Rewind appears when the seek bar is past 0, and delete when the file is ready. Nothing is
	 * added unless both cache service and playlist exist; ids 11 to 19 are handled in
	 * onContextItemSelected.
	 */
	@Override
	// Handle context menu creation (long clicks)
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
		
        if (menu != null)
        {
			menu.setHeaderTitle(R.string.audio_context_menu_title);	
			
			if (audioCacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);

				boolean isVisible = item != null && item.isDownloadable() && !audioCacheService.isReady(getCurrentUrl());
				if (isVisible) {

					if (downloadEnabled && canStartDownload(getCurrentUrl())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isDownloading(getCurrentUrl())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					if (canStartStream(getCurrentUrl())) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else if (audioService != null) {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				
				// Reads the seekBar field, which stays null after onStop until the next lookup.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if (audioCacheService.isReady(getCurrentUrl())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
        }			
	}

    /**
     * Streaming is offered unless the cache reports STREAMING, DOWNLOADING, DOWNLOADED, PLAYING or
     * PAUSED; QUEUED and NONE still allow it.
     */
    private boolean canStartStream(String fromUri) {
        boolean startStream = false;

        if (audioCacheService != null) {
            CacheStatus status = audioCacheService.getState(fromUri);
            if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
                    && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED) {
                startStream = true;
            }
        }

        return startStream;
    }

	@Override
	// Handle context menu selection
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		Intent intent;

		switch (item.getItemId())
		{
		// The third download argument matches the AUTOPLAY extra sent when the cache is unbound:
		// true for 11, false for 12.
		case 11:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, true);
			}
			else {
				intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
				startService(intent);
			}
			break;
		case 12:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, false);
			}
			else {
				intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case 13:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		case 14:
			playTrack(PlayMode.STREAM);
			break;
		case 15:
			// Plain play uses the preference-based playMode, while item 14 always streams.
			playTrack(playMode);
			break;
		case 16:
			if (isPlayingCurrentTrack()) {
				pausePlayback();
			}
			break;
		case 17:
			if (isServicePlayingPlaylist()) {
				startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(),
						AudioService.class));
			}
			break;
		// Rewind seeks the service to 0 and stores 0 for the playlist's current item, which need
		// not be the viewed track. The seek bar is reset only when the viewed track is the one
		// playing.
		case 18:
			if (isServicePlayingPlaylist()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem firstItem = playlist.getCurrentItem();
					if (firstItem != null) {
						audioCacheService.putInt(firstItem.getUrl(), 0);
					}
				}

				if (getSeekBar() != null && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		// With the cache unbound, deletion goes through a DELETE intent carrying the current URL.
		case 19:
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentUrl());
			}
			else {
				intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}

		return handled;
	}

    // Create dialogs
    @Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch(id) {
		case 0:
			// Create an instance of the ABOUT dialog
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			// pass on to the parent method
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	// Handle the creation of the options menu
	public boolean onCreateOptionsMenu(Menu menu)
	{	
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
        // The items are kept so updateGotoMenuItem and updateDownloadMenu can toggle them later
        // without a full rebuild.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // shareMenuEnabled starts false and nothing in this class sets it, so the share item is
        // removed.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sap = (ShareActionProvider)shareItem.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");

                    String shareText = "";
                    String activityTitle = getTitle().toString();

                    if (playlist != null) {
                        AudioItem item = playlist.getItem(currentTrack);

                        if (item != null) {
                            shareText = item.getTitle();

                            String author = item.getAuthor();
                            String source = item.getUri();
                            String date = item.getDate();
                            boolean hasAuthor = author != null && author.length() > 0;
                            boolean hasSource = source != null && source.length() > 0;
                            boolean hasDate = date != null && date.length() > 0;

                            // Builds "title (author, source, date) url" and drops missing parts.
                            // For example, a title with only author and source gives "title
                            // (author, source) url". A date is added only when DateParser can
                            // parse it.
                            if (hasAuthor || hasSource || hasDate) {
                                shareText += " (";

                                if (hasAuthor) {
                                    shareText += author;
                                    if (hasSource) {
                                        shareText += ", " + source;
                                    }

                                    if (hasDate) {
                                        Date d = DateParser.parseDate(date);
                                        if (d != null) {
                                            shareText += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                                else if (hasSource) {
                                    shareText += source;
                                    if (hasDate) {
                                        Date d = DateParser.parseDate(date);
                                        if (d != null) {
                                            shareText += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                                else if (hasDate) {
                                    Date d = DateParser.parseDate(date);
                                    if (d != null) {
                                        shareText += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                shareText += ")";
                            }

                            shareText += " " + item.getUrl();
                        }
                    }
                    else {
                        shareText = activityTitle;
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));

                    sap.setShareIntent(intent);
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
	 * Stops the ticker and releases the artwork drawables after AdManager is told and the
	 * superclass is torn down.
	 */
	@Override
	// Clear the artwork view when the activity is destroyed
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		
		super.onDestroy();

		pauseProgressTicker();
		
		if (artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}
	}
	
	/**
	 * Reuses the running activity. It takes the manager's current playlist when there is one and
	 * loads TRACK_INDEX when present; -1 keeps the shown track.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			
			Playlist previousPlaylist = Podcast3929_PlaylistManager.getCurrentPlaylist();
			if (previousPlaylist != null) {
				playlist = previousPlaylist;
			}
			
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}
	
	@Override
	// Handle option menu selection
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		
		switch (item.getItemId())
		{
		case R.id.stop:
			if (isServicePlayingPlaylist()) {
				Intent intentStop = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(),
						AudioService.class);
				startService(intentStop);
			}
			break;
		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false, false);
			}
			else {
				intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				int serviceTrackIndex = playlist.getCurrentIndex();
				if (serviceTrackIndex != -1) {
					loadTrack(serviceTrackIndex);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			// Same as context item 18: the service seeks to 0, 0 is stored for the playlist's
			// current item, and the bar is reset only for the playing track.
			if (isServicePlayingPlaylist()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem firstItem = playlist.getCurrentItem();
					if (firstItem != null) {
						audioCacheService.putInt(firstItem.getUrl(), 0);
					}
				}

				if (getSeekBar() != null && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentUrl());
			}
			else {
				intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			break;
		default:
			// Items not handled here go to UiHelper first and reach the superclass only if
			// UiHelper declines them.
			if (!UiHelper.handleCommonItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}
	
	@Override
    // This section is called before a dialog is opened
    protected void onPrepareDialog(int id, Dialog dialog)
    {		
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState. This bundle will be passed to onCreate if the process is killed
		// and restarted.
		savedInstanceState.putInt("Track", currentTrack);
	}
	
	/**
	 * Loads the playlist and track, binds both services and registers the three receivers. onStop
	 * undoes each step, so the two methods must stay in step.
	 */
	@Override
	protected void onStart() {
	    super.onStart();
        
		AdManager.onActivityStarted(this);
		
		if (playlist == null) {
			// Load the current playlist
			playlist = Podcast3929_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast3929_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A track already held, for example one restored in onCreate, takes precedence over
			// the intent's TRACK_INDEX.
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			}
			else {
		        // Get the intent that start this activity
		        Intent loadIntent = getIntent();
		        
		        // Get the track index from the intent
				if (loadIntent != null) {
					int trackIndex = loadIntent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}

        playMode = PodcastPreferences.getDefaultPlayMode(this);

		// The binding flag stops a second bind while one is pending; onStop clears it.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
	    	Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
	    	// PLAYER_TYPE 2 is the value the PLAY intents send and the service receiver checks.
	    	intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
	    	bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null. onStop unregisters it and
		// clears the field, so the next start registers a new one.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Podcast3929_Episode$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (fileDownloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			fileDownloaderReceiver = new Podcast3929_Episode$FileDownloaderReceiver(this);
			
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, intentFilter);
			}
		}
		
		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioCacheReceiver = new Podcast3929_Episode$AudioCacheServiceReceiver(this);
			
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, intentFilter);
			}
		}
		
		// Runs last so the seek bar and buttons show whatever service state is available at this
		// point.
		refreshPlaybackUi();
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPausing(this);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		AdManager.onActivityResumed(this);
	}

	/**
	 * Saves the cache to the file name the cache receiver's LOADED branch checks, directly when
	 * bound or through a SAVE_CACHE intent otherwise. It then unbinds both services, unregisters
	 * the receivers and drops the status and seek bar views so they are looked up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (audioCacheService != null) {
    		audioCacheService.saveCache("Podcast3929_cache.dat");
		}
		else {
			Intent saveCacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveCacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3929_cache.dat");
			startService(saveCacheIntent);
		}
		
		if (audioServiceBound) {
			// The service field is cleared right after unbinding so every null check in this class
			// treats it as gone.
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			audioCacheService = null;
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
		
		// Clearing these views makes the next getSeekBar or status call look them up again after a
		// restart.
		statusText = null;
		seekBar = null;

		AdManager.onActivityStopped(this);
	}
	
    @Override
    public Object onRetainNonConfigurationInstance() {
        final Object custom = super.onRetainNonConfigurationInstance();
        return custom;
    }
	
    /**
     * Notifies AdManager and finishes the activity without calling the superclass.
     */
    @Override
    public void onBackPressed() {
        AdManager.onActivitySaved(this);

        finish();
    }
}
