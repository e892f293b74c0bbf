/*
 * Runs the screen for a single podcast episode. It shows one playlist item's metadata, play/pause
 * buttons, seek bar and status line. Options and context menus offer play, stream, pause, stop,
 * rewind, download, cancel and delete. In onStart the activity takes the playlist from
 * Podcast3894_PlaylistManager, loads the track through playTrack, binds AudioService and
 * AudioCacheService, and registers the three broadcast receivers. onStop saves the cache, unbinds
 * both services, unregisters the receivers and nulls audioService and audioCache, so every action
 * checks those fields. When the cache service is not bound, actions fall back to sending
 * startService intents. The receivers and the listener helpers share the package-private fields
 * (playlist, trackIndex, audioService, audioCache, seekBar, downloadProgress) with this class.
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

public class Podcast3894_Episode extends SherlockActivity {
  private MenuItem gotoTrackItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;

  /**
   * -1 means the title resource has not been resolved yet. onCreate looks it up, and only a value
   * of 0 or more is used for the action bar title.
   */
  int titleResId = -1;

  Playlist playlist;
  /**
   * -1 means no track is loaded. playTrack changes this only when the playlist actually has an
   * item at the requested index.
   */
  int trackIndex = -1;
  private boolean shareEnabled = false;

  /**
   * Starts as STREAM and is replaced in every onStart by the stored preference. The context menu's
   * plain Play entry uses this mode.
   */
  PlayMode playMode = PlayMode.STREAM;

  private static ThemeHelper prefsHelper = new ThemeHelper();

  /**
   * Static switch that gates every download-related menu item, in both the options and the context
   * menus.
   */
  private static boolean downloadEnabled = true;

  boolean blinkVisible;

  /**
   * The Handler is bound to the looper of the thread that creates the activity. The cache receiver
   * posts its delayed status reset here.
   */
  final Handler handler = new Handler();

  // Controls
  private ImageButton playButton;
  /**
   * The two listeners are created once. updatePlayButtons swaps them onto the buttons container so
   * that a tap there either plays or pauses.
   */
  private PlayClickListener21 playClickListener = new PlayClickListener21(this);  private ImageButton pauseButton;
  private PauseClickListener7 pauseClickListener = new PauseClickListener7(this);

  private View buttonsView;

  SeekBar seekBar;
  TextView currentTimeText;
  private TextView totalTimeText;

  private TextView statusText;
  private ImageView backgroundImage;

  // Download progress bar
  ProgressBar downloadProgress;

  // Audio service stuff
  private ServiceConnection audioConnection = new AudioServiceConnection7(this);
  /**
   * The binding flags are set before bindService is called, so onStart and startAudioService never
   * request a second bind while one is pending. onStop clears both flags.
   */
  boolean audioServiceBound;
  private boolean audioServiceBinding;
  private Podcast3894_Episode$AudioServiceReceiver audioServiceReceiver;
  AudioService audioService;

  // Cache service stuff
  private ServiceConnection cacheConnection = new CacheServiceConnection28(this);
  boolean cacheServiceBound;
  private boolean cacheServiceBinding;
  private Podcast3894_Episode$AudioCacheServiceReceiver cacheReceiver;
  private Podcast3894_Episode$FileDownloaderReceiver fileDownloaderReceiver;
  AudioCacheService audioCache;

  // Progress animator
  private ProgressTicker2 ticker = new ProgressTicker2(new TickerCallback3(this));

  @Override
  protected void onNewIntent(Intent intent) {
    if (intent != null) {
      setIntent(intent);

      Playlist p = Podcast3894_PlaylistManager.getCurrentPlaylist();
      if (p != null) {
        playlist = p;
      }

      int index = intent.getIntExtra("TRACK_INDEX", -1);
      if (index != -1) {
        playTrack(index);
      }
    }
  }

  /**
   * Loads the item at index into every view on the screen. If the playlist is null or has no item
   * there, nothing changes, including trackIndex. Afterwards it brings status, progress, menus and
   * play buttons in line with the cache and any bound service.
   */
  void playTrack(int index) {
    String title;
    String desc;
    String date;

    if (playlist != null) {
      AudioItem itm = playlist.getItem(index);
      if (itm != null) {
        trackIndex = index;
        title = itm.getTitle();
        desc = itm.getDescription();
        if (itm.getDate() != null && itm.getDate().length() > 0) {
          Date d = DateParser.parse(itm.getDate());
          Date now = new Date();
          if (d != null) {
            // The date is shown relative to now, with minute resolution and abbreviated words, for
            // example a date two hours ago. A date that DateParser cannot parse is shown as its
            // raw string.
            date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
          } else {
            date = itm.getDate();
          }
        } else {
          date = "";
        }

        TextView titleText = (TextView)findViewById(R.id.title_text);
        if (titleText != null) {
          titleText.setText(title);
        }

        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
          // The track label is one-based. For trackIndex 2 in a playlist of 10 items, the x_of_y
          // format receives 3 and 10.
          String trackInfo = getString(R.string.x_of_y, trackIndex+1, playlist.size());
          if (trackText != null) {
            trackText.setText(trackInfo);
            trackText.setVisibility(View.VISIBLE);
          }
        } else {
          if (trackText != null) {
            trackText.setVisibility(View.GONE);
          }
        }

        TextView dateText = (TextView)findViewById(R.id.date_text);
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

        TextView descText = (TextView)findViewById(R.id.description_text);
        if (descText != null) {
          if (desc != null) {
            descText.setText(desc);
          } else {
            descText.setText(getString(R.string.no_description));
          }
        }
        
        String artist = itm.getArtist();
        
        TextView heading = (TextView)findViewById(R.id.artist_heading);
        View horizLine = findViewById(R.id.artist_line);
        TextView text = (TextView)findViewById(R.id.artist_text);
        if (artist.length() > 0) {
          if (heading != null) { heading.setVisibility(View.VISIBLE); }
          if (horizLine != null) { horizLine.setVisibility(View.VISIBLE); }
          if (text != null) { text.setText(artist); text.setVisibility(View.VISIBLE); }
        } else {
          if (heading != null) { heading.setVisibility(View.GONE); }
          if (horizLine != null) { horizLine.setVisibility(View.GONE); }
          if (text != null) { text.setVisibility(View.GONE); }
        }

        // The status is refreshed before restoreProgress, so a cached state label appears even
        // when there is no saved position.
        refreshStatus(itm.getUrl());

        // Set up total time
        if (itm.getDuration() > 0) {
          setTotalTime(TimeFormatter.formatSeconds(itm.getDuration()));
          if (getSeekBar() != null) {
            // The item duration is in seconds, while the service reports positions in
            // milliseconds. 90 seconds becomes a max of 90000. If the duration is 0 or less, the
            // previous max stays in place.
            seekBar.setMax(itm.getDuration()*1000);
          }
        }
        restoreProgress(itm.getUrl());

        updateGotoItem();
        updateMenuItems();

        // If audio service is running, check if it's playing us
        if (audioService != null) {
          // The buttons are first set from whether the service is playing anything. syncSeekBar
          // then narrows this to whether it is playing this track.
          updatePlayButtons(audioService.isPlaying());

          // This labelled block acts like a switch on the service state. Each break skips the
          // remaining checks, and an unmatched state changes nothing.
          syncState: {
            PlayerState serviceState = audioService.getState();
            if (serviceState == PlayerState.Playing) {
              syncSeekBar();
              showAnimation();
              setStatusText(statusFor(getCurrentUrl(), CacheStatus.PLAYING));
              break syncState;
            }
            if (serviceState == PlayerState.Paused) {
              startAnimation();
              setStatusText(CacheStatus.PAUSED);
              break syncState;
            }
            if (serviceState == PlayerState.Stopped) {
              resetProgress();
              showAnimation();
              setStatusText(statusFor(getCurrentUrl(), CacheStatus.STOPPED));
              break syncState;
            }
            if (serviceState == PlayerState.Preparing) {
              showAnimation();
              if (playlist != null) {
                itm = playlist.getItem(trackIndex);
                if (itm != null) {
                  if (itm.isCacheable()) {
                    if (audioCache == null || !audioCache.isReady(itm.getUrl())) {
                      setStatusMessage(getString(R.string.buffering));
                    }
                  }
                }
              }
            }
          }
        }

        // The string combines the fixed "Podcast (" prefix with the resolved title text.
        String anaFinalTrack = "Podcast (" + UiHelper.getTitleText(this, titleResId) + ")";
      }
    }
  }

  void startAudioService(Intent intent) {
    // startService runs first so that the service keeps running on its own, not only while this
    // activity is bound. If a binding already exists, the seek bar is synced at once. Otherwise a
    // bind is started and marked as pending.
    startService(intent);
    if (audioServiceBound) {
      syncSeekBar();
    } else {
      audioServiceBinding = true;
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * syncSeekBar posts this with a 1000 ms delay while the service is playing this track.
   */
  Runnable progressUpdater = new ProgressUpdater13(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.podcast_episode_podcast3894);

    TextView statusText = (TextView)findViewById(R.id.status_text);
    if (statusText != null) {
      try {
        // If ColorParser throws IllegalArgumentException, the exception is ignored and the text
        // keeps the colour set in the layout.
        statusText.setTextColor(ColorParser.parseColor("#bebebe"));
      } catch (IllegalArgumentException ex) {
      }
    }

    // Handle play button clicks
    if (playButton == null) { playButton = (ImageButton)findViewById(R.id.play); }
    if (playButton != null) {
      playButton.setOnClickListener(playClickListener);
      // Registering the play button, the pause button and their container for context menus makes
      // a long press on any of them open onCreateContextMenu.
      registerForContextMenu(playButton);
    }

    if (pauseButton == null) { pauseButton = (ImageButton)findViewById(R.id.pause); }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(pauseClickListener);
      registerForContextMenu(pauseButton);
    }

    if (buttonsView == null) { buttonsView = findViewById(R.id.buttons); }
    if (buttonsView != null) {
      registerForContextMenu(buttonsView);
    }

    if (titleResId == -1) {
      titleResId = UiHelper.getTitleResId(this, "com.mivorio.dev236075.app245542.Podcast3894");
    }

    // Adjust the action bar...
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      // The action bar receives the theme's "button_grid" resource and true as its second
      // argument.
      UiHelper.setupActionBar(ab, true, prefsHelper.getResourceId(this, "button_grid"));

      if (titleResId >= 0) {
        String podcastName = UiHelper.getTitleText(this, titleResId);
        UiHelper.setActionBarTitle(ab, podcastName);
      } else {
        UiHelper.setActionBarTitle(ab, getString(R.string.app_name));
      }
    }

    View background = findViewById(R.id.background_frosting);
    if (background != null) {
      background.setBackgroundColor(0x7F333333);
    }

    // If we have any state, restore it
    if (savedInstanceState != null) {
      // The restored index is kept in trackIndex. onStart, which supplies the playlist, then calls
      // playTrack with it.
      trackIndex = savedInstanceState.getInt("Track");
      if (playlist != null && trackIndex != -1) {
        playTrack(trackIndex);
      }
    }

    if (playlist != null && trackIndex == -1) {
      // If no state, see if we have an intent
      Intent intent = getIntent();
      if (intent != null) {
        int index = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = Podcast3894_PlaylistManager.getCurrentPlaylist();
        playTrack(index);
      }
    }

    AdManager.showAd(this);

    // The hardware volume keys adjust the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

    // The menu items are kept in fields so that onPrepareOptionsMenu, updateMenuItems and
    // updateGotoItem can toggle them later without a lookup.
    gotoTrackItem = menu.findItem(R.id.goto_current_track);
    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem  = menu.findItem(R.id.delete);

    if (shareEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (shareProvider != null) {
          // The share history is kept in the file "share_history.xml".
          shareProvider.setShareHistoryFileName("share_history.xml");

          String msg = "";
          String activityTitle = getTitle().toString();
          if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
              String title = item.getTitle();
              String album = item.getAlbum();
              String author = item.getAuthor();
              String date = item.getDate();
              boolean haveAlbum = album != null && album.length() > 0;
              boolean haveAuthor = author != null && author.length() > 0;
              boolean haveDate = date != null && date.length() > 0;
              // Metadata is added in parentheses. Title "Ep 5" with album "Show" and author "Host"
              // gives "Ep 5 (Show, Host, <date>)". Author only gives "Ep 5 (Host, <date>)". Date
              // only gives "Ep 5 (<date>)" with no comma. If the date cannot be parsed, it is
              // omitted from whichever form applies.
              if (haveAlbum || haveAuthor || haveDate) {
                title += " (";
                if (haveAlbum) {
                  title += album;
                  if (haveAuthor) {
                    title += ", " + author;
                  }
                  if (haveDate) {
                    Date d = DateParser.parse(date);
                    if (d != null) {
                      title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                  }
                } else if (haveAuthor) {
                  title += author;
                  if (haveDate) {
                    Date d = DateParser.parse(date);
                    if (d != null) {
                      title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                  }
                } else if (haveDate) {
                  // Add date
                  Date d = DateParser.parse(date);
                  if (d != null) {
                    title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
                title += ")";
              }
              
              // The shared text is the decorated title followed by a space and the episode URL.
              // Without a playlist, the activity title is used instead.
              msg = title + " " + item.getUrl();
            }
          } else {
            msg = activityTitle;
          }

          Intent intent = new Intent(Intent.ACTION_SEND);
          intent.setType("text/plain");
          intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, msg));
          shareProvider.setShareIntent(intent);
        }
      }
    } else {
      // Disabled
      menu.removeItem(R.id.share);
    }

    // The shared items are added after the episode items and the share handling.
    UiHelper.addCommonMenuItems(inflater, menu, true);

    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    int itemId = item.getItemId();
    switch (itemId) {
      case R.id.stop:
        if (isPlayingCurrent()) {
          // STOP is sent whenever the service holds this playlist, even if it is playing a
          // different track from the one shown.
          startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
        }
        break;

      case R.id.preferences:
        Intent intent = new Intent(this, PodcastPreferences.class);
        startActivity(intent);
        break;

      case R.id.download:
        if (audioCache != null) {
          // With the cache bound, it downloads directly with autoplay false. Otherwise it sends a
          // DOWNLOAD intent to the cache service with AUTOPLAY false, and the service's broadcasts
          // then update the screen.
          audioCache.download(getCurrentUrl(), false, false);
        } else {
          Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
              null, getApplicationContext(), AudioCacheService.class);
          downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
          downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
          startService(downloadIntent);
        }
        break;

      case R.id.cancel_download:
        if (audioCache != null) {
          audioCache.cancelDownload(getCurrentUrl());
        }
        break;

      case R.id.goto_current_track:
        if (playlist != null) {
          int index = playlist.getCurrentIndex();
          if (index != -1) {
            // Jumps to the playlist's current index. -1 means nothing is current and shows a toast
            // instead.
            playTrack(index);
          } else {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        break;

      case R.id.rewind:
        // Rewind resets the service position and the cached position of the playlist's current
        // item, which may differ from the shown item. The seek bar is reset only when the shown
        // track is the one playing.
        if (isPlayingCurrent()) {
          audioService.seekTo(0);
          if (audioCache != null && playlist != null) {
            AudioItem itm = playlist.getCurrentItem();
            if (itm != null) {
              audioCache.putInt(itm.getUrl(), 0);
            }
          }
          if (getSeekBar() != null && isCurrentActive()) {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        break;

      case R.id.delete:
        if (audioCache != null) {
          audioCache.deleteItem(getCurrentUrl());
        } else {
          Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
          startService(deleteIntent);
        }
        break;

      default:
        // Shared menu items are tried first. If they are not handled, the base class decides, and
        // result reports whether either consumed the item.
        result = UiHelper.handleCommonMenuItem(this, item);
        result = result || super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    if (gotoTrackItem != null) {
      // Goto is visible only when the service holds this playlist, the playlist has a current
      // track, and that track is not the one shown.
      if (playlist != null && audioService != null) {
        boolean playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
        int currentTrack = playlist.getCurrentIndex();
        gotoTrackItem.setVisible(playingCurrent && currentTrack != -1 && currentTrack != trackIndex);
      } else {
        gotoTrackItem.setVisible(false);
      }
    }

    if (downloadEnabled && audioCache != null && playlist != null) {
      String url = getCurrentUrl();
      AudioItem itm = playlist.getItem(trackIndex);
      boolean shouldBeCacheable = false;
      if (itm != null) {
        // shouldBeCacheable means the item is cacheable and not fully cached yet. Download and
        // cancel both require it, and delete requires the opposite cache state.
        shouldBeCacheable = itm.isCacheable() && !audioCache.isReady(url);
      }

      if (downloadItem != null) {
        // Download also requires a state that isDownloadable accepts, so an item already queued or
        // downloading does not offer a second download.
        downloadItem.setVisible(shouldBeCacheable && isDownloadable(url));
      }

      if (cancelDownloadItem != null) {
        cancelDownloadItem.setVisible(shouldBeCacheable && isQueuedOrLoading(url));
      }

      if (deleteItem != null) {
        deleteItem.setVisible(itm != null && itm.isCacheable() && audioCache.isReady(url));
      }
    } else {
      // Without the download switch, a bound cache or a playlist, all three cache items are
      // hidden.
      if (downloadItem != null) { downloadItem.setVisible(false); }
      if (cancelDownloadItem != null) { cancelDownloadItem.setVisible(false); }
      if (deleteItem != null) { deleteItem.setVisible(false); }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  // Query about menu item state
  private boolean isDownloadable(String url) {
    // false when no cache is bound. Otherwise true for any state except QUEUED, DOWNLOADING,
    // DOWNLOADED and PLAYING, so states such as NONE or CANCELLED allow a new download.
    boolean result = false;

    if (audioCache != null) {
      CacheStatus status = audioCache.getState(url);
      result =
        status != CacheStatus.QUEUED &&
        status != CacheStatus.DOWNLOADING &&
        status != CacheStatus.DOWNLOADED &&
        status != CacheStatus.PLAYING
      ;
    }

    return result;
  }

  private boolean isPlayingCurrent() {
    boolean result = false;

    if (audioService != null && playlist != null) {
      // true when the service holds this playlist, whatever track it is on. isCurrentActive adds
      // the track check.
      result = playlist.isSamePlaylist(audioService.getPlaylist());
    }

    return result;
  }

  private boolean isQueuedOrLoading(String url) {
    boolean result = false;
    if (audioCache != null) {
      CacheStatus status = audioCache.getState(url);
      // true only for QUEUED or DOWNLOADING. This decides whether a cancel option is offered.
      result = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }
    return result;
  }

  private boolean isCurrentActive() {
    // Is this podcast episode actually playing
    boolean result = false;

    if (audioService != null && playlist != null) {
      // true only when the service holds this playlist and its track index equals the shown
      // trackIndex.
      result = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
    }

    return result;
  }

  final boolean isCurrentFile(String url) {
    // Are we playing the file passed?
    boolean result = false;
    // An empty URL never matches. Because getCurrentUrl returns "" without a track, this also
    // keeps a screen with no track from matching anything.
    if (url != null && url.length() > 0) {
      result = url.equals(getCurrentUrl());
    }
    return result;
  }

  final void pausePlayback() {
    // Pause if we are playing THIS file
    boolean activeState = isCurrentActive();

    // The PAUSED state is written to the cache before the PAUSE intent is sent, so the cached
    // label is already updated before the service reports its new state.
    if (audioService != null && playlist != null && activeState) {
      if (audioCache != null) {
        audioCache.setState(getCurrentUrl(), CacheStatus.PAUSED);
      }
      startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
    }
  }

  void playWithMode(PlayMode mode) {
    // Nothing happens unless trackIndex is a valid index in the playlist.
    if (playlist != null && playlist.isValidIndex(trackIndex)) {
      if (audioService != null) {
        // The service receives this playlist and is activated before any play intent is sent, so
        // the TRACK_INDEX in that intent refers to this playlist.
        audioService.setPlaylist(playlist);
        audioService.updatePlaylist();
        audioService.setActive(true);
      }

      AudioItem itm = playlist.getItem(trackIndex);
      if (itm != null) {
        // Included and local files skip the cache logic and go straight to the last branch. Remote
        // items go through the cache.
        if (!itm.isIncluded() && !itm.isLocalFile()) {
          // A remote item that is disabled or not cacheable falls through without playing or
          // showing a message.
          if (!itm.isDisabled() && itm.isCacheable()) {
            if (audioCache != null) {
              // A fully cached item always plays locally, whatever the mode.
              if (audioCache.isReady(itm.getUrl())) {
                // Already in the cache, play the local copy
                Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                // The seek bar's position in milliseconds is sent as SEEK_TO and also stored per
                // URL, so playback resumes where the user left it. With no seek bar, the position
                // is 0.
                int position = getSeekPosition();
                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
                audioCache.putInt(itm.getUrl(), position);
                // The label stays STREAMING when the service is already streaming this same file.
                // Otherwise it shows PLAYING.
                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isStreaming()) {
                  setStatusText(CacheStatus.STREAMING);
                } else {
                  setStatusText(CacheStatus.PLAYING);
                }
                startAudioService(playIntent);
              } else if (mode == PlayMode.STREAM) {
                Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                int position = getSeekPosition();
                playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
                audioCache.putInt(itm.getUrl(), position);
                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isPlayingLocal()) {
                  setStatusText(CacheStatus.PLAYING);
                } else {
                  setStatusText(CacheStatus.STREAMING);
                }
                startAudioService(playIntent);
              } else if (isDownloadable(itm.getUrl())) {
                // Download first, then play
                String url = itm.getUrl();
                if (url != null && url.length() > 0) {
                  // Downloads go to external storage, so a missing volume shows a toast and no
                  // download is started.
                  if (StorageChecker.isExternalStorageAvailable()) {
                    audioCache.putInt(itm.getUrl(), getSeekPosition());
                    if (!audioCache.download(url, false, true)) {
                      Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }
                  } else {
                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                  }
                }
              }
            } else {
              // A cacheable remote item cannot be played at all without a bound cache service.
              Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
          }
        } else {
          Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
              getApplicationContext(), AudioService.class);
          playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
          playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
          int position = getSeekPosition();
          playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
          if (audioCache != null) {
            audioCache.putInt(itm.getUrl(), position);
          }
          setStatusText(CacheStatus.PLAYING);
          startAudioService(playIntent);
        }
      }
    }
  }

  private static void addMenuItem(ContextMenu menu, int id, int text) {
    // The item is added only if no item with that id exists yet, so one id never appears twice in
    // the menu.
    boolean addItem = true;
    android.view.MenuItem menuItem = menu.findItem(id);
    if (menuItem != null) {
      addItem = false;
    }
    if (addItem) {
      menu.add(Menu.NONE, id, Menu.NONE, text);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    if (menu != null) {
      // Entries are offered only when both the cache and the playlist are available. Otherwise the
      // menu shows just its header.
      menu.setHeaderTitle(R.string.audio_context_menu_title);

      if (audioCache != null && playlist != null) {
        AudioItem itm = playlist.getItem(trackIndex);
        // If the item is cacheable AND it's not in the cache
        if (itm != null && itm.isCacheable() && !audioCache.isReady(getCurrentUrl())) {
          if (downloadEnabled && isDownloadable(getCurrentUrl())) {
            addMenuItem(menu, MENU_DOWNLOAD_THEN_PLAY, R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
          }
          if (isQueuedOrLoading(getCurrentUrl())) {
            addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
          }

          // Is the file playable
          String url = getCurrentUrl();

          boolean menuFile = false;
          if (audioCache != null) {
            // check if there are any currently playing copies of this url
            CacheStatus status = audioCache.getState(url);
            // Stream is offered only when the state is none of STREAMING, DOWNLOADING, DOWNLOADED,
            // PLAYING and PAUSED. For example, NONE or QUEUED allow it.
            menuFile = status != CacheStatus.STREAMING &&
                       status != CacheStatus.DOWNLOADING &&
                       status != CacheStatus.DOWNLOADED &&
                       status != CacheStatus.PLAYING &&
                       status != CacheStatus.PAUSED;
          }

          if (menuFile) {
            addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
          }

          // If this file is playing, and it's in this activity, allow pause
          boolean currentLoaded = isCurrentActive();
          // isCurrentActive is true only when audioService is non-null, so the isPlaying and
          // isPaused calls here run only with a bound service.
          if (currentLoaded && audioService.isPlaying())
          {
            addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
          }
          if (currentLoaded && (audioService.isPlaying() ||
                                audioService.isPaused())) {
            addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
          }
        } else {
          // Second case: the item is fully cached, not cacheable, or has no item. Play is offered
          // unless this exact track is already playing.
          if (audioService != null) {
            // Check play/pause state
            if (!isCurrentActive() || !audioService.isPlaying()) {
              addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
            }

            // If this file is playing, and it's in this activity, allow pause
            boolean currentLoaded = isCurrentActive();
            if (currentLoaded && audioService.isPlaying()) {
              addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
            }
            if (currentLoaded && (audioService.isPlaying() ||
                                  audioService.isPaused())) {
              addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
            }
          } else {
            // No audio service, only allow play
            if (!isCurrentActive() || !audioService.isPlaying()) {
              addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
            }
          }
        }

        // Rewind appears only when the seek bar has moved past 0.
        if (seekBar != null && seekBar.getProgress() > 0) {
          addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
        }

        // Delete appears only for an item whose cached copy is ready.
        if (audioCache.isReady(getCurrentUrl())) {
          addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = true;
    int id = item.getItemId();
    switch (id) {
      case MENU_PLAY: {
        // Play uses the mode from the preferences, while Stream forces STREAM whatever the
        // preference says.
        playWithMode(playMode);
        break;
      }
      case MENU_STREAM: {
        playWithMode(PlayMode.STREAM);
        break;
      }
      case MENU_PAUSE: {
        boolean currentLoaded = isCurrentActive();
        if (currentLoaded) {
          // Pause is sent only when the shown track is the one loaded in the service.
          pausePlayback();
        }
        break;
      }
      case MENU_STOP: {
        boolean currentLoaded = isPlayingCurrent();
        if (currentLoaded) {
          startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class));
        }
        break;
      }
      case MENU_REWIND: {
        boolean currentLoaded = isPlayingCurrent();
        // This mirrors the options-menu rewind. It resets the service, the cached position of the
        // playlist's current item, and the seek bar only when the shown track is active.
        if (currentLoaded) {
          audioService.seekTo(0);
          if (audioCache != null && playlist != null) {
            AudioItem itm = playlist.getCurrentItem();
            if (itm != null) {
              audioCache.putInt(itm.getUrl(), 0);
            }
          }
          if (getSeekBar() != null && isCurrentActive()) {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        break;
      }

      case MENU_DOWNLOAD_THEN_PLAY: {
        if (audioCache != null) {
          // Download then play passes autoplay true, directly or as the AUTOPLAY extra. The cache
          // receiver then starts playback once the download completes.
          audioCache.download(getCurrentUrl(), false, true);
        } else {
          Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
              null, getApplicationContext(), AudioCacheService.class);
          downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
          downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
          startService(downloadIntent);
        }
        break;
      }

      case MENU_DOWNLOAD: {
        if (audioCache != null) {
          audioCache.download(getCurrentUrl(), false, false);
        } else {
          Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
              null, getApplicationContext(), AudioCacheService.class);
          downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
          downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
          startService(downloadIntent);
        }
        break;
      }

      case MENU_CANCEL_DOWNLOAD: {
        if (audioCache != null) {
          audioCache.cancelDownload(getCurrentUrl());
        }
        break;
      }

      case MENU_DELETE: {
        if (audioCache != null) {
          audioCache.deleteItem(getCurrentUrl());
        } else {
          Intent cmdIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          cmdIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
          startService(cmdIntent);
        }

        break;
      }

      default:
        result = super.onContextItemSelected(item);
        break;
    }
    return result;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog result = null;

    switch (id) {
      // DIALOG_ABOUT is the only dialog this screen creates itself. Other ids go to the base
      // class.
      case DIALOG_ABOUT:
        result = AboutDialogFactory.createAboutDialog(this);
        break;

      default:
        result = super.onCreateDialog(id);
    }
    return result;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dlg) {
    super.onPrepareDialog(id, dlg);
  }


  @Override protected void onStart() {
    super.onStart();
    AdManager.onActivityStarted(this);

    // The playlist is taken from the manager only when none is set yet, for example on the first
    // start.
    if (playlist == null) {
      Playlist p = Podcast3894_PlaylistManager.getCurrentPlaylist();
      p = Podcast3894_PlaylistManager.getCurrentPlaylist();
      playlist = p;
    }

    if (playlist != null) {
      // An index that is already set (restored or from an earlier start) takes precedence over the
      // launch intent's TRACK_INDEX.
      if (trackIndex != -1) {
        playTrack(trackIndex);
      } else {
        Intent intent = getIntent();
        if (intent != null) {
          int index = intent.getIntExtra("TRACK_INDEX", -1);
          if (index != -1) {
            playTrack(index);
          }
        }
      }
    }

    // Set default play mode
    playMode = PodcastPreferences.getDefaultPlayMode(this);

    // Bind the audio service as a streaming player
    if (!audioServiceBound && !audioServiceBinding) {
      audioServiceBinding = true;
      Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    // Bind the audio cache download service
    if (!cacheServiceBound && !cacheServiceBinding) {
      cacheServiceBinding = true;

      Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,  getApplicationContext(), AudioCacheService.class);
      bindService(downloadIntent, cacheConnection, Context.BIND_AUTO_CREATE);
    }

    // Register a receiver to listen for updates from the service
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Podcast3894_Episode$AudioServiceReceiver(this);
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
      fileDownloaderReceiver = new Podcast3894_Episode$FileDownloaderReceiver(this);
      if (fileDownloaderReceiver != null) {
        registerReceiver(fileDownloaderReceiver, filter);
      }
    }

    // Register receiver for audio cache service
    if (cacheReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new Podcast3894_Episode$AudioCacheServiceReceiver(this);
      if (cacheReceiver != null) {
        registerReceiver(cacheReceiver, filter);
      }
    }

    // This call has an effect only once audioService is set, because syncSeekBar checks
    // audioService first.
    syncSeekBar();
  }

  @Override
  protected void onResume() {
    super.onResume();
    AdManager.onActivityResumed(this);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // The shown index is stored under "Track", the key onCreate reads back.
    savedInstanceState.putInt("Track", trackIndex);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    Object o = super.onRetainNonConfigurationInstance();
    return o;
  }

  @Override
  protected void onPause() {
    AdManager.onActivityPaused(this);
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();

    if (audioCache != null) {
      // The cache is saved under the same file name the cache receiver checks for in its LOADED
      // broadcast. Without a bound cache, the save is requested through a SAVE_CACHE intent.
      audioCache.saveCache("Podcast3894_cache.dat");
    } else {
      Intent cmdIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
      cmdIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3894_cache.dat");
      startService(cmdIntent);
    }

    if (audioServiceBound) {
      // Unbinding happens only while bound. Clearing both flags lets the next onStart bind again,
      // and nulling the reference makes every later action check for a missing service.
      unbindService(audioConnection);
      audioServiceBound = false;
      audioServiceBinding = false;
      audioService = null;
    }

    if (cacheServiceBound) {
      unbindService(cacheConnection);
      cacheServiceBound = false;
      cacheServiceBinding = false;
      audioCache = null;
    }

    // All three receivers are unregistered and their fields nulled, so onStart's null checks
    // register them again.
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

    // The cached views are dropped and later looked up again from the layout by getStatusText,
    // getSeekBar and syncSeekBar.
    statusText = null;
    seekBar = null;

    AdManager.onActivityStopped(this);
  }

  @Override protected void onDestroy() {
    AdManager.onActivityDestroyed(this);
    // The ticker is stopped before the activity is torn down, so it does not keep running after
    // the screen is gone.
    if (ticker != null) {
      ticker.stop();
    }
    super.onDestroy();

    if (backgroundImage != null) {
      // Clearing both drawables releases the images held by the background view.
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  public void onBackPressed() {
    AdManager.onActivitySaved(this);
    // Back finishes the activity directly, without calling the base implementation.
    finish();
  }

  void updatePlayButtons(boolean playState) {
    // Views are looked up lazily because this can be called from the receivers at any time. true
    // shows pause and hides play, and the container's tap action switches between play and pause
    // to match.
    if (playButton == null) { playButton = (ImageButton)findViewById(R.id.play); }
    if (pauseButton == null) { pauseButton = (ImageButton)findViewById(R.id.pause); }
    if (buttonsView == null) { buttonsView = findViewById(R.id.buttons); }
    if (buttonsView != null) {
      buttonsView.setOnClickListener(playState ? pauseClickListener : playClickListener);
    }

    if (playButton != null) {
      playButton.setVisibility(playState ? View.GONE : View.VISIBLE);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(playState ? View.VISIBLE : View.GONE);
    }
  }

  // Seekbar
  final SeekBar getSeekBar() {
    // The seek bar is looked up again when the field is null, for example after onStop cleared it.
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    return seekBar;
  }

  final void showAnimation() {
    // Stops the ticker and leaves the time visible. Nothing happens until currentTimeText has been
    // looked up once by setCurrentTime.
    if (ticker != null && currentTimeText != null) {
      ticker.stop();
      currentTimeText.setVisibility(View.VISIBLE);
    }
  }

  final void startAnimation() {
    if (ticker != null) {
      // Starts the ticker, which the Paused state uses to animate the elapsed time.
      ticker.start();
    }
  }

  final void setCurrentTime(String timeString) {
    if (currentTimeText == null) {
      currentTimeText = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeText != null) {
      currentTimeText.setText(timeString);
    }
  }

  final void resetProgress() {
    // Sets the seek bar to 0 and the time label to "0:00". A missing seek bar still gets its label
    // reset.
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  final void syncSeekBar() {
    // The seek bar is always looked up again here, which refreshes the field after onStop cleared
    // it. Without a bound service, nothing is synced.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null && audioService != null) {
      boolean isPlayingCurrent = false;
      boolean isPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
      if (isPlaying) {
        if (audioService.getTrackIndex() == trackIndex) {
          isPlayingCurrent = true;
        }
      }
      // When the service is prepared and on this track, its duration and position in milliseconds
      // drive the bar. Otherwise the position saved in the cache for the shown URL is used.
      if (audioService.isPrepared() && isPlayingCurrent) {
        // Audio service is ready
        seekBar.setMax(audioService.getDuration());
        int position = audioService.getPosition();
        if (position > 0) {
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.formatMillis(position));
        } else {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }

        // Get track length
        position = audioService.getDuration();
        if (position > 0) {
          setTotalTime(TimeFormatter.formatMillis(position));
        } else {
          setTotalTime("0:00");
        }

        if (audioService.isPlaying()) {
          // The first progress update is scheduled 1000 ms later, and only while the service is
          // playing.
          seekBar.postDelayed(progressUpdater, 1000);
        }
      } else {
        // Load from cache, if available
        int position = 0;
        AudioItem itm = null;
        if (playlist != null) {
          itm = playlist.getItem(trackIndex);
        }
        if (audioCache != null && itm != null) {
          position = audioCache.getInt(itm.getUrl());
          if (position > 0) {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.formatMillis(position));
          } else {
            // Nothing cached
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        } else {
          // Nothing cached
          seekBar.setProgress(0);
        }
      }

      // A new change listener is attached on every sync.
      seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener7(this));

      // Always make sure the correct state is displayed for the playing service
      boolean playing = audioService.isPlaying();
      // The pause button shows only when the service is playing and is on this exact track.
      updatePlayButtons(playing && isPlayingCurrent);
    }
  }

  private int getSeekPosition() {
    // Returns the seek bar's progress in milliseconds, or 0 when there is no seek bar.
    int result = 0;
    SeekBar seekBar = getSeekBar();
    if (seekBar != null) {
      result = seekBar.getProgress();
    }
    return result;
  }

  private TextView getStatusText() {
    // The status view is looked up lazily and cached. onStop clears the field so it is looked up
    // again.
    if (statusText == null) {
      statusText = (TextView)findViewById(R.id.status_text);
    }
    return statusText;
  }

  final CacheStatus statusFor(String url, CacheStatus defaultStatus) {
    // The cache's state wins unless it is NONE or no cache is bound. For example, cached
    // DOWNLOADED with default PLAYING gives DOWNLOADED, while NONE with default PLAYING gives
    // PLAYING.
    CacheStatus status = CacheStatus.NONE;
    if (audioCache != null) {
      status = audioCache.getState(url);
    }
    if (status == CacheStatus.NONE) {
      status = defaultStatus;
    }
    return status;
  }

  void setStatusText(CacheStatus status) {
    TextView statusText = getStatusText();
    if (statusText != null) {
      // Stopped and ready states show no text
      if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
        statusText.setText(status.getLabel(this));
      } else {
        statusText.setText("");
      }
    }
  }

  void setStatusMessage(String msg) {
    TextView statusText = getStatusText();
    if (statusText != null) {
      statusText.setText(msg);
    }
  }

  final void refreshStatus(String url) {
    // Without a bound cache the status line is left unchanged.
    if (audioCache != null) {
      CacheStatus status = audioCache.getState(url);
      setStatusText(status);
    }
  }

  final void restoreProgress(String url) {
    if (audioCache != null) {
      int position = audioCache.getInt(url);
      // A saved position above 0 is shown only if a seek bar exists. A position of 0 or less
      // resets both the bar and the time label.
      if (position > 0 && getSeekBar() != null) {
        seekBar.setProgress(position);
        setCurrentTime(TimeFormatter.formatMillis(position));
      } else if (position <= 0) {
        resetProgress();
      }
    }
  }
  
  final String getCurrentUrl() {
    // Returns "" when there is no playlist or no item at trackIndex. Callers rely on that empty
    // value to reject matches.
    String url = "";
    if (playlist != null && playlist.getItem(trackIndex) != null) {
      return playlist.getItem(trackIndex).getUrl();
    } else {
      return url;
    }
  }
  
  private void setTotalTime(String timeString) {
    if (totalTimeText == null) {
      totalTimeText = (TextView)findViewById(R.id.time_total);
    }
    if (totalTimeText != null) {
      totalTimeText.setText(timeString);
    }
  }

  final void updateGotoItem() {
    if (gotoTrackItem != null) {
      // The desired visibility is compared with the current one, and the menu is invalidated only
      // when they differ, which avoids redrawing the action bar on every state broadcast.
      boolean makeGotoItemVisible = gotoTrackItem.isVisible();
      boolean isGotoItemVisible = audioService != null &&
                                  trackIndex != -1 &&
                                  isPlayingCurrent() &&
                                  !(playlist != null && playlist.getCurrentIndex() == trackIndex);

      if (makeGotoItemVisible != isGotoItemVisible) {
        gotoTrackItem.setVisible(isGotoItemVisible);
        invalidateOptionsMenu();
      }
    }
  }

  final void updateMenuItems() {
    // This applies the same visibility rules as onPrepareOptionsMenu, but changes only items whose
    // visibility differs and invalidates the menu at most once. In this method the cancel item
    // follows only the DOWNLOADING state.
    boolean invalidatePlease = false;

    if (audioCache != null && playlist != null) {
      String url = getCurrentUrl();
      AudioItem itm = playlist.getItem(trackIndex);
      boolean isCacheable = false;
      if (itm != null) {
        isCacheable = itm.isCacheable() && !audioCache.isReady(url);
      }

      if (downloadItem != null) {
        boolean makeVisible = isCacheable && isDownloadable(url);
        boolean isVisible = downloadItem.isVisible();
        if (isVisible != makeVisible) {
          invalidatePlease = true;
          downloadItem.setVisible(makeVisible);
        }
      }

      if (cancelDownloadItem != null) {
        boolean makeVisible = isCacheable && (audioCache != null && audioCache.getState(url) == CacheStatus.DOWNLOADING);
        boolean isVisible = cancelDownloadItem.isVisible();
        if (isVisible != makeVisible) {
          invalidatePlease = true;
          cancelDownloadItem.setVisible(makeVisible);
        }
      }

      if (deleteItem != null) {
        boolean makeVisible = itm != null && itm.isCacheable() && audioCache.isReady(url);
        boolean isVisible = deleteItem.isVisible();
        if (isVisible != makeVisible) {
          invalidatePlease = true;
          deleteItem.setVisible(makeVisible);
        }
      }
    } else {
      if (downloadItem != null) {
        if (downloadItem.isVisible()) {
          downloadItem.setVisible(false);
          invalidatePlease = true;
        }
      }
      if (cancelDownloadItem != null &&
          cancelDownloadItem.isVisible()) {
        cancelDownloadItem.setVisible(false);
        invalidatePlease = true;
      }
      if (deleteItem != null && deleteItem.isVisible()) {
        deleteItem.setVisible(false);
        invalidatePlease = true;
      }
    }

    if (invalidatePlease) {
      invalidateOptionsMenu();
    }
  }

  /**
   * Ids for items added to the context menu by addMenuItem and dispatched in
   * onContextItemSelected. Each value from 11 to 19 is distinct.
   */
  static final int MENU_DOWNLOAD_THEN_PLAY = 11;
  static final int MENU_DOWNLOAD = 12;
  static final int MENU_CANCEL_DOWNLOAD = 13;
  static final int MENU_STREAM = 14;
  static final int MENU_PLAY = 15;
  static final int MENU_PAUSE = 16;
  static final int MENU_STOP = 17;
  static final int MENU_REWIND = 18;
  static final int MENU_DELETE = 19;

  /**
   * Dialog id handled by onCreateDialog.
   */
  static final int DIALOG_ABOUT = 0;
}
