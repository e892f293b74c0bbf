/*
 * Shows one episode of the current podcast playlist and controls it. The screen shows title, date,
 * description and artist, plays audio through a bound audio service, downloads through a bound
 * cache service, and mirrors their state in the seek bar, status text, play/pause buttons and
 * menus. onStart fetches the playlist, shows the track, binds both services and registers three
 * receivers. onStop saves the cache, unbinds, unregisters and clears the service references.
 * currentTrack, the playlist index on screen, is the key most methods reach through getTrackUri.
 * The receivers call back into the package-private methods and fields here, and positions are kept
 * per track URI in milliseconds.
 */
package com.mivorio.dev236075.app245542;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast3925_Episode extends SherlockActivity {
    private ServiceConnection cacheServiceConnection;
    private ImageView backgroundFrosting;
    /**
     * Handler created with the activity on its thread. The cache receiver posts its delayed
     * runnable through it.
     */
    final Handler handler;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private ServiceConnection audioServiceConnection;
    /**
     * Static and set to true in the static initializer. It gates the download entries in both the
     * context menu and the options menu.
     */
    private static boolean downloadsEnabled;
    private static ThemeHelper themeHelper;
    /**
     * A true value marks a bind request already sent for the cache service. onStart binds only
     * when both this and cacheServiceBound are false, and onStop resets both.
     */
    private boolean cacheServiceBinding;
    /**
     * A true value marks a bind request already sent for the audio service. onStart checks it
     * together with serviceBound, while startPlaybackService checks serviceBound alone.
     */
    private boolean serviceBinding;
    boolean cacheServiceBound;
    boolean serviceBound;
    AudioService audioService;
    boolean cacheBound;
    Playlist playlist;
    AudioCacheService audioCache;
    private Podcast3925_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast3925_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast3925_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    private MenuItem gotoTrackItem;
    private ProgressTicker2 bufferingIndicator;
    private View buttonsView;
    private Podcast3925_EpisodeDownloadClickListener playClickListener;
    private Podcast3925_EpisodePlayClickListener pauseClickListener;
    private MenuItem deleteItem;
    /**
     * -1 means the module index has not been looked up yet. onCreate looks it up once, and a
     * negative result makes the title fall back to the app name.
     */
    int themeId = -1;
    /**
     * -1 means no track is shown. getTrackUri then returns an empty string, and updateGotoItem
     * hides its item.
     */
    int currentTrack = -1;
    private boolean shareMenuEnabled = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Posted on the seek bar one second after updateSeekBar, only while the service is playing.
     */
    Runnable seekUpdater;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView statusText;
    ProgressBar downloadProgress;
    /**
     * Starts as STREAM and is replaced on every onStart by the preferred default mode.
     */
    PlayMode playMode;

    public Podcast3925_Episode() {
        super();
        // Listeners, connections and the ticker need only the activity reference, not its views,
        // so they are built before onCreate.
        this.seekUpdater = (Runnable)new Podcast3925_EpisodeProgressRunnable(this);
        this.playMode = PlayMode.STREAM;
        this.playClickListener = new Podcast3925_EpisodeDownloadClickListener(this, (byte) 0);
        this.pauseClickListener = new Podcast3925_EpisodePlayClickListener(this, (byte) 0);
        this.audioServiceConnection = (ServiceConnection)new Podcast3925_EpisodeAudioConnection(this);
        this.cacheServiceConnection = (ServiceConnection)new Podcast3925_EpisodeCacheConnection(this);
        this.handler = new Handler();
        this.bufferingIndicator = new ProgressTicker2((Runnable)new Podcast3925_EpisodeBlinkRunnable(this));
    }

    /**
     * Looks the seek bar up only when the field is empty. onStop clears the field, so the view is
     * found again after a restart.
     */
    final SeekBar getSeekBar() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        return this.seekBar;
    }

    /**
     * Draws the episode at the given playlist index and makes it the shown track. An index with no
     * item, or no playlist, leaves currentTrack and every view unchanged.
     */
    void showTrack(final int currentTrack) {
        if(this.playlist != null) {
            final AudioItem item = this.playlist.getItem(currentTrack);
            if(item != null) {
                this.currentTrack = currentTrack;
                String title = item.getTitle();
                String description = item.getDescription();
                String dateText;
                if(item.getDate() != null && item.getDate().length() > 0) {
                    final Date date = DateParser.parse(item.getDate());
                    final Date now = new Date();
                    if(date != null) {
                        // A parsable date is shown relative to now with minute resolution (60000
                        // ms). An unparsable date is shown as stored, and a missing one hides the
                        // date line.
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, 327680).toString();
                    }
                    else {
                        dateText = item.getDate();
                    }
                }
                else {
                    dateText = "";
                }
                final TextView textView = (TextView)this.findViewById(R.id.title_text);
                if(textView != null) {
                    textView.setText(title);
                }
                final TextView textView2 = (TextView)this.findViewById(R.id.track_text);
                if(this.currentTrack != -1 && this.playlist != null) {
                    // The position is shown one-based: index 0 of a 12-item playlist fills x_of_y
                    // with 1 and 12.
                    final String trackText = this.getString(R.string.x_of_y, this.currentTrack + 1, this.playlist.size());
                    if(textView2 != null) {
                        textView2.setText(trackText);
                        textView2.setVisibility(0);
                    }
                }
                else if(textView2 != null) {
                    textView2.setVisibility(8);
                }
                final TextView textView3 = (TextView)this.findViewById(R.id.date_text);
                if(dateText != null && dateText.length() > 0) {
                    if(textView3 != null) {
                        textView3.setText(dateText);
                        textView3.setVisibility(0);
                    }
                }
                else if(textView3 != null) {
                    textView3.setVisibility(8);
                }
                final TextView textView4 = (TextView)this.findViewById(R.id.description_text);
                if(textView4 != null) {
                    if(description != null) {
                        textView4.setText(description);
                    }
                    else {
                        // A null description shows the no_description text instead of leaving the
                        // old text in place.
                        textView4.setText(this.getString(R.string.no_description));
                    }
                }
                final TextView textView5 = (TextView)this.findViewById(R.id.artist_heading);
                final View viewById = this.findViewById(R.id.artist_line);
                final TextView textView6 = (TextView)this.findViewById(R.id.artist_text);
                final String artist = item.getArtist();
                // An empty artist hides the heading, the divider line and the text together. A
                // non-empty one shows all three.
                if(artist.length() > 0) {
                    if(textView5 != null) {
                        textView5.setVisibility(0);
                    }
                    if(viewById != null) {
                        viewById.setVisibility(0);
                    }
                    if(textView6 != null) {
                        textView6.setText(artist);
                        textView6.setVisibility(0);
                    }
                }
                else {
                    if(textView5 != null) {
                        textView5.setVisibility(8);
                    }
                    if(viewById != null) {
                        viewById.setVisibility(8);
                    }
                    if(textView6 != null) {
                        textView6.setVisibility(8);
                    }
                }
                this.updateCacheStatus(item.getUri());
                // Item durations are seconds and the seek bar works in milliseconds, so 300
                // seconds gives a max of 300000. A duration of 0 or less leaves the previous total
                // and max in place.
                if(item.getDuration() > 0) {
                    this.setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    if(this.getSeekBar() != null) {
                        this.seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                // The saved position is restored after the max is set, because ProgressBar clamps
                // progress to its current max.
                this.restoreProgress(item.getUri());
                this.updateGotoItem();
                this.updateMenuItems();
                // With a bound service, the buttons and status follow the service's live state,
                // using the same per-state steps as the audio service receiver.
                if(this.audioService != null) {
                    this.updateButtons(this.audioService.isPlaying());
                    final PlayerState state = this.audioService.getState();
                    if(state == PlayerState.Playing) {
                        this.updateSeekBar();
                        this.showBuffering();
                        this.showStatus(this.getCacheStatus(this.getTrackUri(), CacheStatus.PLAYING));
                    }
                    else if(state == PlayerState.Paused) {
                        this.hideBuffering();
                        this.showStatus(CacheStatus.PAUSED);
                    }
                    else if(state == PlayerState.Stopped) {
                        this.resetProgress();
                        this.showBuffering();
                        this.showStatus(this.getCacheStatus(this.getTrackUri(), CacheStatus.STOPPED));
                    }
                    else if(state == PlayerState.Preparing) {
                        this.showBuffering();
                        if(this.playlist != null) {
                            final AudioItem preparingItem = this.playlist.getItem(this.currentTrack);
                            if(preparingItem != null && preparingItem.isRemote() && (this.audioCache == null || !this.audioCache.isReady(preparingItem.getUri()))) {
                                this.showStatusMessage(this.getString(R.string.buffering));
                            }
                        }
                    }
                }
                final String pageTitle = "Podcast (" + UiHelper.getModuleTitle(this, this.themeId) + ")";
            }
        }
    }

    void startPlaybackService(final Intent intent) {
        // The service is started as well as bound, so it keeps running after this screen unbinds
        // in onStop.
        this.startService(intent);
        if(!this.serviceBound) {
            this.serviceBinding = true;
            // Flag 1 is Context.BIND_AUTO_CREATE. When already bound, the seek bar is refreshed
            // directly, because binding again would not fire another connection callback.
            this.bindService(intent, this.audioServiceConnection, 1);
        }
        else {
            this.updateSeekBar();
        }
    }

    /**
     * Adds an entry in group 0 with order 0, only when its id is not in the menu yet, so one id
     * never appears twice.
     */
    private static void addMenuItem(final ContextMenu contextMenu, final int n, final int n2) {
        if(contextMenu.findItem(n) == null) {
            contextMenu.add(0, n, 0, n2);
        }
    }

    /**
     * STOPPED and READY clear the status text, and every other status shows its label. The text
     * view is looked up lazily and dropped in onStop.
     */
    void showStatus(final CacheStatus cacheStatus) {
        if(this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }
        if(this.statusText != null) {
            if(cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY) {
                this.statusText.setText("");
            }
            else {
                this.statusText.setText(cacheStatus.getLabel(this));
            }
        }
    }

    /**
     * Starts the shown track in the way its source allows. An invalid index, a null item or a live
     * stream does nothing. For a remote item without a bound cache, the user gets a toast.
     */
    void playWithMode(final PlayMode playMode) {
        if(this.playlist != null && this.playlist.isValidIndex(this.currentTrack)) {
            // The service is given this playlist before any PLAY intent, so TRACK_INDEX refers to
            // this list's order.
            if(this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.prepareQueue();
                this.audioService.setAutoAdvance(true);
            }
            final AudioItem item = this.playlist.getItem(this.currentTrack);
            if(item == null) {
                return;
            }
            // Local files and assets play at once. The current seek position is sent as SEEK_TO
            // and stored under the item's URI so later restores resume there.
            if(item.isLocalFile() || item.isAsset()) {
                final Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.currentTrack);
                intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                final int seekPosition = this.getSeekPosition();
                intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                if(this.audioCache != null) {
                    this.audioCache.putInt(item.getUri(), seekPosition);
                }
                this.showStatus(CacheStatus.PLAYING);
                this.startPlaybackService(intent);
            }
            else if(!item.isLiveStream()) {
                if(item.isRemote()) {
                    if(this.audioCache != null) {
                        // The track is already cached, so it is played. The status still reads
                        // STREAMING when the service is already streaming this very track.
                        if(this.audioCache.isReady(item.getUri())) {
                            final Intent intent2 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                            intent2.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.currentTrack);
                            intent2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            final int seekPosition2 = this.getSeekPosition();
                            intent2.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition2);
                            this.audioCache.putInt(item.getUri(), seekPosition2);
                            if(this.audioService != null && this.isCurrentTrack(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
                                this.showStatus(CacheStatus.STREAMING);
                            }
                            else {
                                this.showStatus(CacheStatus.PLAYING);
                            }
                            this.startPlaybackService(intent2);
                        }
                        else if(playMode == PlayMode.STREAM) {
                            final Intent intent3 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                            intent3.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.currentTrack);
                            intent3.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            final int seekPosition3 = this.getSeekPosition();
                            intent3.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition3);
                            this.audioCache.putInt(item.getUri(), seekPosition3);
                            if(this.audioService != null && this.isCurrentTrack(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocalFile()) {
                                this.showStatus(CacheStatus.PLAYING);
                            }
                            else {
                                this.showStatus(CacheStatus.STREAMING);
                            }
                            this.startPlaybackService(intent3);
                        }
                        else if(this.isDownloadable(item.getUri())) {
                            final String uri = item.getUri();
                            if(uri != null && uri.length() > 0) {
                                if(StorageChecker.isExternalStorageAvailable()) {
                                    // The seek position is stored before the download starts, so
                                    // playback after the download can resume from it.
                                    this.audioCache.putInt(item.getUri(), this.getSeekPosition());
                                    // A false result means the cache could not start the download,
                                    // and a long toast reports it.
                                    if(!this.audioCache.download(uri, false, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, 1).show();
                                    }
                                }
                                else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, 1).show();
                                }
                            }
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, 1).show();
                    }
                }
            }
        }
    }

    /**
     * Shows exactly one of the play and pause buttons. It points the container's click at
     * pauseClickListener while playing and at playClickListener otherwise. Views are looked up
     * once and kept.
     */
    void updateButtons(final boolean playing) {
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if(this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }
        if(this.buttonsView != null) {
            if(playing) {
                this.buttonsView.setOnClickListener(this.pauseClickListener);
            }
            else {
                this.buttonsView.setOnClickListener(this.playClickListener);
            }
        }
        if(this.playButton != null) {
            this.playButton.setVisibility(playing ? 8 : 0);
        }
        if(this.pauseButton != null) {
            this.pauseButton.setVisibility(!playing ? 8 : 0);
        }
    }

    /**
     * True for every cache state except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so NONE
     * counts as downloadable. False when no cache is bound.
     */
    private boolean isDownloadable(final String s) {
        if(this.audioCache != null) {
            final CacheStatus state = this.audioCache.getState(s);
            if(state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING) {
                return true;
            }
        }
        return false;
    }

    private boolean isServiceOnPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * True only for QUEUED or DOWNLOADING. False when no cache is bound.
     */
    private boolean isQueuedOrDownloading(final String s) {
        if(this.audioCache != null) {
            final CacheStatus state = this.audioCache.getState(s);
            return state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING;
        }
        return false;
    }

    /**
     * Active means a bound service holds a playlist this one calls the same, and sits at the shown
     * index. A true result therefore implies audioService is not null.
     */
    private boolean isCurrentTrackActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack;
    }

    /**
     * An empty name never matches, since getTrackUri returns an empty string when no track is
     * shown.
     */
    final boolean isCurrentTrack(final String s) {
        return s != null && s.length() > 0 && s.equals(this.getTrackUri());
    }

    /**
     * Pauses only when the service is on this playlist at the shown index. The cache is marked
     * PAUSED before the PAUSE intent goes out.
     */
    final void pausePlayback() {
        if(this.audioService != null && this.playlist != null) {
            boolean active;
            if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack) {
                active = true;
            }
            else {
                active = false;
            }
            if(active) {
                if(this.audioCache != null) {
                    this.audioCache.setState(this.getTrackUri(), CacheStatus.PAUSED);
                }
                this.startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
            }
        }
    }

    /**
     * Prefers the cache's state and uses the fallback only for NONE or when no cache is bound. For
     * example, cache DOWNLOADED with fallback PLAYING gives DOWNLOADED, while NONE with fallback
     * STOPPED gives STOPPED.
     */
    final CacheStatus getCacheStatus(final String s, final CacheStatus cacheStatus) {
        CacheStatus cacheStatus2;
        if(this.audioCache != null) {
            cacheStatus2 = this.audioCache.getState(s);
        }
        else {
            cacheStatus2 = CacheStatus.NONE;
        }
        if(cacheStatus2 == CacheStatus.NONE) {
            return cacheStatus;
        }
        return cacheStatus2;
    }

    final void showStatusMessage(final String text) {
        if(this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }
        if(this.statusText != null) {
            this.statusText.setText(text);
        }
    }

    /**
     * Returns 0 when the seek bar cannot be found, so SEEK_TO is then sent as 0.
     */
    private int getSeekPosition() {
        if(this.getSeekBar() != null) {
            return this.seekBar.getProgress();
        }
        return 0;
    }

    final void updateCacheStatus(final String s) {
        if(this.audioCache != null) {
            this.showStatus(this.audioCache.getState(s));
        }
    }

    /**
     * Returns the empty string, never null, when there is no playlist or no item at currentTrack.
     * Callers test for emptiness rather than null.
     */
    final String getTrackUri() {
        if(this.playlist != null) {
            final AudioItem item = this.playlist.getItem(this.currentTrack);
            if(item != null) {
                return item.getUri();
            }
        }
        return "";
    }

    /**
     * Positions of 0 or less reset the seek bar, so a track never played starts at 0.
     */
    final void restoreProgress(final String s) {
        // With no cache bound, the seek bar is left untouched.
        if(this.audioCache != null) {
            final int position = this.audioCache.getInt(s);
            if(position > 0 && this.getSeekBar() != null) {
                this.seekBar.setProgress(position);
                this.setCurrentTime(TimeFormatter.formatMillis(position));
            } else {
                this.resetProgress();
            }
        }
    }

    /**
     * The item is visible only when four things hold: a service is bound, a track is shown, the
     * service is on this playlist, and the playlist's current index differs from the shown track.
     * The menu is invalidated only when visibility actually changes.
     */
    final void updateGotoItem() {
        if(this.gotoTrackItem != null) {
            final boolean visible = this.gotoTrackItem.isVisible();
            boolean visible2 = false;
            if(this.audioService != null && this.currentTrack != -1) {
                visible2 = false;
                if(this.isServiceOnPlaylist()) {
                    visible2 = true;
                    if(this.playlist != null) {
                        visible2 = true;
                        if(this.playlist.getCurrentIndex() == this.currentTrack) {
                            visible2 = false;
                        }
                    }
                }
            }
            if(visible != visible2) {
                this.gotoTrackItem.setVisible(visible2);
                this.invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(final String text) {
        if(this.timeTotal == null) {
            this.timeTotal = (TextView)this.findViewById(R.id.time_total);
        }
        if(this.timeTotal != null) {
            this.timeTotal.setText(text);
        }
    }

    /**
     * Keeps the download, cancel and delete items in step with the shown track's cache state,
     * invalidating the menu once at the end if any item changed. Without a cache or playlist, all
     * three are hidden.
     */
    final void updateMenuItems() {
        boolean changed = false;
        if(this.audioCache != null && this.playlist != null) {
            final String trackUri = this.getTrackUri();
            final AudioItem item = this.playlist.getItem(this.currentTrack);
            boolean notCached;
            // notCached means a remote item not yet fully in the cache. Download also needs
            // isDownloadable, and cancel also needs state DOWNLOADING.
            if(item != null && item.isRemote() && !this.audioCache.isReady(trackUri)) {
                notCached = true;
            }
            else {
                notCached = false;
            }
            if(this.downloadItem != null) {
                final boolean visible = this.downloadItem.isVisible();
                boolean visible2 = false;
                if (notCached && this.isDownloadable(trackUri)) {
                    visible2 = true;
                }

                if(visible != visible2) {
                    this.downloadItem.setVisible(visible2);
                    changed = true;
                }
            }
            if(this.cancelDownloadItem != null) {
                final boolean visible3 = this.cancelDownloadItem.isVisible();
                boolean visible4 = false;
                if (notCached && this.audioCache != null && this.audioCache.getState(trackUri) == CacheStatus.DOWNLOADING) {
                    visible4 = true;
                }

                if(visible3 != visible4) {
                    this.cancelDownloadItem.setVisible(visible4);
                    changed = true;
                }
            }
            if(this.deleteItem != null) {
                final boolean visible5 = this.deleteItem.isVisible();
                boolean visible6 = false;
                // Delete needs a remote item that the cache reports as ready, the opposite of
                // notCached for remote items.
                if (item != null && item.isRemote() && this.audioCache.isReady(this.getTrackUri())) {
                    visible6 = true;
                }

                if(visible5 != visible6) {
                    this.deleteItem.setVisible(visible6);
                    changed = true;
                }
            }
        }
        else {
            if(this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                changed = true;
            }
            if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if(this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                changed = true;
            }
        }
        if(changed) {
            this.invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(final String text) {
        if(this.timeCurrent == null) {
            this.timeCurrent = (TextView)this.findViewById(R.id.time_current);
        }
        if(this.timeCurrent != null) {
            this.timeCurrent.setText(text);
        }
    }

    /**
     * Sets the bar to 0 and the time to 0:00. The bar is looked up if onStop cleared it.
     */
    final void resetProgress() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if(this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    /**
     * Looks the seek bar up anew on every call and does nothing without both the bar and a bound
     * service.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if(this.seekBar != null && this.audioService != null) {
            boolean currentTrackActive;
            if(this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack) {
                currentTrackActive = true;
            }
            else {
                currentTrackActive = false;
            }
            // With a prepared service on the shown track, the bar takes the service's duration and
            // position in milliseconds. A position of 0 or less shows 0:00.
            if(this.audioService.isPrepared() && currentTrackActive) {
                this.seekBar.setMax(this.audioService.getDuration());
                final int position = this.audioService.getPosition();
                if(position > 0) {
                    this.seekBar.setProgress(position);
                    this.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }
                final int duration = this.audioService.getDuration();
                if(duration > 0) {
                    this.setTotalTime(TimeFormatter.formatMillis(duration));
                }
                else {
                    this.setTotalTime("0:00");
                }
                if(this.audioService.isPlaying()) {
                    // Schedules the first seekUpdater run one second later, and only while
                    // playing.
                    this.seekBar.postDelayed(this.seekUpdater, 1000L);
                }
            }
            else {
                // Otherwise the bar shows the position saved in the cache for the shown track, or
                // 0 when nothing positive is saved.
                AudioItem item = null;
                if(this.playlist != null) {
                    item = this.playlist.getItem(this.currentTrack);
                }
                if(this.audioCache != null && item != null) {
                    final int savedPosition = this.audioCache.getInt(item.getUri());
                    if(savedPosition > 0) {
                        this.seekBar.setProgress(savedPosition);
                        this.setCurrentTime(TimeFormatter.formatMillis(savedPosition));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
            }
            // A new seek listener is attached on every call.
            this.seekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)new Podcast3925_EpisodeSeekListener(this));
            // The pause button is shown only when the service plays the shown track itself, not
            // just any track.
            this.updateButtons(this.audioService.isPlaying() && currentTrackActive);
        }
    }

    /**
     * Starts the buffering ticker built in the constructor.
     */
    final void hideBuffering() {
        if(this.bufferingIndicator != null) {
            this.bufferingIndicator.start();
        }
    }

    /**
     * Stops the ticker and makes the current time visible. It needs timeCurrent, which only
     * setCurrentTime looks up, so before the first time update it does nothing.
     */
    final void showBuffering() {
        if(this.bufferingIndicator != null && this.timeCurrent != null) {
            this.bufferingIndicator.stop();
            this.timeCurrent.setVisibility(0);
        }
    }

    @Override
    public void onBackPressed() {
        // The ad manager is told before the screen finishes.
        AdManager.onActivityBackPressed(this);
        this.finish();
    }

    /**
     * Handles ids 11 to 19, the ids that onCreateContextMenu adds through addMenuItem. Any other
     * id goes to the superclass. Cache actions use the bound cache when present, and otherwise
     * send the same request as an intent to the cache service.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 14:
                // 14 always streams, while 15 below uses the preferred play mode.
                this.playWithMode(PlayMode.STREAM);
                break;
            case 15:
                this.playWithMode(this.playMode);
                break;
            case 19:
                if(this.audioCache != null) {
                    this.audioCache.deleteItem(this.getTrackUri());
                }
                else {
                    final Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getTrackUri());
                    this.startService(intent);
                }
                break;
            case 17:
                if(this.isServiceOnPlaylist()) {
                    this.startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }
                break;
            case 16:
                if(this.isCurrentTrackActive()) {
                    this.pausePlayback();
                }
                break;
            case 11:
                if(this.audioCache != null) {
                    // A third argument of true is download-and-play, matching the fallback intent
                    // below that sets AUTOPLAY to true. Entry 12 uses false.
                    this.audioCache.download(this.getTrackUri(), false, true);
                }
                else {
                    final Intent intent2 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent2.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getTrackUri());
                    intent2.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                    this.startService(intent2);
                }
                break;
            case 12:
                if(this.audioCache != null) {
                    this.audioCache.download(this.getTrackUri(), false, false);
                }
                else {
                    final Intent intent3 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent3.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getTrackUri());
                    intent3.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    this.startService(intent3);
                }
                break;
            case 13:
                if(this.audioCache != null) {
                    // Cancelling needs a bound cache and has no intent fallback.
                    this.audioCache.cancelDownload(this.getTrackUri());
                    break;
                }
                break;
            case 18:
                if(this.isServiceOnPlaylist()) {
                    // Rewinds the service and stores 0 for the playlist's current item, which may
                    // differ from the shown track. The visible bar is reset only when the shown
                    // track is the active one.
                    this.audioService.seekTo(0);
                    if(this.audioCache != null && this.playlist != null) {
                        final AudioItem currentItem = this.playlist.getCurrentItem();
                        if(currentItem != null) {
                            this.audioCache.putInt(currentItem.getUri(), 0);
                        }
                    }
                    if(this.getSeekBar() != null && this.isCurrentTrackActive()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    break;
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.podcast_episode_podcast3925);
        final TextView textView = (TextView)this.findViewById(R.id.status_text);
        if(textView != null) {
            try {
                // An unparsable colour is ignored, and the layout's own colour stays.
                textView.setTextColor(ColorParser.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException ex) {}
        }
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if(this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            // Play, pause and the button container all open the context menu on a long press.
            this.registerForContextMenu(this.playButton);
        }
        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }
        if(this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }
        if(this.buttonsView != null) {
            this.registerForContextMenu(this.buttonsView);
        }
        if(this.themeId == -1) {
            this.themeId = UiHelper.getModuleIndex(this, "com.mivorio.dev236075.app245542.Podcast3925");
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if(supportActionBar != null) {
            UiHelper.setupActionBar(supportActionBar, true, themeHelper.getResourceId(this, "button_grid"));
            if(this.themeId >= 0) {
                UiHelper.setTitle(supportActionBar, UiHelper.getModuleTitle(this, this.themeId));
            }
            else {
                UiHelper.setTitle(supportActionBar, this.getString(R.string.app_name));
            }
        }

        final View viewById = this.findViewById(R.id.background_frosting);
        if(viewById != null) {
            // 0x7F333333 is ARGB: alpha 0x7F, about half opaque, over dark grey.
            viewById.setBackgroundColor(0x7F333333);
        }
        if(bundle != null) {
            // Restores the index that onSaveInstanceState stored under "Track". onStart shows it
            // once the playlist is loaded.
            this.currentTrack = bundle.getInt("Track");
            if(this.playlist != null && this.currentTrack != -1) {
                this.showTrack(this.currentTrack);
            }
        }
        if(this.playlist != null && this.currentTrack == -1) {
            final Intent intent = this.getIntent();
            if(intent != null) {
                final int intExtra = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast3925_PlaylistManager.getCurrentPlaylist();
                this.showTrack(intExtra);
            }
        }
        AdManager.showAd(this);
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
        this.setVolumeControlStream(3);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        if(contextMenu != null) {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            // Nothing beyond the header is added until both the cache and the playlist are
            // available.
            if(this.audioCache != null && this.playlist != null) {
                final AudioItem item = this.playlist.getItem(this.currentTrack);
                // A remote track not yet in the cache gets download, cancel and stream entries.
                // Play, pause and stop below come from the service state.
                if(item != null && item.isRemote() && !this.audioCache.isReady(this.getTrackUri())) {
                    if(Podcast3925_Episode.downloadsEnabled && this.isDownloadable(this.getTrackUri())) {
                        addMenuItem(contextMenu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(contextMenu, 12, R.string.audio_context_menu_download);
                    }
                    if(this.isQueuedOrDownloading(this.getTrackUri())) {
                        addMenuItem(contextMenu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    final String trackUri = this.getTrackUri();
                    boolean streamable;
                    if(this.audioCache != null) {
                        final CacheStatus state = this.audioCache.getState(trackUri);
                        // Streaming is offered only when the track is not already streaming,
                        // downloading, downloaded, playing or paused.
                        streamable = (state != CacheStatus.STREAMING && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING && state != CacheStatus.PAUSED);
                    }
                    else {
                        streamable = false;
                    }
                    if(streamable) {
                        addMenuItem(contextMenu, 14, R.string.audio_context_menu_stream);
                    }
                    // isCurrentTrackActive returning true implies a bound service, so the service
                    // calls that follow always have one.
                    if(this.isCurrentTrackActive() && this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
                    }
                    if(this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if(this.audioService != null) {
                    if(!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
                    }
                    if(this.isCurrentTrackActive() && this.audioService.isPlaying()) {
                        addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
                    }
                    if(this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if(!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
                    addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
                }
                // Rewind is offered only once the bar shows progress above 0.
                if(this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(contextMenu, 18, R.string.audio_context_menu_rewind);
                }
                // Delete is offered whenever the cache reports the track as ready, for local and
                // remote items alike.
                if(this.audioCache.isReady(this.getTrackUri())) {
                    addMenuItem(contextMenu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int n) {
        switch (n) {
            case 0:
                // Dialog id 0 is the about dialog.
                return AboutDialogFactory.createAboutDialog(this);
            default:
                return super.onCreateDialog(n);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // The items toggled later by updateMenuItems, updateGotoItem and onPrepareOptionsMenu are
        // kept in fields here.
        this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        // shareMenuEnabled starts false, in which case the share item is removed.
        if(this.shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if(shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    String s = "";
                    final String title = this.getTitle().toString();
                    if(this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(this.currentTrack);
                        if(audioItem != null) {
                            String string = audioItem.getTitle();
                            final String artist = audioItem.getArtist();
                            final String album = audioItem.getAlbum();
                            final String date = audioItem.getDate();
                            final boolean hasArtist = artist != null && artist.length() > 0;
                            final boolean hasAlbum = album != null && album.length() > 0;
                            final boolean hasDate = date != null && date.length() > 0;
                            // With title T, artist A, no album, a parsable date D and URI U, the
                            // text reads "T (A, D) U". With only a date it reads "T (D) U". An
                            // unparsable date leaves the parentheses empty when no artist or album
                            // precedes it.
                            if(hasArtist || hasAlbum || hasDate) {
                                string += " (";
                                if(hasArtist) {
                                    string += artist;
                                    if(hasAlbum) {
                                        string = string + ", " + album;
                                    }
                                    if(hasDate) {
                                        final Date parsed = DateParser.parse(date);
                                        if(parsed != null) {
                                            string = string + ", " + DateUtils.formatDateTime(this, parsed.getTime(), 524304);
                                        }
                                    }
                                }
                                else if(hasAlbum) {
                                    string += album;
                                    if(hasDate) {
                                        final Date parsed2 = DateParser.parse(date);
                                        if(parsed2 != null) {
                                            string = string + ", " + DateUtils.formatDateTime(this, parsed2.getTime(), 524304);
                                        }
                                    }
                                }
                                else if(hasDate) {
                                    final Date parsed3 = DateParser.parse(date);
                                    if(parsed3 != null) {
                                        string = string + DateUtils.formatDateTime(this, parsed3.getTime(), 524304);
                                    }
                                }
                                string += ")";
                            }
                            s = string + " " + audioItem.getUri();
                        }
                    }
                    else {
                        // Without a playlist, the activity title is shared. With a playlist but no
                        // item at currentTrack, the text stays empty.
                        s = title;
                    }
                    final Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", this.getString(R.string.listening_to, s));
                    shareActionProvider.setShareIntent(intent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonItems(supportMenuInflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        // The ticker posts to the main thread until stopped, so it is stopped with the screen.
        if (this.bufferingIndicator != null) {
            this.bufferingIndicator.stop();
        }
        if(this.backgroundFrosting != null) {
            this.backgroundFrosting.setImageDrawable(null);
            this.backgroundFrosting.setBackgroundDrawable(null);
            this.backgroundFrosting = null;
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if(intent != null) {
            // Replaces the playlist only when the manager has one, and shows the new index only
            // when TRACK_INDEX is present. An intent without it keeps the current episode.
            this.setIntent(intent);
            final Playlist currentPlaylist = Podcast3925_PlaylistManager.getCurrentPlaylist();
            if(currentPlaylist != null) {
                this.playlist = currentPlaylist;
            }
            final int intExtra = intent.getIntExtra("TRACK_INDEX", -1);
            if(intExtra != -1) {
                this.showTrack(intExtra);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                if(this.playlist != null) {
                    // -1 means the playlist has no current index, which a toast reports.
                    final int index = this.playlist.getCurrentIndex();
                    if(index != -1) {
                        this.showTrack(index);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, 1).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
                break;
            case R.id.preferences:
                this.startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.download:
                if(this.audioCache != null) {
                    // The options-menu download never autoplays (third argument false, AUTOPLAY
                    // false).
                    this.audioCache.download(this.getTrackUri(), false, false);
                }
                else {
                    final Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getTrackUri());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                break;
            case R.id.delete:
                if(this.audioCache != null) {
                    this.audioCache.deleteItem(this.getTrackUri());
                }
                else {
                    final Intent intent2 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent2.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getTrackUri());
                    this.startService(intent2);
                }
                break;
            case R.id.cancel_download:
                if(this.audioCache != null) {
                    this.audioCache.cancelDownload(this.getTrackUri());
                    break;
                }
                break;
            case R.id.rewind:
                // Works like context entry 18, stopping nothing and only moving to the start.
                if(this.isServiceOnPlaylist()) {
                    this.audioService.seekTo(0);
                    if(this.audioCache != null && this.playlist != null) {
                        final AudioItem currentItem = this.playlist.getCurrentItem();
                        if(currentItem != null) {
                            this.audioCache.putInt(currentItem.getUri(), 0);
                        }
                    }
                    if(this.getSeekBar() != null && this.isCurrentTrackActive()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    break;
                }
                break;
            case R.id.stop:
                if(this.isServiceOnPlaylist()) {
                    this.startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                    break;
                }
                break;
            default:
                // Unhandled items go to the common-item helper first and then to the superclass.
                // false is returned only when both decline.
                if(!UiHelper.handleCommonItem(this, menuItem) && !super.onOptionsItemSelected(menuItem)) {
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        super.onPrepareDialog(n, dialog);
    }

    /**
     * Recomputes every toggled item each time the menu is shown, unlike updateMenuItems, which
     * changes only items whose visibility differs. Here the download items also need
     * downloadsEnabled, and cancel shows for QUEUED as well as DOWNLOADING.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean b = true;
        boolean b2 = false;
        if(this.gotoTrackItem != null) {
            if(this.playlist != null && this.audioService != null) {
                final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                final int index = this.playlist.getCurrentIndex();
                final MenuItem gotoTrackItem = this.gotoTrackItem;
                // Goto is visible only when the service shares this playlist and the playlist has
                // a current index other than the shown track.
                if(samePlaylist && index != -1 && index != this.currentTrack) {
                    b2 = b;
                }
                gotoTrackItem.setVisible(b2);
            }
            else {
                this.gotoTrackItem.setVisible(false);
            }
        }
        if(Podcast3925_Episode.downloadsEnabled && this.audioCache != null && this.playlist != null) {
            final String trackUri = this.getTrackUri();
            final AudioItem item = this.playlist.getItem(this.currentTrack);
            boolean notCached;
            if(item != null && item.isRemote() && !this.audioCache.isReady(trackUri)) {
                notCached = b;
            }
            else {
                notCached = false;
            }
            if(this.downloadItem != null) {
                final MenuItem downloadItem = this.downloadItem;
                boolean b6 = false;
                if (notCached && this.isDownloadable(trackUri)) {
                    b6 = true;
                }

                downloadItem.setVisible(b6);
            }
            if(this.cancelDownloadItem != null) {
                final MenuItem cancelDownloadItem = this.cancelDownloadItem;
                boolean b7 = false;
                if (notCached && this.isQueuedOrDownloading(trackUri)) {
                    b7 = true;
                }

                cancelDownloadItem.setVisible(b7);
            }
            if(this.deleteItem != null) {
                final MenuItem deleteItem = this.deleteItem;
                boolean b8;
                if (item != null && item.isRemote() && this.audioCache.isReady(this.getTrackUri())) {
                    b8 = b;
                }
                else {
                    b8 = false;
                }

                deleteItem.setVisible(b8);
            }
        }
        else {
            if(this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }
            if(this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }
            if(this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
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
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The shown index is saved under "Track", the key onCreate reads back.
        bundle.putInt("Track", this.currentTrack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        // A playlist kept from an earlier start, or set by onNewIntent, is reused as is.
        if(this.playlist == null) {
            this.playlist = Podcast3925_PlaylistManager.getCurrentPlaylist();
            this.playlist = Podcast3925_PlaylistManager.getCurrentPlaylist();
        }
        if(this.playlist != null) {
            // A shown track wins over the intent's TRACK_INDEX, so a restart keeps the episode the
            // user moved to.
            if(this.currentTrack != -1) {
                this.showTrack(this.currentTrack);
            }
            else {
                final Intent intent = this.getIntent();
                if(intent != null) {
                    final int intExtra = intent.getIntExtra("TRACK_INDEX", -1);
                    if(intExtra != -1) {
                        this.showTrack(intExtra);
                    }
                }
            }
        }
        this.playMode = PodcastPreferences.getDefaultPlayMode(this);
        // Flag 1 is BIND_AUTO_CREATE. The binding flags stop a second request while one is
        // pending, and onStop resets them.
        if(!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            final Intent intent2 = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            intent2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            this.bindService(intent2, this.audioServiceConnection, 1);
        }
        if(!this.cacheServiceBound && !this.cacheServiceBinding) {
            this.cacheServiceBinding = true;
            final Intent intent3 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.bindService(intent3, this.cacheServiceConnection, 1);
        }
        // Receivers are null after onStop, so each start registers a fresh set once and each stop
        // removes it.
        if(this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Podcast3925_Episode$AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if(this.fileDownloaderReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            intentFilter2.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            intentFilter2.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            intentFilter2.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.fileDownloaderReceiver = new Podcast3925_Episode$FileDownloaderReceiver(this);
            if(this.fileDownloaderReceiver != null) {
                this.registerReceiver(this.fileDownloaderReceiver, intentFilter2);
            }
        }
        if(this.audioCacheReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            intentFilter3.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter3.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter3.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            intentFilter3.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            intentFilter3.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new Podcast3925_Episode$AudioCacheServiceReceiver(this);
            if(this.audioCacheReceiver != null) {
                this.registerReceiver(this.audioCacheReceiver, intentFilter3);
            }
        }
        // Runs last so the bar reflects the playlist and track loaded above. It does nothing while
        // no audio service is bound.
        this.updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(this.audioCache != null) {
            // Saves under the file name matched by the cache receiver's LOADED branch. Without a
            // bound cache, the request goes to the cache service as an intent.
            this.audioCache.saveCache("Podcast3925_cache.dat");
        }
        else {
            final Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3925_cache.dat");
            this.startService(intent);
        }
        // Unbinding resets both flags so the next onStart binds again, and nulls the reference so
        // later calls see no service.
        if(this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
            this.audioService = null;
        }
        if(this.cacheServiceBound) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
            this.cacheServiceBinding = false;
            this.audioCache = null;
        }
        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if(this.fileDownloaderReceiver != null) {
            this.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }
        if(this.audioCacheReceiver != null) {
            this.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        // Cached views are dropped so the next lookup finds them again after a restart.
        this.statusText = null;
        this.seekBar = null;
        AdManager.onActivityStopped(this);
    }

    static {
        // Downloads are enabled for every instance, and one ThemeHelper is shared for resource
        // lookups in onCreate.
        Podcast3925_Episode.downloadsEnabled = true;
        Podcast3925_Episode.themeHelper = new ThemeHelper();
    }
}
