/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stream,
 * download, cancel or delete it. In onStart the activity binds two services: an AudioService that
 * plays audio and an AudioCacheService that keeps a cache state and a saved seek position for each
 * episode URL. onStop unbinds both services and the three broadcast receivers. Commands go to
 * AudioService as intents. Results come back as broadcasts, and their handlers refresh the seek
 * bar, status line, play/pause buttons and menu items, but only when the broadcast's URL or track
 * matches currentTrack. Positions are written to the cache service with putInt and read back with
 * getInt, so each episode reopens where it was left.
 */
package com.mivorio.dev236075.app245542;

import android.app.Dialog;
import android.content.BroadcastReceiver;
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

public class Podcast3913_Episode extends SherlockActivity {
    /**
     * Looked up lazily by the download receivers; it is shown while a download's scaled progress
     * is below its scaled total and hidden on completion, cancel or error.
     */
    ProgressBar downloadProgress;
    SeekBar seekBar;
    private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView frostingView;
	/**
	 * -1 means not yet looked up. onCreate resolves it once; a negative result after the lookup
	 * makes the action bar fall back to the app name.
	 */
	int themeId = -1;
	/**
	 * Index into playlist of the episode on screen, or -1 when none is shown. It is assigned by
	 * showTrack, and only after the item at that index exists, and is restored from the "Track"
	 * key of the saved state.
	 */
	int currentTrack = -1;
	/**
	 * Only ever false in this class, so onCreateOptionsMenu takes the share branch only if this
	 * changes; otherwise it removes the share item.
	 */
	private boolean shareEnabled = false;
	private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    TextView currentTimeText;
    private TextView totalTimeText;
	/**
	 * Taken from Podcast3913_PlaylistManager in onStart and onNewIntent. While it is null,
	 * showTrack and most menu logic do nothing.
	 */
	Playlist playlist;
	/**
	 * Used by the plain "play" context item. It is overwritten from PodcastPreferences on every
	 * onStart, so the STREAM default only holds until then.
	 */
	PlayMode playMode = PlayMode.STREAM;
	boolean serviceBound;
	/**
	 * Set just before each bindService call, so onStart does not issue a second bind while the
	 * first is still pending. onStop clears it together with serviceBound.
	 */
	private boolean serviceBinding;
	/**
	 * Posts the delayed status refresh after a cached file is deleted.
	 */
	final Handler handler = new Handler();
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Attached to the play button. setPlayPauseVisible also puts it on the buttons container
	 * whenever the play button is the visible one.
	 */
	private RetryClickListener2 playClickListener = new RetryClickListener2(this, (byte) 0);
    /**
     * Attached to the pause button, and to the buttons container while the pause button is
     * visible.
     */
    private PlayClickListener20 pauseClickListener = new PlayClickListener20(this, (byte) 0);
    private ServiceConnection audioConnection = new EpisodeAudioConnection3(this);
    AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	boolean cacheFlag;
	/**
	 * Started while playback is paused and stopped when playback starts, stops or is preparing.
	 * onDestroy also stops it.
	 */
	private ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable11(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing this
	 * track.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable12(this);
	/**
	 * Static and always true here. It gates the download items in both the options menu and the
	 * context menu.
	 */
	private static boolean downloadsEnabled = true;
	AudioCacheService cacheService;
    private TextView statusText;
    boolean cacheServiceBound;
    /**
     * Same guard as serviceBinding, but for the AudioCacheService binding.
     */
    private boolean cacheServiceBinding;
    private ServiceConnection cacheConnection = new EpisodeCacheConnection16(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		// The layout has to be set before any findViewById call below, or every lookup returns
 		// null.
 		setContentView(R.layout.podcast_episode_podcast3913);
 		TextView statusView = (TextView)findViewById(R.id.status_text);
 		if (statusView != null) {
				// If the colour cannot be parsed, the exception is swallowed and the status text
				// keeps its layout colour.
				try {
					statusView.setTextColor(ColorParser.parse("#bebebe"));
				}
				catch (IllegalArgumentException e) {
				}
		}
 		if (playButton == null) {
 			playButton = (ImageButton)findViewById(R.id.play);
 		}
 		if (playButton != null) {
 			playButton.setOnClickListener(playClickListener);
 			// A long press on the play button, the pause button or their container opens the menu
 			// built in onCreateContextMenu.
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
    	// The theme id is resolved only once; its sign decides below whether the action bar shows
    	// the activity title or the app name.
    	if (themeId == -1) {
			themeId = UiHelper.getThemeId(this, "com.mivorio.dev236075.app245542.Podcast3913");
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			UiHelper.setupActionBar(ab, true, themeHelper.getThemeDrawable(this, "button_grid"));	
			if (themeId >= 0) {
				UiHelper.setActionBarTitle(ab, UiHelper.getActivityTitle(this, themeId));
			}
			else {
				UiHelper.setActionBarTitle(ab, getString(R.string.app_name));
			}
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}	
		// Restores the index written by onSaveInstanceState. It is displayed here only if a
		// playlist is already present; otherwise onStart shows it once the playlist has been
		// fetched.
		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null) {
				if (currentTrack != -1) {
					showTrack(currentTrack);
				}
			}
		}
		// With a playlist and no restored track, the index comes from the TRACK_INDEX extra, which
		// defaults to -1. showTrack returns early when no item exists at that index.
		if (playlist != null) {
			if (currentTrack == -1) {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					playlist = Podcast3913_PlaylistManager.getPlaylist();
					showTrack(track);
				}
			}
		}
		AdManager.showAd(this);
		// Routes the hardware volume keys to the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Caches the view. onStop clears seekBar, so the first call after a restart looks it up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Returns "" when there is no playlist or no item at currentTrack. Broadcast handlers compare
	 * only non-empty URLs against this, so nothing matches in that case.
	 */
	final String getCurrentFile() {
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUrl() : "";
	}
	
