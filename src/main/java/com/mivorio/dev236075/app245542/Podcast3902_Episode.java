/*
 * Shows one podcast episode from the shared playlist and drives its playback and download. onStart
 * loads the playlist and track, binds to AudioService and AudioCacheService and registers the
 * three receivers. onStop saves the cache file, unbinds both services, unregisters the receivers
 * and drops cached views, so the service fields are only usable between those calls. loadTrack
 * fills the views for currentTrackIndex and then derives the status, seek position and menu
 * visibility from the two services; the receivers reach the same methods through the static
 * helpers. startPlayback chooses between direct playback, playback from the cache, streaming, or
 * download-then-play, depending on the item and playMode.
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

public class Podcast3902_Episode extends SherlockActivity {
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Resolved once in onCreate; a negative value makes the action bar title fall back to the app
	 * name.
	 */
	int appId = -1;

	/**
	 * Static and never reassigned in this class, so for every instance it gates the download
	 * context entries and the download, cancel and delete items in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	
	private ImageView backgroundFrosting;

	private View buttonsView;

	/**
	 * Index into playlist of the track on screen, or -1 before any track is loaded; saved under
	 * "Track" when the activity state is saved.
	 */
	int currentTrackIndex = -1;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private TextView statusText;

	private MenuItem gotoCurrentMenuItem;

	/**
	 * Never set to true here, so onCreateOptionsMenu always removes the share item.
	 */
	private boolean shareMenuEnabled = false;

	private MenuItem downloadMenuItem;

	private MenuItem cancelDownloadMenuItem;

	private MenuItem deleteMenuItem;

	private TextView totalTimeText;

	TextView currentTimeText;

	SeekBar seekBar;

	// Media playlist and player
	Playlist playlist;

	/**
	 * Null whenever the audio service is not bound; onStop clears it, so every use checks for null
	 * first.
	 */
	AudioService audioService;

	boolean serviceBound;

	/**
	 * onStart binds only when neither flag is set, which prevents a second bind request while one
	 * is in flight; onStop resets both flags.
	 */
	private boolean serviceBindPending;

	/**
	 * Overwritten on every onStart from the preferences; it decides whether the Play context entry
	 * streams or downloads first.
	 */
	PlayMode playMode = PlayMode.STREAM;

	// Caching
	AudioCacheService audioCacheService;

	boolean cacheServiceBound;

	private boolean cacheBindPending;

	boolean cacheConnected;

	private Podcast3902_Episode$AudioServiceReceiver audioServiceReceiver;

	private Podcast3902_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	private Podcast3902_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	ProgressBar downloadProgress;

	/**
	 * Created with the activity, so tasks posted from the cache receiver run on the looper of the
	 * thread that built the activity.
	 */
	final Handler handler = new Handler();

	/**
	 * The play listener applies while nothing plays and the pause listener while playing;
	 * updatePlayPauseButtons swaps them on the buttons container.
	 */
	private ItemButtonClickListener playClickListener = new ItemButtonClickListener(this, (byte) 0);
	private PlayButtonClickListener pauseClickListener = new PlayButtonClickListener(this, (byte) 0);
	
    private ProgressTicker progressTicker = new ProgressTicker( new BlinkIndicatorTask(this) );

	private ServiceConnection audioServiceConnection = new EpisodeAudioServiceConnection6(this);
	private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection11(this);
	
	/**
	 * The view is looked up lazily because onStop nulls seekBar; callers use the field directly
	 * once this returns non-null.
	 */
	final SeekBar getSeekBar() {
		if ( seekBar == null ) {
			seekBar = (SeekBar)findViewById( R.id.seekbar );
		}
		return seekBar;
	}

	/**
	 * NONE from the cache, or no bound cache service, falls back to defaultStatus. For example,
	 * while playing, a track the cache knows nothing about shows PLAYING, while a DOWNLOADED one
	 * keeps its DOWNLOADED label.
	 */
	final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus) {
		CacheStatus state = CacheStatus.NONE;
		if ( audioCacheService != null ) {
			state = audioCacheService.getState(uri);
		}
		return state == CacheStatus.NONE ? defaultStatus : state;
	}
	
	void loadTrack(int index) {
		if (playlist != null) {
			AudioItem track = playlist.getItem(index);
			if ( track != null ) {
				// currentTrackIndex changes only when the playlist has an item at index; otherwise
				// the screen is left exactly as it was.
				currentTrackIndex = index;

				String sTitle = track.getTitle();
				String sSummary = track.getDescription();
				String sDate = "";
				if ( track.getDate() != null && track.getDate().length() > 0 ) {
					// A date the parser can't read is shown as the raw string; a parsed one
					// becomes an abbreviated relative span, measured from now in units no smaller
					// than minutes.
					Date date = DateParser.parseDate( track.getDate() );
					Date now = new Date();
					if ( date != null )
						sDate = DateUtils.getRelativeTimeSpanString( date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH ).toString();
					else
						sDate = track.getDate();
				}
				String sAuthor = track.getArtist();
				final int durationSeconds = track.getDuration();

				TextView titleTextView = (TextView) findViewById(R.id.title_text);
				if (titleTextView != null) {
					titleTextView.setText(sTitle);
				}

				TextView trackNumberText = (TextView) findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null) {
					// The track text is one-based: index 0 in a playlist of 12 items reads as 1 of
					// 12 through the x_of_y string.
					String trackText = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.getSize());
					if (trackNumberText != null) {
						trackNumberText.setText(trackText);
						trackNumberText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackNumberText != null) {
						trackNumberText.setVisibility(View.GONE);
					}
				}

				TextView dateText = (TextView) findViewById(R.id.date_text);
				if ( sDate != null && sDate.length() > 0 ) {
					if ( dateText != null ) {
						dateText.setText(sDate);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if ( dateText != null ) {
						dateText.setVisibility(View.GONE);
					}
				}

				// Description
				TextView description = (TextView) findViewById(R.id.description_text);
				if (description != null) {
					if (sSummary != null) {
						description.setText(sSummary);
					} else {
						description.setText(getString(R.string.no_description));
					}
				}

				// Artist
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				// An empty artist hides the heading, divider and text together; unlike the
				// description, the artist is used without a null check.
				if (sAuthor.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(sAuthor);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// The cache status is shown first; the player-state handling below may overwrite
				// it when a service is bound.
				refreshStatus( track.getUrl() );

				if ( durationSeconds > 0 ) {
					setTotalTimeText( TimeFormatter.formatDuration(durationSeconds) );
					if ( getSeekBar() != null ) {
						// The seek bar max is in milliseconds, so a 90-second track gets a max of
						// 90000. With no duration the previous max stays until updateSeekBar sets
						// it from the service.
						seekBar.setMax( durationSeconds * 1000 );
					}
				} 

				// Restores the saved position for this URL, or resets progress to 0:00 when none
				// is stored.
				updateProgressFromCache( track.getUrl() );
				
				updateGotoMenuItem();
				updateOptionsMenu();

				// Update UI
				if ( audioService != null ) {
					// Same per-state handling as applyPlayerState, but only while a service is
					// bound; without one the label set by refreshStatus stays.
					updatePlayPauseButtons( audioService.isPlaying() );
					PlayerState state = audioService.getPlayerState();

					if (state == PlayerState.Playing) {
						updateSeekBar();
						startProgressTicker();
						showStatus( resolveStatus( getCurrentUri(), CacheStatus.PLAYING ) );
					} else if (state == PlayerState.Paused) {
						stopProgressTicker();
						showStatus( CacheStatus.PAUSED );
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						startProgressTicker();
						showStatus( resolveStatus( getCurrentUri(), CacheStatus.STOPPED ) );
					} else if ( state == PlayerState.Preparing ) {
						startProgressTicker();
						if ( playlist != null ) {
							AudioItem item = playlist.getItem(currentTrackIndex);
							// Buffering text appears only for a streamable item that the cache
							// does not hold ready, or when no cache service is bound.
							if ( item != null && item.isStreamable() && ( audioCacheService == null || !audioCacheService.isReady( item.getUrl() ) ) ) {
								setStatusText( getString( R.string.buffering ) );
							}
						}
					}
				}
				
				String tag = "Podcast (" + UiHelper.getActivityTitle(this, appId) + ")";
			}
		}
	}

	/**
	 * Starts the specified service and binds to it if not already bound.
	 * 
	 * @param intent
	 *            The intent to start
	 */
	private void startAndBindService(Intent intent) {
		// The service is always started first, so it keeps running after this activity unbinds;
		// when already bound, only the seek bar is refreshed.
		startService(intent);
		if (!serviceBound) {
			serviceBindPending = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
	
	/**
	 * Ids already present are skipped, so repeated calls for the same id add no duplicates; every
	 * entry goes into group 0 with order 0.
	 */
	private static void addMenuItem(ContextMenu menu, int menuId, int menuStringId) {
		if (menu.findItem(menuId) == null) {
			menu.add(0, menuId, 0, menuStringId);
		}
	}

	/**
	 * These package-level static helpers let the receiver classes reach private instance methods
	 * of the activity.
	 */
	static void showTrack(Podcast3902_Episode episode, int index) {
		episode.loadTrack(index);
	}

	static void setDownloadProgress(Podcast3902_Episode episode, int progress, int max) {
		if ( episode.downloadProgress == null ) {
			episode.downloadProgress = ( ProgressBar )episode.findViewById( R.id.download_progress );
		}
		if ( episode.downloadProgress != null ) {
			episode.downloadProgress.setMax( max );
			episode.downloadProgress.setProgress( progress );
			// The bar hides itself once progress reaches max, for example at 1000 of 1000, and
			// shows again while progress is below max.
			episode.downloadProgress.setVisibility( progress < max ? View.VISIBLE : View.GONE );
		}
	}

	static void startAudioService(Podcast3902_Episode episode, Intent intent) {
		episode.startAndBindService(intent);
	}

	/**
	 * Playing and Stopped keep the ticker running and Paused stops it; Stopped also puts the seek
	 * bar back to 0:00.
	 */
	static void applyPlayerState(Podcast3902_Episode episode, PlayerState playerState) {
		episode.updatePlayPauseButtons( playerState == PlayerState.Playing );
		if (playerState == PlayerState.Playing) {
			episode.updateSeekBar();
			episode.startProgressTicker();
			episode.showStatus( episode.resolveStatus( episode.getCurrentUri(), CacheStatus.PLAYING ) );
		} else if (playerState == PlayerState.Paused) {
			episode.stopProgressTicker();
			episode.showStatus( CacheStatus.PAUSED );
		} else if (playerState == PlayerState.Stopped) {
			episode.resetProgress();
			episode.startProgressTicker();
			episode.showStatus( episode.resolveStatus( episode.getCurrentUri(), CacheStatus.STOPPED ) );
		} else if ( playerState == PlayerState.Preparing ) {
			episode.startProgressTicker();
			if ( episode.playlist != null ) {
				AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
				if ( item != null && item.isStreamable() && ( episode.audioCacheService == null || !episode.audioCacheService.isReady( item.getUrl() ) ) ) {
					episode.setStatusText( episode.getString( R.string.buffering ) );
				}
			}
		}
	}

	static void displayStatus(Podcast3902_Episode episode, CacheStatus status) {
		episode.showStatus(status);
	}

	static void beginPlayback(Podcast3902_Episode episode, PlayMode playMode) {
		episode.startPlayback(playMode);
	}

	/**
	 * Stores the status of a cached file, together with the current playback position when it is known.
	 */
	static void storeCacheState(Podcast3902_Episode episode, String uri, CacheStatus status) {
		if ( uri != null && episode.audioCacheService != null && episode.playlist != null ) {
			// -1 stands for no bound audio service, in which case the state is stored without a
			// position.
			int savedPosition = episode.audioService != null ? episode.audioService.getPosition() : -1;
			if ( savedPosition != -1 )
				episode.audioCacheService.setStateAt( uri, savedPosition, status );
			else
				episode.audioCacheService.setState( uri, status );
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		if ( playButton == null ) {
			playButton = (ImageButton)findViewById( R.id.play );
		}
		if ( pauseButton == null ) {
			pauseButton = (ImageButton)findViewById( R.id.pause );
		}
		if ( buttonsView == null ) {
			buttonsView = findViewById( R.id.buttons );
		}
		if ( buttonsView != null ) {
			// Clicks anywhere on the buttons container follow the visible button: pause while
			// playing, play otherwise.
			buttonsView.setOnClickListener( isPlaying ? pauseClickListener : playClickListener );
		}
		if ( playButton != null ) {
			playButton.setVisibility( isPlaying ? View.GONE : View.VISIBLE );
		}
		if ( pauseButton != null ) {
			pauseButton.setVisibility( isPlaying ? View.VISIBLE : View.GONE );
		}
		
	}

	private void showStatus( CacheStatus status ) {
		if( statusText == null ) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if ( statusText != null ) {
			// STOPPED and READY clear the text instead of showing a label, so an idle track shows
			// no status.
			if ( status == CacheStatus.STOPPED || status == CacheStatus.READY )
				statusText.setText( "" );
			else
				statusText.setText( status.getLabel(this) );
		}
	}

	private void startPlayback(PlayMode playMode) {
		// Nothing happens unless the playlist has an item at currentTrackIndex; a bound service
		// gets the playlist before the PLAY intent so the track index refers to it.
		if (playlist != null && playlist.hasIndex(currentTrackIndex)) {
			if ( audioService != null ) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setActive(true);
			}

			// Start playback
			AudioItem item = playlist.getItem( currentTrackIndex );
			if ( item == null ) 
				return;
			
			// Local and remote items go straight to the service, starting at the seek bar
			// position, which is also stored as that item's cached position.
			if ( item.isLocalFile() || item.isRemote() ) {
				Intent runtimeService = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				runtimeService.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
				runtimeService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				int progress = getProgressValue();
				runtimeService.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", progress);
				if ( audioCacheService != null )
					audioCacheService.putInt(item.getUrl(), progress );

				showStatus( CacheStatus.PLAYING );
				
				startAndBindService(runtimeService);
			} else if ( !item.isPlayable() && item.isStreamable() ) {
				if ( audioCacheService == null ) {
					Toast.makeText( this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG ).show();
				} else{
					if ( audioCacheService.isReady( item.getUrl() ) ){
						// Play from file cache
						Intent runtimeService = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						runtimeService.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
						runtimeService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						int progress = getProgressValue();
						runtimeService.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", progress);
						audioCacheService.putInt(item.getUrl(), progress );

						if ( audioService != null && isCurrentTrack( audioService.getCurrentItem().getUrl() ) && audioService.isPlayingFromFile() )
							showStatus(CacheStatus.STREAMING);
						else
							showStatus( CacheStatus.PLAYING );
						startAndBindService(runtimeService);
					} else {
						if ( playMode == PlayMode.STREAM ) {
							// Stream the remote file
							Intent streamService = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							streamService.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
							streamService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
							int progress = getProgressValue();
							streamService.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", progress);
							audioCacheService.putInt(item.getUrl(), progress );

							if ( audioService != null && isCurrentTrack( audioService.getCurrentItem().getUrl() ) && audioService.isStreaming() )
								showStatus(CacheStatus.PLAYING);
							else
								showStatus( CacheStatus.STREAMING );
							startAndBindService(streamService);
						} else {
							// Download the file and play it once cached
							if ( isDownloadable( item.getUrl() ) ) {
								String urlString = item.getUrl();
								if ( urlString != null && urlString.length() > 0 ) {
									if ( StorageChecker.isStorageAvailable() ) {
										// The seek position is stored first, as in the other
										// branches; the download call uses the same arguments as
										// the Download and play context entry, and a false return
										// shows a toast.
										audioCacheService.putInt(item.getUrl(), getProgressValue() );
										if ( !audioCacheService.download( urlString, false, true ) )
											Toast.makeText( this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG ).show();
									} else {
										Toast.makeText( this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG ).show();
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Checks the cache status of the track to see if downloading is applicable (not while downloading, etc)
	 * 
	 * @param uri Uri of track to check
	 * @return False if queued, downloading, downloaded or playing, or if the cache service is unavailable
	 */
	private boolean isDownloadable(String uri) {
		boolean downloadable = false;
		if ( audioCacheService != null ) {
			CacheStatus state = audioCacheService.getState(uri);
			// Every other state, including NONE, CANCELLED and ERROR, allows a download.
			downloadable = state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING;
		}
		return downloadable;
	}

	private boolean isServiceTrackInPlaylist() {
		// True when the service's playing item is anywhere in this playlist, not necessarily the
		// track on screen.
		return audioService != null && playlist != null && playlist.containsItem( audioService.getPlayingItem() );
	}
	
	private boolean isQueuedOrDownloading(String uri) {
		boolean queued = false;
		if( audioCacheService != null ) {
			CacheStatus state = audioCacheService.getState(uri);
			// Covers the states in which a download can still be cancelled from the context menu
			// and from onPrepareOptionsMenu.
			queued = state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING;
		}
		return queued;
	}

	/**
	 * Only ever hides the bar; it is shown again solely through setDownloadProgress.
	 */
	static void updateDownloadProgressBar(Podcast3902_Episode activity) {
		if ( activity.downloadProgress == null ) {
			activity.downloadProgress = ( ProgressBar )activity.findViewById( R.id.download_progress );
		}
		if ( activity.downloadProgress != null ) {
			activity.downloadProgress.setVisibility( View.GONE );
		}
	}

	private boolean isServicePlayingCurrent() {
		// Stricter than isServiceTrackInPlaylist: the service's playing index must also equal the
		// track on screen.
		return audioService != null && playlist != null && playlist.containsItem( audioService.getPlayingItem() ) && audioService.getPlayingIndex() == currentTrackIndex;  
	}

	final boolean isCurrentTrack(String fileName) {
		// A null or empty name never matches, so the empty string getCurrentUri returns without a
		// track never counts as current.
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUri());
	}

	final void pausePlayback() {
		// Only the track on screen can be paused; PAUSED is stored in the cache before the PAUSE
		// intent is sent.
		if ( isServicePlayingCurrent() ) {
			if ( audioCacheService != null )
				audioCacheService.setState( getCurrentUri(), CacheStatus.PAUSED );
			startService( new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class ) );
		}
	}

	final void setStatusText( String text ) {
		if( statusText == null ) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if ( statusText != null ) {
			statusText.setText( text );
		}
	}

	private int getProgressValue() {
		// Returns 0 when the seek bar can't be found, so playback then starts from the beginning.
		int progress = 0;
		if ( getSeekBar() != null ) {
			progress = seekBar.getProgress();
		}
		return progress;
	}

	final void refreshStatus( String uri ) {
		// Without a cache service the previous status text is left in place.
		if ( audioCacheService != null ) {
            showStatus( audioCacheService.getState( uri ) );
        }
	}

	/**
	 * Returns "" when there is no playlist or no item at currentTrackIndex. isCurrentTrack never
	 * matches "".
	 */
	final String getCurrentUri() {
		AudioItem item = playlist != null ? playlist.getItem( currentTrackIndex ) : null;
		return item != null ? item.getUrl() : "";
	}
	
	/**
	 * Only a positive saved position is applied. A position of 0 resets the seek bar.
	 */
	final void updateProgressFromCache( String uri ) {
		if ( audioCacheService != null ) {
			int progress = audioCacheService.getInt( uri );
            // Negative stored values reset progress too; a positive value with no seek bar found
            // changes nothing.
            if ( progress > 0 && getSeekBar() != null ) {
                seekBar.setProgress( progress );
                setCurrentTimeText( TimeFormatter.formatPosition( progress ) );
            } else if ( progress <= 0 ) {
                resetProgress();
            }
		}
	}

	final void updateGotoMenuItem() {
		if (gotoCurrentMenuItem != null) {
			boolean currentVisible = gotoCurrentMenuItem.isVisible();
			// Visible only while a bound service plays a track from this playlist whose current
			// index differs from the screen, for example playing index 2 while index 4 is shown;
			// the menu is invalidated only when visibility flips.
			boolean newVisible = audioService != null && currentTrackIndex != -1 && isServiceTrackInPlaylist() && playlist != null && playlist.getCurrentIndex() != currentTrackIndex;
			if (currentVisible != newVisible) {
				gotoCurrentMenuItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText( String text ) {
		if ( totalTimeText == null ) {
			totalTimeText = (TextView)findViewById( R.id.time_total );
		}
		if ( totalTimeText != null ) {
			totalTimeText.setText( text );
		}
	}

	final void updateOptionsMenu() {
		boolean invalidate = false;
		// Each item's visibility is compared with its current value and the menu is invalidated
		// once at the end, only if anything changed. Download needs a streamable item not ready in
		// the cache plus a downloadable state, cancel needs DOWNLOADING, and delete needs a
		// streamable item that is ready.
		if ( audioCacheService != null && playlist != null ) {
			String currentUri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean downloadable = item != null && item.isStreamable() && !audioCacheService.isReady( currentUri );
			if ( downloadMenuItem != null ) {
				boolean currentVisible = downloadMenuItem.isVisible();
				boolean newVisible = downloadable && isDownloadable( currentUri );
				if ( currentVisible != newVisible ) {
					downloadMenuItem.setVisible(newVisible);
					invalidate = true;
				}
			}
			if ( cancelDownloadMenuItem != null ) {
				boolean currentVisible = cancelDownloadMenuItem.isVisible();
				boolean newVisible = downloadable && audioCacheService != null && audioCacheService.getState( currentUri ) == CacheStatus.DOWNLOADING;
				if ( currentVisible != newVisible ) {
					cancelDownloadMenuItem.setVisible(newVisible);
					invalidate = true;
				}
			}
			if ( deleteMenuItem != null ) {
				boolean currentVisible = deleteMenuItem.isVisible();
				boolean newVisible = item != null && item.isStreamable() && audioCacheService.isReady( currentUri );
				if ( currentVisible != newVisible ) {
					deleteMenuItem.setVisible(newVisible);
					invalidate = true;
				}
			}
		} else {
			// In case currently visible
			if ( downloadMenuItem != null && downloadMenuItem.isVisible() ) {
				downloadMenuItem.setVisible( false );
				invalidate = true;
			}
			if ( cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible() ) {
				cancelDownloadMenuItem.setVisible( false );
				invalidate = true;
			}
			if ( deleteMenuItem != null && deleteMenuItem.isVisible() ) {
				deleteMenuItem.setVisible( false );
				invalidate = true;
			}
		}
		if ( invalidate ) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText( String text ) {
		if ( currentTimeText == null ) {
			currentTimeText = (TextView)findViewById( R.id.time_current );
		}
		if ( currentTimeText != null ) {
			currentTimeText.setText( text );
		}
	}

	final void resetProgress() {
		if ( getSeekBar() != null ) {
			seekBar.setProgress( 0 );
		}
		// Clears the time label even when the seek bar can't be found.
		setCurrentTimeText( "0:00" );
	}

	final void updateSeekBar() {
		// Looks the seek bar up again on every call instead of going through getSeekBar.
		seekBar = (SeekBar)findViewById( R.id.seekbar );
		if ( seekBar != null && audioService != null ) {
			final boolean currentTrackPlaying = playlist != null && playlist.containsItem(audioService.getPlayingItem()) && audioService.getPlayingIndex() == currentTrackIndex;
			// Service values are used only for a seekable service playing the track on screen;
			// otherwise the position stored in the cache for that track is shown.
			if ( audioService.isSeekable() && currentTrackPlaying ) {
				seekBar.setMax( audioService.getDuration() );
				int position  = audioService.getPosition();
				if ( position > 0 ) {
					seekBar.setProgress( position );
					setCurrentTimeText( TimeFormatter.formatPosition( position ) );
				} else {
					seekBar.setProgress( 0 );
					setCurrentTimeText( "0:00" );
				}
				int duration  = audioService.getDuration();
				if ( duration > 0 )
					setTotalTimeText( TimeFormatter.formatPosition( duration ) );
				else
					setTotalTimeText( "0:00" );
				if ( audioService.isPlaying() ) {
					// While playing, progressRunnable is posted to run after 1000 ms to keep the
					// bar moving.
					seekBar.postDelayed( progressRunnable, 1000 );
				}
			} else {
				AudioItem item = playlist != null ? playlist.getItem( currentTrackIndex ) : null;
				if ( audioCacheService != null && item != null ) {
                    int progress = audioCacheService.getInt( item.getUrl() );
                    if ( progress > 0 ) {
                        seekBar.setProgress( progress );
                        setCurrentTimeText( TimeFormatter.formatPosition( progress ) );
                    } else {
                        seekBar.setProgress( 0 );
                        setCurrentTimeText( "0:00" );
                    }
                } else {
                    seekBar.setProgress( 0 );
                }
			}
			// A new EpisodeSeekBarListener11 replaces the listener on each call.
			seekBar.setOnSeekBarChangeListener( new EpisodeSeekBarListener11(this) );
			// The pause button shows only while the service is playing the track on screen.
			updatePlayPauseButtons( audioService.isPlaying() && currentTrackPlaying );
		}
	}

	/**
	 * Stops the progress ticker.
	 */
	final void stopProgressTicker() {
		if ( progressTicker != null )
			progressTicker.stop();
	}

	/**
	 * Starts the progress ticker.
	 */
	final void startProgressTicker() {
		// Does nothing until currentTimeText has been found, which setCurrentTimeText does on its
		// first call.
		if ( progressTicker != null && currentTimeText != null ) {
			progressTicker.start();
			currentTimeText.setVisibility( View.VISIBLE );
		}
	}

	static void resetPlayPauseButtons(Podcast3902_Episode episode) {
		episode.updatePlayPauseButtons(false);
	}

	Runnable progressRunnable = new EpisodeProgressUpdater10(this);
	
	@Override
	public void onBackPressed() {
		AdManager.onActivityBackPressed( this );
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int menuItemId = item.getItemId();
		// These ids match the entries onCreateContextMenu adds, 11 to 19.
		if (menuItemId == 11) {
			// Download and play
			if ( audioCacheService != null )
				audioCacheService.download( getCurrentUri(), false, true );
			else {
				// Without a bound cache service the request is sent as an intent, with AUTOPLAY
				// carrying the same play-after-download choice.
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri() );
				intent.putExtra( "com.mivorio.dev236075.app245542.extra.AUTOPLAY", true );
				startService( intent );
			}
		} else if (menuItemId == 12) {
			// Download
			if ( audioCacheService != null )
				audioCacheService.download( getCurrentUri(), false, false );
			else {
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri() );
				intent.putExtra( "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false );
				startService( intent );
			}
		} else if (menuItemId == 13) {
			// Cancel download
			if ( audioCacheService != null )
				audioCacheService.cancelDownload( getCurrentUri() );
		} else if (menuItemId == 14) {
			// Stream
			startPlayback(PlayMode.STREAM);
		} else if (menuItemId == 15) {
			// Play
			startPlayback(playMode);
		} else if (menuItemId == 16) {
			// Pause
			if ( isServicePlayingCurrent() )
				pausePlayback();
		} else if (menuItemId == 17) {
			// Stop
			if ( isServiceTrackInPlaylist() ) {
				startService( new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class ) );
			}
		} else if (menuItemId == 18) {
			// Rewind
			if ( isServiceTrackInPlaylist() ) {
				// Seeks the service to 0 and stores 0 for the playlist's current item, which may
				// differ from the track on screen; the seek bar is zeroed only when the service
				// plays the shown track.
				audioService.seekTo(0);
				if ( audioCacheService != null && playlist != null ) {
					AudioItem currentItem = playlist.getCurrentItem();
					if ( currentItem != null )
						audioCacheService.putInt( currentItem.getUrl(), 0 );
				}
				if ( getSeekBar() != null && isServicePlayingCurrent() ) {
					seekBar.setProgress( 0 );
					setCurrentTimeText( "0:00" );
				}
			}
		} else if (menuItemId == 19) {
			// Delete
			if ( audioCacheService != null )
				audioCacheService.deleteItem( getCurrentUri() );
			else {
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri() );
				startService( intent );
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.podcast_episode_podcast3902 );
		
		TextView statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null) {
			try {
				// If parsing throws, the layout's default text color stays.
				statusTextView.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
			}
		}

		// Setup button listeners
		if ( playButton == null ) {
			playButton = (ImageButton)findViewById( R.id.play );
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if ( pauseButton == null ) {
			pauseButton = (ImageButton)findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if ( buttonsView == null ) {
			buttonsView = findViewById( R.id.buttons );
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// appId is looked up once per instance and reused for the action bar title.
		if ( appId == -1 ) {
			appId = UiHelper.getIdentifier(this, "com.mivorio.dev236075.app245542.Podcast3902");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.configureActionBar(actionBar, true, themeHelper.getThemeDrawable(this, "button_grid"));
			if( appId >= 0 ) { 
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, appId) );
			} else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}

		View frostingView = findViewById( R.id.background_frosting );
		if ( frostingView != null ) {
			frostingView.setBackgroundColor( 0x7f333333 );
		}
		
        // Check if need to restore instance
        if ( savedInstanceState != null ) {
            // Restores the index written by onSaveInstanceState, so onStart reloads that track
            // instead of the intent's TRACK_INDEX.
            currentTrackIndex = savedInstanceState.getInt( "Track" );

            if ( playlist != null && currentTrackIndex != -1 ) {
                loadTrack( currentTrackIndex );
            }
        }

        // With a playlist but no track index, the intent's TRACK_INDEX is loaded against a fresh
        // playlist from the manager.
        if ( playlist != null && currentTrackIndex == -1 ) {
        	Intent intent = getIntent();
            if ( intent != null ) {
            	int index = intent.getIntExtra("TRACK_INDEX", -1 );
            	playlist = Podcast3902_PlaylistManager.getCurrentPlaylist();
            	loadTrack( index );
            }
        }
        
        AdManager.showAd( this );
        
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Entries are added only with a bound cache service and a playlist. A streamable track
			// not yet cached offers download, cancel, stream, pause and stop; other tracks offer
			// play, pause and stop. Rewind and delete then depend on the seek position and on
			// cache readiness.
			if ( audioCacheService != null && playlist != null ) {
				AudioItem item = playlist.getItem(currentTrackIndex);
				if ( item != null && item.isStreamable() && !audioCacheService.isReady( getCurrentUri() ) ) {
					if ( downloadEnabled && isDownloadable( getCurrentUri() ) ) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if ( isQueuedOrDownloading( getCurrentUri() ) ) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					// Streaming is offered only while the file is neither streaming, downloading, cached nor in playback
					String currentUri = getCurrentUri();
					CacheStatus state;
					// Stream is offered for any state other than STREAMING, DOWNLOADING,
					// DOWNLOADED, PLAYING and PAUSED, for example NONE, QUEUED or ERROR.
					boolean streamable = audioCacheService != null && ( state = audioCacheService.getState( currentUri ) ) != CacheStatus.STREAMING
							&& state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING && state != CacheStatus.PAUSED;
					if ( streamable ) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					if ( isServicePlayingCurrent() && audioService.isPlaying() ) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if ( isServicePlayingCurrent() && ( audioService.isPlaying() || audioService.isPaused() ) ) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if ( audioService != null ) {
					if ( !isServicePlayingCurrent() || !audioService.isPlaying() ) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}

					if ( isServicePlayingCurrent() && audioService.isPlaying() ) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if ( isServicePlayingCurrent() && ( audioService.isPlaying() || audioService.isPaused() ) ) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					// Here audioService is null, so isServicePlayingCurrent is false and the
					// negation short-circuits: Play is always added and audioService is never
					// dereferenced.
					if ( !isServicePlayingCurrent() || !audioService.isPlaying() ) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}

				// Rewind appears only once the seek bar has moved past 0.
				if ( seekBar != null && seekBar.getProgress() > 0 ) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if ( audioCacheService.isReady( getCurrentUri() ) ) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	} 

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// Dialog id 0 builds the about dialog; any other id goes to the superclass.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(com.mivorio.dev236075.app245542.R.menu.podcast_episode_options_menu, menu);
        // Keeps the menu items so updateGotoMenuItem, updateOptionsMenu and onPrepareOptionsMenu
        // can toggle them later.
        gotoCurrentMenuItem = menu.findItem( R.id.goto_current_track );
        downloadMenuItem = menu.findItem( R.id.download );
        cancelDownloadMenuItem = menu.findItem( R.id.cancel_download );
        deleteMenuItem = menu.findItem( R.id.delete );
        if ( shareMenuEnabled ) {
	        MenuItem shareMenuItem = menu.findItem( R.id.share );
	        if ( shareMenuItem != null ) {
	        	ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
	            if ( shareProvider != null ) {
	            	shareProvider.setShareHistoryFileName( "share_history.xml" );
	            	
	            	String shareText = "";
	            	String title = getTitle().toString();
	              	if ( playlist != null ) {
	            		AudioItem item = playlist.getItem(currentTrackIndex);
	            		if ( item != null ) {
	            			title = item.getTitle();
	            			String author = item.getAuthor();
	            			String artist = item.getArtist();
	            			String date = item.getDate();
	            			boolean hasAuthor = author != null && author.length() > 0;
	            			boolean hasArtist = artist != null && artist.length() > 0;
	            			boolean hasDate = date != null && date.length() > 0;
	            			// With author A, artist B and a parsable date the text becomes "Title
	            			// (A, B, date) url"; with only an artist it becomes "Title (B) url".
	            			// An unparsable date is left out.
	            			if ( hasAuthor || hasArtist || hasDate ) {
	            				title += " (";
	            				if ( hasAuthor ) {
	            					title += author;
	            					if ( hasArtist )
	            						title += ", " + artist;
		            				if ( hasDate ) {
		            					Date published = DateParser.parseDate( date );
		            					if ( published != null )	            				
		            						title += ", " + DateUtils.formatDateTime( this, published.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
		            				}
	            				} else if ( hasArtist ) {
	            					title += artist;
	            					if ( hasDate ) {
	            						Date published = DateParser.parseDate( date );
	            						if ( published != null )
	            							title += ", " + DateUtils.formatDateTime( this, published.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
		            				}
	            				} else if ( hasDate ) {
		        					Date published = DateParser.parseDate( date );
		        					if ( published != null )	            				
		        						title += DateUtils.formatDateTime( this, published.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
	    	            		}
	            				title += ")";
	            			}
	            			title += " ";
	            			title += item.getUrl();
	            			shareText = title;
	            		}
	              	} else {
	              		shareText = title;
	              	}
	
	            	Intent intent = new Intent(Intent.ACTION_SEND);
	            	intent.setType("text/plain");
	            	intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
	      
	                shareProvider.setShareIntent(intent);
	            }
	        }
        } else
        	menu.removeItem( R.id.share );
        
		UiHelper.applyMenuExtras(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The ticker is stopped before the activity is torn down.
		AdManager.onActivityDestroyed(this);
		stopProgressTicker();
		
		super.onDestroy();
		
    	// Releases both drawables on the frosting view when one has been set, then drops the
    	// reference.
    	if ( backgroundFrosting != null ) {
    		backgroundFrosting.setImageDrawable( null );
    		backgroundFrosting.setBackgroundDrawable( null );
    		backgroundFrosting = null;
    	}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			// A new intent keeps the old playlist when the manager has none, and a missing
			// TRACK_INDEX leaves the shown track unchanged.
			Playlist newPlaylist = Podcast3902_PlaylistManager.getCurrentPlaylist();
			if ( newPlaylist != null )
				playlist = newPlaylist;

            int index = intent.getIntExtra("TRACK_INDEX", -1 );
            if ( index != -1 ) {
                loadTrack( index );
            }
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
        boolean consumed = true;
		if( itemId == R.id.stop ) {
			if ( isServiceTrackInPlaylist() ) {
				startService( new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class ) );
			}
		} else if( itemId == R.id.preferences ) {
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
		} else if( itemId == R.id.download ) {
			if ( audioCacheService != null )
				audioCacheService.download( getCurrentUri(), false, false );
			else {
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri() );
				intent.putExtra( "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false );
				startService( intent );
			}
		} else if( itemId == R.id.cancel_download ) {
			if ( audioCacheService != null )
				audioCacheService.cancelDownload( getCurrentUri()  );
		} else if( itemId == R.id.goto_current_track ) {
			if( playlist != null ) {
				int playingIndex = playlist.getCurrentIndex();
				// -1 from getCurrentIndex means nothing is current, so a toast is shown instead of
				// loading.
				if (playingIndex != -1) {
					loadTrack(playingIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
        } else if( itemId == R.id.rewind ) {
			if ( isServiceTrackInPlaylist() ) {
				audioService.seekTo(0);
				if ( audioCacheService != null && playlist != null ) {
					AudioItem currentItem = playlist.getCurrentItem();
					if ( currentItem != null )
						audioCacheService.putInt( currentItem.getUrl(), 0 );
				}
				if ( getSeekBar() != null && isServicePlayingCurrent() ) {
					seekBar.setProgress( 0 );
					setCurrentTimeText( "0:00" );
				}
			}
		} else if( itemId == R.id.delete ) {
			if ( audioCacheService != null )
				audioCacheService.deleteItem( getCurrentUri() );
			else {
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri() );
				startService( intent );
			}
		} else if (!UiHelper.handleMenuItem(this, item)) {
            // Items UiHelper doesn't handle fall through to the superclass; consumed is false only
            // when neither handles the item.
            if ( !super.onOptionsItemSelected(item) )
            	consumed = false;
		}
        return consumed;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused( this );
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Recomputes every visibility on each menu preparation, unlike updateOptionsMenu, which
        // touches only what changed. Here cancel also shows while QUEUED, and goto uses the
        // playlist's current index rather than the service's playing index.
        if ( gotoCurrentMenuItem != null ) {
            boolean visible = false;
            if ( playlist != null && audioService != null )  {
                boolean inPlaylist = playlist.containsItem( audioService.getPlayingItem() );
                int playingIndex = playlist.getCurrentIndex();
                visible = inPlaylist && playingIndex != -1 && playingIndex != currentTrackIndex;
            }
            gotoCurrentMenuItem.setVisible( visible );
        }
        if ( downloadEnabled && audioCacheService != null && playlist != null ) {
            String currentUri = getCurrentUri();
            AudioItem item = playlist.getItem(currentTrackIndex);
			boolean downloadable = item != null && item.isStreamable() && !audioCacheService.isReady( currentUri );
            if ( downloadMenuItem != null )
                downloadMenuItem.setVisible( downloadable && isDownloadable( currentUri ) );
            if ( cancelDownloadMenuItem != null )
                cancelDownloadMenuItem.setVisible( downloadable && isQueuedOrDownloading( currentUri ) );
            if ( deleteMenuItem != null )
                deleteMenuItem.setVisible( item != null && item.isStreamable() && audioCacheService.isReady( currentUri ) );
        } else {
            if ( downloadMenuItem != null )
                downloadMenuItem.setVisible( false );
            if ( cancelDownloadMenuItem != null )
                cancelDownloadMenuItem.setVisible( false );
            if ( deleteMenuItem != null )
                deleteMenuItem.setVisible( false );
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
		AdManager.onActivityResumed( this );
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        // Saved after super, so onCreate can read the index back from the bundle.
        savedInstanceState.putInt( "Track", currentTrackIndex );
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		// Check if playlist was loaded in onCreate
		if (playlist == null) {
			playlist = Podcast3902_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast3902_PlaylistManager.getCurrentPlaylist();
		}

		// Update UI if we have playlist already
		if ( playlist != null ) {
			if ( currentTrackIndex != -1 ) {
				loadTrack( currentTrackIndex );
			} else {
				Intent intent = getIntent();
	            if ( intent != null ) {
	            	int index = intent.getIntExtra("TRACK_INDEX", -1 );
	            	if ( index != -1 ) {
	            		loadTrack( index );
	            	}
	            }
			}
		}

		// Re-read on each start so a changed preference applies when the user returns to this
		// screen.
		playMode = PodcastPreferences.getDefaultPlayMode(this); 

		// Bind to audio service to handle callbacks
		if ( !serviceBound && !serviceBindPending ) {
			serviceBindPending = true;
			
			Intent runtimeService = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			runtimeService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(runtimeService, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if ( !cacheServiceBound && !cacheBindPending ) {
			cacheBindPending = true;
			
			Intent cacheService = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(cacheService, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

        // Receivers are created and registered only when absent; onStop unregisters and nulls
        // them, so each start registers exactly one fresh set.
        if ( audioServiceReceiver == null ) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
        	filter.addAction( "com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED" );
        	filter.addAction( "com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED" );
        	filter.addAction( "com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED" );
        	filter.addAction( "com.mivorio.dev236075.app245542.broadcast.ERROR" );
        	filter.addCategory( Intent.CATEGORY_DEFAULT );
        	audioServiceReceiver = new Podcast3902_Episode$AudioServiceReceiver(this);
        	if ( audioServiceReceiver != null )
        		this.registerReceiver( audioServiceReceiver, filter );
        }

        if ( fileDownloaderReceiver == null ) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
        	filter.addAction( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS" );
        	filter.addAction( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED" );
        	filter.addAction( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR" );
        	filter.addCategory( Intent.CATEGORY_DEFAULT );
        	fileDownloaderReceiver = new Podcast3902_Episode$FileDownloaderReceiver(this);
        	if ( fileDownloaderReceiver != null )
        		this.registerReceiver( fileDownloaderReceiver, filter );
        }

        if ( audioCacheReceiver == null ) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
        	filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE" );
        	filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE" );
        	filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED" );
        	filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED" );
        	filter.addAction( "com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR" );
        	filter.addCategory( Intent.CATEGORY_DEFAULT );
        	audioCacheReceiver = new Podcast3902_Episode$AudioCacheServiceReceiver(this);
        	if ( audioCacheReceiver != null )
        		this.registerReceiver( audioCacheReceiver, filter );
        }
        
        // bindService delivers the service asynchronously, so audioService may still be null here,
        // and updateSeekBar then does nothing.
        updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

        if ( audioCacheService != null ) {
            // Saved under the same name the cache receiver's LOADED branch checks; without a bound
            // service the save is requested by intent instead.
            audioCacheService.saveCache( "Podcast3902_cache.dat" );
        } else {
            Intent saveCache = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            saveCache.putExtra( "com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3902_cache.dat" );
            startService( saveCache );
        }

		// Each unbind also resets its flags and clears the service field, so the next onStart
		// binds again.
		if ( serviceBound ) {
			unbindService( audioServiceConnection );
			serviceBound = false;
			serviceBindPending = false;
			audioService = null;
		}
		
		if ( cacheServiceBound ) {
			unbindService( cacheServiceConnection );
			cacheServiceBound = false;
			cacheBindPending = false;
			audioCacheService = null;
		}
		
		if ( audioServiceReceiver != null ) {
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}

		if ( fileDownloaderReceiver != null ) {
			unregisterReceiver( fileDownloaderReceiver );
			fileDownloaderReceiver = null;
		}

		if ( audioCacheReceiver != null ) {
			unregisterReceiver( audioCacheReceiver );
			audioCacheReceiver = null;
		}
		
		// View references are dropped and looked up lazily again by getSeekBar, updateSeekBar,
		// setStatusText and showStatus.
		statusText = null;
		seekBar = null;
		
		AdManager.onActivityStopped(this);
	}
	
}
