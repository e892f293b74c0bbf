/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. LOAD reads a stored
 * playlist file and accepts it only if it is young enough. EXPAND builds a full playlist from the
 * current one plus four string-array resources. SAVE writes the current playlist to a file. The
 * static currentPlaylist passes data between steps: LOAD and EXPAND replace it, and EXPAND and
 * SAVE read it, so EXPAND needs an earlier LOAD or setCurrentPlaylist call. Progress is kept in
 * the status field and in a private SharedPreferences file that the static query methods read, and
 * CANCEL is caught in onStartCommand so it can interrupt a job already running.
 */
package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3907_PlaylistManager extends IntentService {

    // Action, broadcast and extra names
    private static final String ACTION_CANCEL = "com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.action.SAVE";
    private static final String BROADCAST_ERROR = "com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Unlike the action and broadcast names, the extra keys carry no class-specific segment.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID";

    // Broadcast category
    private static final String CATEGORY = Intent.CATEGORY_DEFAULT;

    // Private static constants
    private static final String _STATUS = "STATUS";
    /**
     * Name of the SharedPreferences file that holds the single _STATUS key, whose value is a
     * PlaylistStatus constant name.
     */
    private static final String _STATUS_FILE = "com.mivorio.dev236075.app245542.Podcast3907.PlaylistManager";

    // Private static fields
    private static Playlist currentPlaylist;

    // Private fields
    private volatile boolean cancelled;
    /**
     * These fields are written on the worker thread by onHandleIntent and read or changed on the
     * main thread by onStartCommand and onDestroy. volatile makes each write visible across those
     * threads. cancelled is only ever set to true, so once a CANCEL arrives it stays set for the
     * rest of this service instance.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Starts at UNKNOWN and always equals the last value passed to updateStatus. The error and
     * not-loaded broadcasts report this value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;

    //------------------------------------------------------------------------------------------
    // Public constructors
    //------------------------------------------------------------------------------------------

    public Podcast3907_PlaylistManager() {
        super("Podcast3907_PlaylistManager");
    }

    //------------------------------------------------------------------------------------------
    // Static methods
    //------------------------------------------------------------------------------------------

    static Playlist getCurrentPlaylist() {
        // Static, so the playlist outlives each service instance and any caller in the process can
        // read it. It is null until a LOAD succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        // Returns UNKNOWN when the key has never been written. The stored string goes through
        // valueOf, which throws IllegalArgumentException for a string that is not a PlaylistStatus
        // constant name. updateStatus only ever writes status.name(), so its own values
        // round-trip.
        PlaylistStatus play_status = PlaylistStatus.UNKNOWN;
        SharedPreferences save_status =
                context.getSharedPreferences(_STATUS_FILE, Context.MODE_PRIVATE);
        if (save_status != null) {
            if (save_status.contains(_STATUS)) {
                play_status = PlaylistStatus.valueOf(
                        save_status.getString(_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return play_status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    //------------------------------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------------------------------

    private void updateStatus(PlaylistStatus status) {
        // The in-memory field is set first and then persisted. commit writes synchronously on the
        // calling thread, so the stored value is in place before any broadcast that follows. Every
        // status change in this class goes through here, which keeps the field and the stored copy
        // equal.
        this.status = status;
        SharedPreferences save_status = getSharedPreferences(_STATUS_FILE, Context.MODE_PRIVATE);
        if (save_status != null) {
            SharedPreferences.Editor editor = save_status.edit();
            if (editor != null) {
                editor.putString(_STATUS, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlist_id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(CATEGORY);
        // The status name is always included, so receivers of the single ERROR broadcast can tell
        // load, expand and save failures and cancellations apart. Filename and playlist id are
        // added only when non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }
        sendBroadcast(intent);
    }

    //------------------------------------------------------------------------------------------
    // Static methods
    //------------------------------------------------------------------------------------------

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // These queries read the persisted status, not the field, so any component can call them
        // with its own context without holding a service instance.
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    //------------------------------------------------------------------------------------------
    // Android-created methods
    //------------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING, a pending or running store is not marked cancelled, so a save in
        // progress is left to complete. The expander is cancelled in any state if it is pending or
        // running.
        if (status != PlaylistStatus.SAVING) {
            if ((playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = LoaderState.CANCELLED;
            }
        }

        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // Load an existing playlist file and make that the current playlist, but only
                // if the age of the file is shorter than the age specified by the max_age
                // parameter

                updateStatus(PlaylistStatus.LOADING);

                // Extract required properties (filename and maximum age) from the intent and
                // check for validity
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the maximum age defaults to one day (86,400,000 ms). A
                // value of 0 or less turns the age check off in loadPlaylist.
                long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if ((filename == null) || "".equals(filename)) {

                    // Invalid parameters, so update status and broadcast invalid parameters message
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    // A missing or empty filename reports ERROR_LOADING without reading any file
                    // or changing currentPlaylist.
                    broadcastError(filename, null);

                } else {

                    // Try and load the stored playlist
                    Playlist result = loadPlaylist(filename, max_age);

                    // Check if cancelled
                    if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) ||
                            ((playlistExpander != null) && playlistExpander.isCancelled())) {

                        // Cancelled loading so update status and broadcast
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        // Cancellation overrides whatever loadPlaylist set. A store cancelled
                        // mid-load leaves status at LOADING, and this branch turns it into
                        // CANCELLED_LOADING while currentPlaylist stays unchanged.
                        broadcastError(filename, null);

                    } else if (result != null) {

                        // Completed loading so broadcast completed loading message
                        if (result != null) {

                            // Set the playlist as the current playlist and raise the
                            // PLAYLIST_LOADED broadcast

                            Intent completed = new Intent();
                            // On success the status stays FRESH, as set by loadPlaylist; no
                            // separate loaded status is written.
                            completed.setAction(BROADCAST_PLAYLIST_LOADED);
                            completed.addCategory(CATEGORY);

                            // Store the result as the current playlist
                            setCurrentPlaylist(result);

                            // Include filename in the broadcast so listeners can identify
                            // the stored source file
                            completed.putExtra(EXTRA_FILENAME, filename);

                            // Send the broadcast
                            sendBroadcast(completed);

                        }

                    } else {

                        // Broadcast that the playlist was not loaded, with the current status
                        Intent completed = new Intent();
                        // Here the status is whatever loadPlaylist last set, such as STALE,
                        // NOT_FOUND or ERROR_LOADING. Example: with max_age 86,400,000 and a file
                        // 90,000,000 ms old, this broadcast carries STALE and the filename.
                        completed.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        completed.addCategory(CATEGORY);
                        completed.putExtra(EXTRA_STATUS, status.name());
                        completed.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(completed);

                    }

                }

            } else if (ACTION_EXPAND.equals(action)) {

                // EXPANDING is set first so isExpanding and the two combined queries report it for
                // the whole run, including the error exits below.
                updateStatus(PlaylistStatus.EXPANDING);

                // Retrieve the currently-loaded playlist prototype to expand into the current
                // active playlist
                Playlist prototype = currentPlaylist;

                String playlist_id = null;

                if (prototype == null) {

                    // No current playlist to expand
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Without a current playlist there is nothing to expand, so the error
                    // broadcast carries neither filename nor playlist id.
                    broadcastError(null, null);

                } else {

                    playlist_id = prototype.getId();

                    // Extract required properties from the intent
                    int files_res_id =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // Each resource id defaults to 0 when absent, and all four are passed to
                    // Resources.getStringArray, which throws Resources.NotFoundException for an id
                    // it cannot resolve. Callers must therefore supply every array.
                    int titles_res_id =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions_res_id =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_res_id =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean save_after_expanding = false;
                    // An empty filename forces save_after_expanding to false. A null filename
                    // still reads the flag, and savePlaylist later rejects the null with
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save_after_expanding =
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist result = null;
                    // A CANCEL received before this point skips the build entirely. The
                    // CANCELLED_EXPANDING status set here is what the check after the build uses
                    // to avoid sending a second broadcast.
                    if (cancelled) {

                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, prototype.getId());

                    } else if (prototype == null) {

                        result = null;

                    } else {

                        // Get a reference to Resources for this application, so we can lookup the
                        // resources we need
                        Resources resources = getResources();
                        if (resources != null) {

                            // Build a PlaylistExpander object
                            playlistExpander = new PlaylistExpander(prototype.getId(), prototype.getName());
                            // The expander is held in the field rather than a local so that
                            // onStartCommand and onDestroy, running on the main thread, can cancel
                            // it while the builder chain below runs.
                            if (playlistExpander != null) {

                                // Initialise the resource array
                                String[] files = resources.getStringArray(files_res_id);
                                String[] titles = resources.getStringArray(titles_res_id);
                                String[] descriptions =
                                        resources.getStringArray(descriptions_res_id);
                                // The result keeps the prototype's id and name through the
                                // constructor and copies its description, author, image URL and
                                // language. addTracks receives the four arrays in the order files,
                                // titles, descriptions, types.
                                String[] types = resources.getStringArray(track_types_res_id);

                                // Expand the prototype Playlist into the result Playlist
                                result = playlistExpander.setDescription(prototype.getDescription())
                                        .setAuthor(prototype.getAuthor())
                                        .setImageUrl(prototype.getImageUrl())
                                        .setLanguage(prototype.getLanguage())
                                        .addTracks(files, titles, descriptions, types)
                                        .build();

                            }

                        }

                    }

                    // Check if cancelled
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {

                        // Already reported when the cancel was found before expanding

                    } else if ((playlistExpander != null) && playlistExpander.isCancelled()) {

                        // Cancelled expanding so update status and broadcast
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // A cancel that arrived during the build is detected through the expander.
                        // Whatever build returned is discarded, and currentPlaylist keeps the
                        // prototype.
                        broadcastError(null, playlist_id);

                    } else if (result != null) {

                        // Completed expanding so broadcast completed expanding message
                        updateStatus(PlaylistStatus.EXPANDED);
                        // EXPANDED is stored before currentPlaylist is replaced and the broadcast
                        // is sent, so a receiver that queries status sees EXPANDED. The broadcast
                        // carries the result's id, not a filename.
                        if (result != null) {

                            Intent completed = new Intent();
                            completed.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            completed.addCategory(CATEGORY);

                            // Store the result as the current playlist
                            setCurrentPlaylist(result);

                            // Include the playlist id in the broadcast
                            completed.putExtra(EXTRA_PLAYLIST_ID, result.getId());
                            sendBroadcast(completed);

                        }

                        // Should we now save the result playlist?
                        if (save_after_expanding) {
                            // The save runs after the EXPANDED broadcast, so receivers get
                            // PLAYLIST_EXPANDED first, then PLAYLIST_SAVED or ERROR. Meanwhile the
                            // status moves on to SAVING and then SAVED or ERROR_SAVING.
                            savePlaylist(result, filename);
                        }

                    } else {

                        // Update status and broadcast the expanding error
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Reached when build returned null or getResources returned null;
                        // currentPlaylist keeps the prototype.
                        broadcastError(null, playlist_id);

                    }

                }

            } else if (ACTION_SAVE.equals(action)) {

                // SAVING is set even for invalid input, so the status passes briefly through
                // SAVING before savePlaylist records ERROR_SAVING. With no current playlist, for
                // example before any LOAD, the result is ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);

                // Try to save the current Playlist (which may have been expanded first)
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {

                // Cancelling is handled in onStartCommand

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it is queued for the worker
        // thread. This is why a CANCEL can take effect while an earlier LOAD or EXPAND is still
        // inside onHandleIntent.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {

                // Cancel all current processing
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();

            }
        }

        // super.onStartCommand queues every intent, CANCEL included, for onHandleIntent, where
        // CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    //------------------------------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------------------------------

    private Playlist loadPlaylist(String filename, long max_age) {
        // Returns a playlist only when the file loads, the store is neither cancelled nor failed,
        // and the age fits max_age. Every other path returns null and leaves the reason in status.
        Playlist result = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            // FileNotFoundException is a subclass of IOException, so its handler must come first
            // for a missing file to give NOT_FOUND rather than ERROR_LOADING.
            try {

                // now is taken before the read, so time spent loading does not count towards the
                // file's age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled store returns null and leaves status as LOADING; a failed one reports
                // ERROR_LOADING.
                if (!playlistStore.isCancelled()) {
                    if (!playlistStore.isFailed()) {
                        long age = now - playlistStore.timestamp;
                        // A max_age of 0 or less accepts any age; otherwise the age must lie in
                        // 0..max_age. With max_age 86,400,000, a timestamp 3,600,000 ms ago gives
                        // FRESH and one 90,000,000 ms ago gives STALE. A timestamp later than now
                        // makes the age negative, which also gives STALE.
                        if ((max_age <= 0) || ((age >= 0) && (age <= max_age))) {
                            result = playlistStore.toPlaylist(this);
                            // Update status
                            updateStatus(PlaylistStatus.FRESH);
                        } else {
                            // The stored file is too old
                            updateStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }

            } catch (FileNotFoundException ex) {

                // Update status only
                updateStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ex) {

                // Print diagnostics and update status
                ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);

            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, null filename or empty filename gives ERROR_SAVING and an error
        // broadcast, and nothing is written.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            // The new store replaces the field, so onDestroy sees this store. While status is
            // SAVING, onDestroy leaves it alone, but a CANCEL still sets its state to CANCELLED.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    // SAVED is set only after save returns without an IOException. The broadcast
                    // then names the file that was written.
                    updateStatus(PlaylistStatus.SAVED);
                    Intent event = new Intent();
                    event.setAction(BROADCAST_PLAYLIST_SAVED);
                    event.addCategory(CATEGORY);
                    event.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(event);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

}
