/*
 * Runs playlist LOAD, EXPAND, SAVE and CANCEL requests as an IntentService. onHandleIntent takes
 * queued intents one at a time on a worker thread and reports each outcome as a broadcast.
 * onStartCommand sees CANCEL on the main thread as soon as it arrives and flags the running
 * PlaylistStore or PlaylistExpander. A static currentPlaylist carries state between requests: LOAD
 * sets it, EXPAND builds a larger playlist from it and replaces it, and SAVE writes it, so a load
 * or setCurrentPlaylist must come before EXPAND or SAVE. Every status change goes through
 * setStatus, which also persists it to SharedPreferences so readStatus and the isLoading,
 * isExpanding and isBusy helpers can query progress from any context.
 */
package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3930_PlaylistManager extends IntentService {
    private static final String NAME = "Podcast3930_PlaylistManager";
    private static final String PREFS_NAME = "com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it is shared by every instance in the process and outlives the service between
     * requests; the worker thread and the static accessors read and write it without locking.
     */
    private static Playlist currentPlaylist;
    /**
     * Last status given to setStatus; volatile because onDestroy reads it on the main thread while
     * onHandleIntent updates it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and save; onStartCommand and onDestroy reach it from the main thread
     * to mark it CANCELLED.
     */
    private volatile PlaylistStore playlistStorage;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL intent and never cleared, so once it is true every later LOAD or EXPAND
     * handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets callers seed the playlist that a later EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns the stored playlist only when the load finished, did not fail and is fresh enough;
     * otherwise it returns null and leaves the reason in status. Freshness compares the time just
     * before loading with the stored timestamp. With startTime 1000000 and timestamp 900000 the
     * age is 100000, which passes the default limit of 86400000. A timestamp later than startTime
     * gives a negative age and counts as STALE, and a maxAgePlaylist of 0 or less skips the check.
     */
    private Playlist loadPlaylist(String filename, long maxAgePlaylist) {
        Playlist result = null;
        // Kept in the field rather than a local so onStartCommand can cancel it while load runs.
        playlistStorage = new PlaylistStore();

        if (playlistStorage != null) {
            try {
                // Taken before load so the time spent loading does not count toward the playlist's
                // age.
                long startTime = System.currentTimeMillis();
                playlistStorage.load(this, filename);

                // A cancelled load leaves the status at LOADING and returns null; the caller
                // decides what to report. A failed load sets ERROR_LOADING.
                if (!playlistStorage.isCancelled()) {
                    if (!playlistStorage.hasFailed()) {
                        long playlistAge = startTime - playlistStorage.timestamp;

                        if ((maxAgePlaylist <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgePlaylist))) {
                            result = playlistStorage.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException has to be caught ahead of its superclass IOException; a
                // missing file is reported as NOT_FOUND rather than as a load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exception) {
                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Writes playlist to filename and broadcasts PLAYLIST_SAVED with the filename; a null playlist
     * or a null or empty filename sets ERROR_SAVING and broadcasts ERROR without touching storage.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            // Set here as well as in the SAVE branch because EXPAND calls this directly after
            // EXPANDED, and onDestroy leaves storage alone while the status is SAVING.
            setStatus(PlaylistStatus.SAVING);
            // A new store bound to the playlist replaces any load store, so a later CANCEL or
            // onDestroy targets this save.
            playlistStorage = new PlaylistStore(playlist);

            if (playlistStorage != null) {
                try {
                    // keeps the IOException handler below valid
                    if (false) {
                        throw (IOException) null;
                    }
                    playlistStorage.save(this, filename);
                    // SAVED is committed before the broadcast, so a receiver calling readStatus
                    // sees the finished state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException exception) {
                    exception.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the in-memory field first, then persists the enum name with commit, which writes
     * synchronously, so readStatus in another component can see the change once this returns.
     */
    private void setStatus(PlaylistStatus currentStatus) {
        status = currentStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(PREF_STATUS, currentStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR carrying the current status name, which callers set just before calling this.
     * Filename and playlist id are added only when non-null; EXPAND errors pass a null filename
     * and LOAD and SAVE errors a null id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Gives UNKNOWN when nothing has been stored yet; otherwise turns the enum name written by
     * setStatus back into the constant with valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if ((prefs != null) && prefs.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * EXPANDING counts as loading too, so this is true while either LOAD or EXPAND work is in
     * progress.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Busy means SAVING or EXPANDING; LOADING alone does not count.
     */
    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * IntentService uses the name for its worker thread.
     */
    public Podcast3930_PlaylistManager() {
        super(NAME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store in SAVING is left alone so an unfinished write is not cut off; a load that is
        // still running or pending is marked CANCELLED.
        if ((status != PlaylistStatus.SAVING) && (playlistStorage != null)) {
            if (playlistStorage.isRunning() || playlistStorage.isPending()) {
                playlistStorage.state = TaskState.CANCELLED;
            }
        }

        if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while
     * onHandleIntent is still busy with earlier work instead of waiting its turn.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && ("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
            cancelled = true;

            if (playlistStorage != null) {
                // The state is set directly on the store; loadPlaylist checks isCancelled once
                // load returns.
                playlistStorage.state = TaskState.CANCELLED;
            }

            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        // CANCEL is still passed on and queued; its branch in onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Dispatches on the action; a null intent or one with none of the four actions is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename check, so an invalid request still moves
                // through LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, which is 24 hours, when the extra is absent.
                long maxAgePlaylist = intent.getLongExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000);

                if ((playlistFilename != null) && (!"".equals(playlistFilename))) {
                    Playlist playlist = loadPlaylist(playlistFilename, maxAgePlaylist);

                    // Cancellation wins over any result. A CANCEL flag, a cancelled store, or an
                    // expander cancelled during an earlier EXPAND all report CANCELLED_LOADING and
                    // drop the loaded playlist.
                    if (cancelled || ((playlistStorage != null) && (playlistStorage.isCancelled())) ||
                            ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes current before the broadcast, so receivers
                            // calling getCurrentPlaylist get it.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", playlistFilename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", playlistFilename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else if ("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist result = null;
                // Works from the static current playlist; with none loaded, the request fails at
                // once with ERROR_EXPANDING and no ids.
                Playlist center = currentPlaylist;

                if (center != null) {
                    String playlistId = center.getId();
                    // Each resource id defaults to 0, which is not a valid resource, so
                    // getStringArray below throws Resources.NotFoundException unless all four ids
                    // are supplied.
                    int filesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int artistsResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int albumsResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String playlistFilename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                    // A missing filename passes the empty-string test, so when the save extra is
                    // set savePlaylist still runs and reports ERROR_SAVING for the null name.
                    boolean saveAfterExpanding = (!"".equals(playlistFilename)) &&
                            (intent.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // Checked before any work, so a CANCEL already received skips building.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, center.getId());
                    } else if (center != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // The expander starts from the current playlist's id, name,
                            // description, image, tracks and settings, then appends tracks built
                            // from the four arrays in the order passed.
                            playlistExpander = new PlaylistExpander(center.getId(), center.getName());

                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] artists = resources.getStringArray(artistsResId);
                                String[] albums = resources.getStringArray(albumsResId);
                                result = playlistExpander.setDescription(center.getDescription()).setImage(center.getImage()).setTracks(center.getTracks()).
                                        setSettings(center.getSettings()).addTracks(files, titles, artists, albums).build();
                            }
                        }
                    }

                    // The outcome is decided in this order: cancellation seen before building,
                    // expander cancelled during the build, a built result, then failure.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before expanding
                    } else if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (result != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the current playlist with the expanded one before
                            // broadcasting its id.
                            currentPlaylist = result;
                            broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding) {
                            // Saving comes after the EXPANDED broadcast, so receivers get
                            // PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
                            savePlaylist(result, playlistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist receives the static current playlist, so a SAVE before any load or
                // expand passes null and reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }
}
