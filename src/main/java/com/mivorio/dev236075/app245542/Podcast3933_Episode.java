/*
 * Shows one episode of the cached podcast playlist and controls its playback and download. onStart
 * loads the playlist, shows the track, binds AudioService and AudioCacheService and registers the
 * three broadcast receivers; onStop saves the cache file and undoes all of it, so the service
 * references are set only between a completed bind and onStop. showTrack fills the text views and
 * syncs status, seek bar, buttons and menus with the services. startPlayback and both menus choose
 * between cached play, streaming and download from the item's CacheStatus.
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

public class Podcast3933_Episode extends SherlockActivity {
	/**
	 * Package-visible so the receivers can read it; filled from Podcast3933_PlaylistManager's
	 * cached playlist in onStart and onNewIntent.
	 */
	Playlist           playlist;
	/**
	 * -1 until onCreate looks it up; a negative index makes the action bar show the app name.
	 */
	int                titleIndex = -1;
	/**
	 * Index of the shown item, -1 when none. showTrack changes it only when the playlist has an
	 * item at the new index; it is saved under "Track".
	 */
	int				   trackIndex = -1;
	private boolean    shareEnabled = false;
	private static ThemeHelper styleHelper = new ThemeHelper();
	private ImageView backgroundFrosting;
	SeekBar seekBar;
	TextView currentTimeText;    
	
	/**
	 * Used by the play menu item; replaced in onStart with the preference default.
	 */
	PlayMode  playMode = PlayMode.STREAM;
	
	/**
	 * Gates the download entries in the context menu and in onPrepareOptionsMenu.
	 */
	private static boolean downloadsEnabled = true;
	private TextView totalTimeText;
	/**
	 * Looked up on first need by the receivers, which show and hide it.
	 */
	ProgressBar downloadProgress;

    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    
    private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View       buttonsView;

	/**
	 * The cache receiver posts its delayed status runnable to this handler.
	 */
	final Handler uiHandler = new Handler();

	AudioService  audioService;
	/**
	 * serviceBinding is set before each bindService call so onStart does not bind again while a
	 * bind is pending; onStop clears both flags.
	 */
	boolean       serviceBound;
    private boolean serviceBinding;

	AudioCacheService cacheService;
	/**
	 * Same pair of flags as for the audio service, for the cache-service bind.
	 */
	boolean           cacheBound;
    private boolean cacheBinding;
	
	private Podcast3933_Episode$AudioServiceReceiver    audioReceiver;
	private Podcast3933_Episode$FileDownloaderReceiver  downloaderReceiver;
	private Podcast3933_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * updatePlayButtons puts playClick on the buttons view when not playing and pauseClick when
	 * playing.
	 */
	private CacheClickListener playClick = new CacheClickListener(this, (byte) 0);
	private PlayPauseClickListener  pauseClick = new PlayPauseClickListener(this, (byte) 0);

	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	boolean hasPendingStart;
	/**
	 * Started and stopped through startStatusAnimation and stopStatusAnimation.
	 */
	private ProgressTicker statusAnimator; 

	/**
	 * The two connections and the ticker are created once per activity and reused by every bind in
	 * onStart and unbind in onStop.
	 */
	public Podcast3933_Episode() {
		this.audioConnection = new EpisodeServiceConnection4(this);
		this.cacheConnection = new EpisodeCacheServiceConnection5(this);
		this.statusAnimator = new ProgressTicker(new EpisodeToggleVisibilityRunnable(this));
	}

	/**
	 * seekBar is cleared in onStop, so the next call after a restart finds the view again.
	 */
	final SeekBar getSeekBar() {
	    if (seekBar == null)
	        seekBar = (SeekBar) findViewById(R.id.seekbar);
	    return seekBar;
	}
	
    /**
     * Returns the cache's state for uri unless it is NONE or the cache is unbound. Example: a
     * stored DOWNLOADED is returned as is; with no cache service the fallback, such as PLAYING, is
     * returned.
     */
    final CacheStatus getTrackStateOr(String uri, CacheStatus cacheStatus) {
    	CacheStatus trackState;
    	if (cacheService != null)
			trackState = cacheService.getState(uri);
		else
			trackState = CacheStatus.NONE;
		
		if (trackState == CacheStatus.NONE)
			trackState = cacheStatus;
		return trackState;
	}
	
    /**
     * Does nothing when the playlist is null or has no item at trackIndex; only then is
     * this.trackIndex left unchanged.
     */
    void showTrack(int trackIndex) {
        if (playlist != null) {
        	String title = "";
        	String description = "";
        	String date = "";
        	AudioItem item = playlist.getItem(trackIndex);
        	if (item != null) {
        		this.trackIndex = trackIndex;
        		
        		title = item.getTitle();
        		description = item.getDescription();

        		String artist = item.getArtist();
        		
        		// Parsed dates are shown relative to now with abbreviated units and months; a date
        		// that does not parse is shown as the raw string.
        		if ((item.getDate() != null) && (item.getDate().length() > 0))
        		{
        			Date dateGiven = DateParser.parse(item.getDate());
        			Date dateNow = new Date();
        			if (dateGiven != null)
        				date = DateUtils.getRelativeTimeSpanString(dateGiven.getTime(), dateNow.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
        			else
        				date = item.getDate();
        		}
        		
        		TextView titleText = (TextView) findViewById(R.id.title_text);
        		if (titleText != null)
        			titleText.setText(title);
        		
                TextView trackText = (TextView) findViewById(R.id.track_text);
        		String trackString = null;
        		// The track line is 1-based: trackIndex 0 in a 12-item playlist is passed as 1 and
        		// 12 to x_of_y.
        		if ((this.trackIndex != -1) && (playlist != null)) {
        			trackString = getString(R.string.x_of_y, this.trackIndex + 1, playlist.getCount());
        			if (trackText != null) {
        				trackText.setText(trackString);
        				trackText.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (trackText != null) {
        				trackText.setVisibility(View.GONE);
        			}
        		}
        		
        		TextView dateText = (TextView) findViewById(R.id.date_text);
                if ((date != null) && (date.length() > 0))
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

                TextView descText = (TextView) findViewById(R.id.description_text);
        		if (descText != null)
        		{
        			// A null description is replaced with the no_description string rather than an
        			// empty view.
        			if (description != null)
        				descText.setText(description);
        			else
        				descText.setText(getString(R.string.no_description));
        		}
        			
                TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
                View artistSeparator = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                // getArtist must not return null here; an empty artist hides the heading,
                // separator and text together.
                if (artist.length() > 0)
                {
                    if (artistLabel != null)
                    {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (artistSeparator != null)
                    {
                        artistSeparator.setVisibility(View.VISIBLE);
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
                        artistLabel.setVisibility(View.GONE);
                    if (artistSeparator != null)
                        artistSeparator.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

        		// Status is set from the cache before the state sync below, which can overwrite it
        		// with the player's state.
        		refreshStatus(item.getUri());
        		
        		// Durations are in seconds while positions are in milliseconds, so a 90 s item
        		// gives a seek bar maximum of 90000.
        		if (item.getDuration() > 0)
        		{
        			setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
        			if (getSeekBar() != null)
        				seekBar.setMax(item.getDuration() * 1000);
        		}
        		// Restores the saved position, or resets the bar to 0:00 when none is stored.
        		restoreProgress(item.getUri());
        		
        		updateGotoItemVisibility();        		
        		updateMenuItems();
        		
        		// Same per-state handling as the STATE_CHANGED broadcast, applied to the service's
        		// state at the moment the track is shown.
        		if (audioService != null)
        		{
        			updatePlayButtons(audioService.isPlaying());
        			PlayerState state = audioService.getPlayerState();
        			if (state == PlayerState.Playing)
        			{
        				updateProgressUi();
        				startStatusAnimation();
        				updateStatusText(getTrackStateOr(getCurrentUri(), CacheStatus.PLAYING));
        			}
        			else if (state == PlayerState.Paused)
        			{
        				stopStatusAnimation();
        				updateStatusText(CacheStatus.PAUSED);
        			}
        			else if (state == PlayerState.Stopped)
        			{
        				resetProgress();
        				startStatusAnimation();
        				updateStatusText(getTrackStateOr(getCurrentUri(), CacheStatus.STOPPED));
        			}
        			else if (state == PlayerState.Preparing)
        			{
        				startStatusAnimation();
        				
                        if (playlist != null) {
                            AudioItem mediaItem = playlist.getItem(this.trackIndex);
        				    if ((mediaItem != null) && (mediaItem.isRemote()) && ((cacheService == null) || (!cacheService.isReady(mediaItem.getUri()))))
        					    setStatusText(getString(R.string.buffering));
                        }
        			}
        		}
        		
        		String activityTitle = "Podcast (" + UiHelper.getTitle(this, this.titleIndex) + ")";
        	}
        }
    }
    
    /**
     * startService keeps the service running apart from the binding; a bind is made only when not
     * yet bound, otherwise the progress UI is refreshed right away.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        } else {
            updateProgressUi();
        }
    }

	/**
	 * Context menus are rebuilt on each open, and this check keeps an id from being added twice
	 * within one build.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleResource) {
        if (menu.findItem(id) == null)
            menu.add(0, id, 0, titleResource);
	}
	
	/**
	 * STOPPED and READY clear the status text; every other status shows its label.
	 */
	void updateStatusText(CacheStatus cacheStatus) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		
		if (statusText != null)
		{
			if ((cacheStatus == CacheStatus.STOPPED) || (cacheStatus == CacheStatus.READY))
				statusText.setText("");
			else
				statusText.setText(cacheStatus.getLabel(this));
		}
	}
	
	/**
	 * Local files and live streams play at once. Remote items need the cache service: cached items
	 * play, uncached items stream in STREAM mode, and otherwise a download with autoplay is
	 * queued. Each play path stores the seek bar position under the item URI and sends it as
	 * SEEK_TO.
	 */
	void startPlayback(PlayMode playMode)
	{
		if ((playlist != null) && (playlist.isValidIndex(trackIndex))) {
			if (audioService != null) {
				// The service is given this playlist and activated before the PLAY intent, so
				// TRACK_INDEX refers to this playlist.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setActive(true);
			}
		
			AudioItem mediaItem = playlist.getItem(trackIndex);
			if (mediaItem != null)
			{
				if ((mediaItem.isLocalFile()) || (mediaItem.isLiveStream())) {
					Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

                    startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
					startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					
					// Position in milliseconds from the seek bar, or 0 when no bar exists.
					int seekTo = getSeekPosition();
					startIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
					if (cacheService != null)
						cacheService.putInt(mediaItem.getUri(), seekTo);
					
					updateStatusText(CacheStatus.PLAYING);

					startAudioService(startIntent);
				}
				else if ((!mediaItem.isUnavailable()) && (mediaItem.isRemote())) {
					
					if (cacheService != null)
					{			
					    if (cacheService.isReady(mediaItem.getUri())) {
							Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
							startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
							
							int seekTo = getSeekPosition();
							startIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
							cacheService.putInt(mediaItem.getUri(), seekTo);
							
					        // Labelled STREAMING only if the service is already streaming this
					        // URI; otherwise PLAYING.
					        if ((audioService != null) && (isCurrentUri(audioService.getCurrentItem().getUri())) && (audioService.isStreaming()))
					        	updateStatusText(CacheStatus.STREAMING);
					        else
						        updateStatusText(CacheStatus.PLAYING);
									            
							startAudioService(startIntent);
						}
						else
						{
							if (playMode == PlayMode.STREAM)
							{
								Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
								startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
								
								int seekTo = getSeekPosition();
								startIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
								cacheService.putInt(mediaItem.getUri(), seekTo);
								
						        // The reverse choice: PLAYING only if the service already plays
						        // this URI from the cache; otherwise STREAMING.
						        if ((audioService != null) && (isCurrentUri(audioService.getCurrentItem().getUri())) && (audioService.isPlayingFromCache()))
						        	updateStatusText(CacheStatus.PLAYING);
						        else
							        updateStatusText(CacheStatus.STREAMING);
							            
								startAudioService(startIntent);
							}
							else
							{
								// Items already queued, downloading, downloaded or playing are not
								// downloaded again.
								if (isDownloadable(mediaItem.getUri()))
								{
									String uri = mediaItem.getUri();
									if ((uri != null) && (uri.length() > 0)) {
								        if (StorageChecker.isExternalStorageAvailable()) {						
				        					cacheService.putInt(mediaItem.getUri(), getSeekPosition());
				        					// Uses the same download arguments as the
				        					// download-and-play menu item; a false return shows an
				        					// error toast.
				        					if (!cacheService.download(uri, false, true))
				        						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								        } else 
								        	Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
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
     * Exactly one of play and pause is visible, and the buttons view gets the listener that
     * matches.
     */
    void updatePlayButtons(boolean isPlaying) {
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		if (buttonsView != null)
			buttonsView.setOnClickListener(isPlaying ? pauseClick : playClick);
		
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);

		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/**
	 * False while the cache is unbound or when the state is QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING; any other state, including NONE, allows a download.
	 */
	private boolean isDownloadable(String uri) {
        boolean isDownloadable = false;
        
		if (cacheService != null) {
			CacheStatus cacheStatus = cacheService.getState(uri);
			if ((cacheStatus != CacheStatus.QUEUED) && (cacheStatus != CacheStatus.DOWNLOADING) && (cacheStatus != CacheStatus.DOWNLOADED) && (cacheStatus != CacheStatus.PLAYING)) {
				isDownloadable = true;
			}
		}
		return isDownloadable;
	}

	/**
	 * True when the service holds this playlist, whatever track it is on.
	 */
	private boolean isServiceOnPlaylistItem() {
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
	}

	/**
	 * True only for QUEUED or DOWNLOADING; false while the cache is unbound.
	 */
	private boolean isQueuedOrDownloading(String uri) {
        boolean isActive = false;
        
		if (cacheService != null) {
			CacheStatus cacheStatus = cacheService.getState(uri);
			isActive |= ((cacheStatus == CacheStatus.QUEUED) || (cacheStatus == CacheStatus.DOWNLOADING));
		}
		return isActive;
	}

	/**
	 * Adds a track check to isServicePlayingCurrent's playlist check; it does not check that audio
	 * is actually playing.
	 */
	private boolean isServicePlayingCurrent() {
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.getTrackIndex() == trackIndex)));
	}

	final boolean isCurrentUri(String uri) {
	    return ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri())));
	}
	
	/**
	 * PAUSED is stored in the cache before the PAUSE intent goes out, so the stored state is
	 * already PAUSED when the service reports the change.
	 */
	final void pausePlayback() {
		if (audioService != null) {
            boolean isCurrentPlaying = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.getTrackIndex() == trackIndex)));
			if (isCurrentPlaying) {
				if (cacheService != null)
					cacheService.setState(getCurrentUri(), CacheStatus.PAUSED);
				startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
			}
		}
	}

	final void setStatusText(String status) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		
		if (statusText != null)
		{
			statusText.setText(status);
		}
	}
	
    /**
     * Seek bar progress in milliseconds, or 0 when the bar cannot be found.
     */
    private int getSeekPosition() {
        return ((getSeekBar() != null) ? seekBar.getProgress() : 0);
    }
	
    /**
     * Leaves the status text unchanged while the cache is unbound.
     */
    final void refreshStatus(String uri) {
		if (cacheService != null) {
			updateStatusText(cacheService.getState(uri));
		}
	}
	
	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex; callers compare
	 * broadcast URIs against this value.
	 */
	final String getCurrentUri() {
		String uri = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
				uri = item.getUri();
		}
		return uri;
	}

	/**
	 * Only positive saved positions are applied. A stored 0 resets the bar.
	 */
	final void restoreProgress(String uri)
	{
		// Does nothing while the cache service is unbound, leaving the bar as it was.
		if (cacheService != null) {
			int seekTo = cacheService.getInt(uri);
			if (seekTo > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(seekTo);
					setCurrentTimeText(TimeFormatter.formatMillis(seekTo));
				}
			}
			else
				resetProgress();
		}
	}
	
    /**
     * Visible when the service is on this playlist and the playlist's current index differs from
     * the shown track; the menu is invalidated only when visibility changes.
     */
    final void updateGotoItemVisibility() {
		if (gotoCurrentItem != null) {
			boolean isVisible = gotoCurrentItem.isVisible();
	        boolean isCurrentPlaying = ((audioService != null) && (trackIndex != -1) && isServiceOnPlaylistItem() && ((playlist == null) || (playlist.getCurrentIndex() != trackIndex)));
			if (isVisible != isCurrentPlaying) {
				gotoCurrentItem.setVisible(isCurrentPlaying);
				invalidateOptionsMenu();
			}
		}
	}

    private void setTotalTimeText(String timeText) {
		if (totalTimeText == null)
		    totalTimeText = (TextView) findViewById(R.id.time_total);
			
		if (totalTimeText != null)
			totalTimeText.setText(timeText);
	}

    /**
     * Download shows for remote, uncached items that isDownloadable allows; cancel only while
     * DOWNLOADING; delete for remote items already in the cache. With no cache or playlist all
     * three are hidden. The menu is invalidated only when something changed.
     */
    final void updateMenuItems() {
        boolean updated = false;
        
		if ((cacheService != null) && (playlist != null)) {		
			String uri = getCurrentUri();		

            boolean isDownloadable = false;
            AudioItem mediaItem = playlist.getItem(trackIndex);
            if ((mediaItem != null) && (mediaItem.isRemote()))
                isDownloadable = !cacheService.isReady(uri);
			
			if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
				boolean updatedVisible = (isDownloadable && (isDownloadable(uri)));
				if (visible != updatedVisible) {
					downloadItem.setVisible(updatedVisible);
					updated = true;
				}
			}
			
			if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
				boolean updatedVisible = (isDownloadable && ((cacheService != null) && (cacheService.getState(uri) == CacheStatus.DOWNLOADING)));
				if (visible != updatedVisible) {
					cancelDownloadItem.setVisible(updatedVisible);
					updated = true;
				}
			}
			
			if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
				boolean updatedVisible = ((mediaItem != null) && (mediaItem.isRemote()) && (cacheService.isReady(getCurrentUri())));
				
				if (visible != updatedVisible) {
					deleteItem.setVisible(updatedVisible);
					updated = true;
				}
			}
		} else {
			if ((downloadItem != null) && (downloadItem.isVisible())) {
                        downloadItem.setVisible(false);
				updated = true;
			}
						
			if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible())) {
                        cancelDownloadItem.setVisible(false);
				updated = true;
			}

			if ((deleteItem != null) && (deleteItem.isVisible())) {
                        deleteItem.setVisible(false);
				updated = true;
			}
		}
		
		if (updated)
			invalidateOptionsMenu();
	}

    final void setCurrentTimeText(String timeText) {
		if (currentTimeText == null)
		    currentTimeText = (TextView) findViewById(R.id.time_current);
		
		if (currentTimeText != null)
			currentTimeText.setText(timeText);
	}

	/**
	 * Used wherever the player has no position for this track.
	 */
	final void resetProgress() {
		if (getSeekBar() != null)
		    seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

    /**
     * The seek bar is looked up again on every call. If the service is prepared on this track, the
     * bar follows the service's duration and position and a refresh is posted while playing.
     * Otherwise the position saved in the cache is shown. Does nothing without the seek bar or a
     * bound audio service.
     */
    final void updateProgressUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);		
		if ((seekBar != null) && (audioService != null)) {
			boolean isCurrent = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.getTrackIndex() == trackIndex));
            if (audioService.isPrepared() && isCurrent) {
				seekBar.setMax(audioService.getDuration());
				int seekTo = audioService.getCurrentPosition();
				if (seekTo > 0) {
					seekBar.setProgress(seekTo);
					setCurrentTimeText(TimeFormatter.formatMillis(seekTo));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				int total = audioService.getDuration();
				if (total > 0)
					setTotalTimeText(TimeFormatter.formatMillis(total));
				else
					setTotalTimeText("0:00");

				// progressUpdater is posted 1000 ms later only while audio plays.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
			else
			{
		        // With no prepared service on this track, the bar falls back to the last position
		        // saved for the item's URI.
		        AudioItem mediaItem = null;
                if (playlist != null)
                    mediaItem = playlist.getItem(trackIndex);
                
                if ((cacheService != null) && (mediaItem != null)) {
					int seekTo = cacheService.getInt(mediaItem.getUri());
					if (seekTo > 0) {
						seekBar.setProgress(seekTo);
						setCurrentTimeText(TimeFormatter.formatMillis(seekTo));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			// A new listener is attached on each call, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));

            updatePlayButtons(audioService.isPlaying() && (isCurrent));
		}
	}
	
    final void stopStatusAnimation() {
    	if (statusAnimator != null)
    		statusAnimator.stop();
	}

    /**
     * Starts only once currentTimeText has been found by setCurrentTimeText; before that nothing
     * happens.
     */
    final void startStatusAnimation() {
		if ((statusAnimator != null) && (currentTimeText != null))
		{
			statusAnimator.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

    Runnable  progressUpdater = new EpisodeProgressUpdater5(this);
	
	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		finish();
	}
	
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		// These ids match the ones added in onCreateContextMenu.
		switch (item.getItemId()) {
			case 11: { // EPISODE_DOWNLOAD_AND_PLAY
		        // When bound, the cache service is called directly; when unbound, a DOWNLOAD
		        // intent with AUTOPLAY true starts the service.
		        if (cacheService != null)
		            cacheService.download(getCurrentUri(), false, true);
				else {
				    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
				    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
					startService(downloadIntent);
				}
				handled = true;
			} break;
			
			case 12: { // EPISODE_DOWNLOAD
				if (cacheService != null)
		            cacheService.download(getCurrentUri(), false, false);
				else {
				    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
				    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
			        startService(downloadIntent);
				}
				handled = true;
			} break;
			
			case 13: { // EPISODE_CANCEL_DOWNLOAD
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentUri());
				handled = true;
			} break;
			
			case 14: { // EPISODE_STREAM
				startPlayback(PlayMode.STREAM);
				handled = true;
			} break;
			
			case 15: { // EPISODE_PLAY
				startPlayback(playMode);
				handled = true;
			} break;

			case 16: { // EPISODE_PAUSE
				if (isServicePlayingCurrent())
					pausePlayback(); 				
				handled = true;
			} break;
			
			case 17: // EPISODE_STOP
				if (isServiceOnPlaylistItem())
					startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				handled = true;
				break;
				
			case 18: // EPISODE_REWIND
				if (isServiceOnPlaylistItem()) {
					audioService.seekTo(0);
					
					if ((cacheService != null) && (playlist != null)) {
						// The reset position is stored for the playlist's current item, while the
						// bar is reset only when the service is on the shown track.
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
							cacheService.putInt(currentItem.getUri(), 0);
					}
					if ((getSeekBar() != null) && (isServicePlayingCurrent())) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				handled = true;
				break;

			case 19: { // EPISODE_DELETE
				if (cacheService != null)
				    cacheService.deleteItem(getCurrentUri());
				else
				{
				    Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				handled = true;
			} break;
		}
		
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast3933);
        
    	TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
		{			
    		try {
				int textColor = ColorParser.parseColor("#bebebe");
				statusText.setTextColor(textColor);
			} catch (IllegalArgumentException e) {
				// An invalid color string leaves the default color
    		}
		}
		
		if (playButton == null)
		    playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClick);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClick);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			registerForContextMenu(buttonsView);
        
        // Looked up only once, on the first onCreate of this instance.
        if (titleIndex == -1)
        	titleIndex = UiHelper.getTitleIndex(this, "com.mivorio.dev236075.app245542.Podcast3933");
        	
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	        UiHelper.setupHomeButton(actionBar, true, styleHelper.getDrawableId(this, "button_grid"));

		    if (titleIndex >= 0)
		        UiHelper.setTitle(actionBar, UiHelper.getTitle(this, titleIndex));
		    else
		        UiHelper.setTitle(actionBar, getString(R.string.app_name));
        }
        
        View backgroundView = findViewById(R.id.background_frosting);
        if (backgroundView != null)
        	backgroundView.setBackgroundColor(0x7F333333);

        if (savedInstanceState != null) {
            // The restored index is shown later by onStart once the playlist is loaded.
            trackIndex = savedInstanceState.getInt("Track");

            if ((playlist != null) && (trackIndex != -1)) {
                showTrack(trackIndex);
            }
        }

        if ((playlist != null) && (trackIndex == -1)){
            Intent startIntent = getIntent();

            if (startIntent != null) {
                int newTrackIndex = startIntent.getIntExtra("TRACK_INDEX", -1);

                playlist = Podcast3933_PlaylistManager.getCachedPlaylist();
                showTrack(newTrackIndex);
            }
        }

		AdManager.showAd(this);
		
		// Makes the volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// Nothing but the header is added while the cache is unbound or there is no playlist.
		// Remote uncached items get download, cancel, stream, pause and stop entries; other items
		// get play, pause and stop; rewind and delete follow the bar position and cache state.
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if ((cacheService != null) && (playlist != null)) {
			    boolean isDownloadable = false;
			    AudioItem mediaItem = playlist.getItem(trackIndex);
		        if ((mediaItem != null) && (mediaItem.isRemote()))
		        	isDownloadable = (!cacheService.isReady(getCurrentUri()));
				
			    if (isDownloadable) {
			        if (downloadsEnabled) {
    				    if (isDownloadable(getCurrentUri()))
	    			    {
	    				    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
	    				    addMenuItem(menu, 12, R.string.audio_context_menu_download);
	    				}
			        }
			    
			        if (isQueuedOrDownloading(getCurrentUri()))
				    	addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

			        String uri = getCurrentUri();
	    			boolean showStreamMenu = false;
	    			if (cacheService != null) {
        				CacheStatus cacheStatus = cacheService.getState(uri);
                        // Streaming is offered only when the item is not already streaming,
                        // downloading, downloaded, playing or paused; NONE and QUEUED allow it.
                        showStreamMenu = ((cacheStatus != CacheStatus.STREAMING) && (cacheStatus != CacheStatus.DOWNLOADING) && (cacheStatus != CacheStatus.DOWNLOADED) && (cacheStatus != CacheStatus.PLAYING) && (cacheStatus != CacheStatus.PAUSED));
	    			}
                    if (showStreamMenu)
	    			    addMenuItem(menu, 14, R.string.audio_context_menu_stream);

	    			if (isServicePlayingCurrent() && audioService.isPlaying())
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			    
	    			if (isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		        } else {
			        if (audioService != null)
				    {				    	
        				if (!isServicePlayingCurrent() || !audioService.isPlaying())
					    	addMenuItem(menu, 15, R.string.audio_context_menu_play);

    	    			if (isServicePlayingCurrent() && audioService.isPlaying())
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);

	    		    	if (isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused()))
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		    	    }
			        else
        				if (!isServicePlayingCurrent() || !audioService.isPlaying())
					    	addMenuItem(menu, 15, R.string.audio_context_menu_play);
			    }

		    	// Rewind is offered only when the bar is past 0.
		    	if ((seekBar != null) && (seekBar.getProgress() > 0))
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				
				if (cacheService.isReady(getCurrentUri()))
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case 0: // About
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// Kept so that updateMenuItems and onPrepareOptionsMenu can change these items later.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// shareEnabled is false as declared, so the share item is removed unless that field
		// changes.
		if (shareEnabled) {
		    MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null) {
	            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
	            if (shareActionProvider != null) {
	            	shareActionProvider.setShareHistoryFileName("share_history.xml");

	                String shareText = "";
	                String title = getTitle().toString();
	        	    if (playlist != null) {
			            AudioItem item = playlist.getItem(trackIndex);
	                    if (item != null) {
				            String trackTitle = item.getTitle();                
				            String trackArtist = item.getArtist();                
				            String trackAlbum = item.getAlbum();                
				            String dateString = item.getDate();                
                            boolean hasTrackArtist = (trackArtist != null) && (trackArtist.length() > 0);
                            boolean hasTrackAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
            		        boolean hasDate = ((dateString != null) && (dateString.length() > 0));

            		        // Example: title T, artist A, album B and a date that parses give "T
            		        // (A, B, <formatted date>)" before the URI; an unparseable date is
            		        // left out and only the closing parenthesis remains.
            		        if (hasTrackArtist || hasTrackAlbum || hasDate)
            		        {
            		    	    String postfix = trackTitle + " (";

                    		    if (hasTrackArtist) {
                                    postfix += trackArtist;
                                    if (hasTrackAlbum)
            		    		        postfix += ", " + trackAlbum;
            		    		    if (hasDate) 
               		                {
            		    		        Date date = DateParser.parse(dateString);
            		    		        if (date != null)
            		    		            postfix += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
            		    		    }
            		    	    } else if (hasTrackAlbum) {
            		    		    postfix += trackAlbum;
            		    		    if (hasDate) 
               		                {
            		    		        Date date = DateParser.parse(dateString);
            		    		        if (date != null)
            		    		            postfix += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
            		    		    }
            		    	    }
            		    	    if (!hasTrackArtist && !hasTrackAlbum && hasDate) {
            		    		    Date date = DateParser.parse(dateString);
            		    		    if (date != null)
            		    		        postfix += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
            		    	    }
            		    	
            		    	    trackTitle = postfix + ")";
            		        }
            		        shareText = trackTitle + " " + item.getUri();
	                    }
	        	    } else {
	        		    shareText = title;
	        	    }
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
		            shareActionProvider.setShareIntent(sendIntent);
	            }
            }
		} else 
			menu.removeItem(R.id.share);

		UiHelper.addCommonMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// The ticker is stopped so it does not keep running after the activity is gone.
		stopStatusAnimation();
		
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			
		    // The old playlist is kept when the manager returns null, and an intent without
		    // TRACK_INDEX leaves the shown track unchanged.
		    Playlist newPlaylist = Podcast3933_PlaylistManager.getCachedPlaylist();
			if (newPlaylist != null)
			    playlist = newPlaylist;
			
			int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrackIndex != -1)
				showTrack(newTrackIndex);
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Starts as true; only an item that neither UiHelper nor the superclass handles returns
    	// false.
    	boolean handled = true;
    	
		switch (item.getItemId()) {				
		
			case R.id.stop: {
				if (isServiceOnPlaylistItem())
					startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			} break;
			
			case R.id.preferences: {
				startActivity(new Intent(this, PodcastPreferences.class));
			} break;
			
			case R.id.download: {
		        if (cacheService != null)
		            cacheService.download(getCurrentUri(), false, false);
				else {
				    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
				    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
			} break;
			
			case R.id.cancel_download: {
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentUri());
			} break;
			
			case R.id.goto_current_track: {
				if (playlist != null) {
					// -1 means the playlist has no current track, which produces a toast instead
					// of a jump.
					int currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackIndex != -1)
						showTrack(currentTrackIndex);
					else
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} break;

			case R.id.rewind: {
				if (isServiceOnPlaylistItem()) {
					audioService.seekTo(0);
					
					if ((cacheService != null) && (playlist != null)) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
							cacheService.putInt(currentItem.getUri(), 0);
					}
					if ((getSeekBar() != null) && (isServicePlayingCurrent())) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			} break;
		
			case R.id.delete: {
				if (cacheService != null)
				    cacheService.deleteItem(getCurrentUri());
				else
				{
				    Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
			} break;

			default:
			{
				if (UiHelper.handleCommonMenuItem(this, item)) {
					// Handled by UiHelper
				} else {
					if (!super.onOptionsItemSelected(item))
						handled = false;
				}
			} break;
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

	/**
	 * Visibility is recomputed each time the menu is prepared; cancel is shown for QUEUED as well
	 * as DOWNLOADING, and download entries also require downloadsEnabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null)
		{
	    	if ((playlist != null) && (audioService != null)) {
		        boolean podcastVisible = (playlist.isSamePlaylist(audioService.getPlaylist()));
		        int currentIndex = playlist.getCurrentIndex();
		        boolean isVisible = (podcastVisible && (currentIndex != -1) && (currentIndex != trackIndex));
		        gotoCurrentItem.setVisible(isVisible);
	    	}
	    	else
	    		gotoCurrentItem.setVisible(false);
		}
		
		if ((downloadsEnabled) && (cacheService != null) && (playlist != null)) {		
			String uri = getCurrentUri();		

            boolean isDownloadable = false;
            AudioItem mediaItem = playlist.getItem(trackIndex);
            if ((mediaItem != null) && (mediaItem.isRemote()))
                isDownloadable = !cacheService.isReady(uri);
			
			if (downloadItem != null)
				downloadItem.setVisible(isDownloadable && (isDownloadable(uri)));
						
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
			
			if (deleteItem != null)
				deleteItem.setVisible((mediaItem != null) && (mediaItem.isRemote()) && (cacheService.isReady(getCurrentUri())));
		} else {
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Read back as "Track" in onCreate.
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);

		if (playlist == null) {
		    playlist = Podcast3933_PlaylistManager.getCachedPlaylist();
		    playlist = Podcast3933_PlaylistManager.getCachedPlaylist();
		}
		
		if (playlist != null) {			
			// An index kept from before a stop is shown again; otherwise the TRACK_INDEX extra is
			// used, and -1 shows nothing.
			if (trackIndex != -1) {
			    showTrack(trackIndex);
			}
			else {
		        Intent startIntent = getIntent();
	
		        if (startIntent != null) {
	                int newTrackIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
					if (newTrackIndex != -1)
				        showTrack(newTrackIndex);
	            }
			}
		}

	    playMode = PodcastPreferences.getDefaultPlayMode(this);
	    
		// The flag pair keeps a restart from binding twice while a bind is still pending.
		if ((!serviceBound) && (!serviceBinding))
		{
			serviceBinding = true;
			
			// This bind carries player type 2 and the START action; it does not call startService.
			Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);				
		}
		
		if ((!cacheBound) && (!cacheBinding)) {
			cacheBinding = true;
	
            bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);            
		}
		
		// Receivers are created and registered once per start; onStop clears the fields so the
		// next onStart registers them again.
		if (audioReceiver == null) {
			IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new Podcast3933_Episode$AudioServiceReceiver(this);
			
			if (audioReceiver != null)
			    registerReceiver(audioReceiver, audioIntentFilter);            
		}
		
		if (downloaderReceiver == null) {
			IntentFilter downloaderIntentFilter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			downloaderIntentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			downloaderIntentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			downloaderIntentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloaderReceiver = new Podcast3933_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
			    registerReceiver(downloaderReceiver, downloaderIntentFilter);
		}

		if (cacheReceiver == null) {
			IntentFilter cacheIntentFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			cacheIntentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			cacheIntentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheIntentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			cacheIntentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			cacheIntentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    
			cacheReceiver = new Podcast3933_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
			    registerReceiver(cacheReceiver, cacheIntentFilter);
		}

		// Does nothing while audioService is null, which holds until the asynchronous bind reports
		// back.
		updateProgressUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves the cache under "Podcast3933_cache.dat"; when unbound, a SAVE_CACHE intent asks
		// the cache service to do it.
		if (cacheService != null)
			cacheService.saveCache("Podcast3933_cache.dat");
		else
		{
	        Intent saveIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
	        saveIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3933_cache.dat");
            startService(saveIntent);
		}
		
		if (serviceBound) {
			unbindService(audioConnection);
		    serviceBound = false;
		    serviceBinding = false;
		    // References are cleared with the unbind so no later code calls into an unbound
		    // service.
		    audioService = null;
		}
		
		if (cacheBound) {
			unbindService(cacheConnection);
		    cacheBound = false;
		    cacheBinding = false;
		    cacheService = null;
		}

		if (audioReceiver != null) {
		    unregisterReceiver(audioReceiver);
		    audioReceiver = null;
		}
		
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}		

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Cleared so the next lookups after a restart find the views again.
		statusText = null;
		seekBar = null;

		AdManager.onActivityStopped(this);
	}
}
