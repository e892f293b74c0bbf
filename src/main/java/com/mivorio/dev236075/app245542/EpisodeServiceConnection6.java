package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and reconciles the two playlists.
 */
final class EpisodeServiceConnection6 implements ServiceConnection
{
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// Assumes the binder is a ServiceBinder; any other binder throws ClassCastException.
		episode.audioService = (AudioService)((ServiceBinder)service).getService();
		if (episode.audioService != null) {
			episode.serviceBound = true;
			episode.updateSeekBar();
			
			if (episode.playlist != null) {
				// Check if service has a newer playlist.
				Playlist servicePlaylist = episode.audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// A newer service playlist is adopted; otherwise this screen's copy is pushed
					// only when the service is not preparing, playing or paused, so a playlist in
					// active use is kept.
					if (episode.playlist.hasSameContent(servicePlaylist)) {
						// Get the latest version of the playlist from service
						// this will keep the playlists in sync.
						episode.playlist = servicePlaylist;
					} else if (servicePlaylist.getState() != PlayerState.Preparing &&
							servicePlaylist.getState() != PlayerState.Playing &&
							servicePlaylist.getState() != PlayerState.Paused) {
						// Service has no player or isn't playing
						// copy our playlist to the service to sync them
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.refreshPlaylist();
					}
						
				} else {
					// Service has no player or isn't playing
					// copy our playlist to the service to sync them
					episode.audioService.setPlaylist(episode.playlist);
					// An empty or missing service playlist is always replaced by this screen's.
					episode.audioService.refreshPlaylist();
				}

				// Refresh the options menu
				episode.invalidateOptionsMenu();

				// If paused on this same track, stop the progress timer
				// so it won't continue polling the service.
				if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.playerState == PlayerState.Paused) {
					AudioItem current = episode.playlist.getCurrentItem();
					if (current != null) {
						// Polling stops only when the paused item is the same item, not merely the
						// same index.
						if (current.isSameAs(episode.audioService.getCurrentItem()))
							episode.stopProgressTimer();
					}
				}
			
			} else {
				// With no local playlist, the service's is adopted only in mode 2 and when this
				// class matches its owner class exactly or contains its owner tag.
				Playlist servicePlaylist = episode.audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0) {
					int state = episode.audioService.getMode();
					if (state == 2) {
						// Check if we still belong to this tab
		    			String activityClassName = episode.getClass().getName();
		    			if (activityClassName.equals(servicePlaylist.getOwnerClass()) ||
		    					activityClassName.contains(servicePlaylist.getOwnerTag())) {
		    				// Track the current playlist
		    				episode.playlist = servicePlaylist;
							episode.showTrack(episode.playlist.getCurrentIndex());
		    			}
					}
				}
			}
		}
	}

	/**
	 * Clearing the reference makes later callbacks treat the service as absent.
	 */
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.serviceBound = false;
		episode.audioService = null;
	}
	
	EpisodeServiceConnection6(Podcast3935_Episode p3935_episode)
	{
		episode = p3935_episode;
	}
	
	final Podcast3935_Episode episode;
}
