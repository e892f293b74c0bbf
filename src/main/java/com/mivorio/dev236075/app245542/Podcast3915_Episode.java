/*
 * Activity that shows one playlist episode with its title, date, description, artist, duration,
 * saved position and cache status, and lets the user play, pause, stop, rewind, stream, download,
 * cancel or delete it. onStart loads the playlist and track, binds AudioService and
 * AudioCacheService and registers three broadcast receivers; onStop saves the cache, unbinds,
 * unregisters and drops cached views. The receivers call package-visible fields and methods here,
 * so the service references, currentTrackIndex and lazily found views are shared state. Most
 * actions use a bound service when present and otherwise send a start-service intent.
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
 * Shows a single podcast episode with playback and download controls.
 */
public class Podcast3915_Episode extends SherlockActivity {

	// context menu item ids
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	/**
	 * Ids 11 to 19 are context-menu ids added through addMenuItem and dispatched in
	 * onContextItemSelected; options-menu entries use R.id values instead.
	 */
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;

	// index of the track shown
	int currentTrackIndex = -1;
	
	// status of share button
	private boolean shareEnabled = false;
	
	// playlist that user is browsing
	Playlist playlist;
	
	// playback mode
	PlayMode playbackMode = PlayMode.STREAM;

	// services and receivers
	AudioService audioService;
	/**
	 * Nulled in onStop; methods here check it for null and fall back to intents, hide options or
	 * do nothing when it is absent.
	 */
	AudioCacheService cacheService;
	private Podcast3915_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3915_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast3915_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	// options menu items that need to be accessed quickly
	private MenuItem gotoCurrentItem;
	/**
	 * Captured in onCreateOptionsMenu and null until the options menu exists, so the update
	 * methods skip them until then.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	// service status flags
	boolean audioServiceBound;
	/**
	 * Set before bindService so onStart does not bind again while a bind is pending; onStop clears
	 * it only when the service was bound.
	 */
	private boolean audioServiceBinding;
	boolean cacheServiceBound;
	boolean cacheBound;
	private boolean cacheServiceBinding;
	
	// cached view references
	private ImageView frostingView;
	/**
	 * Found lazily by the receivers and shared with them.
	 */
	ProgressBar downloadProgress;
	
