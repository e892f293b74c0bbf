package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service (background downloads).
 * Manages service binding and initializes download management.
 */
final class EpisodeCacheConnection implements ServiceConnection {
		
		final Podcast3918_Episode episode;
		
		EpisodeCacheConnection(Podcast3918_Episode episode) {
			this.episode = episode;
		}
		
		@Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioCache = (AudioCacheService) binder.getService();
        // cacheBound is set before the null check, so it is true even when getService returned
        // null.
        episode.cacheBound = true;
        
        if (episode.audioCache != null) {
            // Request cache to enable download management
        					episode.audioCache.requestCache("Podcast3918_cache.dat");
        	
        	// Check if current episode is already playing - don't auto-download
        	if (episode.playlist != null) {
        		// When no item exists at episodeIndex, nothing is prepared or queued, but the UI
        		// is still refreshed.
        		AudioItem item = episode.playlist.getItem(episode.currentIndex);
        		if (item != null) {
        			// Show this episode's cache state
        			episode.updateStatus(item.getUrl());
        			
        			// Check if this item is currently playing
        			boolean isCurrentlyPlaying = false;
        			if (episode.audioService != null) {
        				Playlist servicePlaylist = episode.audioService.getPlaylist();
        				// Without a bound audio service the episode counts as not playing and its
        				// saved position is restored.
        				if (episode.playlist.matches(servicePlaylist)) {
        					int currentServiceIndex = episode.audioService.getCurrentIndex();
        					isCurrentlyPlaying = (currentServiceIndex == episode.currentIndex);
        				}
        			}
        			
        			// The saved position applies only when the service is not on this episode
        			if (!isCurrentlyPlaying) {
        				episode.updateProgressFor(item.getUrl());
        			}
        		}
        		
        		// Refresh UI
        		episode.updateDownloadItems();
        	}
        }
			}
			
			@Override
      public void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.audioCache = null;
			}
		}
