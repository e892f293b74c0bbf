/*
 * Shows a podcast's episode list and drives playback and downloads through two bound services: an
 * audio service that plays tracks and a cache service that downloads files and stores resume
 * offsets. The playlist is loaded or expanded asynchronously by a playlist manager service, which
 * hands results back through a static current-playlist slot and a broadcast. Those broadcasts,
 * along with the audio, cache and ringtone ones, reach receivers that onStart registers and onStop
 * unregisters. The playlist field is what the adapter shows and what is pushed to the audio
 * service before each play request. It is saved back through the manager on stop. Row context
 * menus and transport buttons translate into service intents or direct service calls.
 */
package com.mivorio.dev236075.app245542;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Podcast3900 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Gates the download and download-and-play context items. It is static, so the value is shared
     * by every instance of the activity.
     */
    private static boolean downloadMenuEnabled = true;
    private static ThemeHelper resourceHelper = new ThemeHelper();
    /**
     * Sync task started when the cache service reports this activity's cache file as loaded.
     * onStop cancels it and clears the field.
     */
    CacheSyncTask4 cacheLoadTask;
    /**
     * Theme index from UiHelper. It stays -1 until onCreate resolves it, and is then used for
     * action bar styling and for the fallback share text.
     */
    int currentPosition = -1;
    private boolean alarmMenuEnabled = false;
    AudioCache audioCache;

    /**
     * Cache service connection. onStart binds it, and onStop unbinds it while cacheServiceBound is
     * set.
     */
    private ServiceConnection audioCacheConnection = new PodcastCacheConnection4(this);
    /**
     * Set when onStart begins binding the cache service. Together with cacheServiceBound it keeps
     * a later onStart from binding twice; onStop clears both.
     */
    private boolean cacheServiceBinding;
    private Podcast3900$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Cache service reference. Download, delete, cancel and rewind actions call it directly when
     * it is non-null; download and delete otherwise send an intent to the service.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    String trackInfoDescription;
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection8(this);
    private boolean notificationMenuEnabled = false;
    // Added to a list position to get the playlist index.
    private int listOffset;
    /**
     * Result of Playlist.loadFromResources. When true, the playlist comes from the manager
     * service, onStop saves it, and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    private Parcelable listState;
    private boolean retainingConfig;
    private boolean shareActionEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean ringtoneMenuEnabled = false;
    private final Handler handler = new Handler();
    /**
     * Records that the refresh spinner was requested before the refresh menu item existed.
     * onCreateOptionsMenu shows the spinner once the item is found, and the flag survives
     * recreation through the bundle.
     */
    private boolean refreshInProgress;
    private int displayRotation = -1;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps its refresh item. onCreate sets it true only for an
     * expandable playlist.
     */
    private boolean needRefreshAction;
    private Podcast3900$SetRingtoneReceiver ringtoneReceiver;
    private Podcast3900$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Bound and binding flags for the audio service. startAudioService and playTrack check them to
     * avoid a second bind, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private PlayMode playerType = PlayMode.STREAM;
    private ProgressTicker2 playlistListener = new ProgressTicker2(new LoadingBlinkRunnable2(this));
    boolean blinkOn = false;
    /**
     * Audio service reference. It is null before the connection delivers it and after onDestroy,
     * and the playback paths check for null before using it.
     */
    AudioService audioService;
    private Podcast3900$AudioServiceReceiver audioServiceReceiver;
    private TextView trackTitleView;
    private ImageView albumArtView;
    /**
     * A single toast reused for shuffle and repeat messages, so repeated toggles update one toast
     * instead of creating a new one each time.
     */
    private Toast statusToast = null;
    Runnable progressUpdater = new ProgressRunnable4(this);
    /**
     * Last text put on the title line. It is saved in onSaveInstanceState and reapplied in
     * onCreate.
     */
    private String statusText;
    TextView currentTimeView;
    /**
     * When set, the next setupListAdapter call may start track 0. That call clears it, and
     * onCreate always starts with it false.
     */
    boolean autoPlayPending;
    /**
     * Item whose details are being fetched for the track-info dialog. It is saved across
     * recreation under GettingTrackInfo.
     */
    AudioItem trackInfoItem;
    /**
     * List shown by the adapter and handed to the audio service. The playlist receiver replaces it
     * after each load or expansion.
     */
    Playlist playlist;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoShoutcast;
    String trackInfoYear;
    /**
     * Metadata task started by onPrepareDialog for dialog 3. onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog. onSaveInstanceState captures it while the dialog is
     * showing, and onCreate restores it.
     */
    int trackInfoScrollY;
    SeekBar progressBar;

    // Accessors used by the receivers and helper classes
    static boolean access$3000() {
        return false;
    }

    /**
     * Clears trackInfoItem and returns null.
     */
    static AudioItem access$4200(Podcast3900 podcast) {
        podcast.trackInfoItem = null;
        return null;
    }

    /**
     * Resets the saved track-info scroll offset to 0 and returns 0.
     */
    static int access$4600(Podcast3900 podcast) {
        podcast.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Drops the reference to the metadata task without cancelling it, and returns null.
     */
    static TrackInfoTask access$4900(Podcast3900 podcast) {
        podcast.trackInfoTask = null;
        return null;
    }

    /**
     * Shows an elapsed-time string, looking up and caching the label the same way the audio
     * receiver does.
     */
    static void access$5400(Podcast3900 podcast, String time) {
        if (podcast.currentTimeView == null) podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
        if (podcast.currentTimeView != null) podcast.currentTimeView.setText(time);
    }

    /**
     * Stores and starts a fresh CacheSyncTask4, replacing any task already in cacheLoadTask
     * without cancelling it.
     */
    static void access$5900(Podcast3900 podcast) {
        podcast.cacheLoadTask = new CacheSyncTask4(podcast);
        if (podcast.cacheLoadTask != null) podcast.cacheLoadTask.execute(new Void[0]);
    }

    /**
     * Starts playback at list position 0.
     */
    static void access$6500(Podcast3900 podcast) {
        podcast.playTrack(0);
    }

    /**
     * Clears autoPlayPending and returns false.
     */
    static boolean access$6600(Podcast3900 podcast) {
        podcast.autoPlayPending = false;
        return false;
    }

    static AudioCache access$6700(Podcast3900 podcast) {
        return null;
    }

    /**
     * Delegates to TimeFormatter.formatTime.
     */
    static String formatTime(int position) {
        return TimeFormatter.formatTime(position);
    }

    /**
     * Builds the "listening to" sentence for an item. With no title, it uses the URL alone, or an
     * empty string if the URL is also empty. With a title, it adds a parenthesised,
     * comma-separated list of whichever of artist, album and formatted date are non-empty, then a
     * space and the URL. For example, title "Ep 1", artist "Ann", no album or date, and URL "u"
     * give "Ep 1 (Ann) u". A null item fills the template with an empty string.
     */
    private String describeItem(AudioItem audioItem) {
        String title;
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title == null || title.length() <= 0) {
                title = audioItem.getUrl();
                if (title == null || title.length() <= 0) {
                    title = "";
                } else {
                    title = audioItem.getUrl();
                }
            } else {
                boolean hasArtist;
                boolean hasAlbum;
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String date = audioItem.getDate();
                if (artist == null || artist.length() <= 0) {
                    hasArtist = false;
                } else {
                    hasArtist = true;
                }
                if (album == null || album.length() <= 0) {
                    hasAlbum = false;
                } else {
                    hasAlbum = true;
                }
                boolean hasDate;
                if (date == null || date.length() <= 0) {
                    hasDate = false;
                } else {
                    hasDate = true;
                }
                if (hasArtist || hasAlbum || hasDate) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }
                        if (hasDate) {
                            // DateParser turns the stored date string into a Date, and DateUtils
                            // formats its milliseconds with the given flags for the current
                            // locale.
                            title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                        }
                    } else {
                        if (hasAlbum) {
                            title = title + album;
                            if (hasDate) {
                                title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                            }
                        } else {
                            if (hasDate) {
                                title = title + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                            }
                        }
                    }
                    title = title + ")";
                }
                // On this branch the title is non-empty, so a space always separates it from the
                // URL.
                if (title.length() > 0) {
                    title = title + " ";
                }
                title = title + audioItem.getUrl();
            }
        } else {
            title = "";
        }
        return getString(R.string.listening_to, new Object[]{title});
    }

    /**
     * Asks SetRingtoneService to install a playlist item as a system sound of type 1, 2 or 4, the
     * values soundTypeName accepts. It refuses with a toast when external storage is not mounted,
     * there is no playlist, the index is invalid, or the item is a live stream. It also refuses
     * type 1 when the telephony phone type is 0.
     */
    private void setItemAsSound(int position, int soundType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem audioItem = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.getStreamInfo().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{this.soundTypeName(soundType)}), 1).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone device, so the ringtone
                        // request still goes ahead.
                        boolean noPhone = telephonyManager != null && telephonyManager.getPhoneType() == 0;
                        if (noPhone && soundType == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", soundType);
                            this.startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{this.soundTypeName(soundType)}), 1).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis through
     * unchanged. Callers pass 0 or 86400000 ms, which is one day. The reply arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist receiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.action.LOAD", null, this, Podcast3900_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3900_playlist.json");
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call. Later calls point the existing adapter at the
     * current playlist and cache service. It then restores the scroll position stored by
     * savePlaybackPosition. A null list view makes the whole call do nothing.
     */
    private void setupListAdapter(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast3900));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                    // A null cache service is not pushed to an existing adapter, so the adapter
                    // keeps whatever service it had.
                    if (this.audioCacheService != null) {
                        playlistAdapter.setCacheService(this.audioCacheService);
                    }
                }
            }
            SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                // listIndex and listTop default to 0, which puts the list at its top on the first
                // run.
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }
            // A pending auto-play starts track 0 if the service is ready, or if it is paused on a
            // playlist that is not compatible. The flag is cleared either way, so each request
            // fires at most once.
            if (this.autoPlayPending && this.playlist != null && this.audioService != null) {
                boolean compatible = this.playlist.isCompatible(this.audioService.getPlaylist());
                if (this.audioService.isReady() || this.audioService.isPaused() && !compatible) {
                    this.playTrack(0);
                }
                this.autoPlayPending = false;
            }
        }
    }

    /**
     * Static entry point that lets the playlist receiver rebind the adapter.
     */
    static void refreshListAdapter(Podcast3900 podcast, ListView listView) {
        podcast.setupListAdapter(listView);
    }

    /**
     * Applies a repeat mode to the service and the playlist. It stores the mode under REPEAT_MODE
     * in the shared preferences that the repeat button reads back, then shows the message, if any,
     * in the shared status toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String string) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        // Written even when there is no service or playlist, because the repeat button cycles from
        // this stored value rather than from the playlist.
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (string != null && string.length() > 0) {
            if (string != null && string.length() > 0) {
                if (this.statusToast == null) {
                    this.statusToast = Toast.makeText(this, "", 0);
                }
                if (this.statusToast != null) {
                    this.statusToast.setText(string);
                    this.statusToast.show();
                }
            }
        }
    }

    /**
     * Unlike repeat mode, shuffle is not written to preferences. getShuffleMode reads it back from
     * the playlist or the service.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String string) {
        if (this.audioService != null) {
            this.audioService.setShuffleMode(shuffleMode);
        }
        if (this.playlist != null) {
            this.playlist.setShuffleMode(shuffleMode);
        }
        if (string != null && string.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", 0);
            }
            this.statusToast.setText(string);
            this.statusToast.show();
        }
    }

    private void setTrackTitle(String string) {
        // Kept for instance state even when the title view cannot be found.
        this.statusText = string;
        // The view is cached. playTrack and onStop reset it to null, so the next call looks it up
        // again.
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(string);
        }
    }

    /**
     * True only when the cache service is set, the URL is non-empty, and the cache's file for that
     * URL exists on disk.
     */
    static boolean isCachedFileAvailable(Podcast3900 podcast, String url) {
        return podcast.audioCacheService != null && url != null && url.length() > 0
                && new File(podcast.audioCacheService.getCachedFilePath(url)).exists();
    }

    /**
     * Makes the position current in the playlist, syncs the audio service with the list, and sends
     * the service a play intent for that index. The item is read from the list adapter, which must
     * already be set. Without a connected audio service, only the playlist index changes.
     */
    final void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(position);
        if (audioItem != null) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.updatePlaylist();
                this.audioService.setUserRequested(true);
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
                if (this.audioCacheService != null) {
                    // A stored offset of 0 or more is sent as SEEK_TO. A negative result adds no
                    // SEEK_TO extra.
                    int seekTo = this.audioCacheService.getInt(audioItem.getUrl());
                    if (seekTo >= 0) {
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
                    }
                }
                this.startService(intent);
                // Forces setTrackTitle to look the title view up again on its next call.
                this.trackTitleView = null;
                // The play intent is reused for binding, so an unbound activity binds to the
                // service it has just started.
                if (!this.serviceBound) {
                    this.serviceBinding = true;
                    this.bindService(intent, this.audioServiceConnection, 1);
                }
            }
        }
    }

    // Hands a newly loaded playlist to the audio service, keeping the track it is on selected.
    static void applyPlaylist(Podcast3900 podcast, Playlist playlist) {
        // Does nothing without a connected service or a new list. If the service held a different
        // playlist that is not compatible, it returns without touching the service. Otherwise the
        // service gets the new list. When the service had a playlist, the new list also takes the
        // service's shuffle state and, where it can be found, the track the service is on.
        if (podcast.audioService != null && playlist != null) {
            Playlist oldPlaylist = podcast.audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.logState();
                // Compares against the activity's field, which the receiver has already set to the
                // new list. A match skips carrying the index over.
                if (!oldPlaylist.isSameAs(podcast.playlist)) {
                    if (!oldPlaylist.isCompatible(playlist)) {
                        return;
                    }
                    int index = oldPlaylist.getCurrentIndex();
                    // Example: if the old index is 3 and the item there is still the service's
                    // current item, index 3 is kept. Otherwise the service's item is looked up in
                    // the new list, then its URL; -1 or any invalid index leaves the new list's
                    // index as it was.
                    if (index == -1 || !AudioItem.isSameTrack(oldPlaylist.getItem(index), podcast.audioService.getCurrentItem())) {
                        AudioItem currentItem = podcast.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOf(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Applied even when the index could not be carried over.
                playlist.setShuffleMode(podcast.audioService.getShuffleState());
            }
            podcast.audioService.setPlaylist(playlist);
            podcast.audioService.updatePlaylist();
        }
    }

    /**
     * Maps sound type 1, 2 or 4 to its display name; any other value throws
     * IllegalArgumentException. setItemAsSound calls it only when building its refusal messages.
     */
    private String soundTypeName(int type) {
        String string;
        switch (type) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
            case 1: {
                string = this.getString(R.string.ringtone);
                break;
            }
            case 2: {
                string = this.getString(R.string.notification_sound);
                break;
            }
            case 4: {
                string = this.getString(R.string.alarm_sound);
            }
        }
        return string;
    }

    /**
     * Builds a playlist descriptor with the manual expand mode, the current shuffle mode and
     * repeat OFF, publishes it as the manager's current playlist, and asks the manager to expand
     * it from the track resource arrays and save it. The refresh spinner then runs until the
     * playlist receiver hears EXPANDED or an expansion error. If the builder returns null, it
     * shows a toast and rebinds the adapter to the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast3900_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setFileName("Podcast3900/podcast_playlist_245542_236075_3900")
                .setExpandMode(ExpandMode.MANUAL).setShuffleMode(this.getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setItemClass("com.mivorio.dev236075.app245542.Podcast3900_Episode").build();
        if (newPlaylist != null) {
            // The manager works on its static current playlist, so that playlist is set before the
            // intent starts.
            Podcast3900_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3900_track_files);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3900_track_titles);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3900_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3900_track_types);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3900_playlist.json");
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            this.setupListAdapter(this.getListView());
        }
    }

    /**
     * Prefers the playlist's mode, then the service's saved mode, and falls back to SEQUENTIAL
     * when neither object exists.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.getShuffleMode();
            } else {
                if (this.audioService != null) {
                    shuffleMode = this.audioService.getSavedShuffleMode();
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and its pixel offset, which setupListAdapter restores. When
     * there is a playlist, it also stores the player state name and current index. All values go
     * into the activity's private preferences.
     */
    private void savePlaybackPosition() {
        int firstVisible = this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(0);
        // With no rows laid out there is no child view, so the offset falls back to 0.
        int top = view == null ? 0 : view.getTop();
        SharedPreferences sharedPreferences = this.getPreferences(0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Static relay that the audio receiver uses to show error text on the title line.
     */
    static void showStatusText(Podcast3900 podcast, String text) {
        podcast.setTrackTitle(text);
    }

    /**
     * Checks only that a service is connected and holds a playlist compatible with this
     * activity's. It does not check whether audio is actually playing.
     */
    final boolean isCurrentPlaylistPlaying() {
        boolean playing = this.audioService != null && this.playlist != null && this.playlist.isCompatible(this.audioService.getPlaylist());
        return playing;
    }

    /**
     * Builds a plain-text SEND intent. While the service is active, the text is the "listening to"
     * sentence for its title, left out when the title is empty or the no-track placeholder,
     * followed by the current item's URL. Otherwise the text describes the playlist's current
     * item. If both give nothing, the theme name fills the template.
     */
    private Intent createShareIntent() {
        String nowPlaying;
        String shareText;
        shareText = "";
        if (this.audioService != null && this.audioService.isActive()) {
            AudioItem audioItem;
            nowPlaying = this.audioService.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, new Object[]{nowPlaying});
            }
            if ((audioItem = this.audioService.getCurrentItem()) != null) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + audioItem.getUrl();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            shareText = this.describeItem(this.playlist.getCurrentItem());
        }
        String text = shareText.length() == 0
                ? this.getString(R.string.listening_to, new Object[]{UiHelper.getThemeName(this, this.currentPosition)})
                : shareText;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * Puts the spinner into the refresh action when the menu item exists. Otherwise it sets
     * refreshInProgress so that onCreateOptionsMenu shows the spinner once the item is created.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
        } else {
            this.refreshInProgress = true;
        }
    }

    /**
     * Also clears the pending flag, so a menu created later does not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshInProgress = false;
    }

    /**
     * The manager saves its static current playlist, so this points that slot at the activity's
     * playlist before starting the save.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.action.SAVE", null, this, Podcast3900_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3900_playlist.json");
        Podcast3900_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Binds to the audio service with a START action and player type 2, without calling
     * startService. The bound and binding flags keep calls from onStart and the cache receiver
     * from binding twice.
     */
    final void startAudioService() {
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioServiceConnection, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode buttons. Play pushes the playlist to the service and plays
     * its current index, or index 0 without a playlist, while pause and stop go straight to the
     * service. Previous and next go through the service only when it is on this playlist;
     * otherwise they move the playlist's index locally and redraw. Shuffle toggles between
     * SEQUENTIAL and SHUFFLE.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.updatePlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.next) {
                if (this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (this.getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                    this.setShuffleMode(shuffleMode, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                    this.setShuffleMode(shuffleMode, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles from the mode saved in preferences rather than from the playlist:
                // OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
                RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the list position the menu was built for, and adding listOffset turns it into
     * a playlist index. The group id picks the action and matches the groups added in
     * onCreateContextMenu. An item id of -1, or an unknown group, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == -1) {
            handled = super.onContextItemSelected(item);
        } else {
            int position = itemId + this.listOffset;
            switch (item.getGroupId()) {
                default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
                // Download and play skips live streams. With a cache service set, the download is
                // queued directly. Otherwise an AUTOPLAY download intent goes to the cache
                // service, and its DOWNLOADED broadcast starts playback through the cache
                // receiver.
                case 11: {
                    if (this.playlist == null) break;
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable()) {
                        if (audioItem.getStreamInfo().isLive()) break;
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(audioItem.getUrl(), false, true);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUrl());
                        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                        this.startService(intent);
                        break;
                    }
                    break;
                }
                // The same download path as download-and-play, but without AUTOPLAY, so a finished
                // file is only cached.
                case 12: {
                    if (this.playlist == null) break;
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem == null || !audioItem.isDownloadable() || audioItem.getStreamInfo().isLive()) break;
                    if (this.audioCacheService != null) {
                        this.audioCacheService.download(audioItem.getUrl(), false, false);
                        break;
                    }
                    Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUrl());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    this.startService(intent);
                    break;
                }
                case 13: {
                    // Cancelling needs a cache service; without one the item does nothing.
                    if (this.playlist == null || this.audioCacheService == null) break;
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem == null) break;
                    this.audioCacheService.cancelDownload(audioItem.getUrl());
                    break;
                }
                case 14: {
                    // Stream and play both start playback through playTrack.
                    this.playTrack(position);
                    break;
                }
                case 15: {
                    this.playTrack(position);
                    break;
                }
                case 16: {
                    // Pause and stop act only when the row is the current track of a service that
                    // holds a compatible playlist.
                    if (this.audioService == null || this.playlist == null) break;
                    boolean isCurrent = this.playlist.isCompatible(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    if (!isCurrent) break;
                    this.audioService.updatePlaylist();
                    this.audioService.setUserRequested(true);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    break;
                }
                case 17: {
                    if (this.audioService == null || this.playlist == null) break;
                    boolean isCurrent = this.playlist.isCompatible(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    if (!isCurrent) break;
                    this.audioService.updatePlaylist();
                    this.audioService.setUserRequested(true);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    break;
                }
                // Rewind for the current track seeks the service to 0 and clears the stored
                // offset. For any other row it only resets the offset in the cache service. The
                // list redraws whenever either change was made.
                case 18: {
                    if (this.audioService == null || this.playlist == null) break;
                    boolean changed;
                    if (this.playlist.isCompatible(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.updatePlaylist();
                        this.audioService.setUserRequested(true);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.putInt(this.playlist.getFile(position), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.putInt(this.playlist.getFile(position), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 19: {
                    // Deletes the cached file, either directly or through a DELETE intent. The
                    // cache receiver shows a toast when the deleted URI is in this playlist.
                    if (this.playlist == null) break;
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem == null) break;
                    if (this.audioCacheService != null) {
                        this.audioCacheService.deleteItem(audioItem.getUrl());
                        break;
                    }
                    Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUrl());
                    this.startService(intent);
                    break;
                }
                case 4: {
                    // Shares the selected row's description, not the now-playing text that the
                    // options menu shares.
                    if (!this.shareMenuEnabled) break;
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            String description = this.describeItem(audioItem);
                            String shareText = description.length() == 0
                                    ? this.getString(R.string.listening_to, new Object[]{UiHelper.getThemeName(this, this.currentPosition)})
                                    : description;
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                    break;
                }
                case 2: {
                    // Set-as-sound groups 2, 3 and 1 map to sound types 2, 4 and 1, and each runs
                    // only when its menu flag is enabled.
                    if (!this.notificationMenuEnabled) break;
                    this.setItemAsSound(position, 2);
                    break;
                }
                case 3: {
                    if (!this.alarmMenuEnabled) break;
                    this.setItemAsSound(position, 4);
                    break;
                }
                case 1: {
                    if (!this.ringtoneMenuEnabled) break;
                    this.setItemAsSound(position, 1);
                    break;
                }
                case 6: {
                    // Records the row and opens dialog 3, whose onPrepareDialog starts the
                    // metadata fetch for trackInfoItem.
                    if (this.playlist == null) break;
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        audioItem.getStreamInfo().isLive();
                        this.trackInfoItem = audioItem;
                        this.showDialog(3);
                    }
                    break;
                }
            }
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        if (this.currentPosition == -1) {
            this.currentPosition = UiHelper.getThemeId(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            UiHelper.applyActionBarStyle(actionBar, false, resourceHelper.getThemeResource(this, "button_grid"));
            UiHelper.applyActionBarTheme(this, actionBar, this.currentPosition);
        }
        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean hasTrackInfoState = false;
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // Track info counts as in progress when an item was being fetched or the dialog was
            // showing.
            hasTrackInfoState = this.trackInfoItem != null ? true : this.showingTrackInfo;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // Auto-play is never carried over from an earlier instance.
        this.autoPlayPending = false;
        if (!Podcast3900_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.loadFromResources(this, R.array.Podcast3900_track_types, R.array.Podcast3900_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Max age is 0 while track info was showing or being fetched, and 86400000 ms, one
                // day, otherwise.
                long maxAge = this.showingTrackInfo || hasTrackInfoState ? 0L : 86400000L;
                this.loadPlaylist(maxAge);
            } else {
                this.playlist = new PlaylistExpander(this).setFileName("Podcast3900/podcast_playlist_245542_236075_3900")
                        .setResources(this, R.array.Podcast3900_track_files, R.array.Podcast3900_track_titles,
                                R.array.Podcast3900_track_descriptions, R.array.Podcast3900_track_types)
                        .setExpandMode(ExpandMode.MANUAL).setShuffleMode(this.getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                        .setItemClass("com.mivorio.dev236075.app245542.Podcast3900_Episode").build();
                this.setupListAdapter(listView);
            }
        } else {
            // Without a saved bundle the expandable flags are recomputed here; with one, they were
            // restored above.
            if (bundle == null) {
                this.playlistExpandable = Playlist.loadFromResources(this, R.array.Podcast3900_track_types, R.array.Podcast3900_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // An expansion still running from before gets its spinner back.
            if (Podcast3900_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        this.setVolumeControlStream(3);
        AdManager.showBannerAd(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        ThemeApplier.apply(this);
        Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        boolean isCurrent = true;
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.audioCacheService != null) {
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.isDownloaded()
                        && !this.audioCacheService.isReady(audioItem.getUrl())) {
                    if (downloadMenuEnabled) {
                        String url = audioItem.getUrl();
                        CacheStatus status;
                        // Download is offered only when the URL is not queued, downloading,
                        // downloaded or playing in the cache.
                        boolean canDownload = this.audioCacheService != null
                                && (status = this.audioCacheService.getState(url)) != CacheStatus.QUEUED
                                && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;
                        if (canDownload) {
                            // Download-and-play is hidden while the URL is streaming, but the
                            // plain download item stays.
                            if (this.audioCacheService.getState(audioItem.getUrl()) != CacheStatus.STREAMING) {
                                contextMenu.add(11, adapterInfo.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(12, adapterInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String url = audioItem.getUrl();
                    if (this.audioCacheService != null && this.audioCacheService.getState(url) == CacheStatus.DOWNLOADING) {
                        contextMenu.add(13, adapterInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String streamUrl = audioItem.getUrl();
                    CacheStatus streamStatus;
                    // Stream is hidden once the URL is streaming, downloading, downloaded or
                    // playing.
                    boolean canStream = this.audioCacheService != null
                            && (streamStatus = this.audioCacheService.getState(streamUrl)) != CacheStatus.STREAMING
                            && streamStatus != CacheStatus.DOWNLOADING && streamStatus != CacheStatus.DOWNLOADED
                            && streamStatus != CacheStatus.PLAYING;
                    if (canStream) {
                        contextMenu.add(14, adapterInfo.position, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrent stays true only when the service holds a compatible playlist and
                    // this row is its current index.
                    if (!(this.audioService != null && this.playlist.isCompatible(this.audioService.getPlaylist()))
                            || !this.playlist.isCurrentIndex(position)) {
                        isCurrent = false;
                    }
                    if (isCurrent && this.audioService.isPlaying()) {
                        contextMenu.add(16, adapterInfo.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        contextMenu.add(17, adapterInfo.position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getInt(audioItem.getUrl()) > 0) {
                        // For rows other than the current one, rewind appears when the cache
                        // service has a positive saved offset for the URL.
                        contextMenu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (!(this.audioService != null && this.playlist.isCompatible(this.audioService.getPlaylist()))
                            || !this.playlist.isCurrentIndex(position)) {
                        isCurrent = false;
                    }
                    PlayerState playerState = this.playlist.getPlayerState();
                    // Play is offered for any other row, and for the current row unless it is
                    // already Playing.
                    if (!isCurrent || playerState != PlayerState.Playing) {
                        contextMenu.add(15, adapterInfo.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            contextMenu.add(16, adapterInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                        // Stop appears for the current row in every state except Stopped,
                        // including Preparing.
                        if (playerState != PlayerState.Stopped) {
                            contextMenu.add(17, adapterInfo.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getInt(audioItem.getUrl()) > 0) {
                        contextMenu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (audioItem != null && this.audioCacheService.isReady(audioItem.getUrl())) {
                        contextMenu.add(19, adapterInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (this.shareMenuEnabled) {
                contextMenu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
                contextMenu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case 0: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DismissClickListener5(this)).setOnCancelListener(new PodcastCancelListener22(this)).create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener22(this));
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.inflateThemedMenu(menuInflater, menu, true);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.albumArtView != null) {
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = this.listOffset + position;
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast3900_Episode.class);
            intent.addFlags(67108864);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast3900_PlaylistManager.setCurrentPlaylist(this.playlist);
            AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            default: {
                handled = false;
                break;
            }
            case R.id.preferences: {
                this.startActivity(new Intent(this, PodcastPreferences.class));
                break;
            }
            case R.id.refresh: {
                // Refresh saves the scroll position first, so the rebound adapter returns to the
                // same rows.
                this.savePlaybackPosition();
                this.expandPlaylist();
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                break;
            }
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                this.setShuffleMode(shuffleMode, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                this.setShuffleMode(shuffleMode, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case R.id.goto_current_track: {
                // Uses the same visibility test as onPrepareOptionsMenu, and shows a toast when
                // there is no current track.
                if (this.playlist != null && this.audioService != null) {
                    boolean compatible = this.playlist.isCompatible(this.audioService.getPlaylist());
                    int currentIndex = this.playlist.getCurrentIndex();
                    if (!compatible || currentIndex == -1) {
                        Toast.makeText(this, R.string.no_current_track, 1).show();
                        break;
                    }
                    Intent intent = new Intent(this, Podcast3900_Episode.class);
                    intent.addFlags(67108864);
                    intent.putExtra("TRACK_INDEX", currentIndex);
                    Podcast3900_PlaylistManager.setCurrentPlaylist(this.playlist);
                    this.startActivity(intent);
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, 1).show();
                break;
            }
        }
        return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // Stores the scroll and player position every time the activity leaves the foreground.
        this.savePlaybackPosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        titleView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View view = this.trackInfoView.findViewById(R.id.artist_heading);
                View view2 = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }
                view = this.trackInfoView.findViewById(R.id.album_heading);
                view2 = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }
                view = this.trackInfoView.findViewById(R.id.year_heading);
                view2 = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }
                view = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                view2 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(0);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }
                view = this.trackInfoView.findViewById(R.id.description_heading);
                view2 = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(0);
                    }
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(0);
                        // Only the description section restores a scroll position, and it is
                        // posted to the scroll view rather than applied at once.
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable8(this, scrollView));
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                    if (textView != null) {
                        textView.setVisibility(8);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = this.trackInfoItem;
            if (audioItem != null) {
                // Live streams are queried by URL with LiveStreamInfoTask; other items go through
                // ItemInfoCallback.
                if (audioItem.getStreamInfo().isLive()) {
                    this.trackInfoItem = audioItem;
                    MetadataCallback6 callback = new MetadataCallback6(this, audioItem);
                    LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
                    this.trackInfoTask = task;
                    task.execute(new String[]{audioItem.getUrl()});
                } else {
                    this.trackInfoItem = audioItem;
                    ItemInfoCallback callback = new ItemInfoCallback(this, audioItem);
                    if (audioItem.isLocal()) {
                        MetadataTask task = new MetadataTask(callback);
                        this.trackInfoTask = task;
                        try {
                            String path = audioItem.getUrl();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // For example, folder "audio" and path "ep1.mp3" give "audio/ep1.mp3".
                            // A null or empty folder, or no playlist yet, uses the path as is.
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
                            // Local items are read from the app's assets. An IOException clears
                            // the task and item, then posts InfoUpdateRunnable for the item
                            // instead of running a task.
                            task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        } catch (IOException iOException) {
                            iOException.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new InfoUpdateRunnable(this, audioItem));
                            }
                        }
                    } else {
                        // Non-local items are loaded by URL with FileLoadTask.
                        FileLoadTask task = new FileLoadTask(callback);
                        this.trackInfoTask = task;
                        task.execute(new String[]{audioItem.getUrl()});
                    }
                }
            } else if (this.handler != null) {
                // With no item to look up, an error runnable is posted instead.
                this.handler.post(new ToastErrorRunnable22(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            if (this.playlist == null || this.audioService == null) {
                menuItem.setVisible(false);
            } else {
                boolean compatible = this.playlist.isCompatible(this.audioService.getPlaylist());
                int currentIndex = this.playlist.getCurrentIndex();
                menuItem.setVisible(compatible && currentIndex != -1);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus playlistStatus = Podcast3900_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Keeps the list's saved state until onResume applies it and clears the field.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is written only while the dialog is showing; otherwise onCreate falls
        // back to 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        UiHelper.updateActionBarTheme(this.getSupportActionBar(), this.currentPosition);
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        this.startAudioService();
        if (!this.cacheServiceBound && !this.cacheServiceBinding) {
            this.cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
            this.bindService(intent, this.audioCacheConnection, 1);
        }
        if (this.audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new Podcast3900$AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null) {
                this.registerReceiver(this.audioCacheReceiver, intentFilter);
            }
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            // The audio receiver acts only on STATE_CHANGED, POSITION_CHANGED and ERROR among
            // these actions.
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Podcast3900$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Podcast3900$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Podcast3900$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Podcast3900_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.cacheLoadTask != null) {
            this.cacheLoadTask.cancel(true);
            this.cacheLoadTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.getListAdapter();
        if (playlistAdapter != null) {
            // The adapter's cache reference is cleared before the cache service is unbound.
            playlistAdapter.setAudioCache((AudioCache) null);
        }
        if (this.cacheServiceBound) {
            this.unbindService(this.audioCacheConnection);
            this.cacheServiceBound = false;
            this.cacheServiceBinding = false;
        }
        if (this.audioCacheReceiver != null) {
            this.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        // With progressBar null, the audio receiver skips position updates until the field is set
        // again.
        this.progressBar = null;
        // Clears the spinner and its pending flag, so a stopped activity does not resume showing a
        // stale refresh.
        this.hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
