/*
 * Shows one podcast episode from the shared playlist and lets the user play, stream, download,
 * cancel, rewind, stop or delete it. onStart loads the track, binds to AudioService and
 * AudioCacheService, and registers the three broadcast receivers. onStop saves the cache file,
 * unbinds and unregisters, so the service fields are null outside the started period and most
 * methods check for that. The receivers share playlist, currentTrackIndex and several view fields
 * with the activity and call back into loadTrack, showStatus, updateMenuVisibility and
 * syncPlaybackState. Playback goes through startPlayback, which decides from the cache state and
 * play mode whether to play, stream or download, then sends a PLAY intent through
 * startAudioService.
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

public class Podcast3895_Episode extends SherlockActivity {

    /**
     * While true, the download entries can appear in the context menu, and onPrepareOptionsMenu
     * can show the download, cancel and delete items.
     */
    private static boolean downloadsEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Null until the service connection provides it, and reset to null in onStop; callers check
     * for null before use.
     */
    AudioService audioService;
    boolean audioBound;
    /**
     * Set before bindService is called, so a second onStart does not bind again while a bind is
     * still pending; it is cleared in onStop only when a binding exists.
     */
    private boolean audioBindRequested;
    AudioCacheService cacheService;
    boolean cacheBound;
    private boolean cacheBindRequested;
    boolean cacheReady;
    /**
     * -1 until onCreate resolves it; a value of 0 or more selects the page title, and any other
     * value falls back to app_name.
     */
    int titleResId = -1;
    /**
     * Created with the activity on the main thread, so the Runnables posted by the cache receiver
     * run on the UI thread.
     */
    final Handler handler = new Handler();
    Playlist playlist;
    /**
     * Index of the shown item in playlist, or -1 when no track is loaded; onSaveInstanceState
     * saves it under "Track".
     */
    int currentTrackIndex = -1;

    /**
     * Replaced in onStart from the preferences; the context-menu Play entry passes it to
     * startPlayback.
     */
    PlayMode streamMode = PlayMode.STREAM;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private TextView statusText;
    TextView currentTimeText;
    private TextView totalTimeText;
    SeekBar seekBar;
    /**
     * Package-visible so the receivers can find and update the same progress bar.
     */
    ProgressBar downloadProgress;
    private ImageView artworkImage;
    /**
     * While this is false, onCreateOptionsMenu removes the share item instead of building a share
     * intent.
     */
    private boolean shareMenuEnabled = false;

    private MenuItem gotoMenuItem;
    private MenuItem downloadMenuItem;
    private MenuItem cancelDownloadMenuItem;
    private MenuItem deleteMenuItem;

    // Broadcast receivers for player, download and cache updates
    private Podcast3895_Episode$AudioServiceReceiver audioReceiver;
    private Podcast3895_Episode$FileDownloaderReceiver downloadReceiver;
    private Podcast3895_Episode$AudioCacheServiceReceiver cacheReceiver;

    private ServiceConnection audioConnection = new EpisodeServiceConnection10(this);

    private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection10(this);

    /**
     * Blinks the current-time text while playback is paused: showPausedState starts the blinking,
     * and startProgressTimer and onDestroy stop it.
     */
    private ProgressTicker progressTimer = new ProgressTicker(new EpisodeBlinkRunnable7(this));

    /**
     * Posted on the seek bar by syncPlaybackState one second after a sync while the player is
     * playing.
     */
    Runnable progressUpdater = new EpisodeProgressRunnable5(this);

    /**
     * togglePlayButtons swaps which of these two listeners is attached to the buttons view,
     * depending on whether playback is running.
     */
    private ActionClickListener6 playClickListener = new ActionClickListener6(this);
    private PlayClickListener11 pauseClickListener = new PlayClickListener11(this);

    /**
     * Finds the seek bar on first use and keeps it in the field, so callers may use seekBar
     * directly after a non-null result.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Example: with no cache service, or with a cache state of NONE, resolveCacheStatus(uri,
     * STOPPED) returns STOPPED; a cache state of DOWNLOADED is returned as it is.
     */
    final CacheStatus resolveCacheStatus(String filename, CacheStatus backupStatus) {
        CacheStatus result = (cacheService != null) ? cacheService.getState(filename) : CacheStatus.NONE;
        if (result == CacheStatus.NONE) {
            result = backupStatus;
        }
        return result;
    }

    /**
     * Fills every view for the item at index and then syncs the controls with the player. An index
     * with no item returns before anything changes.
     */
    void loadTrack(int index) {
        TextView dateText;

        if (playlist != null) {
            final AudioItem i = playlist.getItem(index);
            if (i == null) {
                return;
            }
            // Set before the views are filled, so getCurrentUri and the status, progress and menu
            // updates below all refer to the new track.
            currentTrackIndex = index;

            final String songName = i.getTitle();
            final String description = i.getDescription();
            final String date = i.getDate();

            String formattedDate = "";
            if (date != null && date.length() > 0) {
                final Date pubDate = DateParser.parse(date);
                final Date now = new Date();
                if (pubDate != null) {
                    // Parsed dates are shown relative to now with minute resolution; a date that
                    // DateParser cannot parse is shown as its raw text.
                    final CharSequence relativeDateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                    formattedDate = relativeDateText.toString();
                } else {
                    formattedDate = date;
                }
            }

            final TextView songNameText = (TextView) findViewById(R.id.title_text);
            if (songNameText != null) {
                songNameText.setText(songName);
            }

            final TextView trackText = (TextView) findViewById(R.id.track_text);
            if (currentTrackIndex != -1 && playlist != null) {
                // The position is one-based: index 2 of a 10-item playlist is shown through x_of_y
                // as 3 and 10.
                final String trackStatus = getString(R.string.x_of_y,
                        (currentTrackIndex + 1),
                        playlist.getCount());
                if (trackText != null) {
                    trackText.setText(trackStatus);
                    trackText.setVisibility(TextView.VISIBLE);
                }
            } else {
                if (trackText != null) {
                    trackText.setVisibility(TextView.GONE);
                }
            }


            dateText = (TextView) findViewById(R.id.date_text);
            if (formattedDate != null && formattedDate.length() > 0) {
                if (dateText != null) {
                    dateText.setText(formattedDate);
                    dateText.setVisibility(TextView.VISIBLE);
                }
            } else {
                if (dateText != null) {
                    dateText.setVisibility(TextView.GONE);
                }
            }

            final TextView descriptionText = (TextView) findViewById(R.id.description_text);
            if (descriptionText != null) {
                if (description != null) {
                    descriptionText.setText(description);
                } else {
                    descriptionText.setText(getString(R.string.no_description));
                }
            }

            final TextView artistMarker = (TextView) findViewById(R.id.artist_heading);
            final View artistSeparator = findViewById(R.id.artist_line);
            final TextView artistText = (TextView) findViewById(R.id.artist_text);
            final String artist = i.getArtist();
            // An empty artist hides the heading, the separator line and the artist text together.
            if (artist.length() > 0) {
                if (artistMarker != null) {
                    artistMarker.setVisibility(TextView.VISIBLE);
                }
                if (artistSeparator != null) {
                    artistSeparator.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(artist);
                    artistText.setVisibility(TextView.VISIBLE);
                }
            } else {
                if (artistMarker != null) {
                    artistMarker.setVisibility(TextView.GONE);
                }
                if (artistSeparator != null) {
                    artistSeparator.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(TextView.GONE);
                }
            }

            updateCacheStatus(i.getUri());

            int duration = i.getDuration();
            // The item's duration is in seconds and the seek bar works in milliseconds, so 120 s
            // gives a maximum of 120000. A duration of 0 or less leaves the previous maximum and
            // total time in place.
            if (duration > 0) {
                setTotalTimeText(TimeFormatter.formatSeconds(duration));
                final SeekBar sb = getSeekBar();
                if (sb != null) {
                    seekBar.setMax(duration * 1000);
                }
            }
            // Moves the seek bar to the position the cache service stored for this URI, or resets
            // it to zero.
            updateProgress(i.getUri());

            updateGotoMenuItem();
            updateMenuVisibility();

            // Sync the controls with the player's state
            if (audioService != null) {
                // The state handling below mirrors the STATE_CHANGED branch of
                // AudioServiceReceiver, but it reads the state from the bound service instead of
                // from a broadcast.
                boolean isPlaying = audioService.isPlaying();
                togglePlayButtons(isPlaying);
                PlayerState state = audioService.getState();
                if (state == PlayerState.Playing) {
                    syncPlaybackState();
                    startProgressTimer();
                    CacheStatus backup = resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING);
                    showStatus(backup);
                } else if (state == PlayerState.Paused) {
                    showPausedState();
                    showStatus(CacheStatus.PAUSED);
                } else if (state == PlayerState.Stopped) {
                    resetSeekBar();
                    startProgressTimer();
                    CacheStatus backup = resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED);
                    showStatus(backup);
                } else if (state == PlayerState.Preparing) {
                    startProgressTimer();
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(currentTrackIndex);
                        if (currentItem != null && currentItem.isRemote()) {
                            if (cacheService == null || !cacheService.isReady(currentItem.getUri())) {
                                showStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }
            }

            final String pageTitle = "Podcast (" + UiHelper.getPageTitle(this, titleResId) + ")";
        }
    }

    /**
     * startService keeps the player running beyond this activity's binding. An unbound activity
     * binds here, and an already bound one resyncs the controls at once.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            syncPlaybackState();
        }
    }

    /**
     * Adds an entry only if no entry with this id exists, so building the menu twice does not
     * duplicate entries.
     */
    private static void addMenuItem(ContextMenu menu, int id, int stringId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, stringId);
        }
    }

    /**
     * STOPPED and READY clear the status line instead of showing a label.
     */
    void showStatus(CacheStatus state) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (state == CacheStatus.STOPPED || state == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    /**
     * Decides how the current item can be played. Local files and assets play directly. A remote
     * item that is not marked unplayable plays from the cache when it is ready, streams when
     * playMode is STREAM, and otherwise is only queued for download. For example, an uncached
     * remote item in a non-stream mode with cache state NONE starts a download and sends no PLAY
     * intent.
     */
    void startPlayback(PlayMode playMode) {
        if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
            if (audioService != null) {
                // The playlist is handed to the bound player before playing, so the TRACK_INDEX
                // sent below indexes the same list.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setActive(true);
            }
            final AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null) {
                boolean canPlay = false;
                if (item.isLocalFile() || item.isAsset()) {
                    // Always play local files
                    canPlay = true;
                } else if (!item.isUnplayable() && item.isRemote()) {
                    // Remote media: play from the cache, stream it or download it
                    if (cacheService != null) {
                        if (cacheService.isReady(item.getUri())) {
                            // Cached and ready
                            canPlay = true;
                        } else {
                            if (playMode == PlayMode.STREAM) {
                                // Not cached, so stream it
                                canPlay = true;
                            } else if (canDownload(item.getUri())) {
                                // If the file hasn't been downloaded yet, then download it
                                String uri = item.getUri();
                                if (uri != null && uri.length() > 0) {
                                    if (StorageChecker.isExternalStorageAvailable()) {
                                        // Start cache download
                                        cacheService.setPosition(item.getUri(), getSeekPosition());
                                        boolean started = cacheService.download(uri, false, true);
                                        // A false return from download is reported to the user,
                                        // and playback is not started.
                                        if (!started) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
                if (canPlay) {
                    // Handle streaming, playing from cache, and playing locally
                    final Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
                    startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    // The position is taken from the seek bar in milliseconds; it is 0 when the
                    // seek bar is missing.
                    startIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                    if (cacheService != null) {
                        if (item.isLocalFile() || item.isAsset()) {
                            // Always play local files
                            cacheService.setPosition(item.getUri(), seekPosition);
                            showStatus(CacheStatus.PLAYING);
                        } else if (cacheService.isReady(item.getUri())) {
                            // Play from cache
                            cacheService.setPosition(item.getUri(), seekPosition);
                            // While the player still streams this same track, the status stays
                            // STREAMING even though the file is now cached.
                            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                                showStatus(CacheStatus.STREAMING);
                            } else {
                                showStatus(CacheStatus.PLAYING);
                            }
                        } else if (playMode == PlayMode.STREAM) {
                            // Stream mode
                            cacheService.setPosition(item.getUri(), seekPosition);
                            // While the player already plays this track from the cache, the status
                            // stays PLAYING even in stream mode.
                            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingFromCache()) {
                                showStatus(CacheStatus.PLAYING);
                            } else {
                                showStatus(CacheStatus.STREAMING);
                            }
                        }
                    } else {
                        // Only local files get here without the cache service
                        showStatus(CacheStatus.PLAYING);
                    }

                    startAudioService(startIntent);
                }
            }
        }
    }

    /**
     * Looks up the three views on first use. While playing, the pause button is shown and a tap on
     * the buttons view pauses; otherwise the play button is shown and a tap plays.
     */
    void togglePlayButtons(boolean playing) {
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
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Downloading is allowed only with a cache service and a state other than QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING; for example, PAUSED, ERROR and NONE allow it.
     */
    private boolean canDownload(String uri) {
        // Correct state to download
        boolean canDownload = false;
        if (cacheService != null) {
            CacheStatus backup = cacheService.getState(uri);
            if (backup != CacheStatus.QUEUED && backup != CacheStatus.DOWNLOADING
                && backup != CacheStatus.DOWNLOADED && backup != CacheStatus.PLAYING) {
                canDownload = true;
            }
        }
        return canDownload;
    }

    /**
     * Compares only the playlists, so it is true while the player plays any track of this
     * playlist.
     */
    private boolean isCurrentTrackPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * True only with a cache service whose state for the URI is QUEUED or DOWNLOADING.
     */
    private boolean isQueuedOrDownloading(String uri) {
        boolean result = false;
        if (cacheService != null) {
            CacheStatus backup = cacheService.getState(uri);
            if (backup == CacheStatus.QUEUED || backup == CacheStatus.DOWNLOADING) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Stricter than isCurrentTrackPlaying: the player's track index must also equal the shown
     * index.
     */
    private boolean isCurrentTrackActive() {
        return (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex);
    }

    final boolean isCurrentTrack(String uri) {
        return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
    }

    /**
     * PAUSED is recorded in the cache service before the PAUSE intent is sent, so the cached
     * status already reads PAUSED when the player's broadcast arrives. Nothing happens unless the
     * player is on the shown track of this playlist.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && audioService.getTrackIndex() == currentTrackIndex) {
            final String uri = getCurrentUri();
            if (cacheService != null) {
                cacheService.setStatus(uri, CacheStatus.PAUSED);
            }
            // Is playing, so pause it
            startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    /**
     * Looks up the status view on first use; onStop clears the field, so it is looked up again
     * after a restart.
     */
    final void showStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Returns the seek bar's progress in milliseconds, or 0 when the layout has no seek bar.
     */
    private int getSeekPosition() {
        int seekPosition = 0;
        final SeekBar sb = getSeekBar();
        if (sb != null) {
            seekPosition = seekBar.getProgress();
        }
        return seekPosition;
    }

    final void updateCacheStatus(String uri) {
        if (cacheService != null) {
            CacheStatus state = cacheService.getState(uri);
            showStatus(state);
        }
    }

    /**
     * Returns "" rather than null when there is no playlist or no item at the index, so callers
     * can compare it without null checks.
     */
    final String getCurrentUri() {
        final AudioItem item = (playlist != null) ? playlist.getItem(currentTrackIndex) : null;
        return (item != null) ? item.getUri() : "";
    }

    /**
     * The cache service keeps the last position per URI in milliseconds. A value of 0 or less
     * resets the seek bar.
     */
    final void updateProgress(String uri) {
        if (cacheService != null) {
            int progress = cacheService.getInt(uri);
            if (progress > 0) {
                SeekBar sb = getSeekBar();
                if (sb != null) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.formatMillis(progress));
                }
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * The goto item is visible when the activity is bound, a track is loaded, the player uses this
     * playlist, and the playlist's current index differs from the shown one. The menu is
     * invalidated only when visibility actually changes.
     */
    final void updateGotoMenuItem() {
        if (gotoMenuItem != null) {
            final boolean before = gotoMenuItem.isVisible();
            final boolean after = (audioService != null
                && currentTrackIndex != -1 && isCurrentTrackPlaying()
                && (playlist != null && playlist.getCurrentIndex() != currentTrackIndex));
            if (before != after) {
                gotoMenuItem.setVisible(after);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTimeText(String time) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(time);
        }
    }

    /**
     * Recomputes the download, cancel and delete items and invalidates the menu at most once, only
     * if at least one item changed. Without a cache service or playlist, all three items are
     * hidden.
     */
    final void updateMenuVisibility() {
        boolean changed = false;
        if (cacheService != null && playlist != null) {
            final String uri = getCurrentUri();
            final AudioItem item = playlist.getItem(currentTrackIndex);
            // Online media here means a remote item whose file is not ready in the cache yet.
            boolean hasOnlineMedia = (item != null && item.isRemote() && !cacheService.isReady(uri));

            if (downloadMenuItem != null) {
                final boolean before = downloadMenuItem.isVisible();
                final boolean after = (hasOnlineMedia && canDownload(uri));
                if (before != after) {
                    changed = true;
                    downloadMenuItem.setVisible(after);
                }
            }

            if (cancelDownloadMenuItem != null) {
                final boolean before = cancelDownloadMenuItem.isVisible();
                // Here only the DOWNLOADING state shows the cancel item, while
                // onPrepareOptionsMenu and the context menu also offer cancel for QUEUED.
                final boolean after = (hasOnlineMedia && cacheService != null && cacheService.getState(uri) == CacheStatus.DOWNLOADING);
                if (before != after) {
                    changed = true;
                    cancelDownloadMenuItem.setVisible(after);
                }
            }

            if (deleteMenuItem != null) {
                final boolean before = deleteMenuItem.isVisible();
                // Delete is offered only for remote items whose cached file is ready.
                final boolean after = (item != null && item.isRemote() && cacheService.isReady(getCurrentUri()));
                if (before != after) {
                    changed = true;
                    deleteMenuItem.setVisible(after);
                }
            }
        } else {
            if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
                changed = true;
                downloadMenuItem.setVisible(false);
            }
            if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
                changed = true;
                cancelDownloadMenuItem.setVisible(false);
            }
            if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
                changed = true;
                deleteMenuItem.setVisible(false);
            }
        }
        if (changed) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTimeText(String timeStr) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(timeStr);
        }
    }

    final void resetSeekBar() {
        final SeekBar sb = getSeekBar();
        if (sb != null) {
            sb.setProgress(0);
        }
        // The seek bar and the time text are reset together, so the text cannot show a time the
        // bar no longer reflects.
        setCurrentTimeText("0:00");
    }

    /**
     * Syncs the seek bar, the time texts and the play/pause buttons. When the player is prepared
     * on the shown track, duration and position come from the player; otherwise the position comes
     * from what the cache service stored. The seek bar is looked up again on every call because
     * onStop clears the field.
     */
    final void syncPlaybackState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            final boolean isRightTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex);
            final boolean playingOrPaused = (audioService.isPrepared() && isRightTrack);
            if (playingOrPaused) {
                // The player's duration is used as the maximum here; loadTrack derives the maximum
                // from the item's seconds instead.
                seekBar.setMax(audioService.getDuration());
                int seekPosition = audioService.getPosition();
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int total = audioService.getDuration();
                if (total > 0) {
                    setTotalTimeText(TimeFormatter.formatMillis(total));
                } else {
                    setTotalTimeText("0:00");
                }
                final boolean isPlaying = audioService.isPlaying();
                if (isPlaying) {
                    // progressUpdater is posted here only while the player is actually playing.
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                AudioItem item = (playlist != null) ? playlist.getItem(currentTrackIndex) : null;
                if (cacheService != null && item != null) {
                    int seekPosition = cacheService.getInt(item.getUri());
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // A new seek listener is attached on every sync, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener8(this));

            // The pause button is shown only when the player is playing this exact track;
            // otherwise the play button is shown.
            boolean displayPause = (audioService.isPlaying() && isRightTrack);
            togglePlayButtons(displayPause);
        }
    }

    final void showPausedState() {
        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    /**
     * Does nothing until currentTimeText has been looked up, for example by setCurrentTimeText,
     * because the blinking is stopped only when that view is known.
     */
    final void startProgressTimer() {
        if (progressTimer != null && currentTimeText != null) {
            progressTimer.stopBlinking();
            currentTimeText.setVisibility(TextView.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // AdManager is told about the back press before finish closes the activity.
        AdManager.onActivityBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Context menu
            case 11:
                if (cacheService != null) {
                    // With a bound cache service the third argument differs between case 11 and
                    // case 12, matching the AUTOPLAY extra sent by the unbound fallback below it.
                    cacheService.download(getCurrentUri(), false, true);
                } else {
                    final Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }
                break;

            case 12:
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false, false);
                } else {
                    final Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;

            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                break;

            case 15:
                // Play uses the preferred mode from onStart, while the Stream entry always forces
                // STREAM.
                startPlayback(streamMode);
                break;

            case 14:
                startPlayback(PlayMode.STREAM);
                break;

            case 18:
                if (isCurrentTrackPlaying()) {
                    // isCurrentTrackPlaying has already checked that audioService is not null. The
                    // position saved to the cache is reset as well, so later syncs do not restore
                    // the old one.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        final AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.setPosition(audioItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;

            case 17:
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;

            case 16:
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                break;

            case 19:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                } else {
                    final Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                break;

            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views, listeners and the action bar are set up here; services, receivers and track
        // loading wait for onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast3895);

        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            // Handle bad colors as if nothing happened
            try {
                // A colour string that ColorParser rejects with IllegalArgumentException leaves
                // the status text's default colour.
                int statusColor = ColorParser.parseColor("#bebebe");
                statusText.setTextColor(statusColor);
            } catch (IllegalArgumentException e) {
                // Ignore
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering for the context menu makes a long press on play, pause or the buttons
            // view open the menu built in onCreateContextMenu.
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

        if (titleResId == -1) {
            // The activity looks up its page index by this name, and the index then selects the
            // action-bar title.
            titleResId = UiHelper.getPageIndex(this, "com.mivorio.dev236075.app245542.Podcast3895");
        }

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            UiHelper.setupHomeButton(ab, true, themeHelper.getIconId(this, "button_grid"));
            if (titleResId >= 0) {
                UiHelper.setTitle(ab, UiHelper.getPageTitle(this, titleResId));
            } else {
                UiHelper.setTitle(ab, getString(R.string.app_name));
            }
        }

        final View bgFrosting = findViewById(R.id.background_frosting);
        if (bgFrosting != null) {
            bgFrosting.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {
            // A saved index is loaded here only when a playlist is already present; otherwise
            // onStart fetches the playlist and loads the same index.
            currentTrackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrackIndex != -1) {
                loadTrack(currentTrackIndex);
            }
        }
        if (playlist != null && currentTrackIndex == -1) {
            // No saved state, so use the passed in value
            final Intent i = getIntent();
            if (i != null) {
                // The index from the launching intent is used when no saved index exists, with -1
                // when the extra is missing.
                int trackIndex = i.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast3895_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }
        AdManager.showAd(this);

        // The hardware volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (cacheService != null && playlist != null) {
            final AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null && item.isRemote() && !cacheService.isReady(getCurrentUri())) {
                // Remote media that is not cached yet
                if (downloadsEnabled && canDownload(getCurrentUri())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }

                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }

                // Stream is offered only when the cached state is not STREAMING, DOWNLOADING,
                // DOWNLOADED, PLAYING or PAUSED.
                boolean missingState = true;
                String streamUri = getCurrentUri();
                if (cacheService != null) {
                    CacheStatus status = cacheService.getState(streamUri);
                    missingState = (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
                        && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING
                        && status != CacheStatus.PAUSED);
                }
                if (missingState) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }

                // isCurrentTrackActive is checked first, so audioService is known to be non-null
                // when isPlaying is called.
                if (isCurrentTrackActive() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }

                if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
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
                } else {
                    if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
            }
            // Rewind is offered only once the seek bar is past zero.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }

            // Delete is offered whenever the cache holds a ready file for the current URI.
            if (cacheService.isReady(getCurrentUri())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog id 0 is the about dialog; any other id goes to the superclass.
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // These items are kept so that updateMenuVisibility, updateGotoMenuItem and
        // onPrepareOptionsMenu can change them later.
        gotoMenuItem = menu.findItem(R.id.goto_current_track);
        downloadMenuItem = menu.findItem(R.id.download);
        cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
        deleteMenuItem = menu.findItem(R.id.delete);

        if (shareMenuEnabled) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    String title = "";
                    final String packageName = getTitle().toString();
                    // Build the share text
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(currentTrackIndex);
                        if (item != null) {
                            final String trackName = item.getTitle();
                            final String artist = item.getArtist();
                            final String album = item.getAlbum();
                            final String date = item.getDate();

                            boolean haveArtist = (artist != null && artist.length() > 0);
                            boolean haveAlbum = (album != null && album.length() > 0);
                            boolean haveDate = (date != null && date.length() > 0);

                            // The share text is built as the title, then artist, album and date in
                            // parentheses, then the URI. For example, with an artist but no album
                            // or date it reads "Title (Artist) uri". Each part is added only when
                            // it is non-empty, and a date that cannot be parsed is left out.
                            title = trackName;
                            if (haveArtist || haveAlbum || haveDate) {
                                title += " (";
                                if (haveArtist) {
                                    title += artist;
                                    if (haveAlbum) {
                                        title += ", " + album;
                                    }
                                    if (haveDate) {
                                        final Date parsedDate = DateParser.parse(date);
                                        if (parsedDate != null) {
                                            final CharSequence dateText = DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                            title += ", " + dateText;
                                        }
                                    }
                                } else if (haveAlbum) {
                                    title += album;
                                    if (haveDate) {
                                        final Date parsedDate = DateParser.parse(date);
                                        if (parsedDate != null) {
                                            final CharSequence dateText = DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                            title += ", " + dateText;
                                        }
                                    }
                                } else if (haveDate) {
                                    final Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        final CharSequence dateText = DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                        title += dateText;
                                    }
                                }
                                title += ")";
                            }
                            title += " ";
                            title += item.getUri();
                        }
                    } else {
                        // Without a playlist the activity title is shared instead of track
                        // details.
                        title = packageName;
                    }

                    final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));

                    actionProvider.setShareIntent(sendIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The common menu items are added after the episode items, and onOptionsItemSelected
        // passes their ids to UiHelper.handleCommonMenuItem.
        UiHelper.addCommonMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        if (progressTimer != null) {
            // The blinking is stopped before the activity goes away, so its Runnable does not keep
            // running.
            progressTimer.stopBlinking();
        }

        super.onDestroy();
        if (artworkImage != null) {
            // Dropping the drawables and the view reference releases the artwork image.
            artworkImage.setImageDrawable(null);
            artworkImage.setBackgroundDrawable(null);
            artworkImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist newPlaylist = Podcast3895_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Options-menu counterpart of onContextItemSelected: download never autoplays here. Stop
        // and rewind apply only while the player uses this playlist.
        switch (item.getItemId()) {
            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false, false);
                } else {
                    final Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;

            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                break;

            case R.id.stop:
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;

            case R.id.rewind:
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        final AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.setPosition(audioItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;

            case R.id.preferences: {
                final Intent preferencesIntent = new Intent(Podcast3895_Episode.this, PodcastPreferences.class);
                startActivity(preferencesIntent);
                break;
            }

            case R.id.goto_current_track:
                // Show the track the player is on
                if (playlist != null) {
                    // The goto item loads the track the playlist marks as current; -1 means there
                    // is none and a toast is shown.
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    } else {
                        Toast.makeText(Podcast3895_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Podcast3895_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.delete:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                } else {
                    final Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                break;

            default:
                // Ids not handled here go first to the common menu items and then to the
                // superclass.
                result = UiHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
                break;
        }

        return result;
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
        if (gotoMenuItem != null) {
            if (playlist != null && audioService != null) {
                final boolean validTrackPlaying = (playlist.isSamePlaylist(audioService.getPlaylist()));
                int trackIndex = playlist.getCurrentIndex();
                gotoMenuItem.setVisible(validTrackPlaying && trackIndex != -1 && trackIndex != currentTrackIndex);
            } else {
                gotoMenuItem.setVisible(false);
            }
        }

        if (downloadsEnabled && cacheService != null && playlist != null) {
            final String uri = getCurrentUri();
            final AudioItem item = playlist.getItem(currentTrackIndex);
            boolean hasOnlineMedia = (item != null && item.isRemote() && !cacheService.isReady(uri));

            if (downloadMenuItem != null) {
                downloadMenuItem.setVisible(hasOnlineMedia && canDownload(uri));
            }
            if (cancelDownloadMenuItem != null) {
                cancelDownloadMenuItem.setVisible(hasOnlineMedia && isQueuedOrDownloading(uri));
            }
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(item != null && item.isRemote() && cacheService.isReady(getCurrentUri()));
            }
        } else {
            if (downloadMenuItem != null) {
                downloadMenuItem.setVisible(false);
            }
            if (cancelDownloadMenuItem != null) {
                cancelDownloadMenuItem.setVisible(false);
            }
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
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
        // The index is restored in onCreate; -1 is saved when no track is loaded.
        outState.putInt("Track", currentTrackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        if (playlist == null) {
            playlist = Podcast3895_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast3895_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            if (currentTrackIndex != -1) {
                loadTrack(currentTrackIndex);
            } else {
                final Intent i = getIntent();
                if (i != null) {
                    int trackIndex = i.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    }
                }
            }
        }

        // The preferred mode is read on every start, so a change made in PodcastPreferences
        // applies on return.
        streamMode = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to the player and cache services
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class),
                cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Create an IntentFilter to listen for state changes
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Podcast3895_Episode$AudioServiceReceiver(this);

            // Register the receiver and its intent filter
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        // Create an IntentFilter to listen for download changes
        if (downloadReceiver == null) {
            IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            downloadFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloadReceiver = new Podcast3895_Episode$FileDownloaderReceiver(this);

            // Register the receiver and its intent filter
            if (downloadReceiver != null) {
                registerReceiver(downloadReceiver, downloadFilter);
            }
        }

        // Create an IntentFilter to listen for audio cache changes
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast3895_Episode$AudioCacheServiceReceiver(this);

            // Register the receiver and its intent filter
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, cacheFilter);
            }
        }

        // This sync runs before any bind has completed, so it updates the controls only when the
        // player was already bound.
        syncPlaybackState();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (cacheService != null) {
            // The cache is saved under the same file name that the cache receiver's LOADED branch
            // checks for. Without a bound service, the save request is sent as an intent instead.
            cacheService.saveCache("Podcast3895_cache.dat");
        } else {
            final Intent saveIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            saveIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3895_cache.dat");
            startService(saveIntent);
        }

        // Unbind from the services
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            // Both the bound and the requested flags are cleared, so the next onStart binds again.
            audioBindRequested = false;
            audioService = null;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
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

        // The view fields are cleared so that the next lookup finds them again from the layout, as
        // getSeekBar, showStatus and syncPlaybackState do.
        statusText = null;

        seekBar = null;

        AdManager.onActivityStopped(this);
    }
}
