/*
 * Activity that shows one podcast episode from the shared playlist, with play and pause buttons, a
 * seek bar, a status line, and options and context menus for play, stream, download, cancel,
 * delete and rewind. onStart fetches the playlist, shows a track, binds the audio and cache
 * services and registers three receivers; these push service events back through package-private
 * fields and methods such as updateStatus, updateMenuItems and syncPlaybackUi. onStop saves the
 * cache file and undoes the binds and registrations. Either service can be null when unbound, so
 * most methods check for null and fall back to intents. Seek positions are kept per URL in the
 * cache service through putInt and getInt.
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

public class Podcast3930_Episode extends SherlockActivity {

  /**
   * Shared across instances; onCreate uses it for the action bar icon id.
   */
  private static ThemeHelper themeHelper = new ThemeHelper();
  /**
   * Gates the download entries in onPrepareOptionsMenu and onCreateContextMenu.
   */
  private static boolean downloadEnabled = true;
  /**
   * -1 until onCreate resolves the theme id. A negative result there makes the action bar show the
   * app name instead of the theme title.
   */
  int actionBarIconId = -1;

  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView statusView;
  /**
   * Also set and hidden by the receivers when a download ends, is cancelled or fails.
   */
  ProgressBar downloadProgress;

  /**
   * Cleared together with audioService in onStop. startAudioService binds only while it is false.
   */
  boolean audioServiceBound;
  /**
   * Marks a bind request already sent, so onStart does not send a second one before the connection
   * arrives. onStop resets it.
   */
  private boolean audioServiceBinding;
  AudioService audioService;
  boolean cacheServiceBound;
  private boolean cacheServiceBinding;
  boolean cacheConnected;
  /**
   * Null while the cache service is unbound. Callers then skip the work or send an
   * AudioCacheService intent instead.
   */
  AudioCacheService cacheService;

  private Podcast3930_Episode$AudioServiceReceiver audioReceiver;
  private Podcast3930_Episode$FileDownloaderReceiver downloaderReceiver;
  private Podcast3930_Episode$AudioCacheServiceReceiver cacheReceiver;

  private MenuItem gotoTrackItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;

  SeekBar seekBar;

  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsView;
  /**
   * Click listeners for the play and pause buttons. updatePlayPauseButtons also gives the
   * surrounding buttons view whichever one matches the visible button.
   */
  private EpisodeCacheButtonListener playClickListener = new EpisodeCacheButtonListener(this, (byte) 0);
  private EpisodePlayButtonListener pauseClickListener = new EpisodePlayButtonListener(this, (byte) 0);

  private ServiceConnection audioConnection = new EpisodePlaylistServiceConnection(this);
  private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection4(this);

  /**
   * -1 means no episode is shown. showTrack sets it only after the playlist yields an item, and
   * onSaveInstanceState stores it under Track.
   */
  int currentTrack = -1;

  private boolean shareEnabled = false;
  /**
   * Overwritten in onStart from the preferences default. play() consults it when a downloadable
   * item is not cached.
   */
  PlayMode playMode = PlayMode.STREAM;
  Playlist playlist;

  /**
   * Created with the activity on its thread; the cache receiver posts its delayed runnable here.
   */
  final Handler handler = new Handler();
  private ProgressTicker progressTimer = new ProgressTicker(new EpisodeButtonBlinkRunnable(this));

  /**
   * Posted on the seek bar one second after syncPlaybackUi when the service is playing.
   */
  Runnable progressUpdater = new EpisodeProgressRunnable2(this);

/**
 * Lazy lookup. onStop clears seekBar so the view is found again after a restart.
 */
final SeekBar getSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    return seekBar;
  }

/**
 * A cache state other than NONE wins over the fallback: DOWNLOADED stays DOWNLOADED, while NONE or
 * an unbound cache returns the fallback, such as PLAYING.
 */
