/*
 * Shows one podcast's episode list and drives playback, downloads and playlist loading through
 * three services. onCreate loads a saved playlist through Podcast3936_PlaylistManager, or builds
 * one from resource arrays when the list cannot be expanded; results come back as broadcasts,
 * handled by the four receivers registered in onStart. onStart binds AudioService and
 * AudioCacheService, and onStop saves, unbinds and unregisters, so every service field may be null
 * and is checked before use. Taps open an episode screen, while context-menu and button actions
 * become intents for AudioService, AudioCacheService or SetRingtoneService. List scroll, player
 * state and dialog contents survive restarts through preferences and the saved-instance bundle.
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
import android.content.res.AssetManager;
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

public class Podcast3936 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by all instances; onCreate uses it to look up the button_grid theme resource for the
     * action bar style.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * A value of -1 means the theme is not yet resolved. onCreate fills it once from
     * UiHelper.getThemeId, and later theming calls and default share titles pass it back to
     * UiHelper.
     */
    int themeId = -1;
    private TextView trackTitleView;

    /**
     * Reloaded from PodcastPreferences on every onStart, so a changed preference takes effect the
     * next time the screen starts.
     */
    private PlayMode playbackMode = PlayMode.STREAM;
    private ImageView backgroundImage;

    /**
     * Created lazily and reused by setRepeatMode and setShuffleMode, so each mode change sets new
     * text on one toast instead of creating another.
     */
    private Toast statusToast = null;

    /**
     * Null until bound and again after onDestroy; the methods here check it before use. It is
     * package-visible so the receivers can drive it directly.
     */
    AudioService audioService;
    /**
     * The list this screen shows. The playlist manager receiver replaces it, and setPlaylist hands
     * it to the service whenever playback starts from here.
     */
    Playlist playlist;
    AudioCacheService audioCacheService;
    /**
     * audioCacheConnected tells onStop to unbind. audioCacheBindRequested stops onStart from
     * binding a second time while a bind is pending. onStop clears both.
     */
    boolean audioCacheConnected;
    private boolean audioCacheBindRequested;
    /**
     * serviceBound and bindingInProgress together keep bindAudioService and playTrack to one
     * binding at a time; onStop unbinds and clears both.
     */
    boolean serviceBound = false;
    private boolean bindingInProgress = false;
    AudioCache listDataSource;
    private View trackInfoView;
    private Podcast3936$AudioServiceReceiver audioServiceReceiver;
    private Podcast3936$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast3936$SetRingtoneReceiver ringtoneReceiver;
    private Podcast3936$PlaylistManagerReceiver playlistReceiver;

    /**
     * True when the track resources describe an expandable list. It enables the load,
     * reload-on-restart and save-on-stop paths, and it is kept in the saved bundle.
     */
    private boolean playlistExpandable;

    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    private final Handler handler = new Handler();
    /**
     * Static, so it applies to every instance; the context menu checks it before offering download
     * choices.
     */
    private static boolean showDownloadOptions = true;
    /**
     * When set, setupListAdapter starts track 0 if the service is stopped, or paused on another
     * list, and then clears the flag.
     */
    boolean needsPlaylistRestore, showingTrackInfo;
    private int displayRotation = -1;
    private MenuItem refreshMenuItem;
    /**
     * Set when progress was requested before the refresh menu item existed; onCreateOptionsMenu
     * shows the progress once it finds the item. Saved as StartProgressWhenActionReady.
     */
    private boolean progressActive;
    /**
     * Keeps the refresh item in the options menu; it is set only for expandable playlists.
     */
    private boolean needRefreshAction;
    private boolean retainingInstance;
    /**
     * The list's scroll state, written by onSaveInstanceState and onRestoreInstanceState, applied
     * once in onResume and then cleared.
     */
    private Parcelable savedListState;
    /**
     * The item whose details dialog 3 is loading; it is kept in the bundle under GettingTrackInfo
     * across recreation.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * The details that dialog 2 shows. They are saved and restored with the instance, so the
     * dialog can be filled again after recreation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
    String trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The rescan task. The LOADED broadcast and startCacheScan replace it, and onStop cancels it.
     */
    UpdateCacheStatusTask cacheLoadTask;
    /**
     * The last status line text, saved as StatusText and applied again in onCreate.
     */
    private String statusText;
    /**
     * Added to list positions to get playlist indexes in the context-menu and item-click handlers.
     * The context menu stores the raw list position as the item id, so the same offset is applied
     * again when an item is selected.
     */
    private int listOffset;
    /**
     * Updated by the service receiver; onStop drops the seek bar reference.
     */
    SeekBar seekBar;
    TextView timeCurrentView;

    /**
     * Connection objects built with this activity; bindService and unbindService must receive
     * these same instances.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(Podcast3936.this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection10(Podcast3936.this);
    private ProgressTicker2 trackInfoLoader = new ProgressTicker2(new BlinkRunnable4(Podcast3936.this));
    Runnable pendingTask = new PodcastProgressRunnable4(Podcast3936.this);

    boolean hasTrackInfo = false;

    /**
     * Builds the share text for one item: the title, then a parenthesised list of whichever of
     * album, artist and date are non-empty, then the item URI, all placed in the listening_to
     * string. An item without a title gives only its URI, or an empty argument when the URI is
     * empty too; a null item also gives an empty argument.
     */
    private String formatNowPlaying(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            String songTitle = item.getTitle();

            if (songTitle != null && songTitle.length() > 0) {
                String albumName = item.getAlbum();
                boolean hasAlbum = (albumName != null && albumName.length() > 0);

                String artistName = item.getArtist();
                boolean hasArtist = (artistName != null && artistName.length() > 0);

                String recordingDate = item.getDate();
                boolean hasDate = (recordingDate != null && recordingDate.length() > 0);

                // Example: title Ep 1, album A, no artist and a date give Ep 1 (A, <date>), then a
                // space and the URI. DateParser parses the date, and DateUtils shows it in
                // abbreviated form as a date only.
                if (hasAlbum || hasArtist || hasDate) {
                    songTitle = songTitle + " (";
                    if (hasAlbum) {
                        songTitle = songTitle + albumName;
                        if (hasArtist) {
                            songTitle = songTitle + ", " + artistName;
                        }
                        if (hasDate) {
                            songTitle = songTitle + ", " + DateUtils.formatDateTime(this, (DateParser.parse(recordingDate)).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasArtist) {
                        songTitle = songTitle + artistName;
                        if (hasDate) {
                            songTitle = songTitle + ", " + DateUtils.formatDateTime(this, (DateParser.parse(recordingDate)).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasDate) { // Must be date only
                        songTitle = songTitle + DateUtils.formatDateTime(this, (DateParser.parse(recordingDate)).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    songTitle = songTitle + ")";
                }
                // The title was non-empty, so this always adds the space that separates it from
                // the URI.
                if (songTitle.length() > 0) {
                    songTitle = songTitle + " ";
                }
                nowPlayingText = songTitle + item.getUri();
            } else {
                // Track has no title; just show the URI
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    nowPlayingText = item.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Hands one track to SetRingtoneService after several checks, and each failed check shows its
     * own toast. External storage must be mounted, a playlist must exist, the index must be valid
     * and the item must not be a stream. type must be one of the three RingtoneManager types,
     * because getSoundTypeLabel throws for any other value when it builds a failure message.
     */
    private void setTrackAsSound(int position, int type) {
        boolean storageIsMounted = "mounted".equals(Environment.getExternalStorageState());
        if (storageIsMounted) {
            if (playlist != null) {
                // An index outside the playlist yields no item and shows the could-not-get-item
                // toast.
                AudioItem audio = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
                if (audio != null) {
                    if (!audio.getSource().isStream()) {
                        // Non-streams can be set as ringtones
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // True when the phone type is anything other than PHONE_TYPE_NONE, and
                        // also when no TelephonyManager is available.
                        boolean isCDMAPhone = (telephonyManager != null ? telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE : true);
                        // Only the ringtone type needs this phone check; notification and alarm
                        // sounds pass straight through.
                        if (isCDMAPhone || type != RingtoneManager.TYPE_RINGTONE) {
                            // Cell phone or not a ringtone
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            // The service gets the item, the playlist folder and the sound type,
                            // and its result arrives as a RINGTONE_SET or ERROR broadcast.
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", audio);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Unable to get selected track
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAge through in
     * milliseconds. The answer arrives later as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the
     * playlist receiver handles.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.action.LOAD", null, this, Podcast3936_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3936_playlist.json");
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use; after that it only swaps in the current playlist and, if
     * bound, the cache service, so the list keeps the same adapter across reloads. It then
     * restores the scroll position saved by savePlayerState. It does nothing at all when listView
     * is null.
     */
    void setupListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                // The adapter is built with the cache service even while that is still null; the
                // else branch attaches it later, once it is bound.
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3936));
            } else {
                PlaylistAdapter adapter = ((PlaylistAdapter) getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setAudioCache(audioCacheService);
                    }
                }
            }
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                // listIndex and listTop come from savePlayerState, and both default to 0, which is
                // the top of the list.
                int firstVisibleIndex = settings.getInt("listIndex", 0); // Index selected
                int listTop = settings.getInt("listTop", 0); // Pixels from top of list
                getListView().setSelectionFromTop(firstVisibleIndex, listTop);
            }
            // Example: a stopped service leads to playTrack(0); a service paused on this same list
            // stays paused; a service paused on another list also starts track 0. The flag is
            // cleared either way, so this happens only once.
            if (needsPlaylistRestore && playlist != null && audioService != null) {
                boolean playlistWasActive = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistWasActive)) {
                    playTrack(0);
                }
                needsPlaylistRestore = false;
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE in
     * the SoundBoardActivity preference file, which is a different file from the one
     * getPreferences uses. A null or empty message shows no toast, and the options-menu items call
     * it that way.
     */
    private void setRepeatMode(RepeatMode mode, String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (statusMessage != null && statusMessage.length() > 0) {
            if (statusMessage != null && statusMessage.length() > 0) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (statusToast != null) {
                    statusToast.setText(statusMessage);
                    statusToast.show();
                }
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist only; nothing is written to preferences
     * here. A null or empty message shows no toast.
     */
    private void setShuffleMode(ShuffleMode mode, String statusMessage) {
        if (audioService != null) {
            audioService.setShuffleMode(mode);
        }
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }

        if (statusMessage != null && statusMessage.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            statusToast.setText(statusMessage);
            statusToast.show();
        }
    }

    /**
     * Keeps the text in statusText so onSaveInstanceState can save it, then shows it in the
     * track_title view, which is found lazily and cached.
     */
    void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path the service gives for that URI.
     */
    boolean cachedFileExists(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Selects the position in the playlist, gives the service this playlist with autoplay on, and
     * starts a play intent for that index. If no binding exists yet, the same intent also binds
     * the service and sets bindingInProgress, so bindAudioService does not bind again.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.selectIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.prepare();
            audioService.setAutoPlay(true);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
            // The cache service keeps an int for each URI, used here as the resume point. A value
            // of 0 or more becomes SEEK_TO, and the rewind menu action writes 0 to it.
            if (audioCacheService != null) {
                int rewindPos = audioCacheService.getInt(item.getUri());
                if (rewindPos >= 0) {
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", rewindPos);
                }
            }
            startService(playIntent);
            // Dropping the cached view makes setStatusText look up track_title again.
            trackTitleView = null;
            if (!serviceBound) {
                bindingInProgress = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Gives the service a new list while keeping the track the service is on. If the service has a
     * list that differs from this screen's and is not the same playlist as newPlaylist, nothing
     * changes and the service keeps its list. Otherwise the current index is restored into
     * newPlaylist and the service's repeat mode is copied before setPlaylist and prepare.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // May need to recover state from the current playlist
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.reset();
                if (!currentPlaylist.isEqualTo(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The old index is trusted only if the item there is still the track the
                    // service reports; otherwise the track is looked up in the new list, first by
                    // item and then by URI. Example: index 3 now holds another episode and the
                    // current episode is at 5 in newPlaylist, so 5 is selected.
                    int restoredCurrentPosition = currentPlaylist.getCurrentIndex();
                    if (restoredCurrentPosition == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(restoredCurrentPosition), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            restoredCurrentPosition = newPlaylist.indexOf(currentTrack);
                            if (restoredCurrentPosition == -1) {
                                restoredCurrentPosition = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            restoredCurrentPosition = -1;
                        }
                    }
                    // A result of -1, or the lack of a current item, leaves the new list's
                    // selection as it was.
                    if (newPlaylist.isValidIndex(restoredCurrentPosition)) {
                        newPlaylist.selectIndex(restoredCurrentPosition);
                    }
                }
                // This runs whenever the service had a list, including when that list matched this
                // screen's playlist and the index step was skipped.
                newPlaylist.setRepeatMode(audioService.getRepeatMode());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.prepare();
        }
    }

    /**
     * Maps the RingtoneManager alarm, notification and ringtone types to display strings for error
     * toasts; any other value throws IllegalArgumentException.
     */
    private String getSoundTypeLabel(int type) {
        String soundType;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                soundType = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundType = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                soundType = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return soundType;
    }

    /**
     * Starts a manual expansion. It builds a playlist for this podcast's path without setting
     * tracks, stores it where the manager's getCurrentPlaylist can return it, and sends the
     * resource array ids for files, titles, descriptions and types. The manager reports back with
     * PLAYLIST_EXPANDED or ERROR, and both paths end the progress indicator started here.
     */
    void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3936_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this)
                .setPath("Podcast3936/podcast_playlist_245542_236075_3936")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setItemClassName("com.mivorio.dev236075.app245542.Podcast3936_Episode")
                .build();
        if (playlist != null) {
            Podcast3936_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3936_track_files);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3936_track_titles);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3936_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3936_track_types);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3936_playlist.json");
            // SAVE_AFTER_EXPANDING asks for the expanded list to be written under the same file
            // name that loadPlaylist reads.
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Progress stays on until the playlist receiver sees PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showProgress();
        } else {
            // On failure the list is still set up with whatever playlist the screen already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupListAdapter(getListView());
        }
    }

    /**
     * Takes the shuffle mode from this screen's playlist, else from the service, else SEQUENTIAL
     * when neither exists.
     */
    ShuffleMode getShuffleMode() {
        ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and its pixel offset from the top in the activity's own
     * preferences; with a playlist, it also records the player state name and the current index.
     * setupListAdapter reads listIndex and listTop back. Called from onPause and before a refresh.
     */
    private void savePlayerState() {
        int firstVisibleIndex = getListView().getFirstVisiblePosition();
        View selectedItemView = getListView().getChildAt(0);
        // With no rows laid out, the offset is 0.
        int listTop = (selectedItemView == null ? 0 : selectedItemView.getTop());
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisibleIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    // The player state is stored by its enum name.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service is bound and playing a list that isSamePlaylist with this one. The
     * receivers and the previous and next buttons use it to decide whether the service or this
     * screen handles an action.
     */
    boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Builds the share text. With an active service it uses the service's now-playing text,
     * skipped when that equals the no_track string, followed by the current item's URI. Otherwise
     * the playlist's current item goes through formatNowPlaying, and if the text is still empty,
     * the default title fills the listening_to string.
     */
    private Intent buildShareIntent() {
        String shareMessage = "";
        if (audioService != null && audioService.isActive()) {
            String songTitle = audioService.getNowPlayingText();
            // Example: now-playing text T and item URI U give listening_to(T), a space and U; with
            // no usable text, only U.
            if (songTitle != null && songTitle.length() > 0 && !songTitle.equals(getString(R.string.no_track))) {
                shareMessage = getString(R.string.listening_to, songTitle);
            }
            AudioItem trackInfo = audioService.getCurrentItem();
            if (trackInfo != null) {
                if (shareMessage.length() > 0) {
                    shareMessage = shareMessage + " ";
                }
                shareMessage = shareMessage + trackInfo.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareMessage = formatNowPlaying(playlist.getCurrentItem());
        }
        if (shareMessage.length() == 0) {
            shareMessage = getString(R.string.listening_to, UiHelper.getDefaultTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        return intent;
    }


    /**
     * Before onCreateOptionsMenu has found the refresh item, the request is remembered in
     * progressActive and replayed there; when the item is present, the spinner layout replaces it
     * at once.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    /**
     * Also clears any pending request, so a later onCreateOptionsMenu shows no spinner.
     */
    void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActive = false;
    }

    /**
     * The playlist is stored in the manager's static slot before the SAVE intent is sent.
     */
    void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.action.SAVE", null, this, Podcast3936_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3936_playlist.json");
        Podcast3936_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds with a START intent unless a binding exists or is pending; onStop clears both flags so
     * the next onStart binds again.
     */
    void bindAudioService() {
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent bindIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play resumes the playlist's current index, or index 0 without a playlist, after
            // handing the playlist to the service.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    Intent playServiceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // PLAYER_TYPE 2 is the same value that bindAudioService and the cache receiver
                    // send.
                    playServiceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    playServiceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    startService(playServiceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is playing this list, previous and next go to the service;
                // otherwise only the playlist's selection moves and the rows are redrawn, and no
                // playback starts.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = ((BaseAdapter) getListAdapter());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceMode.MANUAL);
                        BaseAdapter adapter = ((BaseAdapter) getListAdapter());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
                // to SEQUENTIAL.
                ShuffleMode mode = getShuffleMode();
                String statusMessage;
                if (mode == ShuffleMode.SEQUENTIAL) {
                    mode = ShuffleMode.SHUFFLE;
                    statusMessage = getString(R.string.audio_shuffle_is_on);
                } else {
                    mode = ShuffleMode.SEQUENTIAL;
                    statusMessage = getString(R.string.audio_shuffle_is_off);
                }
                setShuffleMode(mode, statusMessage);
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
                // service's mode, or from OFF when the service is not bound.
                RepeatMode mode = (audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF);
                String statusMessage;
                switch (mode) {
                    case OFF:
                        mode = RepeatMode.ONE_TRACK;
                        statusMessage = getString(R.string.repeating_current_song);
                        setRepeatMode(mode, statusMessage);
                        break;

                    case ALL_TRACKS:
                        mode = RepeatMode.OFF;
                        statusMessage = getString(R.string.repeat_is_off);
                        setRepeatMode(mode, statusMessage);
                        break;

                    case ONE_TRACK:
                        mode = RepeatMode.ALL_TRACKS;
                        statusMessage = getString(R.string.repeating_all_songs);
                        setRepeatMode(mode, statusMessage);
                }
            }
        }
    }

    /**
     * Handles the context-menu groups added in onCreateContextMenu. Every handled group returns
     * true and unknown groups go to the superclass; an item id of -1 skips the switch.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean result;
        final int itemId = item.getItemId();
        if (itemId != -1) {
            // Each item id is the list position, so adding listOffset gives the playlist index.
            // Example: a row at list position 4 with listOffset 0 acts on playlist index 4.
            final int position = itemId + listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // Shares the chosen item's formatNowPlaying text, falling back to the default
                // title when that text is empty.
                case 4:
                    if (shareEnabled) {
                        String shareMessage = "";
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedTrackInfo = playlist.getItem(position);
                            if (selectedTrackInfo != null) {
                                String nowPlayingText = formatNowPlaying(selectedTrackInfo);
                                shareMessage = nowPlayingText;
                                if (shareMessage.length() == 0) {
                                    shareMessage = getString(R.string.listening_to, UiHelper.getDefaultTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            } else {
                                // Unable to get selected track
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // Records the item and opens progress dialog 3; onPrepareDialog starts the task
                // that loads its details.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedTrackInfo = playlist.getItem(position);
                        if (selectedTrackInfo != null) {
                            boolean isStream = selectedTrackInfo.getSource().isStream();
                            trackInfoItem = selectedTrackInfo;
                            showDialog(3);
                        }
                    }
                    break;

                // Groups 11 and 12 download a remote item that is not a stream, with 11 passing
                // true where 12 passes false. When bound, the cache service is called directly;
                // when unbound, a DOWNLOAD intent carries the URI and the AUTOPLAY flag, which the
                // cache receiver reads on DOWNLOADED or ALREADY_IN_CACHE.
                case 11:
                    if (playlist != null) {
                        AudioItem trackInfo = playlist.getItem(position);
                        if (trackInfo != null && trackInfo.isRemote() && !trackInfo.getSource().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackInfo.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", trackInfo.getUri());
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem trackInfo = playlist.getItem(position);
                        if (trackInfo != null && trackInfo.isRemote() && !trackInfo.getSource().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackInfo.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", trackInfo.getUri());
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Cancelling needs a bound cache service; when it is not bound, nothing is sent.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackInfo = playlist.getItem(position);
                        if (trackInfo != null) {
                            audioCacheService.cancelDownload(trackInfo.getUri());
                        }
                    }
                    break;

                // Stream and play both start the track through playTrack.
                case 14:
                    playTrack(position);
                    break;

                case 15:
                    playTrack(position);
                    break;

                // Pause and stop act only on the service's current track in this playlist; for any
                // other row nothing is sent.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean currentSong = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        if (currentSong) {
                            audioService.prepare();
                            audioService.setAutoPlay(true);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        boolean currentSong = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        if (currentSong) {
                            audioService.prepare();
                            audioService.setAutoPlay(true);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                // Rewind sets the stored resume point to 0, so the next playTrack starts from the
                // beginning, and for the playing track the service also seeks to 0. Without a
                // bound cache service, only the playing track is rewound. The rows are redrawn
                // only when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean currentSong = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        boolean changed = false;
                        if (currentSong) {
                            audioService.prepare();
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemUri(position), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = ((BaseAdapter) getListAdapter());
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached file through the bound service or a DELETE intent; the cache
                // receiver shows a toast when the DELETED broadcast names a URI in this playlist.
                case 19:
                    if (playlist != null) {
                        AudioItem trackInfo = playlist.getItem(position);
                        if (trackInfo != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(trackInfo.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", trackInfo.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Restores dialog and status state from the bundle, then gets a playlist. If the manager is
     * idle and the list is expandable, loadPlaylist asks for the saved copy; if it is not
     * expandable, the playlist is built from resource arrays at once. If the manager is already
     * loading or expanding, its broadcast will bring the list, and progress is shown while it
     * expands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        if (themeId == -1) {
            themeId = UiHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.applyActionBarStyle(actionBar, false, themeHelper.getThemeResource(this, "button_grid"));
            UiHelper.applyActionBarTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        // Set the background frosting color
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            final int frostingColor = 0x7f333333;
            frosting.setBackgroundColor(frostingColor);
        }

        // These keys match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Get track info item
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            final String savedText = savedInstanceState.getString("StatusText");
            statusText = savedText;
            if (savedText != null) {
                setStatusText(savedText);
            }

            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared before any playlist arrives, so setupListAdapter does not start playback as part
        // of this creation.
        needsPlaylistRestore = false;

        final boolean isLoadingOrExpanding = Podcast3936_PlaylistManager.isLoadingOrExpanding(this);
        if (!isLoadingOrExpanding) {
            // Expandability is judged from the track types and track files resource arrays.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast3936_track_types,
                    R.array.Podcast3936_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A pending track info dialog passes a maximum age of 0 instead of 86400000 ms,
                // which is one day.
                loadPlaylist(showingTrackInfo || trackInfoItem != null ? 0 : 86400000L);
            } else {
                // Can't be expanded, so build the playlist from the track resources
                playlist = new PlaylistExpander(this)
                        .setPath("Podcast3936/podcast_playlist_245542_236075_3936")
                        .setTracks(this,
                                R.array.Podcast3936_track_files,
                                R.array.Podcast3936_track_titles,
                                R.array.Podcast3936_track_descriptions,
                                R.array.Podcast3936_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setItemClassName("com.mivorio.dev236075.app245542.Podcast3936_Episode")
                        .build();
                // Non-expandable lists get their adapter now; expandable ones get it when the
                // playlist receiver handles the manager's broadcast.
                setupListAdapter(listView);
            }
        } else {
            // After recreation, the bundle has already restored playlistExpandable and
            // needRefreshAction, so they are recomputed only on a first start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast3936_track_types,
                        R.array.Podcast3936_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion shows progress; a load in progress shows none.
            if (Podcast3936_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBannerAd(this, layout);

        WindowHelper.setup(this);

        // Records the display rotation at creation time.
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the menu for one row. Item ids are the list position, and group ids select the action
     * in onContextItemSelected. Download, stream, playback, rewind and delete options appear only
     * while the cache service is bound; share and track info appear whenever shareEnabled is set.
     * Nothing appears for an invalid index or a missing playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int listPosition = info.position;
        final int position = listPosition + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem trackInfo = playlist.getItem(position);
                if (trackInfo != null) {
                    // The header is the track title, or a generic title when the item is null.
                    menu.setHeaderTitle(trackInfo.getTitle());
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (audioCacheService != null) {
                    // Remote items that are not local and not yet ready in the cache get the
                    // download branch; all other items get the play branch below.
                    if ((trackInfo != null && trackInfo.isRemote() && !trackInfo.isLocal()) && !audioCacheService.isReady(trackInfo.getUri())) {
                        if (showDownloadOptions) {
                            String url = trackInfo.getUri();
                            boolean enable = false;
                            if (audioCacheService != null) {
                                CacheStatus status = audioCacheService.getStatus(url);
                                // Download is offered unless the item is queued, downloading,
                                // downloaded or playing; download-and-play is also withheld while
                                // the item streams.
                                enable = (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
                            }
                            if (enable) {
                                url = trackInfo.getUri();
                                boolean isStreaming = (audioCacheService != null && (audioCacheService.getStatus(url) == CacheStatus.STREAMING));
                                if (!isStreaming) {
                                    menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                                }
                                menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                            }
                        }
                        String url = trackInfo.getUri();
                        boolean isDownloading = (audioCacheService != null && (audioCacheService.getStatus(url) == CacheStatus.DOWNLOADING));
                        if (isDownloading) {
                            menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                        }
                        url = trackInfo.getUri();
                        boolean canStream = false;
                        if (audioCacheService != null) {
                            CacheStatus status = audioCacheService.getStatus(url);
                            // Streaming is offered unless the item is already streaming,
                            // downloading, downloaded or playing.
                            canStream = (status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
                        }
                        if (canStream) {
                            menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                        }
                        // Pause needs the service to be playing. Stop and rewind need it playing
                        // or paused, and rewind also needs a position past 0.
                        boolean isCurrentSong = ((audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position));
                        if (isCurrentSong && audioService.isPlaying()) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (isCurrentSong && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                            if (audioService != null) {
                                int position2 = audioService.getPosition();
                                if (position2 > 0) {
                                    menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                                }
                            }
                        } else {
                            // For other rows, rewind is offered when the stored resume point is
                            // past 0.
                            int position3 = audioCacheService.getInt(trackInfo.getUri());
                            if (position3 > 0) {
                                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    } else {
                        // This branch reads the playlist's PlayerState instead of asking the
                        // service. Play is offered unless this row is current and Playing, pause
                        // covers Playing and Preparing, and stop is offered in every state except
                        // Stopped.
                        boolean isCurrentSong = ((audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position));
                        PlayerState state = playlist.getPlayerState();
                        if (!isCurrentSong || (state != PlayerState.Playing)) {
                            menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                        }
                        if (isCurrentSong) {
                            boolean isPlaying = (state == PlayerState.Playing || state == PlayerState.Preparing);
                            if (isPlaying) {
                                menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                            }
                            boolean isStopped = (state == PlayerState.Stopped);
                            if (!isStopped) {
                                menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                            }
                            boolean isRewindable = false;
                            if (audioService != null) {
                                int pos = audioService.getPosition();
                                isRewindable = (pos > 0);
                                if (isRewindable) {
                                    menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                                }
                            }
                        } else {
                            int position4 = audioCacheService.getInt(trackInfo.getUri());
                            if (position4 > 0) {
                                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                        // Delete is offered only when the cache reports the file ready.
                        if (trackInfo != null && audioCacheService.isReady(trackInfo.getUri())) {
                            menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                        }
                    }
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
            }
        }
    }

    /**
     * Dialog 0 is the about box, dialog 2 shows track details, and dialog 3 is the cancelable
     * progress shown while the details load.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case 0:
                result = AboutDialogFactory.createAboutDialog(this);
                break;

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so that onPrepareDialog and
                // onSaveInstanceState can reach its fields on later calls.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                String dialogTitle = getString(R.string.track_info_dialog_title);
                result = new AlertDialog.Builder(this)
                        .setTitle(dialogTitle)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissClickListener3(this))
                        .setOnCancelListener(new DismissCancelListener2(this))
                        .create();
                break;

            case 3:
                // Retrieving current track info
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelLoadingListener(this));
                result = progress;
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    /**
     * When the share menu is enabled, adds a share provider holding this screen's share intent;
     * otherwise removes the share item. The refresh item is kept only when needRefreshAction is
     * set, and a progress request made before this point is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(
                R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.applyMenuTheme(inflater, menu, true);
        if (needRefreshAction) {
            // The refresh item reference lets showProgress and hideProgress swap its action view.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info task and drops references to the service and to the background
     * image's drawables.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService myService = audioService;
        if (trackInfoTask != null) {
            // cancel(true) also allows the running task to be interrupted.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row. The playlist goes into the manager's static
     * slot, and the start is handed to AdManager.showInterstitialAd as a StartActivityTask.
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities that sit above an existing episode screen in
     * the task.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int listPosition, long id) {
        final int position = listPosition + listOffset;
        if (position >= 0) {
            final Intent intent = new Intent(this, Podcast3936_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", position);
            Podcast3936_PlaylistManager.setCurrentPlaylist(playlist);
            AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(listView, view, listPosition, id);
    }

    /**
     * Menu ids not matched here leave result false and fall through to the handlers at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ShuffleMode mode;
        String statusMessage;
        RepeatMode repeatMode;
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.preferences:
                Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
                startActivity(preferencesIntent);
                result = true;
                break;

            // Saves scroll and player state first, then starts a fresh expansion.
            case R.id.refresh:
                savePlayerState();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;

            case R.id.shuffle_mode_on:
                mode = ShuffleMode.SHUFFLE;
                setShuffleMode(mode, null);
                result = true;
                break;

            case R.id.shuffle_mode_off:
                mode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, null);
                result = true;
                break;


            // Repeat choices are ignored without a playlist and return false, so the other
            // handlers still see the item.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = RepeatMode.OFF;
                    statusMessage = null;
                    setRepeatMode(repeatMode, statusMessage);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = RepeatMode.ONE_TRACK;
                    statusMessage = null;
                    setRepeatMode(repeatMode, statusMessage);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = RepeatMode.ALL_TRACKS;
                    statusMessage = null;
                    setRepeatMode(repeatMode, statusMessage);
                    result = true;
                }
                break;

            // Opens the episode screen for the current track only when the service is playing this
            // list and the list has a current index; otherwise it shows a toast.
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean isCurrentTrackPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    final int currentTrackIndex = playlist.getCurrentIndex();
                    if (isCurrentTrackPlaylist && currentTrackIndex != -1) {
                        final Intent intent = new Intent(this, Podcast3936_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast3936_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;
        }
        // Unhandled items go to the theme handler and then to the superclass.
        return result || UiHelper.onThemedMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves list scroll and player state whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        savePlayerState();
        retainingInstance = false;
    }

    /**
     * For dialog 2, fills the view from the trackInfo fields and hides the heading, rule and text
     * of any empty field; an empty title shows track_has_no_title instead. For dialog 3, starts
     * the task that loads the details: live info for streams, metadata from an asset file for
     * assets, or a file load for other items.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    // Set values
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                    View artistRule = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistLabel != null) {
                            artistLabel.setVisibility(View.VISIBLE);
                        }
                        if (artistRule != null) {
                            artistRule.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistLabel != null) {
                            artistLabel.setVisibility(View.GONE);
                        }
                        if (artistRule != null) {
                            artistRule.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    View albumLabel = trackInfoView.findViewById(R.id.album_heading);
                    View albumRule = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumLabel != null) {
                            albumLabel.setVisibility(View.VISIBLE);
                        }
                        if (albumRule != null) {
                            albumRule.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumLabel != null) {
                            albumLabel.setVisibility(View.GONE);
                        }
                        if (albumRule != null) {
                            albumRule.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }

                    View yearLabel = trackInfoView.findViewById(R.id.year_heading);
                    View yearRule = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearLabel != null) {
                            yearLabel.setVisibility(View.VISIBLE);
                        }
                        if (yearRule != null) {
                            yearRule.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearLabel != null) {
                            yearLabel.setVisibility(View.GONE);
                        }
                        if (yearRule != null) {
                            yearRule.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    final View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastRule = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastLabel != null) {
                            shoutcastLabel.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastRule != null) {
                            shoutcastRule.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastLabel != null) {
                            shoutcastLabel.setVisibility(View.GONE);
                        }
                        if (shoutcastRule != null) {
                            shoutcastRule.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    final View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionRule = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionLabel != null) {
                            descriptionLabel.setVisibility(View.VISIBLE);
                        }
                        if (descriptionRule != null) {
                            descriptionRule.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            // ScrollToRunnable is posted to the scroll view rather than run now,
                            // so it runs after this pass.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionLabel != null) {
                            descriptionLabel.setVisibility(View.GONE);
                        }
                        if (descriptionRule != null) {
                            descriptionRule.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // A null item shows the unable-to-get-info message through the handler.
            if (trackInfoItem != null) {
                AudioItem trackInfo = trackInfoItem;
                boolean isStream = trackInfo.getSource().isStream();
                if (isStream) {
                    trackInfoItem = trackInfo;
                    final StreamInfoCallback4 callback = new StreamInfoCallback4(this, trackInfo);
                    LiveStreamInfoTask liveStreamTask = new LiveStreamInfoTask(callback);
                    trackInfoTask = liveStreamTask;
                    // The task runs on the item's URI; its callback holds this activity and the
                    // item.
                    liveStreamTask.execute(new String[]{trackInfo.getUri()});
                } else {
                    trackInfoItem = trackInfo;
                    final TrackInfoCallback7 callback = new TrackInfoCallback7(this, trackInfo);
                    boolean isAsset = trackInfo.isAsset();
                    if (isAsset) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        trackInfoTask = metadataTask;
                        try {
                            String filename = trackInfo.getUri();
                            // Asset paths are prefixed with the playlist folder: folder podcasts
                            // and URI ep1.mp3 open podcasts/ep1.mp3.
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetManager am = getAssets();
                            AssetFileDescriptor afd = am.openFd(filename);
                            metadataTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            trackInfoItem = null;
                            trackInfoTask = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable2(this, trackInfo));
                            }
                        }
                    } else {
                        FileLoadTask fileLoadTask = new FileLoadTask(callback);
                        trackInfoTask = fileLoadTask;
                        fileLoadTask.execute(new String[]{trackInfo.getUri()});
                    }
                }
            } else {
                // Unable to get info for the selected item
                if (handler != null) {
                    handler.post(new UnableToGetInfoRunnable2(this));
                }
            }
        }
    }

    /**
     * Goto-current-track is visible only while the service plays this list and the list has a
     * current index, which is the same check onOptionsItemSelected makes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoMenuItem = menu.findItem(R.id.goto_current_track);
        if (gotoMenuItem != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrentTrackPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                final int currentTrackIndex = playlist.getCurrentIndex();
                gotoMenuItem.setVisible((isCurrentTrackPlaylist && currentTrackIndex != -1));
            } else {
                gotoMenuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When a stopped screen comes back, an expanded playlist is expanded again and a saved one is
     * reloaded with the one-day maximum age; any other status leaves the list alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            // The manager's stored status decides which reload runs.
            PlaylistStatus status = Podcast3936_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        savedListState = bundle.getParcelable("listState");
    }

    /**
     * The list state from the bundle is applied here, after onCreate and onStart, and used only
     * once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        AdManager.onActivityResumed(this);
    }

    /**
     * Marks that a configuration change is retaining the instance; onPause resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll and the track info dialog state; the dialog's scroll offset is read
     * from its view only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in savedListState, which onResume applies if the activity
        // resumes without being recreated.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the four receivers. Each receiver is created only when its
     * field is null, so a repeated onStart never registers it twice; onStop unregisters each one
     * and sets its field back to null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        UiHelper.refreshActionBarTheme(getSupportActionBar(), themeId);
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);

        bindAudioService();

        // The cache bind is requested only once until onStop clears the flags.
        if (!audioCacheConnected) {
            if (!audioCacheBindRequested) {
                audioCacheBindRequested = true;
                Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
                bindService(cacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
            }
        }

        IntentFilter filter;
        if (audioCacheReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to every filter registered here.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast3936$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3936$AudioServiceReceiver(Podcast3936.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast3936$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast3936$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }


    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then stops
     * the cache rescan, unbinds both services and unregisters every receiver. The adapter loses
     * its cache reference before the cache service is unbound.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast3936_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // The cache scan task is cancelled, with interruption allowed, and its reference dropped.
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingInProgress = false;
        }

        final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setAudioCache((AudioCache) null);
        }

        if (audioCacheConnected) {
            unbindService(audioCacheConnection);
            audioCacheConnected = false;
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
        // The cached views are dropped and any progress spinner is removed.
        trackTitleView = null;
        seekBar = null;
        hideProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        if (audioService != null) {
        }
    }

    //  Static accessors the helper classes call.
    static String formatTime(int position) {
        return TimeFormatter.formatTime(position);
    }

    static boolean isDebugEnabled() {
        return false;
    }

    static boolean isDownloadOptionsShown() {
        return showDownloadOptions;
    }

    /**
     * Clearing trackInfoItem ends the pending request, so onSaveInstanceState stops saving
     * GettingTrackInfo.
     */
    static void finishTrackInfoRequest(Podcast3936 podcast) {
        podcast.trackInfoItem = null;
    }

    /**
     * Resets the saved scroll offset of the dialog to the top.
     */
    static void prepareInfoDialog(Podcast3936 podcast) {
        podcast.trackInfoScrollY = 0;
    }

    static void clearTrackInfoTask(Podcast3936 podcast) {
        podcast.trackInfoTask = null;
    }

    /**
     * The same lazy lookup of time_current that the service receiver performs.
     */
    static void setCurrentTimeText(Podcast3936 podcast, String time) {
        if (podcast.timeCurrentView == null)
            podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
        if (podcast.timeCurrentView != null)
            podcast.timeCurrentView.setText(time);
    }

    //  Rescans the cache state of the list rows; onStop cancels the task held in cacheLoadTask.
    static void startCacheScan(Podcast3936 podcast) {
        podcast.cacheLoadTask = new UpdateCacheStatusTask(podcast);
        podcast.cacheLoadTask.execute(new Void[0]);
    }

    /**
     * Starts track 0 through playTrack, which needs a playlist and the bound service before it
     * starts playback.
     */
    static void playFirstTrack(Podcast3936 podcast) {
        podcast.playTrack(0);
    }

    static void clearPlaylistRestore(Podcast3936 podcast) {
        podcast.needsPlaylistRestore = false;
    }

    static void clearCacheSource(Podcast3936 podcast) {
        podcast.listDataSource = null;
    }
}
