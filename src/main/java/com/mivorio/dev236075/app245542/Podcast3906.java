/*
 * Hosts the Podcast3906 playlist screen. It builds or loads the playlist, shows it through a
 * PlaylistAdapter, and controls playback with intents to AudioService while binding to it and to
 * AudioCacheService for direct calls. onStart binds both services and registers four receivers,
 * and onStop undoes this, so broadcasts reach the activity only between the two. Expandable
 * playlists go through Podcast3906_PlaylistManager, whose static current playlist is shared with
 * the episode activity and the receivers. Options and context menus map to playback, caching,
 * sharing and track-info actions. Track info is read by background tasks started from a progress
 * dialog.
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

public class Podcast3906 extends SherlockListActivity implements View.OnClickListener {
    private View trackInfoView;
    private ImageView backgroundFrosting;

    private PlayMode playbackSource = PlayMode.STREAM;
    /**
     * This connection is used for every bind to AudioService. onStop unbinds it only when
     * audioBound is true.
     */
    private ServiceConnection audioConnection = new PodcastServiceConnection2(this);
    /**
     * These flags gate context menu groups 1 to 3. While a flag is false, its selection is still
     * reported as handled but does nothing.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    /**
     * When true, the context menu adds share (group 4) and track info (group 6) entries for each
     * valid row.
     */
    private boolean canShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share item, and no ShareActionProvider intent is
     * built.
     */
    private boolean showShareAction = false;
    boolean pendingUpdate = false;

    /**
     * The menu item whose action view shows the refresh spinner. It is null before the menu is
     * created and when refresh is not offered.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
     * the spinner once the item is found. It is saved across recreation.
     */
    private boolean refreshInProgress;
    /**
     * True when the resource track arrays describe a playlist that must be expanded through the
     * playlist manager, rather than built in place.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps the refresh item. It is true only for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * Added to each list position to get a playlist index. For example, position 2 with offset 0
     * is index 2.
     */
    private int listOffset;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
     * applied only once.
     */
    private Parcelable listState;

    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;
    /**
     * The name matched against LOADED broadcasts to decide whether to start a cache sync.
     */
    static final String CACHE_FILE_NAME = "Podcast3906_cache.dat";
    /**
     * The file the playlist manager is told to load from and save to.
     */
    private static final String PLAYLIST_FILE_NAME = "Podcast3906_playlist.json";
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000). It is the maximum playlist age
     * passed on a normal load.
     */
    private static final long DAY_IN_MILLISECS = 24 * 60 * 60 * 1000;
    /**
     * Static switch checked before the download entries are added to the context menu.
     */
    static boolean cacheEnabled = true;
    /**
     * Together with bindingStarted, this stops startAudioService from binding twice. onStop resets
     * both flags after unbinding.
     */
    boolean audioBound = false;
    private boolean bindingStarted = false;

    private static ThemeHelper resourceHelper = new ThemeHelper();

    /**
     * Stays -1 until onCreate resolves the theme id. The id is then reused for the action bar, the
     * theme and the display name.
     */
    int theme = -1;

    TextView timeCurrentView;
    SeekBar seekBar;
    private TextView trackTitleView;
    /**
     * The playlist currently shown. The playlist manager receiver replaces it, and it is handed to
     * the audio service before playback.
     */
    Playlist playlist;
    private String statusText;
    /**
     * The bound audio service, or null before binding and after onDestroy. Almost every playback
     * path checks it first.
     */
    AudioService audioService;
    boolean showingTrackInfo;
    boolean audioCacheBound;
    /**
     * The bound cache service, or null. When it is null, download and delete requests fall back to
     * startService intents.
     */
    AudioCacheService audioCacheService;
    AudioCache adapterCallback;
    /**
     * Cache sync task started by LOADED broadcasts. It is cancelled in onStop and in
     * cancelCacheSync.
     */
    CacheSyncTask6 cacheLoadTask;
    /**
     * Set when the cache bind is requested, so onStart does not bind again while the connection is
     * pending. onStop clears it.
     */
    private boolean audioCacheBinding;
    private ServiceConnection cacheConnection = new CacheServiceConnection19(this);
    /**
     * One toast shared by the shuffle and repeat messages, so quick toggles replace the text
     * instead of stacking toasts.
     */
    private Toast toast = null;
    /**
     * Handler created with the activity, used to post follow-up work when reading track info
     * fails.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation recorded in onCreate. It stays -1 when no default display was returned.
     */
    private int displayRotation = -1;
    private ProgressTicker2 playlistLoader = new ProgressTicker2(new VisibilityToggler2(this));
    Runnable podcastRunnable = new ProgressUpdater8(this);
    /**
     * When set, the next updateListAdapter call with a bound service and a playlist may start
     * track 0, and then clears the flag.
     */
    boolean startPlaybackPending;

    /**
     * The item whose track info is being read. It is saved in the state bundle, so after
     * recreation the read counts as pending.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, saved with the instance state so it can be
     * restored after the text is laid out.
     */
    int trackInfoScrollY;
    /**
     * Each receiver is created and registered in onStart, then unregistered and set to null in
     * onStop. A null field means that receiver is not registered.
     */
    private Podcast3906$AudioServiceReceiver audioReceiver;
    private Podcast3906$AudioCacheServiceReceiver cacheReceiver;
    private Podcast3906$SetRingtoneReceiver ringtoneReceiver;
    private Podcast3906$PlaylistManagerReceiver playlistReceiver;

    /**
     * Delegates to TimeFormatter. The audio receiver uses it for the elapsed-time text.
     */
    static String formatTime(int position) {
        return TimeFormatter.formatTime(position);
    }

    /**
     * Build the "listening to" text for a playlist item.
     * @param item The item to describe.
     * @return The text to share.
     */
    private String describeItem(AudioItem item) {
        // Builds the title followed by a parenthesised list of whichever of artist, album and
        // formatted date are non-empty, then appends the URI. For example, title T with artist A
        // and no album or date gives "T (A) uri". Without a title, the URI alone is used. A null
        // item or an empty URI gives an empty description. The result is always wrapped in the
        // listening_to string.
        String description;
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String date = item.getDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The parenthesis is added only when at least one detail exists, so a bare title
                // stays unadorned.
                if (hasArtist || hasAlbum || hasDate) {
                    String text = title + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasDate) {
                            // Dates go through DateParser and are shown with only the date part,
                            // in abbreviated form.
                            text = text + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasAlbum) {
                        text = text + album;
                        if (hasDate) {
                            text = text + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasDate) {
                        text = text + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    title = text + ")";
                }
                // The title is non-empty at this point, so a space always separates it from the
                // URI.
                description = (title.length() > 0 ? title + " " : title) + item.getUri();
            }
            else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                }
                else {
                    description = "";
                }
            }
        }
        else {
            description = "";
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Ask the ringtone service to use a playlist item as a ringtone, notification or alarm sound.
     * @param index The playlist index of the item.
     * @param soundType The RingtoneManager sound type.
     */
    private void setItemAsSound(int index, int soundType) {
        // The checks run in order: external storage is mounted, a playlist exists, the index is
        // valid, the item is not a live stream, and for ringtones the device has a phone radio.
        // Each failure shows its own toast and sends nothing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // The device counts as a phone unless the telephony service exists and
                        // reports PHONE_TYPE_NONE. A missing service is treated as a phone.
                        boolean isPhone = !(telephonyManager != null
                                && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        if (!isPhone && soundType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // The ringtone service receives the item, the playlist folder and the
                            // RingtoneManager type. Its success and error broadcasts go to the
                            // ringtone receiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", soundType);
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
        else {
            // getSoundTypeName accepts only ringtone, notification and alarm, so soundType must be
            // one of those three types even on this path.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called when the activity is first created.
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down or rotated,
     *                           then this is the state most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Get the theme, and apply it to the action bar.
        if (theme == -1) {
            // The theme is resolved only while it is still -1, so a value that is already set is
            // kept.
            theme = UiHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, resourceHelper.getResourceId(this, "button_grid"));
            UiHelper.applyActionBarTheme(this, actionBar, theme);
        }

        ListView listView = getListView();
        // Registers the list so long presses build the menu in onCreateContextMenu.
        registerForContextMenu(listView);

        // Set the background color of the list.
        View listBackground = findViewById(R.id.background_frosting);
        if (listBackground != null) {
            listBackground.setBackgroundColor(0x7F333333);
        }

        boolean wasShowingTrackInfo = false;

        // Load the activity's configuration.
        if (savedInstanceState != null) {
            // Check if track info was being displayed.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // A pending track info read also counts as showing track info, which makes the saved
            // playlist load ignore its age.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            wasShowingTrackInfo = (showingTrackInfo || trackInfoItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // A saved status text is pushed straight back into the track title view.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }

            // Restores a parked spinner request, so onCreateOptionsMenu can show the spinner again
            // once the refresh item exists.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Create the playlist. Read the values from the resources.
        startPlaybackPending = false;
        // While the manager is loading or expanding, the activity waits for its broadcasts instead
        // of building or loading a playlist itself.
        if (!Podcast3906_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandable playlists are loaded from the saved file. All others are built straight
            // from the resource arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3906_track_types, R.array.Podcast3906_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is one day normally, and 0 when track info was showing or being
                // read. Per loadPlaylist, 0 makes the manager re-read the saved playlist.
                loadPlaylist((!showingTrackInfo && !wasShowingTrackInfo) ?
                        DAY_IN_MILLISECS :
                        // If the user tried to see track info, ignore the age of the saved playlist.
                        0);
            }
            else {
                // Non-expandable playlists are built synchronously with manual expand mode, repeat
                // off and the current shuffle mode, then shown at once.
                playlist = new PlaylistExpander(this)
                        .setFolder("Podcast3906/podcast_playlist_245542_236075_3906")
                        .setTracks(this, R.array.Podcast3906_track_files, R.array.Podcast3906_track_titles,
                                R.array.Podcast3906_track_descriptions, R.array.Podcast3906_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity("com.mivorio.dev236075.app245542.Podcast3906_Episode")
                        .build();
                updateListAdapter(listView);
            }
        }
        else {
            if (savedInstanceState == null) {
                // On a fresh start while the manager is busy, the expandable flags are computed
                // here. On recreation they already came from the bundle.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3906_track_types, R.array.Podcast3906_track_files);
            }
            // Only an expansion in progress shows the spinner. A load in progress does not.
            if (Podcast3906_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Display the banner ad.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBannerAd(this, layout);

        ThemeApplier.apply(this);

        // Keep track of the original rotation.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Create the activity's dialogs. These are the about, track information, and progress dialogs.
     * @param id The ID of the dialog to create.
     * @return The new dialog.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // The managed dialog mechanism calls this once per id. onPrepareDialog then fills the
        // dialog each time it is shown.
        Dialog dialog;
        switch(id) {
        case ABOUT_DIALOG:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case TRACK_INFO_DIALOG:
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its text fields and scroll view.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickHandler(this))
                    .setOnCancelListener(new DialogCancelHandler(this))
                    .create();
            break;
        case PROGRESS_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new ProgressCancelHandler(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Fill in the track information dialog, or start reading the track information for the progress dialog.
     * @param id The ID of the dialog being shown.
     * @param dialog The dialog being shown.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // Each section (heading, divider line and text) is shown only when its value is
            // non-empty and hidden otherwise. A track that has only a title shows just the title;
            // a missing title shows the no-title string.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Restore the scroll position once the text is laid out.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text has been laid out
                            // and the scroll range exists.
                            scrollView.post(new ScrollToPosition(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == PROGRESS_DIALOG) {
            // For the progress dialog, the track info read starts here, and the task type depends
            // on the item. Live streams read stream metadata, assets are read through a file
            // descriptor, and everything else is read by URI.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    StreamMetadataLoader callback = new StreamMetadataLoader(this, item);
                    StreamMetadataTask task = new StreamMetadataTask(callback);
                    trackInfoTask = task;
                    task.execute(new String[]{item.getUri()});
                }
                else {
                    trackInfoItem = item;
                    MetadataResultHandler callback = new MetadataResultHandler(this, item);
                    if (item.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            String fileName = item.getUri();
                            String folder = playlist.getFolder();
                            // The asset path joins folder and file name with a slash, so folder f
                            // and file a.mp3 give f/a.mp3. A null or empty folder uses the file
                            // name alone.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new PlaybackStarter(this, item));
                            }
                        }
                    }
                    else {
                        UriMetadataTask task = new UriMetadataTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            }
            else if (mainHandler != null) {
                // With no item to inspect, an error notifier is posted to the handler.
                mainHandler.post(new TrackInfoErrorNotifier(this));
            }
        }
    }

    /**
     * Called when the activity is about to wait for the user to complete an action.
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }

    /**
     * Called when the activity is still in front but another activity is partially covering it.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);

        super.onPause();

        // The first visible row and its offset are stored on every pause, so updateListAdapter can
        // restore them later.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // After a stop, only expandable playlists are refreshed. An EXPANDED manager status
        // expands again, a SAVED status reloads with the one-day limit, and any other status does
        // nothing.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();

            PlaylistManagerStatus status = Podcast3906_PlaylistManager.getStatus(this);
            if (status == PlaylistManagerStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistManagerStatus.SAVED) {
                loadPlaylist(DAY_IN_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list once the adapter is in place.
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

    @SuppressWarnings("deprecation")
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining this instance. onPause clears the mark.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save the activity's state for later restoration.
     * @param savedInstanceState The Bundle to save the state into.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is kept in the field as well as in the bundle.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // Only a pending read is saved. Its presence on restore makes onCreate treat the track
        // info as wanted.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                // The scroll position is read from the live view only while the dialog is showing.
                // Otherwise the previously stored value is saved.
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        // The refresh and playlist flags are saved so onCreate can skip recomputing them while the
        // manager is busy.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService currentService = audioService;

        // Stop any long running tasks associated with this activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        // Drops the image and background drawables so the view no longer holds them.
        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    /**
     * Start the playlist manager service, which reads the saved playlist, or creates a new one.
     * @param maxAgeMillis The maximum age the saved playlist can have before it's replaced. Set to 0 to re-read the saved playlist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The result comes back as a playlist manager broadcast handled by the playlist receiver.
        // A NOT_LOADED result leads on to an expansion.
        Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.action.LOAD", null, this, Podcast3906_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }

    /**
     * Update the list adapter with a new list view or playlist.
     * @param listView The list view to use if the list adapter does not exist yet.
     */
    void updateListAdapter(ListView listView) {
        // A null list view makes the whole call do nothing, including the pending playback check.
        if (listView != null) {
            if (getListAdapter() == null) {
                // Create a new list adapter and associate it with the list.
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3906);
                setListAdapter(adapter);
            }
            else {
                // Update the existing list adapter with the new playlist.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setAudioCache(audioCacheService);
                    }
                }
            }

            // Select the last item that was viewed.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // The position comes from the preferences written by saveListPosition. It defaults
                // to the first row with no offset.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);

                // Set the list position to the place saved in the activity's state.
                ListView playlistView = getListView();
                playlistView.setSelectionFromTop(index, top);
            }

            // Check if the player was already playing, or the start flag is set.
            if (startPlaybackPending && playlist != null && audioService != null) {
                boolean playlistIsActive = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsActive)) {
                    playTrack(0);
                }

                startPlaybackPending = false;
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, and stores its name under REPEAT_MODE in
     * the shared preferences that the repeat button reads. Non-empty text is shown in the shared
     * toast.
     */
    private void setRepeatMode(RepeatMode newRepeatMode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }

        // Save the repeat mode in the preferences.
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                // commit writes synchronously, so the next repeat-button press reads the new mode.
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            // Notify the user of the change.
            if (text != null && text.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(text);
                    toast.show();
                }
            }
        }
    }

    /**
     * Shuffle is not stored in preferences. It lives in the service and the playlist, which
     * getShuffleMode reads back.
     */
    private void setShuffleMode(ShuffleMode newShuffleMode, String text) {
        if (audioService != null) {
            audioService.setShuffleMode(newShuffleMode);
        }
        if (playlist != null) {
            playlist.setShuffleMode(newShuffleMode);
        }
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(text);
            toast.show();
        }
    }

    void setStatusText(String text) {
        // The text is stored first, so it is saved with the state even when the title view cannot
        // be found. The view lookup is cached, and onStop and playTrack clear it.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    final boolean isCachedFilePresent(String uri) {
        // Returns false when no cache service is bound or the URI is null or empty. Otherwise it
        // checks that the file exists at the service's cache path.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Get the shuffle mode to use for a new playlist.
     * @return The shuffle mode to use for a new playlist.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffle = null;

        if (shuffle == null) {
            // Prefers the playlist's mode, then the service's, and falls back to SEQUENTIAL when
            // neither exists.
            if (playlist != null) {
                shuffle = playlist.getShuffleMode();
            }
            else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            }
            else {
                shuffle = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    private void saveListPosition() {
        // Store the position of the first visible item inside the activity's preferences.
        int index = getListView().getFirstVisiblePosition();
        // The offset of the first visible child keeps a partly scrolled row in place. An empty
        // list stores an offset of 0.
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                // The player state and current track are stored with the position whenever a
                // playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    void setCurrentTimeText(String timeText) {
        // The view is looked up once and cached. onStop does not clear it, unlike the title view.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    final boolean isPlayingPlaylist() {
        // True only when a service is bound, a playlist exists, and the service's playlist is the
        // same playlist. The audio receiver and the previous and next buttons use it to decide
        // whether to act through the service.
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Hand a newly loaded playlist to the audio service, keeping the current track and player state.
     * @param newPlaylist The new playlist.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // When the service already has a playlist, the new one takes over its current track
            // and player state. When the service has none, the new playlist is set as it is.
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.validate();
                // If the service's playlist is neither this activity's playlist nor the same
                // playlist as the new one, the method returns and leaves the service alone.
                if (!oldPlaylist.isIdentical((Object) playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Fix the current item in the new playlist.
                    int currentIndex = oldPlaylist.getCurrentIndex();
                    // The old current index is reused while it still points at the service's
                    // current item. Otherwise the item is looked up in the new playlist, first as
                    // an item and then by URI; a track that moved from index 2 to 5 ends at 5. A
                    // result of -1, or one out of range, leaves the new playlist's index as it
                    // was.
                    if (currentIndex == -1 ||
                            !AudioItem.isSameItem(oldPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = newPlaylist.indexOfItem(item);

                            // If there is no match by item, try by URI.
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // Copy the player state.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            // Tell the player to change to the new playlist.
            audioService.setPlaylist(newPlaylist);
            // Unless the early return was taken, the service is switched to the new playlist and
            // synced whenever both are present.
            audioService.syncPlaylist();
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Bind to the audio service.
     */
    final void startAudioService() {
        // bindingStarted blocks further binds until onStop resets it. The START action and player
        // type 2 travel in the bind intent.
        if (!audioBound && !bindingStarted) {
            bindingStarted = true;

            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private String getSoundTypeName(int soundType) {
        String soundName;
        // Maps a RingtoneManager type to its display name for toasts. Any other value throws
        // IllegalArgumentException.
        switch (soundType) {
        case RingtoneManager.TYPE_RINGTONE:
            soundName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            soundName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            soundName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundName;
    }

    /**
     * Called to do the initial creation of the options menu.
     * @param menu The menu to populate.
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create the standard options menu.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // The share intent is set only when the menu is created, so it reflects what was playing
        // at that moment.
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        boolean fromMenu = true;
        UiHelper.inflateCommonMenu(inflater, menu, fromMenu);

        // refreshItem is captured for the spinner. A spinner requested before the menu existed is
        // shown now, and showRefreshProgress then clears the parked flag.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            // The go-to-current-track item is visible only while the service plays this playlist
            // and the playlist has a current index.
            if (playlist != null && audioService != null) {
                boolean playlistIsActive = playlist.isSamePlaylist(audioService.getPlaylist());
                int itemIndex = playlist.getCurrentIndex();
                item.setVisible(playlistIsActive && itemIndex != -1);
            }
            else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private Intent createShareIntent() {
        // Get the string describing the current activity, or the current playlist item.
        String shareText = "";
        // An active service supplies the now-playing text and the current item's URI. Otherwise
        // the playlist's current item is described, and with neither the app's display name is
        // used. The no_track text counts as empty.
        if (audioService != null && audioService.isActive()) {
            String description = audioService.getNowPlayingText();
            if (description != null && description.length() > 0 && !description.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, description);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                // The space is added only when text comes before the URI, so the result is either
                // "listening text uri" or the URI alone.
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeItem(playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, UiHelper.getDisplayName(this, theme));
        }

        // Create the intent to share what's currently playing.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    private void showRefreshProgress() {
        // Without a menu item, the request is parked in refreshInProgress for onCreateOptionsMenu.
        // Once the spinner is shown the flag is cleared, so state saved afterwards does not show
        // it again.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            refreshInProgress = true;
        }
    }

    final void hideRefreshProgress() {
        // Clears both the spinner and any parked request, so a later menu creation does not show
        // it again.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    void startCacheSync() {
        // Each call replaces cacheLoadTask with a new task. Only the latest task is held for
        // onStop and cancelCacheSync to cancel.
        cacheLoadTask = new CacheSyncTask6(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute();
        }
    }

    /**
     * Ask the playlist manager service to expand the playlist.
     */
    final void expandPlaylist() {
        // The playlist built here has no tracks set and is stored as the manager's current
        // playlist before the EXPAND intent is sent. The intent carries the resource array ids,
        // the file name and the save-after flag. The spinner stays on until an EXPANDED or
        // ERROR_EXPANDING broadcast hides it.
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast3906_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setFolder("Podcast3906/podcast_playlist_245542_236075_3906")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity("com.mivorio.dev236075.app245542.Podcast3906_Episode")
                .build();
        if (newPlaylist != null) {
            Podcast3906_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3906_track_files);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3906_track_titles);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3906_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3906_track_types);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // If the builder returns nothing, the user is told, and the list is refreshed with the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Ask the playlist manager service to save the current playlist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.action.SAVE", null,
                this, Podcast3906_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        // The playlist reaches the manager through its static current playlist, not through the
        // intent, so it has to be set before the service starts.
        Podcast3906_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play points the service at this playlist and plays its current index, or
                    // index 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // Previous and next go through the service only when it is playing this playlist.
                // Otherwise only the playlist's current index moves, and the list is redrawn to
                // show the change.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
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
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(TrackChangeSource.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE, starting from whatever getShuffleMode
                // reports.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
                    setShuffleMode(newShuffleMode, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    ShuffleMode newShuffleMode = ShuffleMode.SEQUENTIAL;
                    setShuffleMode(newShuffleMode, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                SharedPreferences repeatPreferences = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the last
                // saved mode. valueOf throws if the stored name is not a RepeatMode.
                RepeatMode repeatMode = RepeatMode.valueOf(repeatPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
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
     * Handle selections from the options menu.
     * @param item The menu item that was selected.
     * @return false if the selected menu item was not handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, Podcast3906.this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.preferences:
            Intent intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);

            handled = true;
            break;
        case R.id.refresh:
            // The list position is saved before expanding, so the refreshed list reopens at the
            // same row.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            {
                ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(newShuffleMode, null);
                handled = true;
            }
            break;
        case R.id.shuffle_mode_off:
            {
                ShuffleMode newShuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(newShuffleMode, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_off:
            // The repeat items act only when a playlist exists. Otherwise they fall through to the
            // common menu handler.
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
                boolean playlistIsActive = playlist.isSamePlaylist(audioService.getPlaylist());
                int itemIndex = playlist.getCurrentIndex();
                if (playlistIsActive && itemIndex != -1) {
                    // The episode activity gets the playlist through the manager's static current
                    // playlist, so it is set just before the start.
                    intent = new Intent(this, Podcast3906_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", itemIndex);
                    Podcast3906_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(Podcast3906.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(Podcast3906.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }

            handled = true;
            break;
        default:
            break;
        }

        // Items not handled above go to the shared menu handler first, then to the base class.
        if (!handled) {
            if (UiHelper.handleMenuItem(this, item)) {
                handled = true;
            }
            else {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        boolean isCurrentTrack = true;
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The group id encodes the action and the item id is the list position.
        // onContextItemSelected turns the position back into a playlist index with listOffset.
        int position = info.position;
        int index = listOffset + position;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without a bound cache service, only the share and track info entries can appear.
            if (audioCacheService != null) {
                // Remote, non-local items that the cache does not report as ready get download,
                // cancel, stream and playback entries according to their cache status. All other
                // items get play, pause, stop, rewind and delete entries.
                if (item != null && item.isRemote() && !item.isLocal() && !audioCacheService.isReady(item.getUri())) {
                    if (cacheEnabled) {
                        String downloadUri = item.getUri();
                        CacheStatus downloadStatus;
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing. Download-and-play is also left out while the item is
                        // streaming.
                        boolean canDownload = audioCacheService != null
                                && (downloadStatus = audioCacheService.getStatus(downloadUri)) != CacheStatus.QUEUED
                                && downloadStatus != CacheStatus.DOWNLOADING
                                && downloadStatus != CacheStatus.DOWNLOADED
                                && downloadStatus != CacheStatus.PLAYING;
                        if (canDownload) {
                            if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String cancelUri = item.getUri();
                    if (audioCacheService != null && audioCacheService.getStatus(cancelUri) == CacheStatus.DOWNLOADING) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String streamUri = item.getUri();
                    CacheStatus streamStatus;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = audioCacheService != null
                            && (streamStatus = audioCacheService.getStatus(streamUri)) != CacheStatus.STREAMING
                            && streamStatus != CacheStatus.DOWNLOADING
                            && streamStatus != CacheStatus.DOWNLOADED
                            && streamStatus != CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    // A row counts as the current track only when the service plays this playlist
                    // and the row is the playlist's current index.
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrent(index)) {
                        isCurrentTrack = false;
                    }
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getSavedPosition(item.getUri()) > 0) {
                        // For rows other than an active current track, rewind appears when the
                        // cache holds a saved position greater than 0.
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrent(index)) {
                        isCurrentTrack = false;
                    }
                    PlayerState state = playlist.getPlayerState();
                    // Play is offered unless this row is the current track and the playlist's
                    // state is Playing.
                    if (!isCurrentTrack || state != PlayerState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getSavedPosition(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items the cache reports as ready.
                    if (item != null && audioCacheService.isReady(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (canShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
        }
    }

    /**
     * Called when an option in a context menu is selected.
     * @param item The menu item that was selected.
     * @return false if the selected menu item was not handled.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retVal = false;
        Intent intent = null;
        // The item id carries the list position, which becomes a playlist index below. An id of -1
        // goes to the base class.
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;

            switch (item.getGroupId()) {
            case 1:
                // Do the work of setting the ringtone.
                if (canSetRingtone) {
                    setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                retVal = true;
                break;
            case 2:
                // Do the work of setting the notification sound.
                if (canSetNotification) {
                    setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                retVal = true;
                break;
            case 3:
                // Do the work of setting the alarm sound.
                if (canSetAlarm) {
                    setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                retVal = true;
                break;
            case 4:
                // Share the selected list item with other applications.
                if (canShare) {
                    // Get the string describing the selected menu item.
                    if (playlist != null) {
                        // The shared text is the same "listening to" description used for the
                        // share action provider. The app's display name stands in when it is
                        // empty.
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null) {
                            String shareText = describeItem(playlistItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, UiHelper.getDisplayName(this, theme));
                            }

                            // Create the intent to share the selected item.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else {
                            Toast.makeText(Podcast3906.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(Podcast3906.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                retVal = true;
                break;
            case 6:
                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(index);
                    if (playlistItem != null) {
                        playlistItem.getType().isLiveStream();
                        // The progress dialog starts reading the track information.
                        trackInfoItem = playlistItem;
                        // Showing the progress dialog triggers onPrepareDialog, which starts
                        // reading the info for trackInfoItem.
                        showDialog(PROGRESS_DIALOG);
                    }
                }

                retVal = true;
                break;
            case 11:
                {
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        // Downloads apply only to remote, non-live items. With a bound cache, the
                        // third argument asks for autoplay. Without one, the AUTOPLAY extra asks
                        // for it, and a DOWNLOADED or ALREADY_IN_CACHE broadcast carrying that
                        // flag makes the cache receiver start the track.
                        if (playlistItem != null && playlistItem.isRemote() && !playlistItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(playlistItem.getUri(), false, true);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", playlistItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    retVal = true;
                }
                break;
            case 12:
                {
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null && playlistItem.isRemote() && !playlistItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(playlistItem.getUri(), false, false);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", playlistItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    retVal = true;
                }
                break;
            case 13:
                {
                    // Unqueue and cancel the download of this item.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null) {
                            audioCacheService.cancelDownload(playlistItem.getUri());
                        }
                    }
                    retVal = true;
                }
                break;
            case 14:
                // Stream (14) and play (15) both go through playTrack with the same index.
                playTrack(index);
                retVal = true;
                break;
            case 15:
                playTrack(index);
                retVal = true;
                break;
            case 16:
                // Pause and stop act only on this playlist's current track while the service holds
                // the playlist. For other rows the selection is reported as handled and does
                // nothing.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) {
                    audioService.syncPlaylist();
                    audioService.setStartedByUser(true);

                    startService(new Intent(audioService.getPauseAction(), null, Podcast3906.this, audioService.getClass()));
                }
                retVal = true;
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) {
                    audioService.syncPlaylist();
                    audioService.setStartedByUser(true);

                    startService(new Intent(audioService.getStopAction(), null, Podcast3906.this, audioService.getClass()));
                }
                retVal = true;
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean updatingCurrent = false;
                    // For the active current track, rewind seeks the service to 0. For any row, it
                    // resets the cached saved position under the playlist's cache key, so the next
                    // play starts from the beginning.
                    boolean playlistIsActive = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index);
                    if (playlistIsActive) {
                        audioService.syncPlaylist();
                        audioService.setStartedByUser(true);

                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setSavedPosition(playlist.getCacheKey(index), 0);
                        }
                        updatingCurrent = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setSavedPosition(playlist.getCacheKey(index), 0);
                        updatingCurrent = true;
                    }

                    // The list is redrawn only if a position was actually reset.
                    if (updatingCurrent) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                retVal = true;
                break;
            case 19:
                {
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null) {
                            if (audioCacheService != null) {
                                // With no bound cache service, the delete request is sent as an
                                // intent instead. Either way, the cache receiver's DELETED handler
                                // shows a toast for URIs in this playlist.
                                audioCacheService.delete(playlistItem.getUri());
                            }
                            else {
                                Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", playlistItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    retVal = true;
                }
                break;
            default:
                retVal = super.onContextItemSelected(item);
                break;
            }
        }
        else {
            retVal = super.onContextItemSelected(item);
        }

        return retVal;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        // Any non-negative index opens the episode activity after an interstitial ad. The playlist
        // is passed through the manager's static current playlist.
        if (index >= 0) {
            // Launch the episode activity associated with the index.
            Intent intent = new Intent(this, Podcast3906_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast3906_PlaylistManager.setCurrentPlaylist(playlist);
            AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    final void playTrack(int position) {
        // Make sure the playlist is set before the playback is started.
        if (playlist != null) {
            // The playlist index is set before the service is pointed at the playlist, so
            // syncPlaylist sees the chosen track.
            playlist.setCurrentIndex(position);
        }

        // The item is looked up in the adapter by list position. Playback goes ahead only when an
        // item is found and the service is bound; otherwise only the playlist's current index has
        // changed.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setStartedByUser(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, Podcast3906.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);

            // Check if there is a starting location.
            if (audioCacheService != null) {
                // A saved cache position of 0 or more is sent as SEEK_TO, so a resumed track
                // starts where it stopped. Negative values send no seek.
                int newPosition = audioCacheService.getSavedPosition(item.getUri());
                if (newPosition >= 0) {
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", newPosition);
                }
            }

            startService(intent);

            // The title view is dropped, so the next setStatusText looks it up again.
            trackTitleView = null;

            // If the service is not yet bound, the same PLAY intent is used to bind to it.
            if (!audioBound) {
                bindingStarted = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * The activity is becoming visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);
        UiHelper.applyTheme(getSupportActionBar(), theme);
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        // Both service binds are guarded by their bound and binding flags, so repeated onStart
        // calls do not stack bindings.
        startAudioService();
        if (!audioCacheBound && !audioCacheBinding) {
            // Start the audio cache service.
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, Podcast3906.this, AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop sets the field to
        // null after unregistering, so every start pairs with one stop.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast3906$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast3906$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast3906$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast3906$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * The activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Podcast3906_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // The flags are reset after unbinding, so the next onStart binds again.
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            bindingStarted = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // The adapter drops its cache reference before the cache service is unbound.
            adapter.setAudioCache((AudioCache) null);
        }

        if (audioCacheBound) {
            unbindService(cacheConnection);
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

        // The cached views are dropped after the receivers have been unregistered, so no broadcast
        // can update them in between.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and any parked request, because the menu item may not survive until
        // the next start.
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    /**
     * Called by the cache connection when the cache service goes away.
     */
    void cancelCacheSync() {
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
    }

    /**
     * Consumes the deferred playback request once the service is bound.
     */
    boolean startPlayback() {
        startPlaybackPending = false;
        return false;
    }

    void clearTrackInfoTask() {
        trackInfoTask = null;
    }

    void saveTrackInfoData() {
        trackInfoItem = null;
    }

    void restoreScrollPosition() {
        trackInfoScrollY = 0;
    }
}
