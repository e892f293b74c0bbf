/*
 * A separate IntentService handling the same LOAD, EXPAND, SAVE and CANCEL requests. Its actions,
 * broadcasts and preferences file use the Podcast3928 prefix, while its extra keys are the same
 * strings as in Podcast3927_PlaylistManager. Requests are processed one at a time on the worker
 * thread, except CANCEL, which onStartCommand applies at once on the main thread. LOAD and EXPAND
 * store their result in the static currentPlaylist, which EXPAND and SAVE then consume, so the
 * requests must arrive in that order. Statuses go both to a field and to SharedPreferences, and
 * each request ends with a success or error broadcast.
 */
package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3928_PlaylistManager extends IntentService {

	/**
	 * Holds the last status the worker set. It is volatile because onDestroy reads it from the
	 * main thread, and broadcastError reports it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Raised by a CANCEL request on the main thread and checked by the worker once loading ends
	 * and before expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * A new instance is created for each load or save. The main thread may set its state to
	 * CANCELLED through onStartCommand or onDestroy.
	 */
	private volatile PlaylistStore fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * Class-wide rather than per instance, so a loaded playlist survives the service stopping. It
	 * is changed only by successful LOAD and EXPAND requests or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	
	/**
	 * Returns the playlist only when it loads cleanly and is young enough, and null otherwise. A
	 * cancelled load that does not throw leaves the status at LOADING, and a failed one sets
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {		
		
		Playlist playlist = null;
		this.fileStore = new PlaylistStore();
		
		if (this.fileStore != null) {
			try {
				// Measuring from before the load means load duration is not counted as age.
				long now = System.currentTimeMillis();
				this.fileStore.load(this, fileName);
				if (!this.fileStore.isCancelled() && !this.fileStore.hasFailed()) {
					long loadTime = this.fileStore.timestamp;
					long age = now - loadTime;
					
					// With a 3,600,000 ms limit and a file 5,000,000 ms old, the load ends STALE
					// and returns null. A limit of 0 accepts any age, even a timestamp in the
					// future.
					if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
						playlist = this.fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!this.fileStore.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Catch order matters: FileNotFoundException is a subclass of IOException, and it
				// alone maps to NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	static Playlist getCurrentPlaylist() {		
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * The answer comes from persisted preferences, not from a running instance, so it stays valid
	 * after the service stops.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;		
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;				
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String fileName) {
		
		// A missing playlist or a null or empty file name skips the store entirely and reports
		// ERROR_SAVING.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			
			
			// Setting SAVING first means onDestroy will not cancel the store created next.
			setStatus(PlaylistStatus.SAVING);				
			
			this.fileStore = new PlaylistStore(playlist);
			if (this.fileStore == null) {
				return;
			}
			
			try {
				this.fileStore.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				
				// Broadcast that the playlist was saved
				Intent broadcastIntent1 = new Intent();
				broadcastIntent1.setAction("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent1.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent1.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(broadcastIntent1);
				
			} catch (IOException e) {

				e.printStackTrace();						
				// Must come before broadcastError, which puts the current status into the ERROR
				// intent.
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);					
			}
							
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);			
		}				
	}
	
	
	
	
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		// Mode 0 is MODE_PRIVATE. commit blocks until written, so a getStatus call right after
		// this reads the new value.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager", 0);

		if (prefs != null) {        	
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {        		        		    				
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}				
	}
	
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		
		// Returned as is when no status has been saved.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager", 0);

		if (prefs != null) {        	
	        
	        if (prefs.contains("STATUS")) {
	        	String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
	        	// A stored string that is not a PlaylistStatus name makes valueOf throw
	        	// IllegalArgumentException.
	        	status = PlaylistStatus.valueOf(statusStr);
	        } 
	    }
		return status;
	}
	
	private void broadcastError(String fileName, String playlistId) {
		
		Intent broadcastIntent1 = new Intent();
		broadcastIntent1.setAction("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.ERROR");
		broadcastIntent1.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent1.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			broadcastIntent1.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			broadcastIntent1.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent1);
	}
		
	public Podcast3928_PlaylistManager() {
		super("Podcast3928_PlaylistManager");
		
	}
	
	@Override
    public void onCreate() {        
        super.onCreate();
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {			
			
			String action = intent.getAction();
			// Caught before super queues it, because queued intents wait for the running load or
			// expand to finish.
			if ("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.action.CANCEL".equals(action)) {

				// If cancelled before starting the actual load of the Playlist						
				this.cancelled = true;			
				
				if (this.fileStore != null) {					
					this.fileStore.state = TaskState.CANCELLED;
				}
				
				if (this.expander != null) {					
					this.expander.cancel();
				}
				
				// IntentService shutdown also discards any intents that have not started yet.
				this.stopSelf();
			}
			
		}
		// Every intent, CANCEL included, is still queued for onHandleIntent on the worker thread.
		return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
    public void onDestroy() {
		
		// Don't cancel the save of ongoing tasks
		if (this.status != PlaylistStatus.SAVING) { 
			
			if (this.fileStore != null && (this.fileStore.isPending() || this.fileStore.isRunning())) {
				this.fileStore.state = TaskState.CANCELLED;			
			}
		}		
			
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();			
		}
		
		super.onDestroy();
	}
	                                                                      
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.action.LOAD".equals(action)) {

				// Set the status
				setStatus(PlaylistStatus.LOADING);				
									
				final String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				// 24 hours is 86,400,000 ms. Zero or less makes loadPlaylist skip the age check.
				final long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24); // 24 hrs
								
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
												
				// Load this playlist
				Playlist p = loadPlaylist(fileName, maxAgeMilliSecs);
				
				// A cancel from the flag, the store or the expander overrides the result, so a
				// loaded playlist is thrown away and no LOADED broadcast is sent.
				if (this.cancelled || (this.fileStore != null && this.fileStore.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {					
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);					
				} else {
					
					if (p != null) {

						// Broadcast that the loading was ok!
						if (p != null) {

							Intent b1 = new Intent();
							b1.setAction("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.PLAYLIST_LOADED");
							b1.addCategory(Intent.CATEGORY_DEFAULT);
							// Failed and cancelled loads never reach this line, so they leave the
							// shared playlist untouched.
							currentPlaylist = p;
							b1.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", fileName);
							
							this.sendBroadcast(b1);

						}						
					} else {

						// Broadcast that the loading was not ok!
						Intent b1 = new Intent();
						b1.setAction("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						b1.addCategory(Intent.CATEGORY_DEFAULT);
						// The status extra tells receivers why loading gave no playlist, for
						// example NOT_FOUND or STALE.
						b1.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", this.status.name());
						b1.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", fileName);
						
						this.sendBroadcast(b1);
					}
				}							
			} else if ("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.action.EXPAND".equals(action)) {

				// Set the status
				setStatus(PlaylistStatus.EXPANDING);
				
				// With no prior load, expand or setCurrentPlaylist, this is null and the request
				// ends in ERROR_EXPANDING.
				Playlist playlist = currentPlaylist;
				
				if (playlist != null) {				

					// Saved so cancel and error broadcasts can name the playlist after the local
					// variable changes.
					String id = playlist.getId();
					
					int filesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
					// Saving needs both the flag and a non-empty name. A null name still reads the
					// flag, and savePlaylist then fails with ERROR_SAVING.
					boolean saveAfterExpanding = ("".equals(fileName)) ? false : intent.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					// This status is what lets the check below avoid a second error broadcast.
					if (this.cancelled) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						
					} else {
						
						if (playlist != null) {										    			        		        									
							
							Resources resources = getResources();
							if (resources != null) {
								// Replaces the previous expander, so later isCancelled checks and
								// onDestroy act on this one.
								this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								if (this.expander != null) {

									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
																		
									// Copies the current playlist's details and tracks, then adds
									// the tracks from the four resource arrays.
									playlist = this.expander.withTracks(playlist.getTracks()).withDescription(playlist.getDescription()).withAuthor(playlist.getAuthor()).withImageUrl(playlist.getImageUrl())
											.addTracks(files, titles, descriptions, trackTypes).build();
									
								} else {
									playlist = null;
								}								
							} else {
								playlist = null;
							}
						}
					}					
					
					if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before expanding
					} else if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);						
					} else {
					
						if (playlist != null) {
						
							setStatus(PlaylistStatus.EXPANDED);
											    	
							if (playlist != null) {

								Intent b1 = new Intent();
								b1.setAction("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								b1.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before the broadcast, so receivers reading
								// getCurrentPlaylist get the expanded playlist.
								currentPlaylist = playlist;
								b1.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
								this.sendBroadcast(b1);
							}
							
							// The save follows the EXPANDED broadcast, so a save failure does not
							// undo EXPANDED for receivers.
							if (saveAfterExpanding) {
								savePlaylist(playlist, fileName);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, id);
						}
					}
				} else {
					// No playlist means no id to report, so the ERROR broadcast carries only the
					// status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
				
			} else  if ("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.action.SAVE".equals(action)) {
				
				// Set before savePlaylist runs so a concurrent onDestroy leaves the save alone;
				// savePlaylist sets SAVING again on its own path.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				final String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				
				savePlaylist(playlist, fileName);
			} else if ("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.action.CANCEL".equals(action)) {
				
			} 
		}		
	}	
		
}
