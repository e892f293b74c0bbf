/*
 * Shows one podcast episode from the shared current playlist and lets the user play, pause,
 * stream, download, cancel, delete and rewind it. onStart takes the playlist, shows the track at
 * trackIndex, binds to the audio and cache services and registers three broadcast receivers.
 * onStop saves the cache, unbinds and unregisters them, so the service fields are null while
 * stopped and every use checks them. The receivers and service connections share this class's
 * package-private fields and call back into playTrack, setStatus, updateSeekBar and
 * updateMenuVisibility. trackIndex selects the item shown, while the playlist's own current index
 * marks the item the player is on.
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

public class Podcast3923_Episode extends SherlockActivity
{
  /**
   * Shared by all instances; used here only to look up the action bar's button_grid resource.
   */
  private static ThemeHelper themeHelper = new ThemeHelper();
  /**
   * Static switch that gates the download, cancel and delete options and the download context
   * items; nothing in this class changes it.
   */
  private static boolean enabled = true;
  private ImageView backgroundImage;
  private TextView statusText;
  SeekBar seekBar;
  TextView currentTimeText;
  private TextView totalTimeText;
  private View buttonsView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Section index of this screen, resolved in onCreate; a negative value makes the action bar fall
   * back to the app name title.
   */
  int playingTrackIndex = -1;
  /**
   * Index into playlist of the episode shown, -1 for none; saved under the "Track" key and shown
   * again in onStart.
   */
  int trackIndex = -1;
  Playlist playlist;
  private boolean shareEnabled = false;
  private MenuItem deleteItem;
  private MenuItem cancelDownloadItem;
  private MenuItem downloadItem;
  private MenuItem goToCurrentTrackItem;
  /**
   * Mode used by the plain play action (context item 15); replaced from preferences on each
   * onStart.
   */
  PlayMode playMode = PlayMode.STREAM;
  boolean pendingLoad;
  /**
   * Handler created with the activity on the main thread; the cache receiver posts its delayed
   * status runnable here.
   */
  final Handler handler = new Handler();
  ProgressBar downloadProgress;
  private PlayClickListener5 playClickListener = new PlayClickListener5(this, (byte) 0);
  private PauseClickListener3 pauseClickListener = new PauseClickListener3(this, (byte) 0);
  private ServiceConnection audioServiceConnection = new AudioServiceConnection3(this);
  AudioService audioService;
  /**
   * Bound and binding flags together keep onStart and startAudioService from issuing another
   * bindService while a bind is pending or active; onStop clears both.
   */
  boolean audioServiceBound;
  private boolean audioServiceBinding;
  private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this);
  boolean cacheServiceBound;
  private boolean cacheServiceBinding;
  /**
   * Bound cache service, or null while unbound; download and delete fall back to startService
   * intents when it is null.
   */
  AudioCacheService audioCache;
  private ProgressTicker2 progressTicker = new ProgressTicker2(new TickListener(this));
  private Podcast3923_Episode$AudioServiceReceiver audioServiceReceiver;
  private Podcast3923_Episode$FileDownloaderReceiver fileDownloaderReceiver;
  private Podcast3923_Episode$AudioCacheServiceReceiver cacheReceiver;
  /**
   * Posted on the seek bar one second later by updateSeekBar while the player is playing.
   */
  Runnable progressRunnable = new ProgressRunnable9(this);

  /**
   * Inflates the episode menu and keeps references to the items updateMenuVisibility toggles
   * later. When sharing is on it also fills the share provider's intent with text built from the
   * shown track.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

    goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);

    // When sharing is off the share item is removed from the menu rather than hidden.
    if (this.shareEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);

      if (shareItem != null)
      {
        ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();

        if (shareActionProvider != null)
        {
          shareActionProvider.setShareHistoryFileName("share_history.xml");

          String shareText = "";
          String title = getTitle().toString();

          if (playlist != null)
          {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
            {
              title = item.getTitle();
              String author = item.getAuthor();
              String genre = item.getGenre();
              String date = item.getDate();

              boolean hasAuthor = (author != null && author.length() > 0);
              boolean hasGenre = (genre != null && genre.length() > 0);
              boolean hasDate = (date != null && date.length() > 0);

              // Metadata is appended in parentheses in the order author, genre, date, skipping
              // empty values. For example, author "A", no genre and a parseable date give "Title
              // (A, <short date>)". A date DateParser cannot parse is left out.
              if (hasAuthor || hasGenre || hasDate)
              {
                title = title + " (";
                if (hasAuthor)
                {
                  title = title + author;
                  if (hasGenre)
                  {
                    title = title + ", " + genre;
                  }
                  if (hasDate)
                  {
                    Date d = DateParser.parse(date);
                    if (d != null)
                    {
                      title = title + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                  }
                }
                else if (hasGenre)
                {
                  title = title + genre;
                  if (hasDate)
                  {
                    Date d = DateParser.parse(date);
                    if (d != null)
                    {
                      title = title + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                  }
                }
                else if (hasDate)
                {
                  Date d = DateParser.parse(date);
                  if (d != null)
                  {
                    title = title + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
                title = title + ")";
              }

              // The share text is the decorated title followed by the item's URI; without a
              // playlist it is just the screen title.
              shareText = title + " " + item.getUri();
            }
          }
          else
          {
            shareText = title;
          }


          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
          shareActionProvider.setShareIntent(shareIntent);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }

    UiHelper.addCommonMenuItems(menuInflater, menu, true);

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Recomputes every item's visibility each time the menu is prepared, whereas
   * updateMenuVisibility changes only items whose visibility differs and then invalidates the
   * menu.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    if (goToCurrentTrackItem != null)
    {
      if (playlist != null && audioService != null)
      {
        boolean playing = playlist.matches(audioService.getPlaylist());
        int currentTrackIndex = playlist.getCurrentIndex();
        // Go-to-current is offered only when the player holds this playlist and is on a track
        // other than the one shown; showing track 2 while track 5 plays makes it visible.
        boolean visible = playing && (currentTrackIndex != -1) && (currentTrackIndex != trackIndex);

        goToCurrentTrackItem.setVisible(visible);
      }
      else
      {
        goToCurrentTrackItem.setVisible(false);
      }
    }

    if (enabled && audioCache != null && playlist != null)
    {
      String currentFile = getCurrentFileUri();
      // igoCache is true for a downloadable item that is not yet ready in the cache; it gates both
      // the download and cancel items.
      boolean igoCache = false;
      AudioItem item = playlist.getItem(trackIndex);
      if (item != null && item.isDownloadable())
      {
        if (!audioCache.isReady(currentFile))
        {
          igoCache = true;
        }
      }

      if (downloadItem != null)
      {
        downloadItem.setVisible(igoCache && canDownload(currentFile));
      }
      if (cancelDownloadItem != null)
      {
        // Here cancel is shown for QUEUED as well as DOWNLOADING.
        cancelDownloadItem.setVisible(igoCache && isQueuedOrDownloading(currentFile));
      }
      if (deleteItem != null)
      {
        // Delete needs a downloadable item whose file is already ready in the cache.
        deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isReady(currentFile));
      }
    }
    else
    {
      if (downloadItem != null)
      {
        downloadItem.setVisible(false);
      }
      if (cancelDownloadItem != null)
      {
        cancelDownloadItem.setVisible(false);
      }
      if (deleteItem != null)
      {
        deleteItem.setVisible(false);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
    case R.id.download:
      // With the cache bound the download is requested directly; otherwise a DOWNLOAD intent with
      // the URI and autoplay off reaches the cache service without a binding.
      if (audioCache != null)
      {
        audioCache.download(getCurrentFileUri(), false, false);
      }
      else
      {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUri());
        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
        startService(intent);
      }
      break;
    case R.id.cancel_download:
      if (audioCache != null)
      {
        audioCache.cancelDownload(getCurrentFileUri());
      }
      break;
    case R.id.delete:
      if (audioCache != null)
      {
        audioCache.deleteItem(getCurrentFileUri());
      }
      else
      {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUri());
        startService(intent);
      }
      break;
    case R.id.rewind:
      // Rewind needs the player to hold this playlist. It seeks the player to 0 and clears the
      // stored position of the playlist's current item, which may differ from the shown track.
      if (isCurrentTrackPlaying())
      {
        audioService.seekTo(0);
        if (audioCache != null && playlist != null)
        {
          AudioItem playingItem = playlist.getCurrentItem();
          if (playingItem != null)
          {
            audioCache.putInt(playingItem.getUri(), 0);
          }
        }
        // The visible seek bar is reset only when the shown track is the one the player is on.
        if (getSeekBar() != null && isCurrentTrackActive())
        {
          seekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }
      }
      break;
    case R.id.goto_current_track:
      if (playlist != null)
      {
        int currentTrackIndex = playlist.getCurrentIndex();
        if (currentTrackIndex != -1)
        {
          playTrack(currentTrackIndex);
        }
        else
        {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      break;
    case R.id.stop:
      // Stop is sent as an intent, and only while the player holds this playlist.
      if (isCurrentTrackPlaying())
      {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
        startService(intent);
      }
      break;
    case R.id.preferences:
      Intent intent = new Intent(this, PodcastPreferences.class);
      startActivity(intent);
      break;
    default:
      // Items not handled here go to UiHelper first and to the superclass only if UiHelper
      // declines them.
      if (!UiHelper.handleMenuItem(this, item))
        handled = super.onOptionsItemSelected(item);
      break;
    }

    return handled;
  }

  /**
   * Lazy lookup; onStop sets seekBar to null, so the view is found again after a restart.
   */
  final SeekBar getSeekBar()
  {
    if (seekBar == null)
    {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    return seekBar;
  }

  /**
   * Returns the cache's state for file and substitutes defaultValue when the cache is unbound or
   * reports NONE; an unbound cache with default STOPPED yields STOPPED.
   */
  final CacheStatus getStateOrDefault(String file, CacheStatus defaultValue)
  {
    CacheStatus state = CacheStatus.NONE;

    if (audioCache != null)
    {
      state = audioCache.getState(file);
    }

    if (state == CacheStatus.NONE)
    {
      state = defaultValue;
    }

    return state;
  }

  /**
   * Makes index the shown track and rebuilds the detail view from that item: title, position
   * label, relative date, description, artist rows, status, duration, saved position and menus. It
   * then aligns buttons and status with the player state. An index with no item leaves everything
   * unchanged, including trackIndex.
   */
  void playTrack(int index)
  {
    if (playlist != null)
    {
      AudioItem item = playlist.getItem(index);

      if (item != null)
      {
        trackIndex = index;
        String title = item.getTitle();
        String description = item.getDescription();
        String date = "";

        if (item.getDate() != null && item.getDate().length() > 0)
        {
          Date d = DateParser.parse(item.getDate());
          Date today = new Date();

          if (d != null)
          {
            // The date is shown relative to now at minute resolution; a date string DateParser
            // cannot read is shown as it is.
            date = DateUtils.getRelativeTimeSpanString(d.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
          }
          else
          {
            date = item.getDate();
          }
        }

        TextView titleText = (TextView)findViewById(R.id.title_text);
        if (titleText != null)
        {
          titleText.setText(title);
        }

        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null)
        {
          // The label is one-based: trackIndex 0 in a playlist of 10 passes 1 and 10 to the x_of_y
          // string.
          String trackString = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
          if (trackText != null)
          {
            trackText.setText(trackString);
            trackText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (trackText != null)
          {
            trackText.setVisibility(View.GONE);
          }
        }
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (date != null && date.length() > 0)
        {
          if (dateText != null)
          {
            dateText.setText(date);
            dateText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (dateText != null)
          {
            dateText.setVisibility(View.GONE);
          }
        }
        TextView descriptionText = (TextView)findViewById(R.id.description_text);
        if (descriptionText != null)
        {
          if (description != null)
            descriptionText.setText(description);
          else
            descriptionText.setText(getString(R.string.no_description));
        }
        TextView artistText = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistName = (TextView)findViewById(R.id.artist_text);
        String artist = item.getArtist();
        if (artist.length() > 0)
        {
          if (artistText != null)
          {
            artistText.setVisibility(View.VISIBLE);
          }
          if (artistLine != null)
          {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistName != null)
          {
            artistName.setText(artist);
            artistName.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistText != null)
          {
            artistText.setVisibility(View.GONE);
          }
          if (artistLine != null)
          {
            artistLine.setVisibility(View.GONE);
          }
          if (artistName != null)
          {
            artistName.setVisibility(View.GONE);
          }
        }

        // The status comes from the cache first and may be replaced below according to the player
        // state.
        updateStatusFor(item.getUri());

        if (item.getDuration() > 0)
        {
          setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
          if (getSeekBar() != null)
          {
            // Duration is in seconds while the seek bar works in milliseconds, hence the factor:
            // 90 s gives a max of 90000.
            seekBar.setMax(item.getDuration() * 1000);
          }
        }

        // Restores the position last stored for this URI, or resets to 0 when none above 0 is
        // stored.
        updateProgressFor(item.getUri());

        updateGotoMenu();

        updateMenuVisibility();

        // Same per-state handling as the STATE_CHANGED branch of AudioServiceReceiver, driven here
        // by the bound service's current state.
        if (audioService != null)
        {
          updatePlayButtons(audioService.isPlaying());
          PlayerState playerState = audioService.getPlayerState();
          if (playerState == PlayerState.Playing)
          {
            updateSeekBar();
            showTimeText();
            setStatus(getStateOrDefault(getCurrentFileUri(), CacheStatus.PLAYING));
          }
          else if (playerState == PlayerState.Paused)
          {
            showPausedState();
            setStatus(CacheStatus.PAUSED);
          }
          else if (playerState == PlayerState.Stopped)
          {
            resetProgress();
            showTimeText();
            setStatus(getStateOrDefault(getCurrentFileUri(), CacheStatus.STOPPED));
          }
          else if (playerState == PlayerState.Preparing)
          {
            showTimeText();
            AudioItem currentItem = null;
            if (playlist != null)
            {
              currentItem = playlist.getItem(trackIndex);
              if (currentItem != null)
              {
                if (currentItem.isDownloadable())
                {
                  if (audioCache == null || !audioCache.isReady(currentItem.getUri()))
                  {
                    setStatusText(this.getString(R.string.buffering));
                  }
                }
              }
            }
          }
        }

        String sectionLabel = "Podcast (" + UiHelper.getSectionTitle(this, playingTrackIndex) + ")";
      }
    }
  }

  /**
   * Starts the service with the intent so it keeps running on its own, and binds with the same
   * intent when not yet bound. When already bound it refreshes the seek bar at once instead.
   */
  void startAudioService(Intent intent)
  {
    startService(intent);

    if (!audioServiceBound)
    {
      audioServiceBinding = true;
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }
    else
    {
      updateSeekBar();
    }
  }

  /**
   * Adds the item only when its id is not yet in the menu, so repeated calls while building a
   * context menu add no duplicates.
   */
  private static void addMenuItem(ContextMenu menu, int itemId, int stringId)
  {
    if (menu.findItem(itemId) == null)
      menu.add(0, itemId, 0, stringId);
  }

  /**
   * STOPPED and READY blank the status line; every other status shows its own text from getText.
   */
  void setStatus(CacheStatus status)
  {
    if (statusText == null)
    {
      statusText = (TextView)findViewById(R.id.status_text);
    }
    if (statusText != null)
    {
      if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
      {
        statusText.setText("");
      }
      else
      {
        statusText.setText(status.getText(this));
      }
    }
  }

  /**
   * Plays the shown track by one of four routes: local or live items at once, cached downloadable
   * items from the cache, and uncached ones by streaming when mode is STREAM. Otherwise a download
   * is requested and nothing plays yet. Each playing route stores the seek bar position as the
   * resume point and passes it as SEEK_TO.
   */
  void play(PlayMode mode)
  {
    if (playlist != null && playlist.isValidIndex(trackIndex))
    {
      if (audioService != null)
      {
        // The bound service receives this playlist first; the PLAY intent then names the track by
        // index only.
        audioService.setPlaylist(playlist);
        audioService.updatePlaylist();
        audioService.setActive(true);
      }
      AudioItem item = playlist.getItem(trackIndex);
      if (item != null)
      {
        // A stream-only item that is neither local nor live matches no branch, so nothing is
        // played.
        if (item.isLocal() || item.isLiveStream())
        {
          // doesn't need to be downloaded, just play it
          Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
          intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
          int seekPosition = getSeekPosition();
          intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
          if (audioCache != null)
          {
            audioCache.putInt(item.getUri(), seekPosition);
          }
          setStatus(CacheStatus.PLAYING);
          startAudioService(intent);
        }
        else if (!item.isStreamOnly() && item.isDownloadable())
        {
          if (audioCache != null)
          {
            if (audioCache.isReady(item.getUri()))
            {
              // it has been downloaded, play it
              Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
              intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
              intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
              int seekPosition = getSeekPosition();
              intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
              audioCache.putInt(item.getUri(), seekPosition);
              // STREAMING is kept when the service is already streaming this same file; otherwise
              // the status is PLAYING.
              if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
              {
                setStatus(CacheStatus.STREAMING);
              }
              else
              {
                setStatus(CacheStatus.PLAYING);
              }
              startAudioService(intent);
            }
            else if (mode == PlayMode.STREAM)
            {
              // play from streaming server
              Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
              intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
              intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
              int seekPosition = getSeekPosition();
              intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
              audioCache.putInt(item.getUri(), seekPosition);
              // PLAYING is kept only when the service already plays this file locally; otherwise
              // the status is STREAMING.
              if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocally())
              {
                setStatus(CacheStatus.PLAYING);
              }
              else
              {
                setStatus(CacheStatus.STREAMING);
              }
              startAudioService(intent);
            }
            else
            {
              // download it first
              if (canDownload(item.getUri()))
              {
                // submit a download request. Nothing will play for now.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                {
                  // The download needs external storage; without it a toast is shown and nothing
                  // is requested.
                  if (StorageChecker.isExternalStorageAvailable())
                  {
                    audioCache.putInt(item.getUri(), getSeekPosition());
                    // The seek position is stored before the request, which is the same
                    // download(uri, false, true) call context item 11 makes; a false result shows
                    // a toast.
                    if (!audioCache.download(uri, false, true))
                    {
                      Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }
                  }
                  else
                  {
                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                  }
                }
              }
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Shows exactly one of play and pause and points the shared buttons area at the matching
   * listener; playing=true shows pause, and a tap on the area then pauses.
   */
  void updatePlayButtons(boolean playing)
  {
    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (buttonsView == null)
    {
      buttonsView = findViewById(R.id.buttons);
    }
    if (buttonsView != null)
    {
      buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
    }
    if (playButton != null)
    {
      playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }
    if (pauseButton != null)
    {
      pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * False without a bound cache, or when the file is queued, downloading, downloaded or playing;
   * any other state, NONE included, allows a download.
   */
  private boolean canDownload(String currentFile)
  {
    boolean result = false;
    if (audioCache != null)
    {
      CacheStatus state = audioCache.getState(currentFile);
      result = (state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING);
    }
    return result;
  }

  /**
   * True when the bound player holds this playlist, whatever its track or state.
   */
  private boolean isCurrentTrackPlaying()
  {
    return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
  }

  /**
   * False when the cache is unbound; otherwise true only for QUEUED or DOWNLOADING.
   */
  private boolean isQueuedOrDownloading(String currentFile)
  {
    boolean result = false;
    if (audioCache != null)
    {
      CacheStatus state = audioCache.getState(currentFile);
      result = (state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING);
    }
    return result;
  }

  /**
   * Stricter than isCurrentTrackPlaying: the player's track index must also equal the shown
   * trackIndex.
   */
  private boolean isCurrentTrackActive()
  {
    return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
  }

  /**
   * A null or empty name never matches, so broadcasts without a file are ignored.
   */
  final boolean isCurrentFile(String filename)
  {
    return filename != null && filename.length() > 0 && filename.equals(getCurrentFileUri());
  }

  /**
   * Acts only when the player is on the shown track; the cache state becomes PAUSED before the
   * PAUSE intent is sent.
   */
  final void pause()
  {
    boolean isCurrent = audioService != null && playlist != null && (playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex);
    if (isCurrent)
    {
      if (audioCache != null)
      {
        audioCache.setState(getCurrentFileUri(), CacheStatus.PAUSED);
      }
      Intent pauseIntent =
        new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
      startService(pauseIntent);
    }
  }

  /**
   * Lazy lookup shared with setStatus; onStop clears the cached view.
   */
  final void setStatusText(String text)
  {
    if (statusText == null)
    {
      statusText = (TextView)findViewById(R.id.status_text);
    }
    if (statusText != null)
    {
      statusText.setText(text);
    }
  }

  /**
   * Current seek bar progress in milliseconds, or 0 when the seek bar cannot be found.
   */
  private int getSeekPosition()
  {
    int result = 0;
    if (getSeekBar() != null)
    {
      result = seekBar.getProgress();
    }
    return result;
  }

  /**
   * Leaves the status untouched while the cache is unbound.
   */
  final void updateStatusFor(String file)
  {
    if (audioCache != null)
    {
      setStatus(audioCache.getState(file));
    }
  }

  /**
   * Returns "" when there is no playlist or no item at trackIndex. Callers compare URIs through isCurrentFile or a
   * non-empty check, so "" never matches a broadcast.
   */
  final String getCurrentFileUri()
  {
    AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
    return (item != null) ? item.getUri() : "";
  }

  /**
   * A stored position of 0 or less resets the seek bar.
   */
  final void updateProgressFor(String file)
  {
    if (audioCache != null)
    {
      int position = audioCache.getInt(file);
      if (position > 0)
      {
        if (getSeekBar() != null)
        {
          seekBar.setProgress(position);
          setCurrentTimeText(TimeFormatter.formatMillis(position));
        }
      }
      else
      {
        resetProgress();
      }
    }
  }

  /**
   * Changes visibility and invalidates the menu only when the computed value differs, so repeated
   * playing broadcasts do not rebuild the menu each time.
   */
  final void updateGotoMenu()
  {
    if (goToCurrentTrackItem != null)
    {
      boolean visible = goToCurrentTrackItem.isVisible();
      boolean shouldBeVisible =
        audioService != null && trackIndex != -1 && isCurrentTrackPlaying() && (playlist != null && playlist.getCurrentIndex() != trackIndex);
      if (visible != shouldBeVisible)
      {
        goToCurrentTrackItem.setVisible(shouldBeVisible);
        invalidateOptionsMenu();
      }
    }
  }

  private void setTotalTimeText(String time)
  {
    if (totalTimeText == null)
    {
      totalTimeText = (TextView)findViewById(R.id.time_total);
    }
    if (totalTimeText != null)
    {
      totalTimeText.setText(time);
    }
  }

  /**
   * Incremental counterpart of onPrepareOptionsMenu: each item is compared with its wanted
   * visibility, and the menu is invalidated once, only if any item changed. Without cache or
   * playlist all three items are hidden.
   */
  final void updateMenuVisibility()
  {
    boolean invalidate = false;
    if (audioCache != null && playlist != null)
    {
      // Does the current track support caching?
      String currentFile = getCurrentFileUri();
      AudioItem currentItem = playlist.getItem(trackIndex);
      // iCanCache: the shown item is downloadable and not yet ready in the cache.
      boolean iCanCache =
        (currentItem != null && currentItem.isDownloadable() && !audioCache.isReady(currentFile));
      if (downloadItem != null)
      {
        boolean visible = downloadItem.isVisible();
        boolean shouldBeVisible =
          (iCanCache && canDownload(currentFile));
        if (visible != shouldBeVisible)
        {
          downloadItem.setVisible(shouldBeVisible);
          invalidate = true;
        }
      }
      if (cancelDownloadItem != null)
      {
        boolean visible = cancelDownloadItem.isVisible();
        // Unlike onPrepareOptionsMenu, cancel here shows only for DOWNLOADING, not QUEUED.
        boolean shouldBeVisible =
          iCanCache && (audioCache != null ? audioCache.getState(currentFile) == CacheStatus.DOWNLOADING : false);
        if (visible != shouldBeVisible)
        {
          cancelDownloadItem.setVisible(shouldBeVisible);
          invalidate = true;
        }
      }
      if (deleteItem != null)
      {
        boolean visible = deleteItem.isVisible();
        boolean shouldBeVisible =
          iCanCache && (iCanCache && audioCache.isReady(getCurrentFileUri()));
        if (visible != shouldBeVisible)
        {
          deleteItem.setVisible(shouldBeVisible);
          invalidate = true;
        }
      }
    }
    else
    {
      if (downloadItem != null)
      {
        if (downloadItem.isVisible())
        {
          downloadItem.setVisible(false);
          invalidate = true;
        }
      }
      if (cancelDownloadItem != null)
      {
        if (cancelDownloadItem.isVisible())
        {
          cancelDownloadItem.setVisible(false);
          invalidate = true;
        }
      }
      if (deleteItem != null)
      {
        if (deleteItem.isVisible())
        {
          deleteItem.setVisible(false);
          invalidate = true;
        }
      }
    }
    if (invalidate)
    {
      this.invalidateOptionsMenu();
    }
  }

  final void setCurrentTimeText(String time)
  {
    if (currentTimeText == null)
    {
      currentTimeText = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeText != null)
    {
      currentTimeText.setText(time);
    }
  }

  /**
   * Puts the seek bar at 0 and the time text at 0:00, looking the bar up first if needed.
   */
  final void resetProgress()
  {
    if (seekBar == null)
    {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if (seekBar != null)
    {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  /**
   * Looks the seek bar up again on every call. It fills the bar from the player when the player is
   * prepared on the shown track, and from the cached position otherwise. While playing it posts
   * progressRunnable one second later; finally it reinstalls the seek listener and aligns the
   * buttons.
   */
  final void updateSeekBar()
  {
    seekBar = (SeekBar)findViewById(R.id.seekbar);

    if (seekBar != null && audioService != null)
    {
      boolean isCurrentTrack = (playlist != null) && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
      if (audioService.isPrepared() && isCurrentTrack)
      {
        // The max comes from the player here, whereas playTrack sets it from the item's duration
        // in seconds times 1000.
        seekBar.setMax(audioService.getDuration());
        int position = audioService.getPosition();
        if (position > 0)
        {
          seekBar.setProgress(position);
          this.setCurrentTimeText(TimeFormatter.formatMillis(position));
        }
        else
        {
          seekBar.setProgress(0);
          this.setCurrentTimeText("0:00");
        }
        int duration = audioService.getDuration();
        if (duration > 0)
        {
          this.setTotalTimeText(TimeFormatter.formatMillis(duration));
        }
        else
        {
          this.setTotalTimeText("0:00");
        }
        if (audioService.isPlaying())
        {
          seekBar.postDelayed(progressRunnable, DateUtils.SECOND_IN_MILLIS);
        }
      }
      else
      {
        AudioItem item = null;
        if (playlist != null)
        {
          item = playlist.getItem(trackIndex);
        }

        if (audioCache != null && item != null)
        {
          // Position stored per URI by position broadcasts, play or rewind; 0 or less shows 0:00.
          int position = audioCache.getInt(item.getUri());
          if (position > 0)
          {
            seekBar.setProgress(position);
            this.setCurrentTimeText(TimeFormatter.formatMillis(position));
          }
          else
          {
            seekBar.setProgress(0);
            this.setCurrentTimeText("0:00");
          }
        }
        else
        {
          // Without cache or item only the bar is reset; the time text keeps what it showed.
          seekBar.setProgress(0);
        }
      }
      seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener2(this));
      updatePlayButtons(audioService.isPlaying() && isCurrentTrack);
    }
  }

  /**
   * The paused state runs the ticker; showTimeText stops it again and makes the time text visible.
   */
  final void showPausedState()
  {
    if (progressTicker != null)
    {
      progressTicker.start();
    }
  }

  final void showTimeText()
  {
    if (progressTicker != null && currentTimeText != null)
    {
      progressTicker.stop();
      currentTimeText.setVisibility(View.VISIBLE);
    }
  }

  // Menu
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    // Builds the play-button context menu from the shown track's cache and player state; the ids
    // 11 to 19 are those onContextItemSelected handles. A downloadable item not yet cached gets
    // download, cancel and stream choices, and any other item gets play. Pause and stop appear in
    // both cases when this track is active.
    super.onCreateContextMenu(menu, v, menuInfo);
    if (menu != null)
    {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      if (audioCache != null && playlist != null)
      {
        AudioItem item = playlist.getItem(trackIndex);
        if (item != null && item.isDownloadable() && !audioCache.isReady(getCurrentFileUri()))
        {
          // append download menu items
          if (enabled && canDownload(getCurrentFileUri()))
          {
            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, 12, R.string.audio_context_menu_download);
          }
          if (isQueuedOrDownloading(getCurrentFileUri()))
          {
            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
          }
          String uri = getCurrentFileUri();
          boolean iCanStream = false;
          if (audioCache != null)
          {
            CacheStatus state = audioCache.getState(uri);
            // Streaming is offered unless the file is already streaming, downloading, downloaded,
            // playing or paused.
            iCanStream = (state != CacheStatus.STREAMING && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING && state != CacheStatus.PAUSED);
          }
          if (iCanStream)
          {
            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
          }
          if (isCurrentTrackActive() && audioService.isPlaying())
          {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }
          if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
          {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        }
        else
        {
          if (audioService != null)
          {
            // Play is offered unless the shown track is the one playing right now.
            if (!isCurrentTrackActive() || !audioService.isPlaying())
            {
              addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
            if (isCurrentTrackActive() && audioService.isPlaying())
            {
              addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
            {
              addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
          }
          else
          {
            if (!isCurrentTrackActive() || !audioService.isPlaying())
            {
              addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
          }
        }
        if (seekBar != null)
        {
          // Progress is in milliseconds; any value above 0 offers rewind.
          int progressInSeconds = seekBar.getProgress();
          if (progressInSeconds > 0)
          {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
          }
        }
        // Delete is offered whenever the file is ready in the cache, whichever branch ran above.
        if (audioCache.isReady(getCurrentFileUri()))
        {
          addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
      }
    }
  }

  /**
   * Handles the ids added in onCreateContextMenu: 11 download and play, 12 download, 13 cancel, 14
   * stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind, 19 delete.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
    case 11:
      // As in the options menu, an unbound cache falls back to a DOWNLOAD intent; here AUTOPLAY is
      // true, so a DOWNLOADED broadcast later starts playback.
      if (audioCache != null)
      {
        audioCache.download(getCurrentFileUri(), false, true);
      }
      else
      {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUri());
        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
        startService(intent);
      }
      break;
    case 12:
      if (audioCache != null)
      {
        audioCache.download(getCurrentFileUri(), false, false);
      }
      else
      {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUri());
        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
        startService(intent);
      }
      break;
    case 13:
      if (audioCache != null)
      {
        audioCache.cancelDownload(getCurrentFileUri());
      }
      break;
    case 14:
      // Stream forces PlayMode.STREAM, whereas item 15 uses the preferred playMode and may
      // download first.
      play(PlayMode.STREAM);
      break;
    case 15:
      play(playMode);
      break;
    case 17:
      if (isCurrentTrackPlaying())
      {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
        startService(intent);
      }
      break;
    case 16:
      if (isCurrentTrackActive())
      {
        pause();
      }
      break;
    case 18:
      if (isCurrentTrackPlaying())
      {
        audioService.seekTo(0);
        if (audioCache != null && playlist != null)
        {
          AudioItem playingItem = playlist.getCurrentItem();
          if (playingItem != null)
          {
            audioCache.putInt(playingItem.getUri(), 0);
          }
        }
        if (getSeekBar() != null && isCurrentTrackActive())
        {
          seekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }
      }
      break;
    case 19:
      if (audioCache != null)
      {
        audioCache.deleteItem(getCurrentFileUri());
      }
      else
      {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUri());
        startService(intent);
      }
      break;
    default:
      handled = super.onContextItemSelected(item);
      break;

    }
    return handled;
  }

  /**
   * Dialog id 0 is the about dialog; other ids go to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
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
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    AdManager.onActivityResumed(this);
  }

  @Override
  protected void onPause()
  {
    AdManager.onActivityPaused(this);

    super.onPause();
  }

  /**
   * For a reused activity: takes the manager's current playlist when there is one and shows the
   * intent's TRACK_INDEX; -1 keeps the current track.
   */
  @Override
  protected void onNewIntent(Intent intent)
  {
    if (intent != null)
    {
      setIntent(intent);

      Playlist newPlaylist = Podcast3923_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null)
      {
        playlist = newPlaylist;
      }

      int newIndex = intent.getIntExtra("TRACK_INDEX", -1);

      if (newIndex != -1)
      {
        playTrack(newIndex);
      }
    }
  }

  /**
   * Notifies AdManager and finishes directly instead of calling the superclass.
   */
  @Override
  public void onBackPressed()
  {
    AdManager.onActivityBackPressed(this);
    finish();
  }

  /**
   * Saves the cache under the name the cache receiver's LOADED check expects, directly or through
   * a SAVE_CACHE intent when unbound. It then unbinds both services and unregisters all three
   * receivers. Clearing the flags and fields here lets onStart bind and register again. statusText
   * and seekBar are dropped so later calls look the views up again.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    // Saving must come before the unbind below, which sets audioCache to null.
    if (audioCache != null)
    {
      audioCache.saveCache("Podcast3923_cache.dat");
    }
    else
    {
      Intent saveIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
      saveIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3923_cache.dat");
      startService(saveIntent);
    }

    if (audioServiceBound)
    {
      unbindService(audioServiceConnection);
      audioServiceBound = false;
      audioServiceBinding = false;
      audioService = null;
    }
    if (cacheServiceBound)
    {
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
      cacheServiceBinding = false;
      audioCache = null;
    }
    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (fileDownloaderReceiver != null)
    {
      unregisterReceiver(fileDownloaderReceiver);
      fileDownloaderReceiver = null;
    }
    if (cacheReceiver != null)
    {
      unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }
    statusText = null;
    seekBar = null;
    AdManager.onActivityStopped(this);
  }

  /**
   * Sets up the layout, the button listeners and context menus and the action bar title, and
   * restores trackIndex from saved state. onStart then shows that track once the playlist is
   * loaded.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.podcast_episode_podcast3923);
    TextView status = (TextView)findViewById(R.id.status_text);
    if (status != null)
    {
      // A color parse failure is ignored and the layout's own color stays.
      try
      {
        status.setTextColor(ColorParser.parseColor("#bebebe"));
      }
      catch (IllegalArgumentException ignore)
      {
      }
    }
    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null)
    {
      playButton.setOnClickListener(playClickListener);
      // Each button area is registered for the context menu, so a long press opens the menu built
      // in onCreateContextMenu.
      registerForContextMenu(playButton);
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(pauseClickListener);
      registerForContextMenu(pauseButton);
    }
    if (buttonsView == null)
    {
      buttonsView = findViewById(R.id.buttons);
    }
    if (buttonsView != null)
    {
      registerForContextMenu(buttonsView);
    }

    // Resolved once per instance; the index picks the action bar title.
    if (playingTrackIndex == -1)
    {
      playingTrackIndex = UiHelper.getSectionIndex(this, "com.mivorio.dev236075.app245542.Podcast3923");
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      UiHelper.setupActionBar(actionBar, true, themeHelper.getResourceId(this, "button_grid"));
      if (playingTrackIndex >= 0)
      {
        UiHelper.setTitle(actionBar, UiHelper.getSectionTitle(this, playingTrackIndex));
      }
      else
      {
        UiHelper.setTitle(actionBar, this.getString(R.string.app_name));
      }
    }
    View bgf = findViewById(R.id.background_frosting);
    if (bgf != null)
    {
      bgf.setBackgroundColor(2134061875);
    }
    
    if (savedInstanceState != null)
    {
      trackIndex = savedInstanceState.getInt("Track");
      if (playlist != null && trackIndex != -1)
      {
        playTrack(trackIndex);
      }
    }

    if (playlist != null && trackIndex == -1)
    {
      Intent intent = getIntent();
      if (intent != null)
      {
        int newIndex = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = Podcast3923_PlaylistManager.getCurrentPlaylist();
        playTrack(newIndex);
      }
    }
    AdManager.onActivityCreated(this);

    // The volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  /**
   * Saves only trackIndex, under the key onCreate reads back.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt("Track", trackIndex);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onDestroy()
  {
    AdManager.onActivityDestroyed(this);
    super.onDestroy();
    // The ticker posts to the main thread until stopped, so it is stopped with the screen.
    if (progressTicker != null)
      progressTicker.stop();
    /*
     * null out the background and clean up leftover references.
     */
    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }

  }

  /**
   * Loads the playlist if needed, shows trackIndex or else the launching intent's TRACK_INDEX, and
   * reads the play mode preference. It then binds both services and registers the receivers unless
   * they are still held. The final updateSeekBar has an effect only when audioService is already
   * set.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    AdManager.onActivityStarted(this);

    if (playlist == null)
    {
      playlist = Podcast3923_PlaylistManager.getCurrentPlaylist();
      playlist = Podcast3923_PlaylistManager.getCurrentPlaylist();
    }

    if (playlist != null)
    {
      if (trackIndex != -1)
      {
        playTrack(trackIndex);
      }
      else
      {
        Intent intent = getIntent();
        if (intent != null)
        {
          int newIndex = intent.getIntExtra("TRACK_INDEX", -1);

          if (newIndex != -1)
          {
            playTrack(newIndex);
          }
        }
      }
    }

    playMode = PodcastPreferences.getDefaultPlayMode(this);

    // The binding flag stops a second bind while the first connection is still pending.
    if (!audioServiceBound && !audioServiceBinding)
    {
      audioServiceBinding = true;
      Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this.getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }
    if (!cacheServiceBound && !cacheServiceBinding)
    {
      cacheServiceBinding = true;
      Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
      bindService(intent, cacheServiceConnection, BIND_AUTO_CREATE);
    }

    // audio broadcast receiver for playback
    if (audioServiceReceiver == null)
    {
      // These actions are the ones AudioServiceReceiver handles; each receiver is created once per
      // start and cleared in onStop.
      IntentFilter onFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
      onFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
      onFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
      onFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
      onFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
      onFilter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new Podcast3923_Episode$AudioServiceReceiver(this);
      registerReceiver(audioServiceReceiver, onFilter);
    }

    // file download events
    if (fileDownloaderReceiver == null)
    {
      IntentFilter onFilter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
      onFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
      onFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
      onFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
      onFilter.addCategory(Intent.CATEGORY_DEFAULT);

      fileDownloaderReceiver = new Podcast3923_Episode$FileDownloaderReceiver(this);
      registerReceiver(fileDownloaderReceiver, onFilter);
    }

    // cache events
    if (cacheReceiver == null)
    {
      IntentFilter onFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
      onFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
      onFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
      onFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
      onFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
      onFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
      onFilter.addCategory(Intent.CATEGORY_DEFAULT);

      cacheReceiver = new Podcast3923_Episode$AudioCacheServiceReceiver(this);
      registerReceiver(cacheReceiver, onFilter);
    }
    updateSeekBar();
  }

}