	private TextView statusText;
	/**
	 * Package-visible so receivers can move it; several methods look it up lazily, and onStop
	 * nulls it so the next lookup finds the current view.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	// handler
	final Handler handler = new Handler();

	// action bar
	int iconResId = -1;
	private static ThemeHelper theme = new ThemeHelper();
	
	/**
	 * Gates the download entries in onCreateContextMenu and onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	
	// blinks the current time text while paused
	private ProgressTicker2 timeBlinker = new ProgressTicker2(new BlinkRunnable12(this));

	/**
	 * Returns the seek bar, finding it on first use; callers read the seekBar field directly after
	 * a non-null result.
	 */
	final SeekBar getSeekBar()
	{
		if(this.seekBar == null) {
			this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		return this.seekBar;
	}
	
	/**
	 * Prefers the cache service's stored state and falls back to defaultValue when no service is
	 * bound or the stored state is NONE; for example a track the cache reports as DOWNLOADED still
	 * shows DOWNLOADED while playing, whereas one with state NONE shows the default PLAYING.
	 */
	final CacheStatus resolveStatus(String filename, CacheStatus defaultValue)
	{
		CacheStatus status = defaultValue;
		if(this.cacheService != null) {
			status = this.cacheService.getState(filename);
		}
		if(status == CacheStatus.NONE) {
			status = defaultValue;
		}
		
		return status;
	}
	
	// loads an audio track from the playlist and shows it
	void loadTrack(int trackIndex)
	{
		// Does nothing without a playlist or when the index has no item, so currentTrackIndex only
		// changes to an index that resolved to an item.
		if(this.playlist != null) {
			AudioItem item = this.playlist.getItem(trackIndex);
			
			if(item != null) {
				this.currentTrackIndex = trackIndex;
				
				// get attributes
				String title = item.getTitle();
				String description = item.getDescription();
				String artist = item.getArtist();
				
				// An unparseable date is shown as its raw string, a parsed one as a relative span
				// with minute resolution and abbreviated units, and a missing or empty date hides
				// the date view.
				String dateString = "";
				if(item.getDate() != null && item.getDate().length() > 0) {
					Date parsedDate = DateParser.parseDate(item.getDate());
					Date now = new Date();
					
					if(parsedDate != null) {
						dateString = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						dateString = item.getDate();
					}
				}
				
				// populate views
				final TextView titleText = ((TextView)findViewById(R.id.title_text));
				if(titleText != null) {
					titleText.setText(title);
				}
				
				// set entry count display
				TextView trackText = ((TextView)findViewById(R.id.track_text));
				if(this.currentTrackIndex != -1 && this.playlist != null) {
					// The index is zero-based, so the third of ten tracks is formatted with 3 and
					// 10.
					String text = this.getString(R.string.x_of_y, this.currentTrackIndex + 1, this.playlist.getCount());
					
					if(trackText != null) {
						trackText.setText(text);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else if(trackText != null) {
					trackText.setVisibility(View.GONE);
				}
				
				// date
				TextView dateText = ((TextView)findViewById(R.id.date_text));
				if(dateString != null && dateString.length() > 0) {
					if(dateText != null) {
						dateText.setText(dateString);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				else if(dateText != null) {
					dateText.setVisibility(View.GONE);
				}

				// description
				TextView descriptionView = (TextView)findViewById(R.id.description_text);
				if(descriptionView != null) {
					// A null description shows the no_description text; an empty one is set as it
					// is.
					if(description != null) {
						descriptionView.setText(description);
					}
					else {
						descriptionView.setText(this.getString(R.string.no_description));
					}
				}
				
				// artist section
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				
				// artist name
				TextView artistName = (TextView)findViewById(R.id.artist_text);
				// Heading, divider line and name are shown or hidden together, depending on
				// whether the artist is non-empty.
				if(artist != null && artist.length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistName != null) {
						artistName.setText(artist);
						artistName.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					
					if(artistName != null) {
						artistName.setVisibility(View.GONE);
					}
				}
				
				// Status and saved position are read from the cache service for the new URI; both
				// calls do nothing when no cache service is bound.
				this.updateStatusFor(item.getUri());
				this.updateSavedPosition(item.getUri());
				
				// get duration; format and display on ui
				int durationSeconds = item.getDuration();
				
				// Duration is in seconds while the seek bar works in milliseconds, so a 90 second
				// item gets a max of 90000; a duration of 0 or less leaves the previous total and
				// max in place.
				if(durationSeconds > 0) {
					String formatted = TimeFormatter.formatDuration(durationSeconds);
					this.setTimeTotal(formatted);
					
					if(this.getSeekBar() != null) {
						this.seekBar.setMax(durationSeconds * 1000);
					}
				}
				
				// show/hide menu items for current track
				this.updateGotoMenuItem();
				this.updateDownloadMenuItems();
				
				// update ui to reflect the state of the audio service
				if(this.audioService != null) {
					// update play/pause buttons
					this.updatePlayPauseButtons(this.audioService.isPlaying());
					
					// This switch mirrors the STATE_CHANGED handling in the audio service
					// receiver, so the screen picks up the service's current state right after a
					// track is loaded.
					PlayerState state = this.audioService.getState();
					
					if(state == PlayerState.Playing) {
						this.updatePlaybackUi();
						this.stopTimeBlink();
						this.showStatus(this.resolveStatus(this.getCurrentFile(), CacheStatus.PLAYING));
					}
					else if(state == PlayerState.Paused) {
						this.startTimeBlink();
						this.showStatus(CacheStatus.PAUSED);
					}
					else if(state == PlayerState.Stopped) {
						this.resetPosition();
						this.stopTimeBlink();
						this.showStatus(this.resolveStatus(this.getCurrentFile(), CacheStatus.STOPPED));
					}
					else if(state == PlayerState.Preparing) {
						this.stopTimeBlink();
						
						// also need to alert the user if they are buffering
						if(this.playlist != null) {
							AudioItem currentItem = this.playlist.getItem(this.currentTrackIndex);
							
							if(currentItem != null) {
								boolean remote = currentItem.isRemote();
								boolean notCached = (this.cacheService == null || !this.cacheService.isReady(currentItem.getUri()));
								
								if(remote && notCached) {
									// set status to buffering
									this.setStatusText(this.getString(R.string.buffering));
								}
							}
						}
					}
				}
			
				// share text
				String shareText = "Podcast (" + UiHelper.resolveTitle(this, this.iconResId) + ")";
			}
		}
	}
	
	/**
	 * Starts the service so the intent's command is delivered, and binds with the same intent only
	 * if not yet bound; when already bound, the playback UI is refreshed here instead.
	 */
	void startAudioIntent(Intent intent)
	{
		// start audio service
		this.startService(intent);
		
		// if not already bound, bind the audio service
		if(!this.audioServiceBound) {
			// Marking the bind as pending keeps onStart from binding again before the connection
			// reports back.
			this.audioServiceBinding = true;
			this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			this.updatePlaybackUi();
		}
	}

    /**
     * Skips an id already in the menu, so the overlapping conditions in onCreateContextMenu cannot
     * add the same entry twice.
     */
    private static void addMenuItem(ContextMenu menu, int id, int textId)
    {
    	if(menu.findItem(id) == null) {
        	menu.add(0, id, 0, textId);
    	}
    }
    
    /**
     * STOPPED and READY clear the status text, and every other status shows its label; the view is
     * found lazily and cached until onStop clears it.
     */
    void showStatus(CacheStatus status)
    {
		if(this.statusText == null) {
			this.statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if(this.statusText != null) {
			if(status != CacheStatus.STOPPED && status != CacheStatus.READY) {
				this.statusText.setText(status.getLabel(this));
			}
			else {
				this.statusText.setText("");
			}
		}
    }
    
	// starts playback of the current track
	void startPlayback(PlayMode playMode)
	{
		// streams and plays audio items
		if(this.playlist != null && this.playlist.isValidIndex(this.currentTrackIndex)) {
			// The bound service is given this playlist first; the PLAY intents below carry only an
			// index into it.
			if(this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.updatePlaylist();
				
				// enable repeat mode of the service
				this.audioService.setUserRequested(true);
			}
			
			// get track from current playlist
			AudioItem trackItem = this.playlist.getItem(this.currentTrackIndex);
			
			// Local files and app resources go straight to the final else branch and play; other
			// items are handled here, and among those only non-live remote ones lead to any
			// action.
			if(trackItem != null) {
				// attempt to get item's file url
				if(!trackItem.isLocalFile() && !trackItem.isAppResource()) {
					if(!trackItem.isLiveStream()) {
						// if item is remote, check download status
						if(trackItem.isRemote()) {
							// check cache status
							if(this.cacheService != null) {
								
								// A remote item has three outcomes: a cached copy plays, STREAM
								// mode streams it, and any other play mode downloads it first.
								// Each path saves the seek bar position under the item URI before
								// acting, so the position survives.
								if(this.cacheService.isReady(trackItem.getUri())) {
									// file is available locally; play it
									
									// create intent
									Intent i = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
									
									// attach current track index
									i.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.currentTrackIndex);
									
									// attach player type
									i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

									// attach seek location
									int seekTo = this.getSeekPosition();
									
									// SEEK_TO carries the current seek bar progress, so playback
									// starts where the bar sits, or at 0 when there is no seek
									// bar.
									i.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
									
									// store seek position
									this.cacheService.putInt(trackItem.getUri(), seekTo);
									
									// update status display
									if(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
										// currently streaming
										this.showStatus(CacheStatus.STREAMING);
									}
									else {
										// currently playing
										this.showStatus(CacheStatus.PLAYING);
									}
									
									// start the service
									this.startAudioIntent(i);
								}
								else if(playMode == PlayMode.STREAM) {
									// streaming mode; stream file
									
									// create intent
									Intent i = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
									
									// attach current track index
									i.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.currentTrackIndex);
									
									// attach player type
									i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

									// attach seek location
									int seekTo = this.getSeekPosition();
									
									// In stream mode the status reads STREAMING unless the service
									// is already playing this file from its cache, the reverse of
									// the cached branch above.
									i.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
									
									// store seek position
									this.cacheService.putInt(trackItem.getUri(), seekTo);
									
									// update status display
									if(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingFromCache()) {
										// currently playing
										this.showStatus(CacheStatus.PLAYING);
									}
									else {
										// currently streaming
										this.showStatus(CacheStatus.STREAMING);
									}
									
									// start the service
									this.startAudioIntent(i);
								}
								else {
									// attempt to download the file
									if(this.canDownload(trackItem.getUri())) {
										// start download
										String filename = trackItem.getUri();
										
										// Non-STREAM modes for an uncached item start a download
										// with the same arguments as download-and-play after
										// saving the offset; an empty URI, a state canDownload
										// rejects, or missing external storage stops it with
										// nothing played.
										if(filename != null && filename.length() > 0) {
											// make sure storage is available
											if(StorageChecker.isExternalStorageAvailable()) {
												// save offset
												this.cacheService.putInt(trackItem.getUri(), this.getSeekPosition());

												// attempt to start download
												boolean downloadStarted = this.cacheService.download(filename, false, true);
												
												// if unable to start download, alert user
												if(!downloadStarted) {
													// A false result means the cache service did not
													// start the download, which is reported with a
													// toast.
													Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
												}
											}
											else {
												// external storage isn't available;
												// alert the user
												Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							}
							else {
								// A remote item with no bound cache service cannot be checked, so
								// the user is told and nothing plays.
								Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else {
					// create intent
					Intent i = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
					
					// attach current track index
					i.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.currentTrackIndex);
					
					// attach player type
					i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

					// attach seek location
					int seekTo = this.getSeekPosition();
					
					i.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
					
					// store seek position
					if(this.cacheService != null) {
						// Local items may play without a cache service; the position is saved only
						// when one is bound.
						this.cacheService.putInt(trackItem.getUri(), seekTo);
					}
					
					// update status display
					this.showStatus(CacheStatus.PLAYING);
					
					// start the service
					this.startAudioIntent(i);
				}
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible, and the whole buttons area takes the matching
	 * listener, so a tap there pauses while playing and plays otherwise.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		if(this.playButton == null) {
			this.playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if(this.buttonsView == null) {
			this.buttonsView = findViewById(R.id.buttons);
		}
		
		if(this.buttonsView != null) {
			this.buttonsView.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);
		}
		
		if(this.playButton != null) {
			this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		
		if(this.pauseButton != null) {
			this.pauseButton.setVisibility(!isPlaying ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * False without a cache service; otherwise false for QUEUED, DOWNLOADING, DOWNLOADED and
	 * PLAYING, so a download is offered only for a file not already queued, fetched or in use.
	 */
	private boolean canDownload(String fileUri) {
		boolean can = false;
		
		if(this.cacheService != null) {
			CacheStatus status = this.cacheService.getState(fileUri);
			can = (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
		}
		
		return can;
	}
	
	/**
	 * True when the service holds this same playlist, whichever track in it is loaded;
	 * isCurrentTrackLoaded adds the index check.
	 */
	private boolean isPlayingTrack() {
		boolean isPlaying = false;
		
		if(this.audioService != null && this.playlist != null) {
			isPlaying = this.playlist.isSameAs(this.audioService.getPlaylist());
		}
		
		return isPlaying;
	}
	
	// checks whether a download of the file is queued or running
	private boolean isDownloadPending(String uri) {
		boolean pending = false;
		
		if(this.cacheService != null) {
			CacheStatus status = this.cacheService.getState(uri);
			
			pending = (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
		}
		
		return pending;
	}
	
	/**
	 * Requires the service's playlist to be this one and its track index to equal the shown track;
	 * pause, rewind and context-menu decisions build on it.
	 */
	private boolean isCurrentTrackLoaded() {
		boolean loaded = false;
		
		if(this.audioService != null && this.playlist != null) {
			loaded = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrackIndex;
		}
		
		return loaded;
	}

	/**
	 * getCurrentFile returns an empty string when there is no item, and the empty check keeps that
	 * from counting as a match.
	 */
	final boolean isCurrentFile(String uriToCheck)
	{
		return (uriToCheck != null && uriToCheck.length() > 0 && uriToCheck.equals(this.getCurrentFile()));
	}

	/**
	 * Acts only when the service has this track loaded; the PAUSED state is stored in the cache
	 * before the PAUSE intent is sent.
	 */
	final void pausePlayback()
	{
		// pause current item
		if(this.audioService != null && this.playlist != null) {
			if(this.isCurrentTrackLoaded()) {
				// store state
				if(this.cacheService != null) {
					this.cacheService.setState(this.getCurrentFile(), CacheStatus.PAUSED);
				}
					
				// pause service
				Intent pauseIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
				
				this.startService(pauseIntent);
			}
		}
	}

	/**
	 * Free-text status used for buffering, download progress, errors and the deleted notice;
	 * shares the lazily found view with showStatus.
	 */
	final void setStatusText(String text)
	{
		if(this.statusText == null) {
			this.statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if(this.statusText != null) {
			this.statusText.setText(text);
		}
	}

	/**
	 * Returns the seek bar progress, or 0 when there is no seek bar; startPlayback sends this
	 * value as SEEK_TO.
	 */
	private int getSeekPosition() {
		int pos = 0;
		
		if(this.getSeekBar() != null) {
			pos = this.seekBar.getProgress();
		}
		
		return pos;
	}
	
    /**
     * Shows the cached state for the URI; with no cache service the status text is left as it was.
     */
    final void updateStatusFor(String fileUri) {
    	// update status
		if(this.cacheService != null) {
			CacheStatus status = this.cacheService.getState(fileUri);
			this.showStatus(status);
		}
    }
    
    /**
     * Returns the shown item's URI, or an empty string when there is no playlist or no item at
     * currentTrackIndex, so callers can call equals on it without a null check.
     */
    final String getCurrentFile()
    {
    	String filename = "";
    	
    	if(this.playlist != null) {
    		AudioItem item = this.playlist.getItem(this.currentTrackIndex);
    		
    		if(item != null) {
    			filename = item.getUri();
    		}
    	}
    	
    	return filename;
    }
    
    /**
     * A positive saved position with no seek bar changes nothing, since neither branch applies.
     */
    final void updateSavedPosition(String filename)
    {
		if(this.cacheService != null) {
			int position = this.cacheService.getInt(filename);
			
			// Only positive saved positions are applied. A stored 0 resets the seek bar.
			if(position > 0 && this.getSeekBar() != null) {
				this.seekBar.setProgress(position);
				
				final String positionText = TimeFormatter.formatPosition(position);
				this.setTimeCurrent(positionText);
			}
			else if(position <= 0) {
				this.resetPosition();
			}
		}
    }
    
    /**
     * Shows the goto entry when a track is shown and the service holds this playlist at a
     * different current index, for example shown index 2 while the playlist's current index is 5.
     * The options menu is invalidated only when the visibility actually flips.
     */
    final void updateGotoMenuItem() {
    	if(this.gotoCurrentItem != null) {
    		final boolean currentlyVisible = this.gotoCurrentItem.isVisible();
    		
    		final boolean showMenu = (this.audioService != null && this.currentTrackIndex != -1 && this.isPlayingTrack() && (this.playlist == null || this.playlist.getCurrentIndex() != this.currentTrackIndex));
    		
    		if(currentlyVisible != showMenu) {
    			this.gotoCurrentItem.setVisible(showMenu);
    			
    	        this.invalidateOptionsMenu();
    		}
    	}
    }

	// displays the total duration of the current track
	private void setTimeTotal(String s) {
		if(this.totalTimeText == null) {
			this.totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		
		if(this.totalTimeText != null) {
			this.totalTimeText.setText(s);
		}
	}

	// shows or hides the download, cancel download and delete menu items
    final void updateDownloadMenuItems() {
    	// determine if menu should be updated
    	boolean menuChanged = false;
    	
    	// With no cache service or playlist all three entries are hidden; otherwise each is
    	// recomputed, and invalidateOptionsMenu runs once at the end if any visibility changed.
    	if(this.cacheService != null && this.playlist != null) {
    		String currentFile = this.getCurrentFile();
    		AudioItem currentTrack = this.playlist.getItem(this.currentTrackIndex);
    		
    		// Here remote means a remote item not yet ready in the cache; a cached remote item
    		// counts as not remote, so only delete can show for it.
    		boolean remote = currentTrack != null && currentTrack.isRemote() && !this.cacheService.isReady(currentFile);
    		
    		// download new file
    		if(this.downloadItem != null) {
    			boolean visible = this.downloadItem.isVisible();
    			
        		boolean shouldDownload = (remote && this.canDownload(currentFile));
        		
        		if(visible != shouldDownload) {
    				this.downloadItem.setVisible(shouldDownload);
    				menuChanged = true;
    			}
    		}
    		
    		// option to cancel download
    		if(this.cancelDownloadItem != null) {
    			boolean visible = this.cancelDownloadItem.isVisible();
    			
    			// cancel item is visible if needed
    			boolean shouldShowCancel = false;
    			
    			if(remote) {
    				if(this.cacheService != null) {
    					// Here cancel shows only for DOWNLOADING, whereas onPrepareOptionsMenu
    					// also shows it for QUEUED through isDownloadPending.
    					boolean downloading = (this.cacheService.getState(currentFile) == CacheStatus.DOWNLOADING);
    					
    					if(downloading) {
    						shouldShowCancel = true;
    					}
    				}
    			}
    			
    			if(visible != shouldShowCancel) {
    				this.cancelDownloadItem.setVisible(shouldShowCancel);
    				menuChanged = true;
    			}
    		}
    		
    		// delete option
    		if(this.deleteItem != null) {
    			boolean visible = this.deleteItem.isVisible();
    			
    			// Delete depends only on the file being ready in the cache, whether or not the
    			// item is remote.
    			boolean shouldShowDelete = (currentTrack != null && this.cacheService.isReady(currentFile));
    			
    			if(visible != shouldShowDelete) {
    				this.deleteItem.setVisible(shouldShowDelete);
    				menuChanged = true;
    			}
    		}
    	}
    	else {
    		if(this.downloadItem != null && this.downloadItem.isVisible()) {
    			this.downloadItem.setVisible(false);
    			menuChanged = true;
    		}
    		
    		if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
    			this.cancelDownloadItem.setVisible(false);
    			menuChanged = true;
    		}
    		
    		if(this.deleteItem != null && this.deleteItem.isVisible()) {
    			this.deleteItem.setVisible(false);
    			menuChanged = true;
    		}
    	}
    	
    	if(menuChanged) {
    		invalidateOptionsMenu();
    	}
    }
    
    // displays the playback position of the current track
	final void setTimeCurrent(String s) {
		if(this.currentTimeText == null) {
			this.currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		
		if(this.currentTimeText != null) {
			this.currentTimeText.setText(s);
		}
	}
	
    // sets the position of the current track to 0
	final void resetPosition() {
		// reset position in seek bar
		if(this.seekBar == null) {
			this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if(this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		
		// reset position label
		this.setTimeCurrent("0:00");
	}

	// updates the seek bar, time labels and play/pause buttons from the audio service
	final void updatePlaybackUi() {
		// The seek bar is looked up again on every call rather than reusing the cached field.
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if(this.seekBar != null && this.audioService != null) {
			// The service counts as initialized for this screen only when it holds this playlist
			// and its track index equals the shown one; otherwise the saved position from the
			// cache is shown.
			boolean serviceInitialized = (this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist())) ? (this.audioService.getTrackIndex() == this.currentTrackIndex) : false;
			
			// set text to time information
			if(this.audioService.isPrepared() && serviceInitialized) {
				// Max comes from the service's duration, replacing the value loadTrack derived
				// from the item.
				this.seekBar.setMax(this.audioService.getDuration());
				
				int position = this.audioService.getPosition();
				
				if(position > 0) {
					this.seekBar.setProgress(position);
					
					// format and show text
					final String positionText = TimeFormatter.formatPosition(position);
					this.setTimeCurrent(positionText);
				}
				else {
					this.seekBar.setProgress(0);
					
					// set text
					this.setTimeCurrent("0:00");
				}
				
				// if duration is available, set text
				int duration = this.audioService.getDuration();
				
				if(duration > 0) {
					final String totalTimeText = TimeFormatter.formatPosition(duration);
					this.setTimeTotal(totalTimeText);
				}
				else {
					this.setTimeTotal("0:00");
				}
				
	    		if(this.audioService.isPlaying()) {
					// PositionUpdater is posted on the seek bar after one second only while
					// playing; a paused or stopped service gets no timed refresh from here.
					this.seekBar.postDelayed(positionUpdater, 1000L);
	    		}
			}
			// track isn't loaded in service
			else {
				AudioItem item = null;
				
				if(this.playlist != null) {
					item = this.playlist.getItem(this.currentTrackIndex);
				}
				
				// A saved position above 0 is shown on both bar and label and 0 resets both; with
				// no cache service or no item only the bar is reset and the label keeps its text.
				if(this.cacheService != null && item != null) {
					// get saved position, if available
					int savedPosition = this.cacheService.getInt(item.getUri());
					
		    		if(savedPosition > 0) {
		    			// set progress
		    			this.seekBar.setProgress(savedPosition);
		    			
		    			// set text
		    			final String timeText = TimeFormatter.formatPosition(savedPosition);
		    			this.setTimeCurrent(timeText);
		    		}
		    		else {
		    			this.seekBar.setProgress(0);
		    			
		    			// set text
		    			this.setTimeCurrent("0:00");
		    		}
				}
	    		else {
	    			// no position; set progress to 0
	    			this.seekBar.setProgress(0);
	    		}
			}
			
			// listen for seek bar changes
			this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarTracker(this));
    		
			// update play/pause buttons
			this.updatePlayPauseButtons(this.audioService.isPlaying() && serviceInitialized);
		}
	}
	
	// starts blinking the current time text
	final void startTimeBlink() {
		if(this.timeBlinker != null) {
			this.timeBlinker.start();
		}
	}
	
	// stops blinking and shows the current time text
	final void stopTimeBlink() {
		// The blinker is stopped only once the time view has been found, so the label can be
		// forced visible afterwards; before then this call does nothing.
		if(this.timeBlinker != null && this.currentTimeText != null) {
			this.timeBlinker.stop();
			
			// position text now visible
			this.currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	// tracks the current position of the media player and
	// updates the UI with that information
	Runnable positionUpdater = new PositionUpdater(this);

	// listener for the play click event
	private PlayClickListener23 playClickListener = new PlayClickListener23(this);
	
	// listener for tracking pause click events
	private PauseClickListener8 pauseClickListener = new PauseClickListener8(this);
	
	/** connects to the audio service */
	private ServiceConnection audioServiceConnection = new EpisodeRebindPlaybackConnection(this);
	
	/** connects to the audio cache service */
	private ServiceConnection cacheServiceConnection = new AudioServiceConnection11(this);
	
	@Override
	public void onBackPressed() {
		// Back reports the activity to AdManager and then finishes directly instead of running the
		// default back handling.
		AdManager.onActivitySaved(this);

		finish();
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Every id in the switch reports handled; unknown ids go to the superclass.
		boolean handled = true;
		
		switch(item.getItemId()) {
		// Download-and-play goes through the bound cache service with autoplay, or without one
		// through a DOWNLOAD intent carrying FROM_URI and AUTOPLAY true; plain download is the
		// same with autoplay false.
		case MENU_DOWNLOAD_AND_PLAY:
			if(this.cacheService != null) {
				this.cacheService.download(this.getCurrentFile(), false, true);
			}
			else {
				Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentFile());
				downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
				this.startService(downloadIntent);
			}
			break;
			
		case MENU_DOWNLOAD:
			if(this.cacheService != null) {
				this.cacheService.download(this.getCurrentFile(), false, false);
			}
			else {
				Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentFile());
				downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				this.startService(downloadIntent);
			}
			break;
			
		case MENU_CANCEL_DOWNLOAD:
			if(this.cacheService != null) {
				// Cancel needs a bound cache service; without one the selection does nothing.
				this.cacheService.cancelDownload(this.getCurrentFile());
			}
			break;
			
		case MENU_STREAM:
			this.startPlayback(PlayMode.STREAM);
			break;
			
		case MENU_PLAY:
			// Play uses the preferred play mode read in onStart, while stream always forces
			// STREAM.
			this.startPlayback(this.playbackMode);
			break;
			
		case MENU_PAUSE:
			if(this.isCurrentTrackLoaded()) {
				this.pausePlayback();
			}
			break;
			
		case MENU_STOP:
			if(this.isPlayingTrack()) {
				this.startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
			}
			break;
			
		case MENU_REWIND:
			if(this.isPlayingTrack()) {
				// Rewind seeks the service to 0 and saves 0 for the playlist's current item, which
				// need not be the track shown; the seek bar and label reset only if the shown
				// track is the loaded one.
				this.audioService.seekTo(0);
					
				// save rewound state
				if(this.cacheService != null) {
					if(this.playlist != null) {
						AudioItem currentItem = this.playlist.getCurrentItem();
						
						if(currentItem != null) {
							this.cacheService.putInt(currentItem.getUri(), 0);
						}
					}
				}
				
				// update UI
				if(this.getSeekBar() != null && this.isCurrentTrackLoaded()) {
					this.seekBar.setProgress(0);
					this.setTimeCurrent("0:00");
				}
			}
			break;
			
		case MENU_DELETE:
			if(this.cacheService != null) {
				this.cacheService.deleteItem(this.getCurrentFile());
			}
			else {
				Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentFile());
				this.startService(deleteIntent);
			}
			break;
			
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Views are looked up after setContentView; the play and pause buttons and the buttons
		// area each open the context menu built in onCreateContextMenu.
		this.setContentView(R.layout.podcast_episode_podcast3915);
		
		// set status text color
		TextView statusText = (TextView)findViewById(R.id.status_text);
		if(statusText != null) {
			try {
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch(IllegalArgumentException iae) {
				// invalid color; ignore
			}
		}
		
		// playback buttons
		if(this.playButton == null) {
			this.playButton = (ImageButton)findViewById(R.id.play);
		}
		
		// set click listeners
		if(this.playButton != null) {
			this.playButton.setOnClickListener(this.playClickListener);
			registerForContextMenu(this.playButton);
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		// set click listeners
		if(this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			registerForContextMenu(this.pauseButton);
		}
		
		if(this.buttonsView == null) {
			this.buttonsView = findViewById(R.id.buttons);
		}
		
		// show context menu on click
		if(this.buttonsView != null) {
			registerForContextMenu(this.buttonsView);
		}
		
		// The theme id is resolved once; a negative id leaves the app name as the action bar
		// title.
		if(this.iconResId == -1) {
			this.iconResId = UiHelper.resolveThemeId(this, "com.mivorio.dev236075.app245542.Podcast3915");
		}
		
		ActionBar actionBar = this.getSupportActionBar();
		
		if(actionBar != null) {
			// style the action bar with the grid icon from the theme
			UiHelper.applyActionBarStyle(actionBar, true, theme.getDrawable(this, "button_grid"));

			// set the title
			if(this.iconResId >= 0) {
				String title = UiHelper.resolveTitle(this, this.iconResId);
				UiHelper.setActionBarTitle(actionBar, title);
			}
			else {
				UiHelper.setActionBarTitle(actionBar, this.getString(R.string.app_name));
			}
		}
		
		// tint background layer
		View frostView = findViewById(R.id.background_frosting);
		if(frostView != null) {
			frostView.setBackgroundColor(2134061875);
		}
		
		if(savedInstanceState != null) {
			// Restores the index saved under "Track" by onSaveInstanceState; the track is loaded
			// here only if a playlist already exists, and onStart loads it once the playlist is
			// fetched.
			int currentItem = savedInstanceState.getInt("Track");
			this.currentTrackIndex = currentItem;

            if(this.playlist != null && this.currentTrackIndex != -1) {
				this.loadTrack(this.currentTrackIndex);
			}
		}
		
		// load from playlist if available
		if(this.playlist != null && this.currentTrackIndex == -1) {
			Intent startingIntent = this.getIntent();
			
			if(startingIntent != null) {
				int trackIndex = startingIntent.getIntExtra("TRACK_INDEX", -1);
				
				// set current playlist
		    	this.playlist = Podcast3915_PlaylistManager.getPlaylist();
		    	
				this.loadTrack(trackIndex);
			}
		}
		
		// show ad
		AdManager.showAd(this);

		// set audio service stream to media
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Entries depend on whether the shown track can play now, being not remote or already
        // cached, or must be fetched first; without a cache service or playlist only the header is
        // set.
        super.onCreateContextMenu(menu, v, menuInfo);

        if(menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            
            if(this.cacheService != null && this.playlist != null) {
            	AudioItem trackItem = this.playlist.getItem(this.currentTrackIndex);
            	
            	// show download opts if track is remote
            	boolean isRemote = (trackItem != null && trackItem.isRemote());
            	
            	if(!isRemote || this.cacheService.isReady(this.getCurrentFile())) {
                    // With no bound service isCurrentTrackLoaded is false, so the else branch's
                    // condition is true before audioService is touched and only Play is offered.
                    if(this.audioService != null) {
    	                // allow play option if the current track isn't playing
    	            	if(!this.isCurrentTrackLoaded() || !this.audioService.isPlaying()) {
    	            		addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
    	                }
    	            	
    	                if(this.isCurrentTrackLoaded() && this.audioService.isPlaying()) {
    	                	addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
    	                }

    	                // stop option
    	                if(this.isCurrentTrackLoaded() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
    	                	addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
    	            	}
                    }
                    else {
		                // allow play option if the current track isn't playing
		            	if(!this.isCurrentTrackLoaded() || !this.audioService.isPlaying()) {
		            		addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
		                }
                    }
            	}
            	else {
            		// remote and not yet downloaded
            		if(Podcast3915_Episode.downloadEnabled && this.canDownload(this.getCurrentFile())) {
                        addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
            		}
            		
            		if(this.isDownloadPending(this.getCurrentFile())) {
                        addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
            		}
            		
            		// check if item can be streamed
            		CacheStatus status = null;
            		
            		if(this.cacheService != null) {
	            		status = this.cacheService.getState(this.getCurrentFile());
            		}
            		
            		// Stream is offered for any state other than STREAMING, DOWNLOADING,
            		// DOWNLOADED, PLAYING and PAUSED, which includes QUEUED and NONE.
            		boolean streamable = (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED);
            		
            		if(streamable) {
            			// allow streaming
            			addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
            		}

	                // pause option
	            	if(this.isCurrentTrackLoaded() && this.audioService.isPlaying()) {
	            		// isCurrentTrackLoaded is false with no bound service, so these
	            		// audioService calls run only when one is bound.
	            		addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
	                }

	                // stop option
	                if(this.isCurrentTrackLoaded() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
	                	addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
	            	}
            	}
                
                // rewind
                if(this.seekBar != null && this.seekBar.getProgress() > 0) {
                	// In either branch rewind appears whenever the seek bar sits past 0, and
                	// delete whenever the file is ready in the cache.
                	addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
                }
                
        		if(this.cacheService.isReady(this.getCurrentFile())) {
                	addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
        		}
            }
        }
    }
  
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Dialog id 0 is the about dialog; other ids go to the superclass.
		switch(id) {
		case 0:
			// create about dialog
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
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// These references are what updateGotoMenuItem, updateDownloadMenuItems and
		// onPrepareOptionsMenu toggle; findItem returns null for ids missing from the menu
		// resource.
		this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
    	this.downloadItem = menu.findItem(R.id.download);
    	this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
    	this.deleteItem = menu.findItem(R.id.delete);
        
    	// Without sharing enabled the share entry is removed from the menu.
    	if(this.shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
            	ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
            	
            	if(provider != null) {
            		// set history file
                	provider.setShareHistoryFileName("share_history.xml");
                	
	            	// attach track name
	            	String trackDescription = "";
	    			
	    			String activityTitle = this.getTitle().toString();
	    			final Playlist cp = this.playlist;

	    			// attach track attributes
	    			if(cp != null) {
	    				AudioItem ai = cp.getItem(this.currentTrackIndex);

	    				if(ai != null) {
	    					String title = ai.getTitle();
	    					String artist = ai.getArtist();
	    					String artistUrl = ai.getArtistUrl();
	    					String date = ai.getDate();
	    					
	    					boolean hasArtist = (artist != null && artist.length() > 0);
	    					boolean hasArtistUrl = (artistUrl != null && artistUrl.length() > 0);
	    					boolean hasDate = (date != null && date.length() > 0);
	    					
	    					// Builds the share description from the title and a parenthesized list
	    					// of artist, artist URL and parsed date; title T with only artist A
	    					// gives "T (A)", and with artist A and URL u gives "T (A, u)". The
	    					// item URI is then appended after a space, and with no playlist the
	    					// activity title is used instead.
	    					if(hasArtist || hasArtistUrl || hasDate) {
		    					title += " (";
	    	    				
		    					if(hasArtist) {
		    						title += artist;
	    	    					
	    	    					if(hasArtistUrl) {
	    	    						title += ", " + artistUrl;
	    	    					}

	    	    					if(hasDate) {
	    	    						Date parsedDate = DateParser.parseDate(date);
	    	    						
	    	    						if(parsedDate != null) {
	    	    							title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	    	    						}
	    	    					}
	    						}
	    						else if(hasArtistUrl) {
	    							title += artistUrl;
	    							
	    	    					if(hasDate) {
	    	    						Date parsedDate = DateParser.parseDate(date);
	    	    						
	    	    						if(parsedDate != null) {
	    	    							title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	    	    						}
	    	    					}
	    						}
	    						else {
	    							if(hasDate) {
	    	    						Date parsedDate = DateParser.parseDate(date);
	    	    						
	    	    						if(parsedDate != null) {
	    	    							title += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	    	    						}
	    							}
	    						}
	    						
	        					title += ")";
	    					}
	    					
	    					trackDescription = title + " " + ai.getUri();
	    				}
	    			}
	    			else {
	    				trackDescription = activityTitle;
	    			}
	    			
	            	// set share intent
	            	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	            	shareIntent.setType("text/plain");
	            	shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, trackDescription));
	    			
	            	// set share intent in provider
	            	provider.setShareIntent(shareIntent);
            	}
            }
    	}
    	else {
    		menu.removeItem(R.id.share);
    	}

		// set theme values
    	UiHelper.applyMenuStyle(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		
		super.onDestroy();
		// The time blinker is stopped after the superclass has run, and the frosting view's
		// drawables are released if the view was set.
		this.timeBlinker.stop();
		
		if(frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is stored so later getIntent calls see it; the playlist is replaced only when
        // the manager returns one, and a track is loaded only when TRACK_INDEX is present.
        if (intent != null) {
            setIntent(intent);
            
            Playlist newPlaylist = Podcast3915_PlaylistManager.getPlaylist();
            if(newPlaylist != null) {
            	this.playlist = newPlaylist;
            }
    		
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
    		
    		if(trackIndex != -1) {
    			this.loadTrack(trackIndex);
    		}
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Preferences is the only case that launches an activity, through launchIntent after the
		// switch; download, cancel, rewind and delete follow the same paths as the context-menu
		// handlers.
		boolean handled = true;
		Intent launchIntent = null;
		
		switch(item.getItemId()) {
		case R.id.stop:
			if(this.isPlayingTrack()) {
				this.startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
			}
			break;
			
		case R.id.preferences:
			launchIntent = new Intent(this, PodcastPreferences.class);
			break;
			
		case R.id.download:
			if(this.cacheService != null) {
				this.cacheService.download(this.getCurrentFile(), false, false);
			}
			else {
				Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentFile());
				downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				this.startService(downloadIntent);
			}
			break;
			
		case R.id.cancel_download:
			if(this.cacheService != null) {
				this.cacheService.cancelDownload(this.getCurrentFile());
			}
			break;

		case R.id.goto_current_track:
			if(this.playlist != null) {
				// The playlist's current index is loaded as the shown track; -1 means there is
				// none and is reported with a toast.
				int currentTrackIndex = this.playlist.getCurrentIndex();
				
				if(currentTrackIndex != -1) {
					this.loadTrack(currentTrackIndex);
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
			if(this.isPlayingTrack()) {
				this.audioService.seekTo(0);
					
				// save rewound state
				if(this.cacheService != null) {
					if(this.playlist != null) {
						AudioItem currentItem = this.playlist.getCurrentItem();
						
						if(currentItem != null) {
							this.cacheService.putInt(currentItem.getUri(), 0);
						}
					}
				}
				
				// update UI
				if(this.getSeekBar() != null && this.isCurrentTrackLoaded()) {
					this.seekBar.setProgress(0);
					this.setTimeCurrent("0:00");
				}
			}
			break;
			
		case R.id.delete:
			if(this.cacheService != null) {
				this.cacheService.deleteItem(this.getCurrentFile());
			}
			else {
				Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentFile());
				this.startService(deleteIntent);
			}
			break;

		default:
			// Ids not handled here go to UiHelper first, and to the superclass only when UiHelper
			// declines them.
			if(!UiHelper.handleCommonMenuItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
			break;
		}
		
		if(launchIntent != null) {
			this.startActivity(launchIntent);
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
		// hide goto option if playlist isn't available
		// or the audio service isn't playing a track
		if(this.gotoCurrentItem != null) {
			// The goto entry shows when the service holds this playlist and its current index is
			// set and differs from the shown track; without a playlist or bound service it is
			// hidden.
			if(this.playlist != null && this.audioService != null) {
				boolean serviceInitialized = this.playlist.isSameAs(this.audioService.getPlaylist());
				int visibleTrackIndex = this.playlist.getCurrentIndex();
			
				// show goto button
				this.gotoCurrentItem.setVisible(serviceInitialized && visibleTrackIndex != -1 && visibleTrackIndex != this.currentTrackIndex);
			}
			else {
				// no service; hide menu
				this.gotoCurrentItem.setVisible(false);
			}
		}
		
        // Unlike updateDownloadMenuItems, visibility is set on every call here and also depends on
        // downloadEnabled; cancel shows for QUEUED as well as DOWNLOADING through
        // isDownloadPending.
        if(Podcast3915_Episode.downloadEnabled && this.cacheService != null && this.playlist != null) {
    		String currentFile = this.getCurrentFile();
    		
    		AudioItem currentTrack = this.playlist.getItem(this.currentTrackIndex);
    		
    		boolean remote = (currentTrack != null && currentTrack.isRemote() && !this.cacheService.isReady(currentFile));
    		
    		if(this.downloadItem != null) {
    			this.downloadItem.setVisible(remote && canDownload(currentFile));
    		}
    		
    		if(this.cancelDownloadItem != null) {
    			this.cancelDownloadItem.setVisible(remote && this.isDownloadPending(currentFile));
    		}
    		
    		if(this.deleteItem != null) {
    			this.deleteItem.setVisible(currentTrack != null && this.cacheService.isReady(currentFile));
    		}
        }
        else {
        	if(this.downloadItem != null) {
        		this.downloadItem.setVisible(false);
        	}
        	
    		if(this.cancelDownloadItem != null) {
    			this.cancelDownloadItem.setVisible(false);
    		}
        	
    		if(this.deleteItem != null) {
    			this.deleteItem.setVisible(false);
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
		// save state
		super.onSaveInstanceState(outState);
		
		// Saved under "Track" for onCreate to restore after recreation.
		outState.putInt("Track", this.currentTrackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		// get playlist
		if(this.playlist == null) {
	    	// The playlist comes from Podcast3915_PlaylistManager; a known currentTrackIndex wins
	    	// over the intent's TRACK_INDEX when choosing the track to load.
	    	this.playlist = Podcast3915_PlaylistManager.getPlaylist();
			
			this.playlist = Podcast3915_PlaylistManager.getPlaylist();
		}

		// make sure playlist is loaded
		if(this.playlist != null) {
			// make sure track is loaded via index
			if(this.currentTrackIndex != -1) {
				this.loadTrack(this.currentTrackIndex);
			}
			// otherwise load the track named by the intent
			else {
				Intent intent = this.getIntent();
				
				if(intent != null) {
	                int tmpTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	                
	                if(tmpTrackIndex != -1) {
	        			// make sure track is loaded
	        			this.loadTrack(tmpTrackIndex);
	                }
				}
			}
		}
		
		// check playback preference
		this.playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// rebind any previously bound services
		if(!this.audioServiceBound && !this.audioServiceBinding) {
			// Binding starts only when the service is neither bound nor pending; the START intent
			// carries player type 2, like the PLAY intents.
			this.audioServiceBinding = true;
			
			Intent i = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			
			// attach player type
			i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			
			this.bindService(i, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Same pending-flag guard for the cache service.
		if(!this.cacheServiceBound && !this.cacheServiceBinding) {
			this.cacheServiceBinding = true;
			Intent cacheServiceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			this.bindService(cacheServiceIntent, this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// register listener for broadcasts
    	if(this.audioServiceReceiver == null) {
	    	// Receivers are registered only if not already held; onStop unregisters and nulls
	    	// them, so each start and stop pair registers each receiver once.
	    	IntentFilter iFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
	    	iFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	iFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
	    	iFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
	    	iFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
	    	// The filters add CATEGORY_DEFAULT, so a broadcast carrying any other category does
	    	// not match.
	    	iFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    
	    	this.audioServiceReceiver = new Podcast3915_Episode$AudioServiceReceiver(this);
	    	
	    	if(this.audioServiceReceiver != null) {
	    		this.registerReceiver(this.audioServiceReceiver, iFilter);
	    	}
    	}
    	
    	if(this.fileDownloaderReceiver == null) {
	    	IntentFilter iFilter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
	    	iFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
	    	iFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
	    	iFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
	    	iFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    
	    	this.fileDownloaderReceiver = new Podcast3915_Episode$FileDownloaderReceiver(this);
	    	
	    	if(this.fileDownloaderReceiver != null) {
	    		this.registerReceiver(this.fileDownloaderReceiver, iFilter);
	    	}
    	}
    	
    	if(this.cacheReceiver == null) {
	    	IntentFilter iFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
	    	iFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
	    	iFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
	    	iFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
	    	iFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
	    	iFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
	    	iFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	
	    	this.cacheReceiver = new Podcast3915_Episode$AudioCacheServiceReceiver(this);
	    	
	    	if(this.cacheReceiver != null) {
	    		this.registerReceiver(this.cacheReceiver, iFilter);
	    	}
    	}
    	
    	// set initial state for ui elements
    	this.updatePlaybackUi();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// save the cache metadata
		if(this.cacheService != null) {
			// The cache metadata is saved under the same file name the cache receiver checks on
			// LOADED, directly or through a SAVE_CACHE intent when no service is bound.
			this.cacheService.saveCache("Podcast3915_cache.dat");
		}
		else {
			Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
			cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3915_cache.dat");
			
			this.startService(cacheIntent);
		}
		
		// unbind audio service
		if(this.audioServiceBound) {
			// remove service
			this.unbindService(this.audioServiceConnection);
			// Flags and reference are reset so onStart binds again and no method here uses the
			// unbound service after the stop.
			this.audioServiceBound = false;
			this.audioServiceBinding = false;
			
			// dereference service
			this.audioService = null;
		}

		// unbind cache service
		if(this.cacheServiceBound) {
			// remove service
			this.unbindService(this.cacheServiceConnection);
			this.cacheServiceBound = false;
			this.cacheServiceBinding = false;
			
			// dereference service
			this.cacheService = null;
		}
		
		// unregister broadcast receivers
    	if(this.audioServiceReceiver != null) {
    		this.unregisterReceiver(this.audioServiceReceiver);
    		this.audioServiceReceiver = null;
    	}

    	if(this.fileDownloaderReceiver != null) {
    		this.unregisterReceiver(this.fileDownloaderReceiver);
    		this.fileDownloaderReceiver = null;
    	}

    	if(this.cacheReceiver != null) {
    		this.unregisterReceiver(this.cacheReceiver);
    		this.cacheReceiver = null;
    	}
		
    	// remove references
    	this.statusText = null;
    	// The cached status and seek bar views are dropped so they are looked up again after the
    	// next start.
    	this.seekBar = null;
    	
		AdManager.onActivityStopped(this);
	}

}
