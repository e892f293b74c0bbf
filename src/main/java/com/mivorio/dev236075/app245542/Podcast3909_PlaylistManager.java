package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is acted on
 * in onStartCommand on the main thread, so fields read by both threads are volatile.
 */
public class Podcast3909_PlaylistManager extends IntentService {

	/**
	 * Static, so it is shared by every instance and outlives the service. LOAD and EXPAND replace
	 * it only on success, and EXPAND reads it as the base playlist that gets the tracks.
	 */
	private static Playlist currentPlaylist = null;

	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelRequested;
	
	public Podcast3909_PlaylistManager() {
		super("Podcast3909_PlaylistManager");
	}

	/**
	 * @return the Playlist last collected. Intended for other Activities or
	 *         Services to access that Playlist.
	 */
	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads a saved playlist from the given file.
	 * 
	 * @param playlistFilename
	 *            Name of file from which to load the Playlist
	 * @param createTimeMaxAgeMillis
	 *            The maximum number of milliseconds between when this
	 *            playlist was saved and the current date/time. A value of
	 *            zero or less disables the age check.
	 * @return the loaded Playlist, or null if it was not loaded or is stale
	 */
	private Playlist loadPlaylist(String playlistFilename,
			final long createTimeMaxAgeMillis) {

		Playlist pl = null;

		store = new PlaylistStore();
		try {
			if (store != null) {
				// Taken before the header is read, so time spent reading does not count toward the
				// age.
				long nowMillis = System.currentTimeMillis();
				store.readHeader(this, playlistFilename);
				// A header read that is cancelled without throwing leaves pl null and the status
				// still at LOADING; one that fails sets ERROR_LOADING.
				if (!store.isCancelled() && !store.isFailed()) {
					if (createTimeMaxAgeMillis > 0) {
						long ageMillis = nowMillis - store.createdMillis;
						// A negative age means the saved time is ahead of the clock, and it is
						// treated as stale. Example: with a limit of 86,400,000 ms, a file saved
						// 25 h ago has an age of 90,000,000 and is STALE.
						if (ageMillis < 0 || ageMillis > createTimeMaxAgeMillis) {
							setStatus(PlaylistStatus.STALE);
							return null;
						}
					}
					pl = store.readPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is an IOException, so this catch must come before the general
			// one for NOT_FOUND to be reported.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return pl;
	}

	/**
	 * Returns current status of Playlist handling.
	 * 
	 * @param cwp
	 *            Context Wrapper to get access to the shared preferences that
	 *            hold the status.
	 * @return One of PlaylistStatus enum
	 */
	static PlaylistStatus getStatus(ContextWrapper cwp) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Mode 0 is MODE_PRIVATE. The file name must match the one in setStatus. It differs per
		// manager class, so each manager keeps its own status.
		SharedPreferences prefs = cwp.getSharedPreferences(
				"com.mivorio.dev236075.app245542.Podcast3909.PlaylistManager", 0);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored name is no longer a
			// PlaylistStatus constant. Renaming a constant therefore breaks values stored earlier.
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	/**
	 * Sets the playlist that other Activities or Services can access.
	 * 
	 * @param newPlaylist
	 *            the Playlist last collected.
	 */
	static void setPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	/** Save a playlist to the given file. */
	private void savePlaylist(Playlist plToSave, String playlistFilename) {

		// A null playlist, or a null or empty name, falls through to ERROR_SAVING and an error
		// broadcast. A null name is left out of that broadcast.
		if ((plToSave != null) && playlistFilename != null
				&& !"".equals(playlistFilename)) {

			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistStore(plToSave);
			if (store == null) {
				return;
			}

			try {
				store.save(this, playlistFilename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev236075.app245542.Podcast3909.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", playlistFilename);
				this.sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}

	/**
	 * Sets the status of the Playlist manager and stores it in the shared
	 * preferences.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		// broadcastError and the PLAYLIST_NOT_LOADED broadcast read this field, so setStatus must
		// run before them.
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev236075.app245542.Podcast3909.PlaylistManager", 0);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit() writes synchronously, so getStatus called from another component sees
				// the new value once this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Sends whatever status was set last. A null filename or id is left out of the extras.
	 */
	private void broadcastError(String playlistFilename, String remotePlaylistName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev236075.app245542.Podcast3909.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
		if (playlistFilename != null) {
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", playlistFilename);
		}
		if (remotePlaylistName != null) {
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", remotePlaylistName);
		}
		this.sendBroadcast(intent);
	}

	/**
	 * Checks whether the stored status is EXPANDING.
	 * 
	 * @param cwp
	 *            Context Wrapper to get access to the shared preferences that
	 *            hold the status.
	 * @return status
	 */
	static boolean isExpanding(ContextWrapper cwp) {
		// Reads the persisted value, so it works while the service is not running. A LOADING,
		// SAVING or EXPANDING status left when the process ended stays until the next setStatus.
		final PlaylistStatus status = getStatus(cwp);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Checks whether the stored status is LOADING or EXPANDING.
	 * 
	 * @param cwp
	 *            Context Wrapper to get access to the shared preferences that
	 *            hold the status.
	 * @return Status
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cwp) {
		final PlaylistStatus status = getStatus(cwp);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Checks whether the stored status is SAVING or EXPANDING.
	 * 
	 * @param cwp
	 *            Context Wrapper to get access to the shared preferences that
	 *            hold the status.
	 * @return Status
	 */
	static boolean isSavingOrExpanding(ContextWrapper cwp) {
		final PlaylistStatus status = getStatus(cwp);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	public void onCreate() {
		super.onCreate();
	}

	public void onDestroy() {
		if (status != PlaylistStatus.SAVING // Let a save in progress finish
				&& store != null && (store.isLoading() || store.isSaving())) {
			// If loading or saving a playlist -- cancel it
			store.state = PlaylistStoreState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// If expanding a playlist -- cancel it
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Check what intent passed in and take appropriate action.
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev236075.app245542.Podcast3909.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFilename = intent
						.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				// The default, 24 * 60 * 60 * 1000 = 86,400,000 ms, fits in an int. An extra of 0
				// or less turns the age check off.
				final long createTimeMaxAgeMillis = intent.getLongExtra(
						"com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if (playlistFilename != null
						&& !"".equals(playlistFilename)) {
					Playlist pl = loadPlaylist(playlistFilename,
							createTimeMaxAgeMillis);

					// Checked before pl, so a cancel wins even when a playlist was read.
					if (cancelRequested || (store != null && store.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						// Cancelled while loading
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					} else if (pl != null) {
						if (pl != null) {
							Intent outIntent = new Intent();
							outIntent.setAction("com.mivorio.dev236075.app245542.Podcast3909.PlaylistManager.broadcast.PLAYLIST_LOADED");
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so receivers that call getPlaylist get the
							// loaded playlist.
							currentPlaylist = pl;
							outIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", playlistFilename);
							this.sendBroadcast(outIntent);
						}
					} else {
						Intent outIntent = new Intent();
						outIntent.setAction("com.mivorio.dev236075.app245542.Podcast3909.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						outIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is what loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						outIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
						outIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", playlistFilename);
						this.sendBroadcast(outIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				}
			} else if ("com.mivorio.dev236075.app245542.Podcast3909.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist tracklessPl = currentPlaylist;

				Playlist pl = null;
				if (tracklessPl != null) {
					final String psn = tracklessPl.getId();
					// A missing resource id extra stays 0, which is never a valid resource id.
					// getStringArray then throws Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsResId = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String playlistFilename = intent
							.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
					// A null name passes this test. savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean saveAfterExpanding = !("".equals(playlistFilename));
					if (saveAfterExpanding) {
						saveAfterExpanding = intent
								.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, tracklessPl.getId());
					} else if (tracklessPl != null) {
						final Resources res = this.getResources();
						if (res != null) {
							expander = new PlaylistExpander(tracklessPl
									.getId(), tracklessPl.getName());
							if (expander != null) {
								String files[] = res
										.getStringArray(filesResId);
								String titles[] = res
										.getStringArray(titlesResId);
								String descs[] = res
										.getStringArray(descsResId);
								String trackTypes[] = res
										.getStringArray(trackTypesResId);
							
								pl = expander.setDescription(tracklessPl.getDescription())
										.setAuthor(tracklessPl.getAuthor())
										.setImageUrl(tracklessPl.getImageUrl())
										.setLink(tracklessPl.getLink())
										.setTracks(files, titles, descs, trackTypes)
										.build();
							}
						}
					}

					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancel was already reported before expanding started
					} else if (expander != null && expander.isCancelled()) {
						// Expanding was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, psn);
					} else if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (pl != null) {
							Intent outIntent = new Intent();
							outIntent.setAction("com.mivorio.dev236075.app245542.Podcast3909.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers see the expanded playlist. The
							// save below runs afterwards and moves the status to SAVING, then to
							// SAVED or ERROR_SAVING.
							currentPlaylist = pl;
							outIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
							this.sendBroadcast(outIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(pl, playlistFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, psn);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev236075.app245542.Podcast3909.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again and replaces the store.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev236075.app245542.Podcast3909.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancel is handled in onStartCommand
			}
		}
	}

	/**
	 * Listen for CANCEL and take correct action if canceling Service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.mivorio.dev236075.app245542.Podcast3909.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Stays set for the rest of this instance. Any LOAD or EXPAND handled later by it
			// reports a cancel.
			cancelRequested = true;
			if (store != null) {
				// Request the playlist loader to cancel
				store.state = PlaylistStoreState.CANCELLED;
			}
			if (expander != null) {
				// Request the playlist expander to cancel
				expander.cancel();
			}
			// stopSelf() with no start id does not wait for queued intents. onDestroy then cancels
			// a load or expansion still in progress.
			stopSelf();
		}
		// The CANCEL intent is still queued, so onHandleIntent receives it and does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
