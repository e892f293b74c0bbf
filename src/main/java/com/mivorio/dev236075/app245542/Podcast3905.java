/*
 * Runs a podcast episode list screen: it gets a playlist, shows it through a PlaylistAdapter, and
 * turns taps, buttons and context-menu picks into intents for AudioService, AudioCacheService,
 * SetRingtoneService and Podcast3905_PlaylistManager. onStart binds the player and cache services
 * and registers four broadcast receivers, and onStop saves the playlist, unbinds and unregisters
 * them, so the two must stay paired. Results come back through those receivers: playlist LOADED or
 * EXPANDED broadcasts replace the activity's playlist, copy the service's current track onto it
 * and rebuild the adapter, while cache and player broadcasts redraw rows or start playback. The
 * playlist, audioService and audioCacheService fields can be null, so most uses check them first.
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
import android.graphics.Color;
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
import java.util.Date;

/**
 * Podcast episode list that plays its tracks through the AudioService.
 */
public class Podcast3905 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so every instance of this screen shares one ThemeHelper; onCreate uses it to resolve
     * the "button_grid" layout id for the action bar.
     */
    private static ThemeHelper styleHelper = new ThemeHelper();
    /**
     * Static switch read by onCreateContextMenu; while true, remote items that are not cached can
     * get the Download and Download + Play entries.
     */
    private static boolean allowCacheDownload = true;

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from UiHelper.getThemeId
     * only while it is still -1, and it later picks the action bar style and the fallback share
     * text.
     */
    int themeIndex = -1;
    /**
     * Refreshed from PodcastPreferences.getDefaultPlayMode on every onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;
    private Toast statusToast = null;
    /**
     * The list shown on screen. It is null until onCreate builds it from resources or a playlist
     * manager broadcast hands one over, and it can be replaced on every PLAYLIST_LOADED or
     * PLAYLIST_EXPANDED.
     */
    Playlist playlist = null;
    AudioCache playlistItemsSource;
    /**
     * True when Playlist.load found a saved playlist. It decides whether onCreateOptionsMenu keeps
     * the refresh item, and it is saved across recreation as "NeedRefreshAction".
     */
    private boolean needRefreshAction;
    /**
     * Read once by setupListAdapter, which then clears it. onCreate sets it to false, so the
     * auto-start only runs if something else sets it to true before the adapter is set up.
     */
    boolean resumePending;
    /**
     * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfiguration;
    /**
     * Mirrors Playlist.load's result. onStop only saves and onRestart only reloads when this is
     * true, and it survives recreation as "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    /**
     * ListView state taken in onSaveInstanceState, read back in onRestoreInstanceState and applied
     * once in onResume, after which it is cleared so a later resume does not roll the list back.
     */
    private Parcelable listState;
    /**
     * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * replays showRefreshProgress when it is set, and it is saved as
     * "StartProgressWhenActionReady".
     */
    private boolean progressActive;
    /**
     * Null when the menu has not been built or the refresh item was removed; showRefreshProgress
     * and hideRefreshProgress use it to swap the action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Holds the last CacheSyncTask5 started by the LOADED cache broadcast or refreshViews, so
     * onStop can cancel it.
     */
    CacheSyncTask5 playlistLoadTask;
    /**
     * Bound player service. Code here checks it for null before use, and onDestroy drops the
     * reference.
     */
    AudioService audioService;
    /**
     * Bound cache service. When it is null, download and delete requests fall back to plain
     * intents sent to AudioCacheService.
     */
    AudioCacheService audioCacheService;
    /**
     * The two flags guard binding: startAudioService binds only when neither is set, and playTrack
     * binds when serviceBound is false. onStop clears both after unbinding, so the next onStart
     * binds again.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Item whose details dialog 3 is loading. onSaveInstanceState stores it as "GettingTrackInfo",
     * and a restored value makes onCreate reload the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * This and the following trackInfo strings fill the rows of dialog 2. A null or empty value
     * hides that row, except the title, which shows a placeholder. All of them are saved and
     * restored with instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Gates onPrepareDialog's filling of dialog 2 and the scroll capture in onSaveInstanceState;
     * onCreate restores it from "ShowingTrackInfo".
     */
    boolean showingTrackInfo;
    /**
     * The inflated body of dialog 2, created in onCreateDialog and searched by id in
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of dialog 2's ScrollView, captured in onSaveInstanceState and restored in
     * onCreate; resetTrackInfoScroll sets it back to 0.
     */
    int trackInfoScrollY;
    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop set it to null so the next lookup
     * finds the view in the current layout.
     */
    private TextView trackTitleView;
    /**
     * Looked up lazily by the position receiver and setCurrentTimeText.
     */
    TextView timeCurrentView;
    /**
     * POSITION_CHANGED broadcasts are only applied while this is non-null, and onStop clears it.
     */
    SeekBar seekBar;
    private ImageView artImageView;
    /**
     * The three ringtone flags start false, so context groups 1 to 3 are reported as handled
     * without calling setAsRingtone. shareEnabled adds the Share and Track info entries, and
     * shareMenuEnabled decides whether the share action provider stays in the options menu.
     */
    private boolean ringtoneActionsEnabled = false;
    private boolean notificationActionsEnabled = false;
    private boolean alarmActionsEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * Last text passed to setTrackTitle, saved as "StatusText" and shown again by onCreate after
     * recreation.
     */
    private String statusText;
    /**
     * Guard pair for the cache service bind, used the same way as serviceBound and
     * serviceBindRequested; onStop clears both after unbinding.
     */
    boolean audioCacheBound;
    private boolean audioCacheConnecting;
    /**
     * Added to adapter positions to get playlist indices in the context menu and list click
     * handlers; with an offset of 0, row 3 maps to playlist index 3.
     */
    private int listOffset;
    boolean hasPendingStart = false;
    /**
     * Main-thread handler that onPrepareDialog uses to post metadata failure runnables.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Each receiver field is non-null only while registered. onStart creates and registers one
     * only when the field is null, and onStop unregisters it and sets it back to null, which keeps
     * any receiver from being registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Screen rotation captured at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * The same connection object serves the binds in startAudioService and playTrack, so the
     * single unbindService call in onStop releases whichever one happened.
     */
    private ServiceConnection playerConnection = new PlaylistServiceConnection11(this);

    /**
     * Connection for the cache service bind made in onStart and released in onStop.
     */
    private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection7(this);
    private CacheHolder cacheHolder = new CacheHolder(new BlinkRunnable8(this));

    Runnable updateRunnable = new ProgressUpdateRunnable9(this);
    /**
     * Metadata task started for dialog 3; onDestroy cancels it, and clearTrackInfoTask sets it to
     * null.
     */
    TrackInfoTask currentTask;

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream, and a ringtone is not being set on a device without
     * telephony. Each failed check shows its own toast. When all pass, the item, the playlist
     * folder and the type go to SetRingtoneService, whose outcome arrives as a broadcast for
     * SetRingtoneReceiver. getRingtoneTypeName throws for any type other than ringtone,
     * notification or alarm.
     */
    private void setAsRingtone(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // isValidIndex keeps an out-of-range index away from getItem, so it ends at the
                // "could not get selected item" toast instead.
                AudioItem item = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getStream().isLive()) {
                        // Cannot set a live stream as ringtone because it's never complete
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks
                        // a device without telephony.
                        boolean mobilePhone = (telephonyManager == null
                                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

                        // Only TYPE_RINGTONE is blocked on a device without telephony;
                        // notification and alarm sounds still go to the service.
                        boolean triedToSetOnWifi = (!mobilePhone && type == RingtoneManager.TYPE_RINGTONE);

                        if (triedToSetOnWifi) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // Call the background service to set ringtone and notification
                            Intent service = new Intent(this, SetRingtoneService.class);
                            service.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
                            service.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            service.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(service);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Podcast3905_PlaylistManager to load the saved JSON playlist, passing maxAge in
     * milliseconds (onCreate passes one day, or 0 when track info must reload, and onRestart
     * passes one day). The answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
     * makes the receiver fall back to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.action.LOAD", null,
                this, Podcast3905_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3905_playlist.json");
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The first call creates the adapter. Later calls reuse it, pointing it at the current
     * playlist and updating the cache only when one is bound, so a null cache never replaces a
     * working one. The method then restores the saved scroll position and, if resumePending is
     * set, may start the first track. Both PlaylistManagerReceiver branches and onCreate call it
     * after changing the playlist field.
     */
    private void setupListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3905));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCache(audioCacheService);
                    }
                }
            }

            // Reads the keys saveListPosition wrote. When they are missing, the default of 0 puts
            // the list at its first row with no offset.
            final SharedPreferences savedValues = getPreferences(MODE_PRIVATE);
            if (savedValues != null) {
                int listIndex = savedValues.getInt("listIndex", 0);
                int listTop = savedValues.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Resume playing if needed
            boolean startFromTop = false;
            // resumePending is cleared after this single check, so later playlist reloads through
            // setupListAdapter do not restart playback.
            if (resumePending && playlist != null && audioService != null) {
                boolean sameList = playlist.isCompatible(audioService.getPlaylist());

                // Playback starts from the top when the service is stopped, or when it is paused
                // on an incompatible playlist. A pause on a compatible list is left for the user
                // to resume, and a service that is playing is left alone.
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    startFromTop = true;
                }
                resumePending = false;
            }

            if (startFromTop) {
                int index = 0;
                playTrack(index);
            }
        }
    }

    /**
     * Sends the mode to the service and the playlist, then stores its name under REPEAT_MODE. The
     * repeat box in onClick reads that stored value to choose the next mode, so the preference,
     * not the playlist, drives the cycle. A null or empty message changes the mode without a
     * toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Save repeat mode as a preference
        SharedPreferences savedValues = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
        if (savedValues != null) {
            SharedPreferences.Editor editor = savedValues.edit();
            if (editor != null) {
                // Stored as name() so RepeatMode.valueOf in onClick can read it back; valueOf
                // throws IllegalArgumentException on a stored name that matches no constant.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                // One Toast is created and then reused, so quick repeated taps replace its text
                // instead of queueing several toasts.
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
     * Works like setRepeatMode but stores nothing, so the mode lives only in the service and the
     * playlist, which getShuffleMode reads first.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String message) {
        if (audioService != null) {
            audioService.setShuffleMode(shuffleMode);
        }
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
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
     * Stores the text in statusText before touching the view, so onSaveInstanceState keeps it even
     * when the view cannot be found.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the file at the cache's
     * local path for that URI exists on disk.
     */
    boolean isFileCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Moves the playlist's current index, hands the playlist to the service, marks a pending start
     * and sends the service's play action with the track index. It adds a SEEK_TO extra when the
     * cache has a saved position for the URI, and binds the service if it is not yet bound. The
     * item comes from the adapter; when the service is null, only the playlist index moves.
     * onContextItemSelected, setupListAdapter and playFirstTrack all route through here.
     */
    final void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setPendingStart(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
            if (audioCacheService != null) {
                // The cache's stored position for this URI. A negative value leaves SEEK_TO out,
                // while the 0 stored by the rewind entry (group 18) gives a SEEK_TO of 0, which
                // plays from the start.
                int seekTo = audioCacheService.getInt(item.getUri());
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;

            // serviceBindRequested is set before binding, so startAudioService will not bind a
            // second time while this bind is pending.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Turns a RingtoneManager type into the localized name used in setAsRingtone's toasts; any
     * other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String message;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                message = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                message = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                message = getString(R.string.alarm_sound);
                break;

            default:
                throw (new IllegalArgumentException("Invalid type: " + type));
        }

        return (message);
    }

    /**
     * Builds a fresh playlist with PlaylistExpander, publishes it through
     * Podcast3905_PlaylistManager.setCurrentPlaylist, and sends EXPAND with the four resource
     * array ids, the JSON file name and SAVE_AFTER_EXPANDING. It then shows the refresh spinner
     * until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast arrives. If build returns null, it
     * shows a toast and rebinds the adapter to the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast3905_PlaylistManager.class);

        // This local shadows the playlist field; the field only changes when the PLAYLIST_EXPANDED
        // broadcast hands the expanded list back.
        Playlist playlist = new PlaylistExpander(this)
                .setFileName("Podcast3905/podcast_playlist_245542_236075_3905")
                .setMode(ExpandMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setPlaylistType("com.mivorio.dev236075.app245542.Podcast3905_Episode")
                .build();

        if (playlist != null) {
            // The list is published through the manager's static holder before startService sends
            // the EXPAND request.
            Podcast3905_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3905_track_files);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3905_track_titles);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3905_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3905_track_types);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3905_playlist.json");
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            // The spinner is cleared by the PLAYLIST_EXPANDED branch, by an ERROR broadcast with
            // ERROR_EXPANDING, or by onStop.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupListAdapter(getListView());
        }
    }

    /**
     * Looks for the shuffle mode first in the playlist, then in the service, and falls back to
     * SEQUENTIAL. Playlist builders and manager broadcasts call it so a rebuilt list keeps the
     * current shuffle mode.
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

        return (shuffleMode);
    }

    /**
     * Records the first visible row and its top pixel offset so setupListAdapter can call
     * setSelectionFromTop. For example, row 5 scrolled 20 px under the top edge gives listIndex 5
     * and listTop -20. When a playlist exists, it also records the player state name and the
     * current track index. onPause and the refresh item call it.
     */
    private void saveListPosition() {

        View v = getListView().getChildAt(0);
        // With no child views, as in an empty list, the offset is stored as 0.
        int top = (v == null) ? 0 : v.getTop();
        int index = getListView().getFirstVisiblePosition();

        final SharedPreferences savedValues = getPreferences(MODE_PRIVATE);
        if (savedValues != null) {
            SharedPreferences.Editor editor = savedValues.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }

    }

    /**
     * True when the service holds a playlist compatible with this one, whatever the playback
     * state. The player receiver, prev, next and the context menu use it to decide whether
     * commands go through the service.
     */
    final boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isCompatible(audioService.getPlaylist()));
    }

    /**
     * Picks the share text from one of three sources. If the service is active, the text is its
     * now-playing text wrapped in listening_to, plus a space and the current URI. Otherwise, if a
     * track is selected, it is describeItem's text. If that still leaves an empty string,
     * listening_to is filled with the theme name instead. For example, now-playing "Ep 1" with URI
     * u gives listening_to("Ep 1") + " u".
     */
    private Intent buildShareIntent() {
        String message = "";
        if (audioService != null && audioService.isActive()) {
            message = audioService.getNowPlayingText();
            if (message != null && message.length() > 0
                    && !message.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, message);
            } else {
                message = "";
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (message.length() > 0) {
                    message = message + " ";
                }
                message = message + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            message = describeItem(item);
        }

        // This is reached with an empty message when the active-service branch found neither text
        // nor an item, or when no track is selected.
        if (message.length() == 0) {
            String title = UiHelper.getThemeName(this, themeIndex);
            message = getString(R.string.listening_to, title);
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        return (sendIntent);
    }

    /**
     * Builds "title (album, artist, date) uri" and drops the parts that are missing. For example,
     * title T, album B, artist A and no year give "T (B, A) u", while title T and only artist A
     * give "T (A) u". Without a title the text is just the URI, or empty. In every case the result
     * is passed through listening_to.
     */
    private String describeItem(AudioItem item) {
        String message = "";
        if (item != null) {
            String title = item.getTitle();
            if (title == null || title.length() <= 0) {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    message = item.getUri();
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    title = title + " (";
                    if (haveAlbum) {
                        title = title + album;
                        if (haveArtist) {
                            title = title + ", " + artist;
                        }
                        if (haveYear) {
                            // The year string is parsed by DateParser and shown as an abbreviated
                            // date, formatted the same way in all three branches.
                            Date date = DateParser.parse(year);
                            String formattedDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            title = title + ", " + formattedDate;
                        }
                    } else if (haveArtist) {
                        title = title + artist;
                        if (haveYear) {
                            Date date = DateParser.parse(year);
                            String formattedDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            title = title + ", " + formattedDate;
                        }
                    } else if (haveYear) {
                        Date date = DateParser.parse(year);
                        String formattedDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        title = title + formattedDate;
                    }
                    title = title + ")";
                }

                // In this branch the title is non-empty, so the space always separates the
                // description from the URI appended next.
                if (title.length() > 0) {
                    title = title + " ";
                }
                title = title + item.getUri();
                message = title;
            }
        }

        // The empty case is wrapped too, so callers receive listening_to with an empty argument
        // rather than an empty string.
        message = getString(R.string.listening_to, message);
        return (message);
    }

    /**
     * With the item present, swaps in the indeterminate progress layout and clears progressActive,
     * so saved state will not replay it. Without the item, sets progressActive, and
     * onCreateOptionsMenu calls this again once it has found the item.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            // Remember if it should be shown in case this happens before it's added
            progressActive = true;
        }
    }

    /**
     * Restores the normal refresh icon if the item exists and clears any pending spinner request
     * either way.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActive = false;
    }

    /**
     * Publishes the current playlist field through the manager's static holder, then asks the
     * manager to write it to the JSON file. onStop and the PLAYLIST_LOADED branch call it.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.action.SAVE", null,
                this, Podcast3905_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3905_playlist.json");
        Podcast3905_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Only binds, with the START action and player type 2, and only when no bind is done or
     * pending. onStart calls it, and so does the cache receiver after it starts autoplay.
     */
    final void startAudioService() {
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The ad manager is told about the exit before the default back handling finishes the
        // activity.
        AdManager.onActivitySaved(this);

        super.onBackPressed();
    }

    /**
     * The play button hands the playlist to the service and plays the playlist's current index, or
     * 0 when there is no playlist. Pause and stop only send the service's action intents. Prev and
     * next go through the service when it holds this playlist, and otherwise move the playlist's
     * index locally and redraw the list without starting playback. The shuffle box toggles between
     * the two modes, and the repeat box moves to the next repeat mode.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentIndex = (playlist != null) ? playlist.getCurrentTrackIndex() : 0;
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentIndex);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    // Manually move to previous track
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    // Manually move to next track
                    if (playlist != null) {
                        playlist.advance(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL, including SHUFFLE, toggles to SEQUENTIAL; only
                // SEQUENTIAL switches on SHUFFLE.
                ShuffleMode newMode = (getShuffleMode() == ShuffleMode.SEQUENTIAL) ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
                String message = (newMode == ShuffleMode.SHUFFLE)
                        ? getString(R.string.audio_shuffle_is_on)
                        : getString(R.string.audio_shuffle_is_off);
                setShuffleMode(newMode, message);
            } else if (id == R.id.indicator_repeat_box) {
                // The next mode comes from the stored REPEAT_MODE value, which defaults to OFF, so
                // the first tap selects ONE_TRACK, then ALL_TRACKS, then OFF again.
                RepeatMode newMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (newMode) {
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
                        // ignore
                        break;
                }
            }

        }
    }

    /**
     * The item id holds the row position that onCreateContextMenu stored, and the group id picks
     * the action; adding listOffset turns the position into a playlist index. Every listed group
     * reports handled even when its flag or state makes it do nothing, which keeps the superclass
     * from receiving the item. Unknown groups and an id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        // An id of -1 is not a row position, so such items skip this switch and go to the
        // superclass.
        boolean fromTouch = (id != -1);
        if (fromTouch) {
            int index = id + listOffset;
            int group = item.getGroupId();
            switch (group) {
                case 1: // set as ringtone
                    // Groups 1 to 3 call setAsRingtone only when their flag allows it, but are
                    // reported as handled either way.
                    if (ringtoneActionsEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                case 2: // set as notification sound
                    if (notificationActionsEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case 3: // set as alarm sound
                    if (alarmActionsEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;

                // Shares one row rather than the playing track: describeItem builds the text, with
                // the theme name as a fallback when it comes back empty.
                case 4:
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(index);
                            if (trackItem != null) {
                                String message = describeItem(trackItem);
                                if (message.length() == 0) {
                                    String title = UiHelper.getThemeName(this, themeIndex);
                                    message = getString(R.string.listening_to, title);
                                }

                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    handled = true;
                    break;

                // Stores the row's item for onPrepareDialog, which starts the right metadata task
                // when dialog 3 is shown.
                case 6:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            // Pass info to be used by dialog's onPrepare
                            boolean isLive = trackItem.getStream().isLive();
                            trackInfoItem = trackItem;

                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;

                // Download and play, offered only for remote, non-live items. With the cache bound
                // it calls download directly with the last flag true; otherwise it sends DOWNLOAD
                // with AUTOPLAY true. The cache receiver starts playback when a DOWNLOADED or
                // ALREADY_IN_CACHE broadcast carries AUTOPLAY true.
                case 11:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null && trackItem.isRemote() && !trackItem.getStream().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", trackItem.getUri());
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                // Same as group 11, with the autoplay flag false, so the file is only stored.
                case 12:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null && trackItem.isRemote() && !trackItem.getStream().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", trackItem.getUri());
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                // Cancelling needs a bound cache service; unlike download and delete, this group
                // has no intent fallback.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    handled = true;
                    break;

                // The Stream entry (14) and the Play entry (15) both start the row through
                // playTrack.
                case 14:
                    playTrack(index);
                    handled = true;
                    break;

                case 15:
                    playTrack(index);
                    handled = true;
                    break;

                // Pause acts only on the row that is the current track of the playlist the service
                // holds; other rows are reported handled without effect.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isCompatible(audioService.getPlaylist());
                        boolean active = sameList && playlist.isCurrentIndex(index);
                        if (active) {
                            audioService.updatePlaylist();
                            audioService.setPendingStart(true);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;

                // Stop follows the same current-row rule as pause.
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isCompatible(audioService.getPlaylist());
                        boolean active = sameList && playlist.isCurrentIndex(index);
                        if (active) {
                            audioService.updatePlaylist();
                            audioService.setPendingStart(true);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;

                // Rewind. For the active row it seeks the service to 0 and also stores 0 as the
                // cache position. For any other row it only stores 0 for the URI, so playTrack's
                // next SEEK_TO starts at 0. The list is redrawn only when one of these happened.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isCompatible(audioService.getPlaylist());
                        boolean active = sameList && playlist.isCurrentIndex(index);
                        boolean statusChanged = false;
                        if (active) {
                            audioService.updatePlaylist();
                            audioService.setPendingStart(true);
                            audioService.seekTo(0);
                            statusChanged = true;
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getUri(index), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getUri(index), 0);
                            statusChanged = true;
                        }
                        if (statusChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;

                // Delete goes through the bound cache or a DELETE intent, and the cache receiver's
                // DELETED branch shows a toast when the URI belongs to this playlist.
                case 19:
                    if (playlist != null) {
                        AudioItem theItem = playlist.getItem(index);
                        if (theItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(theItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", theItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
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
     * Sets up the layout, theme, action bar and context menu, and restores the track info and
     * spinner state from the bundle. It then takes one of three paths for the playlist: load the
     * saved list asynchronously, build it from bundled resources right away, or, when the manager
     * is already busy, wait for its broadcast. It ends by routing volume keys to music, showing
     * the banner ad and recording the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        if (themeIndex == -1) {
            themeIndex = UiHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean hideTitle = false;

            int layoutId = styleHelper.resolve(this, "button_grid");
            UiHelper.applyActionBarStyle(actionBar, hideTitle, layoutId);
            UiHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        // Alpha 0x7F out of 0xFF makes the dark grey frosting about half transparent.
        int frostingColor = Color.argb(0x7F, 0x33, 0x33, 0x33);
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(frostingColor);
        }

        boolean needLoadTrack = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A saved item means dialog 3 was still loading when the activity was destroyed, so
            // needLoadTrack asks for a fresh playlist load below.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                needLoadTrack = true;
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
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // With resumePending false, setupListAdapter does not auto-start the first track for
        // playlists set up after this point.
        resumePending = false;

        boolean playlistWasLoaded;
        // With the manager idle, Playlist.load decides the path: true means a saved list exists,
        // which is then loaded asynchronously, and false means the list is built right away from
        // the resource arrays.
        if (!Podcast3905_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistWasLoaded = Playlist.load(this, R.array.Podcast3905_track_types, R.array.Podcast3905_track_files);
            playlistExpandable = playlistWasLoaded;

            if (playlistWasLoaded) {
                needRefreshAction = true;

                // A saved playlist is accepted when it is up to one day old, unless the track info
                // dialog was showing or loading.
                long maxAge = DateUtils.DAY_IN_MILLIS;
                if (showingTrackInfo || needLoadTrack) {
                    maxAge = 0;  // Refresh always
                }

                // Load the saved playlist
                loadPlaylist(maxAge);
            } else {
                // Build the playlist from the bundled resources
                playlist = new PlaylistExpander(this)
                        .setFileName("Podcast3905/podcast_playlist_245542_236075_3905")
                        .withResources(this, R.array.Podcast3905_track_files, R.array.Podcast3905_track_titles, R.array.Podcast3905_track_descriptions, R.array.Podcast3905_track_types)
                        .setMode(ExpandMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setPlaylistType("com.mivorio.dev236075.app245542.Podcast3905_Episode")
                        .build();
                // The resource-built list gets its adapter right away, since no manager broadcast
                // will follow on this path.
                setupListAdapter(listView);
            }
        } else {
            // While the manager is loading or expanding, the flags are recomputed only on a fresh
            // start, because on recreation they come from the bundle. The playlist field stays
            // null until the manager's broadcast arrives.
            if (savedInstanceState == null) {
                playlistWasLoaded = Playlist.load(this, R.array.Podcast3905_track_types, R.array.Podcast3905_track_files);
                playlistExpandable = playlistWasLoaded;
                needRefreshAction = playlistWasLoaded;
            }

            // A pending expansion gets its spinner now; onCreateOptionsMenu replays it if the menu
            // item does not exist yet.
            if (Podcast3905_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBannerAd(this, contentLayout);

        WindowHelper.setup(this);

        // The display may be null, in which case displayRotation stays at -1.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the context menu for a row from its cache status and the player state. Remote items
     * not yet ready in the cache can get download, cancel, stream, pause, stop and rewind entries.
     * All other items can get play, pause, stop, rewind and delete entries. Each entry's item id
     * is the row position, and onContextItemSelected adds listOffset back. With no playlist or an
     * invalid index, no entries are added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The playlist index includes listOffset, while the menu entries store the raw
        // info.position.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service, the row only gets the Share and Track info entries,
            // and only when sharing is enabled.
            boolean cachingEnabled = (audioCacheService != null);
            if (cachingEnabled) {
                boolean isDownloadable = (item != null && item.isRemote() && !item.isLocal());
                // Items that are remote, not local and not yet ready in the cache take the first
                // branch. All other items, including cached downloads, take the local-playback
                // branch.
                if (isDownloadable && !audioCacheService.isReady(item.getUri())) {
                    if (allowCacheDownload) {
                        String url = item.getUri();

                        boolean showDownload = false;
                        if (audioCacheService != null) {
                            CacheStatus status = audioCacheService.getState(url);
                            // Download is offered unless the file is queued, downloading,
                            // downloaded or playing.
                            showDownload = (status != CacheStatus.QUEUED
                                    && status != CacheStatus.DOWNLOADING
                                    && status != CacheStatus.DOWNLOADED
                                    && status != CacheStatus.PLAYING);
                        }

                        if (showDownload) {
                            // Download + Play is left out while the item streams, but plain
                            // Download is still offered.
                            boolean streaming = (audioCacheService.getState(item.getUri()) == CacheStatus.STREAMING);

                            if (!streaming) {
                                // Only show Download + Play if not already streaming
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    boolean showCancel = false;
                    String url = item.getUri();
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getState(url);
                        // Cancel is offered only while DOWNLOADING, not while QUEUED.
                        boolean downloading = (status == CacheStatus.DOWNLOADING);
                        showCancel = downloading;
                    }
                    if (showCancel) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean showStream = false;
                    String uri = item.getUri();
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getState(uri);
                        // Stream is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        showStream = (status != CacheStatus.STREAMING
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING);
                    }
                    if (showStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // True when this row is the current track of a playlist the service holds.
                    boolean isThisWithinPlaylist = isPlaylistPlaying() && playlist.isCurrentIndex(position);

                    if (isThisWithinPlaylist && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    if (isThisWithinPlaylist
                            && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        // For the active row, rewind appears only once the service position is
                        // past 0.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // For any other row, rewind appears when the cache holds a saved position
                        // above 0 for the URI.
                        if (audioCacheService.getInt(item.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                } else {
                    // This is a local file, so we can play it
                    boolean isThisWithinPlaylist = isPlaylistPlaying() && playlist.isCurrentIndex(position);
                    // The local branch decides from the playlist's PlayerState rather than the
                    // service's playing and paused flags.
                    PlayerState state = playlist.getState();

                    // Play is offered unless this row is the current track and the state is
                    // Playing.
                    if (!isThisWithinPlaylist || state != PlayerState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if (isThisWithinPlaylist) {
                        // Pause is offered while the current track is Playing or still Preparing.
                        if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        if (state != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null) {
                            if (audioService.getPosition() > 0) {
                                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    } else {
                        if (audioCacheService.getInt(item.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete is offered only when the cache reports the file ready.
                    if (item != null && audioCacheService.isReady(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // shareEnabled controls both the Share and the Track info entries.
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
        }
    }

    /**
     * Managed dialogs, each created once here and refreshed by onPrepareDialog every time it is
     * shown: 0 is About, 2 is the track info box, and 3 is the indeterminate progress shown while
     * metadata loads.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can find its fields later.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
                        .setOnCancelListener(new DismissFlagCancelListener(this));

                dialog = builder.create();
            }
            break;

            case 3: {
                ProgressDialog progress = new ProgressDialog(Podcast3905.this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskListener9(this));
                dialog = progress;
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return (dialog);
    }

    /**
     * Inflates the menu and keeps or removes the share and refresh items based on shareMenuEnabled
     * and needRefreshAction. The share intent is built once here, so it reflects the state at menu
     * creation until invalidateOptionsMenu rebuilds the menu, as the playlist receiver does after
     * a reload.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            // Delete this menu item
            menu.removeItem(R.id.share);
        }

        UiHelper.applyMenuStyle(inflater, menu, true);

        // Remember a reference to the refresh action so it can be replaced
        // with a busy indicator
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Replays a spinner request that came in before this item existed.
            if (progressActive) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            // Delete this menu item
            menu.removeItem(R.id.refresh);

        }

        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * Cancels the metadata task and drops references. Unbinding and unregistering already happened
     * in onStop.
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

        // Clears both drawables so the view no longer holds them before its reference is dropped.
        if (artImageView != null) {
            artImageView.setImageDrawable(null);
            artImageView.setBackgroundDrawable(null);
            artImageView = null;
        }
    }

    /**
     * Opens Podcast3905_Episode for the tapped index after the interstitial ad, through
     * StartActivityTask. The playlist is published through the manager's static holder first.
     * FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing episode screen in the task.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            Intent startIntent = new Intent(this, Podcast3905_Episode.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntent.putExtra("TRACK_INDEX", index);
            Podcast3905_PlaylistManager.setCurrentPlaylist(playlist);
            AdManager.showInterstitialAd(this, new StartActivityTask(this, startIntent));
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles the listed items. Refresh first saves the scroll position, then expands. The repeat
     * items count as handled only when a playlist exists. Anything left unhandled goes to
     * UiHelper.onMenuItemSelected and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                handled = true;
            }
            break;

            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                handled = true;
            }
            break;

            // Without a playlist, repeat items are not handled here and fall through to UiHelper
            // and the superclass.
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

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            // Opens the episode screen for the service's current track only when the service holds
            // a compatible playlist with an index other than -1, the same rule
            // onPrepareOptionsMenu uses for visibility. This path starts the activity directly,
            // with no interstitial ad.
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean sameList = playlist.isCompatible(audioService.getPlaylist());
                    int index = playlist.getCurrentTrackIndex();
                    if (!sameList || index == -1) {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    } else {
                        Intent startIntent = new Intent(this, Podcast3905_Episode.class);
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startIntent.putExtra("TRACK_INDEX", index);
                        Podcast3905_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(startIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }

        if (!handled) {
            handled = UiHelper.onMenuItemSelected(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return (handled);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);

        super.onPause();

        // Saving on every pause means the scroll position is on disk before the screen is left or
        // recreated.
        saveListPosition();

        retainingConfiguration = false;
    }

    /**
     * For dialog 2, fills each field and hides the heading, line and text of any field that is
     * missing. For dialog 3, starts the metadata task that fits the item: LiveStreamInfoTask on
     * the URI for live streams, MetadataTask on an asset file descriptor for bundled assets, and
     * FileLoadTask on the URI otherwise. Failures are posted to uiHandler instead of being handled
     * inline.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // The fields are filled only while showingTrackInfo is set and the view exists;
                // otherwise the dialog shows its previous contents.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView field;
                    field = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (field != null) {
                        // A missing title shows the track_has_no_title text, while other missing
                        // fields are hidden.
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                            field.setText(getString(R.string.track_has_no_title));
                        } else {
                            field.setText(trackInfoTitle);
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistField = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistField != null) {
                            artistField.setText(trackInfoArtist);
                            artistField.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistField != null) {
                            artistField.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumField = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumField != null) {
                            albumField.setText(trackInfoAlbum);
                            albumField.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumField != null) {
                            albumField.setVisibility(View.GONE);
                        }

                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearField = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearField != null) {
                            yearField.setText(trackInfoYear);
                            yearField.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearField != null) {
                            yearField.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastField = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastField != null) {
                            shoutcastField.setText(trackInfoShoutcast);
                            shoutcastField.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastField != null) {
                            shoutcastField.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionField = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionField != null) {
                            descriptionField.setVisibility(View.GONE);
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionField != null) {
                            descriptionField.setText(trackInfoDescription);
                            descriptionField.setVisibility(View.VISIBLE);

                            // Scroll the view once it has been laid out
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToPositionRunnable9(this, scrollView));
                            }
                        }
                    }
                }
                break;

            case 3:
                boolean isStream = false;
                AudioItem item = trackInfoItem;
                if (item != null) {
                    isStream = item.getStream().isLive();

                    if (isStream) {
                        // trackInfoItem is kept in both branches so onSaveInstanceState can store
                        // it and a recreated activity can reload it.
                        trackInfoItem = item;
                        LiveStreamInfoTask streamTask = new LiveStreamInfoTask(new MetadataLoadedListener3(this, item));
                        currentTask = streamTask;
                        streamTask.execute(item.getUri());
                    } else {
                        trackInfoItem = item;

                        MetadataFetchedCallback callback = new MetadataFetchedCallback(this, item);
                        boolean isAsset = item.isAsset();
                        if (isAsset) {
                            MetadataTask taskAsset = new MetadataTask(callback);
                            currentTask = taskAsset;
                            try {
                                String fileName = item.getUri();
                                // An asset path gets the playlist folder as a prefix when the
                                // folder is non-empty: folder "audio" and URI "ep1.mp3" open
                                // "audio/ep1.mp3".
                                String folder = (playlist != null) ? playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }
                                AssetFileDescriptor metaFd = getAssets().openFd(fileName);
                                taskAsset.execute(metaFd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                currentTask = null;
                                trackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new ResetMetadataRunnable2(this, item));
                                }
                            }
                        } else {
                            FileLoadTask taskLocal = new FileLoadTask(callback);
                            currentTask = taskLocal;
                            taskLocal.execute(item.getUri());
                        }
                    }
                } else {
                    // With no item to inspect, TrackInfoErrorRunnable7 is posted instead of
                    // starting a task.
                    if (uiHandler != null) {
                        uiHandler.post(new TrackInfoErrorRunnable7(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows "go to current track" only when the service holds a compatible playlist with a
        // current index other than -1, matching the handler's rule.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            if (playlist != null && audioService != null) {
                boolean sameList = playlist.isCompatible(audioService.getPlaylist());
                int index = playlist.getCurrentTrackIndex();
                if (sameList && index != -1) {
                    menuItem.setVisible(true);
                } else {
                    menuItem.setVisible(false);
                }
            } else {
                menuItem.setVisible(false);
            }

        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only lists that came from a saved playlist are refreshed. EXPANDED makes the screen run
        // the expansion again; SAVED reloads with a one-day max age; any other status does
        // nothing.
        if (playlistExpandable) {
            boolean adsEnabled = AdManager.isAdsEnabled();
            PlaylistManagerStatus status = Podcast3905_PlaylistManager.getStatus(this);
            if (status == PlaylistManagerStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistManagerStatus.SAVED) {
                // Set max age to 1 day.
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The state is only stored here; onResume applies it once the list has been set up.
        listState = savedInstanceState.getParcelable("listState");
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
        // The flag stays set until the next onPause clears it.
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the keys onCreate reads back. The ListView state goes under "listState" for
        // onRestoreInstanceState. GettingTrackInfo is written only while an item is loading, and
        // the scroll offset only while dialog 2 is showing.
        super.onSaveInstanceState(savedInstanceState);

        listState = getListView().onSaveInstanceState();

        savedInstanceState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActive);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Reads the default play mode, binds AudioService and AudioCacheService, and registers the
     * four broadcast receivers. Each step is guarded so a repeated onStart does not bind or
     * register twice, and onStop undoes each one.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);

        ActionBar actionBar = getSupportActionBar();
        UiHelper.applyActionBarStyle(actionBar, themeIndex);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        startAudioService();

        // audioCacheConnecting is set before binding, so another onStart before audioCacheBound is
        // set does not bind again.
        if (!audioCacheBound && !audioCacheConnecting) {
            audioCacheConnecting = true;
            bindService(
                    new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class),
                    audioCacheConnection, BIND_AUTO_CREATE);
        }

        // Cache broadcasts: download results, status changes, deletions, cache file loads,
        // cancellations and errors, all handled by AudioCacheServiceReceiver.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        // Player broadcasts. AudioServiceReceiver ignores them unless the service holds a playlist
        // compatible with this one.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Playlist manager results. These are how load and expand requests come back to this
        // screen.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

    }

    /**
     * Saves the playlist when it came from a saved file, cancels the cache sync task, unbinds both
     * services, detaches the adapter's item source, unregisters all four receivers, drops cached
     * views and hides the spinner. Every release is guarded by its flag or null check, so a stop
     * without a matching start is harmless.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // No save is queued while the manager is already saving or expanding.
        if (playlistExpandable && !Podcast3905_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        // The adapter's item source is cleared before the cache service is unbound.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setItemSource((AudioCache) null);
        }

        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheConnecting = false;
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

        // These views are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Handles cache broadcasts. STATUS_CHANGE redraws the rows. DOWNLOADED or ALREADY_IN_CACHE
     * with AUTOPLAY plays the matching track. DELETED shows a toast for tracks in this list.
     * LOADED for this screen's cache file starts CacheSyncTask5 and redraws. ERROR shows the
     * message it carries.
     */
    private class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast3905 activity;

        AudioCacheServiceReceiver(Podcast3905 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Redraw list to show updated cache status for each item
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // indexOf returns -1 for URIs outside this playlist, so results for other
                    // lists' downloads are ignored.
                    int trackIndex = (this.activity.playlist != null)
                            ? this.activity.playlist.indexOf(fromUri) : -1;
                    boolean matchedTrack = (trackIndex != -1);
                    if (matchedTrack) {
                        boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                        if (autoPlay) {
                            if (this.activity.audioService != null) {
                                this.activity.audioService.setPlaylist(this.activity.playlist);
                                this.activity.audioService.updatePlaylist();
                                this.activity.audioService.setPendingStart(true);
                            }
                            // Uses the literal PLAY action instead of getPlayAction so playback
                            // starts even when audioService is null; startAudioService then binds
                            // if no bind is done or pending.
                            Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.activity, AudioService.class);
                            startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);

                            // Pass the player type along with the play request
                            startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            this.activity.startService(startIntent);
                            this.activity.startAudioService();
                        }
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    boolean matchedTrack = (this.activity.playlist != null && this.activity.playlist.indexOf(fromUri) != -1);
                    if (matchedTrack) {
                        Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
                // LOADED broadcasts for other cache files are ignored.
                if (filename != null && filename.equals("Podcast3905_cache.dat")) {
                    // Stored in playlistLoadTask so onStop can cancel it.
                    this.activity.playlistLoadTask = new CacheSyncTask5(this.activity);
                    if (this.activity.playlistLoadTask != null) {
                        this.activity.playlistLoadTask.execute();
                    }
                    BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Ignores every broadcast unless the service holds a playlist compatible with this one.
     * STATE_CHANGED redraws the rows. POSITION_CHANGED moves the seek bar and time text, but only
     * while seekBar exists. ERROR shows its message through setTrackTitle, which also saves it in
     * statusText.
     */
    private class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast3905 activity;

        AudioServiceReceiver(Podcast3905 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean samePlaylist = this.activity.isPlaylistPlaying();
            if (!samePlaylist) {
                return;
            }

            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                String previousState = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                int playMode = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    // Redraw list so the new player state is shown
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0, putting the bar at its start.
                    int seekTo = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekTo);
                    if (this.activity.timeCurrentView == null) {
                        this.activity.timeCurrentView = (TextView) this.activity.findViewById(R.id.time_current);
                    }
                    if (this.activity.timeCurrentView != null) {
                        this.activity.timeCurrentView.setText(TimeFormatter.format(seekTo));
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }

    /**
     * PLAYLIST_LOADED and PLAYLIST_EXPANDED adopt the manager's current playlist: repeat is reset
     * to OFF and the old shuffle mode is kept. The current track is then copied from the service,
     * the adapter is rebuilt and the options menu is redrawn. Only LOADED saves afterwards, and
     * only EXPANDED hides the spinner. PLAYLIST_NOT_LOADED falls back to expandPlaylist, and an
     * ERROR with ERROR_EXPANDING hides the spinner.
     */
    private class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast3905 activity;

        PlaylistManagerReceiver(Podcast3905 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field is replaced, so it compares the service's
                // list with the old one; a service without a list counts as the same.
                boolean samePlaylist = (this.activity.audioService != null
                        && (this.activity.audioService.getPlaylist() == null
                        || this.activity.audioService.getPlaylist().isCompatible(this.activity.playlist)));

                // Get repeat mode and shuffle mode
                RepeatMode repeatMode = RepeatMode.OFF;
                // Read before the swap as well, so the new list inherits the old list's shuffle
                // mode.
                ShuffleMode shuffleMode = this.activity.getShuffleMode();

                Playlist playlist = Podcast3905_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    this.activity.playlist = playlist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setShuffleMode(shuffleMode);

                    // Sync the currently playing song from the Audio Service onto the main playlist
                    if (this.activity.audioService != null && playlist != null) {
                        Playlist listenerList = this.activity.audioService.getPlaylist();
                        // Set to false only when the service holds a list that is different from
                        // and incompatible with the new one; then the service keeps its own list.
                        boolean passPlaylist = true;

                        if (listenerList != null) {
                            int currentIndex = -1;

                            // Playlist.reset() runs before the service's list is compared with the
                            // new one. Moving it below the isSameAs and isCompatible checks can
                            // change what they see.
                            Playlist.reset();

                            // If the service holds a different list, restore the current track from it
                            if (!listenerList.isSameAs(this.activity.playlist)) {
                                if (listenerList.isCompatible(playlist)) {
                                    // When a playlist is reloaded, find if there is
                                    // a current item number that can be restored
                                    currentIndex = listenerList.getCurrentTrackIndex();

                                    // Try to match if the index is found but music is a different song
                                    if (currentIndex != -1) {
                                        AudioItem currentItemIndex = listenerList.getItem(currentIndex);
                                        AudioItem currentItemMusic = this.activity.audioService.getCurrentItem();
                                        // AudioItem.isSame compares the item at the remembered
                                        // index with what the service is actually playing; a
                                        // mismatch discards the index.
                                        boolean sameMusic = AudioItem.isSame(currentItemIndex, currentItemMusic);

                                        if (!sameMusic) {
                                            currentIndex = -1;
                                        }
                                    }

                                    // If still not found, try to match the currently loaded
                                    // song and find the same one in the refreshed playlist.
                                    // If not found, leave it at -1.
                                    if (currentIndex == -1) {
                                        AudioItem currentMusic = this.activity.audioService.getCurrentItem();
                                        if (currentMusic != null) {
                                            currentIndex = playlist.indexOf(currentMusic);
                                            if (currentIndex == -1) {
                                                currentIndex = playlist.indexOf(currentMusic.getUri());
                                            }
                                        }
                                    }
                                    // isValidIndex filters out -1 and out-of-range values, so with
                                    // no match the new list's current index is left unchanged.
                                    if (playlist.isValidIndex(currentIndex)) {
                                        playlist.setCurrentIndex(currentIndex);
                                    }

                                } else {
                                    passPlaylist = false;
                                }
                            }
                            if (passPlaylist) {
                                // Copies the service's playlist index onto the new list. This also
                                // runs when the two lists are the same.
                                playlist.setPosition(this.activity.audioService.getPlaylistIndex());
                            }
                        }

                        if (passPlaylist) {
                            this.activity.audioService.setPlaylist(playlist);
                            this.activity.audioService.updatePlaylist();
                        }
                    }

                    // The adapter is rebuilt after the sync so rows show the restored current
                    // track; setupListAdapter may also auto-start through resumePending.
                    this.activity.setupListAdapter(this.activity.getListView());

                    // Only the LOADED branch saves here. The expansion request already carries
                    // SAVE_AFTER_EXPANDING.
                    this.activity.savePlaylist();

                    // Hand the new list to the service when it was using this playlist
                    if (samePlaylist) {
                        // Uses samePlaylist from before the swap, so it can hand over the new list
                        // even when the sync above set passPlaylist to false.
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.updatePlaylist();
                    }

                    // Rebuilds the options menu so the share text and the current-track item match
                    // the new list.
                    this.activity.invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When there is no saved playlist, one is built from the bundled resources through
                // an expansion.
                this.activity.expandPlaylist();
            } else if ("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The same adoption and sync steps as PLAYLIST_LOADED, except that the list is not
                // saved here and the spinner is hidden at the end.
                boolean samePlaylist = (this.activity.audioService != null
                        && (this.activity.audioService.getPlaylist() == null
                        || this.activity.audioService.getPlaylist().isCompatible(this.activity.playlist)));

                // Get repeat mode and shuffle mode
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = this.activity.getShuffleMode();

                Playlist playlist = Podcast3905_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    this.activity.playlist = playlist;

                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setShuffleMode(shuffleMode);

                    // Sync the currently playing song from the Audio Service onto the main playlist
                    if (this.activity.audioService != null && playlist != null) {
                        Playlist listenerList = this.activity.audioService.getPlaylist();
                        boolean passPlaylist = true;
                        if (listenerList != null) {
                            int currentIndex = -1;

                            // Called before the service's list is compared with the new one, in
                            // the same place as in the LOADED branch.
                            Playlist.reset();

                            // If the service holds a different list, restore the current track from it
                            if (!listenerList.isSameAs(this.activity.playlist)) {
                                if (listenerList.isCompatible(playlist)) {
                                    // When a playlist is reloaded, find if there is
                                    // a current item number that can be restored
                                    currentIndex = listenerList.getCurrentTrackIndex();

                                    // Try to match if the index is found but music is a different song
                                    if (currentIndex != -1) {
                                        AudioItem currentItemIndex = listenerList.getItem(currentIndex);
                                        AudioItem currentItemMusic = this.activity.audioService.getCurrentItem();
                                        boolean sameMusic = AudioItem.isSame(currentItemIndex, currentItemMusic);
                                        if (!sameMusic) {
                                            currentIndex = -1;
                                        }
                                    }

                                    // If still not found, try to match the currently loaded
                                    // song and find the same one in the refreshed playlist.
                                    // If not found, leave it at -1.
                                    if (currentIndex == -1) {
                                        AudioItem currentMusic = this.activity.audioService.getCurrentItem();
                                        if (currentMusic != null) {
                                            currentIndex = playlist.indexOf(currentMusic);
                                            if (currentIndex == -1) {
                                                currentIndex = playlist.indexOf(currentMusic.getUri());
                                            }
                                        }
                                    }
                                    if (playlist.isValidIndex(currentIndex)) {
                                        playlist.setCurrentIndex(currentIndex);
                                    }

                                } else {
                                    passPlaylist = false;
                                }
                            }
                            if (passPlaylist) {
                                playlist.setPosition(this.activity.audioService.getPlaylistIndex());
                            }
                        }

                        if (passPlaylist) {
                            this.activity.audioService.setPlaylist(playlist);
                            this.activity.audioService.updatePlaylist();
                        }
                    }

                    // Runs after the sync, so the rebuilt rows show the restored current track.
                    this.activity.setupListAdapter(this.activity.getListView());

                    // Hand the new list to the service when it was using this playlist
                    if (samePlaylist) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.updatePlaylist();
                    }

                    this.activity.invalidateOptionsMenu();
                }

                // Hide busy spinner
                this.activity.hideRefreshProgress();
            } else if ("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev236075.app245542.Podcast3905.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a status string
                    // that matches no constant; only ERROR_EXPANDING changes anything here.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered for both SetRingtoneService broadcasts. Neither branch changes any activity
     * state.
     */
    private class SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast3905 activity;

        SetRingtoneReceiver(Podcast3905 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Static accessors for the helper classes. The setters return the value they stored so they can
     * be used as expressions.
     */
    static String formatTime(int position) {
        // Uses TimeFormatter, the same formatter the position receiver applies to seek positions.
        return TimeFormatter.format(position);
    }

    /**
     * Looks up the time view lazily, like the position receiver, and does nothing when the view is
     * not in the layout.
     */
    static void setCurrentTimeText(Podcast3905 podcast, String text) {
        if (podcast.timeCurrentView == null) {
            podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
        }
        if (podcast.timeCurrentView != null) {
            podcast.timeCurrentView.setText(text);
        }
    }

    /**
     * Fixed answer: the seek bar is reported as disabled.
     */
    static boolean isSeekBarEnabled() {
        return false;
    }

    /**
     * Fixed answer: autoplay is reported as enabled.
     */
    static boolean isAutoPlayEnabled() {
        return true;
    }

    /**
     * Brings the rows' cache marks in line with the files and the player once a service is connected.
     */
    static void refreshViews(Podcast3905 podcast) {
        // Stored in playlistLoadTask so onStop can cancel it, replacing any task the LOADED cache
        // broadcast started.
        podcast.playlistLoadTask = new CacheSyncTask5(podcast);
        if (podcast.playlistLoadTask != null) {
            podcast.playlistLoadTask.execute();
        }
    }

    static void playFirstTrack(Podcast3905 podcast) {
        // Starts the first row through playTrack, the same path setupListAdapter's auto-start
        // takes.
        podcast.playTrack(0);
    }

    static boolean clearResumePending(Podcast3905 podcast) {
        // Clearing the flag means setupListAdapter will not auto-start on later calls.
        podcast.resumePending = false;
        return false;
    }

    static AudioCache clearCache(Podcast3905 podcast) {
        // Clears only playlistItemsSource; the adapter's own item source is handled separately in
        // onStop.
        podcast.playlistItemsSource = null;
        return null;
    }

    static TrackInfoTask clearTrackInfoTask(Podcast3905 podcast) {
        // Dropping the reference means onDestroy has no task to cancel.
        podcast.currentTask = null;
        return null;
    }

    static int resetTrackInfoScroll(Podcast3905 podcast) {
        // The next save or restore starts dialog 2 at the top.
        podcast.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearTrackInfoItem(Podcast3905 podcast) {
        // With the item cleared, onSaveInstanceState stops writing "GettingTrackInfo", and dialog
        // 3's next preparation posts the error runnable.
        podcast.trackInfoItem = null;
        return null;
    }
}
