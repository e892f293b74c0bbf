/*
 * Finishes the playlist load and expand work started through the playlist manager service. A
 * loaded or expanded playlist is taken from the manager's static current playlist. It gets the
 * activity's shuffle order and repeat off, and is synced with the audio service and shown in the
 * list. It is then attached to the service again when the service had no playlist or the same one.
 * A failed load falls back to expanding, and an expand ends with the refresh spinner hidden
 * whether it succeeds or reports ERROR_EXPANDING.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3929$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast3929 activity;
    
	public Podcast3929$PlaylistManagerReceiver(final Podcast3929 activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so the comparison is made against the
			// playlist the screen held before this load; this local shadows the activity's field
			// of the same name.
			boolean pendingSync = activity.audioService != null && 
								  (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// Repeat is always reset to OFF on the fresh playlist, while shuffle comes from
			// getPlayOrder, which reads the old playlist or the service before the field is
			// replaced.
			RepeatMode repeat = RepeatMode.OFF;
			ShuffleMode shuffle = activity.getPlayOrder();
			
			Playlist playlist = Podcast3929_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setShuffleMode(shuffle);

				activity.syncServicePlaylist(activity.playlist);
				
				activity.updateList(activity.getListView());
				// Only the LOADED path saves here; the expand path asks the manager to save after
				// expanding through the SAVE_AFTER_EXPANDING extra.
				activity.savePlaylist();
				
				if (pendingSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved playlist, the activity builds one from resources and asks the
			// manager to expand it, which answers later with PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean pendingSync = activity.audioService != null && 
								  (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeat = RepeatMode.OFF;
			ShuffleMode shuffle = activity.getPlayOrder();
			
			Playlist playlist = Podcast3929_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setShuffleMode(shuffle);
				
				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());
				
				if (pendingSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				activity.invalidateOptionsMenu();
			}
			
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.broadcast.ERROR".equals(action)) {
			String result = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");

			if (result != null) {
				// valueOf throws IllegalArgumentException if the status string is not the name of
				// a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(result);
				
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						
						break;

					default:
						
						break;
				}
			}
		}
	} // public void onReceive(Context context, Intent intent)

} // public class Podcast3929$PlaylistManagerReceiver extends BroadcastReceiver
