/*
 * Shows a podcast playlist in a list screen and ties it to two bound services: a player service
 * that plays tracks and a cache service that downloads and stores them. On create the playlist is
 * either built straight from resource arrays or, when expandable, requested from the playlist
 * manager service, whose results reach the activity through the receiver classes registered in
 * onStart. The playlist field is handed to the player with setPlaylist and updatePlaylist before
 * each play request, and both services and all receivers are bound or registered in onStart and
 * released in onStop. Context-menu and options-menu items drive the player, cache and ring-tone
 * services with intents, and track details are fetched in dialog 3 and shown in dialog 2.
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

public class Podcast3917 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Preferences file holding the repeat mode; the list scroll position and player state go to
     * getPreferences instead.
     */
    private static final String PREFERENCES_FILENAME = "com.mivorio.dev236075.app245542.SoundBoardActivity";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; only the list state
     * key is read in onRestoreInstanceState.
     */
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String LIST_STATE_KEY = "listState";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PROGRESS_WHEN_READY_KEY = "StartProgressWhenActionReady";
    private static final String EXPANDABLE_KEY = "PlaylistIsExpandable";

    /**
     * File the playlist manager loads from and saves to, sent with every LOAD, EXPAND and SAVE
     * request.
     */
    private static final String PLAYLIST_FILE = "Podcast3917_playlist.json";
    /**
     * Name given to playlists built both from resources and for expansion.
     */
    private static final String PLAYLIST_NAME = "Podcast3917" + "/" + "podcast_playlist_245542_236075_3917";
    /**
     * Item class handed to every PlaylistBuilder here, so built playlists create items of the
     * episode class.
     */
    private static final String PLAYLIST_ITEM_CLASS_NAME = "com.mivorio.dev236075.app245542.Podcast3917_Episode";

    /**
     * Static, so it holds for every instance; when false, the context menu offers no download
     * entries for remote tracks.
     */
    static boolean downloadEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    private View trackInfoView;

    /**
     * Contents of the track-info dialog, saved and restored across recreation so dialog 2 can be
     * refilled.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Running cache sync; replaced by startCacheLoad and cancelled in onStop.
     */
    CacheSyncTask cacheLoadTask;

    /**
     * Item whose details dialog 3 is fetching; saved in the bundle so a fetch in progress is known
     * after recreation.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;

    /**
     * True when the resource track list can be expanded by the playlist manager; decides how
     * onCreate gets the list, whether onStop saves it and whether onRestart refreshes it.
     */
    private boolean playlistExpandable;
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean pendingFlag = false;
    /**
     * Lets the next updateListAdapter call restart playback at track 0; onCreate sets it false.
     */
    boolean needsPlaylistSync;

    private boolean retainingConfig;

    /**
     * Display rotation at creation; -1 until onCreate has read it.
     */
    private int lastRotation = -1;

    /**
     * Created with the activity, so tasks posted from onPrepareDialog run on the thread that
     * created it.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioConnection = new PlaylistServiceConnection(this);

    private ServiceConnection cacheConnection = new CacheConnection(this);

    private Ticker progressTracker = new Ticker(new BlinkTask(this));

    Runnable updateTask = new ProgressTicker(this);

    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner is requested before the refresh menu item exists; onCreateOptionsMenu
     * shows it then.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    // Added to a list position to get the playlist index
    private int playlistOffset;

    /**
     * Current playlist, null until built in onCreate or delivered by the playlist receiver, which
     * replaces this field directly.
     */
    Playlist playlist;
    AudioCache cacheState;
    SeekBar seekBar;
    /**
     * Looked up by setCurrentTimeText on first use and kept afterwards.
     */
    TextView currentTimeView;

    private TextView trackTitleView;
    private ImageView backgroundImage;

    /**
     * Last status text, written back into the title view after recreation.
     */
    private String statusText;
    /**
     * One toast reused for shuffle and repeat messages, so quick taps replace the text instead of
     * queueing toasts.
     */
    private Toast statusToast = null;
    boolean serviceBound = false;
    /**
     * Set while a bind of the player is pending, so startAudioService and playTrack do not bind
     * twice; onStop clears it with serviceBound after unbinding.
     */
    private boolean serviceBinding = false;
    /**
     * Bound player, null before the connection completes and after onDestroy; most actions check
     * it before use.
     */
    AudioService audioService;

    private Podcast3917$AudioServiceReceiver audioServiceReceiver;

    boolean cacheServiceBound;
    /**
     * Same guard as serviceBinding, for the cache service bind in onStart.
     */
    private boolean cacheServiceBinding;
    AudioCacheService cacheService;

    private Podcast3917$AudioCacheServiceReceiver cacheServiceReceiver;

    private Podcast3917$SetRingtoneReceiver ringtoneReceiver;

    private Podcast3917$PlaylistManagerReceiver playlistReceiver;
    int themeStyle = -1;
    /**
     * Default play mode, read from preferences in every onStart.
     */
    private PlayMode playbackMode = PlayMode.STREAM;

    /**
     * Static so the audio receiver can format seek positions; delegates to TimeFormatter.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds share text for a track: the title, then album, artist and publication date in
     * parentheses when present, then a space and the URI; with no title only the URI is used, and
     * a null item gives an empty part. The result is always wrapped in the listening_to string.
     * For example title T with artist A and no album or date gives T (A), a space and the URI.
     */
    private String buildNowPlayingText(AudioItem playingItem) {
        String nowPlaying = "";
        if (playingItem != null) {
            nowPlaying = playingItem.getTitle();
            // Without a title only the URI is used, and a missing URI leaves an empty string.
            if (nowPlaying == null || nowPlaying.length() <= 0) {
                nowPlaying = playingItem.getUri();
                if (nowPlaying == null || nowPlaying.length() <= 0) {
                    nowPlaying = "";
                } else {
                    nowPlaying = playingItem.getUri();
                }
            } else {
                String album = playingItem.getAlbum();
                String artist = playingItem.getArtist();
                String relTime = playingItem.getPubDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasTime = relTime != null && relTime.length() > 0;
                if (hasAlbum || hasArtist || hasTime) {
                    nowPlaying += " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (hasTime) {
                            // The date string is parsed to milliseconds and formatted as a date
                            // with abbreviated month; the three branches differ only in the
                            // separator before it.
                            long ms = DateParser.parse(relTime).getTime();
                            nowPlaying += ", " + DateUtils.formatDateTime(this, ms, DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasArtist) {
                        nowPlaying += artist;
                        if (hasTime) {
                            long ms = DateParser.parse(relTime).getTime();
                            nowPlaying += ", " + DateUtils.formatDateTime(this, ms, DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasTime) {
                        long ms = DateParser.parse(relTime).getTime();
                        nowPlaying += DateUtils.formatDateTime(this, ms, DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    nowPlaying += ")";
                }
                // The title is non-empty here, so a space always separates the title part from the
                // URI.
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += playingItem.getUri();
            }
        }
        return this.getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Asks SetRingtoneService to install the track at a playlist index as ringtone, notification
     * or alarm sound; the outcome returns as broadcasts to the ring-tone receiver. If external
     * storage is not mounted, there is no playlist, the index is invalid or the track is a live
     * stream, a toast is shown instead and no request is sent.
     */
    private void setAudioAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem selectedItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    selectedItem = playlist.getItem(index);
                }
                if (selectedItem != null) {
                    if (selectedItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean canSet = true;
                        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
                        if (telephonyManager != null) {
                            int phoneType = telephonyManager.getPhoneType();
                            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                                canSet = false;
                            }
                        }
                        // A device whose phone type is NONE cannot take a ringtone, but
                        // notification and alarm sounds are still allowed; if no telephony service
                        // is returned the check is skipped.
                        if (canSet || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
                            this.startService(intent);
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
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load PLAYLIST_FILE, passing maxAge in milliseconds; the answer
     * arrives as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR at the playlist receiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3917.PlaylistManager.action.LOAD", null, this, Podcast3917_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and later only swaps in the current playlist
     * and cache service, then scrolls back to the position saved by saveListState. If a sync was
     * requested and both playlist and service exist, it may restart playback at track 0, then
     * clears the request.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast3917));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                    // A null cache service is not passed on, so the adapter keeps the one it had.
                    if (cacheService != null) {
                        listAdapter.setCacheService(cacheService);
                    }
                }
            }
            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Both values default to 0, which scrolls to the top when nothing was saved.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                // Precedence makes this active OR (paused AND different list): an active service
                // restarts at track 0 even on the same list, while a paused one does only when it
                // holds another list.
                if (audioService.isActive() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Static entry used by the playlist receiver to rebuild the adapter after a new list arrives.
     */
    static void refreshList(Podcast3917 podcast, ListView listView) {
        podcast.updateListAdapter(listView);
    }

    /** Applies the shuffle mode to the service and the playlist; a null or empty message shows no toast. */
    private void setShuffleMode(ShuffleMode mode, String message) {
        // Unlike repeat mode, shuffle is not written to preferences; it lives only in the service
        // and the playlist.
        if (this.audioService != null) {
            this.audioService.setShuffleMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setShuffleMode(mode);
        }
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            statusToast.setText(message);
            statusToast.show();
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist and stores its name under
     * REPEAT_MODE_KEY, which the repeat button reads to pick the next mode; a null or empty
     * message shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                // commit writes synchronously, so the next tap of the repeat button already reads
                // this value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (statusToast != null) {
                    statusToast.setText(message);
                    statusToast.show();
                }
            }
        }
    }

    /**
     * The title view is looked up on first use and kept; playTrack and onStop drop it so it is
     * found again.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the file at the cache
     * path for that URI exists on disk.
     */
    static boolean isCachedFile(Podcast3917 podcast, String uri) {
        return podcast.cacheService != null && uri != null && uri.length() > 0
                && new File(podcast.cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Makes index current, hands the playlist to the bound player with auto-play, and sends its
     * play action with the index and, when the cache holds one, a non-negative resume position.
     * With no service or no adapter item at index, only the playlist index changes. The service is
     * bound afterwards if it was not already.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item is read through the list adapter, so index serves both as a list position and
        // as a playlist index.
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                int pos = cacheService.getInt(selectedItem.getUri());
                if (pos >= 0) {
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", pos);
                }
            }
            startService(intent);
            // Forces setStatusText to look the title view up again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                // The same intent that started the service is used to bind it, and serviceBinding
                // keeps startAudioService from binding again meanwhile.
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    // Points the audio service at the given playlist, keeping its current track when both lists match
    static void syncServicePlaylist(Podcast3917 podcast, Playlist newPlaylist) {
        if (podcast.audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = podcast.audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.reset();
                // When the service already holds this activity's playlist object, no index is
                // copied; otherwise a service list that does not match the new one ends the method
                // without touching the service.
                if (!svcPlaylist.isSameInstance(podcast.playlist)) {
                    if (!svcPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int currentIndex = svcPlaylist.getCurrentIndex();
                    // The service list's index is kept only if its item is the track the service
                    // is on; otherwise the new list is searched for that track, first as an item
                    // and then by URI, giving -1 if the service has no current item.
                    if (currentIndex == -1
                            || !AudioItem.isSameTrack(svcPlaylist.getItem(currentIndex), podcast.audioService.getCurrentItem())) {
                        AudioItem serviceItem = podcast.audioService.getCurrentItem();
                        if (serviceItem != null) {
                            currentIndex = newPlaylist.indexOf(serviceItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOf(serviceItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index not valid in the new list, such as -1, leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Player state is copied whenever the service has a playlist, including when it
                // holds this activity's own playlist object.
                newPlaylist.setPlayerState(podcast.audioService.getPlayerState());
            }
            // Reached whenever a service is bound and the new list is not null, unless the return
            // above was taken.
            podcast.audioService.setPlaylist(newPlaylist);
            podcast.audioService.updatePlaylist();
        }
    }

    /**
     * Maps the three RingtoneManager type constants to display strings for the toasts; any other
     * value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = this.getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = this.getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = this.getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Static helpers for the other classes of this package to clear a field; each returns the
     * value it stored.
     */
    static AudioItem clearTrackInfoItem(Podcast3917 podcast) {
        podcast.trackInfoItem = null;
        return null;
    }

    static int resetTrackInfoScroll(Podcast3917 podcast) {
        podcast.trackInfoScrollY = 0;
        return 0;
    }

    static TrackInfoTask clearTrackInfoTask(Podcast3917 podcast) {
        podcast.trackInfoTask = null;
        return null;
    }

    /**
     * Builds a playlist with the list name, current shuffle mode, repeat OFF and the episode item
     * class but no resource arrays, makes it the manager's current playlist, and asks the manager
     * to fill it from the four arrays and save it to PLAYLIST_FILE. The refresh spinner runs until
     * PLAYLIST_EXPANDED or an expansion error arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3917.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast3917_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .withFileName(PLAYLIST_NAME)
                .withExpandMode(ExpandMode.MANUAL)
                .withShuffleMode(this.getShuffleMode())
                .withRepeatMode(RepeatMode.OFF)
                .withItemClass(PLAYLIST_ITEM_CLASS_NAME)
                .build();
        if (newPlaylist != null) {
            Podcast3917_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3917_track_files);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3917_track_titles);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3917_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3917_track_types);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Shuffle mode is taken from the playlist first, then from a bound service, and is SEQUENTIAL
     * when neither exists.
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
     * Saves the first visible row and its pixel offset so updateListAdapter can restore the same
     * scroll, with offset 0 for an empty list, plus the playlist's player state name and current
     * index.
     */
    private void saveListState() {
        int index = this.getListView().getFirstVisiblePosition();
        View itemView = this.getListView().getChildAt(0);
        int top = itemView == null ? 0 : itemView.getTop();
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Static access for the audio receiver; the time view is looked up once and then kept.
     */
    static void setCurrentTimeText(Podcast3917 podcast, String text) {
        if (podcast.currentTimeView == null) {
            podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
        }
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setText(text);
        }
    }

    /**
     * Static access for the audio receiver's error branch.
     */
    static void showStatusText(Podcast3917 podcast, String text) {
        podcast.setStatusText(text);
    }

    /**
     * True when a service is bound and its playlist matches this activity's, whatever the player
     * state; the receivers and the prev and next buttons use it to decide whether to talk to the
     * service.
     */
    final boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Builds a plain-text ACTION_SEND intent about what is playing. With a track in the service it
     * uses the now-playing title, unless that is the no_track text, followed by the URI. Otherwise
     * the playlist's current item goes through buildNowPlayingText, and if both give nothing a
     * listening_to message with the app's display name is used.
     */
    private Intent createShareIntent() {
        String trackTitle = "";
        Intent shareIntent;
        if (audioService != null && audioService.hasTrack()) {
            String songTitle = audioService.getNowPlayingTitle();
            if (songTitle != null && songTitle.length() > 0) {
                String noTrackString = getString(R.string.no_track);
                if (!songTitle.equals(noTrackString)) {
                    trackTitle = getString(R.string.listening_to, songTitle);
                }
            }
            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null) {
                if (trackTitle.length() > 0) {
                    trackTitle += " ";
                }
                trackTitle += trackItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            String nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
            trackTitle = nowPlaying;
        }

        if (trackTitle.length() == 0) {
            trackTitle = this.getString(R.string.listening_to, UiHelper.getDisplayName(this, themeStyle));
        }
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
        return shareIntent;
    }

    /**
     * The refresh item exists only after onCreateOptionsMenu; before that the request is
     * remembered in progressWhenReady and carried out there.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also drops a pending request, so a later menu creation does not start the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Each call creates and runs a new CacheSyncTask and stores it so onStop can cancel it.
     */
    static void startCacheLoad(Podcast3917 podcast) {
        podcast.cacheLoadTask = new CacheSyncTask(podcast);
        if (podcast.cacheLoadTask != null) {
            podcast.cacheLoadTask.execute(new Void[0]);
        }
    }

    /**
     * The playlist reaches the manager through its static current-playlist slot, not the intent;
     * the manager answers with PLAYLIST_SAVED, which the receiver ignores.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3917.PlaylistManager.action.SAVE", null, this, Podcast3917_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        Podcast3917_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds the player with a START intent unless it is already bound or binding; the flag is set
     * before bindService so a second call while the bind is pending does nothing.
     */
    final void startAudioService() {
        if ((!serviceBound)
                && (!serviceBinding)) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Static entry that plays the first row through playTrack.
     */
    static void playFirstTrack(Podcast3917 podcast) {
        podcast.playTrack(0);
    }

    static boolean clearPlaylistSync(Podcast3917 podcast) {
        podcast.needsPlaylistSync = false;
        return false;
    }

    static AudioCache clearCache(Podcast3917 podcast) {
        podcast.cacheState = null;
        return null;
    }

    /**
     * Returns false and changes no state; the connection ignores the result.
     */
    static boolean updateProgress() {
        return false;
    }

    /**
     * Adds nothing to the default result handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The ad manager sees the back press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat indicators. Play, pause and stop go
     * to the service only when one is bound. Prev and next go to the service when it holds this
     * playlist, and otherwise only move the playlist's current index and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Resumes at the playlist's current index, or 0 when there is no playlist.
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    this.startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    this.startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode newMode = getShuffleMode();
                String modeText;

                // Any mode other than SEQUENTIAL turns shuffle off.
                if (newMode == ShuffleMode.SEQUENTIAL) {
                    newMode = ShuffleMode.SHUFFLE;
                    modeText = this.getString(R.string.audio_shuffle_is_on);
                } else {
                    newMode = ShuffleMode.SEQUENTIAL;
                    modeText = this.getString(R.string.audio_shuffle_is_off);
                }
                this.setShuffleMode(newMode, modeText);
            } else if (id == R.id.indicator_repeat_box) {
                // The current mode is read from preferences rather than the playlist, so the cycle
                // OFF, ONE_TRACK, ALL_TRACKS continues from the last saved choice; valueOf throws
                // if the stored name is not a RepeatMode.
                RepeatMode newMode = RepeatMode.valueOf(getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE)
                        .getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
                switch (newMode) {
                    case OFF:
                        newMode = RepeatMode.ONE_TRACK;
                        this.setRepeatMode(newMode, this.getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        newMode = RepeatMode.ALL_TRACKS;
                        this.setRepeatMode(newMode, this.getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        newMode = RepeatMode.OFF;
                        this.setRepeatMode(newMode, this.getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Item ids carry the row position, turned into a playlist index with playlistOffset, and group
     * ids choose the action. Each group listed here counts as handled even when its guard skips
     * the action, while other groups go to the superclass. Invalid positions go straight to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int itemIndex = item.getItemId();
        if (itemIndex != AdapterView.INVALID_POSITION) {
            itemIndex += playlistOffset;
            int groupId = item.getGroupId();
            Intent intent = null;
            switch (groupId) {
                case 1:
                    if (canSetRingtone) {
                        setAudioAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (canSetNotification) {
                        setAudioAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (canSetAlarm) {
                        setAudioAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareEnabled) {
                        if (playlist != null) {
                            // getItem is called without an isValidIndex check, unlike the menu
                            // builder; a null result shows the could-not-get-item toast.
                            AudioItem audioItem = playlist.getItem(itemIndex);
                            if (audioItem != null) {
                                String nowPlaying = buildNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = this.getString(R.string.listening_to, UiHelper.getDisplayName(this, themeStyle));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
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

                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Remembers the item and opens the progress dialog; onPrepareDialog
                            // for id 3 starts the fetch for this item.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    // With the cache bound, download is called directly; otherwise
                                    // a DOWNLOAD intent with AUTOPLAY true starts the cache
                                    // service, and its DOWNLOADED broadcast makes the cache
                                    // receiver play the track.
                                    cacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                    this.startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    // Same as download-and-play, but the intent path sends
                                    // AUTOPLAY false, so the finished download is not played.
                                    cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                    this.startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem audioItem = playlist.getItem(itemIndex);
                            if (audioItem != null) {
                                cacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;

                case 14:
                    // Stream and play both go through playTrack with the same index.
                    playTrack(itemIndex);
                    break;

                case 15:
                    playTrack(itemIndex);
                    break;

                case 16:
                    if ((audioService != null) && (playlist != null)) {
                        // Pause, stop and rewind reach the service only when it holds this
                        // playlist and this row is its current track.
                        boolean canControl = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(itemIndex);
                        if (canControl) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(true);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17:
                    if ((audioService != null) && (playlist != null)) {
                        boolean canControl = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(itemIndex);
                        if (canControl) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(true);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean canControl = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(itemIndex);
                        boolean updateView = false;
                        if (canControl) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(true);
                            // Seeks the playing track to 0 and also stores a resume position of 0
                            // for the row, so a later play starts from the beginning; for other
                            // rows only the stored position is reset.
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.putInt(playlist.getFileName(itemIndex), 0);
                            }
                            updateView = true;
                        } else if (cacheService != null) {
                            cacheService.putInt(playlist.getFileName(itemIndex), 0);
                            updateView = true;
                        }
                        if (updateView) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                // The result returns as a DELETED broadcast, which shows a toast
                                // when the track is in this playlist.
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // Returns without setting handled, leaving the decision to the superclass.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the layout, action bar and context menu and restores track-info and menu state from
     * the bundle, then obtains the playlist. Unless the manager is already loading or expanding,
     * an expandable list is requested with loadPlaylist and a fixed one is built from the resource
     * arrays at once. While the manager is busy only the refresh state is set, and the list later
     * arrives through the playlist receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // -1 means the theme style has not been resolved yet.
        if (this.themeStyle == -1) {
            this.themeStyle = UiHelper.getThemeStyle(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            UiHelper.setActionBarOptions(ab, false, themeHelper.getStyleFor(this, "button_grid"));
            UiHelper.applyActionBarStyle(this, ab, this.themeStyle);
        }
        boolean showTrackInfo = false;
        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        View bgFrostingView = findViewById(R.id.background_frosting);
        if (bgFrostingView != null) {
            bgFrostingView.setBackgroundColor(0x7f333333);
        }

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            // Track info was being fetched or shown, which makes the load below use a max age of
            // 0.
            showTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                // Puts the saved status text back into the title view.
                setStatusText(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean(PROGRESS_WHEN_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(EXPANDABLE_KEY);
        }

        // No sync is requested at creation, so updateListAdapter here never restarts playback.
        needsPlaylistSync = false;
        if (!Podcast3917_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast3917_track_types, R.array.Podcast3917_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // One day in milliseconds normally, and 0 when a track-info dialog is being
                // restored.
                long maxAge = ((!showingTrackInfo) && (!showTrackInfo)) ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .withFileName(PLAYLIST_NAME)
                        .withResources(this,
                                R.array.Podcast3917_track_files,
                                R.array.Podcast3917_track_titles,
                                R.array.Podcast3917_track_descriptions,
                                R.array.Podcast3917_track_types)
                        .withExpandMode(ExpandMode.MANUAL)
                        .withShuffleMode(this.getShuffleMode())
                        .withRepeatMode(RepeatMode.OFF)
                        .withItemClass(PLAYLIST_ITEM_CLASS_NAME)
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // Only a fresh start recomputes expandability; after recreation the saved value is
            // kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast3917_track_types, R.array.Podcast3917_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the spinner, or queues it until the menu exists.
            if (Podcast3917_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.setupWindow(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    /**
     * Item ids are list positions, not playlist indexes. All but share and track info need a bound
     * cache service. Local, ready or non-downloadable items get the player controls. Remote items
     * that are not cached get the download and stream choices instead.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The items below use the raw row position as their id; onContextItemSelected adds the
        // offset again.
        int itemIndex = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (cacheService != null) {
                if ((audioItem == null) || (!audioItem.isDownloadable()) || audioItem.isLocal()
                        || cacheService.isReady(audioItem.getUri())) {
                    // Control entries apply only when the service holds this playlist and this row
                    // is its current track.
                    boolean canControl = (audioService != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(itemIndex);
                    PlayerState playerState = playlist.getPlayerState();
                    // Play is offered unless this row is the service's current track and the
                    // playlist state is Playing.
                    if (!(canControl && (playerState == PlayerState.Playing))) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (canControl) {
                        // Pause is offered while playing or preparing, stop in any state but
                        // Stopped, and rewind once the service position is past 0.
                        if ((playerState == PlayerState.Playing) || (playerState == PlayerState.Preparing)) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // For rows not under control, rewind appears when the cache holds a resume
                        // position above 0.
                        int restartPos = cacheService.getInt(audioItem.getUri());
                        if (restartPos > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is offered only for items the cache reports ready.
                    if ((audioItem != null) && (cacheService.isReady(audioItem.getUri()))) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                } else {
                    if (downloadEnabled) {
                        boolean downloadable = true;
                        String url = audioItem.getUri();
                        if (cacheService != null) {
                            CacheStatus status = cacheService.getState(url);
                            // Download is withheld while the track is queued, downloading,
                            // downloaded or playing, and download-and-play is also withheld while
                            // it streams.
                            if ((status == CacheStatus.QUEUED)
                                    || (status == CacheStatus.DOWNLOADING)
                                    || (status == CacheStatus.DOWNLOADED)
                                    || (status == CacheStatus.PLAYING)) {
                                downloadable = false;
                            }
                        }

                        if (downloadable) {
                            if (cacheService.getState(audioItem.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    boolean downloading = false;
                    String downloadUrl = audioItem.getUri();
                    if (cacheService != null) {
                        CacheStatus status = cacheService.getState(downloadUrl);
                        if (status == CacheStatus.DOWNLOADING) {
                            downloading = true;
                        }
                    }
                    // Cancel is offered only during an active download.
                    if (downloading) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    boolean streamable = true;
                    String streamUrl = audioItem.getUri();
                    if (cacheService != null) {
                        CacheStatus status = cacheService.getState(streamUrl);
                        // Stream is withheld once the track is streaming, downloading, downloaded
                        // or playing.
                        if ((status == CacheStatus.STREAMING)
                                || (status == CacheStatus.DOWNLOADING)
                                || (status == CacheStatus.DOWNLOADED)
                                || (status == CacheStatus.PLAYING)) {
                            streamable = false;
                        }
                    }
                    if (streamable) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    // In this branch playing and paused are asked of the service directly instead
                    // of read from the playlist's player state.
                    boolean canControl = (audioService != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(itemIndex);
                    if (canControl && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (canControl && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getInt(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
            }
            // Share and track info are added whenever sharing is enabled, even when no cache
            // service is bound.
            if ((shareEnabled)) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
        }
    }

    /**
     * Dialog 2 shows track details in a view kept in trackInfoView so onPrepareDialog can fill it,
     * dialog 3 is an indeterminate progress dialog with a CancelLoadListener, and dialog 0 is the
     * about box; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without a parent because the AlertDialog takes the view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
                        .setOnCancelListener(new DismissFlagListener2(this))
                        .create();
                break;

            case 3:
                dialog = new ProgressDialog(this);
                ProgressDialog pDialog = (ProgressDialog) dialog;
                String getTrackInfo = getString(R.string.getting_track_info);
                pDialog.setMessage(getTrackInfo);
                pDialog.setIndeterminate(true);
                pDialog.setOnCancelListener(new CancelLoadListener(this));
                break;

            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu, removes the share item unless shareMenuEnabled, and adds the themed
     * items. The refresh item is kept only when needRefreshAction is set, and a spinner requested
     * earlier is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent sendIntent = createShareIntent();
                    // The share intent reflects the track at the time the menu is created.
                    shareActionProvider.setShareIntent(sendIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.inflateThemedMenu(inflater, menu, true);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info fetch with interruption and drops the references to the
     * service, the item and the background image; unbinding was already left to onStop.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService trackPlayer = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped index, with the playlist passed through the
     * manager's static current-playlist slot rather than the intent. The start is handed to the ad
     * manager as a StartActivityTask, and CLEAR_TOP brings an existing episode screen forward
     * instead of stacking another.
     */
    @Override
    protected void onListItemClick(ListView listView, View itemView, int position, long id) {
        int itemIndex = position + playlistOffset;
        if (itemIndex >= 0) {
            Intent intent = new Intent(this, Podcast3917_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", itemIndex);
            Podcast3917_PlaylistManager.setCurrentPlaylist(this.playlist);
            StartActivityTask startActivityTask = new StartActivityTask(this, intent);
            AdManager.showInterstitialAd(this, startActivityTask);
        }
        super.onListItemClick(listView, itemView, position, id);
    }

    /**
     * Items handled here are not passed on; others go to UiHelper.handleMenuItem and then to the
     * superclass, and the result is true if any of the three handled it. Repeat modes count as
     * handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.preferences:
                Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
                this.startActivity(preferencesIntent);
                handled = true;
                break;

            case R.id.refresh:
                // Saves the scroll position first so the rebuilt list can return to it.
                saveListState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent sendIntent = createShareIntent();
                this.startActivity(sendIntent);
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
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (samePlaylist && currentIndex != -1) {
                        Intent intent = new Intent(this, Podcast3917_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast3917_PlaylistManager.setCurrentPlaylist(this.playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }
        boolean delegate;
        if (handled) {
            delegate = false;
        } else {
            delegate = UiHelper.handleMenuItem(this, item);
        }
        if (!handled && !delegate) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled || delegate;
    }

    /**
     * Scroll position and player state are saved on every pause.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        saveListState();
        // Cleared here after onRetainNonConfigurationInstance set it.
        retainingConfig = false;
    }

    /**
     * For dialog 2, fills the title and shows each optional field with its heading and divider
     * only when it has text, hiding all three otherwise; the description also restores its scroll.
     * For dialog 3, starts the task that fetches details for trackInfoItem: live-stream info,
     * embedded metadata of an asset file, or a file load for other tracks.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fields are filled only while showingTrackInfo is set; otherwise the view keeps what
            // it last held.
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        // An empty or missing title still shows the placeholder, since the title
                        // row is never hidden.
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcasts = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcasts != null) {
                        shoutcasts.setText(trackInfoShoutcast);
                        shoutcasts.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcasts != null) {
                        shoutcasts.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so it runs after the new text is laid out, when a scroll
                            // position can take effect.
                            ScrollRestoreRunnable restoreTask = new ScrollRestoreRunnable(this, scrollView);
                            scrollView.post(restoreTask);
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    StreamInfoCallback callback = new StreamInfoCallback(this, audioItem);
                    LiveStreamInfoTask streamInfoTask = new LiveStreamInfoTask(callback);
                    // The task is stored so onDestroy can cancel it.
                    trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(audioItem.getUri());
                } else {
                    trackInfoItem = audioItem;
                    TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
                    if (audioItem.isAssetFile()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        trackInfoTask = metadataTask;
                        try {
                            String fileName = audioItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                // Assets in a playlist folder are opened by folder and URI, so
                                // folder ep with URI a.mp3 opens ep/a.mp3.
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor fd = this.getAssets().openFd(fileName);
                            metadataTask.execute(fd);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            // A failed open abandons the fetch, and TrackInfoUpdater is posted to
                            // the handler with the item instead.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                TrackInfoUpdater updater = new TrackInfoUpdater(this, audioItem);
                                handler.post(updater);
                            }
                        }
                    } else {
                        FileLoadTask fileLoadTask = new FileLoadTask(callback);
                        trackInfoTask = fileLoadTask;
                        fileLoadTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no item to fetch, an error-toast task is posted to the handler.
                if (handler != null) {
                    TrackInfoErrorToast errorToast = new TrackInfoErrorToast(this);
                    handler.post(errorToast);
                }
            }
        }
    }

    /**
     * Go to current track is visible only when the bound service holds this playlist and it has a
     * current index, the same test its handler repeats.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                boolean enabled = samePlaylist && currentIndex != -1;
                item.setVisible(enabled);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * An expandable list is refreshed from the manager's stored status: EXPANDED starts a new
     * expansion and SAVED a reload with a one-day max age; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Podcast3917_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Only the list state is kept here; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        this.listState = state.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then cleared so later resumes do not jump back.
        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    /**
     * Marks a configuration change in progress; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the item whose info is being fetched when there is one, the dialog's
     * scroll offset while it is shown, every track-info string, the menu flags and the status
     * text, so onCreate can restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        listState = this.getListView().onSaveInstanceState();
        state.putParcelable(LIST_STATE_KEY, listState);
        if (trackInfoItem != null) {
            state.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
        }
        state.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        state.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        state.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        state.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        state.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        state.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        state.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        state.putBoolean(PROGRESS_WHEN_READY_KEY, progressWhenReady);
        state.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        state.putBoolean(EXPANDABLE_KEY, playlistExpandable);
        state.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Binds both services unless already bound or binding, and registers the four receivers, each
     * only if not yet registered; onStop undoes each step, so broadcasts reach the activity only
     * while it is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        UiHelper.setActionBarStyle(getSupportActionBar(), themeStyle);
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);
        startAudioService();
        if ((!cacheServiceBound) && (!cacheServiceBinding)) {
            cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE);
        }
        if (cacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            // An intent matches only if every category it has is in the filter, so broadcasts
            // without categories still match this filter.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new Podcast3917$AudioCacheServiceReceiver(this);
            if (cacheServiceReceiver != null) {
                this.registerReceiver(cacheServiceReceiver, intentFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3917$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast3917$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                this.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3917.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3917.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3917.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3917.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast3917$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                this.registerReceiver(playlistReceiver, intentFilter);
            }
        }
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services, unregisters every receiver and drops the cached views,
     * undoing onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Podcast3917_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // The adapter's cache reference is cleared before the cache service is unbound.
        PlaylistAdapter listAdapter = (PlaylistAdapter) this.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCache(null);
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }
        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        // Also clears a pending spinner request, so nothing left from before the stop shows when
        // the menu is rebuilt.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService trackPlayer = this.audioService;
    }
}
