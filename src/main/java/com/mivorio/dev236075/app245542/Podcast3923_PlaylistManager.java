package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// *************************************************************************************************
// DESCRIPTION: This class uses Android's IntentService to asynchronously load and save Playlists.
// IntentService simplifies coding for threaded, asynchronous execution.
//
// ACTIONS: This class responds to the following four actions:
// -ACTION_LOAD - Load a playlist and make it the current playlist in the app.
//   -This action returns its status in the broadcast action "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED"
//    or "ERROR".
// -ACTION_EXPAND - Expand the current playlist and make it the current playlist in the app.
//   -This action returns its status in the broadcast action "PLAYLIST_EXPANDED" or "ERROR"
// -ACTION_SAVE - Save the current playlist to a file in internal storage
//   -This action returns it status in the broadcast action "PLAYLIST_SAVED" or "ERROR"
// -ACTION_CANCEL - Stop and cancel this whole service
//
// *************************************************************************************************

public class Podcast3923_PlaylistManager extends IntentService {

    //Must have default constructor
    public Podcast3923_PlaylistManager() {
        // IntentService uses this name for its worker thread. Every intent below is handled on
        // that one thread, one at a time, in arrival order.
        super("Podcast3923_PlaylistManager");
    }

    // ****** STATIC SECTION ***********************************************************************

    //INTENT ACTIONS 
    private static final String ACTION_LOAD = "com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.action.CANCEL";

    //INTENT EXTRAS
    private static final String EXTRA_FILENAME = "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_IN_MILLISECS = "com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS = "com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID";

    //BROADCAST ACTIONS
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager.broadcast.ERROR";

    //PREFERENCES
    private static final String PREFERENCES = "com.mivorio.dev236075.app245542.Podcast3923.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    //CURRENT PLAYLIST - The playlist currently active in the app 
    private static Playlist currentPlaylist;

