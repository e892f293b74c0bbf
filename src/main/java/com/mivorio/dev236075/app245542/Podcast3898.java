/*
 * Shows the podcast episode list and lets the user play, pause, stop, download, delete, share,
 * inspect or set each episode as a sound. The playlist is either built straight from resources or,
 * when the resources allow expanding, loaded or expanded by a manager service that replies by
 * broadcast; the playlist receiver then calls back into syncServicePlaylist and updateListAdapter.
 * Playback goes through a bound audio service driven by intents, and downloads through a bound
 * cache service. onStart binds both services and registers four receivers, and onStop undoes them.
 * State that must survive recreation is written in onSaveInstanceState and read back in onCreate.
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

/** Displays a list of available audio */
public class Podcast3898
    extends SherlockListActivity
    implements View.OnClickListener {

    // Whether the context menu offers to download items that are not in the cache yet
    private static boolean downloadEnabled = true;

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Playlist load task started by updateControls and by the cache receiver on a LOADED
     * broadcast. onStop cancels it and clears the reference.
     */
    PlaylistLoadTask playlistLoadTask;
    // Data used for downloading track info
    AudioItem gettingTrackInfoItem;
    /**
     * Track info task started while the getting-track-info dialog is prepared. It is kept so
     * onDestroy can cancel it.
     */
    TrackInfoTask pendingTask;
    /**
     * True while the track info dialog is shown. It is saved across recreation, and in onCreate it
     * makes the playlist load ask for age 0.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Values shown in the track info dialog. onPrepareDialog hides a row together with its heading
     * and divider when its value is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info text. It is read from the dialog's scroll view in
     * onSaveInstanceState and restored in onCreate, with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * Last text set as the track title. It is saved so onCreate can put it back after recreation.
     */
    private String statusText;
    /**
     * True when the playlist resources allow expanding, so the list is loaded and expanded through
     * the manager service instead of built directly. It also gates saving in onStop and reloading
     * in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, updateListAdapter may start the first track once the list is ready, and then
     * clears it so this happens only once.
     */
    boolean playlistNeedsReload;
    /**
     * List scroll state from the saved bundle. onResume applies it once and then drops it.
     */
    private Parcelable savedListState;
    private boolean retainingConfig;
    /**
     * Refresh progress that was asked for before the refresh menu item existed.
     * onCreateOptionsMenu shows it once the item is inflated.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item. onCreate sets it only for an expandable
     * playlist.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Added to list positions and context menu item ids to turn them into playlist indexes.
     */
    private int groupOffset;
    private TextView trackTitleView;
    private ImageView frostingImage;

    @SuppressWarnings("FieldCanBeLocal")
    private PlayMode streamingMode = PlayMode.STREAM;
    /**
     * One toast reused for shuffle and repeat messages, so each message replaces the text of the
     * previous one.
     */
    private Toast toast = null;
    private Podcast3898$AudioServiceReceiver audioServiceReceiver;
    private Podcast3898$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast3898$SetRingtoneReceiver ringtoneReceiver;
    private Podcast3898$PlaylistManagerReceiver playlistReceiver;

    /**
     * Bound player service, null until bound and cleared in onDestroy. Callers check it for null
     * before use.
     */
    AudioService audioService;
    AudioCache playbackListener;
    /**
     * Bound cache service, used for cache states, saved resume positions, downloads and deletes.
     * While it is null, downloads and deletes are sent as intents to the cache service instead.
     */
    AudioCacheService audioCache;
    /**
     * serviceBound and serviceBinding together keep bindPlayerService and playTrack from binding
     * twice. onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    boolean audioCacheBound;
    /**
     * Set when the cache bind is requested so onStart does not bind again while it is pending;
     * onStop clears it after unbinding.
     */
    private boolean audioCacheBindRequested;
    Playlist playlist;
    /**
     * Set in onCreate from UiHelper.getThemeId while it is still -1. It is passed to the action
     * bar theme and label helpers and does not follow the playlist position.
     */
    int currentItemIndex = -1;
    /**
     * Seek bar that the service receiver moves on position broadcasts; onStop clears it.
     */
    SeekBar seekBar;
    TextView timeCurrentView;

    private boolean serviceBinding = false;
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    private boolean shareActionEnabled = false;

    boolean pendingReload = false;
    /**
     * Created with the activity on the main thread. onPrepareDialog posts its follow-up runnables
     * here so they run after dialog preparation returns.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation recorded once in onCreate.
     */
    private int lastRotation = -1;

    private ServiceConnection audioServiceConnection = new Podcast3898AudioServiceConnection(this);

    private ServiceConnection audioCacheConnection = new Podcast3898CacheServiceConnection(this);

    private ProgressTicker2 progressTicker = new ProgressTicker2(new Podcast3898TimeBlinker(this));
    Runnable progressRunnable = new Podcast3898ProgressUpdater(this);

    static String formatTime(int position) {
        return TimeFormatter.formatTime(position);
    }

    static void logState() {
    }

    /**
     * Exposes the static download flag, which also gates the download items in the context menu.
     */
    static boolean isCacheEnabled() {
        return downloadEnabled;
    }

    void updateTimeElapsed(String text) {
        // The elapsed-time label is looked up once and cached. If the layout has no such view, the
        // call does nothing.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    boolean isFileCached(final String uri) {
        // False without a bound cache or with a null or empty URI. Otherwise it checks whether the
        // file at the cache's path for the URI exists on disk.
        return audioCache != null && uri != null && uri.length() > 0
                && new java.io.File(audioCache.getFilePath(uri)).exists();
    }

    final void updateControls() {
        // Starts a new playlist load task and replaces the reference that onStop uses for
        // cancelling.
        playlistLoadTask = new PlaylistLoadTask(this);
        playlistLoadTask.execute(new Void[0]);
    }

    final void clearCacheState() {
        playbackListener = null;
    }

    final void reloadPlaylist() {
        // Restarts playback at the first list entry through playTrack.
        playTrack(0);
    }

    final void refreshPlayerViews() {
        playlistNeedsReload = false;
    }

    final void cacheTrackInfo() {
        gettingTrackInfoItem = null;
    }

    final void showRemaining() {
        trackInfoScrollY = 0;
    }

    final void restoreRemaining() {
        pendingTask = null;
    }

    /**
     * Get the text for listening to.
     *
     * @param audioItem The audioItem, or null
     * @return A non-null string, possibly empty
     */
    private String describeItem(AudioItem audioItem) {
        String text;
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                text = title;
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String date = audioItem.getDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // Builds "title (album, artist, date) uri" and leaves out the parts that are
                // empty. For example, title T with no album, artist A and date D gives "T (A, d)
                // uri", where d is D parsed by DateParser and shown as an abbreviated date. A
                // title with no album, artist or date gives "T uri".
                if (hasAlbum || hasArtist || hasDate) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasDate) {
                            text += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parseDate(date).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasDate) {
                            text += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parseDate(date).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        text += DateUtils.formatDateTime(this,
                                DateParser.parseDate(date).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    text += ")";
                }
                if (text.length() > 0) {
                    text += " ";
                }
                text += audioItem.getUri();
            } else if (audioItem.getUri() != null
                    && audioItem.getUri().length() > 0) {
                text = audioItem.getUri();
            } else {
                text = "";
            }
        } else {
            text = "";
        }

        // The collected text is placed into the listening_to format string.
        return getString(R.string.listening_to, text);
    }

    /**
     * Sets one of the audio files in the list as a ringtone, notification sound, or alarm sound.
     *
     * @param position The index of the selected item.
     * @param type The type of sound to set: {@link RingtoneManager#TYPE_RINGTONE},
     * {@link RingtoneManager#TYPE_NOTIFICATION}, or {@link RingtoneManager#TYPE_ALARM}.
     */
    private void setAsRingtone(int position, int type) {
        // External storage must be mounted before any item is checked. Otherwise a toast names the
        // requested sound type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem audioItem = null;
            Playlist activePlaylist = playlist;
            if (activePlaylist != null) {
                // An invalid position leaves the item null and leads to the could-not-get-item
                // toast below.
                if (activePlaylist.isValidIndex(position)) {
                    audioItem = activePlaylist.getItem(position);
                }
                if (audioItem != null) {
                    // Live stream items are refused with a toast that names the sound type.
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        boolean goAhead = true;
                        // On a device whose phone type is none, a ringtone request is refused with
                        // the wifi toast, while notification and alarm requests go ahead. A null
                        // telephony service blocks nothing.
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // Only ringtones are affected by this restriction
                        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE && type == RingtoneManager.TYPE_RINGTONE) {
                            goAhead = false;
                        }
                        if (goAhead) {
                            // SetRingtoneService does the work. It gets the item, the playlist
                            // folder and the type, and its result broadcasts reach the ringtone
                            // receiver.
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", activePlaylist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        } else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAgeMillis) {
        // Asks the playlist manager service to load the saved JSON playlist, with maxAgeMillis as
        // the maximum age extra. onCreate passes 0 or one day, and onRestart passes one day. The
        // loaded and not-loaded replies are handled by the playlist receiver.
        Intent loadIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3898.PlaylistManager.action.LOAD", null, this, Podcast3898_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3898_playlist.json");
        loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Update the list adapter.
     * <p>
     * This should be called when the playlist has been read or expanded.
     * </p>
     *
     * @see #loadPlaylist(long)
     * @see #expandPlaylist()
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            PlaylistAdapter playlistAdapter;
            // The first call creates the adapter with the current playlist and cache. Later calls
            // only swap in the new playlist, and the cache as well once it is bound, so a null
            // cache never replaces a set one.
            if (getListAdapter() == null) {
                playlistAdapter = new PlaylistAdapter(
                        this,
                        playlist,
                        audioCache,
                        R.layout.podcast_list_row_podcast3898);
                setListAdapter(playlistAdapter);
            } else {
                playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                    if (audioCache != null) {
                        playlistAdapter.setAudioCache(audioCache);
                    }
                }
            }
            // restore last list position
            SharedPreferences prefs1 = getPreferences(MODE_PRIVATE);
            // Restores the scroll position that savePlaybackState stored under listIndex and
            // listTop. With no stored values, the defaults of 0 put the list at its top.
            if (prefs1 != null) {
                int oldListIndex = prefs1.getInt("listIndex", 0);
                int oldListTop = prefs1.getInt("listTop", 0);
                getListView().setSelectionFromTop(oldListIndex, oldListTop);
            }
            // if a reload was requested, start the first entry
            if (playlistNeedsReload && playlist != null && audioService != null) {
                boolean isPlayingThisList = playlist.isCurrentPlaylist(audioService.getPlaylist());
                if (audioService.isAutoPlay() || (audioService.isPaused() && !isPlayingThisList)) {
                    playTrack(0);
                }
                playlistNeedsReload = false;
            }
        }
    }

    /** Lets the receivers update the list after the playlist changed. */
    static void refreshListAdapter(Podcast3898 podcast, ListView listView) {
        podcast.updateListAdapter(listView);
    }

    /**
     * Set the repeat mode for the audio service and playlist.
     *
     * @param repeatMode The repeat mode
     * @param toastMessage Message to show, or null or empty string for no message
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // Repeat is kept in three places: the service, the playlist and the REPEAT_MODE
        // preference. The repeat button reads the preference to choose the next mode, and commit
        // writes it at once.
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
        // A null or empty message, as the options menu items pass, changes the mode silently.
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toastMessage != null && toastMessage.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastMessage);
                    toast.show();
                }
            }
        }
    }

    private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage) {
        // Unlike repeat, shuffle has no preference entry. getShuffleMode reads it back from the
        // playlist first, then from the service.
        if (audioService != null) {
            audioService.setShuffleMode(shuffleMode);
        }
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(toastMessage);
            toast.show();
        }
    }

    /**
     * A convenience function for setting the track label.
     *
     * @param trackTitle The title, or null
     */
    private void setTrackTitle(String trackTitle) {
        // statusText is kept so onSaveInstanceState can restore the title after recreation. The
        // title view is looked up once and cached.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /** Lets the receivers show a status or error text. */
    static void showStatusText(Podcast3898 podcast, String text) {
        podcast.setTrackTitle(text);
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected in it when both
     * lists match.
     */
    static void syncServicePlaylist(Podcast3898 podcast, Playlist newPlaylist) {
        // Does nothing without a bound service or a new list. When the service already holds a
        // list, Playlist.reset() runs first, and the new list later takes the service's player
        // state.
        if (podcast.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.reset();
                // The index carry-over runs only when the service's list is not the activity's
                // list but counts as the current list of newPlaylist. If the two are not related
                // that way, the method returns without handing anything to the service.
                if (!servicePlaylist.isSamePlaylist(podcast.playlist)) {
                    if (!servicePlaylist.isCurrentPlaylist(newPlaylist)) {
                        return;
                    }
                    int serviceItemIndex = servicePlaylist.getCurrentIndex();
                    // When the service's index is -1, or no longer points at the item the service
                    // is playing, the playing item is looked up in the new list, first as an item
                    // and then by URI. For example, an item found at 4 makes 4 the new list's
                    // current index. An index that stays -1 fails isValidIndex, and the index is
                    // left as it was.
                    if (serviceItemIndex == -1 ||
                            !AudioItem.isSameItem(servicePlaylist.getItem(serviceItemIndex), podcast.audioService.getCurrentItem())) {
                        AudioItem servicePlayerItem = podcast.audioService.getCurrentItem();
                        if (servicePlayerItem != null) {
                            serviceItemIndex = newPlaylist.indexOf(servicePlayerItem);
                            if (serviceItemIndex == -1) {
                                serviceItemIndex = newPlaylist.indexOfUri(servicePlayerItem.getUri());
                            }
                        } else {
                            serviceItemIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(serviceItemIndex)) {
                        newPlaylist.setCurrentIndex(serviceItemIndex);
                    }
                }
                newPlaylist.setPlayerState(podcast.audioService.getPlayerState());
            }
            // Reached whenever a service and a new list exist, unless the related-list check above
            // returned early. The service is always prepared right after it gets the list.
            podcast.audioService.setPlaylist(newPlaylist);
            podcast.audioService.prepare();
        }
    }

    final void playTrack(int position) {
        if (playlist != null) {
            // The playlist's index is set before the service check, so it moves even when no
            // service is bound. The list adapter must exist, because the item is read from it by
            // list position.
            playlist.setCurrentIndex(position);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.prepare();
            audioService.setStartPlaying(true);

            // The play action and class come from the service itself. A resume point of 0 or more
            // stored in the cache under the item's URI is sent as SEEK_TO; a negative value is not
            // sent.
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
            if (audioCache != null) {
                // resume from the position saved in the audio cache
                int position2 = audioCache.getInt(audioItem.getUri());
                if (position2 >= 0) {
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position2);
                }
            }
            startService(playIntent);
            // The cached title view is dropped so the next setTrackTitle looks it up again.
            trackTitleView = null;

            // startService runs the play command. Binding with the same intent is added only when
            // the service is not bound, and serviceBinding marks it pending so bindPlayerService
            // does not bind again.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        String result;
        // Any type other than the three RingtoneManager constants throws IllegalArgumentException,
        // so callers pass only those.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                result = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                result = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                result = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return result;
    }

    /**
     * Expand the playlist.
     * <p>
     * The playlist manager service does the expanding; the result arrives as a broadcast.
     * </p>
     */
    final void expandPlaylist() {
        // Builds a named playlist with the current shuffle mode and repeat off, and makes it the
        // manager's current playlist. It then asks the manager to fill it from the four resource
        // arrays and save it to the JSON file. The result comes back as an expanded broadcast, and
        // the refresh indicator stays up until then.
        Intent expandIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3898.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3898_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistBuilder(this)
                .setName("Podcast3898/podcast_playlist_245542_236075_3898")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setItemType("com.mivorio.dev236075.app245542.Podcast3898_Episode")
                .build();
        if (expandedPlaylist != null) {
            Podcast3898_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3898_track_files);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3898_track_titles);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3898_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3898_track_types);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3898_playlist.json");
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            // If no playlist could be built, the adapter is refreshed with whatever playlist the
            // activity already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final ShuffleMode getShuffleMode() {
        // Takes the mode from the activity's playlist, then from the service, and falls back to
        // SEQUENTIAL only when neither exists.
        ShuffleMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getShuffleMode();
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /** Save the current track and list position. */
    private void savePlaybackState() {
        // Save the current list position
        int oldListIndex = getListView().getFirstVisiblePosition();
        View oldTopView = getListView().getChildAt(0);
        int oldListTop = oldTopView == null ? 0 : oldTopView.getTop();
        SharedPreferences prefs1 = getPreferences(MODE_PRIVATE);
        if (prefs1 != null) {
            SharedPreferences.Editor editor = prefs1.edit();
            if (editor != null) {
                editor.putInt("listIndex", oldListIndex);
                editor.putInt("listTop", oldListTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", currentTrack);
                }
                editor.commit();
            }
        }
    }

    /**
     * Check if the playlist is the same one the player service is using.
     *
     * @return true if the playlist is the current playlist.
     */
    final boolean isPlayingPlaylist() {
        // The service receiver and the prev and next buttons use this to choose between driving
        // the service and only moving the local index.
        return audioService != null && playlist != null && playlist.isCurrentPlaylist(audioService.getPlaylist());
    }

    private Intent createShareIntent() {
        String playingText = "";
        // Prefers what an active service reports: "listening to" its title, unless the title is
        // empty or is the no_track text, followed by its current item's URI. Without an active
        // service, the playlist's current item is described instead. If both give nothing, the
        // UiHelper label is used.
        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getTrackTitle();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                playingText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (playingText.length() > 0) {
                    playingText += " ";
                }
                playingText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            playingText = describeItem(playlist.getCurrentItem());
        }
        if (playingText.length() == 0) {
            playingText = getString(R.string.listening_to, UiHelper.getLabel(this, currentItemIndex));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, playingText);

        return sendIntent;
    }

    private void showRefreshProgress() {
        // When the menu item exists, the spinner is shown at once and nothing is left pending.
        // Otherwise the request is recorded so onCreateOptionsMenu shows it when the item appears.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The pending request is cleared as well, so a later menu creation does not bring the
        // spinner back.
        refreshInProgress = false;
    }

    /**
     * Save the playlist in anticipation of going away.
     */
    final void savePlaylist() {
        Intent loadIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3898.PlaylistManager.action.SAVE", null, this, Podcast3898_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3898_playlist.json");
        // The playlist reaches the manager through the static current playlist, which is set
        // before the intent is sent; only the filename travels in the intent.
        Podcast3898_PlaylistManager.setCurrentPlaylist(playlist);
        startService(loadIntent);
    }

    /** Bind the player service if it is not already bound or being bound. */
    final void bindPlayerService() {
        // Called from onStart and after an autoplay download. The bind uses BIND_AUTO_CREATE, so
        // it also creates the service when it is not running.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The ad manager is told before the default back handling runs.
        AdManager.onActivitySaved(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play gives the current list to the service and asks it to play the playlist's
            // current index, or 0 with no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.prepare();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this list, the command goes to the service.
                // Otherwise only the local index moves and the rows are redrawn, with no playback
                // started.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles shuffle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL, each with its toast.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
                    setShuffleMode(newShuffleMode, getString(R.string.audio_shuffle_is_on));
                } else {
                    ShuffleMode newShuffleMode = ShuffleMode.SEQUENTIAL;
                    setShuffleMode(newShuffleMode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                String toastMessage;
                // Decide what to display based on state, and also change the state to be set
                RepeatMode newRepeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // The stored mode, OFF by default, moves from OFF to ONE_TRACK to ALL_TRACKS and
                // back to OFF. valueOf throws if the stored name is not a RepeatMode.
                switch (newRepeatMode) {
                    case OFF: {
                        newRepeatMode = RepeatMode.ONE_TRACK;
                        toastMessage = getString(R.string.repeating_current_song);
                        setRepeatMode(newRepeatMode, toastMessage);
                        break;
                    }
                    case ONE_TRACK: {
                        newRepeatMode = RepeatMode.ALL_TRACKS;
                        toastMessage = getString(R.string.repeating_all_songs);
                        setRepeatMode(newRepeatMode, toastMessage);
                        break;
                    }
                    case ALL_TRACKS: {
                        newRepeatMode = RepeatMode.OFF;
                        toastMessage = getString(R.string.repeat_is_off);
                        setRepeatMode(newRepeatMode, toastMessage);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent shareIntent;
        boolean result = true;
        // Item ids are list positions and group ids are actions, as added in onCreateContextMenu.
        // An id of -1 goes to the default handling, and adding groupOffset turns the position into
        // a playlist index.
        int position = item.getItemId();
        if (position == -1) {
            result = super.onContextItemSelected(item);
        } else {
            position += groupOffset;
            switch (item.getGroupId()) {
                case 1: { // Ringtone
                    // The canSet flags are checked again here, so an action whose flag is off is
                    // ignored.
                    if (canSetRingtone) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: { // Notification sound
                    if (canSetNotification) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: { // Alarm sound
                    if (canSetAlarm) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: { // Share
                    if (canShare) {
                        shareIntent = null;
                        Playlist activePlaylist = playlist;
                        if (activePlaylist != null) {
                            AudioItem audioItem = activePlaylist.getItem(position);
                            if (audioItem != null) {
                                // The item is described as title, details and URI. An empty result
                                // falls back to the UiHelper label.
                                String shareText = describeItem(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, UiHelper.getLabel(this, currentItemIndex));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 6: { // Information
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Information keeps the item and opens dialog 3, whose onPrepareDialog
                            // starts fetching the info.
                            audioItem.getTrackType().isLiveStream();
                            gettingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11: // Download and play
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Downloads apply only to downloadable items that are not live streams.
                        // With a bound cache the request goes straight to it, and its third
                        // argument is true here and false for a plain download. Without one, an
                        // intent carries AUTOPLAY true, and the cache receiver then starts
                        // playback on the DOWNLOADED or ALREADY_IN_CACHE broadcast.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCache != null) {
                                audioCache.download(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }
                case 12: // Download
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Same as download and play, except that the bound cache gets false as its
                        // third argument and the intent carries AUTOPLAY false, so the finished
                        // download only updates the cache.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCache != null) {
                                audioCache.download(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }
                case 13: // Cancel download
                {
                    // Cancel needs a bound cache; there is no intent fallback here.
                    if (playlist != null && audioCache != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCache.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case 14: // Stream
                {
                    // Stream and Play both go through playTrack, which also sends any saved resume
                    // point.
                    playTrack(position);
                    break;
                }
                case 15: // Play
                {
                    playTrack(position);
                    break;
                }
                case 16: // Pause
                {
                    // Pause and stop act only when the service is on this list and the chosen row
                    // is the playing one. A menu opened on any other row does nothing.
                    boolean musicServiceSetToThisList = audioService != null && playlist != null && playlist.isCurrentPlaylist(audioService.getPlaylist());
                    if (musicServiceSetToThisList && playlist.isPlayingIndex(position)) {
                        audioService.prepare();
                        audioService.setStartPlaying(true);

                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                }
                case 17: // Stop
                {
                    boolean musicServiceSetToThisList = audioService != null && playlist != null && playlist.isCurrentPlaylist(audioService.getPlaylist());
                    if (musicServiceSetToThisList && playlist.isPlayingIndex(position)) {
                        audioService.prepare();
                        audioService.setStartPlaying(true);

                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                }
                case 18: // Rewind
                {
                    if (audioService != null && playlist != null) {
                        boolean needDisplay;
                        // Rewinding the playing row seeks the service to 0 and sets the cached
                        // resume point to 0, so a later play starts from the beginning. For any
                        // other row only the resume point is reset. Without a cache the rewind
                        // does nothing and no redraw happens.
                        if (playlist.isCurrentPlaylist(audioService.getPlaylist()) && playlist.isPlayingIndex(position)) {
                            audioService.prepare();
                            audioService.setStartPlaying(true);

                            audioService.seekTo(0);
                            if (audioCache != null) {
                                audioCache.putInt(playlist.getItemUrl(position), 0);
                            }
                            needDisplay = true;
                        } else if (audioCache != null) {
                            audioCache.putInt(playlist.getItemUrl(position), 0);
                            needDisplay = true;
                        } else {
                            needDisplay = false;
                        }
                        if (needDisplay) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: // Delete item
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Deletion goes to the bound cache or, without one, out as an intent.
                            // The cache receiver shows a notice when the DELETED broadcast names a
                            // listed track.
                            if (audioCache != null) {
                                audioCache.deleteItem(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    result = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // currentItemIndex starts at -1, so the theme id is fetched on first creation.
        if (currentItemIndex == -1) {
            currentItemIndex = UiHelper.getThemeId(this);
        }

        // Initialize action bar
        ActionBar actionBar = getSupportActionBar();
        boolean actionBarWillBeInSearch = false;
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, actionBarWillBeInSearch, themeHelper.getDrawable(this, "button_grid"));
            UiHelper.applyActionBarTheme(this, actionBar, currentItemIndex);
        }

        // Continue with list
        ListView listView = getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View backgroundFrostingView = findViewById(R.id.background_frosting);
        if (backgroundFrostingView != null) {
            backgroundFrostingView.setBackgroundColor(0x7F333333);
        }

        // True when track info is being shown or fetched; the playlist is then loaded regardless of its age
        boolean gettingTrackInfo = false;
        // Restores the fields written by onSaveInstanceState under the same keys, and puts the
        // saved status text back into the title view at once.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = gettingTrackInfoItem != null || showingTrackInfo;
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        playlistNeedsReload = false;
        // While the manager is not loading or expanding, the source of the list is chosen.
        // Expandable resources lead to an asynchronous load of the saved file, with age 0 while
        // track info is involved and one day otherwise, and enable the refresh item. Without them
        // the playlist is built from the resource arrays now and the adapter is set directly.
        if (!Podcast3898_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.hasPlaylistResources(
                    this,
                    R.array.Podcast3898_track_types,
                    R.array.Podcast3898_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge;
                if (showingTrackInfo || gettingTrackInfo) {
                    maxAge = 0;
                } else {
                    maxAge = 24 * 60 * 60 * 1000; // a day
                }
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Podcast3898/podcast_playlist_245542_236075_3898")
                        .setResources(this,
                                R.array.Podcast3898_track_files,
                                R.array.Podcast3898_track_titles,
                                R.array.Podcast3898_track_descriptions,
                                R.array.Podcast3898_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setItemType("com.mivorio.dev236075.app245542.Podcast3898_Episode")
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // While the manager is busy, no new request is sent. On a fresh start the expandable
            // flag is worked out here, and a running expansion shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasPlaylistResources(
                        this,
                        R.array.Podcast3898_track_types,
                        R.array.Podcast3898_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast3898_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeApplier.applyTheme(this);

        // The display rotation is recorded once at creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu item ids get the list position, not the playlist index, so onContextItemSelected
        // adds groupOffset again.
        int index = groupOffset + info.position;
        Playlist activePlaylist = playlist;
        if (activePlaylist != null && activePlaylist.isValidIndex(index)) {
            AudioItem audioItem = activePlaylist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Set up menu items
            if (audioCache != null) {
                // The first branch covers downloadable remote items that the cache does not report
                // ready. The other branch covers local files, ready downloads and anything not
                // downloadable.
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile() && !audioCache.isReady(audioItem.getUri())) {
                    // Remote item that is not in the cache
                    if (downloadEnabled) {
                        String url = audioItem.getUri();
                        boolean canDownload = false;
                        if (audioCache != null) {
                            CacheStatus cacheStatus = audioCache.getState(url);
                            // Download is offered unless the item is queued, downloading,
                            // downloaded or playing. Download and play is also hidden while the
                            // item is streaming.
                            canDownload =
                                    cacheStatus != CacheStatus.QUEUED &&
                                    cacheStatus != CacheStatus.DOWNLOADING &&
                                    cacheStatus != CacheStatus.DOWNLOADED &&
                                    cacheStatus != CacheStatus.PLAYING;
                        }
                        if (canDownload) {
                            if (audioCache.getState(audioItem.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String url2 = audioItem.getUri();
                    boolean isDownloading = audioCache != null && audioCache.getState(url2) == CacheStatus.DOWNLOADING;
                    if (isDownloading) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String url3 = audioItem.getUri();
                    boolean canStream = false;
                    if (audioCache != null) {
                        CacheStatus cacheStatus = audioCache.getState(url3);
                        // Stream is offered unless the item is streaming, downloading, downloaded
                        // or playing.
                        canStream =
                                cacheStatus != CacheStatus.STREAMING &&
                                cacheStatus != CacheStatus.DOWNLOADING &&
                                cacheStatus != CacheStatus.DOWNLOADED &&
                                cacheStatus != CacheStatus.PLAYING;
                    }
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    // A row is current only when the service plays this list and the row is its
                    // playing index. Pause needs active playback, stop also accepts paused, and
                    // rewind needs a position above 0. Other rows offer rewind when the cache
                    // holds a resume point above 0.
                    boolean currentTrack = audioService != null
                            && activePlaylist.isCurrentPlaylist(audioService.getPlaylist())
                            && activePlaylist.isPlayingIndex(index);
                    if (currentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (currentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCache.getInt(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean currentTrack = audioService != null
                            && activePlaylist.isCurrentPlaylist(audioService.getPlaylist())
                            && activePlaylist.isPlayingIndex(index);
                    // Here the playlist's own player state decides. Play is offered unless this
                    // row is playing, pause while it is playing or preparing, and stop unless it
                    // is stopped.
                    PlayerState playerState = activePlaylist.getPlayerState();
                    if (!currentTrack || playerState != PlayerState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (currentTrack) {
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCache.getInt(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only when the cache reports the item ready.
                    boolean canDelete =
                            audioItem != null &&
                                    audioCache.isReady(audioItem.getUri());
                    if (canDelete) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share and track info depend only on canShare, and are added after the cache items.
            if (canShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0: { // about
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
            case 2: { // track info
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated layout is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener4(this))
                        .create();
                break;
            }
            case 3: { // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener4(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The share item is removed unless shareActionEnabled. When it is kept, its provider gets
        // an intent built now, so it describes the track as of menu creation.
        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addMenuItems(inflater, menu, true);
        // The refresh item is kept only when needRefreshAction. Its reference lets progress be
        // shown and hidden later, and a request made before the menu existed is applied here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService audioService = this.audioService;
        // A running track info task is cancelled with interruption allowed, and the item it was
        // fetching is dropped.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        gettingTrackInfoItem = null;
        this.audioService = null;
        // The image's drawables are cleared before the reference is dropped.
        if (frostingImage != null) {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the episode screen at the tapped index, and the playlist is handed over through
        // the manager's static current playlist. FLAG_ACTIVITY_CLEAR_TOP reuses an episode screen
        // already in the task and clears the screens above it. The launch is passed to the ad
        // manager as a StartActivityTask.
        int index = groupOffset + position;
        if (index >= 0) {
            Intent intent = new Intent(this, Podcast3898_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast3898_PlaylistManager.setCurrentPlaylist(playlist);
            AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            }
            case R.id.preferences: {
                Intent settingsIntent = new Intent(this, PodcastPreferences.class);
                startActivity(settingsIntent);
                handled = true;
                break;
            }
            case R.id.refresh: {
                // Refresh stores the scroll position before expanding again, so the rebuilt list
                // can return to it.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }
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
            case R.id.repeat_mode_off: {
                // Repeat items count as handled only when a playlist exists. Otherwise they fall
                // through to UiHelper and the default handling.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                // Opens the episode screen at the current index only when this list is the one the
                // service plays and it has a current index. Otherwise a toast says there is no
                // current track.
                if (playlist != null && audioService != null) {
                    boolean isCurrentPlaylist = playlist.isCurrentPlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (isCurrentPlaylist && currentIndex != -1) {
                        Intent intent = new Intent(this, Podcast3898_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast3898_PlaylistManager.setCurrentPlaylist(playlist);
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
            default: {
                break;
            }
        }
        // Unhandled items go to UiHelper first, then to the default handler.
        return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // The scroll position is saved on every pause so updateListAdapter can restore it.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Fills the track info view each time the dialog is shown. Artist, album, year, shoutcast
        // and description each appear with their heading and divider only when non-empty, and are
        // hidden otherwise. A missing title shows the no-title text.
        if (id == 2) { // track info
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text has been laid
                            // out.
                            scrollView.post(new ScrollToBottomRunnable3(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) { // getting track info
            // Starts fetching info for the item chosen from the menu. Live streams use
            // LiveStreamInfoTask on the URI, assets use MetadataTask on an opened asset
            // descriptor, and other items use FileLoadTask on the URI. The task is kept in
            // pendingTask for cancelling.
            AudioItem audioItem = gettingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    gettingTrackInfoItem = audioItem;
                    LiveStreamInfoTask albumArtTask = new LiveStreamInfoTask(
                            new Podcast3898StreamInfoListener(this, audioItem));
                    pendingTask = albumArtTask;
                    albumArtTask.execute(audioItem.getUri());
                } else {
                    gettingTrackInfoItem = audioItem;
                    TrackLoadCallback listener = new TrackLoadCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataTask task = new MetadataTask(listener);
                        pendingTask = task;
                        try {
                            String uri = audioItem.getUri();
                            // Asset paths get the playlist folder as a prefix when it is set. For
                            // example, folder "podcasts" and URI "a.mp3" open "podcasts/a.mp3",
                            // while a null or empty folder keeps the bare URI.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(afd);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the pending state is cleared and
                            // the follow-up is posted to the handler, so it runs after this
                            // preparation returns.
                            e.printStackTrace();

                            pendingTask = null;
                            gettingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new PostPlayRunnable(this, audioItem));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(listener);
                        pendingTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // Without an item, NoItemRunnable is posted instead.
                if (uiHandler != null) {
                    uiHandler.post(new NoItemRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to-current item is visible under the same conditions that onOptionsItemSelected
        // checks before opening the episode.
        MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isCurrentPlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                currentTrackItem.setVisible(isCurrentPlaylist && currentIndex != -1);
            } else {
                currentTrackItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, the manager's stored status decides. An expanded list is
        // expanded again, a saved one is loaded with a one-day maximum age, and any other status
        // leaves the list as it is.
        if (playlistExpandable) {
            AdManager.startAds();

            PlaylistStatus status = Podcast3898_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and then dropped, so a later resume keeps the
        // current scroll.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining state; onPause resets the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the list state.
        savedListState = getListView().onSaveInstanceState();
        // The list state is also kept in the field and is written to the bundle under listState.
        outState.putParcelable("listState", savedListState);

        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is shown. Otherwise no
        // offset is written, and onCreate's default of 0 applies.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        // Pending refresh progress is saved under StartProgressWhenActionReady and read back into
        // refreshInProgress.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);

    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);

        UiHelper.updateActionBarTheme(getSupportActionBar(), currentItemIndex);

        // The play mode is read again on every start, so a preference changed elsewhere applies
        // here.
        streamingMode = PodcastPreferences.getDefaultPlayMode(this);

        // Start and bind to service
        bindPlayerService();

        // The cache service is bound once per start. audioCacheBindRequested stops a second bind
        // while the first is pending, and onStop clears it after unbinding.
        if (!audioCacheBound) {
            if (!audioCacheBindRequested) {
                audioCacheBindRequested = true;
                Intent startIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
                bindService(startIntent, audioCacheConnection, BIND_AUTO_CREATE);
            }
        }

        // Each receiver is registered only when it is not already. onStop unregisters and nulls
        // each one, so starts and stops stay paired.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast3898$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3898$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast3898$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3898.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3898.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3898.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3898.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3898.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast3898$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Podcast3898_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // The running load task is cancelled with interruption allowed and the reference is
        // dropped.
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        // Unbinding is skipped when the bind never completed. Both flags are reset so onStart
        // binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
        if (playlistAdapter != null) {
            // The adapter's playback listener is cleared before the cache service is unbound.
            playlistAdapter.setPlaybackListener(null);
        }
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBindRequested = false;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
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

        // Cached views are dropped and looked up again when next needed.
        trackTitleView = null;
        seekBar = null;

        // Hides the refresh spinner and clears any pending request before the ad manager is told
        // the activity stopped.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);

    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
