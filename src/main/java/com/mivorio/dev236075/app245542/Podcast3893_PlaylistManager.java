package com.mivorio.dev236075.app245542;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Requests are handled one at a time on a single worker thread; only ACTION_CANCEL is acted on as
 * it arrives. The status is kept both in memory and in a private SharedPreferences file, so other
 * components can read it through the static helpers.
 */
public class Podcast3893_PlaylistManager extends IntentService {

	// Action passed to Intent start command to load a Playlist of podcasts
	public static final String ACTION_LOAD = "com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.action.LOAD";

	// Action passed to Intent start command to expand a loaded Playlist into a fully-formed Playlist packed with information
	public static final String ACTION_EXPAND = "com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.action.EXPAND";

	// Action passed to Intent start command to save the currently loaded Playlist
	public static final String ACTION_SAVE = "com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.action.SAVE";

	// Action passed to Intent start command to cancel the current operation
	public static final String ACTION_CANCEL = "com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.action.CANCEL";

	// Broadcast sent when a playlist is successfully loaded
	public static final String BROADCAST_LOADED = "com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.PLAYLIST_LOADED";

	// Broadcast sent when a playlist is successfully expanded
	public static final String BROADCAST_EXPANDED = "com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	// Broadcast sent when a playlist is successfully saved
	public static final String BROADCAST_SAVED = "com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.PLAYLIST_SAVED";

	// Broadcast sent when a playlist cannot be loaded
	public static final String BROADCAST_NOT_LOADED = "com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	// Broadcast sent when there is an error loading, expanding or saving a playlist
	public static final String BROADCAST_ERROR = "com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager.broadcast.ERROR";	
	
	// Extra containing the filename
	public static final String EXTRA_FILENAME = "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME";

	// Extra containing the file max age in milliseconds in an ACTION_LOAD
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Extra containing the file resource ID in an ACTION_EXPAND
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID";

	// Extra containing the titles resource ID in an ACTION_EXPAND
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID";

	// Extra containing the descriptions resource ID in an ACTION_EXPAND
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	// Extra containing the track types resource ID in an ACTION_EXPAND
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// Extra containing the playlist id in a BROADCAST_EXPANDED or BROADCAST_ERROR intent
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID";
		
	// Extra containing the playlist manager status in a BROADCAST_ERROR or BROADCAST_NOT_LOADED
	public static final String EXTRA_STATUS = "com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS";
	
	// Extra in ACTION_EXPAND containing true for saving the expanded playlist after expanding or false to 
	// not save it.
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// SharedPreferences file name 
	public static final String SHARED_PREFERENCES_FILE = "com.mivorio.dev236075.app245542.Podcast3893.PlaylistManager";
	
	// SharedPreferences key for the PlaylistManager status
	private static final String SHARED_PREFERENCES_KEY_STATUS = "STATUS";
	
	// The store that will load and save the playlist to/from disk
	private volatile PlaylistStore file;

	// The expander that will expand the playlist with the track resources
	private volatile PlaylistExpander expander;

	// True if the current load or expansion is to be cancelled
	private volatile boolean cancelled;

	// The status of the PlaylistManager
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// The last Playlist loaded or expanded
	private static Playlist currentPlaylist;
	

	public Podcast3893_PlaylistManager() {
		// The name given here becomes the name of the worker thread.
		super("Podcast3893_PlaylistManager");
	}

	// Returns the current playlist
	static Playlist getCurrentPlaylist() {
		// currentPlaylist is static, so it outlives this service instance within the process. It
		// is the input for ACTION_EXPAND and ACTION_SAVE.
		return currentPlaylist;
	}
	
