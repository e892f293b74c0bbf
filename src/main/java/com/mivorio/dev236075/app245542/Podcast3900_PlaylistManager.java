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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast3900_PlaylistManager extends IntentService {
    // Sends request to load playlist file
    private static final String ACTION_LOAD = "com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.action.LOAD";				
    // Sends request to expand the current playlist using specified resource files
    private static final String ACTION_EXPAND = "com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.action.EXPAND";
    // Sends request to save the current playlist to the specified filename
    private static final String ACTION_SAVE = "com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.action.SAVE";		
    // Sends request to cancel a load or expand task	
    private static final String ACTION_CANCEL = "com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.action.CANCEL";	
    
    // Broadcast actions
    // Broadcast action to signal playlist has been successfully loaded from file
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.PLAYLIST_LOADED";
    // Broadcast action to signal playlist has not been successfully loaded from file
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    // Broadcast action to signal playlist has been successfully expanded
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    // Broadcast action to signal playlist has been successfully saved
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.PLAYLIST_SAVED";
    // Broadcast action to signal an error has occurred (load, expand or save)
    private static final String BROADCAST_ERROR = "com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.ERROR";
    
    // Intent Broadcast Extras
    // Extra for the name of source or target playlist file
    private static final String EXTRA_FILENAME = "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME";
    // Extra to identify the playlist
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID";
    // Extra to specify the number of milliseconds that the saved playlist data is valid
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // Extra to indicate whether the current playlist should be saved after expansion
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // Extra for the resource id to extract the file list from the application's resource file
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID";
    // Extra for the resource id to extract the track title list from the application's resource file
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID";
    // Extra for the resource id to extract the track description list from the application's resource file 
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    // Extra for the resource id to extract the track type list from the application's resource file
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    // Extra to specify the status of the load, expand or save process
    private static final String EXTRA_STATUS = "com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS";
    
    /**
     * Mirrored into shared preferences by setStatus. broadcastError and the NOT_LOADED broadcast
     * send the last value set, so set it before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by onStartCommand on the main thread and read on the worker thread. Nothing here clears
     * it, so once set, every later LOAD or EXPAND on this instance reports cancellation.
     */
    private volatile boolean cancelled = false;
	/**
	 * Static, so it outlives each service instance. EXPAND starts from it, and a successful LOAD
	 * or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel the running task.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore storage;

	/**
	 * Returns the current playlist
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads the playlist data from a persisted file in the application's files directory.  If the last
	 * write time of the file is older that the specified age in milliseconds, this method returns null.
	 * @param filename the name of the file to load the data from
	 * @param maxAgeMilisecs threshold for the maximum age (in milliseconds) of the stored data
	 * @return a Playlist object representing the data in the file
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilisecs) {
		Playlist playlist = null;
		storage = new PlaylistStore();
		
		if (storage != null) {
			try {
				// Captured before the read, so time spent reading does not count toward the file's
				// age.
				long currentAgeMilliSecs = System.currentTimeMillis();
				storage.readFile(this, filename);
				// A cancelled read leaves the status at LOADING and a failed one sets ERROR_LOADING.
				// Both return null.
				if (!storage.isCancelled() && !storage.isFailed()) {
					long fileAgeMilliSecs = currentAgeMilliSecs - storage.lastModified;
					// A max age of zero or less disables the check. A future modification time,
					// giving a negative age, counts as stale. Example: max age 86,400,000 and a
					// file written 90,000,000 ms ago gives STALE and a null result.
					if (maxAgeMilisecs > 0 && (fileAgeMilliSecs < 0 || fileAgeMilliSecs > (maxAgeMilisecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {			
						playlist = storage.toPlaylist(this);		
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (!storage.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}	
			}
			catch (FileNotFoundException e) {
				// Must stay ahead of the IOException catch because FileNotFoundException is its
				// subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		
		return playlist;
	}
	
	/**
	 * Reads the current status of the file loading task
	 * @param context the application context
	 * @return the current status of the playlist file loading task
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus pmStatus = PlaylistStatus.UNKNOWN;
		
		// Must use the same preferences file name as setStatus.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager",  Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// The stored string must match a PlaylistStatus constant name, or valueOf throws
			// IllegalArgumentException.
			pmStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return pmStatus;
	}
	
	/**
	 * Sets the current playlist
	 * @param playlist the current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;	
	}
	
	/**
	 * Saves the playlist's structural data to a file in the application's files directory,
	 * overwriting the file if it exists.
	 * @param filename the name of the file to persist the playlist data
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips the write and ends in ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)){
			setStatus(PlaylistStatus.SAVING);
			// Replaces any load task in the field, so a cancel or destroy now acts on this write.
			storage = new PlaylistStore(playlist);		
			if (storage == null) return;
			try {
				storage.writeFile(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Sets the current status of the loading process and stores it in the shared preferences file.
	 * @param status the current status of the loading process
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError reads it.
		this.status = status;	
		// save the status to the preferences file to be accessed by other 
		// threads without binding to this service
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager",  Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus on other threads sees the value
				// before any broadcast that follows.
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts an error condition with the specified file name parameter
	 * @param filename the name of the file to load
	 * @param playlistId the id of the playlist to expand
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * Returns true if the current playlist is being expanded
	 * @return true if the current playlist is being expanded, otherwise false
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;               
	}
	
	/**
	 * Returns true if the playlist background loading process is under way
	 * @return true if the background loading process is under way otherwise false
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);               
	}
	
	/**
	 * Returns true if the current playlist is being saved (either explicitly or after expansion)
	 * @return true if the current playlist is being saved, otherwise false
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as saving because an expand may end with a save.
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);               
	}
	
	public Podcast3900_PlaylistManager() {
		super("Podcast3900_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	}
	
	@Override
	public void onDestroy() {  
		// A write running while SAVING is left to finish. Any other pending or running store task,
		// and the expander, are cancelled.
		if (status != PlaylistStatus.SAVING && storage != null &&
				(storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
	    super.onDestroy();
	}

	/**
	 * Runs on the single worker thread, one request at a time in arrival order. Each branch sets a
	 * status before broadcasting its outcome.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {			
			final String action = intent.getAction();
			
			// load or reload a playlist from a saved source
			// Parameters: FILENAME, MAX_AGE_MILLISECS
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 24 * 60 * 60 * 1000 = 86,400,000 ms. An explicit zero or negative
				// value disables the age check.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L); //default 1 day
				
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);		
					
					// Any of the three cancellation sources gives CANCELLED_LOADING, including an
					// expander left cancelled by an earlier request.
					if (!cancelled && 
							(storage == null || !storage.isCancelled()) &&
							(expander == null || !expander.isCancelled())) {
					
						if (playlist == null) {
							Intent playlistIntent = new Intent();
							playlistIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries STALE, NOT_FOUND or ERROR_LOADING.
							playlistIntent.putExtra(EXTRA_STATUS, status.name());
							playlistIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(playlistIntent);
						} else if (playlist != null) { 
							Intent playlistIntent = new Intent();
							playlistIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced only by an uncancelled, successful
							// load.
							currentPlaylist = playlist;
							playlistIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(playlistIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);		
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
									
			} 
			// expands the current playlist using the specified data arrays
			// Parameters: FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID, TRACK_TYPES_RES_ID, SAVE_AFTER_EXPANDING, FILENAME
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				
				// A local copy, so a concurrent setCurrentPlaylist cannot swap the playlist
				// mid-expand.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {

					String playlistID = playlist.getId();
					
					// All four ids must be supplied. The default 0 is never a valid resource id,
					// so getStringArray throws Resources.NotFoundException.
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename blocks the save here. A null one with the flag set
					// reaches savePlaylist and ends in ERROR_SAVING.
					boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					if (cancelled) {		
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if (playlist != null) {
					       Resources res = getResources();
					       if (res != null) {
								// A new expander for each request, kept in the field so
								// onStartCommand and onDestroy can cancel it.
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								if (expander != null) {
									String[] filesList = res.getStringArray(filesResID);
									String[] titlesList = res.getStringArray(titlesResID);
									String[] descriptionsList = res.getStringArray(descriptionsResID);
									String[] trackTypesList = res.getStringArray(trackTypesResID);
							
									expandedPlaylist = expander.setTracks(playlist.getTracks())
											.setDescription(playlist.getDescription())
											.setImageUrl(playlist.getImageUrl())
											.setLink(playlist.getLink())
											.addTracks(filesList, titlesList, descriptionsList, trackTypesList)
											.build();
								}
					       }
					}
						    
					// Cancellation is checked before the result, so a playlist built by a
					// cancelled expander is discarded.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before expanding
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (expandedPlaylist != null) {    
						setStatus(PlaylistStatus.EXPANDED);
	   
						if (expandedPlaylist != null) {
							Intent playlistIntent = new Intent();
							playlistIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers calling
							// getCurrentPlaylist see the expanded playlist.
							currentPlaylist = expandedPlaylist;
							playlistIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(playlistIntent);
						}
						
						// Runs after the EXPANDED broadcast, so the status moves on to SAVING,
						// then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				  
				} else {
				    setStatus(PlaylistStatus.ERROR_EXPANDING);
				    broadcastError(null, null);
				}
			} 
			// saves the current playlist to the specified filename
			// Parameters: FILENAME
			else if (ACTION_SAVE.equals(action)) {
				// Set even when savePlaylist then rejects a null playlist or filename.
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			// cancel requests are handled in onStartCommand
			else if (ACTION_CANCEL.equals(action)) {	
			}

		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel can reach the task the
	 * worker thread is busy with.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (storage != null) storage.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				// stopSelf ends the service. IntentService then quits its worker looper, so queued
				// requests not yet started are not handled.
				stopSelf();
			}
		}
	    return super.onStartCommand(intent, flags, startId);
	}
	
}
