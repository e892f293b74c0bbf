/*
 * Runs the podcast episode list screen. It builds or loads a playlist, shows it in a list, binds
 * to the audio service and the audio cache service, and turns clicks, context menu items and
 * options menu items into service intents. onStart binds the services and registers four broadcast
 * receivers that call back into the package-private fields and static helpers here; onStop undoes
 * both. The receivers share the playlist field and replace it when the playlist manager finishes
 * loading or expanding. Track info, list position and refresh progress survive recreation through
 * the saved bundle and preferences.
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

public class Podcast3921
extends SherlockListActivity
implements View.OnClickListener
{
    /** Dialog ids */
    private static final int ABOUT_DIALOG = 0;
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills each dialog
     * by switching on them.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    /**
     * The busy dialog is shown from the track info context item, and preparing it starts the task
     * that gathers the info for trackInfoItem.
     */
    private static final int TRACK_INFO_BUSY_DIALOG = 3;

    /** CacheLoadTask instance */
    AudioCacheLoadTask cacheLoadTask;
    /** View for track info dialog */
    private View trackInfoView;
    /** Scroll position of the track info dialog */
    int trackInfoScrollY;
    /** Track info values shown in the track info dialog */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /** Track info task instance */
    TrackInfoTask trackInfoTask;
    /** Current track info item */
    AudioItem trackInfoItem;
    /** The theme ID */
    int themeId = -1;
    /** Whether playlist can be expanded */
    private boolean playlistExpandable;
    /** Whether we are expecting some playback actions after getting the playlist */
    boolean playbackSyncPending;
    /** Whether this activity is returning from a configuration change. */
    private boolean retainingConfig;
    /** Instance state for list view */
    private Parcelable listState;
    /** The refresh menu item */
    private MenuItem refreshItem;
    /** Whether refresh progress should be shown once the refresh item exists */
    private boolean refreshInProgress;
    /** Whether refresh action is needed on menu */
    private boolean needRefreshAction;
    /** Whether track info is being shown */
    boolean showingTrackInfo;
    /** Offset added to list positions to get playlist indexes */
    private int playlistOffset;
    /** Playlist instance */
    Playlist playlist;
    /** Listener passed to the list adapter */
    PlaylistAdapterListener adapterListener;
    /**
     * Position bar updated by the audio service receiver; onStop sets it to null, and while it is
     * null the receiver calls updateProgress instead of moving it.
     */
    SeekBar seekBar;
    /** Current position text view */
    TextView timeCurrentView;
    /** Track name view */
    private TextView trackTitleView;
    /** The background image view */
    private ImageView backgroundImage;
    /** Status text shown in the track title view */
    private String statusText;
    /** The audio service */
    AudioService audioService;
    /** The audio service receiver. */
    private Podcast3921$AudioServiceReceiver audioServiceReceiver;
    /** Whether the audio service is bound to this activity */
    boolean serviceBound = false;
    /** Whether the audio service is binding to this activity */
    private boolean serviceBinding = false;
    /** The audio cache service */
    AudioCacheService audioCacheService;
    /** The audio cache service receiver. */
    private Podcast3921$AudioCacheServiceReceiver audioCacheReceiver;
    /** The ringtone receiver */
    private Podcast3921$SetRingtoneReceiver ringtoneReceiver;
    /** The playlist manager receiver. */
    private Podcast3921$PlaylistManagerReceiver playlistReceiver;
    /** Whether the audio cache service is bound to this activity */
    boolean audioCacheBound;
    /** Whether the audio cache service is binding to this activity */
    private boolean audioCacheBinding;
    /** The audio cache service connection instance */
    private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection3(this);
    /** Whether ringtones can be set */
    private boolean canSetRingtone = false;
    /** Whether notification sounds can be set */
    private boolean canSetNotification = false;
    /** Whether alarm sounds can be set */
    private boolean canSetAlarm = false;
    /** Whether share menu should be shown */
    private boolean shareEnabled = true;
    /** Whether the share menu item is enabled */
    private boolean shareMenuEnabled = false;
    /** The player type from shared preferences */
    private PlayMode playerType = PlayMode.STREAM;
    /** The theme helper */
    private static ThemeHelper actionBarHelper = new ThemeHelper();
    /** The toast for repeat mode info */
    private Toast toast = null;
    /** Whether the playlist has been loaded */
    boolean playlistLoaded = false;
    /** Whether download options are offered in the context menu */
    private static boolean cacheEnabled = true;
    /** The main handler */
    private final Handler mainHandler = new Handler();
    /** The display rotation when the activity was created */
    private int lastRotationValue = -1;
    private CallbackRelay callbackRelay = new CallbackRelay(new RelayCallback(this));

    /**
     * Formats a position from the POSITION_CHANGED broadcast through TimeFormatter; the receiver
     * shows the result in the current time view.
     */
    static String formatTime(int position)
    {
        return TimeFormatter.format(position);
    }

    /**
     * Gives the receivers access to the private updateListAdapter, which creates the adapter on
     * first use and refills it afterwards.
     */
    static void refreshList(Podcast3921 podcast, ListView view)
    {
        podcast.updateListAdapter(view);
    }

    static boolean updateProgress()
    {
        return false;
    }

    static boolean isCacheFileAvailable(Podcast3921 podcast, String uri)
    {
        // True only when the cache service is bound, the uri is non-empty and the path the service
        // reports for it exists as a file; the cache status is not consulted.
        return podcast.audioCacheService != null && uri != null && uri.length() > 0
                && new File(podcast.audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the
     * service's current track selected when both playlists have the same source.
     */
    static void syncServicePlaylist(Podcast3921 podcast, Playlist playlist)
    {
        // Nothing happens without a bound service or with a null playlist argument.
        if(podcast.audioService != null && playlist != null)
        {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // A service without a playlist skips the matching below and simply takes the new
            // playlist at the end.
            if(servicePlaylist != null)
            {
                Playlist.initialize();
                // When the service already holds the activity's playlist field, no index search is
                // needed and only the repeat mode is copied.
                if(!servicePlaylist.isSame((Object)podcast.playlist))
                {
                    if(!servicePlaylist.isSameSource(playlist))
                    {
                        // A playlist from another source is not handed over at all; returning here
                        // leaves the service on its own list.
                        return;
                    }
                    // The service's own current index is reused only if its item matches what the
                    // service is playing. For example, if the service is on index 3 and item 3 is
                    // the playing one, the new playlist is set to index 3 too.
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.matches(servicePlaylist.getItem(index),
                            podcast.audioService.getCurrentItem()))
                    {
                        AudioItem current = podcast.audioService.getCurrentItem();
                        if(current != null)
                        {
                            // First look for a matching track, then for a matching uri
                            index = playlist.indexOf(current);
                            if(index == -1)
                            {
                                index = playlist.indexOfUri(current.getUri());
                            }
                        }
                        else
                        {
                            // With nothing playing the index becomes -1, and the new playlist's
                            // current index is changed only if isValidIndex accepts the value
                            // found.
                            index = -1;
                        }
                    }
                    if(playlist.isValidIndex(index))
                    {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's repeat mode, so the default mode a receiver
                // set just before is replaced whenever the service already had a playlist.
                playlist.setRepeatMode(podcast.audioService.getRepeatMode());
            }
            // Reached whenever a service is bound and the argument is non-null, unless the
            // different-source return above was taken.
            podcast.audioService.setPlaylist(playlist);
            podcast.audioService.syncPlaylist();
        }
    }

    static boolean updateNowPlaying()
    {
        return false;
    }

    static boolean isUserInvoked()
    {
        return true;
    }

    /**
     * Clears the activity's track info item for code outside the activity; the return value is
     * always null.
     */
    static AudioItem clearTrackInfoItem(Podcast3921 podcast)
    {
        podcast.trackInfoItem = null;
        return null;
    }

    static RepeatMode getDefaultRepeatMode()
    {
        return RepeatMode.OFF;
    }

    /**
     * Resets the stored scroll offset of the track info dialog and returns the new value, 0.
     */
    static int resetTrackInfoScroll(Podcast3921 podcast)
    {
        podcast.trackInfoScrollY = 0;
        return 0;
    }

    static boolean updatePlaylistInfo()
    {
        return false;
    }

    static TrackInfoTask clearTrackInfoTask(Podcast3921 podcast)
    {
        podcast.trackInfoTask = null;
        return null;
    }

    /**
     * The time view is looked up on first use and cached. If the layout has no time_current view,
     * the text is dropped.
     */
    static void showCurrentTime(Podcast3921 podcast, String text)
    {
        if(podcast.timeCurrentView == null)
        {
            podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
        }
        if(podcast.timeCurrentView != null)
        {
            podcast.timeCurrentView.setText(text);
        }
    }

    /**
     * Lets receivers set the title through setTrackTitle, which also records the text as
     * statusText for the saved bundle.
     */
    static void showTrackTitle(Podcast3921 podcast, String text)
    {
        podcast.setTrackTitle(text);
    }

    /**
     * Keeps the new load task in cacheLoadTask so onStop can cancel it before the activity stops.
     */
    static void startCacheLoad(Podcast3921 podcast)
    {
        podcast.cacheLoadTask = new AudioCacheLoadTask(podcast);
        if(podcast.cacheLoadTask != null)
        {
            // Load the cache
            podcast.cacheLoadTask.execute(new Void[0]);
        }
    }

    /**
     * Starts the first list row through playTrack, with the same service hand-over as any other
     * row.
     */
    static void playFirstTrack(Podcast3921 podcast)
    {
        podcast.playTrack(0);
    }

    static boolean clearPlaybackSyncPending(Podcast3921 podcast)
    {
        podcast.playbackSyncPending = false;
        return false;
    }

    static PlaylistAdapterListener clearAdapterListener(Podcast3921 podcast)
    {
        podcast.adapterListener = null;
        return null;
    }
    
    /**
     * Builds a label for a track. If album, artist and/or date are present,
     * they are added in parentheses after the title.
     * @param track The track for which to build a label.
     * @return The "listening to" text for the track.
     */
    private String buildTrackLabel(AudioItem track)
    {
        // Stays empty for a null track, giving the listening_to text with an empty name.
        String trackName = "";

        // Check for a valid track
        if(track != null)
        {
            // A titled track gets its details and uri appended; an untitled one falls back to its
            // uri alone, and a track with neither gives an empty name.
            trackName = track.getTitle();
            // Check track has a name
            if((trackName != null) && (trackName.length() > 0))
            {
                // Get the album name, artist name and year
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getYear();
                
                // Check for null or empty string
                boolean isAlbum = (album != null) && (album.length() > 0);
                boolean isArtist = (artist != null) && (artist.length() > 0);
                boolean isYear = (year != null) && (year.length() > 0);
                
                // Check extra data
                if(isAlbum || isArtist || isYear)
                {
                    // Start the label name
                    trackName += " (";
                    
                    // For example, title T with album B and year Y gives "T (B, <date>) <uri>";
                    // artist alone gives "T (A) <uri>" and nothing extra gives "T <uri>".
                    if(isAlbum)
                    {
                        // Album
                        trackName += album;
                        // Check for artist
                        if(isArtist)
                        {
                            trackName += ", " + artist;
                        }
                        // Check for year
                        if(isYear)
                        {
                        	// The year string is parsed by DateParser and shown as a date with an
                        	// abbreviated month, not as the raw year text.
                        	String date = DateUtils.formatDateTime(
                        	        this,
                        	        DateParser.parse(year).getTime(), 
                                    DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_MONTH);
                            trackName += ", " + date;
                        }
                    }
                    else if(isArtist)
                    {
                        // Artist
                        trackName += artist;
                        // Check for year
                        if(isYear)
                        {
                            String date = DateUtils.formatDateTime(
                                    this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_MONTH);
                            trackName += ", " + date;
                        }
                    }
                    else
                    {
                        // Year
                        String date = DateUtils.formatDateTime(
                                this,
                                DateParser.parse(year).getTime(),
                                DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_MONTH);
                        trackName += date;
                    }
                    
                    // End label
                    trackName += ")";
                }
                
                // Check extra data
                if(trackName.length() > 0)
                {
                    // Extra space before the uri
                    trackName += " ";
                }
                
                // trackName holds at least the non-empty title here, so the space above is always
                // added before the uri.
                trackName += track.getUri();
            }
            // Check track has a uri
            else if(((trackName = track.getUri()) != null) && (trackName.length() > 0))
            {
                // Set name from uri
                trackName = track.getUri();
            }
            else
            {
                // Default
                trackName = "";
            }
        }

        // Return message
        return getString(R.string.listening_to, trackName);
    }
    
    Runnable pendingRunnable = new UpdateRunnable(this);

    /** Connection to service that implements the actual audio player */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection14(this);

    /**
     * Sets the title of the track.
     * @param title The track title
     */
    private void setTrackTitle(String title)
    {
        // The text is kept in statusText even when no title view exists, so onSaveInstanceState
        // can save it and onCreate can show it again.
        statusText = title;
        // The title view is looked up once and cached until playTrack or onStop clears the cached
        // reference.
        if(trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Plays a track of the list.
     * @param trackIndex The index of the track in the list.
     */
    final void playTrack(int trackIndex)
    {
        // The playlist's current index moves even when no service is bound and nothing else below
        // is sent.
        if(playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }
        // The track is read from the list adapter with the same index that was set on the
        // playlist.
        AudioItem nextTrack =
            (AudioItem)this.getListAdapter().getItem(trackIndex);
        // No intent is sent without a non-null item and a bound service.
        if(nextTrack != null && audioService != null)
        {
            // Set the playlist in the service
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            // The play is flagged as user invoked before the intent reaches the service.
            audioService.setUserInvoked(true);
            // Start the service
            Intent track = new Intent(audioService.getPlayAction(), null, Podcast3921.this, audioService.getClass());
            track.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
            // Check for a cache service
            if(audioCacheService != null)
            {
                // Get the position from cache
                int position = audioCacheService.getPosition(nextTrack.getUri());
                // A stored position of 0 or more is sent as SEEK_TO so playback resumes there; a
                // negative value such as -1 adds no SEEK_TO extra.
                if(position >= 0)
                {
                    track.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
                }
            }
            startService(track);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;
            // If the service is not yet marked bound, the same intent is used to bind it, and
            // serviceBinding is set first so startAudioService does not bind a second time.
            if(!serviceBound)
            {
                serviceBinding = true;
                bindService(track, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks, in order, for mounted external storage, a playlist, a valid track, a track that is
     * not a live stream and, for ringtones only, a device with a phone. Each failed check shows
     * its own toast. A track that passes all of them goes to SetRingtoneService with the playlist
     * folder and the ringtone type. The result arrives later as a RINGTONE_SET or ERROR broadcast.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType)
    {
        // Make sure there is storage to write to
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if(playlist != null)
            {
                AudioItem track = null;
                
                if(playlist.isValidIndex(trackIndex))
                {
                    track = playlist.getItem(trackIndex);
                }
                
                // Check the track
                if(track != null)
                {
                    // Can't set live streams as ringtone
                    if(track.getType().isLiveStream())
                    {
                        // Notify user
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Ringtones can't be set on devices without a phone
                        TelephonyManager telephonyManager =
                            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having a phone, so only a reported
                        // PHONE_TYPE_NONE blocks the ringtone type; notification and alarm sounds
                        // are allowed either way.
                        boolean noPhone =
                            (telephonyManager != null) &&
                            (telephonyManager.getPhoneType() ==
                             TelephonyManager.PHONE_TYPE_NONE);
                        if(noPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                        {
                            // Notify user
                            Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // This ringtone is OK to set
                            Intent i = new Intent(
                                this,
                                SetRingtoneService.class);
                            i.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", track);
                            i.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            i.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(i);
                        }
                    }
                }
                else
                {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display names for the toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type)
    {
        switch(type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Loads a playlist.
     */
    private void loadPlaylist(long maxAge)
    {
        // Load playlist
        Intent loadIntent = new Intent(
                "com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.action.LOAD",
                null,
                this,
                Podcast3921_PlaylistManager.class);
        // The manager reads this file name; expandPlaylist and savePlaylist use the same name, so
        // all three requests work on one file.
        loadIntent.putExtra(
        		"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                "Podcast3921_playlist.json");
        // maxAge is passed through in milliseconds. onCreate sends 86400000 or 0, and onRestart
        // sends 86400000. The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED,
        // which makes the receiver expand the playlist.
        loadIntent.putExtra(
        		"com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS",
        		maxAge);
        startService(loadIntent);
    }

    /**
     * Updates the list adapter.
     * @param list The list view to update
     */
    private void updateListAdapter(ListView list)
    {
        // A null list view leaves the adapter and any pending playback untouched.
        if(list != null)
        {
        	// The first call creates the adapter. Later calls keep it and swap in the current
        	// playlist and, when bound, the cache service.
        	if(getListAdapter() == null)
            {
        		PlaylistAdapter adapter = new PlaylistAdapter(
    		             this,
    		             playlist,
    		             audioCacheService,
    		             R.layout.podcast_list_row_podcast3921);
                setListAdapter(adapter);
            }
        	else
        	{
        		PlaylistAdapter ad =
    				(PlaylistAdapter)getListAdapter();
        		if(ad != null)
        		{
        			ad.setPlaylist(playlist);
        			// A null cache service is not passed on, so an adapter that already has one
        			// keeps it.
        			if(audioCacheService != null)
        			{
        			    ad.setAudioCacheService(audioCacheService);
        			}
        		}
        	}
            // Restore the state of the list
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                // Restores the first visible row and its pixel offset stored by saveListState,
                // defaulting to row 0 at offset 0 when nothing was stored.
                int position = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, top);
            }
            // Check for a pending playback update
            if(playbackSyncPending && playlist != null && audioService != null)
            {
                // Check for an existing playlist that is in sync
                boolean synced = playlist.isSameSource(audioService.getPlaylist());
                // Track 0 starts when the service is stopped, or when it is paused on a playlist
                // of another source. A playing service, or one paused on this playlist, is left
                // alone. The flag is cleared either way, so this runs at most once per request.
                if(audioService.isStopped() || (audioService.isPaused() && !synced))
                {
                    playTrack(0);
                }
                // We are done
                playbackSyncPending = false;
            }
        }
    }

    /**
     * Sets the shuffle mode on the service and playlist and optionally shows a message.
     */
    private void setShuffleMode(ShuffleMode mode, String message)
    {
        // Service and playlist are updated separately, so the mode still applies when only one of
        // them exists.
        if(audioService != null)
        {
            audioService.setShuffleMode(mode);
        }
        if(playlist != null)
        {
            playlist.setShuffleMode(mode);
        }
        if(message != null && message.length() > 0)
        {
            // One Toast is created lazily and then reused with new text, so repeated taps update a
            // single toast instead of queuing several.
            if(toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Sets the repeat mode on the service and playlist, stores it and
     * optionally shows a message.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if(audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if(playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
        // The mode is stored by its enum name under REPEAT_MODE, and commit writes it
        // synchronously before the message is shown.
        SharedPreferences preferences =
            getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
        if(preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0)
        {
            if(toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Expands the playlist from the track resources.
     */
    final void expandPlaylist()
    {
        Intent expandIntent = new Intent(
                "com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Podcast3921_PlaylistManager.class);
        // Builds an empty playlist with the fixed name, manual order, current shuffle mode and
        // repeat off. It is registered with the manager before the request goes out, and the track
        // arrays travel as resource ids in the extras.
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName("Podcast3921/podcast_playlist_245542_236075_3921")
                .setOrder(PlaylistOrder.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev236075.app245542.Podcast3921_Episode")
                .build();
        // A null build sends no request, shows an error and refreshes the list with whatever
        // playlist is already set.
        if(newPlaylist != null)
        {
            Podcast3921_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast3921_track_files);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast3921_track_titles);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast3921_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast3921_track_types);
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                    "Podcast3921_playlist.json");
            // With this flag the manager saves the result itself, which is why the
            // PLAYLIST_EXPANDED handler does not call savePlaylist.
            expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            // The spinner started here is removed by the PLAYLIST_EXPANDED broadcast or by an
            // ERROR broadcast with the ERROR_EXPANDING status.
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Gets the shuffle mode to use.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode mode = null;
        if(mode == null)
        {
            // The mode comes from the playlist first, then the bound service, and falls back to
            // SEQUENTIAL when neither exists.
            if(playlist != null)
            {
                mode = playlist.getShuffleMode();
            }
            else if(audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Creates the intent for sharing what is being listened to.
     */
    private Intent createShareIntent()
    {
        String text = "";
        // While the service is active, the text is its now-playing text, skipped when it equals
        // the no_track string, followed by a space and the playing item's uri.
        if(audioService != null && audioService.isActive())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem track = audioService.getCurrentItem();
            if(track != null)
            {
                if(text.length() > 0)
                {
                    text = text + " ";
                }
                text = text + track.getUri();
            }
        }
        else if(playlist != null && playlist.getCurrentIndex() != -1)
        {
            // Without an active service, the playlist's current track is labelled with
            // buildTrackLabel, provided it has a current index.
            text = buildTrackLabel(playlist.getCurrentItem());
        }
        // An empty text falls back to the listening_to string with the app title for the current
        // theme, so the shared text is never empty.
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Shows progress on the refresh item, or remembers to do so once it exists.
     */
    private void showRefreshProgress()
    {
        // When the menu is not yet built, the request is remembered in refreshInProgress.
        // onCreateOptionsMenu calls back here once refreshItem is found, and the flag is then
        // cleared.
        if(refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true;
        }
    }

    /**
     * Removes progress from the refresh item.
     */
    final void hideRefreshProgress()
    {
        if(refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        // Clearing the flag also cancels a remembered request, so a menu built later shows no
        // spinner.
        refreshInProgress = false;
    }

    /**
     * Binds to the audio service if not bound or binding already.
     */
    final void startAudioService()
    {
        // The two flags stop repeated calls, from onStart and from the cache receiver's autoplay,
        // from binding twice; onStop resets them after unbinding.
        if(!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if(view != null)
        {
            int id = view.getId();
            // Play hands over the playlist first, so TRACK_INDEX, the playlist's current index or
            // 0 without a playlist, refers to the service's list.
            if(id == R.id.play)
            {
                if(audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            }
            else if(id == R.id.pause)
            {
                // Pause and stop only send the service's own action intents and change no local
                // state.
                if(audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if(id == R.id.stop)
            {
                if(audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if(id == R.id.prev)
            {
                // When the service is on this playlist, the service changes track. Otherwise only
                // the local playlist's current index moves and the list is redrawn, without
                // starting playback.
                if(isPlaylistActive())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if(playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.next)
            {
                if(isPlaylistActive())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if(playlist != null)
                {
                    playlist.next(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL, each with its own toast.
                if(getShuffleMode() == ShuffleMode.SEQUENTIAL)
                {
                    ShuffleMode mode = ShuffleMode.SHUFFLE;
                    setShuffleMode(mode, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                    setShuffleMode(mode, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if(id == R.id.indicator_repeat_box)
            {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
                // the service's mode. Without a service it starts from OFF, so a tap sets
                // ONE_TRACK.
                RepeatMode mode = audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
                switch(mode)
                {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int itemId = item.getItemId();
        // An item id of -1 cannot be a list position, so the item is passed to the superclass.
        if(itemId == -1)
        {
            return super.onContextItemSelected(item);
        }
        // Item ids are list positions; group ids select the action
        int index = itemId + playlistOffset;
        // For example, group 12 on row 2 with playlistOffset 0 downloads playlist item 2 without
        // autoplay.
        switch(item.getGroupId())
        {
            case 1:
                // Groups 1 to 3 map to the ringtone, notification and alarm types, and each runs
                // only while its can-set flag is true.
                if(canSetRingtone)
                {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if(canSetNotification)
                {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if(canSetAlarm)
                {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Sharing a row labels that row's track with buildTrackLabel instead of using
                // createShareIntent, which describes the playing track.
                if(shareEnabled)
                {
                    Intent shareIntent = null;
                    if(playlist != null)
                    {
                        AudioItem track = playlist.getItem(index);
                        if(track != null)
                        {
                            String text = buildTrackLabel(track);
                            String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId)) : text;
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if(shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6:
                if(playlist != null)
                {
                    AudioItem track = playlist.getItem(index);
                    if(track != null)
                    {
                        track.getType().isLiveStream();
                        // The track is stored before the busy dialog is shown, because
                        // onPrepareDialog reads trackInfoItem to start the fetch.
                        trackInfoItem = track;
                        showDialog(TRACK_INFO_BUSY_DIALOG);
                    }
                }
                break;
            case 11:
                if(playlist != null)
                {
                    AudioItem track = playlist.getItem(index);
                    // Only remote tracks that are not live streams are downloaded. A bound cache
                    // service is called directly. Otherwise a DOWNLOAD intent with AUTOPLAY true
                    // starts the service, and its later DOWNLOADED broadcast lets the cache
                    // receiver play the track.
                    if(track != null && track.isRemote() && !track.getType().isLiveStream())
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(track.getUri(), false, true);
                            break;
                        }
                        Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", track.getUri());
                        downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                        startService(downloadIntent);
                    }
                }
                break;
            case 12:
                if(playlist != null)
                {
                    AudioItem track = playlist.getItem(index);
                    if(track != null && track.isRemote() && !track.getType().isLiveStream())
                    {
                        if(audioCacheService != null)
                        {
                            // Same path as group 11 but with autoplay off, so the finished
                            // download does not start playback.
                            audioCacheService.download(track.getUri(), false, false);
                            break;
                        }
                        Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", track.getUri());
                        downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                    }
                }
                break;
            case 13:
                if(playlist != null && audioCacheService != null)
                {
                    AudioItem track = playlist.getItem(index);
                    if(track != null)
                    {
                        // Cancelling needs a bound cache service; without one this item does
                        // nothing.
                        audioCacheService.cancelDownload(track.getUri());
                    }
                }
                break;
            case 14:
                // Stream and play both go through playTrack with the adjusted index, including its
                // seek to any cached position.
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            case 16:
                // Pause and stop apply only when the service is on this playlist and this row is
                // its current track.
                if(audioService != null && playlist != null
                        && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrent(index))
                {
                    audioService.syncPlaylist();
                    audioService.setUserInvoked(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if(audioService != null && playlist != null
                        && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrent(index))
                {
                    audioService.syncPlaylist();
                    audioService.setUserInvoked(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                if(audioService != null && playlist != null)
                {
                    boolean changed;
                    // Rewinding the playing track seeks the service to 0 and clears its cached
                    // position. For any other row only the cached position is reset, which needs a
                    // bound cache service. The list is redrawn only when something changed.
                    if(playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrent(index))
                    {
                        audioService.syncPlaylist();
                        audioService.setUserInvoked(true);
                        audioService.seekTo(0);
                        if(audioCacheService != null)
                        {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                        }
                        changed = true;
                    }
                    else if(audioCacheService != null)
                    {
                        audioCacheService.setPosition(playlist.getUri(index), 0);
                        changed = true;
                    }
                    else
                    {
                        changed = false;
                    }
                    if(changed)
                    {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if(playlist != null)
                {
                    AudioItem track = playlist.getItem(index);
                    if(track != null)
                    {
                        // Deletion goes straight to a bound cache service, or otherwise through a
                        // DELETE intent that starts the service.
                        if(audioCacheService != null)
                        {
                            audioCacheService.delete(track.getUri());
                            break;
                        }
                        Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", track.getUri());
                        startService(deleteIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every listed group ends here and returns true, even when its checks failed and nothing
        // happened.
        return true;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // themeId is -1 only before the first lookup, so the theme is read once per instance.
        if(themeId == -1)
        {
            themeId = UiHelper.getThemeId(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null)
        {
            UiHelper.setHomeButton(supportActionBar, false, actionBarHelper.getResourceId(this, "button_grid"));
            UiHelper.applyTheme(this, supportActionBar, themeId);
        }
        ListView listView = getListView();
        // Registering the list makes long presses open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if(frosting != null)
        {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean restoringTrackInfo;
        // A saved bundle restores the track info fields, status text and refresh flags.
        // restoringTrackInfo is true when a track info fetch or dialog was in progress.
        if(bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
            {
                setTrackTitle(statusText);
            }
            // A restored spinner request is applied once onCreateOptionsMenu finds the refresh
            // item.
            refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            restoringTrackInfo = false;
        }
        playbackSyncPending = false;
        // When the manager is idle, an expandable track set is loaded from the saved file, and any
        // other set is built directly from the resource arrays and shown at once.
        if(!Podcast3921_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3921_track_types,
                    R.array.Podcast3921_track_files);
            if(playlistExpandable)
            {
                // Only expandable playlists get the refresh menu item.
                needRefreshAction = true;
                // Accept a day old playlist unless track info is being restored
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            }
            else
            {
                // The direct build uses the same name, order and detail activity as
                // expandPlaylist, but adds the tracks itself and needs no manager round trip.
                playlist = new PlaylistBuilder(this)
                        .setName("Podcast3921/podcast_playlist_245542_236075_3921")
                        .addTracks(this, R.array.Podcast3921_track_files,
                                R.array.Podcast3921_track_titles,
                                R.array.Podcast3921_track_descriptions,
                                R.array.Podcast3921_track_types)
                        .setOrder(PlaylistOrder.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev236075.app245542.Podcast3921_Episode")
                        .build();
                updateListAdapter(listView);
            }
        }
        else
        {
            // While the manager is busy no new request is sent, and the receivers handle its
            // result. The expandable flags are recomputed only on a fresh start, because a bundle
            // already restored them.
            if(bundle == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast3921_track_types, R.array.Podcast3921_track_files);
            }
            // An expansion already running shows the spinner now, or once the menu exists.
            if(Podcast3921_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        // While this screen is in front, the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.createAdView(this, (LinearLayout)findViewById(R.id.contentLayout));
        LaunchTracker.onLaunch(this);
        Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(defaultDisplay != null)
        {
            // Records the display rotation at creation time in lastRotationValue.
            lastRotationValue = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
    {
        super.onCreateContextMenu(menu, view, info);
        // The cast expects an AdapterContextMenuInfo, which the registered list view supplies.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)info;
        int position = menuInfo.position;
        // Rows map to playlist indexes by adding playlistOffset, while menu items keep the raw row
        // position as their id, and onContextItemSelected adds the offset again.
        int index = playlistOffset + position;
        if(playlist != null && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);
            if(item != null)
            {
                menu.setHeaderTitle(item.getTitle());
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without a bound cache service, only the share and track info items are offered.
            if(audioCacheService != null)
            {
                // Remote, non-local tracks not yet ready in the cache get download, cancel,
                // stream, pause, stop and rewind items based on their cache status. All other
                // tracks get play, pause, stop, rewind and delete items based on the playlist's
                // player state.
                if(item != null && item.isRemote() && !item.isLocal() && !audioCacheService.isReady(item.getUri()))
                {
                    if(cacheEnabled)
                    {
                        String uri = item.getUri();
                        CacheStatus status;
                        // Download is offered unless the track is queued, downloading, downloaded
                        // or playing; download-and-play is also hidden while it is streaming.
                        boolean canDownload = audioCacheService != null
                                && (status = audioCacheService.getStatus(uri)) != CacheStatus.QUEUED
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;
                        if(canDownload)
                        {
                            if(audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING)
                            {
                                menu.add(11, menuInfo.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, menuInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String uri = item.getUri();
                    if(audioCacheService != null && audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING)
                    {
                        menu.add(13, menuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String streamUri = item.getUri();
                    CacheStatus status;
                    // Stream is offered unless the cache status is streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = audioCacheService != null
                            && (status = audioCacheService.getStatus(streamUri)) != CacheStatus.STREAMING
                            && status != CacheStatus.DOWNLOADING
                            && status != CacheStatus.DOWNLOADED
                            && status != CacheStatus.PLAYING;
                    if(canStream)
                    {
                        menu.add(14, menuInfo.position, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrent needs the service on a playlist of the same source and this row to
                    // be the playlist's current track.
                    boolean isCurrent = audioService != null && playlist.isSameSource(audioService.getPlaylist())
                            && playlist.isCurrent(index);
                    if(isCurrent && audioService.isPlaying())
                    {
                        menu.add(16, menuInfo.position, 0, R.string.audio_context_menu_pause);
                    }
                    // For the playing or paused current track, stop is offered and rewind depends
                    // on the service position; for other rows, rewind depends on the cached
                    // position instead.
                    if(isCurrent && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        menu.add(17, menuInfo.position, 0, R.string.audio_context_menu_stop);
                        if(audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(18, menuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if(audioCacheService.getPosition(item.getUri()) > 0)
                    {
                        menu.add(18, menuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else
                {
                    boolean isCurrent = audioService != null && playlist.isSameSource(audioService.getPlaylist())
                            && playlist.isCurrent(index);
                    // In this branch the state comes from the playlist rather than the service.
                    PlayerState state = playlist.getState();
                    // Play is hidden only for the current track while the state is Playing.
                    if(!isCurrent || state != PlayerState.Playing)
                    {
                        menu.add(15, menuInfo.position, 0, R.string.audio_context_menu_play);
                    }
                    if(isCurrent)
                    {
                        // Pause is offered while the current track is Playing or Preparing, and
                        // stop in any state except Stopped.
                        if(state == PlayerState.Playing || state == PlayerState.Preparing)
                        {
                            menu.add(16, menuInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                        if(state != PlayerState.Stopped)
                        {
                            menu.add(17, menuInfo.position, 0, R.string.audio_context_menu_stop);
                        }
                        if(audioService != null && audioService.getPosition() > 0)
                        {
                            menu.add(18, menuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if(audioCacheService.getPosition(item.getUri()) > 0)
                    {
                        menu.add(18, menuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for tracks the cache reports as ready.
                    if(item != null && audioCacheService.isReady(item.getUri()))
                    {
                        menu.add(19, menuInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share and track info are added for every valid row while sharing is enabled, with or
            // without a bound cache service.
            if(shareEnabled)
            {
                menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
                menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
        }
    }

    /*
     * The list launches Podcast3921_Episode
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
    	// The adjusted index opens the episode screen. setCurrentPlaylist hands that screen the
    	// playlist, and the start itself is passed to AdManager.showInterstitialAd as a
    	// StartActivityTask.
    	int adjustedPosition = position + playlistOffset;
        if(adjustedPosition >= 0)
        {
            Intent i = new Intent(this, Podcast3921_Episode.class);
            // CLEAR_TOP reuses an episode screen already in the task and clears the activities
            // above it instead of stacking another.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("TRACK_INDEX", adjustedPosition);
            Podcast3921_PlaylistManager.setCurrentPlaylist(playlist);
            AdManager.showInterstitialAd(this, new StartActivityTask(this, i));            
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    protected void onPause()
    {
        AdManager.onActivityPaused(this);
        // The list position is saved to preferences on every pause, and updateListAdapter later
        // restores it from there.
        super.onPause();

        // Save the list state
        saveListState();

        // Reset the configuration change flag
        retainingConfig = false;
    }

    @Override
    protected void onResume()
    {
        // listState comes from onRestoreInstanceState and is applied once, then dropped so a later
        // resume keeps the user's current scroll.
        super.onResume();
        // Restore the state of the list
        if (listState != null)
        {
            // Restore the state
            getListView().onRestoreInstanceState(listState);
            // Done with the saved state
            listState = null;
        }
        
        AdManager.onActivityResumed(this);
    }

    /*
     * Inflates the options menu and sets up the share and refresh items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        
        // With sharing on, the share provider gets an intent built now, so its text describes the
        // track at menu creation until invalidateOptionsMenu rebuilds the menu.
        if(shareMenuEnabled)
        {
            // Check for share menu item
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null)
            {
                // Check for share action provider
                ShareActionProvider shareProvider =
                    (ShareActionProvider)shareItem.getActionProvider();
                if(shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            // Remove the share menu
        	menu.removeItem(R.id.share);
        }
        // Let the UI helper adjust the menu
        UiHelper.addCommonMenuItems(inflater, menu, true);

        // The refresh item is kept only for expandable playlists, so showRefreshProgress and
        // hideRefreshProgress can change it later.
        if(needRefreshAction)
        {
            // Remember menu item for updating progress
            refreshItem = menu.findItem(R.id.refresh);

            // If progress should be shown, start it
            if(refreshInProgress)
            {
                showRefreshProgress();
            }
        }
        else
        {
            // Reset the progress in case it was shown
            refreshItem = null;
            // Remove the refresh button
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // If the inflated menu lacks this item, nothing is changed.
        MenuItem current = menu.findItem(R.id.goto_current_track);
        if(current != null)
        {
            // Go-to-current is visible only when the service is on a playlist of the same source
            // and the playlist has a current index.
            if(playlist != null && audioService != null)
            {
                // Check for synced player
                boolean isCurrent = playlist.isSameSource(audioService.getPlaylist());
                // Show menu if there is an active item
                int position = playlist.getCurrentIndex();
                current.setVisible(isCurrent && position != -1);
            }
            else
            {
                current.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Handles options menu items. Items not handled here are passed to
     * the UI helper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem  item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.refresh:
                // The list position is saved before expanding, so updateListAdapter can restore it
                // when the receiver refreshes the list.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.goto_current_track:
                // Check for a playlist and audio service
                if(playlist != null && audioService != null)
                {
                    // Check for synced player
                    boolean isCurrent = playlist.isSameSource(audioService.getPlaylist());
                    
                    // Goto current track activity
                    int page = playlist.getCurrentIndex();
                    // Unlike a row click, the current entry opens directly with startActivity,
                    // without passing through AdManager.
                    if(isCurrent && page != -1)
                    {
                        // Open the view for the current entry
                        Intent i = new Intent(this, Podcast3921_Episode.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("TRACK_INDEX", page);
                        Podcast3921_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(i);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.no_current_track, 1).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.no_current_track, 1).show();
                }
                // We handled this item
                handled = true;
                break;
            case R.id.shuffle_mode_on:
            {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
                setShuffleMode(mode, null);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
            {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, null);
                handled = true;
                break;
            }
            case R.id.repeat_mode_off:
                // Repeat items count as handled only with a playlist; without one they fall
                // through to the UI helper and the superclass.
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.stop:
                if(audioService != null)
                {
                    // Stop track
                    Intent intent = new Intent(
                    		audioService.getStopAction(),
                            null,
                            Podcast3921.this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.preferences:
                // Call the settings activity
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
        }

        // If the item was not already handled, try the UI helper
        if (!handled)
        {
            handled = UiHelper.handleMenuItem(this, item);
        }

        // Check for handled
        return handled || super.onOptionsItemSelected(item);
    }

    /** Handles creating dialogs */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch(id)
        {
            case TRACK_INFO_DIALOG:
            {
                LayoutInflater factory = LayoutInflater.from(this);
                // The view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = factory.inflate(
                    R.layout.audio_track_info,
                    null);
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                 .setPositiveButton(
                     android.R.string.ok,
                     new TrackInfoOkListener3(this))
                 .setOnCancelListener(
                     new TrackInfoCancelListener3(this))
                 .create();
                break;
            }
            case ABOUT_DIALOG:
            {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
            case TRACK_INFO_BUSY_DIALOG:
            {
                // The busy dialog is an indeterminate spinner. Its fetch is started in
                // onPrepareDialog, and its cancel listener receives this activity.
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(
                        new TrackInfoBusyCancelListener(this));
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch(id)
        {
            case TRACK_INFO_DIALOG:
            {
                // Fields are filled only while showingTrackInfo is set and the view exists; the
                // title falls back to the track_has_no_title text.
                if(showingTrackInfo && trackInfoView != null)
                {
                    TextView view;
                    // Set the title
                    view = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if(view != null)
                    {
                        if(trackInfoTitle != null &&
                           trackInfoTitle.length() > 0)
                        {
                            view.setText(trackInfoTitle);
                        }
                        else
                        {
                            view.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Artist, album, year, shoutcast and description follow one pattern: a
                    // non-empty value shows its heading, line and text, while a null or empty
                    // value sets all three to GONE.
                    View heading;
                    View line;
                    // Artist
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    view = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if(trackInfoArtist != null &&
                       trackInfoArtist.length() > 0)
                    {
                        if(heading != null) heading.setVisibility(View.VISIBLE);
                        if(line != null) line.setVisibility(View.VISIBLE);
                        if(view != null)
                        {
                            view.setText(trackInfoArtist);
                            view.setVisibility(View.VISIBLE);
                        }
                   }
                   else
                   {

                       if(heading != null) heading.setVisibility(View.GONE);
                       if(line != null) line.setVisibility(View.GONE);
                       if(view != null) view.setVisibility(View.GONE);
                   }
                   // Album
                   heading = trackInfoView.findViewById(R.id.album_heading);
                   line = trackInfoView.findViewById(R.id.album_line);
                   view = (TextView)trackInfoView.findViewById(R.id.album_text);
                   if(trackInfoAlbum != null &&
                      trackInfoAlbum.length() > 0)
                   {
                       if(heading != null) heading.setVisibility(View.VISIBLE);
                       if(line != null) line.setVisibility(View.VISIBLE);
                       if(view != null)
                       {
                           view.setText(trackInfoAlbum);
                           view.setVisibility(View.VISIBLE);
                       }
                   }
                   else
                   {
                       if(heading != null) heading.setVisibility(View.GONE);
                       if(line != null) line.setVisibility(View.GONE);
                       if(view != null) view.setVisibility(View.GONE);
                   }
                   // Year
                   heading = trackInfoView.findViewById(R.id.year_heading);
                   line = trackInfoView.findViewById(R.id.year_line);
                   view = (TextView)trackInfoView.findViewById(R.id.year_text);
                   if(trackInfoYear != null &&
                      trackInfoYear.length() > 0)
                   {
                       if(heading != null) heading.setVisibility(View.VISIBLE);
                       if(line != null) line.setVisibility(View.VISIBLE);
                       if(view != null)
                       {
                           view.setText(trackInfoYear);
                           view.setVisibility(View.VISIBLE);
                       }
                   }
                   else
                   {
                       if(heading != null) heading.setVisibility(View.GONE);
                       if(line != null) line.setVisibility(View.GONE);
                       if(view != null) view.setVisibility(View.GONE);
                   }
                   // Shoutcast info
                   heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                   line = trackInfoView.findViewById(R.id.shoutcast_line);
                   view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                   if(trackInfoShoutcast != null &&
                      trackInfoShoutcast.length() > 0)
                   {
                       if(heading != null) heading.setVisibility(View.VISIBLE);
                       if(line != null) line.setVisibility(View.VISIBLE);
                       if(view != null)
                       {
                           view.setText(trackInfoShoutcast);
                           view.setVisibility(View.VISIBLE);
                       }
                   }
                   else
                   {
                       if(heading != null) heading.setVisibility(View.GONE);
                       if(line != null) line.setVisibility(View.GONE);
                       if(view != null) view.setVisibility(View.GONE);
                   }

                   // Description
                   heading = trackInfoView.findViewById(R.id.description_heading);
                   line = trackInfoView.findViewById(R.id.description_line);
                   view = (TextView)trackInfoView.findViewById(R.id.description_text);
                   if(trackInfoDescription != null &&
                      trackInfoDescription.length() > 0)
                   {
                       if(heading != null) heading.setVisibility(View.VISIBLE);
                       if(line != null) line.setVisibility(View.VISIBLE);
                       if(view != null)
                       {
                           view.setText(trackInfoDescription);
                           view.setVisibility(View.VISIBLE);
                           // Try to restore the scroll position
                           ScrollView scrollview = (ScrollView)
                               trackInfoView.findViewById(R.id.scrollview);
                           if(scrollview != null)
                           {
                               // The saved trackInfoScrollY is applied through a runnable posted
                               // to the scroll view, so it runs after this prepare call returns.
                               scrollview.post(new ScrollRestoreRunnable2(this, scrollview));
                           }
                       }
                   }
                   else
                   {
                       if(heading != null) heading.setVisibility(View.GONE);
                       if(line != null) line.setVisibility(View.GONE);
                       if(view != null) view.setVisibility(View.GONE);
                   }
                }
                break;
            }
            case TRACK_INFO_BUSY_DIALOG:
            {
                // Preparing the busy dialog starts the fetch. Live streams use LiveStreamInfoTask
                // on the uri, assets are opened for MetadataTask, and all other items are read by
                // FileLoadTask.
                AudioItem item = trackInfoItem;
            	if(item != null)
            	{
                    if(item.getType().isLiveStream())
                    {
                        trackInfoItem = item;
                        StreamInfoListener3 listener = new StreamInfoListener3(this, item);
                        LiveStreamInfoTask task = new LiveStreamInfoTask(listener);
                        // Each branch stores its task in trackInfoTask before starting it, so
                        // onDestroy can cancel whichever task is running.
                        trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                    else
                    {
                        trackInfoItem = item;
                        TrackInfoListener2 listener = new TrackInfoListener2(this, item);
                        if(item.isAsset())
                        {
                            MetadataTask task = new MetadataTask(listener);
                            trackInfoTask = task;
                            try
                            {
                                String absoluteFile =
                                    item.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                if(folder != null &&
                                   !"".equals(folder))
                                {
                                    // For example, uri a.mp3 in folder podcast is opened as
                                    // podcast/a.mp3; a null or empty folder leaves the uri
                                    // unchanged.
                                    absoluteFile = folder + "/" +
                                        absoluteFile;
                                }
                                // openFd throws IOException when the asset cannot be opened as a
                                // file descriptor, which leads to the catch below.
                                AssetFileDescriptor afd =
                                    getAssets().openFd(absoluteFile);
                                task.execute(new AssetFileDescriptor[] { afd });
                            }
                            catch(IOException e)
                            {
                                // On failure the task and item are cleared, so a saved bundle
                                // holds no pending fetch, and the error for the item is posted to
                                // the main handler.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                // Notify user
                                if(mainHandler != null)
                                {
                                    mainHandler.post(new TrackInfoErrorRunnable12(this, item));
                                }
                            }
                        }
                        else
                        {
                            FileLoadTask task = new FileLoadTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[] { item.getUri() });
                        }
                    }
            	}
            	else
            	{
                    // With no item to fetch, the dialog is dismissed through a posted runnable
                    // rather than during its own prepare call.
                    if(mainHandler != null)
                    {
                    	mainHandler.post(new DismissTrackInfoRunnable(this));
                    }
            	}
                break;
            }
            default:
            {
                break;
            }
        }
    }
    
    /**
     * Cancels any track info task and frees resources.
     */
    @Override
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        
        // cancel(true) lets a running track info task be interrupted before the references are
        // dropped.
        if(trackInfoTask != null)
        {
            // Cancel any task
            trackInfoTask.cancel(true);
            // Release it
            trackInfoTask = null;
        }
        trackInfoItem = null;
        // Release the audio service
        this.audioService = null;
        
        // The image and background drawables are detached from the view before the view reference
        // is dropped.
        if(this.backgroundImage != null)
        {
            // Release the image and background drawables
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. An EXPANDED status runs the
        // expansion again, a SAVED status reloads the file with the same 86400000 limit, and any
        // other status leaves the playlist as it is.
        if(playlistExpandable)
        {
            AdManager.onActivityRestarted();
            PlaylistStatus status = Podcast3921_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if(status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Only stores the list state; onResume applies it once the list is available.
        listState = bundle.getParcelable("listState");
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks a configuration change in progress; onPause resets the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // The list state is put in the bundle and also kept in listState.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        // The pending item is saved only when present, so onCreate reads null for it otherwise.
        if(trackInfoItem != null)
        {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if(scrollview != null)
            {
                // The open dialog's live scroll offset replaces the stored one before it is saved.
                trackInfoScrollY = scrollview.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        // These keys must match the ones onCreate reads, or the refresh spinner and refresh item
        // are not restored.
        bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AdManager.onActivityStarted(this);
        UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        // The play mode preference is read again on every start.
        playerType = PodcastPreferences.getPlayMode(this);
        // Binding is asynchronous, so audioService can still be null when the receivers registered
        // below get their first broadcasts.
        startAudioService();
        // The flags prevent a second cache bind while one is bound or pending.
        if(!audioCacheBound && !audioCacheBinding)
        {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this,
                    AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it and sets the field back to null, so starts without a stop never register
        // twice.
        if(audioCacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast3921$AudioCacheServiceReceiver(this);
            if(audioCacheReceiver != null)
            {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        if(audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3921$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if(ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast3921$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if(playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast3921$PlaylistManagerReceiver(this);
            if(playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding, so a new save
        // does not overlap one in progress.
        if(playlistExpandable && !Podcast3921_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        // The cache load task is cancelled and dropped; the next LOADED broadcast creates a new
        // one through startCacheLoad.
        if(cacheLoadTask != null)
        {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        // Unbinding resets both flags, so the next onStart binds again.
        if(serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if(adapter != null)
        {
            adapter.setListener(null);
        }
        if(audioCacheBound)
        {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }
        if(audioCacheReceiver != null)
        {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped; setTrackTitle and showCurrentTime look theirs up again on next
        // use.
        trackTitleView = null;
        seekBar = null;
        // Hiding progress also clears refreshInProgress, so a menu rebuilt after a restart shows
        // no spinner unless a new request sets it.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }

    /** Saves the playlist through the playlist manager */
    final void savePlaylist()
    {
        // Save playlist
        Intent saveIntent = new Intent(
                "com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.action.SAVE",
                null,
                this,
                Podcast3921_PlaylistManager.class);
        saveIntent.putExtra(
        		"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                "Podcast3921_playlist.json");
        // The activity's playlist is registered as the manager's current playlist before the SAVE
        // request is sent.
        Podcast3921_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Saves the list position and the player state in the preferences.
     */
    private void saveListState()
    {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if(preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null)
            {
                // Save the position and top
                int position = getListView().getFirstVisiblePosition();
                // The first visible child's top offset keeps a partly scrolled row at the same
                // pixel position. For example, row 5 scrolled up 30 pixels is stored as listIndex
                // 5 and listTop -30.
                View child = getListView().getChildAt(0);
                int top = (child == null ? 0 : child.getTop());
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                // Save the state
                if(playlist != null)
                {
                    // Player state and current track are stored as well; updateListAdapter reads
                    // only listIndex and listTop back.
                    editor.putString(
                        "playerState",
                        playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // Commit the preferences
                editor.commit();
            }
        }
    }

    /** Whether the audio service is using this activity's playlist */
    final boolean isPlaylistActive()
    {
        // The check uses isSameSource rather than isSame, so a playlist object other than the
        // service's still counts as active when the sources match.
        return (audioService != null &&
            playlist != null && playlist.isSameSource(audioService.getPlaylist()));
    }
}
