/*
 * Shows one podcast episode from the shared playlist and drives its playback and download. The
 * activity binds to AudioService and AudioCacheService in onStart and registers three broadcast
 * receivers that call back into its package-private methods; onStop saves the cache file and then
 * tears all of that down. showTrack is the central display routine: it fills the text views,
 * restores the saved seek position from the cache, and then syncs the buttons, timer and status
 * with the player state. playTrack chooses between playing a local or external URL, streaming,
 * queueing a download or playing from cache. The context and options menus route either to
 * playTrack or straight to the cache service.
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
import android.os.Message;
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

public class Podcast3896_Episode extends SherlockActivity 
{
    /**
     * Static switch that gates the download entries in the context menu and all three cache items
     * in onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * The playlist that is being played from
     */
    Playlist playlist;

    /**
     * The 0-based index of the audio item that is being displayed or -1
     * if no item has been displayed yet.
     */
	int currentTrackIndex = -1;
	
	/**
	 * The music service that hosts our audio playback.
	 */
	AudioService audioService;
	
	/**
	 * The audio cache used to store temporary information about downloads 
	 * and provide details about the playing position the for which buffered
	 * or fully downloaded files.
	 */
	AudioCacheService audioCache;

    /**
     * Details the currently selected theme.
     */
	int themeId = -1;
	
    /**
     * Is the music service bound to this activity.
     */
    boolean serviceBound;
    
    /**
     * Are we in the process of binding to the music service
     */
    private boolean serviceBinding;

    /**
     * Is the audio cache bound to this activity.
     */
    boolean audioCacheBound;
    
    /**
     * Are we in the process of binding to the audio cache service
     */
    private boolean audioCacheBinding;

	/**
	 * A local store of where the user would like tracks to be
	 * loaded from URLs to play them. If this setting is {@link PlayMode#STREAM}, 
	 * the track will be streamed on the fly. Otherwise tracks will be queued
	 * to be downloaded to the cache.
	 */
	PlayMode streamMode = PlayMode.STREAM;

	/**
	 * Released in onDestroy by clearing its drawables and the reference.
	 */
	private ImageView frostingView;

	boolean audioCacheReady;

	/**
	 * Created on the activity's thread; AudioCacheServiceReceiver posts delayed work to it after a
	 * delete.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Looked up lazily by the download and cache receivers and cached here; it stays null if the
	 * layout has no download_progress view.
	 */
	ProgressBar downloadProgress;

	private TextView timeTotalText;

	TextView timeCurrentText;

	private ImageButton pauseButton;

	private ImageButton playButton;

	private View buttonsView;

	/**
	 * Shared with AudioServiceReceiver. Progress and max are in milliseconds. onStop sets the
	 * field to null so the next lookup finds the view again.
	 */
	SeekBar seekBar;

	private TextView statusText;

	private MenuItem gotoCurrentTrackItem;

	private MenuItem deleteItem;

	private MenuItem cancelDownloadItem;

	private MenuItem downloadItem;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean shareEnabled = false;
	
	/**
	 * Lazy lookup used wherever a missing seek bar must be tolerated; it returns null when the
	 * layout has no seekbar view.
	 */
	final SeekBar getSeekBar()
	{
    	if(seekBar == null)
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	
    	return seekBar;
	}
	
	/**
	 * Returns the cache's state for uri, or readyMode when the cache is unbound or reports NONE;
	 * for example, a cached DOWNLOADED track with readyMode PLAYING yields DOWNLOADED.
	 */
	final CacheStatus getTrackStatus(String uri, CacheStatus readyMode)
	{
		CacheStatus s = CacheStatus.NONE;
		if(audioCache != null)
			s = audioCache.getState(uri);
			
		if(s == CacheStatus.NONE)
			s = readyMode;
		
		return s;
	}

	/**
	 * Displays information about the track at the specified location in the playlist.
	 * @param index The 0-based index of the track to display.
	 */
	void showTrack(int index)
	{
		// Returns without changing currentTrackIndex when there is no playlist or no item at
		// index, so the previous track stays displayed.
		if(playlist == null)
			return;
		
		AudioItem t = playlist.getItem(index);
		
		if(t == null)
			return;
		
		currentTrackIndex = index;
		CharSequence title = t.getTitle();
		CharSequence description = t.getDescription();
		CharSequence date = "";

		// A parseable date is shown relative to now, at minute resolution (60000 ms) and with
		// abbreviated units. An unparseable date is shown as the raw string, and a missing one
		// hides the date view.
		if(t.getPubDate() != null && t.getPubDate().length() > 0)
		{
			Date pubDate = DateParser.parse(t.getPubDate());
			Date now = new Date();
			
			if(pubDate != null)
				date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), 60000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
			else 
				date = t.getPubDate();
		}
		
		TextView title_text = (TextView) findViewById(R.id.title_text);
        if(title_text != null)
        	title_text.setText(title);
        
        TextView track_text = (TextView) findViewById(R.id.track_text);
        
        if(currentTrackIndex != -1 && playlist != null)
        {
	        // Shown 1-based: index 0 in a 12-item playlist reads as 1 of 12.
	        String trackText = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.getSize());
	        if(track_text != null)
	        {
	        	track_text.setText(trackText);
	        	track_text.setVisibility(View.VISIBLE);
	        }
        }
        else
        {
	        if(track_text != null)
	        	track_text.setVisibility(View.GONE);
        }
        
        // Set the value of the published text
        TextView date_text = (TextView) findViewById(R.id.date_text);
        if(date == null || date.length() == 0)
        {
        	if(date_text != null)
        		date_text.setVisibility(View.GONE);
        }
        else
        {
            if(date_text != null)
            {
            	date_text.setText(date);
            	date_text.setVisibility(View.VISIBLE);
            }
        }

        TextView description_text = (TextView) findViewById(R.id.description_text);
        if(description_text != null)
        {
        	if(description != null)
        		description_text.setText(description);
        	else
        		description_text.setText(getString(R.string.no_description));
        }
        CharSequence artist = t.getArtist();

        TextView artist_heading = (TextView) findViewById(R.id.artist_heading);
        View artist_line = findViewById(R.id.artist_line);
        TextView artist_text = (TextView) findViewById(R.id.artist_text);
        if(artist != null && artist.length() > 0)
        {
        	if(artist_heading != null)
        		artist_heading.setVisibility(View.VISIBLE);
        	if(artist_line != null)
        		artist_line.setVisibility(View.VISIBLE);
        	if(artist_text != null)
        	{
        		artist_text.setText(artist);
        		artist_text.setVisibility(View.VISIBLE);
        	}
        }
        else
        {
        	if(artist_heading != null)
                artist_heading.setVisibility(View.GONE);
        	if(artist_line != null)
                artist_line.setVisibility(View.GONE);
        	if(artist_text != null)
                artist_text.setVisibility(View.GONE);
        }
        
		// The status text first shows the cache state; the player-state block further down may
		// replace it.
		updateCacheStatus(t.getUrl());
        
        // The duration is multiplied by 1000 to match the millisecond positions the seek bar uses,
        // so 754 becomes a max of 754000; a duration of 0 or less leaves the max and the total
        // time unchanged.
        if(t.getDuration() > 0)
        {
			setTotalTime(TimeFormatter.formatDuration(t.getDuration()));
			
			if(getSeekBar() != null)
				seekBar.setMax(t.getDuration() * 1000);
        }
		// Runs after max is set, so a saved position is not clamped to an older, smaller max.
		restoreSavedPosition(t.getUrl());
        
        updateGotoTrackItem();
        updateMenuItems();
        
        // Applies the same per-state handling as AudioServiceReceiver's STATE_CHANGED branch,
        // once, from the bound service; before the service connects this block is skipped.
        if(audioService != null)
        {
        	updatePlayButtons(audioService.isPlaying());
        	PlayerState state = audioService.getState();
        	if(state == PlayerState.Playing)
        	{
        		updateSeekBar();
        		startTimer();
        		showStatus(getTrackStatus(getCurrentUri(), CacheStatus.PLAYING));
        	}
        	else if(state == PlayerState.Paused)
        	{
        		pauseTimer();
        		showStatus(CacheStatus.PAUSED);
        	}
        	else if(state == PlayerState.Stopped)
        	{
        		resetProgress();
        		startTimer();
        		showStatus(getTrackStatus(getCurrentUri(), CacheStatus.STOPPED));
        	}
        	else if(state == PlayerState.Preparing)
        	{
        		startTimer();

        		if(playlist != null)
    			{
    				AudioItem current = playlist.getItem(currentTrackIndex);
    				if(current != null)
    					if(current.isDownloadable())
    						if(this.audioCache == null || !this.audioCache.isReady(current.getUrl()))
    							showStatusMessage(getString(R.string.buffering));
    			}
        	}
        }
        
        String screenLabel = UiHelper.getThemeTitle(this, themeId);
		String screenPath = "Podcast (" + screenLabel + ")";
	}	
		
	/**
	 * startService runs first, so the service stays started after this activity unbinds in onStop.
	 * Binding happens only once; if the service is already bound, the seek bar is refreshed
	 * immediately.
	 */
	void startAudioService(Intent intent)
	{
		startService(intent);
        
        if(!serviceBound)
        {
        	serviceBinding = true;
        	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	    }
        else
        {
        	updateSeekBar();
        }
	}

    /**
     * Skips ids already present, so the context menu never holds the same entry twice.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int itemText)
    {
    	if(menu.findItem(itemId) == null)
			menu.add(Menu.NONE, itemId, Menu.NONE, itemText);
    }
    
	/**
	 * Does nothing without a playlist or a valid currentTrackIndex. Every path that starts
	 * playback first stores the seek bar position in the cache under the track URL and also passes
	 * it as SEEK_TO, so playback resumes where the bar shows.
	 */
	void playTrack(PlayMode s)
	{
		if(playlist == null || !playlist.isValidIndex(currentTrackIndex))
			return;

		// When the service is already bound, it is given this playlist and told to start as soon
		// as it is ready, before the PLAY intent arrives.
		if(audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setStartOnReady(true);
		}
		
		AudioItem current = playlist.getItem(currentTrackIndex);
		if(current == null)
			return;
		
		// Local files and external URLs are played directly, without consulting the cache.
		if(current.isLocalFile() || current.isExternalUrl())
		{
			Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
			startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			
			int seekPos = getSeekPosition();
			startIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
			if(audioCache != null)
				audioCache.putInt(current.getUrl(), seekPos);
		
			showStatus(CacheStatus.PLAYING);
			startAudioService(startIntent);
		}
		else if(current != null && !current.isStreamOnly() && current.isDownloadable())
		{
			if(audioCache == null)
			{
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
			else if(!audioCache.isReady(current.getUrl()))
			{
				// Not yet in the cache: STREAM starts the player on the remote URL, while any
				// other mode queues a download if the cache state allows one.
				if(s == PlayMode.STREAM)
				{
					Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
					startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
					startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					
					int seekPos = getSeekPosition();
					startIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
					audioCache.putInt(current.getUrl(), seekPos);
				
					// If the service is already playing this track from the cache, the label stays
					// PLAYING; otherwise it reads STREAMING.
					if(audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isCachePlaying())
						showStatus(CacheStatus.PLAYING);
					else
						showStatus(CacheStatus.STREAMING);
					
					startAudioService(startIntent);
				}
				else if(isDownloadable(current.getUrl()))
				{
					String url = current.getUrl();
					if (url != null) {
						if (url.length() > 0) {
							if (StorageChecker.isAvailable()) {
								audioCache.putInt(current.getUrl(), getSeekPosition());
								// The last argument corresponds to the AUTOPLAY extra that the
								// fallback intent in onContextItemSelected sets for the same
								// download-and-play choice.
								boolean success = audioCache.download(url, false, true);
								if (!success)
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							} else
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			else // ready in cache
			{
				Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
				startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
				startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				
				int seekPos = getSeekPosition();
				startIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
				audioCache.putInt(current.getUrl(), seekPos);
				
				// Mirror of the streaming branch: a service that is still streaming this track
				// keeps the STREAMING label.
				if(audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isStreamingNow())
					showStatus(CacheStatus.STREAMING);
				else
					showStatus(CacheStatus.PLAYING);
				
				startAudioService(startIntent);
			}
		}
	}

	/**
	 * Only one of play and pause is visible. The whole buttons area also swaps its click listener,
	 * so a tap there pauses while playing and plays otherwise.
	 */
	void updatePlayButtons(boolean isPlaying)
	{
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
    	if(pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
		if(buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		
		if(buttonsView != null)
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		if(playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if(pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}
	
	void showStatus(CacheStatus s)
	{
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			// STOPPED and READY clear the text instead of showing a label.
			if (s == CacheStatus.STOPPED || s == CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(s.getLabel(this));
		}
	}

	final class PlayClickListener implements View.OnClickListener
	{
	    private PlayClickListener() 
	    {
	    }

		public void onClick(View arg0) 
		{
			// Uses the preferred streamMode, which onStart reloads each time.
			playTrack(streamMode);
		}
	}
	
	private PlayClickListener playClickListener = new PlayClickListener(); 
    
    private class PauseClickListener implements View.OnClickListener
    {

		public void onClick(View v) 
		{
			pausePlayback();
		}
    }
    
    private PauseClickListener pauseClickListener = new PauseClickListener(); 

    /**
     * True only when a cache is bound and the URL is not queued, downloading, downloaded or
     * playing; with an unbound cache nothing counts as downloadable.
     */
    private boolean isDownloadable(String url)
    {
    	boolean downloadable = false;
    	
    	if(audioCache != null)
    	{
    		CacheStatus state = audioCache.getState(url);
    		downloadable = (state != CacheStatus.QUEUED 
    				&& state != CacheStatus.DOWNLOADING
    				&& state != CacheStatus.DOWNLOADED
    				&& state != CacheStatus.PLAYING);
    	}
    	
		return downloadable;
	}
    
    /**
     * True when the service's playing item is anywhere in this playlist, not only when it is the
     * displayed track.
     */
    private boolean isPlayingPlaylistTrack()
    {
        return audioService != null && playlist != null && playlist.contains(audioService.getPlayingItem());
    }

    private boolean isDownloading(String url)
    {
    	boolean downloading = false;
    	
    	if(audioCache != null)
    	{
    		CacheStatus state = audioCache.getState(url);
    		downloading = (state == CacheStatus.QUEUED
    				|| state == CacheStatus.DOWNLOADING);
    	}
    	
    	return downloading;
    }

    /**
     * Stricter than isPlayingPlaylistTrack: the service's index must also equal the displayed
     * track index.
     */
    private boolean isCurrentTrackActive()
    {
    	return audioService != null 
    		&& playlist != null 
    		&& playlist.contains(audioService.getPlayingItem())
    		&& audioService.getCurrentIndex() == currentTrackIndex;
    }

    final boolean isCurrentTrack(String url)
    {
    	// Null or empty URLs never match, which also keeps them from matching the empty string
    	// getCurrentUri returns when nothing is displayed.
    	return url != null && url.length() > 0 ? url.equals(getCurrentUri()) : false;
    }
    
    final void pausePlayback()
    {
		if(audioService != null)
		{
			// Pauses only if the displayed track is the one the service is playing; the cache is
			// marked PAUSED before the PAUSE intent is sent.
			if(isPlayingPlaylistTrack() && isCurrentTrackActive())
			{
				if(audioCache != null)
					audioCache.setState(getCurrentUri(), CacheStatus.PAUSED);
				
				Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
				startService(startIntent);
			}
		}
    }
    
    /**
     * Each connection object is used both for bindService in onStart and for unbindService in
     * onStop, as Android requires the same instance for both.
     */
    private ServiceConnection audioServiceConnection = new EpisodePlayerConnection(this);

    private ServiceConnection audioCacheConnection = new EpisodeCacheConnection7(this);

	private Podcast3896_Episode$AudioServiceReceiver audioServiceReceiver;

	private Podcast3896_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	private Podcast3896_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	
    /**
     * A repeating tick on the thread that created the activity: each message runs the runnable and
     * schedules the next one 500 ms later. start and pause both first remove pending messages with
     * what 0, so repeated start calls never produce two parallel tick chains.
     */
    private class ProgressTicker extends Handler
    {
    	Runnable runnable;
    	
    	public ProgressTicker(Runnable r)
    	{
    		this.runnable = r;
    	}
    	
        /*
         * @see android.os.Handler#handleMessage(Message)
         **/
        @Override
        public void handleMessage(Message msg)
        {
			this.runnable.run();
            sendMessageDelayed(obtainMessage(0), 500);
        }

        public void pause() 
        {
            removeMessages(0);
        }

        public void start() 
        {
            removeMessages(0);
            sendMessage(obtainMessage(0));
        }
    }
    
    /**
     * Shows free text in the same view showStatus uses; the next showStatus call replaces it.
     */
    final void showStatusMessage(String s)
    {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(s);
    }
    
    /**
     * Returns the current seek bar progress in milliseconds, or 0 when no seek bar exists.
     */
    private int getSeekPosition()
	{
		if( getSeekBar() != null )
			return seekBar.getProgress();
		else
			return 0;
	}

    /**
     * Shows the raw cache state for the URL; nothing changes while the cache is unbound.
     */
    final void updateCacheStatus(String from)
    {
    	if(audioCache != null)
    		showStatus(audioCache.getState(from));
    }

    /**
     * 
     * @return The URL of the displayed track.
     */
    final String getCurrentUri()
    {
    	// Empty string when no playlist is set or no item is at currentTrackIndex.
    	AudioItem track = playlist != null ? playlist.getItem(currentTrackIndex) : null;
    	return track != null ? track.getUrl() : "";
    }
    
    /**
     * Only a positive saved position is applied. A saved 0 resets the seek bar.
     */
    final void restoreSavedPosition(String url)
	{
		// Without a bound cache, the seek bar keeps whatever it already showed.
		if( audioCache != null ) 
		{
			int seekValue = audioCache.getInt(url);
			if(seekValue > 0)
			{
				if(getSeekBar() != null)
				{
					seekBar.setProgress(seekValue);
					setCurrentTime(TimeFormatter.formatPosition(seekValue));
				}
			}
			else
				resetProgress();
		}
	}
    
    private void setTotalTime(CharSequence s)
    {
    	if(timeTotalText == null)
    		timeTotalText = (TextView)findViewById(R.id.time_total);
    	if(timeTotalText != null)
    		timeTotalText.setText(s);
    }

	/**
	 * Shows the go-to-current-track item only when the service is playing an item of this playlist
	 * and the playlist's current index is not the displayed track. The options menu is invalidated
	 * only when the visibility flips, and nothing happens before onCreateOptionsMenu has found the
	 * item.
	 */
	final void updateGotoTrackItem() 
	{
		boolean isVisible = false;
		
		if(gotoCurrentTrackItem != null)
		{
			isVisible = gotoCurrentTrackItem.isVisible();
			
			boolean enable = (audioService != null && currentTrackIndex != -1 && isPlayingPlaylistTrack());
			if(enable && playlist != null)
				enable = playlist.getCurrentIndex() != currentTrackIndex;

			if(isVisible != enable)
			{
				isVisible = enable;
				gotoCurrentTrackItem.setVisible(enable);
			
				// Invalidate the options menu, in order for the app bar to update
				this.invalidateOptionsMenu();
			}
		}
	}
    
    /**
     * Incremental counterpart of onPrepareOptionsMenu: each cache item is shown or hidden from the
     * cache state of the displayed URL, and invalidateOptionsMenu runs only if at least one
     * visibility changed. Without a cache or a playlist, all three items are hidden.
     */
    final void updateMenuItems()
    {
    	boolean dirty = false;
    	
    	if(audioCache != null && playlist != null)
    	{
    		String currentTrack = getCurrentUri();
			AudioItem track = playlist.getItem(currentTrackIndex);
			
			boolean isDownloadable = track != null 
				&& track.isDownloadable()  
				&& !audioCache.isReady(currentTrack);
			
			if(downloadItem != null)
			{
				boolean itemVisible = downloadItem.isVisible();
				boolean visible = isDownloadable && isDownloadable(currentTrack);
				
				if(itemVisible != visible)
				{
					dirty = true;
					downloadItem.setVisible(visible);
				}
			}
			if(cancelDownloadItem != null)
			{
				boolean itemVisible = cancelDownloadItem.isVisible();
				// Cancel appears only while the state is DOWNLOADING, not while it is QUEUED;
				// onPrepareOptionsMenu also accepts QUEUED through isDownloading.
				boolean visible = isDownloadable 
					&& audioCache != null 
					&& audioCache.getState(currentTrack) == CacheStatus.DOWNLOADING;
				
				if(itemVisible != visible)
				{
					dirty = true;
					cancelDownloadItem.setVisible(visible);
				}
			}
			if(deleteItem != null)
			{
				boolean itemVisible = deleteItem.isVisible();
				// Delete requires the file to be ready in the cache, the reverse of the download
				// condition.
				boolean visible = track != null && track.isDownloadable() && audioCache.isReady(getCurrentUri());
				
				if(itemVisible != visible)
				{
					dirty = true;
					deleteItem.setVisible(visible);
				}
			}
    	}
    	else
    	{
    		if(downloadItem != null)
    		{
    			if(downloadItem.isVisible())
    			{
    				dirty = true;
	    			downloadItem.setVisible(false);
    			}
    		}
			if(cancelDownloadItem != null)
			{
				if(cancelDownloadItem.isVisible())
				{
					dirty = true;
					cancelDownloadItem.setVisible(false);
				}
			}
    		if(deleteItem != null)
    		{
    			if(deleteItem.isVisible())
    			{
    				dirty = true;
	    			deleteItem.setVisible(false);
    			}
    		}
    	}
    	
    	if(dirty)
	    	this.invalidateOptionsMenu();
    }
    
    final void setCurrentTime(CharSequence s)
    {
    	if(timeCurrentText == null)
    		timeCurrentText = (TextView)findViewById(R.id.time_current);
    	if(timeCurrentText != null)
    		timeCurrentText.setText(s);
    }
	
    /**
     * Zeroes the bar and the current-time text; the total-time text is left as it is.
     */
    final void resetProgress()
    {
    	if(seekBar == null)
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if(seekBar != null)
    		seekBar.setProgress(0);
    	setCurrentTime("0:00");	
    }
    
    /**
     * Always finds the seek bar again, because onStop clears the field. When the service is
     * prepared on the displayed track, its duration and position are used; otherwise the position
     * saved in the cache is shown. Nothing happens until the service is bound.
     */
    final void updateSeekBar()
    {
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	
    	if( seekBar != null && audioService != null )
		{
			boolean playlistContainsTrack = playlist != null && playlist.contains(audioService.getPlayingItem());
			boolean isCurrentTrack = playlistContainsTrack && audioService.getCurrentIndex() == currentTrackIndex;

			if(audioService.isPrepared() && isCurrentTrack)
			{
				// Here max comes from the service's duration, replacing the value showTrack
				// derived from the item's duration times 1000.
				seekBar.setMax(audioService.getDuration());
			
				int posMillis = audioService.getPositionMillis();
				if(posMillis > 0)
				{
					seekBar.setProgress(posMillis);
					setCurrentTime(TimeFormatter.formatPosition(posMillis));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				int durationMillis = audioService.getDuration();
				if(durationMillis > 0)
				{
					setTotalTime(TimeFormatter.formatPosition(durationMillis));
				}
				else
				{
					setTotalTime("0:00");
				}
				
				// While playing, seekUpdater is posted once, one second later; onStop removes any
				// pending post.
				if(audioService.isPlaying())
					seekBar.postDelayed(seekUpdater, 1000);
			}
			else
			{
				// Not the active track: its saved position is shown, so a saved 30000 sets the
				// progress to 30000, or 0 when nothing is saved.
				AudioItem current = null;
				
				if(playlist != null)
					current = playlist.getItem(currentTrackIndex);

				if(audioCache != null && current != null)
				{
		        	int seekPosition = audioCache.getInt(current.getUrl());
		        	if(seekPosition > 0)
		        	{
		        		seekBar.setProgress(seekPosition);
		        		setCurrentTime(TimeFormatter.formatPosition(seekPosition));
		        	}
		        	else
		        	{
		        		seekBar.setProgress(0);
		        		setCurrentTime("0:00");
		        	}
				}
				else 
				{
	        		seekBar.setProgress(0);
				}
			}

			// A fresh listener is attached on every call.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener9(this));		
			
	        // Pause is shown only while the service is playing and the displayed track is the
	        // active one.
	        updatePlayButtons(audioService.isPlaying() && isCurrentTrack);
		}
    }

	/**
	 * Posted to the seek bar while audio is playing.
	 */
	Runnable seekUpdater = new EpisodeProgressRunnable6(this);			
    
    final void pauseTimer()
    {
    	if(seekTimer != null)
			seekTimer.pause();
    }
    
    final void startTimer()
    {
        // The tick starts only once timeCurrentText has been filled, for example by
        // setCurrentTime; before that the call does nothing.
        if(seekTimer != null && timeCurrentText != null)
        {
			seekTimer.start();
			timeCurrentText.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Ticks every 500 ms between startTimer and pauseTimer calls; onDestroy pauses it.
     */
    private ProgressTicker seekTimer = new ProgressTicker(new EpisodeBlinkRunnable8(this));			
    
    @Override
	public void onBackPressed() 
	{
		// AdManager gets the back press first; the activity then finishes without the default back
		// handling.
		AdManager.onBackPressed(this);
		finish();
	}
    
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
	   // Ids 11 to 19 are the entries added in onCreateContextMenu.
	   switch (item.getItemId()) 
	   {
	        case 11:
	            // Download and play: a bound cache is called directly; otherwise the same request
	            // goes to AudioCacheService as a DOWNLOAD intent carrying the URL and AUTOPLAY set
	            // to true.
	            if(audioCache != null)
	            	audioCache.download(getCurrentUri(), false, true);
	            else
	            {
	    	    	Intent addIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
	    	    	addIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
	    	    	addIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
	    	    	startService(addIntent);
	            }
	            return true;
	        // Download only: the same two paths, with autoplay off.
	        case 12:
	            if(audioCache != null)
	            	audioCache.download(getCurrentUri(), false, false);
	            else
	            {
	    	    	Intent addIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
	    	    	addIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
	    	    	addIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
	    	    	startService(addIntent);
	            }
	            return true;
	        case 13:
	            // Cancel has no fallback; without a bound cache it does nothing.
	            if(audioCache != null)
	            	audioCache.cancelDownload(getCurrentUri());
	            return true;
	        case 14:
	        	// Forces streaming regardless of the preferred play mode.
	        	playTrack(PlayMode.STREAM);
	        	return true;
	        case 15:
	        	playTrack(streamMode);
	        	return true;
	        case 16:
	        	if(isCurrentTrackActive())
	        		pausePlayback();
	        	return true;
	        case 17:
	            // Stop is sent whenever the service plays any item of this playlist, even if
	            // another episode is displayed.
	            if(isPlayingPlaylistTrack())
	    		{
	    			Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
	    			startService(startIntent);
	    		}
	        	return true;
	        case 18:
	            // Rewind moves the service to 0 and clears the saved position of the playlist's
	            // current item; the visible bar is reset only if that item is the displayed one.
	            if(isPlayingPlaylistTrack())
	            {
	            	audioService.seekTo(0);
					if(audioCache != null && playlist != null)
					{
						AudioItem i = playlist.getCurrentItem();
						if(i != null)
							audioCache.putInt(i.getUrl(), 0);
					}
					if(getSeekBar() != null && isCurrentTrackActive())
					{
		            	seekBar.setProgress(0);
		            	setCurrentTime("0:00");
					}
	            }
	        	return true;
	        case 19:
	            // Delete uses the bound cache or falls back to a DELETE intent; the screen updates
	            // when AudioCacheServiceReceiver gets DELETED for this URL.
	            if(audioCache != null)
	            	audioCache.deleteItem(getCurrentUri());
	            else
	            {
	    	    	Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
	    	    	deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
	    	    	startService(deleteIntent);
	            }
	            return true;
	    }
		return super.onContextItemSelected(item);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast3896);
        
    	TextView text = (TextView)findViewById(R.id.status_text);
        if(text != null)
        {
	        // A colour string that ColorParser rejects with IllegalArgumentException leaves the
	        // layout's colour in place.
	        try
			{
				text.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException e) { }
        }

    	if(playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
    	if(playButton != null)
    	{
    		playButton.setOnClickListener(playClickListener);
    		// Long-pressing play, pause or the buttons area opens the menu built in
    		// onCreateContextMenu.
    		registerForContextMenu(playButton);
    	}

    	if(pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	if(pauseButton != null)
    	{
    		pauseButton.setOnClickListener(pauseClickListener);
    		registerForContextMenu(pauseButton);
    	}
    	
    	if(buttonsView == null)
    		buttonsView = findViewById(R.id.buttons);
		if(buttonsView != null)
			registerForContextMenu(buttonsView);
    	
    	// The theme id is resolved only once per instance.
    	if(themeId == -1)
    		themeId = UiHelper.getThemeResId(this, "com.mivorio.dev236075.app245542.Podcast3896");

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null)
        {
        	UiHelper.styleActionBar(actionBar, true, themeHelper.getDrawable(this, "button_grid"));
        	
        	// A negative theme id falls back to the app name as the title.
        	if(themeId >= 0)
	            UiHelper.setActionBarTitle(actionBar, UiHelper.getThemeTitle(this, themeId));
        	else
	        	UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
        }

		View frost = findViewById(R.id.background_frosting);
		if(frost != null)
			frost.setBackgroundColor(0x7F333333);

		// Restore the previously displayed track, if present
		if (savedInstanceState != null) {
			// Restores the index saved under "Track" in onSaveInstanceState.
			currentTrackIndex = savedInstanceState.getInt("Track");

			if (playlist != null && currentTrackIndex != -1) 
			{
				showTrack(currentTrackIndex);
			}
		}

		// Get and display the selected track.
		if (playlist != null && currentTrackIndex == -1) 
		{
			Intent i = getIntent();
			if (i != null) 
			{
				int trackIndex = i.getIntExtra(
						"TRACK_INDEX", -1);
				playlist = Podcast3896_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}
		
        AdManager.showAd(this);
		
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		// The menu is rebuilt from the current cache and player state on every long press.
		super.onCreateContextMenu(menu, v, menuInfo);
	
		if(menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if(audioCache != null && playlist != null)
			{
				AudioItem track = playlist.getItem(currentTrackIndex);
				
				// Downloadable but not yet cached: download, cancel, stream, pause and stop are
				// offered as the states allow; otherwise play, pause and stop are offered.
				if(track != null && track.isDownloadable() && !audioCache.isReady(getCurrentUri()))
				{
					if(downloadEnabled && isDownloadable(getCurrentUri()))
					{
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if(isDownloading(getCurrentUri()))
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					
					String currentUri = getCurrentUri();
					// Stream is offered only when the track is not already streaming, downloading,
					// downloaded, playing or paused.
					boolean allowStream = false; 
			
					if(audioCache != null)
					{
						CacheStatus state = audioCache.getState(currentUri);
						allowStream = (state != CacheStatus.STREAMING 
								&& state != CacheStatus.DOWNLOADING
								&& state != CacheStatus.DOWNLOADED
								&& state != CacheStatus.PLAYING
								&& state != CacheStatus.PAUSED);
					}
					if(allowStream)
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					// isCurrentTrackActive is false whenever audioService is null, so audioService
					// is dereferenced only once the service is bound.
					if(isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isBuffering()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
				else
				{
					// With no service, isCurrentTrackActive is false, so the play entry is still
					// added by the else branch.
					if(audioService != null)
					{
						if(!(isCurrentTrackActive() && audioService.isPlaying()))
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						if(isCurrentTrackActive() && audioService.isPlaying())
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isBuffering()))
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
					else if(!(isCurrentTrackActive() && audioService.isPlaying()))
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}

		        // Reads the seekBar field without a lookup, so this entry depends on an earlier
		        // lookup and appears only when progress is past 0.
		        if(seekBar != null && seekBar.getProgress() > 0)
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

				if(audioCache.isReady(getCurrentUri()))
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 0:
			// Dialog id 0 is the about dialog; other ids go to the default handling.
			dialog = AboutDialogFactory.createAboutDialog(this);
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
		MenuInflater menuInflater = getSupportMenuInflater(); 
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
	    // The item references are kept so that updateMenuItems and updateGotoTrackItem can toggle
	    // them later.
	    gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
	    downloadItem = menu.findItem(R.id.download);
	    cancelDownloadItem = menu.findItem(R.id.cancel_download);
	    deleteItem = menu.findItem(R.id.delete);
	    
        if (shareEnabled) {
    		MenuItem shareItem = menu.findItem(R.id.share);
    		if (shareItem != null) {
    			ShareActionProvider provider = (ShareActionProvider) shareItem
    					.getActionProvider();
    			if (provider != null) {
    				provider.setShareHistoryFileName("share_history.xml");
    				// The share text is the title with author, genre or date in brackets, then the
    				// URL, wrapped in the listening_to string; a track with only a genre G reads
    				// "T (G) url". Without a playlist, the activity title is used.
    				String track = "";
    				String label = getTitle().toString(); 
                    if(playlist != null)
                    {
                    	AudioItem current = playlist.getItem(currentTrackIndex);
                    	if(current != null)
                    	{
                    		String currentTitle = current.getTitle();
                    		String author = current.getAuthor();
                    		String genre = current.getGenre();
                    		String pubDate = current.getPubDate();

                    		boolean hasAuthor = author != null && author.length() > 0;
                    		boolean hasGenre = genre != null && genre.length() > 0;
                    		boolean hasPubDate = pubDate != null && pubDate.length() > 0;
                    		
                    		if(hasAuthor || hasGenre || hasPubDate)
                    		{
                    			String brackets = currentTitle + " (";
                    			
                    			if(hasAuthor)
                    			{
                    				brackets += author;
                    				if(hasGenre)
                    					brackets += ", " + genre;
                    				if(hasPubDate)
                    				{
                    					Date trackDate = DateParser.parse(pubDate);
                    					if(trackDate != null)
                        					brackets += ", " + DateUtils.formatDateTime(this, trackDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    				}
                    			}
                    			else if(hasGenre)
                    			{
                    				brackets += genre;
                    				if(hasPubDate)
                    				{
                    					Date trackDate = DateParser.parse(pubDate);
                    					if(trackDate != null)
                        					brackets += ", " + DateUtils.formatDateTime(this, trackDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    				}
                    			}
                    			
                    			if(hasPubDate)
                    			{
                    				Date trackDate = DateParser.parse(pubDate);
                    				if(trackDate != null)
                    					brackets += DateUtils.formatDateTime(this, trackDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    			}
                    			brackets += ")";
                    			
                    			currentTitle = brackets;
                    		}
                    		
                    		currentTitle += " ";
                    		track = currentTitle + current.getUrl();
                    	}
                    }
                    else
                    {
                    	track = label;
                    }
    				
    				// Attach a text share Intent.
    				Intent intent = new Intent(Intent.ACTION_SEND);
    				intent.setType("text/plain");
    				intent.putExtra(Intent.EXTRA_TEXT, getString(
    						R.string.listening_to, track));
    				provider.setShareIntent(intent);
    			}
    		}
        }
        else
        {
            // Sharing is disabled, so the share item is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }
        
        UiHelper.styleMenu(menuInflater, menu, true);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
    protected void onDestroy() 
    {
		AdManager.onActivityDestroyed(this);
		// Stops the 500 ms ticker so it does not keep running once the activity is destroyed.
		pauseTimer();
    	
    	super.onDestroy();
    	
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
    }	
	
	@Override
    protected void onNewIntent(Intent intent) 
	{
		if(intent != null)
		{
			// Stored so that getIntent in onStart sees the newest TRACK_INDEX.
			setIntent(intent);
			// Get the playlist
			Playlist p = Podcast3896_PlaylistManager.getCurrentPlaylist();
			// The current playlist is kept when the manager has none.
			if (p != null)
				playlist = p;

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			
			// An intent without a track index leaves the displayed track alone.
			if(trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}
    }
	
	@Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
    {
        // Handle item selection
        switch (item.getItemId()) 
        {
        // Same rule as the context-menu stop.
        case R.id.stop:
            if(isPlayingPlaylistTrack())
    		{
    			Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
    			startService(startIntent);
    		}
        	return true;
		case R.id.preferences:
    	{
	    	Intent i = new Intent(this, PodcastPreferences.class);
	    	startActivity(i);
	    	return true;
    	}
        case R.id.download:
            if(audioCache != null)
            	audioCache.download(getCurrentUri(), false, false);
            else
            {
    	    	Intent addIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
    	    	addIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
    	    	addIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
    	    	startService(addIntent);
            }
            return true;
        case R.id.cancel_download:
            if(audioCache != null)
            	audioCache.cancelDownload(getCurrentUri());
            return true;
        case R.id.goto_current_track:
        	// Jumps to the playlist's current index; -1 means there is no current track, and a
        	// toast is shown instead.
        	if(playlist == null)
	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	else
        	{
        		int current = playlist.getCurrentIndex();
        		if(current != -1)
        			showTrack(current);
        		else
        			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	}
            return true;
        // Same rewind logic as context item 18.
        case R.id.rewind:
            if(isPlayingPlaylistTrack())
            {
            	audioService.seekTo(0);
				if(audioCache != null && playlist != null)
				{
					AudioItem i = playlist.getCurrentItem();
					if(i != null)
						audioCache.putInt(i.getUrl(), 0);
				}
				if(getSeekBar() != null && isCurrentTrackActive())
				{
	            	seekBar.setProgress(0);
	            	setCurrentTime("0:00");
				}
            }
        	return true;
        case R.id.delete:
            if(audioCache != null)
            	audioCache.deleteItem(getCurrentUri());
            else
            {
    	    	Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
    	    	deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
    	    	startService(deleteIntent);
            }
            return true;
        default:
            if (UiHelper.handleMenuItem(this, item))
                return true;

            return super.onOptionsItemSelected(item);
        }
    }
	
    @Override
    protected void onPause() 
    {
    	AdManager.onActivityPaused(this);
    	   
    	super.onPause();
    }
    
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
        // Recomputed each time the menu is prepared: go-to-track is visible when the service plays
        // an item of this playlist and the playlist's current index is set and differs from the
        // displayed one.
        if (gotoCurrentTrackItem != null) 
        {
            if (playlist != null && audioService != null) 
            {
        		boolean enable = playlist.contains(audioService.getPlayingItem());
        		if(enable)
        		{
        			int current = playlist.getCurrentIndex();
        			enable = current != -1 && current != this.currentTrackIndex;
        		}
            	gotoCurrentTrackItem.setVisible(enable);
            }
            else
                gotoCurrentTrackItem.setVisible(false);
        }
        
        // Each of the three cache items needs downloadEnabled, a bound cache and a playlist;
        // otherwise it is hidden.
        if (downloadEnabled && audioCache != null && playlist != null) 
        {
	    	String currentTrack = getCurrentUri();
			AudioItem track = playlist.getItem(currentTrackIndex);
			
			boolean isDownloadable = track != null 
				&& track.isDownloadable()  
				&& !audioCache.isReady(currentTrack);
			
			if(downloadItem != null)
				downloadItem.setVisible(isDownloadable && isDownloadable(currentTrack));
        }
        else 
        {
            if(downloadItem != null)
            	downloadItem.setVisible(false);
        }

        if (downloadEnabled && audioCache != null && playlist != null) 
        {
	    	String currentTrack = getCurrentUri();
			AudioItem track = playlist.getItem(currentTrackIndex);
			
			boolean isDownloadable = track != null 
				&& track.isDownloadable()  
				&& !audioCache.isReady(currentTrack);
			
			// Unlike updateMenuItems, cancel is shown for QUEUED as well as DOWNLOADING.
			if(cancelDownloadItem != null)
				cancelDownloadItem.setVisible(isDownloadable && isDownloading(currentTrack));
        }
        else 
        {
            if(cancelDownloadItem != null)
            	cancelDownloadItem.setVisible(false);
        }

        if (downloadEnabled && audioCache != null && playlist != null) 
        {
	    	String currentTrack = getCurrentUri();
			AudioItem track = playlist.getItem(currentTrackIndex);
			
			boolean isDownloadable = track != null 
				&& track.isDownloadable()  
				&& !audioCache.isReady(currentTrack);
			
			if(deleteItem != null)
				deleteItem.setVisible(track != null && track.isDownloadable() && audioCache.isReady(getCurrentUri()));
        }
        else
        {
    		if(deleteItem != null)
    			deleteItem.setVisible(false);
        }
	    
        return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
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
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
        super.onSaveInstanceState(savedInstanceState);

        // Read back as "Track" in onCreate; the value is -1 when nothing has been shown.
        savedInstanceState.putInt("Track", currentTrackIndex);
    }	
    
	@Override
    protected void onStart() 
	{
		super.onStart();

        AdManager.onActivityStarted(this);
        
        // Get the playlist
		if (playlist == null) {
			// The playlist is fetched from the manager only when none is held yet.
			this.playlist = Podcast3896_PlaylistManager.getCurrentPlaylist();
			this.playlist = Podcast3896_PlaylistManager.getCurrentPlaylist();
		}
        
		// Display the appropriate track
		if (playlist != null) {
			// An index that was restored or chosen earlier wins over the launch intent's
			// TRACK_INDEX.
			if (currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			} else {
				Intent i = getIntent();
				if (i != null) {
					int trackIndex = i.getIntExtra(
							"TRACK_INDEX", -1);

					if (trackIndex != -1) 
					{
						showTrack(trackIndex);
					}
				}
			}
		}

        // Reloaded on each start, so preference changes apply to later taps on play.
        streamMode = PodcastPreferences.getDefaultPlayMode(this);
        
        // Bind to the audio service (if it isn't already).
        if(!serviceBound)
        {
        	// serviceBinding prevents a second bind while one is in progress; onStop resets both
        	// flags after unbinding.
        	if(!serviceBinding)
            {
	        	serviceBinding = true;

	    		// The bind intent carries the same player type 2 as the playback intents.
	    		Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this.getApplicationContext(), AudioService.class);
	    		startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
	    		bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
		}

        // Bind to the audio cache service
        if(!audioCacheBound)
        {
        	if(!audioCacheBinding)
        	{
        		audioCacheBinding = true;
	    		Intent startIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
	    		bindService(startIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        	}
		}

	    // Each receiver is created and registered only when its field is null; onStop unregisters
	    // it and clears the field, so registrations pair with stops.
	    if(audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
		
			audioServiceReceiver = new Podcast3896_Episode$AudioServiceReceiver(this);
			
			if(audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
	    if(fileDownloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast3896_Episode$FileDownloaderReceiver(this);
			if(fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, filter);
		}

	    if(audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast3896_Episode$AudioCacheServiceReceiver(this);
			if(audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, filter);
		}
		
		// Runs before the bindings started above complete, so it changes nothing unless the
		// service is already bound.
		updateSeekBar();
	}
	
	@Override
    protected void onStop() 
	{
		super.onStop();
		
		// Saves under the file name the cache receiver's LOADED handler checks; without a bound
		// cache, the request goes to the service as a SAVE_CACHE intent.
		if(audioCache != null)
	    	audioCache.saveCache("Podcast3896" + "_cache.dat");
		else
		{
			Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
			i.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3896" + "_cache.dat");
			startService(i);
		}
		
		// Unbinding clears the flags and the service references, so display and menu code that
		// runs later sees null and skips service calls.
		if(serviceBound)
        {
            unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
        }
		if(audioCacheBound)
        {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCache = null;
        }
		if(audioServiceReceiver != null)
		{
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
		if(fileDownloaderReceiver != null)
		{
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
		if(audioCacheReceiver != null)
		{
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
		
		// Removes a pending seekUpdater posted by updateSeekBar.
		if(seekBar != null)
			seekBar.removeCallbacks(seekUpdater);
		
		// Both views are looked up again after the next start.
		statusText = null;
		seekBar = null;
        
        AdManager.onActivityStopped(this);
    }
}
