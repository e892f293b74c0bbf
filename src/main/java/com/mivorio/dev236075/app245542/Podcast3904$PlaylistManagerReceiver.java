/*
 * Installs playlists that the playlist manager service reports on one Podcast3904 screen. The
 * manager hands the list over through its static getCurrentPlaylist slot, not through the intent.
 * On LOADED and EXPANDED this receiver reads that slot, applies repeat off and the current shuffle
 * mode, syncs the audio service, rebuilds the list adapter and refreshes the options menu.
 * NOT_LOADED falls back to expandPlaylist, and an expansion error hides the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Adopts playlists loaded or expanded by the manager. sameAsPlaying is worked out against the old
 * playlist before it is replaced. It is also true when the service has no playlist.
 */
public class Podcast3904$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast3904 activity;
	
	public Podcast3904$PlaylistManagerReceiver(Podcast3904 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // When the service is not bound this is false, so the later direct setPlaylist call on
            // audioService is skipped rather than run on a null field.
            boolean sameAsPlaying = (this.activity.audioService != null)
                    && ((this.activity.audioService.getPlaylist() == null)
                    || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            // Every adopted playlist starts with repeat off and the screen's current shuffle mode.
            RepeatMode mode = RepeatMode.OFF;
            // getShuffleMode still reads the old playlist at this point, so the user's shuffle
            // choice carries over to the new list.
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            // Null when the manager holds no current playlist. The adoption steps are then skipped
            // and the screen keeps its old list.
            Playlist newPlaylist = Podcast3904_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                // Runs after the field is assigned, so the isSameAs check inside compares the
                // service's list with the new object.
                Podcast3904.syncServicePlaylist(this.activity, this.activity.playlist);
                Podcast3904.refreshList(this.activity, this.activity.getListView());
                // Saves the list after loading. The expanded path skips this because expansion was
                // requested with SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                if (sameAsPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
                // Makes the menu be prepared again, so the go-to-current-track item follows the
                // new list.
                this.activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist, this falls back to building one from the resource arrays.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same adoption steps as PLAYLIST_LOADED, except for the save.
            boolean sameAsPlaying = (this.activity.audioService != null)
                    && ((this.activity.audioService.getPlaylist() == null)
                    || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode mode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            Playlist newPlaylist = Podcast3904_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                Podcast3904.syncServicePlaylist(this.activity, this.activity.playlist);
                Podcast3904.refreshList(this.activity, this.activity.getListView());
                if (sameAsPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even if the manager returned no playlist.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev236075.app245542.Podcast3904.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a status name that is not in
                // PlaylistStatus.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                // Only ERROR_EXPANDING has a visible effect. Other statuses are parsed and then
                // ignored.
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
	}

}
