package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Class to manage loading, expanding and saving the playlist on disk.
 */
public class Podcast3902_PlaylistManager extends IntentService {
	/**
	 * Shared by all instances of this service in the process, separately from the Podcast3901
	 * manager. It is null until a load, an expand or setCurrentPlaylist stores a playlist.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistBuilder expander;
	private volatile PlaylistLoader playlistStore;
	/**
	 * Set only by a CANCEL intent and never reset, so this instance treats every later intent as
	 * cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Return the current playlist (if one exists), null otherwise.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/*
	 * Load the playlist from disk.
	 */
	private Playlist loadPlaylist(String filename, long staleAge) {
		Playlist playlist = null;

		this.playlistStore = new PlaylistLoader();
		if (this.playlistStore != null) {
			try {
				// Read before the load starts, so reading time is not added to the file's age.
				long now = System.currentTimeMillis();
				
				this.playlistStore.load(this, filename);
				// When the loader is cancelled, the method returns null and does not change the
				// status; when it failed, it returns null with ERROR_LOADING.
				if (!(this.playlistStore.isCancelled() || this.playlistStore.isFailed())) {
					// Check if it's stale
					long age = now - this.playlistStore.modifiedTime;
					// A staleAge of zero or less disables the age check. A negative age, from a
					// modified time ahead of now, counts as stale. With 86400000 ms allowed, a
					// file written 25 hours ago has an age of 90000000 ms, so it is STALE and null
					// is returned.
					if (staleAge <= 0 || (age >= 0 && age <= staleAge)) {
						playlist = playlistStore.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
					else {
						this.setStatus(PlaylistStatus.STALE);
					}
				}
				else if (this.playlistStore.isFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Return the status of the expander from the last activity.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		// This name must match the one in setStatus. It keeps this manager's status apart from the
		// Podcast3901 manager's.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager", 0);
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException for stored text that is not a PlaylistStatus
			// constant name.
			s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return s;
	}
	
	/**
	 * Set the current playlist, overwriting what is already there.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Podcast3902_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Write the playlist to the specified file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistLoader(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					// Broadcast intent...
					Intent playlistIntent = new Intent();
					playlistIntent.setAction("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
					playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
					
					this.sendBroadcast(playlistIntent);
					
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Covers a null playlist, a null or empty filename, and an IOException. The filename in
		// the broadcast may be null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/*
	 * Constructor
	 */
	public Podcast3902_PlaylistManager() {
		// IntentService gives its worker thread this name.
		super("Podcast3902_PlaylistManager");
	}
	
	/**
	 * Set the status of the expander so it can be broadcast.
	 */
	private void setStatus(PlaylistStatus s) {
		this.status = s;
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", s.name());
				// commit is synchronous, so the value is visible to readStatus when this returns.
				// The value persists, so a process that dies mid-task leaves its last status
				// stored.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcast the intent to say an error occurred.
	 * @param filename - will be null if it was related to expanding
	 * @param playlistId - will be null if it was reladted to loading/saving
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast intent...
		Intent playlistIntent = new Intent();
		playlistIntent.setAction("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.ERROR");
		playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
		// Uses the status set most recently, so every caller sets it first.
		playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		this.sendBroadcast(playlistIntent);
	}
	
	/**
	 * Check if the expanding task is running.
	 * @param context - this should be "this" from a linked activity.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Check if the expanding task is running or another process is loading.
	 * @param context - this should be "this" from a linked activity.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Podcast3902_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Check if the expanding task is running or another process is saving.
	 * @param context - this should be "this" from a linked activity.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Podcast3902_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A loader is left unmarked while a save is in progress.
		if (this.status != PlaylistStatus.SAVING && this.playlistStore != null &&
				(this.playlistStore.isPending() || this.playlistStore.isRunning())) {
			this.playlistStore.state = LoaderState.CANCELLED;
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}



	/**
	 * Handle the intent that was scheduled to start this service.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Called on the worker thread, one queued intent at a time.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				// Load data into the current data collection...
				String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				// Without the extra, a file older than 86400000 ms, or 24 hours, is stale.
				long staleAge = intent.getLongExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = this.loadPlaylist(filename, staleAge);

					// See if loading has been cancelled...
					if (this.cancelled || (this.playlistStore != null && this.playlistStore.isCancelled()) ||
							(this.expander != null && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent playlistIntent = new Intent();
							playlistIntent.setAction("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
							// Set before broadcasting so that getCurrentPlaylist already returns
							// it to receivers. The status remains FRESH from loadPlaylist.
							Podcast3902_PlaylistManager.currentPlaylist = playlist;
							playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
							
							this.sendBroadcast(playlistIntent);
						}						
					}
					else {
						Intent playlistIntent = new Intent();
						playlistIntent.setAction("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
						// Receivers get STALE, NOT_FOUND or ERROR_LOADING.
						playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", this.status.name());
						playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
						
						this.sendBroadcast(playlistIntent);
					}
				}
				else {
					// A missing FILENAME extra also lands here, and no filename is broadcast.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = Podcast3902_PlaylistManager.currentPlaylist;
				if (playlist != null) {
					// Captured before the build reassigns playlist, so later errors still name the
					// original id.
					String playlistId = playlist.getId();
					
					// Expand the data collection...
					// Load the resources that are required...
					int filesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descnsResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !("".equals(filename)) && 
							intent.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					// See if this expanding has been cancelled (before load)...
					
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					}
					else if (playlist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							this.expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
							if (this.expander != null) {
								String files[] = resources.getStringArray(filesResId);
								String titles[] = resources.getStringArray(titlesResId);
								String descns[] = resources.getStringArray(descnsResId);
								String types[] = resources.getStringArray(typesResId);
								
								playlist = this.expander.
									setDescription(playlist.getDescription()).setAuthor(playlist.getAuthor())
									.setImageUrl(playlist.getImageUrl()).setLink(playlist.getLink())
									.addTracks(files, titles, descns, types).build();
							}
							else { 
								playlist = null;
							}
						}
						else { 
							playlist = null;
						}
					}
		
					// See if this expanding has been cancelled (after load)...
					
					if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before expanding
					}
					else if (this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							Intent playlistIntent = new Intent();
							playlistIntent.setAction("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
							// Updated before the broadcast, so receivers read the expanded
							// playlist.
							Podcast3902_PlaylistManager.currentPlaylist = playlist;
							playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							
							this.sendBroadcast(playlistIntent);
							
						}
						
						if (saveAfterExpanding) {
							// The save replaces the EXPANDED status with SAVED or ERROR_SAVING.
							this.savePlaylist(playlist, filename);
						}
					}
					else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.action.SAVE".equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				// Saves the static playlist. A null playlist gives ERROR_SAVING.
				this.savePlaylist(Podcast3902_PlaylistManager.currentPlaylist, filename);
			}
			else if ("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
				
			}
		}
	}
	
	/*
	 * Cancel if the intent is cancel.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when the intent arrives, not after queued work, so it can stop a
		// running task.
		if (intent != null && "com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;
			if (this.playlistStore != null) {
				this.playlistStore.state = LoaderState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			
			this.stopSelf();
		}
		// IntentService still queues the intent, and onHandleIntent ignores CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}	
}
