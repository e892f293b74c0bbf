/*
 * Shows the podcast's episode list and drives playback and caching for it through two bound
 * services and a playlist manager service. onStart binds the audio and cache services and
 * registers four receivers for their broadcasts and the manager's; onStop saves the playlist,
 * cancels the row rescan, unbinds and unregisters, so the service fields and receivers are live
 * only between those calls. When the resources list static tracks, the playlist is loaded from a
 * saved JSON file or expanded on demand and arrives back through the manager's static cached
 * playlist; otherwise it is built straight from resources. Context and options menus map list
 * positions to playlist indices through playlistOffset and turn choices into service calls or
 * intents.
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

import java.io.File;
import java.io.IOException;

public class Podcast3934 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Shared by every instance; resolves style resources by name for the action bar setup in
     * onCreate.
     */
    private static ThemeHelper styleHelper = new ThemeHelper();

    /**
     * Dialog ids used with showDialog; DIALOG_GET_TRACK_INFO shows a spinner while onPrepareDialog
     * starts the metadata fetch, and DIALOG_TRACK_INFO shows the saved track-info fields.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Context menu group ids; onContextItemSelected dispatches on the group and reads the list
     * position from the item id.
     */
    private static final int RINGTONE_GROUP_ID = 1;
    private static final int NOTIFICATION_SOUND_GROUP_ID = 2;
    private static final int ALARM_GROUP_ID = 3;
    private static final int SHARE_GROUP_ID = 4;
    private static final int TRACK_INFO_GROUP_ID = 6;
    private static final int DOWNLOAD_AND_PLAY_GROUP_ID = 11;
    private static final int DOWNLOAD_GROUP_ID = 12;
    private static final int CANCEL_DOWNLOAD_GROUP_ID = 13;
    private static final int STREAM_GROUP_ID = 14;
    private static final int PLAY_GROUP_ID = 15;
    private static final int PAUSE_GROUP_ID = 16;
    private static final int STOP_GROUP_ID = 17;
    private static final int REWIND_GROUP_ID = 18;
    private static final int DELETE_GROUP_ID = 19;

    // Android Action Bar share history file
    private static final String SHARE_HISTORY_FILE = "share_history.xml";

    /**
     * Static, so it applies to every instance; gates the download entries of the context menu.
     */
    private static boolean downloadEnabled = true;

    /**
     * -1 means not chosen yet; onCreate fills it from the theme index, and it selects the action
     * bar theme and the default share title.
     */
    int playerType = -1;

    private MenuItem refreshMenuItem;

    /**
     * Added to every list position to give the playlist index, e.g. offset 0 and position 4 give
     * track 4.
     */
    private int playlistOffset;

    /**
     * Playlist shown by the list; package-visible because the receivers replace and read it. It is
     * null until loaded or built.
     */
    Playlist playlist;

    /**
     * Re-read from preferences in every onStart.
     */
    private PlayMode playerMode = PlayMode.STREAM;

    /**
     * Set to null in onStop; the playback receiver skips position updates while it is null.
     */
    SeekBar seekBar;

    /**
     * Elapsed-time label, looked up lazily by setCurrentTimeText and the playback receiver.
     */
    TextView currentTimeView;

    /**
     * Status label, looked up lazily in setStatusText; playTrack and onStop drop the cached view
     * so the next lookup reads it again.
     */
    private TextView titleView;

    private ImageView artView;

    /**
     * Last status message; saved across recreation and reapplied in onCreate.
     */
    private String statusText;

    /**
     * onContextItemSelected acts on the ringtone, notification and alarm groups only when the
     * matching flag is true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * shareEnabled adds Share and Track info to every context menu; shareMenuEnabled keeps the
     * action-bar share item with a ShareActionProvider instead of removing it.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * True when the resources list static tracks, which means the playlist goes through the
     * manager's load, expand and save and the refresh action is offered.
     */
    private boolean playlistExpandable;

    /**
     * progressShowing records a spinner request made before the refresh item existed so
     * onCreateOptionsMenu can show it later; refreshActionPending keeps the refresh item in the
     * menu. Both survive recreation.
     */
    private boolean progressShowing;
    private boolean refreshActionPending;

    /**
     * Running track-info task; onDestroy cancels it and clearTrackInfoTask drops it.
     */
    BaseAsyncTask loadTask;
    /**
     * Track-info dialog state, saved in onSaveInstanceState so the dialog can be refilled after
     * recreation; trackInfoItem is the item whose info is being fetched, and onCreate treats a
     * restored one as a fetch in progress.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Content view of the track-info dialog, inflated once in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;

    /**
     * audioServiceBound marks a finished bind and bindingPending a bind in flight; together they
     * stop a second bindService call. onStop resets both after unbinding.
     */
    boolean audioServiceBound = false;
    private boolean bindingPending = false;
    /**
     * Set while state is retained for a configuration change and cleared in onPause.
     */
    private boolean retainingConfig;

    /**
     * Each receiver is created and registered in onStart and unregistered and nulled in onStop, so
     * null means not registered.
     */
    private Podcast3934$AudioServiceReceiver audioReceiver;
    private Podcast3934$SetRingtoneReceiver ringtoneReceiver;
    private Podcast3934$PlaylistManagerReceiver playlistReceiver;

    boolean loading = false;

    /**
     * Bound playback service; null while unbound and cleared in onDestroy. Every use checks for
     * null or relies on isPlaylistPlaying.
     */
    AudioService audioService;
    /**
     * Posts track-info results back to the main thread when an asset cannot be opened or no item
     * is set.
     */
    private final Handler handler = new Handler();
    /**
     * List scroll state restored in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;

    /**
     * When set, updateList may restart playback at track 0 once a playlist and the service are
     * both present; onCreate clears it.
     */
    boolean pendingRestore;

    /**
     * Row rescan task; onStop cancels it and nulls the field.
     */
    CacheRefreshTask7 expandTask;

    /**
     * Same bound and in-flight pair as for the audio service, used for the cache service binding
     * in onStart and onStop.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    private Podcast3934$AudioCacheServiceReceiver cacheReceiver;
    AudioCache pendingTask;
    AudioCacheService audioCacheService;

    /**
     * Built once in the constructor and reused for every bind and unbind, since unbindService
     * needs the same connection object passed to bindService.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Rotation read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * One toast reused by setRepeatMode and setShuffleMode, so consecutive toggles update the same
     * toast.
     */
    private Toast toast = null;

    private ProgressTicker2 progressUpdater;
    Runnable refreshRunnable;

    /**
     * Runs before onCreate and creates the service connections and runnables once per instance, so
     * binds and unbinds during the activity's life share the same objects.
     */
    public Podcast3934() {
        super();
        playerType = -1;
        playerMode = PlayMode.STREAM;
        audioServiceBound = false;
        audioServiceConnection = new PlaybackServiceConnectionAlt(this);
        cacheServiceConnection = new PodcastCacheConnection3(this);
        displayRotation = -1;
        toast = null;
        progressUpdater = new ProgressTicker2(new BlinkRunnable3(this));
        refreshRunnable = new ProgressUpdater5(this);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist; the value is sent as the maximum
     * age in milliseconds, with onCreate passing 0 or DAY_IN_MILLIS and onRestart DAY_IN_MILLIS.
     * The playlist receiver handles the LOADED or NOT_LOADED reply.
     */
    private void loadPlaylist(long maxAgeSecs) {
        Intent loadPlaylistIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.action.LOAD", null,
                this, Podcast3934_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3934_playlist.json");
        loadPlaylistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeSecs);
        startService(loadPlaylistIntent);
    }

    /**
     * Checks in turn for external storage, a loaded playlist, a valid non-live item and, for
     * ringtones only, a phone-capable device; each failure shows a toast and returns. Otherwise
     * the item, its folder and the type go to SetRingtoneService.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String typeStr = getRingtoneTypeName(ringtoneType);
            String text = getString(R.string.unable_to_set_no_external_storage, typeStr);
            Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        if (playlist == null) {
            String text = getString(R.string.error_no_playlist);
            Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        AudioItem item = null;
        if (playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
        }
        if (item != null) {
            if (item.getTrackType().isLive()) {
                String typeStr = getRingtoneTypeName(ringtoneType);
                String text = getString(R.string.unable_to_set_live_stream, typeStr);
                Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            // A device without a phone radio can still take notification and alarm sounds, so only
            // the ringtone type is refused; a null TelephonyManager counts as having a phone.
            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            boolean noPhone = telManager != null && telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;

            if (noPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                String text = getString(R.string.unable_to_set_ringtone_on_wifi);
                Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            Intent intent = new Intent();
            intent.setClass(Podcast3934.this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
        } else {
            String text = getString(R.string.error_could_not_get_selected_item);
            Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service gives for that URI.
     */
    boolean isCachedFilePresent(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Selects the track in the playlist and starts it through the bound service, passing the
     * remembered position for its URL as SEEK_TO when the cache service holds one of 0 or more.
     * Without a bound service nothing plays, though the playlist's current index has already
     * moved.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item comes from the list adapter at the same index, so callers pass an index that is
        // both a playlist index and a row position.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if (item != null && audioService != null) {
            String url = item.getUri();

            // The service receives the playlist before the intent so TRACK_INDEX refers to this
            // list.
            audioService.setPlaylist(playlist);
            audioService.prepare();
            audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());

            intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                // A negative value means no remembered position, and then no SEEK_TO extra is
                // sent.
                int lastPosition = audioCacheService.getInt(url);
                if (lastPosition >= 0) {
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", lastPosition);
                }
            }
            startService(intent);
            // Forces setStatusText to look up the title view again.
            titleView = null;

            // Binds with the same play intent when no binding exists yet, so the activity obtains
            // the service reference; bindingPending blocks bindAudioService meanwhile.
            if (!audioServiceBound) {
                bindingPending = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Builds a template playlist with the current shuffle mode and repeat off, publishes it
     * through the manager's static slot, and asks the manager to fill it from the four track
     * resource arrays and save it afterwards. The refresh spinner stays until the playlist
     * receiver gets PLAYLIST_EXPANDED or an ERROR with the expanding status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast3934_PlaylistManager.class);

        Playlist templatePlaylist = new PlaylistExpander(Podcast3934.this)
                .setFileName("Podcast3934/podcast_playlist_245542_236075_3934")
                .setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setItemClass(Podcast3934_Episode.class.getName()).build();

        // If the template cannot be built, a toast is shown, the list is redrawn from the current
        // playlist and no request or spinner starts.
        if (templatePlaylist == null) {
            String text = getString(R.string.unable_to_expand_playlist);
            Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.show();
            updateList(getListView());
            return;
        }

        // Must precede startService, because the manager takes the template from this slot.
        Podcast3934_PlaylistManager.setCachedPlaylist(templatePlaylist);

        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3934_track_files);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3934_track_titles);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3934_track_descriptions);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3934_track_types);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3934_playlist.json");
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showExpandProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The ad manager sees the back press before the normal back handling finishes the
        // activity.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the on-screen player controls. Play, pause and stop send intents to the bound
     * service. Prev and next act on the service only while it holds this playlist, and otherwise
     * just move the playlist's own cursor and redraw the rows. Shuffle toggles between sequential
     * and shuffle, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS starting from the service's mode.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Track 0 is requested when no playlist is loaded.
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                    // Both play paths in this class send the same PLAYER_TYPE value as
                    // bindAudioService.
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isPlaylistPlaying is true only with a non-null audioService, so the service
                // calls here are reached only with a bound service.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.playPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String text = getString(R.string.error_no_playlist);
                    Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String text = getString(R.string.error_no_playlist);
                    Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                String text;
                ShuffleMode shuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL counts as on, so one press always turns shuffle
                // off.
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    shuffleMode = ShuffleMode.SHUFFLE;
                    text = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                    text = getString(R.string.audio_shuffle_is_off);
                }
                setShuffleMode(shuffleMode, text);
            } else if (id == R.id.indicator_repeat_box) {
                // Starts from OFF when no service is bound or it reports no mode, so the first
                // press then selects ONE_TRACK.
                RepeatMode nextRepeatMode = RepeatMode.OFF;
                if (audioService != null && audioService.getRepeatMode() != null) {
                    nextRepeatMode = audioService.getRepeatMode();
                }
                switch (nextRepeatMode) {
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
     * Dispatches context menu choices by group id; the item id carries the row position, and
     * adding playlistOffset gives the playlist index. Items with id -1 and unknown groups go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id != -1) {
            int trackIndex = playlistOffset + item.getItemId();
            switch (item.getGroupId()) {
                case RINGTONE_GROUP_ID:
                    if (ringtoneEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case NOTIFICATION_SOUND_GROUP_ID:
                    if (notificationEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case ALARM_GROUP_ID:
                    if (alarmEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case TRACK_INFO_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLive();
                            trackInfoItem = audioItem;
                            // onPrepareDialog reads trackInfoItem to start the fetch, so it is set
                            // before showDialog.
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;

                case DOWNLOAD_AND_PLAY_GROUP_ID: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            // Only remote items that are not live streams can be cached.
                            if (audioItem.isRemote() && !audioItem.getTrackType().isLive()) {
                                if (audioCacheService != null) {
                                    // With the service bound the call goes straight to it;
                                    // otherwise the download intent starts the cache service, and
                                    // AUTOPLAY true makes the cache receiver start playback once
                                    // DOWNLOADED or ALREADY_IN_CACHE arrives.
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                    cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;
                }

                case DOWNLOAD_GROUP_ID: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioItem.isRemote() && !audioItem.getTrackType().isLive()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                    // AUTOPLAY false means the cache receiver only downloads and
                                    // does not start playback.
                                    cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;
                }

                case CANCEL_DOWNLOAD_GROUP_ID: {
                    // Cancelling needs a bound cache service; without one the choice has no
                    // effect.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }

                // Stream and Play both go through playTrack with the same index.
                case STREAM_GROUP_ID:
                    playTrack(trackIndex);
                    break;

                case PLAY_GROUP_ID:
                    playTrack(trackIndex);
                    break;

                // Pause applies only when the service holds this playlist and is on this track.
                case PAUSE_GROUP_ID: {
                    boolean supported = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(trackIndex)) {
                                supported = true;
                            }
                        }

                        if (supported) {
                            audioService.prepare();
                            audioService.setAutoPlay(true);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }

                // Stop uses the same current-track test as Pause.
                case STOP_GROUP_ID: {
                    boolean supported = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(trackIndex)) {
                                supported = true;
                            }
                        }

                        if (supported) {
                            audioService.prepare();
                            audioService.setAutoPlay(true);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }

                // When the track is current in the service, playback seeks to 0 and its remembered
                // position is reset; otherwise only the remembered position for its URL is set to
                // 0, which needs the cache service. Rows redraw only when something was reset.
                case REWIND_GROUP_ID: {
                    boolean rewind = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(trackIndex)) {
                            audioService.prepare();
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getUrlAt(trackIndex), 0);
                            }
                            rewind = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getUrlAt(trackIndex), 0);
                            rewind = true;
                        }

                        if (rewind) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                case DELETE_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case SHARE_GROUP_ID:
                    if (shareEnabled) {
                        String message;
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                message = describeItem(audioItem);
                                if (message.length() == 0) {
                                    // Falls back to the app's default title for the current theme
                                    // when the description comes back empty.
                                    String subject = UiHelper.getDefaultTitle(Podcast3934.this, Podcast3934.this.playerType);
                                    message = getString(R.string.listening_to, subject);
                                }

                                // Plain-text SEND intent started directly with the description as
                                // its text.
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                String text = getString(R.string.error_could_not_get_selected_item);
                                Toast toast = Toast.makeText(Podcast3934.this, text, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            String text = getString(R.string.error_no_playlist);
                            Toast toast = Toast.makeText(Podcast3934.this, text, Toast.LENGTH_LONG);
                            toast.show();
                        }

                        if (intent != null) {
                            Podcast3934.this.startActivity(intent);
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
     }

    /**
     * Sets up layout, theme, context menu and restored dialog state, then either asks the playlist
     * manager to load the saved playlist or builds the playlist straight from resources. When the
     * manager is already loading or expanding, only the flags are set and an expansion shows the
     * spinner, because the running job's broadcast will deliver the playlist.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Set once per instance; -1 is the constructor's unset value.
        if (playerType == -1) {
            playerType = UiHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int gridResId = styleHelper.getStyleValue(this, "button_grid");
            UiHelper.configureActionBar(actionBar, false, gridResId);
            UiHelper.applyTheme(this, actionBar, playerType);
        }


        ListView listView = getListView();
        // Long presses on rows build their menu in onCreateContextMenu.
        registerForContextMenu(listView);

        View backFrost = findViewById(R.id.background_frosting);
        if (backFrost != null) {
            backFrost.setBackgroundColor(0x7F333333);
        }

        boolean gettingInfo = false;
        // Restores the track-info dialog state and the progress flags saved in
        // onSaveInstanceState; a restored trackInfoItem means a fetch was under way.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingInfo = (trackInfoItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingRestore = false;

        if (!Podcast3934_PlaylistManager.isLoadingOrExpanding(this)) {
            // Static tracks in the resources send the playlist through the manager's load and
            // expand; otherwise it is built here synchronously and no refresh action is offered.
            playlistExpandable = Playlist.hasStaticTracks(this, R.array.Podcast3934_track_types, R.array.Podcast3934_track_files);
            if (playlistExpandable) {
                refreshActionPending = true;
                // While the track-info dialog is showing or being fetched, 0 is sent as the
                // maximum age; otherwise a saved playlist up to one day old is accepted.
                long maxAge = 0;
                if (!showingTrackInfo && !gettingInfo) {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                }
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(Podcast3934.this)
                        .setFileName("Podcast3934/podcast_playlist_245542_236075_3934")
                        .setResources(this,
                                R.array.Podcast3934_track_files,
                                R.array.Podcast3934_track_titles,
                                R.array.Podcast3934_track_descriptions,
                                R.array.Podcast3934_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setItemClass(Podcast3934_Episode.class.getName())
                        .build();

                // The adapter is created here, before any service is bound, so it starts with a
                // null cache service until a later updateList passes one.
                updateList(listView);
            }
        } else {
            // On a fresh start the flags are computed here; after recreation the saved values are
            // kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasStaticTracks(this, R.array.Podcast3934_track_types, R.array.Podcast3934_track_files);
                refreshActionPending = playlistExpandable;
            }
            if (Podcast3934_PlaylistManager.isExpanding(this)) {
                showExpandProgress();
            }
        }

        // Hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);

        // The rotation is read once the layout and ads are set up.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-track menu from the cache and player state. Every item uses the list position
     * as its id so onContextItemSelected can map it back. Without a bound cache service only Share
     * and Track info are offered.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position;
        // Returns without adding items when no playlist is loaded or the index is out of range.
        int trackIndex = playlistOffset + index;
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        AudioItem audioItem = playlist.getItem(trackIndex);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Without a bound cache service the menu gets only the entries added at the end.
        if (audioCacheService != null) {
            // Remote tracks not yet ready in the cache get download, cancel, stream, pause, stop
            // and rewind entries; local or cached tracks take the play branch below.
            if (audioItem != null && audioItem.isRemote() && !audioItem.isLocal()
                    && !audioCacheService.isReady(audioItem.getUri())) {
                if (downloadEnabled) {
                    String uri = audioItem.getUri();
                    boolean isNotBusy = false;

                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getState(uri);
                        // Download entries appear only when the URI is not queued, downloading,
                        // downloaded or playing in the cache; Download and play is also hidden
                        // while it streams.
                        isNotBusy = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                    }

                    if (isNotBusy) {
                        if (audioCacheService.getState(audioItem.getUri()) != CacheStatus.STREAMING) {
                            menu.add(DOWNLOAD_AND_PLAY_GROUP_ID, info.position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(DOWNLOAD_GROUP_ID, info.position, 0, R.string.audio_context_menu_download);
                    }
                }

                boolean isDownloading = false;
                String uri = audioItem.getUri();
                if (audioCacheService != null) {
                    isDownloading = (audioCacheService.getState(uri) == CacheStatus.DOWNLOADING);
                }
                if (isDownloading) {
                    menu.add(CANCEL_DOWNLOAD_GROUP_ID, info.position, 0, R.string.audio_context_menu_cancel_download);
                }

                boolean isNotBusy = false;
                String stateUrl = audioItem.getUri();
                if (audioCacheService != null) {
                    CacheStatus cacheStatus = audioCacheService.getState(stateUrl);
                    // Stream is excluded while streaming, downloading, downloaded or playing, but
                    // stays available while the URI is only queued.
                    isNotBusy = cacheStatus != CacheStatus.STREAMING && cacheStatus != CacheStatus.DOWNLOADING
                            && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING;

                    if (isNotBusy) {
                        menu.add(STREAM_GROUP_ID, info.position, 0,
                                R.string.audio_context_menu_stream);
                    }
                }

                // supported means the service holds this playlist and is on this track.
                boolean supported = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(trackIndex)) {
                            supported = true;
                        }
                    }
                }

                // supported is true only with a non-null audioService, so these calls are reached
                // only with a bound service.
                if (supported && audioService.isPlaying()) {
                    menu.add(PAUSE_GROUP_ID, info.position, 0,
                            R.string.audio_context_menu_pause);
                }
                if (supported && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(STOP_GROUP_ID, info.position, 0,
                        R.string.audio_context_menu_stop);

                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(REWIND_GROUP_ID, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Away from the current track, Rewind appears only when a remembered position
                    // above 0 exists for the URL; 0 or a negative value hides it.
                    int lastPosition = audioCacheService.getInt(audioItem.getUri());
                    if (lastPosition > 0) {
                        menu.add(REWIND_GROUP_ID, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
            } else {
                boolean supported = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(trackIndex)) {
                            supported = true;
                        }
                    }
                }
                // The player state comes from the playlist, not the service; Play shows unless
                // this is the service's current track and the state is Playing.
                PlayerState playerState = playlist.getState();

                if (!supported || playerState != PlayerState.Playing) {
                    menu.add(PLAY_GROUP_ID, info.position, 0,
                            R.string.audio_context_menu_play);
                }
                if (supported) {
                    if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                        menu.add(PAUSE_GROUP_ID, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    if (playerState != PlayerState.Stopped) {
                        menu.add(STOP_GROUP_ID, info.position, 0, R.string.audio_context_menu_stop);
                    }

                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(REWIND_GROUP_ID, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    int lastPosition = audioCacheService.getInt(audioItem.getUri());
                    if (lastPosition > 0) {
                        menu.add(REWIND_GROUP_ID, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                // Delete appears only for items whose file is ready in the cache.
                if (audioItem != null && audioCacheService.isReady(audioItem.getUri())) {
                    menu.add(DELETE_GROUP_ID, info.position, 0,
                            R.string.audio_context_menu_delete);
                }
            }
        }

        if (shareEnabled) {
            // Add to all menus
            menu.add(SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
            menu.add(TRACK_INFO_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
        }
    }

    /**
     * Creates each dialog the first time its id is shown; onPrepareDialog fills it on every
     * showing. Cancelling the fetch spinner is handled by CancelTaskListener6.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
                        .setOnCancelListener(new CancelDismissListener2(this))
                        .create();
                break;

            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progressDlg = new ProgressDialog(this);
                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                progressDlg.setOnCancelListener(new CancelTaskListener6(this));
                dialog = progressDlg;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu, keeps or removes the share and refresh items, and captures the
     * refresh item; a spinner requested before the menu existed is shown now that the item is
     * available.
     */
    @Override
     public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            ShareActionProvider provider;
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The provider gets a share intent built now from the current track, with its
                // history kept in the named file.
                provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName(SHARE_HISTORY_FILE);
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        UiHelper.applyMenuStyle(inflater, menu, true);

        // The refresh item stays only while a refresh action is pending; otherwise refreshMenuItem
        // is null and showExpandProgress only records the request.
        if (refreshActionPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressShowing) {
                showExpandProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
     }

    /**
     * Cancels a running track-info task and drops the references to the item, the service and the
     * art image drawables.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService service = audioService;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

     /**
      * Opens the episode screen for the tapped track after the ad manager's interstitial step; the
      * playlist travels through the manager's static slot, since the intent carries only the
      * index.
      */
     @Override
     protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = playlistOffset + position;
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast3934_Episode.class);
            // CLEAR_TOP reuses an episode screen already on the back stack instead of stacking
            // another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast3934_PlaylistManager.setCachedPlaylist(playlist);
            AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles options menu items; anything not handled here goes to UiHelper and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;

            case R.id.refresh:
                // The scroll position is saved first so updateList can restore it when the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            // Menu choices set shuffle without a toast, unlike the on-screen toggle.
            case R.id.shuffle_mode_on: {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
                setShuffleMode(mode, null);
                break;
            }

            case R.id.shuffle_mode_off: {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, null);
                break;
            }

            // Repeat choices need a playlist; without one they fall through to UiHelper and the
            // superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            // Opens the current track only when the service holds this playlist and it has a
            // current index; onPrepareOptionsMenu uses the same test for the item's visibility.
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean valid = playlist.isSameAs(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (valid && currentTrack != -1) {
                        Intent intent = new Intent(Podcast3934.this, Podcast3934_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast3934_PlaylistManager.setCachedPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        String text = getString(R.string.no_current_track);
                        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    String text = getString(R.string.no_current_track);
                    Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;

            default:
                handled = false;
                break;
        }

        return handled ? true : (UiHelper.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item));
    }

    /**
     * Saves the scroll position and player state to preferences, which updateList reads back when
     * the list is rebuilt.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For the info dialog, fills each field from the saved track-info strings and hides the
     * heading, divider and value of every empty field. For the fetch dialog, starts the task that
     * fits the item: stream info for live items, metadata from an asset file descriptor for
     * assets, or metadata by URI otherwise; results return through the callback objects.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View headingView;
                View lineView;
                TextView valueView;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A missing title shows a placeholder text instead of hiding the row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        String text = getString(R.string.track_has_no_title);
                        textView.setText(text);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoArtist);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoAlbum);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoYear);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoShoutcast);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoDescription);
                        valueView.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after the view has been laid out with
                        // the new description text.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            scrollView.post(new ScrollToBottomRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLive()) {
                    trackInfoItem = item;
                    StreamInfoCallbackAlt callback = new StreamInfoCallbackAlt(this, item);
                    LiveStreamInfoTask liveTask = new LiveStreamInfoTask(callback);
                    loadTask = liveTask;
                    liveTask.execute(new String[]{item.getUri()});
                } else {
                    trackInfoItem = item;
                    MetadataCallback5 callback = new MetadataCallback5(this, item);
                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        loadTask = metadataTask;
                        AssetFileDescriptor fd = null;
                        try {
                            String uri = item.getUri();
                            // Assets are opened under the playlist's folder, e.g. folder pods and
                            // URI a.mp3 give pods/a.mp3; with no folder or an empty one the URI is
                            // used as it is.
                            String folderPath = (playlist != null) ? playlist.getFolder() : null;
                            String filePath = uri;
                            if (folderPath != null && !"".equals(folderPath)) {
                                filePath = folderPath + "/" + uri;
                            }
                            fd = getAssets().openFd(filePath);
                            metadataTask.execute(new AssetFileDescriptor[]{fd});
                        } catch(IOException exception) {
                            exception.printStackTrace();
                            loadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        FileLoadTask fileTask = new FileLoadTask(callback);
                        loadTask = fileTask;
                        fileTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                // With no item to fetch, the error runnable is posted to the main thread.
                handler.post(new TrackInfoErrorRunnable3(this));
            }
        }
    }

    /**
     * The go-to-current-track item is visible only when the service holds this playlist and it has
     * a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean valid = playlist.isSameAs(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                gotoCurrentTrackItem.setVisible(valid && currentTrack != -1);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return from the stopped state, an expandable playlist follows the manager's recorded
     * status: EXPANDED expands again, SAVED reloads a file up to a day old, and other statuses
     * leave the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Podcast3934_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume applies it, so the scroll is restored after the list has been
        // filled.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Cleared so the restored scroll is applied only once.
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the track-info dialog state and the progress flags under the keys
     * that onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is written only while the info dialog shows; otherwise
                // onCreate falls back to 0.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", refreshActionPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the four receivers each time the activity becomes visible;
     * the null checks and binding flags stop a second bind or registration before onStop undoes
     * them.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);
        ActionBar actionBar = getSupportActionBar();
        UiHelper.applyActionBarTheme(actionBar, playerType);

        // The default play mode is re-read so preference changes take effect on return.
        playerMode = PodcastPreferences.getDefaultPlayMode(this);
        bindAudioService();

        // The cache bind is skipped while one is finished or in flight.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast3934$AudioCacheServiceReceiver(this);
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
            audioReceiver = new Podcast3934$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast3934$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast3934$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
     }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the row rescan, unbinds both services, detaches the cache from the
     * adapter, unregisters all four receivers, drops cached views and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Podcast3934_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            bindingPending = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // The adapter stops using the cache service before it is unbound; the cast picks the
            // AudioCache overload of setCache.
            adapter.setCache((AudioCache) null);
        }

        if (audioCacheBound) {
            unbindService(cacheServiceConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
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

        titleView = null;
        seekBar = null;
        hideExpandProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Binds only when no binding exists or is in flight, using the START action with the
     * PLAYER_TYPE extra.
     */
    final void bindAudioService() {
        if (!audioServiceBound && !bindingPending) {
            bindingPending = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this,
                    AudioService.class);

            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stores the first visible row and its pixel offset, e.g. row 12 scrolled 30 px up gives index
     * 12 and top -30, so setSelectionFromTop in updateList restores the exact scroll; also records
     * the player state name and the current track.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    PlayerState playerState = playlist.getState();
                    editor.putString("playerState", playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Prefers the activity's playlist, then the bound service, then SEQUENTIAL when neither
     * exists.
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
     * Applies the mode to the service and playlist and stores its name under REPEAT_MODE in shared
     * preferences; a non-empty message shows in the reused toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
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

    /**
     * Applies the mode to the service and the playlist; unlike repeat it is not written to
     * preferences here, and a non-empty message shows in the reused toast.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String message) {
        if (audioService != null) {
            audioService.setShuffleMode(shuffleMode);
        }
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
        }
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Creates the adapter on the first call and afterwards swaps in the current playlist and, when
     * bound, the cache service; then restores the scroll position saved by saveListPosition.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Podcast3934.this, playlist,
                        audioCacheService, R.layout.podcast_list_row_podcast3934));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCache(audioCacheService);
                    }
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // A pending restore restarts at track 0 when the service is preparing, or paused on a
            // different playlist; && binds tighter than ||, so isPreparing alone is enough.
            if (pendingRestore && playlist != null && audioService != null) {
                boolean valid = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isPreparing() || audioService.isPaused() && !valid) {
                    playTrack(0);
                }
                pendingRestore = false;
            }
        }
    }

    /**
     * Hands an updated playlist to the service while keeping the service's place in it. If the
     * service plays a list that is neither equal to the activity's current list nor the same as
     * the update, nothing changes. Otherwise the playing index is kept when the service's current
     * item is still there, else the item is searched in the update by identity and then by URL,
     * and the service's repeat mode is copied onto the update.
     */
    static void mergePlaylist(Podcast3934 podcastList, Playlist updatedPlaylist) {
        if (podcastList.audioService != null && updatedPlaylist != null) {
            Playlist playingPlaylist = podcastList.audioService.getPlaylist();

            if (playingPlaylist != null) {
                Playlist.initialize();
                if (!playingPlaylist.isEqualTo(podcastList.playlist)) {
                    if (!playingPlaylist.isSameAs(updatedPlaylist)) {
                        return;
                    }
                    // Keep the track the service is playing selected in the updated playlist.
                    int currentIndex = playingPlaylist.getCurrentIndex();
                    boolean found = false;
                    if (currentIndex != -1) {
                        AudioItem playingItem = playingPlaylist.getItem(currentIndex);
                        AudioItem currentItem = podcastList.audioService.getCurrentItem();
                        if (AudioItem.isSameItem(playingItem, currentItem)) {
                            found = true;
                        } else {
                            // The index no longer points at the service's item, so it is discarded
                            // and the search below runs.
                            currentIndex = -1;
                        }
                    }
                    if (!found) {
                        AudioItem currentItem = podcastList.audioService.getCurrentItem();
                        if (currentItem != null) {
                            String playingUrl = currentItem.getUri();
                            currentIndex = updatedPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = updatedPlaylist.indexOfUrl(playingUrl);
                            }
                        }
                    }
                    // An index of -1 or outside the update leaves its current index unchanged.
                    if (updatedPlaylist.isValidIndex(currentIndex)) {
                        updatedPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                updatedPlaylist.setRepeatMode(podcastList.audioService.getRepeatMode());
            }

            // Also reached when the service had no playlist, so the update is handed over as it
            // is.
            podcastList.audioService.setPlaylist(updatedPlaylist);
            podcastList.audioService.prepare();
        }
    }

    /**
     * True only with a bound service holding the same playlist as the activity; it gates the
     * playback receiver and the prev and next buttons.
     */
    final boolean isPlaylistPlaying() {
        boolean playing = false;
        if (audioService != null && playlist != null) {
            playing = playlist.isSameAs(audioService.getPlaylist());
        }
        return playing;
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.action.SAVE", null,
                this, Podcast3934_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3934_playlist.json");
        // The manager takes the playlist from its static slot, so it is published before the SAVE
        // request.
        Podcast3934_PlaylistManager.setCachedPlaylist(playlist);
        startService(intent);
    }

    /**
     * The message is kept for saving even when no title view is found.
     */
    void setStatusText(String message) {
        statusText = message;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(statusText);
        }
    }

    /**
     * Builds the title, then album, artist and formatted date in parentheses, then the URI,
     * dropping missing parts, and wraps it in the listening-to string; e.g. title T with artist A
     * and no album or date gives T (A) followed by the URI. Without a title only the URI is used.
     */
    private String describeItem(AudioItem item) {
        String message = "";
        if (item != null) {
            message = item.getTitle();
            if (message != null && message.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getDate();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    message += " (";
                    if (hasAlbum) {
                        message += album;
                        if (hasArtist) {
                            message += ", " + artist;
                        }
                        if (hasYear) {
                            message += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        message += artist;
                        if (hasYear) {
                            message += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        message += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    message += ")";
                }
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            } else {
                message = "";
                String stream = item.getUri();
                if (stream != null && stream.length() > 0) {
                    message = item.getUri();
                }
            }
        }
        String title = getString(R.string.listening_to, message);
        return title;
    }

    /**
     * Prefers the service's current track title and URI, skipping a title equal to the no-track
     * text; falls back to describing the playlist's current item, then to the default title for
     * the theme.
     */
    private Intent createShareIntent() {
        String shareMessage = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getCurrentTrackTitle();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareMessage = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (shareMessage.length() > 0) {
                    shareMessage += " ";
                }
                shareMessage += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareMessage = describeItem(playlist.getCurrentItemOrNull());
        }

        if (shareMessage.length() == 0) {
            String subject1 = UiHelper.getDefaultTitle(this, playerType);
            shareMessage = getString(R.string.listening_to, subject1);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        return intent;
    }

    /**
     * Shows the spinner in the refresh item when the menu exists; otherwise records the request so
     * onCreateOptionsMenu shows it once the item is created.
     */
    private void showExpandProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }

    /**
     * Clears both the spinner and any recorded request, so a later menu creation does not show it
     * again.
     */
    final void hideExpandProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressShowing = false;
    }

    //  Static accessors the helper classes call.
    static String formatTime(int position) {
        return TimeFormatter.formatTime(position);
    }

    static boolean isDebugEnabled() {
        return false;
    }

    /**
     * Lets helper classes end a track-info fetch by dropping the item.
     */
    static void clearTrackInfo(Podcast3934 podcast) {
        podcast.trackInfoItem = null;
    }

    static void resetTrackInfoScroll(Podcast3934 podcast) {
        podcast.trackInfoScrollY = 0;
    }

    /**
     * Lets helper classes drop the finished track-info task.
     */
    static void clearTrackInfoTask(Podcast3934 podcast) {
        podcast.loadTask = null;
    }

    //  Rescans the cache state of the list rows; onStop cancels the task held in expandTask.
    static void updatePlaybackUi(Podcast3934 podcast) {
        podcast.expandTask = new CacheRefreshTask7(podcast);
        podcast.expandTask.execute(new Void[0]);
    }

    static void clearCacheState(Podcast3934 podcast) {
        podcast.pendingTask = null;
    }

    /**
     * Same lazy lookup the playback receiver uses; a missing view leaves the text unset.
     */
    void setCurrentTimeText(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }
}
