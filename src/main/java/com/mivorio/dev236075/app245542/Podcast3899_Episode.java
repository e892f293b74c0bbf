/*
 * Shows one episode of the current podcast playlist and lets the user play, pause, stop, rewind,
 * stream, download or delete it. onStart fetches the playlist from Podcast3899_PlaylistManager,
 * binds to AudioService and AudioCacheService, and registers three broadcast receivers. onStop
 * saves the cache file, unbinds the services and unregisters the receivers, so audioService and
 * cacheService are null outside that window and most methods check for that. trackIndex selects
 * the shown item, and getCurrentUrl turns it into the key under which the cache service keeps
 * state and seek positions; the receivers compare incoming URIs against that key. showTrack
 * redraws the whole screen, while updatePlayerState, updateProgress and updateMenuItems refresh
 * single parts as broadcasts arrive.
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

public class Podcast3899_Episode extends SherlockActivity {
    /**
     * The Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back.
     */
    private static final String STATE_KEY_CURRENTTRACK = "Track";

    /**
     * Gates the download entries of the context menu and all three cache items in
     * onPrepareOptionsMenu.
     */
    private static boolean downloadsEnabled = true;

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Stays -1 until onCreate resolves it through UiHelper.getActivityIndex. A negative result
     * makes the action bar use the app name.
     */
    int themeId = -1;

    /**
     * Index of the shown item in playlist. -1 means no track is shown, and getCurrentUrl then
     * gives an empty string.
     */
    int trackIndex = -1;

    private boolean shareEnabled = false;

    Playlist playlist;

    AudioService audioService;
    /**
     * audioBound and audioConnecting, and their cache counterparts, guard binding. onStart binds
     * only when neither flag is set, and onStop clears both after unbinding.
     */
    boolean audioBound;
    private boolean audioConnecting;
    /**
     * Connection objects built with this activity. They are passed to bindService in onStart and
     * startAudioService, and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new EpisodeServiceConnection11(this);
    private Podcast3899_Episode$AudioServiceReceiver audioReceiver;

    AudioCacheService cacheService;
    boolean cacheBound;
    private boolean cacheConnecting;
    private ServiceConnection cacheConnection = new EpisodeCacheConnection8(this);
    private Podcast3899_Episode$AudioCacheServiceReceiver cacheReceiver;

    boolean blinkOn;

    private Podcast3899_Episode$FileDownloaderReceiver downloaderReceiver;

    SeekBar seekBar;
    ProgressBar downloadProgress;
    private TextView statusText;
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView currentTimeText;
    private TextView totalTimeText;

    private ImageView frostingImage;

    /**
     * These four are set in onCreateOptionsMenu and stay null until the menu is created; each
     * method that toggles them checks for that.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * The play mode used by the Play context entry. onStart replaces it from PodcastPreferences,
     * while the Stream entry always passes STREAM.
     */
    PlayMode streamMode = PlayMode.STREAM;

    /**
     * The cache receiver posts a delayed runnable on this handler after a deletion.
     */
    final Handler handler = new Handler();
    /**
     * playListener is set on the play button and pauseListener on the pause button.
     * updatePlayButtons swaps them on the buttons container to match the playback state.
     */
    private ActionClickListener8 playListener = new ActionClickListener8(this, (byte) 0);
    private ControlClickListener pauseListener = new ControlClickListener(this, (byte) 0);

    /**
     * Started by startTicker when playback pauses, and stopped on every other player state, in
     * stopTicker and in onDestroy.
     */
    private ProgressTicker2 ticker = new ProgressTicker2(new BlinkRunnable7(this));

    /**
     * updateProgress posts this on the seek bar one second later while the current track plays.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable8(this);

    /**
     * Looks the seek bar up once and caches it. onStop clears the field, so the next call looks it
     * up again.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Prefers the cache service's state for the URI and falls back to targetStatus when the
     * service is unbound or reports NONE. For example, a cached file whose state is DOWNLOADED
     * stays DOWNLOADED when playback starts, while a streamed episode with state NONE shows
     * PLAYING.
     */
    final CacheStatus resolveStatus(String fromUri, CacheStatus targetStatus) {
        CacheStatus status;

        if (cacheService != null) {
            status = cacheService.getState(fromUri);
        } else {
            status = CacheStatus.NONE;
        }

        if (status == CacheStatus.NONE) {
            status = targetStatus;
        }
        return status;
    }

    /**
     * Points trackIndex at the item and redraws every part of the screen from it: title, position
     * caption, date, description, artist, status, duration, saved position, menu items and play
     * controls. Does nothing when no playlist is loaded or the index has no item, which leaves
     * trackIndex unchanged.
     */
    void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);

            if (item != null) {
                this.trackIndex = trackIndex;
                String title = item.getTitle();
                String description = item.getDescription();
                String timestamp = "";
                String artist = item.getArtist();

                // A parsable date becomes a relative span at minute resolution with abbreviated
                // wording. A date DateParser cannot read is shown as it stands, and an empty one
                // hides the date line.
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date date = DateParser.parse(item.getDate());
                    Date currentDate = new Date();
                    if (date != null) {
                        CharSequence relDate = DateUtils.getRelativeTimeSpanString(date.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                        timestamp = relDate.toString();
                    } else {
                        timestamp = item.getDate();
                    }
                }

                TextView text = (TextView) findViewById(R.id.title_text);
                if (text != null) {
                    text.setText(title);
                }

                text = (TextView) findViewById(R.id.track_text);
                if (this.trackIndex != -1 && playlist != null) {
                    // The caption is one-based: index 0 of a 12-item playlist reads as 1 of 12
                    // through the x_of_y string.
                    String trackCaption = getString(R.string.x_of_y, this.trackIndex + 1, playlist.getCount());
                    if (text != null) {
                        text.setText(trackCaption);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                text = (TextView) findViewById(R.id.date_text);
                if (timestamp == null || timestamp.length() <= 0) {
                    if (text != null) {
                        text.setVisibility(View.GONE);

                    }
                } else {
                    if (text != null) {
                        text.setText(timestamp);
                        text.setVisibility(View.VISIBLE);
                    }
                }

                text = (TextView) findViewById(R.id.description_text);
                if (text != null) {
                    if (description != null) {
                        text.setText(description);
                    } else {
                        text.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                text = (TextView) findViewById(R.id.artist_text);

                // getArtist must return a non-null value here. An empty artist hides the heading,
                // divider and text together.
                if (artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(artist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                refreshStatus(item.getUrl());

                // Durations are in seconds while the seek bar counts milliseconds, so 90 seconds
                // gives a max of 90000. A duration of 0 or less keeps the previous max and total
                // text.
                if (item.getDuration() > 0) {
                    setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
                    SeekBar bar = getSeekBar();
                    if (bar != null) {
                        bar.setMax(item.getDuration() * 1000);
                    }
                }

                // Runs after setMax, since a seek bar clamps progress to its current max.
                refreshProgress(item.getUrl());

                updateGotoItem();

                updateMenuItems();

                // The play controls and status follow the bound service's state in the same way as
                // updatePlayerState. With no service bound, they keep whatever they showed before.
                if (audioService != null) {
                    updatePlayButtons(audioService.isPlaying());

                    PlayerState state = audioService.getState();

                    if (state == PlayerState.Playing) {
                        updateProgress();
                        stopTicker();
                        showStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        startTicker();
                        showStatus(CacheStatus.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetProgress();
                        stopTicker();
                        showStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        stopTicker();
                        if (playlist != null) {
                            AudioItem currentAudio = playlist.getItem(this.trackIndex);
                            // The buffering text is shown only for a downloadable item whose file
                            // is not ready in the cache, or when the cache service is unbound.
                            if (currentAudio != null && currentAudio.isDownloadable() && (cacheService == null || !cacheService.isReady(currentAudio.getUrl()))) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }

                String label = "Podcast (" + UiHelper.getActivityTitle(this, themeId) + ")";
            }
        }
    }

    /**
     * Always sends the intent through startService. The first call while unbound also binds with
     * the same intent; later calls while bound only refresh the seek bar and buttons through
     * updateProgress.
     */
    void startAudioService(Intent intent) {
        startService(intent);

        if (!audioBound) {
            audioConnecting = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateProgress();
        }
    }

    /**
     * Skips ids already in the menu, so an entry is never added twice.
     */
    private static void addMenuItem(ContextMenu menu, int menuItemId, int titleId) {
        if (menu.findItem(menuItemId) == null) {
            menu.add(Menu.NONE, menuItemId, Menu.NONE, titleId);
        }
    }

    /**
     * Finds the download bar lazily and hides it once progress reaches total: 40 of 100 stays
     * visible, while 100 of 100 is hidden.
     */
    void showDownloadProgress(int progress, int total) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(total);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Playing refreshes the bar and status, Paused starts the ticker and shows PAUSED, Stopped
     * clears the bar to 0:00, and Preparing may show the buffering text. The play button is shown
     * for every state except Playing.
     */
    void updatePlayerState(PlayerState state) {
        updatePlayButtons(state == PlayerState.Playing);

        if (state == PlayerState.Playing) {
            updateProgress();
            stopTicker();
            showStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
        } else if (state == PlayerState.Paused) {
            startTicker();
            showStatus(CacheStatus.PAUSED);
        } else if (state == PlayerState.Stopped) {
            resetProgress();
            stopTicker();
            showStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
        } else if (state == PlayerState.Preparing) {
            stopTicker();
            if (playlist != null) {
                AudioItem currentAudio = playlist.getItem(trackIndex);
                if (currentAudio != null && currentAudio.isDownloadable() && (cacheService == null || !cacheService.isReady(currentAudio.getUrl()))) {
                    setStatusText(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Needs a URI, a bound cache service and a playlist; otherwise nothing is stored. With the
     * audio service bound, its position is saved together with the state through setStateAt;
     * without it, the position is -1 and only the state is written.
     */
    void saveCacheState(String fromUri, CacheStatus status) {
        if (fromUri != null && cacheService != null && playlist != null) {
            int position;

            if (audioService != null) {
                position = audioService.getPosition();
            } else {
                position = -1;
            }

            if (position != -1) {
                cacheService.setStateAt(fromUri, position, status);
            } else {
                cacheService.setState(fromUri, status);
            }
        }
    }

    /**
     * STOPPED and READY clear the status line; every other state shows its own label.
     */
    void showStatus(CacheStatus state) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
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
     * Requires a playlist that holds trackIndex. Local files and resources always play from the
     * seek bar position, and live streams do nothing. A downloadable item plays when the cache
     * holds the file, streams when mode is STREAM, and otherwise starts a download if canDownload
     * allows it. A downloadable item with no cache service bound only shows an error toast.
     */
    void startPlayback(PlayMode mode) {
        if (playlist != null && playlist.hasTrack(trackIndex)) {
            // Hands the playlist to a bound service before the PLAY intent, because the intent's
            // TRACK_INDEX refers to positions in this playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(trackIndex);

            if (item != null) {
                if (item.isLocalFile() || item.isResource()) {
                    Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

                    // The seek bar position is both sent as SEEK_TO and stored in the cache, so
                    // the next refreshProgress starts from the same millisecond.
                    int progress = getSeekProgress();
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", progress);
                    if (cacheService != null) {
                        cacheService.putInt(item.getUrl(), progress);
                    }

                    showStatus(CacheStatus.PLAYING);  // Pre-configure while buffering
                    startAudioService(intent);
                } else if (!item.isLiveStream()) {
                    // Items that are not local, not a resource, not live and not downloadable fall
                    // through without any action.
                    if (item.isDownloadable()) {
                        if (cacheService != null) {
                            if (cacheService.isReady(item.getUrl())) {
                                Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

                                int progress = getSeekProgress();
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", progress);
                                cacheService.putInt(item.getUrl(), progress);

                                // When the service is already streaming this URL, the label stays
                                // STREAMING even though the cache now holds the file.
                                if (audioService != null && isCurrentUrl(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
                                    showStatus(CacheStatus.STREAMING);  // Pre-configure while buffering
                                } else {
                                    showStatus(CacheStatus.PLAYING);  // Pre-configure while buffering
                                }

                                startAudioService(intent);
                            } else if (mode == PlayMode.STREAM) {
                                Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

                                int progress = getSeekProgress();
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", progress);
                                cacheService.putInt(item.getUrl(), progress);

                                // When the service is already playing the cached file for this
                                // URL, PLAYING is shown instead of STREAMING.
                                if (audioService != null && isCurrentUrl(audioService.getCurrentItem().getUrl()) && audioService.isPlayingCachedFile()) {
                                    showStatus(CacheStatus.PLAYING);  // Pre-configure while buffering
                                } else {
                                    showStatus(CacheStatus.STREAMING);  // Pre-configure while buffering
                                }

                                startAudioService(intent);
                            } else if (canDownload(item.getUrl())) {
                                String fromUri = item.getUrl();

                                if (fromUri != null && fromUri.length() > 0) {
                                    // A download needs writable external storage; otherwise a
                                    // toast is shown and nothing is queued.
                                    boolean writeAllowed = StorageChecker.isExternalStorageWritable();

                                    if (writeAllowed) {
                                        cacheService.putInt(item.getUrl(), getSeekProgress());

                                        boolean ok = cacheService.download(fromUri, false, true);

                                        if (!ok) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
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
    }

    /**
     * While playing, the buttons container sends clicks to pauseListener and only the pause button
     * is visible. Otherwise clicks go to playListener and only the play button shows.
     */
    void updatePlayButtons(boolean playing) {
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
     * Returns false while the cache service is unbound. Any state other than QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING allows a download, for example NONE, CANCELLED or ERROR.
     */
    private boolean canDownload(String url) {
        boolean result = false;
        if (cacheService != null) {
            CacheStatus state = cacheService.getState(url);
            if (state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when the bound service holds this screen's playlist, whatever track it is on.
     */
    private boolean isPlayingCurrent() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * True only for QUEUED or DOWNLOADING; this decides whether the cancel entries are shown.
     */
    private boolean isQueued(String url) {
        boolean result = false;
        if (cacheService != null) {
            CacheStatus state = cacheService.getState(url);
            if (state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING) {
                result = true;
            }
        }
        return result;
    }

    void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Stricter than isPlayingCurrent: the service must also be on the shown track.
     */
    private boolean isCurrentPlaying() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex);
    }

    /**
     * Never matches null or an empty string, so the empty result of getCurrentUrl matches nothing.
     */
    final boolean isCurrentUrl(String url) {
        return (url != null && url.length() > 0 && url.equals(getCurrentUrl()));
    }

    /**
     * Acts only when the service is on this playlist and track. It records PAUSED for the URL
     * before sending the PAUSE intent.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean onPlaylist = playlist.matches(audioService.getPlaylist());

            if (onPlaylist && audioService.getTrackIndex() == trackIndex) {
                if (cacheService != null) {
                    cacheService.setState(getCurrentUrl(), CacheStatus.PAUSED);
                }
                Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    final void setStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Returns 0 when the seek bar is not in the layout.
     */
    private int getSeekProgress() {
        int result = 0;
        SeekBar bar = getSeekBar();
        if (bar != null) {
            result = bar.getProgress();
        }
        return result;
    }

    /**
     * Leaves the status text as it was while the cache service is unbound.
     */
    final void refreshStatus(String fromUri) {
        if (cacheService != null) {
            CacheStatus state = cacheService.getState(fromUri);
            showStatus(state);
        }
    }

    /**
     * The URL of the shown item, used as the key for cache state and saved positions. It is empty
     * when no playlist is loaded or trackIndex has no item.
     */
    final String getCurrentUrl() {
        if (playlist == null) {
            return "";
        }
        AudioItem item = playlist.getItem(trackIndex);
        return item != null ? item.getUrl() : "";
    }

    /**
     * Restores the saved position for fromUri. A value of 0 or less resets the bar.
     */
    final void refreshProgress(String fromUri) {
        if (cacheService != null) {
            int seekPosition = cacheService.getInt(fromUri);

            if (seekPosition > 0) {
                SeekBar bar = getSeekBar();
                if (bar != null) {
                    bar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
                }
            } else {
                resetProgress();
            }
        }
    }

    /**
     * Shows the go-to entry only when the service plays this playlist and a track other than the
     * shown one is current, for example while track 4 plays and track 1 is shown. The menu is
     * invalidated only when the visibility actually changes.
     */
    final void updateGotoItem() {
        if (gotoTrackItem != null) {
            boolean oldVisible = gotoTrackItem.isVisible();
            boolean visible = (audioService != null && trackIndex != -1 && isPlayingCurrent() && (playlist == null || playlist.getCurrentIndex() != trackIndex));

            if (oldVisible != visible) {
                gotoTrackItem.setVisible(visible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    /**
     * Recomputes the visibility of the download, cancel and delete entries from the cache state of
     * the shown URL, and invalidates the menu once, only if any of them changed. Download needs a
     * downloadable, uncached item that canDownload allows; delete needs the file ready in the
     * cache. Without a cache service or a playlist, all three are hidden.
     */
    final void updateMenuItems() {
        boolean changed = false;

        if (cacheService != null && playlist != null) {
            String fromUri = getCurrentUrl();

            AudioItem item =  playlist.getItem(trackIndex);
            boolean canDownload = item != null && item.isDownloadable() && !cacheService.isReady(fromUri);

            if (downloadItem != null) {
                boolean oldVisible = downloadItem.isVisible();
                boolean visible = canDownload && canDownload(fromUri);

                if (oldVisible != visible) {
                    downloadItem.setVisible(visible);
                    changed = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean oldVisible = cancelDownloadItem.isVisible();
                // Cancel needs the state DOWNLOADING here, while onPrepareOptionsMenu also shows
                // it for QUEUED.
                boolean visible = canDownload && (cacheService != null && cacheService.getState(fromUri) == CacheStatus.DOWNLOADING);

                if (oldVisible != visible) {
                    cancelDownloadItem.setVisible(visible);
                    changed = true;
                }
            }

            if (deleteItem != null) {
                boolean oldVisible = deleteItem.isVisible();
                boolean visible = cacheService.isReady(getCurrentUrl());

                if (oldVisible != visible) {
                    deleteItem.setVisible(visible);
                    changed = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }

        if (changed) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Finds the current-time label lazily; stopTicker acts only once this field has been set.
     */
    final void setCurrentTimeText(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * Returns the bar to 0 and the label to 0:00 without touching the position stored in the
     * cache.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Looks up the seek bar again on every call and needs a bound audio service. If the service is
     * not prepared or plays another track, the bar shows the position saved in the cache for the
     * shown item, or 0. Otherwise it takes max, position and total time from the service and,
     * while playing, schedules progressUpdater one second later. It then installs a fresh seek
     * listener, and shows the buttons as playing only when the shown track is the one playing.
     */
    final void updateProgress() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            boolean onPlaylist = playlist != null && playlist.matches(audioService.getPlaylist());
            boolean current = (onPlaylist && audioService.getTrackIndex() == trackIndex);
            if (!audioService.isPrepared() || !current) {
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;

                if (cacheService != null && item != null) {
                    int seekPosition = cacheService.getInt(item.getUrl());
                    // A stored value of 0 or less resets the bar to 0:00, the same as
                    // refreshProgress.
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
                    }  else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            } else {
                // The service's duration and position are formatted with formatMillis, so they use
                // the same millisecond unit as the bar.
                seekBar.setMax(audioService.getDuration());

                int seekPosition = audioService.getPosition();
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
                }  else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }

                int duration = audioService.getDuration();
                // A duration of 0 or less is shown as 0:00.
                if (duration > 0) {
                    setTotalTimeText(TimeFormatter.formatMillis(duration));
                }  else {
                    setTotalTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }

            seekBar.setOnSeekBarChangeListener(new SeekBarListener8(this));

            boolean playing = (audioService.isPlaying() && current);

            updatePlayButtons(playing);
        }
    }

    final void startTicker() {
        if (ticker != null) {
            ticker.start();
        }
    }

    /**
     * Acts only once currentTimeText has been looked up. After stopping the ticker, it leaves the
     * current-time text visible.
     */
    final void stopTicker() {
        if (ticker != null && currentTimeText != null) {
            ticker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifies AdManager and then finishes, instead of calling the default back handling.
     */
    @Override public void onBackPressed() {
        AdManager.onBackPressed(this);
        finish();
    }

    /**
     * Ids 11 to 19 are the entries that onCreateContextMenu adds. Download, cancel and delete go
     * through the bound cache service. When the service is unbound, download and delete fall back
     * to an intent to AudioCacheService, and cancel does nothing.
     */
    @Override public boolean onContextItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {
            // Download and play: the intent fallback sets AUTOPLAY true, so the cache receiver
            // starts playback when the file arrives.
            case 11:
                if (cacheService != null) {
                    cacheService.download(getCurrentUrl(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                    startService(intent);
                }
                return true;

            // Download only: AUTOPLAY false, so the cache receiver just marks the episode
            // DOWNLOADED.
            case 12:
                if (cacheService != null) {
                    cacheService.download(getCurrentUrl(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUrl());
                }
                return true;

            case 14:
                startPlayback(PlayMode.STREAM);
                return true;

            // Play uses the preferred mode loaded in onStart, while the Stream entry above always
            // streams.
            case 15:
                startPlayback(streamMode);
                return true;

            case 16:
                if (isCurrentPlaying()) {
                    pausePlayback();
                }
                return true;

            case 17:
                if (isPlayingCurrent()) {
                    Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            // Rewind seeks the service to 0 and clears the stored position of the playlist's
            // current item. The on-screen bar is reset only when that item is the shown track.
            // getSeekBar fills the seekBar field before it is used.
            case 18:
                if (isPlayingCurrent()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.putInt(currentItem.getUrl(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;

            case 19:
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentUrl());
                } else {
                    Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }

    }

	/**
	 * Inflates the layout, wires the play, pause and buttons views to their listeners and to the
	 * context menu, sets up the action bar, and restores trackIndex from a saved state. The
	 * services and the playlist are attached later, in onStart.
	 */
	@Override public void onCreate( Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast3899);

        TextView statusTextTemp = (TextView)findViewById(R.id.status_text);
        if (statusTextTemp != null) {
            // An IllegalArgumentException from ColorParser leaves the layout's text color in
            // place.
            try {
                statusTextTemp.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException e) {
            }
        }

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

        if (themeId == -1) {
            // Resolved only once; a negative index makes the title below fall back to the app
            // name.
            themeId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app245542.Podcast3899");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "button_grid"));

            if (themeId >= 0) {
                UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, themeId));
            }
            else {
                UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
            }
        }

        View imageControlFrost = findViewById(R.id.background_frosting);
        if (imageControlFrost != null) {
            imageControlFrost.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {
            // Restores the shown track index, which onStart redraws after it fetches the playlist.
            trackIndex = savedInstanceState.getInt(STATE_KEY_CURRENTTRACK);
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int extraTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast3899_PlaylistManager.getCurrentPlaylist();
                showTrack(extraTrackIndex);
            }
        }

        AdManager.onActivityCreated(this);

        // The hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

    /**
     * Builds the long-press menu from the cache and player state of the shown track, but only when
     * both the cache service and the playlist are available. A downloadable item not yet cached
     * offers download, cancel, stream, pause and stop as they apply; any other item offers play,
     * pause and stop. Rewind is added when the seek bar is past 0, and delete when the cache holds
     * the file.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (cacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);

                boolean canDownload = item != null && item.isDownloadable() && !cacheService.isReady(getCurrentUrl());
                if (canDownload) {
                    if (downloadsEnabled && canDownload(getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isQueued(getCurrentUrl())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    boolean canStream = true;
                    String fromUri = getCurrentUrl();

                    if (cacheService != null) {
                        CacheStatus state = cacheService.getState(fromUri);
                        // Streaming is not offered once the episode is streaming, downloading,
                        // downloaded, playing or paused.
                        if (state == CacheStatus.STREAMING || state == CacheStatus.DOWNLOADING || state == CacheStatus.DOWNLOADED || state == CacheStatus.PLAYING || state == CacheStatus.PAUSED) {
                            canStream = false;
                        }
                    }

                    if (canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    // Pause and stop are offered only while the shown track is the service's
                    // current track.
                    if (isCurrentPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    if (audioService != null) {
                        if (!isCurrentPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                        if (isCurrentPlaying() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }
                        if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    } else {
                        // isCurrentPlaying is false while audioService is null, so the condition
                        // short-circuits and Play is always added here.
                        if (!isCurrentPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                    }
                }
                // Uses the seekBar field directly; while that field is null, no rewind entry is
                // offered.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                if (cacheService.isReady(getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }

    }

    /**
     * Id 0 builds the about dialog; other ids go to the default handling.
     */
    @Override protected Dialog onCreateDialog(int id) {

        Dialog result;

        switch (id) {
            case 0:
            result = AboutDialogFactory.createAboutDialog(this);
            break;

            default:
            result = super.onCreateDialog(id);
            break;
        }

        return result;
    }

    /**
     * Inflates the options menu and keeps references to the go-to, download, cancel and delete
     * items, so updateGotoItem, updateMenuItems and onPrepareOptionsMenu can toggle them later.
     * With sharing enabled, the share provider gets a plain-text intent; otherwise the share item
     * is removed.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");

                    String shareMessage = "";
                    String title = getTitle().toString();

                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);

                        if (item != null) {
                            String itemTitle = item.getTitle();
                            String artist = item.getArtist();
                            String genre = item.getGenre();
                            String date = item.getDate();
                            boolean hasArtist = artist != null && artist.length() > 0;
                            boolean hasGenre = genre != null && genre.length() > 0;
                            boolean hasDate = date != null && date.length() > 0;

                            // Metadata goes in parentheses after the title. For example, title
                            // Episode 5 with artist Host gives Episode 5 (Host), and the item's
                            // URL follows after a space.
                            if (hasArtist || hasGenre || hasDate) {
                                itemTitle += " (";

                                if (hasArtist) {
                                    itemTitle += artist;

                                    if (hasGenre) {
                                        itemTitle += ", " + genre;
                                    }

                                    if (hasDate) {
                                        Date dateObj = DateParser.parse(date);
                                        if (dateObj != null) {
                                            itemTitle += ", " + DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasGenre) {
                                    itemTitle += genre;

                                    if (hasDate) {
                                        Date dateObj = DateParser.parse(date);
                                        if (dateObj != null) {
                                            itemTitle += ", " + DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }

                                if (hasDate) {
                                    Date dateObj = DateParser.parse(date);
                                    if (dateObj != null) {
                                        itemTitle += DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                itemTitle += ")";
                            }

                            shareMessage = itemTitle + " ";

                            shareMessage += item.getUrl();
                        }
                    } else {
                        // Without a playlist, the message is the activity title.
                        shareMessage = title;
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareMessage));
                    shareProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The common menu items are added whatever the share setting is.
        UiHelper.addCommonMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the ticker before the activity goes away, and drops the frosting image's drawables
     * after the superclass call.
     */
    @Override protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        if (ticker != null) {
            ticker.stop();
        }

        super.onDestroy();

        if (frostingImage != null) {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }
    
    /**
     * Keeps the new intent for later getIntent calls and switches to the manager's current
     * playlist if it has one. The track is redrawn only when the intent names one.
     */
    @Override protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist playlist = Podcast3899_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }

            int extraTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (extraTrackIndex != -1) {
                showTrack(extraTrackIndex);
            }
        }
    }  

        /**
         * Mirrors the context menu for stop, download, cancel, rewind and delete, and adds
         * preferences and jump-to-current-track. Unknown ids go to UiHelper before the default
         * handling.
         */
        @Override public boolean onOptionsItemSelected(MenuItem item) {

                Intent intent;

                switch (item.getItemId()) {
                        case R.id.stop:
                                if (isPlayingCurrent()) {
                                        intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                                        startService(intent);
                                }
                                return true;

                        case R.id.preferences:
                                startActivity(new Intent(this, PodcastPreferences.class));
                                return true;

                        case R.id.download:
                                if (cacheService != null) {
                                        cacheService.download(getCurrentUrl(), false, false);
                                } else {
                                        intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                                        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                        startService(intent);
                                }
                                return true;

                        case R.id.cancel_download:
                                if (cacheService != null) {
                                        cacheService.cancelDownload(getCurrentUrl());
                                }
                                return true;

                        // Jumps to the playlist's current index, with a toast when no track is
                        // current or no playlist is loaded.
                        case R.id.goto_current_track:
                                if (playlist != null) {
                                        int index = playlist.getCurrentIndex();
                                        if (index != -1) {
                                                showTrack(index);
                                        } else {
                                                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                                        }
                                } else {
                                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                }
                                return true;

                        case R.id.rewind:
                                if (isPlayingCurrent()) {
                                        audioService.seekTo(0);

                                        if (cacheService != null && playlist != null) {
                                                AudioItem currentItem = playlist.getCurrentItem();
                                                if (currentItem != null) {
                                                        cacheService.putInt(currentItem.getUrl(), 0);
                                                }
                                        }

                                        if (getSeekBar() != null && isCurrentPlaying()) {
                                                seekBar.setProgress(0);
                                                setCurrentTimeText("0:00");
                                        }
                                }
                                return true;

                        case R.id.delete:
                                if (cacheService != null) {
                                        cacheService.deleteItem(getCurrentUrl());
                                } else {
                                        Intent intent2 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                        intent2.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                                        startService(intent2);
                                }
                                return true;

                        default:
                                if (UiHelper.handleCommonMenuItem(this, item)) {
                                        return true;
                                }
                }

                return super.onOptionsItemSelected(item);
        }

    @Override protected void onPause() {
        AdManager.onActivityPaused(this);

        super.onPause();
    }

    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Sets visibility from scratch each time the menu is prepared. Go-to is shown when the service
     * holds this playlist and its current index is set and differs from trackIndex. Cancel follows
     * isQueued here, so both QUEUED and DOWNLOADING show it. With downloads disabled, or a service
     * or playlist missing, all three cache items are hidden.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {

        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean visible = playlist.matches(audioService.getPlaylist());

                int current = playlist.getCurrentIndex();
                visible = (visible && current != -1 && current != trackIndex);

                gotoTrackItem.setVisible(visible);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        if (downloadsEnabled && cacheService != null && playlist != null) {
            String fromUri = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canDownload = item != null && item.isDownloadable() && !cacheService.isReady(fromUri);

            if (downloadItem != null) {
                downloadItem.setVisible(canDownload && canDownload(fromUri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canDownload && isQueued(fromUri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(cacheService.isReady(getCurrentUrl()));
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

    @Override protected void onRestoreInstanceState( Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override protected void onResume() {
        super.onResume();
        
        AdManager.onActivityResumed(this);
    }
    
    @Override public Object onRetainNonConfigurationInstance()  {
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves trackIndex so that onCreate can restore the shown track after recreation.
     */
    @Override public void onSaveInstanceState( Bundle savedInstanceState ) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(STATE_KEY_CURRENTTRACK, trackIndex);
    }
    
    /**
     * Attaches everything that onStop releases. It fetches the playlist, shows the track from
     * saved state or the TRACK_INDEX extra, loads the play mode preference, binds both services,
     * registers the three receivers and refreshes the seek bar. Each receiver is created only when
     * its field is null, which onStop restores.
     */
    @Override protected void onStart() {
        super.onStart();
        
        AdManager.onActivityStarted(this);
        
        if (playlist == null) {
            playlist = Podcast3899_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast3899_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int extraTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (extraTrackIndex != -1) {
                        showTrack(extraTrackIndex);
                    }
                }
            }
        }

        streamMode = PodcastPreferences.getDefaultPlayMode(this);

        // The connecting flag stops a second bind while one is pending; onStop clears it only
        // after unbinding a bound service.
        if (!audioBound && !audioConnecting) {
            audioConnecting = true;

            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
            // PLAYER_TYPE 2 matches the type the audio receiver accepts for state changes.
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheConnecting) {
            cacheConnecting = true;

            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Podcast3899_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (downloaderReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            filter2.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            filter2.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            filter2.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            filter2.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new Podcast3899_Episode$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, filter2);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter3.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter3.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter3.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter3.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter3.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter3.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast3899_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter3);
            }
        }

        // Has no effect until the audio service is bound, since updateProgress needs it.
        updateProgress();
    }

    /**
     * Saves the cache under the same file name that the cache receiver's LOADED branch checks,
     * directly or through a SAVE_CACHE intent when the service is unbound. It then unbinds both
     * services, unregisters the receivers, and clears the stored status and seek bar views so the
     * next start looks them up again.
     */
    @Override protected void onStop() {
        super.onStop();

        if (cacheService != null) {
            cacheService.saveCache("Podcast3899_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3899_cache.dat");
            startService(intent);
        }

        // Each service field is nulled together with its flags, so the null checks elsewhere treat
        // the screen as unbound.
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioConnecting = false;
            audioService = null;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheConnecting = false;
            cacheService = null;
        }

        // Receivers are unregistered and nulled so that onStart registers fresh ones.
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

        statusText = null;
        seekBar = null;

        AdManager.onActivityStopped(this);
    }
}
