package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3925_PlaylistManager extends IntentService {
	
	/**
	 * These actions provide the interface for using this service:
	 * 
	 * <ul>
	 * <li>LOAD means to load a playlist from storage.</li>
	 * <li>EXPAND means to expand the current playlist.</li>
	 * <li>SAVE means to save the current playlist to storage.</li>
	 * <li>CANCEL means to cancel the current activity on this service.</li>
	 * </ul>
	 */
	public static final String LOAD = 
		"com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.action.LOAD";
	public static final String EXPAND = 
		"com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.action.EXPAND";
	public static final String SAVE = 
		"com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.action.SAVE";
	public static final String CANCEL = 
		"com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.action.CANCEL";
	
	/**
	 * <p>These extras provide parameters for using this service:</p>
	 * 
	 * <ul>
	 * <li>FILENAME Used for loading or saving a playlist.  Required
	 * for the LOAD and SAVE actions.</li>
	 * <li>MAX_AGE_MILLISECS The maximum age of a stored playlist that
	 * is considered fresh.  A playlist older than this value is
	 * considered stale.</li>
	 * </ul>
	 *
	 * <p>Resource IDs differ with each app instance:</p>
	 * 
	 * <ul>
	 * <li>FILES_RES_ID Specifies a string-array in the app's resources for 
	 * the track files.</li>
	 * <li>TITLES_RES_ID Specifies a string-array in the app's resources for 
	 * titles.</li>
	 * <li>DESCRIPTIONS_RES_ID Specifies a string-array in the app's resources
	 * for descriptions.</li>
	 * <li>TRACK_TYPES_RES_ID Specifies a string-array in the app's resources
	 * for track types.</li>
	 * <li>SAVE_AFTER_EXPANDING tells this service to save the playlist
	 * it's creating, after the expansion is complete.  This value is
	 * used by the EXPAND action and defaults to FALSE.</li>
	 * </ul>
	 * 
	 * <p>Broadcasts carry these extras:</p>
	 * 
	 * <ul>
	 * <li>STATUS The name of this worker's status.</li>
	 * <li>PLAYLIST_ID The identifier of the affected playlist.</li>
	 * </ul>
	 */
	public static final String FILENAME = 
		"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME";
	public static final String MAX_AGE_MILLISECS = 
		"com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String FILES_RES_ID = 
		"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID = 
		"com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID = 
		"com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID = 
		"com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String SAVE_AFTER_EXPANDING = 
		"com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String STATUS = 
		"com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS";
	public static final String PLAYLIST_ID = 
		"com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * <p>These broadcast actions signal each service's final state:</p>
	 * 
	 * <ul>
	 * <li>PLAYLIST_LOADED means the service has loaded a playlist from storage.
	 * The FILENAME extra tells the file name of the playlist.</li>
	 * <li>PLAYLIST_NOT_LOADED means the service has failed to load a playlist
	 * from storage and tells exactly why through the STATUS extra.  The 
	 * FILENAME extra tells the file name of the missing or stale playlist.</li>
	 * <li>PLAYLIST_EXPANDED means the service has expanded the current playlist.
	 * The PLAYLIST_ID extra tells the identifier of the expanded playlist.</li>
	 * <li>PLAYLIST_SAVED means the service has saved a playlist to storage.
	 * The FILENAME extra tells the file name of the playlist.</li>
	 * <li>ERROR means the service failed or was cancelled while loading, 
	 * expanding or saving a playlist.  The FILENAME and PLAYLIST_ID extras
	 * tell the affected playlist if applicable, while the STATUS extra tells
	 * exactly what stage failed.</li>
	 * </ul> 
	 */
	private static final String BCAST_ERROR = 
		"com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.ERROR";
	/**
	 * Action, broadcast and preference names carry the Podcast3925 segment, while the extra keys
	 * do not.
	 */
	private static final String BCAST_PLAYLIST_LOADED = 
		"com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BCAST_PLAYLIST_NOT_LOADED =
		"com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BCAST_PLAYLIST_EXPANDED = 
		"com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BCAST_PLAYLIST_SAVED = 
		"com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Provide access to the current playlist.  The playlist must
	 * first be loaded or expanded.
	 */
	private static Playlist currentPlaylist;
	
    /**
     * Set when the service begins to load, save or expand
     * a playlist.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * These fields are written on the worker thread and read by onStartCommand and onDestroy on
     * the main thread, hence volatile.
     */
    private volatile PlaylistExpander expander;
    
    /**
     * Indicates whether the service has been asked to stop.
     */
    private volatile boolean cancelled;
    
	/**
	 * Change it only through setStatus, which also mirrors it into PREF_FILE for readStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * The preference file where this class writes shared data.
	 */
	private static final String PREF_FILE = 
		"com.mivorio.dev236075.app245542.Podcast3925.PlaylistManager";
	
	/**
	 * The PREF_FILE key under which the status is stored.
	 */
	private static final String SHRD_PREF_STATUS = "STATUS";
	
	/**
	 * Static, so the playlist is shared by every instance in the process and outlives this
	 * service. It is null until LOAD, EXPAND or setCurrentPlaylist sets it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
		
	
    /**
     * A worker thread calls this method to load a saved playlist.
     * 
     * <p>Sets the status to FRESH when the playlist was loaded,
     * STALE when it is too old, NOT_FOUND when no file exists,
     * or ERROR_LOADING when reading fails.</p>
     * 
     * @param fileName The path and file name where the playlist
     * is stored.
     * @param maxAgeMS The maximum age acceptable for a stored
     * playlist, in milliseconds.  A zero or negative value allows
     * any playlist to be loaded.
     * 
     * @return The loaded playlist, or null if none was loaded.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMS) {
    	Playlist result = null;
    	// The store goes into the field before loading, so onStartCommand and onDestroy can mark
    	// it cancelled while the load runs.
    	playlistStore = new PlaylistStore();
    	if (null != playlistStore) {
    		try {
    			// The clock is read before loading, so the time spent reading the file does not
    			// count toward the playlist's age.
    			long now = System.currentTimeMillis();
    			// Load the playlist's data.
    			playlistStore.load(this, fileName);
    			// A load that is cancelled without an exception leaves result null and the status
    			// unchanged; one that fails sets ERROR_LOADING.
    			if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
    				// Check the playlist's age.
    				long age = now - playlistStore.timestamp;
	    			// A timestamp later than now gives a negative age, which also counts as stale
	    			// when maxAgeMS is positive. Example: with maxAgeMS 86400000, a timestamp
	    			// 90000000 ms old is STALE and one 3600000 ms old is FRESH.
	    			if ((0 < maxAgeMS) && ((0 > age) || (age > maxAgeMS))) {
	    				setStatus(PlaylistStatus.STALE);
	    			}
	    			else {
	    				result = playlistStore.getPlaylist(this);
	    				setStatus(PlaylistStatus.FRESH);
	    			}
	    		}
	    		else if (playlistStore.hasFailed()) {
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    		}
    		}
    		catch (FileNotFoundException nfe) {
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException ioex) {
    			ioex.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	return result;
    }
    
    /**
     * Another component calls this method to restore this worker's 
     * shared data from the preference file.
     * 
     * @param handle A handle to the other component's context.
     * 
     * @return The playlist status, or UNKNOWN if none is stored.
     */
    static PlaylistStatus readStatus(ContextWrapper handle) {
    	PlaylistStatus nRet = PlaylistStatus.UNKNOWN;
    	SharedPreferences pref = handle.getSharedPreferences(PREF_FILE,
    			Context.MODE_PRIVATE);
    	if (null != pref) {
    		if (pref.contains(SHRD_PREF_STATUS)) {
    			String stringStatus = 
    				pref.getString(SHRD_PREF_STATUS, 
    						PlaylistStatus.UNKNOWN.name());
    			// valueOf throws IllegalArgumentException for a string that is not a
    			// PlaylistStatus constant name. Renaming a constant therefore breaks reading a
    			// status stored under the old name.
    			nRet = PlaylistStatus.valueOf(stringStatus);
    		}
    	}
    	return nRet;
    }
    
    /**
	 * Another component calls this method to provide a current playlist
	 * after loading or expanding a playlist.
	 * 
	 * @param playlist A fresh playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

    /**
     * <p>Save the given playlist under the given file name and
     * broadcast PLAYLIST_SAVED.  If the playlist or file name is
     * missing, or writing fails, set ERROR_SAVING and broadcast
     * an error.</p>
     * 
     * @param currPlaylist The current playlist, or null if none 
     * exists in memory.
     * @param fileName The path and file name to save the playlist.
     */
    private void savePlaylist(Playlist currPlaylist, String fileName) {
    	// An empty name counts as missing. broadcastError omits a null FILENAME but sends an empty
    	// one.
    	if ((null == currPlaylist) || (null == fileName) || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
    	}
    	else {
    		setStatus(PlaylistStatus.SAVING);
        	playlistStore = new PlaylistStore(currPlaylist);
        	if (null != playlistStore) {
        		try {
	    			playlistStore.save(this, fileName);
	    			// SAVED is stored before the broadcast, so a receiver that calls readStatus
	    			// sees it.
	    			setStatus(PlaylistStatus.SAVED);
	    			// Broadcast an intent with the saved playlist's 
	    			// file name.
	    			Intent  broadcast = new Intent();
	    			broadcast.setAction(BCAST_PLAYLIST_SAVED);
	    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    			broadcast.putExtra(FILENAME, fileName);
	    		    sendBroadcast(broadcast);
	        	}
	        	catch (IOException ioex) {
	        		ioex.printStackTrace();
	    			setStatus(PlaylistStatus.ERROR_SAVING);
	    			broadcastError(fileName, null);
				}
        	}
    	}
    }
    
	/**
	 * Set the status of this worker object, and store the 
	 * same status in a SharedPreferences object, where 
	 * another component can find it.  
	 * 
	 * <p>The other component can find the status through
	 * a SharedPreferences object of the same name in the
	 * other component's context.</p>
	 * 
	 * @param theStatus The new status of this worker.
	 */
	private void setStatus(PlaylistStatus theStatus) {
		// Set the local status.
		status = theStatus;
		// Get the shared memory and save the status.
    	SharedPreferences pref = getSharedPreferences(
    			PREF_FILE, Context.MODE_PRIVATE);
    	if (null != pref) {
    		SharedPreferences.Editor editor = pref.edit();
    		if (null != editor) {
    			// The status is stored by its enum name, the form readStatus parses with valueOf.
    			editor.putString(SHRD_PREF_STATUS, status.name());
    			// commit() writes synchronously on the calling thread, so the status is stored
    			// before the next step, such as a broadcast, runs.
    			editor.commit(); // write to persistent storage
    		}
    	}
	}

	/**
	 * Broadcast a "playlist error" under some circumstances.  
	 * To provide flexibility, the error includes a filename,
	 * a playlist identifier or both.
	 * 
	 * @param fileName A path and file name for a saved playlist.
	 * This might be null.
	 * @param playlistID The ID of an unexpanded playlist.
	 * This might be null.
	 */
	private void broadcastError(String fileName, String playlistID) {
		// Broadcast an intent with the error condition.
		Intent  broadcast = new Intent();
		broadcast.setAction(BCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// STATUS reports the field as it is now, so callers must call setStatus before
		// broadcastError.
		broadcast.putExtra(STATUS, status.name());
		if (null != fileName) {
			broadcast.putExtra(FILENAME, fileName);
		}
		if (null != playlistID) {
			broadcast.putExtra(PLAYLIST_ID, playlistID);
		}
	    sendBroadcast(broadcast);
	}
	
	/**
	 * Another component calls this method to learn if the current
	 * playlist is being expanded, so the other component can act 
	 * accordingly.
	 * 
	 * @param handle A handle to the other component's context.
	 * 
	 * @return True only if this worker is expanding.
	 */
	static boolean isExpanding(ContextWrapper handle) {
		// Reads the stored status rather than the field, so it works without a service instance
		// and reflects the last status written, even by an earlier run.
		return (PlaylistStatus.EXPANDING == readStatus(handle));
	}
	  
	/**
	 * Another component calls this to test whether this worker
	 * is loading a stored playlist or expanding an unexpanded 
	 * playlist, and act accordingly.
	 * 
	 * @param handle A handle to the other component's context.
	 * 
	 * @return True only if this worker is expanding or loading.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper handle) {
		PlaylistStatus current = readStatus(handle);
		return ((PlaylistStatus.LOADING == current) ||
				(PlaylistStatus.EXPANDING == current));
	}
	
	/**
	 * Another component calls this to test whether this worker
	 * is saving or expanding a playlist, and act accordingly.
	 * 
	 * <p>If the waiting component sends an Intent to do both,
	 * the expansion occurs before saving.</p>
	 * 
	 * @param handle A handle to the other component's context.
	 * 
	 * @return True only if this worker is saving or expanding.
	 */
	static boolean isSavingOrExpanding(ContextWrapper handle) {
		PlaylistStatus current = readStatus(handle);
		return ((PlaylistStatus.SAVING == current) ||
				(PlaylistStatus.EXPANDING == current));
	}
  
	
	//=============================================================
	// General methods
	//=============================================================

	/**
	 * Construct a worker through the "empty" constructor.
	 */
	public Podcast3925_PlaylistManager() {
		// The name is given to the worker thread that runs onHandleIntent.
		super("Podcast3925_PlaylistManager");
	}

	/**
	 * Override the basic version.  Just call the superclass.
	 * 
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Override the basic version.  Cancel any load or expand 
	 * operation before releasing this service.
	 * 
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Cancel any load or expand operation.
		if ((PlaylistStatus.SAVING != status) &&
			(null != playlistStore) && 
			(playlistStore.isPending() || playlistStore.isRunning())) {
			// The store is left alone while SAVING, so destroying the service does not mark a save
			// in progress as cancelled. The expander is cancelled either way.
			playlistStore.state = TaskState.CANCELLED;
		}
		if ((null != expander) && 
			(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the single worker thread, one intent at a time in arrival order, so LOAD, EXPAND and
	 * SAVE never overlap each other.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			String action = intent.getAction();
			if (LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(FILENAME);
				// Get the age limit, or use one day's worth.
				long milli = intent.getLongExtra(MAX_AGE_MILLISECS, 
						86400000L); 
				// A null or empty name fails before any file access. The error broadcast carries
				// FILENAME only when the name is non-null.
				if ((null == fileName) || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				else {
					Playlist tmp = loadPlaylist(fileName, milli);
					// If this service has been cancelled,
					// then pass along that message and quit.
					if (cancelled ||
						((null != playlistStore) && 
							playlistStore.isCancelled()) ||
						((null != expander) && 
							expander.isCancelled())) {
						// The cancel test comes before the result test, so a playlist loaded just
						// before CANCEL is not published.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (null != tmp) {
						// Tell the other components that the playlist
						// was loaded; they can retrieve it through
						// getCurrentPlaylist().
						if (null != tmp) {
							Intent  broadcast = new Intent();
							broadcast.setAction(BCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Used by sibling components.
							currentPlaylist = tmp;
							// Tell its siblings which playlist
							// was loaded.
							broadcast.putExtra(FILENAME, fileName);
						    // currentPlaylist is assigned before the broadcast, so a receiver that
						    // calls getCurrentPlaylist() gets the new playlist.
						    sendBroadcast(broadcast);
						}
					}
					else {
						Intent  broadcast = new Intent();
						broadcast.setAction(BCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS carries whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcast.putExtra(STATUS, status.name());
						broadcast.putExtra(FILENAME, fileName);
					    sendBroadcast(broadcast);
					}
				}
			}
			else if (EXPAND.equals(action)) {
				/**
				 * Expand the current playlist with this app's
				 * playlist-builder data from resources.
				 */
				setStatus(PlaylistStatus.EXPANDING);
				Playlist p2expand = null;
				String playlistID = null;
				Playlist expandedPlaylist = null;
				int filesResID = 0;
				int titlesResID = 0;
				int descResID = 0;
				int typesResID = 0;
				String fileName = null;
				boolean save = false;
				
				// The current playlist must exist 
				// before it can be expanded.
				p2expand = currentPlaylist;
				if (null != p2expand) {
					// The ID comes from the unexpanded playlist, so later error broadcasts name
					// the playlist that was asked to expand.
					playlistID = p2expand.getId();
					// All four resource-ID extras are needed. A missing one stays 0, and
					// getStringArray(0) throws Resources.NotFoundException, which this method does
					// not catch.
					filesResID = 
						intent.getIntExtra(FILES_RES_ID, 0); 
					titlesResID = 
						intent.getIntExtra(TITLES_RES_ID, 0);
					descResID = 
						intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					typesResID = 
						intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					fileName = intent.getStringExtra(FILENAME);
					// Only an empty name turns saving off here. A null name with
					// SAVE_AFTER_EXPANDING true still reaches savePlaylist, which reports
					// ERROR_SAVING.
					save = "".equals(fileName) ? false : 
						intent.getBooleanExtra(SAVE_AFTER_EXPANDING, 
								false);
					// If this service has been cancelled,
					// then pass along that fact.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p2expand.getId());
					}
					else if (null != p2expand) {
						Resources res = getResources();
						if (null != res) {
							// A new expander replaces the field on each run, so onStartCommand and
							// onDestroy cancel only the latest one.
							expander = new PlaylistExpander(p2expand.getId(), 
									p2expand.getName());
							if (null != expander) {
								/**
								 * Load this app's playlist-builder data
								 * from resources.
								 */
								String[] files = res.getStringArray(filesResID);
								String[] titles = res.getStringArray(titlesResID);
								String[] desc = res.getStringArray(descResID);
								String[] types = res.getStringArray(typesResID);
								expandedPlaylist = expander.withDescription(p2expand.getDescription()).
										with(p2expand.getAuthor()).
										with(p2expand.getImageUrl()).
										with(p2expand.getUpdated()).
										withTracks(files, titles, desc, types).
										build();
							}
						}
					}
					// The cancel test comes first, so an expansion cancelled midway is reported as
					// CANCELLED_EXPANDING even if build() returned a playlist.
					if (PlaylistStatus.CANCELLED_EXPANDING == status) {
						// Already reported when the cancel was seen before expanding
					}
					else if ((null != expander) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if (null != expandedPlaylist) {
						setStatus(PlaylistStatus.EXPANDED);
						if (null != expandedPlaylist) {
							Intent  broadcast = new Intent();
							broadcast.setAction(BCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Used by sibling components.
							currentPlaylist = expandedPlaylist;
							// Tell its siblings which playlist
							// was expanded.
							broadcast.putExtra(PLAYLIST_ID, 
									expandedPlaylist.getId());
						    sendBroadcast(broadcast);
						}
						// After successfully expanding,
						// optionally save the playlist.
						if (save) {
							// Saving runs after the EXPANDED broadcast, and its own SAVED or error
							// broadcast follows.
							savePlaylist(expandedPlaylist, fileName);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no current playlist, the error carries neither FILENAME nor
					// PLAYLIST_ID.
					broadcastError(null, null);
				}
			}
			else if (SAVE.equals(action)) {
				// SAVING is stored before savePlaylist checks its inputs, so isSavingOrExpanding
				// returns true even while a bad request is handled.
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra(FILENAME);
				// Saves the static currentPlaylist, so a LOAD, EXPAND or setCurrentPlaylist must
				// have set it first.
				savePlaylist(currentPlaylist, fileName);
			}
			else if (CANCEL.equals(action)) {
				// Handled in onStartCommand().
			}
		}
	}
	
	/**
	 * Override the basic version to handle CANCEL on the calling
	 * thread, so it takes effect while the worker is busy.  Every
	 * Intent is still passed on to the superclass.
	 * 
	 * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so CANCEL takes effect while
		// the worker thread is still busy with an earlier intent.
		if ((null != intent) && CANCEL.equals(intent.getAction())) {
			// Once set, the flag stays true for this service instance. LOAD and EXPAND test it
			// only after their work returns.
			cancelled = true;
			// Cancel any load or expand operation.
			if (null != playlistStore) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (null != expander) {
				expander.cancel();
			}
			// stopSelf() with no start ID stops the service even while intents are queued.
			// IntentService quits its worker looper in onDestroy, so pending intents are not
			// handled.
			stopSelf();
		}
		// Every intent, CANCEL included, still goes to the superclass, which queues it for
		// onHandleIntent, where CANCEL does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
