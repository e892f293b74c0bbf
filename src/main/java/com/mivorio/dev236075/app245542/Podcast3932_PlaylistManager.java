/*
 * Processes playlist load, expand and save requests sequentially on the IntentService worker
 * thread, selected by intent action, and announces each result with a broadcast holding the
 * filename, playlist id or status name. Loading goes through PlaylistStore, treats a too-old file
 * as STALE, and on success stores the playlist as the static current playlist. Expanding feeds
 * that playlist and four string-array resources to PlaylistExpander, swaps the result in as
 * current, and may save it right away. Each status is mirrored into private shared preferences,
 * which the static readStatus helpers read. Cancel requests take effect in onStartCommand by
 * flagging the instance and cancelling the live store and expander, which the worker inspects
 * after each step.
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

/**
 * This service loads, expands and saves the playlist.
 */
public class Podcast3932_PlaylistManager extends IntentService {
	
	// actions
	public static final String ACTION_LOAD =
			"com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = 
			"com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = 
			"com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = 
			"com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.action.CANCEL";
	// extras
	public static final String EXTRA_FILES_RES_ID = 
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = 
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = 
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = 
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = 
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = 
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// status
	public static final String EXTRA_STATUS = 
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = 
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID";
	// broadcasts
	public static final String BROADCAST_ERROR = 
			"com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = 
			"com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
			"com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = 
			"com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	// status
	private static final String PREF_FILENAME = "com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager";
	public static final String PREF_KEY_STATUS = "STATUS";
	
