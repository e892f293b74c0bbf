/*
 * Shows a podcast playlist as a list and drives playback, downloads, sharing and track info
 * through a bound audio service, a bound cache service and a playlist manager service. onCreate
 * either asks the manager to load a saved playlist or builds one at once from resource arrays.
 * Later playlists arrive through the receivers registered in onStart and removed in onStop.
 * Playback commands are sent to the audio service as intents built from its action names, while
 * the cache service answers download and position queries for menus and rows. Track info is
 * fetched by one background task at a time, and its results sit in fields that survive recreation.
 */
package com.mivorio.dev236075.app245542;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast3897 extends SherlockListActivity implements View.OnClickListener {

  /**
   * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog. The
   * CONTEXT_ values below are menu group ids, so the group of a selected item picks the action.
   */
  private static final int DIALOG_ABOUT = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;

  // Context menu groups
  private static final int CONTEXT_RINGTONE = 1;
  private static final int CONTEXT_NOTIFICATION = 2;
  private static final int CONTEXT_ALARM = 3;
  private static final int CONTEXT_SHARE = 4;
  private static final int CONTEXT_TRACK_INFO = 6;
  private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
  private static final int CONTEXT_DOWNLOAD = 12;
  private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
  private static final int CONTEXT_STREAM = 14;
  private static final int CONTEXT_PLAY = 15;
  private static final int CONTEXT_PAUSE = 16;
  private static final int CONTEXT_STOP = 17;
  private static final int CONTEXT_REWIND = 18;
  private static final int CONTEXT_DELETE = 19;

  /**
   * Preference key holding the repeat mode's enum name. setRepeatMode writes it and onClick reads
   * it back. The other STATE_ keys are Bundle keys used by onSaveInstanceState and onCreate.
   */
  private static final String STATE_REPEAT_MODE_PREFERENCE = "REPEAT_MODE";
  private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String STATE_TRACK_INFO_SCROLL_POS = "TrackInfoScrollY";
  private static final String STATE_STATUS_TEXT = "StatusText";
  private static final String STATE_PROGRESS_RUNNING = "StartProgressWhenActionReady";
  private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

  /**
   * Stays -1 until onCreate resolves it. A value set before onCreate is kept.
   */
  int themeIndex = -1;

  /**
   * serviceBound and serviceBinding keep the audio service from being bound twice.
   * bindAudioService and playTrack bind only when the relevant flags are clear, and onStop clears
   * both after unbinding.
   */
  boolean serviceBound = false;
  private boolean serviceBinding = false;

  /**
   * Each flag gates its own ringtone, notification or alarm action in onContextItemSelected. The
   * action is skipped when the flag is false.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  /**
   * When false, onCreateOptionsMenu removes the share item instead of attaching a
   * ShareActionProvider to it.
   */
  private boolean shareMenuEnabled = false;
  /**
   * Refresh item kept from onCreateOptionsMenu so the spinner can be placed on it. It is null when
   * the menu has no refresh action or has not been created yet.
   */
  private MenuItem refreshMenuItem;
  AudioCacheService audioCacheService;
  private com.mivorio.dev236075.app245542.Podcast3897$AudioCacheServiceReceiver audioCacheReceiver;
  boolean cacheServiceBound;
  private boolean cacheServiceBinding;

  private static ThemeHelper themeResolver = new ThemeHelper();
  Playlist playlist;
  /**
   * Added to an adapter position to get a playlist index, in the list click handler and in both
   * context menu handlers.
   */
  private int listOffset;
  /**
   * playlistExpandable says whether the resource arrays describe an expandable playlist.
   * needRefreshAction keeps the refresh item in the options menu. progressActive records a spinner
   * request made before the refresh item existed. All three are saved in the Bundle.
   */
  private boolean playlistExpandable;
  private boolean needRefreshAction;
  private boolean progressActive;
  // Save information on whether the current track info is being displayed
  boolean showingTrackInfo;
  /**
   * Item whose info is being fetched. onSaveInstanceState stores it only while it is non-null, and
   * its presence after recreation tells onCreate that metadata was still being retrieved.
   */
  AudioItem trackInfoItem;
  /**
   * Fetched text for the track info dialog. onPrepareDialog hides the heading, line and text of
   * any section whose field is null or empty.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Scroll offset of the dialog's scroll view, read in onSaveInstanceState while the dialog shows
   * and restored in onCreate, defaulting to 0.
   */
  int trackInfoScrollY;

  com.mivorio.dev236075.app245542.Podcast3897CacheCheckTask cacheLoadTask;

  /**
   * Static, so its value is shared by every instance. When false, onCreateContextMenu leaves out
   * the download items.
   */
  private static boolean cacheEnabled = true;

  /**
   * Last text given to setTrackTitle. It is saved in the Bundle, and onCreate shows it again when
   * it is non-null.
   */
  private String statusText;

  /**
   * Overwritten in onStart from PodcastPreferences.getDefaultPlayMode.
   */
  private PlayMode playbackMode = PlayMode.STREAM;

  private TextView trackTitleView;
  private ImageView frostingImage;
  SeekBar seekBar;
  TextView timeCurrentView;
  private View trackInfoView;
  /**
   * A single toast, created on first use by showMessage and reused after that, so each new message
   * replaces the text of that same toast.
   */
  private Toast toast = null;
  /**
   * Saved scroll state of the list. onRestoreInstanceState sets it, and onResume applies it once
   * and then clears it.
   */
  private Parcelable listState;
  /**
   * Set in onRetainNonConfigurationInstance and reset in onPause.
   */
  private boolean retainingInstance;
  /**
   * The running track info task, replaced by each fetch in onPrepareDialog and cancelled in
   * onDestroy.
   */
  TrackInfoTask currentLoadTask;
  private com.mivorio.dev236075.app245542.Podcast3897$SetRingtoneReceiver ringtoneReceiver;
  private com.mivorio.dev236075.app245542.Podcast3897$AudioServiceReceiver audioServiceReceiver;
  private com.mivorio.dev236075.app245542.Podcast3897$PlaylistManagerReceiver playlistReceiver;
  AudioCache listUpdater;
  AudioService audioService;

  /**
   * When true, the next updateListView starts track 0 if the service is stopped, or is paused on a
   * different playlist, and then clears the flag. onCreate resets it to false.
   */
  boolean resumeRequested = false;
  boolean pendingPlaybackSync;

  private final Handler uiHandler = new Handler();

  /**
   * Display rotation recorded in onCreate. It stays -1 when no default display is returned.
   */
  private int displayRotation = -1;

  private com.mivorio.dev236075.app245542.ProgressTicker cacheTaskRunner =
          new com.mivorio.dev236075.app245542.ProgressTicker(new com.mivorio.dev236075.app245542.BlinkRunnable6(this));

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode,
                                  final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    AdManager.onActivityBackPressed(this);

    // Call superclass implementation
    super.onBackPressed();
  }

  @Override
  public void onClick(final View v) {
    if (v == null) {
      return;
    }
    final int id = v.getId();

    // Play first hands the service this playlist, so TRACK_INDEX refers to the same list. With no
    // playlist, index 0 is sent.
    if (id == R.id.play) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.updatePlaylist();

        final Intent action =
                new Intent(audioService.getPlayAction(), null, this, audioService
                        .getClass());
        action.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", playlist == null ? 0 : playlist
                .getCurrentIndex());
        action.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
        startService(action);
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        final Intent action =
                new Intent(audioService.getPauseAction(), null, this, audioService
                        .getClass());
        startService(action);
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        final Intent action =
                new Intent(audioService.getStopAction(), null, this, audioService
                        .getClass());
        startService(action);
      }
    } else if (id == R.id.prev) {
      // Previous and next go through the service only while it holds this playlist. Otherwise they
      // move the current index in the local playlist and redraw the rows. Without a playlist, a
      // toast is shown instead.
      if (isCurrentPlaylistPlaying()) {
        final Intent action =
                new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());
        startService(action);
      } else if (playlist != null) {
        playlist.previous();
        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                .show();
      }
    } else if (id == R.id.next) {
      if (isCurrentPlaylistPlaying()) {
        final Intent action =
                new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());
        startService(action);
      } else if (playlist != null) {
        playlist.next(com.mivorio.dev236075.app245542.AdvanceMode.MANUAL);
        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                .show();
      }
    } else if (id == R.id.indicator_shuffle_box) {
      // Toggles between the two shuffle modes, using getShuffleMode to read the current state.
      if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
        setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    } else if (id == R.id.indicator_repeat_box) {
      // The current repeat mode comes from the preferences, not from the playlist, and cycles OFF
      // to ONE_TRACK to ALL_TRACKS and back to OFF. For example, a stored ONE_TRACK becomes
      // ALL_TRACKS with the repeating-all message. A stored name that is not a RepeatMode constant
      // makes valueOf throw.
      final RepeatMode newMode;
      String message = null;
      final RepeatMode currentMode = RepeatMode.valueOf(
              getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity",
                      MODE_PRIVATE).getString(STATE_REPEAT_MODE_PREFERENCE, RepeatMode.OFF.name()));

      switch (currentMode) {
        case OFF:
          newMode = RepeatMode.ONE_TRACK;
          message = getString(R.string.repeating_current_song);
          break;
        case ONE_TRACK:
          newMode = RepeatMode.ALL_TRACKS;
          message = getString(R.string.repeating_all_songs);
          break;
        case ALL_TRACKS:
          newMode = RepeatMode.OFF;
          message = getString(R.string.repeat_is_off);
          break;
        // Any other constant keeps the current mode, and the check that follows then skips
        // setRepeatMode.
        default:
          newMode = currentMode;
      }
      if (newMode != currentMode) {
        setRepeatMode(newMode, message);
      }
    }
  }

  @Override
  public boolean onContextItemSelected(final android.view.MenuItem item) {
    // The group id selects the action, and listOffset turns the item id into a playlist index. For
    // example, item id 3 with an offset of 0 acts on track 3. An id of -1 goes to the superclass
    // instead.
    boolean retVal = false;
    final int index = item.getItemId();
    if (index != -1) {
      retVal = true;
      final int group = item.getGroupId();
      final int realPosition = index + listOffset;
      switch (group) {
        case CONTEXT_RINGTONE:
          if (ringtoneEnabled) {
            setAsRingtone(realPosition, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case CONTEXT_NOTIFICATION:
          if (notificationEnabled) {
            setAsRingtone(realPosition, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case CONTEXT_ALARM:
          if (alarmEnabled) {
            setAsRingtone(realPosition, RingtoneManager.TYPE_ALARM);
          }
          break;
        case CONTEXT_SHARE:
          // The share text comes from buildTrackLabel. A zero-length label falls back to the app
          // title, formatted with the same listening_to string.
          if (shareEnabled) {
            Intent shareIntent = null;
            if (playlist != null) {
              final AudioItem listItem = playlist.getItem(realPosition);
              if (listItem != null) {
                String shareSubject = buildTrackLabel(listItem);
                if (shareSubject.length() == 0) {
                  shareSubject =
                          getString(R.string.listening_to, UiHelper.getAppTitle(
                                  this, themeIndex));
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent
                        .putExtra(android.content.Intent.EXTRA_TEXT,
                                shareSubject);
              } else {
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist,
                      Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        case CONTEXT_PLAY:
          playTrack(realPosition);
          break;
        // Pause and stop act only when the service plays this playlist and the row is its current
        // track. Taps on any other row change nothing.
        case CONTEXT_PAUSE: {
          if (audioService != null) {
            boolean playing = isCurrentPlaylistPlaying();
            if (playing && playlist.isCurrentIndex(realPosition)) {
              audioService.updatePlaylist();
              audioService.setPlayRequested(true);
              Intent action =
                      new Intent(audioService.getPauseAction(), null, this,
                              audioService.getClass());
              startService(action);
            }
          }
          break;
        }
        case CONTEXT_STOP: {
          if (audioService != null) {
            boolean playing = isCurrentPlaylistPlaying();
            if (playing && playlist.isCurrentIndex(realPosition)) {
              audioService.updatePlaylist();
              audioService.setPlayRequested(true);
              Intent action =
                      new Intent(audioService.getStopAction(), null, this,
                              audioService.getClass());
              startService(action);
            }
          }
          break;
        }
        // On the playing track, rewind seeks the service to 0 and also clears the saved position.
        // On any other track it only sets the cache's saved position to 0. Either way, the next
        // playTrack sends 0 as SEEK_TO, and the row is redrawn only when something changed.
        case CONTEXT_REWIND: {
          boolean modified = false;
          if (audioService != null && playlist != null) {
            boolean playing = isCurrentPlaylistPlaying();
            if (playing && playlist.isCurrentIndex(realPosition)) {
              audioService.updatePlaylist();
              audioService.setPlayRequested(true);
              audioService.seekTo(0);
              modified = true;
              if (audioCacheService != null) {
                final String filename = playlist.getFileName(realPosition);
                audioCacheService.setPlaybackPosition(filename, 0);
              }
            } else if (audioCacheService != null) {
              final String filename = playlist.getFileName(realPosition);
              audioCacheService.setPlaybackPosition(filename, 0);
              modified = true;
            }
          }
          if (modified) {
            final BaseAdapter adapter =
                    (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
          break;
        }
        // Only stores the item and opens the progress dialog. onPrepareDialog then starts the
        // fetch for the stored item.
        case CONTEXT_TRACK_INFO:
          if (playlist != null) {
            final AudioItem listItem = playlist.getItem(realPosition);
            if (listItem != null) {
              listItem.getTrackType().isLiveStream();
              trackInfoItem = listItem;
              showDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
          break;
        // Live streams and non-downloadable items are ignored. With the cache service bound, the
        // download is called on it directly. Otherwise the request is sent as an intent with
        // AUTOPLAY true, the extra the cache receiver checks on DOWNLOADED broadcasts before
        // starting playback.
        case CONTEXT_DOWNLOAD_AND_PLAY:
          if (playlist != null) {
            final AudioItem listItem = playlist.getItem(realPosition);
            if (listItem != null && listItem.isDownloadable()
                    && !listItem.getTrackType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(
                        listItem.getFileName(), false, true);
              } else {
                final Intent action =
                        new Intent(
                                "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(),
                                AudioCacheService.class);
                action.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", listItem.getFileName());
                action.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                startService(action);
              }
            }
          }
          break;
        // Same path as download and play, but with AUTOPLAY false, so a finished download does not
        // start playing.
        case CONTEXT_DOWNLOAD:
          if (playlist != null) {
            final AudioItem listItem = playlist.getItem(realPosition);
            if (listItem != null && listItem.isDownloadable()
                    && !listItem.getTrackType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(
                        listItem.getFileName(), false, false);
              } else {
                final Intent action =
                        new Intent(
                                "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(),
                                AudioCacheService.class);
                action.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", listItem.getFileName());
                action.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                startService(action);
              }
            }
          }
          break;
        // Cancelling needs the bound cache service. Unlike download and delete, there is no intent
        // fallback.
        case CONTEXT_CANCEL_DOWNLOAD:
          if (playlist != null && audioCacheService != null) {
            final AudioItem listItem = playlist.getItem(realPosition);
            if (listItem != null) {
              audioCacheService.cancelDownload(listItem.getFileName());
            }
          }
          break;
        // Streaming uses the same playTrack path as play, including the saved cache position sent
        // as SEEK_TO.
        case CONTEXT_STREAM:
          playTrack(realPosition);
          break;
        // Deletes through the bound cache service, or through a DELETE intent when it is not
        // bound. The cache receiver's DELETED branch then tells the user.
        case CONTEXT_DELETE:
          if (playlist != null) {
            final AudioItem listItem = playlist.getItem(realPosition);
            if (listItem != null) {
              if (audioCacheService != null) {
                audioCacheService
                        .delete(listItem.getFileName());
              } else {
                final Intent action =
                        new Intent(
                                "com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
                                null, getApplicationContext(),
                                AudioCacheService.class);
                action.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", listItem.getFileName());
                startService(action);
              }
            }
          }
          break;
        // Unknown groups defer to the superclass, and its result is returned.
        default:
          retVal = super.onContextItemSelected(item);
      }
    } else {
      retVal = super.onContextItemSelected(item);
    }
    return retVal;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    // The theme is resolved only once, so a value already set is kept.
    if (themeIndex == -1) {
      themeIndex = UiHelper.getThemeIndex(this);
    }

    final ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      UiHelper.setupActionBar(actionBar, false,
              themeResolver.getIdentifier(this, "button_grid"));
      UiHelper.applyTheme(this, actionBar, themeIndex);
    }

    final ListView lv = getListView();
    registerForContextMenu(lv);
    final View v = findViewById(R.id.background_frosting);
    if (v != null) {
      v.setBackgroundColor(0x7F333333);
    }

    // Check whether there was a dialog showing
    boolean retrievingMetadata = false;
    // Restores the track info fields. A dialog that was showing, or an item whose info was still
    // pending, both count as retrieving metadata, which shortens the playlist's maximum age below.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
      retrievingMetadata = showingTrackInfo;
      trackInfoItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
      if (trackInfoItem != null) {
        retrievingMetadata = true;
      }
      trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_POS, 0);

      statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      progressActive = savedInstanceState.getBoolean(STATE_PROGRESS_RUNNING);
      needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
    }

    // Cleared on every create, so a pending sync never carries over into a new instance.
    pendingPlaybackSync = false;

    // When the playlist manager is idle, work starts now. When it is already loading or expanding,
    // its broadcast will deliver the playlist, and only the flags and the spinner are restored
    // here.
    if (!Podcast3897_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3897_track_types,
              R.array.Podcast3897_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // Maximum age for the saved playlist: 0 ms while a track info dialog was showing or
        // pending, otherwise 24 × 60 × 60 × 1000 = 86,400,000 ms.
        long expiryWindow = showingTrackInfo || retrievingMetadata ? 0
                // default to 1 day
                : 1000 * 60 * 60 * 24;
        loadPlaylist(expiryWindow);
      } else {
        // A non-expandable playlist is built synchronously from the four resource arrays and shown
        // at once, with no round trip through the manager.
        playlist =
                new com.mivorio.dev236075.app245542.PlaylistExpander(this)
                        .setName("Podcast3897/podcast_playlist_245542_236075_3897")
                        .addTracks(this,
                                R.array.Podcast3897_track_files,
                                R.array.Podcast3897_track_titles,
                                R.array.Podcast3897_track_descriptions,
                                R.array.Podcast3897_track_types)
                        .setExpandMode(com.mivorio.dev236075.app245542.ExpandMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(com.mivorio.dev236075.app245542.RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev236075.app245542.Podcast3897_Episode").build();
        updateListView(lv);
      }
    } else {
      // On a fresh start, the expandable and refresh flags are computed from the resources. After
      // recreation, the values restored from the Bundle are kept.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
                R.array.Podcast3897_track_types, R.array.Podcast3897_track_files);
        needRefreshAction = playlistExpandable;
      }
      // If the manager is expanding, the spinner is requested. Because no options menu exists yet,
      // this only sets progressActive, which onCreateOptionsMenu acts on later.
      if (Podcast3897_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // While this activity is in front, the volume keys adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdManager.showBannerAd(this, (LinearLayout)
            findViewById(R.id.contentLayout));

    com.mivorio.dev236075.app245542.ThemeApplier.apply(this);
    // Save the current rotation
    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  /**
   * Builds the per-row menu. Nothing is added unless the row maps to a valid playlist index. Track
   * actions need the bound cache service, and only Share and Track info are offered without it.
   * Item ids carry info.position, not the playlist index.
   */
  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View v,
                                  final ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    final AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
    final int selectedPosition = info.position;
    final int listPosition = listOffset + selectedPosition;

    if (playlist != null && playlist.isValidIndex(listPosition)) {
      final AudioItem track = playlist.getItem(listPosition);
      boolean playing;

      // Set the context menu header as the track title
      if (track != null) {
        menu.setHeaderTitle(track.getTitle());
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (audioCacheService != null) {
        // For a remote, downloadable file that the cache does not report ready, this branch offers
        // download, cancel, stream and transport items. Local or ready files take the else branch,
        // which offers play, pause, stop, rewind and delete.
        if (track != null && track.isDownloadable() && !track.isLocalFile()
                && !audioCacheService.isReady(track.getFileName())) {
          if (cacheEnabled) {
            // If the track is not already being downloaded or queued to
            // download, add the download option
            final String filename =
                    track.getFileName();
            final CacheStatus downloadStatus = audioCacheService.getStatus(filename);
            // Download is offered unless the file is queued, downloading, downloaded or playing.
            // Download and play is also hidden while the file streams, so a STREAMING file gets
            // only Download.
            boolean downloadEnabled =
                    audioCacheService != null
                            && downloadStatus != CacheStatus.QUEUED
                            && downloadStatus != CacheStatus.DOWNLOADING
                            && downloadStatus != CacheStatus.DOWNLOADED
                            && downloadStatus != CacheStatus.PLAYING;
            if (downloadEnabled) {
              if (audioCacheService
                      .getStatus(track.getFileName()) != CacheStatus.STREAMING) {
                menu.add(CONTEXT_DOWNLOAD_AND_PLAY,
                        info.position, 0,
                        R.string.audio_context_menu_download_and_play);
              }
              menu.add(CONTEXT_DOWNLOAD, info.position,
                      0, R.string.audio_context_menu_download);
            }
          }

          final String filename = track.getFileName();
          final boolean cancelEnabled =
                  audioCacheService != null
                          && audioCacheService
                          .getStatus(filename) == CacheStatus.DOWNLOADING;
          if (cancelEnabled) {
            menu.add(CONTEXT_CANCEL_DOWNLOAD, info.position, 0,
                    R.string.audio_context_menu_cancel_download);
          }
          // If the file is not already playing or being streamed...
          final String filename2 = track.getFileName();
          final CacheStatus streamStatus = audioCacheService.getStatus(filename2);
          // Stream is hidden while the file is streaming, downloading, downloaded or playing. A
          // QUEUED file can still be streamed.
          boolean streamEnabled =
                  audioCacheService != null
                          && streamStatus != CacheStatus.STREAMING
                          && streamStatus != CacheStatus.DOWNLOADING
                          && streamStatus != CacheStatus.DOWNLOADED
                          && streamStatus != CacheStatus.PLAYING;
          if (streamEnabled) {
            // Add the 'Stream' option
            menu.add(CONTEXT_STREAM, info.position, 0,
                    R.string.audio_context_menu_stream);
          }
          // Here playing means the service holds this playlist and this row is its current index.
          // Pause also needs the service to report playing, and Stop needs it playing or paused.
          playing =
                  audioService != null
                          && playlist.matches(audioService
                          .getPlaylist())
                          && playlist.isCurrentIndex(listPosition);
          if (playing && audioService.isPlaying()) {
            menu.add(CONTEXT_PAUSE, info.position, 0,
                    R.string.audio_context_menu_pause);
          }
          if (playing
                  && (audioService.isPlaying() || audioService
                  .isPaused())) {
            menu.add(CONTEXT_STOP, info.position, 0,
                    R.string.audio_context_menu_stop);
            if (audioService != null
                    && audioService.getPosition() > 0) {
              menu.add(CONTEXT_REWIND, info.position, 0,
                      R.string.audio_context_menu_rewind);
            }
          } else if (audioCacheService
                  .getPlaybackPosition(track.getFileName()) > 0) {
            // If this track is not playing but has a previous playback
            // position, offer to rewind it
            menu.add(CONTEXT_REWIND, info.position, 0,
                    R.string.audio_context_menu_rewind);
          }
        } else {
          // Offer play, pause and stop depending on the player state
          playing =
                  audioService != null
                          && playlist.matches(audioService
                          .getPlaylist())
                          && playlist.isCurrentIndex(listPosition);
          // This branch takes the player state from the playlist, not from the service. Play is
          // shown unless this row is current and that state is Playing.
          PlayerState state = playlist.getPlayerState();
          if (!playing || state != PlayerState.Playing) {
            menu.add(CONTEXT_PLAY, info.position, 0,
                    R.string.audio_context_menu_play);
          }
          if (playing) {
            if (state == PlayerState.Playing
                    || state == PlayerState.Preparing) {
              menu.add(CONTEXT_PAUSE, info.position, 0,
                      R.string.audio_context_menu_pause);
            }
            if (state != PlayerState.Stopped) {
              menu.add(CONTEXT_STOP, info.position, 0,
                      R.string.audio_context_menu_stop);
            }
            if (audioService != null
                    && audioService.getPosition() > 0) {
              menu.add(CONTEXT_REWIND, info.position, 0,
                      R.string.audio_context_menu_rewind);
            }
          } else if (audioCacheService.getPlaybackPosition(track.getFileName()) > 0) {
            // If this track is not playing but has a previous playback
            // position, offer to rewind it
            menu.add(CONTEXT_REWIND, info.position, 0,
                    R.string.audio_context_menu_rewind);
          }

          // Delete is offered only for a file the cache reports ready.
          if (track != null && audioCacheService.isReady(track.getFileName())) {
            menu.add(CONTEXT_DELETE, info.position, 0,
                    R.string.audio_context_menu_delete);
          }
        }
      }
      // Share and Track info are added whenever shareEnabled is true, even when the cache service
      // is not bound.
      if (shareEnabled) {
        menu.add(CONTEXT_SHARE, info.position, 0,
                R.string.audio_context_menu_share);
        menu.add(CONTEXT_TRACK_INFO, info.position, 0,
                R.string.audio_context_menu_track_info);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_GETTING_TRACK_INFO: {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new Podcast3897LoadCancelListener(this));
        break;
      }
      case DIALOG_ABOUT:
        dialog = AboutDialogFactory.createAboutDialog(this);
        break;
      case DIALOG_TRACK_INFO:
        // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach its
        // child views later.
        trackInfoView =
                LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
        dialog =
                new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Podcast3897TrackInfoCloseListener(this))
                        .setOnCancelListener(
                                new Podcast3897TrackInfoCancelListener(this))
                        .create();
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_list_options_menu, menu);
    // The share intent is built once, when the menu is created, so it describes the track that was
    // current at that moment.
    if (shareMenuEnabled) {
      final MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        final ShareActionProvider actionProvider =
                (ShareActionProvider) item.getActionProvider();
        if (actionProvider != null) {
          actionProvider.setShareHistoryFileName("share_history.xml");
          actionProvider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    UiHelper.inflateCommonMenu(inflater, menu, true);

    // A spinner requested before the menu existed (progressActive) is shown now that the refresh
    // item is known.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressActive) {
        showRefreshProgress();
      }
    } else {
      // Don't show the refresh menu item if the playlist is not expandable
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    AdManager.onActivityDestroyed(this);

    // Call superclass implementation
    super.onDestroy();

    final AudioService service = audioService;
    // Cancels any running track info fetch, then drops the references to the pending item, the
    // service and the frosting image's drawables.
    if (currentLoadTask != null) {
      currentLoadTask.cancel(true);
      currentLoadTask = null;
    }

    trackInfoItem = null;
    audioService = null;
    if (frostingImage != null) {
      frostingImage.setImageDrawable(null);
      frostingImage.setBackgroundDrawable(null);
      frostingImage = null;
    }
  }

  @Override
  protected void onListItemClick(final ListView l, final View v,
                                 final int position, final long id) {
    // Start an activity containing the GUI for this audio
    final int realPosition = listOffset + position;
    if (realPosition >= 0) {
      Intent intent =
              new Intent(this, Podcast3897_Episode.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("TRACK_INDEX", realPosition);
      // The playlist is handed to Podcast3897_PlaylistManager.setCurrentPlaylist before the
      // episode screen starts. The start itself is wrapped in a task that is given to the ad
      // manager's interstitial call.
      com.mivorio.dev236075.app245542.Podcast3897_PlaylistManager.setCurrentPlaylist(playlist);
      Runnable task =
              new com.mivorio.dev236075.app245542.StartActivityTask(this, intent);
      com.mivorio.dev236075.app245542.AdManager
              .showInterstitialAd(this, task);
    }

    // Call superclass implementation
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // retVal starts true, and only cases that cannot act clear it. A false result falls through to
    // UiHelper.handleMenuItem and then to the superclass.
    boolean retVal = true;
    switch (item.getItemId()) {
      case R.id.preferences:
        startActivity(new Intent(this, PodcastPreferences.class));
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(ShuffleMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setShuffleMode(ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
        // The repeat items need a playlist. The shuffle items do not, because setShuffleMode
        // checks the service and playlist for null itself.
        if (playlist != null) {
          setRepeatMode(com.mivorio.dev236075.app245542.RepeatMode.OFF, null);
        } else {
          retVal = false;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(com.mivorio.dev236075.app245542.RepeatMode.ONE_TRACK, null);
        } else {
          retVal = false;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(com.mivorio.dev236075.app245542.RepeatMode.ALL_TRACKS, null);
        } else {
          retVal = false;
        }
        break;
      // Saving the scroll position before expanding lets updateListView return to the same rows
      // once the expanded list arrives.
      case R.id.refresh:
        // Force expansion of the playlist from the resource arrays
        saveListState();
        expandPlaylist();
        break;
      case R.id.stop:
        if (audioService != null) {
          final Intent action =
                  new Intent(audioService.getStopAction(), null, this, audioService
                          .getClass());
          startService(action);
        }
        break;
      case R.id.goto_current_track:
        // Opens the episode screen only while the service holds this playlist and the playlist has
        // a current index. Otherwise a toast says there is no current track.
        if (playlist != null && audioService != null) {
          boolean playing = isCurrentPlaylistPlaying();
          final int trackIndex = playlist.getCurrentIndex();
          if (!playing || trackIndex == -1) {
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
          } else {
            // Show the GUI for the current track
            Intent intent =
                    new Intent(this,
                            Podcast3897_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast3897_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(intent);
          }
        } else {
          Toast.makeText(this, R.string.no_current_track,
                  Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.share:
        startActivity(createShareIntent());
        break;
      default:
        retVal = false;
    }
    // An item handled above returns true without consulting the common handler. Unhandled items
    // try UiHelper.handleMenuItem first, then the superclass.
    return retVal || UiHelper.handleMenuItem(this, item)
            || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    AdManager.onActivityPaused(this);

    // Call superclass implementation
    super.onPause();

    // The scroll position, player state and current track index are written to preferences on
    // every pause.
    saveListState();

    retainingInstance = false;
  }

  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      // The title shows the no-title string when it is empty. Every other section (artist, album,
      // year, shoutcast, description) shows its heading, line and text only when its field is
      // non-empty, and all three become GONE otherwise.
      if (showingTrackInfo && trackInfoView != null) {
        TextView tv =
                (TextView) trackInfoView.findViewById(R.id.title_text);
        if (tv != null) {
          if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
            tv.setText(getString(R.string.track_has_no_title));
          } else {
            tv.setText(trackInfoTitle);
          }
        }
        View viewHeading =
                trackInfoView.findViewById(R.id.artist_heading);
        View viewLine = trackInfoView.findViewById(R.id.artist_line);
        TextView viewText =
                (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (viewHeading != null) {
            viewHeading.setVisibility(View.VISIBLE);
          }
          if (viewLine != null) {
            viewLine.setVisibility(View.VISIBLE);
          }
          if (viewText != null) {
            viewText.setText(trackInfoArtist);
            viewText.setVisibility(View.VISIBLE);
          }
        } else {
          if (viewHeading != null) {
            viewHeading.setVisibility(View.GONE);
          }
          if (viewLine != null) {
            viewLine.setVisibility(View.GONE);
          }
          if (viewText != null) {
            viewText.setVisibility(View.GONE);
          }
        }
        viewHeading =
                trackInfoView.findViewById(R.id.album_heading);
        viewLine = trackInfoView.findViewById(R.id.album_line);
        viewText =
                (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (viewHeading != null) {
            viewHeading.setVisibility(View.VISIBLE);
          }
          if (viewLine != null) {
            viewLine.setVisibility(View.VISIBLE);
          }
          if (viewText != null) {
            viewText.setText(trackInfoAlbum);
            viewText.setVisibility(View.VISIBLE);
          }
        } else {
          if (viewHeading != null) {
            viewHeading.setVisibility(View.GONE);
          }
          if (viewLine != null) {
            viewLine.setVisibility(View.GONE);
          }
          if (viewText != null) {
            viewText.setVisibility(View.GONE);
          }
        }
        viewHeading =
                trackInfoView.findViewById(R.id.year_heading);
        viewLine = trackInfoView.findViewById(R.id.year_line);
        viewText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (viewHeading != null) {
            viewHeading.setVisibility(View.VISIBLE);
          }
          if (viewLine != null) {
            viewLine.setVisibility(View.VISIBLE);
          }
          if (viewText != null) {
            viewText.setText(trackInfoYear);
            viewText.setVisibility(View.VISIBLE);
          }
        } else {
          if (viewHeading != null) {
            viewHeading.setVisibility(View.GONE);
          }
          if (viewLine != null) {
            viewLine.setVisibility(View.GONE);
          }
          if (viewText != null) {
            viewText.setVisibility(View.GONE);
          }
        }
        viewHeading =
                trackInfoView.findViewById(R.id.shoutcast_heading);
        viewLine = trackInfoView.findViewById(R.id.shoutcast_line);
        viewText =
                (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (viewHeading != null) {
            viewHeading.setVisibility(View.VISIBLE);
          }
          if (viewLine != null) {
            viewLine.setVisibility(View.VISIBLE);
          }
          if (viewText != null) {
            viewText.setText(trackInfoShoutcast);
            viewText.setVisibility(View.VISIBLE);
          }
        } else {
          if (viewHeading != null) {
            viewHeading.setVisibility(View.GONE);
          }
          if (viewLine != null) {
            viewLine.setVisibility(View.GONE);
          }
          if (viewText != null) {
            viewText.setVisibility(View.GONE);
          }
        }
        viewHeading =
                trackInfoView.findViewById(R.id.description_heading);
        viewLine = trackInfoView.findViewById(R.id.description_line);
        viewText =
                (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (viewHeading != null) {
            viewHeading.setVisibility(View.VISIBLE);
          }
          if (viewLine != null) {
            viewLine.setVisibility(View.VISIBLE);
          }
          if (viewText != null) {
            viewText.setText(trackInfoDescription);
            viewText.setVisibility(View.VISIBLE);
            ScrollView sv =
                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
              final ScrollView sview = sv;
              // The scroller is posted to the scroll view's queue, so it runs after this method
              // returns and the new text has been set.
              sv.post(new Podcast3897TrackInfoScroller(this, sview));
            }
          }
        } else {
          if (viewHeading != null) {
            viewHeading.setVisibility(View.GONE);
          }
          if (viewLine != null) {
            viewLine.setVisibility(View.GONE);
          }
          if (viewText != null) {
            viewText.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == DIALOG_GETTING_TRACK_INFO) {
      final AudioItem currentTrack = trackInfoItem;
      // With no item to query, an error runnable is posted to the UI handler rather than run
      // inline.
      if (currentTrack == null) {
        if (uiHandler != null) {
          uiHandler.post(new Podcast3897TrackInfoError(this));
        }
      } else {
        if (currentTrack.getTrackType().isLiveStream()) {
          // Treat live streams slightly differently from files. It doesn't
          // make sense to download a live stream, so the stream itself is
          // queried for its information.
          trackInfoItem = currentTrack;
          MetadataDialogCallback2 taskCallback =
                  new MetadataDialogCallback2(this, currentTrack);
          final LiveStreamInfoTask streamTask = new LiveStreamInfoTask(
                  taskCallback);
          currentLoadTask = streamTask;
          streamTask.execute(new String[]{currentTrack.getFileName()});
        } else {
          trackInfoItem = currentTrack;
          Podcast3897TrackInfoListener callback = new Podcast3897TrackInfoListener(this, currentTrack);
          if (currentTrack.isAssetFile()) {
            final MetadataTask task = new MetadataTask(callback);
            currentLoadTask = task;
            try {
              String filename = currentTrack.getFileName();
              // The playlist folder, when non-empty, is prefixed to the asset name. For example,
              // folder audio and file a.mp3 open audio/a.mp3.
              final String assetPath = playlist == null ? null : playlist.getFolder();
              if (assetPath != null && !"".equals(assetPath)) {
                filename = assetPath + "/" + filename;
              }
              final AssetManager am = getAssets();
              final AssetFileDescriptor afd =
                      am.openFd(filename);
              task.execute(new AssetFileDescriptor[]{afd});
            } catch (IOException e) {
              e.printStackTrace();
              currentLoadTask = null;
              trackInfoItem = null;
              if (uiHandler != null) {
                Runnable r = new Podcast3897TrackInfoFallback(this, currentTrack);
                uiHandler.post(r);
              }
            }
          } else {
            // Files that are not assets are read by file name through FileLoadTask.
            FileLoadTask task = new FileLoadTask(callback);
            currentLoadTask = task;
            task.execute(new String[]{currentTrack.getFileName()});
          }
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    // Go to current track is visible only while the service holds this playlist and the playlist
    // has a current index.
    boolean visible = false;
    final MenuItem gotoTrackItem = menu.findItem(R.id.goto_current_track);
    if (gotoTrackItem != null) {
      if (playlist != null && audioService != null) {
        visible = isCurrentPlaylistPlaying();
        final int trackIndex = playlist.getCurrentIndex();
        visible = visible && trackIndex != -1;
        gotoTrackItem.setVisible(visible);
      } else {
        gotoTrackItem.setVisible(false);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    // After a restart, an expandable playlist is refreshed according to the manager's stored
    // status. EXPANDED re-expands from the resources, SAVED reloads the JSON with a one-day
    // maximum age, and any other status does nothing.
    if (playlistExpandable) {
      PlaylistStatus status;

      AdManager.isAdsEnabled();
      status = Podcast3897_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        long expiryWindow = 1000 * 60 * 60 * 24;
        loadPlaylist(expiryWindow);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(final Bundle state) {
    super.onRestoreInstanceState(state);

    // Only the list scroll state is read here. The other saved fields were already read in
    // onCreate.
    listState = state.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    // Call superclass implementation
    super.onResume();

    // Applied once and then cleared, so later resumes keep whatever scroll position the user has.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    AdManager.onActivityResumed(this);
  }

  @SuppressWarnings("deprecation")
  @Override
  public Object onRetainNonConfigurationInstance() {
    // Set here and reset to false in onPause.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    // The scroll state is also kept in the listState field, in addition to being stored in the
    // Bundle.
    listState = getListView().onSaveInstanceState();

    outState.putParcelable("listState", listState);

    // The item is stored only while a fetch is pending. Its presence tells onCreate that metadata
    // was still being retrieved.
    if (trackInfoItem != null) {
      outState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);
    }
    outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
    // The scroll offset is read from the dialog only while it shows. Otherwise the value stored in
    // the field is not written, and onCreate falls back to 0.
    if (showingTrackInfo && trackInfoView != null) {
      View sv = trackInfoView.findViewById(R.id.scrollview);
      if (sv != null) {
        trackInfoScrollY = sv.getScrollY();
        outState.putInt(STATE_TRACK_INFO_SCROLL_POS, trackInfoScrollY);
      }
    }
    outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    outState.putBoolean(STATE_PROGRESS_RUNNING, progressActive);
    outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    outState.putString(STATE_STATUS_TEXT, statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();

    AdManager.onActivityStarted(this);

    // Update the action bar
    final ActionBar actionBar = getSupportActionBar();
    UiHelper.updateActionBar(actionBar, themeIndex);

    playbackMode = PodcastPreferences.getDefaultPlayMode(this);

    // Connect up the service
    bindAudioService();

    // Connect up the audio cache service
    if (!cacheServiceBound && !cacheServiceBinding) {
      // The flag is set before bindService, so a second onStart does not bind again while the
      // first bind is pending. onStop clears both flags after unbinding.
      cacheServiceBinding = true;
      Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,
              this, AudioCacheService.class);
      bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered only when none is left over, and onStop unregisters
    // and nulls each one, so repeated start and stop cycles never register a receiver twice.
    if (audioCacheReceiver == null) {
      final IntentFilter intentFilter =
              new IntentFilter(
                      "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
      intentFilter
              .addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
      intentFilter
              .addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
      intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
      intentFilter
              .addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
      intentFilter
              .addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
      intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioCacheReceiver =
              new com.mivorio.dev236075.app245542.Podcast3897$AudioCacheServiceReceiver(this);
      if (audioCacheReceiver != null) {
        registerReceiver(audioCacheReceiver, intentFilter);
      }
    }

    if (audioServiceReceiver == null) {
      final IntentFilter intentFilter =
              new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
      intentFilter
              .addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter
              .addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
      intentFilter
              .addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver =
              new com.mivorio.dev236075.app245542.Podcast3897$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, intentFilter);
      }
    }

    if (ringtoneReceiver == null) {
      final IntentFilter intentFilter =
              new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver =
              new com.mivorio.dev236075.app245542.Podcast3897$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, intentFilter);
      }
    }

    if (playlistReceiver == null) {
      final IntentFilter intentFilter =
              new IntentFilter(
                      "com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter
              .addAction("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter
              .addAction("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter
              .addAction("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver =
              new com.mivorio.dev236075.app245542.Podcast3897$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, intentFilter);
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    // An expandable playlist is saved on stop, unless the manager is already saving or expanding.
    if (playlistExpandable && !Podcast3897_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (cacheLoadTask != null) {
      cacheLoadTask.cancel(true);
      cacheLoadTask = null;
    }

    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBinding = false;
    }

    // The adapter's cache reference is cleared before the cache service is unbound.
    final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    if (adapter != null) {
      adapter.setAudioCache((AudioCache) null);
    }

    if (cacheServiceBound) {
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
      cacheServiceBinding = false;
    }

    // Stop listening to AudioCacheService intents
    if (audioCacheReceiver != null) {
      unregisterReceiver(audioCacheReceiver);
      audioCacheReceiver = null;
    }

    // Stop listening to AudioService intents
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    // Stop listening to PlaylistManager intents
    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    // Cached views are dropped here. setTrackTitle looks its view up again, and the audio receiver
    // skips position updates while seekBar is null.
    trackTitleView = null;
    seekBar = null;

    // Hiding the spinner also clears progressActive, so no spinner request carries over to the
    // next menu.
    hideRefreshProgress();

    AdManager.onActivityStopped(this);
  }

  @Override
  protected void onUserLeaveHint() {
    final com.mivorio.dev236075.app245542.AudioService service = audioService;
  }

  final Runnable refreshRunnable = new com.mivorio.dev236075.app245542.ProgressRunnable2(this);

  /**
   * Builds title (album, artist, date) file, then wraps the result in the listening_to string. For
   * example, title Intro, album Live, artist Band, no date and file intro.mp3 give Intro (Live,
   * Band) intro.mp3. A date goes through DateParser.parse and is formatted as an abbreviated date.
   */
  private String buildTrackLabel(AudioItem item) {
    String retVal = "";
    if (item != null) {
      retVal = item.getTitle();
      // With no title, the label is the file name, or empty when that is empty too. Either way it
      // is still wrapped in listening_to below.
      if (retVal == null || retVal.length() <= 0) {
        retVal = item.getFileName();
        if (retVal == null || retVal.length() <= 0) {
          retVal = "";
        } else {
          retVal = item.getFileName();
        }
      } else {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getDate();
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasYear = year != null && year.length() > 0;

        // The parentheses are added only when at least one of album, artist or date is present, so
        // a title with none of them becomes title, a space and the file name.
        if (hasAlbum || hasArtist || hasYear) {
          retVal += " (";
          if (hasAlbum) {
            retVal += album;
            if (hasArtist) {
              retVal += ", " + artist;
            }
            if (hasYear) {
              retVal += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                      DateUtils.FORMAT_SHOW_DATE
                              | DateUtils.FORMAT_ABBREV_ALL);
            }
          } else if (hasArtist) {
            retVal += artist;
            if (hasYear) {
              retVal += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                      DateUtils.FORMAT_SHOW_DATE
                              | DateUtils.FORMAT_ABBREV_ALL);
            }
          } else if (hasYear) {
            retVal =
                    retVal
                            + DateUtils.formatDateTime(this, DateParser.parse(year)
                            .getTime(),
                    DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
          }
          retVal += ")";
        }
        if (retVal.length() > 0) {
          retVal += " ";
        }
        retVal += item.getFileName();
      }
    }
    retVal = getString(R.string.listening_to, retVal);
    return retVal;
  }

  /**
   * Stores the text in statusText so it survives recreation. The title view is looked up lazily
   * because onStop and playTrack clear it.
   */
  void setTrackTitle(String text) {
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * True only when the cache service is bound, the URI is non-empty and the cache's path for that
   * URI exists on disk.
   */
  boolean isFileCached(final String uri) {
    return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
  }

  static String formatTime(int position) {
    return TimeFormatter.formatTime(position);
  }

  void setCurrentTime(String text) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  final void resetProgress() {
  }

  /**
   * Starts a new cache check task and keeps it in cacheLoadTask, which onStop cancels.
   */
  final void refreshPlaybackViews() {
    cacheLoadTask = new Podcast3897CacheCheckTask(this);
    cacheLoadTask.execute(new Void[0]);
  }

  /**
   * Plays from the first row, index 0.
   */
  final void syncPlayback() {
    playTrack(0);
  }

  final void resumePlayback() {
    pendingPlaybackSync = false;
  }

  final void clearCacheState() {
    listUpdater = null;
  }

  final void cacheTrackInfo() {
    trackInfoItem = null;
  }

  final void showRemaining() {
    trackInfoScrollY = 0;
  }

  final void restoreRemaining() {
    currentLoadTask = null;
  }

  final void resetTrackInfo() { cacheTrackInfo(); }

  final void updateTrackInfoViews() { showRemaining(); }

  final void refreshTrackInfoDialog() { restoreRemaining(); }

  private void setAsRingtone(final int index, final int type) {
    // Requires mounted external storage, a playlist and a valid index. Live streams are refused
    // with a message that names the sound type.
    if (Environment.MEDIA_MOUNTED.equals(Environment
            .getExternalStorageState())) {
      if (playlist != null) {
        AudioItem listItem;
        listItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
        if (listItem == null) {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
        } else if (listItem.getTrackType().isLiveStream()) {
          Toast.makeText(
                  this,
                  getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)),
                  Toast.LENGTH_LONG).show();
        } else {
          boolean onWiFi = false;
          TelephonyManager tel =
                  (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
          if (tel != null) {
            // A phone type of NONE sets onWiFi. In that case only ringtones are refused;
            // notification and alarm sounds still go ahead.
            onWiFi = (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
          }
          if (onWiFi && type == RingtoneManager.TYPE_RINGTONE) {
            // Display message saying that user cannot set the ringtone
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
          } else {
            // The item, the playlist folder and the type are sent to SetRingtoneService. Its
            // RINGTONE_SET and ERROR broadcasts match the filter of the ringtone receiver
            // registered in onStart.
            Intent action =
                    new Intent(this, SetRingtoneService.class);
            action.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", listItem);
            String subfolder = playlist.getFolder();
            action
                    .putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
                            subfolder);
            action
                    .putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
            startService(action);
          }
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                .show();
      }
    } else {
      Toast.makeText(
              this,
              getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)),
              Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Maps the three RingtoneManager types to labels. Any other value throws
   * IllegalArgumentException, so callers must pass one of those three types.
   */
  private String ringtoneTypeLabel(final int type) {
    String label;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        label = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        label = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        label = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return label;
  }

  /**
   * Connection objects used in bindService and unbindService for the audio and cache services.
   * Each is constructed with this activity.
   */
  private ServiceConnection audioServiceConnection =
          new com.mivorio.dev236075.app245542.PlayerServiceConnection3(this);
  private ServiceConnection cacheServiceConnection =
          new com.mivorio.dev236075.app245542.CacheServiceConnection15(this);

  /**
   * Asks the manager to load Podcast3897_playlist.json. The answer comes back as PLAYLIST_LOADED,
   * or as PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
   */
  private void loadPlaylist(final long expiryWindow) {
    Intent action =
            new Intent(
                    "com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.action.LOAD",
                    null, this, Podcast3897_PlaylistManager.class);
    action.putExtra(
            "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
            "Podcast3897_playlist.json");
    // expiryWindow is sent as the maximum age in milliseconds; onCreate passes 0 or one day,
    // onRestart one day.
    action.putExtra(
            "com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", expiryWindow);
    startService(action);
  }

  void updateListView(final ListView lv) {
    if (lv != null) {
      // Populate the list, through the adapter
      final PlaylistAdapter adapter;
      // The adapter is created on the first call and reused after that. A cache service is handed
      // to a reused adapter only when one is bound, so an existing reference is not overwritten
      // with null.
      if (getListAdapter() == null) {
        adapter =
                new PlaylistAdapter(this, playlist, audioCacheService,
                        R.layout.podcast_list_row_podcast3897);
        setListAdapter(adapter);
      } else {
        adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
          if (audioCacheService != null) {
            adapter.setAudioCacheService(audioCacheService);
          }
        }
      }

      // Set list to go to the last saved position
      final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
        // Scrolls back to the row and pixel offset that saveListState wrote. On the first run,
        // both default to 0.
        final int listIndex =
                preferences.getInt("listIndex", 0);
        final int listTop = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }

      // A pending sync starts track 0 only when the service is stopped, or is paused on a
      // different playlist. The flag is cleared either way, so this happens at most once.
      if (pendingPlaybackSync && playlist != null
              && audioService != null) {
        final boolean ourPlaylistPlaying =
                playlist.matches(audioService
                        .getPlaylist());
        if (audioService.isStopped()
                || (audioService.isPaused() && !ourPlaylistPlaying)) {
          playTrack(0);
        }
        pendingPlaybackSync = false;
      }
    }
  }

  // Hands the given playlist to the audio service, keeping the track the
  // service is currently on selected in it
  void syncServicePlaylist(final Playlist currentPlaylist) {
    // Does nothing without a bound service or a playlist. When the service holds this very list
    // (isSameAs compares against the playlist field, which callers set to currentPlaylist first),
    // only the player state is copied before the list is handed over.
    if (audioService != null && currentPlaylist != null) {
      Playlist audioPlaylist = audioService.getPlaylist();
      if (audioPlaylist != null) {
        Playlist.isLoggingEnabled();
        // Check if the audio playlist is the same one we loaded
        if (!audioPlaylist.isSameAs(playlist)) {
          if (!audioPlaylist.matches(currentPlaylist)) {
            // The playlists are entirely different
            return;
          }
          // Process the currently-playing element in the audio playlist to
          // see if it exists in the playlist we just loaded.
          int index = audioPlaylist.getCurrentIndex();
          // When the service's own index is -1, or does not point at the item the service is
          // playing, that item is looked up in the new list, first as an item and then by file
          // name. For example, a service playing b.mp3 with index -1, and a new list of a, c, b,
          // makes index 2 current.
          if (index == -1 || !AudioItem.areSame(audioPlaylist.getItem(index),
                  audioService.getCurrentItem())) {
            // First try the item itself, then try to find a file with that name
            AudioItem nowPlaying = audioService.getCurrentItem();
            if (nowPlaying != null) {
              index = currentPlaylist.indexOfItem(nowPlaying);
              if (index == -1) {
                index = currentPlaylist.indexOfFile(nowPlaying.getFileName());
              }
            } else {
              index = -1;
            }
          }
          // An index that was not found (-1) or is out of range leaves the new list's current
          // index unchanged.
          if (currentPlaylist.isValidIndex(index)) {
            currentPlaylist.setCurrentIndex(index);
          }
        }
        // The service's player state is copied whenever the service has a playlist, including when
        // it is the same object.
        currentPlaylist.setPlayerState(audioService.getPlayerState());
      }
      // Reached unless the two playlists were found to be entirely different, and also when the
      // service has no playlist at all.
      audioService.setPlaylist(currentPlaylist);
      audioService.updatePlaylist();
    }
  }

  /**
   * Applies the mode to the service and to the playlist. It then stores the mode's name under
   * REPEAT_MODE in the SoundBoardActivity preferences file, the same file onClick reads the
   * current mode from.
   */
  private void setRepeatMode(final com.mivorio.dev236075.app245542.RepeatMode mode,
                             final String message) {
    // Pass the repeat mode on to the service, if playing
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }

    // Change the repeat mode on the playlist
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }

    // Remember the repeat mode
    final SharedPreferences prefs =
            getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity",
                    MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(STATE_REPEAT_MODE_PREFERENCE, mode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showMessage(message);
    }
  }

  /**
   * Unlike the repeat mode, the shuffle mode is not written to preferences. getShuffleMode reads
   * it back from the playlist or the service.
   */
  private void setShuffleMode(final ShuffleMode mode, final String message) {
    if (audioService != null) {
      audioService.setShuffleMode(mode);
    }
    if (playlist != null) {
      playlist.setShuffleMode(mode);
    }
    showMessage(message);
  }

  /**
   * Null or empty messages show nothing, which is why the options menu passes null for silent
   * changes.
   */
  private void showMessage(final String message) {
    // Show a message using a toast
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  final void playTrack(final int index) {
    if (playlist != null) {
      // The same index sets the playlist's current track, picks the item from the adapter and is
      // sent as TRACK_INDEX, so adapter rows and playlist indexes are expected to line up.
      playlist.setCurrentIndex(index);
    }
    final AudioItem track = (AudioItem) getListAdapter().getItem(index);
    if (track != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.updatePlaylist();
      audioService.setPlayRequested(true);

      final Intent action =
              new Intent(audioService.getPlayAction(), null, this, audioService
                      .getClass());
      action.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
      if (audioCacheService != null) {
        final String filename = track.getFileName();
        // The cache's saved position is sent as SEEK_TO when it is 0 or more. A negative value
        // leaves the extra out.
        int seekPos = audioCacheService.getPlaybackPosition(filename);
        if (seekPos >= 0) {
          action.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
        }
      }
      startService(action);
      trackTitleView = null;  // Force to re-find the view
      // Binding with the play intent connects the activity when it is not bound yet.
      // serviceBinding is set first.
      if (!serviceBound) {
        serviceBinding = true;
        bindService(action, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
    }
  }

  /**
   * Binds only when the service is neither bound nor binding. It is called from onStart, and from
   * the cache receiver after an autoplay request.
   */
  final void bindAudioService() {
    if (!serviceBound && !serviceBinding) {
      serviceBinding = true;
      final Intent intent =
              new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this,
                      AudioService.class);
      intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * The playlist is handed to Podcast3897_PlaylistManager.setCurrentPlaylist before the SAVE
   * intent is sent. The intent itself carries only the file name.
   */
  final void savePlaylist() {
    // Save the playlist for later instantiation
    com.mivorio.dev236075.app245542.Podcast3897_PlaylistManager.setCurrentPlaylist(playlist);
    final Intent action =
            new Intent(
                    "com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.action.SAVE",
                    null, this, Podcast3897_PlaylistManager.class);
    action.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3897_playlist.json");
    startService(action);
  }

  /**
   * Builds a named playlist without adding tracks here and makes it the manager's current
   * playlist. It then sends the four resource array ids, the file name and SAVE_AFTER_EXPANDING.
   * The spinner started here is ended by the PLAYLIST_EXPANDED broadcast, or by an ERROR broadcast
   * whose status is ERROR_EXPANDING.
   */
  final void expandPlaylist() {
    final Intent action = new Intent(
            "com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Podcast3897_PlaylistManager.class);

    final Playlist currentPlaylist = new com.mivorio.dev236075.app245542.PlaylistExpander(this)
            .setName("Podcast3897/podcast_playlist_245542_236075_3897")
            .setExpandMode(com.mivorio.dev236075.app245542.ExpandMode.MANUAL).setShuffleMode(getShuffleMode())
            .setRepeatMode(com.mivorio.dev236075.app245542.RepeatMode.OFF)
            .setDetailActivity("com.mivorio.dev236075.app245542.Podcast3897_Episode").build();
    // If build returns null, the old list is redrawn and no request is sent to the manager.
    if (currentPlaylist == null) {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
              .show();

      // Display the old playlist
      updateListView(getListView());
    } else {
      com.mivorio.dev236075.app245542.Podcast3897_PlaylistManager.setCurrentPlaylist(currentPlaylist);

      action.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
              R.array.Podcast3897_track_files);
      action.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
              R.array.Podcast3897_track_titles);
      action.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
              R.array.Podcast3897_track_descriptions);
      action.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID"
              , R.array.Podcast3897_track_types);

      action.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
              "Podcast3897_playlist.json");
      action.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(action);

      showRefreshProgress();
    }
  }

  /**
   * Records the first visible row and its pixel offset. For example, row 12 scrolled 30 px up
   * stores listIndex 12 and listTop -30, which updateListView passes to setSelectionFromTop.
   */
  private void saveListState() {
    final int index = getListView().getFirstVisiblePosition();
    final View v = getListView().getChildAt(0);
    final int top = v == null ? 0 : v.getTop();

    final SharedPreferences preferences =
            getPreferences(MODE_PRIVATE);
    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null) {
          editor.putString("playerState", playlist
                  .getPlayerState().name());
          editor.putInt("currentTrack", playlist
                  .getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * Prefers the playlist's mode, then the service's mode, and falls back to SEQUENTIAL when
   * neither exists.
   */
  final com.mivorio.dev236075.app245542.ShuffleMode getShuffleMode() {
    ShuffleMode mode = null;
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getShuffleMode();
      } else if (audioService != null) {
        mode = audioService.getShuffleMode();
      } else {
        mode = ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressActive = false;
  }

  /**
   * With a refresh item present, the spinner is set on it now. Otherwise progressActive records
   * the request, and onCreateOptionsMenu shows it once the item exists.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem
              .setActionView(R.layout.actionbar_indeterminate_progress);
      progressActive = false;
    } else {
      progressActive = true;
    }
  }

  /**
   * True when the service holds a playlist that matches this one, whether or not audio is actually
   * playing. Previous, next and the audio receiver use it to choose between service intents and
   * local changes.
   */
  final boolean isCurrentPlaylistPlaying() {
    return audioService != null && playlist != null
            &&
            playlist.matches(audioService.getPlaylist
                    ());
  }

  private Intent createShareIntent() {
    String shareSubject = "";

    // While the service is active, the text is its now-playing text (unless that is the no_track
    // string) plus the current file name. Otherwise it is the label of the local current track,
    // and an empty result falls back to the app title.
    if (audioService != null && audioService.isActive()) {
      String bestTitle = audioService.getNowPlayingText();
      if (bestTitle != null && bestTitle.length() > 0
              && !bestTitle.equals(getString(R.string.no_track))) {
        shareSubject = getString(R.string.listening_to, bestTitle);
      }
      AudioItem current = audioService.getCurrentItem();
      if (current != null) {
        if (shareSubject.length() > 0) {
          shareSubject += " ";
        }
        shareSubject += current.getFileName();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      shareSubject = buildTrackLabel(playlist.getCurrentItem());
    }
    if (shareSubject.length() == 0) {
      shareSubject =
              getString(R.string.listening_to, UiHelper.getAppTitle(
                      this, themeIndex));
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSubject);
    return shareIntent;
  }


}
