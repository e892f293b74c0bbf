/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread,
 * keeps the result in a static playlist shared by every instance, and reports each outcome by
 * broadcast. Every step records a PlaylistStatus in a volatile field and in private
 * SharedPreferences, so the static getStatus, isLoading, isSaving and isExpanding queries can read
 * progress through any ContextWrapper without a service instance. LOAD reads a stored file and
 * keeps it only if it is recent enough. EXPAND rebuilds the current playlist from string-array
 * resources and may then save it, and SAVE writes the current playlist. CANCEL is acted on in
 * onStartCommand on the main thread, where it sets a flag and marks the active store and expander
 * so the worker can see it.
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

public class Podcast3915_PlaylistManager extends IntentService {

	/**
	 * Shared by all instances of this service; a successful LOAD or EXPAND replaces it, as does
	 * setPlaylist, and EXPAND and SAVE read it as their input.
	 */
	private static Playlist playlist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and mark the store and
	 * expander that the worker thread created.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status written by setStatus; broadcasts report it, and onDestroy
	 * reads it to leave a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Preferences key under which setStatus stores the status name and getStatus reads it back.
	 */
	private static final String KEY_STATUS= "STATUS"; //$NON-NLS-1$

	public Podcast3915_PlaylistManager() {
		// The name passed to IntentService labels its worker thread.
		super("Podcast3915_PlaylistManager"); //$NON-NLS-1$
	}
	
