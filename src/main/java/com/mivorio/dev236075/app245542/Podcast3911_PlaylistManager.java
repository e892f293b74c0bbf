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
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread, while
 * CANCEL is acted on at once in onStartCommand on the main thread. Progress is kept in
 * SharedPreferences so other components can poll it through readStatus.
 */
public class Podcast3911_PlaylistManager extends IntentService {

	private static final String STATUS_KEY = "STATUS";

	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * This field is static, so the playlist outlives this service instance and is what EXPAND and
	 * SAVE work on. Here only a successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist;

	public Podcast3911_PlaylistManager() {
		super("Podcast3911_PlaylistManager");
	}

	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		// Create a new PlaylistStore
		store = new PlaylistStore();
		if (store != null) {
			// FileNotFoundException is caught ahead of IOException because it is a subclass, so a
			// missing file reports NOT_FOUND rather than ERROR_LOADING.
			try {
				// Get timestamp when the task began
				long now = System.currentTimeMillis();
				// Load the stored playlist
				store.load(this, filename);
				// Has the task been cancelled?
				if (!store.isCancelled() && !store.isFailed()) {
					// No - so get the age of the saved playlist (in milliseconds)
					long age = now - store.savedAt;
					// A maxAge of zero or less turns the check off. With the default of 86,400,000
					// ms, a file saved 25 hours ago is STALE. A savedAt in the future gives a
					// negative age and is also STALE.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						// The stored playlist is either timeless (no max age) or not too old so
						// we can attempt to recreate the Playlist object
						playlist = store.toPlaylist(this);
						// Change the status accordingly
						setStatus(PlaylistStatus.FRESH);
					} else {
						// The saved playlist is too old
						setStatus(PlaylistStatus.STALE);
					}
				} else if (store.isFailed()) {
					// The stored file holds no readable playlist
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException fnfe) {
				// The file does not exist
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				// Something went wrong trying to read the file
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preferences name must match the one setStatus writes, or this always returns
		// UNKNOWN.
		final SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			final String saved = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored text names no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(saved);
		}

		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null filename is still passed on, and broadcastError then leaves the FILENAME extra
		// out.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Change the status
			setStatus(PlaylistStatus.SAVING);
			// Attempt to save the playlist
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					// The store field now holds the saving store, and onDestroy leaves it alone
					// while status is SAVING.
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					// Broadcast playlist save status
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(
							"com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch (final IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	private void setStatus(final PlaylistStatus status) {
		// The field is set before the preferences write so that a following broadcastError reports
		// this status.
		this.status = status;

		final SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS_KEY, status.name());
				// commit() writes synchronously, so readStatus elsewhere sees the new value as
				// soon as this returns.
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the status field, so callers must set the status first.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, since an expand can end in a
	 * save.
	 */
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is saving is not cancelled, so shutting down does not cut a write short.
		if (status != PlaylistStatus.SAVING && store != null) {
			if (store.isPending() || store.isRunning()) {
				// Tell the PlaylistStore for the LOAD task to stop running
				store.state = TaskState.CANCELLED;
			}
		}
		// Terminate any running PlaylistExpander for the EXPAND task
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// Get the filename
				final String filename = intent
						.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				// Get the maximum age (in milliseconds) for the stored playlist
				final long maxAge = intent.getLongExtra(
						"com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 1440 * 60 * 1000);
				// The default max age 1440 * 60 * 1000 is 86,400,000 ms (24 hours), computed in
				// int. A limit above about 24.8 days (2,147,483,647 ms) would overflow unless
				// written as a long.
				Playlist playlist = null;
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// A cancel can arrive from onStartCommand while loadPlaylist runs, so the
					// flags are checked after it returns.
					playlist = loadPlaylist(filename, maxAge);
					// Has the task been cancelled? or is the PlaylistStore currently being 
					// cancelled or is the PlaylistExpander currently being cancelled?
					if (cancelled || (store != null && store.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						// Return a cancelled status
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// Broadcast playlist status
						if (playlist != null) {
							// We successfully loaded a playlist
							if (playlist != null) {
								// Broadcast an acknowledgement of the playlist
								final Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(
												"com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Store the latest playlist for other tasks to access easily
								currentPlaylist = playlist;
								// Send a copy of the file loaded as an extra
								broadcastIntent.putExtra(
										"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// We could not load a playlist
							final Intent broadcastIntent = new Intent();
							// STATUS is whatever loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or FRESH if toPlaylist returned null.
							broadcastIntent
									.setAction(
											"com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Send a copy of the file loading status as an extra
							broadcastIntent.putExtra(
									"com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status
											.name());
							broadcastIntent.putExtra(
									"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if ("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Attempt to expand the current playlist
				Playlist playlist = null;
				// The playlist is read once into a local so the whole expansion uses one playlist
				// even if setCurrentPlaylist runs meanwhile.
				final Playlist playlistToExpand = currentPlaylist;
				String playlistId = null;
				if (playlistToExpand != null) {
					playlistId = playlistToExpand.getId();
					// Each resource id defaults to 0 when its extra is absent, and getStringArray
					// then throws Resources.NotFoundException, so callers must supply all four.
					final int filesResId = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent
							.getIntExtra(
									"com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
									0);
					final int descriptionsResId = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent
							.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, and savePlaylist then rejects it with
					// ERROR_SAVING.
					final boolean saveOnCompletion = ("".equals(filename) == false && intent.getBooleanExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// Has the task been cancelled?
					if (cancelled) {
						// Return a cancelled status
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
					} else {
						if (playlistToExpand != null) {
							// We have a valid playlist object so attempt to expand it
							// using the track details from the resources
							final Resources resources = getResources();
							if (resources != null) {
								expander = new PlaylistExpander(playlistToExpand.getId(),
										playlistToExpand.getName());
								if (expander != null) {
									final String[] files = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources
											.getStringArray(descriptionsResId);
									final String[] trackTypes = resources
											.getStringArray(trackTypesResId);
									playlist = expander
											.withDescription(playlistToExpand.getDescription())
											.with(playlistToExpand.getLink())
											.with(playlistToExpand.getCategory())
											.with(playlistToExpand.getImage())
											.withTrackResources(files,
													titles,
													descriptions,
													trackTypes)
											.expand();
								}
							}
						}
					}
					// This catches a cancel that arrived during expand(), which the earlier
					// cancelled test could not see.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancel was already reported by the earlier cancelled test
					} else if (expander != null && expander.isCancelled()) {
						// Return a cancelled status
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// We successfully expanded a playlist
						setStatus(PlaylistStatus.EXPANDED);
						// Broadcast playlist status
						if (playlist != null) {
							// We successfully expanded a playlist
							final Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(
											"com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Store the latest playlist for other tasks to access easily
							currentPlaylist = playlist;
							// Send the playlist Id as an extra
							broadcastIntent.putExtra(
									"com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());
							sendBroadcast(broadcastIntent);
						}

						// After this save the final status is SAVED or ERROR_SAVING rather than
						// EXPANDED.
						if (saveOnCompletion) {
							// Attempt to save the expanded playlist
							savePlaylist(playlist, filename);
						}
					} else {
						// Playlist expansion failed
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Missing the current playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if ("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.action.SAVE"
					.equals(action)) {
				// SAVING is set before savePlaylist runs so that onDestroy will not cancel the
				// store if the service stops during the save.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent
						.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null
				&& "com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.action.CANCEL".equals(intent
						.getAction())) {
			// The flag is never cleared, so every later intent this instance handles sees it, and
			// a LOAD then reports CANCELLED_LOADING.
			cancelled = true;
			// Has the instance been created
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stop the IntentService
			stopSelf();
		}
		// The superclass still queues the CANCEL intent, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