	/**
	 * The cache service's state wins unless it is NONE or the service is unbound. For example,
	 * asking for PLAYING while the cache reports DOWNLOADING yields DOWNLOADING.
	 */
	final CacheStatus resolveStatus(String file, CacheStatus defaultStatus) {
		CacheStatus status = cacheService != null ? cacheService.getState(file) : CacheStatus.NONE;
		return status == CacheStatus.NONE ? defaultStatus : status;
	}
	
	/**
	 * Writes free text, such as "buffering" or download progress, instead of a CacheStatus
	 * description.
	 */
	final void setStatusText(String status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(status);
		}
	}
	
	/**
	 * STOPPED and READY clear the line, so an idle episode shows no status. Every other state
	 * shows its own describe text.
	 */
	void setStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			}
			else {
				statusText.setText(status.describe(this));
			}
		}
	}
	
	/**
	 * Does nothing while the cache service is unbound, which leaves the previous status text in
	 * place.
	 */
	final void updateStatus(String file) {
		if (cacheService != null) {
			CacheStatus status = cacheService.getState(file);
			setStatus(status);
		}
	}
	
	/**
	 * True when the service is working on this playlist, whatever track it is on. The stop and
	 * rewind commands rely on this check.
	 */
	private boolean isCurrentPlaying() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Narrower than isCurrentPlaying: the service must also be on the track shown here.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == currentTrack;
	}
	
	/**
	 * Used to decide whether a cancel-download option is offered.
	 */
	private boolean isQueuedOrDownloading(String file) {
		if (cacheService == null) {
			return false;
		}
		CacheStatus status = cacheService.getState(file);
		if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
			return true;
		}
		return false;
	}
	
	/**
	 * Null or empty names never match, so broadcasts without a URL are ignored.
	 */
	final boolean isCurrentFile(String file) {
		return file != null && file.length() > 0 && file.equals(getCurrentFile());
	}
	
	/**
	 * The item should be visible when the service is bound, a track is shown, the service is on
	 * this playlist and the playlist's current index differs from the displayed track. The menu is
	 * invalidated only when that visibility flips.
	 */
	final void updateGotoMenu() {
		if (gotoCurrentItem != null) {
			boolean wasVisible = gotoCurrentItem.isVisible();
			boolean visible = audioService == null || currentTrack == -1 || !isCurrentPlaying() || playlist != null && playlist.getCurrentIndex() == currentTrack ? false : true;
			boolean changed = playlist == null || audioService == null || wasVisible == visible;
			// !wasVisible == visible parses as (!wasVisible) == visible, which is true exactly
			// when the new visibility differs from the old one.
			if (!wasVisible == visible) {
				gotoCurrentItem.setVisible(visible);
				invalidateOptionsMenu();
			}
		}
	}	

	/**
	 * False while the cache service is unbound, or when the URL is already queued, downloading,
	 * downloaded or playing. Any other state, NONE included, allows a new download.
	 */
	private boolean canDownload(String to) {
		if (cacheService == null) {
			return false;
		}
		CacheStatus status = cacheService.getState(to);
		if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING) {
			return false;
		}
		return true;
	}
	
	/**
	 * Updates the download, cancel and delete items one by one and invalidates the menu once, only
	 * if at least one item changed. Example: for a remote, uncached episode in state NONE,
	 * download is shown and cancel and delete are hidden. Once the cache reports it ready,
	 * download and cancel are hidden and delete is shown.
	 */
	final void updateMenuItems() {
		boolean menuChanged = false;
		if (cacheService != null && playlist != null) {
			String currentUrl = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			// Here "remote" means the item is remote and not yet fully cached. A cached remote
			// item counts as local for the download and cancel items.
			boolean visible, isRemote = item != null && item.isRemote() && !cacheService.isReady(currentUrl);
			if (downloadItem != null) {
				visible = isRemote && canDownload(currentUrl);
				boolean wasVisible = downloadItem.isVisible();
				if (wasVisible != visible) {
					downloadItem.setVisible(visible);
					menuChanged = true;
				}
			}
			if (cancelDownloadItem != null) {
				// This path shows cancel only for DOWNLOADING, while onPrepareOptionsMenu also
				// shows it for QUEUED.
				visible = isRemote && cacheService != null && cacheService.getState(currentUrl) == CacheStatus.DOWNLOADING;
				boolean wasVisible = cancelDownloadItem.isVisible();
				if (wasVisible != visible) {
					cancelDownloadItem.setVisible(visible);
					menuChanged = true;
				}
			}
			if (deleteItem != null) {
				visible = item != null && item.isRemote() && cacheService.isReady(getCurrentFile());
				boolean wasVisible = deleteItem.isVisible();
				if (wasVisible != visible) {
					deleteItem.setVisible(visible);
					menuChanged = true;
				}
			}
		}
		else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					menuChanged = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					menuChanged = true;
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					menuChanged = true;
				}
			}
		}
		if (menuChanged) {
			invalidateOptionsMenu();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist playlist = Podcast3913_PlaylistManager.getPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}
			int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1) {
				showTrack(track);
			}
		}
	}
	
	/**
	 * Restores the position the cache service saved for this URL. A stored 90000 sets the bar to
	 * 90000 and shows the matching formatted time; 0 or a missing value resets the bar and the
	 * time to zero.
	 */
	final void updateProgressFromCache(String file) {
		if (cacheService != null) {
			int position = cacheService.getInt(file);
			if (position > 0) {
				SeekBar seekBar = getSeekBar();
				if (seekBar != null) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
				}
			} else {
				resetProgress();
			}
		}
	}

 	/**
 	 * Redraws every field of the episode screen for the item at index, then aligns the status,
 	 * seek bar, menus and buttons with the live service. A missing playlist or item returns early
 	 * and leaves the previous episode displayed.
 	 */
 	void showTrack(int index) {
		if (playlist == null) {
			return;
		}
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		currentTrack = index;
		String title = item.getTitle();
		
		String description = item.getDescription();
		// A parseable date becomes a relative span measured from now and rounded to minutes. An
		// unparseable one is shown as the raw string, and an empty one hides the date line.
		String date = "";
		if (item.getDate() != null && item.getDate().length() > 0) {
			Date d = DateParser.parse(item.getDate());
			Date now = new Date();
			if (d != null) {
			    date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
			    date = item.getDate();
			}
			
		}
		String artist = item.getArtist();
		TextView txt;
		txt = (TextView)findViewById(R.id.title_text);
		if (txt != null) {
			txt.setText(title);
		}
		txt = (TextView)findViewById(R.id.track_text);
		// Shows a 1-based position: index 2 in a playlist of 10 passes 3 and 10 to the x_of_y
		// string.
		String track = currentTrack != -1 && playlist != null ? getString(R.string.x_of_y, currentTrack + 1, playlist.size()) : null;
		if (track != null) {
			if (txt != null) {
				txt.setText(track);
				txt.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (txt != null) {
				txt.setVisibility(View.GONE);
			}
		}
		txt = (TextView)findViewById(R.id.date_text);
		if (date != null && date.length() > 0) {
			if (txt != null) {
				txt.setText(date);
				txt.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (txt != null) {
				txt.setVisibility(View.GONE);
			}
		}
		txt = (TextView)findViewById(R.id.description_text);
		if (txt != null) {
			if (description != null) {
				txt.setText(description);
			}
			else {
				// A null description shows the no_description string instead of an empty area.
				txt.setText(getString(R.string.no_description));
			}
		}
		TextView artistTitle = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		txt = (TextView)findViewById(R.id.artist_text);
		// An empty artist hides the heading, the divider line and the value together, so no empty
		// "artist" section remains.
		if (artist.length() > 0) {
			if (artistTitle != null) {
				artistTitle.setVisibility(View.VISIBLE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if (txt != null) {
				txt.setText(artist);
				txt.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (artistTitle != null) {
				artistTitle.setVisibility(View.GONE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}
			if (txt != null) {
				txt.setVisibility(View.GONE);
			}
		}
		String currentUrl = item.getUrl();
		
		// The cache's saved status and position are applied first. The live service state below
		// overwrites them when the service is bound.
		updateStatus(currentUrl);
		updateProgressFromCache(currentUrl);
		
		// The item duration is multiplied by 1000 for the bar maximum: a duration of 300 gives a
		// maximum of 300000. The total-time text is formatted from the raw duration. With no
		// positive duration, the previous maximum and total text stay.
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatDuration(item.getDuration()));
			SeekBar seekBar = getSeekBar();
			if (seekBar != null) {
				seekBar.setMax(item.getDuration() * 1000);
			}
		}
		updateGotoMenu();
		updateMenuItems();
		// set the play pause button
		if (audioService != null) {
			setPlayPauseVisible(audioService.isPlaying());
			PlayerState state = audioService.getState();
			if (state == PlayerState.Playing) {
				updateSeekBar();
				stopProgressTimer();
				setStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
			}
			else if (state == PlayerState.Paused) {
				startProgressTimer();
				setStatus(CacheStatus.PAUSED);
			}
			else if (state == PlayerState.Stopped) {
				resetProgress();
				stopProgressTimer();
				setStatus(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
			}
			else if (state == PlayerState.Preparing) {
				stopProgressTimer();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(currentTrack);
					if (currentItem != null && currentItem.isRemote() && (cacheService == null || !cacheService.isReady(currentItem.getUrl()))) {
						setStatusText(getString(R.string.buffering));
					}
				}
			}
		}
		
		String reportId = "Podcast (" + UiHelper.getActivityTitle(this, themeId) + ")";
	}
 	
 	final void setCurrentTime(String time) {
 		if (currentTimeText == null) {
 			currentTimeText = (TextView)findViewById(R.id.time_current);
 		}
 		if (currentTimeText != null) {
 			currentTimeText.setText(time);
 		}
 	}

 	private void setTotalTime(String time) {
 		if (totalTimeText == null) {
 			totalTimeText = (TextView)findViewById(R.id.time_total);
 		}
 		if (totalTimeText != null) {
 			totalTimeText.setText(time);
 		}
 	}
 	
	/**
	 * Used whenever the service is stopped or on another track, so the screen never shows a stale
	 * position.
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
	
	/**
	 * Always looks the seek bar up again. If the service is prepared and on this track, the bar
	 * takes the service's duration and position, and progressUpdater is scheduled one second later
	 * while it plays. Otherwise the bar shows the position saved in the cache. A fresh
	 * ProgressSeekListener is installed on every call. The method returns early while audioService
	 * is null, so the buttons are not touched then.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null) {
			return;
		}
		boolean currentTrackIsPlaying = false;
		if (playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == currentTrack) {
			currentTrackIsPlaying = true;
		}
		if (audioService.isPrepared() && currentTrackIsPlaying) {
			seekBar.setMax(audioService.getDuration());
			int position = audioService.getPosition();
			if (position > 0) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatTime(position));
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
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
		else {
			// The service is on another track or not prepared, so the position saved in the cache
			// for this URL is shown instead.
			int position = 0;
			AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
			if (cacheService != null && item != null) {
				position = cacheService.getInt(item.getUrl());
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			else {
				// Without a cache service or an item, the bar goes to zero but the current-time
				// text keeps its old value.
				seekBar.setProgress(0);
			}
		}
		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
		// The pause button appears only when the service is playing and that playback is this
		// track.
		setPlayPauseVisible(audioService.isPlaying() && currentTrackIsPlaying);
	}
	
	final void startProgressTimer() {
        // Runs only while playback is paused.
        if (progressTimer != null) {
            progressTimer.start();
        }
	}

    final void stopProgressTimer() {
        // Acts only once currentTimeText has been looked up. After stopping the timer it makes
        // sure the current-time text is visible.
        if (progressTimer != null && currentTimeText != null) {
        	progressTimer.stop();
            currentTimeText.setVisibility(TextView.VISIBLE);
        }
    }

    /**
     * Starts or prepares playback of currentTrack. First it points the service at this playlist
     * and marks the request as coming from the user. Then it chooses by item type: local or live
     * items play at once; remote items play from the cache when fully cached; uncached remote
     * items either stream (STREAM mode) or are queued for download with the same arguments the
     * download-and-play context item uses. An invalid index returns before any service call.
     */
    void startPlayback(PlayMode playMode) {
    	if (playlist == null || !playlist.isValidIndex(currentTrack)) {
    		return;
    	}
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setUserRequested(true);
		}
		AudioItem item = playlist.getItem(currentTrack);
        if (item == null) {
        	return;
        }
        // Local and live items need no cache check. The seek-bar position is sent as SEEK_TO and
        // also saved for the URL.
        if (item.isLocalFile() || item.isLive()) {
			Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	        serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
	        // PLAYER_TYPE 2 is the value AudioServiceReceiver requires before it applies a state
	        // broadcast to this screen.
	        serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
	        int seekTo = getSeekProgress();
	        serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
	        if (cacheService != null) {
	        	cacheService.putInt(item.getUrl(), seekTo);
	        }
	        setStatus(CacheStatus.PLAYING);
	        startAndBind(serviceIntent);
        }
        else if (!item.isStreamUnavailable() && item.isRemote()) {
        	if (cacheService != null) {
        		if (cacheService.isReady(item.getUrl())) {
        			Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
        	        serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
        	        serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
        	        int seekTo = getSeekProgress();
        	        serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
        	        cacheService.putInt(item.getUrl(), seekTo);
        	        // The status shown depends on whether the service is already on this file and
        	        // playing from the cache.
        	        if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isPlayingFromCache()) {
        	        	setStatus(CacheStatus.STREAMING);
        	        }
        	        else {
        	        	setStatus(CacheStatus.PLAYING);
        	        }
        	        startAndBind(serviceIntent);
        		}
        		else {
        			// In STREAM mode an uncached episode plays from the network. In the other mode
        			// it is downloaded first, but only if canDownload allows it; otherwise nothing
        			// happens.
        			if (playMode == PlayMode.STREAM) {
	        			Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	        	        serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
	        	        serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
	        	        int seekTo = getSeekProgress();
	        	        serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
	        	        cacheService.putInt(item.getUrl(), seekTo);
	        	        // The status shown depends on whether the service is already streaming
	        	        // this same file.
	        	        if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
	        	        	setStatus(CacheStatus.PLAYING);
	        	        }
	        	        else {
	        	        	setStatus(CacheStatus.STREAMING);
	        	        }
	        	        startAndBind(serviceIntent);
        			}
        			else if (canDownload(item.getUrl())) {
        				String from = item.getUrl();
    	        		if (from != null && from.length() > 0) {
    	        			// The saved position is stored before the download starts, so playback
    	        			// can resume there later. No external storage means a toast and no
    	        			// download.
    	        			if (StorageChecker.isExternalAvailable()) {
    	        				cacheService.putInt(item.getUrl(), getSeekProgress());
    							if (!cacheService.download(from, false, true)) {
    								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
    							}
    	        			}
    	        			else {
    	        				Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
    	        			}
    	        		}
        			}
        		}
        	}
        	else {
    			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
        	}
        }
    }
    
    /**
     * Returns 0 when the seek bar cannot be found, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
    	if (getSeekBar() != null) {
    		return seekBar.getProgress();
    	}
    	return 0;
    }
    
    private void startAndBind(Intent serviceIntent) {
        // startService keeps the service running after this activity unbinds. The bind happens
        // only if not already bound, and serviceBinding is set first so onStart does not bind
        // twice. An existing binding instead refreshes the seek bar at once.
        startService(serviceIntent);
        // bind the activity to the service
        if (!serviceBound) {
            serviceBinding = true;
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else {
        	updateSeekBar();
        }
    }

	/**
	 * Keeps the screen in step with AudioService broadcasts about state, position, track changes
	 * and errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
				// A state is applied only when it comes from player type 2 and concerns this
				// playlist's current item at the displayed index. Any other state resets progress,
				// shows the play button and stops the timer, because this episode is then not the
				// one playing.
				if (playerType == 2 && playlist != null && currentItem != null &&
						playlist.getCurrentIndex() == currentTrack && currentItem.isSameAs(playlist.getCurrentItem())) {
					// valueOf throws if the STATE extra is missing or is not a PlayerState
					// constant.
					PlayerState state = PlayerState.valueOf(stateString);
					setPlayPauseVisible(state == PlayerState.Playing);
					
					if (state == PlayerState.Playing) {
						updateSeekBar();
						stopProgressTimer();
						setStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
					}
					else if (state == PlayerState.Paused) {
						startProgressTimer();
						setStatus(CacheStatus.PAUSED);
					}
					else if (state == PlayerState.Stopped) {
						resetProgress();
						stopProgressTimer();
						setStatus(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
					}
					else if (state == PlayerState.Preparing) {
						stopProgressTimer();
						if (playlist != null) {
							AudioItem item = playlist.getItem(currentTrack);
							if (item != null && item.isRemote() && (cacheService == null || !cacheService.isReady(item.getUrl()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
					// The goto-current item is refreshed only on the Playing state.
					if (PlayerState.valueOf(stateString) == PlayerState.Playing) {
						updateGotoMenu();
					}
				}
				else {
					resetProgress();
					setPlayPauseVisible(false);
					stopProgressTimer();
				}
			}
			else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
				// The new position is shown and also saved in the cache service, so reopening the
				// episode restores it even after the service stops.
				String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
				if (isCurrentFile(file)) {
					int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					}
					if (cacheService != null) {
						cacheService.putInt(file, position);
					}
				}
			}
			else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
				// Follows the service to its new track, but only when the index differs from the
				// one shown, which avoids a redundant redraw.
				int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
				if (trackIndex != currentTrack) {
					showTrack(trackIndex);
				}
			}
			else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
	        	// The error status is shown only while the service is bound.
	        	if (audioService != null) {
	        		setStatus(CacheStatus.ERROR);
	        	}
			}
		}
	}
	
	/**
	 * Turns FileDownloader broadcasts about the current episode into status text and the download
	 * progress bar. Broadcasts for other URLs are ignored.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
				if (from != null) {
					if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
						long downloaded = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
						long size = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
						// With a known total, both byte counts go through the same formatSize so
						// the bar's max and progress share a scale, and the bar hides once
						// progress reaches max. With an unknown size, only the byte count is shown
						// as text.
						if (size > 0) {
							setStatusText(TimeFormatter.formatProgress(context, downloaded, size, context.getString(R.string.downloading_x_of_y_bytesize)));								
							int max = TimeFormatter.formatSize(size);
							int progress = TimeFormatter.formatSize(downloaded);
							if (downloadProgress == null) {
								downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
							}
							if (downloadProgress != null) {
								downloadProgress.setMax(max);
								downloadProgress.setProgress(progress);
								downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
							}
						}
						else {
							setStatusText(TimeFormatter.formatProgress(context, downloaded, context.getString(R.string.downloading_x_bytesize)));			
						}
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
				// A cancelled download sets the CANCELLED status, hides the bar and updates the
				// menu.
				String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					setStatus(CacheStatus.CANCELLED);
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
				// A non-empty error message is shown verbatim inside error_message. Otherwise the
				// generic ERROR status is shown.
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						setStatusText(context.getString(R.string.error_message, error));
					}
					else {
						setStatus(CacheStatus.ERROR);
					}
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					updateMenuItems();
				}
			}
		}
	}
	
	/**
	 * Reacts to AudioCache broadcasts about the current episode: load, download start, completion,
	 * delete, cancel, error and status changes.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast3913_Episode episode = Podcast3913_Episode.this;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
				String cacheFile = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
				// Only the cache file this activity writes in onStop triggers a menu refresh.
				if (cacheFile != null && cacheFile.equals("Podcast3913_cache.dat")) {
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
				if (from != null && from.length() > 0) {
					if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
						updateMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
				if (from != null && from.length() > 0) {
					if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setVisibility(View.GONE);
						}
						updateMenuItems();
						// With AUTOPLAY, the episode is marked PLAYING in the cache, at the
						// service's position when bound, and then started and bound the same way
						// as startAndBind, but without a SEEK_TO extra.
						if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
				        	Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			        		setStatus(CacheStatus.PLAYING);
				        	if (cacheService != null && playlist != null) {
				        		int seekPosition = audioService != null ? audioService.getPosition() : -1;
				        		if (seekPosition != -1) {
				        			cacheService.setStateAt(from, seekPosition, CacheStatus.PLAYING);
				        		}
				        		else {
				        			cacheService.setState(from, CacheStatus.PLAYING);
				        		}
				        	}
				        	serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
				        	serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					        startService(serviceIntent);
					        // bind the activity to the service
					        if (!serviceBound) {
					            serviceBinding = true;
					            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
					        }
					        else {
					        	updateSeekBar();
					        }
						}
			        	else {
			        		// Without AUTOPLAY, the episode is only marked DOWNLOADED, at the
			        		// service's position when bound.
			        		setStatus(CacheStatus.DOWNLOADED);
				        	if (cacheService != null && playlist != null) {
				        		int seekPosition = audioService != null ? audioService.getPosition() : -1;
				        		if (seekPosition != -1) {
				        			cacheService.setStateAt(from, seekPosition, CacheStatus.DOWNLOADED);
				        		}
				        		else {
				        			cacheService.setState(from, CacheStatus.DOWNLOADED);
				        		}
				        	}
			        	}
					}
				}
			}
			else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					// The "deleted" text is temporary: CacheStateRunnable4 is posted to run 4500
					// ms later, and the toast confirms the removal.
					setStatusText(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new CacheStateRunnable4(this), 4500L);
					}
					Toast.makeText(Podcast3913_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					setStatus(CacheStatus.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
				if (from != null && from.length() > 0 && from.equals(getCurrentFile())) {
					String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						setStatusText(context.getString(R.string.error_message, error));
					}
					else {
						setStatus(CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// This action names the episode in the FILE extra, not FROM_URI. valueOf throws if
				// STATUS is not a CacheStatus constant.
				String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFile())) {
						String statusString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
						if (statusString != null) {
							CacheStatus status = CacheStatus.valueOf(statusString);
							setStatus(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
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
	protected void onPause() {
		// The ad manager is told of the pause before the superclass runs.
		AdManager.onActivityPaused(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
	    super.onDestroy();
	    // The progress timer is stopped so it does not keep running after the activity is gone.
	    progressTimer.stop();
	    if (frostingView != null) {
	    	frostingView.setImageDrawable(null);
	    	frostingView.setBackgroundDrawable(null);
	    	frostingView = null;
	    }
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.stop:
				if (isCurrentPlaying()) {
			        Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
			        startService(serviceIntent);
				}
				break;

			case R.id.rewind:
				if (isCurrentPlaying()) {
		       		// Rewinding also sets the saved position of the playlist's current item to
		       		// zero. The bar on screen is reset only when that item is the displayed track.
		       		audioService.seekTo(0);
		        	if (cacheService != null && playlist != null) {
		        		AudioItem firstItem = playlist.getCurrentItem();
		        		if (firstItem != null) {
		        			cacheService.putInt(firstItem.getUrl(), 0);
		        		}
		        	}
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
				
			case R.id.goto_current_track:
				if (playlist != null) {
					// This local variable hides the field. showTrack updates the field itself when
					// the index is valid.
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1) {
						showTrack(currentTrack);
					}
					else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.preferences:
				Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesIntent);
				break;
				
	            case R.id.download:
	            	// Downloads started from the options menu never autoplay, whichever of the two
	            	// paths is taken.
	            	if (cacheService != null) {
						cacheService.download(getCurrentFile(), false, false);
	            	}
	            	else {
		                Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		                serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
		                serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
						startService(serviceIntent);
	            	}
		        	break;
	            case R.id.cancel_download:
	            	// Cancelling needs the bound cache service; otherwise the item does nothing.
	            	if (cacheService != null) {
	            		cacheService.cancelDownload(getCurrentFile());
	            	}
	            	break;

				case R.id.delete:
					if (cacheService != null) {
						cacheService.deleteItem(getCurrentFile());
		            	}
		            	else {
				                Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				                serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
								startService(serviceIntent);
		            	}
						break;

			default:
				// UiHelper gets the first chance at unknown items. Only unhandled ones reach the
				// superclass.
				if (UiHelper.handleMenuItem(this, item)) {
					return true;
				}
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
        		if (playlist != null && audioService != null) {
        			boolean isCurrent = playlist.matches(audioService.getPlaylist());
        			int currentIndex = playlist.getCurrentIndex();
	        		gotoCurrentItem.setVisible(isCurrent && currentIndex != -1 && currentIndex != currentTrack);
        		}
        		else {
        			gotoCurrentItem.setVisible(false);
        		}
		}
		// Cancel appears for QUEUED as well as DOWNLOADING episodes, and delete only for remote
		// episodes already fully cached.
		if (downloadsEnabled && cacheService != null && playlist != null) {
            String currentUrl = getCurrentFile();
            AudioItem item = playlist.getItem(currentTrack);
		    boolean visible, isRemote = item != null && item.isRemote() && !cacheService.isReady(currentUrl);
			if (downloadItem != null) {
				visible = isRemote && canDownload(currentUrl);
				downloadItem.setVisible(visible);
			}
			if (cancelDownloadItem != null) {
				visible = isRemote && isQueuedOrDownloading(currentUrl);
				cancelDownloadItem.setVisible(visible);
			}
			if (deleteItem != null) {
				visible = item != null && item.isRemote() && cacheService.isReady(getCurrentFile());
				deleteItem.setVisible(visible);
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// These references are kept so updateMenuItems, updateGotoMenu and onPrepareOptionsMenu
		// can change visibility later without the menu.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			ShareActionProvider shareProvider = null;
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				shareProvider = (ShareActionProvider) share.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// Builds share text such as "Title (Artist, Genre, date) url". Any missing
					// part is left out with its comma, and a date alone appears inside the
					// parentheses without a comma.
					String url = "";
					String title = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrack);
						if (item != null) {
							String trackTitle = item.getTitle();
							String artist = item.getArtist();
							String genre = item.getGenre();
							String date = item.getDate();
							boolean haveArtist = artist != null && artist.length() > 0;
							boolean haveGenre = genre != null && genre.length() > 0;
							boolean haveDate = date != null && date.length() > 0;
							title = trackTitle;
							if (haveArtist || haveGenre || haveDate) {
								title += " (";
								if (haveArtist) {
									title += artist;
									if (haveGenre) {
										title += ", " + genre;
									}
									if (haveDate) {
										Date d = DateParser.parse(date);
										if (d != null) {
											title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if (haveGenre) {
									title += genre;
									if (haveDate) {
										Date d = DateParser.parse(date);
										if (d != null) {
											title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if (haveDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								title += ")";
							}
							title += " ";
							title += item.getUrl();
							url = title;
						}
	            	}
	            	else {
	            		// Without a playlist, the activity title is shared on its own.
	            		url = title;
	            	}
            		Intent intent = new Intent(Intent.ACTION_SEND);
            		intent.setType("text/plain");
            		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, url));
                		shareProvider.setShareIntent(intent);
				}
			}
		}
		else {
			// With sharing off, the share item is removed entirely rather than hidden.
			menu.removeItem(R.id.share);
		}
		UiHelper.applyMenuTheme(inflater, menu, true);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (cacheService == null || playlist == null) {
			return;
		}
		AudioItem item = playlist.getItem(currentTrack);
		// A remote episode that is not fully cached gets download, cancel and stream options.
		// Local or cached episodes get play, pause and stop only.
		boolean isRemote = item != null && item.isRemote() && !cacheService.isReady(getCurrentFile());
		if (isRemote) {
			if (downloadsEnabled && canDownload(getCurrentFile())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentFile())) {
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}
			boolean canStream = false;
			String file = getCurrentFile();
			if (cacheService != null) {
				CacheStatus status = cacheService.getState(file);
				// Streaming is offered only when the episode is in none of these states, so a
				// cached, downloading or already playing episode is not streamed again.
				if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED) {
				    canStream = true;
				}
			}
			if (canStream) {
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}
			if (isCurrentTrackActive() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		}
		else {
			// Play is offered unless this track is already playing. Pause and stop require this
			// track to be the active one.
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
			}
			else {
				if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			}
		}
		// Rewind is offered only when the bar shows a position past the start.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
		// Delete is offered for any fully cached episode, in both branches above.
		if (cacheService.isReady(getCurrentFile())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}
	
	/**
	 * Adds an item only if its id is not already in the menu, so a repeated call never produces
	 * duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleId);
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = true;
		int id = menuItem.getItemId();
        switch (id) {
        case 16:
        	if (isCurrentTrackActive()) {
        		pausePlayback();
        	}
        	break;
        case 15:
        	startPlayback(playMode);
        	break;
        case 14:
        	startPlayback(PlayMode.STREAM);
        	break;
        case 17:
        	if (isCurrentPlaying()) {
            	Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
            	startService(serviceIntent);
        	}
        	break;
        case 18:
           	// Same rewind as the options menu: seek to zero, clear the saved position of the
           	// playlist's current item, and reset the bar only for the active track.
           	if (isCurrentPlaying()) {
        		audioService.seekTo(0);
        		if (cacheService != null && playlist != null) {
        			AudioItem firstItem = playlist.getCurrentItem();
        			if (firstItem != null) {
        				cacheService.putInt(firstItem.getUrl(), 0);
        			}
        		}
        		if (getSeekBar() != null && isCurrentTrackActive()) {
        			seekBar.setProgress(0);
        			setCurrentTime("0:00");
           		}
           	}
        	break;
        case 11:
            if (cacheService != null) {
                cacheService.download(getCurrentFile(), false, true);
            }
            else {
                Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
                serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                startService(serviceIntent);
            }
      	    break;
        case 12:
          	if (cacheService != null) {
          		cacheService.download(getCurrentFile(), false, false);
          	}
          	else {
                Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
                serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
           	    startService(serviceIntent);
          	}
            break;
        case 13:
           	if (cacheService != null) {
           		cacheService.cancelDownload(getCurrentFile());
           	}
            break;
        case 19:
        	if (cacheService != null) {
        		cacheService.deleteItem(getCurrentFile());
        	}
        	else {
                Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
        		startService(serviceIntent);
        	}
        	break;
        default:
		     handled = super.onContextItemSelected(menuItem);
             break;
        }
        return handled;
	}
	
	/**
	 * pause=true shows the pause button, hides the play button and routes taps on the container to
	 * the pause listener. false does the reverse.
	 */
	private void setPlayPauseVisible(boolean pause) {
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
			buttonsView.setOnClickListener(pause ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(pause ? ImageButton.GONE : ImageButton.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(pause ? ImageButton.VISIBLE : ImageButton.GONE);
		}
	}
	
	final void pausePlayback() {
		// Pauses only when the service is on this playlist and on the displayed track. The cache
		// is marked PAUSED before the PAUSE intent is sent.
		if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == currentTrack) {
			if (cacheService != null) {
				cacheService.setState(getCurrentFile(), CacheStatus.PAUSED);
			}
			Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(serviceIntent);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Calls finish directly instead of the superclass, after notifying the ad manager.
		AdManager.onActivitySaved(this);
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        AdManager.onActivityStarted(this);
		if (playlist == null) {
			this.playlist = Podcast3913_PlaylistManager.getPlaylist();
			this.playlist = Podcast3913_PlaylistManager.getPlaylist();
		}
		if (playlist != null) {
		    if (currentTrack != -1) {
				showTrack(currentTrack);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
				    int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						showTrack(track);
					}
				}
			}
		}
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent bindIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
            // The bind intent carries player type 2, the same value the state broadcasts are
            // filtered on.
            bindIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent bindIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(bindIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new AudioServiceReceiver();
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
		    fileDownloaderReceiver = new FileDownloaderReceiver();
		    if (fileDownloaderReceiver != null) {
		    	registerReceiver(fileDownloaderReceiver, filter);
		    }
		}
		if (cacheReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
		    cacheReceiver = new AudioCacheServiceReceiver();
		    if (cacheReceiver != null) {
		    	registerReceiver(cacheReceiver, filter);
		    }
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
	    if (cacheService != null) {
			cacheService.saveCache("Podcast3913_cache.dat");
	    }
	    else {
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
	    	intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3913_cache.dat");
			startService(intent);
	    }
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			cacheService = null;
		}
		if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
           	unregisterReceiver(fileDownloaderReceiver);
           	fileDownloaderReceiver = null;
		}
		if (cacheReceiver != null) {
           	unregisterReceiver(cacheReceiver);
           	cacheReceiver = null;
		}
		statusText = null;
		seekBar = null;
        AdManager.onActivityStopped(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
	    return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
	    super.onRestoreInstanceState(savedState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
		outState.putInt("Track", currentTrack);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    AdManager.onActivityResumed(this);
	}
}
