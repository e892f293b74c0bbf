/*
 * Runs playlist jobs as an IntentService. LOAD, EXPAND and SAVE intents are handled one at a time
 * on the worker thread in onHandleIntent, while a CANCEL is acted on in onStartCommand on the main
 * thread. Each job records its progress through setStatus, which keeps the status in a volatile
 * field for this instance and commits it to private SharedPreferences, where the static readStatus
 * helpers let other components poll it. The resulting playlist is kept in the static
 * currentPlaylist, so EXPAND and SAVE work on whatever an earlier LOAD, EXPAND or
 * setCurrentPlaylist left there. Results go out as default-category broadcasts carrying the
 * filename, the playlist id or the status name.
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

public class Podcast3895_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it only when they
     * succeed.
     */
    private static Playlist currentPlaylist = null;

    public Podcast3895_PlaylistManager() {
        super("Podcast3895_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Mirrors the last value passed to setStatus; onDestroy reads it to leave a running save
     * alone, and broadcastError and the not-loaded broadcast copy its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the latest load or save; volatile because onStartCommand and onDestroy
     * mark it CANCELLED on the main thread while the worker thread may still be using it.
     */
    private volatile PlaylistLoader storage;
    /**
     * Holds the builder of the latest expand so that a CANCEL or onDestroy can call cancel on it
     * from the main thread.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set by a CANCEL and never cleared, so every LOAD or EXPAND this instance handles afterwards
     * ends as cancelled; SAVE does not check it.
     */
    private volatile boolean cancelled;

    /**
     * Tries to load the playlist from local storage.
     * Returns null if the playlist is missing, stale, unreadable
     * or its loading did not complete.
     * @param filename The file the playlist is read from
     * @param  maxAge How old a playlist can be, in milliseconds.
     *    A maxAge of zero or less loads the playlist regardless of its age.
     * @return The loaded Playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        storage = new PlaylistLoader();
        if (storage != null) {
            try {
                // Taken before open so the time spent opening does not add to the file's age.
                long nowMillis = System.currentTimeMillis();
                storage.open(this, filename);
                // When open ends cancelled without throwing, no status is set here, so the caller
                // still sees LOADING and gets null; a failed open sets ERROR_LOADING.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    // For example, with the default maxAge of 86400000 and a timestamp 3600000
                    // below nowMillis, fileAge is 3600000, inside the range, so the playlist is
                    // read and the status becomes FRESH; a timestamp above nowMillis gives a
                    // negative age and STALE unless maxAge is zero or less.
                    long fileAge = nowMillis - storage.timestamp;
                    if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge)) {
                        playlist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught ahead of its parent IOException so a missing
                // file reports NOT_FOUND rather than ERROR_LOADING; the result stays null.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Any other IOException, from open or readPlaylist, is printed and ends with
                // ERROR_LOADING and a null result.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Lets any component with a context read the status the service last committed, without a
     * running instance, by opening the same preferences file setStatus writes; it returns UNKNOWN
     * when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings =
                contextWrapper.getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager",
                        Context.MODE_PRIVATE);
        if ((settings != null) && settings.contains("STATUS")) {
            String statusName = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // A stored name that matches no PlaylistStatus constant makes valueOf throw
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Lets a caller supply the playlist that a following EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Tries to save the playlist to local storage.
     * If saving fails, the status becomes ERROR_SAVING and an error is broadcast.
     * @param playlist The playlist to be saved
     * @param filename The filename under which the playlist should be saved
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips the save and falls through to
        // ERROR_SAVING below; the error broadcast carries the filename only when it is not null.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // The new loader replaces storage, so a later CANCEL marks this save's loader instead
            // of an earlier one.
            storage = new PlaylistLoader(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);

                // commit is synchronous, so SAVED is stored before the broadcast and a receiver
                // calling readStatus sees it.
                setStatus(PlaylistStatus.SAVED);

                // Issue a broadcast message
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(
                    "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                    filename);
                sendBroadcast(broadcastIntent);
                // Returning here keeps a successful save from reaching the error path below.
                return;
            } catch (IOException e) {
                // An IOException from save is printed and then also ends in ERROR_SAVING below.
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Writes the field and the preferences together: the field serves this instance, the
     * preferences serve readStatus elsewhere. commit runs synchronously on the calling thread, so
     * the stored status is in place before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings =
            getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager",
                    Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Stored by constant name, which readStatus turns back into the enum with valueOf.
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Every caller calls setStatus first, since the STATUS extra is taken from the status field at
     * the time of the call. The filename and playlist id extras are each left out when null.
     */
    private void broadcastError(String savedFileName, String partialPlaylistId) {
        // Broadcast an error message
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(
            "com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS",
            status.name());

        if (savedFileName != null) {
            broadcastIntent.putExtra(
                "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                savedFileName);
        }
        if (partialPlaylistId != null) {
            broadcastIntent.putExtra(
                "com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID",
                partialPlaylistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These checks read the preferences rather than the instance field, so they work without a
     * running service and reflect the last status committed.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus s = readStatus(contextWrapper);
        return (s == PlaylistStatus.LOADING) ||
            (s == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus s = readStatus(contextWrapper);
        return (s == PlaylistStatus.SAVING) ||
            (s == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel any unfinished playlist loading, unless a save is in progress
        if (status != PlaylistStatus.SAVING) {
            // A loader in any other state is left as it is.
            if ((storage != null) && (storage.isPending() || storage.isRunning())) {
                storage.state = LoaderState.CANCELLED;
            }
        }

        // Cancel any unfinished playlist expanding
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is committed first so isLoadingOrExpanding reports the job even before
                // the filename is checked.
                setStatus(PlaylistStatus.LOADING);

                String filename =
                    intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                // A missing extra gives 86400000 milliseconds, that is 24 hours; zero or less
                // turns the age check off in loadPlaylist.
                long maxAge =
                    intent.getLongExtra(
                        "com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // A null filename gives an error broadcast with no FILENAME extra, while an empty
                // one is non-null and is sent as an empty FILENAME.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist p = loadPlaylist(filename, maxAge);
                // The cancel checks come before the result, so a job cancelled after loadPlaylist
                // succeeded still ends as CANCELLED_LOADING and leaves currentPlaylist unchanged.
                // The expander clause looks at a builder left by an earlier EXPAND in this
                // instance.
                if (cancelled ||
                    (storage != null) && storage.isCancelled() ||
                    (expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                } else if (p != null) {
                    if (p != null) {
                        // Issue a broadcast message
                        Intent broadcastIntent = new Intent();
                        // The status stays at FRESH from loadPlaylist; currentPlaylist is replaced
                        // before sending so receivers can fetch it with getCurrentPlaylist.
                        broadcastIntent.setAction("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = p;
                        broadcastIntent.putExtra(
                            "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                            filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Issue a broadcast message
                    Intent broadcastIntent = new Intent();
                    // The only LOAD failure that does not use broadcastError; it has its own
                    // action and always carries the filename, which is non-null here.
                    broadcastIntent.setAction(
                        "com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // STATUS here is whatever loadPlaylist left: NOT_FOUND, STALE, ERROR_LOADING,
                    // or FRESH when readPlaylist returned null.
                    broadcastIntent.putExtra(
                        "com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS",
                        status.name());
                    broadcastIntent.putExtra(
                        "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
                        filename);

                    sendBroadcast(broadcastIntent);
                    return;
                }

            } else if ("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND builds a fuller playlist from the current one plus track data held in
                // string-array resources.
                setStatus(PlaylistStatus.EXPANDING);

                // A snapshot of the static field; null means no LOAD, EXPAND or setCurrentPlaylist
                // has supplied a playlist.
                Playlist partialPlaylist = currentPlaylist;
                if (partialPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String partialPlaylistId = partialPlaylist.getId();
                // A missing id extra stays 0, which names no resource, so getStringArray below
                // throws Resources.NotFoundException.
                int filesResId = intent.getIntExtra(
                    "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra(
                    "com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra(
                    "com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                int trackTypesResId = intent.getIntExtra(
                    "com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                String filename =
                    intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                // An empty filename forces no save, but a null one does not; a null filename with
                // the flag set reaches savePlaylist and ends in ERROR_SAVING.
                boolean saveAfterExpanding =
                    ("".equals(filename) ? false :
                    intent.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                Playlist playlist = null;
                // Checked once, before building; a CANCEL arriving during the build is seen
                // through expander.isCancelled below.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, partialPlaylist.getId());
                    return;
                } else if (partialPlaylist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // Stored in the field before building so onStartCommand and onDestroy can
                        // cancel this build from the main thread.
                        expander = new PlaylistBuilder(
                            partialPlaylist.getId(), partialPlaylist.getName());
                        if (expander == null) {
                            playlist = null;
                        } else {
                            // Read the track arrays from the resources
                            final String[] filesArray = res.getStringArray(filesResId);
                            final String[] titlesArray = res.getStringArray(titlesResId);
                            final String[] descriptionsArray = res.getStringArray(descriptionsResId);
                            // The builder keeps the partial playlist's id and name, takes its
                            // description, tracks, link and image URL, then the four arrays in the
                            // order files, titles, descriptions, track types.
                            final String[] stringArray = res.getStringArray(trackTypesResId);

                            // Build the expanded playlist
                            playlist = expander.setDescription(partialPlaylist.getDescription())
                                .addTracks(partialPlaylist.getTracks())
                                .setLink(partialPlaylist.getLink())
                                .setImageUrl(partialPlaylist.getImageUrl())
                                .addTrackArrays(filesArray, titlesArray, descriptionsArray, stringArray)
                                .build();
                        }
                    }
                }

                // Tested before the result so a build cancelled midway reports CANCELLED_EXPANDING
                // even if build returned a playlist.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, partialPlaylistId);
                    return;
                } else if (playlist != null) {
                    // currentPlaylist is replaced only on this path, so a failed or cancelled
                    // expand leaves the partial playlist in place.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null) {
                        // Issue a broadcast message
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                            "com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(
                            "com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID",
                            playlist.getId());
                        sendBroadcast(broadcastIntent);
                    }

                    // Save the expanded playlist if requested
                    if (saveAfterExpanding) {
                        // Runs after the EXPANDED broadcast and overwrites the status with SAVED
                        // or ERROR_SAVING, each with its own broadcast.
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, partialPlaylistId);
                    return;
                }

            } else if ("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.action.SAVE".equals(action)) {
                // A null current playlist or a missing filename leads savePlaylist to
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = currentPlaylist;
                String filename =
                    intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");

                savePlaylist(p, filename);

            } else if ("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
                return;
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so a CANCEL takes effect here at once instead of
        // waiting behind jobs queued for the worker thread.
        if ((intent != null) && ("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
            cancelled = true;
            if (storage != null) {
                storage.state = LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            // Called after the flags are set, so onDestroy, which follows the stop, finds the
            // loader and builder already marked.
            stopSelf();
        }

        // Passing CANCEL on to super queues it like any other intent; onHandleIntent then returns
        // on it without work.
        return super.onStartCommand(intent, flags, startId);
    }
}
