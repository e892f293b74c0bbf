/*
 * Episode detail screen for a podcast playlist: it shows one track's metadata, playback buttons,
 * seek bar and cache status, and it starts playback and downloads. onStart takes the current
 * playlist from Podcast3912_PlaylistManager, loads the saved or requested track, binds
 * AudioService and AudioCacheService and registers the three broadcast receivers; onStop saves the
 * cache file, unbinds the services and unregisters the receivers. The receivers write back into
 * package-visible fields such as seekBar and downloadProgress and read audioService and
 * cacheService, so most helpers null-check the services before use. Seek positions and per-file
 * cache states live in the cache service, keyed by the track URI.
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

public class Podcast3912_Episode extends SherlockActivity {

    /**
     * Static switch read by onCreateContextMenu and onPrepareOptionsMenu; when false, no download
     * entries are offered.
     */
    private static boolean downloadsEnabled = true;
    private static ThemeHelper helper = new ThemeHelper();

    /**
     * Index of the parent activity used for the action bar title; -1 until onCreate resolves it,
     * and a negative result falls back to the app name.
     */
    int actionBarTitleId = -1;
    /**
     * Track shown on this screen, -1 when none is loaded. loadTrack sets it only when the playlist
     * returns an item for the requested index, and onSaveInstanceState stores it under "Track".
     */
    int trackIndex = -1;
    /**
     * Taken from Podcast3912_PlaylistManager in onStart and onNewIntent; while null, track
     * loading, menus and playback actions do nothing.
     */
    Playlist playlist;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of building share text.
     */
    private boolean shareMenuEnabled = false;
    private ImageView frostingView;

    /**
     * Mode used by the plain play context entry; onStart replaces it with the default from
     * PodcastPreferences.
     */
    PlayMode playerMode = PlayMode.STREAM;

    /**
     * Package-visible so the receivers can set its progress; onStop clears it and getSeekBar or
     * updatePlayerUi look it up again.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Bound player service, null whenever not bound; onStop clears it, so every use is guarded.
     */
    AudioService audioService;
    /**
     * Bound and pending flags together keep onStart and startPlayerService from binding twice:
     * pending is set before bindService, and onStop resets both.
     */
    boolean playerBound;
    private boolean playerBindPending;
    private Podcast3912_Episode$AudioServiceReceiver audioReceiver;
    private Podcast3912_Episode$FileDownloaderReceiver downloadReceiver;
    private Podcast3912_Episode$AudioCacheServiceReceiver cacheReceiver;
    /**
     * Bound cache service; when null, downloads, deletes and cache saves fall back to explicit
     * AudioCacheService intents.
     */
    AudioCacheService cacheService;
    /**
     * Same bound and pending pair as for the player, used in onStart and onStop for
     * AudioCacheService.
     */
    boolean cacheServiceBound;
    private boolean cacheBindPending;
    boolean cacheServiceConnected;

    /**
     * Looked up lazily by the receivers and cached here.
     */
    ProgressBar downloadProgress;

    /**
     * Handler on the thread that creates the activity; the cache receiver posts its delayed status
     * refresh to it.
     */
    final Handler handler = new Handler();

    /**
     * Finds the seek bar on first use and caches it. Returns null if the layout lacks it, so
     * callers check before using the field.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Play listener for the play button; updatePlaybackButtons also puts it on the buttons
     * container while not playing.
     */
    private OptionClickListener playClickListener = new OptionClickListener(this, (byte) 0);
    private PlayButtonClickListener2 pauseClickListener = new PlayButtonClickListener2(this, (byte) 0);

    /**
     * Connection objects passed to bindService and unbindService for the player and cache
     * services.
     */
    private ServiceConnection playerConnection = new EpisodeServiceConnection16(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection15(this);
    /**
     * Ticker built around a BlinkVisibilityRunnable, driven by startProgressTicker and
     * stopProgressTicker.
     */
    private ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkVisibilityRunnable(this));

    /**
     * Returns the cache's own state for uri unless that is NONE or no cache service is bound, in
     * which case suggestedStatus is returned; e.g. a DOWNLOADED file stays DOWNLOADED even while
     * the player reports Playing.
     */
    final CacheStatus resolveDownloadState(String uri, CacheStatus suggestedStatus) {
        CacheStatus status = cacheService != null ? cacheService.getState(uri) : CacheStatus.NONE;
        return status == CacheStatus.NONE ? suggestedStatus : status;
    }

    /**
     * Shows the track at index track and syncs its status, seek position, menus and playback
     * state. If the playlist is null or getItem returns null, nothing changes, including
     * trackIndex.
     */
    void loadTrack(int track) {
        if (playlist != null) {
            AudioItem trackItem = playlist.getItem(track);
            if (trackItem != null) {
                trackIndex = track;
                String episodeTitle = trackItem.getTitle();
                String episodeDescription = trackItem.getDescription();
                String date = "";
                // A parseable date becomes relative-time text from DateUtils, an unparseable one
                // is shown as the raw string, and an empty one hides the date view.
                if (trackItem.getDate() != null && trackItem.getDate().length() > 0) {
                    Date d = DateParser.parse(trackItem.getDate());
                    Date now = new Date();
                    if (d != null) {
                        date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), 60000, 327680).toString();
                    } else {
                        date = trackItem.getDate();
                    }
                }
                // Each view is looked up and null-checked, so a layout without a given view simply
                // skips that part.
                TextView eptitle = (TextView)findViewById(R.id.title_text);
                if (eptitle != null) {
                    eptitle.setText(episodeTitle);
                }
                TextView trackText = (TextView)findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The position is shown one-based, e.g. trackIndex 0 in a 12-item playlist
                    // gives the x_of_y text with 1 and 12.
                    String trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.getItemCount());
                    if (trackText != null) {
                        trackText.setText(trackString);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else if (trackText != null) {
                    trackText.setVisibility(View.GONE);
                }
                TextView dateText = (TextView)findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else if (dateText != null) {
                    dateText.setVisibility(View.GONE);
                }
                TextView epdesc = (TextView)findViewById(R.id.description_text);
                if (epdesc != null) {
                    // A null description shows the no_description text instead.
                    if(episodeDescription != null) {
                        epdesc.setText(episodeDescription);
                    } else {
                        epdesc.setText(getString(R.string.no_description));
                    }
                }
                String trackArtist = trackItem.getArtist();
                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView trackArtistText = (TextView)findViewById(R.id.artist_text);
                // getArtist() must return non-null here. An empty artist hides the heading, the
                // divider line and the artist text together.
                if(trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (trackArtistText != null) {
                        trackArtistText.setText(trackArtist);
                        trackArtistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (trackArtistText != null) {
                        trackArtistText.setVisibility(View.GONE);
                    }
                }
                // Status and saved position come from the cache service and are skipped while it
                // is not bound.
                updateStatusFor(trackItem.getUri());
                restoreSeekPosition(trackItem.getUri());
                // Duration is in seconds and the seek bar works in milliseconds, e.g. 1800 s gives
                // a maximum of 1800000.
                if (trackItem.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(trackItem.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(trackItem.getDuration() * 1000);
                    }
                }
                // Goto and download menu items compare against trackIndex, so they are refreshed
                // after it changes.
                this.updateGotoItem();
                this.updateMenuItems();
                // Same state mapping as the audio receiver's STATE_CHANGED branch, but read
                // directly from the bound service instead of from a broadcast.
                if (audioService != null) {
                    updatePlaybackButtons(audioService.isPlaying());
                    PlayerState state = audioService.getPlayerState();
                    if (state == PlayerState.Playing) {
                        updatePlayerUi();
                        startProgressTicker();
                        setStatusState(resolveDownloadState(getCurrentFile(), CacheStatus.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        stopProgressTicker();
                        setStatusState(CacheStatus.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetSeekBar();
                        startProgressTicker();
                        setStatusState(resolveDownloadState(getCurrentFile(), CacheStatus.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        startProgressTicker();
                        if (playlist != null) {
                            AudioItem playItem = playlist.getItem(trackIndex);
                            if (playItem != null && playItem.isRemote() && (cacheService == null || !cacheService.isReady(playItem.getUri()))) {
                                showStatus(getString(R.string.buffering));
                            }
                        }
                    }
                }
                String callingActivity = "Podcast (" + UiHelper.getActivityTitle(Podcast3912_Episode.this, actionBarTitleId) + ")";
            }
        }
    }
    /**
     * Starts the service with the given intent, then binds once; when already bound, it only
     * refreshes the player UI. Starting before binding keeps the service running after onStop
     * unbinds.
     */
    void startPlayerService(Intent serviceIntent) {
        startService(serviceIntent);
        if (!playerBound) {
            playerBindPending = true;
            bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
            updatePlayerUi();
        }
    }

    /**
     * Adds an item only if its id is not yet in the menu, so a second request for the same id adds
     * nothing.
     */
    private static void addMenuItem(ContextMenu menu, int menuId, int menuResId) {
        if (menu.findItem(menuId) == null) {
            menu.add(0, menuId, 0, menuResId);
        }
    }

    /**
     * STOPPED and READY clear the status text; every other state shows its label from CacheStatus.
     */
    void setStatusState(CacheStatus state) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (state == CacheStatus.STOPPED || state == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(Podcast3912_Episode.this));
            }
        }
    }

    /**
     * Plays trackIndex when the playlist has that index. Local files and resources play at once;
     * remote items that are not live streams play from the cache when ready, stream when mode is
     * STREAM, or otherwise start a download if their cache state allows. Live streams and missing
     * items do nothing.
     */
    void startPlayback(PlayMode mode) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            // The service gets this playlist before the PLAY intent is sent, so TRACK_INDEX refers
            // to this screen's playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reloadPlaylist();
                audioService.setPlaylistEnabled(true);
            }
            AudioItem trackItem = playlist.getItem(trackIndex);
            if (trackItem != null) {
                // Local and resource items skip the cache check and play from the seek bar's
                // position.
                if (trackItem.isLocalFile() || trackItem.isResource()) {
                    Intent playService = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    playService.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                    playService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    // The seek bar progress goes both into SEEK_TO and into the cache, so playback
                    // and later restores start at the same point, e.g. 42000 ms.
                    int seekPosition = getSeekPosition();
                    playService.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                    if (cacheService != null) {
                        cacheService.putInt(trackItem.getUri(), seekPosition);
                    }
                    setStatusState(CacheStatus.PLAYING);
                    startPlayerService(playService);
                } else if (!trackItem.isLiveStream()) {
                    if (trackItem.isRemote()) {
                        if (cacheService != null) {
                            if (cacheService.isReady(trackItem.getUri())) {
                                Intent playService = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                playService.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                                playService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                playService.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                                cacheService.putInt(trackItem.getUri(), seekPosition);
                                // If the player is already streaming this same file, the status
                                // stays STREAMING even though the cache now reports it ready.
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                                    setStatusState(CacheStatus.STREAMING);
                                } else {
                                    setStatusState(CacheStatus.PLAYING);
                                }
                                startPlayerService(playService);
                            } else if (mode == PlayMode.STREAM) {
                                Intent playService = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                playService.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                                playService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                playService.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                                cacheService.putInt(trackItem.getUri(), seekPosition);
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached()) {
                                    setStatusState(CacheStatus.PLAYING);
                                } else {
                                    setStatusState(CacheStatus.STREAMING);
                                }
                                startPlayerService(playService);
                            } else if (isDownloadable(trackItem.getUri())) {
                                String uri = trackItem.getUri();
                                if (uri != null && uri.length() > 0) {
                                    // Downloads need external storage; without it only a toast is
                                    // shown.
                                    if (StorageChecker.isExternalStorageAvailable()) {
                                        cacheService.putInt(trackItem.getUri(), getSeekPosition());
                                        // Uses the same arguments as the download-and-play context
                                        // entry; a false result is reported with the
                                        // unable-to-start toast.
                                        if (!cacheService.download(uri, false, true)) {
                                            Toast.makeText(Podcast3912_Episode.this, R.string.error_unable_to_start_download,
                                                Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(Podcast3912_Episode.this, R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            // Without a cache service a remote item cannot be played from here;
                            // only a toast is shown.
                            Toast.makeText(Podcast3912_Episode.this, R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows exactly one of the play and pause buttons and gives the buttons container the pause
     * listener while playing and the play listener otherwise.
     */
    void updatePlaybackButtons(boolean isPlaying) {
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
     * True only with a cache service and a state other than QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING; e.g. NONE, CANCELLED or ERROR allow a new download.
     */
    private boolean isDownloadable(String uri) {
        boolean downloadable = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getState(uri);
            if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
                && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
                downloadable = true;
            }
        }
        return downloadable;
    }

    /**
     * Checks only that the player is on this screen's playlist; unlike isPlayingCurrentTrack it
     * does not compare track indexes, so stop and rewind act on whichever track of this playlist
     * the player holds.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * True for QUEUED or DOWNLOADING; decides whether the cancel context entry and options item
     * appear.
     */
    private boolean isQueuedOrDownloading(String uri) {
        boolean queued = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getState(uri);
            queued = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        }
        return queued;
    }

    /**
     * True when the player has this playlist and its track index equals trackIndex.
     */
    private boolean isPlayingCurrentTrack() {
        return audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
    }

    /**
     * Null or empty URIs never match, even though getCurrentFile returns an empty string when
     * nothing is loaded.
     */
    final boolean isCurrentFile(String uri) {
        return !(uri == null || uri.length() == 0) && uri.equals(getCurrentFile());
    }

    /**
     * Pauses only when the player is on this playlist and track: the cache state becomes PAUSED
     * first, then a PAUSE intent goes to AudioService.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean updatePaused = playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getTrackIndex() == trackIndex;
            if (updatePaused) {
                if (cacheService != null) {
                    cacheService.setState(getCurrentFile(), CacheStatus.PAUSED);
                }
                Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
                startService(serviceIntent);
            }
        }
    }

    /**
     * Writes free text to the status view, bypassing the CacheStatus labels; used for progress,
     * buffering, deleted and error messages.
     */
    final void showStatus(String message) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Returns the seek bar progress in milliseconds, or 0 when there is no seek bar.
     */
    private int getSeekPosition() {
        int seekPosition = 0;
        if (getSeekBar() != null) {
            seekPosition = seekBar.getProgress();
        }
        return seekPosition;
    }

    /**
     * Shows the cache state for filePath; does nothing without a cache service.
     */
    final void updateStatusFor(String filePath) {
        if (cacheService != null) {
            setStatusState(cacheService.getState(filePath));
        }
    }

    /**
     * URI of the item at trackIndex, or an empty string when there is no playlist or no item; the
     * receivers compare broadcast URIs with this value.
     */
    final String getCurrentFile() {
        AudioItem item = playlist == null ? null : playlist.getItem(trackIndex);
        return item == null ? "" : item.getUri();
    }

    /**
     * Only positive positions are applied; 0 or an absent value resets the seek bar.
     */
    final void restoreSeekPosition(String filePath) {
        // Without a cache service the seek bar keeps whatever it shows.
        if (cacheService != null) {
            int seekPosition = cacheService.getInt(filePath);
            if (seekPosition > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                }
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * The goto item should be visible when a track is loaded, the player is on this playlist, and
     * the playlist's current index differs from the one shown. The options menu is invalidated
     * only when the visibility actually flips.
     */
    final void updateGotoItem() {
        if (gotoTrackItem != null) {
            boolean visible = gotoTrackItem.isVisible();
            boolean shouldVisible = audioService != null && trackIndex != -1 && isCurrentTrackPlaying()
                && !(playlist != null && playlist.getCurrentIndex() == trackIndex);

            if (visible != shouldVisible) {
                gotoTrackItem.setVisible(shouldVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String timeString) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(timeString);
        }
    }

    /**
     * Recomputes download, cancel and delete visibility from the cache state of the current URI
     * and invalidates the options menu only if an item changed. The item fields are null until
     * onCreateOptionsMenu has run, so each is checked.
     */
    final void updateMenuItems() {
        boolean optionsChanged = false;
        if (cacheService != null && playlist != null) {
            String uri = getCurrentFile();
            AudioItem trackItem = playlist.getItem(trackIndex);
            // Download and cancel apply only to remote items not yet fully cached; delete applies
            // only to remote items that are.
            boolean downloadVisible = trackItem != null && trackItem.isRemote()
                && !cacheService.isReady(uri);
            if (downloadItem != null) {
                boolean downloadMenuVisible = downloadItem.isVisible();
                boolean downloadMenuShouldBeVisible = downloadVisible && isDownloadable(uri);
                if (downloadMenuVisible != downloadMenuShouldBeVisible) {
                    downloadItem.setVisible(downloadMenuShouldBeVisible);
                    optionsChanged = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean cancelDownloadMenuVisible = cancelDownloadItem.isVisible();
                // Here only DOWNLOADING shows cancel; onPrepareOptionsMenu, run when the menu is
                // prepared, also accepts QUEUED.
                boolean cancelDownloadMenuShouldBeVisible = downloadVisible
                    && (cacheService != null && cacheService.getState(uri) == CacheStatus.DOWNLOADING);
                if (cancelDownloadMenuVisible != cancelDownloadMenuShouldBeVisible) {
                    cancelDownloadItem.setVisible(cancelDownloadMenuShouldBeVisible);
                    optionsChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean deleteMenuVisible = deleteItem.isVisible();
                boolean deleteMenuShouldBeVisible = trackItem != null && trackItem.isRemote()
                    && cacheService.isReady(getCurrentFile());
                if (deleteMenuVisible != deleteMenuShouldBeVisible) {
                    deleteItem.setVisible(deleteMenuShouldBeVisible);
                    optionsChanged = true;
                }
            }
        } else {
            // Without a cache service or playlist all three items are hidden, and only items that
            // were visible mark the menu as changed.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                optionsChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                optionsChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                optionsChanged = true;
            }
        }
        if (optionsChanged) {
            this.invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String timeString) {
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(timeString);
        }
    }

    /**
     * The time text is reset to 0:00 even when the seek bar is missing.
     */
    final void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Posted on the seek bar one second later by updatePlayerUi while the player is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable11(this);

    /**
     * Syncs the seek bar with the player. For a prepared player on this playlist and track it
     * shows the live position and duration; otherwise it shows the position saved in the cache for
     * this URI. Nothing changes without a seek bar or a bound audio service.
     */
    final void updatePlayerUi() {
        // Looked up on every call, replacing a field that onStop may have cleared.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                boolean prepared = audioService.isPrepared();
                boolean isPlayingTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                        && audioService.getTrackIndex() == trackIndex;
                if (prepared && isPlayingTrack) {
                    // The player's duration in milliseconds replaces the maximum that loadTrack
                    // set from the item's metadata.
                    seekBar.setMax(audioService.getDuration());

                    // A position of 0 or less shows 0:00.
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition > 0) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration > 0) {
                        setTotalTime(TimeFormatter.formatMillis(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // The updater is scheduled only while playing; a paused or stopped player
                        // gets a single snapshot.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Not the player's track: the cache's saved position for this URI is shown
                    // instead, e.g. a saved 60000 ms becomes the progress.
                    AudioItem currentAudioItem = playlist != null ? playlist.getItem(trackIndex) : null;
                    if (cacheService != null && currentAudioItem != null) {
                        int lastPosition = cacheService.getInt(currentAudioItem.getUri());
                        if (lastPosition > 0) {
                            seekBar.setProgress(lastPosition);
                            setCurrentTime(TimeFormatter.formatMillis(lastPosition));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    } else {
                        // Without a cache service or item only the progress is reset; the time
                        // text keeps its previous value.
                        seekBar.setProgress(0);
                    }
                }
                // A new seek listener is attached on every refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener6(this));
                // Pause is shown only when the player is playing this exact track.
                updatePlaybackButtons(audioService.isPlaying() && isPlayingTrack);
            }
        }
    }

    final void stopProgressTicker() {
        if (progressTicker != null) {
            progressTicker.stop();
        }
    }

    /**
     * Starts only once the current-time view has been found, which happens in setCurrentTime;
     * before that, the call does nothing.
     */
    final void startProgressTicker() {
        if (progressTicker != null) {
            if (currentTimeText != null) {
                progressTicker.start();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Notifies AdManager, then finishes the activity instead of running the default back handling.
     */
    @Override
    public void onBackPressed() {
        AdManager.onActivityBackPressed(Podcast3912_Episode.this);
        finish();
    }

    /**
     * Ids 11 to 19 are the entries added in onCreateContextMenu: 11 download and play, 12
     * download, 13 cancel download, 14 stream, 15 play in the default mode, 16 pause, 17 stop, 18
     * rewind, 19 delete.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case 14:
                handled = true;
                startPlayback(PlayMode.STREAM);
                break;
            case 15:
                handled = true;
                startPlayback(this.playerMode);
                break;
            case 11: {
                handled = true;
                // Without a bound cache service the same request goes to AudioCacheService as a
                // DOWNLOAD intent with AUTOPLAY true.
                if (cacheService != null) {
                    cacheService.download(getCurrentFile(), false, true);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }
                break;
            }
            case 12: {
                handled = true;
                if (cacheService != null) {
                    cacheService.download(getCurrentFile(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            }
            // Cancel has no fallback intent, so without a cache service nothing happens.
            case 13: {
                handled = true;
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                break;
            }
            case 19: {
                handled = true;
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentFile());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
                    startService(deleteIntent);
                }
                break;
            }
            case 17: {
                handled = true;
                // Stop is sent whenever the player is on this playlist, whatever track it holds.
                if (isCurrentTrackPlaying()) {
                    Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
                        getApplicationContext(), AudioService.class);
                    startService(serviceIntent);
                }
                break;
            }
            case 16: {
                handled = true;
                // Pause requires the player to be on this exact track; pausePlayback repeats the
                // same check.
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                break;
            }
            case 18: {
                handled = true;
                if (isCurrentTrackPlaying()) {
                    // Rewind resets the player, the stored position of the playlist's current item
                    // and, only if this screen shows the player's track, the seek bar.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentAudioItem = playlist.getCurrentItem();
                        if (currentAudioItem != null) {
                            cacheService.putInt(currentAudioItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            default:
                handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up views, click listeners, context-menu registration and the action bar; the services
     * and receivers are connected later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast3912);

        TextView statusTextHW = (TextView)findViewById(R.id.status_text);
        if (statusTextHW != null) {
            try {
                // If the colour parser throws IllegalArgumentException, the status text keeps its
                // default colour.
                statusTextHW.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException ignored) {

            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Play, pause and the buttons container all open the same context menu built in
            // onCreateContextMenu.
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
        if (this.actionBarTitleId == -1) {
            // The parent activity's index is resolved once; the title is that activity's title, or
            // the app name when the index is negative.
            this.actionBarTitleId = UiHelper.getActivityIndex(Podcast3912_Episode.this, "com.mivorio.dev236075.app245542.Podcast3912");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, true, helper.resolveIcon(this, "button_grid"));
            if (this.actionBarTitleId >= 0) {
                UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(Podcast3912_Episode.this, this.actionBarTitleId));
            } else {
                UiHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        if (savedInstanceState != null) {
            // Restores the track saved by onSaveInstanceState; Bundle.getInt returns 0 when the
            // key is missing.
            this.trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(this.trackIndex);
            }
        }
        if (playlist != null && this.trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int track = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast3912_PlaylistManager.getCurrentPlaylist();
                loadTrack(track);
            }
        }
        AdManager.onActivityCreated(Podcast3912_Episode.this);
        // Hardware volume keys control the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the context menu from the cache and player states; beyond the header, nothing is
     * added until both the cache service and the playlist are available. A remote, uncached item
     * gets download, cancel, stream, pause and stop entries; any other item gets play, pause and
     * stop; rewind and delete are added in both cases when they apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (cacheService != null && playlist != null) {
                AudioItem trackItem = playlist.getItem(trackIndex);
                if (trackItem != null && trackItem.isRemote() && !cacheService.isReady(getCurrentFile())) {
                    if (downloadsEnabled) {
                        if (isDownloadable(getCurrentFile())) {
                            addMenuItem(menu, 11,
                                R.string.audio_context_menu_download_and_play);
                            addMenuItem(menu, 12,
                                R.string.audio_context_menu_download);
                        }
                    }
                    if (isQueuedOrDownloading(getCurrentFile())) {
                        addMenuItem(menu, 13,
                            R.string.audio_context_menu_cancel_download);
                    }
                    String filePath = getCurrentFile();
                    boolean playVisible = false;
                    if (cacheService != null) {
                        CacheStatus currentStatus = cacheService.getState(filePath);
                        // Stream is offered only when the file is not already streaming,
                        // downloading, downloaded, playing or paused, e.g. for NONE, QUEUED,
                        // CANCELLED or ERROR.
                        playVisible = currentStatus != CacheStatus.STREAMING
                            && currentStatus != CacheStatus.DOWNLOADING
                            && currentStatus != CacheStatus.DOWNLOADED
                            && currentStatus != CacheStatus.PLAYING
                            && currentStatus != CacheStatus.PAUSED;
                    }
                    if (playVisible) {
                        addMenuItem(menu, 14,
                            R.string.audio_context_menu_stream);
                    }
                    // isPlayingCurrentTrack is checked first, so audioService is non-null when
                    // isPlaying is called.
                    if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, 16,
                            R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack()
                        && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17,
                            R.string.audio_context_menu_stop);
                    }
                } else {
                    if (audioService != null) {
                        if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15,
                                R.string.audio_context_menu_play);
                        }
                        if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                            addMenuItem(menu, 16,
                                R.string.audio_context_menu_pause);
                        }
                        if (isPlayingCurrentTrack()
                            && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17,
                                R.string.audio_context_menu_stop);
                        }
                    } else {
                        if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15,
                                R.string.audio_context_menu_play);
                        }
                    }
                }
                // Rewind appears whenever the seek bar is past 0, e.g. after a restored position.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18,
                        R.string.audio_context_menu_rewind);
                }
                // cacheService is non-null here because of the enclosing check.
                if (cacheService.isReady(getCurrentFile())) {
                    addMenuItem(menu, 19,
                        R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Dialog id 0 is the about dialog; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the options menu and keeps references to the goto, download, cancel and delete
     * items so updateMenuItems and onPrepareOptionsMenu can toggle them. The share item either
     * gets a share intent or is removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater sherlockMenuInflater = getSupportMenuInflater();
        sherlockMenuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    // The share provider keeps its history in share_history.xml.
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    String shareText = "";
                    String shareBaseText = getTitle().toString();
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            String episodeTitle = item.getTitle();
                            String episodeArtist = item.getArtist();
                            String episodeAlbum = item.getAlbum();
                            String publishDate = item.getDate();
                            boolean haveEpisodeArtist = episodeArtist != null && episodeArtist.length() > 0;
                            boolean haveEpisodeAlbum = episodeAlbum != null && episodeAlbum.length() > 0;
                            boolean havePublishDate = publishDate != null && publishDate.length() > 0;
                            // Artist, album and date are added in parentheses after the title;
                            // e.g. with artist and album only the text reads "Title (Artist,
                            // Album)", and the URI follows after a space.
                            if (haveEpisodeArtist || haveEpisodeAlbum || havePublishDate) {
                                String shareDetailText = episodeTitle + " (";
                                if (haveEpisodeArtist) {
                                    shareDetailText = shareDetailText + episodeArtist;
                                    if (haveEpisodeAlbum)
                                        shareDetailText = (new StringBuilder(String.valueOf(shareDetailText))).append(", ").append(episodeAlbum).toString();
                                    if (havePublishDate) {
                                        Date d = DateParser.parse(publishDate);
                                        if (d != null)
                                            shareDetailText = (new StringBuilder(String.valueOf(shareDetailText))).append(", ").append(DateUtils.formatDateTime(this, d.getTime(), 524304)).toString();
                                    }
                                } else if (haveEpisodeAlbum) {
                                    shareDetailText = shareDetailText + episodeAlbum;
                                    if (havePublishDate) {
                                        Date d = DateParser.parse(publishDate);
                                        if (d != null)
                                            shareDetailText = shareDetailText + ", " + DateUtils.formatDateTime(this, d.getTime(), 524304);
                                    }
                                }
                                if (havePublishDate) {
                                    Date d = DateParser.parse(publishDate);
                                    if (d != null) {
                                        shareDetailText = shareDetailText + DateUtils.formatDateTime(this, d.getTime(), 524304);
                                    }
                                }
                                episodeTitle = shareDetailText + ")";
                            }
                            shareText = episodeTitle + " " + item.getUri();
                        }
                    } else {
                        // Without a playlist the activity title is shared; with a playlist but no
                        // item, shareText stays empty.
                        shareText = shareBaseText;
                    }
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The text is placed into the listening_to string before it goes to the share
                    // provider.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                    actionProvider.setShareIntent(sendIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Common options are added after the episode items.
        UiHelper.addCommonOptions(sherlockMenuInflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the ticker and clears the frosting image's drawables when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(Podcast3912_Episode.this);
        super.onDestroy();
        stopProgressTicker();
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Reuses this screen for a new TRACK_INDEX. The playlist is refreshed from
     * Podcast3912_PlaylistManager only when it returns one, and an index of -1 leaves the current
     * track shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist l = Podcast3912_PlaylistManager.getCurrentPlaylist();
            if (l != null) {
                playlist = l;
            }
            int track = intent.getIntExtra("TRACK_INDEX", -1);
            if (track != -1) {
                loadTrack(track);
            }
        }
    }

    /**
     * Options items repeat the context menu actions, but the download item never autoplays;
     * unhandled ids go to UiHelper's common options and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.download: {
                handled = true;
                if (cacheService != null) {
                    cacheService.download(getCurrentFile(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            }
            case R.id.cancel_download: {
                handled = true;
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                break;
            }
            case R.id.delete: {
                handled = true;
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentFile());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
                    startService(deleteIntent);
                }
                break;
            }
            case R.id.goto_current_track: {
                handled = true;
                if (playlist != null) {
                    // This local trackIndex shadows the field; loadTrack then sets the field to
                    // the playlist's current index.
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    } else {
                        Toast.makeText(Podcast3912_Episode.this,
                            R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Podcast3912_Episode.this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.rewind: {
                handled = true;
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentAudioItem = playlist.getCurrentItem();
                        if (currentAudioItem != null) {
                            cacheService.putInt(currentAudioItem.getUri(), 0);
                        }
                    }
                    // The seek bar is reset only when this screen shows the player's track.
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case R.id.preferences: {
                handled = true;
                Intent preferencesIntent = new Intent(Podcast3912_Episode.this, PodcastPreferences.class);
                startActivity(preferencesIntent);
                break;
            }
            case R.id.stop: {
                handled = true;
                if (isCurrentTrackPlaying()) {
                    Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
                        getApplicationContext(), AudioService.class);
                    startService(serviceIntent);
                }
                break;
            }
            default:
                // UiHelper gets the first chance at ids not handled here; the superclass handles
                // the rest.
                handled = UiHelper.handleCommonOption(this, item);
                if (!handled) {
                    handled = super.onOptionsItemSelected(item);
                }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(Podcast3912_Episode.this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Sets the same visibility as updateMenuItems each time the menu is prepared, without change
     * tracking. The goto item appears when the player is on this playlist and the playlist's
     * current index is set and differs from the shown track.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean currentTrackPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(currentTrackPlaying && currentTrack != -1 && currentTrack != trackIndex);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        // downloadsEnabled also gates this step; when it is false, all three download items are
        // hidden.
        if (downloadsEnabled && cacheService != null && playlist != null) {
            String uri = getCurrentFile();
            AudioItem trackItem = playlist.getItem(trackIndex);
            boolean downloadVisible = trackItem != null && trackItem.isRemote() && !cacheService.isReady(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(downloadVisible && isDownloadable(uri));
            }
            if (cancelDownloadItem != null) {
                // Here cancel accepts QUEUED as well as DOWNLOADING.
                cancelDownloadItem.setVisible(downloadVisible && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(trackItem != null && trackItem.isRemote() && cacheService.isReady(getCurrentFile()));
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onActivityResumed(Podcast3912_Episode.this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves trackIndex so onCreate can restore it after the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", trackIndex);
    }

    /**
     * Fetches the playlist, loads the saved or requested track, reads the default play mode, binds
     * both services, registers the three receivers and then syncs the player UI. Flags and null
     * checks keep a repeated onStart from binding or registering twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(Podcast3912_Episode.this);
        if (playlist == null) {
            playlist = Podcast3912_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast3912_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            if (trackIndex != -1) {
                // A trackIndex already set by saved state or an earlier load wins over the
                // launching intent.
                loadTrack(trackIndex);
            } else {
                Intent trackIntent = getIntent();
                if (trackIntent != null) {
                    int track = trackIntent.getIntExtra("TRACK_INDEX", -1);
                    if (track != -1) {
                        loadTrack(track);
                    }
                }
            }
        }
        playerMode = PodcastPreferences.getDefaultPlayMode(this);
        // The pending flag blocks a second bindService before the connection reports back; onStop
        // clears both flags.
        if (!playerBound && !playerBindPending) {
            playerBindPending = true;
            Intent startServiceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
            // PLAYER_TYPE 2 is the value the audio receiver requires before it trusts a state
            // broadcast.
            startServiceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(startServiceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent startServiceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(startServiceIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            // Each filter lists the actions its receiver handles; CATEGORY_DEFAULT is added so
            // broadcasts that carry that category still match.
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast3912_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new Podcast3912_Episode$FileDownloaderReceiver(this);
            if (downloadReceiver != null) {
                registerReceiver(downloadReceiver, filter);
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
            cacheReceiver = new Podcast3912_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }
        // Runs even before the service connects; updatePlayerUi does nothing without audioService.
        updatePlayerUi();
    }

    /**
     * Saves the cache to Podcast3912_cache.dat, directly or through a SAVE_CACHE intent, then
     * unbinds both services, unregisters the receivers and drops cached views, so the next onStart
     * binds and looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (cacheService != null) {
            // The cache receiver's LOADED branch matches this same file name.
            cacheService.saveCache("Podcast3912_cache.dat");
        } else {
            Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null,
                getApplicationContext(), AudioCacheService.class);
            cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3912_cache.dat");
            startService(cacheIntent);
        }
        // Unbinds only when bound, and resets the pending flag too so onStart will bind again.
        if (playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            playerBindPending = false;
            audioService = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindPending = false;
            cacheService = null;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // The status view and seek bar are looked up again after a restart.
        statusText = null;
        seekBar = null;
        AdManager.onActivityStopped(Podcast3912_Episode.this);
    }
}