    //ACCESSORS
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    /**
     * Reads the persisted status rather than the instance field, so activities can query it
     * without holding the service. UNKNOWN is returned until something is stored. The stored text
     * must be a PlaylistStatus constant name, as setStatus writes it, because valueOf throws on
     * any other string.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        //Reads the status persisted in the shared preferences
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if(prefs!= null && prefs.contains(PREF_STATUS)) status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    //MUTATORS
    static void setCurrentPlaylist(Playlist newCurrentPlaylist) { currentPlaylist = newCurrentPlaylist; } 

    //UTILITIES
    static boolean isExpanding(ContextWrapper cw) {
        return (getStatus(cw) == PlaylistStatus.EXPANDING);
    }   
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }   
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }   

    // ****** INSTANCE SECTION ***********************************************************************

    //Current status of this service and what it is doing
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    //Storage object used to store/retrieve to/from internal storage
    private volatile PlaylistStore storage; 
    
    //Expander object used to expand a playlist
    private volatile PlaylistExpander expander; 
    
    //Flag if the task was cancelled by the user
    private volatile boolean cancelled; 
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // A save in progress is left to finish when the service is destroyed. Only a pending or
        // running load is marked cancelled here.
        if(status != PlaylistStatus.SAVING) {
            if(storage!=null && (storage.isPending() || storage.isRunning())) storage.state = TaskState.CANCELLED;
        }
        if(expander!=null && (expander.isPending()||expander.isRunning()))expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A missing MAX_AGE extra defaults to 86400000 ms, which is 24 x 60 x 60 x 1000, one
            // day. A value of 0 or less turns the age check off in loadPlaylist.
            if (ACTION_LOAD.equals(action)) {

                //Set status
                setStatus(PlaylistStatus.LOADING);

                //Get filename extra
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                //Get maximum age extra
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS, 86400000);

                //Load item from internal storage
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    // loadPlaylist replaces the storage field and sets FRESH, STALE, NOT_FOUND or
                    // ERROR_LOADING itself. It returns null unless the file was fresh and read.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    //Check if the item was cancelled during loading
                    if(cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // The cancel test comes before the result test, so a cancel during
                        // retrieval reports CANCELLED_LOADING even when a playlist was read. The
                        // expander may be one left by an earlier EXPAND in this instance.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if(playlist != null) {
                            Intent loadIntent = new Intent();
                            loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before sending, so receivers
                            // calling getCurrentPlaylist see the new one. This broadcast carries
                            // no status extra; the status stays FRESH.
                            currentPlaylist = playlist;
                            loadIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadIntent);
                        }
                    }
                    else {
                        //If unsuccessful, send back the status and the filename
                        Intent errorIntent = new Intent();
                        // The status sent is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra(EXTRA_STATUS, status.name());
                        errorIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(errorIntent);
                    }
                }
            }

            else if (ACTION_EXPAND.equals(action)) {

                //Set status
                setStatus(PlaylistStatus.EXPANDING);
                
                //Deflate parameters from current playlist
                Playlist playlist = currentPlaylist;
                // Expanding works on the current playlist, so a successful LOAD or a
                // setCurrentPlaylist call must come first. Otherwise the result is ERROR_EXPANDING
                // with no extras.
                if(playlist != null) {
                    String playlistId = playlist.getId();
                    
                    //Deflate parameters from intent
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // Missing ids default to 0, and all four are passed to getStringArray, so each
                    // must name a string-array resource.
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // Only the empty string is excluded here. A null filename can still set
                    // saveAfterExpanding, and savePlaylist then reports ERROR_SAVING.
                    if(!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    //Expand the playlist unless the service was cancelled
                    Playlist expandedPlaylist = null;
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    }
                    else if(playlist != null) {
                        // The expander is kept in a field so onStartCommand and onDestroy, on
                        // other threads, can cancel it while build() runs. A new one is made for
                        // every EXPAND.
                        Resources resources = getResources();
                        if(resources != null) {
                            //Set up expander object and expand
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if(expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expandedPlaylist = expander
                                    .withTracks(playlist.getTracks())
                                    .withDetail(playlist.getAuthor())
                                    .withDetail(playlist.getImageUrl())
                                    .withDetail(playlist.getLink())
                                    .withResources(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }

                    //Check if the item was cancelled during expanding
                    if(status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before expanding
                    }
                    else if(expander != null && expander.isCancelled()) {
                        // Cancellation outranks the result, so a cancel during build() reports
                        // CANCELLED_EXPANDING even if build() returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        // EXPANDED is stored before the broadcast so receivers calling getStatus
                        // see it.
                        setStatus(PlaylistStatus.EXPANDED);
                        if(expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        
                        // The save runs next on the same thread, so receivers get EXPANDED first
                        // and then SAVED or ERROR.
                        if(saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }                 
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if (ACTION_SAVE.equals(action)) {

                //Set status
                setStatus(PlaylistStatus.SAVING);

                //Save to internal storage
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }

            else if (ACTION_CANCEL.equals(action)) {
                //Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so CANCEL acts at once instead
        // of waiting behind the work in onHandleIntent. The flag is never cleared, so every later
        // LOAD or EXPAND in this instance is treated as cancelled.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if(expander != null ) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * commit() writes synchronously, so getStatus in other components sees the new value as soon
     * as this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if(prefs !=null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor!=null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * This sends the current status, so callers set it first. Null filename or id extras are left
     * out, and receivers must allow for either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)intent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist loadedPlaylist = null;

        //Set up storage object used to store/retrieve to/from internal storage
        storage = new PlaylistStore(); 
        if(storage != null) { 
            try {
                long nowMillisecs = System.currentTimeMillis();

                //Retrieve item from internal storage
                storage.retrieve(this, filename);

                //Check if the item was cancelled or failed during loading
                if(storage.isCancelled() == true || storage.isFailed() == true) { setStatus(PlaylistStatus.ERROR_LOADING); }

                //Determine whether the timestamp of the loaded playlist is too old
                else {
                    //If the file is not too old, ie. not older than maxAgeMillisecs, then read it
                    long playlistStorageAge = nowMillisecs - storage.timestamp;
                    // Example: with the one-day default of 86400000 and a file stored 90000000 ms
                    // ago, the age is over the limit, so the result is STALE and nothing is read.
                    // A timestamp later than now gives a negative age, which is also STALE unless
                    // maxAgeMillisecs is 0 or less.
                    if(maxAgeMillisecs <= 0 || ((playlistStorageAge >= 0) && (playlistStorageAge <= maxAgeMillisecs))) {
                        //Read playlist from file
                        loadedPlaylist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    //Otherwise the playlist is too old
                    else setStatus(PlaylistStatus.STALE);
                }
            }
            catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                //If any other exception occurred, log it and set status to ERROR_LOADING
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    private void savePlaylist(Playlist item, String filename) {
        // A null item, or a null or empty filename, skips the store and ends in ERROR_SAVING with
        // an ERROR broadcast.
        if( item!= null && !("".equals(filename)) && filename != null ) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(item);
            if(storage != null) {
                try {
                    storage.store(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent savedIntent = new Intent();
                    savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(savedIntent);
                    return;
                }
                catch(IOException ioe) {
                    ioe.printStackTrace();
                    //Fall through to below for error handling
                }
            }
            else {
                return;
            }
        }
        //If filename is missing or any other error occurred
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
}
