/*
 * Shows one episode of the current podcast playlist and lets the user play, pause, stream,
 * download, cancel, delete and rewind it. onStart loads the playlist, shows the chosen track,
 * binds AudioService and AudioCacheService, and registers three broadcast receivers that call back
 * into the package-level methods here. onStop saves the cache, unbinds and unregisters, so the
 * service fields are null while the activity is stopped. When the cache service is unbound,
 * commands go out as explicit start intents instead. currentTrack picks the shown item, and its
 * URL from getCurrentUrl keys every cache lookup and broadcast match.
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

public class Podcast3932_Episode extends SherlockActivity {

    /**
     * Gates the download entries of both menus; it is not reassigned in this class.
     */
    private static boolean downloadEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Set while the audio service is bound and cleared in onStop, so callers here and in the
     * receivers test it for null first.
     */
    AudioService audioService;
    SeekBar seekBar;
    TextView currentTimeView;
    Playlist playlist;
    /**
     * Bound cache service, cleared in onStop; while it is null, download, delete and save requests
     * are sent as start intents instead.
     */
    AudioCacheService audioCache;
    /**
     * Looked up lazily by the receivers, which show and hide it as downloads progress.
     */
    ProgressBar downloadProgress;

    private TextView statusView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private ImageView coverView;

    /**
     * Assigned in onCreateOptionsMenu and null until the menu first exists, which is why every
     * update method checks them.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Index of this podcast's entry for UiHelper, looked up once in onCreate; -1 means it has not
     * been looked up yet.
     */
    int themeId = -1;

    /**
     * -1 means no track is shown; showTrack changes it only after it finds an item at the index,
     * and onSaveInstanceState stores it under "Track".
     */
    int currentTrack = -1;
    /**
     * Not reassigned in this class, so onCreateOptionsMenu takes the branch that removes the share
     * item.
     */
    private boolean shareEnabled = false;
    /**
     * Replaced in onStart by the preference default; play() uses it to choose between streaming
     * and downloading a remote item that is not yet cached.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Created with the activity, so it posts to the thread that constructed it; the cache receiver
     * uses it for its delayed status update.
     */
    final Handler mainHandler = new Handler();
    private Podcast3932_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast3932_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast3932_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * The Bound flags are cleared in onStop, and the Binding flags mark a bindService call in
     * progress so that onStart does not bind twice.
     */
    boolean audioServiceBound;
    private boolean audioServiceBinding;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    boolean blinkVisible;
    /**
     * nextListener serves the play button and playListener the pause button; updatePlayButtons
     * gives the buttons container whichever listener belongs to the visible button.
     */
    private NextButtonListener nextListener = new NextButtonListener(this, (byte) 0);
    private PlayButtonListener playListener = new PlayButtonListener(this, (byte) 0);

    private ServiceConnection audioServiceConnection = new AudioServiceConnection6(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection8(this);

    /**
     * Started and stopped by the playback state handling; startProgressTicker starts it only once
     * the current-time view has been found.
     */
    private ProgressTicker progressTicker = new ProgressTicker(new BlinkTask3(this));

    /**
     * Adds an item only when its id is not already present, so building the context menu again
     * does not duplicate entries.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resId) {
        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, Menu.NONE, resId);
        }
    }

    /**
     * Finds the seek bar lazily; callers check the result for null and then use the field
     * directly.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Returns the cache's status for the URL unless it is NONE or the cache is unbound, in which
     * case the supplied default is returned; for example, a DOWNLOADED file reports DOWNLOADED,
     * while an unknown file reports the default PLAYING.
     */
    final CacheStatus resolveState(String uri, CacheStatus defaultState) {
        CacheStatus cs = audioCache != null ? audioCache.getState(uri) : CacheStatus.NONE;
        return cs == CacheStatus.NONE ? defaultState : cs;
    }

    /**
     * Fills the screen from the playlist item at index and then syncs status, seek bar, menus and
     * buttons with the cache and the player. It does nothing when the playlist is null or has no
     * item there, and currentTrack changes only in the success case.
     */
    void showTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                currentTrack = index;
                String trackTitle = item.getTitle();
                String description = item.getDescription();
                String date = "";
                // Dates are shown relative to now; a string that DateParser cannot read is shown
                // unchanged, and an empty one hides the date row.
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date volumeDate = DateParser.parse(item.getDate());
                    Date today = new Date();
                    if (volumeDate != null) {
                        date = DateUtils.getRelativeTimeSpanString(volumeDate.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    }
                    else {
                        date = item.getDate();
                    }
                }
                TextView titleView = (TextView)findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(trackTitle);
                }
                TextView trackView = (TextView)findViewById(R.id.track_text);
                // The counter is formatted from currentTrack + 1 and the playlist count, so index
                // 0 of a 12-item playlist passes 1 and 12.
                if (currentTrack != -1 && playlist != null) {
                    String countStr = getString(R.string.x_of_y, currentTrack + 1, playlist.getCount());
                    if (trackView != null) {
                        trackView.setText(countStr);
                        trackView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackView != null) {
                        trackView.setVisibility(View.GONE);
                    }
                }
                TextView dateView = (TextView)findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateView != null) {
                        dateView.setText(date);
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (dateView != null) dateView.setVisibility(View.GONE);
                }
                TextView descriptionView = (TextView)findViewById(R.id.description_text);
                if (descriptionView != null) {
                    if (description != null) {
                        descriptionView.setText(description);
                    }
                    else {
                        descriptionView.setText(getString(R.string.no_description));
                    }
                }
                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistView = (TextView)findViewById(R.id.artist_text);
                String artist = item.getArtist();
                // getArtist is read without a null check here; an empty artist hides the heading,
                // the divider and the text.
                if (artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(artist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                updateStatusFor(item.getUrl());
                int length = item.getDuration();
                // Durations are in seconds while the seek bar counts milliseconds, so a 300-second
                // episode gets a max of 300000; a duration of 0 or less keeps the previous max and
                // total time.
                if (length > 0) {
                    setTotalTime(FormatUtils.formatSeconds(length));
                    if (getSeekBar() != null) {
                        seekBar.setMax(length * 1000);
                    }
                }
                // Restores the position last saved in the cache for this URL; the player state
                // handled below may then replace it.
                updateTrackProgress(item.getUrl());
                updateGotoItem();
                updateDownloadItems();

                // Mirrors the STATE_CHANGED handling of the service receiver, so a newly shown
                // track matches the player at once instead of waiting for the next broadcast.
                if (audioService != null) {
                    updatePlayButtons(audioService.isPlaying());

                    PlayerState state = audioService.getState();
                    if (state == PlayerState.Playing) {
                        updateSeekBar();
                        startProgressTicker();
                        showStatus(resolveState(getCurrentUrl(), CacheStatus.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        stopProgressTicker();
                        showStatus(CacheStatus.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetProgress();
                        startProgressTicker();
                        showStatus(resolveState(getCurrentUrl(), CacheStatus.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        startProgressTicker();
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(currentTrack);
                            if (currentItem != null && currentItem.isRemote()) {
                                if (audioCache == null || !audioCache.isReady(currentItem.getUrl())) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    } 
                }
                String chooseString = "Podcast (" + UiHelper.getTitle(Podcast3932_Episode.this, themeId) + ")";
            }
        }
    }

    /**
     * Always starts the audio service with the given command and binds only if it is not bound
     * yet; when it is already bound, only the seek bar is refreshed.
     */
    void startAndBind(final Intent index) {
        startService(index);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(index, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            updateSeekBar();
        }
    }

    /**
     * Looks up the status view lazily; STOPPED and READY clear the line, and other states show the
     * label from getLabel.
     */
    void showStatus(CacheStatus state) {
        if (statusView == null) {
            statusView = (TextView)findViewById(R.id.status_text);
        }
        if (statusView != null) {
            if (state == CacheStatus.STOPPED || state == CacheStatus.READY) {
                statusView.setText("");
            }
            else {
                statusView.setText(state.getLabel(this));
            }
        }
    }

    /**
     * Starts the shown track in one of three ways. Local files and resources play directly. A
     * remote item the cache reports as ready plays from the cache. Otherwise STREAM mode plays
     * over the network, and any other mode starts a download with autoplay if canDownload allows
     * it. Each path that acts first saves the seek bar position in the cache. Live streams reach
     * no branch unless they are local files or resources, and an invalid index does nothing.
     */
    void play(PlayMode playMode) {
        if (playlist != null && playlist.isValidIndex(currentTrack)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setUserRequested(true);
            }
            AudioItem currentItem = playlist.getItem(currentTrack);
            if (currentItem != null) {
                if (currentItem.isLocalFile() || currentItem.isResource()) {
                    Intent getExtraInt1 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    getExtraInt1.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
                    getExtraInt1.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    int position = getSeekPosition();
                    // SEEK_TO carries the seek bar's progress in milliseconds, or 0 when the bar
                    // is missing.
                    getExtraInt1.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
                    if (audioCache != null) {
                        audioCache.putInt(currentItem.getUrl(), position);
                    }
                    showStatus(CacheStatus.PLAYING);
                    startAndBind(getExtraInt1);
                }
                else if (!currentItem.isLiveStream() && currentItem.isRemote()) {
                    if (audioCache != null) {
                        if (audioCache.isReady(currentItem.getUrl())) {
                            Intent getExtraInt2 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            getExtraInt2.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
                            getExtraInt2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            int position = getSeekPosition();
                            getExtraInt2.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
                            audioCache.putInt(currentItem.getUrl(), position);
                            // The status reads STREAMING only if the service is already streaming
                            // this same track; otherwise the cached copy is reported as PLAYING.
                            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
                                showStatus(CacheStatus.STREAMING);
                            }
                            else {
                                showStatus(CacheStatus.PLAYING);
                            }
                            startAndBind(getExtraInt2);
                        } else if (playMode == PlayMode.STREAM) {
                            Intent getExtraInt1 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            getExtraInt1.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
                            getExtraInt1.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            int position = getSeekPosition();
                            getExtraInt1.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
                            audioCache.putInt(currentItem.getUrl(), position);
                            // The inverse of the cached case: PLAYING only if the service already
                            // plays a cached copy of this track, otherwise STREAMING.
                            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isPlayingCached()) {
                                showStatus(CacheStatus.PLAYING);
                            }
                            else {
                                showStatus(CacheStatus.STREAMING);
                            }
                            startAndBind(getExtraInt1);
                        } else if (canDownload(currentItem.getUrl())) {
                            String uri = currentItem.getUrl();
                            if (uri != null && uri.length() > 0) {
                                // Without available external storage, no download is attempted and
                                // a toast reports it.
                                if (StorageChecker.isExternalStorageAvailable()) {
                                    audioCache.putInt(currentItem.getUrl(), getSeekPosition());
                                    if (!audioCache.download(uri, false, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                }
                                else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shows exactly one of play and pause and points the buttons container at the visible button's
     * listener: playing gives pause with playListener, and not playing gives play with
     * nextListener, as set in onCreate.
     */
    void updatePlayButtons(boolean isPlaying) {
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
            buttonsView.setOnClickListener(isPlaying ? playListener : nextListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the cache is bound and the URL's state is none of QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING; for example, NONE or CANCELLED allow a new download.
     */
    private boolean canDownload(String currentUrl) {
        if (audioCache != null) {
            CacheStatus cs = audioCache.getState(currentUrl);
            if (cs != CacheStatus.QUEUED && cs != CacheStatus.DOWNLOADING && cs != CacheStatus.DOWNLOADED && cs != CacheStatus.PLAYING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares this screen's playlist with the one the service holds through isSameAs, whatever
     * track is playing.
     */
    private boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean isQueuedOrDownloading(String currentUrl) {
        boolean queued = false;
        if (audioCache != null) {
            CacheStatus state = audioCache.getState(currentUrl);
            if (state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING) {
                queued = true;
            }
        }
        return queued;
    }

    /**
     * Like isServicePlayingPlaylist, but also requires the service's track index to equal the
     * shown track; false whenever the service is unbound.
     */
    private boolean isPlayingCurrentTrack() {
        return (audioService != null
               && (playlist != null
               && playlist.isSameAs(audioService.getPlaylist()))
               && audioService.getTrackIndex() == currentTrack);
    }

    /**
     * The non-empty check stops an empty URI from matching the empty string that getCurrentUrl
     * returns when no item is shown.
     */
    final boolean isCurrentTrack(String trackUri) {
        return trackUri != null && trackUri.length() > 0 && trackUri.equals(getCurrentUrl());
    }

    /**
     * Pauses only when the service is on this playlist and this track; the cache state is set to
     * PAUSED before the PAUSE intent goes out.
     */
    final void pausePlayback() {
        boolean isCurrentTrack = false;
        if (audioService != null) {
            if (isServicePlayingPlaylist() && audioService.getTrackIndex() == currentTrack) {
                isCurrentTrack = true;
            }
        }
        if (isCurrentTrack && audioService != null && playlist != null) {
            if (audioCache != null) {
                audioCache.setState(getCurrentUrl(), CacheStatus.PAUSED);
            }
            Intent pause = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pause);
        }
    }

    final void setStatusText(String message) {
        if (statusView == null) {
            statusView = (TextView)findViewById(R.id.status_text);
        }
        if (statusView != null) {
            statusView.setText(message);
        }
    }

    /**
     * Reads the seek bar position in milliseconds, or 0 when the bar cannot be found.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    final void updateStatusFor(String trackUrl) {
        if (audioCache != null) {
            CacheStatus state = audioCache.getState(trackUrl);
            showStatus(state);
        }
    }

    /**
     * Returns an empty string when there is no playlist or no item at currentTrack, which the URL
     * checks elsewhere rely on.
     */
    final String getCurrentUrl() {
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        return item != null ? item.getUrl() : "";
    }

    /**
     * Positions are in ms. Only values above 0 are applied; 0 resets the bar.
     */
    final void updateTrackProgress(String trackUrl) {
        // Nothing happens while the cache is unbound; a stored value of 0 or a missing seek bar
        // resets the bar to 0:00, and a saved 65000 puts the thumb 65 seconds in.
        int pos = 0;
        if (audioCache != null) {
            pos = audioCache.getInt(trackUrl);
            if (pos > 0 && getSeekBar() != null) {
                seekBar.setProgress(pos);
                String timeString = FormatUtils.formatMillis(pos);
                setCurrentTime(timeString);
            } else {
                resetProgress();
            }
        }
    }

    /**
     * Invalidates the menu only when the visibility actually changes, so state broadcasts do not
     * rebuild it each time.
     */
    final void updateGotoItem() {
        if (gotoTrackItem != null) {
            boolean oldVisible = gotoTrackItem.isVisible();
            boolean newVisible = true;
            // Hidden when there is nothing to jump to: no bound service, no shown track, a
            // different playlist in the service, or the playlist's current index already equal to
            // the shown track.
            if (audioService == null
                    || currentTrack == -1
                    || !isServicePlayingPlaylist()
                    || (playlist != null && playlist.getCurrentIndex() == currentTrack)) {
                newVisible = false;
            }
            if (oldVisible != newVisible) {
                gotoTrackItem.setVisible(newVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Recomputes the visibility of the download, cancel and delete items from the cache and calls
     * invalidateOptionsMenu only if one of them changed. Unlike onPrepareOptionsMenu, it does not
     * consult downloadEnabled, and it shows cancel only for DOWNLOADING, not QUEUED.
     */
    final void updateDownloadItems() {
        boolean menuModified = false;
        if (audioCache != null && playlist != null) {
            String currentUrl = getCurrentUrl();
            boolean downloadable = false;
            AudioItem currentItem = playlist.getItem(currentTrack);
            // Only remote items not yet ready in the cache are candidates for download or cancel.
            if (currentItem != null && currentItem.isRemote() && !audioCache.isReady(currentUrl)) {
                downloadable = true;
            }
            if (downloadItem != null) {
                boolean oldVisible = downloadItem.isVisible();
                boolean newVisible = downloadable && canDownload(currentUrl);
                if (oldVisible != newVisible) {
                    menuModified = true;
                    downloadItem.setVisible(newVisible);
                }
            }
            if (cancelDownloadItem != null) {
                boolean oldVisible = cancelDownloadItem.isVisible();
                boolean newVisible = downloadable;
                if (newVisible) {
                    newVisible = audioCache != null && (audioCache.getState(currentUrl) == CacheStatus.DOWNLOADING);
                }
                if (oldVisible != newVisible) {
                    menuModified = true;
                    cancelDownloadItem.setVisible(newVisible);
                }
            }
            if (deleteItem != null) {
                boolean oldVisible = deleteItem.isVisible();
                // Delete is offered only for remote items that the cache reports as ready.
                boolean newVisible = currentItem != null && currentItem.isRemote();
                if (newVisible) {
                    newVisible = audioCache.isReady(getCurrentUrl());
                }
                if (oldVisible != newVisible) {
                    menuModified = true;
                    deleteItem.setVisible(newVisible);
                }
            }
        }
        else {
            // With the cache unbound or no playlist, all three items are hidden.
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    menuModified = true;
                }
            }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    menuModified = true;
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    menuModified = true;
                }
            }
        }
        if (menuModified) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Performs the lazy seek bar lookup as well; the time text is reset even if the bar is
     * missing.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Always fetches the seek bar again. It then takes position and duration from the player when
     * the player is prepared on the shown track, or else uses the position saved in the cache.
     * While playing, positionUpdater is posted to run after one second. Each call installs a new
     * SeekBarListener4, which replaces the previous listener. Without a bar or a bound service it
     * does nothing.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // The player's values apply only when the service holds this playlist at the shown
            // track; otherwise they belong to another episode.
            boolean isCurrentTrack = (((playlist != null && playlist.isSameAs(audioService.getPlaylist())) && audioService.getTrackIndex() == currentTrack));
            if (audioService.isPrepared() && isCurrentTrack) {
                seekBar.setMax(audioService.getDuration());
                int seekPosition = audioService.getPosition();
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    String timeString = FormatUtils.formatMillis(seekPosition);
                    setCurrentTime(timeString);
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(FormatUtils.formatMillis(duration));
                }
                else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(positionUpdater, 1000);
                }
            }
            else {
                AudioItem currentItem = null;
                if (playlist != null) {
                    currentItem = playlist.getItem(currentTrack);
                }
                if (audioCache != null && currentItem != null) {
                    int seekPosition = audioCache.getInt(currentItem.getUrl());
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        String timeString = FormatUtils.formatMillis(seekPosition);
                        setCurrentTime(timeString);
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
            // The buttons show the playing state only when the service is playing this exact
            // track.
            boolean isPlaying = audioService.isPlaying() && isCurrentTrack;
            updatePlayButtons(isPlaying);
        }
    }

    /**
     * Posted from updateSeekBar one second after a refresh made while playing.
     */
    Runnable positionUpdater = new PositionUpdater2(this);

    final void stopProgressTicker() {
        if (progressTicker != null) {
            progressTicker.stop();
        }
    }

    /**
     * Does nothing until setCurrentTime has found currentTimeView, for example through
     * resetProgress; it also makes that view visible.
     */
    final void startProgressTicker() {
        if (progressTicker != null && currentTimeView != null) {
            progressTicker.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * AdManager runs first, then this activity finishes instead of using the default back
	 * handling.
	 */
	@Override public void onBackPressed() {
        AdManager.onBackPressed(this);
		finish();
	}

	/**
	 * Handles the ids that onCreateContextMenu adds: 16 pause, 15 play in the preferred mode, 14
	 * stream, 11 download and play, 12 download, 13 cancel, 17 stop, 18 rewind and 19 delete.
	 */
	@Override public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case 16: {
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                break;
            }
            case 15: {
                play(playMode);
                break;
            }
            case 14: {
                play(PlayMode.STREAM);
                break;
            }
            // Without a bound cache, the request goes out as a start intent whose AUTOPLAY extra
            // corresponds to the third download argument used on the bound path.
            case 11: {
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, true);
                }
                else {
                    Intent giveService = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    giveService.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                    giveService.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                    startService(giveService);
                }
                break;
            }
            case 12: {
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, false);
                }
                else {
                    Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                    download.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(download);
                }
                break;
            }
            case 13: {
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUrl());
                }
                break;
            }
            case 17: {
                if (isServicePlayingPlaylist()) {
                    Intent stop = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stop);
                }
                break;
            }
            // Rewinds the service and stores 0 for the playlist's current item, which may differ
            // from the shown track; the bar is reset only when the shown track is the one playing.
            case 18: {
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCache != null) {
                        AudioItem currentItem;
                        currentItem = playlist != null ? playlist.getCurrentItem() : null;
                        if (currentItem != null) {
                            audioCache.putInt(currentItem.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case 19: {
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentUrl());
                }
                else {
                    Intent deleteFile = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteFile.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                    startService(deleteFile);
                }
                break;
            }
            default: {
                consumed = super.onContextItemSelected(item);
            }
        }
		return consumed;
	}

    /**
     * Sets up the views, listeners and title; service binding and receiver registration happen
     * later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.podcast_episode_podcast3932);

        TextView statusTextView = (TextView)findViewById(R.id.status_text);
        if (statusTextView != null) {
            try {
                // A color the parser rejects leaves the default text color, because the exception
                // is caught.
                statusTextView.setTextColor(ColorParser.parse("#bebebe"));
            }
            catch (IllegalArgumentException iae) {
            }
        }
        // Both buttons and their container get long-press context menus; the listeners set here
        // are the ones updatePlayButtons later swaps on the container.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(nextListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(playListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
        // A negative index makes the title fall back to the app name below.
        if (themeId == -1) {
            themeId = UiHelper.getIndex(this, "com.mivorio.dev236075.app245542.Podcast3932");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "button_grid"));
            if (themeId >= 0) {
                UiHelper.setTitle(actionBar, UiHelper.getTitle(this, themeId));
            }
            else {
                UiHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        // Restores the index saved by onSaveInstanceState; if there is no playlist yet, onStart
        // shows the track once it has loaded one.
        if (savedState != null) {
            currentTrack = savedState.getInt("Track");
            if (playlist != null && currentTrack != -1) {
                showTrack(currentTrack);
            }
        }
        // With a playlist but no restored track, the launching intent's TRACK_INDEX picks the
        // track after the playlist is read from the manager again.
        if (playlist != null && currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int chosenItemIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast3932_PlaylistManager.getCurrentPlaylist();
                showTrack(chosenItemIndex);
            }
        }
        AdManager.showAd(this);
        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

	/**
	 * Builds the long-press menu. For a remote item not yet ready in the cache, it offers
	 * download, cancel, stream, pause and stop as the cache and player states allow; otherwise it
	 * offers play, pause and stop from the player state. Rewind and delete are added when the bar
	 * is past 0 or the file is ready. Only the title is set while the cache is unbound or no
	 * playlist exists.
	 */
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCache != null && playlist != null) {
                AudioItem currentItem = playlist.getItem(currentTrack);
                if (currentItem != null
                        && currentItem.isRemote()
                        && !audioCache.isReady(getCurrentUrl())) {
                    if (Podcast3932_Episode.downloadEnabled && canDownload(getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentUrl())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    String currentUrl = getCurrentUrl();
                    CacheStatus state;
                    // Streaming is hidden when the URL is already STREAMING, DOWNLOADING,
                    // DOWNLOADED, PLAYING or PAUSED; for example, NONE or QUEUED allow it.
                    boolean canStream = audioCache != null
                            && (state = audioCache.getState(currentUrl)) != CacheStatus.STREAMING
                            && state != CacheStatus.DOWNLOADING
                            && state != CacheStatus.DOWNLOADED
                            && state != CacheStatus.PLAYING
                            && state != CacheStatus.PAUSED;
                    if (canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                    // isPlayingCurrentTrack is false while the service is unbound, so audioService
                    // is dereferenced only after that check has passed.
                    if (isPlayingCurrentTrack()
                            && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack()
                            && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else {
                    if (audioService != null) {
                        if (!isPlayingCurrentTrack()
                                || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                        if (isPlayingCurrentTrack()
                                && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }
                        if (isPlayingCurrentTrack()
                                && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    }
                    else {
                        // With the service unbound, isPlayingCurrentTrack returns false, so play
                        // is always added and the isPlaying call is never reached.
                        if (!isPlayingCurrentTrack()
                                || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                    }
                }
                // Reads the seek bar field directly, so rewind appears only after an earlier
                // lookup has found the bar.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                // audioCache is known to be non-null here because of the enclosing check.
                if (audioCache.isReady(getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
	}

    /**
     * Dialog id 0 is the about dialog; other ids go to the default handling.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

	/**
	 * Inflates the options menu and keeps the goto, download, cancel and delete items so that
	 * updateGotoItem, updateDownloadItems and onPrepareOptionsMenu can toggle them later. When
	 * sharing is enabled, it builds a plain-text share intent from the track's title, publisher,
	 * artist, date and URL.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sap = (ShareActionProvider)shareItem.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    String appTitle = getTitle().toString();
                    String trackTitle = "";
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(currentTrack);
                        if (item != null) {
                            trackTitle = item.getTitle();
                            String publisher = item.getPublisher();
                            String artist = item.getArtist();
                            String date = item.getDate();
                            boolean havePublisher = publisher != null && publisher.length() > 0;
                            boolean haveArtist = artist != null && artist.length() > 0;
                            boolean haveDate = date != null && date.length() > 0;
                            // Details go in parentheses, separated by commas; for example, title
                            // "Ep 1" with publisher "P" and artist "A" gives "Ep 1 (P, A)". A date
                            // that DateParser cannot read is left out, and the URL is appended
                            // after a space.
                            if (havePublisher|| haveArtist || haveDate) {
                                trackTitle += " (";
                                if (havePublisher) {
                                    trackTitle += publisher;
                                    if (haveArtist) {
                                        trackTitle += ", " + artist;
                                    }
                                    if (haveDate) {
                                        Date volumeDate = DateParser.parse(date);
                                        if (volumeDate != null) {
                                            trackTitle += ", " + DateUtils.formatDateTime(this, volumeDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                                else if (haveArtist) {
                                    trackTitle += artist;
                                    if (haveDate) {
                                        Date volumeDate = DateParser.parse(date);
                                        if (volumeDate != null) {
                                            trackTitle += ", " + DateUtils.formatDateTime(this, volumeDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                                else if (haveDate) {
                                    Date volumeDate = DateParser.parse(date);
                                    if (volumeDate != null) {
                                        trackTitle += DateUtils.formatDateTime(this, volumeDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                trackTitle += ")";
                            }
                            trackTitle += " " + item.getUrl();
                        }
                    }
                    else {
                        // Without a playlist, the activity title is shared instead of track
                        // details.
                        trackTitle = appTitle;
                    }
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, trackTitle));
                    sap.setShareIntent(share);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
	    // UiHelper's common items are added after the share handling, whichever branch ran.
	    UiHelper.addCommonItems(inflater, menu, true);
    	return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy() {
        // AdManager is told first; the progress ticker is stopped after the superclass teardown.
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        stopProgressTicker();
        if (coverView != null) {
            coverView.setImageDrawable(null);
            coverView.setBackgroundDrawable(null);
            coverView = null;
        }
    }

    /**
     * Reuses this activity for a new request: the new intent replaces the stored one, the playlist
     * is replaced only when the manager returns one, and the track changes only when TRACK_INDEX
     * is given.
     */
    @Override 
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist newList = Podcast3932_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                playlist = newList;
            }
            int chosenItemIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (chosenItemIndex != -1) {
                showTrack(chosenItemIndex);
            }
        }
    }

	/**
	 * Handles the action-bar items; download here always passes false for autoplay, and unknown
	 * ids go to UiHelper before the superclass.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (isServicePlayingPlaylist()) {
                    Intent stop = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stop);
                }
                break;
            }
            case R.id.download: {
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, false);
                }
                else {
                    Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                    download.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(download);
                }
                break;
            }
            case R.id.cancel_download: {
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUrl());
                }
                break;
            }
            // The same rewind steps as context item 18.
            case R.id.rewind: {
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCache != null) {
                        AudioItem currentItem;
                        currentItem = playlist != null ? playlist.getCurrentItem() : null;
                        if (currentItem != null) {
                            audioCache.putInt(currentItem.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            // Jumps the screen to the track the playlist marks as current; -1 means there is none,
            // and a toast says so.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    int current = playlist.getCurrentIndex();
                    if (current != -1) {
                        showTrack(current);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.preferences: {
                Intent launchPreferencesIntent = new Intent(this, PodcastPreferences.class);
                startActivity(launchPreferencesIntent);
                break;
            }
            case R.id.delete: {
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentUrl());
                }
                else {
                    Intent deleteFile = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteFile.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
                    startService(deleteFile);
                }
                break;
            }
            default: {
                consumed = UiHelper.handleOptionsItem(this, item);
                if (!consumed) {
                    consumed = super.onOptionsItemSelected(item);
                }
            }
        }
        return consumed;
	}

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
    }

    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

	/**
	 * Sets the stored items' visibility each time the menu is shown. Goto appears when the service
	 * holds this playlist at a different current index. The download entries follow
	 * updateDownloadItems, but they are also gated by downloadEnabled, and cancel shows for QUEUED
	 * as well as DOWNLOADING.
	 */
	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(isPlaying && current != -1 && current != currentTrack);
            }
            else {
                gotoTrackItem.setVisible(false);
            }
        }
        if (Podcast3932_Episode.downloadEnabled
                && audioCache != null
                && playlist != null) {
            String currentUrl = getCurrentUrl();
            boolean downloadable = false;
            AudioItem currentItem = playlist.getItem(currentTrack);
            if (currentItem != null && currentItem.isRemote() && !audioCache.isReady(currentUrl)) {
                downloadable = true;
            }
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && canDownload(currentUrl));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(currentUrl));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(currentItem != null && currentItem.isRemote() && audioCache.isReady(currentUrl));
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
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override 
    protected void onResume() {
        super.onResume();
        AdManager.onActivityResumed(this);
    }

	@Override public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

    /**
     * Saves currentTrack under "Track", the key onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", currentTrack);
    }

    /**
     * Restores the screen and reconnects everything that onStop released.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        // The playlist is taken from the manager only when none is held, so a playlist set by
        // onNewIntent is kept.
        if (playlist == null) {
            playlist = Podcast3932_PlaylistManager.getCurrentPlaylist();
            playlist = (Podcast3932_PlaylistManager.getCurrentPlaylist());
        }
        if (playlist != null) {
            // A track that is already set, for example one restored in onCreate, takes precedence
            // over the intent's TRACK_INDEX.
            if (currentTrack != -1) {
                showTrack(currentTrack);
            }
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    int chosenItemIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (chosenItemIndex != -1) {
                        showTrack(chosenItemIndex);
                    }
                }
            }
        }
        // Read again on every start, so preference changes apply when the user returns.
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        // The Binding flag stops a second bindService call while the first connection is still
        // pending.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent start = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
            // The bind intent carries player type 2, the same value the receivers filter on.
            start.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(start, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent start = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(start, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only after onStop has released the previous one,
        // so none is registered twice.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3932_Episode$AudioServiceReceiver(this);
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
            fileDownloaderReceiver = new Podcast3932_Episode$FileDownloaderReceiver(this);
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
            audioCacheReceiver = new Podcast3932_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        // Has an effect only if the audio service is already bound; otherwise updateSeekBar
        // returns without changes.
        updateSeekBar();
    }

    /**
     * Saves the cache under the file name that the cache receiver's LOADED check expects, then
     * unbinds both services, unregisters the receivers and drops cached views so that onStart
     * starts from a clean state.
     */
    @Override 
    protected void onStop() {
        super.onStop();
        if (audioCache != null) {
            // Without a bound cache, the save request goes out as a start intent carrying the same
            // file name.
            audioCache.saveCache("Podcast3932_cache.dat");
        }
        else {
            Intent save = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            save.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3932_cache.dat");
            startService(save);
        }

        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCache = null;
        }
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
        // Cleared so that the lazy lookups fetch fresh views after a restart.
        statusView = null;
        seekBar = null;
        AdManager.onActivityStopped(this);
    }

}
