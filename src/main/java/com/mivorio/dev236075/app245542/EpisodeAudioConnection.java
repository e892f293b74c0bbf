package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
     * Connection to the audio service (background playback).
     * Manages service binding and reconnects to running playback.
     */
    final class EpisodeAudioConnection implements ServiceConnection {
			
			final Podcast3918_Episode episode;
						
			EpisodeAudioConnection(Podcast3918_Episode episode) {
				this.episode = episode;
			}
			
			@Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other IBinder throws ClassCastException here.
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioService = (AudioService) binder.getService();
				        
        if (episode.audioService != null) {
        	episode.serviceBound = true;

			episode.updateSeekBar();
            
            // If we have a playlist, ensure the service has it loaded
        	if (episode.playlist != null) {
        		Playlist servicePlaylist = episode.audioService.getPlaylist();
        		
        		// If service has no playlist or different playlist, set it
        		if (servicePlaylist == null || servicePlaylist.size() == 0) {
        			// No playlist loaded yet - set it
        			episode.audioService.setPlaylist(episode.playlist);
        			episode.audioService.updatePlaylist();
        		} else if (episode.playlist.isSameAs(servicePlaylist)) {
        			// Same playlist - use the service's instance
        			episode.playlist = servicePlaylist;
        		} else if (servicePlaylist.getStatus() != PlayerState.Preparing &&
        							 servicePlaylist.getStatus() != PlayerState.Playing &&
        							 servicePlaylist.getStatus() != PlayerState.Paused) {
        			// Different playlist and not actively playing - replace it
        			episode.audioService.setPlaylist(episode.playlist);
        			// Replacing the playlist starts no playback; a different playlist that is
        			// preparing, playing or paused is never interrupted.
        			episode.audioService.updatePlaylist();
        		}

        		// The menu is refreshed whenever a playlist is present, including when the
        		// service's playlist was left in place.
        		episode.invalidateOptionsMenu();
		            
                // Resumes only when this episode is the playlist's current index, the service is
                // paused, and both refer to the same item.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentIndex &&
                    episode.audioService.state == PlayerState.Paused) {
                    final AudioItem current = episode.playlist.getCurrent();
                    if (current != null && current.isSameAs(episode.audioService.getCurrentItem())) {
                        episode.showProgress();
                    }
                }
        	} else {
        		// No playlist yet, adopt the service's one if it belongs to this activity
        		Playlist servicePlaylist = episode.audioService.getPlaylist();
        		if (servicePlaylist != null && servicePlaylist.size() > 0) {
        			int playbackSource = episode.audioService.getMode();
        			// Adopts the service playlist only for playback source 2, and only when the
        			// class name matches or contains the playlist's package prefix.
        			if (playbackSource == 2) {
        				String ourClassName = episode.getClass().getName();
        				if (ourClassName.equals(servicePlaylist.getClassName()) ||
        						ourClassName.contains(servicePlaylist.getOwnerName())) {
        					episode.playlist = servicePlaylist;
        					// The episode index follows the service's current index, so this
        					// screen shows the item being played.
        					episode.showTrack(episode.playlist.getCurrentIndex());
        				}
        			}
        		}
        	}
        }
			}
			
			@Override
      public void onServiceDisconnected(ComponentName name) {
        // Called when the connection is lost, not on unbind; clearing audioService makes the null
        // checks elsewhere skip service calls.
        episode.serviceBound = false;
        episode.audioService = null;
			}
		}
