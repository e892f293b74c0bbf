/*
 * Shows one episode of the current playlist and controls its playback and download. onStart gets
 * the playlist from Podcast3906_PlaylistManager, shows the track, binds AudioService and
 * AudioCacheService and registers three receivers. onStop saves the cache file, unbinds,
 * unregisters and clears those references. Play requests go through playTrack, which either starts
 * AudioService with a PLAY intent or asks the cache to download first. The services answer through
 * broadcasts that the receivers turn into calls back into this class, through package-private
 * fields such as playlist, currentTrackIndex, audioService, cacheService and seekBar.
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

public class Podcast3906_Episode extends SherlockActivity {
    /**
     * Listener for the not-playing state; updatePlayPauseButtons swaps it with pauseClickListener
     * on the buttons container.
     */
    private EpisodeActionClickListener6 playClickListener = new EpisodeActionClickListener6(this, (byte) 0);
    /**
     * Cached seek bar, looked up lazily by getSeekBar and resetProgress, fetched again on each
     * startProgressUpdates and cleared in onStop.
     */
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView statusText;
    private TextView totalTimeText;
    private ImageView backgroundFrosting;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Index of this screen in the UI helper's activity list, resolved once in onCreate; -1 until
     * then, and a negative value makes the title fall back to the app name.
     */
    int themeId = -1;
    /**
     * Playlist index of the episode on screen, -1 when none; it survives recreation under the
     * "Track" key.
     */
    int currentTrackIndex = -1;
    Playlist playlist;
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * The cache service can be used only while this is true; onStop clears it together with
     * cacheBinding and cacheService.
     */
    boolean cacheBound;
    boolean cacheReady;
    /**
     * Set when bindService is called so onStart does not bind a second time before cacheBound is
     * set.
     */
    private boolean cacheBinding;
    final Handler handler = new Handler();
    boolean audioBound;
    /**
     * Set by onStart and startAudioService when they call bindService, so a second bind is not
     * requested; onStop clears it.
     */
    private boolean audioBinding;
    private EpisodePlayClickListener7 pauseClickListener = new EpisodePlayClickListener7(this, (byte) 0);
    private Podcast3906_Episode$AudioServiceReceiver audioReceiver;
    private Podcast3906_Episode$FileDownloaderReceiver downloadReceiver;
    private Podcast3906_Episode$AudioCacheServiceReceiver cacheReceiver;
    private ServiceConnection audioConnection = new EpisodeServiceConnection12(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection10(this);
    /**
     * The ticker is started while paused and stopped by showTimeCounter and onDestroy.
     */
    private ProgressTicker2 ticker = new ProgressTicker2(new EpisodeVisibilityToggler(this));
    Runnable progressUpdater = new EpisodeProgressUpdater11(this);
    /**
     * Private and only read in this class; the download entries of the context menu and the
     * options menu require it to be true.
     */
    private static boolean downloadEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
     */
    private boolean shareEnabled = false;
    /**
     * Download progress bar, looked up on first use by this class and the receivers; null when the
     * layout has none.
     */
    ProgressBar downloadProgress;
    private static ThemeHelper themeHelper;
    /**
     * Menu items captured in onCreateOptionsMenu; they are null until the menu exists, and every
     * updater checks for that.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Play mode used by the context-menu play item; onStart replaces it with the user's
     * preference.
     */
    PlayMode streamMode = PlayMode.STREAM;

    static {
        themeHelper = new ThemeHelper();
    }

    /**
     * Caches the lookup; callers check the result and then use the seekBar field directly.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Prefers the cache's state for the URL: with DOWNLOADED stored the result is DOWNLOADED,
     * while NONE or an unbound cache returns defaultStatus, such as PLAYING.
     */
    final CacheStatus resolveStatus(String fromUri, CacheStatus defaultStatus) {
        CacheStatus status = cacheService != null ? cacheService.getState(fromUri) : CacheStatus.NONE;
        return status == CacheStatus.NONE ? defaultStatus : status;
    }

    /**
     * Makes trackIndex the shown track when the playlist has an item there. It fills in the title,
     * counter, date, description and artist, restores the status and saved position, and sets the
     * duration. It then syncs the buttons and status with the player's state. With no playlist or
     * no item at the index, nothing changes, currentTrackIndex included.
     */
    void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                currentTrackIndex = trackIndex;
                String title = audioItem.getTitle();
                String description = audioItem.getDescription();
                String pubDateText = "";
                // A date that parses becomes relative text at minute resolution with abbreviated
                // months; one that does not parse is shown as the raw string.
                if (audioItem.getPubDate() != null && audioItem.getPubDate().length() > 0) {
                    Date newPubDate = DateParser.parse(audioItem.getPubDate());
                    Date now = new Date();
                    if (newPubDate != null) {
                        pubDateText = DateUtils.getRelativeTimeSpanString(newPubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        pubDateText = audioItem.getPubDate();
                    }
                }
                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }
                String trackText;
                TextView trackTextView = (TextView) findViewById(R.id.track_text);
                if (currentTrackIndex != -1 && playlist != null) {
                    // The counter is one-based: index 0 in a 12-item playlist passes 1 and 12 to
                    // x_of_y.
                    trackText = getString(R.string.x_of_y, Integer.valueOf(currentTrackIndex + 1), Integer.valueOf(playlist.size()));
                    if (trackTextView != null) {
                        trackTextView.setText(trackText);
                        trackTextView.setVisibility(View.VISIBLE);
                    }
                } else if (trackTextView != null) {
                    trackTextView.setVisibility(View.GONE);
                }
                TextView dateText = (TextView) findViewById(R.id.date_text);
                if (pubDateText != null && pubDateText.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(pubDateText);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else if (dateText != null) {
                    dateText.setVisibility(View.GONE);
                }
                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    if (description != null) {
                        descriptionText.setText(description);
                    } else {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }
                String artist = audioItem.getArtist();
                TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                // getArtist() is dereferenced without a null check; an empty artist hides the
                // heading, divider line and text together.
                if (artist.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // The status starts from the cache state; the player-state block below can
                // overwrite it.
                updateStatusFor(audioItem.getUrl());
                restoreProgress(audioItem.getUrl());
                // Only a positive duration updates the total time and seek range; otherwise the
                // previous values stay.
                if (audioItem.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(audioItem.getDuration()));
                    // For example, a 1800-second item gives a seek range of 1,800,000.
                    if (getSeekBar() != null) {
                        // duration is in seconds, the seek bar works in milliseconds
                        seekBar.setMax(audioItem.getDuration() * 1000);
                    }
                }
                updateGotoItem();
                updateDownloadItems();
                // Repeats AudioServiceReceiver's STATE_CHANGED handling so a newly shown track
                // reflects the player right away instead of waiting for a broadcast.
                if (audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());
                    PlayerState playerState = audioService.getState();
                    if (playerState == PlayerState.Playing) {
                        startProgressUpdates();
                        showTimeCounter();
                        updateStatusText(resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
                    } else if (playerState == PlayerState.Paused) {
                        pauseProgressUpdates();
                        updateStatusText(CacheStatus.PAUSED);
                    } else if (playerState == PlayerState.Stopped) {
                        resetProgress();
                        showTimeCounter();
                        updateStatusText(resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
                    } else if (playerState == PlayerState.Preparing) {
                        showTimeCounter();
                        AudioItem currentItem;
                        if (playlist != null && (currentItem = playlist.getItem(currentTrackIndex)) != null && currentItem.isRemote() && (cacheService == null || !cacheService.isReady(currentItem.getUrl()))) {
                            String statusText = getString(R.string.buffering);
                            setStatusText(statusText);
                        }
                    }
                }
                String trackingLabel = "Podcast (" + UiHelper.getActivityTitle(this, themeId) + ")";
            }
        }
    }

    /**
     * Always sends the intent with startService. If already bound, progress updates start now;
     * otherwise it binds with the same intent and sets audioBinding so onStart does not bind
     * again.
     */
    void startAudioService(Intent playIntent) {
        startService(playIntent);
        if (audioBound) {
            startProgressUpdates();
        } else {
            audioBinding = true;
            bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Adds the item only when its id is absent, so repeated calls never duplicate an entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, titleId);
        }
    }

    /**
     * STOPPED and READY clear the status line; every other state shows its own label.
     */
    void updateStatusText(CacheStatus cacheStatus) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(cacheStatus.getLabel(this));
            }
        }
    }

    /**
     * Plays the shown track; it needs a playlist whose index is valid, or nothing happens. Remote
     * items that are not live streams go through the cache: play when cached, stream when asked,
     * otherwise download. Local or bundled items play directly, and any other item is left alone.
     * Each PLAY intent carries the seek bar position as SEEK_TO.
     */
    void playTrack(PlayMode playMode) {
        AudioItem podcast;
        if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
            // The bound service is given this playlist and activated before any PLAY intent is
            // sent.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setActive(true);
            }
            if ((podcast = playlist.getItem(currentTrackIndex)) != null) {
                if (!podcast.isLocal() && !podcast.isBundled()) {
                    if (!podcast.isLiveStream() && podcast.isRemote()) {
                        if (cacheService != null) {
                            // A file the cache reports ready plays at once; the seek bar position
                            // is both sent as SEEK_TO and stored for the URL.
                            if (cacheService.isReady(podcast.getUrl())) {
                                Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                                cacheService.putInt(podcast.getUrl(), seekPosition);
                                // STREAMING is kept only when the service's current item is this
                                // file and it is already streaming it.
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
                                    updateStatusText(CacheStatus.STREAMING);
                                } else {
                                    updateStatusText(CacheStatus.PLAYING);
                                }
                                startAudioService(playIntent);
                            } else if (PlayMode.STREAM == playMode) {
                                Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                                cacheService.putInt(podcast.getUrl(), seekPosition);
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isPlayingCached()) {
                                    updateStatusText(CacheStatus.PLAYING);
                                } else {
                                    updateStatusText(CacheStatus.STREAMING);
                                }
                                startAudioService(playIntent);
                            } else if (isDownloadable(podcast.getUrl())) {
                                String fromUri = podcast.getUrl();
                                if (fromUri != null && fromUri.length() > 0) {
                                    // External storage must be writable before the position is
                                    // stored and the download started.
                                    if (StorageChecker.isExternalStorageWritable()) {
                                        cacheService.putInt(podcast.getUrl(), getSeekPosition());
                                        if (!cacheService.download(fromUri, false, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            // A remote item needs the cache for all three paths, so an unbound
                            // cache only shows a toast.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Local or bundled items skip the cache checks; the cache only records the
                    // start position when it is bound.
                    Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                    if (cacheService != null) {
                        cacheService.putInt(podcast.getUrl(), seekPosition);
                    }
                    updateStatusText(CacheStatus.PLAYING);
                    startAudioService(playIntent);
                }
            }
        }
    }

    /**
     * Shows exactly one of play and pause, and routes taps on the whole buttons area to the
     * matching listener: pauseClickListener while playing, playClickListener otherwise.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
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
            if (isPlaying) {
                buttonsView.setOnClickListener(pauseClickListener);
            } else {
                buttonsView.setOnClickListener(playClickListener);
            }
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only with a bound cache and a state that is none of QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING; an unbound cache gives false.
     */
    private boolean isDownloadable(String fileName) {
        boolean downloadable = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getState(fileName);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING) {
                downloadable = false;
            } else {
                downloadable = true;
            }
        }
        return downloadable;
    }

    /**
     * True when the service is bound and its playlist matches this one; the track index is not
     * compared, unlike isCurrentTrackActive.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * True only with a bound cache and a QUEUED or DOWNLOADING state.
     */
    private boolean isQueuedOrDownloading(String fileName) {
        boolean queuedOrDownloading = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getState(fileName);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
                queuedOrDownloading = true;
            } else {
                queuedOrDownloading = false;
            }
        }
        return queuedOrDownloading;
    }

    /**
     * Adds to isCurrentTrackPlaying the requirement that the service's track index equals the
     * shown one.
     */
    private boolean isCurrentTrackActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
    }

    /**
     * Null or empty never matches, so events without a file cannot match the "" that
     * getCurrentFileUrl returns when nothing is shown.
     */
    final boolean isCurrentFile(String fileName) {
        return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFileUrl());
    }

    /**
     * Acts only when the service has this playlist and this track; the cache state is set to
     * PAUSED before the PAUSE intent is sent.
     */
    final void pausePlayback() {
        if (audioService != null && (playlist != null && (playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex))) {
            if (cacheService != null) {
                cacheService.setState(getCurrentFileUrl(), CacheStatus.PAUSED);
            }
            startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    final void setStatusText(String str) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(str);
        }
    }

    /**
     * The seek bar progress is the player position in the units formatMillis shows; it is 0 when
     * the layout has no seek bar.
     */
    private int getSeekPosition() {
        int seekTo = getSeekBar() != null ? seekBar.getProgress() : 0;
        return seekTo;
    }

    final void updateStatusFor(String fromUri) {
        if (cacheService != null) {
            updateStatusText(cacheService.getState(fromUri));
        }
    }

    /**
     * Returns "" instead of null when there is no playlist or no item at currentTrackIndex, so
     * callers can call equals on the result.
     */
    final String getCurrentFileUrl() {
        AudioItem item = playlist != null ? playlist.getItem(currentTrackIndex) : null;
        return item != null ? item.getUrl() : "";
    }

    /**
     * Only a positive saved position is applied. A stored 0 resets the seek bar and time text.
     */
    final void restoreProgress(String fromUri) {
        int seekTo = 0;
        // With the cache unbound nothing changes, so an earlier position stays on screen.
        if (cacheService != null) {
            seekTo = cacheService.getInt(fromUri);
            // A positive value with no seek bar is skipped entirely, leaving the old time text.
            if (seekTo > 0 && getSeekBar() != null) {
                seekBar.setProgress(seekTo);
                setCurrentTime(TimeFormatter.formatMillis(seekTo));
            } else if (seekTo <= 0) {
                resetProgress();
            }
        }
    }

    /**
     * Shows the go-to-current item only when the service is bound, a track is shown, the service
     * plays this playlist and the playlist's current index differs from the shown one. The menu is
     * invalidated only when visibility actually changes.
     */
    final void updateGotoItem() {
        if (gotoCurrentItem != null) {
            boolean nowVisible;
            boolean wasVisible = gotoCurrentItem.isVisible();
            if (audioService == null || currentTrackIndex == -1 || !isCurrentTrackPlaying()) {
                nowVisible = false;
            } else {
                nowVisible = playlist == null || playlist.getCurrentIndex() != currentTrackIndex;
            }
            if (wasVisible != nowVisible) {
                gotoCurrentItem.setVisible(nowVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    /**
     * Recomputes the download, cancel and delete items from the shown file's cache state. Download
     * needs a remote, unready file that isDownloadable allows; cancel needs DOWNLOADING; delete
     * needs a ready file. With no cache or playlist all three are hidden. invalidateOptionsMenu
     * runs once, only if some item changed.
     */
    final void updateDownloadItems() {
        boolean changed = false;
        if (cacheService == null || playlist == null) {
            if (!(downloadItem == null || !downloadItem.isVisible())) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if (!(cancelDownloadItem == null || !cancelDownloadItem.isVisible())) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        } else {
            String fileUrl = getCurrentFileUrl();
            AudioItem podcast = playlist.getItem(currentTrackIndex);
            boolean downloadable = podcast != null && podcast.isRemote() && !cacheService.isReady(fileUrl);
            if (downloadItem != null) {
                boolean wasVisible = downloadItem.isVisible();
                boolean nowVisible = downloadable && isDownloadable(fileUrl);
                if (wasVisible != nowVisible) {
                    downloadItem.setVisible(nowVisible);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean wasVisible = cancelDownloadItem.isVisible();
                boolean nowVisible = downloadable && cacheService != null && cacheService.getState(fileUrl) == CacheStatus.DOWNLOADING;
                if (wasVisible != nowVisible) {
                    cancelDownloadItem.setVisible(nowVisible);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean wasVisible = deleteItem.isVisible();
                boolean nowVisible = cacheService.isReady(getCurrentFileUrl());
                if (wasVisible != nowVisible) {
                    deleteItem.setVisible(nowVisible);
                    changed = true;
                }
            }
        }
        if (changed) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    /**
     * Resets the bar to 0 and the text to "0:00"; the player itself is not touched.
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
     * Fetches the seek bar again on every call, then syncs it either from the player or from the
     * position saved in the cache. It installs the seek listener and updates the buttons. Without
     * a seek bar or a bound audio service it does nothing.
     */
    final void startProgressUpdates() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // The shown track is the service's track only when the playlists match and the
            // service's track index equals the shown one.
            boolean isThisCurrentTrack = (playlist == null || !playlist.matches(audioService.getPlaylist()) || audioService.getTrackIndex() != currentTrackIndex) ? false : true;
            if (audioService.isPrepared() && isThisCurrentTrack) {
                // Here the range comes from the player's duration, replacing the
                // seconds-times-1000 range that showTrack sets.
                seekBar.setMax(audioService.getDuration());
                int currentPosition = audioService.getPosition();
                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int totalTime = audioService.getDuration();
                if (totalTime > 0) {
                    setTotalTime(TimeFormatter.formatMillis(totalTime));
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    // While playing, progressUpdater is posted on the seek bar to run after 1000
                    // ms.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                // not the service's track: show the position saved in the cache
                AudioItem podcast = playlist != null ? playlist.getItem(currentTrackIndex) : null;
                // Without a cache or an item only the bar is reset; the time text keeps its old
                // value.
                if (cacheService == null || podcast == null) {
                    seekBar.setProgress(0);
                } else {
                    int filePosition = cacheService.getInt(podcast.getUrl());
                    if (filePosition > 0) {
                        seekBar.setProgress(filePosition);
                        setCurrentTime(TimeFormatter.formatMillis(filePosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekBarListener9(this));
            // Pause is shown only while the service is playing this very track.
            updatePlayPauseButtons(audioService.isPlaying() && isThisCurrentTrack);
        }
    }

    /**
     * The paused state starts the ticker; showTimeCounter stops it again.
     */
    final void pauseProgressUpdates() {
        if (ticker != null) {
            ticker.start();
        }
    }

    /**
     * Needs currentTimeText to have been looked up already, which setCurrentTime does; before
     * that, even the ticker is left running.
     */
    final void showTimeCounter() {
        if (ticker != null && currentTimeText != null) {
            ticker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivitySaved(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent downloadIntent;
        // Handles the ids 11 to 19 that onCreateContextMenu adds; any other id goes to the
        // superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            // Ids 11 (download and play) and 12 (download) call the bound cache, or send a
            // DOWNLOAD intent with AUTOPLAY true or false when the cache is unbound.
            case 11:
                String info = getCurrentFileUrl();
                if (cacheService != null) {
                    cacheService.download(info, false, true);
                } else {
                    downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", info);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }
                break;
            case 12:
                String fno = getCurrentFileUrl();
                if (cacheService != null) {
                    cacheService.download(fno, false, false);
                } else {
                    downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", fno);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            // Cancelling needs a bound cache; without one nothing happens.
            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFileUrl());
                }
                break;
            // Id 14 always streams, while 15 uses the preferred streamMode loaded in onStart.
            case 14:
                playTrack(PlayMode.STREAM);
                break;
            case 15:
                playTrack(streamMode);
                break;
            // Pause only applies when the service is on this playlist and this track.
            case 16:
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                break;
            case 17:
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                    break;
                }
                break;
            // Rewind seeks the service to 0 and stores 0 for the playlist's current item, which
            // may differ from the shown track; the bar is reset only when the shown track is the
            // active one.
            case 18:
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);
                    if (!(cacheService == null || playlist == null)) {
                        AudioItem nextTrack = playlist.getCurrentItem();
                        if (nextTrack != null) {
                            cacheService.putInt(nextTrack.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    }
                }
                break;
            // Delete goes through the bound cache, or a DELETE intent when it is unbound.
            case 19:
                String url = getCurrentFileUrl();
                if (cacheService != null) {
                    cacheService.deleteItem(url);
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", url);
                    startService(deleteIntent);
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
        // Inflates the layout, wires the buttons for clicks and the context menu, and sets up the
        // action bar. It then restores the shown track and finally shows an ad.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast3906);
        TextView textView = (TextView) findViewById(R.id.status_text);
        if (textView != null) {
            try {
                textView.setTextColor(ColorParser.parse("#bebebe"));
            } catch (IllegalArgumentException e) {
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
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
        // themeId is resolved once; a negative result selects the app name as title below.
        if (themeId == -1) {
            themeId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app245542.Podcast3906");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setHomeButton(actionBar, true, themeHelper.getIcon(this, "button_grid"));
            if (themeId >= 0) {
                UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, themeId));
            } else {
                UiHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }
        View frostingLayer = findViewById(R.id.background_frosting);
        if (frostingLayer != null) {
            frostingLayer.setBackgroundColor(0x7f333333);
        }
        // Bundle.getInt gives 0 for a missing key. The restored index is shown only if a playlist
        // is already set; otherwise onStart shows it after loading the playlist.
        if (savedInstanceState != null) {
            currentTrackIndex = savedInstanceState.getInt("Track");
            if (!(playlist == null || currentTrackIndex == -1)) {
                showTrack(currentTrackIndex);
            }
        }
        int trackIndex;
        // TRACK_INDEX from the launching intent is used only when a playlist exists and no track
        // was restored.
        if (playlist != null && currentTrackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast3906_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }
        AdManager.showAd(this);
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        // Nothing beyond the header is added unless the cache is bound and a playlist is set.
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (cacheService != null && playlist != null) {
                AudioItem podcast = playlist.getItem(currentTrackIndex);
                // Local or already cached items get playback entries only: play, pause, stop,
                // rewind and delete.
                if (podcast == null || !podcast.isRemote() || cacheService.isReady(getCurrentFileUrl())) {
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
                    } else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    // Rewind is offered whenever the bar shows a position past 0.
                    if (seekBar != null && seekBar.getProgress() > 0) {
                        addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                    }
                    if (cacheService.isReady(getCurrentFileUrl())) {
                        addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                        return;
                    }
                    return;
                }
                // Remote, uncached items get the download entries when allowed, and cancel while
                // queued or downloading.
                if (downloadEnabled && isDownloadable(getCurrentFileUrl())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFileUrl())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                String fileUrl = getCurrentFileUrl();
                CacheStatus status;
                // Streaming is offered only when the state is none of STREAMING, DOWNLOADING,
                // DOWNLOADED, PLAYING or PAUSED; cacheService is non-null in this branch.
                boolean canStream = cacheService == null || ((status = cacheService.getState(fileUrl)) == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING || status == CacheStatus.PAUSED) ? false : true;
                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isCurrentTrackActive() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                if (cacheService.isReady(getCurrentFileUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 0 builds the about dialog; other ids go to the superclass.
        switch (id) {
            case 0: {
                return AboutDialogFactory.createAboutDialog(this);
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps references to the four items the updaters toggle, then either builds the share
        // intent or removes the share item.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    String message = "";
                    String title = getTitle().toString();
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(currentTrackIndex);
                        if (currentItem != null) {
                            String messageText = currentItem.getTitle();
                            String artist = currentItem.getArtist();
                            String genre = currentItem.getGenre();
                            String pubDate = currentItem.getPubDate();
                            boolean hasArtist = false;
                            if (artist != null && artist.length() > 0) {
                                hasArtist = true;
                            }
                            boolean hasGenre = false;
                            if (genre != null && genre.length() > 0) {
                                hasGenre = true;
                            }
                            boolean hasPubDate = false;
                            if (pubDate != null && pubDate.length() > 0) {
                                hasPubDate = true;
                            }
                            // Builds "title (parts) url" from the parts that are present: artist
                            // and genre give "Title (Artist, Genre) url", genre alone "Title
                            // (Genre) url". A date that does not parse is dropped, so a date-only
                            // item can end up as "Title () url".
                            if (hasArtist || hasGenre || hasPubDate) {
                                Date pubDateValue;
                                messageText = messageText + " (";
                                if (hasArtist) {
                                    messageText = messageText + artist;
                                    if (hasGenre) {
                                        messageText = messageText + ", " + genre;
                                    }
                                    if (hasPubDate) {
                                        pubDateValue = DateParser.parse(pubDate);
                                        if (pubDateValue != null) {
                                            messageText = messageText + ", " + DateUtils.formatDateTime(this, pubDateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                } else if (hasGenre) {
                                    messageText = messageText + genre;
                                    if (hasPubDate) {
                                        pubDateValue = DateParser.parse(pubDate);
                                        if (pubDateValue != null) {
                                            messageText = messageText + ", " + DateUtils.formatDateTime(this, pubDateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                } else if (hasPubDate) {
                                    pubDateValue = DateParser.parse(pubDate);
                                    if (pubDateValue != null) {
                                        messageText = messageText + DateUtils.formatDateTime(this, pubDateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                                messageText = messageText + ")";
                            }
                            message = messageText + " " + currentItem.getUrl();
                        }
                    } else {
                        // Without a playlist the activity title is shared instead.
                        message = title;
                    }
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    // The composed message is inserted into the listening_to string as plain text.
                    shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, message));
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        // The ticker is stopped after the superclass teardown.
        ticker.stop();
        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // Replaces the stored intent and takes a newer current playlist when the manager has
            // one; a TRACK_INDEX of -1 leaves the shown track unchanged.
            setIntent(intent);
            Playlist newPlaylist = Podcast3906_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent downloadIntent;
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                    break;
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            // Downloads started from the action bar never autoplay.
            case R.id.download:
                String info = getCurrentFileUrl();
                if (cacheService != null) {
                    cacheService.download(info, false, false);
                } else {
                    downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", info);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFileUrl());
                }
                break;
            // Jumps to the playlist's current index; -1 shows a toast instead, and a missing
            // playlist shows an error toast.
            case R.id.goto_current_track:
                int queue;
                if (playlist != null) {
                    queue = playlist.getCurrentIndex();
                    if (queue == -1) {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                        break;
                    }
                    showTrack(queue);
                    break;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                break;
            // Same rewind logic as the context-menu item: the playlist's current item gets 0
            // stored, and the bar resets only for the active track.
            case R.id.rewind:
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);
                    if (!(cacheService == null || playlist == null)) {
                        AudioItem nextTrack = playlist.getCurrentItem();
                        if (nextTrack != null) {
                            cacheService.putInt(nextTrack.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    }
                }
                break;
            case R.id.delete:
                Intent deleteIntent;
                String url = getCurrentFileUrl();
                if (cacheService != null) {
                    cacheService.deleteItem(url);
                } else {
                    deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", url);
                    startService(deleteIntent);
                }
                break;
            default:
                // Unknown items go to the common UI helper first and then the superclass; false is
                // returned only when neither handles the item.
                if (!UiHelper.handleCommonItem(this, item) && !super.onOptionsItemSelected(item)) {
                    handled = false;
                }
                break;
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
        // Sets every visibility from scratch each time the menu is prepared; unlike
        // updateDownloadItems, cancel here also shows while QUEUED.
        int queue = 0;
        if (gotoCurrentItem != null) {
            if (playlist == null || audioService == null) {
                gotoCurrentItem.setVisible(false);
            } else {
                boolean hasCurrentTrack = playlist.matches(audioService.getPlaylist());
                queue = playlist.getCurrentIndex();
                // Go-to shows when the service plays this playlist, the playlist has a current
                // index and that index is not the shown track.
                gotoCurrentItem.setVisible(hasCurrentTrack && queue != -1 && queue != currentTrackIndex);
            }
        }
        // downloadEnabled gates all three download items here.
        if (downloadEnabled && cacheService != null && playlist != null) {
            String originalUrl = getCurrentFileUrl();
            AudioItem podcast = playlist.getItem(currentTrackIndex);
            boolean isEnabled = podcast != null && podcast.isRemote() && !cacheService.isReady(originalUrl);
            if (downloadItem != null) {
                downloadItem.setVisible(isEnabled && isDownloadable(originalUrl));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isEnabled && isQueuedOrDownloading(originalUrl));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(cacheService.isReady(getCurrentFileUrl()));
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
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the track index is saved; the playlist is fetched again from the manager.
        outState.putInt("Track", currentTrackIndex);
    }

    @Override
    protected void onStart() {
        // Loads the playlist if missing and shows a track: the kept index first, else the intent's
        // TRACK_INDEX. It reads the play-mode preference, binds both services unless they are
        // bound or binding, and registers each receiver once. Last, it syncs the progress display.
        super.onStart();
        AdManager.onActivityStarted(this);
        if (playlist == null) {
            playlist = Podcast3906_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast3906_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            if (currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }
        streamMode = PodcastPreferences.getDefaultPlayMode(this);
        // audioBinding stops a second bind from being requested before the first has been recorded
        // as bound; startAudioService sets the same flag.
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
            // The start intent carries the same PLAYER_TYPE value 2 as the PLAY intents.
            startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created only when null; onStop unregisters and nulls them, so every
        // start registers fresh ones.
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Podcast3906_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }
        if (downloadReceiver == null) {
            IntentFilter bIntentFilter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            bIntentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            bIntentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            bIntentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            bIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new Podcast3906_Episode$FileDownloaderReceiver(this);
            if (downloadReceiver != null) {
                registerReceiver(downloadReceiver, bIntentFilter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new Podcast3906_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, cacheFilter);
            }
        }
        // Runs last so the progress display uses whatever is already bound; while audioService is
        // still null it does nothing.
        startProgressUpdates();
    }

    @Override
    protected void onStop() {
        // Saves the cache to Podcast3906_cache.dat, directly or through a SAVE_CACHE intent when
        // unbound, before the connection is dropped.
        super.onStop();
        if (cacheService != null) {
            cacheService.saveCache("Podcast3906_cache.dat");
        } else {
            Intent saveIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            saveIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3906_cache.dat");
            startService(saveIntent);
        }
        // Clearing the flags and the reference lets the next onStart bind again.
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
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
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Dropping the cached views forces fresh lookups after the next start.
        statusText = null;
        seekBar = null;
        AdManager.onActivityStopped(this);
    }
}
