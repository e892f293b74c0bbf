/*
 * Shows an audio playlist in a list activity and drives playback through a bound AudioService and
 * downloads through a bound AudioCacheService. onCreate either builds the playlist at once from
 * bundled resource arrays or asks Podcast3932_PlaylistManager to load or expand it. The result
 * comes back as a broadcast to one of four receivers that onStart registers along with both
 * service bindings, and that onStop unregisters and unbinds. List rows open Podcast3932_Episode,
 * while the long-press menu is built in onCreateContextMenu from cache and player state and
 * dispatched by group id in onContextItemSelected. Shuffle and repeat changes go to both playlist
 * and service, and repeat is also stored in shared preferences.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast3932 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Gates the download entries of the long-press menu and is what getPlaybackMode returns; no
     * code in this class assigns it again.
     */
    private static boolean downloadOptionsEnabled = true;
    /**
     * Shared by all instances; onCreate loads its "button_grid" entry for the action bar.
     */
    private static ThemeHelper themeLoader = new ThemeHelper();
    AudioCache adapterListener;
    /**
     * Null until the player connection delivers the bound service and again after onDestroy, so
     * most uses check it or are reached only through isPlayingPlaylist.
     */
    AudioService audioService;
    private Podcast3932$AudioServiceReceiver audioServiceReceiver;
    /**
     * Set when onStart asks to bind the cache service and cleared in onStop; together with
     * cacheServiceBound it keeps onStart from binding a second time while a connection is pending
     * or live.
     */
    private boolean cacheServiceBinding;
    private Podcast3932$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast3932$PlaylistManagerReceiver playlistManagerReceiver;
    private PlayMode playerType = PlayMode.STREAM;
    /**
     * The list shown and the one handed to the player; PlaylistManagerReceiver replaces it and the
     * other receivers read it directly.
     */
    Playlist playlist;
    private View trackInfoView;
    boolean cacheServiceBound;


    /**
     * Created with the activity on the main thread, so the tasks onPrepareDialog posts to it run
     * there.
     */
    private final Handler mainHandler = new Handler();
    /**
     * List scroll state written in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Keeps the refresh item in the options menu; onCreate derives it from playlistExpandable or
     * restores it from saved state.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
     * replays it.
     */
    private boolean refreshInProgress;
    /**
     * Saved and restored with the instance state; onPrepareDialog fills the track info dialog only
     * while it is true.
     */
    boolean showingTrackInfo;
    private boolean shareEnabled = true;

    private ProgressTicker2 progressPoller = new ProgressTicker2(new VisibilityToggler(
            this));
   Runnable updateRunnable = new ProgressUpdater3(this);
    /**
     * Stays false in this class, so onCreateOptionsMenu removes the share action and sharing goes
     * through the long-press menu.
     */
    private boolean shareMenuEnabled = false;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null whenever that item was
     * removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Last text passed to setTrackTitle, kept so it survives recreation of the activity.
     */
    private String statusText;
    /**
     * Found lazily by AudioServiceReceiver and setCurrentTimeText and cached here.
     */
    TextView currentTimeView;
    /**
     * playerBound and playerBinding together keep bindPlayerService and playTrack from binding the
     * player twice; onStop unbinds and clears both.
     */
    boolean playerBound = false;
   /**
    * Track info fields shown by dialog 2; onSaveInstanceState stores each under its own key and
    * onCreate reads them back.
    */
   String trackInfoTitle;
    String trackInfoShoutcast;
    String trackInfoYear;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoDescription;
    private TextView trackTitleView;
    private ImageView backgroundView;
    /**
     * Item whose info is being fetched; saved under "GettingTrackInfo", and onCreate treats a
     * restored one as pending track info when picking the playlist load age.
     */
    AudioItem trackInfoItem;
    /**
     * Cache-status task; onStop cancels and clears it.
     */
    CacheStatusTask loadTask;
    /**
     * Vertical scroll of the track info dialog, saved so it can be restored after recreation.
     */
    int trackInfoScrollY;
    /**
     * Bound cache service or null; when null, downloads and deletes fall back to intents sent to
     * AudioCacheService and cancelling does nothing.
     */
    AudioCacheService audioCacheService;

    private Podcast3932$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * One reused toast, so quick shuffle or repeat toggles replace its text instead of queueing
     * new toasts.
     */
    private Toast toast = null;

    private boolean playerBinding = false;

    private ServiceConnection playerConnection = new SecondaryServiceConnection(this);
    private ServiceConnection cacheConnection = new PodcastCacheConnection2(this);
    /**
     * The three set-as-sound flags start false and onCreateContextMenu adds no entries for groups
     * 1 to 3, so setAsSound is reached only if these change.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Cleared in onCreate; when set, updateListAdapter may start track 0 and then clears it.
     */
    boolean pendingSelectionSync;
    /**
     * Added to each list position to give the playlist index used by the long-press menu and row
     * clicks.
     */
    private int playlistOffset;
    /**
     * Fetch started in onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    private boolean retainingInstance;
    boolean hasLoaded = false;
    /**
     * -1 means not resolved yet; onCreate fills it only in that case.
     */
    int themeId = -1;
    SeekBar seekBar;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;


    /**
     * Builds share text: the title, an optional parenthesised artist, album and short date, then
     * the URL, all passed into the listening_to format. Example: title Intro, artist Ann, no album
     * or date gives "Intro (Ann) <url>". Without a title only the URL is used, and a null item or
     * empty URL gives an empty argument.
     */
    private String describeTrack(AudioItem item) {
        String track;
        String url;

        if (item != null && (track = item.getTitle()) != null
                && track.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String date = item.getDate();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasDate = date != null && date.length() > 0;

            // Parentheses appear only when at least one of artist, album and date is non-empty,
            // joined by ", " in that order.
            if (hasArtist || hasAlbum || hasDate) {
                String extra = "(";
                if (hasArtist) {
                    extra += artist;

                    if (hasAlbum) {
                        extra += ", " + album;
                    }

                    if (hasDate) {
                        // The date string is parsed by DateParser and formatted with the DateUtils
                        // date-only, abbreviated flags for the device locale.
                        long ts = DateParser.parse(date)
                                .getTime();
                        extra += ", "
                                + DateUtils
                                .formatDateTime(this,
                                        ts,
                                        DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else if (hasAlbum) {
                    extra += album;

                    if (hasDate) {
                        long ts = DateParser.parse(date)
                                .getTime();
                        extra += ", "
                                + DateUtils
                                .formatDateTime(this,
                                        ts,
                                        DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);
                    }
                } else if (hasDate) {
                    long ts = DateParser.parse(date)
                            .getTime();
                    extra += DateUtils
                            .formatDateTime(this,
                                    ts,
                                    DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                }

                extra += ")";
                track += " " + extra;
            }

            // The url variable is reused to hold the whole text, and the item URL follows after a
            // space.
            url = track;

            if (url.length() > 0) {
                url += " ";
            }

            url += item.getUrl();
        } else {
            url = item != null ? item.getUrl() : null;

            if ((url == null) || (url.length() <= 0)) {
                url = "";
            } else {
                url = item.getUrl();
            }
        }

        return getString(R.string.listening_to, url);
    }

    /**
     * Asks SetRingtoneService to install a playlist item as a system sound; type uses the codes of
     * getSoundTypeName: 1 ringtone, 2 notification, 4 alarm. It refuses with a toast when external
     * storage is not mounted, there is no playlist or item, the item is a live stream, or a
     * ringtone is asked for on a device without a phone radio.
     */
    private void setAsSound(int index, int type) {
        String state = Environment.getExternalStorageState();
        // Checked before anything else, so it applies even when no playlist exists; the message
        // names the sound type.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            String cannotWriteMessage = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type));
            Toast.makeText(this, cannotWriteMessage, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist != null) {
            if (playlist.hasIndex(index)) {
                item = playlist.getItem(index);
            }
            if (item != null) {
                AudioStreamInfo info = item.getStreamInfo();
                if (info.isLive()) {
                    String message = getString(R.string.unable_to_set_live_stream,
                            getSoundTypeName(type));
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    return;
                }

                TelephonyManager telephonyManager = (TelephonyManager) this
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // a missing telephony service is treated as a phone
                boolean useMobile = !(telephonyManager != null
                        && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                // Only the ringtone code is refused here; notification and alarm requests go ahead
                // on such devices.
                if (!useMobile && (type == 1)) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
                // The service reports back with RINGTONE_SET or ERROR broadcasts to
                // SetRingtoneReceiver.
                this.startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks Podcast3932_PlaylistManager to load the saved playlist file; the answer reaches
     * PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the latter leading to
     * expandPlaylist. onCreate passes 0 while track info is involved and 86400000, one day,
     * otherwise; onRestart passes one day.
     */
    private void loadPlaylist(long maxAgeMillisecs) {

        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.action.LOAD",
                null, this, Podcast3932_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                "Podcast3932_playlist.json");
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivitySaved(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode buttons by view id; play, pause and stop need a bound service
     * and do nothing otherwise.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                // The playlist is pushed to the service before PLAY so TRACK_INDEX indexes that
                // list; with no playlist, index 0 is sent.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                this.startService(intent);
            }
            return;
        }

        if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                this.startService(intent);
            }
            return;
        }

        if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                this.startService(intent);
            }
            return;
        }

        if (viewId == R.id.prev) {
            // When the service plays another playlist, prev and next only move this playlist's
            // cursor and redraw; otherwise the service moves the track, and isPlayingPlaylist
            // being true guarantees audioService is non-null there.
            if (!isPlayingPlaylist()) {
                if (this.playlist != null) {
                    this.playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());
                this.startService(intent);
            }
            return;
        }

        if (viewId == R.id.next) {
            if (!isPlayingPlaylist()) {
                if (this.playlist != null) {
                    this.playlist.advance(AdvanceMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Intent intent = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());
                this.startService(intent);
            }
            return;
        }

        if (viewId == R.id.indicator_shuffle_box) {
            String toastText;
            ShuffleMode shuffleMode;

            // Toggle rule: SEQUENTIAL becomes SHUFFLE, any other mode becomes SEQUENTIAL.
            if (this.getPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
                toastText = getString(R.string.audio_shuffle_is_on);
                shuffleMode = ShuffleMode.SHUFFLE;
            } else {
                toastText = getString(R.string.audio_shuffle_is_off);
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
            setShuffleMode(shuffleMode, toastText);

            return;
        }

        if (viewId == R.id.indicator_repeat_box) {
            String toastText;
            // Reads the stored mode, not the playlist's, so the cycle continues from what
            // setRepeatMode last saved: OFF to ONE_TRACK to ALL_TRACKS to OFF. valueOf throws on a
            // stored name that is not a RepeatMode.
            RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences(
                    "com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE)
                    .getString("REPEAT_MODE", RepeatMode.OFF.name()));

            switch (repeatMode) {
                case OFF:
                    toastText = getString(R.string.repeating_current_song);
                    repeatMode = RepeatMode.ONE_TRACK;
                    break;
                case ONE_TRACK:
                    toastText = getString(R.string.repeating_all_songs);
                    repeatMode = RepeatMode.ALL_TRACKS;
                    break;
                case ALL_TRACKS:
                    toastText = getString(R.string.repeat_is_off);
                    repeatMode = RepeatMode.OFF;
                    break;
                default:
                    return;
            }

            setRepeatMode(repeatMode, toastText);
            return;
        }

    }

    /**
     * Dispatches long-press entries by group id, matching onCreateContextMenu: 4 share, 6 track
     * info, 11 download and play, 12 download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop,
     * 18 rewind, 19 delete, 1 to 3 set as sound. Each item id is the list position, so adding
     * playlistOffset gives the playlist index; position 2 with offset 0 is track 2. Handled groups
     * return true even when nothing was done.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        final int offsetIndex;

        if (id != -1) {
            offsetIndex = id + this.playlistOffset;

            switch (item.getGroupId()) {
                case 1:
                    if (this.ringtoneEnabled) {
                        setAsSound(offsetIndex, 1);
                    }

                    return handled;
                case 2:
                    if (this.notificationEnabled) {
                        setAsSound(offsetIndex, 2);
                    }

                    return handled;
                // Group 3 maps to sound type 4, the alarm code of getSoundTypeName.
                case 3:
                    if (this.alarmEnabled) {
                        setAsSound(offsetIndex, 4);
                    }

                    return handled;
                case 4:
                    if (this.shareEnabled) {
                        Intent intent1 = null;

                        if (playlist != null) {
                            AudioItem audioItem1 = playlist.getItem(offsetIndex);

                            if (audioItem1 != null) {
                                // Same describeTrack text that createShareIntent uses when no
                                // player is active.
                                String text = this.describeTrack(audioItem1);

                                if (text.length() == 0) {
                                    String skinName = UiHelper.getDefaultLabel(this, themeId);
                                    text = getString(R.string.listening_to, skinName);
                                }

                                intent1 = new Intent("android.intent.action.SEND");
                                intent1.setType("text/plain");
                                intent1.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }

                        if (intent1 != null) {
                            this.startActivity(intent1);
                        }
                    }

                    return handled;
                case 6:
                    if (this.playlist != null) {
                        AudioItem audioItem2 = this.playlist.getItem(offsetIndex);

                        if (audioItem2 != null) {
                            audioItem2.getStreamInfo().isLive();
                            this.trackInfoItem = audioItem2;
                            // Dialog 3 is the progress dialog; onPrepareDialog for it starts
                            // fetching info for trackInfoItem.
                            this.showDialog(3);
                        }
                    }

                    return handled;
                case 11:
                    if (this.playlist != null) {
                        AudioItem item2 = this.playlist.getItem(offsetIndex);

                        if (item2 != null) {
                            // Only remote items that are not live streams are downloaded; others
                            // are silently ignored.
                            if (item2.isRemote() && !item2.getStreamInfo().isLive()) {
                                // Uses the bound cache service directly or starts it with a
                                // DOWNLOAD intent; the third download argument and the AUTOPLAY
                                // extra are true here and false in group 12. With AUTOPLAY,
                                // AudioCacheServiceReceiver plays the track when DOWNLOADED or
                                // ALREADY_IN_CACHE arrives.
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(item2.getUrl(), false, true);
                                } else {
                                    Intent intent2 = new Intent(
                                            "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent2.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                                            item2.getUrl());
                                    intent2.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
                                    this.startService(intent2);
                                }
                            }
                        } else {
                            return handled;
                        }
                    }

                    return handled;
                case 12:
                    if (this.playlist != null) {
                        AudioItem item3 = this.playlist.getItem(offsetIndex);

                        if (item3 != null) {
                            if (item3.isRemote() && !item3.getStreamInfo().isLive()) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(item3.getUrl(), false,
                                            false);
                                } else {
                                    Intent intent3 = new Intent(
                                            "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent3.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                                            item3.getUrl());
                                    intent3.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                                    this.startService(intent3);
                                }
                            }
                        } else {
                            return handled;
                        }
                    }

                    return handled;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if ((this.playlist != null) && (this.audioCacheService != null)) {
                        AudioItem item4 = this.playlist.getItem(offsetIndex);

                        if (item4 != null) {
                            this.audioCacheService.cancelDownload(item4.getUrl());
                        }
                    }

                    return handled;
                case 14:
                    // Stream and play both go through playTrack with the same index.
                    this.playTrack(offsetIndex);
                    return handled;
                case 15:
                    this.playTrack(offsetIndex);
                    return handled;
                case 16:
                    // Pause and stop reach the service only when this row is the current track of
                    // the playlist the service is playing.
                    if ((this.audioService != null) && (this.playlist != null)
                            && (this.playlist.matches(this.audioService.getPlaylist()))
                            && this.playlist.isCurrent(offsetIndex)) {
                        this.audioService.updatePlaylist();
                        this.audioService.setShouldPlay(true);
                        Intent intent5 = new Intent(this.audioService.getPauseAction(), null, this,
                                this.audioService.getClass());
                        this.startService(intent5);
                    }

                    return handled;
                case 17:
                    if ((this.audioService != null) && (this.playlist != null)
                            && (this.playlist.matches(this.audioService.getPlaylist()))
                            && this.playlist.isCurrent(offsetIndex)) {
                        this.audioService.updatePlaylist();
                        this.audioService.setShouldPlay(true);
                        Intent intent7 = new Intent(this.audioService.getStopAction(),
                                null, this, this.audioService.getClass());
                        this.startService(intent7);
                    }

                    return handled;
                case 18:
                    if ((this.audioService != null) && (this.playlist != null)) {
                        boolean modified = false;
                        boolean isCurrent = this.playlist.matches(this.audioService.getPlaylist())
                                && this.playlist.isCurrent(offsetIndex);

                        // For the current track the player seeks to 0; in either case the stored
                        // position for the URL is set to 0 where the cache service is bound, and
                        // playTrack later sends that value as SEEK_TO.
                        if (isCurrent) {
                            this.audioService.updatePlaylist();
                            this.audioService.setShouldPlay(true);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.putInt(this.playlist.getUrl(offsetIndex),
                                        0);
                            }

                            modified = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.putInt(this.playlist.getUrl(offsetIndex), 0);
                            modified = true;
                        }

                        // Redraws only when a position was actually reset.
                        if (modified) {
                            BaseAdapter adapter2 = (BaseAdapter) this.getListAdapter();
                            if (adapter2 != null) {
                                adapter2.notifyDataSetChanged();
                            }
                        }
                    }

                    return handled;
                case 19:
                    if (this.playlist != null) {
                        AudioItem item5 = this.playlist.getItem(offsetIndex);
                        if (item5 != null) {
                            // Deletes through the bound cache service or a DELETE intent; the
                            // DELETED broadcast then lets AudioCacheServiceReceiver show a toast.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(item5.getUrl());
                            } else {
                                Intent intent9 = new Intent(
                                        "com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent9.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI",
                                        item5.getUrl());
                                this.startService(intent9);
                            }
                        }
                    }

                    return handled;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);

        // themeId starts at -1, so it is resolved here unless already set.
        if (themeId == -1) {
            themeId = UiHelper.getThemeId(this);
        }

        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            UiHelper.setupActionBar(ab, false, themeLoader.load(this, "button_grid"));
            UiHelper.applyActionBarTheme(this, ab, themeId);
        }

        ListView lv = this.getListView();
        registerForContextMenu(lv);


        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean showTrackInfoAtStart = false;

        // A saved trackInfoItem means an info fetch was under way; that or a shown dialog makes
        // the playlist load below use max age 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo", false);
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (trackInfoItem != null) {
                showTrackInfoAtStart = true;
            } else {
                showTrackInfoAtStart = showingTrackInfo;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the restored status text back into the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSelectionSync = false;

        // With the manager idle, an expandable playlist is requested from it and arrives later
        // through PlaylistManagerReceiver, while a fixed one is built here from the resource
        // arrays and shown at once.
        if (!Podcast3932_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.loadExpandable(this, R.array.Podcast3932_track_types, R.array.Podcast3932_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                loadPlaylist(
                        (showingTrackInfo || showTrackInfoAtStart) ? 0
                                : 86400000);
            } else {
                this.playlist = new PlaylistExpander(this)
                        .setFilePath("Podcast3932/podcast_playlist_245542_236075_3932")
                        .setResources(this, R.array.Podcast3932_track_files,
                                R.array.Podcast3932_track_titles,
                                R.array.Podcast3932_track_descriptions,
                                R.array.Podcast3932_track_types).setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(this.getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setItemClass(
                                "com.mivorio.dev236075.app245542.Podcast3932_Episode").build();

                this.updateListAdapter(lv);
            }
        } else {
            // The manager is busy, so its broadcast will install the playlist; on a fresh start
            // only the refresh flags are derived, and the spinner is shown during an expansion.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.loadExpandable(this, R.array.Podcast3932_track_types, R.array.Podcast3932_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Podcast3932_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBannerAd(this, mainLayout);
        ThemeApplier.apply(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listPosition = info.position;
        int realPosition = listPosition + playlistOffset;
        // No header and no entries at all when the position does not map to a playlist item.
        if ((playlist == null) || (!playlist.hasIndex(realPosition))) {
            return;
        }

        AudioItem item = playlist.getItem(realPosition);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Every play, download and rewind entry needs the bound cache service. Without it only
        // Share and Track info appear.
        if (audioCacheService != null) {
            if ((item == null) || (!item.isRemote())
                    || item.isLocal()
                    || (audioCacheService.isReady(item.getUrl()))) {

                // item is local or already in the cache
                boolean currentEqualsItem = false;

                if ((audioService != null) && (playlist.matches(audioService.getPlaylist()))
                        && playlist.isCurrent(realPosition)) {
                    currentEqualsItem = true;
                }

                PlayerState state = playlist.getPlayerState();

                // Play is offered unless this row is the service's current track and the playlist
                // reports Playing.
                if (state != PlayerState.Playing || !currentEqualsItem) {
                    menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                }

                if (currentEqualsItem) {
                    // Pause while playing or preparing, stop unless stopped; the state comes from
                    // the playlist, not from the service.
                    if ((state == PlayerState.Playing)
                            || (state == PlayerState.Preparing)) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    if (state != PlayerState.Stopped) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                    }

                    // Rewind appears when the player is past 0 on the current track, or when a
                    // position above 0 is stored for another track.
                    if ((audioService != null) && (audioService.getPosition() > 0)) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getInt(item.getUrl()) > 0) {
                    menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                }

                // delete the downloaded copy
                if ((item != null) && (audioCacheService.isReady(item.getUrl()))) {
                    menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                }
            } else {
                if (downloadOptionsEnabled) {
                    String url = item.getUrl();
                    CacheStatus st;
                    // Download entries are hidden while the URL is queued, downloading, downloaded
                    // or playing; download-and-play is also hidden while streaming. Example:
                    // QUEUED hides both downloads and cancel but still offers Stream.
                    boolean downloadVisible = audioCacheService != null
                            && (st = audioCacheService.getState(url)) != CacheStatus.QUEUED
                            && st != CacheStatus.DOWNLOADING
                            && st != CacheStatus.DOWNLOADED
                            && st != CacheStatus.PLAYING;
                    if (downloadVisible) {
                        if (audioCacheService.getState(item.getUrl()) != CacheStatus.STREAMING) {
                            menu.add(11, info.position, 0,
                                    R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                    }
                }

                boolean cancelVisible = false;
                String url = item.getUrl();
                if (audioCacheService != null && audioCacheService.getState(url) == CacheStatus.DOWNLOADING) {
                    cancelVisible = true;
                }
                if (cancelVisible) {
                    menu.add(13, info.position, 0,
                            R.string.audio_context_menu_cancel_download);
                }

                String url2 = item.getUrl();
                CacheStatus st2;
                // Stream is hidden while the URL is streaming, downloading, downloaded or playing.
                boolean streamVisible = audioCacheService != null
                        && (st2 = audioCacheService.getState(url2)) != CacheStatus.STREAMING
                        && st2 != CacheStatus.DOWNLOADING
                        && st2 != CacheStatus.DOWNLOADED
                        && st2 != CacheStatus.PLAYING;
                if (streamVisible) {
                    menu.add(14, info.position, 0,
                            R.string.audio_context_menu_stream);
                }

                boolean currentEqualsItem = false;

                if ((audioService != null) && (playlist.matches(audioService.getPlaylist()))
                        && playlist.isCurrent(realPosition)) {
                    currentEqualsItem = true;
                }

                // This branch reads playing and paused from the service rather than from the
                // playlist's player state; currentEqualsItem being true implies audioService is
                // non-null.
                if (currentEqualsItem && audioService.isPlaying()) {
                    menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                }

                if (currentEqualsItem
                        && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

                    if ((audioService != null) && (audioService.getPosition() > 0)) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getInt(item.getUrl()) > 0) {
                    menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                }
            }
        }

        // Share and Track info are added last and regardless of cache state.
        if (this.shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        }


    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids: 0 about box, 2 track info, 3 progress while info is fetched; other ids go to the
        // superclass.
        switch (id) {
            case 0:
                Dialog aboutDialog = AboutDialogFactory.createAboutDialog(this);
                return aboutDialog;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                String title = getString(R.string.track_info_dialog_title);
                builder.setTitle(title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogClickListener2(
                                        this))
                        .setOnCancelListener(new DialogCancelListener3(
                                this));

                AlertDialog dialog = builder.create();
                return dialog;
            case 3:
                String message = getString(R.string.getting_track_info);

                ProgressDialog dialog2 = new ProgressDialog(this);
                dialog2.setMessage(message);
                dialog2.setIndeterminate(true);
                dialog2.setOnCancelListener(new CacheDialogCancelListener(
                        this));

                return dialog2;
        }

        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem
                        .getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        UiHelper.applyMenuTheme(inflater, menu, true);

        // The refresh item is kept only when needRefreshAction is set; it is stored before
        // showRefreshProgress so an earlier spinner request now attaches to it.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService service = audioService;

        // Cancels the fetch started for dialog 3 and drops the service reference; the binding
        // itself was released in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        if (service != null) {
            this.audioService = null;
        }

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }


    @Override
    protected void onListItemClick(ListView l, View v,
                                   int position, long id) {
        // Opens the episode screen for position plus playlistOffset; the playlist travels through
        // Podcast3932_PlaylistManager.setCurrentPlaylist because only the index goes in the
        // intent. The start is wrapped in a StartActivityTask and handed to
        // AdManager.showInterstitialAd, and CLEAR_TOP brings an existing episode screen forward
        // instead of stacking another.
        int realPosition = position + playlistOffset;

        if (realPosition >= 0) {
            Intent intent = new Intent(this,
                    Podcast3932_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX",
                    realPosition);
            Podcast3932_PlaylistManager.setCurrentPlaylist(playlist);
            AdManager.showInterstitialAd(this,
                    new StartActivityTask(this, intent));
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(
            com.actionbarsherlock.view.MenuItem item) {
        boolean handled = true;

        // Known items return true; unknown ones fall through to UiHelper.handleMenuItem and then
        // to the superclass.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    this.startService(intent);
                }
                break;
            case R.id.preferences:
                Intent prefsIntent = new Intent(this,
                        PodcastPreferences.class);
                this.startActivity(prefsIntent);
                break;

            case R.id.refresh:
                // Scroll position is saved first so updateListAdapter can restore it once the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                this.startActivity(intent);
                break;
            case R.id.shuffle_mode_on:
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items need a playlist and report unhandled without one, while the shuffle
                // items apply to whatever exists.
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.OFF;
                        setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.ONE_TRACK;
                        setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                // Same test onPrepareOptionsMenu uses for this item's visibility, repeated because
                // state may have changed since.
                if ((playlist != null) && (audioService != null)) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();

                    if (samePlaylist && (currentIndex != -1)) {
                        Intent intent4 = new Intent(this,
                                Podcast3932_Episode.class);
                        intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent4.putExtra("TRACK_INDEX", currentIndex);
                        Podcast3932_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent4);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                handled = false;
                break;
        }

        return handled || (UiHelper.handleMenuItem(this, item) || super
                .onOptionsItemSelected(item));

    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // Stores the list scroll position and player state in the activity preferences for
        // updateListAdapter to restore.
        saveListState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set and its view exists; each optional
        // field hides its heading, divider line and text when null or empty.
        if (id == 2) {
            if ((!showingTrackInfo) || (trackInfoView == null)) {
                return;
            }

            TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleView != null) {
                String title;

                // A null or empty title falls back to the no-title string.
                if ((trackInfoTitle != null) && trackInfoTitle.length() > 0) {
                    title = trackInfoTitle;
                } else {
                    title = getString(R.string.track_has_no_title);
                }

                titleView.setText(title);
            }

            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

            if ((trackInfoArtist != null) && trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);

            if ((trackInfoAlbum != null) && trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);

            if ((trackInfoYear != null) && trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

            if ((trackInfoShoutcast != null) && trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }


            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);

            if ((trackInfoDescription != null) && trackInfoDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (textView != null) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);
                    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posted to the scroll view rather than run here, so the scroll happens
                        // after this method returns.
                        scrollView.post(new ScrollToPositionTask3(this, scrollView));
                    }
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch that fits the item: a live-stream task on the URL, a
            // metadata task on an asset file, or a file task on the URL; the task is kept in
            // trackInfoTask so onDestroy can cancel it.
            final AudioItem item = trackInfoItem;

            if (item != null) {
                AudioStreamInfo streamInfo = item.getStreamInfo();

                if (streamInfo.isLive()) {
                    trackInfoItem = item;
                    SecondaryStreamInfoListener infoListener = new SecondaryStreamInfoListener(this, item);
                    LiveStreamInfoTask liveTask = new LiveStreamInfoTask(infoListener);
                    trackInfoTask = liveTask;
                    liveTask.execute(new String[]{item.getUrl()});
                } else {
                    trackInfoItem = item;

                    TrackInfoCallback10 callbacks = new TrackInfoCallback10(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callbacks);
                        trackInfoTask = task;
                        try {
                            String filename = item.getUrl();
                            // Assets inside a playlist folder are opened as folder/url, for
                            // example folder "audio" and url "ep1.mp3" open "audio/ep1.mp3"; a
                            // null or empty folder uses the url alone.
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }

                            AssetFileDescriptor fd = getAssets().openFd(filename);
                            task.execute(fd);
                        } catch (IOException err) {
                            // When the asset cannot be opened the fetch state is cleared and an
                            // EpisodeLoadTask for the item is posted to the main handler.
                            err.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (mainHandler != null) {
                                mainHandler.post(new EpisodeLoadTask(this, item));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(callbacks);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUrl()});
                    }
                }
            } else {
                // Without an item, TrackInfoErrorTask3 is posted instead of starting a fetch.
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoErrorTask3(this));
                }
            }
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Go-to-current-track is visible only when the service plays this playlist and it has a
        // current index.
        boolean matchedPlaylistAndServiceCurrent = false;

        MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrack != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                matchedPlaylistAndServiceCurrent = samePlaylist && (currentIndex != -1);
                gotoCurrentTrack.setVisible(matchedPlaylistAndServiceCurrent);
            } else {
                gotoCurrentTrack.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed: EXPANDED expands again, SAVED reloads with a
        // one-day max age, any other status leaves the list as it is.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Podcast3932_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    /**
     * Creates the PlaylistAdapter on first use with the row layout and the cache service, which
     * may still be null, and later swaps in the current playlist and, once bound, the cache
     * service. Then restores the scroll position saved by saveListState, defaulting to the top.
     */
    void updateListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, playlist,
                        audioCacheService,
                        R.layout.podcast_list_row_podcast3932));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);

                    if (audioCacheService != null) {
                        adapter.setAudioCacheService(audioCacheService);
                    }
                }
            }

            SharedPreferences state = getPreferences(MODE_PRIVATE);

            if (state != null) {
                int index = state.getInt("listIndex", 0);
                int top = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Consumes pendingSelectionSync once; since && binds tighter than ||, track 0 is
            // played when the service is loading, or when it is paused on a different playlist.
            if (pendingSelectionSync && (playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isLoading()
                        || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }

                pendingSelectionSync = false;
            }
        }
    }


    /**
     * Stores the first visible row and its pixel offset, the pair setSelectionFromTop takes in
     * updateListAdapter; with no rows the offset is 0, and commit writes synchronously.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState()
                            .name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and cleared, so later resumes keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a retention for a configuration change; onPause resets the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match the ones onCreate and onRestoreInstanceState read back.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll is measured only while it is shown; otherwise no scroll value is
        // saved and onCreate reads 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                int scrollY = scroller.getScrollY();
                trackInfoScrollY = scrollY;
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);

        ActionBar actionBar = this.getSupportActionBar();
        UiHelper.applyActionBarStyle(actionBar, themeId);
        // The default play mode is read from preferences again on each start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        this.bindPlayerService();

        // The two flags prevent a second bindService for the cache until onStop unbinds and clears
        // them.
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;

            Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this,
                    AudioCacheService.class);
            this.bindService(intent, cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null; onStop unregisters
        // and clears it, keeping registration paired with start and stop.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new Podcast3932$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                this.registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast3932$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Podcast3932$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Podcast3932$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable
                && !Podcast3932_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            playerBinding = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this
                .getListAdapter();

        if (adapter != null) {
            adapter.setAdapterListener(null);
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;

        }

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

        // Cleared so later lookups find the views again; a null seekBar also stops
        // AudioServiceReceiver from updating position.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {

        if (audioService != null) {
        }
    }


    /**
     * Builds a plain-text SEND intent. With an active player it uses the service's track title in
     * the listening_to format, dropped when empty or equal to the no-track string, followed by the
     * current item's URL; otherwise the playlist's current item through describeTrack. Example:
     * active player with no title and item URL u gives just u; an empty result falls back to the
     * theme's default label.
     */
    private Intent createShareIntent() {
        String text;

        if ((audioService != null) && audioService.isActive()) {
            text = audioService.getTrackTitle();

            if (text == null || text.length() <= 0
                    || text.equals(getString(R.string.no_track))) {
                text = "";
            } else {
                text = getString(R.string.listening_to, text);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUrl();
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() == -1) {
                text = "";
            } else {
                AudioItem item = playlist.getCurrentItem();
                text = describeTrack(item);
            }
        } else {
            text = "";
        }

        if (text.length() == 0) {
            String skinName = UiHelper.getDefaultLabel(this, themeId);
            text = getString(R.string.listening_to, skinName);
        }

        Intent commands = new Intent("android.intent.action.SEND");
        commands.setType("text/plain");
        commands.putExtra("android.intent.extra.TEXT", text);
        return commands;
    }

    /**
     * Any code other than 1, 2 and 4 throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }

    /**
     * Prefers the playlist's mode, then the bound service's, then SEQUENTIAL.
     */
    final ShuffleMode getPlaybackOrder() {
        ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Makes index current and, if the player is bound, sends it the playlist and a PLAY intent,
     * seeking to the position stored for the item's URL when that is 0 or more. The item is read
     * from the list adapter, which must already be set; without a bound player only the index
     * changes.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem audiotracks = (AudioItem) getListAdapter().getItem(index);

        if (audiotracks != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setShouldPlay(true);
                Intent intent1 = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent1.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
                if (audioCacheService != null) {
                    int seekPos = audioCacheService.getInt(audiotracks.getUrl());
                    if (seekPos >= 0) {
                        intent1.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
                    }
                }

                this.startService(intent1);
                // Cleared so the next setTrackTitle looks the view up again.
                trackTitleView = null;

                // Binds with the play intent itself when no binding exists yet.
                if (!playerBound) {
                    playerBinding = true;
                    this.bindService(intent1, playerConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Applies the mode to service and playlist, then stores its name under REPEAT_MODE, which
     * onClick reads to pick the next mode. A null or empty toast text shows nothing, as when
     * called from the options menu.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = this.getSharedPreferences(
                "com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            if (toastText != null && toastText.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null) {
                    toast.setText(toastText);
                    toast.show();
                }
            }
        }
    }

    /**
     * Unlike repeat, shuffle is not written to preferences; getPlaybackOrder reads it back from
     * the playlist or the service.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String toastText) {
        if (audioService != null) {
            audioService.setShuffleMode(shuffleMode);
        }

        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
        }

        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(toastText);
            toast.show();
        }
    }

    /**
     * statusText keeps the text for onSaveInstanceState; the view is looked up lazily because
     * onStop and playTrack clear the cached reference.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist with the file path and modes but without the resource arrays onCreate
     * adds, makes it the manager's current one and asks the manager to expand it from those arrays
     * and save the result. The spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING reaches
     * PlaylistManagerReceiver; if the builder returns null, a toast is shown and the adapter is
     * refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(),
                Podcast3932_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this)
                .setFilePath(
                        "Podcast3932/podcast_playlist_245542_236075_3932")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setItemClass(
                        "com.mivorio.dev236075.app245542.Podcast3932_Episode")
                .build();

        if (playlist != null) {
            Podcast3932_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast3932_track_files);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast3932_track_titles);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast3932_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast3932_track_types);
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                    "Podcast3932_playlist.json");
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(this.getListView());
        }
    }

    /**
     * Attaches the spinner when the menu item exists and clears the pending flag; otherwise sets
     * refreshInProgress so onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears both a visible spinner and a pending request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
    /**
     * The manager takes the playlist from its static current slot, so it is set before the SAVE
     * intent goes out.
     */
    final void savePlaylist() {

        Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.action.SAVE",
                null, this, Podcast3932_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                "Podcast3932_playlist.json");
        Podcast3932_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }
    /**
     * True only when both exist and the service's playlist matches this one; the receivers and
     * onClick use it to tell this playlist's playback from another's.
     */
    final boolean isPlayingPlaylist() {
        boolean answer = audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());

        return answer;
    }

    /**
     * Does nothing while bound or while a binding is pending; AudioCacheServiceReceiver calls it
     * after starting an autoplay.
     */
    final void bindPlayerService() {
        if (!playerBound && !playerBinding) {
            playerBinding = true;

            Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
            this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    // true when the audio cache holds a file for the given url
    boolean isCachedFileAvailable(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    //  Static accessors the helper classes call.
    static String formatTime(int position) {
        return TimeFormatter.formatTime(position);
    }

    static boolean isDebugEnabled() {
        // Constant false.
        return false;
    }

    /**
     * Returns downloadOptionsEnabled, the flag that gates the download entries.
     */
    static boolean getPlaybackMode() {
        return downloadOptionsEnabled;
    }

    static void resetTrackInfo(Podcast3932 podcast) {
        podcast.trackInfoItem = null;
    }

    static void resetTrackInfoScroll(Podcast3932 podcast) {
        podcast.trackInfoScrollY = 0;
    }

    static void clearTrackInfoTask(Podcast3932 podcast) {
        podcast.trackInfoTask = null;
    }

    static void setCurrentTimeText(Podcast3932 podcast, String time) {
        // Same lazy lookup as AudioServiceReceiver, sharing the cached field.
        if (podcast.currentTimeView == null)
            podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
        if (podcast.currentTimeView != null)
            podcast.currentTimeView.setText(time);
    }

    //  Rescans the cache state of the list rows; onStop cancels the task held in loadTask.
    static void refreshTrackList(Podcast3932 podcast) {
        // Any task already in loadTask is replaced without being cancelled.
        podcast.loadTask = new CacheStatusTask(podcast);
        podcast.loadTask.execute(new Void[0]);
    }

    static void clearCacheSource(Podcast3932 podcast) {
        podcast.adapterListener = null;
    }
}
