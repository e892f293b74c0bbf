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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is acted on
 * in onStartCommand on the main thread. Each step's status is persisted so other components can
 * read it through the static queries.
 */
public class Podcast3939_PlaylistManager extends IntentService {
	
	// Playlist
	private static Playlist currentPlaylist;
	
	// Internal state
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
	 * on the main thread.
	 */
	private volatile PlaylistLoader playlistStore;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;

	public Podcast3939_PlaylistManager() {
		super("Podcast3939_PlaylistManager");
	}

	/**
	 * @return a reference to a recently loaded playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads a playlist from a serialised file.
	 * @param filename the name of the serialised playlist file
	 * @param ttlMillisecs the maximum age in millisecs of the playlist for
	 * 		it to still be considered fresh
	 * @return the newly loaded playlist, or null if it was not loaded
	 */
	private Playlist loadPlaylist(String filename, long ttlMillisecs) {
		Playlist playlist = null;
		playlistStore = new PlaylistLoader();
		if(playlistStore != null) {
			try {
				long nowTimestamp = System.currentTimeMillis();

				playlistStore.load(this, filename);
				// A cancelled load sets no status here, so it stays LOADING and null is returned;
				// a failed one sets ERROR_LOADING.
				if((!playlistStore.isCancelled()) && (!playlistStore.isFailed())) {
					// The clock is read before loading, so load time is not counted in the age. A
					// ttl of 0 or less accepts any age; otherwise a negative age counts as stale.
					// With the default ttl of 86400000 ms, a file saved 25 hours ago has age
					// 90000000 and is STALE.
					long ageMillisecs = nowTimestamp - playlistStore.timestamp;
					
					// Check if playlist is fresh enough
					if((ttlMillisecs <= 0)
							|| ((ageMillisecs >= 0)
								&& (ageMillisecs <= ttlMillisecs))) {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if(playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// NOT_FOUND is kept apart from ERROR_LOADING so receivers can tell a missing file
				// from a read failure.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * @param context
	 * @return the persisted status code.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Must use the same preferences file name and key as setStatus.
		SharedPreferences sp = context.getSharedPreferences(
						"com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager",
						Context.MODE_PRIVATE);
		if((sp != null) && sp.contains("STATUS")) {
			// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
			// constant, so renaming a constant breaks reading a stored value.
			status = PlaylistStatus.valueOf(
						sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Sets the current playlist.
	 * @param playlist the playlist to set as the current value
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves the playlist to the file with the filename provided.
	 * @param playlist the playlist to save
	 * @param filename the filename for the file to save the playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, ends in ERROR_SAVING and an error
		// broadcast.
		if((playlist != null)
				&& (filename != null)
				&& (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistLoader(playlist);
			if(playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent intent = new Intent();
					intent.setAction(
							"com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					// Returning here skips the error status and broadcast below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Update the instance-level status and persist it so that
	 * other consumers can query the status.
	 * @param newStatus the new status
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sp = getSharedPreferences(
				"com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager",
				Context.MODE_PRIVATE);
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if(editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so the status is stored before any broadcast that
				// follows, and receivers calling getStatus see it.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcast a standard error notification.
	 * @param filename the filename being loaded or saved, or null if
	 * 		neither is being carried out.
	 * @param playlistId the ID of the playlist being expanded, or null
	 * 		if not expanding the playlist.
	 */
	private void broadcastError(
						String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(
				"com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so setStatus must run before this call.
		intent.putExtra(
				"com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * @return true if the playlist is being expanded
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @return true if the playlist is being loaded or expanded
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		// EXPANDING counts as loading here and also as saving in isSaving.
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @return true if the playlist is being saved or expanded
	 */
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A running save is left to finish; other work is cancelled.
		if((status != PlaylistStatus.SAVING) && (playlistStore != null)) {
			if(playlistStore.isStarted() || playlistStore.isRunning()) {
				playlistStore.state = LoaderState.CANCELLED;
			}
		}
		if(expander != null) {
			if(expander.isStarted() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(
										"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, which is 24 hours.
				final long ttlMillisecs
						= intent.getLongExtra(
								"com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				if((filename != null) && (!"".equals(filename))) {
					final Playlist playlist
							= loadPlaylist(filename,
										   ttlMillisecs);
					// Checked after loading because CANCEL can arrive on the main thread while
					// load runs. A cancelled request reports CANCELLED_LOADING even if a playlist
					// was read.
					if((!cancelled)
							&& ((playlistStore == null)
									|| (!playlistStore.isCancelled()))
							&& ((expander == null)
									|| (!expander.isCancelled()))) {
						if(playlist != null) {
							if(playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(
									"com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only by a fresh, uncancelled
								// load. It is set before the broadcast so receivers can fetch it.
								currentPlaylist = playlist;
								loadedIntent.putExtra(
									"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(loadedIntent);
							}
						} else {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(
									"com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS tells receivers why nothing loaded: STALE, NOT_FOUND or
							// ERROR_LOADING.
							loadedIntent.putExtra(
									"com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
							loadedIntent.putExtra(
									"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loadedIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the playlist from an earlier LOAD or setCurrentPlaylist. Without
				// one it ends in ERROR_EXPANDING with no IDs.
				final Playlist playlist = currentPlaylist;
				String playlistId = null;
				final Playlist expandedPlaylist;
				if(playlist != null) {
					playlistId = playlist.getId();
					// All four resource IDs must be supplied; a missing one stays 0 and is still
					// passed to getStringArray.
					int filesResId = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra(
							"com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a null filename still enables saving, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding =
									(!"".equals(filename))
										&& (intent.getBooleanExtra(
											"com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
											false));
					
					if(this.cancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlist.getId());
					} else if(playlist != null) {
						Resources resources = getResources();
						if(resources != null) {
							expander = new PlaylistBuilder(playlist.getId(),
																playlist.getName());
							if(expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expandedPlaylist = expander
										.setDescription(playlist.getDescription())
										.setImageUrl(playlist.getImageUrl())
										.setLink(playlist.getLink())
										.setCategory(playlist.getCategory())
										.addTracks(files,
												titles,
												descriptions,
												trackTypes)
										.build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}

					// Checked after build because cancel() may be called from the main thread
					// while tracks are added.
					if(status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before expanding
					} else if((expander != null)
							&& (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlistId);
					} else if(expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if(expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(
								"com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so receivers get the expanded playlist from
							// getCurrentPlaylist.
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra(
									"com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.getId());
							sendBroadcast(expandedIntent);
						}
						// Saving runs after the EXPANDED broadcast, so status then moves on to
						// SAVED or ERROR_SAVING.
						if(saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String) null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				}
			} else if("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME"));
			} else if("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Handles cancel requests immediately instead of queueing them
	 * for onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			if("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.action.CANCEL".equals(action)) {
				// The flags are set here because onHandleIntent may still be busy with an earlier
				// request. The worker checks them after each load or build.
				this.cancelled = true;
				if(playlistStore != null) {
					playlistStore.state = LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				// stopSelf without a start ID stops the service regardless of requests still
				// queued.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued through super and reaches the empty branch in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
