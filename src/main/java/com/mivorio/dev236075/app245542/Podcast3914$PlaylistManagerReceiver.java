/*
 * Handles playlist manager broadcasts for the list activity. A loaded or expanded playlist
 * replaces the activity's playlist, a failed load falls back to expansion, and an expansion error
 * stops the refresh spinner. Loaded and expanded are handled alike, with two differences: only a
 * load saves the playlist again, and only an expansion hides the progress indicator. The new
 * playlist comes from Podcast3914_PlaylistManager's static holder, not from the intent.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3914$PlaylistManagerReceiver 
	extends BroadcastReceiver {
		/**
		 * Owning activity whose playlist, service and menu state are updated here.
		 */
		final Podcast3914 activity;
		
		public Podcast3914$PlaylistManagerReceiver(Podcast3914 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
        	
			if ("com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the swap: true when the service has no playlist yet or is on the
				// same playlist as the old one, so the service should follow the replacement.
				boolean restartPlayingOldPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 
				// Repeat is reset to OFF on every load, while shuffle carries over from the
				// current playlist or service.
				RepeatMode repeatMode = RepeatMode.OFF;
		    	ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist newPlaylist = Podcast3914_PlaylistManager.getPlaylist();
				
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;	

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					// updateServicePlaylist keeps the service's current track when the service is
					// on a matching playlist.
					activity.updateServicePlaylist(activity.playlist);
			        
				   	activity.refreshList(activity.getListView());
		        	// After a load the playlist is written back to Podcast3914_playlist.json
		        	// through the manager service.
		        	activity.savePlaylist();	
					if (restartPlayingOldPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.update();
					}
			        				        
			    	// Rebuilds the options menu so the refresh and go-to-current-track items match
			    	// the new playlist.
			    	activity.invalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With nothing usable saved, the playlist is rebuilt from resources; the resulting
				// PLAYLIST_EXPANDED broadcast lands in the next branch.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean restartPlayingOldPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 
				RepeatMode repeatMode = RepeatMode.OFF;
		    	ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist newPlaylist = Podcast3914_PlaylistManager.getPlaylist();
				
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;	

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.updateServicePlaylist(activity.playlist);
			        
				   	activity.refreshList(activity.getListView());
					if (restartPlayingOldPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.update();
					}
				   	
			        // set action items
			    	activity.invalidateOptionsMenu();
				}

				// Runs even when no playlist came back, so the spinner does not stay on after an
				// expansion ends.
				activity.hideProgress();
			} else if ("com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// nothing to do
			} else if ("com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
				
				if (status != null) {
					// valueOf throws IllegalArgumentException if the extra is not the name of a
					// PlaylistStatus constant.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					
					// Only an expansion error clears the spinner; other error statuses are left
					// alone.
					switch(playlistStatus) {
						case ERROR_EXPANDING:
							activity.hideProgress();
							break;
						default:
							break;
					}
				}
			} 
		}
	}
