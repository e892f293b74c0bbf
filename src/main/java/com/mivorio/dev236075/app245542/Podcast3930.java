/*
 * Shows a podcast episode list and lets the user play, stream, download, delete, share or inspect
 * its tracks. onCreate either asks the playlist manager service to load a saved playlist or builds
 * one at once from bundled resource arrays. Load and expansion results come back through
 * PlaylistManagerReceiver, which replaces the shared playlist field and rebuilds the
 * PlaylistAdapter. onStart binds AudioService and AudioCacheService and registers four receivers;
 * onStop undoes each of these and saves the playlist. Playback commands are intents sent to
 * AudioService after the service is handed the playlist with setPlaylist and updatePlaylist.
 * Scroll position, player state and the track-info dialog's contents survive through preferences
 * and the instance Bundle.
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

public class Podcast3930 extends SherlockListActivity implements View.OnClickListener {
    /**
     * A single instance is shared by all activities of this class. Here it is only used to look up
     * the button_grid resource id for the home button.
     */
    private static ThemeHelper resourceHelper = new ThemeHelper();
    /**
     * Gates the download entries of the context menu and is exposed through isDownloadEnabled. As
     * a private field nothing outside this class can change it, and nothing inside does.
     */
    private static boolean downloadEnabled = true;

    private static final int DIALOG_ABOUT = 0;
    /**
     * This dialog is built from audio_track_info in onCreateDialog and filled from the info*
     * fields in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * A progress dialog shown while track info is fetched. Its onPrepareDialog starts the fetch
     * for trackInfoItem.
     */
    private static final int DIALOG_INTERMEDIARY = 3;

    /**
     * The colour given to the background_frosting view in onCreate.
     */
    private static final int FROSTING_ARGB = 0x7F333333;

    /**
     * Saved ListView state, carried from onRestoreInstanceState to onResume and cleared once
     * applied.
     */
    private Parcelable listState;
    /**
     * -1 means no theme has been chosen yet. onCreate replaces it with UiHelper's default theme
     * index.
     */
    int theme = -1;

    // Live data members.
    private boolean playlistExpandable = false;
    /**
     * Reset from PodcastPreferences on every onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;
    /**
     * One Toast is reused for shuffle and repeat messages, so a new message replaces the text of
     * the visible one instead of queueing another toast.
     */
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Set from the bindService request until onStop. Together with serviceBound it keeps
     * bindAudioService from issuing a second bind while one is pending.
     */
    private boolean serviceBinding = false;
    boolean cacheBound = false;
    /**
     * The same pending-bind guard for the cache service, used in onStart.
     */
    private boolean cacheBinding = false;

    // Ring Tone members.
    private boolean ringtoneEnabled = false;
    /**
     * These flags, along with ringtoneEnabled, gate context-menu groups 1 to 3 in
     * onContextItemSelected. While a flag is false, its choice is consumed without setting
     * anything.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    // Sharing members.
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action provider item from the menu.
     */
    private boolean shareMenuEnabled = false;

    // Persistence members.
    boolean stateDirty = false;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig = false;
    /**
     * Display rotation captured at the end of onCreate; it is -1 until then.
     */
    private int rotation = -1;

    // UI members.
    private final Handler handler = new Handler();
    /**
     * The last text passed to showTrackTitle. It is saved as StatusText and shown again by
     * onCreate after recreation.
     */
    private String statusText;
    /**
     * Looked up on demand by the audio receiver and by setCurrentTimeText, then kept.
     */
    TextView currentTimeView;
    /**
     * Cleared in onStop. While it is null, the audio receiver drops position broadcasts
     * completely.
     */
    SeekBar seekBar;
    /**
     * Cached R.id.track_title view. playTrack and onStop null it, so showTrackTitle looks it up
     * again.
     */
    private TextView trackTitleView;
    private ImageView backgroundView;

    // Refresh action members.
    private boolean refreshActionPending = false;
    /**
     * True when the refresh spinner was requested before refreshItem existed. onCreateOptionsMenu
     * shows the spinner once the item is found, and the flag is also saved in the Bundle.
     */
    private boolean progressShowing = false;
    /**
     * The refresh menu item. It is null before the menu exists or when refresh is not offered
     * because refreshActionPending is false.
     */
    private MenuItem refreshItem;

    // Track Info dialog members.
    AudioItem trackInfoItem;
    /**
     * Saved across recreation. onPrepareDialog fills the track-info dialog only while it is true.
     */
    boolean showingTrackInfo = false;
    /**
     * Content view inflated in onCreateDialog. onPrepareDialog and onSaveInstanceState look up its
     * child views.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the dialog's scrollview. It is saved only while the dialog is showing and
     * zeroed by resetTrackInfoScroll.
     */
    int infoScrollY;
    /**
     * The info* strings hold the metadata that the track-info dialog displays. Each one is saved
     * in and restored from the Bundle, and a null or empty one hides its heading, line and text.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * The metadata fetch in flight. onDestroy cancels it, and clearTrackInfoTask lets helpers drop
     * the reference.
     */
    TrackInfoTask infoTask;

    // Service members.
    AudioService audioService;
    private Podcast3930$AudioServiceReceiver audioReceiver;
    /**
     * The same connection instance must be passed to unbindService that was given to bindService.
     * This one is used by playTrack, bindAudioService and onStop.
     */
    private ServiceConnection audioConnection = new PlaylistServiceConnection4(this);
    AudioCacheService cacheService;
    private Podcast3930$AudioCacheServiceReceiver cacheReceiver;
    /**
     * The most recently started cache rescan; onStop cancels it.
     */
    CacheRefreshTask4 cacheLoadTask;
    /**
     * The connection used for binding the cache in onStart and unbinding it in onStop.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

    // Set ringtone members.
    private Podcast3930$SetRingtoneReceiver ringtoneReceiver;

    // Playlist members.
    Playlist playlist;
    private Podcast3930$PlaylistManagerReceiver playlistReceiver;

    private ProgressTicker2 ticker = new ProgressTicker2(new ButtonBlinkRunnable(this));
    /**
     * Added to list positions to get playlist indices. It is private and never assigned in this
     * class, so it is 0 and list positions equal playlist indices.
     */
    private int playlistOffset;
    /**
     * When set, the next refreshList with both a playlist and a bound service may start track 0.
     * onCreate, refreshList and clearSyncPending clear it.
     */
    boolean syncPending;
    Runnable tickRunnable = new ProgressUpdateRunnable4(this);
    /**
     * Cleared by clearCacheSource.
     */
    AudioCache playbackStatus;

    /**
     * Asks Podcast3930_PlaylistManager to read Podcast3930_playlist.json, passing maxAgeMillis as
     * MAX_AGE_MILLISECS. The outcome comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.action.LOAD", null, this, Podcast3930_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3930_playlist.json");
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call. Later calls only swap in the current playlist
     * and the cache. Then the scroll saved by savePlaybackState is restored and, if syncPending is
     * set, track 0 may be started. A null list does nothing at all, including leaving syncPending
     * set.
     */
    void refreshList(ListView list) {
        if (list != null) {
            PlaylistAdapter adapter;

            // The first adapter receives cacheService even if it is null. Later calls skip
            // setCache while cacheService is null, so they do not undo onStop's setCache(null) or
            // install a missing cache.
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast3930);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (cacheService != null)
                        adapter.setCache(cacheService);
                }
            }

            // listIndex and listTop come from savePlaybackState. The defaults 0 and 0 scroll to
            // the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // syncPending stays set until a playlist and a bound service are both present, so a
            // refresh that runs before binding leaves it for a later call.
            if (syncPending)
                if (playlist != null && audioService != null) {
                    boolean sync = playlist.isSameAs(audioService.getPlaylist());
                    // Track 0 is started if audioService.isStopped() holds, or if audioService.isPaused() holds
                    // and the check isCurrentPlaylistActive makes is false.
                    if (audioService.isStopped() || (audioService.isPaused() && !sync))
                        playTrack(0);
                    // Cleared whether or not a track was started, so the check runs at most once
                    // per request.
                    syncPending = false;
                }
        }
    }

    /**
     * False without a bound cache or for a null or empty uri. Otherwise tests whether the path
     * cacheService.getFilePath(uri) exists on disk.
     */
    boolean isCachedFilePresent(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    // Hands the loaded playlist to the audio service, keeping its current track where possible.
    void syncServicePlaylist(Playlist loadedPlaylist) {
        // Does nothing without a bound service or a loaded playlist.
        if (audioService != null && loadedPlaylist != null) {
            Playlist existingPlaylist = audioService.getPlaylist();

            if (existingPlaylist != null) {
                Playlist.m();
                // The carry-over runs only when existingPlaylist.a(playlist) is false. If
                // existingPlaylist.isSameAs(loadedPlaylist) is then false, nothing is handed to the
                // service at all.
                if (!existingPlaylist.a((Object) playlist)) {
                    if (!existingPlaylist.isSameAs(loadedPlaylist))
                        return;

                    int currentTrack = existingPlaylist.getCurrentIndex();
                    // -1 means no current track. If the index does not match the service's getCurrentItem()
                    // item, the item is looked up in the loaded playlist first as an item, then by
                    // its getUri() value; -1 if neither matches.
                    if (currentTrack == -1 || !AudioItem.isSameItem(existingPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem existingCurrentItem = audioService.getCurrentItem();
                        if (existingCurrentItem != null) {
                            currentTrack = loadedPlaylist.indexOf(existingCurrentItem);
                            if (currentTrack == -1)
                                currentTrack = loadedPlaylist.indexOf(existingCurrentItem.getUri());
                        } else
                            currentTrack = -1;
                    }

                    // Only an index accepted by isValidIndex() is applied, so -1 leaves the loaded playlist's
                    // position as it was.
                    if (loadedPlaylist.isValidIndex(currentTrack))
                        loadedPlaylist.setCurrentIndex(currentTrack);
                }

                // The loaded playlist takes the service's player state whenever the service
                // already had a playlist, even when the index carry-over above was skipped.
                loadedPlaylist.setPlayerState(audioService.getPlayerState());
            }

            // The same setPlaylist()/updatePlaylist() pair is used wherever the activity hands a playlist to the service.
            audioService.setPlaylist(loadedPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Applies the mode to the service and the playlist, then stores it as REPEAT_MODE in the
     * SoundBoardActivity preferences. The repeat indicator click reads that value to choose the
     * next mode. A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(newMode);
        if (playlist != null)
            playlist.setRepeatMode(newMode);

        SharedPreferences sp = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                // commit writes synchronously, so the next repeat indicator click already reads
                // the new value.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null)
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Unlike repeat, shuffle is not written to preferences. getShuffleMode reads it back from the
     * playlist or the service, so it is lost if both are replaced.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (audioService != null)
            audioService.setShuffleMode(mode);
        if (playlist != null)
            playlist.setShuffleMode(mode);

        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * The title is stored in statusText even when the view cannot be found, so onSaveInstanceState
     * still keeps it.
     */
    void showTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Makes index the playlist's current track, hands the playlist to the service and sends the
     * service's play action with TRACK_INDEX. It adds SEEK_TO when the cache holds a non-negative
     * position for the uri. Without a bound service only the playlist index changes. If not yet
     * bound, it binds with the same intent.
     */
    final void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        // index is used directly as an adapter position, so it must be a valid row. Callers pass 0
        // or a context-menu row.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setUserRequested(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                // A negative stored value adds no SEEK_TO, while 0 is still sent. For example,
                // after the rewind entry has written 0, the next play passes SEEK_TO 0.
                int resumePosition = cacheService.getInt(item.getUri());
                if (resumePosition >= 0)
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", resumePosition);
            }

            startService(intent);
            // Cleared so that showTrackTitle looks the view up again.
            trackTitleView = null;

            // serviceBinding is set before bindService, so a later bindAudioService does not send
            // a second request while this one is pending.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks run in order: external storage mounted, item exists, getSourceType().isLiveStream() false, then the phone
     * check. Each failure shows its own toast. SetRingtoneService reports the outcome through
     * RINGTONE_SET or ERROR broadcasts.
     */
    private void setAsRingtone(int index, int type) {
        String status = Environment.getExternalStorageState();
        if (!"mounted".equals(status)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem selectedItem = null;

                if (playlist.isValidIndex(index))
                    selectedItem = playlist.getItem(index);

                if (selectedItem != null) {
                    if (selectedItem.getSourceType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    else {
                        // hasCellular stays true when no TelephonyManager is available. Only a
                        // device reporting PHONE_TYPE_NONE is refused, and only for TYPE_RINGTONE.
                        // For example, such a device can still set notification and alarm sounds
                        // but gets the wifi toast for a ringtone.
                        boolean hasCellular = true;
                        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                        if (manager != null)
                            if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                                hasCellular = false;

                        if (hasCellular || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
                            // SetRingtoneService receives the item itself, the playlist's folder
                            // and the type.
                            startService(intent);
                        } else
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type constant to its display label. Any other value throws
     * IllegalArgumentException, which would escape from setAsRingtone's toast paths, since they
     * call this while building the message.
     */
    private String getRingtoneTypeName(int type) {
        String result = "";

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
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * Builds a playlist from the bundled asset folder, publishes it as the manager's current
     * playlist and asks the manager to expand it from the track resource arrays and save the
     * result. PLAYLIST_EXPANDED or ERROR comes back to PlaylistManagerReceiver, which hides the
     * spinner shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3930_PlaylistManager.class);

        // Unlike onCreate's non-expandable path, the builder gets no track resources; the manager
        // receives those through the intent below. Repeat starts OFF and shuffle follows
        // getShuffleMode.
        Playlist tracks = new PlaylistExpander(this)
                .setAssetFolder("Podcast3930/podcast_playlist_245542_236075_3930")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev236075.app245542.Podcast3930_Episode")
                .build();

        if (tracks != null) {
            // The manager reads the playlist from its static slot, so the slot must be set before
            // startService.
            Podcast3930_PlaylistManager.setCurrentPlaylist(tracks);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3930_track_files);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3930_track_titles);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3930_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3930_track_types);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3930_playlist.json");
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // A failed build keeps the current playlist and only redraws the list with it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The playlist's mode wins, then the service's. SEQUENTIAL is used only when neither exists.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode result = null;

        if (result == null) {
            if (playlist != null)
                result = playlist.getShuffleMode();
            else if (audioService != null)
                result = audioService.getShuffleMode();
            else
                result = ShuffleMode.SEQUENTIAL;
        }

        return result;
    }

    /**
     * Saves the first visible row and its pixel offset, which refreshList restores with
     * setSelectionFromTop. For example, row 12 scrolled up by 30 px is saved as listIndex 12 and
     * listTop -30.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child view, so top falls back to 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor ed = preferences.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);

                // Nothing is stored about the player without a playlist; older values stay in
                // preferences.
                if (playlist != null) {
                    // Also stores the playlist's getPlayerState() state name and its getCurrentIndex() index under
                    // playerState and currentTrack.
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }
    }

    /**
     * True only when a service and a playlist both exist and isSameAs matches. The audio receiver
     * and the prev and next buttons use it to choose between driving the service and moving the
     * local playlist.
     */
    final boolean isCurrentPlaylistActive() {
        boolean b = false;
        if (audioService != null)
            if (playlist != null)
                b = playlist.isSameAs(audioService.getPlaylist());
        return b;
    }

    /**
     * When audioService.isActive() holds, the text is built from getNowPlayingText() (unless it equals the no_track
     * string) and the getCurrentItem() item's getUri(), joined by a space only if both exist. Otherwise it comes
     * from the current track, or stays empty when getCurrentIndex() is -1.
     */
    private Intent createShareIntent() {
        String share = "";

        if (audioService != null && audioService.isActive()) {
            String radioStation = audioService.getNowPlayingText();
            if (radioStation != null && radioStation.length() > 0)
                if (!radioStation.equals(getString(R.string.no_track)))
                    share = getString(R.string.listening_to, radioStation);

            AudioItem liveItem = audioService.getCurrentItem();
            if (liveItem != null) {
                if (share.length() > 0)
                    share += " ";
                share += liveItem.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1)
                share = describeTrack(playlist.getCurrentItem());
        }

        // Empty text falls back to the listening_to string with UiHelper.getThemeName(this, theme).
        if (share.length() == 0)
            share = getString(R.string.listening_to, UiHelper.getThemeName(this, theme));

        // A plain-text ACTION_SEND. The options item starts it directly, and onCreateOptionsMenu
        // hands it to the share action provider.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, share);

        return shareIntent;
    }

    /**
     * Before the menu exists the request is kept in progressShowing, and onCreateOptionsMenu
     * replays it. Once the spinner is shown, the flag is cleared.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else
            progressShowing = true;
    }

    /**
     * Also clears progressShowing, so a spinner requested before the menu existed is dropped.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        progressShowing = false;
    }

    /**
     * The manager takes the playlist from its static current slot, so setCurrentPlaylist must run
     * before startService.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.action.SAVE", null, this, Podcast3930_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3930_playlist.json");
        Podcast3930_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds at most once per cycle: it is skipped while bound or while a bind is pending. The
     * intent carries PLAYER_TYPE 2, the same value that the play button and the cache receiver's
     * PLAY intent send.
     */
    final void bindAudioService() {
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * With a title the format is: title, optional "(album, artist, date)" with only the parts
     * present, then getUri(). Example: "Ep 5", album "Show", no artist, a date gives "Ep 5 (Show,
     * <abbreviated date>) ep5.mp3". Without a title only getUri() is used.
     */
    private String describeTrack(AudioItem item) {
        String result = "";

        if (item != null) {
            String t = item.getTitle();
            if (t != null && t.length() > 0) {
                result = t;

                String album = item.getAlbum();
                String artist = item.getArtist();
                String date = item.getYear();

                boolean hasAlbum = false;
                if (album != null && album.length() > 0)
                    hasAlbum = true;

                boolean hasArtist = false;
                if (artist != null && artist.length() > 0)
                    hasArtist = true;

                boolean hasDate = false;
                if (date != null && date.length() > 0)
                    hasDate = true;

                if (hasAlbum || hasArtist || hasDate) {
                    result += " (";
                    if (hasAlbum) {
                        result += album;
                        if (hasArtist)
                            result += ", " + artist;
                        if (hasDate) {
                            // The date string is parsed by DateParser.parse, then formatted with
                            // abbreviated month and weekday names and the date shown.
                            String newDate = DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            result += ", " + newDate;
                        }
                    } else if (hasArtist) {
                        result += artist;
                        if (hasDate) {
                            String newDate = DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            result += ", " + newDate;
                        }
                    } else if (hasDate) {
                        String newDate = DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        result += newDate;
                    }
                    result += ")";
                }
                // result already holds the non-empty title at this point, so the uri always
                // follows a space.
                if (result.length() > 0)
                    result += " ";

                result += item.getUri();
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                    result = item.getUri();
            }
        }

        // The whole description is wrapped in the listening_to string, even when it is empty.
        return getString(R.string.listening_to, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // AdManager is notified before the superclass handles the back press.
        AdManager.onActivitySaved(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id. Play starts the service at the playlist's getCurrentIndex() index, or
     * 0 without a playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is handed this playlist before PLAY so that TRACK_INDEX counts
                    // positions in the same list. Without a bound service the play button does
                    // nothing.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else {
                if (id == R.id.pause) {
                    if (audioService != null)
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                } else {
                    if (id == R.id.stop) {
                        if (audioService != null)
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    } else {
                        if (id == R.id.prev) {
                            // When the service plays this playlist it moves tracks itself.
                            // Otherwise only the local current index moves, and the list is
                            // redrawn to show it.
                            if (isCurrentPlaylistActive())
                                startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                            else if (playlist != null) {
                                playlist.previous();
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            } else
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        } else {
                            if (id == R.id.next) {
                                if (isCurrentPlaylistActive())
                                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                                else if (playlist != null) {
                                    playlist.moveToNext(AdvanceMode.MANUAL);
                                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                } else
                                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            } else {
                                if (id == R.id.indicator_shuffle_box) {
                                    int messageId;
                                    ShuffleMode mode = getShuffleMode();
                                    // A toggle: SEQUENTIAL becomes SHUFFLE, and any other mode
                                    // becomes SEQUENTIAL.
                                    if (mode == ShuffleMode.SEQUENTIAL) {
                                        mode = ShuffleMode.SHUFFLE;
                                        messageId = R.string.audio_shuffle_is_on;
                                    } else {
                                        mode = ShuffleMode.SEQUENTIAL;
                                        messageId = R.string.audio_shuffle_is_off;
                                    }

                                    setShuffleMode(mode, getString(messageId));
                                } else {
                                    if (id == R.id.indicator_repeat_box) {
                                        // The next mode is derived from the stored REPEAT_MODE,
                                        // not from the playlist, cycling OFF, ONE_TRACK,
                                        // ALL_TRACKS and back to OFF. A missing preference counts
                                        // as OFF, and valueOf throws if the stored name is not a
                                        // RepeatMode.
                                        RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Each context item carries its list position as its id and its action as its group,
        // matching the menu.add calls in onCreateContextMenu. Any recognised group returns true,
        // even when its guard skips the action.
        int id = item.getItemId();
        boolean handled = false;

        if (id != -1) {
            // Adds the offset back, because onCreateContextMenu stores info.position rather than
            // the playlist index.
            int menuIndex = id + playlistOffset;
            handled = true;

            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled)
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    if (notificationEnabled)
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    if (alarmEnabled)
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_ALARM);
                    break;

                case 4: {
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            // The row index is passed to getItem without an isValidIndex check.
                            // Only rows that passed that check in onCreateContextMenu got this
                            // entry.
                            AudioItem selectedItem = playlist.getItem(menuIndex);
                            if (selectedItem != null) {
                                String share = describeTrack(selectedItem);

                                if (share.length() == 0)
                                    share = getString(R.string.listening_to, UiHelper.getThemeName(this, theme));

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                }

                case 6: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(menuIndex);
                        if (item2 != null) {
                            item2.getSourceType().isLiveStream();
                            // onPrepareDialog(DIALOG_INTERMEDIARY) fetches info for trackInfoItem.
                            // showDialog calls onPrepareDialog on every show, so each selection
                            // starts a new fetch even when the dialog is reused.
                            trackInfoItem = item2;
                            showDialog(DIALOG_INTERMEDIARY);
                        }
                    }
                }
                break;

                case 11: {
                    if (playlist != null) {
                        AudioItem theItem = playlist.getItem(menuIndex);
                        // Only items with isDownloadable() true and getSourceType().isLiveStream() false are downloaded. Without a
                        // bound cache the DOWNLOAD intent starts the service, and AUTOPLAY true
                        // makes the cache receiver play the track once it arrives.
                        if (theItem != null && theItem.isDownloadable() && !theItem.getSourceType().isLiveStream()) {
                            if (cacheService != null)
                                cacheService.download(theItem.getUri(), false, true);
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", theItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }

                // The same as group 11 but with AUTOPLAY false, so the cache receiver only stores
                // the file and plays nothing.
                case 12: {
                    if (playlist != null) {
                        AudioItem theItem = playlist.getItem(menuIndex);
                        if (theItem != null && theItem.isDownloadable() && !theItem.getSourceType().isLiveStream()) {
                            if (cacheService != null)
                                cacheService.download(theItem.getUri(), false, false);
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", theItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }

                // Cancelling needs a bound cache; without one the choice does nothing. The entry
                // is only offered while a cache is bound.
                case 13: {
                    if (playlist != null && cacheService != null) {
                        AudioItem theItem = playlist.getItem(menuIndex);
                        if (theItem != null)
                            cacheService.cancelDownload(theItem.getUri());
                    }
                }
                break;

                // Stream (group 14) and play (group 15) both go through playTrack with the row
                // index.
                case 14: {
                    playTrack(menuIndex);
                    break;
                }

                case 15: {
                    playTrack(menuIndex);
                    break;
                }

                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
                        boolean currentOnly = true;

                        // Acts only when this playlist is the service's and the row passes
                        // playlist.isCurrentIndex(menuIndex); otherwise the choice does nothing.
                        if (isCurrent && playlist.isCurrentIndex(menuIndex))
                            currentOnly = true;
                        else
                            currentOnly = false;

                        if (currentOnly) {
                            // The service refreshes its view of the playlist and is marked as
                            // user-requested before the pause intent, as in the other
                            // direct-command paths.
                            audioService.updatePlaylist();
                            audioService.setUserRequested(true);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }

                // The same guard as pause, then the service's stop action. A non-current row does
                // nothing.
                case 17: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
                        boolean currentOnly = true;

                        if (isCurrent && playlist.isCurrentIndex(menuIndex))
                            currentOnly = true;
                        else
                            currentOnly = false;

                        if (currentOnly) {
                            audioService.updatePlaylist();
                            audioService.setUserRequested(true);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }

                // Resets the stored resume position for playlist.getUri(menuIndex) to 0. For the
                // current row the service also seeks to 0. With no bound cache and a non-current
                // row nothing changes and the list is not redrawn.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
                        boolean currentOnly = true;
                        boolean updateTheList = false;

                        if (isCurrent && playlist.isCurrentIndex(menuIndex))
                            currentOnly = true;
                        else
                            currentOnly = false;

                        if (currentOnly) {
                            audioService.updatePlaylist();
                            audioService.setUserRequested(true);
                            audioService.seekTo(0);
                            if (cacheService != null)
                                cacheService.putInt(playlist.getUri(menuIndex), 0);
                            updateTheList = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.putInt(playlist.getUri(menuIndex), 0);
                                updateTheList = true;
                            }
                        }

                        if (updateTheList) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }

                // Without a bound cache the DELETE intent starts AudioCacheService. The DELETED
                // broadcast then shows a toast if the uri belongs to this playlist.
                case 19: {
                    if (playlist != null) {
                        AudioItem theItem = playlist.getItem(menuIndex);
                        if (theItem != null) {
                            if (cacheService != null)
                                cacheService.deleteItem(theItem.getUri());
                            else {
                                Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", theItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                }

                default:
                    // Groups not handled here, such as those added by the superclass, are passed
                    // to it.
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else
            handled = super.onContextItemSelected(item);

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores dialog and refresh state from the Bundle. Then it loads, builds or waits for
        // the playlist, depending on whether the manager service is already loading.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        if (theme == -1)
            theme = UiHelper.getDefaultThemeIndex((Context) this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupHomeButton(actionBar, false, resourceHelper.getResourceId(this, "button_grid"));
            UiHelper.applyTheme(this, actionBar, theme);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        View frostingBackground = findViewById(R.id.background_frosting);
        if (frostingBackground != null)
            frostingBackground.setBackgroundColor(FROSTING_ARGB);

        boolean fetchInfo = false;

        // A non-null GettingTrackInfo item marks a fetch that was interrupted by recreation.
        // fetchInfo then forces a load with max age 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
                fetchInfo = true;

            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                showTrackTitle(statusText);
            }

            // Restoring progressShowing lets onCreateOptionsMenu bring the spinner back once
            // refreshItem exists.
            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        syncPending = false;

        // When no load is running, an expandable playlist is loaded asynchronously and its result
        // arrives through PlaylistManagerReceiver. Any other playlist is built synchronously here.
        if (!Podcast3930_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3930_track_types, R.array.Podcast3930_track_files);
            if (playlistExpandable) {
                refreshActionPending = true;

                long maxAge;

                // For example, a normal start passes 24*60*60*1000 = 86,400,000 ms, while
                // recreation with the track-info dialog open or pending passes 0.
                if (showingTrackInfo || fetchInfo)
                    maxAge = 0;
                else
                    maxAge = 24 * 60 * 60 * 1000;

                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist gets its tracks straight from the resource arrays, so
                // the list is filled at once without the manager.
                playlist = new PlaylistExpander(this)
                        .setAssetFolder("Podcast3930/podcast_playlist_245542_236075_3930")
                        .setTrackResources(this, R.array.Podcast3930_track_files, R.array.Podcast3930_track_titles, R.array.Podcast3930_track_descriptions, R.array.Podcast3930_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev236075.app245542.Podcast3930_Episode")
                        .build();

                refreshList(list);
            }
        } else {
            // A load is already running, and its result will arrive through the receivers. Only a
            // fresh start recomputes expandability; a restore keeps the flags read from the
            // Bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3930_track_types, R.array.Podcast3930_track_files);
                refreshActionPending = playlistExpandable;
            }

            // Brings the spinner back for an expansion still in progress. The menu does not exist
            // yet, so this only sets progressShowing.
            if (Podcast3930_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBannerAd(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);

        // The cast assumes WINDOW_SERVICE returns a WindowManager.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }

    /**
     * The cast relies on the context menu being registered only on the ListView. Item ids are raw
     * list positions, and playlistOffset is added again on selection. Rows that isValidIndex() rejects get no
     * entries; without a bound cache only share and track info are offered.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int menuIndex = info.position;
        menuIndex += playlistOffset;

        if (playlist != null && playlist.isValidIndex(menuIndex)) {
            AudioItem item = playlist.getItem(menuIndex);
            if (item != null)
                menu.setHeaderTitle(item.getTitle());
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (cacheService != null) {
                // Items that can't be downloaded, or are already cached, only get playback entries.
                if (item == null || !item.isDownloadable() || item.isAsset() || cacheService.isReady(item.getUri())) {
                    // isCurrent means the service plays this playlist and the row is its current
                    // index. Here the player state is taken from the playlist rather than asked of
                    // the service.
                    boolean isCurrent = audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex);
                    PlayerState playerState = playlist.getPlayerState();

                    // Play is offered unless this very row is already playing.
                    if (!isCurrent || playerState != PlayerState.Playing)
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);

                    if (isCurrent) {
                        // On the current row, pause is offered while playing or preparing, stop
                        // unless stopped, and rewind once the service position is past 0.
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing)
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        if (playerState != PlayerState.Stopped)
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    } else {
                        // Other rows offer rewind when the cache holds a resume position above 0.
                        int resumePosition = cacheService.getInt(item.getUri());
                        if (resumePosition > 0)
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only for uris the cache reports as ready, not for assets or
                    // undownloadable items.
                    if (item != null && cacheService.isReady(item.getUri()))
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                } else {
                    // Download entries appear unless the uri is queued, downloading, downloaded or
                    // playing, and download-and-play is also left out while streaming. For
                    // example, a STREAMING uri gets only Download (12).
                    if (downloadEnabled) {
                        CacheStatus downloadStatus = cacheService.getState(item.getUri());
                        if (downloadStatus != CacheStatus.QUEUED && downloadStatus != CacheStatus.DOWNLOADING
                                && downloadStatus != CacheStatus.DOWNLOADED && downloadStatus != CacheStatus.PLAYING) {
                            if (cacheService.getState(item.getUri()) != CacheStatus.STREAMING)
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    if (cacheService.getState(item.getUri()) == CacheStatus.DOWNLOADING)
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);

                    // Stream is offered unless the uri is streaming, downloading, downloaded or
                    // playing. A QUEUED uri can still be streamed.
                    CacheStatus streamStatus = cacheService.getState(item.getUri());
                    if (streamStatus != CacheStatus.STREAMING && streamStatus != CacheStatus.DOWNLOADING
                            && streamStatus != CacheStatus.DOWNLOADED && streamStatus != CacheStatus.PLAYING)
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);

                    boolean isCurrent = audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex);

                    // In this branch the service's own isPlaying and isPaused decide, not the
                    // playlist's player state as in the cached branch.
                    if (isCurrent && audioService.isPlaying())
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);

                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    } else {
                        int resumePosition = cacheService.getInt(item.getUri());
                        if (resumePosition > 0)
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
            }

            // Share and track info are both controlled by shareEnabled and are added even without
            // a bound cache.
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // default is listed first but only catches ids without a case of their own; the order of
        // cases in a switch does not matter.
        switch (id) {
            default:
                dialog = super.onCreateDialog(id);
                break;

            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater li = LayoutInflater.from(this);
                trackInfoView = li.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder adb = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener2(this));

                dialog = adb.create();
                break;

            case DIALOG_INTERMEDIARY:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                // The message is fixed at creation. onPrepareDialog starts the fetch each time the
                // dialog is shown.
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelListener(this));
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // The provider receives a share intent built now, so it reflects the state at the last
        // invalidateOptionsMenu. Without shareMenuEnabled the share item is removed.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sp = (ShareActionProvider) shareItem.getActionProvider();
                if (sp != null) {
                    sp.setShareHistoryFileName("share_history.xml");
                    sp.setShareIntent(createShareIntent());
                }
            }
        } else
            menu.removeItem(R.id.share);

        UiHelper.addMenuItems(inflater, menu, true);

        // Refresh is kept only for expandable playlists. A spinner that was requested before the
        // menu existed is applied here.
        if (refreshActionPending) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressShowing)
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService service = audioService;

        // cancel(true) also interrupts a fetch that is already running.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackInfoItem = null;
        // The service reference is dropped; the unbind already happened in onStop.
        audioService = null;

        // Drawables are detached from the view before its reference is dropped.
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int menuIndex = position;
        menuIndex += playlistOffset;

        // Always true while playlistOffset is 0. The episode screen receives the index and reads
        // the playlist from the manager's static slot, which is set just before.
        if (menuIndex >= 0) {
            Intent intent = new Intent(this, Podcast3930_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", menuIndex);
            Podcast3930_PlaylistManager.setCurrentPlaylist(playlist);
            AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unmatched items, and repeat choices made without a playlist, fall through to UiHelper
        // and then to the superclass.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;

            case R.id.refresh:
                // The scroll is saved first so that refreshList can restore it after the expansion
                // replaces the list.
                savePlaybackState();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_on:
                // Shuffle choices work without a playlist as long as a service is bound, while the
                // repeat choices below require a playlist.
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handled = false;
                break;

            case R.id.goto_current_track: {
                boolean done = false;

                if (playlist != null && audioService != null) {
                    boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    // The same condition onPrepareOptionsMenu uses to show this item. If it fails,
                    // the no_current_track toast is shown instead.
                    if (isCurrent && currentTrack != -1) {
                        done = true;

                        Intent intent = new Intent(this, Podcast3930_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast3930_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    }
                }

                if (!done)
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                break;
            }

            default:
                handled = false;
                break;
        }

        // Evaluation short-circuits, so UiHelper and the superclass only see items not handled
        // above.
        return handled || UiHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);

        super.onPause();
        // Scroll position and player state are saved on every pause, so refreshList can restore
        // the scroll after a restart.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                // Every field follows one pattern: text that is present shows its heading, line
                // and value, and null or empty text hides all three. A missing title is the
                // exception and shows the track_has_no_title string instead.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView info = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (info != null) {
                        if (infoTitle != null && infoTitle.length() > 0)
                            info.setText(infoTitle);
                        else
                            info.setText(getString(R.string.track_has_no_title));
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if (infoArtist != null && infoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);

                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);

                        if (artist != null) {
                            artist.setText(infoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);

                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);

                        if (artist != null)
                            artist.setVisibility(View.GONE);
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (infoAlbum != null && infoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);

                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);

                        if (album != null) {
                            album.setText(infoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);

                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);

                        if (album != null)
                            album.setVisibility(View.GONE);
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (infoYear != null && infoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);

                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);

                        if (year != null) {
                            year.setText(infoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);

                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);

                        if (year != null)
                            year.setVisibility(View.GONE);
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (infoShoutcast != null && infoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);

                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);

                        if (shoutcast != null) {
                            shoutcast.setText(infoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);

                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);

                        if (shoutcast != null)
                            shoutcast.setVisibility(View.GONE);
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (infoDescription != null && infoDescription.length() > 0) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);

                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);

                        if (description != null) {
                            description.setText(infoDescription);
                            description.setVisibility(View.VISIBLE);
                            // Posting defers the scroll until after the current message, giving
                            // the newly set description a chance to be laid out first.
                            // ScrollToPositionRunnable3 receives the scroller.
                            ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null)
                                scroller.post(new ScrollToPositionRunnable3(this, scroller));
                        }
                    } else {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);

                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);

                        if (description != null)
                            description.setVisibility(View.GONE);
                    }
                }
                break;

            // The fetcher depends on the item: LiveStreamInfoTask when getSourceType().isLiveStream() holds, MetadataTask
            // on an asset when isAsset() holds, otherwise FileLoadTask. infoTask is kept so onDestroy
            // can cancel it.
            case DIALOG_INTERMEDIARY:
                if (trackInfoItem != null) {
                    AudioItem item = trackInfoItem;
                    if (item.getSourceType().isLiveStream()) {
                        trackInfoItem = item;
                        StreamInfoCallback2 callback = new StreamInfoCallback2(this, item);
                        LiveStreamInfoTask liveTask = new LiveStreamInfoTask(callback);
                        infoTask = liveTask;
                        liveTask.execute(new String[]{item.getUri()});
                    } else {
                        trackInfoItem = item;
                        MetadataCallback3 callback = new MetadataCallback3(this, item);
                        if (item.isAsset()) {
                            MetadataTask metadataTask = new MetadataTask(callback);
                            infoTask = metadataTask;
                            try {
                                String trackName = item.getUri();
                                // Asset uris are relative to the playlist's folder. For example,
                                // folder "a" and uri "b.mp3" open "a/b.mp3", while an empty or
                                // null folder opens the uri as it is.
                                String folder = (playlist != null) ? playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder))
                                    trackName = folder + "/" + trackName;
                                AssetFileDescriptor afd = getAssets().openFd(trackName);
                                metadataTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new ResetMetadataRunnable(this, item));
                                }
                            }
                        } else {
                            FileLoadTask fileTask = new FileLoadTask(callback);
                            infoTask = fileTask;
                            fileTask.execute(new String[]{item.getUri()});
                        }
                    }
                } else if (handler != null)
                    handler.post(new UnableToLoadToastRunnable(this));
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Visible only when the service uses this playlist and getCurrentIndex() is not -1, the same check as
        // the goto_current_track handler.
        MenuItem mi = menu.findItem(R.id.goto_current_track);
        if (mi != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                boolean be = false;

                if (isCurrent && trackIndex != -1)
                    be = true;

                mi.setVisible(be);
            } else
                mi.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on return. EXPANDED status re-expands, SAVED
        // reloads with a one-day maximum age, and any other status leaves the list as it is.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Podcast3930_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(24 * 60 * 60 * 1000);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, which runs after this and applies it to the ListView.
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
        // The flag is raised during a configuration change and cleared again by the next onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The list state is captured here and restored in onResume after the activity is
        // recreated.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // The item is only present while a fetch is pending. onCreate uses its presence to force a
        // fresh load.
        if (trackInfoItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo)
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // The scroll offset is read from the dialog only while it is showing.
                    // Otherwise nothing is written, and onCreate falls back to 0.
                    infoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", infoScrollY);
                }
            }

        savedInstanceState.putString("TrackInfoTitle", infoTitle);
        savedInstanceState.putString("TrackInfoAlbum", infoAlbum);
        savedInstanceState.putString("TrackInfoArtist", infoArtist);
        savedInstanceState.putString("TrackInfoYear", infoYear);
        savedInstanceState.putString("TrackInfoShoutcast", infoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", infoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressShowing);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshActionPending);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);
        UiHelper.updateActionBar(getSupportActionBar(), theme);
        // The default play mode is read from preferences on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        bindAudioService();

        // Cache binding uses the same two-flag guard as bindAudioService.
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and nulls the field, so registrations stay paired across start and stop cycles.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast3930$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null)
                registerReceiver(cacheReceiver, filter);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Podcast3930$AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast3930$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast3930$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only if it is expandable and only if the manager is not busy;
        // while isBusy is true the save is skipped.
        if (playlistExpandable)
            if (!Podcast3930_PlaylistManager.isBusy(this))
                savePlaylist();

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter drops its cache reference before the cache service is unbound, and
        // refreshList will not install a null cache again.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
            adapter.setCache((AudioCache)null);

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

        // trackTitleView is looked up again by showTrackTitle. seekBar is not looked up again in
        // this class, so position updates are dropped while it is null.
        trackTitleView = null;
        seekBar = null;
        // Also clears any pending spinner request.
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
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

    static boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    static void clearTrackInfoItem(Podcast3930 podcast) {
        podcast.trackInfoItem = null;
    }

    static void resetTrackInfoScroll(Podcast3930 podcast) {
        podcast.infoScrollY = 0;
    }

    static void clearTrackInfoTask(Podcast3930 podcast) {
        podcast.infoTask = null;
    }

    static void setCurrentTimeText(Podcast3930 podcast, String time) {
        if (podcast.currentTimeView == null)
            podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
        if (podcast.currentTimeView != null)
            podcast.currentTimeView.setText(time);
    }

    //  Rescans the cache state of the list rows; onStop cancels the task held in cacheLoadTask.
    static void startCacheScan(Podcast3930 podcast) {
        // The previous task reference is replaced without being cancelled.
        podcast.cacheLoadTask = new CacheRefreshTask4(podcast);
        podcast.cacheLoadTask.execute(new Void[0]);
    }

    static void playFirstTrack(Podcast3930 podcast) {
        // playTrack reads row 0 from the list adapter, so an adapter must already be set.
        podcast.playTrack(0);
    }

    static void clearSyncPending(Podcast3930 podcast) {
        podcast.syncPending = false;
    }

    static void clearCacheSource(Podcast3930 podcast) {
        // Only this accessor changes playbackStatus in this class.
        podcast.playbackStatus = null;
    }
}
