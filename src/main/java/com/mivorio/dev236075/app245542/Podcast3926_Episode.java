/*
 * Episode screen of a podcast playlist: it shows one track's details, playback controls and
 * download state, and drives two bound services, one that plays audio and one that caches it.
 * onStart finds the playlist and shows a track, either from saved state or from the launching
 * intent. It then binds both services and registers three broadcast receivers; onStop saves the
 * cache file and undoes those bindings and registrations. User actions from the options menu, the
 * context menu and the click listeners reach the services through the bound objects or, when those
 * are null, through start-service intents. Results come back as broadcasts that call the
 * package-private update methods here. currentTrack, playlist, audioService and cacheService are
 * the shared state almost every method reads, and the service fields are null until binding
 * completes and again after onStop.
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

public class Podcast3926_Episode
extends SherlockActivity
{
	/**
	 * Supplies the "button_grid" drawable for the action bar set up in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Gates the download items in onPrepareOptionsMenu and the download entries of the context
	 * menu.
	 */
	private static boolean downloadsEnabled = true; 
	
	// APP TITLE
	int appTitleId = -1;

	/**
	 * Index into playlist of the shown track; -1 means none yet. showTrack changes it only when
	 * the playlist has an item at the index, and it survives recreation through the saved-state
	 * bundle.
	 */
	int currentTrack = -1;

    // Playlist details
    Playlist playlist;

	// Share menu
	private boolean hasShareMenu = false;
	
	// User-selected playback mode (stream, download and play)
	PlayMode playMode = PlayMode.STREAM;
	
	// Audio service binding
	AudioService audioService;
	boolean audioServiceBound;
	/**
	 * Set just before bindService and cleared in onStop; onStart binds only when neither this flag
	 * nor audioServiceBound is set, so a pending bind is not repeated.
	 */
	private boolean audioServiceBinding;
	
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	/**
	 * Same role as audioServiceBinding, for the cache service connection.
	 */
	private boolean cacheServiceBinding;
	
	// Timer handler
	final Handler handler = new Handler();
	
	private ImageButton playButton;
	/**
	 * Attached to the play button and, while nothing is playing, to the buttons layout;
	 * updateControls swaps the layout between this listener and pauseClickListener.
	 */
	private ActionClickListener3 playClickListener;	
	
	private ImageButton pauseButton;
	private PlayClickListener6 pauseClickListener;	
	
	private View buttonsLayout;
	
	// Position and duration TextViews
	TextView currentTimeText;
	private TextView totalTimeText;
	
	private ImageView frostingImage;
	
	private TextView statusText;
	SeekBar seekBar;
	
	/**
	 * Looked up lazily by updateDownloadProgress and hideDownloadProgress.
	 */
	ProgressBar downloadProgress;
	
	private ServiceConnection audioServiceConnection;
	private ServiceConnection cacheServiceConnection;
	
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	private Podcast3926_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3926_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast3926_Episode$AudioCacheServiceReceiver cacheServiceReceiver;

	/**
	 * Started by startPositionTimer, and stopped by stopPositionTimer and onDestroy.
	 */
	private ProgressTicker progressTicker;
	
	boolean playbackReady;
	
	/**
	 * Listeners, connections and the ticker are built with the activity itself before onCreate
	 * runs, so they already exist when onCreate attaches them and onStart binds.
	 */
	public Podcast3926_Episode()
	{
		this.playClickListener = new ActionClickListener3(this, (byte) 0);		
		this.pauseClickListener = new PlayClickListener6(this, (byte) 0);
		
		this.audioServiceConnection = new AudioServiceConnection5(this);
		this.cacheServiceConnection = new CacheServiceConnection5(this);
		
		this.progressTicker = new ProgressTicker(new BlinkRunnable2(this));
	}
	
	/**
	 * Posted on the seek bar one second later by refreshPlaybackUi while the service plays the
	 * shown track.
	 */
	Runnable positionRunnable = new ProgressUpdateRunnable3(this);	
	
	/**
	 * Keeps the goto-track and three download items, so later updates can toggle them without
	 * inflating the menu again. The share item is either filled in or removed.
	 */
	@Override	
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
		
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
		
		if (this.hasShareMenu)
		{			
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					
					// Builds the share text as the title followed by a bracketed detail list and
					// the item URI. For example, title "Ep 5" with artist "A", author "B" and no
					// date gives "Ep 5 (A, B)" followed by a space and the URI.
					String listening = "";
					String defaultTitle = getTitle().toString();
					
					if (this.playlist != null)
					{
						AudioItem currentProgram = this.playlist.getItem(this.currentTrack);
						if (currentProgram != null)
						{
	            			String title = currentProgram.getTitle();
	            			String artist = currentProgram.getArtist();
	            			String author = currentProgram.getAuthor();
	            			String dateLine = currentProgram.getDate();            			 
	            			boolean hasArtist = artist != null && artist.length() > 0;
	            			boolean hasAuthor = author != null && author.length() > 0;
	            			boolean hasDate = dateLine != null && dateLine.length() > 0;
	            			
	            			if (hasArtist || hasAuthor || hasDate)
	            			{
	            				title += " (";
	            				if (hasArtist)
	            				{
	            					title += artist;
	            					if (hasAuthor)
	            					{
	            						title += ", " + author;
	            					}
	            					if (hasDate)
	            					{
	            						// A date DateParser cannot parse comes back as null and is
	            						// left out.
	            						Date d = DateParser.parse(dateLine);
	            						if (d != null)
	            							title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	            					}
	            				}
	            				else if (hasAuthor)
	            				{
	            					title += author;
	            					if (hasDate)
	            					{
	            						Date d = DateParser.parse(dateLine);
	            						if (d != null)
	            							title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	            					}
	            				}
	            				if (hasDate)
	            				{
	            					Date d = DateParser.parse(dateLine);
	            					if (d != null)
	            						title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	            				}
	            				title += ")";
	            			}
	            			
	            			listening = title + " ";
	            			listening += currentProgram.getUri();
						}
					}
					else
					{
						// Without a playlist the window title is shared instead.
						listening = defaultTitle;
					}
					
					final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, listening));
					provider.setShareIntent(sendIntent);
				}
			}				
		}
		else
		{
			// When hasShareMenu is false the share item is removed, so no share entry is shown.
			menu.removeItem(R.id.share);
		}
		UiHelper.tintMenu(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
        // Most cases below use the bound cache service and otherwise send a start-service intent
        // carrying the current URI, so downloads and deletes still reach the service before
        // binding completes.
        boolean isHandled = false;

        switch (item.getItemId())
        {
	        case R.id.stop:
	        	// isServicePlayingTrack only checks that the service's item belongs to this
	        	// playlist, not that it is the shown track.
	        	if (isServicePlayingTrack())
	        	{
	        		final Intent audioService = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	        		startService(audioService);
	        	}	        	
	        	isHandled = true;
	        	break;
	        	
	        case R.id.preferences:
	        	final Intent intent = new Intent(this, PodcastPreferences.class);
	        	startActivity(intent);
	        	isHandled = true;
	        	break;
	        	
	        case R.id.download:
	        	if (this.cacheService != null)
	        	{
	        		// The last argument corresponds to the AUTOPLAY extra of the fallback intent:
	        		// false here, and true for "Download and play" in the context menu.
	        		this.cacheService.download(getCurrentUri(), false, false);
	        	}
	        	else
	        	{
	        		final Intent downloadService = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    			downloadService.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
	    			downloadService.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
	    			startService(downloadService);
	        	}
	        	isHandled = true;
	        	break;
	        	
	        case R.id.cancel_download:
	        	if (this.cacheService != null)
	        	{
	        		// No fallback intent exists for cancelling, so nothing happens while the cache
	        		// service is unbound.
	        		this.cacheService.cancelDownload(getCurrentUri());
	        	}
	        	isHandled = true;
	        	break;
	        	
	        case R.id.goto_current_track:	        	
	        	if (this.playlist != null)
	        	{
	        		int current = this.playlist.getCurrentIndex();
	        		// -1 means the playlist has no current track, which is reported with a toast.
	        		if (current != -1)
	        		{
	        			showTrack(current);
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
	        	isHandled = true;
	        	break;
	        	
	        case R.id.rewind:
	        	if (isServicePlayingTrack())
	        	{
	        		// Seeking to 0 also stores 0 as the saved position of the service's current
	        		// item, so restoreProgress does not bring the old spot back. The bar is reset
	        		// only when the shown track is the one playing.
	        		this.audioService.seekTo(0);
	        		if (this.cacheService != null && this.playlist != null)
	        		{
	        			AudioItem item0 = this.playlist.getCurrentItem();
	        			if (item0 != null)
	        			{
	        				this.cacheService.putInt(item0.getUri(), 0);
	        			}
	        		}
	        		
					// Reset the SeekBar and current position time
					if (getSeekBar() != null && isCurrentTrackActive())
					{
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
	        	}
	        	isHandled = true;
	        	break;
	        	
	        case R.id.delete:
	        	if (this.cacheService != null)
	        	{
		        	this.cacheService.deleteItem(getCurrentUri());
	        	}
	        	else
	        	{
	        		final Intent deleteItemService = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        		deleteItemService.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
	        		startService(deleteItemService);
	        	}
	        	isHandled = true;
	        	break;
	        	
	        default:        	
	        	// This will cause device theme selection to also work
	        	if (UiHelper.onThemeItemSelected(this, item))
	        	{
	        		isHandled = true;
	        	}
	        	else
	        	{
	        		isHandled = super.onOptionsItemSelected(item);
	        	}
        }

        return isHandled;
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
        boolean isHandled = false;

        // IDs 11 to 19 are the ones onCreateContextMenu adds through addMenuItem; most mirror an
        // options menu action.
        switch (item.getItemId())
        {
	        case 11: // Download and play		        	
	        	if (this.cacheService != null)
	        	{
	        		this.cacheService.download(getCurrentUri(), false, true);
	        	}
	        	else
	        	{
		        	final Intent downloadService = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    			downloadService.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
	    			downloadService.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
	    			startService(downloadService);
	        	}
	        	isHandled = true;
	        	break;
	        case 12: // Download only		        	
	        	if (this.cacheService != null)
	        	{
	        		this.cacheService.download(getCurrentUri(), false, false);
	        	}
	        	else
	        	{
	        		final Intent downloadService = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    			downloadService.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
	    			downloadService.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
	    			startService(downloadService);
	        	}
	        	isHandled = true;
	        	break;
	        case 13: // Cancel download
	        	if (this.cacheService != null)
	        	{
	        		this.cacheService.cancelDownload(getCurrentUri());
	        	}
	        	isHandled = true;
	        	break;
	        case 14: // Stream
	        	// Stream forces STREAM mode, whereas Play uses the preferred mode read in onStart.
	        	startPlayback(PlayMode.STREAM);
	        	isHandled = true;
	        	break;
	        case 15: // Play
	        	startPlayback(this.playMode);
	        	isHandled = true;
	        	break;
	        case 16: // Pause	        	
	        	// Pausing is sent only when the service is playing the shown track.
	        	if (isCurrentTrackActive())
	        	{
		        	pausePlayback();	
	        	}
	        	isHandled = true;
	        	break;
	        case 17: // Stop
	        	if (isServicePlayingTrack())
	        	{
	        		final Intent audioService = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	        		startService(audioService);
	        	}
	        	isHandled = true;
	        	break;
	        case 18: // Rewind
	        	if (isServicePlayingTrack())
	        	{
	        		this.audioService.seekTo(0);
	        		if (this.cacheService != null && this.playlist != null)
	        		{
	        			AudioItem item0 = this.playlist.getCurrentItem();
	        			if (item0 != null)
	        			{
	        				this.cacheService.putInt(item0.getUri(), 0);
	        			}
	        		}
	        		
					// Reset the SeekBar and current position TextView
					if (getSeekBar() != null && isCurrentTrackActive())
					{
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
	        	}
	        	isHandled = true;
	        	break;
	        case 19: // Delete
	        	if (this.cacheService != null)
	        	{
	        		this.cacheService.deleteItem(getCurrentUri());
	        	}
	        	else
	        	{
		        	final Intent deleteItemService = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		        	deleteItemService.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
		        	startService(deleteItemService);
	        	}
	        	isHandled = true;
	        	break;
	        default:
	    		isHandled = super.onContextItemSelected(item);
        }
        
		return isHandled;
	}

   	@Override
	protected Dialog onCreateDialog(int id)
   	{
        Dialog dialog;
        switch(id)
        {
        	// Dialog id 0 builds the About dialog; other ids go to the base class.
        	case 0: // About
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
				
			default:
				dialog = super.onCreateDialog(id);
        }

        return dialog;
    }   

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		
		super.onDestroy();
		// The ticker posts to the main thread until stopped, so it is stopped with the screen.
		if (this.progressTicker != null)
			this.progressTicker.stop();
		
		if (this.frostingImage != null)
		{
			// Clearing both drawables drops the view's references to them as the screen is
			// destroyed.
			this.frostingImage.setImageDrawable(null);
			this.frostingImage.setBackgroundDrawable(null);
			this.frostingImage = null;
		}
	}
	
	/**
	 * Null and "" never match, so with no track shown, where getCurrentUri returns "", nothing
	 * counts as the current track.
	 */
	final boolean isCurrentTrack(final String uri)
	{		
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}
	
	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);
		
		super.onPause();
	}
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{	
		// The goto item is visible only when the service's item is in this playlist and the
		// playlist's current index is set and differs from the shown track. For example, playing
		// item 2 while showing item 5 shows it.
		if (this.gotoTrackItem != null)
		{
			if (this.playlist != null && this.audioService != null)
			{
				boolean isServicePlaylist = this.playlist.containsItem(this.audioService.getCurrentItem());
				int playlistCurrentIndex = this.playlist.getCurrentIndex();
				this.gotoTrackItem.setVisible
				(
					isServicePlaylist &&
					playlistCurrentIndex != -1 &&
					playlistCurrentIndex != this.currentTrack
				);				
			}
			else
			{
				this.gotoTrackItem.setVisible(false);
			}
		}
		
		// The download item needs the item to be downloadable, not yet ready in the cache, and not
		// QUEUED, DOWNLOADING, DOWNLOADED or PLAYING. Cancel needs QUEUED or DOWNLOADING, and
		// delete needs the item to be ready.
		if (Podcast3926_Episode.downloadsEnabled && this.cacheService != null && this.playlist != null)
		{
			String uri = getCurrentUri();
			AudioItem item = this.playlist.getItem(this.currentTrack);
			boolean isDownloadable = item != null && item.isDownloadable() && !this.cacheService.isReady(uri);
			if (this.downloadItem != null)
			{
				this.downloadItem.setVisible(isDownloadable && canDownload(uri));
			}
			if (this.cancelDownloadItem != null)
			{
				this.cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
			}
			if (this.deleteItem != null)
			{
				this.deleteItem.setVisible(item != null && item.isDownloadable() && this.cacheService.isReady(uri));
			}
		}
		else
		{
			if (this.downloadItem != null)
			{
				this.downloadItem.setVisible(false);
			}
			if (this.cancelDownloadItem != null)
			{
				this.cancelDownloadItem.setVisible(false);
			}
			if (this.deleteItem != null)
			{
				this.deleteItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state)
	{
		super.onRestoreInstanceState(state);		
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
	public void onSaveInstanceState(final Bundle state)
	{
		super.onSaveInstanceState(state);
		
		// onCreate reads this index back under the same key after the activity is recreated.
		state.putInt(STATE_CURRENT_TRACK, this.currentTrack);
	}	
	
	@Override
	protected void onStart()
	{
		super.onStart();

		AdManager.onActivityStarted(this);
		
        if (this.playlist == null)
        {
            // The playlist comes from the playlist manager the first time the screen starts.
            this.playlist = Podcast3926_PlaylistManager.getCurrentPlaylist();
        	this.playlist = Podcast3926_PlaylistManager.getCurrentPlaylist();
        }

        if (this.playlist != null)
    	{
           	// Resume from state
            if (this.currentTrack != -1)
            {
            	showTrack(this.currentTrack);
            }
            else
        	// Start the track referenced by the intent
            {
	        	final Intent intent = getIntent();
	        	if (intent != null)
	        	{
	        		// -1, the default when the extra is missing, leaves no track shown.
	        		final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	        		if (trackIndex != -1)
	        		{	        			
	        			showTrack(trackIndex);
	        		}
	        	}
            }
    	}
	
        // Re-read on every start, so a changed preference applies when the user returns from the
        // preferences screen.
        this.playMode = PodcastPreferences.getDefaultPlayMode(this);

        if (!this.audioServiceBound && !this.audioServiceBinding)
        {
        	// Marked before bindService so a second onStart before the connection arrives does not
        	// bind again.
        	this.audioServiceBinding = true;
			// Bind the audio service
			final Intent audioService = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);			
			// Player type 2 is what the audio receiver compares against to accept state changes as
			// this screen's.
			audioService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			Podcast3926_Episode.this.bindService(audioService, this.audioServiceConnection, BIND_AUTO_CREATE);
        }
        
        if (!this.cacheServiceBound && !this.cacheServiceBinding)
        {
        	this.cacheServiceBinding = true;
			// Bind the cache service
        	final Intent cacheService = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
        	Podcast3926_Episode.this.bindService(cacheService, this.cacheServiceConnection, BIND_AUTO_CREATE); 
        }

		// onStop nulls each receiver after unregistering it, so each start registers exactly one
		// of each.
		if (this.audioServiceReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Podcast3926_Episode$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
			{
				registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		
		if (this.fileDownloaderReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.fileDownloaderReceiver = new Podcast3926_Episode$FileDownloaderReceiver(this);
			if (this.fileDownloaderReceiver != null)
			{
				registerReceiver(this.fileDownloaderReceiver, filter);
			}
		}
		
		if (this.cacheServiceReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.cacheServiceReceiver = new Podcast3926_Episode$AudioCacheServiceReceiver(this);
			if (this.cacheServiceReceiver != null)
			{
				registerReceiver(this.cacheServiceReceiver, filter);
			}
		}
		
		// Update the progress bar and buttons based upon current information
		refreshPlaybackUi();
	}	

	@Override
	protected void onStop()
	{
		super.onStop();
	
		// The cache is saved before the cache service is unbound below, because unbinding sets
		// cacheService to null.
		if (this.cacheService != null)
		{
			this.cacheService.saveCache(CacheFile);
		}
		else
		{
			final Intent cacheService = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			cacheService.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", CacheFile);
			startService(cacheService);
		}
		
		// Unbind the service if we have bound to it
		if (this.audioServiceBound)
		{
			unbindService(this.audioServiceConnection);
			this.audioServiceBound = false;
			this.audioServiceBinding = false;
			this.audioService = null;
		}
		
		// Unbind the service if we have bound to it
		if (this.cacheServiceBound)
		{
			unbindService(this.cacheServiceConnection);
			this.cacheServiceBound = false;
			this.cacheServiceBinding = false;
			this.cacheService = null;
		}
		
		if (this.audioServiceReceiver != null)
		{
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		
		if (this.fileDownloaderReceiver != null)
		{
			unregisterReceiver(this.fileDownloaderReceiver);
			this.fileDownloaderReceiver = null;
		}
		
		if (this.cacheServiceReceiver != null)
		{
			unregisterReceiver(this.cacheServiceReceiver);
			this.cacheServiceReceiver = null;
		}
		
		// Release the views
		this.statusText = null;
		this.seekBar = null;

		AdManager.onActivityStopped(this);
	}	
	
	final SeekBar getSeekBar()
	{
		// Lazy lookup, needed because onStop nulls the field.
		if (this.seekBar == null)
		{
			this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		return this.seekBar;
	}
	
	// Stores the cache state of the URI, at the current playback position when it is known
	/* package */ void updateCacheState(final String uri, final CacheStatus newState)
	{
		// Does nothing without a URI, a bound cache service or a playlist.
		if (uri != null && this.cacheService != null && this.playlist != null)
		{
			// -1 stands for an unknown position and is also used while the audio service is
			// unbound, so the state is then stored without a position.
			int position = this.audioService != null ? this.audioService.getPosition() : -1;
			if (position != -1)
			{
				this.cacheService.setStateAt(uri, position, newState);
			}
			else
			{
				this.cacheService.setState(uri, newState);
			}
		}
	}
	
	// Shows the details of the given track and updates the controls from the playback state
	/* package */ void showTrack(final int trackIndex)
	{
		if (this.playlist != null)
		{
			AudioItem item = this.playlist.getItem(trackIndex);
			// An index with no item changes nothing, and currentTrack keeps its old value.
			if (item != null)
			{
				this.currentTrack = trackIndex;
				
	   			String title = item.getTitle();
	   			String description = item.getDescription();
	
	   			String dateText = "";
    			// A parsable date is shown relative to now in minute steps; text DateParser cannot
    			// parse is shown as it is.
    			if (item.getDate() != null && item.getDate().length() > 0)    			
    			{
    				Date date = DateParser.parse(item.getDate());
    				Date now = new Date();
    				if (date != null)
    				{
    					dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
    				}
    				else
    				{
    					dateText = item.getDate();
    				}
    			}
	
	   			TextView textView = (TextView)findViewById(R.id.title_text); 
	   			if (textView != null)
	   			{
	    	   		textView.setText(title);
	   			}

				textView = (TextView)findViewById(R.id.track_text); 	   			
	   			String trackText = null;
	   			if (this.currentTrack != -1 && this.playlist != null)
	   			{
	   				// Shown one-based: currentTrack 0 in a 12-item playlist passes 1 and 12 to the
	   				// x_of_y string.
	   				trackText = getString(R.string.x_of_y, this.currentTrack + 1, this.playlist.getSize());
	   				if (textView != null)
	   				{
	   					textView.setText(trackText);
	   					textView.setVisibility(View.VISIBLE);
	   				}
	   			}
	   			else
	   			{
	   				if (textView != null)
	   					textView.setVisibility(View.GONE);
	   			}
	   			
	   			textView = (TextView)findViewById(R.id.date_text); 	   			
	   			if (dateText != null && dateText.length() > 0)
	   			{
	    	   		if (textView != null)
	    	   		{
	    	   			textView.setText(dateText);
	    	   			textView.setVisibility(View.VISIBLE);
	    	   		}
	   			}
	   			else
	   			{
	   				if (textView != null)
	   					textView.setVisibility(View.GONE);
	   			}
	
				textView = (TextView)findViewById(R.id.description_text); 
				if (textView != null)
				{
		   			// A null description shows the no_description text instead.
		   			if (description != null)
		   			{
		    	   		textView.setText(description);
		   			}
		   			else
		   			{
		   				textView.setText(getString(R.string.no_description));
		   			}
				}

				// Artist
				TextView locationTextLabel = (TextView)findViewById(R.id.artist_heading);
				View locationTextLabelLine = findViewById(R.id.artist_line);

				String extra = item.getArtist();
				
				// An empty artist hides the heading, the divider line and the text together.
				if (extra.length() > 0)
				{
					if (locationTextLabel != null)
					{
						locationTextLabel.setVisibility(View.VISIBLE);
					}

					if (locationTextLabelLine != null)
					{
						locationTextLabelLine.setVisibility(View.VISIBLE);
					}
					
					textView = (TextView)findViewById(R.id.artist_text); 
					if (textView != null)
					{
						textView.setText(extra);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (locationTextLabel != null)
					{
						locationTextLabel.setVisibility(View.GONE);
					}
					if (locationTextLabelLine != null)
					{
						locationTextLabelLine.setVisibility(View.GONE);
					}
					textView = (TextView)findViewById(R.id.artist_text);
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				// Cache status
				updateCacheStatus(item.getUri());				
		
				// Set the initial duration and playback position
				if (item.getDuration() > 0)
				{
					String duration = TimeFormatter.formatDuration(item.getDuration());
					setTotalTime(duration);					
        			if (getSeekBar() != null)
        			{
        				this.seekBar.setMax(item.getDuration() * 1000);
        			}
				}
				// Runs after the max is set, since SeekBar clamps progress to its current max.
				restoreProgress(item.getUri());
				
				// Update the goto track item
				updateGotoTrackItem();
				
				// Update the download menu items
				updateDownloadMenuItems();
				
				// Update buttons based on whether playback is currently in progress
	        	if (this.audioService != null)
	        	{        	            		        			
	        		// The button and status rules below match updatePlayerState for the same four
	        		// player states.
	        		updateControls(this.audioService.isPlaying());
	            	
					PlayerState state = this.audioService.getState();
					if (state == PlayerState.Playing)
					{
						refreshPlaybackUi();
						startPositionTimer();
						showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
					}
					else if (state == PlayerState.Paused)
					{
						stopPositionTimer();
						showStatus(CacheStatus.PAUSED);
					}
					else if (state == PlayerState.Stopped)
					{
						resetProgress();							
        				
        				startPositionTimer();
        				showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
					}
					else if (state == PlayerState.Preparing)
					{
						startPositionTimer();
						
						if (this.playlist != null)
						{
							AudioItem currentItem = this.playlist.getItem(this.currentTrack);
							if (currentItem != null && currentItem.isDownloadable())
							{
								if (this.cacheService == null || !this.cacheService.isReady(currentItem.getUri()))
								{
									// Buffering is shown only for a downloadable item without a
									// ready local copy.
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
	        	}
	        	
				final String subtitle = "Podcast (" + UiHelper.getAppName(this, this.appTitleId) + ")";
	        }
		}
	}	
	
	/**
	 * Returns "" without a playlist or when no item is at currentTrack. Otherwise it returns the
	 * URI of the item at currentTrack.
	 */
	final String getCurrentUri()
	{
		final AudioItem item = this.playlist != null ? this.playlist.getItem(currentTrack) : null;
		return item != null ? item.getUri() : "";
	}

	private int getSeekPosition()
	{
		// 0 when the seek bar cannot be found, so playback then starts from the beginning.
		int progress = 0;
		if (getSeekBar() != null)
		{
			progress = this.seekBar.getProgress();
		}
		
		return progress;
	}
	
	/* package */ void startAudioService(final Intent intent)
	{
		// Started before binding so the service keeps running after this screen unbinds in onStop.
		// When already bound the UI is refreshed at once, because no new connection will trigger
		// it.
		startService(intent);
		
		if (!this.audioServiceBound)
		{
			this.audioServiceBinding = true;
			bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
		}
		else
		{
			refreshPlaybackUi();
		}
	}
	
	private boolean canDownload(final String uri)
	{
		// False while the cache service is unbound. Any state other than the four listed, for
		// example NONE, CANCELLED or ERROR, allows a download.
		boolean result = false;
		
		if (this.cacheService != null)
		{
			CacheStatus state = this.cacheService.getState(uri);
			result = state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED  && state != CacheStatus.PLAYING;
		}
		
		return result;
	}
	
	/* package */ void startPlayback(final PlayMode playMode)
	{
		// Nothing happens for an index the playlist rejects.
		if (this.playlist != null && this.playlist.isValidIndex(this.currentTrack))
		{
			if (this.audioService != null)
			{
				// The bound service gets this playlist with a fresh queue and is told to start
				// playing on its own once it starts.
				this.audioService.setPlaylist(this.playlist);
				
				this.audioService.resetQueue();
				// Tell the AudioService to start playback automatically when it starts
				this.audioService.setAutoStart(true);
			}

			AudioItem item = this.playlist.getItem(this.currentTrack);
			if (item != null)
			{
				// Local file or live stream - play
				if (item.isLocal() || item.isLive())
				{
					final Intent playService = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playService.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.currentTrack);
					playService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					final int seekPosition = getSeekPosition();
					playService.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
					if (this.cacheService != null)
					{
						this.cacheService.putInt(item.getUri(), seekPosition);
					}
					showStatus(CacheStatus.PLAYING);
					startAudioService(playService);
				}
				// On-demand content
				else if (!item.isStreamOnly() && item.isDownloadable())
				{
	        		if (this.cacheService != null)
	        		{
		    			// A ready local copy is played whatever the play mode.
		    			if (this.cacheService.isReady(item.getUri()))
		    			{
	        				// Local file is ready
		    				final Intent playService = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			    			playService.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.currentTrack);
			    			playService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			    			final int seekPosition = getSeekPosition();
			    			playService.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);	
			    			this.cacheService.putInt(item.getUri(), seekPosition);
							if (this.audioService != null && isCurrentTrack(this.audioService.getPlayingItem().getUri()) && this.audioService.isPlayingLocal())
							{
								showStatus(CacheStatus.STREAMING);
							}
							else
							{
								showStatus(CacheStatus.PLAYING);
							}
							
							startAudioService(playService);
		    			}
		    			// Stream
			    		else if (playMode == PlayMode.STREAM)
			    		{
							// Stream the podcast	        			
							final Intent playService = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playService.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.currentTrack);
							playService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
							final int seekPosition = getSeekPosition();
							playService.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
			    			this.cacheService.putInt(item.getUri(), seekPosition);
							
							if (this.audioService != null && isCurrentTrack(this.audioService.getPlayingItem().getUri()) && this.audioService.isPlayingStream())
							{
								showStatus(CacheStatus.PLAYING);
							}
							else
							{
								showStatus(CacheStatus.STREAMING);
							}
							
							startAudioService(playService);
			    		}
			    		else if (canDownload(item.getUri()))
			    		{
							String uri = item.getUri();
							if (uri != null && uri.length() > 0)
							{
				    			// Check that external storage is available
				    			if (StorageChecker.isAvailable())
				    			{
				    				final int seekPosition = getSeekPosition();
				    				this.cacheService.putInt(item.getUri(), seekPosition);
				    				
					    			if (!this.cacheService.download(uri, false, true))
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
	    			else
	    			{
        				// On-demand items need the bound cache service; without it only a toast is
        				// shown.
        				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	    			}
				}
			}
		}
	}
	
	/* package */ final void pausePlayback()
	{
		// Acts only when the service is playing the shown track of this playlist. PAUSED is stored
		// in the cache before the PAUSE intent is sent.
		if (this.audioService != null && this.playlist != null && (this.playlist.containsItem(this.audioService.getCurrentItem()) && this.audioService.getTrackIndex() == this.currentTrack))
		{
			if (this.cacheService != null)
			{
				this.cacheService.setState(getCurrentUri(), CacheStatus.PAUSED);
			}
			final Intent audioService = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(audioService);
		}
	}
	
	/* package */ final void updateDownloadMenuItems()
	{
		// Each item is changed only if its visibility differs, and the menu is invalidated only
		// when something changed, so frequent progress broadcasts do not rebuild it each time.
		boolean updated = false;
		
		if (this.cacheService != null && this.playlist != null)
		{
			String uri = getCurrentUri();
			AudioItem item = this.playlist.getItem(this.currentTrack);
			boolean isDownloadable = item != null && item.isDownloadable() && !this.cacheService.isReady(uri);
			if (this.downloadItem != null)
			{
				boolean visible = this.downloadItem.isVisible();
				boolean newVisible = isDownloadable && canDownload(uri);
				if (visible != newVisible)
				{
					this.downloadItem.setVisible(newVisible);
					updated = true;
				}
			}
			if (this.cancelDownloadItem != null)
			{
				boolean visible = this.cancelDownloadItem.isVisible();
				// Unlike onPrepareOptionsMenu, this shows cancel only while DOWNLOADING, not while
				// QUEUED.
				boolean newVisible = isDownloadable && this.cacheService != null && this.cacheService.getState(uri) == CacheStatus.DOWNLOADING;
				if (visible != newVisible)
				{
					this.cancelDownloadItem.setVisible(newVisible);
					updated = true;
				}
			}
			if (this.deleteItem != null)
			{
				boolean visible = this.deleteItem.isVisible();
				boolean newVisible = item != null && item.isDownloadable() && this.cacheService.isReady(uri);
				if (visible != newVisible)
				{
					this.deleteItem.setVisible(newVisible);
					updated = true;
				}
			}
		}
		else
		{
			if (this.downloadItem != null && this.downloadItem.isVisible())
			{
				this.downloadItem.setVisible(false);
				updated = true;
			}
			if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible())
			{
				this.cancelDownloadItem.setVisible(false);
				updated = true;
			}
			if (this.deleteItem != null && this.deleteItem.isVisible())
			{
				this.deleteItem.setVisible(false);
				updated = true;
			}
		}
		
		if (updated)
		{
			invalidateOptionsMenu();
		}
	}
	
	private boolean isQueuedOrDownloading(final String uri)
	{
		boolean result = false;
		
		if (this.cacheService != null)
		{
			CacheStatus state = this.cacheService.getState(uri);
			result = state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING;
		}
		
		return result;
	}
	
	/* package */ final void updateCacheStatus(final String uri)
	{
		// No-op while the cache service is unbound.
		if (this.cacheService != null)
		{
			CacheStatus state = this.cacheService.getState(uri);
			showStatus(state);
		}
	}
	
	final void setCurrentTime(final String time)
	{
		// Lazy lookup; the view is kept after the first success.
		if (this.currentTimeText == null)
		{
			this.currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (this.currentTimeText != null)
		{
			// Update the TextView
			this.currentTimeText.setText(time);
		}
	}

	private void setTotalTime(final String totalTime)
	{
		if (this.totalTimeText == null)
		{
			this.totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (this.totalTimeText != null)
		{
			this.totalTimeText.setText(totalTime);
		}
	}
	
	/* package */ final void restoreProgress(final String uri)
	{
		if (this.cacheService != null)
		{
			// A saved position above 0 is restored on the bar and the time label; 0 or less resets
			// both to the start.
			int position = this.cacheService.getInt(uri);
			if (position > 0)
			{
    			if (getSeekBar() != null)
    			{
    				this.seekBar.setProgress(position);
    				String duration = TimeFormatter.formatTime(position);
    				setCurrentTime(duration);		
    			}
			}
			else
			{
				this.resetProgress();
			}
		}
	}
	
	/* package */ void updateControls(final boolean isPlaying)
	{
		// Exactly one of play and pause is visible. For example, isPlaying true shows pause, and a
		// tap on the buttons layout then pauses.
		if (this.playButton == null)
			this.playButton = (ImageButton)findViewById(R.id.play);
		
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)findViewById(R.id.pause);

		if (this.buttonsLayout == null)
		{
			this.buttonsLayout = findViewById(R.id.buttons);
		}
		
		if (this.buttonsLayout != null)
		{
			this.buttonsLayout.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);
		}
		
		if (this.playButton != null)
		{
			this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (this.pauseButton != null)
		{
			this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	// Update buttons based on whether playback is currently in progress
	/* package */ final void refreshPlaybackUi()
	{
		// Looked up on every call because onStop clears the field.
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (this.seekBar != null)
    	{
        	if (this.audioService != null)
			{        		
	        	boolean isServicePlaylist = this.playlist != null && this.playlist.containsItem(this.audioService.getCurrentItem());
				boolean isServiceCurrentTrack = isServicePlaylist && this.audioService.getTrackIndex() == this.currentTrack;
				// Live values from the service are used only when it can seek and is on the shown
				// track; otherwise the position saved in the cache is shown.
				boolean isServiceSeekable = this.audioService.isSeekable() && isServiceCurrentTrack;
				if (isServiceSeekable)
				{
					this.seekBar.setMax(this.audioService.getDuration());
					int position = this.audioService.getPosition();        	
					if (position > 0)
					{
						this.seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					}
					else
					{
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int duration = this.audioService.getDuration();
					if (duration > 0)
					{
						setTotalTime(TimeFormatter.formatTime(duration));	
					}
					else
					{
						setTotalTime("0:00");
					}
					
					if (this.audioService.isPlaying())
					{
						this.seekBar.postDelayed(this.positionRunnable, 1000);
					}
				}
				else
				{
					// Try to get the cached position
					final AudioItem item = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;
					if (this.cacheService != null && item != null)
					{
	    				int pagedCachedPosition = this.cacheService.getInt(item.getUri());
						if (pagedCachedPosition > 0)
						{
							this.seekBar.setProgress(pagedCachedPosition);
							setCurrentTime(TimeFormatter.formatTime(pagedCachedPosition));
						}
						else
						{
							this.seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
					else
					{
						this.seekBar.setProgress(0);
					}
				}
				
				// A new listener replaces the old one on every refresh.
				this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
        			
				boolean isPlaying = this.audioService.isPlaying() && isServiceCurrentTrack;
				updateControls(isPlaying);
			}
    	}
	}
	
	/* package */ final void stopPositionTimer()
	{
		if (this.progressTicker != null)
			this.progressTicker.stop();
	}
	
	/* package */ final void startPositionTimer()
	{
		// Nothing starts until currentTimeText has been found by setCurrentTime, since the label
		// made visible here comes from that field.
		if (this.progressTicker != null && this.currentTimeText != null)
		{
			this.progressTicker.start();
			this.currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	final void resetProgress()
	{
		// Resets the bar and label to 0:00 whether or not a service is bound.
		if (this.seekBar == null)
			this.seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (this.seekBar != null)
		{
			this.seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void setStatusMessage(final String message)
	{
		// Shares the statusText field and its lazy lookup with showStatus.
		if (this.statusText == null)
		{
			this.statusText = (TextView)findViewById(R.id.status_text);
		}
		if (this.statusText != null)
		{
			this.statusText.setText(message);
		}
	}
		
	final void updateGotoTrackItem()
	{
		if (this.gotoTrackItem != null)
		{
			boolean visible = this.gotoTrackItem.isVisible();
			// Visible when a bound service plays an item of this playlist, a track is shown, and
			// the playlist's current index differs from it.
			boolean newVisible = this.audioService != null && this.currentTrack != -1 && isServicePlayingTrack()
									&& (this.playlist == null || this.playlist.getCurrentIndex() != this.currentTrack);
			if (visible != newVisible)
			{
		   		this.gotoTrackItem.setVisible(newVisible);
		   		
		   		// Since the state has changed, update the menu's state
		   		invalidateOptionsMenu();
			}
		}
	}
	
	static private void addMenuItem(final ContextMenu menu, final int itemId, final int stringResourceId)
	{
		if (menu.findItem(itemId) == null) // don't add duplicate entries
		{
			menu.add(0, itemId, 0, stringResourceId);
		}
	}
	
	/* package */ void showStatus(final CacheStatus status)
	{
		// Empty text for STOPPED and READY; every other status shows its own message.
		if (this.statusText == null)
		{
			this.statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if (this.statusText != null)
		{
			// No status message is displayed when stopped or ready
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
			{
				this.statusText.setText("");
			}
			else
			{
				this.statusText.setText(status.getMessage(this));
			}
		}		
	}
	
	private boolean isServicePlayingTrack()
	{
		// True for any track of this playlist the service holds, unlike isCurrentTrackActive,
		// which also requires the shown index.
		return this.audioService != null && this.playlist != null && this.playlist.containsItem(this.audioService.getCurrentItem());
	}
	
	private boolean isCurrentTrackActive()
	{
		return this.audioService != null && this.playlist != null && this.playlist.containsItem(this.audioService.getCurrentItem()) &&
				this.audioService.getTrackIndex() == this.currentTrack;
	}
	
	final CacheStatus resolveStatus(final String uri, final CacheStatus defaultStatus)
	{
		// The cache state wins unless it is NONE or the service is unbound. For example,
		// DOWNLOADED with default PLAYING gives DOWNLOADED.
		CacheStatus status = this.cacheService != null ? this.cacheService.getState(uri) : CacheStatus.NONE;
		if (status == CacheStatus.NONE)
		{
			// Use default status
			status = defaultStatus;
		}
		
		return status;
	}
	
	/* package */ void updatePlayerState(final PlayerState playerState)
	{	
		// Only the Playing state shows the pause button.
		updateControls(playerState == PlayerState.Playing);
		
		if (playerState == PlayerState.Playing)
		{    			
			refreshPlaybackUi();
			
			startPositionTimer();
			
			// The status shown is the cache state when there is one, otherwise PLAYING.
			showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
		}
		else if (playerState == PlayerState.Paused)
		{    			
			stopPositionTimer();
			
			showStatus(CacheStatus.PAUSED);
		}
		else if (playerState == PlayerState.Stopped)
		{
			resetProgress();

			// The ticker keeps running after a stop, while a pause halts it.
			startPositionTimer();
			
			// Update the status UI
			showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
		}
		else if (playerState == PlayerState.Preparing)
		{			
			startPositionTimer();
			
			// Display "Buffering..." when playing streamed media for the first time
			if (this.playlist != null)
			{
				AudioItem currentItem = this.playlist.getItem(this.currentTrack);
				if (currentItem != null && currentItem.isDownloadable())
				{
					if (this.cacheService == null || !this.cacheService.isReady(currentItem.getUri()))
					{
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}
	
	/* package */ void updateDownloadProgress(final int progress, final int max)
	{
		if (this.downloadProgress == null)
		{
			this.downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (this.downloadProgress != null)
		{
			// The bar hides itself once progress reaches max: 500 of 500 gives GONE, and 200 of
			// 500 keeps it shown.
			this.downloadProgress.setMax(max);
			this.downloadProgress.setProgress(progress);
			this.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}
	
	/* package */ void hideDownloadProgress()
	{
		if (this.downloadProgress == null)
		{
			this.downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (this.downloadProgress != null)
		{
			this.downloadProgress.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// The new intent replaces getIntent, so a later onStart reads its TRACK_INDEX.
		if (intent != null)
		{
			// This is called while the activity is running
			setIntent(intent);
			
			Playlist newPlaylist = Podcast3926_PlaylistManager.getCurrentPlaylist();
			// The current playlist is kept when the manager has none.
			if (newPlaylist != null)
			{
				this.playlist = newPlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
			{
				// Show the new track
				showTrack(trackIndex);
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		AdManager.onBackPressed(this);
		finish();
	}
	@Override
	public void onCreate(final Bundle state)
	{
		super.onCreate(state);
		
		setContentView(R.layout.podcast_episode_podcast3926);
		
		final TextView statusView = (TextView)findViewById(R.id.status_text);
		if (statusView != null)
		{
			try
			{
				// If the color fails to parse, the exception is ignored and the layout's own color
				// stays.
				statusView.setTextColor(ColorParser.parse("#bebebe"));
			}
			catch (IllegalArgumentException e)
			{
			}
		}

		this.playButton = (ImageButton)findViewById(R.id.play);
		if (this.playButton != null)
		{
			this.playButton.setOnClickListener(this.playClickListener);
			// Play, pause and the buttons layout all open the context menu built in
			// onCreateContextMenu.
			registerForContextMenu(this.playButton);
		}
		
		this.pauseButton = (ImageButton)findViewById(R.id.pause);
		if (this.pauseButton != null)
		{
			this.pauseButton.setOnClickListener(this.pauseClickListener);	
			registerForContextMenu(this.pauseButton);
		}
		
		this.buttonsLayout = findViewById(R.id.buttons);	
		if (this.buttonsLayout != null)
		{
			registerForContextMenu(this.buttonsLayout);
		}
		
		// Ensure that the title is set
        if (this.appTitleId == -1)
        {
        	// A negative id makes the action bar fall back to app_name.
        	this.appTitleId = UiHelper.getThemeId(this, "com.mivorio.dev236075.app245542.Podcast3926"); 
        }
        
		final ActionBar actionBar = getSupportActionBar(); 
		if (actionBar != null)
		{
			UiHelper.setupActionBar(actionBar, true, themeHelper.getDrawable(this, "button_grid"));
			
	       if (this.appTitleId >= 0)
	       {
	    	   UiHelper.setActionBarTitle(actionBar, UiHelper.getAppName(this, this.appTitleId));
	       }
	       else
	       {
	    	   UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
	       }
		}
		
		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			int transparentColor = 0x7f333333;
			frostingView.setBackgroundColor(transparentColor);
		}

		if (state != null)
		{
			// Restore UI on application restart
			this.currentTrack = state.getInt(STATE_CURRENT_TRACK);
			if (this.playlist != null && this.currentTrack != -1)
			{
	        	showTrack(this.currentTrack);
			}
		}
		
        // Like onStart, a TRACK_INDEX of -1 leaves no track shown, because showTrack ignores an
        // index with no item.
        if (this.playlist != null && this.currentTrack == -1)
        {
        	final Intent intent = getIntent();
        	if (intent != null)
        	{
        		final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
        		this.playlist = Podcast3926_PlaylistManager.getCurrentPlaylist();
        		showTrack(trackIndex);
        	}
        }
        
        AdManager.showAd(this);
		
		// Set the hardware control buttons to control the media stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Both services are needed to know what can be offered, so no items are added before
			// the cache service is bound.
			if (this.cacheService != null && this.playlist != null)
			{
				AudioItem item = this.playlist.getItem(this.currentTrack);
				// Downloadable items without a local copy get download, cancel and stream choices;
				// others get play, pause and stop.
				if (item != null && item.isDownloadable() && !this.cacheService.isReady(getCurrentUri()))
				{
					if (Podcast3926_Episode.downloadsEnabled && canDownload(getCurrentUri()))
					{
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					
					if (isQueuedOrDownloading(getCurrentUri()))
					{
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
			        String uri = getCurrentUri();
			        boolean isNotStreaming = false;
			        
			        if (this.cacheService != null)
			        {
			        	CacheStatus state = this.cacheService.getState(uri); 
			        	// Stream is offered only while the item is not streaming, downloading,
			        	// downloaded, playing or paused.
			        	isNotStreaming = state != CacheStatus.STREAMING && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED
			        	 && state != CacheStatus.PLAYING && state != CacheStatus.PAUSED;
			        }
			        if (isNotStreaming)
			        {
			        	addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			        }
					
					if (isCurrentTrackActive() && this.audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused()))
					{
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else
				{
					if (this.audioService != null)
		    		{
						if (!isCurrentTrackActive() || !this.audioService.isPlaying())
						{
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						if (isCurrentTrackActive() && this.audioService.isPlaying())
						{
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						if (isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused()))
						{
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
		    		}
					else if (!isCurrentTrackActive() || !this.audioService.isPlaying())
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				
				// Rewind is offered once the bar has moved past the start.
				if (this.seekBar != null && this.seekBar.getProgress() > 0)
				{
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				
				if (this.cacheService.isReady(getCurrentUri()))
				{
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
	/**
	 * Bundle key under which currentTrack is saved and restored.
	 */
	private static final String STATE_CURRENT_TRACK = "Track";
		
	/**
	 * Cache file name passed to the cache service in onStop and matched by the cache receiver's
	 * load notice.
	 */
	private static final String CacheFile = "Podcast3926_cache.dat";
}
