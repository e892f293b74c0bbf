/*
 * Shows one episode of the current podcast playlist and lets the user play, stream, pause, stop,
 * rewind, download, cancel or delete it. onStart loads the playlist, shows the track from saved
 * state or the TRACK_INDEX intent extra, binds AudioService and AudioCacheService and registers
 * three receivers; onStop saves the cache file, unbinds both services and unregisters the
 * receivers, so the service fields are null while stopped. currentTrackIndex selects the shown
 * item and getCurrentUri() turns it into the URL that keys cache state and saved positions. The
 * receivers call back into package-visible methods such as showTrack, setStatusText and
 * updateMenuVisibility.
 */
package com.mivorio.dev236075.app245542;

import android.app.Dialog;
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

public class Podcast3908_Episode extends SherlockActivity {

    /**
     * Written by the cache service in onStop; AudioCacheServiceReceiver matches the same name on
     * LOADED broadcasts.
     */
    private static final String PLAYLIST_CACHE_FILE = "Podcast3908_cache.dat";

    /**
     * When false, the download items are left out of the context menu and all download, cancel and
     * delete items are hidden in the options menu.
     */
    private static boolean debugEnabled = true;

    /**
     * Ids of context menu items, matched in onContextItemSelected; they are separate from the
     * options menu's resource ids.
     */
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;

    /**
     * Static, so one helper is shared by every instance of this screen; used in onCreate for the
     * action bar theme.
     */
    private static ThemeHelper resourceHelper = new ThemeHelper();

    Playlist playlist;
    /**
     * Title index from UiHelper.findResourceId; -1 means not yet looked up, and a negative result
     * after lookup makes the action bar show the app name.
     */
    int currentIndexOffset = -1;
    /**
     * Index of the shown item in playlist, -1 before any track is shown; saved as "Track" in
     * onSaveInstanceState and restored in onCreate.
     */
    int currentTrackIndex = -1;
    /**
     * This and the three next items are found in onCreateOptionsMenu and stay null until the menu
     * exists, so every method that toggles them checks for null.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Stays false here, so onCreateOptionsMenu removes the share item and its share-intent code is
     * skipped.
     */
    private boolean shareEnabled = false;
    private TextView totalTimeText;
    /**
     * Package-visible so the receivers can set progress; cleared in onStop and looked up again
     * through getSeekBar() or updateSeekBar().
     */
    SeekBar seekBar;
    /**
     * Shared with both receivers, which look it up lazily and hide or fill it.
     */
    ProgressBar downloadProgress;
    TextView currentTimeText;
    private TextView statusText;
    private ImageView artworkView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Set by the service connection and nulled in onStop; most uses check it for null because it
     * stays null until binding completes.
     */
    AudioService audioService;
    private Podcast3908_Episode$AudioServiceReceiver audioReceiver;
    private Podcast3908_Episode$FileDownloaderReceiver downloaderReceiver;
    /**
     * Cache service reference, set by its connection and nulled in onStop; with it null, download
     * and delete actions fall back to sending intents.
     */
    AudioCacheService audioCacheService;
    private Podcast3908_Episode$AudioCacheServiceReceiver cacheReceiver;
    boolean loaded;
    /**
     * The bound flags are set by the connections; the binding flags mark a bind already requested
     * so onStart does not request it twice.
     */
    boolean audioBound;
    private boolean audioBinding;
    boolean cacheBound;
    private boolean cacheBinding;

    /**
     * Default play mode, replaced from preferences on every onStart and passed to startPlayback by
     * MENU_PLAY.
     */
    PlayMode playMode = PlayMode.STREAM;


    /**
     * Created with the activity on the main thread; AudioCacheServiceReceiver uses it for its
     * delayed post after a delete.
     */
    final Handler handler = new Handler();
    /**
     * setPlayPauseVisible swaps this listener and pauseClickListener on the buttons area,
     * depending on whether the track is playing.
     */
    private NavigateClickListener playClickListener = new NavigateClickListener(this, (byte) 0);
    private PlaybackControlClickListener pauseClickListener = new PlaybackControlClickListener(this, (byte) 0);
    private ServiceConnection audioServiceConnection = new EpisodeServiceConnection13(this);
    private ServiceConnection audioCacheConnection = new EpisodeCacheServiceConnection13(this);
    /**
     * Started and paused by startProgressTimer and pauseProgressTimer; onDestroy pauses it.
     */
    private ProgressTicker2 progressTicker = new ProgressTicker2(new EpisodeBlinkRunnable11(this));
    /**
     * Posted on the seek bar with a one-second delay by updateSeekBar while the player is playing.
     */
    Runnable progressRunnable = new EpisodeProgressUpdater13(this);


