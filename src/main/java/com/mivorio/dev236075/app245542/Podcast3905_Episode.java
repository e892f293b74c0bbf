/*
 * Shows one episode of the current playlist and drives its playback and offline caching. loadTrack
 * fills the views from an AudioItem, restores the saved seek position and cache status, and
 * mirrors the audio service's player state. The three receivers and the service connections feed
 * later changes back through package-level and static methods. Binding and receiver registration
 * happen in onStart and are undone in onStop, which also saves the cache to a fixed file, so
 * audioService and audioCache are null outside that window and nearly every method checks them
 * first. Playback requests go out as PLAY intents carrying the track index, player type 2 and a
 * seek position.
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

public class Podcast3905_Episode extends SherlockActivity {

    /**
     * Theme index is looked up in onCreate while still -1; a negative result makes the action bar
     * show the app name instead of the theme name.
     */
    int themeId = -1;
    TextView currentTimeText;
    private TextView totalTimeText;
    SeekBar seekBar;
    ProgressBar downloadProgress;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsLayout;
    /**
     * Index into playlist of the shown episode, with -1 meaning none. getCurrentUri, the menus and
     * the receivers all compare against it, and onSaveInstanceState stores it.
     */
    int trackIndex = -1;
    /**
     * Shared current playlist, fetched from Podcast3905_PlaylistManager in onStart when none is
     * held and replaced in onNewIntent when a newer one exists.
     */
    Playlist playlist;
    AudioService audioService;
    /**
     * Cleared in onStop together with audioService; while true, startAudioService skips
     * bindService and refreshes the seek bar instead.
     */
    boolean audioServiceBound;
    boolean audioCacheBound;
    private MenuItem goToCurrentItem;
    /**
     * Static, so the flag is shared by every instance of this screen; it gates the download
     * entries in the context menu and the options menu.
     */
    private static boolean downloadEnabled = true;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * True from the moment bindService is called until onStop, so onStart does not issue a second
     * bind while one is pending.
     */
    private boolean audioServiceBinding;
    private boolean audioCacheBinding;
    /**
     * Bound cache service, or null before the connection completes and after onStop; methods fall
     * back to intents for AudioCacheService when it is null.
     */
    AudioCacheService audioCache;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private ImageView backgroundImage;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of filling its share intent.
     */
    private boolean shareEnabled = false;
    boolean listening;
    /**
     * Mode used by the context menu's generic play entry (id 15); the constructor sets STREAM and
     * each onStart replaces it with the preference.
     */
    PlayMode playbackMode;

    private Podcast3905_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast3905_Episode$AudioCacheServiceReceiver cacheReceiver;
    private Podcast3905_Episode$FileDownloaderReceiver fileDownloaderReceiver;

    /**
     * Created along with the screen; the cache receiver posts delayed work on it after a deletion.
     */
    final Handler handler = new Handler();

    /**
     * Set on the play button in onCreate and on the buttons row by updatePlayPauseButtons while
     * not playing.
     */
    private EpisodeShareClickListener playClickListener = new EpisodeShareClickListener(this, (byte) 0);
    /**
     * Set on the pause button in onCreate and on the buttons row by updatePlayPauseButtons while
     * playing.
     */
    private EpisodePlayClickListener6 pauseClickListener = new EpisodePlayClickListener6(this, (byte) 0);
    /**
     * The same connection instance is passed to bindService in onStart and startAudioService and
     * to unbindService in onStop; unbinding needs that exact object.
     */
    private ServiceConnection audioServiceConnection = new EpisodeAudioServiceConnection7(this);
    private ServiceConnection audioCacheConnection = new EpisodeCacheServiceConnection12(this);
    /**
     * Started by startTicker, paused by pauseTicker, onPlayerStateChanged on pause and onDestroy.
     */
    private ProgressTicker2 ticker = new ProgressTicker2(new EpisodeBlinkRunnable9(this));

    /**
     * Posted on the seek bar one second after updateSeekBar finds the service prepared and playing
     * the shown track.
     */
    Runnable progressUpdater = new EpisodeProgressRunnable7(this);

    public Podcast3905_Episode() {
        super();
        playbackMode = PlayMode.STREAM;
    }

    /**
     * Looks the seek bar up lazily and caches it; onStop clears the field, so the first call after
     * a restart finds the view again.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Prefers the cache's own state for url and uses the given fallback only when the cache
     * reports NONE or is unbound; e.g. a url the cache holds as DOWNLOADED stays DOWNLOADED when
     * the caller passes PLAYING.
     */
    final CacheStatus resolveStatus(String url, CacheStatus status) {
        final CacheStatus cacheStatus =
            audioCache != null ? audioCache.getState(url) : CacheStatus.NONE;
        return (cacheStatus == CacheStatus.NONE ? status : cacheStatus);
    }

    /**
     * Fills every view from the playlist item at index, then syncs status, seek bar, menus and
     * buttons with both services. Nothing happens without a playlist or an item at index, and
     * trackIndex changes only after the item is found, so an unknown index leaves the previous
     * track shown.
     */
    private void loadTrack(int index) {
        if (playlist != null) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                trackIndex = index;

                final String title = item.getTitle();
                final String description = item.getDescription();
                final String pubDate = item.getPubDate();
                final String formattedDate;
                // A date DateParser cannot read is shown as the raw string; a parsed one becomes a
                // span relative to now, abbreviated and measured in minutes or larger units.
                if (pubDate != null && pubDate.length() > 0) {
                    Date date = DateParser.parse(pubDate);
                    Date now = new Date();
                    if (date != null) {
                        formattedDate = DateUtils.getRelativeTimeSpanString(date
                            .getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                            DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
                            .toString();
                    } else {
                        formattedDate = pubDate;
                    }
                } else {
                    formattedDate = "";
                }

                final TextView titleView = (TextView) findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(title);
                }

                String trackString = null;
                final TextView trackTextView = (TextView) findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The display is 1-based: trackIndex 0 in a 12-item playlist passes 1 and 12
                    // to the x_of_y string.
                    trackString =
                        getString(R.string.x_of_y, (trackIndex + 1), playlist.getSize());
                    if (trackTextView != null) {
                        trackTextView.setText(trackString);
                        trackTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackTextView != null) {
                        trackTextView.setVisibility(View.GONE);
                    }
                }

                final TextView dateTextView = (TextView) findViewById(R.id.date_text);
                if (formattedDate != null && formattedDate.length() > 0) {
                    if (dateTextView != null) {
                        dateTextView.setText(formattedDate);
                        dateTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateTextView != null) {
                        dateTextView.setVisibility(View.GONE);
                    }
                }

                final TextView descriptionView =
                    (TextView) findViewById(R.id.description_text);
                if (descriptionView != null) {
                    if (description != null) {
                        descriptionView.setText(description);
                    } else {
                        descriptionView.setText(getString(R.string.no_description));
                    }
                }

                final TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                final View artistLine = findViewById(R.id.artist_line);
                final TextView artistText = (TextView) findViewById(R.id.artist_text);

                final String artistLabel = item.getArtist();
                // An empty artist hides the heading, divider and text together; any non-empty
                // value shows all three.
                if (artistLabel.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artistLabel);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                // The status text follows the cache state for the url, and nothing changes while
                // the cache is not bound.
                updateStatusFor(url);

                final int duration = item.getDurationSeconds();
                // A duration of zero or less leaves the total time text and seek bar maximum from
                // the previous track in place.
                if (duration > 0) {
                    setTotalTimeText(TimeFormatter.formatDuration(duration));
                    if (getSeekBar() != null) {
                        // The seek bar works in milliseconds, so a duration of 1800 s gives a
                        // maximum of 1800000.
                        seekBar.setMax(duration * 1000);
                    }
                }
                // The saved resume position is applied after the maximum, so the seek bar does not
                // cut it to the old maximum; a track with no duration still shows it.
                updateProgressFor(url);
                updateGotoMenu();
                updateMenuItems();
                // With a bound service the buttons and ticker follow its current state in the same
                // way as onPlayerStateChanged. Here the buttons follow isPlaying for whatever item
                // the service holds, not only this track.
                if (audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());
                    final PlayerState state = audioService.getState();
                    if (state == PlayerState.Playing) {
                        updateSeekBar();
                        startTicker();
                        setStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        pauseTicker();
                        setStatus(CacheStatus.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetProgress();
                        startTicker();
                        setStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        startTicker();
                        if (playlist != null) {
                            final AudioItem currentItem = playlist.getItem(trackIndex);
                            // Buffering text appears only for a remote item that the cache does
                            // not yet hold ready, or when no cache is bound.
                            if (currentItem != null && currentItem.isRemote() &&
                                (audioCache == null ||
                                    !audioCache.isReady(currentItem.getUrl()))) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }

                final String screenName = "Podcast (" +
                    UiHelper.getThemeName(this, themeId) + ")";
            }
        }
    }

    /**
     * Always calls startService so the command intent is delivered, then binds only when not
     * already bound. When already bound the seek bar is refreshed at once, because no connection
     * callback will follow.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Skips ids already present, so repeated calls for the same menu never add duplicate entries.
     */
    private static void addMenuItem(
        ContextMenu menu, int itemId, int stringResId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, stringResId);
        }
    }

    // Static entry points through which the receivers reach the private members.
    static void showTrack(Podcast3905_Episode episode, int index) {
        episode.loadTrack(index);
    }

    /**
     * Looks the bar up lazily; progress below max shows it and progress at or above max hides it,
     * e.g. 999 of 1000 shows the bar and 1000 of 1000 hides it.
     */
    static void updateDownloadProgress(Podcast3905_Episode episode, int progress, int max) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress =
                (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    static void startPlayback(Podcast3905_Episode episode, Intent intent) {
        episode.startAudioService(intent);
    }

    /**
     * Mirrors a player state on the screen: only Playing shows the pause button. Playing refreshes
     * the seek bar from the service and keeps a cached status such as DOWNLOADED over PLAYING.
     * Paused freezes the ticker, and Stopped rewinds the bar to 0:00.
     */
    static void onPlayerStateChanged(Podcast3905_Episode episode, PlayerState playerState) {
        episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
        if (playerState == PlayerState.Playing) {
            episode.updateSeekBar();
            episode.startTicker();
            episode.setStatus(episode.resolveStatus(
                episode.getCurrentUri(), CacheStatus.PLAYING));
        } else if (playerState == PlayerState.Paused) {
            episode.pauseTicker();
            episode.setStatus(CacheStatus.PAUSED);
        } else if (playerState == PlayerState.Stopped) {
            episode.resetProgress();
            episode.startTicker();
            episode.setStatus(episode.resolveStatus(
                episode.getCurrentUri(), CacheStatus.STOPPED));
        } else if (playerState == PlayerState.Preparing) {
            episode.startTicker();
            if (episode.playlist != null) {
                final AudioItem currentItem =
                    episode.playlist.getItem(episode.trackIndex);
                if (currentItem != null && currentItem.isRemote() &&
                    (episode.audioCache == null ||
                    !episode.audioCache.isReady(currentItem.getUrl()))) {
                    episode.setStatusText(
                        episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void showStatus(Podcast3905_Episode episode, CacheStatus status) {
        episode.setStatus(status);
    }

    static void playInMode(Podcast3905_Episode episode, PlayMode playMode) {
        episode.playWithMode(playMode);
    }

    /**
     * Records status for url in the cache with the current playback position when a service is
     * bound; -1 marks that there is no service and selects setState instead of setStateAt. Nothing
     * is stored when url, cache or playlist is missing.
     */
    static void storeStatus(Podcast3905_Episode episode, String url, CacheStatus status) {
        if (url != null && episode.audioCache != null && episode.playlist != null) {
            final int position = (episode.audioService != null ?
                    episode.audioService.getPosition() : -1);
            if (position != -1) {
                episode.audioCache.setStateAt(url, position, status);
            } else {
                episode.audioCache.setState(url, status);
            }
        }
    }

    /**
     * Looks the status view up lazily and caches it, like setStatusText, so both write into the
     * same field.
     */
    private void setStatus(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            // STOPPED and READY clear the text instead of showing a label; every other state shows
            // its own label.
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Chooses how to play the shown track. Local and external items play at once. A remote item
     * that is not stream-only plays from the cache when the file is ready, streams when playMode
     * is STREAM, and otherwise starts a download if canDownload allows one. A stream-only remote
     * item matches neither branch and gets no intent here.
     */
    private void playWithMode(PlayMode playMode) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }
        if (audioService != null) {
            // The service receives this playlist and auto-start before any PLAY intent is sent, so
            // the TRACK_INDEX in that intent refers to this playlist.
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoStart(true);
        }
        final AudioItem currentItem = playlist.getItem(trackIndex);
        if (currentItem != null) {
            if (currentItem.isLocal() || currentItem.isExternal()) {
                final Intent intent = new Intent(
                    "com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                    Podcast3905_Episode.this.getApplicationContext(),
                    AudioService.class);
                intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                // The seek bar position is sent as SEEK_TO and also saved in the cache under the
                // url, so a later loadTrack resumes from the same spot.
                final int seekTo = getSeekProgress();
                intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
                if (audioCache != null) {
                    audioCache.putInt(currentItem.getUrl(), seekTo);
                }
                setStatus(CacheStatus.PLAYING);
                startAudioService(intent);
            } else if (!currentItem.isStreamOnly() && currentItem.isRemote()) {
                if (audioCache != null) {
                    if (audioCache.isReady(currentItem.getUrl())) {
                        final Intent intent = new Intent(
                            "com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                            Podcast3905_Episode.this.getApplicationContext(),
                            AudioService.class);
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                            trackIndex);
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        final int seekTo = getSeekProgress();
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
                        audioCache.putInt(currentItem.getUrl(), seekTo);
                        if (audioService != null && isCurrentUri(audioService.getLoadedItem()
                            .getUrl()) && audioService.isPlayingFromCache()) {
                            setStatus(CacheStatus.STREAMING);
                        } else {
                            setStatus(CacheStatus.PLAYING);
                        }
                        startAudioService(intent);
                    } else {
                        if (playMode == PlayMode.STREAM) {
                            final Intent intent = new Intent(
                                "com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                                Podcast3905_Episode.this.getApplicationContext(),
                                AudioService.class);
                            intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                                trackIndex);
                            intent.putExtra(
                                "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            final int seekTo = getSeekProgress();
                            intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO",
                                seekTo);
                            audioCache.putInt(currentItem.getUrl(), seekTo);
                            if (audioService != null && isCurrentUri(
                                audioService.getLoadedItem().getUrl()) &&
                                audioService.isPlayingFromStream()) {
                                setStatus(CacheStatus.PLAYING);
                            } else {
                                setStatus(CacheStatus.STREAMING);
                            }
                            startAudioService(intent);
                        } else if (canDownload(currentItem.getUrl())) {
                            final String url = currentItem.getUrl();
                            if (url != null && url.length() > 0) {
                                // A download needs external storage; without it only a toast is
                                // shown and nothing is queued.
                                if (StorageChecker.isExternalStorageReady()) {
                                    audioCache.putInt(
                                        currentItem.getUrl(), getSeekProgress());
                                    // This is the same download(url, false, true) call that the
                                    // download-and-play context entry makes; a false return means
                                    // the cache could not start it and is reported as a toast.
                                    if (!audioCache.download(url, false, true)) {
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
                    }
                } else {
                    // A remote item cannot be played or downloaded from this screen until the
                    // cache service is bound.
                    Toast.makeText(
                        this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG)
                        .show();
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is made visible, and the buttons row gets the click listener
     * of the visible one. Missing views are looked up lazily and skipped when absent.
     */
    private void updatePlayPauseButtons(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsLayout == null) {
            buttonsLayout = findViewById(R.id.buttons);
        }

        if (buttonsLayout != null) {
            buttonsLayout.setOnClickListener(playing ? pauseClickListener :
                    playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false while the url is queued, downloading, downloaded or playing, and whenever the
     * cache is unbound; any other state, NONE included, allows a download.
     */
    private boolean canDownload(String url) {
        if (audioCache != null) {
            final CacheStatus status = audioCache.getState(url);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING ||
                status == CacheStatus.DOWNLOADED ||
                status == CacheStatus.PLAYING) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * True when the service's playing item belongs to this playlist, whichever track that is.
     */
    private boolean isCurrentTrackPlaying() {
        return (audioService != null && playlist != null &&
            playlist.containsItem(audioService.getPlayingItem()));
    }

    /**
     * Queued and downloading both count; the result decides whether a cancel entry is offered.
     */
    private boolean isQueued(String url) {
        if (audioCache != null) {
            final CacheStatus status = audioCache.getState(url);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks the bar up lazily and hides it; a layout without the bar makes this a no-op.
     */
    static void hideDownloadProgress(Podcast3905_Episode episode) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress =
                (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Narrower than isCurrentTrackPlaying: the service's track index must also equal the shown
     * trackIndex.
     */
    private boolean isCurrentPlaying() {
        return (audioService != null && playlist != null &&
            playlist.containsItem(audioService.getPlayingItem()) &&
            audioService.getTrackIndex() == trackIndex);
    }

    /**
     * Null and empty urls never match, even when no track is shown and getCurrentUri is empty too.
     */
    final boolean isCurrentUri(String url) {
        return (url != null && url.length() > 0 && url.equals(getCurrentUri()));
    }

    /**
     * Pauses only when the service is on the shown track; the cache state is set to PAUSED before
     * the PAUSE intent is sent, so listeners reading the cache see the new state first.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null &&
            playlist.containsItem(audioService.getPlayingItem()) &&
            audioService.getTrackIndex() == trackIndex) {
            if (audioCache != null) {
                audioCache.setState(getCurrentUri(), CacheStatus.PAUSED);
            }
            final Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE",
                null, Podcast3905_Episode.this.getApplicationContext(),
                AudioService.class);
            startService(intent);
        }
    }

    final void setStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    final void updateStatusFor(String url) {
        if (audioCache != null) {
            setStatus(audioCache.getState(url));
        }
    }

    /**
     * Returns an empty string rather than null when there is no playlist or no item at trackIndex,
     * so callers can call equals on the result.
     */
    final String getCurrentUri() {
        final AudioItem item = (playlist != null ? playlist.getItem(trackIndex) : null);
        return (item != null ? item.getUrl() : "");
    }

    /**
     * Only a positive saved position is applied; zero or none resets the seek bar and time text.
     */
    final void updateProgressFor(String url) {
        if (audioCache != null) {
            final int position = audioCache.getInt(url);
            if (position > 0 && getSeekBar() != null) {
                seekBar.setProgress(position);
                setCurrentTimeText(TimeFormatter.formatTime(position));
            } else if (position <= 0) {
                resetProgress();
            }
        }
    }

    /**
     * Shows goto-current only when the service plays an item of this playlist and the playlist's
     * current index is another track; the options menu is invalidated only on a change.
     */
    final void updateGotoMenu() {
        if (goToCurrentItem != null) {
            final boolean isVisible = goToCurrentItem.isVisible();
            final boolean shouldBeVisible = (audioService != null && trackIndex != -1 &&
                isCurrentTrackPlaying() && (playlist == null ||
                playlist.getCurrentIndex() != trackIndex));
            if (isVisible != shouldBeVisible) {
                goToCurrentItem.setVisible(shouldBeVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    /**
     * Recomputes the download, cancel and delete entries and invalidates the options menu only if
     * one of them changed, so frequent progress broadcasts do not rebuild it each time. E.g. a
     * remote url not yet ready in state NONE shows download; once DOWNLOADING, canDownload(url)
     * turns false and cancel shows instead.
     */
    final void updateMenuItems() {
        boolean invalidateRequired = false;
        if (audioCache != null && playlist != null) {
            final String url = getCurrentUri();
            final AudioItem item = playlist.getItem(trackIndex);
            // Means a remote item whose file is not yet ready; download and cancel visibility both
            // require it, while delete depends only on readiness.
            final boolean canDownload =
                (item != null && item.isRemote() && !audioCache.isReady(url));

            if (downloadItem != null) {
                final boolean isVisible = downloadItem.isVisible();
                final boolean shouldBeVisible = (canDownload && canDownload(url));
                if (isVisible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    invalidateRequired = true;
                }
            }
            if (cancelDownloadItem != null) {
                final boolean isVisible = cancelDownloadItem.isVisible();
                final boolean shouldBeVisible = (canDownload && (audioCache != null &&
                    audioCache.getState(url) == CacheStatus.DOWNLOADING));
                if (isVisible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    invalidateRequired = true;
                }
            }
            if (deleteItem != null) {
                final boolean isVisible = deleteItem.isVisible();
                final boolean shouldBeVisible = audioCache.isReady(url);
                if (isVisible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    invalidateRequired = true;
                }
            }
        } else {
            // Without a cache or playlist all three entries are hidden, and each is touched only
            // if currently visible.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidateRequired = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidateRequired = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidateRequired = true;
            }
        }
        if (invalidateRequired) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTimeText(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * Sets progress to 0 and the time to "0:00"; the seek bar maximum and the total time text stay
     * as they were.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Looks the seek bar up again on every call instead of using the cached field. When the
     * service is not prepared or holds another track, the bar shows the cached resume position.
     * Otherwise it takes the service's duration and position and schedules progressUpdater while
     * playing. In both cases the seek listener is reset, and pause shows only while this track
     * plays.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                final boolean sameTrack = (playlist != null &&
                    playlist.containsItem(audioService.getPlayingItem()) &&
                    audioService.getTrackIndex() == trackIndex);
                if (!audioService.isPrepared() || !sameTrack) {
                    final AudioItem currentItem;
                    if (playlist != null) {
                        currentItem = playlist.getItem(trackIndex);
                    } else {
                        currentItem = null;
                    }
                    // Without a cache or item the bar goes to 0 but the time text is left
                    // unchanged.
                    if (audioCache != null && currentItem != null) {
                        final int position = audioCache.getInt(currentItem.getUrl());
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTimeText(TimeFormatter.formatTime(position));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    } else {
                        seekBar.setProgress(0);
                    }
                } else {
                    seekBar.setMax(audioService.getDuration());
                    final int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.formatTime(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration > 0) {
                        setTotalTimeText(TimeFormatter.formatTime(duration));
                    } else {
                        // A duration of zero or less shows "0:00" as the total rather than leaving
                        // the previous track's value.
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The updater is posted on the seek bar view, only while the service is
                        // playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener5(this));
                updatePlayPauseButtons(audioService.isPlaying() && sameTrack);
            }
        }
    }

    /**
     * Freezes the ticker without discarding it, so startTicker can resume it later.
     */
    final void pauseTicker() {
        if (ticker != null) {
            ticker.pause();
        }
    }

    final void startTicker() {
        // Starts only after currentTimeText has been looked up by setCurrentTimeText; until then
        // the call does nothing.
        if (ticker != null && currentTimeText != null) {
            ticker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the play button and hides pause, whatever the service is doing.
     */
    static void showPlayButton(Podcast3905_Episode episode) {
        episode.updatePlayPauseButtons(false);
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivitySaved(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            // Ids 11 to 19 are the ones onCreateContextMenu adds. With a bound cache the request
            // goes straight to it; otherwise a DOWNLOAD intent carries the url and AUTOPLAY flag
            // to the cache service.
            case 11: // Download and play
                if (audioCache != null) {
                    audioCache.download(getCurrentUri(), false, true);
                } else {
                    Intent intent = new Intent(
                        "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                        Podcast3905_Episode.this.getApplicationContext(),
                        AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                        getCurrentUri());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                    startService(intent);
                }
                return true;
            case 12: // Download
                if (audioCache != null) {
                    audioCache.download(getCurrentUri(), false, false);
                } else {
                    final Intent intent = new Intent(
                        "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                        Podcast3905_Episode.this.getApplicationContext(),
                        AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                        getCurrentUri());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 13: // Cancel download
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUri());
                }
                return true;
            case 14: // Stream
                playWithMode(PlayMode.STREAM);
                return true;
            // The generic play entry uses the preferred mode read in onStart rather than forcing a
            // stream.
            case 15:
                playWithMode(playbackMode);
                return true;
            case 16: // Pause
                if (isCurrentPlaying()) {
                    pausePlayback();
                }
                return true;
            case 17: // Stop
                if (isCurrentTrackPlaying()) {
                    final Intent intent = new Intent(
                        "com.mivorio.dev236075.app245542.audio.action.STOP",
                        null, Podcast3905_Episode.this.getApplicationContext(),
                        AudioService.class);
                    startService(intent);
                }
                return true;
            case 18: // Rewind
                // Rewind seeks the service to 0 and clears the stored position of the playlist's
                // current item; the bar is reset only if that item is also the shown track.
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        final AudioItem firstItem = playlist.getCurrentItem();
                        if (firstItem != null) {
                            audioCache.putInt(firstItem.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;
            case 19: // Delete
                // Deletion goes through the bound cache when available, otherwise through a DELETE
                // intent to the cache service; the DELETED broadcast then updates the screen.
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentUri());
                } else {
                    final Intent intent = new Intent(
                        "com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
                        Podcast3905_Episode.this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                        getCurrentUri());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast3905);

        final TextView statusV = (TextView) findViewById(R.id.status_text);
        if (statusV != null) {
            try {
                statusV.setTextColor(ColorParser.parse("#bebebe"));
            } catch (IllegalArgumentException ex) {
                // keep the default text color
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Play, pause and the buttons row all open the same context menu on long press.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsLayout == null) {
            buttonsLayout = findViewById(R.id.buttons);
        }
        if (buttonsLayout != null) {
            registerForContextMenu(buttonsLayout);
        }

        if (themeId == -1) {
            // The theme id decides the action bar title; a negative id falls back to the app name
            // below.
            themeId = UiHelper.getThemeId(this, "com.mivorio.dev236075.app245542.Podcast3905");
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.styleActionBar(
                actionBar, true, themeHelper.getThemeDrawable(this, "button_grid"));
            if (themeId >= 0) {
                UiHelper.setActionBarTitle(actionBar, UiHelper.getThemeName(this, themeId));
            } else {
                UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
            }
        }

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        if (savedInstanceState != null) {
            // Restores the index saved by onSaveInstanceState; onStart reloads the track from it,
            // since any trackIndex other than -1 wins there.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        if (playlist != null && trackIndex == -1) {
            final Intent intent = getIntent();
            if (intent != null) {
                final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast3905_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }

        AdManager.showAd(this);

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(
        ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            // The context menu is rebuilt on every open from the current cache and player state,
            // and stays empty apart from its title unless both cache and playlist are available.
            if (audioCache != null && playlist != null) {
                final AudioItem item = playlist.getItem(trackIndex);
                // Remote items not yet cached offer download, cancel, stream, pause and stop;
                // cached or local items offer play, pause and stop instead.
                if (item != null && item.isRemote() && !audioCache.isReady(getCurrentUri())) {
                    if (downloadEnabled && canDownload(getCurrentUri())) {
                        addMenuItem(
                            menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isQueued(getCurrentUri())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    final String url = getCurrentUri();
                    CacheStatus status;
                    // Stream is offered unless the url is already streaming, downloading,
                    // downloaded, playing or paused; the assignment inside the condition reads the
                    // state only once.
                    final boolean canStream = audioCache != null
                        && (status = audioCache.getState(url)) != CacheStatus.STREAMING
                        && status != CacheStatus.DOWNLOADING
                        && status != CacheStatus.DOWNLOADED
                        && status != CacheStatus.PLAYING
                        && status != CacheStatus.PAUSED;
                    if (canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                    if (isCurrentPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentPlaying() &&
                        (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (audioService != null) {
                    // Play appears when the service is on another track or this track is not
                    // playing.
                    if (!isCurrentPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentPlaying() &&
                        (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (!isCurrentPlaying() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }

                // Rewind appears for any progress above 0, whether or not this track is the one
                // playing.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                // Delete is offered whenever the cache holds a ready file for the url, in either
                // branch above.
                if (audioCache.isReady(getCurrentUri())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case 0:
                // Dialog id 0 is the about dialog; other ids go to the default handling.
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // The item references are kept so updateMenuItems, updateGotoMenu and onPrepareOptionsMenu
        // can toggle them later without a menu at hand.
        goToCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            final MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                final ShareActionProvider provider =
                    (ShareActionProvider) share.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    final String episodeName = getTitle().toString();
                    String extra = "";
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            String info = item.getTitle();
                            final String author = item.getAuthor();
                            final boolean hasAuthor = (author != null && author.length() > 0);
                            final String category = item.getCategory();
                            final boolean hasCategory =
                                (category != null && category.length() > 0);
                            final String pubDate = item.getPubDate();
                            final boolean hasPubDate =
                                (pubDate != null && pubDate.length() > 0);
                            // The parenthesised part lists only the author, category and date that
                            // are present, in that order and comma-separated; e.g. an author and a
                            // parsable date give "Title (Author, date) url".
                            if (hasAuthor || hasCategory || hasPubDate) {
                                info += " (";
                                if (hasAuthor) {
                                    info += author;
                                    if (hasCategory) {
                                        info += ", " + category;
                                    }
                                    if (hasPubDate) {
                                        Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            info += ", " +
                                                DateUtils.formatDateTime(this, date.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE |
                                                        DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasCategory) {
                                    info += category;
                                    if (hasPubDate) {
                                        Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            info += ", " +
                                                DateUtils.formatDateTime(this, date.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE |
                                                        DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasPubDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        info += DateUtils.formatDateTime(this, date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE |
                                                DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                info += ")";
                            }
                            info += " ";
                            info += item.getUrl();
                            extra = info;
                        }
                    } else {
                        // With no playlist the share text falls back to the activity title.
                        extra = episodeName;
                    }
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The built text is wrapped in the listening_to string and offered to the
                    // share provider as plain text.
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, extra));
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Style is applied after the share item is filled or removed, so it covers the final set
        // of items.
        UiHelper.applyMenuStyle(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        // The ticker is paused as the screen goes away so it stops updating views.
        pauseTicker();
        if (backgroundImage != null) {
            // Both the drawable and background are released before the reference is dropped.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // The new intent replaces what getIntent returns, and a newer current playlist
            // replaces the held one; an index of -1 keeps the shown track.
            setIntent(intent);
            final Playlist pl = Podcast3905_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                playlist = pl;
            }
            final int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                loadTrack(index);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean used = false;
        switch (item.getItemId()) {
            case R.id.stop:
                // Stop is sent only when the service plays an item of this playlist, whichever
                // track that is.
                if (isCurrentTrackPlaying()) {
                    final Intent intent = new Intent(
                        "com.mivorio.dev236075.app245542.audio.action.STOP", null,
                        Podcast3905_Episode.this.getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                used = true;
                break;
            case R.id.preferences:
                final Intent prefs = new Intent(this, PodcastPreferences.class);
                startActivity(prefs);
                used = true;
                break;
            case R.id.download:
                if (audioCache != null) {
                    audioCache.download(getCurrentUri(), false, false);
                } else {
                    final Intent intent = new Intent(
                        "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                        Podcast3905_Episode.this.getApplicationContext(),
                        AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                        getCurrentUri());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(intent);
                }
                used = true;
                break;
            case R.id.cancel_download:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUri());
                }
                used = true;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    // An index of -1 means the playlist has no current track, which is reported by
                    // a toast.
                    final int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        loadTrack(index);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                            .show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                used = true;
                break;
            case R.id.rewind:
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        final AudioItem firstItem = playlist.getCurrentItem();
                        if (firstItem != null) {
                            audioCache.putInt(firstItem.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                used = true;
                break;
            case R.id.delete:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentUri());
                } else {
                    final Intent intent = new Intent(
                        "com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
                        Podcast3905_Episode.this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                        getCurrentUri());
                    startService(intent);
                }
                used = true;
                break;
            default:
                // Unhandled ids go to the shared helper, and if it declines too, the superclass
                // handles them.
                used = UiHelper.handleMenuItem(this, item);
                break;
        }

        if (!used) {
            return super.onOptionsItemSelected(item);
        }
        return true;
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
        // Goto-current visibility is recomputed on every preparation from the playlist's current
        // index compared with the shown one.
        if (goToCurrentItem != null) {
            if (playlist != null && audioService != null) {
                final boolean isPlayingFromList =
                    playlist.containsItem(audioService.getPlayingItem());
                final int currentIndex = playlist.getCurrentIndex();
                goToCurrentItem.setVisible(
                    (isPlayingFromList && currentIndex != -1 && currentIndex != trackIndex));
            } else {
                goToCurrentItem.setVisible(false);
            }
        }
        // The download entries are recomputed on every menu preparation; downloadEnabled false, no
        // cache or no playlist hides all three.
        if (downloadEnabled && audioCache != null && playlist != null) {
            final String url = getCurrentUri();
            final AudioItem item = playlist.getItem(trackIndex);
            final boolean canDownload =
                (item != null && item.isRemote() && !audioCache.isReady(url));

            if (downloadItem != null) {
                downloadItem.setVisible(canDownload && canDownload(url));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canDownload && isQueued(url));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioCache.isReady(url));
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
        // Saved under the key "Track", which onCreate reads back.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);

        // The playlist is fetched only when none is held, so one set by onNewIntent stays.
        if (this.playlist == null) {
            this.playlist = Podcast3905_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast3905_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // A restored or previous index wins over the launch intent's TRACK_INDEX.
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                final Intent intent = getIntent();
                if (intent != null) {
                    final int index =
                        intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }

        // Read again on every start, so a changed preference applies on return from the
        // preferences screen.
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);

        // The binding flags keep a pending bind from being repeated; the START intent carries
        // player type 2 like the PLAY intents.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            final Intent intent = new Intent(
                "com.mivorio.dev236075.app245542.audio.action.START", null,
                Podcast3905_Episode.this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            final Intent intent = new Intent(
                "com.mivorio.dev236075.app245542.AudioCache.action.START", null,
                Podcast3905_Episode.this.getApplicationContext(), AudioCacheService.class);
            bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when null; onStop unregisters and nulls
        // each one, so every start registers all three exactly once.
        if (audioServiceReceiver == null) {
            final IntentFilter bkgdIntentFilter =
                new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            bkgdIntentFilter.addAction(
                "com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            bkgdIntentFilter.addAction(
                "com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            bkgdIntentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            bkgdIntentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            bkgdIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3905_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, bkgdIntentFilter);
            }
        }
        if (fileDownloaderReceiver == null) {
            final IntentFilter downloadFilter = new IntentFilter(
                "com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction(
                "com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            downloadFilter.addAction(
                "com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction(
                "com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast3905_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, downloadFilter);
            }
        }
        if (cacheReceiver == null) {
            final IntentFilter cacheFilter = new IntentFilter(
                "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction(
                "com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction(
                "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            cacheFilter.addAction(
                "com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast3905_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, cacheFilter);
            }
        }

        // bindService completes later, so while no service reference is held this call only looks
        // the seek bar up again.
        updateSeekBar();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (audioCache != null) {
            // The cache is written to Podcast3905_cache.dat, the file whose LOADED broadcast
            // refreshes the menu; without a bound cache a SAVE_CACHE intent asks the service to
            // write it.
            audioCache.saveCache("Podcast3905_cache.dat");
        } else {
            final Intent intent = new Intent(
                "com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null,
                Podcast3905_Episode.this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra(
                "com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3905_cache.dat");
            startService(intent);
        }
        if (audioServiceBound) {
            // Each reference is nulled together with its flags, so methods that check audioService
            // or audioCache treat the service as unbound until the next onStart.
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCache = null;
        }
        // Receivers are unregistered in onStop to match their registration in onStart.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Cached views are dropped so the next getSeekBar, setStatus and setStatusText calls look
        // them up again.
        statusText = null;
        seekBar = null;
        AdManager.onActivityStopped(this);
    }

}
