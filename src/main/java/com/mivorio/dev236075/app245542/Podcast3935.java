/*
 * Shows a podcast's episodes as a list and lets the user play, download, share and inspect them.
 * It binds an AudioService for playback and an AudioCacheService for downloads, and starts
 * Podcast3935_PlaylistManager to load, expand and save the playlist in the background; results
 * come back as broadcasts to the four receivers registered in onStart and removed in onStop. The
 * playlist field is the shared state: receivers replace it, syncServicePlaylist and playTrack hand
 * it to the service, and setCurrentPlaylist passes it to the manager and episode activity before
 * they start. Context menu items carry an action code as group id and the row position as item id.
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
 * Long-presses on rows go through onCreateContextMenu and onContextItemSelected, while clicks on
 * views with the ids play, pause, stop, prev, next and the two indicator boxes are handled in
 * onClick.
 */
public class Podcast3935 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Action codes used as context menu group ids: onCreateContextMenu adds each item with one of
     * these as group and the row position as item id, and onContextItemSelected switches on the
     * group, so the values must stay distinct from one another.
     */
    static final private int ACTION_SET_RINGTONE = 1;
    static final private int ACTION_SET_NOTIFICATION = 2;
    static final private int ACTION_SET_ALARM = 3;
    static final private int ACTION_SHARE = 4;
    static final private int ACTION_TRACK_INFO = 6;
    static final private int ACTION_DOWNLOAD_AND_PLAY = 11;
    static final private int ACTION_DOWNLOAD = 12;
    static final private int ACTION_CANCEL_DOWNLOAD = 13;
    static final private int ACTION_STREAM = 14;
    static final private int ACTION_PLAY = 15;
    static final private int ACTION_PAUSE = 16;
    static final private int ACTION_STOP = 17;
    static final private int ACTION_REWIND = 18;
    static final private int ACTION_DELETE = 19;

    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog;
     * DIALOG_ABOUT is built by AboutDialogFactory.
     */
    static final private int DIALOG_ABOUT = 0;
    static final private int DIALOG_TRACK_INFO = 2;
    static final private int DIALOG_GET_TRACK_INFO_PROGRESS = 3;

    /**
     * This is what we use to control playback.
     */
    AudioService audioService;

    /**
     * This is how we communicate with the cache service.
     */
    AudioCacheService audioCacheService;

    /**
     * This is how we get information about the current playlist.
     */
    Playlist playlist;

    /**
     * Remember how our track title TextView object, used to update it during play.
     */
    private TextView trackTitleView;

    /**
     * Remember the seek bar for updating it when playing.
     */
    SeekBar seekBar;

    /**
     * Remember the current time view for updating it when playing.
     */
    TextView timeCurrentView;

    /**
     * The offset of the first track being displayed.
     */
    private int playlistOffset;

    /**
     * The receiver that gets changes to the playlist.
     */
    private Podcast3935$PlaylistManagerReceiver playlistReceiver;

    /**
     * The audio cache loading task.
     */
    AudioCacheUpdateTask cacheLoadTask;

    /**
     * The cache handed to the list adapter.
     */
    AudioCache audioCache;

    /**
     * The theme we're currently using.
     */
    int themeId = -1;

    /**
     * We keep the background image accessible so we can release its resources
     * when the activity is destroyed.
     */
    private ImageView backgroundImage;

    /**
     * The connection to the audio service
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection5(this);

    /**
     * The receiver that gets change broadcasts from the audio service.
     */
    private Podcast3935$AudioServiceReceiver audioServiceReceiver;

    /**
     * True while the audio service is bound.
     */
    boolean audioServiceBound = false;

    /**
     * True while binding the audio service.
     */
    private boolean audioServiceBinding = false;

    /**
     * This manages the cache service connection.
     */
    private ServiceConnection cacheServiceConnection = new PlaylistCacheConnection(this);

    /**
     * True while the cache service is bound.
     */
    boolean cacheServiceBound;

    /**
     * True while binding the cache service.
     */
    private boolean cacheServiceBinding;

    /**
     * The receiver that gets change broadcasts from the cache service.
     */
    private Podcast3935$AudioCacheServiceReceiver cacheReceiver;

    /**
     * The receiver that gets messages from SetRingtoneService.
     */
    private Podcast3935$SetRingtoneReceiver ringtoneReceiver;

    /**
     * The default play mode read from the preferences.
     */
    private PlayMode playerType = PlayMode.STREAM;

    /**
     * The current status text message.
     */
    private String statusText;

    /**
     * For showing alerts.
     */
    private Toast toast = null;

    /**
     * True if the playlist can be expanded.
     */
    private boolean playlistExpandable;

    /**
     * Sync the audio service with the playlist when the list is next updated
     */
    boolean pendingSync;

    /**
     * The ring tone can be set
     */
    private boolean ringtoneEnabled = false;

    /**
     * The notification sound can be set.
     */
    private boolean notificationEnabled = false;

    /**
     * The alarm can be set.
     */
    private boolean alarmEnabled = false;

    /**
     * Share can be enabled
     */
    private boolean shareEnabled = true;

    /**
     * Share is enabled as a direct menu item
     */
    private boolean shareMenuEnabled = false;

    /**
     * Downloading is enabled.
     */
    private static boolean downloadEnabled = true;

    /**
     * Supplies the style of the action bar.
     */
    private static GridStyler gridStyler = new GridStyler();

    /**
     * The task we're using to get track information.
     */
    TrackInfoTask trackInfoTask;

    /**
     * True if we have requested track info.
     */
    boolean trackInfoRequested = false;

    /**
     * True while showing track information.
     */
    boolean showingTrackInfo;

    /**
     * Track information
     */
    String trackInfoTitle;
    /**
     * Like trackInfoTitle, these are saved in onSaveInstanceState, restored in onCreate and shown
     * by onPrepareDialog; a null or empty value hides that field's heading, divider line and text.
     */
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, saved only while the dialog is showing, restored
     * in onCreate with a default of 0, and zeroed by resetTrackInfoScroll.
     */
    int trackInfoScrollY;

    /**
     * For getting track info.
     */
    private View trackInfoView;

    /**
     * Remember the playlist track whose info we're getting.
     */
    AudioItem trackInfoItem;

    /**
     * Handler for posting UI thread actions.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Remember the refresh item on the Actionbar.
     */
    private MenuItem refreshItem;

    /**
     * True if the show refresh action menu option
     */
    private boolean needRefreshAction;

    /**
     * Remember if the refresh menu item was spinning.
     */
    private boolean refreshInProgress;

    private ProgressTicker2 actionHandler = new ProgressTicker2(new PodcastBlinkRunnable2(this));

    Runnable updateRunnable = new PlayerProgressRunnable(this);

    /**
     * Remember the state of the list--which item is visible and where it sits on the screen.
     */
    private Parcelable listState;

    /**
     * The display rotation of the device
     */
    private int lastRotation = -1;

    /**
     * True if saving retained configuration
     */
    private boolean retainingConfig;

    /**
     * Builds the screen, restores state saved by onSaveInstanceState, and obtains the playlist
     * either at once or through the playlist manager; the services are bound later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, including the frosting pane and
        // the content root used for ads.
        setContentView(R.layout.audio_list);

        // -1 means not yet resolved; the field initializer sets it, so each new activity instance
        // resolves its theme once here before the action bar is styled with it.
        if (themeId == -1) {
            themeId = UiHelper.resolveTheme(this);
        }

        // Theme the action bar
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            UiHelper.setActionBarStyle(actionBar, false, gridStyler.getGridStyle(this, "button_grid"));
            UiHelper.applyThemeToActionBar(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Without this registration, long-presses on rows would never reach onCreateContextMenu.
        registerForContextMenu(listView);

        // Tint the frosted pane
        View frosting = findViewById(R.id.background_frosting);
        if (null != frosting) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // Restore previous state if available
        boolean waitingForTrackInfo = false;
        // Keys here must match those written in onSaveInstanceState; a fresh start skips this
        // block and keeps the field defaults.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (null != trackInfoItem) {
                // A saved item means a track info fetch was pending when state was saved, which
                // makes the playlist load below use a maximum age of 0.
                waitingForTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (null != statusText) {
                // Writes the restored text into the track_title view of the newly set layout.
                setStatusText(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared so the first updateList after creation does not start playback on its own.
        pendingSync = false;
        // If the manager is already loading or expanding, its broadcast will reach
        // playlistReceiver later, so no new request is sent from here.
        if (!Podcast3935_PlaylistManager.isLoadingOrExpanding(this)) {
            // The result picks the path: true sends a load request to the manager, false builds a
            // fixed playlist from the resource arrays right here.
            playlistExpandable = Playlist.loadSaved(this, R.array.Podcast3935_track_types,
                                                    R.array.Podcast3935_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes 0 while track info is shown or awaited, otherwise 24 * 60 * 60 * 1000 =
                // 86,400,000 ms, a one-day maximum age for the saved JSON playlist.
                loadPlaylist(showingTrackInfo || waitingForTrackInfo ? 0 : 24 * 60 * 60 * 1000);
            } else {
                // Built synchronously, so the list appears without a manager round trip. On a
                // fresh instance both playlist and audioService are still null here, so
                // getShuffleMode yields SEQUENTIAL.
                playlist = new PlaylistExpander(this)
                    .setPlaylistName("Podcast3935/podcast_playlist_245542_236075_3935")
                    .setSources(this, R.array.Podcast3935_track_files, R.array.Podcast3935_track_titles,
                                R.array.Podcast3935_track_descriptions, R.array.Podcast3935_track_types)
                    .setExpandMode(ExpandMode.MANUAL)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setItemClass("com.mivorio.dev236075.app245542.Podcast3935_Episode")
                    .build();
                // This first call creates the PlaylistAdapter while audioCacheService is still
                // null, since the cache service is only bound in onStart.
                updateList(listView);
            }
        } else {
            // After recreation the flag restored from the bundle is kept; only a fresh start
            // recomputes it while the manager is busy.
            if (null == savedInstanceState) {
                // Watch out for the list of tracks changing
                needRefreshAction = playlistExpandable = Playlist.loadSaved(this, R.array.Podcast3935_track_types,
                                                                            R.array.Podcast3935_track_files);
            }
            // refreshItem is still null because the options menu has not been created yet, so this
            // only sets refreshInProgress for onCreateOptionsMenu to act on.
            if (Podcast3935_PlaylistManager.isExpanding(this)) {
                // Remember to update the refresh menu item later
                showRefreshProgress();
            }
        }

        // we want the volume keys to affect the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Show any banner ads with which we've been configured.
        LinearLayout contentRoot = (LinearLayout)findViewById(R.id.contentLayout);
        AdManager.showBannerAd(this, contentRoot);

        ThemeApplier.apply(this);

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (null != display) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Sets the item at position as ringtone, notification or alarm sound. Checks run in order:
     * external storage mounted, playlist present, index valid, item not a live stream, and for
     * ringtones a device with telephony; the first failure shows a toast and nothing is started.
     * Otherwise SetRingtoneService does the work, and its outcome is broadcast to
     * SetRingtoneReceiver.
     */
    private void setAudioAs(int position, int ringtoneType) {

        // Check if external storage is available and ready
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Let the user know it won't work
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                           ringtoneTypeLabel(ringtoneType)),
                           Toast.LENGTH_LONG).show();
        } else {
            if (null == playlist) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                // isValidIndex guards getItem, so an out-of-range position yields the
                // could-not-get-item toast instead of a lookup.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position)
                    : null;
                if (null == item) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                } else if (item.getStreamInfo().isLive()) {
                    // Can't reliably set live streams
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                   ringtoneTypeLabel(ringtoneType)),
                                   Toast.LENGTH_LONG).show();
                } else {
                    // The audio can be set as a ringtone
                    boolean canSetRingtone = true;
                    // Only ringtones require a phone; notification and alarm sounds skip this
                    // check.
                    if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                        // A null TelephonyManager counts as a phone here; only a manager that
                        // reports PHONE_TYPE_NONE blocks the ringtone.
                        boolean isPhone = !(null != manager
                            && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        if (!isPhone) {
                            // A device without telephony has no ringtone to set
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG).show();
                            canSetRingtone = false;
                        }
                    }
                    if (canSetRingtone) {
                        // Setting sound files is done in a service.
                        Intent intent = new Intent(this, SetRingtoneService.class);

                        // The item, the playlist folder and the type travel as extras because the
                        // work is done by the started service, not by this activity.
                        intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
                                        playlist.getFolder());
                        intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE",
                                        ringtoneType);
                        startService(intent);
                    }
                }
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its localized label for toasts. Any value other than
     * TYPE_ALARM, TYPE_NOTIFICATION or TYPE_RINGTONE throws IllegalArgumentException, so callers
     * must pass one of those three, as setAudioAs's callers do.
     */
    private String ringtoneTypeLabel(int ringtoneType) {
        String label;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist no older than maxAgeMillis.
     * Nothing is returned here: PLAYLIST_LOADED installs the result through playlistReceiver, and
     * PLAYLIST_NOT_LOADED makes it call expandPlaylist instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.action.LOAD",
                                       null, this, Podcast3935_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                            "Podcast3935_playlist.json");
        loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS",
                            maxAgeMillis);
        startService(loadIntent);
        // Let PlaylistManagerReceiver handle the callback
    }

    /**
     * Runs each time a dialog is shown. For track info it fills the prepared view from the
     * trackInfo fields; for the progress dialog it starts the background task that fetches track
     * information for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        switch (id) {

            case DIALOG_TRACK_INFO:
                // trackInfoView exists only after onCreateDialog has built the track info dialog.
                if (showingTrackInfo && null != trackInfoView) {
                    TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (null != titleTextView) {
                        // A null or empty title shows the track_has_no_title text instead of a
                        // blank line.
                        if (null == trackInfoTitle || trackInfoTitle.length() <= 0) {
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        } else {
                            titleTextView.setText(trackInfoTitle);
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Artist, album, year, shoutcast and description all follow one rule: a
                    // non-empty value makes heading, divider line and text visible, otherwise all
                    // three become GONE so no empty row remains. Views missing from the layout are
                    // skipped.
                    if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
                        if (null != artistHeading) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != artistLine) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (null != artistTextView) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != artistHeading) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (null != artistLine) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (null != artistTextView) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
                        if (null != albumHeading) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != albumLine) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (null != albumTextView) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != albumHeading) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (null != albumLine) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (null != albumTextView) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (null != trackInfoYear && trackInfoYear.length() > 0) {
                        if (null != yearHeading) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != yearLine) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (null != yearTextView) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != yearHeading) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (null != yearLine) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (null != yearTextView) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
                        if (null != shoutcastHeading) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != shoutcastLine) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (null != shoutcastTextView) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != shoutcastHeading) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (null != shoutcastLine) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (null != shoutcastTextView) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (null != trackInfoDescription && trackInfoDescription.length() > 0) {
                        if (null != descriptionHeading) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != descriptionLine) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (null != descriptionTextView) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);

                            // Handle rotations
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (null != scrollView) {
                                final ScrollView finalScrollView = scrollView;
                                // Posting defers the scroll to the scroll view's message queue,
                                // after the current pass in which the description text was just
                                // set.
                                scrollView.post(new ScrollToPositionRunnable5(this, finalScrollView));
                            }
                        }
                    } else {
                        if (null != descriptionHeading) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (null != descriptionLine) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (null != descriptionTextView) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_GET_TRACK_INFO_PROGRESS:
                // Chooses how to fetch track info: live streams use LiveStreamInfoTask on the URL,
                // items needing metadata use MetadataTask on an asset file descriptor, and all
                // others use FileLoadTask on the URL. The task is kept in trackInfoTask so
                // onDestroy can cancel it.
                AudioItem item = trackInfoItem;
                if (null != item) {
                    if (item.getStreamInfo().isLive()) {
                        trackInfoItem = item;
                        StreamMetadataCallback callback = new StreamMetadataCallback(this, item);
                        LiveStreamInfoTask liveTask = new LiveStreamInfoTask(callback);
                        trackInfoTask = liveTask;
                        liveTask.execute(item.getUrl());
                    } else {
                        trackInfoItem = item;
                        TrackInfoCallback6 callback = new TrackInfoCallback6(this, item);

                        // Depending on the kind of track it's easy or slow to get information
                        if (item.needsMetadata()) {
                            MetadataTask metadataTask = new MetadataTask(callback);
                            trackInfoTask = metadataTask;
                            try {
                                String url = item.getUrl();
                                String folder = (null != playlist) ? playlist.getFolder() : null;
                                // A non-empty folder prefixes the asset path: folder "audio" and
                                // URL "ep1.mp3" open "audio/ep1.mp3"; a null or empty folder opens
                                // the URL as is.
                                if (null != folder && !"".equals(folder)) {
                                    url = folder + "/" + url;
                                }
                                // openFd throws IOException when the asset cannot be opened, which
                                // leads to the catch below.
                                metadataTask.execute(getAssets().openFd(url));
                            } catch (IOException e) {
                                e.printStackTrace();

                                // Both are cleared so onDestroy has nothing to cancel and
                                // onSaveInstanceState saves no pending item; the failure is then
                                // reported by a runnable posted to the UI thread.
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (null != uiHandler) {
                                    uiHandler.post(new TrackInfoRunnable3(this, item));
                                }
                            }
                        } else {
                            FileLoadTask fileTask = new FileLoadTask(callback);
                            trackInfoTask = fileTask;
                            fileTask.execute(item.getUrl());
                        }
                    }
                } else {
                    // With no item, for example after clearTrackInfoItem, an error runnable is
                    // posted instead of starting any task.
                    if (null != uiHandler) {
                        uiHandler.post(new TrackInfoErrorRunnable4(this));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Points the list at the current playlist, restores the scroll position saved by
     * savePlayerState, and when pendingSync is set may start track 0. Receivers call this after
     * replacing the playlist, so it must work whether or not the adapter exists yet.
     */
    void updateList(ListView listView) {
        if (null != listView) {

            // Create the list if necessary
            if (null == getListAdapter()) {
                // audioCacheService may still be null here; a later call hands it to the existing
                // adapter.
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
                                                   R.layout.podcast_list_row_podcast3935));
            } else {
                // The cast holds because setListAdapter in this class is only ever given a
                // PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (null != adapter) {
                    adapter.setPlaylist(playlist);
                    if (null != audioCacheService) {
                        adapter.setCacheService(audioCacheService);
                    }
                }
            }

            // Restore the last scroll position
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (null != settings) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                // Defaults of 0 and 0 show the top of the list when nothing was saved; saved
                // values 7 and -30 place row 7 thirty pixels above the list top.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Sync the service with the playlist if requested
            if (pendingSync && null != playlist && null != audioService) {

                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this plays when the service is ready, or when it is
                // paused on a different list; a service paused on this same list is left alone.
                if (audioService.isReady() || audioService.isPaused() && !sameList) {

                    // Play the first track
                    int pos = 0;
                    playTrack(pos);
                }

                // Cleared whether or not playback started, so one request causes at most one sync.
                pendingSync = false;
            }
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist so both agree, stores its name under
     * REPEAT_MODE in the named preferences file, and shows a non-empty status in a reused toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String status) {
        if (null != audioService) {
            audioService.setRepeatMode(repeatMode);
        }
        if (null != playlist) {
            playlist.setRepeatMode(repeatMode);
        }

        // Preserve the setting in SharedPreferences
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity",
                                                          Context.MODE_PRIVATE);
        if (null != settings) {
            SharedPreferences.Editor editor = settings.edit();

            if (null != editor) {

                // Preserve the new setting.
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes the preference synchronously on the calling thread.
                editor.commit();
            }
        }

        // Tell the user what happened
        if (null != status && status.length() > 0) {
            if (null == toast) {
                // One toast is kept and only its text replaced, so quick repeated changes update
                // the shown message instead of queuing several toasts.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (null != toast) {
                toast.setText(status);
                toast.show();
            }
        }
    }

    /**
     * Works like setRepeatMode except that the shuffle mode is not written to preferences; menu
     * selections pass a null status, so they show no toast.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String status) {
        if (null != audioService) {
            audioService.setShuffleMode(shuffleMode);
        }
        if (null != playlist) {
            playlist.setShuffleMode(shuffleMode);
        }

        if (null != status && status.length() > 0) {
            if (null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(status);
            toast.show();
        }
    }

    /**
     * Builds the share and now-playing text. With title "Intro", album "Season", artist "Host" and
     * a year, listening_to receives "Intro (Season, Host, <formatted date>) " followed by the URL;
     * with no title it receives the URL alone, or an empty string when the URL is empty too.
     */
    private String buildNowPlayingText(AudioItem item) {
        String result = "";

        if (null != item) {
            String title = item.getTitle();
            if (null == title || title.length() <= 0) {
                String url = item.getUrl();
                if (null != url && url.length() > 0) {
                    result = item.getUrl();
                } else {
                    result = "";
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = null != album && album.length() > 0;
                boolean hasArtist = null != artist && artist.length() > 0;
                boolean hasYear = null != year && year.length() > 0;
                // Parts are separated by ", " only between present values, and the parentheses
                // appear only when at least one of album, artist or year is present.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            // The year string is parsed by DateParser and shown by DateUtils as an
                            // abbreviated date.
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year)
                                                                     .getTime(), DateUtils.FORMAT_ABBREV_ALL
                                                                     | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year)
                                                                     .getTime(), DateUtils.FORMAT_ABBREV_ALL
                                                                     | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasYear) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(year)
                                                          .getTime(), DateUtils.FORMAT_ABBREV_ALL
                                                          | DateUtils.FORMAT_SHOW_DATE);
                    }
                    title += ")";
                }
                // This branch starts from a non-empty title, so the test always holds and a space
                // always separates the title part from the URL.
                if (title.length() > 0) {
                    title += " ";
                }
                result = title + item.getUrl();
            }
        }

        // Put the track name in the playing text.
        return getString(R.string.listening_to, result);
    }

    /**
     * Stores the text so onSaveInstanceState can keep it, then shows it in track_title. The view
     * is looked up lazily and cached; playTrack and onStop clear the cache so the next call looks
     * it up again.
     */
    void setStatusText(String status) {
        this.statusText = status;
        if (null == trackTitleView) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (null != trackTitleView) {
            trackTitleView.setText(status);
        }
    }

    /**
     * Looks up time_current on first use and caches it; the static overload further down shares
     * the same cached field.
     */
    void setCurrentTimeText(String text) {
        if (null == timeCurrentView) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (null != timeCurrentView) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * True only when the cache service is bound, the URL is non-empty, and the cached file path
     * for that URL exists on disk.
     */
    boolean isDownloadedFileAvailable(String url) {
        return null != audioCacheService && null != url && url.length() > 0
            && new File(audioCacheService.getCachedFilePath(url)).exists();
    }

    /**
     * Starts playback of the item at position. The list adapter must already be set, as updateList
     * does, because the item is read from it. The playlist is handed to the service before the
     * PLAY intent so TRACK_INDEX points into the same list, and a position stored by the cache
     * service is sent as SEEK_TO.
     */
    final void playTrack(int position) {
        if (null != playlist) {
            // The current index moves even when no service is bound and nothing is started.
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (null != item && null != audioService) {

            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                       audioService.getClass());
            intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);

            // Ask the cache if it knows where we should start
            if (null != audioCacheService) {
                int lastTime = audioCacheService.getInt(item.getUrl());
                // Only values of zero or more are forwarded; ACTION_REWIND stores 0, so a rewound
                // track is sent SEEK_TO 0.
                if (lastTime >= 0) {
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", lastTime);
                }
            }

            startService(intent);

            // Remember to show the title of the track that actually started
            trackTitleView = null;

            // Binds only when no connection exists yet; setting audioServiceBinding stops
            // startAudioService from binding a second time.
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track
     * if it is playing the same list.
     */
    void syncServicePlaylist(Playlist playlist) {
        if (null != audioService && null != playlist) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (null != servicePlaylist) {
                Playlist.refresh();
                // When the service's list matches the playlist field, only the repeat mode is
                // copied below. Otherwise the new list is accepted only if it is the same playlist
                // as the service's, and its current index is then moved to the service's playing
                // item.
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // Find the service's current item in the new playlist
                    int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is used directly when the item there is the one the
                    // service plays. Otherwise the playing item is looked up in the new list,
                    // first as an item and then by URL; for example, a service at index -1 whose
                    // playing item sits at 5 in the new list yields 5.
                    if (servicePlaylistIndex == -1
                        || !AudioItem.isSameItem(servicePlaylist.getItem(servicePlaylistIndex),
                                                 audioService.getCurrentItem())) {
                        AudioItem servicePlayingItem = audioService.getCurrentItem();
                        if (null != servicePlayingItem) {
                            // See if the item is still in the list - if not, look for its url
                            servicePlaylistIndex = playlist.indexOf(servicePlayingItem);
                            if (servicePlaylistIndex == -1) {
                                servicePlaylistIndex = playlist.indexOfUrl(servicePlayingItem.getUrl());
                            }
                        } else {
                            servicePlaylistIndex = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new list's current index
                    // unchanged.
                    if (playlist.isValidIndex(servicePlaylistIndex)) {
                        playlist.setCurrentIndex(servicePlaylistIndex);
                    }
                }
                // The new list takes the service's repeat mode, so a mode changed through the
                // service carries over.
                playlist.setRepeatMode(audioService.getRepeatMode());
            }

            // Also reached when the service has no playlist, which hands the new one over without
            // any index matching.
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Writes the playlist to Podcast3935_playlist.json through the manager. The SAVE intent names
     * only the file, so the playlist is handed over through setCurrentPlaylist before
     * startService; the PLAYLIST_SAVED broadcast that follows needs no action.
     */
    final void savePlaylist() {
        // Save the playlist
        Intent saveIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.action.SAVE",
                                       null, this, Podcast3935_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                            "Podcast3935_playlist.json");
        Podcast3935_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);

    }

    final void expandPlaylist() {

        // Rebuilds the playlist in the background from the resource arrays. The empty playlist
        // built here carries the name, modes and item class, the sources travel as resource ids,
        // and SAVE_AFTER_EXPANDING requests a save afterwards. PLAYLIST_EXPANDED then installs the
        // result and hides the spinner, as does an ERROR whose status is ERROR_EXPANDING.
        Intent expandIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.action.EXPAND",
                                         null, getApplicationContext(), Podcast3935_PlaylistManager.class);

        // Uses the name, modes and item class of the fixed playlist built in onCreate, but without
        // sources.
        Playlist unexpandedPlaylist = new PlaylistExpander(this)
            .setPlaylistName("Podcast3935/podcast_playlist_245542_236075_3935")
            .setExpandMode(ExpandMode.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setItemClass("com.mivorio.dev236075.app245542.Podcast3935_Episode")
            .build();
        // If build returns null, the user gets a toast and the existing list is redrawn instead.
        if (unexpandedPlaylist != null) {
            Podcast3935_PlaylistManager.setCurrentPlaylist(unexpandedPlaylist);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
                                  R.array.Podcast3935_track_files);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
                                  R.array.Podcast3935_track_titles);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                  R.array.Podcast3935_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                  R.array.Podcast3935_track_types);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                                  "Podcast3935_playlist.json");
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                  true);
            startService(expandIntent);

            // Let the user know we're expanding the playlist in the background
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Get the list updated
            ListView listView = getListView();
            updateList(listView);
        }
    }

    /**
     * @return A good idea about whether the list is in shuffle mode.
     */
    final ShuffleMode getShuffleMode() {
        // Takes the mode from the playlist if there is one, else from the service, else
        // SEQUENTIAL.
        ShuffleMode shuffleMode = null;
        if (null == shuffleMode) {
            if (null != playlist) {
                shuffleMode = playlist.getShuffleMode();
            } else {
                if (null != audioService) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    /**
     * Remembers the list scroll position and the player state.
     */
    private void savePlayerState() {
        // Records the first visible row and its pixel offset, for example 7 and -30 when row 7 is
        // partly scrolled off, which updateList restores with setSelectionFromTop; with no rows
        // shown the offset is 0.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = null == firstChild ? 0 : firstChild.getTop();
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (null != settings) {
            SharedPreferences.Editor editor = settings.edit();
            if (null != editor) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (null != playlist) {
                    // Player state and current index are written only when a playlist exists;
                    // otherwise the earlier values stay.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when audioService is set, a playlist exists, and the service's playlist is this
     * same one; the audio receiver and several handlers use it to decide whether commands go to
     * the service.
     */
    final boolean isCurrentPlaylistPlaying() {
        return (null != audioService && null != playlist && playlist.isSamePlaylist(audioService
                                                                                    .getPlaylist()));
    }

    /**
     * @return An Intent for sharing what is being listened to.
     */
    private Intent buildShareIntent() {
        // With an active service the text is listening_to applied to the service's title, followed
        // by the playing URL; otherwise it comes from the playlist's current item. If both give
        // nothing, the theme label is used.
        String statusString = "";
        if (null != audioService && audioService.isActive()) {

            // Get the current title
            String title = audioService.getCurrentTitle();
            // The no_track placeholder is skipped so it is not shared as a track title.
            if (null != title && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                statusString = getString(R.string.listening_to, title);
            }

            // And the stream from which it is playing
            AudioItem item = audioService.getCurrentItem();
            if (null != item) {
                if (statusString.length() > 0) {
                    statusString += " ";
                }
                statusString += item.getUrl();
            }
        } else {
            if (null != playlist && playlist.getCurrentIndex() != -1) {
                // Initialize the playing text from the playlist itself
                statusString = buildNowPlayingText(playlist.getCurrentItem());
            }
        }

        // Fall back to a generic text
        if (statusString.length() == 0) {
            statusString = getString(R.string.listening_to,
                                     UiHelper.getThemeLabel(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, statusString);
        return shareIntent;
    }

    /**
     * With the refresh item present, its action view becomes an indeterminate progress layout and
     * the pending flag is cleared. Without it, refreshInProgress is set so onCreateOptionsMenu can
     * call this again once the item exists.
     */
    private void showRefreshProgress() {
        if (null != refreshItem) {
            // Show indeterminate progress
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            // Start the progress once the menu item exists
            refreshInProgress = true;
        }
    }

    /**
     * Always clears refreshInProgress, so a pending spinner is not shown when the menu is built
     * later.
     */
    final void hideRefreshProgress() {
        if (null != refreshItem) {
            // Clear the indeterminate progress
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Starts a new AudioCacheUpdateTask, kept in cacheLoadTask so onStop can cancel it.
     */
    void loadCacheStatus() {
        cacheLoadTask = new AudioCacheUpdateTask(this);
        if (null != cacheLoadTask) {
            cacheLoadTask.execute();
        }
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // Scroll and player state are saved on every pause, so updateList can restore them even if
        // the activity is destroyed afterwards.
        savePlayerState();
        retainingConfig = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable lists are reread: a manager status of EXPANDED starts another expansion,
        // SAVED reloads the saved file with a one-day maximum age, and any other status changes
        // nothing.
        if (playlistExpandable) {
            AdManager.hasInterstitialAds();
            PlaylistStatus status = Podcast3935_PlaylistManager.readStatus(this);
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
        // Kept until onResume, when it is applied to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != listState) {
            getListView().onRestoreInstanceState(listState);
            // Cleared after one use so later resumes keep the user's current scroll.
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Keys written here are read back in onCreate, apart from listState, which
        // onRestoreInstanceState reads.
        super.onSaveInstanceState(state);

        // Remember the scroll position of the list of tracks
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        // Keep the item from which we are fetching track info if any
        if (null != trackInfoItem) {
            // Saved only while a fetch is pending; its presence makes onCreate pass a maximum age
            // of 0 to the playlist load.
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Remember scroll position as well
        if (showingTrackInfo && null != trackInfoView) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (null != scrollView) {
                // Read only while the dialog is showing; otherwise the key is absent and onCreate
                // falls back to 0.
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        // Start the progress again once the menu items are created.
        state.putBoolean("StartProgressWhenActionReady", refreshInProgress);

        // Keep the need for the refresh action
        state.putBoolean("NeedRefreshAction", needRefreshAction);

        // Keep the playlist expandable setting
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Remember status text too
        state.putString("StatusText", statusText);
    }

    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // Reads the default play mode, starts the audio service, binds the cache service, and
        // registers the four receivers. Each receiver is created only when its field is null and
        // onStop nulls them all, so each start registers each receiver once.
        super.onStart();

        AdManager.onActivityStarted(this);

        UiHelper.updateActionBarTheme(getSupportActionBar(), themeId);

        // Get the type of player we want to use
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Start up or restart the audio service
        startAudioService();

        // Interact with cache service
        if (!cacheServiceBound && !cacheServiceBinding) {
            // Set before bindService so a repeated onStart does not start a second bind while this
            // one is pending.
            cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,
                                       this, AudioCacheService.class);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Watch out for cache events
        if (null == cacheReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            // Broadcasts with no categories still match this filter, since only categories present
            // in the intent are checked against it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // The receiver holds a reference to this activity, which is why onStop unregisters it
            // and drops it.
            cacheReceiver = new Podcast3935$AudioCacheServiceReceiver(this);
            if (null != cacheReceiver) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // Watch out for audio service events
        if (null == audioServiceReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast3935$AudioServiceReceiver(this);
            if (null != audioServiceReceiver) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Set Ringtone receiver
        if (null == ringtoneReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast3935$SetRingtoneReceiver(this);
            if (null != ringtoneReceiver) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Watch out for playlist manager events
        if (null == playlistReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast3935$PlaylistManagerReceiver(this);
            if (null != playlistReceiver) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Binds the audio service unless it is already bound or binding, so repeated calls from
     * onStart and the cache receiver bind only once; BIND_AUTO_CREATE creates the service if it is
     * not running.
     */
    final void startAudioService() {
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this,
                                       AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Make sure the latest playlist is preserved
        if (playlistExpandable && !Podcast3935_PlaylistManager.isSavingOrExpanding(this)) {
            // Saved only for expandable lists, and only when the manager is not already saving or
            // expanding.
            savePlaylist();
        }

        if (null != cacheLoadTask) {
            // Cancelling with true may interrupt the running task; the field is cleared so
            // loadCacheStatus creates a new one.
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Disconnect from the service
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            // Both flags are reset so the next onStart binds again.
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        // Drop the cache from the adapter
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (null != adapter) {
            // The adapter drops its cache before the cache service is unbound below.
            adapter.setCache(null);
        }

        // or from the cache service
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        if (null != cacheReceiver) {
            // Every receiver registered in onStart is removed here, so no broadcast reaches this
            // activity while it is stopped.
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // We don't need any more service updates
        if (null != audioServiceReceiver) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // No more ringtones
        if (null != ringtoneReceiver) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // No more playlists either
        if (null != playlistReceiver) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // trackTitleView is looked up again by setStatusText; seekBar stays null until set again,
        // so position broadcasts skip it.
        trackTitleView = null;
        seekBar = null;

        // A running spinner is removed while stopped, and refreshInProgress is cleared as well.
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        // Cancels any track info task, clears the track info item and the service reference, and
        // releases the background image drawables.
        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        AudioService localAudioService = audioService;

        // Stop trying to get track info
        if (null != trackInfoTask) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        this.audioService = null;

        if (null != backgroundImage) {
            // Clearing both drawables drops the view's references to its images.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item stays only when shareMenuEnabled, and then gets a share provider with
        // history file share_history.xml and the current share intent; the refresh item stays only
        // when needRefreshAction, and a pending spinner is started on it here.
        MenuInflater inflater = getSupportMenuInflater();

        // Add in the menu items
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // Set up the share provider if sharing is a direct menu item
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (null != item) {
                ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
                if (null != actionProvider) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Apply the selected theme to the menu items
        UiHelper.applyThemeToMenu(inflater, menu, true);

        if (needRefreshAction) {
            // refreshItem is what showRefreshProgress and hideRefreshProgress act on; when the
            // item is removed it is null and they only change the flag.
            refreshItem = menu.findItem(R.id.refresh);

            // Update the refresh menu item as necessary
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Goto-current-track is visible only when the service plays this playlist and it has a
        // current index; onOptionsItemSelected repeats the check in case the menu was prepared
        // earlier.
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (null != menuItem) {

            // Decide on whether to show goto current track
            if (null == playlist || null == audioService) {
                menuItem.setVisible(false);
            } else {

                // Show the menu if the service plays this list and there is a selected track.
                boolean canShow;
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                canShow = sameList && currentIndex != -1;
                menuItem.setVisible(canShow);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService localAudioService = audioService;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle global items
        boolean handled = true;

        // Items not handled here, including repeat choices made with no playlist, go to
        // UiHelper.onThemeItemSelected and then to the superclass.
        switch (item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;

            case R.id.stop:
                if (null != audioService) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.refresh:
                // The scroll position is saved first so the list returns to it when the expanded
                // playlist is shown.
                savePlayerState();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                break;

            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                // Menu changes pass a null status, so no toast appears.
                setShuffleMode(shuffleMode, null);
                break;
            }

            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            }

            case R.id.repeat_mode_off:
                if (null != playlist) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:
                if (null == playlist || null == audioService) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {

                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (!sameList || currentIndex == -1) {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    } else {
                        // Show the episode activity
                        Intent intent = new Intent(this, Podcast3935_Episode.class);
                        // With CLEAR_TOP an episode activity already in the task is reused and the
                        // activities above it are closed, instead of stacking another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);

                        // Keep whatever is the current playlist
                        Podcast3935_PlaylistManager.setCurrentPlaylist(playlist);

                        startActivity(intent);
                    }
                }
                break;

            default:
                handled = false;
                break;
        }

        if (!handled) {
            // check for theme items
            handled = UiHelper.onThemeItemSelected(this, item);

            if (!handled) {
                // default
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Item ids are row positions set in onCreateContextMenu; -1 marks an item not added there
        // and goes to the superclass.
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        // Adjust for the offset of the first track
        int index = itemId + playlistOffset;
        // Cases dispatch on the action code set as group id; the playlist index is the row
        // position plus playlistOffset, so row 5 maps to index 5 at the default offset of 0.
        switch(item.getGroupId()) {

            case ACTION_SET_RINGTONE:
                // Each set-sound action runs only when its enabled flag is true.
                if (ringtoneEnabled) {
                    setAudioAs(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case ACTION_SET_NOTIFICATION:
                if (notificationEnabled) {
                    setAudioAs(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case ACTION_SET_ALARM:
                if (alarmEnabled) {
                    setAudioAs(index, RingtoneManager.TYPE_ALARM);
                }
                break;

            case ACTION_SHARE:
                {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        if (null != playlist) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (null != audioItem) {
                                // Initialize the playing text from the playlist itself
                                String statusString = buildNowPlayingText(audioItem);
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");

                                // Fall back to a generic text
                                if (statusString.length() == 0) {
                                    statusString = getString(R.string.listening_to,
                                                             UiHelper.getThemeLabel(this, themeId));
                                }
                                shareIntent.putExtra(Intent.EXTRA_TEXT, statusString);

                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (null != shareIntent) {
                            startActivity(shareIntent);
                        }
                    }
                }
                break;

            case ACTION_TRACK_INFO:
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (null != audioItem) {
                        boolean isLive = audioItem.getStreamInfo().isLive();
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GET_TRACK_INFO_PROGRESS);
                    }
                }
                break;

            case ACTION_DOWNLOAD_AND_PLAY:
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (null != audioItem) {
                        // Non-downloadable items and live streams are ignored without a message.
                        if (audioItem.isDownloadable() && !audioItem.getStreamInfo().isLive()) {
                            if (null != audioCacheService) {
                                // With the cache service bound the download is requested directly,
                                // otherwise a DOWNLOAD intent starts it with the URL. Compared
                                // with ACTION_DOWNLOAD, the only difference is true instead of
                                // false, both in the third argument and in AUTOPLAY.
                                audioCacheService.download(audioItem.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                                           null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case ACTION_DOWNLOAD:
                // Live streams can't be downloaded
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (null != audioItem) {
                        if (audioItem.isDownloadable() && !audioItem.getStreamInfo().isLive()) {
                            if (null != audioCacheService) {
                                audioCacheService.download(audioItem.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                                           null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case ACTION_CANCEL_DOWNLOAD:
                if (null != playlist && null != audioCacheService) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (null != audioItem) {
                        // Cancelling needs the bound cache service; without it nothing happens.
                        audioCacheService.cancelDownload(audioItem.getUrl());
                    }
                }
                break;

            case ACTION_STREAM:
                // Streaming and playing both go through playTrack.
                playTrack(index);
                break;

            case ACTION_PLAY:
                playTrack(index);
                break;

            case ACTION_PAUSE:
                if (null != audioService && null != playlist) {
                    // The context menu can be presented for an item that is not the one playing
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    // The menu may belong to a row that is not playing, so pause is sent only for
                    // the current item of the list the service plays.
                    boolean sameItem = sameList && playlist.isCurrentIndex(index);
                    if (sameItem) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case ACTION_STOP:
                if (null != audioService && null != playlist) {
                    // The context menu can be presented for an item that is not the one playing
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean sameItem = sameList && playlist.isCurrentIndex(index);
                    if (sameItem) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case ACTION_REWIND:
                if (null != audioService && null != playlist) {
                    boolean listModified = false;
                    // The context menu can be presented for an item that is not the one playing
                    boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean sameItem = sameList && playlist.isCurrentIndex(index);
                    if (sameItem) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(true);
                        // Seeks the playing item to 0 and stores 0 as its position, so a later
                        // playTrack sends SEEK_TO 0.
                        audioService.seekTo(0);
                        if (null != audioCacheService) {
                            audioCacheService.putInt(playlist.getUrlAt(index), 0);
                        }
                        listModified = true;
                    } else {
                        // For any other row only the stored position is reset, which requires the
                        // cache service.
                        if (null != audioCacheService) {
                            audioCacheService.putInt(playlist.getUrlAt(index), 0);
                            listModified = true;
                        }
                    }

                    // Redraws the rows, whose decoration may depend on the stored position.
                    if (listModified) {
                        // In case the decoration is different
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case ACTION_DELETE:
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (null != audioItem) {
                        if (null != audioCacheService) {
                            // Deletes directly when the cache service is bound, otherwise starts
                            // it with a DELETE intent carrying the URL.
                            audioCacheService.deleteItem(audioItem.getUrl());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
                                                       null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUrl());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Builds the long-press menu for a row from the item's cache and playback state. Items are
     * added with the action code as group and info.position as id, without the offset, which
     * onContextItemSelected adds back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + playlistOffset;

        // We have to get the name right so the user at least knows which track it is
        if (null != playlist && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);

            if (null != item) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Add menu items for cached file actions
            if (null != audioCacheService) {

                // Downloadable remote items that are not cached yet
                boolean downloadable = item != null && item.isDownloadable() && !item.isLocal()
                    && !audioCacheService.isReady(item.getUrl());
                if (downloadable) {

                    if (downloadEnabled) {

                        // Offer downloading unless the file is queued, downloading or downloaded
                        boolean canDownload = false;
                        if (null != audioCacheService) {
                            String url = item.getUrl();
                            CacheStatus status = audioCacheService.getState(url);
                            // QUEUED, DOWNLOADING, DOWNLOADED or PLAYING offer no download;
                            // STREAMING offers Download but not Download and play.
                            canDownload = status != CacheStatus.QUEUED
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;
                        }
                        if (canDownload) {
                            if (audioCacheService.getState(item.getUrl()) != CacheStatus.STREAMING) {
                                menu.add(ACTION_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(ACTION_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
                        }

                    }

                    // Cancel appears only while the URL is DOWNLOADING.
                    boolean downloading = null != audioCacheService
                        && audioCacheService.getState(item.getUrl()) == CacheStatus.DOWNLOADING;
                    if (downloading) {
                        menu.add(ACTION_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    // Create a menu item if a file is not streaming, downloading or downloaded
                    boolean canStream = false;
                    if (null != audioCacheService) {
                        String url = item.getUrl();
                        CacheStatus status = audioCacheService.getState(url);
                        // Stream is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        canStream = status != CacheStatus.STREAMING
                            && status != CacheStatus.DOWNLOADING
                            && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                    }
                    if (canStream) {
                        menu.add(ACTION_STREAM, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // Playing here means the service's list is this one and the row is its current
                    // item.
                    boolean playing = null != audioService && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index);
                    if (playing && audioService.isPlaying()) {
                        menu.add(ACTION_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop appears for a playing or paused current item, and rewind when the
                    // service position is above 0; for other rows rewind depends on the position
                    // stored in the cache instead.
                    if (playing && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(ACTION_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        if (null != audioService && audioService.getPosition() > 0) {
                            menu.add(ACTION_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        int milliPos = audioCacheService.getInt(item.getUrl());
                        if (milliPos > 0) {
                            menu.add(ACTION_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                } else {

                    // It's either playing, paused or the context menu is about
                    // another track.
                    boolean playing = null != audioService && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index);
                    // This branch reads the playlist's player state rather than asking the
                    // service.
                    PlayerState playerState = playlist.getPlayerState();

                    // Play is offered for every row except the current item while it is Playing.
                    if (!playing || playerState != PlayerState.Playing) {
                        menu.add(ACTION_PLAY, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if (playing) {

                        // Pause also covers the Preparing state.
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            menu.add(ACTION_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(ACTION_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (null != audioService && audioService.getPosition() > 0) {
                            menu.add(ACTION_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (null != audioCacheService) {
                            int milliPos = audioCacheService.getInt(item.getUrl());
                            if (milliPos > 0) {
                                menu.add(ACTION_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    }

                    // Delete is offered only when the cache reports the file as ready.
                    if (null != item && audioCacheService.isReady(item.getUrl())) {
                        menu.add(ACTION_DELETE, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Create a menu item for sharing a track
            if (shareEnabled) {
                // Share and track info are both gated by shareEnabled.
                menu.add(ACTION_SHARE, info.position, 0, R.string.audio_context_menu_share);
                menu.add(ACTION_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the player controls by view id.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (null != audioService) {

                    // Play hands the playlist to the service and starts at its current index, or
                    // at 0 without a playlist; PLAYER_TYPE is the same value startAudioService
                    // sends.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                                    null != playlist ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (null != audioService) {

                    // Handle play/pause
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (null != audioService) {

                    // Stop playback
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {

                // When the service plays this list the command goes to it; otherwise only the
                // local selection moves and the rows are redrawn.
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (null != playlist) {
                    playlist.previous();

                    // Update the playlist icons
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {

                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (null != playlist) {
                    playlist.advance(AdvanceMode.MANUAL);

                    // Update the playlist icons
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {

                // Toggles between SEQUENTIAL and SHUFFLE, starting from getShuffleMode, and shows
                // the matching message.
                ShuffleMode shuffleMode = getShuffleMode();
                String message;
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    shuffleMode = ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
                setShuffleMode(shuffleMode, message);

            } else if (id == R.id.indicator_repeat_box) {

                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
                // service's mode, or from OFF when no service is bound.
                RepeatMode repeatMode = null != audioService ? audioService.getRepeatMode() : RepeatMode.OFF;
                switch(repeatMode) {

                    case ALL_TRACKS:
                        repeatMode = RepeatMode.OFF;
                        setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                        break;

                    case OFF:
                        repeatMode = RepeatMode.ONE_TRACK;
                        setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        repeatMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                        break;
                }
            }
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {

        // Don't play the selected item, just show the track details
        final int adjustedPosition = position + playlistOffset;
        // Holds for every row at the default offset of 0.
        if (adjustedPosition >= 0) {
            // Opens the episode for the tapped row instead of playing it; the playlist goes
            // through the manager, and StartActivityTask starts the activity after AdManager shows
            // any interstitial ad.
            Intent intent = new Intent(this, Podcast3935_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", adjustedPosition);

            // Keep whatever is the current playlist
            Podcast3935_PlaylistManager.setCurrentPlaylist(playlist);

            // Show any interstitial ad first - the task starts the activity
            StartActivityTask task = new StartActivityTask(this, intent);
            AdManager.showInterstitialAd(this, task);
        }

        super.onListItemClick(listView, v, position, id);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // Create the dialog content
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
                    .setOnCancelListener(new DialogCancelListener4(this))
                    .create();
                break;

            case DIALOG_GET_TRACK_INFO_PROGRESS: {
                // The fetch itself starts in onPrepareDialog, each time this dialog is shown.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadCancelListener(this));
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        AdManager.onActivitySaved(this);

        super.onBackPressed();
    }

    //  Static accessors the helper classes call.
    static String formatTime(int position) {
        // Delegates to TimeFormatter, the same formatter the audio receiver uses for the elapsed
        // time.
        return TimeFormatter.formatTime(position);
    }

    static boolean isDebugEnabled() {
        // Always returns false.
        return false;
    }

    static boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    static void clearTrackInfoItem(Podcast3935 podcast) {
        // With the item cleared, the next progress dialog posts the error runnable, and
        // onSaveInstanceState saves no pending fetch.
        podcast.trackInfoItem = null;
    }

    static void resetTrackInfoScroll(Podcast3935 podcast) {
        // Zeroes the offset that onSaveInstanceState would otherwise keep for the dialog.
        podcast.trackInfoScrollY = 0;
    }

    static void clearTrackInfoTask(Podcast3935 podcast) {
        // Leaves onDestroy no task to cancel.
        podcast.trackInfoTask = null;
    }

    static void setCurrentTimeText(Podcast3935 podcast, String time) {
        // Same lazy lookup and caching as the instance method, using the given activity's field.
        if (podcast.timeCurrentView == null)
            podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
        if (podcast.timeCurrentView != null)
            podcast.timeCurrentView.setText(time);
    }

    static void playFirstTrack(Podcast3935 podcast) {
        // Needs the list adapter set, because playTrack reads the item from it.
        podcast.playTrack(0);
    }

    static void clearPendingSync(Podcast3935 podcast) {
        // Stops the next updateList from starting playback.
        podcast.pendingSync = false;
    }

    static void clearCacheSource(Podcast3935 podcast) {
        // Clears the given activity's audioCache field.
        podcast.audioCache = null;
    }
}
