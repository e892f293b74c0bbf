/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the action of each incoming Intent and reporting each outcome as a
 * broadcast with the default category. Each step records a PlaylistStatus both in the volatile
 * field and in private SharedPreferences, so the static getStatus and is... queries can read the
 * latest state from any context without a reference to the service. The resulting playlist lives
 * in a static field that LOAD and EXPAND replace and that EXPAND and SAVE read, so LOAD (or
 * setPlaylist) has to come before EXPAND or SAVE. A CANCEL intent is acted on in onStartCommand on
 * the main thread, where it flags the store or expander that onHandleIntent may still be using.
 */
package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 * This manages loading, saving and expanding of playlists. It also keeps track of current playlist.
 */
public class Podcast3914_PlaylistManager extends IntentService
{
    /**
     * Name of the preferences file that holds the persisted status under the key "STATUS"; it
     * includes the class-specific part, so each manager class keeps its own status.
     */
    private static final String PREFS             = "com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager";
    private static final String ACTION_LOAD       = "com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND     = "com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE       = "com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL     = "com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_ERROR   = "com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_LOADED  = "com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_NOT_LOADED  = "com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_EXPANDED= "com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_SAVED   = "com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Unlike the action and broadcast names above, the extra keys have no class-specific part, so
     * senders and receivers use the same keys with each manager.
     */
    private static final String EXTRA_STATUS      = "com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME    = "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID= "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID   = "com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID= "com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID  = "com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING= "com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * When this extra is absent, LOAD uses one day (DateUtils.DAY_IN_MILLIS); zero or a negative
     * value turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS   = "com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Set only by a CANCEL intent and never cleared, so after one cancel every later LOAD or
     * EXPAND handled by this instance ends as cancelled until the service is destroyed.
     */
    private volatile boolean cancelled = false;
    /**
     * Store used by the latest load or save; volatile because onStartCommand and onDestroy read
     * and flag it on the main thread while onHandleIntent uses it on the worker thread.
     */
    private volatile PlaylistStore loader;
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last status written by setStatus; broadcastError and the NOT_LOADED
     * broadcast report this value, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the playlist outlives a service instance; it is written on the worker thread by
     * LOAD and EXPAND and by any caller of setPlaylist.
     */
    private static Playlist currentPlaylist;

    public Podcast3914_PlaylistManager()
    {
        super("Podcast3914_PlaylistManager");
    }

