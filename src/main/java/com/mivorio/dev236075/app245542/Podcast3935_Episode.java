/*
 * Shows one episode of the current podcast playlist and controls its playback and offline copy.
 * onStart loads the playlist, renders the item at currentTrack through showTrack, binds
 * AudioService and AudioCacheService and registers three receivers. onStop saves the cache file,
 * unbinds, unregisters and drops view references, so service fields and views are null-checked or
 * looked up lazily. The shown item's URL from getCurrentFile() is the common key: broadcasts are
 * matched against it, and the cache service keeps a CacheStatus and a saved seek position under
 * it. Buttons and both menus act through playTrack, pausePlayback or cache-service calls, with
 * service intents as the fallback while the cache is unbound.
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

public class Podcast3935_Episode extends SherlockActivity {
    /**
     * Package-private so the receivers can read it. It is cleared in onStop and found again on
     * demand. Its max and progress are in milliseconds, since showTrack sets the max to the
     * duration in seconds times 1000.
     */
    SeekBar seekBar;

    /**
     * Looked up lazily by setCurrentTime. startProgressTimer does nothing while this field is
     * still null.
     */
    TextView currentTimeText;

    private TextView totalTimeText;

    private TextView statusText;

    private ImageView frostingView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private View buttonsView;

    /**
     * Download bar shared with the cache and downloader receivers. They look it up when it is null
     * and hide it when a download ends.
     */
    ProgressBar downloadProgress;

    /**
     * Tested together with serviceBinding before binding. onStop clears both flags after
     * unbinding.
     */
    boolean serviceBound;

    /**
     * Set just before bindService so that onStart does not start a second bind while the first
     * connection is still pending.
     */
    private boolean serviceBinding;

    /**
     * Cache-service counterparts of the two audio binding flags, with the same set-before-bind and
     * clear-on-stop rules.
     */
    boolean cacheBound;

    private boolean cacheBinding;

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means the theme has not been resolved yet. onCreate looks it up once; a negative result
     * makes the action bar show the app name instead of a theme title.
     */
    int themeId = -1;

    boolean needsRefresh;

    /**
     * Index of the shown playlist item, -1 before any track is shown. showTrack changes it only
     * for an index that has an item, and onCreate also restores it from the saved "Track" value.
     */
    int currentTrack = -1;

    /**
     * The options-menu items are captured in onCreateOptionsMenu so that updateGotoMenu,
     * updateDownloadMenu and onPrepareOptionsMenu can toggle them. They stay null until the menu
     * is built.
     */
    private MenuItem gotoCurrentItem;

    private MenuItem downloadItem;

    private MenuItem cancelDownloadItem;

    private MenuItem deleteItem;

    /**
     * When false, onCreateOptionsMenu removes the share item from the menu.
     */
    private boolean shareMenuEnabled = false;

    /**
     * Static switch that gates the download entries in both the context menu and
     * onPrepareOptionsMenu.
     */
    private static boolean downloadsEnabled = true;

    /**
     * Preferred play mode, read from preferences in every onStart. It is used by context item 15,
     * while item 14 always streams.
     */
    PlayMode playMode = PlayMode.STREAM;

    /**
     * Used by the cache receiver to post a delayed refresh after a delete.
     */
    final Handler handler = new Handler();

    /**
     * The two click listeners are swapped onto the buttons view by updateButtons, depending on
     * whether playback is running.
     */
    private EpisodeSecondaryClickListener playClickListener = new EpisodeSecondaryClickListener(this, (byte) 0);

    private EpisodeActionClickListener3 pauseClickListener = new EpisodeActionClickListener3(this, (byte) 0);

    private ServiceConnection audioConnection = new EpisodeServiceConnection6(this);

    private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection6(this);

    /**
     * Started and stopped through startProgressTimer and stopProgressTimer.
     */
    private ProgressTicker2 progressTimer = new ProgressTicker2(new EpisodeBlinkRunnable5(this));

    /**
     * Posted on the seek bar 1000 ms ahead by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new EpisodeProgressRunnable3(this);

    /**
     * Bound service, null until its connection supplies it and again after onStop, so every use
     * checks for null first.
     */
    AudioService audioService;

    private Podcast3935_Episode$AudioServiceReceiver audioReceiver;

    private Podcast3935_Episode$FileDownloaderReceiver downloaderReceiver;

    AudioCacheService cacheService;

    private Podcast3935_Episode$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Shared with the receivers. It is loaded from Podcast3935_PlaylistManager in onStart and may
     * be replaced in onNewIntent.
     */
    Playlist playlist;

    /**
     * Looks the bar up only while the field is null, so the next call after onStop clears it finds
     * the view again.
     */
    final SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        return this.seekBar;
    }

    /**
     * Returns the cache service's status for the URL unless it is NONE or the cache is unbound; in
     * those cases the fallback is returned. For example, a cached DOWNLOADED wins over a fallback
     * of PLAYING, while NONE yields PLAYING.
     */
    final CacheStatus resolveState(String str, CacheStatus fallback) {
        CacheStatus fetchState = CacheStatus.NONE;
        if (this.cacheService != null) {
            fetchState = this.cacheService.getState(str);
        }

        return fetchState == CacheStatus.NONE ? fallback : fetchState;
    }

    /**
     * Renders the playlist item at index n and makes it current. An index without an item, or no
     * playlist at all, leaves both the screen and currentTrack untouched. After the text fields it
     * refreshes the status, duration and saved position from the cache, then the menus. When the
     * audio service is bound, it also sets the buttons, seek bar and status for the service's
     * player state, with the same per-state steps the audio receiver uses.
     */
    void showTrack(int n) {
        if (this.playlist != null) {
            AudioItem audioItem = this.playlist.getItem(n);
            if (audioItem != null) {
                this.currentTrack = n;
                String str = audioItem.getTitle();
                String str3 = audioItem.getDescription();
                String str4 = "";
                // A date that DateParser cannot parse is shown as the raw string. A parsed date
                // becomes a relative span from now, measured in whole minutes at least and worded
                // with abbreviations.
                if (audioItem.getDateString() != null && audioItem.getDateString().length() > 0) {
                    Date date = DateParser.parse(audioItem.getDateString());
                    Date now = new Date();
                    str4 = date == null ? audioItem.getDateString() : (DateUtils.getRelativeTimeSpanString(date.getTime(),
                            now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                            DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString());
                }

                TextView textView = (TextView) this.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(str);
                }

                textView = (TextView) this.findViewById(R.id.track_text);
                if (currentTrack != -1 && playlist != null) {
                    // Shows a 1-based position: currentTrack 0 in a 12-item playlist passes 1 and
                    // 12 to the x_of_y string.
                    String str17 = getString(R.string.x_of_y, currentTrack + 1, playlist.getSize());
                    if (textView != null) {
                        textView.setText(str17);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else if (textView != null) {
                    textView.setVisibility(View.GONE);
                }

                textView = (TextView) this.findViewById(R.id.date_text);
                // An empty date hides the date view instead of showing blank text.
                if (str4 != null && str4.length() > 0) {
                    if (textView != null) {
                        textView.setText(str4);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else if (textView != null) {
                    textView.setVisibility(View.GONE);
                }

                textView = (TextView) this.findViewById(R.id.description_text);
                if (textView != null) {
                    // A null description shows the no_description text instead.
                    if (str3 != null) {
                        textView.setText(str3);
                    } else {
                        textView.setText(getString(R.string.no_description));
                    }
                }

                textView = (TextView) this.findViewById(R.id.artist_heading);
                View view = this.findViewById(R.id.artist_line);
                TextView textView2 = (TextView) this.findViewById(R.id.artist_text);
                String str19 = audioItem.getOwner();
                // An empty owner hides the artist heading, line and text together; a non-empty one
                // shows all three.
                if (str19.length() > 0) {
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(str19);
                        textView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }

                this.refreshStatus(audioItem.getUrl());
                // The max is set in milliseconds before restoreSavedPosition runs, because SeekBar
                // clamps progress to its max. A 90-second item gives a max of 90000. Items with no
                // positive duration keep the previous max and total time.
                if (audioItem.getDurationSeconds() > 0) {
                    setTotalTime(FormatUtils.formatDuration(audioItem.getDurationSeconds()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(audioItem.getDurationSeconds() * 1000);
                    }
                }
                restoreSavedPosition(audioItem.getUrl());

                this.updateGotoMenu();
                this.updateDownloadMenu();
                // When bound, the buttons and seek bar follow the service's current state, so a
                // screen shown during playback starts out matching the player.
                if (audioService != null) {
                    boolean z = audioService.isPlaying();
                    updateButtons(z);
                    PlayerState state = audioService.getState();
                    if (state == PlayerState.Playing) {
                        updateSeekBar();
                        startProgressTimer();
                        updateStatus(resolveState(getCurrentFile(), CacheStatus.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        this.stopProgressTimer();
                        updateStatus(CacheStatus.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        this.resetProgress();
                        this.startProgressTimer();
                        updateStatus(resolveState(getCurrentFile(), CacheStatus.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        this.startProgressTimer();
                        if (playlist != null) {
                            AudioItem audioItem2 = playlist.getItem(currentTrack);
                            if (audioItem2 != null && audioItem2.isDownloadable()) {
                                if (cacheService == null || !cacheService.isReady(audioItem2.getUrl())) {
                                    this.setStatus(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }

                String str6 = "Podcast (" + UiHelper.getThemeTitle(this, this.themeId) + ")";
            }
        }
    }

    /**
     * startService keeps the service running independently of this binding. The service is then
     * bound only if it is not bound yet; an already-bound service just has the seek bar refreshed.
     */
    void startAudioService(Intent intent) {
        this.startService(intent);
        if (!this.serviceBound) {
            this.serviceBinding = true;
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        } else this.updateSeekBar();
    }

    /**
     * STOPPED and READY clear the status line; every other status shows its label from
     * CacheStatus.getLabel.
     */
    void updateStatus(CacheStatus cacheStatus) {
        if (this.statusText == null) {
            this.statusText = (TextView) this.findViewById(R.id.status_text);
        }

        if (this.statusText != null) {
            if (cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY) {
                this.statusText.setText("");
            } else this.statusText.setText(cacheStatus.getLabel(this));
        }
    }

    /**
     * Plays or fetches the shown item, and does nothing unless the playlist has a valid
     * currentTrack. With the audio service bound, it first hands over the playlist and asks it to
     * prepare and play when ready. Local or stream-only items, and downloadable items already in
     * the cache, play at once. An uncached downloadable item streams in STREAM mode; in any other
     * mode it starts a download when canDownload allows it.
     */
    void playTrack(PlayMode mode) {
        if (this.playlist != null) {
                if (playlist.isValidIndex(this.currentTrack)) {

                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.prepare();
                        this.audioService.setPlayWhenReady(true);
                    }

                    AudioItem audioItem = this.playlist.getItem(this.currentTrack);
                    if (audioItem != null) {
                        if (audioItem.isLocal() || audioItem.isStreamOnly()) {
                            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.currentTrack);
                            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            // The seek bar position is sent as SEEK_TO and also saved under the
                            // item URL, so the stored resume point matches where playback starts.
                            int n = getSeekPosition();
                            intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", n);
                            if (this.cacheService != null) {
                                this.cacheService.putInt(audioItem.getUrl(), n);
                            }
                            this.updateStatus(CacheStatus.PLAYING);
                            this.startAudioService(intent);
                        } else if (!audioItem.isLocal() && audioItem.isDownloadable()) {
                                    if (this.cacheService != null) {
                                        if (this.cacheService.isReady(audioItem.getUrl())) {
                                            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                            intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.currentTrack);
                                            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                                            int n = getSeekPosition();
                                            intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", n);
                                            this.cacheService.putInt(audioItem.getUrl(), n);
                                            // For a cached item, the status shows STREAMING only
                                            // when the service is streaming this same file;
                                            // otherwise it shows PLAYING.
                                            if (this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUrl()) && this.audioService.isStreaming())
                                                this.updateStatus(CacheStatus.STREAMING);
                                            else this.updateStatus(CacheStatus.PLAYING);
                                            this.startAudioService(intent);
                                        } else {
                                            if (mode == PlayMode.STREAM) {
                                                Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                                intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.currentTrack);
                                                intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                                                int n = getSeekPosition();
                                                intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", n);
                                                this.cacheService.putInt(audioItem.getUrl(), n);
                                                // For an uncached item in STREAM mode, the status
                                                // shows PLAYING only when the service reports
                                                // playing this file from cache; otherwise it shows
                                                // STREAMING.
                                                if (this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUrl()) && this.audioService.isPlayingFromCache())
                                                    this.updateStatus(CacheStatus.PLAYING);
                                                else this.updateStatus(CacheStatus.STREAMING);
                                                this.startAudioService(intent);
                                            } else if (this.canDownload(audioItem.getUrl())) {
                                                String url = audioItem.getUrl();
                                                if (url != null && url.length() > 0) {
                                                    if (StorageChecker.isExternalAvailable()) {
                                                        int n = getSeekPosition();
                                                        this.cacheService.putInt(audioItem.getUrl(), n);
                                                        // Called with the same arguments as context item 11,
                                                        // whose unbound fallback sends AUTOPLAY true. A
                                                        // false result shows the unable-to-start toast, and
                                                        // missing external storage shows its own toast
                                                        // before any call is made.
                                                        boolean started = this.cacheService.download(url, false, true);
                                                        if (!started)
                                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                                    } else Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    } else Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
            }
        }

    }

    /**
     * A true flag means playing: pause is shown, play is hidden, and a click anywhere on the
     * buttons view pauses. False does the reverse. Views are looked up lazily and skipped if
     * missing.
     */
    void updateButtons(boolean flag) {
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if (this.buttonsView != null) {
            View.OnClickListener episodeActionClickListener = flag ? this.pauseClickListener : this.playClickListener;
            this.buttonsView.setOnClickListener(episodeActionClickListener);
        }

        if (this.playButton != null) {
            this.playButton.setVisibility(flag ? View.GONE : View.VISIBLE);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Adds an entry only when its id is not already in the menu, so an id is never listed twice.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleRes) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, titleRes);
        }
    }

    /**
     * False when no cache is bound or the URL's status is QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING. Any other status, such as NONE, CANCELLED, ERROR or PAUSED, allows a download.
     */
    private boolean canDownload(String str) {
        boolean z;
        CacheStatus status;

        z = false;
        if (this.cacheService == null) {

        } else {
            status = this.cacheService.getState(str);
            if (status == CacheStatus.QUEUED) {

            } else if (status == CacheStatus.DOWNLOADING) {

            } else if (status == CacheStatus.DOWNLOADED) {

            } else if (status == CacheStatus.PLAYING) {

            } else z = true;
        }


        return z;
    }

    // True when the audio service is working on this activity's playlist.
    private boolean isCurrentTrackPlaying() {
        boolean isPlaying = false;
        if (this.audioService != null && playlist != null) {
            isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
        }

        return isPlaying;
    }

    /**
     * True only for QUEUED or DOWNLOADING, and always false while the cache service is unbound.
     */
    private boolean isQueuedOrDownloading(String str) {
        boolean z = false;
        if (this.cacheService != null) {
            CacheStatus status = this.cacheService.getState(str);
            if (status == CacheStatus.QUEUED) z = true;
            else if (status == CacheStatus.DOWNLOADING) z = true;
        }

        return z;
    }

    /**
     * Stricter than isCurrentTrackPlaying: the service must hold this playlist and also be at the
     * shown track index.
     */
    private boolean isPlayingCurrent() {
        boolean isPlaying = false;
        if (this.audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
                isPlaying = true;
            }
        }

        return isPlaying;
    }

    /**
     * Null or empty input gives false, so it never matches the "" that getCurrentFile returns when
     * nothing is shown.
     */
    final boolean isCurrentFile(String str) {
        boolean z = false;
        if (str != null) {
            if (str.length() > 0)
                z = str.equals(getCurrentFile());
        }

        return z;
    }

    /**
     * Acts only when the service is on this playlist and at the shown track. The cache records
     * PAUSED for the URL before the PAUSE intent is sent to the service.
     */
    final void pausePlayback() {
        boolean isCurrentTrack = false;
        if (this.audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) { isCurrentTrack = true; }
        }

        if (isCurrentTrack) {
            if (cacheService != null) {
                String url = getCurrentFile();
                cacheService.setState(url, CacheStatus.PAUSED);
            }

            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Returns 0 when the seek bar is absent, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Shows free text, such as download progress or error messages, instead of a CacheStatus
     * label.
     */
    final void setStatus(String str) {
        if (this.statusText == null) {
            this.statusText = (TextView) this.findViewById(R.id.status_text);
        }

        if (this.statusText != null) {
            this.statusText.setText(str);
        }
    }

    /**
     * Leaves the status line as it is while the cache is unbound.
     */
    final void refreshStatus(String str) {
        if (this.cacheService != null) {
            this.updateStatus(this.cacheService.getState(str));
        }
    }

    /**
     * "" when there is no playlist or no item at currentTrack.
     */
    final String getCurrentFile() {
        String str = "";
        if (this.playlist != null) {

            AudioItem audioItem = this.playlist.getItem(this.currentTrack);
            if (audioItem != null) {
                str = audioItem.getUrl();
            }
        }

        return str;
    }

    /**
     * A saved position of 0 or less resets the seek bar and time text.
     */
    final void restoreSavedPosition(String str) {
        // Nothing changes while the cache service is unbound.
        if (this.cacheService != null) {
            int n = this.cacheService.getInt(str);
            if (n > 0) {
                if (this.getSeekBar() != null) {
                    this.seekBar.setProgress(n);
                    this.setCurrentTime(FormatUtils.formatPosition(n));
                }
            } else {
                this.resetProgress();
            }
        }
    }

    /**
     * The goto item is shown only while the service is bound, a track is shown, the service holds
     * this playlist and the playlist's current index points elsewhere. invalidateOptionsMenu is
     * called only when the visibility actually changes, and it leads to onPrepareOptionsMenu
     * recomputing it.
     */
    final void updateGotoMenu() {
        boolean visible = true;
        if (this.gotoCurrentItem != null) {
            boolean wasVisible = this.gotoCurrentItem.isVisible();
            if (this.audioService == null || this.currentTrack == -1 || !this.isCurrentTrackPlaying()
                    || (this.playlist != null && this.playlist.getCurrentIndex() == this.currentTrack)) {
                visible = false;
            }

            if (wasVisible != visible) {
                this.gotoCurrentItem.setVisible(visible);
                this.invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String str) {
        if (this.totalTimeText == null) {
            this.totalTimeText = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.totalTimeText != null) {
            this.totalTimeText.setText(str);
        }
    }

    /**
     * "downloadable" means the item supports download and is not cached yet. Download appears when
     * canDownload also allows it, cancel only while DOWNLOADING, and delete only for a
     * downloadable item the cache holds. For example, a cached item shows delete and hides the
     * other two. Without a cache or playlist all three are hidden. The menu is invalidated only
     * when one of them changed.
     */
    final void updateDownloadMenu() {
        boolean changed = false;
        if (this.cacheService != null && this.playlist != null) {
            String str = this.getCurrentFile();
            AudioItem audioItem = this.playlist.getItem(this.currentTrack);
            boolean downloadable = audioItem != null && audioItem.isDownloadable() && !this.cacheService.isReady(str);
            if (this.downloadItem != null) {
                boolean wasVisible = this.downloadItem.isVisible();
                boolean visible = downloadable && this.canDownload(str);
                if (wasVisible != visible) {
                    this.downloadItem.setVisible(visible);
                    changed = true;
                }
            }

            if (this.cancelDownloadItem != null) {
                boolean wasVisible = this.cancelDownloadItem.isVisible();
                boolean visible = downloadable && this.cacheService != null
                        && this.cacheService.getState(str) == CacheStatus.DOWNLOADING;
                if (wasVisible != visible) {
                    this.cancelDownloadItem.setVisible(visible);
                    changed = true;
                }
            }

            if (this.deleteItem != null) {
                boolean wasVisible = this.deleteItem.isVisible();
                boolean visible = audioItem != null && audioItem.isDownloadable() && this.cacheService.isReady(this.getCurrentFile());
                if (wasVisible != visible) {
                    this.deleteItem.setVisible(visible);
                    changed = true;
                }
            }
        } else {
            if (this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                changed = true;
            }

            if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                changed = true;
            }

            if (this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                changed = true;
            }
        }

        if (changed) {
            this.invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String str) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeText != null) {
            this.currentTimeText.setText(str);
        }
    }

    /**
     * Used when no positive position is saved or the player stops, so the bar reads 0 and the time
     * text reads 0:00.
     */
    final void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Syncs the seek bar, the times and the buttons with the audio service, and does nothing until
     * the service is bound. When the service is prepared and at the shown track, its duration and
     * position are used, and progressUpdater is posted 1000 ms ahead while playing. Otherwise the
     * position saved in the cache for the item is shown. The buttons show playing only when the
     * service is playing and at the shown track.
     */
    final void updateSeekBar() {

        boolean z = true;

        // Looked up again on every call, unlike the lazy lookup in getSeekBar.
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            boolean isCurrentTrack = false;
            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                    && audioService.getTrackIndex() == currentTrack) {
                isCurrentTrack = true;
            }

            if (this.audioService.isPrepared() && isCurrentTrack) {
                this.seekBar.setMax(this.audioService.getDuration());
                int n = this.audioService.getPosition();
                if (n > 0) {
                    this.seekBar.setProgress(n);
                    this.setCurrentTime(FormatUtils.formatPosition(n));
                } else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }

                // A duration of 0 or less shows 0:00 as the total time.
                int duration = this.audioService.getDuration();
                if (duration > 0) {
                    String str = FormatUtils.formatPosition(duration);
                    this.setTotalTime(str);
                } else {
                    this.setTotalTime("0:00");
                }

                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem currentItem = null;
                if (this.playlist != null) {
                    currentItem = this.playlist.getItem(this.currentTrack);
                }

                if (this.cacheService != null && currentItem != null) {
                    int n = this.cacheService.getInt(currentItem.getUrl());
                    if (n > 0) {
                        seekBar.setProgress(n);
                        setCurrentTime(FormatUtils.formatPosition(n));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else seekBar.setProgress(0);
            }

            // A new seek listener is attached on every call.
            this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener5(this));
            boolean playing = this.audioService.isPlaying();
            if (!playing) { z = false; } else if (!isCurrentTrack) { z = false; }
            this.updateButtons(z);
        }
    }

    final void stopProgressTimer() {
        if (this.progressTimer != null) {
            this.progressTimer.stop();
        }
    }

    /**
     * Requires currentTimeText, which only setCurrentTime looks up; before that lookup the call
     * does nothing. When it runs, it also makes the time text visible.
     */
    final void startProgressTimer() {
        if (this.progressTimer != null && this.currentTimeText != null) {
            this.progressTimer.start();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // AdManager is notified before the activity finishes.
        AdManager.onActivitySaved(this);
        this.finish();
    }

    /**
     * Handles ids 11 to 19 added by onCreateContextMenu, returning true for each; other ids go to
     * the superclass. The download entries call the cache service directly when it is bound.
     * Otherwise they send a DOWNLOAD intent with AUTOPLAY true (11) or false (12). Cancel (13)
     * works only with a bound cache.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean z = true;
        switch (item.getItemId()) {
            case 11: {
                if (this.cacheService != null) {
                    this.cacheService.download(this.getCurrentFile(), false, true);
                    break;
                }

                Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentFile());
                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                this.startService(intent);
                break;
            }
            case 12: {
                if (this.cacheService != null) {
                    this.cacheService.download(this.getCurrentFile(), false, false);
                    break;
                }

                Intent intent1 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                intent1.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentFile());
                intent1.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                this.startService(intent1);
                break;
            }
            case 13: {
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(this.getCurrentFile());
                }
                break;
            }
            case 14: {
                this.playTrack(PlayMode.STREAM);
                break;
            }
            // Item 14 always streams, while item 15 uses the play mode read from preferences.
            case 15: {
                this.playTrack(this.playMode);
                break;
            }
            case 16: {
                if (this.isPlayingCurrent()) { this.pausePlayback(); }
                break;
            }
            // Stop is sent whenever the service holds this playlist, even if it is at another
            // track.
            case 17: {
                if (this.isCurrentTrackPlaying()) {

                    Intent intent2 = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    startService(intent2);
                }
                break;
            }
            // Rewind seeks the service to 0 and saves 0 for the playlist's current item, not for
            // the item at currentTrack. The seek bar is reset only when the service is at the
            // shown track.
            case 18: {
                if (this.isCurrentTrackPlaying()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        AudioItem audioItem = this.playlist.getCurrentItem();
                        if (audioItem != null) {
                            this.cacheService.putInt(audioItem.getUrl(), 0);
                        }
                    }

                    if (this.getSeekBar() != null && this.isPlayingCurrent()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case 19: {
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(this.getCurrentFile());
                } else {
                    Intent intent3 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent3.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentFile());
                    this.startService(intent3);
                }
                break;
            }
            default: {
                z = super.onContextItemSelected(item);
            }
        }

        return z;
    }

    /**
     * Sets up the views, the click listeners, context-menu registration for play, pause and the
     * buttons view, and the action bar. A saved "Track" value from onSaveInstanceState restores
     * currentTrack, which onStart then renders.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.podcast_episode_podcast3935);
        TextView statusView = (TextView) this.findViewById(R.id.status_text);
        if (statusView != null) {
            // A colour string that fails to parse leaves the status text colour unchanged.
            try {
                statusView.setTextColor(ColorParser.parse("#bebebe"));
            } catch (IllegalArgumentException ex) { }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            this.registerForContextMenu(this.playButton);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }

        if (this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if (this.buttonsView != null) {
            this.registerForContextMenu(this.buttonsView);
        }

        if (this.themeId == -1) {
            this.themeId = UiHelper.getThemeId(this, "com.mivorio.dev236075.app245542.Podcast3935");
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setActionBarBackground(actionBar, true, themeHelper.getThemeDrawable(this, "button_grid"));
            // A resolved theme (0 or more) supplies the title; otherwise the app name is used.
            if (this.themeId >= 0) {
                UiHelper.setActionBarTitle(actionBar, UiHelper.getThemeTitle(this, this.themeId));
            } else UiHelper.setActionBarTitle(actionBar, this.getString(R.string.app_name));
        }

        View frostingView = this.findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        if (bundle != null) {
            this.currentTrack = bundle.getInt("Track");
            if (this.playlist != null && this.currentTrack != -1) {
                this.showTrack(this.currentTrack);
            }
        }

        if (this.playlist != null && this.currentTrack == -1) {
            Intent intent = this.getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast3935_PlaylistManager.getCurrentPlaylist();
                this.showTrack(trackIndex);
            }
        }

        // The volume keys control the music stream while this screen is shown.
        AdManager.showAd(this);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Offers entries only with a bound cache and a playlist. For a downloadable item not yet
     * cached, it offers the download entries when downloads are enabled and canDownload allows,
     * cancel while QUEUED or DOWNLOADING, and stream unless the status is STREAMING, DOWNLOADING,
     * DOWNLOADED, PLAYING or PAUSED. It also offers pause and stop for the shown track. For other
     * items, play, pause and stop follow the service state. Rewind needs a seek position above 0,
     * and delete needs a cached file.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        if (contextMenu != null) {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            if (this.cacheService != null && this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(this.currentTrack);
                if (audioItem != null && audioItem.isDownloadable() && !this.cacheService.isReady(this.getCurrentFile())) {
                    if (downloadsEnabled && this.canDownload(this.getCurrentFile())) {
                        addMenuItem(contextMenu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(contextMenu, 12, R.string.audio_context_menu_download);
                    }

                    if (this.isQueuedOrDownloading(this.getCurrentFile())) {
                        addMenuItem(contextMenu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    String url = this.getCurrentFile();
                    boolean streamDefault = false;
                    if (this.cacheService != null) {
                        CacheStatus cacheStatus = this.cacheService.getState(url);
                        if (cacheStatus == CacheStatus.STREAMING) {

                        } else if (cacheStatus == CacheStatus.DOWNLOADING) {

                        } else if (cacheStatus == CacheStatus.DOWNLOADED) {

                        } else if (cacheStatus == CacheStatus.PLAYING) {

                        } else if (cacheStatus == CacheStatus.PAUSED) {

                        } else streamDefault = true;
                    }

                    if (streamDefault) {
                        addMenuItem(contextMenu, 14, R.string.audio_context_menu_stream);
                    }

                    if (this.isPlayingCurrent() && this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
                    }

                    if (this.isPlayingCurrent() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (this.audioService != null) {
                    if (!this.isPlayingCurrent() || !this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
                    }

                    if (this.isPlayingCurrent() && this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
                    }

                    if (this.isPlayingCurrent() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (!this.isPlayingCurrent() || !this.audioService.isPlaying()) {
                    addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
                }

                if (this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(contextMenu, 18, R.string.audio_context_menu_rewind);
                }

                if (this.cacheService.isReady(this.getCurrentFile())) {
                    addMenuItem(contextMenu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Dialog id 0 builds the about dialog; other ids go to the superclass.
        if (id == 0) {
            return AboutDialogFactory.createAboutDialog(this);
        }

        Dialog dialog = super.onCreateDialog(id);
        return dialog;
    }

    /**
     * Captures the goto, download, cancel and delete items for later toggling. It then fills in
     * the share intent, or removes the share item when sharing is disabled, and applies the menu
     * theme.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        if (this.shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    String str = "";
                    // Starts from the activity title, which is shared on its own when there is no
                    // playlist.
                    String str1 = this.getTitle().toString();
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(currentTrack);
                        if (audioItem != null) {
                            str1 = audioItem.getTitle();
                            String str3 = audioItem.getOwner();
                            String str4 = audioItem.getGenre();
                            String str5 = audioItem.getDateString();
                            boolean flag = (str3 == null || str3.length() <= 0) ? false : true;
                            boolean flag1 = (str4 == null || str4.length() <= 0) ? false : true;
                            boolean flag2 = (str5 == null || str5.length() <= 0) ? false : true;
                            // Example: title T, owner O and genre G with no date give "T (O, G) "
                            // followed by the URL. With only a parsable date the text becomes "T
                            // (date) ". A date that does not parse is left out. The result is
                            // placed into the listening_to string.
                            if (flag || flag1 || flag2) {
                                String str6 = str1 + " (";
                                if (flag) {
                                    str6 = str6 + str3;
                                    if (flag1) str6 = str6 + ", " + str4;
                                    if (flag2) {
                                        Date date = DateParser.parse(str5);
                                        if (date != null) {
                                            str6 = str6 + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (flag1) {
                                    str6 = str6 + str4;
                                    if (flag2) {
                                        Date date = DateParser.parse(str5);
                                        if (date != null) {
                                            str6 = str6 + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (flag2) {
                                    Date date = DateParser.parse(str5);
                                    if (date != null) {
                                        str6 = str6 + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                str1 = str6 + ")";
                            }

                            String str7 = str1 + " ";
                            str = str7 + audioItem.getUrl();
                        }
                    } else str = str1;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, str));
                    actionProvider.setShareIntent(intent);
                }
            }
        } else menu.removeItem(R.id.share);

        UiHelper.applyMenuTheme(menuInflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Ad cleanup and the progress timer stop run on every destroy.
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        this.stopProgressTimer();
        if (this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The old playlist is kept if the manager has none. A missing or -1 TRACK_INDEX leaves the
        // shown track unchanged.
        if (intent != null) {
            this.setIntent(intent);
            Playlist newPlaylist = Podcast3935_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.playlist = newPlaylist;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                this.showTrack(trackIndex);
            }
        }
    }

    /**
     * Each handled item returns true even when nothing happens, for example stop while the service
     * holds another playlist. Unhandled items go to UiHelper first, then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean z;
        AudioItem audioItem;
        Intent intent;
        z = false;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (this.isCurrentTrackPlaying()) {
                    intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    this.startService(intent);
                }
                z = true;
                break;
            case R.id.preferences:
                this.startActivity(new Intent(this, PodcastPreferences.class));
                z = true;
                break;
            // Jumps to the playlist's current index, with a toast when there is no current index
            // or no playlist.
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    int i = this.playlist.getCurrentIndex();
                    if (i != -1)
                        this.showTrack(i);
                    else
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                z = true;
                break;

            // A download from the options menu never autoplays: the direct call passes false as
            // its third argument, and the fallback intent sends AUTOPLAY false.
            case R.id.download:
                if (this.cacheService != null) {
                    this.cacheService.download(this.getCurrentFile(), false, false);
                } else {
                    intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentFile());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                z = true;
                break;
            case R.id.cancel_download:
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(this.getCurrentFile());
                }
                z = true;
                break;
            case R.id.rewind:
                if (this.isCurrentTrackPlaying()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        audioItem = this.playlist.getCurrentItem();
                        if (audioItem != null) {
                            this.cacheService.putInt(audioItem.getUrl(), 0);
                        }
                    }
                    if (this.getSeekBar() != null && isPlayingCurrent()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                z = true;
                break;

            case R.id.delete:
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(this.getCurrentFile());
                } else {
                    intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentFile());
                    this.startService(intent);
                }
                z = true;
                break;
            default:
                z = UiHelper.handleMenuItem(this, menuItem);
                if (!z) {
                    z = super.onOptionsItemSelected(menuItem);
                }
                break;
        }
        return z;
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
     * Recomputes menu visibility each time the menu is prepared. Goto shows when the service holds
     * this playlist and the playlist's current index is set and differs from currentTrack. The
     * download items also need downloadsEnabled, a bound cache and a playlist; unlike
     * updateDownloadMenu, cancel here also shows while QUEUED.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean z = true;
        if (this.gotoCurrentItem != null) {
            if (this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int n = this.playlist.getCurrentIndex();
                this.gotoCurrentItem.setVisible(samePlaylist && n != -1 && n != this.currentTrack);
            } else this.gotoCurrentItem.setVisible(false);
        }

        if (downloadsEnabled && this.cacheService != null && this.playlist != null) {
            String str = this.getCurrentFile();
            AudioItem audioItem = this.playlist.getItem(this.currentTrack);
            boolean downloadable = (audioItem == null || !audioItem.isDownloadable() || this.cacheService.isReady(str)) ? false : true;
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(downloadable && this.canDownload(str));
            }

            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(downloadable && this.isQueuedOrDownloading(str));
            }

            if (this.deleteItem != null) {
                this.deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && this.cacheService.isReady(this.getCurrentFile()) ? z : false);
            }
        } else {
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }

            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }

            if (this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }

        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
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
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stored under "Track" and read back in onCreate.
        bundle.putInt("Track", this.currentTrack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        // The playlist is loaded only when none is held, so a playlist set by onNewIntent is kept.
        if (this.playlist == null) {
            this.playlist = Podcast3935_PlaylistManager.getCurrentPlaylist();
            this.playlist = Podcast3935_PlaylistManager.getCurrentPlaylist();
        }

        if (this.playlist != null) {
            // An already set currentTrack wins over the intent's TRACK_INDEX, so a restart keeps
            // the track the user moved to.
            if (this.currentTrack != -1) {
                this.showTrack(this.currentTrack);
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        this.showTrack(trackIndex);
                    }
                }
            }
        }

        this.playMode = PodcastPreferences.getDefaultPlayMode(this);
        // The binding flags stop a second bind while one is pending. The audio bind intent carries
        // player type 2, as every audio intent in this activity does.
        if (!this.serviceBound && !this.serviceBinding) {

            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!this.cacheBound && !this.cacheBinding) {

            this.cacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.bindService(intent, this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created only when null, and onStop unregisters and nulls it, so each
        // onStart and onStop pair registers it exactly once.
        if (this.audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Podcast3935_Episode$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, intentFilter);
            }
        }

        if (this.downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new Podcast3935_Episode$FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                this.registerReceiver(this.downloaderReceiver, downloaderFilter);
            }
        }

        if (this.cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new Podcast3935_Episode$AudioCacheServiceReceiver(this);
            if (this.cacheReceiver != null) {
                this.registerReceiver(this.cacheReceiver, cacheFilter);
            }
        }

        // Has no effect here unless the audio service is already bound, because the bindService
        // calls above complete asynchronously.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.cacheService != null) {
            // The cache is saved under the same file name that the cache receiver's LOADED branch
            // checks. A SAVE_CACHE intent is used instead when the cache service is not bound.
            this.cacheService.saveCache("Podcast3935_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3935_cache.dat");
            this.startService(intent);
        }

        // Unbinding clears both flags and the service reference, so the next onStart binds again
        // and null checks guard use in between.
        if (this.serviceBound) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
            this.audioService = null;
        }

        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBinding = false;
            this.cacheService = null;
        }

        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if (this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        // The views are dropped so that the lazy lookups find fresh ones after the activity
        // restarts.
        this.statusText = null;
        this.seekBar = null;
        AdManager.onActivityStopped(this);
    }
}
