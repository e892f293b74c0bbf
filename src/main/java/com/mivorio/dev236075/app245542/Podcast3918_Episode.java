/*
 * An episode screen that shows one item of the current podcast playlist and lets the user play,
 * pause, stop, rewind, stream, download, cancel and delete it. It binds to the audio service and
 * the cache service in onStart, registers three broadcast receivers that call back into its
 * package-private fields and methods, and in onStop saves the cache, unbinds and unregisters them
 * all. currentIndex selects the shown item, and most methods derive the current file URI from it
 * through getCurrentFile. The options and context menus are built from the cache state of that
 * URI, and playback starts by sending intents to the audio service, binding to it when not yet
 * bound.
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

public class Podcast3918_Episode extends SherlockActivity {
    /**
     * Shared by all instances; supplies the themed action-bar background in onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Assigned only here; when false, onPrepareOptionsMenu hides every download item and the
     * context menu leaves out the download entries.
     */
    private static boolean downloadsEnabled = true;
    /**
     * Context-menu item ids; onContextItemSelected switches on them and addMenuItem skips an id
     * already present.
     */
    private static final int CONTEXT_MENU_PLAY = 15;
    private static final int CONTEXT_MENU_STREAM = 14;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_REWIND = 18;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_DELETE = 19;
    /**
     * Loaded from Podcast3918_PlaylistManager in onStart and onNewIntent; while null, most methods
     * return early or hide items.
     */
    Playlist playlist;
    /**
     * Null whenever the audio service is not bound; onStop clears it, and callers check it before
     * use.
     */
    AudioService audioService;
    /**
     * serviceBound and bindingPending together stop onStart and startAudioService from issuing a
     * second bind while one is in flight; onStop resets both.
     */
    boolean serviceBound;
    private boolean bindingPending;
    private Podcast3918_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast3918_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Cache service instance and its flags, handled like the audio service fields; null means
     * cache-dependent menu items are hidden and playback of downloadable items shows an error
     * toast.
     */
    AudioCacheService audioCache;
    boolean cacheBound;
    private boolean bindingCache;
    private Podcast3918_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Found lazily by the download and cache receivers, which write this field directly.
     */
    ProgressBar downloadProgress;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView statusText;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    boolean cacheLoaded;
    /**
     * -1 until onCreate looks it up; a negative result falls back to the app name as the
     * action-bar title.
     */
    int activityIndex = -1;
    /**
     * -1 means no track is shown; it is saved under the Track key so a recreated screen restores
     * it.
     */
    int currentIndex = -1;
    private boolean showShareAction = false;
    /**
     * Reloaded from preferences on each onStart and used by the Play context item.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Used by the cache receiver to post its delayed status refresh after a delete.
     */
    final Handler handler = new Handler();
    private ActionClickListener2 actionClickListener = new ActionClickListener2(this, (byte) 0);
    private PlayClickListener3 playClickListener = new PlayClickListener3(this, (byte) 0);
    private ServiceConnection audioServiceConnection = new EpisodeAudioConnection(this);
    private ServiceConnection cacheServiceConnection = new EpisodeCacheConnection(this);
    /**
     * showProgress starts this ticker for the paused state, hideProgress stops it, and onDestroy
     * stops it as well.
     */
    private ProgressTicker2 progressTicker = new ProgressTicker2(new VisibilityToggleRunnable(this));
    /**
     * Posted by updateSeekBar one second ahead while the service is playing the shown track.
     */
    Runnable progressUpdateRunnable = new ProgressUpdateRunnable(this);

    /**
     * Finds the seek bar once and caches it; onStop clears the field, so the first call after a
     * restart looks it up again.
     */
    final SeekBar getSeekBar(){
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * A cache state of NONE, or no bound cache, yields the caller's default; a cached DOWNLOADED
     * with default PLAYING returns DOWNLOADED, while NONE with default PLAYING returns PLAYING.
     */
    final CacheStatus resolveStatus(String trackUri, CacheStatus defaultStatus) {
        CacheStatus cacheStatus;
        if (audioCache != null)
            cacheStatus = audioCache.getState(trackUri);
        else
            cacheStatus = CacheStatus.NONE;
        return (cacheStatus == CacheStatus.NONE) ? defaultStatus : cacheStatus;
    }

    /**
     * Shows the item at index and brings the whole screen in line with it: text fields, status,
     * duration, seek bar, menu items and, when a service is bound, the playback controls. An index
     * with no item leaves currentIndex and the screen unchanged.
     */
    void showTrack(int index) {
        if (playlist == null) return;
        AudioItem item = playlist.getItem(index);
        if (item == null) return;

        currentIndex = index;
        String title = item.getTitle();
        String description = item.getDescription();
        String dateText = "";

        // A parsed date becomes relative text against now with abbreviated month and relative
        // words; a date DateParser cannot parse is shown as its raw text.
        if (item.getDate() != null && item.getDate().length() > 0) {
            Date date = DateParser.parseDate(item.getDate());
            Date now = new Date();
            if (date != null) {
                long time = date.getTime();
                dateText = DateUtils.getRelativeTimeSpanString(time, now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            } else
                dateText = item.getDate();
        }

        TextView textTitle = (TextView) findViewById(R.id.title_text);
        if (textTitle != null)
            textTitle.setText(title);

        TextView textTrack = (TextView) findViewById(R.id.track_text);
        String trackText;
        if (currentIndex != -1 && playlist != null){
            // The position is shown one-based: currentIndex 2 in a playlist of 5 fills x_of_y with
            // 3 and 5.
            trackText = getString(R.string.x_of_y, new Object[]{Integer.valueOf(1 + currentIndex), Integer.valueOf(playlist.size())});
            if (textTrack != null){
                textTrack.setText(trackText);
                textTrack.setVisibility(0);
            }
        }
        else
            if (textTrack != null)
                textTrack.setVisibility(8);

        TextView textDate = (TextView) findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0){
            if (textDate != null){
                textDate.setText(dateText);
                textDate.setVisibility(0);
            }
        }
        else
            if (textDate != null)
                textDate.setVisibility(8);

        TextView textDescription = (TextView) findViewById(R.id.description_text);
        if (textDescription != null)
            if (description != null)
                textDescription.setText(description);
            else
                textDescription.setText(getString(R.string.no_description));

        TextView headingArtist = (TextView) findViewById(R.id.artist_heading);
        View lineArtist = findViewById(R.id.artist_line);
        TextView textArtist = (TextView) findViewById(R.id.artist_text);
        String artistText = item.getArtist();

        // Expects a non-null artist; an empty one hides the heading, divider and text together.
        if (artistText.length() > 0){
            if (headingArtist != null)
                headingArtist.setVisibility(0);
            if (lineArtist != null)
                lineArtist.setVisibility(0);
            if (textArtist != null){
                textArtist.setText(artistText);
                textArtist.setVisibility(0);
            }
        }
        else
        {
            if (headingArtist != null)
                headingArtist.setVisibility(8);
            if (lineArtist != null)
                lineArtist.setVisibility(8);
            if (textArtist != null)
                textArtist.setVisibility(8);
        }

        // The cache status is set first; the player-state block below may overwrite it with the
        // live player's state.
        updateStatus(item.getUri());
        // The seek bar's maximum is 1000 times the item's duration, so a duration of 90 gives
        // 90000; updateSeekBar later replaces it with the service's own duration when the service
        // has this track prepared.
        if (item.getDuration() > 0){
            setTotalTime(TimeFormatter.formatDuration(item.getDuration()));
            if (getSeekBar() != null)
                seekBar.setMax(1000 * (item.getDuration()));
        }
        // Restores the position saved for this URI, or resets the bar to 0 when none is saved.
        updateProgressFor(item.getUri());

        updateGotoItem();
        updateDownloadItems();

        // Same case analysis as updatePlayerState, except the controls follow isPlaying instead of
        // the state value.
        if (audioService != null){
            setPlaybackControls(audioService.isPlaying());
            PlayerState playerState = audioService.getPlayerState();
            if (playerState == PlayerState.Playing){
                updateSeekBar();
                hideProgress();
                setStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
            }
            else if (playerState == PlayerState.Paused){
                showProgress();
                setStatus( CacheStatus.PAUSED);
            }
            else if (playerState == PlayerState.Stopped){
                resetProgress();
                hideProgress();
                setStatus( resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
            }
            else if (playerState == PlayerState.Preparing){
                hideProgress();
                if (playlist != null){
                    AudioItem loadingItem = playlist.getItem(currentIndex);
                    // Buffering is shown only for a downloadable item not yet ready in the cache;
                    // with no cache bound every downloadable item counts as not ready.
                    if ( loadingItem != null &&  loadingItem.isDownloadable() && (( audioCache == null ) || ! audioCache.isReady(loadingItem.getUri())))
                        setStatusMessage(getString(R.string.buffering));
                }
            }
        }

        String label = "Podcast" + " (" + UiHelper.getActivityTitle(this, activityIndex) + ")";
    }

    /**
     * Always starts the service so it receives the action; binds with the same intent only when
     * not bound, otherwise refreshes the seek bar at once. Flag 1 is Context.BIND_AUTO_CREATE.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if ( ! serviceBound){
            bindingPending = true;
            bindService(intent, audioServiceConnection, 1);
        }
        else
            updateSeekBar();
    }

    /**
     * Adding by id only once keeps a repeated menu build from listing an entry twice; all items go
     * in group 0 with order 0.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resId) {
        if (menu.findItem(id) == null)
            menu.add(0, id, 0, resId);
    }

    // Brings the controls, seek bar and status line in line with the player's state.
    void updatePlayerState(PlayerState playerState) {
        // Pause shows only for Playing; Paused, Stopped and Preparing all show the play button.
        setPlaybackControls(playerState == PlayerState.Playing);
        if (playerState == PlayerState.Playing){
            updateSeekBar();
            hideProgress();
            setStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
        }
        else if (playerState == PlayerState.Paused){
            showProgress();
            setStatus( CacheStatus.PAUSED);
        }
        else if (playerState == PlayerState.Stopped){
            resetProgress();
            hideProgress();
            setStatus( resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
        }
        else if (playerState == PlayerState.Preparing){
            hideProgress();
            if (playlist != null){
                AudioItem loadingItem = playlist.getItem(currentIndex);
                if ( loadingItem != null &&  loadingItem.isDownloadable() && (( audioCache == null ) || ! audioCache.isReady(loadingItem.getUri())))
                    setStatusMessage(getString(R.string.buffering));
            }
        }
    }

    /**
     * playing swaps the play button for the pause button and routes taps on the buttons container
     * to playClickListener instead of actionClickListener; the three views are found once and
     * cached.
     */
    void setPlaybackControls(boolean playing) {
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        if (buttonsView != null)
            buttonsView.setOnClickListener(playing ? playClickListener : actionClickListener);
        if (playButton != null)
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * STOPPED and READY clear the line instead of showing a label; every other status shows its
     * getLabel text.
     */
    void setStatus(CacheStatus status) {
        if ( statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY))
                statusText.setText("");
            else
                statusText.setText(status.getLabel(this));
        }
    }

    /**
     * Picks how to play the shown item. Local or stream-only items play at once; a downloadable
     * item plays from the cache when ready, streams when the mode is STREAM, or else starts a
     * download with autoplay when canDownload allows. Every play path sends the seek bar's
     * position as SEEK_TO and stores it in the cache before starting the service.
     */
    void startPlayback(PlayMode playMode2) {
        // An invalid currentIndex, such as -1 before any track is shown, stops here before any
        // service call.
        if (playlist == null || !playlist.isValidIndex(currentIndex)) return;

        // A bound service gets the playlist before the PLAY intent names a track index in it.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();

            boolean streamMode = true;
            audioService.setUserRequested(streamMode);
        }

        AudioItem item = playlist.getItem(currentIndex);
        if (item != null) {
            if ( item.isLocal() || item.isStreamOnly()) {
                Intent intent =  new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentIndex);
                intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                int seekTo = getSeekPosition();
                intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
                if ( audioCache != null)
                    audioCache.putInt(item.getUri(), seekTo);
                this.setStatus(CacheStatus.PLAYING);
                startAudioService(intent);
            }
            else if ( ! item.isDownloading() && item.isDownloadable()) {
                // Items already downloading never reach this branch, and nothing is done for them.
                if ( audioCache != null) {
                    if ( audioCache.isReady(item.getUri())) {
                        Intent intent =  new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentIndex);
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekPosition();
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
                        audioCache.putInt(item.getUri(), seekTo);

                        // Ready in the cache while the service is already streaming this same
                        // file: the status says STREAMING instead of PLAYING.
                        boolean playingLocalCopy = (audioService != null) && isCurrentFile(audioService.getLoadedItem().getUri()) && audioService.isStreaming();
                        if (playingLocalCopy )
                            setStatus( CacheStatus.STREAMING);
                        else
                            setStatus( CacheStatus.PLAYING);
                        startAudioService(intent);
                    }
                    else if (playMode2 == PlayMode.STREAM) {
                        // STREAM mode plays a file that is not yet cached; the status says PLAYING
                        // only when the service is already playing this file locally.
                        Intent intent =  new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentIndex);
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekPosition();
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
                        audioCache.putInt(item.getUri(), seekTo);

                        boolean playingLocalCopy = (audioService != null) && isCurrentFile(audioService.getLoadedItem().getUri()) && audioService.isLocalPlayback();
                        if (playingLocalCopy)
                            setStatus( CacheStatus.PLAYING);
                        else
                            setStatus( CacheStatus.STREAMING);
                        startAudioService(intent);
                    }
                    else
                    if ( canDownload(item.getUri())) {
                        // Neither ready nor in STREAM mode: the file is downloaded with autoplay
                        // set, which the cache receiver later turns into playback.
                        String uri = item.getUri();
                        // An empty URI has nothing to download, and no message is shown.
                        if ((uri == null) || (uri.length() <= 0)) return;
                        if (StorageChecker.isAvailable() ) {
                            audioCache.putInt(item.getUri(), getSeekPosition());

                            // download returns false when it cannot start, and the user then gets
                            // a long toast.
                            if ( ! audioCache.download( uri, false, true))
                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                    }
                }
                else
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Allows a download unless the file is queued, downloading, downloaded or playing, so NONE,
     * CANCELLED and ERROR all allow one; no bound cache means false.
     */
    private boolean canDownload(String fileUri) {
        boolean result = false;
        if ( audioCache != null) {
            CacheStatus status = audioCache.getState(fileUri);
            if ( status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING &&
                    status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING)
                result = true;
            else
                result = false;
        }
        return result;
    }

    /**
     * True when the bound service's playing item belongs to this playlist, whichever track is
     * shown.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.contains(audioService.getPlayingItem());
    }

    /**
     * Queued counts as downloading here, so a queued file still offers Cancel in the context menu.
     */
    private boolean isDownloading(String fileUri) {
        boolean result = false;
        if ( audioCache != null) {
            CacheStatus status = audioCache.getState(fileUri);
            if ( status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING)
                result = true;
        }
        return result;
    }

    /**
     * Narrower than isPlayingPlaylist: the service's current index must also equal the shown
     * index. It does not check that audio is actually playing; callers add isPlaying or isPaused
     * for that.
     */
    private boolean isCurrentTrackPlaying() {
        return (audioService != null) && (playlist != null) && playlist.contains(audioService.getPlayingItem()) && (audioService.getCurrentIndex() == currentIndex);
    }

    final boolean isCurrentFile(String uri) {
        return (uri != null) && (uri.length() > 0) && uri.equals(getCurrentFile());
    }

    /**
     * Repeats the isCurrentTrackPlaying test, marks the file PAUSED in the cache, then asks the
     * service to pause through startService.
     */
    final void pausePlayback(){
        if ((audioService != null) && (playlist != null) && ((playlist.contains(audioService.getPlayingItem()) && (audioService.getCurrentIndex() == currentIndex)))){
            if ( audioCache != null)
                audioCache.setState(getCurrentFile(), CacheStatus.PAUSED);
            startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
        }
    }

    final void setStatusMessage(String status) {
        if ( statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null)
            statusText.setText(status);
    }

    /**
     * Returns 0 when no seek bar is found, so SEEK_TO is then 0.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Leaves the status line untouched when no cache is bound.
     */
    final void updateStatus(String trackUri) {
        if ( audioCache != null)
            setStatus( audioCache.getState(trackUri));
    }

    final String getCurrentFile() {
        // Returns an empty string when there is no playlist or no item at the current index.
        AudioItem item = (playlist != null) ? playlist.getItem(currentIndex) : null;
        return (item != null) ? item.getUri() : "";
    }

    /**
     * Only a positive saved position moves the bar. A saved 0 resets it.
     */
    final void updateProgressFor(String trackUri) {
        // With no bound cache the bar and time are left as they are.
        if ( audioCache != null) {
            int cachePosition = audioCache.getInt(trackUri);
            if ((cachePosition > 0) && (getSeekBar() != null)) {
                seekBar.setProgress(cachePosition);
                setCurrentTime(TimeFormatter.formatPosition(cachePosition));
            } else {
                resetProgress();
            }
        }
    }

    /**
     * The item shows only while this playlist is playing a track other than the shown one; playing
     * index 4 with currentIndex 2 shows it, equal indices hide it. invalidateOptionsMenu runs only
     * when visibility actually changes.
     */
    final void updateGotoItem() {
        if ( gotoCurrentTrackItem != null){
            boolean wasVisible = gotoCurrentTrackItem.isVisible();
            boolean isVisible = (audioService != null) &&  (currentIndex != -1) && isPlayingPlaylist() && ( (playlist != null) && (playlist.getPlayingIndex() != currentIndex));
            if ( wasVisible != isVisible){
                gotoCurrentTrackItem.setVisible(isVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String timeText) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);

        if (totalTimeView != null)
            totalTimeView.setText(timeText);
    }

    /**
     * Recomputes the download, cancel and delete items; with no cache or playlist all three are
     * hidden. Changes are collected in changed so the menu is invalidated at most once per call.
     */
    final void updateDownloadItems() {
        boolean changed = false;
        if ((audioCache != null) && (playlist != null)){
            String trackUri = getCurrentFile();
            AudioItem item = playlist.getItem(currentIndex);
            // downloadable means downloadable and not yet ready in the cache; download and cancel
            // both need it, while delete needs the item to be ready.
            boolean downloadable = (item !=null) && item.isDownloadable() && ! audioCache.isReady(trackUri);

            if (downloadItem != null){
                boolean wasVisible = downloadItem.isVisible();
                boolean showItem = downloadable && canDownload(trackUri);
                if (wasVisible != showItem){
                    downloadItem.setVisible(showItem);
                    changed = true;
                }
            }

            if (cancelDownloadItem != null){
                boolean wasVisible = cancelDownloadItem.isVisible();
                // Cancel here follows the DOWNLOADING state alone.
                boolean showItem = downloadable && ((audioCache != null) && (audioCache.getState(trackUri) == CacheStatus.DOWNLOADING));
                if (wasVisible != showItem){
                    cancelDownloadItem.setVisible(showItem);
                    changed = true;
                }
            }

            if (deleteItem != null){
                boolean wasVisible = deleteItem.isVisible();
                boolean showItem = (item != null) && item.isDownloadable() && audioCache.isReady(getCurrentFile());
                if (wasVisible != showItem){
                    deleteItem.setVisible(showItem);
                    changed = true;
                }
            }
        }
        else{
            if ((downloadItem != null) && downloadItem.isVisible()){
                downloadItem.setVisible(false);
                changed = true;
            }

            if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()){
                cancelDownloadItem.setVisible(false);
                changed = true;
            }

            if ((deleteItem != null) && deleteItem.isVisible()){
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed)
            invalidateOptionsMenu();
    }

    final void setCurrentTime(String timeText) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(timeText);
    }

    /**
     * Finds the seek bar if needed, zeroes it and shows 0:00; the bar's maximum is left unchanged.
     */
    final void resetProgress(){
        if ( seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);

        if ( seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Always finds the seek bar afresh instead of using the cached field. When the service has the
     * shown track prepared, bar and labels follow the service's duration and position; otherwise
     * they come from the position saved in the cache. It ends by attaching a new SeekBarListener2
     * and setting the controls, and does nothing more when no service is bound.
     */
    final void updateSeekBar(){
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null){
            boolean isCurrent = (playlist != null) && playlist.contains(audioService.getPlayingItem()) && (audioService.getCurrentIndex() == currentIndex);
            // isPrepared guards getDuration and getPosition; an unprepared or different track uses
            // the cached position instead.
            if (audioService.isPrepared() && isCurrent){
                seekBar.setMax(audioService.getDuration());
                int currentPosition = audioService.getPosition();
                if (currentPosition > 0){
                    seekBar.setProgress(currentPosition);
                    setCurrentTime( TimeFormatter.formatPosition(currentPosition));
                }
                else{
                    seekBar.setProgress(0);
                    setCurrentTime( "0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0)
                    setTotalTime( TimeFormatter.formatPosition(duration));
                else
                    setTotalTime( "0:00");
                // progressUpdateRunnable is queued one second ahead only while the service is
                // playing.
                if (audioService.isPlaying())
                    seekBar.postDelayed( progressUpdateRunnable, 1000);
            }
            else{
                AudioItem item;
                if (playlist != null)
                    item = playlist.getItem(currentIndex);
                else
                    item = null;

                // With no cache or no item the bar is zeroed but the time label keeps its text.
                if ((audioCache != null) && (item != null)){
                    int cachePosition = audioCache.getInt(item.getUri());
                    if (cachePosition > 0){
                        seekBar.setProgress(cachePosition);
                        setCurrentTime( TimeFormatter.formatPosition(cachePosition));
                    }
                    else{
                        seekBar.setProgress(0);
                        setCurrentTime( "0:00");
                    }
                }
                else
                    seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
            // Pause shows only when the service is playing and the shown track is the current one.
            setPlaybackControls(audioService.isPlaying() && isCurrent);
        }
    }

    final void showProgress() {
        if (progressTicker != null)
            progressTicker.start();
    }

    final void hideProgress() {
        // Does nothing until currentTimeView has been found, leaving the ticker running; otherwise
        // the time label is set visible (0 is View.VISIBLE) after the ticker stops.
        if ((progressTicker != null) && (currentTimeView != null)){
            progressTicker.stop();
            currentTimeView.setVisibility(0);
        }
    }

    @Override
    public void onBackPressed() {
        // AdManager is told before the screen finishes.
        AdManager.onActivityBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        // Each of this screen's ids counts as handled even when its guard skips the action; only
        // unknown ids go to the superclass.
        switch (item.getItemId()) {
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY :
                // With a bound cache the download starts directly; otherwise the same request goes
                // to the cache service as a DOWNLOAD intent, the true last argument matching
                // AUTOPLAY true there.
                if ( audioCache != null)
                    audioCache.download( getCurrentFile(), false, true);
                else {
                    Intent intent =  new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                    startService(intent);
                }
                result = true;
                break;
            case CONTEXT_MENU_DOWNLOAD :
                if ( audioCache != null)
                    audioCache.download( getCurrentFile(), false, false);
                else {
                    Intent intent =  new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(intent);
                }
                result = true;
                break;
            case CONTEXT_MENU_CANCEL_DOWNLOAD:
                if ( audioCache != null)
                    audioCache.cancelDownload(getCurrentFile());
                result = true;
                break;
            case CONTEXT_MENU_STREAM :
                startPlayback(PlayMode.STREAM);
                result = true;
                break;
            case CONTEXT_MENU_PLAY :
                startPlayback(playMode);
                result = true;
                break;
            case CONTEXT_MENU_PAUSE :
                if ( isCurrentTrackPlaying())
                    pausePlayback();
                result = true;
                break;
            case CONTEXT_MENU_STOP :
                if ( isPlayingPlaylist())
                    startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                result = true;
                break;
            case CONTEXT_MENU_REWIND :
                // The service seeks to 0. The saved position cleared in the cache is the
                // playlist's current item's.
                if ( isPlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem firstItem = playlist.getCurrentItem();
                        if (firstItem != null)
                            audioCache.putInt(firstItem.getUri(), 0);
                    }

                    // The bar is zeroed only when the shown track is the one playing; rewinding
                    // while another track is shown leaves this screen's bar alone.
                    if ((getSeekBar() != null) && isCurrentTrackPlaying()){
                        seekBar.setProgress(0);
                        setCurrentTime( "0:00");
                    }
                }
                result = true;
                break;
            case CONTEXT_MENU_DELETE :
                if ( audioCache != null)
                    audioCache.deleteItem(getCurrentFile());
                else {
                    Intent intent =  new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Wires the play and pause buttons and the buttons container to click listeners and context
     * menus, sets the action-bar title and background, and reads back a saved track index.
     * Services and receivers are set up later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast3918);

        TextView statusView = (TextView) findViewById(R.id.status_text);
        if (statusView != null)
            try {
                // An IllegalArgumentException from the colour parser leaves the default text
                // colour.
                statusView.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException e) {
            }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null){
            playButton.setOnClickListener(actionClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null){
            pauseButton.setOnClickListener(playClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            registerForContextMenu(buttonsView);

        // Looked up only while unset, so a later onCreate on the same instance keeps the earlier
        // index.
        if (activityIndex == -1)
            activityIndex = UiHelper.findActivityIndex(this, "com.mivorio.dev236075.app245542.Podcast3918");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setActionBarBackground( actionBar, true, themeHelper.getThemedDrawable( this, "button_grid"));
            if (activityIndex >= 0)
                UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, activityIndex));
            else
                UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
        }

        View frosting = findViewById(R.id.background_frosting);
        // 0x7F333333 is ARGB: dark grey at alpha 0x7F, about half of 0xFF.
        if (frosting != null)
            frosting.setBackgroundColor(0x7F333333);

        // A restored index is shown here only if a playlist is already set; otherwise onStart
        // shows it once the playlist is loaded.
        if ( savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("Track");
            if ((playlist != null) && (currentIndex != -1))
                showTrack(currentIndex);
        }

        if ((playlist != null) && (currentIndex == -1)) {
            Intent intent = getIntent();
            if (null != intent) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast3918_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

        AdManager.showAd(this);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Built only when both cache and playlist are present. A downloadable item not yet cached
        // gets download, cancel, stream, pause and stop as states allow; any other item gets play,
        // pause and stop from the bound service. Rewind needs a seek bar past 0, and delete a file
        // ready in the cache.
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // When no service is bound the last branch adds Play without calling the service, since
        // isCurrentTrackPlaying is then false and the first test already succeeds.
        if (audioCache != null && playlist != null) {
            AudioItem item = playlist.getItem(currentIndex);
            if (item != null && item.isDownloadable() && ! audioCache.isReady(getCurrentFile())) {
                if (downloadsEnabled && canDownload(getCurrentFile())) {
                    addMenuItem(menu, Podcast3918_Episode.CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);//CONTEXT_MENU_DOWNLOAD_AND_PLAY
                    addMenuItem(menu, Podcast3918_Episode.CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);//CONTEXT_MENU_DOWNLOAD
                }
                if (isDownloading( getCurrentFile()))
                    addMenuItem(menu, Podcast3918_Episode.CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);//CONTEXT_MENU_CANCEL_DOWNLOAD
                // Streaming is offered only while the file is not busy in the cache
                String trackUri = getCurrentFile();
                CacheStatus streamStatus;
                // QUEUED, NONE, CANCELLED, ERROR and the other states not listed still allow
                // streaming.
                if ((audioCache != null) && (streamStatus = audioCache.getState(trackUri)) != CacheStatus.STREAMING
                        && streamStatus != CacheStatus.DOWNLOADING && streamStatus != CacheStatus.DOWNLOADED
                        && streamStatus != CacheStatus.PLAYING && streamStatus != CacheStatus.PAUSED)
                    addMenuItem(menu, Podcast3918_Episode.CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);//CONTEXT_MENU_STREAM
                if (isCurrentTrackPlaying() && audioService.isPlaying())
                    addMenuItem(menu, Podcast3918_Episode.CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);//CONTEXT_MENU_PAUSE
                if (isCurrentTrackPlaying() && ( audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, Podcast3918_Episode.CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);//CONTEXT_MENU_STOP
            }
            else if ( audioService != null){
                if ( ! isCurrentTrackPlaying() || ! audioService.isPlaying())
                    addMenuItem(menu, Podcast3918_Episode.CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);//CONTEXT_MENU_PLAY
                if (isCurrentTrackPlaying() && audioService.isPlaying())
                    addMenuItem(menu, Podcast3918_Episode.CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);//CONTEXT_MENU_PAUSE
                if (isCurrentTrackPlaying() && ( audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, Podcast3918_Episode.CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);//CONTEXT_MENU_STOP
            }
            else if ( ! isCurrentTrackPlaying() || ! audioService.isPlaying())
                addMenuItem(menu, Podcast3918_Episode.CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);//CONTEXT_MENU_PLAY
            // Reads the cached field, which onStop clears; until getSeekBar or updateSeekBar runs
            // again no rewind entry appears.
            if ((seekBar != null) && (seekBar.getProgress() > 0))
                addMenuItem(menu, Podcast3918_Episode.CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);//CONTEXT_MENU_REWIND
            if ( audioCache.isReady(getCurrentFile()))
                addMenuItem(menu, Podcast3918_Episode.CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);//CONTEXT_MENU_DELETE
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Dialog id 0 is the about dialog; other ids go to the superclass.
        switch (id) {
            case 0 :
                dialog = AboutDialogFactory.createAboutDialog( this);
                break;
            default :
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate( R.menu.podcast_episode_options_menu, menu);

        // The four references let updateGotoItem, updateDownloadItems and onPrepareOptionsMenu
        // toggle these items later; findItem returns null when the menu lacks one, and every user
        // checks for that.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // The share item is removed unless showShareAction is set.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");

                    String toShare = "";
                    String appTitle = getTitle().toString();
                    if (playlist != null){
                        AudioItem item = playlist.getItem(currentIndex);
                        if (item != null){
                            String artist = item.getTitle();
                            String title = item.getAuthor();
                            String album = item.getAlbum();
                            String year = item.getDate();
                            // The share text is the item title followed, in parentheses, by
                            // whichever of author, album and parsed date are present, then a space
                            // and the URI; title T, author A, no album and an unparseable date
                            // give "T (A) " plus the URI.
                            boolean hasAlbum = (title != null) && (title.length() > 0);
                            boolean hasYear = (album != null) && (album.length() > 0);
                            boolean hasCaption = (year != null) && (year.length() > 0);

                            if (hasAlbum || hasYear || hasCaption) {
                                artist += " (";
                                if (hasAlbum) {
                                    artist += title;
                                    if (hasYear)
                                        artist += ", " + album;
                                    if (hasCaption) {
                                        Date date = DateParser.parseDate(year);
                                        if (date != null)
                                            artist += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                } else if (hasYear) {
                                    artist += album;
                                    if (hasCaption) {
                                        Date date = DateParser.parseDate(year);
                                        if (date != null)
                                            artist += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                } else if (hasCaption) {
                                    Date date = DateParser.parseDate(year);
                                    if (date != null)
                                        artist += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                                artist += ")";
                            }
                            appTitle = artist + " ";
                            appTitle += item.getUri();
                            toShare = appTitle;
                        }
                    }
                    else
                        toShare = appTitle;

                    // With no playlist the screen title alone is shared; with a playlist but no
                    // item at currentIndex the text stays empty.
                    Intent shareIntent = new Intent( Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The built text fills the listening_to string before it goes out as plain
                    // text.
                    shareIntent.putExtra( Intent.EXTRA_TEXT, getString(R.string.listening_to, toShare));
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // Theming runs after the share item is set up or removed, and before the superclass sees
        // the menu.
        UiHelper.applyMenuTheme(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        // The ticker posts to the main thread until stopped, so it is stopped with the screen.
        if (progressTicker != null) {
            progressTicker.stop();
        }
        // The album art drawables are cleared and the view reference dropped as the screen goes
        // away.
        if ( albumArtView != null){
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Switches to the manager's current playlist when it has one and shows the new intent's
     * TRACK_INDEX; a missing index keeps the track already shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (null != intent) {
            // setIntent makes a later onStart read this intent's TRACK_INDEX when no track is
            // shown yet.
            setIntent(intent);
            Playlist newPlaylist = Podcast3918_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
                playlist = newPlaylist;

            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1)
                showTrack(index);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Mirrors the context-menu actions for the options menu and reports every listed id as
        // handled; unlisted ids go to UiHelper first and then to the superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.stop :
                if ( isPlayingPlaylist())
                    startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                result = true;
                break;
            case R.id.preferences :
                startActivity(new Intent( this, PodcastPreferences.class));
                result = true;
                break;
            case R.id.download:
                if (audioCache != null)
                    audioCache.download( getCurrentFile(), false, false);
                else {
                    Intent intent =  new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(intent);
                }
                result = true;
                break;
            case R.id.cancel_download :
                if (audioCache != null)
                    audioCache.cancelDownload(getCurrentFile());
                result = true;
                break;
            case R.id.goto_current_track :
                if (playlist == null)
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                else {
                    // A playing index of -1 means nothing is playing, and a toast says so.
                    int playingIndex = playlist.getPlayingIndex();
                    if (playingIndex != -1)
                        showTrack( playingIndex);
                    else
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            case R.id.rewind:
                if (isPlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem firstItem = playlist.getCurrentItem();
                        if (firstItem != null)
                            audioCache.putInt(firstItem.getUri(), 0);
                    }

                    if ((getSeekBar() != null) && isCurrentTrackPlaying()){
                        seekBar.setProgress(0);
                        setCurrentTime( "0:00");
                    }
                }
                result = true;
                break;
            case R.id.delete :
                if (audioCache != null)
                    audioCache.deleteItem(getCurrentFile());
                else {
                    Intent intent =  new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                result = true;
                break;
            default :
                if ( ! UiHelper.handleMenuItem(this, item))
                    result = super.onOptionsItemSelected(item);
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
        // Sets visibility outright each time the menu is shown, while updateDownloadItems only
        // reacts to changes. Goto shows when the service's playing item is in this playlist and
        // the playing index is set and differs from the shown one.
        if (gotoCurrentTrackItem != null){
            if ((playlist != null) && (audioService != null)){
                boolean isCurrent = playlist.contains(audioService.getPlayingItem());
                int playingIndex = playlist.getPlayingIndex();
                gotoCurrentTrackItem.setVisible( isCurrent && (playingIndex != -1) && (playingIndex != currentIndex));
            }
            else
                gotoCurrentTrackItem.setVisible(false);
        }

        // The download items also need downloadsEnabled here; without it, a cache or a playlist,
        // all three are hidden.
        if (downloadsEnabled && (audioCache != null) && playlist != null) {
            String trackUri = getCurrentFile();
            AudioItem item = playlist.getItem(currentIndex);
            boolean downloadable = (item !=null) && item.isDownloadable() && ! audioCache.isReady(trackUri);

            if (downloadItem != null)
                downloadItem.setVisible(downloadable && canDownload(trackUri));

            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(downloadable && isDownloading(trackUri));

            if (deleteItem != null)
                deleteItem.setVisible((item != null) && item.isDownloadable() && audioCache.isReady(getCurrentFile()));
        }
        else{
            if (downloadItem != null)
                downloadItem.setVisible(false);
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(false);
            if (deleteItem != null)
                deleteItem.setVisible(false);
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
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only the track index survives recreation; onCreate reads it back under the same Track
        // key.
        bundle.putInt("Track", currentIndex);
    }

    @Override
    protected void onStart() {
        // Loads the playlist if needed, shows the current or requested track, reloads the play
        // mode, binds both services unless bound or binding, registers the three receivers once
        // each, and refreshes the seek bar. Binding is asynchronous, so on a fresh start the
        // screen first draws without the services.
        super.onStart();
        AdManager.onActivityStarted(this);

        if ( playlist == null) {
            playlist = Podcast3918_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast3918_PlaylistManager.getCurrentPlaylist();
        }

        if ( playlist != null) {
            // A track already shown, for example a restored one, wins over the intent's
            // TRACK_INDEX.
            if (currentIndex != -1)
                showTrack(currentIndex);
            else {
                Intent intent = getIntent();
                if (null != intent) {
                    int index = intent.getIntExtra( "TRACK_INDEX", -1);
                    if (index != -1)
                        showTrack(index);
                }
            }
        }

        playMode = PodcastPreferences.getDefaultPlayMode(this);
        // bindingPending keeps a second bind from going out while the first connection is still
        // pending.
        if (!serviceBound && ! bindingPending) {
            bindingPending = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            // Player type 2 matches the value the audio receiver requires for state broadcasts.
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && ! bindingCache) {
            bindingCache = true;
            bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null; onStop unregisters and nulls
        // it, so every start registers one fresh instance.
        if ( audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Podcast3918_Episode$AudioServiceReceiver(this);
            if ( audioServiceReceiver != null)
                registerReceiver( audioServiceReceiver, filter);
        }

        if ( fileDownloaderReceiver == null) {
            IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            downloadFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory("android.intent.category.DEFAULT");
            fileDownloaderReceiver = new Podcast3918_Episode$FileDownloaderReceiver(this);
            if ( fileDownloaderReceiver != null)
                registerReceiver( fileDownloaderReceiver, downloadFilter);
        }

        if ( audioCacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new Podcast3918_Episode$AudioCacheServiceReceiver(this);

            if ( audioCacheReceiver != null)
                registerReceiver( audioCacheReceiver, cacheFilter);
        }
        // With no service connected yet this only finds the seek bar; the full refresh happens
        // once the service is bound.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        // Saves the cache under Podcast3918_cache.dat, directly or through a SAVE_CACHE intent
        // when unbound, then unbinds both services, unregisters the three receivers and drops
        // cached views. Clearing the flags and fields lets the next onStart bind and register
        // again.
        super.onStop();

        if (audioCache != null)
            audioCache.saveCache("Podcast3918_cache.dat");
        else {
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3918_cache.dat");
            startService(intent);
        }

        if ( serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingPending = false;
            audioService = null;
        }
        if ( cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            bindingCache = false;
            audioCache = null;
        }

        if ( audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if ( fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if ( audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // The status and seek bar views are found again on next use.
        statusText = null;
        seekBar = null;
        AdManager.onActivityStopped(this);
    }
}
