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
 * Handles LOAD, EXPAND and SAVE requests in turn on the IntentService worker thread, while CANCEL
 * is acted on immediately on the main thread in onStartCommand. Status is persisted to
 * SharedPreferences so other components can read it with readStatus.
 */
public class Podcast3912_PlaylistManager extends IntentService {

	private static final String STATUS_KEY = "STATUS";

	/**
	 * These fields are volatile because the worker thread writes them and the main thread reads
	 * them in onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * This field is static, so the playlist survives this service instance and is the input to
	 * EXPAND and SAVE. Here only a successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist;

	public Podcast3912_PlaylistManager() {
		super("Podcast3912_PlaylistManager");
	}

	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		// Create a new PlaylistStore
		store = new PlaylistStore();
		if (store != null) {
			// FileNotFoundException is a subclass of IOException and is caught first, so a missing
			// file is reported as NOT_FOUND, not ERROR_LOADING.
			try {
				// Get timestamp when the task began
				long now = System.currentTimeMillis();
				// Load the stored playlist
				store.load(this, filename);
				// Has the task been cancelled?
				if (!store.isCancelled() && !store.isFailed()) {
					// No - so get the age of the saved playlist (in milliseconds)
					long age = now - store.savedAt;
					// A maxAge of zero or less means no limit. With the default of 86,400,000 ms,
					// a file saved 30 hours ago is STALE, and so is one whose savedAt lies in the
					// future, which gives a negative age.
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
		// This name must match the one setStatus writes, or this always returns UNKNOWN.
		final SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			final String saved = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException when the stored text is not a PlaylistStatus
			// constant name.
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
		// A null filename is still handed to broadcastError, which then omits the FILENAME extra.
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
					// The store field now refers to the saving store, and onDestroy skips
					// cancelling it while status is SAVING.
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					// Broadcast playlist save status
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(
							"com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
		// The field is updated before the write so that a following broadcastError sends this
		// status.
		this.status = status;

		final SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS_KEY, status.name());
				// commit() is synchronous, so other components calling readStatus see the new
				// value once this returns.
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is read from the status field, so set the status before calling this.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.ERROR");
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
	 * EXPANDING counts as loading here and as saving in isSaving, because an expand may finish
	 * with a save.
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
		// A saving store is left running, so stopping the service does not interrupt a write.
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
			if ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// Get the filename
				final String filename = intent
						.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				// Get the maximum age (in milliseconds) for the stored playlist
				final long maxAge = intent.getLongExtra(
						"com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 1440 * 60 * 1000);
				// The default max age 1440 * 60 * 1000 equals 86,400,000 ms (24 hours) in int
				// arithmetic. Limits past 2,147,483,647 ms (about 24.8 days) would overflow unless
				// written as a long.
				Playlist playlist = null;
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// onStartCommand can cancel while loadPlaylist runs, so the cancel flags are
					// checked only after it returns.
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
												"com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.PLAYLIST_LOADED");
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
							// STATUS holds what loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or FRESH when toPlaylist gave null.
							broadcastIntent
									.setAction(
											"com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
			} else if ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Attempt to expand the current playlist
				Playlist playlist = null;
				// The playlist is taken into a local once so the expansion works on one playlist
				// even if setCurrentPlaylist is called meanwhile.
				final Playlist playlistToExpand = currentPlaylist;
				String playlistId = null;
				if (playlistToExpand != null) {
					playlistId = playlistToExpand.getId();
					// Missing resource-id extras default to 0, which makes getStringArray throw
					// Resources.NotFoundException, so all four must be supplied.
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
					// A null filename passes this test, and savePlaylist then reports ERROR_SAVING
					// for it.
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
					// This catches a cancel made during expand(), which the earlier cancelled
					// check could not see.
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
											"com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Store the latest playlist for other tasks to access easily
							currentPlaylist = playlist;
							// Send the playlist Id as an extra
							broadcastIntent.putExtra(
									"com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());
							sendBroadcast(broadcastIntent);
						}

						// Once this save runs, the final status is SAVED or ERROR_SAVING instead
						// of EXPANDED.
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
			} else if ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.action.SAVE"
					.equals(action)) {
				// Setting SAVING first keeps onDestroy from cancelling the store if the service
				// stops mid-save.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent
						.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null
				&& "com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.action.CANCEL".equals(intent
						.getAction())) {
			// The flag is never reset, so every later intent handled by this instance sees it, and
			// a LOAD then ends as CANCELLED_LOADING.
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
		// The CANCEL intent is still queued by the superclass, and onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
