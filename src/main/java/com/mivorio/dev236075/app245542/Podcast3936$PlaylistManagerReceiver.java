/*
 * Applies the playlist manager service's results to the Podcast3936 screen. The screen's
 * loadPlaylist leads to PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the second calls expandPlaylist,
 * which ends in PLAYLIST_EXPANDED or ERROR. For a loaded or expanded list, the receiver reads
 * Podcast3936_PlaylistManager.getCurrentPlaylist, installs the result as the activity's playlist,
 * rebuilds the list adapter and refreshes the options menu. PLAYLIST_SAVED is registered for but
 * changes nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3936$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast3936 activity;

    public Podcast3936$PlaylistManagerReceiver(Podcast3936 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before the playlist is replaced. Playback is handed over when the
            // service has no playlist, or when it is playing the list this screen held until now;
            // moving this below the assignment would compare against the new list instead.
            boolean playIsEnabled = (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
            // Repeat is always reset to OFF. Shuffle carries over from the playlist being
            // replaced, or else from the service, or else it is SEQUENTIAL.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            Playlist newPlaylist = Podcast3936_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves both the screen and the service unchanged.
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);

                // updateServicePlaylist may already hand the list over when the service's playlist
                // matches; the playIsEnabled block below does so again, using the result computed
                // earlier.
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.setupListAdapter(this.activity.getListView());
                // Only the loaded path saves here; the expand request already asks the manager to
                // save after expanding.
                this.activity.savePlaylist();

                // Hand the new playlist to the service if it was using this one
                if (playIsEnabled) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepare();
                }

                // Rebuilds the options menu so that the visibility of goto-current-track follows
                // the new list.
                this.activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved list leads to a fresh expansion, which shows progress until it ends.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playIsEnabled = (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            Playlist newPlaylist = Podcast3936_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);

                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.setupListAdapter(this.activity.getListView());

                // Hand the new playlist to the service if it was using this one
                if (playIsEnabled) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepare();
                }

                this.activity.invalidateOptionsMenu();
            }
            // Progress is hidden even when no playlist came back, which ends the indicator started
            // by expandPlaylist.
            this.activity.hideProgress();
        } else if (!"com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev236075.app245542.Podcast3936.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Enum.valueOf throws IllegalArgumentException for an unknown status name. Only an
                // expansion error ends the progress indicator.
                PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
                switch (errorStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
