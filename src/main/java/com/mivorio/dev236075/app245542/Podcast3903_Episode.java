/*
 * Shows one episode of the current playlist and drives its playback and download. onStart binds
 * the audio and cache services and registers three receivers. onStop asks the cache to save itself
 * and then undoes the binding and registration. The receivers and service connections call back
 * into the package-private fields and methods here. showTrack fills the screen for a track index
 * and syncs status, seek bar and menu items from whichever services are bound. startPlayback
 * chooses between playing a local, live or cached file, streaming, or starting a download.
 * Per-track positions and states live in the cache service, keyed by item URL.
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

public class Podcast3903_Episode extends SherlockActivity
{
    /**
     * Resource identifier looked up in onCreate; a negative value makes the action bar use the app
     * name instead.
     */
    int appResId = -1;

    /**
     * Shared with the receivers; filled from the playlist manager in onStart or onNewIntent while
     * null.
     */
    Playlist playlist;
    /**
     * -1 means no track is shown yet; otherwise it is the playlist index that getCurrentUri, the
     * menus and playback use.
     */
    int currentTrackIndex = -1;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
     */
    private boolean shareEnabled = false;
    /**
     * Replaced in onStart by the preference value; the context-menu play item passes it to
     * startPlayback.
     */
    PlayMode playbackMode = PlayMode.STREAM;

    private TextView statusText;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Looked up lazily by the receivers and kept for reuse.
     */
    ProgressBar downloadProgress;
    private ImageView frostingView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Created with the activity, so posted runnables run on the thread that created it.
     */
    final Handler handler = new Handler();

    private PlayClickListener15 playClickListener = new PlayClickListener15(this, (byte) 0);
    private PauseClickListener5 pauseClickListener = new PauseClickListener5(this, (byte) 0);

    AudioService audioService;
    /**
     * Set by the service connection; true means audioService may be used, and onStop clears both
     * flags and the reference.
     */
    boolean audioServiceBound;
    /**
     * True from bindService until the connection reports, so onStart and startAudioService do not
     * bind twice.
     */
    private boolean audioServiceBinding;
    private ServiceConnection audioConnection = new EpisodeServiceLinker(this);

    AudioCacheService audioCacheService;
    /**
     * Same bound flag as for the audio service, but for the cache service, cleared in onStop.
     */
    boolean cacheServiceBound;
    /**
     * Prevents a second bind of the cache service while a bind is in flight.
     */
    private boolean cacheServiceBinding;
    private ServiceConnection cacheConnection = new AudioCacheConnection3(this);

    boolean blinkOn;

    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * The three receivers are non-null only between onStart and onStop, and the null checks there
     * keep each one registered at most once.
     */
    private Podcast3903_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast3903_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast3903_Episode$AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Drives periodic progress updates through TickerCallback2; started and stopped by the start
     * and stop helpers below.
     */
    private ProgressTicker progressTicker = new ProgressTicker(new TickerCallback2(this));

    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Static and set to true at class load, so the download branches of both menus are always
     * offered.
     */
    private static boolean downloadsEnabled;

    static {
        downloadsEnabled = true;
    }

    public Podcast3903_Episode()
    {
        super();
    }

    /**
     * Lazily finds the seek bar. Callers check the return value and then use the field directly.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Example: with the cache bound and reporting STREAMING, the result is STREAMING. With NONE,
     * or with the cache unbound, the result is defaultStatus.
     */
    final CacheStatus getStatusOrDefault(String uri, CacheStatus defaultStatus) {
        CacheStatus status = audioCacheService != null
                ? audioCacheService.getState(uri)
                : CacheStatus.NONE;
        if (status == CacheStatus.NONE) {
            status = defaultStatus;
        }
        return status;
    }

    /**
     * Fills the screen for one playlist index and then brings status, seek bar, buttons and menus
     * in line with the bound services. Nothing happens without a playlist or when the playlist has
     * no item at that index.
     */
    final void showTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                String title = null;
                String description = null;
                String byline = item.getArtist();
                String dateText = null;

                // The index is stored only after an item was found, so an invalid index leaves the
                // previous track selected.
                currentTrackIndex = index;
                title = item.getTitle();
                description = item.getDescription();
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    // A parsed date becomes a short relative span such as an abbreviated time ago;
                    // an unparsable date is shown as its raw text, and an empty one hides the date
                    // view.
                    Date date = DateParser.parse(item.getPubDate());
                    Date today = new Date();
                    if (date != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(),
                                today.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateText = item.getPubDate();
                    }
                } else {
                    dateText = "";
                }

                TextView titleTextView = (TextView) findViewById(R.id.title_text);
                if (titleTextView != null) {
                    titleTextView.setText(title);
                }
                TextView trackTextView = (TextView) findViewById(R.id.track_text);
                if (currentTrackIndex != -1 && playlist != null) {
                    // The shown number is one-based; index 2 in a five-item playlist reads as 3 of
                    // 5.
                    String trackText = getString(R.string.x_of_y, currentTrackIndex + 1,
                            playlist.size());
                    if (trackTextView != null) {
                        trackTextView.setText(trackText);
                        trackTextView.setVisibility(View.VISIBLE);
                    }
                } else if (trackTextView != null) {
                    trackTextView.setVisibility(View.GONE);
                }
                TextView dateTextView = (TextView) findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0) {
                    if (dateTextView != null) {
                        dateTextView.setText(dateText);
                        dateTextView.setVisibility(View.VISIBLE);
                    }
                } else if (dateTextView != null) {
                    dateTextView.setVisibility(View.GONE);
                }
                TextView descriptionTextView = (TextView) findViewById(R.id.description_text);
                if (descriptionTextView != null) {
                    if (description != null) {
                        descriptionTextView.setText(description);
                    } else {
                        // A null description shows the placeholder string; an empty one is shown
                        // as it is.
                        descriptionTextView.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeadingTextView = (TextView) findViewById(R.id.artist_heading);
                View artistLineView = findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) findViewById(R.id.artist_text);
                // The heading, divider line and artist text are shown or hidden together,
                // depending on whether the item has an artist.
                if (byline != null && byline.length() > 0) {
                    if (artistHeadingTextView != null) {
                        artistHeadingTextView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(byline);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingTextView != null) {
                        artistHeadingTextView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                // Shows the cached state first; the player-state block below may then overwrite it
                // for the playing track.
                refreshCacheStatus(item.getUrl());

                if (item.getDuration() > 0) {
                    setTotalTimeText(TimeFormatter.formatDuration(item.getDuration()));
                    if (getSeekBar() != null) {
                        // The max is the item duration times 1000, so a duration of 90 gives a max
                        // of 90000.
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                // Runs after the max is set, because SeekBar clamps progress to the current max
                // and an older, smaller max would cut the restored position.
                restoreCachedProgress(item.getUrl());

                updateGotoMenuItem();
                updateMenuVisibility();

                // Repeats the state handling of the audio-service receiver, so a freshly shown
                // track looks the same as one updated by a broadcast.
                if (audioService != null) {
                    setPlayingButtons(audioService.isPlaying());
                    PlayerState state = audioService.getPlayerState();
                    if (state == PlayerState.Playing) {
                        updateProgress();
                        startProgressTicker();
                        showStatus(getStatusOrDefault(getCurrentUri(), CacheStatus.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        stopProgressTicker();
                        showStatus(CacheStatus.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetProgress();
                        startProgressTicker();
                        showStatus(getStatusOrDefault(getCurrentUri(), CacheStatus.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        startProgressTicker();
                        if (playlist != null) {
                            AudioItem playItem = playlist.getItem(currentTrackIndex);
                            if (playItem != null && playItem.isDownloadable()) {
                                // Buffering is shown when the cache is unbound or the file is not
                                // yet ready.
                                if (audioCacheService == null || !audioCacheService.isReady(playItem.getUrl())) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }

                String activityTitle = "Podcast (" + UiHelper.getStringById(this, appResId) + ")";
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item ids handled here are the ones onCreateContextMenu adds; any other id goes to
        // the superclass.
        boolean retVal = true;
        switch (item.getItemId()) {
            case 13: {
                if (audioCacheService != null) {
                    // Cancelling needs the bound cache; without it this item does nothing.
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;
            }
            case 15: {
                // Uses the preferred mode, whereas the stream item below always forces streaming.
                startPlayback(playbackMode);
                break;
            }
            case 14: {
                startPlayback(PlayMode.STREAM);
                break;
            }
            case 11: {
                if (audioCacheService != null) {
                    // With the cache bound, the call's last argument matches the AUTOPLAY extra
                    // sent when it is not bound. Here it is true, so playback follows the
                    // download.
                    audioCacheService.download(getCurrentUri(), false, true);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }
                break;
            }
            case 12: {
                if (audioCacheService != null) {
                    // Download only: autoplay is false in both the direct call and the intent.
                    audioCacheService.download(getCurrentUri(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            }
            case 16: {
                // Pausing requires that the shown track is the one the audio service is on.
                if (isCurrentPlaying()) {
                    pausePlayback();
                }
                break;
            }
            case 17: {
                // Stop is sent when the playing URI belongs to this playlist, even if a different
                // track is on screen.
                if (isCurrentTrackPlaying()) {
                    Intent stopIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                break;
            }
            case 18: {
                if (isCurrentTrackPlaying()) {
                    // The service seeks to 0 and 0 is stored for the playlist's current item. The
                    // on-screen bar is reset only when the shown track is the playing one.
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.putInt(currentItem.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            }
            case 19: {
                if (audioCacheService != null) {
                    // Without a bound cache the delete request goes to the cache service as a
                    // started-service intent with the URI.
                    audioCacheService.deleteItem(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                break;
            }
            default: {
                retVal = super.onContextItemSelected(item);
            }
        }
        return retVal;
    }

    /**
     * Starting before binding means the service is started as well as bound, so it keeps running
     * after onStop unbinds. When already bound, only the progress display is refreshed.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateProgress();
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityBackPressed(this);
        // The ad manager is told first, and the activity then finishes instead of using the
        // default back handling.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.podcast_episode_podcast3903);

        // The status text colour is parsed at runtime; if the parser rejects it, the exception is
        // caught and the layout's colour stays.
        TextView tv = (TextView) findViewById(R.id.status_text);
        if (tv != null) {
            try {
                String color = "#bebebe";
                int styleColor = ColorParser.parse(color);
                tv.setTextColor(styleColor);
            } catch (IllegalArgumentException ex) {
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering the play and pause buttons and the button row means a long press opens
            // the playback context menu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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

        if (this.appResId == -1) {
            // Looked up once; later creations keep the found value.
            this.appResId = UiHelper.getIdentifier(this, "com.mivorio.dev236075.app245542.Podcast3903");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.configureActionBar(actionBar, true, themeHelper.getStyleId(this, "button_grid"));
            if (this.appResId >= 0) {
                UiHelper.setActionBarTitle(actionBar, UiHelper.getStringById(this, this.appResId));
            } else {
                UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
            }
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        if (savedInstanceState != null) {
            // The track index saved by onSaveInstanceState under Track is restored here.
            currentTrackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            }
        }

        if (playlist != null && currentTrackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int selectedItem = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast3903_PlaylistManager.getCurrentPlaylist();
                showTrack(selectedItem);
            }
        }

        AdManager.showAd(this);

        // Hardware volume keys then adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            // Without a bound cache or a playlist, the menu shows only its header.
            if (audioCacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(currentTrackIndex);
                // The first branch applies to downloadable items that are not yet cached and
                // offers download, cancel, stream, pause and stop as their states allow.
                if (item != null && item.isDownloadable() && !audioCacheService.isReady(getCurrentUri())) {
                    if (downloadsEnabled) {
                        // Download entries appear only when the cache state is not QUEUED,
                        // DOWNLOADING, DOWNLOADED or PLAYING.
                        if (isDownloadable(getCurrentUri())) {
                            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                            addMenuItem(menu, 12, R.string.audio_context_menu_download);
                        }
                    }
                    if (isDownloading(getCurrentUri())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    boolean isStreamButtonVisible = false;
                    String uri = getCurrentUri();
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getState(uri);
                        // Streaming is offered only when the item is not already streaming,
                        // downloading, downloaded, playing or paused; for example NONE shows it.
                        if (status != CacheStatus.STREAMING &&
                                status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED &&
                                status != CacheStatus.PLAYING && status != CacheStatus.PAUSED) {
                            isStreamButtonVisible = true;
                        }
                    }
                    if (isStreamButtonVisible) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if (isCurrentPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu,16, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (audioService != null) {
                    if (!isCurrentPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (!isCurrentPlaying() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                // Rewind appears only when the bar is past 0.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                // Delete is offered only for a file the cache reports ready.
                if (audioCacheService.isReady(getCurrentUri())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Skips an id that is already in the menu, so an item added by more than one path appears
     * once.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int resId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, resId);
        }
    }

    /**
     * Does nothing unless the shown index is valid in the playlist. The playlist is handed to the
     * bound audio service before the play intent is sent, so the track index in the intent refers
     * to this playlist.
     */
    final void startPlayback(PlayMode mode) {
        if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setPlayWhenReady(true);
            }

            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null) {
                // Local and live items play right away from the seek bar position, which is also
                // stored in the cache when the cache is bound.
                if (item.isLocal() || item.isLive()) {
                    Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    int position = getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
                    if (audioCacheService != null) {
                        audioCacheService.putInt(item.getUrl(), position);
                    }
                    showStatus(CacheStatus.PLAYING);
                    startAudioService(playIntent);
                } else if (!item.isProtected() && item.isDownloadable()) {
                    if (audioCacheService != null) {
                        if (audioCacheService.isReady(item.getUrl())) {
                            Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
                            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            int position = getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
                            audioCacheService.putInt(item.getUrl(), position);
                            // If the service is already on this track, its current mode picks
                            // STREAMING or PLAYING; otherwise PLAYING is shown.
                            if (audioService != null
                                    && isCurrentTrack(audioService.getPlayingItem().getUrl())) {
                                if (audioService.isStreaming()) {
                                    showStatus(CacheStatus.STREAMING);
                                } else {
                                    showStatus(CacheStatus.PLAYING);
                                }
                            } else {
                                showStatus(CacheStatus.PLAYING);
                            }
                            startAudioService(playIntent);
                        } else if (mode == PlayMode.STREAM) {
                            Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
                            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            int position = getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
                            audioCacheService.putInt(item.getUrl(), position);
                            // The status reads PLAYING only when the service is on this track and
                            // playing locally; in every other case it reads STREAMING.
                            if (audioService != null
                                    && isCurrentTrack(audioService.getPlayingItem().getUrl())) {
                                if (audioService.isLocalPlayback()) {
                                    showStatus(CacheStatus.PLAYING);
                                } else {
                                    showStatus(CacheStatus.STREAMING);
                                }
                            } else {
                                showStatus(CacheStatus.STREAMING);
                            }
                            startAudioService(playIntent);
                        } else if (isDownloadable(item.getUrl())) {
                            String uri = item.getUrl();
                            if (uri != null && uri.length() > 0) {
                                // Check that the storage directory is mounted before attempting the download
                                if (StorageChecker.isStorageAvailable()) {
                                    // The position is stored before downloading, so playback after
                                    // the download can resume from it.
                                    audioCacheService.putInt(item.getUrl(), getSeekPosition());
                                    // A false result means the cache refused to start the
                                    // download, and the user gets a toast.
                                    if (!audioCacheService.download(uri, false, true)) {
                                        Toast.makeText(this,
                                                R.string.error_unable_to_start_download,
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // Without a bound cache no playback path is possible for this item, so
                        // only an error toast is shown.
                        Toast.makeText(this,
                                R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Finds any missing views, then shows exactly one of play and pause. The row's click listener
     * switches to match, so a tap on the row toggles playback.
     */
    void setPlayingButtons(boolean isPlaying) {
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
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only with the cache bound and a state outside QUEUED, DOWNLOADING, DOWNLOADED and
     * PLAYING. For example, NONE gives true, and an unbound cache gives false.
     */
    private boolean isDownloadable(String uri) {
        boolean isDownloadable = false;
        if (audioCacheService != null) {
            CacheStatus status = audioCacheService.getState(uri);
            if (status != CacheStatus.QUEUED &&
                    status != CacheStatus.DOWNLOADING &&
                    status != CacheStatus.DOWNLOADED &&
                    status != CacheStatus.PLAYING) {
                isDownloadable = true;
            }
        }
        return isDownloadable;
    }

    /**
     * True when the service's playing URI is anywhere in this playlist, whichever track is shown.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null && playlist.containsUri(audioService.getPlayingUri());
    }

    /**
     * Counts QUEUED as downloading too, so a queued download can be cancelled from the context
     * menu.
     */
    private boolean isDownloading(String uri) {
        boolean isDownloading = false;
        if (audioCacheService != null) {
            CacheStatus status = audioCacheService.getState(uri);
            isDownloading = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        }
        return isDownloading;
    }

    /**
     * Stricter than isCurrentTrackPlaying: the service's track index must also equal the shown
     * index.
     */
    private boolean isCurrentPlaying() {
        return audioService != null && playlist != null &&
                playlist.containsUri(audioService.getPlayingUri()) &&
                audioService.getCurrentTrackIndex() == currentTrackIndex;
    }

    final boolean isCurrentTrack(String uri) {
        // Null and empty URIs never match, even though getCurrentUri returns an empty string when
        // no item is shown.
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    @Override
    protected void onDestroy()
    {
        // The ticker is stopped before the superclass teardown, and the frosting image is then
        // released.
        AdManager.onActivityDestroyed(this);
        stopProgressTicker();
        super.onDestroy();

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // Update the current intent
            this.setIntent(intent);

            Playlist playlist = Podcast3903_PlaylistManager.getCurrentPlaylist();
            // A null current playlist keeps the one already held.
            if (playlist != null) {
                this.playlist = playlist;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            // A missing index leaves the shown track as it is.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    final void pausePlayback() {
        // Same test as isCurrentPlaying: the pause is sent only when the service is on the shown
        // track.
        if (audioService != null && playlist != null &&
                playlist.containsUri(audioService.getPlayingUri()) &&
                audioService.getCurrentTrackIndex() == currentTrackIndex) {
            if (audioCacheService != null) {
                // PAUSED is recorded in the cache before the pause intent goes out, so status
                // lookups already see the paused state.
                audioCacheService.setState(getCurrentUri(), CacheStatus.PAUSED);
            }

            Intent pauseIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu mi) {
        MenuInflater mih = getSupportMenuInflater();
        mih.inflate(R.menu.podcast_episode_options_menu, mi);
        // The item references are kept for updateMenuVisibility, updateGotoMenuItem and
        // onPrepareOptionsMenu.
        gotoCurrentTrackItem = mi.findItem(R.id.goto_current_track);
        downloadItem = mi.findItem(R.id.download);
        cancelDownloadItem = mi.findItem(R.id.cancel_download);
        deleteItem = mi.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem item = mi.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    String extraText = "";

                    String title = getTitle().toString();
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(currentTrackIndex);
                        if (currentItem != null) {
                            String itemTitle = currentItem.getTitle();
                            String author = currentItem.getAuthor();
                            String genre = currentItem.getGenre();
                            String pubDate = currentItem.getPubDate();
                            boolean hasAuthor = author != null && author.length() > 0;
                            boolean hasGenre = genre != null && genre.length() > 0;
                            boolean hasPubDate = pubDate != null && pubDate.length() > 0;
                            // Builds a title such as Title (Author, Genre, date). Any missing part
                            // is left out, and an unparsable date is dropped, so author plus a bad
                            // date gives Title (Author).
                            if (hasAuthor || hasGenre || hasPubDate) {
                                itemTitle = itemTitle + " (";
                                if (hasAuthor) {
                                    itemTitle = itemTitle + author;
                                    if (hasGenre) {
                                        itemTitle = itemTitle + ", " + genre;
                                    }
                                    if (hasPubDate) {
                                        Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasGenre) {
                                    itemTitle = itemTitle + genre;
                                    if (hasPubDate) {
                                        Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasPubDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        itemTitle = itemTitle + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                itemTitle = itemTitle + ")";
                            }
                            // The share text is the decorated title, a space and the item URL;
                            // without a playlist it is the activity title.
                            extraText = itemTitle + " " + currentItem.getUrl();
                        }
                    } else {
                        extraText = title;
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, extraText));
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            mi.removeItem(R.id.share);
        }

        UiHelper.configureMenu(mih, mi, true);
        return super.onCreateOptionsMenu(mi);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = true;
        switch (item.getItemId())
        {
            case R.id.preferences: {
                Intent intent = new Intent(Podcast3903_Episode.this, PodcastPreferences.class);
                startActivity(intent);
                break;
            }
            case R.id.stop: {
                if (isCurrentTrackPlaying()) {
                    Intent stopIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                break;
            }
            case R.id.download: {
                if (audioCacheService != null) {
                    // The options-menu download never autoplays, unlike the context menu's
                    // download-and-play entry.
                    audioCacheService.download(getCurrentUri(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            }
            case R.id.cancel_download: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    // Jumps to the playlist's current index; -1 means no current track and shows a
                    // toast instead.
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.rewind: {
                if (isCurrentTrackPlaying()) {
                    // Same rewind steps as the context menu item.
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.putInt(currentItem.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            }
            case R.id.delete: {
                if (audioCacheService != null) {
                    audioCacheService.deleteItem(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                break;
            }
            default: {
                // Items this switch does not handle go to the shared menu helper first and then to
                // the superclass.
                if (!UiHelper.handleMenuItem(this, item)) {
                    retVal = super.onOptionsItemSelected(item);
                }
                break;
            }
        }
        return retVal;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Dialog id 0 is the about dialog; other ids go to the superclass.
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            default: {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    @Override
    protected void onPause()
    {
        AdManager.onActivityPaused(this);

        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (gotoCurrentTrackItem != null) {
            // Goto is visible when the playing URI is in this playlist and the playlist's current
            // index is set and differs from the shown one.
            if (playlist != null && audioService != null) {
                boolean currentTrack = playlist.containsUri(audioService.getPlayingUri());
                int trackIndex = playlist.getCurrentIndex();
                gotoCurrentTrackItem.setVisible(currentTrack && trackIndex != -1 && trackIndex != currentTrackIndex);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }

        // With downloads disabled, all three download items are hidden.
        if (!downloadsEnabled) {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        } else if (audioCacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(currentTrackIndex);
            boolean downloadable = false;
            // Download and cancel require a downloadable item that is not cached yet; delete
            // requires a downloadable item that is cached.
            if (item != null && item.isDownloadable() && !audioCacheService.isReady(uri)) {
                downloadable = true;
            }
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && isDownloadable(uri));
            }
            if (cancelDownloadItem != null) {
                // Unlike updateMenuVisibility, this test also shows cancel for a QUEUED state.
                cancelDownloadItem.setVisible(downloadable && isDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isReady(uri));
            }
        } else {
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
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under Track, which onCreate reads back.
        outState.putInt("Track", currentTrackIndex);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        AdManager.onActivityStarted(this);

        // An existing playlist is kept; otherwise the playlist manager's current one is used.
        if (playlist == null) {
            playlist = Podcast3903_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast3903_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            // A restored index wins over the launch intent's index, and -1 in the intent shows
            // nothing.
            if (currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int selectedItem = intent.getIntExtra("TRACK_INDEX", -1);
                    if (selectedItem != -1) {
                        showTrack(selectedItem);
                    }
                }
            }
        }

        playbackMode = PodcastPreferences.getDefaultPlayMode(this);

        // Both flags must be false before binding, which prevents a second bind while a connection
        // is pending.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent audioServiceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            audioServiceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            // This bind only creates and binds the service; startService is called later, through
            // startAudioService.
            bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent cacheServiceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            bindService(cacheServiceIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is built and registered only while its field is null, and onStop clears
        // the field after unregistering.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3903_Episode$AudioServiceReceiver(this);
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
            fileDownloaderReceiver = new Podcast3903_Episode$FileDownloaderReceiver(this);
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
            audioCacheReceiver = new Podcast3903_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        // Syncs the bar with whatever service state exists now. The bind above completes later
        // through the connection.
        updateProgress();
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        // The file name is the one the cache receiver's LOADED check looks for. With the cache
        // unbound, the save request is sent as a started-service intent instead.
        if (audioCacheService != null) {
            audioCacheService.saveCache("Podcast3903_cache.dat");
        } else {
            Intent saveIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null,
                    getApplicationContext(), AudioCacheService.class);
            saveIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3903_cache.dat");
            startService(saveIntent);
        }

        if (audioServiceBound) {
            // Unbinding clears the reference and both flags, so the next onStart binds again.
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCacheService = null;
        }

        // Each receiver is unregistered and set to null, so onStart registers a fresh one.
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

        // The cached view references are dropped, so the next lookups fetch them from the layout
        // again.
        statusText = null;
        seekBar = null;

        AdManager.onActivityStopped(this);
    }

    private int getSeekPosition() {
        // Returns 0 when the layout has no seek bar.
        int seekPosition = 0;
        if (getSeekBar() != null) {
            seekPosition = seekBar.getProgress();
        }
        return seekPosition;
    }

    final void setStatusText(String text) {
        // The view is looked up lazily, and when it is missing the text is dropped.
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    final void refreshCacheStatus(String uri) {
        // With the cache unbound the status is left as it is.
        if (audioCacheService != null) {
            showStatus(audioCacheService.getState(uri));
        }
    }

    final void showStatus(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            // STOPPED and READY clear the line; every other state shows its display text.
            if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
                statusText.setText(status.getDisplayText(this));
            } else {
                statusText.setText("");
            }
        }
    }

    final String getCurrentUri() {
        // An empty string stands for no current item, and callers that compare URIs check for it.
        String uri = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null) {
                uri = item.getUrl();
            }
        }
        return uri;
    }

    /**
     * Only a stored position above 0 is applied. A 0 resets the seek bar and time text.
     */
    final void restoreCachedProgress(String uri) {
        // Nothing happens while the cache service is unbound, and a stored value of 0 or below
        // takes the reset path.
        if (audioCacheService != null) {
            int progress = audioCacheService.getInt(uri);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.formatPosition(progress));
                }
            } else {
                resetProgress();
            }
        }
    }

    final void updateGotoMenuItem() {
        if (gotoCurrentTrackItem != null) {
            boolean isVisible = gotoCurrentTrackItem.isVisible();
            // Goto shows when the playing URI is in this playlist, a track is shown, and the
            // playlist's current index is not the shown one.
            boolean showGotoSong = audioService != null && currentTrackIndex != -1 &&
                    isCurrentTrackPlaying() &&
                    !(playlist != null && playlist.getCurrentIndex() == currentTrackIndex);
            // The menu is invalidated only when visibility actually changes, which avoids needless
            // rebuilds on every broadcast.
            if (isVisible != showGotoSong) {
                gotoCurrentTrackItem.setVisible(showGotoSong);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTimeText(String totalText) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalText);
        }
    }

    final void updateMenuVisibility() {
        // Applies the same visibility rules as onPrepareOptionsMenu, but collects changes and
        // invalidates once at the end.
        boolean invalidate = false;
        if (audioCacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(currentTrackIndex);
            boolean downloadable = false;
            if (item != null && item.isDownloadable() && !audioCacheService.isReady(uri)) {
                downloadable = true;
            }
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean useVisible = downloadable && isDownloadable(uri);
                if (visible != useVisible) {
                    invalidate = true;
                    downloadItem.setVisible(useVisible);
                }
            }

            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // Cancel shows here only for DOWNLOADING, so a QUEUED item keeps its previous
                // visibility until the menu is prepared again.
                boolean useVisible = downloadable &&
                        audioCacheService != null &&
                        audioCacheService.getState(uri) == CacheStatus.DOWNLOADING;
                if (visible != useVisible) {
                    invalidate = true;
                    cancelDownloadItem.setVisible(useVisible);
                }
            }

            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean useVisible = item != null && item.isDownloadable() && audioCacheService.isReady(uri);
                if (visible != useVisible) {
                    invalidate = true;
                    deleteItem.setVisible(useVisible);
                }
            }
        } else {
            // Without a bound cache or a playlist, every download item is hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                invalidate = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                invalidate = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                invalidate = true;
                deleteItem.setVisible(false);
            }
        }

        if (invalidate) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTimeText(String currentText) {
        // The view is looked up lazily; startProgressTicker needs this field to be set.
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentText);
        }
    }

    final void resetProgress() {
        // Finds the bar if needed, sets it to 0 and resets the time text to 0:00.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    final void updateProgress() {
        // The bar is always looked up again, replacing any cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isCurrentItem = playlist != null &&
                    playlist.containsUri(audioService.getPlayingUri()) &&
                    audioService.getCurrentTrackIndex() == currentTrackIndex;

            // Live values come from the service only when it has media loaded for the shown track.
            // Otherwise the cached position for the shown item is used.
            if (audioService.isMediaLoaded() && isCurrentItem) {
                seekBar.setMax(audioService.getDuration());
                int progress = audioService.getCurrentPosition();
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.formatPosition(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int totalTime = audioService.getDuration();
                if (totalTime > 0) {
                    setTotalTimeText(TimeFormatter.formatPosition(totalTime));
                } else {
                    setTotalTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    // While the service is playing, progressRunnable is posted on the bar 1000 ms
                    // later to refresh again.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                AudioItem item = playlist != null
                        ? playlist.getItem(currentTrackIndex)
                        : null;
                // With no cache or item, only the bar is reset and the time text keeps its old
                // value.
                if (audioCacheService == null || item == null) {
                    seekBar.setProgress(0);
                } else {
                    int progress = audioCacheService.getInt(item.getUrl());
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTimeText(TimeFormatter.formatPosition(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
            }
            // A new tracking listener is attached on each call, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new SeekBarTrackingListener(this));

            // The pause button shows only when the service is playing the shown track.
            boolean isPlaying = audioService.isPlaying() && isCurrentItem;
            setPlayingButtons(isPlaying);
        }
    }

    /**
     * Runnable that updateProgress posts on the seek bar while playback runs.
     */
    Runnable progressRunnable = new ProgressRunnable5(this);

    final void stopProgressTicker() {
        if (progressTicker != null) {
            progressTicker.stop();
        }
    }

    final void startProgressTicker() {
        // The ticker starts only after setCurrentTimeText has filled the time view field, and the
        // time view is then made visible.
        if (progressTicker != null && currentTimeText != null) {
            progressTicker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }
}
