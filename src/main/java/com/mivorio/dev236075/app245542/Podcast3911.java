/*
 * Shows a podcast episode list and drives playback, downloads, ringtones and sharing for it.
 * onCreate either asks the playlist manager service to load or expand the stored playlist, or
 * builds it directly from resource arrays. onStart binds the audio and cache services and
 * registers four receivers, which feed results back through shared fields such as playlist,
 * audioService and seekBar. onStop saves the playlist, unbinds the services and unregisters the
 * receivers. Buttons and context-menu choices become intents or calls to the audio, cache or
 * ringtone service, and the static helpers at the end let other classes reach the activity's
 * state.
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

public class Podcast3911 extends SherlockListActivity implements View.OnClickListener {
    /**
     * File name under which the playlist manager loads, expands into and saves this playlist.
     */
    private static final String PLAYLIST_STORE = "Podcast3911_playlist.json";

    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOADING_TRACK_INFO = 3;

    /**
     * Context-menu group ids. onCreateContextMenu adds each item under one of these groups with
     * the row position as its item id, and onContextItemSelected dispatches on the group.
     */
    private static final int RINGTONE_MENU_GROUP = 1;
    private static final int NOTIFICATION_SOUND_MENU_GROUP = 2;
    private static final int ALARM_SOUND_MENU_GROUP = 3;
    private static final int SHARE_MENU_GROUP = 4;
    private static final int TRACK_INFO_MENU_GROUP = 6;
    private static final int DOWNLOAD_MENU_GROUP = 11;
    private static final int DEFER_DOWNLOAD_MENU_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_MENU_GROUP = 13;
    private static final int STREAM_MENU_GROUP = 14;
    private static final int PLAY_MENU_GROUP = 15;
    private static final int PAUSE_MENU_GROUP = 16;
    private static final int STOP_MENU_GROUP = 17;
    private static final int REWIND_MENU_GROUP = 18;
    private static final int DELETE_LOCAL_FILE_MENU_GROUP = 19;

    /**
     * -1 until onCreate loads the saved theme; also passed to UiHelper when the app name is needed
     * for share text.
     */
    int theme = -1;
    private static ThemeHelper styleFactory = new ThemeHelper();
    /**
     * Reloaded from the podcast preferences in every onStart.
     */
    private PlayMode playMode = PlayMode.STREAM;

    /**
     * Created on first use and reused by setRepeatMode and setShuffleMode, so repeated toggles
     * update one toast instead of creating new ones.
     */
    private Toast toast = null;

    /**
     * The bound flags are cleared in onStop. The binding flags are raised before bindService, so
     * onStart and bindAudioService skip a second bind while one is pending.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    boolean cacheBound;
    private boolean cacheBinding;

    /**
     * ListView scroll state, saved in onSaveInstanceState and reapplied once in onResume.
     */
    private Parcelable listState;

    /**
     * These start false and gate the ringtone, notification-sound and alarm-sound actions in
     * onContextItemSelected.
     */
    private boolean groupOneEnabled = false;
    private boolean groupTwoEnabled = false;
    private boolean groupThreeEnabled = false;
    /**
     * shareEnabled adds Share and Track info to the row menu. shareMenuEnabled either wires the
     * action-bar share provider or removes that item.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * True when the track resources must be expanded by the playlist manager. Then the playlist is
     * loaded and saved through the manager, and a refresh action is shown.
     */
    private boolean playlistExpandable;
    private static boolean showDownloadOptions = true;

    /**
     * Refresh item found in onCreateOptionsMenu; null before the menu exists or when there is no
     * refresh action.
     */
    private MenuItem refreshItem;
    /**
     * Records a progress request made while refreshItem was null, so onCreateOptionsMenu can show
     * it later. The flag is saved across recreation.
     */
    private boolean progressVisible;
    private boolean needRefreshAction;

    /**
     * True while the track info dialog is up. Saved with the state, and together with a pending
     * item it makes onCreate reload the playlist with max age 0.
     */
    boolean showingTrackInfo;
    /**
     * The activity's current playlist. Receivers replace it, and the audio service is compared
     * against it by isSamePlaylist.
     */
    Playlist playlist;
    AudioCache audioCache;

    /**
     * When true, the next setupList with a bound service restarts at track 0 if the service is
     * stopped or paused on another playlist; the flag is then cleared.
     */
    boolean needsSync;

    /**
     * Main-thread handler on which onPrepareDialog posts track info result runnables.
     */
    private final Handler handler = new Handler();

    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;

    private int displayRotation = -1;

    /**
     * Added to list positions to get playlist indexes in the context menu and click handlers.
     */
    private int listOffset;

    /**
     * Read by the audio service receiver; seekBar is set to null in onStop, and timeCurrentView is
     * looked up lazily by setCurrentTimeText.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundView;
    /**
     * Last text passed to setTrackTitle. It is saved and restored so that an error message
     * survives recreation.
     */
    private String statusText;

    /**
     * Bundle keys for onSaveInstanceState and onCreate.
     */
    private static final String STATUS_TEXT = "StatusText";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    boolean unusedFlag = false;

    /**
     * The same connection instance must be passed to bindService and unbindService, which is why
     * each connection is held in a field.
     */
    private ServiceConnection audioServiceConnection = new StreamServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new StreamCacheConnection(this);

    private CallbackHandler callbackHandler = new CallbackHandler(new StreamBlinkTask(this));

    Runnable updateRunnable = new StreamProgressUpdateTask(this);

    /**
     * Created and registered in onStart only when null, then unregistered and set to null in
     * onStop, so each receiver is registered once per start.
     */
    private Podcast3911$AudioServiceReceiver audioServiceReceiver;
    private Podcast3911$AudioCacheServiceReceiver audioCacheServiceReceiver;
    private Podcast3911$SetRingtoneReceiver ringtoneReceiver;
    private Podcast3911$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * GETTING_TRACK_INFO holds the item whose info was being fetched; restoring it marks track
     * info as pending in onCreate.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";

    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String LIST_STATE = "listState";

    private View trackInfoView;
    /**
     * Track info state. trackInfoItem is the item being described, the strings fill
     * DIALOG_TRACK_INFO, and trackInfoScrollY is the description's scroll offset. All of them are
     * saved in onSaveInstanceState.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * currentTask is the running metadata lookup and is cancelled in onDestroy. infoTask is the
     * latest cache status scan and is cancelled in onStop.
     */
    TrackInfoTask currentTask;
    CacheStatusTask2 infoTask;

    /**
     * Applies the mode to the service and the playlist, and stores its name under REPEAT_MODE in
     * the preferences file that the repeat button reads back. It toasts msg only when msg is
     * non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so the next tap of the repeat button reads the new
                // value.
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Unlike repeat mode, shuffle is not written to preferences; getShuffleMode reads it back from
     * the playlist or the service.
     */
    private void setShuffleMode(ShuffleMode mode, String msg) {
        if (audioService != null) {
            audioService.setShuffleMode(mode);
        }
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(msg);
            toast.show();
        }
    }

    /**
     * Handles the player bar buttons. Play, pause and stop need a bound service and otherwise do
     * nothing. Prev and next drive the service when it holds this playlist, and otherwise only
     * move the playlist's current index and redraw.
     */
    @Override
    public void onClick(View v) {

        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // The service gets this playlist before PLAY, so TRACK_INDEX refers to it.
                    // Without a playlist, index 0 is sent.
                    audioService.setPlaylist(playlist);
                    audioService.updateState();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // isPlayingHere is true only with a non-null audioService, so the service calls in
                // this branch are guarded.
                if (isPlayingHere()) {
                    startService(new Intent(audioService.getPrevAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingHere()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so the button switches it to
                // SEQUENTIAL.
                ShuffleMode oldShuffleMode = getShuffleMode();
                String shuffleMessage;
                ShuffleMode newShuffleMode;
                if (oldShuffleMode == ShuffleMode.SEQUENTIAL) {
                    newShuffleMode = ShuffleMode.SHUFFLE;
                    shuffleMessage = getString(R.string.audio_shuffle_is_on);
                } else {
                    newShuffleMode = ShuffleMode.SEQUENTIAL;
                    shuffleMessage = getString(R.string.audio_shuffle_is_off);
                }
                setShuffleMode(newShuffleMode, shuffleMessage);
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the persisted
                // value rather than the playlist's. A stored name that is not a RepeatMode
                // constant makes valueOf throw.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));

                switch (mode) {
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
            }
        }
    }

    /**
     * Builds the share text as the title, then album, artist and date in parentheses when present,
     * then the URI, wrapped in the listening_to string. Example: title T with album A and no
     * artist or year gives "T (A) uri". Without a title only the URI is used, and without either
     * the wrapped text is empty.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            // The year string goes through DateParser and is shown as a date with
                            // an abbreviated month.
                            title += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasYear) {
                        title += DateUtils.formatDateTime(this,
                                DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    title += ")";
                }
                description = title;
                if (description.length() > 0) {
                    description += " ";
                }
                description += item.getUri();
            } else {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    description += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks external storage, the playlist, the item, whether it is a live stream and, for
     * ringtones only, telephony. Then it hands the item and the playlist folder to
     * SetRingtoneService. Each failed check shows its own toast, and the service answers with
     * RINGTONE_SET or ERROR broadcasts.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telMgr =
                                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as telephony present, so only a device
                        // that reports PHONE_TYPE_NONE blocks the ringtone type. Notification and
                        // alarm sounds pass this check either way.
                        boolean telephonyPresent = true;
                        if (telMgr != null) {
                            telephonyPresent = telMgr.getPhoneType() !=
                                    TelephonyManager.PHONE_TYPE_NONE;
                        }
                        if (telephonyPresent == false && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load PLAYLIST_STORE, passing maxAgeMillis as the maximum age.
     * The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent load = new Intent("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.action.LOAD", null,
                this, Podcast3911_PlaylistManager.class);
        load.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_STORE);
        load.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(load);
    }

    /**
     * Creates the adapter on the first call and later only swaps in the current playlist and, when
     * bound, the cache service. It then restores the saved scroll position and runs the pending
     * needsSync check.
     */
    void setupList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3911));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setAudioCache(audioCacheService);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // listIndex and listTop come from saveListPosition; the defaults of 0 show the top
                // of the list.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Example: a service that is stopped, or paused on another playlist, gets
            // playTrack(0). A service paused on this playlist is left alone so it can resume.
            if (needsSync && playlist != null && audioService != null) {
                boolean isOwner = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isOwner)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Makes position the playlist's current index, hands the playlist to the service and starts
     * PLAY at that index. It adds SEEK_TO when the cache holds a saved position of 0 or more.
     * Nothing starts without an item or a service, and getListAdapter must be set before the call.
     */
    final void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updateState();
            audioService.setUserInitiated(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
            if (audioCacheService != null) {
                int savedPosition = audioCacheService.getSavedPosition(item.getUri());
                // A negative value adds no SEEK_TO, so the service starts from its own default
                // position.
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", savedPosition);
                }
            }
            startService(intent);
            // Clearing the cached view makes the next setTrackTitle look it up again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                // Binding with the PLAY intent connects the activity while the service starts; the
                // binding flag keeps bindAudioService from binding again.
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Passes a reloaded playlist to the audio service; when the service holds an equivalent
    // playlist its current track and player state carry over, when it plays another one it is left alone.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service holds the activity's current playlist object, no index
                // remapping is done; only the player state is copied below.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only while it still points at the item the
                    // service is playing. Otherwise that item is looked up in the new playlist,
                    // first by identity and then by URI. Example: the playing episode moved from
                    // index 3 to 5 after a refresh, so indexOf returns 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updateState();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other type throws
     * IllegalArgumentException, so callers must pass one of the three.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String result = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    /**
     * Builds a fresh master playlist, publishes it as the manager's current playlist, and asks the
     * manager to expand it from the track resource arrays and save the result. Completion arrives
     * as PLAYLIST_EXPANDED or ERROR, and both hide the progress shown here. If the builder returns
     * null, a toast is shown and the existing playlist is rebound.
     */
    final void expandPlaylist() {
        Intent expand = new Intent("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast3911_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist masterPlaylist = expander
                .setName("Podcast3911/podcast_playlist_245542_236075_3911")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev236075.app245542.Podcast3911_Episode")
                .build();
        if (masterPlaylist != null) {
            // The expand intent carries only resource ids and the file name, so the playlist
            // itself is passed through this static slot before the service starts.
            Podcast3911_PlaylistManager.setCurrentPlaylist(masterPlaylist);
            expand.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast3911_track_files);
            expand.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast3911_track_titles);
            expand.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast3911_track_descriptions);
            expand.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast3911_track_types);
            expand.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_STORE);
            expand.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expand);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupList(getListView());
        }
    }

    /**
     * True only when a service is bound and holds a playlist equivalent to this one. Receivers,
     * prev/next and the context menu use it to decide whether to act on the service.
     */
    final boolean isPlayingHere() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Turns the item id back into a playlist index by adding listOffset, then dispatches on the
     * group id. Known groups return true even when their guard skips the action; unknown groups
     * and id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id != -1) {
            int position = id + listOffset;

            switch (item.getGroupId()) {
                case CANCEL_DOWNLOAD_MENU_GROUP:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem fileItem = playlist.getItem(position);
                        if (fileItem != null) {
                            audioCacheService.cancelDownload(fileItem.getUri());
                        }
                    }
                    break;
                // Download-and-play asks for autoplay and the deferred download does not. With the
                // cache service bound the call is direct; otherwise an intent starts the cache
                // service with the same URI and autoplay flag.
                case DOWNLOAD_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem fileItem = playlist.getItem(position);
                        if (fileItem != null
                                && fileItem.isRemote() == true
                                && fileItem.getType().isLiveStream() == false) {
                            if (audioCacheService != null) {
                                audioCacheService.download(fileItem.getUri(), false, true);
                            } else {
                                Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", fileItem.getUri());
                                download.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                startService(download);
                            }
                        }
                    }
                    break;
                case DEFER_DOWNLOAD_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem fileItem = playlist.getItem(position);
                        if (fileItem != null
                                && fileItem.isRemote() == true
                                && fileItem.getType().isLiveStream() == false) {
                            if (audioCacheService != null) {
                                audioCacheService.download(fileItem.getUri(), false, false);
                            } else {
                                Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", fileItem.getUri());
                                download.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                startService(download);
                            }
                        }
                    }
                    break;
                case PAUSE_MENU_GROUP:
                    // Pause, stop and rewind act on the service only when it holds this playlist
                    // and this row is the current track, so a choice on any other row is skipped.
                    if (this.audioService != null
                            && playlist != null) {
                        boolean performAction = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (performAction) {
                            audioService.updateState();
                            audioService.setUserInitiated(true);
                            startService(new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass()));

                        }
                    }
                    break;
                case STOP_MENU_GROUP:
                    if (this.audioService != null
                            && playlist != null) {
                        boolean performAction = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (performAction) {
                            audioService.updateState();
                            audioService.setUserInitiated(true);
                            startService(new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass()));

                        }
                    }
                    break;
                case STREAM_MENU_GROUP:
                    playTrack(position);
                    break;
                case PLAY_MENU_GROUP:
                    playTrack(position);
                    break;
                case TRACK_INFO_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem fileItem = playlist.getItem(position);
                        if (fileItem != null) {
                            fileItem.getType().isLiveStream();
                            // Stored before showDialog, because onPrepareDialog for the loading
                            // dialog reads trackInfoItem to choose and start the metadata task.
                            trackInfoItem = fileItem;
                            showDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    }
                    break;
                case SHARE_MENU_GROUP:
                    if (this.shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                String description = describeItem(item2);
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to, UiHelper.getAppName(this, theme));
                                }

                                intent = new Intent(Intent.ACTION_SEND);

                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case RINGTONE_MENU_GROUP:
                    if (this.groupOneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_SOUND_MENU_GROUP:
                    if (this.groupTwoEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_SOUND_MENU_GROUP:
                    if (this.groupThreeEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case DELETE_LOCAL_FILE_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem fileItem = playlist.getItem(position);
                        if (fileItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(fileItem.getUri());
                            } else {
                                Intent delete = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                delete.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", fileItem.getUri());
                                startService(delete);
                            }
                        }
                    }
                    break;
                case REWIND_MENU_GROUP:
                    if (this.audioService != null
                            && playlist != null) {
                        // For a row that is not playing, rewinding only resets the cache's saved
                        // position to 0, which playTrack later sends as SEEK_TO 0.
                        boolean rewindRequested = false;
                        boolean performAction = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (performAction) {
                            audioService.updateState();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setSavedPosition(playlist.getUri(position), 0);
                            }
                            rewindRequested = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setSavedPosition(playlist.getUri(position), 0);
                            rewindRequested = true;
                        }
                        if (rewindRequested) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * With the refresh item present the spinner is attached now and no deferred request remains.
     * Otherwise progressVisible records the request so onCreateOptionsMenu shows it once the item
     * exists.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    /**
     * Also clears any deferred request, so a later onCreateOptionsMenu does not bring the spinner
     * back.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * The newest task is kept in infoTask so that onStop can cancel it.
     */
    void startCacheStatusTask() {
        infoTask = new CacheStatusTask2(this);
        if (infoTask != null) {
            infoTask.execute(new Void[0]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Publishes the playlist through the manager's static current playlist, then asks the manager
     * to save it to PLAYLIST_STORE. A PLAYLIST_SAVED broadcast follows, and the playlist receiver
     * takes no action on it.
     */
    final void savePlaylist() {
        Intent save = new Intent("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.action.SAVE", null,
                this, Podcast3911_PlaylistManager.class);
        save.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_STORE);
        Podcast3911_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }

    /**
     * Prefers the playlist's mode, then the service's, and falls back to SEQUENTIAL when neither
     * exists.
     */
    final ShuffleMode getShuffleMode() {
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

    /**
     * Binds with a START action, so the service is created without being told to play. The flags
     * skip the call while a bind is pending or established.
     */
    final void bindAudioService() {
        if (serviceBound == false && serviceBinding == false) {
            serviceBinding = true;
            Intent serviceIntent =
                    new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivitySaved(this);
        super.onBackPressed();
    }

    /**
     * Stores the first visible row and its pixel offset, which setupList passes to
     * setSelectionFromTop, plus the playlist's player state and current track. Example: row 4
     * scrolled 20 pixels up is saved as listIndex 4 and listTop -20.
     */
    private void saveListPosition() {
        int newIndex = getListView().getFirstVisiblePosition();

        View itemView = getListView().getChildAt(0);
        // With no rows on screen the offset is 0.
        int newTop = itemView == null ? 0 : itemView.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", newIndex);
                editor.putInt("listTop", newTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Sets up the theme, action bar and context menu, and restores saved UI and track info state.
     * It then obtains the playlist in one of three ways: through the manager when the resources
     * are expandable, directly from the resource arrays otherwise, or, when the manager is already
     * loading, by waiting for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        if (theme == -1) {
            theme = UiHelper.loadTheme(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            UiHelper.setupHomeButton(ab, false, styleFactory.getResource(this, "button_grid"));
            UiHelper.applyTheme(this, ab, theme);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            // Track info counts as pending when an item was being looked up or the dialog was
            // showing. Either case makes the stored playlist load with max age 0.
            trackInfoPending = trackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restores a spinner request that had no menu item to attach to yet.
            progressVisible = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoPending = false;
        }

        // Cleared so that the first setupList does not restart playback at track 0.
        needsSync = false;

        // While the manager is still working on an earlier request, no new one is sent, and the
        // playlist receiver registered in onStart handles its result.
        if (!Podcast3911_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast3911_track_types,
                    R.array.Podcast3911_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A stored playlist up to one day old is reused unless track info is being restored
                long expiryInMillisecs =
                        (!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
                loadPlaylist(expiryInMillisecs);
            } else {
                // Non-expandable resources build the playlist synchronously and bind the list at
                // once.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist =
                        expander.setName("Podcast3911/podcast_playlist_245542_236075_3911")
                                .setTrackResources(this,
                                        R.array.Podcast3911_track_files,
                                        R.array.Podcast3911_track_titles,
                                        R.array.Podcast3911_track_descriptions,
                                        R.array.Podcast3911_track_types)
                                .setExpandMode(ExpandMode.MANUAL)
                                .setShuffleMode(getShuffleMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setDetailActivity("com.mivorio.dev236075.app245542.Podcast3911_Episode")
                                .build();
                setupList(listView);
            }
        } else {
            // On a fresh start during a load the flags are computed here; on recreation they come
            // from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast3911_track_types,
                        R.array.Podcast3911_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast3911_PlaylistManager.isExpanding(this)) {
                // Shows progress, or records it for the menu when there is no refresh item yet,
                // for an expansion still running in the manager.
                showProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeApplier.apply(this);

        WindowManager windowManager =
                (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Each added item uses info.position as its id, which onContextItemSelected turns back into a
     * playlist index. Without a bound cache service only the header, Share and Track info are
     * offered.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int id = info.position;
        int position = listOffset + id;

        // Rows outside the playlist get neither a header nor items.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // Remote items that are not yet fully cached get download, cancel, stream, pause,
                // stop and rewind choices. Any other row takes the else branch with play and
                // delete.
                if (item != null
                        && item.isRemote() == true
                        && item.isLocalFile() == false
                        && audioCacheService.isReady(item.getUri()) == false) {
                    if (showDownloadOptions) {
                        boolean value = false;
                        String fileUri;
                        CacheStatus status;
                        fileUri = item.getUri();
                        if (audioCacheService != null) {
                            status = audioCacheService.getStatus(fileUri);
                            // Download is offered unless the file is queued, downloading,
                            // downloaded or playing. Download-and-play is also hidden while the
                            // file is streaming.
                            value = (status != CacheStatus.QUEUED
                                    && status != CacheStatus.DOWNLOADING
                                    && status != CacheStatus.DOWNLOADED
                                    && status != CacheStatus.PLAYING);
                        }
                        if (value) {
                            if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(DOWNLOAD_MENU_GROUP, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(DEFER_DOWNLOAD_MENU_GROUP, info.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }

                    boolean value = false;
                    String fileUri;
                    fileUri = item.getUri();
                    if (audioCacheService != null) {
                        value = audioCacheService.getStatus(fileUri) == CacheStatus.DOWNLOADING;
                    }
                    // Cancel is offered only while the file is downloading.
                    if (value) {
                        menu.add(CANCEL_DOWNLOAD_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    value = false;
                    String fileUri2;
                    CacheStatus status2;
                    fileUri2 = item.getUri();
                    if (audioCacheService != null) {
                        status2 = audioCacheService.getStatus(fileUri2);
                        // Stream is offered only when the file is not streaming, downloading,
                        // downloaded or playing.
                        value = (status2 != CacheStatus.STREAMING
                                && status2 != CacheStatus.DOWNLOADING
                                && status2 != CacheStatus.DOWNLOADED
                                && status2 != CacheStatus.PLAYING);
                    }
                    if (value) {
                        menu.add(STREAM_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_stream);
                    }
                    // True when the service holds this playlist and this row is its current track.
                    boolean playingTrack =
                            (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                                    && playlist.isCurrentIndex(position);
                    if (playingTrack
                            && audioService.isPlaying()) {
                        menu.add(PAUSE_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    // Stop appears while the service is playing or paused, and rewind also needs a
                    // position past 0. A row that is not playing offers rewind when the cache has
                    // a saved position past 0.
                    if (playingTrack
                            && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(STOP_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(REWIND_MENU_GROUP, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getSavedPosition(item.getUri()) > 0) {
                        menu.add(REWIND_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean playingTrack =
                            (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                                    && playlist.isCurrentIndex(position);
                    // In this branch the playlist's own player state decides. Play is hidden only
                    // while this row is Playing, pause appears while Playing or Preparing, and
                    // stop appears unless Stopped.
                    PlayerState playbackState = playlist.getPlayerState();
                    if (!playingTrack || playbackState != PlayerState.Playing) {
                        menu.add(PLAY_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_play);
                    }
                    if (playingTrack) {
                        if (playbackState == PlayerState.Playing
                                || playbackState == PlayerState.Preparing) {
                            menu.add(PAUSE_MENU_GROUP, info.position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (playbackState != PlayerState.Stopped) {
                            menu.add(STOP_MENU_GROUP, info.position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(REWIND_MENU_GROUP, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getSavedPosition(item.getUri()) > 0) {
                        menu.add(REWIND_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only when the cache reports the file as ready.
                    if (item != null
                            && audioCacheService.isReady(item.getUri())) {
                        menu.add(DELETE_LOCAL_FILE_MENU_GROUP, info.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share and Track info are added for every valid row while sharing is enabled, whether
            // or not the cache service is bound.
            if (shareEnabled) {
                menu.add(SHARE_MENU_GROUP, info.position, 0,
                        R.string.audio_context_menu_share);
                menu.add(TRACK_INFO_MENU_GROUP, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }

        }
    }

    /**
     * Creates each dialog once per id; onPrepareDialog fills it and starts the lookup each time it
     * is shown. trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
     * its children.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissFlagListener3(this))
                        .setOnCancelListener(new CancelFlagListener2(this))
                        .create();
                break;
            case DIALOG_LOADING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadListener2(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Either wires the share provider or removes the share item. The refresh item is kept only
     * when needRefreshAction is set, and a deferred spinner request is applied now that the item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The intent is built when the menu is created, so it describes what was
                    // playing at that moment.
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * While the service is active, the text is its now-playing title plus the current item's URI;
     * a title equal to no_track is left out. Otherwise the playlist's current item is described.
     * When both give nothing, the app name is used.
     */
    private Intent createShareIntent() {
        String listening = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null
                    && title.length() > 0
                    && title.equals(getString(R.string.no_track)) == false) {
                listening = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (listening.length() > 0) {
                    listening += " ";
                }
                listening += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                listening = describeItem(playlist.getCurrentItem());
            }
        }

        if (listening.length() == 0) {
            listening = getString(R.string.listening_to, UiHelper.getAppName(this, theme));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listening);
        return intent;
    }

    /**
     * Cancels a running track info task and drops the references to the service and the background
     * image; unbinding already happened in onStop.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService service = audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Opens the episode screen for the tapped track, handing the playlist over through the
     * manager's static slot. Negative indexes open nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            Intent i = new Intent(this, Podcast3911_Episode.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing episode screen in the task to the top
            // instead of stacking another one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("TRACK_INDEX", trackIndex);
            Podcast3911_PlaylistManager.setCurrentPlaylist(playlist);
            // The intent is wrapped in StartActivityTask and given to the ad manager rather than
            // started here.
            StartActivityTask task = new StartActivityTask(this, i);
            AdManager.showInterstitialAd(this, task);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items handled here set result; anything else is offered to the common menu handler and then
     * the superclass. The repeat items need a playlist, and without one they fall through to those
     * handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                result = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                result = true;
                break;
            }
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                result = true;
                break;
            // Saves the scroll position first, so the expanded list reopens at the same row.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                result = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                result = true;
                break;
            // Goes to the current track only when the service holds this playlist and it has a
            // current index, which is the same test onPrepareOptionsMenu uses for visibility.
            case R.id.goto_current_track:
                if (playlist != null
                        && audioService != null) {
                    boolean trackPresent = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (trackPresent
                            && index != -1) {
                        Intent i = new Intent(this, Podcast3911_Episode.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("TRACK_INDEX", index);
                        Podcast3911_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(i);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            default:
                break;
        }

        if (result || UiHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item)) {
            result = true;
        }

        return result;
    }

    /**
     * Saves the scroll position and player state on every pause.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        saveListPosition();

        retainingConfig = false;
    }

    /**
     * For the track info dialog, each field shows its value, or has its heading, line and text
     * hidden when the value is null or empty. The title instead falls back to track_has_no_title.
     * For the loading dialog, the metadata task that matches trackInfoItem is started.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView =
                        (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading =
                        trackInfoView.findViewById(R.id.artist_heading);
                View line =
                        trackInfoView.findViewById(R.id.artist_line);
                titleView = (TextView)
                        trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (titleView != null) {
                        titleView.setText(trackInfoArtist);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                titleView = (TextView)
                        trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (titleView != null) {
                        titleView.setText(trackInfoAlbum);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                titleView = (TextView)
                        trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() == 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (titleView != null) {
                        titleView.setText(trackInfoYear);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                titleView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (titleView != null) {
                        titleView.setText(trackInfoShoutcast);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                titleView = (TextView)
                        trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (titleView != null) {
                        titleView.setText(trackInfoDescription);
                        titleView.setVisibility(View.VISIBLE);
                        ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog's views are laid out.
                            ScrollToPositionRunnable11 task =
                                    new ScrollToPositionRunnable11
                                            (this, scrollView);
                            scrollView.post(task);
                        }
                    }
                }
            }
        } else if (id == DIALOG_LOADING_TRACK_INFO) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams are queried by URI. Asset items are opened from the playlist
                // folder, and other items are loaded from their URI. Each path records its task in
                // currentTask so onDestroy can cancel it.
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    StreamMetadataCallback2 liveCallback =
                            new StreamMetadataCallback2(this, item);
                    LiveStreamInfoTask task =
                            new LiveStreamInfoTask(liveCallback);
                    currentTask = task;
                    task.execute(new String[] {
                            item.getUri()
                    });
                } else {
                    trackInfoItem = item;
                    ShowMetadataCallback3 callback =
                            new ShowMetadataCallback3(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        currentTask = task;
                        try {
                            // Example: URI ep1.mp3 in folder audio opens asset audio/ep1.mp3,
                            // while a null or empty folder opens the URI as is.
                            String folder = item.getUri();
                            String folderName = playlist.getFolder();
                            if (folderName != null && !"".equals(folderName)) {
                                folder = folderName + "/" + folder;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(folder);
                            task.execute(new AssetFileDescriptor[] {
                                    afd
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the asset cannot be opened, the task and item are dropped and
                            // ShowTrackInfoRunnable4 is posted with the item instead.
                            currentTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                ShowTrackInfoRunnable4 notLoaded =
                                        new ShowTrackInfoRunnable4
                                                (this, item);
                                handler.post(notLoaded);
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(callback);
                        currentTask = task;
                        task.execute(new String[] {
                                item.getUri()
                        });
                    }
                }
            } else {
                // With no item, for instance after onDestroy or refreshTrackInfoView cleared it,
                // TrackInfoErrorRunnable8 is posted.
                if (handler != null) {
                    TrackInfoErrorRunnable8 errorDisplayer =
                            new TrackInfoErrorRunnable8
                                    (this);
                    handler.post(errorDisplayer);
                }
            }
        }
    }

    /**
     * Shows Go to current track only when the service holds this playlist and the playlist has a
     * current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean enable = false;
            if (playlist != null
                    && audioService != null) {
                boolean trackPresent = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                enable = (trackPresent
                        && index != -1);
            }
            item.setVisible(enable);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Catches up with the manager's last status. EXPANDED runs the expansion again, SAVED reloads
     * the store with the one-day limit that onCreate uses, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus state = Podcast3911_PlaylistManager.readStatus(this);
            if (state == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (state == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Keeps the list state until onResume applies it to the list view.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the pending track info item, the dialog flag and scroll offset, the
     * track info strings, and the progress, refresh, expandable and status values that onCreate
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);

        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

        // The offset is read from the live view only while the dialog shows; otherwise none is
        // saved and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressVisible);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Keeps the text for saving and looks the title view up lazily, because playTrack and onStop
     * clear the cached reference.
     */
    void setTrackTitle(String message) {
        statusText = message;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * Looks the time view up on first use, and does nothing if the layout lacks it.
     */
    void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Binds both services and registers the four receivers each time the activity becomes visible.
     * Each step is guarded by its flag or by a null check, so a repeated start does not bind or
     * register twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);

        ActionBar actionBar = getSupportActionBar();
        UiHelper.updateActionBarTheme(actionBar, theme);

        playMode = PodcastPreferences.getDefaultPlayMode(this);

        bindAudioService();

        if (cacheBound == false && cacheBinding == false) {
            cacheBinding = true;
            Intent serviceIntent =
                    new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this,
                            AudioCacheService.class);
            bindService(serviceIntent, cacheServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver =
                    new Podcast3911$AudioCacheServiceReceiver(this);
            if (audioCacheServiceReceiver != null) {
                registerReceiver(audioCacheServiceReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver =
                    new Podcast3911$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver =
                    new Podcast3911$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver =
                    new Podcast3911$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    /**
     * Reverses onStart. It saves an expandable playlist unless a save is already running, cancels
     * the cache status task and unbinds both services. It detaches the cache from the adapter
     * before the cache unbind, and unregisters every receiver, setting each to null so the next
     * onStart creates it again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Podcast3911_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter drops the cache before unbinding, so the rows stop reading from it.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache((AudioCache) null);
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheBinding = false;
        }

        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached views are dropped; receivers skip a null seekBar, and setTrackTitle finds its
        // view again.
        trackTitleView = null;
        seekBar = null;
        // Clears any spinner and any deferred spinner request while the activity is not visible.
        hideProgress();

        AdManager.onActivityStopped(this);
    }

    /**
     * Service references that may be null; the methods above check before use, and audioService is
     * set to null in onDestroy.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Static accessors for the helper classes. The setters return the value they stored so they can
     * be used as expressions.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * True only when the cache service is set, the URL is non-empty, and a file exists on disk at
     * the cache's path for that URL.
     */
    static boolean isCachedFilePresent(Podcast3911 podcast, String url) {
        return podcast.audioCacheService != null && url != null && url.length() > 0
                && new java.io.File(podcast.audioCacheService.getCacheFilePath(url)).exists();
    }

    static boolean isSeekBarEnabled() {
        return false;
    }

    static RepeatMode getPlaybackMode() {
        return RepeatMode.OFF;
    }

    /**
     * Brings the rows' cache marks in line with the files and the player once a service is connected.
     */
    static void refreshUi(Podcast3911 podcast) {
        podcast.startCacheStatusTask();
    }

    /**
     * Starts the first row through playTrack, the same call setupList makes for needsSync.
     */
    static void playFirstTrack(Podcast3911 podcast) {
        podcast.playTrack(0);
    }

    static boolean clearNeedsSync(Podcast3911 podcast) {
        podcast.needsSync = false;
        return false;
    }

    static AudioCache clearCache(Podcast3911 podcast) {
        podcast.audioCache = null;
        return null;
    }

    /**
     * Drops the reference without cancelling the task.
     */
    static TrackInfoTask resetTrackInfoState(Podcast3911 podcast) {
        podcast.currentTask = null;
        return null;
    }

    static int populateTrackInfo(Podcast3911 podcast) {
        podcast.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * With trackInfoItem cleared, the next loading dialog posts the error runnable instead of
     * starting a lookup.
     */
    static AudioItem refreshTrackInfoView(Podcast3911 podcast) {
        podcast.trackInfoItem = null;
        return null;
    }
}
