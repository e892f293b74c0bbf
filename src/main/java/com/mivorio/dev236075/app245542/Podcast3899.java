/*
 * Shows a podcast playlist as a list and drives its playback through a bound AudioService, with
 * downloads and deletions going through a bound AudioCacheService. In onCreate the playlist is
 * either built straight from resource arrays or requested from the playlist manager service, and
 * the PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast then installs it through the playlist
 * receiver. onStart binds both services and registers four broadcast receivers, and onStop unbinds
 * and unregisters them, so broadcast-driven updates happen only between those two calls. The
 * receivers and helper classes reach into package-visible fields such as playlist, audioService,
 * audioCacheService and loadTask, which therefore form shared state. Per-row actions come from a
 * context menu whose group id picks the action and whose item id carries the list position.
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

import java.io.IOException;
import java.util.Date;

public class Podcast3899 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Gates the download entries of the context menu; being static, it is shared by every instance
     * of this screen.
     */
    private static boolean showDownloadOptions = true;
    /**
     * Created once in the static block; onCreate uses it to find the action bar home drawable by
     * its resource name.
     */
    private static ThemeHelper styleHelper;

    /**
     * True when the track resources contain expandable entries. In that case the playlist comes
     * from the manager service rather than straight from resources, it is saved in onStop, and it
     * is reloaded or re-expanded in onRestart. The value is kept across recreation in the instance
     * state.
     */
    private boolean playlistIsExpandable;
    /**
     * When true, populateList may start track 0 after filling the list, and then clears the flag;
     * onCreate and access$6600 also reset it to false.
     */
    boolean pendingListSync;
    AudioService audioService;
    /**
     * Cache sync task started when the cache index loads; onStop cancels it and clears the field.
     */
    CacheSyncTask3 loadTask;
    /**
     * Moved by position broadcasts; cleared in onStop, after which those broadcasts skip both the
     * seek bar and the time label.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Looked up lazily by setTrackTitle and reset to null after a track starts and in onStop, so
     * the next call finds the current view again.
     */
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle; saved in onSaveInstanceState and reapplied in onCreate.
     */
    private String statusText;
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it once the item has been found.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private ImageView frostingImage;
    /**
     * The refresh item while the menu has one, otherwise null; showRefreshProgress and
     * hideRefreshProgress swap its action view.
     */
    private MenuItem refreshMenuItem;
    private Podcast3899$AudioServiceReceiver audioServiceReceiver;
    /**
     * Bound cache service, or null. Every use here checks for null first, and several context
     * actions fall back to sending an intent to AudioCacheService when it is null.
     */
    AudioCacheService audioCacheService;
    private Podcast3899$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast3899$SetRingtoneReceiver ringtoneReceiver;
    private Podcast3899$PlaylistManagerReceiver playlistReceiver;
    // Theme index; resolved in onCreate while it is still -1.
    int themeIndex = -1;

    Playlist playlist;
    AudioCache audioCache;

    /**
     * Binding state of the cache connection: onStart binds only when both flags are false, and
     * onStop unbinds only when connected and then clears both.
     */
    boolean audioCacheConnected;
    private boolean audioCacheBinding;

    /**
     * Track info dialog state. These fields are saved in onSaveInstanceState and read back in
     * onCreate, so that dialog 2 can be refilled after recreation and the fetch behind dialog 3
     * can be picked up again.
     */
    boolean showingTrackInfo;
    /**
     * Item whose details dialog 3 is fetching. It is set before showDialog(3), because
     * onPrepareDialog reads it to choose and start the fetch task.
     */
    AudioItem pendingTrackInfo;
    /**
     * The running fetch task, kept so that onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Vertical scroll of the description in dialog 2; saved while the dialog shows.
     */
    int trackInfoScrollY;

    // Accessors used by the receivers and helper classes
    static boolean access$3100(Podcast3899 podcast, String fileName) {
        // True only when the cache service is set, the name is non-empty and a file exists at the
        // path the service gives for that name.
        return podcast.audioCacheService != null && fileName != null && fileName.length() > 0
                && new java.io.File(podcast.audioCacheService.getCachePath(fileName)).exists();
    }

    static boolean access$3000() {
        return false;
    }

    static String formatTime(int position) {
        return TimeFormatter.formatTime(position);
    }

    static void access$5400(Podcast3899 podcast, String time) {
        // The label is looked up once and then reused, as in the audio service receiver.
        if (podcast.timeCurrentView == null) podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
        if (podcast.timeCurrentView != null) podcast.timeCurrentView.setText(time);
    }

    static void access$5900(Podcast3899 podcast) {
        // Takes the same steps as the cache receiver on loading the cache index: a new task
        // replaces whatever loadTask held.
        podcast.loadTask = new CacheSyncTask3(podcast);
        if (podcast.loadTask != null) podcast.loadTask.execute(new Void[0]);
    }

    static void access$6500(Podcast3899 podcast) {
        podcast.playTrack(0);
    }

    /**
     * Each of these helpers clears one field and returns the value just stored (false, 0 or null),
     * the way an assignment expression yields its value.
     */
    static boolean access$6600(Podcast3899 podcast) {
        podcast.pendingListSync = false;
        return false;
    }

    static AudioCache access$6700(Podcast3899 podcast) {
        podcast.audioCache = null;
        return null;
    }

    static AudioItem access$4200(Podcast3899 podcast) {
        podcast.pendingTrackInfo = null;
        return null;
    }

    static int access$4600(Podcast3899 podcast) {
        podcast.trackInfoScrollY = 0;
        return 0;
    }

    static TrackInfoTask access$4900(Podcast3899 podcast) {
        podcast.trackInfoTask = null;
        return null;
    }

    /**
     * Added to a list position to get a playlist index in the click and context-menu handlers; for
     * example, row 4 with an offset of 0 addresses playlist item 4.
     */
    private int listOffset;
    /**
     * Starts as STREAM and is replaced in onStart by the default mode from the preferences screen.
     */
    private PlayMode playbackSource = PlayMode.STREAM;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, which applies it once and
     * then clears it.
     */
    private Parcelable savedListState;

    /**
     * A single toast is reused for repeat and shuffle messages, so quick toggles replace its text
     * instead of queueing several toasts.
     */
    private Toast statusToast = null;
    /**
     * Per-action switches: the ringtone, notification and alarm handlers do nothing while their
     * flag is false, but they still report the selection as handled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Controls both the share entry and the track info entry of the context menu.
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the action bar.
     */
    private boolean shareActionEnabled = false;
    /**
     * Binding state of the audio service connection. startAudioService binds only when both flags
     * are false, and playTrack binds whenever the activity is not bound. onStop unbinds only when
     * bound and then clears both flags.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    boolean hideTrackInfo = false;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * Posts the track info failure runnables from onPrepareDialog; the no-argument Handler uses
     * the looper of the thread that constructs the activity.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * The same connection instances must go to bindService and unbindService, so each is created
     * once per activity.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection15(this);
    private ServiceConnection audioCacheConnection =new PodcastCacheConnection9(this);
    private ProgressTicker2 mediaHelper = new ProgressTicker2(new LoadingBlinkRunnable3(this));
    Runnable positionUpdater = new ProgressRunnable8(this);

    static
    {
        styleHelper = new ThemeHelper();
    }

    /**
     * Builds share text: the title, then a parenthesised list of album, artist and date for
     * whichever are present, then a space and the item's URI, all wrapped in the listening_to
     * string. For example, title "Ep 1" with only artist "Ann" gives "Ep 1 (Ann) uri". An item
     * without a title contributes just its URI. A null item leaves the name empty, but the name is
     * still wrapped in listening_to.
     */
    private String describeTrack(final AudioItem audioItem)
    {
        String trackName = "";
        if (null != audioItem)
        {
            String title = audioItem.getTitle();
            if ((null != title) && (title.length() > 0))
            {
                final String album = audioItem.getAlbum();
                final String artist = audioItem.getArtist();
                final String year = audioItem.getYear();

                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                final boolean hasYear = (year != null) && (year.length() > 0);

                // The brackets appear only when at least one of album, artist or year is
                // non-empty; otherwise the bare title is used.
                if (hasAlbum || hasArtist || hasYear)
                {
                    String extra = title + " (";
                    if (hasAlbum)
                    {
                        extra += album;
                        if (hasArtist)
                        {
                            extra += ", " + artist;
                        }

                        if (hasYear)
                        {
                            // The year string is parsed by DateParser and shown as an abbreviated
                            // locale date rather than as the raw text.
                            final Date date = DateParser.parse(year);
                            extra += ", " + DateUtils.formatDateTime(this,
                                date.getTime(),
                                DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasArtist)
                    {
                        extra += artist;
                        if (hasYear)
                        {
                            final Date date = DateParser.parse(year);
                            extra += ", " + DateUtils.formatDateTime(this,
                                date.getTime(),
                                DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasYear)
                    {
                        final Date date = DateParser.parse(year);
                        extra += DateUtils.formatDateTime(this,
                            date.getTime(),
                            DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_ALL);
                    }

                    title = extra + ")";
                }
                // The title is non-empty here, so a single space always separates it from the URI.
                trackName = ((title.length() > 0) ? title + " " : title) + audioItem.getUri();
            }
            else
            {
                final String uri = audioItem.getUri();
                if ((null != uri) && (uri.length() > 0))
                {
                    trackName = audioItem.getUri();
                }
            }
        }

        final String listeningTo = getString(R.string.listening_to, trackName);
        return listeningTo;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid and
     * the item is not a live stream. It then asks SetRingtoneService to apply the item as the
     * given sound type; each failed check shows its own toast instead. The type must be one of the
     * three RingtoneManager types, because the label lookup on the failure paths throws for any
     * other value.
     */
    private void setTrackSound(final int selectedIndex, final int ringtoneType)
    {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            AudioItem audioItem;
            if (null != playlist)
            {
                if (playlist.isValidIndex(selectedIndex))
                {
                    audioItem = playlist.getItem(selectedIndex);
                }
                else
                {
                    audioItem = null;
                }

                if (null != audioItem)
                {
                    if (audioItem.getSource().isLiveStream())
                    {
                        Toast.makeText(Podcast3899.this,
                            getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        final TelephonyManager telephonyManager =
                            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing telephony manager counts as a phone. Only a device that
                        // reports PHONE_TYPE_NONE is refused, and then only for TYPE_RINGTONE, so
                        // notification and alarm sounds still go through.
                        final boolean onPhone = (null == telephonyManager) ||
                            (TelephonyManager.PHONE_TYPE_NONE != telephonyManager.getPhoneType());

                        if (onPhone || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
                        {
                            final Intent intent = new Intent(Podcast3899.this,
                                SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                        else
                        {
                            Toast.makeText(Podcast3899.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(Podcast3899.this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }

            }
            else
            {
                Toast.makeText(Podcast3899.this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(Podcast3899.this,
                getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(ringtoneType)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the playlist JSON file, passing the largest age it should
     * accept. onCreate passes DateUtils.DAY_IN_MILLIS (86,400,000 ms), or 0 while a track info
     * dialog is being restored, and onRestart passes the one-day value. The playlist receiver
     * registered in onStart handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED replies.
     */
    private void loadPlaylistService(final long maxAgeMillis)
    {
        final Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.action.LOAD",
            null,
            Podcast3899.this,
            Podcast3899_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
            "Podcast3899_playlist.json");
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist and cache.
     * It then restores the scroll position that savePlaybackState wrote and, if a list sync is
     * pending, may start playback. It is called from the playlist receiver, from expandPlaylist's
     * failure path and from onCreate's direct build.
     */
    void populateList(final ListView listView)
    {
        if (null != listView)
        {
            if (null == getListAdapter())
            {
                final ListAdapter listAdapter = new PlaylistAdapter(Podcast3899.this,
                    playlist,
                    audioCacheService,
		            R.layout.podcast_list_row_podcast3899);
                setListAdapter(listAdapter);
            }
            else
            {
                // The cast relies on every adapter set on this list being the PlaylistAdapter
                // created above.
                final PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (null != listAdapter)
                {
                    listAdapter.setPlaylist(playlist);
                    // A null cache service leaves the adapter's current cache in place; onStop
                    // sets that cache to null explicitly.
                    if (null != audioCacheService)
                    {
                        listAdapter.setAudioCache(audioCacheService);
                    }
                }
            }

            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (null != preferences)
            {
                // Both values default to 0, so a first run starts at the top; the restore is
                // applied to getListView(), not to the listView argument.
                final int listIndex = preferences.getInt(PLAYER_LIST_INDEX, 0);
                final int listTop = preferences.getInt(PLAYER_LIST_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Starts track 0 when the service is stopped, or when it is paused on a different
            // playlist. For example, if the service is paused in another list, this list begins at
            // its first track; if it is paused on this very list, it stays paused. The flag is
            // cleared either way.
            if (pendingListSync && (null != playlist) && (null != audioService))
            {
                final boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist))
                {
                    playTrack(0);
                }
                pendingListSync = false;
            }
        }
    }

    /**
     * Applies the mode to the service and to the playlist, then stores the mode's name under
     * REPEAT_MODE in the shared preferences file named here. The repeat indicator handler in
     * onClick reads that stored name to pick the next mode, so the stored value, not the playlist,
     * drives the cycle. commit writes synchronously before the method continues.
     */
    private void setRepeatMode(final RepeatMode mode, final String message)
    {
        if (null != audioService)
        {
            audioService.setRepeatMode(mode);
        }

        if (null != playlist)
        {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences sharedPreferences =
            getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
        if (null != sharedPreferences)
        {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (null != editor)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // A null or empty message, as the options menu items pass, changes the mode without
        // showing a toast.
        if ((null != message) && (message.length() > 0))
        {
            if ((null != message) && (message.length() > 0))
            {
                if (null == statusToast)
                {
                    // The toast is created on first use and kept in statusToast for later
                    // messages.
                    statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (null != statusToast)
                {
                    statusToast.setText(message);
                    statusToast.show();
                }
            }
        }
    }

    /**
     * Works like setRepeatMode but stores nothing; getShuffleMode later reads the mode back from
     * the playlist or, when there is no playlist, from the service.
     */
    private void setShuffleMode(final ShuffleMode mode, final String message)
    {
        if (null != audioService)
        {
            audioService.setShuffleMode(mode);
        }

        if (null != playlist)
        {
            playlist.setShuffleMode(mode);
        }

        if ((null != message) && (message.length() > 0))
        {
            if (null == statusToast)
            {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            statusToast.setText(message);
            statusToast.show();
        }
    }

    void setTrackTitle(final String message)
    {
        // The text is kept in statusText even when the view cannot be found, so it can be
        // reapplied after recreation.
        statusText = message;
        if (null == trackTitleView)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (null != trackTitleView)
        {
            trackTitleView.setText(message);
        }
    }

    /**
     * Makes the given position current. With a connected service, it then hands the service the
     * playlist, activates it and sends the play action with the track index and any saved resume
     * position. The item is read through the list adapter, so the position is an adapter position
     * and an adapter must already be set. Without a service, only the playlist's current index
     * changes.
     */
    final void playTrack(final int position)
    {
        if (null != playlist)
        {
            playlist.setCurrentIndex(position);
        }

        final AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if (null != audioItem)
        {
            if (null != audioService)
        	{
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                audioService.setActive(true);

                final Intent intent = new Intent(audioService.getPlayAction(),
        											null,
        											Podcast3899.this,
        											audioService.getClass());
        		intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
                // The cache service keeps a resume position for each URI. A negative value means
                // there is none and SEEK_TO is left out, while a value of 0 is still sent.
                if(audioCacheService != null){
                int seekTo = audioCacheService.getSeekPosition(audioItem.getUri());
	                if(seekTo >= 0)
	                {
	                	intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
	                }
                }
        		startService(intent);

                // Dropped so that the next setTrackTitle looks the view up again.
                trackTitleView = null;
                // When the activity is not yet bound, the play intent doubles as the bind intent;
                // serviceBinding then stops startAudioService from binding a second time.
                if (!serviceBound)
                {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);           	        
                }
        	}
        }
    }

    // Carries the service's current track and state over to a newly loaded playlist.
    void syncServicePlaylist(final Playlist newPlaylist)
    {
        if ((null != audioService) && (null != newPlaylist))
        {
            // A service without a playlist skips the merge and simply receives the new playlist at
            // the end.
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (null != servicePlaylist)
            {
                Playlist.isDebugEnabled();
                // Merging happens only when the service holds something other than the screen's
                // current playlist; otherwise only the player state is copied.
                if (!servicePlaylist.isEqualTo((Object)playlist))
                {
                    // A service playing a different playlist keeps it, because the method returns
                    // before setPlaylist is called.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    // The service's index is trusted only while it still points at the service's
                    // current item; otherwise that item is searched for in the new list, first as
                    // an item and then by URI. For example, if index 3 holds a different item from
                    // the one playing, and that item is now at 5, then 5 becomes the new current
                    // index.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if ((trackIndex == -1) ||
                        !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (null != currentItem)
                        {
                            trackIndex = newPlaylist.indexOfItem(currentItem);
                            if (trackIndex == -1)
                            {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex))
                    {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copying the player state lets rows and menus read playing or paused from the
                // playlist itself.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    private String getRingtoneTypeLabel(final int ringtoneType)
    {
        final String label;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * Builds a playlist with the fixed id, manual expand mode, the current shuffle mode and repeat
     * OFF, and publishes it as the manager's current playlist. It then sends an EXPAND request
     * naming the four track resource arrays, with saving after expansion enabled, and shows the
     * refresh spinner. If the builder returns null, a toast is shown and the list is refilled with
     * the playlist already set.
     */
    final void expandPlaylist()
    {
        final Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Podcast3899_PlaylistManager.class);

        final PlaylistExpander expander = new PlaylistExpander(this);
        final Playlist expandedPlaylist = expander.setPlaylistId("Podcast3899/podcast_playlist_245542_236075_3899")
                           .setExpandMode(ExpandMode.MANUAL)
                           .setShuffleMode(getShuffleMode())
                           .setRepeatMode(RepeatMode.OFF)
                           .setEpisodeActivity("com.mivorio.dev236075.app245542.Podcast3899_Episode")
                           .build();
        if (null != expandedPlaylist)
        {
            // The manager works from its static current playlist, so that playlist is published
            // before the request is started.
            Podcast3899_PlaylistManager.setCurrentPlaylist(expandedPlaylist);                        

            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3899_track_files);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3899_track_titles);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3899_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3899_track_types);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3899_playlist.json");
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * Uses the playlist's mode first, then the service's, and SEQUENTIAL when neither exists.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode shuffleMode = null;
        if (null == shuffleMode)
        {
            if (null != playlist)
            {
                shuffleMode = playlist.getShuffleMode();
            }
            else if (null != audioService)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and the pixel offset of its top edge in the activity's private
     * preferences, where populateList restores them with setSelectionFromTop. For example, row 12
     * scrolled 30 px up is saved as 12 and -30. When there is a playlist, its player state name
     * and current index are stored as well.
     */
    private void savePlaybackState()
    {

        final int listIndex = getListView().getFirstVisiblePosition();
        final View listViewItem = getListView().getChildAt(0);
        // An empty list has no child view, so the offset is saved as 0.
        final int listTop = (null != listViewItem) ? listViewItem.getTop() : 0;

        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (null != preferences)
        {
            final SharedPreferences.Editor editor = preferences.edit();
            if (null != editor)
            {
                editor.putInt(PLAYER_LIST_INDEX, listIndex);
                editor.putInt(PLAYER_LIST_TOP, listTop);

                if (null != playlist)
                {
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());

                    final int currentTrack = playlist.getCurrentIndex();
                    editor.putInt(PLAYER_TRACK, currentTrack);
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service is connected and holds the same playlist as this screen. The
     * audio receiver and the previous and next buttons use it to decide whether the service or the
     * local playlist is in charge.
     */
    final boolean isPlaylistActive()
    {
        final boolean isPlaylistActive =
            ((null != audioService) && (null != playlist) && playlist.isSamePlaylist(audioService.getPlaylist()));
        return isPlaylistActive;
    }

    /**
     * Keys in the activity's private preferences written by savePlaybackState; populateList reads
     * the two list keys back.
     */
    static final String PLAYER_STATE = "playerState";
    static final String PLAYER_TRACK = "currentTrack";
    static final String PLAYER_LIST_INDEX = "listIndex";
    static final String PLAYER_LIST_TOP = "listTop";

    /**
     * Chooses the share text from the active service's now-playing text and current URI. If the
     * service is not active, it uses the playlist's current item through describeTrack, and
     * otherwise an app-name fallback; the text is returned in a plain-text ACTION_SEND intent. For
     * example, now-playing text "Ep 1" and URI u give the listening_to text for "Ep 1", a space,
     * then u.
     */
    private Intent buildShareIntent()
    {
        final String listeningTo;
        if ((null != audioService) && audioService.isActive())
        {
            String trackName = "";
            final String trackTitle = audioService.getNowPlayingText();
            // The no_track text is a placeholder rather than a title, so it is left out and only
            // the URI remains.
            if ((null != trackTitle) &&
                (trackTitle.length() > 0) &&
                    !trackTitle.equals(getString(R.string.no_track)))
            {
                trackName += getString(R.string.listening_to, trackTitle);
            }

            final AudioItem audioItem = audioService.getCurrentItem();
            if (null != audioItem)
            {
                if (trackName.length() > 0)
                {
                    trackName += " ";
                }

                trackName += audioItem.getUri();
            }

            listeningTo = trackName;
        }
        else if((null != playlist) && (playlist.getCurrentIndex() != -1))
        {
                listeningTo = describeTrack(playlist.getCurrentItem());
        }
        else
        {
            listeningTo = "";
        }

        final String listeningToWithFallback;
        // Empty text falls back to listening_to with the app name for the current theme.
        if (listeningTo.length() == 0)
        {
            listeningToWithFallback = getString(R.string.listening_to,
                    UiHelper.getAppName(this, themeIndex));
        }
        else
        {
            listeningToWithFallback = listeningTo;
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningToWithFallback);

        return intent;
    }

    /**
     * Swaps the refresh item's view for an indeterminate progress bar; before the menu exists it
     * only records the request, and onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress()
    {
        if (null != refreshMenuItem)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears the pending request, so a spinner cancelled before the menu was built never
     * appears.
     */
    final void hideRefreshProgress()
    {
        if (null != refreshMenuItem)
        {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    final void savePlaylist()
    {
        // The manager takes the playlist from its static current playlist, so that playlist is set
        // before the SAVE request is started.
        final Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.action.SAVE", null, Podcast3899.this, Podcast3899_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3899_playlist.json");                    
        Podcast3899_PlaylistManager.setCurrentPlaylist(playlist);                        
        startService(intent);
    }

    /**
     * Binds the audio service with the START action rather than starting it. The two flags prevent
     * a second bind while one is connected or in flight, and player type 2 matches the other play
     * requests on this screen.
     */
    final void startAudioService()
    {
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START",
                                             null,
                                             Podcast3899.this,
                                             AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The ad manager sees the back press before the default handling finishes the activity.
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view)
    {
        // Play, pause and stop need a connected service and do nothing without one. Previous and
        // next go to the service only while it holds this playlist; otherwise they move the local
        // playlist and redraw the rows.
        if (null != view)
        {
            final int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // The playlist is applied first so that TRACK_INDEX refers to this playlist.
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();

                    final Intent intent = new Intent(audioService.getPlayAction(),
                                                     null,
                                                     this,
                                                     audioService.getClass());
                    // Without a playlist, index 0 is sent; with one, its current index is sent as
                    // it is, which can be -1.
                    final int trackIndex = (null != playlist) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    final Intent intent = new Intent(audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    final Intent intent = new Intent(audioService.getStopAction(),
                                                     null,
                                                     this,
                                                     audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlaylistActive())
                {
                    final Intent intent = new Intent(audioService.getPreviousAction(),
                                                     null,
                                                     this,
                                                     audioService.getClass());
                    startService(intent);
                }
                else if (null != playlist)
                {
                    playlist.movePrevious();
                    // Redrawing moves the current-row marking to the newly selected track.
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (null != adapter)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                         .show();
                }
            }
            else if (id == R.id.next)
            {

                if (isPlaylistActive())
                {
                    final Intent intent = new Intent(audioService.getNextAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
                else if (null != playlist)
                {
                    playlist.moveNext(AdvanceMode.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (null != adapter)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                         .show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                String message;

                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL is
                // switched to SEQUENTIAL.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
                {
                    ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(shuffleMode, message);
                }
                else
                {
                    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(shuffleMode, message);
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                final SharedPreferences repeatPreferences =
                    getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
                // The stored name, defaulting to OFF, drives the cycle OFF, ONE_TRACK, ALL_TRACKS,
                // then OFF again; valueOf throws for a stored name that is not a RepeatMode.
                final RepeatMode existingMode =
                    RepeatMode.valueOf(repeatPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (existingMode)
                {
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                     getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                        break;

                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                      getString(R.string.repeating_current_song));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * The group id picks the action, and the item id holds the list position that
     * onCreateContextMenu stored, so index is the playlist index of the pressed row. Every listed
     * group reports the selection as handled, even when its action is switched off or its checks
     * fail.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item)
    {
        boolean handled = false;
        Intent shareIntent = null;
        final int selectedItem = item.getItemId();
        if (selectedItem != -1)
        {
            final int groupId = item.getGroupId();
            final int index = selectedItem + listOffset;
            switch (groupId)
            {
                case Menu.FIRST:
                {
                    if (ringtoneEnabled)
                    {
                        setTrackSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                }

                case Menu.FIRST + 1:
                {
                    if (notificationEnabled)
                    {
                        setTrackSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                }

                case Menu.FIRST + 2:
                {
                    if (alarmEnabled)
                    {
                        setTrackSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                }

                case Menu.FIRST + 3:
                {
                    if (shareEnabled)
                    {
                        if (null != playlist)
                        {
                            final AudioItem audioItem = playlist.getItem(index);
                            // A missing item shows the could-not-get-selected-item toast, and no
                            // share is started.
                            if (null != audioItem)
                            {
                                final String listeningTo = describeTrack(audioItem);
                                final String listeningToWithFallback;
                                if (listeningTo.length() == 0)
                                {
                                    listeningToWithFallback =
                                            getString(R.string.listening_to, 
                                                    UiHelper.getAppName(Podcast3899.this, themeIndex));
                                }
                                else
                                {
                                    listeningToWithFallback = listeningTo;
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToWithFallback);
                            }
                            else
                            {
                                Toast.makeText(Podcast3899.this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(Podcast3899.this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        }

                        if (null != shareIntent)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                }

                case Menu.FIRST + 5:
                {
                    if (null != playlist)
                    {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (null != audioItem)
                        {
                            audioItem.getSource().isLiveStream();

                            // Stored before showDialog(3), because onPrepareDialog reads it to
                            // start the fetch.
                            pendingTrackInfo = audioItem;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                }
                
                case Menu.FIRST + 10:
                {
                    if (null != playlist)
                    {
                        final AudioItem audioItem = playlist.getItem(index);
                        // Live streams and items that are not cacheable are never downloaded from
                        // this menu.
                        if ((null != audioItem) && audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
                        {
                            if (null != audioCacheService)
                            {
                                // With the service bound, the call goes straight to it; the
                                // plain-download case below differs only in the last argument,
                                // just as its fallback intent differs in the AUTOPLAY extra.
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                // Without a bound cache service, the request is sent as an intent;
                                // the cache receiver starts playback for a download only when the
                                // broadcast it receives carries AUTOPLAY true.
                                final Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }

                case Menu.FIRST + 11:
                {
                    if (null != playlist)
                    {
                        final AudioItem audioItem = playlist.getItem(index);
                        if ((null != audioItem) && audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
                        {
                            if (null != audioCacheService)
                            {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                final Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }

                case Menu.FIRST + 12:
                {
                    if ((null != playlist) && (null != audioCacheService))
                    {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (null != audioItem)
                        {
                            // Cancelling needs the bound service; there is no intent fallback for
                            // it.
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                }

                case Menu.FIRST + 13:
                {
                    // Stream and play both go through playTrack; the menu shows whichever entry
                    // fits the item.
                    playTrack(index);
                    handled = true;
                    break;
                }

                case Menu.FIRST + 14:
                {
                    playTrack(index);

                    handled = true;
                    break;
                }

                case Menu.FIRST + 15:
                {
                    // Pause and stop act only on the item that is current in the service's copy of
                    // this playlist.
                    if ((null != audioService) && (null != playlist) &&
                        (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)))
                    {
                        audioService.applyPlaylist();
                        audioService.setActive(true);
                        final Intent intent = new Intent(audioService.getPauseAction(),
                                                         null,
                                                         this,
                                                         audioService.getClass());
                        startService(intent);
                    }
                    handled = true;
                    break;
                }

                case Menu.FIRST + 16:
                {
                    if ((null != audioService) && (null != playlist) &&
                        (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)))
                    {
                        audioService.applyPlaylist();
                        audioService.setActive(true);
                        final Intent intent = new Intent(audioService.getStopAction(),
                                                         null,
                                                         this,
                                                         audioService.getClass());
                        startService(intent);
                    }
                    handled = true;
                    break;
                }

                case Menu.FIRST + 17:
                {
                    if ((null != audioService) && (null != playlist))
                    {
                        // Rewind seeks the service to 0 when this is the current item. For any
                        // item, the resume position saved in the cache service is reset to 0. The
                        // rows are redrawn when either of these happened.
                        final boolean isCurrentAudioItem =
                            (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                        if (isCurrentAudioItem)
                        {
                        	audioService.applyPlaylist();
                            audioService.setActive(true);
                        	audioService.seekTo(0);
                            
                        	if(null != audioCacheService)
                            {
                                final String currentItem = playlist.getItemUri(index);
                                audioCacheService.putInt(currentItem, 0);
                            }
                        }
                        else if(null != audioCacheService)
                        {
                            final String currentItem = playlist.getItemUri(index);
                            audioCacheService.putInt(currentItem, 0); 
                        }
                        if(isCurrentAudioItem || (audioCacheService != null))
                        {
                            final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (null != adapter)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                }

                case Menu.FIRST + 18:
                {
                    if (null != playlist)
                    {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (null != audioItem)
                        {
                            if (null != audioCacheService)
                            {
                                // Deletion goes through the bound service, or else through a
                                // DELETE intent; the cache receiver shows a toast when a DELETED
                                // broadcast names a track in this playlist.
                                audioCacheService.deleteCached(audioItem.getUri());
                            }
                            else
                            {
                                final Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // The theme is chosen before the action bar is styled with it below.
        if (themeIndex == -1)
		{
			themeIndex = UiHelper.getDefaultThemeIndex(this);
		}

        final ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar)
        {
            UiHelper.setupHomeButton(supportActionBar,
                                          false, 
                                          styleHelper.getDrawableId(this, "button_grid"));
            UiHelper.applyTheme(this, supportActionBar, themeIndex);
        }

        final ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        final View frostedGlassView = findViewById(R.id.background_frosting);
        if (null != frostedGlassView)
        {
        	frostedGlassView.setBackgroundColor(0x7F333333);
        }

        final boolean trackInfoPending;
        if (null != savedInstanceState)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            pendingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // Either a fetch in progress or an open dialog counts as pending track info.
            trackInfoPending = (null != pendingTrackInfo) || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (null != statusText)
            {
                // A restored status text is put back on the title view straight away.
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoPending = false;
        }

        pendingListSync = false;
        // When the manager reports that it is loading, no second request is sent. The screen only
        // recomputes the expandable flag on a fresh start, and shows the spinner during an
        // expansion.
        if (!Podcast3899_PlaylistManager.isLoading(this))
        {
            playlistIsExpandable = Playlist.hasExpandableTracks(this,
                                                             R.array.Podcast3899_track_types,
                                                             R.array.Podcast3899_track_files);
            if (playlistIsExpandable)
            {
                needRefreshAction = true;
                // A restored track info dialog passes a maximum age of 0 instead of one day.
                loadPlaylistService((!showingTrackInfo && !trackInfoPending)
                        ? DateUtils.DAY_IN_MILLIS
                        : 0);
            }
            else
            {
                // Without expandable tracks, the playlist is built straight from the resource
                // arrays and shown at once, with no round trip through the manager.
                PlaylistExpander expander = new PlaylistExpander(this);

                playlist = expander.setPlaylistId("Podcast3899/podcast_playlist_245542_236075_3899")
                                   .fromResources(this,
                                       R.array.Podcast3899_track_files,
                                       R.array.Podcast3899_track_titles,
                                       R.array.Podcast3899_track_descriptions,
                                       R.array.Podcast3899_track_types)
                                   .setExpandMode(ExpandMode.MANUAL)
                                   .setShuffleMode(getShuffleMode())
                                   .setRepeatMode(RepeatMode.OFF)
                                   .setEpisodeActivity("com.mivorio.dev236075.app245542.Podcast3899_Episode")
                        		   .build();
                populateList(listView);
            }
        }
        else
        {
            if (null == savedInstanceState)
            {
                // The chained assignment gives both flags the same value.
                needRefreshAction = playlistIsExpandable = Playlist.hasExpandableTracks(this,
                                                                                     R.array.Podcast3899_track_types,
                                                                                     R.array.Podcast3899_track_files);
            }

            if (Podcast3899_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        AdManager.showBannerAd(this, layout);

        ThemeApplier.apply(this);

        final Display display =
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-item menu. Items are added with the raw list position as the item id, and
     * onContextItemSelected adds listOffset to it. Without a bound cache service the menu holds
     * only the header and, if enabled, share and track info.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu,
                                    final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Uses the same position-plus-offset rule as onContextItemSelected.
        final int selectedItem = info.position + listOffset;
        if ((null != playlist) && playlist.isValidIndex(selectedItem))
        {
            AudioItem audioItem = playlist.getItem(selectedItem);
            if (null != audioItem)
            {
                menu.setHeaderTitle(audioItem.getTitle());
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (null != audioCacheService)
            {
                // Items that can still be downloaded get the download, cancel, stream, pause, stop
                // and rewind entries. All other items fall to the else branch, with play, pause,
                // stop, rewind and delete.
                if ((null != audioItem) &&
                    audioItem.isCacheable() &&
                    !audioItem.isLocalFile() &&
                    !audioCacheService.isReady(audioItem.getUri()))
                {
                    if (showDownloadOptions)
                    {
                        final String uriString = audioItem.getUri();
                        final CacheStatus cacheStatus = audioCacheService.getCacheStatus(uriString);
                        // Download is offered only when the cache reports the item as none of
                        // queued, downloading, downloaded or playing.
                        final boolean willDownload = (null != audioCacheService) &&
                            (cacheStatus != CacheStatus.QUEUED) &&
                            (cacheStatus != CacheStatus.DOWNLOADING) &&
                            (cacheStatus != CacheStatus.DOWNLOADED) &&
                            (cacheStatus != CacheStatus.PLAYING);

                        if (willDownload)
                        {
                            // While the item is streaming, only the plain download is offered, not
                            // download-and-play.
                            if (audioCacheService.getCacheStatus(audioItem.getUri()) != CacheStatus.STREAMING)
                            {
                                menu.add(Menu.FIRST + 10,
                                               info.position, Menu.NONE,
                                               R.string.audio_context_menu_download_and_play);                                
                            }
                            
                            menu.add(Menu.FIRST + 11,
                                           info.position, Menu.NONE,
                                                        R.string.audio_context_menu_download);
                        }
                    }

                    final String uriString = audioItem.getUri();
                    final boolean isDownloading = (null != audioCacheService) &&
                        (audioCacheService.getCacheStatus(uriString) == CacheStatus.DOWNLOADING); 
                    if (isDownloading)
                    {
                        menu.add(Menu.FIRST + 12, info.position, Menu.NONE, R.string.audio_context_menu_cancel_download);
                    }

                    final String filename = audioItem.getUri();
                    final CacheStatus cacheStatus = audioCacheService.getCacheStatus(filename);
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    final boolean willStream = (null != audioCacheService) &&
                        (cacheStatus != CacheStatus.STREAMING) &&
                        (cacheStatus != CacheStatus.DOWNLOADING) &&
                        (cacheStatus != CacheStatus.DOWNLOADED) &&
                        (cacheStatus != CacheStatus.PLAYING);

                    if (willStream)
                    {
                        menu.add(Menu.FIRST + 13,
                                       info.position, Menu.NONE,
                                       R.string.audio_context_menu_stream);
                    }

                    final boolean isCurrentAudioItem =
                        (null != audioService) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem);
                    // Here isPlaying and isPaused come from the service, while the else branch
                    // reads the playlist's player state.
                    if (isCurrentAudioItem && audioService.isPlaying())
                    {
                        menu.add(Menu.FIRST + 15,
                                       info.position, Menu.NONE,
                                       R.string.audio_context_menu_pause);
                    }

                    if (isCurrentAudioItem && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        menu.add(Menu.FIRST + 16,
                                       info.position, Menu.NONE,
                                       R.string.audio_context_menu_stop);
                    
                        // For the current item, rewind depends on the live position; for other
                        // items, it depends on the resume position saved in the cache.
                        if ((audioService != null) && (audioService.getPosition() > 0))
                        {
                            menu.add(Menu.FIRST + 17,
                                 info.position, Menu.NONE,
                                 R.string.audio_context_menu_rewind);
                        }    
                    }
                    else
                    {
                        int seekTo = audioCacheService.getSeekPosition(audioItem.getUri());
                        if (seekTo > 0)
                        {
                           menu.add(Menu.FIRST + 17,
                              info.position, Menu.NONE,
                              R.string.audio_context_menu_rewind);
                        }
                    }
                }
                else
                {
                    final boolean isCurrentAudioItem =
                        (null != audioService) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem);
                    PlayerState state = playlist.getPlayerState();
                    // Play is offered unless this item is current and playing; for example, the
                    // current item in state Paused still gets play.
                    if (!isCurrentAudioItem || (state != PlayerState.Playing))
                    {
                        menu.add(Menu.FIRST + 14,
                                       info.position, Menu.NONE,
                                       R.string.audio_context_menu_play);
                    }

                    if (isCurrentAudioItem)
                    {
                        if ((state == PlayerState.Playing) || (state == PlayerState.Preparing))
                        {
                            menu.add(Menu.FIRST + 15,
                                           info.position, Menu.NONE,
                                           R.string.audio_context_menu_pause);
                        }
                        
                        // Stop is offered in every state except Stopped.
                        if (state != PlayerState.Stopped)
                        {
                            menu.add(Menu.FIRST + 16,
                                           info.position, Menu.NONE,
                                           R.string.audio_context_menu_stop);
                        }

                        if ((audioService != null) && (audioService.getPosition() > 0))
                        {
                            menu.add(Menu.FIRST + 17,
                                           info.position, Menu.NONE,
                                           R.string.audio_context_menu_rewind);
                        }    
                    }
                    else
                    {
                        int seekTo = audioCacheService.getSeekPosition(audioItem.getUri());
                        if (seekTo > 0)
                        {
                           menu.add(Menu.FIRST + 17,
                              info.position, Menu.NONE,
                              R.string.audio_context_menu_rewind);
                        }
                    	
                    }

                    if (null != audioItem)
                    {
                        final String uriString = audioItem.getUri();
                        // Delete is offered only for items whose file the cache reports as ready.
                        final boolean isCached = audioCacheService.isReady(uriString);
                        if (isCached)
                        {
                            menu.add(Menu.FIRST + 18,
                                           info.position, Menu.NONE,
                                           R.string.audio_context_menu_delete);
                        }
                    }
                }
            }

            // Share and track info are added whether or not the cache service is bound.
            if (shareEnabled)
            {
                menu.add(Menu.FIRST + 3,
                               info.position, Menu.NONE,
                               R.string.audio_context_menu_share);
                menu.add(Menu.FIRST + 5,
                               info.position, Menu.NONE,
                               R.string.audio_context_menu_track_info);
            }
        }
    }

    /**
     * Creates dialog 0 (about), dialog 2 (track info) and dialog 3 (an indeterminate progress
     * dialog while info loads). The contents of dialog 2 and the fetch behind dialog 3 are set up
     * in onPrepareDialog, which runs each time a managed dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(final int id)
    {
        final Dialog dialog;
        switch (id)
        {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
            {
                final LayoutInflater layoutInflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                                                      .setView(trackInfoView)
                                                      .setPositiveButton(android.R.string.ok,
                                                                         new PodcastClickListener(this))
                                                      .setOnCancelListener(new PodcastCancelListener2(this))
                                                      .create();
                break;
            }

            case 3:
            {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener8(this));
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    // Builds the action bar menu.
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled)
        {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (null != shareItem)
            {
                final ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (null != provider)
                {
                    final String shareHistoryFileName = "share_history.xml";
                    provider.setShareHistoryFileName(shareHistoryFileName);
                    // The share intent reflects the playback state at the time the menu was last
                    // built.
                    provider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);

        // Refresh stays only for expandable playlists; keeping the item lets a spinner requested
        // before the menu existed start now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        final AudioService service = audioService;
        // The info fetch is cancelled with interruption allowed, and the task, service and image
        // references are dropped with the activity.
        if (null != trackInfoTask)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfo = null;
        audioService = null;

        if (frostingImage != null)
        {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView,
                                   final View view,
                                   final int listPosition,
                                   final long id)
    {
        final int trackIndex = listPosition + listOffset;
        // Negative indexes open nothing, but the click still reaches the superclass.
        if (trackIndex >= 0)
        {
            final Intent intent = new Intent(this, Podcast3899_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            // The episode screen receives the playlist through the manager's static current
            // playlist, set before launch. The launch itself runs through StartActivityTask after
            // the interstitial ad step.
            Podcast3899_PlaylistManager.setCurrentPlaylist(playlist);                        
            AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
        }

        super.onListItemClick(listView, view, listPosition, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled = false;
        final int itemId = item.getItemId();
        if (itemId == R.id.stop)
        {
            if (audioService != null)
            {
                final Intent intent = new Intent(audioService.getStopAction(),
                                                 null,
                                                 this,
                                                 audioService.getClass());
                startService(intent);
            }
            handled = true;
        }
        else if (itemId == R.id.preferences)
        {
            startActivity(new Intent(this, PodcastPreferences.class));
            handled = true;
        }
        else if (itemId == R.id.refresh)
        {
            // The scroll position is saved before expansion so that populateList can restore it
            // when the expanded list arrives.
            savePlaybackState();
            expandPlaylist();

            handled = true;
        }
        else if (itemId == R.id.share)
        {
            startActivity(buildShareIntent());
            handled = true;
        }
        else if (itemId == R.id.shuffle_mode_on)
        {
            ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
            setShuffleMode(shuffleMode, null);
            handled = true;
        }
        else if (itemId == R.id.shuffle_mode_off)
        {
            ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
            setShuffleMode(shuffleMode, null);
            handled = true;
        }
        else if (itemId == R.id.repeat_mode_off)
        {
            // Without a playlist, the repeat items stay unhandled and fall through to UiHelper and
            // then to the superclass.
            if (null != playlist)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        }
        else if (itemId == R.id.repeat_mode_single)
        {
            if (null != playlist)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        }
        else if (itemId == R.id.repeat_mode_all)
        {
            if (null != playlist)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        else if (itemId == R.id.goto_current_track)
        {
            if ((null != playlist) && (null != audioService))
            {
                final boolean active =
                    playlist.isSamePlaylist(audioService.getPlaylist());
                final int trackIndex = playlist.getCurrentIndex();
                // Opens the current episode only when the service holds this playlist and it has a
                // current track; otherwise a toast says there is none.
                if (active && (trackIndex != -1))
                {
                    final Intent intent = new Intent(this, Podcast3899_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", trackIndex);
                    Podcast3899_PlaylistManager.setCurrentPlaylist(playlist);                        
                    startActivity(intent);
                }
                else 
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
        }

        // Items not handled above go to the shared menu handler, then to the superclass.
        if (!handled)
        {
            handled = UiHelper.handleMenuItem(this, item);
        }

        if (!handled)
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause()
    {
        AdManager.onActivityPaused(this);
        super.onPause();

        // Scroll position and player state are saved on every pause, and populateList reads them
        // back on the next fill.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // For dialog 2, each of artist, album, year, shoutcast and description is shown with its
        // heading and divider only when its text is non-empty; an empty title shows the no-title
        // string instead.
        if (id == 2)
        {
            if (showingTrackInfo && (null != trackInfoView))
            {

                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (null != textView)
                {
                    if ((null != trackInfoTitle) && (trackInfoTitle.length() > 0))
                    {
                        textView.setText(trackInfoTitle);
                    }
                    else
                    {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Show or hide the artist field.
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((null != trackInfoArtist) && (trackInfoArtist.length() > 0))
                {
                    if (null != headingView)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (null != lineView)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (null != textView)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (null != headingView)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (null != lineView)
                    {
                        lineView.setVisibility(View.GONE);
                    }

                    if (null != textView)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Show or hide the album field.
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((null != trackInfoAlbum) && (trackInfoAlbum.length() > 0))
                {
                    if (null != headingView)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (null != lineView)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (null != textView)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (null != headingView)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (null != lineView)
                    {
                        lineView.setVisibility(View.GONE);
                    }

                    if (null != textView)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Show or hide the year field.
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((null != trackInfoYear) && (trackInfoYear.length() > 0))
                {
                    if (null != headingView)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (null != lineView)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (null != textView)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (null != headingView)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (null != lineView)
                    {
                        lineView.setVisibility(View.GONE);
                    }

                    if (null != textView)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Show or hide the shoutcast field.
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if ((null != trackInfoShoutcast) && (trackInfoShoutcast.length() > 0))
                {
                    if (null != headingView)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (null != lineView)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (null != textView)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (null != headingView)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (null != lineView)
                    {
                        lineView.setVisibility(View.GONE);
                    }

                    if (null != textView)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Show or hide the description field.
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((null != trackInfoDescription) && (trackInfoDescription.length() > 0))
                {
                    if (null != headingView)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (null != lineView)
                    {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (null != textView)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (null != scrollView)
                        {
                            // Posting defers the ScrollToRunnable2 step until the layout work
                            // already queued for the dialog has run.
                            scrollView.post(new ScrollToRunnable2(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (null != headingView)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (null != lineView)
                    {
                        lineView.setVisibility(View.GONE);
                    }

                    if (null != textView)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            final AudioItem audioItem = pendingTrackInfo;
            if (null != audioItem)
            {
                // Picks the fetch by source: live streams are read by URI, asset items from an
                // asset file descriptor, and all other items from their URI through FileLoadTask.
                if (audioItem.getSource().isLiveStream())
                {
                    pendingTrackInfo = audioItem;
                    final LiveStreamCallback5 callback = new LiveStreamCallback5(this,
                                                                                           audioItem);
                    final LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
                    // The task is stored so that onDestroy can cancel it.
                    trackInfoTask = task;
                    task.execute(new String[]{audioItem.getUri()});
                }
                else
                {
                    pendingTrackInfo = audioItem;
                    final PlaylistInfoCallback2 callback =
                        new PlaylistInfoCallback2(this, audioItem);
                    if (audioItem.isAsset())
                    {
                        final MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;

                        try
                        {
                            String filename = audioItem.getUri();
                            String folderName = (null != playlist) ? playlist.getFolder() : null;
                            // For example, folder "audio" and file "ep1.mp3" give "audio/ep1.mp3";
                            // a null or empty folder gives "ep1.mp3".
                            String path = (null == folderName) || "".equals(folderName)
                                    ? filename
                                    : folderName + "/" + filename;
                            final AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[]{ afd });
                        }
                        catch (final IOException e)
                        {
                            // If the asset cannot be opened, the fetch state is cleared and a
                            // TrackInfoRunnable2 for the item is posted instead of running a task.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfo = null;

                            if (null != mainHandler)
                            {
                                mainHandler.post(new TrackInfoRunnable2(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        final FileLoadTask task = new FileLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{audioItem.getUri()});
                    }
                }
            }
            else
            {
                // With no pending item there is nothing to fetch, so an error runnable is posted
                // instead.
                if (null != mainHandler)
                {
                    mainHandler.post(new ToastErrorRunnable2(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        final MenuItem item = menu.findItem(R.id.goto_current_track);
        if (null != item)
        {
            // Uses the same rule as the go-to-current-track handler, so the item is hidden
            // whenever pressing it would only produce the no-current-track toast.
            if ((null != playlist) && (null != audioService))
            {
                final boolean active = playlist.isSamePlaylist(audioService.getPlaylist());
                final int trackIndex = playlist.getCurrentIndex();
                final boolean visible = active && (trackIndex != -1);
                item.setVisible(visible);
            }
            else
            {
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // For expandable playlists, the manager's saved status decides what happens: EXPANDED
        // re-runs the expansion, SAVED reloads with a one-day maximum age, and any other status
        // does nothing.
        if (playlistIsExpandable)
        {
            AdManager.isAdsEnabled();
            PlaylistStatus playlistStatus = Podcast3899_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                loadPlaylistService(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume applies it to the list view.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (null != savedListState)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (null != pendingTrackInfo)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfo);
        }

        // The scroll offset is written only while dialog 2 shows and its view exists; otherwise
        // onCreate reads the default of 0.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (null != trackInfoView))
        {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (null != scrollView)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // These keys match the ones onCreate reads back.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AdManager.onActivityStarted(this);

        UiHelper.applyActionBarStyle(getSupportActionBar(), themeIndex);
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);
        // Binds the audio service, then the cache service unless it is already connected or
        // binding, then registers each receiver that is not yet registered. onStop reverses each
        // step, so the null checks keep each receiver registered at most once.
        startAudioService();

        if (!audioCacheConnected && !audioCacheBinding)
        {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START",
                                       null,
                                       Podcast3899.this,
                                       AudioCacheService.class),
                            audioCacheConnection,
                            Context.BIND_AUTO_CREATE);
        }

        if (null == audioCacheReceiver)
        {
            final IntentFilter audioCacheFilter =
                new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            audioCacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            audioCacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            audioCacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            audioCacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            audioCacheFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast3899$AudioCacheServiceReceiver(this);
            if (null != audioCacheReceiver)
            {
                registerReceiver(audioCacheReceiver, audioCacheFilter);
            }
        }

        if (null == audioServiceReceiver)
        {
            final IntentFilter audioServiceFilter =
                new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3899$AudioServiceReceiver(this);
            if (null != audioServiceReceiver)
            {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (null == ringtoneReceiver)
        {
            final IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast3899$SetRingtoneReceiver(this);
            if (null != ringtoneReceiver)
            {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        
        if (null == playlistReceiver)
        {
            final IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast3899$PlaylistManagerReceiver(this);
            if (null != playlistReceiver)
            {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Saves an expandable playlist unless the manager reports that a save is already in
        // progress.
        if (playlistIsExpandable && !Podcast3899_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }
        
        if (null != loadTask)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        final PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
        if (null != listAdapter)
        {
            // Rows lose their cache reference before the cache service is unbound; the cast
            // selects the AudioCache overload for the null argument.
            listAdapter.setAudioCache((AudioCache)null);
        }

        if (audioCacheConnected)
        {
            unbindService(audioCacheConnection);
            audioCacheConnected = false;
            audioCacheBinding = false;
        }

        if (null != audioCacheReceiver)
        {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (null != audioServiceReceiver)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (null != ringtoneReceiver)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (null != playlistReceiver)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The views are dropped so the next start looks them up again, and any refresh spinner is
        // removed.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        final AudioService service = audioService;
    }
}
