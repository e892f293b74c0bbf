/*
 * Runs playlist LOAD, EXPAND and SAVE requests one intent at a time on the IntentService worker
 * thread, and reports each outcome as a broadcast. LOAD reads a stored playlist through
 * PlaylistStore and keeps it only if it is young enough. EXPAND appends tracks from string-array
 * resources to the in-memory playlist through PlaylistExpander, and may save the result. SAVE
 * writes the in-memory playlist, which is a static field shared with the static accessors. Each
 * status change goes both to a field and to shared preferences, where the static helpers poll it,
 * while a CANCEL intent is caught in onStartCommand to stop work in progress.
 */
package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3920_PlaylistManager extends IntentService {
	/**
	 * Preferences file holding the last status under the key STATUS; setStatus writes it and the
	 * static helpers read it.
	 */
	private static final String PREFS = "com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager";

	/**
	 * The Play List currently in memory
	 */
	private static Playlist currentPlaylist;

    /**
     * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;

	/**
	 * Latest status; broadcastError and the NOT_LOADED broadcast send its name, so callers set it
	 * before they report.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile PlaylistStore playlistStore;

	private volatile PlaylistExpander playlistExpander;

    public Podcast3920_PlaylistManager() {
        super("Podcast3920_PlaylistManager");
    }

	 static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only if it loaded and is not too old; otherwise null, with
	 * status STALE, NOT_FOUND or ERROR_LOADING (also when the store reports failed), or left
	 * unchanged when the store reports cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				long currentTimestamp = System.currentTimeMillis();
				playlistStore.load(this, filename);
	
				if (!(playlistStore.isCancelled() || playlistStore.isFailed())) {
					long timeDelta = currentTimestamp - playlistStore.timestamp;
					// A max age of zero or less turns the age check off, and a stored timestamp in
					// the future counts as stale. With the default of 86,400,000 ms, a playlist
					// stored 2 hours earlier (delta 7,200,000) loads, while one stored 25 hours
					// earlier (delta 90,000,000) is STALE.
					if (maxAgeMillisecs > 0 && (timeDelta < 0 || timeDelta > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Reached only for a missing file, so listeners can tell it from a read error;
                // this catch must precede the IOException one, since FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

		return playlist;
	}

	/**
	 * Reads the persisted status rather than the field, so any component with a context sees the
	 * last value setStatus wrote; UNKNOWN if none was ever written.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves only with a non-null playlist and a non-empty filename; success broadcasts
	 * PLAYLIST_SAVED and returns early, while a rejected argument or an IOException falls through
	 * to ERROR_SAVING and an error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {

				try {
                    playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);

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
	 * commit writes synchronously, so the stored status is in place before any broadcast sent
	 * after this call.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is saving is left alone so shutdown does not cancel a save in progress; a
		// pending or running load is marked cancelled through its state field.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Checked after the load returns, so a CANCEL that arrived during the load
					// wins over any result and a loaded playlist is dropped.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// Only a loaded playlist replaces the shared one; otherwise the previous
						// one stays and NOT_LOADED carries the status loadPlaylist left, such as
						// STALE or NOT_FOUND.
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcast.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}

						} else {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist pl = null;
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
                    // Captured before expansion so error broadcasts name the playlist that was
                    // being expanded.
                    final String invalidPlaylistId = playlist.getId();
					final int filesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypeIdsResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
					// Saving needs the flag and a filename other than the empty string; a null
					// filename passes this test, and savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean saveFlag = (!("".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// A CANCEL seen before expansion is reported here; the status it sets makes
					// the later check skip a second report.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						pl = null;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (playlistExpander != null) {

								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descsResId);
								String[] trackTypeIds = resources.getStringArray(trackTypeIdsResId);

								// Starts from the existing tracks, carries over repeat mode,
								// position and shuffle mode, then appends the four resource
								// arrays; the built playlist replaces the shared one on success.
								pl = playlistExpander.setTracks(playlist.getTracks())
									.with(playlist.getRepeatMode())
									.with(playlist.getPosition())
									.with(playlist.getShuffleMode())
									.addTracks(files, titles, descriptions, trackTypeIds).build();
							}
						}
					}

					// Outcomes in order: an early cancel was already reported, a cancel raised on
					// the expander is reported next, a non-null result counts as success, and
					// anything else, including a null Resources, is ERROR_EXPANDING.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before expanding
					} else if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, invalidPlaylistId);
					} else if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (pl != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = pl;
                            broadcast.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
							sendBroadcast(broadcast);
						}

						// Runs after the EXPANDED broadcast, so listeners see it before the SAVED
						// or error broadcast.
						if (saveFlag) {
							savePlaylist(pl, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, invalidPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is caught here on the main thread because onHandleIntent would only see it after
		// the running intent finishes, too late to stop it.
		if (intent != null && "com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;

			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// Stopping the service leads to onDestroy, which cancels whatever task is still
			// pending or running.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
