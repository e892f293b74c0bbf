/*
 * Shows one podcast's playlist as a list and drives playback, downloads and ringtone setting
 * through separate services. onStart binds the audio and cache services and registers four
 * broadcast receivers that call back into this class's package-visible fields and methods; onStop
 * unbinds and unregisters them, so they only act between those calls. The playlist is either built
 * from resource arrays in onCreate or, when expandable, loaded or expanded by the playlist manager
 * service, whose broadcasts then install it and sync it with the audio service. Rows open the
 * episode screen, the context menu offers per-track actions keyed by group id, and the options
 * menu covers refresh, share, shuffle and repeat. Scroll position and player state go to the
 * activity's preferences, and track-info dialog state goes to the saved instance bundle.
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

public class Podcast3902 extends SherlockListActivity implements View.OnClickListener
{

    /**
     * -1 means not yet resolved; onCreate looks the theme up once per instance.
     */
    int themeId = -1;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Replaced in onStart from the preferences on every start.
     */
    private PlayMode playerType = PlayMode.STREAM;

    /**
     * Static, so the download context-menu entries are switched for every instance at once.
     */
    static boolean downloadMenuEnabled = true;
    private MenuItem refreshMenuItem;
    private Toast toast = null;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
     * then starts the spinner. It is also carried across recreation in the bundle.
     */
    private boolean refreshPending;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Captured in onSaveInstanceState, restored in onRestoreInstanceState, applied and cleared in
     * onResume.
     */
    private Parcelable listState; // to save and restore scroll position and focus
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * While true, onPrepareDialog fills the track-info dialog from the trackInfo fields, and
     * onSaveInstanceState records the dialog's scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Track-info dialog values; onPrepareDialog hides the heading, divider and text of each one
     * that is null or empty, and they survive recreation through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Cancelled and cleared in onStop.
     */
    PlaylistExpandTask expandTask;
    /**
     * When true, the next updateList that sees both a playlist and a bound service may start track
     * 0, then clears the flag so this happens once.
     */
    boolean needsInitialSync;
    /**
     * Created with the activity on the main thread; onPrepareDialog posts error and toast
     * runnables to it so they run after dialog preparation returns.
     */
    private final Handler handler = new Handler();
    /**
     * Stays -1 unless onCreate obtains a default display.
     */
    private int displayRotation = -1;
    Playlist playlist;
    /**
     * Offset added to list positions to get playlist indices in row clicks, the context menu and
     * its actions.
     */
    private int headerCount;
    /**
     * True when the playlist comes from the playlist manager; it decides saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Whether the refresh item stays in the options menu.
     */
    private boolean needRefreshAction;
    /**
     * Null until the cache connection delivers the service; every use checks for null, and
     * download and delete fall back to sending intents to AudioCacheService.
     */
    AudioCacheService audioCache;
    boolean audioCacheBound;
    /**
     * Stops a second bindService call while the first is still connecting; cleared with
     * audioCacheBound in onStop.
     */
    private boolean cacheBindPending;
    /**
     * Last status text, kept so it can be saved and shown again after recreation.
     */
    private String statusText;
    private ImageView artView;

    boolean serviceBound = false;
    /**
     * Stops bindAudioService from binding again while a connection is pending; cleared with
     * serviceBound in onStop.
     */
    private boolean serviceBinding = false;

    /**
     * Switches for context actions: the first three gate groups 1 to 3 in onContextItemSelected,
     * shareEnabled controls the share and track-info entries, and shareMenuEnabled keeps the
     * options-menu share item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;

    boolean unusedFlag = false;

    /**
     * Null until the audio connection binds; onDestroy sets it back to null.
     */
    AudioService audioService;

    /**
     * Kept as fields so the same connection object goes to bindService and later to unbindService,
     * which only accepts a connection that was bound.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection32(this);
    private ProgressTicker2 eventHandler = new ProgressTicker2(new EventCallback(this));
    Runnable updateRunnable = new UpdateRunnable2(this);
    AudioCache playbackListener;

    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_INFO = 3;

    /**
     * Records the first visible row and its pixel offset, 0 when the list has no children, plus
     * the player state name and current track when a playlist exists. updateList reads listIndex
     * and listTop back: a list showing row 5 scrolled up by 30 pixels stores 5 and -30, and
     * setSelectionFromTop(5, -30) puts it back.
     */
    private void saveListState () {
        int i = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int t = v == null ? 0 : v.getTop();

        SharedPreferences sp = getPreferences(0);
        if ( sp != null ) {
            SharedPreferences.Editor ed = sp.edit();
            if ( ed != null ) {
                ed.putInt("listIndex", i);
                ed.putInt("listTop", t);

                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit writes synchronously, so the values are on disk before the activity moves
                // on.
                ed.commit();
            }
        }
    }

    private Intent createShareIntent () {
        String shareText = "";
        // An active service takes priority: its now-playing text, unless empty or the no-track
        // placeholder, is followed by a space and the current item's URI; without an active
        // service the playlist's current item is described by buildNowPlayingText.
        if ( audioService != null && audioService.isActive() ) {
            String t = audioService.getNowPlayingText();
            if ( t != null && t.length() > 0 && !t.equals(getString(R.string.no_track)) ) {
                shareText = getString(R.string.listening_to, t);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if ( audioItem != null ) {
                if ( shareText.length() > 0 ) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
            shareText = buildNowPlayingText(playlist.getCurrentItem());
        }

        // Empty only when no branch supplied text, for example an active service with neither
        // usable text nor a current item; the app name is shared instead.
        if ( shareText.length() == 0 ) {
            shareText = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Builds "title (composer, artist, date) uri", dropping any missing part and its comma; with
     * no title the URI stands alone, and a null item gives an empty argument. Example: title "Ep
     * 1" and artist "Host" with no composer or date give "Ep 1 (Host) " followed by the URI,
     * wrapped in the listening_to string.
     */
    private String buildNowPlayingText (AudioItem item) {
        String nowPlayingText = "";
        if ( item != null ) {
            String nt = item.getTitle();
            if ( nt != null && nt.length() > 0 ) {
                String composer = item.getComposer();
                String artist = item.getArtist();
                String year = item.getDate();

                boolean haveComposer = composer != null && composer.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                // The brackets are added only when at least one of the three parts exists; the
                // nesting keeps the commas only between parts that are present.
                if ( haveComposer || haveArtist || haveYear ) {
                    nt += " (";
                    if ( haveComposer ) {
                        nt += composer;
                        if ( haveArtist ) {
                            nt += ", " + artist;
                        }
                        if ( haveYear ) {
                            nt += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 524304);
                        }
                    } else if ( haveArtist ) {
                        nt += artist;
                        if ( haveYear ) {
                            nt += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 524304);
                        }
                    } else if ( haveYear ) {
                        nt += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 524304);
                    }

                    nt += ")";
                }

                if ( nt.length() > 0 ) {
                    nt += " ";
                }
                nowPlayingText = nt + item.getUri();
            } else {
                // With no title, the URI is used only when it is non-empty; otherwise the text
                // stays empty.
                nt = item.getUri();
                if ( nt != null && nt.length() > 0 ) {
                    nowPlayingText = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid index and an item, then a
     * non-live track; each failure shows a long toast naming the problem. Passing requests go to
     * SetRingtoneService with the item, the playlist folder and the type, and its result arrives
     * as a broadcast to SetRingtoneReceiver.
     */
    private void setRingtone (int position, int type) {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if ((playlist.isValidIndex(position))) {
                    audioItem = playlist.getItem(position);
                }

                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        String msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        // a device without telephony cannot use a ringtone
                        boolean allowDownload = true;
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            // A device reporting no phone type cannot take a ringtone, but
                            // notification and alarm sounds are still allowed on it.
                            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                                allowDownload = false;
                            }
                        }
                        if (!allowDownload && type == RingtoneManager.TYPE_RINGTONE) {
                            String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        } else {
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", audioItem);
                            i.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            i.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(i);
                        }
                    }
                } else {
                    String msg = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            } else {
                String msg = getString(R.string.error_no_playlist);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } else {
            String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types the context actions pass; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName (int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * The first call creates the adapter with the playlist and cache; later calls hand the
     * existing adapter the new playlist and, once bound, the cache service. It then restores the
     * scroll position saved by saveListState, defaulting to the top, and runs the one-time initial
     * sync.
     */
    void updateList (ListView listView) {
        if ( listView != null ) {
            if ( getListAdapter() == null ) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCache, R.layout.podcast_list_row_podcast3902));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if ( listAdapter != null ) {
                    listAdapter.setPlaylist(playlist);
                    if ( audioCache != null ) {
                        listAdapter.setAudioCacheService(audioCache);
                    }
                }
            }

            SharedPreferences sp = getPreferences (0);
            if ( sp != null ) {
                int index = sp.getInt("listIndex", 0);
                int top = sp.getInt("listTop", 0);

                // Applied on every call, so a reload keeps the place the user left.
                getListView().setSelectionFromTop(index, top);
            }

            if ( needsInitialSync && playlist != null && audioService != null ) {
                boolean isOurs = playlist.matches(audioService.getPlaylist());

                // Starts track 0 when the service is stopped, or paused on a different playlist; a
                // pause on this playlist is left alone so it can be resumed, and a playing service
                // is never interrupted.
                boolean shouldStartPlaying = audioService.isStopped() || (audioService.isPaused() && !isOurs);
                if (shouldStartPlaying) {
                    playTrack(0);
                }

                // Cleared only when playlist and service were both present, so a call before
                // binding leaves the sync pending.
                needsInitialSync = false;
            }
        }
    }

    /**
     * maxAge is sent in milliseconds; onCreate passes 86,400,000 (one day) or 0, and onRestart
     * passes one day. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist (long maxAge) {
        Intent intent = new Intent(
                "com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.action.LOAD",
                null, this, Podcast3902_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3902_playlist.json");
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    boolean isCachedFileAvailable (String uri) {
        // Checks the file on disk rather than the cache status, and the short-circuit means
        // getCachedFilePath is only asked with a bound cache and a non-empty URI.
        return audioCache != null && uri != null && uri.length() > 0
                && new File(audioCache.getCachedFilePath(uri)).exists();
    }

    static String formatTime (int position) {
        return TimeFormatter.format(position);
    }

    /**
     * The view is looked up once and cached; a layout without it makes this a no-op.
     */
    void setCurrentTimeText (String text) {
        if ( currentTimeView == null ) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if ( currentTimeView != null ) {
            currentTimeView.setText(text);
        }
    }

    // hands the new playlist to the audio service, keeping the track that the service is on
    void syncPlaylistWithService (Playlist newPlaylist) {
        // If the service has no playlist yet, newPlaylist is handed over without an index or
        // player state.
        if ( audioService != null && newPlaylist != null ) {
            Playlist existingPlaylist = audioService.getPlaylist();
            if ( existingPlaylist != null ) {
                Playlist.logDebugInfo();
                // When the service already holds this activity's playlist field, the index step is
                // skipped and only the player state is copied.
                if ( !existingPlaylist.isIdentical(playlist) ) {
                    // A service playlist that does not match returns early, so the service keeps
                    // its own list and newPlaylist gets neither index nor state.
                    if ( !existingPlaylist.matches(newPlaylist) ) {
                        return;
                    }
                    int currentTrack = existingPlaylist.getCurrentIndex();
                    // The service's index is trusted only if its item at that index is the one
                    // loaded; otherwise the loaded item is found in newPlaylist by item, then by
                    // URI. Example: the service index says 2 but track 3 is loaded; if that track
                    // is at 4 in the new list, 4 becomes current.
                    if ( currentTrack == -1 || !AudioItem.isSame(existingPlaylist.getItem(currentTrack), audioService.getCurrentItem()) ) {
                        AudioItem loadedItem = audioService.getCurrentItem();
                        if ( loadedItem != null ) {
                            currentTrack = newPlaylist.indexOfItem(loadedItem);
                            if ( currentTrack == -1 ) {
                                currentTrack = newPlaylist.indexOfUri(loadedItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index not valid for newPlaylist, such as -1, leaves its current index
                    // unchanged.
                    if ( newPlaylist.isValidIndex(currentTrack) ) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copying the state lets the rows show playing or paused correctly after the swap.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed () {
        AdManager.onActivityBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick (View view) {
        if ( view != null ) {
            int id = view.getId();

            if ( id == R.id.play ) {
                // The playlist is handed over first so TRACK_INDEX refers to it; without a
                // playlist the index sent is 0.
                if ( audioService != null ) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if ( id == R.id.pause ) {
                if ( audioService != null ) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if ( id == R.id.stop ) {
                if ( audioService != null ) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if ( id == R.id.prev ) {
                // When the service plays this playlist it moves the track itself; otherwise only
                // the local selection moves and the list redraws, without starting playback.
                if ( isPlayingPlaylist() ) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if ( playlist != null ) {
                        playlist.moveToPrevious();
                        // refresh the list to show the selected item
                        BaseAdapter ba = (BaseAdapter) getListAdapter();
                        if ( ba != null ) {
                            ba.notifyDataSetChanged();
                        }
                    } else {
                        String msg = getString(R.string.error_no_playlist);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ( id == R.id.next ) {
                // Same split as previous: service-driven while playing this playlist,
                // selection-only otherwise, with a manual advance.
                if ( isPlayingPlaylist() ) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if ( playlist != null ) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        // refresh the list to show the selected item
                        BaseAdapter ba = (BaseAdapter) getListAdapter();
                        if ( ba != null ) {
                            ba.notifyDataSetChanged();
                        }
                    } else {
                        String msg = getString(R.string.error_no_playlist);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ( id == R.id.indicator_shuffle_box ) {
                ShuffleMode sm;
                // Toggles between sequential and shuffle; any mode other than SEQUENTIAL switches
                // to SEQUENTIAL. The mode goes to the service and playlist only and is not stored
                // in preferences.
                if ( getShuffleMode() == ShuffleMode.SEQUENTIAL ) {
                    sm = ShuffleMode.SHUFFLE;
                    setShuffleMode(sm, getString(R.string.audio_shuffle_is_on));
                } else {
                    sm = ShuffleMode.SEQUENTIAL;
                    setShuffleMode(sm, getString(R.string.audio_shuffle_is_off));
                }
            } else if ( id == R.id.indicator_repeat_box ) {
                // Reads the mode that setRepeatMode stores and cycles OFF to ONE_TRACK to
                // ALL_TRACKS and back to OFF; a missing key counts as OFF, and a stored name
                // outside RepeatMode makes valueOf throw.
                RepeatMode rm = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch ( rm ) {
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
    public boolean onContextItemSelected (android.view.MenuItem item) {
        boolean consumed = true;

        int groupId = item.getGroupId();
        int itemId = item.getItemId();
        // An item id of -1 is not one of this menu's entries, so it goes to the superclass.
        if ( itemId != -1 ) {
            AudioItem audioItem;

            int index = itemId + headerCount;
            // Groups 1 to 3 act only when their feature switch is on; otherwise the item is still
            // consumed with no effect.
            switch ( groupId ) {
                case 1: // ringtone
                	if (ringtoneEnabled) setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2: // notification sound
                	if (notificationEnabled) setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3: // alarm sound
                	if (alarmEnabled) setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                case 4: // share
                	// Shares the chosen row's item rather than what is playing, using the same
                	// text as createShareIntent's playlist branch.
                	if (shareEnabled) {
	                    Intent shareIntent = null;
	                    if (playlist != null) {
	                        audioItem = playlist.getItem(index);
	                        if ( audioItem != null ) {
	                            String shareText = "";
	                            shareText = buildNowPlayingText(audioItem);
	                            if ( shareText.length() == 0 ) {
	                                shareText = getString(R.string.listening_to, UiHelper.getAppName(this, themeId));
	                            }

	                            shareIntent = new Intent(Intent.ACTION_SEND);
	                            shareIntent.setType("text/plain");
	                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	                        } else {
	                            String msg = getString(R.string.error_could_not_get_selected_item);
	                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	                        }
	                    } else {
	                        String msg = getString(R.string.error_no_playlist);
	                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	                    }

	                    if ( shareIntent != null ) {
	                        startActivity(shareIntent);
	                    }
                	}
                    break;
                case 6: // get info
                    if ( playlist != null ) {
                        audioItem = playlist.getItem(index);
                        if ( audioItem != null ) {
                            audioItem.getType().isLiveStream();
                            // onPrepareDialog reads trackInfoItem for DIALOG_GET_INFO to pick the
                            // lookup task, so it must be set before showDialog.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GET_INFO);
                        }
                    }
                    break;
                case 11: // download and play
                    if ( playlist != null ) {
                        audioItem = playlist.getItem(index);
                        // Only remote, non-live items are downloaded; the last download argument
                        // is true here and false for group 12, mirroring the AUTOPLAY extra that
                        // the intent fallback sends.
                        if ( audioItem != null && audioItem.isRemote() && !audioItem.getType().isLiveStream() ) {
                            if ( audioCache != null ) {
                                audioCache.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent ("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12: // download
                    if ( playlist != null ) {
                        audioItem = playlist.getItem(index);
                        if ( audioItem != null && audioItem.isRemote() && !audioItem.getType().isLiveStream() ) {
                            if ( audioCache != null ) {
                                audioCache.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent ("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    // Cancelling needs a bound cache; there is no intent fallback.
                    if ( playlist != null && audioCache != null ) {
                        audioItem = playlist.getItem(index);
                        if ( audioItem != null ) {
                            audioCache.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14: // stream
                    // Stream and play both go through playTrack, which resumes from any saved
                    // position.
                    playTrack(index);
                    break;
                case 15: // play
                    playTrack(index);
                    break;
                case 16: // pause
                    // Pause acts only when the service holds this playlist and the row is its
                    // current track; any other row sends nothing.
                    if ( audioService != null && playlist != null ) {
                        boolean isPlayingThisPlaylist = false;
                        if ( playlist.matches(audioService.getPlaylist()) ) {
                            isPlayingThisPlaylist = playlist.isCurrentIndex(index);
                        }
                        if ( isPlayingThisPlaylist ) {
                            audioService.applyPlaylist();
                            audioService.setPlayRequested(true);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17: // stop
                    // Same test as pause: only the service's current track of this playlist can be
                    // stopped from here.
                    if ( audioService != null && playlist != null ) {
                        boolean isPlayingThisPlaylist = false;
                        if ( playlist.matches(audioService.getPlaylist()) ) {
                            isPlayingThisPlaylist = playlist.isCurrentIndex(index);
                        }
                        if ( isPlayingThisPlaylist ) {
                            audioService.applyPlaylist();
                            audioService.setPlayRequested(true);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18: // rewind
                {
                    boolean restart = false;
                    // The current track is sought to 0 in the service and its saved position
                    // reset; any other row only has its saved position reset, which needs a bound
                    // cache. The list redraws when either happened.
                    if ( audioService != null && playlist != null ) {
                        boolean isPlayingThisPlaylist = false;
                        if ( playlist.matches(audioService.getPlaylist()) ) {
                            isPlayingThisPlaylist = playlist.isCurrentIndex(index);
                        }
                        if ( isPlayingThisPlaylist ) {
                            audioService.applyPlaylist();
                            audioService.setPlayRequested(true);
                            audioService.seekTo(0);
                            if ( audioCache != null ) {
                                audioCache.setSavedPosition(playlist.getUriAt(index), 0);
                            }
                            restart = true;
                        } else {
                            if ( audioCache != null ) {
                                audioCache.setSavedPosition(playlist.getUriAt(index), 0);
                                restart = true;
                            }
                        }
                    }
                    if ( restart ) {
                        BaseAdapter ba = (BaseAdapter) getListAdapter();
                        if ( ba != null ) {
                            ba.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 19: // delete
                    // Deletes through the bound cache or an intent; the cache's later DELETED
                    // broadcast shows a toast when the URI belongs to this playlist.
                    if ( playlist != null ) {
                        audioItem = playlist.getItem(index);
                        if ( audioItem != null ) {
                            if ( audioCache != null ) {
                                audioCache.deleteCached(audioItem.getUri());
                            } else {
                                Intent intent = new Intent ("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    consumed = super.onContextItemSelected(item);
                    break;
            }
        } else {
            consumed = super.onContextItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Resolved once, so recreation within the same instance keeps the first theme.
        if ( themeId == -1 ) {
            themeId = UiHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();
        if ( ab != null ) {
            UiHelper.setActionBarBackground(ab, false, themeHelper.resolve(this, "button_grid"));

            UiHelper.applyActionBarTheme(this, ab, themeId);
        }


        ListView lv = getListView();
        registerForContextMenu(lv);
        View bgf = findViewById(R.id.background_frosting);
        if ( bgf != null ) {
            bgf.setBackgroundColor(2134061875);
        }

        boolean gettingTrackInfo = false;
        // A saved trackInfoItem means an info lookup was under way; gettingTrackInfo is true then
        // or when the dialog itself was showing.
        if ( savedInstanceState != null ) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if ( statusText != null ) {
                // setStatusText both stores the restored text and shows it.
                setStatusText(statusText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsInitialSync = false;

        // When the manager is not already loading or expanding, the resource arrays decide whether
        // the playlist is static or expandable.
        if (!Podcast3902_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3902_track_types, R.array.Podcast3902_track_files);
            // A static playlist is built and shown right away, with no manager round trip.
            if (!playlistExpandable) {
                // static play list
                playlist = new PlaylistExpander(this)
                        .setPath("Podcast3902/podcast_playlist_245542_236075_3902")
                        .setTrackResources(this, R.array.Podcast3902_track_files, R.array.Podcast3902_track_titles, R.array.Podcast3902_track_descriptions, R.array.Podcast3902_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivityClassName("com.mivorio.dev236075.app245542.Podcast3902_Episode")
                        .build();
                updateList(lv);
            } else {
                // dynamic play list
                needRefreshAction = true;
                // Max age 0 while a track-info dialog is showing or being fetched, otherwise
                // 86,400,000 ms (one day).
                long playlistMaxAge = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;
                loadPlaylist(playlistMaxAge);
            }
        } else {
            // While the manager is busy, only a fresh start recomputes these flags; a restored
            // instance keeps its saved values. The manager's result arrives through the playlist
            // receiver registered in onStart.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3902_track_types, R.array.Podcast3902_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Podcast3902_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }


        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        // Setup Ads
        LinearLayout masterLayout = (LinearLayout)findViewById(R.id.contentLayout);
        AdManager.showBannerAd(this, masterLayout);

        WindowHelper.setup(this);

        WindowManager windowService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = windowService.getDefaultDisplay();
        // Rotation is stored only when a default display is returned; otherwise it stays -1.
        if ( d != null ) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * The menu stays empty when there is no playlist or the index is invalid. Every action except
     * share and track info also needs a bound cache service. Group ids must match the cases in
     * onContextItemSelected, and info.position is stored raw; the header offset is added there.
     */
    @Override
    public void onCreateContextMenu (ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int selectedItem = info.position;
        // selectedIndex is used for every playlist lookup, while info.position is what the menu
        // items carry.
        int selectedIndex = headerCount + selectedItem;
        if ( playlist != null && playlist.isValidIndex(selectedIndex) ) {
            AudioItem audioItem = playlist.getItem(selectedIndex);
            if ( audioItem != null ) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if ( audioCache != null ) {
                // Remote items not stream-only and not yet fully cached get download and stream
                // actions; local, stream-only and cached items get play, pause, stop, rewind and
                // delete.
                if ( audioItem != null && audioItem.isRemote() && !audioItem.isStreamOnly() && !audioCache.isReady(audioItem.getUri()) ) {
                    if ( downloadMenuEnabled ) {
                        String url = audioItem.getUri();
                        boolean validCacheStatus = false;
                        if ( audioCache != null ) {
                            CacheStatus status = audioCache.getStatus(url);
                            // Download is offered unless the item is queued, downloading,
                            // downloaded or playing; download-and-play is also hidden while
                            // streaming. Example: a STREAMING item offers only Download.
                            validCacheStatus = status != CacheStatus.QUEUED &&
                                    status != CacheStatus.DOWNLOADING &&
                                    status != CacheStatus.DOWNLOADED &&
                                    status != CacheStatus.PLAYING;
                        }
                        if ( validCacheStatus ) {
                            if ( audioCache.getStatus(audioItem.getUri()) != CacheStatus.STREAMING ) {
                                contextMenu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    boolean isCaching = false;
                    String url = audioItem.getUri();
                    if ( audioCache != null ) {
                        isCaching = audioCache.getStatus(url) == CacheStatus.DOWNLOADING;
                    }
                    if ( isCaching ) {
                        contextMenu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean canStream = false;
                    if ( audioCache != null ) {
                        String url2 = audioItem.getUri();
                        CacheStatus status = audioCache.getStatus(url2);
                        // Streaming is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        canStream = status != CacheStatus.STREAMING &&
                                status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED &&
                                status != CacheStatus.PLAYING;
                    }
                    if ( canStream ) {
                        contextMenu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    boolean isPlayingThisItem = audioService != null && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selectedIndex);
                    // For the service's current track, pause appears while playing, stop while
                    // playing or paused, and rewind when the service position is past 0; other
                    // rows get rewind only when the cache has a saved position above 0.
                    if ( isPlayingThisItem && audioService.isPlaying() ) {
                        contextMenu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if ( isPlayingThisItem && (audioService.isPlaying() || audioService.isPaused()) ) {
                        contextMenu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if ( audioService != null && audioService.getCurrentPosition() > 0 ) {
                            contextMenu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if ( audioCache.getSavedPosition(audioItem.getUri()) > 0 ) {
                        contextMenu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isPlayingThisItem = audioService != null && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selectedIndex);
                    // This branch uses the playlist's recorded player state instead of asking the
                    // service.
                    PlayerState ps = playlist.getPlayerState();
                    // Play shows unless this row is current and already playing; pause shows while
                    // Playing or Preparing; stop shows unless Stopped.
                    if ( !isPlayingThisItem || ps != PlayerState.Playing ) {
                        contextMenu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if ( isPlayingThisItem ) {
                        if ( ps == PlayerState.Playing || ps == PlayerState.Preparing ) {
                            contextMenu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if ( ps != PlayerState.Stopped ) {
                            contextMenu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if ( audioService != null && audioService.getCurrentPosition() > 0 ) {
                            contextMenu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if ( audioCache.getSavedPosition(audioItem.getUri()) > 0 ) {
                        contextMenu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only for items the cache reports ready.
                    if ( audioItem != null && audioCache.isReady(audioItem.getUri()) ) {
                        contextMenu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share and track info are appended last for any valid row, whether or not the cache
            // is bound.
            if (shareEnabled) {
            	contextMenu.add(4, info.position, 0, R.string.audio_context_menu_share);
            	contextMenu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog (int id) {
        Dialog dialog;

        switch ( id ) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                dialog = createTrackInfoDialog();
                break;
            case DIALOG_GET_INFO:
                ProgressDialog progressDialog = new ProgressDialog(Podcast3902.this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogCancelListener11(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // The provider gets a share intent built now, so it describes what was playing when the
        // menu was created, until invalidateOptionsMenu rebuilds it.
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if ( shareMenuItem != null ) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if ( actionProvider != null ) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
        	menu.removeItem(R.id.share);
        }

        UiHelper.inflateCommonMenu(inflater, menu, true);

        // The refresh item is kept only for expandable playlists and stored so the spinner can be
        // attached; a spinner requested earlier starts now.
        if ( needRefreshAction ) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if ( refreshPending ) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy () {

        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        AudioService as = audioService;
        // The running info lookup is cancelled and its references dropped so no callback reaches a
        // destroyed activity.
        if ( trackInfoTask != null ) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        // Clearing both drawables lets the view release its images along with the activity.
        if ( artView != null ) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    @Override
    protected void onListItemClick (ListView listView, View view, int listItem, long id) {
        // The episode screen gets the playlist index and reads the same playlist object through
        // the manager's static holder; FLAG_ACTIVITY_CLEAR_TOP reuses an existing episode screen
        // in the task. The start is deferred through the interstitial ad call with a
        // StartActivityTask.
        int adapterItem = headerCount + listItem;
        if ( adapterItem >= 0 ) {
            Intent intent = null;
            intent = new Intent(Podcast3902.this, Podcast3902_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", adapterItem);
            Podcast3902_PlaylistManager.setCurrentPlaylist(playlist);

            AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(listView, view, listItem, id);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean consumed = false;

        switch ( item.getItemId() ) {
            case R.id.stop:
                if ( audioService != null ) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                consumed = true;
                break;
            case R.id.preferences:
                Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
                startActivity(preferencesIntent);
                consumed = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so updateList can restore it when the
                // expanded list arrives.
                saveListState();
                expandPlaylist ();
                consumed = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                consumed = true;
                break;
            case R.id.shuffle_mode_on:
            {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                consumed = true;
                break;
            }
            case R.id.shuffle_mode_off:
            {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                consumed = true;
                break;
            }
            // Without a playlist the repeat items stay unconsumed and fall through to the shared
            // handlers below.
            case R.id.repeat_mode_off:
                if ( playlist != null ) {
                    setRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if ( playlist != null ) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if ( playlist != null ) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            case R.id.goto_current_track:
                // Opens the episode screen only when the service holds this playlist and an index
                // is set, matching the visibility set in onPrepareOptionsMenu.
                if ( playlist != null && audioService != null ) {
                    boolean isPlaying = playlist.matches(audioService.getPlaylist());
                    int ti = playlist.getCurrentIndex();
                    if ( isPlaying && ti != -1 ) {
                        Intent intent = new Intent(Podcast3902.this, Podcast3902_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", ti);
                        Podcast3902_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        String msg = getString(R.string.no_current_track);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                	String msg = getString(R.string.no_current_track);
                	Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }

                consumed = true;
                break;
        }

        // Unconsumed items go to UiHelper's shared menu handling and then to the superclass; a
        // claim by either marks the item consumed.
        if ( ! consumed && ! UiHelper.handleOptionsItem(this, item) && ! super.onOptionsItemSelected(item) ) {
        } else {
            consumed = true;
        }

        return consumed;
    }

    @Override
    protected void onPause () {

        AdManager.onActivityPaused(this);

        super.onPause();
        // Saved on every pause, so updateList can restore the place after the list is rebuilt.
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if ( id == DIALOG_TRACK_INFO ) {
            // The title falls back to a placeholder when empty; artist, album, year, shoutcast and
            // description each show their heading, divider and text only when non-empty.
            if ( showingTrackInfo ) {
                if ( trackInfoView != null ) {

                    TextView tv;
                    View heading;
                    View line;

                    tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if ( tv != null ) {
                        if ( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
                        if ( heading != null ) heading.setVisibility(View.VISIBLE);
                        if ( line != null ) line.setVisibility(View.VISIBLE);
                        if ( tv != null ) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( heading != null ) heading.setVisibility(View.GONE);
                        if ( line != null ) line.setVisibility(View.GONE);
                        if ( tv != null ) tv.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
                        if ( heading != null ) heading.setVisibility(View.VISIBLE);
                        if ( line != null ) line.setVisibility(View.VISIBLE);
                        if ( tv != null ) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( heading != null ) heading.setVisibility(View.GONE);
                        if ( line != null ) line.setVisibility(View.GONE);
                        if ( tv != null ) tv.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
                        if ( heading != null ) heading.setVisibility(View.VISIBLE);
                        if ( line != null ) line.setVisibility(View.VISIBLE);
                        if ( tv != null ) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( heading != null ) heading.setVisibility(View.GONE);
                        if ( line != null ) line.setVisibility(View.GONE);
                        if ( tv != null ) tv.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
                        if ( heading != null ) heading.setVisibility(View.VISIBLE);
                        if ( line != null ) line.setVisibility(View.VISIBLE);
                        if ( tv != null ) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ( heading != null ) heading.setVisibility(View.GONE);
                        if ( line != null ) line.setVisibility(View.GONE);
                        if ( tv != null ) tv.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
                        if ( heading != null ) heading.setVisibility(View.VISIBLE);
                        if ( line != null ) line.setVisibility(View.VISIBLE);
                        if ( tv != null ) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if ( sv != null ) {
                                // Posting to the ScrollView runs the runnable on a later turn of
                                // the main loop, after the dialog's text has been set.
                                sv.post(new ScrollRunnable8(this, sv));
                            }
                        }
                    } else {
                        if ( heading != null ) heading.setVisibility(View.GONE);
                        if ( line != null ) line.setVisibility(View.GONE);
                        if ( tv != null ) tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if ( id == DIALOG_GET_INFO ) {
            // The lookup task depends on the item: live streams get LiveStreamInfoTask on the URI,
            // assets get MetadataTask on an asset descriptor, and others get FileLoadTask on the
            // URI. Each task is kept in trackInfoTask so onDestroy can cancel it.
            AudioItem audioItem = trackInfoItem;
            if ( audioItem != null ) {
                if ( audioItem.getType().isLiveStream() ) {

                    trackInfoItem = audioItem;
                    LiveStreamCallback6 liveStreamCallback = new LiveStreamCallback6(this, audioItem);
                    LiveStreamInfoTask task = new LiveStreamInfoTask(liveStreamCallback);
                    trackInfoTask = task;
                    task.execute(audioItem.getUri());
                } else {
                    trackInfoItem = audioItem;
                    TrackInfoCallback11 callback = new TrackInfoCallback11(this, audioItem);
                    if ( audioItem.isAsset() ) {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            String url = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if ( folder != null && ! "".equals(folder) ) {
                                // Example: folder "audio" and URI "ep1.mp3" open the asset
                                // "audio/ep1.mp3"; a null or empty folder leaves the URI as is.
                                url = folder + "/" + url;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(url);
                            task.execute(fd);
                        } catch(IOException io) {
                            io.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if ( handler != null ) {
                                handler.post(new ErrorRunnable(this, audioItem));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(callback);
                        trackInfoTask = task;
                        String url = audioItem.getUri();
                        task.execute(url);
                    }
                }
            } else {
                // With no item to look up, a toast runnable is posted instead.
                if ( handler != null ) {
                    handler.post(new ToastRunnable2(this));
                }

            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if ( item != null ) {
            if ( playlist != null && audioService != null ) {
                boolean isPlaying = playlist.matches(audioService.getPlaylist());
                int ti = playlist.getCurrentIndex();
                // Visible only when the service holds this playlist and a current index is set.
                boolean enable = isPlaying && ti != -1;
                item.setVisible(enable);
            } else {
                item.setVisible(false);
            }

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart () {
        super.onRestart();

        // For expandable playlists the manager's last status decides: EXPANDED expands again,
        // SAVED reloads with a one-day max age, and other statuses do nothing.
        if ( playlistExpandable ) {
            AdManager.prepare();
            PlaylistStatus status = Podcast3902_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only stored here; onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume () {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Cleared after use so later resumes do not jump back to an old position.
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance () {
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Also kept in the field, and the bundle copy comes back through onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();

        state.putParcelable("listState", listState);

	    // Saved only when non-null; onCreate takes its presence to mean a lookup was in progress.
	    if ( trackInfoItem != null ) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
	    }
	    state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is shown; when absent,
        // onCreate defaults it to 0.
        if ( showingTrackInfo && trackInfoView != null ) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if ( sv != null ) {
                trackInfoScrollY = sv.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
	    state.putString("TrackInfoTitle", trackInfoTitle);
	    state.putString("TrackInfoAlbum", trackInfoAlbum);
	    state.putString("TrackInfoArtist", trackInfoArtist);
	    state.putString("TrackInfoYear", trackInfoYear);
	    state.putString("TrackInfoShoutcast", trackInfoShoutcast);
	    state.putString("TrackInfoDescription", trackInfoDescription);

	    state.putBoolean("StartProgressWhenActionReady", refreshPending);
	    state.putBoolean("NeedRefreshAction", needRefreshAction);
	    state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart () {
        super.onStart();
        AdManager.onActivityStarted(this);

        UiHelper.updateActionBar(getSupportActionBar(), themeId);
        // Re-read on every start so preference changes apply when returning.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        bindAudioService();
        // The cache is bound once; cacheBindPending stops a second bind before the connection
        // arrives, and onStop clears both flags.
        if ( !audioCacheBound && !cacheBindPending ) {
            cacheBindPending = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver registers only when its field is null; onStop unregisters and nulls it, so
        // each start registers once. The action list must match the branches in that receiver's
        // onReceive.
        if ( cacheReceiver == null ) {
            IntentFilter flt = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            flt.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            flt.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            flt.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            flt.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            flt.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            flt.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            flt.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new Podcast3902$AudioCacheServiceReceiver(this);
            if ( cacheReceiver != null ) {
                registerReceiver(cacheReceiver, flt);
            }
        }

        if ( audioServiceReceiver == null ) {
            IntentFilter flt = new IntentFilter ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            flt.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            flt.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            flt.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            flt.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            flt.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3902$AudioServiceReceiver(this);
            if ( audioServiceReceiver != null ) {
                registerReceiver(audioServiceReceiver, flt);
            }
        }
        if ( ringtoneReceiver == null ) {
            IntentFilter flt = new IntentFilter ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            flt.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            flt.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast3902$SetRingtoneReceiver(this);
            if ( ringtoneReceiver != null ) {
                registerReceiver(ringtoneReceiver, flt);
            }
        }

        if ( playlistReceiver == null ) {
            IntentFilter flt = new IntentFilter ("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.PLAYLIST_LOADED");
            flt.addAction("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            flt.addAction("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.PLAYLIST_SAVED");
            flt.addAction("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            flt.addAction("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.ERROR");
            flt.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast3902$PlaylistManagerReceiver(this);
            if ( playlistReceiver != null ) {
                registerReceiver(playlistReceiver, flt);
            }
        }
    }

    @Override
    protected void onStop () {
        super.onStop();

        if ( playlistExpandable ) {
        	// An expandable playlist is saved unless the manager is already saving or expanding.
        	if ( ! Podcast3902_PlaylistManager.isSavingOrExpanding(this) ) {
        		savePlaylist();
        	}
        }

        if ( expandTask != null ) {
            expandTask.cancel(true);
            expandTask = null;
        }

        // The audio service is unbound only if bound, and both flags are cleared so the next
        // onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if ( listAdapter != null ) {
            // The adapter's playback listener is removed before the cache connection goes away.
            listAdapter.setPlaybackListener(null);
        }

        if ( audioCacheBound ) {
            unbindService(cacheServiceConnection);
            audioCacheBound = false;
            cacheBindPending = false;
        }

        if ( cacheReceiver != null ) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if ( audioServiceReceiver != null ) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if ( ringtoneReceiver != null ) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if ( playlistReceiver != null ) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clearing seekBar stops AudioServiceReceiver position updates, and the views are looked
        // up again on next use.
        trackTitleView = null;
        seekBar = null;

        // Also clears refreshPending, dropping any spinner request not yet shown.
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint () {
        AudioService as = audioService;
    }

    /**
     * True only when both exist and the service holds a playlist matching this one; the receivers
     * and the previous and next buttons rely on it.
     */
    final boolean isPlayingPlaylist () {
        boolean playing = false;

        if ( audioService != null && playlist != null ) {
            playing = playlist.matches(audioService.getPlaylist());
        }

        return playing;
    }

    void setStatusText (String statusText) {
        // Stored before the view lookup, so the text is saved even when the layout has no title
        // view.
        this.statusText = statusText;
        if ( trackTitleView == null ) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if ( trackTitleView != null ) {
            trackTitleView.setText(statusText);
        }
    }

    final void playTrack (int position) {
        if ( playlist != null ) {
            // The playlist index is set first so the playlist handed to the service already points
            // at the chosen track.
            playlist.setCurrentIndex(position);
        }
        // The item is read from the adapter at the same index given to the playlist.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if ( audioItem != null && audioService != null ) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setPlayRequested(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
            if ( audioCache != null ) {
                int position2 = audioCache.getSavedPosition(audioItem.getUri());
                // A saved position of 0 is sent too, starting from the beginning; a negative one
                // omits SEEK_TO. Example: a saved 120000 sends SEEK_TO 120000.
                if ( position2 >= 0 ) {
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position2);
                }
            }
            startService(intent);

            // Forces setStatusText to look the title view up again.
            trackTitleView = null;

            // Binds with the play intent when not yet bound, and serviceBinding stops
            // bindAudioService from binding a second time.
            if ( !serviceBound ) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Builds a playlist shell without track resources and hands it to the manager. The resource
     * ids go in the extras, and the manager expands and then saves. The spinner shows until
     * PLAYLIST_EXPANDED or ERROR_EXPANDING. If the build returns null, a toast is shown and the
     * current list is redrawn.
     */
    // Kept in a field so onStop can cancel it.
    final void startExpandTask () {
        expandTask = new PlaylistExpandTask(this);
        expandTask.execute();
    }

    /**
     * The playlist built here is a local that shadows the field, so the activity's playlist stays
     * as it is until the PLAYLIST_EXPANDED broadcast installs the result.
     */
    final void expandPlaylist () {
        Intent intent = new Intent(
                "com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Podcast3902_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this)
                .setPath("Podcast3902/podcast_playlist_245542_236075_3902")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivityClassName("com.mivorio.dev236075.app245542.Podcast3902_Episode")
                .build();
        if ( playlist != null ) {
        	// Published through the manager's static holder before startService, so the service
        	// finds it when the EXPAND intent is handled.
        	Podcast3902_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3902_track_files);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3902_track_titles);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3902_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3902_track_types);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3902_playlist.json");
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            String msg = getString(R.string.unable_to_expand_playlist);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Publishes the current playlist field, even null, and asks the manager to save it to the same
     * file that loadPlaylist reads.
     */
    final void savePlaylist () {
        Intent intent = new Intent(
                "com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.action.SAVE",
                null, this,
                Podcast3902_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3902_playlist.json");
        Podcast3902_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void bindAudioService () {
        // The two flags keep onStart and the cache receiver's autoplay path from binding twice.
        if ( !serviceBound && !serviceBinding ) {
            serviceBinding = true;
            Intent intent = new Intent ("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * One Toast is reused, so a new message replaces the one showing instead of queuing behind it;
     * null or empty messages are ignored.
     */
    private void toast (String message) {
        if ( message != null && message.length() > 0 ) {
            if ( toast == null ) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if ( toast != null ) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private Dialog createTrackInfoDialog() {
        // Kept in a field so onPrepareDialog and onSaveInstanceState can find its rows and scroll
        // view.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);


        AlertDialog infoDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new PositiveClickListener(this))
                .setOnCancelListener(new CancelListener3(this))
                .create();

        return infoDialog;
    }

    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Applied to the service and playlist and stored under REPEAT_MODE, which the repeat toggle in
     * onClick reads back; the options menu passes a null message, so it shows no toast.
     */
    private void setRepeatMode (RepeatMode repeatMode, String msg) {
        if ( audioService != null ) {
            audioService.setRepeatMode(repeatMode);
        }
        if ( playlist != null ) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        if ( preferences != null ) {
            editor = preferences.edit();
            if ( editor != null ) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ( msg != null && msg.length() > 0 ) {
            toast(msg);
        }
    }

    /**
     * Applied to the service and playlist only; getShuffleMode reads it back from the playlist.
     */
    private void setShuffleMode (ShuffleMode shuffleMode, String msg) {
        if ( audioService != null ) {
            audioService.setShuffleMode(shuffleMode);
        }
        if ( playlist != null ) {
            playlist.setShuffleMode(shuffleMode);
        }
        if ( msg != null && msg.length() > 0 ) {
            toast(msg);
        }
    }


    /**
     * Falls back in order: the playlist's mode, then the service's, then SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode () {
        ShuffleMode shuffleMode = null;
        if ( shuffleMode == null ) {
            if ( playlist != null ) {
                shuffleMode = playlist.getShuffleMode();
            } else if ( audioService != null ) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void showRefreshProgress() {
        // With the menu item present the spinner starts now; otherwise the request is remembered
        // and onCreateOptionsMenu starts it once the item exists.
        if ( refreshMenuItem != null ) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    final void hideRefreshProgress() {
        // Clears refreshPending even when no menu item exists, so a spinner not yet shown is never
        // started later.
        if ( refreshMenuItem != null ) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /*
     * BroadcastReceivers
     */

    private Podcast3902$AudioCacheServiceReceiver cacheReceiver;
    /**
     * Each receiver field doubles as its registration flag: set when onStart registers it, nulled
     * when onStop unregisters it.
     */
    private Podcast3902$AudioServiceReceiver audioServiceReceiver;
    private Podcast3902$SetRingtoneReceiver ringtoneReceiver;
    private Podcast3902$PlaylistManagerReceiver playlistReceiver;
}