final CacheStatus resolveStatus(final String url, final CacheStatus fallback) {
    CacheStatus status = CacheStatus.NONE;
    if (cacheService != null) {
      status = cacheService.getState(url);
    }
    return status == CacheStatus.NONE ? fallback : status;
  }

  /**
   * Returns without change when there is no playlist or no item at the index, so in that case
   * currentTrack keeps its old value.
   */
  void showTrack(int trackIndex) {
    if (playlist == null) {
      return;
    }
    AudioItem item = playlist.getItem(trackIndex);
    if (item == null) {
      return;
    }
    currentTrack = trackIndex;

    String title = item.getTitle();
    String description = item.getDescription();
    String date = "";

    // A parseable date becomes a relative span at minute resolution with an abbreviated month;
    // unparseable text is shown as given.
    if (item.getDateText() != null && item.getDateText().length() > 0) {
      date = item.getDateText();
      Date parsed = DateParser.parseDate(date);
      Date now = new Date();
      if (parsed != null) {
        date = DateUtils.getRelativeTimeSpanString(parsed.getTime(),
            now.getTime(), DateUtils.MINUTE_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
      }
    }

    TextView titleText = (TextView) findViewById(R.id.title_text);
    if (titleText != null) {
      titleText.setText(title);
    }

    TextView trackText = (TextView) findViewById(R.id.track_text);
    if (currentTrack != -1 && playlist != null) {
      // The label is one-based: currentTrack 0 in a 12-item playlist passes 1 and 12.
      String trackLabel = getString(R.string.x_of_y, currentTrack + 1, playlist.getSize());
      if (trackText != null) {
        trackText.setText(trackLabel);
        trackText.setVisibility(View.VISIBLE);
      }
    } else {
      if (trackText != null) {
        trackText.setVisibility(View.GONE);
      }
    }

    TextView dateText = (TextView) findViewById(R.id.date_text);
    if (date != null && date.length() > 0) {
      if (dateText != null) {
        dateText.setText(date);
        dateText.setVisibility(View.VISIBLE);
      }
    } else {
      if (dateText != null) {
        dateText.setVisibility(View.GONE);
      }
    }

    TextView descriptionText = (TextView) findViewById(R.id.description_text);
    if (descriptionText != null) {
      if (description != null) {
        descriptionText.setText(description);
      } else {
        descriptionText.setText(getString(R.string.no_description));
      }
    }

    TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
    View artistLine = findViewById(R.id.artist_line);
    TextView artistText = (TextView) findViewById(R.id.artist_text);
    final String artistName = item.getAuthor();
    // An empty author hides the heading, the divider line and the name together.
    if (artistName.length() > 0) {
      if (artistHeading != null) {
        artistHeading.setVisibility(View.VISIBLE);
      }
      if (artistLine != null) {
        artistLine.setVisibility(View.VISIBLE);
      }
      if (artistText != null) {
        artistText.setText(artistName);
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

    refreshStatus(item.getUrl());
    // The item duration times 1000 becomes the seek bar max, so 90 gives 90000. A duration of 0 or
    // less leaves the total time and the max untouched.
    if (item.getDuration() > 0) {
      setTotalTime(TimeFormatter.formatDuration(item.getDuration()));
      if (getSeekBar() != null) {
        seekBar.setMax(item.getDuration() * 1000);
      }
    }
    // Then restores any position the cache stored for this URL, or resets to 0:00.
    updateProgressFromCache(item.getUrl());

    updateGotoItem();
    updateMenuItems();
    // With the service bound, the buttons and status follow its state using the same mapping as
    // the audio receiver's STATE_CHANGED handling.
    if (audioService != null) {
      boolean playing = audioService.isPlaying();
      updatePlayPauseButtons(playing);
      PlayerState state = audioService.getState();
      if (state == PlayerState.Playing) {
        syncPlaybackUi();
        startProgressTimer();
        updateStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
      } else if (state == PlayerState.Paused) {
        stopProgressTimer();
        updateStatus(CacheStatus.PAUSED);
      } else if (state == PlayerState.Stopped) {
        resetProgress();
        startProgressTimer();
        updateStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
      } else if (state == PlayerState.Preparing) {
        startProgressTimer();
        if (playlist != null) {
          AudioItem current = playlist.getItem(currentTrack);
          if (current != null && current.isDownloadable() && (cacheService == null || !cacheService.isReady(current.getUrl()))) {
            setStatusText(getString(R.string.buffering));
          }
        }
      }
    }

    {
      StringBuilder gaLabel = new StringBuilder();
      final String activityTitle = "Podcast";
      gaLabel.append(activityTitle);
      String theme = UiHelper.getThemeTitle(this, actionBarIconId);
      gaLabel.append(" (").append(theme).append(")");
    }
  }

  /**
   * startService keeps the service running apart from any binding. If not bound, a bind is
   * requested and the connection callback takes over; if already bound, the UI is synced at once
   * because no new connection event will come.
   */
  void startAudioService(Intent intent) {
    startService(intent);
    if (!audioServiceBound) {
      audioServiceBinding = true;
      bindService(intent, audioConnection,  Context.BIND_AUTO_CREATE);
    } else {
      syncPlaybackUi();
    }
  }

  /**
   * Adds an entry only when no item with that id exists yet, so repeated menu builds do not
   * duplicate it.
   */
  private static void addMenuItem(ContextMenu menu, int id, int text) {
    android.view.MenuItem item = menu.findItem(id);
    if (item == null) {
      menu.add(0, id, 0, text);
    }
  }

  /**
   * STOPPED and READY clear the line instead of showing a label. The view is looked up lazily
   * because onStop drops it.
   */
  void updateStatus(CacheStatus status) {
    if (statusView == null) {
      statusView = (TextView) findViewById(R.id.status_text);
    }
    if (statusView != null) {
      if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
        statusView.setText("");
      } else {
        statusView.setText(status.getLabel(this));
      }
    }
  }

  /**
   * Starts playback with the specified PlayMode.
   *
   * @param playMode The PlayMode to use.
   */
  void play(PlayMode playMode) {
    // Local or unavailable items play at once, and protected ones do nothing. Downloadable items
    // play from cache when ready, stream when playMode is STREAM, and otherwise start a download
    // if their state permits. Each playing branch puts the seek bar position into the PLAY intent
    // as SEEK_TO and into the cache, so playback resumes at that point.
    if (playlist == null || !playlist.isValidIndex(currentTrack)) {
      return;
    }
    // The playlist is handed to the bound service before any PLAY intent is sent.
    if (audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.reloadPlaylist();
      audioService.setAutoAdvance(true);
    }
    AudioItem item = playlist.getItem(currentTrack);
    if (item != null) {
      if (item.isLocalFile() || item.isUnavailable()) {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
        intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
        intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
        int seekExtra = getSeekProgress();
        intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekExtra);
        if (cacheService != null) {
          cacheService.putInt(item.getUrl(), seekExtra);
        }
        updateStatus(CacheStatus.PLAYING);
        startAudioService(intent);
      } else if (!item.isProtected()) {
        if (item.isDownloadable()) {
          if (cacheService != null) {
            if (cacheService.isReady(item.getUrl())) {
              Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
              intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
              intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
              int seekExtra = getSeekProgress();
              intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekExtra);
              cacheService.putInt(item.getUrl(), seekExtra);
              // The status shows STREAMING if the service is still streaming this same track, and
              // PLAYING otherwise.
              if (audioService != null && isCurrentTrack(audioService.getPlayingItem().getUrl()) && audioService.isStreamingNow()) {
                updateStatus(CacheStatus.STREAMING);
              } else {
                updateStatus(CacheStatus.PLAYING);
              }
              startAudioService(intent);
            } else if (playMode == PlayMode.STREAM) {
              Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
              intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
              intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
              int seekExtra = getSeekProgress();
              intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekExtra);
              cacheService.putInt(item.getUrl(), seekExtra);
              // Mirrors the cached branch: PLAYING only if the service is already playing this
              // track from a local file.
              if (audioService != null && isCurrentTrack(audioService.getPlayingItem().getUrl()) && audioService.isLocalNow()) {
                updateStatus(CacheStatus.PLAYING);
              } else {
                updateStatus(CacheStatus.STREAMING);
              }
              startAudioService(intent);
            } else if (isDownloadable(item.getUrl())) {
              final String url = item.getUrl();
              if (url != null && url.length() > 0) {
                if (StorageChecker.isStorageAvailable()) {
                  cacheService.putInt(item.getUrl(), getSeekProgress());
                  // The download call takes the same arguments as the download-and-play menu
                  // entry. A false result means it did not start, which is reported with a toast.
                  if (!cacheService.download(url, false, true)) {
                    final String errorText = getString(R.string.error_unable_to_start_download);
                    Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
                  }
                } else {
                  final String errorText = getString(R.string.error_external_storage_not_available);
                  Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
                }
              }
            }
          } else {
            final String errorText = getString(R.string.error_unable_to_access_cache);
            Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Visibility flips between the two buttons, and the buttons view gets the listener of whichever
   * button is visible.
   */
  void updatePlayPauseButtons(boolean playing) {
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
   * False while the cache is unbound; otherwise true unless the item is QUEUED, DOWNLOADING,
   * DOWNLOADED or PLAYING.
   */
  private boolean isDownloadable(String uri) {
    boolean downloadable = false;
    if (cacheService != null) {
      CacheStatus status = cacheService.getState(uri);
      downloadable =
          status != CacheStatus.QUEUED
              && status != CacheStatus.DOWNLOADING
              && status != CacheStatus.DOWNLOADED
              && status != CacheStatus.PLAYING;
    }
    return downloadable;
  }

  /**
   * True when the service's current item belongs to this playlist, whatever index is on screen.
   */
  private boolean isCurrentTrackPlaying() {
    return (audioService != null && playlist != null && playlist.contains(audioService.getCurrentItem()));
  }

  private boolean isQueuedOrDownloading(String url) {
    boolean result = false;
    if (cacheService != null) {
      CacheStatus status = cacheService.getState(url);
      result = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }
    return result;
  }

  /**
   * Stricter than isCurrentTrackPlaying: the service's track index must also equal currentTrack.
   */
  private boolean isCurrentTrackActive() {
    return (audioService != null && playlist != null && playlist.contains(audioService.getCurrentItem()) &&
        audioService.getCurrentTrackIndex() == currentTrack);
  }

  final boolean isCurrentTrack(final String uri) {
    if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
      return true;
    }
    return false;
  }

  /**
   * Uses the same test as isCurrentTrackActive. PAUSED is written to the cache before the PAUSE
   * intent goes out.
   */
  final void pausePlayback() {
    boolean playing = audioService != null && playlist != null &&
        playlist.contains(audioService.getCurrentItem()) &&
        audioService.getCurrentTrackIndex() == currentTrack;
    if (playing) {
      if (cacheService != null) {
        cacheService.setState(getCurrentUrl(), CacheStatus.PAUSED);
      }
      Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
      startService(intent);
    }
  }

  final void setStatusText(String text) {
    if (statusView == null) {
      statusView = (TextView) findViewById(R.id.status_text);
    }
    if (statusView != null) {
      statusView.setText(text);
    }
  }

  private int getSeekProgress() {
    int seekExtra = getSeekBar() != null ? seekBar.getProgress() : 0;
    return seekExtra;
  }

  final void refreshStatus(final String url) {
    if (cacheService != null) {
      final CacheStatus status = cacheService.getState(url);
      updateStatus(status);
    }
  }

  /**
   * Returns an empty string, not null, when there is no playlist or item; the receivers' empty-URI
   * checks keep blank extras from matching it.
   */
  final String getCurrentUrl() {
    if (playlist == null) {
      return "";
    }
    AudioItem item = playlist.getItem(currentTrack);
    return item != null ? item.getUrl() : "";
  }

  /**
   * A stored position of 0 or less resets the seek bar and time text.
   */
  final void updateProgressFromCache(String uri) {
    // A stored position of 1 or more, such as 30000, goes onto the seek bar and the time text.
    if (cacheService != null) {
      int position = cacheService.getInt(uri);
      if (position > 0) {
        if (getSeekBar() != null) {
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.formatPosition(position));
        }
      } else {
        resetProgress();
      }
    }
  }

  /**
   * Shows the go-to item when the service is bound, its item is in this playlist and the
   * playlist's current index is not the shown track. The menu is invalidated only when visibility
   * actually changes.
   */
  final void updateGotoItem() {
    if (gotoTrackItem != null) {
      boolean visible = gotoTrackItem.isVisible();
      boolean update = (audioService != null && currentTrack != -1 && isCurrentTrackPlaying() &&
          (playlist == null || playlist.getCurrentIndex() != currentTrack));
      Playlist tempPlaylist = playlist;
      AudioService tempAudioService = audioService;
      if (visible != update) {
        gotoTrackItem.setVisible(update);
        invalidateOptionsMenu();
      }
    }
  }

  private void setTotalTime(String text) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  /**
   * Each item's visibility is compared with its new value, and invalidateOptionsMenu runs once if
   * at least one changed. Download needs an uncached downloadable item in a downloadable state,
   * cancel needs one in DOWNLOADING, and delete needs a cached file. Without the cache or a
   * playlist, all three are hidden.
   */
  final void updateMenuItems() {
    boolean refresh = false;
    if (cacheService != null && playlist != null) {
      String url = getCurrentUrl();
      AudioItem item = playlist.getItem(currentTrack);
      boolean available = (item != null && item.isDownloadable() && !cacheService.isReady(url));
      if (downloadItem != null) {
        boolean visible = downloadItem.isVisible();
        boolean update = available && isDownloadable(url);
        if (visible != update) {
          refresh = true;
          downloadItem.setVisible(update);
        }
      }
      if (cancelDownloadItem != null) {
        boolean visible = cancelDownloadItem.isVisible();
        boolean update = (available && cacheService != null && cacheService.getState(url) == CacheStatus.DOWNLOADING);
        if (visible != update) {
          refresh = true;
          cancelDownloadItem.setVisible(update);
        }
      }
      if (deleteItem != null) {
        boolean visible = deleteItem.isVisible();
        boolean update = cacheService.isReady(getCurrentUrl());
        if (visible != update) {
          refresh = true;
          deleteItem.setVisible(update);
        }
      }
    } else {
      if (downloadItem != null && downloadItem.isVisible()) {
        downloadItem.setVisible(false);
        refresh = true;
      }
      if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
        cancelDownloadItem.setVisible(false);
        refresh = true;
      }
      if (deleteItem != null && deleteItem.isVisible()) {
        deleteItem.setVisible(false);
        refresh = true;
      }
    }
    if (refresh) {
      invalidateOptionsMenu();
    }
  }

  final void setCurrentTime(final String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  final void resetProgress() {
    if (getSeekBar() == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  /**
   * Looks up the seek bar again on each call. When the service is prepared on this track, the max,
   * position and total time come from the service, and the updater is scheduled if it is playing.
   * Otherwise the cached position of the shown item is used. The seek listener is reattached every
   * time.
   */
  final void syncPlaybackUi() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar == null || audioService == null) {
      return;
    }

    boolean isValidTrack = (playlist != null && playlist.contains(audioService.getCurrentItem()) &&
        audioService.getCurrentTrackIndex() == currentTrack);
    boolean ready = (audioService.isPrepared() && isValidTrack);
    if (ready) {
      seekBar.setMax(audioService.getDuration());
      int position = audioService.getPosition();
      if (position > 0) {
        seekBar.setProgress(position);
        setCurrentTime(TimeFormatter.formatPosition(position));
      } else {
        seekBar.setProgress(0);
        setCurrentTime("0:00");
      }
      int duration = audioService.getDuration();
      if (duration > 0) {
        setTotalTime(TimeFormatter.formatPosition(duration));
      } else {
        setTotalTime("0:00");
      }
      if (audioService.isPlaying()) {
        seekBar.postDelayed(progressUpdater, 1000);
      }
    } else {
      AudioItem item = null;
      if (playlist != null) {
        item = playlist.getItem(currentTrack);
      }
      if (cacheService != null && item != null) {
        int position = cacheService.getInt(item.getUrl());
        if (position > 0) {
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.formatPosition(position));
        } else {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      } else {
        seekBar.setProgress(0);
      }
    }
    seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener4(this));

    // The buttons show pause only when the service is playing the shown track.
    boolean playing = (audioService != null && audioService.isPlaying() && isValidTrack);
    updatePlayPauseButtons(playing);
  }

  final void stopProgressTimer() {
    if (progressTimer != null) {
      progressTimer.stop();
    }
  }

  /**
   * Starts only once currentTimeView exists, which setCurrentTime sets on its first call; the time
   * text is made visible at the same time.
   */
  final void startProgressTimer() {
    if (progressTimer != null && currentTimeView != null) {
      progressTimer.start();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Notifies the ad manager and finishes instead of running the default back handling.
   */
  @Override
  public void onBackPressed() {
    AdManager.onActivitySaved(this);
    finish();
  }

  /**
   * The ids match onCreateContextMenu: 11 download and play, 12 download, 13 cancel, 14 stream, 15
   * play, 16 pause, 17 stop, 18 rewind, 19 delete.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case 15: {
        result = true;
        play(playMode);
        break;
      }
      case 14: {
        result = true;
        play(PlayMode.STREAM);
        break;
      }
      case 11: {
        result = true;
        if (cacheService != null) {
          cacheService.download(getCurrentUrl(), false, true);
        } else {
          Intent intent =
              new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
          intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
          startService(intent);
        }
        break;
      }
      case 16: {
        result = true;
        if (isCurrentTrackActive()) {
          pausePlayback();
        }
        break;
      }
      case 17: {
        result = true;
        if (isCurrentTrackPlaying()) {
          Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(intent);
        }
        break;
      }
      case 12: {
        result = true;
        if (cacheService != null) {
          cacheService.download(getCurrentUrl(), false, false);
        } else {
          Intent intent =
              new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
          intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
          startService(intent);
        }
        break;
      }
      case 19: {
        result = true;
        if (cacheService != null) {
          cacheService.deleteItem(getCurrentUrl());
        } else {
          Intent intent =
              new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
          startService(intent);
        }
        break;
      }
      case 13: {
        result = true;
        // Cancelling uses only the bound cache; with the cache unbound this entry does nothing.
        if (cacheService != null) {
          cacheService.cancelDownload(getCurrentUrl());
        }
        break;
      }
      case 18: {
        result = true;
        // Rewind seeks the service to 0 and stores 0 for the playlist's current item. It resets
        // the seek bar only if that item is the one on screen.
        if (isCurrentTrackPlaying()) {
          audioService.seekTo(0);
          if (cacheService != null && playlist != null) {
            AudioItem firstItem = playlist.getCurrentItem();
            if (firstItem != null) {
              cacheService.putInt(firstItem.getUrl(), 0);
            }
          }
          if (getSeekBar() != null && isCurrentTrackActive()) {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        break;
      }
      default: {
        result = super.onContextItemSelected(item);
      }
    }
    return result;
  }

  /**
   * Wires the buttons for clicks and long-press context menus and themes the action bar. When a
   * playlist is already present, it then shows a track from saved state or from the launching
   * intent's TRACK_INDEX.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.podcast_episode_podcast3930);

    {
      TextView statusText = (TextView) findViewById(R.id.status_text);
      if (statusText != null) {
        try {
          // A parse failure keeps the layout's default text color.
          statusText.setTextColor(ColorParser.parseColor("#bebebe"));
        } catch (IllegalArgumentException e) {

        }
      }
    }

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(playClickListener);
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

    if (actionBarIconId == -1) {
      actionBarIconId = UiHelper.getThemeId(this, "com.mivorio.dev236075.app245542.Podcast3930");
    }
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      UiHelper.setActionBarIcon(bar, true, themeHelper.getIconId(this, "button_grid"));
      if (actionBarIconId >= 0) {
        String pageTitle = UiHelper.getThemeTitle(this, actionBarIconId);
        UiHelper.setActionBarTitle(bar, pageTitle);
      } else {
        UiHelper.setActionBarTitle(bar, getString(R.string.app_name));
      }
    }

    View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null) {
      // ARGB with alpha 0x7F: a roughly half-transparent dark grey over the background image.
      frostingView.setBackgroundColor(0x7F333333);
    }

    if (savedInstanceState != null) {
      // Reads the value onSaveInstanceState stored under Track.
      currentTrack = savedInstanceState.getInt("Track");
      if (playlist != null && currentTrack != -1) {
        showTrack(currentTrack);
      }
    }

    if (playlist != null && currentTrack == -1) {
      Intent intent = getIntent();
      if (intent != null) {
        final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = Podcast3930_PlaylistManager.getCurrentPlaylist();
        showTrack(trackIndex);
      }
    }

    AdManager.showAd(this);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  /**
   * The menu is built only with a bound cache and a playlist. An uncached downloadable item gets
   * download, cancel, stream, pause and stop entries as its states allow; a cached or
   * non-downloadable item gets play, pause and stop. Rewind needs a positive seek position, and
   * delete needs a cached file.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    if (menu != null) {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      if (cacheService != null && playlist != null) {
        AudioItem item = playlist.getItem(currentTrack);
        boolean streamable = (item != null && item.isDownloadable());
        boolean local = cacheService.isReady(getCurrentUrl());
        if (streamable && !local) {
          if (downloadEnabled) {
            if (isDownloadable(getCurrentUrl())) {
              addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
              addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
          }
          if (isQueuedOrDownloading(getCurrentUrl())) {
            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
          }
          String url = getCurrentUrl();
          boolean isStreamable = true;
          if (cacheService != null) {
            CacheStatus status = cacheService.getState(url);
            // Stream is hidden while the item is streaming, downloading, downloaded, playing or
            // paused.
            isStreamable = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
                && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING
                && status != CacheStatus.PAUSED;
          }
          if (isStreamable) {
            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
          }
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
            // Here audioService is null, so isCurrentTrackActive is false and the short circuit
            // keeps isPlaying from being called.
            if (!isCurrentTrackActive() || !audioService.isPlaying()) {
              addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
          }
        }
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
   * Dialog id 0 is the about dialog; other ids go to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    final Dialog dialog;
    switch (id) {
      case 0:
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
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    // These references let updateMenuItems and onPrepareOptionsMenu toggle the items later.
    gotoTrackItem = menu.findItem(R.id.goto_current_track);
    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);

    if (shareEnabled) {
      MenuItem share = menu.findItem(R.id.share);
      if (share != null) {
        ShareActionProvider shareActionProvider =
            (ShareActionProvider) share.getActionProvider();
        if (shareActionProvider != null) {
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          String subject = "";
          String title = getTitle().toString();
          if (playlist == null) {
            subject = title;
          } else {
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null) {
              String label = item.getTitle();
              final String author = item.getAuthor();
              String genre = item.getGenre();
              String date = item.getDateText();
              boolean hasAuthor = author != null && author.length() > 0;
              boolean hasGenre = genre != null && genre.length() > 0;
              boolean hasDate = date != null && date.length() > 0;
              // With title T, author A, no genre and parseable date D, the text is T (A, D)
              // followed by a space and the URL. With none of the three, it is T, a space and the
              // URL. An unparseable date is left out.
              if (hasAuthor || hasGenre || hasDate) {
                label = label + " (";
                if (hasAuthor) {
                  label = label + author;
                  if (hasGenre) {
                    label = label + ", " + genre;
                  }
                  if (hasDate) {
                    Date d = DateParser.parseDate(date);
                    if (d != null) {
                      label = label
                          + ", "
                          + DateUtils.formatDateTime(this, d.getTime(),
                              DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                  }
                } else if (hasGenre) {
                  label = label + genre;
                  if (hasDate) {
                    Date d = DateParser.parseDate(date);
                    if (d != null) {
                      label = label
                          + ", "
                          + DateUtils.formatDateTime(this, d.getTime(),
                              DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                  }
                } else if (hasDate) {
                  Date d = DateParser.parseDate(date);
                  if (d != null) {
                    label = label +
                        DateUtils.formatDateTime(this, d.getTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
                label = label + ")";
              }
              label = label + " ";
              label = label + item.getUrl();
              subject = label;
            }
          }
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
          shareActionProvider.setShareIntent(shareIntent);
        }
      }
    } else {
      // With sharing off, the share entry is removed from the inflated menu.
      menu.removeItem(R.id.share);
    }
    UiHelper.applyMenuTheme(inflater, menu, true);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Stops the progress ticker and detaches both drawables from the background image before
   * dropping the reference.
   */
  @Override
  protected void onDestroy() {
    AdManager.onActivityDestroyed(this);
    super.onDestroy();
    stopProgressTimer();
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * Keeps the old playlist if the manager returns none, and switches track only when TRACK_INDEX
   * is present.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    if (intent != null) {
      setIntent(intent);
      Playlist tempPlaylist = Podcast3930_PlaylistManager.getCurrentPlaylist();
      if (tempPlaylist != null) {
        playlist = tempPlaylist;
      }
      final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
      if (trackIndex != -1) {
        showTrack(trackIndex);
      }
    }
  }

  /**
   * Options-menu counterparts of the context actions. Unknown ids go first to UiHelper, then to
   * the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case R.id.stop: {
        result = true;
        if (isCurrentTrackPlaying()) {
          Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(intent);
        }
        break;
      }
      case R.id.preferences: {
        result = true;
        Intent intent = new Intent(this, PodcastPreferences.class);
        startActivity(intent);
        break;
      }
      case R.id.download: {
        result = true;
        if (cacheService != null) {
          cacheService.download(getCurrentUrl(), false, false);
        } else {
          Intent intent =
              new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
          intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
          startService(intent);
        }
        break;
      }
      case R.id.cancel_download: {
        result = true;
        if (cacheService != null) {
          cacheService.cancelDownload(getCurrentUrl());
        }
        break;
      }
      case R.id.goto_current_track: {
        result = true;
        if (playlist != null) {
          int currentIndex = playlist.getCurrentIndex();
          // -1 means the playlist has no current item, which is reported with a toast.
          if (currentIndex != -1) {
            showTrack(currentIndex);
          } else {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        break;
      }
      case R.id.rewind: {
        result = true;
        if (isCurrentTrackPlaying()) {
          audioService.seekTo(0);
          if (cacheService != null && playlist != null) {
            AudioItem firstItem = playlist.getCurrentItem();
            if (firstItem != null) {
              cacheService.putInt(firstItem.getUrl(), 0);
            }
          }
          if (getSeekBar() != null && isCurrentTrackActive()) {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        break;
      }
      case R.id.delete: {
        result = true;
        if (cacheService != null) {
          cacheService.deleteItem(getCurrentUrl());
        } else {
          Intent intent =
              new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
          startService(intent);
        }
        break;
      }
      default: {
        result = UiHelper.handleMenuItem(this, item);
        if (!result) {
          result = super.onOptionsItemSelected(item);
        }
        break;
      }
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

  /**
   * Recomputes visibility on every menu preparation. Unlike updateMenuItems, it shows cancel for
   * QUEUED as well as DOWNLOADING, and it requires downloadEnabled.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (gotoTrackItem != null) {
      boolean update = false;
      if (playlist != null && audioService != null) {
        update = (playlist.contains(audioService.getCurrentItem()) &&
            playlist.getCurrentIndex() != -1 &&
            playlist.getCurrentIndex() != currentTrack);
      }
      gotoTrackItem.setVisible(update);
    }
    if (downloadEnabled && cacheService != null && playlist != null) {
      String url = getCurrentUrl();
      AudioItem item = playlist.getItem(currentTrack);
      boolean available = (item != null && item.isDownloadable() && !cacheService.isReady(url));
      if (downloadItem != null) {
        downloadItem.setVisible(available && isDownloadable(url));
      }
      if (cancelDownloadItem != null) {
        cancelDownloadItem.setVisible(available && isQueuedOrDownloading(url));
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

  /**
   * Stored under Track and read back in onCreate.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("Track", currentTrack);
  }

  /**
   * Order matters: the playlist, then the shown track, play mode, service binds and receivers,
   * then syncPlaybackUi, which returns at once until both the seek bar and the audio service are
   * available.
   */
  @Override
  protected void onStart() {
    super.onStart();
    AdManager.onActivityStarted(this);

    if (playlist == null) {
      playlist = Podcast3930_PlaylistManager.getCurrentPlaylist();
      playlist = Podcast3930_PlaylistManager.getCurrentPlaylist();
      Playlist tempPlaylist = playlist;
    }

    if (playlist != null) {
      if (currentTrack != -1) {
        showTrack(currentTrack);
      } else {
        final Intent intent = getIntent();
        if (intent != null) {
          final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
          if (trackIndex != -1) {
            showTrack(trackIndex);
          }
        }
      }
    }
    playMode = PodcastPreferences.getDefaultPlayMode(this);

    // Binds with a START intent of player type 2. The binding flag blocks a second request until
    // onStop resets it.
    if (!audioServiceBound && !audioServiceBinding) {
      audioServiceBinding = true;
      Intent intent =
          new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheServiceBound && !cacheServiceBinding) {
      cacheServiceBinding = true;
      bindService(
          new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class),
          cacheConnection, Context.BIND_AUTO_CREATE);
    }
    // Receivers are registered only while their field is null. onStop unregisters them and nulls
    // the fields, so the next onStart registers fresh ones.
    if (audioReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Podcast3930_Episode$AudioServiceReceiver(this);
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
      downloaderReceiver = new Podcast3930_Episode$FileDownloaderReceiver(this);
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
      cacheReceiver = new Podcast3930_Episode$AudioCacheServiceReceiver(this);
      if (cacheReceiver != null) {
        registerReceiver(cacheReceiver, filter);
      }
    }
    syncPlaybackUi();
  }

  /**
   * Saves the cache under the file name that the cache receiver's LOADED check expects, directly
   * when bound or through a SAVE_CACHE intent. It then unbinds both services, unregisters all
   * receivers and drops cached views so they are looked up again.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (cacheService != null) {
      cacheService.saveCache("Podcast3930_cache.dat");
    } else {
      Intent saveIntent =
          new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
      saveIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3930_cache.dat");
      startService(saveIntent);
    }
    if (audioServiceBound) {
      unbindService(audioConnection);
      audioServiceBound = false;
      audioServiceBinding = false;
      audioService = null;
    }
    if (cacheServiceBound) {
      unbindService(cacheConnection);
      cacheServiceBound = false;
      cacheServiceBinding = false;
      cacheService = null;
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
    statusView = null;
    seekBar = null;
    AdManager.onActivityStopped(this);
  }
}