	static Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Loads through a new PlaylistStore and judges freshness by comparing the store's timestamp
	 * with the time the load began; onHandleIntent broadcasts whatever status this leaves.
	 */
	private Playlist loadPlaylist(String path, long maxAgeInMilliseconds) {
		
		// Returns null unless the stored copy is FRESH. If the store was cancelled, the status is
		// left as the caller set it; if it failed, the status is ERROR_LOADING.
		Playlist pl = null;
		
		/*
		 * PlaylistStore.isCancelled() will be true if it has been cancelled, so we
		 * keep a reference to it so that a cancel request can reach it and we can
		 * check afterwards whether it was cancelled.
		 */
		store = new PlaylistStore();
		if (store != null) {
			try {
				// Taken before load() so the time spent reading is not counted toward the
				// playlist's age.
				long t = System.currentTimeMillis();
				/*
	  			 * load() throws a java.io.FileNotFoundException
	  			 * if the file is not there; that is caught below.
	  			 */
				store.load(this, path);
  				/*
  				 * Make sure we have not been cancelled or some other
  				 * error we cannot deal with.
  				 */  	    							
  				if (!store.isCancelled() && !store.hasFailed()) {
  					// Age of the stored copy. For example, a timestamp 3,600,000 ms before t gives
  					// elapsed 3,600,000, which is within the default limit of 86,400,000 and so
  					// counts as fresh.
  					long elapsed = t - store.timestamp;
  					// A maxAge of zero or less turns the age check off, so any successfully loaded
  					// copy is accepted; a negative elapsed, meaning a timestamp later than the
  					// start time, is treated as stale.
  					if (maxAgeInMilliseconds > 0 && (elapsed < 0 || elapsed > maxAgeInMilliseconds)) {
  						/*
  						 * Time to reload.
  						 */
  						setStatus(PlaylistStatus.STALE);
  					}
  					else {
  						/*
  						 * Cached copy is fresh enough.
  						 */
  	  					// now we actually retrieve it
  						pl = store.getPlaylist(this);
  						setStatus(PlaylistStatus.FRESH);
  					}
  				}
  				else if (!store.isCancelled()) {
  					setStatus(PlaylistStatus.ERROR_LOADING);
  				}
			}
			catch (FileNotFoundException fnfx) {
				// A missing file gets its own NOT_FOUND status, separate from read errors, so the
				// STATUS extra lets receivers tell the two apart.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}	
		}
		
		return pl;
	}
	
	/**
	 * Reads from preferences rather than from a service field, so it works from any context even
	 * when no service instance exists; it gives UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctxWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = ctxWrapper.getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager", Context.MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null) {
			if (prefs.contains(KEY_STATUS)) {
				// Enum.valueOf throws IllegalArgumentException if the stored string is not a
				// PlaylistStatus constant name.
				status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	static void setPlaylist(Playlist pl) {
		playlist = pl;
	}
	
	/**
	 * Writes pl to path through a new PlaylistStore and broadcasts PLAYLIST_SAVED with the file
	 * name on success. A null playlist, a null or empty path, or an IOException all lead to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist pl, String path) {
		
		if (pl != null && path != null && !"".equals(path)) { //$NON-NLS-1$
			setStatus(PlaylistStatus.SAVING);
			/*
			 * Keep a reference to the store so that a cancel request can reach it.
			 */
			store = new PlaylistStore(pl);
			if (store != null) {
				try {
					store.save(this, path);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.PLAYLIST_SAVED"); //$NON-NLS-1$
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", path); //$NON-NLS-1$
					sendBroadcast(intent);
					// Returning here skips the shared failure handling below, which every other
					// route through the method reaches.
					return;
				}
				catch (IOException iox) {
					iox.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(path, null);
	}
	
	/**
	 * Updates the field and persists the name with commit(), which writes synchronously, so the
	 * value is stored before the worker moves on to its next step.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager", Context.MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(KEY_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the ERROR broadcast with the current status name, so callers must set the failing
	 * status first; the file name and playlist id extras are added only when they are not null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.ERROR"); //$NON-NLS-1$
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name()); //$NON-NLS-1$
		if (fileName != null) {
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", fileName); //$NON-NLS-1$
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistId); //$NON-NLS-1$
		}
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper ctxWrapper) {
		return (getStatus(ctxWrapper) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(ContextWrapper ctxWrapper) {
		PlaylistStatus status = getStatus(ctxWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING also counts as saving, as an expansion may end with a save when
	 * SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isSaving(ContextWrapper ctxWrapper) {
		PlaylistStatus status = getStatus(ctxWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
		// The store is marked cancelled unless the last status is SAVING, so a write in progress
		// is left to finish; the expander is cancelled whenever it is still pending or running.
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.action.LOAD".equals(action)) { //$NON-NLS-1$
				setStatus(PlaylistStatus.LOADING);
				String path = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME"); //$NON-NLS-1$
				// default maximum age is one day
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); //$NON-NLS-1$
				// A missing or empty path skips loading entirely and reports ERROR_LOADING through
				// the error broadcast.
				if (path != null && !"".equals(path)) { //$NON-NLS-1$
					Playlist holder = loadPlaylist(path, maxAgeMillis);
					// Cancellation is checked three ways: the flag set by CANCEL, the store used
					// for this load, and any expander left from an earlier EXPAND on this
					// instance, so a cancelled leftover expander also turns this load into
					// CANCELLED_LOADING.
					if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
						// no cancellation 
						
						if (holder != null) {
							// broadcast that we have loaded
							if (holder != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast goes out,
								// so a receiver that calls getPlaylist gets the loaded one.
								playlist = holder;
								loadedIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", path); //$NON-NLS-1$
								sendBroadcast(loadedIntent);
							}
						}
						else {
							Intent errorIntent = new Intent();
							errorIntent.setAction("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
							errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS tells the receiver why nothing was loaded, for example STALE
							// when the copy was older than the maximum age, or NOT_FOUND when the
							// file was missing.
							errorIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name()); //$NON-NLS-1$
							errorIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", path); //$NON-NLS-1$
							sendBroadcast(errorIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(path, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(path, null);
				}
			}
			else if ("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.action.EXPAND".equals(action)) { //$NON-NLS-1$
				setStatus(PlaylistStatus.EXPANDING);
				// Copied once into a local, so the whole expansion works on one playlist even if
				// the static field is replaced meanwhile.
				Playlist currentPlaylist = playlist;
				if (currentPlaylist != null) {
					final String playlistId = currentPlaylist.getId();
					// Each resource id defaults to 0 when its extra is missing.
					final int rawId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0); //$NON-NLS-1$
					final int titleRawId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0); //$NON-NLS-1$
					final int descriptionRawId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0); //$NON-NLS-1$
					final int trackTypeRawId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0); //$NON-NLS-1$
					final String path = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME"); //$NON-NLS-1$
					// A null path passes the empty-string test, so saving is then attempted and
					// savePlaylist reports ERROR_SAVING.
					final boolean shouldSave = (!"".equals(path) && intent.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)); //$NON-NLS-1$
					Playlist newPlaylist = null;
					// The flag is read once, so this check and the reporting check further down
					// agree even if CANCEL arrives in between.
					final boolean cancelledBefore = cancelled;
					if (cancelledBefore) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
					}
					else if (currentPlaylist != null) {
						// repopulate with expanded data
						Resources r = getResources();
						if (r != null) {
							// Stored in the field before building, so a CANCEL or onDestroy on the
							// main thread can reach it while the build runs.
							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
							if (expander != null) {
								final String[] files = r.getStringArray(rawId);
								final String[] titles = r.getStringArray(titleRawId);
								final String[] descs = r.getStringArray(descriptionRawId);
								final String[] trackTypes = r.getStringArray(trackTypeRawId);
								// The expander starts from the current tracks, current track,
								// position and shuffle mode, then receives the four resource
								// arrays before build() produces the new playlist.
								newPlaylist = expander.setTracks(currentPlaylist.getTracks())
									.with(currentPlaylist.getCurrentTrack())
									.with(currentPlaylist.getPosition())
									.with(currentPlaylist.getShuffleMode())
									.addTracks(files, titles, descs, trackTypes)
									.build();
							}
						}
					}
					if (cancelledBefore) {
						// cancellation has already been reported above
					}
					else if (expander == null || !expander.isCancelled()) {
						// Building finished without the expander being cancelled, so a null result
						// here means the expansion failed.
						if (newPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// repopulating the playlist has been successful
							if (newPlaylist != null) {
								Intent expandedIntent = new Intent();
								expandedIntent.setAction("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Published before broadcasting, so receivers reading getPlaylist
								// see the expanded playlist.
								playlist = newPlaylist;
								expandedIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId()); //$NON-NLS-1$
								sendBroadcast(expandedIntent);
							}
	
							// Saving runs only after the expanded playlist is published and
							// broadcast, so a save failure reports ERROR_SAVING without undoing
							// the expansion.
							if (shouldSave) {
								savePlaylist(newPlaylist, path);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
					else {
						// The expander was cancelled during the build, so any result is dropped
						// and the static playlist keeps its old value.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// There is no playlist to expand, so the error broadcast carries neither a
					// file name nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.action.SAVE".equals(action)) { //$NON-NLS-1$
				// SAVING is set before savePlaylist runs its checks, so a SAVE with no current
				// playlist still moves through SAVING to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist currentPlaylist = playlist;
				String path = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME"); //$NON-NLS-1$
				savePlaylist(currentPlaylist, path);
			}
			else if ("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.action.CANCEL".equals(action)) { //$NON-NLS-1$
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread for every start request, before super queues the intent for the
	 * worker, which lets CANCEL take effect while earlier work is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 

		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.action.CANCEL".equals(action)) { //$NON-NLS-1$
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stops the service after the flags are set; the CANCEL intent itself is still
				// handed to super below.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
