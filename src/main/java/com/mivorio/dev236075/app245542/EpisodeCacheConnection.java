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
        		AudioItem item = episode.playlist.getItem(episode.episodeIndex);
        		if (item != null) {
        			// Prepare the cache entry for this episode
        			episode.prepareEpisode(item.getUrl());
        			
        			// Check if this item is currently playing
        			boolean isCurrentlyPlaying = false;
        			if (episode.audioService != null) {
        				Playlist servicePlaylist = episode.audioService.getPlaylist();
        				// Without a bound audio service the episode counts as not playing and is
        				// queued for download.
        				if (episode.playlist.matches(servicePlaylist)) {
        					int currentServiceIndex = episode.audioService.getCurrentIndex();
        					isCurrentlyPlaying = (currentServiceIndex == episode.episodeIndex);
        				}
        			}
        			
        			// Only auto-download if NOT currently playing
        			if (!isCurrentlyPlaying) {
        				episode.queueDownload(item.getUrl());
        			}
        		}
        		
        		// Refresh UI
        		episode.refreshPlaybackUi();
        	}
        }
			}
			
			@Override
      public void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.audioCache = null;
			}
		}