    /**
     * Looks the bar up only while the field is null and keeps it; callers that then use the
     * seekBar field directly rely on this having filled it.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Lets the cache's state win over a player-based default. Example: cache says DOWNLOADED, so
     * DOWNLOADED is returned for a default of PLAYING; cache says NONE or is unbound, so the
     * default is returned.
     */
    final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus) {
        CacheStatus status = audioCacheService != null ? audioCacheService.getState(uri) : CacheStatus.NONE;
        if (status == CacheStatus.NONE) {
            // none means it's not in the cache, resolve to default
            status = defaultStatus;
        }
        return status;
    }

    /**
     * Makes trackIndex the shown track and fills the screen from its item: title, position in the
     * list, relative date, description, artist, cache status, saved progress and duration. With no
     * playlist or no item at the index nothing changes, currentTrackIndex included. It then
     * refreshes both menus and, when the audio service is bound, mirrors the player's current
     * state the same way AudioServiceReceiver does for STATE_CHANGED.
     */
    @SuppressWarnings("deprecation")

    void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                currentTrackIndex = trackIndex;

                String title = item.getTitle();
                String description = item.getDescription();
                String date = "";
                if (item.getDate() != null && item.getDate().length() > 0) {
                    date = item.getDate();
                    // A date DateParser cannot parse is shown as its raw text; a parsed one
                    // becomes a relative span measured against now with minute resolution and
                    // abbreviated month.
                    Date parsedDate = DateParser.parseDate(date);
                    Date now = new Date();
                    if (parsedDate != null) {
                        date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    }
                }

                TextView titleView = (TextView) findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(title);
                }

                TextView trackText = (TextView) findViewById(R.id.track_text);
                if (currentTrackIndex != -1 && playlist != null) {
                    // Shown 1-based: index 0 of a 12-item playlist reads as position 1 of 12
                    // through the x_of_y string.
                    String text = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.getSize());
                    if (trackText != null) {
                        trackText.setText(text);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else if (trackText != null) {
                    trackText.setVisibility(View.GONE);
                }

                TextView dateView = (TextView) findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateView != null) {
                        dateView.setText(date);
                        dateView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateView != null) {
                        dateView.setVisibility(View.GONE);
                    }
                }


                TextView descriptionView = (TextView) findViewById(R.id.description_text);
                if (descriptionView != null) {
                    // A null description shows the no_description text; an empty one is shown as
                    // is.
                    if (description != null) {
                        descriptionView.setText(description);
                    } else {
                        descriptionView.setText(getString(R.string.no_description));
                    }
                }


                TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
                View artistLineView = findViewById(R.id.artist_line);
                TextView artistView = (TextView) findViewById(R.id.artist_text);

                String artist = item.getAuthor();

                // getAuthor() is dereferenced here, so items must return a non-null author; an
                // empty one hides the heading, line and text views together.
                if (artist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(artist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                // Status comes from the cache state, then the seek bar is set from the position
                // saved for this URL.
                updateStatus(item.getUrl());

                updateProgressFromCache(item.getUrl());

                // Duration is in seconds here while the seek bar works in milliseconds, hence the
                // factor 1000: 90 s gives a max of 90000. Items without a positive duration keep
                // the previous total and max.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatDuration(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                updatePlayMenu();
                updateMenuVisibility();

                // Reflect the current player state for the newly shown track
                if (audioService != null) {
                    // The play/pause buttons follow the player even when it is playing another
                    // track; the status and timer steps below follow its state.
                    boolean isPlaying = audioService.isPlaying();
                    setPlayPauseVisible(isPlaying);

                    PlayerState audioState = audioService.getPlayerState();
                    if (audioState == PlayerState.Playing) {
                        updateSeekBar();
                        startProgressTimer();

                        CacheStatus status = resolveStatus(getCurrentUri(), CacheStatus.PLAYING);
                        setStatusText(status);
                    } else if (audioState == PlayerState.Paused) {
                        pauseProgressTimer();

                        CacheStatus status = CacheStatus.PAUSED;
                        setStatusText(status);
                    } else if (audioState == PlayerState.Stopped) {
                        resetProgress();

                        startProgressTimer();

                        CacheStatus status = resolveStatus(getCurrentUri(), CacheStatus.STOPPED);
                        setStatusText(status);
                    } else if ( audioState == PlayerState.Preparing) {
                        startProgressTimer();

                        // Show buffering unless the file is already cached
                        if (playlist != null) {
                            AudioItem fromItem = playlist.getItem(currentTrackIndex);
                            if (fromItem != null && fromItem.isDownloadable()) {
                                // When the cached file is ready the status line is left for the
                                // Playing state to set later.
                                if (audioCacheService != null && audioCacheService.isReady(fromItem.getUrl())) {
                                    // Play and update to playing later
                                } else {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }

                String key = "Podcast (" + UiHelper.getTitleText(this, currentIndexOffset) + ")";
            }
        }
    }



    /**
     * Starts the service with the intent so playback does not depend on the binding, and binds
     * once if not yet bound; when already bound no new connection callback follows, so the seek
     * bar is synced right away.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBinding = true;
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }


    /**
     * Keys menu entries by id, with no group and default order, so each id appears at most once in
     * the menu.
     */
    private static void addMenuItem(ContextMenu menu, int id, int textId) {
        // Only add the menu item if it doesn't already exist.
        android.view.MenuItem existing = menu.findItem(id);
        if (existing == null) {
            menu.add(Menu.NONE, id, Menu.NONE, textId);
        }
    }


    /**
     * Plays the shown track, choosing how from the item and cache state: local or external items
     * play directly; unavailable items do nothing; downloadable items play from the cache when it
     * is ready, stream when the playMode parameter is STREAM, or otherwise start a download with
     * autoplay. Each play path sends the seek bar position as SEEK_TO and stores it in the cache
     * under the item URL. The parameter, not the playMode field, makes the stream-or-download
     * choice.
     */
    void startPlayback(PlayMode playMode) {
        // Just play this TrackIndex
        if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {


            // When bound, the service gets this playlist before the PLAY intent is sent, so
            // TRACK_INDEX refers to the same list.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setPlaybackEnabled(true);
            }

            AudioItem fromItem = playlist.getItem(currentTrackIndex);
            if (fromItem != null) {

                if (fromItem.isLocal() || fromItem.isExternal()) {
                    // Just play/stream this
                    Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
                    if (audioCacheService != null) {
                        audioCacheService.putInt(fromItem.getUrl(), seekTo);
                    }

                    setStatusText(CacheStatus.PLAYING);
                    startAudioService(playIntent);
                } else {
                    if (fromItem.isUnavailable()) {
                        // Do nothing
                    } else if (fromItem.isDownloadable()) {

                        if (audioCacheService != null) {
                            if (audioCacheService.isReady(fromItem.getUrl())) {

                                Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekPosition();
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
                                audioCacheService.putInt(fromItem.getUrl(), seekTo);

                                // STREAMING is shown only when the service is already streaming
                                // this same URL; otherwise PLAYING.
                                if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
                                    setStatusText(CacheStatus.STREAMING);
                                } else {
                                    setStatusText(CacheStatus.PLAYING);
                                }
                                startAudioService(playIntent);
                            } else {
                                // audioCacheService is non-null in this branch because of the
                                // check above, so the putInt calls below need no guard.
                                if (playMode == PlayMode.STREAM) {
                                    Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
                                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                                    int seekTo = getSeekPosition();
                                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
                                    audioCacheService.putInt(fromItem.getUrl(), seekTo);

                                    // Mirror of the cached case: PLAYING only when the service
                                    // already plays this URL from a local file, otherwise
                                    // STREAMING.
                                    if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUrl()) && audioService.isPlayingLocal()) {
                                        setStatusText(CacheStatus.PLAYING);
                                    } else {
                                        setStatusText(CacheStatus.STREAMING);
                                    }
                                    startAudioService(playIntent);
                                } else {
                                    // Switch to download and play

                                    // If not already downloading
                                    if (canDownload(fromItem.getUrl())) {
                                        String uri = fromItem.getUrl();
                                        if (uri != null && uri.length() > 0) {
                                            // Download first, then play
                                            if (StorageChecker.isAvailable()) {
                                                
                                                 // Auto resume from position if we have one
                                                audioCacheService.putInt(fromItem.getUrl(), getSeekPosition());

                                                // The third argument is the autoplay flag, as in
                                                // MENU_DOWNLOAD_AND_PLAY; a false return means no
                                                // download was started and the user is told.
                                                if (!audioCacheService.download(uri, false, true)) {
                                                    Toast.makeText(Podcast3908_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(Podcast3908_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // A downloadable item cannot be checked or fetched without the cache
                            // service, so the user gets a message and nothing plays.
                            Toast.makeText(Podcast3908_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }



    /**
     * true means playing: the pause button shows, play hides, and a tap on the buttons area goes
     * to the pause listener; false is the reverse. Missing views are skipped one by one.
     */
    void setPlayPauseVisible(boolean visible) {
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
            // We don't know if user clicked on the play or pause button
            // We set the listener so that it will do the correct thing
            buttonsView.setOnClickListener(visible ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false while the cache service is unbound. Example: NONE, CANCELLED or ERROR give
     * true; QUEUED, DOWNLOADING, DOWNLOADED or PLAYING give false.
     */
    private boolean canDownload(String uri) {
        boolean canDownload = false;
        if (audioCacheService != null) {
            // If we're not queued or downloading yet or possibly done downloading and waiting for cache update
            CacheStatus fromStatus = audioCacheService.getState(uri);
            canDownload = fromStatus != CacheStatus.QUEUED && fromStatus != CacheStatus.DOWNLOADING && fromStatus != CacheStatus.DOWNLOADED && fromStatus != CacheStatus.PLAYING;
        }
        return canDownload;
    }


    /**
     * True when the service's playing item belongs to this playlist, whatever track is shown;
     * isCurrentTrackActive also requires the playing index to equal currentTrackIndex.
     */
    private boolean isCurrentTrackPlaying() {
        boolean active = false;
        if (audioService != null && playlist != null) {
            active = playlist.containsItem(audioService.getPlayingItem());
        }
        return active;
    }

    /**
     * True only for QUEUED or DOWNLOADING; false when the cache service is unbound.
     */
    private boolean isQueuedOrDownloading(String uri) {
        boolean queued = false;
        if (audioCacheService != null) {
            CacheStatus fromStatus = audioCacheService.getState(uri);
            queued = fromStatus == CacheStatus.QUEUED || fromStatus == CacheStatus.DOWNLOADING;
        }
        return queued;
    }

    /**
     * STOPPED and READY clear the line; every other status shows its own label. The view is kept
     * in statusText until onStop clears it.
     */
    void setStatusText(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                // No status text when stopped or ready
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(Podcast3908_Episode.this));
            }
        }
    }

    /**
     * Example: playing index 3 of this playlist with track 3 shown gives true; the same with track
     * 1 shown gives false.
     */
    private boolean isCurrentTrackActive() {
        boolean active = false;
        if (audioService != null && playlist != null) {
            active = playlist.containsItem(audioService.getPlayingItem()) && audioService.getPlayingIndex() == currentTrackIndex;
        }
        return active;
    }

    /**
     * A null or empty uri never matches, even though getCurrentUri() returns an empty string when
     * nothing is shown.
     */
    final boolean isCurrentTrack(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    /**
     * Uses the same test as isCurrentTrackActive: only when this shown track is the one playing is
     * the cache state set to PAUSED and a PAUSE intent sent, so pausing while another track plays
     * does nothing.
     */
    final void pausePlayback() {
        // If we're the selected track
        boolean active = false;
        if (audioService != null && playlist != null) {
            active = playlist.containsItem(audioService.getPlayingItem()) && audioService.getPlayingIndex() == currentTrackIndex;
        }

        if (active) {
            if (audioCacheService != null) {
                audioCacheService.setState(getCurrentUri(), CacheStatus.PAUSED);
            }
            startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }


    /**
     * Free text shares the status view with setStatusText, so whichever runs last is what the user
     * sees.
     */
    final void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Gets the position, in milliseconds, where the seek bar is currently positioned.
     *
     * @return current position in milliseconds
     */
    private int getSeekPosition() {
        // Returns 0 when the layout has no seek bar view.
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Shows the cache state for uri as it is; with no cache service bound the status line keeps
     * its text.
     */
    final void updateStatus(String uri) {
        if (audioCacheService != null) {
            CacheStatus fromStatus = audioCacheService.getState(uri);
            setStatusText(fromStatus);
        }
    }





    /**
     * Returns an empty string when there is no playlist or no item at currentTrackIndex. Otherwise
     * it returns the URL of the item at currentTrackIndex.
     */
    final String getCurrentUri() {
        String selectedUri = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null) {
                // The URL is the key for cache state and saved positions throughout this class and
                // the receivers.
                selectedUri = item.getUrl();
            }
        }
        return selectedUri;
    }


    /**
     * Called when a new track is browsed to in order to retain and display
     * previous progress on the seek bar. Progress is kept in the cache.
     */
    final void updateProgressFromCache(String uri) {
        if (audioCacheService != null) {
            // Nothing changes while the cache service is unbound; the position is in milliseconds,
            // like the seek bar.
            int progress = audioCacheService.getInt(uri);
            // Only a stored progress above 0 is applied. A stored 0 resets the bar.
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.formatTime(progress));
            } else if (progress <= 0) {
                resetProgress();
            }
        }
    }

    /**
     * Shows the go-to-track item only while the service is bound, a track is shown, a playlist
     * item is playing and that playing index differs from the shown one. Example: track 2 shown
     * while track 5 plays makes it visible; showing track 5 hides it. The menu is invalidated only
     * when visibility changes.
     */
    final void updatePlayMenu() {
        if (gotoTrackItem != null) {
            boolean showGotoTrack = gotoTrackItem.isVisible();

            // Only shown while another track of this playlist is playing
            boolean currentTrackActive = this.audioService != null && currentTrackIndex != -1 && isCurrentTrackPlaying() && !(this.playlist != null && this.playlist.getPlayingIndex() == currentTrackIndex);

            if (showGotoTrack != currentTrackActive) {
                gotoTrackItem.setVisible(currentTrackActive);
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
     * Recomputes the download, cancel and delete items from the shown item and its cache state.
     * Download needs a downloadable item that is not yet ready and that canDownload allows; cancel
     * needs the state DOWNLOADING; delete needs a downloadable item ready in the cache. With no
     * cache service or playlist all three are hidden. The menu is invalidated at most once per
     * call.
     */
    final void updateMenuVisibility() {
        // setVisible doesn't invalidate the options menu if it changes
        boolean menuChanged = false;

        if (audioCacheService != null && playlist != null) {
            String uri = getCurrentUri();

            boolean hideDownload = true;

            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null) {
                // hideDownload stays true when there is no item at the index, so download and
                // cancel stay hidden.
                hideDownload = !item.isDownloadable() || audioCacheService.isReady(uri);
            }
            boolean canDownload = !hideDownload;


            if (downloadItem != null) {
                boolean showDownload = downloadItem.isVisible();
                boolean queued = canDownload && canDownload(uri);
                if (showDownload != queued) {
                    downloadItem.setVisible(queued);
                    menuChanged = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean showCancel = cancelDownloadItem.isVisible();
                boolean cancelable = canDownload && audioCacheService != null && audioCacheService.getState(uri) == CacheStatus.DOWNLOADING;
                if (showCancel != cancelable) {
                    cancelDownloadItem.setVisible(cancelable);
                    menuChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean showInternalRightClick = deleteItem.isVisible();
                // Delete depends only on the item being downloadable and ready, not on the
                // download checks above.
                boolean deletable = item != null && item.isDownloadable() && audioCacheService.isReady(getCurrentUri());
                if (showInternalRightClick != deletable) {
                    deleteItem.setVisible(deletable);
                    menuChanged = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuChanged = true;
            }
        }

        if (menuChanged) {
            invalidateOptionsMenu();
        }
    }

    @SuppressWarnings("deprecation")
    final void setCurrentTime(final String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }


    /**
     * Moves the bar to 0 and the label to 0:00; the bar's max and the total time are kept.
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
     * Once the audio service is bound, syncs the bar from the player when it is prepared and
     * playing this shown track, and otherwise from the position saved in the cache for the shown
     * item. While playing it posts progressRunnable after one second. It then installs a new
     * SeekBarChangeListener6 and sets the play/pause buttons. Before binding it does nothing but
     * look up the bar.
     */
    final void updateSeekBar() {
        // Make sure it's available
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                boolean active = false;
                if (audioService != null && playlist != null) {
                    active = playlist.containsItem(audioService.getPlayingItem()) && audioService.getPlayingIndex() == currentTrackIndex;
                }

                // If we're ready to play
                if (audioService.isPrepared() && active) {
                    int duration = 0;
                    int position = 0;
                    // The player's duration, in milliseconds, replaces the max that showTrack
                    // derived from the item's duration.
                    seekBar.setMax(audioService.getDuration());

                    position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatTime(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    duration = audioService.getDuration();
                    if (duration > 0) {
                        setTotalTime(TimeFormatter.formatTime(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Only posted while the player is playing; the delay is one second.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    AudioItem item = playlist != null ? playlist.getItem(currentTrackIndex) : null;
                    if (audioCacheService != null && item != null) {
                        int position = audioCacheService.getInt(item.getUrl());
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTime(TimeFormatter.formatTime(position));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    } else {
                        // Without a cache service or item the bar goes to 0 but the time label is
                        // left unchanged.
                        seekBar.setProgress(0);
                    }
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener6(this));
                // Hide play button if we're currently playing
                setPlayPauseVisible(audioService.isPlaying() && active);
            }
        }
    }


    final void pauseProgressTimer() {
        if (progressTicker != null) {
            progressTicker.pause();
        }
    }

    final void startProgressTimer() {
        // Needs the time label: until setCurrentTime or resetProgress has looked it up the ticker
        // does not start.
        if (progressTicker != null && currentTimeText != null) {
            progressTicker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivitySaved(this);
        // finish() ends the screen directly after the ad manager is told, instead of the default
        // back handling.
        finish();
    }

    /**
     * Each item acts on the shown track's URL. Download items call the cache service when bound
     * and otherwise send it an equivalent DOWNLOAD intent with FROM_URI and AUTOPLAY; delete has
     * the same intent fallback, cancel has none. Unknown ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;


        switch (item.getItemId()) {
            case MENU_DOWNLOAD_AND_PLAY:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false, true);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }
                break;

            case MENU_DOWNLOAD:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;

            case MENU_CANCEL_DOWNLOAD:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;

            case MENU_STREAM:
                // MENU_STREAM forces streaming, while MENU_PLAY below uses the play mode read from
                // preferences.
                startPlayback(PlayMode.STREAM);
                break;

            case MENU_PLAY:
                startPlayback(playMode);
                break;

            case MENU_PAUSE:
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                break;

            case MENU_STOP:
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;

            case MENU_REWIND:
                // Rewinds the player to 0 and stores 0 for the URL of playlist.getCurrentItem();
                // the shown bar is reset only when the shown track is the playing one.
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);

                

                    if (audioCacheService != null && playlist != null) {
                        AudioItem firstItem = playlist.getCurrentItem();
                        if (firstItem != null) {
                            audioCacheService.putInt(firstItem.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;

            case MENU_DELETE:
                if (audioCacheService != null) {
                    audioCacheService.deleteItem(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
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
        super.onCreate(savedInstanceState);


        setContentView(R.layout.podcast_episode_podcast3908);

        // Stays -1 if the color cannot be parsed; the exception is caught so the status text keeps
        // its default color.
        int textColor = -1;
        {
            TextView textView = (TextView) findViewById(R.id.status_text);
            if (textView != null) {
                try {
                    textColor = ColorParser.parseColor("#bebebe");

                    textView.setTextColor(textColor);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Long presses on play, pause and the buttons area open the menu built in
            // onCreateContextMenu.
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

        if (currentIndexOffset == -1) {
            // Looked up only once per instance because of the -1 check; the result selects the
            // action bar title below.
            currentIndexOffset = UiHelper.findResourceId(this, "com.mivorio.dev236075.app245542.Podcast3908");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setActionBarStyle(actionBar, true, resourceHelper.getThemeResourceId(this, "button_grid"));
            if (currentIndexOffset >= 0) {
                UiHelper.setActionBarTitle(actionBar, UiHelper.getTitleText(this, currentIndexOffset));
            } else {
                UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
            }
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }


        if (savedInstanceState != null) {
            // Restores the index saved in onSaveInstanceState; the playlist is normally loaded
            // only in onStart, which shows the track then.
            currentTrackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            }
        }

        if (playlist != null && currentTrackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast3908_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }

        AdManager.showAd(this);

        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }


    /**
     * Builds the long-press menu from the current state each time it opens; nothing but the header
     * is added unless the cache service and playlist are both present. For a downloadable item not
     * yet cached it may offer download, cancel, stream, pause and stop; for other items play,
     * pause and stop. Rewind appears when the bar is past 0, delete when the file is ready in the
     * cache.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null && playlist != null) {
                boolean hideDownload = true;
                AudioItem item = playlist.getItem(currentTrackIndex);
                if (item != null) {
                    hideDownload = !item.isDownloadable() || audioCacheService.isReady(getCurrentUri());
                }
                boolean canDownload = !hideDownload;

                if (canDownload) {
                    boolean canDownload2 = canDownload(getCurrentUri());
                    if (debugEnabled && canDownload2) {
                        addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
                    }


                    // Cancel is offered for QUEUED as well as DOWNLOADING.
                    if (isQueuedOrDownloading(getCurrentUri())) {
                        addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                    }


                    String uri = getCurrentUri();

                    CacheStatus fromStatus = audioCacheService != null ? audioCacheService.getState(uri) : CacheStatus.NONE;
                    // Stream is offered only when the cache state is none of STREAMING,
                    // DOWNLOADING, DOWNLOADED, PLAYING or PAUSED, for example NONE or CANCELLED.
                    boolean canStream = audioCacheService != null &&
                            (fromStatus != CacheStatus.STREAMING) &&
                                    (fromStatus != CacheStatus.DOWNLOADING) &&
                                    (fromStatus != CacheStatus.DOWNLOADED) &&
                                    (fromStatus != CacheStatus.PLAYING) &&
                                    (fromStatus != CacheStatus.PAUSED);


                    if (canStream) {
                        addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                    }
                    if (isCurrentTrackActive()) {
                        if (audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                        }
                    }
                    if (isCurrentTrackActive()) {
                        if (audioService.isPlaying() || audioService.isPaused()) {
                            addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                        }
                    }
                } else if (audioService != null) {
                    // Play is offered unless this track is active and playing, so a paused active
                    // track shows play again.
                    if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackActive()) {
                        if (audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                        }
                    }
                    if (isCurrentTrackActive()) {
                        if (audioService.isPlaying() || audioService.isPaused()) {
                            addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                        }
                    }
                } else {
                    if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                }


                // The field is used as is, so after onStop cleared it rewind stays hidden until
                // the bar is looked up again.
                if (seekBar != null) {
                    if (seekBar.getProgress() > 0) {
                        addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
                    }
                }

                if (audioCacheService.isReady(getCurrentUri())) {
                    addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Id 0 opens the about dialog; other ids go to the superclass.
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }


    /**
     * Inflates the options menu and keeps the four items other methods toggle. With sharing
     * enabled it builds a plain-text share intent: title, then artist, genre and date in
     * parentheses where present, then the URL. Example: title "Ep 4", no artist, genre "News", a
     * parseable date gives "Ep 4 (News, <date>) <url>". Without sharing the share item is removed.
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
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");

                    String shareText = "";
                    String title = getTitle().toString();
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(currentTrackIndex);
                        if (item != null) {
                            title = item.getTitle();
                            String artist = item.getAuthor();  
                            String genre = item.getGenre();
                            String date = item.getDate();

                            boolean hasArtist = artist != null && artist.length() > 0;
                            boolean hasGenre = genre != null && genre.length() > 0;
                            boolean hasDate = date != null && date.length() > 0;
                            
                            // The parenthesis is opened only when at least one of artist, genre or
                            // date is non-empty.
                            if (hasArtist || hasGenre || hasDate) {
                                title += " (";

                                if (hasArtist) {
                                    title += artist;
                                    if (hasGenre) {
                                        title += ", " + genre;
                                    }
                                    if (hasDate) {
                                        Date parsedDate = DateParser.parseDate(date);
                                        if (parsedDate != null) {
                                            title += ", " + DateUtils.formatDateTime(Podcast3908_Episode.this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasGenre) {
                                    title += genre;
                                    if (hasDate) {
                                        Date parsedDate = DateParser.parseDate(date);
                                        if (parsedDate != null) {
                                            title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasDate) {
                                    Date parsedDate = DateParser.parseDate(date);
                                    if (parsedDate != null) {
                                        // With only a date there is no leading comma inside the
                                        // parentheses.
                                        title += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                title += ")";
                            }

                            title += " ";
                            shareText = title + item.getUrl();
                        }
                    } else {
                        // Without a playlist the activity title is shared without a URL; with a
                        // playlist but no item at the index shareText stays empty.
                        shareText = title;
                    }

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        UiHelper.applyMenuTheme(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Pauses the ticker and drops the artwork drawables so the view no longer holds them after the
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);

        super.onDestroy();
        pauseProgressTimer();
        if (artworkView != null) {
            artworkView.setImageDrawable(null);
            artworkView.setBackgroundDrawable(null);
            artworkView = null;
        }
    }

    /**
     * Reuses the running screen for a new intent: takes the newest playlist from the manager if
     * there is one and shows TRACK_INDEX when given; a missing extra keeps the shown track.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // We seem to have an existing instance of this activity...
            setIntent(intent);

            // Check if our playlist has changed
            Playlist newPlaylist = Podcast3908_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    /**
     * Options menu counterpart of onContextItemSelected, acting on the shown track's URL. Items it
     * does not handle go first to UiHelper.handleMenuItem and only then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (isCurrentTrackPlaying()) {
                    startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;

            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;

            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    
                    // -1 means no item of the playlist is playing.
                    int gotoIndex = playlist.getPlayingIndex();
                    if (gotoIndex != -1) {
                        showTrack(gotoIndex);
                    } else {
                        // Shouldn't be clickable anyway
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.rewind:
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);

                

                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.putInt(currentItem.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;

            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.deleteItem(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                break;


            default:
                handled = UiHelper.handleMenuItem(this, item);
                if (!handled) {
                    handled = super.onOptionsItemSelected(item);
                }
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

    /**
     * Sets visibility directly each time the menu is prepared. Download and delete follow the same
     * rules as updateMenuVisibility, but cancel also shows for QUEUED, and all three are hidden
     * when debugEnabled is false.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean prepared = true;

        if (gotoTrackItem != null) {
            // Make sure we're playing something AND we're not currently watching this track!
            if (playlist != null && audioService != null) {
                boolean active = playlist.containsItem(audioService.getPlayingItem());
                int playingIndex = playlist.getPlayingIndex();
                // Example: playing index 5 with track 2 shown makes the item visible; playing
                // index -1 or track 5 shown hides it.
                boolean available = active && playingIndex != -1 && playingIndex != currentTrackIndex;
                gotoTrackItem.setVisible(available);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        if (debugEnabled && audioCacheService != null && playlist != null) {
            String uri = getCurrentUri();

            boolean hideDownload = true;

            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null) {
                hideDownload = !item.isDownloadable() || audioCacheService.isReady(uri);
            }
            boolean canDownload = !hideDownload;




            if (downloadItem != null) {
                boolean showDownload = canDownload(getCurrentUri());
                downloadItem.setVisible(canDownload && showDownload);
            }

            if (cancelDownloadItem != null) {
                boolean showCancelDownload = isQueuedOrDownloading(getCurrentUri());
                cancelDownloadItem.setVisible(canDownload && showCancelDownload);
            }

            if (deleteItem != null) {
                boolean showDelete = audioCacheService.isReady(getCurrentUri());
                deleteItem.setVisible(item != null && item.isDownloadable() && showDelete);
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

        

        prepared = super.onPrepareOptionsMenu(menu);
        return prepared;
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

        // Read back in onCreate; -1 is saved when no track was shown.
        outState.putInt("Track", currentTrackIndex);

    }


    /**
     * Loads the playlist if needed, shows the saved or requested track, reads the play mode, binds
     * both services, registers the three receivers if not yet registered and syncs the seek bar.
     * onStop undoes the bindings and registrations, so each start registers fresh receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);

        if (playlist == null) {
            playlist = Podcast3908_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast3908_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            // An index already set, from saved state or an earlier visit, wins over the intent's
            // TRACK_INDEX.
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


        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // The binding flag stops a second bind while one is already requested; onStop resets it
        // after unbinding.
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
            // The same player type 2 that AudioServiceReceiver requires before applying state
            // changes.
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");

            // The default category matches broadcasts sent without categories as well.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Podcast3908_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new Podcast3908_Episode$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, filter);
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
            cacheReceiver = new Podcast3908_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // bindService returns before the connection is made, so audioService may still be null
        // here and the call then only looks up the bar.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cache is saved before unbinding; when the service is not bound a SAVE_CACHE intent
        // with the same file name is sent instead.
        if (audioCacheService != null) {
            audioCacheService.saveCache(PLAYLIST_CACHE_FILE);
        } else {
            Intent saveCacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            saveCacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", PLAYLIST_CACHE_FILE);
            startService(saveCacheIntent);
        }

        // Fields are cleared with the unbinding so the null checks elsewhere treat the services as
        // gone until the next onStart.
        if (audioBound) {
            unbindService(audioServiceConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }
        if (cacheBound) {
            unbindService(audioCacheConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCacheService = null;
        }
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

        // Cleared so the next lookup fetches the views again.
        statusText = null;
        seekBar = null;

        AdManager.onActivityStopped(this);


    }
}