	// Load the specified playlist from storage
	private Playlist loadPlaylist(String filename, long maxFileAgeMillis) {
		// Returns null whenever nothing was read: file not found, too old, an I/O error, or open
		// reporting cancellation or failure. On cancellation the status stays at LOADING, and a
		// failure sets ERROR_LOADING.
		Playlist result = null;
		
		// Create a new disk input file
		file = new PlaylistStore();
		
		if (file != null) {
			long now;
			
			// The time is taken before opening, so the age is measured from when the load began.
			try {
				// Get the current time in millis
				now = System.currentTimeMillis();
			
				// Attempt to open the disk file
				file.open(this, filename);
				
				// Age rule: a max age of 0 or less turns the check off, and a save time later than
				// now counts as too old. With the one-day default of 86,400,000 ms, a file saved
				// 25 hours ago has an age of 90,000,000 ms and is STALE. FRESH is set only after
				// readPlaylist returns without throwing.
				if (!file.isCancelled() && !file.isFailed()) {
					// Get number of millis since file was saved
					long fileAge = now - file.savedTimeMillis;
				
					// Check if file age is too old
					if (maxFileAgeMillis <= 0L || (fileAge >= 0L && fileAge <= maxFileAgeMillis)) {
						// No, file is not too old, attempt to load the data
						result = file.readPlaylist(this);

						// Set status to FRESH - the file was not too old and was successfully loaded
						setStatus(PlaylistStatus.FRESH);
					} else {
						// Status is no longer FRESH - the file was too old to load
						setStatus(PlaylistStatus.STALE);
					}
				} else if (file.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// File could not be opened - set status to NOT_FOUND
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Any other open or read failure lands here. FileNotFoundException is a subclass
				// of IOException, so its catch must come first for NOT_FOUND to be reported on its
				// own.
				e.printStackTrace();
				
				// Set status to indicate there was an error loading the playlist
				setStatus(PlaylistStatus.ERROR_LOADING);
			 }
		}

		// Return the playlist
		return result;
	}
	
	// Returns the playlist manager status
	static PlaylistStatus getStatus(ContextWrapper context) {
		// Get the last saved status 
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// Get the status from shared prefs
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		// A missing key gives UNKNOWN. The stored string must be the name of a PlaylistStatus
		// constant, because valueOf throws IllegalArgumentException otherwise. Renaming a constant
		// therefore breaks values already stored.
		if (sp != null 
		 && sp.contains(SHARED_PREFERENCES_KEY_STATUS)) {
			// The status has been saved - load it
			result = PlaylistStatus.valueOf(sp.getString(SHARED_PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		// Return the status
		return result;
	} 
	
	// Sets the current playlist
	static void setCurrentPlaylist(Playlist playlist) {
		// This lets callers supply the playlist that ACTION_EXPAND will expand, without going
		// through ACTION_LOAD.
		currentPlaylist = playlist;
	}

	// Saves an already expanded Playlist to the specified filename 
	private void savePlaylist(Playlist playlist, String filename) {
		// With no playlist, or a null or empty filename, nothing is written and the request goes
		// straight to ERROR_SAVING and an error broadcast.
		if (playlist != null 
		 && filename != null 
		 && !"".equals(filename)) {
			// Set status to SAVING
			setStatus(PlaylistStatus.SAVING);
			
			// Create a new disk output file 
			file = new PlaylistStore(playlist);
			
			if (file == null) {
				return;
			}

			// While the status is SAVING, onDestroy leaves this store alone, so the write runs to
			// completion.
			try {	
				// Save the playlist
				file.save(this, filename);

				// Set status to indicate the playlist was successfully saved
				setStatus(PlaylistStatus.SAVED);
				
				// Broadcast the result
				Intent broadcastIntent = new Intent();
				// SAVED is already stored when this broadcast is sent.
				broadcastIntent.setAction(BROADCAST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				
				// All done
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// There was an error
		setStatus(PlaylistStatus.ERROR_SAVING);

		// Broadcast the error intent
		broadcastError(filename, null);
	}
	
	// Sets the current status and also saves it in shared prefs
	private void setStatus(PlaylistStatus status) {
		// Save the current status
		this.status = status;
		
		// Also save the status in shared prefs
		SharedPreferences sp = getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			
			if (spe != null) {
				// Put the status
				spe.putString(SHARED_PREFERENCES_KEY_STATUS, status.name());
				// commit writes synchronously, so the value is stored before any broadcast that
				// follows, and a receiver calling getStatus sees it. Blocking is acceptable
				// because this runs on the worker thread.
				spe.commit();
			}
		}
	}
	
	// Sends a broadcast indicating an error
	private void broadcastError(String filename, String playlistId) {
		// Send an "error" broadcast
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This reports the in-memory status, so callers must call setStatus first for the
		// broadcast to carry the matching error.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		sendBroadcast(broadcastIntent);
	}
	
	// Returns true if the playlist manager is in the EXPANDING status
	static boolean isExpanding(ContextWrapper context) {
		// This reads the persisted status, so it reflects the last value written, not whether a
		// service instance is running.
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	// Returns true if the playlist manager is in either the LOADING or EXPANDING status
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		// EXPANDING counts as loading here, and as saving in isSaving.
		return status == PlaylistStatus.LOADING 
			|| status == PlaylistStatus.EXPANDING;
	}
	
	// Returns true if the playlist manager is in either the SAVING or EXPANDING status
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return status == PlaylistStatus.SAVING 
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override 
	public void onDestroy() {
		// Stop loading unless SAVING - if SAVING then let it complete
		if (status != PlaylistStatus.SAVING) {
			// Only a store that is pending or running is marked cancelled; a finished one keeps
			// its state.
			if (file != null && (file.isPending() || file.isRunning())) {
				file.state = TaskState.CANCELLED;
			}
		}

		// Stop expanding
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// The expander is cancelled whatever the status, including during an expand that would
			// save afterwards.
			expander.cancel();
		}

		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {		
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				// Set status
				setStatus(PlaylistStatus.LOADING);

				// Get the filename
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Get the maximum file age in millis
				final long maxFileAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

				// An absent max-age extra defaults to one day. A null or empty filename is
				// rejected with ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					// Load the playlist - returns null if there was an error
					Playlist playlist = loadPlaylist(filename, maxFileAgeMillis);

					// Check if the playlist has been cancelled 
					if (cancelled
					 || (file != null && file.isCancelled())
					 || (expander != null && expander.isCancelled())) {
						// return immediately with cancelled status
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						// Broadcast error intent
						broadcastError(filename, null);
					} else if (playlist != null) {
						// This is reached only when no cancel was seen; a playlist read before a
						// cancel is dropped by the branch above.
						if (playlist != null) {
							// Broadcast success intent
							Intent broadcastIntent = new Intent();
							// currentPlaylist is set before the broadcast is sent, so a receiver
							// calling getCurrentPlaylist gets the new one.
							broadcastIntent.setAction(BROADCAST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Save the current playlist
							currentPlaylist = playlist;
							
							// Add the filename
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							
							// Send broadcast intent
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Broadcast "Not loaded" intent
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This carries the reason left by loadPlaylist: NOT_FOUND, STALE or
						// ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						
						// Send broadcast intent
						sendBroadcast(broadcastIntent);
					}
				} else {
					// Set status to indicate there was an error loading the playlist
					setStatus(PlaylistStatus.ERROR_LOADING);

					// Broadcast the error intent
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Set status
				setStatus(PlaylistStatus.EXPANDING);

				// Get a copy of the current playlist
				Playlist expandingPlaylist = currentPlaylist;
				
				Playlist playlist = null;
				
				String filename = null;
				String playlistId = null;
				boolean saveAfterExpanding = false;

				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				
				// Expanding needs a current playlist from ACTION_LOAD or setCurrentPlaylist.
				// Without one the request ends at ERROR_EXPANDING with no playlist id.
				if (expandingPlaylist != null) {
					playlistId = expandingPlaylist.getId();
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, so the save is attempted and savePlaylist
					// then reports ERROR_SAVING.
					saveAfterExpanding = (!"".equals(filename) 
								&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					// Check if the playlist has been cancelled.
					if (cancelled) {
						// The flag is checked once before expanding. A cancel during expansion is
						// caught through expander.isCancelled below.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Broadcast error intent
						broadcastError(null, expandingPlaylist.getId());
					} else if (expandingPlaylist != null) {
						// Get the resources
						Resources resources = getResources();
						
						if (resources != null) {
							// Create the expander
							expander = new PlaylistExpander(expandingPlaylist.getId(), expandingPlaylist.getName());
							
							if (expander != null) {
								// All four resource ids must be supplied. The default 0 is not a
								// valid resource id, and getStringArray throws
								// Resources.NotFoundException for it.
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
						
								playlist = expander
										.setTracks(expandingPlaylist.getTracks())
										.setFirstTrackNumber(expandingPlaylist.getFirstTrackNumber())
										.setDefaultTrackType(expandingPlaylist.getDefaultTrackType())
										.setOptions(expandingPlaylist.getOptions())
										.setResources(files, titles, descriptions, trackTypes)
										.expand();
							}
						}
					}

					// Cancellation takes priority over a returned playlist.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before expanding
					} else if (expander != null && expander.isCancelled()) {
						// Was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	
						// Send error broadcast
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// Set status to EXPANDED
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							// Broadcast success intent
							Intent broadcastIntent = new Intent();
							// The expanded playlist replaces currentPlaylist, so a later
							// ACTION_SAVE writes the expanded form.
							broadcastIntent.setAction(BROADCAST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Save the current playlist
							currentPlaylist = playlist;
							
							// Add the playlist id
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							
							// Send broadcast intent
							sendBroadcast(broadcastIntent);
						}
						
						// The expanded broadcast goes out before saving, so listeners get it even
						// if the save fails. The status then moves on to SAVING, then SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {			
							// Save the playlist
							savePlaylist(playlist, filename);
						}
					} else {
						// Set status to indicate there was an error expanding the playlist
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						// Broadcast the error intent
						broadcastError(null, playlistId);
					}
				} else {
					// Set status to indicate there was an error expanding the playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					// Broadcast the error intent
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Set status
				setStatus(PlaylistStatus.SAVING);

				// Get the playlist to be saved
				Playlist playlist = currentPlaylist;
		
				// Get the filename
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Save the playlist
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do here - cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// Cancel is handled here on the main thread, not in onHandleIntent, because the worker
			// thread is busy with the current request and a queued cancel would only run after
			// that request finished. The fields it touches are volatile because they are written
			// here and read on the worker thread.
			if (ACTION_CANCEL.equals(action)) {
				// Cancel the current operation
				cancelled = true;

				// Cancel the store
				if (file != null) {
					file.state = TaskState.CANCELLED;
				}
				
				// Cancel the expander
				if (expander != null) {
					expander.cancel();
				}

				// Now stop myself
				stopSelf();
			}
		}
		
		// The cancel intent is still passed on and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
