package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 
 * Perform tasks relating to {@link Playlist} data using service methods.
 * 
 */
public class Podcast3897_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance within the process. LOAD and EXPAND replace it,
     * EXPAND reads it as its base, and SAVE writes it out.
     */
    private static Playlist currentPlaylist;    
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    
    // Status holds the state of the PlaylistManager activities.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    // Cancelled is set by onStartCommand to prevent onHandleIntent from continuing.
    private volatile boolean cancelled;
    
    // Constructor for the IntentService
    public Podcast3897_PlaylistManager() {
        // The name is used for the worker thread.
        super("Podcast3897_PlaylistManager");
    }
    
    // Static getter for the current playlist.
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    // Static setter for the current playlist.
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    // Broadcast an error message.
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        // Actions carry the Podcast3897 prefix while extra keys do not, so receivers tell managers
        // apart by action.
        intent.setAction("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so callers must call setStatus before this.
        intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);        
    }
    
    // Tests to see if a PlaylistManager was handling a LOAD task.
    // @return true if it was loading or expanding; false if it was less definite
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // Reads the persisted status, so it may describe a task from a process that has since
        // ended.
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.LOADING) ||
            (currentStatus == PlaylistStatus.EXPANDING);
    }
    
    // Tests to see if a PlaylistManager was handling an EXPAND task.
    // @return true if it was expanding; false if it was less definite
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.EXPANDING);
    }
    
    // Tests to see if a PlaylistManager was handling a SAVE task.
    // The test also includes EXPANDING since this could have been saving.
    // @return true if it was saving or expanding; false if it was less definite
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        // EXPANDING counts because an EXPAND may end in a save.
        return (currentStatus == PlaylistStatus.SAVING) ||
            (currentStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // The store is not cancelled while a SAVE task is running.
        if (status != PlaylistStatus.SAVING) {
            // status, not store.isSaving(), decides this. So a save started from EXPAND, where
            // savePlaylist sets SAVING, is also left to finish.
            if (store != null) {
                if (store.isLoading() || store.isSaving()) {
                    // if store is loading or saving, cancel it.
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status.
        if (expander != null) {
            if (expander.isLoading() || expander.isSaving()) {
                // if expander is busy, cancel it.
                expander.cancel();
            }
        }

        super.onDestroy();
    }
    
	@Override
    protected void onHandleIntent(Intent intent) {
        boolean save = false;   // whether to save the current playlist after expanding
        
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, that is 24 h (24 * 60 * 60 * 1000). A
                // value of 0 or less turns the age check off in loadPlaylist.
                final long maxMillis = intent.getLongExtra ("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist newPlaylist = null;
                if ((filename != null) && !"".equals(filename)) {
                    newPlaylist = 
                            loadPlaylist(filename, maxMillis);
                    // A cancel wins over any result: even a loaded playlist is dropped, and
                    // currentPlaylist keeps its old value.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // The task was cancelled while loading.
                        // Set status as cancelled.  Broadcast a cancellation error.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (newPlaylist != null) {
                        // status was set by loadPlaylist already - possibly FRESH.
                        if (newPlaylist != null) {
                            // Tell any waiting activity that the new playlist is loaded.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only on a successful load, before the
                            // broadcast, so receivers calling getCurrentPlaylist see the new one.
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // status was set by loadPlaylist already
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // We got an empty or null filename.  Since this is wrong - flag to activity as an error.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Get the information that was previously set as the current playlist.
                Playlist playlist = currentPlaylist;
                Playlist newPlaylist = null;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    // need to get the data we need for the expansion as resources:
                    // filenames, titles, descriptions and types of audio tracks.
                    int filesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                    
                    // Save the playlist if we have a filename.
                    if (!"".equals(filename)) {
                        // If we have a filename, the intent decides whether to save after expanding.
                        save = intent.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // Checked once before expanding; a cancel during build shows up through
                    // expander.isCancelled below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Broadcast a cancellation error.
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Perform the expansion on a newly instantiated expander.
                            // This newly instantiated expander is already set as the current object.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // All four array ids must be supplied; with the default 0,
                                // getStringArray throws Resources.NotFoundException.
                                String files[] = res.getStringArray(filesResId);
                                String titles[] = res.getStringArray(titlesResId);
                                String descriptions[] = res.getStringArray(descriptionsResId);
                                String trackTypes[] = res.getStringArray(trackTypesResId);
                                // Copy over the important parts of the base loaded playlist.
                                newPlaylist = expander
                                        .withTracks(playlist.getTracks())
                                        .with(playlist.getAuthor())
                                        .with(playlist.getDescription())
                                        .with(playlist.getImageUrl())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before expanding.
                    } else if (expander != null && expander.isCancelled()) {
                        // The expander was cancelled while expanding.
                        // Set status as cancelled.  Broadcast a cancellation error.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);   
                    } else if (newPlaylist != null) {
                        // Expanded with success.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            // Tell any waiting activity that the new playlist is expanded.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before any save, so a later SAVE action writes the expanded
                            // playlist.
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Warning: the saving code below may use a different filename to what
                        // the activity may expect.  Just do the saving and the activity
                        // should handle the save message.
                        if (save) {
                            // After the EXPANDED broadcast, this moves the status on to SAVED or
                            // ERROR_SAVING and sends a second broadcast.
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        // The expansion produced no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }                   
                } else {
                    // No current playlist to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                savePlaylist(Podcast3897_PlaylistManager.getCurrentPlaylist(), filename);
            } else if ("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing happens here - cancelling is handled in onStartCommand.
            }
        }
    }
    
    // Intercepts CANCEL intents before they reach onHandleIntent.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread for every start, while onHandleIntent takes one
        // intent at a time on the worker thread. So a CANCEL is seen here even while a long LOAD
        // or EXPAND is still running. The fields touched here are volatile so the worker sees the
        // change.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel the current task.
                cancelled = true;
                // Stop the loading/saving of any parser immediately.
                if (store != null) {
                    // Only the state field is set here. The worker notices it through
                    // store.isCancelled() once load returns, in loadPlaylist and in the LOAD
                    // branch.
                    store.state = TaskState.CANCELLED;
                }
                // Stop the operation of the expander immediately.
                if (expander != null) {
                    expander.cancel();
                }                
                // cancelled is never reset, so once set it holds for the rest of this service
                // instance. A later instance starts with it false.
                stopSelf();
            }
        }
        // The CANCEL intent still goes to super and is queued like any other; onHandleIntent does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
    
    // ================
    // PlaylistStore related stuff
    // ================
    
    // Load the playlist into the parser.
    private Playlist loadPlaylist(String filename, long maxMillis) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before load, so age is measured from the start of the request.
                long currentTime = System.currentTimeMillis();
                store.load(this, filename);
                if (store.isCancelled() || store.hasFailed()) {
                    // The store was cancelled or failed: no playlist is returned.
                    if (store.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long age = currentTime - store.timestamp;
                    // A timestamp in the future (age < 0) also counts as stale. Example: with
                    // maxMillis 86400000, a file stamped 90000000 ms before currentTime is stale.
                    // No playlist is returned, and LOAD reports PLAYLIST_NOT_LOADED with status
                    // STALE.
                    if (maxMillis > 0 && (age < 0 || age > maxMillis)) {
                        // The playlist we found was stale.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        // The playlist we found was fresh.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of IOException, its superclass; the reverse order
                // does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;   
    }
    
    // Save the playlist
    private void savePlaylist (Playlist playlist, String filename) {
        // A missing playlist or a null or empty filename skips the save and ends in ERROR_SAVING
        // with an ERROR broadcast.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            // Set here as well as in the SAVE branch because the EXPAND path also calls this.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Tell any waiting activity that the playlist is saved.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    // The return skips the error tail; an IOException falls through to it.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Nothing was saved: set an error state.
        setStatus(PlaylistStatus.ERROR_SAVING);
        // Broadcast an error message as well to make sure the activity knows.
        broadcastError(filename, null);
    }

    // ================
    // Status related stuff
    // ================
    
    // Reads the status from the shared preferences associated with this PlaylistManager
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                // valueOf throws IllegalArgumentException if the stored name matches no constant.
                // Renaming or removing a PlaylistStatus constant therefore breaks reading a status
                // written earlier.
                result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    // Set the status member variable and the status preference.
    private void setStatus (PlaylistStatus newStatus) {
        status = newStatus;
        // The preference file name must match the one used in readStatus.
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so readStatus elsewhere sees the new value once
                // setStatus returns. The value persists across process restarts, which is why the
                // is... helpers speak of what a manager was doing.
                editor.commit();
            }
        }
    }

}