	/**
	 * Static, so it survives the service instance; a successful load or expand sets it, and expand
	 * and save read it.
	 */
	private static Playlist currentPlaylist = null;
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	/**
	 * Volatile because it is written on the worker thread and read in onDestroy on the main
	 * thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Holds the store of the latest load or save, replaced each time, so a cancel or onDestroy can
	 * reach the task in progress.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Only a cancel request sets it and nothing resets it, so every later load or expand on this
	 * instance is reported as cancelled.
	 */
	private volatile boolean cancelled = false;
	
	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING plus an error
	 * broadcast; otherwise the status moves SAVING, then SAVED or ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		playlistFile = new PlaylistStore(playlist);
		if (playlistFile != null) {
			try {
				playlistFile.save(this, filename);

				// Committed before broadcasting, so receivers that query readStatus already see
				// SAVED.
				setStatus(PlaylistStatus.SAVED);
				// notify the activities
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Returns null when the file is missing, unreadable or stale, and also when the load was
	 * cancelled or failed; a cancelled load leaves the status unchanged, a failed one sets
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist pl = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// Captured before the load starts, so the age counts from the start of loading.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled load returns null and leaves LOADING in place; the caller then finds
				// the cancelled store and sets CANCELLED_LOADING.
				if (playlistFile.isCancelled() || playlistFile.isFailed()) {
					if (playlistFile.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				long age = now - playlistFile.timestamp;
				// Example: a limit of 86400000 and a file 90000000 ms old gives STALE; a negative
				// age, from a timestamp in the future, is STALE too; a limit at or below zero
				// disables the check.
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					pl = null;
				} else {
					pl = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException fnfex) {
				// This catch must precede the IOException one because FileNotFoundException is its
				// subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
				pl = null;
			} catch (IOException ioex) {
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				pl = null;
			}
		}
		return pl;
	}
	
	/**
	 * Sets the field, then commits synchronously, so the stored status is current before any
	 * broadcast that follows.
	 */
	private void setStatus(PlaylistStatus ps) {
		status = ps;
		SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the status field, so setStatus must be called first.
	 */
	private void broadcastError(String filename, String playlistId) {
		// notify the activities
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(intent);
	}
	
	/**
	 * Reads the status of the playlist manager.
	 * @param context the context
	 * @return the playlist manager status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Without the key the result is UNKNOWN; valueOf throws IllegalArgumentException for
		// stored text that names no constant.
		PlaylistStatus ps = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
			ps = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return ps;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus ps = readStatus(context);
		return (ps == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * These states hold only while the worker is inside the step, since every outcome overwrites
	 * them.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus ps = readStatus(context);
		return (ps == PlaylistStatus.LOADING
				|| ps == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus ps = readStatus(context);
		return (ps == PlaylistStatus.SAVING
				|| ps == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * The name given to IntentService labels its worker thread.
	 */
	public Podcast3932_PlaylistManager() {
		super("Podcast3932_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel any ongoing loading, but don't cancel the saving
		// of a file by this thread.
		if (status != PlaylistStatus.SAVING) {
			// A CANCELLED state here is what loadPlaylist finds once load returns.
			if (playlistFile != null) {
				if (playlistFile.isPending() || playlistFile.isRunning())
					playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// LOADING comes before filename validation, so an empty filename moves from LOADING to
			// ERROR_LOADING.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 ms equals 24 hours.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					// Any cancellation beats the result: the instance flag, a cancelled store, or
					// an expander cancelled by an earlier expand all produce CANCELLED_LOADING.
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// report a cancellation instead of the result
					if (cancelled
							|| (playlistFile != null && playlistFile.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// notify the activities
							Intent notification = new Intent();
							notification.setAction(BROADCAST_PLAYLIST_LOADED);
							notification.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist changes only on success; a NOT_LOADED outcome
							// keeps the earlier one.
							currentPlaylist = playlist;
							notification.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(notification);
						}
					} else {
						// notify the activities
						Intent notification = new Intent();
						notification.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notification.addCategory(Intent.CATEGORY_DEFAULT);
						// Holds NOT_FOUND, STALE or ERROR_LOADING from loadPlaylist, telling
						// receivers why the load produced nothing.
						notification.putExtra(EXTRA_STATUS, status.name());
						notification.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(notification);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// An earlier load or setCurrentPlaylist must have provided a playlist; otherwise
				// this step reports ERROR_EXPANDING without an id.
				Playlist pl = currentPlaylist;
				String playlistId = null;
				if (pl != null) {
					playlistId = pl.getId();
					// Callers must pass all four array ids; a missing one becomes 0, which names
					// no resource.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// For a null filename the empty-string test is true, so savePlaylist later
					// rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding =
							(!"".equals(filename))
								&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expanded = null;
					// A cancel noticed before building is reported here, and the check below does
					// not report it again.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.getId());
					} else if (pl != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Assigned to the field before build runs, so a cancel or onDestroy
							// can interrupt the build.
							expander = new PlaylistExpander(pl.getId(), pl.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descrResId);
								String[] trackTypes = resources.getStringArray(typesResId);
								// expand the playlist's tracks
								expanded = expander.setDescription(pl.getDescription()).setLink(pl.getLink())
										.setPubDate(pl.getPubDate()).setLanguage(pl.getLanguage())
										.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before expanding
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						// EXPANDED is set first, then the broadcast, then the optional save, which
						// leaves the final status as SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							// notify the activities
							Intent notification = new Intent();
							notification.setAction(BROADCAST_PLAYLIST_EXPANDED);
							notification.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expanded;
							notification.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(notification);
						}
						// save the expanded playlist?
						if (saveAfterExpanding) {
							savePlaylist(expanded, filename);
						}							
					} else {
						// The build yielded null while not cancelled.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist repeats SAVING, or swaps in ERROR_SAVING when there is no current
				// playlist or no filename.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// No action necessary in onHandleIntent;
				// cancellation is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Executes on the main thread before queuing, so a cancel can reach a running step; the
		// cancel intent is queued too and later hits the empty branch.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Cancel the ongoing loading/expansion of a playlist.
				cancelled = true;
				// stop the running store and expander tasks
				if (playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// Stopping the service also triggers the cancellation checks in onDestroy.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
