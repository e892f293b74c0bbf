/*
 * Hosts a podcast episode list: it builds or loads a playlist, binds it to a list adapter, and
 * drives playback and caching through two bound services, an audio service for playing and an
 * audio cache service for downloads and saved positions. onStart binds both services and registers
 * four broadcast receivers; onStop saves the playlist, unbinds and unregisters them, so the
 * service fields can be null at any time and are checked before use. Context menu group ids built
 * in onCreateContextMenu are acted on in onContextItemSelected. Loading and expansion run in the
 * playlist manager service, whose broadcasts return the result through its shared current
 * playlist.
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
import java.util.Date;

public class Podcast3937 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so shared by all instances; used only to fetch the action bar drawable in onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not yet resolved; onCreate fills it from UiHelper, and the share fallbacks pass it
     * on for the app title.
     */
    int themeIndex = -1;
    /**
     * Created and registered in onStart, unregistered and nulled in onStop; the null check keeps a
     * repeated onStart from registering twice.
     */
    private Podcast3937$AudioServiceReceiver audioReceiver;
    private Podcast3937$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Connection for the audio cache service; onStart binds it only when neither audioCacheBound
     * nor audioCacheBinding is set, and onStop unbinds only when audioCacheBound is set.
     */
    private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection4(this);
    boolean audioCacheBound;
    private boolean audioCacheBinding;

    // Data model objects
    Playlist playlist;
    /**
     * Nulled in onDestroy and unset before the connection reports, so each caller checks it for
     * null or relies on isPlaylistPlaying having done so.
     */
    AudioService audioService;
    /**
     * Refreshed from preferences in each onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;
    /**
     * One toast reused by the shuffle and repeat setters, so a new message replaces the text of
     * the previous one.
     */
    private Toast toast = null;
    /**
     * serviceBinding marks a bind request already issued, so startAudioPlayer and playTrack do not
     * issue a second one before the connection reports; onStop resets both flags.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * When true, bindListAdapter starts track 0 on an idle service and clears it; onCreate resets
     * it to false.
     */
    boolean needsServiceSync;
    AudioCache playlistCallback;

    /**
     * Created with the activity, so posted runnables run on the main thread; onPrepareDialog uses
     * it for the track info fallbacks.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection6(this);

    /**
     * Track info dialog state; onSaveInstanceState stores these and onCreate restores them so the
     * dialog contents survive a configuration change.
     */
    boolean showingTrackInfo;
    // Item whose track info is being fetched
    AudioItem trackInfoItem;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    TrackInfoTask infoTask;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills it and onSaveInstanceState reads
     * its scroll offset.
     */
    private View trackInfoView;

    AudioCacheService audioCacheService;

    private Podcast3937$SetRingtoneReceiver ringtoneReceiver;
    private Podcast3937$PlaylistManagerReceiver playlistReceiver;

    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = false;
    /**
     * Static, so the setting applies to every instance; it gates the download items in the context
     * menu and is what useCacheForPlayback returns.
     */
    private static boolean downloadOptionsEnabled = true;

    /**
     * True when the track resources describe an expandable playlist; it gates the refresh action,
     * the reloads in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;

    private boolean retainingConfig;
    /**
     * List scroll state captured in onRestoreInstanceState and applied once in onResume, when the
     * list view can take it.
     */
    private Parcelable savedListState;

    boolean unusedFlag = false;

    /**
     * refreshMenuItem exists only once the options menu is built; refreshSpinning records a
     * spinner request made before then so onCreateOptionsMenu can apply it, and needRefreshAction
     * decides whether the refresh item stays in the menu.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshSpinning;
    private boolean needRefreshAction;

    private ProgressTicker2 worker = new ProgressTicker2(new BlinkIndicatorRunnable(this));
    private String statusText;

    /**
     * Added to each list position to get the playlist index in the menu and click handlers.
     */
    private int listOffset;

    // Display rotation at creation
    private int displayRotation = -1;

    /**
     * Package-visible so the receivers and helper runnables can update them; progressBar is nulled
     * in onStop.
     */
    SeekBar progressBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    /**
     * Cache status rescan task; kept so onStop can cancel it.
     */
    CacheStatusRefreshTask2 loadTask;

    Runnable refreshRunnable = new PlayerProgressRunnable2(this);

    /**
     * Builds the share text for one item. With a title it is the title, an optional parenthesised
     * group of album, artist and formatted date joined by commas, then the URI; with no title only
     * the URI is used. The result is always wrapped in the listening_to string. Example: title Ep
     * 1, no album, artist Ann and a year give "Ep 1 (Ann, <date>) <uri>".
     */
    private String describeTrack(AudioItem audioItem) {
        String desc = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                desc = title;
                if (hasAlbum || hasArtist || hasYear) {
                    desc += " (";
                    if (hasAlbum) {
                        desc += album;
                        if (hasArtist) {
                            desc += ", " + artist;
                        }
                        if (hasYear) {
                            // The year text is parsed into a date and shown with the locale's
                            // abbreviated date format.
                            Date date = DateParser.parse(year);
                            String dateString = DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            desc += ", " + dateString;
                        }
                    } else {
                        if (hasArtist) {
                            desc += artist;
                            if (hasYear) {
                                Date date = DateParser.parse(year);
                                String dateString = DateUtils.formatDateTime(this, date.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                desc += ", " + dateString;
                            }
                        } else if (hasYear) {
                            Date date = DateParser.parse(year);
                            String dateString = DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            desc += dateString;
                        }
                    }
                    desc += ")";
                }
                // desc holds at least the title here, so a space always separates it from the URI.
                if (desc.length() > 0)
                    desc += " ";
                desc += audioItem.getUri();
            } else {
                String filename = audioItem.getUri();
                if (filename != null && filename.length() > 0) {
                    desc = audioItem.getUri();
                }
            }
        }
        desc = getString(R.string.listening_to, desc);
        return desc;
    }

    /**
     * Checks each precondition before asking SetRingtoneService to install the track: external
     * storage mounted, a playlist, a valid item, not a live stream, and telephony for a plain
     * ringtone. Each failure shows a long toast naming the sound type; success only starts the
     * service, whose result comes back as a broadcast.
     */
    private void setAsRingtone(int position, int type) {
        // Is there an external storage mounted?
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position))
                    audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    // Don't allow setting live streams as ringtones!
                    if (audioItem.getSourceType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // A ringtone can't be set on a device without telephony
                        boolean isGsmPhone = true;
                        // isGsmPhone stays true when no TelephonyManager is returned, so only a
                        // reported PHONE_TYPE_NONE blocks, and only for TYPE_RINGTONE;
                        // notification and alarm sounds pass either way.
                        TelephonyManager telephonyManager = (TelephonyManager) this
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            int phoneType = telephonyManager.getPhoneType();
                            isGsmPhone = phoneType != TelephonyManager.PHONE_TYPE_NONE;
                        }

                        // Is this a ringtone, but device is wifi-only?
                        if (!isGsmPhone && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Intent svc = new Intent(this, SetRingtoneService.class);
                            // The item, its playlist folder and the RingtoneManager type travel as
                            // extras on the service intent.
                            svc.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", audioItem);
                            svc.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            svc.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(svc);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds
     * through unchanged; 86400000 is 24*60*60*1000, one day. The outcome arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent svc = new Intent("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.action.LOAD", null,
                Podcast3937.this, Podcast3937_PlaylistManager.class);
        svc.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3937_playlist.json");
        svc.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(svc);
    }

    /**
     * Creates the adapter on the first call and otherwise swaps in the current playlist and cache
     * service, then restores the scroll saved by saveListPosition. Callers set playlist first; a
     * null list does nothing.
     */
    private void bindListAdapter(ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService,
                        R.layout.podcast_list_row_podcast3937);
                this.setListAdapter(adapter);
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    // A null cache service is not pushed, so an existing adapter keeps whatever it
                    // had.
                    if (audioCacheService != null) {
                        adapter.setAudioCacheService(audioCacheService);
                    }
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // Defaults of 0 and 0 put the first row at the top when nothing has been saved.
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsServiceSync) {
                if (playlist != null && audioService != null) {
                    // Track 0 starts when the service is stopped, or paused on a different
                    // playlist; a service paused on this playlist is left alone. The flag clears
                    // only once both objects exist, so a later call retries.
                    boolean playing = (playlist.isSameAs(audioService.getPlaylist()));
                    if (audioService.isStopped() || (audioService.isPaused() && !playing)) {
                        playTrack(0);
                    }
                    needsServiceSync = false;
                }
            }
        }
    }

    // Lets the receivers bind the list adapter
    static void attachListAdapter(Podcast3937 podcast, ListView list) {
        podcast.bindListAdapter(list);
    }

    /**
     * Applies the mode to the service and playlist, persists it under REPEAT_MODE in the
     * preferences file the repeat indicator reads back in onClick, then shows the message if there
     * is one. Menu items pass null to skip the toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences pm = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (pm != null) {
            SharedPreferences.Editor mEditor = pm.edit();
            if (mEditor != null) {
                mEditor.putString("REPEAT_MODE", mode.name());
                mEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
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
    }

    /**
     * Like setRepeatMode, but the mode is not persisted; getShuffleMode reads it back from the
     * playlist or service.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (audioService != null) {
            audioService.setShuffleMode(mode);
        }
        if (playlist != null) {
            playlist.setShuffleMode(mode);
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
     * Keeps the text in statusText, which onSaveInstanceState stores, and shows it in the title
     * view; playTrack and onStop null the cached view so it is looked up again.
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

    // True if the cached copy of the given track exists on disk
    static boolean isCachedFileAvailable(Podcast3937 podcast, String uri) {
        // Short-circuits so getCachedFilePath is called only with a non-empty URI and a bound
        // cache service.
        return podcast.audioCacheService != null && uri != null && uri.length() > 0
                && new File(podcast.audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Marks position as current, gives the service this playlist and sends its play action with
     * the index and, when the cache knows one, a saved position, then binds if not yet bound. The
     * item comes from the list adapter, so an adapter must be attached first. Nothing is sent when
     * the service reference is null.
     */
    final void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);

            audioService.prepare();
            audioService.setUserInitiated(true);

            Intent svc = new Intent(audioService.getPlayAction(), null, Podcast3937.this, audioService.getClass());
            svc.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
            if (audioCacheService != null) {
                int secondsIn = audioCacheService.getSavedPosition(audioItem.getUri());
                // A negative saved position means none is known, so no SEEK_TO extra is added; 0
                // is still sent.
                if (secondsIn >= 0) {
                    svc.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", secondsIn);
                }
            }
            startService(svc);

            // Dropping the cached view makes setTrackTitle look it up again.
            trackTitleView = null;

            // serviceBinding is set before the bind so startAudioPlayer does not request a second
            // one while this is pending.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                bindService(svc, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Hands the given playlist to the audio service, keeping its current track
    static void syncServicePlaylist(Podcast3937 podcast, Playlist newPlaylist) {
        if (podcast.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validate();
                // When the service's list differs from the activity's playlist yet is the same
                // playlist as newPlaylist, its current track carries over; a service list that is
                // neither makes the method return without touching the service.
                if (!servicePlaylist.matches(podcast.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service list's own index is kept if it still points at the service's
                    // current item; otherwise the item is searched in newPlaylist first as an
                    // item, then by URI.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            podcast.audioService.getCurrentItem())) {
                        AudioItem currentItem = podcast.audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Example: the service plays item X, stored at index 3 in its list and
                            // at 5 in newPlaylist; this lookup gives 5, which becomes the current
                            // index.
                            index = newPlaylist.indexOfItem(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copied whenever the service has a playlist, even when no index was carried over.
                newPlaylist.setPlayerState(podcast.audioService.getPlayerState());
            }
            // Reached when the service had no playlist or the lists matched or were the same; a
            // null service or newPlaylist skips everything.
            podcast.audioService.setPlaylist(newPlaylist);
            podcast.audioService.prepare();
        }
    }

    /**
     * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException,
     * and the callers shown pass only the three handled constants.
     */
    private String ringtoneTypeLabel(int type) {
        String result = null;
        switch (type) {
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        default:
            String msg = "Invalid type: " + type;
            throw new IllegalArgumentException(msg);
        }

        return result;
    }

    /**
     * Builds a fresh playlist from the bundled path, makes it the manager's current playlist and
     * asks the manager to expand it with the four track resource arrays and save afterwards; the
     * spinner starts here and the EXPANDED or ERROR broadcast stops it. If the builder returns
     * null the user is told and the list is bound to whatever playlist the activity holds.
     */
    final void expandPlaylist() {
        Intent svc = new Intent("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast3937_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistExpander(this)
                .setPath("Podcast3937/podcast_playlist_245542_236075_3937").setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev236075.app245542.Podcast3937_Episode").build();
        if (expandedPlaylist != null) {
            Podcast3937_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            svc.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast3937_track_files);
            svc.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast3937_track_titles);
            svc.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast3937_track_descriptions);
            svc.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast3937_track_types);
            svc.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                    "Podcast3937_playlist.json");
            svc.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(svc);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Bind the list adapter anyway so the list is shown
            bindListAdapter(this.getListView());
        }
    }

    /**
     * The playlist's mode, else the service's, else ShuffleMode.SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode() {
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

    /**
     * Stores the first visible row and its pixel offset, so bindListAdapter can restore the exact
     * scroll, plus the playlist's player state and current index; with no visible child the offset
     * is 0.
     */
    private void saveListPosition() {
        int index = this.getListView().getFirstVisiblePosition();
        View item = this.getListView().getChildAt(0);
        int top = item == null ? 0 : item.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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

    // Lets the receivers show a status text
    static void updateStatusText(Podcast3937 podcast, String text) {
        podcast.setTrackTitle(text);
    }

    final boolean isPlaylistPlaying() {
        // True only when both references exist and the service holds this same playlist; the
        // receivers and the prev and next buttons use it to decide whether to command the service.
        boolean result = (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
        return result;
    }

    /**
     * Prefers the service's now-playing text plus the current item's URI while the service is
     * active; otherwise describes the playlist's current item; if that yields nothing, falls back
     * to the app title.
     */
    private Intent buildShareIntent() {
        String trackTitle = "";
        if (audioService != null && audioService.isActive()) {
            String audioTitle = audioService.getNowPlayingText();
            // The no_track placeholder is not treated as a title.
            if (audioTitle != null && audioTitle.length() > 0 && !audioTitle.equals(getString(R.string.no_track))) {
                trackTitle = getString(R.string.listening_to, audioTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (trackTitle.length() > 0) {
                    trackTitle += " ";
                }
                trackTitle += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackTitle = describeTrack(playlist.getCurrentItem());
        }

        if (trackTitle.length() == 0) {
            trackTitle = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeIndex));
        }

        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, trackTitle);

        return result;
    }

    /**
     * With the menu item present the spinner view is set now; otherwise refreshSpinning records
     * the request so onCreateOptionsMenu applies it when the item is found.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Clears both the view and any pending request, so a spinner asked for before the menu existed
     * is cancelled too.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    /**
     * The manager takes the playlist to save from its shared current playlist, so that is set
     * before the request goes out.
     */
    final void savePlaylist() {
        Intent svc = new Intent("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.action.SAVE", null,
                Podcast3937.this, Podcast3937_PlaylistManager.class);
        svc.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3937_playlist.json");
        Podcast3937_PlaylistManager.setCurrentPlaylist(playlist);
        startService(svc);
    }

    /**
     * Binds without sending a play command; BIND_AUTO_CREATE creates the service if needed. The
     * two flags stop onStart and the cache receiver from binding twice before the connection
     * reports.
     */
    final void startAudioPlayer() {
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent svc = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, Podcast3937.this,
                    AudioService.class);
            svc.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(svc, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    } // end onBackPressed

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);

                    audioService.prepare();

                    Intent svc = new Intent(audioService.getPlayAction(), null, Podcast3937.this,
                            audioService.getClass());
                    svc.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    svc.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(svc);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Call onStartCommand
                    Intent svc = new Intent(audioService.getPauseAction(), null, Podcast3937.this,
                            audioService.getClass());
                    startService(svc);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    // Call onStartCommand
                    Intent svc = new Intent(audioService.getStopAction(), null, Podcast3937.this,
                            audioService.getClass());
                    startService(svc);
                }
            } else if (id == R.id.prev) {
                // Previous and next reach the service only when it is playing this playlist;
                // otherwise they move the selection locally and redraw.
                if (isPlaylistPlaying()) {
                    Intent svc = new Intent(audioService.getPreviousAction(), null, Podcast3937.this,
                            audioService.getClass());
                    startService(svc);
                } else {
                    // Change selected track
                    if (playlist != null) {
                        playlist.selectPrevious();
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent svc = new Intent(audioService.getNextAction(), null, Podcast3937.this,
                            audioService.getClass());
                    startService(svc);
                } else {
                    // Change selected track
                    if (playlist != null) {
                        playlist.selectNext(AdvanceMode.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Flips between the two modes based on getShuffleMode.
                ShuffleMode mode = getShuffleMode() == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE
                        : ShuffleMode.SEQUENTIAL;
                String message = mode == ShuffleMode.SHUFFLE ? getString(R.string.audio_shuffle_is_on)
                        : getString(R.string.audio_shuffle_is_off);
                setShuffleMode(mode, message);
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF from the value setRepeatMode stored,
                // defaulting to OFF; a stored name that is not a RepeatMode makes valueOf throw.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                String message = "";

                switch (mode) {
                case ALL_TRACKS:
                    mode = RepeatMode.OFF;
                    message = getString(R.string.repeat_is_off);
                    break;
                case ONE_TRACK:
                    mode = RepeatMode.ALL_TRACKS;
                    message = getString(R.string.repeating_all_songs);
                    break;
                case OFF:
                default:
                    mode = RepeatMode.ONE_TRACK;
                    message = getString(R.string.repeating_current_song);
                    break;
                }
                setRepeatMode(mode, message);
            }
        }
    }

    /**
     * The item id carries the list position and the group id the action, as set up in
     * onCreateContextMenu; listOffset turns the position into a playlist index. Handled groups
     * return true and unknown ones go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean result = false;
        int screenPosition = item.getItemId();
        if (screenPosition != -1) {
            int position = screenPosition + listOffset;
            Intent intent = null;

            switch (item.getGroupId()) {
            case 1: // Set as Ringtone
                if (ringtoneEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // Set as Notification
                if (notificationEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // Set as Alarm
                if (alarmEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // Share
                if (shareEnabled) {
                    AudioItem audioItem = null;
                    if (playlist != null) {
                        if (playlist != null)
                            audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String trackTitle = describeTrack(audioItem);
                            if (trackTitle.length() == 0) {
                                trackTitle = getString(R.string.listening_to,
                                        UiHelper.getAppTitle(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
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
            case 6: { // Track Info
                if (playlist != null) {
                    // Stores the item and shows dialog 3, whose onPrepareDialog starts the info
                    // task for trackInfoItem.
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        boolean isStream = audioItem.getSourceType().isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
            }
                break;
            case 11: // Download And Play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable()) {
                        boolean isStream = audioItem.getSourceType().isLiveStream();
                        if (!isStream) {
                            // With the cache service bound the call is direct; otherwise the same
                            // request goes as an intent. With autoplay set, the cache receiver
                            // starts playback once DOWNLOADED or ALREADY_IN_CACHE arrives.
                            if (audioCacheService != null) {
                                boolean autoplay = true;
                                audioCacheService.download(audioItem.getUri(), false, autoplay);
                            } else {
                                Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                download.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                startService(download);
                            }
                        }
                    }
                }
                break;
            case 12: // Download Only
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable()) {
                        boolean isStream = audioItem.getSourceType().isLiveStream();
                        if (!isStream) {
                            if (audioCacheService != null) {
                                boolean autoplay = false;
                                audioCacheService.download(audioItem.getUri(), false, autoplay);
                            } else {
                                Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                download.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                startService(download);
                            }
                        }
                    }
                }
                break;
            case 13: // Cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14: // Stream
                // Stream and Play are handled the same way.
                playTrack(position);
                break;
            case 15: // Play
                playTrack(position);
                break;
            case 16: // Pause
                if (audioService != null && playlist != null) {
                    // Pause and stop act only on the row the service is currently playing from
                    // this playlist; other rows are ignored.
                    boolean playing = (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position));
                    if (playing) {
                        audioService.prepare();
                        audioService.setUserInitiated(true);

                        Intent svc = new Intent(audioService.getPauseAction(), null, Podcast3937.this,
                                audioService.getClass());
                        startService(svc);
                    }
                }
                break;
            case 17: // Stop
                if (audioService != null && playlist != null) {
                    boolean playing = (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position));
                    if (playing) {
                        audioService.prepare();
                        audioService.setUserInitiated(true);

                        Intent svc = new Intent(audioService.getStopAction(), null, Podcast3937.this,
                                audioService.getClass());
                        startService(svc);
                    }
                }
                break;
            case 18: // Start Over
                if (audioService != null && playlist != null) {
                    // Check if it can be seeked on the live audio service
                    boolean seekedAudioService = false;
                    boolean seekedCacheService = false;
                    // Rewinds the live player when it is on this row and also zeroes the saved
                    // position; otherwise only the saved position is reset. Either way the list
                    // redraws.
                    boolean audioServiceIsPlayingThis = (playlist.isSameAs(audioService.getPlaylist()) && playlist
                            .isCurrentIndex(position));
                    if (audioServiceIsPlayingThis) {
                        audioService.prepare();
                        audioService.setUserInitiated(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            // Update cache information
                            audioCacheService.setSavedPosition(playlist.getUri(position), 0);
                        }
                        seekedAudioService = true;
                    } else if (audioCacheService != null) {
                        // Seek the item if it's selected in the list, but
                        // there's no media service playing
                        audioCacheService.setSavedPosition(playlist.getUri(position), 0);
                        seekedCacheService = true;
                    }
                    if (seekedAudioService || seekedCacheService) {
                        // Trigger redraw
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: { // Delete from cache
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Goes direct or by intent as the downloads do; the cache service's
                        // DELETED broadcast drives the toast.
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.getUri());
                        } else {
                            Intent delete = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            delete.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                            startService(delete);
                        }
                    }
                }
            }
                break;
            default:
                // Returning here skips setting result to true.
                return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up theme and list, restores track info and refresh state after a configuration change,
     * then gets a playlist: if the manager is already loading only its progress is shown;
     * expandable track resources load a saved playlist; otherwise a fixed playlist is built from
     * the resource arrays and bound at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        if (themeIndex == -1) {
            themeIndex = UiHelper.getThemeIndex(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            boolean isFixed = false;
            UiHelper.configureActionBar(actionBar, isFixed, themeHelper.getDrawable(Podcast3937.this, "button_grid"));
            UiHelper.applyTheme(this, actionBar, themeIndex);

        }

        // configure the list view
        ListView podcastList = getListView();
        // Long presses on rows now call onCreateContextMenu.
        registerForContextMenu(podcastList);

        // Set background image frosting
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as restoring when an info request was in flight or the dialog was
            // showing.
            restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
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

            // Restored as a pending request, since the refresh menu item does not exist yet at
            // this point.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsServiceSync = false;

        if (Podcast3937_PlaylistManager.isLoading(this)) {
            // The playlist manager is already at work; only show its progress
            if (savedInstanceState == null) {
                // On a fresh start the flag is computed here; after a configuration change it came
                // from the bundle.
                playlistExpandable = Playlist.isExpandable(Podcast3937.this, R.array.Podcast3937_track_types,
                        R.array.Podcast3937_track_files);
                needRefreshAction = playlistExpandable;
            }

            // The spinner is shown only for an expansion; a plain load runs without it.
            if (Podcast3937_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }

        } else {
            playlistExpandable = Playlist.isExpandable(Podcast3937.this, R.array.Podcast3937_track_types,
                    R.array.Podcast3937_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // A restored track info dialog requests a maxAge of 0 instead of one day.
                long maxAge = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                // Not expandable: the playlist comes straight from the resource arrays and is
                // bound at once, whereas the expandable path binds from the manager's broadcast.
                playlist = (new PlaylistExpander(this))
                        .setPath("Podcast3937/podcast_playlist_245542_236075_3937")
                        .setTrackArrays(this,
                                R.array.Podcast3937_track_files,
                                R.array.Podcast3937_track_titles,
                                R.array.Podcast3937_track_descriptions,
                                R.array.Podcast3937_track_types)
                        .setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev236075.app245542.Podcast3937_Episode").build();

                bindListAdapter(podcastList);
            }
        }

        // Set the volume control stream to use the music service
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Setup the ad banner
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBannerAd(this, layout);

        ThemeApplier.apply(this);

        // Remember the display rotation
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The raw position goes into each item id; listOffset + position is the playlist index
        // used for lookups.
        int position = info.position;
        int offsetPosition = listOffset + position;
        // Positions outside the playlist get no items and no header.
        if (playlist != null && playlist.isValidIndex(offsetPosition)) {
            final AudioItem audioItem = playlist.getItem(offsetPosition);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // Cache Menu Option-Specific
                if (audioItem == null || !audioItem.isDownloadable() || audioItem.isLocal()
                        || audioCacheService.isReady(audioItem.getUri())) {
                    // Items that are null, not downloadable, local or already cached get playback,
                    // rewind and delete; others get download, cancel and stream options driven by
                    // the cache status.
                    boolean playing = (audioService != null && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(offsetPosition));
                    PlayerState state = playlist.getPlayerState();
                    // Play is offered unless this row is the one playing right now.
                    if (!playing || state != PlayerState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (playing) {
                        if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        // Rewind needs either a live position past 0 or a saved cache position
                        // past 0.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getSavedPosition(audioItem.getUri()) > 0) {
                        // If audio service can't seek and we know a good place
                        // to go
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Allow deleting cached tracks
                    if (audioItem != null && audioCacheService.isReady(audioItem.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                } else {

                    if (downloadOptionsEnabled) {
                        // Don't show download options for tracks already queued or cached
                        String filename = audioItem.getUri();
                        CacheStatus status = null;
                        boolean statusUndetermined = true;
                        if (audioCacheService != null) {
                            status = audioCacheService.getStatus(filename);
                            // True when queued, downloading, downloaded or playing, so the
                            // download items appear only for other statuses; Download and play is
                            // also hidden while streaming.
                            statusUndetermined = (status == CacheStatus.QUEUED
                                    || status == CacheStatus.DOWNLOADING
                                    || status == CacheStatus.DOWNLOADED
                                    || status == CacheStatus.PLAYING);

                        }

                        if (!statusUndetermined) {
                            if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Might cancel progress if downloading
                    String filename = audioItem.getUri();
                    boolean downloading = false;
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(filename);
                        downloading = (status == CacheStatus.DOWNLOADING);
                    }

                    // Cancel is offered only while the track is downloading.
                    if (downloading) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    filename = audioItem.getUri();
                    boolean statusUndetermined = true;
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(filename);
                        // Stream is hidden while streaming, downloading, downloaded or playing,
                        // but offered for a queued track.
                        statusUndetermined = (status == CacheStatus.STREAMING
                                || status == CacheStatus.DOWNLOADING
                                || status == CacheStatus.DOWNLOADED
                                || status == CacheStatus.PLAYING);
                    }

                    if (!statusUndetermined) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // Computed again for the non-cached path, with the same rule as above.
                    boolean playing = (audioService != null && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(offsetPosition));

                    if (playing) {
                        if (audioService.isPlaying()) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (audioService.isPlaying() || audioService.isPaused()) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else if (audioCacheService.getSavedPosition(audioItem.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getSavedPosition(audioItem.getUri()) > 0) {
                        // If audio service can't seek and we know a good place
                        // to go
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
            }
            // Share and Track info come last, for any valid index, including one with a null item.
            if (shareEnabled) {
                // Share and Track info share the one shareEnabled check.
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Dialog 0 is the about box, 2 the track info view and 3 the indeterminate progress shown
        // while track info loads; other ids go to the superclass.
        switch (id) {

        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case 2:
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                            null)).setPositiveButton(android.R.string.ok, new ResetClickListener(this))
                    .setOnCancelListener(new ResetCancelListener(this)).create();
            break;

        case 3:
            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new CancelDownloadListener(this));
            dialog = pd;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // The share provider gets its intent only when shareVisible; otherwise the item is
        // removed.
        if (shareVisible) {
            // Initialize share provider
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.inflateCommonMenu(inflater, menu, true);

        // The refresh item is kept only when needRefreshAction, and a spinner requested earlier is
        // applied once the item is found.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Notify the Ad Manager that we aren't needed anymore
        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        final AudioService audioServiceCopy = this.audioService;

        // Cancels a running info task and drops the service and artwork references.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;

        // Release the service reference
        this.audioService = null;

        // Clear the album artwork.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Opens the episode screen for the tapped track after an interstitial ad; the intent carries
     * only the index, so the playlist goes through the manager's shared slot.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int offsetPosition = listOffset + position;
        if (offsetPosition >= 0) {

            Intent intent = new Intent(this, Podcast3937_Episode.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an episode activity already in the task, clearing
            // those above it, instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", offsetPosition);

            // Hand the playlist to the episode activity
            Podcast3937_PlaylistManager.setCurrentPlaylist(playlist);
            AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Items not handled here fall to UiHelper's common items and then the superclass; the
        // repeat items count as not handled when there is no playlist.
        boolean result = false;
        RepeatMode mode;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent svc = new Intent(audioService.getStopAction(), null, Podcast3937.this,
                        audioService.getClass());
                startService(svc);
            }
            result = true;
            break;
        case R.id.preferences:
            Intent pref = new Intent(Podcast3937.this, PodcastPreferences.class);
            startActivity(pref);
            result = true;
            break;
        case R.id.refresh:
            // Saves the scroll first so the rebound list can return to it after expansion.
            saveListPosition();
            expandPlaylist();
            result = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            result = true;
            break;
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
                mode = RepeatMode.OFF;
                setRepeatMode(mode, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                mode = RepeatMode.ONE_TRACK;
                setRepeatMode(mode, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                mode = RepeatMode.ALL_TRACKS;
                setRepeatMode(mode, null);
                result = true;
            }
            break;
        case R.id.goto_current_track:
            // Uses the same check as onPrepareOptionsMenu, so the toast appears only if the item
            // was tapped while stale.
            if (playlist != null && audioService != null) {
                boolean playing = (playlist.isSameAs(audioService.getPlaylist()));
                int trackIndex = playlist.getCurrentIndex();
                if (playing && trackIndex != -1) {
                    Intent intent = new Intent(Podcast3937.this, Podcast3937_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", trackIndex);

                    // Hand the playlist to the episode activity
                    Podcast3937_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            result = true;
            break;
        }
        if (!result) {
            result = UiHelper.onCommonMenuItemSelected(this, item);
            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Notify the Ad Manager that we have paused
        AdManager.onActivityPaused(this);

        super.onPause();

        // Saved on every pause so the position survives any exit.
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 fills the fields from the trackInfo strings, hiding the heading, line and text
        // of each empty one; dialog 3 starts a live stream task, an asset metadata task or a file
        // task for trackInfoItem.
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set.
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View tableRow = trackInfoView.findViewById(R.id.artist_heading);
                View horizontalLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (tableRow != null) {
                        tableRow.setVisibility(View.VISIBLE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tableRow != null) {
                        tableRow.setVisibility(View.GONE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                tableRow = trackInfoView.findViewById(R.id.album_heading);
                horizontalLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (tableRow != null) {
                        tableRow.setVisibility(View.VISIBLE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tableRow != null) {
                        tableRow.setVisibility(View.GONE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                tableRow = trackInfoView.findViewById(R.id.year_heading);
                horizontalLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (tableRow != null) {
                        tableRow.setVisibility(View.VISIBLE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tableRow != null) {
                        tableRow.setVisibility(View.GONE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                tableRow = trackInfoView.findViewById(R.id.shoutcast_heading);
                horizontalLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (tableRow != null) {
                        tableRow.setVisibility(View.VISIBLE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tableRow != null) {
                        tableRow.setVisibility(View.GONE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                tableRow = trackInfoView.findViewById(R.id.description_heading);
                horizontalLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (tableRow != null) {
                        tableRow.setVisibility(View.VISIBLE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the current pass instead of before
                            // the view is laid out.
                            scrollView.post(new PodcastScrollRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (tableRow != null) {
                        tableRow.setVisibility(View.GONE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // Live streams query stream stats rather than file metadata.
                if (audioItem.getSourceType().isLiveStream()) {

                    trackInfoItem = audioItem;
                    StatsCallback infoCallback = new StatsCallback(this, audioItem);
                    LiveStreamInfoTask liveStreamTask = new LiveStreamInfoTask(infoCallback);
                    infoTask = liveStreamTask;
                    liveStreamTask.execute(audioItem.getUri());
                } else {

                    // Handle getting regular track info
                    trackInfoItem = audioItem;
                    PlaylistInfoCallback infoCallback = new PlaylistInfoCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(infoCallback);
                        infoTask = metadataTask;
                        try {
                            String filename = audioItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when one is set:
                            // folder a and URI b.mp3 open a/b.mp3.
                            if (folder != null && !folder.equals(""))
                                filename = folder + "/" + filename;
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            metadataTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();

                            infoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new ShowLoadedTrackRunnable(this, audioItem));
                            }

                        }
                    } else {
                        // Non-asset items are read by URI.
                        FileLoadTask fileTask = new FileLoadTask(infoCallback);
                        infoTask = fileTask;
                        fileTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // No item to query, so an error runnable is posted.
                if (handler != null) {
                    handler.post(new ToastErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                // Visible only when the service plays this playlist and it has a current index.
                boolean playing = (playlist.isSameAs(audioService.getPlaylist()));
                int trackIndex = playlist.getCurrentIndex();
                item.setVisible((playing && trackIndex != -1));
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists the manager's last status decides: an expanded playlist is
        // expanded again, a saved one is reloaded with a one-day maxAge.
        if (playlistExpandable) {
            AdManager.onActivityRestarted();
            PlaylistStatus status = Podcast3937_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload if the saved playlist is older than one day
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restore the listview position
        if (savedListState != null) {
            // Applied once, then cleared so a later resume does not jump back.
            this.getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the list scroll, the pending info request, the dialog contents and scroll offset,
        // the refresh state and the status text under the keys onCreate reads.
        super.onSaveInstanceState(savedInstanceState);
        // Save the listview position
        savedListState = this.getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);
        // Omitted when no request is pending, so onCreate reads null.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds both services and registers four receivers; each step is guarded, so a start after
        // a stop redoes it and a repeated start does nothing.
        super.onStart();
        AdManager.onActivityStarted(this);

        // Apply the selected theme to the action bar
        UiHelper.updateActionBar(this.getSupportActionBar(), themeIndex);

        // Read the preferred play mode
        playerType = PodcastPreferences.getDefaultPlayMode(Podcast3937.this);

        // Bind to the audio service
        startAudioPlayer();

        if (!audioCacheBound && !audioCacheBinding) {
            // Set before bindService so a repeated onStart before the connection reports does not
            // bind twice.
            this.audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this,
                    AudioCacheService.class);
            this.bindService(intent, this.audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null) {
            IntentFilter downloadStatusFilter = new IntentFilter(
                    "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            downloadStatusFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            downloadStatusFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            downloadStatusFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            downloadStatusFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            downloadStatusFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            downloadStatusFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            downloadStatusFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast3937$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(this.audioCacheReceiver, downloadStatusFilter);
            }
        }

        if (audioReceiver == null) {
            IntentFilter stateFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            stateFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast3937$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(this.audioReceiver, stateFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter stateFilter = new IntentFilter(
                    "com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            stateFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast3937$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, stateFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter stateFilter = new IntentFilter(
                    "com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.PLAYLIST_LOADED");
            stateFilter.addAction(
                    "com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            stateFilter.addAction(
                    "com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.PLAYLIST_SAVED");
            stateFilter.addAction(
                    "com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            stateFilter.addAction("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast3937$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, stateFilter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // isSaving avoids queuing a second save while one is running.
        if (playlistExpandable && !Podcast3937_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Only a completed binding is unbound; both flags reset so the next onStart binds again.
        if (serviceBound) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }

        final PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
        if (adapter != null) {
            // The adapter drops its cache reference before the cache service is unbound.
            adapter.setAudioCache(null);
        }

        if (audioCacheBound) {
            unbindService(this.audioCacheConnection);
            this.audioCacheBound = false;
            this.audioCacheBinding = false;
        }

        // Each unregister pairs with a registration in onStart, and nulling lets that onStart
        // register again.
        if (audioCacheReceiver != null) {
            unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }

        if (audioReceiver != null) {
            unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        trackTitleView = null;
        this.progressBar = null;
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioServiceCopy = this.audioService;
    }

    // Repeat mode applied to a newly loaded playlist
    static RepeatMode getSavedRepeatMode() {
        return RepeatMode.OFF;
    }

    //  Static accessors the helper classes call.
    static String formatTime(int position) {
        return TimeFormatter.formatTime(position);
    }

    static boolean isDebugEnabled() {
        return false;
    }

    static boolean useCacheForPlayback() {
        return downloadOptionsEnabled;
    }

    static void finishTrackInfoRequest(Podcast3937 podcast) {
        podcast.trackInfoItem = null;
    }

    static void prepareInfoDialog(Podcast3937 podcast) {
        podcast.trackInfoScrollY = 0;
    }

    static void clearTrackInfoTask(Podcast3937 podcast) {
        podcast.infoTask = null;
    }

    static void showCurrentTime(Podcast3937 podcast, String time) {
        // Lazy lookup like the position branch in the audio receiver; a missing view is skipped.
        if (podcast.currentTimeView == null)
            podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
        if (podcast.currentTimeView != null)
            podcast.currentTimeView.setText(time);
    }

    //  Rescans the cache state of the list rows; onStop cancels the task held in loadTask.
    static void startCacheStatusUpdate(Podcast3937 podcast) {
        podcast.loadTask = new CacheStatusRefreshTask2(podcast);
        podcast.loadTask.execute(new Void[0]);
    }

    static void stopCacheStatusUpdate(Podcast3937 podcast) {
        podcast.playlistCallback = null;
    }
}
