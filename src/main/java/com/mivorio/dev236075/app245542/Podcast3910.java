/*
 * Shows one podcast's episodes in a list backed by PlaylistAdapter. Taps, context menu entries and
 * transport buttons become intents for the audio, cache, ringtone and playlist manager services.
 * Replies arrive through the four receiver classes and two service connections, which write into
 * package-visible fields such as playlist, audioService and cacheService. The playlist field is
 * the shared state: it is built from resources or handed over by the manager, kept in step with
 * the player by syncPlaylistToService, and passed to the episode screen through the manager's
 * static setter.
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

import java.io.File;
import java.io.IOException;

/**
 * List screen for one podcast playlist. It binds to AudioService and AudioCacheService and
 * registers four broadcast receivers in onStart, then releases all of them in onStop. Loading,
 * expanding and saving the playlist is done by the Podcast3910_PlaylistManager service, which
 * replies with broadcasts.
 */
public class Podcast3910 extends SherlockListActivity implements View.OnClickListener {

    // Dialog ids
    private static final int DIALOG_ABOUT = 0;
    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog. Showing the
     * loading dialog is what starts a metadata fetch, which happens in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOADING_TRACK_INFO = 3;

    /**
     * Static, so every instance of this activity in the process shares the same helper.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Static and never changed here, so download entries are always offered in the context menu.
     */
    private static boolean downloadActionsEnabled = true;
    /**
     * onStart creates and registers each receiver only while its field is null, and onStop sets
     * the field back to null after unregistering it, so a non-null field means the receiver is
     * registered.
     */
    private Podcast3910$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast3910$AudioServiceReceiver audioServiceReceiver;
    private Podcast3910$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast3910$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Computed in onCreate from the track type and file resource arrays, or restored from the
     * bundle. It decides whether onRestart and onStop talk to the playlist manager and, through
     * needRefreshAction, whether the refresh item stays in the menu.
     */
    private boolean playlistExpandable;
    /**
     * These three flags gate context menu groups 1 to 3 in onContextItemSelected, which lead to
     * setAsSound with the matching RingtoneManager type.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Gates both the share and the track info context entries in onCreateContextMenu, and the
     * handling of group 4 in onContextItemSelected.
     */
    private boolean shareEnabled = true;
    /**
     * Chooses in onCreateOptionsMenu between attaching a share provider to the share item and
     * removing that item from the menu.
     */
    private boolean shareMenuEnabled = false;
    boolean playerReady = false;
    
    /**
     * The ListView's own saved state, read from the bundle in onRestoreInstanceState and applied
     * once in onResume. It is separate from the listIndex and listTop preferences that setupList
     * restores.
     */
    private Parcelable listState;
    /**
     * A spinner request that is waiting for the refresh menu item to exist. showRefreshProgress
     * sets it when there is no item yet.
     */
    private boolean refreshInProgress;
    /**
     * Null until onCreateOptionsMenu finds the item, and kept null when the playlist is not
     * expandable. Both spinner methods check it before use.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the refresh item stays in the options menu. It follows playlistExpandable in
     * onCreate, or comes back from the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Added to list positions to get playlist indices. Nothing in this class assigns it, so list
     * rows map one to one onto playlist items.
     */
    private int listOffset;
    
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Set as soon as the cache bind is requested, so a second onStart before the connection
     * arrives does not bind twice. Cleared in onStop.
     */
    private boolean cacheBindPending;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in once.
     */
    int themeId = -1;
    
    /**
     * Shared by setRepeatMode and setShuffleMode, so a new message replaces the text of the
     * previous one instead of queueing another toast.
     */
    private Toast toast = null;
    
    // Controls
    private View trackInfoView;
    private ImageView albumArtView;
    private TextView trackTitleView;
    /**
     * Package-visible so the receivers can reach it. onStop sets it to null, and
     * AudioServiceReceiver then skips position updates until it is set again.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by AudioServiceReceiver and setCurrentTimeText, then kept for later
     * updates.
     */
    TextView currentTimeView;

    // Track title override text
    private String statusText;
    
    // Service connections
    boolean showingTrackInfo;
    /**
     * Arms one automatic play of track 0 in setupList. onCreate sets it false, and setupList
     * clears it after checking.
     */
    boolean restorePending;
    /**
     * The bound player service, filled by the player connection and set to null in onDestroy. Code
     * in this class checks it for null before calling it.
     */
    AudioService audioService;
    /**
     * startAudioService and playTrack check it to avoid a second bind, and onStop checks it to
     * decide whether to unbind.
     */
    boolean playerBound = false;
    /**
     * True between bindService and the connection callback. Together with playerBound it
     * stops a second bind.
     */
    private boolean playerServiceBinding = false;
    /**
     * The bound cache service. It is also given to PlaylistAdapter as the adapter's cache, and the
     * download and delete actions fall back to intents while it is null.
     */
    AudioCacheService cacheService;
    AudioCache audioCache;
    /**
     * onStop unbinds the cache only when this is set, and clears it together with
     * cacheBindPending.
     */
    boolean cacheServiceBound;
    
    // Track info
    AudioItem trackInfoItem;
    /**
     * The track info strings are saved under the TrackInfo keys in onSaveInstanceState and read
     * back in onCreate, so an open info dialog survives recreation. onPrepareDialog hides each
     * section whose string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog, captured in onSaveInstanceState only while the dialog is
     * showing and saved as TrackInfoScrollY.
     */
    int trackInfoScrollY;
    /**
     * The running metadata fetch. onPrepareDialog assigns it, and onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Created by the LOADED cache broadcast and by updatePlaybackUi, and cancelled and dropped in
     * onStop.
     */
    CacheSyncTask7 cacheLoadTask;
    
    // Playlist
    Playlist playlist;
    /**
     * Reloaded from PodcastPreferences every time onStart runs.
     */
    private PlayMode playbackMode = PlayMode.STREAM;
    
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation at creation time, read from the WindowManager in onCreate.
     */
    private int lastRotation = -1;
    
    /**
     * Each connection object is created once per instance and reused, because unbindService must
     * receive the same object that was given to bindService.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnectionForPodcast(this);
    private ServiceConnection cacheConnection = new PodcastCacheConnection5(this);
    /**
     * The listener is wrapped in a holder and created with the activity, so it lives as long as
     * this instance.
     */
    private PodcastListenerHolder listenerHolder = new PodcastListenerHolder(new BlinkVisibilityTask(this));
    Runnable pendingRunnable = new ProgressUpdateTask2(this);
    
    /**
     * Builds the share text for one track: title, an optional "(album, artist, date)" group, then
     * the URI, all passed through R.string.listening_to. For example, title "Ep 1", album "Show",
     * artist "Host" and no year gives "Ep 1 (Show, Host) " followed by the URI. With no title,
     * only the URI is used.
     */
    private String describeTrack(AudioItem trackItem) {
        // Starts empty. A null item, or one with neither a title nor a URI, leaves it empty, and
        // only the listening_to wrapper is returned.
        String desc = "";
        if (trackItem != null) {
            String title = trackItem.getTitle();
            if (title != null && title.length() > 0) {
                String album = trackItem.getAlbum();
                String artist = trackItem.getArtist();
                String year = trackItem.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parenthesised group is written only if at least one of album, artist or year
                // is non-empty. Commas go only between the parts that are present.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    // Example with album and year but no artist: "Ep 1" becomes "Ep 1 (Show, "
                    // plus the formatted date plus ")", and then a space and the URI follow.
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            // The year string is parsed by DateParser and shown as an abbreviated
                            // date, not as the raw text.
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasYear) {
                        // With only a year, the date follows the opening bracket directly, with no
                        // comma before it.
                        title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    title += ")";
                }
                
                // A single space separates the title part from the URI.
                if (title.length() > 0) {
                    title += " ";
                }
                
                title += trackItem.getUri();
                desc = title;
            }
            else {
                // Without a title, the URI alone is used when it is non-empty. Otherwise desc
                // stays empty.
                String postfix = trackItem.getUri();
                if (postfix != null && postfix.length() > 0) {
                    desc = trackItem.getUri();
                }
            }
        }
        
