/*
 * Shows one podcast episode from the current playlist and controls its playback and download.
 * onStart loads the playlist, shows the track, binds AudioService and AudioCacheService, and
 * registers three broadcast receivers. onStop saves the cache, unbinds both services, unregisters
 * the receivers and drops the service references. The shown track is trackIndex, and getCurrentUri
 * derives its URL; the receivers, menus and cache calls all key on that URL. play picks between a
 * local file or resource, a cached copy, streaming, or starting a download. Menu entries are
 * rebuilt from the cache state of the URL and the service's player state.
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

public class Podcast3940_Episode extends SherlockActivity {

    // Resource lookup
    private static ThemeHelper resourceResolver = new ThemeHelper();
    private ImageView backgroundView;

    /**
     * Ids for context menu entries only; addMenuItem adds them and onContextItemSelected switches
     * on them, while options menu items use R.id values instead.
     */
    private static final int MENU_PLAY = 15;
    private static final int MENU_STREAM = 14;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_STOP = 17;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DOWNLOAD_PLAY = 11;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_DELETE_DOWNLOAD = 19;
	/**
	 * When false, onPrepareOptionsMenu hides every download item and the context menu omits the
	 * download entries.
	 */
	private static boolean downloadsEnabled = true;

    private TextView statusText;

    TextView currentTimeText;
    private TextView totalTimeText;

    ProgressBar downloadProgress;
    private ProgressTicker pulseAnimator;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    int titleResId;

    /**
     * -1 means no track is shown yet. The value is saved under "Track" in onSaveInstanceState and
     * read back in onCreate.
     */
    int trackIndex = -1;

    private boolean shareEnabled = false;

    SeekBar seekBar;
    Playlist playlist;

    /**
     * Mode used by the plain play entry; onStart replaces it with the preference value on every
     * start.
     */
    PlayMode playMode = PlayMode.STREAM;

    /**
     * Null until the cache service is connected and again after onStop; nearly every cache use
     * checks for null first.
     */
    AudioCacheService cache;
    boolean cacheBound;
    /**
     * Set when bindService is called, so onStart does not bind a second time while a connection is
     * still pending.
     */
    private boolean cacheBinding;
    boolean serviceReady;
    /**
     * Bound audio service. onStop unbinds it and sets it to null, so broadcasts arriving later
     * skip the service-dependent steps.
     */
    AudioService service;
    boolean serviceBound;
    private boolean serviceBinding;

    /**
     * Created and registered in onStart only while null, then unregistered and nulled in onStop,
     * so each start registers one instance of each receiver.
     */
    private Podcast3940_Episode$AudioServiceReceiver receiver;
    private Podcast3940_Episode$FileDownloaderReceiver downloadReceiver;
    private Podcast3940_Episode$AudioCacheServiceReceiver cacheReceiver;

    private EpisodePlayClickListener9 playClickListener = new EpisodePlayClickListener9(this);
    private EpisodePauseClickListener3 pauseClickListener = new EpisodePauseClickListener3(this);

    // Menu Items

    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Handler of this activity; the cache receiver posts a delayed runnable through it.
     */
    final Handler handler = new Handler();
    /**
     * Posted on the seek bar one second ahead by updateProgress while the service is playing the
     * shown track.
     */
    Runnable progressTick;

    /**
     * Field initializers already set most of these values; the constructor also creates the pulse
     * ticker and the progress runnable.
     */
    public Podcast3940_Episode() {


        titleResId = -1;

        receiver = null;
        cacheReceiver = null;
        downloadReceiver = null;

        trackIndex = -1;
        playMode = PlayMode.STREAM;
        cacheBinding = false;
        cacheBound = false;
        serviceBinding = false;
        serviceBound = false;
        downloadProgress = null;
        pulseAnimator = new ProgressTicker(new EpisodePulseListener(this));

        progressTick = new EpisodeProgressUpdater16(this);
    }

    /**
     * Looks the view up once and keeps it until onStop clears the field, so later calls reuse the
     * same view.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);

        return seekBar;
    }

    private ServiceConnection serviceConnection = new EpisodeServiceConnection8(this);
    private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection14(this);

    /**
     * A cache state of NONE, or a missing cache, yields the caller's default. Example: if the URL
     * has never been cached and the default is PLAYING, PLAYING is returned; any other cache state
     * wins over the default.
     */
    final CacheStatus resolveState(String uri, CacheStatus defaultState) {

        CacheStatus result = cache != null ? cache.getState(uri) : CacheStatus.NONE;
        return result == CacheStatus.NONE ? defaultState : result;
    }

    /**
     * Fills every view from the playlist item at index, then syncs status, duration, saved
     * position, menus and buttons with the cache and service. It does nothing when there is no
     * playlist or no item at index.
     */
    void showTrack(int index) {
        if (playlist == null)
            return;

        AudioItem item = playlist.getItem(index);
        if (item == null)
            return;

        // Set only after the item is found, so an invalid index keeps the previous track on
        // screen.
        trackIndex = index;

        String title = item.getTitle();
        String description = item.getDescription();

        String date = "";
        // A parseable date is shown relative to now with abbreviated month. An unparseable one is
        // shown as the raw string, and an empty one hides the date view.
        if (item.getDate() != null && item.getDate().length() > 0) {

            Date publicationDate = DateParser.parse(item.getDate());
            Date currentDate = new Date();

            if (publicationDate != null) {
                date = DateUtils.getRelativeTimeSpanString(publicationDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            }
            else {

                date = item.getDate();
            }
        }

        TextView view = (TextView)findViewById(R.id.title_text);
        if (view != null) {
            view.setText(title);
        }

        view = (TextView)findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {

            // The position is shown 1-based: trackIndex 0 in a 12-item playlist gives the
            // arguments 1 and 12.
            String line = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());

            if (view != null) {
                view.setText(line);
                view.setVisibility(View.VISIBLE);
            }
        }
        else if (view != null) {
            view.setVisibility(View.GONE);
        }

        view = (TextView)findViewById(R.id.date_text);
        if (date != null && date.length() > 0) {
            if (view != null) {
                view.setText(date);
                view.setVisibility(View.VISIBLE);
            }
        }
        else if (view != null) {
            view.setVisibility(View.GONE);
        }

        view = (TextView)findViewById(R.id.description_text);
        if (view != null) {
            if (description != null) {
                view.setText(description);
            }
            else {
                view.setText(getString(R.string.no_description));
            }
        }

        String artist = item.getArtist();

        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView)findViewById(R.id.artist_text);
        if (artist.length() > 0) {

            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }

            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }

            if (artistText != null) {
                artistText.setText(artist);
                artistText.setVisibility(View.VISIBLE);
            }
        }
        else {

            if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
            }

            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }

            if (artistText != null) {
                artistText.setVisibility(View.GONE);
            }
        }

        final String url = item.getUrl();

        refreshStatus(url);

        if (item.getDuration() > 0) {

            setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

            if (getSeekBar() != null) {
                // The item's duration is in seconds and is scaled to match the millisecond
                // positions used for progress. Example: 1800 s gives a maximum of 1,800,000.
                seekBar.setMax(item.getDuration() * 1000);
            }
        }

        // Runs after the maximum is set, because the seek bar clamps progress to its current
        // maximum.
        restoreProgress(url);

        updateGotoItem();
        updateMenuItems();

        // Mirrors applyPlayerState for the service's current state, so a reopened screen shows the
        // right button, pulse and status at once.
        if (service != null) {

            setPlayingButtons(service.isPlaying());

            PlayerState playerState = service.getPlayerState();
            if (playerState == PlayerState.Playing) {
                updateProgress();
                startPulse();
                showStatus(resolveState(getCurrentUri(), CacheStatus.PLAYING));
            }
            else if (playerState == PlayerState.Paused) {
                stopPulse();
                showStatus(CacheStatus.PAUSED);
            }
            else if (playerState == PlayerState.Stopped) {
                resetProgress();
                startPulse();
                showStatus(resolveState(getCurrentUri(), CacheStatus.STOPPED));
            }
            else if (playerState == PlayerState.Preparing) {
                startPulse();

                if (playlist != null) {

                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null && currentItem.isRemote()) {

                        if (cache == null || !cache.isReady(currentItem.getUrl())) {

                            showStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
            }
        }

        String pageTitle = "Podcast (" + UiHelper.getActivityTitle(this, titleResId) + ")";

    }

    /**
     * The static helpers below let the receiver classes reach this activity's private methods;
     * each one delegates to a single instance method.
     */
    static void selectTrack(Podcast3940_Episode episode, int index) {
        episode.showTrack(index);
    }

    /**
     * Looks up the bar on first use. The bar is visible only while progress is below max: 50 of
     * 100 shows it, and 100 of 100 hides it.
     */
    static void updateDownloadProgress(Podcast3940_Episode episode, int progress, int max) {

        if (episode.downloadProgress == null)
            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);

        if (episode.downloadProgress != null) {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    static void startPlayer(Podcast3940_Episode episode, Intent intent) {
        episode.startPlayerService(intent);
    }

    /**
     * Example: Paused stops the pulse and shows PAUSED. Stopped resets the time to 0:00 and shows
     * the cache state for the URL, or STOPPED when the cache reports NONE.
     */
    static void applyPlayerState(Podcast3940_Episode episode, PlayerState state) {

        episode.setPlayingButtons(state == PlayerState.Playing);

        if (state == PlayerState.Playing) {
            episode.updateProgress();
            episode.startPulse();
            episode.showStatus(episode.resolveState(episode.getCurrentUri(), CacheStatus.PLAYING));
        }
        else if (state == PlayerState.Paused) {
            episode.stopPulse();
            episode.showStatus(CacheStatus.PAUSED);
        }
        else if (state == PlayerState.Stopped) {
            episode.resetProgress();
            episode.startPulse();
            episode.showStatus(episode.resolveState(episode.getCurrentUri(), CacheStatus.STOPPED));
        }
        else if (state == PlayerState.Preparing) {
            episode.startPulse();

            if (episode.playlist != null) {

                final AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
                if (currentItem != null && currentItem.isRemote()) {

                    if (episode.cache == null || !episode.cache.isReady(currentItem.getUrl())) {
                        // Only display the buffering message if the network
                        // content was not downloaded.

                        episode.showStatusMessage(episode.getString(R.string.buffering));
                    }
                }
            }
        }
    }

    static void displayStatus(Podcast3940_Episode episode, CacheStatus status) {
        episode.showStatus(status);
    }

    static void startPlayback(Podcast3940_Episode episode, PlayMode mode) {
        episode.play(mode);
    }

    /**
     * Needs a URL, a bound cache and a playlist, and otherwise does nothing. With a bound service,
     * its position is stored along with the status; without one, or when the position is -1, only
     * the status is stored.
     */
    static void storeStatus(Podcast3940_Episode episode, String uri, CacheStatus status) {

        if (uri != null && episode.cache != null && episode.playlist != null) {

            int seekTo = episode.service != null ? episode.service.getPosition() : -1;
            if (seekTo != -1) {
                episode.cache.setPositionAndStatus(uri, seekTo, status);
            }
            else {
                episode.cache.setStatus(uri, status);
            }
        }
    }

    static void hideDownloadProgress(Podcast3940_Episode episode) {

        if (episode.downloadProgress == null)
            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);

        if (episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }

    static void showPlayButton(Podcast3940_Episode episode) {
        episode.setPlayingButtons(false);
    }

    /**
     * The service is always started, so it outlives the binding. It is bound only when not already
     * bound; a bound service instead gets an immediate progress refresh.
     */
    private void startPlayerService(Intent intent) {
        startService(intent);

        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            updateProgress();
        }
    }

    /**
     * Skips ids already present in the menu, so each entry is added at most once per menu.
     */
    private static void addMenuItem(ContextMenu menu, int id, int stringResId) {

        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, Menu.NONE, stringResId);
        }
    }

    /**
     * STOPPED and READY blank the status line; every other status shows its label.
     */
    private void showStatus(CacheStatus status) {

        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);

        if (statusText != null) {

            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            }
            else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Does nothing without a playlist or with a trackIndex outside it. A bound service first
     * receives this playlist and is set active before any PLAY intent is sent.
     */
    private void play(PlayMode playMode) {

        if (playlist != null && playlist.isValidIndex(trackIndex)) {

            if (service != null) {
                service.setPlaylist(playlist);

                service.updatePlaylist();
                service.setActive(true);
            }

            AudioItem current = playlist.getItem(trackIndex);
            if (current != null && current.isFile()) {

                Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

                // The seek bar's position becomes the start position, and it is also written to
                // the cache, so a later restore starts from the same point.
                int seekPosition = getSeekPosition();
                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                if (cache != null)
                    cache.setPosition(current.getUrl(), seekPosition);

                showStatus(CacheStatus.PLAYING);
                startPlayerService(playIntent);
            }
            else if (current != null && current.isResource()) {

                Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

                int seekPosition = getSeekPosition();
                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                if (cache != null)
                    cache.setPosition(current.getUrl(), seekPosition);

                showStatus(CacheStatus.PLAYING);
                startPlayerService(playIntent);
            }
            else if (current != null && current.isUnplayable()) {

                // Items of this kind are not played here.
            }
            else if (current != null && current.isRemote()) {

                // media content.

                if (cache != null) {

                    // A cached copy is played regardless of playMode, so STREAM only decides what
                    // happens for audio that is not cached.
                    if (cache.isReady(current.getUrl())) {
                        // Audio is cached so play from cache.
                        Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

                        int seekPosition = getSeekPosition();
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                        cache.setPosition(current.getUrl(), seekPosition);

                        // The label stays STREAMING if the service is still streaming this same
                        // file.
                        if (service != null && isCurrentFile(service.getCurrentItem().getUrl()) && service.isStreaming())
                            showStatus(CacheStatus.STREAMING);
                        else
                            showStatus(CacheStatus.PLAYING);

                        startPlayerService(playIntent);
                    }
                    else if (playMode == PlayMode.STREAM) {
                        // Stream the audio instead of trying to download it.

                        Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

                        int seekPosition = getSeekPosition();
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                        cache.setPosition(current.getUrl(), seekPosition);

                        // Shows PLAYING instead of STREAMING when the service already has this
                        // file buffered.
                        if (service != null && isCurrentFile(service.getCurrentItem().getUrl()) && service.isBuffered()) {
                            showStatus(CacheStatus.PLAYING);
                        }
                        else {
                            showStatus(CacheStatus.STREAMING);
                        }

                        startPlayerService(playIntent);
                    }
                    else if (isDownloadable(current.getUrl())) {
                        // File isn't downloaded and isn't streaming.

                        String path = current.getUrl();
                        if (path == null || path.length() <= 0)
                            return;

                        if (!StorageChecker.isExternalStorageAvailable()) {
                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            return;
                        }

                        cache.setPosition(current.getUrl(), getSeekPosition());
                        // The third argument is true, as on the download-and-play path, and a
                        // false return leaves only the toast.
                        boolean started = cache.download(path, false, true);
                        if (!started)
                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }
                }
                else
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Looks the views up on first use. The tappable buttons area gets the pause listener when
     * showPause is true and the play listener otherwise, so it follows the visible button.
     */
    private void setPlayingButtons(boolean showPause) {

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
            buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True whenever the service holds this playlist, whatever track it is on and whether or not it
     * is playing.
     */
    private boolean isCurrentTrackPlaying() {

        return (service != null && playlist != null && playlist.isSame(service.getPlaylist()));
    }

    /**
     * False without a cache, so cancel is not offered until the cache is bound.
     */
    private boolean isQueuedOrDownloading(String url) {

        if (cache != null) {
            CacheStatus status = cache.getState(url);
            return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
        }

        return false;
    }

    /**
     * Like isCurrentTrackPlaying, but the service's track index must also equal the shown
     * trackIndex.
     */
    private boolean isCurrentTrackActive() {

        return (service != null && playlist != null && playlist.isSame(service.getPlaylist()) && service.getTrackIndex() == trackIndex);
    }

    /**
     * Null and empty values never match, for the same reason as in the receivers: getCurrentUri
     * returns an empty string when no item is shown.
     */
    final boolean isCurrentFile(String file) {

        return (file != null && file.length() > 0 && file.equals(getCurrentUri()));
    }

    /**
     * PAUSED is recorded in the cache before the PAUSE intent goes out, and only when the service
     * is on the shown track.
     */
    final void pausePlayback() {

        if (service != null && playlist != null && isCurrentTrackActive()) {

            if (cache != null) {
                cache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
            }

            Intent pauseIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }

    final void showStatusMessage(String message) {

        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);

        if (statusText != null) {

            statusText.setText(message);
        }
    }

    private int getSeekPosition() {

        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Does nothing until the cache is bound; onStart later calls showTrack again, which refreshes
     * the status.
     */
    final void refreshStatus(String uri) {

        if (cache != null) {

            showStatus(cache.getState(uri));
        }
    }

    /**
     * Returns an empty string without a playlist or without an item at trackIndex. Otherwise it
     * returns the url of the item at trackIndex.
     */
    final String getCurrentUri() {

        AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
        return item != null ? item.getUrl() : "";
    }

    /**
     * The saved position from the cache is in milliseconds. A value of 0 or less resets the seek
     * bar.
     */
    final void restoreProgress(String uri) {

        if (cache != null) {

            int seekPosition = cache.getInt(uri);

            // Only a positive position restores the bar and time; 0, negative values or a missing
            // seek bar reset to 0:00.
            if (seekPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(seekPosition);
                setCurrentTime(TimeFormatter.formatMillis(seekPosition));
            }
            else {
                resetProgress();
            }

        }
    }

    /**
     * Example: with trackIndex 2 and the playlist's current index 5, while the service holds this
     * playlist, the item is shown. Invalidation runs only when visibility actually changes.
     */
    final void updateGotoItem() {

        if (gotoTrackItem != null) {
            boolean visible = gotoTrackItem.isVisible();
            boolean canGoToTrack = service != null && trackIndex != -1 && isCurrentTrackPlaying() && (playlist == null || playlist.getCurrentIndex() != trackIndex);

            if (visible != canGoToTrack) {
                gotoTrackItem.setVisible(canGoToTrack);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String text) {

        if (totalTimeText == null)
            totalTimeText = (TextView)findViewById(R.id.time_total);

        if (totalTimeText != null)
            totalTimeText.setText(text);
    }

    /**
     * Collects any visibility change in changed so the options menu is invalidated at most once
     * per call. Without a cache or playlist, all three download items are hidden.
     */
    final void updateMenuItems() {

        boolean changed = false;

        if (cache != null && playlist != null) {

            final String uri = getCurrentUri();
            AudioItem currentItem = playlist.getItem(trackIndex);

            // Remote content that is not yet cached counts as downloadable.
            boolean downloadableContent = (currentItem != null && currentItem.isRemote() && !cache.isReady(uri));

            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean shouldBeVisible = (downloadableContent && isDownloadable(uri));
                if (visible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    changed = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // Here cancel is tied to DOWNLOADING alone, while onPrepareOptionsMenu also shows
                // it for QUEUED.
                boolean shouldBeVisible = (downloadableContent && cache != null && cache.getState(uri) == CacheStatus.DOWNLOADING);

                if (visible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    changed = true;
                }
            }

            if (deleteItem != null) {

                boolean visible = deleteItem.isVisible();
                boolean shouldBeVisible = (currentItem != null && currentItem.isRemote() && cache.isReady(getCurrentUri()));

                if (visible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    changed = true;
                }
            }

        }
        else {

            if(downloadItem != null && downloadItem.isVisible()){
                downloadItem.setVisible(false);
                changed = true;
            }

            if(cancelDownloadItem != null && cancelDownloadItem.isVisible()){
                cancelDownloadItem.setVisible(false);
                changed = true;
            }

            if(deleteItem != null && deleteItem.isVisible()){
                deleteItem.setVisible(false);
                changed = true;
            }

        }

        if (changed) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String text) {

        if (currentTimeText == null)
            currentTimeText = (TextView)findViewById(R.id.time_current);

        if (currentTimeText != null)
            currentTimeText.setText(text);
    }

    /**
     * Looks the seek bar up when needed and sets progress and time to 0.
     */
    final void resetProgress() {

        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null)
            seekBar.setProgress(0);

        setCurrentTime("0:00");
    }

    final void updateProgress() {

        // The seek bar is looked up again on every call, and nothing happens without both the bar
        // and a bound service.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && service != null) {

            boolean sameTrack = (playlist != null && playlist.isSame(service.getPlaylist()) && service.getTrackIndex() == trackIndex);

            // Uses the service's live duration and position only when it is prepared and on the
            // shown track. Otherwise the position saved in the cache is shown.
            if (service.isPrepared() && sameTrack) {

                seekBar.setMax(service.getDuration());

                int position = service.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                int duration = service.getDuration();
                if (duration > 0)
                    setTotalTime(TimeFormatter.formatMillis(duration));
                else
                    setTotalTime("0:00");

                // progressTick is posted one second ahead only while playing, so the periodic
                // refresh stops once playback stops.
                if (service.isPlaying())
                    seekBar.postDelayed(progressTick, 1000);
            }
            else {

                AudioItem current = null;
                if (playlist != null)
                    current = playlist.getItem(trackIndex);

                if (cache != null && current != null) {

                    int position = cache.getInt(current.getUrl());
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatMillis(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                else
                    seekBar.setProgress(0);
            }

            // The listener is reinstalled on each call, and the buttons show pause only when the
            // service is playing the shown track.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListenerAlt(this));
            setPlayingButtons(service.isPlaying() && sameTrack);
        }
    }

    final void stopPulse() {

        if (pulseAnimator != null)
            pulseAnimator.stop();
    }

    final void startPulse() {

        // Has no effect until currentTimeText has been looked up by setCurrentTime.
        if (pulseAnimator != null && currentTimeText != null) {
            pulseAnimator.start();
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

        boolean result = true;

        // Each cache action calls the bound cache directly, or falls back to an intent to
        // AudioCacheService when the cache is not bound. The download entries differ only in the
        // autoplay flag.
        switch (item.getItemId()) {
            case MENU_DOWNLOAD_PLAY:
                if (cache != null) {

                    final String url1 = getCurrentUri();

                    cache.download(url1, false, true);
                }
                else {

                    final String url1 = getCurrentUri();
                    boolean playAfterDownload = true;

                    Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", url1);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", playAfterDownload);
                    startService(intent);
                }

                break;
            case MENU_DOWNLOAD:
                if (cache != null) {


                    final String url1 = getCurrentUri();

                    cache.download(url1, false, false);
                }
                else {


                    final String url1 = getCurrentUri();
                    boolean playAfterDownload = false;

                    Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", url1);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", playAfterDownload);
                    startService(intent);
                }

                break;
            case MENU_STREAM:
                play(PlayMode.STREAM);
                break;
            case MENU_PLAY:
                play(playMode);
                break;
            case MENU_PAUSE:
                if (isCurrentTrackActive()) {

                    pausePlayback();
                }

                break;
            case MENU_CANCEL_DOWNLOAD:
                if (cache != null) {

                    final String url1 = getCurrentUri();
                    cache.cancelDownload(url1);
                }

                break;
            case MENU_DELETE_DOWNLOAD:
                if (cache != null) {

                    final String url1 = getCurrentUri();

                    cache.deleteItem(url1);
                }
                else {

                    final String url1 = getCurrentUri();
                    Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", url1);
                    startService(intent);
                }

                break;
            // Stop is sent only while the service holds this playlist.
            case MENU_STOP:
                if (isCurrentTrackPlaying()) {

                    Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }

                break;
            case MENU_REWIND:
                // Seeks the service to 0 and stores 0 for the playlist's current item. The seek
                // bar is reset only when the shown track is the one the service is on.
                if (isCurrentTrackPlaying()) {

                    service.seekTo(0);

                    if (cache != null && playlist != null) {

                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cache.setPosition(currentItem.getUrl(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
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

        super.onCreate(savedInstanceState);
        // Views are looked up and wired here. Playlist and track display mainly happen in onStart,
        // which loads the playlist and shows trackIndex or the intent's TRACK_INDEX.
        setContentView(R.layout.podcast_episode_podcast3940);

        TextView header = (TextView)findViewById(R.id.status_text);
        if (header != null) {
            try {
                header.setTextColor(ColorParser.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException e) {
                // Keep the default text color.
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering the buttons and their container lets a long press open the context menu
            // built in onCreateContextMenu.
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

        if (titleResId == -1) {
            // Looked up only while titleResId is still -1. A negative result makes the action bar
            // fall back to the app name.
            titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app245542.Podcast3940");
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            UiHelper.setHomeButton(actionBar, true, resourceResolver.getResourceId(this, "button_grid"));
            if (titleResId >= 0) {
                UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, titleResId));
            }
            else {
                UiHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        if (savedInstanceState != null) {

            // Reads the index saved by onSaveInstanceState; onStart shows that track once a
            // playlist is available.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {

                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {

            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);

                playlist = Podcast3940_PlaylistManager.getCurrentPlaylist();

                showTrack(index);
            }
        }

        AdManager.showAd(this);
        // Makes the volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * False without a cache. Otherwise true for every state except QUEUED, DOWNLOADING, DOWNLOADED
     * and PLAYING; CANCELLED and NONE, for example, allow a new download.
     */
    private boolean isDownloadable(String url) {
        boolean result = false;
        if (cache != null) {
            CacheStatus status = cache.getState(url);
            return (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
        }


        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if(menu != null){
            menu.setHeaderTitle(R.string.audio_context_menu_title);


            if (cache != null && playlist != null) {

                AudioItem currentItem = playlist.getItem(trackIndex);

                boolean downloadableContent = (currentItem != null && currentItem.isRemote() && !cache.isReady(getCurrentUri()));

                if (downloadableContent) {
                    // Show download and streaming menu items.

                    if (downloadsEnabled && isDownloadable(getCurrentUri())) {

                            addMenuItem(menu, MENU_DOWNLOAD_PLAY, R.string.audio_context_menu_download_and_play);
                            addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
                    }

                    if (isQueuedOrDownloading(getCurrentUri())) {
                        addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                    }

                    final String url = getCurrentUri();

                    boolean showStreamMenu = false;

                    if (cache != null)
                    {
                        CacheStatus status = cache.getState(url);
                        // Streaming is offered only when the URL is not already streaming,
                        // downloading, downloaded, playing or paused in the cache.
                        showStreamMenu = (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED);
                    }


                    if (showStreamMenu) {
                        addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                    }

                    if (isCurrentTrackActive() && service.isPlaying()) {

                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackActive() && (service.isPlaying() || service.isPaused())) {

                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
                else if (service != null) {

                    if (!isCurrentTrackActive() || !service.isPlaying()) {

                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }

                    if (isCurrentTrackActive() && service.isPlaying()) {

                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackActive() && (service.isPlaying() || service.isPaused())) {

                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }
                else {

                    if (!isCurrentTrackActive() || !service.isPlaying()) {

                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                }


                // Rewind is offered only when the seek bar is past 0.
                if (seekBar != null && seekBar.getProgress() > 0) {

                    addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
                }


                if (cache.isReady(getCurrentUri())) {

                    addMenuItem(menu, MENU_DELETE_DOWNLOAD, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog result = null;
        // Dialog id 0 is the about dialog; other ids go to the superclass.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // These references let updateMenuItems and onPrepareOptionsMenu change visibility later
        // without searching the menu again.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // With sharing on, the text is built from the item's title, an optional parenthesised
        // part, and its URL. Example: artist and album present, no date, gives "Title (Artist,
        // Album) url". Without a playlist, the app title is shared; with sharing off, the share
        // item is removed.
        if (shareEnabled) {

            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)share.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");

                    String shareMessage = "";

                    final String appTitle = getTitle().toString();

                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {

                            String title = item.getTitle();
                            String artist = item.getArtist();
                            String albumTitle = item.getAlbum();
                            String publicationDate = item.getDate();

                            boolean hasArtist = (artist != null && artist.length() > 0);
                            boolean hasAlbum = (albumTitle != null && albumTitle.length() > 0);
                            boolean hasDate = (publicationDate != null && publicationDate.length() > 0);

                            if (hasArtist || hasAlbum || hasDate) {
                                title += " (";
                                if (hasArtist) {
                                    title += artist;
                                    if (hasAlbum) {
                                        title += ", " + albumTitle;
                                    }
                                    if (hasDate) {
                                        Date date = DateParser.parse(publicationDate);
                                        if (date != null) {
                                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                                else if (hasAlbum) {
                                    title += albumTitle;
                                    if (hasDate) {
                                        Date date = DateParser.parse(publicationDate);
                                        if (date != null) {
                                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                                if (hasDate) {

                                    Date date = DateParser.parse(publicationDate);
                                    if (date != null) {
                                        title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                title += ")";
                            }

                            title += " ";
                            title += item.getUrl();

                            shareMessage = title;
                        }
                    }
                    else {
                        shareMessage = appTitle;
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareMessage));

                    shareProvider.setShareIntent(intent);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        UiHelper.addCommonMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // Stops the pulse and drops the background image so the view holds no drawable after the
        // activity ends.
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        stopPulse();

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Replaces the playlist only when the manager has one, and shows the new TRACK_INDEX only
        // when it is set.
        if (intent != null) {

            setIntent(intent);

            Playlist controllerPlaylist = Podcast3940_PlaylistManager.getCurrentPlaylist();
            if (controllerPlaylist != null) {

                playlist = controllerPlaylist;
            }

            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // Option items reuse the context menu logic: direct cache calls with an intent fallback,
        // and service actions only when the service holds this playlist.
        switch (item.getItemId()) {
            case R.id.stop:
            {
                if (isCurrentTrackPlaying()) {

                    Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
            }

            break;
            case R.id.preferences:
            {
                startActivity(new Intent(this, PodcastPreferences.class));
            }

            break;
            case R.id.download:

                if (cache != null) {

                    final String url1 = getCurrentUri();
                    boolean playAfterDownload = false;

                    cache.download(url1, false, playAfterDownload);
                }
                else {

                    final String url1 = getCurrentUri();
                    boolean playAfterDownload = false;

                    Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", url1);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", playAfterDownload);
                    startService(intent);
                }

                break;
            case R.id.cancel_download:
                if (cache != null) {

                    final String url1 = getCurrentUri();
                    cache.cancelDownload(url1);
                }

                break;
            case R.id.goto_current_track:

                if (playlist != null) {

                    final int currentTrack = playlist.getCurrentIndex();

                    // An index of -1 means the playlist has no current track, which is reported
                    // with a toast.
                    if (currentTrack != -1) {

                        showTrack(currentTrack);
                    }
                    else {

                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.rewind:

                if (isCurrentTrackPlaying()) {

                    service.seekTo(0);

                    if (cache != null && playlist != null) {

                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cache.setPosition(currentItem.getUrl(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
                if (cache != null) {

                    final String url1 = getCurrentUri();
                    cache.deleteItem(url1);
                }
                else {

                    final String url1 = getCurrentUri();
                    Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", url1);
                    startService(intent);
                }

                break;
            default:
                if (UiHelper.handleCommonMenuItem(this, item)) {
                    // Nothing to do
                }
                else {
                    result = super.onOptionsItemSelected(item);
                }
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

        // Recomputes every visibility from current state each time the menu is prepared, without
        // depending on earlier changes.
        if (gotoTrackItem != null) {

            if (playlist != null && service != null) {

                boolean sameTrack = (playlist.isSame(service.getPlaylist()));

                int currentTrackIndex = playlist.getCurrentIndex();
                // Example: the service holds this playlist, its current index is 4, and the screen
                // shows track 1, so the item is visible. At index 1 it would be hidden.
                boolean canGoToTrack = (sameTrack && currentTrackIndex != -1 && currentTrackIndex != trackIndex);

                gotoTrackItem.setVisible(canGoToTrack);
            }
            else {

                gotoTrackItem.setVisible(false);
            }
        }

        // Disabled downloads hide all three download items whatever the cache says.
        if (downloadsEnabled == false) {
            
            if (downloadItem != null)
                downloadItem.setVisible(false);
            
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }        
        else if (cache != null && playlist != null) {

            final String uri = getCurrentUri();
            AudioItem currentItem = playlist.getItem(trackIndex);

            boolean downloadableContent = (currentItem != null && currentItem.isRemote() && !cache.isReady(uri));

            if (downloadItem != null) {
                downloadItem.setVisible((downloadableContent && isDownloadable(uri)));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadableContent && isQueuedOrDownloading(uri));
            }

            if (deleteItem != null) {

                deleteItem.setVisible(currentItem != null && currentItem.isRemote() && cache.isReady(getCurrentUri()));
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

        // Restored in onCreate so the same track is shown again after recreation.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {

        super.onStart();

        AdManager.onActivityStarted(this);

        // Loads the playlist from the manager only when none is held yet. A kept trackIndex wins
        // over the intent's TRACK_INDEX.
        if (playlist == null) {
            playlist = Podcast3940_PlaylistManager.getCurrentPlaylist();

            playlist = Podcast3940_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {

            if (trackIndex != -1) {

                showTrack(trackIndex);
            }
            else {

                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        // Read on every start, so preference changes apply when the screen returns.
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // Both flags are checked so a pending connection is not bound twice. onStop clears them
        // after unbinding.
        if (!serviceBound && !serviceBinding) {

            serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {

            cacheBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (receiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            // Each receiver is registered once per start and unregistered in onStop, which pairs
            // every register call with one unregister.
            filter.addCategory("android.intent.category.DEFAULT");

            receiver = new Podcast3940_Episode$AudioServiceReceiver(this);
            if (receiver != null) {
                registerReceiver(receiver, filter);
            }
        }

        if (downloadReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");

            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            downloadReceiver = new Podcast3940_Episode$FileDownloaderReceiver(this);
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
            filter.addCategory("android.intent.category.DEFAULT");

            cacheReceiver = new Podcast3940_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {

                registerReceiver(cacheReceiver, filter);
            }
        }

        // Refreshes the seek bar from a bound service. Until the service connects, this does
        // nothing beyond looking up the bar.
        updateProgress();
    }

    @Override
    protected void onStop() {

        super.onStop();

        // The cache is saved before it is unbound. Without a bound cache, the save is requested
        // from the service by intent with the same file name.
        if (cache != null) {
            cache.saveCache("Podcast3940_cache.dat");
        }
        else {
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3940_cache.dat");
            startService(intent);
        }

        if (serviceBound) {
            unbindService(serviceConnection);

            serviceBound = false;
            serviceBinding = false;

            service = null;
        }

        if (cacheBound) {
            unbindService(cacheConnection);

            cacheBound = false;
            cacheBinding = false;

            cache = null;
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Cleared so these views are looked up again after the next start.
        statusText = null;
        seekBar = null;

        AdManager.onActivityStopped(this);
    }
}
