/*
 * Reacts to audio cache service broadcasts for a Podcast3915_Episode screen, reading and writing
 * that activity's package-visible fields (cacheService, audioService, playlist, downloadProgress,
 * handler, currentTrackIndex) directly. Except for the cache-loaded message, every branch first
 * reads a file URI extra and acts only when it is non-empty and equals the episode's current file,
 * so events for other episodes are ignored. Each event refreshes the status text, the download
 * progress bar or the download menu items. A finished download flagged for autoplay starts
 * AudioService through the episode's startAudioIntent.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * receives messages from AudioCacheService
 */
public class Podcast3915_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The activity whose views and fields this receiver updates; set once by the constructor and
	 * used by every branch of onReceive.
	 */
	final Podcast3915_Episode episode;
	
	public Podcast3915_Episode$AudioCacheServiceReceiver(Podcast3915_Episode audioPlayer) {
		super();
		
		this.episode = audioPlayer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// The cache-loaded message is matched on the cache file name rather than a track URI; it
		// is the same name the episode passes to saveCache in onStop, so only this screen's cache
		// file triggers a menu refresh.
		if("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if(filename != null && filename.equals("Podcast3915_cache.dat")) {
				// cache is loaded; update menu items
		    	this.episode.updateDownloadMenuItems();
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			
			if(filename != null && filename.length() > 0) {
				// download started
				if(filename.equals(this.episode.getCurrentFile())) {
					// update menu items, if needed
					this.episode.updateDownloadMenuItems();
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// A completed download and a file that was already cached end in the same handling:
			// the progress bar is hidden, the menus are refreshed, and then either autoplay starts
			// or the status becomes DOWNLOADED.
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			
			if(filename != null && filename.length() > 0) {
				// file is in the cache; update status
				if(filename.equals(this.episode.getCurrentFile())) {
					// hide progress bar
					if(this.episode.downloadProgress == null) {
						// The progress bar is looked up lazily and cached on the episode, so the
						// null check below covers a layout without that view.
						this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
					}

					if(this.episode.downloadProgress != null) {
						this.episode.downloadProgress.setVisibility(View.GONE);
					}
					
					// update menu items, if needed
					this.episode.updateDownloadMenuItems();
					
					// if autoplay is enabled, start playing
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					
					// AUTOPLAY defaults to false when the extra is missing, so only downloads
					// requested with autoplay start playback here; the others take the else branch
					// and just record DOWNLOADED.
					if(autoplay) {
						// create intent
						Intent i = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);

						// set status to indicate playing downloaded item
						this.episode.showStatus(CacheStatus.PLAYING);
						
						// update cache state
						if(filename != null && this.episode.cacheService != null && this.episode.playlist != null) {
							// -1 stands for no known playback position; it stays -1 when the audio
							// service isn't bound, and the state is then stored without a position
							// through setState instead of setStateAt.
							int currentPosition = -1;
							
							if(this.episode.audioService != null) {
								currentPosition = this.episode.audioService.getPosition();
							}
							
							if(currentPosition != -1) {
								this.episode.cacheService.setStateAt(filename, currentPosition, CacheStatus.PLAYING);
							}
							else {
								this.episode.cacheService.setState(filename, CacheStatus.PLAYING);
							}
						}
						
						// attach index
						i.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.episode.currentTrackIndex);

						// attach player type
						i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

						// start service
						this.episode.startAudioIntent(i);
					}
					else {
						// update status
						this.episode.showStatus(CacheStatus.DOWNLOADED);
						
						// update cache state
						if(filename != null && this.episode.cacheService != null && this.episode.playlist != null) {
							// Same position lookup as the autoplay branch, but the stored state is
							// DOWNLOADED.
							int currentPosition = -1;
							
							if(this.episode.audioService != null) {
								currentPosition = this.episode.audioService.getPosition();
							}
							
							if(currentPosition != -1) {
								this.episode.cacheService.setStateAt(filename, currentPosition, CacheStatus.DOWNLOADED);
							}
							else {
								this.episode.cacheService.setState(filename, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			
			if(filename != null && filename.length() > 0) {
				if(filename.equals(this.episode.getCurrentFile())) {
					// show deleted status, cleared later
					this.episode.setStatusText(context.getString(R.string.status_deleted));
					if(this.episode.handler != null) {
						// The deleted notice is shown at once, and a StatusResetTask holding this
						// receiver is posted on the episode's handler to run 4500 ms later.
						this.episode.handler.postDelayed(new StatusResetTask(this), 4500L);
					}
					
					// alert user
					Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			
			if(filename != null && filename.length() > 0) {
				// A cancel reported by the cache service sets CANCELLED and refreshes the menus;
				// unlike the downloader's own cancel message it leaves the progress bar as it is.
				if(filename.equals(this.episode.getCurrentFile())) {
					// set status to canceled
					this.episode.showStatus(CacheStatus.CANCELLED);
					
					// update menu items, if needed
					this.episode.updateDownloadMenuItems();
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			
			if(filename != null && filename.length() > 0) {
				if(filename.equals(this.episode.getCurrentFile())) {
					String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
					
					// A non-empty error message from the extra is formatted into the error_message
					// string; otherwise the generic ERROR label from showStatus is used.
					if(error != null && error.length() > 0) {
						this.episode.setStatusText(context.getString(R.string.error_message, error));
					}
					else {
						this.episode.showStatus(CacheStatus.ERROR);
					}
					
					// update menu items, if needed
					this.episode.updateDownloadMenuItems();
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			
			if(filename != null && filename.length() > 0) {
				// file status was changed; update
				if(filename.equals(this.episode.getCurrentFile())) {
					// The status arrives as a CacheStatus constant name; a name that isn't one
					// makes valueOf throw IllegalArgumentException, while a missing extra is
					// skipped by the null check.
					String cacheStatus = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
					
					if(cacheStatus != null) {
						// decode status
						CacheStatus status = CacheStatus.valueOf(cacheStatus);
						
						// update status
						this.episode.showStatus(status);
						
						// update menu items, if needed
						this.episode.updateDownloadMenuItems();
					}
				}
			}
		}
	}
}
