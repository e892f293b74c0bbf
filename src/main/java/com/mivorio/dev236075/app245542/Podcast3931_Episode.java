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
 * Shows one episode of the current podcast playlist and drives playback and caching through two
 * bound services. Both services are bound in onStart and released in onStop, so audioService and
 * cacheService may be null at almost any point and each use checks them first.
 */
public class Podcast3931_Episode extends SherlockActivity
{
    /** Context menu item IDs */
    private static final int ITEM_ID_DOWNLOAD_AND_PLAY = 11;
    private static final int ITEM_ID_DOWNLOAD = 12;
    private static final int ITEM_ID_CANCEL_DOWNLOAD = 13;
    private static final int ITEM_ID_STREAM = 14;
    private static final int ITEM_ID_PLAY = 15;
    private static final int ITEM_ID_PAUSE = 16;
    private static final int ITEM_ID_STOP = 17;
    private static final int ITEM_ID_REWIND = 18;
    private static final int ITEM_ID_DELETE = 19;
    
    /**
     * When false, the context menu leaves out the download choices and onPrepareOptionsMenu hides
     * the download, cancel and delete items.
     */
    private static boolean downloadsEnabled = true;
    
    /** Instance of the theme helper */
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    /** Index used to look up this screen's title; -1 until resolved */
    int iconId = -1;
    /** The playlist to display */
    Playlist playlist;
    /** The current track */
    int currentTrack = -1;
    
    /** Flag used to decide whether to show the Share menu item */
    private boolean shareEnabled = false;
    
    /** The play mode. By default this will stream. */
    PlayMode playMode = PlayMode.STREAM;
    
    /** UI thread handler */
    final Handler handler = new Handler();
    
    /**
     * The menu item used for playing the current track of a playlist. This is
     * only used when the current track of a playlist is not the same as the one
     * specified by {@link Podcast3931_Episode#currentTrack}
     */
    private MenuItem goToTrackItem;
    
    /** The menu item used for triggering the download of the current track */
    private MenuItem downloadItem;
    
    /** The menu item used for cancelling the download of the current track */
    private MenuItem cancelDownloadItem;
    
    /** The menu item used for deleting the current media file */
    private MenuItem deleteItem;
    
    /** The play button on the playback screen */
    private ImageButton playButton;
    
    /** The pause button on the playback screen */
    private ImageButton pauseButton;
    
    /** The click listener for the play button */
    private ActionClickListener4 playListener = new ActionClickListener4(this, (byte) 0);
    
    /** The click listener for the pause button */
    private PlayClickListener7 pauseListener = new PlayClickListener7(this, (byte) 0);
    
    /** The layout holding the play and pause buttons */
    private View buttonsLayout;
    
    /** The seek bar for the playback. */
    SeekBar seekBar;
    
    /** The text box used to display the current track time */
    TextView currentTimeText;
    
    /** The text box used to display the total track time */
    private TextView totalTimeText;
    
    /** The text box used to display the track status */
    private TextView statusText;
    
    /** The view used to represent the background for the activity */
    private ImageView backgroundView;
    
    /** Define an anonymous connection handler for the audio service */
    private ServiceConnection audioConnection = new EpisodeServiceConnection3(this);
    
    /** Flag set when the audio service is bound */
    boolean audioBound;
    
    /** Flag set when the audio service bind request gets sent */
    private boolean audioBindRequested;
    
    /** The audio player service used for controlling playback */
    AudioService audioService;
    
    /** Define the default cache service connection */
    private ServiceConnection cacheConnection = new EpisodeCacheConnection4(this);
    
    /** Flag set when the cache service is bound */
    boolean cacheBound;
    
    /** Flag set when the cache service bind request gets sent */
    private boolean cacheBindRequested;

    /** Blink phase of the current time text while the ticker runs */
    boolean cacheReady;
    
    /** The audio cache service used for managing the audio cache */
    AudioCacheService cacheService;
    
    /** The receiver used to listen for downloader events */
    private Podcast3931_Episode$FileDownloaderReceiver downloaderReceiver;
    
    /** The receiver used for cache service events */
    private Podcast3931_Episode$AudioCacheServiceReceiver cacheReceiver;
    
    /** The progress bar used for downloads */
    ProgressBar downloadProgress;
    
    /** Ticker for the current time display */
    private ProgressTicker timeTicker = new ProgressTicker(new EpisodeBlinkTask3(this));

    /** This progress updater runs on a second timer */
    Runnable progressUpdater = new EpisodeProgressUpdater4(this);
    
    /** This receiver is for handling audio service broadcasts */
    private Podcast3931_Episode$AudioServiceReceiver audioReceiver;
    