        // The result always goes through the listening_to format string, even when desc is empty.
        return getString(R.string.listening_to, desc);
    }

    /**
     * Asks SetRingtoneService to install a playlist track as a ringtone, notification or alarm
     * sound. Each failed precondition shows a toast and stops: external storage must be mounted,
     * the playlist must exist, the index must be valid, and the track must not be a live stream.
     * The outcome comes back through SetRingtoneReceiver.
     */
    private void setAsSound(int filePosition, int ringtoneType) {
        
        // The storage check runs before any playlist lookup, so with no mounted storage this toast
        // is shown whichever row was chosen.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, describeRingtoneType(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = null;
            // An index outside the playlist leaves item null, which leads to the
            // could-not-get-item toast below.
            if (playlist.isValidIndex(filePosition)) {
                item = playlist.getItem(filePosition);
            }
            if (item != null) {
                // Live stream tracks are refused with a toast that names the requested sound type.
                if (item.getTrackType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, describeRingtoneType(ringtoneType)), Toast.LENGTH_LONG).show();
                }
                else {
                    // If TelephonyManager is unavailable, the device is treated as having a phone
                    // radio.
                    boolean hasActiveData = true;
                    // getPhoneType returns PHONE_TYPE_NONE on devices without a phone radio, and
                    // that is the only case that clears the flag.
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        int type = telephonyManager.getPhoneType();
                        if (type == TelephonyManager.PHONE_TYPE_NONE) { hasActiveData = false; }
                    }
                    
                    // Only the ringtone type is refused on devices without telephony; notification
                    // and alarm sounds are still allowed.
                    if (!hasActiveData && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The service is started with an explicit class. The item itself travels
                        // as a parcelable extra, not as an index.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The service gets the item, the playlist folder and the sound type; the
                        // folder is needed to resolve relative URIs.
                        intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts an asynchronous LOAD of the saved playlist JSON. maxAge is in milliseconds. The reply
     * is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, both handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        // The intent names both an action and the manager class, so the manager can tell LOAD from
        // EXPAND and SAVE. The file name is the same JSON file that expandPlaylist and
        // savePlaylist use.
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.action.LOAD", null, 
                this, Podcast3910_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3910_playlist.json");
        // onCreate and onRestart pass 24 hours, and onCreate passes 0 while a track info dialog is
        // being restored.
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and only swaps in the new playlist afterwards. It then
     * restores the scroll position written by saveListState and runs any pending auto-play once.
     * It can be called again every time a playlist arrives.
     */
    void setupList(ListView listview) {
        // Bind the list adapter to the ListView and restore its scroll position
        if (listview != null) {
            // The first call builds the adapter with whatever cacheService holds at that moment,
            // which is null if the cache connection has not arrived yet.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(Podcast3910.this, playlist, cacheService, R.layout.podcast_list_row_podcast3910);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    // Later calls keep the same adapter and row layout and only hand it the new
                    // playlist, so there is never more than one adapter.
                    adapter.setPlaylist(playlist);
                    // The cache service may not be bound yet. In that case the adapter keeps
                    // whatever cache it already has.
                    if (cacheService != null) {
                        adapter.setAudioCache(cacheService);
                    }
                }
            }
            
            // These are the activity-private preferences that saveListState writes in onPause and
            // before a refresh, under the same listIndex and listTop keys.
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                // With nothing saved, both values default to 0, which scrolls the list to the top.
                getListView().setSelectionFromTop(index, top);
            }

            // Auto-play starts only if the service is stopped, or paused on a different playlist,
            // so it never overrides a paused session of this playlist. The flag is cleared whether
            // or not playback was started.
            if (restorePending && playlist != null && audioService != null) {
                boolean isPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistPlaying)) {
                    playTrack (0);
                }
                restorePending = false;
            }
        }
    }

    /**
     * Applies the repeat mode to the service and to the playlist, then stores its name under
     * REPEAT_MODE. A null or empty message skips the toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {

        // The service, the playlist and the stored preference all receive the same mode, so the
        // indicator cycle in onClick, which reads the preference, starts from the mode in effect.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        
        // The mode is stored in a separately named preferences file, not in the activity
        // preferences. onClick reads it back from the same file under the same REPEAT_MODE key.
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the next tap on the repeat indicator reads the
                // value just stored.
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                // One Toast is reused, so rapid changes replace the text instead of queueing
                // several toasts.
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
     * Shuffle changes reach the service and the playlist but are not stored in preferences.
     * getPlayOrder later reads them back from the playlist or, with no playlist, from the service.
     * A null or empty message skips the shared toast.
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
     * Remembers the text so it survives recreation. The view is looked up lazily because playTrack
     * and onStop clear the cached reference.
     */
    void setTrackTitle(String text) {
        // The text is stored before the view lookup, so it is saved as StatusText even when the
        // view cannot be found.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // Whether the downloaded file for the given URI exists in the cache
    boolean isDownloaded(String url) {
        // Checks for the file at the path the cache service maps this URI to. It is false whenever
        // the cache service is not bound or the URI is null or empty.
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getFilePath(url)).exists();
    }
    
    /**
     * Plays the track at a playlist index. The index is also used as an adapter position, so the
     * list adapter must already be set. If the service is not bound, only the playlist's current
     * index changes.
     */
    final void playTrack(int index) {
        
        if (playlist != null) {
            // The current index is set before anything else, so the row shows as current even when
            // no service is bound.
            playlist.setCurrentIndex(index);
        }
        
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                // The playlist is handed to the service before the play intent, so TRACK_INDEX is
                // read against this playlist.
                audioService.setPlaylist(playlist);
                audioService.updateState();
                audioService.setUserRequested(true);
                
                // The play action string comes from the service instance, and the intent targets
                // the service's exact class.
                Intent intent = new Intent(audioService.getActionPlay(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
                
                // Check if the cache has a last play position for the audio file
                if (cacheService != null) {
                    // For example, a saved 42000 is sent as SEEK_TO 42000 and a saved 0 is sent as
                    // 0, while a negative value adds no extra at all.
                    int lastPosition = cacheService.getSavedPosition(item.getUri());
                    // A negative saved position means none is stored. Zero or more resumes from
                    // that position.
                    if (lastPosition >= 0) {
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", lastPosition);
                    }
                }
                
                startService(intent);
                // Dropped so the next setTrackTitle looks the view up again.
                trackTitleView = null;

                // The play intent is also used to bind, so the service started above is the one
                // this activity connects to.
                if (!playerBound) {
                    // The pending flag is set before bindService so that startAudioService, which
                    // checks it, does not start another bind.
                    playerServiceBinding = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }
    

    /**
     * Hands this tab's playlist to the audio service and carries over the current track and
     * playback position. If the service has no playlist yet, the tab playlist is simply assigned.
     * If the service is playing a different playlist, it is left untouched.
     */
    static void syncPlaylistToService(Podcast3910 tab, Playlist podcastPlaylist) {
        
        // If audio service isn't running then there's nothing to sync...
        if (tab.audioService == null || podcastPlaylist == null) return;
        
        // The service's playlist before the handover. When it is null, the method goes straight to
        // assigning the tab playlist.
        Playlist serviceMasterPlaylist = tab.audioService.getPlaylist();
        
        if (serviceMasterPlaylist != null) {

            Playlist.prepareSync();

            // Sync the service's master playlist to the tab playlist
            if (!serviceMasterPlaylist.contentEquals(tab.playlist)) {
                // The contents differ but it is the same playlist, so the current index has to be
                // found again in the tab playlist.
                if (!serviceMasterPlaylist.isSameAs(podcastPlaylist)) return;
                                
                // Callers pass tab.playlist itself, so the contentEquals test above and isSameAs
                // look at the same playlist.
                int index = serviceMasterPlaylist.getCurrentIndex();
                // The service's index is discarded if it is -1 or points at a different item than
                // the one actually playing. The lookup then tries the item itself and falls back
                // to its URI.
                if (index == -1 || !AudioItem.isSame(serviceMasterPlaylist.getItem(index), tab.audioService.getCurrentItem())) {
                    index = -1;
                    AudioItem audioItem = tab.audioService.getCurrentItem();
                    if (audioItem != null) {
                        // Example: the service index is 3, but the playing item is no longer item
                        // 3. The index becomes -1, the item is found at 5 in the tab playlist, and
                        // the tab's current index becomes 5.
                        index = podcastPlaylist.indexOf(audioItem);
                        if (index == -1) {
                            String url = audioItem.getUri();
                            // The URI lookup finds the track when indexOf does not match the item
                            // object itself.
                            index = podcastPlaylist.indexOfUri(url);
                        }
                    }
                }
                // If no match is found, the index stays -1 and the tab playlist keeps its own
                // current index.
                if (podcastPlaylist.isValidIndex(index)) {
                    podcastPlaylist.setCurrentIndex(index);
                }
            }
            
            // Carry over the service's playback position
            podcastPlaylist.setPlaybackPosition(tab.audioService.getPlaybackPosition());
        }
        
        // Assign the tab playlist to the service
        tab.audioService.setPlaylist(podcastPlaylist);
        // Also reached when the service held no playlist, so the first sync simply assigns the tab
        // playlist. updateState follows setPlaylist here, as it does everywhere else in this
        // class.
        tab.audioService.updateState();
    }
    
    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, so callers pass only the three constants.
     */
    private String describeRingtoneType(int ringtoneType) {
        // Used for the toasts in setAsSound, which receives only TYPE_RINGTONE, TYPE_NOTIFICATION
        // or TYPE_ALARM from onContextItemSelected.
        String describe;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                describe = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                describe = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                describe = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return describe;
    }
    

    /**
     * Builds a fresh playlist synchronously, puts it in the playlist manager, and asks the manager
     * to expand it and save the result to the JSON file. The refresh spinner stays up until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast. If the build fails, the list is rebound
     * with the current playlist.
     */
    final void expandPlaylist() {
        
        // The intent is addressed to the manager with the EXPAND action. Its extras are added only
        // when the build below succeeds.
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3910_PlaylistManager.class);
        // Must match the base folder used in onCreate, so that expanded and resource-built
        // playlists resolve files in the same place.
        String baseFolder = "Podcast3910/podcast_playlist_245542_236075_3910";
        // The expander takes the same base folder, MANUAL expand mode, OFF repeat and episode
        // activity class as the resource build in onCreate, plus the shuffle order of the current
        // playlist.
        PlaylistExpander expander = new PlaylistExpander(this)
            .setBaseFolder(baseFolder)
            .setExpandMode(ExpandMode.MANUAL)
            .setShuffleMode(getPlayOrder())
            .setRepeatMode(RepeatMode.OFF)
            .setActivityClass("com.mivorio.dev236075.app245542.Podcast3910_Episode");
        
        // build runs synchronously on the calling thread before any intent is sent. A null result
        // means no request is sent and no spinner appears.
        Playlist updatedPlaylist = expander.build();
        
        if (updatedPlaylist != null) {
            // The playlist goes through a static setter, not an intent extra. It must be set
            // before startService.
            Podcast3910_PlaylistManager.setPlaylist(updatedPlaylist);
            // The four resource arrays and the file name travel as extras, while the playlist
            // itself comes from the static setter just above.
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3910_track_files);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3910_track_titles);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3910_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3910_track_types);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3910_playlist.json");
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // Rebinding with the current playlist also restores the saved scroll position through
            // setupList.
            setupList(getListView());
        }
    }
    
    /**
     * Priority is this playlist's shuffle mode, then the service's, then SEQUENTIAL. For example,
     * before any playlist exists and with no service bound, the result is SEQUENTIAL.
     */
    final ShuffleMode getPlayOrder() {
        ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    /**
     * Stores the first visible row and its pixel offset so setupList can restore them with
     * setSelectionFromTop. An empty list has no child at 0, so the offset falls back to 0. Player
     * state and current track are stored too, and commit writes synchronously.
     */
    private void saveListState() {
        // Save scroll position
        int position = getListView().getFirstVisiblePosition();
        // Example: first visible row 12 scrolled up by 30 pixels gives listIndex 12 and listTop
        // -30, which setSelectionFromTop puts back exactly.
        View itemView = getListView().getChildAt(0);
        int offset = itemView == null ? 0 : itemView.getTop();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    // The player state is stored by enum name, and the current track may be -1
                    // when no track is selected.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    

    /**
     * True only when the bound service holds this same playlist. The receivers use it to ignore
     * broadcasts about other playlists.
     */
    final boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    
    /**
     * Share text is chosen in this order: the service's now-playing text plus the current URI
     * while the service is active; otherwise this playlist's current track; otherwise the app
     * name.
     */
    private Intent buildShareIntent() {
        String description = "";
        
        // Build a share intent from the currently playing track
        if (audioService != null && audioService.isActive()) {
            // Example: now-playing text "Ep 1" with a current item gives the listening_to text for
            // "Ep 1", a space, then the item's URI. If the text is empty or the no_track
            // placeholder, only the URI remains.
            String trackTitle = audioService.getNowPlayingText();
            // The no_track placeholder is not shared as if it were a title.
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, trackTitle);
            }
            
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (description.length() > 0) {
                    description += " ";
                }
                description += audioItem.getUri(); 
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Without an active service, the playlist's current item goes through describeTrack,
            // which already wraps the text in listening_to.
            AudioItem item = playlist.getCurrentItem();
            description = describeTrack(item);
        }
        
        // Falls back to the app name for this theme when neither branch produced any text.
        if (description.length() == 0) {
            String appName = UiHelper.getAppName(this, themeId);
            description = getString(R.string.listening_to, appName);
        }
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A plain-text ACTION_SEND intent with the text as EXTRA_TEXT, the same shape
        // onContextItemSelected builds for a single row.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        return intent;
    }

    /**
     * If the refresh menu item does not exist yet, the request is remembered in refreshInProgress
     * and replayed by onCreateOptionsMenu. The flag is also saved across recreation as
     * StartProgressWhenActionReady.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // The action view replaces the refresh icon with an indeterminate progress layout. The
            // pending flag is cleared because the request is now applied.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            refreshInProgress = true;
        }
    }
    
    /**
     * Clears the pending flag even when there is no menu item, so a later menu creation does not
     * show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            // A null action view puts the item's normal icon back.
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
    
    /**
     * Saves asynchronously through the playlist manager. The playlist is passed by static setter
     * before the intent is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.action.SAVE", null, this, Podcast3910_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3910_playlist.json");
        // The static setter runs before startService, so the manager reads this playlist when it
        // handles SAVE. A null playlist is handed over unchanged.
        Podcast3910_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Binds without starting a playback action. Both flags are checked so a bind already in flight
     * is not repeated. PLAYER_TYPE carries the same value as the other play requests in this
     * class.
     */
    final void startAudioService () {
        if (!playerBound && !playerServiceBinding) {
            playerServiceBinding = true;
            // Only binds. BIND_AUTO_CREATE creates the service if needed, but unlike playTrack,
            // startService is not called first.
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
    @Override
    protected void onActivityResult(int request, int result, Intent intent) {
        super.onActivityResult(request, result, intent);
    }
    
	@Override
	public void onBackPressed() {
	    // AdManager is notified before the default back handling runs.
	    AdManager.onActivitySaved (this);
		super.onBackPressed();
	}

	/**
	 * Transport buttons. Prev and next go to the service only when it is playing this playlist.
	 * Otherwise they move this playlist's cursor locally and refresh the rows.
	 */
	@Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play sends the playlist's current index, or 0 with no playlist. Unlike playTrack, it
            // adds no SEEK_TO and does not bind.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The service receives this playlist first, so TRACK_INDEX refers to it.
                    audioService.setPlaylist(playlist);
                    audioService.updateState();
                    Intent intent = new Intent(audioService.getActionPlay(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop go to the service whatever playlist it holds, unlike prev and
                    // next, which check isPlaylistPlaying.
                    Intent intent = new Intent(audioService.getActionPause(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getActionStop(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getActionPrevious(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    // Without the service on this playlist, previous only moves the local cursor
                    // and the rows redraw to show it. Nothing starts playing.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getActionNext(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the box works as an
                // on/off toggle with a matching toast.
                ShuffleMode shuffleMode = getPlayOrder();
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    shuffleMode = ShuffleMode.SHUFFLE;
                    setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                    setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box) {
                // The cycle is OFF to ONE_TRACK to ALL_TRACKS and back to OFF. It starts from the
                // stored preference, which defaults to OFF, and valueOf throws if the stored name
                // matches no RepeatMode constant.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE)
                    .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                String repeatText;
                switch (repeatMode) {
                    case OFF:
                        repeatMode = RepeatMode.ONE_TRACK;
                        repeatText = getString(R.string.repeating_current_song);
                        setRepeatMode(repeatMode, repeatText);
                        break;
                    case ONE_TRACK:
                        repeatMode = RepeatMode.ALL_TRACKS;
                        repeatText = getString(R.string.repeating_all_songs);
                        setRepeatMode(repeatMode, repeatText);
                        break;
                    case ALL_TRACKS:
                        repeatMode = RepeatMode.OFF;
                        repeatText = getString(R.string.repeat_is_off);
                        setRepeatMode(repeatMode, repeatText);
                        break;
                }
            }
        }
    }
    
	/**
	 * Item id is the list position and group id selects the action. The groups match those added
	 * in onCreateContextMenu: 4 share, 6 info, 11 download and play, 12 download, 13 cancel, 14
	 * stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Groups 1 to 3 set a ringtone,
	 * notification or alarm sound. Unknown groups fall through to super.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        
        // Stays true for every handled group. Unknown groups return super's result directly
        // instead.
        boolean handled = true;
        switch (item.getItemId()) {
            // An id of -1 means the menu was not opened on a row.
            case -1: // Not on an item, return without processing
                return super.onContextItemSelected(item);
            default:
                // The item id carries the list position, and listOffset turns it back into a
                // playlist index. With the offset at 0, row 3 is index 3.
                int filePosition = item.getItemId() + listOffset;
                switch (item.getGroupId()) {
                    case 1: if (ringtoneEnabled) { setAsSound(filePosition, RingtoneManager.TYPE_RINGTONE); } break;
                    case 2: if (notificationEnabled) { setAsSound(filePosition, RingtoneManager.TYPE_NOTIFICATION); } break;
                    case 3: if (alarmEnabled) { setAsSound(filePosition, RingtoneManager.TYPE_ALARM); } break;
                    case 4:
                        if (shareEnabled) {
                            
                            Intent shareIntent = null;
                            
                            if (playlist != null) {
                                AudioItem trackItem = playlist.getItem(filePosition);
                                if (trackItem != null) {
                                    String description = describeTrack(trackItem);
                                    if (description.length() == 0) {
                                        String appName = UiHelper.getAppName(this, themeId);
                                        description = getString(R.string.listening_to, appName);
                                    }
                                    
                                    shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                                }
                                else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            
                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }
                        break;
                    case 6:
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(filePosition);
                            if (audioItem != null) {
                                audioItem.getTrackType().isLiveStream();
                                // Storing the item also marks a fetch as pending, so
                                // onSaveInstanceState saves it as GettingTrackInfo.
                                trackInfoItem = audioItem;
                                // Only the loading dialog is shown here. onPrepareDialog starts
                                // the fetch for trackInfoItem.
                                showDialog(DIALOG_LOADING_TRACK_INFO);
                            }
                        }
                        break;
                    case 11:
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(filePosition);
                            // Download needs an item that is downloadable and not a live stream.
                            // For any other item, the entry does nothing.
                            if (track != null && track.isDownloadable()) {
                                if (!track.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        // When the cache service is bound, it is called directly.
                                        // Otherwise the same request is sent as an intent, and the
                                        // DOWNLOADED broadcast carries AUTOPLAY back so
                                        // AudioCacheServiceReceiver can start playback.
                                        cacheService.download(track.getUri(), false, true);
                                    }
                                    else {
                                        Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, 
                                            getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", track.getUri());
                                        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                        break;
                    case 12:
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(filePosition);
                            if (track != null && track.isDownloadable()) {
                                if (!track.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        // Same as the download-and-play entry, but with autoplay
                                        // off.
                                        cacheService.download(track.getUri(), false, false);
                                    }
                                    else {
                                        Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, 
                                            getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", track.getUri());
                                        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                        break;
                    case 13:
                        // Cancel needs the bound cache service. Unlike download and delete, no
                        // intent is sent when it is null.
                        if (playlist != null && cacheService != null) {
                            AudioItem item2 = playlist.getItem(filePosition);
                            if (item2 != null) {
                                cacheService.cancelDownload(item2.getUri());
                            }
                        }
                        break;
                    case 14:
                        // The stream and play entries both go through playTrack with the same
                        // index.
                        playTrack (filePosition);
                        break;
                    case 15:
                        playTrack (filePosition);
                        break;
                    case 16:
                        // Pause and stop act only when the row is the current track of the
                        // playlist the service is playing.
                        if (audioService != null && playlist != null) {
                            boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                            boolean playingTrack = playingPlaylist && playlist.isCurrentIndex(filePosition);
                            if (playingPlaylist && playingTrack) {
                                // updateState and setUserRequested run before the pause intent, in
                                // the same order playTrack uses.
                                audioService.updateState();
                                audioService.setUserRequested(true);
                                Intent intent = new Intent(audioService.getActionPause(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        break;
                    case 17:
                        if (audioService != null && playlist != null) {
                            boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                            boolean playingTrack = playingPlaylist && playlist.isCurrentIndex(filePosition);
                            if (playingPlaylist && playingTrack) {
                                audioService.updateState();
                                audioService.setUserRequested(true);
                                Intent intent = new Intent(audioService.getActionStop(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        break;
                    case 18:
                        // Rewinding the playing track seeks to 0 and also resets its saved
                        // position. For any other track only the saved position is reset, which
                        // needs the cache service. The rows are refreshed only if something
                        // changed.
                        if (audioService != null && playlist != null) {
                            // Example: the service plays this playlist at index 2 and row 2 is
                            // rewound, so the service seeks to 0 and the cached position becomes
                            // 0. Rewinding row 5 instead only stores 0 for its URI.
                            boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                            boolean playingTrack = playingPlaylist && playlist.isCurrentIndex(filePosition);
                            boolean updatedItem = false;
                            if (playingPlaylist && playingTrack) {
                                audioService.updateState();
                                audioService.setUserRequested(true);
                                audioService.seekTo(0);
                                if (cacheService != null) {
                                    String url = playlist.getUri(filePosition);
                                    cacheService.putInt(url, 0);
                                }
                                updatedItem = true;
                            }
                            else if (cacheService != null) {
                                String url = playlist.getUri(filePosition);
                                cacheService.putInt(url, 0);
                                updatedItem = true;
                            }
                            
                            if (updatedItem) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19:
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(filePosition);
                            if (track != null) {
                                if (cacheService != null) {
                                    // Delete goes straight to the bound cache service, or through
                                    // a DELETE intent when it is not bound. The DELETED broadcast
                                    // then shows a toast for this playlist's files.
                                    cacheService.delete(track.getUri());
                                }
                                else {
                                    Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, 
                                        getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", track.getUri());
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
        }
        
        return handled;
    }
    
    /**
     * Restores dialog and title state, then picks the playlist source. If the manager is already
     * loading or expanding, it waits for the broadcast. A non-expandable playlist is built from
     * resources immediately. Otherwise the saved JSON is loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout is set first because getListView and findViewById below depend on it.
        setContentView(R.layout.audio_list);
        
        if (themeId == -1) {
            themeId = UiHelper.getThemeId(this); 
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar is styled with the theme id resolved just above.
            UiHelper.configureActionBar(actionBar, false, themeHelper.getValue(this, "button_grid"));
            UiHelper.applyActionBarTheme(this, actionBar, themeId);
        }
        
        ListView listview = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listview);
        
        // Set frosting alpha level for ListView
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB with alpha 0x7F, which is 127 of 255 (about 50%), over dark grey.
            int backColor = 0x7F333333;
            frostingView.setBackgroundColor(backColor);
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            
            // Every read uses a key that onSaveInstanceState writes. Missing keys give false, null
            // or 0.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            
            // A saved item means a track info fetch was in progress. It is restored so the loading
            // dialog can start it again.
            AudioItem trackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfo != null) {
                gettingTrackInfo = true;
                trackInfoItem = trackInfo;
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
                // setTrackTitle also writes the text back into statusText.
                setTrackTitle(statusText);
            }
            
            // The spinner request, refresh item flag and expandable flag are restored so
            // onCreateOptionsMenu can rebuild the menu as it was.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Auto-play is never armed at creation, so setupList will not start playback by itself.
        restorePending = false;

        // If a request from an earlier instance is still running in the manager, no new load or
        // build is started here.
        if (!Podcast3910_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3910_track_types, R.array.Podcast3910_track_files);
            if (!playlistExpandable) {
                // A non-expandable playlist is built synchronously from the resource arrays and
                // listed at once, with no round trip through the manager.
                playlist = new PlaylistExpander(this)
                    .setBaseFolder("Podcast3910/podcast_playlist_245542_236075_3910")
                    .setTrackResources(this, R.array.Podcast3910_track_files, R.array.Podcast3910_track_titles,
                        R.array.Podcast3910_track_descriptions, R.array.Podcast3910_track_types)
                    .setExpandMode(ExpandMode.MANUAL)
                    .setShuffleMode(getPlayOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setActivityClass("com.mivorio.dev236075.app245542.Podcast3910_Episode").build();
                setupList(listview);
            }
            else {
                // An expandable playlist gets the refresh item and requests the saved JSON.
                // PlaylistManagerReceiver lists it, or falls back to expandPlaylist.
                needRefreshAction = playlistExpandable;
                // 86400000 ms is 24 hours. While a track info dialog is being restored, 0 is
                // passed instead.
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0);
            }
        }
        else {
            // With saved state, these flags already came from the bundle. Only a fresh start
            // recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3910_track_types, R.array.Podcast3910_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            // An expansion that is already running gets its spinner back.
            if (Podcast3910_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        // The banner goes into the contentLayout container.
        AdManager.showBannerAd(this, layout);
        
        ThemeApplier.apply(this);
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            lastRotation = d.getRotation();
        }
    }

    /**
     * Rows that can play without downloading get play, pause, stop, rewind and delete entries.
     * These are rows with no item, a non-downloadable item, a local file, or an item already
     * cached. All other rows get download, cancel and stream entries. No action entries are added
     * until the cache service is bound, but share is still offered. Item ids use the list position
     * without listOffset, and onContextItemSelected adds the offset back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because onCreate registers the menu only on the ListView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int filePosition = info.position + listOffset;
        if (playlist != null) {
            // Positions outside the playlist get no menu at all, not even a header.
            if (playlist.isValidIndex(filePosition)) {
                AudioItem audioItem = playlist.getItem(filePosition);
                
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // Without the cache service, neither play nor download entries are added, because
                // choosing between them needs the cache status.
                if (cacheService != null) {
                    // The null check comes first so the other tests do not dereference a missing
                    // item.
                    if (audioItem == null || !audioItem.isDownloadable() || audioItem.isLocalFile() || cacheService.isReady(audioItem.getUri())) {
                        boolean isPlaylistPlaying = audioService != null && playlist.isSameAs(audioService.getPlaylist());
                        boolean isCurrentTrack = isPlaylistPlaying && playlist.isCurrentIndex(filePosition);
                        // The playlist's own player state is used here, while the download branch
                        // below asks the service directly.
                        PlayerState playerState = playlist.getPlayerState();
    
                        // Play is offered unless this row is the current track and already
                        // playing.
                        if (!isCurrentTrack || playerState != PlayerState.Playing) {
                            menu.add(15, info.position, 0 , R.string.audio_context_menu_play);
                        }
                        
                        if (isCurrentTrack) {
                            // Preparing counts as playing for pause, so a track still buffering
                            // can be paused.
                            if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                                menu.add(16, info.position, 0 , R.string.audio_context_menu_pause);
                            }
                            
                            // Stop is offered in every player state except Stopped.
                            if (playerState != PlayerState.Stopped) {
                                menu.add(17, info.position, 0 , R.string.audio_context_menu_stop);
                            }
                            
                            if (audioService != null) {
                                // For the current track, rewind depends on the live playback
                                // position. For other rows, it depends on the saved position in
                                // the cache.
                                if (audioService.getCurrentPosition() > 0) {
                                    menu.add(18, info.position, 0 , R.string.audio_context_menu_rewind);
                                }
                            }
                        }
                        else {
                            int lastPosition = cacheService.getSavedPosition(audioItem.getUri());
                            if (lastPosition > 0) {
                                menu.add(18, info.position, 0 , R.string.audio_context_menu_rewind);
                            }
                        }
                
                        // Delete is offered only when the cache reports the item ready.
                        if (audioItem != null && cacheService.isReady(audioItem.getUri())) {
                            menu.add(19, info.position, 0 , R.string.audio_context_menu_delete);
                        }
                    }
                    else {
                        // Download actions
                        if (downloadActionsEnabled) {
                            String url = audioItem.getUri();
                            boolean canDownload = true;
                            if (cacheService != null) {
                                // For example, a DOWNLOADING item hides both download entries but
                                // gets the cancel entry below.
                                CacheStatus cacheStatus = cacheService.getStatus(url);
                                // Download is hidden while the item is queued, downloading,
                                // already downloaded, or playing.
                                if (cacheStatus == CacheStatus.QUEUED || 
                                    cacheStatus == CacheStatus.DOWNLOADING ||
                                    cacheStatus == CacheStatus.DOWNLOADED || 
                                    cacheStatus == CacheStatus.PLAYING) {
                                    canDownload = false;
                                }
                            }
                            
                            if (canDownload) {
                                // Download and play is hidden while the item is streaming, but
                                // plain download is still offered.
                                if (cacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
                                    menu.add(11, info.position, 0 , R.string.audio_context_menu_download_and_play);
                                }
                                menu.add(12, info.position, 0 , R.string.audio_context_menu_download);
                            }
                        }
                        
                        String url = audioItem.getUri();
                        // Cancel is offered only while the status is DOWNLOADING, not while the
                        // item is QUEUED.
                        boolean isDownloading = cacheService != null && 
                            cacheService.getStatus(url) == CacheStatus.DOWNLOADING;
                        if (isDownloading) {
                            menu.add(13, info.position, 0 , R.string.audio_context_menu_cancel_download);
                        }
                        
                        // Stream
                        boolean canStream = true;
                        url = audioItem.getUri();
                        if (cacheService != null) {
                            CacheStatus cacheStatus = cacheService.getStatus(url);
                            // Stream is hidden while the item is streaming, downloading,
                            // downloaded, or playing.
                            if (cacheStatus == CacheStatus.STREAMING ||
                                cacheStatus == CacheStatus.DOWNLOADING ||
                                cacheStatus == CacheStatus.DOWNLOADED || 
                                cacheStatus == CacheStatus.PLAYING) {
                                canStream = false;
                            }
                        }
                        
                        if (canStream) {
                            menu.add(14, info.position, 0 , R.string.audio_context_menu_stream);
                        }
                        
                        // Unlike the ready branch, pause and stop here ask the service whether it
                        // is playing or paused.
                        boolean isPlaylistPlaying = audioService != null && playlist.isSameAs(audioService.getPlaylist());
                        boolean isCurrentTrack = isPlaylistPlaying && playlist.isCurrentIndex(filePosition);
                        if (isCurrentTrack && audioService.isPlaying()) {
                            menu.add(16, info.position, 0 , R.string.audio_context_menu_pause);
                        }
                        
                        if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(17, info.position, 0 , R.string.audio_context_menu_stop);
                            if (audioService != null) {
                                if (audioService.getCurrentPosition() > 0) {
                                    menu.add(18, info.position, 0 , R.string.audio_context_menu_rewind);
                                }
                            }
                        }
                        else {
                            int lastPosition = cacheService.getSavedPosition(audioItem.getUri());
                            if (lastPosition > 0) {
                                menu.add(18, info.position, 0 , R.string.audio_context_menu_rewind);
                            }
                        }
                    }
                }
            
                // Share and track info are both added for every valid row, even before the cache
                // service is bound.
                if (shareEnabled) {
                    menu.add(4, info.position, 0 , R.string.audio_context_menu_share);
                    menu.add(6, info.position, 0 , R.string.audio_context_menu_track_info);
                }
            }
        }
    }
    
	/**
	 * Managed dialogs. The track info view is kept in a field so onPrepareDialog can fill it every
	 * time the dialog is shown.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // Managed dialogs are created once per id and reused by showDialog, so the
                // inflated view is kept and filled in onPrepareDialog each time instead of here.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, 
                        new DismissFlagClickListener(this))
                    .setOnCancelListener(new DismissFlagCancelListener2(this))
                    .create();
                break;
            case DIALOG_LOADING_TRACK_INFO:
            	ProgressDialog progressDialog = new ProgressDialog(this);
            	dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the loading dialog goes to CancelTaskCancelListener, which is given
                // this activity.
                progressDialog.setOnCancelListener(new CancelTaskCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
		return dialog;
    }

    /**
     * The share provider receives the share intent only when the menu is built. The refresh item
     * is kept only for expandable playlists, and a spinner requested earlier is applied now.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_list_options_menu, menu);
	    
	    if (shareMenuEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	            ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
	            if (mShareActionProvider != null) {
	                // The provider keeps its share history in share_history.xml.
	                mShareActionProvider.setShareHistoryFileName("share_history.xml");
	                mShareActionProvider.setShareIntent(buildShareIntent());
                }
	        }
	    }
	    else {
	        menu.removeItem(R.id.share);
	    }

	    // UiHelper's common items are added after the share item is handled and before the refresh
	    // item is resolved.
	    UiHelper.inflateCommonMenu(inflater, menu, true);
	    
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is applied now through
            // showRefreshProgress, which then clears the flag.
            if (refreshInProgress) {  showRefreshProgress(); }
        }
        else {
            // For a non-expandable playlist, the refresh item is removed and refreshMenuItem stays
            // null.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
	    return super.onCreateOptionsMenu(menu);
    }
	

	/**
	 * Cancels a running track info fetch and drops the service and image references so this
	 * instance can be collected.
	 */
	@Override
	protected void onDestroy() {
	    AdManager.onActivityDestroyed (this);
		super.onDestroy();
		AudioService service = audioService;
        if (trackInfoTask != null) {
            // cancel(true) allows a fetch that is already running to be interrupted.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
		audioService = null;
        if (albumArtView != null) {
  		    // Both drawables are cleared before the view is dropped, so the view no longer holds
  		    // the album art images.
  		    albumArtView.setImageDrawable(null);
  		    albumArtView.setBackgroundDrawable(null);
		    albumArtView = null;
        }
	}

	/**
	 * Opens the episode screen after any interstitial ad. The playlist is passed through the
	 * manager's static setter. CLEAR_TOP reuses an existing episode screen if there is one.
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int filePosition = position + listOffset;
        if (filePosition >= 0) {
            Intent intent = new Intent(this, Podcast3910_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", filePosition);
            // The episode screen gets the playlist through the manager's static setter, since only
            // TRACK_INDEX travels in the intent.
            Podcast3910_PlaylistManager.setPlaylist(playlist);
            StartActivityTask onClick = new StartActivityTask (this, intent);
            AdManager.showInterstitialAd (this, onClick);
        }
        
        super.onListItemClick(l, v, position, id);
    }

	/**
	 * Unhandled items fall through to UiHelper and then to super.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved first so setupList can restore it when the expanded
                // playlist arrives.
                saveListState();
                expandPlaylist();
            	break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                break;
            case R.id.goto_current_track:
                // The jump opens the episode screen for the current track only when the service
                // plays this playlist and a track is current. Otherwise a toast says there is
                // none.
                if (playlist != null && audioService != null) {
                    boolean isPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (isPlaylistPlaying && currentTrack != -1) {
                        Intent playIntent = new Intent(this, Podcast3910_Episode.class);
                        playIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        playIntent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast3910_PlaylistManager.setPlaylist(playlist);
                        startActivity(playIntent);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
		    case R.id.shuffle_mode_on:
		        // Shuffle changes from the menu pass no message, so no toast appears.
		        setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
		    case R.id.shuffle_mode_off:
		        setShuffleMode(ShuffleMode.SEQUENTIAL, null);
		        break;
            case R.id.repeat_mode_off:
                // Repeat items need a playlist. Without one, the result is false and the item
                // falls through to UiHelper and super.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    result = false;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getActionStop(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case R.id.preferences:
		        Intent intent = new Intent(this, PodcastPreferences.class);
		        startActivity(intent);
	        	break;
            default:
            	result = false;
        }
        
        // Short-circuit order: UiHelper is asked only when this switch returned false, and super
        // only when UiHelper also declined.
        return result || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onPause() {
	    AdManager.onActivityPaused (this);
		super.onPause();
		// Scroll position and player state are written every time the activity leaves the
		// foreground.
		saveListState();
        // Cleared on every pause. onRetainNonConfigurationInstance sets it again.
        retainingInstance = false;
	}
	
	/**
	 * For the info dialog, each metadata section is hidden when its value is empty. For the
	 * loading dialog, a fetch task is chosen: stream metadata for live streams, the file
	 * descriptor for assets, or the file loader for anything else.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
            case DIALOG_TRACK_INFO:
            	// The view is filled only while the info flag is set and onCreateDialog has
            	// inflated it. Otherwise the dialog shows its previous contents.
            	if (showingTrackInfo && trackInfoView != null) {
            		TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            		if (textView != null) {
                    	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    		textView.setText(trackInfoTitle);
                    	}
                    	else {
                    		// An empty title shows a placeholder instead of hiding the section,
                    		// unlike every other field.
                    		textView.setText(getString(R.string.track_has_no_title));
                    	}
                    }
            		
            		{
	                	// Each section is a heading, a divider line and a text view, and all three
	                	// are hidden or shown together. For example, an empty artist hides the
	                	// artist heading, line and text.
	                	View cap = trackInfoView.findViewById(R.id.artist_heading);
	                	View line = trackInfoView.findViewById(R.id.artist_line);
	                	textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	                	if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
	                        if (cap != null) { cap.setVisibility(View.GONE); }
	                        if (line != null) { line.setVisibility(View.GONE); }
	                        if (textView != null) { textView.setVisibility(View.GONE); }
	                	}
	                	else {
	                        if (cap != null) { cap.setVisibility(View.VISIBLE); }
	                        if (line != null) { line.setVisibility(View.VISIBLE); }
	                        if (textView != null) {
	                        	textView.setText(trackInfoArtist);
	                        	textView.setVisibility(View.VISIBLE);
	                        }
	                	}
                    }

            		{
	                	View cap = trackInfoView.findViewById(R.id.album_heading);
	                	View line = trackInfoView.findViewById(R.id.album_line);
	                	textView = (TextView) trackInfoView.findViewById(R.id.album_text);
	                	if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
	                        if (cap != null) { cap.setVisibility(View.GONE); }
	                        if (line != null) { line.setVisibility(View.GONE); }
	                        if (textView != null) { textView.setVisibility(View.GONE); }
	                	}
	                	else {
	                        if (cap != null) { cap.setVisibility(View.VISIBLE); }
	                        if (line != null) { line.setVisibility(View.VISIBLE); }
	                        if (textView != null) {
	                        	textView.setText(trackInfoAlbum);
	                        	textView.setVisibility(View.VISIBLE);
	                        }
	                	}
            		}
                    
            		{
	                	View cap = trackInfoView.findViewById(R.id.year_heading);
	                	View line = trackInfoView.findViewById(R.id.year_line);
	                	textView = (TextView) trackInfoView.findViewById(R.id.year_text);
	                	if (trackInfoYear == null || trackInfoYear.length() == 0) {
	                        if (cap != null) { cap.setVisibility(View.GONE); }
	                        if (line != null) { line.setVisibility(View.GONE); }
	                        if (textView != null) {
	                        	textView.setVisibility(View.GONE);
	                        }
	                	}
	                	else {
	                        if (cap != null) { cap.setVisibility(View.VISIBLE); }
	                        if (line != null) { line.setVisibility(View.VISIBLE); }
	                        if (textView != null) {
	                        	textView.setText(trackInfoYear);
	                        	textView.setVisibility(View.VISIBLE);
	                        }
	                	}
                    }
            		
                    {
                    	View cap = trackInfoView.findViewById(R.id.shoutcast_heading);
                    	View line = trackInfoView.findViewById(R.id.shoutcast_line);
                    	textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    	if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                            if (cap != null) { cap.setVisibility(View.GONE); }
                            if (line != null) { line.setVisibility(View.GONE); }
                            if (textView != null) { textView.setVisibility(View.GONE); }
                    	}
                    	else {
                            if (cap != null) { cap.setVisibility(View.VISIBLE); }
                            if (line != null) { line.setVisibility(View.VISIBLE); }
                            if (textView != null) {
				                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                    	}
                    }
                    
                    {
                    	View cap = trackInfoView.findViewById(R.id.description_heading);
                    	View line = trackInfoView.findViewById(R.id.description_line);
                    	textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    	if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                            if (cap != null) { cap.setVisibility(View.GONE); }
                            if (line != null) { line.setVisibility(View.GONE); }
                            if (textView != null) { textView.setVisibility(View.GONE); }
                    	}
                    	else {
                            if (cap != null) { cap.setVisibility(View.VISIBLE); }
                            if (line != null) { line.setVisibility(View.VISIBLE); }
                            if (textView != null) {
				                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                                
                                // Posted so scrolling happens after layout, when the description
                                // has its height.
                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // Make sure we restore the scroll position
                                    scrollView.post(new ScrollToPositionTask6(this, scrollView));
                                }
                            }
                    	}
                    }
            	}
            	break;
            case DIALOG_LOADING_TRACK_INFO:
                if (trackInfoItem != null) {
                    AudioItem audioItem = trackInfoItem;
                    // Live streams are queried by URI for stream metadata. The task is kept in
                    // trackInfoTask so onDestroy can cancel it.
                    if (audioItem.getTrackType().isLiveStream()) {
                        trackInfoItem = audioItem;
                        trackInfoTask = new LiveStreamInfoTask(new ShowMetadataCallbackForPodcast(Podcast3910.this, audioItem));
                        ((LiveStreamInfoTask)trackInfoTask).execute(audioItem.getUri());
                    }
                    else {
                        trackInfoItem = audioItem;
                        final ShowMetadataCallback2 callback = new ShowMetadataCallback2(this, audioItem);
                        // Assets are opened through AssetManager.openFd, which throws IOException
                        // for a missing asset or one stored compressed.
                        if (audioItem.isAsset()) {
                			trackInfoTask = new MetadataTask(callback);
                			try {
                			    String path = audioItem.getUri();
                			    String root = playlist.getFolder();
                			    // A null or empty folder leaves the URI itself as the asset path.
                			    if (root != null && !"".equals(root)) {
                			        // Assets live under the playlist folder, for example
                			        // "Podcast3910/x" plus "/" plus "ep.mp3" gives
                			        // "Podcast3910/x/ep.mp3".
                			        path = root + "/" + path;
                			    }
								((MetadataTask)trackInfoTask).execute(getAssets().openFd(path));
							} catch (IOException e) {
								// On failure, the fetch state is cleared and a status message is
								// posted on the UI thread.
								e.printStackTrace();
		                        trackInfoTask = null;
		                        trackInfoItem = null;
	                            if (uiHandler != null) {
	                                uiHandler.post(new ShowMetadataDialogTask (Podcast3910.this, audioItem));
	                            }
							}
                        }
                        else {
                			// Any item that is neither a live stream nor an asset is loaded by
                			// URI.
                			trackInfoTask = new FileLoadTask(callback);
                			((FileLoadTask)trackInfoTask).execute(audioItem.getUri());
                        }
                    }
                }
                else {
                    // With no item to fetch, a toast is posted instead of starting a task.
                    if (uiHandler != null) {
                        uiHandler.post(new ShowUnableToGetInfoTask (Podcast3910.this));
                    }
                }
                break;
        }
    }

	/**
	 * The jump entry is visible only while the service plays this playlist and it has a current
	 * track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    MenuItem jumpMenuItem = menu.findItem(R.id.goto_current_track);
        if (jumpMenuItem != null) {
            if (playlist != null && audioService != null) {
                // Example: with the service on this playlist and current index 4, the item is
                // shown. Current index -1, or another playlist in the service, hides it.
                boolean isPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                jumpMenuItem.setVisible(isPlaylistPlaying && currentTrack != -1);
            }
            else {
                jumpMenuItem.setVisible(false);
            }
        }
	    return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For expandable playlists, the manager status is checked on return. EXPANDED triggers a new
	 * expand and SAVED triggers a load with the 24-hour limit.
	 */
	@Override
	protected void onRestart() {
	    super.onRestart();
	    // Only expandable playlists consult the manager here. Any status other than EXPANDED or
	    // SAVED leaves the playlist as it is.
	    if (playlistExpandable) {
    	    AdManager.isAdsEnabled();
    	    PlaylistStatus updatedStatus = Podcast3910_PlaylistManager.getStatus(this);
    	    if (updatedStatus == PlaylistStatus.EXPANDED) {
    	        expandPlaylist();
    	    }
    	    else if (updatedStatus == PlaylistStatus.SAVED) {
    	        loadPlaylist(86400000L);
    	    }
	    }
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held in listState until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	/**
	 * The saved list state is applied once and then dropped, so later resumes keep the current
	 * scroll.
	 */
	@Override
    protected void onResume() {
		super.onResume();
    	if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
    	}
    	AdManager.onActivityResumed (this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that this instance is being carried across a configuration change.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Keys must match those read in onCreate and onRestoreInstanceState. The dialog scroll offset
	 * is read only while the info dialog is showing; otherwise the last stored value is saved.
	 */
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Save current view state
        listState = getListView().onSaveInstanceState();
        // The field is overwritten too, so a value captured here reaches onResume if this same
        // instance resumes.
        savedInstanceState.putParcelable("listState", listState);
        // A non-null trackInfoItem is saved so onCreate can restore the fetch and pass a max age
        // of 0.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    trackInfoScrollY = v.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }
	
	/**
	 * Binds both services and registers the receivers. Each step is guarded by its own flag or
	 * null check, so it runs at most once per start, and onStop undoes every one.
	 */
	@Override
    protected void onStart() {

		super.onStart();
	    
	    AdManager.onActivityStarted (this);

        // The action bar is refreshed with the resolved theme every time the screen becomes
        // visible.
        UiHelper.updateActionBar(getSupportActionBar(), themeId);
        
	    playbackMode = PodcastPreferences.getDefaultPlayMode(this);
	    
        // Check if the service has been started and bind to it
        startAudioService();
    
        // cacheServiceBound and cacheBindPending both guard the cache service connection here.
        if (!cacheServiceBound && !cacheBindPending) {
            cacheBindPending = true;
            // The START action with the cache class binds, and with BIND_AUTO_CREATE creates the
            // cache service if it is not running.
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
            
            if (audioCacheReceiver == null) {
                // Every action listed here matches a string that AudioCacheServiceReceiver
                // compares against.
                IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
                cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
                cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
                cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
                cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
                cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
                cacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
                // Adding CATEGORY_DEFAULT does not exclude broadcasts without categories, since
                // only the intent's own categories must appear in the filter.
                cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
                
                audioCacheReceiver = new Podcast3910$AudioCacheServiceReceiver(this);
                if (audioCacheReceiver != null) {
                    registerReceiver(audioCacheReceiver, cacheFilter);
                }
            }
            
            if (audioServiceReceiver == null) {
                // This filter lists the five actions AudioServiceReceiver checks.
                IntentFilter audioFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
                audioFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
                audioFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
                audioFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
                audioFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
                audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
                
                audioServiceReceiver = new Podcast3910$AudioServiceReceiver(this);
                if (audioServiceReceiver != null) {
                    registerReceiver(audioServiceReceiver, audioFilter);
                }
            }
            
            if (setRingtoneReceiver == null) {
                IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
                ringtoneFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
                ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
                setRingtoneReceiver = new Podcast3910$SetRingtoneReceiver(this);
                if (setRingtoneReceiver != null) {
                    registerReceiver(setRingtoneReceiver, ringtoneFilter);
                }
            }
	        
            if (playlistManagerReceiver == null) {
                // These five manager actions are the replies that loadPlaylist, expandPlaylist and
                // savePlaylist wait for.
                IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.broadcast.PLAYLIST_LOADED");
                filter.addAction("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                filter.addAction("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.broadcast.PLAYLIST_SAVED");
                filter.addAction("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                filter.addAction("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.broadcast.ERROR");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                
                playlistManagerReceiver = new Podcast3910$PlaylistManagerReceiver(this);
                if (playlistManagerReceiver != null) {
                    registerReceiver(playlistManagerReceiver, filter);
                }
            }
	    }
	
	    /**
	     * Saves the playlist unless the manager is already saving or expanding. Cancels the cache
	     * refresh, unbinds both services, unregisters all receivers and drops view references.
	     */
	    @Override
	    protected void onStop() {
	        super.onStop();
	        if (playlistExpandable) {
	            if (!Podcast3910_PlaylistManager.isSavingOrExpanding(this)) {
	                savePlaylist();
	            }
	        }
	        
	        if (cacheLoadTask != null) {
	            // The running cache sync task is cancelled with interruption allowed and dropped.
	            cacheLoadTask.cancel(true);
	            cacheLoadTask = null;
	        }
	    
	        if (playerBound) {
	            // Both bind flags are cleared so the next onStart binds again.
	            unbindService(playerConnection);
	            playerBound = false;
	            playerServiceBinding = false;
	        }
	        
	        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	        if (adapter != null) {
	            // The adapter is detached from the cache before it is unbound, so rows do not
	            // query a disconnected service.
	            adapter.setAudioCache((AudioCache)null);
	        }
	    
	        if (cacheServiceBound) {
	            unbindService(cacheConnection);
	            // cacheBindPending is cleared with the bound flag, so the next onStart requests a
	            // new bind.
	            cacheServiceBound = false;
	            cacheBindPending = false;
	        }
	        
	        // Each receiver is unregistered and its field set to null, so onStart registers a
	        // fresh one next time.
	        if (audioCacheReceiver != null) {
	            unregisterReceiver(audioCacheReceiver);
	            audioCacheReceiver = null;
	        }
	        
	        if (audioServiceReceiver != null) {
	            unregisterReceiver(audioServiceReceiver);
	            audioServiceReceiver = null;
	        }
	        
	        if (setRingtoneReceiver != null) {
	            unregisterReceiver(setRingtoneReceiver);
	            setRingtoneReceiver = null;
	        }
	
	        if (playlistManagerReceiver != null) {
	            unregisterReceiver(playlistManagerReceiver);
	            playlistManagerReceiver = null;
	        }
	
	        // The views are dropped so later lookups run again, and AudioServiceReceiver skips
	        // positions while seekBar is null.
	        trackTitleView = null;
            seekBar = null;
            
            // Any spinner that is showing or pending is cleared when the screen stops.
            hideRefreshProgress();
            
            AdManager.onActivityStopped (this);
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
        // Delegates to TimeFormatter.format, while AudioServiceReceiver calls
        // TimeFormatter.formatTime directly.
        return TimeFormatter.format(position);
    }

    /**
     * The same lazy lookup and caching as in AudioServiceReceiver, so both update one cached
     * label.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    static boolean isSeekBarEnabled() {
        return false;
    }

    /**
     * Brings the rows' cache marks in line with the files and the player once a service is connected.
     */
    static void updatePlaybackUi(Podcast3910 podcast) {
        // Starts the same sync task the LOADED cache broadcast starts and keeps it in
        // cacheLoadTask, so onStop can cancel it.
        podcast.cacheLoadTask = new CacheSyncTask7(podcast);
        if (podcast.cacheLoadTask != null) {
            podcast.cacheLoadTask.execute();
        }
    }

    static void playFirstTrack(Podcast3910 podcast) {
        // playTrack reads the item from the list adapter, so this must run after setupList.
        podcast.playTrack(0);
    }

    /**
     * Returns false, the value just stored.
     */
    static boolean clearRestorePending(Podcast3910 podcast) {
        podcast.restorePending = false;
        return false;
    }

    AudioCache clearCacheState() {
        audioCache = null;
        return null;
    }

    TrackInfoTask clearLoadingState() {
        trackInfoTask = null;
        return null;
    }

    /**
     * Resets the saved dialog scroll to 0 and returns it.
     */
    static int updateTrackInfoView(Podcast3910 podcast) {
        podcast.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Once trackInfoItem is cleared, onSaveInstanceState no longer saves a pending fetch.
     */
    static AudioItem hideTrackInfoView(Podcast3910 podcast) {
        podcast.trackInfoItem = null;
        return null;
    }
}
