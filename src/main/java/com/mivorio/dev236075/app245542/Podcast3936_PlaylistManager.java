/*
 * Takes load, expand and save requests from its queue and runs each on the IntentService worker
 * thread, broadcasting the result. A load keeps a PlaylistStore's playlist only when the store's
 * timestamp is within the maximum age. An expand has PlaylistExpander build a new playlist from
 * the current one plus tracks from four string-array resources, optionally saving it afterwards.
 * The current playlist is a static field that callers can get and set. Each status change goes to
 * a field and to SharedPreferences, which the static helpers read. Cancel intents are handled in
 * onStartCommand ahead of the queue, by marking the active store or expander cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The volatile fields are shared between the worker thread running onHandleIntent and the main
 * thread running onStartCommand and onDestroy.
 */
public class Podcast3936_PlaylistManager extends IntentService {

	/**
	 * The Podcast3936 tag in action and broadcast strings separates this manager from Podcast3935;
	 * the untagged extra keys are identical in both.
	 */
	static final String ACTION_CANCEL = "com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.action.CANCEL";
	static final String ACTION_EXPAND = "com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.action.EXPAND";
	static final String ACTION_LOAD = "com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE = "com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.action.SAVE";

	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_FILENAME = "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * Defaults to 86400000 ms, 24 hours; a value of zero or below skips the age check.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	static final String BROADCAST_ERROR = "com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * A preferences file of its own per manager class, holding the status under STATUS.
	 */
	static final String SHARED_PREFS_NAME = "com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager";
	static final String SHARED_PREFS_KEY_STATUS = "STATUS";

	/**
	 * Common to all instances and callers; load and expand replace it before broadcasting, so
	 * receivers read the new playlist.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistExpander expander;
	/**
	 * The store of the latest load or save; cancel sets its state to CANCELLED, which
	 * onHandleIntent reads once load returns.
	 */
	private volatile PlaylistStore playlistFile;
	/**
	 * broadcastError and onDestroy use this in-memory value; other components use the persisted
	 * copy via readStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once a cancel sets it, nothing here resets it, so it holds for all later requests on this
	 * instance.
	 */
	private volatile boolean cancelled;

	public Podcast3936_PlaylistManager() {
		super("Podcast3936_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status, so it works with no running service and returns the last value
	 * written.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * UNKNOWN when STATUS was never written; a stored value is a name() from setStatus, so valueOf
	 * finds its constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_NAME, ContextWrapper.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(SHARED_PREFS_KEY_STATUS)) {
				readStatus = PlaylistStatus.valueOf(preferences.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return readStatus;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Puts the status field in the intent, so the status must be set before calling; null name or
	 * id extras are omitted.
	 */
	private void broadcastError(String playlistFileName, String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (playlistFileName != null) {
			errorIntent.putExtra(EXTRA_FILENAME, playlistFileName);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(errorIntent);
	}

	/**
	 * Yields a playlist only when the load neither was cancelled nor failed and is within the age;
	 * otherwise null plus a status for the caller's broadcast.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAgeMillis) {
		Playlist playlist = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// Taken before the load, so reading time is not part of the age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, playlistFileName);
				// A cancelled load leaves the status at LOADING, a failed one sets ERROR_LOADING, and
				// both return null.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// Example: now 100000 minus timestamp 40000 is 60000; with maxAgeMillis 50000
					// that is STALE and nothing is returned, with 86400000 it is FRESH. A negative
					// age also counts as stale.
					long age = now - playlistFile.timestamp;
					if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException nfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Either SAVED plus a saved broadcast, or ERROR_SAVING plus an error broadcast carrying the
	 * file name.
	 */
	private void savePlaylist(Playlist playlist, String newPlaylistFileName) {
		if ((playlist == null) || (newPlaylistFileName == null) || "".equals(newPlaylistFileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(newPlaylistFileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Assigning playlistFile lets a cancel reach this save's store, while onDestroy skips it
		// during SAVING.
		playlistFile = new PlaylistStore(playlist);
		if (playlistFile == null) {
			return;
		}
		try {
			playlistFile.save(this, newPlaylistFileName);
			setStatus(PlaylistStatus.SAVED);
			final Intent savedIntent = new Intent();
			savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			savedIntent.putExtra(EXTRA_FILENAME, newPlaylistFileName);
			sendBroadcast(savedIntent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(newPlaylistFileName, null);
			return;
		}
	}

	/**
	 * commit() persists before returning, so a broadcast that follows never precedes the status
	 * readStatus sees.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, ContextWrapper.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(SHARED_PREFS_KEY_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is not interrupted; a pending or running load is marked cancelled.
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null)) {
			if (playlistFile.isPending() || playlistFile.isRunning()) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// Null or empty names end in ERROR_LOADING; a null name leaves the error broadcast
				// without a file name.
				if ((playlistFileName == null) || "".equals(playlistFileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
					return;
				}
				final Playlist loadedPlaylist = loadPlaylist(playlistFileName, maxAgeMillis);
				// The instance flag or a cancelled store both lead to CANCELLED_LOADING, even if a
				// playlist was read, and the static playlist is not replaced.
				if (!cancelled && ((playlistFile == null) || !playlistFile.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
					if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							final Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = loadedPlaylist;
							loadedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
							sendBroadcast(loadedIntent);
						}
					} else {
						// The status extra is whatever loadPlaylist set, for instance STALE or
						// NOT_FOUND, telling receivers the reason.
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
						sendBroadcast(notLoadedIntent);
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(playlistFileName, null);
					return;
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the static field, so a concurrent setCurrentPlaylist cannot change
				// the playlist being expanded.
				final Playlist currentPlaylist = Podcast3936_PlaylistManager.currentPlaylist;
				if (currentPlaylist != null) {
					final String currentPlaylistId = currentPlaylist.getId();
					// All four ids are required; getStringArray throws Resources.NotFoundException
					// for unresolvable ids such as the default 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String newPlaylistFileName = intent.getStringExtra(EXTRA_FILENAME);
					boolean savePlaylist = false;
					// Empty disables saving; null does not, and the later save reports
					// ERROR_SAVING.
					if (!"".equals(newPlaylistFileName)) {
						savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
					} else if (currentPlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
							if (expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								// Carries over tracks, shuffle and repeat modes and the current
								// track index, then appends the resource arrays and builds.
								expandedPlaylist = expander.setTracks(currentPlaylist.getTracks()).setShuffleMode(currentPlaylist.getShuffleMode()).setRepeatMode(currentPlaylist.getRepeatMode()).setCurrentTrackIndex(currentPlaylist.getCurrentTrackIndex()).addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before expanding
					} else if ((expander != null) && expander.isCancelled()) {
						// Cancelled mid-build; the id taken before expanding identifies the
						// playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (expandedPlaylist != null) {
						// The expanded broadcast goes out before any save, so receivers see
						// EXPANDED, then SAVED or an error.
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							final Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Podcast3936_PlaylistManager.currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(expandedIntent);
						}
						if (savePlaylist) {
							savePlaylist(expandedPlaylist, newPlaylistFileName);
						}
					} else {
						// No playlist and no cancel, for example when build() returns null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
						return;
					}
				} else {
					// Nothing is loaded, so the error carries neither a file name nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever static playlist exists now; a null playlist or a missing name
				// becomes ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String newPlaylistFileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, newPlaylistFileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
