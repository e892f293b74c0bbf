/*
 * Connects an episode screen to the audio service. On connect, the service is stored on the
 * episode, marked bound and the seek bar refreshed. The episode's playlist is then reconciled with
 * the service's: if the episode has one, the service list is replaced, adopted or left alone,
 * depending on its size, whether it matches and the player state. If the episode has none, it
 * takes over the service's list when that list belongs to this screen class. Disconnect clears
 * both fields, so later code must test audioService for null.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
	final Podcast3932_Episode episode;
	
	AudioServiceConnection6(final Podcast3932_Episode inEpisode) {
		episode = inEpisode;
	}
	
	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The binder is cast to ServiceBinder, so any other IBinder type throws ClassCastException
		// here.
		episode.audioService = (AudioService)((ServiceBinder)service).getService();
		if (episode.audioService != null) {
			episode.audioServiceBound = true;
			
			episode.updateSeekBar();
			if (episode.playlist != null) {
				final Playlist oldPlaylist = episode.audioService.getPlaylist();
				// An empty or missing service playlist is replaced; nothing starts playing.
				if ((oldPlaylist == null) || (oldPlaylist.size() == 0)) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.updatePlaylist();
				} else if (episode.playlist.matches(oldPlaylist)) {
					// On a match the episode switches to the service's own instance, so both sides
					// share one Playlist object and later index checks read the same state.
					episode.playlist = oldPlaylist;
				} else if ((oldPlaylist.getState() != PlayerState.Preparing) && (oldPlaylist.getState() != PlayerState.Playing) && (oldPlaylist.getState() != PlayerState.Paused)) {
					// A different playlist replaces the service's only while the player is not
					// preparing, playing or paused, so a running track is left alone.
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.updatePlaylist();
				}
				episode.invalidateOptionsMenu();
				// The progress ticker is stopped only when the service is paused on this episode's
				// index with the same item.
				if ((episode.audioService != null) && (episode.playlist.getIndex() == episode.currentTrack) && (episode.audioService.playerState == PlayerState.Paused)) {
					final AudioItem playlistItem = episode.playlist.getCurrentItem();
					if ((playlistItem != null) && playlistItem.isSameAs(episode.audioService.getCurrentItem())) {
						episode.stopProgressTicker();
					}
				}
			} else {
				final Playlist serviceList = episode.audioService.getPlaylist();
				// The service list is only taken over when it is non-empty and the service status
				// equals PLAYER_TYPE.
				if ((serviceList != null) && (serviceList.size() > 0) && (episode.audioService.getStatus() == AudioService.PLAYER_TYPE)) {
					final String episodeClass = episode.getClass().getName();
					// Ownership is accepted on an exact class-name match or when this class name
					// contains the list's owner name.
					if (episodeClass.equals(serviceList.getClassName()) || episodeClass.contains(serviceList.getOwnerName())) {
						episode.playlist = serviceList;
						// The screen jumps to the track index the service is already on.
						episode.showTrack(episode.playlist.getIndex());
					}
				}
			}
		}
	}
	
	@Override
	public void onServiceDisconnected(final ComponentName className) {
		episode.audioServiceBound = false;
		episode.audioService = null;
	}
	
}