    static Playlist getPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Opens the saved file, compares its saved time with maxAgeMilliSecs and reads the playlist
     * only when the file is young enough; it returns null whenever nothing was read and leaves the
     * reason in status. With the one-day default of 86,400,000 ms, a file saved 2 hours earlier is
     * 7,200,000 ms old and is read as FRESH, while one saved 30 hours earlier is 108,000,000 ms
     * old and gives STALE without a read.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs)
    {
        Playlist playlist = null;
        // The new store replaces any earlier one in the field, so a CANCEL arriving now flags this
        // load.
        loader = new PlaylistStore();
        if (loader != null)
        {
            //noinspection TryWithIdenticalCatches
            try
            {
                // The clock is read before opening, so time spent inside open does not count
                // toward the file's age.
                long startTime = System.currentTimeMillis();
                loader.open(this, filename);
                // When cancelled here, no status is set, so it stays LOADING; when failed, the
                // status is ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    long fileAgeMilliSecs = startTime - loader.savedAtMillis;
                    // A negative age, that is a saved time later than now, fails this test and
                    // counts as STALE unless the age limit is off.
                    if ((maxAgeMilliSecs <= 0) || ((fileAgeMilliSecs >= 0) && (fileAgeMilliSecs <= maxAgeMilliSecs)))
                    {
                        // FRESH is set only after readPlaylist returns; an IOException from it
                        // lands in the catch below as ERROR_LOADING.
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // for a missing file to be told apart from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND); // no saved playlist available
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted value rather than the instance field, so it works from any
     * ContextWrapper even when the service is not running, and it gives UNKNOWN when nothing was
     * stored; setStatus writes a constant's name(), which valueOf maps back.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Lets other code install the current playlist before sending EXPAND or SAVE, which both read
     * the static field.
     */
    static void setPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast; otherwise it writes through a new store and broadcasts SAVED with the filename.
     * The saved flag makes any path that did not reach the end of the try, such as an IOException
     * from save, report ERROR_SAVING once.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist == null) || (filename == null) || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else
        {
            setStatus(PlaylistStatus.SAVING);
            boolean saved = false;
            // Kept in the field so CANCEL and onDestroy can see it; onDestroy leaves it unflagged
            // while the status is SAVING.
            loader = new PlaylistStore(playlist);
            if (loader != null)
            {
                //noinspection TryWithIdenticalCatches
                try
                {
                    loader.save(this, filename);
                    saved = true;
                    // Set before the broadcast, so a receiver that calls getStatus already sees
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    final Intent intent = new Intent();
                    intent.setAction(BROADCAST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (!saved)
            {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the field and the preferences; commit writes synchronously, so getStatus sees the
     * new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reports the current status field, so callers must set the failure status first; the filename
     * goes with load and save errors and the playlist id with expand errors, each only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        // inform broadcast listeners about the error
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return PlaylistStatus.EXPANDING == getStatus(context);
    }

    /**
     * Like the other queries, this reads the stored status, so a status stored by a run that never
     * finished keeps reporting busy until the next setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        final PlaylistStatus status = getStatus(context);
        return (PlaylistStatus.LOADING == status) || (PlaylistStatus.EXPANDING == status);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        final PlaylistStatus status = getStatus(context);
        return (PlaylistStatus.SAVING == status) || (PlaylistStatus.EXPANDING == status);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * A store is flagged only while the status is not SAVING, so a save under way is left to run;
     * a pending or running expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy()
    {
        if (PlaylistStatus.SAVING != status)
        {
            if ((loader != null) && (loader.isPending() || loader.isRunning()))
            {
                loader.state = TaskState.CANCELLED;
            }
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread; a null intent or an unknown action
     * does nothing and leaves the status unchanged.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) // Asynchronous load of a saved playlist
            {
                // LOADING is stored before the filename is checked, so even a rejected request
                // passes through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if ((filename == null) || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else
                {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // The CANCEL flag, a flagged store or an expander left flagged by an earlier
                    // EXPAND all count as cancelled, and this check wins over the result, so even
                    // a playlist that was read is dropped and reported as CANCELLED_LOADING.
                    if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled()))
                    {
                        if ((playlist == null))
                        {
                            final Intent notloadedIntent = new Intent();
                            notloadedIntent.setAction(BROADCAST_NOT_LOADED);
                            notloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status here is NOT_FOUND, STALE or ERROR_LOADING.
                            notloadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notloadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notloadedIntent);
                        }else
                        {
                            // Only a playlist that was read and not cancelled replaces the shared
                            // one; the status stays FRESH as set in loadPlaylist.
                            Podcast3914_PlaylistManager.currentPlaylist = playlist;
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        }
                    } else // loading was cancelled
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) // Expand the last loaded playlist
            {
                // Stored first, so isExpanding is true for the whole request, including the early
                // failure when no playlist is current.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist previousPlaylist = currentPlaylist;
                if (previousPlaylist != null)
                {
                    final String id = previousPlaylist.getId();
                    // An absent resource id stays 0, and Resources.getStringArray throws
                    // NotFoundException for an id that does not exist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename passes the empty-string test, so saving can still be
                    // requested and savePlaylist then reports ERROR_SAVING; an empty filename
                    // turns saving off whatever the flag says.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    // A cancel seen here skips building entirely; the status set here is what the
                    // outcome check below uses to avoid reporting twice.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, previousPlaylist.getId());
                    } else if (previousPlaylist != null)
                    {
                        final Resources res = getResources();
                        if (res != null)
                        {
                            // The expander gets the loaded playlist's id and name, and the chain
                            // copies its album, release date, description and link before adding
                            // tracks from the four string arrays.
                            expander = new PlaylistExpander(previousPlaylist.getId(), previousPlaylist.getName());
                            if (expander != null)
                            {
                                final String[] filenames = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                playlist = expander.withAlbum(previousPlaylist.getAlbum()).with(previousPlaylist.getReleaseDate()).with(previousPlaylist.getDescription()).with(previousPlaylist.getLink()).withTracks(filenames, titles, descriptions, trackTypes).build(); // expand the current loaded playlist
                            }
                        }
                    }
                    // Exactly one outcome is reported, in this order: an earlier cancel, an
                    // expander flagged during the build, no playlist built, then success, so a
                    // cancel wins over a null result.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING)
                    {
                        // Already reported when the cancel was seen before expanding
                    } else if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist == null)
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    } else
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The expanded playlist replaces its source, so a later EXPAND starts from
                        // the expanded version.
                        Podcast3914_PlaylistManager.currentPlaylist = playlist;
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(expandedIntent);
                        // Saving runs after the EXPANDED broadcast, so receivers get EXPANDED
                        // first and then either SAVED or an ERROR carrying ERROR_SAVING.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                } else
                {
                    // No playlist was loaded or set, so the error carries neither a filename nor a
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) // Save the last loaded playlist to the filename supplied
            {
                // Saves whichever playlist is current, loaded or expanded; with none, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) // cancelling is handled in onStartCommand
            {

            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL reaches a load or expand
     * that onHandleIntent is still working on; the CANCEL intent is then passed on and later
     * handled as a no-op.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
        {
            // Set first so later checks in onHandleIntent see the cancel even when no store or
            // expander exists yet.
            cancelled = true;
            if (loader != null)
            {
                loader.state = TaskState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which runs its own cancel checks too.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
