/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * and reports each outcome through broadcasts whose actions carry the Podcast3934 prefix. LOAD
 * reads a stored playlist through PlaylistStore and, if it is recent enough, caches it statically.
 * EXPAND builds a new playlist from that cached one plus string-array resources, and may save it
 * afterwards. SAVE writes the cached playlist to a file. Each step records a PlaylistStatus in a
 * field and in private SharedPreferences, which the static readStatus helpers read for other
 * components. CANCEL is handled in onStartCommand, which flags the running store or expander
 * directly.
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

public class Podcast3934_PlaylistManager extends IntentService
{
	
	/**
	 * Shared by every instance in the process; set by a successful LOAD or EXPAND or by
	 * setCachedPlaylist, and used as the source for EXPAND and SAVE.
	 */
	private static Playlist cachedPlaylist;
	/**
	 * Replaced by each load and save, and marked cancelled from the main thread by onStartCommand
	 * or onDestroy, hence volatile.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * Set only when a CANCEL arrives and never cleared in this class, so later LOAD and EXPAND
	 * requests in the same instance report cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the last value written by updateStatus; error and NOT_LOADED broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Podcast3934_PlaylistManager() {
		super("Podcast3934_PlaylistManager");
	}

	static Playlist getCachedPlaylist() {
		return cachedPlaylist;
	}

	/**
	 * Returns the stored playlist only if it loaded without failure or cancel and is within
	 * maxAgeMillisecs; otherwise returns null with the outcome left in status. A limit of zero or
	 * less means any age is accepted.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs) {
		Playlist playlist = null;

		playlistStore = new PlaylistStore();

		if (playlistStore != null) {
			try {
				// Captured before load, so reading time is not added to the playlist's age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, fileName);

				// If the store reports cancelled, no status is written here and null is returned,
				// leaving status at LOADING. If it reports failed, the status is ERROR_LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					long delta = now - playlistStore.timestamp;
					// For a limit of 86,400,000 ms, a timestamp three hours old gives delta
					// 10,800,000 and is FRESH, while one 30 hours old gives 108,000,000 and is
					// STALE; a negative delta, from a timestamp ahead of now, is STALE too.
					if (maxAgeMillisecs <= 0 || ((delta >= 0 && delta <= maxAgeMillisecs))) {
						// Fresh
						playlist = playlistStore.createPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					} else {
						// No playlist is built when stale, so the caller receives null and sends
						// PLAYLIST_NOT_LOADED.
						updateStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				// Must precede the IOException catch, since FileNotFoundException is its subclass;
				// this yields the separate NOT_FOUND status.
				updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
	}

	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Uses the same preference file and key that updateStatus writes, so outside callers see
		// the latest status, or UNKNOWN if none has been written.
		SharedPreferences p = contextWrapper.getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager", Context.MODE_PRIVATE);
		if (p != null && p.contains("STATUS")) {
			// valueOf throws IllegalArgumentException when the stored text names no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCachedPlaylist(final Playlist playlist) {
		cachedPlaylist = playlist;
	}

	/**
	 * Any of a null playlist, a null or empty fileName, or an IOException from the store leads to
	 * ERROR_SAVING and an ERROR broadcast; only success sends PLAYLIST_SAVED and returns early.
	 */
	private void savePlaylist(final Playlist playlist, final String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			// onDestroy skips cancelling the store while status is SAVING, so the write can
			// complete.
			updateStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, fileName);
					updateStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(intent);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		// fileName may be null here, and the broadcast then omits it.
		broadcastError(fileName, null);
	}

	private void updateStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences p = getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager", Context.MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor e = p.edit();
			if (e != null) {
				e.putString("STATUS", newStatus.name());
				// commit writes to disk before returning, unlike apply.
				e.commit();
			}
		}
	}

	private void broadcastError(final String fileName, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status field as it stands, so updateStatus has to run first for the right
		// outcome to be reported.
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);		
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus s = readStatus(contextWrapper);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus s = readStatus(contextWrapper);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	
	// Service life-cycle

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is saving is skipped; only a load in progress gets marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				// The default limit is one day, 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in
				// int.
				long maxAgeMillisecs =  intent.getLongExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				if (fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
					// The cancel check comes after loading, so a CANCEL received mid-load
					// overrides the loaded result; an expander cancelled during an earlier EXPAND
					// counts as well.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            cachedPlaylist = playlist;
                            i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(i);
                        }
					} else {
						Intent i = new Intent();
						i.setAction("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(i);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if ("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
        		// Copied to a local once, so the expansion uses a single source even if the static
        		// field is reassigned.
        		final Playlist sourcePlaylist = cachedPlaylist;
                Playlist expandedPlaylist = null;

                if (sourcePlaylist != null) {
                	final String sourcePlaylistId = sourcePlaylist.getId();
	                // An absent resource id extra gives 0, which reaches getStringArray as is.
	                int filesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
	                int titlesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
	                int descriptionsResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	                int trackTypesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	                String outputFileName = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
	                // A null name passes here because "".equals(null) is false; savePlaylist then
	                // turns it into ERROR_SAVING.
	                boolean saveAfterExpanding = !"".equals(outputFileName) && intent.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	                if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
	                } else if (sourcePlaylist != null) {
	                	Resources resources = getResources();
	                	if (resources != null) {
			                expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
			                if (expander != null) {
				                String[] files = resources.getStringArray(filesResId);
				                String[] titles = resources.getStringArray(titlesResId);
				                String[] descriptions = resources.getStringArray(descriptionsResId);
				                String[] trackTypes = resources.getStringArray(trackTypesResId);
				                expandedPlaylist = expander
		                				.setDescription(sourcePlaylist.getDescription())
		                				.setImageUrl(sourcePlaylist.getImageUrl())
		                				.setShuffled(sourcePlaylist.isShuffled())
		                				.setPosition(sourcePlaylist.getPosition())
		                				.addTracks(files, titles, descriptions, trackTypes)
		                				.build();
			                }
	                	}
	                }
	                
	                // Tested first so that a cancel already reported above is not broadcast twice.
	                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
	                	// Already reported when the cancel was seen before expanding
	                } else if (expander != null && expander.isCancelled()) {
	                	updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, sourcePlaylistId);
	                } else if (expandedPlaylist != null) {
	                	updateStatus(PlaylistStatus.EXPANDED);
	                	if (expandedPlaylist != null) {
	                        Intent i = new Intent();
	                        i.setAction("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	                        i.addCategory(Intent.CATEGORY_DEFAULT);
	                        // The cache is updated to the expanded playlist before the broadcast
	                        // is sent.
	                        cachedPlaylist = expandedPlaylist;
	                        i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
	                    	sendBroadcast(i);
						}
	                	
	                	// Runs on this worker thread right away, so status goes from EXPANDED to
	                	// SAVING and then to SAVED or ERROR_SAVING.
	                	if (saveAfterExpanding) {
	                		savePlaylist(expandedPlaylist, outputFileName);
	                	}
	                } else {
	                	updateStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, sourcePlaylistId);
	                }
                } else {
	                updateStatus(PlaylistStatus.ERROR_EXPANDING);
	                broadcastError(null, null);
	            }
			} else if ("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.action.SAVE".equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again and handles a null cache or file name.
				savePlaylist(cachedPlaylist, intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled on the main thread when the intent arrives, so the cancel affects work already
		// running in onHandleIntent rather than queuing behind it.
		if (intent != null && "com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;

			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			stopSelf();
		}
		// super still queues the CANCEL intent, whose branch in onHandleIntent is empty.
		return super.onStartCommand(intent, flags, startId);
	}

}
