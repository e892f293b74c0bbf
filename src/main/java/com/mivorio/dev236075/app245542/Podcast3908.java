/*
 * A list screen for one podcast's episodes, which builds a Playlist either directly from resource
 * arrays or through the Podcast3908_PlaylistManager service when its tracks can be expanded, and
 * shows it through a PlaylistAdapter. Playback is driven by sending action intents to
 * AudioService, and downloads and deletions go to AudioCacheService. Both services are bound in
 * onStart and unbound in onStop, along with four broadcast receivers that write results back into
 * the package-visible fields here (playlist, audioService, audioCacheService, trackLoadTask,
 * seekBar). Per-row actions come from a context menu whose group ids encode the action, and track
 * details come from dialogs 2 and 3, filled by background tasks. Scroll position, player state and
 * repeat mode are kept in shared preferences across restarts.
 */
package com.mivorio.dev236075.app245542;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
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
import android.widget.ListAdapter;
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

public class Podcast3908 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so the value is shared by every instance of this screen. It gates the download items
     * in the context menu.
     */
    private static boolean showDownloadOptions = true;
    /**
     * The current cache refresh task. The cache LOADED broadcast and refreshCacheStates replace
     * it, and onStop and cancelCacheRefresh cancel and clear it.
     */
    CacheRefreshTask13 trackLoadTask;
    /**
     * Content view of track-info dialog 2. onCreateDialog inflates it, and onPrepareDialog and
     * onSaveInstanceState read its child views.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog. It is saved while the dialog shows, restored in
     * onCreate, and reset to 0 by updateTrackInfo.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo text fields feed dialog 2, where a null or empty value hides that section. All
     * of them are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details dialog 3 is fetching. If a saved state holds it, the fetch was
     * interrupted, and onCreate then loads the playlist with a maximum age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * The running detail-fetch task, kept so that onDestroy can cancel it.
     */
    CoverTask coverTask;
    /**
     * True when the track type and file arrays describe an expandable playlist. It decides whether
     * the list goes through the manager service, is saved in onStop and is reloaded in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, updateListAdapter starts track 0 once both the playlist and the audio service are
     * present. onCreate clears it.
     */
    boolean refreshPending;
    private boolean retainingConfig;
    /**
     * ListView state kept across a restore. onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * The refresh action item, or null when the menu has none. showRefreshProgress puts the
     * spinner on it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed, so that onCreateOptionsMenu can
     * show the spinner once the item appears.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps its refresh item. It is set only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be shown. It is saved with the instance so the
     * dialog's scroll offset can be kept.
     */
    boolean showingTrackInfo;
    /**
     * Added to each list row position to get a playlist index, both when building the context menu
     * and when handling its items and row clicks.
     */
    private int listOffset;
    /**
     * The playlist this screen shows. The playlist receiver replaces it after each load or
     * expansion.
     */
    Playlist playlist;
    /**
     * Screen index that UiHelper uses for the title, icon and share fallback. It is -1 until
     * onCreate fills in the default.
     */
    int currentIndex = -1;
    AudioCache playbackListener;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView frostingView;
    /**
     * Checked for null before each use, because it is present only while the service is bound.
     * onDestroy clears it.
     */
    AudioService audioService;
    private Podcast3908$AudioServiceReceiver audioServiceReceiver;
    /**
     * audioCacheBinding blocks a second bindService while the first is still pending. onStop
     * clears both flags when it unbinds.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    AudioCacheService audioCacheService;
    private Podcast3908$AudioCacheServiceReceiver audioCacheReceiver;
    private static ThemeHelper buttonStyler = new ThemeHelper();
    private PlayMode streamSource = PlayMode.STREAM;
    /**
     * One toast is reused for shuffle and repeat messages, so rapid toggles replace its text
     * instead of queuing several toasts.
     */
    private Toast statusToast = null;
    /**
     * serviceBound and serviceStarting together keep playTrack and startAudioService from binding
     * twice. onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceStarting = false;
    /**
     * These flags gate the ringtone, notification, alarm and share items of the context menu, and
     * the share action provider in the options menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    private Podcast3908$SetRingtoneReceiver ringtoneReceiver;
    private Podcast3908$PlaylistManagerReceiver playlistReceiver;
    private String statusText;
    boolean pendingFlag = false;
    /**
     * Posts the dialog result runnables from onPrepareDialog onto the main thread's queue.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * The same connection objects must be passed to bindService and unbindService, so they are
     * created once per activity.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection13(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection21(this);
    private ProgressTicker2 taskScheduler = new ProgressTicker2(
            new BlinkRunnable10(this));
    Runnable progressUpdater = new ProgressUpdater10(this);

    /**
     * On API 33 and later, receivers are registered as not exported, so broadcasts from other apps
     * do not reach them. Older versions use the call without flags.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Builds share text of the form "title (album, artist, date) uri" and wraps it in the
     * listening_to string. For example, a title "Ep 5" with an artist and a date but no album
     * gives "Ep 5 (artist, formatted date) uri". An item without a title contributes only its URI.
     */
    private String buildNowPlayingText(AudioItem item) {
        String result = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                result = title;
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getDate();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    result = title + " (";

                    if (hasAlbum) {
                        result += album;
                        if (hasArtist) {
                            result += ", " + artist;
                        }
                        if (hasYear) {
                            // Dates are parsed by DateParser and reformatted by DateUtils as an
                            // abbreviated date, not shown in the stored form.
                            result += ", "
                                    + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        result += artist;
                        if (hasYear) {
                            result += ", "
                                    + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        result += DateUtils.formatDateTime(this,
                                DateParser.parse(year).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    result += ")";
                }

                // result already holds the non-empty title here, so a space always separates the
                // text from the URI.
                if (result.length() > 0) {
                    result += " ";
                }
                result += item.getUri();
            } else {
                String filename = item.getUri();
                if (filename != null && filename.length() > 0) {
                    result = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, result);
    }

    /**
     * Asks SetRingtoneService to use the given episode as a ringtone,
     * notification or alarm sound
     *
     * @param position      The index of the selected episode
     * @param ringtoneType  Set as ringtone, notification or alarm
     */
    private void setAsRingtone(int position, int ringtoneType) {
        // Every path ends in either a toast or a request to SetRingtoneService. Mounted external
        // storage is required first; otherwise the toast names the requested sound type.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem pi = null;

            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    pi = playlist.getItem(position);
                }

                if (pi != null) {
                    // Live streams are refused with a toast, because no single file can be set as
                    // the sound.
                    if (pi.getAudioUri().isLiveStream()) {
                        Toast toast = Toast
                                .makeText(
                                        this,
                                        getString(
                                                R.string.unable_to_set_live_stream,
                                                ringtoneTypeName(ringtoneType)),
                                        Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        boolean unableToSetRingtone = false;
                        // Only TYPE_RINGTONE needs telephony. It is refused when there is no
                        // TelephonyManager or the phone type is NONE, while notification and alarm
                        // sounds skip this check.
                        if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            unableToSetRingtone = true;
                            if (tm != null
                                    && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                                unableToSetRingtone = false;
                            }
                        }

                        if (unableToSetRingtone) {
                            Toast toast = Toast
                                    .makeText(
                                            this,
                                            R.string.unable_to_set_ringtone_on_wifi,
                                            Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            // Hands the item, the playlist folder and the sound type to
                            // SetRingtoneService. The outcome comes back as a RINGTONE_SET or
                            // ERROR broadcast.
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", pi);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);

                            startService(intent);
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing a maximum age in
     * milliseconds. Callers pass 0, or one day (1000 * 3600 * 24 = 86,400,000). The answer arrives
     * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the playlist receiver.
     */
    private void loadPlaylist(long maxageMillisecs) {
        Intent serviceIntent = new Intent(
                "com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.action.LOAD",
                null, this, Podcast3908_PlaylistManager.class);
        serviceIntent
                .putExtra(
                        "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                        "Podcast3908_playlist.json");
        serviceIntent.putExtra(
                "com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxageMillisecs);
        startService(serviceIntent);
    }

    /**
     * Creates the adapter on the first call; later calls only swap in the current playlist, and
     * the cache service when it is bound. Nothing happens while the ListView is null.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        audioCacheService, R.layout.podcast_list_row_podcast3908));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        listAdapter.setAudioCacheService(audioCacheService);
                    }
                }
            }

            // Restore scroll position of ListView
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            // Restores the row and pixel offset that savePlaybackState wrote, so a reloaded list
            // keeps its place. Both default to 0, which is the top of the list.
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending refresh plays track 0 when the service is stopped, or when it is paused on
            // another playlist. A pause of this same list, and any active playback, are left
            // alone. The flag is cleared only once the playlist and the service are both present,
            // so the request waits until then.
            if (refreshPending && playlist != null && audioService != null) {
                boolean shouldPlay = false;
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    shouldPlay = true;
                } else if (audioService.isPaused()) {
                    if (!isPlayingPlaylist) {
                        shouldPlay = true;
                    }
                }

                if (shouldPlay) {
                    // Start playing the first song in the playlist

                    playTrack(0);
                }

                refreshPending = false;
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist and stores it under REPEAT_MODE, where the
     * repeat button reads it back to cycle. commit writes synchronously, so the next click sees
     * the new value. A null or empty message, as the options menu passes, shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev236075.app245542.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (statusMessage != null && statusMessage.length() > 0) {
            if (statusMessage != null && statusMessage.length() > 0) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (statusToast != null) {
                    statusToast.setText(statusMessage);
                    statusToast.show();
                }
            }
        }
    }

    /**
     * Unlike repeat mode, shuffle is not persisted here. currentShuffleMode reads it back from the
     * playlist, or from the service when there is no playlist.
     */
    private void setShuffleMode(ShuffleMode mode, String statusMessage) {
        if (audioService != null) {
            audioService.setShuffleMode(mode);
        }
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            statusToast.setText(statusMessage);
            statusToast.show();
        }
    }

    /**
     * The text is also kept in statusText so it survives a restart. The view is looked up lazily,
     * because onStop and playTrack drop the cached reference.
     */
    void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache file for that
     * URI exists on disk. While the service is unbound the answer is always false.
     */
    boolean isDownloaded(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachePath(uri)).exists();
    }

    /**
     * index is a playlist index and also an adapter position, so the adapter must already be set.
     * The playlist is pushed to the service, then a play intent is sent with the index and, when
     * known, a resume position, and the activity binds if it is not bound.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        ListAdapter adapter = getListAdapter();
        AudioItem item = (AudioItem) adapter.getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setManualControl(true);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            serviceIntent
                    .putExtra(
                            "com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                            index);

            // Add seek position to intent
            if (audioCacheService != null) {
                // A saved position of 0 or more is sent as SEEK_TO. A negative value sends no
                // SEEK_TO.
                int seekPosition = audioCacheService.getSavedPosition(item.getUri());
                if (seekPosition >= 0) {
                    serviceIntent
                            .putExtra(
                                    "com.mivorio.dev236075.app245542.extra.SEEK_TO",
                                    seekPosition);
                }
            }

            startService(serviceIntent);

            // Dropped so that the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // serviceStarting is set before binding so that startAudioService does not bind a
            // second time.
            if (!serviceBound) {
                serviceStarting = true;

                bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names and throws
     * IllegalArgumentException for any other value. Each caller in this class passes one of these
     * three types.
     */
    private String ringtoneTypeName(int type) {
        String result;

        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * Builds a template playlist with this screen's id, manual expand mode, the current shuffle
     * mode and repeat OFF. It publishes the template as the manager's current playlist, then asks
     * the manager to expand it from the four resource arrays and save the result to JSON. The
     * result arrives as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent(
                "com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast3908_PlaylistManager.class);
        Playlist tempList = new PlaylistExpander(this)
                .setId("Podcast3908/podcast_playlist_245542_236075_3908")
                .setExpandMode(ExpandMode.MANUAL).setShuffleMode(currentShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setActivityClassName("com.mivorio.dev236075.app245542.Podcast3908_Episode")
                .build();
        // When the builder returns null, the user gets a toast and the list shows whatever
        // playlist the screen already had.
        if (tempList != null) {
            Podcast3908_PlaylistManager.setCurrentPlaylist(tempList);

            serviceIntent
                    .putExtra(
                            "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Podcast3908_track_files);
            serviceIntent
                    .putExtra(
                            "com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Podcast3908_track_titles);
            serviceIntent
                    .putExtra(
                            "com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Podcast3908_track_descriptions);
            serviceIntent
                    .putExtra(
                            "com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Podcast3908_track_types);
            serviceIntent
                    .putExtra(
                            "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                            "Podcast3908_playlist.json");
            serviceIntent
                    .putExtra(
                            "com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(serviceIntent);

            // The spinner is hidden again by the PLAYLIST_EXPANDED handler or by an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        } else {
            Toast toast = Toast.makeText(this,
                    R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();

            updateListAdapter(getListView());
        }
    }

    /**
     * The lookup order is the playlist, then the service, then SEQUENTIAL. mode starts as null, so
     * the first test always passes.
     */
    final ShuffleMode currentShuffleMode() {
        ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset for updateListAdapter to restore. For
     * example, row 12 scrolled 30 pixels up is stored as listIndex 12 and listTop -30. The
     * playlist's player state and current index are stored too, when a playlist exists.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists, and the service's playlist is the
     * same playlist as this one.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist
                .isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Uses the service's now-playing text while it is active, skipping the no_track placeholder,
     * and appends the current item's URI. Otherwise it uses the playlist's current item. When both
     * give nothing, it falls back to this screen's title.
     */
    private Intent createShareIntent() {
        String message = "";
        if (audioService != null && audioService.isActive()) {
            String newName = audioService.getNowPlayingText();
            if (newName != null && newName.length() > 0
                    && !newName.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, newName);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                message = buildNowPlayingText(playlist.getCurrentItem());
            }
        }

        if (message.length() == 0) {
            message = getString(R.string.listening_to,
                    UiHelper.getTitle(this, currentIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        return shareIntent;
    }

    /**
     * Before the menu exists, the request is only remembered in progressWhenReady, and
     * onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressWhenReady = false;
    }

    /**
     * Publishes this screen's playlist as the manager's current one before sending SAVE. The
     * PLAYLIST_SAVED reply needs no handling.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent(
                "com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.action.SAVE",
                null, this, Podcast3908_PlaylistManager.class);
        serviceIntent
                .putExtra(
                        "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                        "Podcast3908_playlist.json");
        Podcast3908_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Binds with the START action and player type 2. serviceStarting blocks a second bind until
     * onStop resets it, and BIND_AUTO_CREATE creates the service if it is not running.
     */
    final void startAudioService() {
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;

            Intent intent = new Intent(
                    "com.mivorio.dev236075.app245542.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        AdManager.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play pushes this playlist to the service first, so the index it sends is the
            // playlist's current index, or 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra(
                            "com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
                            2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Handle skipping to previous track
                if (isPlayingPlaylist()) {
                    // While the service plays this list, skipping is left to the service.
                    // Otherwise only the playlist's current index moves, the rows are redrawn, and
                    // nothing starts playing.
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    // Move to previous track in playlist
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    // Go to next item in playlist
                    playlist.next(AdvanceMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE and confirms the new mode with a toast.
                if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode shuffleModeSetting = ShuffleMode.SHUFFLE;
                    String message = getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(shuffleModeSetting, message);
                } else {
                    ShuffleMode shuffleModeSetting = ShuffleMode.SEQUENTIAL;
                    String message = getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(shuffleModeSetting, message);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Reads the stored mode, defaulting to OFF, and cycles OFF, ONE_TRACK, ALL_TRACKS,
                // then back to OFF. Enum.valueOf throws IllegalArgumentException if the stored
                // name is not a RepeatMode constant.
                RepeatMode currentMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev236075.app245542.SoundBoardActivity",
                        Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));

                switch (currentMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The group id selects the action and the item id is the row position, both set by
     * onCreateContextMenu. The position plus listOffset gives the playlist index; for example, row
     * 2 with an offset of 0 is track 2.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        final int index = item.getItemId();
        // Items from this screen's menu always carry a row position of 0 or more, so -1 is handed
        // to the superclass.
        if (index != -1) {
            final int groupId = item.getGroupId();
            final int trackIndex = index + listOffset;

            String uri = null;

            switch (groupId) {
                // Stop acts only when this row is the current track of the list the service is
                // playing; otherwise it does nothing.
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService
                                .getPlaylist());
                        boolean trackIsPlaying = false;
                        if (isPlayingPlaylist) {
                            trackIsPlaying = playlist.isCurrentIndex(trackIndex);
                        }
                        if (trackIsPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setManualControl(true);
                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                // Pause follows the same rule as stop: only the row the service is playing is
                // affected.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService
                                .getPlaylist());
                        boolean trackIsPlaying = false;
                        if (isPlayingPlaylist) {
                            trackIsPlaying = playlist.isCurrentIndex(trackIndex);
                        }
                        if (trackIsPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setManualControl(true);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                // For the playing row, the service seeks to 0 and the saved position is reset. For
                // any other row, only the saved position is reset, which needs the bound cache
                // service. The rows are redrawn only if one of these happened.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean handledRewind = false;
                        boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService
                                .getPlaylist());
                        boolean trackIsPlaying = false;
                        if (isPlayingPlaylist) {
                            trackIsPlaying = playlist.isCurrentIndex(trackIndex);
                        }
                        if (trackIsPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setManualControl(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                uri = playlist.getUri(trackIndex);
                                audioCacheService.setSavedPosition(uri, 0);
                            }
                            handledRewind = true;
                        } else {
                            if (audioCacheService != null) {
                                uri = playlist.getUri(trackIndex);
                                audioCacheService.setSavedPosition(uri, 0);
                                handledRewind = true;
                            }
                        }

                        if (handledRewind) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Each of the three sound actions runs only when its flag is enabled.
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(trackIndex,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares this row's now-playing text as plain text, or shows a toast when there is
                // no playlist or no item.
                case 4:
                    // Share item with another app
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem pi = playlist.getItem(trackIndex);
                            if (pi != null) {
                                String title = buildNowPlayingText(pi);
                                if (title.length() == 0) {
                                    title = getString(
                                            R.string.listening_to,
                                            UiHelper.getTitle(this,
                                                    currentIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                Toast toast = Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Stores the item and opens progress dialog 3. onPrepareDialog then starts the
                // detail fetch for it.
                case 6:
                    if (playlist != null) {
                        AudioItem pi = playlist.getItem(trackIndex);
                        if (pi != null) {
                            pi.getAudioUri().isLiveStream();
                            trackInfoItem = pi;
                            showDialog(3);
                        }
                    }
                    break;
                // Download-and-play goes through the bound cache service, or through a DOWNLOAD
                // intent with AUTOPLAY true, after which the cache receiver plays the track on
                // DOWNLOADED. Items that cannot be downloaded and live streams are ignored.
                case 11:
                    if (playlist != null) {
                        AudioItem pi = playlist.getItem(trackIndex);
                        if (pi != null && pi.isDownloadable()) {
                            if (!pi.getAudioUri().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(pi.getUri(), false,
                                            true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.mivorio.dev236075.app245542.extra.FROM_URI",
                                            pi.getUri());
                                    intent.putExtra(
                                            "com.mivorio.dev236075.app245542.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Download only: the same path as download-and-play, but with AUTOPLAY false.
                case 12:
                    if (playlist != null) {
                        AudioItem pi = playlist.getItem(trackIndex);
                        if (pi != null && pi.isDownloadable()) {
                            if (!pi.getAudioUri().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(pi.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.mivorio.dev236075.app245542.extra.FROM_URI",
                                            pi.getUri());
                                    intent.putExtra(
                                            "com.mivorio.dev236075.app245542.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it the item is ignored.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem pi = playlist.getItem(trackIndex);
                        if (pi != null) {
                            audioCacheService.cancelDownload(pi.getUri());
                        }
                    }
                    break;
                // Stream and Play both start the row through playTrack.
                case 14:
                    playTrack(trackIndex);
                    break;
                case 15:
                    playTrack(trackIndex);
                    break;
                // Deletes the cached file through the bound service, or through a DELETE intent
                // when unbound. The DELETED broadcast then shows a toast.
                case 19:
                    if (playlist != null) {
                        AudioItem pi = playlist.getItem(trackIndex);
                        if (pi != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(pi.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev236075.app245542.extra.FROM_URI",
                                        pi.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);


        // currentIndex defaults to the value UiHelper provides, which then picks this screen's
        // title and icon.
        if (currentIndex == -1) {
            currentIndex = UiHelper.getDefaultIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setUpButton(actionBar, false,
                    buttonStyler.getResourceId(this, "button_grid"));
            UiHelper.setTitle(this, actionBar, currentIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frostedGlass = findViewById(R.id.background_frosting);
        if (frostedGlass != null) {
            frostedGlass.setBackgroundColor(0x7f333333);
        }

        boolean needGetTrackInfo = false;

        // Restore the app state
        if (savedInstanceState != null) {
            final String KEY = "ShowingTrackInfo";
            if (savedInstanceState.containsKey(KEY)) {
                showingTrackInfo = savedInstanceState.getBoolean(KEY);
            }

            // A saved in-progress item marks an interrupted detail fetch. It forces the playlist
            // load below to use a maximum age of 0.
            trackInfoItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                needGetTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restores the last title text, including error messages the audio receiver wrote
            // there.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            String key = "StartProgressWhenActionReady";
            if (savedInstanceState.containsKey(key)) {
                progressWhenReady = savedInstanceState.getBoolean(key);
            }

            key = "NeedRefreshAction";
            if (savedInstanceState.containsKey(key)) {
                needRefreshAction = savedInstanceState.getBoolean(key);
            }

            key = "PlaylistIsExpandable";
            if (savedInstanceState.containsKey(key)) {
                playlistExpandable = savedInstanceState.getBoolean(key);
            }
        }

        // Cleared on every create, so a pending auto-play never carries over from an earlier
        // instance.
        refreshPending = false;

        // While the manager is already loading or expanding, as after a rotation, no new request
        // is sent, because its broadcast will deliver the list. On a fresh start without saved
        // state, the expandable flag is recomputed here; otherwise it comes from the bundle.
        if (Podcast3908_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast3908_track_types,
                        R.array.Podcast3908_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Podcast3908_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            // Check if playlist has files
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast3908_track_types,
                    R.array.Podcast3908_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // The maximum age is 0 when track info is wanted, and otherwise one day, which is
                // 86,400,000 ms.
                loadPlaylist(needGetTrackInfo || showingTrackInfo ? 0
                        : (1000 * 3600 * 24));
            } else {
                // A list that cannot be expanded is built directly and synchronously from the
                // arrays, with no manager round trip.
                playlist = new PlaylistExpander(this)
                        .setId("Podcast3908/podcast_playlist_245542_236075_3908")
                        .setTracks(this, R.array.Podcast3908_track_files,
                                R.array.Podcast3908_track_titles,
                                R.array.Podcast3908_track_descriptions,
                                R.array.Podcast3908_track_types)
                        .setExpandMode(ExpandMode.MANUAL).setShuffleMode(currentShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityClassName("com.mivorio.dev236075.app245542.Podcast3908_Episode")
                        .build();

                updateListAdapter(listView);
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.setup(this, (LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.setup(this);

        // Records the display rotation at creation time.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-row menu. Each menu.add uses the action code as group id and the row position
     * as item id, which onContextItemSelected decodes. With no bound cache service, Share and
     * Track info are the only items that can be added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position;
        // The same position-plus-offset mapping that onContextItemSelected uses, so the two always
        // agree on the track.
        int trackIndex = index + listOffset;

        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem pi = playlist.getItem(trackIndex);
            if (pi != null) {
                menu.setHeaderTitle(pi.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // This branch covers remote downloadable items that are not yet ready in the
                // cache. It offers download, cancel, stream, pause, stop and rewind depending on
                // the cache status and the player.
                if (pi != null && pi.isDownloadable() && !pi.isLocalFile()
                        && !audioCacheService.isReady(pi.getUri())) {
                    if (showDownloadOptions) {
                        boolean showDownloadAndPlay = false;
                        String fromUri = pi.getUri();
                        if (audioCacheService != null) {
                            CacheStatus status;
                            status = audioCacheService.getStatus(fromUri);
                            // Download items appear only when the status is none of QUEUED,
                            // DOWNLOADING, DOWNLOADED or PLAYING. Download-and-play is also hidden
                            // while STREAMING.
                            showDownloadAndPlay = status != CacheStatus.QUEUED
                                    && status != CacheStatus.DOWNLOADING
                                    && status != CacheStatus.DOWNLOADED
                                    && status != CacheStatus.PLAYING;
                        }

                        if (showDownloadAndPlay) {
                            if (audioCacheService.getStatus(pi.getUri()) != CacheStatus.STREAMING) {
                                menu.add(
                                        11,
                                        info.position,
                                        0,
                                        R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, info.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }

                    if (audioCacheService != null
                            && audioCacheService.getStatus(pi.getUri()) == CacheStatus.DOWNLOADING) {
                        menu.add(13, info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    if (audioCacheService != null) {
                        boolean showStream = false;
                        String fromUri = pi.getUri();
                        CacheStatus status = audioCacheService.getStatus(fromUri);
                        // Stream is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        showStream = (status != CacheStatus.STREAMING
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING);
                        if (showStream) {
                            menu.add(14, info.position, 0,
                                    R.string.audio_context_menu_stream);
                        }
                    }

                    boolean isTrackPlaying = false;
                    boolean isPlayingPlaylist = false;
                    if (audioService != null) {
                        isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    }
                    if (isPlayingPlaylist) {
                        isTrackPlaying = playlist.isCurrentIndex(trackIndex);
                    }
                    // isTrackPlaying is true only when audioService is non-null, so these checks
                    // need no further null test.
                    if (isTrackPlaying && audioService.isPlaying()) {
                        menu.add(16, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }

                    if (isTrackPlaying
                            && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0,
                                R.string.audio_context_menu_stop);
                        if (audioService != null
                                && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // A row that is not playing offers Rewind only when a saved position above
                        // 0 exists.
                        if (audioCacheService.getSavedPosition(pi.getUri()) > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    // This branch covers local, cached or non-downloadable items. Player state
                    // comes from the playlist, not the service. Play is offered unless this row is
                    // already playing, Pause while it plays or prepares, and Stop unless it is
                    // stopped.
                    boolean isPlayingPlaylist = false;
                    if (audioService != null) {
                        isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    }
                    boolean isTrackPlaying = isPlayingPlaylist
                            && playlist.isCurrentIndex(trackIndex);
                    PlayerState state = playlist.getPlayerState();
                    if (!isTrackPlaying || state != PlayerState.Playing) {
                        menu.add(15, info.position, 0,
                                R.string.audio_context_menu_play);
                    }

                    if (isTrackPlaying) {
                        if (state == PlayerState.Playing
                                || state == PlayerState.Preparing) {
                            menu.add(16, info.position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (state != PlayerState.Stopped) {
                            menu.add(17, info.position, 0,
                                    R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService
                                .getPosition() > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getSavedPosition(pi.getUri()) > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete is offered only when the cache holds a ready copy.
                    if (pi != null && audioCacheService.isReady(pi.getUri())) {
                        menu.add(19, info.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share and Track info depend only on shareEnabled, not on the cache service.
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: // About
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2: // Track info
                LayoutInflater factory = LayoutInflater.from(this);
                // The view is kept in a field so that onPrepareDialog and onSaveInstanceState can
                // reach its children.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder trackInfoBuilder = new AlertDialog.Builder(
                        this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ClickDismissListener2(this))
                        .setOnCancelListener(new CancelFlagListener(this));

                dialog = trackInfoBuilder.create();
                break;
            case 3: // Get track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog
                        .setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener10(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // shareMenuEnabled starts false in this class, and in that case the share item is removed.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
                if (sap != null) {
                    // Set file with share history to the provider and set the share intent.
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonItems(inflater, menu, true);

        // Keeps the refresh item only for expandable playlists, and applies a spinner request that
        // was deferred until now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

        // Cancels the detail fetch and drops references to the service, the item and the frosting
        // view's drawables.
        if (coverTask != null) {
            coverTask.cancel(true);
            coverTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position,
                                   long id) {
        // Opens the episode screen at the tapped track. The playlist is first published as the
        // manager's current one.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast3908_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);

            Podcast3908_PlaylistManager.setCurrentPlaylist(playlist);

            AdManager.runTask(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                handled = true;
                break;
            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists; otherwise they
                // fall through to the common items and the superclass.
                if (playlist != null) {
                    handled = true;

                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;

                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;

                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.refresh:
                // Refresh stores the scroll position first, so the re-expanded list can restore
                // it.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }

                handled = true;
                break;
            case R.id.goto_current_track:
                handled = true;

                // Uses the same test as onPrepareOptionsMenu: the service must be playing this
                // list, and the list must have a current track.
                if (playlist != null && audioService != null) {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService
                            .getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (isPlayingPlaylist && currentTrack != -1) {
                        Intent intent = new Intent(this, Podcast3908_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);

                        Podcast3908_PlaylistManager.setCurrentPlaylist(playlist);

                        startActivity(intent);
                    } else {
                        // Nothing from this playlist is playing
                        Toast toast = Toast.makeText(this,
                                R.string.no_current_track, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    // Nothing is playing
                    Toast toast = Toast.makeText(this,
                            R.string.no_current_track, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            default:
                break;
        }
        // An item not handled here goes first to UiHelper's common items and then to the
        // superclass.
        return handled || UiHelper.handleCommonItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);

        super.onPause();

        // Save the app state
        savePlaybackState();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Each optional section shows its heading, divider and text only when its value is
            // non-empty. A missing title falls back to the track_has_no_title text.
            if (showingTrackInfo && trackInfoView != null) {

                // Update the track info
                TextView titleTextView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        String message = getString(R.string.track_has_no_title);
                        titleTextView.setText(message);
                    }
                }

                View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistDivider = trackInfoView
                        .findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                View albumDivider = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumDivider != null) {
                        albumDivider.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumDivider != null) {
                        albumDivider.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearDivider = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearDivider != null) {
                        yearDivider.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearDivider != null) {
                        yearDivider.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastDivider = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastDivider != null) {
                        shoutcastDivider.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastDivider != null) {
                        shoutcastDivider.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionDivider = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionDivider != null) {
                        descriptionDivider.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        ScrollView sv = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Restoring trackInfoScrollY is posted to the scroll view's queue
                            // instead of being done at once.
                            sv.post(new ScrollToRunnable3(this, sv));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionDivider != null) {
                        descriptionDivider.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Picks the fetch by source: a live stream uses LiveStreamInfoTask, an asset uses
            // MetadataTask on an asset file descriptor, and any other file uses FileLoadTask. Each
            // task is stored in coverTask, so onDestroy can cancel it.
            if (trackInfoItem != null) {
                boolean isLiveStream = trackInfoItem.getAudioUri().isLiveStream();
                if (isLiveStream) {
                    final AudioItem pi = trackInfoItem;
                    final MetadataCallback7 onUpdate = new MetadataCallback7(
                            this, pi);

                    LiveStreamInfoTask infoTask = new LiveStreamInfoTask(onUpdate);
                    coverTask = infoTask;
                    infoTask.execute(trackInfoItem.getUri());
                } else {
                    final AudioItem pi = trackInfoItem;
                    final DetailsCallback onUpdate = new DetailsCallback(this,
                            pi);

                    if (trackInfoItem.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(onUpdate);
                        coverTask = metadataTask;

                        AssetFileDescriptor afd;
                        try {
                            String uri = pi.getUri();
                            String loadFrom = null;
                            // Asset paths are relative to the playlist folder. For example, folder
                            // "audio" and uri "ep1.mp3" open "audio/ep1.mp3"; an empty folder
                            // opens the uri unchanged.
                            String folder = playlist.getFolder();
                            if (folder != null && !"".equals(folder)) {
                                loadFrom = folder + "/" + uri;
                            } else {
                                loadFrom = uri;
                            }

                            afd = getAssets().openFd(loadFrom);
                            metadataTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();

                            // On an open failure the task and the item are cleared, and a reset
                            // for the item is posted instead of a result.
                            coverTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ResetInfoRunnable2(this, pi));
                            }
                        }
                    } else {
                        FileLoadTask loadTask = new FileLoadTask(onUpdate);
                        coverTask = loadTask;
                        loadTask.execute(trackInfoItem.getUri());
                    }
                }
            } else {
                // With no item to fetch, a failure runnable is posted.
                if (handler != null) {
                    handler.post(new UnableToGetInfoRunnable4(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService
                        .getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                // The go-to-current-track item is visible only while the service plays this list
                // with a current track.
                menuItem.setVisible(isPlayingPlaylist && currentTrack != -1);
            } else {
                menuItem.setVisible(false);
            }
        }
        boolean result;
        result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable lists, the manager's stored status is read again. EXPANDED triggers
        // another expansion, SAVED reloads a copy up to one day old, and any other status does
        // nothing.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Podcast3908_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 3600 * 24);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // The ListView state is applied in onResume, after the list exists.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes keep whatever scroll position the user
        // has.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is under way; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it saves the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // The keys written here mirror the ones onCreate and onRestoreInstanceState read back.
        listState = getListView().onSaveInstanceState();

        savedInstanceState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll offset is taken from the live view only while the dialog is showing.
        // Otherwise the stored field is kept unchanged.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // Save track info
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState
                .putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady",
                progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState
                .putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onStart(this);

        UiHelper.setIcon(getSupportActionBar(), currentIndex);

        streamSource = PodcastPreferences.getDefaultPlayMode(this);

        // Binds the audio service and, below, the cache service, each guarded against a second
        // bind while one is pending.
        startAudioService();

        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;

            Intent cacheIntent = new Intent(
                    "com.mivorio.dev236075.app245542.AudioCache.action.START",
                    null, this, AudioCacheService.class);
            bindService(cacheIntent, audioCacheConnection, BIND_AUTO_CREATE);
        }

        // Register the broadcasted intent receivers
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new Podcast3908$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerAppReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast3908$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerAppReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast3908$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerAppReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast3908$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerAppReceiver(playlistReceiver, filter);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist on stop, unless the manager is already saving or expanding
        // it.
        if (playlistExpandable
                && !Podcast3908_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackLoadTask != null) {
            trackLoadTask.cancel(true);
            trackLoadTask = null;
        }
        // Unbinding resets both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarting = false;
        }

        // The adapter drops its cache reference before the cache service is unbound below.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache(null);
        }
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        // Unregister broadcast receiver
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // Unregister broadcast receiver
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Unregister broadcast receiver
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Unregister broadcast receiver
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped, and setTrackTitle and the position handler look them up again
        // after the next start.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        AdManager.onStop(this);
    }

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
     * Uses the same lazy lookup of the elapsed-time label as the audio receiver.
     */
    static void setCurrentTimeText(Podcast3908 podcast, String text) {
        if (podcast.currentTimeView == null) {
            podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
        }
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setText(text);
        }
    }

    /**
     * Always false for this screen.
     */
    static boolean isSeekBarEnabled() {
        return false;
    }

    static boolean useAudioCache() {
        return true;
    }

    /**
     * Brings the rows' cache marks in line with the files and the player once a service is connected.
     */
    static void refreshCacheStates(Podcast3908 podcast) {
        podcast.trackLoadTask = new CacheRefreshTask13(podcast);
        if (podcast.trackLoadTask != null) {
            podcast.trackLoadTask.execute();
        }
    }

    /**
     * Starts from the first track, as updateListAdapter does for a pending refresh.
     */
    static void runPendingRefresh(Podcast3908 podcast) {
        podcast.playTrack(0);
    }

    /**
     * Clears the pending auto-play and always returns false.
     */
    static boolean clearPendingRefresh(Podcast3908 podcast) {
        podcast.refreshPending = false;
        return false;
    }

    /**
     * Cancels any running cache refresh and clears the field, as onStop does.
     */
    static void cancelCacheRefresh(Podcast3908 podcast) {
        if (podcast.trackLoadTask != null) {
            podcast.trackLoadTask.cancel(true);
            podcast.trackLoadTask = null;
        }
    }

    /**
     * Each of the three reset helpers clears one field and returns the cleared value (null or 0).
     */
    static CoverTask clearInfoTask(Podcast3908 podcast) {
        podcast.coverTask = null;
        return null;
    }

    static int updateTrackInfo(Podcast3908 podcast) {
        podcast.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem removeInfoTimeout(Podcast3908 podcast) {
        podcast.trackInfoItem = null;
        return null;
    }
}
