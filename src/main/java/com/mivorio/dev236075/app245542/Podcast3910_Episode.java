/*
 * Shows one episode of a podcast playlist with play and pause controls, a seek bar, time and
 * status labels, and menus to download, cancel, delete, stream, rewind or stop it. onStart takes
 * the playlist from Podcast3910_PlaylistManager, loads the track chosen by trackIndex or by the
 * intent's TRACK_INDEX extra, binds to AudioService and AudioCacheService, and registers three
 * broadcast receivers. onStop saves the cache file, unbinds both services, nulls their references
 * and unregisters the receivers. While the screen is visible, broadcasts from the player, the
 * downloader and the cache drive loadTrack, showStatus, refreshProgress and updateDownloadMenu.
 * Nearly every method tolerates an absent audioService, cacheService, playlist or view.
 */
package com.mivorio.dev236075.app245542;

import android.app.Dialog;
import android.content.BroadcastReceiver;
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

/**
 * Several view fields are found lazily on first use. onStop clears statusText and seekBar, so the
 * next call to showStatus, setStatusMessage or getSeekBar looks the view up again rather than
 * reusing one from before the stop.
 */
public class Podcast3910_Episode extends SherlockActivity {
    /**
     * Static flag shared by every instance of this screen. When false, onCreateContextMenu adds no
     * download entries and onPrepareOptionsMenu hides the download, cancel and delete items.
     */
    private static boolean downloadMenuEnabled = true;
    /**
     * A value of -1 means the icon index has not been looked up yet. onCreate resolves it, and a
     * value of 0 or more selects the activity title used in the action bar.
     */
    int iconId = -1;
    /**
     * A value of -1 means no track is shown. loadTrack sets it only when the playlist has an item
     * at the requested index. onSaveInstanceState saves it under "Track".
     */
    int trackIndex = -1;
    /**
     * Unless this is true, onCreateOptionsMenu removes the share item instead of building a share
     * intent.
     */
    private boolean shareEnabled = false;
    /**
     * Read from Podcast3910_PlaylistManager in onStart and onNewIntent. Together with trackIndex
     * it picks the AudioItem that every status and menu method works on.
     */
    Playlist playlist;
    /**
     * The four menu references below are captured in onCreateOptionsMenu and stay null until the
     * options menu exists, so each updater checks them before use.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * The receivers are null while unregistered. onStart creates and registers one only when its
     * field is null, and onStop unregisters it and sets the field back to null, so each
     * registration is matched by one unregistration.
     */
    private Podcast3910_Episode.AudioServiceReceiver audioReceiver;
    private Podcast3910_Episode.FileDownloaderReceiver downloadReceiver;
    private Podcast3910_Episode.AudioCacheServiceReceiver cacheReceiver;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Lazily found by the download and cache receivers, which show, fill and hide this bar for the
     * current file's download.
     */
    ProgressBar downloadProgress;
    /**
     * Replaced on every onStart by the preference value. The plain "play" context entry passes it
     * to play, while the "stream and play" entry always uses STREAM.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Used by AudioCacheServiceReceiver to restore the cache status a few seconds after a delete
     * message.
     */
    final Handler handler = new Handler();

    /**
     * updatePlayPauseButtons swaps these two listeners on the buttons container so that a tap
     * there fits the current playback state.
     */
    private EpisodeActionClickListener7 playClickListener =
            new EpisodeActionClickListener7(this);
    private PlayClickListener18 pauseClickListener =
            new PlayClickListener18(this);
    /**
     * onStart binds the audio service only when serviceBound and serviceBinding are both false,
     * and startAudioService binds only when serviceBound is false. onStop clears both flags and
     * audioService after it unbinds.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    AudioService audioService;

    @Override
    public void onBackPressed() {
        AdManager.onActivitySaved(this);
        finish();
    }

    /**
     * Passed to every bindService and unbindService call for AudioService, so one connection
     * object covers the binding from onStart and the one from startAudioService.
     */
    private ServiceConnection audioConnection = new EpisodeServiceConnection15(this);

    /**
     * cacheBindingDone is set before the cache bindService call in onStart, so later onStart calls
     * do not bind again. onStop resets both flags and cacheService only when cacheBinding is true.
     */
    boolean cacheBound;
    boolean cacheBinding;
    private boolean cacheBindingDone;
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new EpisodeCacheConnection13(this);

    /**
     * startProgressTimer and stopProgressTimer drive this ticker. onDestroy stops it.
     */
    private ProgressTicker2 progressTimer = new ProgressTicker2(new EpisodeBlinkTask6(this));

    final SeekBar getSeekBar() {
        // The field may have been cleared by onStop, so a null value triggers a fresh lookup on
        // the current layout.
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        return this.seekBar;
    }

    /**
     * Asks the bound cache for the file's state and falls back to the given default when the cache
     * is unbound or reports NONE. For example, a cached file in state DOWNLOADED keeps DOWNLOADED,
     * while an uncached file with default PLAYING yields PLAYING.
     */
    final CacheStatus resolveStatus(String filename, CacheStatus defaultStatus) {
        CacheStatus status = CacheStatus.NONE;
        if (this.cacheService != null) {
            status = this.cacheService.getState(filename);
        }

        if (status == CacheStatus.NONE) {
            status = defaultStatus;
        }

        return status;
    }

