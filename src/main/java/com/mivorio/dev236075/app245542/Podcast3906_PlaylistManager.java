/*
 * Runs playlist load, expand and save requests as a background service, processing queued requests
 * one at a time and broadcasting the result of each. onHandleIntent routes by action: loadPlaylist
 * reads a stored playlist and checks its age, savePlaylist writes one, and expansion passes four
 * string-array resources to a PlaylistExpander seeded from the current playlist. setStatus records
 * each state both in an instance field and in private shared preferences, which the static
 * getStatus helpers read back through any context. A static field holds the playlist shared by all
 * instances. A CANCEL intent, intercepted in onStartCommand, flags the in-flight store and
 * expander so the worker can give up.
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

public class Podcast3906_PlaylistManager extends IntentService {

	/**
	 * Static, so the playlist outlives a single service instance and is the input for
	 * ACTION_EXPAND and ACTION_SAVE; it changes only after a successful load or expand, or via
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because the worker thread assigns these while main-thread callbacks onStartCommand
	 * and onDestroy read them to request cancellation.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;

	/**
	 * Set by a CANCEL intent and never reset while this instance lives; a freshly created service
	 * instance begins with false.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds whatever setStatus last stored; broadcastError and the NOT_LOADED broadcast send its
	 * name, and onDestroy consults it so a running save is not interrupted.
	 */
	private volatile PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;

	public Podcast3906_PlaylistManager() {
		super(Podcast3906_PlaylistManager.class.getSimpleName());
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Reads the persisted value instead of an instance field, so the last state recorded by any
	 * instance is visible even when no service runs. A missing key yields UNKNOWN, and a stored
	 * name matching no constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistManagerStatus getStatus(final ContextWrapper context) {
		PlaylistManagerStatus result = PlaylistManagerStatus.UNKNOWN;

		final SharedPreferences prefs =
				context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(PREF_STATUS)) {
			String status = prefs.getString(PREF_STATUS, PlaylistManagerStatus.UNKNOWN.name());

			result = PlaylistManagerStatus.valueOf(status);
		}

		return result;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return (getStatus(context) == PlaylistManagerStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistManagerStatus status = getStatus(context);

		return ((status == PlaylistManagerStatus.LOADING) || (status == PlaylistManagerStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistManagerStatus status = getStatus(context);

		return ((status == PlaylistManagerStatus.SAVING) || (status == PlaylistManagerStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The store is left untouched during SAVING, so tearing down the service never marks a
		// save cancelled; only a store still loading or parsing is set to CANCELLED.
		if (status != PlaylistManagerStatus.SAVING) {
			if ((playlistStore != null) && (playlistStore.isLoading() || playlistStore.isParsing())) {
				// Request cancellation of loading a playlist file.
				playlistStore.status = PlaylistStoreStatus.CANCELLED;
			}
		}

		if ((expander != null) && (expander.isPreparing() || expander.isExpanding())) {
			// Request cancellation of expanding a playlist.
			expander.cancel();
		}

		super.onDestroy();
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			// A null or empty file name fails immediately with ERROR_LOADING. Otherwise,
			// cancellation by the flag, the store or the expander is tested before the result, so
			// an interrupted load yields CANCELLED_LOADING and an error broadcast rather than
			// NOT_LOADED.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistManagerStatus.LOADING);

				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				Playlist playlist = null;

				if ((fileName != null) && !"".equals(fileName)) {
					playlist = loadPlaylist(fileName, maxAgeMillis);

					if (!cancelled &&
							((playlistStore == null) || !playlistStore.isCancelled()) &&
							((expander == null) || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								final Intent broadcastIntent = new Intent();

								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// The shared playlist is swapped in before broadcasting, so
								// receivers that call getCurrentPlaylist get the freshly loaded
								// one.
								currentPlaylist = playlist;

								broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

								sendBroadcast(broadcastIntent);
							}
						} else {
							final Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Carries whatever status loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistManagerStatus.CANCELLED_LOADING);

						broadcastError(fileName, null);
					}
				} else {
					setStatus(PlaylistManagerStatus.ERROR_LOADING);

					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				Playlist playlist = null;

				setStatus(PlaylistManagerStatus.EXPANDING);

				// Snapshot of the static field keeps the expansion on one playlist even if
				// setCurrentPlaylist runs meanwhile. Without a current playlist, the status
				// becomes ERROR_EXPANDING and the broadcast has no file name or ID.
				Playlist current = currentPlaylist;

				if (current != null) {
					final String playlistID = current.getId();
					// Absent extras give an ID of 0. Because 0 names no resource, getStringArray
					// throws Resources.NotFoundException, so all four IDs are required.
					final int streamUrlsResID = intent.
							getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.
							getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = intent.
							getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.
							getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Requires the flag extra and a name other than the empty string. A null name
					// still passes here and is then turned down by savePlaylist with ERROR_SAVING.
					final boolean saveAfterExpanding =
							(!"".equals(fileName) &&
									intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					if (!cancelled) {
						if (current != null) {
							final Resources resources = getResources();

							if (resources != null) {
								expander = new PlaylistExpander(current.getId(), current.getName());

								if (expander != null) {
									final String[] files =
											resources.getStringArray(streamUrlsResID);
									final String[] titles =
											resources.getStringArray(titlesResID);
									final String[] descriptions =
											resources.getStringArray(descriptionsResID);
									final String[] trackTypes =
											resources.getStringArray(trackTypesResID);

									// The expander starts from the current playlist's entries,
									// position, settings and state, then receives the four arrays,
									// and build yields the resulting playlist.
									playlist = expander.
											withEntries(current.getEntries()).
											withPosition(current.getPosition()).
											withSettings(current.getSettings()).
											withState(current.getState()).
											expand(files,
													titles,
													descriptions,
													trackTypes).
											build();
								}
							}
						}
					} else {
						setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);

						broadcastError(null, current.getId());
					}

					// Checked in priority order. A cancel found before expanding has already been
					// broadcast and is not repeated. A cancel during expansion beats any built
					// playlist. Then a non-null playlist means success. Anything else, such as
					// getResources returning null, becomes ERROR_EXPANDING.
					if (status == PlaylistManagerStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before expanding
					} else if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistID);
					} else if (playlist != null) {
						setStatus(PlaylistManagerStatus.EXPANDED);

						if (playlist != null) {
							final Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist;

							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

							sendBroadcast(broadcastIntent);
						}

						if (saveAfterExpanding) {
							savePlaylist(playlist, fileName);
						}
					} else {
						setStatus(PlaylistManagerStatus.ERROR_EXPANDING);

						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistManagerStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves the playlist currentPlaylist holds right now; a null playlist or an
				// unusable file name makes savePlaylist report ERROR_SAVING.
				setStatus(PlaylistManagerStatus.SAVING);

				final String fileName = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(currentPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Executes on the main thread before the intent joins the queue, so a CANCEL reaches the store
	 * and expander while an earlier request is still running. The intent is still handed to super,
	 * and it arrives later at onHandleIntent as a no-op. stopSelf leads to onDestroy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistStore != null) {
					// Request cancellation of loading a playlist file.
					playlistStore.status = PlaylistStoreStatus.CANCELLED;
				}

				if (expander != null) {
					// Request cancellation of expanding a playlist.
					expander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The clock is read before load begins, so loading time adds to the measured age. A cancelled
	 * store yields null with the status still LOADING, which the caller reports as
	 * CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, final long maxAgeMillis) {
		Playlist playlist = null;

		playlistStore = new PlaylistStore();

		if (playlistStore != null) {
			try {
				final long currentTimeMillis = System.currentTimeMillis();

				playlistStore.load(this, fileName);

				if (!playlistStore.isCancelled()) {
					if (!playlistStore.hasFailed()) {
						// Example: with a limit of 86,400,000 ms and a timestamp 90,000,000 ms
						// old, the age is over the limit, so the status is STALE and the method
						// returns null. A future timestamp makes the age negative and is STALE
						// too. A limit of 0 or below disables the check.
						final long playlistAge = currentTimeMillis - playlistStore.timestampMillis;

						if ((maxAgeMillis > 0L) &&
								((playlistAge < 0L) || (playlistAge > maxAgeMillis))) {
							setStatus(PlaylistManagerStatus.STALE);
						} else {
							playlist = playlistStore.getPlaylist(this);

							setStatus(PlaylistManagerStatus.FRESH);
						}
					} else {
						setStatus(PlaylistManagerStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistManagerStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistManagerStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Only a non-null playlist with a non-empty name can succeed; that path records SAVED,
	 * broadcasts and returns early. Any failed check or IOException falls through to ERROR_SAVING
	 * plus an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String fileName) {
		if ((playlist != null) &&
				(fileName != null) && !"".equals(fileName)) {
			setStatus(PlaylistManagerStatus.SAVING);

			playlistStore = new PlaylistStore(playlist);

			if (playlistStore != null) {
				try {
					playlistStore.save(this, fileName);

					setStatus(PlaylistManagerStatus.SAVED);

					final Intent broadcastIntent = new Intent();

					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

					sendBroadcast(broadcastIntent);

					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistManagerStatus.ERROR_SAVING);

		broadcastError(fileName, null);
	}

	/**
	 * Sets the field, then persists the name with the synchronous commit, so an immediate
	 * getStatus reads the new value. broadcastError copies the field, so the status must be set
	 * before broadcasting.
	 */
	private void setStatus(PlaylistManagerStatus status) {
		this.status = status;

		final SharedPreferences prefs =
				getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(PREF_STATUS, status.name());

				editor.commit();
			}
		}
	}

	/**
	 * The file name and playlist ID extras appear only when non-null; receivers must handle either
	 * being absent.
	 */
	private void broadcastError(final String fileName, final String playlistID) {
		final Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_STATUS, status.name());

		if (fileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		}

		if (playlistID != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}

		sendBroadcast(broadcastIntent);
	}

	/**
	 * This must be the same preference file in getStatus and setStatus for the persisted status to
	 * be shared.
	 */
	private static final String PREFS_NAME =
			"com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	private static final String ACTION_LOAD =
			"com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			"com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			"com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR =
			"com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME =
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID =
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS =
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; this is the age limit when a LOAD intent
	 * supplies none, and getLongExtra widens it to long.
	 */
	private static final int DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
}
