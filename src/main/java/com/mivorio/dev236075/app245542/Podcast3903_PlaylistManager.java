/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * keeping the result in a static playlist that every caller of getCurrentPlaylist shares. Each
 * step records a PlaylistStatus in a volatile field and in private SharedPreferences, so other
 * components can poll it through the static helpers, and then reports the outcome in a broadcast
 * whose STATUS extra is read from that field. EXPAND and SAVE act on whatever LOAD or
 * setCurrentPlaylist stored earlier, so one of those must come first. A CANCEL intent is handled
 * at once in onStartCommand on the main thread, flagging the service and cancelling the loader and
 * builder the worker may be using.
 */
package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3903_PlaylistManager extends IntentService
{
    //********************************************************************
    private static Playlist currentPlaylist = null;

    /**
     * The static playlist is shared by all instances and is not cleared in onDestroy, so the
     * playlist a LOAD stored is what a later EXPAND or SAVE works on.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * setStatus and getStoredStatus must use the same file name and key, or readers only ever see
     * UNKNOWN.
     */
    private static final String PLAYLIST_MANAGER_PREFERENCES_ID = "com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager";
    private static final String PLAYLIST_MANAGER_STATUS_KEY = "STATUS";

    /**
     * These fields are volatile because the worker thread writes them in onHandleIntent while
     * onStartCommand and onDestroy read or change them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by onStartCommand on a CANCEL intent; the LOAD branch checks it after loading and
     * the EXPAND branch before building.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the latest load or save; savePlaylist replaces a loader left from LOAD,
     * so onDestroy and CANCEL act on whichever ran last.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistBuilder expander;

    /**
     * Returns UNKNOWN when the key was never written; PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored text names no constant.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_ID, MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(PLAYLIST_MANAGER_STATUS_KEY))) {
            result = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_MANAGER_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * True only while the stored status is exactly LOADING or EXPANDING; FRESH, STALE and every
     * end state give false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * EXPANDING counts here too, since an expand with SAVE_AFTER_EXPANDING goes on to write the
     * file.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * The field is set first because broadcastError reads it; commit() writes synchronously, so
     * the stored status is persisted before the broadcast that usually follows.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_ID, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PLAYLIST_MANAGER_STATUS_KEY, newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns a playlist only when the file loads and is young enough; every other outcome returns
     * null with the reason left in status. The start time is taken before loadFromFile, so time
     * spent loading does not count toward the age.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMilliseconds) {
        Playlist result = null;
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();
                loader.loadFromFile(this, filename);
                // A cancelled loader sets no status here, so the status stays LOADING and null is
                // returned; a failed one sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long fileAge = now - loader.timestamp;
                    // A limit of zero or less turns the age check off. Example: now = 100000 and
                    // timestamp = 40000 give age 60000, within an 86400000 limit, so FRESH; a
                    // timestamp later than now gives a negative age and STALE.
                    if ((maxAgeInMilliseconds <= 0) || ((fileAge >= 0) && (fileAge <= maxAgeInMilliseconds))) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // A missing file gets its own status; this catch must precede the IOException one
                // because FileNotFoundException is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
     * error broadcast, which carries the filename only when it is not null; success broadcasts
     * PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            // SAVING is set before the loader field is replaced, so onDestroy, which skips
            // cancelling the loader during SAVING, lets this write finish.
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.saveToFile(this, filename);;
                    success = true;
                    setStatus(PlaylistStatus.SAVED);
                    Intent intentPlaylistSaved = new Intent();
                    intentPlaylistSaved.setAction("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intentPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
                    intentPlaylistSaved.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intentPlaylistSaved);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Callers must set the failure status first because STATUS is copied from the field; a null
     * filename or playlist id leaves that extra out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intentError = new Intent();
        intentError.setAction("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.ERROR");
        intentError.addCategory(Intent.CATEGORY_DEFAULT);
        intentError.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intentError.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intentError.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intentError);
    }

    //********************************************************************
    public Podcast3903_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Podcast3903_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Stops work the worker may still be doing: the loader is marked cancelled unless the
     * in-memory status is SAVING, and a pending or running builder is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one queued intent at a time; a null intent or an
     * unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            boolean success = false;
            final String action = intent.getAction();
            if ("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is stored before anything else so pollers see the work start; without a
                // MAX_AGE_MILLISECS extra the limit is 86400000 ms, one day.
                setStatus(PlaylistStatus.LOADING);
                Playlist newPlaylist = null;

                final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                final long maxAgeInMilliseconds = intent.getLongExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if ((filename != null) && (!"".equals(filename))) {
                    newPlaylist = loadPlaylist(filename, maxAgeInMilliseconds);
                    // Any cancel seen here overrides the load result and becomes
                    // CANCELLED_LOADING. The expander test also catches a builder left cancelled
                    // by an earlier EXPAND in this instance.
                    if (cancelled || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (newPlaylist != null) {
                            if (newPlaylist != null)  {
                                Intent intentPlaylistLoaded = new Intent();
                                intentPlaylistLoaded.setAction("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is published before the broadcast, so a receiver
                                // calling getCurrentPlaylist sees the new one.
                                setCurrentPlaylist(newPlaylist);
                                intentPlaylistLoaded.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intentPlaylistLoaded);
                            }
                        }
                        else {
                            Intent intentPlaylistNotLoaded = new Intent();
                            intentPlaylistNotLoaded.setAction("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries STALE, NOT_FOUND or ERROR_LOADING.
                            intentPlaylistNotLoaded.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
                            intentPlaylistNotLoaded.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentPlaylistNotLoaded);
                        }
                    }
                }
                else {
                    // A null or empty filename never reaches the loader; the error broadcast
                    // includes the name only when it is empty rather than null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Without a stored playlist EXPAND ends with ERROR_EXPANDING and an error
                // broadcast with neither filename nor id.
                final Playlist incompletePlaylist = getCurrentPlaylist();
                Playlist completePlaylist = null;
                if (incompletePlaylist != null)  {
                    final String incompletePlaylistId = incompletePlaylist.getId();
                    // Each resource id defaults to 0, and Resources.getStringArray throws
                    // Resources.NotFoundException for an id it cannot resolve, so all four extras
                    // are needed.
                    final int filesResourceId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test, so SAVE_AFTER_EXPANDING alone
                    // decides and savePlaylist then reports ERROR_SAVING; an empty filename turns
                    // saving off.
                    final boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // A CANCEL that arrived before this point skips building and is reported at
                    // once.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, incompletePlaylist.getId());
                    }
                    else if (incompletePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder keeps the loaded playlist's id and name, so
                            // PLAYLIST_EXPANDED carries the same id; it sits in the field so
                            // onStartCommand and onDestroy can cancel it mid-build.
                            expander = new PlaylistBuilder(incompletePlaylist.getId(), incompletePlaylist.getName());
                            if (expander != null) {
                                final String[] filesArray = res.getStringArray(filesResourceId);
                                final String[] titlesArray = res.getStringArray(titlesResourceId);
                                final String[] descriptionsArray = res.getStringArray(descriptionsResourceId);
                                final String[] trackTypesArray = res.getStringArray(trackTypesResourceId);

                                completePlaylist = expander
                                        .withDescription(incompletePlaylist.getDescription())
                                        .with(incompletePlaylist.getAuthor())
                                        .with(incompletePlaylist.getLink())
                                        .with(incompletePlaylist.getImageUrl())
                                        .withTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                        .build();
                            }
                        }
                    }
                    // Three outcomes follow: an early cancel already reported, a builder cancelled
                    // during build, or a result that is either a playlist or null.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before expanding
                    }
                    else if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, incompletePlaylistId);
                    }
                    else {
                        if (completePlaylist != null) {
                            // success is set before any save, so a failed save reports
                            // ERROR_SAVING without also reporting ERROR_EXPANDING.
                            success = true;
                            PlaylistStatus successStatus = PlaylistStatus.EXPANDED;
                            setStatus(successStatus);

                            if (completePlaylist != null) {
                                Intent intentPlaylistExpanded = new Intent();
                                intentPlaylistExpanded.setAction("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(completePlaylist);
                                intentPlaylistExpanded.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", completePlaylist.getId());
                                sendBroadcast(intentPlaylistExpanded);
                            }
                            // Saving overwrites EXPANDED with SAVED or ERROR_SAVING, so the stored
                            // status afterwards reflects the save.
                            if (saveAfterExpanding) {
                                savePlaylist(completePlaylist, filename);
                            }
                        }
                        if (!success) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, incompletePlaylistId);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist stores SAVING again itself; with no current playlist it reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if ("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread before super queues the intent, so a CANCEL reaches work already
     * running on the worker thread instead of waiting behind it; the queued CANCEL then does
     * nothing in onHandleIntent. Unlike onDestroy, this marks the loader cancelled even during a
     * save.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // After the stop, onDestroy cancels whatever loader or builder is still pending or
                // running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
