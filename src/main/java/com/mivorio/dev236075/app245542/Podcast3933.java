/*
 * Podcast episode list screen. It shows a Playlist in a list and lets the user play, download,
 * rewind, share or set tracks as sounds, keeping the list in step with an AudioService and an
 * AudioCacheService it binds to. In onCreate the playlist is either built at once from resources
 * or, when the resources mark it expandable, requested from Podcast3933_PlaylistManager, whose
 * broadcasts hand it back through the receivers. onStart binds both services and registers four
 * receivers, and onStop saves, cancels, unbinds and unregisters them again, so the service fields
 * and receivers are only live between those two calls. Playback commands reach the service as
 * intents built from the action names it reports.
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

import java.io.IOException;

/**
 * Also the click listener for the transport and mode buttons handled in onClick.
 */
public class Podcast3933 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Enables or disables the "download" and "download and play" context menu items.
     */
    private static boolean showDownloadOptions = true;


    /**
     * The playlist shown in this activity. It may differ from the playlist used by the audio service.
     */
    Playlist playlist;
    AudioCache audioCache;
    /**
     * A reference to the audio service. If the service has not been bound yet, then this field is null.
     */
    AudioService audioService;
    /**
     * A reference to the audio cache service. If the service has not been bound yet, then this field is null.
     */
    AudioCacheService cacheService;
    /**
     * This is true if we are bound to the audio service.
     */
    boolean serviceBound = false;
    /**
     * True if binding to the cache service is currently in-progress.
     */
    private boolean cacheBinding = false;
    /**
     * True if we are currently binding to the audio service.
     */
    private boolean serviceBinding = false;
    /**
     * True if we are currently bound to the audio cache service.
     */
    boolean cacheBound;
    /**
     * The current time, formatted for human consumption, as a string.
     */
    TextView currentTimeText;
    /**
     * The progress bar used to display current time/duration and allow seeking.
     */
    SeekBar seekBar;

    /**
     * Enables or disables the "ringtone" context menu item.
     */
    private boolean ringtoneEnabled = false;
    /**
     * Enables or disables the "notification" context menu item.
     */
    private boolean notificationEnabled = false;
    /**
     * Enables or disables the "alarm" context menu item.
     */
    private boolean alarmEnabled = false;
    /**
     * Enables or disables the "share" context menu item.
     */
    private boolean shareEnabled = true;
    /**
     * Enables or disables the "share" action menu item.
     */
    private boolean shareMenuEnabled = false;

    /**
     * The offset into the playlist of the first row of this list.
     */
    private int positionOffset;

    boolean extraFlag = false;

    /**
     * A frequently used toast that is cached here to avoid allocating a new one every time one is needed.
     */
    private Toast toast = null;


    /**
     * Cache refresh task, started when the audio cache has been loaded.
     */
    CacheRefreshTask6 refreshTask;
    /**
     * The handler used to safely update the interface.
     */
    private final Handler uiHandler = new Handler();
    /**
     * The display rotation at the time the activity was created.
     */
    private int rotation = -1;
    /**
     * Receiver for audio cache broadcasts. Registered in onStart and unregistered in onStop.
     */
    private Podcast3933$AudioCacheServiceReceiver cacheReceiver;
    /**
     * Receiver for audio service broadcasts. Registered in onStart and unregistered in onStop.
     */
    private Podcast3933$AudioServiceReceiver audioReceiver;
    /**
     * Receiver for SetRingtoneService broadcasts. Registered in onStart and unregistered in onStop.
     */
    private Podcast3933$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Receiver for PlaylistManager broadcasts. Registered in onStart and unregistered in onStop.
     */
    private Podcast3933$PlaylistManagerReceiver playlistReceiver;
    /**
     * The type of playback that will be requested.
     */
    private PlayMode playMode = PlayMode.STREAM;


    /**
     * A reference to the current track info task. If this is null, then a task is not running.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Set to true if we are showing track info.
     */
    boolean showingTrackInfo;
    /**
     * A reference to the track we're getting info on. This parcelable is saved with the instance state.
     */
    AudioItem gettingTrackInfo;
    /**
     * Content view of dialog 2. It is inflated in onCreateDialog, filled by onPrepareDialog, and
     * read by onSaveInstanceState for its scroll offset; it stays null until that dialog is first
     * created.
     */
    private View trackInfoView;
    /**
     * The title of the track. This is only populated for track info.
     */
    String trackInfoTitle;
    /**
     * The artist of the track. This is only populated for track info.
     */
    String trackInfoArtist;
    /**
     * The album the track is part of. This is only populated for track info.
     */
    String trackInfoAlbum;
    /**
     * The year of the track. This is only populated for track info.
     */
    String trackInfoYear;
    /**
     * The description of this track. This is only populated for track info.
     */
    String trackInfoDescription;
    /**
     * The Shoutcast information for this track. This is only populated for track info.
     */
    String trackInfoShoutcast;
    /**
     * The scroll y position of the track info dialog.
     */
    int trackInfoScrollY;

    /**
     * This is the options menu reference to the refresh menu item, used to start and stop its progress indicator.
     */
    private MenuItem refreshMenuItem;
    /**
     * True if the refresh progress indicator should be started once the refresh menu item is available.
     */
    private boolean startProgressWhenReady;
    /**
     * True if this activity needs a refresh action for refreshing the playlist.
     */
    private boolean needRefreshAction;

    /**
     * True while the activity is being retained across a configuration change.
     */
    private boolean retainingConfig;
    /**
     * The parcelable saved from the last time onSaveInstanceState was called.
     */
    private Parcelable listState;
    /**
     * True when the resources say the playlist must be built by the playlist manager. It decides
     * whether onRestart reloads, whether onStop saves, and is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList that has both a playlist and a service starts track 0 if the
     * service is stopped, or paused on another playlist, and then clears the flag. onCreate always
     * resets it to false.
     */
    boolean pendingStart;
    /**
     * Lazy lookup of R.id.track_title. playTrack and onStop drop it so that the next setTrackTitle
     * looks it up again.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Last text passed to setTrackTitle; it is saved as StatusText and applied again in onCreate.
     */
    private String statusText;
    /**
     * The same connection object must be passed to bindService and to unbindService in onStop.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection(this);
    /**
     * Connection for the cache service; like playbackConnection, onStop must unbind with this same
     * object.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);
    /**
     * The theme style, or -1 until it is determined in onCreate.
     */
    int themeStyle = -1;
    /**
     * Shared by all instances; onCreate uses it to resolve the action bar drawable by name.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    private ProgressTicker2 progressTicker = new ProgressTicker2(new ToggleVisibilityRunnable(this));
    Runnable progressUpdater = new ProgressUpdater4(this);

    /**
     * Builds the "listening to" text for the given item.
     *
     * @param item The audio item to describe.
     * @return The description.
     */
    private String describeItem(AudioItem item) {
        // Stays empty when item is null, or when it has neither a title nor a uri.
        String songTitle = "";
        if (item != null) {
            String title = item.getTitle();

            // Without a title, the text falls back to the bare uri.
            if (title == null || title.length() <= 0) {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    songTitle = item.getUri();
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                String extra = null;
                // The parentheses appear only if at least one of artist, album or year is present.
                // Example: title Ep 1, artist Band, album Live, no year gives Ep 1 (Band, Live)
                // followed by a space and the uri.
                if (haveArtist || haveAlbum || haveYear) {
                    extra = title + " (";
                    if (haveArtist) {
                        extra = extra + artist;
                        if (haveAlbum) {
                            extra = extra + ", " + album;
                        }
                        if (haveYear) {
                            // The year text is parsed by DateParser and shown as an abbreviated
                            // locale date, not as the raw string.
                            extra = extra + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (haveAlbum) {
                            extra = extra + album;
                            if (haveYear) {
                                extra = extra + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else {
                            if (haveYear) {
                                extra = extra + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }
                    extra = extra + ")";
                    title = extra;
                }
                if (title == null || title.length() <= 0) {
                    title = "";
                } else {
                    // One space separates the title part from the uri that follows.
                    title = title + " ";
                }

                songTitle = title + item.getUri();
            }
        }
        // The result is always wrapped in the listening_to string, even when songTitle is empty.
        return getString(R.string.listening_to, songTitle);
    }

    /**
     * Sets the given file as a ringtone.
     *
     * @param position The track position of the file to set as a ringtone.
     * @param type     The type of the sound being set: {@link android.media.RingtoneManager#TYPE_ALARM},
     *                 {@link android.media.RingtoneManager#TYPE_NOTIFICATION}, or {@link android.media.RingtoneManager#TYPE_RINGTONE}.
     */
    private void setAsSound(int position, int type) {

        // External storage is required
        String storageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null, so the could-not-get-item toast is
                // shown instead of an exception being thrown.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams cannot become sounds; the toast names the requested type
                    // through getSoundTypeName.
                    if (item.getType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone. Only a device reporting
                        // PHONE_TYPE_NONE is refused, and only for TYPE_RINGTONE; notification and
                        // alarm sounds pass either way.
                        boolean isThePhoneActive = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

                        if (isThePhoneActive || type != RingtoneManager.TYPE_RINGTONE) {
                            // SetRingtoneService does the actual work with the item, the playlist
                            // folder and the type. Its result comes back as the broadcasts that
                            // SetRingtoneReceiver listens for.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a LOAD request for the saved playlist JSON file to Podcast3933_PlaylistManager,
     * passing the age limit as MAX_AGE_MILLISECS. onCreate passes 0 when track info is pending and
     * one day otherwise. PlaylistManagerReceiver handles the PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED answer.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.action.LOAD", null, this, Podcast3933_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3933_playlist.json");
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Refresh the list.
     *
     * @param list The list to refresh.
     */
    void refreshList(ListView list) {
        // A null list makes the whole call a no-op, including the pendingStart check.
        if (list != null) {
            // The adapter is created only once. Later calls hand the existing adapter the current
            // playlist and, when bound, the cache service.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, cacheService,
                        R.layout.podcast_list_row_podcast3933));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    // A null cacheService is not passed on, so the adapter keeps whatever cache it
                    // had until onStop clears it.
                    if (cacheService != null) {
                        adapter.setAudioCache(cacheService);
                    }
                }
            }

            // Restore the scroll state.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Reads the values written by saveListPosition: the first visible row and its
                // pixel offset. The defaults of 0 put the first row at the top.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Example: with the service stopped, track 0 plays. With the service paused on this
            // same playlist, nothing happens, so a paused episode is not restarted from the top.
            if (pendingStart && playlist != null && audioService != null) {
                boolean isOnPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isOnPlaylist)) {
                    playTrack(0);
                }
                // Cleared even when nothing was started, so the auto-start is tried at most once.
                pendingStart = false;
            }
        }
    }

    /**
     * Applies the mode to both the service and the playlist, and persists it under REPEAT_MODE in
     * the SoundBoardActivity preferences. onClick reads that key back to decide the next mode in
     * the cycle. Non-empty text is shown in the shared toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putString("REPEAT_MODE", repeatMode.name());
                prefEditor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            if (text != null && text.length() > 0) {
                // The toast is created once and reused, so quick repeated taps replace its text
                // instead of stacking new toasts.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(text);
                    toast.show();
                }
            }
        }
    }

    /**
     * Unlike setRepeatMode, nothing is persisted. The mode lives only in the service and the
     * playlist, and getShuffleMode reads it back from them in that order of preference.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String text) {
        if (audioService != null) {
            audioService.setShuffleMode(shuffleMode);
        }
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
        }

        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(text);
            toast.show();
        }
    }

    /**
     * Sets the track title.
     *
     * @param trackTitle The track title.
     */
    void setTrackTitle(String trackTitle) {
        // Stored before the view lookup, so the text is still saved for recreation even if the
        // view cannot be found.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Plays the given playlist index through the audio service, resuming at the cache's saved
     * position when one exists.
     */
    final void playTrack(int track) {
        if (playlist != null) {
            // The playlist's current track is moved before the playlist is handed to the service,
            // so the service receives it already pointing at the chosen track.
            playlist.setCurrentTrack(track);
        }

        // track doubles as an adapter position here, so the adapter must already be set; a null
        // adapter would throw.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(track);
        // Without a service nothing is started, but the playlist's current track has still moved.
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.update();
            audioService.setActive(true);
            // The action and target class come from the service object itself, rather than from
            // fixed strings.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", track);
            if (cacheService != null) {
                int seekPosition = cacheService.getSavedPosition(audioItem.getUri());
                // Only a non-negative saved position is forwarded as SEEK_TO; a negative value
                // means the service starts at its default position.
                if (seekPosition >= 0) {
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
                }
            }
            startService(playIntent);
            // Forces the next setTrackTitle to look the view up again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands ignorePlaylist to the audio service. First it copies over the service's current track
     * and player state when the service is on a matching playlist. It returns early only when the
     * service's playlist is neither equal to this.playlist nor the same as ignorePlaylist; in that
     * case the service is left untouched.
     */
    void syncPlaylist(Playlist ignorePlaylist) {
        if (audioService != null && ignorePlaylist != null) {
            Playlist service = audioService.getPlaylist();
            if (service != null) {
                int serviceSong;
                Playlist originalPlaylist = service;

                Playlist.clearCache();
                // When the service already holds a playlist equal to this.playlist, the track copy
                // is skipped and only the player state is copied.
                if (!service.isEqualTo((Object) playlist)) {
                    if (!service.isSameAs(ignorePlaylist)) {
                        return;
                    }
                    serviceSong = originalPlaylist.getCurrentIndex();
                    // The service playlist's index is trusted only if its item is the service's
                    // current item. Otherwise the current item is searched for in ignorePlaylist,
                    // first as an item and then by uri, and -1 is the result when the service has
                    // no current item.
                    if (serviceSong == -1 || !AudioItem.isSameTrack(originalPlaylist.getItem(serviceSong), audioService.getCurrentItem())) {
                        // use the current track instead
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            serviceSong = ignorePlaylist.indexOfItem(currentTrack);
                            if (serviceSong == -1) {
                                serviceSong = ignorePlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            serviceSong = -1;
                        }
                    }

                    // -1, or an index beyond ignorePlaylist, leaves its current track unchanged.
                    if (ignorePlaylist.isValidIndex(serviceSong)) {
                        ignorePlaylist.setCurrentTrack(serviceSong);
                    }
                }
                ignorePlaylist.setPlayerState(audioService.getPlayerState());
            }

            // Also reached when the service had no playlist at all, so a service with none always
            // adopts ignorePlaylist.
            audioService.setPlaylist(ignorePlaylist);
            audioService.update();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getSoundTypeName(int type) {
        String typeDesc = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeDesc = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeDesc = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeDesc = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeDesc;
    }

    /**
     * Starts a fresh expansion. It builds a playlist shell with PlaylistExpander, without the
     * track resources that onCreate's direct build sets. It then asks the manager to EXPAND it
     * from the four resource arrays and save it afterwards. The result arrives at
     * PlaylistManagerReceiver as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3933_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this).setName("Podcast3933/podcast_playlist_245542_236075_3933")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setActivityName("com.mivorio.dev236075.app245542.Podcast3933_Episode")
                .build();
        if (playlist != null) {
            // The playlist reaches the manager through its static cache, not through the intent,
            // so it is placed there before startService.
            Podcast3933_PlaylistManager.setCachedPlaylist(playlist);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3933_track_files);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3933_track_titles);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3933_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3933_track_types);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3933_playlist.json");
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // PlaylistManagerReceiver stops this spinner on PLAYLIST_EXPANDED or on an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        } else {
            // If the build fails, the failure is reported and the list is redrawn with the current
            // playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Order of preference: the activity's playlist, then the service, then SEQUENTIAL when neither
     * exists yet.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and its pixel offset, which refreshList restores, and also the
     * playlist's player state and current index.
     */
    private void saveListPosition() {
        // Remember the list's scroll position so it can be restored later.
        int listIndex = getListView().getFirstVisiblePosition();
        View listItem = getListView().getChildAt(0);
        // With no child views, for example an empty list, the offset is 0.
        int listTop = (listItem == null) ? 0 : listItem.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    void setCurrentTimeText(String timeText) {
        // The view is looked up on first use and then kept.
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(timeText);
        }
    }

    /**
     * Returns true if the audio service is using the playlist associated with this activity. False
     * is returned otherwise.
     */
    final boolean isServiceOnPlaylist() {
        // False while either side is null, for example before the service connection has been
        // made.
        return (audioService != null && playlist != null) && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Builds a plain-text ACTION_SEND intent. First choice is an active service's now-playing text
     * plus the uri of its current item. Next is the description of the playlist's current item.
     * The last fallback is a listening_to line with the app's display name.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.isActive()) {
            String playlistName = audioService.getNowPlayingText();
            // The no_track placeholder is not worth sharing, so only a real now-playing text is
            // used.
            if (playlistName != null && playlistName.length() > 0 && !playlistName.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, playlistName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                // Example: now-playing Show and uri u give listening_to(Show), a space, then u;
                // with no usable text, u alone is shared.
                if (text.length() > 0) {
                    text += " " + item.getUri();
                } else {
                    text = item.getUri();
                }
            }
        } else {
            // Used only when the service is absent or inactive, and only if the playlist has a
            // current track.
            if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    text = describeItem(playlist.getCurrentItem());
                }
            }
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActivityHelper.getDisplayName(this, themeStyle));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        return sendIntent;
    }

    /**
     * If the refresh item does not exist yet because the menu has not been created, the request is
     * remembered and onCreateOptionsMenu starts the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears a pending request, so a spinner asked for before the menu existed is not shown
     * afterwards.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Passes the current playlist to the manager through its static cache and asks it to SAVE to
     * the JSON file. Called after a load is applied and from onStop.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.action.SAVE", null, this, Podcast3933_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3933_playlist.json");
        // Cached before the request is sent, so the save works on this playlist.
        Podcast3933_PlaylistManager.setCachedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds the audio service with BIND_AUTO_CREATE unless it is already bound or a bind is
     * already in progress. This keeps calls from onStart and from the cache receiver from binding
     * twice.
     */
    final void startAudioService() {
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when the Android BACK button is pressed.
     */
    @Override
    public void onBackPressed() {
        // LifecycleHelper is told before the default back handling finishes the activity.
        LifecycleHelper.onActivitySaved(this);
        super.onBackPressed();
    }

    /**
     * Called when you click buttons on the playlist.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.play:
                    if (audioService != null) {
                        // Play always moves the service onto this playlist first, then plays the
                        // playlist's current index, or 0 when there is no playlist.
                        audioService.setPlaylist(playlist);
                        audioService.update();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        startService(intent);
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.prev:
                    // With the service on this playlist, prev and next are sent to the service.
                    // Otherwise only the playlist's current track moves and the list is redrawn,
                    // without starting playback.
                    if (isServiceOnPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.previousTrack();
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case R.id.next:
                    if (isServiceOnPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.nextTrack(AdvanceMode.MANUAL);
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    ShuffleMode newMode;
                    String toastStr;
                    // Toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
                    if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                        newMode = ShuffleMode.SHUFFLE;
                        toastStr = getString(R.string.audio_shuffle_is_on);
                    } else {
                        newMode = ShuffleMode.SEQUENTIAL;
                        toastStr = getString(R.string.audio_shuffle_is_off);
                    }
                    setShuffleMode(newMode, toastStr);
                    break;

                case R.id.indicator_repeat_box:
                    // The current mode is read from preferences, not from the playlist, with OFF
                    // as the default; valueOf throws for an unknown stored name. The cycle goes
                    // OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
                    RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;

                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;

                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Called when the user clicks on a context menu item. The item's group ID identifies the action.
     *
     * @param item The item the user clicked on.
     * @return The handled flag.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        Intent intent = null;
        // Item ids are the list rows that onCreateContextMenu used, and positionOffset turns them
        // back into playlist indexes. For example, row 3 with offset 0 is track 3.
        int id = item.getItemId();
        // An id of -1 skips the group dispatch and goes straight to the superclass.
        if (id != -1) {
            id = id + positionOffset;
            AudioItem audioItem;
            switch (item.getGroupId()) {
                case 11: // download and play
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        // Only remote, non-live items can be downloaded; anything else is ignored
                        // without a message.
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getType().isLive()) {
                            // With a bound cache the download is requested directly. Otherwise a
                            // DOWNLOAD intent carries FROM_URI and AUTOPLAY, and
                            // AudioCacheServiceReceiver turns a finished download with AUTOPLAY
                            // into playback.
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12: // download
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getType().isLive()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 14: // stream
                    // Stream and play both go through playTrack; the two items differ only in
                    // which cache states made onCreateContextMenu offer them.
                    playTrack(id);
                    break;

                case 15: // play
                    playTrack(id);
                    break;

                case 16: // pause
                    if (audioService != null) {
                        boolean useService = (playlist != null && audioService != null) && playlist.isSameAs(audioService.getPlaylist());
                        // Pause and stop act only when the service is on this playlist and the row
                        // is its current track; otherwise the item does nothing.
                        if (useService && playlist.isCurrentTrack(id)) {
                            audioService.update();
                            audioService.setActive(true);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17: // stop
                    if (audioService != null) {
                        boolean useService = (playlist != null && audioService != null) && playlist.isSameAs(audioService.getPlaylist());
                        if (useService && playlist.isCurrentTrack(id)) {
                            audioService.update();
                            audioService.setActive(true);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 18: // rewind
                    // Rewind seeks the service to 0 and clears the saved position when the row is
                    // the current track. For any other row it only clears the saved position. The
                    // list is redrawn only if one of these happened, and nothing happens without
                    // both the service and a playlist.
                    boolean hasJumped = false;
                    if (audioService != null && playlist != null) {
                        boolean useService = playlist.isSameAs(audioService.getPlaylist());
                        if (useService && playlist.isCurrentTrack(id)) {
                            audioService.update();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setSavedPosition(playlist.getUri(id), 0);
                            }
                            hasJumped = true;
                        } else if (cacheService != null) {
                            cacheService.setSavedPosition(playlist.getUri(id), 0);
                            hasJumped = true;
                        }
                        if (hasJumped) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 13: // cancel download
                    // Cancel works only through a bound cache service; unlike download and delete,
                    // it has no intent fallback.
                    if (playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 19: // delete
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.delete(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                case 1: // ringtone
                    // Each sound type acts only when its flag is set; setAsSound then does the
                    // storage, live-stream and phone checks.
                    if (ringtoneEnabled) {
                        setAsSound(id, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification
                    if (notificationEnabled) {
                        setAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm
                    if (alarmEnabled) {
                        setAsSound(id, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            boolean isLive = audioItem.getType().isLive();
                            // The item is kept for onPrepareDialog, which starts the info task
                            // when dialog 3 is shown, and for onSaveInstanceState.
                            gettingTrackInfo = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 4: // share
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem1 = playlist.getItem(id);
                            if (audioItem1 != null) {
                                // describeItem gives the listening_to text for this row instead of
                                // the service's now-playing text.
                                String text = describeItem(audioItem1);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActivityHelper.getDisplayName(this, themeStyle));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly, without being marked
                    // handled here.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Called when this activity is first created by Android.
     *
     * @param savedInstanceState The bundle that has state information.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first so that getListView and the findViewById calls below find its
        // views.
        setContentView(R.layout.audio_list);

        // -1 marks a value not yet looked up, so the theme style is read only once per instance.
        if (themeStyle == -1) {
            themeStyle = ActivityHelper.getThemeStyle(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, themeHelper.getDrawableId(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView list = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }


        boolean needsTrackInfo = false;
        // Restores the track info dialog state and the refresh flags written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                // A track whose info was being fetched makes the playlist load below use a max age
                // of 0.
                needsTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Always reset here, so refreshList does not auto-start playback after creation.
        pendingStart = false;
        Playlist newPlaylist = null;
        // If the manager is already loading or expanding, no new request is sent; its broadcast
        // will deliver the playlist. Only a fresh start reads expandability from resources, while
        // a recreated activity keeps the saved flags.
        if (Podcast3933_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.loadFromResources(this,
                        R.array.Podcast3933_track_types, R.array.Podcast3933_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner for an expansion that is already running.
            if (Podcast3933_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.loadFromResources(this, R.array.Podcast3933_track_types, R.array.Podcast3933_track_files);
            // An expandable playlist always goes through the manager. needRefreshAction keeps the
            // refresh item in the options menu, and loadPlaylist asks for the saved copy.
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge;
                // maxAge is 0 when track info is showing or pending. Otherwise it is
                // 24*60*60*1000, which is 86,400,000 ms, or one day.
                if (showingTrackInfo || needsTrackInfo) {
                    maxAge = 0;
                } else {
                    maxAge = (24 * 60 * 60 * 1000);
                }
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built right away from the four resource arrays and
                // shown without involving the manager.
                newPlaylist = new PlaylistExpander(this)
                        .setName("Podcast3933/podcast_playlist_245542_236075_3933")
                        .setResources(this, R.array.Podcast3933_track_files, R.array.Podcast3933_track_titles, R.array.Podcast3933_track_descriptions, R.array.Podcast3933_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityName("com.mivorio.dev236075.app245542.Podcast3933_Episode")
                        .build();
                playlist = newPlaylist;

                refreshList(list);
            }
        }


        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        LifecycleHelper.setUp(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }


    /**
     * Called when Android needs to create a context menu for the playlist. Only the menu items that make sense
     * for the given list row are added.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is a list row, and positionOffset turns it into a playlist index. The
        // items added below keep info.position as their id, and onContextItemSelected adds the
        // offset back.
        int selectedTrack = positionOffset + info.position;
        boolean onPlaylist;

        // No items are added for a missing playlist or an out-of-range row.
        if (playlist != null && playlist.isValidIndex(selectedTrack)) {
            AudioItem item = playlist.getItem(selectedTrack);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service, only share and track info are offered, and only when
            // sharing is enabled.
            if (cacheService != null) {
                // Remote items that are not local files and not yet ready in the cache get
                // download and stream options. Everything else goes to the else branch with play
                // controls and delete.
                if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isReady(item.getUri())) {
                    if (showDownloadOptions) {
                        boolean needed = false;
                        if (cacheService != null) {
                            String uri = item.getUri();
                            CacheStatus status = cacheService.getStatus(uri);
                            // Download options are hidden while the item is queued, downloading,
                            // downloaded or playing in the cache.
                            boolean downloading = (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING);
                            if (!downloading) {
                                needed = true;
                            }
                        }
                        if (needed) {
                            // Download and play is also withheld while the item is streaming;
                            // plain download is still offered.
                            if (cacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }

                    boolean downloading = false;
                    if (cacheService != null) {
                        String uri = item.getUri();
                        CacheStatus status = cacheService.getStatus(uri);
                        downloading = (status == CacheStatus.DOWNLOADING);
                    }
                    // Cancel is offered only during an active download, not while the item is
                    // queued.
                    if (downloading) {
                        menu.add(13, info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    boolean needed = false;
                    if (cacheService != null) {
                        String uri = item.getUri();
                        CacheStatus status = cacheService.getStatus(uri);
                        // Stream is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        boolean playing = (status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING);
                        if (!playing) {
                            needed = true;
                        }
                    }
                    if (needed) {
                        menu.add(14, info.position, 0,
                                R.string.audio_context_menu_stream);
                    }

                    // onPlaylist means the service is on this playlist and this row is its current
                    // track.
                    onPlaylist = (audioService != null && playlist.isSameAs(audioService.getPlaylist()))
                            && playlist.isCurrentTrack(selectedTrack);
                    // For remote items, pause and stop follow the service's live state, while the
                    // else branch below uses the playlist's stored PlayerState.
                    if (onPlaylist && audioService.isPlaying()) {
                        menu.add(16, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    if (onPlaylist && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0,
                                R.string.audio_context_menu_stop);
                        // Rewind needs a position past 0: the service's position for the current
                        // track, or the cache's saved position for any other row.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getSavedPosition(item.getUri()) > 0) {
                        menu.add(18, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    onPlaylist = (audioService != null && playlist.isSameAs(audioService.getPlaylist()))
                            && playlist.isCurrentTrack(selectedTrack);
                    PlayerState currentState = playlist.getPlayerState();
                    // Play is offered unless this row is the current track and the playlist state
                    // is Playing.
                    if (!onPlaylist || currentState != PlayerState.Playing) {
                        menu.add(15, info.position, 0,
                                R.string.audio_context_menu_play);
                    }

                    if (onPlaylist) {
                        // Pause is offered while Playing or Preparing, and stop in any state
                        // except Stopped.
                        if (currentState == PlayerState.Playing
                                || currentState == PlayerState.Preparing) {
                            menu.add(16, info.position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (currentState != PlayerState.Stopped) {
                            menu.add(17, info.position, 0,
                                    R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getSavedPosition(item.getUri()) > 0) {
                        menu.add(18, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only for items whose cached copy is ready.
                    if (item != null && cacheService.isReady(item.getUri())) {
                        menu.add(19, info.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share and track info are both controlled by shareEnabled.
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
        }
    }

    /**
     * Creates the about dialog (0), the track information dialog (2) and the track information progress dialog (3).
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        ProgressDialog progressDialog;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;
            case 2:
                // The inflated view is kept in trackInfoView so that onPrepareDialog can fill it
                // each time the dialog is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                        .setOnCancelListener(new DismissCancelListener(this))
                        .create();
                break;
            case 3:
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener5(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Called by Android to have us create this activity's options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // shareMenuEnabled starts false, so the share action is removed. When enabled, the
        // provider gets a share intent built at menu creation time.
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActivityHelper.addCommonItems(inflater, menu, true);

        // The refresh item is kept only when a refresh action is wanted, and a spinner that was
        // requested before the menu existed is started now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            // Cleared so that showRefreshProgress and hideRefreshProgress never touch a removed
            // item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called by Android when this activity is being destroyed.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();

        AudioService audioServiceTemp = audioService;

        // A running track info task is cancelled and dropped together with the item it was
        // fetching.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;


        // Only the reference is dropped here; the unbinding already happened in onStop.
        audioService = null;

        // Release the background image.
        if (backgroundImage != null) {
            // The drawables are detached so the view no longer refers to them once the activity is
            // gone.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Called by Android when a list item is clicked.
     *
     * @param listView The list view.
     * @param view     The view that was clicked.
     * @param position The position of the list item that was clicked.
     * @param id       The ID of the item that was clicked.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Tapping a row opens the episode screen for that track instead of playing it. The
        // playlist is passed through the manager's static cache, and the index is sent as
        // TRACK_INDEX.
        int audioPosition = position + positionOffset;
        if (audioPosition >= 0) {
            Intent intent = new Intent(this, Podcast3933_Episode.class);
            // If an episode activity is already in the task, CLEAR_TOP removes the activities
            // above it rather than stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", audioPosition);
            Podcast3933_PlaylistManager.setCachedPlaylist(playlist);
            LifecycleHelper.runTask(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Called when the user makes a selection from the Options menu.
     *
     * @param item The item they chose.
     * @return The handled flag.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so that refreshList can restore it once the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent sendIntent = buildShareIntent();
                startActivity(sendIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                handled = true;
                break;
            }

            // The repeat items count as handled only when there is a playlist; otherwise they fall
            // through to the common handlers.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                int currentTrack = -1;
                // Going to the current track needs the service on this playlist and a current
                // index, the same checks that onPrepareOptionsMenu uses to show the item.
                boolean useService = (playlist != null && audioService != null) && playlist.isSameAs(audioService.getPlaylist());
                if (playlist != null) {
                    currentTrack = playlist.getCurrentIndex();
                }
                if (!useService || currentTrack == -1) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, Podcast3933_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrack);
                    Podcast3933_PlaylistManager.setCachedPlaylist(playlist);
                    startActivity(intent);
                }
                handled = true;
                break;

            default:
                break;
        }

        // Unhandled items go to ActivityHelper's common items first and then to the superclass.
        if (!handled) {
            handled = ActivityHelper.onCommonItemSelected(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Called by Android when this activity is paused.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(this);
        super.onPause();

        // The list position is saved on every pause, so it survives both a refresh and a restart.
        saveListPosition();

        retainingConfig = false;
    }

    /**
     * Fills in the track info dialog (2) or starts the track info task for the progress dialog (3).
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Dialog 2 is filled only when showingTrackInfo is set and its view exists. Each
            // optional field hides its heading, divider and text when empty, while an empty title
            // shows a placeholder instead.
            if (showingTrackInfo && trackInfoView != null) {
                // Set the title
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Set the artist
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Set the album
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Set the year
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Set the Shoutcast info
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Set the description info
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue so that the scroll runs later on
                            // the UI thread, after the new description text is in place.
                            scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the task that fetches info for gettingTrackInfo. Live streams,
            // bundled assets and other files each use a different task, and all of them report to
            // a callback that holds this activity and the item.
            AudioItem item = gettingTrackInfo;
            if (item != null) {
                if (item.getType().isLive()) {
                    gettingTrackInfo = item;
                    StreamInfoCallback3 callback = new StreamInfoCallback3(this, item);
                    LiveStreamInfoTask streamTask = new LiveStreamInfoTask(callback);
                    trackInfoTask = streamTask;
                    streamTask.execute(item.getUri());
                } else {
                    gettingTrackInfo = item;
                    TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
                    // Assets are opened under the playlist folder when it is set. For example,
                    // folder pods and uri a.mp3 open pods/a.mp3.
                    if (item.isAsset()) {
                        MetadataTask metaTask = new MetadataTask(callback);
                        trackInfoTask = metaTask;
                        String uri;
                        try {
                            uri = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            metaTask.execute(getAssets().openFd(uri));
                        } catch (final IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoUpdateRunnable(this, item));
                            }
                        }
                    } else {
                        FileLoadTask fileLoadTask = new FileLoadTask(callback);
                        trackInfoTask = fileLoadTask;
                        fileLoadTask.execute(item.getUri());
                    }
                }
            } else {
                // With no item to describe, the failure is reported through the handler on the UI
                // thread.
                if (uiHandler != null) {
                    uiHandler.post(new UnableToGetInfoRunnable(this));
                }
            }
        }
    }

    /**
     * Called when the options menu is being prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is visible only when the service is on this playlist and the playlist has a
        // current index, matching the checks in onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean isAnythingPlaying = false;
            int currentTrack = -1;
            if (playlist != null && audioService != null) {
                isAnythingPlaying = playlist.isSameAs(audioService.getPlaylist());
                currentTrack = playlist.getCurrentIndex();
            } else {
                isAnythingPlaying = false;
            }
            item.setVisible(isAnythingPlaying && currentTrack != -1);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called by Android when this activity is restarted.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning to a stopped activity brings an expandable playlist up to date. An EXPANDED
        // status runs the expansion again, and a SAVED status reloads the file with a one-day age
        // limit; any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onAppRestarted();
            PlaylistStatus status = Podcast3933_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    /**
     * Restores the saved list state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list view once and then clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Called by Android when this activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }


        LifecycleHelper.onActivityResumed(this);
    }

    /**
     * Called by Android when the activity is about to be re-created due to a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause resets this flag to false.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called by Android to save the state of the activity.
     */
    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);

        // Also kept in the field, so onResume can apply it if the activity is resumed without
        // being recreated.
        listState = getListView().onSaveInstanceState();
        args.putParcelable("listState", listState);


        if (gettingTrackInfo != null) {
            args.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        args.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The live scroll offset is captured only while the dialog is showing. Otherwise no
        // TrackInfoScrollY is written, and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View textView = trackInfoView.findViewById(R.id.scrollview);
            if (textView != null) {
                trackInfoScrollY = textView.getScrollY();
                args.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        args.putString("TrackInfoTitle", trackInfoTitle);
        args.putString("TrackInfoAlbum", trackInfoAlbum);
        args.putString("TrackInfoArtist", trackInfoArtist);
        args.putString("TrackInfoYear", trackInfoYear);
        args.putString("TrackInfoShoutcast", trackInfoShoutcast);
        args.putString("TrackInfoDescription", trackInfoDescription);
        args.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        args.putBoolean("NeedRefreshAction", needRefreshAction);
        args.putBoolean("PlaylistIsExpandable", playlistExpandable);
        args.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the four receivers. Each step is guarded, so a repeated
     * onStart without an onStop between does not bind or register twice.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onActivityStarted(this);

        ActivityHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playMode = PodcastPreferences.getPlayMode(this);

        // bindService returns before the connection exists, so audioService can still be null when
        // the first broadcasts arrive; the receivers check for that before using it.
        startAudioService();

        // cacheBinding keeps a second onStart from binding again before the connection reports
        // back.
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheConnection, Context.BIND_AUTO_CREATE);
        }


        // A receiver is registered only while its field is null, and onStop nulls the field after
        // unregistering, so each receiver is registered at most once per start.
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast3933$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, intentFilter);
            }
        }

        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast3933$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast3933$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast3933$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
    }

    /**
     * Undoes onStart. It saves an expandable playlist, cancels the cache refresh task, unbinds
     * both services, unregisters the receivers and drops cached views, so no service or broadcast
     * reaches a stopped activity.
     */
    @Override
    protected void onStop() {

        super.onStop();

        // The save is skipped while the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Podcast3933_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }


        // Cancels the task started by the LOADED broadcast or by updatePlaybackUi, so it does not
        // keep running for a stopped activity.
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }


        // Both flags are reset, so the next onStart binds again.
        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // The adapter drops its cache reference before the cache service is unbound.
            adapter.setAudioCache((AudioCache) null);
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // trackTitleView is looked up again on demand. seekBar stays null, which makes
        // AudioServiceReceiver skip position updates.
        trackTitleView = null;
        seekBar = null;

        // Removes any spinner and drops a pending spinner request.
        hideRefreshProgress();

        LifecycleHelper.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    //  Static accessors the helper classes call.
    static String formatTime(int position) {
        return TimeFormatter.formatTime(position);
    }

    static boolean isDebugEnabled() {
        return false;
    }

    static void clearTrackInfo(Podcast3933 podcast) {
        podcast.gettingTrackInfo = null;
    }

    static void resetTrackInfoScroll(Podcast3933 podcast) {
        podcast.trackInfoScrollY = 0;
    }

    static void clearTrackInfoTask(Podcast3933 podcast) {
        podcast.trackInfoTask = null;
    }

    //  Rescans the cache state of the list rows; onStop cancels the task held in refreshTask.
    static void updatePlaybackUi(Podcast3933 podcast) {
        podcast.refreshTask = new CacheRefreshTask6(podcast);
        podcast.refreshTask.execute(new Void[0]);
    }

    static void clearCacheState(Podcast3933 podcast) {
        podcast.audioCache = null;
    }

    //  True if the cached copy of the given track exists on disk.
    static boolean isCachedFileAvailable(Podcast3933 podcast, String uri) {
        // False when the cache service is unbound or the uri is null or empty. Otherwise it checks
        // whether a file exists at the path the cache service gives for this uri.
        return podcast.cacheService != null && uri != null && uri.length() > 0
                && new java.io.File(podcast.cacheService.getCachedFilePath(uri)).exists();
    }
}