    /**
     * Fills every label for the playlist item at the given index, restores its cache status and
     * saved position, updates both menus, and then mirrors the bound player's current state. When
     * the playlist is null or has no item at that index, nothing changes, including trackIndex.
     */
    void loadTrack(int trackIndex) {
        if (this.playlist != null) {
            AudioItem item = this.playlist.getItem(trackIndex);
            if (item != null) {
                this.trackIndex = trackIndex;
                String title = item.getTitle();
                String description = item.getDescription();
                String dateString = "";
                // A date that DateParser can read is shown relative to now at minute resolution
                // with abbreviated units. A date it cannot parse is shown as the raw string. An
                // empty or null date leaves dateString empty, which hides the date label below.
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date d = DateParser.parse(item.getDate());
                    Date now = new Date();
                    if (d != null) {
                        dateString = android.text.format.DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateString = item.getDate();
                    }
                }

                TextView titleText = (TextView)this.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }

                TextView numberText = (TextView)this.findViewById(R.id.track_text);
                String trackString;
                // The index is zero-based, so the label is built from trackIndex + 1. The third
                // item of a ten-item playlist is formatted from the arguments 3 and 10.
                if (this.trackIndex != -1 && this.playlist != null) {
                    trackString = this.getString(R.string.x_of_y, Integer.valueOf(this.trackIndex + 1), Integer.valueOf(this.playlist.size()));
                    if (numberText != null) {
                        numberText.setText(trackString);
                        numberText.setVisibility(View.VISIBLE);
                    }
                } else if (numberText != null) {
                    numberText.setVisibility(View.GONE);
                }

                TextView dateHeading = (TextView)this.findViewById(R.id.date_text);
                // The date label is shown only when dateString is non-empty. Otherwise it is set
                // to GONE so no stale date from the previous track remains.
                if (dateHeading != null && dateString != null && dateString.length() > 0) {
                    if (dateHeading != null) {
                        dateHeading.setText(dateString);
                        dateHeading.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateHeading != null) {
                        dateHeading.setVisibility(View.GONE);
                    }
                }

                TextView descriptionHeading = (TextView)this.findViewById(R.id.description_text);
                if (descriptionHeading != null) {
                    // A null description is replaced by the no_description string, so the label
                    // never keeps the previous track's text.
                    if (description != null) {
                        descriptionHeading.setText(description);
                    } else {
                        descriptionHeading.setText(this.getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
                View artistLine = this.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.findViewById(R.id.artist_text);
                String artist = item.getArtist();
                // The artist heading, the separator line and the artist text are shown or hidden
                // together. An empty artist hides all three.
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

                // The status comes from the cache first and the seek position from the value the
                // cache stored for this URI, so a track reopened later shows where it was left.
                this.updateCacheStatus(item.getUri());
                this.updateProgressFor(item.getUri());
                // The item's duration is in seconds, while seek bar progress is in milliseconds,
                // as with getCurrentPosition and the positions stored by putInt. A 90-second item
                // therefore gets a maximum of 90000. A duration of 0 or less leaves the total
                // label and maximum as they were.
                if (item.getDuration() > 0) {
                    this.setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    if (this.getSeekBar() != null) {
                        this.seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                // Both menus depend on the new trackIndex, so they are recomputed after it
                // changes.
                this.updateMenuItems();
                this.updateDownloadMenu();
                // Matches the STATE_CHANGED handling in AudioServiceReceiver, so a freshly loaded
                // track shows the player's present state without waiting for the next broadcast.
                // The branches read the service state only and do not check which track the
                // service is playing.
                if (this.audioService != null) {
                    this.updatePlayPauseButtons(this.audioService.isPlaying());
                    PlayerState newState = this.audioService.getState();
                    if (newState == PlayerState.Playing) {
                        this.refreshProgress();
                        this.startProgressTimer();
                        this.showStatus(this.resolveStatus(this.getCurrentUri(), CacheStatus.PLAYING));
                    } else if (newState == PlayerState.Paused) {
                        this.stopProgressTimer();
                        this.showStatus(CacheStatus.PAUSED);
                    } else if (newState == PlayerState.Stopped) {
                        this.resetProgress();
                        this.startProgressTimer();
                        this.showStatus(this.resolveStatus(this.getCurrentUri(), CacheStatus.STOPPED));
                    } else if (newState == PlayerState.Preparing) {
                        // While preparing, the buffering message appears only for a remote item
                        // that the cache cannot yet serve locally, or when no cache is bound.
                        this.startProgressTimer();
                        if (this.playlist != null) {
                            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
                            if (currentItem != null && currentItem.isRemote() && (this.cacheService == null || !this.cacheService.isReady(currentItem.getUri()))) {
                                this.setStatusMessage(this.getString(R.string.buffering));
                            }
                        }
                    }
                }

                String analyticsLabel = "Podcast (" + UiHelper.getActivityTitle(this, this.iconId) + ")";
            }
        }
    }

    /**
     * Calls startService before binding so the play command is delivered even while no binding
     * exists. A new bind is made only if not yet bound. When a binding already exists, the
     * progress display is refreshed directly instead.
     */
    private void startAudioService(Intent serviceIntent) {
        this.startService(serviceIntent);
        if (!this.serviceBound) {
            this.serviceBinding = true;
            this.bindService(serviceIntent, this.audioConnection, BIND_AUTO_CREATE);
        } else {
            this.refreshProgress();
        }
    }

    /**
     * Adds an entry only if its id is not already in the menu, so an id reached by more than one
     * branch of onCreateContextMenu appears at most once.
     */
    private static void addMenuItem(ContextMenu menu, int id, int textResId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, textResId);
        }
    }

    /**
     * A true argument stands for running playback. It hides the play button, shows the pause
     * button and routes taps on the buttons container to the pause-side listener. False does the
     * reverse. The views are looked up lazily and any that are missing are skipped.
     */
    private void updatePlayPauseButtons(boolean paused) {
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if (this.buttonsView != null) {
            this.buttonsView.setOnClickListener(paused ? this.pauseClickListener : this.playClickListener);
        }

        if (this.playButton != null) {
            this.playButton.setVisibility(paused ? View.GONE : View.VISIBLE);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(paused ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * STOPPED and READY clear the status text. Every other state shows its own label from
     * CacheStatus.getLabel.
     */
    void showStatus(CacheStatus newState) {
        if (this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }

        if (this.statusText != null) {
            if (newState != CacheStatus.STOPPED && newState != CacheStatus.READY) {
                this.statusText.setText(newState.getLabel(this));
            } else {
                this.statusText.setText("");
            }
        }

    }

    /**
     * Starts the current track in one of three ways. A local or bundled file is played directly. A
     * remote, non-live item already in the cache is played from there. An uncached remote item is
     * either streamed, in STREAM mode, or queued for download with autoplay. Each path that starts
     * the player first stores the seek bar position in the cache under the item's URI, so playback
     * and later reloads resume from that point. Nothing happens when the playlist is null or
     * trackIndex is out of range.
     */
    void play(PlayMode playMode) {
        if (this.playlist != null) {
            if (this.playlist.isValidIndex(this.trackIndex)) {
                // The service receives this screen's playlist before the PLAY intent so that
                // TRACK_INDEX in that intent refers to the same list.
                if (audioService != null) {
                    audioService.setPlaylist(this.playlist);
                    audioService.updatePlaylist();
                    audioService.setActive(true);
                }

                AudioItem currentItem = this.playlist.getItem(this.trackIndex);
                if (currentItem != null) {
                    // Local and bundled files need no cache, so this path works even when
                    // cacheService is null. The status is set to PLAYING before the service
                    // starts.
                    if ((currentItem.isLocalFile() || currentItem.isBundled())) {
                        Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.trackIndex);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        int seekPosition = this.getSeekPosition();
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                        if (this.cacheService != null) {
                            this.cacheService.putInt(currentItem.getUri(), seekPosition);
                        }
                        this.showStatus(CacheStatus.PLAYING);
                        this.startAudioService(playIntent);
                    } else if (!currentItem.isLiveStream() && currentItem.isRemote()) {
                        if (this.cacheService != null) {
                            // When the cache is ready, the label is STREAMING only if the service
                            // is already streaming this same track. Otherwise it is PLAYING.
                            if (this.cacheService.isReady(currentItem.getUri())) {
                                Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.trackIndex);
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                                int seekPosition = this.getSeekPosition();
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                                this.cacheService.putInt(currentItem.getUri(), seekPosition);
                                if (this.audioService != null && this.isCurrentTrack(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
                                    this.showStatus(CacheStatus.STREAMING);
                                } else {
                                    this.showStatus(CacheStatus.PLAYING);
                                }

                                this.startAudioService(playIntent);
                            } else if (playMode == PlayMode.STREAM) {
                                Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.trackIndex);
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                                int seekPosition = this.getSeekPosition();
                                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                                this.cacheService.putInt(currentItem.getUri(), seekPosition);
                                if (this.audioService != null && this.isCurrentTrack(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocal()) {
                                    this.showStatus(CacheStatus.PLAYING);
                                } else {
                                    this.showStatus(CacheStatus.STREAMING);
                                }

                                this.startAudioService(playIntent);
                            } else if (this.isDownloadable(currentItem.getUri())) {
                                String fromUri = currentItem.getUri();
                                if (fromUri != null && fromUri.length() > 0) {
                                    if (StorageChecker.isExternalStorageAvailable()) {
                                        this.cacheService.putInt(currentItem.getUri(), this.getSeekPosition());
                                        if (!this.cacheService.download(fromUri, false, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            // A remote item cannot be played or downloaded without the cache
                            // service, so the user is told the cache is unavailable.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a cache service is bound and the file is not queued, downloading,
     * already downloaded or playing. For example, NONE, PAUSED and STREAMING all count as
     * downloadable, so a paused stream can still be downloaded.
     */
    private boolean isDownloadable(String filename) {
        boolean ret = false;
        if (this.cacheService != null) {
            CacheStatus state = this.cacheService.getState(filename);
            if (state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Compares only the playlists, not the track index. It is true whenever the player uses this
     * playlist, even on another track. isPlayingCurrentTrack also requires the same index.
     */
    private boolean isCurrentTrackPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * True only for QUEUED or DOWNLOADING in the bound cache. Without a cache it is false, which
     * keeps the cancel entries hidden.
     */
    private boolean isDownloading(String originalUri) {
        boolean downloading = false;
        if (this.cacheService != null) {
            CacheStatus state = this.cacheService.getState(originalUri);
            if (state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING) {
                downloading = true;
            }
        }

        return downloading;
    }

    /**
     * True when the player has the same playlist and sits on the same index as this screen. For
     * example, a player on track 3 and a screen showing track 3 give true, while a screen showing
     * track 2 gives false.
     */
    private boolean isPlayingCurrentTrack() {
        boolean playing = false;
        if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist())) {
            playing = this.audioService.getTrackIndex() == this.trackIndex;
        }

        return playing;
    }

    /**
     * The receivers use this check to drop position broadcasts that concern any other file.
     */
    final boolean isCurrentTrack(String file) {
        return file != null && file.length() > 0 && file.equals(this.getCurrentUri());
    }

    /**
     * Acts only when the player is on this exact track. The cache state is set to PAUSED before
     * the PAUSE intent is sent, so a status read right after already shows PAUSED.
     */
    final void pausePlayback() {
        if (this.audioService != null && this.playlist != null) {
            boolean isCurrentTrack = this.playlist.matches(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex;
            if (isCurrentTrack) {
                if (this.cacheService != null) {
                    this.cacheService.setState(this.getCurrentUri(), CacheStatus.PAUSED);
                }

                this.startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
            }
        }

    }

    /**
     * Sets free text, such as buffering, download progress or error messages, unlike showStatus,
     * which maps a CacheStatus to its label.
     */
    final void setStatusMessage(String statusMessage) {
        if (this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }

        if (this.statusText != null) {
            this.statusText.setText(statusMessage);
        }

    }

    /**
     * Returns the seek bar's progress in milliseconds. The value is 0 when the bar is missing,
     * which makes a PLAY intent start from the beginning.
     */
    private int getSeekPosition() {
        return this.getSeekBar() != null ? this.seekBar.getProgress() : 0;
    }

    /**
     * Does nothing without a bound cache, so the previous status text stays visible.
     */
    final void updateCacheStatus(String file) {
        if (this.cacheService != null) {
            this.showStatus(this.cacheService.getState(file));
        }

    }

    /**
     * Returns an empty string when there is no playlist or no item at the index. isCurrentTrack
     * never matches that value.
     */
    final String getCurrentUri() {
        AudioItem item = this.playlist != null ? this.playlist.getItem(this.trackIndex) : null;
        return item != null ? item.getUri() : "";
    }

    /**
     * A saved position is applied only when it is above 0. Zero or absent resets the bar.
     */
    final void updateProgressFor(String uri) {
        if (this.cacheService != null) {
            int position = this.cacheService.getInt(uri);
            if (position > 0 && this.getSeekBar() != null) {
                this.seekBar.setProgress(position);
                this.setCurrentTime(TimeFormatter.formatMillis(position));
            } else if (position <= 0) {
                this.resetProgress();
            }
        }

    }

    /**
     * Shows "go to current track" only when the player uses this playlist and its current index
     * differs from the one shown. For example, a player on track 5 while track 2 is shown gives
     * visible. The menu is invalidated only when visibility actually changes.
     */
    final void updateMenuItems() {
        if (this.gotoCurrentItem != null) {
            boolean visible = this.gotoCurrentItem.isVisible();
            boolean newVisible = this.audioService != null && this.trackIndex != -1 && this.isCurrentTrackPlaying() && (this.playlist == null || this.playlist.getCurrentIndex() != this.trackIndex);
            if (visible != newVisible) {
                this.gotoCurrentItem.setVisible(newVisible);
                this.invalidateOptionsMenu();
            }
        }

    }

    /**
     * The total time label is looked up once and kept for later calls.
     */
    private void setTotalTime(String time) {
        if (this.totalTimeText == null) {
            this.totalTimeText = (TextView)this.findViewById(R.id.time_total);
        }

        if (this.totalTimeText != null) {
            this.totalTimeText.setText(time);
        }

    }

    /**
     * Recomputes the download, cancel and delete items from the cache state and hides all three
     * when the cache or playlist is missing. Unlike onPrepareOptionsMenu, it does not consult
     * downloadMenuEnabled, and its cancel item follows DOWNLOADING alone, while
     * onPrepareOptionsMenu also counts QUEUED.
     */
    final void updateDownloadMenu() {
        boolean needsRefresh = false;
        if (this.cacheService != null && this.playlist != null) {
            String fromUri = this.getCurrentUri();
            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            // Download and cancel apply only to a remote item that the cache cannot yet serve.
            // Delete applies to the opposite case, a remote item that the cache already holds.
            boolean shouldShow = currentItem != null && currentItem.isRemote() && !this.cacheService.isReady(fromUri);
            if (this.downloadItem != null) {
                boolean visible = this.downloadItem.isVisible();
                boolean shown = shouldShow && this.isDownloadable(fromUri);
                if (visible != shown) {
                    this.downloadItem.setVisible(shown);
                    needsRefresh = true;
                }
            }

            if (this.cancelDownloadItem != null) {
                boolean visible = this.cancelDownloadItem.isVisible();
                boolean shown = shouldShow && this.cacheService != null && this.cacheService.getState(fromUri) == CacheStatus.DOWNLOADING;
                if (visible != shown) {
                    this.cancelDownloadItem.setVisible(shown);
                    needsRefresh = true;
                }
            }

            if (this.deleteItem != null) {
                boolean visible = this.deleteItem.isVisible();
                boolean shown = currentItem != null && currentItem.isRemote() && this.cacheService.isReady(fromUri);
                if (visible != shown) {
                    this.deleteItem.setVisible(shown);
                    needsRefresh = true;
                }
            }
        } else {
            if (this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                needsRefresh = true;
            }

            if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                needsRefresh = true;
            }

            if (this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                needsRefresh = true;
            }
        }

        // The download receiver calls this method on every progress broadcast, so the options menu
        // is rebuilt only when some visibility has changed.
        if (needsRefresh) {
            this.invalidateOptionsMenu();
        }

    }

    /**
     * Looked up lazily. startProgressTimer depends on this field being set, so the timer cannot
     * start before a time string has been written once.
     */
    final void setCurrentTime(String timeString) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.currentTimeText != null) {
            this.currentTimeText.setText(timeString);
        }

    }

    /**
     * Moves the bar to 0 and writes "0:00". The time label is written even when the seek bar
     * cannot be found.
     */
    final void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Always looks the seek bar up again instead of reusing the field. Without a bound audio
     * service, it does nothing. When the player is prepared and on this track, the bar's maximum,
     * position and total time come from the player. Otherwise the position comes from the cache's
     * stored value for the item. In both cases the seek listener is reattached and the buttons
     * reflect whether this track is playing.
     */
    final void refreshProgress() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            boolean isCurrentTrack = this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex;
            if (this.audioService.isPrepared() && isCurrentTrack) {
                // Here the maximum comes straight from the player in milliseconds, replacing the
                // seconds × 1000 value that loadTrack set from item metadata.
                this.seekBar.setMax(this.audioService.getDuration());
                int currentTime = this.audioService.getCurrentPosition();
                if (currentTime > 0) {
                    this.seekBar.setProgress(currentTime);
                    this.setCurrentTime(TimeFormatter.formatMillis(currentTime));
                } else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }

                int totalSeconds = this.audioService.getDuration();
                if (totalSeconds > 0) {
                    this.setTotalTime(TimeFormatter.formatMillis(totalSeconds));
                } else {
                    this.setTotalTime("0:00");
                }

                // While playing, the progress updater is scheduled to run once, one second from
                // now, on the seek bar's message queue.
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                AudioItem currentItem = null;
                if (this.playlist != null) {
                    currentItem = this.playlist.getItem(this.trackIndex);
                }

                if (this.cacheService != null && currentItem != null) {
                    int position = this.cacheService.getInt(currentItem.getUri());
                    if (position > 0) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.formatMillis(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
            }

            this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener12(this));
            // The buttons show the running state only when the player is playing and is on this
            // screen's track. Any other track shows the play button.
            this.updatePlayPauseButtons(this.audioService.isPlaying() && isCurrentTrack);
        }

    }

    /**
     * Stopping leaves the time label as it is. Only starting the timer changes that label's
     * visibility.
     */
    final void stopProgressTimer() {
        if (this.progressTimer != null) {
            this.progressTimer.stop();
        }

    }

    final void startProgressTimer() {
        // Needs currentTimeText to be set already. The Playing and Stopped paths call
        // refreshProgress or resetProgress first, and both write a time string and so set that
        // field.
        if (this.progressTimer != null && this.currentTimeText != null) {
            this.progressTimer.start();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posted by refreshProgress one second after a refresh while the player is playing.
     */
    Runnable progressUpdater = new EpisodeProgressUpdateTask(this);

    /**
     * Handles the ids that onCreateContextMenu adds. For download, download-and-play and delete, a
     * bound cache is called directly. Without one, the same request goes to AudioCacheService as
     * an intent with FROM_URI and, for downloads, an AUTOPLAY flag that matches the third download
     * argument. Cancel needs a bound cache and otherwise does nothing.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        Intent downloadIntent;
        switch (item.getItemId()) {
            case 11: // download and play
                if (this.cacheService != null) {
                    this.cacheService.download(this.getCurrentUri(), false, true);
                } else {
                    downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                    this.startService(downloadIntent);
                }
                break;
            case 12: // download
                if (this.cacheService != null) {
                    this.cacheService.download(this.getCurrentUri(), false, false);
                } else {
                    downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    this.startService(downloadIntent);
                }
                break;
            case 13: // cancel download
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(this.getCurrentUri());
                }
                break;
            case 14: // stream and play
                this.play(PlayMode.STREAM);
                break;
            case 15: // play
                this.play(this.playMode);
                break;
            case 16: // pause
                if (this.isPlayingCurrentTrack()) {
                    this.pausePlayback();
                }
                break;
            case 17: // stop
                if (this.isCurrentTrackPlaying()) {
                    this.startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }
                break;
            // Seeks the player to 0 and clears the stored position of the playlist's current item,
            // the one the player is on. The seek bar is reset only when that item is also the one
            // shown.
            case 18: // rewind
                if (this.isCurrentTrackPlaying()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        AudioItem lastItem = this.playlist.getCurrentItem();
                        if (lastItem != null) {
                            this.cacheService.putInt(lastItem.getUri(), 0);
                        }
                    }

                    if (this.getSeekBar() != null && this.isPlayingCurrentTrack()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            case 19: // delete
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(this.getCurrentUri());
                } else {
                    downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentUri());
                    this.startService(downloadIntent);
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Sets up the layout, button listeners, context menu registration, the action bar title and
     * the background tint. Track loading and service binding are left to onStart.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.podcast_episode_podcast3910);
        TextView statusText = (TextView)this.findViewById(R.id.status_text);
        if (statusText != null) {
            // An IllegalArgumentException from the color parser is ignored, so the status text
            // keeps its layout color.
            try {
                statusText.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException e) {
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            this.registerForContextMenu(this.playButton);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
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

        // Looks the title index up once. A result below 0 makes the action bar show the app name.
        if (this.iconId == -1) {
            this.iconId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app245542.Podcast3910");
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setHomeButton(actionBar, true, Podcast3910_Episode.themeHelper.getDrawable(this, "button_grid"));
            if (this.iconId >= 0) {
                UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, this.iconId));
            } else {
                UiHelper.setTitle(actionBar, this.getString(R.string.app_name));
            }
        }

        View frostingView = this.findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }

        // On a fresh instance playlist is still null here, so the restored index is not loaded
        // now. onStart sees a trackIndex other than -1 and calls loadTrack with it.
        if (savedInstanceState != null) {
            this.trackIndex = savedInstanceState.getInt("Track");
            if (this.playlist != null && this.trackIndex != -1) {
                this.loadTrack(this.trackIndex);
            }
        }

        if (this.playlist != null && this.trackIndex == -1) {
            Intent thisIntent = this.getIntent();
            if (thisIntent != null) {
                int trackIndex = thisIntent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast3910_PlaylistManager.getPlaylist();
                this.loadTrack(trackIndex);
            }
        }

        AdManager.showAd(this);
        // Makes the hardware volume keys adjust the music stream while this screen is in front,
        // including when nothing is playing.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the playback menu from the current item. For a remote item not yet cached, it offers
     * download, cancel, stream, pause and stop as the states allow. For anything else, it offers
     * play, pause and stop. Rewind is added when the bar is past 0, and delete when the cache
     * holds the file. Without a bound cache or a playlist, only the header is set.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (this.cacheService != null && this.playlist != null) {
                AudioItem currentItem = this.playlist.getItem(this.trackIndex);
                if (currentItem != null && currentItem.isRemote() && !this.cacheService.isReady(this.getCurrentUri())) {
                    if (Podcast3910_Episode.downloadMenuEnabled && this.isDownloadable(this.getCurrentUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if (this.isDownloading(this.getCurrentUri())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    String originalUri = this.getCurrentUri();
                    boolean shouldStream = false;
                    if (this.cacheService != null) {
                        // Streaming is offered only when the file is not already streaming,
                        // downloading, downloaded, playing or paused. For example, NONE and QUEUED
                        // offer it, while PAUSED does not.
                        CacheStatus state = this.cacheService.getState(originalUri);
                        shouldStream = state != CacheStatus.STREAMING && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING && state != CacheStatus.PAUSED;
                    }

                    if (shouldStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if (this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (this.audioService != null) {
                    if (!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }

                    if (this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }

                if (this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                // Delete is offered whenever the cache holds the file, whichever arm ran above.
                if (this.cacheService.isReady(this.getCurrentUri())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Dialog id 0 opens the about dialog. Other ids go to the default handling.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return AboutDialogFactory.createAboutDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Inflates the episode menu and keeps references to the items that updateMenuItems and
     * updateDownloadMenu toggle later. When sharing is enabled, it prepares a plain-text share
     * intent for the current item. Otherwise the share item is removed.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        if (this.shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    String shareText = "";
                    String defaultText = this.getTitle().toString();
                    // The share text is the title, then an optional parenthesis with the artist,
                    // album and parsed release date, then the item URI. For example, title "Ep 5"
                    // with artist "Host" and no album or date gives "Ep 5 (Host) " followed by the
                    // URI. Without a playlist, the activity title is used.
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(this.trackIndex);
                        if (item != null) {
                            String title = item.getTitle();
                            String artist = item.getArtist();
                            String album = item.getAlbum();
                            String releaseDate = item.getDate();
                            boolean hasArtist = artist != null && artist.length() > 0;
                            boolean hasAlbum = album != null && album.length() > 0;
                            boolean hasReleaseDate = releaseDate != null && releaseDate.length() > 0;
                            if (hasArtist || hasAlbum || hasReleaseDate) {
                                title = title + " (";
                                if (hasArtist) {
                                    title = title + artist;
                                    if (hasAlbum) {
                                        title = title + ", " + album;
                                    }

                                    if (hasReleaseDate) {
                                        Date releaseDateDate = DateParser.parse(releaseDate);
                                        if (releaseDateDate != null) {
                                            title = title + ", " + DateUtils.formatDateTime(this, releaseDateDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasAlbum) {
                                    title = title + album;
                                    if (hasReleaseDate) {
                                        Date releaseDateDate = DateParser.parse(releaseDate);
                                        if (releaseDateDate != null) {
                                            title = title + ", " + DateUtils.formatDateTime(this, releaseDateDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasReleaseDate) {
                                    Date releaseDateDate = DateParser.parse(releaseDate);
                                    if (releaseDateDate != null) {
                                        title = title + DateUtils.formatDateTime(this, releaseDateDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                title = title + ")";
                            }

                            title = title + " ";
                            title = title + item.getUri();
                            shareText = title;
                        }
                    } else {
                        shareText = defaultText;
                    }

                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    // The share text is passed as the argument of the listening_to string
                    // resource, and the result becomes the SEND intent's EXTRA_TEXT.
                    shareIntent.putExtra("android.intent.extra.TEXT", this.getString(R.string.listening_to, shareText));
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The shared menu entries are added after the episode items, so they follow the episode
        // items.
        UiHelper.addCommonMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Besides stopping the ticker, this method clears both drawables on the background view and
     * drops the reference, so the destroyed activity no longer holds the images through that view.
     */
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        this.stopProgressTimer();
        if (this.backgroundView != null) {
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackgroundDrawable(null);
            this.backgroundView = null;
        }

    }

    /**
     * Replaces the stored intent so later getIntent calls see the new extras. The playlist is
     * swapped only when the manager returns one. A missing or -1 TRACK_INDEX keeps the track that
     * is shown.
     */
    protected void onNewIntent(Intent thisIntent) {
        if (thisIntent != null) {
            this.setIntent(thisIntent);
            Playlist pl = Podcast3910_PlaylistManager.getPlaylist();
            if (pl != null) {
                this.playlist = pl;
            }

            int track = thisIntent.getIntExtra("TRACK_INDEX", -1);
            if (track != -1) {
                this.loadTrack(track);
            }
        }

    }

    /**
     * The options menu download item never autoplays, unlike the context menu's download-and-play
     * entry. Ids not handled here go first to UiHelper.handleMenuItem and then to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.download:
                if (this.cacheService != null) {
                    this.cacheService.download(this.getCurrentUri(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    this.startService(downloadIntent);
                }
                break;
            case R.id.cancel_download:
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(this.getCurrentUri());
                }
                break;
            case R.id.goto_current_track:
                // Shows the track the playlist marks as current. A toast explains why nothing
                // changed when there is no playlist or no current index.
                if (this.playlist != null) {
                    int currentTrack = this.playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        this.loadTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
                if (this.isCurrentTrackPlaying()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        AudioItem lastItem = this.playlist.getCurrentItem();
                        if (lastItem != null) {
                            this.cacheService.putInt(lastItem.getUri(), 0);
                        }
                    }

                    if (this.getSeekBar() != null && this.isPlayingCurrentTrack()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(this.getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", this.getCurrentUri());
                    this.startService(deleteIntent);
                }
                break;
            case R.id.stop:
                if (this.isCurrentTrackPlaying()) {
                    this.startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }
                break;
            case R.id.preferences:
                this.startActivity(new Intent(this, PodcastPreferences.class));
                break;
            default:
                if (!UiHelper.handleMenuItem(this, item)) {
                    handled = super.onOptionsItemSelected(item);
                }
        }

        return handled;
    }

    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        // No dialog needs per-show preparation here, so every id goes to the default handling.
        switch (id) {
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Runs each time the options menu is about to be shown. It recomputes "go to current track"
     * from the player's playlist and current index, and recomputes the download-related items from
     * the cache state. downloadMenuEnabled, a bound cache and a playlist are all required before
     * the download items are shown.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.gotoCurrentItem != null) {
            if (this.playlist != null && this.audioService != null) {
                boolean isCurrentTrack = this.playlist.matches(this.audioService.getPlaylist());
                int currentTrack = this.playlist.getCurrentIndex();
                // Visible only when the player uses this playlist, that playlist has a current
                // index, and that index is not the one displayed.
                this.gotoCurrentItem.setVisible(isCurrentTrack && currentTrack != -1 && currentTrack != this.trackIndex);
            } else {
                this.gotoCurrentItem.setVisible(false);
            }
        }

        if (Podcast3910_Episode.downloadMenuEnabled && this.cacheService != null && this.playlist != null) {
            String fromUri = this.getCurrentUri();
            AudioItem currentItem = this.playlist.getItem(this.trackIndex);
            boolean shouldShow = currentItem != null && currentItem.isRemote() && !this.cacheService.isReady(fromUri);
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(shouldShow && this.isDownloadable(fromUri));
            }

            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(shouldShow && this.isDownloading(fromUri));
            }

            if (this.deleteItem != null) {
                this.deleteItem.setVisible(currentItem != null && currentItem.isRemote() && this.cacheService.isReady(fromUri));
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

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
        AdManager.onActivityResumed(this);
    }

    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the track index is saved. The playlist is fetched again from
        // Podcast3910_PlaylistManager in onStart.
        outState.putInt("Track", this.trackIndex);
    }

    /**
     * The order of steps here matters. The playlist and track are loaded first, then the play mode
     * is read, the services are bound and the receivers are registered, and finally the progress
     * display is refreshed. loadTrack and refreshProgress skip any service part that is not bound
     * yet.
     */
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        if (this.playlist == null) {
            this.playlist = Podcast3910_PlaylistManager.getPlaylist();
            this.playlist = Podcast3910_PlaylistManager.getPlaylist();
        }

        if (this.playlist != null) {
            // A restored or previously shown index takes priority over the intent's TRACK_INDEX.
            // An intent value of -1 leaves the screen empty.
            if (this.trackIndex != -1) {
                this.loadTrack(this.trackIndex);
            } else {
                Intent thisIntent = this.getIntent();
                if (thisIntent != null) {
                    int trackIndex = thisIntent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        this.loadTrack(trackIndex);
                    }
                }
            }
        }

        this.playMode = PodcastPreferences.getDefaultPlayMode(this);
        // The START action with player type 2 binds without requesting playback. The flags prevent
        // a second bind while the first is pending or active.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            this.bindService(startIntent, this.audioConnection, BIND_AUTO_CREATE);
        }

        if (!this.cacheBinding && !this.cacheBindingDone) {
            this.cacheBindingDone = true;
            this.bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        // Each receiver is created and registered only while its field is null, which pairs with
        // onStop's unregister-and-null.
        if (this.audioReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, filter);
            }
        }

        if (this.downloadReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.downloadReceiver = new FileDownloaderReceiver(this);
            if (this.downloadReceiver != null) {
                this.registerReceiver(this.downloadReceiver, filter);
            }
        }

        if (this.cacheReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new AudioCacheServiceReceiver(this);
            if (this.cacheReceiver != null) {
                this.registerReceiver(this.cacheReceiver, filter);
            }
        }

        // bindService returns before the connection exists, so on a fresh start audioService is
        // usually still null and this call does nothing. The service references are set later
        // through the connection objects.
        this.refreshProgress();
    }

    protected void onStop() {
        // The cache is saved under the same file name that AudioCacheServiceReceiver checks in
        // LOADED broadcasts. When the cache is unbound, a SAVE_CACHE intent to the service is used
        // instead.
        super.onStop();
        if (this.cacheService != null) {
            this.cacheService.saveCache("Podcast3910_cache.dat");
        } else {
            Intent saveCacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            saveCacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3910_cache.dat");
            this.startService(saveCacheIntent);
        }

        // Service references are set to null after unbinding, so methods that run after the stop
        // treat the services as absent.
        if (this.serviceBound) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
            this.audioService = null;
        }

        if (this.cacheBinding) {
            this.unbindService(this.cacheConnection);
            this.cacheBinding = false;
            this.cacheBindingDone = false;
            this.cacheService = null;
        }

        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.downloadReceiver != null) {
            this.unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }

        if (this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        // Nulling these views forces a fresh lookup after the next start.
        this.statusText = null;
        this.seekBar = null;
        AdManager.onActivityStopped(this);
    }

    /**
     * Handles downloader broadcasts for the file shown on this screen and ignores those for other
     * URIs. PROGRESS updates the status text and progress bar, while CANCELLED and ERROR hide the
     * bar. Every handled case ends by recomputing the download menu.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final Podcast3910_Episode episode;

        public FileDownloaderReceiver(Podcast3910_Episode episode) {
            super();
            this.episode = episode;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fromUri;
            if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri())) {
                    long bytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
                    long total = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
                    // With a known total, the message shows bytes of total, and both numbers are
                    // scaled with toProgressUnits for the bar. The bar hides once the progress
                    // reaches the total. A total of 0 or less means the size is unknown, so only
                    // the downloaded size is shown and the bar is left as it is.
                    if (total > 0L) {
                        this.episode.setStatusMessage(TimeFormatter.formatProgress(context, bytes, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                        int progressSeconds = TimeFormatter.toProgressUnits(bytes);
                        int totalSeconds = TimeFormatter.toProgressUnits(total);
                        if (this.episode.downloadProgress == null) {
                            this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                        }

                        if (this.episode.downloadProgress != null) {
                            this.episode.downloadProgress.setMax(totalSeconds);
                            this.episode.downloadProgress.setProgress(progressSeconds);
                            this.episode.downloadProgress.setVisibility(progressSeconds < totalSeconds ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        this.episode.setStatusMessage(TimeFormatter.formatSize(context, bytes, context.getString(R.string.downloading_x_bytesize)));
                    }

                    this.episode.updateDownloadMenu();
                }
            } else {
                if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
                    fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri())) {
                        this.episode.showStatus(CacheStatus.CANCELLED);
                        if (this.episode.downloadProgress == null) {
                            this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                        }

                        if (this.episode.downloadProgress != null) {
                            this.episode.downloadProgress.setVisibility(View.GONE);
                        }

                        this.episode.updateDownloadMenu();
                    }
                } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
                    fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                        // A non-empty error text from the broadcast is shown in the error_message
                        // format. Otherwise the generic ERROR label is used.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            this.episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            this.episode.showStatus(CacheStatus.ERROR);
                        }

                        if (this.episode.downloadProgress == null) {
                            this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                        }

                        if (this.episode.downloadProgress != null) {
                            this.episode.downloadProgress.setVisibility(View.GONE);
                        }

                        this.episode.updateDownloadMenu();
                    }
                }
            }

        }
    }

    /**
     * Handles cache broadcasts for the file shown on this screen. Delete, cancel, error and
     * status-change broadcasts update the status text and menu. DOWNLOADED and ALREADY_IN_CACHE
     * hide the download bar, record the new state in the cache and, when AUTOPLAY is set, start
     * playback of the shown track.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast3910_Episode episode;

        public AudioCacheServiceReceiver(Podcast3910_Episode episode) {
            super();
            this.episode = episode;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fromUri;
            if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
                // Only a load of the cache file that onStop saves counts. A load of any other file
                // name is ignored.
                if (filename != null && filename.equals("Podcast3910_cache.dat")) {
                    this.episode.updateDownloadMenu();
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri())) {
                    this.episode.updateDownloadMenu();
                }
            } else {
                if (!"com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                    if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
                        fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri())) {
                            this.episode.setStatusMessage(context.getString(R.string.status_deleted));
                            // The deleted message stays for 4.5 seconds. After that, the status
                            // label is reset from whatever the cache then reports for the shown
                            // file.
                            if (this.episode.handler != null) {
                                this.episode.handler.postDelayed(new Runnable() {
                                    public void run() {
                                        AudioCacheServiceReceiver.this.episode.updateCacheStatus(AudioCacheServiceReceiver.this.episode.getCurrentUri());
                                    }
                                }, 4500L);
                            }

                            Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                        }
                    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
                        fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri())) {
                            this.episode.showStatus(CacheStatus.CANCELLED);
                            this.episode.updateDownloadMenu();
                        }
                    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
                        fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri())) {
                            String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                            if (errorMessage != null && errorMessage.length() > 0) {
                                this.episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
                            } else {
                                this.episode.showStatus(CacheStatus.ERROR);
                            }

                            this.episode.updateDownloadMenu();
                        }
                    } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                        fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
                        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri())) {
                            String statusMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                            if (statusMessage != null) {
                                // STATUS must be the exact name of a CacheStatus constant, because
                                // Enum.valueOf throws IllegalArgumentException for any other
                                // string.
                                CacheStatus status = CacheStatus.valueOf(statusMessage);
                                this.episode.showStatus(status);
                                this.episode.updateDownloadMenu();
                            }
                        }
                    }
                } else {
                    fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri())) {
                        if (this.episode.downloadProgress == null) {
                            this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                        }

                        if (this.episode.downloadProgress != null) {
                            this.episode.downloadProgress.setVisibility(View.GONE);
                        }

                        this.episode.updateDownloadMenu();
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                        Intent serviceIntent;
                        // With autoplay, the PLAY intent for the shown track is started through
                        // startAudioService, which also binds if needed. Without it, the status
                        // simply becomes DOWNLOADED.
                        if (autoplay) {
                            serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                            this.episode.showStatus(CacheStatus.PLAYING);
                            if (fromUri != null && this.episode.cacheService != null && this.episode.playlist != null) {
                                // A value of -1 means no audio service is bound. In that case only
                                // the state is stored. Otherwise the player's current position is
                                // stored together with the new state.
                                int currentPosition = -1;
                                if (this.episode.audioService != null) {
                                    currentPosition = this.episode.audioService.getCurrentPosition();
                                }

                                if (currentPosition != -1) {
                                    this.episode.cacheService.setStateAt(fromUri, currentPosition, CacheStatus.PLAYING);
                                } else {
                                    this.episode.cacheService.setState(fromUri, CacheStatus.PLAYING);
                                }
                            }

                            serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.episode.trackIndex);
                            serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            this.episode.startAudioService(serviceIntent);
                        } else {
                            this.episode.showStatus(CacheStatus.DOWNLOADED);
                            if (fromUri != null && this.episode.cacheService != null && this.episode.playlist != null) {
                                int currentPosition = -1;
                                if (this.episode.audioService != null) {
                                    currentPosition = this.episode.audioService.getCurrentPosition();
                                }

                                if (currentPosition != -1) {
                                    this.episode.cacheService.setStateAt(fromUri, currentPosition, CacheStatus.DOWNLOADED);
                                } else {
                                    this.episode.cacheService.setState(fromUri, CacheStatus.DOWNLOADED);
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Handles player broadcasts. STATE_CHANGED updates the buttons, timer and status only when the
     * player is on the shown item, and otherwise resets the display to a stopped state.
     * POSITION_CHANGED moves the bar and saves the position for the shown file. TRACK_CHANGED
     * loads the new track, and ERROR shows the error status while a service is bound.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast3910_Episode episode;

        public AudioServiceReceiver(Podcast3910_Episode episode) {
            super();
            this.episode = episode;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String file;
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
                // The broadcast applies to this screen only when the player type is 2, the
                // playlist's current index equals trackIndex, and the broadcast item is the same
                // item as the playlist's current one. Any mismatch falls through to the reset
                // branch.
                if (playerType == 2 && this.episode.playlist != null && currentItem != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && currentItem.isSameItem(this.episode.playlist.getCurrentItem())) {
                    PlayerState newState = PlayerState.valueOf(state);
                    // updatePlayPauseButtons expects true while playback is running, so only the
                    // Playing state shows the pause button.
                    boolean paused = newState == PlayerState.Playing;
                    this.episode.updatePlayPauseButtons(paused);
                    if (newState == PlayerState.Playing) {
                        this.episode.refreshProgress();
                        this.episode.startProgressTimer();
                        this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentUri(), CacheStatus.PLAYING));
                    } else if (newState == PlayerState.Paused) {
                        this.episode.stopProgressTimer();
                        this.episode.showStatus(CacheStatus.PAUSED);
                    } else if (newState == PlayerState.Stopped) {
                        this.episode.resetProgress();
                        this.episode.startProgressTimer();
                        this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentUri(), CacheStatus.STOPPED));
                    } else if (newState == PlayerState.Preparing) {
                        this.episode.startProgressTimer();
                        if (this.episode.playlist != null) {
                            AudioItem audioItem = this.episode.playlist.getItem(this.episode.trackIndex);
                            if (audioItem != null && audioItem.isRemote() && (this.episode.cacheService == null || !this.episode.cacheService.isReady(audioItem.getUri()))) {
                                this.episode.setStatusMessage(this.episode.getString(R.string.buffering));
                            }
                        }
                    }

                    // The go-to-current item is recomputed only when playback starts.
                    if (PlayerState.valueOf(state) == PlayerState.Playing) {
                        this.episode.updateMenuItems();
                    }
                } else {
                    // Another track or player changed state, so this screen shows its own track as
                    // not playing, with the bar reset and the play button visible.
                    this.episode.resetProgress();
                    this.episode.updatePlayPauseButtons(false);
                    this.episode.startProgressTimer();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
                if (this.episode.isCurrentTrack(file)) {
                    // The position is in milliseconds. It moves the bar and is saved in the cache
                    // under the file name, so loadTrack and refreshProgress can restore it later.
                    int currentTime = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    if (this.episode.getSeekBar() != null) {
                        this.episode.seekBar.setProgress(currentTime);
                        this.episode.setCurrentTime(TimeFormatter.formatMillis(currentTime));
                    }

                    if (this.episode.cacheService != null) {
                        this.episode.cacheService.putInt(file, currentTime);
                    }
                }
            } else if (!"com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
                    int track = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
                    // A track index that matches the one already shown is ignored, so the screen
                    // is not reloaded for no change.
                    if (track != this.episode.trackIndex) {
                        this.episode.loadTrack(track);
                    }
                } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action) && this.episode.audioService != null) {
                    this.episode.showStatus(CacheStatus.ERROR);
                }
            }

        }
    }
}
