/*
 * Serves playlist load, expand and save requests in order on an IntentService worker thread,
 * keeping the outcome in a static playlist that callers of getCurrentPlaylist share. Every step
 * stores a PlaylistStatus in a volatile field and in private SharedPreferences, so the static
 * helpers can poll it from elsewhere, and ends with a broadcast whose STATUS extra comes from that
 * field. EXPAND and SAVE use the playlist stored by an earlier LOAD or setCurrentPlaylist call, so
 * that call must come first. CANCEL is acted on immediately in onStartCommand on the main thread,
 * which sets a flag and cancels the loader and builder the worker may be using.
 */
package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3904_PlaylistManager extends IntentService
{
    //********************************************************************
    private static Playlist currentPlaylist = null;

    /**
     * The static playlist is common to every instance and survives onDestroy, so an EXPAND or SAVE
     * handles the playlist an earlier LOAD put here.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playListParslistHolder) {
        currentPlaylist = playListParslistHolder;
    }

    /**
     * Both setStatus and getStoredStatus rely on this file name and key; if they differed, readers
     * would only ever get UNKNOWN.
     */
    private static final String PLAYLIST_MANAGER_PREFERENCES_ID = "com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager";
    private static final String PLAYLIST_MANAGER_STATUS_KEY = "STATUS";

    /**
     * Volatile because onHandleIntent changes these on the worker thread while onStartCommand and
     * onDestroy touch them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only onStartCommand sets this, on a CANCEL intent; LOAD reads it after loading and EXPAND
     * before building.
     */
    private volatile boolean cancelled;
    /**
     * Refers to the loader of the most recent load or save; savePlaylist replaces one left from
     * LOAD, so onDestroy and CANCEL reach whichever ran last.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistBuilder expander;

    /**
     * Gives UNKNOWN if the key was never stored; PlaylistStatus.valueOf throws
     * IllegalArgumentException when the stored text is not a constant name.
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
     * True only for a stored LOADING or EXPANDING; FRESH, STALE and all end states give false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * EXPANDING is included because an expand with SAVE_AFTER_EXPANDING continues into writing the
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
     * The field goes first since broadcastError reads it; commit() is synchronous, so the new
     * status is persisted before the broadcast that typically comes next.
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
     * Yields a playlist only when the file loads and is recent enough; otherwise null, with the
     * reason in status. The clock is read before loadFromFile, so load time is not part of the
     * age.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMilliseconds) {
        Playlist result = null;
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();
                loader.loadFromFile(this, filename);
                // A cancelled loader sets no status, so the status remains LOADING and the result
                // is null; a failed one sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long fileAge = now - loader.timestamp;
                    // A limit at or below zero disables the age check. Example: now = 100000 and
                    // timestamp = 40000 give age 60000, inside an 86400000 limit, so FRESH; a
                    // timestamp after now gives a negative age and STALE.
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
                // A missing file has its own status; this catch has to come before the IOException
                // one, FileNotFoundException being its subclass.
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
     * A null playlist, a null or empty filename, or an IOException each lead to ERROR_SAVING plus
     * an error broadcast, with the filename added only when non-null; success sends PLAYLIST_SAVED
     * with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            // SAVING is stored before the loader field changes, so onDestroy, which leaves the
            // loader alone while SAVING, does not cancel this write.
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.saveToFile(this, filename);;
                    success = true;
                    setStatus(PlaylistStatus.SAVED);
                    Intent intentPlaylistSaved = new Intent();
                    intentPlaylistSaved.setAction("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * STATUS is taken from the field, so the caller sets the failure status beforehand; a null
     * filename or playlist id omits that extra.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intentError = new Intent();
        intentError.setAction("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.broadcast.ERROR");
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
    public Podcast3904_PlaylistManager()
    {
        // IntentService names its worker thread with this string.
        super("Podcast3904_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Cancels outstanding work: the loader is marked cancelled unless the in-memory status is
     * SAVING, while a pending or running builder is cancelled in every case.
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
     * Executes on the IntentService worker thread for each queued intent in turn; a null intent or
     * unrecognised action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            boolean success = false;
            final String action = intent.getAction();
            if ("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is stored first so pollers see work begin; if MAX_AGE_MILLISECS is
                // absent the limit defaults to 86400000 ms, one day.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;

                final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                final long maxAgeInMilliseconds = intent.getLongExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if ((filename != null) && (!"".equals(filename))) {
                    playlist = loadPlaylist(filename, maxAgeInMilliseconds);
                    // A cancel found here takes precedence over the load result and is reported as
                    // CANCELLED_LOADING; the expander check also picks up a builder cancelled
                    // during an earlier EXPAND in this instance.
                    if (cancelled || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (playlist != null) {
                            if (playlist != null)  {
                                Intent intentPlaylistLoaded = new Intent();
                                intentPlaylistLoaded.setAction("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before broadcasting so a receiver that calls
                                // getCurrentPlaylist gets this playlist.
                                setCurrentPlaylist(playlist);
                                intentPlaylistLoaded.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intentPlaylistLoaded);
                            }
                        }
                        else {
                            Intent intentPlaylistNotLoaded = new Intent();
                            intentPlaylistNotLoaded.setAction("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Receivers learn the reason from STATUS: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            intentPlaylistNotLoaded.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
                            intentPlaylistNotLoaded.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentPlaylistNotLoaded);
                        }
                    }
                }
                else {
                    // The loader is never called with a null or empty filename; the error
                    // broadcast carries the name only when it is empty rather than null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // With no stored playlist, EXPAND finishes with ERROR_EXPANDING and an error
                // broadcast lacking both filename and id.
                final Playlist incompletePlaylist = getCurrentPlaylist();
                Playlist completePlaylist = null;
                if (incompletePlaylist != null)  {
                    final String incompletePlaylistId = incompletePlaylist.getId();
                    // Missing ids default to 0, and Resources.getStringArray throws
                    // Resources.NotFoundException for an id it cannot resolve, so all four extras
                    // must be supplied.
                    final int filesResourceId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                    // A null filename is not equal to the empty string, so the boolean extra alone
                    // decides and savePlaylist later reports ERROR_SAVING; an empty filename
                    // disables saving.
                    final boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // When CANCEL came in before this point, building is skipped and the cancel is
                    // reported straight away.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, incompletePlaylist.getId());
                    }
                    else if (incompletePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Reusing the loaded playlist's id and name makes PLAYLIST_EXPANDED
                            // carry the same id; keeping the builder in the field lets
                            // onStartCommand and onDestroy cancel it while it builds.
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
                    // Three outcomes: an early cancel that was already reported, a builder
                    // cancelled during build, or a result that is a playlist or null.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before expanding
                    }
                    else if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, incompletePlaylistId);
                    }
                    else {
                        if (completePlaylist != null) {
                            // Marking success before the optional save keeps a failed save from
                            // also producing ERROR_EXPANDING.
                            success = true;
                            PlaylistStatus successStatus = PlaylistStatus.EXPANDED;
                            setStatus(successStatus);

                            if (completePlaylist != null) {
                                Intent intentPlaylistExpanded = new Intent();
                                intentPlaylistExpanded.setAction("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(completePlaylist);
                                intentPlaylistExpanded.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", completePlaylist.getId());
                                sendBroadcast(intentPlaylistExpanded);
                            }
                            // The save replaces EXPANDED with SAVED or ERROR_SAVING, so the stored
                            // status then describes the save.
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
            else if ("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING once more; when no playlist is stored it ends with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if ("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    /**
     * Called on the main thread before super queues the intent, so a CANCEL affects work already
     * running on the worker thread rather than waiting in the queue; the queued CANCEL is then a
     * no-op in onHandleIntent. Unlike onDestroy, this cancels the loader even while saving.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Once stopped, onDestroy cancels any loader or builder still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
