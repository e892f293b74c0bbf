/*
 * An activity that shows a single podcast episode from the shared current playlist. It shows the
 * track's text, seek bar and cache or playback status. onStart binds an audio playback service and
 * an audio cache service and registers three broadcast receivers; onStop undoes all of these.
 * Play, pause and stop requests go to the audio service as intents. Download, cancel and delete go
 * to the cache service directly when it is bound, or by intent otherwise. trackIndex is the shared
 * state: getCurrentUrl, the menus and the receivers' URL checks all derive from it. The cache also
 * keeps a per-URL int, the last seek position, so a track shown again resumes where it was left.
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

public class Podcast3904_Episode extends SherlockActivity {
    // Context menu item ids
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;
    /**
     * This static flag is shared by all instances. It gates the download, cancel and delete
     * options items in onPrepareOptionsMenu and the download entries of the context menu.
     */
    private static boolean cacheEnabled = true;
    Playlist playlist;
    /**
     * -1 means no track is loaded, and getCurrentUrl then returns an empty string. loadTrack sets
     * it only when the playlist has an item at the index. onSaveInstanceState saves it under
     * "Track", and onCreate restores it.
     */
    int trackIndex = -1;
    /**
     * onStart replaces this with the user's preferred mode. It is used by the context menu's play
     * entry, while the stream entry always uses STREAM.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Stays -1 until onCreate resolves it. A negative result makes the action bar show the app
     * name instead of a themed title.
     */
    int themeStyle = -1;
    ProgressBar downloadProgress;
    private TextView statusView;
    TextView currentTimeView;
    private TextView totalTimeView;
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    boolean blinkOn;
    /**
     * Reset to false in onStop after unbinding. Together with cacheBindRequested, it keeps onStart
     * from binding the cache service twice.
     */
    boolean cacheServiceBound;
    private boolean cacheBindRequested;
    private boolean audioServiceBindRequested;
    private ImageView backgroundImage;
    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, the main
     * thread. The cache receiver uses it to post a delayed runnable.
     */
    final Handler handler = new Handler();
    SeekBar seekBar;
    private boolean shareEnabled = false;
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Finds the seek bar lazily. onStop clears the field, so the view is looked up again after a
     * restart.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }
    /**
     * Prefers the cache's recorded state and falls back to defaultStatus when no cache is bound or
     * the cache reports NONE. For example, a cached URL marked DOWNLOADED gives DOWNLOADED during
     * playback, while an unknown URL gives the default PLAYING.
     */
    final CacheStatus resolveCacheStatus(String uri, CacheStatus defaultStatus) {
        CacheStatus status = CacheStatus.NONE;
        if (audioCache != null) {
            status = audioCache.getState(uri);
        }
        if (status == CacheStatus.NONE) {
            status = defaultStatus;
        }
        return status;
    }
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Shows the playlist item at index and makes it the current track. With no playlist or no item
     * at that index, nothing changes, including trackIndex. It fills the title, position, date,
     * description and artist views, hiding each optional view when its value is empty. It then
     * applies the cache's status and remembered position, refreshes the menus, and matches the
     * buttons, ticker and label to the bound service's player state. Every view is found by id, so
     * it needs the layout from onCreate to be set.
     */
    private void loadTrack(int index)
    {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
            	trackIndex = index;
                String title = "";
                String description = "";
                String author = item.getArtist();
                String date = "";
                title = item.getTitle();
                description = item.getDescription();
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    // A date that DateParser can read is shown relative to now, with minute
                    // resolution and abbreviated month and unit names. A date it cannot read is
                    // shown as the raw string.
                    Date pubDate = DateParser.parse(item.getPubDate());
                    Date now = new Date();
                    if (pubDate != null) {
                        date = DateUtils.getRelativeTimeSpanString(
                                pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    }
                    else {
                        date = item.getPubDate();
                    }
                }
                TextView textView = (TextView) findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(title);
                }
                textView = (TextView) findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The position is shown 1-based. Index 0 in a 12-item playlist passes 1 and 12
                    // to x_of_y.
                    String s = getString(R.string.x_of_y, trackIndex + 1, playlist.getSize());
                    if (textView != null) {
                        textView.setText(s);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                textView = (TextView) findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (textView != null) {
                        textView.setText(date);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                textView = (TextView) findViewById(R.id.description_text);
                if (textView != null) {
                    // A null description shows no_description. An empty one is shown as empty
                    // text.
                    if (description != null) {
                        textView.setText(description);
                    }
                    else {
                        textView.setText(getString(R.string.no_description));
                    }
                }
                TextView labelView = (TextView) findViewById(R.id.artist_heading);
                View lineView = findViewById(R.id.artist_line);
                textView = (TextView) findViewById(R.id.artist_text);
                if (author != null && author.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(author);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // The item's duration counts seconds here: 90 gives a seek bar max of 90000, in
                // the same millisecond units as positions. A duration of 0 or less leaves the
                // total time and max from the previous track.
                if (item.getDuration() > 0) {
                    setTotalTime(FormatHelper.formatDuration(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                // The cache's status and remembered position are applied first. The service state
                // below can then override the label and progress.
                updateStatusFromCache(item.getUrl());
                updateProgressFromCache(item.getUrl());
                updateGotoTrackItem();
                updateMenuItems();
                // Without a bound service, the label and position stay as the cache set them.
                if (audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());
                    PlayerState state = audioService.getPlayerState();
                    if (state == PlayerState.Playing) {
                        updateProgress();
                        startTicker();
                        // While playing, the cache's state is shown if it has one, e.g. DOWNLOADED
                        // for a cached file. Otherwise PLAYING is shown.
                        setStatusLabel(resolveCacheStatus(getCurrentUrl(), CacheStatus.PLAYING));
                    }
                    else if (state == PlayerState.Paused) {
                        pauseTicker();
                        setStatusLabel(CacheStatus.PAUSED);
                    }
                    else if (state == PlayerState.Stopped) {
                        resetProgress();
                        startTicker();
                        setStatusLabel(resolveCacheStatus(getCurrentUrl(), CacheStatus.STOPPED));
                    }
                    else if (state == PlayerState.Preparing) {
                        startTicker();
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(trackIndex);
                            // Buffering is shown only for a cacheable item whose file is not
                            // ready, or when no cache is bound.
                            if (currentItem != null && currentItem.isCacheable() && (audioCache == null || !audioCache.isReady(currentItem.getUrl()))) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }
                String title2 = "Podcast (" + UiHelper.getThemedTitle(this, themeStyle) + ")";
                }
        }
    }
    /**
     * Empty strings never match, so an empty current URL cannot match an empty broadcast extra.
     */
    final boolean isCurrentTrack(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUrl());
    }

    // Static bridges used by the broadcast receivers and listeners to reach private members.
    static void showTrack(Podcast3904_Episode episode, int index) {
        episode.loadTrack(index);
    }

    /**
     * Finds the bar once and sets max before progress, because ProgressBar clamps progress to the
     * current max. The bar shows while progress is below max and hides once it reaches it. For
     * example, 300 of 1000 is visible, while 1000 of 1000 is gone.
     */
    static void setDownloadProgress(Podcast3904_Episode episode, int progress, int max) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    static void startPlayback(Podcast3904_Episode episode, Intent intent) {
        episode.startAudioService(intent);
    }

    /**
     * The buttons show pause only for Playing. Playing refreshes the position, runs the ticker and
     * shows the cache's state or PLAYING. Paused stops the ticker. Stopped rewinds the view to
     * 0:00 and shows the cache's state or STOPPED. Preparing runs the ticker and shows buffering
     * only for cacheable items not yet in the cache.
     */
    static void onPlayerStateChanged(Podcast3904_Episode episode, PlayerState state) {
        episode.updatePlayPauseButtons(state == PlayerState.Playing);
        if (state == PlayerState.Playing) {
            episode.updateProgress();
            episode.startTicker();
            episode.setStatusLabel(episode.resolveCacheStatus(episode.getCurrentUrl(), CacheStatus.PLAYING));
        }
        else if (state == PlayerState.Paused) {
            episode.pauseTicker();
            episode.setStatusLabel(CacheStatus.PAUSED);
        }
        else if (state == PlayerState.Stopped) {
            episode.resetProgress();
            episode.startTicker();
            episode.setStatusLabel(episode.resolveCacheStatus(episode.getCurrentUrl(), CacheStatus.STOPPED));
        }
        else if (state == PlayerState.Preparing) {
            episode.startTicker();
            if (episode.playlist != null) {
                AudioItem currentPlayingItem = episode.playlist.getItem(episode.trackIndex);
                if (currentPlayingItem != null && currentPlayingItem.isCacheable() && (episode.audioCache == null || !episode.audioCache.isReady(currentPlayingItem.getUrl()))) {
                    episode.setStatusText(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void showCacheStatus(Podcast3904_Episode episode, CacheStatus status) {
        episode.setStatusLabel(status);
    }

    static void requestPlay(Podcast3904_Episode episode, PlayMode mode) {
        episode.playInMode(mode);
    }

    /**
     * Nothing is stored without a URL, a bound cache and a playlist. With a bound service
     * reporting a position, e.g. 42000, the state is stored at that position. When the service
     * reports -1 or none is bound, setState stores the state alone.
     */
    static void storeCacheStatus(Podcast3904_Episode episode, String uri, CacheStatus status) {
        if (uri != null && episode.audioCache != null && episode.playlist != null) {
            int position = -1;
            if (episode.audioService != null) {
                position = episode.audioService.getPosition();
            }
            if (position != -1) {
                episode.audioCache.setStateAt(uri, position, status);
            }
            else {
                episode.audioCache.setState(uri, status);
            }
        }
    }

    /**
     * Used by AudioServiceReceiver to show the play button after a state change that does not
     * concern this screen's track.
     */
    static void showPlayButton(Podcast3904_Episode episode) {
        episode.updatePlayPauseButtons(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast3904);
        // The status text colour comes from ColorParser. An IllegalArgumentException leaves the
        // layout's colour in place.
        TextView view = (TextView) findViewById(R.id.status_text);
        if (view != null) {
            try {
                view.setTextColor(ColorParser.parse("#bebebe"));
            }
            catch (IllegalArgumentException e) {
            }
        }
        // Play, pause and the surrounding button area each get a click listener. They are also
        // registered for the context menu, so a long press opens onCreateContextMenu.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
        // Resolved once per instance, keyed on the Podcast3904 name.
        if (themeStyle == -1) {
            themeStyle = UiHelper.resolveThemeStyle(this, "com.mivorio.dev236075.app245542.Podcast3904");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.styleActionBar(actionBar, true, themeHelper.getThemeDrawable(this, "button_grid"));
            if (themeStyle >= 0) {
                UiHelper.setActionBarTitle(actionBar, UiHelper.getThemedTitle(this, themeStyle));
            }
            else {
                UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
            }
        }
        View view1 = findViewById(R.id.background_frosting);
        if (view1 != null) {
            view1.setBackgroundColor(0x7f333333);
            }
        // Restores the index saved by onSaveInstanceState. A missing key reads as 0, Bundle's
        // default. The track is loaded here only if a playlist is already set.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        // Without a restored index, the launch intent's TRACK_INDEX chooses the track. The current
        // playlist is fetched from the manager before loading.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast3904_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);
            }
        }
        AdManager.showAd(this);
        // Volume keys on this screen adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist newPlaylist = Podcast3904_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
            	playlist = newPlaylist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                loadTrack(index);
            }
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        if (playlist == null) {
        	playlist = Podcast3904_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast3904_PlaylistManager.getCurrentPlaylist();
        	Playlist dynamicPlaylist = playlist;
        }
        if (playlist != null) {
            // A known trackIndex takes priority over the intent, so returning to the screen keeps
            // the track the user last chose there.
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    int requestedTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (requestedTrackIndex != -1) {
                        loadTrack(requestedTrackIndex);
                    }
                }
            }
        }
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        // The requested flag blocks a second bindService while a bind is still pending. onStop
        // clears both flags after unbinding, so the next onStart binds again.
        if (!audioServiceBound && !audioServiceBindRequested) {
            audioServiceBindRequested = true;
            Intent playerIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
            // Player type 2 is the same value used in PLAY intents and checked by
            // AudioServiceReceiver.
            playerIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(playerIntent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and nulls the field, so registration and unregistration stay one-to-one.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3904_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new Podcast3904_Episode$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, filter);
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
            audioCacheReceiver = new Podcast3904_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        // Syncs the seek bar with the service. This does nothing while audioService is still null,
        // e.g. when the bind just requested has not yet connected.
        updateProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onActivityResumed(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves -1 when no track is loaded, and onCreate then skips loading.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cache is saved under the file name the cache receiver's LOADED check compares
        // against. It uses a direct call when the cache is bound and a SAVE_CACHE intent
        // otherwise.
        if (audioCache != null) {
            audioCache.saveCache("Podcast3904_cache.dat");
        }
        else {
        	Intent saveCache = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
        	saveCache.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3904_cache.dat");
            startService(saveCache);
        }
        
       // Unbinding also nulls the service references and clears both bind flags. Code that runs
       // later sees no service, and the next onStart binds again.
       if (audioServiceBound) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBindRequested = false;
            audioService = null;
        }
       if (cacheServiceBound) {
           unbindService(cacheConnection);
           cacheServiceBound = false;
           cacheBindRequested = false;
           audioCache = null;
       }
        // Receivers are unregistered here to match their registration in onStart. Their fields are
        // nulled so onStart registers fresh ones.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // View references are dropped and found again lazily by the getters and setters.
        statusView = null;
        seekBar = null;
        AdManager.onActivityStopped(this);
    }
    
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        // Stops the progress ticker before the activity goes away. The background image's
        // drawables are then released.
        pauseTicker();
        super.onDestroy();
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
    }
    /**
     * updatePlayPauseButtons attaches pauseListener to the button area while playing and
     * playListener otherwise. The onCreate assignments hold until then.
     */
    private PlayClickListener16 pauseListener = new PlayClickListener16(this, (byte) 0);

    private ShareClickListener playListener = new ShareClickListener(this, (byte) 0);
    /**
     * Adds an item only if its id is not already in the menu, so the overlapping branches of
     * onCreateContextMenu never add an entry twice. Each item is added with group 0 and order 0.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int resourceId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, resourceId);
        }
    }
    /**
     * Returns an empty string without a playlist or when trackIndex names no existing item.
     */
    final String getCurrentUrl() {
        String uri = "";
        AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
        if (item != null)
            uri = item.getUrl();
        return uri;
    }
    @Override
    public void onBackPressed() {
        AdManager.onActivitySaved(this);
        finish();
    }
    /**
     * Without a bound cache, the label is left unchanged.
     */
    final void updateStatusFromCache(String uri) {
        if (audioCache != null) {
            CacheStatus status = audioCache.getState(uri);
            setStatusLabel(status);
        }
    }
    /**
     * STOPPED and READY clear the label. Every other state shows its own label text.
     */
    void setStatusLabel(CacheStatus status) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusView.setText("");
            }
            else {
                statusView.setText(status.getLabel(this));
            }
        }
    }
    final void setStatusText(String text) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            statusView.setText(text);
        }
    }
    /**
     * The cached int for a URL is the last playback position, in the same milliseconds as the seek
     * bar. A value of 0 or less resets the bar.
     */
    final void updateProgressFromCache(String uri) {
        if (audioCache != null) {
            int duration = audioCache.getInt(uri);
            if (duration > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(duration);
                    setCurrentTime(FormatHelper.formatTime(duration));
                }
            } else {
                // resetProgress also sets the current time text to 0:00.
                resetProgress();
            }
        }
    }
    /**
     * Returns true only with a bound cache whose state for the URL is not QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING. For example, CANCELLED or ERROR allow a new download. Returns false
     * when no cache is bound.
     */
    private boolean canDownload(String uri) {
        boolean result = false;
        if (audioCache != null) {
            CacheStatus status = audioCache.getState(uri);
            if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING)
                result = true;
        }
        return result;
    }
    /**
     * True when the service's playing item belongs to this playlist, whichever track it is.
     * isPlayingCurrentTrack adds the index check.
     */
    private boolean isPlayingFromPlaylist() {
        return (audioService != null && playlist != null && playlist.contains(audioService.getPlayingItem()));
    }
    /**
     * Returns false when no cache is bound.
     */
    private boolean isQueuedOrDownloading(String uri) {
        boolean result = false;
        if (audioCache != null) {
            CacheStatus status = audioCache.getState(uri);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING)
                result = true;
        }
        return result;
    }
    static void resetDownloadProgress(Podcast3904_Episode episode) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }
    /**
     * Recomputes the download, cancel and delete items. The options menu is invalidated only when
     * a visibility actually changed, so frequent progress broadcasts do not rebuild it each time.
     * Without a cache or a playlist, all three are hidden. Here cancel shows only for DOWNLOADING,
     * while onPrepareOptionsMenu also shows it for QUEUED.
     */
    final void updateMenuItems() {
        boolean refreshMenu = false;
        if (audioCache != null && playlist != null) {
            String uri = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            // canCache means a cacheable item whose file is not yet complete in the cache.
            boolean canCache = item != null && item.isCacheable() && !audioCache.isReady(uri);
            if (downloadItem != null) {
                boolean canDownload = canCache && canDownload(uri);
                if (downloadItem.isVisible() != canDownload) {
                    downloadItem.setVisible(canDownload);
                    refreshMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isDownloading = canCache && audioCache != null && audioCache.getState(uri) == CacheStatus.DOWNLOADING;
                if (cancelDownloadItem.isVisible() != isDownloading) {
                    cancelDownloadItem.setVisible(isDownloading);
                    refreshMenu = true;
                }
            }
            if (deleteItem != null) {
                // Delete depends only on the file being ready, the opposite of canCache.
                boolean canDelete = item != null && item.isCacheable() && audioCache.isReady(uri);
                if (deleteItem.isVisible() != canDelete) {
                    deleteItem.setVisible(canDelete);
                    refreshMenu = true;
                }
            }
        }
        else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                refreshMenu = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                refreshMenu = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                refreshMenu = true;
            }
        }
        if (refreshMenu) {
            invalidateOptionsMenu();
        }
    }
    final void pausePlayback() {
        // Pauses only when the service is playing this screen's track. The cache state is set to
        // PAUSED before the PAUSE intent is sent.
        if (audioService != null && playlist != null && (isPlayingFromPlaylist() && audioService.getTrackIndex() == trackIndex)) {
            if (audioCache != null) {
                audioCache.setState(getCurrentUrl(), CacheStatus.PAUSED);
            }
            Intent broadcastIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(broadcastIntent);
        }
    }
    private boolean isPlayingCurrentTrack() {
        return audioService != null && playlist != null && isPlayingFromPlaylist() && audioService.getTrackIndex() == trackIndex;
    }
    /**
     * Starts the current track based on item type, cache state and mode. Local or embedded items
     * play directly. For a remote cacheable non-live item with a bound cache, a ready file plays
     * from the cache and STREAM mode streams. Otherwise a download that may autoplay is started
     * when canDownload allows it. An invalid trackIndex does nothing.
     */
    void playInMode(PlayMode mode) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                // The service receives this playlist and has autoplay enabled before any PLAY
                // intent, so TRACK_INDEX refers to this playlist.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoplay(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (!item.isLocal() && !item.isEmbedded()) {
                    if (!item.isLive() && item.isCacheable()) {
                        if (audioCache != null) {
                            if (audioCache.isReady(item.getUrl())) {
                                Intent broadcastIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                broadcastIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                                broadcastIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                                // The seek bar's position is sent as SEEK_TO and also stored in
                                // the cache. Playback resumes where the bar is, e.g. 42000 ms, and
                                // reopening the track shows the same point.
                                final int seekPos = getSeekPosition();
                                broadcastIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
                                audioCache.putInt(item.getUrl(), seekPos);
                                if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isCachedPlayback()) {
                                    setStatusLabel(CacheStatus.STREAMING);
                                }
                                else {
                                    setStatusLabel(CacheStatus.PLAYING);
                                }
                                startAudioService(broadcastIntent);
                            }
                            else if (mode == PlayMode.STREAM) {
                                Intent broadcastIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                broadcastIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                                broadcastIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                                final int seekPos = getSeekPosition();
                                broadcastIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
                                audioCache.putInt(item.getUrl(), seekPos);
                                if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
                                    setStatusLabel(CacheStatus.PLAYING);
                                }
                                else {
                                    setStatusLabel(CacheStatus.STREAMING);
                                }
                                startAudioService(broadcastIntent);
                            }
                            else if (canDownload(item.getUrl())) {
                                final String uri = item.getUrl();
                                if (uri != null && uri.length() > 0) {
                                    if (StorageChecker.isAvailable()) {
                                        audioCache.putInt(item.getUrl(), getSeekPosition());
                                        // Uses the same arguments as the download-and-play context
                                        // entry. A false return means the download did not start.
                                        if (!audioCache.download(uri, false, true)) {
                                            Toast.makeText(Podcast3904_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else {
                                        Toast.makeText(Podcast3904_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        else {
                            Toast.makeText(Podcast3904_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    // Local or embedded items need no cache. The cache is used here only to
                    // remember the start position when it is bound.
                    Intent broadcastIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    broadcastIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                    broadcastIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    final int seekPos = getSeekPosition();
                    broadcastIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
                    if (audioCache != null) {
                        audioCache.putInt(item.getUrl(), seekPos);
                    }
                    setStatusLabel(CacheStatus.PLAYING);
                    startAudioService(broadcastIntent);
                }
            }
        }
    }
    /**
     * Shows exactly one of the play and pause buttons. Tapping the button area does the opposite
     * of the current state.
     */
    private void updatePlayPauseButtons(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView.setOnClickListener(playing ? pauseListener : playListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Returns 0 when the seek bar cannot be found, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }
    
    private ServiceConnection cacheConnection = new AudioCacheConnection3Episode(this);
    /**
     * The bound cache service, or null before the bind connects and after onStop. Uses here check
     * for null first and then fall back to service intents or skip the step.
     */
    AudioCacheService audioCache;
    private ServiceConnection audioConnection = new AudioServiceConnection10(this);
    private Podcast3904_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast3904_Episode$FileDownloaderReceiver downloaderReceiver;
    private Podcast3904_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * The ticker calls back into this screen through ProgressTimerCallback. pauseTicker and
     * startTicker stop and start it.
     */
    private ProgressTicker progressTicker = new ProgressTicker(new ProgressTimerCallback(this));
    final void pauseTicker() {
        if (progressTicker != null) {
            progressTicker.stop();
        }
    }
    final void startTicker() {
        // Does nothing until currentTimeView has been found by setCurrentTime.
        if (progressTicker != null && currentTimeView != null) {
            progressTicker.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }
    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }
    /**
     * Resets only the position and the current time text. The seek bar max and the total time are
     * kept.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    /**
     * Always finds the seek bar again and does nothing without it or without a bound service. If
     * the service has prepared this screen's track, it shows the service's position and duration.
     * It schedules progressUpdater 1000 ms later only while playing. Otherwise it shows the cached
     * position for the shown track. Each call replaces the seek listener and sets the play and
     * pause buttons.
     */
    final void updateProgress() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isPlayingCurrentTrack = isPlayingFromPlaylist() && audioService.getTrackIndex() == trackIndex;
            if (audioService.isPrepared() && isPlayingCurrentTrack) {
                // For the active track, the max comes from the service's duration in milliseconds,
                // replacing loadTrack's seconds-times-1000 value.
                seekBar.setMax(audioService.getDuration());
                int progress = audioService.getPosition();
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTime(FormatHelper.formatTime(progress));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(FormatHelper.formatTime(duration));
                }
                else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else {
                // Not the active track: show the position remembered in the cache
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }
                if (audioCache != null && item != null) {
                    int duration = audioCache.getInt(item.getUrl());
                    if (duration > 0) {
                        seekBar.setProgress(duration);
                        setCurrentTime(FormatHelper.formatTime(duration));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                else {
                    // Without a cache or an item, the bar is rewound but the current time text is
                    // left as it was.
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
            // Shows pause only when the service is playing this exact track.
            updatePlayPauseButtons(audioService.isPlaying() && isPlayingCurrentTrack);
        }
    }
    Runnable progressUpdater = new ProgressUpdater14(this);
    /**
     * startService keeps the service running on its own. If it is not yet bound, the same intent
     * is used to bind it. If it is already bound, progress is refreshed immediately, because no
     * connection callback will follow.
     */
    private void startAudioService(Intent intent) {
                startService(intent);
                if (!audioServiceBound) {
                    audioServiceBindRequested = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                }
                else {
                    updateProgress();
                }
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 0 comes from DialogFactory. Other ids go to the superclass.
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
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
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    String appName = "";
                    String episodeName = getTitle().toString();
                    if (playlist != null) {
                        AudioItem currentPlayingItem = playlist.getItem(trackIndex);
                        if (currentPlayingItem != null) {
                            appName = currentPlayingItem.getTitle();
                            final String album = currentPlayingItem.getArtist();
                            final String genre = currentPlayingItem.getGenre();
                            final String pubDate = currentPlayingItem.getPubDate();
                            final boolean hasAlbum = album != null && album.length() > 0;
                            final boolean hasGenre = genre != null && genre.length() > 0;
                            final boolean hasPubDate = pubDate != null && pubDate.length() > 0;
                            if (hasAlbum || hasGenre || hasPubDate) {
                                appName += " (";
                                if (hasAlbum) {
                                    appName += album;
                                    if (hasGenre) {
                                        appName += ", " + genre;
                                    }
                                    if (hasPubDate) {
                                        Date d = DateParser.parse(pubDate);
                                        if (d != null) {
                                            appName += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                                else if (hasGenre) {
                                    appName += genre;
                                    if (hasPubDate) {
                                        Date d = DateParser.parse(pubDate);
                                        if (d != null) {
                                            appName += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                    
                                }
                                if (hasPubDate) {
                                    Date d = DateParser.parse(pubDate);
                                    if (d != null) {
                                        appName += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                appName += ")";
                            }
                            appName += " " + currentPlayingItem.getUrl();
                        }
                    }
                    else {
                        // Without a playlist, the activity title is shared instead.
                        appName = episodeName;
                    }
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    final String bodyText = getString(R.string.listening_to, appName);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        UiHelper.applyMenuTheme(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every handled item. Unknown items go to theme handling, then to the
        // superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.stop:
                // Stops the service whenever it is playing from this playlist, even if that is a
                // different track than the one shown.
                if (isPlayingFromPlaylist()) {
                    Intent broadcastIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(broadcastIntent);
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.download:
                if (audioCache != null) {
                    // Uses a direct call when the cache is bound. Otherwise it sends a DOWNLOAD
                    // intent with autoplay off.
                    audioCache.download(getCurrentUrl(), false, false);
                }
                else {
                    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            case R.id.cancel_download:
                // Cancel has no intent fallback, so it does nothing without a bound cache.
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUrl());
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    // -1 means the playlist has no current track, and a toast reports that.
                    if (index != -1) {
                        loadTrack(index);
                    }
                    else {
                        Toast.makeText(Podcast3904_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(Podcast3904_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
                if (isPlayingFromPlaylist()) {
                    // Seeks the service to 0 and clears the remembered position stored under the
                    // playlist's current item.
                    audioService.seekTo(0);
                    // The remembered position is cleared for the playlist's current item, which
                    // may differ from the shown track. The bar is reset only when the shown track
                    // is the one playing.
                    if (audioCache != null && playlist != null) {
                        AudioItem item2 = playlist.getCurrentItem();
                        if (item2 != null) {
                            audioCache.putInt(item2.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentUrl());
                }
                else {
                    Intent delete = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    delete.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                    startService(delete);
                }
                break;
            default:
                // The result is false only when neither theme handling nor the superclass takes
                // the item.
                if (!UiHelper.handleThemeItem(this, item) && !super.onOptionsItemSelected(item)) {
                    result = false;
                }
                break;
        }
        return result;
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * The item should show while the service plays from this playlist and the playlist's current
     * index differs from the shown track, e.g. shown track 2 while track 5 plays. The menu is
     * invalidated only when visibility changes.
     */
    final void updateGotoTrackItem() {
        if (gotoTrackItem != null) {
            boolean isVisible = gotoTrackItem.isVisible();
            boolean isVisible2 = audioService != null && trackIndex != -1 && isPlayingFromPlaylist() && playlist != null && playlist.getCurrentIndex() != trackIndex;
            Playlist playlist_ = playlist;
            AudioService audioService_ = audioService;
            if (isVisible != isVisible2) {
                gotoTrackItem.setVisible(isVisible2);
                invalidateOptionsMenu();
            }
        }
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist == null || audioService == null) {
                gotoTrackItem.setVisible(false);
            }
            else {
                boolean result = playlist.contains(audioService.getPlayingItem());
                int currentTrackIndex = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(result && currentTrackIndex != -1 && currentTrackIndex != trackIndex);
            }
        }
        if (cacheEnabled && audioCache != null && playlist != null) {
            String uri = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canCache = item != null && item.isCacheable() && !audioCache.isReady(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(canCache && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canCache && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isCacheable() && audioCache.isReady(uri));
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
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            
            if (audioCache != null && playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isCacheable() && !audioCache.isReady(getCurrentUrl())) {
                    if (cacheEnabled && canDownload(getCurrentUrl())) {
                        addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentUrl())) {
                        addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                    }
                    String uri = getCurrentUrl();
                    CacheStatus status;
                    // Stream is offered unless the URL is already streaming, downloading,
                    // downloaded, playing or paused.
                    boolean canStream = audioCache != null && (status = audioCache.getState(uri)) != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
                    if (canStream) {
                        addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                    }
                    if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
                else {
                    if (audioService != null) {
                        if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                        }
                        if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                        }
                        if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                        }
                    }
                    else {
                        if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                        }
                    }
                }
                // The field is used without a lookup. It is null after onStop until a getter or
                // updateProgress finds the view again.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
                }
                if (audioCache.isReady(getCurrentUrl())) {
                    addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);  
                }
                
            }
            }
        }
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case MENU_DOWNLOAD_AND_PLAY:
            if (audioCache != null) {
                audioCache.download(getCurrentUrl(), false, true);
            }
            else {
                Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                startService(downloadIntent);
            }
            break;
        case MENU_DOWNLOAD:
            if (audioCache != null) {
                audioCache.download(getCurrentUrl(), false, false);
            }
            else {
                Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            break;
        case MENU_CANCEL_DOWNLOAD:
            if (audioCache != null) {
                audioCache.cancelDownload(getCurrentUrl());
            }
            break;
        case MENU_STREAM:
            playInMode(PlayMode.STREAM);
            break;
        case MENU_PLAY:
            playInMode(playMode);
            break;
        case MENU_PAUSE:
            // pausePlayback repeats this check.
            if (isPlayingCurrentTrack()) {
                pausePlayback();
            }
            break;
        case MENU_STOP:
            if (isPlayingFromPlaylist()) {
                Intent broadcastIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(broadcastIntent);
            }
            break;
        case MENU_REWIND:
            // Like the options rewind, this clears the position stored for the playlist's current
            // item and resets the bar only if that item is the one shown.
            if (isPlayingFromPlaylist()) {
                audioService.seekTo(0);
                if (audioCache != null && playlist != null) {
                    AudioItem item2 = playlist.getCurrentItem();
                    if (item2 != null) {
                        audioCache.putInt(item2.getUrl(), 0);
                    }
                }
                if (getSeekBar() != null && isPlayingCurrentTrack()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            break;
        case MENU_DELETE:
            if (audioCache != null) {
                audioCache.deleteItem(getCurrentUrl());
            }
            else {
                Intent delete = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                delete.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                startService(delete);
            }
            break;
        default: 
            result = super.onContextItemSelected(item);
        }
        return result;
    }
    /**
     * The bound playback service, or null before the bind connects and after onStop.
     */
    AudioService audioService;
    /**
     * startAudioService reads this to choose between binding and refreshing. onStop reads it to
     * decide whether to unbind.
     */
    boolean audioServiceBound;
}
