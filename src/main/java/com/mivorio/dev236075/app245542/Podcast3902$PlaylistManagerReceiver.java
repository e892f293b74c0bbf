/*
 * Applies playlist manager service results to the list activity. LOADED and EXPANDED both take the
 * manager's current playlist, force repeat off, keep the activity's shuffle mode, sync the
 * playlist with the audio service, rebuild the list and refresh the options menu. LOADED also
 * saves the playlist back, and EXPANDED also hides the refresh spinner. NOT_LOADED falls back to
 * expanding from resources, and an expand error ends the spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3902$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast3902 activity;

	public Podcast3902$PlaylistManagerReceiver (Podcast3902 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Computed before activity.playlist is replaced, so it compares the service's playlist
        	// with the one the activity showed before this load; a service with no playlist also
        	// counts as resumable.
        	boolean shouldResume = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
        	RepeatMode repeatMode = RepeatMode.OFF;
        	// getShuffleMode reads the old activity.playlist first, so the current shuffle setting
        	// carries over to the new playlist.
        	ShuffleMode shuffleMode = activity.getShuffleMode();
        	Playlist playlist = Podcast3902_PlaylistManager.getCurrentPlaylist();
        	// A null playlist leaves the activity unchanged.
        	if (playlist != null) {
        		activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncPlaylistWithService(activity.playlist);

                activity.updateList(activity.getListView());
                // Writes the loaded playlist back through the manager with the repeat and shuffle
                // modes just applied.
                activity.savePlaylist();
                if ( shouldResume ) {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.applyPlaylist();
                }
                // The options menu is rebuilt because the goto-current-track item's visibility
                // depends on the playlist.
                activity.invalidateOptionsMenu();
        	}
        } else if ("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// With no loaded playlist, the activity asks the manager to build one from resources,
        	// which also shows the refresh spinner.
        	activity.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	boolean shouldResume = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
        	RepeatMode repeatMode = RepeatMode.OFF;
        	ShuffleMode shuffleMode = activity.getShuffleMode();
        	Playlist playlist = Podcast3902_PlaylistManager.getCurrentPlaylist();
        	if (playlist != null) {
        		activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncPlaylistWithService(activity.playlist);

                activity.updateList(activity.getListView());
                if ( shouldResume ) {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.applyPlaylist();
                }
                activity.invalidateOptionsMenu();
        	}
        	// Runs even when no playlist came back, so an expand never leaves the spinner running.
        	activity.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev236075.app245542.Podcast3902.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusName = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
        	if (statusName != null) {
        		// valueOf throws IllegalArgumentException for a name outside PlaylistStatus, so
        		// the extra must carry an exact enum constant name.
        		PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        		switch (status) {
	        		// Only an expand failure needs action here: it stops the spinner that
	        		// expandPlaylist started.
	        		case ERROR_EXPANDING:
	        			activity.hideRefreshProgress();
	        			break;
					default:
						break;
        		}
        	}
        }
	}
}
