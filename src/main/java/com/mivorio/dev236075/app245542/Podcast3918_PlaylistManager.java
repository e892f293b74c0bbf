package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading {@link Playlist} objects
 * from a file specified by start intent.<br>
 * <br />
 * Supported Actions:
 * <ul>
 * <li>{@link #ACTION_LOAD_PLAYLIST ACTION_LOAD_PLAYLIST}<br />
 * Load one {@link Playlist} object with the following extra fields:
 * <ol>
 * <li>{@link #EXTRA_FILENAME EXTRA_FILENAME}, String,
 *     filename to load</li>
 * <li>{@link #EXTRA_MAX_AGE_MILLISECS EXTRA_MAX_AGE_MILLISECS}, long,
 *     maximum age of the playlist in milliseconds, older playlist are considered stale
 *     and will not be loaded</li>
 * </ol></li>
 * <li>{@link #ACTION_EXPAND ACTION_EXPAND}<br />
 * Expand a preloaded {@link Playlist} object with the following extra fields:
 * <ol>
 * <li>{@link #EXTRA_FILES_RES_ID EXTRA_FILES_RES_ID}, int,
 *     Resource ID for track files list, as String-Array</li>
 * <li>{@link #EXTRA_TITLES_RES_ID EXTRA_TITLES_RES_ID}, int,
 *     Resource ID for track titles list, as String-Array</li>
 * <li>{@link #EXTRA_DESCRIPTIONS_RES_ID EXTRA_DESCRIPTIONS_RES_ID},
 *     int, Resource ID for track descriptions list, as String-Array</li>
 * <li>{@link #EXTRA_TRACK_TYPES_RES_ID EXTRA_TRACK_TYPES_RES_ID}, int,
 *     Resource ID for track types list, as String-Array</li>
 * <li>{@link #EXTRA_SAVE_AFTER_EXPANDING EXTRA_SAVE_AFTER_EXPANDING}, boolean,
 *     True if the expanded {@link Playlist} object should be stored to storage
 *     memory.</li>
 * <li>{@link #EXTRA_FILENAME EXTRA_FILENAME}, String,
 *         Filename to store playlist to, if
 *         {@link #EXTRA_SAVE_AFTER_EXPANDING EXTRA_SAVE_AFTER_EXPANDING} is true</li>
 * </ol></li>
 * <li>{@link #ACTION_SAVE_PLAYLIST ACTION_SAVE_PLAYLIST}<br />
 * Save the current {@link Playlist} object to file specified by filename with the
 * following extra fields:
 * <ol>
 * <li>{@link #EXTRA_FILENAME EXTRA_FILENAME}, String,
 *     filename to save</li>
 * </ol></li>
 * <li>{@link #ACTION_CANCEL_LOADING ACTION_CANCEL_LOADING}<br />
 * Cancel loading process at its earliest convenience, keeping
 * any existing playlist and canceling this intent as well.</li>
 * </ul>
 *
 * Broadcast Actions:
 * <ul>
 * <li>{@link #BROADCAST_PLAYLIST_LOADED BROADCAST_PLAYLIST_LOADED},<br />
 * with following extra fields:
 * <ol>
 * <li>{@link #EXTRA_FILENAME EXTRA_FILENAME}, String,
 *     filename loaded</li>
 * </ol></li>
 * <li>{@link #BROADCAST_PLAYLIST_NOT_LOADED BROADCAST_PLAYLIST_NOT_LOADED},<br />
 * with following extra fields:
 * <ol>
 * <li>{@link #EXTRA_STATUS EXTRA_STATUS}, String,
 *     playlist load status</li>
 * <li>{@link #EXTRA_FILENAME EXTRA_FILENAME}, String,
 *     filename being loaded</li>
 * </ol></li>
 * <li>{@link #BROADCAST_PLAYLIST_EXPANDED BROADCAST_PLAYLIST_EXPANDED},<br />
 * with following extra fields:
 * <ol>
 * <li>{@link #EXTRA_PLAYLIST_ID EXTRA_PLAYLIST_ID}, String,
 *     playlist ID of the expanded playlist</li>
 * </ol></li>
 * <li>{@link #BROADCAST_PLAYLIST_SAVED BROADCAST_PLAYLIST_SAVED},<br />
 * with following extra fields:
 * <ol>
 * <li>{@link #EXTRA_FILENAME EXTRA_FILENAME}, String,
 *     Filename playlist has been saved to</li>
 * </ol></li>
 * </ul>
 * <br />
 * General Notes:
 * Playlist are retrieved by {@link #getCurrentPlaylist() getCurrentPlaylist()}.
 * A {@link Playlist} object loaded or expanded by the service becomes the current
 * playlist before the {@link #BROADCAST_PLAYLIST_EXPANDED BROADCAST_PLAYLIST_EXPANDED} or
 * {@link #BROADCAST_PLAYLIST_LOADED BROADCAST_PLAYLIST_LOADED} broadcast is sent.<br />
 * Saving occurs only for the current {@link Playlist} object.<br />
 * The last status is stored in shared preferences and can be read with
 * {@link #readStatus(android.content.ContextWrapper) readStatus}. The
 * {@link #BROADCAST_PLAYLIST_NOT_LOADED  BROADCAST_PLAYLIST_NOT_LOADED}
 * intent indicates an error.<br />
 * If EXTRA_MAX_AGE_MILLISECS is greater than 0 and the playlist is older than
 * that or its modification date lies in the future, the status is STALE
 * and the playlist will not be loaded.
 */
public class Podcast3918_PlaylistManager extends IntentService {

	/**
     * action to load {@link Playlist} from storage to memory
     */
    private static final String ACTION_LOAD_PLAYLIST =
            "com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.action.LOAD";

    /**
     * action to add content to the preloaded {@link Playlist} object
     */
    private static final String ACTION_EXPAND =
            "com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.action.EXPAND";
    /**
     * action to explicitly save the current {@link Playlist}
     * from memory to storage filename
     */
    private static final String ACTION_SAVE_PLAYLIST =
            "com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.action.SAVE";

    /**
     * action to explicitly cancel any and all current actions
     */
    private static final String ACTION_CANCEL_LOADING =
            "com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.action.CANCEL";

    /**
     * Broadcast action sent when a {@link Playlist} has been loaded from storage
     *
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Broadcast action sent when a {@link Playlist} has been expanded
     *
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Broadcast action sent when a {@link Playlist} has been saved to storage
     *
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Broadcast action sent when a {@link Playlist} has NOT been loaded,
     * status is given in {@link #EXTRA_STATUS}
     *
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Broadcast action sent when an error has occurred or an action was cancelled,
     * status is given in {@link #EXTRA_STATUS}
     *
     */
    public static final String BROADCAST_ERROR =
            "com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager.broadcast.ERROR";
    
    /**
     * parameter namd for a filename (String) where the {@link Playlist} object
     * is store inside of the storage
     *
     */
    public static final String EXTRA_FILENAME =
            "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME";

    /**
     * paramter name (long) in millisecs with the maxium age of a {@link Playlist} object
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * paramter name (boolean) which is true if a newly expanded {@link Playlist} object
     * should be used to overwrite the playlist store in the storage
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * parameter name (int) for an resource ID to an String array with
     * filenames of tracks
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID";
    /**
     * parameter name for an resource ID to a String array with
     * titles of tracks
     */
    public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * parameter name for a resource Id to a String array with
     * descriptions of tracks
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * paramter name for a resource Id to a String array containing
     * the track types
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Fieldname for the return (String valued) status of a {@link #BROADCAST_PLAYLIST_NOT_LOADED}
     * or {@link #BROADCAST_ERROR} broadcast intent: the name of the current
     * {@link PlaylistStatus}
     *
     */
    public static final String EXTRA_STATUS =
            "com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS";

    /**
     * Fieldname for the return (String valued) playlist ID: <br />
     * Contains the {@link Playlist}ID of the currently loaded and expanded
     * {@link Playlist} object
     */
    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * currently loaded and expanded playlist
     */
    private static Playlist currentPlaylist = null;

    /**
     * Returns the currently loaded and expanded playlist
     * @return
     */
    static Playlist getCurrentPlaylist() {
        // The playlist lives in a static field, so every instance of this service in the process
        // shares it, and it outlives the service. A later ACTION_EXPAND or ACTION_SAVE_PLAYLIST
        // works on it.
        return currentPlaylist;
    }

    /**
     * These fields are volatile because onStartCommand runs on the main thread while
     * onHandleIntent runs on the worker thread. A cancel request must be visible to the work in
     * progress.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Once ACTION_CANCEL_LOADING sets this flag, it stays true for the rest of this service
     * instance; nothing here clears it.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the value last written by setStatus. broadcastError and the not-loaded broadcast
     * read it, so setStatus must run before they do.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Returns the playlist only when the file opened, was not cancelled or in error, and passed
     * the age check. Otherwise it returns null and leaves the reason in status. If open ends
     * cancelled, status keeps the caller's LOADING value; if it ends in error, ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist pResult = null;
        // The loader is stored in the field before open runs, so a cancel arriving through
        // onStartCommand can mark it CANCELLED mid-load.
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before open, so time spent opening the file does not count
                // toward the playlist's age.
                long dateNow = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasError()) {
                    long lastModified = loader.lastModified;
                    long lastModifiedAge = dateNow - lastModified;
                    // A maxAgeMillis of zero or less disables the age check. With the default of
                    // 86,400,000 ms, a file modified 25 hours ago has an age of 90,000,000 ms and
                    // is STALE. A modification time ahead of the clock gives a negative age and is
                    // STALE too.
                    if ((maxAgeMillis > 0) &&
                            ((lastModifiedAge < 0)
                                    || (lastModifiedAge > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is set only after readPlaylist returns; if it throws, the
                        // IOException branch records ERROR_LOADING instead.
                        pResult = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch must stay ahead
                // of the general one to record NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pResult;
    }

    /**
     * reads the last load status from shared preferences, returns UNKNOWN if
     * it has never been set before
     * @param context
     * @return
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Reads the status that setStatus persisted, so any component can poll it without binding
        // to the service. Each manager class uses its own preferences file, which keeps their
        // statuses apart.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE. The file name must match the one used in setStatus.
        SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager",0);
        if ((sp != null) && (sp.contains("STATUS"))) {
            String sval = sp.getString("STATUS",result.name());
            // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant. Renaming or removing a constant therefore breaks reading a status stored
            // under the old name.
            result = PlaylistStatus.valueOf(sval);
        }
        return result;
    }

    /**
     * Lets other code replace or clear the shared playlist; ACTION_SAVE_PLAYLIST saves whatever
     * was set here.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves only when the playlist is non-null and the filename non-empty. On success it records
     * SAVED and broadcasts BROADCAST_PLAYLIST_SAVED. A rejected argument or an IOException records
     * ERROR_SAVING and broadcasts BROADCAST_ERROR, with the filename when it is non-null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            // SAVING is recorded first, so onDestroy leaves the loader running instead of
            // cancelling it.
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field means a later cancel request acts on this saving loader.
            loader = new PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                if (false) throw (new IOException(this.toString()));
                loader.save(this,filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME,filename);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename,null);
    }

    /**
     * commit writes synchronously, so once this returns, readStatus in any component sees the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3918.PlaylistManager",0);
        if (sp != null) {
            SharedPreferences.Editor spE = sp.edit();
            if (spE != null) {
                spE.putString("STATUS",status.name());
                spE.commit();
            }
        }
    }

    /**
     * Carries the current status name, so callers record the failure or cancel status first. The
     * filename and playlist ID are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent out = new Intent();
        out.setAction(BROADCAST_ERROR);
        out.addCategory(Intent.CATEGORY_DEFAULT);
        out.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            out.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistID) {
            out.putExtra(EXTRA_PLAYLIST_ID,playlistID);
        }
        sendBroadcast(out);
    }

    /**
     * can get status from {@link #readStatus(android.content.ContextWrapper) readStatus}
     * @param context
     * @return
     */
    static boolean isExpanding(ContextWrapper context) {
        // This and the two checks below report the last persisted status, not whether work is
        // actually running.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * @param context
     * @return true if the playlist is currently loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * @param context
     * @return true if the playlist is currently saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    public Podcast3918_PlaylistManager() {
        // The name passed to super names the worker thread that runs onHandleIntent.
        super("Podcast3918_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        boolean bSaving = (this.status == PlaylistStatus.SAVING);
        // a save in progress is not interrupted
        if (!bSaving) {
            if ((loader != null) && (loader.isPending() || loader.isRunning())) {
                loader.state = LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled even while a save is in progress; only the loader is spared.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService hands queued intents one at a time to a single worker thread, so load,
        // expand and save never overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 24*3600*1000 = 86,400,000 ms, one day, which fits in
                // an int before widening to long.
                final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*3600*1000);
                if ((filename != null) && !"".equals(filename)) {
                    Playlist pResult = loadPlaylist(filename,maxage);
                    // A cancel can arrive after loadPlaylist returns, so the flag and both workers
                    // are checked here. A cancelled load never replaces the current playlist, even
                    // when pResult is non-null.
                    if (cancelled
                            || ((loader != null) && loader.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,null);
                    } else {
                        if (pResult != null) {
                            if (pResult != null) {
                                Intent out = new Intent();
                                out.setAction(BROADCAST_PLAYLIST_LOADED);
                                out.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before the broadcast, so
                                // receivers calling getCurrentPlaylist see the new one.
                                currentPlaylist = pResult;
                                out.putExtra(EXTRA_FILENAME,filename);
                                sendBroadcast(out);
                            }
                        } else {
                            Intent out = new Intent();
                            out.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            out.addCategory(Intent.CATEGORY_DEFAULT);
                            // Here status holds the reason loadPlaylist recorded, such as STALE or
                            // NOT_FOUND.
                            out.putExtra(EXTRA_STATUS, status.name());
                            out.putExtra(EXTRA_FILENAME,filename);
                            sendBroadcast(out);
                        }
                    }
                } else {
                    // missing filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // The filename is null or empty here; broadcastError adds it only when
                    // non-null.
                    broadcastError(filename,null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on the playlist already held in currentPlaylist, which an
                // earlier load or setCurrentPlaylist must have set.
                Playlist pPlaylist = Podcast3918_PlaylistManager.getCurrentPlaylist();
                if (pPlaylist != null) {
                    // The ID is taken now so the cancel and failure broadcasts below can name the
                    // playlist.
                    String ID = pPlaylist.getId();
                    // A missing resource extra reads as 0, and getStringArray throws
                    // Resources.NotFoundException for it, so all four IDs must be supplied.
                    int iFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int iTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int iDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int iTracktypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    boolean bSaveAfter = false;
                    Playlist newPlaylist = null;
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so the save flag is still read;
                    // savePlaylist then turns the null name into ERROR_SAVING.
                    if (!"".equals(filename)) {
                        bSaveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,pPlaylist.getId());
                    } else if (pPlaylist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(pPlaylist.getId(), pPlaylist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(iFiles);
                                String[] titles = res.getStringArray(iTitles);
                                String[] descriptions = res.getStringArray(iDescriptions);
                                String[] tracktypes = res.getStringArray(iTracktypes);
                                // The new playlist copies the ID, title, description, author,
                                // image URL and link of the current one and takes its tracks from
                                // the four arrays.
                                newPlaylist = expander.setDescription(pPlaylist.getDescription()).setAuthor(pPlaylist.getAuthor()).setImageUrl(pPlaylist.getImageUrl()).setLink(pPlaylist.getLink()).addTracks(files, titles, descriptions, tracktypes).build();
                            }
                        }
                    }
                    // A cancel made through onStartCommand during the build takes precedence over
                    // a built playlist, and the current playlist is then left unchanged.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before expanding
                    } else if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, ID);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent out = new Intent();
                            out.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            out.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers read the expanded
                            // playlist.
                            currentPlaylist = newPlaylist;
                            out.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(out);
                        }
                        // Saving runs only after the expanded broadcast, and it moves status on
                        // from EXPANDED to SAVED or ERROR_SAVING.
                        if (bSaveAfter) {
                            this.savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        // failure, broadcast event
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, ID);
                    }
                } else {
                    // failed expanding because there is no currently loaded playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // Saves whatever getCurrentPlaylist returns; a null playlist or a missing filename
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist pPlaylist = Podcast3918_PlaylistManager.getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(pPlaylist,filename);
            }
            else if (ACTION_CANCEL_LOADING.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as soon as an intent is delivered, before it is
        // queued for onHandleIntent. That lets a cancel reach work already running on the worker
        // thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL_LOADING.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, so intents still queued behind the current one are
                // not handled.
                stopSelf();
            }
        }
        // super still queues the cancel intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