    /** Return the SeekBar view, which might be cached or newly found */
    final SeekBar getSeekBar()
    {
        // Looked up lazily because onStop clears the cached reference. This can still return null
        // when the layout has no seek bar, so callers check the result.
        if(seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        
        return seekBar;
    }
    
    /**
     * Returns the cache service's state for the file, or defaultStatus when the service is unbound
     * or reports NONE. For example, a stored PAUSED stays PAUSED, while NONE with a default of
     * PLAYING becomes PLAYING.
     */
    final CacheStatus resolveStatus(String mediaFile, CacheStatus defaultStatus)
    {
        CacheStatus status;
        
        if(cacheService != null)
        {
            status = cacheService.getState(mediaFile);
        }
        else
        {
            status = CacheStatus.NONE;
        }
        
        if(status == CacheStatus.NONE)
        {
            status = defaultStatus;
        }
        
        return status;
    }
    
    /**
     * Load a track for display, setting the views to show the title, date, etc.
     */
    void loadTrack(int trackIndex)
    {
        // Nothing changes without a playlist. currentTrack is only updated once an item is found,
        // so an index with no item leaves the previous track on screen.
        if(playlist != null)
        {
            // Load the track item for the user-specified index
            final AudioItem item = playlist.getItem(trackIndex);
            TextView tv;
            
            if(item != null)
            {
                // Track has changed
                currentTrack = trackIndex;
                
                final CharSequence title, description;
                String date = "";
                
                title = item.getTitle();
                description = item.getDescription();
                date = item.getDate();
                
                // An empty or unparseable date keeps the raw string. A parsed date becomes a span
                // relative to now, counted in minutes or larger units.
                if(item.getDate() != null && item.getDate().length() > 0)
                {
                    Date dateObj = DateParser.parse(item.getDate());
                    Date now = new Date();
                    
                    if(dateObj != null)
                    {
                        date = DateUtils.getRelativeTimeSpanString(dateObj.getTime(),
                                now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_MONTH |
                                        DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    }
                }
                
                tv = (TextView) findViewById(R.id.title_text);
                if(tv != null) tv.setText(title);
                
                tv = (TextView) findViewById(R.id.track_text);
                
                // The track position is shown one-based: index 0 in a playlist of 12 items is
                // formatted with 1 and 12.
                if(currentTrack != -1 && playlist != null)
                {
                    final String trackText =
                            getString(R.string.x_of_y, currentTrack + 1,
                                    playlist.getCount());
                    if(tv != null)
                    {
                        tv.setText(trackText);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(tv != null)
                    {
                        tv.setVisibility(View.GONE);
                    }
                }
    
                tv = (TextView) findViewById(R.id.date_text);
                
                if(date != null && date.length() > 0)
                {
                    if(tv != null) tv.setText(date);
                    if(tv != null) tv.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(tv != null) tv.setVisibility(View.GONE);
                }
                
                tv = (TextView) findViewById(R.id.description_text);
                if(tv != null)
                {
                    // A null description shows the no_description string instead of blank text.
                    if(description != null)
                    {
                        tv.setText(description);
                    }
                    else
                    {
                        tv.setText(getString(R.string.no_description));
                    }
                }
    
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                final String artist = item.getAuthor();
                
                if(artist.length() > 0)
                {
                    if(artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null)
                    {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if(artistLine != null) artistLine.setVisibility(View.GONE);
                    if(artistText != null) artistText.setVisibility(View.GONE);
                }
                
                // Update the status field
                refreshStatus(item.getUri());
                // Item durations are in seconds while the seek bar works in milliseconds, so 90 s
                // gives a max of 90000. A zero or negative duration leaves the previous max and
                // total time text in place.
                if(item.getDuration() > 0)
                {
                    setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
                    
                    if(getSeekBar() != null)
                    {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                restoreProgress(item.getUri());
                
                // Both menu refreshes depend on currentTrack, so they must run after it has been
                // updated above.
                updateGoToTrackItem();
                updateMenuItems();
                
                // Mirrors the state handling in AudioServiceReceiver, so a track loaded while the
                // service is busy shows the same status that a live broadcast would.
                if(audioService != null)
                {
                    updatePlayPauseButtons(audioService.isPlaying());
                    
                    PlayerState state = audioService.getPlayerState();
                    
                    if(state == PlayerState.Playing)
                    {
                        syncPlaybackUi();
                        startTicker();
                        showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
                    }
                    else if(state == PlayerState.Paused)
                    {
                        stopTicker();
                        showStatus(CacheStatus.PAUSED);
                    }
                    else if(state == PlayerState.Stopped)
                    {
                        resetProgress();
                        startTicker();
                        
                        showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
                    }
                    else if(state == PlayerState.Preparing)
                    {
                        startTicker();
                        
                        // Check to see whether we are buffering
                        if(playlist != null)
                        {
                            AudioItem preparedItem = playlist.getItem(currentTrack);
                            
                            // A remote file that is being prepared and is not in the cache is
                            // being streamed, so the status reads buffering.
                            if(preparedItem != null && preparedItem.isRemote())
                            {
                                if(cacheService == null ||
                                        (!cacheService.isReady(preparedItem.getUri())))
                                {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
    
                String description2 = new StringBuilder("Podcast (")
                        .append(UiHelper.getActivityTitle(this, iconId)).append(")").toString();
            }
        }
    }
    
    /**
     * Starts the audio service using the supplied intent.
     * 
     * @param i The intent to use for starting the audio service
     */
    void startAudioService(Intent i)
    {
        // Start the audio service
        startService(i);
        
        // Bind to the service if required
        if(!audioBound)
        {
            // The flag is set before binding so that onStart does not issue a second bind while
            // the connection is still pending.
            audioBindRequested = true;
            bindService(i, audioConnection, BIND_AUTO_CREATE);
        }
        else
        {
            // Already bound, so no new connection callback will arrive and the UI is synced here
            // instead.
            syncPlaybackUi();
        }
    }
    
    /** Add a menu item for the given ID if it hasn't been added already */
    private static void addMenuItem(ContextMenu menu, int id, int resId)
    {
        // Skips an ID already in the menu, so the same choice is never listed twice.
        if(menu.findItem(id) == null)
        {
            menu.add(Menu.NONE, id, Menu.NONE, resId);
        }
    }
    
    /**
     * Show the text of a particular status, or clear it when stopped or ready
     */
    void showStatus(CacheStatus status)
    {
        if(statusText == null)
        {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if(statusText != null)
        {
            // STOPPED and READY clear the status line instead of showing a label.
            if(status == CacheStatus.STOPPED || status == CacheStatus.READY)
            {
                statusText.setText("");
            }
            else
            {
                statusText.setText(status.getText(this));
            }
        }
    }
    
    /**
     * Start playback of the current uri using the specified play mode
     */
    void startPlayback(PlayMode aPlayMode)
    {
        // Does nothing without a playlist or when the playlist rejects the current index.
        if(null == playlist)
        {
            return;
        }
        if(!playlist.isValidIndex(currentTrack))
        {
            return;
        }
    
        // Make sure we have the right playlist
        if(audioService != null)
        {
            // The service gets this playlist and is reset and activated before the play intent is
            // sent, so the TRACK_INDEX extra refers to this playlist.
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setActive(true);
        }
    
        // Load the current track from the playlist so we can get the right info
        AudioItem item = playlist.getItem(currentTrack);
        
        if(item != null)
        {
            // Local and embedded items always play directly. PLAYER_TYPE 2 must match the only
            // type AudioServiceReceiver accepts, otherwise this screen ignores the resulting state
            // broadcasts.
            if(item.isLocal())
            {
                // Local file
                Intent pi =
                        new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY",
                                null, getApplicationContext(),
                                AudioService.class);
                pi.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
                pi.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
    
                // The seek bar position in milliseconds is sent as the start point. It is also
                // stored in the cache under the item's URI, so a later visit resumes from there.
                final int seekPos = getSeekPosition();
                pi.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
                if(cacheService != null) cacheService.putInt(item.getUri(), seekPos);
                
                showStatus(CacheStatus.PLAYING);
                startAudioService(pi);
            }
            else if(item.isEmbedded())
            {
                // Embedded track
                Intent pi =
                        new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY",
                                null, getApplicationContext(),
                                AudioService.class);
                pi.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
                pi.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
    
                final int seekPos = getSeekPosition();
                pi.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
                if(cacheService != null) cacheService.putInt(item.getUri(), seekPos);
                
                showStatus(CacheStatus.PLAYING);
                startAudioService(pi);
            }
            else if(!item.isDisabled())
            {
                // Not local - check the cache
                if(item.isRemote())
                {
                    if(cacheService != null)
                    {
                        // A cached file plays from the cache even in stream mode.
                        if(cacheService.isReady(item.getUri()))
                        {
                            // File is in cache, so we start the local player
                            Intent pi =
                                    new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY",
                                            null, getApplicationContext(),
                                            AudioService.class);
                            pi.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
                            pi.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
    
                            final int seekPos = getSeekPosition();
                            pi.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
                            cacheService.putInt(item.getUri(), seekPos);
                            
                            // The status reads STREAMING only while the service is still streaming
                            // this same track. Otherwise the cached copy is reported as PLAYING.
                            if(audioService != null &&
                                    isCurrentTrack(audioService.getCurrentItem().getUri()) &&
                                    audioService.isStreaming())
                            {
                                // Streaming is in effect
                                showStatus(CacheStatus.STREAMING);
                            }
                            else
                            {
                                // Playing from cache
                                showStatus(CacheStatus.PLAYING);
                            }
                            startAudioService(pi);
                        }
                        else if(aPlayMode == PlayMode.STREAM)
                        {
                            // Start the player, streaming from remote source
                            Intent pi =
                                    new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY",
                                            null, getApplicationContext(),
                                            AudioService.class);
                            pi.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
                            pi.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
    
                            final int seekPos = getSeekPosition();
                            pi.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
                            cacheService.putInt(item.getUri(), seekPos);
                            
                            // If the service already plays this track from a local copy, PLAYING
                            // is kept rather than switching the label to STREAMING.
                            if(audioService != null &&
                                    isCurrentTrack(audioService.getCurrentItem().getUri()) &&
                                    audioService.isPlayingLocal())
                            {
                                showStatus(CacheStatus.PLAYING);
                            }
                            else
                            {
                                // Streaming is in effect
                                showStatus(CacheStatus.STREAMING);
                            }
                            startAudioService(pi);
                        }
                        else if(isDownloadable(item.getUri()))
                        {
                            // Download the file using the cache service
                            String fromUri = item.getUri();
                            
                            if(fromUri != null && fromUri.length() > 0)
                            {
                                if(StorageChecker.isExternalStorageAvailable())
                                {
                                    // Save the current seek position
                                    cacheService.putInt(item.getUri(), getSeekPosition());
                                    
                                    // A false return means the download did not start, which is
                                    // reported by a toast.
                                    if(!cacheService.download(fromUri, false, true))
                                    {
                                        // Show a toast message if the download
                                        // could not be started
                                        Toast.makeText(this,
                                                R.string.error_unable_to_start_download,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                                else
                                {
                                    // Show a toast message if the external
                                    // storage is not available
                                    Toast.makeText(this,
                                            R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    else
                    {
                        // Show a toast message if the cache is not available
                        Toast.makeText(this,
                                R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    
    /**
     * Update the play and pause buttons.
     * 
     * @param buttonState If true, the pause button is shown
     */
    void updatePlayPauseButtons(boolean buttonState)
    {
        // Looked up lazily, and any of these views may be absent from the layout.
        if(playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        
        if(pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        
        if(buttonsLayout == null)
        {
            buttonsLayout = findViewById(R.id.buttons);
        }
        
        if(buttonsLayout != null)
        {
            // The whole buttons area acts like the visible button: tapping it pauses while playing
            // and plays otherwise.
            buttonsLayout.setOnClickListener(buttonState ?
                    pauseListener : playListener);
        }
        
        // Update button status
        if(playButton != null)
        {
            playButton.setVisibility(buttonState ? View.GONE : View.VISIBLE);
        }
        
        if(pauseButton != null)
        {
            pauseButton.setVisibility(buttonState ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Return true if the file can be downloaded
     */
    private boolean isDownloadable(String uri)
    {
        // Without a bound cache service nothing counts as downloadable.
        boolean downloadable = false;
        
        if(cacheService != null)
        {
            CacheStatus status = cacheService.getState(uri);
            
            // If the track is queued, downloading, downloaded or playing, don't
            // let it get downloaded
            if(status != CacheStatus.QUEUED &&
                    status != CacheStatus.DOWNLOADING &&
                    status != CacheStatus.DOWNLOADED &&
                    status != CacheStatus.PLAYING)
            {
                // Any other state, including NONE, STREAMING and PAUSED, allows a download.
                downloadable = true;
            }
        }
        
        return downloadable;
    }
    
    /** Returns true if the audio service is using this activity's playlist */
    private boolean isCurrentTrackPlaying()
    {
        // Checks only that the service holds the same playlist. Neither the track index nor the
        // play state is considered.
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Returns true if the specified uri is queued or being downloaded by the
     * cache service.
     */
    private boolean isQueuedOrDownloading(String uri)
    {
        // Reports false while the cache service is unbound.
        boolean queuedOrDownloading = false;
        
        if(cacheService != null)
        {
            CacheStatus status = cacheService.getState(uri);
            
            queuedOrDownloading = status == CacheStatus.QUEUED ||
                    status == CacheStatus.DOWNLOADING;
        }
        
        return queuedOrDownloading;
    }
    
    /** Returns true if the audio service is on the current track */
    private boolean isPlayingCurrent()
    {
        // Adds a track index check to isCurrentTrackPlaying. It is also true while this track is
        // paused or stopped.
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.getTrackIndex() == currentTrack;
    }
    
    /**
     * Tells whether the specified file matches the current track
     * 
     * @param uri The file to check
     * @return If the file matches the current one, true is returned
     */
    final boolean isCurrentTrack(String uri)
    {
        // A null or empty URI never matches, even when getCurrentUri returns "" because there is
        // no playlist.
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }
    
    /**
     * Pause playback of the current track
     */
    final void pausePlayback()
    {
        // Only pauses when the service is on this exact track. The cache state is set to PAUSED
        // before the intent goes out, so status lookups already see it.
        if(audioService != null && playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist()) &&
            audioService.getTrackIndex() == currentTrack)
        {
            if(cacheService != null)
            {
                cacheService.setState(getCurrentUri(), CacheStatus.PAUSED);
            }
            
            // Pause the player
            Intent pi =
                new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE",
                        null, getApplicationContext(), AudioService.class);
            startService(pi);
        }
    }
    
    /**
     * Set the status text. This checks to make sure we have a valid reference
     * for it.
     * 
     * @param text The status text to use
     */
    final void setStatusText(String text)
    {
        if(statusText == null)
        {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        
        if(statusText != null)
        {
            statusText.setText(text);
        }
    }
    
    /**
     * Get the current seek position (in ms)
     */
    private int getSeekPosition()
    {
        // In milliseconds, matching the seek bar max. Returns 0 when there is no seek bar.
        int seekPos = 0;
        
        if(getSeekBar() != null)
        {
            seekPos = seekBar.getProgress();
        }
        
        return seekPos;
    }
    
    /** Refresh the download status of the current track */
    final void refreshStatus(String uri)
    {
        // Does nothing while the cache service is unbound.
        if(cacheService != null)
        {
            showStatus(cacheService.getState(uri));
        }
    }
    
    /** Return the URI of the current media file */
    final String getCurrentUri()
    {
        // Returns "" without a playlist or when currentTrack names no item.
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        String uri = item != null ? item.getUri() : "";
        
        return uri;
    }
    
    /** Restore the cached seek position for the given filename */
    final void restoreProgress(String uri)
    {
        if(cacheService != null)
        {
            // Positions are stored by startPlayback and by POSITION_CHANGED broadcasts. A stored
            // value of 0 or less resets the seek bar and time text.
            int seekPos = cacheService.getInt(uri);
            
            if(seekPos > 0 && getSeekBar() != null)
            {
                seekBar.setProgress(seekPos);
                setCurrentTimeText(TimeFormatter.formatMillis(seekPos));
            }
            else
            {
                resetProgress();
            }
        }
    }
    
    /**
     * Updates the visibility of the "go to track" menu item
     */
    final void updateGoToTrackItem()
    {
        if(goToTrackItem != null)
        {
            boolean oldValue = goToTrackItem.isVisible();
            // Visible only when the service plays from this playlist and the playlist's current
            // index differs from the shown track. The item then jumps back to what is playing.
            boolean newValue = audioService != null &&
                    currentTrack != -1 && isCurrentTrackPlaying() &&
                    !(playlist != null && playlist.getCurrentIndex() == currentTrack);
            
            // The options menu is rebuilt only on an actual change, not on every call.
            if(oldValue != newValue)
            {
                goToTrackItem.setVisible(newValue);
                
                // Update the menu in the event it differs
                invalidateOptionsMenu();
            }
        }
    }
    
    /** Set the total track length as a time string */
    private void setTotalTimeText(String time)
    {
        if(totalTimeText == null)
        {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }

        if(totalTimeText != null)
        {
            totalTimeText.setText(time);
        }
    }
    
    /**
     * Updates the visibility of the download related menu items and
     * invalidates the options menu if any of them changed.
     */
    final void updateMenuItems()
    {
        // Called often from broadcast handlers. The flag collects changes so the menu is
        // invalidated at most once.
        boolean updateMenu = false;
        
        if(cacheService != null && playlist != null)
        {
            final String uri = getCurrentUri();
            final AudioItem item = playlist.getItem(currentTrack);
            // Remote here means remote and not yet cached. The download, cancel and delete items
            // all require it.
            final boolean isRemote = item != null && item.isRemote() &&
                    !cacheService.isReady(uri);
            
            // Update menu items that let the user download files
            if(downloadItem != null)
            {
                final boolean oldValue = downloadItem.isVisible();
                final boolean newValue = isRemote && isDownloadable(uri);
                
                if(oldValue != newValue)
                {
                    downloadItem.setVisible(newValue);
                    updateMenu = true;
                }
            }
            
            if(cancelDownloadItem != null)
            {
                final boolean oldValue = cancelDownloadItem.isVisible();
                // Cancel is offered here only while the state is DOWNLOADING.
                final boolean newValue = isRemote && cacheService != null &&
                        cacheService.getState(uri) == CacheStatus.DOWNLOADING;
                
                if(oldValue != newValue)
                {
                    cancelDownloadItem.setVisible(newValue);
                    updateMenu = true;
                }
            }
            
            if(deleteItem != null)
            {
                final boolean oldValue = deleteItem.isVisible();
                final boolean newValue = item != null && item.isRemote() &&
                        cacheService.isReady(getCurrentUri());
                
                if(oldValue != newValue)
                {
                    deleteItem.setVisible(newValue);
                    updateMenu = true;
                }
            }
        }
        else
        {
            // Without a cache service or playlist, all three download items are hidden.
            if(downloadItem != null && downloadItem.isVisible())
            {
                updateMenu = true;
                downloadItem.setVisible(false);
            }
            if(cancelDownloadItem != null &&
                    cancelDownloadItem.isVisible())
            {
                updateMenu = true;
                cancelDownloadItem.setVisible(false);
            }
            if(deleteItem != null && deleteItem.isVisible())
            {
                updateMenu = true;
                deleteItem.setVisible(false);
            }
        }
        
        if(updateMenu)
        {
            invalidateOptionsMenu();
        }
    }
    
    /** Set the current time as a time string */
    final void setCurrentTimeText(String time)
    {
        if(currentTimeText == null)
        {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }

        if(currentTimeText != null)
        {
            currentTimeText.setText(time);
        }
    }
    
    /** Resets the seek bar and current time when playback is stopped */
    final void resetProgress()
    {
        // Uses the cached seek bar when present. The time text is reset even if no seek bar
        // exists.
        if(seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        
        if(seekBar != null)
        {
            seekBar.setProgress(0);
        }
        
        setCurrentTimeText("0:00");
    }
    
    /** Synchronize the playback UI elements */
    final void syncPlaybackUi()
    {
        // Always looks the seek bar up again instead of trusting the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        
        if(seekBar != null && audioService != null)
        {
            // Active means the service holds this playlist and is on the shown track. Only then
            // are its own position and duration shown.
            boolean isActive = playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    audioService.getTrackIndex() == currentTrack;
            
            if(audioService.isPrepared() && isActive)
            {
                // Service durations and positions are in milliseconds, the same unit as the seek
                // bar, so they are applied without conversion.
                seekBar.setMax(audioService.getDuration());
                int pos = audioService.getPosition();
                
                if(pos > 0)
                {
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.formatMillis(pos));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                
                int duration = audioService.getDuration();
                
                if(duration > 0)
                {
                    setTotalTimeText(TimeFormatter.formatMillis(duration));
                }
                else
                {
                    setTotalTimeText("0:00");
                }
                
                // The progress updater is scheduled only while playing, one second after this
                // sync.
                if(audioService.isPlaying())
                {
                    // Schedule the progress updater
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                // Show the last saved value for the current audio item
                AudioItem item = playlist != null ?
                        playlist.getItem(currentTrack) : null;
                
                // Otherwise the last position saved for the shown item is displayed. Without a
                // cache service only the seek bar is zeroed and the time text is left as it was.
                if(cacheService != null && item != null)
                {
                    int pos = cacheService.getInt(item.getUri());
                    
                    if(pos > 0)
                    {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.formatMillis(pos));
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
            
            // Set up a change listener
            seekBar.setOnSeekBarChangeListener(
                    new SeekBarListener3(this));
            
            // Synchronize the buttons
            final boolean buttonState =
                    audioService.isPlaying() && isActive;
            // The pause button shows only when the service is playing this exact track.
            updatePlayPauseButtons(buttonState);
        }
    }
    
    /** Stop the time ticker */
    final void stopTicker()
    {
        if(timeTicker != null)
            timeTicker.stop();
    }
    
    /** Start the ticker off again */
    final void startTicker()
    {
        // The ticker starts only once currentTimeText has been looked up, which setCurrentTimeText
        // does.
        if(timeTicker != null && currentTimeText != null)
        {
            timeTicker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }
    
    /** Defines what to do when the back button is used */
    @Override
    public void onBackPressed()
    {
        // The ad manager is told before the activity finishes.
        AdManager.onActivitySaved(this);
        
        finish();
    }
    
    /**
     * Triggers the appropriate actions when an item in the context menu gets
     * selected.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean success = true;
        
        switch(item.getItemId())
        {
            case ITEM_ID_DOWNLOAD_AND_PLAY:
            // While the cache service is unbound, the same request goes to AudioCacheService as an
            // intent carrying the URI and the autoplay flag.
            if(cacheService != null)
            {
                // Download the file using the cache service
                cacheService.download(
                        getCurrentUri(), false, true);
            }
            else
            {
                // Ask the cache service to download the file
                Intent i = new Intent(
                        "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                        null, getApplicationContext(), AudioCacheService.class);
                i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                        getCurrentUri());
                i.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                startService(i);
            }
            break;
            
            case ITEM_ID_DOWNLOAD:
            if(cacheService != null)
            {
                // Download the file using the cache service
                cacheService.download(
                        getCurrentUri(), false, false);
            }
            else
            {
                // Ask the cache service to download the file
                Intent i = new Intent(
                        "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                        null, getApplicationContext(), AudioCacheService.class);
                i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                        getCurrentUri());
                i.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                startService(i);
            }
            break;
            
            case ITEM_ID_CANCEL_DOWNLOAD:
            if(cacheService != null)
            {
                // Cancel the download of the current file
                cacheService.cancelDownload(getCurrentUri());
            }
            break;
            
            case ITEM_ID_STREAM:
            startPlayback(PlayMode.STREAM);
            break;
            
            case ITEM_ID_PLAY:
            startPlayback(playMode);
            break;
            
            case ITEM_ID_PAUSE:
            if(isPlayingCurrent())
            {
                pausePlayback();
            }
            break;
            
            case ITEM_ID_STOP:
            if(isCurrentTrackPlaying())
            {
                // Stop the player
                Intent pi =
                    new Intent("com.mivorio.dev236075.app245542.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class);
                startService(pi);
            }
            break;
            
            // Rewind seeks the service to 0 and clears the stored position of the playlist's
            // current item. The seek bar is reset only when the shown track is the one the service
            // is on.
            case ITEM_ID_REWIND:
            if(isCurrentTrackPlaying())
            {
                audioService.seekTo(0);
                
                if(cacheService != null && playlist != null)
                {
                    AudioItem currentItem = playlist.getCurrentItem();
                    
                    if(currentItem != null)
                    {
                        cacheService.putInt(currentItem.getUri(), 0);
                    }
                }
                
                if(getSeekBar() != null && isPlayingCurrent())
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            break;
            
            case ITEM_ID_DELETE:
            // Falls back to a DELETE intent while unbound, like the download items.
            if(cacheService != null)
            {
                cacheService.deleteItem(getCurrentUri());
            }
            else
            {
                // Ask the cache service to delete the file
                Intent i = new Intent(
                        "com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
                        null, getApplicationContext(), AudioCacheService.class);
                i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                        getCurrentUri());
                startService(i);
            }
            break;
        
            default:
            
            // IDs not handled here go to the superclass.
            success = super.onContextItemSelected(item);
            break;
        }
        
        return success;
    }
    
    /**
     * Sets up the views and the action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.podcast_episode_podcast3931);
        
        // Set the default status color
        TextView tv = (TextView) findViewById(R.id.status_text);
        
        if(tv != null)
        {
            // An unparseable color leaves the layout's own text color in place.
            try
            {
                tv.setTextColor(ColorParser.parseColor("#bebebe"));
            }
            catch(IllegalArgumentException e)
            {
                // Use the default color
            }
        }
        
        if(playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        
        if(playButton != null)
        {
            playButton.setOnClickListener(playListener);
            // The play button, the pause button and the buttons area all open the context menu on
            // long press.
            registerForContextMenu(playButton);
        }
        
        if(pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if(pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }
        
        if(buttonsLayout == null)
        {
            buttonsLayout = findViewById(R.id.buttons);
        }
        
        if(buttonsLayout != null)
        {
            registerForContextMenu(buttonsLayout);
        }

        // Look up the index if it hasn't been set
        if(iconId == -1)
        {
            // Resolved once. A negative result makes the action bar show the app name instead.
            iconId = UiHelper.getActivityIndex(this,
                    "com.mivorio.dev236075.app245542.Podcast3931");
        }

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            UiHelper.setupActionBar(actionBar, true,
                    themeHelper.getResource(this, "button_grid"));
            
            if(iconId >= 0)
            {
                UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, iconId));
            }
            else
            {
                UiHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }
        
        View frostingView = findViewById(R.id.background_frosting);
        
        if(frostingView != null)
        {
            // ARGB with alpha 0x7f, so the frosting is a roughly half-transparent dark grey over
            // the background.
            frostingView.setBackgroundColor(0x7f333333);
        }
        
        if(savedInstanceState != null)
        {
            // Restore the current track index
            currentTrack = savedInstanceState.getInt("Track");
            
            if(playlist != null && currentTrack != -1)
            {
                loadTrack(currentTrack);
            }
        }
        
        if(playlist != null && currentTrack == -1)
        {
            // Load the track to display. For a track view, this comes from the
            // extras in the intent that started this activity.
            Intent intent = getIntent();
            
            if(intent != null)
            {
                // TRACK_INDEX is optional, and -1 means none was given.
                final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast3931_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }
        
        // Trigger an ad to be shown
        AdManager.showAd(this);
        
        // Set the volume control stream type
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    /**
     * Create a context menu so different download sources can be selected
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        // Built fresh on each long press from the current cache and playback state. Without a
        // cache service or playlist, only the header is set.
        super.onCreateContextMenu(menu, v, menuInfo);
        
        if(menu != null)
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            // Add menu items based on the current state of the item
            if(cacheService != null && playlist != null)
            {
                final AudioItem item = playlist.getItem(currentTrack);
                
                // A remote, uncached item gets the download, cancel and stream choices. Other
                // items get the play controls below.
                if(item != null && item.isRemote() &&
                        !cacheService.isReady(getCurrentUri()))
                {
                    // The given item is remote and is not cached
                    if(downloadsEnabled && isDownloadable(getCurrentUri()))
                    {
                        // Allow the file to be downloaded from the remote
                        // source
                        addMenuItem(menu, ITEM_ID_DOWNLOAD_AND_PLAY,
                                R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, ITEM_ID_DOWNLOAD,
                                R.string.audio_context_menu_download);
                    }
                    
                    // In the event the file is being downloaded to the cache,
                    // allow it to be cancelled
                    if(isQueuedOrDownloading(getCurrentUri()))
                    {
                        // Allow the cancellation of the download
                        addMenuItem(menu, ITEM_ID_CANCEL_DOWNLOAD,
                                R.string.audio_context_menu_cancel_download);
                    }
                    
                    // Allow the user to stream the file, provided we are not
                    // already streaming, downloading, or playing from cache
                    final String uri = getCurrentUri();
                    boolean canStream = false;
                    
                    if(cacheService != null)
                    {
                        final CacheStatus streamState =
                                cacheService.getState(uri);
                        // Streaming is not offered while the file is already streaming,
                        // downloading, downloaded, playing or paused.
                        final CacheStatus[] invalidStates =
                                new CacheStatus[] {
                            CacheStatus.STREAMING, CacheStatus.DOWNLOADING,
                            CacheStatus.DOWNLOADED, CacheStatus.PLAYING,
                            CacheStatus.PAUSED
                        };
                        
                        canStream = true;
                        
                        // Check the state against the invalid states
                        for(CacheStatus s : invalidStates)
                        {
                            if(s == streamState)
                            {
                                canStream = false;
                                break;
                            }
                        }
                    }
                    
                    if(canStream)
                    {
                        addMenuItem(menu, ITEM_ID_STREAM,
                                R.string.audio_context_menu_stream);
                    }
                    
                    // If the current track can be paused, allow for that option
                    if(isPlayingCurrent() && audioService.isPlaying())
                    {
                        addMenuItem(menu, ITEM_ID_PAUSE,
                                R.string.audio_context_menu_pause);
                    }
                    
                    // If the current track can be stopped, allow for that
                    // option
                    if(isPlayingCurrent() &&
                            (audioService.isPlaying() || audioService.isPaused()))
                    {
                        addMenuItem(menu, ITEM_ID_STOP,
                                R.string.audio_context_menu_stop);
                    }
                }
                else if(audioService != null)
                {
                    // Offer play unless the current track is already playing
                    if(!isPlayingCurrent() || !audioService.isPlaying())
                    {
                        addMenuItem(menu, ITEM_ID_PLAY,
                                R.string.audio_context_menu_play);
                    }
                    
                    if(isPlayingCurrent() && audioService.isPlaying())
                    {
                        addMenuItem(menu, ITEM_ID_PAUSE,
                                R.string.audio_context_menu_pause);
                    }

                    // If the current track can be stopped, allow for that
                    // option
                    if(isPlayingCurrent() &&
                            (audioService.isPlaying() || audioService.isPaused()))
                    {
                        addMenuItem(menu, ITEM_ID_STOP,
                                R.string.audio_context_menu_stop);
                    }
                }
                else
                {
                    // Reached only while the audio service is unbound, so Play is always offered
                    // here.
                    boolean allowPlay = audioService == null ||
                            (!isPlayingCurrent() || !audioService.isPlaying());
                    
                    if(allowPlay)
                    {
                        addMenuItem(menu, ITEM_ID_PLAY,
                                R.string.audio_context_menu_play);
                    }
                }
                
                // Rewind is offered only once the position is past the start.
                if(seekBar != null && seekBar.getProgress() > 0)
                {
                    // Add the rewind menu item
                    addMenuItem(menu, ITEM_ID_REWIND,
                            R.string.audio_context_menu_rewind);
                }
                
                // cacheService is known to be non-null inside this block.
                if(cacheService.isReady(getCurrentUri()))
                {
                    // Add the "delete file" menu item
                    addMenuItem(menu, ITEM_ID_DELETE,
                            R.string.audio_context_menu_delete);
                }
            }
        }
    }
    
    /**
     * Creates a new dialog based on the type specified by "id"
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        
        switch(id)
        {
        // Dialog 0 is the about dialog; other IDs go to the superclass.
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }
    
    /**
     * Creates the options menu for the activity.
     * 
     * @param menu The menu to populate.
     * @return The result of the superclass implementation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu specified by the XML resource
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        // Hold onto the menu items that get updated later
        goToTrackItem = menu.findItem(R.id.goto_current_track);
        // These references let updateMenuItems and onPrepareOptionsMenu toggle visibility later.
        // They are null when the menu lacks the item.
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if(shareEnabled)
        {
            // Load the share item
            final MenuItem shareItem = menu.findItem(R.id.share);
            
            if(shareItem != null)
            {
                // Set up the share history file
                final ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();

                if(shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    
                    // With no playlist the activity title is shared. With a playlist but no item
                    // at currentTrack, the text stays empty.
                    String shareText = "",
                            title = getTitle().toString();
                    
                    if(playlist != null)
                    {
                        AudioItem item = playlist.getItem(currentTrack);

                        if(item != null)
                        {
                            String itemTitle = item.getTitle(),
                                    authorName = item.getAuthor(),
                                    category = item.getCategory(),
                                    date = item.getDate();
                            boolean hasAuthor = authorName != null &&
                                    authorName.length() > 0,
                                    hasCategory = category != null &&
                                            category.length() > 0,
                                    hasDate = date != null &&
                                            date.length() > 0,
                                    firstEntry = true;
                            
                            // Builds text such as "T (A, C, D)" from title T, author A, category C
                            // and formatted date D. Without an author it becomes "T (C, D)", with
                            // only a date "T (D)", and with none of them just "T".
                            if(hasAuthor || hasCategory || hasDate)
                            {
                                StringBuilder sb = new StringBuilder();
                                
                                sb.append(itemTitle).append(" (");
                                
                                if(hasAuthor)
                                {
                                    sb.append(authorName);
                                    firstEntry = false;
                                    
                                    if(hasCategory)
                                    {
                                        sb.append(", ").append(category);
                                    }
                                    
                                    if(hasDate)
                                    {
                                        Date dateObject = DateParser.parse(date);
                                        
                                        if(dateObject != null)
                                        {
                                            sb.append(", ").append(
                                                    DateUtils.formatDateTime(
                                                            this,
                                                            dateObject.getTime(),
                                                            DateUtils.FORMAT_SHOW_DATE |
                                                                    DateUtils.FORMAT_ABBREV_ALL));
                                        }
                                    }
                                }
                                else if(hasCategory)
                                {
                                    sb.append(category);
                                    firstEntry = false;
                                    
                                    if(hasDate)
                                    {
                                        Date dateObject =
                                                DateParser.parse(date);
                                        
                                        if(dateObject != null)
                                        {
                                            sb.append(", ").append(
                                                    DateUtils.formatDateTime(
                                                            this,
                                                            dateObject.getTime(),
                                                            DateUtils.FORMAT_SHOW_DATE |
                                                                    DateUtils.FORMAT_ABBREV_ALL));
                                        }
                                    }
                                }
                                if(hasDate && firstEntry)
                                {
                                    Date dateObject = DateParser.parse(date);
                                    
                                    if(dateObject != null)
                                    {
                                        sb.append(DateUtils.formatDateTime(
                                                this,
                                                dateObject.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE |
                                                        DateUtils.FORMAT_ABBREV_ALL));
                                    }
                                }
                                if(sb.length() > 0)
                                {
                                    sb.append(")");
                                }
                                    
                                itemTitle = sb.toString();
                            }
                            
                            // The item's URI follows the text so the recipient gets a link to the
                            // episode.
                            shareText = itemTitle + " " + item.getUri();
                        }
                    }
                    else
                    {
                        shareText = title;
                    }
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.listening_to, shareText));
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            // When sharing is off, the share item is removed rather than hidden.
            menu.removeItem(R.id.share);
        }
        
        // Common items are added after the share setup, in every case.
        UiHelper.addCommonMenuItems(inflater, menu, true);
        
        // Show the options menu
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Clean up resources when the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);
        
        super.onDestroy();
        
        stopTicker();
        
        // Reset background image
        if(backgroundView != null)
        {
            // Drawables are cleared after super.onDestroy so the view no longer holds on to them.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }
    
    /**
     * Modify behavior in the case this activity is reused.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        if(intent != null)
        {
            // Replaces the stored intent so later getIntent calls see the new extras.
            setIntent(intent);
            
            // Load the current playlist
            Playlist playlist = Podcast3931_PlaylistManager.getCurrentPlaylist();
            
            // A null playlist from the manager keeps the one already loaded.
            if(playlist != null)
            {
                this.playlist = playlist;
            }
            
            // Reload changed state
            final int currentTrack = intent.getIntExtra("TRACK_INDEX", -1);
            
            // An intent without TRACK_INDEX leaves the shown track unchanged.
            if(currentTrack != -1)
            {
                loadTrack(currentTrack);
            }
        }
    }
    
    /**
     * Returns true if the given item was handled by this menu.
     * 
     * @param item The menu item that was clicked.
     * @return If this menu handled the item, true is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean success = true;
        
        // Determine what to do based on the item's identifier
        switch(item.getItemId())
        {
            case R.id.stop:
            if(isCurrentTrackPlaying())
            {
                // Stop the player
                Intent pi =
                    new Intent("com.mivorio.dev236075.app245542.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class);
                startService(pi);
            }
            break;
            
            case R.id.preferences:
            
            // Show the preferences menu
            Intent i = new Intent(this, PodcastPreferences.class);
            // Opens the preferences screen; the play mode chosen there is read again in onStart.
            startActivity(i);
            success = true;
            break;
            
            case R.id.download:
            if(cacheService != null)
            {
                // Download the file using the cache service
                cacheService.download(
                        getCurrentUri(), false, false);
            }
            else
            {
                // Ask the cache service to download the file
                i = new Intent(
                        "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                        null, getApplicationContext(), AudioCacheService.class);
                i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                        getCurrentUri());
                i.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                startService(i);
            }
            break;
            
            case R.id.cancel_download:
            if(cacheService != null)
            {
                // Cancel the download of the current file
                cacheService.cancelDownload(getCurrentUri());
            }
            break;
            
            case R.id.goto_current_track:
            {
                if(playlist != null)
                {
                    final int current = playlist.getCurrentIndex();
                    
                    // -1 means the playlist has no current track, which is reported by a toast.
                    if(current != -1)
                    {
                        loadTrack(current);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
            
            case R.id.rewind:
            // Same steps as the Rewind context item.
            if(isCurrentTrackPlaying())
            {
                audioService.seekTo(0);
                
                if(cacheService != null && playlist != null)
                {
                    AudioItem currentItem = playlist.getCurrentItem();
                    
                    if(currentItem != null)
                    {
                        cacheService.putInt(currentItem.getUri(), 0);
                    }
                }
                
                if(getSeekBar() != null && isPlayingCurrent())
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            break;
            
            case R.id.delete:
            if(cacheService != null)
            {
                cacheService.deleteItem(getCurrentUri());
            }
            else
            {
                // Ask the cache service to delete the file
                i = new Intent(
                        "com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
                        null, getApplicationContext(), AudioCacheService.class);
                i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                        getCurrentUri());
                startService(i);
            }
            break;
        
            // Let the superclass handle other cases
            default:
            
            // Shared menu items are offered to UiHelper before the superclass.
            if(UiHelper.handleMenuItem(this, item))
            {
                success = true;
            }
            else
            {
                success = super.onOptionsItemSelected(item);
            }
            break;
        }
        
        return success;
    }

    /**
     * This method is called when the activity is being paused.
     */
    @Override
    protected void onPause()
    {
        AdManager.onActivityPaused(this);
        
        super.onPause();
    }
    
    /**
     * Called right before a dialog is shown.
     * 
     * @param id The ID of the dialog to prepare
     * @param dialog The dialog instance to prepare for display
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }
    
    /**
     * Updates the visibility of the menu items each time the options menu is
     * about to be shown.
     * 
     * @param menu The Menu that has been created.
     * @return The result of the superclass implementation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Enable the go to current track menu item if a current track is
        // available. This requires a valid audio service and a playlist.
        if(goToTrackItem != null)
        {
            // Same rule as updateGoToTrackItem, recomputed every time the menu is about to show.
            if(playlist != null && audioService != null)
            {
                boolean validTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack2 = playlist.getCurrentIndex();
                boolean itemState =
                        validTrack && currentTrack2 != -1 &&
                                currentTrack2 != currentTrack;
                
                goToTrackItem.setVisible(itemState);
            }
            else
            {
                goToTrackItem.setVisible(false);
            }
        }
        
        // Also honors downloadsEnabled, and offers cancel while the file is queued as well as
        // while it is downloading.
        if(downloadsEnabled && cacheService != null && playlist != null)
        {
            final String uri = getCurrentUri();
            final AudioItem item = playlist.getItem(currentTrack);
            final boolean isRemote = item != null && item.isRemote() &&
                    !cacheService.isReady(uri);
            
            // Update menu items that let the user download files
            if(downloadItem != null)
            {
                final boolean newValue = isRemote && isDownloadable(uri);
                
                downloadItem.setVisible(newValue);
            }
            
            if(cancelDownloadItem != null)
            {
                final boolean newValue = isRemote && isQueuedOrDownloading(uri);
                
                cancelDownloadItem.setVisible(newValue);
            }
            
            if(deleteItem != null)
            {
                final boolean newValue = item != null && item.isRemote() &&
                        cacheService.isReady(getCurrentUri());
                
                deleteItem.setVisible(newValue);
            }
        }
        else
        {
            if(downloadItem != null)
            {
                downloadItem.setVisible(false);
            }
            if(cancelDownloadItem != null)
            {
                cancelDownloadItem.setVisible(false);
            }
            if(deleteItem != null)
            {
                deleteItem.setVisible(false);
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    /** Called when the view is being restored */
    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
    }
    
    /**
     * Called when the activity is being resumed
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        
        AdManager.onActivityResumed(this);
    }
    
    /**
     * Called when the activity is being recreated for a configuration change
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * This method is called when the view is being placed into the background
     * and the status needs to be saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The "Track" key written here is read back in onCreate.
        super.onSaveInstanceState(outState);
        
        // Remember the current track index
        outState.putInt("Track", currentTrack);
    }
    
    /**
     * This method is called when the activity starts.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        
        AdManager.onActivityStarted(this);
        
        // Load the current playlist
        if(this.playlist == null)
        {
            playlist = Podcast3931_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast3931_PlaylistManager.getCurrentPlaylist();
        }
        
        if(playlist != null)
        {
            // A track already shown takes precedence over TRACK_INDEX in the intent.
            if(currentTrack != -1)
            {
                loadTrack(currentTrack);
            }
            else
            {
                // Load the track using the intent
                Intent intent = getIntent();
                if(intent != null)
                {
                    final int trackIndex =
                            intent.getIntExtra("TRACK_INDEX", -1);
                    
                    if(trackIndex != -1)
                    {
                        loadTrack(trackIndex);
                    }
                }
            }
        }
        
        // Load the play mode from settings
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // If the audio service hasn't been started and bound, do so now
        if(!audioBound && !audioBindRequested)
        {
            // Bind is requested only once; the flag stays set until onStop clears it after
            // unbinding.
            audioBindRequested = true;
            Intent i =
                    new Intent(
                            "com.mivorio.dev236075.app245542.audio.action.START",
                            null, getApplicationContext(),
                            AudioService.class);
            // Uses the same player type 2 as the play intents.
            i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(i, audioConnection, BIND_AUTO_CREATE);
        }
        
        if(!cacheBound && !cacheBindRequested)
        {
            // Start and bind to the cache service
            cacheBindRequested = true;
            Intent i = new Intent(
                    "com.mivorio.dev236075.app245542.AudioCache.action.START",
                    null, getApplicationContext(), AudioCacheService.class);
            bindService(i, cacheConnection, BIND_AUTO_CREATE);
        }

        // Set up the audio broadcast receiver
        if(audioReceiver == null)
        {
            // Each receiver is created and registered once per start and unregistered in onStop,
            // keeping the two calls paired.
            IntentFilter f;
            
            f = new IntentFilter(
                    "com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            f.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            f.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            f.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast3931_Episode$AudioServiceReceiver(this);
            
            if(audioReceiver != null)
            {
                registerReceiver(audioReceiver, f);
            }
        }

        // Set up the file downloader receiver
        if(downloaderReceiver == null)
        {
            IntentFilter f;
            
            f =
                    new IntentFilter(
                            "com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            f.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            f.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            f.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new Podcast3931_Episode$FileDownloaderReceiver(this);
            
            if(downloaderReceiver != null)
            {
                registerReceiver(downloaderReceiver, f);
            }
        }
        
        // Set up the audio cache service receiver
        if(cacheReceiver == null)
        {
            IntentFilter f;
            
            f = new IntentFilter(
                    "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            f.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            f.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            f.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            f.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            f.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast3931_Episode$AudioCacheServiceReceiver(this);
            
            if(cacheReceiver != null)
            {
                registerReceiver(cacheReceiver, f);
            }
        }
        
        // Runs before the services are connected. Without a bound audio service it only looks up
        // the seek bar.
        syncPlaybackUi();
    }
    
    /**
     * This method is called when the activity stops.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        
        // Save the audio cache
        if(cacheService != null)
        {
            // Saved under the same file name that the cache receiver checks in LOADED broadcasts.
            cacheService.saveCache("Podcast3931_cache.dat");
        }
        else
        {
            // Ask the cache service to save the cache
            Intent i = new Intent(
                    "com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE",
                    null, getApplicationContext(), AudioCacheService.class);
            i.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME",
                        "Podcast3931_cache.dat");
            startService(i);
        }
        
        // The flags are cleared so the next onStart binds again, and the references are dropped so
        // later code sees the service as unbound.
        if(audioBound)
        {
            // Unbind from the service
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }
        
        if(cacheBound)
        {
            // Unbind from the service
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        
        if(audioReceiver != null)
        {
            // Remove the audio broadcast receiver
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if(downloaderReceiver != null)
        {
            // Remove the file downloader receiver
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if(cacheReceiver != null)
        {
            // Remove the audio cache service receiver
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Clean up the text reference
        statusText = null;
        
        // Clean up the seek bar reference
        seekBar = null;
        
        // Called last, after the services and receivers are released.
        AdManager.onActivityStopped(this);
    }
}
